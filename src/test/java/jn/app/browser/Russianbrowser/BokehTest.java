/*
 * Robolectric tests that drive the bokeh feature from the home screen's tile through theme
 * download, photo crop, focus painting, composition, the editor and saving, reading results from
 * view state, files on external storage and pixels of views drawn into bitmaps under native
 * graphics. Navigation helpers build on each other in a fixed chain: home, toGrid,
 * downloadFirstTheme, pickAndCrop, toBrush, toComposition and toEditor, so each test starts from
 * whichever step it needs. AppHost runs the main loop for set times or until a condition holds,
 * follows activity starts, answers the picker and completes pending downloads. Static fields of
 * the app are shared across screens and are put back before every test.
 */
package jn.app.browser.Russianbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.graphics.drawable.BitmapDrawable;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import backend.BackendServer;
import jn.app.browser.Russianbrowser.BokehEffect.activity.BokehFrameActivity;
import jn.app.browser.Russianbrowser.BokehEffect.activity.BokhePreviewActivity;
import jn.app.browser.Russianbrowser.BokehEffect.activity.DrawingView;
import jn.app.browser.Russianbrowser.BokehEffect.activity.cropimage;
import jn.app.browser.Russianbrowser.BokehEffect.fragment.filter.BokehFinalImageFragment;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.activities.FinalImageActivity;
import jn.app.browser.Russianbrowser.activities.MainActivity;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.fragments.MainFragment;

/**
 * The Bokeh effect, from home's Bokeh tile: themes, photo and focus brush, composition, editor,
 * sticker packs and saving, then the rules those jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BokehTest {

    // The screen is 720x1280 px; the brush and composition area is 720 x 1008 (140% of the width).
    private static final int W = 720;
    /**
     * The intent the crop screen was started with, stored by pickAndCrop so a test can read its
     * ratio extras afterwards; the 720x1280 screen follows from the qualifiers, since xhdpi draws
     * 2 px per dp, giving 360 x 2 and 640 x 2.
     */
    private static Intent cropRequest;

    /**
     * Runs before every test so that no test sees counters, the sticker category or painted paths
     * left by another.
     */
    @Before
    public void setUp() throws Exception {
        // These statics belong to the app's classes rather than to any activity, so finishing
        // activities does not clear them.
        AdsConfig.fbamstqctCount = 0;
        BokehFrameActivity.Counter = 0;
        BokehFinalImageFragment.Counter = 0;
        BokehFinalImageFragment.CategoryName = "Sticker";
        // The brush's strokes and undone strokes are static lists; the brush tests count their
        // entries, so both must start empty.
        DrawingView.paths.clear();
        DrawingView.undonePaths.clear();
        // Starts the host before any screen opens; aThemeTheServerLost and aThemeNamedWithASpace
        // stop it and start it again on a copied data folder.
        AppHost.start();
    }

    /**
     * Stops the host after every test, including those that restarted it with other data.
     */
    @After
    public void tearDown() {
        AppHost.stop();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void themesGridDownloadsAndUnzipsATheme() throws Exception {
        // The grid is reached from the home tile; previews on rows 0 and 3 arrive from the server,
        // so the wait allows up to 10 s for both.
        BokhePreviewActivity preview = toGrid();
        RecyclerView grid = preview.findViewById(R.id.AppAddRecyclerView);
        assertTrue("server previews", AppHost.runUntil(() -> ((ImageView) cell(grid, 0, R.id.ThemePreviewImage)).getDrawable() != null
                && ((ImageView) cell(grid, 3, R.id.ThemePreviewImage)).getDrawable() != null, 10000));
        assertEquals(View.VISIBLE, cell(grid, 0, R.id.download_icon).getVisibility());

        // Tapping a theme not on the device starts its download and shows the progress panel,
        // whose title reads "Downloading...".
        cell(grid, 0, R.id.ThemePreviewImage).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.progress_dialog).getVisibility());
        assertEquals("Downloading...", text(preview, R.id.AppName));
        // completeDownloads finishes the pending downloads and returns how many there were;
        // exactly one means the tap queued a single theme.
        assertEquals(1, AppHost.completeDownloads());
        AppHost.runFor(500);
        assertEquals("Completed", text(preview, R.id.AppName));
        // The downloaded zip is unpacked into a folder named after the theme, and the zip under
        // the sibling temp folder is gone afterwards.
        File theme = new File(frames(), "bokeh01");
        assertTrue(new File(theme, "def.json").isFile());
        assertTrue(new File(theme, "m1.txt").isFile());
        assertFalse(new File(frames().getParentFile(), "temp/bokeh01.zip").exists());
        // After closing the panel only row 0 loses its download icon, since only that theme is now
        // on the device.
        tap(preview, R.id.imgClose);
        assertEquals(View.GONE, cell(grid, 0, R.id.download_icon).getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 1, R.id.download_icon).getVisibility());
        shot(preview, "bokeh-1-grid");
    }

    @Test
    public void photoIsCroppedThreeToFourAndTheFocusIsBrushed() throws Exception {
        // Reaches the brush screen with theme 0 downloaded, checking the crop request, the crop
        // size, the tutorial, and each brush tool on the painted mask.
        BokhePreviewActivity preview = toGrid();
        downloadFirstTheme(preview);
        cropimage brush = pickAndCrop(preview);
        // The crop is asked for a 3:4 ratio through the crop library's RatioX and RatioY float
        // array extras.
        assertEquals(3f, cropRequest.getFloatArrayExtra("com.yalantis.ucrop.RatioX")[0], 0f);
        assertEquals(4f, cropRequest.getFloatArrayExtra("com.yalantis.ucrop.RatioY")[0], 0f);
        // The 3:4 crop, grown to cover the screen.
        assertEquals(CommonUtilities.bitmap.getHeight() * 3, CommonUtilities.bitmap.getWidth() * 4);
        // Width times 4 must equal height times 3, for example 960 x 1280, where 1280 x 3 = 3840 =
        // 960 x 4; the size also covers the whole 720 x 1280 screen.
        assertTrue(CommonUtilities.bitmap.getWidth() >= W && CommonUtilities.bitmap.getHeight() >= 1280);

        // The tutorial opens by itself the first time and takes three taps.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        // Each GetStarted tap moves the tutorial on one page, with 600 ms between taps; after the
        // third it closes and the prefs store "true" so it is not shown again.
        assertTrue(tutorial.isShowing());
        for (int i = 0; i < 3; i++) {
            tutorial.findViewById(R.id.GetStarted).performClick();
            AppHost.runFor(600);
        }
        assertFalse(tutorial.isShowing());
        assertEquals("true", new AppPrefs(brush).getisTutorialDialog());
        shot(brush, "bokeh-2-brush");

        // OK with nothing painted opens the help and stays.
        brush.findViewById(R.id.ic_ok).performClick();
        AppHost.runFor(300);
        // The latest dialog must be a new one, not the tutorial, and showing; follow returning
        // null means no screen was started.
        assertTrue(ShadowDialog.getLatestDialog() != tutorial && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(AppHost.follow());

        // The drawing view is the editor frame's first child; alpha reads the whole editor frame
        // so it sees what the view painted.
        View editor = brush.findViewById(R.id.fl_Editor);
        DrawingView view = (DrawingView) ((ViewGroup) editor).getChildAt(0);
        // A stroke at y = 300 leaves full alpha on its line and none 35 px below, which bounds the
        // default stroke's half-width under 35 px.
        swipe(view, 100, 300, 620, 300);
        assertEquals(255, alpha(editor, 360, 300));
        assertEquals(0, alpha(editor, 360, 335));
        // A bigger brush (the size slider) paints wider strokes.
        tap(brush, R.id.ic_brush);
        ((SeekBar) brush.findViewById(R.id.seek_Bsize)).setProgress(100);
        // With the size slider at 100, a stroke at y = 600 is still opaque 40 px away at y = 640,
        // so the stroke is wider than the default one.
        swipe(view, 100, 600, 620, 600);
        assertEquals(255, alpha(editor, 360, 640));
        // The eraser clears what it goes over; undo brings it back, redo clears it again.
        tap(brush, R.id.ic_eraser);
        // A vertical erase at x = 360 from y = 200 to 700 crosses the first stroke at (360, 300),
        // so that pixel goes clear.
        swipe(view, 360, 200, 360, 700);
        assertEquals(0, alpha(editor, 360, 300));
        tap(brush, R.id.ic_undo);
        assertEquals(255, alpha(editor, 360, 300));
        tap(brush, R.id.ic_redo);
        // Undo restores the erased pixel and redo removes it again, so erasing takes part in the
        // same undo history as painting.
        assertEquals(0, alpha(editor, 360, 300));
        // The offset moves the painted point 9 px per step above the finger, as its guide shows.
        tap(brush, R.id.ic_brush_move);
        ((SeekBar) brush.findViewById(R.id.seek_Bmove)).setProgress(20);
        // Offset progress 20 at 9 px per step places the guide at y = 180.
        assertEquals(View.VISIBLE, brush.findViewById(R.id.main_mageview1).getVisibility());
        assertEquals(180f, brush.findViewById(R.id.main_mageview1).getY(), 0f);
        tap(brush, R.id.ic_brush);
        // With that 180 px offset, a stroke drawn at y = 900 is painted at 900 - 180 = 720, and
        // nothing is left under the finger at y = 900.
        swipe(view, 100, 900, 300, 900);
        assertEquals(255, alpha(editor, 200, 720));
        assertEquals(0, alpha(editor, 200, 900));

        // OK with something painted hands the mask on: BitmapMask keeps the offset stroke at (200,
        // 720) opaque, the brush bitmap is 720 px wide, and the brush screen finishes once the
        // frame screen opens.
        brush.findViewById(R.id.ic_ok).performClick();
        // createBitmap gives a copy of the mask whose pixel alpha can be read with getPixel.
        assertEquals(255, Bitmap.createBitmap(CommonUtilities.BitmapMask).getPixel(200, 720) >>> 24);
        assertEquals(W, CommonUtilities.mBitmapBrush.getWidth());
        assertNotNull(next(BokehFrameActivity.class));
        assertTrue(brush.isFinishing());
    }

    @Test
    public void compositionKeepsThePaintedAreaSharpOverTheBlurredPhoto() throws Exception {
        // toComposition paints a full-width band at y = 384 with the widest brush and waits until
        // two layers exist, one for each mask of the first theme.
        BokehFrameActivity frame = toComposition();
        ViewGroup layers = frame.findViewById(R.id.RL_MagicEffect);
        assertEquals("one layer per mask of def.json", 2, layers.getChildCount());
        // Back asks before leaving (no download dialog was opened); No stays.
        frame.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        press(exit.getWindow().getDecorView(), "No");
        assertFalse(exit.isShowing());

        // The composition is drawn into a bitmap and rows are compared: inside the painted band
        // the sun's edges change by more than 80 between neighbours, while at y = 520 no step
        // exceeds 40, which is what blurring outside the mask gives.
        Bitmap picture = draw(frame.findViewById(R.id.FL_ImageFinal));
        shot(frame, "bokeh-3-composition");
        // The sun's edges are sharp along the painted band and soft below it.
        assertTrue(maxStep(picture, 384) > 80);
        assertTrue(maxStep(picture, 520) < 40);
        // Colour checks at two fixed points, with each channel allowed within 8 of the expected
        // value.
        assertColour(0xFF5C6BC0, picture.getPixel(130, 140));
        assertColour(0xFFFFB300, picture.getPixel(5, 500));

        // The strip downloads another theme, then switches to it (one mask).
        RecyclerView strip = frame.findViewById(R.id.Theme_recycler_view);
        // A strip tap on a theme not on the device downloads it first; a second tap on the same
        // row, now with no icon, switches the composition to it.
        cell(strip, 1, R.id.ThemePreviewImage).performClick();
        assertEquals("Downloading...", text(frame, R.id.AppName));
        assertEquals(1, AppHost.completeDownloads());
        tap(frame, R.id.imgClose);
        assertEquals(View.GONE, cell(strip, 1, R.id.download_icon).getVisibility());
        cell(strip, 1, R.id.ThemePreviewImage).performClick();
        // The second theme has one mask, so the composition rebuilds with a single layer, and the
        // prefs record its zip name.
        assertTrue(rendered(frame, 1));
        assertEquals("bokeh02.zip", new AppPrefs(frame).getPipId());

        // Edit mode: the photo moves by touch; leaving it renders the moved photo.
        tap(frame, R.id.imgReset);
        View photo = frame.findViewById(R.id.imgMain);
        assertTrue(photo.isShown());
        // A 100 px drag on the photo's parent moves the photo 100 px right, give or take 1 px.
        swipe((View) photo.getParent(), 300, 500, 400, 500);
        assertEquals(100f, photo.getTranslationX(), 1f);
        tap(frame, R.id.imgReset);
        // After the photo moved 100 px right, columns 0 to 99 of the rendered bitmap are left
        // empty, so the pixel at x = 50 is fully transparent.
        assertEquals(0, CommonUtilities.bitmap.getPixel(50, 500));
        assertTrue(rendered(frame, 1));

        // The header button opens the editor fragment in the container and stores a 720 px wide
        // final bitmap for it.
        tap(frame, R.id.imgButtonImage);
        assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.Container) instanceof BokehFinalImageFragment);
        assertEquals(W, CommonUtilities.FinalBitmap.getWidth());
    }

    @Test
    public void editorAdjustsAddsTextAndStickersResetsAndBacksOutToHome() throws Exception {
        // Both packs are unpacked straight from the server onto the device, so the editor lists
        // them without downloading.
        install("Stickers/Hearts", "Hearts");
        install("ABC/Letters", "abc/Letters");
        BokehFrameActivity frame = toEditor();
        shot(frame, "bokeh-4-editor");
        View gpu = frame.findViewById(R.id.MainGPUImageView);

        // Tone curves: a set, then a curve in it, which the GPU view's filter group takes.
        tap(frame, R.id.LL_Curve);
        tap(frame, R.id.img_acv1);
        ViewGroup curves = (ViewGroup) ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.curve_List)).getChildAt(0)).getChildAt(0);
        curves.getChildAt(2).performClick();
        assertNotNull(field(filters(gpu).get(0), "mCurves"));
        // Two header taps take the editor back out of the curve set and then out of the curve
        // panel before the sliders are tested.
        tap(frame, R.id.imgButtonImage);
        tap(frame, R.id.imgButtonImage);

        // Contrast, brightness, saturation and vignette sliders drive their filters.
        int[] panels = {R.id.LL_Contrast, R.id.LL_Brightness, R.id.LL_Saturation, R.id.LL_Vignette};
        String[] values = {"mContrast", "mBrightness", "mSaturation", "mVignetteStart"};
        float[] expected = {1.5f, 0.5f, 1.5f, 0.5f};
        SeekBar slider = frame.findViewById(R.id.seekbar);
        for (int i = 0; i < panels.length; i++) {
            tap(frame, panels[i]);
            slider.setProgress(i < 3 ? 75 : 50);
            // Each value is read by reflection from the filter object and matched within 0.01.
            assertEquals(expected[i], (Float) field(filters(gpu).get(i + 1), values[i]), 0.01f);
            tap(frame, R.id.imgButtonImage);
        }

        // Text: typed, then font, colour and opacity.
        tap(frame, R.id.LL_Text);
        tap(frame, R.id.LL_AddText);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) find(input.getWindow().getDecorView(), v -> v instanceof EditText)).setText("Bokeh");
        press(input.getWindow().getDecorView(), "OK");
        TextView bubble = frame.findViewById(R.id.textbubble);
        assertEquals("Bokeh", bubble.getText().toString());
        assertTrue(frame.findViewById(R.id.FrameLayoutText).isShown());
        tap(frame, R.id.LL_FontStyle);
        cell(frame.findViewById(R.id.Fonts_recycler_view), 0, R.id.txtfonts).performClick();
        assertNotNull(bubble.getTypeface());
        back(frame);
        tap(frame, R.id.LL_TextColor);
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        // In the colour dialog the swatch is found by a tag holding the colour as an Integer; the
        // positive button applies it to the text.
        colours.getWindow().getDecorView().findViewWithTag(0xFF000000).performClick();
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0xFF000000, bubble.getCurrentTextColor());
        tap(frame, R.id.LL_TextOpacity);
        // Opacity runs from 0 to 255, so progress 51 gives alpha 51 / 255 = 0.2.
        slider.setProgress(51);
        assertEquals(0.2f, bubble.getAlpha(), 0.01f);
        back(frame);
        back(frame);

        // A sticker and a letter from the packs on the device.
        View stickers = frame.findViewById(R.id.sticker_view);
        // painted counts non-transparent sampled pixels of the sticker layer, so each added
        // sticker or letter must raise the count.
        int before = painted(stickers);
        tap(frame, R.id.LL_Sticker);
        RecyclerView categories = frame.findViewById(R.id.Sticker_Category_recycler_view);
        assertEquals("Hearts", str(cell(categories, 0, R.id.txtCategoryName)));
        cell(categories, 0, R.id.imgCategoryPreview).performClick();
        AppHost.runFor(600);
        cell(frame.findViewById(R.id.Sticker_recycler_view), 0, R.id.imgStickerIcon).performClick();
        int one = painted(stickers);
        assertTrue(one > before);
        back(frame);
        back(frame);
        tap(frame, R.id.LL_ABC);
        // The letters tab lists the pack unpacked under abc/Letters, using the same category and
        // sticker lists as the sticker tab.
        assertEquals("Letters", str(cell(categories, 0, R.id.txtCategoryName)));
        cell(categories, 0, R.id.imgCategoryPreview).performClick();
        AppHost.runFor(600);
        cell(frame.findViewById(R.id.Sticker_recycler_view), 1, R.id.imgStickerIcon).performClick();
        assertTrue(painted(stickers) > one);
        shot(frame, "bokeh-4-stickers");
        back(frame);
        back(frame);
        // Adding stickers and letters leaves the fragment's static Counter at 0.
        assertEquals(0, BokehFinalImageFragment.Counter);

        // Reset asks first; Yes puts every adjustment back.
        tap(frame, R.id.imgReset);
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        assertEquals(0f, (Float) field(filters(gpu).get(2), "mBrightness"), 0f);
        tap(frame, R.id.LL_Brightness);
        assertEquals(50, slider.getProgress());
        back(frame);

        // Back at the main menu asks before leaving; Yes goes home.
        back(frame);
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        assertNotNull(next(MainActivity.class));
    }

    @Test
    public void stickerAndLetterPacksDownloadIntoTheirFoldersAndShowInTheEditor() throws Exception {
        // For each kind the row gives the tab, the pack name shown, and the folder under
        // PhotoLab/Stickers where the pack must land.
        BokehFrameActivity frame = toEditor();
        File stickers = new File(Environment.getExternalStorageDirectory(), "PhotoLab/Stickers");
        String[][] kinds = {{"Sticker", "Hearts", "Hearts"}, {"ABC", "Letters", "abc/Letters"}};
        for (String[] kind : kinds) {
            tap(frame, kind[0].equals("Sticker") ? R.id.LL_Sticker : R.id.LL_ABC);
            tap(frame, R.id.LL_Supplier);
            RecyclerView packs = frame.findViewById(R.id.background_category_recycler);
            assertEquals(kind[1], str(cell(packs, 0, R.id.txtThemeName)));
            assertEquals("Free", str(cell(packs, 0, R.id.free)));
            // Tapping the row's more area opens the download panel for that pack after up to a
            // second.
            cell(packs, 0, R.id.RL_TextMore).performClick();
            AppHost.runFor(1000);
            View download = frame.findViewById(R.id.BackGroundFragment);
            assertEquals(kind[1], str(download.findViewById(R.id.txtCategoryName)));
                        frame.findViewById(R.id.btnDownload).performClick();
            // The download button's text reads Completed when done, compared without regard to
            // case and awaited for up to 20 s.
            assertTrue(AppHost.runUntil(() -> text(frame, R.id.btnDownload).equalsIgnoreCase("Completed"), 20000));
            assertTrue(new File(stickers, kind[2] + "/banner.jpg").isFile());
            // Each pack here unpacks a banner and three images in its 256 folder, which the
            // sticker list later shows as three rows.
            assertEquals(3, new File(stickers, kind[2] + "/256").list().length);
            back(frame);
            // Returning to the pack list shows the row as Done instead of Free.
            assertEquals("Done", str(cell(packs, 0, R.id.free)));
            back(frame);
            RecyclerView categories = frame.findViewById(R.id.Sticker_Category_recycler_view);
            assertEquals(1, categories.getAdapter().getItemCount());
            assertEquals(View.GONE, cell(categories, 0, R.id.download_icon).getVisibility());
            cell(categories, 0, R.id.imgCategoryPreview).performClick();
            AppHost.runFor(600);
            RecyclerView list = frame.findViewById(R.id.Sticker_recycler_view);
            assertEquals(3, list.getAdapter().getItemCount());
            assertNotNull(((ImageView) cell(list, 0, R.id.imgStickerIcon)).getDrawable());
            back(frame);
            back(frame);
        }
        // Each pack lands only in its own folder: letters never at the top level, hearts never
        // under abc.
        assertFalse(new File(stickers, "Letters").exists());
        assertFalse(new File(stickers, "abc/Hearts").exists());
    }

    @Test
    public void savingWritesTheGalleryAndMediaStoreAndOpensTheResult() throws Exception {
        // Saving is tried twice: first against an ordinary file where the gallery folder should
        // be, then with that file removed.
        BokehFrameActivity frame = toEditor();
        // A file where the gallery folder goes: nothing can be written, so the progress closes
        // and the editor stays, with no result screen and no media row.
        File gallery = new File(Environment.getExternalStorageDirectory(), "PhotoLab/Gallery");
        gallery.getParentFile().mkdirs();
        // A plain file at the gallery path stops the folder from being created, so the save cannot
        // write anything.
        assertTrue(gallery.createNewFile());
        tap(frame, R.id.imgButtonImage);
        // The progress dialog must close within 10 s, and no screen may start, the editor must
        // stay, and nothing is inserted into MediaStore.
        assertTrue(AppHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertNull(AppHost.follow());
        assertFalse(frame.isFinishing());
        assertTrue(shadowOf(frame.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(gallery.delete());

        tap(frame, R.id.imgButtonImage);
        FinalImageActivity result = (FinalImageActivity) next(FinalImageActivity.class);
        assertNotNull(result);
        // The result screen receives the saved path in the FinalURI extra; the file sits in
        // PhotoLab/Gallery and its width equals the drawing container's.
        File saved = new File(result.getIntent().getStringExtra("FinalURI"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoLab/Gallery"), saved.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(frame.findViewById(R.id.drawing_view_container).getWidth(), picture.getWidth());
        assertColour(0xFFFFB300, picture.getPixel(5, 500));
        assertColour(0xFF66BB6A, picture.getPixel(360, 800));
        // The first insert is a MediaStore image row whose DATA column holds the saved file's
        // path.
        ShadowContentResolver.InsertStatement row = shadowOf(frame.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(saved.getPath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertTrue(frame.isFinishing());
        // The result screen gets a second to load before its screenshot.
        AppHost.runFor(1000);
        shot(result, "bokeh-6-result");
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void brushKeepsAnUnfinishedStrokeOnOkAndTheTutorialShowsOnce() throws Exception {
        // Reaches the brush with the tutorial already dismissed, then checks how the tools affect
        // the stored paths.
        cropimage brush = toBrush();
        View editor = brush.findViewById(R.id.fl_Editor);
        View view = ((ViewGroup) editor).getChildAt(0);
        // With the offset slider up, touches do not paint.
        tap(brush, R.id.ic_brush_move);
        // With the offset panel open no stroke is recorded, so the static path list stays empty.
        swipe(view, 100, 300, 600, 300);
        assertEquals(0, DrawingView.paths.size());
        // The brush paints again after the eraser.
        tap(brush, R.id.ic_eraser);
        tap(brush, R.id.ic_brush);
        swipe(view, 100, 300, 600, 300);
        assertEquals(255, alpha(editor, 350, 300));
        // A new stroke after an undo leaves nothing to redo.
        tap(brush, R.id.ic_undo);
        assertEquals(0, alpha(editor, 350, 300));
        // A new stroke after an undo leaves nothing to redo, so redo changes nothing: one path
        // remains and the undone band stays clear.
        swipe(view, 100, 500, 600, 500);
        tap(brush, R.id.ic_redo);
        assertEquals(1, DrawingView.paths.size());
        assertEquals(0, alpha(editor, 350, 300));
        // OK keeps the stroke the finger is still drawing, and adds no empty one.
        long t = SystemClock.uptimeMillis();
        // DOWN and MOVE without UP leave a stroke in progress; OK must still add it, giving two
        // paths, without adding an empty third.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600, 700, 0));
        brush.findViewById(R.id.ic_ok).performClick();
        assertEquals(2, DrawingView.paths.size());
        assertEquals(255, Bitmap.createBitmap(CommonUtilities.BitmapMask).getPixel(350, 700) >>> 24);
        assertNotNull(next(BokehFrameActivity.class));

        // The brush screen opened again shows no tutorial.
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppHost.launch(new Intent(AppHost.app(), cropimage.class));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aThemeWithNoMasksOpensWithoutLayersAndClosesTheProgress() throws Exception {
        cropimage brush = toBrush();
        // Replaces the downloaded theme's definition with one whose mask list is empty before OK
        // reads it.
        Files.write(new File(frames(), "bokeh01/def.json").toPath(),
                "{\"THEMES\": [{\"BG\": \"bg.txt\", \"flag\": \"0\", \"Frame\": \"frame.txt\", \"Masks\": []}]}".getBytes());
        swipe(brushView(brush), 100, 400, 600, 400);
        brush.findViewById(R.id.ic_ok).performClick();
        BokehFrameActivity frame = (BokehFrameActivity) next(BokehFrameActivity.class);
        // Five seconds lets the composition finish; it must end with no layers and the progress
        // dialog closed.
        AppHost.runFor(5000);
        assertEquals(0, ((ViewGroup) frame.findViewById(R.id.RL_MagicEffect)).getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aThemeTheServerLostShowsAnErrorAndBackWaitsForTheDialog() throws Exception {
        // The host restarts on a copy of its data so the test can remove a theme from the server
        // without touching the shared folder.
        File data = copyOfData();
        AppHost.stop();
        AppHost.start(data);
        BokhePreviewActivity preview = toGrid();
        // The grid is already loaded, so row 2 is still listed while its server folder is emptied
        // and removed.
        File lost = new File(data, "BokehPhotoFrames/bokeh03");
        for (File f : lost.listFiles()) {
            f.delete();
        }
        lost.delete();
        RecyclerView grid = preview.findViewById(R.id.AppAddRecyclerView);
        cell(grid, 2, R.id.ThemePreviewImage).performClick();
        // The download finishes but fails: the panel shows Error with its close button, and
        // nothing is unpacked on the device.
        assertEquals(1, AppHost.completeDownloads());
        assertEquals("Error", text(preview, R.id.AppName));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imgClose).getVisibility());
        assertFalse(new File(frames(), "bokeh03").exists());
        // Back while the error panel is open starts no screen; only after closing it does Back go
        // home.
        preview.onBackPressed();
        assertNull(AppHost.follow());
        tap(preview, R.id.imgClose);
        assertEquals(View.VISIBLE, cell(grid, 2, R.id.download_icon).getVisibility());
        // After the failure, another theme still downloads.
        cell(grid, 3, R.id.ThemePreviewImage).performClick();
        assertEquals("a later tap downloads", 1, AppHost.completeDownloads());
        tap(preview, R.id.imgClose);
        preview.onBackPressed();
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    @Test
    public void aThemeNamedWithASpaceOpensFromItsFolderAndBackLeavesTheComposition() throws Exception {
        // The first theme is renamed on the copy with a space in its folder and preview names.
        File data = copyOfData();
        File theme = new File(data, "BokehPhotoFrames/bokeh 01");
        assertTrue(new File(data, "BokehPhotoFrames/bokeh01").renameTo(theme));
        assertTrue(new File(theme, "bokeh01.jpg").renameTo(new File(theme, "bokeh 01.jpg")));
        AppHost.stop();
        AppHost.start(data);
        // On the device as a download leaves it.
        unzip(new AppPrefs(AppHost.app()).getBokehURL() + "PhotoFrames/bokeh%2001.zip", frames().getPath());
        BokhePreviewActivity preview = toGrid();
        // With the theme already on the device, row 0 shows no download icon.
        assertEquals(View.GONE, cell(preview.findViewById(R.id.AppAddRecyclerView), 0, R.id.download_icon).getVisibility());
        cropimage brush = pickAndCrop(preview);
        ShadowDialog.getLatestDialog().dismiss();
        swipe(brushView(brush), 100, 400, 600, 400);
        brush.findViewById(R.id.ic_ok).performClick();
        BokehFrameActivity frame = (BokehFrameActivity) next(BokehFrameActivity.class);
        // The spaced theme still renders its two masks, and its zip name keeps the space in the
        // prefs.
        assertTrue(rendered(frame, 2));
        assertEquals("bokeh 01.zip", new AppPrefs(frame).getPipId());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.imgBgMain).getVisibility());
        // A failed download in the strip blocks no later one.
        assertTrue(new File(data, "BokehPhotoFrames/bokeh03").renameTo(new File(data, "gone")));
        RecyclerView strip = frame.findViewById(R.id.Theme_recycler_view);
        cell(strip, 2, R.id.ThemePreviewImage).performClick();
        assertEquals(1, AppHost.completeDownloads());
        assertEquals("Error", text(frame, R.id.AppName));
        tap(frame, R.id.imgClose);
        cell(strip, 3, R.id.ThemePreviewImage).performClick();
        assertEquals("a later tap downloads", 1, AppHost.completeDownloads());
        tap(frame, R.id.imgClose);
        // Back from the composition asks first, and Yes returns to home.
        back(frame);
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        assertNotNull(next(MainActivity.class));
    }

    @Test
    public void editorSlidersKeepTheirOwnValuesResetComesBackAndRowsRebind() throws Exception {
        // One shared slider serves every panel; each panel must restore its own value and range
        // when it opens.
        install("Stickers/Hearts", "Hearts");
        BokehFrameActivity frame = toEditor();
        View gpu = frame.findViewById(R.id.MainGPUImageView);
        SeekBar slider = frame.findViewById(R.id.seekbar);
        TextView bubble = frame.findViewById(R.id.textbubble);
        // Text opacity (0..255) at 200, then brightness (0..100) keeps its own 50.
        tap(frame, R.id.LL_Text);
        tap(frame, R.id.LL_TextOpacity);
        // Text opacity is set to 200 on its 0 to 255 range, then brightness opens at its own 50
        // with the filter at 0.
        slider.setProgress(200);
        back(frame);
        back(frame);
        tap(frame, R.id.LL_Brightness);
        assertEquals(50, slider.getProgress());
        assertEquals(0f, (Float) field(filters(gpu).get(2), "mBrightness"), 0f);
        // Brightness at 90, vignette (0..75) in between, then brightness shows 90 again.
        slider.setProgress(90);
        back(frame);
        tap(frame, R.id.LL_Vignette);
        // Vignette opens at 75, its own value, between two visits to brightness.
        assertEquals(75, slider.getProgress());
        back(frame);
        tap(frame, R.id.LL_Brightness);
        assertEquals(90, slider.getProgress());
        assertEquals(0.8f, (Float) field(filters(gpu).get(2), "mBrightness"), 0.01f);
        back(frame);
        tap(frame, R.id.LL_Text);
        tap(frame, R.id.LL_TextOpacity);
        // Text opacity comes back at 200, and the bubble's alpha is 200 / 255, about 0.78.
        assertEquals(200, slider.getProgress());
        assertEquals(200 / 255f, bubble.getAlpha(), 0.01f);
        back(frame);
        back(frame);

        // Reset hides while a tone-curve set is open and comes back when it closes, by the
        // header button and by Back.
        View reset = frame.findViewById(R.id.imgReset);
        // Opening a tone-curve set hides reset as INVISIBLE; closing it by the header button or by
        // Back shows it again.
        tap(frame, R.id.LL_Curve);
        tap(frame, R.id.img_acv2);
        assertEquals(View.INVISIBLE, reset.getVisibility());
        tap(frame, R.id.imgButtonImage);
        assertEquals(View.VISIBLE, reset.getVisibility());
        tap(frame, R.id.img_acv3);
        back(frame);
        assertEquals(View.VISIBLE, reset.getVisibility());
        back(frame);

        // A sticker row bound again for a sticker no longer on the device shows no picture.
        tap(frame, R.id.LL_Sticker);
        cell(frame.findViewById(R.id.Sticker_Category_recycler_view), 0, R.id.imgCategoryPreview).performClick();
        AppHost.runFor(600);
        RecyclerView stickers = frame.findViewById(R.id.Sticker_recycler_view);
        ImageView icon = (ImageView) cell(stickers, 0, R.id.imgStickerIcon);
        assertNotNull(icon.getDrawable());
        // The pack's images are deleted so that binding a row again finds no file.
        for (File f : new File(Environment.getExternalStorageDirectory(), "PhotoLab/Stickers/Hearts/256").listFiles()) {
            assertTrue(f.delete());
        }
        // Row 0's holder is bound again for item 1, so the holder shows a sticker whose file is
        // gone; its drawable must hold no bitmap.
        bind(stickers.getAdapter(), stickers.findViewHolderForAdapterPosition(0), 1);
        assertNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        back(frame);

        // A pack row bound again for a pack not on the device offers it, and opens it.
        tap(frame, R.id.LL_Supplier);
        RecyclerView packs = frame.findViewById(R.id.background_category_recycler);
        assertEquals("Done", str(cell(packs, 0, R.id.free)));
        RecyclerView.ViewHolder row = packs.findViewHolderForAdapterPosition(0);
        // Rebinding row 0 for item 1 shows the Stars pack, which is not on the device, as Free;
        // tapping it opens its download panel.
        bind(packs.getAdapter(), row, 1);
        assertEquals("Stars", str(row.itemView.findViewById(R.id.txtThemeName)));
        assertEquals("Free", str(row.itemView.findViewById(R.id.free)));
        row.itemView.findViewById(R.id.RL_TextMore).performClick();
        AppHost.runFor(1000);
        View download = frame.findViewById(R.id.BackGroundFragment);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals("Stars", str(download.findViewById(R.id.txtCategoryName)));
    }

    // ---------------------------------------------------------------- helpers

    private static BokehFrameActivity toEditor() throws Exception {
        // The header button moves from the composition to the editor, with a second for the
        // fragment to settle.
        BokehFrameActivity frame = toComposition();
        tap(frame, R.id.imgButtonImage);
        AppHost.runFor(1000);
        return frame;
    }

    /** Puts a pack the server offers on the device, as an earlier download left it. */
    private static void install(String serverPath, String folder) throws Exception {
        // The server path names the pack's 256.zip, and folder is relative to PhotoLab/Stickers on
        // external storage.
        unzip(new AppPrefs(AppHost.app()).getStickersURL() + serverPath + "/256.zip",
                Environment.getExternalStorageDirectory() + "/PhotoLab/Stickers/" + folder);
    }

    /** The filters of the editor's GPU view: curve, contrast, brightness, saturation, vignette. */
    @SuppressWarnings("unchecked")
    private static List<Object> filters(View gpu) throws Exception {
        // The list is read by reflection from mFilter, the view's filter group, in the order given
        // above.
        return (List<Object>) field(field(gpu, "mFilter"), "mFilters");
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so the field must be declared there
     * and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Number of pixels the view draws. */
    private static int painted(View v) {
        // Only every second pixel in each direction is sampled, so the count is about a quarter of
        // the drawn pixels and is used only for comparison.
        Bitmap b = draw(v);
        int count = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                if (b.getPixel(x, y) >>> 24 != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Depth-first, parent before children; returns the first view matching, or null when none
     * does.
     */
    private static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Presses Back and runs the loop 600 ms so dialogs and fragment changes take effect before the
     * next step.
     */
    private static void back(Activity a) {
        a.onBackPressed();
        AppHost.runFor(600);
    }

    /**
     * Raw types let any holder be bound to any position, even one other than its own.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bind(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    /** A copy of the stand-in's data folder, for a server with other themes. */
    private static File copyOfData() throws Exception {
        // Files.walk lists each directory before its contents, so target folders exist before
        // their files are copied; the root maps to the copy itself.
        File copy = Files.createTempDirectory("bokeh-data").toFile();
        Path source = BackendServer.DEFAULT_DATA.toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path from : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string so that the copy mirrors the source's
                // layout under the temporary folder.
                Path to = copy.toPath().resolve(source.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to);
                }
            }
        }
        return copy;
    }

    private static void unzip(String url, String folder) throws Exception {
        // The fetched zip always goes to the same cache file, replacing any earlier one, before
        // the app's own unzip routine fills the folder.
        File zip = new File(AppHost.app().getCacheDir(), "download.zip");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        CommonUtilities.unzip(zip, folder);
    }

    /**
     * The first time the brush opens it shows the tutorial, so this helper dismisses the latest
     * dialog before returning.
     */
    private static cropimage toBrush() throws Exception {
        BokhePreviewActivity preview = toGrid();
        downloadFirstTheme(preview);
        cropimage brush = pickAndCrop(preview);
        ShadowDialog.getLatestDialog().dismiss();
        return brush;
    }

    /** Opens the first (downloaded) theme: the chooser's picture, then the crop screen's Done. */
    private static cropimage pickAndCrop(BokhePreviewActivity preview) throws Exception {
        cell(preview.findViewById(R.id.AppAddRecyclerView), 0, R.id.ThemePreviewImage).performClick();
        // The picker is answered for the grid, the crop screen is followed, and its Done result is
        // sent back before the brush screen opens.
        AppHost.answerPicker(preview);
        Activity crop = AppHost.follow();
        cropRequest = crop.getIntent();
        press(crop.getWindow().getDecorView(), "Done");
        AppHost.returnResult(crop, preview);
        return (cropimage) next(cropimage.class);
    }

    /** Paints a wide band across the middle of the sun and goes on to the composition. */
    private static BokehFrameActivity toComposition() throws Exception {
        // The band runs the full 720 px width at y = 384 with the size slider at 100, so it covers
        // the sun's middle from edge to edge.
        cropimage brush = toBrush();
        tap(brush, R.id.ic_brush);
        ((SeekBar) brush.findViewById(R.id.seek_Bsize)).setProgress(100);
        swipe(brushView(brush), 0, 384, W, 384);
        brush.findViewById(R.id.ic_ok).performClick();
        BokehFrameActivity frame = (BokehFrameActivity) next(BokehFrameActivity.class);
        assertTrue(rendered(frame, 2));
        return frame;
    }

    /** Waits until the composition holds one layer per mask; true when it did. */
    private static boolean rendered(BokehFrameActivity frame, int masks) {
        // Waits up to 20 s for the layer count, then runs another 1.5 s whether or not it matched,
        // so drawing finishes before checks.
        boolean done = AppHost.runUntil(() -> ((ViewGroup) frame.findViewById(R.id.RL_MagicEffect)).getChildCount() == masks, 20000);
        AppHost.runFor(1500);
        return done;
    }

    private static View brushView(cropimage brush) {
        return ((ViewGroup) brush.findViewById(R.id.fl_Editor)).getChildAt(0);
    }

    /**
     * The shift steps 0, 8, 16 and 24 compare blue, green, red and alpha in turn, each within 8,
     * with the actual colour in hex as the message.
     */
    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >>> shift & 0xff, actual >>> shift & 0xff, 8);
        }
    }

    /** Largest colour change between neighbouring pixels along row y, inside the sun's span. */
    private static int maxStep(Bitmap b, int y) {
        // x runs from 150 to 569 and is compared with x + 1, so pixels up to 570 are read; each
        // step sums the red, green and blue differences, from 0 to 765, ignoring alpha.
        int max = 0;
        for (int x = 150; x < 570; x++) {
            int p = b.getPixel(x, y);
            int q = b.getPixel(x + 1, y);
            int d = Math.abs((p >> 16 & 0xff) - (q >> 16 & 0xff)) + Math.abs((p >> 8 & 0xff) - (q >> 8 & 0xff)) + Math.abs((p & 0xff) - (q & 0xff));
            max = Math.max(max, d);
        }
        return max;
    }

    private static BokhePreviewActivity toGrid() {
        // The home helper waits until the main fragment is shown, then the bokeh tile opens the
        // theme grid.
        MainActivity home = home();
        home.findViewById(R.id.menu_bokeh).performClick();
        return (BokhePreviewActivity) next(BokhePreviewActivity.class);
    }

    private static void downloadFirstTheme(BokhePreviewActivity preview) {
        cell(preview.findViewById(R.id.AppAddRecyclerView), 0, R.id.ThemePreviewImage).performClick();
        // Finishes the one download and closes the panel so the row is ready to open the picker.
        AppHost.completeDownloads();
        tap(preview, R.id.imgClose);
    }

    private static MainActivity home() {
        Application app = AppHost.app();
        // Launches the app as the launcher would and follows each screen it starts, such as a
        // splash, for up to 60 s.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity[] last = {AppHost.launch(launcher)};
        assertTrue("home", AppHost.runUntil(() -> {
            Activity next = AppHost.follow();
            if (next != null) {
                last[0] = next;
            }
            // Home counts as reached only when the main activity has a main fragment whose view is
            // shown.
            if (last[0] instanceof MainActivity) {
                for (Fragment f : ((MainActivity) last[0]).getSupportFragmentManager().getFragments()) {
                    if (f instanceof MainFragment && f.getView() != null && f.getView().isShown()) {
                        return true;
                    }
                }
            }
            return false;
        }, 60000));
        return (MainActivity) last[0];
    }

    /** Follows the activity starts until one of the class opens. */
    private static Activity next(Class<?> cls) {
        // Other screens started on the way are consumed by follow and skipped; null is returned if
        // none of the class opens in 20 s.
        Activity[] found = {null};
        AppHost.runUntil(() -> {
            Activity a = AppHost.follow();
            if (cls.isInstance(a)) {
                found[0] = a;
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    /** The view id of the list's row at position, once the row is laid out. */
    private static View cell(RecyclerView list, int position, int id) {
        // Waits up to 5 s for the row to be laid out; if it never is, the lookup below throws.
        AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return str(a.findViewById(id));
    }

    private static String str(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Clicks, then runs the loop 600 ms so the click's effects are visible to the next line.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.runFor(600);
    }

    private static void swipe(View v, float x0, float y0, float x1, float y1) {
        // Sends DOWN at the start, ten MOVEs at each tenth of the way 10 ms apart, then UP at 120
        // ms; for 100 to 620 the moves fall at 152, 204 and so on up to 620.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Alpha at (x, y) of the view drawn as the app snapshots it. */
    private static int alpha(View v, int x, int y) {
        return draw(v).getPixel(x, y) >>> 24;
    }

    private static Bitmap draw(View v) {
        // The bitmap has the view's laid-out size, so a view not yet laid out cannot be drawn.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static File frames() {
        // Themes are unpacked under PhotoLab/frames/BokehPhotoFrames on external storage, and the
        // grid's temp folder sits beside it.
        return new File(Environment.getExternalStorageDirectory(), "PhotoLab/frames/BokehPhotoFrames");
    }

    /** Taps the text view showing label (a button) under root. */
    private static void press(View root, String label) {
        // Matches by exact text, so an absent label leaves find returning null and the click
        // throws.
        find(root, v -> v instanceof TextView && label.contentEquals(((TextView) v).getText())).performClick();
    }

    private static void dropCaches(View v) {
        // Drops this view's drawing cache, then recurses into each child.
        v.destroyDrawingCache();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dropCaches(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** A screenshot drawn afresh (views keeping a drawing cache would show a stale one). */
    private static void shot(Activity a, String name) throws Exception {
        // Caches are dropped over the whole window first, so the screenshot shows the current
        // drawing.
        dropCaches(a.getWindow().getDecorView());
        AppHost.screenshot(a, name);
    }
}
