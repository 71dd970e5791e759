/*
 * Edits one picture held in CommonUtilities.FinalBitmap and saves the result as a JPEG under
 * external storage. The bitmap is drawn by a GPUImageView through a fixed chain of tone-curve,
 * contrast, brightness, saturation and vignette filters, with a sticker layer and a draggable text
 * bubble stacked above it in drawing_view_container. Bottom panels are swapped in and out with
 * flyOut/flyIn, and the static Counter records which panel is open so the header button can step
 * back one level or, from the main menu, start saving. One shared seekbar edits whichever property
 * the string flag names, and onProgressChanged sends each position to that property's filter
 * adjuster or to the bubble's alpha. Saving waits for an interstitial to close, or for a fallback
 * path, then SaveImageTask lays the overlay over a GPU capture, writes the file, registers it with
 * MediaStore and opens FinalImageActivity.
 */
package jn.app.browser.Russianbrowser.PhotoLab.fragments.filter;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jn.app.browser.Russianbrowser.Dialog.ExitDialog;
import jn.app.browser.Russianbrowser.GPUImageFilterTools;
import jn.app.browser.Russianbrowser.PhotoLab.adapter.PhotoLabStickerAdapter;
import jn.app.browser.Russianbrowser.PhotoLab.adapter.PhotoLabTextFontsAdapter;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.activities.FinalImageActivity;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.bean.DataModel;
import jn.app.browser.Russianbrowser.bean.StickerBean;
import jn.app.browser.Russianbrowser.bean.StickerCategoryBean;
import jn.app.browser.Russianbrowser.courveFilters.EffectService;
import jn.app.browser.Russianbrowser.courveFilters.FilterAdapter;
import jn.app.browser.Russianbrowser.courveFilters.FilterEffect;
import jn.app.browser.Russianbrowser.multiTouchLib.MultiTouchListener;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;
import jn.app.browser.Russianbrowser.stickerView.StickerView;
import jn.app.browser.Russianbrowser.textviewBubble.BubbleInputDialog;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The fragment is itself the click, seekbar and bubble-dialog listener, so onClick dispatches on
 * view id, onProgressChanged on the flag string, and onComplete receives the edited text.
 */
public class PhotoLabFinalImageFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BubbleInputDialog.CompleteCallBack {

    /**
     * Shows the bitmap only until its measured size has been copied to drawing_view_container;
     * after that it is hidden.
     */
    ImageView imgTemp;
    /**
     * Header views are static so the static panel helpers and nested adapters can reach them;
     * onClick hides imgReset while a curve list is open and switches imgButtonImage between the
     * next and check icons.
     */
    public static ImageView imgReset;
    public static ImageView imgButtonImage;
    /**
     * The three curve panels: LL_FilterMainMenu is the curve panel opened from the main menu,
     * LL_FilterMenu holds the twelve category buttons, and LL_FilterSubMenu holds the list of
     * curves for one category.
     */
    public static LinearLayout LL_FilterMainMenu, LL_FilterSubMenu, LL_FilterMenu;
    private static Animation animation;
    /**
     * When the supplier entry is tapped, DownloadFragment becomes visible and MainContainerArea is
     * hidden, so the whole editing area gives way to the download screen.
     */
    public static FrameLayout DownloadFragment;
    public static RelativeLayout MainContainerArea;
    public static LinearLayout LL_Sticker, LL_Supplier, LL_ABC;
    public static LinearLayout StickerCategory;
    /**
     * Sticker_Category_recycler_view lists category folders and Sticker_recycler_view lists the
     * images in one folder; the static loaders replace their adapters each time they run.
     */
    public static RecyclerView Sticker_Category_recycler_view, Sticker_recycler_view;
    public static LinearLayout fragment_Blur, LL_TextMainLayout;
    /**
     * Sticker layer over the GPU view; AddStickers adds bitmaps to it, and it is captured with the
     * rest of drawing_view_container on save.
     */
    public static StickerView sticker_view;
    RelativeLayout drawing_view_container;
    FrameLayout FrameLayoutText;
    public static LinearLayout LL_MainMenu;
    LinearLayout MainMenuContainer;
    /**
     * The text overlay; onComplete sets its text, the color picker sets its color and the opacity
     * seekbar sets its alpha.
     */
    public static TextView textbubble;
    public static ImageView imgTextClose;
    /**
     * Names the property the shared seekbar edits ("Brightness", "Contrast", "Saturation",
     * "Vignette" or "Opacity"); any other value, including "", makes onProgressChanged and the
     * clear button do nothing.
     */
    String flag = "";

    /**
     * Set in onCreateView and read by the static helpers (animations, sticker loaders, curve
     * lists), so those must not run before the fragment's view is created.
     */
    private static Context mContext;

    int PrevCurve = 0;
    /**
     * Last seekbar positions per property, written by onProgressChanged and used to restore the
     * seekbar when a panel reopens; brightness, contrast and saturation use a 0 to 100 range,
     * vignette 0 to 75 and opacity 0 to 255.
     */
    int PrevBrightness = 50;
    int PrevContrast = 50;
    int PrevSaturation = 50;
    int PrevVignette = 75;
    int PrevOpacity = 255;
    /**
     * Screen size in pixels, read once in onCreateView.
     */
    private static int DisplayHeight;
    private static int DisplayWidth;
    public static View MainMenu;
    /**
     * Panel state read by the header button: 0 main menu, 1 curve categories, 2 seekbar opened
     * from the main menu, 3 sticker categories, 4 sticker list, 5 text menu, 6 top list, 7 opacity
     * seekbar, 8 font list, 9 supplier screen, 11 letter categories, 12 curve list.
     */
    public static int Counter = 0;
    /**
     * Incremented at the start of every onClick.
     */
    public static int AddCounter = 1;

    LinearLayout LL_Text, LL_AddText, LL_FontStyle, LL_TextColor, LL_TextOpacity;
    LinearLayout LL_Brightness, LL_Contrast, LL_Saturation, LL_Vignette, LL_Curve;
    public static RecyclerView top_recycler_view;
    static LinearLayoutManager layoutManager;
    static PhotoLabStickerAdapter stickerAdapter;
    /**
     * The twelve curve category buttons; button n calls initCurveFilterToolBar(n), which loads
     * EffectService's getLocalFiltersN list.
     */
    static ImageView img_acv1, img_acv2, img_acv3, img_acv4, img_acv5, img_acv6, img_acv7, img_acv8, img_acv9, img_acv10, img_acv11, img_acv12;
    public static RecyclerView Fonts_recycler_view;

    ImageView ic_clear;
    /**
     * Lets the pre-draw listener in onCreateView run its body on the first pass only.
     */
    boolean flagimgtemp = true;
    /**
     * Wrap the filters so onProgressChanged can push raw seekbar positions into them; setFilters
     * builds new ones with each new filter set.
     */
    private GPUImageFilterTools.FilterAdjuster mBrightnessFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster mContrastFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster mSaturationFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster mVignetteFilterAdjuster;
    /**
     * Either "Sticker" or "ABC"; chosen before a category list is shown, it decides which folder
     * both category adapters read previews from and which loader their click handler calls.
     */
    public static String CategoryName = "Sticker";

    SeekBar seekbar;
    TextView txtProgressValue;
    /**
     * True while a fresh bubble may be edited; the close button sets it false, and the next Add
     * Text tap then shows the frame with default text instead of opening the input dialog.
     */
    Boolean textflag = true;
    //Text Bubble
    BubbleInputDialog mBubbleInputDialog;
    /**
     * Bitmap FilterAdapter draws its thumbnails from; CurveImage sets it.
     */
    private static Bitmap smallImageBackgroud;
    /**
     * Static because initCurveFilterToolBar is static and its click lambdas read curveList,
     * adapter and filters when a tap happens, so they always see the most recently opened
     * category.
     */
    static HListView curveList;
    static FilterAdapter adapter;
    int PrevCurvePosition = 0;
    static GPUImageView MainGPUImageView;
    GPUImageBrightnessFilter brightnessFilter;
    GPUImageContrastFilter contrastFilter;
    GPUImageSaturationFilter saturationFilter;
    GPUImageVignetteFilter vignetteFilter;
    /**
     * Shared first stage of filterGroup; tapping a curve loads new curve points into this one
     * instance rather than building a new filter.
     */
    static GPUImageToneCurveFilter curveFilter;
    /**
     * Chain installed on MainGPUImageView; setFilters builds a new group each time it runs,
     * dropping the old filters and their settings.
     */
    static GPUImageFilterGroup filterGroup;
    static List<FilterEffect> filters;
    /**
     * Progress dialog shown by SaveImageTask before the merge and dismissed inside saveImageToSD.
     */
    ProgressDialog dia;
    private RelativeLayout adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the editor, binds header, canvas and menu views, waits for the first layout to
        // size the canvas, builds the filter chain and then loads a banner when online.
        View rootView = inflater.inflate(R.layout.photolab_fragment_final_image, container, false);
        try {
            // Must be set before anything below, since the static helpers and adapters created
            // here read mContext.
            mContext = getActivity();

            // Initial curve list; initCurveFilterToolBar replaces it when a category opens.
            filters = EffectService.getInst().getLocalFilters();
            getActivity().setTitle("Filters");

            // Both binders run before the pre-draw listener and setFilters, which use
            // MainGPUImageView and drawing_view_container.
            headerControls(rootView);
            FindControls(rootView);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getHeight();

            imgTemp = (ImageView) rootView.findViewById(R.id.imgTemp);
            new RelativeLayout.LayoutParams(CommonUtilities.FinalBitmap.getWidth(), CommonUtilities.FinalBitmap.getHeight());
            // imgTemp lays the bitmap out at the size the layout gives it, so its measured size
            // can be read before the GPU view takes over.
            imgTemp.setImageBitmap(CommonUtilities.FinalBitmap);

            // Size the drawing container to the measured preview once, then hand the image to the GPU view
            imgTemp.getViewTreeObserver().addOnPreDrawListener(() -> {
                // The listener stays registered and fires before every frame; the flag makes the
                // resizing happen only once, and returning true lets each draw go ahead.
                if( flagimgtemp ) {
                    int height = imgTemp.getMeasuredHeight();
                    int width = imgTemp.getMeasuredWidth();

                    flagimgtemp = false;

                    LinearLayout.LayoutParams lp1 =
                            new LinearLayout.LayoutParams(width,  height);

                    // The container takes the image's on-screen size, so the GPU view, sticker
                    // view and text overlay share one area; mergeAndSave later sizes its overlay
                    // bitmap from this container.
                    drawing_view_container.setLayoutParams( lp1 );
                    imgTemp.setVisibility(View.GONE);
                    MainGPUImageView.setImage(CommonUtilities.FinalBitmap);
                }
                return true;
            });

            // mergeAndSave reads the container's drawing cache, so caching is switched on here.
            drawing_view_container.setDrawingCacheEnabled(true);
            drawing_view_container.buildDrawingCache();
            // Binds the bottom menu views, so it has to run before setFilters and any click
            // handling that use the seekbar and panels.
            InflateBottomMenuLayout();

            // The thumbnail source must be set before any curve category opens, since
            // FilterAdapter is built from it.
            CurveImage();
            // Builds the five-stage chain and installs it, so the first frame already goes through
            // neutral filters.
            setFilters();

        } catch (Exception e) {
            // A failure anywhere in setup is only logged; the view is still returned with whatever
            // got bound.
            e.printStackTrace();
        }

        setHasOptionsMenu(true);
        //load banner ads
        adView = rootView.findViewById(R.id.adView);
        // Starts the banner chain at its first provider only when ConnectivityChangeReceiver
        // reports a connection; offline, the banner area is hidden.
        if (ConnectivityChangeReceiver.isConnected())
            loadBannerAd(true, false, false);
        else {
            adView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onStop(){
        super.onStop();
        try {
            // Drops the banner views when the fragment stops; any exception, such as adView not
            // yet bound, is swallowed.
            adView.removeAllViews();
        }catch (Exception e){
        }
    }

    /**
     * Banner chain: exactly one flag picks the provider; a load failure from the first calls again
     * with the second flag, the second's error calls with the third, and the third has no
     * fallback. All false adds nothing, and any exception while adding hides the banner area.
     */
    private void loadBannerAd(boolean isAdmobAdsShow, boolean isFacebook, boolean isStartApp) {
        try {
            if (isAdmobAdsShow) {
                adView.addView(AdsConfig.setAdmobBanner(mContext, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadBannerAd(false, true, false);
                    }
                }));
            } else if (isFacebook) {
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
            } else if (isStartApp) {
                adView.addView(AdsConfig.setStartAppBanner(getActivity()));
            }
        }catch (Exception e){
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the sticker root under external storage and offers each subfolder as a category,
     * leaving out "temp" and "abc" (the letter sets listed by ABCCategoryData). Both branches
     * install a new adapter, so when listFiles returns null for a missing or unreadable folder the
     * category list becomes empty rather than keeping old entries.
     */
    public static void StickerCategoryData() {
        String rootSD = Environment.getExternalStorageDirectory().toString();
        File file = new File(rootSD + CommonUtilities.StickerSDCardPath);
        File list[] = file.listFiles();

        ArrayList<StickerCategoryBean> stickerCategory_arraylist = new ArrayList<>();
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory() && !f.getName().equals("temp") && !f.getName().equals("abc")) {
                    StickerCategoryBean stickerCategoryBean = new StickerCategoryBean(f.getName());
                    stickerCategory_arraylist.add(stickerCategoryBean);
                }
            }

            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            StickerCategoryAdapter stickerCategoryAdapter = new StickerCategoryAdapter(stickerCategory_arraylist, mContext);
            Sticker_Category_recycler_view.setAdapter(stickerCategoryAdapter);
        } else {
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            StickerCategoryAdapter stickerCategoryAdapter = new StickerCategoryAdapter(stickerCategory_arraylist, mContext);
            Sticker_Category_recycler_view.setAdapter(stickerCategoryAdapter);

        }
    }

    /**
     * Same as StickerCategoryData but for subfolders of abc/, skipping only "temp"; a null listing
     * also installs an empty ABCCategoryAdapter.
     */
    public static void ABCCategoryData() {
        String rootSD = Environment.getExternalStorageDirectory().toString();
        File file = new File(rootSD + CommonUtilities.StickerSDCardPath + "abc/");
        File list[] = file.listFiles();

        ArrayList<StickerCategoryBean> stickerCategory_arraylist = new ArrayList<>();
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory() && !f.getName().equals("temp")) {
                    StickerCategoryBean stickerCategoryBean = new StickerCategoryBean(f.getName());
                    stickerCategory_arraylist.add(stickerCategoryBean);
                }
            }

            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            ABCCategoryAdapter abcCategoryAdapter = new ABCCategoryAdapter(stickerCategory_arraylist, mContext);
            Sticker_Category_recycler_view.setAdapter(abcCategoryAdapter);
        } else {
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            ABCCategoryAdapter abcCategoryAdapter = new ABCCategoryAdapter(stickerCategory_arraylist, mContext);
            Sticker_Category_recycler_view.setAdapter(abcCategoryAdapter);
        }
    }

    /**
     * Builds the sticker list from the files in <category>/256, skipping subfolders. When the
     * folder can't be listed the method returns without touching Sticker_recycler_view, which
     * keeps its previous adapter.
     */
    public static void BindStickerDataByCategory(String categoryName) {
        String rootSD = Environment.getExternalStorageDirectory().toString();
        File file = new File(rootSD + CommonUtilities.StickerSDCardPath + categoryName + "/256");
        File list[] = file.listFiles();
        ArrayList<StickerBean> stickerList_arraylist = new ArrayList<>();
        if (list != null) {
            for (File f : list) {
                if (f.isFile()) {
                    StickerBean stickerBean = new StickerBean(categoryName, f.getName());
                    stickerList_arraylist.add(stickerBean);
                }
            }
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_recycler_view.setLayoutManager(layoutManager);
            Sticker_recycler_view.setItemAnimator(new DefaultItemAnimator());
            stickerAdapter = new PhotoLabStickerAdapter(stickerList_arraylist, mContext);
            Sticker_recycler_view.setAdapter(stickerAdapter);
        }
    }

    /**
     * Same as BindStickerDataByCategory under abc/<category>/256; a null listing likewise leaves
     * the previous list in place.
     */
    public static void BindABCDataByCategory(String categoryName) {
        String rootSD = Environment.getExternalStorageDirectory().toString();
        File file = new File(rootSD + CommonUtilities.StickerSDCardPath + "abc/" + categoryName + "/256");
        File list[] = file.listFiles();
        ArrayList<StickerBean> stickerList_arraylist = new ArrayList<>();
        if (list != null) {
            for (File f : list) {
                if (f.isFile()) {
                    StickerBean stickerBean = new StickerBean(categoryName, f.getName());
                    stickerList_arraylist.add(stickerBean);
                }
            }
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_recycler_view.setLayoutManager(layoutManager);
            Sticker_recycler_view.setItemAnimator(new DefaultItemAnimator());
            stickerAdapter = new PhotoLabStickerAdapter(stickerList_arraylist, mContext);
            Sticker_recycler_view.setAdapter(stickerAdapter);
        }
    }

    /**
     * The header button starts with the next icon, which stands for saving while Counter is 0;
     * reset is visible from the start.
     */
    public void headerControls(View v) {

        imgReset = (ImageView) v.findViewById(R.id.imgReset);
        imgButtonImage = (ImageView) v.findViewById(R.id.imgButtonImage);
        ((TextView) v.findViewById(R.id.txtHeaderName)).setText("Photo Lab");

        imgButtonImage.setImageResource(R.drawable.ic_next);
        imgReset.setVisibility(View.VISIBLE);

        imgButtonImage.setOnClickListener(this);
        imgReset.setOnClickListener(this);

    }

    /**
     * Binds the canvas views shared with the save path; the text frame takes its touches through
     * MultiTouchListener and the bubble's close button goes to onClick.
     */
    public void FindControls(View v) {
        MainGPUImageView = (GPUImageView) v.findViewById(R.id.MainGPUImageView);
        MainMenuContainer = (LinearLayout) v.findViewById(R.id.toolbar_area);
        drawing_view_container = (RelativeLayout) v.findViewById(R.id.drawing_view_container);
        sticker_view = (StickerView) v.findViewById(R.id.sticker_view);
        FrameLayoutText = (FrameLayout) v.findViewById(R.id.FrameLayoutText);
        imgTextClose = (ImageView) v.findViewById(R.id.imgTextClose);
        textbubble = (TextView) v.findViewById(R.id.textbubble);
        DownloadFragment = (FrameLayout) v.findViewById(R.id.DownloadFragment);
        MainContainerArea = (RelativeLayout) v.findViewById(R.id.MainContainerArea);
        FrameLayoutText.setOnTouchListener(new MultiTouchListener());
        imgTextClose.setOnClickListener(this);
    }

    /**
     * Assigns the full-size FinalBitmap itself, not a scaled copy, as the thumbnail source.
     */
    public void CurveImage() {
        smallImageBackgroud = CommonUtilities.FinalBitmap;
    }

    /**
     * For id 1 to 12, loads that category's curve list, gives it a new FilterAdapter and sets a
     * click listener; any other id leaves the list as it was. On a tap, whether or not that
     * position is already selected, the adapter marks it, its raw curve resource is loaded into
     * curveFilter and filterGroup is set on the view again, so tapping the current item reloads
     * the same curve.
     */
    public static void initCurveFilterToolBar(int id) {

        switch (id) {
            case 1:
                filters = EffectService.getInst().getLocalFilters1();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {
                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                // FilterEffect supplies the raw resource id; the stream replaces
                                // the curve points of the shared curveFilter, which the other four
                                // stages keep their own settings around.
                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                // Setting the same group again makes the view render with the new
                                // curve points.
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;

            case 2:
                filters = EffectService.getInst().getLocalFilters2();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {
                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;

            case 3:
                filters = EffectService.getInst().getLocalFilters3();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {

                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;

            case 4:
                filters = EffectService.getInst().getLocalFilters4();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {
                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;


            case 5:
                filters = EffectService.getInst().getLocalFilters5();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {
                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;


            case 6:
                filters = EffectService.getInst().getLocalFilters6();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {
                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;

            case 7:
                filters = EffectService.getInst().getLocalFilters7();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {

                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;

            case 8:
                filters = EffectService.getInst().getLocalFilters8();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {
                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;


            case 9:
                filters = EffectService.getInst().getLocalFilters9();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {
                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;


            case 10:
                filters = EffectService.getInst().getLocalFilters10();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {
                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;

            case 11:
                filters = EffectService.getInst().getLocalFilters11();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {

                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;


            case 12:
                filters = EffectService.getInst().getLocalFilters12();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener(
                        (AdapterView<?> parent, View view, int position, long id1) -> {
                            if (adapter.getSelectFilter() != position) {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            } else {
                                adapter.setSelectFilter(position);
                                FilterEffect filterEffect = filters.get(position);

                                curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filterEffect.getFilterfileRaw()));
                                MainGPUImageView.setFilter(filterGroup);
                            }
                        });
                break;

        }
    }

    /**
     * Despite its dialog title, this colors the bubble's text; every pick in the wheel is applied
     * at once and again on OK, so Cancel keeps the last color picked, not the one from before the
     * dialog opened.
     */
    private void viewBorderColorPicker() {

        ColorPickerDialogBuilder
                .with(getActivity())
                .setTitle("Border Color")
                .initialColor(Color.parseColor("#ffffff"))
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(selectedColor -> {
                    textbubble.setTextColor(selectedColor);
                })
                .setPositiveButton("ok", (DialogInterface dialog, int selectedColor, Integer[] allColors) -> {
                    // The OK callback also gives all saved colors; only non-null entries go into
                    // the hex list text.
                    textbubble.setTextColor(selectedColor);

                    if (allColors != null) {
                        StringBuilder sb = null;
                        for (Integer color : allColors) {
                            if (color == null)
                                continue;
                            if (sb == null)
                                sb = new StringBuilder("Color List:");
                            sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                        }
                    }
                })
                .setNegativeButton("cancel", (DialogInterface dialog, int which) -> {

                })
                .showColorEdit(true)
                .setColorEditTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_bright))
                .build()
                .show();
    }

    /**
     * Builds new filters at their neutral values (contrast 1.0, brightness 0.0, saturation 1.0),
     * which is how the reset dialog drops all adjustments and any loaded curve; the vignette alone
     * is set again from PrevVignette afterwards.
     */
    private void setFilters() {
        curveFilter = new GPUImageToneCurveFilter();
        contrastFilter = new GPUImageContrastFilter(1.0f);
        mContrastFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(contrastFilter);

        brightnessFilter = new GPUImageBrightnessFilter(0.0f);
        mBrightnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(brightnessFilter);

        saturationFilter = new GPUImageSaturationFilter(1.0f);
        mSaturationFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(saturationFilter);

        PointF centerPoint = new PointF();
        centerPoint.x = 0.5f;
        centerPoint.y = 0.5f;
        // Vignette centered at (0.5, 0.5), black, running from 0.0 to 1.0 before the adjuster sets
        // its strength.
        vignetteFilter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.0f, 1.0f);
        mVignetteFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vignetteFilter);

        // PrevVignette defaults to 75, the same top of range the vignette seekbar uses, so a new
        // chain starts at that setting.
        mVignetteFilterAdjuster.adjust(PrevVignette);

        // A filter group runs its stages in the order added, so the curve is applied first and the
        // vignette darkens the already adjusted colors.
        filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(curveFilter);
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(brightnessFilter);
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(vignetteFilter);

        MainGPUImageView.setFilter(filterGroup);
    }

    /**
     * Inflates the bottom menu into toolbar_area, binds every panel, list and control, and
     * registers this fragment as their listener. Any missing view throws, is logged, and leaves
     * later fields unbound.
     */
    public void InflateBottomMenuLayout() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            MainMenu = inflater.inflate(R.layout.bokhe_final_image_menu, MainMenuContainer, false);
            MainMenuContainer.addView(MainMenu);

            LL_MainMenu = (LinearLayout) MainMenu.findViewById(R.id.LL_MainMenu);
            fragment_Blur = (LinearLayout) MainMenu.findViewById(R.id.fragment_Blur);

            LL_Brightness = (LinearLayout) MainMenu.findViewById(R.id.LL_Brightness);
            LL_Contrast = (LinearLayout) MainMenu.findViewById(R.id.LL_Contrast);
            LL_Saturation = (LinearLayout) MainMenu.findViewById(R.id.LL_Saturation);
            LL_Vignette = (LinearLayout) MainMenu.findViewById(R.id.LL_Vignette);
            LL_Text = (LinearLayout) MainMenu.findViewById(R.id.LL_Text);
            LL_Curve = (LinearLayout) MainMenu.findViewById(R.id.LL_Curve);

            LL_Sticker = (LinearLayout) MainMenu.findViewById(R.id.LL_Sticker);

            LL_Supplier = (LinearLayout) MainMenu.findViewById(R.id.LL_Supplier);
            LL_ABC = (LinearLayout) MainMenu.findViewById(R.id.LL_ABC);

            LL_FilterMainMenu = (LinearLayout) MainMenu.findViewById(R.id.LL_FilterMainMenu);

            LL_FilterMenu = (LinearLayout) MainMenu.findViewById(R.id.LL_FilterMenu);
            LL_FilterSubMenu = (LinearLayout) MainMenu.findViewById(R.id.LL_FilterSubMenu);

            StickerCategory = (LinearLayout) MainMenu.findViewById(R.id.StickerCategory);
            Sticker_Category_recycler_view = (RecyclerView) MainMenu.findViewById(R.id.Sticker_Category_recycler_view);
            Sticker_recycler_view = (RecyclerView) MainMenu.findViewById(R.id.Sticker_recycler_view);
            curveList = (HListView) MainMenu.findViewById(R.id.curve_List);
            ic_clear = (ImageView) MainMenu.findViewById(R.id.ic_clear);

            seekbar = (SeekBar) MainMenu.findViewById(R.id.seekbar);
            txtProgressValue = (TextView) MainMenu.findViewById(R.id.txtProgressValue);

            LL_TextMainLayout = (LinearLayout) MainMenu.findViewById(R.id.LL_TextMainLayout);
            LL_AddText = (LinearLayout) MainMenu.findViewById(R.id.LL_AddText);
            LL_FontStyle = (LinearLayout) MainMenu.findViewById(R.id.LL_FontStyle);
            LL_TextColor = (LinearLayout) MainMenu.findViewById(R.id.LL_TextColor);
            LL_TextOpacity = (LinearLayout) MainMenu.findViewById(R.id.LL_TextOpacity);
            Fonts_recycler_view = (RecyclerView) MainMenu.findViewById(R.id.Fonts_recycler_view);
            top_recycler_view = (RecyclerView) MainMenu.findViewById(R.id.top_recycler_view);

            // Created once here; setCompleteCallBack below routes its result to onComplete.
            mBubbleInputDialog = new BubbleInputDialog(getActivity());

            img_acv1 = (ImageView) MainMenu.findViewById(R.id.img_acv1);
            img_acv2 = (ImageView) MainMenu.findViewById(R.id.img_acv2);
            img_acv3 = (ImageView) MainMenu.findViewById(R.id.img_acv3);
            img_acv4 = (ImageView) MainMenu.findViewById(R.id.img_acv4);
            img_acv5 = (ImageView) MainMenu.findViewById(R.id.img_acv5);
            img_acv6 = (ImageView) MainMenu.findViewById(R.id.img_acv6);
            img_acv7 = (ImageView) MainMenu.findViewById(R.id.img_acv7);
            img_acv8 = (ImageView) MainMenu.findViewById(R.id.img_acv8);
            img_acv9 = (ImageView) MainMenu.findViewById(R.id.img_acv9);
            img_acv10 = (ImageView) MainMenu.findViewById(R.id.img_acv10);
            img_acv11 = (ImageView) MainMenu.findViewById(R.id.img_acv11);
            img_acv12 = (ImageView) MainMenu.findViewById(R.id.img_acv12);

            img_acv1.setOnClickListener(this);
            img_acv2.setOnClickListener(this);
            img_acv3.setOnClickListener(this);
            img_acv4.setOnClickListener(this);
            img_acv5.setOnClickListener(this);
            img_acv6.setOnClickListener(this);
            img_acv7.setOnClickListener(this);
            img_acv8.setOnClickListener(this);
            img_acv9.setOnClickListener(this);
            img_acv10.setOnClickListener(this);
            img_acv11.setOnClickListener(this);
            img_acv12.setOnClickListener(this);

            AddColorRecycler();
            AddFontsRecycler();

            LL_Curve.setOnClickListener(this);
            LL_Brightness.setOnClickListener(this);
            LL_Contrast.setOnClickListener(this);
            LL_Saturation.setOnClickListener(this);
            LL_Vignette.setOnClickListener(this);
            LL_Text.setOnClickListener(this);
            ic_clear.setOnClickListener(this);
            LL_Sticker.setOnClickListener(this);
            LL_AddText.setOnClickListener(this);
            LL_FontStyle.setOnClickListener(this);
            LL_TextColor.setOnClickListener(this);
            LL_TextOpacity.setOnClickListener(this);

            LL_Supplier.setOnClickListener(this);
            LL_ABC.setOnClickListener(this);

            // One seekbar serves all five properties; the flag decides which one a change goes to.
            seekbar.setOnSeekBarChangeListener(this);
            mBubbleInputDialog.setCompleteCallBack(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists assets/fonts and turns each entry into a DataModel whose path includes the "fonts/"
     * prefix, so it can be opened relative to the assets root. An IOException from the listing
     * leaves the font list without an adapter.
     */
    public void AddFontsRecycler() {

        FontsArrayList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        Fonts_recycler_view.setLayoutManager(layoutManager);
        Fonts_recycler_view.setItemAnimator(new DefaultItemAnimator());

        FontsArrayList = new ArrayList<>();

        try {
            ArrayList<DataModel> arrayList = new ArrayList<>();
            String[] fontFiles = getActivity().getResources().getAssets().list("fonts");
            if (fontFiles != null) {
                for (String fontFile : fontFiles) {
                    fontFile = "fonts/" + fontFile;
                    arrayList.add(new DataModel(fontFile));
                }
                PhotoLabTextFontsAdapter spinnerAdapter = new PhotoLabTextFontsAdapter(arrayList, getActivity());
                Fonts_recycler_view.setAdapter(spinnerAdapter);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the enter animation on a panel and clears it when done; the shared static animation
     * field is what the end handler reads.
     */
    static private void flyIn(View view) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_fast);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Clearing the listener and the view's animation keeps a finished animation from
                // being replayed on the panel.
                animation.setAnimationListener(null);
                view.clearAnimation();
            }

        });
    }

    /**
     * Swaps one panel for another: the exit animation plays on view, and only when it ends is view
     * hidden and viewFlyIn animated in and made visible, so the two are never shown at the same
     * moment. Every panel change in onClick goes through here.
     */
    public static void flyOut(View view, final View viewFlyIn) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_back_fast);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The callback parameter shadows the static field, so the field is named through
                // the class; its listener is cleared before flyIn puts a new animation into the
                // same field.
                PhotoLabFinalImageFragment.animation.setAnimationListener(null);
                view.clearAnimation();
                view.setVisibility(View.GONE);
                flyIn(viewFlyIn);
                viewFlyIn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Every click bumps AddCounter and switches the header icon to the check mark first; the
     * branches that return to the main menu put the next icon back.
     */
    @Override
    public void onClick(View view) {
        AddCounter = AddCounter + 1;
        imgButtonImage.setImageResource(R.drawable.ic_true);
        switch (view.getId()) {

            case R.id.LL_AddText:
                // After the bubble was closed, Add Text brings it back with default text;
                // otherwise it opens the input dialog on the current bubble.
                if (textflag == false) {
                    FrameLayoutText.setVisibility(View.VISIBLE);
                    textbubble.setText("Hello World");
                    textflag = true;
                } else {
                    mBubbleInputDialog.setBubbleTextView(textbubble);
                    mBubbleInputDialog.show();
                }
                break;

            // The checks are separate ifs in rising order, and each branch lowers Counter, so a
            // single tap steps back only one level. For example, at 4 the sticker list is swapped
            // for the category list and Counter becomes 3, but the check for 3 is already past, so
            // a second tap is needed to reach the main menu. At 0 the tap saves instead.
            case R.id.imgButtonImage:
                if (Counter == 0) {
                    saveclick(true, false);
                }

                if (Counter == 1) {
                    flyOut(LL_FilterMainMenu, LL_MainMenu);
                    Counter = 0;
                    imgButtonImage.setImageResource(R.drawable.ic_next);
                }

                if (Counter == 2) {
                    flyOut(fragment_Blur, LL_MainMenu);
                    Counter = 0;
                    imgButtonImage.setImageResource(R.drawable.ic_next);
                }

                if (Counter == 3) {
                    flyOut(StickerCategory, LL_MainMenu);
                    Counter = 0;
                    imgButtonImage.setImageResource(R.drawable.ic_next);
                }

                if (Counter == 4) {
                    flyOut(Sticker_recycler_view, StickerCategory);
                    Counter = 3;
                    imgButtonImage.setImageResource(R.drawable.ic_true);
                }

                if (Counter == 5) {
                    flyOut(LL_TextMainLayout, LL_MainMenu);
                    Counter = 0;
                    imgTextClose.setVisibility(View.GONE);
                    imgButtonImage.setImageResource(R.drawable.ic_next);
                }

                if (Counter == 6) {
                    flyOut(top_recycler_view, LL_TextMainLayout);
                    Counter = 5;
                    imgButtonImage.setImageResource(R.drawable.ic_true);
                }

                if (Counter == 7) {
                    flyOut(fragment_Blur, LL_TextMainLayout);
                    Counter = 5;
                    imgButtonImage.setImageResource(R.drawable.ic_true);
                }

                if (Counter == 8) {
                    flyOut(Fonts_recycler_view, LL_TextMainLayout);
                    Counter = 5;
                    imgButtonImage.setImageResource(R.drawable.ic_true);
                }

                if (Counter == 11) {
                    flyOut(StickerCategory, LL_MainMenu);
                    Counter = 0;
                    imgButtonImage.setImageResource(R.drawable.ic_next);
                }

                if (Counter == 12) {
                    // Leaving a curve list brings back the category buttons and the reset button
                    // hidden when the list opened.
                    flyOut(LL_FilterSubMenu, LL_FilterMenu);
                    imgReset.setVisibility(View.VISIBLE);
                    Counter = 1;
                    imgButtonImage.setImageResource(R.drawable.ic_true);
                }

                break;

            case R.id.imgTextClose:
                // Hides the bubble and clears textflag so the next Add Text shows a fresh bubble.
                FrameLayoutText.setVisibility(View.GONE);
                textflag = false;

                break;

            case R.id.imgReset:
                // Asks for confirmation before discarding edits; only the Yes path changes
                // anything.
                ExitDialog exitDialogReset = new ExitDialog(getActivity());
                exitDialogReset.setCanceledOnTouchOutside(false);
                exitDialogReset.setDialogType(4);
                exitDialogReset.setAnimationEnable(true);
                exitDialogReset.setTitleText("Start Service");
                exitDialogReset.setContentText("Application require permission to get news updates about this application");

                //  Click Listener for exit dialog
                exitDialogReset.setPositiveListener("Yes", exitDialog -> {


                    exitDialog.dismiss();

                    System.gc();
                    // Yes puts FinalBitmap back on the view, resets the stored seekbar values and
                    // rebuilds the chain; text opacity, the text bubble and stickers are left as
                    // they are.
                    MainGPUImageView.setImage(CommonUtilities.FinalBitmap);
                    PrevCurvePosition = 0;
                    PrevBrightness = 50;
                    PrevContrast = 50;
                    PrevSaturation = 50;
                    PrevVignette = 75;
                    setFilters();
                });
                exitDialogReset.setNegativeListener("No", exitDialog -> {

                    exitDialog.dismiss();
                });
                exitDialogReset.show();
                break;

            case R.id.LL_FontStyle:
                // Counter 8 makes the header button bring the text menu back.
                flyOut(LL_TextMainLayout, Fonts_recycler_view);
                Counter = 8;
                break;

            case R.id.LL_TextColor:
                viewBorderColorPicker();
                break;

            case R.id.LL_TextOpacity:

                // flag is cleared before setMax, because lowering the max can clamp progress and
                // fire onProgressChanged; with an empty flag that callback can't overwrite the
                // previous property's stored value. The max is raised to 255 before setProgress so
                // an opacity above 100 isn't clamped. Example: PrevOpacity 128 shows 128*100/255 =
                // 50 (integer division) as "50%".
                flag = "";
                seekbar.setMax(255);
                flag = "Opacity";
                seekbar.setProgress(PrevOpacity);
                txtProgressValue.setText(PrevOpacity * 100 / 255 + "%");
                Counter = 7;
                flyOut(LL_TextMainLayout, fragment_Blur);
                break;

            case R.id.LL_Brightness:
                // Same order as opacity: with flag empty, setMax(100) may clamp a progress of 255
                // left from opacity without that callback storing 100 as PrevOpacity; flag is set
                // before setProgress, so that callback reapplies PrevBrightness to its filter.
                flyOut(LL_MainMenu, fragment_Blur);
                flag = "";
                seekbar.setMax(100);
                flag ="Brightness";
                seekbar.setProgress(PrevBrightness);
                txtProgressValue.setText(PrevBrightness + "");
                Counter = 2;
                break;

            case R.id.LL_Contrast:
                flyOut(LL_MainMenu, fragment_Blur);
                flag = "";
                seekbar.setMax(100);
                flag = "Contrast";
                seekbar.setProgress(PrevContrast);
                txtProgressValue.setText(PrevContrast + "");
                Counter = 2;
                break;

            case R.id.LL_Saturation:
                flyOut(LL_MainMenu, fragment_Blur);
                flag = "";
                seekbar.setMax(100);
                flag = "Saturation";
                seekbar.setProgress(PrevSaturation);
                txtProgressValue.setText(PrevSaturation + "");
                Counter = 2;
                break;

            case R.id.LL_Vignette:
                flyOut(LL_MainMenu, fragment_Blur);
                // Here flag is set before setProgress and the max is set after: any setProgress
                // callback reapplies PrevVignette, and setMax(75) can't clamp it because the
                // vignette value is stored only from a seekbar whose max is 75 or starts at 75.
                flag = "Vignette";
                seekbar.setProgress(PrevVignette);
                seekbar.setMax(75);
                txtProgressValue.setText(PrevVignette + "");
                Counter = 2;
                break;

            case R.id.LL_Curve:
                flyOut(LL_MainMenu, LL_FilterMainMenu);
                // Counter 1 makes the header button return from the curve categories to the main
                // menu.
                Counter = 1;
                break;

            case R.id.img_acv1:
                // Opening a curve category hides reset until the header button leaves the list
                // (Counter 12 back to 1); the same steps repeat for the other eleven buttons with
                // their own id.
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(1);
                break;

            case R.id.img_acv2:
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(2);
                break;

            case R.id.img_acv3:
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(3);
                break;

            case R.id.img_acv4:
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(4);
                break;

            case R.id.img_acv5:
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(5);
                break;

            case R.id.img_acv6:
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(6);
                break;

            case R.id.img_acv7:
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(7);
                break;

            case R.id.img_acv8:
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(8);
                break;

            case R.id.img_acv9:
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(9);
                break;

            case R.id.img_acv10:
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(10);
                break;

            case R.id.img_acv11:
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(11);
                break;

            case R.id.img_acv12:
                imgReset.setVisibility(View.INVISIBLE);
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_FilterMenu, LL_FilterSubMenu);
                Counter = 12;
                initCurveFilterToolBar(12);
                break;

            case R.id.LL_Sticker:
                // CategoryName is set before the list is built, since both category adapters read
                // it when binding rows and on each tap.
                CategoryName = "Sticker";
                StickerCategoryData();
                flyOut(LL_MainMenu, StickerCategory);
                Counter = 3;
                break;

            case R.id.LL_Supplier:
                // Counter 9 marks the supplier screen; the editing area is hidden and
                // PhotoLabStickerSupplierFragment is told to load its data.
                Counter = 9;
                MainContainerArea.setVisibility(View.GONE);
                DownloadFragment.setVisibility(View.VISIBLE);
                PhotoLabStickerSupplierFragment.BindData();
                break;

            case R.id.LL_ABC:
                CategoryName = "ABC";
                ABCCategoryData();
                flyOut(LL_MainMenu, StickerCategory);
                // Counter 11 makes the header button go straight from letter categories back to
                // the main menu.
                Counter = 11;
                break;

            case R.id.LL_Text:
                flyOut(LL_MainMenu, LL_TextMainLayout);
                Counter = 5;
                // The close button is offered only when the bubble holds text.
                if (!textbubble.getText().toString().equals(""))
                {
                    imgTextClose.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.ic_clear:
                // Each case puts the seekbar at that property's default; the resulting
                // onProgressChanged call, with the flag unchanged, stores the default and pushes
                // it to the filter. Opacity also sets PrevOpacity and the max directly.
                switch (flag){
                    case "Brightness":
                        seekbar.setProgress(50);
                        txtProgressValue.setText("50");
                        break ;

                    case "Contrast":
                        seekbar.setProgress(50);
                        txtProgressValue.setText("50");
                        break ;

                    case "Saturation":
                        seekbar.setProgress(50);
                        txtProgressValue.setText("50");
                        break ;

                    case "Vignette":
                        seekbar.setProgress(75);
                        txtProgressValue.setText("75");
                        break ;

                    case "Opacity":
                        PrevOpacity = 255;
                        seekbar.setMax(255);
                        seekbar.setProgress(PrevOpacity);
                        txtProgressValue.setText((PrevOpacity * 100 / 255) + "%");
                        break ;

                }
                break;

        }
    }

    /**
     * Interstitial chain before saving: the first provider saves when its ad closes and moves to
     * the second on load failure; the second is used only if its ad is already loaded, otherwise,
     * or on error, the third runs; the third saves whether its ad was hidden or never shown. Each
     * save starts a new SaveImageTask.
     */
    public void saveclick(boolean Admob, boolean isFb){
        if (Admob) {
            AdsConfig.setAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    new SaveImageTask().execute();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    saveclick(false, true);
                }
            });
        } else if (isFb) {
            // Skips straight to the last provider when this one has nothing loaded, so saving
            // isn't left waiting for a load.
            if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        new SaveImageTask().execute();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        saveclick(false, false);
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

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }
                });
            } else {
                saveclick(false, false);
            }
        } else {
            AdsConfig.setStartAppInterstitialAds(getActivity(), StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                    new SaveImageTask().execute();
                }

                @Override
                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    new SaveImageTask().execute();
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Runs for user drags and for setProgress calls alike, since fromUser is not checked; that
        // is how opening a panel or clearing reapplies stored values.
        switch (flag){

            case "Brightness":
                PrevBrightness = progress;
                txtProgressValue.setText(PrevBrightness + "");

                if (mBrightnessFilterAdjuster != null) {
                    mBrightnessFilterAdjuster.adjust(PrevBrightness);
                }

                // The adjuster only changes the filter's parameter; requestRender makes the GPU
                // view draw a new frame with it.
                MainGPUImageView.requestRender();
                break;

            case "Contrast":
                PrevContrast = progress;
                txtProgressValue.setText(progress + "");

                if (mContrastFilterAdjuster != null) {
                    mContrastFilterAdjuster.adjust(PrevContrast);
                }

                MainGPUImageView.requestRender();
                break;

            case "Saturation":
                PrevSaturation = progress;
                txtProgressValue.setText(PrevSaturation + "");

                if (mSaturationFilterAdjuster != null) {
                    mSaturationFilterAdjuster.adjust(PrevSaturation);
                }

                MainGPUImageView.requestRender();
                break;

            case "Vignette":
                PrevVignette = progress;
                txtProgressValue.setText(PrevVignette + "");

                if (mVignetteFilterAdjuster != null) {
                    mVignetteFilterAdjuster.adjust(PrevVignette);
                }

                MainGPUImageView.requestRender();
                break;

            case "Opacity":
                PrevOpacity = progress;
                txtProgressValue.setText((PrevOpacity * 100 / 255) + "%");
                // Alpha is progress over max, e.g. 128/255 gives about 0.50; the opacity flag is
                // only set while the max is 255.
                textbubble.setAlpha(((float)seekbar.getProgress()/(float)seekBar.getMax()));
                break;

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Shows the progress dialog on the UI thread, then builds and saves the composite in
     * doInBackground; it has no onPostExecute, so saveImageToSD dismisses the dialog and moves to
     * the next screen. The String result is always null.
     */
    public class SaveImageTask extends AsyncTask<Object, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();

        }

        @Override
        protected String doInBackground(Object... objects) {

            try {
                mergeAndSave();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The output takes the bottom bitmap's size; the bottom is drawn first at the origin, the top
     * over it at the origin, and any part of the top outside the bottom's bounds is cut off.
     */
    public static Bitmap merge(Bitmap bitmapTop,
                               Bitmap bitmapBottom) {
        Bitmap bmOverlay = Bitmap.createBitmap(bitmapBottom.getWidth(), bitmapBottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bitmapBottom, new Matrix(), null);
        canvas.drawBitmap(bitmapTop, 0, 0, null);
        Log.i("TAG", "Image Created");
        return bmOverlay;
    }

    /**
     * Copies the container's drawing cache, with the sticker and text layers, into a bitmap the
     * size of the container and lays it over the frame captured from the GPU view. If capture is
     * interrupted, only the overlay copy is saved. The file name uses a random number from 1000000
     * to 5000000.
     */
    public void mergeAndSave() {
        // The bubble's close button is hidden so it is not part of the saved picture.
        imgTextClose.setVisibility(View.GONE);
        Bitmap b = Bitmap.createBitmap(drawing_view_container.getWidth(), drawing_view_container.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawBitmap(drawing_view_container.getDrawingCache(), 0, 0, null);
        try {
            b = merge(b, MainGPUImageView.capture());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String imgName = "photox_" + generateRandomNumber(1000000, 5000000) + ".jpg";
        saveImageToSD(b, imgName, Bitmap.CompressFormat.JPEG);
        Log.i("TAG", "Image Created");
    }

    /**
     * Both ends are included: nextInt(max - min + 1) gives 0 to max - min, so for 1000000 and
     * 5000000 it is nextInt(4000001) + 1000000.
     */
    private int generateRandomNumber(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;

    }

    public void showProgress() {
        // The dialog can't be cancelled or touched away, so it stays until saveImageToSD dismisses
        // it.
        dia = new ProgressDialog(getActivity());
        dia.setMessage("Loading ...");
        dia.setIndeterminate(false);
        dia.setCancelable(false);
        dia.setCanceledOnTouchOutside(false);
        dia.show();
    }

    /**
     * Writes the image at quality 100 to <external storage>/PhotoLab/Gallery/, dismisses the
     * progress dialog, opens FinalImageActivity with the path under "FinalURI", registers the file
     * with MediaStore and finishes the host activity. When the file can't be opened or written it
     * dismisses the dialog and returns "" without the later steps. Returns the file path, or ""
     * when a NullPointerException stops it partway.
     */
    public String saveImageToSD(Bitmap bmp, String imgName, Bitmap.CompressFormat format) {

        try {
            String rootSD = Environment.getExternalStorageDirectory().toString();
            FileOutputStream out = null;
            ByteArrayOutputStream outStream = null;
            outStream = new ByteArrayOutputStream();
            // The whole image is compressed into memory before the folder or file exists.
            bmp.compress(format, 100, outStream);

            File dir = new File(rootSD + "/PhotoLab/Gallery/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, imgName);
            try {
                // A failure here is only logged, since FileOutputStream below creates the file
                // anyway or fails on its own.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A file that can't be opened or written is no saved picture: the dialog goes and
            // the editor stays.
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                dia.dismiss();
                return "";
            }
            try {
                out.write(outStream.toByteArray());
                Log.e("Success", "Final Image Saved - " + imgName);
            } catch (IOException e) {
                e.printStackTrace();
                dia.dismiss();
                return "";
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The earlier error branches dismiss the dialog themselves; here it is dismissed only
            // if still showing.
            if (dia.isShowing())
                dia.dismiss();

            // The saved composite becomes the shared bitmap, so the next screen and later edits
            // start from it.
            CommonUtilities.FinalBitmap = bmp;

            Intent intent = new Intent(getActivity(), FinalImageActivity.class);
            intent.putExtra("FinalURI", rootSD + "/PhotoLab/Gallery/" + imgName);
            startActivity(intent);

            ContentValues values = new ContentValues();
            long now = System.currentTimeMillis();

            values.put(MediaStore.Images.ImageColumns.TITLE, imgName);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imgName);
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, imgName);
            // MediaStore keeps DATE_ADDED and DATE_MODIFIED in seconds and DATE_TAKEN in
            // milliseconds, hence the division by 1000 for two of them.
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now / 1000);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now / 1000);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            File f = new File(file.getAbsolutePath());
            File parent = f.getParentFile();
            String path = parent.toString().toLowerCase();
            String name = parent.getName().toLowerCase();
            // Groups the picture by its folder: the bucket id is the hash of the lower-cased
            // parent path and the bucket name the lower-cased folder name, "gallery" here.
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The host activity finishes after FinalImageActivity is started and the file
            // registered, so back navigation skips the editor.
            getActivity().finish();

            return file.getPath();
        } catch (NullPointerException e) {
            Log.e("error", "SAve to disk");
        }
        return "";
    }

    /**
     * Static entry point for putting a sticker bitmap on the canvas; sticker_view must already be
     * bound by onCreateView.
     */
    public static void AddStickers(Bitmap Image) {
        sticker_view.addSticker(Image);
    }

    /**
     * The dialog returns the view it edited, the bubble set in onClick, so the new text goes
     * straight to it and the frame is shown.
     */
    @Override
    public void onComplete(View v, String newText) {
        ((TextView) v).setText(newText);
        FrameLayoutText.setVisibility(View.VISIBLE);
    }

    ArrayList<String> ColorArrayList, FontsArrayList;

    public void AddColorRecycler() {

    }

    /**
     * Rows for sticker category folders: each shows the folder name and, when pr/1.png exists,
     * uses it as preview and hides the download icon. A tap loads that category's stickers through
     * the loader chosen by CategoryName and swaps the category list for the sticker list.
     */
    public static class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.MyViewHolder> {
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public StickerCategoryAdapter(ArrayList<StickerCategoryBean> dataSet, Context mContext) {
            this.dataSet = dataSet;
            this.mContext = mContext;
        }

        @Override
        public StickerCategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xpro_sticker_category_list, parent, false);
            return new StickerCategoryAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerCategoryAdapter.MyViewHolder holder, final int listPosition) {

            try {
                // The local CategoryName shadows the static field, which is why the static one is
                // named through the class below.
                String CategoryName = dataSet.get(listPosition).getCategoryName();
                holder.imageView.setTag("" + dataSet.get(listPosition).getID());
                holder.txtThemeName.setText("" + CategoryName);
                // The download icon is shown first on every bind because rows are reused; it is
                // hidden again only when the preview file is found.
                holder.download_icon.setVisibility(View.VISIBLE);
                if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker")){
                    if (CommonUtilities.isStickersFound(CategoryName, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String rootSD = Environment.getExternalStorageDirectory().toString();
                        Uri imagePath = Uri.fromFile(new File(rootSD + CommonUtilities.StickerSDCardPath + CategoryName + "/pr/1.png"));
                        holder.imageView.setImageURI(imagePath);
                    }
                } else {
                    if (CommonUtilities.isStickersFound("abc/"+CategoryName, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String rootSD = Environment.getExternalStorageDirectory().toString();
                        Uri imagePath = Uri.fromFile(new File(rootSD + CommonUtilities.StickerSDCardPath + "abc/" + CategoryName + "/pr/1.png"));
                        holder.imageView.setImageURI(imagePath);
                    }
                }
                holder.imageView.setOnClickListener(v -> {
                    try {

                        // Counter 4 makes the header button go back from the sticker list to the
                        // category list.
                        Counter = 4;
                        v.getTag().toString();
                        // The name is trimmed before it is turned into a folder path for the
                        // loader.
                        String selectedCategory = dataSet.get(listPosition).getCategoryName().trim();
                        if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker"))
                            PhotoLabFinalImageFragment.BindStickerDataByCategory(selectedCategory);
                        else
                            PhotoLabFinalImageFragment.BindABCDataByCategory(selectedCategory);

                        flyOut(StickerCategory, Sticker_recycler_view);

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
            return dataSet.size();
        }

        /**
         * Holds the row views looked up once per inflated row.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView; // For Category change
            ProgressBar horizontalProgressBar;
            TextView txtThemeName;
            LinearLayout LL_progressBar;
            ImageView download_icon;

            public MyViewHolder(View itemView) {
                super(itemView);

                this.imageView = (ImageView) itemView.findViewById(R.id.imgCategoryPreview);
                this.download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
                this.txtThemeName = (TextView) itemView.findViewById(R.id.txtCategoryName);
                this.LL_progressBar = (LinearLayout) itemView.findViewById(R.id.LL_Progress);
                this.horizontalProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar2);
            }
        }
    }

    /**
     * Same binding and tap handling as StickerCategoryAdapter; which folders it reads is still
     * decided by the static CategoryName, not by the adapter type, so ABCCategoryData sets "ABC"
     * before using it.
     */
    public static class ABCCategoryAdapter extends RecyclerView.Adapter<ABCCategoryAdapter.MyViewHolder> {
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public ABCCategoryAdapter(ArrayList<StickerCategoryBean> dataSet, Context mContext) {
            this.dataSet = dataSet;
            this.mContext = mContext;
        }

        @Override
        public ABCCategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xpro_sticker_category_list, parent, false);
            return new ABCCategoryAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ABCCategoryAdapter.MyViewHolder holder, final int listPosition) {

            try {
                String CategoryName = dataSet.get(listPosition).getCategoryName();
                holder.imageView.setTag("" + dataSet.get(listPosition).getID());
                holder.txtThemeName.setText("" + CategoryName);
                // Reset on every bind for the same reason as in the sticker adapter: reused rows
                // would otherwise keep a hidden icon.
                holder.download_icon.setVisibility(View.VISIBLE);
                if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker")){
                    if (CommonUtilities.isStickersFound(CategoryName, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String rootSD = Environment.getExternalStorageDirectory().toString();
                        Uri imagePath = Uri.fromFile(new File(rootSD + CommonUtilities.StickerSDCardPath + CategoryName + "/pr/1.png"));
                        holder.imageView.setImageURI(imagePath);
                    }
                } else {
                    if (CommonUtilities.isStickersFound("abc/"+CategoryName, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String rootSD = Environment.getExternalStorageDirectory().toString();
                        Uri imagePath = Uri.fromFile(new File(rootSD + CommonUtilities.StickerSDCardPath + "abc/" + CategoryName + "/pr/1.png"));
                        holder.imageView.setImageURI(imagePath);
                    }
                }
                holder.imageView.setOnClickListener(v -> {
                    try {

                        // Counter 4 here too, so the header button goes back to this category
                        // list, and a second tap (Counter 3) reaches the main menu.
                        Counter = 4;
                        v.getTag().toString();
                        // The trimmed name becomes the abc/ subfolder the loader reads while
                        // CategoryName is "ABC".
                        String selectedCategory = dataSet.get(listPosition).getCategoryName().trim();
                        if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker"))
                            PhotoLabFinalImageFragment.BindStickerDataByCategory(selectedCategory);
                        else
                            PhotoLabFinalImageFragment.BindABCDataByCategory(selectedCategory);

                        flyOut(StickerCategory, Sticker_recycler_view);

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
            return dataSet.size();
        }

        /**
         * Holds the row views looked up once per inflated row.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView; // For Category change
            ProgressBar horizontalProgressBar;
            TextView txtThemeName;
            LinearLayout LL_progressBar;
            ImageView download_icon;

            public MyViewHolder(View itemView) {
                super(itemView);

                this.imageView = (ImageView) itemView.findViewById(R.id.imgCategoryPreview);
                this.download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
                this.txtThemeName = (TextView) itemView.findViewById(R.id.txtCategoryName);
                this.LL_progressBar = (LinearLayout) itemView.findViewById(R.id.LL_Progress);
                this.horizontalProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar2);
            }
        }
    }

}
