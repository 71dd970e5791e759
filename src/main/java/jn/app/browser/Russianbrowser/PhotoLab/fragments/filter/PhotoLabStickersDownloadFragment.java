/*
 * Downloads a sticker or ABC category as a zip archive, unpacks it onto external storage and shows
 * that category's sticker grid with a progress bar. The fragment's views, database adapter and
 * pending-download list live in static fields that onCreateView fills, so the static
 * BindStickerDataByCategory must run after the view exists. That method loads the category rows,
 * the banner and its Palette colours, then sets a StickerAdapter two seconds later. A download tap
 * starts DownloadPipFrame or DownloadAbcFrame, chosen by PhotoLabFinalImageFragment.CategoryName;
 * each streams the zip to a temp folder, reports percent progress, then unzips it and sets the
 * button to Completed or failed.
 */
package jn.app.browser.Russianbrowser.PhotoLab.fragments.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.Utils.ConnectionDetector;
import jn.app.browser.Russianbrowser.adapter.DatabaseAdapter;
import jn.app.browser.Russianbrowser.bean.StickerCategoryBean;

/**
 * Views and shared download state are static, so one set serves whichever instance last ran
 * onCreateView and the static methods and the static adapter can reach them.
 */
public class PhotoLabStickersDownloadFragment extends Fragment implements View.OnClickListener {
    static Context mContext;
    static AppPrefs appPrefs;

    static DatabaseAdapter databaseAdapter;
    /**
     * Rows of the category being shown; row 0 supplies the name used for the title, the banner URL
     * and the pending-download entry.
     */
    static ArrayList<StickerCategoryBean> arStickerBean;

    static ProgressBar progressBar;
    static TextView textProgress;
    static TextView textProgress1;
    /**
     * Category names with a download started and not yet finished: onClick adds one, and
     * onPostExecute, unpackFailed or the cancel button removes one.
     */
    static ArrayList<String> StickerID;

    static FrameLayout PaletteContainer;
    ImageView btn_cancel;
    // The download task that is running, for the cancel button.
    AsyncTask<String, String, String> downloadTask;
    static ImageView PreviewIcon;
    static LinearLayout LL_ProgressBar, LL_Done;
    static TextView txtCategoryName, AppName;
    public static Button btnDownload;
    /**
     * Root of external storage; every temp zip and unpacked folder below is built from it plus
     * CommonUtilities.StickerSDCardPath.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();

    private static ConnectionDetector cd;
    private static URL url;
    private static URLConnection urlconnection;
    /**
     * Content length reported by the server, the divisor for the percent shown in the progress
     * bar.
     */
    private static int FileSize;
    private static InputStream inputstream;
    private static OutputStream outputstream;
    private static byte dataArray[];
    /**
     * Bytes copied so far in the current transfer; reset to 0 after a finished, cancelled or
     * failed transfer so the next percentage starts from zero.
     */
    private static long totalSize = 0;

    static RecyclerView Sticker_Detail_Recycler_View;
    static GridLayoutManager layoutManager;
    static StickerAdapter stickerAdapter;

    /**
     * Fills the static context, prefs, database adapter and view fields; if any step throws, the
     * exception is printed and the inflated view is still returned with whatever fields were set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xpro_fragment_download_container, container, false);
        try {
            mContext = getActivity();
            appPrefs = new AppPrefs(getActivity());
            getActivity().setTitle("Sticker Download");
            ((TextView) view.findViewById(R.id.txtHeaderName)).setText("Sticker Download");

            databaseAdapter = new DatabaseAdapter(getActivity());
            FindControls(view);
            // A new empty list each time the view is created, so pending entries from an earlier
            // view are dropped.
            StickerID = new ArrayList<>();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Binds the static view fields and routes both buttons to onClick; the Done layout is hidden
     * from the start.
     */
    private void FindControls(View view) {

        progressBar = view.findViewById(R.id.progressBar);
        textProgress = view.findViewById(R.id.textProgress);
        textProgress1 = view.findViewById(R.id.textProgress1);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        LL_ProgressBar = view.findViewById(R.id.LL_ProgressBar);

        ((LinearLayout) view.findViewById(R.id.LL_Done)).setVisibility(View.GONE);
        PaletteContainer = view.findViewById(R.id.PaletteContainer);
        PreviewIcon = view.findViewById(R.id.PreviewIcon);
        txtCategoryName = view.findViewById(R.id.txtCategoryName);
        AppName = view.findViewById(R.id.AppName);
        btnDownload = view.findViewById(R.id.btnDownload);
        Sticker_Detail_Recycler_View = view.findViewById(R.id.Sticker_Detail_Recycler_View);

        btnDownload.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

    }

    /**
     * Two branches differ only in the database query, the server folder (Stickers/ or ABC/) and,
     * for ABC, a tint on the preview icon. Needs onCreateView to have run first, because every
     * field used here is set there.
     */
    public static void BindStickerDataByCategory(String CategoryName) {
        if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker")) {
            layoutManager = new GridLayoutManager(mContext, 5);
            Sticker_Detail_Recycler_View.setLayoutManager(layoutManager);
            Sticker_Detail_Recycler_View.setItemAnimator(new DefaultItemAnimator());

            arStickerBean = new ArrayList<>();
            // The database must return at least one row for this category, since
            // arStickerBean.get(0) is read below without a check.
            arStickerBean.addAll(databaseAdapter.getStickersByCategory(CategoryName));
            // For each pending download, a match with this category shows the progress bar, and
            // any other entry hides it and shows a toast. Either way the button reads Please Wait;
            // with no pending entries the button and bar are left as they were.
            for (int i = 0; i < StickerID.size(); i++) {
                if (CategoryName.equals(StickerID.get(i))) {
                    LL_ProgressBar.setVisibility(View.VISIBLE);
                    btnDownload.setText("Please Wait ...");
                } else {
                    LL_ProgressBar.setVisibility(View.GONE);
                    btnDownload.setText("Please Wait ...");
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Other Sticker Downloading in Progress", Toast.LENGTH_SHORT).show();
                }
            }

            txtCategoryName.setText(arStickerBean.get(0).getCategoryName());
            // Spaces in the name become %20 for the URL: a category named Cute Cats loads
            // Stickers/Cute%20Cats/banner.jpg under the configured stickers URL.
            Picasso.with(mContext).load(appPrefs.getStickersURL() + "Stickers/" + arStickerBean.get(0).getCategoryName().trim().replaceAll(" ", "%20") + "/banner.jpg").into(PreviewIcon, new Callback() {
                @Override
                public void onSuccess() {
                    // Takes the bitmap Picasso just set and has Palette pick its dark muted
                    // swatch; that swatch can be null, in which case all colours stay as they
                    // were.
                    Palette.Swatch swatch = Palette.from(((BitmapDrawable) (PreviewIcon).getDrawable()).getBitmap()).generate().getDarkMutedSwatch();
                    if (swatch != null) {
                        PaletteContainer.setBackgroundColor(swatch.getRgb());
                        txtCategoryName.setTextColor(Color.WHITE);
                        AppName.setTextColor(swatch.getBodyTextColor());
                        textProgress1.setTextColor(swatch.getBodyTextColor());
                        textProgress.setTextColor(swatch.getBodyTextColor());
                        btnDownload.setBackgroundColor(swatch.getTitleTextColor());

                    }
                }

                @Override
                public void onError() {

                }
            });

            // Handler() with no argument posts to the calling thread's looper, so this must be
            // called on a thread that has one; the grid adapter is attached two seconds later.
            new Handler().postDelayed(() -> {
                stickerAdapter = new StickerAdapter(arStickerBean, mContext);
                Sticker_Detail_Recycler_View.setAdapter(stickerAdapter);
            }, 2000);
        } else {
            layoutManager = new GridLayoutManager(mContext, 5);
            Sticker_Detail_Recycler_View.setLayoutManager(layoutManager);
            Sticker_Detail_Recycler_View.setItemAnimator(new DefaultItemAnimator());

            arStickerBean = new ArrayList<>();
            // Same flow as the Sticker branch, but rows come from the ABC query.
            arStickerBean.addAll(databaseAdapter.getABCByCategory(CategoryName));
            for (int i = 0; i < StickerID.size(); i++) {
                if (CategoryName.equals(StickerID.get(i))) {
                    LL_ProgressBar.setVisibility(View.VISIBLE);
                    btnDownload.setText("Please Wait ...");
                } else {
                    LL_ProgressBar.setVisibility(View.GONE);
                    btnDownload.setText("Please Wait ...");
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Other Sticker Downloading in Progress", Toast.LENGTH_SHORT).show();
                }
            }
            txtCategoryName.setText(arStickerBean.get(0).getCategoryName());
            // Banner comes from the ABC/ server folder, with spaces encoded as %20 as in the
            // Sticker branch.
            Picasso.with(mContext).load(appPrefs.getStickersURL() + "ABC/" + arStickerBean.get(0).getCategoryName().trim().replaceAll(" ", "%20") + "/banner.jpg").into(PreviewIcon, new Callback() {
                @Override
                public void onSuccess() {
                    Palette.Swatch swatch = Palette.from(((BitmapDrawable) (PreviewIcon).getDrawable()).getBitmap()).generate().getDarkMutedSwatch();
                    if (swatch != null) {
                        PaletteContainer.setBackgroundColor(swatch.getRgb());
                        txtCategoryName.setTextColor(Color.WHITE);
                        AppName.setTextColor(swatch.getBodyTextColor());
                        textProgress1.setTextColor(swatch.getBodyTextColor());
                        textProgress.setTextColor(swatch.getBodyTextColor());
                        btnDownload.setBackgroundColor(swatch.getTitleTextColor());
                        // Only the ABC branch tints the preview icon with the swatch's title
                        // colour.
                        PreviewIcon.setColorFilter(swatch.getTitleTextColor());
                    }
                }

                @Override
                public void onError() {

                }
            });

            // The adapter reads the static arStickerBean list as it stands when this delayed task
            // runs.
            new Handler().postDelayed(() -> {
                stickerAdapter = new StickerAdapter(arStickerBean, mContext);
                Sticker_Detail_Recycler_View.setAdapter(stickerAdapter);
            }, 2000);
        }
    }

    /**
     * Download taps start a task and cancel taps stop it; the task kind follows
     * PhotoLabFinalImageFragment.CategoryName, as in BindStickerDataByCategory.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDownload) {
            // Once the button reads Completed, in any letter case, further taps do nothing.
            if (!btnDownload.getText().toString().equalsIgnoreCase("Completed")) {
                if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker")) {
                    btnDownload.setText("Please Wait ...");
                    // Adds the category name to the pending list before the task starts, so a
                    // rebind of the same category shows the progress bar.
                    StickerID.add(arStickerBean.get(0).getCategoryName());
                    String CategoryName = txtCategoryName.getText().toString().trim();
                    String encodedName = CategoryName.replaceAll(" ", "%20");
                    // The server path keeps spaces as %20 but the local folder drops them: Cute
                    // Cats fetches Cute%20Cats/256.zip and unpacks into CuteCats.
                    String FolderName = CategoryName.replace(" ", "");
                    // The zip is always saved as 256.zip, so each task's temp file has the same
                    // name within its temp folder.
                    downloadTask = new DownloadPipFrame(appPrefs.getStickersURL() + "Stickers/" + encodedName + "/256.zip", "256.zip", FolderName).execute();
                } else {
                    btnDownload.setText("Please Wait ...");
                    StickerID.add(arStickerBean.get(0).getCategoryName());
                    String CategoryName = txtCategoryName.getText().toString().trim();
                    String encodedName = CategoryName.replaceAll(" ", "%20");
                    String FolderName = CategoryName.replace(" ", "");
                    downloadTask = new DownloadAbcFrame(appPrefs.getStickersURL() + "ABC/" + encodedName + "/256.zip", "256.zip", FolderName).execute();
                }
            }
        } else if (v.getId() == R.id.btn_cancel) {
            // The running download (sticker or ABC) is cancelled, so it never reaches
            // onPostExecute, which would have removed its pending entry.
            btnDownload.setText("Download Now");
            // Removes the entry by name, the one onClick added for this category.
            StickerID.remove(arStickerBean.get(0).getCategoryName());
            // cancel(true) may interrupt the worker thread; doInBackground also checks isCancelled
            // after each chunk it reads.
            if (downloadTask != null) downloadTask.cancel(true);
        }
    }

    /**
     * Makes sure the sticker temp folder exists, then returns the full path for filename inside
     * it; mkdirs failure is not checked here and shows up later when the file is opened.
     */
    public static String isDirFound(String filename) {
        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path + CommonUtilities.StickerSDCardPath + "/temp/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "/temp/" + filename;
    }

    /**
     * Extracts every entry into targetFolderName, creating folders as needed; the caller handles
     * any IOException, including the FileNotFoundException thrown when a folder can't be made.
     */
    public static void unzip(File zipFile, String targetFolderName) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // The trailing separator makes the prefix test exact: a target of /x/stickers gives
            // /x/stickers/, which a file under /x/stickers2 doesn't start with.
            String targetPath = new File(targetFolderName).getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetFolderName, ze.getName());
                // skip entries that would be written outside the target folder
                if (!file.getCanonicalPath().startsWith(targetPath))
                    continue;
                // For a file entry the parent folder must exist before it is opened; a directory
                // entry only needs itself created.
                File dir = ze.isDirectory() ? file : file.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // Copies the entry in 8 KB chunks until the zip stream reports the end of this
                    // entry with -1.
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Ends a transfer broken off partway: closes its streams, resets the count and deletes the
     * partial zip, so a later tap fetches it again.
     */
    private static void dropPartialZip(String zipPath) {
        // Works on the static stream fields, which hold the one transfer in flight; close errors
        // are ignored so the file still gets deleted.
        totalSize = 0;
        try {
            inputstream.close();
            outputstream.close();
        } catch (Exception ignored) {
        }
        new File(zipPath).delete();
    }

    /**
     * Ends a download whose archive can't be unpacked as a failed one, and drops the archive so a
     * later tap fetches it again.
     */
    private static void unpackFailed(File zip) {
        // Deleting the zip matters because doInBackground skips the download whenever the temp zip
        // already exists.
        zip.delete();
        btnDownload.setText("Fail To Download");
        LL_ProgressBar.setVisibility(View.GONE);
        // Removes the first pending entry; the onPostExecute that calls this skips its own
        // removal, so one entry goes per finished task.
        StickerID.remove(0);
    }

    /**
     * ABC twin of isDirFound, using the abc/temp/ folder under the sticker path.
     */
    public static String isAbcDirFound(String filename) {
        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path + CommonUtilities.StickerSDCardPath + "abc/temp/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "abc/temp/" + filename;
    }

    /**
     * Same extraction and outside-folder check as unzip, used for ABC archives.
     */
    public static void Abcunzip(File zipFile, String targetFolderName) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            String targetPath = new File(targetFolderName).getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetFolderName, ze.getName());
                // skip entries that would be written outside the target folder
                if (!file.getCanonicalPath().startsWith(targetPath))
                    continue;
                File dir = ze.isDirectory() ? file : file.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Fetches an ABC category zip into abc/temp/ and unpacks it into abc/<folder>/ on the main
     * thread; the stream and counter fields it uses are the shared static ones.
     */
    public class DownloadAbcFrame extends AsyncTask<String, String, String> {

        String MainURL, filename, CategoryName;

        public DownloadAbcFrame(String MainURL, String filename, String CategoryName) {
            this.MainURL = MainURL;
            this.filename = filename;
            this.CategoryName = CategoryName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The connection check is built here on the main thread, and doInBackground reads it.
            cd = new ConnectionDetector(getActivity());
            progressBar.setProgress(0);
            textProgress.setText(progressBar.getProgress() + "%");
            LL_ProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            try {
                // When offline nothing is fetched; onPostExecute then finds no zip, unless one was
                // left earlier, and shows Fail To Download.
                if (cd.isConnectingToInternet()) {
                    // An existing temp zip skips the download, and onPostExecute unpacks that file
                    // as is.
                    if (!new File(path + CommonUtilities.StickerSDCardPath + "abc/temp/" + filename).exists()) {
                        Log.e("Preview ", "Downloaded ... ");
                        dataArray = new byte[1024];
                        url = new URL(MainURL);
                        urlconnection = url.openConnection();
                        urlconnection.connect();

                        // getContentLength returns the header value as an int, or -1 when the
                        // server doesn't send one.
                        FileSize = urlconnection.getContentLength();
                        inputstream = new BufferedInputStream(url.openStream());
                        outputstream = new FileOutputStream(isAbcDirFound(filename));

                        while ((count = inputstream.read(dataArray)) != -1) {
                            if (isCancelled()) {
                                // A cancelled transfer leaves no partial zip behind.
                                new File(isAbcDirFound(filename)).delete();
                                break;
                            }
                            totalSize += count;

                            // totalSize is a long, so totalSize * 100 can't overflow an int;
                            // 512000 of 2048000 bytes gives 51200000 / 2048000 = 25, sent as "25".
                            publishProgress("" + (int) ((totalSize * 100) / FileSize));
                            outputstream.write(dataArray, 0, count);
                        }

                        // Also reached after a cancel break, so the streams are closed and the
                        // counter reset in that case too.
                        outputstream.flush();

                        outputstream.close();
                        inputstream.close();
                        totalSize = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure during the transfer drops the partial zip, so onPostExecute finds
                // none and reports Fail To Download.
                dropPartialZip(isAbcDirFound(filename));
            }
            // onPostExecute finds the zip by filename and doesn't use this return value.
            return MainURL;
        }

        @Override
        protected void onCancelled() {

            Toast.makeText(FacebookSdk.getApplicationContext(), "asynctack cancelled.....", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                // The percentage arrives as a string; a value that doesn't parse is caught and
                // printed, leaving the bar unchanged.
                progressBar.setProgress(Integer.parseInt(progress[0]));
                textProgress.setText(progressBar.getProgress() + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            try {
                // Reads the same abc/temp/ path the download wrote to.
                File localFile = new File(path + CommonUtilities.StickerSDCardPath + "abc/temp/" + filename);
                if (localFile.exists()) {
                    // Unpacks before the zip is deleted; an IOException here jumps to
                    // unpackFailed, which deletes it instead.
                    Abcunzip(localFile, path + CommonUtilities.StickerSDCardPath + "abc/" + CategoryName + "/");
                    localFile.delete();
                    btnDownload.setText("Completed");
                    LL_ProgressBar.setVisibility(View.GONE);
                } else {
                    btnDownload.setText("Fail To Download");
                    LL_ProgressBar.setVisibility(View.GONE);
                }
                // Reached on both success and the no-file case; the IOException path skips it and
                // unpackFailed removes the entry.
                StickerID.remove(0);
            } catch (IOException e) {
                e.printStackTrace();
                // Any other exception is only printed, leaving the button text and the pending
                // entry as they were.
                unpackFailed(new File(path + CommonUtilities.StickerSDCardPath + "abc/temp/" + filename));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sticker twin of DownloadAbcFrame: fetches into the sticker temp folder and unpacks into the
     * sticker path plus the folder name without spaces.
     */
    public class DownloadPipFrame extends AsyncTask<String, String, String> {

        String MainURL, filename, CategoryName;

        public DownloadPipFrame(String MainURL, String filename, String CategoryName) {
            this.MainURL = MainURL;
            this.filename = filename;
            this.CategoryName = CategoryName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cd = new ConnectionDetector(getActivity());
            progressBar.setProgress(0);
            textProgress.setText(progressBar.getProgress() + "%");
            LL_ProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            try {
                if (cd.isConnectingToInternet()) {
                    // Skips the download when the temp zip already exists; onPostExecute then
                    // unpacks that file.
                    if (!new File(path + CommonUtilities.StickerSDCardPath + "/temp/" + filename).exists()) {
                        Log.e("Preview ", "Downloaded ... ");
                        dataArray = new byte[1024];
                        url = new URL(MainURL);
                        urlconnection = url.openConnection();
                        urlconnection.connect();

                        FileSize = urlconnection.getContentLength();
                        inputstream = new BufferedInputStream(url.openStream());
                        outputstream = new FileOutputStream(isDirFound(filename));

                        while ((count = inputstream.read(dataArray)) != -1) {
                            if (isCancelled()) {
                                // A cancelled transfer leaves no partial zip behind.
                                new File(isDirFound(filename)).delete();
                                break;
                            }
                            // Counts bytes across the whole transfer for the percentage below.
                            totalSize += count;

                            publishProgress("" + (int) ((totalSize * 100) / FileSize));
                            outputstream.write(dataArray, 0, count);
                        }

                        outputstream.flush();

                        outputstream.close();
                        inputstream.close();
                        totalSize = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dropPartialZip(isDirFound(filename));
            }
            return MainURL;
        }

        @Override
        protected void onCancelled() {

            Toast.makeText(FacebookSdk.getApplicationContext(), "asynctack cancelled.....", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                progressBar.setProgress(Integer.parseInt(progress[0]));
                textProgress.setText(progressBar.getProgress() + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            try {
                // The zip is looked up at the sticker path plus "temp/" and this filename, then
                // unpacked into the category folder.
                File localFile = new File(path + CommonUtilities.StickerSDCardPath + "temp/" + filename);
                if (localFile.exists()) {
                    unzip(localFile, path + CommonUtilities.StickerSDCardPath + CategoryName + "/");
                    localFile.delete();

                    btnDownload.setText("Completed");
                    LL_ProgressBar.setVisibility(View.GONE);
                } else {
                    btnDownload.setText("Fail To Download");
                    LL_ProgressBar.setVisibility(View.GONE);
                }
                StickerID.remove(0);
            } catch (IOException e) {
                e.printStackTrace();
                // Marks the download failed and drops the zip so the next tap fetches it again.
                unpackFailed(new File(path + CommonUtilities.StickerSDCardPath + "temp/" + filename));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Static, yet it reads the outer class's static appPrefs and
     * PhotoLabFinalImageFragment.CategoryName, so the fragment must be created first.
     */
    public static class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public StickerAdapter(ArrayList<StickerCategoryBean> data, Context mContext) {
            this.dataSet = data;
            this.mContext = mContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xpro_sticker_card_row, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
            try {
                String CategoryName = dataSet.get(position).getCategoryName();
                String DirName = dataSet.get(position).getDirName();
                String CName = CategoryName.trim();
                String encodedName = CName.replaceAll(" ", "%20");
                myViewHolder.imageViewIcon.setTag(position + "");

                if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker")) {
                    // The Sticker/ABC choice follows PhotoLabFinalImageFragment.CategoryName; a
                    // sticker not found under the category's 256 folder is shown from the server
                    // instead of disk.
                    if (!CommonUtilities.isStickersFound(CName + "/256/", DirName)) {
                        // The remote preview swaps .txt for .png: a row with DirName smile.txt
                        // loads Stickers/<name>/pr/smile.png.
                        Picasso.with(mContext).load(appPrefs.getStickersURL() + "Stickers/" + encodedName + "/pr/" + DirName.replace(".txt", ".png")).into(myViewHolder.imageViewIcon);
                        Log.e("SticksPrs", "Stic" + appPrefs.getStickersURL() + "Stickers/" + encodedName + "/pr/" + DirName.replace(".txt", ".png"));
                    } else {
                        // Local stickers are text files: readFileAsBase64String strips the marker,
                        // and the rest is Base64-decoded into image bytes.
                        byte[] bytes = Base64.decode(readFileAsBase64String(Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + CName + "/256/" + DirName), Base64.DEFAULT);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // decodeByteArray returns null for bytes that aren't an image, which
                        // leaves the icon empty.
                        Bitmap stickerBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        myViewHolder.imageViewIcon.setImageBitmap(stickerBitmap);
                    }
                } else {
                    if (!CommonUtilities.isStickersFound("abc/" + CName + "/256/", DirName)) {
                        Picasso.with(mContext).load(appPrefs.getStickersURL() + "ABC/" + encodedName + "/pr/" + DirName.replace(".txt", ".png")).into(myViewHolder.imageViewIcon);
                    } else {
                        byte[] bytes = Base64.decode(readFileAsBase64String(Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + "abc/" + CName + "/256/" + DirName), Base64.DEFAULT);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap stickerBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        myViewHolder.imageViewIcon.setImageBitmap(stickerBitmap);
                    }
                }
            } catch (Exception e) {
                // Any failure while binding, including a null from readFileAsBase64String, is
                // printed and the row keeps its previous image.
                e.printStackTrace();
            }
        }

        @SuppressLint("NewApi")
        public String readFileAsBase64String(String path) {
            String fullText = null;
            try {
                File file = new File(path);
                InputStream is = new FileInputStream(file);
                // Sizes the buffer from available() and fills it with one read call.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                fullText = new String(buffer, StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // strip the stored marker text from the file content
            String remove = appPrefs.getText().trim();
            // replaceAll treats the stored text as a regular expression; if the read failed,
            // fullText is null and this call throws to the caller.
            return fullText.replaceAll(remove, "");
        }

        @Override
        public int getItemCount() {
            // One grid cell per category row from the database.
            return dataSet.size();
        }

        /**
         * Holds the single image view of a sticker cell.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageViewIcon;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.imageViewIcon = (ImageView) itemView.findViewById(R.id.imgStickerIcon);
            }
        }
    }
}
