/*
 * Shows the finished image from CommonUtilities.FinalBitmap and lets the user share the saved file
 * whose path arrives in the "FinalURI" extra, with links on to MainActivity and GalleryView.
 * onCreate wires the clicks, starts the native-ad chain in loadBannerAd when online, and starts
 * two animations on the promo box that restart each other. Each onResume picks the next promoted
 * icon from UpdateUtils.homeAdsData through showBlinkingAds, and tapping it passes that entry's
 * link to RequestUtils. Every share path turns the path into a URI the same way, by API level,
 * before starting an ACTION_SEND intent.
 */
package jn.app.browser.Russianbrowser.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.squareup.picasso.Picasso;

import java.io.File;

import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.Utils.RequestUtils;
import jn.app.browser.Russianbrowser.Utils.UpdateUtils;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;

public class FinalImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and holds the newest one; onCreate sets it before
     * the ad call and animation loads that read it.
     */
    static Context mContext;
    ImageView imgWhatsup, imgfacebook, imgShare, imgMoreApp, BackImage;
    Bundle bundle;
    RelativeLayout scrollView;
    /**
     * Stays null when the intent has no extras; new File(null) then throws NullPointerException in
     * each share path, and the surrounding catch blocks absorb it.
     */
    String bitmapPath;
    /**
     * Each animation starts the other from its end callback, so the promo box pulses in and out
     * for as long as the screen lives.
     */
    Animation zoomOutImgAnimation, zoomInImgAnimation;
    private ImageView imgAd;
    private RelativeLayout llAdView, mNativeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_image);

        imgWhatsup = findViewById(R.id.imgWhatsup);
        imgfacebook = findViewById(R.id.imgfacebook);
        imgShare = findViewById(R.id.imgShare);
        imgMoreApp = findViewById(R.id.imgMoreApp);
        scrollView = findViewById(R.id.scrollView);

        imgWhatsup.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgfacebook.setOnClickListener(this);
        imgMoreApp.setOnClickListener(this);

        final ImageView imgButtonImage = findViewById(R.id.imgButtonImage);
        imgButtonImage.setVisibility(View.VISIBLE);
        imgButtonImage.setOnClickListener(this);
        bundle = getIntent().getExtras();
        BackImage = findViewById(R.id.BackImage);

        BackImage.setOnClickListener(this);


        // Set before loadBannerAd and AnimationUtils.loadAnimation below, both of which read
        // mContext.
        FinalImageActivity.mContext = this;

        try {

            // Any exception while setting the bitmap is only logged, and the view keeps what the
            // layout gives it.
            BackImage.setImageBitmap(CommonUtilities.FinalBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bitmapPath = extras.getString("FinalURI");
        }


        mNativeView = findViewById(R.id.nativeView);

        // The ad chain starts only when online; offline, mNativeView keeps its layout state and no
        // fallback runs.
        if (ConnectivityChangeReceiver.isConnected()) {
            loadBannerAd(true, false);
        }

        zoomOutImgAnimation = AnimationUtils.loadAnimation(mContext, R.anim.zoom_out_img_animation);
        zoomInImgAnimation = AnimationUtils.loadAnimation(mContext, R.anim.zoom_in_img_animation);
        llAdView = findViewById(R.id.llAdView);
        imgAd = findViewById(R.id.imgAd);
        imgAd.setOnClickListener(this);
        // The zoom-in starts before its listener is attached, but both listeners are set within
        // this same onCreate call, before any frame is drawn, so the first end callback is not
        // missed.
        llAdView.startAnimation(zoomInImgAnimation);

        zoomInImgAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ends alternate: in, out, in, out, with no stop condition.
                llAdView.startAnimation(zoomOutImgAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomOutImgAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAdView.startAnimation(zoomInImgAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the icon moves on by one each time. The box is
        // shown only when online with at least one circle ad; every other case hides it, and any
        // exception is dropped.
        try {

            if (ConnectivityChangeReceiver.isConnected()) {
                if (UpdateUtils.homeAdsData != null) {

                    if (UpdateUtils.homeAdsData.getAdvDetailCircleAds().size() > 0) {
                        showBlinkingAds();
                    } else {
                        llAdView.setVisibility(View.GONE);
                    }
                } else {
                    llAdView.setVisibility(View.GONE);
                }
            } else {
                llAdView.setVisibility(View.GONE);

            }

        } catch (Exception e) {
        }


    }


    /**
     * Advances the shared index before reading it and wraps only when it equals the list size.
     * With three icons and the index at 2, it becomes 3, resets to 0, and icon 0 is loaded. An
     * index already past the size makes get throw, which onResume's catch absorbs.
     */
    private void showBlinkingAds() {
        AdsConfig.blinkAdsCountnew++;
        if (AdsConfig.blinkAdsCountnew == UpdateUtils.homeAdsData.getAdvDetailCircleAds().size()) {
            AdsConfig.blinkAdsCountnew = 0;
        }

        llAdView.setVisibility(View.VISIBLE);
        String url = "http://ads.example/" + UpdateUtils.homeAdsData.getAdvDetailCircleAds().get(AdsConfig.blinkAdsCountnew).getAppIcon();
        Picasso.with(mContext).
                load(url).
                into(imgAd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Drops the loaded ad view when the screen is destroyed. Only onCreate loads it.
            mNativeView.removeAllViews();
        } catch (Exception e) {
        }

    }


    // show banner ads
    private void loadBannerAd(boolean isFb, boolean isAdmob) {

        // The flags drive a fallback chain: (true, false) requests a native ad; its onError calls
        // (false, true) for a medium-rectangle banner; that banner's failure calls (false, false),
        // which hides the container. An exception at any step hides it too.
        try {
            if (isFb) {
                GradientDrawable shape = new GradientDrawable();
                // Opaque white, giving the native ad a white bordered box.
                shape.setColor(Color.WHITE);
                // Two-pixel border in a fixed color around the native box.
                shape.setStroke(2, -12425294);
                mNativeView.setBackground(shape);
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
            } else {
                if (isAdmob) {
                    // Clears the white box left by the native attempt before the banner goes into
                    // the same container.
                    mNativeView.setBackground(null);
                    mNativeView.addView(AdsConfig.setAdmobBanner_Medium_Rectangle(mContext, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            loadBannerAd(false, false);
                        }
                    }));
                } else {
                    mNativeView.setVisibility(View.GONE);

                }
            }
        } catch (Exception e) {
            mNativeView.setVisibility(View.GONE);

        }
    }


    public void onClick(View v) {
        switch (v.getId()) {
            // Opens GalleryView without finishing this screen.
            case R.id.BackImage:
                Intent intent = new Intent(this, GalleryView.class);
                startActivity(intent);
                break;

            // Runs the same chooser share as imgShare.
            case R.id.imgMoreApp:
                shareImage();
                break;

            case R.id.imgWhatsup:
                try {
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("*/*");
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Download App From here : \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    Uri phototUri;
                    // From API 24, a FileProvider content URI with a read grant is used. Below 24,
                    // a plain file URI is used. The authority must match the provider
                    // declared as the package name plus ".fileprovider".
                    if (Build.VERSION.SDK_INT >= 24) {
                        phototUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(bitmapPath));
                        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        phototUri = Uri.fromFile(new File(bitmapPath));
                    }
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
                    try {
                        // setPackage limits the share to one app. ActivityNotFoundException
                        // means that app is absent.
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(this, "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
                    }


                } catch (Exception localException) {

                }
                break;


            case R.id.imgfacebook:
                try {
                    // Same build as the single-package share above, aimed at another package; here
                    // a missing target falls back to the chooser instead of stopping at the toast.
                    Intent facebookIntent = new Intent(Intent.ACTION_SEND);
                    facebookIntent.setType("*/*");
                    facebookIntent.setPackage("com.facebook.katana");

                    facebookIntent.putExtra(Intent.EXTRA_TEXT, "Download App From here : \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    Uri phototUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        phototUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(bitmapPath));
                        facebookIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        phototUri = Uri.fromFile(new File(bitmapPath));
                    }

                    facebookIntent.putExtra(Intent.EXTRA_STREAM, phototUri);

                    try {
                        startActivity(facebookIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(this, "Facebook have not been installed.", Toast.LENGTH_LONG).show();

                        shareImage();
                    }

                } catch (Exception localException) {

                }
                break;


            case R.id.imgShare:
                shareImage();


                break;

            case R.id.imgButtonImage:
                // Leaves this screen on the stack, unlike the back key.
                startActivity(new Intent(FinalImageActivity.this, MainActivity.class));

                break;

            case R.id.imgAd:
                try {
                    // Opens the link for the icon currently shown. The index is left as it is:
                    // showBlinkingAds advances it when the screen resumes. Any exception, such as
                    // missing ad data, is only logged.
                    RequestUtils.selectRateUs(this, UpdateUtils.homeAdsData.getAdvDetailCircleAds().get(AdsConfig.blinkAdsCountnew).getAppLink());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Same text-plus-stream share without a target package, wrapped in a chooser so the user picks
     * any matching app; a null path or provider error is only logged.
     */
    private void shareImage() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_TEXT, "Download App From here : \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
            Uri phototUri;
            if (Build.VERSION.SDK_INT >= 24) {
                phototUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(bitmapPath));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                phototUri = Uri.fromFile(new File(bitmapPath));
            }

            share.putExtra(Intent.EXTRA_STREAM, phototUri);
            startActivity(Intent.createChooser(share, "Share Image!"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity and finishes this screen instead of returning to the previous
        // one.
        Intent intent = new Intent(FinalImageActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
