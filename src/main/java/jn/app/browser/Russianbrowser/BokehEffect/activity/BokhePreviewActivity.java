/*
 * Shows BokehPreviewFragment and takes a picked image through gallery selection, uCrop cropping
 * and screen fitting. pickFromGallery starts a chooser on the static activity. onActivityResult
 * sends the chosen Uri to startCropActivity, whose aspect setup depends on the static counter, and
 * passes the crop back to handleCropResult. That method writes the fitted image to
 * CommonUtilities.bitmap and a half-size copy to BlurBitmap. When Cat is 1 it also sets Orizanal
 * and calls confirmCropAction, which may show an interstitial before starting cropimage; after any
 * successful load the activity finishes a second later.
 */
package jn.app.browser.Russianbrowser.BokehEffect.activity;

import static jn.app.browser.Russianbrowser.Utils.CommonUtilities.BlurBitmap;
import static jn.app.browser.Russianbrowser.Utils.CommonUtilities.Orizanal;
import static jn.app.browser.Russianbrowser.Utils.CommonUtilities.bitmap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;

import jn.app.browser.Russianbrowser.BokehEffect.fragment.BokehPreviewFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.activities.MainActivity;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;

public class BokhePreviewActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate; pickFromGallery launches the chooser from this instance, so an
     * instance must have been created first.
     */
    public static AppCompatActivity activity;
    public static Bitmap bmpBlend;
    /**
     * Base name of the crop output; startCropActivity appends ".jpg" and writes to the cache
     * directory, so each crop overwrites the previous file.
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    /**
     * Request code of the gallery chooser, matched in onActivityResult to tell it apart from
     * uCrop's REQUEST_CROP.
     */
    private static final int REQUEST_SELECT_PICTURE = 1;
    /**
     * Selects the crop setup in startCropActivity; values 1 to 4 have cases, and any other value
     * leaves uCrop's defaults.
     */
    public static int counter;
    /**
     * When 1, a successfully loaded crop is also stored in Orizanal and leads on to cropimage.
     */
    public static int Cat;

    /**
     * Log tag used by handleCropError.
     */
    private String TAG = "BokehFrameActivity";
    AppPrefs appPrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_activity_main2);
        activity = this;
        appPrefs = new AppPrefs(this);
        appPrefs.getPipName();
        BokehPreviewFragment fragment = new BokehPreviewFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace drops whatever fragment the container already holds.
        fragmentTransaction.replace(R.id.Container, fragment).commit();


    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.Container);
        getSupportFragmentManager();
        if (fragment instanceof BokehPreviewFragment) {
            // DialogCounter 1 makes back do nothing; otherwise MainActivity is started without
            // this activity being finished here.
            if (BokehPreviewFragment.DialogCounter != 1) {
                startActivity(new Intent(this, MainActivity.class));
            }
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Loads the uCrop output into the shared CommonUtilities.bitmap and resizes it against the
     * screen size.
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            try {

                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                Display display = getWindowManager().getDefaultDisplay();
                int Width = display.getWidth();
                int Height = display.getHeight();

                // Both branches shrink the image to fit the screen, then enlarge it to cover the
                // screen; the last step always leaves the height equal to the screen height, with
                // aspect kept up to integer truncation. Portrait example on 1080x1920: 3000x4000
                // becomes 1440x1920, then 1080x1440, then 1440x1920 again.
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    if (bitmap.getHeight() > Height) {
                        int newVal = bitmap.getWidth() * Height / bitmap.getHeight();
                        bitmap = CommonUtilities.scaleBitmap(bitmap, newVal, Height);
                    }
                    if (bitmap.getWidth() > Width) {
                        int newVal = bitmap.getHeight() * Width / bitmap.getWidth();
                        bitmap = CommonUtilities.scaleBitmap(bitmap, Width, newVal);
                    }
                    if (bitmap.getWidth() < Width) {
                        int newVal = bitmap.getHeight() * Width / bitmap.getWidth();
                        bitmap = CommonUtilities.scaleBitmap(bitmap, Width, newVal);
                    }
                    if (bitmap.getHeight() < Height) {
                        int newVal = bitmap.getWidth() * Height / bitmap.getHeight();
                        bitmap = CommonUtilities.scaleBitmap(bitmap, newVal, Height);
                    }
                } else {
                    // Landscape or square images fit the width first. Example on 1080x1920:
                    // 4000x3000 becomes 1080x810, and height 810 is then raised to 1920, giving
                    // 2560x1920.
                    if (bitmap.getWidth() > Width) {
                        int newVal = bitmap.getHeight() * Width / bitmap.getWidth();
                        bitmap = CommonUtilities.scaleBitmap(bitmap, Width, newVal);
                    }
                    if (bitmap.getHeight() > Height) {
                        int newVal = bitmap.getWidth() * Height / bitmap.getHeight();
                        bitmap = CommonUtilities.scaleBitmap(bitmap, newVal, Height);
                    }

                    if (bitmap.getWidth() < Width) {
                        int newVal = bitmap.getHeight() * Width / bitmap.getWidth();
                        bitmap = CommonUtilities.scaleBitmap(bitmap, Width, newVal);
                    }
                    if (bitmap.getHeight() < Height) {
                        int newVal = bitmap.getWidth() * Height / bitmap.getHeight();
                        bitmap = CommonUtilities.scaleBitmap(bitmap, newVal, Height);
                    }
                }

                // Half-size copy made with this class's scaleBitmap, so 2560x1920 gives 1280x960;
                // the integer division rounds odd sizes down.
                BlurBitmap = scaleBitmap(bitmap ,(bitmap .getWidth() * 50 / 100),(bitmap .getHeight() * 50 / 100));

            } catch (Exception e) {
                e.printStackTrace();
                // The brush screen is not opened with a missing or stale image.
                Toast.makeText(this, "Cannot retrieve cropped image", Toast.LENGTH_SHORT).show();
                return;
            }


            // Only Cat 1 continues to cropimage; for other values the prepared bitmaps stay in
            // CommonUtilities and the activity just closes.
            if(Cat == 1) {

                Orizanal = bitmap;
                confirmCropAction();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

            }
            // The Handler uses the calling thread's looper; finish runs one second later whether
            // or not Cat was 1.
            new Handler().postDelayed(() -> finish(), 1000);
        } else {
            // Reached when uCrop returned no output Uri.
            Toast.makeText(this, "Cannot retrieve cropped image", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts cropimage at once when there is no connection, when the count is above 2, or when the
     * Facebook ad is not loaded; in the other ad cases it starts only from the ad's close or
     * failure callback.
     */
    private void confirmCropAction() {
        if (ConnectivityChangeReceiver.isConnected()) {
            // Rotate between the ad networks on each call
            if (AdsConfig.fbamstqctCount == 0) {
                if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                        // The Facebook ad is used only if already loaded; its displayed, loaded,
                        // clicked and impression callbacks do nothing.
                        AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                startActivity(new Intent(BokhePreviewActivity.this
                                        , cropimage.class));
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                startActivity(new Intent(BokhePreviewActivity.this
                                        , cropimage.class));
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
                    startActivity(new Intent(BokhePreviewActivity.this
                            , cropimage.class));
                }
            } else if (AdsConfig.fbamstqctCount == 1) {
                // Closing the AdMob ad or a load failure both lead to cropimage.
                AdsConfig.setAdmobInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(BokhePreviewActivity.this
                                , cropimage.class));
                    }
                    @Override
                    public void onAdFailedToLoad(int i) {
                        startActivity(new Intent(BokhePreviewActivity.this
                                , cropimage.class));
                    }
                });
            } else if (AdsConfig.fbamstqctCount == 2) {
                // Both adHidden and adNotDisplayed start cropimage, so it opens whether or not the
                // StartApp ad appears.
                AdsConfig.setStartAppInterstitialAds(this, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                        startActivity(new Intent(BokhePreviewActivity.this
                                , cropimage.class));
                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                        startActivity(new Intent(BokhePreviewActivity.this
                                , cropimage.class));
                    }
                });
            } else {
                startActivity(new Intent(BokhePreviewActivity.this
                        , cropimage.class));
            }
            // The count runs 0, 1, 2 and wraps to 0 after 2, so the next call uses the next
            // network; it is not advanced while offline.
            AdsConfig.fbamstqctCount++;
            if (AdsConfig.fbamstqctCount > 2) {
                AdsConfig.fbamstqctCount = 0;
            }
        } else {
            startActivity(new Intent(BokhePreviewActivity.this
                    , cropimage.class));
        }
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the wanted size, using a scale matrix
     * anchored at the top-left corner and filtered sampling. X and Y scale separately, so unequal
     * ratios distort the image. A wanted size of 0 makes createBitmap throw.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);

        float scaleX = (float) wantedWidth / bitmap.getWidth();
        float scaleY = (float) wantedHeight / bitmap.getHeight();

        Matrix m = new Matrix();
        m.setScale(scaleX, scaleY, 0, 0);

        Canvas canvas = new Canvas(output);
        canvas.setMatrix(m);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }



    private void startCropActivity(@NonNull Uri uri) {
        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;

        destinationFileName += ".jpg";
        UCrop.Options options = new UCrop.Options();
        // Every case writes to the same cache file, and the options are set per case.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        switch (counter) {
            case 1:
                // Case 1 forces a 1:1 crop.
                uCrop.withAspectRatio(1.0f, 1.0f);
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(false);
                options.setFreeStyleCropEnabled(false);
                uCrop = uCrop.withOptions(options);
                break;
            case 2:
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(false);
                options.setFreeStyleCropEnabled(false);
                // Case 2 offers only 3:4, selected by index 0.
                options.setAspectRatioOptions(0,
                        new AspectRatio("3:4", 3, 4));
                uCrop = uCrop.withOptions(options);
                break;
            case 3:
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(false);
                options.setFreeStyleCropEnabled(false);
                // Index 2 selects 2:1 as the default among the five offered ratios.
                options.setAspectRatioOptions(2,
                        new AspectRatio("4:3", 4, 3),
                        new AspectRatio("16:9", 16, 9),
                        new AspectRatio("2:1", 2, 1),
                        new AspectRatio("7:3", 7, 3),
                        new AspectRatio("24:9", 24, 9));
                uCrop = uCrop.withOptions(options);
                break;
            case 4:
                options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(false);
                // Case 4 lets the crop frame be dragged freely with no preset ratio.
                options.setFreeStyleCropEnabled(true);
                uCrop = uCrop.withOptions(options);
                break;
        }

        // The result returns to onActivityResult with UCrop.REQUEST_CROP.
        uCrop.start(BokhePreviewActivity.this);
    }

    /**
     * Static, so it can be called without an instance; it uses the activity field, and the chosen
     * image returns to that instance's onActivityResult with REQUEST_SELECT_PICTURE.
     */
    public static void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECT_PICTURE);
    }

    private void handleCropError(@NonNull Intent result) {
        // Shows uCrop's error message when it supplies an error, else a generic toast.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(BokhePreviewActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are routed; a cancelled pick or crop does nothing beyond the
        // super call.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {
                final Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    startCropActivity(data.getData());
                } else {
                    Toast.makeText(BokhePreviewActivity.this, "Cannot Retrieve Selected Image", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        }
        // uCrop reports a failed crop with its own result code, which is checked separately from
        // RESULT_OK.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
