/*
 * Shows the files in the PhotoLab/Gallery folder on external storage as a three-column grid,
 * newest first, and sends the user back to MainActivity from the home button, sometimes after an
 * interstitial ad. onCreate opens a blocking progress dialog and fills arListGallery through
 * fillData. It then shows either the no-data panel or the grid adapter, and finally requests a
 * banner. The adapter reads arListGallery by position, and a tap opens GalleryFullView with that
 * file's name. Ad choices go through static counters in AdsConfig, which keep their values across
 * calls and instances and advance on each use.
 */
package jn.app.browser.Russianbrowser.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.RequestUtils;
import jn.app.browser.Russianbrowser.Utils.UpdateUtils;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;

public class GalleryView extends AppCompatActivity implements View.OnClickListener {
    Activity activity;
    public ArrayList<ImageDetails> arListGallery;
    /**
     * Static, so each showProgress call replaces the reference; dismissProgress reads it and
     * throws if showProgress has not run first.
     */
    public static ProgressDialog progressDialog;
    LinearLayout LL_NoDataFound;
    private RelativeLayout adView;

    /**
     * Screen width in pixels, read by onBindViewHolder to size each grid cell.
     */
    int DisplayWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_view);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayWidth = display.getWidth();

        ImageView imgButtonImage = findViewById(R.id.imgButtonImage);
        imgButtonImage.setImageResource(R.drawable.ic_home);
        imgButtonImage.setOnClickListener(this);

        TextView txtHeaderName = findViewById(R.id.txtHeaderName);
        txtHeaderName.setText("App Gallery");
        activity = this;

        LL_NoDataFound = findViewById(R.id.LL_NoDataFound);
        LL_NoDataFound.setOnClickListener(this);
        // The dialog is dismissed in both branches below once the list is built.
        showProgress();
        arListGallery = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        fillData();
        // The list is empty when the folder is missing, unreadable or has no entries; tapping the
        // no-data panel goes home through onClick.
        if (arListGallery.size() == 0) {
            LL_NoDataFound.setVisibility(View.VISIBLE);
            dismissProgress();
        } else {
            LL_NoDataFound.setVisibility(View.GONE);
            recyclerView.setAdapter(new GalleryViewAdapter());
            dismissProgress();
        }
        loadBanner();

    }

    private void loadBanner() {
        adView = findViewById(R.id.adView);
        // A banner is requested only when connected; otherwise the container is hidden so it takes
        // no space.
        if (ConnectivityChangeReceiver.isConnected()) {
            loadBannerAd(true, false, false);
        } else {
            adView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Drops any banner view added by loadBannerAd; any exception here is ignored.
            adView.removeAllViews();
        } catch (Exception e) {


        }
    }

    // Tries Facebook first, then falls back to AdMob, then StartApp.
    private void loadBannerAd(boolean loadFBAd, boolean loadAdmobAd, boolean loadStartapp) {
        // The flags pick one network per call; each failure callback calls back in with the next
        // flag set, so at most one network is active at a time. Any exception while setting up
        // hides the container.
        try {
            if (loadFBAd) {

                AdsConfig.setFbNativeBanner(getApplicationContext(), adView, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError) {

                        // A Facebook load error moves on to AdMob.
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

            } else if (loadAdmobAd) {
                adView.addView(AdsConfig.setAdmobBanner(getApplicationContext(), new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // An AdMob failure moves on to StartApp, which is the last step and has no
                        // fallback.
                        loadBannerAd(false, false, true);
                    }
                }));
            } else if (loadStartapp) {

                adView.addView(AdsConfig.setStartAppBanner(this));
            }
        } catch (Exception e) {
            adView.setVisibility(View.GONE);
        }
    }

    public void dismissProgress() {
        // Avoids dismissing a dialog that is already closed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void fillData() {
        try {
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/PhotoLab/Gallery");

                // listFiles returns null when the path is not a readable directory; files.length
                // then throws a NullPointerException, which the catch below turns into the no-data
                // panel.
                File[] files = file.listFiles();
                if (files.length > 0) {
                    // Newest first, by last-modified time.
                    Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                    // No filter by type or extension is applied, so every entry in the folder
                    // becomes a grid item.
                    for (int i = 0; i < files.length; i++) {
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
                            formatter.format(new Date(files[i].lastModified()));
                            ImageDetails imageDetails = new ImageDetails();
                            // Only the bare file name is kept; it is later passed as the FileName
                            // extra to the full view.
                            imageDetails.ImageName = files[i].getName();
                            imageDetails.uri = Uri.fromFile(files[i]);
                            arListGallery.add(imageDetails);
                        } catch (Exception e) {
                            // A failure on one file skips that file and keeps the rest.
                            e.printStackTrace();
                        }
                    }
                }

        } catch (NullPointerException e) {
            LL_NoDataFound.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }
    }

    public void showProgress() {
        // A new dialog is made on each call; being non-cancelable, it stays up until
        // dismissProgress closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAd:
                try {
                    // Opens the app link at the current index of the circle-ads list; a null or
                    // short list throws, and the exception is only printed.
                    RequestUtils.selectRateUs(GalleryView.this, UpdateUtils.homeAdsData.getAdvDetailCircleAds().get(AdsConfig.blinkAdsCountnew).getAppLink());
                    // The index wraps at the list size; for example, with 3 ads, index 2 is used,
                    // becomes 3 and is reset to 0.
                    AdsConfig.blinkAdsCountnew++;
                    if (AdsConfig.blinkAdsCountnew == UpdateUtils.homeAdsData.getAdvDetailCircleAds().size()) {
                        AdsConfig.blinkAdsCountnew = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.imgButtonImage:
                // The home button may show an interstitial before leaving.
                confirmCreationclick();
                break;

            case R.id.LL_NoDataFound:
                // finishAffinity also finishes the activities below this one in the task, so going
                // back from MainActivity does not return here.
                startActivity(new Intent(GalleryView.this, MainActivity.class));
                finishAffinity();
                break;
        }
    }

    // Rotates between Facebook, AdMob and StartApp interstitials before going back home.
    private void confirmCreationclick() {
        // When offline, ads are skipped and the user goes home at once.
        if (ConnectivityChangeReceiver.isConnected()) {
            // The counter selects the network: 0 is Facebook, 1 is AdMob, 2 is StartApp, and any
            // other value goes home directly.
            if (AdsConfig.fbamstCount == 0) {
                // The Facebook interstitial is used only if it has already loaded; otherwise the
                // user goes home at once, but the counter below still advances.
                if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {

                    AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {


                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {

                            // Navigation waits until the ad is dismissed or fails, so the ad is
                            // not cut off by leaving the screen.
                            Intent intent = new Intent(GalleryView.this, MainActivity.class);
                            startActivity(intent);
                            GalleryView.this.finishAffinity();

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {

                            Intent intent = new Intent(GalleryView.this, MainActivity.class);
                            startActivity(intent);
                            GalleryView.this.finishAffinity();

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
                    startActivity(new Intent(GalleryView.this, MainActivity.class));
                    finishAffinity();
                }

            } else if (AdsConfig.fbamstCount == 1) {
                // For AdMob, both closing the ad and a load failure lead home.
                AdsConfig.setAdmobInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(GalleryView.this, MainActivity.class);
                        startActivity(intent);
                        GalleryView.this.finishAffinity();

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Intent intent = new Intent(GalleryView.this, MainActivity.class);
                        startActivity(intent);
                        GalleryView.this.finishAffinity();


                    }
                });
            } else if (AdsConfig.fbamstCount == 2) {
                // For StartApp, the user goes home when the ad is hidden or not displayed.
                AdsConfig.setStartAppInterstitialAds(this, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {

                        Intent intent = new Intent(GalleryView.this, MainActivity.class);
                        startActivity(intent);
                        GalleryView.this.finishAffinity();

                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {


                        Intent intent = new Intent(GalleryView.this, MainActivity.class);
                        startActivity(intent);
                        GalleryView.this.finishAffinity();

                    }
                });
            } else {
                startActivity(new Intent(GalleryView.this, MainActivity.class));
                finishAffinity();
            }

            // This runs right after the ad is requested, before any callback. For example, a count
            // of 2 shows StartApp, becomes 3, and is reset to 0, so the next press tries Facebook.
            AdsConfig.fbamstCount++;
            if (AdsConfig.fbamstCount > 2) {
                AdsConfig.fbamstCount = 0;
            }
        } else {
            startActivity(new Intent(GalleryView.this, MainActivity.class));
            finishAffinity();
        }
    }

    /**
     * One gallery entry: the file's URI for display and its name for the full view.
     */
    class ImageDetails {
        Uri uri;
        String ImageName;
    }

    /**
     * Holds no data of its own; it reads the outer arListGallery, so the item count and bindings
     * follow that list.
     */
    class GalleryViewAdapter extends RecyclerView.Adapter<GalleryViewAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageViewIcon;

            public MyViewHolder(View view) {
                super(view);
                imageViewIcon = view.findViewById(R.id.ThemePreviewImage);
                // The tag holds the bound position as a string; it is parsed back to an index to
                // look up the tapped file's name.
                imageViewIcon.setOnClickListener(clicked -> startActivity(new Intent(GalleryView.this, GalleryFullView.class).putExtra("FileName", arListGallery.get(Integer.parseInt(clicked.getTag().toString())).ImageName + "")));
            }
        }

        public GalleryViewAdapter() {

        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            Log.e("position", "" + position);

            // Each cell is a square one third of the screen wide, matching the three-column grid;
            // for example, a width of 1080 gives 360 by 360.
            holder.imageViewIcon.setLayoutParams(new FrameLayout.LayoutParams(DisplayWidth / 3, DisplayWidth / 3));
            if (position == 4) {
                holder.imageViewIcon.setImageURI(arListGallery.get(position).uri);

            } else {
                holder.imageViewIcon.setImageURI(arListGallery.get(position).uri);
            }
            // The tag is reset on every bind because holders are recycled, so a tap always
            // resolves to the position currently shown.
            holder.imageViewIcon.setTag("" + position);

        }

        @Override
        public GalleryViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_view_row, parent, false);
            return new GalleryViewAdapter.MyViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return arListGallery.size();
        }
    }

}
