/*
 * Shows a photo through a stack of masked effect layers described by JSON definitions stored in
 * downloaded pip folders, and lets the user pick, download and re-frame those definitions.
 * onCreateView chooses a portrait or square size from which definition files exist;
 * Portrait_doMasking or Square_doMasking then parses the definitions into the static themes list,
 * loads the background and frame images, and hands off to doMasking. After a short delay,
 * doMasking starts finalGPUAssignAsyncTask, which renders one mask of themes.get(0) per run and
 * starts the next run itself. The nested GridAdapter lists the entries, reruns masking for
 * downloaded ones and downloads the rest one at a time. Edit mode repositions the source photo and
 * then replaces this fragment with a fresh instance.
 */
package jn.app.browser.Russianbrowser.PhotoMagic.feagment;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import jn.app.browser.Russianbrowser.MaskableFrameLayout.MaskableFrameLayout;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicFinalImageFragment;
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

import static jn.app.browser.Russianbrowser.Utils.CommonUtilities.PhotoFrames;
import static jn.app.browser.Russianbrowser.Utils.CommonUtilities.Previews;
import static jn.app.browser.Russianbrowser.Utils.CommonUtilities.SDCardPath;
import static jn.app.browser.Russianbrowser.Utils.CommonUtilities.frames;
import static jn.app.browser.Russianbrowser.Utils.CommonUtilities.unzip;

/**
 * Most state is static and shared by every instance of this fragment, including themes,
 * counter, SPFlag, DisplayWidth/DisplayHeight and the view references. A new instance therefore
 * continues from the previous one's values.
 */
@SuppressLint("NewApi")
public class MagicEffectMainFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Rebuilt from scratch for every mask by finalGPUAssignAsyncTask, so it only ever holds the
     * filters of the layer being rendered.
     */
    public static GPUImageFilterGroup filterGroup;
    /**
     * Holds the most recent blur filter created by the render task; each mask that turns blur on
     * replaces it with a new instance.
     */
    public static GPUImageGaussianBlurFilter blurFilter;
    /**
     * Most recent pixelation filter; replaced whenever a mask with pixelation "ON" is rendered.
     */
    public static GPUImagePixelationFilter pixelationFilter;
    /**
     * Most recent posterize filter, built from the mask's integer Posterize value.
     */
    public static GPUImagePosterizeFilter posterizeFilter;
    public static GPUImageSketchFilter sketchFilter;
    public static GPUImageSepiaFilter sepiaFilter;
    /**
     * Horizontal list of pip entries; it is found in FindControls and gets its adapter in
     * BindThemeData.
     */
    public static RecyclerView Theme_recycler_view;
    /**
     * Container that receives one inflated view per rendered mask, stacked in mask order. Both
     * doMasking entry points and the edit-mode exit empty it first, so layers from an earlier pass
     * are not drawn under the new ones.
     */
    public static RelativeLayout RL_MagicEffect;
    /**
     * True while the portrait layout is the one shown. The imgSquare click flips it, and a
     * downloaded entry with both definitions resets it to true. Because it is static, a recreated
     * fragment reads it in onCreateView and keeps the layout that was on screen.
     */
    public static boolean SPFlag = true;
    DatabaseAdapter databaseAdapter;
    /**
     * Entries for the current pip name, refilled from the database in every onCreateView.
     * GridAdapter receives this same list object, so unlockThemes changes the entries that this
     * field also refers to.
     */
    private static ArrayList<PhotoFrameBeans1> arrayList;
    /**
     * Parsed definition themes. Each decode call replaces the whole list, and only index 0 is read
     * when rendering, loading the background or loading the frame.
     */
    private static ArrayList<ThemeBeen> themes;
    public static AppPrefs appPrefs;
    /**
     * Index into themes.get(0)'s mask list for the layer currently being rendered. onPostExecute
     * moves it forward and sets it back to 0 when the last mask is done, so a new pass starts from
     * the first mask.
     */
    public static int counter = 0;
    /**
     * Set to 1 when the adapter flies the download panel in and back to 0 when imgClose flies it
     * out.
     */
    public static int DialogCounter = 0;
    /**
     * Starts at 1 and is incremented at the top of every onClick, whichever view was tapped.
     */
    public static int AddCounter = 1;
    /**
     * Width every background, frame, overlay, mask and layer is scaled to. It is always the
     * display width, and it is set together with DisplayHeight before each masking pass.
     */
    static int DisplayWidth;
    /**
     * Either equal to DisplayWidth (square) or DisplayWidth * 140 / 100 (portrait); for a
     * 1080-pixel display that is 1080 or 1512.
     */
    static int DisplayHeight;
    /**
     * Both show the same scaled frame bitmap: imgframe inside the edit view, imgframeMain over the
     * finished result.
     */
    static ImageView imgframe, imgframeMain;
    /**
     * Taken from the layout inflated by the current masking pass. The render task feeds each layer
     * through it and captures the output, and the final onPostExecute hides it.
     */
    private static GPUImageView GPUImageViewCroppedImage;
    /**
     * Activity captured in onCreateView. The static helpers showProgress and scaleBitmap callers,
     * and the render task's inflation and resources, all go through it.
     */
    private static Activity mContext;
    /**
     * Sized to the display dimensions in each masking pass. Its drawing cache, enabled in
     * FindControls, is copied into CommonUtilities.FinalBitmap before moving to the final image
     * screen.
     */
    private static RelativeLayout FL_ImageFinal;
    /**
     * Hidden except in edit mode. When edit mode ends, its drawing cache becomes
     * CommonUtilities.bitmap, the source image of the next render.
     */
    private static RelativeLayout RL_EditView;
    /**
     * Holds the GPU layout inflated by the current masking pass; it is emptied before the next
     * pass adds a new one.
     */
    private static RelativeLayout RL_GPU;
    /**
     * The single shared wait dialog. showProgress replaces the reference with a new dialog, and
     * dismissProgress closes whichever dialog it refers to when its delay ends.
     */
    private static ProgressDialog progress;
    private static ImageView imgBgMain;
    /**
     * External storage root, read once when the class is loaded. It prefixes every definition,
     * image and mask path built in this class.
     */
    private static String path = Environment.getExternalStorageDirectory()
            .toString();
    /**
     * Download panel that CommonUtilities flies in when a download starts and out when imgClose is
     * tapped; its texts and progress bar are updated by the download receiver.
     */
    RelativeLayout progress_dialog;
    ImageView imgClose;
    TextView txtMessage;
    ImageView imageview, fl_adplaceholder1, imgButtonImage;
    ProgressBar progressBar2;
    TextView AppName, txtClose, AddAppName;
    LinearLayoutManager linearLayoutManager;
    GridAdapter gridAdapter;
    LinearLayout LL_MainAddArea;
    Display display;
    ImageView imgMain, imgSquare, imgReset, imgEdit;
    /**
     * Overwritten with each THEMES entry while a definition file is decoded; it holds the last
     * entry afterwards.
     */
    JSONObject jsonObject;
    /**
     * Edit-mode toggle for imgReset: 0 means normal view and 1 means editing. It is an instance
     * field, so the fragment created on leaving edit mode starts again at 0.
     */
    int Counter = 0;
    private RelativeLayout adView;
    /**
     * Adapter positions waiting for download; the head is the download in progress. Entries are
     * added only if absent, and nextDownload removes the head when its download ends.
     */
    ArrayList<Integer> downloadQueue;

    /**
     * Requires FindControls to have run, because it needs Theme_recycler_view, and the adapter
     * reads downloadQueue while binding. arrayList must already be filled so that the first layout
     * shows the entries.
     */
    public void BindThemeData() {


        linearLayoutManager = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false);
        Theme_recycler_view.setLayoutManager(linearLayoutManager);

        gridAdapter = new GridAdapter(getActivity(), arrayList);
        Theme_recycler_view.setAdapter(gridAdapter);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs in a fixed order: entries from the database, header and control lookups, list
        // binding, then the choice of layout that starts masking. The download panel views come
        // last, because only the adapter's click handler and the download receiver use them, and
        // both run later.
        View v = inflater.inflate(R.layout.photomagic_fragment_main, container, false);
        databaseAdapter = new DatabaseAdapter(getActivity());
        arrayList = new ArrayList<>();
        appPrefs = new AppPrefs(getActivity());
        mContext = getActivity();
        // The entries are filtered by the stored pip name, so the list always shows the entries of
        // the pip chosen before this fragment opened.
        arrayList.addAll(databaseAdapter.getAllcategorydata(appPrefs.getPipName()));

        try {
            // Must come before the layout choice below, which changes imgSquare's icon and
            // visibility.
            HeaderControls(v);
            // Provides display, the containers and downloadQueue, which the masking pass and
            // BindThemeData read.
            FindControls(v);

            BindThemeData();

            // The dialog stays up across the asynchronous render. doMasking closes it when there
            // is nothing to render, and the last onPostExecute closes it after the final layer;
            // each closing is delayed by one second.
            showProgress();
            // Both definition paths are built from the stored pip name (spaces as %20) and pip id
            // with ".zip" removed. They must match the folder layout produced when a download is
            // unzipped.
            File mJNP = new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replaceAll(".zip", "").replace(" ", "%20") + "/" + appPrefs.getPipId().replaceAll(".zip", "") + "/pdef.json");
            File mJNS = new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replaceAll(".zip", "").replace(" ", "%20") + "/" + appPrefs.getPipId().replaceAll(".zip", "") + "/sdef.json");

            // The JSON files present in the selected pip folder choose the layout. With both
            // pdef.json and sdef.json the layout starts in portrait and the square/portrait toggle
            // stays visible; a rebuild after an edit keeps the square layout if it was shown.
            // With only pdef.json it is portrait with the toggle hidden. Every other case,
            // including sdef.json alone, takes the square path.
            if (mJNP.exists() && mJNS.exists() && !SPFlag) {
                // The toggle icon always shows the layout a tap would switch to, here portrait,
                // because square is the layout now shown.
                imgSquare.setImageResource(R.drawable.ic_portrait);
                DisplayWidth = display.getWidth();
                // Square: a 1080-pixel-wide display gives 1080 × 1080 for every layer.
                DisplayHeight = DisplayWidth;
                Square_doMasking();

            } else if (mJNP.exists() && mJNS.exists()) {
                DisplayWidth = display.getWidth();
                // Portrait height is 140% of the width in integer arithmetic: 1080 * 140 / 100 =
                // 1512.
                DisplayHeight = DisplayWidth * 140 / 100;
                Portrait_doMasking();

            } else if (mJNP.exists()) {
                // With a single definition there is nothing to switch to, so the toggle is hidden.
                imgSquare.setVisibility(View.GONE);
                DisplayWidth = display.getWidth();
                DisplayHeight = DisplayWidth * 140 / 100;
                Portrait_doMasking();

            } else {
                imgSquare.setVisibility(View.GONE);
                DisplayWidth = display.getWidth();
                DisplayHeight = DisplayWidth;
                Square_doMasking();
            }

            // Looked up only after masking has started; the render itself does not touch these
            // views, so their late lookup does not affect it.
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


            imgClose.setOnClickListener(this);
            // The panel's id has no case in onClick, but giving it a click listener makes it
            // clickable, so taps on the panel are consumed instead of reaching the views behind
            // it.
            progress_dialog.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Kept outside the setup try block so that the banner is still handled when the setup
        // throws partway.
        adView = (RelativeLayout) v.findViewById(R.id.adView);
        // Without a connection no provider is tried and the banner container is hidden.
        if (ConnectivityChangeReceiver.isConnected()) {
            loadBannerAd(true, false, false);
        } else {
            adView.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            adView.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Tries three banner providers in turn, with exactly one flag true per call. The first
     * provider's load failure calls this method again for the second, and the second's error calls
     * it for the third; the third has no failure callback, so the chain ends there. Any exception
     * while adding a banner hides the container.
     */
    private void loadBannerAd(boolean admob, boolean fb, boolean startapp) {
        try {
            if (admob) {
                adView.addView(AdsConfig.setAdmobBanner(mContext, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadBannerAd(false, true, false);
                    }
                }));
            } else if (fb) {
                adView.addView(AdsConfig.setFbBanner(mContext, new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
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
            } else if (startapp) {
                adView.addView(AdsConfig.setStartAppBanner(getActivity()));
            }
        } catch (Exception e) {
            adView.setVisibility(View.GONE);
        }
    }


    /**
     * Sets up the shared header for this screen. imgReset is repurposed as the edit-mode toggle
     * with the edit icon, imgButtonImage opens the final image screen, and imgSquare switches
     * between portrait and square.
     */
    private void HeaderControls(View view) {
        imgButtonImage = (ImageView) view.findViewById(R.id.imgButtonImage);
        imgBgMain = (ImageView) view.findViewById(R.id.imgBgMain);
        imgButtonImage.setVisibility(View.VISIBLE);
        TextView txtHeaderName = (TextView) view.findViewById(R.id.txtHeaderName);
        txtHeaderName.setText("Photo Magic");
        imgSquare = (ImageView) view.findViewById(R.id.imgSquare);
        imgReset = (ImageView) view.findViewById(R.id.imgReset);

        imgReset.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
        imgReset.setVisibility(View.VISIBLE);
        imgReset.setOnClickListener(this);
        LinearLayout LL_Done = (LinearLayout) view.findViewById(R.id.LL_Done);
        LL_Done.setVisibility(View.VISIBLE);
        imgButtonImage.setOnClickListener(this);
        imgSquare.setOnClickListener(this);
    }

    /**
     * Finds the render containers and enables drawing caches on RL_MagicEffect and FL_ImageFinal,
     * because onClick and mergeAndSave read those caches. Any exception is only logged, which
     * leaves the later fields unassigned.
     */
    private void FindControls(View view) {
        Theme_recycler_view = (RecyclerView) view.findViewById(R.id.Theme_recycler_view);

        try {
            display = getActivity().getWindowManager().getDefaultDisplay();
            imgEdit = (ImageView) view.findViewById(R.id.imgEdit);
            imgMain = (ImageView) view.findViewById(R.id.imgMain);
            imgframe = (ImageView) view.findViewById(R.id.imgframe);
            imgframeMain = (ImageView) view.findViewById(R.id.imgframeMain);
            imgEdit.setOnClickListener(this);

            RL_MagicEffect = (RelativeLayout) view.findViewById(R.id.RL_MagicEffect);
            RL_MagicEffect.setDrawingCacheEnabled(true);
            RL_MagicEffect.buildDrawingCache();

            RL_GPU = (RelativeLayout) view.findViewById(R.id.RL_GPU);

            FL_ImageFinal = (RelativeLayout) view.findViewById(R.id.FL_ImageFinal);
            FL_ImageFinal.setDrawingCacheEnabled(true);
            FL_ImageFinal.buildDrawingCache();

            RL_EditView = (RelativeLayout) view.findViewById(R.id.RL_EditView);

            // Created here, before BindThemeData, because onBindViewHolder checks it for every
            // row.
            downloadQueue = new ArrayList<>();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads pdef.json from the selected pip folder into a buffer sized by available() and decodes
     * it as UTF-8. Any failure, such as a missing file, returns null;
     * startDecodingPortraitFrameData then throws inside its try and leaves themes empty.
     */
    public String loadPortraitJSON() {
        String json = null;
        try {
            File mJsonP = new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replaceAll(".zip", "").replace(" ", "%20") + "/" + appPrefs.getPipId().replaceAll(".zip", "") + "/pdef.json");
            InputStream is = new FileInputStream(mJsonP);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @SuppressLint("NewApi")
    public String loadSquareJSON() {
        String json = null;
        try {
            File mJsonS = new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replaceAll(".zip", "").replace(" ", "%20") + "/" + appPrefs.getPipId().replaceAll(".zip", "") + "/sdef.json");
            InputStream is = new FileInputStream(mJsonS);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Stretches bm to exactly newWidth × newHeight, scaling each axis on its own, so the aspect
     * ratio is not kept. The result is always a new ARGB_8888 bitmap and bm is left unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        Bitmap recreatedBitmap = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);

        // For a 500 × 400 source scaled to 1080 × 1080: scaleX = 2.16 and scaleY = 2.7, so the
        // image is stretched more vertically.
        float scaleX = newWidth / (float) bm.getWidth();
        float scaleY = newHeight / (float) bm.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, 0, 0);
        Canvas canvas = new Canvas(recreatedBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the scaled pixels instead of taking the nearest one.
        canvas.drawBitmap(bm, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return recreatedBitmap;
    }

    /**
     * Builds the square layout and starts a masking pass. The order matters: old layers are
     * cleared first, then the definitions are parsed, because everything after that reads
     * themes. DisplayWidth and DisplayHeight must already hold the square size.
     */
    public void Square_doMasking() throws IOException {
        try {
            // Removing the previous layers and GPU layout keeps a rebuild from stacking on the
            // last pass; a failure here is logged and the pass continues.
            RL_MagicEffect.removeAllViews();
            RL_GPU.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Must run before the BG and Frame lookups, which take their file names from
            // themes.get(0).
            startDecodingSquareFrameData();
            // Each pass inflates a new square layout, and GPUImageViewCroppedImage is repointed to
            // it so that the render task uses this pass's view.
            LayoutInflater layoutInflater = mContext.getLayoutInflater();
            @SuppressLint("InflateParams") final View view = layoutInflater.inflate(R.layout.clg_layout_mask_square, null, false);
            GPUImageViewCroppedImage = (GPUImageView) view.findViewById(R.id.GPUImageViewCroppedImage);
            RelativeLayout SquarelayoutMain = (RelativeLayout) view.findViewById(R.id.RL_GPU);
            // The GPU view's parent takes the square size, so captures have the same dimensions as
            // the masks they are combined with.
            SquarelayoutMain.setLayoutParams(new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight));
            SquarelayoutMain.setDrawingCacheEnabled(true);
            SquarelayoutMain.buildDrawingCache();

            RL_GPU.addView(view);

            RelativeLayout.LayoutParams mLayoutParamsRLEditView = new RelativeLayout.LayoutParams(
                    DisplayWidth, DisplayHeight);
            // The edit view gets the same size so its snapshot lines up with the rendered layers;
            // it stays hidden until edit mode.
            RL_EditView.setLayoutParams(mLayoutParamsRLEditView);
            RL_EditView.setVisibility(View.GONE);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Relative folder "<pip name>/<pip id>", with ".zip" removed and spaces written as
            // %20: a pip name "My Pack.zip" and id "t1.zip" give "My%20Pack/t1".
            String CatgoryName = appPrefs.getPipName().trim().replaceAll(".zip", "").replace(" ", "%20") + "/" + appPrefs.getPipId().replace(".zip", "");

            RelativeLayout.LayoutParams mLayoutParamsFL_ImageFinal = new RelativeLayout.LayoutParams(
                    DisplayWidth, DisplayHeight);
            FL_ImageFinal.setLayoutParams(mLayoutParamsFL_ImageFinal);

            try {
                // The background's file name comes from the first theme. If themes is empty,
                // get(0) throws, the catch logs it and imgBgMain keeps its previous state.
                File filePro = new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + CatgoryName + "/" + themes.get(0).getBG());
                if (filePro.exists()) {
                    RelativeLayout.LayoutParams mLayoutParamsBg = new RelativeLayout.LayoutParams(
                            DisplayWidth, DisplayHeight);
                    // The file holds encoded text: readFileAsBase64String strips the key string,
                    // Base64 decoding gives image bytes, and the decoded bitmap is stretched to
                    // the layout size.
                    byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + CatgoryName + "/" + themes.get(0).getBG()), Base64.DEFAULT);
                    Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                    Bitmap mbitmap = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);
                    imgBgMain.setVisibility(View.VISIBLE);
                    imgBgMain.setLayoutParams(mLayoutParamsBg);
                    imgBgMain.setImageBitmap(mbitmap);
                } else {
                    // No background file means no background layer, so the view is hidden instead
                    // of showing an earlier image.
                    imgBgMain.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Same lookup for the frame image, again read from the first theme.
                File filePro = new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + CatgoryName + "/" + themes.get(0).getFrame());
                if (filePro.exists()) {
                    RelativeLayout.LayoutParams mLayoutParamsBG = new RelativeLayout.LayoutParams(
                            DisplayWidth, DisplayHeight);
                    byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + CatgoryName + "/" + themes.get(0).getFrame()), Base64.DEFAULT);
                    Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                    Bitmap imgframeImage = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                    imgframe.setVisibility(View.VISIBLE);
                    imgframeMain.setVisibility(View.VISIBLE);
                    imgframe.setLayoutParams(mLayoutParamsBG);
                    imgframe.setImageBitmap(imgframeImage);

                    RelativeLayout.LayoutParams mLayoutParamsframe = new RelativeLayout.LayoutParams(
                            DisplayWidth, DisplayHeight);
                    imgframeMain.setLayoutParams(mLayoutParamsframe);
                    // The same scaled bitmap object is shown by both frame views, one over the
                    // edit view and one over the result.
                    imgframeMain.setImageBitmap(imgframeImage);
                } else {
                    // Without a frame file both frame views are hidden.
                    imgframeMain.setVisibility(View.GONE);
                    imgframe.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Parsing, layout and images are ready, so the render chain can start.
                doMasking(appPrefs.getPipName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Portrait counterpart of Square_doMasking, with the same steps and order: clear the old
     * layers, parse pdef.json into themes, inflate the portrait layout, size the views, load the
     * background and frame from the first theme, then call doMasking. DisplayWidth and
     * DisplayHeight must already hold the portrait size, width × 140 / 100 for the height.
     */
    public void Portrait_doMasking() throws IOException {
        try {
            RL_MagicEffect.removeAllViews();
            RL_GPU.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Must run before the background and frame lookups below, which read themes.get(0).
            startDecodingPortraitFrameData();
            LayoutInflater layoutInflater = mContext.getLayoutInflater();
            // The portrait layout; its GPU view replaces the square one, if any, as the shared
            // render target.
            @SuppressLint("InflateParams") final View view = layoutInflater.inflate(R.layout.clg_layout_mask_portratit, null, false);
            GPUImageViewCroppedImage = (GPUImageView) view.findViewById(R.id.GPUImageViewCroppedImage);
            RelativeLayout PortratitlayoutMain = (RelativeLayout) view.findViewById(R.id.RL_GPU);
            PortratitlayoutMain.setLayoutParams(new RelativeLayout.LayoutParams(DisplayWidth, DisplayHeight));
            PortratitlayoutMain.setDrawingCacheEnabled(true);
            PortratitlayoutMain.buildDrawingCache();

            RL_GPU.addView(view);

            RelativeLayout.LayoutParams mLayoutParamsRLEditView = new RelativeLayout.LayoutParams(
                    DisplayWidth, DisplayHeight);
            RL_EditView.setLayoutParams(mLayoutParamsRLEditView);
            RL_EditView.setVisibility(View.GONE);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Same "<pip name>/<pip id>" folder as in the square path; the id is also trimmed
            // here.
            String CatgoryName = appPrefs.getPipName().trim().replaceAll(".zip", "").replace(" ", "%20") + "/" + appPrefs.getPipId().trim().replaceAll(".zip", "");

            RelativeLayout.LayoutParams mLayoutParamsFL_ImageFinal = new RelativeLayout.LayoutParams(
                    DisplayWidth, DisplayHeight);
            // The final container takes the portrait size, so its snapshot for the final screen
            // has the portrait proportions.
            FL_ImageFinal.setLayoutParams(mLayoutParamsFL_ImageFinal);

            try {
                File filePro = new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + CatgoryName + "/" + themes.get(0).getBG());
                if (filePro.exists()) {
                    RelativeLayout.LayoutParams mLayoutParamsBg = new RelativeLayout.LayoutParams(
                            DisplayWidth, DisplayHeight);
                    byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + CatgoryName + "/" + themes.get(0).getBG()), Base64.DEFAULT);
                    Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                    Bitmap mbitmap = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);
                    imgBgMain.setVisibility(View.VISIBLE);
                    imgBgMain.setLayoutParams(mLayoutParamsBg);
                    imgBgMain.setImageBitmap(mbitmap);
                } else {
                    imgBgMain.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                File filePro = new File(path + CommonUtilities.SDCardPath + CommonUtilities.frames + CatgoryName + "/" + themes.get(0).getFrame());
                if (filePro.exists()) {
                    RelativeLayout.LayoutParams mLayoutParamsBG = new RelativeLayout.LayoutParams(
                            DisplayWidth, DisplayHeight);
                    byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + CatgoryName + "/" + themes.get(0).getFrame()), Base64.DEFAULT);
                    Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                    Bitmap imgframeImage = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                    imgframe.setVisibility(View.VISIBLE);
                    imgframeMain.setVisibility(View.VISIBLE);
                    imgframe.setLayoutParams(mLayoutParamsBG);
                    imgframe.setImageBitmap(imgframeImage);

                    RelativeLayout.LayoutParams mLayoutParamsframe = new RelativeLayout.LayoutParams(
                            DisplayWidth, DisplayHeight);
                    imgframeMain.setLayoutParams(mLayoutParamsframe);
                    imgframeMain.setImageBitmap(imgframeImage);
                } else {
                    imgframeMain.setVisibility(View.GONE);
                    imgframe.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Starts the delayed render chain for the portrait definitions.
                doMasking(appPrefs.getPipName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds themes from pdef.json, with one ThemeBeen per THEMES entry and one
     * PosterizeBeans per mask. If the file is missing or unreadable, loadPortraitJSON returns
     * null, the JSONObject constructor throws, and themes stays empty.
     */
    public void startDecodingPortraitFrameData() {
        themes = new ArrayList<>();
        try {
            if (themes.size() > 0) {
                themes.clear();
            }

            // A null from loadPortraitJSON makes the JSONObject constructor throw, which the outer
            // catch logs; themes stays empty.
            JSONArray jsonArray = (new JSONObject(loadPortraitJSON()))
                    .getJSONArray("THEMES");
            for (int i = 0; i < jsonArray.length(); ++i) {
                jsonObject = jsonArray.getJSONObject(i);

                // Starts from empty strings and an empty mask list, so a theme missing "BG",
                // "flag" or "Frame" still has non-null values in the fields set before the
                // failure.
                ThemeBeen themeBeen = new ThemeBeen("", "", "",
                        new ArrayList<>());

                // A missing "BG", "flag", "Frame" or "Masks" key ends parsing of this theme, but
                // the theme is still added after the catch with whatever masks were read so far.
                try {

                    themeBeen.setBG(jsonObject.getString("BG"));
                    themeBeen.setSflag(jsonObject.getString("flag"));
                    themeBeen.setFrame(jsonObject.getString("Frame"));

                    JSONArray jsonArrayMask = jsonObject.getJSONArray("Masks");

                    for (int j = 0; j < jsonArrayMask.length(); j++) {
                        JSONObject jsonObjectMask = jsonArrayMask.getJSONObject(j);
                        PosterizeBeans posterizeBeans = new PosterizeBeans();

                        // Each effect is read in its own try, so a mask lacking one effect object
                        // leaves those bean fields at their defaults and goes on to the next
                        // effect.
                        try {
                            posterizeBeans.setBlurStatus(jsonObjectMask.getJSONObject("Blur").getString("Status"));
                            posterizeBeans.setBlurValue(jsonObjectMask.getJSONObject("Blur").getString("Value"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setPixelationStatus(jsonObjectMask.getJSONObject("Pixelation").getString("Status"));
                            posterizeBeans.setPixelationValue(jsonObjectMask.getJSONObject("Pixelation").getString("Value"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setSepiaStatus(jsonObjectMask.getJSONObject("Sepia").getString("Status"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setGrayscaleStatus(jsonObjectMask.getJSONObject("Grayscale").getString("Status"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setMonochromeStatus(jsonObjectMask.getJSONObject("Monochrome").getString("Status"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setSketchStatus(jsonObjectMask.getJSONObject("Sketch").getString("Status"));
                        } catch (Exception e) {
                        }
                        try {
                            // The mask's name later selects the "<MaskName>.txt" file that becomes
                            // the layer's mask.
                            posterizeBeans.setMaskName(jsonObjectMask.getString("MaskName"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setPosterizeStatus(jsonObjectMask.getJSONObject("Posterize").getString("Status"));
                            posterizeBeans.setPosterizeValue(jsonObjectMask.getJSONObject("Posterize").getString("Value"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setCurveStatus(jsonObjectMask.getJSONObject("Curve").getString("Status"));
                            posterizeBeans.setCurveDefaultFile(jsonObjectMask.getJSONObject("Curve").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendDifferenceStatus(jsonObjectMask.getJSONObject("BlendDifference").getString("Status"));
                            posterizeBeans.setBlendDifferenceOpacity(jsonObjectMask.getJSONObject("BlendDifference").getString("Opacity"));
                            posterizeBeans.setBlendDifferenceDefaultFile(jsonObjectMask.getJSONObject("BlendDifference").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendColorBurnStatus(jsonObjectMask.getJSONObject("BlendColorBurn").getString("Status"));
                            posterizeBeans.setBlendColorBurnOpacity(jsonObjectMask.getJSONObject("BlendColorBurn").getString("Opacity"));
                            posterizeBeans.setBlendColorBurnDefaultFile(jsonObjectMask.getJSONObject("BlendColorBurn").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendDodgeStatus(jsonObjectMask.getJSONObject("BlendDodge").getString("Status"));
                            posterizeBeans.setBlendDodgeOpacity(jsonObjectMask.getJSONObject("BlendDodge").getString("Opacity"));
                            posterizeBeans.setBlendDodgeDefaultFile(jsonObjectMask.getJSONObject("BlendDodge").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendDarkenStatus(jsonObjectMask.getJSONObject("BlendDarken").getString("Status"));
                            posterizeBeans.setBlendDarkenOpacity(jsonObjectMask.getJSONObject("BlendDarken").getString("Opacity"));
                            posterizeBeans.setBlendDarkenDefaultFile(jsonObjectMask.getJSONObject("BlendDarken").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendDisolveStatus(jsonObjectMask.getJSONObject("BlendDisolve").getString("Status"));
                            posterizeBeans.setBlendDisolveOpacity(jsonObjectMask.getJSONObject("BlendDisolve").getString("Opacity"));
                            posterizeBeans.setBlendDisolveDefaultFile(jsonObjectMask.getJSONObject("BlendDisolve").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendExclusionStatus(jsonObjectMask.getJSONObject("BlendExclusion").getString("Status"));
                            posterizeBeans.setBlendExclusionOpacity(jsonObjectMask.getJSONObject("BlendExclusion").getString("Opacity"));
                            posterizeBeans.setBlendExclusionDefaultFile(jsonObjectMask.getJSONObject("BlendExclusion").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            // The JSON key is "BlendHardLight" while the bean setters are named
                            // setBlendHeardLight*; the render task reads the values through the
                            // matching getters.
                            posterizeBeans.setBlendHeardLightStatus(jsonObjectMask.getJSONObject("BlendHardLight").getString("Status"));
                            posterizeBeans.setBlendHeardLightOpacity(jsonObjectMask.getJSONObject("BlendHardLight").getString("Opacity"));
                            posterizeBeans.setBlendHeardLightDefaultFile(jsonObjectMask.getJSONObject("BlendHardLight").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendLightenStatus(jsonObjectMask.getJSONObject("BlendLighten").getString("Status"));
                            posterizeBeans.setBlendLightenOpacity(jsonObjectMask.getJSONObject("BlendLighten").getString("Opacity"));
                            posterizeBeans.setBlendLightenDefaultFile(jsonObjectMask.getJSONObject("BlendLighten").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendAddStatus(jsonObjectMask.getJSONObject("BlendAdd").getString("Status"));
                            posterizeBeans.setBlendAddOpacity(jsonObjectMask.getJSONObject("BlendAdd").getString("Opacity"));
                            posterizeBeans.setBlendAddDefaultFile(jsonObjectMask.getJSONObject("BlendAdd").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendDivideStatus(jsonObjectMask.getJSONObject("BlendDivide").getString("Status"));
                            posterizeBeans.setBlendDivideOpacity(jsonObjectMask.getJSONObject("BlendDivide").getString("Opacity"));
                            posterizeBeans.setBlendDivideDefaultFile(jsonObjectMask.getJSONObject("BlendDivide").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendMultiplyStatus(jsonObjectMask.getJSONObject("BlendMultiply").getString("Status"));
                            posterizeBeans.setBlendMultiplyOpacity(jsonObjectMask.getJSONObject("BlendMultiply").getString("Opacity"));
                            posterizeBeans.setBlendMultiplyDefaultFile(jsonObjectMask.getJSONObject("BlendMultiply").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendOverlayStatus(jsonObjectMask.getJSONObject("BlendOverlay").getString("Status"));
                            posterizeBeans.setBlendOverlayOpacity(jsonObjectMask.getJSONObject("BlendOverlay").getString("Opacity"));
                            posterizeBeans.setBlendOverlayDefaultFile(jsonObjectMask.getJSONObject("BlendOverlay").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendScreenStatus(jsonObjectMask.getJSONObject("BlendScreen").getString("Status"));
                            posterizeBeans.setBlendScreenOpacity(jsonObjectMask.getJSONObject("BlendScreen").getString("Opacity"));
                            posterizeBeans.setBlendScreenDefaultFile(jsonObjectMask.getJSONObject("BlendScreen").getString("DefaultFile"));
                        } catch (Exception e) {
                        }

                        try {
                            // BlendAlpha values are stored with the other blends; the render task
                            // does not add a filter for them.
                            posterizeBeans.setBlendAlphaStatus(jsonObjectMask.getJSONObject("BlendAlpha").getString("Status"));
                            posterizeBeans.setBlendAlphaOpacity(jsonObjectMask.getJSONObject("BlendAlpha").getString("Opacity"));
                            posterizeBeans.setBlendAlphaDefaultFile(jsonObjectMask.getJSONObject("BlendAlpha").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendColorStatus(jsonObjectMask.getJSONObject("BlendColor").getString("Status"));
                            posterizeBeans.setBlendColorOpacity(jsonObjectMask.getJSONObject("BlendColor").getString("Opacity"));
                            posterizeBeans.setBlendColorDefaultFile(jsonObjectMask.getJSONObject("BlendColor").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendHueStatus(jsonObjectMask.getJSONObject("BlendHue").getString("Status"));
                            posterizeBeans.setBlendHueOpacity(jsonObjectMask.getJSONObject("BlendHue").getString("Opacity"));
                            posterizeBeans.setBlendHueDefaultFile(jsonObjectMask.getJSONObject("BlendHue").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendSaturationStatus(jsonObjectMask.getJSONObject("BlendSaturation").getString("Status"));
                            posterizeBeans.setBlendSaturationOpacity(jsonObjectMask.getJSONObject("BlendSaturation").getString("Opacity"));
                            posterizeBeans.setBlendSaturationDefaultFile(jsonObjectMask.getJSONObject("BlendSaturation").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendLuminosityStatus(jsonObjectMask.getJSONObject("BlendLuminosity").getString("Status"));
                            posterizeBeans.setBlendLuminosityOpacity(jsonObjectMask.getJSONObject("BlendLuminosity").getString("Opacity"));
                            posterizeBeans.setBlendLuminosityDefaultFile(jsonObjectMask.getJSONObject("BlendLuminosity").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendLinearBurnStatus(jsonObjectMask.getJSONObject("BlendLinearBurn").getString("Status"));
                            posterizeBeans.setBlendLinearBurnOpacity(jsonObjectMask.getJSONObject("BlendLinearBurn").getString("Opacity"));
                            posterizeBeans.setBlendLinearBurnDefaultFile(jsonObjectMask.getJSONObject("BlendLinearBurn").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendSoftLightStatus(jsonObjectMask.getJSONObject("BlendSoftLight").getString("Status"));
                            posterizeBeans.setBlendSoftLightOpacity(jsonObjectMask.getJSONObject("BlendSoftLight").getString("Opacity"));
                            posterizeBeans.setBlendSoftLightDefaultFile(jsonObjectMask.getJSONObject("BlendSoftLight").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendSubtractStatus(jsonObjectMask.getJSONObject("BlendSubtract").getString("Status"));
                            posterizeBeans.setBlendSubtractOpacity(jsonObjectMask.getJSONObject("BlendSubtract").getString("Opacity"));
                            posterizeBeans.setBlendSubtractDefaultFile(jsonObjectMask.getJSONObject("BlendSubtract").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        // Every mask is appended, even one with no recognised effect; the render
                        // task then shows it as an unfiltered, movable layer.
                        themeBeen.getArrayList().add(posterizeBeans);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                themes.add(themeBeen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Square twin of startDecodingPortraitFrameData: it rebuilds themes from sdef.json with one
     * ThemeBeen per THEMES entry and one PosterizeBeans per mask. A missing or unreadable file
     * leaves themes empty.
     */
    public void startDecodingSquareFrameData() {
        themes = new ArrayList<>();
        try {
            if (themes.size() > 0) {
                themes.clear();
            }

            // Same null behaviour as the portrait path: a missing sdef.json throws here and the
            // list stays empty.
            JSONArray jsonArray = (new JSONObject(loadSquareJSON()))
                    .getJSONArray("THEMES");
            for (int i = 0; i < jsonArray.length(); ++i) {
                jsonObject = jsonArray.getJSONObject(i);

                ThemeBeen themeBeen = new ThemeBeen("", "", "",
                        new ArrayList<>());
                // A failure in a theme's top-level keys stops that theme's masks, but the theme is
                // still added below.
                try {

                    themeBeen.setBG(jsonObject.getString("BG"));
                    themeBeen.setSflag(jsonObject.getString("flag"));
                    themeBeen.setFrame(jsonObject.getString("Frame"));

                    JSONArray jsonArrayMask = jsonObject.getJSONArray("Masks");

                    for (int j = 0; j < jsonArrayMask.length(); j++) {
                        JSONObject jsonObjectMask = jsonArrayMask.getJSONObject(j);
                        PosterizeBeans posterizeBeans = new PosterizeBeans();
                        // One try per effect so that missing optional effects do not stop the
                        // others; the keys match the portrait parser exactly.
                        try {
                            posterizeBeans.setBlurStatus(jsonObjectMask.getJSONObject("Blur").getString("Status"));
                            posterizeBeans.setBlurValue(jsonObjectMask.getJSONObject("Blur").getString("Value"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setPixelationStatus(jsonObjectMask.getJSONObject("Pixelation").getString("Status"));
                            posterizeBeans.setPixelationValue(jsonObjectMask.getJSONObject("Pixelation").getString("Value"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setSepiaStatus(jsonObjectMask.getJSONObject("Sepia").getString("Status"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setGrayscaleStatus(jsonObjectMask.getJSONObject("Grayscale").getString("Status"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setMonochromeStatus(jsonObjectMask.getJSONObject("Monochrome").getString("Status"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setSketchStatus(jsonObjectMask.getJSONObject("Sketch").getString("Status"));
                        } catch (Exception e) {
                        }
                        try {
                            // MaskName is the file stem later read as "<MaskName>.txt" from the
                            // pip folder.
                            posterizeBeans.setMaskName(jsonObjectMask.getString("MaskName"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setPosterizeStatus(jsonObjectMask.getJSONObject("Posterize").getString("Status"));
                            posterizeBeans.setPosterizeValue(jsonObjectMask.getJSONObject("Posterize").getString("Value"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setCurveStatus(jsonObjectMask.getJSONObject("Curve").getString("Status"));
                            posterizeBeans.setCurveDefaultFile(jsonObjectMask.getJSONObject("Curve").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendDifferenceStatus(jsonObjectMask.getJSONObject("BlendDifference").getString("Status"));
                            posterizeBeans.setBlendDifferenceOpacity(jsonObjectMask.getJSONObject("BlendDifference").getString("Opacity"));
                            posterizeBeans.setBlendDifferenceDefaultFile(jsonObjectMask.getJSONObject("BlendDifference").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendColorBurnStatus(jsonObjectMask.getJSONObject("BlendColorBurn").getString("Status"));
                            posterizeBeans.setBlendColorBurnOpacity(jsonObjectMask.getJSONObject("BlendColorBurn").getString("Opacity"));
                            posterizeBeans.setBlendColorBurnDefaultFile(jsonObjectMask.getJSONObject("BlendColorBurn").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendDodgeStatus(jsonObjectMask.getJSONObject("BlendDodge").getString("Status"));
                            posterizeBeans.setBlendDodgeOpacity(jsonObjectMask.getJSONObject("BlendDodge").getString("Opacity"));
                            posterizeBeans.setBlendDodgeDefaultFile(jsonObjectMask.getJSONObject("BlendDodge").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendDarkenStatus(jsonObjectMask.getJSONObject("BlendDarken").getString("Status"));
                            posterizeBeans.setBlendDarkenOpacity(jsonObjectMask.getJSONObject("BlendDarken").getString("Opacity"));
                            posterizeBeans.setBlendDarkenDefaultFile(jsonObjectMask.getJSONObject("BlendDarken").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendDisolveStatus(jsonObjectMask.getJSONObject("BlendDisolve").getString("Status"));
                            posterizeBeans.setBlendDisolveOpacity(jsonObjectMask.getJSONObject("BlendDisolve").getString("Opacity"));
                            posterizeBeans.setBlendDisolveDefaultFile(jsonObjectMask.getJSONObject("BlendDisolve").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendExclusionStatus(jsonObjectMask.getJSONObject("BlendExclusion").getString("Status"));
                            posterizeBeans.setBlendExclusionOpacity(jsonObjectMask.getJSONObject("BlendExclusion").getString("Opacity"));
                            posterizeBeans.setBlendExclusionDefaultFile(jsonObjectMask.getJSONObject("BlendExclusion").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendHeardLightStatus(jsonObjectMask.getJSONObject("BlendHardLight").getString("Status"));
                            posterizeBeans.setBlendHeardLightOpacity(jsonObjectMask.getJSONObject("BlendHardLight").getString("Opacity"));
                            posterizeBeans.setBlendHeardLightDefaultFile(jsonObjectMask.getJSONObject("BlendHardLight").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendLightenStatus(jsonObjectMask.getJSONObject("BlendLighten").getString("Status"));
                            posterizeBeans.setBlendLightenOpacity(jsonObjectMask.getJSONObject("BlendLighten").getString("Opacity"));
                            posterizeBeans.setBlendLightenDefaultFile(jsonObjectMask.getJSONObject("BlendLighten").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendAddStatus(jsonObjectMask.getJSONObject("BlendAdd").getString("Status"));
                            posterizeBeans.setBlendAddOpacity(jsonObjectMask.getJSONObject("BlendAdd").getString("Opacity"));
                            posterizeBeans.setBlendAddDefaultFile(jsonObjectMask.getJSONObject("BlendAdd").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendDivideStatus(jsonObjectMask.getJSONObject("BlendDivide").getString("Status"));
                            posterizeBeans.setBlendDivideOpacity(jsonObjectMask.getJSONObject("BlendDivide").getString("Opacity"));
                            posterizeBeans.setBlendDivideDefaultFile(jsonObjectMask.getJSONObject("BlendDivide").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendMultiplyStatus(jsonObjectMask.getJSONObject("BlendMultiply").getString("Status"));
                            posterizeBeans.setBlendMultiplyOpacity(jsonObjectMask.getJSONObject("BlendMultiply").getString("Opacity"));
                            posterizeBeans.setBlendMultiplyDefaultFile(jsonObjectMask.getJSONObject("BlendMultiply").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendOverlayStatus(jsonObjectMask.getJSONObject("BlendOverlay").getString("Status"));
                            posterizeBeans.setBlendOverlayOpacity(jsonObjectMask.getJSONObject("BlendOverlay").getString("Opacity"));
                            posterizeBeans.setBlendOverlayDefaultFile(jsonObjectMask.getJSONObject("BlendOverlay").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendScreenStatus(jsonObjectMask.getJSONObject("BlendScreen").getString("Status"));
                            posterizeBeans.setBlendScreenOpacity(jsonObjectMask.getJSONObject("BlendScreen").getString("Opacity"));
                            posterizeBeans.setBlendScreenDefaultFile(jsonObjectMask.getJSONObject("BlendScreen").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendAlphaStatus(jsonObjectMask.getJSONObject("BlendAlpha").getString("Status"));
                            posterizeBeans.setBlendAlphaOpacity(jsonObjectMask.getJSONObject("BlendAlpha").getString("Opacity"));
                            posterizeBeans.setBlendAlphaDefaultFile(jsonObjectMask.getJSONObject("BlendAlpha").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendColorStatus(jsonObjectMask.getJSONObject("BlendColor").getString("Status"));
                            posterizeBeans.setBlendColorOpacity(jsonObjectMask.getJSONObject("BlendColor").getString("Opacity"));
                            posterizeBeans.setBlendColorDefaultFile(jsonObjectMask.getJSONObject("BlendColor").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendHueStatus(jsonObjectMask.getJSONObject("BlendHue").getString("Status"));
                            posterizeBeans.setBlendHueOpacity(jsonObjectMask.getJSONObject("BlendHue").getString("Opacity"));
                            posterizeBeans.setBlendHueDefaultFile(jsonObjectMask.getJSONObject("BlendHue").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendSaturationStatus(jsonObjectMask.getJSONObject("BlendSaturation").getString("Status"));
                            posterizeBeans.setBlendSaturationOpacity(jsonObjectMask.getJSONObject("BlendSaturation").getString("Opacity"));
                            posterizeBeans.setBlendSaturationDefaultFile(jsonObjectMask.getJSONObject("BlendSaturation").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendLuminosityStatus(jsonObjectMask.getJSONObject("BlendLuminosity").getString("Status"));
                            posterizeBeans.setBlendLuminosityOpacity(jsonObjectMask.getJSONObject("BlendLuminosity").getString("Opacity"));
                            posterizeBeans.setBlendLuminosityDefaultFile(jsonObjectMask.getJSONObject("BlendLuminosity").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendLinearBurnStatus(jsonObjectMask.getJSONObject("BlendLinearBurn").getString("Status"));
                            posterizeBeans.setBlendLinearBurnOpacity(jsonObjectMask.getJSONObject("BlendLinearBurn").getString("Opacity"));
                            posterizeBeans.setBlendLinearBurnDefaultFile(jsonObjectMask.getJSONObject("BlendLinearBurn").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendSoftLightStatus(jsonObjectMask.getJSONObject("BlendSoftLight").getString("Status"));
                            posterizeBeans.setBlendSoftLightOpacity(jsonObjectMask.getJSONObject("BlendSoftLight").getString("Opacity"));
                            posterizeBeans.setBlendSoftLightDefaultFile(jsonObjectMask.getJSONObject("BlendSoftLight").getString("DefaultFile"));
                        } catch (Exception e) {
                        }
                        try {
                            posterizeBeans.setBlendSubtractStatus(jsonObjectMask.getJSONObject("BlendSubtract").getString("Status"));
                            posterizeBeans.setBlendSubtractOpacity(jsonObjectMask.getJSONObject("BlendSubtract").getString("Opacity"));
                            posterizeBeans.setBlendSubtractDefaultFile(jsonObjectMask.getJSONObject("BlendSubtract").getString("DefaultFile"));
                        } catch (Exception e) {
                        }

                        // The masks are kept in JSON order, and the render chain draws them in
                        // that order, later masks on top.
                        themeBeen.getArrayList().add(posterizeBeans);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                themes.add(themeBeen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the original image on imgMain and, after a one-second delay, starts the first mask
     * task. The task chain then runs through every mask on its own. With no theme or no mask
     * (definition missing or unreadable) there is no layer to render and the dialog is closed.
     */
    public void doMasking(String PipName) throws IOException {
        // The options are built but not passed anywhere here; the visible work is setting imgMain
        // and scheduling the render.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // imgMain shows the untouched photo so that edit mode can reposition it under the
            // frame; the render itself reads CommonUtilities.bitmap.
            imgMain.setImageBitmap(CommonUtilities.Orizanal);
            // The Handler is bound to the calling thread's looper, the main thread here, so the
            // render starts there one second later.
            new Handler().postDelayed(() -> {
                try {
                    // Guards the task's get(counter) call: with no theme or an empty mask list the
                    // wait dialog is closed and nothing is rendered.
                    if (themes.isEmpty() || themes.get(0).getArrayList().isEmpty()) {
                        dismissProgress();
                    } else {
                        // Only the first task is started here; each task's onPostExecute starts
                        // the next until every mask is done.
                        new finalGPUAssignAsyncTask().execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Counts every tap, whatever the view, before dispatching on the view id.
        AddCounter++;
        switch (v.getId()) {
            case R.id.imgButtonImage:
                try {
                    // Copies the final container's drawing cache, so the next screen gets its own
                    // bitmap rather than the cache that the view may rebuild.
                    CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                    PhotoMagicFinalImageFragment PhotoEffectFragment = new PhotoMagicFinalImageFragment();
                    // The back stack entry is named after the current depth, e.g. "2" when two
                    // entries already exist.
                    int count = getFragmentManager().getBackStackEntryCount();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.Container, PhotoEffectFragment).addToBackStack("" + (count)).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgClose:
                // Resets the download dialog state before the panel is flown out.
                DialogCounter = 0;
                CommonUtilities.flyOutQualityDialog(progress_dialog, getActivity());
                break;

            case R.id.imgSquare:
                // The toggle rebuilds the whole stack at the new size, so the wait dialog is shown
                // until the new chain finishes.
                showProgress();
                // Square is showing: switch to portrait. For a 1080-pixel display the height goes
                // from 1080 to 1512, and the icon now offers square.
                if (SPFlag == false) {
                    imgSquare.setImageResource(R.drawable.ic_square);
                    SPFlag = true;
                    DisplayWidth = display.getWidth();
                    DisplayHeight = DisplayWidth * 140 / 100;
                    try {
                        Portrait_doMasking();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Portrait is showing: switch to square, with both dimensions equal to the
                    // width, and the icon now offers portrait.
                    imgSquare.setImageResource(R.drawable.ic_portrait);
                    SPFlag = false;
                    DisplayWidth = display.getWidth();
                    DisplayHeight = DisplayWidth;
                    try {
                        Square_doMasking();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.imgReset:
                // First tap enters edit mode: the layered result and background are hidden, the
                // raw photo and frame are shown in the edit view, and imgMain can be dragged and
                // scaled with a MultiTouchListener.
                if (Counter == 0) {
                    Counter = 1;
                    RL_EditView.setVisibility(View.VISIBLE);
                    RL_MagicEffect.setVisibility(View.GONE);
                    imgSquare.setVisibility(View.GONE);
                    imgBgMain.setVisibility(View.GONE);
                    imgMain.setVisibility(View.VISIBLE);
                    imgframe.setVisibility(View.VISIBLE);
                    imgButtonImage.setVisibility(View.GONE);
                    // The check icon marks that the next tap will apply the edit.
                    imgReset.setImageResource(R.drawable.ic_true);
                    imgMain.setOnTouchListener(new MultiTouchListener());
                } else {
                    // Second tap applies the edit: the edit view is snapshotted into
                    // CommonUtilities.bitmap, the source of every later render, and the normal
                    // views are restored.
                    Counter = 0;
                    // The frame is hidden before the snapshot, so only the repositioned photo goes
                    // into the source bitmap.
                    imgframe.setVisibility(View.GONE);
                    RL_EditView.setDrawingCacheEnabled(true);
                    RL_EditView.buildDrawingCache();
                    // The copy keeps the source independent of the edit view's cache, which is
                    // destroyed a few lines below.
                    CommonUtilities.bitmap = Bitmap.createBitmap(RL_EditView
                            .getDrawingCache());
                    RL_MagicEffect.setVisibility(View.VISIBLE);
                    imgBgMain.setVisibility(View.VISIBLE);
                    imgSquare.setVisibility(View.VISIBLE);
                    imgMain.setVisibility(View.GONE);
                    imgEdit.setImageResource(R.drawable.ic_edit);
                    imgMain.setOnTouchListener(null);
                    RL_EditView.destroyDrawingCache();

                    try {
                        // The old layers are cleared so nothing from the previous pass stays
                        // visible during the 200 ms before the replacement.
                        RL_MagicEffect.removeAllViews();
                        RL_GPU.removeAllViews();
                    } catch (Exception ignored) {
                    }
                    // A new instance reruns onCreateView and renders from the new source; the
                    // static SPFlag makes it keep the current layout. The replace has no back
                    // stack entry, so Back does not return to the pre-edit view.
                    new Handler().postDelayed(() -> {
                        try {
                            FragmentManager manager = getActivity().getSupportFragmentManager();
                            MagicEffectMainFragment newFragment = new MagicEffectMainFragment();
                            manager.beginTransaction()
                                    .replace(R.id.Container, newFragment)
                                    .commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 200);
                }
                
                break;
        }
    }

    /**
     * Shows an interstitial before opening the final image screen. With showAdAdmob true, the
     * first provider's close opens the screen and its load failure retries through the second
     * provider. The second provider opens the screen when its ad is hidden or not displayed, so
     * the user goes on in every ad outcome handled here.
     */
    public void nextclick(boolean showAdAdmob) {
        if (showAdAdmob) {
            AdsConfig.setAdmobInterstitial(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        // Same snapshot and navigation as the imgButtonImage case in onClick.
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        PhotoMagicFinalImageFragment PhotoEffectFragment = new PhotoMagicFinalImageFragment();
                        int count = getFragmentManager().getBackStackEntryCount();
                        getFragmentManager().beginTransaction()
                                .replace(R.id.Container, PhotoEffectFragment).addToBackStack("" + (count)).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int result) {
                    // A load failure of the first provider falls back to the second instead of
                    // blocking the user.
                    nextclick(false);
                }
            });
        } else {
            AdsConfig.setStartAppInterstitialAds(getActivity(), StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                    try {
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        PhotoMagicFinalImageFragment PhotoEffectFragment = new PhotoMagicFinalImageFragment();
                        int count = getFragmentManager().getBackStackEntryCount();
                        getFragmentManager().beginTransaction()
                                .replace(R.id.Container, PhotoEffectFragment).addToBackStack("" + (count)).commit();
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
                    // An ad that is not displayed still leads to the next screen, the same as
                    // after a hidden ad.
                    try {
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        PhotoMagicFinalImageFragment PhotoEffectFragment = new PhotoMagicFinalImageFragment();
                        int count = getFragmentManager().getBackStackEntryCount();
                        getFragmentManager().beginTransaction()
                                .replace(R.id.Container, PhotoEffectFragment).addToBackStack("" + (count)).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }} );
        }

    }

    /**
     * Reads a whole file as UTF-8 text, one read into a buffer sized by available(), then removes
     * the key string from it so the remainder can be Base64-decoded by the caller.
     */
    public static String readFileAsBase64String(String path) {
        String json = null;
        try {
            InputStream is = new FileInputStream(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // On a read failure json stays null, and the replaceAll below then throws a
            // NullPointerException into the caller; every caller in this class wraps the call in a
            // try.
            ex.printStackTrace();
        }

        // The key comes from preferences and is trimmed first, so surrounding whitespace in the
        // stored value does not take part in matching.
        String key = appPrefs.getBIT128().trim();

        // replaceAll treats the key as a regular expression and removes every match in the text.
        json = json.replaceAll(key, "");

        return json;
    }

    /**
     * Returns false, so any touch given to this listener is not consumed and goes on to other
     * handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Renders one mask layer per execution and then starts itself again for the next mask, see
     * onPostExecute. It depends on themes, counter, DisplayWidth/DisplayHeight and
     * CommonUtilities.bitmap having been prepared by Portrait_doMasking or Square_doMasking.
     */
    public class finalGPUAssignAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Mask definition rendered by this run, taken from themes.get(0) at index counter.
         */
        PosterizeBeans posterizeBeans;
        /**
         * The "<pip name>/<pip id>" folder of the current selection; every overlay and mask file
         * is looked up under it.
         */
        String PipName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Built from preferences on each run, so every layer of a pass reads from the same
            // folder unless the selection changes meanwhile.
            PipName = appPrefs.getPipName().trim().replaceAll(".zip", "").replace(" ", "%20") + "/" + appPrefs.getPipId().trim().replaceAll(".zip", "");
            // All GPU, bitmap and view work is posted to the main thread, and doInBackground
            // returns right after. The block is queued on the main thread before the task's result
            // message, so it runs before onPostExecute moves counter on.
            mContext.runOnUiThread(() -> {

                // A copy of the source goes into the GPU view, so filter runs do not act on the
                // shared CommonUtilities.bitmap.
                GPUImageViewCroppedImage.setImage(Bitmap
                        .createBitmap(CommonUtilities.bitmap));

                filterGroup = new GPUImageFilterGroup();
                // Turns true when any effect's status is "ON", even if building that filter fails
                // in its inner catch; it decides between a filtered capture and the raw source.
                boolean show = false;

                // counter selects the mask; each run of the chain sees the value that the previous
                // onPostExecute left.
                posterizeBeans = themes.get(0).getArrayList().get(counter);

                /**************** Blur **********************/
                try {
                    // A missing status makes getBlurStatus() throw or return null and the outer
                    // catch skips blur; only the exact string "ON" enables it.
                    if (posterizeBeans.getBlurStatus().equals("ON")) {
                        try {

                            // The value is parsed as an integer and then widened to float, so "5"
                            // gives 5.0, while a value such as "2.5" throws, blur is left out, and
                            // show is still set.
                            float Intnsity = Integer.parseInt(posterizeBeans.getBlurValue());
                            blurFilter = new GPUImageGaussianBlurFilter(Intnsity);
                            filterGroup.addFilter(blurFilter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** Greyscale **********************/
                try {
                    if (posterizeBeans.getGrayscaleStatus().equals("ON")) {
                        try {
                            // Greyscale is done with saturation 0.0, which removes all colour.
                            GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(0.0f);
                            filterGroup.addFilter(saturationFilter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendScreen **********************/
                try {
                    if (posterizeBeans.getBlendScreenStatus().equals("ON")) {
                        try {

                            // Each blend effect follows the same steps: read "<DefaultFile>.txt"
                            // from the pip folder, strip the key and Base64-decode it, decode the
                            // image, stretch it to the layer size, apply the integer opacity, and
                            // add the blend filter with that overlay.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendScreenDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageScreenBlendFilter filter = new GPUImageScreenBlendFilter();
                            // The opacity scales the overlay's alpha before blending; "128" keeps
                            // about half of each pixel's alpha.
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendScreenOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** Pixelation **********************/
                try {
                    if (posterizeBeans.getPixelationStatus().equals("ON")) {
                        try {

                            pixelationFilter = new GPUImagePixelationFilter();
                            // The pixel size is parsed as a float, so values like "10" and "12.5"
                            // both work.
                            pixelationFilter.setPixel((Float.parseFloat(posterizeBeans.getPixelationValue())));
                            filterGroup.addFilter(pixelationFilter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** Sepia **********************/
                try {
                    if (posterizeBeans.getSepiaStatus().equals("ON")) {
                        try {
                            // Sepia runs at full intensity 1.0.
                            sepiaFilter = new GPUImageSepiaFilter(1.0f);
                            filterGroup.addFilter(sepiaFilter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** Sketch **********************/
                try {
                    if (posterizeBeans.getSketchStatus().equals("ON")) {
                        try {
                            sketchFilter = new GPUImageSketchFilter();
                            filterGroup.addFilter(sketchFilter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** Posterize **********************/
                try {
                    if (posterizeBeans.getPosterizeStatus().equals("ON")) {
                        try {
                            // The Posterize value is the integer number of colour levels, e.g.
                            // "4".
                            posterizeFilter = new GPUImagePosterizeFilter(Integer.parseInt(posterizeBeans.getPosterizeValue()));
                            filterGroup.addFilter(posterizeFilter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }
                /**************** BlendDifference **********************/
                try {
                    // Same overlay pattern as BlendScreen, with the difference blend; a missing
                    // overlay file leaves the filter out but keeps show true.
                    if (posterizeBeans.getBlendDifferenceStatus().equals("ON")) {

                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendDifferenceDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageDifferenceBlendFilter filter = new GPUImageDifferenceBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendDifferenceOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendColorBurn **********************/
                try {
                    // Colour-burn overlay; the filters go into the group in the order of these
                    // blocks, not the order of the JSON keys.
                    if (posterizeBeans.getBlendColorBurnStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendColorBurnDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageColorBurnBlendFilter filter = new GPUImageColorBurnBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendColorBurnOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendDodge **********************/
                try {
                    if (posterizeBeans.getBlendDodgeStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendDodgeDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageColorDodgeBlendFilter filter = new GPUImageColorDodgeBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendDodgeOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendDarken **********************/
                try {
                    if (posterizeBeans.getBlendDarkenStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendDarkenDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageDarkenBlendFilter filter = new GPUImageDarkenBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendDarkenOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendDisolve **********************/
                try {
                    // The "Disolve" spelling matches the JSON key and bean accessors; the filter
                    // is the library's dissolve blend.
                    if (posterizeBeans.getBlendDisolveStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendDisolveDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageDissolveBlendFilter filter = new GPUImageDissolveBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendDisolveOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendExclusion **********************/
                try {
                    if (posterizeBeans.getBlendExclusionStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendExclusionDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageExclusionBlendFilter filter = new GPUImageExclusionBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendExclusionOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendHeardLight **********************/
                try {
                    // Uses the BlendHardLight values stored through the Heard-spelled accessors.
                    if (posterizeBeans.getBlendHeardLightStatus().equals("ON")) {
                        try {

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendHeardLightDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageHardLightBlendFilter filter = new GPUImageHardLightBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendHeardLightOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendLighten **********************/
                try {
                    if (posterizeBeans.getBlendLightenStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendLightenDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageLightenBlendFilter filter = new GPUImageLightenBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendLightenOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendAdd **********************/
                try {
                    if (posterizeBeans.getBlendAddStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendAddDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageAddBlendFilter filter = new GPUImageAddBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendAddOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendDivide **********************/
                try {
                    if (posterizeBeans.getBlendDivideStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendDivideDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageDivideBlendFilter filter = new GPUImageDivideBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendDivideOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendMultiply **********************/
                try {
                    if (posterizeBeans.getBlendMultiplyStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendMultiplyDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageMultiplyBlendFilter filter = new GPUImageMultiplyBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendMultiplyOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendOverlay **********************/
                try {
                    if (posterizeBeans.getBlendOverlayStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendOverlayDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageOverlayBlendFilter filter = new GPUImageOverlayBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendOverlayOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendColor **********************/
                try {
                    // Colour blend overlay; like the others it is stretched to DisplayWidth ×
                    // DisplayHeight before blending, so the overlay covers the whole layer.
                    if (posterizeBeans.getBlendColorStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendColorDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageColorBlendFilter filter = new GPUImageColorBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendColorOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendHue **********************/
                try {
                    if (posterizeBeans.getBlendHueStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendHueDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageHueBlendFilter filter = new GPUImageHueBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendHueOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendSaturation **********************/
                try {
                    if (posterizeBeans.getBlendSaturationStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendSaturationDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageSaturationBlendFilter filter = new GPUImageSaturationBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendSaturationOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;
                    }
                } catch (Exception e) {
                }

                /**************** BlendLuminosity **********************/
                try {
                    if (posterizeBeans.getBlendLuminosityStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendLuminosityDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageLuminosityBlendFilter filter = new GPUImageLuminosityBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendLuminosityOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;

                    }
                } catch (Exception e) {
                }
                /**************** BlendLinearBurn **********************/
                try {
                    if (posterizeBeans.getBlendLinearBurnStatus().equals("ON")) {

                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendLinearBurnDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageLinearBurnBlendFilter filter = new GPUImageLinearBurnBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendLinearBurnOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;

                    }
                } catch (Exception e) {
                }

                /**************** BlendSoftLight **********************/
                try {
                    if (posterizeBeans.getBlendSoftLightStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendSoftLightDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageSoftLightBlendFilter filter = new GPUImageSoftLightBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendSoftLightOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;

                    }
                } catch (Exception e) {
                }

                /**************** BlendSubtract **********************/
                try {
                    // The last block added, so in a mask with several effects the subtract blend
                    // is applied after all the others in the group.
                    if (posterizeBeans.getBlendSubtractStatus().equals("ON")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.getBlendSubtractDefaultFile() + ".txt"), Base64.DEFAULT);
                            final Bitmap PreImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                            final Bitmap overlay = scaleBitmap(PreImage, DisplayWidth, DisplayHeight);

                            GPUImageSubtractBlendFilter filter = new GPUImageSubtractBlendFilter();
                            filter.setBitmap(adjustOpacity(overlay, Integer.parseInt(posterizeBeans.getBlendSubtractOpacity())));
                            filterGroup.addFilter(filter);
                        } catch (Exception e) {
                        }
                        show = true;

                    }
                } catch (Exception e) {
                }

                try {
                    Bitmap layerImage;
                    // With any effect on, the filter group is applied and the GPU view's output is
                    // captured as this layer's image; otherwise the unfiltered source is used
                    // directly.
                    if (show) {
                        GPUImageViewCroppedImage.setFilter(filterGroup);
                        layerImage = Bitmap.createBitmap(GPUImageViewCroppedImage.capture());
                    } else {
                        // The raw source bitmap object is shown without copying for layers with no
                        // effect.
                        layerImage = CommonUtilities.bitmap;
                    }

                    LayoutInflater layoutInflater = mContext.getLayoutInflater();
                    // Each mask gets its own inflated layer, so every layer keeps its own image
                    // and mask.
                    @SuppressLint("InflateParams") final View layout = layoutInflater.inflate(R.layout.clg_layout_mask_raw1, null, false);
                    ImageView imgCroppdImage = (ImageView) layout.findViewById(R.id.imgCroppdImage);
                    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight);
                    // Image and mask frame both take the layer size, so the mask lines up pixel
                    // for pixel with the image it cuts.
                    imgCroppdImage.setLayoutParams(imageParams);
                    imgCroppdImage.setAdjustViewBounds(true);

                    MaskableFrameLayout maskLayout = (MaskableFrameLayout) layout.findViewById(R.id.imgMaskableFrameLayout);
                    FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight);
                    maskLayout.setLayoutParams(maskParams);
                    maskLayout.setDrawingCacheEnabled(true);
                    maskLayout.buildDrawingCache();

                    imgCroppdImage.setImageBitmap(layerImage);
                    // Unfiltered layers can be dragged directly. Because this runs once per mask,
                    // the last mask rendered decides whether imgReset ends up visible.
                    if (!show) {
                        imgCroppdImage.setOnTouchListener(new MultiTouchListener());
                        imgReset.setVisibility(View.GONE);
                    } else {
                        imgCroppdImage.setOnTouchListener(null);
                        imgReset.setVisibility(View.VISIBLE);
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // The mask image comes from "<MaskName>.txt" in the pip folder, decoded the
                    // same way as the overlays.
                    byte[] decoded = Base64.decode(readFileAsBase64String(path + CommonUtilities.SDCardPath + CommonUtilities.frames + PipName + "/" + posterizeBeans.MaskName + ".txt"), Base64.DEFAULT);
                    CommonUtilities.mBitmapBrush = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
                    // The mask is stretched to the layer size so that its shape covers the same
                    // area as the image.
                    CommonUtilities.mBitmapBrush = scaleBitmap(CommonUtilities.mBitmapBrush, DisplayWidth, DisplayHeight);

                    maskLayout.setMask(new BitmapDrawable(mContext.getResources(), CommonUtilities.mBitmapBrush));
                    // The static is cleared once the drawable holds the bitmap.
                    CommonUtilities.mBitmapBrush = null;

                    // Added last, so this layer draws above the layers of earlier masks.
                    RL_MagicEffect.addView(layout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Chains the next mask while one remains. With 3 masks: after counter 0, 3 > 1 starts
            // counter 1; after 1, 3 > 2 starts counter 2; after 2, 3 > 3 fails and the pass ends.
            if ((themes.get(0).getArrayList().size()) > (counter + 1)) {
                counter++;
                new finalGPUAssignAsyncTask()
                        .execute();
            } else {
                // Reset so that the next pass, such as after a layout toggle, starts from the
                // first mask.
                counter = 0;

                RelativeLayout.LayoutParams mLayoutParamsMagicEffect = new RelativeLayout.LayoutParams(
                        DisplayWidth, DisplayHeight);
                // The layer container takes the final size only once every layer is in place.
                RL_MagicEffect.setLayoutParams(mLayoutParamsMagicEffect);
                // The working GPU view is hidden so that only the masked layers stay visible.
                GPUImageViewCroppedImage.setVisibility(View.GONE);
                // Closes the wait dialog, one second later, that was opened before the pass.
                dismissProgress();
            }
        }
    }

    /**
     * Draws RL_MagicEffect's current drawing cache into a new ARGB_8888 bitmap of the container's
     * size and logs that it was created. The container must already be laid out, since its width
     * and height size the bitmap.
     */
    public void mergeAndSave() {
        Bitmap merged = Bitmap.createBitmap(RL_MagicEffect.getWidth(), RL_MagicEffect.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(RL_MagicEffect.getDrawingCache(), 0, 0, null);

        Log.i("TAG", "Image Created");
    }

    /**
     * Shows the wait dialog, runs mergeAndSave on the background thread, and closes the dialog
     * afterwards; an exception from the merge is only logged.
     */
    private class SaveImage extends AsyncTask<Object, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(Object... params) {

            try {
                mergeAndSave();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgress();

        }
    }


    /**
     * Scales every pixel's alpha by opacity / 255 with a DST_IN fill. A mutable input is changed
     * in place, an immutable one is first copied as mutable ARGB_8888; in both cases the returned
     * bitmap carries the result.
     */
    public static Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        if (bitmap.isMutable()) {

        } else {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        Canvas canvas = new Canvas(bitmap);
        // Only the low 8 bits are used as alpha: 128 gives 0x80000000, about half of each pixel's
        // alpha, and an out-of-range 300 wraps to 300 & 0xFF = 44.
        int colour = (opacity & 0xFF) << 24;
        // DST_IN keeps the bitmap's colours and multiplies its alpha by the fill colour's alpha.
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return bitmap;
    }

    /**
     * Creates and shows a new, non-cancellable dialog each call and stores it in the static field,
     * using the activity captured in onCreateView.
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
     * Closes the current dialog after one second rather than at once; any failure on closing, such
     * as no dialog having been shown, is ignored.
     */
    public static void dismissProgress() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                try {
                    progress.dismiss();
                } catch (Exception e) {

                }

            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list of downloadable pip entries. Tapping a downloaded entry selects it and reruns
     * masking; tapping one that is not downloaded queues it for download. Downloads run one at a
     * time through downloadQueue.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
        /**
         * Downloads are serialised through currentDownloadingFlag and the shared downloadQueue.
         * downloadId, zipName and request describe only the download in progress, and the receiver
         * reads them when that download ends.
         */
        public boolean AddLoadedFlag = false;
        boolean rewardFlag = false;
        /**
         * True from the first queued download until nextDownload finds the queue empty; while set,
         * new taps only queue.
         */
        boolean currentDownloadingFlag = false;
        String CategoryName, CatName = "";
        /**
         * Archive file name of the download in progress, both its saved name in the temp folder
         * and what the receiver unzips and deletes.
         */
        String zipName;
        private Activity activity;
        Display display;
        private Context mContext;
        private ArrayList<PhotoFrameBeans1> arrayList;
        int width, height;
        /**
         * w is computed as 28% of the display width, e.g. 1080 * 28 / 100 = 302.
         */
        int w, pos;
        /**
         * Dialog prepared in the constructor with a spinner and no cancelling.
         */
        public ProgressDialog progressDialog;
        RewardedVideoAd mRewardedVideoAd;
        DownloadManager downloadManager;
        DownloadManager.Request request;
        /**
         * Identifier of the most recent enqueue; each Download call overwrites it, and the
         * receiver queries only this id.
         */
        long downloadId;
        /**
         * The context must be an Activity, because it is cast for the window manager, the system
         * download service and receiver registration.
         */
        public GridAdapter(Context context, ArrayList<PhotoFrameBeans1> arrayList) {
            this.mContext = context;
            this.arrayList = arrayList;
            activity = (Activity) context;

            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Loading Video AD...");
            progressDialog.setTitle("Advertisement");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);

            display = activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();
            w = width * 28 / 100;

        }

        @Override
        public GridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pip_buttom_sub_adapter_layout, parent, false);
            // The context is replaced by the parent's context, which Picasso then uses when
            // loading previews.
            mContext = parent.getContext();
            return new GridAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(GridAdapter.ViewHolder holder, final int position) {

            try {
                try {
                    holder.download_icon.setVisibility(View.VISIBLE);
                    // Rows whose category name is the string "null", in any case, are skipped
                    // without being made visible.
                    if (!arrayList.get(position).getCategoryName().equalsIgnoreCase("null")) {

                        holder.card_view.setVisibility(View.VISIBLE);
                        // Relative folder of this entry under the current pip; a local .webp named
                        // after the archive marks the entry as downloaded.
                        String path = SDCardPath + frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");
                        try {
                            if (CommonUtilities.isFileFound(path, arrayList.get(position).getDirName().replaceAll(".zip", ".webp"))) {
                                // A downloaded entry needs no download icon and shows its local
                                // preview from the absolute path.
                                holder.download_icon.setVisibility(View.GONE);
                                String root = Environment.getExternalStorageDirectory().toString();
                                File myDir = new File(root + SDCardPath + frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", ""), arrayList.get(position).getDirName().replaceAll(".zip", ".webp"));
                                Uri uri = Uri.fromFile(myDir);
                                holder.imageView.setImageURI(uri);
                            } else {
                                Log.e("PhotoMagics", appPrefs.getPhotoMagicURL() + Previews + "Normal/" + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg").replaceAll(" ", "%20"));
                                // Not downloaded: the preview is fetched from the remote preview
                                // folder, with the archive's ".zip" swapped for ".jpg" and spaces
                                // as %20.
                                Picasso.with(mContext)
                                        .load(appPrefs.getPhotoMagicURL() + Previews + "Normal/" + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg").replaceAll(" ", "%20")).into(holder.imageView);
                            }

                            // Queued positions keep their progress overlay across rebinds.
                            if (downloadQueue.contains(position)) {
                                holder.LL_Progress.setVisibility(View.VISIBLE);
                            } else {
                                holder.LL_Progress.setVisibility(View.GONE);
                            }

                            // The position is stored in the tag, and the click handler reads it
                            // back instead of using the bound value.
                            holder.imageView.setTag("" + position);
                            holder.imageView.setOnClickListener(v -> {

                                try {
                                    int finalPosition = Integer.parseInt(v.getTag().toString());
                                    String themeFolder = SDCardPath + frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");
                                    if (CommonUtilities.isFileFound(themeFolder, arrayList.get(position).getDirName().replaceAll(".zip", ".webp"))) {
                                        showProgress();
                                        // Qualified with the class name because the local path
                                        // declared above is relative; this gives the absolute
                                        // definition files.
                                        File mJNP = new File(MagicEffectMainFragment.path + themeFolder + "/pdef.json");
                                        File mJNS = new File(MagicEffectMainFragment.path + themeFolder + "/sdef.json");
                                        appPrefs.setPipName(appPrefs.getPipName());
                                        // The new id is saved before masking because both masking
                                        // paths and the render task build their folders from the
                                        // stored pip name and id.
                                        appPrefs.setPipId(arrayList.get(finalPosition).getDirName());


                                        // Both definitions: start in portrait with the toggle
                                        // visible and SPFlag set to match, whatever layout was
                                        // shown before.
                                        if (mJNP.exists() && mJNS.exists()) {
                                            imgSquare.setVisibility(View.VISIBLE);
                                            SPFlag = true;
                                            imgSquare.setImageResource(R.drawable.ic_square);
                                            DisplayWidth = display.getWidth();
                                            DisplayHeight = DisplayWidth * 140 / 100;
                                            Portrait_doMasking();

                                        } else if (mJNP.exists()) {
                                            imgSquare.setVisibility(View.GONE);
                                            DisplayWidth = display.getWidth();
                                            DisplayHeight = DisplayWidth * 140 / 100;
                                            Portrait_doMasking();

                                        } else if (mJNS.exists()) {
                                            imgSquare.setVisibility(View.GONE);
                                            DisplayWidth = display.getWidth();
                                            DisplayHeight = DisplayWidth;
                                            Square_doMasking();
                                        }

                                    } else {
                                        // A second tap on a queued position does not queue it
                                        // twice.
                                        if (downloadQueue.contains(finalPosition)) {
                                        } else {
                                            downloadQueue.add(finalPosition);
                                        }

                                        // Only the first queued download starts here; later ones
                                        // are started by nextDownload when the current one ends.
                                        if (currentDownloadingFlag) {
                                        } else {

                                            currentDownloadingFlag = true;
                                            // Marks the download panel as shown, before it is
                                            // flown in.
                                            DialogCounter = 1;
                                            CommonUtilities.flyinQualityDialog(progress_dialog, getActivity());
                                            // The close button is hidden until the receiver
                                            // reports success or failure.
                                            imgClose.setVisibility(View.INVISIBLE);
                                            progressBar2.setVisibility(View.VISIBLE);
                                            AppName.setText("Downloading...");
                                            Download(finalPosition);
                                        }

                                        // The tapped row shows progress at once, even if its
                                        // download is still waiting in the queue.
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
                } catch (Exception e) {
                    e.printStackTrace();
                }



            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Every position is its own view type, so RecyclerView never gives a row a holder that
            // was used at another position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Ids follow positions, so an item's id changes if the list order changes.
            return position;
        }

        @Override
        public int getItemCount() {
            // Counts every entry, including "null"-category rows that are bound but not made
            // visible.
            return arrayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Field initialisers run after super(itemView), so itemView is set when these lookups
             * happen.
             */
            protected ImageView imageView = (ImageView) itemView.findViewById(R.id.ThemePreviewImage);
            protected ImageView download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
            FrameLayout LL_Progress = (FrameLayout) itemView.findViewById(R.id.LL_Progress);
            protected ImageView lock = (ImageView) itemView.findViewById(R.id.lock);
            FrameLayout card_view = (FrameLayout) itemView.findViewById(R.id.card_view);

            public ViewHolder(View itemView) {
                super(itemView);
                // Icon sizes follow the display width: on 1080 pixels the download icon is 32 × 32
                // and the lock 43 × 43, each with a 10-pixel margin at the top and sides.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 3 / 100,
                        width * 3 / 100);

                params.setMargins(width * 1 / 100, width * 1 / 100, width * 1 / 100, 0);
                // Image Layout Params
                download_icon.setLayoutParams(params);
                FrameLayout.LayoutParams lockParams = new FrameLayout.LayoutParams(width * 4 / 100,
                        width * 4 / 100);

                lockParams.setMargins(width * 1 / 100, width * 1 / 100, width * 1 / 100, 0);
                lock.setLayoutParams(lockParams);
            }
        }

        /**
         * Starts the system download of one entry's archive into the temp folder and registers the
         * completion receiver. It is called for the head of downloadQueue, first from a click and
         * then from nextDownload.
         */
        private void Download(int finalPosition) {
            // The temp folder is created if it is missing, before the destination is set.
            File direct = new File(Environment.getExternalStorageDirectory() + SDCardPath + frames + "temp/");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            CategoryName = arrayList.get(finalPosition).getDirName().trim().replaceAll(" ", "%20");
            zipName = arrayList.get(finalPosition).getDirName();
            zipName = zipName.trim();
            CatName = arrayList.get(finalPosition).getCategoryName().replace(" ", "");
            // Remote archive URL: the photo-magic base, the PhotoFrames folder, "Normal/", then
            // the archive name with spaces as %20.
            Uri Download_Uri = Uri.parse(appPrefs.getPhotoMagicURL() + PhotoFrames + "Normal/" + arrayList.get(finalPosition).getDirName().replaceAll(" ", "%20"));
            Log.e("Down uri", "Doenload Uri" + Download_Uri);

            request = new DownloadManager.Request(Download_Uri);
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("Themes Downloading")
                    .setDescription("Themes Downloading, Please Wait ...")
                    .setDestinationInExternalPublicDir(SDCardPath + frames + "temp/", zipName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The returned id replaces the previous one; completion of an earlier download is no
            // longer matched after this.
            downloadId = downloadManager.enqueue(request);

            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Registered on every Download call and unregistered by nextDownload only when the
            // queue is empty.
            activity.registerReceiver(downloadReceiver, filter);
            // Rebinding shows the progress overlay on the queued rows.
            notifyDataSetChanged();
        }

        /**
         * Runs for any completed system download, then looks up only the current downloadId, so
         * the reported status is always that of the current download.
         */
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // An id no longer known to the download service gives an empty cursor, and nothing
                // is done.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);
                    // Other statuses, such as running or paused, change nothing; only success or
                    // failure ends the current download.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // process download
                        try {
                            // Changes the stored request object; the download was enqueued
                            // earlier.
                            request.setDescription("Please Wait ...");
                            File sourceLocation = new File(Environment.getExternalStorageDirectory() + SDCardPath + frames + "temp/" + zipName);
                            // The archive is unpacked into the current pip folder, which must
                            // yield the per-entry folder and .webp that onBindViewHolder checks.
                            unzip(sourceLocation, Environment.getExternalStorageDirectory() + SDCardPath + frames + appPrefs.getPipName().replace(" ", "%20"));
                            // The archive in the temp folder is deleted once unpacked.
                            boolean deleted = sourceLocation.delete();
                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Completed...");
                            imgClose.setVisibility(View.VISIBLE);
                            if (deleted) {
                            } else {
                                request.setDescription("Download Complete");
                            }

                            // Success moves the queue on to the next entry.
                            nextDownload();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An archive that cannot be unpacked ends its download as a failure.
                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Error");
                            imgClose.setVisibility(View.VISIBLE);
                            nextDownload();
                        }

                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // A failed download still moves the queue on, so one bad entry does not
                        // stall the rest.
                        progressBar2.setVisibility(View.GONE);
                        AppName.setText("Error");
                        imgClose.setVisibility(View.VISIBLE);
                        request.setDescription("Download failed");
                        nextDownload();
                    }
                }
                // The cursor is closed whether the status matched or not.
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
                // Removes the head, which is the download that just ended.
                downloadQueue.remove(0);
                if (downloadQueue.size() != 0) {
                    // The new head starts at once, reusing the same receiver.
                    Download(downloadQueue.get(0));
                } else {
                    // With nothing left, new taps may start a download again and the receiver is
                    // unregistered.
                    currentDownloadingFlag = false;
                    activity.unregisterReceiver(downloadReceiver);
                }
            } catch (Exception e) {
            } finally {
                // Runs in every case, so rows of finished downloads drop their overlay and show
                // their local preview.
                notifyDataSetChanged();
            }
        }

        /**
         * Clears the flag on the given entry and its two neighbours and saves the three ids.
         * position must be between 1 and size - 2; otherwise one of the neighbour lookups throws
         * IndexOutOfBoundsException, which this method does not catch.
         */
        public void unlockThemes(int position) {

            arrayList.get(position).setFlag("0");
            arrayList.get(position - 1).setFlag("0");
            arrayList.get(position + 1).setFlag("0");

            // The ids are passed as strings in the order centre, left, right.
            databaseAdapter.updateToDatabase("" + arrayList.get(position).getID(), "" + arrayList.get(position - 1).getID(), "" + arrayList.get(position + 1).getID());

            // Rebinds every row so that the three changed entries redraw.
            notifyDataSetChanged();

        }
    }

}
