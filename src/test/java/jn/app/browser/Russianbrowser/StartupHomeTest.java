/*
 * Tests the startup path against a local backend. Each test copies BackendServer's default data
 * into a temporary folder, starts AppHost on that copy and resets the app's static fields. It then
 * launches from the launcher and follows screens until home. Between starts, tests edit files in
 * the copy to change what the app finds. Assertions read the app's PhotoLab.db directly with
 * read-only SQL and compare it with the catalog fetched from the URL the app itself uses. They
 * also inspect started activities and services, dialogs and view state.
 */
package jn.app.browser.Russianbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import backend.BackendServer;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.FileUtil;
import jn.app.browser.Russianbrowser.Utils.UpdateUtils;
import jn.app.browser.Russianbrowser.activities.GalleryView;
import jn.app.browser.Russianbrowser.activities.MainActivity;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.BokehEffect.activity.BokhePreviewActivity;
import jn.app.browser.Russianbrowser.LightLeaks.activity.LightLeakesPreviewActivity;
import jn.app.browser.Russianbrowser.PhotoLab.activities.PhotoLabPreviewActivity;
import jn.app.browser.Russianbrowser.PhotoMagic.activity.PhotoMagicPreviewActivity;
import jn.app.browser.Russianbrowser.fragments.MainFragment;
import jn.app.browser.Russianbrowser.rest.model.VersionData;
import jn.app.browser.Russianbrowser.services.DownloadService;

/** The start from the launcher, the catalog import and refresh, and the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartupHomeTest {

    /**
     * Each name serves three roles: the catalog's array key, the field read from each item in that
     * array, and the CategoryName of its PhotoEffects rows.
     */
    private static final String[] EFFECTS = {"PhotoLab", "BokehPhotoFrames", "LightLeaks", "MagicEffects"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A fresh copy for each test, so files a test creates, deletes or overwrites never reach the
     * default data or another test.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        Path from = BackendServer.DEFAULT_DATA.toPath();
        // Files.walk yields the root first and visits each directory before its contents, so a
        // directory always exists before files are copied into it. The root relativizes to an
        // empty path and resolves to data itself, which createDirectories accepts even though it
        // already exists.
        try (Stream<Path> files = Files.walk(from)) {
            // The cast lets the stream be used in a for-each loop while try-with-resources still
            // closes it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        AppHost.start(data);
        // Static fields survive from earlier tests in the same JVM, so they are reset before the
        // first start.
        newProcess();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** The app's static state as a new process finds it. */
    private static void newProcess() {
        // Clears the static fields the app fills during a start. Without this, a second start in
        // the same test would reuse the first start's ads, version and dialog flag instead of
        // reading them again.
        UpdateUtils.homeAdsData = null;
        UpdateUtils.fullAdData = null;
        AdsConfig.isUpdateAvailable = false;
        AdsConfig.versioncode = "";
        VersionData.isShownUpdateDialog = false;
    }

    @Test
    public void firstStartImportsCatalogAndShowsHome() throws Exception {
        MainActivity home = startApp();
        assertTablesMatch(catalog());
        // Index 6 is past the first six entries (0..5), so it is stored with LockFlag 1.
        assertEquals("the seventh entry is stored locked", "lab07.zip:1", rows("PhotoEffects", "PhotoLab").get(6));
        assertNull("no update at the same version", ShadowDialog.getLatestDialog());
        AppHost.screenshot(home, "core-home");
    }

    @Test
    public void laterStartRefreshesCatalogThroughDownloadService() throws Exception {
        startApp();
        // IDs are recorded before the refresh so the test can show that an untouched category
        // keeps the same rows rather than having them reinserted.
        List<String> bokeh = ids("BokehPhotoFrames");
        // Three edits for the refresh to pick up: a new PhotoLab folder, one fewer LightLeaks
        // folder, and one more sticker file. The catalog compared afterwards is read after these
        // edits.
        assertTrue(new File(data, "PhotoLab/lab08").mkdirs());
        deleteTree(new File(data, "LightLeaks/leak07"));
        Files.copy(new File(data, "Stickers/Hearts/256/1.png").toPath(), new File(data, "Stickers/Hearts/256/4.png").toPath());
        // Drains the services recorded so far, so the next one read after the second start belongs
        // to that start.
        while (shadowOf(AppHost.app()).getNextStartedService() != null) {
            // drop what the first start asked for
        }

        newProcess();
        startApp();
        Intent service = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records service starts, so the service is built from the captured
        // intent and created by hand. The test then polls until the service stops itself.
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, service).create();
        assertTrue("the refresh never ended", AppHost.runUntil(() -> shadowOf(controller.get()).isStoppedBySelf(), 30000));

        assertTablesMatch(catalog());
        assertTrue(rows("PhotoEffects", "PhotoLab").contains("lab08.zip:1"));
        // Six LightLeaks rows remain once leak07 is gone.
        assertEquals(6, rows("PhotoEffects", "LightLeaks").size());
        assertEquals("an unchanged category keeps its rows", bokeh, ids("BokehPhotoFrames"));
    }

    @Test
    public void homeCyclesHeaderShowsHouseAppsAndUsesCacheOffline() throws Exception {
        MainActivity home = startApp();
        ImageView header = home.findViewById(R.id.img_anim1);
        List<Integer> pictures = new ArrayList<>();
        // Each of six 5000 ms idles must change the picture from the one before. The six pictures
        // must then all differ, so the header steps through all six.
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
            int shown = picture(header);
            assertTrue("the header did not change", pictures.isEmpty() || pictures.get(pictures.size() - 1) != shown);
            pictures.add(shown);
        }
        assertEquals("every header picture shows", 6, new HashSet<>(pictures).size());

        assertEquals("every house app shows", "[House App One, House App Two, House App Three, House App Four]", houseApps(home).toString());
        RecyclerView grid = home.findViewById(R.id.recyclerViewAdBottom);
        // Child 1 is the second grid item, so the store link expected is the second house app's.
        grid.getChildAt(1).findViewById(R.id.layoutAd).performClick();
        assertEquals("market://details?id=com.example.houseapp2", lastStarted().getDataString());
        int shown = picture(header);
        // Detaching the container's fragment destroys its view. The test expects the header view
        // it still holds to keep the same picture after another 5000 ms idle.
        home.getSupportFragmentManager().beginTransaction().detach(home.getSupportFragmentManager().findFragmentById(R.id.Container)).commitNow();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals("a destroyed view's header still cycles", shown, picture(header));

        newProcess();
        offline();
        // Offline, with statics cleared, the house apps can only come from the cached file written
        // by the earlier online start.
        assertEquals("the cached home ads", "[House App One, House App Two, House App Three, House App Four]", houseApps(startApp()).toString());
        File cache = FileUtil.getHomeAdFile(AppHost.app());
        // Keeps only the first 40 bytes of the cache. The next start is expected to hide the grid,
        // so houseApps returns an empty list.
        Files.write(cache.toPath(), Arrays.copyOf(Files.readAllBytes(cache.toPath()), 40));
        newProcess();
        assertEquals("a truncated cache", "[]", houseApps(startApp()).toString());
    }

    @Test
    public void updatePromptShowsOnceAndOpensStorePage() throws Exception {
        // Serves a version record whose versionName appears in the prompt title.
        Files.write(new File(data, "version.json").toPath(), "{\"versionCode\": 5, \"versionName\": \"1.0.4\"}".getBytes(StandardCharsets.UTF_8));
        startApp();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New Version 1.0.4 Available", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        AppHost.screenshot(MainActivity.activity, "core-update");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, lastStarted().getDataString());
        assertFalse(dialog.isShowing());

        // A relaunch in the same process, with statics not reset, must not raise a new dialog: the
        // latest dialog is still the first one.
        MainActivity again = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        assertTrue(AppHost.runUntil(() -> isHome(again), 10000));
        assertSame("shown once", dialog, ShadowDialog.getLatestDialog());

        // Clearing the shown flag lets the prompt appear again. Its negative button is expected to
        // start no activity and to close the dialog.
        newProcess();
        startApp();
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next != dialog && next.isShowing());
        ((AlertDialog) next).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(lastStarted());
        assertFalse(next.isShowing());
    }

    @Test
    public void homeTilesOpenTheirScreens() throws Exception {
        MainActivity home = startApp();
        // Tiles and screens pair by index. Only the first four tiles also set a pip name, so the
        // fifth (creation) tile skips that check because i < pips.length fails.
        int[] tiles = {R.id.menu_PhotoLab, R.id.menu_bokeh, R.id.menu_light, R.id.menu_magic, R.id.menu_creation};
        Class<?>[] screens = {PhotoLabPreviewActivity.class, BokhePreviewActivity.class, LightLeakesPreviewActivity.class,
                PhotoMagicPreviewActivity.class, GalleryView.class};
        String[] pips = {"PhotoLab", "BokehPhotoFrames", "LightLeaks", "MagicEffects"};
        AppPrefs prefs = new AppPrefs(home);
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            final Intent[] started = new Intent[1];
            // The one-element array carries the started intent out of the lambda that runUntil
            // polls.
            assertTrue(AppHost.runUntil(() -> (started[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null, 10000));
            assertEquals(screens[i].getName(), started[0].getComponent().getClassName());
            if (i < pips.length) {
                assertEquals(pips[i], prefs.getPipName());
            }
        }
        home.findViewById(R.id.menu_moreapps).performClick();
        Intent store = lastStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:ExampleDeveloper", store.getDataString());
    }

    @Test
    public void failedCatalogStillReachesHome() throws Exception {
        AppPrefs prefs = new AppPrefs(AppHost.app());
        // Points the app at a catalog file the backend does not have, so the import fails and no
        // PhotoEffects rows are stored.
        prefs.setFileName("missing.json");
        startApp();
        assertEquals(0, count("PhotoEffects"));

        File partial = new File(data, "appData/partial.json");
        assertTrue(partial.getParentFile().mkdirs());
        // This catalog holds only a PhotoLab array. Storing nothing shows the import is
        // all-or-nothing when any expected key is absent.
        Files.write(partial.toPath(), "{\"PhotoLab\": [{\"PhotoLab\": \"lab01.zip\"}]}".getBytes(StandardCharsets.UTF_8));
        prefs.setFileName("partial.json");
        startApp();
        assertEquals("a catalog lacking a key stores nothing", 0, count("PhotoEffects"));
    }

    @Test
    public void homeWithoutHomeAdsData() throws Exception {
        // While offline, no catalog is imported, no DownloadService starts and the bottom ad box
        // stays INVISIBLE.
        offline();
        MainActivity home = startApp();
        assertEquals("an offline start imports nothing", 0, count("PhotoEffects"));
        assertNull(shadowOf(AppHost.app()).getNextStartedService());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.layoutAdBottom).getVisibility());

        // Online again, with no home ads served and none cached: the catalog now comes in, and
        // the native ad is still asked for (no ad fills, so its box hides).
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With home ads no longer served and none cached from the offline start,
        // UpdateUtils.homeAdsData stays null.
        assertTrue(new File(data, "homeads.json").delete());
        newProcess();
        home = startApp();
        assertTablesMatch(catalog());
        assertNull(UpdateUtils.homeAdsData);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.layoutAdBottom).getVisibility());
        // home is reassigned above, so the lambda needs this effectively final copy.
        MainActivity shown = home;
        assertTrue("the native ad was not asked for",
                AppHost.runUntil(() -> shown.findViewById(R.id.nativeView).getVisibility() == View.GONE, 5000));
    }

    // ---- helpers

    /** Starts the app from the launcher and follows its screens until the home screen shows. */
    private static MainActivity startApp() {
        // Keeps only the most recent screen. A null from follow leaves it in place, and it is
        // returned once isHome holds. A miss within the limit fails the test.
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        final Activity[] last = {AppHost.launch(launcher)};
        assertTrue("the home screen did not show", AppHost.runUntil(() -> {
            Activity next = AppHost.follow();
            if (next != null) {
                last[0] = next;
            }
            return isHome(last[0]);
        }, 60000));
        AppHost.runFor(300);
        return (MainActivity) last[0];
    }

    /**
     * Same rule as the launcher walk: a MainActivity with a MainFragment whose view exists and is
     * shown.
     */
    private static boolean isHome(Activity activity) {
        if (activity instanceof MainActivity) {
            for (Fragment f : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof MainFragment && f.getView() != null && f.getView().isShown()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Intent lastStarted() {
        // Lets pending work post its activity starts before the queue is read.
        AppHost.runFor(100);
        Intent last = null;
        // Drains the started-activity queue and keeps the last entry. Returns null if nothing
        // started, which the negative-button check relies on.
        for (Intent i; (i = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppHost.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    }

    private static void offline() {
        // The DISCONNECTED network info stays active until the test sets another one.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Names of the house apps the cross-promotion grid shows (none when it is hidden). */
    private static List<String> houseApps(MainActivity home) {
        List<String> names = new ArrayList<>();
        // Returns nothing while the ad box is not VISIBLE. Otherwise it reads only the grid's
        // attached child views, not every adapter item.
        if (home.findViewById(R.id.layoutAdBottom).getVisibility() == View.VISIBLE) {
            RecyclerView grid = home.findViewById(R.id.recyclerViewAdBottom);
            for (int i = 0; i < grid.getChildCount(); i++) {
                names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
            }
        }
        return names;
    }

    /** Which of img1..img6 (0..5) the header shows, told by its corner colour. */
    private static int picture(ImageView header) {
        // Identifies the picture by the colour at pixel (1, 1) and returns the first resource
        // whose decoded bitmap has that colour at the same spot. This relies on the six pictures
        // differing there.
        int shown = ((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(1, 1);
        int[] ids = {R.drawable.img1, R.drawable.img2, R.drawable.img3, R.drawable.img4, R.drawable.img5, R.drawable.img6};
        for (int i = 0; i < ids.length; i++) {
            if (BitmapFactory.decodeResource(header.getResources(), ids[i]).getPixel(1, 1) == shown) {
                return i;
            }
        }
        throw new AssertionError("not a header picture");
    }

    /** The catalog the stand-in serves now, at the address the app reads it from. */
    private static JSONObject catalog() throws Exception {
        AppPrefs prefs = new AppPrefs(AppHost.app());
        // Joins the download URL and file name exactly as stored in AppPrefs, so the test reads
        // the same document the app downloads.
        try (InputStream in = new URL(prefs.getDownloadURL() + prefs.getFileName()).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** PhotoEffects holds each effect's entries in order, the first six unlocked; each sticker and letter file has a row. */
    private static void assertTablesMatch(JSONObject catalog) throws Exception {
        // Checks the effects first: item i is expected as its name plus ":1" when i > 5, else
        // ":0". For example, index 6 ("lab07.zip") gives "lab07.zip:1". Then, for the sticker and
        // letter tables, each category's rows must list its DirNames with ":1" in order. The
        // table's total row count must equal the catalog's file count, so no extra rows exist.
        // stickers > 0 keeps the check from passing on an empty catalog.
        int stickers = 0;
        for (String effect : EFFECTS) {
            JSONArray items = catalog.getJSONArray(effect);
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                expected.add(items.getJSONObject(i).getString(effect) + (i > 5 ? ":1" : ":0"));
            }
            assertEquals(effect, expected, rows("PhotoEffects", effect));
        }
        for (String[] kind : new String[][]{{"StickerCategories", "Sticker"}, {"ABCCategories", "ABC"}}) {
            JSONArray cats = catalog.getJSONArray(kind[0]);
            int total = 0;
            for (int c = 0; c < cats.length(); c++) {
                JSONArray files = cats.getJSONObject(c).getJSONArray(kind[1]);
                List<String> expected = new ArrayList<>();
                for (int i = 0; i < files.length(); i++) {
                    expected.add(files.getJSONObject(i).getString("DirName") + ":1");
                }
                assertEquals(kind[0], expected, rows(kind[0], cats.getJSONObject(c).getString(kind[0])));
                total += files.length();
            }
            assertEquals(kind[0], total, count(kind[0]));
            stickers += total;
        }
        assertTrue(stickers > 0);
    }

    private static List<String> rows(String table, String category) {
        // The table name is concatenated and comes only from this class's constants, while the
        // category is bound with ?. ORDER BY ID keeps insertion order, and each row reads like
        // "lab07.zip:1".
        return query("SELECT DirName || ':' || LockFlag FROM " + table + " WHERE CategoryName=? ORDER BY ID", category);
    }

    private static List<String> ids(String category) {
        return query("SELECT ID FROM PhotoEffects WHERE CategoryName=? ORDER BY ID", category);
    }

    private static int count(String table) {
        // COUNT(*) returns a single row, so get(0) always exists.
        return Integer.parseInt(query("SELECT COUNT(*) FROM " + table).get(0));
    }

    private static List<String> query(String sql, String... args) {
        // Opens the app's database read-only on each call. Try-with-resources closes the cursor,
        // then the database.
        File file = AppHost.app().getDatabasePath("PhotoLab.db");
        List<String> out = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    private static void deleteTree(File f) {
        // Deletes children first because File.delete fails on a non-empty directory. Each delete
        // is asserted, so a leftover file fails the test.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        assertTrue(f.delete());
    }
}
