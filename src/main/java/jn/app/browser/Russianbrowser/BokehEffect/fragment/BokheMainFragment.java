/*
 * Turns the photo in CommonUtilities.bitmap into a layered picture built from a downloaded theme,
 * and shows a strip of themes that can be downloaded and applied. On entry it either first
 * composites the photo over a faded blur (Square_doMasking) or goes straight to
 * Portrait_doMasking. Portrait_doMasking parses the theme's def.json, shows the theme's background
 * and frame, and after a delay starts a chain of finalGPUAssignAsyncTask runs, one per mask, each
 * adding a filtered, mask-clipped layer to RL_MagicEffect. These steps share the static counter,
 * themes, DisplayWidth and DisplayHeight. Done saves FL_ImageFinal's drawing cache and opens
 * BokehFinalImageFragment.
 */
package jn.app.browser.Russianbrowser.BokehEffect.fragment;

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
import android.graphics.Color;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import jn.app.browser.Russianbrowser.BokehEffect.activity.BokehFrameActivity;
import jn.app.browser.Russianbrowser.BokehEffect.fragment.filter.BokehFinalImageFragment;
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
 * Acts as its own click listener for the header buttons and the download panel, and onClick
 * dispatches by view id. Many fields are static, so the instance that the edit toggle creates sees
 * the values the previous instance left behind.
 */
public class BokheMainFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Incremented by one at the start of every onClick call, whichever view was clicked.
     */
    public static int AddCounter = 1;
    /**
     * Static. FindControls assigns it and BindThemeData gives it its layout manager and adapter,
     * so FindControls must run first.
     */
    public static RecyclerView Theme_recycler_view;
    /**
     * Set to 1 when a download starts and the panel flies in, and back to 0 when imgClose flies
     * the panel out.
     */
    public static int DialogCounter = 0;
    /**
     * imgframe and imgframeMain both receive the same scaled frame bitmap in Portrait_doMasking;
     * only imgframe is also shown or hidden by the edit toggle in onClick.
     */
    static ImageView imgframe;
    static ImageView imgframeMain;
    /**
     * Layer size used by every view and bitmap built here. DisplayWidth is the display width and
     * DisplayHeight is 140 percent of it; for example, 720 gives 720 × 140 / 100 = 1008.
     */
    static int DisplayHeight;
    static int DisplayWidth;
    /**
     * Each of these holds the last filter of its kind that a mask task created. filterGroup is
     * replaced at the start of every task, so no filter carries over from one mask to the next.
     */
    public static GPUImageSketchFilter sketchFilter;
    public static GPUImagePixelationFilter pixelationFilter;
    public static GPUImagePosterizeFilter posterizeFilter;
    public static GPUImageSepiaFilter sepiaFilter;
    public static GPUImageFilterGroup filterGroup;
    public static GPUImageGaussianBlurFilter blurFilter;
    /**
     * Static so that the static readFileAsBase64String can read the strip key. It also supplies
     * the theme name (getPipName) and id (getPipId) that every theme path is built from, and it is
     * replaced in each onCreateView.
     */
    public static AppPrefs appPrefs;
    /**
     * Receives one inflated layer per mask from the task chain. Portrait_doMasking and
     * Square_doMasking clear it before a new run, so layers from an earlier theme do not remain.
     */
    public static RelativeLayout RL_MagicEffect;
    /**
     * Inflated by each Portrait_doMasking call and reused by every mask task, which sets the
     * view's source image and filter group and captures the result; it is hidden when the chain
     * ends.
     */
    private static GPUImageView GPUImageViewCroppedImage;
    /**
     * Theme entries for the current theme name, read from the database. The GridAdapter holds this
     * same list object.
     */
    private static ArrayList<PhotoFrameBeans1> arrayList;
    /**
     * Rebuilt by startDecodingPortraitFrameData on every Portrait_doMasking call; the rest of the
     * code reads only index 0.
     */
    private static ArrayList<ThemeBeen> themes;
    /**
     * Index, within the first theme's mask list, of the mask the running task applies.
     * onPostExecute advances it and sets it back to 0 after the last mask, so the next chain
     * starts at the first mask.
     */
    public static int counter = 0;
    public static boolean SPFlag = true;
    /**
     * showProgress replaces this reference on each call. dismissProgress closes whichever dialog
     * the field refers to when its delayed runnable runs.
     */
    private static ProgressDialog progress;
    /**
     * Set in onCreateView before showProgress, which needs it. The static helpers use it, and the
     * tasks use it to post their work to the UI thread.
     */
    private static Activity mContext;
    /**
     * RL_CPU hosts either the GPU view from Portrait_doMasking or the masked square layout whose
     * drawing cache Square_doMasking trims. RL_EditView holds the movable photo in edit mode.
     */
    private static RelativeLayout RL_CPU, RL_EditView;
    /**
     * FindControls turns on its drawing cache, and the Done button copies that cache into
     * CommonUtilities.FinalBitmap.
     */
    private static RelativeLayout FL_ImageFinal;
    private static ImageView imgBgMain;
    /**
     * External storage root. Every theme file path starts with it, followed by
     * CommonUtilities.SDCardPath and CommonUtilities.frames.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();
    /**
     * Set to false just before Square_doMasking hands over to Portrait_doMasking.
     */
    boolean isSPFlag = true;
    TextView AppName, AddAppName;
    GridAdapter gridAdapter;
    LinearLayout toolbar_area;
    LinearLayout LL_MainAddArea, LL_Stores;
    /**
     * Theme archive name with spaces turned into %20, used only in the download URL. zipName keeps
     * the raw trimmed name for the local file.
     */
    String escapedZipName;
    RelativeLayout progress_dialog;
    LinearLayoutManager linearLayoutManager;
    ImageView imgClose;
    ImageView imgMain;
    DatabaseAdapter databaseAdapter;
    /**
     * Id of the most recently enqueued download. The receiver queries only this id, so each
     * Download call replaces the one before.
     */
    long downloadId;
    /**
     * The theme object being parsed, kept in a field by startDecodingPortraitFrameData.
     */
    JSONObject jsonObject;
    Display display;
    ImageView imgReset;
    ImageView imgButtonImage;
    DownloadManager downloadManager;
    /**
     * The most recent download request; the receiver later changes its description.
     */
    DownloadManager.Request request;
    /**
     * Local file name under temp/ for the most recent download; the receiver unzips the file with
     * this name.
     */
    String zipName;
    /**
     * Queue of adapter positions waiting to download. The head is the download in progress;
     * nextDownload removes it and starts the next. onBindViewHolder shows a progress overlay on
     * every queued position.
     */
    ArrayList<Integer> stack;
    private RelativeLayout adView;
    ImageView imgEdit;
    ImageView fl_adplaceholder1;
    ImageView imageview;
    ProgressBar progressBar2;
    TextView txtMessage, txtClose;

    @Override
    public void onStop() {
        super.onStop();

        // Removes the banner views when the fragment stops. The empty catch ignores any failure,
        // for example adView still being null because HeaderControls never ran.
        try {
            adView.removeAllViews();
        } catch (Exception e) {

        }
    }

    /**
     * Sets up the horizontal theme strip. It needs Theme_recycler_view from FindControls and the
     * arrayList filled in onCreateView, so it runs after both.
     */
    public void BindThemeData() {
        this.linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        Theme_recycler_view.setLayoutManager(this.linearLayoutManager);
        // The adapter receives the list object itself, not a copy, so it shows the rows
        // onCreateView loaded.
        this.gridAdapter = new GridAdapter(getActivity(), arrayList);
        Theme_recycler_view.setAdapter(this.gridAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the screen and then starts one of the two masking paths. The progress dialog
        // opened below stays up until the mask chain ends or doMasking finds nothing to build.
        View v = inflater.inflate(R.layout.magic_fragment_main, container, false);

        /* initialize the preferences */
        databaseAdapter = new DatabaseAdapter(getActivity());
        // A new list for each created view, filled below with the database rows for the current
        // theme name.
        arrayList = new ArrayList<PhotoFrameBeans1>();
        appPrefs = new AppPrefs(getActivity());
        // Must be set before showProgress, which builds its dialog from this Activity.
        mContext = getActivity();

        //load theme
        arrayList.addAll(databaseAdapter.getAllcategorydata(appPrefs.getPipName()));

        try {
            // The order matters. HeaderControls reads appPrefs set above. FindControls sets
            // display, which the width calculation below reads. BindThemeData needs the recycler
            // view that FindControls found.
            HeaderControls(v);
            FindControls(v);
            BindThemeData();

            showProgress();
            DisplayWidth = display.getWidth();
            // Integer arithmetic: a width of 1080 gives a height of 1080 × 140 / 100 = 1512.
            DisplayHeight = (DisplayWidth * 140) / 100;

            // When Counter is 1, as the edit toggle leaves it when it recreates this fragment,
            // CommonUtilities.bitmap already holds the composited and moved photo, so only the
            // portrait masking runs. Counter is reset to 0 so that the next new instance takes the
            // square path.
            if (BokehFrameActivity.Counter == 1) {
                //Non Square

                BokehFrameActivity.Counter = 0;

                try {
                    RL_CPU.removeAllViews();

                    Portrait_doMasking();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                //Square
                new Square_doMasking().execute();
            }

            // These download-panel views are looked up after masking has started. The synchronous
            // part of the portrait path does not use them, but GridAdapter's download code does.
            // An exception earlier in this try skips these lookups and leaves the views null.
            progress_dialog = (RelativeLayout) v.findViewById(R.id.progress_dialog);
            LL_MainAddArea = (LinearLayout) v.findViewById(R.id.LL_MainAddArea);
            imgClose = (ImageView) v.findViewById(R.id.imgClose);
            fl_adplaceholder1 = (ImageView) v.findViewById(R.id.fl_adplaceholder1);
            imageview = (ImageView) v.findViewById(R.id.imageview);
            progressBar2 = (ProgressBar) v.findViewById(R.id.progressBar2);
            txtMessage = (TextView) v.findViewById(R.id.txtMessage);
            txtClose = (TextView) v.findViewById(R.id.txtClose);
            AppName = (TextView) v.findViewById(R.id.AppName);
            AddAppName = (TextView) v.findViewById(R.id.AddAppName);
            // onClick has a case only for imgClose, so a click on progress_dialog just increments
            // AddCounter.
            imgClose.setOnClickListener(this);
            progress_dialog.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Sets up the header: the title from appPrefs, the edit button (imgReset) and the Done button
     * (imgButtonImage), then the banner area.
     */
    private void HeaderControls(View v) {
        imgButtonImage = (ImageView) v.findViewById(R.id.imgButtonImage);
        imgBgMain = (ImageView) v.findViewById(R.id.imgBgMain);
        imgButtonImage.setVisibility(View.VISIBLE);
        ((TextView) v.findViewById(R.id.txtHeaderName)).setText(appPrefs.getFrameName());

        imgReset = (ImageView) v.findViewById(R.id.imgReset);
        // imgReset starts with the edit icon; onClick switches it to a tick while edit mode is on.
        imgReset.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
        imgReset.setVisibility(View.VISIBLE);
        imgReset.setOnClickListener(this);
        ((LinearLayout) v.findViewById(R.id.LL_Done)).setVisibility(View.VISIBLE);

        imgButtonImage.setOnClickListener(this);

        adView = (RelativeLayout) v.findViewById(R.id.adView);
        // With no connection, the banner area is hidden and no ad is requested.
        if (ConnectivityChangeReceiver.isConnected()) {
            loadBannerAd(true, false, false);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one flag is expected to be true, and it selects the network. The failure callbacks
     * chain AdMob to Facebook to StartApp by calling this method again with the next flag;
     * StartApp has no further fallback.
     */
    private void loadBannerAd(boolean isAdmobBanner, boolean isFbBanner, boolean isStartAppBanner) {
        try {
            if (isAdmobBanner) {
                adView.addView(AdsConfig.setAdmobBanner(mContext, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // An AdMob load failure retries the banner with Facebook.
                        loadBannerAd(false, true, false);
                    }
                }));
            } else if (isFbBanner) {
                adView.addView(AdsConfig.setFbBanner(mContext, new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A Facebook error retries the banner with StartApp.
                        loadBannerAd(false, false, true);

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
            } else if (isStartAppBanner) {
                adView.addView(AdsConfig.setStartAppBanner(getActivity()));
            }
        } catch (Exception e) {
            // Any exception while building or adding a banner hides the whole ad area.
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the preview views and turns on drawing caches for the containers whose pixels are read
     * later: RL_CPU by Square_doMasking and FL_ImageFinal by the Done button.
     */
    private void FindControls(View v) {

        Theme_recycler_view = (RecyclerView) v.findViewById(R.id.Theme_recycler_view);

        try {
            // onCreateView reads display for DisplayWidth right after this method returns.
            display = getActivity().getWindowManager().getDefaultDisplay();

            imgEdit = (ImageView) v.findViewById(R.id.imgEdit);
            imgMain = (ImageView) v.findViewById(R.id.imgMain);
            imgframe = (ImageView) v.findViewById(R.id.imgframe);
            imgframeMain = (ImageView) v.findViewById(R.id.imgframeMain);
            imgEdit.setOnClickListener(this);

            RL_MagicEffect = (RelativeLayout) v.findViewById(R.id.RL_MagicEffect);
            RL_MagicEffect.setDrawingCacheEnabled(true);
            RL_MagicEffect.buildDrawingCache();

            RL_CPU = (RelativeLayout) v.findViewById(R.id.RL_CPU);
            RL_CPU.setDrawingCacheEnabled(true);
            RL_CPU.buildDrawingCache();

            FL_ImageFinal = (RelativeLayout) v.findViewById(R.id.FL_ImageFinal);
            FL_ImageFinal.setDrawingCacheEnabled(true);
            FL_ImageFinal.buildDrawingCache();

            RL_EditView = (RelativeLayout) v.findViewById(R.id.RL_EditView);

            // A new, empty download queue for each created view.
            stack = new ArrayList<Integer>();

            LL_Stores = (LinearLayout) v.findViewById(R.id.LL_Stores);
            LL_Stores.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("NewApi")
    public String loadPortraitJSON() {
        String json = null;
        try {
            // replaceAll takes ".zip" as a regular expression, so the dot matches any character
            // followed by zip.
            File f = new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + appPrefs.getPipId().replaceAll(".zip", "") + "/def.json");
            FileInputStream fis = new FileInputStream(f);
            // The buffer is sized from available() and filled with a single read call.
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();


            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Stretches the bitmap to exactly newWidth × newHeight without keeping its aspect ratio. For a
     * 540 × 720 source and a 1080 × 1512 target, ratioX is 2.0 and ratioY is 2.1. The source
     * bitmap is left as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {

        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float) bitmapToScale.getWidth();
        float ratioY = newHeight / (float) bitmapToScale.getHeight();


        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG gives smoothed sampling while stretching.
        canvas.drawBitmap(bitmapToScale, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * Crops to the bounding box of pixels that are not exactly 0 (Color.TRANSPARENT). If every
     * pixel is 0, the first and last bounds stay at the first and last pixel, and the whole
     * bitmap is returned. For example, content in columns 10..59 and rows 20..79 of a 100×100
     * bitmap gives x 10, y 20, width 50 and height 60.
     */
    static Bitmap trim(Bitmap source) {
        int firstX = 0, firstY = 0;
        int lastX = source.getWidth() - 1;
        int lastY = source.getHeight() - 1;
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        // Leftmost column: scans columns left to right, each one top to bottom, and stops at the
        // first non-transparent pixel.
        loop:
        for (int x = 0; x < source.getWidth(); x++) {
            for (int y = 0; y < source.getHeight(); y++) {
                // pixels is row-major, so pixel (x, y) sits at index x + y × width.
                if (pixels[x + (y * source.getWidth())] != Color.TRANSPARENT) {
                    firstX = x;
                    break loop;
                }
            }
        }
        // Top row: scans rows top to bottom, starting each row at firstX because no content lies
        // to the left of it.
        loop:
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = firstX; x < source.getWidth(); x++) {
                if (pixels[x + (y * source.getWidth())] != Color.TRANSPARENT) {
                    firstY = y;
                    break loop;
                }
            }
        }
        // Rightmost column: scans right to left, never past firstX and never above firstY.
        loop:
        for (int x = source.getWidth() - 1; x >= firstX; x--) {
            for (int y = source.getHeight() - 1; y >= firstY; y--) {
                if (pixels[x + (y * source.getWidth())] != Color.TRANSPARENT) {
                    lastX = x;
                    break loop;
                }
            }
        }
        // Bottom row: scans upward, never past firstY and never left of firstX.
        loop:
        for (int y = source.getHeight() - 1; y >= firstY; y--) {
            for (int x = source.getWidth() - 1; x >= firstX; x--) {
                if (pixels[x + (y * source.getWidth())] != Color.TRANSPARENT) {
                    lastY = y;
                    break loop;
                }
            }
        }
        // The bounds are inclusive, hence the + 1 in width and height.
        return Bitmap.createBitmap(source, firstX, firstY, lastX - firstX + 1, lastY - firstY + 1);
    }

    /**
     * Returns a new bitmap the size of bmp2. bmp2 is drawn first as the base, and bmp1 is drawn
     * over it at the top-left corner; any part of bmp1 beyond bmp2's size is cut off.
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
     * Portrait pipeline: parses def.json, places the GPU view, shows the first theme's background
     * and frame, then hands over to doMasking. Each step has its own try, so a failing step is
     * logged and the next one still runs.
     */
    public void Portrait_doMasking() throws IOException {
        try {
            try {
                // Clears the layers of an earlier run, so choosing another theme does not stack
                // new layers on old ones.
                RL_MagicEffect.removeAllViews();
                RL_CPU.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // themes must be filled before the background and frame blocks read
            // themes.get(0), and before the mask chain reads its mask list.
            startDecodingPortraitFrameData();

            LayoutInflater layoutInflater = mContext.getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.clg_layout_mask_portratit, null, false);

            // Kept in a static field; every mask task draws through this one view.
            GPUImageViewCroppedImage = (GPUImageView) dialogView.findViewById(R.id.GPUImageViewCroppedImage);


            RelativeLayout RL_GPU = (RelativeLayout) dialogView.findViewById(R.id.RL_GPU);
            // RL_GPU is sized to the layer size, so each capture matches the mask and layer
            // dimensions.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
            RL_GPU.setLayoutParams(layoutParams);
            RL_GPU.setDrawingCacheEnabled(true);
            RL_GPU.buildDrawingCache();

            // Puts the GPU view into the visible hierarchy inside RL_CPU.
            RL_CPU.addView(dialogView);

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
            // The edit view is sized like the layers but stays hidden until the edit toggle shows
            // it.
            RL_EditView.setLayoutParams(layoutParams1);
            RL_EditView.setVisibility(View.GONE);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // The background and frame files are looked up in the theme's folder, like def.json.
            String themeFolder = appPrefs.getPipName().replace(" ", "%20") + "/" + appPrefs.getPipId().trim().replaceAll(".zip", "");

            RelativeLayout.LayoutParams itemparams1 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
            FL_ImageFinal.setLayoutParams(itemparams1);

            //BG
            try {
                // getBG() gives a file name inside the theme folder. When that file is missing,
                // the background view is hidden.
                String basename = path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + themes.get(0).getBG();

                File file = new File(basename);

                if (file.exists()) {

                    RelativeLayout.LayoutParams itemparams = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);

                    // Decoding order: readFileAsBase64String strips the key, Base64.decode gives
                    // the image bytes, BitmapFactory decodes them, and scaleBitmap stretches the
                    // result to DisplayWidth × DisplayHeight.
                    String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + themes.get(0).getBG());
                    byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                    Bitmap bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                    imgBgMain.setVisibility(View.VISIBLE);

                    imgBgMain.setLayoutParams(itemparams);
                    imgBgMain.setImageBitmap(bitmap);
                } else {
                    imgBgMain.setVisibility(View.GONE);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            //FrameData
            try {
                // Decoded the same way as the background. The frame goes into both imgframe and
                // imgframeMain, or both views are hidden when the file is missing.
                String Framebasename = path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + themes.get(0).getFrame();
                File file = new File(Framebasename);

                if (file.exists()) {
                    RelativeLayout.LayoutParams mainframeparams = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);

                    String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + themes.get(0).getFrame());
                    byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                    Bitmap bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                    imgframe.setVisibility(View.VISIBLE);
                    imgframeMain.setVisibility(View.VISIBLE);

                    imgframe.setLayoutParams(mainframeparams);
                    imgframe.setImageBitmap(bitmap);

                    // imgframeMain gets its own LayoutParams object instead of the one given to
                    // imgframe.
                    mainframeparams = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                    imgframeMain.setLayoutParams(mainframeparams);
                    imgframeMain.setImageBitmap(bitmap);

                } else {
                    imgframeMain.setVisibility(View.GONE);
                    imgframe.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // doMasking schedules the mask chain, which runs only after the background and
                // frame are in place.
                doMasking(appPrefs.getPipName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds themes from def.json's "THEMES" array: one ThemeBeen per theme, and one
     * PosterizeBeans per entry in that theme's "Masks". The rendering code in this class uses only
     * the first theme.
     */
    public void startDecodingPortraitFrameData() {
        themes = new ArrayList<>();

        try {
            if (themes.size() > 0) {
                themes.clear();
            }

            // A null or malformed JSON throws here. The catch below then leaves themes empty:
            // the background and frame blocks fail inside their own try blocks, and doMasking
            // starts no mask chain.
            final JSONObject rootObject = new JSONObject(loadPortraitJSON());
            // The root must hold a THEMES array. A missing key throws into the outer catch, and
            // themes stays empty.
            final JSONArray jsonArray = rootObject.getJSONArray("THEMES");

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                // Starts with empty BG, flag and Frame strings and an empty mask list, all filled
                // below.
                final ThemeBeen themeBeen = new ThemeBeen("", "", "", new ArrayList<PosterizeBeans>());

                // BG, flag, Frame and Masks are required. A missing one stops this theme's parsing
                // here, but the theme is still added below with whatever was set, possibly with no
                // masks.
                try {
                    themeBeen.setBG(jsonObject.getString("BG"));
                    themeBeen.setSflag(jsonObject.getString("flag"));
                    themeBeen.setFrame(jsonObject.getString("Frame"));


                    JSONArray masksArray = jsonObject.getJSONArray("Masks");

                    for (int j = 0; j < masksArray.length(); j++) {
                        JSONObject maskObject = masksArray.getJSONObject(j);

                        final PosterizeBeans posterizeBeans = new PosterizeBeans();

                        // Each effect group has its own try, so a missing group leaves those bean
                        // fields unset and the mask is still added. Status is set before Value, so
                        // a group that has Status but no Value keeps its Status, and the mask task
                        // then counts that effect as ON but cannot parse its value.
                        try {
                            posterizeBeans.setBlurStatus(maskObject.getJSONObject("Blur").getString("Status"));
                            posterizeBeans.setBlurValue(maskObject.getJSONObject("Blur").getString("Value"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setPixelationStatus(maskObject.getJSONObject("Pixelation").getString("Status"));
                            posterizeBeans.setPixelationValue(maskObject.getJSONObject("Pixelation").getString("Value"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setSepiaStatus(maskObject.getJSONObject("Sepia").getString("Status"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setGrayscaleStatus(maskObject.getJSONObject("Grayscale").getString("Status"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setMonochromeStatus(maskObject.getJSONObject("Monochrome").getString("Status"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setSketchStatus(maskObject.getJSONObject("Sketch").getString("Status"));
                        } catch (Exception e) {

                        }

                        try {
                            // MaskName is the base name of the mask file; the mask task reads
                            // <MaskName>.txt from the theme folder.
                            posterizeBeans.setMaskName(maskObject.getString("MaskName"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setPosterizeStatus(maskObject.getJSONObject("Posterize").getString("Status"));
                            posterizeBeans.setPosterizeValue(maskObject.getJSONObject("Posterize").getString("Value"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setCurveStatus(maskObject.getJSONObject("Curve").getString("Status"));
                            posterizeBeans.setCurveDefaultFile(maskObject.getJSONObject("Curve").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        // Each blend group carries Status, Opacity (an alpha value later applied
                        // by adjustOpacity) and DefaultFile, the base name of a .txt texture in
                        // the theme folder.
                        try {
                            posterizeBeans.setBlendDifferenceStatus(maskObject.getJSONObject("BlendDifference").getString("Status"));
                            posterizeBeans.setBlendDifferenceOpacity(maskObject.getJSONObject("BlendDifference").getString("Opacity"));
                            posterizeBeans.setBlendDifferenceDefaultFile(maskObject.getJSONObject("BlendDifference").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendColorBurnStatus(maskObject.getJSONObject("BlendColorBurn").getString("Status"));
                            posterizeBeans.setBlendColorBurnOpacity(maskObject.getJSONObject("BlendColorBurn").getString("Opacity"));
                            posterizeBeans.setBlendColorBurnDefaultFile(maskObject.getJSONObject("BlendColorBurn").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendDodgeStatus(maskObject.getJSONObject("BlendDodge").getString("Status"));
                            posterizeBeans.setBlendDodgeOpacity(maskObject.getJSONObject("BlendDodge").getString("Opacity"));
                            posterizeBeans.setBlendDodgeDefaultFile(maskObject.getJSONObject("BlendDodge").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendDarkenStatus(maskObject.getJSONObject("BlendDarken").getString("Status"));
                            posterizeBeans.setBlendDarkenOpacity(maskObject.getJSONObject("BlendDarken").getString("Opacity"));
                            posterizeBeans.setBlendDarkenDefaultFile(maskObject.getJSONObject("BlendDarken").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendDisolveStatus(maskObject.getJSONObject("BlendDisolve").getString("Status"));
                            posterizeBeans.setBlendDisolveOpacity(maskObject.getJSONObject("BlendDisolve").getString("Opacity"));
                            posterizeBeans.setBlendDisolveDefaultFile(maskObject.getJSONObject("BlendDisolve").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendExclusionStatus(maskObject.getJSONObject("BlendExclusion").getString("Status"));
                            posterizeBeans.setBlendExclusionOpacity(maskObject.getJSONObject("BlendExclusion").getString("Opacity"));
                            posterizeBeans.setBlendExclusionDefaultFile(maskObject.getJSONObject("BlendExclusion").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            // The JSON key is BlendHardLight. The bean stores it through the
                            // HeardLight accessors, and the mask task reads it back under that
                            // same name.
                            posterizeBeans.setBlendHeardLightStatus(maskObject.getJSONObject("BlendHardLight").getString("Status"));
                            posterizeBeans.setBlendHeardLightOpacity(maskObject.getJSONObject("BlendHardLight").getString("Opacity"));
                            posterizeBeans.setBlendHeardLightDefaultFile(maskObject.getJSONObject("BlendHardLight").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendLightenStatus(maskObject.getJSONObject("BlendLighten").getString("Status"));
                            posterizeBeans.setBlendLightenOpacity(maskObject.getJSONObject("BlendLighten").getString("Opacity"));
                            posterizeBeans.setBlendLightenDefaultFile(maskObject.getJSONObject("BlendLighten").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendAddStatus(maskObject.getJSONObject("BlendAdd").getString("Status"));
                            posterizeBeans.setBlendAddOpacity(maskObject.getJSONObject("BlendAdd").getString("Opacity"));
                            posterizeBeans.setBlendAddDefaultFile(maskObject.getJSONObject("BlendAdd").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendDivideStatus(maskObject.getJSONObject("BlendDivide").getString("Status"));
                            posterizeBeans.setBlendDivideOpacity(maskObject.getJSONObject("BlendDivide").getString("Opacity"));
                            posterizeBeans.setBlendDivideDefaultFile(maskObject.getJSONObject("BlendDivide").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendMultiplyStatus(maskObject.getJSONObject("BlendMultiply").getString("Status"));
                            posterizeBeans.setBlendMultiplyOpacity(maskObject.getJSONObject("BlendMultiply").getString("Opacity"));
                            posterizeBeans.setBlendMultiplyDefaultFile(maskObject.getJSONObject("BlendMultiply").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendOverlayStatus(maskObject.getJSONObject("BlendOverlay").getString("Status"));
                            posterizeBeans.setBlendOverlayOpacity(maskObject.getJSONObject("BlendOverlay").getString("Opacity"));
                            posterizeBeans.setBlendOverlayDefaultFile(maskObject.getJSONObject("BlendOverlay").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendScreenStatus(maskObject.getJSONObject("BlendScreen").getString("Status"));
                            posterizeBeans.setBlendScreenOpacity(maskObject.getJSONObject("BlendScreen").getString("Opacity"));
                            posterizeBeans.setBlendScreenDefaultFile(maskObject.getJSONObject("BlendScreen").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendAlphaStatus(maskObject.getJSONObject("BlendAlpha").getString("Status"));
                            posterizeBeans.setBlendAlphaOpacity(maskObject.getJSONObject("BlendAlpha").getString("Opacity"));
                            posterizeBeans.setBlendAlphaDefaultFile(maskObject.getJSONObject("BlendAlpha").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendColorStatus(maskObject.getJSONObject("BlendColor").getString("Status"));
                            posterizeBeans.setBlendColorOpacity(maskObject.getJSONObject("BlendColor").getString("Opacity"));
                            posterizeBeans.setBlendColorDefaultFile(maskObject.getJSONObject("BlendColor").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendHueStatus(maskObject.getJSONObject("BlendHue").getString("Status"));
                            posterizeBeans.setBlendHueOpacity(maskObject.getJSONObject("BlendHue").getString("Opacity"));
                            posterizeBeans.setBlendHueDefaultFile(maskObject.getJSONObject("BlendHue").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendSaturationStatus(maskObject.getJSONObject("BlendSaturation").getString("Status"));
                            posterizeBeans.setBlendSaturationOpacity(maskObject.getJSONObject("BlendSaturation").getString("Opacity"));
                            posterizeBeans.setBlendSaturationDefaultFile(maskObject.getJSONObject("BlendSaturation").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendLuminosityStatus(maskObject.getJSONObject("BlendLuminosity").getString("Status"));
                            posterizeBeans.setBlendLuminosityOpacity(maskObject.getJSONObject("BlendLuminosity").getString("Opacity"));
                            posterizeBeans.setBlendLuminosityDefaultFile(maskObject.getJSONObject("BlendLuminosity").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendLinearBurnStatus(maskObject.getJSONObject("BlendLinearBurn").getString("Status"));
                            posterizeBeans.setBlendLinearBurnOpacity(maskObject.getJSONObject("BlendLinearBurn").getString("Opacity"));
                            posterizeBeans.setBlendLinearBurnDefaultFile(maskObject.getJSONObject("BlendLinearBurn").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendSoftLightStatus(maskObject.getJSONObject("BlendSoftLight").getString("Status"));
                            posterizeBeans.setBlendSoftLightOpacity(maskObject.getJSONObject("BlendSoftLight").getString("Opacity"));
                            posterizeBeans.setBlendSoftLightDefaultFile(maskObject.getJSONObject("BlendSoftLight").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        try {
                            posterizeBeans.setBlendSubtractStatus(maskObject.getJSONObject("BlendSubtract").getString("Status"));
                            posterizeBeans.setBlendSubtractOpacity(maskObject.getJSONObject("BlendSubtract").getString("Opacity"));
                            posterizeBeans.setBlendSubtractDefaultFile(maskObject.getJSONObject("BlendSubtract").getString("DefaultFile"));
                        } catch (Exception e) {

                        }

                        // Each mask object yields one bean, even if none of its groups parsed.
                        themeBeen.arrayList.add(posterizeBeans);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Themes keep the order they have in the JSON.
                themes.add(themeBeen);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doMasking(String pipName) throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // imgMain shows CommonUtilities.Orizanal; edit mode later replaces it with
            // FinalBitmap.
            imgMain.setImageBitmap(CommonUtilities.Orizanal);


            // The Handler is created on the calling thread, here the UI thread, and runs the check
            // after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        // With no theme or no mask (def.json missing or bad) there is no layer to
                        // build, and the progress closes.
                        if (themes.isEmpty() || themes.get(0).getArrayList().isEmpty()) {
                            dismissProgress();
                        } else {
                            // Starts the chain at the current counter, which a finished chain
                            // leaves at 0.
                            new finalGPUAssignAsyncTask().execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);


        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Counted on every click, before the switch.
        AddCounter = AddCounter + 1;

        switch (view.getId()) {
            case R.id.imgClose:
                // Flies the download panel out and marks it as closed.
                DialogCounter = 0;
                CommonUtilities.flyOutQualityDialog(progress_dialog, getActivity());
                break;

            case R.id.imgReset:
                // Edit toggle. With Counter at 0 it enters edit mode: the effect layers and the
                // background hide, and imgMain shows FinalBitmap inside RL_EditView, where
                // MultiTouchListener lets the user move it. The icon becomes a tick.
                if (BokehFrameActivity.Counter == 0) {
                    BokehFrameActivity.Counter = 1;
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
                    // Leaving edit mode: the edit view's drawing cache becomes
                    // CommonUtilities.bitmap, the source photo for the next masking run. Counter
                    // stays 1, so the fragment recreated below takes the portrait path and resets
                    // Counter.
                    imgframe.setVisibility(View.GONE);
                    RL_EditView.setDrawingCacheEnabled(true);
                    RL_EditView.buildDrawingCache();
                    CommonUtilities.bitmap = Bitmap.createBitmap(RL_EditView.getDrawingCache());
                    RL_MagicEffect.setVisibility(View.VISIBLE);
                    imgBgMain.setVisibility(View.VISIBLE);
                    imgMain.setVisibility(View.GONE);
                    imgEdit.setImageResource(R.drawable.ic_edit);
                    imgMain.setOnTouchListener(null);

                    // The cache is built only for this capture and released after it.
                    RL_EditView.destroyDrawingCache();
                    try {
                        // The layers and the GPU view are removed before the fragment is replaced.
                        RL_MagicEffect.removeAllViews();
                        RL_CPU.removeAllViews();
                    } catch (Exception e) {


                    }

                    // After 200 ms, a new instance replaces this one in R.id.Container, so
                    // onCreateView runs again with the captured photo.
                    new Handler().postDelayed(() -> {
                        try {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            Fragment fragment = new BokheMainFragment();
                            fragmentManager.beginTransaction().replace(R.id.Container, fragment).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 200);


                }
                break;
            case R.id.imgButtonImage:

                try {
                    // Done: FL_ImageFinal's drawing cache, turned on in FindControls, becomes
                    // CommonUtilities.FinalBitmap for BokehFinalImageFragment.
                    CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                    BokehFinalImageFragment bokeheFinalImageFragment = new BokehFinalImageFragment();
                    getFragmentManager().beginTransaction().replace(R.id.Container, bokeheFinalImageFragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Same hand-over as Done, but behind an interstitial ad. The final screen opens when the AdMob
     * ad closes, or, after an AdMob failure, when the StartApp ad is hidden or could not be shown.
     */
    public void nextclick(boolean isAdmob) {
        if (isAdmob) {
            AdsConfig.setAdmobInterstitial(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        BokehFinalImageFragment bokeheFinalImageFragment = new BokehFinalImageFragment();
                        getFragmentManager().beginTransaction().replace(R.id.Container, bokeheFinalImageFragment).commit();
                    } catch ( Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // An AdMob failure retries with StartApp.
                    nextclick(false);
                }
            });
        } else {
            AdsConfig.setStartAppInterstitialAds(getActivity(), StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                    try {
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        BokehFinalImageFragment bokeheFinalImageFragment = new BokehFinalImageFragment();
                        getFragmentManager().beginTransaction().replace(R.id.Container, bokeheFinalImageFragment).commit();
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
                        // A StartApp ad that cannot be shown still continues to the final screen.
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        BokehFinalImageFragment bokeheFinalImageFragment = new BokehFinalImageFragment();
                        getFragmentManager().beginTransaction().replace(R.id.Container, bokeheFinalImageFragment).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false, so the event is not consumed.
        return false;
    }

    /**
     * Returns the file's text with every match of the appPrefs BIT128 key removed, ready for
     * Base64.decode. If reading fails, ret stays null and the replaceAll call throws
     * NullPointerException, which each caller's own try catches.
     */
    public static String readFileAsBase64String(String path) {
        String ret = null;
        try {
            File f = new File(path);
            FileInputStream fis = new FileInputStream(f);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();

            ret = new String(buffer, StandardCharsets.UTF_8);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // strip the key text embedded in the encoded file
        String key = appPrefs.getBIT128().trim();
        StringBuilder builder = new StringBuilder();
        builder.append("\n").append(key + "\r\n");
        // replaceAll treats the trimmed key as a regular expression, not as literal text.
        ret = ret.replaceAll(key, "");

        return ret;
    }

    /**
     * Scales every pixel's alpha by opacity / 255 and leaves the color channels unchanged. A
     * mutable input is changed in place and returned; an immutable one is copied first.
     */
    public static Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        Bitmap mutableBitmap = bitmap.isMutable()
                ? bitmap
                : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        // Only the low 8 bits count. The color is black with alpha opacity & 0xFF, so 100 gives
        // alpha 100 (about 39 percent) and 300 gives 300 & 0xFF = 44.
        int colour = (opacity & 0xFF) << 24;
        // DST_IN keeps the destination pixels and multiplies their alpha by the source alpha, so
        // with opacity 100 a pixel of alpha 255 ends with alpha 100.
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return mutableBitmap;
    }

    /**
     * Creates and shows a new dialog on mContext with each call. Touching outside or pressing back
     * cannot close it; only dismissProgress does.
     */
    public static void showProgress() {
        progress = new ProgressDialog(mContext);
        progress.setMessage("Please Wait ...");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
    }

    public static void dismissProgress() {
        try {
            // Closes the dialog 1000 ms later. The inner empty catch ignores any exception from
            // dismiss.
            new Handler().postDelayed(new Runnable() {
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
     * Applies the effects of one mask from the first theme in def.json and adds the masked result
     * as a layer to RL_MagicEffect. The mask is chosen by the static counter. onPostExecute then
     * starts a new instance for the next mask, so each mask adds one stacked layer. Only building
     * themeFolder happens in doInBackground itself; all view and GPU work is posted to the UI thread.
     */
    public class finalGPUAssignAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Theme folder path, set in doInBackground and read by the UI runnable.
         */
        String themeFolder;
        /**
         * Mask settings, picked in the UI runnable by counter.
         */
        PosterizeBeans posterizeBeans;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {


            // Same folder as in Portrait_doMasking: the theme name with spaces as %20, then the
            // trimmed id with .zip matches removed.
            themeFolder = appPrefs.getPipName().replace(" ", "%20") + "/" + appPrefs.getPipId().trim().replaceAll(".zip", "");


            // runOnUiThread from this background thread posts the runnable to the main queue, and
            // doInBackground returns at once. The AsyncTask result is posted to the same queue
            // afterwards, so this runnable reads counter before onPostExecute advances it.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every mask starts from a fresh copy of the same source photo, not from the
                    // previous layer.
                    GPUImageViewCroppedImage.setImage(Bitmap.createBitmap(CommonUtilities.bitmap));
                    filterGroup = new GPUImageFilterGroup();

                    // counter stays inside the list: doMasking starts the chain only for a
                    // non-empty list, and onPostExecute advances counter only when another mask
                    // exists.
                    posterizeBeans = themes.get(0).getArrayList().get(counter);

                    // Set when any effect's Status is ON, even if building that filter then fails.
                    // It decides between the GPU capture and the unfiltered photo.
                    boolean isAnyFilterEnable = false;

                    //Blur
                    try {
                        // Each Status is compared with the exact, case-sensitive text ON. The
                        // outer try catches a null Status when the group was missing from
                        // def.json.
                        if (posterizeBeans.getBlurStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                // The blur radius is parsed as an integer. A non-numeric value
                                // skips the filter, but isAnyFilterEnable stays true.
                                blurFilter = new GPUImageGaussianBlurFilter(Integer.parseInt(posterizeBeans.getBlurValue()));
                                filterGroup.addFilter(blurFilter);
                            } catch (Exception e) {

                            }

                        }
                    } catch (Exception e) {

                    }


                    //Grey Scale
                    try {
                        if (posterizeBeans.getGrayscaleStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                // Saturation 0.0 removes all color.
                                GPUImageSaturationFilter grayscaleFilter = new GPUImageSaturationFilter(0.0f);
                                filterGroup.addFilter(grayscaleFilter);
                            } catch (Exception e) {

                            }

                        }
                    } catch (Exception e) {

                    }


                    //Screen
                    try {
                        // Blend texture: <themeFolder>/<DefaultFile>.txt, decoded like the
                        // background, stretched to the layer size, with alpha taken from Opacity.
                        // Filters join the group in this method's fixed order, not in JSON order,
                        // and the group applies them in the order added.
                        if (posterizeBeans.getBlendScreenStatus().equals("ON")) {
                            isAnyFilterEnable = true;
                            try {

                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendScreenDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageScreenBlendFilter gpuImageScreenBlendFilter = new GPUImageScreenBlendFilter();
                                gpuImageScreenBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendScreenOpacity())));
                                filterGroup.addFilter(gpuImageScreenBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Pixalation
                    try {
                        if (posterizeBeans.getPixelationStatus().equals("ON")) {
                            isAnyFilterEnable = true;
                            try {
                                pixelationFilter = new GPUImagePixelationFilter();
                                // The pixel size is parsed as a float.
                                pixelationFilter.setPixel(Float.parseFloat(posterizeBeans.getPixelationValue()));
                                filterGroup.addFilter(pixelationFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }
                    //Sepia
                    try {
                        if (posterizeBeans.getSepiaStatus().equals("ON")) {
                            isAnyFilterEnable = true;
                            try {
                                // Sepia at full intensity, 1.
                                sepiaFilter = new GPUImageSepiaFilter(1f);
                                filterGroup.addFilter(sepiaFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    // Sketch
                    try {
                        if (posterizeBeans.getSketchStatus().equals("ON")) {
                            isAnyFilterEnable = true;
                            try {
                                sketchFilter = new GPUImageSketchFilter();
                                filterGroup.addFilter(sketchFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }
                    // Posterize
                    try {
                        if (posterizeBeans.getPosterizeStatus().equals("ON")) {
                            isAnyFilterEnable = true;
                            try {
                                // Posterize takes an integer number of color levels from Value.
                                posterizeFilter = new GPUImagePosterizeFilter(Integer.parseInt(posterizeBeans.getPosterizeValue()));
                                filterGroup.addFilter(posterizeFilter);

                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Difference
                    try {
                        // Each blend block from here to Luminosity repeats the Screen steps with
                        // its own filter class and bean fields. Lighten also flips its texture,
                        // and SoftLight and Subtract scale theirs differently.
                        if (posterizeBeans.getBlendDifferenceStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendDifferenceDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageDifferenceBlendFilter gpuImageDifferenceBlendFilter = new GPUImageDifferenceBlendFilter();
                                gpuImageDifferenceBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendDifferenceOpacity())));
                                filterGroup.addFilter(gpuImageDifferenceBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //ColorBurn
                    try {
                        if (posterizeBeans.getBlendColorBurnStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendColorBurnDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageColorBurnBlendFilter gpuImageColorBurnBlendFilter = new GPUImageColorBurnBlendFilter();
                                gpuImageColorBurnBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendColorBurnOpacity())));
                                filterGroup.addFilter(gpuImageColorBurnBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //ColorDodge
                    try {
                        if (posterizeBeans.getBlendDodgeStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendDodgeDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageColorDodgeBlendFilter gpuImageColorDodgeBlendFilter = new GPUImageColorDodgeBlendFilter();
                                gpuImageColorDodgeBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendDodgeOpacity())));
                                filterGroup.addFilter(gpuImageColorDodgeBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Darken
                    try {
                        if (posterizeBeans.getBlendDarkenStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendDarkenDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageDarkenBlendFilter gpuImageDarkenBlendFilter = new GPUImageDarkenBlendFilter();
                                gpuImageDarkenBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendDarkenOpacity())));
                                filterGroup.addFilter(gpuImageDarkenBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }
                    //Disolve
                    try {
                        if (posterizeBeans.getBlendDisolveStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendDisolveDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageDissolveBlendFilter gpuImageDissolveBlendFilter = new GPUImageDissolveBlendFilter();
                                gpuImageDissolveBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendDisolveOpacity())));
                                filterGroup.addFilter(gpuImageDissolveBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Exclusion
                    try {
                        if (posterizeBeans.getBlendExclusionStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendExclusionDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageExclusionBlendFilter gpuImageExclusionBlendFilter = new GPUImageExclusionBlendFilter();
                                gpuImageExclusionBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendExclusionOpacity())));
                                filterGroup.addFilter(gpuImageExclusionBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //HeardLight
                    try {
                        if (posterizeBeans.getBlendHeardLightStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendHeardLightDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageHardLightBlendFilter gpuImageHardLightBlendFilter = new GPUImageHardLightBlendFilter();
                                gpuImageHardLightBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendHeardLightOpacity())));
                                filterGroup.addFilter(gpuImageHardLightBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Lighten
                    try {
                        if (posterizeBeans.getBlendLightenStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendLightenDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);


                                // Rotating by 180 degrees and then mirroring horizontally flips
                                // the texture top to bottom only: pixel (x, y) moves to (w − 1 −
                                // x, h − 1 − y) and then to (x, h − 1 − y).
                                Matrix matrix = new Matrix();
                                matrix.setRotate(180);
                                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                                Matrix mirrorMatrix = new Matrix();
                                mirrorMatrix.preScale(-1, 1);
                                Bitmap flippedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), mirrorMatrix, true);


                                GPUImageLightenBlendFilter gpuImageLightenBlendFilter = new GPUImageLightenBlendFilter();
                                gpuImageLightenBlendFilter.setBitmap(adjustOpacity(flippedBitmap, Integer.parseInt(posterizeBeans.getBlendLightenOpacity())));
                                filterGroup.addFilter(gpuImageLightenBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Add
                    try {
                        if (posterizeBeans.getBlendAddStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendAddDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageAddBlendFilter gpuImageAddBlendFilter = new GPUImageAddBlendFilter();
                                gpuImageAddBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendAddOpacity())));
                                filterGroup.addFilter(gpuImageAddBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }
                    //Divide
                    try {
                        if (posterizeBeans.getBlendDivideStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendDivideDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageDivideBlendFilter gpuImageDivideBlendFilter = new GPUImageDivideBlendFilter();
                                gpuImageDivideBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendDivideOpacity())));
                                filterGroup.addFilter(gpuImageDivideBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Multiply
                    try {
                        if (posterizeBeans.getBlendMultiplyStatus().equals("ON")) {
                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendMultiplyDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageMultiplyBlendFilter gpuImageMultiplyBlendFilter = new GPUImageMultiplyBlendFilter();
                                gpuImageMultiplyBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendMultiplyOpacity())));
                                filterGroup.addFilter(gpuImageMultiplyBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Overlay
                    try {
                        if (posterizeBeans.getBlendOverlayStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendOverlayDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageOverlayBlendFilter gpuImageOverlayBlendFilter = new GPUImageOverlayBlendFilter();
                                gpuImageOverlayBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendOverlayOpacity())));
                                filterGroup.addFilter(gpuImageOverlayBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }
                    //Color
                    try {
                        if (posterizeBeans.getBlendColorStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendColorDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageColorBlendFilter gpuImageColorBlendFilter = new GPUImageColorBlendFilter();
                                gpuImageColorBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendColorOpacity())));
                                filterGroup.addFilter(gpuImageColorBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Hue
                    try {
                        if (posterizeBeans.getBlendHueStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendHueDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageHueBlendFilter gpuImageHueBlendFilter = new GPUImageHueBlendFilter();
                                gpuImageHueBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendHueOpacity())));
                                filterGroup.addFilter(gpuImageHueBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Saturation
                    try {
                        if (posterizeBeans.getBlendSaturationStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendSaturationDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageSaturationBlendFilter gpuImageSaturationBlendFilter = new GPUImageSaturationBlendFilter();
                                gpuImageSaturationBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendSaturationOpacity())));
                                filterGroup.addFilter(gpuImageSaturationBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Luminosity
                    try {
                        if (posterizeBeans.getBlendLuminosityStatus().equals("ON")) {

                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendLuminosityDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageLuminosityBlendFilter gpuImageLuminosityBlendFilter = new GPUImageLuminosityBlendFilter();
                                gpuImageLuminosityBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendLuminosityOpacity())));
                                filterGroup.addFilter(gpuImageLuminosityBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Linear Burn
                    try {
                        if (posterizeBeans.getBlendLinearBurnStatus().equals("ON")) {
                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendLinearBurnDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                bitmap = scaleBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight);

                                GPUImageLinearBurnBlendFilter gpuImageLinearBurnBlendFilter = new GPUImageLinearBurnBlendFilter();
                                gpuImageLinearBurnBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendLinearBurnOpacity())));
                                filterGroup.addFilter(gpuImageLinearBurnBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //SoftLight
                    try {
                        if (posterizeBeans.getBlendSoftLightStatus().equals("ON")) {
                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendSoftLightDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                // Uses createScaledBitmap with filter false instead of
                                // scaleBitmap, so the stretch takes the nearest pixels without
                                // smoothing.
                                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight, false);
                                GPUImageSoftLightBlendFilter gpuImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
                                gpuImageSoftLightBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendSoftLightOpacity())));
                                filterGroup.addFilter(gpuImageSoftLightBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    //Subtract
                    try {
                        if (posterizeBeans.getBlendSubtractStatus().equals("ON")) {
                            isAnyFilterEnable = true;
                            try {
                                Bitmap bitmap;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.getBlendSubtractDefaultFile() + ".txt");
                                byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                                // Scaled the same unsmoothed way as the SoftLight texture.
                                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options), DisplayWidth, DisplayHeight, false);
                                GPUImageSubtractBlendFilter gpuImageSubtractBlendFilter = new GPUImageSubtractBlendFilter();
                                gpuImageSubtractBlendFilter.setBitmap(adjustOpacity(bitmap, Integer.parseInt(posterizeBeans.getBlendSubtractOpacity())));
                                filterGroup.addFilter(gpuImageSubtractBlendFilter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }


                    // Builds the layer from the filtered capture, or from the unfiltered photo
                    // when no effect is ON, clipped by this mask.
                    try {
                        Bitmap bitmap = null;
                        if (isAnyFilterEnable) {
                            // setFilter applies the whole group, and capture returns the rendered
                            // result.
                            GPUImageViewCroppedImage.setFilter(filterGroup);
                            bitmap = Bitmap.createBitmap(GPUImageViewCroppedImage.capture());
                        } else {
                            // With no effect ON, the layer shows CommonUtilities.bitmap itself,
                            // not a copy.
                            bitmap = CommonUtilities.bitmap;
                        }

                        LayoutInflater layoutInflater = mContext.getLayoutInflater();
                        // Each mask gets its own layer view, inflated without a parent and added
                        // to RL_MagicEffect at the end.
                        View dialogView = layoutInflater.inflate(R.layout.clg_layout_mask_raw1, null, false);
                        ImageView imgCroppdImage = (ImageView) dialogView.findViewById(R.id.imgCroppdImage);
                        ImageView blur = (ImageView) dialogView.findViewById(R.id.blur);


                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight);
                        imgCroppdImage.setLayoutParams(layoutParams);
                        imgCroppdImage.setAdjustViewBounds(true);

                        MaskableFrameLayout imgMaskableFrameLayout = (MaskableFrameLayout) dialogView.findViewById(R.id.imgMaskableFrameLayout);
                        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight);
                        imgMaskableFrameLayout.setLayoutParams(layoutParams3);
                        imgMaskableFrameLayout.setDrawingCacheEnabled(true);
                        imgMaskableFrameLayout.buildDrawingCache();

                        CommonUtilities.fastblur(bitmap, 1f, 3);
                        imgCroppdImage.setImageBitmap(bitmap);


                        // An unfiltered layer can be dragged and hides the edit button; a filtered
                        // one cannot be dragged and shows it. Tasks run in mask order, so the last
                        // mask decides imgReset's final visibility.
                        if (!isAnyFilterEnable) {
                            imgCroppdImage.setOnTouchListener(new MultiTouchListener());
                            imgReset.setVisibility(View.GONE);
                        } else {
                            imgCroppdImage.setOnTouchListener(null);
                            imgReset.setVisibility(View.VISIBLE);
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // The mask file is <MaskName>.txt in the theme folder, decoded the same
                        // way as the textures.
                        String decodableString = readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + themeFolder + "/" + posterizeBeans.MaskName + ".txt");
                        byte[] decodedString = Base64.decode(decodableString, Base64.DEFAULT);
                        CommonUtilities.mBitmapBrush = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);

                        // Stretched to the layer size without smoothing.
                        CommonUtilities.mBitmapBrush = Bitmap.createScaledBitmap(CommonUtilities.mBitmapBrush, DisplayWidth, DisplayHeight, false);

                        // The mask bitmap decides which part of the layer stays visible.
                        imgMaskableFrameLayout.setMask(new BitmapDrawable(mContext.getResources(), CommonUtilities.mBitmapBrush));

                        // The static brush is cleared once the layer holds its mask.
                        CommonUtilities.mBitmapBrush = null;


                        // Later masks are added on top of earlier ones.
                        RL_MagicEffect.addView(dialogView);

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
            // Runs the next mask or ends the chain. With 3 masks: counter 0 gives 3 > 1, so
            // counter becomes 1 and a new task starts; 1 gives 3 > 2, so counter becomes 2; 2
            // gives 3 > 3, which is false, so counter returns to 0 and the chain ends.
            if (themes.get(0).getArrayList().size() > counter + 1) {
                counter = counter + 1;

                // An AsyncTask instance can run only once, so each mask needs a new one.
                new finalGPUAssignAsyncTask().execute(); //call GPU Image Assign AsyncTask
            } else {
                counter = 0;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                RL_MagicEffect.setLayoutParams(layoutParams);
                // Hides the GPU view once all layers are built, so only the layers remain visible.
                GPUImageViewCroppedImage.setVisibility(View.GONE);
                dismissProgress();

            }
        }
    }

    /**
     * Theme strip adapter. It shows a local or remote preview for each theme, applies an installed
     * theme on tap, and queues downloads for missing ones through the outer stack, downloadManager
     * and request fields.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
        /**
         * Starts as the constructor's context and is replaced by the parent's context in
         * onCreateViewHolder. Inside this class it shadows the outer static mContext.
         */
        private Context mContext;
        private ArrayList<PhotoFrameBeans1> arrayList;
        int pos;
        private Activity activity;
        public ProgressDialog progressDialog;
        Display display;
        int height, width;
        RewardedVideoAd mRewardedVideoAd;
        /**
         * currentDownloadingFlag is true while a download queue is being worked through; only a
         * tap that finds it false calls Download.
         */
        boolean rewardFlag = false, currentDownloadingFlag = false;
        public boolean AddLoadedFlag = false;
        int w;

        public GridAdapter(Context mContext, ArrayList<PhotoFrameBeans1> arrayList) {
            this.mContext = mContext;
            this.arrayList = arrayList;
            // The context must be an Activity, or this cast throws.
            activity = (Activity) mContext;
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Loading Video AD...");
            progressDialog.setTitle("Advertisement");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);

            // width, read once here, sizes the row icons in ViewHolder.
            display = activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();

            w = (width * 28) / 100;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pipfilter_buttom_sub_adapter_layout, parent, false);
            mContext = parent.getContext();
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            try {
                holder.download_icon.setVisibility(View.VISIBLE);

                final String root = Environment.getExternalStorageDirectory().toString();
                // The theme folder for this row, relative to the storage root, in the form
                // CommonUtilities.isFileFound takes.
                String previewDir = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");

                holder.download_icon.setVisibility(View.VISIBLE);

                // A bg.txt in the folder marks the theme as installed: the download icon hides and
                // the local preview named after the archive shows. Otherwise Picasso loads
                // <BokehURL><Previews><name>.jpg. For "abc.zip" both give "abc.jpg".
                if (CommonUtilities.isFileFound(previewDir, "bg.txt")) {
                    holder.download_icon.setVisibility(View.GONE);

                    Uri imageUri = Uri.fromFile(new File(root + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")));
                    holder.imageView.setImageURI(imageUri);
                } else {
                    Picasso.with(mContext).load(appPrefs.getBokehURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")).into(holder.imageView);
                }

                // Positions in the download queue show a progress overlay.
                if (stack.contains(position)) {
                    holder.LL_Progress.setVisibility(View.VISIBLE);
                } else {
                    holder.LL_Progress.setVisibility(View.GONE);
                }

                // The position is stored as a text tag and parsed back in the click handler.
                holder.imageView.setTag("" + position);
                holder.imageView.setOnClickListener(v -> {
                    try {
                        int tagPosition = Integer.parseInt(v.getTag().toString());

                        String categoryId = arrayList.get(tagPosition).getDirName().trim().replaceAll(" ", "#20");
                        //pip + id
                        String themeDir = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");

                        //Check both files exist in the pip folder
                        if (CommonUtilities.isFileFound(themeDir, "bg.txt") && CommonUtilities.isFileFound(themeDir, "m1.txt")) {
                            //--> Process to open Pip  & Create Pip bitmap from here

                            showProgress();

                            // The theme id must be stored before Portrait_doMasking runs, because
                            // def.json and every theme path are built from appPrefs.
                            appPrefs.setPipId(arrayList.get(position).getDirName());

                            // Recomputes the layer size from the adapter's display, with the same
                            // 140 percent rule as onCreateView.
                            DisplayWidth = display.getWidth();
                            DisplayHeight = (DisplayWidth * 140) / 100;
                            try {
                                RL_CPU.removeAllViews();
                                // Re-runs only the portrait path on the current
                                // CommonUtilities.bitmap; the square composite is not repeated.
                                Portrait_doMasking();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A position is queued once, however often it is tapped.
                            if (!stack.contains(tagPosition)) {
                                stack.add(tagPosition);
                            }

                            // Only the tap that finds no queue running opens the panel and calls
                            // Download; later taps wait in the queue until nextDownload starts
                            // them.
                            if (currentDownloadingFlag == false) {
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
                                Download(tagPosition);
                            }
                            // The overlay is shown at once, before the next rebind.
                            holder.LL_Progress.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so RecyclerView never reuses a row view for a
            // different position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Downloads <BokehURL><PhotoFrames><dir name> into the temp folder under the name zipName,
         * and registers downloadReceiver for the completion broadcast. downloadId keeps only
         * the latest download id.
         */
        private void Download(int position) {

            // The temp folder is created if it is missing; the request below saves into it.
            File file = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/");

            if (!file.exists()) {
                file.mkdirs();
            }

            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // escapedZipName, with spaces as %20, goes into the URL; zipName, trimmed, is the
            // local file name the receiver unzips.
            escapedZipName = arrayList.get(position).getDirName().trim().replaceAll(" ", "%20");
            zipName = arrayList.get(position).getDirName();
            zipName = zipName.trim();

            Uri Download_Uri = Uri.parse(appPrefs.getBokehURL() + CommonUtilities.PhotoFrames + escapedZipName);
            Log.e("Down uri", "Download Uri" + Download_Uri);
            request = new DownloadManager.Request(Download_Uri);

            // Allows Wi-Fi and mobile data but not roaming, and saves under temp/ in public
            // external storage.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("Themes Downloading")
                    .setDescription("Themes Downloading, Please Wait ...")
                    .setDestinationInExternalPublicDir(CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/", zipName);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // enqueue returns the id the receiver filters on, replacing any earlier id.
            downloadId = downloadManager.enqueue(request);

            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The receiver is registered on each Download call and unregistered by nextDownload
            // once the queue is empty.
            activity.registerReceiver(downloadReceiver, filter);
        }

        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query query = new DownloadManager.Query();
                // The broadcast is checked against downloadId only, so any completion event
                // causes a query of the current download.
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // No row means the id is unknown, and nothing happens. Statuses other than success
                // and failure, such as running or paused, are also ignored.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        try {
                            request.setDescription("Please Wait ...");
                            File file = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/" + zipName);
                            // Unpacks into the folder for the current theme name; the downloaded
                            // zip in temp/ is deleted afterwards.
                            CommonUtilities.unzip(file, Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20"));

                            boolean deleted = file.delete();

                            // On success the panel shows Completed and its close button appears
                            // again.
                            progressBar2.setVisibility(View.GONE);

                            AppName.setText("Completed");
                            imgClose.setVisibility(View.VISIBLE);

                            if (!deleted) {
                                request.setDescription("Download Complete");
                            }

                            nextDownload();

                        } catch (IOException e) {
                            // A zip that cannot be unpacked ends like a failed download.
                            e.printStackTrace();
                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Error");
                            imgClose.setVisibility(View.VISIBLE);
                            nextDownload();
                        }
                    } else if (status == DownloadManager.STATUS_FAILED) {

                        progressBar2.setVisibility(View.GONE);
                        AppName.setText("Error");
                        imgClose.setVisibility(View.VISIBLE);
                        request.setDescription("Download failed");
                        nextDownload();
                    }
                }
                // The cursor is closed once the status has been handled.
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
                // Removes the finished head of the queue.
                stack.remove(0);

                if (stack.size() != 0) {
                    // The new head is downloaded next.
                    Download(stack.get(0));
                } else {
                    currentDownloadingFlag = false;
                    // With the queue empty, the next tap on a missing theme starts a download
                    // again, and the receiver stops listening.
                    activity.unregisterReceiver(downloadReceiver);
                }
            } catch (Exception e) {
            } finally {
                // Rebinds the rows so download icons, previews and progress overlays match the
                // queue and the unpacked files.
                GridAdapter.this.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Field initializers run after super(itemView) returns, so itemView is already set
             * when these views are looked up.
             */
            protected ImageView imageView = itemView.findViewById(R.id.ThemePreviewImage);
            protected ImageView download_icon = itemView.findViewById(R.id.download_icon);
            protected ImageView lock = itemView.findViewById(R.id.lock);
            CardView card_view;
            FrameLayout LL_Progress = itemView.findViewById(R.id.LL_Progress);

            public ViewHolder(View itemView) {
                super(itemView);

                // Icons are sized from the adapter's display width. With a width of 1080, the
                // download icon is 1080 × 3 / 100 = 32 px square with 10 px margins, and the lock
                // icon below is 43 px square.
                FrameLayout.LayoutParams lparms = new FrameLayout.LayoutParams(width * 3 / 100, width * 3 / 100);
                lparms.setMargins(width * 1 / 100, width * 1 / 100, width * 1 / 100, 0);
                download_icon.setLayoutParams(lparms);

                FrameLayout.LayoutParams lockparm = new FrameLayout.LayoutParams(width * 4 / 100, width * 4 / 100);
                lockparm.setMargins(width * 1 / 100, width * 1 / 100, width * 1 / 100, 0);
                lock.setLayoutParams(lockparm);
            }
        }


    }


    /**
     * Square path: masks the photo over a blurred backdrop in RL_CPU, reads the result back as a
     * bitmap, composites it over a faded blur, and then hands over to Portrait_doMasking.
     */
    public class Square_doMasking extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Clears earlier layers and the old contents of RL_CPU before the new layout is
                // built.
                RL_MagicEffect.removeAllViews();
                RL_CPU.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // All view work goes to the UI thread; doInBackground only posts it.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LayoutInflater layoutInflater = mContext.getLayoutInflater();
                        View dialogView = layoutInflater.inflate(R.layout.clg_layout_mask_raw2, null, false);

                        FrameLayout FL_RAW_MAIN = (FrameLayout) dialogView.findViewById(R.id.FL_RAW_MAIN);
                        ImageView blur;
                        blur = (ImageView) dialogView.findViewById(R.id.blur);

                        MaskableFrameLayout imgMaskableFrameLayout = (MaskableFrameLayout) dialogView.findViewById(R.id.imgMaskableFrameLayout);
                        ImageView imgCroppdImage = (ImageView) dialogView.findViewById(R.id.imgCroppdImage);

                        //imgCroppdImage
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight);
                        imgCroppdImage.setAdjustViewBounds(true);
                        imgCroppdImage.setLayoutParams(layoutParams);

                        //blur
                        blur.setLayoutParams(layoutParams);

                        //imgMaskableFrameLayout
                        imgMaskableFrameLayout.setLayoutParams(layoutParams);
                        imgMaskableFrameLayout.setDrawingCacheEnabled(true);
                        imgMaskableFrameLayout.buildDrawingCache();

                        // imgCroppdImage shows the current photo, clipped by the mask set below.
                        imgCroppdImage.setImageBitmap(CommonUtilities.bitmap);

                        // The backdrop view shows a blurred version of CommonUtilities.BlurBitmap.
                        blur.setImageBitmap(CommonUtilities.fastblur(CommonUtilities.BlurBitmap, 1f, 5));

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // BlurBitmap is replaced by a layer-sized copy before onPostExecute blurs
                        // it again.
                        CommonUtilities.BlurBitmap = scaleBitmap(CommonUtilities.BlurBitmap, DisplayWidth, DisplayHeight);
                        // Needs CommonUtilities.mBitmapBrush to hold a mask. The portrait mask
                        // tasks set it to null after each use, so it must be set again before this
                        // runs.
                        CommonUtilities.mBitmapBrush = scaleBitmap(CommonUtilities.mBitmapBrush, DisplayWidth, DisplayHeight);
                        imgMaskableFrameLayout.setMask(new BitmapDrawable(mContext.getResources(), CommonUtilities.mBitmapBrush));

                        //RL_CPU
                        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight);
                        // RL_CPU is sized to the layer, so its drawing cache covers the whole
                        // layout.
                        RL_CPU.setLayoutParams(layoutParams1);

                        RL_CPU.addView(dialogView);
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

            try {
                // Reads RL_CPU's drawing cache 1500 ms later, after the posted layout work.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Trims the transparent margin and stretches what remains back to the
                        // layer size; content of 1000 × 1400 inside a 1080 × 1512 cache becomes
                        // 1080 × 1512 again.
                        Bitmap cpu = trim(RL_CPU.getDrawingCache());
                        cpu = scaleBitmap(cpu, DisplayWidth, DisplayHeight);

                        // A stronger blur of BlurBitmap, stretched to the layer size and set to
                        // alpha 100 of 255 by adjustOpacity.
                        Bitmap blur = scaleBitmap(CommonUtilities.fastblur(CommonUtilities.BlurBitmap, 1f, 25), DisplayWidth, DisplayHeight);
                        blur = adjustOpacity(blur, 100);

                        // merge puts the faded blur underneath and the masked photo on top. The
                        // result becomes both the source photo for the portrait masks and the
                        // FinalBitmap shown in edit mode.
                        CommonUtilities.bitmap = merge(cpu, blur);
                        CommonUtilities.FinalBitmap = CommonUtilities.bitmap;

                        try {
                            isSPFlag = false;
                            RL_CPU.removeAllViews();
                            // Continues into the portrait pipeline with the new composite.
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
