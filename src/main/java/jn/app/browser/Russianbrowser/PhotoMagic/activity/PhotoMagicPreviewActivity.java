package jn.app.browser.Russianbrowser.PhotoMagic.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import jn.app.browser.Russianbrowser.LightLeaks.activity.LightLeakesPreviewActivity;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.PhotoMagicFrameFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.activities.MainActivity;

/**
 * Hosts PhotoMagicFrameFragment (the theme grid). The pick, the crop with the preset chosen by
 * counter (PhotoMagic sets 2, 3:4), the scaling into CommonUtilities.bitmap and Orizanal and the
 * ad rotation are the Light Leaks preview screen's; the crop leads to PhotoMagicFrameActivity.
 */
public class PhotoMagicPreviewActivity extends LightLeakesPreviewActivity {

    @Override
    protected Fragment previewFragment() {
        return new PhotoMagicFrameFragment();
    }

    @Override
    protected Class<?> nextScreen() {
        return PhotoMagicFrameActivity.class;
    }

    @Override
    public void onBackPressed() {
        // While DialogCounter is 1 (download dialog shown), back is ignored.
        if (PhotoMagicFrameFragment.DialogCounter != 1) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
