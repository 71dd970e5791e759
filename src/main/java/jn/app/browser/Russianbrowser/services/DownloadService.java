/*
 * Fetches a JSON settings document once with Volley and copies six of its sections into the app's
 * SQLite tables, then stops the service. onCreate builds the request. The response listener keeps
 * each section in a field and starts the first DecodeAppSettingData task. Each task writes one
 * section on a background thread and, in onPostExecute, starts the task for the next section, in
 * the order PhotoLab, BokehPhotoFrames, LightLeaks, MagicEffects, StickerCategories,
 * ABCCategories. The last task, a failed request, or a missing section key calls stopSelf.
 */
package jn.app.browser.Russianbrowser.services;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.adapter.DatabaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends Service {


    public static String email = "", name = "";

    /**
     * Shared by every task: each doInBackground reassigns it to a newly opened handle and closes
     * it in its finally block. Tasks never hold it at the same time, because each next task is
     * started only from the previous task's onPostExecute, after that close.
     */
    SQLiteDatabase myDatabase;
    DatabaseAdapter objDb;
    /**
     * Supplies the download base URL and the file name that getAppSettingData joins into the
     * request URL.
     */
    AppPrefs objPref;

    /**
     * Created in onCreate before getAppSettingData adds the request to it.
     */
    private RequestQueue mVolleyQueue;
    JsonObjectRequest jsonObjRequest;
    JSONObject responseAppData;
    JSONArray jsonAppData;
    private static final String TAG_REQUEST = "MY_TAG";

    /**
     * Each array holds one section of the response until its turn in the chain comes;
     * onPostExecute reads these fields to start each next task.
     */
    JSONArray jsonArrayPhotoLab            , jsonArrayBokehPhotoFrames,
            jsonArrayLightLeaks;
     JSONArray jsonArrayMagicEffects, jsonArrayStickerCategories, jsonArrayABCCategories;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Service", "Created");
        objPref = new AppPrefs(DownloadService.this);
        objDb = new DatabaseAdapter(DownloadService.this);
        mVolleyQueue = Volley.newRequestQueue(DownloadService.this);
        getAppSettingData();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Service", "Bind");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e("Service", "Destroyed");
        super.onDestroy();
        stopSelf();
    }


    /**
     * Sends a single GET request with no body and hands the parsed JSON object to the listener
     * below; Volley delivers both the response and the error callback on the main thread.
     */
    private void getAppSettingData() {
        // The two preference values are joined as they are, with nothing added between them: a
        // base that ends in a slash plus a file name gives base/filename, while a base without the
        // slash runs straight into the name.
        String url = objPref.getDownloadURL() + objPref.getFileName();
        // The builder adds no query parameters, so builder.toString() yields the same URL that was
        // parsed here.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Log.e("URl ", url);

        jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {


                    // Keeps the whole response and pulls out all six sections before any database
                    // work starts, so one missing key ends the run with nothing written.
                    public void onResponse(JSONObject response) {
                        try {
                            responseAppData = response;


                            jsonArrayPhotoLab = responseAppData.getJSONArray("PhotoLab");
                            jsonArrayBokehPhotoFrames = responseAppData.getJSONArray("BokehPhotoFrames");
                            jsonArrayLightLeaks = responseAppData.getJSONArray("LightLeaks");
                            jsonArrayMagicEffects = responseAppData.getJSONArray("MagicEffects");
                            jsonArrayStickerCategories = responseAppData.getJSONArray("StickerCategories");
                            jsonArrayABCCategories = responseAppData.getJSONArray("ABCCategories");


                            // Only PhotoLab starts here. The other arrays stay in fields so each
                            // finished task can pass the next one along. If any key is missing,
                            // getJSONArray throws, no task starts, and the service stops.
                            new DecodeAppSettingData(jsonArrayPhotoLab,
                                    "PhotoLab").execute();


                        } catch (Exception e) {
                            e.printStackTrace();
                            stopSelf();
                        }
                    }
                }, new Response.ErrorListener() {
            // Error listener, invoked when an error occurs in Volley
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
                // Whatever kind the error is, the service stops here, so a failed request writes
                // nothing to the database.
                stopSelf();
            }
        });
        // The request waits 30000 ms and is retried once. With the backoff multiplier of 1, Volley
        // grows the timeout to 30000 + 30000 × 1 = 60000 ms for the retry.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets the queue cancel this request together with any others that share
        // TAG_REQUEST.
        jsonObjRequest.setTag(TAG_REQUEST);
        mVolleyQueue.add(jsonObjRequest);
    }


    /**
     * One task per section. type picks the table and the JSON keys, and jsonArr is the section to
     * write. jsonArrayTheme holds the nested list of the category being handled in the sticker and
     * ABC branches.
     */
    public class DecodeAppSettingData extends AsyncTask<Object, Integer, String> {
        JSONArray jsonArr;
        JSONArray jsonArrayABCs;
        JSONArray jsonArrayTheme;
        JSONArray jsonArraySticker;
        String type;
        public DecodeAppSettingData(JSONArray arr, String type) {
            jsonArr = arr;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... obj) {
            // Each branch begins its own transaction and catches its own errors. An entry that
            // fails to parse stops that branch's loop, but the rows already inserted are still
            // committed by setTransactionSuccessful after the branch.
            try {
                // A fresh handle is opened for each task and closed in the finally block.
                myDatabase = openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, MODE_PRIVATE, null);


                // If the number of stored PhotoLab rows equals the array length, nothing is
                // written. Otherwise every row is replaced. For example, with 8 entries and 7
                // stored rows, the 7 rows are deleted and 8 are inserted: entries 0 to 5 with
                // LockFlag "0" and entries 6 and 7 with LockFlag "1".
                if (type.equalsIgnoreCase("PhotoLab")) {

                    String insertPEffect = "INSERT INTO PhotoEffects(CategoryName,DirName,LockFlag) VALUES (?,?,?);";
                    SQLiteStatement stmt = myDatabase.compileStatement(insertPEffect);
                    myDatabase.beginTransaction();

                    try {
                        // The category is compared once and, when its count differs, deleted once
                        // before every entry is inserted.
                        long storedCount = objDb.getNoOfRecordByCategory("PhotoEffects", "PhotoLab", myDatabase);
                        if (storedCount != jsonArr.length()) {
                            objDb.DeleteAllRecordByCategory("PhotoEffects", "PhotoLab", myDatabase);
                        }

                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject paramObject = jsonArr.getJSONObject(i);

                            if (storedCount != jsonArr.length()) {
                                // clearBindings runs before each row; all three parameters are
                                // then bound again, so no value carries over from the row before.
                                stmt.clearBindings();

                                // Index 5 is the last unlocked entry, so only the first six
                                // entries of a section are stored unlocked.
                                if (i > 5) {

                                    stmt.bindString(1, "PhotoLab");
                                    stmt.bindString(2, paramObject.getString("PhotoLab"));
                                    stmt.bindString(3, "1");  //Lock
                                    stmt.execute();
                                } else {
                                    stmt.bindString(1, "PhotoLab");
                                    stmt.bindString(2, paramObject.getString("PhotoLab"));
                                    stmt.bindString(3, "0");  // Not Lock
                                    stmt.execute();
                                }
                            }
                        }
                        // With an empty array, index -1 throws a JSONException. The inner catch
                        // takes it, and the transaction still commits, after the delete that runs
                        // when stored rows exist.
                        JSONObject lastEntry = jsonArr.getJSONObject(jsonArr.length() - 1);

                        Log.e("PhotoLab ", " :: " + lastEntry.getString("PhotoLab"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type.equalsIgnoreCase("BokehPhotoFrames")) {

                    // Same steps as the PhotoLab branch, using BokehPhotoFrames both as the
                    // category name in PhotoEffects and as the entry field that holds the
                    // directory name.
                    String insertPEffect = "INSERT INTO PhotoEffects(CategoryName,DirName,LockFlag) VALUES (?,?,?);";
                    SQLiteStatement stmt = myDatabase.compileStatement(insertPEffect);
                    myDatabase.beginTransaction();

                    try {
                        // The category is compared once and, when its count differs, deleted once
                        // before every entry is inserted.
                        long storedCount = objDb.getNoOfRecordByCategory("PhotoEffects", "BokehPhotoFrames", myDatabase);
                        if (storedCount != jsonArr.length()) {
                            objDb.DeleteAllRecordByCategory("PhotoEffects", "BokehPhotoFrames", myDatabase);
                        }

                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject paramObject = jsonArr.getJSONObject(i);

                            if (storedCount != jsonArr.length()) {
                                stmt.clearBindings();

                                if (i > 5) {

                                    stmt.bindString(1, "BokehPhotoFrames");
                                    stmt.bindString(2, paramObject.getString("BokehPhotoFrames"));
                                    stmt.bindString(3, "1");  //Lock
                                    stmt.execute();
                                } else {
                                    stmt.bindString(1, "BokehPhotoFrames");
                                    stmt.bindString(2, paramObject.getString("BokehPhotoFrames"));
                                    stmt.bindString(3, "0");  // Not Lock
                                    stmt.execute();
                                }
                            }
                        }
                        JSONObject lastEntry = jsonArr.getJSONObject(jsonArr.length() - 1);

                        Log.e("BokehPhotoFrames ", " :: " + lastEntry.getString("BokehPhotoFrames"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type.equalsIgnoreCase("LightLeaks")) {

                    // Same steps as the PhotoLab branch, using LightLeaks both as the category
                    // name in PhotoEffects and as the entry field that holds the directory name.
                    String insertPEffect = "INSERT INTO PhotoEffects(CategoryName,DirName,LockFlag) VALUES (?,?,?);";
                    SQLiteStatement stmt = myDatabase.compileStatement(insertPEffect);
                    myDatabase.beginTransaction();

                    try {
                        // The category is compared once and, when its count differs, deleted once
                        // before every entry is inserted.
                        long storedCount = objDb.getNoOfRecordByCategory("PhotoEffects", "LightLeaks", myDatabase);
                        if (storedCount != jsonArr.length()) {
                            objDb.DeleteAllRecordByCategory("PhotoEffects", "LightLeaks", myDatabase);
                        }

                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject paramObject = jsonArr.getJSONObject(i);

                            if (storedCount != jsonArr.length()) {
                                stmt.clearBindings();

                                if (i > 5) {

                                    stmt.bindString(1, "LightLeaks");
                                    stmt.bindString(2, paramObject.getString("LightLeaks"));
                                    stmt.bindString(3, "1");  //Lock
                                    stmt.execute();
                                } else {
                                    stmt.bindString(1, "LightLeaks");
                                    stmt.bindString(2, paramObject.getString("LightLeaks"));
                                    stmt.bindString(3, "0");  // Not Lock
                                    stmt.execute();
                                }
                            }
                        }
                        JSONObject lastEntry = jsonArr.getJSONObject(jsonArr.length() - 1);

                        Log.e("LightLeaks ", " :: " + lastEntry.getString("LightLeaks"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type.equalsIgnoreCase("MagicEffects")) {

                    // Same steps as the PhotoLab branch, using MagicEffects both as the category
                    // name in PhotoEffects and as the entry field that holds the directory name.
                    String insertPEffect = "INSERT INTO PhotoEffects(CategoryName,DirName,LockFlag) VALUES (?,?,?);";
                    SQLiteStatement stmt = myDatabase.compileStatement(insertPEffect);
                    myDatabase.beginTransaction();

                    try {
                        // The category is compared once and, when its count differs, deleted once
                        // before every entry is inserted.
                        long storedCount = objDb.getNoOfRecordByCategory("PhotoEffects", "MagicEffects", myDatabase);
                        if (storedCount != jsonArr.length()) {
                            objDb.DeleteAllRecordByCategory("PhotoEffects", "MagicEffects", myDatabase);
                        }

                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject paramObject = jsonArr.getJSONObject(i);

                            if (storedCount != jsonArr.length()) {
                                stmt.clearBindings();

                                if (i > 5) {

                                    stmt.bindString(1, "MagicEffects");
                                    stmt.bindString(2, paramObject.getString("MagicEffects"));
                                    stmt.bindString(3, "1");  //Lock
                                    stmt.execute();
                                } else {
                                    stmt.bindString(1, "MagicEffects");
                                    stmt.bindString(2, paramObject.getString("MagicEffects"));
                                    stmt.bindString(3, "0");  // Not Lock
                                    stmt.execute();
                                }
                            }
                        }
                        JSONObject lastEntry = jsonArr.getJSONObject(jsonArr.length() - 1);

                        Log.e("MagicEffects ", " :: " + lastEntry.getString("MagicEffects"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type.equalsIgnoreCase("StickerCategories")) {

                    // Insert into StickerCategories
                    String insertCategories = "INSERT INTO StickerCategories(CategoryName, DirName,LockFlag,DownloadFlag) VALUES (?,?,?,?);";
                    // Unlike the PhotoEffects branches, the row count is compared for each
                    // category object, against the length of its nested Sticker array. Each
                    // category is therefore replaced or kept on its own, and every inserted row is
                    // locked with DownloadFlag "false".
                    SQLiteStatement stmt = myDatabase.compileStatement(insertCategories);


                    myDatabase.beginTransaction();

                    try {

                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject paramObject = jsonArr.getJSONObject(i);

                            jsonArrayTheme = paramObject.getJSONArray("Sticker");

                            long storedCount = objDb.getNoOfRecordByCategory("StickerCategories", paramObject.getString("StickerCategories"), myDatabase);

                            // For example, a category with 3 stickers and 2 stored rows has those
                            // 2 rows deleted and 3 inserted. A category with 3 stickers and 3
                            // stored rows is left as it is.
                            if (storedCount != jsonArrayTheme.length()) {
                                objDb.DeleteAllRecordByCategory("StickerCategories",
                                        paramObject.getString("StickerCategories"), myDatabase);
                                // Bindings are cleared once per category; that is enough because
                                // each sticker row binds all four parameters again.
                                stmt.clearBindings();

                                for (int ii = 0; ii < jsonArrayTheme.length(); ii++) {
                                    JSONObject jsonObject = jsonArrayTheme.getJSONObject(ii);

                                    stmt.bindString(1, paramObject.getString("StickerCategories"));
                                    stmt.bindString(2, jsonObject.getString("DirName"));
                                    stmt.bindString(3, "1");  //Lock
                                    stmt.bindString(4, "false");
                                    stmt.execute();
                                }
                            }
                        }
                        JSONObject lastEntry = jsonArr.getJSONObject(jsonArr.length() - 1);

                        Log.e("StickerCategories ", " :: " + lastEntry.getString("StickerCategories"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type.equalsIgnoreCase("ABCCategories")) {

                    // Same per-category steps as the StickerCategories branch, writing to the
                    // ABCCategories table. The category name comes from the ABCCategories key and
                    // the nested entries from the ABC array.
                    String insertCategories = "INSERT INTO ABCCategories(CategoryName, DirName,LockFlag,DownloadFlag) VALUES (?,?,?,?);";
                    SQLiteStatement stmt = myDatabase.compileStatement(insertCategories);


                    myDatabase.beginTransaction();

                    try {

                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject paramObject = jsonArr.getJSONObject(i);

                            jsonArrayTheme = paramObject.getJSONArray("ABC");

                            long storedCount = objDb.getNoOfRecordByCategory("ABCCategories", paramObject.getString("ABCCategories"), myDatabase);

                            if (storedCount != jsonArrayTheme.length()) {
                                objDb.DeleteAllRecordByCategory("ABCCategories",
                                        paramObject.getString("ABCCategories"), myDatabase);
                                stmt.clearBindings();

                                for (int ii = 0; ii < jsonArrayTheme.length(); ii++) {
                                    JSONObject jsonObject = jsonArrayTheme.getJSONObject(ii);

                                    stmt.bindString(1, paramObject.getString("ABCCategories"));
                                    stmt.bindString(2, jsonObject.getString("DirName"));
                                    stmt.bindString(3, "1");  //Lock
                                    stmt.bindString(4, "false");
                                    stmt.execute();
                                }
                            }
                        }
                        JSONObject lastEntry = jsonArr.getJSONObject(jsonArr.length() - 1);

                        Log.e("ABCCategories ", " :: " + lastEntry.getString("ABCCategories"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Commits the rows written by whichever branch ran. Errors from opening the
                // database or compiling the statement skip the commit and go to the outer catch.
                myDatabase.setTransactionSuccessful();
                myDatabase.endTransaction();
            } catch (Exception e1) {
                e1.printStackTrace();
                System.gc();
            } finally {
                Log.e("Insert ", "Success");
                // Runs after either path, so each task releases its handle before onPostExecute
                // starts the next task, which opens its own.
                myDatabase.close();
            }
            // The result is always null; onPostExecute decides the next step by type alone.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Each successor receives the section array that the response listener stored in its
            // field before the first task started.
            if (type.equalsIgnoreCase("PhotoLab")) {
                new DecodeAppSettingData(jsonArrayBokehPhotoFrames,
                        "BokehPhotoFrames").execute();
            } else if (type.equalsIgnoreCase("BokehPhotoFrames")) {
                new DecodeAppSettingData(jsonArrayLightLeaks,
                        "LightLeaks").execute();
            } else if (type.equalsIgnoreCase("LightLeaks")) {
                new DecodeAppSettingData(jsonArrayMagicEffects,
                        "MagicEffects").execute();
            } else if (type.equalsIgnoreCase("MagicEffects")) {
                new DecodeAppSettingData(jsonArrayStickerCategories,
                        "StickerCategories").execute();
            } else if (type.equalsIgnoreCase("StickerCategories")) {
                new DecodeAppSettingData(jsonArrayABCCategories,
                        "ABCCategories").execute();
            } else if (type.equalsIgnoreCase("ABCCategories")) {
                // ABCCategories is the last section, so the service stops once it has been
                // written.
                stopSelf();
            } else {
                // A type outside the six known names also ends the run.
                stopSelf();
            }

        }
    }

}
