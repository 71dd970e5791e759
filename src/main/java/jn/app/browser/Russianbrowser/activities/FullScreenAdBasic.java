/*
 * Shows a full-screen promotion for one entry of UpdateUtils.fullAdData, chosen by the shared
 * rotating index AdsConfig.qctRandomCount, which onCreate reads and then advances. Nearly every
 * view, the root included, passes the entry's package value to RequestUtils.selectRateUs and then
 * finishes with the caller's result code; the close button finishes with that code without the
 * call. The description text is split on periods across two text views.
 */
package jn.app.browser.Russianbrowser.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.RequestUtils;
import jn.app.browser.Russianbrowser.Utils.UpdateUtils;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.rest.model.HomeAdsData;

@SuppressLint("ClickableViewAccessibility")
public class FullScreenAdBasic extends AppCompatActivity implements View.OnClickListener {

    private Activity localActivity;

    /**
     * Read from the "resultCode" extra, 0 when absent, and handed back through setResult on either
     * way out.
     */
    private int resultCode;
    private HomeAdsData.FullAdsSubData fullSubAdData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad_basic);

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

        // Read, then advance: with four entries and the index at 3, entry 3 is shown and the index
        // wraps from 4 to 0. The list must hold at least one entry, since get on an empty list
        // throws before any view is wired.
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

        TextView txtDescription1 = findViewById(R.id.txtDescription1);
        txtDescription1.setOnClickListener(this);

        TextView txtDescription2 = findViewById(R.id.txtDescription2);
        txtDescription2.setOnClickListener(this);

        LinearLayout btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);


        if (fullSubAdData != null) {

            // isEmpty is called on each getter's result, so these strings must be non-null; an
            // empty value leaves the layout's own image or text.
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

            // Rating and installs are set with no emptiness check.
            txtRating.setText(fullSubAdData.getAppRating());
            txtInstalls.setText(fullSubAdData.getAppDownload());

            if (!fullSubAdData.getAppDescription().isEmpty()) {

                // Split on periods: the first piece goes to txtDescription1, the second to
                // txtDescription2, and later pieces are not shown. "Fast. Free. Safe" shows "Fast"
                // and " Free". A single sentence goes to txtDescription1 alone.
                String split[] = fullSubAdData.getAppDescription().split("\\.");

                if (split.length == 1) {
                    txtDescription1.setText(split[0]);
                    txtDescription2.setVisibility(View.GONE);
                } else {
                    // Every index from 1 on rewrites txtDescription2 with split[1], so only the
                    // first two pieces matter. String.split drops trailing empty strings, so
                    // "Fast." gives one piece, while ".Free" gives an empty first piece that hides
                    // txtDescription1.
                    for (int i = 0; i < split.length; i++) {
                        if (i == 0) {
                            if (!split[0].isEmpty())
                                txtDescription1.setText(split[0]);
                            else {
                                txtDescription1.setVisibility(View.GONE);
                            }
                        } else {
                            if (!split[1].isEmpty())
                                txtDescription2.setText(split[1]);
                            else {
                                txtDescription2.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            }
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
            case R.id.txtDescription1:
            case R.id.txtDescription2:
                // Without a package value the click does nothing and the screen stays open; the
                // close button still leaves with the result code.
                if (fullSubAdData != null) {
                    if (fullSubAdData.getAppPackage() != null) {
                        RequestUtils.selectRateUs(localActivity, fullSubAdData.getAppPackage());
                        setResult(resultCode);
                        finish();
                    }
                }
                break;

            case R.id.btnClose:
                setResult(resultCode);
                finish();
                break;
        }
    }
}
