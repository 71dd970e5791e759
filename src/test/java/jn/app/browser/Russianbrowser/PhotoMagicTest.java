/*
 * Robolectric tests that drive the app's Photo Magic flow end to end: launcher, home's tile, the
 * theme grid and its downloads, composing a cropped photo into a theme, the final editor's menus,
 * sticker and letter packs, and saving to the gallery. Each test starts AppHost, directly or
 * through openEditor, and tearDown stops it. The step helpers chain openThemes, then download,
 * then compose, then openEditor, so later tests reuse the earlier path. Every tap and Back goes
 * through settle, which waits for panel animations to end before the next assertion. Waits poll a
 * condition through AppHost.runUntil with a bound, and results are checked on views, files under
 * external storage, and static fields read by reflection.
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
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import jn.app.browser.Russianbrowser.PhotoMagic.activity.PhotoMagicFrameActivity;
import jn.app.browser.Russianbrowser.PhotoMagic.activity.PhotoMagicPreviewActivity;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.MagicEffectMainFragment;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.PhotoMagicFrameFragment;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicFinalImageFragment;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicStickerSupplierFragment;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicStickersDownloadFragment;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicStickerSupplierFragment.StickerCategoryAdapter;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.activities.FinalImageActivity;
import jn.app.browser.Russianbrowser.activities.MainActivity;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.fragments.MainFragment;

/**
 * Photo Magic, from home's tile: the theme grid and its downloads, the photo composed into a
 * theme, the final editor, sticker and letter packs, and saving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoMagicTest {

    /**
     * Runs before each test, so every test sees the same static starting values whatever ran
     * before it.
     */
    @Before
    public void setUp() throws Exception {
        // Static state of the app outlives a test: start from a fresh start's values, the
        // external storage paths the classes keep included.
        for (Class<?> type : new Class<?>[]{PhotoMagicFrameFragment.class, MagicEffectMainFragment.class, PhotoMagicStickersDownloadFragment.class}) {
            // getDeclaredField looks only in the named class, not its superclasses, so each of the
            // three classes must declare "path" itself or setUp throws NoSuchFieldException.
            Field path = type.getDeclaredField("path");
            path.setAccessible(true);
            // Passing null as the receiver works only because "path" is static; the value points
            // every class at AppHost's external storage root.
            path.set(null, AppHost.external().toString());
        }
        AdsConfig.fbamstqctCount = 0;
        // Counters that the tests later assert on exact values, so they must start from zero.
        PhotoMagicFrameFragment.DialogCounter = 0;
        MagicEffectMainFragment.counter = 0;
        MagicEffectMainFragment.blurFilter = null;
        // The tests read Counter after each menu step (5, 0, 1, 10, 3, 11), so any leftover value
        // from an earlier test would break those asserts.
        PhotoMagicFinalImageFragment.Counter = 0;
        PhotoMagicFinalImageFragment.CategoryName = "Sticker";
    }

    @After
    public void tearDown() {
        // Ends the host each test started; tests that call AppHost.start rely on this so the next
        // test can start again.
        AppHost.stop();
    }

    /** Job 1: every theme once with its server preview; a tap downloads, unzips and marks it. */
    @Test
    public void themeDownloadsFromTheGrid() throws Exception {
        // AppHost must be started before openThemes, which launches the app through the launcher
        // intent.
        AppHost.start();
        PhotoMagicPreviewActivity preview = openThemes();
        RecyclerView grid = preview.findViewById(R.id.mainPip);
        // The default server data lists seven themes, one grid cell each.
        assertEquals(7, grid.getAdapter().getItemCount());
        // Previews arrive asynchronously, so the test polls until the first cell's image has a
        // drawable instead of checking at once.
        assertTrue(AppHost.runUntil(() -> ((ImageView) cell(grid, 0).findViewById(R.id.ThemePreviewImage)).getDrawable() != null, 10000));
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.download_icon).getVisibility());
        // Gives the other cells time to load before the screenshot.
        AppHost.runFor(500);
        AppHost.screenshot(preview, "photomagic-1-themes");

        // A tap on a theme that is not downloaded starts its download and shows the cell's
        // progress row.
        tapTheme(grid, 0);
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.LL_Progress).getVisibility());
        // Back is pressed mid-download on purpose, to check that it does not finish the activity.
        preview.onBackPressed();
        assertFalse("Back is ignored while the download runs", preview.isFinishing());
        // Finishes the pending downloads and returns how many ran; exactly one is expected here.
        assertEquals(1, AppHost.completeDownloads());
        // The zip must have been unpacked into MagicEffects/magic01 and the temporary zip removed
        // afterwards.
        assertTrue(frames("MagicEffects/magic01/magic01.webp").exists());
        assertTrue(frames("MagicEffects/magic01/pdef.json").exists());
        assertFalse(frames("temp/magic01.zip").exists());
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.download_icon).getVisibility());
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.LL_Progress).getVisibility());
        // The status text lives outside the grid, so it is looked up from the grid's root view.
        assertEquals("Completed...", text(grid.getRootView(), R.id.AppName));

        // The download panel must be closed first; with it open, Back would act on the panel
        // instead of the activity.
        tap(preview, R.id.imgClose);
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        // Leaving the grid starts MainActivity rather than only finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Job 2: chooser, 3:4 crop, Back asking first, one masked layer per mask of pdef.json, square
     * and back, a theme from the strip (downloaded there first), edit mode moving the photo in the
     * square layout, which the rebuild keeps, Next.
     */
    @Test
    public void photoIsComposedIntoTheTheme() throws Exception {
        // Same setup as openEditor but stops in the composition screen, before Next.
        AppHost.start();
        PhotoMagicPreviewActivity preview = openThemes();
        RecyclerView grid = preview.findViewById(R.id.mainPip);
        download(grid, 0);
        PhotoMagicFrameActivity editor = compose(preview, 0);
        // Back in the composition asks for confirmation; "No" keeps the user there.
        back(editor);
        assertTrue("Back asks before leaving", ShadowDialog.getLatestDialog().isShowing());
        dialogButton("No");
        ViewGroup layers = editor.findViewById(R.id.RL_MagicEffect);
        View result = editor.findViewById(R.id.FL_ImageFinal);
        // The layout width is the reference for every height check: for example, a width of 720
        // gives 1008 in portrait (720 * 140 / 100) and 720 in square.
        int width = result.getLayoutParams().width;

        // Two children, one masked layer per mask that theme 0's pdef.json defines.
        assertEquals(2, layers.getChildCount());
        assertNotNull("mask 1's blur is on", MagicEffectMainFragment.blurFilter);
        // Rendering the layer to a bitmap lets the test read its alpha: the corner (5, 5) lies
        // outside mask 1 and the point (width / 2, width * 3 / 8), for example (360, 270) at width
        // 720, lies inside it.
        Bitmap circle = draw(layers.getChildAt(0));
        assertEquals("outside mask 1", 0, Color.alpha(circle.getPixel(5, 5)));
        assertEquals("inside mask 1", 255, Color.alpha(circle.getPixel(width / 2, width * 3 / 8)));
        assertEquals(width * 140 / 100, result.getLayoutParams().height);
        AppHost.screenshot(editor, "photomagic-2-portrait");

        // imgSquare toggles between portrait and square; each toggle rebuilds the layers, so the
        // test waits for two layers again.
        editor.findViewById(R.id.imgSquare).performClick();
        assertTrue(composed(editor, 2));
        assertEquals(width, result.getLayoutParams().height);
        AppHost.screenshot(editor, "photomagic-2-square");
        editor.findViewById(R.id.imgSquare).performClick();
        assertTrue(composed(editor, 2));
        assertEquals(width * 140 / 100, result.getLayoutParams().height);

        RecyclerView strip = editor.findViewById(R.id.Theme_recycler_view);
        // Both themes start downloading; the second tap is queued behind the first, so two
        // separate completeDownloads calls each finish one.
        tapTheme(strip, 1);
        tapTheme(strip, 2);
        assertEquals(1, AppHost.completeDownloads());
        assertEquals("the queued theme follows", 1, AppHost.completeDownloads());
        assertTrue(frames("MagicEffects/magic03/magic03.webp").exists());
        tap(editor, R.id.imgClose);
        // Theme 1 is now downloaded, so this tap composes it with one layer instead of
        // downloading, and its zip name is stored as the pip id.
        tapTheme(strip, 1);
        assertTrue(composed(editor, 1));
        assertEquals("magic02.zip", new AppPrefs(editor).getPipId());
        editor.findViewById(R.id.imgSquare).performClick();
        assertTrue(composed(editor, 1));

        // imgReset enters edit mode here, where the photo can be moved under the frame.
        tap(editor, R.id.imgReset);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.RL_EditView).getVisibility());
        // Drags 200 pixels to the right, from x 100 to x 300.
        drag(editor.findViewById(R.id.imgMain), 200);
        // The fragment is captured so the wait below can tell when the rebuild has replaced it.
        Fragment before = container(editor);
        // A second press leaves edit mode; performClick is used without settle so the bitmap can
        // be checked before the rebuild starts.
        editor.findViewById(R.id.imgReset).performClick();
        // With the photo moved right, its left edge no longer covers x 100 at mid-height, so that
        // pixel of the shared bitmap is transparent.
        assertEquals("the photo moved right", 0, Color.alpha(CommonUtilities.bitmap.getPixel(100, width / 2)));
        assertTrue(AppHost.runUntil(() -> container(editor) != before, 5000));
        assertTrue(composed(editor, 1));
        // The rebuild must replace the old fragment, not add a second one.
        assertEquals(1, editor.getSupportFragmentManager().getFragments().size());
        // The square layout chosen before the edit survives the rebuild; the toggle after it still
        // returns to portrait.
        assertEquals("the edit keeps the square", width, editor.findViewById(R.id.FL_ImageFinal).getLayoutParams().height);
        editor.findViewById(R.id.imgSquare).performClick();
        assertTrue(composed(editor, 1));
        assertEquals(width * 140 / 100, editor.findViewById(R.id.FL_ImageFinal).getLayoutParams().height);

        // Next replaces the composition with the final editor fragment in the same container.
        tap(editor, R.id.imgButtonImage);
        assertTrue(container(editor) instanceof PhotoMagicFinalImageFragment);
    }

    /**
     * Job 3: the four sliders (each keeps its value), text with font, colour and opacity, reset
     * after a confirm, curves, Back through the menu levels and the exit confirm to home.
     */
    @Test
    public void editorAdjustsWritesResetsAndLeaves() throws Exception {
        PhotoMagicFrameActivity editor = openEditor();
        // The final editor fragment owns the filter fields that setting reads by reflection.
        Fragment finalImage = container(editor);
        // Each slide opens a menu, sets the shared seekbar and goes back, so all four values must
        // stay stored in their filters.
        slide(editor, R.id.LL_Brightness, 90);
        slide(editor, R.id.LL_Contrast, 70);
        slide(editor, R.id.LL_Saturation, 30);
        slide(editor, R.id.LL_Vignette, 60);
        // Expected filter values for slider positions 90, 70, 30 and 60.
        assertEquals(0.8f, setting(finalImage, "brightnessFilter", "mBrightness"), 1e-4);
        assertEquals(1.4f, setting(finalImage, "contrastFilter", "mContrast"), 1e-4);
        assertEquals(0.6f, setting(finalImage, "saturationFilter", "mSaturation"), 1e-4);
        assertEquals(0.6f, setting(finalImage, "vignetteFilter", "mVignetteStart"), 1e-4);
        tap(editor, R.id.LL_Brightness);
        // The vignette menu caps the shared seekbar at 75, so reopening brightness must show 90
        // again rather than a value clamped to 75.
        assertEquals("after the vignette's 75 max", 90, ((SeekBar) editor.findViewById(R.id.seekbar)).getProgress());
        back(editor);

        tap(editor, R.id.LL_Text);
        tap(editor, R.id.LL_AddText);
        // The text input is a plain dialog, so its EditText and OK button are found by walking its
        // decor view.
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(input, EditText.class, null)).setText("Magic!");
        find(input, Button.class, "OK").performClick();
        TextView bubble = editor.findViewById(R.id.textbubble);
        assertEquals("Magic!", bubble.getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.FrameLayoutText).getVisibility());
        tap(editor, R.id.LL_FontStyle);
        Typeface font = bubble.getTypeface();
        // Picking the first font must change the bubble's typeface from the one captured before.
        cell(editor.findViewById(R.id.Fonts_recycler_view), 0).findViewById(R.id.txtfonts).performClick();
        assertNotEquals(font, bubble.getTypeface());
        back(editor);
        tap(editor, R.id.LL_TextColor);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The swatches are the siblings of the colour picker's EditText, so its parent is the
        // swatch container.
        ViewGroup swatches = (ViewGroup) find(picker.getWindow().getDecorView(), EditText.class, null).getParent();
        ((ViewGroup) swatches.getChildAt(0)).getChildAt(3).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Color.HSVToColor(new float[]{0, 1, 1}), bubble.getCurrentTextColor());
        tap(editor, R.id.LL_TextOpacity);
        // Opening the opacity menu must not change the bubble's alpha; it stays fully opaque until
        // the seekbar moves.
        assertEquals("the text keeps its opacity", 1f, bubble.getAlpha(), 1e-4);
        ((SeekBar) editor.findViewById(R.id.seekbar)).setProgress(102);
        assertEquals(0.4f, bubble.getAlpha(), 1e-4);
        back(editor);
        // Counter reads 5 inside the text menu, and one more Back returns it to 0.
        assertEquals(5, PhotoMagicFinalImageFragment.Counter);
        AppHost.screenshot(editor, "photomagic-3-editor");
        back(editor);
        assertEquals(0, PhotoMagicFinalImageFragment.Counter);

        tap(editor, R.id.imgReset);
        // Declining the reset confirm must leave the sliders' values untouched.
        dialogButton("No");
        assertEquals(0.8f, setting(finalImage, "brightnessFilter", "mBrightness"), 1e-4);
        tap(editor, R.id.imgReset);
        dialogButton("Yes");
        // After confirming, brightness returns to 0 and the vignette start to 0.75.
        assertEquals(0f, setting(finalImage, "brightnessFilter", "mBrightness"), 1e-4);
        assertEquals(0.75f, setting(finalImage, "vignetteFilter", "mVignetteStart"), 1e-4);

        tap(editor, R.id.LL_Curve);
        tap(editor, R.id.img_acv1);
        // The curve list's first child holds the rows of curve presets; the third preset of the
        // first row is applied.
        ViewGroup curves = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.curve_List)).getChildAt(0);
        ((ViewGroup) curves.getChildAt(0)).getChildAt(2).performClick();
        // curveFilter is read as a static field of the class; its curves must be set after a
        // preset is chosen.
        assertNotNull(field(field(PhotoMagicFinalImageFragment.class, "curveFilter"), "mCurves"));
        back(editor);
        assertEquals(1, PhotoMagicFinalImageFragment.Counter);
        // The reset button, hidden inside the curve menu, must show again after Back.
        assertEquals("reset shows again", View.VISIBLE, editor.findViewById(R.id.imgReset).getVisibility());
        back(editor);

        back(editor);
        // Clears earlier started activities so the next one read is the one the exit confirm
        // starts.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        dialogButton("Yes");
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Job 4 and the stickers of job 3: a sticker pack and a letter pack download from the
     * editor's supplier, show in the editor's strips and put their pictures on the photo. A
     * supplier row bound again for a pack not downloaded offers that pack (not "Done"), whose
     * download the cancel button stops.
     */
    @Test
    public void stickerAndLetterPacksDownloadIntoTheEditor() throws Exception {
        PhotoMagicFrameActivity editor = openEditor();
        tap(editor, R.id.LL_Sticker);
        RecyclerView categories = editor.findViewById(R.id.Sticker_Category_recycler_view);
        // No category appears before any pack is downloaded.
        assertEquals(0, categories.getAdapter().getItemCount());
        downloadPack(editor, "Hearts");
        StickerCategoryAdapter rows = PhotoMagicStickerSupplierFragment.stickerCategoryAdapter;
        // A holder is made and bound by hand so the same row can be bound twice, the way recycling
        // reuses it.
        StickerCategoryAdapter.MyViewHolder done = rows.createViewHolder(editor.findViewById(R.id.background_category_recycler), 0);
        rows.bindViewHolder(done, 0);
        assertEquals("Done", text(done.itemView, R.id.free));
        // Rebinding the "Done" row for position 1, a pack not downloaded, must reset its label to
        // "Free" and show the download icon again.
        rows.bindViewHolder(done, 1);
        assertEquals("Free", text(done.itemView, R.id.free));
        assertEquals(View.VISIBLE, done.itemView.findViewById(R.id.download_icon).getVisibility());
        done.itemView.findViewById(R.id.country_photo).performClick();
        // Opening a pack from the supplier moves Counter to 10.
        assertEquals(10, PhotoMagicFinalImageFragment.Counter);
        Button button = editor.findViewById(R.id.btnDownload);
        button.performClick();
        // Cancel right after starting the download.
        editor.findViewById(R.id.btn_cancel).performClick();
        // The cancel's toast text is matched exactly.
        assertTrue(AppHost.runUntil(() -> "asynctack cancelled.....".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // runUntil must time out here: the button never reaches "Completed" within the bound, and
        // the pack folder is never created.
        assertFalse("the cancelled download never unpacks", AppHost.runUntil(() -> button.getText().toString().equals("Completed"), 2000));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PhotoLab/Stickers/Stars").exists());
        back(editor);
        back(editor);
        // Two Backs leave the pack and the supplier, landing on the sticker menu with Counter 3.
        assertEquals(3, PhotoMagicFinalImageFragment.Counter);
        addFirstPicture(editor, categories, "Hearts");

        tap(editor, R.id.LL_ABC);
        // The letters menu shares the supplier flow but starts at Counter 11.
        assertEquals(11, PhotoMagicFinalImageFragment.Counter);
        downloadPack(editor, "Letters");
        back(editor);
        assertEquals(11, PhotoMagicFinalImageFragment.Counter);
        addFirstPicture(editor, categories, "Letters");
        // Letter packs unpack under Stickers/abc rather than beside the sticker packs.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoLab/Stickers/abc/Letters/256/1.txt").exists());
        AppHost.screenshot(editor, "photomagic-4-stickers");
    }

    /**
     * Job 5: the picture goes to <external>/PhotoLab/Gallery and MediaStore; the result shows it.
     * A save whose file cannot be opened ends its dialog and stays in the editor.
     */
    @Test
    public void savedPictureOpensTheResultScreen() throws Exception {
        PhotoMagicFrameActivity editor = openEditor();
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // A plain file at the gallery path keeps the save from creating its folder, which makes
        // the first save fail.
        File blocked = new File(Environment.getExternalStorageDirectory(), "PhotoLab/Gallery");
        assertTrue("a file where the folder goes", blocked.createNewFile());
        // The old dialog is kept so the wait below can recognise the save's new dialog and see it
        // closed.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(editor, R.id.imgButtonImage);
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertFalse(editor.isFinishing());
        // A failed save starts nothing and inserts no MediaStore row.
        assertEquals(null, shadowOf(AppHost.app()).getNextStartedActivity());
        assertTrue(shadowOf(editor.getContentResolver()).getInsertStatements().isEmpty());
        // With the blocking file gone, the same tap must now save and finish the editor.
        assertTrue(blocked.delete());
        tap(editor, R.id.imgButtonImage);
        assertTrue("the save ends by closing the editor", AppHost.runUntil(editor::isFinishing, 10000));
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PhotoLab/Gallery").listFiles();
        assertEquals(1, saved.length);
        // The saved name is "photox_" followed by seven digits, ".jpg".
        assertTrue(saved[0].getName().matches("photox_\\d{7}\\.jpg"));
        // The result screen gets the file's path in the "FinalURI" extra.
        assertEquals(saved[0].getPath(), next.getStringExtra("FinalURI"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // A pixel at the left edge must be the frame's red and one higher up the photo's sky
        // colour, so the saved image holds both the theme and the photo.
        int frame = picture.getPixel(3, 500);
        int sky = picture.getPixel(150, 400);
        assertTrue("frame " + Integer.toHexString(frame), Color.red(frame) > 230 && Color.blue(frame) < 40);
        assertTrue("sky " + Integer.toHexString(sky), Color.green(sky) > 180 && Color.blue(sky) > 220);
        ShadowContentResolver.InsertStatement row = shadowOf(editor.getContentResolver()).getInsertStatements().get(0);
        // The gallery row is inserted into external images with _data set to the file's absolute
        // path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(saved[0].getAbsolutePath(), row.getContentValues().getAsString("_data"));
        // The intent recorded above is launched by hand, since no activity starts it during the
        // test.
        Activity shown = AppHost.launch(next);
        assertTrue(shown instanceof FinalImageActivity);
        AppHost.runFor(1000);
        AppHost.screenshot(shown, "photomagic-5-saved");
    }

    /**
     * What the server leaves out: a theme whose zip is missing fails and later downloads still
     * run, queued ones too; a theme with only sdef.json is square, one with only pdef.json
     * portrait, both without the layout button; one whose definition has no theme closes its
     * dialog; a missing sticker pack fails to download, one whose transfer drops too, and the
     * next tap downloads it; a pack named with a space shows as downloaded.
     */
    @Test
    public void incompleteServerData() throws Exception {
        // The default server data is copied into a temporary folder so files can be removed
        // without touching the shared data.
        Path source = backend.BackendServer.DEFAULT_DATA.toPath();
        Path data = Files.createTempDirectory("photomagic");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk lists a folder before its contents, so each directory is created by
            // Files.copy before its files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(source.relativize(p).toString());
                // The first walked path is the source root, which resolves to the already existing
                // temporary folder, so it is skipped.
                if (!Files.exists(copy)) {
                    Files.copy(p, copy);
                }
            }
        }
        // magic02 keeps only sdef.json (square) and magic03 only pdef.json (portrait).
        Files.delete(data.resolve("MagicEffects/magic02/pdef.json"));
        Files.delete(data.resolve("MagicEffects/magic03/sdef.json"));
        // magic05 gets a definition with no theme and no square definition.
        Files.writeString(data.resolve("MagicEffects/magic05/pdef.json"), "{}");
        Files.delete(data.resolve("MagicEffects/magic05/sdef.json"));
        // Hearts is copied again as "Sweet Hearts" to test a pack name containing a space; the
        // walk's first path creates the new folder.
        try (Stream<Path> files = Files.walk(data.resolve("Stickers/Hearts"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, data.resolve("Stickers/Sweet Hearts/" + data.resolve("Stickers/Hearts").relativize(p)));
            }
        }
        AppHost.start(data.toFile());
        PhotoMagicPreviewActivity preview = openThemes();
        // These are deleted only after the grid has loaded, so the lists still offer them but
        // their downloads fail.
        deleteTree(data.resolve("MagicEffects/magic04").toFile());
        deleteTree(data.resolve("Stickers/Stars").toFile());
        RecyclerView grid = preview.findViewById(R.id.mainPip);

        // Theme 3 is magic04, whose files are gone, so its single download ends in "Error".
        tapTheme(grid, 3);
        assertEquals(1, AppHost.completeDownloads());
        assertEquals("Error", text(grid.getRootView(), R.id.AppName));
        // After the failure, a tap still downloads, and a second queued tap still follows it.
        tapTheme(grid, 1);
        tapTheme(grid, 2);
        assertEquals("a tap after the failure downloads", 1, AppHost.completeDownloads());
        assertEquals("the queued theme follows", 1, AppHost.completeDownloads());
        assertTrue(frames("MagicEffects/magic02/magic02.webp").exists());
        assertTrue(frames("MagicEffects/magic03/magic03.webp").exists());
        tap(preview, R.id.imgClose);

        // Theme 1 (magic02) has only sdef.json, so the result is square and the layout toggle is
        // hidden.
        PhotoMagicFrameActivity editor = compose(preview, 1);
        View result = editor.findViewById(R.id.FL_ImageFinal);
        assertEquals(result.getLayoutParams().width, result.getLayoutParams().height);
        assertEquals(View.GONE, editor.findViewById(R.id.imgSquare).getVisibility());
        // Theme 2 (magic03) has only pdef.json, so the result is portrait, still without the
        // toggle.
        tapTheme(editor.findViewById(R.id.Theme_recycler_view), 2);
        assertTrue(composed(editor, 2));
        assertEquals(result.getLayoutParams().width * 140 / 100, result.getLayoutParams().height);
        assertEquals(View.GONE, editor.findViewById(R.id.imgSquare).getVisibility());
        // Theme 4 is magic05; once it is downloaded, tapping it again must close the loading
        // dialog and add no layer.
        tapTheme(editor.findViewById(R.id.Theme_recycler_view), 4);
        assertEquals(1, AppHost.completeDownloads());
        tap(editor, R.id.imgClose);
        tapTheme(editor.findViewById(R.id.Theme_recycler_view), 4);
        assertTrue(AppHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.RL_MagicEffect)).getChildCount());

        tap(editor, R.id.imgButtonImage);
        tap(editor, R.id.LL_Sticker);
        tap(editor, R.id.LL_Supplier);
        // Row 1 of the supplier is Stars, deleted on the server, so its download fails and creates
        // no folder.
        cell(editor.findViewById(R.id.background_category_recycler), 1).findViewById(R.id.country_photo).performClick();
        tap(editor, R.id.btnDownload);
        Button button = editor.findViewById(R.id.btnDownload);
        assertTrue(AppHost.runUntil(() -> button.getText().toString().equals("Fail To Download"), 10000));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PhotoLab/Stickers/Stars").exists());

        back(editor);
        // Row 0 (Hearts) is opened again to test a transfer that drops partway.
        cell(editor.findViewById(R.id.background_category_recycler), 0).findViewById(R.id.country_photo).performClick();
        AppPrefs prefs = new AppPrefs(editor);
        String stickers = prefs.getStickersURL();
        // try-with-resources closes the server afterwards, which ends its accept loop.
        try (ServerSocket dropping = droppingServer()) {
            // Points the sticker base URL at the dropping server for this one download.
            prefs.setStickersURL("http://127.0.0.1:" + dropping.getLocalPort() + "/");
            tap(editor, R.id.btnDownload);
            // Waits until the "Please ..." progress text is replaced, then checks that the outcome
            // is a failure.
            assertTrue(AppHost.runUntil(() -> !button.getText().toString().startsWith("Please"), 10000));
            assertEquals("Fail To Download", button.getText().toString());
        }
        // With the real URL restored, the next tap downloads and unpacks the same pack.
        prefs.setStickersURL(stickers);
        tap(editor, R.id.btnDownload);
        assertTrue(AppHost.runUntil(() -> button.getText().toString().equals("Completed"), 10000));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoLab/Stickers/Hearts/256/1.txt").exists());

        back(editor);
        // Row 2 is "Sweet Hearts", the pack whose name contains a space.
        cell(editor.findViewById(R.id.background_category_recycler), 2).findViewById(R.id.country_photo).performClick();
        tap(editor, R.id.btnDownload);
        assertTrue(AppHost.runUntil(() -> button.getText().toString().equals("Completed"), 10000));
        // stickerAdapter is read as a static field of the download fragment.
        RecyclerView.Adapter pack = (RecyclerView.Adapter) field(PhotoMagicStickersDownloadFragment.class, "stickerAdapter");
        RecyclerView.ViewHolder sticker = pack.createViewHolder(editor.findViewById(R.id.Sticker_Detail_Recycler_View), 0);
        pack.bindViewHolder(sticker, 0);
        // A BitmapDrawable shows the picture was loaded from the unpacked file.
        assertEquals("the unpacked sticker, not the server's preview", BitmapDrawable.class,
                ((ImageView) sticker.itemView.findViewById(R.id.imgStickerIcon)).getDrawable().getClass());
        back(editor);
        // The supplier row for the space-named pack must read "Done" after going back.
        assertEquals("Done", text(cell(editor.findViewById(R.id.background_category_recycler), 2), R.id.free));
    }

    // ---------------------------------------------------------------- steps

    /** From the launcher to home (the backend stand-in started), then the Photo Magic tile. */
    private static PhotoMagicPreviewActivity openThemes() {
        // Follows every activity the launcher chain starts, keeping the latest, until one shows a
        // visible home fragment; the wait is bounded by 60000.
        Application app = AppHost.app();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity[] last = {AppHost.launch(launcher)};
        assertTrue(AppHost.runUntil(() -> {
            Activity next = AppHost.follow();
            if (next != null) {
                last[0] = next;
            }
            return home(last[0]) != null;
        }, 60000));
        // Home's Photo Magic tile opens the theme grid, the next activity followed.
        home(last[0]).getView().findViewById(R.id.menu_magic).performClick();
        Activity[] grid = {null};
        assertTrue(AppHost.runUntil(() -> (grid[0] = AppHost.follow()) != null, 10000));
        return (PhotoMagicPreviewActivity) grid[0];
    }

    /** A server that starts each answer and then drops the connection, as a lost network does. */
    private static ServerSocket droppingServer() throws IOException {
        // Port 0 takes any free port; the backlog is 5, and the socket is bound to loopback only.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread answers = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads the request line and headers up to the blank line that ends them.
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    // Sends one chunk of size hex 400, which is 1024 bytes, and never the closing
                    // zero-size chunk; closing the socket then leaves the body incomplete.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n" + "x".repeat(1024) + "\r\n").getBytes());
                } catch (IOException e) {
                    // Once the test closes the server, accept throws and the thread ends.
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM running after the tests.
        answers.setDaemon(true);
        answers.start();
        return server;
    }

    /**
     * Returns the visible MainFragment of a MainActivity, or null for any other activity or while
     * home is not yet shown.
     */
    private static MainFragment home(Activity activity) {
        if (activity instanceof MainActivity) {
            for (Fragment f : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof MainFragment && f.getView() != null && f.getView().isShown()) {
                    return (MainFragment) f;
                }
            }
        }
        return null;
    }

    /** Downloads the theme at pos from the grid and closes the download panel. */
    private static void download(RecyclerView grid, int pos) {
        // Expects exactly one download to run, then closes the panel so later taps reach the grid.
        tapTheme(grid, pos);
        assertEquals(1, AppHost.completeDownloads());
        tap(grid.getRootView(), R.id.imgClose);
    }

    /**
     * Taps the downloaded theme at pos, picks the photo in the chooser and crops it 3:4; returns
     * the composition once its first pass is done.
     */
    private static PhotoMagicFrameActivity compose(PhotoMagicPreviewActivity preview, int pos) throws Exception {
        // The theme must already be downloaded, so the tap opens the photo chooser instead of a
        // download.
        tapTheme(preview.findViewById(R.id.mainPip), pos);
        // Answers the chooser with a photo so the cropper starts next.
        AppHost.answerPicker(preview);
        UCropActivity crop = (UCropActivity) AppHost.follow();
        assertNotNull("the crop offers 3:4", find(crop.getWindow().getDecorView(), Button.class, "3:4"));
        find(crop.getWindow().getDecorView(), Button.class, "Done").performClick();
        // Delivers the cropper's result to the grid activity, which then opens the composition.
        AppHost.returnResult(crop, preview);
        Activity[] next = {null};
        assertTrue(AppHost.runUntil(() -> (next[0] = AppHost.follow()) != null, 10000));
        PhotoMagicFrameActivity editor = (PhotoMagicFrameActivity) next[0];
        // Passing -1 accepts any positive number of layers, since the count depends on the theme.
        assertTrue(composed(editor, -1));
        return editor;
    }

    /** Themes, first theme downloaded, photo picked and cropped, composed, Next. */
    private static PhotoMagicFrameActivity openEditor() throws Exception {
        AppHost.start();
        PhotoMagicPreviewActivity preview = openThemes();
        RecyclerView grid = preview.findViewById(R.id.mainPip);
        download(grid, 0);
        PhotoMagicFrameActivity editor = compose(preview, 0);
        tap(editor, R.id.imgButtonImage);
        assertTrue(container(editor) instanceof PhotoMagicFinalImageFragment);
        return editor;
    }

    /** Runs until the masking pass has put its layers (count, or any with -1) and ended. */
    private static boolean composed(Activity editor, int layers) {
        // Done only when the cropped image view is hidden and the layer count matches; with layers
        // below zero any non-zero count is enough.
        return AppHost.runUntil(() -> {
            ViewGroup effect = editor.findViewById(R.id.RL_MagicEffect);
            View gpu = editor.findViewById(R.id.GPUImageViewCroppedImage);
            return gpu != null && gpu.getVisibility() == View.GONE
                    && (layers < 0 ? effect.getChildCount() > 0 : effect.getChildCount() == layers);
        }, 20000);
    }

    private static Fragment container(PhotoMagicFrameActivity editor) {
        // The fragment in the editor's container, the one screens replace in turn.
        return editor.getSupportFragmentManager().findFragmentById(R.id.Container);
    }

    /** In the supplier, downloads the first pack, then steps back to the pack list. */
    private static void downloadPack(PhotoMagicFrameActivity editor, String name) {
        tap(editor, R.id.LL_Supplier);
        // The pack to download must be the supplier's first row and carry the given name.
        View pack = cell(editor.findViewById(R.id.background_category_recycler), 0);
        assertEquals(name, text(pack, R.id.txtThemeName));
        pack.findViewById(R.id.country_photo).performClick();
        tap(editor, R.id.btnDownload);
        Button button = editor.findViewById(R.id.btnDownload);
        // Waits for the download button to read "Completed" before going back to the list.
        assertTrue(AppHost.runUntil(() -> button.getText().toString().equals("Completed"), 10000));
        back(editor);
        assertEquals("Done", text(cell(editor.findViewById(R.id.background_category_recycler), 0), R.id.free));
    }

    /** The pack shows in the strip; its first picture goes on the photo. */
    private static void addFirstPicture(PhotoMagicFrameActivity editor, RecyclerView categories, String name) {
        View category = cell(categories, 0);
        assertEquals(name, text(category, R.id.txtCategoryName));
        View stickers = editor.findViewById(R.id.sticker_view);
        // The sticker layer is drawn before and after, and the two bitmaps must differ once a
        // picture is added.
        Bitmap before = draw(stickers);
        tap(category, R.id.imgCategoryPreview);
        cell(editor.findViewById(R.id.Sticker_recycler_view), 0).findViewById(R.id.imgStickerIcon).performClick();
        assertFalse("a picture went on", draw(stickers).sameAs(before));
        back(editor);
        // Two Backs return to the top level, where Counter is 0.
        back(editor);
        assertEquals(0, PhotoMagicFinalImageFragment.Counter);
    }

    private static void tapTheme(RecyclerView list, int pos) {
        cell(list, pos).findViewById(R.id.ThemePreviewImage).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void slide(Activity editor, int menu, int value) {
        // Opens the slider's menu, sets the shared seekbar and backs out, so each slider is stored
        // before the next one.
        tap(editor, menu);
        ((SeekBar) editor.findViewById(R.id.seekbar)).setProgress(value);
        back(editor);
    }

    private static void tap(Activity activity, int id) {
        // Looks the id up in the whole window, including panels outside the content view.
        tap(activity.getWindow().getDecorView(), id);
    }

    /** Taps the view and lets the panels it moves settle. */
    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        settle(root.getRootView());
    }

    private static void back(Activity activity) {
        // Calls onBackPressed directly, then waits for panel animations the same way tap does.
        activity.onBackPressed();
        settle(activity.getWindow().getDecorView());
    }

    /** Runs until the panels' slides (out, then in) end: a tap amid one can cut it short. */
    private static void settle(View root) {
        assertTrue(AppHost.runUntil(() -> !animated(root), 10000));
    }

    private static boolean animated(View view) {
        // Any view in the tree with an animation attached counts as still moving.
        if (view.getAnimation() != null) {
            return true;
        }
        // The instanceof check sits in the loop condition, so plain views stop the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (animated(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static void dialogButton(String text) {
        // Clicks the button of the latest dialog with that exact text, then runs 300 so its
        // handler and dismissal finish.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, text).performClick();
        AppHost.runFor(300);
    }

    /** The item view at pos, laid out. */
    private static View cell(RecyclerView list, int pos) {
        // Scrolls first, because a holder exists only for positions laid out on screen.
        list.scrollToPosition(pos);
        RecyclerView.ViewHolder[] holder = {null};
        assertTrue(AppHost.runUntil(() -> (holder[0] = list.findViewHolderForAdapterPosition(pos)) != null, 5000));
        return holder[0].itemView;
    }

    /** A finger moving the view dx to the right. */
    private static void drag(View view, float dx) {
        // A down at (100, 100), a move to 100 + dx after 50 and an up there after 100, all in the
        // view's own coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
    }

    /** The first view of the type below root, with the text if one is given. */
    private static View find(View root, Class<?> type, String text) {
        // Depth-first, parent before children; when text is given, the type must be a TextView or
        // one of its subclasses, such as Button or EditText.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Bitmap draw(View view) {
        // Draws the view at its current size into an ARGB_8888 bitmap; a view not yet laid out has
        // zero size, and createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A folder or file under the theme folder on external storage. */
    private static File frames(String path) {
        // Themes unpack under PhotoLab/frames on external storage.
        return new File(Environment.getExternalStorageDirectory(), "PhotoLab/frames/" + path);
    }

    /** A setting of the filter in the owner's field (the stand-ins render nothing). */
    private static float setting(Object owner, String filter, String name) throws Exception {
        // Reads the owner's filter field, then the named setting inside it; the value must be a
        // Float to unbox.
        return (float) field(field(owner, filter), name);
    }

    /** A field of the object (or a static one of the class). */
    private static Object field(Object target, String name) throws Exception {
        // Given a Class, the field is read as a static one; given an object, from that object.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // Walks up the superclasses, since the field may be declared in a parent class.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a plain file, so files skip the loop and are deleted
        // directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Children are deleted before their folder, and any entry that cannot be deleted fails the
        // test.
        assertTrue(file.delete());
    }
}
