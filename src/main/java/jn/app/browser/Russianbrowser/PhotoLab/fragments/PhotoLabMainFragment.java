/*
 * Builds a themed photo composite. The image in CommonUtilities.bitmap is placed over a theme's
 * background, under its frame, and repeated as a stack of masked layers, each run through a
 * GPUImage filter chain that def.json describes. onCreateView fills a horizontal strip of theme
 * previews for the category in AppPrefs. Square_doMasking then parses def.json into the static
 * themes list, draws the background and frame, and after one second starts a chain of
 * finalGPUAssignAsyncTask runs, one per mask, that share the static counter. Tapping a preview
 * either rebuilds the layers from a theme already on disk or queues its zip for DownloadManager,
 * and queued downloads run one at a time from the stack list. The done button copies
 * FL_ImageFinal's drawing cache into CommonUtilities.FinalBitmap and swaps in
 * PhotoLabFinalImageFragment.
 */
package jn.app.browser.Russianbrowser.PhotoLab.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import jn.app.browser.Russianbrowser.MaskableFrameLayout.MaskableFrameLayout;
import jn.app.browser.Russianbrowser.PhotoLab.fragments.filter.PhotoLabFinalImageFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.activities.MainActivity;
import jn.app.browser.Russianbrowser.adapter.DatabaseAdapter;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.bean.PhotoFrameBeans1;
import jn.app.browser.Russianbrowser.bean.PosterizeBeans;
import jn.app.browser.Russianbrowser.bean.ThemeBeen;
import jn.app.browser.Russianbrowser.multiTouchLib.MultiTouchListener;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;

import jp.co.cyberagent.android.gpuimage.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that hosts the preview strip and builds the composite, and listens for clicks on the
 * header buttons, the edit icon and the download panel. Most state is static, so the new instance
 * created by the edit toggle reuses themes, counter and the shared filter fields. Each
 * onCreateView reassigns the static view references to its own views.
 */
public class PhotoLabMainFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Supplies the rows of the preview strip; BindThemeData asks it for every entry of the current
     * PipName category.
     */
    DatabaseAdapter databaseAdapter;
    /**
     * Static so the static helpers and the task can read PipName, PipId, BIT128 and the download
     * URL. onCreateView assigns it, so every static method that reads it must run after that.
     */
    public static AppPrefs appPrefs;
    /**
     * Horizontal preview strip; static, but reassigned by FindControls for each created view.
     */
    public static RecyclerView Theme_recycler_view;
    LinearLayoutManager linearLayoutManager;
    GridAdapter gridAdapter;
    /**
     * External storage root, read once when the class loads. Every theme file is found at path +
     * SDCardPath + frames + category folder + theme folder + file name.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();
    /**
     * Chain rebuilt for each mask by finalGPUAssignAsyncTask, and a filter group applies its
     * filters in the order they are added. The single-filter fields below are overwritten on each
     * run too, so they hold only the latest layer's instances.
     */
    public static GPUImageFilterGroup filterGroup;
    public static GPUImageGaussianBlurFilter blurFilter;
    public static GPUImagePixelationFilter pixelationFilter;
    public static GPUImageSepiaFilter sepiaFilter;
    public static GPUImageSketchFilter sketchFilter;
    public static GPUImagePosterizeFilter posterizeFilter;
    public static int AddCounter = 1;
    /**
     * Index into themes.get(0)'s mask list of the layer being built. It is static and shared by
     * every task in the chain. onPostExecute advances it while masks remain and resets it to 0
     * after the last one, so each rebuild starts at the first mask.
     */
    public static int counter = 0;
    /**
     * Edit toggle read by the imgReset branch of onClick: 0 shows the composite, 1 shows the
     * draggable edit view.
     */
    int Counter = 0;

    /**
     * Display Height & Width
     **/
    static int DisplayHeight, DisplayWidth;
    /**
     * Default display of the activity, read once in FindControls to get the square size.
     */
    Display display;

    /**
     * Main View Controls
     **/
    public static RelativeLayout RL_MagicEffect;
    /**
     * Sized to the square in FindControls and emptied when edit mode ends.
     */
    private static RelativeLayout RL_GPU;

    /**
     * Background image of the composite, written by Square_doMasking and hidden while edit mode is
     * on.
     */
    private static ImageView imgBgMain;
    /**
     * imgframeMain holds the frame over the composite and imgframe the same frame over the edit
     * view; both are filled by Square_doMasking.
     */
    static ImageView imgframeMain;
    ImageView imgMain;
    static ImageView imgButtonImage;
    static ImageView imgframe;
    ImageView imgEdit;
    ImageView imgReset;

    /**
     * Main GPU Filter View Controls
     **/
    static GPUImageView GPUImageViewCroppedImage;

    /**
     * FL_ImageFinal holds the composite whose drawing cache becomes CommonUtilities.FinalBitmap.
     * RL_EditView is the area captured into CommonUtilities.bitmap when edit mode ends.
     */
    private static RelativeLayout FL_ImageFinal, RL_EditView;

    /**
     * Ad view
     **/
    private RelativeLayout adView;

    /**
     * Category rows behind the preview strip, refilled by BindThemeData.
     */
    private static ArrayList<PhotoFrameBeans1> photoFrameBeans;
    /**
     * One entry per THEMES element of def.json, rebuilt by startDecodingThemeData. Only index 0 is
     * read, by Square_doMasking and the task.
     */
    public static ArrayList<ThemeBeen> themes;
    static ArrayList<PosterizeBeans> arrayList;

    /**
     * Last THEMES element parsed; overwritten on every pass of the theme loop.
     */
    static JSONObject jsonObject;

    /**
     * Each showProgress call replaces this reference, so dismissProgress closes only the most
     * recently shown dialog.
     */
    private static ProgressDialog progress;
    /**
     * Activity captured in onCreateView. The task uses it to reach the main thread and to inflate
     * layer views, and showProgress builds its dialog on it.
     */
    private static Activity mContext;

    /**
     * Set by Download for the item being fetched. zipName is also the file name that the receiver
     * unzips from the temp folder.
     */
    String encodedZipName;
    String zipName;

    /**
     * 1 while a preview tap has flown the download panel in, 0 after imgClose flies it out.
     */
    public static int DialogCounter = 0;
    /**
     * Download status panel; the views below are its icons, progress bar and labels, updated by
     * the preview click handler and downloadReceiver.
     */
    RelativeLayout progress_dialog;
    LinearLayout LL_MainAddArea;
    ImageView imageview, imgClose;
    ProgressBar progressBar2;
    TextView txtMessage, txtClose;
    TextView AddAppName, AppName;
    /**
     * Latest enqueued request; the receiver changes its description after completion.
     */
    DownloadManager.Request request;
    static int MenuCounter = 0;
    /**
     * downloadId is the id returned by the last enqueue, and the receiver queries only that id.
     */
    DownloadManager downloadManager;
    long downloadId;
    ImageView fl_adplaceholder1;
    /**
     * Adapter positions waiting to download, in tap order, each listed once. The head is the one
     * downloading: nextDownload removes it and starts the next. onBindViewHolder shows a progress
     * overlay on every listed position.
     */
    ArrayList<Integer> stack;

    /**
     * Builds the horizontal strip from a fresh list and adapter for the category in PipName. It
     * needs Theme_recycler_view from FindControls, and GridAdapter reads stack, which FindControls
     * creates, so FindControls must run first.
     */
    public void BindThemeData() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        Theme_recycler_view.setLayoutManager(linearLayoutManager);
        photoFrameBeans = new ArrayList<>();
        photoFrameBeans.addAll(databaseAdapter.getAllcategorydata(appPrefs.getPipName()));
        gridAdapter = new GridAdapter(getActivity(), photoFrameBeans);
        Theme_recycler_view.setAdapter(gridAdapter);
    }

    /**
     * Inflates the screen and starts the first composite. appPrefs and mContext are assigned first
     * because HeaderControls reads appPrefs and showProgress builds its dialog on mContext. Setup
     * runs inside one try, so an exception in any step skips the steps after it, including the
     * download panel lookups, and leaves their fields null. A banner is requested only when
     * ConnectivityChangeReceiver reports a connection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.photolab_fragment_main, container, false);
        databaseAdapter = new DatabaseAdapter(getActivity());
        arrayList = new ArrayList<PosterizeBeans>();
        appPrefs = new AppPrefs(getActivity());
        mContext = getActivity();
        try {

            // Views are found before the dialog is shown and the composite starts, since
            // Square_doMasking writes into the static view fields. The dialog shown here is closed
            // at the end of the task chain, or by doMasking when there are no masks.
            HeaderControls(rootview);
            FindControls(rootview);
            showProgress();
            BindThemeData();
            Square_doMasking(appPrefs.getPipName());


            // Panel views are looked up only now, after the composite has started; they are used
            // later from click handlers and downloadReceiver.
            progress_dialog = (RelativeLayout) rootview.findViewById(R.id.progress_dialog);
            LL_MainAddArea = (LinearLayout) rootview.findViewById(R.id.LL_MainAddArea);
            imgClose = (ImageView) rootview.findViewById(R.id.imgClose);
            fl_adplaceholder1 = (ImageView) rootview.findViewById(R.id.fl_adplaceholder1);
            imageview = (ImageView) rootview.findViewById(R.id.imageview);
            progressBar2 = (ProgressBar) rootview.findViewById(R.id.progressBar2);
            txtMessage = (TextView) rootview.findViewById(R.id.txtMessage);
            txtClose = (TextView) rootview.findViewById(R.id.txtClose);
            AppName = (TextView) rootview.findViewById(R.id.AppName);
            AddAppName = (TextView) rootview.findViewById(R.id.AddAppName);

            imgClose.setOnClickListener(this);
            progress_dialog.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        adView = rootview.findViewById(R.id.adView);
        // Without a connection the banner slot is hidden; otherwise the fallback chain starts with
        // Facebook.
        if (ConnectivityChangeReceiver.isConnected()) {
            loadBannerAd(true, false, false);
        } else {
            adView.setVisibility(View.GONE);
        }
        return rootview;
    }

    /**
     * Drops the banner views whenever the fragment stops; the catch covers an adView that was
     * never found.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            adView.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Loads one banner into adView from the network whose flag is true, checking Facebook first.
     * Failure callbacks step down the chain: a Facebook onError calls loadBannerAd(false, true,
     * false) for AdMob, and an AdMob onAdFailedToLoad calls loadBannerAd(false, false, true) for
     * StartApp, which has no further fallback. An exception while building or adding a banner
     * hides adView.
     */
    private void loadBannerAd(boolean facebook, boolean admob, boolean startApp) {
        try {
            if (facebook) {
                adView.addView(AdsConfig.setFbBanner(mContext, new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadBannerAd(false, true, false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                }));
            } else if (admob) {
                adView.addView(AdsConfig.setAdmobBanner(mContext, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadBannerAd(false, false, true);
                    }
                }));
            } else if (startApp) {
                adView.addView(AdsConfig.setStartAppBanner(getActivity()));
            }
        } catch (Exception e) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the header. The title comes from the FrameName preference, imgReset shows the edit
     * icon and toggles edit mode through onClick, and imgButtonImage is the done button.
     */
    private void HeaderControls(View RootView) {
        imgButtonImage = (ImageView) RootView.findViewById(R.id.imgButtonImage);
        imgButtonImage.setVisibility(View.VISIBLE);

        TextView title = (TextView) RootView.findViewById(R.id.txtHeaderName);
        title.setText(appPrefs.getFrameName());

        imgReset = (ImageView) RootView.findViewById(R.id.imgReset);
        imgReset.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
        imgReset.setVisibility(View.VISIBLE);
        imgReset.setOnClickListener(this);

        LinearLayout LL_Done = (LinearLayout) RootView.findViewById(R.id.LL_Done);
        LL_Done.setVisibility(View.VISIBLE);

        imgButtonImage.setOnClickListener(this);
    }

    /**
     * Finds the composite views and gives the GPU and edit areas a square size. Exceptions are
     * logged, and any field after the failing step stays unassigned.
     */
    private void FindControls(View ParentView) {
        Theme_recycler_view = (RecyclerView) ParentView.findViewById(R.id.Theme_recycler_view);
        try {

            // Display Width and Height
            display = getActivity().getWindowManager().getDefaultDisplay();
            // Both values come from getWidth, so every area sized from DisplayWidth and
            // DisplayHeight is a square as wide as the screen; on a 1080 pixel wide display that
            // is 1080 by 1080.
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getWidth();

            // Frame Layout with Background and Overlay image Find View
            imgBgMain = (ImageView) ParentView.findViewById(R.id.imgBgMain);
            imgEdit = (ImageView) ParentView.findViewById(R.id.imgEdit);
            imgMain = (ImageView) ParentView.findViewById(R.id.imgMain);
            imgframe = (ImageView) ParentView.findViewById(R.id.imgframe);
            imgframeMain = (ImageView) ParentView.findViewById(R.id.imgframeMain);
            imgEdit.setOnClickListener(this);

            RL_MagicEffect = (RelativeLayout) ParentView.findViewById(R.id.RL_MagicEffect);
            // Drawing caches are turned on here so later getDrawingCache calls return the rendered
            // layout; FL_ImageFinal's cache is copied when the done button is tapped.
            RL_MagicEffect.setDrawingCacheEnabled(true);
            RL_MagicEffect.buildDrawingCache();

            RL_GPU = (RelativeLayout) ParentView.findViewById(R.id.RL_GPU);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
            RL_GPU.setLayoutParams(params);
            RL_GPU.setDrawingCacheEnabled(true);
            RL_GPU.buildDrawingCache();

            GPUImageViewCroppedImage = (GPUImageView) ParentView.findViewById(R.id.GPUImageViewCroppedImage);

            FL_ImageFinal = (RelativeLayout) ParentView.findViewById(R.id.FL_ImageFinal);
            FL_ImageFinal.setDrawingCacheEnabled(true);
            FL_ImageFinal.buildDrawingCache();

            RL_EditView = (RelativeLayout) ParentView.findViewById(R.id.RL_EditView);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
            RL_EditView.setLayoutParams(params1);

            // Created here, before BindThemeData, because onBindViewHolder reads it for every
            // cell.
            stack = new ArrayList<Integer>();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the selected theme's def.json as UTF-8 text from path + SDCardPath + frames + PipName
     * + / + PipId + /def.json, with .zip removed from both names. replaceAll takes a regex, so the
     * dot matches any character: city.zip becomes city, and so would city_zip. Any failure is
     * logged and returns null, which makes the JSONObject constructor in startDecodingThemeData
     * throw.
     */
    public static String loadThemeJSON() {
        String json = null;
        try {

            File file = new File((path + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replaceAll(".zip", "") + "/" + appPrefs.getPipId().replaceAll(".zip", "") + "/def.json"));
            FileInputStream fileInputStream = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call.
            int size = fileInputStream.available();
            byte[] buffer = new byte[size];
            fileInputStream.read(buffer);
            fileInputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Stretches the bitmap onto a new ARGB_8888 canvas of exactly newWidth by newHeight, scaling
     * each axis on its own, so the aspect ratio is not kept. A 540 by 960 source scaled to 1080 by
     * 1080 gets scaleX 2.0 and scaleY 1.125. The pivot is the top-left corner, and
     * FILTER_BITMAP_FLAG smooths the resampling.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float scaleX = newWidth / (float) bitmapToScale.getWidth();
        float scaleY = newHeight / (float) bitmapToScale.getHeight();
        float pivotX = 0;
        float pivotY = 0;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmapToScale, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * Redraws the composite for the theme named by PipName and PipId: it parses def.json, sets the
     * background and frame from the first theme, then hands the masked layers to doMasking. The
     * background and frame steps each have their own try, so a missing or broken file for one does
     * not stop the other or the layers. An empty themes list makes themes.get(0) throw in each
     * step, and each throw is logged.
     */
    public void Square_doMasking(String Category) throws IOException {
        try {

            // The JSON must be decoded first, because the background, frame and mask file names
            // all come from themes.
            startDecodingThemeData();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // The composite area gets the same square size as the GPU and edit areas.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
            FL_ImageFinal.setLayoutParams(params);

            /** To Set Background Image **/
            try {
                // Image files are stored as text: readFileAsBase64String strips the key,
                // Base64.decode turns the rest into bytes, and BitmapFactory decodes those into a
                // bitmap that is then stretched to the square.
                if (new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName() + "/" + appPrefs.getPipId().replaceAll(".zip", "") + "/" + themes.get(0).getBG()).exists()) {

                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                    byte[] bkgrndImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName() + "/" + appPrefs.getPipId().replaceAll(".zip", "") + "/" + themes.get(0).getBG()), Base64.DEFAULT);
                    Bitmap bkgrnd_bitmap = BitmapFactory.decodeByteArray(bkgrndImageData, 0, bkgrndImageData.length, options);
                    Bitmap bgbitmapscale = scaleBitmap(bkgrnd_bitmap, DisplayWidth, DisplayHeight);
                    imgBgMain.setLayoutParams(params1);
                    imgBgMain.setVisibility(View.VISIBLE);
                    imgBgMain.setImageBitmap(bgbitmapscale);
                } else {
                    // With no background file the view stays visible and keeps whatever image it
                    // already had.
                    imgBgMain.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            /** To Set Frame Image **/
            try {

                // The frame bitmap goes to imgframe, shown over the edit view, and to
                // imgframeMain, shown over the composite; both views share the same scaled bitmap
                // object.
                if (new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName() + "/" + appPrefs.getPipId().replaceAll(".zip", "") + "/" + themes.get(0).getFrame()).exists()) {
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                    byte[] mainImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName() + "/" + appPrefs.getPipId().replaceAll(".zip", "") + "/" + themes.get(0).getFrame()), Base64.DEFAULT);
                    Bitmap main_bitmap = BitmapFactory.decodeByteArray(mainImageData, 0, mainImageData.length, options);
                    Bitmap framebitmapscale = scaleBitmap(main_bitmap, DisplayWidth, DisplayHeight);
                    imgframe.setVisibility(View.VISIBLE);
                    imgframeMain.setVisibility(View.VISIBLE);
                    imgframe.setLayoutParams(params1);
                    imgframe.setImageBitmap(framebitmapscale);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                    imgframeMain.setLayoutParams(params2);
                    imgframeMain.setImageBitmap(framebitmapscale);
                } else {
                    // A theme without a frame file hides both overlays.
                    imgframeMain.setVisibility(View.GONE);
                    imgframe.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            /** To Set Cropped Image **/
            try {
                // Layers are built after a delay by doMasking, so this method returns before they
                // appear.
                doMasking(appPrefs.getPipName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds themes from def.json of the selected theme on every call. It must run before
     * anything reads themes.get(0).
     */
    public void startDecodingThemeData() {
        int i, k;
        themes = new ArrayList<ThemeBeen>();
        try {
            if (themes.size() > 0) {
                themes.clear();
            }
            // def.json holds a THEMES array. Each theme has BG, flag, Frame and a Masks array. If
            // the file can't be read, the constructor throws, the outer catch logs it, and
            // themes stays empty.
            JSONObject obj = new JSONObject(loadThemeJSON());
            // Each THEMES element becomes one ThemeBeen, in file order.
            JSONArray m_THEMES = obj.getJSONArray("THEMES");
            for (i = 0; i < m_THEMES.length(); i++) {
                jsonObject = m_THEMES.getJSONObject(i);

                try {
                    // A theme starts with empty strings and an empty mask list. If BG, flag or
                    // Frame is missing, getString throws and the remaining fields and all masks
                    // are skipped. The inner catch then lets the partly filled theme still be
                    // added.
                    ThemeBeen themeBeen = new ThemeBeen("", "", "", new ArrayList<PosterizeBeans>());
                    try {
                        themeBeen.setBG(jsonObject.getString("BG"));
                        themeBeen.setSflag(jsonObject.getString("flag"));
                        themeBeen.setFrame(jsonObject.getString("Frame"));

                        // Every effect in a mask is optional. Each is read in its own try, so a
                        // missing object leaves that field unset and the next effect is still
                        // read. Status strings are later compared with ON, and Value and Opacity
                        // stay strings until the task parses them.
                        JSONArray m_jArry = jsonObject.getJSONArray("Masks");
                        for (k = 0; k < m_jArry.length(); k++) {
                            try {
                                JSONObject m_jArry11 = m_jArry.getJSONObject(k);
                                PosterizeBeans maskData = new PosterizeBeans();

                                // Starts Curve Effect
                                try {
                                    // Status is stored before Value is read, so a Blur object
                                    // without Value still records its status, with no value.
                                    maskData.setBlurStatus(m_jArry11.getJSONObject("Blur").getString("Status"));
                                    maskData.setBlurValue(m_jArry11.getJSONObject("Blur").getString("Value"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setPixelationStatus(m_jArry11.getJSONObject("Pixelation").getString("Status"));
                                    maskData.setPixelationValue(m_jArry11.getJSONObject("Pixelation").getString("Value"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setSepiaStatus(m_jArry11.getJSONObject("Sepia").getString("Status"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setGrayscaleStatus(m_jArry11.getJSONObject("Grayscale").getString("Status"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setMonochromeStatus(m_jArry11.getJSONObject("Monochrome").getString("Status"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setSketchStatus(m_jArry11.getJSONObject("Sketch").getString("Status"));
                                } catch (Exception e1) {
                                }
                                try {
                                    // MaskName names the mask image, which the task reads as
                                    // MaskName + .txt in the theme folder.
                                    maskData.setMaskName(m_jArry11.getString("MaskName"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setPosterizeStatus((m_jArry11.getJSONObject("Posterize").getString("Status")));
                                    maskData.setPosterizeValue((m_jArry11.getJSONObject("Posterize").getString("Value")));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setCurveStatus(m_jArry11.getJSONObject("Curve").getString("Status"));
                                    maskData.setCurveDefaultFile(m_jArry11.getJSONObject("Curve").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                //Ends Curve Effect

                                // Starts Blend Effect

                                try {
                                    // Each blend effect carries Status, then Opacity, used as an
                                    // alpha from 0 to 255, then DefaultFile, the overlay image
                                    // name without its .txt ending. They are read in that order,
                                    // so a missing later key keeps the earlier ones.
                                    maskData.setBlendDifferenceStatus(m_jArry11.getJSONObject("BlendDifference").getString("Status"));
                                    maskData.setBlendDifferenceOpacity(m_jArry11.getJSONObject("BlendDifference").getString("Opacity"));
                                    maskData.setBlendDifferenceDefaultFile(m_jArry11.getJSONObject("BlendDifference").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendColorBurnStatus(m_jArry11.getJSONObject("BlendColorBurn").getString("Status"));
                                    maskData.setBlendColorBurnOpacity(m_jArry11.getJSONObject("BlendColorBurn").getString("Opacity"));
                                    maskData.setBlendColorBurnDefaultFile(m_jArry11.getJSONObject("BlendColorBurn").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendDodgeStatus(m_jArry11.getJSONObject("BlendDodge").getString("Status"));
                                    maskData.setBlendDodgeOpacity(m_jArry11.getJSONObject("BlendDodge").getString("Opacity"));
                                    maskData.setBlendDodgeDefaultFile(m_jArry11.getJSONObject("BlendDodge").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendDarkenStatus(m_jArry11.getJSONObject("BlendDarken").getString("Status"));
                                    maskData.setBlendDarkenOpacity(m_jArry11.getJSONObject("BlendDarken").getString("Opacity"));
                                    maskData.setBlendDarkenDefaultFile(m_jArry11.getJSONObject("BlendDarken").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendDisolveStatus(m_jArry11.getJSONObject("BlendDisolve").getString("Status"));
                                    maskData.setBlendDisolveOpacity(m_jArry11.getJSONObject("BlendDisolve").getString("Opacity"));
                                    maskData.setBlendDisolveDefaultFile(m_jArry11.getJSONObject("BlendDisolve").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendExclusionStatus(m_jArry11.getJSONObject("BlendExclusion").getString("Status"));
                                    maskData.setBlendExclusionOpacity(m_jArry11.getJSONObject("BlendExclusion").getString("Opacity"));
                                    maskData.setBlendExclusionDefaultFile(m_jArry11.getJSONObject("BlendExclusion").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    // The JSON key is BlendHardLight while the bean's setters use
                                    // the name HeardLight.
                                    maskData.setBlendHeardLightStatus(m_jArry11.getJSONObject("BlendHardLight").getString("Status"));
                                    maskData.setBlendHeardLightOpacity(m_jArry11.getJSONObject("BlendHardLight").getString("Opacity"));
                                    maskData.setBlendHeardLightDefaultFile(m_jArry11.getJSONObject("BlendHardLight").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendLightenStatus(m_jArry11.getJSONObject("BlendLighten").getString("Status"));
                                    maskData.setBlendLightenOpacity(m_jArry11.getJSONObject("BlendLighten").getString("Opacity"));
                                    maskData.setBlendLightenDefaultFile(m_jArry11.getJSONObject("BlendLighten").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendAddStatus(m_jArry11.getJSONObject("BlendAdd").getString("Status"));
                                    maskData.setBlendAddOpacity(m_jArry11.getJSONObject("BlendAdd").getString("Opacity"));
                                    maskData.setBlendAddDefaultFile(m_jArry11.getJSONObject("BlendAdd").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendDivideStatus(m_jArry11.getJSONObject("BlendDivide").getString("Status"));
                                    maskData.setBlendDivideOpacity(m_jArry11.getJSONObject("BlendDivide").getString("Opacity"));
                                    maskData.setBlendDivideDefaultFile(m_jArry11.getJSONObject("BlendDivide").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendMultiplyStatus(m_jArry11.getJSONObject("BlendMultiply").getString("Status"));
                                    maskData.setBlendMultiplyOpacity(m_jArry11.getJSONObject("BlendMultiply").getString("Opacity"));
                                    maskData.setBlendMultiplyDefaultFile(m_jArry11.getJSONObject("BlendMultiply").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendOverlayStatus(m_jArry11.getJSONObject("BlendOverlay").getString("Status"));
                                    maskData.setBlendOverlayOpacity(m_jArry11.getJSONObject("BlendOverlay").getString("Opacity"));
                                    maskData.setBlendOverlayDefaultFile(m_jArry11.getJSONObject("BlendOverlay").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendScreenStatus(m_jArry11.getJSONObject("BlendScreen").getString("Status"));
                                    maskData.setBlendScreenOpacity(m_jArry11.getJSONObject("BlendScreen").getString("Opacity"));
                                    maskData.setBlendScreenDefaultFile(m_jArry11.getJSONObject("BlendScreen").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendAlphaStatus(m_jArry11.getJSONObject("BlendAlpha").getString("Status"));
                                    maskData.setBlendAlphaOpacity(m_jArry11.getJSONObject("BlendAlpha").getString("Opacity"));
                                    maskData.setBlendAlphaDefaultFile(m_jArry11.getJSONObject("BlendAlpha").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendColorStatus(m_jArry11.getJSONObject("BlendColor").getString("Status"));
                                    maskData.setBlendColorOpacity(m_jArry11.getJSONObject("BlendColor").getString("Opacity"));
                                    maskData.setBlendColorDefaultFile(m_jArry11.getJSONObject("BlendColor").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendHueStatus(m_jArry11.getJSONObject("BlendHue").getString("Status"));
                                    maskData.setBlendHueOpacity(m_jArry11.getJSONObject("BlendHue").getString("Opacity"));
                                    maskData.setBlendHueDefaultFile(m_jArry11.getJSONObject("BlendHue").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendSaturationStatus(m_jArry11.getJSONObject("BlendSaturation").getString("Status"));
                                    maskData.setBlendSaturationOpacity(m_jArry11.getJSONObject("BlendSaturation").getString("Opacity"));
                                    maskData.setBlendSaturationDefaultFile(m_jArry11.getJSONObject("BlendSaturation").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendLuminosityStatus(m_jArry11.getJSONObject("BlendLuminosity").getString("Status"));
                                    maskData.setBlendLuminosityOpacity(m_jArry11.getJSONObject("BlendLuminosity").getString("Opacity"));
                                    maskData.setBlendLuminosityDefaultFile(m_jArry11.getJSONObject("BlendLuminosity").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendLinearBurnStatus(m_jArry11.getJSONObject("BlendLinearBurn").getString("Status"));
                                    maskData.setBlendLinearBurnOpacity(m_jArry11.getJSONObject("BlendLinearBurn").getString("Opacity"));
                                    maskData.setBlendLinearBurnDefaultFile(m_jArry11.getJSONObject("BlendLinearBurn").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendSoftLightStatus(m_jArry11.getJSONObject("BlendSoftLight").getString("Status"));
                                    maskData.setBlendSoftLightOpacity(m_jArry11.getJSONObject("BlendSoftLight").getString("Opacity"));
                                    maskData.setBlendSoftLightDefaultFile(m_jArry11.getJSONObject("BlendSoftLight").getString("DefaultFile"));
                                } catch (Exception e) {
                                }
                                try {
                                    maskData.setBlendSubtractStatus(m_jArry11.getJSONObject("BlendSubtract").getString("Status"));
                                    maskData.setBlendSubtractOpacity(m_jArry11.getJSONObject("BlendSubtract").getString("Opacity"));
                                    maskData.setBlendSubtractDefaultFile(m_jArry11.getJSONObject("BlendSubtract").getString("DefaultFile"));
                                } catch (Exception e) {
                                }

                                //Ends Blend Effect
                                themeBeen.getArrayList().add(maskData);
                            } catch (Exception e) {
                                // A Masks element that is not an object ends the mask loop, and
                                // masks read before it are kept.
                                e.printStackTrace();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only index 0 of themes is read elsewhere, so the first theme in def.json
                    // decides the background, frame and masks.
                    themes.add(themeBeen);
                } catch (Exception e) {
                    // A failure while adding a theme ends the theme loop, and themes read so far
                    // are kept.
                    e.printStackTrace();
                    break;
                }
            }
        } catch (Exception e) {
            // If def.json can't be read or parsed, themes stays empty.
            e.printStackTrace();
        }

    }

    /**
     * Posts the layer build to run one second later on the calling thread's looper, so it must be
     * called from a thread that has one, such as the main thread. When the delay ends it either
     * closes the dialog or starts the first finalGPUAssignAsyncTask, which builds the mask at the
     * current counter.
     */
    public static void doMasking(String category) throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With no theme or no mask read from def.json there is no layer to
                        // build, and the chain that would index them is skipped.
                        if (themes.isEmpty() || themes.get(0).getArrayList().isEmpty()) {
                            dismissProgress();
                        } else {
                            // Starts the chain at the current counter; each task's onPostExecute
                            // starts the next.
                            new finalGPUAssignAsyncTask().execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the done button, the download panel's close icon and the edit toggle. Clicks on the
     * other views registered here, progress_dialog and imgEdit, only raise AddCounter and fall
     * through the switch.
     */
    @Override
    public void onClick(View view) {
        AddCounter++;
        switch (view.getId()) {

            // Done: copies FL_ImageFinal's drawing cache into CommonUtilities.FinalBitmap, then
            // puts PhotoLabFinalImageFragment in R.id.Container in place of this fragment. If the
            // cache is null the copy throws, and the screen stays as it is.
            case R.id.imgButtonImage:
                try {
                    CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                    PhotoLabFinalImageFragment fragment = new PhotoLabFinalImageFragment();
                    getFragmentManager().beginTransaction().replace(R.id.Container, fragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Closes the download panel and marks it closed; the running download and the queue
            // carry on.
            case R.id.imgClose: {
                DialogCounter = 0;
                CommonUtilities.flyOutQualityDialog(progress_dialog, getActivity());
                break;
            }
            case R.id.imgReset:

                // Entering edit mode: the composite and background are hidden, and RL_EditView
                // shows imgMain with CommonUtilities.Orizanal, draggable through
                // MultiTouchListener, under the frame overlay. The done button is hidden and
                // imgReset shows the confirm icon.
                if (Counter == 0) {
                    Counter = 1;
                    RL_EditView.setVisibility(View.VISIBLE);
                    RL_MagicEffect.setVisibility(View.GONE);
                    imgBgMain.setVisibility(View.GONE);
                    imgMain.setVisibility(View.VISIBLE);
                    imgframe.setVisibility(View.VISIBLE);
                    imgButtonImage.setVisibility(View.GONE);
                    imgReset.setImageResource(R.drawable.ic_true);
                    imgMain.setOnTouchListener(new MultiTouchListener());
                    imgMain.setImageBitmap(CommonUtilities.Orizanal);
                } else {
                    // Leaving edit mode: the frame overlay is hidden before RL_EditView's cache is
                    // built, and the capture becomes CommonUtilities.bitmap. Every mask layer
                    // starts from that bitmap, so the new position of imgMain carries into the
                    // rebuilt layers.
                    Counter = 0;
                    imgframe.setVisibility(View.GONE);

                    RL_EditView.setDrawingCacheEnabled(true);
                    RL_EditView.buildDrawingCache();
                    CommonUtilities.bitmap = Bitmap.createBitmap(RL_EditView.getDrawingCache());
                    RL_MagicEffect.setVisibility(View.VISIBLE);
                    imgBgMain.setVisibility(View.VISIBLE);
                    imgMain.setVisibility(View.GONE);
                    imgEdit.setImageResource(R.drawable.ic_edit);
                    imgMain.setOnTouchListener(null);
                    RL_EditView.destroyDrawingCache();
                    try {
                        // Old layers and GPU contents are removed; the catch covers views that are
                        // already gone.
                        RL_MagicEffect.removeAllViews();
                        RL_GPU.removeAllViews();
                    } catch (Exception e) {

                    }
                    // After 200 ms a new PhotoLabMainFragment replaces this one, and its
                    // onCreateView rebuilds the whole composite from the new
                    // CommonUtilities.bitmap. If the fragment was detached in the meantime,
                    // getActivity() returns null, the call throws, and the error is logged.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                PhotoLabMainFragment fragment = new PhotoLabMainFragment();
                                fm.beginTransaction().replace(R.id.Container, fragment).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);

                }
                break;

        }

    }

    /**
     * Shows an interstitial and moves to PhotoLabFinalImageFragment once the ad is gone, copying
     * FL_ImageFinal's cache as the done button does. With show true it tries AdMob, and a load
     * failure calls nextclick(false) to try StartApp. There, a hidden ad and an ad that was not
     * displayed both lead on to the final screen.
     */
    public void nextclick(boolean show) {
        if (show) {
            AdsConfig.setAdmobInterstitial(new com.google.android.gms.ads.AdListener(){
                @Override
                public void onAdClosed() {
                    try {
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        PhotoLabFinalImageFragment fragment = new PhotoLabFinalImageFragment();
                        getFragmentManager().beginTransaction().replace(R.id.Container, fragment).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onAdFailedToLoad(int i) {
                    nextclick(false);
                }
            });
        } else {
            AdsConfig.setStartAppInterstitialAds(getActivity(), StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                    try {
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        PhotoLabFinalImageFragment fragment = new PhotoLabFinalImageFragment();
                        getFragmentManager().beginTransaction().replace(R.id.Container, fragment).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    try {
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        PhotoLabFinalImageFragment fragment = new PhotoLabFinalImageFragment();
                        getFragmentManager().beginTransaction().replace(R.id.Container, fragment).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reads the whole file as UTF-8 text and removes every match of the trimmed BIT128 preference,
     * leaving the Base64 text that callers decode into image bytes. replaceAll treats the key as a
     * regular expression. Every caller wraps this call in a try, so a read failure, which leaves
     * result null, ends in the caller's catch.
     */
    @SuppressLint("NewApi")
    public static String readFileAsBase64String(String path) {
        String result = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            int size = fileInputStream.available();
            byte[] strBuffer = new byte[size];
            fileInputStream.read(strBuffer);
            fileInputStream.close();
            result = new String(strBuffer, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        String key = appPrefs.getBIT128().trim();
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(key + "\r\n");
        return result.replaceAll(key, "");
    }

    /**
     * Scales each pixel's alpha by opacity/255 and leaves the colour channels as they are, since
     * DST_IN keeps the destination only as far as the drawn colour's alpha allows. Opacity 128
     * gives colour 0x80000000, so a fully opaque pixel ends with an alpha near 128. Only the low
     * eight bits count, so 300 acts as 44. A mutable input is changed in place and returned; an
     * immutable one is copied first.
     */
    public static Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        Bitmap mutableBitmap = bitmap.isMutable()
                ? bitmap
                : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        int colour = (opacity & 0xFF) << 24;
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return mutableBitmap;
    }

    /**
     * Shows a new dialog on mContext that neither the back key nor an outside touch can close;
     * dismissProgress is where it is closed.
     */
    public static void showProgress() {
        progress = new ProgressDialog(mContext);
        progress.setMessage("Please Wait ...");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
    }

    /**
     * Closes the current dialog one second later on the calling thread's looper. Errors, such as a
     * dialog whose window is already gone, are swallowed.
     */
    public static void dismissProgress() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        progress.dismiss();
                    } catch (Exception e) {

                    }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one masked layer for the mask at counter and, in onPostExecute, starts the task for
     * the next mask. doInBackground only works out the theme folder. All view and GPU work is
     * posted to the main thread before the task's result, so the layer is added before
     * onPostExecute decides whether to go on.
     */
    public static class finalGPUAssignAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Mask being built and the folder of its files, shared between doInBackground and the
         * posted runnable.
         */
        PosterizeBeans posterizeBeans;
        String themeFolder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Folder under the frames directory, PipName/PipId, each trimmed and with .zip removed
            // by the same regex as in loadThemeJSON.
            themeFolder = appPrefs.getPipName().trim().replaceAll(".zip", "") + "/" + appPrefs.getPipId().trim().replaceAll(".zip", "");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Turns true when any effect of this mask has status ON, even if building that
                    // filter then fails.
                    boolean check = false;
                    // Every layer starts from a copy of CommonUtilities.bitmap, not from the
                    // previous layer.
                    GPUImageViewCroppedImage.setImage(Bitmap.createBitmap(CommonUtilities.bitmap));
                    // A fresh group per mask, filled in a fixed order whatever order def.json
                    // lists the effects: blur, grayscale, screen blend, pixelation, sepia, sketch,
                    // posterize, then the other blends.
                    filterGroup = new GPUImageFilterGroup();
                    // Mask at the shared counter. An index past the list throws, the outer catch
                    // logs it, and no layer is added.
                    posterizeBeans = themes.get(0).getArrayList().get(counter);
                    try {
                        try {
                            if (posterizeBeans.getBlurStatus().equals("ON")) {
                                try {
                                    // Value must be an integer string: 5 gives sigma 5.0, while
                                    // 2.5 or a missing value throws, adds no blur, and still sets
                                    // check.
                                    float sigma = Integer.parseInt(posterizeBeans.getBlurValue());
                                    blurFilter = new GPUImageGaussianBlurFilter(sigma);
                                    filterGroup.addFilter(blurFilter);
                                } catch (Exception e) {
                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getGrayscaleStatus().equals("ON")) {
                                try {
                                    // Saturation 0.0 removes all colour, which gives grayscale.
                                    GPUImageSaturationFilter grayScaleEffect = new GPUImageSaturationFilter(0.0f);
                                    filterGroup.addFilter(grayScaleEffect);
                                } catch (Exception e) {
                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }


                        /**--------Start for Screen Blend Filter Assignment------**/
                        try {
                            if (posterizeBeans.getBlendScreenStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    // The overlay is the mask's DefaultFile + .txt in the theme
                                    // folder, decoded the same way as the background and then
                                    // stretched to the square.
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendScreenDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageScreenBlendFilter twoinputBlendFilter = new GPUImageScreenBlendFilter();
                                    // Opacity is an integer string applied as alpha: 255 keeps the
                                    // overlay opaque, and 128 makes it about half transparent
                                    // before the blend.
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendScreenOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        /**-----end of Screen Blend Filter Assignment-------**/


                        try {
                            if (posterizeBeans.getPixelationStatus().equals("ON")) {
                                try {
                                    pixelationFilter = new GPUImagePixelationFilter();
                                    // Value may be fractional, such as 10.5; it is parsed as a
                                    // float and passed to setPixel.
                                    float pixelWidthHeight = Float.parseFloat(posterizeBeans.getPixelationValue());
                                    pixelationFilter.setPixel(pixelWidthHeight);
                                    filterGroup.addFilter(pixelationFilter);
                                } catch (Exception e) {
                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getSepiaStatus().equals("ON")) {
                                try {
                                    // Sepia at full intensity, 1.0.
                                    sepiaFilter = new GPUImageSepiaFilter(1.0f);
                                    filterGroup.addFilter(sepiaFilter);
                                } catch (Exception e) {
                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getSketchStatus().equals("ON")) {
                                try {
                                    sketchFilter = new GPUImageSketchFilter();
                                    filterGroup.addFilter(sketchFilter);
                                } catch (Exception e) {
                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getPosterizeStatus().equals("ON")) {
                                try {
                                    // Value is the number of colour levels and must be an integer
                                    // string, or no posterize filter is added.
                                    posterizeFilter = new GPUImagePosterizeFilter(Integer.parseInt(posterizeBeans.getPosterizeValue()));
                                    filterGroup.addFilter(posterizeFilter);
                                } catch (Exception e) {
                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }

                        /**---------- Start of for ALL Blend Filter Assignment ----------**/
                        try {
                            // The remaining blends follow the same steps as the screen blend; only
                            // the filter class and the bean fields differ.
                            if (posterizeBeans.getBlendDifferenceStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendDifferenceDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageDifferenceBlendFilter twoinputBlendFilter = new GPUImageDifferenceBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendDifferenceOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendColorBurnStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendColorBurnDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageColorBurnBlendFilter twoinputBlendFilter = new GPUImageColorBurnBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendColorBurnOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendDodgeStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendDodgeDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageColorDodgeBlendFilter twoinputBlendFilter = new GPUImageColorDodgeBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendDodgeOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendDarkenStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendDarkenDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageDarkenBlendFilter twoinputBlendFilter = new GPUImageDarkenBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendDarkenOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendDisolveStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendDisolveDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageDissolveBlendFilter twoinputBlendFilter = new GPUImageDissolveBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendDisolveOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendExclusionStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendExclusionDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageExclusionBlendFilter twoinputBlendFilter = new GPUImageExclusionBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendExclusionOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendHeardLightStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendHeardLightDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageHardLightBlendFilter twoinputBlendFilter = new GPUImageHardLightBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendHeardLightOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendLightenStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendLightenDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    // Lighten alone turns its overlay before blending. A 180
                                    // degree rotation followed by a horizontal mirror flips it
                                    // upside down, so a mark in the top-left corner ends in the
                                    // bottom-left.
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(180);
                                    Bitmap rotatedBitmap = Bitmap.createBitmap(blendbitmap, 0, 0, blendbitmap.getWidth(), blendbitmap.getHeight(), matrix, true);
                                    Matrix m = new Matrix();
                                    m.preScale(-1, 1);
                                    Bitmap dst = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), m, true);
                                    GPUImageLightenBlendFilter twoinputBlendFilter = new GPUImageLightenBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(dst, Integer.parseInt(posterizeBeans.getBlendLightenOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendAddStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendAddDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageAddBlendFilter twoinputBlendFilter = new GPUImageAddBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendAddOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendDivideStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendDivideDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageDivideBlendFilter twoinputBlendFilter = new GPUImageDivideBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendDivideOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendMultiplyStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendMultiplyDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageMultiplyBlendFilter twoinputBlendFilter = new GPUImageMultiplyBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendMultiplyOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendOverlayStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendOverlayDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageOverlayBlendFilter twoinputBlendFilter = new GPUImageOverlayBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendOverlayOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendColorStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendColorDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageColorBlendFilter twoinputBlendFilter = new GPUImageColorBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendColorOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendHueStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendHueDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageHueBlendFilter twoinputBlendFilter = new GPUImageHueBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendHueOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendSaturationStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendSaturationDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageSaturationBlendFilter twoinputBlendFilter = new GPUImageSaturationBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendSaturationOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendLuminosityStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendLuminosityDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageLuminosityBlendFilter twoinputBlendFilter = new GPUImageLuminosityBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendLuminosityOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendLinearBurnStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendLinearBurnDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageLinearBurnBlendFilter twoinputBlendFilter = new GPUImageLinearBurnBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendLinearBurnOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendSoftLightStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendSoftLightDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageSoftLightBlendFilter twoinputBlendFilter = new GPUImageSoftLightBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendSoftLightOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (posterizeBeans.getBlendSubtractStatus().equals("ON")) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    byte[] blendImageData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendSubtractDefaultFile() + ".txt"), Base64.DEFAULT);
                                    Bitmap blendImage = BitmapFactory.decodeByteArray(blendImageData, 0, blendImageData.length, options);
                                    Bitmap blendbitmap = scaleBitmap(blendImage, DisplayWidth, DisplayHeight);
                                    GPUImageSubtractBlendFilter twoinputBlendFilter = new GPUImageSubtractBlendFilter();
                                    twoinputBlendFilter.setBitmap(adjustOpacity(blendbitmap, Integer.parseInt(posterizeBeans.getBlendSubtractOpacity())));
                                    filterGroup.addFilter(twoinputBlendFilter);
                                } catch (Exception e) {

                                }
                                check = true;
                            }
                        } catch (Exception e) {
                        }

                        Bitmap layerBitmap = null;
                        /** ---------------------- End of for ALL Blend Filter Assignment -----------------------**/
                        if (check == true) {
                            try {
                                GPUImageViewCroppedImage.setFilter(filterGroup);
                                layerBitmap = Bitmap.createBitmap(GPUImageViewCroppedImage.capture());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            layerBitmap = CommonUtilities.bitmap;
                        }

                        try {
                            LayoutInflater inflater = mContext.getLayoutInflater();
                            // Each layer inflates its own view, with the image and the mask
                            // container both sized to the square.
                            View layerView = inflater.inflate(R.layout.clg_layout_mask_raw1, null, false);
                            ImageView imgCroppedImage = (ImageView) layerView.findViewById(R.id.imgCroppdImage);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight);
                            imgCroppedImage.setLayoutParams(params);
                            imgCroppedImage.setAdjustViewBounds(true);
                            MaskableFrameLayout maskableLayout = (MaskableFrameLayout) layerView.findViewById(R.id.imgMaskableFrameLayout);
                            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight);
                            maskableLayout.setLayoutParams(params1);
                            maskableLayout.setDrawingCacheEnabled(true);
                            maskableLayout.buildDrawingCache();
                            imgCroppedImage.setImageBitmap(layerBitmap);
                            // The layer stays draggable only for a theme with a single mask and no
                            // effect on; otherwise touch handling is removed.
                            if (themes.get(0).getArrayList().size() > 1 || check == true) {
                                imgCroppedImage.setOnTouchListener(null);
                            } else {
                                imgCroppedImage.setOnTouchListener(new MultiTouchListener());
                            }

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // The mask image is MaskName + .txt. It is decoded, stretched to the
                            // square and set on the maskable layout, and the shared mBitmapBrush
                            // is cleared once the drawable holds it. If reading the mask fails,
                            // the catch skips addView and the layer is dropped.
                            byte[] maskData = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.MaskName + ".txt"), Base64.DEFAULT);
                            CommonUtilities.mBitmapBrush = BitmapFactory.decodeByteArray(maskData, 0, maskData.length, options);
                            CommonUtilities.mBitmapBrush = scaleBitmap(CommonUtilities.mBitmapBrush, DisplayWidth, DisplayHeight);
                            maskableLayout.setMask(new BitmapDrawable(mContext.getResources(), CommonUtilities.mBitmapBrush));
                            CommonUtilities.mBitmapBrush = null;
                            // Layers are added in mask order, so later masks draw above earlier
                            // ones.
                            RL_MagicEffect.addView(layerView);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Tasks are chained one at a time, so only one mask is built at any moment. Each task
            // handles the mask at index counter and starts the next task while the theme has
            // masks past counter. Otherwise counter goes back to 0, so the next rebuild starts
            // from the first mask again.
            if ((themes.get(0).getArrayList().size()) > (counter + 1)) {
                counter++;
                new finalGPUAssignAsyncTask().execute();
            } else {
                counter = 0;
                // After the last mask, RL_MagicEffect takes the square size, the GPU view is
                // hidden and the dialog is closed.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                RL_MagicEffect.setLayoutParams(params);
                GPUImageViewCroppedImage.setVisibility(View.GONE);
                dismissProgress();
            }
        }
    }

    /**
     * Returns false, so touches that reach this listener are never consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Adapter for the preview strip. Each cell shows a local preview when its theme is on disk and
     * a remote one otherwise. A tap either rebuilds the composite from that theme or queues its
     * download through the fragment's stack and panel.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
        private Context mContext;
        private ArrayList<PhotoFrameBeans1> arrayList;
        private Activity activity;
        public ProgressDialog progressDialog;
        RewardedVideoAd mRewardedVideoAd;
        Display display;

        /**
         * Screen size read once in the constructor; width sets the icon sizes in ViewHolder.
         */
        int height, width, w, pos;
        boolean rewardFlag = false;
        public boolean AddLoadedFlag = false;
        boolean currentDownloadingFlag = false;
        String CategoryName = "";


        public GridAdapter(Context context, ArrayList<PhotoFrameBeans1> arrayList) {
            mContext = context;
            this.arrayList = arrayList;
            activity = (Activity) context;

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading Video AD...");
            progressDialog.setTitle("Advertisement");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);

            display = activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();
            // 28 percent of the width, which is 302 px on a 1080 px screen.
            w = (width * 28) / 100;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.magicpip_buttom_sub_adapter_layout, parent, false);
            mContext = parent.getContext();

            return new ViewHolder(view);
        }

        /**
         * Binds one preview cell. An item whose category is the text null returns right after the
         * download icon is shown, so this call never makes its card visible. Both levels of the
         * body are in try blocks, so a failing lookup leaves the cell partly bound and is logged.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                holder.download_icon.setVisibility(View.VISIBLE);
                if (arrayList.get(position).getCategoryName().equalsIgnoreCase("null"))
                    return;
                holder.card_view.setVisibility(View.VISIBLE);
                // Relative path of the theme folder as isFileFound receives it: spaces in PipName
                // become %20, and .zip is stripped from DirName by regex. A def.json there means
                // the theme is on disk.
                String filePath = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");
                try {
                    String dirString = arrayList.get(position).getDirName().trim().replaceAll(" ", "%20");
                    String filename = arrayList.get(position).getDirName().trim();
                    boolean fileFound = CommonUtilities.isFileFound(filePath, "def.json");
                    if (fileFound == true) {
                        holder.download_icon.setVisibility(View.GONE);
                        String root = Environment.getExternalStorageDirectory().toString();
                        // The local preview is DirName with .zip replaced by .jpg, so city.zip
                        // gives city.jpg, inside the theme folder.
                        Uri myUri = Uri.fromFile(new File(root + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" +
                                arrayList.get(position).getDirName().replaceAll(".zip", "") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")));
                        holder.imageView.setImageURI(myUri);
                    } else {
                        // Not on disk: Picasso loads the preview from PhotoLabURL + Previews + the
                        // same .jpg name, and the URL is logged.
                        Picasso.with(mContext).load(appPrefs.getPhotoLabURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")).into(holder.imageView);
                        Log.e("PhotoLabs", appPrefs.getPhotoLabURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg"));
                    }

                    // Queued and downloading positions show the progress overlay.
                    if (stack.contains(position)) {
                        holder.LL_Progress.setVisibility(View.VISIBLE);
                    } else {
                        holder.LL_Progress.setVisibility(View.GONE);
                    }
                    // The position is stored as a string tag and read back when the cell is
                    // tapped.
                    holder.imageView.setTag(position + "");
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                int position = (Integer.parseInt(v.getTag().toString()));
                                String pipId = arrayList.get(position).getDirName().trim();
                                // PipId is saved before the check, so loadThemeJSON and
                                // Square_doMasking read this item's folder.
                                appPrefs.setPipId(pipId);
                                if (CommonUtilities.isFileFound(CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" +
                                        arrayList.get(position).getDirName().replaceAll(".zip", ""), "def.json")) {
                                    // On disk: a new dialog is shown, old layers are cleared and
                                    // the composite is rebuilt for this theme, which ends with
                                    // dismissProgress.
                                    showProgress();
                                    try {
                                        RL_MagicEffect.removeAllViews();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    appPrefs.setPipName(appPrefs.getPipName());
                                    Square_doMasking(appPrefs.getPipId());
                                } else {
                                    // Not on disk: the position is queued once, and a download
                                    // starts only when none is running, so later taps wait for
                                    // nextDownload. The panel shows Downloading, with the close
                                    // icon hidden until the download ends.
                                    if (!stack.contains(position))
                                        stack.add(position);

                                    if (!currentDownloadingFlag) {
                                        currentDownloadingFlag = true;
                                        DialogCounter = 1;
                                        CommonUtilities.flyinQualityDialog(progress_dialog, getActivity());
                                        imgClose.setVisibility(View.INVISIBLE);
                                        progressBar2.setVisibility(View.VISIBLE);
                                        AppName.setText("Downloading...");
                                        Download(position);
                                    }
                                    holder.LL_Progress.setVisibility(View.VISIBLE);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks up the cell's views as fields. It sizes the download icon to 3 percent and the
         * lock icon to 4 percent of the screen width, each with a 1 percent margin on the left,
         * top and right. On a 1080 px screen that gives 32 px and 43 px icons with 10 px margins.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageView = (ImageView) itemView.findViewById(R.id.ThemePreviewImage);
            protected ImageView download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
            FrameLayout LL_Progress = (FrameLayout) itemView.findViewById(R.id.LL_Progress);
            protected ImageView lock = (ImageView) itemView.findViewById(R.id.lock);
            FrameLayout card_view = (FrameLayout) itemView.findViewById(R.id.card_view);

            public ViewHolder(View itemView) {
                super(itemView);
                FrameLayout.LayoutParams m_sp = new FrameLayout.LayoutParams(width * 3 / 100, width * 3 / 100);
                m_sp.setMargins(width * 1 / 100, width * 1 / 100, width * 1 / 100, 0);
                download_icon.setLayoutParams(m_sp);

                FrameLayout.LayoutParams lock_sp = new FrameLayout.LayoutParams(width * 4 / 100, width * 4 / 100);
                lock_sp.setMargins(width * 1 / 100, width * 1 / 100, width * 1 / 100, 0);
                lock.setLayoutParams(lock_sp);
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position is its own view type, so RecyclerView reuses a holder only for the same
         * position, and one cell's visibility settings never carry over to another item.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Enqueues the theme zip with DownloadManager into the temp folder, over Wi-Fi or mobile
         * data but not while roaming. encodedZipName, zipName and request stay in fields for the
         * receiver to use.
         */
        private void Download(int position) {

            // The temp folder is created if missing, because the request saves the zip there under
            // zipName.
            File file = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/");
            if (!file.exists()) {
                file.mkdirs();
            }
            // DownloadManager is obtained through MainActivity.activity.
            downloadManager = (DownloadManager) MainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);
            encodedZipName = arrayList.get(position).getDirName().trim().replaceAll(" ", "%20");
            zipName = arrayList.get(position).getDirName();
            zipName = zipName.trim();
            CategoryName = arrayList.get(position).getCategoryName().replace(" ", "");
            // The URL is PhotoLabURL + PhotoFrames + DirName as stored, not the %20 form kept in
            // encodedZipName.
            final Uri uri = Uri.parse(appPrefs.getPhotoLabURL() + CommonUtilities.PhotoFrames + arrayList.get(position).getDirName());
            request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("Themes Downloading")
                    .setDescription("Themes Downloading, Please Wait ...")
                    .setDestinationInExternalPublicDir(CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/", zipName);
            // The system notification stays visible after the download completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The new id replaces downloadId, so from now on the receiver checks only this
            // request.
            downloadId = downloadManager.enqueue(request);
            IntentFilter intentfilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // A receiver is registered on every Download call and unregistered by nextDownload.
            // Each completion broadcast is checked against downloadId, the id of the latest
            // enqueued request.
            activity.registerReceiver(downloadReceiver, intentfilter);
        }

        /**
         * Runs on every download-complete broadcast while registered and reads the status of
         * downloadId. On success the zip is unzipped and deleted; on failure the panel shows
         * Error. In both cases nextDownload moves the queue on. Any other status, or no row for
         * the id, leaves the receiver registered and the queue unchanged.
         */
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {

                        try {
                            request.setDescription("Please Wait ...");
                            // The archive is saved in the temp folder under zipName and unzipped
                            // into the folder for the current PipName. Its def.json is what later
                            // makes the item count as downloaded.
                            File zipFile = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/" + zipName);
                            CommonUtilities.unzip(zipFile, Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20"));
                            // If the zip could not be deleted, only the request description
                            // changes; the queue moves on either way.
                            boolean deleted = zipFile.delete();
                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Completed");
                            imgClose.setVisibility(View.VISIBLE);
                            if (!deleted) {
                                request.setDescription("Download Complete");
                            }
                            // Ends this download and starts the next queued one.
                            nextDownload();

                        } catch (IOException e) {
                            e.printStackTrace();
                            // An archive that can't be unpacked ends like a failed download.
                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Error");
                            imgClose.setVisibility(View.VISIBLE);
                            nextDownload();
                        }

                    } else if (c.getInt(columnIndex) == DownloadManager.STATUS_FAILED) {
                        progressBar2.setVisibility(View.GONE);
                        AppName.setText("Error");
                        imgClose.setVisibility(View.VISIBLE);
                        request.setDescription("Download failed");
                        nextDownload();

                    }
                }
                c.close();
            }
        };

        /**
         * Ends the download at the head of the queue, done or failed: stops listening and starts
         * the next queued one, whose Download call listens again. An empty queue makes remove(0)
         * throw, and the catch swallows it.
         */
        private void nextDownload() {
            try {
                // Unregistered before the next Download registers it again, so at most one
                // registration is active at a time.
                activity.unregisterReceiver(downloadReceiver);
                // The head of the queue is the position that just finished.
                stack.remove(0);
                if (stack.size() != 0)
                    Download(stack.get(0));
                else
                    currentDownloadingFlag = false;
            } catch (Exception e) {

            } finally {
                // Refreshes every cell, so finished items lose the progress overlay and show their
                // local preview.
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

}
