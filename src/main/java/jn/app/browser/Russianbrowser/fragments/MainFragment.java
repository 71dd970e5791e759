/*
 * Home screen fragment of a photo-effects app. It shows six feature tiles, a header image that
 * swaps and animates on a timer, a grid of promoted apps and a native ad slot. onCreateView sets
 * mContext and appPrefs, may show an update dialog once, then calls FindControls to bind views and
 * start the timers. A tile tap plays a short fade on the tile, writes preset names to AppPrefs,
 * then runs an interstitial chain that ends by opening that feature's screen. Each chain method
 * calls itself with new flags when a network fails. The header timers and the fades share one
 * main-looper Handler, which onDestroyView clears.
 */
package jn.app.browser.Russianbrowser.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.ArrayList;

import jn.app.browser.Russianbrowser.BokehEffect.activity.BokhePreviewActivity;
import jn.app.browser.Russianbrowser.LightLeaks.activity.LightLeakesPreviewActivity;
import jn.app.browser.Russianbrowser.PhotoLab.activities.PhotoLabPreviewActivity;
import jn.app.browser.Russianbrowser.PhotoMagic.activity.PhotoMagicPreviewActivity;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.RequestUtils;
import jn.app.browser.Russianbrowser.Utils.UpdateUtils;
import jn.app.browser.Russianbrowser.activities.GalleryView;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.adsconfig.ConstantKey;
import jn.app.browser.Russianbrowser.bean.Data_Model1;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;
import jn.app.browser.Russianbrowser.rest.model.HomeAdsData;
import jn.app.browser.Russianbrowser.rest.model.VersionData;

/**
 * Implements View.OnClickListener itself, so the single onClick switch serves all six tiles that
 * FindControls registers with setOnClickListener(this).
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    public static int Counter = 0;
    public static RelativeLayout RL_OptionMenu;
    /**
     * Static, so the value outlives this instance. It holds the most recently loaded header
     * animation, written by FindControls and by every header swap.
     */
    private static Animation animation;
    /**
     * Index into arrayList of the header image now shown. It starts at 0, so the first swap moves
     * it to 1.
     */
    public int counter = 0;
    /**
     * Screen width in pixels from the default display, set in FindControls.
     */
    int DisplayWdith;
    Display display;
    ImageView img_anim1;
    Context mContext;
    ImageView menu_Creation;
    ImageView menu_Moreapp;
    ImageView menu_PhotoLab;
    ImageView menu_bokeh;
    ImageView menu_light;
    ImageView menu_magic;
    TextView txt_PhotoBokeh;
    TextView txt_PhotoLab;
    TextView txt_PhotoLight;
    TextView txt_PhotoMagic;
    TextView txt_creation;
    TextView txt_moreapp;
    AppPrefs appPrefs;
    ArrayList<Data_Model1> arrayList;
    /**
     * Picks the next header animation: true loads scale_up, false loads scale_down. It flips on
     * every swap.
     */
    boolean upDownFlag = true;
    private AlertDialog alertDialog;
    private RelativeLayout mNativeView;
    /**
     * Bound to the main looper, so the posted swaps and fades run on the UI thread and may touch
     * views. Both kinds of callback go through this one instance, so a single
     * removeCallbacksAndMessages(null) cancels them all.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Header images in display order. arrayList wraps each one in the same order, and counter
     * wraps at drawables.length, so the two must stay the same length.
     */
    int[] drawables = {R.drawable.img1, R.drawable.img2, R.drawable.img3, R.drawable.img4, R.drawable.img5, R.drawable.img6};

    /**
     * Binds the views, sets the asset font on the six labels and registers the tile clicks. It
     * then starts the header cycle and fills the promo grid and the ad slot. mContext must already
     * be set, because the animations, the grid layout manager and the adapter are all built with
     * it.
     */
    private void FindControls(View rootView) {

        display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayWdith = display.getWidth();
        img_anim1 = rootView.findViewById(R.id.img_anim1);
        menu_bokeh = rootView.findViewById(R.id.menu_bokeh);
        menu_light = rootView.findViewById(R.id.menu_light);
        menu_PhotoLab = rootView.findViewById(R.id.menu_PhotoLab);
        menu_magic = rootView.findViewById(R.id.menu_magic);
        menu_Creation = rootView.findViewById(R.id.menu_creation);
        menu_Moreapp = rootView.findViewById(R.id.menu_moreapps);
        txt_PhotoLab = rootView.findViewById(R.id.txt_PhotoLab);
        txt_PhotoBokeh = rootView.findViewById(R.id.txt_PhotoBokeh);
        txt_PhotoLight = rootView.findViewById(R.id.txt_PhotoLight);
        txt_PhotoMagic = rootView.findViewById(R.id.txt_PhotoMagic);
        txt_creation = rootView.findViewById(R.id.txt_creation);
        txt_moreapp = rootView.findViewById(R.id.txt_moreapps);
        // Typeface.createFromAsset throws if the font asset cannot be loaded. That exception
        // leaves this method and is caught in onCreateView, so every step below it is skipped.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NEXA LIGHT.OTF");
        txt_PhotoLab.setTypeface(typeface);
        txt_PhotoBokeh.setTypeface(typeface);
        txt_PhotoLight.setTypeface(typeface);
        txt_PhotoMagic.setTypeface(typeface);
        txt_creation.setTypeface(typeface);
        txt_moreapp.setTypeface(typeface);
        menu_bokeh.setOnClickListener(this);
        menu_light.setOnClickListener(this);
        menu_PhotoLab.setOnClickListener(this);
        menu_magic.setOnClickListener(this);
        menu_Creation.setOnClickListener(this);
        menu_Moreapp.setOnClickListener(this);
        // The header setup has its own catch, so a failure there still lets the promo grid and the
        // ad slot below be set up.
        try {
            arrayList = new ArrayList<>();
            for (int drawable : drawables) {
                arrayList.add(new Data_Model1(drawable));
            }
            // arrayList is filled before this call because the first swap reads it. That swap runs
            // 5000 ms from now and shows index 1.
            changeImage();
            // Plays scale_up once now. Because upDownFlag starts true, the first swap also loads
            // scale_up, and only the second swap loads scale_down.
            animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_up);
            img_anim1.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout layoutAdBottom = rootView.findViewById(R.id.layoutAdBottom);
        RecyclerView recyclerViewAdBottom = rootView.findViewById(R.id.recyclerViewAdBottom);
        // Three columns, filled row by row. For example, seven promo entries give three rows, the
        // last holding one entry.
        recyclerViewAdBottom.setLayoutManager(new GridLayoutManager(mContext, 3));
        layoutAdBottom.setVisibility(View.INVISIBLE);
        // No home ads data (not loaded yet and none cached), an empty or a null detail list leaves
        // the grid INVISIBLE, which keeps its space in the layout.
        if (UpdateUtils.homeAdsData != null && UpdateUtils.homeAdsData.getAdvDetail() != null && UpdateUtils.homeAdsData.getAdvDetail().size() != 0) {
            recyclerViewAdBottom.setAdapter(new StartBottomAdsAdapter(mContext, UpdateUtils.homeAdsData.getAdvDetail()));
            layoutAdBottom.setVisibility(View.VISIBLE);
        }
        mNativeView = rootView.findViewById(R.id.nativeView);
        // The ad chain starts only when ConnectivityChangeReceiver reports a connection. Otherwise
        // the container is left as the layout defines it.
        if (ConnectivityChangeReceiver.isConnected()) {
            // Flags (true, false) enter the chain at its first step, the Facebook native ad.
            loadBannerAd(true, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the header cycle of this view; the next view's FindControls starts it again.
        handler.removeCallbacksAndMessages(null);
        try {
            // Clears any ad views when the view is destroyed. The next view loads them again. The
            // catch covers a container that was never found.
            mNativeView.removeAllViews();
        } catch (Exception e) {
        }
    }

    // Tries a Facebook native ad first, then an AdMob rectangle, otherwise hides the container.
    private void loadBannerAd(boolean isFacebook, boolean isAdmob) {
        // Each failure calls this method again with the next flag pair: (true, false), then
        // (false, true), then (false, false). The last pair only hides the container, so one load
        // makes at most three calls.
        try {
            if (isFacebook) {
                // The white fill with a 2-pixel blue stroke frames only the Facebook native ad.
                // The AdMob branch clears the background again.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.WHITE);
                gradientDrawable.setStroke(2, Color.parseColor("#4267B2"));
                mNativeView.setBackground(gradientDrawable);
                // AdsConfig.setFbNative is handed the container. Of the listener callbacks, only
                // onError acts, moving the chain on to the AdMob step.
                AdsConfig.setFbNative(mContext, mNativeView, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadBannerAd(false, true);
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
            } else if (isAdmob) {
                mNativeView.setBackground(null);
                // The returned rectangle view is added as a child of the container. If it fails to
                // load, the listener moves to the final step, which hides the slot.
                mNativeView.addView(AdsConfig.setAdmobBanner_Medium_Rectangle(mContext, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int error) {
                        loadBannerAd(false, false);
                    }
                }));
            } else {
                mNativeView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            mNativeView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call schedules one swap 5000 ms later, and that swap calls changeImage again. So the
     * header image cycles until the view is destroyed or an exception inside the runnable skips
     * the recursive call. The Handler is bound to the main thread's looper.
     */
    public void changeImage() {
        // The lambda reads counter, upDownFlag and arrayList when it runs, not when it is posted,
        // so it sees the state left by the previous swap.
        handler.postDelayed(() -> {
            try {
                // Starting from 0, the images shown are indices 1, 2, ..., 5, 0, 1, ...
                if (counter < drawables.length - 1) {
                    counter++;

                } else {
                    counter = 0;

                }
                // Reads the image through arrayList, not drawables. arrayList must therefore hold
                // one entry per drawable before the first swap runs.
                img_anim1.setImageResource(arrayList.get(counter).getImage());

                // Example: swaps 1, 2 and 3 load scale_up, scale_down and scale_up, because the
                // flag flips after each choice.
                if (upDownFlag) {
                    animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_up);
                    upDownFlag = false;
                } else {
                    upDownFlag = true;
                    animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_down);
                }
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                    }
                });
                img_anim1.startAnimation(animation);
                // The next swap is posted from inside this one, after the image and animation are
                // set. Each interval is therefore measured from when the previous swap ran.
                changeImage();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 5000);
        // Every call also posts a fade at 4500 ms, which starts 500 ms before the swap posted in
        // the same call. Each image thus fades out just before it is replaced.
        setAlphaAnimation(img_anim1);

    }

    /**
     * Loads alpha_out at once but starts it after 4500 ms. It goes through the shared handler, so
     * onDestroyView cancels a pending fade along with the swap.
     */
    private void setAlphaAnimation(View element) {
        final Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
        handler.postDelayed(() -> element.startAnimation(alphaAnimation), 4500);
    }

    /**
     * Inflates the layout with attachToRoot false, because the fragment manager attaches the
     * returned view itself. Any exception is printed and the view is still returned, possibly only
     * partly set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_main1, container, false);

        try {
            appPrefs = new AppPrefs(getActivity());
            // mContext must be set before showUpdateDialog and FindControls, since both build
            // objects with it.
            mContext = getActivity();

            // The dialog appears only when AdsConfig flags an update and
            // VersionData.isShownUpdateDialog is still false. Both are static fields, so once the
            // dialog has been shown, later views of this fragment skip it.
            if (AdsConfig.isUpdateAvailable) {
                if (!VersionData.isShownUpdateDialog) {
                    showUpdateDialog();
                }
            }
            FindControls(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Builds a two-button dialog whose title embeds AdsConfig.versioncode, so a versioncode of 12
     * gives "New Version 12 Available". Either button dismisses it through the alertDialog field.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("New Version " + AdsConfig.versioncode + " Available");
        builder.setMessage(getResources().getString(R.string.getUpdateData));
        builder.setPositiveButton("Update", (dialog, which) -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            // Hands this app's own package name to RequestUtils.selectRateUs. The promo grid hands
            // the same method an app link instead.
            RequestUtils.selectRateUs(getActivity(), getActivity().getPackageName());
        });
        builder.setNegativeButton("No Thanks", (dialog, which) -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        try {
            alertDialog = builder.create();
            if (alertDialog != null) {
                alertDialog.show();
                // The shown flag is set only after show() returns. If create or show throws, the
                // flag stays false and the next onCreateView tries again.
                VersionData.isShownUpdateDialog = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_PhotoLab:
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha));
                appPrefs.setPipName("PhotoLab");
                appPrefs.setFrameName("Photo Lab Effect");
                photolabclick(true, false);
                break;
            case R.id.menu_bokeh:
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha));
                appPrefs.setPipName("BokehPhotoFrames");
                appPrefs.setFrameName("Bokeh Photo Effect");
                // bokehclick and photomagicclick take (isFacebook, isAdmob), the reverse of the
                // other three methods. Here (true, false) starts the chain at Facebook, while for
                // photolabclick it starts at AdMob.
                bokehclick(true, false);
                break;
            case R.id.menu_creation:
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha));
                // The creation tile writes no prefs. It opens GalleryView through an AdMob-first
                // chain.
                creationclick(true, false);
                break;
            case R.id.menu_light:
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha));
                appPrefs.setPipName("LightLeaks");
                appPrefs.setFrameName("Light Leaks Effect");
                photolightclick(true, false);
                break;
            case R.id.menu_magic:
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha));
                // Only the magic tile resets the unlock flag, which is stored as the string
                // "false".
                appPrefs.setUNLock("false");
                appPrefs.setPipName("MagicEffects");
                appPrefs.setFrameName("Photo Magic Effect");
                photomagicclick(true, false);
                break;
            case R.id.menu_moreapps: {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha));
                try {
                    // Opens a store search for the publisher named in ConstantKey.DEV_NAME through
                    // the market URI scheme.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:" + ConstantKey.DEV_NAME)));
                } catch (ActivityNotFoundException ae) {
                    // No Play Store app: open the developer page in a browser
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/developer?id=" + ConstantKey.DEV_NAME)));
                }
                break;
            }
        }

    }

    /**
     * Order: AdMob, then Facebook, then StartApp. A failure re-enters this method with the next
     * flag pair: (true, false), then (false, true), then (false, false). A shown ad opens
     * PhotoLabPreviewActivity when it closes. StartApp is the last step, with no further fallback.
     */
    public void photolabclick(boolean isAdmob, boolean isFacebook) {
        if (isAdmob) {
            AdsConfig.setAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(getActivity(), PhotoLabPreviewActivity.class));
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    photolabclick(false, true);
                }
            });
        } else if (isFacebook) {
            // Facebook is used only if its interstitial has already loaded. Otherwise the chain
            // goes straight to StartApp without waiting for a load.
            if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        startActivity(new Intent(getActivity(), PhotoLabPreviewActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        photolabclick(false, false);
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
                photolabclick(false, false);
            }
        } else {
            // AUTOMATIC ad mode. Both adHidden and adNotDisplayed open the screen, so the final
            // step proceeds whether or not StartApp shows an ad.
            AdsConfig.setStartAppInterstitialAds(getActivity(), StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                    startActivity(new Intent(getActivity(), PhotoLabPreviewActivity.class));
                }

                @Override
                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    startActivity(new Intent(getActivity(), PhotoLabPreviewActivity.class));
                }
            });
        }
    }

    /**
     * Order: Facebook, then AdMob, then StartApp, each opening BokhePreviewActivity when its ad
     * ends. A failure re-enters with the next flag pair.
     */
    public void bokehclick(boolean isFacebook, boolean isAdmob) {
        if (isFacebook) {
            if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        startActivity(new Intent(getActivity(), BokhePreviewActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        bokehclick(false, true);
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
                // An unloaded Facebook ad falls back to AdMob here, whereas photolabclick falls
                // back straight to StartApp.
                bokehclick(false, true);
            }
        } else if (isAdmob) {
            AdsConfig.setAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(getActivity(), BokhePreviewActivity.class));
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    bokehclick(false, false);
                }
            });
        } else {
            AdsConfig.setStartAppInterstitialAds(getActivity(), StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                    startActivity(new Intent(getActivity(), BokhePreviewActivity.class));
                }

                @Override
                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    startActivity(new Intent(getActivity(), BokhePreviewActivity.class));
                }
            });
        }
    }

    /**
     * Same order and flag pattern as photolabclick: AdMob, then Facebook, then StartApp, ending on
     * LightLeakesPreviewActivity.
     */
    public void photolightclick(boolean isAdmob, boolean isFacebook) {
        if (isAdmob) {
            AdsConfig.setAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(getActivity(), LightLeakesPreviewActivity.class));
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    photolightclick(false, true);
                }
            });
        } else if (isFacebook) {
            // An unloaded Facebook interstitial skips to StartApp, the same as a Facebook error.
            if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        startActivity(new Intent(getActivity(), LightLeakesPreviewActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        photolightclick(false, false);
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
                photolightclick(false, false);
            }
        } else {
            AdsConfig.setStartAppInterstitialAds(getActivity(), StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                    startActivity(new Intent(getActivity(), LightLeakesPreviewActivity.class));
                }

                @Override
                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    startActivity(new Intent(getActivity(), LightLeakesPreviewActivity.class));
                }
            });
        }
    }

    /**
     * Same order as bokehclick: Facebook, then AdMob, then StartApp, ending on
     * PhotoMagicPreviewActivity.
     */
    public void photomagicclick(boolean isFacebook, boolean isAdmob) {
        if (isFacebook) {
            if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        startActivity(new Intent(getActivity(), PhotoMagicPreviewActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        photomagicclick(false, true);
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
                // An unloaded Facebook ad falls back to AdMob, matching the onError path above.
                photomagicclick(false, true);
            }
        } else if (isAdmob) {
            AdsConfig.setAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(getActivity(), PhotoMagicPreviewActivity.class));
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    photomagicclick(false, false);
                }
            });
        } else {
            AdsConfig.setStartAppInterstitialAds(getActivity(), StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                    startActivity(new Intent(getActivity(), PhotoMagicPreviewActivity.class));
                }

                @Override
                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    startActivity(new Intent(getActivity(), PhotoMagicPreviewActivity.class));
                }
            });
        }
    }

    /**
     * Same order as photolabclick, ending on GalleryView. Its Intents are built with getContext(),
     * which for a fragment hosted by an activity returns that activity.
     */
    public void creationclick(boolean isAdmob, boolean isFacebook) {
        if (isAdmob) {
            AdsConfig.setAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(getContext(), GalleryView.class));
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    creationclick(false, true);
                }
            });
        } else if (isFacebook) {
            // As in the other AdMob-first chains, Facebook is tried only if an interstitial is
            // already loaded.
            if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        startActivity(new Intent(getContext(), GalleryView.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        creationclick(false, false);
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
                creationclick(false, false);
            }
        } else {
            AdsConfig.setStartAppInterstitialAds(getActivity(), StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {

                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                    startActivity(new Intent(getContext(), GalleryView.class));
                }

                @Override
                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    startActivity(new Intent(getContext(), GalleryView.class));
                }
            });
        }
    }

    /**
     * Raw-typed adapter over the promo entries, as an inner class so it can use the fragment's
     * mContext and getActivity(). onBindViewHolder casts each holder back to ViewHolder, which is
     * the only type onCreateViewHolder returns.
     */
    private class StartBottomAdsAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final ArrayList<HomeAdsData.AdsSubData> homeAdsSubDataList;

        StartBottomAdsAdapter(Context context, ArrayList<HomeAdsData.AdsSubData> homeAdsSubDataList) {
            this.context = context;
            this.homeAdsSubDataList = homeAdsSubDataList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.start_bottom_ads_adapter_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // The icon URL is a fixed host prefix joined directly to the entry's icon name, with
            // no separator added.
            String image_url = "http://cdn.example/" + homeAdsSubDataList.get(i).getAppIcon();
            // Picasso loads the icon in the background and sets it on the view when done. It is
            // given the fragment's mContext, not this adapter's context field.
            Picasso.with(mContext).load(image_url).into(holder.imageAppIcon);
            holder.txtAppName.setText(homeAdsSubDataList.get(i).getAppName());
            holder.layoutAd.setOnClickListener(view -> {
                // The click uses the position captured at bind time and passes that entry's app
                // link to RequestUtils.selectRateUs.
                RequestUtils.selectRateUs(getActivity(), homeAdsSubDataList.get(i).getAppLink());
            });
        }

        @Override
        public int getItemCount() {
            // Size of the list passed in. FindControls builds this adapter only when that list is
            // non-null and non-empty.
            return homeAdsSubDataList.size();
        }

        /**
         * Looks up the three child views once per inflated item, so binding does not search the
         * view tree again.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageAppIcon;
            private final TextView txtAppName;
            private final RelativeLayout layoutAd;

            ViewHolder(View view) {
                super(view);
                imageAppIcon = view.findViewById(R.id.imageAppIcon);
                txtAppName = view.findViewById(R.id.txtAppName);
                layoutAd = view.findViewById(R.id.layoutAd);
            }
        }
    }
}
