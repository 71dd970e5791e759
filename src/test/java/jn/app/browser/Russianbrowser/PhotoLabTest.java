/*
 * Drives the app's PhotoLab flow end to end under Robolectric with native graphics, against a
 * local backend that AppHost starts and stops around each test. The flow covers the theme grid and
 * its download queue, the photo pick and crop into a masked composition, the editor panels,
 * sticker and letter pack downloads, and saving the result to the gallery. Each test reaches
 * screens through `reach`, which follows activity starts and stores the one it lands on in the
 * shared `current` field. Helpers like `tap`, `back` and `cell` run the main looper after each
 * action, so later assertions see the settled UI. Static counters and storage paths in the app's
 * fragments outlive a test, so `setUp` resets them before any screen opens.
 */
package jn.app.browser.Russianbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import backend.BackendServer;

import jn.app.browser.Russianbrowser.PhotoLab.activities.PhotoLabFrameActivity;
import jn.app.browser.Russianbrowser.PhotoLab.activities.PhotoLabPreviewActivity;
import jn.app.browser.Russianbrowser.PhotoLab.fragments.PhotoLabFrameFragment;
import jn.app.browser.Russianbrowser.PhotoLab.fragments.PhotoLabMainFragment;
import jn.app.browser.Russianbrowser.PhotoLab.fragments.filter.PhotoLabFinalImageFragment;
import jn.app.browser.Russianbrowser.PhotoLab.fragments.filter.PhotoLabStickersDownloadFragment;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.activities.FinalImageActivity;
import jn.app.browser.Russianbrowser.activities.MainActivity;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;

/**
 * The PhotoLab effect from home's PhotoLab tile: themes, photo and composition, editor, sticker
 * packs and save; then the rules those jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoLabTest {

    /**
     * JUnit makes this folder fresh for each test and deletes it afterwards; only the
     * space-in-name test fills it, with a copy of the backend's data set.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The last activity `reach` arrived at; it keeps its old value whenever `AppHost.follow()`
     * reports no new start, so helpers can chain from one screen to the next.
     */
    private Activity current;

    @Before
    public void setUp() throws Exception {
        // This must run before the loop below, which reads `AppHost.external()` for the storage
        // root that the host has just set up.
        AppHost.start();
        // Each test has its own external storage; these fields keep the first one's otherwise.
        for (Class<?> c : new Class<?>[]{PhotoLabMainFragment.class, PhotoLabFrameFragment.class, PhotoLabStickersDownloadFragment.class}) {
            // `getDeclaredField` throws `NoSuchFieldException` if a fragment lacks a `path` field,
            // which fails setup rather than leaving a stale path in place.
            Field path = c.getDeclaredField("path");
            path.setAccessible(true);
            // `set(null, ...)` writes a static field, so every fragment instance of the class sees
            // the new storage root.
            path.set(null, AppHost.external().toString());
        }
        // These static counters carry over between tests in the same JVM; the tests assert exact
        // `Counter` values (0, 3, 5, 10), so each must start at zero.
        AdsConfig.fbamstqctCount = 0;
        PhotoLabFrameFragment.DialogCounter = 0;
        PhotoLabMainFragment.DialogCounter = 0;
        PhotoLabMainFragment.counter = 0;
        PhotoLabFinalImageFragment.Counter = 0;
    }

    @After
    public void tearDown() {
        // Stopping the backend here keeps one test's server from answering the next test's
        // requests.
        AppHost.stop();
    }

    // ---- The jobs

    @Test
    public void themesDownloadInTurnAndShowAsDownloaded() throws Exception {
        PhotoLabPreviewActivity grid = openThemes();
        // The grid holds eight cells; position 7 is the extra last cell that the offline test
        // scrolls to.
        assertEquals(8, ((RecyclerView) grid.findViewById(R.id.mainPip)).getAdapter().getItemCount());
        assertNotNull(image(cell(grid, R.id.mainPip, 1, R.id.ThemePreviewImage)));
        // Theme 0 is not on the device yet, so its cell shows the download icon.
        assertEquals(View.VISIBLE, cell(grid, R.id.mainPip, 0, R.id.download_icon).getVisibility());

        // Two taps in a row: the second theme is queued behind the first, not started beside it.
        tap(cell(grid, R.id.mainPip, 0, R.id.ThemePreviewImage));
        tap(cell(grid, R.id.mainPip, 1, R.id.ThemePreviewImage));
        assertTrue(grid.findViewById(R.id.progress_dialog).isShown());
        assertEquals("Downloading...", text(grid, R.id.AppName));
        // Each `completeDownloads()` call is expected to finish exactly one download; after this
        // one only lab01 is unpacked.
        assertEquals(1, AppHost.completeDownloads());
        assertTrue(ext("PhotoLab/frames/PhotoLab/lab01/def.json").exists());
        assertEquals("the second tap waits for the first", 1, AppHost.completeDownloads());
        assertEquals("Completed", text(grid, R.id.AppName));
        assertTrue(ext("PhotoLab/frames/PhotoLab/lab02/m1.txt").exists());
        // The zip is downloaded into `frames/temp` and removed once it has been unpacked into the
        // theme's own folder.
        assertFalse(ext("PhotoLab/frames/temp/lab02.zip").exists());
        tap(grid.findViewById(R.id.imgClose));
        // After the dialog closes, both downloaded cells drop their icon and progress row and
        // still show a preview image.
        for (int p = 0; p < 2; p++) {
            assertEquals(View.GONE, cell(grid, R.id.mainPip, p, R.id.download_icon).getVisibility());
            assertEquals(View.GONE, cell(grid, R.id.mainPip, p, R.id.LL_Progress).getVisibility());
            assertNotNull(image(cell(grid, R.id.mainPip, p, R.id.ThemePreviewImage)));
        }
        // Position 3 was never tapped, so it still shows its icon; this checks that the refresh
        // touched only the downloaded cells.
        assertEquals(View.VISIBLE, cell(grid, R.id.mainPip, 3, R.id.download_icon).getVisibility());
        AppHost.screenshot(grid, "photolab-1-themes");
    }

    @Test
    public void photoIsCroppedSquareAndComposedPerMask() throws Exception {
        PhotoLabPreviewActivity grid = openThemes();
        // Themes 0 and 1 are downloaded up front so the frame screen can switch between two
        // compositions offline.
        downloadThemes(grid, 0, 1);
        PhotoLabFrameActivity frame = pickPhoto(grid, 0);
        // The chosen theme is stored by its zip name, so the frame screen knows which folder to
        // read def.json from.
        assertEquals("lab01.zip", new AppPrefs(frame).getPipId());
        // The crop screen is set to a square ratio, so the source image kept in
        // `CommonUtilities.Orizanal` has equal sides.
        assertEquals(CommonUtilities.Orizanal.getWidth(), CommonUtilities.Orizanal.getHeight());
        ViewGroup layers = frame.findViewById(R.id.RL_MagicEffect);
        assertEquals("one layer per mask of def.json", 2, layers.getChildCount());
        assertNotNull(image(frame.findViewById(R.id.imgBgMain)));
        assertNotNull(image(frame.findViewById(R.id.imgframeMain)));
        // Drawing the first layer shows the mask: a pixel at (3,3) near the corner must be fully
        // transparent and the centre fully opaque.
        Bitmap layer = draw(layers.getChildAt(0));
        assertEquals("outside mask m1", 0, Color.alpha(layer.getPixel(3, 3)));
        assertEquals("inside mask m1", 255, Color.alpha(layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2)));
        AppHost.screenshot(frame, "photolab-2-composition");
        // The frame screen's own theme list can start downloads too; positions 2 and 3 queue one
        // after another, as on the grid.
        tap(cell(frame, R.id.Theme_recycler_view, 2, R.id.ThemePreviewImage));
        tap(cell(frame, R.id.Theme_recycler_view, 3, R.id.ThemePreviewImage));
        assertEquals(1, AppHost.completeDownloads());
        assertEquals(1, AppHost.completeDownloads());
        assertEquals("Completed", text(frame, R.id.AppName));
        // Once the queue is empty, the app must unregister its `ACTION_DOWNLOAD_COMPLETE`
        // receiver, so none stays attached to the application.
        assertTrue("no listener left once the queue is done", shadowOf(AppHost.app()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        tap(frame.findViewById(R.id.imgClose));

        // Switching to theme 1 rebuilds the composition with a single layer, because lab02's
        // def.json lists one mask.
        tap(cell(frame, R.id.Theme_recycler_view, 1, R.id.ThemePreviewImage));
        composed(frame, 1);
        assertEquals("lab02.zip", new AppPrefs(frame).getPipId());

        // The bitmap object from before the move is kept so the rebuild can be shown to yield a
        // different one.
        Bitmap before = CommonUtilities.bitmap;
        // The first reset tap shows the bare photo, which can then be dragged; the second tap
        // rebuilds the composition from its new place.
        tap(frame.findViewById(R.id.imgReset));
        View photo = frame.findViewById(R.id.imgMain);
        assertTrue(photo.isShown());
        // A drag of (120, 80) from the view's centre must move it by the same amount; 120 is
        // checked within one pixel.
        drag(photo, 120, 80);
        assertEquals(120f, photo.getTranslationX(), 1f);
        tap(frame.findViewById(R.id.imgReset));
        composed(frame, 1);
        assertNotEquals("rebuilt from the moved photo", before, CommonUtilities.bitmap);
        // A def.json that lists no theme leaves an empty composition.
        Files.write(ext("PhotoLab/frames/PhotoLab/lab01/def.json").toPath(), "{\"THEMES\": []}".getBytes());
        // Re-picking theme 0 re-reads the rewritten def.json, so the composition ends with zero
        // layers rather than failing.
        tap(cell(frame, R.id.Theme_recycler_view, 0, R.id.ThemePreviewImage));
        composed(frame, 0);

        // The first back opens a confirm dialog; "No" only closes it, and a second back with "Yes"
        // returns to the home activity.
        frame.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(byText(confirm, "No"));
        assertFalse(confirm.isShowing());
        frame.onBackPressed();
        tap(byText(ShadowDialog.getLatestDialog(), "Yes"));
        assertNotNull(reach(MainActivity.class));
    }

    @Test
    public void editorAdjustsAddsTextAndLettersAndStepsBack() throws Exception {
        PhotoLabFrameActivity frame = openEditor();
        // The save button on the frame screen swaps the editor fragment into `R.id.Container`
        // rather than starting a new activity.
        assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.Container) instanceof PhotoLabFinalImageFragment);

        tap(frame.findViewById(R.id.LL_Curve));
        tap(frame.findViewById(R.id.img_acv3));
        // The curve items sit two levels below `curve_List`: its first child's first child holds
        // one view per curve.
        ViewGroup curves = (ViewGroup) ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.curve_List)).getChildAt(0)).getChildAt(0);
        tap(curves.getChildAt(1));
        // A chosen curve is marked by a non-transparent background colour on its item.
        assertNotEquals("chosen curve", Color.TRANSPARENT, ((ColorDrawable) curves.getChildAt(1).getBackground()).getColor());
        // Two header taps step back from the curve list to the editor's main menu, where `Counter`
        // reads 0.
        tap(frame.findViewById(R.id.imgButtonImage));
        tap(frame.findViewById(R.id.imgButtonImage));
        assertEquals(0, PhotoLabFinalImageFragment.Counter);

        SeekBar seek = frame.findViewById(R.id.seekbar);
        // Each adjustment panel gets its own value: 20, 35, 50 and 65 in turn, and the label
        // echoes the number.
        int[] panels = {R.id.LL_Brightness, R.id.LL_Contrast, R.id.LL_Saturation, R.id.LL_Vignette};
        for (int i = 0; i < panels.length; i++) {
            tap(frame.findViewById(panels[i]));
            seek.setProgress(20 + i * 15);
            assertEquals(20 + i * 15 + "", text(frame, R.id.txtProgressValue));
            // Back after each panel returns to the main menu, so the next panel opens from the
            // same place.
            back(frame);
        }

        tap(frame.findViewById(R.id.LL_Text));
        TextView bubble = frame.findViewById(R.id.textbubble);
        type(frame, "Hello Lab");
        assertEquals("Hello Lab", bubble.getText().toString());
        assertTrue(bubble.isShown());
        // The typeface is kept so that picking the first font can be shown to change it.
        Typeface typeface = bubble.getTypeface();
        tap(frame.findViewById(R.id.LL_FontStyle));
        tap(cell(frame, R.id.Fonts_recycler_view, 0, R.id.txtfonts));
        assertNotEquals(typeface, bubble.getTypeface());
        back(frame);
        tap(frame.findViewById(R.id.LL_TextColor));
        // The text colour button opens an `AlertDialog` colour picker, and a hex value typed into
        // its field is applied on the positive button.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(picker.getWindow().getDecorView(), v -> v instanceof EditText)).setText("#FF00E676");
        tap(picker.getButton(Dialog.BUTTON_POSITIVE));
        // `#FF00E676` read as ARGB gives the int `0xFF00E676`, which must be the bubble's text
        // colour.
        assertEquals(0xFF00E676, bubble.getCurrentTextColor());
        tap(frame.findViewById(R.id.LL_TextOpacity));
        // Opacity is on a 0–255 scale: 128 gives an alpha of 128/255 ≈ 0.502, checked to within
        // 0.01.
        seek.setProgress(128);
        assertEquals(128 / 255f, bubble.getAlpha(), 0.01f);
        View textFrame = frame.findViewById(R.id.FrameLayoutText);
        // Dragging the text frame 150 pixels up must move it by that much, within one pixel.
        drag(textFrame, 0, -150);
        assertEquals(-150f, textFrame.getTranslationY(), 1f);
        back(frame);
        // One back leaves the opacity panel for the text menu (`Counter` 5); a second back leaves
        // the text menu for the main menu (`Counter` 0).
        assertEquals(5, PhotoLabFinalImageFragment.Counter);
        back(frame);
        assertEquals(0, PhotoLabFinalImageFragment.Counter);

        // A letters pack is downloaded and the editor is back at its category list, so its first
        // category can be opened at once.
        downloadPack(frame, true);
        tap(cell(frame, R.id.Sticker_Category_recycler_view, 0, R.id.imgCategoryPreview));
        tap(cell(frame, R.id.Sticker_recycler_view, 1, R.id.imgStickerIcon));
        // Any non-transparent sampled pixel in the sticker layer shows that the chosen sticker was
        // drawn.
        assertTrue(inked(draw(frame.findViewById(R.id.sticker_view))));
        AppHost.screenshot(frame, "photolab-3-editor");

        // Reset asks first; "Yes" clears the adjustments, and brightness then reads 50 again, not
        // the 20 set earlier.
        tap(frame.findViewById(R.id.imgReset));
        tap(byText(ShadowDialog.getLatestDialog(), "Yes"));
        tap(frame.findViewById(R.id.imgButtonImage));
        tap(frame.findViewById(R.id.imgButtonImage));
        tap(frame.findViewById(R.id.LL_Brightness));
        assertEquals("reset puts the adjustments back", "50", text(frame, R.id.txtProgressValue));
        back(frame);
        frame.onBackPressed();
        tap(byText(ShadowDialog.getLatestDialog(), "Yes"));
        assertNotNull(reach(MainActivity.class));
    }

    @Test
    public void stickerPackDownloadsAndGoesOntoThePicture() throws Exception {
        PhotoLabFrameActivity frame = openEditor();
        // The ABC button leads to the letter pack list, which holds only one pack, named
        // "Letters".
        tap(frame.findViewById(R.id.LL_ABC));
        tap(frame.findViewById(R.id.LL_Supplier));
        assertEquals(1, ((RecyclerView) frame.findViewById(R.id.background_category_recycler)).getAdapter().getItemCount());
        assertEquals("Letters", text(cell(frame, R.id.background_category_recycler, 0, R.id.txtThemeName)));
        back(frame);
        back(frame);

        tap(frame.findViewById(R.id.LL_Sticker));
        tap(frame.findViewById(R.id.LL_Supplier));
        // The sticker list holds two packs in server order, and the second pack's row shows its
        // picture.
        assertEquals("Hearts", text(cell(frame, R.id.background_category_recycler, 0, R.id.txtThemeName)));
        assertEquals("Stars", text(cell(frame, R.id.background_category_recycler, 1, R.id.txtThemeName)));
        assertNotNull(image(cell(frame, R.id.background_category_recycler, 1, R.id.country_photo)));
        AppHost.screenshot(frame, "photolab-4-packs");
        // `RL_TextMore` opens the pack's own screen, whose button reads "Completed" once the
        // download has finished.
        tap(cell(frame, R.id.background_category_recycler, 0, R.id.RL_TextMore));
        tap(frame.findViewById(R.id.btnDownload));
        assertTrue(AppHost.runUntil(() -> "Completed".equals(text(frame, R.id.btnDownload)), 20000));
        // The pack unpacks under `Stickers/Hearts`: its stickers in `256` and its banner beside
        // them, with the temp zip removed.
        assertTrue(ext("PhotoLab/Stickers/Hearts/256/1.txt").exists() && ext("PhotoLab/Stickers/Hearts/banner.jpg").exists());
        assertFalse(ext("PhotoLab/Stickers/temp/256.zip").exists());
        back(frame);
        // Back on the pack list, the downloaded pack's row reads "Done".
        assertEquals("Done", text(cell(frame, R.id.background_category_recycler, 0, R.id.free)));
        back(frame);
        // A second back lands on the sticker category list, which is editor state 3.
        assertEquals(3, PhotoLabFinalImageFragment.Counter);

        tap(cell(frame, R.id.Sticker_Category_recycler_view, 0, R.id.imgCategoryPreview));
        // The Hearts pack holds three stickers, and each cell shows its icon.
        assertEquals(3, ((RecyclerView) frame.findViewById(R.id.Sticker_recycler_view)).getAdapter().getItemCount());
        assertNotNull(image(cell(frame, R.id.Sticker_recycler_view, 0, R.id.imgStickerIcon)));
        tap(cell(frame, R.id.Sticker_recycler_view, 0, R.id.imgStickerIcon));
        assertTrue(inked(draw(frame.findViewById(R.id.sticker_view))));
    }

    @Test
    public void pictureWithTextAndStickerIsSavedAndShown() throws Exception {
        PhotoLabFrameActivity frame = openEditor();
        // A sticker pack (not letters) is downloaded, so the saved picture gets a sticker.
        downloadPack(frame, false);
        tap(cell(frame, R.id.Sticker_Category_recycler_view, 0, R.id.imgCategoryPreview));
        tap(cell(frame, R.id.Sticker_recycler_view, 0, R.id.imgStickerIcon));
        // Two backs step from the sticker list to the editor's main menu, so the text menu can be
        // opened next.
        back(frame);
        back(frame);
        tap(frame.findViewById(R.id.LL_Text));
        type(frame, "Saved");
        View text = frame.findViewById(R.id.FrameLayoutText);
        drag(text, 0, -200);
        back(frame);
        // The text's vertical centre in its parent after the drag (`getY` includes the
        // translation); the saved picture is scanned along this row.
        int textY = (int) (text.getY() + text.getHeight() / 2);
        AppHost.screenshot(frame, "photolab-5-before-save");

        // A file where the gallery folder goes: nothing can be written, and the editor stays.
        File gallery = ext("PhotoLab/Gallery");
        assertTrue(gallery.createNewFile());
        tap(frame.findViewById(R.id.imgButtonImage));
        // Saving shows a `ProgressDialog`; it must be dismissed within 10 s even though the write
        // fails.
        assertTrue("no waiting dialog left", AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertFalse(frame.isFinishing());
        assertTrue(gallery.delete());
        // With the blocking file removed, the same save goes through and opens the result screen.
        tap(frame.findViewById(R.id.imgButtonImage));
        FinalImageActivity result = reach(FinalImageActivity.class);
        // The result screen gets the saved file's path in the `FinalURI` extra.
        String path = result.getIntent().getStringExtra("FinalURI");
        assertEquals(ext("PhotoLab/Gallery"), new File(path).getParentFile());
        // The name is `photox_` plus digits plus `.jpg`, for example `photox_1234.jpg`.
        assertTrue(new File(path).getName().matches("photox_\\d+\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(path);
        // The saved picture is as wide as the drawing container, so it is rendered at the
        // on-screen size.
        assertEquals(frame.findViewById(R.id.drawing_view_container).getWidth(), picture.getWidth());
        // The sticker was placed at the centre, so the centre pixel must be strongly red (red >
        // 200, green < 80).
        int sticker = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue("sticker " + Integer.toHexString(sticker), Color.red(sticker) > 200 && Color.green(sticker) < 80);
        // The typed text is white: more than five near-white pixels (each channel > 235) along the
        // text's row show that it reached the file.
        int white = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            int p = picture.getPixel(x, textY);
            white += Color.red(p) > 235 && Color.green(p) > 235 && Color.blue(p) > 235 ? 1 : 0;
        }
        assertTrue("text", white > 5);
        // The first insert goes to the gallery's external images table, with `_data` set to the
        // saved path.
        ShadowContentResolver.InsertStatement insert = shadowOf(frame.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(path, insert.getContentValues().getAsString("_data"));
        assertTrue(frame.isFinishing());
        // One second lets the result screen finish loading before its screenshot.
        AppHost.runFor(1000);
        AppHost.screenshot(result, "photolab-5-result");
    }

    // ---- Rules the jobs rest on

    @Test
    public void offlineTapsFailedDownloadsAndTheExtraCellLeaveTheGridWorking() throws Exception {
        PhotoLabPreviewActivity grid = openThemes();
        ConnectivityManager connectivity = grid.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network means offline: the tap must not open the download dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(cell(grid, R.id.mainPip, 0, R.id.ThemePreviewImage));
        assertFalse(grid.findViewById(R.id.progress_dialog).isShown());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        tap(cell(grid, R.id.mainPip, 0, R.id.ThemePreviewImage));
        // Back online, the same cell starts at once, so the offline tap left nothing behind in the
        // queue.
        assertEquals("an offline tap does not hold up the next", "Downloading...", text(grid, R.id.AppName));
        tap(cell(grid, R.id.mainPip, 2, R.id.ThemePreviewImage));
        // The server goes away while the first theme downloads, and comes back.
        AppHost.stop();
        AppHost.start();
        // The first download fails while the server is down, and the dialog reads "Error".
        assertEquals(1, AppHost.completeDownloads());
        assertEquals("Error", text(grid, R.id.AppName));
        // The failure does not stall the queue: the theme tapped second still downloads.
        assertEquals("the queued theme follows the failed one", 1, AppHost.completeDownloads());
        assertEquals("Completed", text(grid, R.id.AppName));
        tap(grid.findViewById(R.id.imgClose));
        // The failed theme can be tapped again and downloads this time.
        tap(cell(grid, R.id.mainPip, 0, R.id.ThemePreviewImage));
        assertEquals("Downloading...", text(grid, R.id.AppName));
        assertEquals(1, AppHost.completeDownloads());
        tap(grid.findViewById(R.id.imgClose));

        // Back on the themes later: the extra last cell shows the third theme, downloaded.
        grid.onBackPressed();
        tap(reach(MainActivity.class).findViewById(R.id.menu_PhotoLab));
        grid = reach(PhotoLabPreviewActivity.class);
        ((RecyclerView) grid.findViewById(R.id.mainPip)).scrollToPosition(7);
        assertEquals(View.GONE, cell(grid, R.id.mainPip, 7, R.id.download_icon).getVisibility());
        assertNotNull(image(cell(grid, R.id.mainPip, 7, R.id.ThemePreviewImage)));
        tap(cell(grid, R.id.mainPip, 7, R.id.ThemePreviewImage));
        // Tapping a downloaded cell opens a chooser whose wrapped intent is `ACTION_GET_CONTENT`,
        // the photo pick.
        Intent chooser = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void themeNamedWithASpaceIsReadFromItsFolder() throws Exception {
        File data = temp.newFolder();
        // The backend data is copied so a theme can be added without touching the shared set, then
        // served by a new host from the copy.
        copy(BackendServer.DEFAULT_DATA, data);
        File theme = new File(data, "PhotoLab/lab 08");
        // The new theme copies lab01; its preview is renamed to match the folder, and `lab 08`
        // holds a space.
        copy(new File(data, "PhotoLab/lab01"), theme);
        assertTrue(new File(theme, "lab01.jpg").renameTo(new File(theme, "lab 08.jpg")));
        AppHost.stop();
        AppHost.start(data);
        // On the device already, unzipped from the theme's zip.
        File zip = new File(AppHost.app().getCacheDir(), "lab 08.zip");
        // The space is sent as `%20` in the URL, while the file on disk keeps the plain space.
        try (InputStream in = new URL(new AppPrefs(AppHost.app()).getPhotoLabURL() + "PhotoFrames/lab%2008.zip").openStream()) {
            Files.copy(in, zip.toPath());
        }
        // Unzipping straight into the frames folder puts the theme on the device without the app's
        // own download.
        CommonUtilities.unzip(zip, ext("PhotoLab/frames/PhotoLab").getPath());

        PhotoLabPreviewActivity grid = openThemes();
        // The grid finds the theme at position 0 and treats it as downloaded, so the folder was
        // found despite the space.
        assertEquals(View.GONE, cell(grid, R.id.mainPip, 0, R.id.download_icon).getVisibility());
        PhotoLabFrameActivity frame = pickPhoto(grid, 0);
        assertEquals("lab 08.zip", new AppPrefs(frame).getPipId());
        tap(cell(frame, R.id.Theme_recycler_view, 0, R.id.ThemePreviewImage));
        // The copied def.json from lab01 has two masks, so two layers show that the spaced
        // folder's files were read.
        composed(frame, 2);
        assertEquals("lab 08.zip", new AppPrefs(frame).getPipId());
    }

    @Test
    public void editorPanelsKeepTheirOwnValuesAndResetComesBack() throws Exception {
        PhotoLabFrameActivity frame = openEditor();
        SeekBar seek = frame.findViewById(R.id.seekbar);
        tap(frame.findViewById(R.id.LL_Vignette));
        // Vignette is set to 60; brightness must still open at its own default of 50.
        seek.setProgress(60);
        back(frame);
        tap(frame.findViewById(R.id.LL_Brightness));
        assertEquals("brightness keeps its own value", 50, seek.getProgress());
        assertEquals("50", text(frame, R.id.txtProgressValue));
        back(frame);
        tap(frame.findViewById(R.id.LL_Text));
        tap(frame.findViewById(R.id.LL_TextOpacity));
        // Text opacity opens at full: the label reads 100% and the bubble's alpha is 1.
        assertEquals("100%", text(frame, R.id.txtProgressValue));
        assertEquals(1f, frame.findViewById(R.id.textbubble).getAlpha(), 0.001f);
        back(frame);
        back(frame);

        View reset = frame.findViewById(R.id.imgReset);
        tap(frame.findViewById(R.id.LL_Curve));
        tap(frame.findViewById(R.id.img_acv1));
        // Reset is hidden while a curve is chosen, and it comes back on header back or device
        // back.
        assertEquals(View.INVISIBLE, reset.getVisibility());
        tap(frame.findViewById(R.id.imgButtonImage));
        assertEquals("header back", View.VISIBLE, reset.getVisibility());
        tap(frame.findViewById(R.id.img_acv2));
        assertEquals(View.INVISIBLE, reset.getVisibility());
        back(frame);
        assertEquals("device back", View.VISIBLE, reset.getVisibility());
    }

    @Test
    public void packRowsAndPackPreviewsFollowTheFilesOnTheDevice() throws Exception {
        PhotoLabFrameActivity frame = openEditor();
        tap(frame.findViewById(R.id.LL_Sticker));
        tap(frame.findViewById(R.id.LL_Supplier));
        // Download tapped at once: the pack is on the device before the preview grid fills (2 s).
        cell(frame, R.id.background_category_recycler, 0, R.id.RL_TextMore).performClick();
        frame.findViewById(R.id.btnDownload).performClick();
        // Each pass runs 1 ms of looper time and sleeps 10 ms of real time for the download
        // thread, for at most 1000 passes (about 11 s).
        for (int i = 0; i < 1000 && !"Completed".equals(text(frame, R.id.btnDownload)); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("Completed", text(frame, R.id.btnDownload));
        // Two seconds lets the delayed preview grid fill from the files now on the device.
        AppHost.runFor(2000);
        Object preview = image(cell(frame, R.id.Sticker_Detail_Recycler_View, 0, R.id.imgStickerIcon));
        // A `BitmapDrawable` shows the preview was decoded from the device; comparing classes (or
        // null) keeps the message readable on failure.
        assertEquals("decoded from the device", BitmapDrawable.class, preview == null ? null : preview.getClass());

        back(frame);
        RecyclerView rows = frame.findViewById(R.id.background_category_recycler);
        RecyclerView.ViewHolder done = rows.findViewHolderForAdapterPosition(0);
        assertEquals("Done", text(done.itemView.findViewById(R.id.free)));
        // The row taken up for the next pack, as when the list scrolls.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        // After the rebind, the row must show position 1's label and its click must open Stars,
        // not the pack it showed before.
        adapter.bindViewHolder(done, 1);
        assertEquals("Free", text(done.itemView.findViewById(R.id.free)));
        tap(done.itemView.findViewById(R.id.RL_TextMore));
        // Opening a pack's screen from a row puts the editor in state 10.
        assertEquals(10, PhotoLabFinalImageFragment.Counter);
        assertEquals("Stars", text(frame, R.id.txtCategoryName));
    }

    @Test
    public void packDownloadsCancelledCutOffOrNotUnpackedCanBeTakenAgain() throws Exception {
        PhotoLabFrameActivity frame = openEditor();
        ext("PhotoLab/Stickers/abc").mkdirs();
        tap(frame.findViewById(R.id.LL_Sticker));
        tap(frame.findViewById(R.id.LL_Supplier));
        tap(cell(frame, R.id.background_category_recycler, 0, R.id.RL_TextMore));
        // Cancel is tapped right after the download starts, and the pack screen falls back to
        // "Download Now" with no folder left.
        frame.findViewById(R.id.btnDownload).performClick();
        tap(frame.findViewById(R.id.btn_cancel));
        AppHost.runFor(2000);
        assertEquals("the running download is cancelled", "Download Now", text(frame, R.id.btnDownload));
        assertFalse(ext("PhotoLab/Stickers/Hearts").exists());
        // A file where the pack's folder goes: the archive cannot be unpacked.
        assertTrue(ext("PhotoLab/Stickers/Hearts").createNewFile());
        download(frame, "Fail To Download");
        assertFalse(ext("PhotoLab/Stickers/temp/256.zip").exists());
        assertTrue(ext("PhotoLab/Stickers/Hearts").delete());
        // With the blocking file gone, the same pack downloads and unpacks.
        download(frame, "Completed");
        // Three backs return to the editor's main menu, so the ABC path starts clean.
        back(frame);
        back(frame);
        back(frame);

        tap(frame.findViewById(R.id.LL_ABC));
        tap(frame.findViewById(R.id.LL_Supplier));
        tap(cell(frame, R.id.background_category_recycler, 0, R.id.RL_TextMore));
        AppPrefs prefs = new AppPrefs(frame);
        String server = prefs.getStickersURL();
        // The stickers base URL points at `cutOff()` for one try and is put back afterwards, so
        // the next download reaches the real server.
        prefs.setStickersURL(cutOff());
        download(frame, "Fail To Download");
        assertFalse(ext("PhotoLab/Stickers/abc/temp/256.zip").exists());
        prefs.setStickersURL(server);
        // A blocking file under `Stickers/abc` shows that letters unpack there and fail the same
        // way.
        assertTrue(ext("PhotoLab/Stickers/abc/Letters").createNewFile());
        download(frame, "Fail To Download");
        assertFalse(ext("PhotoLab/Stickers/abc/temp/256.zip").exists());
    }

    // ---- Helpers

    /** Follows the activity starts the app asks for until one of cls shows. */
    private <T extends Activity> T reach(Class<T> cls) {
        // Each check takes the next started activity, if any, and stops once `current` is of the
        // wanted class, for up to 30 s.
        AppHost.runUntil(() -> {
            Activity next = AppHost.follow();
            current = next != null ? next : current;
            return cls.isInstance(current);
        }, 30000);
        // If the wanted class never shows, `cast` throws `ClassCastException`, or returns null if
        // nothing was ever reached.
        return cls.cast(current);
    }

    private PhotoLabPreviewActivity openThemes() {
        // The package's launch intent starts the app as the home screen launcher would.
        current = AppHost.launch(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
        MainActivity home = reach(MainActivity.class);
        // One second lets the home screen settle before its PhotoLab tile is tapped.
        AppHost.runFor(1000);
        tap(home.findViewById(R.id.menu_PhotoLab));
        return reach(PhotoLabPreviewActivity.class);
    }

    /**
     * All cells are tapped first so their downloads queue up; then one `completeDownloads()` per
     * position finishes them in turn.
     */
    private static void downloadThemes(Activity grid, int... positions) {
        for (int p : positions) {
            tap(cell(grid, R.id.mainPip, p, R.id.ThemePreviewImage));
        }
        for (int p : positions) {
            AppHost.completeDownloads();
        }
        // Closing the dialog refreshes the grid's cells.
        tap(grid.findViewById(R.id.imgClose));
    }

    /** Taps the downloaded theme, answers the chooser, crops with Done and waits for the composition. */
    private PhotoLabFrameActivity pickPhoto(PhotoLabPreviewActivity grid, int position) throws IOException {
        tap(cell(grid, R.id.mainPip, position, R.id.ThemePreviewImage));
        AppHost.answerPicker(grid);
        UCropActivity crop = reach(UCropActivity.class);
        // The crop screen's "Done" is found by its text in the view tree.
        tap(find(crop.getWindow().getDecorView(), v -> v instanceof TextView && "Done".equals(text(v))));
        // The crop result is handed back to the grid, which then starts the frame screen.
        AppHost.returnResult(crop, grid);
        PhotoLabFrameActivity frame = reach(PhotoLabFrameActivity.class);
        composed(frame, 2);
        return frame;
    }

    private static void composed(Activity frame, int masks) {
        // The composition is done when the latest dialog has closed and the layer count matches,
        // waiting up to 15 s.
        assertTrue("composition", AppHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
                && ((ViewGroup) frame.findViewById(R.id.RL_MagicEffect)).getChildCount() == masks, 15000));
    }

    private PhotoLabFrameActivity openEditor() throws IOException {
        PhotoLabPreviewActivity grid = openThemes();
        downloadThemes(grid, 0);
        PhotoLabFrameActivity frame = pickPhoto(grid, 0);
        // The save button opens the editor; the wait ends once the GPU image view has been laid
        // out with a non-zero width.
        tap(frame.findViewById(R.id.imgButtonImage));
        assertTrue(AppHost.runUntil(() -> frame.findViewById(R.id.MainGPUImageView) != null
                && frame.findViewById(R.id.MainGPUImageView).getWidth() > 0, 5000));
        return frame;
    }

    /** From the main menu: Sticker (or ABC), Get More, the first pack, Download, Back to its category list. */
    private static void downloadPack(Activity frame, boolean letters) {
        // `letters` picks the ABC path over stickers; both lead to the same pack screen.
        tap(frame.findViewById(letters ? R.id.LL_ABC : R.id.LL_Sticker));
        tap(frame.findViewById(R.id.LL_Supplier));
        tap(cell(frame, R.id.background_category_recycler, 0, R.id.RL_TextMore));
        tap(frame.findViewById(R.id.btnDownload));
        assertTrue(AppHost.runUntil(() -> "Completed".equals(text(frame, R.id.btnDownload)), 20000));
        back(frame);
        back(frame);
    }

    /** Download on the pack screen, then the button's text at the end. */
    private static void download(Activity frame, String outcome) {
        tap(frame.findViewById(R.id.btnDownload));
        // The wanted text doubles as the failure message, waiting up to 20 s.
        assertTrue(outcome, AppHost.runUntil(() -> outcome.equals(text(frame, R.id.btnDownload)), 20000));
    }

    /** A server whose every answer breaks off: a chunk shorter than announced, then the end. */
    private static String cutOff() throws IOException {
        // Port 0 picks a free port, and binding to loopback keeps the server local.
        ServerSocket server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    // The request is read once and ignored, so every path gets the same reply.
                    socket.getInputStream().read(new byte[4096]);
                    // The chunk header `400` is hex for 1024 bytes, but only two bytes follow
                    // before try-with-resources closes the socket.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPK".getBytes());
                } catch (IOException e) {
                    // The loop ends on the first `IOException`, such as a failed accept.
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM alive after the tests finish.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** Add Text in the text menu, the text typed into the dialog, OK. */
    private static void type(Activity frame, String words) {
        tap(frame.findViewById(R.id.LL_AddText));
        // The Add Text dialog is the latest one shown, and its only `EditText` takes the words.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) find(input.getWindow().getDecorView(), v -> v instanceof EditText)).setText(words);
        tap(byText(input, "OK"));
    }

    private static void tap(View view) {
        // `performClick` returns true only if a click listener ran, so a dead button fails here;
        // then 500 ms of looper time lets the UI react.
        assertTrue(view.performClick());
        AppHost.runFor(500);
    }

    private static void back(Activity activity) {
        // Runs 500 ms of looper time after back, so fragment changes and dialogs have settled.
        activity.onBackPressed();
        AppHost.runFor(500);
    }

    private static void drag(View view, float dx, float dy) {
        // Down, move and up come from the view's centre at 0, 50 and 100 ms, with the move and the
        // end both shifted by (dx, dy).
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppHost.runFor(100);
    }

    private static View cell(Activity activity, int list, int position, int id) {
        // 100 ms of looper time lets the list lay out; until then,
        // `findViewHolderForAdapterPosition` returns null.
        AppHost.runFor(100);
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static File ext(String path) {
        // Under Robolectric, the external storage directory belongs to the current test.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        // A view that is not a `TextView` throws `ClassCastException` here.
        return ((TextView) view).getText().toString();
    }

    private static Object image(View view) {
        // Returns the drawable itself, or null when none is set, so callers can test for an image.
        return ((ImageView) view).getDrawable();
    }

    private static Bitmap draw(View view) {
        // `ARGB_8888` keeps the alpha channel, which `inked` and the mask checks read.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean inked(Bitmap bitmap) {
        // Only every fourth pixel on each axis is sampled: a 360×360 view gives 90×90 = 8100
        // samples.
        for (int x = 0; x < bitmap.getWidth(); x += 4) {
            for (int y = 0; y < bitmap.getHeight(); y += 4) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View byText(Dialog dialog, String words) {
        // Finds the dialog's first view whose text matches exactly, such as a "Yes" or "OK"
        // button.
        return find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && words.equals(text(v)));
    }

    private static View find(View view, Predicate<View> wanted) {
        // Depth-first, parent before children; the first match wins, and null means no match.
        if (wanted.test(view)) {
            return view;
        }
        // Non-group views end the loop at once, since the condition checks for `ViewGroup` before
        // each child.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void copy(File from, File to) throws IOException {
        // `listFiles` returns null if `from` is not a folder, and `Files.copy` throws if a target
        // file already exists.
        to.mkdirs();
        for (File f : from.listFiles()) {
            if (f.isDirectory()) {
                copy(f, new File(to, f.getName()));
            } else {
                Files.copy(f.toPath(), new File(to, f.getName()).toPath());
            }
        }
    }
}
