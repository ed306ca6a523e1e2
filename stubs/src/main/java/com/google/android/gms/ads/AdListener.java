/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), written from this app's calls.
 * Since no ad is ever served, the stand-ins never call it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
