/*
 * Boots the app from its launcher intent, then walks forward through every activity the app starts
 * until a MainActivity shows a visible MainFragment. It then writes a screenshot of each visited
 * screen. AppHost holds the shared run: start comes first, every launch, follow, run and
 * screenshot call goes through it, and stop runs in the finally block so a failed run still shuts
 * it down.
 */
package jn.app.browser.Russianbrowser;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import jn.app.browser.Russianbrowser.activities.MainActivity;
import jn.app.browser.Russianbrowser.fragments.MainFragment;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the backend stand-in, launches the
 * launcher activity and follows the screens the app opens until the home screen shows, writing a
 * PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        try {
            Application app = AppHost.app();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            final List<Activity> screens = new ArrayList<>();
            screens.add(AppHost.launch(launcher));
            // Polls until the last collected screen is home or the 60000 limit passed to runUntil
            // runs out. A null from follow leaves the list unchanged, so the check re-tests the
            // same last screen.
            boolean home = AppHost.runUntil(() -> {
                Activity next = AppHost.follow();
                if (next != null) {
                    screens.add(next);
                }
                return isHome(screens.get(screens.size() - 1));
            }, 60000);
            // Gives the final screen more run time before any screenshot is taken.
            AppHost.runFor(1500);
            for (int i = 0; i < screens.size(); i++) {
                // Numbers each file by visit order, zero-padded to two digits: the first screen of
                // class X becomes "01-X", and the tenth becomes "10-…".
                String name = String.format("%02d-%s", i + 1, screens.get(i).getClass().getSimpleName());
                System.out.println("screen: " + AppHost.screenshot(screens.get(i), name));
            }
            // Asserted only after the screenshots, so the screens are written even when home never
            // showed.
            assertTrue("the home screen did not show", home);
        } finally {
            AppHost.stop();
        }
    }

    /**
     * True only for a MainActivity holding a MainFragment whose view exists and isShown, meaning
     * the view and all its ancestors are visible and attached.
     */
    private static boolean isHome(Activity activity) {
        if (!(activity instanceof MainActivity)) {
            return false;
        }
        for (Fragment fragment : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment && fragment.getView() != null && fragment.getView().isShown()) {
                return true;
            }
        }
        return false;
    }
}
