/*
 * Lets the user brush a mask over the shared source image, then turns that mask into a blurred
 * brush and moves on to a frame screen. onCreate sizes an image view and a DrawingView to the
 * screen width by 140% of it, and puts the DrawingView alone in an editor frame whose drawing
 * cache is captured on OK. The brush, eraser and move buttons switch what the DrawingView accepts
 * and which slider shows. State is shared through statics: DrawingView's path lists,
 * CommonUtilities' bitmaps and canvas size, and mContext, which blur needs. A banner falls back
 * from Facebook to AdMob to StartApp, and the OK path shows an AdMob interstitial, then a StartApp
 * one, before the next activity starts.
 */
package jn.app.browser.Russianbrowser.BokehEffect.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import jn.app.browser.Russianbrowser.Dialog.ExitDialog;
import jn.app.browser.Russianbrowser.LightLeaks.activity.LightLeakesFrameActivity;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.activities.MainActivity;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;

public class cropimage extends AppCompatActivity {

    /**
     * Tutorial step, 1 to 3; step 3 resets it to 1 on dismissal, and since the dialog can't be
     * cancelled, each new dialog() call starts at step 1.
     */
    int dialogCounter = 1;
    ImageView ThemePreviewImage, imgCropedImage;
    /**
     * Static, so these hold the views of the most recently created instance.
     */
    public static ImageView ic_Help, main_mageview1,main_mageview2;
    ImageView main_image, ic_ok, ic_brush, ic_eraser, ic_redo, ic_undo, ic_Bmove;
    AppPrefs appPrefs;
    SeekBar seek_Bsize, seek_Bmove;
    /**
     * Set in onCreate to the latest instance; the static blur and the animation loaders use it.
     */
    static Context mContext;
    DrawingView drawingView;
    FrameLayout fl_editor;
    /**
     * Static and set in onCreate; the height is 140% of the width in integer math, so a 1080 px
     * wide display gives 1080 * 140 / 100 = 1512.
     */
    static int DisplayWidth, DisplayHeight;
    private Animation animation;
    AppPrefs objPrefs;
    TextView txt_Header;
    private RelativeLayout adView;
    static RelativeLayout adViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropimage);

        mContext = cropimage.this;
        appPrefs = new AppPrefs(cropimage.this);
        DisplayWidth = getWindowManager().getDefaultDisplay().getWidth();
        DisplayHeight = (DisplayWidth * 140) / 100;

        // Must follow the lines above: bindID reads DisplayWidth and DisplayHeight for the editor
        // frame, appPrefs for the header and mContext for the blink animation.
        bindID();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight);
        imgCropedImage.setLayoutParams(params);
        imgCropedImage.setImageBitmap(CommonUtilities.bitmap);

        // Same size as the image view, so strokes line up with the displayed picture.
        drawingView = new DrawingView(cropimage.this);
        drawingView.setLayoutParams(new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight));
        drawingView.touch_up3();
        drawingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        drawingView.setTouchable(true);

        // The frame's drawing cache is what ic_ok later copies as the mask; removing every child
        // leaves drawingView as its only view.
        fl_editor.setDrawingCacheEnabled(true);
        fl_editor.buildDrawingCache();
        fl_editor.removeView(drawingView);
        fl_editor.removeAllViews();
        fl_editor.addView(drawingView);

        // Turning the cache off drops the one built before drawingView was added, and rebuilding
        // captures the frame with it.
        fl_editor.setDrawingCacheEnabled(false);
        fl_editor.setDrawingCacheEnabled(true);
        fl_editor.buildDrawingCache();

        // With no stroke in DrawingView.paths the tutorial opens instead; otherwise the guide
        // images are hidden, the frame is captured as the mask, blurred into the brush bitmap, and
        // nextclick(true) starts the ad-then-navigate step.
        ic_ok.setOnClickListener(view -> {
            drawingView.touch_up2();
            if (DrawingView.paths.size() != 0) {
                main_mageview1.setVisibility(View.GONE);
                main_mageview2.setVisibility(View.GONE);
                imgCropedImage.setImageBitmap(CommonUtilities.bitmap);

                CommonUtilities.canvasHeight = DisplayHeight;
                CommonUtilities.canvasWidth = DisplayWidth;

                // copy with true makes a mutable bitmap apart from the cache, which the view can
                // rebuild or destroy later, so the shared mask keeps its own pixels.
                CommonUtilities.BitmapMask = Bitmap.createBitmap(fl_editor.getDrawingCache().copy(fl_editor.getDrawingCache().getConfig(), true));
                // 25 is the largest radius ScriptIntrinsicBlur accepts, so this is the strongest
                // blur it can give.
                CommonUtilities.mBitmapBrush = blur(CommonUtilities.BitmapMask, 25);
                nextclick(true);

            } else {

                dialog();
            }
        });

        // Set once, so the size slider works from the start; the eraser sets none of its own,
        // so this one serves both tools.
        seek_Bsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek_Bsize, int i, boolean b) {

                drawingView.setBrushSize(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek_Bsize) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seek_Bsize) {

            }
        });

        // Clearing the blink on all three tool icons before starting it on one keeps only the
        // chosen tool blinking; the brush re-enables touch and brings back the size slider.
        ic_brush.setOnClickListener(view -> {

            Animation blink = AnimationUtils.loadAnimation(mContext, R.anim.blink_animation);

            ic_brush.clearAnimation();
            ic_eraser.clearAnimation();
            ic_Bmove.clearAnimation();

            ic_brush.setAnimation(blink);

            main_mageview1.setVisibility(View.GONE);
            main_mageview2.setVisibility(View.GONE);
            seek_Bsize.setVisibility(View.VISIBLE);
            seek_Bmove.setVisibility(View.GONE);
            drawingView.setTouchable(true);
        });

        // The move tool turns off drawing and swaps the size slider for the move slider, showing
        // both guide images.
        ic_Bmove.setOnClickListener(view -> {

            Animation blink = AnimationUtils.loadAnimation(mContext, R.anim.blink_animation);

            ic_brush.clearAnimation();
            ic_eraser.clearAnimation();
            ic_Bmove.clearAnimation();

            ic_Bmove.setAnimation(blink);

            drawingView.setTouchable(false);
            seek_Bsize.setVisibility(View.GONE);
            seek_Bmove.setVisibility(View.VISIBLE);

            main_mageview1.setVisibility(View.VISIBLE);
            main_mageview2.setVisibility(View.VISIBLE);

            // Set again on each click, replacing the previous listener.
            seek_Bmove.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seek_Bmove, int i, boolean b) {

                    // brushMove takes the raw progress while the guide image moves nine pixels per
                    // step, so progress 20 puts main_mageview1 at y = 180.
                    drawingView.brushMove = i;
                    float v = main_mageview1.getY() - i;
                    Log.e("V : ", "" + v);
                    main_mageview1.setY(i * 9);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seek_Bmove) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seek_Bmove) {

                }
            });
        });

        // Same steps as the brush, plus eraser mode on the DrawingView.
        ic_eraser.setOnClickListener(view -> {

            Animation blink = AnimationUtils.loadAnimation(mContext, R.anim.blink_animation);

            ic_brush.clearAnimation();
            ic_eraser.clearAnimation();
            ic_Bmove.clearAnimation();

            ic_eraser.setAnimation(blink);

            drawingView.setTouchable(true);
            main_mageview1.setVisibility(View.GONE);
            main_mageview2.setVisibility(View.GONE);
            seek_Bsize.setVisibility(View.VISIBLE);
            seek_Bmove.setVisibility(View.GONE);

            drawingView.setTouchableeraser(true);
        });

        // Undo and redo are handled inside DrawingView.
        ic_redo.setOnClickListener(view -> drawingView.onClickRedo());

        ic_undo.setOnClickListener(view -> drawingView.onClickUndo());

        ic_Help.setOnClickListener(view -> {
            dialog();
        });

        adView = findViewById(R.id.adView);

        // Only when online; the chain starts with the Facebook banner.
        if (ConnectivityChangeReceiver.isConnected())
            loadBannerAd(true, false, false);
        else
            adView.setVisibility(View.GONE);
    }

    /**
     * Drops the banner views; any exception here is ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            adView.removeAllViews();
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Exactly one flag is true per call; a Facebook error calls back with the AdMob flag and an
     * AdMob failure with the StartApp flag, which has no fallback. An exception while adding a
     * banner hides the container.
     */
    private void loadBannerAd(boolean fbBanner, boolean admobBanner, boolean startAppBanner) {
        try {
            if (fbBanner) {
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
            } else if (admobBanner) {
                adView.addView(AdsConfig.setAdmobBanner(mContext, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadBannerAd(false, false, true);
                    }
                }));
            } else if (startAppBanner) {
                adView.addView(AdsConfig.setStartAppBanner(this));
            }
        } catch (Exception e) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * true shows an AdMob interstitial and, if that fails to load, calls itself with false for a
     * StartApp one. Each close, hide or not-displayed callback picks the next screen from the pip
     * name: "BokehPhotoFrames" opens BokehFrameActivity, "LightLeaks" opens
     * LightLeakesFrameActivity, any other value opens nothing; this activity then finishes either
     * way.
     */
    public void nextclick(boolean internet) {
        if (internet) {
            AdsConfig.setAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    if (appPrefs.getPipName().equals("BokehPhotoFrames")) {
                        startActivity(new Intent(cropimage.this, BokehFrameActivity.class));
                    } else if (appPrefs.getPipName().equals("LightLeaks")) {
                        startActivity(new Intent(cropimage.this, LightLeakesFrameActivity.class));
                    }
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    nextclick(false);
                }
            });
        } else {
            AdsConfig.setStartAppInterstitialAds(this, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                    if (appPrefs.getPipName().equals("BokehPhotoFrames")) {
                        startActivity(new Intent(cropimage.this, BokehFrameActivity.class));
                    } else if (appPrefs.getPipName().equals("LightLeaks")) {
                        startActivity(new Intent(cropimage.this, LightLeakesFrameActivity.class));
                    }
                    finish();
                }

                @Override
                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                // Navigates as adHidden does, so an ad that never shows still leads to the next
                // screen.
                @Override
                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    if (appPrefs.getPipName().equals("BokehPhotoFrames")) {
                        startActivity(new Intent(cropimage.this, BokehFrameActivity.class));
                    } else if (appPrefs.getPipName().equals("LightLeaks")) {
                        startActivity(new Intent(cropimage.this, LightLeakesFrameActivity.class));
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Looks up the views and applies the saved frame name and current mask; the brush icon starts
     * blinking as the default tool.
     */
    private void bindID() {

        main_mageview1 = findViewById(R.id.main_mageview1);
        main_mageview2 = findViewById(R.id.main_mageview2);
        main_image = findViewById(R.id.main_mageview);
        ic_Help = findViewById(R.id.ic_Help);
        ic_ok = findViewById(R.id.ic_ok);

        seek_Bsize = findViewById(R.id.seek_Bsize);
        seek_Bmove = findViewById(R.id.seek_Bmove);
        ic_brush = findViewById(R.id.ic_brush);
        ic_Bmove = findViewById(R.id.ic_brush_move);
        ic_redo = findViewById(R.id.ic_redo);
        ic_undo = findViewById(R.id.ic_undo);
        ic_eraser = findViewById(R.id.ic_eraser);

        // Shows whatever CommonUtilities.BitmapMask holds when the screen opens, which
        // onBackPressed's Yes sets to null.
        main_image.setImageBitmap(CommonUtilities.BitmapMask);

        fl_editor = findViewById(R.id.fl_Editor);
        imgCropedImage = findViewById(R.id.imgCropedImage);
        // Uses the sizes onCreate computed before calling bindID.
        fl_editor.setLayoutParams(new FrameLayout.LayoutParams(DisplayWidth, DisplayHeight));

        adViewContainer = findViewById(R.id.adViewContainer);

        txt_Header = findViewById(R.id.txt_Header);
        txt_Header.setText(appPrefs.getFrameName());

        Animation blink = AnimationUtils.loadAnimation(mContext, R.anim.blink_animation);
        ic_brush.setAnimation(blink);

        ic_Bmove.clearAnimation();
        ic_eraser.clearAnimation();

        objPrefs = new AppPrefs(cropimage.this);
        // The tutorial shows on first open: a stored "false", "" or " " all count as not yet seen,
        // and the flag is then saved as "true".
        if (objPrefs.getisTutorialDialog().equals("false") || objPrefs.getisTutorialDialog().equals("") ||
                objPrefs.getisTutorialDialog().equals(" ")) {
            dialog();
            objPrefs.setisTutorialDialog("true");
        }
    }

    /**
     * Builds a new, non-cancellable three-step tutorial on each call; the button advances
     * dialogCounter, so the dialog can only close from step 3.
     */
    public void dialog() {

        Dialog dialog = new Dialog(cropimage.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.information_dialog);
        CardView cardView = dialog.findViewById(R.id.card_view);

        FrameLayout.LayoutParams mLinerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mLinerParams.setMargins(30, 50, 30, 50);

        FrameLayout getStartedButton = dialog.findViewById(R.id.GetStarted);
        TextView txtThemeName = dialog.findViewById(R.id.txtThemeName);
        ImageView stepButton = dialog.findViewById(R.id.txtStepButton);
        // Kept in a field because the animation-end callback swaps its image.
        ThemePreviewImage = dialog.findViewById(R.id.ThemePreviewImage);

        getStartedButton.setOnClickListener(view -> {
            // Step 1 animates the preview and shows the brushing instructions; step 2 animates it
            // again, enlarges the text and switches the button to the done image; step 3 closes.
            switch (this.dialogCounter) {
                case 1:
                    dialogCounter = 2;
                    animateThemePreviewImage(1);
                    txtThemeName.setText("Brush the Area that Remains in Focus. Draw Brush on those places which you want to Expose and Display. Rest of area will be Blast with Shimmer Color Spots.");
                      break;

                case 2:
                    dialogCounter = 3;
                    animateThemePreviewImage(2);
                    txtThemeName.setTextSize(20);
                    stepButton.setImageResource(R.drawable.dialog_done);
                    txtThemeName.setText("GET THE RESULT");
                      break;

                case 3:
                    dialog.dismiss();
                    dialogCounter = 1;
            }
        });


        dialog.setCancelable(false);
        dialog.show();
    }

    private void animateThemePreviewImage(int flag) {
        flyRightToLeft(ThemePreviewImage, flag);
    }

    /**
     * Plays the outgoing animation; at its end the preview image is replaced by flag, 1 for the
     * first step image and 2 for the second, and flyLeftToRight plays the return.
     */
    public void flyRightToLeft(View view, int flag) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.tutorial_dialog_left_to_right);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the listener through the shared field before flyLeftToRight replaces that
                // field.
                cropimage.this.animation.setAnimationListener(null);
                view.clearAnimation();
                if (flag == 1) {
                    ThemePreviewImage.setImageResource(R.drawable.imgstep1);
                } else if (flag == 2) {
                    ThemePreviewImage.setImageResource(R.drawable.img_privacy_dialog);
                }
                flyLeftToRight(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Static because it needs only mContext, which the latest instance set. U8_4 means four 8-bit
     * channels, so source must be ARGB_8888. The output has the input's size and config, and
     * radius must be above 0 and at most 25.
     */
    @SuppressLint("NewApi")
    public static Bitmap blur(Bitmap source, int radius) {

        // Uses the static mContext, so blur works only after some instance's onCreate has run.
        RenderScript rs = RenderScript.create(mContext);
        Bitmap outBitmap = Bitmap.createBitmap(source);

        final Allocation input = Allocation.createFromBitmap(rs, source);
        final Allocation output = Allocation.createFromBitmap(rs, outBitmap);

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);

        // Runs the blur from input into output; copyTo then writes the result into outBitmap.
        script.forEach(output);

        output.copyTo(outBitmap);
        // Frees the context's native allocations and script.
        rs.destroy();

        return outBitmap;
    }

    /**
     * Plays the return animation and detaches its own listener when it ends.
     */
    public void flyLeftToRight(View view) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.tutorial_dialog_right_to_left);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cropimage.this.animation.setAnimationListener(null);
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Confirmation before leaving; Yes clears the shared stroke lists and mask, then opens
     * MainActivity.
     */
    @Override
    public void onBackPressed() {
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setDialogType(4);
        exitDialog.setAnimationEnable(true);
        exitDialog.setTitleText("Start Service");
        exitDialog.setContentText("Application require permission to get news updates about this application");
        exitDialog.setPositiveListener("Yes", dialog -> {
            dialog.dismiss();
            System.gc();
            try {
                // The path lists are static on DrawingView, so without clearing them the next
                // editor would start with these strokes.
                DrawingView.paths.clear();
                DrawingView.undonePaths.clear();
                CommonUtilities.BitmapMask = null;
            } catch (Exception ex) {
            }

            startActivity(new Intent(cropimage.this, MainActivity.class));
        });
        exitDialog.setNegativeListener("No", dialog -> {
            dialog.dismiss();
        });
        exitDialog.show();
    }
}
