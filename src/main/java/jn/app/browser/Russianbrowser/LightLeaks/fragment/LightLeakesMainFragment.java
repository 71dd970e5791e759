/*
 * Builds a layered photo effect from a downloaded theme and shows it under a background and frame.
 * Theme settings come from def.json in the theme folder on external storage. Each image layer is
 * stored as text that is stripped of the stored key and then Base64-decoded. Start-up runs
 * Square_doMasking first, which composes the base image in RL_CPU, unless the edit toggle is
 * returning; either way Portrait_doMasking follows, then doMasking. doMasking starts
 * finalGPUAssignAsyncTask, which chains itself once per mask, filtering the base image on the GPU
 * and stacking one masked layer per pass in RL_MagicEffect. GridAdapter lists the themes from the
 * database and queues missing ones for DownloadManager. State is shared through static fields here
 * and in CommonUtilities.
 */
package jn.app.browser.Russianbrowser.LightLeaks.fragment;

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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import jn.app.browser.Russianbrowser.LightLeaks.activity.LightLeakesFrameActivity;
import jn.app.browser.Russianbrowser.LightLeaks.fragment.filter.LightLeakesFinalImageFragment;
import jn.app.browser.Russianbrowser.MaskableFrameLayout.MaskableFrameLayout;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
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
 * Handles the header buttons, the edit toggle and the dialog close button through onClick. onTouch
 * is registered nowhere in the shown code and consumes nothing. Almost all views and pipeline
 * state are static, so they outlive any single instance; the edit toggle replaces this fragment
 * with a fresh instance, and that instance reassigns the statics in onCreateView.
 */
public class LightLeakesMainFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Static views are reassigned by FindControls on every onCreateView. Until then they hold the
     * views of the previous instance, or null before the first instance is created.
     */
    public static RecyclerView Theme_recycler_view;
    public static RelativeLayout RL_MagicEffect;
    public static GPUImageGaussianBlurFilter blurFilter;
    public static GPUImagePixelationFilter pixelationFilter;
    public static GPUImageSepiaFilter sepiaFilter;
    public static GPUImagePosterizeFilter posterizeFilter;
    /**
     * Rebuilt at the start of every mask pass in finalGPUAssignAsyncTask. It holds only the
     * filters whose status is "ON" for the current mask.
     */
    public static GPUImageFilterGroup filterGroup;
    public static boolean SPFlag = true;
    /**
     * Index of the mask in themeList.get(0) that the current finalGPUAssignAsyncTask pass handles.
     * onPostExecute advances it by one and resets it to 0 after the last mask. For three masks,
     * the passes run with 0, 1 and 2, and the value is then reset to 0.
     */
    public static int counter = 0;
    public static GPUImageSketchFilter sketchFilter;
    public static AppPrefs appPrefs;
    /**
     * Incremented once per onClick call, whatever view was clicked.
     */
    public static int AddCounter = 1;
    /**
     * Set to 1 when the grid starts a download and shows the dialog, and back to 0 when imgClose
     * flies the dialog out.
     */
    public static int DialogCounter = 0;
    static ImageView imgframeMain;
    static ImageView imgframe;
    /**
     * Size of the working canvas that every layer is scaled to. The height is always 140% of the
     * width, in integer math: 1080 wide gives (1080 * 140) / 100 = 1512 high.
     */
    static int DisplayWidth, DisplayHeight;
    /**
     * External storage root. Every theme path below is this plus CommonUtilities.SDCardPath plus
     * CommonUtilities.frames plus the folder names.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();
    /**
     * Theme rows for the current pip name, loaded from DatabaseAdapter. GridAdapter keeps this
     * same list object, so refilling it changes what the grid shows.
     */
    private static ArrayList<PhotoFrameBeans1> arrayList;
    /**
     * Themes parsed from the THEMES array of def.json. Only the entry at index 0 is read, for the
     * background, the frame and the mask list. Each call to startDecodingPortraitFrameData
     * replaces the list.
     */
    private static ArrayList<ThemeBeen> themeList;
    /**
     * The host activity, held statically so that static helpers such as showProgress and the
     * runOnUiThread calls in the tasks can reach it. onCreateView must have run before any of
     * them.
     */
    private static Activity mContext;
    /**
     * GPU view inflated by Portrait_doMasking. Each mask pass loads the base image into it,
     * applies filterGroup and captures the rendered result.
     */
    private static GPUImageView GPUImageViewCroppedImage;
    private static ImageView imgBgMain;
    private static RelativeLayout FL_ImageFinal;
    private static RelativeLayout RL_EditView;

    /**
     * Each showProgress call overwrites this reference, so dismissProgress closes only the most
     * recently created dialog.
     */
    private static ProgressDialog progress;
    /**
     * Holder of the inflated mask layouts. Square_doMasking captures its drawing cache to build
     * the base image, and Portrait_doMasking puts the GPU layout into it.
     */
    private static RelativeLayout RL_CPU;
    GridAdapter gridAdapter;
    JSONObject jsonObject;
    LinearLayoutManager linearLayoutManager;
    ImageView imgEdit;
    ImageView imgMain;
    ImageView imgButtonImage;
    ImageView imgReset;
    boolean isSPFlag = true;
    DatabaseAdapter databaseAdapter;
    Display display;
    ImageView imgClose;
    ImageView fl_adplaceholder1;
    ImageView imageview;
    ProgressBar progressBar2;
    TextView txtMessage;
    TextView txtClose;
    TextView AppName;
    TextView AddAppName;
    /**
     * The download fields (request, downloadManager, zipName, downloadId) describe the one
     * download in flight. Each Download call overwrites them, and downloadReceiver reads them when
     * a completion broadcast arrives.
     */
    DownloadManager.Request request;
    DownloadManager downloadManager;
    String encodedDirName;
    String zipName;
    RelativeLayout progress_dialog;
    long downloadId;
    /**
     * Grid positions waiting for download, in click order. The head is the download in flight.
     * onBindViewHolder shows a progress overlay for every position in it. FindControls creates a
     * new empty list for each fragment instance.
     */
    ArrayList<Integer> stack;
    LinearLayout LL_MainAddArea;
    private RelativeLayout adView;
    LinearLayout toolbar_area;
    /**
     * Builds the screen and starts the image pipeline. All setup errors inside the try are only
     * printed, and the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lightmagic_fragment_main, container, false);

        // The list must be filled before BindThemeData, because the adapter keeps this same list
        // instead of a copy.
        databaseAdapter = new DatabaseAdapter(getActivity());
        arrayList = new ArrayList<>();
        appPrefs = new AppPrefs(getActivity());
        mContext = getActivity();
        arrayList.addAll(databaseAdapter.getAllcategorydata(appPrefs.getPipName()));

        try {


            // HeaderControls and FindControls must run before the rest. They assign the views the
            // pipeline touches, and FindControls sets display, which is read two lines below.
            HeaderControls(view);
            FindControls(view);
            BindThemeData();

            // This dialog stays up until finalGPUAssignAsyncTask finishes its last mask and calls
            // dismissProgress.
            showProgress();
            DisplayWidth = display.getWidth();
            DisplayHeight = (DisplayWidth * 140) / 100;

            // Counter is 1 only when the edit toggle set it and then replaced the fragment. In
            // that case CommonUtilities.bitmap already holds the edited image, so the square
            // composition is skipped and the flag is cleared for the next start. Otherwise
            // Square_doMasking builds the base image first and then calls Portrait_doMasking
            // itself.
            if (LightLeakesFrameActivity.Counter == 1) {
                LightLeakesFrameActivity.Counter = 0;
                try {
                    RL_CPU.removeAllViews();
                    Portrait_doMasking();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                new Square_doMasking().execute();
            }
            // These dialog views are used later by the grid click handler and downloadReceiver. If
            // anything earlier in this try throws, they stay null for this instance.
            progress_dialog = view.findViewById(R.id.progress_dialog);

            LL_MainAddArea = view.findViewById(R.id.LL_MainAddArea);

            imgClose = view.findViewById(R.id.imgClose);
            fl_adplaceholder1 = view.findViewById(R.id.fl_adplaceholder1);
            imageview = view.findViewById(R.id.imageview);
            progressBar2 = view.findViewById(R.id.progressBar2);
            txtMessage = view.findViewById(R.id.txtMessage);
            txtClose = view.findViewById(R.id.txtClose);
            AppName = view.findViewById(R.id.AppName);
            AddAppName = view.findViewById(R.id.AddAppName);

            imgClose.setOnClickListener(this);
            progress_dialog.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        adView = view.findViewById(R.id.adView);

        // The banner is requested only when ConnectivityChangeReceiver reports a connection.
        // Offline, the ad area is collapsed so that it takes no space.
        if (ConnectivityChangeReceiver.isConnected()) {
            loadBannerAd(true, false, false);
        } else {
            adView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the banner views every time the fragment stops. The empty catch absorbs the case
        // where adView was never found.
        try {
            adView.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Exactly one network is tried per call, picked by the first true flag. A Facebook error
     * retries with AdMob, and an AdMob load failure retries with StartApp, which has no further
     * fallback. An exception while building any banner hides the ad area.
     */
    private void loadBannerAd(boolean fbBannerState, boolean admobBannerState, boolean startAppBannerState) {
        try {
            if (fbBannerState) {
                //FacebookAd
                adView.addView(AdsConfig.setFbBanner(mContext, new AdListener() {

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

            } else if (admobBannerState) {
                //AdMob
                adView.addView(AdsConfig.setAdmobBanner(mContext, new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loadBannerAd(false, false, true);
                    }
                }));
            } else if (startAppBannerState) {
                //StartApp
                adView.addView(AdsConfig.setStartAppBanner(getActivity()));

            }
        } catch (Exception e) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the header title from AppPrefs.getFrameName(), which needs appPrefs to be assigned
     * first, as onCreateView does. It shows imgReset with the edit icon as the edit-mode toggle,
     * and routes both header buttons to onClick.
     */
    private void HeaderControls(View v) {

        imgButtonImage = v.findViewById(R.id.imgButtonImage);
        imgBgMain = v.findViewById(R.id.imgBgMain);
        imgButtonImage.setVisibility(View.VISIBLE);


        TextView txtHeader = v.findViewById(R.id.txtHeaderName);
        txtHeader.setText(appPrefs.getFrameName());

        imgReset = v.findViewById(R.id.imgReset);
        imgReset.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
        imgReset.setVisibility(View.VISIBLE);
        imgReset.setOnClickListener(this);

        LinearLayout LL_Done = v.findViewById(R.id.LL_Done);

        LL_Done.setVisibility(View.VISIBLE);
        imgButtonImage.setOnClickListener(this);
    }

    /**
     * Looks up the working views and enables their drawing caches. Their contents are later copied
     * with getDrawingCache: FL_ImageFinal in onClick and nextclick, and RL_CPU in
     * Square_doMasking. If any lookup throws, the later assignments in this try are skipped and
     * those fields keep their earlier values.
     */
    private void FindControls(View v) {

        Theme_recycler_view = v.findViewById(R.id.Theme_recycler_view);
        try {
            display = getActivity().getWindowManager().getDefaultDisplay();
            imgEdit = v.findViewById(R.id.imgEdit);
            imgMain = v.findViewById(R.id.imgMain);
            imgframe = v.findViewById(R.id.imgframe);
            imgframeMain = v.findViewById(R.id.imgframeMain);

            imgEdit.setOnClickListener(this);
            RL_MagicEffect = v.findViewById(R.id.RL_MagicEffect);
            RL_MagicEffect.setDrawingCacheEnabled(true);
            RL_MagicEffect.buildDrawingCache();

            RL_CPU = v.findViewById(R.id.RL_CPU);
            RL_CPU.setDrawingCacheEnabled(true);
            RL_CPU.buildDrawingCache();

            FL_ImageFinal = v.findViewById(R.id.FL_ImageFinal);
            FL_ImageFinal.setDrawingCacheEnabled(true);
            FL_ImageFinal.buildDrawingCache();

            RL_EditView = v.findViewById(R.id.RL_EditView);
            stack = new ArrayList<>();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the themes as one horizontal row. The adapter receives the arrayList filled in
     * onCreateView.
     */
    public void BindThemeData() {
        linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        Theme_recycler_view.setLayoutManager(linearLayoutManager);
        gridAdapter = new GridAdapter(getActivity(), arrayList);
        Theme_recycler_view.setAdapter(gridAdapter);
    }

    /**
     * Reads the whole def.json of the selected theme as UTF-8 text and returns it, or returns null
     * if any step throws. For pip name "Light Leaks" and id "t1.zip", the path ends in
     * "Light%20Leaks/t1/def.json". replaceAll takes ".zip" as a regular expression, so any one
     * character followed by "zip" is removed.
     */
    @SuppressLint("NewApi")
    public String loadPortraitJSON() {
        String json = null;

        try {
            File file = new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + appPrefs.getPipId().replaceAll(".zip", "") + "/" + "def.json");
            FileInputStream stream = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Draws the source into a new ARGB_8888 bitmap of exactly newWidth by newHeight. X and Y are
     * scaled separately, so the aspect ratio is not kept. For example, 500x700 into 1080x1512 uses
     * scaleX 2.16 and scaleY 2.16. The source bitmap is left as it is.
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
        // FILTER_BITMAP_FLAG smooths the pixels while they are scaled.
        canvas.drawBitmap(bitmapToScale, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    // Crops away the fully transparent border around the bitmap's content.
    static Bitmap trim(Bitmap b1) {

        // The bounds start as the full bitmap, so if no nonzero pixel is found the whole bitmap is
        // returned unchanged. Only a pixel whose whole ARGB value is 0 counts as empty; a pixel
        // with alpha 0 but some colour bits still counts as content.
        int minX = 0;
        int minY = 0;
        int maxX = b1.getWidth() - 1;
        int maxY = b1.getHeight() - 1;
        int[] pixels = new int[b1.getWidth() * b1.getHeight()];

        b1.getPixels(pixels, 0, b1.getWidth(), 0, 0,
                b1.getWidth(), b1.getHeight());

        // The four scans run in order: left column, top row (from minX on), right column, then
        // bottom row, each limited by the bounds already found. In a 10x10 bitmap whose content
        // covers columns 2 to 5 and rows 3 to 7, the result is createBitmap(b1, 2, 3, 4, 5).
        loopMinX:
        for (int x = 0; x < b1.getWidth(); x++) {
            for (int y = 0; y < b1.getHeight(); y++) {
                if (pixels[x + y * b1.getWidth()] != 0) {
                    minX = x;
                    break loopMinX;
                }
            }
        }

        loopMinY:
        for (int y = 0; y < b1.getHeight(); y++) {
            for (int x = minX; x < b1.getWidth(); x++) {
                if (pixels[x + y * b1.getWidth()] != 0) {
                    minY = y;
                    break loopMinY;
                }
            }
        }

        loopMaxX:
        for (int x = b1.getWidth() - 1; x >= minX; x--) {
            for (int y = b1.getHeight() - 1; y >= minY; y--) {
                if (pixels[x + y * b1.getWidth()] != 0) {
                    maxX = x;
                    break loopMaxX;
                }
            }
        }

        loopMaxY:
        for (int y = b1.getHeight() - 1; y >= minY; y--) {
            for (int x = b1.getWidth() - 1; x >= minX; x--) {
                if (pixels[x + y * b1.getWidth()] != 0) {
                    maxY = y;
                    break loopMaxY;
                }
            }
        }

        return Bitmap.createBitmap(b1, minX, minY, maxX - minX + 1, maxY
                - minY + 1);

    }

    /**
     * The result takes the size of bmp2. bmp2 is drawn first and bmp1 is drawn on top of it at the
     * origin, so bmp1 covers bmp2, and any part of bmp1 beyond bmp2's size is cut off.
     */
    public static Bitmap merge(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp2.getWidth(), bmp2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp2, new Matrix(), null);
        canvas.drawBitmap(bmp1, 0, 0, null);
        Log.i("TAG", "Image Created");
        return bmOverlay;
    }

    /**
     * Rebuilds the themed view for the current pip name and id. It clears both containers, rereads
     * def.json, adds the GPU layout to RL_CPU, loads the background and frame of theme 0, and then
     * starts the mask passes through doMasking. Each stage has its own catch, so a missing image
     * only hides its view, and the mask passes still start.
     */
    public void Portrait_doMasking() throws IOException {

        try {
            RL_MagicEffect.removeAllViews();
            RL_CPU.removeAllViews();

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {


            // Must run before anything else here, because the background, the frame and every mask
            // pass read themeList.get(0).
            startDecodingPortraitFrameData();

            LayoutInflater lInflater = mContext.getLayoutInflater();
            View maskLayout = lInflater.inflate(R.layout.clg_layout_mask_portratit, null, false);

            GPUImageViewCroppedImage = maskLayout.findViewById(R.id.GPUImageViewCroppedImage);

            RelativeLayout RL_GPU = maskLayout.findViewById(R.id.RL_GPU);
            // The GPU surface uses the same DisplayWidth by DisplayHeight canvas as every layer,
            // so captured results line up with the masks.
            RL_GPU.setLayoutParams(new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight));
            RL_GPU.setDrawingCacheEnabled(true);
            RL_GPU.buildDrawingCache();

            RL_CPU.addView(maskLayout);

            RelativeLayout.LayoutParams parms1 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
            RL_EditView.setLayoutParams(parms1);
            // The edit view stays hidden until the imgReset toggle shows it.
            RL_EditView.setVisibility(View.GONE);

            String folderName;
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Relative theme folder, for example "Light%20Leaks/t1". The same expression is used
            // again in finalGPUAssignAsyncTask.
            folderName = appPrefs.getPipName().replace(" ", "%20") + "/" + appPrefs.getPipId().replaceAll(".zip", "");


            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
            FL_ImageFinal.setLayoutParams(layoutParams);

            //load BG
            try {
                // The background file named by BG is decoded only if it exists, and it is scaled
                // to the canvas. If it is missing the view is hidden. If themeList is empty,
                // get(0) throws, and the catch leaves imgBgMain as it was.
                if (new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + themeList.get(0).getBG()).exists()) {
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                    byte[] decodedString = android.util.Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + themeList.get(0).getBG()), android.util.Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                    bitmap = scaleBitmap(bitmap, DisplayWidth, DisplayHeight);
                    imgBgMain.setVisibility(View.VISIBLE);
                    imgBgMain.setLayoutParams(layoutParams2);
                    imgBgMain.setImageBitmap(bitmap);
                } else {
                    imgBgMain.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //load Frame
            try {
                // The same frame bitmap is set on both imgframe, the overlay used in edit mode,
                // and imgframeMain. If the file is missing, both are hidden.
                if (new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + themeList.get(0).getFrame()).exists()) {
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                    byte[] decodedString = android.util.Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + themeList.get(0).getFrame()), android.util.Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);

                    bitmap = scaleBitmap(bitmap, DisplayWidth, DisplayHeight);

                    imgframe.setVisibility(View.VISIBLE);
                    imgframeMain.setVisibility(View.VISIBLE);

                    imgframe.setLayoutParams(layoutParams2);
                    imgframe.setImageBitmap(bitmap);

                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                    imgframeMain.setLayoutParams(layoutParams1);
                    imgframeMain.setImageBitmap(bitmap);
                } else {
                    imgframeMain.setVisibility(View.GONE);
                    imgframe.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Only starts the delayed mask passes. All the layers are produced later by
                // finalGPUAssignAsyncTask.
                doMasking(appPrefs.getPipName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns def.json into ThemeBeen objects, one per THEMES entry, each with BG, flag, Frame and
     * one PosterizeBeans per Masks element. A null or malformed JSON string throws before any
     * theme is added, leaving themeList empty; finalGPUAssignAsyncTask and its onPostExecute check
     * for that case.
     */
    public void startDecodingPortraitFrameData() {
        themeList = new ArrayList<>();
        JSONArray jsonArray;
        try {
            if (themeList.size() > 0) {
                themeList.clear();
            }

            // Expected shape, for example:
            // {"THEMES":[{"BG":"bg.txt","flag":"0","Frame":"f.txt","Masks":[{"MaskName":"m1","Blur":{"Status":"ON","Value":"5"},"BlendScreen":{"Status":"ON","Opacity":"128","DefaultFile":"s1"}}]}]}.
            jsonArray = new JSONObject(loadPortraitJSON()).getJSONArray("THEMES");

            for (int i = 0; i < jsonArray.length(); i++) {
                // jsonObject is an instance field, overwritten for every theme entry.
                jsonObject = jsonArray.getJSONObject(i);
                // If BG, flag, Frame or Masks is missing, the catch below stops reading masks for
                // this theme. The partly filled theme is still added to the list.
                ThemeBeen themeBeen = new ThemeBeen("", "", "", new ArrayList<>());
                try {
                    themeBeen.setBG(jsonObject.getString("BG"));
                    themeBeen.setSflag(jsonObject.getString("flag"));
                    themeBeen.setFrame(jsonObject.getString("Frame"));
                    JSONArray masks = jsonObject.getJSONArray("Masks");
                    for (int j = 0; j < masks.length(); j++) {
                        JSONObject mask = masks.getJSONObject(j);

                        PosterizeBeans posterizeBeans = new PosterizeBeans();
                        // Each effect is read in its own try, so a mask that lacks that effect's
                        // key skips only that effect. A setter called before a later key fails
                        // keeps its value: a Blur with Status but no Value stores the status only.
                        try {
                            posterizeBeans.setBlurStatus(mask.getJSONObject("Blur").getString("Status"));
                            posterizeBeans.setBlurValue(mask.getJSONObject("Blur").getString("Value"));
                        } catch (Exception e) {

                        }
                        try {
                            posterizeBeans.setPixelationStatus(mask.getJSONObject("Pixelation").getString("Status"));
                            posterizeBeans.setPixelationValue(mask.getJSONObject("Pixelation").getString("Value"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setSepiaStatus(mask.getJSONObject("Sepia").getString("Status"));
                        } catch (Exception e) {
                        }

                        try {
                            posterizeBeans.setGrayscaleStatus(mask.getJSONObject("Grayscale").getString("Status"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setMonochromeStatus(mask.getJSONObject("Monochrome").getString("Status"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setSketchStatus(mask.getJSONObject("Sketch").getString("Status"));
                        } catch (Exception e) {

                        }


                        try {
                            // MaskName names the mask image file. finalGPUAssignAsyncTask appends
                            // ".txt" to it, so "m1" loads m1.txt.
                            posterizeBeans.setMaskName(mask.getString("MaskName"));
                        } catch (Exception e) {

                        }

                        //set Posterize
                        try {
                            posterizeBeans.setPosterizeStatus(mask.getJSONObject("Posterize").getString("Status"));
                            posterizeBeans.setPosterizeValue(mask.getJSONObject("Posterize").getString("Value"));
                        } catch (Exception e) {

                        }

                        //set Curve
                        try {
                            posterizeBeans.setCurveStatus(mask.getJSONObject("Curve").getString("Status"));
                            posterizeBeans.setCurveDefaultFile(mask.getJSONObject("Curve").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        //set BlendDifference
                        try {
                            posterizeBeans.setBlendDifferenceStatus(mask.getJSONObject("BlendDifference").getString("Status"));
                            posterizeBeans.setBlendDifferenceOpacity(mask.getJSONObject("BlendDifference").getString("Opacity"));
                            posterizeBeans.setBlendDifferenceDefaultFile(mask.getJSONObject("BlendDifference").getString("DefaultFile"));
                        } catch (Exception e) {

                        }
                        try {
                            posterizeBeans.setBlendColorBurnStatus(mask.getJSONObject("BlendColorBurn").getString("Status"));
                            posterizeBeans.setBlendColorBurnOpacity(mask.getJSONObject("BlendColorBurn").getString("Opacity"));
                            posterizeBeans.setBlendColorBurnDefaultFile(mask.getJSONObject("BlendColorBurn").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendDodgeStatus(mask.getJSONObject("BlendDodge").getString("Status"));
                            posterizeBeans.setBlendDodgeOpacity(mask.getJSONObject("BlendDodge").getString("Opacity"));
                            posterizeBeans.setBlendDodgeDefaultFile(mask.getJSONObject("BlendDodge").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendDarkenStatus(mask.getJSONObject("BlendDarken").getString("Status"));
                            posterizeBeans.setBlendDarkenOpacity(mask.getJSONObject("BlendDarken").getString("Opacity"));
                            posterizeBeans.setBlendDarkenDefaultFile(mask.getJSONObject("BlendDarken").getString("DefaultFile"));
                        } catch (Exception e) {

                        }


                        try {
                            // JSON keys are matched exactly as written, including "BlendDisolve"
                            // here and "BlendHardLight" for the HeardLight setters.
                            posterizeBeans.setBlendDisolveStatus(mask.getJSONObject("BlendDisolve").getString("Status"));
                            posterizeBeans.setBlendDisolveOpacity(mask.getJSONObject("BlendDisolve").getString("Opacity"));
                            posterizeBeans.setBlendDisolveDefaultFile(mask.getJSONObject("BlendDisolve").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendExclusionStatus(mask.getJSONObject("BlendExclusion").getString("Status"));
                            posterizeBeans.setBlendExclusionOpacity(mask.getJSONObject("BlendExclusion").getString("Opacity"));
                            posterizeBeans.setBlendExclusionDefaultFile(mask.getJSONObject("BlendExclusion").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendHeardLightStatus(mask.getJSONObject("BlendHardLight").getString("Status"));
                            posterizeBeans.setBlendHeardLightOpacity(mask.getJSONObject("BlendHardLight").getString("Opacity"));
                            posterizeBeans.setBlendHeardLightDefaultFile(mask.getJSONObject("BlendHardLight").getString("DefaultFile"));
                        } catch (Exception e) {

                        }
                        try {
                            posterizeBeans.setBlendLightenStatus(mask.getJSONObject("BlendLighten").getString("Status"));
                            posterizeBeans.setBlendLightenOpacity(mask.getJSONObject("BlendLighten").getString("Opacity"));
                            posterizeBeans.setBlendLightenDefaultFile(mask.getJSONObject("BlendLighten").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendAddStatus(mask.getJSONObject("BlendAdd").getString("Status"));
                            posterizeBeans.setBlendAddOpacity(mask.getJSONObject("BlendAdd").getString("Opacity"));
                            posterizeBeans.setBlendAddDefaultFile(mask.getJSONObject("BlendAdd").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendDivideStatus(mask.getJSONObject("BlendDivide").getString("Status"));
                            posterizeBeans.setBlendDivideOpacity(mask.getJSONObject("BlendDivide").getString("Opacity"));
                            posterizeBeans.setBlendDivideDefaultFile(mask.getJSONObject("BlendDivide").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendMultiplyStatus(mask.getJSONObject("BlendMultiply").getString("Status"));
                            posterizeBeans.setBlendMultiplyOpacity(mask.getJSONObject("BlendMultiply").getString("Opacity"));
                            posterizeBeans.setBlendMultiplyDefaultFile(mask.getJSONObject("BlendMultiply").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendOverlayStatus(mask.getJSONObject("BlendOverlay").getString("Status"));
                            posterizeBeans.setBlendOverlayOpacity(mask.getJSONObject("BlendOverlay").getString("Opacity"));
                            posterizeBeans.setBlendOverlayDefaultFile(mask.getJSONObject("BlendOverlay").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendScreenStatus(mask.getJSONObject("BlendScreen").getString("Status"));
                            posterizeBeans.setBlendScreenOpacity(mask.getJSONObject("BlendScreen").getString("Opacity"));
                            posterizeBeans.setBlendScreenDefaultFile(mask.getJSONObject("BlendScreen").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendAlphaStatus(mask.getJSONObject("BlendAlpha").getString("Status"));
                            posterizeBeans.setBlendAlphaOpacity(mask.getJSONObject("BlendAlpha").getString("Opacity"));
                            posterizeBeans.setBlendAlphaDefaultFile(mask.getJSONObject("BlendAlpha").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendColorStatus(mask.getJSONObject("BlendColor").getString("Status"));
                            posterizeBeans.setBlendColorOpacity(mask.getJSONObject("BlendColor").getString("Opacity"));
                            posterizeBeans.setBlendColorDefaultFile(mask.getJSONObject("BlendColor").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendHueStatus(mask.getJSONObject("BlendHue").getString("Status"));
                            posterizeBeans.setBlendHueOpacity(mask.getJSONObject("BlendHue").getString("Opacity"));
                            posterizeBeans.setBlendHueDefaultFile(mask.getJSONObject("BlendHue").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendSaturationStatus(mask.getJSONObject("BlendSaturation").getString("Status"));
                            posterizeBeans.setBlendSaturationOpacity(mask.getJSONObject("BlendSaturation").getString("Opacity"));
                            posterizeBeans.setBlendSaturationDefaultFile(mask.getJSONObject("BlendSaturation").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendLuminosityStatus(mask.getJSONObject("BlendLuminosity").getString("Status"));
                            posterizeBeans.setBlendLuminosityOpacity(mask.getJSONObject("BlendLuminosity").getString("Opacity"));
                            posterizeBeans.setBlendLuminosityDefaultFile(mask.getJSONObject("BlendLuminosity").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendLinearBurnStatus(mask.getJSONObject("BlendLinearBurn").getString("Status"));
                            posterizeBeans.setBlendLinearBurnOpacity(mask.getJSONObject("BlendLinearBurn").getString("Opacity"));
                            posterizeBeans.setBlendLinearBurnDefaultFile(mask.getJSONObject("BlendLinearBurn").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendSoftLightStatus(mask.getJSONObject("BlendSoftLight").getString("Status"));
                            posterizeBeans.setBlendSoftLightOpacity(mask.getJSONObject("BlendSoftLight").getString("Opacity"));
                            posterizeBeans.setBlendSoftLightDefaultFile(mask.getJSONObject("BlendSoftLight").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendSubtractStatus(mask.getJSONObject("BlendSubtract").getString("Status"));
                            posterizeBeans.setBlendSubtractOpacity(mask.getJSONObject("BlendSubtract").getString("Opacity"));
                            posterizeBeans.setBlendSubtractDefaultFile(mask.getJSONObject("BlendSubtract").getString("DefaultFile"));
                        } catch (Exception e) {

                        }


                        // Masks are appended in JSON order. finalGPUAssignAsyncTask walks them in
                        // this order through counter, so later masks are stacked on top.
                        themeBeen.getArrayList().add(posterizeBeans);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                themeList.add(themeBeen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows CommonUtilities.Orizanal in imgMain, then starts the first mask pass 1000 ms later.
     * The Handler is bound to the calling thread's looper, which is the main thread in every shown
     * caller. The ThemeName argument is not read.
     */
    public void doMasking(String ThemeName) throws IOException {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            imgMain.setImageBitmap(CommonUtilities.Orizanal);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        new finalGPUAssignAsyncTask().execute();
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
     * AddCounter rises on every click, before the switch on the clicked view.
     */
    @Override
    public void onClick(View view) {
        AddCounter++;
        switch (view.getId()) {
            // Done button: copies the FL_ImageFinal drawing cache into CommonUtilities.FinalBitmap
            // and swaps in the final-image fragment. If the cache is null, createBitmap throws,
            // and the catch keeps the user on this screen.
            case R.id.imgButtonImage:

                try {
                    CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                    LightLeakesFinalImageFragment customFrameFinalImageFragment = new LightLeakesFinalImageFragment();
                    getFragmentManager().beginTransaction().replace(R.id.Container, customFrameFinalImageFragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.imgReset:

                // The toggle state lives in LightLeakesFrameActivity.Counter. 0 enters edit mode:
                // the last result is shown in imgMain under the frame overlay and can be dragged
                // and pinched, and the icon becomes a check mark. Any other value leaves edit
                // mode.
                if (LightLeakesFrameActivity.Counter == 0) {
                    LightLeakesFrameActivity.Counter = 1;
                    RL_EditView.setVisibility(View.VISIBLE);
                    RL_MagicEffect.setVisibility(View.GONE);
                    imgBgMain.setVisibility(View.GONE);
                    imgMain.setVisibility(View.VISIBLE);
                    imgframe.setVisibility(View.VISIBLE);
                    imgButtonImage.setVisibility(View.GONE);
                    imgReset.setImageResource(R.drawable.ic_true);
                    imgMain.setImageBitmap(CommonUtilities.FinalBitmap);
                    imgMain.setOnTouchListener(new MultiTouchListener());
                } else {
                    imgframe.setVisibility(View.GONE);
                    // RL_EditView's cache is not enabled in FindControls, so it is enabled and
                    // built right before the capture. It is destroyed again after the capture,
                    // below.
                    RL_EditView.setDrawingCacheEnabled(true);
                    RL_EditView.buildDrawingCache();
                    // The captured, repositioned image becomes the base image that every mask pass
                    // loads (finalGPUAssignAsyncTask setImage).
                    CommonUtilities.bitmap = Bitmap.createBitmap(RL_EditView.getDrawingCache());

                    RL_MagicEffect.setVisibility(View.VISIBLE);
                    imgBgMain.setVisibility(View.VISIBLE);
                    imgMain.setVisibility(View.GONE);
                    imgEdit.setImageResource(R.drawable.ic_edit);
                    imgMain.setOnTouchListener(null);
                    RL_EditView.destroyDrawingCache();
                    try {
                        RL_MagicEffect.removeAllViews();
                        RL_CPU.removeAllViews();
                    } catch (Exception e) {

                    }

                    // Counter is left at 1, so the new instance's onCreateView takes the
                    // Portrait_doMasking path and resets it to 0. If the fragment is detached
                    // within the 200 ms, getActivity returns null, and the catch skips the
                    // replacement.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                LightLeakesMainFragment fragment = new LightLeakesMainFragment();
                                fm.beginTransaction().replace(R.id.Container, fragment).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);

                }
                break;

            // Closing the dialog resets DialogCounter to 0.
            case R.id.imgClose:
                DialogCounter = 0;
                CommonUtilities.flyOutQualityDialog(progress_dialog, getActivity());
                break;
        }
    }

    /**
     * Shows an interstitial and then opens the final-image fragment with the current FL_ImageFinal
     * capture. AdMob is tried when the flag is true, and a failed load calls this method again
     * with false, which uses StartApp. The StartApp path moves on whether its ad is hidden or
     * never displayed.
     */
    public void nextclick(boolean admob_state) {
        if (admob_state) {
            AdsConfig.setAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        LightLeakesFinalImageFragment customFrameFinalImageFragment = new LightLeakesFinalImageFragment();
                        getFragmentManager().beginTransaction().replace(R.id.Container, customFrameFinalImageFragment).commit();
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
                        LightLeakesFinalImageFragment customFrameFinalImageFragment = new LightLeakesFinalImageFragment();
                        getFragmentManager().beginTransaction().replace(R.id.Container, customFrameFinalImageFragment).commit();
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
                        LightLeakesFinalImageFragment customFrameFinalImageFragment = new LightLeakesFinalImageFragment();
                        getFragmentManager().beginTransaction().replace(R.id.Container, customFrameFinalImageFragment).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touch events are never consumed and reach the other handlers.
        return false;
    }

    // Reads the file as text and strips every occurrence of the stored key from it.
    @SuppressLint("NewApi")
    public static String readFileAsBase64String(String path) {
        // The whole file is read with one read call and a buffer sized from available().
        String json = null;

        try {
            FileInputStream stream = new FileInputStream(path);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();

            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key comes from the static appPrefs, so onCreateView must have run first. It is
        // trimmed and passed to replaceAll, which treats it as a regular expression. If the read
        // above failed, json is null and this line throws NullPointerException, which the callers'
        // own try blocks absorb.
        String key = appPrefs.getBIT128();
        key = key.trim();
        return json.replaceAll(key, "");
    }

    /**
     * Sets the alpha of every pixel of {@code bitmap} to {@code opacity}.
     */
    public static Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        // A mutable input is changed in place and returned. An immutable one is copied into a new
        // mutable ARGB_8888 bitmap, and the copy is returned.
        Bitmap mutableBitmap = bitmap.isMutable()
                ? bitmap
                : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        // Only the low 8 bits of opacity are used, shifted into the alpha byte: 300 becomes 44.
        // DST_IN keeps each pixel and multiplies its alpha by opacity/255, so opacity 100 turns an
        // opaque pixel into alpha 100 and a pixel with alpha 128 into about 50.
        int colour = (opacity & 0xFF) << 24;
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return mutableBitmap;
    }

    /**
     * Uses the static mContext, so it works only after onCreateView has stored the activity. The
     * dialog cannot be cancelled by back or by an outside touch, so it stays until
     * dismissProgress.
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
     * Dismisses the latest dialog 1000 ms after the call. The Handler binds to the calling
     * thread's looper; the shown caller is onPostExecute on the main thread. Failures while
     * dismissing, such as a dialog whose window is gone, are ignored.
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
     * Grid of theme previews that also drives downloads. A tap on an installed theme rebuilds the
     * effect from it. A tap on a missing theme queues its position in stack, and only one
     * DownloadManager request runs at a time; nextDownload starts the next when the current one
     * ends.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
        RewardedVideoAd mRewardedVideoAd;
        int pos;
        boolean rewardFlag = false;
        public boolean AddLoadedFlag = false;
        public ProgressDialog progressDialog;
        private Context mContext;
        private Activity activity;
        private ArrayList<PhotoFrameBeans1> arrayList;
        Display display;
        int width, height, w;
        /**
         * True from the first queued download until nextDownload finds the queue empty. While it
         * is set, taps only add positions to stack.
         */
        boolean currentDownloadingFlag = false;

        /**
         * The context must be an Activity, because it is cast for getSystemService,
         * registerReceiver and the display size. width and height are read once, here.
         */
        public GridAdapter(Context Context, ArrayList<PhotoFrameBeans1> arrayList) {
            this.mContext = Context;
            this.arrayList = arrayList;
            activity = (Activity) Context;
            progressDialog = new ProgressDialog(Context);
            progressDialog.setMessage("Loading Video AD...");
            progressDialog.setTitle("Advertisement");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);

            display = activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();
            w = (width * 28) / 100;
        }

        @Override
        public GridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pipfilter_buttom_sub_adapter_layout, parent, false);
            // Replaces the constructor context with the parent's, which Picasso uses below.
            mContext = parent.getContext();
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GridAdapter.ViewHolder holder, final int position) {
            try {

                // A theme counts as installed when bg.txt exists in its folder. Its preview is
                // then the local jpg named after the zip, so "t1.zip" shows "t1/t1.jpg". Otherwise
                // the preview is fetched from getLightLikesURL() + Previews + "t1.jpg" and the
                // download icon stays visible.
                holder.download_icon.setVisibility(View.VISIBLE);
                String paths = (Environment.getExternalStorageDirectory()).toString();
                boolean isAvail;
                String filename;
                String sPath = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");

                try {

                    holder.download_icon.setVisibility(View.VISIBLE);
                    isAvail = CommonUtilities.isFileFound(sPath, "bg.txt");
                    if (isAvail) {
                        holder.download_icon.setVisibility(View.GONE);
                        filename = arrayList.get(position).getDirName().replaceAll(".zip", ".jpg");
                        Uri path = Uri.fromFile(new File(paths + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "") + "/" + filename));
                        holder.imageView.setImageURI(path);
                    } else {
                        Picasso.with(mContext)
                                .load(appPrefs.getLightLikesURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg"))
                                .into(holder.imageView);
                    }

                    // Queued positions keep their progress overlay across rebinds, until
                    // nextDownload removes them and refreshes the grid.
                    if (stack.contains(position)) {
                        holder.LL_Progress.setVisibility(View.VISIBLE);
                    } else {
                        holder.LL_Progress.setVisibility(View.GONE);
                    }

                    // The tag stores the position as text, and the click parses it back into pos.
                    // It comes from the same bind as the captured position, so both name the same
                    // row.
                    holder.imageView.setTag("" + position);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                int pos = Integer.parseInt(view.getTag().toString());

                                String sPath = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");

                                // Selecting needs both bg.txt and m1.txt. The pip id is saved
                                // first, because Portrait_doMasking and loadPortraitJSON build the
                                // theme folder from it. Square_doMasking is not run, so the
                                // current CommonUtilities.bitmap is the base image for the new
                                // theme.
                                if (CommonUtilities.isFileFound(sPath, "bg.txt") && CommonUtilities.isFileFound(sPath, "m1.txt")) {
                                    showProgress();
                                    appPrefs.setPipId(arrayList.get(position).getDirName());
                                    DisplayWidth = display.getWidth();
                                    DisplayHeight = (DisplayWidth * 140) / 100;

                                    try {
                                        RL_CPU.removeAllViews();
                                        Portrait_doMasking();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // A position is queued at most once, however often it is
                                    // tapped.
                                    if (!stack.contains(pos)) {
                                        stack.add(pos);
                                    }

                                    // Only the tap that finds no download running opens the dialog
                                    // and starts Download. Later taps just wait in stack.
                                    if (!currentDownloadingFlag) {
                                        currentDownloadingFlag = true;

                                        try {
                                            DialogCounter = 1;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        CommonUtilities.flyinQualityDialog(progress_dialog, getActivity());
                                        imgClose.setVisibility(View.INVISIBLE);
                                        progressBar2.setVisibility(View.VISIBLE);
                                        AppName.setText("Downloading...");
                                        Download(pos);
                                    }

                                    // The overlay is shown at once on this cell rather than
                                    // waiting for the next bind.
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

        @Override
        public int getItemCount() {
            // Counts the list shared with the fragment.
            return arrayList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is its own view type, so RecyclerView never reuses a holder for
            // another position.
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            protected ImageView imageView, download_icon, lock;
            CardView card_view;
            FrameLayout LL_Progress;

            public ViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.ThemePreviewImage);
                download_icon = itemView.findViewById(R.id.download_icon);
                lock = itemView.findViewById(R.id.lock);
                LL_Progress = itemView.findViewById(R.id.LL_Progress);

                // Icon sizes follow the screen width: on 1080 px, the download icon is 1080 * 3 /
                // 100 = 32 px, the lock 43 px, and the margins 10 px.
                FrameLayout.LayoutParams parms1 = new FrameLayout.LayoutParams(width * 3 / 100, width * 3 / 100);
                parms1.setMargins(width * 1 / 100, width * 1 / 100, width * 1 / 100, 0);
                download_icon.setLayoutParams(parms1);

                FrameLayout.LayoutParams parms2 = new FrameLayout.LayoutParams(width * 4 / 100, width * 4 / 100);
                parms2.setMargins(width * 1 / 100, width * 1 / 100, width * 1 / 100, 0);
                lock.setLayoutParams(parms2);

            }
        }

        /**
         * Downloads getLightLikesURL() + PhotoFrames + the raw directory name into the public temp
         * folder under the zip's trimmed name, over Wi-Fi or mobile data but not while roaming.
         * The temp folder is created first if it is missing. downloadId is overwritten, so the
         * receiver follows only this newest request.
         */
        private void Download(int position) {

            File file = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + "temp" + "/");
            if (!file.exists())
                file.mkdirs();
            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            encodedDirName = arrayList.get(position).getDirName().trim().replaceAll(" ", "%20");
            zipName = arrayList.get(position).getDirName();
            zipName = zipName.trim();
            Uri Download_Uri = Uri.parse(appPrefs.getLightLikesURL() + CommonUtilities.PhotoFrames + arrayList.get(position).getDirName());
            Log.e("Down uri", "Download Uri" + Download_Uri);
            request = new DownloadManager.Request(Download_Uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false).setTitle("Themes Downloading").setDescription("Themes Downloading, Please Wait ...")
                    .setDestinationInExternalPublicDir(CommonUtilities.SDCardPath + CommonUtilities.frames + "temp" + "/", zipName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            downloadId = downloadManager.enqueue(request);
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The receiver is registered on every Download call, and only nextDownload unregisters
            // it, once the queue is empty.
            activity.registerReceiver(downloadReceiver, intentFilter);
        }

        /**
         * Runs on every download-complete broadcast and looks up the status of the current
         * downloadId. Paused, pending and running are ignored. Success and failure both end with
         * nextDownload, so the queue keeps moving after an error.
         */
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);


                // If the query finds no row, nothing changes except that the cursor is closed.
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:

                            break;
                        case DownloadManager.STATUS_PENDING:
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            try {
                                request.setDescription("Please Wait ...");

                                File zipFile = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + "temp" + "/" + zipName);
                                // The zip is unpacked into the pip-name folder, which must produce
                                // the theme subfolder that holds bg.txt and m1.txt, so that the
                                // grid and the select check see the theme as installed.
                                CommonUtilities.unzip(zipFile, Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20"));
                                boolean deleted = zipFile.delete();
                                progressBar2.setVisibility(View.GONE);
                                AppName.setText("Completed");
                                imgClose.setVisibility(View.VISIBLE);

                                // A zip that could not be deleted only changes the request text.
                                // The theme still counts as installed.
                                if (!deleted) {
                                    request.setDescription("Download Complete");
                                }
                                nextDownload();
                            } catch (IOException e) {
                                e.printStackTrace();
                                progressBar2.setVisibility(View.GONE);
                                AppName.setText("Error");
                                imgClose.setVisibility(View.VISIBLE);
                                nextDownload();
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Error");
                            imgClose.setVisibility(View.VISIBLE);
                            request.setDescription("Download failed");
                            nextDownload();
                            break;
                    }
                }
                c.close();
            }
        };

        /**
         * Ends the download at the head of the queue, done or failed: starts the next queued one,
         * or stops listening once the queue is empty. An empty queue makes remove(0) throw, and
         * the catch swallows it.
         */
        private void nextDownload() {
            try {
                // Removes the finished head, so the next head in stack is the download to start.
                stack.remove(0);

                if (stack.size() != 0) {
                    Download(stack.get(0));
                } else {
                    currentDownloadingFlag = false;
                    activity.unregisterReceiver(downloadReceiver);
                }
            } catch (Exception e) {

            } finally {
                // Refreshes the grid in every case, so finished cells lose their overlay and
                // installed themes lose their download icon. Both calls reach the adapter that
                // BindThemeData created.
                notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One mask pass: filters the base image with the current mask's effects, masks the result, and
     * adds it as one layer of RL_MagicEffect. onPostExecute starts the next pass until all masks
     * of theme 0 are done. Only one pass runs at a time, because each pass is started from the
     * previous pass's onPostExecute.
     */
    public class finalGPUAssignAsyncTask extends AsyncTask<Void, Void, Void> {

        String folderName;
        PosterizeBeans posterizeBeans;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {


            // Same theme folder as in Portrait_doMasking, trimmed first, for example
            // "Light%20Leaks/t1".
            folderName = appPrefs.getPipName().replace(" ", "%20") + "/" + appPrefs.getPipId().trim().replaceAll(".zip", "");
            // All view and GPU work is posted to the UI thread, so the background part returns at
            // once. The posted runnable reaches the main queue before the task's result, so each
            // pass finishes its layer before onPostExecute starts the next.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each pass loads a fresh copy of CommonUtilities.bitmap, so every mask
                    // filters the same base image, not the previous mask's output.
                    GPUImageViewCroppedImage.setImage(Bitmap.createBitmap(CommonUtilities.bitmap));

                    filterGroup = new GPUImageFilterGroup();
                    boolean FilterFlag = false;

                    // No theme was read (def.json missing or unreadable): no layer to build.
                    if (themeList.isEmpty())
                        return;
                    // Picks the mask for this pass. A counter past the mask list throws here,
                    // outside any catch in this runnable.
                    posterizeBeans = themeList.get(0).getArrayList().get(counter);

                    //Blur
                    try {

                        // A missing status is null, and equals throws, which the outer catch turns
                        // into skipping the effect. An "ON" status sets FilterFlag even when its
                        // value fails to parse and no filter is added. Filters join the group in
                        // this code's fixed order, not in JSON order.
                        if (posterizeBeans.getBlurStatus().equals("ON")) {
                            try {
                                // The blur value must be an integer string. "2.5" fails parseInt,
                                // and the blur is skipped.
                                float a = Integer.parseInt(posterizeBeans.getBlurValue());
                                blurFilter = new GPUImageGaussianBlurFilter(a);
                                filterGroup.addFilter(blurFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    //Grayscale
                    try {
                        if (posterizeBeans.getGrayscaleStatus().equals("ON")) {
                            try {
                                // Saturation 0.0 removes all colour, giving grayscale.
                                GPUImageSaturationFilter gpuImageSaturationFilter = new GPUImageSaturationFilter(0.0f);
                                filterGroup.addFilter(gpuImageSaturationFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    // Pattern shared by every blend layer: read DefaultFile + ".txt", strip the
                    // key, Base64-decode, scale to the canvas, apply the Opacity value, and set
                    // the result as the blend filter's second image. For DefaultFile "s1" with
                    // Opacity "128", s1.txt becomes a layer whose alpha is scaled by 128/255.
                    try {
                        if (posterizeBeans.getBlendScreenStatus().equals("ON")) {
                            try {
                                Bitmap mbitmapScreen;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendScreenDefaultFile() + ".txt"), Base64.DEFAULT);

                                mbitmapScreen = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                mbitmapScreen = scaleBitmap(mbitmapScreen, DisplayWidth, DisplayHeight);

                                GPUImageScreenBlendFilter gpuImageScreenBlendFilter = new GPUImageScreenBlendFilter();
                                mbitmapScreen = adjustOpacity(mbitmapScreen, Integer.parseInt(posterizeBeans.getBlendScreenOpacity()));
                                gpuImageScreenBlendFilter.setBitmap(mbitmapScreen);
                                filterGroup.addFilter(gpuImageScreenBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    //Pixellation
                    try {
                        if (posterizeBeans.getPixelationStatus().equals("ON")) {
                            try {
                                pixelationFilter = new GPUImagePixelationFilter();
                                // The pixel size is parsed as a float, so values such as "7.5" are
                                // accepted.
                                float ab = Float.parseFloat(posterizeBeans.getPixelationValue());
                                pixelationFilter.setPixel(ab);
                                filterGroup.addFilter(pixelationFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getSepiaStatus().equals("ON")) {
                            try {
                                // Sepia is always applied at intensity 1.
                                sepiaFilter = new GPUImageSepiaFilter(1);
                                filterGroup.addFilter(sepiaFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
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
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getPosterizeStatus().equals("ON")) {
                            try {
                                // The posterize value is parsed as an integer.
                                posterizeFilter = new GPUImagePosterizeFilter(Integer.parseInt(posterizeBeans.getPosterizeValue()));
                                filterGroup.addFilter(posterizeFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendDifferenceStatus().equals("ON")) {
                            try {
                                Bitmap differenceBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendDifferenceDefaultFile() + ".txt"), Base64.DEFAULT);

                                differenceBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                differenceBitmap = scaleBitmap(differenceBitmap, DisplayWidth, DisplayHeight);

                                GPUImageDifferenceBlendFilter gpuImageDifferenceBlendFilter = new GPUImageDifferenceBlendFilter();
                                differenceBitmap = adjustOpacity(differenceBitmap, Integer.parseInt(posterizeBeans.getBlendDifferenceOpacity()));
                                gpuImageDifferenceBlendFilter.setBitmap(differenceBitmap);
                                filterGroup.addFilter(gpuImageDifferenceBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendColorBurnStatus().equals("ON")) {
                            try {
                                Bitmap colorBurnBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendColorBurnDefaultFile() + ".txt"), Base64.DEFAULT);

                                colorBurnBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                colorBurnBitmap = scaleBitmap(colorBurnBitmap, DisplayWidth, DisplayHeight);

                                GPUImageColorBurnBlendFilter gpuImageColorBurnBlendFilter = new GPUImageColorBurnBlendFilter();
                                colorBurnBitmap = adjustOpacity(colorBurnBitmap, Integer.parseInt(posterizeBeans.getBlendColorBurnOpacity()));
                                gpuImageColorBurnBlendFilter.setBitmap(colorBurnBitmap);
                                filterGroup.addFilter(gpuImageColorBurnBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }
                    try {
                        if (posterizeBeans.getBlendDodgeStatus().equals("ON")) {
                            try {
                                Bitmap colorDodgeBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendDodgeDefaultFile() + ".txt"), Base64.DEFAULT);

                                colorDodgeBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                colorDodgeBitmap = scaleBitmap(colorDodgeBitmap, DisplayWidth, DisplayHeight);

                                GPUImageColorDodgeBlendFilter gpuImageColorDodgeBlendFilter = new GPUImageColorDodgeBlendFilter();
                                colorDodgeBitmap = adjustOpacity(colorDodgeBitmap, Integer.parseInt(posterizeBeans.getBlendDodgeOpacity()));
                                gpuImageColorDodgeBlendFilter.setBitmap(colorDodgeBitmap);
                                filterGroup.addFilter(gpuImageColorDodgeBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendDarkenStatus().equals("ON")) {
                            try {
                                Bitmap DarkenBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendDarkenDefaultFile() + ".txt"), Base64.DEFAULT);

                                DarkenBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                DarkenBitmap = scaleBitmap(DarkenBitmap, DisplayWidth, DisplayHeight);


                                GPUImageDarkenBlendFilter gpuImageDarkenBlendFilter = new GPUImageDarkenBlendFilter();
                                DarkenBitmap = adjustOpacity(DarkenBitmap, Integer.parseInt(posterizeBeans.getBlendDarkenOpacity()));
                                gpuImageDarkenBlendFilter.setBitmap(DarkenBitmap);
                                filterGroup.addFilter(gpuImageDarkenBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendDisolveStatus().equals("ON")) {
                            try {
                                Bitmap DisolveBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendDisolveDefaultFile() + ".txt"), Base64.DEFAULT);

                                DisolveBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                DisolveBitmap = scaleBitmap(DisolveBitmap, DisplayWidth, DisplayHeight);


                                GPUImageDissolveBlendFilter gpuImageDissolveBlendFilter = new GPUImageDissolveBlendFilter();
                                DisolveBitmap = adjustOpacity(DisolveBitmap, Integer.parseInt(posterizeBeans.getBlendDisolveOpacity()));
                                gpuImageDissolveBlendFilter.setBitmap(DisolveBitmap);
                                filterGroup.addFilter(gpuImageDissolveBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendExclusionStatus().equals("ON")) {
                            try {
                                Bitmap ExclusionBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendExclusionDefaultFile() + ".txt"), Base64.DEFAULT);

                                ExclusionBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                ExclusionBitmap = scaleBitmap(ExclusionBitmap, DisplayWidth, DisplayHeight);


                                GPUImageExclusionBlendFilter gpuImageExclusionBlendFilter = new GPUImageExclusionBlendFilter();
                                ExclusionBitmap = adjustOpacity(ExclusionBitmap, Integer.parseInt(posterizeBeans.getBlendExclusionOpacity()));
                                gpuImageExclusionBlendFilter.setBitmap(ExclusionBitmap);
                                filterGroup.addFilter(gpuImageExclusionBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendHeardLightStatus().equals("ON")) {
                            try {
                                Bitmap HardLightBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendHeardLightDefaultFile() + ".txt"), Base64.DEFAULT);

                                HardLightBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                HardLightBitmap = scaleBitmap(HardLightBitmap, DisplayWidth, DisplayHeight);


                                GPUImageHardLightBlendFilter gpuImageHardLightBlendFilter = new GPUImageHardLightBlendFilter();
                                HardLightBitmap = adjustOpacity(HardLightBitmap, Integer.parseInt(posterizeBeans.getBlendHeardLightOpacity()));
                                gpuImageHardLightBlendFilter.setBitmap(HardLightBitmap);
                                filterGroup.addFilter(gpuImageHardLightBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendLightenStatus().equals("ON")) {
                            try {
                                Bitmap LightenBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendLightenDefaultFile() + ".txt"), Base64.DEFAULT);

                                LightenBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                LightenBitmap = scaleBitmap(LightenBitmap, DisplayWidth, DisplayHeight);

                                // Rotating by 180 degrees and then mirroring horizontally leaves a
                                // vertical flip: the top-left pixel ends at the bottom-left.
                                Matrix matrix = new Matrix();
                                matrix.setRotate(180f);
                                LightenBitmap = Bitmap.createBitmap(LightenBitmap, 0, 0, LightenBitmap.getWidth(), LightenBitmap.getHeight(), matrix, true);


                                Matrix matrix1 = new Matrix();
                                matrix1.preScale(-1.0f, 1.0f);
                                LightenBitmap = Bitmap.createBitmap(LightenBitmap, 0, 0, LightenBitmap.getWidth(), LightenBitmap.getHeight(), matrix1, true);


                                GPUImageLightenBlendFilter gpuImageLightenBlendFilter = new GPUImageLightenBlendFilter();
                                LightenBitmap = adjustOpacity(LightenBitmap, Integer.parseInt(posterizeBeans.getBlendLightenOpacity()));
                                gpuImageLightenBlendFilter.setBitmap(LightenBitmap);
                                filterGroup.addFilter(gpuImageLightenBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendAddStatus().equals("ON")) {
                            try {
                                Bitmap AddBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendAddDefaultFile() + ".txt"), Base64.DEFAULT);

                                AddBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                AddBitmap = scaleBitmap(AddBitmap, DisplayWidth, DisplayHeight);


                                GPUImageAddBlendFilter gpuImageAddBlendFilter = new GPUImageAddBlendFilter();
                                AddBitmap = adjustOpacity(AddBitmap, Integer.parseInt(posterizeBeans.getBlendAddOpacity()));
                                gpuImageAddBlendFilter.setBitmap(AddBitmap);
                                filterGroup.addFilter(gpuImageAddBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendDivideStatus().equals("ON")) {
                            try {
                                Bitmap DivideBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendDivideDefaultFile() + ".txt"), Base64.DEFAULT);

                                DivideBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                DivideBitmap = scaleBitmap(DivideBitmap, DisplayWidth, DisplayHeight);


                                GPUImageDivideBlendFilter gpuImageDivideBlendFilter = new GPUImageDivideBlendFilter();
                                DivideBitmap = adjustOpacity(DivideBitmap, Integer.parseInt(posterizeBeans.getBlendDivideOpacity()));
                                gpuImageDivideBlendFilter.setBitmap(DivideBitmap);
                                filterGroup.addFilter(gpuImageDivideBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendMultiplyStatus().equals("ON")) {
                            try {
                                Bitmap MultiplyBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendMultiplyDefaultFile() + ".txt"), Base64.DEFAULT);

                                MultiplyBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                MultiplyBitmap = scaleBitmap(MultiplyBitmap, DisplayWidth, DisplayHeight);


                                GPUImageMultiplyBlendFilter gpuImageMultiplyBlendFilter = new GPUImageMultiplyBlendFilter();
                                MultiplyBitmap = adjustOpacity(MultiplyBitmap, Integer.parseInt(posterizeBeans.getBlendMultiplyOpacity()));
                                gpuImageMultiplyBlendFilter.setBitmap(MultiplyBitmap);
                                filterGroup.addFilter(gpuImageMultiplyBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendOverlayStatus().equals("ON")) {
                            try {
                                Bitmap OverlayBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendOverlayDefaultFile() + ".txt"), Base64.DEFAULT);

                                OverlayBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                OverlayBitmap = scaleBitmap(OverlayBitmap, DisplayWidth, DisplayHeight);


                                GPUImageOverlayBlendFilter gpuImageOverlayBlendFilter = new GPUImageOverlayBlendFilter();
                                OverlayBitmap = adjustOpacity(OverlayBitmap, Integer.parseInt(posterizeBeans.getBlendOverlayOpacity()));
                                gpuImageOverlayBlendFilter.setBitmap(OverlayBitmap);
                                filterGroup.addFilter(gpuImageOverlayBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendColorStatus().equals("ON")) {
                            try {
                                Bitmap ColorBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendColorDefaultFile() + ".txt"), Base64.DEFAULT);

                                ColorBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                ColorBitmap = scaleBitmap(ColorBitmap, DisplayWidth, DisplayHeight);

                                GPUImageColorBlendFilter gpuImageColorBlendFilter = new GPUImageColorBlendFilter();
                                ColorBitmap = adjustOpacity(ColorBitmap, Integer.parseInt(posterizeBeans.getBlendColorOpacity()));
                                gpuImageColorBlendFilter.setBitmap(ColorBitmap);
                                filterGroup.addFilter(gpuImageColorBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendHueStatus().equals("ON")) {
                            try {
                                Bitmap HueBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendHueDefaultFile() + ".txt"), Base64.DEFAULT);

                                HueBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                HueBitmap = scaleBitmap(HueBitmap, DisplayWidth, DisplayHeight);


                                GPUImageHueBlendFilter gpuImageHueBlendFilter = new GPUImageHueBlendFilter();
                                HueBitmap = adjustOpacity(HueBitmap, Integer.parseInt(posterizeBeans.getBlendHueOpacity()));
                                gpuImageHueBlendFilter.setBitmap(HueBitmap);
                                filterGroup.addFilter(gpuImageHueBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendSaturationStatus().equals("ON")) {
                            try {
                                Bitmap SaturationBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendSaturationDefaultFile() + ".txt"), Base64.DEFAULT);

                                SaturationBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                SaturationBitmap = scaleBitmap(SaturationBitmap, DisplayWidth, DisplayHeight);


                                GPUImageSaturationBlendFilter gpuImageSaturationBlendFilter = new GPUImageSaturationBlendFilter();
                                SaturationBitmap = adjustOpacity(SaturationBitmap, Integer.parseInt(posterizeBeans.getBlendSaturationOpacity()));
                                gpuImageSaturationBlendFilter.setBitmap(SaturationBitmap);
                                filterGroup.addFilter(gpuImageSaturationBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendLuminosityStatus().equals("ON")) {
                            try {
                                Bitmap LuminosityBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendLuminosityDefaultFile() + ".txt"), Base64.DEFAULT);

                                LuminosityBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                LuminosityBitmap = scaleBitmap(LuminosityBitmap, DisplayWidth, DisplayHeight);


                                GPUImageLuminosityBlendFilter gpuImageLuminosityBlendFilter = new GPUImageLuminosityBlendFilter();
                                LuminosityBitmap = adjustOpacity(LuminosityBitmap, Integer.parseInt(posterizeBeans.getBlendLuminosityOpacity()));
                                gpuImageLuminosityBlendFilter.setBitmap(LuminosityBitmap);
                                filterGroup.addFilter(gpuImageLuminosityBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }
                    try {
                        if (posterizeBeans.getBlendLinearBurnStatus().equals("ON")) {
                            try {
                                Bitmap LinearBurnBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendLinearBurnDefaultFile() + ".txt"), Base64.DEFAULT);

                                LinearBurnBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                LinearBurnBitmap = scaleBitmap(LinearBurnBitmap, DisplayWidth, DisplayHeight);


                                GPUImageLinearBurnBlendFilter gpuImageLinearBurnBlendFilter = new GPUImageLinearBurnBlendFilter();
                                LinearBurnBitmap = adjustOpacity(LinearBurnBitmap, Integer.parseInt(posterizeBeans.getBlendLinearBurnOpacity()));
                                gpuImageLinearBurnBlendFilter.setBitmap(LinearBurnBitmap);
                                filterGroup.addFilter(gpuImageLinearBurnBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendSoftLightStatus().equals("ON")) {
                            try {
                                Bitmap SoftLightBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendSoftLightDefaultFile() + ".txt"), Base64.DEFAULT);

                                SoftLightBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                // SoftLight and Subtract use createScaledBitmap without filtering
                                // instead of scaleBitmap. The target size is the same canvas, but
                                // the pixels are not smoothed.
                                SoftLightBitmap = Bitmap.createScaledBitmap(SoftLightBitmap, DisplayWidth, DisplayHeight, false);

                                GPUImageSoftLightBlendFilter gpuImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
                                SoftLightBitmap = adjustOpacity(SoftLightBitmap, Integer.parseInt(posterizeBeans.getBlendSoftLightOpacity()));
                                gpuImageSoftLightBlendFilter.setBitmap(SoftLightBitmap);
                                filterGroup.addFilter(gpuImageSoftLightBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        if (posterizeBeans.getBlendSubtractStatus().equals("ON")) {
                            try {
                                Bitmap SubtractBitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.getBlendSubtractDefaultFile() + ".txt"), Base64.DEFAULT);

                                SubtractBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                SubtractBitmap = Bitmap.createScaledBitmap(SubtractBitmap, DisplayWidth, DisplayHeight, false);


                                GPUImageSubtractBlendFilter gpuImageSubtractBlendFilter = new GPUImageSubtractBlendFilter();
                                SubtractBitmap = adjustOpacity(SubtractBitmap, Integer.parseInt(posterizeBeans.getBlendSubtractOpacity()));
                                gpuImageSubtractBlendFilter.setBitmap(SubtractBitmap);
                                filterGroup.addFilter(gpuImageSubtractBlendFilter);
                            } catch (Exception e) {

                            }
                            FilterFlag = true;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        Bitmap image;
                        // With at least one "ON" effect, the GPU view renders the group and its
                        // capture becomes the image. With none, the base image is used as it is.
                        if (FilterFlag) {
                            GPUImageViewCroppedImage.setFilter(filterGroup);
                            image = Bitmap.createBitmap(GPUImageViewCroppedImage.capture());
                        } else {
                            image = CommonUtilities.bitmap;
                        }

                        LayoutInflater lInflater = mContext.getLayoutInflater();
                        View maskLayout = lInflater.inflate(R.layout.clg_layout_mask_raw1, null, false);


                        //bindData
                        final ImageView raw, blur;
                        raw = maskLayout.findViewById(R.id.imgCroppdImage);
                        blur = maskLayout.findViewById(R.id.blur);

                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight);
                        raw.setLayoutParams(params2);
                        raw.setAdjustViewBounds(true);

                        MaskableFrameLayout maskableFrameLayout = maskLayout.findViewById(R.id.imgMaskableFrameLayout);
                        params2 = new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight);
                        maskableFrameLayout.setLayoutParams(params2);
                        maskableFrameLayout.setDrawingCacheEnabled(true);
                        maskableFrameLayout.buildDrawingCache();

                        float percentBlur = 1;
                        int times = 3;

                        CommonUtilities.fastblur(image, percentBlur, times);
                        raw.setImageBitmap(image);


                        // Without effects, the raw layer can be dragged and pinched and imgReset
                        // is hidden. With effects, the layer is fixed and imgReset is shown. Each
                        // pass sets this, so the last mask decides it.
                        if (FilterFlag == false) {
                            raw.setOnTouchListener(new MultiTouchListener());
                            imgReset.setVisibility(View.GONE);
                        } else {
                            raw.setOnTouchListener(null);
                            imgReset.setVisibility(View.VISIBLE);
                        }

                        //Mask
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // The mask image is named by MaskName, for example m1.txt, and is scaled
                        // without smoothing to the canvas. Only the mask's area of this layer
                        // shows through MaskableFrameLayout. The shared
                        // CommonUtilities.mBitmapBrush static is cleared right after use.
                        byte[] decodedString = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + folderName + "/" + posterizeBeans.MaskName + ".txt"), Base64.DEFAULT);

                        CommonUtilities.mBitmapBrush = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                        CommonUtilities.mBitmapBrush = Bitmap.createScaledBitmap(CommonUtilities.mBitmapBrush, DisplayWidth, DisplayHeight, false);


                        maskableFrameLayout.setMask(new BitmapDrawable(mContext.getResources(), CommonUtilities.mBitmapBrush));
                        CommonUtilities.mBitmapBrush = null;

                        // Layers are appended, so masks later in the JSON are drawn over earlier
                        // ones.
                        RL_MagicEffect.addView(maskLayout);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // With three masks, the passes run at counter 0, 1 and 2. After pass 2, the check 3 >
            // 3 fails, so the counter is reset to 0 and the screen is finished. An empty themeList
            // goes straight to finishing. Finishing means sizing RL_MagicEffect to the canvas,
            // hiding the GPU view and dismissing the progress dialog.
            if (!themeList.isEmpty() && themeList.get(0).getArrayList().size() > counter + 1) {
                counter = counter + 1;
                new finalGPUAssignAsyncTask().execute();
            } else {
                counter = 0;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                RL_MagicEffect.setLayoutParams(layoutParams);
                GPUImageViewCroppedImage.setVisibility(View.GONE);
                dismissProgress();
            }


        }
    }

    /**
     * Builds the starting base image. CommonUtilities.bitmap, masked by
     * CommonUtilities.mBitmapBrush, is placed over a blurred CommonUtilities.BlurBitmap inside
     * RL_CPU. After a delay, RL_CPU is captured into CommonUtilities.bitmap and FinalBitmap, and
     * Portrait_doMasking runs on it.
     */
    public class Square_doMasking extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears both containers on the UI thread before the layout is added.
            try {
                RL_MagicEffect.removeAllViews();
                RL_CPU.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Like finalGPUAssignAsyncTask, all the work is posted to the UI thread, and the
            // background part returns at once.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LayoutInflater lInflater = mContext.getLayoutInflater();
                        View maskLayout = lInflater.inflate(R.layout.clg_layout_mask_raw2, null, false);

                        final FrameLayout fl_raw = maskLayout.findViewById(R.id.FL_RAW_MAIN);
                        final ImageView raw, blur;
                        blur = maskLayout.findViewById(R.id.blur);
                        final MaskableFrameLayout maskableFrameLayout = maskLayout.findViewById(R.id.imgMaskableFrameLayout);
                        raw = maskLayout.findViewById(R.id.imgCroppdImage);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight);
                        raw.setAdjustViewBounds(true);
                        raw.setLayoutParams(params);
                        blur.setLayoutParams(params);
                        maskableFrameLayout.setLayoutParams(params);
                        maskableFrameLayout.setDrawingCacheEnabled(true);
                        maskableFrameLayout.buildDrawingCache();

                        raw.setImageBitmap(CommonUtilities.bitmap);
                        Bitmap blurred = CommonUtilities.BlurBitmap;
                        float percentBlur = 1;
                        int times = 5;
                        // The shown blur layer uses 5 passes, while the capture in onPostExecute
                        // blurs BlurBitmap again with 25.
                        blurred = CommonUtilities.fastblur(blurred, percentBlur, times);
                        blur.setImageBitmap(blurred);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        // Both scaleBitmap calls read their source's size, so a null BlurBitmap or
                        // mBitmapBrush throws here, and the catch leaves RL_CPU without the
                        // layout. BlurBitmap is replaced by its canvas-sized copy, which
                        // onPostExecute uses.
                        CommonUtilities.BlurBitmap = scaleBitmap(CommonUtilities.BlurBitmap, DisplayWidth, DisplayHeight);

                        CommonUtilities.mBitmapBrush = scaleBitmap(CommonUtilities.mBitmapBrush, DisplayWidth, DisplayHeight);

                        maskableFrameLayout.setMask(new BitmapDrawable(mContext.getResources(), CommonUtilities.mBitmapBrush));

                        RelativeLayout.LayoutParams parms1 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                        RL_CPU.setLayoutParams(parms1);
                        RL_CPU.addView(maskLayout);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The 1500 ms delay gives RL_CPU a drawing cache holding the layout added above
                // before it is captured.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Top layer: RL_CPU's capture with its empty border trimmed and then
                        // scaled to the canvas. Bottom layer: BlurBitmap blurred with 25 passes,
                        // scaled, and given opacity 100, so an opaque pixel ends at alpha 100.
                        // merge places the top over the bottom, and the result becomes both the
                        // base image and FinalBitmap.
                        CommonUtilities.bitmap = merge(scaleBitmap(trim(RL_CPU.getDrawingCache()), DisplayWidth, DisplayHeight), adjustOpacity(scaleBitmap(CommonUtilities.fastblur(CommonUtilities.BlurBitmap, 1, 25), DisplayWidth, DisplayHeight), 100));
                        CommonUtilities.FinalBitmap = CommonUtilities.bitmap;
                        try {
                            isSPFlag = false;
                            RL_CPU.removeAllViews();
                            // Runs the themed pipeline on the new base image. It is the same step
                            // the edit toggle's return path reaches through onCreateView.
                            Portrait_doMasking();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, 1500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
