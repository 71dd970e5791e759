/*
 * Hosts the bokeh editing screens in one container and routes the back key through them. onCreate
 * shows BokheMainFragment and resets the shared drawing state (the DrawingView path lists and
 * CommonUtilities.BitmapMask), so a new session starts without earlier strokes or mask.
 * onBackPressed checks which fragment sits in R.id.Container. On the main fragment, or at level 0
 * of BokehFinalImageFragment, it asks through an ExitDialog before opening MainActivity. Deeper
 * inside BokehFinalImageFragment, it reads and rewrites that fragment's static Counter to step one
 * menu level back.
 */
package jn.app.browser.Russianbrowser.BokehEffect.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jn.app.browser.Russianbrowser.BokehEffect.fragment.BokheMainFragment;
import jn.app.browser.Russianbrowser.BokehEffect.fragment.filter.BokehFinalImageFragment;
import jn.app.browser.Russianbrowser.BokehEffect.fragment.filter.BokheStickerSupplierFragment;
import jn.app.browser.Russianbrowser.Dialog.ExitDialog;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.activities.MainActivity;

public class BokehFrameActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate, so it refers to the last instance created.
     */
    public static AppCompatActivity activity;
    public static Bitmap bmpBlend;
    public static int Counter;
    AppPrefs appPrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_activity_main2);
        activity = this;
        appPrefs = new AppPrefs(this);
        BokheMainFragment fragment = new BokheMainFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment the container already holds, so running onCreate again does
        // not leave two main fragments stacked there.
        fragmentTransaction.replace(R.id.Container, fragment).commit();
        // Empties the stroke lists and drops the mask from an earlier session; any exception here
        // is swallowed, so the screen still opens.
        try
        {
            DrawingView.paths.clear();
            DrawingView.undonePaths.clear();
            CommonUtilities.BitmapMask = null;
        }
        catch(Exception e){};
    }

    @Override
    public void onBackPressed() {
        // The decision depends on the fragment now in the container; the first two branches handle
        // back themselves and only other fragments reach the default behaviour.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.Container);
        getSupportFragmentManager();
        if (fragment instanceof BokheMainFragment) {
            // When DialogCounter is 1 the press is ignored entirely: no dialog and no default back
            // action.
            if (BokheMainFragment.DialogCounter != 1) {
                ExitDialog dialog = new ExitDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setDialogType(4);
                dialog.setAnimationEnable(true);
                dialog.setTitleText("Start Service");
                dialog.setContentText("Application require permission to get news updates about this application");
                // Yes releases the drawing state the same way onCreate does, then opens
                // MainActivity; this listener does not finish the activity itself.
                dialog.setPositiveListener("Yes", dialog1 -> {
                    dialog1.dismiss();
                    System.gc();
                    try
                    {
                        DrawingView.paths.clear();
                        DrawingView.undonePaths.clear();
                        CommonUtilities.BitmapMask = null;
                    }catch (Exception e){}
                    startActivity(new Intent(this, MainActivity.class));
                });
                // No only closes the dialog, leaving the editor as it was.
                dialog.setNegativeListener("No", dialog2 -> {
                    dialog2.dismiss();
                });
                dialog.show();
            }
        } else if (fragment instanceof BokehFinalImageFragment) {
            // Each menu level steps back to its parent; level 0 asks before leaving
            if (BokehFinalImageFragment.Counter != 0) {
                // Each case passes flyOut the panel of the current level and the panel of the
                // level it returns to, stores that level in Counter and sets the button icon:
                // ic_next once back at level 0, ic_true while still inside a menu. For example,
                // Counter 6 becomes 5 on one press and 0 on the next.
                switch (BokehFinalImageFragment.Counter) {
                    case 1:
                        BokehFinalImageFragment.flyOut(BokehFinalImageFragment.LL_FilterMainMenu, BokehFinalImageFragment.LL_MainMenu);
                        BokehFinalImageFragment.Counter = 0;
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        return;
                    case 2:
                        BokehFinalImageFragment.flyOut(BokehFinalImageFragment.fragment_Blur, BokehFinalImageFragment.LL_MainMenu);
                        BokehFinalImageFragment.Counter = 0;
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        return;
                    case 3:
                        BokehFinalImageFragment.flyOut(BokehFinalImageFragment.StickerCategory, BokehFinalImageFragment.LL_MainMenu);
                        BokehFinalImageFragment.Counter = 0;
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        return;
                    case 4:
                        BokehFinalImageFragment.flyOut(BokehFinalImageFragment.Sticker_recycler_view, BokehFinalImageFragment.StickerCategory);
                        BokehFinalImageFragment.Counter = 3;
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        return;
                    case 5:
                        BokehFinalImageFragment.flyOut(BokehFinalImageFragment.LL_TextMainLayout, BokehFinalImageFragment.LL_MainMenu);
                        BokehFinalImageFragment.Counter = 0;
                        // Leaving the text menu also hides the text close button, which no other
                        // case touches.
                        BokehFinalImageFragment.imgTextClose.setVisibility(View.GONE);
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        return;
                    case 6:
                        BokehFinalImageFragment.flyOut(BokehFinalImageFragment.top_recycler_view, BokehFinalImageFragment.LL_TextMainLayout);
                        BokehFinalImageFragment.Counter = 5;
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        return;
                    case 7:
                        BokehFinalImageFragment.flyOut(BokehFinalImageFragment.fragment_Blur, BokehFinalImageFragment.LL_TextMainLayout);
                        BokehFinalImageFragment.Counter = 5;
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        return;
                    case 8:
                        BokehFinalImageFragment.flyOut(BokehFinalImageFragment.Fonts_recycler_view, BokehFinalImageFragment.LL_TextMainLayout);
                        BokehFinalImageFragment.Counter = 5;
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        return;
                    // Level 9 has two parents: with CategoryName "Sticker" it returns to level 3
                    // and reloads the sticker categories, otherwise it goes to level 11 and
                    // reloads through ABCCategoryData.
                    case 9:
                        if (BokehFinalImageFragment.CategoryName.equals("Sticker")) {
                            BokehFinalImageFragment.flyOut(BokehFinalImageFragment.DownloadFragment, BokehFinalImageFragment.MainContainerArea);
                            BokehFinalImageFragment.Counter = 3;
                            BokehFinalImageFragment.StickerCategoryData();
                            BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                            return;
                        }
                        BokehFinalImageFragment.flyOut(BokehFinalImageFragment.DownloadFragment, BokehFinalImageFragment.MainContainerArea);
                        BokehFinalImageFragment.Counter = 11;
                        BokehFinalImageFragment.ABCCategoryData();
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        return;
                    case 10:
                        // Level 10 works on BokheStickerSupplierFragment's panels, rebinds that
                        // fragment's data and returns to level 9.
                        BokehFinalImageFragment.flyOut(BokheStickerSupplierFragment.BackGroundFragment, BokheStickerSupplierFragment.RL_SupplierMainFragment);
                        BokheStickerSupplierFragment.BindData();
                        BokehFinalImageFragment.Counter = 9;
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        return;
                    case 11:
                        BokehFinalImageFragment.flyOut(BokehFinalImageFragment.StickerCategory, BokehFinalImageFragment.LL_MainMenu);
                        BokehFinalImageFragment.Counter = 0;
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        return;
                    case 12:
                        BokehFinalImageFragment.flyOut(BokehFinalImageFragment.LL_FilterSubMenu, BokehFinalImageFragment.LL_FilterMenu);
                        // Going back from the filter sub menu shows the reset button again and
                        // returns to level 1.
                        BokehFinalImageFragment.imgReset.setVisibility(View.VISIBLE);
                        BokehFinalImageFragment.Counter = 1;
                        BokehFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        return;
                    // Any other Counter value consumes the press and changes nothing.
                    default:
                        return;
                }
            } else {
                // At level 0 the same exit dialog as on the main fragment is shown, with the same
                // Yes and No behaviour.
                final ExitDialog dialog2 = new ExitDialog(this);
                dialog2.setCanceledOnTouchOutside(false);
                dialog2.setDialogType(4);
                dialog2.setAnimationEnable(true);
                dialog2.setTitleText("Start Service");
                dialog2.setContentText("Application require permission to get news updates about this application");
                dialog2.setPositiveListener("Yes", dialog -> {
                    dialog.dismiss();
                    System.gc();
                    try
                    {
                        DrawingView.paths.clear();
                        DrawingView.undonePaths.clear();
                        CommonUtilities.BitmapMask = null;
                    }catch (Exception e){}
                    startActivity(new Intent(this, MainActivity.class));
                });
                dialog2.setNegativeListener("No", dialog3 -> {
                    dialog3.dismiss();
                });
                dialog2.show();
            }
        } else {
            // Fragments other than these two get the platform's default back handling.
            super.onBackPressed();
        }
    }
}
