/*
 * Lets the user type a place name, shows matching suggestions from a web search service, and
 * returns the picked place's coordinates to the calling screen. Typing runs getPlaces, which fills
 * arr_description and the list. A tap runs getLocation, which builds returnIntent and saves the
 * latitude and longitude. A background thread then runs Location() to save the address parts.
 * Location() starts getTimeZone, which saves the zone id, sets the result and finishes. The saved
 * USER_LAT and USER_LNG strings are the shared state that links these steps, so they must be
 * written before Location() and getTimeZone read them.
 */
package com.galtetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galtetro.adapter.PickupLocationAdapter;
import com.galtetro.support.LogUtils;
import com.galtetro.support.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityManual extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    EditText pl_address;
    ImageView pl_close,pl_search;
    PickupLocationAdapter adapter;
    ProgressBar pl_loader;
    /**
     * Holds the suggestion texts. getPlaces fills it, the list adapter shows it, onItemClick reads
     * it by position, and clearing the text or pressing close empties it.
     */
    ArrayList<String> arr_description = new ArrayList<String>();
    ListView pl_searchlist;
    Activity activity;
    Intent returnIntent;
    /**
     * check is true while the search box is empty, so a late reply is discarded. placecheck is
     * true while a getPlaces request is running, so only one runs at a time.
     */
    boolean check = false,bn_value = false,bn_hint = false,placecheck = false,networkCheck = false;
    /**
     * place is the latest URL-encoded search text. str_placecheck is the text the last finished
     * search compared against. drop is the picked suggestion cut at its first comma.
     */
    String request = "",drop = "",value = "",vehicleType = "",place = "",str_placecheck = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This window feature request must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_manual);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title is passed through Html.fromHtml so the font tag shows it in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.enter_location) + "</font>"));
        activity=this;
        // Connectivity is sampled here and again before each request.
        networkCheck = Utils.getInstance(ActivityManual.this).isOnline();
        pl_address = (EditText) findViewById(R.id.pl_address);
        pl_close = (ImageView) findViewById(R.id.pl_close);
        pl_search = (ImageView) findViewById(R.id.pl_search);
        pl_loader = (ProgressBar) findViewById(R.id.pl_loader);
        pl_searchlist = (ListView) findViewById(R.id.pl_searchlist);


        pl_close.setOnClickListener(this);
        pl_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {



            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text starts a search. An empty box clears the list and hides the
                // close button instead.
                if (s.length() > 0) {

                    check = false;

                    try {
                        place = URLEncoder.encode(s.toString(), "UTF-8");
                        networkCheck = Utils.getInstance(ActivityManual.this).isOnline();
                        Log.d("placecheck", placecheck + " networkCheck: " +networkCheck);
                        // While a search is running no new one starts here. The running task's
                        // onPostExecute sees that place changed and starts the follow-up search
                        // itself.
                        if (!placecheck) {
                            if (networkCheck)
                                new getPlaces().execute(place);
                            else {
                                Utils.getInstance(ActivityManual.this).Toast(ActivityManual.this, getString(R.string.lbl_no_connection));
                            }
                        }

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    pl_close.setVisibility(View.VISIBLE);

                } else {
                    check = true;
                    arr_description.clear();
                    // The adapter stays null until the first search result arrives, so this call
                    // can throw; the catch ignores that case.
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }

                    pl_close.setVisibility(View.INVISIBLE);
                }
            }
        });

        pl_searchlist.setOnItemClickListener(this);

        pl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) ActivityManual.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(pl_address, InputMethodManager.SHOW_IMPLICIT);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.pl_close:
                // Clearing the text also triggers afterTextChanged with an empty string, which
                // sets check to true.
                pl_address.setText("");
                pl_close.setVisibility(View.INVISIBLE);
                arr_description.clear();
                if(adapter!=null)
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The chosen text is URL-encoded so it can be placed into the location lookup URL.
            String value = URLEncoder.encode(arr_description.get(position), "UTF-8");
            networkCheck = Utils.getInstance(ActivityManual.this).isOnline();
            if (networkCheck)
                new getLocation().execute(value);
            else {
                Utils.getInstance(ActivityManual.this).Toast(ActivityManual.this, getString(R.string.lbl_no_connection));
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Example: "Main St, Springfield" gives drop "Main St". Text with no comma makes indexOf
        // return -1, substring throws, and the whole text is used. onPostExecute of getLocation
        // runs on the main thread after this method returns, so drop is set before it is read.
        String data=arr_description.get(position);
        try {
            drop=data.substring(0,data.indexOf(","));
        }catch (Exception e)
        {
            drop=data;
        }
    }

    /**
     * Looks up coordinates for one chosen suggestion. Its reply is expected to hold
     * results[0].geometry.location with lat and lng.
     */
    public class getLocation extends AsyncTask<String, Void, String>
    {

        /**
         * The body is gathered line by line into this builder. Line breaks are dropped, which JSON
         * parsing does not need.
         */
        StringBuilder result = new StringBuilder();


        public getLocation()
        {

        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(getString(R.string.locationurl, params[0]));

                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                urlConnection.disconnect();
            }

            // A failed request returns an empty or partial body, never null. Parsing then throws
            // JSONException in onPostExecute, and the activity stays open with a message.
            return result.toString();

        }

        @Override
        protected void onPostExecute(String result1) {
            super.onPostExecute(result1);

            if (result1 != null) {
                // The keyboard is hidden before parsing, so it closes even when no location is
                // found.
                InputMethodManager imm = (InputMethodManager) ActivityManual.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pl_address.getWindowToken(), 0);
                try {
                    JSONObject object = new JSONObject(result1);
                    JSONArray array = new JSONArray(object.optString("results"));

                    // Only the first result is used. An empty results array throws JSONException,
                    // so nothing is returned or saved, and the user is told.
                    JSONObject firstResult = array.getJSONObject(0);
                    JSONObject geometry = new JSONObject(firstResult.optString("geometry"));

                    JSONObject location = new JSONObject(geometry.optString("location"));

                    LogUtils.i("location " + location);

                    returnIntent = new Intent();

                    // Both branches store the same coordinates. The second branch also adds the
                    // drop label to the result.
                    if (request.equals("one"))
                    {
                        returnIntent.putExtra("lat", location.optString("lat"));
                        returnIntent.putExtra("lng",location.optString("lng"));

                        Utils.getInstance(activity).saveString(Utils.USER_LAT, location.optString("lat"));
                        Utils.getInstance(activity).saveString(Utils.USER_LNG, location.optString("lng"));
                    } else {
                        returnIntent.putExtra("lat", location.optString("lat"));
                        returnIntent.putExtra("lng",location.optString("lng"));

                        returnIntent.putExtra("drop", drop);

                        Utils.getInstance(activity).saveString(Utils.USER_LAT, location.optString("lat"));
                        Utils.getInstance(activity).saveString(Utils.USER_LNG, location.optString("lng"));
                    }
                    // returnIntent must be built before this call, because getTimeZone passes it
                    // to setResult. The address lookup may go to the network, so it runs off the
                    // main thread.
                    new Thread(new Runnable() {
                        public void run() {
                            Location();
                        }
                    }).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.Toast(ActivityManual.this, getString(R.string.nolocation));
                }
            }
        }
    }

    /**
     * Fetches suggestions for the encoded text. onPreExecute and onPostExecute run on the main
     * thread, so the loader, the flags and the list are only changed there.
     */
    public class getPlaces extends AsyncTask<String, Void, String>
    {

        StringBuilder result = new StringBuilder();


        public getPlaces()
        {

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pl_loader.setVisibility(View.VISIBLE);
            pl_search.setVisibility(View.INVISIBLE);
            // Set before the request starts, so text changes made during the request do not start
            // parallel searches.
            placecheck = true;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {
                // The search text and Utils.SERVER_KEY fill the placeholders of the place_url
                // string resource.
                URL url = new URL(getString(R.string.place_url, params[0],Utils.SERVER_KEY));

                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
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
        protected void onPostExecute(String result1) {
            super.onPostExecute(result1);
            pl_loader.setVisibility(View.INVISIBLE);
            pl_search.setVisibility(View.VISIBLE);

            if (result1 != null) {
                // Old suggestions are dropped before parsing. A reply that cannot be parsed
                // therefore leaves an empty list.
                arr_description.clear();
                try {
                    JSONObject jsonObj = new JSONObject(result1);
                    JSONArray array = new JSONArray(jsonObj.optString("predictions"));

                    // Each prediction's description becomes one list row, in reply order.
                    // optString gives an empty string when the field is missing.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        String description = object.optString("description");

                        arr_description.add(description);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new adapter is made around the same list each time a result is shown, so later
                // clears through notifyDataSetChanged act on it.
                if (!check) {

                    adapter = new PickupLocationAdapter(ActivityManual.this, arr_description);
                    pl_searchlist.setAdapter(adapter);

                } else {
                    arr_description.clear();
                    if(adapter!=null)
                    adapter.notifyDataSetChanged();
                }
                // Search again if the text changed while this request was running
                if (!str_placecheck.equals(place)) {
                    // Example: a search for "a" is running while the user types "b", so place
                    // becomes "ab". When the reply arrives, "ab" differs from str_placecheck, so a
                    // search for "ab" starts and placecheck stays true. When that second reply
                    // arrives, both values are "ab", so placecheck is reset.
                    new getPlaces().execute(place);
                } else {
                    placecheck = false;
                }
                str_placecheck = place;
            }
        }
    }
        /**
         * Runs on a worker thread started by getLocation. It reverse-geocodes the saved
         * coordinates into city, state, country and street, then hands over to getTimeZone.
         */
        public void Location() {
        try {
            Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
              // The coordinates are read back as strings from storage and parsed. At most one
              // address is requested, in English.
              List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(Utils.getInstance(this).loadString(Utils.USER_LAT)), Double.parseDouble(Utils.getInstance(this).loadString(Utils.USER_LNG)), 1);

             // An empty address list writes nothing, and the flow still goes on to the time zone
             // step.
             for(Address adrs : addresses) {

                    LogUtils.i(adrs.getLocality() + " city " + adrs.getAdminArea() + " state " + adrs.getCountryName());

                    if (adrs != null) {
                        String city = adrs.getLocality();
                        String country = adrs.getCountryName();
                        String state = adrs.getAdminArea();
                        String street = adrs.getSubLocality();

                        Utils.getInstance(this).saveString(Utils.USER_CITY,city);
                        Utils.getInstance(this).saveString(Utils.USER_STATE,state);
                        Utils.getInstance(this).saveString(Utils.USER_COUNTRY,country);
                        Utils.getInstance(this).saveString(Utils.USER_STREET,street);
                    }

            }

        } catch (IOException e) {
            // On a geocoder I/O failure, all four address fields are saved as empty strings.
            e.printStackTrace();
            Utils.getInstance(this).saveString(Utils.USER_CITY,"");
            Utils.getInstance(this).saveString(Utils.USER_STATE,"");
            Utils.getInstance(this).saveString(Utils.USER_STREET,"");
            Utils.getInstance(this).saveString(Utils.USER_COUNTRY,"");
        }

        // The time zone task starts from the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                new getTimeZone().execute();
            }
        });
    }

    /**
     * Last step of the pick flow. It fetches the zone id for the saved coordinates and then closes
     * the activity with RESULT_OK and returnIntent.
     */
    public class getTimeZone extends AsyncTask<String, Void, String> {

        StringBuilder result = new StringBuilder();

        double lat = 0.0;
        double lng = 0.0;

        @Override
        protected void onPreExecute() {
            // The coordinates are read on the main thread before the background request, from the
            // values getLocation saved.
            lat = Double.parseDouble(Utils.getInstance(ActivityManual.this).loadString(Utils.USER_LAT));
            lng = Double.parseDouble(Utils.getInstance(ActivityManual.this).loadString(Utils.USER_LNG));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {
                // The time zone request takes a time in whole seconds. For example, 12345 ms
                // becomes 12 s through integer division.
                Long tsLong = System.currentTimeMillis() / 1000;
                URL url = new URL(getString(R.string.timezone_url, lat, lng, tsLong, Utils.TIMEZONE_URL));
                LogUtils.i("url " + url);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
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
                    JSONObject jsonObj = new JSONObject(result);

                    // optString returns an empty string when timeZoneId is missing, and that empty
                    // value is still saved.
                    String timeZoneId = jsonObj.optString("timeZoneId");

                    LogUtils.i("timeZoneId " + timeZoneId);

                    Utils.getInstance(ActivityManual.this).saveString("timezone", timeZoneId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(result);
            }
            // This runs whether or not the zone reply parsed, so the caller always gets RESULT_OK
            // once a location was found.
            ActivityManual.this.setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // Closing through the home button sets no result, so the caller receives Android's
            // default RESULT_CANCELED.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
