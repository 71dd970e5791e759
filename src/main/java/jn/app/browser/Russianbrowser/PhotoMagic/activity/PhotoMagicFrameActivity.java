package jn.app.browser.Russianbrowser.PhotoMagic.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import jn.app.browser.Russianbrowser.Dialog.ExitDialog;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.MagicEffectMainFragment;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicFinalImageFragment;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicStickerSupplierFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.activities.MainActivity;

/**
 * Hosts the PhotoMagic editor in R.id.Container: MagicEffectMainFragment, which replaces itself
 * with PhotoMagicFinalImageFragment. Back presses follow the menu state kept in static fragment
 * fields.
 */
public class PhotoMagicFrameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_activity_main2);
        // A theme opened anew starts in portrait.
        MagicEffectMainFragment.SPFlag = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.Container, new MagicEffectMainFragment()).commit();
    }

    @Override
    public void onBackPressed() {
        // Back handling is chosen by whichever fragment currently fills the container.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.Container);

        if (f instanceof MagicEffectMainFragment) {
            // While DialogCounter is 1, back on the main fragment does nothing at all.
            if (MagicEffectMainFragment.DialogCounter != 1) {
                showExitDialog();
            }
        } else if (f instanceof PhotoMagicFinalImageFragment) {
            // Counter 0 means no sub-menu is open, so back offers the exit dialog. The supplier (9)
            // and its download pane (10) are left here; any other panel steps back one level as
            // the fragment's header button does.
            switch (PhotoMagicFinalImageFragment.Counter) {
                case 0:
                    showExitDialog();
                    break;
                // The supplier returns to the category list it came from: state 3 for stickers,
                // 11 for ABC. That list is reloaded so newly downloaded categories show.
                case 9:
                    PhotoMagicFinalImageFragment.flyOut(PhotoMagicFinalImageFragment.DownloadFragment, PhotoMagicFinalImageFragment.MainContainerArea);
                    if (PhotoMagicFinalImageFragment.CategoryName.equals("Sticker")) {
                        PhotoMagicFinalImageFragment.Counter = 3;
                        PhotoMagicFinalImageFragment.StickerCategoryData();
                    } else {
                        PhotoMagicFinalImageFragment.Counter = 11;
                        PhotoMagicFinalImageFragment.ABCCategoryData();
                    }
                    PhotoMagicFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                    break;
                // The download pane returns to the supplier list, rebuilt so rows now downloaded
                // show as "Done".
                case 10:
                    PhotoMagicFinalImageFragment.flyOut(PhotoMagicStickerSupplierFragment.BackGroundFragment, PhotoMagicStickerSupplierFragment.RL_SupplierMainFragment);
                    PhotoMagicStickerSupplierFragment.BindData();
                    PhotoMagicFinalImageFragment.Counter = 9;
                    PhotoMagicFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                    break;
                default:
                    PhotoMagicFinalImageFragment.imgButtonImage.performClick();
                    break;
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * "Yes" opens MainActivity; this activity is not finished, as in the other editors.
     */
    private void showExitDialog() {
        final ExitDialog simpleDialog = new ExitDialog(this);
        simpleDialog.setCanceledOnTouchOutside(false);
        simpleDialog.setDialogType(4);
        simpleDialog.setAnimationEnable(true);
        simpleDialog.setTitleText("Start Service");
        simpleDialog.setContentText("Application require permission to get news updates about this application");
        simpleDialog.setPositiveListener("Yes", m -> {
            m.dismiss();
            System.gc();
            startActivity(new Intent(this, MainActivity.class));
        });
        simpleDialog.setNegativeListener("No", m -> m.dismiss());
        simpleDialog.show();
    }
}
