/*
 * Runs the last editing screen for an image: it shows CommonUtilities.FinalBitmap in a
 * GPUImageView behind a chain of tone-curve, contrast, brightness, saturation and vignette
 * filters, and lets the user lay stickers and a movable text bubble over it. Bottom panels are
 * swapped with flyOut and flyIn, and the static Counter records which panel is open so the header
 * button knows whether to step back one panel or to start saving. Most views, the context, the
 * filter group and the adapters are static, so the static helpers used by the nested adapters work
 * on whichever instance last ran onCreateView and InflateBottomMenuLayout. Saving runs header
 * button, saveclick's interstitial chain, SaveImageTask, mergeAndSave and saveImageToSD, which
 * writes a JPEG, starts FinalImageActivity, registers the file with MediaStore and finishes the
 * host activity. The shared seekbar serves several settings, and the string field flag decides
 * which setting onProgressChanged writes to.
 */
package jn.app.browser.Russianbrowser.BokehEffect.fragment.filter;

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

import jn.app.browser.Russianbrowser.BokehEffect.adapter.BokehStickerAdapter;
import jn.app.browser.Russianbrowser.BokehEffect.adapter.BokehTextFontsAdapter;
import jn.app.browser.Russianbrowser.Dialog.ExitDialog;
import jn.app.browser.Russianbrowser.GPUImageFilterTools;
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

public class BokehFinalImageFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BubbleInputDialog.CompleteCallBack {


    /**
     * Holds the filtered preview. It is static so that initCurveFilterToolBar, which is static,
     * can set the filter group on it when a curve is tapped.
     */
    static GPUImageView MainGPUImageView;
    /**
     * Shown in place of MainContainerArea when the supplier entry is tapped; onClick hides the
     * editor area at the same time.
     */
    public static FrameLayout DownloadFragment;
    public static RelativeLayout MainContainerArea;
    /**
     * Set to the host activity in onCreateView and used by the static helpers for adapters, layout
     * managers and animations. Because it is static, it belongs to the most recently created
     * instance.
     */
    private static Context mContext;
    /**
     * Replaced each time a list is bound; every horizontal list in this class gets a new manager
     * written into this shared field.
     */
    static LinearLayoutManager layoutManager;
    /**
     * Holds the animation most recently loaded by flyOut or flyIn, whose end callbacks clear the
     * listener through this field.
     */
    private static Animation animation;
    /**
     * Panels that flyOut and flyIn swap in and out of view. They are static so the nested adapters
     * can switch panels without a fragment reference.
     */
    public static LinearLayout LL_FilterSubMenu;
    public static LinearLayout LL_FilterMenu;
    public static LinearLayout StickerCategory;
    public static LinearLayout LL_FilterMainMenu;
    public static View MainMenu;
    public static LinearLayout fragment_Blur;
    public static LinearLayout LL_Sticker;
    public static LinearLayout LL_MainMenu;
    public static ImageView imgTextClose;
    public static TextView textbubble;
    public static LinearLayout LL_ABC;
    public static ImageView imgReset;
    public static ImageView imgButtonImage;
    public static LinearLayout LL_Supplier;
    RelativeLayout drawing_view_container;
    /**
     * The overlay that AddStickers adds bitmaps to. It sits inside drawing_view_container, so
     * stickers become part of the snapshot taken when saving.
     */
    public static StickerView sticker_view;
    // Which bottom menu is currently shown; drives the header button's back/save action
    public static int Counter = 0;
    LinearLayout LL_Text;
    public static LinearLayout LL_TextMainLayout;
    public static RecyclerView Fonts_recycler_view;
    ImageView imgTemp;
    /**
     * Shows either sticker categories or ABC categories, depending on which of StickerCategoryData
     * and ABCCategoryData ran last.
     */
    public static RecyclerView Sticker_Category_recycler_view;
    /**
     * Shows the stickers of the category tapped in Sticker_Category_recycler_view, filled by
     * BindStickerDataByCategory or BindABCDataByCategory.
     */
    public static RecyclerView Sticker_recycler_view;
    public static RecyclerView top_recycler_view;
    /**
     * Either "Sticker" or "ABC". The category adapters read it when a row is bound or tapped to
     * pick the folder tree (with or without the "abc/" prefix), so it must be set before a
     * category list is bound.
     */
    public static String CategoryName ="Sticker";
    public static int AddCounter = 1;
    /**
     * Horizontal list of curve presets for the set chosen by an img_acv button;
     * initCurveFilterToolBar gives it a new adapter and click listener each time.
     */
    static HListView curveList;
    static FilterAdapter adapter;
    /**
     * The five filters applied together to MainGPUImageView; curveFilter is its first member, so a
     * new curve is applied before contrast, brightness, saturation and vignette.
     */
    static GPUImageFilterGroup filterGroup;
    static GPUImageToneCurveFilter curveFilter;
    static BokehStickerAdapter stickerAdapter;
    /**
     * The curve presets currently listed. A click in curveList reads this field at click time, so
     * it must hold the same set the adapter was built from.
     */
    static List<FilterEffect> filters;
    /**
     * Set by CurveImage to the starting bitmap and passed into every FilterAdapter built for the
     * curve list.
     */
    private static Bitmap smallImageBackgroud;
    FrameLayout FrameLayoutText;
    /**
     * Twelve buttons, each opening the curve sub-menu loaded with the EffectService set of the
     * same number through initCurveFilterToolBar.
     */
    static ImageView
            img_acv1,
            img_acv2,
            img_acv3,
            img_acv4,
            img_acv5,
            img_acv6,
            img_acv7,
            img_acv8,
            img_acv9,
            img_acv10,
            img_acv11,
            img_acv12;
    /**
     * Names the setting that the shared seekbar drives: "Brightness", "Contrast", "Saturation",
     * "Vignette" or "Opacity". While it is empty, onProgressChanged and the ic_clear case do
     * nothing.
     */
    String flag = "";
    int PrevCurve = 0;
    /**
     * Last seekbar positions for each setting, restored when that setting is reopened. Brightness,
     * contrast and saturation start at 50 and vignette at 75, the same values ic_clear and the
     * reset dialog go back to.
     */
    int PrevBrightness = 50;
    int PrevContrast = 50;
    int PrevSaturation = 50;
    int PrevVignette = 75;
    /**
     * Text opacity on the 0 to 255 seekbar scale; 255 is fully opaque and shows as 255 * 100 / 255
     * = 100%.
     */
    int PrevOpacity = 255;
    /**
     * Built fresh by setFilters; the adjusters below wrap these instances, so a rebuild replaces
     * both together.
     */
    GPUImageBrightnessFilter brightnessFilter;
    GPUImageContrastFilter contrastFilter;
    GPUImageSaturationFilter saturationFilter;
    GPUImageVignetteFilter vignetteFilter;
    /**
     * One seekbar shared by all adjustable settings; its max is changed per setting (100, 75 or
     * 255) before its progress is restored.
     */
    SeekBar seekbar;
    TextView txtProgressValue;
    BubbleInputDialog mBubbleInputDialog;
    ProgressDialog dia;
    /**
     * True while the text frame is meant to be shown. imgTextClose sets it false, so the next Add
     * Text tap shows the frame again with default text instead of opening the input dialog.
     */
    Boolean textflag = true;
    int PrevCurvePosition = 0;
    /**
     * Makes the pre-draw sizing in onCreateView run only on the first pass.
     */
    boolean flagimgtemp = true;
    private RelativeLayout adView;
    /**
     * Each adjuster wraps one filter; onProgressChanged passes the raw seekbar progress to it.
     * They are null until setFilters runs, which is why onProgressChanged checks them.
     */
    private GPUImageFilterTools.FilterAdjuster mContrastFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster mBrightnessFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster mSaturationFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster mVignetteFilterAdjuster;
    LinearLayout MainMenuContainer,
            LL_Curve,
            LL_Brightness,
            LL_Contrast,
            LL_Saturation,
            LL_Vignette,
            LL_AddText,
            LL_TextColor,
            LL_TextOpacity,
            LL_FontStyle;
    ArrayList<String> FontsArrayList;
    ArrayList<String> ColorArrayList;
    private static int DisplayWidth, DisplayHeight;
    ImageView ic_clear;

    /**
     * Builds the screen. FindControls must run before the pre-draw listener and setFilters,
     * because both use MainGPUImageView and drawing_view_container. An exception inside the try is
     * printed and skips the remaining setup, but the banner is still handled and the view is still
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;

        rootView = inflater
                .inflate(R.layout.bokeh_fragment_final_image, container, false);


        try {

            mContext = getActivity();
            // Starts with the default local preset list; initCurveFilterToolBar later replaces it
            // with a numbered set.
            filters = EffectService.getInst().getLocalFilters();
            getActivity().setTitle("Filters");

            headerControls(rootView);
            FindControls(rootView);

            // Screen size is stored in static fields for the current display.
            Display d = getActivity().getWindowManager().getDefaultDisplay();
            DisplayWidth = d.getWidth();
            DisplayHeight = d.getHeight();

            imgTemp = rootView.findViewById(R.id.imgTemp);
            RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams
                    (CommonUtilities.FinalBitmap.getWidth(),CommonUtilities.FinalBitmap.getHeight());
            // imgTemp shows the bitmap only so that layout measures it at its fitted size; the
            // measured size is then copied to the real drawing area.
            imgTemp.setImageBitmap(CommonUtilities.FinalBitmap);
            // Once measured, size the drawing area to the preview and hand the image to the GPU view
            imgTemp.getViewTreeObserver()
                    .addOnPreDrawListener(() -> {

                        // The listener is never removed, so the flag keeps later passes from
                        // resizing again. Returning true lets each draw pass go ahead.
                        if (flagimgtemp){
                            int finalHeight = imgTemp.getMeasuredHeight();
                            int finalWidth = imgTemp.getMeasuredWidth();
                            flagimgtemp = false;
                            // The new params are LinearLayout params, matching the layout that
                            // holds drawing_view_container. The GPU view and the sticker overlay
                            // then share the preview's measured size.
                            LinearLayout.LayoutParams topLayoutParams1 = new LinearLayout.LayoutParams
                                    (finalWidth,finalHeight);
                            drawing_view_container.setLayoutParams(topLayoutParams1);
                            imgTemp.setVisibility(View.GONE);
                            MainGPUImageView.setImage(CommonUtilities.FinalBitmap);
                        }
                                return true;
                    });

            // Keeps a drawing cache on the container so that mergeAndSave can read the stickers
            // and text as a bitmap later.
            drawing_view_container.setDrawingCacheEnabled(true);
            drawing_view_container.buildDrawingCache();
            InflateBottomMenuLayout();
            CurveImage();
            // Runs last so the filter group is set on a GPU view already found by FindControls.
            setFilters();

        } catch (Exception e) {

            e.printStackTrace();
        }

        setHasOptionsMenu(true);

        adView = rootView.findViewById(R.id.adView);
        // A banner is requested only with a connection; without one the container is hidden and
        // takes no space.
        if (ConnectivityChangeReceiver.isConnected()) {
            loadBannerAd(true, false, false);
        } else {
            adView.setVisibility(View.GONE);
        }

        return rootView;
    }



    /**
     * Clears the banner views when the screen stops. Any exception here is caught and ignored.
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
     * Loads one banner and falls back along a chain: a failure of the first provider calls this
     * again with only the second flag set, and a failure of the second calls it with only the
     * third flag set. The third has no fallback. For example (true, false, false) becomes (false,
     * true, false) after an error, then (false, false, true). Any exception hides the container.
     */
    private void loadBannerAd(boolean fbBanner, boolean admobBanner, boolean isStartApp) {

        try {

            if (fbBanner) {
                View fbadsView1 = AdsConfig.setFbBanner(mContext, new AdListener() {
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
                });
                // The banner view is added right away; loading finishes or fails later through the
                // listener.
                adView.addView(fbadsView1);
            } else if (admobBanner) {
                com.google.android.gms.ads.AdView gmsAdsView1 = AdsConfig.setAdmobBanner(mContext, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadBannerAd(false, false, true);
                    }
                });
                adView.addView(gmsAdsView1);
            } else if (isStartApp) {
                View banner1 = AdsConfig.setStartAppBanner(getActivity());
                adView.addView(banner1);
            }

        } catch (Exception e) {
            adView.setVisibility(View.GONE);
        }
    }



    /**
     * Lists the folders under external storage plus CommonUtilities.StickerSDCardPath as sticker
     * categories, skipping "temp" and "abc" (the letter sets that ABCCategoryData lists). A fresh
     * StickerCategoryAdapter is set whether or not the folder could be listed, so a missing folder
     * gives an empty row.
     */
    public static void StickerCategoryData() {

        String sdCardishPath = Environment.getExternalStorageDirectory().toString();
        String cardPath = sdCardishPath + CommonUtilities.StickerSDCardPath;

        File file = new File(cardPath);
        File[] listFile = file.listFiles();

        ArrayList<StickerCategoryBean> stickerCategoryBeans = new ArrayList<>();
        // File.listFiles returns null when the path is not a directory or cannot be read; the list
        // then stays empty.
        if (listFile != null) {
            for (File aListFile : listFile) {

                if (aListFile.isDirectory() && !aListFile.getName().equals("temp") && !aListFile.getName().equals("abc")) {
                    stickerCategoryBeans.add(new StickerCategoryBean(aListFile.getName()));
                }
            }
        }

        if (listFile != null) {

            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            StickerCategoryAdapter stickerCategoryAdapter = new StickerCategoryAdapter(stickerCategoryBeans, mContext);
            Sticker_Category_recycler_view.setAdapter(stickerCategoryAdapter);
        } else {

            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            StickerCategoryAdapter stickerCategoryAdapter = new StickerCategoryAdapter(stickerCategoryBeans, mContext);
            Sticker_Category_recycler_view.setAdapter(stickerCategoryAdapter);
        }
    }

    /**
     * Lists the letter categories in the "abc/" subfolder of the sticker path, skipping only
     * "temp", and sets an ABCCategoryAdapter. CategoryName should already be "ABC" so the bound
     * rows look up previews under "abc/".
     */
    public static void ABCCategoryData() {

        String sdCardishPath = Environment.getExternalStorageDirectory().toString();
        String cardPath = sdCardishPath + CommonUtilities.StickerSDCardPath+"abc/";

        File file = new File(cardPath);
        File[] listFile = file.listFiles();

        ArrayList<StickerCategoryBean> stickerCategoryBeans = new ArrayList<>();
        if (listFile != null) {
            for (File aListFile : listFile) {

                if (aListFile.isDirectory() && !aListFile.getName().equals("temp")) {
                    stickerCategoryBeans.add(new StickerCategoryBean(aListFile.getName()));
                }
            }
        }

        if (listFile != null) {

            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            ABCCategoryAdapter abcCategoryAdapter = new ABCCategoryAdapter(stickerCategoryBeans, mContext);
            Sticker_Category_recycler_view.setAdapter(abcCategoryAdapter);
        } else {

            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_Category_recycler_view.setLayoutManager(layoutManager);
            Sticker_Category_recycler_view.setItemAnimator(new DefaultItemAnimator());
            ABCCategoryAdapter abcCategoryAdapter = new ABCCategoryAdapter(stickerCategoryBeans, mContext);
            Sticker_Category_recycler_view.setAdapter(abcCategoryAdapter);
        }
    }

    /**
     * One row per category folder, showing its name and its preview file pr/1.png when
     * CommonUtilities.isStickersFound reports it; otherwise the download icon stays visible. The
     * path prefix is chosen by the static CategoryName at bind time. A tap sets Counter to 4,
     * binds that category's stickers and swaps the category panel for the sticker list.
     */
    public static class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.MyViewHolder> {
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public StickerCategoryAdapter(ArrayList<StickerCategoryBean> data, Context context) {
            this.dataSet = data;
            this.mContext = context;

        }

        @Override
        public StickerCategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xpro_sticker_category_list, parent, false);
            return new StickerCategoryAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final StickerCategoryAdapter.MyViewHolder holder, final int listPosition) {

            try {

                String categoryNamez = dataSet.get(listPosition).getCategoryName();
                holder.imageView.setTag(dataSet.get(listPosition).getID() + "");
                holder.txtThemeName.setText(categoryNamez + "");

                // Holders are recycled, so the icon is made visible first and hidden only when the
                // preview exists; without this reset a row could keep the hidden state of an
                // earlier category.
                holder.download_icon.setVisibility(View.VISIBLE);

                if (CategoryName.equals("Sticker")) {
                    if (CommonUtilities.isStickersFound(categoryNamez, "pr/1.png")) {

                        holder.download_icon.setVisibility(View.GONE);
                        String sdCardishPath = Environment.getExternalStorageDirectory().toString();
                        // The preview path is external storage, then StickerSDCardPath, then the
                        // category name and "/pr/1.png", the same file isStickersFound was asked
                        // about.
                        String cardPath = sdCardishPath + CommonUtilities.StickerSDCardPath + categoryNamez + "/" + "pr/1.png";
                        Uri imageUri = Uri.fromFile(new File(cardPath));
                        holder.imageView.setImageURI(imageUri);
                    }
                } else {
                    if (CommonUtilities.isStickersFound("abc/" + categoryNamez, "pr/1.png")) {

                        holder.download_icon.setVisibility(View.GONE);
                        String sdCardishPath = Environment.getExternalStorageDirectory().toString();
                        String cardPath = sdCardishPath + CommonUtilities.StickerSDCardPath + "abc/" + categoryNamez + "/" + "pr/1.png";
                        Uri imageUri = Uri.fromFile(new File(cardPath));
                        holder.imageView.setImageURI(imageUri);
                    }
                }


                // Counter 4 tells the header button that the sticker list is open, so one press
                // goes back to the category list with Counter 3.
                holder.imageView.setOnClickListener(view -> {
                    try {

                        Counter = 4;
                        view.getTag().toString();
                        // The name is trimmed so that a padded name still matches the folder that
                        // the binder reads.
                        String nameCategory = dataSet.get(listPosition).getCategoryName().trim();
                        if (CategoryName.equals("Sticker")){
                            BindStickerDataByCategory(nameCategory);
                        }else {
                            BindABCDataByCategory(nameCategory);
                        }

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
         * Holds the views of one xpro_sticker_category_list row, found once when the holder is
         * created.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView txtThemeName;
            ImageView imageView;
            LinearLayout LL_progressBar;
            ProgressBar horizontalProgressBar;
            ImageView download_icon;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.imgCategoryPreview);
                this.download_icon = itemView.findViewById(R.id.download_icon);
                this.txtThemeName = itemView.findViewById(R.id.txtCategoryName);
                this.LL_progressBar = itemView.findViewById(R.id.LL_Progress);
                this.horizontalProgressBar = itemView.findViewById(R.id.progressBar2);

            }
        }
    }

    /**
     * Same behavior as StickerCategoryAdapter; it is the type that ABCCategoryData sets. Rows
     * still pick the sticker or "abc/" path from CategoryName rather than from the adapter type.
     */
    public static class ABCCategoryAdapter extends RecyclerView.Adapter<ABCCategoryAdapter.MyViewHolder> {

        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public ABCCategoryAdapter(ArrayList<StickerCategoryBean> data, Context context) {
            this.dataSet = data;
            this.mContext = context;

        }

        @Override
        public ABCCategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xpro_sticker_category_list, parent, false);
            return new ABCCategoryAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ABCCategoryAdapter.MyViewHolder holder, final int listPosition) {

            try {

                String categoryNamez = dataSet.get(listPosition).getCategoryName();
                holder.imageView.setTag(dataSet.get(listPosition).getID() + "");
                holder.txtThemeName.setText(categoryNamez + "");

                // Reset to visible for recycled holders, as in StickerCategoryAdapter.
                holder.download_icon.setVisibility(View.VISIBLE);

                if (CategoryName.equals("Sticker")) {
                    if (CommonUtilities.isStickersFound(categoryNamez, "pr/1.png")) {

                        holder.download_icon.setVisibility(View.GONE);
                        String sdCardishPath = Environment.getExternalStorageDirectory().toString();
                        String cardPath = sdCardishPath + CommonUtilities.StickerSDCardPath + categoryNamez + "/" + "pr/1.png";
                        Uri imageUri = Uri.fromFile(new File(cardPath));
                        holder.imageView.setImageURI(imageUri);
                    }
                } else {
                    if (CommonUtilities.isStickersFound("abc/" + categoryNamez, "pr/1.png")) {

                        holder.download_icon.setVisibility(View.GONE);
                        String sdCardishPath = Environment.getExternalStorageDirectory().toString();
                        String cardPath = sdCardishPath + CommonUtilities.StickerSDCardPath + "abc/" + categoryNamez + "/" + "pr/1.png";
                        Uri imageUri = Uri.fromFile(new File(cardPath));
                        holder.imageView.setImageURI(imageUri);
                    }
                }


                // As in StickerCategoryAdapter, a tap sets Counter to 4 and the binder is chosen
                // by CategoryName.
                holder.imageView.setOnClickListener(view -> {
                    try {

                        Counter = 4;
                        view.getTag().toString();
                        String nameCategory = dataSet.get(listPosition).getCategoryName().trim();
                        if (CategoryName.equals("Sticker")){
                            BindStickerDataByCategory(nameCategory);
                        }else {
                            BindABCDataByCategory(nameCategory);
                        }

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

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView txtThemeName;
            ImageView imageView;
            LinearLayout LL_progressBar;
            ProgressBar horizontalProgressBar;
            ImageView download_icon;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.imgCategoryPreview);
                this.download_icon = itemView.findViewById(R.id.download_icon);
                this.txtThemeName = itemView.findViewById(R.id.txtCategoryName);
                this.LL_progressBar = itemView.findViewById(R.id.LL_Progress);
                this.horizontalProgressBar = itemView.findViewById(R.id.progressBar2);

            }
        }
    }

    /**
     * Lists the files in the "256" subfolder of a sticker category, one StickerBean per file, and
     * shows them through a new BokehStickerAdapter. For a category "X" the folder is external
     * storage plus StickerSDCardPath plus "X/256". Subfolders are skipped. Unlike the category
     * loaders, a listing of null leaves the previous adapter in place.
     */
    public static void BindStickerDataByCategory(String categoryNamez) {


        String sdCardishPath = Environment.getExternalStorageDirectory().toString();
        String cardPath = sdCardishPath + CommonUtilities.StickerSDCardPath + categoryNamez + "/" + "256";

        File file = new File(cardPath);
        File[] listFile = file.listFiles();
        ArrayList<StickerBean> bokehStickerThemeBeans = new ArrayList<>();

        if (listFile != null) {
            for (File aListFile : listFile) {
                if (aListFile.isFile()) {
                    bokehStickerThemeBeans.add(new StickerBean(categoryNamez, aListFile.getName()));

                }
            }
        }

        if (listFile != null) {

            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_recycler_view.setLayoutManager(layoutManager);
            Sticker_recycler_view.setItemAnimator(new DefaultItemAnimator());
            stickerAdapter = new BokehStickerAdapter(bokehStickerThemeBeans, mContext);
            Sticker_recycler_view.setAdapter(stickerAdapter);
        }
    }

    /**
     * Same as BindStickerDataByCategory but under "abc/", so category "X" reads StickerSDCardPath
     * plus "abc/X/256". Each StickerBean gets the bare category name, without the prefix.
     */
    public static void BindABCDataByCategory(String categoryNamez) {


        String sdCardishPath = Environment.getExternalStorageDirectory().toString();
        String cardPath = sdCardishPath + CommonUtilities.StickerSDCardPath + "abc/" + categoryNamez + "/" + "256";

        File file = new File(cardPath);
        File[] listFile = file.listFiles();
        ArrayList<StickerBean> bokehStickerThemeBeans = new ArrayList<>();

        if (listFile != null) {
            for (File aListFile : listFile) {
                if (aListFile.isFile()) {
                    bokehStickerThemeBeans.add(new StickerBean(categoryNamez, aListFile.getName()));

                }
            }
        }

        if (listFile != null) {

            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            Sticker_recycler_view.setLayoutManager(layoutManager);
            Sticker_recycler_view.setItemAnimator(new DefaultItemAnimator());
            stickerAdapter = new BokehStickerAdapter(bokehStickerThemeBeans, mContext);
            Sticker_recycler_view.setAdapter(stickerAdapter);
        }
    }

    /**
     * Both header buttons route to onClick. The right button starts as ic_next, which means save;
     * panels that open switch it to ic_true, which means back.
     */
    public void headerControls(View v) {
        imgReset = (ImageView) v.findViewById(R.id.imgReset);
        imgButtonImage = (ImageView) v.findViewById(R.id.imgButtonImage);
        TextView txtHeader = (TextView) v.findViewById(R.id.txtHeaderName);
        txtHeader.setText("Bokeh Photo Frames");
        imgButtonImage.setImageResource(R.drawable.ic_next);
        imgReset.setVisibility(View.VISIBLE);
        imgButtonImage.setOnClickListener(this);
        imgReset.setOnClickListener(this);
    }

    /**
     * The text frame gets a MultiTouchListener so it can be moved over the image. It stays inside
     * drawing_view_container, so its final place is kept in the saved snapshot.
     */
    public void FindControls(View v) {
        MainGPUImageView = v.findViewById(R.id.MainGPUImageView);
        MainMenuContainer = v.findViewById(R.id.toolbar_area);
        drawing_view_container = (RelativeLayout) v.findViewById(R.id.drawing_view_container);
        sticker_view = (StickerView) v.findViewById(R.id.sticker_view);
        FrameLayoutText = v.findViewById(R.id.FrameLayoutText);
        imgTextClose = v.findViewById(R.id.imgTextClose);
        textbubble = v.findViewById(R.id.textbubble);
        DownloadFragment = v.findViewById(R.id.DownloadFragment);
        MainContainerArea = v.findViewById(R.id.MainContainerArea);
        FrameLayoutText.setOnTouchListener(new MultiTouchListener());
        imgTextClose.setOnClickListener(this);
    }

    /**
     * Keeps the starting bitmap for the curve adapters built later by initCurveFilterToolBar.
     */
    public void CurveImage() {
        smallImageBackgroud = CommonUtilities.FinalBitmap;
    }

    /**
     * Loads curve preset set i (1 to 12) from EffectService into the static filters and a new
     * FilterAdapter, then installs a click listener. Any other value leaves the list unchanged. A
     * click loads the chosen preset's raw curve resource into curveFilter and sets the group
     * again. Both branches do the same thing, so tapping the already selected preset applies it
     * again.
     */
    public static void initCurveFilterToolBar(int i) {

        switch (i) {
            case 1:
                filters = EffectService.getInst().getLocalFilters1();
                adapter = new FilterAdapter(mContext, filters, smallImageBackgroud);
                curveList.setAdapter(adapter);
                curveList.setOnItemClickListener((parent, view, position, id) -> {
                    if (adapter.getSelectFilter() != position) {
                        adapter.setSelectFilter(position);
                        // Setting the group again after the curve changes makes the GPU view
                        // render with the new curve.
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    } else {
                        adapter.setSelectFilter(position);
                        curveFilter.setFromCurveFileInputStream(mContext.getResources().openRawResource(filters.get(position).getFilterfileRaw()));
                        MainGPUImageView.setFilter(filterGroup);
                    }
                });
                break;

            // Cases 2 to 12 repeat case 1, each with the EffectService preset list of the same
            // number.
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
     * Opens a color wheel that starts at white and colors the text bubble. The text color changes
     * live on every selection and again on OK, so Cancel keeps the last color selected rather than
     * undoing it.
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
                .setPositiveButton("ok", (dialog, selectedColor, allColor) -> {
                    textbubble.setTextColor(selectedColor);


                    if (allColor != null) {
                        StringBuilder sb = null;
                        for (Integer color : allColor) {
                            if (color == null)
                                continue;
                            if (sb == null)
                                sb = new StringBuilder("Color List:");
                            sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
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
     * Builds a fresh filter chain and its adjusters, then sets it on the GPU view. Contrast starts
     * at 1.0, brightness at 0.0 and saturation at 1.0, and the vignette is black and centered at
     * (0.5, 0.5). Only the vignette is then adjusted to PrevVignette, so the other three start
     * from these values whatever their Prev fields hold. It is called on create and from the reset
     * dialog; each call replaces every filter, including the chosen curve.
     */
    private void setFilters() {


        curveFilter = new GPUImageToneCurveFilter();
        contrastFilter = new GPUImageContrastFilter(1.0f);
        mContrastFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(contrastFilter);

        brightnessFilter = new GPUImageBrightnessFilter(0.0f);
        mBrightnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(brightnessFilter);

        saturationFilter = new GPUImageSaturationFilter(1.0f);
        mSaturationFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(saturationFilter);

        PointF pointF = new PointF();
        pointF.x = 0.5f;
        pointF.y = 0.5f;
        // The vignette is built with a start of 0 and an end of 1; the adjust call below then sets
        // it from the seekbar scale.
        vignetteFilter = new GPUImageVignetteFilter(pointF, new float[]{0.0F, 0.0F, 0.0F}, 0.0F, 1.0F);
        mVignetteFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vignetteFilter);


        // Applies the starting vignette value of 75 (the top of the vignette seekbar range) so the
        // preview already matches the value shown when the Vignette panel opens.
        mVignetteFilterAdjuster.adjust(PrevVignette);

        // GPUImageFilterGroup applies its filters in the order they are added, so the curve runs
        // first and the vignette last.
        filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(curveFilter);
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(brightnessFilter);
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(vignetteFilter);
        MainGPUImageView.setFilter(filterGroup);
    }

    /**
     * Inflates the bottom menu into toolbar_area and looks up every panel, list and button. All
     * buttons route to onClick, the seekbar to onProgressChanged, and the bubble dialog to
     * onComplete. An exception is printed and leaves the lookups after it null.
     */
    public void InflateBottomMenuLayout() {

        try {

            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
            txtProgressValue = MainMenu.findViewById(R.id.txtProgressValue);
            LL_TextMainLayout = (LinearLayout) MainMenu.findViewById(R.id.LL_TextMainLayout);
            LL_AddText = (LinearLayout) MainMenu.findViewById(R.id.LL_AddText);
            LL_FontStyle = (LinearLayout) MainMenu.findViewById(R.id.LL_FontStyle);
            LL_TextColor = (LinearLayout) MainMenu.findViewById(R.id.LL_TextColor);
            LL_TextOpacity = (LinearLayout) MainMenu.findViewById(R.id.LL_TextOpacity);
            Fonts_recycler_view = MainMenu.findViewById(R.id.Fonts_recycler_view);
            top_recycler_view = MainMenu.findViewById(R.id.top_recycler_view);
            // The dialog edits textbubble; its onComplete callback writes the entered text back.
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
            seekbar.setOnSeekBarChangeListener(this);
            mBubbleInputDialog.setCompleteCallBack(this);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void AddColorRecycler() {
    }

    /**
     * Lists the app's "fonts" assets folder and gives each entry to the fonts list as a relative
     * asset path; a file "a.ttf" becomes "fonts/a.ttf". If the listing is null or throws an
     * IOException, the list keeps no adapter.
     */
    public void AddFontsRecycler() {

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        Fonts_recycler_view.setLayoutManager(layoutManager);
        Fonts_recycler_view.setItemAnimator(new DefaultItemAnimator());

        FontsArrayList = new ArrayList<>();

        try {

            String FOLDER = "fonts";
            ArrayList<DataModel> alName = new ArrayList<>();
            String[] fileNames = getActivity().getResources().getAssets().list(FOLDER);
            if (fileNames != null) {
                for (String filename : fileNames) {
                    alName.add(new DataModel(FOLDER + "/" + filename));
                }
                BokehTextFontsAdapter fontsAdapter = new BokehTextFontsAdapter(alName, getActivity());
                Fonts_recycler_view.setAdapter(fontsAdapter);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every click first switches the header icon to ic_true, then opens the matching panel and
     * sets Counter to that panel's level. Counter 0 is the main menu, 1 the curve groups, 2 the
     * adjust seekbar, 3 sticker categories, 4 a sticker list, 5 the text menu, 7 text opacity, 8
     * fonts, 9 the supplier, 11 ABC categories and 12 a curve set.
     */
    @Override
    public void onClick(View view) {
        AddCounter++;
        imgButtonImage.setImageResource(R.drawable.ic_true);
        switch (view.getId()) {

            // CategoryName is set before the data loads because the rows read it to build their
            // preview paths.
            case R.id.LL_ABC:

                CategoryName = "ABC";
                ABCCategoryData();
                flyOut(LL_MainMenu, StickerCategory);
                Counter = 11;
                break;
            case R.id.LL_AddText:

                // After the frame has been closed, the first tap only shows it again with default
                // text; later taps open the input dialog for the bubble.
                if (!textflag) {
                    FrameLayoutText.setVisibility(View.VISIBLE);
                    textbubble.setText("Hello World");
                    textflag = true;
                } else {
                    mBubbleInputDialog.setBubbleTextView(textbubble);
                    mBubbleInputDialog.show();
                }

                break;

            case R.id.LL_FontStyle:

                flyOut(LL_TextMainLayout, Fonts_recycler_view);
                Counter = 8;
                break;

            case R.id.LL_TextColor:

                viewBorderColorPicker();
                break;

            // Text opacity uses the full 0 to 255 range. The label shows percent with integer
            // division, so 128 shows 128 * 100 / 255 = 50%.
            case R.id.LL_TextOpacity:

                flag = "";
                seekbar.setMax(255);
                flag = "Opacity";
                seekbar.setProgress(PrevOpacity);

                txtProgressValue.setText("" + (PrevOpacity * 100 / 255) + "%");
                Counter = 7;
                flyOut(LL_TextMainLayout, fragment_Blur);
                break;

            // Hides the editor area and shows the supplier container in its place. The header
            // button has no branch for Counter 9.
            case R.id.LL_Supplier:

                Counter = 9;
                MainContainerArea.setVisibility(View.GONE);
                DownloadFragment.setVisibility(View.VISIBLE);
                BokheStickerSupplierFragment.BindData();

                break;

            // The close icon for the text frame appears only when the bubble already has text.
            case R.id.LL_Text:
                flyOut(LL_MainMenu, LL_TextMainLayout);
                Counter = 5;

                if (!textbubble.getText().toString().equals("")) {
                    imgTextClose.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.LL_Brightness:
                flyOut(LL_MainMenu, fragment_Blur);
                // flag must be set before setProgress. The progress callback reads flag to decide
                // which setting gets the value, so the other order would write this value into the
                // previously open setting. flag is empty while the max changes, because a new max
                // also reports the (possibly cut down) progress to the callback.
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

            // The vignette seekbar stops at 75, so PrevVignette stays between 0 and 75 and its
            // default is the top of the range.
            case R.id.LL_Vignette:
                flyOut(LL_MainMenu, fragment_Blur);
                flag = "";
                seekbar.setMax(75);
                flag = "Vignette";
                seekbar.setProgress(PrevVignette);
                txtProgressValue.setText("" + PrevVignette);
                Counter = 2;
                break;

            // The reset button is hidden while a curve set is open and shown again when the header
            // button goes back from Counter 12. Cases img_acv2 to img_acv12 repeat this with their
            // own number.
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

            // Opens the twelve curve group buttons; the header button returns from here to the
            // main menu.
            case R.id.LL_Curve:
                flyOut(LL_MainMenu, LL_FilterMainMenu);
                Counter = 1;
                break;

            case R.id.LL_Sticker:
                CategoryName = "Sticker";
                StickerCategoryData();
                flyOut(LL_MainMenu, StickerCategory);
                Counter = 3;
                break;

            // Puts the seekbar back to the default of the setting named by flag. setProgress fires
            // onProgressChanged while flag still names that setting, so the stored Prev value, the
            // label and the filter all follow. For Opacity, PrevOpacity and the max are set first
            // so the bar reaches 255.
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
                        txtProgressValue.setText("" + (PrevOpacity * 100 / 255) + "%");
                        break;
                }
                break;

            // Asks for confirmation. Yes reloads the starting bitmap, resets curve position,
            // brightness, contrast, saturation and vignette, and rebuilds the filter chain; text
            // opacity and stickers are left as they are.
            case R.id.imgReset:

                ExitDialog dialog = new ExitDialog(getActivity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setDialogType(4);
                dialog.setAnimationEnable(true);
                dialog.setTitleText("Start Service");
                dialog.setContentText("Application require permission to get news updates about this application");
                dialog.setPositiveListener("Yes", dialogx -> {

                    dialogx.dismiss();


                    // System.gc only hints that a collection may run before the image is reloaded.
                    System.gc();
                    MainGPUImageView.setImage(CommonUtilities.FinalBitmap);
                    PrevCurvePosition = 0;
                    PrevBrightness = 50;
                    PrevContrast = 50;
                    PrevSaturation = 50;
                    PrevVignette = 75;
                    setFilters();

                });
                dialog.setNegativeListener("No", dialog1 -> {
                    dialog1.dismiss();

                });
                dialog.show();

                break;

            // The checks run in sequence, not as else-if, so their order matters. Each branch sets
            // a Counter value that has already been tested: 12 sets 1 after the test for 1 has
            // passed, and 4 sets 3 after the test for 3. One press therefore moves back exactly
            // one level, and saving starts only when the press begins at 0.
            case R.id.imgButtonImage:

                // At the main menu the header button saves; the ad chain starts from the first
                // interstitial provider.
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

                // From a sticker list, goes back to the category list and keeps the back icon.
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

                // Text sub-panels (6, 7, 8) return to the text menu, level 5, rather than to the
                // main menu.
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

                // Going back from a curve set shows the reset button again and returns to the
                // curve group buttons at level 1.
                if (Counter == 12) {
                    flyOut(LL_FilterSubMenu, LL_FilterMenu);
                    imgReset.setVisibility(View.VISIBLE);
                    Counter = 1;
                    imgButtonImage.setImageResource(R.drawable.ic_true);
                }
                break;

            // Hides the text frame; textflag false makes the next Add Text tap show it again with
            // default text.
            case R.id.imgTextClose:
                FrameLayoutText.setVisibility(View.GONE);
                textflag = false;
                break;

        }
    }

    /**
     * Shows one interstitial and starts SaveImageTask from its close callback, falling back across
     * providers. The first provider's load failure retries with the second, which is used only
     * when already loaded and otherwise passes to the third. The third starts the save whether its
     * ad is hidden or not shown. Saving starts only from these callbacks.
     */
    public void saveclick(boolean isAdmob, boolean isFacebook) {
        if (isAdmob) {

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

        } else if (isFacebook) {

            // A second-provider ad that has not loaded yet is skipped at once rather than waited
            // for.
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
                    new SaveImageTask().execute();
                }
            });
        }
    }

    /**
     * Fires for user drags and for setProgress or setMax calls made by the code. flag picks the
     * setting: the progress is stored in its Prev field, the label is updated, the wrapped filter
     * is adjusted and the GPU view is asked to redraw. The null checks cover callbacks that run
     * before setFilters has built the adjusters.
     */
    @Override
    public void onProgressChanged(SeekBar seekArc, int progress,
                                  boolean fromUser) {

        switch (flag) {
            case "Brightness":
                PrevBrightness = progress;
                txtProgressValue.setText("" + PrevBrightness);
                if (mBrightnessFilterAdjuster != null) {
                    mBrightnessFilterAdjuster.adjust(PrevBrightness);
                }
                MainGPUImageView.requestRender();
                break;

            case "Contrast":
                PrevContrast = progress;
                txtProgressValue.setText("" + progress);
                if (mContrastFilterAdjuster != null) {
                    mContrastFilterAdjuster.adjust(PrevContrast);
                }
                MainGPUImageView.requestRender();
                break;

            case "Saturation":
                PrevSaturation = progress;
                txtProgressValue.setText("" + PrevSaturation);
                if (mSaturationFilterAdjuster != null) {
                    mSaturationFilterAdjuster.adjust(PrevSaturation);
                }
                MainGPUImageView.requestRender();
                break;

            case "Vignette":
                PrevVignette = progress;
                txtProgressValue.setText("" + PrevVignette);
                if (mVignetteFilterAdjuster != null) {
                    mVignetteFilterAdjuster.adjust(PrevVignette);
                }
                MainGPUImageView.requestRender();

                break;

            // Opacity changes only the text bubble's alpha, as progress over max: 128 / 255 gives
            // about 0.50. The GPU image is not redrawn for it.
            case "Opacity":
                PrevOpacity = progress;
                txtProgressValue.setText("" + (PrevOpacity * 100 / 255) + "%");


                textbubble.setAlpha((float) seekbar.getProgress() / seekArc
                        .getMax());
                break;
        }

    }

    /**
     * Nothing happens at the start or end of a drag; values are applied on every change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekarc) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Returns a new ARGB_8888 bitmap the size of bitmapBg, with bitmapBg drawn first and bitmapFg
     * drawn on top at its top-left corner. Parts of bitmapFg outside that size are cut off: a
     * 1000x800 foreground over a 900x700 background gives 900x700. Neither input is changed.
     */
    public static Bitmap merge(Bitmap bitmapFg, Bitmap bitmapBg) {
        Bitmap background = Bitmap.createBitmap(bitmapBg.getWidth(), bitmapBg
                .getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(background);

        canvas.drawBitmap(bitmapBg, new Matrix(), null);

        canvas.drawBitmap(bitmapFg, 0, 0, null);
        Log.i("TAG", "Image Created");
        return background;
    }

    /**
     * Called from SaveImageTask.doInBackground. It copies the container's drawing cache (stickers
     * and text) into a new bitmap of the container's size, lays it over a capture of the filtered
     * GPU image, and saves the result as a JPEG with a random name.
     */
    public void mergeAndSave() {

        imgTextClose.setVisibility(View.GONE);
        Bitmap bitmapfirst = Bitmap.createBitmap(drawing_view_container.getWidth(), drawing_view_container.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapfirst);
        canvas.drawBitmap(drawing_view_container.getDrawingCache(), 0, 0, null);
        try {
            // GPUImageView.capture returns the filtered image as a bitmap and can throw
            // InterruptedException. If it does, the merge is skipped and only the overlay snapshot
            // is saved.
            Bitmap overlayBitmap = MainGPUImageView.capture();
            bitmapfirst = merge(bitmapfirst, overlayBitmap);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The file name is "photox_" plus a number from 1,000,000 to 5,000,000, for example
        // "photox_2345678.jpg".
        String fileName = saveImageToSD(bitmapfirst, "photox_" + generateRandomName(1000000, 5000000) + ".jpg", Bitmap.CompressFormat.JPEG);
        Log.i("TAG", "Image Created");

    }

    /**
     * Returns a random int in [min, max] inclusive: nextInt(max - min + 1) returns 0 to max - min,
     * which is then shifted up by min. With 1,000,000 and 5,000,000 that is nextInt(4,000,001) +
     * 1,000,000.
     */
    private int generateRandomName(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * The dialog cannot be cancelled by the user. Only saveImageToSD, or SaveImageTask when the
     * save fails, dismisses it.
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
     * onPreExecute runs on the UI thread and shows the progress dialog before any work starts.
     * There is no onPostExecute, so the dialog is closed inside saveImageToSD or by the failure
     * path below.
     */
    public class SaveImageTask extends AsyncTask<Object, Integer, String> {
        public SaveImageTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();

        }

        @Override
        protected String doInBackground(Object... params) {
            try {

                // Exceptions from merging and saving are printed, and the progress dialog closes
                // on the UI thread, leaving the editor open.
                mergeAndSave();
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().runOnUiThread(() -> dia.dismiss());
            }

            return null;
        }
    }

    /**
     * Compresses the bitmap at quality 100 into memory, writes it to PhotoLab/Gallery on external
     * storage, closes the dialog, stores the bitmap in CommonUtilities.FinalBitmap, opens
     * FinalImageActivity, adds a MediaStore row and finishes the host activity. It returns the
     * file path, or "" when the file cannot be opened or written or a NullPointerException is
     * caught.
     */
    public String saveImageToSD(Bitmap bitmap, String filename, Bitmap.CompressFormat format) {


        try {
            String extStorage = Environment.getExternalStorageDirectory().toString();

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole encoded image is held in memory before any file is opened.
            bitmap.compress(format, 100, bytes);
            File f = new File(extStorage + "/PhotoLab/Gallery/");
            // mkdirs creates every missing folder of the path, not only the last one.
            if (!f.exists())
                f.mkdirs();

            File file = new File(f, filename);

            try {
                // A failed createNewFile is only printed; opening the FileOutputStream below still
                // tries to create the file.
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            FileOutputStream fo = null;
            try {
                fo = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Nothing can be written: the dialog closes and the editor stays open.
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


            // On success the dialog is closed only if it is still showing.
            if (dia.isShowing()) {
                dia.dismiss();
            }

            // The merged result becomes the shared final bitmap, so later screens read the edited
            // image instead of the original.
            CommonUtilities.FinalBitmap = bitmap;


            Intent intent = new Intent(getActivity(), FinalImageActivity.class);

            // "FinalURI" carries a plain file path, built from the same folder and name as the
            // written file.
            intent.putExtra("FinalURI", extStorage + "/PhotoLab/Gallery/" + filename);
            startActivity(intent);

            ContentValues image = new ContentValues();

            // MediaStore keeps DATE_ADDED and DATE_MODIFIED in seconds and DATE_TAKEN in
            // milliseconds, hence the division by 1000 for two of them.
            long now = System.currentTimeMillis();

            image.put(MediaStore.Images.Media.TITLE, filename);
            image.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            image.put(MediaStore.Images.Media.DESCRIPTION, filename);
            image.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
            image.put(MediaStore.Images.Media.DATE_TAKEN, now);
            image.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            image.put(MediaStore.Images.Media.ORIENTATION, 0);

            // Bucket values come from the parent folder: the id is the hash of its lowercased full
            // path and the name is its lowercased folder name, here "gallery".
            File parent = file.getParentFile();
            String path = parent.toString()
                    .toLowerCase();
            String name = parent.getName()
                    .toLowerCase();

            image.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
            image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            image.put(MediaStore.Images.Media.SIZE, file.length());

            // DATA holds the absolute file path, so the MediaStore row points at the JPEG just
            // written.
            image.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    image);


            // Finishes the host activity after FinalImageActivity has been started, so back
            // navigation does not return to this editor.
            getActivity().finish();

            return file.getPath();
        } catch (NullPointerException e) {
            Log.e("error", "SAve to disk");
        }
        return "";
    }

    /**
     * Adds the bitmap as a new sticker on the overlay of the most recently created view.
     */
    public static void AddStickers(Bitmap bitmap) {

        sticker_view.addSticker(bitmap);
    }

    /**
     * Plays the exit animation on vout; when it ends, vout is hidden and vIN is animated in and
     * made visible. The switch finishes only after the animation, while callers update Counter and
     * the header icon at once.
     */
    public static void flyOut(final View vout, final View vIN) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_back_fast);
        vout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is removed through the static field before the next animation is
                // loaded, so this callback does not run again.
                BokehFinalImageFragment.animation.setAnimationListener(null);
                vout.clearAnimation();
                vout.setVisibility(View.GONE);
                flyIn(vIN);
                vIN.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Plays the entry animation on vin and clears it when done. Visibility is set by flyOut, the
     * only caller here.
     */
    private static void flyIn(final View vin) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_fast);
        vin.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BokehFinalImageFragment.animation.setAnimationListener(null);
                vin.clearAnimation();
            }
        });
    }


    /**
     * Called by BubbleInputDialog when text entry finishes. It writes the text into the view the
     * dialog edited (textbubble) and makes sure the text frame is shown.
     */
    @Override
    public void onComplete(View view, String data) {
        ((TextView) view).setText(data);
        FrameLayoutText.setVisibility(View.VISIBLE);
    }
}
