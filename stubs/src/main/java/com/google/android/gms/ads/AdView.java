/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), written from this app's calls.
 * A banner view for layouts that never gets an ad: it stays empty and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad is ever served: nothing is requested and nothing is added to the view.
    }
}
