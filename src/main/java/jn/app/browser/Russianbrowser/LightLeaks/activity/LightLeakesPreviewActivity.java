/*
 * Lets the user pick a gallery image, crop it with UCrop, fit it to the screen and go on to the
 * next editing screen, often after an interstitial ad. The flow runs through onActivityResult.
 * pickFromGallery's result starts startCropActivity, and the crop comes back to handleCropResult.
 * handleCropResult scales the image into CommonUtilities.bitmap and a half-size BlurBitmap. The
 * public static counter and Cat fields, which this class only reads, choose the crop ratio and
 * whether the ad flow runs. The protected previewFragment and nextScreen hooks let subclasses swap
 * the hosted fragment and the screen that follows.
 */
package jn.app.browser.Russianbrowser.LightLeaks.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;

import jn.app.browser.Russianbrowser.BokehEffect.activity.cropimage;
import jn.app.browser.Russianbrowser.LightLeaks.fragment.LightLeakesPreviewFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.Utils.UpdateUtils;
import jn.app.browser.Russianbrowser.activities.FullScreenAdBasic;
import jn.app.browser.Russianbrowser.activities.FullScreenAdGradient;
import jn.app.browser.Russianbrowser.activities.FullScreenAdRoundRect;
import jn.app.browser.Russianbrowser.activities.MainActivity;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;

public class LightLeakesPreviewActivity extends AppCompatActivity {

    public static AppCompatActivity activity;
    /**
     * Request code for the gallery chooser. The crop result comes back as UCrop.REQUEST_CROP and
     * the full-screen ad screens as 200.
     */
    private static final int REQUEST_SELECT_PICTURE = 0x01;
    /**
     * A fixed name, so each crop overwrites the same cache file.
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    /**
     * Read in startCropActivity to choose the crop options; Cat plays the matching role in
     * handleCropResult.
     */
    public  static int counter = 0 ;
    private String TAG = "BokehFrameActivity";
    public static int Cat=0;
    AppPrefs appPrefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_activity_main2);
        activity=this;

        appPrefs = new AppPrefs(this);
        // The hosted fragment comes from previewFragment, so a subclass only overrides that hook
        // to host a different one.
        Fragment fragment = previewFragment();
        appPrefs.getPipName();
        getSupportFragmentManager().beginTransaction().replace(R.id.Container, fragment).commit();


    }

    @Override
    public void onBackPressed() {

        Fragment fregment = getSupportFragmentManager().findFragmentById(R.id.Container);
        getSupportFragmentManager();
        if (fregment instanceof LightLeakesPreviewFragment) {
            // Unless the preview fragment's DialogCounter is 1, back closes this screen and opens
            // MainActivity with a slide transition; when it is 1 the press is consumed.
            if (LightLeakesPreviewFragment.DialogCounter != 1) {

                finish();
                Intent p = new Intent(this, MainActivity.class);
                startActivity(p);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        } else {
            super.onBackPressed();
        }


    }


    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {

            try {
                // The cropped image is loaded into the shared static bitmap, and every scaling
                // pass below replaces that same field.
                CommonUtilities.bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                Display display = getWindowManager().getDefaultDisplay();

                int width = display.getWidth();
                int height = display.getHeight();

                // Portrait and landscape crops go through the same four aspect-keeping passes in a
                // different order, each computing the product first and dividing after. For a
                // 1080x1920 screen and a 2000x3000 crop: height 3000>1920 gives 1280x1920; width
                // 1280>1080 gives 1080x1620; height 1620<1920 gives 1280x1920. The last pass
                // leaves the height matching the screen.
                if(CommonUtilities.bitmap.getHeight()>CommonUtilities.bitmap.getWidth())
                {
                    if(CommonUtilities.bitmap.getHeight()>height)
                    {
                        int Propotonatwidth = CommonUtilities.bitmap.getWidth()*height;
                        CommonUtilities.bitmap = CommonUtilities.scaleBitmap(CommonUtilities.bitmap, Propotonatwidth/CommonUtilities.bitmap.getHeight(), height);
                    }
                    if(CommonUtilities.bitmap.getWidth()>width)
                    {
                        int Propotonatheight = CommonUtilities.bitmap.getHeight()*width;
                        CommonUtilities.bitmap = CommonUtilities.scaleBitmap(CommonUtilities.bitmap, width, Propotonatheight/CommonUtilities.bitmap.getWidth());
                    }
                    if(CommonUtilities.bitmap.getWidth()<width)
                    {
                        int Propotonatheight = CommonUtilities.bitmap.getHeight()*width;
                        CommonUtilities.bitmap = CommonUtilities.scaleBitmap(CommonUtilities.bitmap, width, Propotonatheight/CommonUtilities.bitmap.getWidth());
                    }
                    if(CommonUtilities.bitmap.getHeight()<height)
                    {
                        int Propotonatwidth = CommonUtilities.bitmap.getWidth()*height;
                        CommonUtilities.bitmap = CommonUtilities.scaleBitmap(CommonUtilities.bitmap, Propotonatwidth/CommonUtilities.bitmap.getHeight(), height);
                    }

                }
                else
                {
                    // Landscape checks width first. A 3000x2000 crop on a 1080x1920 screen becomes
                    // 1080x720, and then, because 720 is below 1920, it becomes 2880x1920.
                    if(CommonUtilities.bitmap.getWidth()>width)
                    {
                        int Propotonatheight = CommonUtilities.bitmap.getHeight()*width;
                        CommonUtilities.bitmap = CommonUtilities.scaleBitmap(CommonUtilities.bitmap, width, Propotonatheight/CommonUtilities.bitmap.getWidth());
                    }
                    if(CommonUtilities.bitmap.getHeight()>height)
                    {
                        int Propotonatwidth = CommonUtilities.bitmap.getWidth()*height;
                        CommonUtilities.bitmap = CommonUtilities.scaleBitmap(CommonUtilities.bitmap, Propotonatwidth/CommonUtilities.bitmap.getHeight(), height);
                    }

                    if(CommonUtilities.bitmap.getWidth()<width)
                    {
                        int Propotonatheight = CommonUtilities.bitmap.getHeight()*width;
                        CommonUtilities.bitmap = CommonUtilities.scaleBitmap(CommonUtilities.bitmap, width, Propotonatheight/CommonUtilities.bitmap.getWidth());
                    }
                    if(CommonUtilities.bitmap.getHeight()<height)
                    {
                        int Propotonatwidth = CommonUtilities.bitmap.getWidth()*height;
                        CommonUtilities.bitmap = CommonUtilities.scaleBitmap(CommonUtilities.bitmap, Propotonatwidth/CommonUtilities.bitmap.getHeight(), height);
                    }
                }

                // A half-size copy is kept as BlurBitmap, so 1280x1920 gives 640x960.
                int blurWidth = CommonUtilities.bitmap.getWidth()*50/100;
                int blurHeight = CommonUtilities.bitmap.getHeight()*50/100;
                CommonUtilities.BlurBitmap = scaleBitmap(CommonUtilities.bitmap,blurWidth,blurHeight);
            }
            catch (Exception e) {
                // No picture to go on with: the grid stays, as for a missing crop result.
                e.printStackTrace();
                Toast.makeText(LightLeakesPreviewActivity.this, "Cannot retrieve cropped image", Toast.LENGTH_SHORT).show();
                return;
            }


            // Only when Cat is 1 is the scaled bitmap also kept as Orizanal and the ad and
            // cropimage flow started; that flow finishes the activity once cropimage starts, so a
            // full-screen ad's result still comes back here.
            if(Cat==1) {
                CommonUtilities.Orizanal=CommonUtilities.bitmap;
                confirmCropAction();
            } else {
                finish();
            }
        } else {
            Toast.makeText(LightLeakesPreviewActivity.this, "Cannot retrieve cropped image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The fragment this screen hosts. The PhotoLab and PhotoMagic preview screens host their own.
     */
    protected Fragment previewFragment() {
        return new LightLeakesPreviewFragment();
    }

    /**
     * The screen that follows the crop. The PhotoLab and PhotoMagic preview screens open their
     * own editors.
     */
    protected Class<?> nextScreen() {
        return cropimage.class;
    }

    /**
     * Finishing right after starting the next screen removes this screen from the back stack.
     */
    private void startNextScreen() {
        startActivity(new Intent(LightLeakesPreviewActivity.this, nextScreen()));
        finish();
    }

    /**
     * Rotates among four ad sources using the shared fbamstqctCount: 0 Facebook, 1 AdMob, 2
     * StartApp, 3 full-screen house ad. Each opens the next screen when its ad closes or fails.
     * The count advances as soon as an ad is requested, not when it closes, and wraps from 4 back
     * to 0. Offline, the next screen opens at once and the count is left as it is.
     */
    private void confirmCropAction() {

        if (ConnectivityChangeReceiver.isConnected()) {

            if(AdsConfig.fbamstqctCount == 0) {
                // If the Facebook interstitial has not loaded, no ad is shown and the next screen
                // opens directly.
                if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {

                    AdsConfig.setFBInterstitial(new InterstitialAdListener() {

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {


                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            startNextScreen();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {

                            startNextScreen();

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

                }else
                {
                    startNextScreen();
                }
            }
            else if(AdsConfig.fbamstqctCount == 1) {
                AdsConfig.setAdmobInterstitial(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        startNextScreen();

                    }

                    @Override
                    public void onAdClosed() {

                        startNextScreen();

                    }

                });
            }
            else if(AdsConfig.fbamstqctCount == 2) {

                AdsConfig.setStartAppInterstitialAds( LightLeakesPreviewActivity.this, StartAppAd.AdMode.AUTOMATIC,new AdDisplayListener() {

                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {

                        startNextScreen();

                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                        startNextScreen();

                    }

                });

            }
            else if (AdsConfig.fbamstqctCount == 3) {

                // House ad screens are used only when fullAdData exists. They are started for
                // request 200, so onActivityResult opens the next screen when they return.
                if (UpdateUtils.fullAdData != null) {
                    // fullqctAdCount cycles 1 Basic, 2 Gradient, 3 RoundRect; at 3 it is zeroed
                    // before the increment below, so it goes back to 1. With any other value no ad
                    // screen starts and the count only advances.
                    if (AdsConfig.fullqctAdCount == 1) {
                        startActivityForResult(new Intent(LightLeakesPreviewActivity.this, FullScreenAdBasic.class).putExtra("resultCode",200), 200);
                    } else if (AdsConfig.fullqctAdCount == 2) {
                        startActivityForResult(new Intent(LightLeakesPreviewActivity.this, FullScreenAdGradient.class).putExtra("resultCode",200), 200);
                    } else if (AdsConfig.fullqctAdCount == 3) {
                        AdsConfig.fullqctAdCount = 0;
                        startActivityForResult(new Intent(LightLeakesPreviewActivity.this, FullScreenAdRoundRect.class).putExtra("resultCode", 200), 200);
                    }
                    AdsConfig.fullqctAdCount = AdsConfig.fullqctAdCount + 1;

                } else {
                    startNextScreen();
                }

            }else {
                // Any count outside 0 to 3 skips ads entirely.
                startNextScreen();
            }

            AdsConfig.fbamstqctCount = AdsConfig.fbamstqctCount + 1;
            if (AdsConfig.fbamstqctCount > 3) {
                AdsConfig.fbamstqctCount = 0;
            }
        }
        else
        {
            startNextScreen();
        }
    }
    /**
     * Draws the source through a scale matrix onto a new ARGB_8888 bitmap with filtering, so any
     * target size is forced without keeping aspect ratio. For example, 1280x1920 to 640x960 scales
     * by 0.5 on both axes.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix m = new Matrix();
        m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight());
        canvas.setMatrix(m);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    private void startCropActivity(@NonNull Uri uri) {

        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME
                + ".jpg";
        // The crop output goes to the fixed file in the app's cache directory.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        UCrop.Options options = new UCrop.Options();
        // counter chooses the crop setup: 1 a fixed square, 2 a single 3:4 choice, 3 five ratios
        // with 2:1 (index 2) preselected, 4 free-style. All four use JPEG at quality 100 with
        // bottom controls shown. Any other value starts UCrop without these options.
        switch (counter)
        {
            case 1:
                uCrop = uCrop.withAspectRatio(1, 1);
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(false);
                options.setFreeStyleCropEnabled(false);
                uCrop = uCrop.withOptions(options);
                break;

            case 2:
                options = new UCrop.Options();

                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(false);
                options.setFreeStyleCropEnabled(false);
                options.setAspectRatioOptions(0,
                        new AspectRatio("3:4", 3, 4));
                uCrop = uCrop.withOptions(options);
                break;

            case 3:
                options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(false);
                options.setFreeStyleCropEnabled(false);
                options.setAspectRatioOptions(2,
                        new AspectRatio("4:3", 4, 3),
                        new AspectRatio("16:9", 16, 9),
                        new AspectRatio("2:1", 2, 1),
                        new AspectRatio("7:3", 7, 3),
                        new AspectRatio("24:9", 24, 9));
                uCrop = uCrop.withOptions(options);
                break;
            case 4:
                UCrop.Options options1 = new UCrop.Options();
                options1.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options1.setCompressionQuality(100);
                options1.setHideBottomControls(false);
                options1.setFreeStyleCropEnabled(true);
                uCrop = uCrop.withOptions(options1);
                break;
        }
        // UCrop returns to this activity's onActivityResult with UCrop.REQUEST_CROP.
        uCrop.start(this);

    }

    /**
     * Static so it can be called without an instance. It launches through the stored activity, so
     * the chooser result reaches that instance's onActivityResult as REQUEST_SELECT_PICTURE.
     */
    public static void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECT_PICTURE);
    }

    private void handleCropError(@NonNull Intent result) {
        // Shows the library's error message when one is attached, otherwise a generic message.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(LightLeakesPreviewActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(LightLeakesPreviewActivity.this, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A picked image goes to cropping, a finished crop to handleCropResult and a crop error to
     * handleCropError. Request 200 from any full-screen ad screen opens the next screen whatever
     * its result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {

                if (data.getData() != null) {
                        startCropActivity(data.getData());


                } else {
                    Toast.makeText(LightLeakesPreviewActivity.this, "Cannot Retrieve Selected Image", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        }
        // Checked apart from the RESULT_OK branch, since RESULT_ERROR is a separate result code.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        if (requestCode == 200){
            startNextScreen();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
