/*
 * Lets the user set their location either from the device's own fix or through ActivityManual, and
 * stores the result in Utils' saved strings, which are the state every step here shares. The
 * automatic path checks location permission, then get_location shows a progress dialog and calls
 * getLocations two seconds later. getLocations saves the coordinates, resolves an address on a
 * worker thread, and then starts getTimeZone. getTimeZone reads the saved coordinates back,
 * fetches a time zone over HTTP, saves it, and leaves the screen. The manual path waits for
 * ActivityManual's result under request code 1 and checks the coordinates that screen saved.
 */
package com.galtetro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetro.adapter.PickupLocationAdapter;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lets the user set the location either automatically
 * (from the GPS or network location) or manually.
 */
public class ActivityLocation extends AppCompatActivity implements
        EasyPermissions.PermissionCallbacks {
    /**
     * List view
     */
    ListView pl_searchlist;
    /**
     * Progress dialog
     */
    ProgressDialog progressDialog;
    /**
     * Bundle object
     */
    Bundle extra;
    /**
     * Edit text object
     */
    EditText text;
    /**
     * arraylist for description search list
     */
    ArrayList<String> arr_description = new ArrayList<>();
    PickupLocationAdapter adapter;
    String str_placecheck = "";
    Typeface tf;
    Button automatic, manual;
    String place = "";
    boolean check = false, placecheck = false;
    /**
     * Request code for the system location settings screen opened by showSettingsAlert; a
     * RESULT_OK under this code retries getLocations.
     */
    private final static int LOCATION_INTENT_CALLED = 2;
    AppLocationService appLocationService;
    /**
     * Request code for the contact picker started in onActivityResult; its result, whatever it is,
     * restarts get_location.
     */
    static final int PICK_LOCATION = 4;
    /**
     * Holds the Handler of the latest get_location call, so onDestroy can drop a lookup that has
     * not run yet.
     */
    Handler handle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifts the main-thread disk and network checks. The Geocoder lookup in getLocations runs
        // on a thread of its own.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_location);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.app_name) + "</font>"));
        Typeface roboto_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Utils.getInstance(this).loadString(Utils.USER_CITY);
        // Null when the activity is started without extras; every later read of extra checks for
        // null first.
        extra = getIntent().getExtras();

        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        appLocationService = new AppLocationService(ActivityLocation.this);

        TextView txt_location = (TextView) findViewById(R.id.txt_location);
        txt_location.setTypeface(roboto_light);

        automatic = (Button) findViewById(R.id.automatic);
        manual = (Button) findViewById(R.id.manual);
        manual.setTypeface(tf);
        automatic.setTypeface(tf);
        automatic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M, location permissions are granted at install, so the lookup
                // starts with no runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (EasyPermissions.hasPermissions(ActivityLocation.this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // When both permissions are already held, the service is asked for a fix
                        // before the delayed lookup in get_location runs.
                        appLocationService.getLocation(); get_location();
                    } else {
                        // Request location permission.
                        ActivityCompat.requestPermissions(ActivityLocation.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Utils.RC_LOCATION);

                    }

                } else {
                    get_location();
                }
            }
        });

        // A "main" launch starts the automatic lookup as soon as the screen opens; any other
        // launch waits for a button press.
        if (extra != null && extra.getString("type").equals("main")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (EasyPermissions.hasPermissions(ActivityLocation.this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    appLocationService.getLocation();
                    get_location();
                } else {
                    // Request location permission.
                    ActivityCompat.requestPermissions(ActivityLocation.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Utils.RC_LOCATION);

                }

            } else {
                get_location();
            }
        }
        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityManual needs the network, so it is opened only when online; its result
                // comes back to onActivityResult under request code 1.
                if (Utils.getInstance(ActivityLocation.this).isOnline()) {
                    startActivityForResult(new Intent(ActivityLocation.this, ActivityManual.class)
                            .putExtra("request", "one").putExtra("hint", false), 1);
                } else {
                    Utils.getInstance(ActivityLocation.this).Toast(ActivityLocation.this, getString(R.string.lbl_no_connection));
                }
            }
        });


    }

/**
 * Shows the progress dialog and, after a short delay, gets the location if online
 */
    public void get_location() {
        showProgress();
        // The Handler is created on the main thread, so the delayed Runnable and the getLocations
        // call inside it also run there.
        handle = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                if (Utils.getInstance(ActivityLocation.this).isOnline()) {
                    getLocations();
                } else {
                    Utils.getInstance(ActivityLocation.this).Toast(ActivityLocation.this, getString(R.string.lbl_no_connection));
                }
            }
        };
        // The lookup waits 2000 ms after the dialog appears. When the device is offline at that
        // moment, only the toast shows and getLocations is not called.
        handle.postDelayed(r, 2000);

    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both location permissions must be granted. The length check keeps grantResults[1] in
        // range; for example, results of [GRANTED, DENIED] start nothing.
        if (requestCode == Utils.RC_LOCATION && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            get_location();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings menu is reused, with its OK item hidden.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        MenuItem savebtn = menu.findItem(R.id.menu_ok);
        savebtn.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    /**Fires when a response is received. For example, after a permissions request.*/
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.i(" on activity result" + resultCode + " " + data);
        // Request code 1 is the manual screen. The toast shows only when both USER_LAT and
        // USER_LNG are empty; if one of them holds a value, the flow goes on.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            LogUtils.i(Utils.getInstance(this).loadString(Utils.USER_LAT) + " lat in " + Utils.getInstance(this).loadString(Utils.USER_LNG));
            if (Utils.getInstance(this).loadString(Utils.USER_LAT).equals("") && Utils.getInstance(this).loadString(Utils.USER_LNG).equals("")) {
                Utils.getInstance(this).Toast(this, getString(R.string.nolocation));
            } else {
                // With no extras the activity stays open. A "main" launch moves on to MainActivity
                // with the menu shown, and any other launch returns to its caller.
                if (extra != null) {
                    if (extra.getString("type").equals("main")) {
                        Intent i = new Intent(ActivityLocation.this, MainActivity.class);
                        i.putExtra("menu_show", true);
                        startActivity(i);
                        finish();
                    } else {
                        finish();
                    }
                }

            }

        } else if (requestCode == LOCATION_INTENT_CALLED && resultCode == RESULT_OK) {
            getLocations();

        }else if(requestCode== Utils.RC_LOCATION)
        {
            if(EasyPermissions.hasPermissions( ActivityLocation.this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            {
                get_location();
            }else {
                Intent contact = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                contact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivityForResult(contact, PICK_LOCATION);
            }

        }else if(requestCode==PICK_LOCATION) {
            get_location();
        }

    }

    /**
     * This method will getLocations from the defined GPS location lat and lng
     */
    public void getLocations() {

        // A null fix counts as no location. It leads to the else branch, which shows the settings
        // alert and clears the saved address fields.
        Location location = appLocationService.getLocation();
        LogUtils.i("location " + location);
        if (location != null) {
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();
            // Coordinates are saved as text; for example, 48.8566 becomes "48.8566", and
            // getTimeZone reads it back with Double.parseDouble.
            Utils.getInstance(this).saveString(Utils.USER_LAT, String.valueOf(latitude));
            Utils.getInstance(this).saveString(Utils.USER_LNG, String.valueOf(longitude));
            // Both buttons stay disabled while the address and time zone lookups run, so a
            // second lookup cannot start.
            automatic.setEnabled(false);
            manual.setEnabled(false);
            // The address lookup may go to the network, so it runs off the main thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Geocoder gcd = new Geocoder(ActivityLocation.this, Locale.getDefault());
                        // A limit of 1 gives at most one address, so the loop runs once or not at
                        // all. An empty list saves nothing, and address values from an earlier
                        // lookup remain.
                        List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);


                        for (Address adrs : addresses) {
                            LogUtils.i(adrs.getLocality() + " city " + adrs.getAdminArea() + " state " + adrs.getCountryName());
                            if (adrs != null) {
                                String city = adrs.getLocality();
                                String country = adrs.getCountryName();
                                String state = adrs.getAdminArea();
                                String street = adrs.getSubLocality();
                                Utils.getInstance(ActivityLocation.this).saveString(Utils.USER_CITY, city);
                                Utils.getInstance(ActivityLocation.this).saveString(Utils.USER_STATE, state);
                                Utils.getInstance(ActivityLocation.this).saveString(Utils.USER_COUNTRY, country);
                                Utils.getInstance(ActivityLocation.this).saveString(Utils.USER_STREET, street);
                            }
                        }
                    } catch (IOException e) {
                        // Without an address the time zone lookup still runs, and it closes the
                        // progress dialog.
                        e.printStackTrace();
                        Utils.getInstance(ActivityLocation.this).saveString(Utils.USER_CITY, "");
                        Utils.getInstance(ActivityLocation.this).saveString(Utils.USER_STATE, "");
                        Utils.getInstance(ActivityLocation.this).saveString(Utils.USER_STREET, "");
                        Utils.getInstance(ActivityLocation.this).saveString(Utils.USER_COUNTRY, "");
                    }
                    // AsyncTask.execute must be called from the main thread, so the worker thread
                    // hands the time zone lookup back to the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // This relies on USER_LAT and USER_LNG having been saved above.
                            new getTimeZone().execute();
                        }
                    });
                }
            }).start();

        } else {
            // The dialog is closed before the alert opens, so the two never show together.
            dismissProgress();
            showSettingsAlert();
            Utils.getInstance(this).saveString(Utils.USER_CITY, "");
            Utils.getInstance(this).saveString(Utils.USER_STATE, "");
            Utils.getInstance(this).saveString(Utils.USER_STREET, "");
            Utils.getInstance(this).saveString(Utils.USER_COUNTRY, "");

        }
    }

    @Override
    /**Perform any final cleanup before an activity is destroyed.*/
    protected void onDestroy() {
        // Location updates stop before the service is stopped and the activity is torn down; a
        // lookup still waiting in get_location is dropped.
        if (handle != null) {
            handle.removeCallbacksAndMessages(null);
        }
        appLocationService.stopUsingGPS();
        stopService(new Intent(this, AppLocationService.class));
        super.onDestroy();

    }


    /**
     * if GPS CONNECTIVITY IS OFF
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getString(R.string.action_settings));
        alertDialog.setMessage(getString(R.string.lbl_enable_loaction));
        alertDialog.setPositiveButton(getString(R.string.action_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen's result returns to onActivityResult under
                // LOCATION_INTENT_CALLED.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_INTENT_CALLED);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { dialog.cancel(); } });
        alertDialog.show();
    }

    /**
     * Closes only the dialog most recently created by showProgress, since progressDialog is
     * assigned nowhere else.
     */
    public void dismissProgress() {
        LogUtils.i(" on log", "  dismiss");
        progressDialog.dismiss();

    }

    public void showProgress() {
        // Each call builds a new dialog and replaces the field, so dismissProgress can reach only
        // this latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.progress_dialog);
        progressDialog.setMessage(getString( R.string.please_wait));
        progressDialog.show(); // show progress



    }



    /**
     * Reads message.what to choose what to load or log, then moves on to MainActivity only when a
     * city is saved and shows a toast otherwise.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            message.getData();
            switch (message.what) {
                case 1:
                    Utils.getInstance(ActivityLocation.this).loadString(Utils.USER_CITY);
                    Utils.getInstance(ActivityLocation.this).loadString(Utils.USER_COUNTRY);
                    break;
                case 2:
                    LogUtils.i("locationAddress ");
                    break;
                default:
                    break;

            }

            // This check runs whatever message.what is; the city saved by getLocations decides
            // whether the screen moves on.
            if (!Utils.getInstance(ActivityLocation.this).loadString(Utils.USER_CITY).equals("")) {
                Intent i = new Intent(ActivityLocation.this, MainActivity.class);
                i.putExtra("menu_show", true);
                startActivity(i);
                finish();
            } else {
                Utils.getInstance(ActivityLocation.this).Toast(ActivityLocation.this, getString(R.string.nolocation));
            }
        }
    }

    /**
     * Fetches the time zone for the saved coordinates, stores its timeZoneId under "timezone",
     * closes the progress dialog, turns the buttons back on, and leaves the screen as the launch
     * type asks. It must start after USER_LAT and USER_LNG are saved.
     */
    public class getTimeZone extends AsyncTask<String, Void, String> {
        /**
         * Gathers the response body across all the lines read. An AsyncTask instance can run only
         * once, so this builder is never shared between two lookups.
         */
        StringBuilder result = new StringBuilder();
        double lat = 0, lng = 0;

        @Override
        protected void onPreExecute() {
            // The coordinates are read on the main thread before the background work starts, and
            // doInBackground uses these copies.
            lat = Double.parseDouble(Utils.getInstance(ActivityLocation.this).loadString(Utils.USER_LAT));
            lng = Double.parseDouble(Utils.getInstance(ActivityLocation.this).loadString(Utils.USER_LNG));
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {
                // The request time in whole seconds; for example, 12345678 ms becomes 12345.
                Long tsLong = System.currentTimeMillis() / 1000;

                // The string resource is a format pattern filled, in order, with latitude,
                // longitude, the seconds value and Utils.TIMEZONE_URL.
                URL url = new URL(getString(R.string.timezone_url,lat, lng, tsLong, Utils.TIMEZONE_URL));
                LogUtils.i("url "+url);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                // The lines are joined without separators, which is enough for parsing the body as
                // one JSON object.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                // On any failure, only the text read so far is returned, often an empty string,
                // and onPostExecute then fails to parse it.
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before the result is handled, whether or not a time zone is
            // found.
            if (progressDialog != null) {
                dismissProgress();
            } if (result != null) {


                try {
                    // Empty or non-JSON text throws, and the exception is caught below, so
                    // "timezone" keeps its old value. A body without timeZoneId saves an empty
                    // string, because optString returns "" for a missing key.
                    JSONObject object = new JSONObject(result);
                    String timeZoneId = object.optString("timeZoneId");
                    LogUtils.i("timeZoneId "+timeZoneId);
                    Utils.getInstance(ActivityLocation.this).saveString("timezone", timeZoneId);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                super.onPostExecute(result);
            }
            // The lookup is over, so another may start.
            automatic.setEnabled(true);
            manual.setEnabled(true);
            // Same navigation as the manual result: a "main" launch opens MainActivity with the
            // menu shown, any other launch returns to its caller, and with no extras the screen
            // stays open.
            if (extra != null) {
                if (extra.getString("type").equals("main")) {
                    Intent i = new Intent(ActivityLocation.this, MainActivity.class);
                    i.putExtra("menu_show", true);
                    startActivity(i);
                    finish();
                } else {
                    finish();
                }
            }


        }
    }
}
