/*
 * Shows one downloadable sticker or ABC category as a grid of previews, and on request downloads
 * that category's zip archive, unpacks it and deletes it. Views, the database adapter, the
 * preferences and the fragment instance itself are kept in static fields set in onCreateView, so
 * BindStickerDataByCategory and the static adapter work only after a view has been created. A tap
 * on the download button records the category in StickerID and starts an AsyncTask. The task
 * streams the archive into a temp folder on external storage, reports percent progress, then
 * unpacks it into a per-category folder and relabels the button. The grid reads each sticker from
 * that folder when it is present and otherwise loads a preview from the server.
 */
package jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
 * The fragment is its own click listener, so the download button and the cancel image both arrive
 * in onClick.
 */
public  class PhotoMagicStickersDownloadFragment extends Fragment implements View.OnClickListener {
    /**
     * The button label doubles as state: onClick ignores taps while it reads "Completed", and the
     * code sets it to "Please Wait ...", "Download Now", "Completed" or "Fail To Download".
     */
    public static Button btnDownload;
    static Context mContext;
    static FrameLayout PaletteContainer;
    static AppPrefs appPrefs;
    static DatabaseAdapter databaseAdapter;
    static LinearLayout LL_ProgressBar,LL_Done;
    static TextView textProgress, textProgress1, txtCategoryName, AppName;
    static ImageView PreviewIcon;
    static RecyclerView Sticker_Detail_Recycler_View;
    /**
     * Database rows of the category on screen; item 0 supplies the category name used by onClick
     * and by the cancel handler.
     */
    static ArrayList<StickerCategoryBean> arStickerBean;
    static StickerAdapter stickerAdapter;
    static GridLayoutManager layoutManager;
    static ProgressBar progressBar;
    /**
     * Names of categories whose download has started and not yet finished. Entries are added on
     * each download tap, removed by value on cancel, and removed by position 0 in onPostExecute.
     */
    static ArrayList<String> StickerID;
    ImageView btn_cancel;
    /** The pack download started last, which the cancel button stops. */
    AsyncTask<String, String, String> downloadTask;
    /**
     * Download state is kept in static fields that both task classes use; FileSize holds the
     * Content-Length read before streaming and serves as the progress denominator.
     */
    private static int FileSize;
    private static InputStream inputstream;
    private static OutputStream outputstream;
    private static byte[] dataArray;
    private static URLConnection urlconnection;
    private static URL url;
    /**
     * Computed once, when the class is loaded.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();
    /**
     * Running byte count of the current download; reset to 0 after the copy loop and the stream
     * closes complete.
     */
    private static long totalSize = 0;
    /**
     * Recreated in each task's onPreExecute and read in doInBackground.
     */
    private static ConnectionDetector cd;
    /** The instance whose views the static fields hold; set in onCreateView. */
    static PhotoMagicStickersDownloadFragment fragment;

    /**
     * CategoryName ("Sticker" or "ABC") of the editor this pane belongs to. The Bokeh and
     * LightLeaks download fragments extend this class and return their own editor's.
     */
    protected String editorCategoryName() {
        // The default pane takes the category name from the final image fragment's static field.
        return PhotoMagicFinalImageFragment.CategoryName;
    }

    /**
     * Fills a 5-column grid with the stickers of one category, sets the name and banner, and
     * colours the header from the banner. Stickers use the "Stickers/" server folder; any other
     * editorCategoryName() uses "ABC/". The category must have at least one
     * database row, because item 0 supplies the name and banner.
     */
    public static void BindStickerDataByCategory(String CategoryName) {
        // The two branches differ only in the database query, the server folder, and a colour
        // filter that the ABC branch also puts on the banner.
        if (fragment.editorCategoryName().equals("Sticker")) {
            layoutManager = new GridLayoutManager(mContext, 5);
            Sticker_Detail_Recycler_View.setLayoutManager(layoutManager);
            Sticker_Detail_Recycler_View.setItemAnimator(new DefaultItemAnimator());
            arStickerBean = new ArrayList<>();
            arStickerBean.addAll(databaseAdapter.getStickersByCategory(CategoryName));
            // Each pending entry is checked in turn, so the progress bar's visibility is set by
            // the last entry. The label becomes "Please Wait ..." whenever StickerID has any
            // entry, and one toast appears per entry naming a different category. With an empty
            // list the label and bar are left as they were.
            for (int i = 0; i < StickerID.size(); i++) {
                if (CategoryName.equals(StickerID.get(i))) {
                    LL_ProgressBar.setVisibility(View.VISIBLE);
                    btnDownload.setText("Please Wait ...");
                } else {
                    LL_ProgressBar.setVisibility(View.GONE);
                    btnDownload.setText("Please Wait ...");

                    Toast.makeText(FacebookSdk.getApplicationContext(), "Other Sticker Downloading in Progress", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            txtCategoryName.setText(arStickerBean.get(0).getCategoryName());
            // In the banner URL, spaces in the trimmed name become %20; for example "Love Pack"
            // loads .../Stickers/Love%20Pack/banner.jpg.
            Picasso.with(mContext).load(appPrefs.getStickersURL() + "Stickers/" + arStickerBean.get(0).getCategoryName().trim().replaceAll(" ", "%20") + "/banner.jpg").into(PreviewIcon, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // The palette comes from the bitmap Picasso has just placed in PreviewIcon;
                    // the cast requires that drawable to be a BitmapDrawable.
                    Palette palette = Palette.from(((BitmapDrawable) PreviewIcon.getDrawable()).getBitmap()).generate();
                    Palette.Swatch darkMuted = palette.getDarkMutedSwatch();
                    // If no dark muted swatch is found, the header keeps its layout colours.
                    if (darkMuted != null) {
                        PaletteContainer.setBackgroundColor(darkMuted.getRgb());
                        txtCategoryName.setTextColor(Color.WHITE);
                        AppName.setTextColor(darkMuted.getBodyTextColor());
                        textProgress1.setTextColor(darkMuted.getBodyTextColor());
                        textProgress.setTextColor(darkMuted.getBodyTextColor());
                        btnDownload.setBackgroundColor(darkMuted.getTitleTextColor());
                    }
                }

                // A failed banner load leaves the preview and the colours unchanged.
                @Override
                public void onError() {

                }
            });
            // A new adapter is built on each call and replaces the grid's previous contents.
            stickerAdapter = new StickerAdapter(arStickerBean, mContext);
            Sticker_Detail_Recycler_View.setAdapter(stickerAdapter);
        } else {
            layoutManager = new GridLayoutManager(mContext, 5);
            Sticker_Detail_Recycler_View.setLayoutManager(layoutManager);
            Sticker_Detail_Recycler_View.setItemAnimator(new DefaultItemAnimator());
            arStickerBean = new ArrayList<>();
            // ABC rows come from their own query, but the rest of the flow matches the sticker
            // branch.
            arStickerBean.addAll(databaseAdapter.getABCByCategory(CategoryName));
            for (int i = 0; i < StickerID.size(); i++) {
                if (CategoryName.equals(StickerID.get(i))) {
                    LL_ProgressBar.setVisibility(View.VISIBLE);
                    btnDownload.setText("Please Wait ...");
                } else {
                    LL_ProgressBar.setVisibility(View.GONE);
                    btnDownload.setText("Please Wait ...");
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Other Sticker Downloading in Progress", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            txtCategoryName.setText(arStickerBean.get(0).getCategoryName());
            Picasso.with(mContext).load(appPrefs.getStickersURL() + "ABC/" + arStickerBean.get(0).getCategoryName().trim().replaceAll(" ", "%20") + "/banner.jpg").into(PreviewIcon, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    Palette palette = Palette.from(((BitmapDrawable) PreviewIcon.getDrawable()).getBitmap()).generate();
                    Palette.Swatch darkMuted = palette.getDarkMutedSwatch();
                    if (darkMuted != null) {
                        PaletteContainer.setBackgroundColor(darkMuted.getRgb());
                        txtCategoryName.setTextColor(Color.WHITE);
                        AppName.setTextColor(darkMuted.getBodyTextColor());
                        textProgress1.setTextColor(darkMuted.getBodyTextColor());
                        textProgress.setTextColor(darkMuted.getBodyTextColor());
                        btnDownload.setBackgroundColor(darkMuted.getTitleTextColor());
                        // Only the ABC branch also tints the banner image itself with the swatch's
                        // title colour.
                        PreviewIcon.setColorFilter(darkMuted.getTitleTextColor());
                    }
                }

                @Override
                public void onError() {

                }
            });

            stickerAdapter = new StickerAdapter(arStickerBean, mContext);
            Sticker_Detail_Recycler_View.setAdapter(stickerAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xpro_fragment_download_container, container, false);
        // Set before the try block, so the static reference points at this instance even if the
        // setup below throws.
        fragment = this;
        try {
            // These helpers are static, so each newly created view replaces the ones set by an
            // earlier instance.
            mContext = getActivity();
            appPrefs = new AppPrefs(getActivity());
            getActivity().setTitle("Sticker Download");
            TextView Header = (TextView) view.findViewById(R.id.txtHeaderName);
            Header.setText("Sticker Download");// For display Header On Top Of Screen......
            databaseAdapter = new DatabaseAdapter(getActivity());
            FindControls(view);
            // A fresh empty list each time the view is created, which drops pending entries left
            // by an earlier instance.
            StickerID = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    private void FindControls(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        textProgress = (TextView) view.findViewById(R.id.textProgress);
        textProgress1 = (TextView) view.findViewById(R.id.textProgress1);
        btn_cancel = (ImageView) view.findViewById(R.id.btn_cancel);
        LL_ProgressBar = (LinearLayout) view.findViewById(R.id.LL_ProgressBar);
        LL_Done = (LinearLayout) view.findViewById(R.id.LL_Done);
        // The done panel starts hidden.
        LL_Done.setVisibility(View.GONE);
        PaletteContainer = (FrameLayout) view.findViewById(R.id.PaletteContainer);
        PreviewIcon = (ImageView) view.findViewById(R.id.PreviewIcon);
        txtCategoryName = (TextView) view.findViewById(R.id.txtCategoryName);
        AppName = (TextView) view.findViewById(R.id.AppName);

        btnDownload = (Button) view.findViewById(R.id.btnDownload);
        Sticker_Detail_Recycler_View = (RecyclerView) view.findViewById(R.id.Sticker_Detail_Recycler_View);
        // Both views share one listener, and onClick tells them apart by view id.
        btnDownload.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String MainURL = null;
        String CategoryName = null;
        if (view.getId() == R.id.btnDownload) {
            // A label of "Completed", in any letter case, makes the tap do nothing, so a pack that
            // has finished is not fetched again from this screen.
            if (!btnDownload.getText().toString().equalsIgnoreCase("Completed")) {
                if (editorCategoryName().equals("Sticker")) {
                    btnDownload.setText("Please Wait ...");
                    // The pending entry is added before the task starts, so a later
                    // BindStickerDataByCategory shows this category as in progress.
                    StickerID.add(arStickerBean.get(0).getCategoryName());
                    // The URL uses the displayed name with spaces turned into %20, while the
                    // unpack folder drops the spaces: "Love Pack" downloads
                    // .../Stickers/Love%20Pack/256.zip and unpacks into LovePack/.
                    CategoryName = txtCategoryName.getText().toString().trim();
                    String sCatName = CategoryName.replaceAll(" ", "%20");
                    String filename = "256.zip";
                    MainURL = appPrefs.getStickersURL() + "Stickers/" + sCatName + "/256.zip";
                    // The task is kept so that the cancel button can stop it; execute gets no
                    // arguments because the task takes its URL and names from constructor fields.
                    downloadTask = new PhotoMagicStickersDownloadFragment.DownloadPipFrame(MainURL, filename, CategoryName.replace(" ", "")).execute();
                } else {
                    btnDownload.setText("Please Wait ...");
                    StickerID.add(arStickerBean.get(0).getCategoryName());
                    CategoryName = txtCategoryName.getText().toString().trim();
                    String sCatName = CategoryName.replaceAll(" ", "%20");
                    String filename = "256.zip";
                    MainURL = appPrefs.getStickersURL() + "ABC/" + sCatName + "/256.zip";
                    downloadTask = new PhotoMagicStickersDownloadFragment.DownloadAbcFrame(MainURL, filename, CategoryName.replace(" ", "")).execute();
                }
            }
        } else if (view.getId() == R.id.btn_cancel) {
            // The running download (sticker or ABC) is cancelled, so it never reaches
            // onPostExecute, which would have removed its pending entry.
            btnDownload.setText("Download Now");
            // remove(Object) drops the first entry equal to the category name and does nothing if
            // there is none.
            StickerID.remove(arStickerBean.get(0).getCategoryName());
            // cancel(true) also interrupts the worker thread. The copy loop checks isCancelled and
            // stops, and onCancelled deletes the temp archive.
            if (downloadTask != null) downloadTask.cancel(true);
        }
    }

    /**
     * Creates StickerSDCardPath + "/temp/" under external storage if it is missing, ignoring the
     * mkdirs result, and returns the full path for filename inside it. DownloadPipFrame calls it
     * just before opening the output file.
     */
    public static String isDirFound(String filename) {
        String path = Environment.getExternalStorageDirectory().toString();
        File f = new File(path + CommonUtilities.StickerSDCardPath + "/temp/");
        if (!f.exists()) {
            f.mkdirs();
        }

        return Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "/temp/" + filename;
    }

    /**
     * Resolves the entry name against the target folder and compares canonical paths. A name such
     * as "../x", or one that resolves outside targetDirectory, throws. Appending the separator
     * keeps a sibling such as /a/LoveX/f from matching the base /a/Love.
     */
    private static File entryFile(String targetDirectory, String entryName) throws IOException {
        File file = new File(targetDirectory, entryName);
        String basePath = new File(targetDirectory).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return file;
    }

    /**
     * Extracts each entry of zipFile under targetDirectory. The first rejected entry or failed
     * directory creation throws and stops extraction, and files already written stay in place.
     */
    public static void unzip(File zipFile, String targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            while ((ze = zis.getNextEntry()) != null) {
                // Every name passes through entryFile before anything is created or written for
                // it.
                File file = entryFile(targetDirectory, ze.getName());
                // A directory entry ensures its own folder and a file entry ensures its parent,
                // since a zip may list files without separate directory entries.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                }
                if (ze.isDirectory())
                    continue;
                // An existing file at this path is overwritten.
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Works like isDirFound, but appends "abc/temp/" straight after StickerSDCardPath, with no
     * leading slash; DownloadAbcFrame calls it for its output file.
     */
    public static String isAbcDirFound(String filename) {
        String path = Environment.getExternalStorageDirectory().toString();
        File f = new File(path + CommonUtilities.StickerSDCardPath + "abc/temp/");
        if (!f.exists()) {
            f.mkdirs();
        }

        return Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "abc/temp/" + filename;
    }

    /**
     * Same checks and extraction steps as unzip, called for ABC archives.
     */
    public static void Abcunzip(File zipFile, String targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            while ((ze = zis.getNextEntry()) != null) {
                File file = entryFile(targetDirectory, ze.getName());
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                }
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * The adapter is a static nested class, yet it reads the outer class's static appPrefs and
     * fragment, so onCreateView must have run first.
     */
    public static class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {

        /**
         * Holds the list passed in; the constructor does not copy it.
         */
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public StickerAdapter(ArrayList<StickerCategoryBean> data, Context context) {
            this.dataSet = data;
            this.mContext = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xpro_sticker_card_row, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
            try {
                String CategoryName = dataSet.get(listPosition).getCategoryName();
                String StickerFileName = dataSet.get(listPosition).getDirName();
                // Archives unpack into the category name without spaces, under 256/.
                String sCatName = CategoryName.trim().replace(" ", "");
                String CatName = CategoryName.trim().replaceAll(" ", "%20");
                // The tag records the row position as a string.
                holder.imageViewIcon.setTag(listPosition + "");

                // Sticker files are looked up under StickerSDCardPath + name + "/256/"; ABC files
                // are looked up under the same path with "abc/" in front of the name.
                if (fragment.editorCategoryName().equals("Sticker")) {
                    if (CommonUtilities.isStickersFound(sCatName + "/256/", StickerFileName)) {
                        String path = Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + sCatName + "/256/" + StickerFileName;
                        // Stored sticker files hold base64 text. readFileAsBase64String removes
                        // the preference text from it before the bytes are decoded into a bitmap.
                        String base64Image = readFileAsBase64String(path);
                        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);

                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // ARGB_8888 keeps an alpha channel in the decoded sticker.
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, opt);
                        holder.imageViewIcon.setImageBitmap(bitmap);
                    } else {
                        // With no local file, the server's PNG preview is shown instead, with .txt
                        // replaced by .png; "a1.txt" in "Love Pack" loads
                        // .../Stickers/Love%20Pack/pr/a1.png.
                        Picasso.with(mContext).load(appPrefs.getStickersURL() + "Stickers/" + CatName + "/pr/" + StickerFileName.replace(".txt", ".png"))
                                .into(holder.imageViewIcon);
                        Log.e("SticksPrs", "Stic" + appPrefs.getStickersURL() + "Stickers/" + CatName + "/pr/" + StickerFileName.replace(".txt", ".png"));
                    }
                } else {
                    if (CommonUtilities.isStickersFound("abc/" + sCatName + "/256/", StickerFileName)) {
                        String path = Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + "abc/" + sCatName + "/256/" + StickerFileName;
                        String base64Image = readFileAsBase64String(path);
                        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);

                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, opt);
                        holder.imageViewIcon.setImageBitmap(bitmap);
                    } else {
                        Picasso.with(mContext).load(appPrefs.getStickersURL() + "ABC/" + CatName + "/pr/" + StickerFileName.replace(".txt", ".png"))
                                .into(holder.imageViewIcon);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressLint("NewApi")
        public String readFileAsBase64String(String path) {
            String retString = null;
            try {
                File file = new File(path);
                InputStream is = new FileInputStream(file);
                // A single read fills the buffer whose size available() reported.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                retString = new String(buffer, StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String txt = appPrefs.getText().trim();
            return retString.replaceAll(txt, "");
        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageViewIcon;

            public MyViewHolder(View itemView) {
                super(itemView);

                this.imageViewIcon = (ImageView) itemView.findViewById(R.id.imgStickerIcon);
            }
        }
    }

    /**
     * An inner, not static, class, so getActivity() in onPreExecute refers to this fragment. It
     * downloads the sticker archive into the temp folder and unpacks it after the download ends.
     */
    public class DownloadPipFrame extends AsyncTask<String, String, String> {
        String MainURL;
        String filename;
        String CategoryName;

        public DownloadPipFrame(String MainURL, String filename, String CategoryName) {
            this.MainURL = MainURL;
            this.filename = filename;
            this.CategoryName = CategoryName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Connectivity is checked later, on the worker thread, through this detector.
            cd = new ConnectionDetector(getActivity());
            // Progress is reset to 0% and shown before the worker thread starts.
            progressBar.setProgress(0);
            textProgress.setText(progressBar.getProgress() + "%");
            LL_ProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // With no connection, nothing is fetched and the task passes straight to
                // onPostExecute.
                if (cd.isConnectingToInternet()) {
                    File file = new File(path + CommonUtilities.StickerSDCardPath + "/temp/" + filename);
                    // An archive that is already in the temp folder is not downloaded again.
                    if (!file.exists()) {
                        Log.e("Preview ", "Downloaded ... ");
                        dataArray = new byte[1024];
                        url = new URL(MainURL);
                        urlconnection = url.openConnection();
                        urlconnection.connect();
                        FileSize = urlconnection.getContentLength();
                        inputstream = new BufferedInputStream(url.openStream());
                        outputstream = new FileOutputStream(isDirFound(filename));
                        int read;
                        while ((read = inputstream.read(dataArray)) != -1) {
                            // Checked before each chunk is written; a cancelled task leaves the
                            // loop and still flushes and closes both streams below.
                            if (isCancelled()) {
                                break;
                            }
                            totalSize += read;
                            // Percent comes from the running total; totalSize is a long, so
                            // multiplying by 100 stays in range. For example, 51200 of 204800
                            // bytes gives 25.
                            publishProgress("" + (int) ((totalSize * 100) / FileSize));
                            outputstream.write(dataArray, 0, read);
                        }
                        outputstream.flush();
                        outputstream.close();
                        inputstream.close();
                        totalSize = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partial archive is deleted, so that a later tap downloads it again.
                new File(path + CommonUtilities.StickerSDCardPath + "/temp/" + filename).delete();
            }
            return MainURL;
        }

        @Override
        protected void onCancelled() {
            // After cancel, AsyncTask calls this instead of onPostExecute, so the partial archive
            // is deleted here; the cancel handler has already removed the StickerID entry.
            Toast.makeText(FacebookSdk.getApplicationContext(), "asynctack cancelled.....", Toast.LENGTH_SHORT).show();
            new File(path + CommonUtilities.StickerSDCardPath + "/temp/" + filename).delete();
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                // values[0] is the percent string from publishProgress.
                progressBar.setProgress(Integer.parseInt(values[0]));
                textProgress.setText(progressBar.getProgress() + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // If an archive is found, it is unpacked and deleted and the button reads
                // "Completed"; otherwise the button reads "Fail To Download".
                File file = new File(path + CommonUtilities.StickerSDCardPath + "temp/" + filename);
                if (file.exists()) {
                    // Unpacks into StickerSDCardPath + the name without spaces, the folder that
                    // onBindViewHolder reads from.
                    unzip(file, path + CommonUtilities.StickerSDCardPath + "" + CategoryName + "/");
                    file.delete();
                    btnDownload.setText("Completed");
                    LL_ProgressBar.setVisibility(View.GONE);
                } else {
                    btnDownload.setText("Fail To Download");
                    LL_ProgressBar.setVisibility(View.GONE);
                }
                // Removes the oldest pending entry by position rather than by name; it runs in
                // both branches, but an exception from unzip skips it.
                StickerID.remove(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as DownloadPipFrame for ABC packs, with files under abc/temp/ and unpacking into
     * abc/<name>/.
     */
    public class DownloadAbcFrame extends AsyncTask<String, String, String> {
        String MainURL;
        String filename;
        String CategoryName;

        public DownloadAbcFrame(String MainURL, String filename, String CategoryName) {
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
        protected String doInBackground(String... strings) {
            try {
                if (cd.isConnectingToInternet()) {
                    // An ABC archive already in abc/temp is not downloaded again.
                    File file = new File(path + CommonUtilities.StickerSDCardPath + "abc/temp/" + filename);
                    if (!file.exists()) {
                        Log.e("Preview ", "Downloaded ... ");
                        dataArray = new byte[1024];
                        url = new URL(MainURL);
                        urlconnection = url.openConnection();
                        urlconnection.connect();
                        FileSize = urlconnection.getContentLength();
                        inputstream = new BufferedInputStream(url.openStream());
                        outputstream = new FileOutputStream(isAbcDirFound(filename));
                        int read;
                        while ((read = inputstream.read(dataArray)) != -1) {
                            if (isCancelled()) {
                                break;
                            }
                            totalSize += read;
                            // Same percent calculation as the sticker task, using the shared
                            // static totals.
                            publishProgress("" + (int) ((totalSize * 100) / FileSize));
                            outputstream.write(dataArray, 0, read);
                        }
                        outputstream.flush();
                        outputstream.close();
                        inputstream.close();
                        totalSize = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partial ABC archive is deleted so that the next tap fetches it again.
                new File(path + CommonUtilities.StickerSDCardPath + "abc/temp/" + filename).delete();
            }
            return MainURL;
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(FacebookSdk.getApplicationContext(), "asynctack cancelled.....", Toast.LENGTH_SHORT).show();
            // Runs instead of onPostExecute after cancel and deletes the partial ABC archive.
            new File(path + CommonUtilities.StickerSDCardPath + "abc/temp/" + filename).delete();
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                textProgress.setText(progressBar.getProgress() + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                File file = new File(path + CommonUtilities.StickerSDCardPath + "abc/temp/" + filename);
                if (file.exists()) {
                    // Unpacks into abc/ plus the name without spaces, the folder the adapter's ABC
                    // branch reads from.
                    Abcunzip(file, path + CommonUtilities.StickerSDCardPath + "abc/" + CategoryName + "/");
                    file.delete();
                    btnDownload.setText("Completed");
                    LL_ProgressBar.setVisibility(View.GONE);
                } else {
                    btnDownload.setText("Fail To Download");
                    LL_ProgressBar.setVisibility(View.GONE);
                }
                // As in the sticker task, drops the first pending entry by position.
                StickerID.remove(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
