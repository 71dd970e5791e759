/*
 * Shows the launch screen and, on a first run with a connection, fills the local database from a
 * downloaded catalog before moving to MainActivity through a chain of interstitial ads. onCreate
 * starts the BASEKey task and then either loadCatalog or callHome. On a first run, loadCatalog
 * sends a download notice and runs the key-agreement task, whose onPostExecute fetches the catalog
 * JSON. The six category arrays are kept in fields, and DecodeAppSettingData inserts them one task
 * at a time: each task's onPostExecute starts the next, and the last one calls callHome. callHome
 * waits 500 ms and enters GoNext, which falls from one ad network's interstitial to the next until
 * a listener opens MainActivity, while onStart separately refreshes the home ads data from the API
 * or a cached file.
 */
package jn.app.browser.Russianbrowser.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import jn.app.browser.Russianbrowser.Encreypt.BokehDHKeyAgreement;
import jn.app.browser.Russianbrowser.Encreypt.DHKeyAgreement;
import jn.app.browser.Russianbrowser.Encreypt.LightDHKeyAgreement;
import jn.app.browser.Russianbrowser.Encreypt.MagicDHKeyAgreement;
import jn.app.browser.Russianbrowser.Encreypt.PhotoLabDHKeyAgreement;
import jn.app.browser.Russianbrowser.Encreypt.StickersDHKeyAgreement;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.BASEKey;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.Utils.ConnectionDetector;
import jn.app.browser.Russianbrowser.Utils.FileUtil;
import jn.app.browser.Russianbrowser.Utils.UpdateUtils;
import jn.app.browser.Russianbrowser.adapter.DatabaseAdapter;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.adsconfig.AppController;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;
import jn.app.browser.Russianbrowser.rest.ApiClient;
import jn.app.browser.Russianbrowser.rest.ApiInterface;
import jn.app.browser.Russianbrowser.rest.model.HomeAdsData;
import jn.app.browser.Russianbrowser.services.DownloadService;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash extends Activity {

    AppPrefs objPref;
    DatabaseAdapter objDb;
    ConnectionDetector cd;
    JsonObjectRequest jsonObjRequest;
    /**
     * Both Volley requests carry this tag, so they can be cancelled together through the queue by
     * tag.
     */
    private static final String TAG_REQUEST = "MY_TAG";
    /**
     * Created in onCreate; the setdownload POST and the catalog GET are both added to this one
     * queue.
     */
    private RequestQueue mVolleyQueue;
    /**
     * Catalog response and its six category arrays are kept as fields because each
     * DecodeAppSettingData task reads the next array from here in onPostExecute; all six are
     * assigned before the first task starts.
     */
    JSONObject responseAppData;
    JSONArray jsonArrayPhotoLab, jsonArrayBokehPhotoFrames, jsonArrayLightLeaks, jsonArrayMagicEffects, jsonArrayStickerCategories, jsonArrayABCCategories;
    /**
     * Set before the POST is built and read later by getBody on Volley's worker thread, which is
     * why it is a field and not a local.
     */
    String requestBody;
    public static String email = "", name = "";
    /**
     * Opened and closed by each DecodeAppSettingData task; tasks share it only in sequence, since
     * each one is started from the previous one's onPostExecute.
     */
    SQLiteDatabase myDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppController.loadFB();
        AppController.loadAM();

        int width = getWindowManager().getDefaultDisplay().getWidth();

        ProgressBar progressBar = findViewById(R.id.Progress_status_text);
        progressBar.setVisibility(View.VISIBLE);
        // The spinner is sized as 8% of the screen width, with a bottom margin of 10%: on a 1080
        // px wide screen, 1080 * 8 / 100 = 86 px square (integer division drops the .4) and a
        // margin of 108 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width * 8 / 100, width * 8 / 100);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = width * 10 / 100;
        progressBar.setLayoutParams(params);

        objPref = new AppPrefs(Splash.this);
        // Copies the saved directory preference into the shared static path so other code reading
        // CommonUtilities.SDCardPath sees it.
        CommonUtilities.SDCardPath = objPref.getSaveDirURL();

        cd = new ConnectionDetector(Splash.this);
        mVolleyQueue = Volley.newRequestQueue(this);
        objDb = new DatabaseAdapter(this);
        // Must run before loadCatalog, because getPIPMasterSize queries this database to decide
        // whether this is a first run.
        objDb.createDatabase();

        // Started whether or not there is a connection. AsyncTask.execute uses a single serial
        // executor, so the key task and the insert tasks queued later run only after this one
        // finishes.
        new BASE_AGREEMENT_CIPHER().execute();

        try {
            // Online goes to loadCatalog; offline skips the catalog and goes straight to the ad
            // chain. An exception here is only printed, and no navigation call follows it.
            if (cd.isConnectingToInternet()) {
                loadCatalog();

                Log.e("Service", "Started from splash");

            } else {
                callHome();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCatalog() {
        // An empty table is treated as a first run, which triggers the full catalog download and
        // insert.
        if (objDb.getPIPMasterSize() == 0) {
            getDataSetDown();
            // The flag is written at once, before any catalog rows are stored, so it reads "false"
            // even if the later download fails.
            objPref.setIsFirstTimeLoading("false");
            // The catalog fetch is started from this task's onPostExecute, so the catalog is
            // requested only after every key generator has returned or thrown.
            new DHKEY_AGREEMENT_CIPHER().execute();
        } else {

            Log.e("Service", "Started from splash");

            // Later launches start the DownloadService and move on without waiting for it; a first
            // run does not start it from here.
            startService(new Intent(this, DownloadService.class));
            callHome();
        }
    }

    /**
     * Posts the app's package name as JSON to the setdownload endpoint as a one-way notice: the
     * success listener ignores the reply, and nothing in the splash flow waits for this request.
     */
    private void getDataSetDown() {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("aId", getApplicationContext().getPackageName());
            requestBody = jsonData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri.Builder b = Uri.parse("http://backend.example/appAdmin/index.php/api/setdownload").buildUpon();

        // The JSON body argument is null, so the body actually sent comes from the getBody
        // override below, which reads requestBody.
        jsonObjRequest = new JsonObjectRequest(Request.Method.POST, b.toString(), null,

                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors have no effect on the splash flow. A server error's body is decoded with
                // the charset from its headers and parsed, but the result is not used, and the
                // type checks below take no action.
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers));
                        JSONObject jsonObject = new JSONObject(res);
                        Log.e("", "");
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                    }
                }
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }) {
            // Declares JSON because getBody sends the JSON string built in requestBody rather than
            // Volley's own encoded body.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @SuppressLint("NewApi")
            @Override
            public byte[] getBody() {
                try {
                    // A null requestBody sends the request with no body.
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception uee) {

                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

        };

        // 30-second timeout per attempt, with Volley's default retry count (one retry) and backoff
        // multiplier (1).
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjRequest.setTag(TAG_REQUEST);
        // Adding request to volley request queue
        mVolleyQueue.add(jsonObjRequest);
    }

    /**
     * Every caller (onCreate, Volley callbacks, AsyncTask.onPostExecute) runs on the main thread,
     * so this Handler posts to the main looper. Starting GoNext with showAdm true and fbs false
     * enters the ad chain at its first step.
     */
    public void callHome() {
        // Short delay before moving on to the ads and the main screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GoNext(true, false);
            }
        }, 500);
    }

    /**
     * Runs six key-agreement generators in the background. Each call has its own try, so one that
     * throws does not skip the rest. onPostExecute runs on the main thread and starts the catalog
     * fetch.
     */
    public class DHKEY_AGREEMENT_CIPHER extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... voids) {

            try {
                DHKeyAgreement.CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR("oauthentication_base64_hash64", "MODE_BASE_24_PRIVATE", getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                PhotoLabDHKeyAgreement.CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR("oauthentication_base64_hash64", "MODE_BASE_24_PRIVATE", getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                LightDHKeyAgreement.CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR("oauthentication_base64_hash64", "MODE_BASE_24_PRIVATE", getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                MagicDHKeyAgreement.CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR("oauthentication_base64_hash64", "MODE_BASE_24_PRIVATE", getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                BokehDHKeyAgreement.CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR("oauthentication_base64_hash64", "MODE_BASE_24_PRIVATE", getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                StickersDHKeyAgreement.CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR("oauthentication_base64_hash64", "MODE_BASE_24_PRIVATE", getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            getAppSettingData();
        }
    }

    /**
     * Runs the BASEKey generator once per launch in the background. Its onPostExecute adds
     * nothing, so no later step depends on its result, only on its place in the serial executor
     * queue.
     */
    public class BASE_AGREEMENT_CIPHER extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... voids) {

            try {
                BASEKey.CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR("oauthentication_base64_hash64", "MODE_BASE_24_PRIVATE", getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    private void getAppSettingData() {
        // The catalog address is the saved download URL with the saved file name appended
        // directly, so any separator between them must already be part of the stored values.
        Uri.Builder b = Uri.parse(objPref.getDownloadURL() + objPref.getFileName()).buildUpon();
        jsonObjRequest = new JsonObjectRequest(Request.Method.GET, b.toString(), null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Stored before the arrays are read, so responseAppData is set even if
                            // one of the getJSONArray calls below throws.
                            responseAppData = response;

                            // All six keys are read before any task starts. If any key is missing,
                            // getJSONArray throws, nothing is stored, and the catch goes on to
                            // callHome.
                            jsonArrayPhotoLab = responseAppData.getJSONArray("PhotoLab");
                            jsonArrayBokehPhotoFrames = responseAppData.getJSONArray("BokehPhotoFrames");
                            jsonArrayLightLeaks = responseAppData.getJSONArray("LightLeaks");
                            jsonArrayMagicEffects = responseAppData.getJSONArray("MagicEffects");
                            jsonArrayStickerCategories = responseAppData.getJSONArray("StickerCategories");
                            jsonArrayABCCategories = responseAppData.getJSONArray("ABCCategories");

                            // Only the first task is started here; the other five are chained from
                            // onPostExecute in a fixed order.
                            new DecodeAppSettingData(jsonArrayPhotoLab, "PhotoLab").execute();

                        } catch (Exception e) {
                            e.printStackTrace();
                            callHome();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every error type, matched or not, ends in callHome, so a failed catalog fetch
                // still moves on to the ads and the main screen.
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
                callHome();
            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjRequest.setTag(TAG_REQUEST);
        // Adding request to volley request queue
        mVolleyQueue.add(jsonObjRequest);
    }

    // Stores one downloaded category in the local database, then starts the next one
    public class DecodeAppSettingData extends AsyncTask<Object, Integer, String> {

        /**
         * jsonArrayTheme holds the inner item list of the current category in the Sticker and ABC
         * branches.
         */
        JSONArray jsonArr, jsonArraySticker, jsonArrayABC, jsonArrayTheme;
        String type;

        /**
         * The type string selects both the target table and the JSON key read from each element,
         * and in onPostExecute it selects which array is stored next.
         */
        public DecodeAppSettingData(JSONArray jsonArr, String type) {
            this.jsonArr = jsonArr;
            this.type = type;
        }

        @Override
        protected String doInBackground(Object... params) {

            try {
                // Each task opens its own handle on the adapter's database file; the finally block
                // closes it whether the inserts succeed or fail.
                myDatabase = openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, MODE_PRIVATE, null);

                // The four photo types all write to PhotoEffects, using the type string both as
                // CategoryName and as the key read from each JSON element.
                if (type.equalsIgnoreCase("PhotoLab")) {

                    // Compiled once and re-bound for every row, which avoids parsing the SQL again
                    // for each insert inside the transaction.
                    SQLiteStatement s = myDatabase.compileStatement("INSERT INTO PhotoEffects(CategoryName,DirName,LockFlag) VALUES (?,?,?);");
                    // The transaction is opened only inside a matching branch, and it is committed
                    // after the if-chain.
                    myDatabase.beginTransaction();
                    try {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);
                            s.clearBindings();

                            // Indices 0 to 5 get LockFlag "0" and the rest get "1". For a
                            // 10-element array, the first six rows are unlocked and the last four
                            // are locked.
                            if (i > 5) {
                                s.bindString(1, "PhotoLab");
                                s.bindString(2, obj.getString("PhotoLab"));
                                s.bindString(3, "1");
                                s.execute();
                            } else {
                                s.bindString(1, "PhotoLab");
                                s.bindString(2, obj.getString("PhotoLab"));
                                s.bindString(3, "0");
                                s.execute();
                            }
                        }

                        // The last element is read again only for logging. On an empty array,
                        // index -1 makes getJSONObject throw JSONException, which the catch below
                        // handles, leaving zero rows.
                        JSONObject obj = jsonArr.getJSONObject(jsonArr.length() - 1);
                        Log.e("PhotoLab ", " :: " + obj.getString("PhotoLab"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type.equalsIgnoreCase("BokehPhotoFrames")) {

                    // Same steps as PhotoLab, with BokehPhotoFrames as both the category name and
                    // the element key.
                    SQLiteStatement s = myDatabase.compileStatement("INSERT INTO PhotoEffects(CategoryName,DirName,LockFlag) VALUES (?,?,?);");
                    myDatabase.beginTransaction();
                    try {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);
                            s.clearBindings();

                            if (i > 5) {
                                s.bindString(1, "BokehPhotoFrames");
                                s.bindString(2, obj.getString("BokehPhotoFrames"));
                                s.bindString(3, "1");
                                s.execute();
                            } else {
                                s.bindString(1, "BokehPhotoFrames");
                                s.bindString(2, obj.getString("BokehPhotoFrames"));
                                s.bindString(3, "0");
                                s.execute();
                            }
                        }

                        JSONObject obj = jsonArr.getJSONObject(jsonArr.length() - 1);
                        Log.e("BokehPhotoFrames ", " :: " + obj.getString("BokehPhotoFrames"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type.equalsIgnoreCase("LightLeaks")) {

                    // Same steps as PhotoLab, keyed on LightLeaks.
                    SQLiteStatement s = myDatabase.compileStatement("INSERT INTO PhotoEffects(CategoryName,DirName,LockFlag) VALUES (?,?,?);");
                    myDatabase.beginTransaction();
                    try {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);
                            s.clearBindings();

                            if (i > 5) {
                                s.bindString(1, "LightLeaks");
                                s.bindString(2, obj.getString("LightLeaks"));
                                s.bindString(3, "1");
                                s.execute();
                            } else {
                                s.bindString(1, "LightLeaks");
                                s.bindString(2, obj.getString("LightLeaks"));
                                s.bindString(3, "0");
                                s.execute();
                            }
                        }

                        JSONObject obj = jsonArr.getJSONObject(jsonArr.length() - 1);
                        Log.e("LightLeaks ", " :: " + obj.getString("LightLeaks"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type.equalsIgnoreCase("MagicEffects")) {

                    // Same steps as PhotoLab, keyed on MagicEffects.
                    SQLiteStatement s = myDatabase.compileStatement("INSERT INTO PhotoEffects(CategoryName,DirName,LockFlag) VALUES (?,?,?);");
                    myDatabase.beginTransaction();
                    try {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);
                            s.clearBindings();

                            if (i > 5) {
                                s.bindString(1, "MagicEffects");
                                s.bindString(2, obj.getString("MagicEffects"));
                                s.bindString(3, "1");
                                s.execute();
                            } else {
                                s.bindString(1, "MagicEffects");
                                s.bindString(2, obj.getString("MagicEffects"));
                                s.bindString(3, "0");
                                s.execute();
                            }
                        }

                        JSONObject obj = jsonArr.getJSONObject(jsonArr.length() - 1);
                        Log.e("MagicEffects ", " :: " + obj.getString("MagicEffects"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type.equalsIgnoreCase("StickerCategories")) {

                    // Stickers go to their own table, which has an extra DownloadFlag column.
                    SQLiteStatement s = myDatabase.compileStatement("INSERT INTO StickerCategories(CategoryName, DirName, LockFlag, DownloadFlag) VALUES (?,?,?,?);");
                    myDatabase.beginTransaction();
                    try {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);
                            s.clearBindings();

                            // Each category element carries a Sticker list, and one row is
                            // inserted per item. A category with 3 stickers gives 3 rows that
                            // share its CategoryName and each have their own DirName.
                            jsonArrayTheme = obj.getJSONArray("Sticker");

                            for (int m = 0; m < jsonArrayTheme.length(); m++) {
                                JSONObject item = jsonArrayTheme.getJSONObject(m);
                                s.bindString(1, obj.getString("StickerCategories"));
                                s.bindString(2, item.getString("DirName"));
                                // Every sticker row is stored locked and not downloaded, whatever
                                // its position; the first-six unlock rule of the photo branches
                                // does not apply here.
                                s.bindString(3, "1");
                                s.bindString(4, "false");
                                s.execute();
                            }
                        }

                        JSONObject obj = jsonArr.getJSONObject(jsonArr.length() - 1);
                        Log.e("StickerCategories ", " :: " + obj.getString("StickerCategories"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type.equalsIgnoreCase("ABCCategories")) {

                    // Same nested expansion as StickerCategories, reading each category's ABC list
                    // into the ABCCategories table.
                    SQLiteStatement s = myDatabase.compileStatement("INSERT INTO ABCCategories(CategoryName, DirName, LockFlag, DownloadFlag) VALUES (?,?,?,?);");
                    myDatabase.beginTransaction();
                    try {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);
                            s.clearBindings();

                            jsonArrayTheme = obj.getJSONArray("ABC");

                            for (int m = 0; m < jsonArrayTheme.length(); m++) {
                                JSONObject item = jsonArrayTheme.getJSONObject(m);
                                s.bindString(1, obj.getString("ABCCategories"));
                                s.bindString(2, item.getString("DirName"));
                                s.bindString(3, "1");
                                s.bindString(4, "false");
                                s.execute();
                            }
                        }

                        JSONObject obj = jsonArr.getJSONObject(jsonArr.length() - 1);
                        Log.e("ABCCategories ", " :: " + obj.getString("ABCCategories"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Commits whatever the chosen branch inserted, including a partial batch when its
                // inner catch fired.
                myDatabase.setTransactionSuccessful();
                myDatabase.endTransaction();

            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
            } finally {
                // Logged in every case, including after an exception, so it does not show that
                // rows were written.
                Log.e("Insert ", "Success");
                myDatabase.close();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The fixed order is PhotoLab, BokehPhotoFrames, LightLeaks, MagicEffects,
            // StickerCategories, ABCCategories, then callHome. Every next array was assigned
            // before the chain began, so each is ready when its turn comes. An unmatched type also
            // goes to callHome.
            if (type.equalsIgnoreCase("PhotoLab")) {
                new DecodeAppSettingData(jsonArrayBokehPhotoFrames, "BokehPhotoFrames").execute();
            } else if (type.equalsIgnoreCase("BokehPhotoFrames")) {
                new DecodeAppSettingData(jsonArrayLightLeaks, "LightLeaks").execute();
            } else if (type.equalsIgnoreCase("LightLeaks")) {
                new DecodeAppSettingData(jsonArrayMagicEffects, "MagicEffects").execute();
            } else if (type.equalsIgnoreCase("MagicEffects")) {
                new DecodeAppSettingData(jsonArrayStickerCategories, "StickerCategories").execute();
            } else if (type.equalsIgnoreCase("StickerCategories")) {
                new DecodeAppSettingData(jsonArrayABCCategories, "ABCCategories").execute();
            } else if (type.equalsIgnoreCase("ABCCategories")) {
                callHome();
            } else {
                callHome();
            }
        }
    }

    /**
     * Three-step fallback: with showAdm true, the first interstitial is tried; if it fails to
     * load, the call repeats with fbs true; if that ad is not loaded or errors, the call repeats
     * with both false and ends at the third network. Only the ad listeners open MainActivity.
     */
    public void GoNext(final boolean showAdm, final boolean fbs) {

        if (showAdm) {
            // Only onAdClosed opens MainActivity; a load failure moves to the second step instead.
            AdsConfig.setAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    Intent i = new Intent(Splash.this, MainActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    GoNext(false, true);
                }
            });
        } else if (fbs) {
            // The second step is used only if its interstitial is already loaded; otherwise the
            // chain drops straight to the third step.
            if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                        // Same navigation as the other steps: open MainActivity, close the splash,
                        // and apply the slide transition.
                        Intent i = new Intent(Splash.this, MainActivity.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        // Interstitial dismissed callback
                    }

                    // An error while showing moves to the third step, so a failed second ad does
                    // not leave the splash on screen.
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        GoNext(false, false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });
            } else {
                GoNext(false, false);
            }
        } else {
            // Both adHidden and adNotDisplayed open MainActivity, so once this step reports either
            // outcome, the splash always leaves.
            AdsConfig.setStartAppInterstitialAds(Splash.this, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad arg0) {

                    Intent i = new Intent(Splash.this, MainActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

                @Override
                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad arg0) {

                }

                @Override
                public void adClicked(com.startapp.android.publish.adsCommon.Ad arg0) {

                }

                @Override
                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad arg0) {

                    Intent i = new Intent(Splash.this, MainActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs every time the activity becomes visible, so this refresh repeats if the
        // user returns to the splash before it finishes.
        if (ConnectivityChangeReceiver.isConnected()) {
            ApiClient.getClient().create(ApiInterface.class).getHomeAdsData(getPackageName()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A null body (a non-success status) falls back to the local cache, as a
                        // failed call does.
                        if (response.body() != null) {
                            // ResponseBody.string() can be consumed only once, so the text is kept
                            // in result and used both for parsing and for the cached file.
                            String result = response.body().string();
                            UpdateUtils.homeAdsData = new Gson().fromJson(result, HomeAdsData.class);
                            if (UpdateUtils.homeAdsData != null) {
                                arrangeHomeAdsData();
                                // The cache is written only after a successful parse, so
                                // checkAdsInLocal reads back the last response that parsed.
                                FileUtil.saveFileToSdCard(FileUtil.getHomeAdFile(Splash.this), result);
                            } else {
                                checkAdsInLocal();
                            }
                        } else {
                            checkAdsInLocal();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkAdsInLocal();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        t.printStackTrace();
                    } catch (Exception e) {

                    }
                    // Any network failure falls back to the cached copy.
                    checkAdsInLocal();
                }
            });
        } else {
            checkAdsInLocal();
        }
    }

    /**
     * This loads the cached home ads JSON written by onStart. If the file does not exist or is
     * malformed, the exception is caught and homeAdsData is left unchanged.
     */
    private void checkAdsInLocal() {
        // Reads the cache line by line, adding a newline after each line. An IOException during
        // reading stops the loop, and whatever was read so far is parsed.
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(FileUtil.getHomeAdFile(this)));
            String sCurrentLine;
            StringBuilder jsonString = new StringBuilder();
            try {
                sCurrentLine = br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                sCurrentLine = null;
            }
            while (sCurrentLine != null) {
                jsonString.append(sCurrentLine).append("\n");
                try {
                    sCurrentLine = br.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                    sCurrentLine = null;
                }
            }
            // A FileNotFoundException or JsonSyntaxException skips the rest and leaves homeAdsData
            // as it was; the reader is closed in finally either way.
            UpdateUtils.homeAdsData = new Gson().fromJson(jsonString.toString(), HomeAdsData.class);
            if (UpdateUtils.homeAdsData != null) {
                arrangeHomeAdsData();
            }
        } catch (FileNotFoundException | JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void arrangeHomeAdsData() {
        // Only a non-empty list replaces fullAdData. A null or empty list keeps whatever value
        // fullAdData already held.
        if (UpdateUtils.homeAdsData.getFullAdsSubList() != null && UpdateUtils.homeAdsData.getFullAdsSubList().size() != 0) {
            UpdateUtils.fullAdData = UpdateUtils.homeAdsData.getFullAdsSubList();
        }
    }


}
