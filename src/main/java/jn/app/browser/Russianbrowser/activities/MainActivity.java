/*
 * Hosts the home screen: when ConnectivityChangeReceiver reports a connection, onCreate asks the
 * server for this package's version data and records whether its version code is newer than the
 * built one, then adds MainFragment to the container. Every path ends in addMainFragment: offline,
 * failed call, empty body or success.
 */
package jn.app.browser.Russianbrowser.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jn.app.browser.Russianbrowser.BuildConfig;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.fragments.MainFragment;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;
import jn.app.browser.Russianbrowser.rest.ApiClient;
import jn.app.browser.Russianbrowser.rest.ApiInterface;
import jn.app.browser.Russianbrowser.rest.model.VersionData;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen host. The version check runs before MainFragment is added, because MainFragment
 * reads AdsConfig.isUpdateAvailable and AdsConfig.versioncode in onCreateView.
 */
public class MainActivity extends AppCompatActivity {

    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;

        if (ConnectivityChangeReceiver.isConnected()) {
            ApiClient.getClient().create(ApiInterface.class).getVersionData(getPackageName()).enqueue(new Callback<VersionData>() {
                @Override
                public void onResponse(Call<VersionData> call, Response<VersionData> response) {
                    VersionData versionData = response.body();
                    // An empty body leaves the update flag and version name as they were, so
                    // MainFragment sees their defaults or earlier values.
                    if (versionData != null) {
                        // Example: a server code of 12 against a built code of 10 gives true, and
                        // equal codes give false.
                        AdsConfig.isUpdateAvailable = versionData.getVersionCode() > BuildConfig.VERSION_CODE;
                        AdsConfig.versioncode = versionData.getVersionName();
                    }
                    addMainFragment();
                }

                @Override
                public void onFailure(Call<VersionData> call, Throwable t) {
                    // A network error still shows the home screen, and this call flags no update.
                    addMainFragment();
                }
            });
        } else {
            // Offline, the version check is skipped.
            addMainFragment();
        }
    }

    // The answer may come after the activity has stopped (state loss allowed).
    private void addMainFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.Container, new MainFragment()).commitAllowingStateLoss();
    }
}
