/*
 * Hosts the light-leaks editing flow in a single container. It starts with LightLeakesMainFragment
 * and empties the static drawing paths, undo history and mask that DrawingView and CommonUtilities
 * keep across screens. Back presses are routed by the fragment now in the container. The main
 * fragment, and the final-image fragment when no panel is open, ask for confirmation before
 * opening MainActivity. The final-image fragment's nested panels close one level at a time, driven
 * by its static Counter state. The static activity field lets other classes reach the live
 * instance.
 */
package jn.app.browser.Russianbrowser.LightLeaks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import jn.app.browser.Russianbrowser.BokehEffect.activity.DrawingView;
import jn.app.browser.Russianbrowser.Dialog.ExitDialog;
import jn.app.browser.Russianbrowser.LightLeaks.fragment.LightLeakesMainFragment;
import jn.app.browser.Russianbrowser.LightLeaks.fragment.filter.LightLeakesFinalImageFragment;
import jn.app.browser.Russianbrowser.LightLeaks.fragment.filter.LightLeakesStickerSupplierFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.activities.MainActivity;

public class LightLeakesFrameActivity extends AppCompatActivity {

    /**
     * Holds the most recent instance: overwritten on every onCreate, cleared when it is destroyed.
     */
    public static AppCompatActivity activity;
    public static int Counter=0;
    AppPrefs appPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_activity_main2);

        activity=this;
        appPrefs = new AppPrefs(this);

        LightLeakesMainFragment fragment = new LightLeakesMainFragment();
        // Replace rather than add keeps a single fragment in Container, which is the one
        // onBackPressed looks up with findFragmentById.
        getSupportFragmentManager().beginTransaction().replace(R.id.Container, fragment).commit();
        try {

            // Drawing paths, undo history and the mask are static and outlive this screen, so they
            // are emptied here to start a new edit blank; any exception from this is ignored.
            DrawingView.paths.clear();
            DrawingView.undonePaths.clear();
            CommonUtilities.BitmapMask=null;
        }catch (Exception e)
        {
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if no newer instance has taken it, so an older instance
        // being destroyed cannot wipe a later onCreate's value.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back handling depends on which fragment currently fills Container.
        Fragment fregment = getSupportFragmentManager().findFragmentById(R.id.Container);
        getSupportFragmentManager();
        if (fregment instanceof LightLeakesMainFragment) {
            // While DialogCounter is 1 the press is consumed and nothing happens; otherwise a
            // confirmation dialog is shown.
            if (LightLeakesMainFragment.DialogCounter != 1) {

                ExitDialog dd = new ExitDialog(this);
                dd.setCanceledOnTouchOutside(false);
                dd.setDialogType(4);
                dd.setAnimationEnable(true);
                dd.setTitleText("Start Service");
                dd.setContentText("Application require permission to get news updates about this application");
                // Yes empties the same static drawing state as onCreate and then opens
                // MainActivity; this activity is not finished here.
                dd.setPositiveListener("Yes", dialog -> {
                    dialog.dismiss();
                    System.gc();
                    try {

                        DrawingView.paths.clear();
                        DrawingView.undonePaths.clear();
                        CommonUtilities.BitmapMask=null;

                    }catch (Exception e)
                    {
                    }
                    startActivity(new Intent(LightLeakesFrameActivity.this, MainActivity.class));
                });
                // No only dismisses the dialog, leaving the editor as it was.
                dd.setNegativeListener("No", dialog -> dialog.dismiss());
                dd.show();
            }
        } else if(fregment instanceof LightLeakesFinalImageFragment){

            // Counter records which nested panel of the final-image fragment is open; 0 means none
            // is, so back falls through to the exit confirmation instead.
            if (LightLeakesFinalImageFragment.Counter != 0) {
                // Each case passes flyOut the panel for the current state and its parent, then
                // sets Counter to the parent's state. For example, 4 (sticker list) goes back to 3
                // (sticker category), and a second back from 3 goes to 0. The button icon is
                // ic_next at state 0 and ic_true in nested states. Any value other than 0 to 12
                // does nothing.
                switch (LightLeakesFinalImageFragment.Counter) {
                    case 1:
                        LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.LL_FilterMainMenu,LightLeakesFinalImageFragment.LL_MainMenu);
                        LightLeakesFinalImageFragment.Counter = 0;
                        LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        break;
                    case 2:
                        LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.fragment_Blur,LightLeakesFinalImageFragment.LL_MainMenu);
                        LightLeakesFinalImageFragment.Counter=0;
                        LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        break;
                    case 3:
                        LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.StickerCategory,LightLeakesFinalImageFragment.LL_MainMenu);
                        LightLeakesFinalImageFragment.Counter=0;
                        LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        break;

                    case 4:
                        LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.Sticker_recycler_view, LightLeakesFinalImageFragment.StickerCategory);
                        LightLeakesFinalImageFragment.Counter = 3;
                        LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);

                        break;
                    case 5:
                        LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.LL_TextMainLayout,LightLeakesFinalImageFragment.LL_MainMenu);
                        LightLeakesFinalImageFragment.Counter=0;
                        // The text close control is hidden only when the text layout itself is
                        // left, not when one of its sub-panels (6, 7, 8) closes.
                        LightLeakesFinalImageFragment.imgTextClose.setVisibility(View.GONE);
                        LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        break;
                    case 6:
                        LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.top_recycler_view,LightLeakesFinalImageFragment.LL_TextMainLayout);
                        LightLeakesFinalImageFragment.Counter = 5;
                        LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);

                        break;
                    case 7:
                       LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.fragment_Blur,LightLeakesFinalImageFragment.LL_TextMainLayout);
                        LightLeakesFinalImageFragment.Counter=5;
                        LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        break;
                    case 8:
                       LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.Fonts_recycler_view,LightLeakesFinalImageFragment.LL_TextMainLayout);
                        LightLeakesFinalImageFragment.Counter=5;
                        LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        break;
                    case 9:
                        // The state returned to depends on CategoryName. "Sticker" goes back to 3
                        // with sticker category data reloaded; anything else goes to 11 with its
                        // own category data reloaded.
                        if (LightLeakesFinalImageFragment.CategoryName.equals("Sticker")) {

                            LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.DownloadFragment,LightLeakesFinalImageFragment.MainContainerArea);
                           LightLeakesFinalImageFragment.Counter = 3;
                            LightLeakesFinalImageFragment.StickerCategoryData();
                            LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        } else {
                           LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.DownloadFragment,LightLeakesFinalImageFragment.MainContainerArea);
                            LightLeakesFinalImageFragment.Counter = 11;
                            LightLeakesFinalImageFragment.ABCCategoryData();
                            LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        }
                        break;
                    case 10:
                       // State 10 belongs to the sticker supplier fragment, whose data is rebound
                       // before returning to state 9.
                       LightLeakesFinalImageFragment.flyOut(LightLeakesStickerSupplierFragment.BackGroundFragment,LightLeakesStickerSupplierFragment.RL_SupplierMainFragment);
                        LightLeakesStickerSupplierFragment.BindData();
                       LightLeakesFinalImageFragment.Counter = 9;
                        LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        break;
                    case 11:
                       LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.StickerCategory,LightLeakesFinalImageFragment.LL_MainMenu);
                        LightLeakesFinalImageFragment.Counter=0;
                        LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                        break;
                    case 12:
                       LightLeakesFinalImageFragment.flyOut(LightLeakesFinalImageFragment.LL_FilterSubMenu,LightLeakesFinalImageFragment.LL_FilterMenu);
                        // Leaving a filter submenu shows the reset control again and returns to
                        // the filter menu state 1.
                        LightLeakesFinalImageFragment.imgReset.setVisibility(View.VISIBLE);
                        LightLeakesFinalImageFragment.Counter = 1;
                        LightLeakesFinalImageFragment.imgButtonImage.setImageResource(R.drawable.ic_true);
                        break;

                }
            } else {
                // The same confirmation as for the main fragment, reached when no nested panel is
                // open.
                ExitDialog dd = new ExitDialog(this);
                dd.setCanceledOnTouchOutside(false);
                dd.setDialogType(4);
                dd.setAnimationEnable(true);
                dd.setTitleText("Start Service");
                dd.setContentText("Application require permission to get news updates about this application");
                dd.setPositiveListener("Yes", dialog -> {
                    dialog.dismiss();
                    System.gc();
                    try {

                        DrawingView.paths.clear();
                        DrawingView.undonePaths.clear();
                        CommonUtilities.BitmapMask=null;

                    }catch (Exception e)
                    {
                    }

                    startActivity(new Intent(LightLeakesFrameActivity.this, MainActivity.class));
                });
                dd.setNegativeListener("No", dialog -> dialog.dismiss());
                dd.show();
            }
        }
        else {
            // Any other fragment gets the default back behaviour.
            super.onBackPressed();
        }
    }

}
