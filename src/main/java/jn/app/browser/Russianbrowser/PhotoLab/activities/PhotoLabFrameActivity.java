/*
 * Hosts the PhotoLab screens in a single container, starting with PhotoLabMainFragment, and turns
 * the back key into navigation that depends on which fragment is shown. On the main fragment it
 * shows an exit dialog unless DialogCounter is 1. On the final image fragment the static Counter
 * records which panel is open: each back press calls flyOut with a pair of panels and moves
 * Counter to the parent panel's value, and only at 0 does the exit dialog appear. Confirming the
 * dialog clears shared drawing state and starts MainActivity.
 */
package jn.app.browser.Russianbrowser.PhotoLab.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import jn.app.browser.Russianbrowser.BokehEffect.activity.DrawingView;
import jn.app.browser.Russianbrowser.Dialog.ExitDialog;
import jn.app.browser.Russianbrowser.PhotoLab.fragments.PhotoLabMainFragment;
import jn.app.browser.Russianbrowser.PhotoLab.fragments.filter.PhotoLabFinalImageFragment;
import jn.app.browser.Russianbrowser.PhotoLab.fragments.filter.PhotoLabStickerSupplierFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.activities.MainActivity;

public class PhotoLabFrameActivity extends AppCompatActivity {

    /**
     * Set in onCreate so other classes can reach the running activity through this static field.
     */
    public static AppCompatActivity activity;
    public static Bitmap bmpBlend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_activity_main2);
        activity = this;

        PhotoLabMainFragment nb = new PhotoLabMainFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.Container,nb).commit();
    }

    @Override
    public void onBackPressed() {

        // The fragment currently in R.id.Container decides what back does.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.Container);
        getSupportFragmentManager();

        if (f instanceof PhotoLabMainFragment) {
            // When DialogCounter is 1, back on the main fragment does nothing at all.
            if (PhotoLabMainFragment.DialogCounter != 1) {

                final ExitDialog simpleDialog = new ExitDialog(this);
                simpleDialog.setCanceledOnTouchOutside(false);
                simpleDialog.setDialogType(4);
                simpleDialog.setAnimationEnable(true);
                simpleDialog.setTitleText("Start Service");
                simpleDialog.setContentText("Application require permission to get news updates about this application");
                // The static drawing paths and mask are cleared before leaving, so a later editing
                // session does not start with the old strokes; any exception there is ignored so
                // navigation still happens. finish() is not called here.
                simpleDialog.setPositiveListener("Yes", m -> {

                    m.dismiss();
                    System.gc();
                    try {
                        DrawingView.paths.clear();
                        DrawingView.undonePaths.clear();

                        CommonUtilities.BitmapMask = null;
                    } catch (Exception ignored) {
                    }

                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                });
                simpleDialog.setNegativeListener("No", m -> m.dismiss());

                simpleDialog.show();
            }
        }
        else if (f instanceof PhotoLabFinalImageFragment) {
            // A non-zero Counter means a sub-panel is open; values outside 1 to 12 match no case
            // and back does nothing.
            if (PhotoLabFinalImageFragment.Counter != 0) {
                // In most cases Counter becomes the value that belongs to the second view passed
                // to flyOut: 0 for LL_MainMenu, 3 for StickerCategory, 5 for LL_TextMainLayout, 1
                // for LL_FilterMenu. The button shows ic_next only when Counter returns to 0. For
                // example, from the fonts list Counter 8 goes to 5, then a second back goes to 0
                // and hides imgTextClose, and a third back shows the exit dialog.
                switch (PhotoLabFinalImageFragment.Counter) {

                    case 1:
                        PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.LL_FilterMainMenu,PhotoLabFinalImageFragment.LL_MainMenu);
                        PhotoLabFinalImageFragment.Counter = 0;
                        PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        break;

                    case 2:
                        PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.fragment_Blur,PhotoLabFinalImageFragment.LL_MainMenu);
                        PhotoLabFinalImageFragment.Counter = 0;
                        PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        break;

                    case 3:
                        PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.StickerCategory,PhotoLabFinalImageFragment.LL_MainMenu);
                        PhotoLabFinalImageFragment.Counter = 0;
                        PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        break;


                    case 4:
                        PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.Sticker_recycler_view,PhotoLabFinalImageFragment.StickerCategory);
                        PhotoLabFinalImageFragment.Counter = 3;
                        PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        break;


                    case 5:
                        PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.LL_TextMainLayout,PhotoLabFinalImageFragment.LL_MainMenu);
                        PhotoLabFinalImageFragment.Counter = 0;
                        // The text close icon is hidden only in this case, when the text layout is
                        // left for the main menu.
                        PhotoLabFinalImageFragment.imgTextClose.setVisibility(View.GONE);
                        PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        break;


                    case 6:
                        PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.top_recycler_view,PhotoLabFinalImageFragment.LL_TextMainLayout);
                        PhotoLabFinalImageFragment.Counter = 5;
                        PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);

                        break;


                    case 7:
                        PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.fragment_Blur,PhotoLabFinalImageFragment.LL_TextMainLayout);
                        PhotoLabFinalImageFragment.Counter = 5;
                        PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);

                        break;
                    case 8:
                        PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.Fonts_recycler_view,PhotoLabFinalImageFragment.LL_TextMainLayout);
                        PhotoLabFinalImageFragment.Counter = 5;
                        PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        break;

                    // Leaving the download panel reloads the category list for the current kind:
                    // stickers go back to Counter 3, and anything else goes to 11, whose back step
                    // then returns to the main menu just as case 3 does.
                    case 9:

                        if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker"))
                        {
                            PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.DownloadFragment,PhotoLabFinalImageFragment.MainContainerArea);
                            PhotoLabFinalImageFragment.Counter = 3;
                            PhotoLabFinalImageFragment.StickerCategoryData();
                            PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        }
                        else
                        {
                            PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.DownloadFragment,PhotoLabFinalImageFragment.MainContainerArea);
                            PhotoLabFinalImageFragment.Counter = 11;
                            PhotoLabFinalImageFragment.ABCCategoryData();
                            PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        }


                        break;

                    case 10:
                        // Shows the supplier list again and rebinds it, then sets Counter to 9 so
                        // the next back press leaves through case 9.
                        PhotoLabFinalImageFragment.flyOut(PhotoLabStickerSupplierFragment.BackGroundFragment,PhotoLabStickerSupplierFragment.RL_SupplierMainFragment);
                        PhotoLabStickerSupplierFragment.BindData();
                        PhotoLabFinalImageFragment.Counter = 9;
                        PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        break;
                    case 11:
                        PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.StickerCategory,PhotoLabFinalImageFragment.LL_MainMenu);
                        PhotoLabFinalImageFragment.Counter = 0;
                        PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        break;

                    case 12:
                        PhotoLabFinalImageFragment.flyOut(PhotoLabFinalImageFragment.LL_FilterSubMenu,PhotoLabFinalImageFragment.LL_FilterMenu);
                        // The reset icon is made visible again when the filter sub-menu is left
                        // for the filter menu.
                        PhotoLabFinalImageFragment.imgReset.setVisibility(View.VISIBLE);
                        PhotoLabFinalImageFragment.Counter = 1;
                        PhotoLabFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        break;
                }
            }
            else
            {
                // Counter 0 means no panel is open, so back asks whether to leave, with the same
                // dialog and cleanup as on the main fragment.
                final ExitDialog simpleDialog = new ExitDialog(this);
                simpleDialog.setCanceledOnTouchOutside(false);
                simpleDialog.setDialogType(4);
                simpleDialog.setAnimationEnable(true);
                simpleDialog.setTitleText("Start Service");
                simpleDialog.setContentText("Application require permission to get news updates about this application");
                simpleDialog.setPositiveListener("Yes", m -> {

                    m.dismiss();
                    System.gc();
                    try {
                        DrawingView.paths.clear();
                        DrawingView.undonePaths.clear();

                        CommonUtilities.BitmapMask = null;
                    } catch (Exception ignored) {
                    }

                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                });
                simpleDialog.setNegativeListener("No", m -> m.dismiss());

                simpleDialog.show();
            }
        }
        else
        {
            // Any other fragment gets the default back behaviour.
            super.onBackPressed();
        }
    }


}
