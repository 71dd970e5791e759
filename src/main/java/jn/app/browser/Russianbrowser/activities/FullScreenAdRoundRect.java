/*
 * Shows a full-screen promotion in a rounded-rectangle layout for the entry of
 * UpdateUtils.fullAdData at the shared rotating index AdsConfig.qctRandomCount. onCreate reads
 * that index, advances it and fills the icon, name, banner, rating and installs. Any tap other
 * than close passes the entry's package value to RequestUtils.selectRateUs, then finishes with the
 * caller's "resultCode" extra, 0 when absent; close finishes with the same code.
 */
package jn.app.browser.Russianbrowser.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.RequestUtils;
import jn.app.browser.Russianbrowser.Utils.UpdateUtils;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.rest.model.HomeAdsData;

@SuppressLint("ClickableViewAccessibility")
public class FullScreenAdRoundRect extends AppCompatActivity implements View.OnClickListener {

    private Activity localActivity;

    private int resultCode;
    private HomeAdsData.FullAdsSubData fullSubAdData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad_round_rect);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        localActivity = this;

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                resultCode = extras.getInt("resultCode", 0);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Read, then advance: with three entries and the index at 2, entry 2 is shown and the
        // index wraps from 3 to 0. The list must not be empty, or get throws.
        fullSubAdData = UpdateUtils.fullAdData.get(AdsConfig.qctRandomCount);
        AdsConfig.qctRandomCount += 1;
        if (AdsConfig.qctRandomCount > UpdateUtils.fullAdData.size() - 1) {
            AdsConfig.qctRandomCount = 0;
        }

        // The root listens too, so a tap on the background counts as a click-through.
        findViewById(R.id.rootView).setOnClickListener(this);

        ImageView imgAppIcon = findViewById(R.id.imgAppIcon);
        imgAppIcon.setOnClickListener(this);

        TextView txtAppName = findViewById(R.id.txtAppName);
        txtAppName.setOnClickListener(this);

        ImageView imgAppBanner = findViewById(R.id.imgAppBanner);
        imgAppBanner.setOnClickListener(this);

        TextView txtRating = findViewById(R.id.txtRating);
        txtRating.setOnClickListener(this);

        TextView txtInstalls = findViewById(R.id.txtInstalls);
        txtInstalls.setOnClickListener(this);

        ImageView btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);


        if (fullSubAdData != null) {

            // isEmpty is called on each getter's result, so these must be non-null; an empty value
            // keeps the layout's own content.
            if (!fullSubAdData.getAppIcon().isEmpty()) {
                String url = "http://ads.example/" + fullSubAdData.getAppIcon();
                Glide.with(getApplicationContext())
                        .load(url)
                        .into(imgAppIcon);
            }

            if (!fullSubAdData.getAppName().isEmpty()) {
                txtAppName.setText(fullSubAdData.getAppName());
            }

            if (!fullSubAdData.getAppBanner().isEmpty()) {
                String url = "http://ads.example/" + fullSubAdData.getAppBanner();

                Glide.with(getApplicationContext())
                        .load(url)
                        .into(imgAppBanner);
            }

            txtRating.setText(fullSubAdData.getAppRating());
            txtInstalls.setText(fullSubAdData.getAppDownload());
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rootView:
            case R.id.imgAppIcon:
            case R.id.txtAppName:
            case R.id.imgAppBanner:
            case R.id.txtRating:
            case R.id.txtInstalls:
                // Without a package value the tap does nothing and the screen stays open.
                if (fullSubAdData != null) {
                    if (fullSubAdData.getAppPackage() != null) {
                        RequestUtils.selectRateUs(localActivity, fullSubAdData.getAppPackage());
                        setResult(resultCode);
                        finish();
                    }
                }
                break;

            // Leaves with the same result code as a click-through, but without the selectRateUs
            // call.
            case R.id.btnClose:
                setResult(resultCode);
                finish();
                break;
        }
    }
}
