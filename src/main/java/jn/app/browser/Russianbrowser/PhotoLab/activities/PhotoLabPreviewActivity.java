package jn.app.browser.Russianbrowser.PhotoLab.activities;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import jn.app.browser.Russianbrowser.LightLeaks.activity.LightLeakesPreviewActivity;
import jn.app.browser.Russianbrowser.PhotoLab.fragments.PhotoLabFrameFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.activities.MainActivity;

/**
 * Hosts PhotoLabFrameFragment (the theme grid). The pick, the crop with the preset chosen by
 * counter (PhotoLab sets 1, square), the scaling into CommonUtilities.bitmap and Orizanal and the
 * ad rotation are the Light Leaks preview screen's; the crop leads to PhotoLabFrameActivity.
 */
public class PhotoLabPreviewActivity extends LightLeakesPreviewActivity {

    @Override
    protected Fragment previewFragment() {
        return new PhotoLabFrameFragment();
    }

    @Override
    protected Class<?> nextScreen() {
        return PhotoLabFrameActivity.class;
    }

    @Override
    public void onBackPressed() {
        // While DialogCounter is 1 (download dialog shown), back is ignored.
        if (PhotoLabFrameFragment.DialogCounter != 1) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
