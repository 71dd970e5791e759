/*
 * Edits the shared CommonUtilities.FinalBitmap by running it through a chain of GPUImage filters
 * (tone curve, contrast, brightness, saturation and vignette), and lets the user lay stickers and
 * a movable text bubble over it. It then composites everything and saves a JPEG. Bottom-menu
 * panels swap in and out with flyOut/flyIn animations. The static Counter records which panel is
 * open, so the header button either steps back one panel or, at Counter 0, starts the save. One
 * SeekBar serves five properties, and the String flag decides which one its values go to. Saving
 * passes through an interstitial fallback chain into SaveImageTask, which merges the overlay with
 * the GPU capture, writes the file and opens FinalImageActivity.
 */
package jn.app.browser.Russianbrowser.LightLeaks.fragment.filter;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import jn.app.browser.Russianbrowser.LightLeaks.adapter.LightLeakesStickerAdapter;
import jn.app.browser.Russianbrowser.LightLeaks.adapter.LightLeakesTextFontsAdapter;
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
 * One onClick switch, onProgressChanged and onComplete handle every control, because the fragment
 * is its own click, seek-bar and bubble-dialog listener. Many views, the filter group and the
 * context are static so the static sticker and curve helpers and the nested adapters can reach
 * them. onCreateView overwrites those statics, so they always point at the most recently created
 * view hierarchy.
 */
public class LightLeakesFinalImageFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BubbleInputDialog.CompleteCallBack {

    /**
     * imgButtonImage is the header's forward/confirm button. Its icon is ic_next at the top-level
     * menu and ic_true inside any panel, and onClick uses Counter to decide what pressing it
     * means.
     */
    public static ImageView imgReset, imgButtonImage;
    public static LinearLayout LL_FilterMainMenu, LL_FilterMenu, LL_FilterSubMenu;
    public static RelativeLayout MainContainerArea;
    public static RecyclerView Sticker_Category_recycler_view, top_recycler_view;
    public static RecyclerView Fonts_recycler_view;
    public static LinearLayout LL_TextMainLayout, LL_ABC;
    public static int AddCounter = 1;
    /**
     * Set to "Sticker" or "ABC" just before a category list is built. Both category adapters read
     * it at bind and tap time to pick the root sticker folder or its abc/ subfolder, and to choose
     * which Bind method a tap calls.
     */
    public static String CategoryName = "Sticker";
    public static RecyclerView Sticker_recycler_view;
    public static LinearLayout StickerCategory, LL_Supplier;
    public static FrameLayout DownloadFragment;
    public static LinearLayout LL_MainMenu, fragment_Blur, LL_Sticker;
    /**
     * Open-panel state. The values set in this file are: 0 main menu, 1 curve group menu, 2
     * adjustment slider, 3 sticker categories, 4 sticker grid, 5 text menu, 7 opacity slider, 8
     * font list, 9 supplier view, 11 ABC categories and 12 curve preset list. The imgButtonImage
     * branch of onClick maps a value to the panel to close, the panel to reopen and the value to
     * go back to.
     */
    public static int Counter = 0;
    public static View MainMenu;
    public static TextView textbubble;
    public static ImageView imgTextClose;
    ImageView ic_clear;
    /**
     * Static so AddStickers, a static method called from outside this class, can reach the sticker
     * layer without an instance. FindControls assigns it.
     */
    public static StickerView sticker_view = null;
    RelativeLayout drawing_view_container;
    ArrayList<String> FontsArrayList;
    FrameLayout FrameLayoutText;
    ProgressDialog dia;
    /**
     * Names the property the shared seek bar currently edits: "Brightness", "Contrast",
     * "Saturation", "Vignette" or "Opacity". While it is empty, onProgressChanged matches no case
     * and ignores the change.
     */
    String flag = "";
    int PrevCurve = 0;
    /**
     * The last slider positions, written by onProgressChanged and restored when a panel reopens.
     * Brightness, contrast and saturation start at 50, the midpoint of their 0..100 slider.
     * Vignette starts at 75, which is also its slider maximum, and opacity at 255, full alpha.
     */
    int PrevBrightness = 50;
    int PrevContrast = 50;
    int PrevSaturation = 50;
    int PrevVignette = 75;
    int PrevOpacity = 255;
    int PrevCurvePosition = 0;
    ImageView imgTemp;
    /**
     * True while the text bubble is shown. imgTextClose sets it to false, and the next LL_AddText
     * tap then re-shows the bubble with placeholder text instead of opening the input dialog.
     */
    Boolean textflag = true;
    ArrayList<String> ColorArrayList;
    /**
     * One-shot guard for the pre-draw listener in onCreateView. That listener runs before every
     * frame, but the container should be sized and the GPU image set only once.
     */
    boolean flagimgtemp = true;
    private RelativeLayout adView;
    /**
     * Each adjuster wraps one filter so onProgressChanged can pass a raw slider value through
     * adjust(). The mapping from slider value to filter parameter lives in GPUImageFilterTools.
     * They stay null until setFilters runs, which is why onProgressChanged checks them.
     */
    private GPUImageFilterTools.FilterAdjuster mBrightnessFilterAdjuster;
    /**
     * Source bitmap for the curve preset thumbnails that FilterAdapter draws. CurveImage points it
     * at FinalBitmap.
     */
    private static Bitmap smallImageBackgroud;
    private GPUImageFilterTools.FilterAdjuster mContrastFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster mSaturationFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster mVignetteFilterAdjuster;
    BubbleInputDialog mBubbleInputDialog;
    LinearLayout LL_Brightness, LL_Contrast, LL_Saturation, LL_Vignette, LL_Text, LL_Curve, MainMenuContainer, LL_FontStyle, LL_AddText, LL_TextColor, LL_TextOpacity;
    /**
     * Static so the item listeners installed by the static initCurveFilterToolBar can set a filter
     * on it.
     */
    static GPUImageView MainGPUImageView;
    TextView txtProgressValue;
    SeekBar seekbar;
    GPUImageBrightnessFilter brightnessFilter;
    GPUImageContrastFilter contrastFilter;
    GPUImageVignetteFilter vignetteFilter;
    GPUImageSaturationFilter saturationFilter;
    static GPUImageToneCurveFilter curveFilter;
    /**
     * Built by setFilters and re-set on MainGPUImageView after each curve preset change, so the
     * whole chain renders again with the new curve. The contrast, brightness, saturation and
     * vignette filters in it keep their values across those changes.
     */
    static GPUImageFilterGroup filterGroup;
    static HListView curveList;
    /**
     * The curve preset list shown right now. initCurveFilterToolBar replaces it per group, and the
     * item listeners read it by position at click time.
     */
    static List<FilterEffect> filters;
    static FilterAdapter adapter;
    /**
     * Shared holder only. Every recycler bound in this class gets a freshly created manager
     * assigned here, so it never holds one manager for two lists.
     */
    static LinearLayoutManager layoutManager;
    static private int DisplayWidth;
    static private int DisplayHeight;
    static ImageView img_acv1, img_acv2, img_acv3, img_acv4, img_acv5, img_acv6, img_acv7, img_acv8, img_acv9, img_acv10, img_acv11, img_acv12;
    /**
     * Shared by flyOut and flyIn. Each of them loads a new animation into it, and flyOut's end
     * callback clears its own listener before flyIn overwrites the field.
     */
    private static Animation animation;
    static LightLeakesStickerAdapter stickerAdapter;
    /**
     * The hosting activity from the latest onCreateView. The static helpers use it for layout
     * managers, adapters, raw curve resources and animation loading, so they must not run before
     * onCreateView.
     */
    private static Context mContext;

    /**
     * Builds the sticker category strip from the subfolders of the sticker folder on external
     * storage. It skips the "temp" and "abc" folders, and plain files are not categories. For
     * example, folders "A", "abc" and "temp" give a one-item list holding "A". When listFiles
     * returns null (missing or unreadable folder), the else branch still installs an adapter on
     * the empty list, so the strip is cleared rather than left stale.
     */
    public static void StickerCategoryData() {
        String sdpath = Environment.getExternalStorageDirectory().toString();
        final File dir = new File(sdpath + CommonUtilities.StickerSDCardPath);
        File[] subdirs = dir.listFiles();
        ArrayList<StickerCategoryBean> data = new ArrayList<>();

        if (subdirs != null) {
            for (File subdir : subdirs) {
                if (subdir.isDirectory() && (!subdir.getName().equals("temp")) && (!subdir.getName().equals("abc"))) {
                    StickerCategoryBean p = new StickerCategoryBean(subdir.getName());
                    data.add(p);
                }
            }

            layoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL,
                    false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            StickerCategoryAdapter adapter = new StickerCategoryAdapter(data, mContext);
            Sticker_Category_recycler_view.setAdapter(adapter);
        } else {
            layoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL,
                    false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            StickerCategoryAdapter adapter = new StickerCategoryAdapter(data, mContext);
            Sticker_Category_recycler_view.setAdapter(adapter);
        }

    }

    /**
     * Same as StickerCategoryData but lists the abc/ subfolder, excluding only "temp", and
     * installs ABCCategoryAdapter. Callers set CategoryName to "ABC" first, because the adapter
     * builds its preview paths from that field.
     */
    public static void ABCCategoryData() {
        String sdpath = Environment.getExternalStorageDirectory().toString();
        final File dir = new File(sdpath + CommonUtilities.StickerSDCardPath + "abc/");
        File[] subdirs = dir.listFiles();

        ArrayList<StickerCategoryBean> data = new ArrayList<>();

        if (subdirs != null) {
            for (File subdir : subdirs) {
                if (subdir.isDirectory() && (!subdir.getName().equals("temp"))) {
                    StickerCategoryBean p = new StickerCategoryBean(subdir.getName());
                    data.add(p);
                }
            }

            layoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL,
                    false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            ABCCategoryAdapter adapter = new ABCCategoryAdapter(data, mContext);
            Sticker_Category_recycler_view.setAdapter(adapter);
        } else {
            layoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL,
                    false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            ABCCategoryAdapter adapter = new ABCCategoryAdapter(data, mContext);
            Sticker_Category_recycler_view.setAdapter(adapter);
        }

    }

    /**
     * Fills the sticker grid with every plain file in the category's "256" subfolder, each wrapped
     * as a StickerBean of (category, file name). If that folder is missing, listFiles returns null
     * and nothing is rebound, so the grid keeps whatever it showed before. The new adapter is also
     * kept in the static stickerAdapter.
     */
    public static void BindStickerDataByCategory(String p_CategoryName) {
        String sdpath = Environment.getExternalStorageDirectory().toString();
        final File dir = new File(sdpath + CommonUtilities.StickerSDCardPath + p_CategoryName + "/256");
        File[] subfiles = dir.listFiles();
        ArrayList<StickerBean> list = new ArrayList<>();
        if (subfiles != null) {
            for (File subfile : subfiles) {
                if (subfile.isFile()) {
                    StickerBean p = new StickerBean(p_CategoryName, subfile.getName());
                    list.add(p);
                }
            }
            layoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL,
                    false);

            Sticker_recycler_view.setLayoutManager(layoutManager);
            Sticker_recycler_view.setItemAnimator(new DefaultItemAnimator());
            stickerAdapter = new LightLeakesStickerAdapter(list, mContext);
            Sticker_recycler_view.setAdapter(stickerAdapter);
        }
    }

    /**
     * ABC version of BindStickerDataByCategory, reading abc/<category>/256. The bean receives only
     * the bare category name, without the abc/ prefix, and, as there, a missing folder leaves the
     * grid unchanged.
     */
    public static void BindABCDataByCategory(String p_CategoryName) {
        String sdpath = Environment.getExternalStorageDirectory().toString();
        final File dir = new File(sdpath + CommonUtilities.StickerSDCardPath + "abc/" + p_CategoryName + "/256");

        File[] subfiles = dir.listFiles();
        ArrayList<StickerBean> list = new ArrayList<>();
        if (subfiles != null) {
            for (File subfile : subfiles) {
                if (subfile.isFile()) {
                    StickerBean p = new StickerBean(p_CategoryName, subfile.getName());
                    list.add(p);
                }
            }
            layoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL,
                    false);

            Sticker_recycler_view.setLayoutManager(layoutManager);
            Sticker_recycler_view.setItemAnimator(new DefaultItemAnimator());
            stickerAdapter = new LightLeakesStickerAdapter(list, mContext);
            Sticker_recycler_view.setAdapter(stickerAdapter);
        }
    }

    /**
     * Setup runs in a fixed order inside one try: context and default curve list, header, static
     * view lookups, the measuring image, the bottom menu, the thumbnail source and the filter
     * chain. setFilters needs MainGPUImageView from FindControls, and the curve lists need
     * smallImageBackgroud from CurveImage. If any step throws, the exception is printed and the
     * partly set-up view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.photofilter_fragment_final_image,
                container, false);
        try {
            mContext = getActivity();

            // Default preset list. It is only replaced once a curve group is opened through
            // initCurveFilterToolBar.
            filters = EffectService.getInst().getLocalFilters();
            getActivity().setTitle("Filters");
            headerControls(rootView);
            FindControls(rootView);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getHeight();

            imgTemp = rootView.findViewById(R.id.imgTemp);
            // Reads the size of CommonUtilities.FinalBitmap, so that bitmap must be set before
            // this fragment is shown. If it is null, getWidth throws here and the catch skips
            // every later setup step.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtilities.FinalBitmap.getWidth(),
                    CommonUtilities.FinalBitmap.getHeight());
            imgTemp.setImageBitmap(CommonUtilities.FinalBitmap);

            // size the drawing container to the measured image once, then hand the image to the GPU view
            imgTemp.getViewTreeObserver().addOnPreDrawListener(
                    () -> {
                        if (flagimgtemp) {
                            int finalHeight = imgTemp.getMeasuredHeight();
                            int finalWidth = imgTemp.getMeasuredWidth();
                            flagimgtemp = false;
                            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(finalWidth, finalHeight);
                            drawing_view_container.setLayoutParams(layoutParams1);

                            // imgTemp exists only so the layout measures the bitmap at its
                            // on-screen size. Once the container copies that size, the plain image
                            // is removed and the GPU view takes over the display. Returning true
                            // lets each frame draw normally.
                            imgTemp.setVisibility(View.GONE);
                            MainGPUImageView.setImage(CommonUtilities.FinalBitmap);
                        }
                        return true;
                    });

            // mergeAndSave later reads this container's drawing cache as the sticker and text
            // overlay, so caching is switched on here.
            drawing_view_container.setDrawingCacheEnabled(true);
            drawing_view_container.buildDrawingCache();
            InflateBottomMenuLayout();
            CurveImage();
            setFilters();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setHasOptionsMenu(true);

        // The banner container is looked up outside the try, so a banner is attempted even when
        // setup above failed. A banner is loaded only when ConnectivityChangeReceiver reports a
        // connection; otherwise the container is hidden.
        adView = rootView.findViewById(R.id.adView);
        if (ConnectivityChangeReceiver.isConnected())
            loadBannerAd(true, false, false);
        else
            adView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            adView.removeAllViews();
        } catch (Exception ex) {
        }
    }

    /**
     * Banner fallback chain. Exactly one flag is expected to be true: the AdMob banner falls back
     * to the FB banner when it fails to load, and the FB banner falls back to StartApp on error.
     * StartApp has no further fallback. Any exception while building or adding a banner hides the
     * container instead.
     */
    private void loadBannerAd(boolean admob, boolean fb, boolean startApp) {
        try {
            if (admob)
                adView.addView(AdsConfig.setAdmobBanner(mContext, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadBannerAd(false, true, false);
                    }
                }));
            else if (fb)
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
            else if (startApp) {
                adView.addView(AdsConfig.setStartAppBanner(getActivity()));
            }
        } catch (Exception ex) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the header title, makes the reset button visible, starts the forward button on ic_next
     * and routes both header buttons into onClick.
     */
    public void headerControls(View v) {
        imgReset = v.findViewById(R.id.imgReset);
        imgButtonImage = v.findViewById(R.id.imgButtonImage);
        TextView tv = v.findViewById(R.id.txtHeaderName);
        tv.setText("Light Leakes");
        imgButtonImage.setImageResource(R.drawable.ic_next);
        imgReset.setVisibility(View.VISIBLE);
        imgButtonImage.setOnClickListener(this);
        imgReset.setOnClickListener(this);
    }

    /**
     * Binds the static views that the editing area uses. The text frame gets a MultiTouchListener
     * so the bubble can be handled by touch, and its close icon is routed into onClick.
     */
    public void FindControls(View v) {

        MainGPUImageView = v.findViewById(R.id.MainGPUImageView);
        MainMenuContainer = v.findViewById(R.id.toolbar_area);
        drawing_view_container = v.findViewById(R.id.drawing_view_container);
        sticker_view = v.findViewById(R.id.sticker_view);
        FrameLayoutText = v.findViewById(R.id.FrameLayoutText);
        imgTextClose = v.findViewById(R.id.imgTextClose);
        textbubble = v.findViewById(R.id.textbubble);
        DownloadFragment = v.findViewById(R.id.DownloadFragment);
        MainContainerArea = v.findViewById(R.id.MainContainerArea);
        FrameLayoutText.setOnTouchListener(new MultiTouchListener());

        imgTextClose.setOnClickListener(this);
    }

    /**
     * Points the thumbnail source at the same FinalBitmap object used for editing. No copy or
     * scaling is made here.
     */
    public void CurveImage() {

        smallImageBackgroud = CommonUtilities.FinalBitmap;
    }

    /**
     * pos 1 to 12 comes from tapping img_acv1 to img_acv12 and picks one of EffectService's preset
     * lists; any other value does nothing. It builds a FilterAdapter that draws thumbnails from
     * smallImageBackgroud and installs an item listener. A tap marks the item selected, loads that
     * preset's raw curve resource into curveFilter and re-sets filterGroup so the image renders
     * with the new curve. The other filters keep their current adjustments.
     */
    public static void initCurveFilterToolBar(final int pos) {
        switch (pos) {
            case 1:
                filters = EffectService.getInst().getLocalFilters1();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    // Tapping the item that is already selected takes the else branch, which does
                    // the same work, so the curve is loaded and applied again either way.
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
            // Cases 2 to 12 repeat case 1 step for step, each reading the matching
            // getLocalFiltersN list from EffectService.
            case 2:
                filters = EffectService.getInst().getLocalFilters2();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
            case 3:
                filters = EffectService.getInst().getLocalFilters3();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
            case 4:
                filters = EffectService.getInst().getLocalFilters4();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
            case 5:
                filters = EffectService.getInst().getLocalFilters5();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
            case 6:
                filters = EffectService.getInst().getLocalFilters6();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
            case 7:
                filters = EffectService.getInst().getLocalFilters7();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
            case 8:
                filters = EffectService.getInst().getLocalFilters8();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
            case 9:
                filters = EffectService.getInst().getLocalFilters9();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
            case 10:
                filters = EffectService.getInst().getLocalFilters10();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
            case 11:
                filters = EffectService.getInst().getLocalFilters11();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
            case 12:
                filters = EffectService.getInst().getLocalFilters12();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);

                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {

                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;
        }
    }

    /**
     * Opens a flower-wheel color picker that starts at white and recolors the text bubble. The
     * color is applied live on every selection and again on OK. Because nothing is reverted on
     * Cancel, the last color picked before cancelling stays on the text.
     */
    private void viewBorderColorPicker() {
        ColorPickerDialogBuilder.with(getActivity())
                .setTitle("Border Color")
                .initialColor(Color.parseColor("#ffffff"))
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(selectedColor -> {
                    textbubble.setTextColor(selectedColor);
                })
                .setPositiveButton("ok", (dialog, selectedColor, allColors) -> {
                    textbubble.setTextColor(selectedColor);

                    if (allColors != null) {
                        StringBuilder allColorsStr = null;
                        for (Integer color : allColors) {
                            if (color != null) {
                                if (allColorsStr == null) allColorsStr = new StringBuilder("Color List:");
                                allColorsStr.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                            }
                        }
                    }
                })
                .setNegativeButton("cancel", (dialog, which) -> {
                })
                .showColorEdit(true)
                .setColorEditTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_bright))
                .build()
                .show();
    }

    /**
     * Builds a fresh filter chain every time it is called; this is how the reset dialog discards
     * earlier curve and slider changes. The order is curve, contrast, brightness, saturation,
     * vignette. Contrast 1.0, brightness 0.0 and saturation 1.0 are the constructors' starting
     * values. The vignette is centred at (0.5, 0.5) with a black color, start 0.0 and end 1.0.
     */
    private void setFilters() {

        curveFilter = new GPUImageToneCurveFilter();

        // add a filter
        contrastFilter = new GPUImageContrastFilter(1.0f);
        mContrastFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(contrastFilter);

        brightnessFilter = new GPUImageBrightnessFilter(0.0f);
        mBrightnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(brightnessFilter);

        saturationFilter = new GPUImageSaturationFilter(1.0f);
        mSaturationFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(saturationFilter);

        PointF center = new PointF();
        center.x = 0.5f;
        center.y = 0.5f;
        vignetteFilter = new GPUImageVignetteFilter(center, new float[]{0.0f, 0.0f, 0.0f}, 0.0f, 1.0f);
        mVignetteFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vignetteFilter);
        // Only the vignette is pushed to its remembered slider value (75 at first) when the chain
        // is built. Contrast, brightness and saturation keep their constructor values until their
        // slider moves.
        mVignetteFilterAdjuster.adjust(PrevVignette);
        filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(curveFilter);
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(brightnessFilter);
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(vignetteFilter);

        MainGPUImageView.setFilter(filterGroup);
    }

    /**
     * Inflates the bottom menu into toolbar_area and looks up every panel. All panels live in this
     * single inflated layout; flyOut only toggles their visibility. Any exception during lookup or
     * wiring is printed, and the controls after the failing step stay unwired.
     */
    public void InflateBottomMenuLayout() {
        try {
            MainMenu = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.bokhe_final_image_menu, MainMenuContainer, false);
            MainMenuContainer.addView(MainMenu);

            LL_MainMenu = MainMenu.findViewById(R.id.LL_MainMenu);

            fragment_Blur = MainMenu.findViewById(R.id.fragment_Blur);
            LL_Brightness = MainMenu.findViewById(R.id.LL_Brightness);
            LL_Contrast = MainMenu.findViewById(R.id.LL_Contrast);
            LL_Saturation = MainMenu.findViewById(R.id.LL_Saturation);
            LL_Vignette = MainMenu.findViewById(R.id.LL_Vignette);
            LL_Text = MainMenu.findViewById(R.id.LL_Text);
            LL_Curve = MainMenu.findViewById(R.id.LL_Curve);
            LL_Sticker = MainMenu.findViewById(R.id.LL_Sticker);
            LL_Supplier = MainMenu.findViewById(R.id.LL_Supplier);
            LL_ABC = MainMenu.findViewById(R.id.LL_ABC);
            LL_FilterMainMenu = MainMenu.findViewById(R.id.LL_FilterMainMenu);
            LL_FilterMenu = MainMenu.findViewById(R.id.LL_FilterMenu);
            LL_FilterSubMenu = MainMenu.findViewById(R.id.LL_FilterSubMenu);
            StickerCategory = MainMenu.findViewById(R.id.StickerCategory);
            Sticker_Category_recycler_view = MainMenu.findViewById(R.id.Sticker_Category_recycler_view);
            Sticker_recycler_view = MainMenu.findViewById(R.id.Sticker_recycler_view);
            curveList = MainMenu.findViewById(R.id.curve_List);
            ic_clear = MainMenu.findViewById(R.id.ic_clear);
            seekbar = MainMenu.findViewById(R.id.seekbar);
            txtProgressValue = MainMenu.findViewById(R.id.txtProgressValue);

            LL_TextMainLayout = MainMenu.findViewById(R.id.LL_TextMainLayout);
            LL_AddText = MainMenu.findViewById(R.id.LL_AddText);
            LL_FontStyle = MainMenu.findViewById(R.id.LL_FontStyle);
            LL_TextColor = MainMenu.findViewById(R.id.LL_TextColor);
            LL_TextOpacity = MainMenu.findViewById(R.id.LL_TextOpacity);

            Fonts_recycler_view = MainMenu.findViewById(R.id.Fonts_recycler_view);
            top_recycler_view = MainMenu.findViewById(R.id.top_recycler_view);

            // Created once and reused for every text edit. setCompleteCallBack below routes its
            // finished text to onComplete.
            mBubbleInputDialog = new BubbleInputDialog(getActivity());

            img_acv1 = MainMenu.findViewById(R.id.img_acv1);
            img_acv2 = MainMenu.findViewById(R.id.img_acv2);
            img_acv3 = MainMenu.findViewById(R.id.img_acv3);
            img_acv4 = MainMenu.findViewById(R.id.img_acv4);
            img_acv5 = MainMenu.findViewById(R.id.img_acv5);
            img_acv6 = MainMenu.findViewById(R.id.img_acv6);
            img_acv7 = MainMenu.findViewById(R.id.img_acv7);
            img_acv8 = MainMenu.findViewById(R.id.img_acv8);
            img_acv9 = MainMenu.findViewById(R.id.img_acv9);
            img_acv10 = MainMenu.findViewById(R.id.img_acv10);
            img_acv11 = MainMenu.findViewById(R.id.img_acv11);
            img_acv12 = MainMenu.findViewById(R.id.img_acv12);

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

            seekbar.setOnSeekBarChangeListener(this);
            mBubbleInputDialog.setCompleteCallBack(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void AddColorRecycler() {
    }

    /**
     * Lists the files in the app's "fonts" assets folder and wraps each as a DataModel holding an
     * asset-relative path; for example, file "a.ttf" becomes "fonts/a.ttf". If the asset listing
     * throws IOException, the exception is printed and the font list gets no adapter.
     */
    public void AddFontsRecycler() {
        FontsArrayList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false);
        Fonts_recycler_view.setLayoutManager(layoutManager);
        Fonts_recycler_view.setItemAnimator(new DefaultItemAnimator());
        FontsArrayList = new ArrayList<>();

        try {
            ArrayList<DataModel> modeFiles = new ArrayList<>();
            String[] data = getActivity().getResources().getAssets().list("fonts");
            if (data != null) {

                for (String file_name : data) {
                    modeFiles.add(new DataModel("fonts/" + file_name));
                }

                LightLeakesTextFontsAdapter adapter = new LightLeakesTextFontsAdapter(modeFiles, getActivity());
                Fonts_recycler_view.setAdapter(adapter);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // The header icon is switched to ic_true on every click, including clicks on the header
        // button itself. The back branches below then set ic_next again whenever they return to
        // the main menu.
        AddCounter++;

        imgButtonImage.setImageResource(R.drawable.ic_true);

        switch (v.getId()) {
            case R.id.LL_Curve:
                // Leaves the main menu for the curve group panel; its img_acv buttons lead into
                // the preset lists.
                flyOut(LL_MainMenu, LL_FilterMainMenu);
                Counter = 1;
                break;
            case R.id.LL_Brightness:
                flyOut(LL_MainMenu, fragment_Blur);
                // flag must be set before setProgress, because setProgress fires
                // onProgressChanged, which routes the value by flag to the matching filter. A new
                // max fires it too (with the old, maybe clamped, progress), so no flag is set then.
                flag = "";
                seekbar.setMax(100);
                flag = "Brightness";
                seekbar.setProgress(PrevBrightness);
                txtProgressValue.setText("" + PrevBrightness);
                Counter = 2;
                break;
            case R.id.LL_Contrast:
                flyOut(LL_MainMenu, fragment_Blur);
                flag = "";
                seekbar.setMax(100);
                flag = "Contrast";
                seekbar.setProgress(PrevContrast);
                txtProgressValue.setText("" + PrevContrast);

                Counter = 2;
                break;
            case R.id.LL_Saturation:
                flyOut(LL_MainMenu, fragment_Blur);
                flag = "";
                seekbar.setMax(100);
                flag = "Saturation";
                seekbar.setProgress(PrevSaturation);
                txtProgressValue.setText("" + PrevSaturation);
                Counter = 2;
                break;
            case R.id.LL_Vignette:
                flyOut(LL_MainMenu, fragment_Blur);
                flag = "";
                // The vignette slider tops out at 75, so its range is 0..75 and both the default
                // and the ic_clear value sit at the maximum.
                seekbar.setMax(75);
                flag = "Vignette";
                seekbar.setProgress(PrevVignette);
                txtProgressValue.setText("" + PrevVignette);
                Counter = 2;
                break;
            case R.id.LL_Text:
                flyOut(LL_MainMenu, LL_TextMainLayout);
                Counter = 5;

                // The close icon is shown only when the bubble already holds text.
                if (!(textbubble.getText().toString().equals("")))
                    imgTextClose.setVisibility(View.VISIBLE);
                break;
            case R.id.LL_Sticker:
                // CategoryName must be set before StickerCategoryData, because the adapter it
                // creates reads the field while binding its rows.
                CategoryName = "Sticker";
                StickerCategoryData();
                flyOut(LL_MainMenu, StickerCategory);
                Counter = 3;
                break;
            case R.id.LL_ABC:
                CategoryName = "ABC";
                ABCCategoryData();
                flyOut(LL_MainMenu, StickerCategory);
                Counter = 11;
                break;
            case R.id.LL_AddText:
                // While the bubble is shown, the input dialog edits textbubble in place and
                // onComplete receives the result. After the bubble was closed, it is shown again
                // with placeholder text and textflag goes back to true, without opening the
                // dialog.
                if (textflag) {
                    mBubbleInputDialog.setBubbleTextView(textbubble);
                    mBubbleInputDialog.show();
                } else {
                    FrameLayoutText.setVisibility(View.VISIBLE);
                    textbubble.setText("Hello World");
                    textflag = true;
                }

                break;
            case R.id.LL_FontStyle:
                flyOut(LL_TextMainLayout, Fonts_recycler_view);
                Counter = 8;
                break;
            case R.id.LL_TextColor:
                viewBorderColorPicker();
                break;
            case R.id.LL_TextOpacity:
                flag = "";
                // The opacity slider uses 0..255 so its value matches a color alpha. The label
                // turns it into a percentage with integer division: 255 gives 100%, and 128 gives
                // 12800 / 255 = 50, so 50%.
                seekbar.setMax(255);
                flag = "Opacity";
                seekbar.setProgress(PrevOpacity);
                txtProgressValue.setText(((PrevOpacity * 100) / 255) + "%");
                Counter = 7;
                flyOut(LL_TextMainLayout, fragment_Blur);
                break;
            case R.id.LL_Supplier:
                Counter = 9;
                // Replaces the editing area with the download container and asks
                // LightLeakesStickerSupplierFragment, through its static BindData, to fill it.
                LightLeakesFinalImageFragment.MainContainerArea.setVisibility(View.GONE);
                LightLeakesFinalImageFragment.DownloadFragment.setVisibility(View.VISIBLE);
                LightLeakesStickerSupplierFragment.BindData();
                break;
            case R.id.imgButtonImage:
                // The checks are separate ifs, but only one runs per click: every value a branch
                // assigns is tested earlier in the chain. For example, Counter 8 closes the font
                // list, reopens the text menu and becomes 5. The next click closes the text menu
                // and becomes 0, and the click after that saves. Counter 0 means the main menu is
                // open, so the button starts the ad-then-save flow.
                if (Counter != 0) {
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
                        flyOut(LL_FilterSubMenu, LL_FilterMenu);
                        imgReset.setVisibility(View.VISIBLE);
                        Counter = 1;
                        imgButtonImage.setImageResource(R.drawable.ic_true);
                    }
                } else
                    saveclick(true, false);
                break;
            case R.id.ic_clear:
                // Restores the slider default for whichever property flag names. setProgress fires
                // onProgressChanged, which stores the Prev value and updates the filter, so the
                // label and the image follow. Opacity also resets PrevOpacity and the 0..255 range
                // before setting progress. With an empty flag, nothing happens.
                switch (flag) {
                    case "Brightness":
                        seekbar.setProgress(50);
                        txtProgressValue.setText("50");
                        break;
                    case "Contrast":
                        seekbar.setProgress(50);
                        txtProgressValue.setText("50");
                        break;
                    case "Saturation":
                        seekbar.setProgress(50);
                        txtProgressValue.setText("50");
                        break;
                    case "Vignette":
                        seekbar.setProgress(75);
                        txtProgressValue.setText("75");

                        break;
                    case "Opacity":
                        PrevOpacity = 255;
                        seekbar.setMax(255);
                        seekbar.setProgress(PrevOpacity);
                        txtProgressValue.setText(((PrevOpacity * 100) / 255) + "%");
                        break;
                }
                break;
            case R.id.imgReset:
                // Asks for confirmation before resetting. Yes reloads FinalBitmap into the GPU
                // view, restores the default slider values and rebuilds the whole filter chain
                // through setFilters. Stickers, the text bubble and PrevOpacity are left as they
                // are; No only closes the dialog.
                ExitDialog dialog = new ExitDialog(getActivity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setDialogType(4);
                dialog.setAnimationEnable(true);
                dialog.setTitleText("Start Service");
                dialog.setContentText("Application require permission to get news updates about this application");

                dialog.setPositiveListener("Yes", dialog1 -> {
                    dialog1.dismiss();
                    System.gc();
                    MainGPUImageView.setImage(CommonUtilities.FinalBitmap);
                    PrevCurvePosition = 0;
                    PrevBrightness = 50;
                    PrevContrast = 50;
                    PrevSaturation = 50;
                    PrevVignette = 75;
                    setFilters();
                });
                dialog.setNegativeListener("No", dialog2 -> {
                            dialog2.dismiss();
                        }
                );
                dialog.show();
                break;
            case R.id.imgTextClose:
                // Hides the text frame. textflag = false makes the next LL_AddText tap re-show it
                // with placeholder text rather than open the dialog.
                FrameLayoutText.setVisibility(View.GONE);
                textflag = false;
                break;
            case R.id.img_acv1:
                // Opens the preset list for curve group 1. Reset is hidden while a preset list is
                // open, and the Counter 12 branch of the header button shows it again on the way
                // back. The img_acv2 to img_acv12 cases repeat this for groups 2 to 12.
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
        }
    }

    /**
     * Handles drags and programmatic setMax/setProgress calls alike, since fromUser is ignored;
     * that is why onClick clears flag around setMax. The string flag is first turned into an int
     * case. Each adjustment then stores its Prev value, updates the label, pushes the value
     * through its adjuster and asks the GPU view to render again. Opacity only changes the text
     * bubble, not the GPU chain.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int flagType = -1;
        switch (flag) {
            case "Brightness":
                flagType = 0;
                break;
            case "Contrast":
                flagType = 1;
                break;
            case "Saturation":
                flagType = 2;
                break;
            case "Vignette":
                flagType = 3;
                break;
            case "Opacity":
                flagType = 4;
                break;
        }

        switch (flagType) {
            case 0:
                PrevBrightness = progress;
                txtProgressValue.setText("" + PrevBrightness);
                if (mBrightnessFilterAdjuster != null) {
                    mBrightnessFilterAdjuster.adjust(PrevBrightness);
                }
                MainGPUImageView.requestRender();
                break;
            case 1:
                PrevContrast = progress;
                txtProgressValue.setText("" + PrevContrast);
                if (mContrastFilterAdjuster != null)
                    mContrastFilterAdjuster.adjust(PrevContrast);

                MainGPUImageView.requestRender();
                break;
            case 2:
                PrevSaturation = progress;
                txtProgressValue.setText("" + PrevSaturation);
                if (mSaturationFilterAdjuster != null) {
                    mSaturationFilterAdjuster.adjust(PrevSaturation);
                }
                MainGPUImageView.requestRender();
                break;
            case 3:
                PrevVignette = progress;
                txtProgressValue.setText("" + PrevVignette);
                if (mVignetteFilterAdjuster != null) {
                    mVignetteFilterAdjuster.adjust(PrevVignette);
                }
                MainGPUImageView.requestRender();
                break;
            case 4:
                PrevOpacity = progress;
                txtProgressValue.setText(((PrevOpacity * 100) / 255) + "%");
                // Alpha is progress divided by max as a float; for example, 128 / 255 ≈ 0.50
                // leaves the text about half transparent.
                textbubble.setAlpha((float) seekbar.getProgress() / seekBar.getMax());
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
     * The output is sized to bgd and starts from bgd drawn unscaled. fgd is then drawn at the
     * top-left corner, so its transparent pixels show bgd and any part larger than bgd is clipped.
     * For example, a 1000×1300 fgd over a 1080×1440 bgd gives a 1080×1440 result with the overlay
     * in the top-left 1000×1300 area.
     */
    public static Bitmap merge(Bitmap fgd, Bitmap bgd) {
        int width = bgd.getWidth();
        int height = bgd.getHeight();

        Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        comboImage.drawBitmap(bgd,
                new Matrix(), null);

        comboImage.drawBitmap(fgd, 0f, 0f, null);
        Log.i("TAG", "Image Created");
        return cs;
    }

    /**
     * Runs on SaveImageTask's background thread. It copies the container's drawing cache (the
     * sticker and text layer) into a new ARGB bitmap sized to the container. That bitmap is then
     * merged over the filtered photo captured from the GPU view, and the result is saved as a JPEG
     * under a random "photox_" name.
     */
    public void mergeAndSave() {
        imgTextClose.setVisibility(View.GONE);
        Bitmap bmOverlay = Bitmap.createBitmap(drawing_view_container.getWidth(), drawing_view_container.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(drawing_view_container.getDrawingCache(), 0, 0, null);

        try {
            // capture() can throw InterruptedException. In that case the exception is printed and
            // the overlay snapshot alone is passed on to be saved.
            bmOverlay = merge(bmOverlay, MainGPUImageView.capture());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String fileNameWithExtension = "photox_" + generateRandomName(1000000, 5000000) + ".jpg";
        saveImageToSD(bmOverlay, fileNameWithExtension, Bitmap.CompressFormat.JPEG);
        Log.i("TAG", "Image Created");
    }

    /**
     * Returns a value from min to max inclusive: nextInt(max - min + 1) yields 0..max-min, and
     * adding min shifts it. With 1000000 and 5000000 that is 0..4000000 + 1000000, so any value
     * from 1000000 to 5000000.
     */
    private int generateRandomName(int min, int max) {
        Random r = new Random();
        return r.nextInt(max - min + 1) + min;
    }

    /**
     * Shows a non-cancellable dialog and keeps it in dia; saveImageToSD and SaveImageTask dismiss
     * it later. It is called from onPreExecute, so it runs on the UI thread before the merge
     * starts.
     */
    public void showProgress() {
        dia = new ProgressDialog(getActivity());
        dia.setMessage("Loading ...");
        dia.setIndeterminate(false);
        dia.setCancelable(false);
        dia.setCanceledOnTouchOutside(false);
        dia.show();
    }

    /**
     * Compresses to memory at JPEG quality 100 before touching the file, then writes it under
     * PhotoLab/Gallery. On success it dismisses the progress dialog and makes the saved bitmap the
     * shared CommonUtilities.FinalBitmap. It then opens FinalImageActivity with the path,
     * registers the file with the media store and finishes this activity. It returns the file
     * path, or "" when the file cannot be opened or written (the dialog is dismissed and the editor
     * stays) or a NullPointerException ends it early.
     */
    public String saveImageToSD(Bitmap bmp, String filename, Bitmap.CompressFormat format) {
        try {
            String sdpath = Environment.getExternalStorageDirectory().toString();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmp.compress(format, 100, bytes);
            File directoryFile = new File(sdpath + "/PhotoLab/Gallery/");
            // The result of mkdirs is not checked. If the folder cannot be made, the
            // FileOutputStream below throws FileNotFoundException and that branch ends the save.
            if (!directoryFile.exists()) {
                directoryFile.mkdirs();
            }
            File file = new File(directoryFile, filename);
            try {
                // A failure here is only printed; opening the FileOutputStream below creates the
                // file anyway when possible.
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            FileOutputStream fo = null;

            try {
                fo = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                // Not saved: the dialog goes and the editor stays.
                e.printStackTrace();
                dia.dismiss();
                return "";
            }
            try {
                fo.write(bytes.toByteArray());
                Log.e("Success", "Final Image Saved - " + filename);
            } catch (IOException e) {
                e.printStackTrace();
                dia.dismiss();
                return "";
            } finally {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The dialog may already be gone, so it is dismissed only while it is still showing.
            if (dia.isShowing())
                dia.dismiss();
            // The saved composite replaces the shared bitmap, so FinalImageActivity and anything
            // else reading CommonUtilities.FinalBitmap sees the finished image.
            CommonUtilities.FinalBitmap = bmp;

            Intent i = new Intent(getActivity(), FinalImageActivity.class);
            i.putExtra("FinalURI", sdpath + "/PhotoLab/Gallery/" + filename);
            startActivity(i);

            // Inserts a media-store row so the image shows up in galleries. DATE_ADDED and
            // DATE_MODIFIED take seconds, hence now / 1000, while DATE_TAKEN takes milliseconds.
            // The bucket id is the hash of the lowercased folder path, and the bucket name is the
            // lowercased folder name, "gallery".
            ContentValues ci = new ContentValues();
            long now = System.currentTimeMillis();
            ci.put(MediaStore.Images.Media.TITLE, filename);
            ci.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            ci.put(MediaStore.Images.Media.DESCRIPTION, filename);
            ci.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
            ci.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
            ci.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now / 1000);

            ci.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            ci.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            File f = file.getParentFile();
            String path = f.toString().toLowerCase();
            String name = f.getName().toLowerCase();
            ci.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
            ci.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            ci.put(MediaStore.Images.ImageColumns.SIZE, file.length());
            ci.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ci);

            // The editing activity is closed after FinalImageActivity has been started, so going
            // back does not return to this editor.
            getActivity().finish();

            return file.getPath();
        } catch (NullPointerException e) {
            Log.e("error", "SAve to disk");
        }

        return "";
    }

    /**
     * Static so the sticker adapter can add a tapped sticker without an instance; sticker_view
     * must already have been set by FindControls.
     */
    public static void AddStickers(Bitmap bitmap) {
        sticker_view.addSticker(bitmap);
    }

    /**
     * Plays the exit animation on the outgoing panel. When it ends, that panel is hidden and only
     * then is the incoming one animated in and made visible, so the two panels are never both
     * shown. Panels are only hidden and shown, never removed, which is why each one keeps its
     * state between visits.
     */
    public static void flyOut(final View viewFlyOut, final View viewFlyIn) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_back_fast);
        viewFlyOut.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The listener is cleared before flyIn loads a new animation into the same static
                // field, so this end callback cannot fire again.
                animation.setAnimationListener(null);
                viewFlyOut.clearAnimation();
                viewFlyOut.setVisibility(View.GONE);
                flyIn(viewFlyIn);
                viewFlyIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * One cell per category folder. A cell shows the folder's pr/1.png preview and hides its
     * download icon when CommonUtilities finds that file; otherwise it keeps the download icon.
     * Tapping a cell sets Counter 4, fills the sticker grid for that category and animates from
     * the category strip to the grid.
     */
    public static class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.MyViewHolder> {
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public StickerCategoryAdapter(ArrayList<StickerCategoryBean> data, Context context) {
            dataSet = data;
            mContext = context;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xpro_sticker_category_list, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            try {
                String Categoryname = dataSet.get(position).getCategoryName();
                // The tag holds the bean's ID as a string, and the click listener reads it back
                // from the view.
                holder.imageView.setTag("" + dataSet.get(position).getID());
                holder.txtThemeName.setText("" + Categoryname);

                holder.download_icon.setVisibility(View.VISIBLE);

                // Paths depend on the outer static CategoryName, not on which adapter class this
                // is, so the field must already match the list when rows bind.
                if (CategoryName.equals("Sticker")) {
                    if (CommonUtilities.isStickersFound(Categoryname, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String sdpath = Environment.getExternalStorageDirectory().toString();
                        Uri uri = Uri.fromFile(new File(sdpath + CommonUtilities.StickerSDCardPath + Categoryname + "/pr/1.png"));
                        holder.imageView.setImageURI(uri);
                    }
                } else {
                    if (CommonUtilities.isStickersFound("abc/" + Categoryname, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String sdpath = Environment.getExternalStorageDirectory().toString();
                        Uri uri = Uri.fromFile(new File(sdpath + CommonUtilities.StickerSDCardPath + "abc/" + Categoryname + "/pr/1.png"));
                        holder.imageView.setImageURI(uri);
                    }
                }

                // position is captured when the row binds. That matches the list because the data
                // set is built once and not changed while the adapter is in use.
                holder.imageView.setOnClickListener(view -> {
                    try {

                        LightLeakesFinalImageFragment.Counter = 4;
                        String CID = view.getTag().toString();
                        String c_name = dataSet.get(position).getCategoryName().trim();
                        if (CategoryName.equals("Sticker")) {
                            LightLeakesFinalImageFragment.BindStickerDataByCategory(c_name);
                        } else {
                            LightLeakesFinalImageFragment.BindABCDataByCategory(c_name);
                        }
                        // The grid is bound before the animation starts, so it already holds the
                        // new category's stickers when it slides in.
                        LightLeakesFinalImageFragment.flyOut(StickerCategory, Sticker_recycler_view);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        /**
         * Holds the views of one category cell; LL_progressBar and horizontalProgressBar are
         * looked up along with the others.
         */
        public static class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, download_icon;
            TextView txtThemeName;
            LinearLayout LL_progressBar;
            ProgressBar horizontalProgressBar;

            public MyViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imgCategoryPreview);
                download_icon = itemView.findViewById(R.id.download_icon);
                txtThemeName = itemView.findViewById(R.id.txtCategoryName);
                LL_progressBar = itemView.findViewById(R.id.LL_Progress);
                horizontalProgressBar = itemView.findViewById(R.id.progressBar2);

            }
        }

    }

    /**
     * Same row and tap logic as StickerCategoryAdapter, installed by ABCCategoryData. Its paths
     * still depend on the outer CategoryName, which LL_ABC sets to "ABC" before creating it.
     */
    public static class ABCCategoryAdapter extends RecyclerView.Adapter<ABCCategoryAdapter.MyViewHolder> {
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public ABCCategoryAdapter(ArrayList<StickerCategoryBean> data, Context context) {
            dataSet = data;
            mContext = context;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xpro_sticker_category_list, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            try {
                String Categoryname = dataSet.get(position).getCategoryName();
                holder.imageView.setTag("" + dataSet.get(position).getID());
                holder.txtThemeName.setText("" + Categoryname);

                holder.download_icon.setVisibility(View.VISIBLE);

                // As in StickerCategoryAdapter, this branch follows CategoryName; with "ABC" it
                // takes the else path under the abc/ folder.
                if (CategoryName.equals("Sticker")) {
                    if (CommonUtilities.isStickersFound(Categoryname, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String sdpath = Environment.getExternalStorageDirectory().toString();
                        Uri uri = Uri.fromFile(new File(sdpath + CommonUtilities.StickerSDCardPath + Categoryname + "/pr/1.png"));
                        holder.imageView.setImageURI(uri);
                    }
                } else {
                    if (CommonUtilities.isStickersFound("abc/" + Categoryname, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String sdpath = Environment.getExternalStorageDirectory().toString();
                        Uri uri = Uri.fromFile(new File(sdpath + CommonUtilities.StickerSDCardPath + "abc/" + Categoryname + "/pr/1.png"));
                        holder.imageView.setImageURI(uri);
                    }
                }

                holder.imageView.setOnClickListener(view -> {
                    try {

                        LightLeakesFinalImageFragment.Counter = 4;
                        String CID = view.getTag().toString();
                        String c_name = dataSet.get(position).getCategoryName().trim();
                        if (CategoryName.equals("Sticker")) {
                            LightLeakesFinalImageFragment.BindStickerDataByCategory(c_name);
                        } else {
                            LightLeakesFinalImageFragment.BindABCDataByCategory(c_name);
                        }
                        LightLeakesFinalImageFragment.flyOut(StickerCategory, Sticker_recycler_view);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        /**
         * Holds the views of one ABC category cell and looks them up with the same ids as
         * StickerCategoryAdapter's holder.
         */
        public static class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, download_icon;
            TextView txtThemeName;
            LinearLayout LL_progressBar;
            ProgressBar horizontalProgressBar;

            public MyViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imgCategoryPreview);
                download_icon = itemView.findViewById(R.id.download_icon);
                txtThemeName = itemView.findViewById(R.id.txtCategoryName);
                LL_progressBar = itemView.findViewById(R.id.LL_Progress);
                horizontalProgressBar = itemView.findViewById(R.id.progressBar2);

            }
        }

    }

    /**
     * Starts the entrance animation on the incoming panel; flyOut makes the panel visible right
     * after calling this. The animation is cleared when it ends, and the listener is removed so it
     * does not fire again.
     */
    private static void flyIn(final View viewFlyIn) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_fast);
        viewFlyIn.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                animation.setAnimationListener(null);
                viewFlyIn.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

    }

    @Override
    public void onComplete(View view, String s) {
        TextView tv = (TextView) view;
        tv.setText(s);
        FrameLayoutText.setVisibility(View.VISIBLE);
    }


    /**
     * onPreExecute shows the progress dialog on the UI thread before the merge runs. saveImageToSD
     * dismisses it, or doInBackground when the merge or save throws.
     */
    public class SaveImageTask extends AsyncTask<Object, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                mergeAndSave();
            } catch (Exception ex) {
                ex.printStackTrace();
                dia.dismiss();
            }
            return null;
        }
    }

    /**
     * Interstitial fallback chain in front of the save. (true, false) tries AdMob and falls back
     * to FB if it fails to load. (false, true) uses FB only when mFBInterstitialAd is already
     * loaded, otherwise StartApp. (false, false) uses StartApp, which saves whether the ad was
     * hidden or never displayed. A new SaveImageTask is created each time because an AsyncTask can
     * run only once.
     */
    public void saveclick(boolean admob, boolean fb) {
        if (admob) {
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
        } else if (fb) {
            // mFBInterstitialAd must already exist here; when it has not finished loading, the
            // chain goes straight on to StartApp.
            if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        new SaveImageTask().execute();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // An FB display error skips to StartApp, which still leads to a save
                        // whether or not its ad is shown.
                        LightLeakesFinalImageFragment.this.saveclick(false, false);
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
}
