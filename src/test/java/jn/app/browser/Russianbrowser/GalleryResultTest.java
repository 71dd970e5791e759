/*
 * Robolectric tests drive the app from its launcher through home into the creations gallery, the
 * full-screen view, the result screen and the LightLeaks crop path, checking what each screen
 * shows and which activity it starts next. Tests rely on shared static state: UpdateUtils ad data,
 * AdsConfig turn counters, CommonUtilities.FinalBitmap and solid-colour PNGs written to emulated
 * external storage. setUp and tearDown save and restore that state around AppHost.start and
 * AppHost.stop. Helpers read the application's queue of started activities: next waits for one
 * start and launches it, while started takes exactly one and requires that nothing follows it.
 */
package jn.app.browser.Russianbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jn.app.browser.Russianbrowser.BokehEffect.activity.cropimage;
import jn.app.browser.Russianbrowser.LightLeaks.activity.LightLeakesPreviewActivity;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.Utils.UpdateUtils;
import jn.app.browser.Russianbrowser.activities.FinalImageActivity;
import jn.app.browser.Russianbrowser.activities.FullScreenAdBasic;
import jn.app.browser.Russianbrowser.activities.FullScreenAdGradient;
import jn.app.browser.Russianbrowser.activities.FullScreenAdRoundRect;
import jn.app.browser.Russianbrowser.activities.GalleryFullView;
import jn.app.browser.Russianbrowser.activities.GalleryView;
import jn.app.browser.Russianbrowser.activities.MainActivity;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.rest.model.HomeAdsData;

/**
 * The screens around a saved picture: the creations gallery, its full view, the result
 * screen with its shares and circle house ad, and the full-screen house ads on the LightLeaks crop
 * path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryResultTest {

    /**
     * Holds the ad data as it was before the test, so tearDown can restore it after tests that
     * assign UpdateUtils fields directly.
     */
    private HomeAdsData homeAds;
    private ArrayList<HomeAdsData.FullAdsSubData> fullAds;

    @Before
    public void setUp() throws IOException {
        // Read before AppHost.start, so tearDown puts back these values and not anything set
        // during the test.
        homeAds = UpdateUtils.homeAdsData;
        fullAds = UpdateUtils.fullAdData;
        AppHost.start();
        // FileProvider keeps the roots it read first, but each test has its own external storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Ad-turn counters are reset so every test starts at the same point in the turn order; the
        // no-ad-data test expects fbamstqctCount to go from this 3 to 0.
        AdsConfig.fbamstCount = 0;
        AdsConfig.blinkAdsCountnew = 0;
        AdsConfig.fbamstqctCount = 3;
        AdsConfig.fullqctAdCount = 1;
        AdsConfig.qctRandomCount = 0;
    }

    @After
    public void tearDown() {
        // Needed because some tests set these statics to parsed JSON or to null.
        UpdateUtils.homeAdsData = homeAds;
        UpdateUtils.fullAdData = fullAds;
        AppHost.stop();
    }

    // Job 1: home's creations tile lists the saved pictures newest first, three a row; home goes home.
    @Test
    public void creationsTileListsSavedPicturesNewestFirstThreeARow() throws Exception {
        // save takes modification times in seconds, so newest first is d(4000), a(3000), b(2000),
        // c(1000), giving green, blue, red, yellow; a sort by name would give a different order.
        save("b.png", Color.RED, 2000);
        save("d.png", Color.GREEN, 4000);
        save("a.png", Color.BLUE, 3000);
        save("c.png", Color.YELLOW, 1000);
        GalleryView gallery = openGallery(home());
        // Gives the grid time to load and lay out its images before cells are read.
        AppHost.runFor(300);
        AppHost.screenshot(gallery, "gallery");
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, gallery.findViewById(R.id.LL_NoDataFound).getVisibility());
        int[] newestFirst = {Color.GREEN, Color.BLUE, Color.RED, Color.YELLOW};
        assertEquals(4, grid.getChildCount());
        // With three columns, item i sits in column i % 3 and row i / 3: items 0 to 2 share the
        // first row's top, and item 3 starts a second row at left 0.
        int side = grid.getWidth() / 3;
        for (int i = 0; i < 4; i++) {
            assertEquals(newestFirst[i], color(cell(grid, i).getDrawable()));
            assertEquals(side, cell(grid, i).getWidth());
            assertEquals((i % 3) * side, grid.getChildAt(i).getLeft());
            // Compares two booleans: true only for first-row items, which must share item 0's top.
            assertEquals(i / 3 == 0, grid.getChildAt(i).getTop() == grid.getChildAt(0).getTop());
        }
        gallery.findViewById(R.id.imgButtonImage).performClick();
        next(MainActivity.class);
        // Going home must also close the gallery, not leave it on the back stack.
        assertTrue(gallery.isFinishing());
    }

    // Job 2: a tap on a gallery picture opens it full screen.
    @Test
    public void galleryPictureOpensFullScreen() throws Exception {
        // Newest first puts new.png at index 0, so cell 1 is old.png, which is red.
        save("old.png", Color.RED, 1000);
        save("new.png", Color.BLUE, 2000);
        GalleryView gallery = openGallery(home());
        AppHost.runFor(300);
        cell(gallery.findViewById(R.id.recycler_view), 1).performClick();
        GalleryFullView full = next(GalleryFullView.class);
        // The extra carries the bare file name, not a path.
        assertEquals("old.png", full.getIntent().getStringExtra("FileName"));
        ImageView image = full.findViewById(R.id.imgFullView);
        assertEquals(Color.RED, color(image.getDrawable()));
        View root = full.getWindow().getDecorView();
        // The full view stretches the picture to the window width.
        assertEquals(root.getWidth(), image.getWidth());
        AppHost.screenshot(full, "gallery-full-view");
    }

    // Job 3: the result screen shows the saved picture and shares its file; picture, home and Back lead on.
    @Test
    public void resultScreenSharesTheSavedPicture() throws Exception {
        // Registers the system chooser and the two share packages, with activity checks on so a
        // start that nothing resolves fails.
        device("com.whatsapp", "com.facebook.katana");
        File saved = save("Final.png", Color.MAGENTA, 1000);
        FinalImageActivity result = AppHost.launch(resultIntent(saved));
        AppHost.screenshot(result, "result");
        // assertSame shows that the screen displays the bitmap from CommonUtilities.FinalBitmap,
        // set by resultIntent, and does not decode FinalURI again.
        assertSame(CommonUtilities.FinalBitmap, ((BitmapDrawable) ((ImageView) result.findViewById(R.id.BackImage)).getDrawable()).getBitmap());

        // Each share button must start exactly one intent, addressed to its package, that grants
        // read access to the saved file.
        result.findViewById(R.id.imgWhatsup).performClick();
        assertSharesFile(started(), "com.whatsapp", saved);
        result.findViewById(R.id.imgfacebook).performClick();
        assertSharesFile(started(), "com.facebook.katana", saved);
        result.findViewById(R.id.imgShare).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a plain send intent that has no package.
        assertSharesFile(chooser.getParcelableExtra(Intent.EXTRA_INTENT), null, saved);

        // Tapping the picture opens the gallery; the home button and Back both lead to home, and
        // Back also finishes the screen.
        result.findViewById(R.id.BackImage).performClick();
        assertEquals(GalleryView.class.getName(), started().getComponent().getClassName());
        result.findViewById(R.id.imgButtonImage).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        result.onBackPressed();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    // Job 4: the home-ads JSON's circle apps take turns in the zooming circle; a tap asks for the store page.
    @Test
    public void resultScreenCircleAdShowsHouseAppsInTurn() throws Exception {
        // Reaching home through the launcher flow comes first; the hiding test below parses the
        // ads file itself instead.
        home();
        // A controller is kept so that later steps can pause and resume the screen.
        ActivityController<FinalImageActivity> controller = Robolectric.buildActivity(FinalImageActivity.class, resultIntent(save("Final.png", Color.CYAN, 1000))).setup();
        FinalImageActivity result = controller.get();
        View circle = result.findViewById(R.id.llAdView);
        ImageView icon = result.findViewById(R.id.imgAd);
        assertEquals(View.VISIBLE, circle.getVisibility());
        // The first circle app shown is house app 2, matched by the centre colour of its icon; the
        // wait is up to 10 s of simulated time.
        assertTrue(AppHost.runUntil(() -> icon.getDrawable() != null && color(icon.getDrawable()) == houseIcon(2), 10000));
        Animation zoom = circle.getAnimation();
        assertTrue(zoom instanceof ScaleAnimation);
        AppHost.runFor(1000);
        // After a second the running animation is replaced by a new ScaleAnimation, so the zoom
        // starts again and does not just continue.
        assertTrue(circle.getAnimation() instanceof ScaleAnimation && circle.getAnimation() != zoom);
        AppHost.screenshot(result, "result-circle-ad");

        // A pause and resume moves the circle on to house app 1.
        controller.pause().resume();
        assertTrue(AppHost.runUntil(() -> icon.getDrawable() != null && color(icon.getDrawable()) == houseIcon(1), 10000));
        icon.performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.houseapp1", store.getDataString());
    }

    // Job 5: on the LightLeaks crop path the house-ad turn shows basic, gradient and round rect in turn.
    @Test
    public void lightLeaksCropShowsTheThreeHouseAdStylesInTurn() throws Exception {
        MainActivity home = home();
        List<Class<? extends Activity>> styles = new ArrayList<>();
        styles.add(FullScreenAdBasic.class);
        styles.add(FullScreenAdGradient.class);
        styles.add(FullScreenAdRoundRect.class);
        // Expected app per round: the style cycles basic, gradient, round rect, while the app
        // alternates one, two, one.
        String[][] apps = {{"House App One", "4.5", "10K+"}, {"House App Two", "4.1", "5K+"}, {"House App One", "4.5", "10K+"}};
        for (int round = 0; round < 3; round++) {
            // Set back each round so the crop reaches the house-ad turn every time.
            AdsConfig.fbamstqctCount = 3;
            // Only the first round downloads the theme; later rounds find it already there.
            LightLeakesPreviewActivity editor = cropInLightLeaks(home, round == 0);
            Activity ad = next(styles.get(round));
            ImageView icon = ad.findViewById(R.id.imgAppIcon);
            ImageView banner = ad.findViewById(R.id.imgAppBanner);
            assertTrue(AppHost.runUntil(() -> icon.getDrawable() != null && banner.getDrawable() != null, 10000));
            AppHost.screenshot(ad, ad.getClass().getSimpleName());
            // Round 1 expects house app 2's icon; rounds 0 and 2 expect app 1.
            assertEquals(houseIcon(round == 1 ? 2 : 1), color(icon.getDrawable()));
            assertEquals(apps[round][0], text(ad, R.id.txtAppName));
            assertEquals(apps[round][1], text(ad, R.id.txtRating));
            assertEquals(apps[round][2], text(ad, R.id.txtInstalls));
            if (round == 0) {
                assertEquals("A house app for tests", text(ad, R.id.txtDescription1));
                // The description is split at a sentence boundary, and the second part keeps its
                // leading space.
                assertEquals(" It shows a green circle", text(ad, R.id.txtDescription2));
            }
            // Round 1 leaves through a banner tap that asks for the store page; the other rounds
            // use the close button.
            if (round == 1) {
                banner.performClick();
                assertEquals("market://details?id=com.example.houseapp2", started().getDataString());
            } else {
                ad.findViewById(R.id.btnClose).performClick();
            }
            assertTrue(ad.isFinishing());
            // Both ways out finish the ad with result code 200.
            assertEquals(200, shadowOf(ad).getResultCode());
            // Passing that result back to the editor makes it start the brush screen and finish.
            AppHost.returnResult(ad, editor);
            assertEquals(cropimage.class.getName(), started().getComponent().getClassName());
            assertTrue(editor.isFinishing());
        }
    }

    // ---- rules, branches and error paths the jobs rest on ----

    // Without a gallery folder (listFiles gives null) and with an empty one, the no-data view shows and leads home.
    @Test
    public void galleryWithoutPicturesShowsNoDataThatLeadsHome() throws Exception {
        // Pass 0 has no folder, so listFiles gives null; pass 1 creates an empty folder, and
        // mkdirs returning true proves it was absent before.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                assertTrue(galleryDir().mkdirs());
            }
            // Launched directly rather than from home, since no pictures exist.
            GalleryView gallery = AppHost.launch(new Intent(AppHost.app(), GalleryView.class));
            View noData = gallery.findViewById(R.id.LL_NoDataFound);
            assertEquals(View.VISIBLE, noData.getVisibility());
            assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.recycler_view)).getChildCount());
            if (i == 0) {
                AppHost.screenshot(gallery, "gallery-empty");
            }
            noData.performClick();
            assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
            assertTrue(gallery.isFinishing());
        }
    }

    // The gallery's home button goes home on the AdMob and StartApp turns (the ads fail) and offline.
    @Test
    public void galleryHomeButtonGoesHomeOnEveryAdTurnAndOffline() throws Exception {
        MainActivity home = home();
        // Counter after each click: the first click moves it from 1 to 2, the second wraps it to
        // 0, and offline it stays 0.
        int[] countAfter = {2, 0, 0};
        AdsConfig.fbamstCount = 1;
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                offline();
            }
            GalleryView gallery = openGallery(home);
            gallery.findViewById(R.id.imgButtonImage).performClick();
            next(MainActivity.class);
            assertTrue(gallery.isFinishing());
            assertEquals(countAfter[i], AdsConfig.fbamstCount);
        }
    }

    // Without WhatsApp only its toast shows; without Facebook its toast and the plain chooser; API 24 shares a content Uri.
    @Test
    public void resultScreenSharesWithoutTheAppsAndOnApi24() throws Exception {
        // Only the chooser resolves, so any direct start to a share package would fail.
        device();
        File saved = save("Final.png", Color.MAGENTA, 1000);
        FinalImageActivity result = AppHost.launch(resultIntent(saved));
        result.findViewById(R.id.imgWhatsup).performClick();
        // Lets the posted toast show before its text is read.
        AppHost.runFor(100);
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        // The missing messaging app ends with the toast alone: no start and no fallback.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        result.findViewById(R.id.imgfacebook).performClick();
        // A missing Facebook app shows a toast and then falls back to the chooser.
        Intent chooser = started();
        assertEquals("Facebook have not been installed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSharesFile(chooser.getParcelableExtra(Intent.EXTRA_INTENT), null, saved);

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 24 by reflection and restored in finally, so later tests see the
        // real level even if the assert fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            result.findViewById(R.id.imgShare).performClick();
            assertSharesFile(started().getParcelableExtra(Intent.EXTRA_INTENT), null, saved);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    // The circle ad shows with circle data online and hides offline, with no circle apps and with no home-ads data.
    @Test
    public void resultScreenCircleAdHidesOfflineAndWithoutData() throws Exception {
        // Parses the ads file from the project folder, so the test does not depend on the launcher
        // flow.
        HomeAdsData ads = new Gson().fromJson(new String(Files.readAllBytes(new File("stubs/backend/data/homeads.json").toPath()), "UTF-8"), HomeAdsData.class);
        UpdateUtils.homeAdsData = ads;
        ActivityController<FinalImageActivity> controller = Robolectric.buildActivity(FinalImageActivity.class, resultIntent(save("Final.png", Color.CYAN, 1000))).setup();
        View circle = controller.get().findViewById(R.id.llAdView);
        // Valid data whose circle-app list is empty.
        HomeAdsData noCircle = new Gson().fromJson("{\"advDetailCircleAds\": []}", HomeAdsData.class);
        // Six steps; only steps 0, 2 and 4 have the full data and a network, so only they expect
        // the circle shown; step 2 also proves it comes back after going offline.
        HomeAdsData[] data = {ads, ads, ads, noCircle, ads, null};
        boolean[] online = {true, false, true, true, true, true};
        for (int i = 0; i < data.length; i++) {
            UpdateUtils.homeAdsData = data[i];
            if (online[i]) {
                online();
            } else {
                offline();
            }
            // A pause and resume makes the screen decide again whether to show the circle.
            controller.pause().resume();
            assertEquals("step " + i, data[i] == ads && online[i] ? View.VISIBLE : View.GONE, circle.getVisibility());
        }
    }

    // A one-sentence description shows in basic; a tap on an app without a package keeps the ad open.
    @Test
    public void basicAdShowsAOneSentenceDescriptionAndIgnoresTapsWithoutPackage() throws Exception {
        // A single entry without an appPackage field.
        UpdateUtils.fullAdData = new Gson().fromJson("{\"fullAdsSubList\": [{\"appName\": \"Solo\", \"appIcon\": \"adsimg/app1.png\", "
                + "\"appBanner\": \"adsimg/banner1.jpg\", \"appRating\": \"3.9\", \"appDownload\": \"1K+\", "
                + "\"appDescription\": \"Only one sentence.\"}]}", HomeAdsData.class).getFullAdsSubList();
        // The resultCode extra is the code the ad returns when it closes.
        FullScreenAdBasic ad = AppHost.launch(new Intent(AppHost.app(), FullScreenAdBasic.class).putExtra("resultCode", 200));
        // The trailing full stop is removed when there is only one sentence.
        assertEquals("Only one sentence", text(ad, R.id.txtDescription1));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.txtDescription1).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.txtDescription2).getVisibility());
        ad.findViewById(R.id.imgAppBanner).performClick();
        // With no package there is no store page, so a tap starts nothing and the ad stays open.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertFalse(ad.isFinishing());
        ad.findViewById(R.id.btnClose).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(200, shadowOf(ad).getResultCode());
    }

    // At the house-ad turn without full-screen ad data, the editor goes straight on to the brush screen.
    @Test
    public void houseAdTurnWithoutAdDataGoesStraightToTheBrushScreen() throws Exception {
        MainActivity home = home();
        UpdateUtils.fullAdData = null;
        LightLeakesPreviewActivity editor = cropInLightLeaks(home, true);
        assertEquals(cropimage.class.getName(), started().getComponent().getClassName());
        assertTrue(editor.isFinishing());
        // The counter is cleared even though no ad was shown.
        assertEquals(0, AdsConfig.fbamstqctCount);
    }

    // ---- helpers ----

    private static MainActivity home() {
        // The launcher intent starts whatever comes before home, which may take several
        // activities.
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        final Activity[] last = {AppHost.launch(launcher)};
        // Each poll launches any newly started activity; last keeps the latest one until it is
        // home and its creations tile is on screen, for up to 60 s.
        assertTrue("home did not show", AppHost.runUntil(() -> {
            Activity next = AppHost.follow();
            if (next != null) {
                last[0] = next;
            }
            return last[0] instanceof MainActivity && last[0].findViewById(R.id.menu_creation) != null
                    && last[0].findViewById(R.id.menu_creation).isShown();
        }, 60000));
        return (MainActivity) last[0];
    }

    /**
     * Opens the gallery through home's creations tile.
     */
    private static GalleryView openGallery(MainActivity home) {
        home.findViewById(R.id.menu_creation).performClick();
        return next(GalleryView.class);
    }

    /**
     * Home's Light Leaks tile, the first theme (downloaded first if asked), a picked picture
     * cropped: returns the editor once the crop's result is back.
     */
    private static LightLeakesPreviewActivity cropInLightLeaks(MainActivity home, boolean download) throws IOException {
        home.findViewById(R.id.menu_light).performClick();
        LightLeakesPreviewActivity editor = next(LightLeakesPreviewActivity.class);
        AppHost.runFor(300);
        RecyclerView themes = editor.findViewById(R.id.AppAddRecyclerView);
        if (download) {
            // The first tap on an undownloaded theme starts exactly one download; the second tap
            // opens the picker.
            cell(themes, 0).performClick();
            assertEquals(1, AppHost.completeDownloads());
        }
        cell(themes, 0).performClick();
        // Supplies a picture to the editor's picker; the crop screen it starts is launched next.
        AppHost.answerPicker(editor);
        Activity crop = AppHost.follow();
        // Returning the crop's result to the editor is what leads it to the house-ad turn.
        tap(crop, "Done");
        AppHost.returnResult(crop, editor);
        return editor;
    }

    /** Runs until the app starts an activity, which must be of the given class, and launches it. */
    private static <T extends Activity> T next(Class<? extends T> cls) {
        // A one-element array, because the lambda cannot assign a local variable.
        final Intent[] started = {null};
        // The assignment inside the condition removes the intent from the queue, so each start is
        // seen only once.
        assertTrue(cls.getSimpleName() + " did not start", AppHost.runUntil(() -> (started[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null, 10000));
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return AppHost.launch(started[0]);
    }

    /** The activity start the app asked for last (and nothing after it). */
    private static Intent started() {
        // Runs pending posts first, since some clicks start activities after a delay.
        AppHost.runFor(100);
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        // Peeking without removing makes sure the click started nothing more.
        assertNull("more was started", shadowOf(AppHost.app()).peekNextStartedActivity());
        return intent;
    }

    /** A device with the system chooser and the given share targets, where a start nothing takes fails. */
    private static void device(String... apps) throws Exception {
        // With checks on, starting an intent that no registered activity matches throws, as on a
        // device.
        shadowOf(AppHost.app()).checkActivities(true);
        accept(new ComponentName("android", "com.android.internal.app.ChooserActivity"), Intent.ACTION_CHOOSER);
        for (String app : apps) {
            accept(new ComponentName(app, app + ".Share"), Intent.ACTION_SEND);
        }
    }

    private static void accept(ComponentName component, String action) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Send intents carry a MIME type, and a filter without a data type would not match them.
        if (Intent.ACTION_SEND.equals(action)) {
            filter.addDataType("*/*");
        }
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static void assertSharesFile(Intent share, String pkg, File file) throws IOException {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(pkg, share.getPackage());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("jn.app.browser.Russianbrowser.fileprovider", uri.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = AppHost.app().getContentResolver().openInputStream(uri)) {
            // The buffer is one byte longer than the file, so a stream that served extra bytes
            // would give n greater than the length; the loop ends at end of stream or when the
            // buffer is full.
            byte[] bytes = new byte[(int) file.length() + 1];
            int n = 0;
            for (int r; (r = in.read(bytes, n, bytes.length - n)) > 0; ) {
                n += r;
            }
            assertEquals(file.length(), n);
        }
    }

    /** The result screen as the editors open it after a save. */
    private static Intent resultIntent(File saved) {
        // The result screen reads this static bitmap, so it must be set before launch.
        CommonUtilities.FinalBitmap = BitmapFactory.decodeFile(saved.getPath());
        return new Intent(AppHost.app(), FinalImageActivity.class).putExtra("FinalURI", saved.getPath());
    }

    private static void offline() {
        ConnectivityManager manager = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private static void online() {
        ConnectivityManager manager = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected Wi-Fi network as active, undoing offline().
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, String label) {
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            // contentEquals is used because getText returns a CharSequence, not a String.
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label + " button");
    }

    private static ImageView cell(RecyclerView grid, int i) {
        return grid.getChildAt(i).findViewById(R.id.ThemePreviewImage);
    }

    /**
     * The centre pixel identifies a picture, since save and the ad icons use solid colours; the
     * cast fails for any drawable that is not a BitmapDrawable.
     */
    private static int color(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The centre colour of the stand-in's icon of house app n. */
    private static int houseIcon(int n) {
        // Reads house app n's icon from the project's ads image folder to get its expected colour.
        Bitmap bitmap = BitmapFactory.decodeFile("stubs/backend/data/adsimg/app" + n + ".png");
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static File galleryDir() {
        // The folder the gallery lists, under the test's own external storage.
        return new File(Environment.getExternalStorageDirectory(), "PhotoLab/Gallery");
    }

    private static File save(String name, int color, long modified) throws IOException {
        // A 120 by 160 picture of one colour, so any scaled copy keeps that colour at its centre.
        Bitmap picture = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File file = new File(galleryDir(), name);
        // Creates the folder if needed; the return value is ignored because it is false when the
        // folder already exists.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Seconds are scaled to milliseconds, so save(..., 2000) stamps 2,000,000 ms after the
        // epoch.
        file.setLastModified(modified * 1000);
        return file;
    }
}
