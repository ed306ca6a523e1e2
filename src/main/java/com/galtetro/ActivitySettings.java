/*
 * Runs a settings screen: a toolbar activity hosts a preference fragment whose list choices keep
 * their summaries in step with the stored values. The location can be set in three ways. One opens
 * a city picker, one opens a latitude/longitude screen, and the automatic way reads a device fix
 * after permission checks. It then reverse-geocodes the fix on a worker thread and asks a web
 * service for the zone id, which it stores. The location ways and the time zone list cancel all
 * scheduled alarms when they are clicked. An azan sound dialog plays previews through the
 * activity's mp field, which both the fragment and the activity stop and release.
 */
package com.galtetro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.galtetro.preference.PreferenceFragment;
import com.galtetro.support.AppLocationService;
import com.galtetro.support.LogUtils;
import com.galtetro.support.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivitySettings extends AppCompatActivity {
    Toolbar toolbar;
    private MediaPlayer mediaPlayer;
    Handler handle;
    Runnable r;
    boolean menu_show;
    String[] buildtones = {"azaan", "azan1", "azan2", "azan3","azan4","azan5","azan6"  };
    String[] tones = {"raw/azan1.mp3", "raw/azan2.mp3", "raw/azan3.mp3", "raw/azan4.mp3", "raw/azan5.mp3", "raw/azan6.mp3", "raw/azan7.mp3"};
    /**
     * Spinner positions map onto this array shifted by one, because position 0 means no tone is
     * chosen: position 3 plays tones_array[2], which is R.raw.azan3.
     */
    int[] tones_array = {R.raw.azan1, R.raw.azan2, R.raw.azan3, R.raw.azan4, R.raw.azan5, R.raw.azan6, R.raw.azan7};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_activity_custom);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is passed through Html.fromHtml so that the font tag draws it in white on the
        // toolbar.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.action_settings) + "</font>"));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reports that this screen was opened, using the settings title as the screen name.
        Utils.getInstance(this).Analytics(getString(R.string.action_settings));
        Intent intent = getIntent();
        intent.getExtras();
        // Puts the preference fragment into content_frame; the rest of the screen's behaviour
        // lives in SettingsFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Holds the current azan preview player; the fragment creates it on play, and stop_azan
     * releases it and sets it back to null.
     */
    private MediaPlayer mp;
    /**
     * Static, so the system can recreate it from saved state; it reaches mp and tones_array
     * through its activity. It keeps list summaries in step with stored values and drives
     * location, time zone and azan sound selection.
     */
    @SuppressLint("ValidFragment")
    public static class SettingsFragment extends PreferenceFragment implements
            EasyPermissions.PermissionCallbacks, SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Request code for the system location settings screen; onActivityResult runs get_location
         * again when that screen returns with a result other than OK.
         */
        private static final int LOCATION_INTENT_CALLED = 2;
        public static final String TAG_AZAN = "azan";
        /**
         * Holds the spinner label of the saved azan, which is shown as the summary of the azan
         * preference.
         */
        public static final String TAG_AZAN_POS = "azan_pos";
        /**
         * Holds the saved spinner position as an int, used to preselect the spinner when the
         * dialog opens again.
         */
        public static final String TAG_AZAN_POS_SPIN = "azan_pos_spin";
        private static final String TAG_CITY_MANUAL = "change_city_manual";
        private static final String TAG_LATITUDE = "higherLatitudes";
        private static final String TAG_TIME = "timeformat";
        private static final String TAG_METHOD = "method";
        private static final String TAG_LANGUAGE = "language";
        private static final String TAG_LATLNG = "latlng";
        private static final String TAG_JURISTIC = "juristic";
        private static final String TAG_CITY_AUTO = "change_city_auto";
        private static final String TAG_TIMEZONE = "timezone";
        private static final String TAG_RINGTONE = "ringtone";
        private static final String TAG_RINGTONE_TITLE = "ringtone_title";
        private static final String TAG_NOTIFICATION = "notification";
        Button btn_cancel;
        Preference city_automatic,city_manual,ltln,la;

        MediaPlayer mMediaPlayer;
        SharedPreferences.Editor editor;
        SharedPreferences sp;
        AppLocationService appLocationService;
        String selected_azan;
        Spinner spin_alarm;
        Button btn_save, btn_reset;
        ImageView btn_play, btn_pause;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be inflated before any findPreference call below, or those
            // lookups have nothing to find.
            addPreferencesFromResource(R.xml.adjust);
            sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            lpm = (ListPreference) findPreference(TAG_METHOD);
            lang = (ListPreference) findPreference(TAG_LANGUAGE);
            lpj = (ListPreference) findPreference(TAG_JURISTIC);
            lpl = (ListPreference) findPreference(TAG_LATITUDE);
            lpt = (ListPreference) findPreference(TAG_TIMEZONE);
            lt = (ListPreference) findPreference(TAG_TIME);
            la = findPreference(TAG_AZAN);
        // The summary shows the label saved by the dialog's save button, not a list entry.
        la.setSummary(Utils.getInstance(getActivity()).loadString(TAG_AZAN_POS));
            la.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Azanalert();
                    return true;
                }
            });

            // getEntry gives the label that matches the stored value, so each list opens with a
            // readable summary.
            lpm.setSummary(lpm.getEntry());
            lang.setSummary(lang.getEntry());
            lpj.setSummary(lpj.getEntry());
            lpl.setSummary(lpl.getEntry());
            lt.setSummary(lt.getEntry());
            // Changing language restarts the app: the main screen, if still open, is finished, the
            // default locale and resource configuration are switched, and MainActivity is started
            // again. Settings then closes without a transition animation.
            lang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LogUtils.d(lang.getValue() + " lang " + Utils.getInstance(getActivity()).loadString(TAG_LANGUAGE) + " title " + lang.getEntry());
                    if (MainActivity.MainActivity != null) {
                        MainActivity.MainActivity.finish();
                    }
                    // The new value of the language list is used as a language code. The
                    // Configuration is built fresh, so only its locale is set before it is applied
                    // to the resources.
                    Locale myLocale = new Locale((String) newValue);
                    Locale.setDefault(myLocale);
                    Configuration config = new Configuration();
                    config.locale = myLocale;
                    getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
                    getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                    return true;
                }
            });

            // Entries and values are the same zone ids, so the summary shows the raw id, such as
            // Europe/London.
            final String[] idArray = TimeZone.getAvailableIDs();

            lpt.setEntries(idArray);

            lpt.setEntryValues(idArray);

            // With no stored zone, Calendar.getInstance uses the device's default zone, and
            // setValue stores that id so later reads find it.
            if (sp.getString(TAG_TIMEZONE, "").equals("")) {
                Date now = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(now);
                String timeZoneName = cal.getTimeZone().getID();
                lpt.setValue(timeZoneName);
                LogUtils.i("timeee" + timeZoneName);
            } else {
                lpt.setValue(lpt.getValue());
            }
            lpt.setSummary(lpt.getEntry());
            // This runs when the list is opened, before a choice is made, so alarms are cancelled
            // even if the user then backs out.
            lpt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    lpt.setValue(lpt.getValue());
                    lpt.setSummary(lpt.getEntry());
                    Utils.getInstance(getActivity()).cancel_all_alarm(getActivity());
                    return true;
                }
            });
            lpt.setSummary(lpt.getEntry());

            city_manual = findPreference(TAG_CITY_MANUAL);
            city_manual.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Utils.getInstance(getActivity()).cancel_all_alarm(getActivity());
                    if (Utils.getInstance(getActivity()).isOnline()) {
                        // Request code 5 brings the result back to onActivityResult, which
                        // refreshes the summaries through set_data.
                        startActivityForResult(new Intent(getActivity(), ActivityManual.class).putExtra("request", "one").putExtra("hint", false), 5);
                    } else {
                        Utils.Toast(getActivity(), getString(R.string.lbl_no_connection));
                    }
                    return true;
                }
            });
            ltln = findPreference(TAG_LATLNG);
            ltln.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Utils.getInstance(getActivity()).cancel_all_alarm(getActivity());
                    Intent viewIntent = new Intent(getActivity(), ActivityLatLng.class);
                    // Request code 3 is handled in onActivityResult by refreshing the summaries.
                    startActivityForResult(viewIntent, 3);
                    return true;
                }
            });
            city_automatic = findPreference(TAG_CITY_AUTO);
            city_automatic.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Utils.getInstance(getActivity()).cancel_all_alarm(getActivity());
                    // From Android M on, location access is granted at run time, so both
                    // permissions are checked first. Below M they are granted at install, so the
                    // lookup starts at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            get_location();
                        } else {
                            // The answer arrives in onRequestPermissionsResult, which starts
                            // get_location only when both permissions were granted.
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Utils.RC_LOCATION);
                        }
                    } else {
                        get_location();
                    }
                    return true;
                }
            });
        }

        /**
         * Shows the progress dialog, then waits 2000 ms before checking connectivity and reading
         * the location. The dialog is closed when offline, by getLocation when no fix or address
         * is found, or by getTimeZone when the lookup finishes.
         */
        public void get_location() {
            showProgress();
            // The handler and runnable are kept in fields so that onDestroy can remove the delayed
            // run if the screen closes within the 2000 ms.
            handle = new Handler();
            r = new Runnable() {
                public void run() {

                    if (Utils.getInstance(getActivity()).isOnline()) {
                        getLocation();
                    } else {
                        Utils.Toast(getActivity(), getString(R.string.lbl_no_connection));
                        dismissProgress();
                    }
                }
            };
            handle.postDelayed(r, 2000);
        }
        /**
         * Looks up the zone id for the saved coordinates over HTTP and stores it as the time zone
         * preference. It runs only after getLocation has saved the coordinates and an address.
         */
        public class getTimeZone extends AsyncTask<String, Void, String> {
            /**
             * The response is collected in this per-task builder, and doInBackground returns its
             * contents.
             */
            StringBuilder result = new StringBuilder();
            double lat = 0.0;
            double lng = 0.0;

            @Override
            protected void onPreExecute() {
                // The saved coordinates must parse as numbers; getLocation saves them just before
                // this task is started.
                lat = Double.parseDouble(Utils.getInstance(getActivity()).loadString(Utils.USER_LAT));
                lng = Double.parseDouble(Utils.getInstance(getActivity()).loadString(Utils.USER_LNG));
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection urlConnection = null;
                try {
                    // The request carries the current time in whole seconds since the epoch, for
                    // example 1700000000123 ms gives 1700000000.
                    Long tsLong = System.currentTimeMillis() / 1000;

                     // The URL comes from a string resource that is formatted with latitude,
                     // longitude, the timestamp and Utils.TIMEZONE_URL, in that order.
                     URL url = new URL(getString(R.string.timezone_url, lat, lng, tsLong, Utils.TIMEZONE_URL));

                    LogUtils.i("url " + url);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // The response lines are joined without separators, which JSON parsing does
                    // not need.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    urlConnection.disconnect();
                }
                return result.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {
                        // optString returns an empty string when the key is missing, so a reply
                        // without timeZoneId stores an empty zone. A body that is empty or not
                        // JSON makes JSONObject throw, and the catch below shows the no-connection
                        // toast.
                        String  timeZoneId = new JSONObject(result).optString("timeZoneId");
                        LogUtils.i("timeZoneId " + timeZoneId);
                        Utils.getInstance(getActivity()).saveString(TAG_TIMEZONE, timeZoneId);
                        // The value is read back from the shared preferences, using the parsed id
                        // as the fallback. setValue stores it, and getEntry then finds the
                        // matching label for the summary.
                        lpt.setValue(sp.getString(TAG_TIMEZONE, timeZoneId));
                        lpt.setSummary(lpt.getEntry());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(lpt.getContext(), R.string.lbl_no_connection, Toast.LENGTH_SHORT).show();
                    }
                    super.onPostExecute(result);
                }
                // This closes the dialog opened by get_location, whether or not the parse worked.
                dismissProgress();
            }
        }
        /**
         * Reads one location fix. When there is none, it closes the dialog, asks the user to turn
         * on location and clears the saved place names. When there is a fix, it saves the
         * coordinates and resolves an address on a worker thread before the time zone lookup.
         */
        public void getLocation() {
            appLocationService = new AppLocationService(getActivity());
            Location location = appLocationService.getLocation();
            LogUtils.i("location "+location);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // The coordinates are saved as strings, because both the geocoder thread and
                // getTimeZone read them back from storage and parse them.
                Utils.getInstance(getActivity()).saveString(Utils.USER_LAT, String.valueOf(latitude));
                Utils.getInstance(getActivity()).saveString(Utils.USER_LNG, String.valueOf(longitude));

                ltln.setSummary(latitude + "," + longitude);
                // The activity is captured here so the worker thread does not need getActivity,
                // which returns null once the fragment is detached.
                final Activity activity = getActivity();
                // The address lookup may go to the network, so it runs off the main thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Locale.ENGLISH makes the stored city, state and country names
                            // English, whatever the app's language is.
                            Geocoder geocoder = new Geocoder(activity, Locale.ENGLISH);
                            // At most one result is requested, so the loop runs once at most. If
                            // the list is empty, no address is saved, getTimeZone is not started
                            // and the progress dialog is closed.
                            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(Utils.getInstance(activity).loadString(Utils.USER_LAT)), Double.parseDouble(Utils.getInstance(activity).loadString(Utils.USER_LNG)), 1);
                            for (Address adrs : addresses) {
                                LogUtils.i(adrs.getLocality() +" city "+adrs.getAdminArea()+ " state "+adrs.getCountryName());
                                if (adrs != null) {
                                    String city = adrs.getLocality();
                                    String country = adrs.getCountryName();
                                    String state = adrs.getAdminArea();
                                    String street = adrs.getSubLocality();
                                    // The place names are saved before the UI runnable runs, so
                                    // set_data reads the new values.
                                    Utils.getInstance(activity).saveString(Utils.USER_CITY, city);
                                    Utils.getInstance(activity).saveString(Utils.USER_STATE, state);
                                    Utils.getInstance(activity).saveString(Utils.USER_COUNTRY, country);
                                    Utils.getInstance(activity).saveString(Utils.USER_STREET, street);
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The screen may have gone while the address was looked up.
                                            if (isAdded()) {
                                                set_data();
                                                // Once the address is saved, the time zone lookup
                                                // runs and its onPostExecute closes the progress
                                                // dialog.
                                                new getTimeZone().execute();
                                            }
                                        }
                                    });
                                }
                            }
                            if (addresses.isEmpty()) {
                                dismissProgress();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a geocoder failure the saved names are cleared, so the summaries
                            // show no stale place.
                            dismissProgress();
                            Utils.getInstance(activity).saveString(Utils.USER_CITY, "");
                            Utils.getInstance(activity).saveString(Utils.USER_STATE, "");
                            Utils.getInstance(activity).saveString(Utils.USER_STREET, "");
                            Utils.getInstance(activity).saveString(Utils.USER_COUNTRY, "");
                        }
                    }
                }).start();
            } else {
                dismissProgress();
                // showSettingsAlert offers the system location settings, and returning from them
                // runs get_location again.
                showSettingsAlert();
                Utils.getInstance(getActivity()).saveString(Utils.USER_CITY, "");
                Utils.getInstance(getActivity()).saveString(Utils.USER_STATE, "");
                Utils.getInstance(getActivity()).saveString(Utils.USER_STREET, "");
                Utils.getInstance(getActivity()).saveString(Utils.USER_COUNTRY, "");
            }

            sp.getString(TAG_RINGTONE, "default ringtone");
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == Utils.RC_LOCATION) {
                // the result array is empty when the request was interrupted
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    get_location();
                }
            }
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
        }
        public void showSettingsAlert() {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());


            // Setting Dialog Title
            alertDialog.setTitle(getString(R.string.action_settings));

            // Setting Dialog Message
            alertDialog.setMessage(getString(R.string.lbl_enable_loaction));

            // On pressing Settings button
            alertDialog.setPositiveButton(getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The result returns with LOCATION_INTENT_CALLED, so onActivityResult can
                    // retry the lookup.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_INTENT_CALLED);

                }
            });

            // on pressing cancel button
            alertDialog.setNegativeButton(getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // Showing Alert Message
            alertDialog.show();
        }
        /**
         * Assigned only by showProgress, and each call replaces the previous dialog reference.
         */
        ProgressDialog progressDialog;
        Handler handle;
        Runnable r;

        @Override
        public void onResume() {
            super.onResume();
            LogUtils.i("resume");
            // The listener is registered only while the screen is in front, so summary updates do
            // not run on a paused fragment.
            this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // Refreshes the summaries, because the picker screens may have changed the saved
            // location while this screen was hidden.
            set_data();
        }

        @Override
        public void onPause() {
            super.onPause();
            LogUtils.i("pause");
            this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            set_data();
        }
        /**
         * Rebuilds the location summaries from saved values. For example, city Lahore, state
         * Punjab and country Pakistan give "Lahore Punjab Pakistan", and coordinates 31.5 and 74.3
         * give "31.5,74.3".
         */
        public void set_data(){
            String city = Utils.getInstance(getActivity()).loadString(Utils.USER_CITY);
            String country=Utils.getInstance(getActivity()).loadString(Utils.USER_COUNTRY);
            String state =Utils.getInstance(getActivity()).loadString(Utils.USER_STATE);
            city_automatic.setSummary(city+" "+state+" "+country);
            city_manual.setSummary(city+" "+state+" "+country);
            ltln.setSummary(Utils.getInstance(getActivity()).loadString(Utils.USER_LAT)+","+ Utils.getInstance(getActivity()).loadString(Utils.USER_LNG));
            // City manual stores the picked place's zone, so the list follows the stored value.
            lpt.setValue(Utils.getInstance(getActivity()).loadString(TAG_TIMEZONE));
            // If the stored zone is empty or is not one of the list's ids, getEntry finds no match
            // and the summary has no label.
            lpt.setSummary(lpt.getEntry());
        }
        @Override
        public void onDestroy() {
            LogUtils.i("", "destroy fragment settings");
            if (appLocationService != null) {
                // Stops the location service started by getLocation, so it does not keep listening
                // after the screen is gone.
                appLocationService.stopUsingGPS();
            }
            if (handle != null) {
                // A lookup still waiting would run on a detached fragment, and a dialog still up
                // would outlive its window.
                handle.removeCallbacks(r);
                progressDialog.dismiss();
            }
            super.onDestroy();
        }

        ListPreference lpm, lpj, lt, lpl, lpt, lang;

        /**
         * Every change refreshes all six list summaries, whatever the key, so a change made
         * anywhere is reflected at once.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Set summary to be the user-description for the selected value
            lpm.setSummary(lpm.getEntry());
            lpj.setSummary(lpj.getEntry());
            lpl.setSummary(lpl.getEntry());
            lpt.setSummary(lpt.getEntry());
            lang.setSummary(lang.getEntry());
            lt.setSummary(lt.getEntry());

            sp.getString(TAG_RINGTONE, "default ringtone");
        }


        /**
         * Writes "0" under the given key. commit writes synchronously and returns only after the
         * write is done.
         */
        public void save(String s_value) {
            editor = sp.edit();
            editor.putString(s_value, "0");
            editor.commit();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            LogUtils.i(" on activity result" + resultCode + " " + requestCode);
            // The ringtone branch runs for any request code whose result is OK; the location
            // branches run only when the result is not OK.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {

                    // The URI string and its display title are stored together, so the title can
                    // be shown without resolving the URI again.
                    Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                    editor = sp.edit();
                    editor.putString(TAG_RINGTONE, uri.toString());
                    editor.putString(TAG_RINGTONE_TITLE, ringtone.getTitle(getActivity()));
                    editor.commit();
                }
            } else if (requestCode == LOCATION_INTENT_CALLED) {
                try {
                    // Any exception from the retried lookup is caught here and ignored.
                    get_location();
                } catch (Exception e) {

                }
            } else if (requestCode == 3) {
                set_data();
            }else if (requestCode == 5) {
                set_data();
            }
        }


        /**
         * Must follow showProgress, because progressDialog is only assigned there.
         */
        public void dismissProgress() {
            LogUtils.i(" on log", "  dismiss");
            progressDialog.dismiss();

        }

        /**
         * Creates a new dialog on each call and stores it in progressDialog, which dismissProgress
         * and onDestroy close.
         */
        public void showProgress() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.progress_dialog);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }

        /**
         * Opens the azan sound dialog. Play, pause, cancel and a change of spinner choice each
         * stop the preview. Save stores the choice in three forms: the int position, the position
         * as a string and the label. Position 0 counts as no choice for both save and play.
         */
        public void Azanalert(){

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.prayer_alarm_alert, null);
            dialogBuilder.setView(dialogView);

            dialogBuilder.setMessage(getString(R.string.azan_sound))
                    .setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                        }
                    })
                    .setNegativeButton(getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            // The dialog is created before the listeners are attached, so the cancel and save
            // handlers can close it themselves.
            final AlertDialog alertDialog = dialogBuilder.create();
            btn_save=(Button)dialogView.findViewById(R.id.btn_save);
            btn_reset=(Button)dialogView.findViewById(R.id.btn_reset);
            btn_play=(ImageView)dialogView.findViewById(R.id.btn_play);
            btn_pause=(ImageView)dialogView.findViewById(R.id.btn_pause);
            spin_alarm=(Spinner)dialogView.findViewById(R.id.spin_alarm);
           btn_cancel=(Button) dialogView.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop_azan();
                    alertDialog.dismiss();
                }
            });
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (spin_alarm.getSelectedItemPosition() != 0) {
                        stop_azan();
                        LogUtils.i(spin_alarm.getSelectedItemPosition() + " btn_save " + spin_alarm.getSelectedItem().toString().trim() + " value " + spin_alarm.getSelectedItemPosition());
                     // The position is kept as an int to preselect the spinner, as a string under
                     // TAG_AZAN, and as the trimmed label shown in the summary.
                     Utils.getInstance(getActivity()).setInt(TAG_AZAN_POS_SPIN, spin_alarm.getSelectedItemPosition());
                    Utils.getInstance(getActivity()).saveString(TAG_AZAN, String.valueOf(spin_alarm.getSelectedItemPosition()));
                    Utils.getInstance(getActivity()).saveString(TAG_AZAN_POS, spin_alarm.getSelectedItem().toString().trim());
                        LogUtils.i(Utils.getInstance(getActivity()).loadString(TAG_AZAN) + " btn_save " + Utils.getInstance(getActivity()).loadString(TAG_AZAN_POS) + " value " + spin_alarm.getSelectedItemPosition());
                    la.setSummary(Utils.getInstance(getActivity()).loadString(TAG_AZAN_POS));
                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.select_audio), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Preselects the last saved position, so reopening the dialog shows the current
            // choice.
            spin_alarm.setSelection(Utils.getInstance(getActivity()).getInt(TAG_AZAN_POS_SPIN));

            spin_alarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // A new choice resets the play and pause buttons and stops any preview of the old
                // tone.
                btn_pause.setVisibility(View.GONE);
                btn_play.setVisibility(View.VISIBLE);
                stop_azan();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
            btn_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop_azan();
                    LogUtils.i(" btn_reset");
                // Reset stores "0" under TAG_AZAN, the key that save fills with the chosen
                // position, and moves the spinner back to position 0.
                Utils.getInstance(getActivity()).saveString(TAG_AZAN, "0");
                spin_alarm.setSelection(0);
                }
            });
            btn_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (spin_alarm.getSelectedItemPosition() != 0) {
                            btn_play.setVisibility(View.GONE);
                            btn_pause.setVisibility(View.VISIBLE);
                            // Each play creates a new player and assigns it to mp, which stop_azan
                            // and the activity's exit paths stop and release.
                            ActivitySettings activity = (ActivitySettings) getActivity();
                            activity.mp = MediaPlayer.create(activity, activity.tones_array[spin_alarm.getSelectedItemPosition() - 1]);
                            AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                            // The player is started only when the music stream volume is above
                            // zero. Otherwise it is created but stays silent until stop_azan
                            // releases it.
                            if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                                activity.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                activity.mp.start();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.select_audio), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Pause goes through stop_azan, so the player is released and a later play starts the
            // tone from the beginning.
            btn_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_pause.setVisibility(View.GONE);
                    btn_play.setVisibility(View.VISIBLE);
                    stop_azan();

                }
            });
            alertDialog.show();
        }
        /**
         * Stops the preview while it is playing, then releases and clears mp.
         */
        public void stop_azan() {
        // Goes through the host activity, because the player lives in the activity's mp field and
        // is shared with the activity's own exit paths.
        ActivitySettings activity = (ActivitySettings) getActivity();
        if(activity.mp!=null) {
            if (activity.mp.isPlaying()) {
                activity.mp.stop();
            }
            activity.mp.release();
            activity.mp = null;
        }
        }


    }
    @Override
    protected void onDestroy() {
        // Stops and releases any azan preview so it does not keep playing after the screen is gone.
        if(mp!=null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
        }
        super.onDestroy();
    }

    /**
     * Stops any preview before going back; releasing the player is left to onDestroy.
     */
    @Override
    public void onBackPressed() {
        if(mp!=null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
        }
        super.onBackPressed();
    }

}
