/*
 * Runs the photo editor screen. It shows CommonUtilities.FinalBitmap in a GPUImageView under a
 * chain of tone-curve, contrast, brightness, saturation and vignette filters, and lets the user
 * lay stickers and a movable text bubble over it. On save it flattens both layers into a JPEG.
 * Views and much state are static, so the static helpers called by the adapters and by other
 * classes work only after onCreateView has filled them. The bottom menu is a small state machine
 * kept in Counter: onClick swaps panels with flyOut and sets Counter, and the header button either
 * steps back one panel or, at 0, shows an interstitial and then saves.
 */
package jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter;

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
import android.view.ViewTreeObserver;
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
import com.facebook.ads.AdListener;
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
import jn.app.browser.Russianbrowser.PhotoMagic.adapter.PhotoMagicStickerAdapter;
import jn.app.browser.Russianbrowser.PhotoMagic.adapter.PhotoMagicTextFontsAdapter;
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
 * Fragment that receives every menu click, every slider change and the text dialog's result
 * itself, so onClick, onProgressChanged and onComplete together drive all editing on this screen.
 */
public class PhotoMagicFinalImageFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BubbleInputDialog.CompleteCallBack {

    /**
     * Shows the image with the filter group applied; it is static so the curve-list click handlers
     * and the reset dialog can set its filter and image again.
     */
    static GPUImageView MainGPUImageView;
    /**
     * Bottom-menu panels that flyOut swaps with each other; they are public static so the category
     * adapters and other classes can animate between them.
     */
    public static LinearLayout LL_MainMenu, fragment_Blur, LL_FilterMainMenu, LL_FilterMenu, LL_FilterSubMenu, LL_TextMainLayout;
    LinearLayout LL_AddText, LL_FontStyle, LL_TextColor, LL_TextOpacity;
    public static LinearLayout StickerCategory;
    public static StickerView sticker_view;
    public static View MainMenu;
    /**
     * Holds the text bubble; FindControls gives it a MultiTouchListener for dragging, and the
     * add-text, close and onComplete paths show or hide it.
     */
    FrameLayout FrameLayoutText;
    LinearLayout LL_Brightness, LL_Contrast, LL_Saturation, LL_Vignette, LL_Curve, LL_Text, MainMenuContainer;
    public static LinearLayout LL_Sticker, LL_ABC, LL_Supplier;
    ArrayList<String> FontsArrayList, ColorArrayList;
    public static RecyclerView Sticker_recycler_view;
    public static RecyclerView Sticker_Category_recycler_view;
    public static RecyclerView Fonts_recycler_view, top_recycler_view;
    static LinearLayoutManager layoutManager;
    public static ImageView imgTextClose, imgReset, imgButtonImage;
    TextView txtProgressValue;
    SeekBar seekbar;
    ImageView ic_clear;
    /**
     * Counter records which panel is open so the header button knows the way back: 0 main menu, 1
     * curve group menu, 2 slider from the main menu, 3 sticker categories, 4 sticker items, 5 text
     * menu, 6 top list, 7 opacity slider, 8 fonts, 9 supplier area, 11 ABC categories, 12 curve
     * preset items. AddCounter goes up by one on every click.
     */
    public static int Counter = 0, AddCounter = 1;
    /**
     * Holds either "Sticker" or "ABC"; both category adapters read it to choose the folder under
     * StickerSDCardPath and the item loader, so it must be set before a category list is bound.
     */
    public static String CategoryName = "Sticker";
    public static FrameLayout DownloadFragment;
    public static RelativeLayout MainContainerArea;
    public static TextView textbubble;
    BubbleInputDialog mBubbleInputDialog;
    /**
     * Horizontal list of curve presets; initCurveFilterToolBar gives it a new adapter and click
     * handler each time a group opens.
     */
    static HListView curveList;
    private RelativeLayout adView;
    private static int DisplayHeight;
    private static int DisplayWidth;

    /**
     * Each adjuster wraps one filter of the group and turns a slider value into that filter's
     * parameter. onProgressChanged only calls adjust, so the adjusters must be rebuilt together
     * with the filters, as setFilters does.
     */
    private GPUImageFilterTools.FilterAdjuster mContrastFilterAdjuster;
    GPUImageContrastFilter contrastFilter;
    GPUImageBrightnessFilter brightnessFilter;
    private GPUImageFilterTools.FilterAdjuster mBrightnessFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster mSaturationFilterAdjuster;
    GPUImageSaturationFilter saturationFilter;
    private GPUImageFilterTools.FilterAdjuster mVignetteFilterAdjuster;
    GPUImageVignetteFilter vignetteFilter;
    /**
     * Shared with the static curve-list click handlers, which load a curve file into it; it is the
     * first filter added to filterGroup.
     */
    static GPUImageToneCurveFilter curveFilter;
    static GPUImageFilterGroup filterGroup;

    /**
     * Curve-list adapter and presets of the group opened last; the click lambdas read these static
     * fields at click time, so they always match the list just bound.
     */
    static FilterAdapter adapter;
    static List<FilterEffect> filters;

    static ImageView img_acv1, img_acv2, img_acv3, img_acv4, img_acv5, img_acv6, img_acv7, img_acv8,
            img_acv9, img_acv10, img_acv11, img_acv12;

    /**
     * Names the value the seekbar drives at the moment: Brightness, Contrast, Saturation, Vignette
     * or Opacity. Any other value, the empty string included, makes onProgressChanged do nothing.
     */
    String flag = "";
    /**
     * Last slider values, put back on the seekbar when a panel reopens. Defaults are 50 of 100 for
     * brightness, contrast and saturation, 75 of 75 for vignette and 255 of 255 for opacity, which
     * is fully opaque.
     */
    int PrevCurve = 0, PrevBrightness = 50, PrevContrast = 50, PrevSaturation = 50,
            PrevVignette = 75, PrevOpacity = 255;
    /**
     * Bitmap handed to each FilterAdapter as the source for the preset thumbnails; CurveImage sets
     * it.
     */
    private static Bitmap smallImageBackgroud;
    int PrevCurvePosition = 0;
    RelativeLayout drawing_view_container;
    ImageView imgTemp;
    ProgressDialog dia;
    /**
     * textflag false means the text bubble was closed, so the next add-text click shows it again
     * with placeholder text instead of opening the dialog. flagimgtemp lets the pre-draw sizing
     * pass run only once.
     */
    Boolean textflag = true;
    boolean flagimgtemp = true;


    /**
     * Builds the screen in a fixed order: context and default presets, header and main views, the
     * sizing pass, the bottom menu, the thumbnail source and then the filter group, which needs
     * the MainGPUImageView that FindControls looked up. Any exception in that block is printed,
     * and the view is still returned with its banner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photomagic_fragment_final_image, container, false);
        try {
            // mContext is static and used by the static list, resource and animation helpers, so
            // it is set before anything can call them.
            mContext = getActivity();
            // Default preset list; it is replaced as soon as a preset group opens.
            filters = EffectService.getInst().getLocalFilters();
            getActivity().setTitle("Filters");

            headerControls(rootView);
            FindControls(rootView);

            //####### to get Screen Height and Width ####
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            // Screen size in pixels, kept in static fields.
            DisplayWidth = display.getWidth();  // deprecated
            DisplayHeight = display.getHeight();

            //######## Adjust image inside relative layout for sticker####

            imgTemp = (ImageView) rootView.findViewById(R.id.imgTemp);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtilities.FinalBitmap.getWidth(), CommonUtilities.FinalBitmap.getHeight());

            // imgTemp shows the bitmap first so the layout can measure the size it takes on
            // screen; the callback below then sizes the drawing container to match.
            imgTemp.setImageBitmap(CommonUtilities.FinalBitmap);
            ViewTreeObserver vto = imgTemp.getViewTreeObserver();
            // The pre-draw callback runs before every frame, so flagimgtemp limits the work to the
            // first frame after layout. If imgTemp measures 1080 by 810, the container becomes
            // 1080 by 810, so stickers and text share the frame of the GPU view. imgTemp is then
            // hidden and the bitmap moves to MainGPUImageView.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    if (flagimgtemp) {
                        int finalHeight = imgTemp.getMeasuredHeight();
                        int finalWidth = imgTemp.getMeasuredWidth();
                        flagimgtemp = false;

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(finalWidth, finalHeight);
                        drawing_view_container.setLayoutParams(layoutParams);
                        imgTemp.setVisibility(View.GONE);
                        MainGPUImageView.setImage(CommonUtilities.FinalBitmap);
                    }
                    // Returning true lets every frame draw, including frames after the one-time
                    // sizing.
                    return true;
                }
            });

            //###### To get bitmap from relative layout####
            drawing_view_container.setDrawingCacheEnabled(true);
            drawing_view_container.buildDrawingCache();


            //################## Add bottom menu ###########
            InflateBottomMenuLayout();

            CurveImage();

            //######## Initializing Default Filter
            setFilters();


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Lets the fragment take part in the options menu.
        setHasOptionsMenu(true);

        //############### Banner ad ############
        adView = (RelativeLayout) rootView.findViewById(R.id.adView);
        // The banner is tried only when a connection is reported; offline the ad slot is hidden.
        if (ConnectivityChangeReceiver.isConnected())
            loadBannerAd(true, false, false);
        else
            adView.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Removes the banner views when the screen stops; any exception while doing so is ignored.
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
     * The first true flag, in the order fb, admob, startApp, picks the banner source. Failures
     * fall through a chain: a setFbBanner error retries with setAdmobBanner, whose load failure
     * retries with setStartAppBanner. An exception while adding a banner hides the slot.
     */
    private void loadBannerAd(boolean fb, boolean admob, boolean startApp) {
        try {
            if (fb) {
                adView.addView(AdsConfig.setFbBanner(mContext, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Steps one place down the chain, to setAdmobBanner.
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
                    public void onAdFailedToLoad(int errorCode) {
                        // Steps to the last source, setStartAppBanner.
                        loadBannerAd(false, false, true);
                    }
                }));
            } else if (startApp) {
                // Last source in the chain; no further fallback follows it.
                adView.addView(AdsConfig.setStartAppBanner(getActivity()));
            }
        } catch (Exception e) {
            // Any exception here hides the whole ad slot rather than leaving an empty space.
            adView.setVisibility(View.GONE);
        }
    }


    /**
     * Lists the sub-folders of the sticker folder on external storage as categories, skipping
     * "temp" and "abc", and binds them to Sticker_Category_recycler_view. When listFiles returns
     * null, because the folder does not exist or cannot be read, the same list is bound empty, so
     * an older adapter never stays in place. Uses the static mContext.
     */
    public static void StickerCategoryData() {
        String filePath = Environment.getExternalStorageDirectory().toString();
        File dir = new File(filePath + CommonUtilities.StickerSDCardPath);
        File f[] = dir.listFiles();
        ArrayList<StickerCategoryBean> categories = new ArrayList<StickerCategoryBean>();

        if (f != null) {
            for (File file : f) {
                // Plain files are skipped; only folders become categories.
                if (file.isDirectory() && !file.getName().equals("temp") && !file.getName().equals("abc"))
                    categories.add(new StickerCategoryBean(file.getName()));
            }
            // A new horizontal layout manager is made on each call; the static layoutManager field
            // keeps only the latest.
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());

            StickerCategoryAdapter s = new StickerCategoryAdapter(categories, mContext);
            Sticker_Category_recycler_view.setAdapter(s);

            //#### If Files dont Exits####
        } else {
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());

            StickerCategoryAdapter s = new StickerCategoryAdapter(categories, mContext);
            Sticker_Category_recycler_view.setAdapter(s);
        }
    }

    /**
     * Same as StickerCategoryData but under the "abc/" folder, skipping only "temp", and bound
     * with ABCCategoryAdapter.
     */
    public static void ABCCategoryData() {
        String filePath = Environment.getExternalStorageDirectory().toString();
        File dir = new File(filePath + CommonUtilities.StickerSDCardPath + "abc/");
        File f[] = dir.listFiles();
        ArrayList<StickerCategoryBean> categories = new ArrayList<StickerCategoryBean>();

        if (f != null) {
            for (File file : f) {
                if (file.isDirectory() && !file.getName().equals("temp"))
                    categories.add(new StickerCategoryBean(file.getName()));
            }
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());

            ABCCategoryAdapter s = new ABCCategoryAdapter(categories, mContext);
            Sticker_Category_recycler_view.setAdapter(s);

            //#### If Files dont Exits####
        } else {
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());

            ABCCategoryAdapter s = new ABCCategoryAdapter(categories, mContext);
            Sticker_Category_recycler_view.setAdapter(s);
        }
    }

    /**
     * Loads the sticker images of one category from its "256" sub-folder, one StickerBean per
     * plain file, into Sticker_recycler_view, and replaces the static stickerAdapter. When the
     * folder cannot be listed nothing is bound and the previous adapter stays.
     */
    public static void BindStickerDataByCategory(String CategoryNameData) {
        String filePath = Environment.getExternalStorageDirectory().toString();
        File dir = new File(filePath + CommonUtilities.StickerSDCardPath + CategoryNameData + "/256");
        File f[] = dir.listFiles();
        ArrayList<StickerBean> StickerBeanList = new ArrayList<StickerBean>();

        if (f != null) {
            for (File file : f) {
                if (file.isFile()) {
                    StickerBeanList.add(new StickerBean(CategoryNameData, file.getName()));
                }
            }
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_recycler_view.setLayoutManager(layoutManager);
            Sticker_recycler_view.setItemAnimator(new DefaultItemAnimator());

            stickerAdapter = new PhotoMagicStickerAdapter(StickerBeanList, mContext);
            Sticker_recycler_view.setAdapter(stickerAdapter);
        }
    }

    /**
     * Same as BindStickerDataByCategory, but it reads "abc/<category>/256".
     */
    public static void BindABCDataByCategory(String CategoryNameData) {
        String filePath = Environment.getExternalStorageDirectory().toString();
        File dir = new File(filePath + CommonUtilities.StickerSDCardPath + "abc/" + CategoryNameData + "/256");
        File f[] = dir.listFiles();
        ArrayList<StickerBean> StickerBeanList = new ArrayList<StickerBean>();

        if (f != null) {
            for (File file : f) {
                if (file.isFile()) {
                    StickerBeanList.add(new StickerBean(CategoryNameData, file.getName()));
                }
            }
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_recycler_view.setLayoutManager(layoutManager);
            Sticker_recycler_view.setItemAnimator(new DefaultItemAnimator());

            stickerAdapter = new PhotoMagicStickerAdapter(StickerBeanList, mContext);
            Sticker_recycler_view.setAdapter(stickerAdapter);
        }
    }

    /**
     * Sets the header title and the next icon and routes both header buttons to onClick. From then
     * on imgButtonImage shows ic_next on the main menu, where a click saves, and ic_true in a
     * sub-panel, where a click goes back.
     */
    public void headerControls(View view) {
        //######### Header controls#######
        imgReset = (ImageView) view.findViewById(R.id.imgReset);
        imgButtonImage = (ImageView) view.findViewById(R.id.imgButtonImage);
        TextView txtHeaderName = (TextView) view.findViewById(R.id.txtHeaderName);


        txtHeaderName.setText("Photo Magic");
        // Starts with the next icon because Counter 0 makes the header button save.
        imgButtonImage.setImageResource(R.drawable.ic_next);

        imgReset.setVisibility(View.VISIBLE);
        imgButtonImage.setOnClickListener(this);
        imgReset.setOnClickListener(this);


    }

    /**
     * Finds the views used across the fragment. MainGPUImageView and drawing_view_container must
     * be set before the sizing callback and setFilters run.
     */
    public void FindControls(View rootview) {
        //################## For Effects #######################
        MainGPUImageView = (GPUImageView) rootview.findViewById(R.id.MainGPUImageView);
        MainMenuContainer = (LinearLayout) rootview.findViewById(R.id.toolbar_area);
        drawing_view_container = (RelativeLayout) rootview.findViewById(R.id.drawing_view_container);
        sticker_view = (StickerView) rootview.findViewById(R.id.sticker_view);

        //######## For Text View######
        FrameLayoutText = (FrameLayout) rootview.findViewById(R.id.FrameLayoutText);
        imgTextClose = (ImageView) rootview.findViewById(R.id.imgTextClose);
        textbubble = (TextView) rootview.findViewById(R.id.textbubble);

        //######### For Sticker Download####
        DownloadFragment = (FrameLayout) rootview.findViewById(R.id.DownloadFragment);
        MainContainerArea = (RelativeLayout) rootview.findViewById(R.id.MainContainerArea);

        // MultiTouchListener lets the user move the text bubble frame by touch.
        FrameLayoutText.setOnTouchListener(new MultiTouchListener());
        imgTextClose.setOnClickListener(this);


    }


    //###############CurveImage

    public void CurveImage() {
        // The full bitmap serves as the thumbnail source for every FilterAdapter; it must be set
        // before initCurveFilterToolBar runs.
        smallImageBackgroud = CommonUtilities.FinalBitmap;
    }

    /**
     * Static so the static helpers can load animations and resources; onCreateView sets it.
     */
    private static Context mContext;
    static PhotoMagicStickerAdapter stickerAdapter;

    /**
     * Loads preset group i, 1 to 12, one per img_acv button, from EffectService into curveList;
     * other values leave the list as it is. A tapped preset is marked selected, its raw curve file
     * is loaded into curveFilter, and the whole filterGroup is set again on MainGPUImageView so
     * the new curve renders. Re-tapping the selected preset reloads the same curve, since both
     * branches do the same.
     */
    public static void initCurveFilterToolBar(int i) {
        switch (i) {
            case 1:
                filters = EffectService.getInst().getLocalFilters1();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                // The lambda reads the static filters and adapter at click time, which match the
                // list bound just above.
                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {
                        adapter.setSelectFilter(position);
                        // getFilterfileRaw gives the preset's raw resource id, and openRawResource
                        // streams that curve file into the tone-curve filter.
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;

            // Groups 2 to 12 repeat group 1, each with its own EffectService list.
            case 2:
                // binding data
                filters = EffectService.getInst().getLocalFilters2();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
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
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;

            case 4:
                // binding data
                filters = EffectService.getInst().getLocalFilters4();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });

                break;

            case 5:

                // binding data
                filters = EffectService.getInst().getLocalFilters5();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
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
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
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
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });

                break;

            case 8:

                // binding data
                filters = EffectService.getInst().getLocalFilters8();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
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
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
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
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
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
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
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
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(
                                filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });


                break;

        }

    }

    /**
     * Opens a colour wheel dialog that starts at white. Each colour picked while the dialog is
     * open is applied to textbubble at once as a preview, and the colour confirmed with ok is
     * applied again; cancel only closes the dialog.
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
                .setPositiveButton("ok", (dialog, selectedColor, allColors) -> {
                    textbubble.setTextColor(selectedColor);

                    if (allColors != null) {
                        StringBuilder sb = null;

                        for (Integer color : allColors) {
                            if (color != null) {
                                if (sb == null) {
                                    sb = new StringBuilder("Color List:");
                                }
                                sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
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
     * Builds new filter objects, new adjusters and a new group in a fixed order. The first four
     * filters start neutral: an empty tone curve, contrast 1.0, brightness 0.0 and saturation 1.0.
     * Calling it again, as the reset dialog does, drops any loaded curve and slider effect,
     * because the old objects are replaced.
     */
    private void setFilters() {
        // Tone curve
        curveFilter = new GPUImageToneCurveFilter();

        // To generate image effects
        contrastFilter = new GPUImageContrastFilter(1.0f);
        mContrastFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(contrastFilter);


        brightnessFilter = new GPUImageBrightnessFilter(0.0f);
        mBrightnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(brightnessFilter);

        saturationFilter = new GPUImageSaturationFilter(1.0f);
        mSaturationFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(saturationFilter);

        // The vignette is centred on the middle of the image, at 0.5 and 0.5 in normalised
        // coordinates, is black, and has start 0 and end 1. The adjuster then applies PrevVignette
        // so the slider and the filter agree from the start.
        PointF pointF = new PointF();
        pointF.x = 0.5f;
        pointF.y = 0.5f;
        float vignetteColor[] = {0.0f, 0.0f, 0.0f};

        vignetteFilter = new GPUImageVignetteFilter(pointF, vignetteColor, 0f, 1f);
        mVignetteFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vignetteFilter);
        mVignetteFilterAdjuster.adjust(PrevVignette);

        // Setuping filter group
        filterGroup = new GPUImageFilterGroup();

        // Passes run in the order they are added: curve, contrast, brightness, saturation,
        // vignette.
        filterGroup.addFilter(curveFilter);
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(brightnessFilter);
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(vignetteFilter);
        // Gives the group to the view, which renders the image through all five passes.
        MainGPUImageView.setFilter(filterGroup);
    }


    /**
     * Inflates the bottom menu into the toolbar area and binds its panels, lists and controls to
     * fields. It then routes clicks to onClick and slider moves to onProgressChanged, and the
     * bubble dialog reports finished text through onComplete. Any exception is printed and leaves
     * the later fields unset.
     */
    public void
    InflateBottomMenuLayout() {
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

            //################### For Curve Filters #########
            curveList = (HListView) MainMenu.findViewById(R.id.curve_List);

            //################### For Adjust Seekbar Fragment #########
            ic_clear = (ImageView) MainMenu.findViewById(R.id.ic_clear);
            seekbar = (SeekBar) MainMenu.findViewById(R.id.seekbar);
            txtProgressValue = (TextView) MainMenu.findViewById(R.id.txtProgressValue);

            //################### For Text Layout #########
            LL_TextMainLayout = (LinearLayout) MainMenu.findViewById(R.id.LL_TextMainLayout);
            LL_AddText = (LinearLayout) MainMenu.findViewById(R.id.LL_AddText);
            LL_FontStyle = (LinearLayout) MainMenu.findViewById(R.id.LL_FontStyle);
            LL_TextColor = (LinearLayout) MainMenu.findViewById(R.id.LL_TextColor);
            LL_TextOpacity = (LinearLayout) MainMenu.findViewById(R.id.LL_TextOpacity);
            Fonts_recycler_view = (RecyclerView) MainMenu.findViewById(R.id.Fonts_recycler_view);

            top_recycler_view = (RecyclerView) MainMenu.findViewById(R.id.top_recycler_view);

            // One input dialog is kept and reused for every edit of the text bubble.
            mBubbleInputDialog = new BubbleInputDialog(getActivity());

            //################### For Filters#########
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

            // Each of the twelve preset buttons opens one group; onClick maps them to groups 1 to
            // 12.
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
            mBubbleInputDialog.setCompleteCallBack(this); // For Text Dialog


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void AddColorRecycler() {

    }

    /**
     * Lists the "fonts" asset folder and binds one DataModel per entry, holding the asset path
     * "fonts/" plus the entry name, to the horizontal font list. If listing fails the error is
     * printed and no adapter is set.
     */
    public void AddFontsRecycler() {

        FontsArrayList = new ArrayList<>();

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        Fonts_recycler_view.setLayoutManager(layoutManager);
        Fonts_recycler_view.setItemAnimator(new DefaultItemAnimator());
        FontsArrayList = new ArrayList<>();
        try {
            ArrayList<DataModel> fonts = new ArrayList<>();

            String[] fontFiles = getActivity().getResources().getAssets().list("fonts");
            if (fontFiles != null) {
                for (String name : fontFiles) {
                    fonts.add(new DataModel("fonts/" + name));
                }

                PhotoMagicTextFontsAdapter adap = new PhotoMagicTextFontsAdapter(fonts, getActivity());
                Fonts_recycler_view.setAdapter(adap);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles every menu and header button. Each click first raises AddCounter and shows the
     * ic_true icon; branches that return to the main menu later put ic_next back. Branches that
     * open a panel set Counter so the header button knows the way back.
     */
    @Override
    public void onClick(View view) {
        AddCounter++;
        imgButtonImage.setImageResource(R.drawable.ic_true);

        switch (view.getId()) {
            case R.id.LL_Brightness:
                flyOut(LL_MainMenu, fragment_Blur);
                // flag is set before setProgress because setProgress triggers onProgressChanged,
                // which uses flag to decide which Prev field and filter receive the value. A new
                // max also reports the current progress there, so the max is raised first with no
                // flag set.
                flag = "";
                seekbar.setMax(100);
                flag = "Brightness";
                seekbar.setProgress(PrevBrightness);
                txtProgressValue.setText("" + PrevBrightness);
                Counter = 2;
                break;

            // The vignette slider spans 0 to 75 and reopens at the last value.
            case R.id.LL_Vignette:
                flyOut(LL_MainMenu, fragment_Blur);
                flag = "Vignette";
                seekbar.setProgress(PrevVignette);
                seekbar.setMax(75);
                txtProgressValue.setText("" + PrevVignette);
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

            // Counter 8 makes the header button return from the font list to the text menu.
            case R.id.LL_FontStyle:
                flyOut(LL_TextMainLayout, Fonts_recycler_view);
                Counter = 8;

                break;

            // Text colour has no panel of its own; it opens the colour dialog, and Counter stays
            // as it is.
            case R.id.LL_TextColor:
                viewBorderColorPicker();
                break;


            case R.id.LL_TextOpacity:
                // Max must be raised first, otherwise the progress is clipped to the previous max
                flag = "";
                seekbar.setMax(255);
                flag = "Opacity";
                seekbar.setProgress(PrevOpacity);
                // Shown as a percentage by integer division: 255 gives 100%, and 128 gives 12800 /
                // 255 = 50%.
                txtProgressValue.setText(((100 * PrevOpacity) / 255) + "%");
                Counter = 7;
                flyOut(LL_TextMainLayout, fragment_Blur);

                break;

            // The close icon appears only when the bubble already holds text.
            case R.id.LL_Text:
                flyOut(LL_MainMenu, LL_TextMainLayout);
                Counter = 5;
                if (!(textbubble.getText().toString().equals("")))
                    imgTextClose.setVisibility(View.VISIBLE);
                break;

            // textflag false means the bubble was closed, so it is shown again with placeholder
            // text and no dialog opens. Otherwise the dialog edits textbubble, and onComplete
            // writes the result back and shows the frame.
            case R.id.LL_AddText:
                if (!textflag) {
                    FrameLayoutText.setVisibility(View.VISIBLE);
                    textbubble.setText("Hello World");
                    textflag = true;
                    break;
                } else {
                    mBubbleInputDialog.setBubbleTextView(textbubble);
                    mBubbleInputDialog.show();
                }
                break;

            // Swaps the whole editing area for the supplier area and has
            // PhotoMagicStickerSupplierFragment fill it.
            case R.id.LL_Supplier:
                Counter = 9;
                MainContainerArea.setVisibility(View.GONE);
                DownloadFragment.setVisibility(View.VISIBLE);

                PhotoMagicStickerSupplierFragment.BindData();
                break;

            // Counter 1 makes the header button return from the group menu to the main menu.
            case R.id.LL_Curve:
                flyOut(LL_MainMenu, LL_FilterMainMenu);
                Counter = 1;
                break;

            // Each preset button hides reset while a group is open, swaps the group menu for the
            // item list and loads group n; Counter 12 lets the header button return to the group
            // menu.
            case R.id.img_acv1:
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

            // CategoryName is set before the list is bound, since the category adapters read it to
            // choose the folder and the item loader.
            case R.id.LL_Sticker:
                CategoryName = "Sticker";
                StickerCategoryData();
                flyOut(LL_MainMenu, StickerCategory);
                Counter = 3;
                break;

            // Counter 11 makes the header button go from the ABC categories back to the main menu.
            case R.id.LL_ABC:
                CategoryName = "ABC";
                ABCCategoryData();
                flyOut(LL_MainMenu, StickerCategory);
                Counter = 11;
                break;

            // Resets only the value the slider drives at the moment to its default. setProgress
            // fires onProgressChanged, which stores the value and updates the filter. For opacity,
            // PrevOpacity and the max are set directly before the progress.
            case R.id.ic_clear:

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
                        txtProgressValue.setText(((100 * PrevOpacity) / 255) + "%");
                        break;

                }

                break;

            // textflag false makes the next add-text click bring the bubble back.
            case R.id.imgTextClose:
                FrameLayoutText.setVisibility(View.GONE);
                textflag = false;
                break;

            // Sequential ifs, not else-if: each branch that changes Counter moves it to a value
            // checked earlier (4 to 3, 6, 7 and 8 to 5, 12 to 1), so at most one branch runs per
            // click. A target that is checked later would chain two steps in one click. With
            // Counter 0 the click starts the save flow instead.
            case R.id.imgButtonImage:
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

                    // Goes from the sticker items back to the category list, not to the main menu.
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

                    // From top_recycler_view back to the text menu, which stays the current panel.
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

                    // Goes from the preset items back to the group menu and shows reset again.
                    if (Counter == 12) {
                        flyOut(LL_FilterSubMenu, LL_FilterMenu);
                        imgReset.setVisibility(View.VISIBLE);
                        Counter = 1;
                        imgButtonImage.setImageResource(R.drawable.ic_true);
                    }


                } else {
                    // Saving starts with the first interstitial source; the image is written once
                    // the ad closes or the chain ends.
                    saveclick(true, false);
                }
                break;

            // Reset asks for confirmation first. Yes puts the unfiltered FinalBitmap back, sets
            // the slider memory to its defaults and rebuilds the filter group through setFilters;
            // No only closes the dialog.
            case R.id.imgReset:
                ExitDialog Exitdialog = new ExitDialog(getActivity());
                Exitdialog.setCanceledOnTouchOutside(false);
                Exitdialog.setDialogType(4);
                Exitdialog.setAnimationEnable(true);
                Exitdialog.setTitleText("Start Service");
                Exitdialog.setContentText("Application require permission to get news updates about this application");
                Exitdialog.setPositiveListener("Yes", dialog -> {
                    dialog.dismiss();
                    MainGPUImageView.setImage(CommonUtilities.FinalBitmap);
                    PrevCurvePosition = 0;
                    PrevBrightness = 50;
                    PrevContrast = 50;
                    PrevSaturation = 50;
                    PrevVignette = 75;
                    setFilters();
                });
                Exitdialog.setNegativeListener("No", dialog -> {
                    dialog.dismiss();
                });
                Exitdialog.show();

                break;
        }
    }

    /**
     * Shows one interstitial before saving, tried in a chain. The setAdmobInterstitial path saves
     * on close and on a load failure moves to the mFBInterstitialAd path. That path runs only if
     * its ad is already loaded; it saves on dismiss, and on an error or when not loaded it moves
     * to the setStartAppInterstitialAds path, which saves whether the ad was hidden or never
     * displayed. Each path starts its own SaveImageTask.
     */
    public void saveclick(boolean Admob, boolean FbInter) {

        if (Admob) {
            AdsConfig.setAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    // The save starts only after the ad is closed.
                    new SaveImageTask().execute();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    saveclick(false, true);
                }
            });
        } else {
            if (FbInter) {
                // The mFBInterstitialAd path is used only when its ad has finished loading;
                // otherwise the chain moves on at once.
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
                        // An ad that was not shown still leads to the save, so this last step
                        // always ends in a SaveImageTask.
                        new SaveImageTask().execute();
                    }
                });
            }
        }
    }

    /**
     * onPreExecute shows a non-cancelable progress dialog before the work starts. The merge and
     * save happen in doInBackground; exceptions are printed and close the dialog, and the result
     * is always null. Otherwise the dialog is dismissed inside saveImageToSD.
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
            } catch (Exception e) {
                e.printStackTrace();
                // dia belongs to the UI thread, so it is dismissed through runOnUiThread from the
                // background thread.
                getActivity().runOnUiThread(() -> dia.dismiss());
            }

            return null;
        }
    }

    /**
     * Runs for user drags and for every setProgress or setMax that changes the progress; the
     * fromUser flag is ignored, which is why onClick sets flag before setProgress. Each case
     * stores the value in its Prev field, shows it, passes it to the matching adjuster and asks
     * the GPU view to redraw.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (flag) {
            case "Brightness":
                PrevBrightness = i;
                txtProgressValue.setText("" + PrevBrightness);
                if (mBrightnessFilterAdjuster != null) {
                    mBrightnessFilterAdjuster.adjust(PrevBrightness);
                }
                // requestRender redraws with the changed parameter; the group is not set again.
                MainGPUImageView.requestRender();
                break;

            case "Vignette":
                PrevVignette = i;
                txtProgressValue.setText("" + PrevVignette);

                if (mVignetteFilterAdjuster != null) {
                    mVignetteFilterAdjuster.adjust(PrevVignette);
                }
                MainGPUImageView.requestRender();

                break;

            case "Contrast":
                PrevContrast = i;
                txtProgressValue.setText("" + i);

                if (mContrastFilterAdjuster != null) {
                    mContrastFilterAdjuster.adjust(PrevContrast);
                }
                MainGPUImageView.requestRender();
                break;

            case "Saturation":
                PrevSaturation = i;
                txtProgressValue.setText("" + PrevSaturation);

                if (mSaturationFilterAdjuster != null) {
                    mSaturationFilterAdjuster.adjust(PrevSaturation);
                }
                MainGPUImageView.requestRender();
                break;

            case "Opacity":
                PrevOpacity = i;
                txtProgressValue.setText(((100 * PrevOpacity) / 255) + "%");
                // Alpha is progress over max: 255 gives 1.0, 128 gives about 0.502, and 0 makes
                // the text invisible.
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

    //################## To merge two images/Layers ##############
    public static Bitmap merge(Bitmap overlay, Bitmap base) {
        // The result takes the size of base. Base is drawn first and overlay on top at the
        // top-left corner, so any part of overlay beyond base's bounds is cut off. A 1080 by 810
        // base and a 1080 by 810 overlay give 1080 by 810, with base showing through the overlay's
        // transparent pixels.
        Bitmap merged = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(base, new Matrix(), null);
        canvas.drawBitmap(overlay, 0, 0, null);

        Log.i("TAG", "Image Created");
        return merged;
    }

    /**
     * Flattens the screen into one image. The close icon is hidden first, the container's drawing
     * cache becomes the overlay, and MainGPUImageView.capture supplies the filtered base. If
     * capture is interrupted, the overlay alone is saved. The file name is "photox_" plus a random
     * number plus ".jpg".
     */
    public void mergeAndSave() {
        imgTextClose.setVisibility(View.GONE);
        // Drawing the cache into a new bitmap copies its pixels, so the snapshot no longer depends
        // on the view's cache.
        Bitmap newBitmap = Bitmap.createBitmap(drawing_view_container.getWidth(), drawing_view_container.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(drawing_view_container.getDrawingCache(), 0f, 0f, null);

        try {
            newBitmap = merge(newBitmap, MainGPUImageView.capture());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        saveImageToSD(newBitmap, "photox_" + generateRandomName(1000000, 5000000) + ".jpg", Bitmap.CompressFormat.JPEG);
        Log.i("TAG", "Image Created");
    }

    /**
     * Returns a value in [min, max], both ends included: for 1000000 and 5000000, nextInt(4000001)
     * gives 0 to 4000000, and adding 1000000 gives 1000000 to 5000000. Two saves can still draw
     * the same number.
     */
    private int generateRandomName(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }


    /**
     * Non-cancelable dialog kept in dia so the save path and the error paths can dismiss it.
     */
    public void showProgress() {
        dia = new ProgressDialog(getActivity());
        dia.setMessage("Loading ...");
        dia.setIndeterminate(false);
        dia.setCancelable(false);
        dia.setCanceledOnTouchOutside(false);
        dia.show();
    }

    //##################  To save image to SD Card ##############
    public String saveImageToSD(Bitmap bitmap, String filename, Bitmap.CompressFormat format) {
        // Encodes the bitmap in memory at quality 100 before any file work and writes it to
        // PhotoLab/Gallery on external storage. It then dismisses the dialog, stores the bitmap as
        // the new FinalBitmap, opens FinalImageActivity with the path as "FinalURI", registers the
        // file with MediaStore and finishes this activity. Returns the path, or "" when opening or
        // writing fails or a NullPointerException occurs.
        try {
            String filePath = Environment.getExternalStorageDirectory().toString();
            FileOutputStream fOut = null;
            int quality = 100;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(format, quality, stream);

            File f = new File(filePath + "/PhotoLab/Gallery/");
            // mkdirs also creates any parent folders that do not exist yet.
            if (!f.exists()) {
                f.mkdirs();
            }


            File file = new File(f, filename);
            try {
                // createNewFile returns false when the file already exists; the FileOutputStream
                // below creates or truncates the file either way.
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // A file that cannot be opened or written is no save: the dialog goes and the editor
            // stays as it was.
            try {
                fOut = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                dia.dismiss();
                return "";
            }

            try {
                fOut.write(stream.toByteArray());
                Log.e("Success", "Final Image Saved - " + filename);

            } catch (IOException e) {
                e.printStackTrace();
                dia.dismiss();
                return "";
            } finally {
                try {
                    // Closing in finally runs after a good write and after a failed one.
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The dialog is dismissed only while it is still showing.
            if (dia.isShowing())
                dia.dismiss();

            // FinalBitmap now holds the merged image, ready for FinalImageActivity.
            CommonUtilities.FinalBitmap = bitmap;
            Intent saveIntent = new Intent(getActivity(), FinalImageActivity.class);
            saveIntent.putExtra("FinalURI", filePath + "/PhotoLab/Gallery/" + filename);
            startActivity(saveIntent);


            // The MediaStore row lets gallery apps list the file; "_data" holds its absolute path
            // and "_size" its length in bytes.
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.TITLE, filename);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.DESCRIPTION, filename);
            // DATE_ADDED and DATE_MODIFIED are in seconds, DATE_TAKEN in milliseconds.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);

            File parentFile = file.getParentFile();
            String path = parentFile.toString().toLowerCase();
            String name = parentFile.getName().toLowerCase();
            // BUCKET_ID is the hash of the lower-cased folder path and BUCKET_DISPLAY_NAME is the
            // lower-cased folder name, so the image is grouped under its folder.
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            values.put("_size", file.length());
            values.put("_data", file.getAbsolutePath());
            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Finishing the host activity leaves FinalImageActivity, started above, as the next
            // screen.
            getActivity().finish();
            return file.getPath();


        } catch (NullPointerException e) {
            Log.e("error", "SAve to disk");
        }

        return "";
    }


    //###################################################################################
    // To add Selected Sticker to the Canvas

    public static void AddStickers(Bitmap glViewBitmap) {
        // Static entry point for the sticker list; it needs sticker_view, which FindControls sets.
        sticker_view.addSticker(glViewBitmap);
    }

    //###################################################################################
    // To Show Animation

    private static Animation animation;

    /**
     * Plays the exit animation on view_rising and, when it ends, hides that view and brings
     * view_falling in through flyIn. The swap happens only in onAnimationEnd, so view_falling
     * stays as it was during the exit animation. The static animation field is shared with flyIn
     * and is replaced on every call.
     */
    public static void
    flyOut(View view_rising, View view_falling) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_back_fast);
        view_rising.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaches the listener through the shared field; flyIn stores a new animation in
                // that field right after.
                PhotoMagicFinalImageFragment.animation.setAnimationListener(null);
                view_rising.clearAnimation();
                view_rising.setVisibility(View.GONE);
                flyIn(view_falling);
                view_falling.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Plays the entry animation on sourceView and clears it when it ends; visibility is left to
     * the caller.
     */
    private static void
    flyIn(View sourceView) {

        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_fast);
        sourceView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PhotoMagicFinalImageFragment.animation.setAnimationListener(null);
                sourceView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }



    /**
     * Called by the bubble dialog with the entered text; writes it to the view the dialog was
     * given and shows the text frame.
     */
    @Override
    public void onComplete(View view, String result) {
        TextView textView = (TextView) view;
        textView.setText(result);
        FrameLayoutText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows one cell per category folder. The preview and the click action depend on the static
     * CategoryName rather than on the adapter class, so ABCCategoryAdapter behaves the same way.
     */
    public static class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.MyViewHolder> {
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public StickerCategoryAdapter(ArrayList<StickerCategoryBean> data, Context context) {
            this.dataSet = data;
            this.mContext = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xpro_sticker_category_list, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int listPosition) {
            try {
                String CategoryName = dataSet.get(listPosition).getCategoryName();
                holder.imageView.setTag("" + dataSet.get(listPosition).getID());

                holder.txtThemeName.setText("" + CategoryName);
                // The download icon is shown by default and hidden only when the category's
                // preview "pr/1.png" exists; the preview is then loaded from that file. Setting it
                // on every bind stops a recycled cell from keeping another category's state.
                holder.download_icon.setVisibility(View.VISIBLE);

                if (PhotoMagicFinalImageFragment.CategoryName.equals("Sticker")) {
                    if (CommonUtilities.isStickersFound(CategoryName, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String filePath = Environment.getExternalStorageDirectory().toString();
                        Uri previewUri = Uri.fromFile(new File(filePath + CommonUtilities.StickerSDCardPath + CategoryName + "/pr/1.png"));
                        holder.imageView.setImageURI(previewUri);
                    }
                } else {
                    if (CommonUtilities.isStickersFound("abc/" + CategoryName, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String filePath = Environment.getExternalStorageDirectory().toString();
                        Uri previewUri = Uri.fromFile(new File(filePath + CommonUtilities.StickerSDCardPath + "abc/" + CategoryName + "/pr/1.png"));
                        holder.imageView.setImageURI(previewUri);
                    }
                }


                // A tap sets Counter 4, loads that category's items from its "256" folder and
                // swaps the category list for the item list.
                holder.imageView.setOnClickListener(v -> {
                    try {

                        PhotoMagicFinalImageFragment.Counter = 4;

                        String ID = v.getTag().toString();
                        // The name is trimmed before it becomes part of the folder path.
                        String CategoryNameData = dataSet.get(listPosition).getCategoryName().trim();

                        if (PhotoMagicFinalImageFragment.CategoryName.equals("Sticker")) {
                            BindStickerDataByCategory(CategoryNameData);
                        } else
                            BindABCDataByCategory(CategoryNameData);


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
            // One cell per category in the list passed to the constructor; an empty list shows no
            // cells.
            return dataSet.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, download_icon;
            TextView txtThemeName;
            LinearLayout LL_progressBar;
            ProgressBar horizontalProgressBar;

            /**
             * Looks up the cell's views from xpro_sticker_category_list once per holder.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                this.imageView = (ImageView) itemView.findViewById(R.id.imgCategoryPreview);
                download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
                this.txtThemeName = (TextView) itemView.findViewById(R.id.txtCategoryName);
                this.LL_progressBar = (LinearLayout) itemView.findViewById(R.id.LL_Progress);
                this.horizontalProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar2);
            }
        }
    }

    /**
     * Same binding and tap handling as StickerCategoryAdapter; the folder it reads also follows
     * CategoryName, which the ABC button sets to "ABC".
     */
    public static class ABCCategoryAdapter extends RecyclerView.Adapter<ABCCategoryAdapter.MyViewHolder> {
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public ABCCategoryAdapter(ArrayList<StickerCategoryBean> data, Context context) {
            this.dataSet = data;
            this.mContext = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xpro_sticker_category_list, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int listPosition) {
            try {
                String CategoryName = dataSet.get(listPosition).getCategoryName();
                holder.imageView.setTag("" + dataSet.get(listPosition).getID());

                holder.txtThemeName.setText("" + CategoryName);
                holder.download_icon.setVisibility(View.VISIBLE);

                if (PhotoMagicFinalImageFragment.CategoryName.equals("Sticker")) {
                    if (CommonUtilities.isStickersFound(CategoryName, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String filePath = Environment.getExternalStorageDirectory().toString();
                        Uri previewUri = Uri.fromFile(new File(filePath + CommonUtilities.StickerSDCardPath + CategoryName + "/pr/1.png"));
                        holder.imageView.setImageURI(previewUri);
                    }
                } else {
                    // For "ABC" the preview is looked up under "abc/<category>/pr/1.png".
                    if (CommonUtilities.isStickersFound("abc/" + CategoryName, "pr/1.png")) {
                        holder.download_icon.setVisibility(View.GONE);
                        String filePath = Environment.getExternalStorageDirectory().toString();
                        Uri previewUri = Uri.fromFile(new File(filePath + CommonUtilities.StickerSDCardPath + "abc/" + CategoryName + "/pr/1.png"));
                        holder.imageView.setImageURI(previewUri);
                    }
                }


                // A tap sets Counter 4 and loads the items through the loader CategoryName
                // selects, then swaps to the item list.
                holder.imageView.setOnClickListener(v -> {
                    try {

                        PhotoMagicFinalImageFragment.Counter = 4;

                        String ID = v.getTag().toString();
                        String CategoryNameData = dataSet.get(listPosition).getCategoryName().trim();

                        if (PhotoMagicFinalImageFragment.CategoryName.equals("Sticker")) {
                            BindStickerDataByCategory(CategoryNameData);
                        } else
                            BindABCDataByCategory(CategoryNameData);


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
            // Item count equals the number of category folders found.
            return dataSet.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, download_icon;
            TextView txtThemeName;
            LinearLayout LL_progressBar;
            ProgressBar horizontalProgressBar;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.imageView = (ImageView) itemView.findViewById(R.id.imgCategoryPreview);
                download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
                this.txtThemeName = (TextView) itemView.findViewById(R.id.txtCategoryName);
                this.LL_progressBar = (LinearLayout) itemView.findViewById(R.id.LL_Progress);
                this.horizontalProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar2);
            }
        }
    }
}
