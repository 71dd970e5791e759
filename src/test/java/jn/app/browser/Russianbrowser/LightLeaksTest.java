/*
 * Drives the app's Light Leaks effect under Robolectric: from the launcher through home, the theme
 * grid, the crop and brush screens, the composition and the editor. Along the way it asserts on
 * views, on files under external storage, on the content resolver and on filter fields read by
 * reflection. Each test reaches its start screen through path helpers that chain: editor builds on
 * composition, and composition builds on openThemes plus cropAndBrush. AppHost serves theme and
 * sticker data and completes queued downloads; setUp starts it and resets the app's static fields
 * so counters do not carry over between tests. Tests needing extra data call moreData before
 * opening any screen, which restarts AppHost on a temporary copy.
 */
package jn.app.browser.Russianbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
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

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import jn.app.browser.Russianbrowser.BokehEffect.activity.cropimage;
import jn.app.browser.Russianbrowser.LightLeaks.activity.LightLeakesFrameActivity;
import jn.app.browser.Russianbrowser.LightLeaks.activity.LightLeakesPreviewActivity;
import jn.app.browser.Russianbrowser.LightLeaks.fragment.LightLeakesMainFragment;
import jn.app.browser.Russianbrowser.LightLeaks.fragment.LightLeakesPreviewFragment;
import jn.app.browser.Russianbrowser.LightLeaks.fragment.filter.LightLeakesFinalImageFragment;
import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicStickersDownloadFragment;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.activities.FinalImageActivity;
import jn.app.browser.Russianbrowser.activities.MainActivity;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;

/**
 * The Light Leaks effect, each job run from the launcher as a user would: themes, photo, brush,
 * composition, editor, sticker packs and save; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LightLeaksTest {

    /**
     * Opaque colours that cropAndBrush paints into the square test picture; assertClose later
     * finds SUN and GROUND in the composed and saved pictures, within its tolerance, after crop,
     * scaling and blending.
     */
    private static final int SKY = 0xFF81D4FA;
    private static final int SUN = 0xFFFFA726;
    private static final int GROUND = 0xFF66BB6A;

    @Before
    public void setUp() throws Exception {
        // AppHost is started before the static fields are reset, and tearDown stops it, so every
        // test begins with a freshly started AppHost.
        AppHost.start();
        // Static state of the app outlives a test: each starts from the values of a fresh start,
        // the external storage paths the classes keep included.
        String external = Environment.getExternalStorageDirectory().toString();
        // Both fragments keep their storage root in a static path field; resetting it to the
        // external storage directory keeps frames() and sticker() naming the same folders the app
        // writes to.
        ReflectionHelpers.setStaticField(LightLeakesMainFragment.class, "path", external);
        ReflectionHelpers.setStaticField(PhotoMagicStickersDownloadFragment.class, "path", external);
        // The ad counter starts at 1 here; the crop test expects 2 once the ad turn has passed.
        AdsConfig.fbamstqctCount = 1;
        // The editor tests assert exact values of these counters
        // (LightLeakesFinalImageFragment.Counter reads 4, 3, 0 and 11 at points), which hold only
        // if each starts from 0.
        LightLeakesFrameActivity.Counter = 0;
        LightLeakesFinalImageFragment.Counter = 0;
        LightLeakesPreviewFragment.DialogCounter = 0;
        LightLeakesMainFragment.counter = 0;
    }

    @After
    public void tearDown() {
        // Pairs with AppHost.start in setUp; moreData also stops and restarts it mid-test on its
        // own data.
        AppHost.stop();
    }

    // Job 1: the grid shows every theme with its server preview; a tap downloads, unzips and marks one.
    @Test
    public void themesGridDownloadsAThemeOnTap() throws Exception {
        LightLeakesPreviewActivity grid = openThemes();
        RecyclerView list = grid.findViewById(R.id.AppAddRecyclerView);
        // Seven themes in the default data; position p maps to leak0(p+1), so position 2 is
        // leak03, as the file checks below show.
        assertEquals(7, list.getAdapter().getItemCount());
        // Previews load from the server asynchronously, so runUntil polls for up to 10 s until the
        // first and fourth tiles have drawables.
        assertTrue("server previews", AppHost.runUntil(() -> tile(list, 0).getDrawable() != null
                && tile(list, 3).getDrawable() != null, 10000));
        // leak03 is not on disk yet, so its row shows the download icon; after the download it
        // must be GONE.
        assertEquals(View.VISIBLE, cell(list, 2, R.id.download_icon).getVisibility());

        tile(list, 2).performClick();
        // The dialog's AppName text reports the state: Downloading... while queued;
        // completeDownloads returns how many downloads it finished and turns the text to
        // Completed.
        assertEquals("Downloading...", text(grid, R.id.AppName));
        assertEquals(1, AppHost.completeDownloads());
        assertEquals("Completed", text(grid, R.id.AppName));
        // The zip unpacks into frames()/LightLeaks/leak03, and its temporary copy under
        // frames()/temp is removed.
        assertTrue(theme("leak03", "def.json").exists());
        assertFalse(new File(frames(), "temp/leak03.zip").exists());
        // Closing the dialog lets the grid rebind, which hides the downloaded theme's icon.
        tap(grid.findViewById(R.id.imgClose));
        assertEquals(View.GONE, cell(list, 2, R.id.download_icon).getVisibility());
        AppHost.screenshot(grid, "lightleaks-1-grid");
    }

    // Job 2: a downloaded theme opens the chooser, the picture is cropped 3:4, the ad turn passes and
    // OK on the brush screen opens the composition.
    @Test
    public void photoIsCroppedAndBrushedIntoTheComposition() throws Exception {
        LightLeakesPreviewActivity grid = openThemes();
        RecyclerView list = grid.findViewById(R.id.AppAddRecyclerView);
        // leak01 is downloaded first, so the tap on tile 0 opens the picture chooser instead of a
        // download.
        download(grid, list, 0);
        tile(list, 0).performClick();
        // The started intent is a chooser, so the GET_CONTENT request sits in its EXTRA_INTENT
        // extra; peek leaves it queued for cropAndBrush to answer.
        Intent pick = shadowOf(grid).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The chosen theme is stored in AppPrefs under its zip name before any picture is picked.
        assertEquals("leak01.zip", new AppPrefs(grid).getPipId());

        cropimage brush = cropAndBrush(grid);
        // From the 600×600 square, a 3:4 crop keeps the full 600 rows and 600 × 3/4 = 450 columns.
        Bitmap crop = BitmapFactory.decodeFile(new File(grid.getCacheDir(), "SampleCropImage.jpg").getPath());
        assertEquals(450, crop.getWidth());
        assertEquals(600, crop.getHeight());
        // Passing the ad turn moves the counter from the 1 set in setUp to 2.
        assertEquals(2, AdsConfig.fbamstqctCount);
        // OK on the brush screen finishes both the grid and the brush screen and opens the
        // composition.
        assertTrue(grid.isFinishing());
        assertNotNull(next(LightLeakesFrameActivity.class));
        assertTrue(brush.isFinishing());
    }

    // Job 3: subject, background, frame and one masked layer per mask; the strip switches theme;
    // edit mode moves the photo; Next opens the editor.
    @Test
    public void compositionLayersStripEditModeAndNext() throws Exception {
        LightLeakesFrameActivity frame = composition();
        // Back on the composition only opens a confirm dialog; No dismisses it so the screen stays
        // for the checks below.
        back(frame);
        assertTrue("Back asks before leaving", ShadowDialog.getLatestDialog().isShowing());
        findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "No").performClick();
        Bitmap subject = CommonUtilities.FinalBitmap;
        // cropAndBrush drew its stroke down x = 150 of the drawing view, and column 550 lies away
        // from it. The brushed column's largest vertical step in blue must be more than twice the
        // other column's.
        assertTrue("sharp where brushed", edgeJump(subject, 150) > 2 * edgeJump(subject, 550));
        // The qualifiers give a 720 × 1280 px screen (360 dp at xhdpi, 2 px per dp), so x = 360 is
        // half the width, where the painted SUN and GROUND must show.
        Bitmap shown = snapshot(frame.findViewById(R.id.FL_ImageFinal));
        assertClose(0xFFFFB300, shown.getPixel(20, 20));
        assertClose(0xFF5C6BC0, shown.getPixel(130, 150));
        assertClose(SUN, shown.getPixel(360, 441));
        assertClose(GROUND, shown.getPixel(360, 826));
        ViewGroup layers = frame.findViewById(R.id.RL_MagicEffect);
        // leak01 composes two masked layers and a single saturation filter in the group.
        assertEquals(2, layers.getChildCount());
        assertEquals("[GPUImageSaturationFilter]", names(LightLeakesMainFragment.filterGroup));
        AppHost.screenshot(frame, "lightleaks-3-composition");

        RecyclerView strip = frame.findViewById(R.id.Theme_recycler_view);
        // leak02 at strip position 1 is not on disk, so the first tap downloads it; only the
        // second tap, after the dialog closes, switches theme and recomposes.
        tile(strip, 1).performClick();
        assertEquals(1, AppHost.completeDownloads());
        assertTrue(theme("leak02", "m1.txt").exists());
        tap(frame.findViewById(R.id.imgClose));
        tile(strip, 1).performClick();
        waitComposed();
        assertEquals("leak02.zip", new AppPrefs(frame).getPipId());
        assertEquals(1, layers.getChildCount());
        // leak02 gives one mask layer and a sepia then add-blend filter chain, in that order.
        assertEquals("[GPUImageSepiaFilter, GPUImageAddBlendFilter]", names(LightLeakesMainFragment.filterGroup));

        // Here imgReset enters edit mode, in which the movable photo imgMain is shown.
        tap(frame.findViewById(R.id.imgReset));
        View photo = frame.findViewById(R.id.imgMain);
        assertTrue(photo.isShown());
        // Dragging 80 px to the right moves the photo; after leaving edit mode, the moved bitmap
        // is transparent at x = 40 and opaque at x = 200.
        drag(frame, photo, 300, 500, 380, 500);
        // A plain performClick is used here, so the settle below runs the leave-edit-mode work
        // before waitComposed.
        frame.findViewById(R.id.imgReset).performClick();
        Bitmap moved = CommonUtilities.bitmap;
        assertEquals(0, Color.alpha(moved.getPixel(40, 500)));
        assertEquals(255, Color.alpha(moved.getPixel(200, 500)));
        settle();
        waitComposed();
        // The Next button belongs to the fragment in Container, not to the activity layout, so it
        // is looked up through that fragment's view.
        frame.getSupportFragmentManager().findFragmentById(R.id.Container).getView().findViewById(R.id.imgButtonImage).performClick();
        waitEditor(frame);
        assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.Container) instanceof LightLeakesFinalImageFragment);
        AppHost.screenshot(frame, "lightleaks-3-editor");
    }

    // Job 4: tone curve, adjustments, text, stickers and letters, reset, Back through the levels
    // and the exit confirm.
    @Test
    public void editorToolsResetAndBackToHome() throws Exception {
        // Both packs are put on disk before the editor opens, so the sticker and letter panels
        // each list one category.
        placePack("Stickers/Hearts", "Hearts");
        placePack("ABC/Letters", "abc/Letters");
        LightLeakesFrameActivity frame = editor();
        View editor = frame.getWindow().getDecorView();

        tap(editor, R.id.LL_Curve);
        tap(editor, R.id.img_acv1);
        // The curve list's first child holds the row of curve views; clicking child 1 must leave
        // mCurves set on the tone curve filter.
        ViewGroup curves = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.curve_List)).getChildAt(0)).getChildAt(0);
        assertTrue(curves.getChildCount() > 1);
        curves.getChildAt(1).performClick();
        assertNotNull(value("GPUImageToneCurveFilter", "mCurves"));
        // Two Backs leave the curve panels before the adjustments start.
        back(frame);
        back(frame);

        // Each adjust pairs a seek bar position with the value the filter must take: brightness 80
        // gives 0.6 here, and 90 gives 0.8 in editorPanelsKeepTheirValuesAndRows.
        adjust(frame, R.id.LL_Brightness, 80, "GPUImageBrightnessFilter", "mBrightness", 0.6f);
        adjust(frame, R.id.LL_Contrast, 30, "GPUImageContrastFilter", "mContrast", 0.6f);
        adjust(frame, R.id.LL_Saturation, 70, "GPUImageSaturationFilter", "mSaturation", 1.4f);
        adjust(frame, R.id.LL_Vignette, 40, "GPUImageVignetteFilter", "mVignetteStart", 0.4f);
        SeekBar seek = editor.findViewById(R.id.seekbar);

        TextView text = editor.findViewById(R.id.textbubble);
        tap(editor, R.id.LL_Text);
        tap(editor, R.id.LL_AddText);
        // Add Text opens a dialog with an EditText and an OK button; findView finds them by type
        // and label.
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findView(input, EditText.class, null).setText("Golden hour");
        findView(input, Button.class, "OK").performClick();
        assertEquals("Golden hour", text.getText().toString());
        assertTrue(text.isShown());
        tap(editor, R.id.LL_FontStyle);
        Typeface plain = text.getTypeface();
        // Font row 0 must give the bubble a Typeface object other than the one it had.
        cell(editor.findViewById(R.id.Fonts_recycler_view), 0, R.id.txtfonts).performClick();
        assertNotSame(plain, text.getTypeface());
        back(frame);
        tap(editor, R.id.LL_TextColor);
        AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
        // The colour dialog takes a hex string; #FFE91E63, once confirmed, must become the
        // bubble's exact text colour.
        findView(colours.getWindow().getDecorView(), EditText.class, null).setText("#FFE91E63");
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0xFFE91E63, text.getCurrentTextColor());
        tap(editor, R.id.LL_TextOpacity);
        // The opacity bar runs 0 to 255: 153 / 255 = 0.6, shown as 60%.
        seek.setProgress(153);
        assertEquals(0.6f, text.getAlpha(), 0.01f);
        assertEquals("60%", text(frame, R.id.txtProgressValue));
        back(frame);
        back(frame);

        tap(editor, R.id.LL_Sticker);
        RecyclerView categories = editor.findViewById(R.id.Sticker_Category_recycler_view);
        // Only the Hearts pack placed above is a sticker category, and its 256 folder yields three
        // stickers.
        assertEquals(1, categories.getAdapter().getItemCount());
        tap(cell(categories, 0, R.id.imgCategoryPreview));
        RecyclerView stickers = editor.findViewById(R.id.Sticker_recycler_view);
        assertEquals(3, stickers.getAdapter().getItemCount());
        // Sticker 0 goes onto the sticker view; the letter picked below makes two.
        cell(stickers, 0, R.id.imgStickerIcon).performClick();
        back(frame);
        back(frame);
        tap(editor, R.id.LL_ABC);
        // The same recycler views now list the letter pack, so categories and stickers are reused
        // for the letter panel.
        tap(cell(categories, 0, R.id.imgCategoryPreview));
        cell(stickers, 1, R.id.imgStickerIcon).performClick();
        // The sticker view keeps its stickers in a private list, read by reflection: one heart and
        // one letter.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(LightLeakesFinalImageFragment.sticker_view, "stickers")).size());
        AppHost.screenshot(frame, "lightleaks-4-editor");

        // With the letter panels open, Counter reads 4; one Back gives 3 and the next gives 0, the
        // level where the reset below applies.
        assertEquals(4, LightLeakesFinalImageFragment.Counter);
        back(frame);
        assertEquals(3, LightLeakesFinalImageFragment.Counter);
        back(frame);
        assertEquals(0, LightLeakesFinalImageFragment.Counter);
        settle();

        // Reset asks for confirmation; after Yes, brightness and contrast are back to 0 and 1,
        // while the text stays.
        tap(editor, R.id.imgReset);
        yes();
        assertEquals(0f, (float) value("GPUImageBrightnessFilter", "mBrightness"), 0.001f);
        assertEquals(1f, (float) value("GPUImageContrastFilter", "mContrast"), 0.001f);
        assertEquals("Golden hour", text.getText().toString());

        // At the top level Back asks before leaving; Yes returns to the home MainActivity.
        back(frame);
        yes();
        assertNotNull(next(MainActivity.class));
    }

    // Job 5: a sticker pack and a letter pack download from the editor into their folders and show.
    @Test
    public void stickerAndLetterPacksDownloadFromTheEditor() throws Exception {
        LightLeakesFrameActivity frame = editor();
        View editor = frame.getWindow().getDecorView();

        tap(editor, R.id.LL_Sticker);
        // LL_Supplier opens the list of downloadable packs for the open panel: stickers here,
        // letters below.
        tap(editor, R.id.LL_Supplier);
        getPack(frame, 0);
        // The download unpacks the pack's 256 folder and a banner under PhotoLab/Stickers/Hearts.
        assertTrue(sticker("Hearts/256/1.txt").exists());
        assertTrue(sticker("Hearts/banner.jpg").exists());
        back(frame);
        // Back in the supplier list, the downloaded pack's row now reads Done.
        assertEquals("Done", ((TextView) cell(editor.findViewById(R.id.background_category_recycler), 0, R.id.free)).getText().toString());
        back(frame);
        RecyclerView categories = editor.findViewById(R.id.Sticker_Category_recycler_view);
        assertEquals(1, categories.getAdapter().getItemCount());
        assertEquals("Hearts", ((TextView) cell(categories, 0, R.id.txtCategoryName)).getText().toString());
        back(frame);

        tap(editor, R.id.LL_ABC);
        tap(editor, R.id.LL_Supplier);
        getPack(frame, 0);
        // Letter packs go under abc/, not beside the sticker packs at the Stickers root.
        assertTrue(sticker("abc/Letters/256/1.txt").exists());
        assertFalse(sticker("Letters").exists());
        back(frame);
        back(frame);
        // After the two Backs from the letter supplier, Counter reads 11.
        assertEquals(11, LightLeakesFinalImageFragment.Counter);
        assertEquals("Letters", ((TextView) cell(categories, 0, R.id.txtCategoryName)).getText().toString());
        tap(cell(categories, 0, R.id.imgCategoryPreview));
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.Sticker_recycler_view)).getAdapter().getItemCount());
        AppHost.screenshot(frame, "lightleaks-5-letters");
    }

    // Job 6: the picture goes to <external>/PhotoLab/Gallery and MediaStore; the result screen shows it.
    // A save that cannot write its file keeps the editor.
    @Test
    public void saveWritesTheGalleryAndOpensTheResult() throws Exception {
        LightLeakesFrameActivity frame = editor();
        File gallery = new File(Environment.getExternalStorageDirectory(), "PhotoLab/Gallery");
        // A plain file named Gallery keeps the app from making that folder, so the first save
        // cannot write its picture.
        assertTrue(gallery.createNewFile());
        Bitmap composed = CommonUtilities.FinalBitmap;
        Dialog composing = ShadowDialog.getLatestDialog();
        tap(frame.findViewById(R.id.imgButtonImage));
        // The save shows its own dialog; the wait ends once the latest dialog is no longer the
        // composing one and is closed.
        assertTrue("a failed save ends its dialog", AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != composing
                && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertFalse(frame.isFinishing());
        // The failed save leaves the activity open, FinalBitmap the same object and MediaStore
        // without a row.
        assertSame(composed, CommonUtilities.FinalBitmap);
        assertTrue(shadowOf(frame.getContentResolver()).getInsertStatements().isEmpty());
        // With the file gone, the second save can make the folder and write exactly one picture.
        assertTrue(gallery.delete());
        tap(frame.findViewById(R.id.imgButtonImage));
        assertTrue(AppHost.runUntil(frame::isFinishing, 10000));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PhotoLab/Gallery").listFiles();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(CommonUtilities.FinalBitmap.getWidth(), picture.getWidth());
        // The saved picture has SUN at (360, 441) as on screen, and at (3, 500) the colour the
        // composition showed at (20, 20).
        assertClose(SUN, picture.getPixel(360, 441));
        assertClose(0xFFFFB300, picture.getPixel(3, 500));
        // The save registers the file in MediaStore with its absolute path in the DATA column, and
        // the result screen gets that same path as FinalURI.
        ShadowContentResolver.InsertStatement row = shadowOf(frame.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(saved[0].getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        FinalImageActivity result = next(FinalImageActivity.class);
        assertEquals(saved[0].getAbsolutePath(), result.getIntent().getStringExtra("FinalURI"));
        settle();
        AppHost.screenshot(result, "lightleaks-6-result");
    }

    // A failed theme download leaves the queue: later taps download again.
    @Test
    public void aFailedThemeDownloadBlocksNoLaterOne() throws Exception {
        // moreData restarts the server on a temporary copy, so files there can be moved without
        // touching the default data.
        File data = moreData();
        LightLeakesPreviewActivity grid = openThemes();
        RecyclerView list = grid.findViewById(R.id.AppAddRecyclerView);
        // With leak04 renamed away, the server cannot serve tile 3's download.
        assertTrue(new File(data, "LightLeaks/leak04").renameTo(new File(data, "gone")));
        tile(list, 3).performClick();
        assertEquals(1, AppHost.completeDownloads());
        assertEquals("Error", text(grid, R.id.AppName));
        tap(grid.findViewById(R.id.imgClose));
        // After the error, that tile's progress row is hidden, and tile 4 (leak05) still downloads
        // normally.
        assertEquals(View.GONE, cell(list, 3, R.id.LL_Progress).getVisibility());
        download(grid, list, 4);
        assertTrue(theme("leak05", "def.json").exists());
    }

    // The composition reads a theme whose folder name has a space and takes the Dodge blend's own
    // texture; a failed download in its strip blocks no later one; an unreadable def.json composes
    // no layer and crashes nothing.
    @Test
    public void compositionFindsItsThemeAndTexturesAndSurvivesAFailedDownload() throws Exception {
        File data = moreData();
        LightLeakesPreviewActivity grid = openThemes();
        File zip = new File(grid.getCacheDir(), "theme.zip");
        // The theme whose name has a space is fetched and unpacked by the test itself; in the URL
        // the space is written as %20.
        try (InputStream in = new URL(new AppPrefs(grid).getLightLikesURL() + "PhotoFrames/soft%20glow.zip").openStream()) {
            Files.copy(in, zip.toPath());
        }
        CommonUtilities.unzip(zip, new File(frames(), "LightLeaks").getPath());
        RecyclerView list = grid.findViewById(R.id.AppAddRecyclerView);
        // The added theme is the eighth, at position 7; scrolling first makes its view holder
        // exist, since cell needs a bound row.
        list.scrollToPosition(7);
        settle();
        tile(list, 7).performClick();
        cropAndBrush(grid);
        LightLeakesFrameActivity frame = next(LightLeakesFrameActivity.class);
        waitComposed();
        assertEquals(1, ((ViewGroup) frame.findViewById(R.id.RL_MagicEffect)).getChildCount());
        // Only BlendDodge is ON in def.json, so it is the single filter, and its bitmap must come
        // from tex1 rather than the OFF ColorBurn's tex2; the centre-pixel check tells the two
        // apart.
        assertEquals("[GPUImageColorDodgeBlendFilter]", names(LightLeakesMainFragment.filterGroup));
        Bitmap texture = ReflectionHelpers.getField(filters(LightLeakesMainFragment.filterGroup).get(0), "mBitmap");
        int tex1 = texture.getPixel(texture.getWidth() / 2, texture.getHeight() / 2);
        assertTrue(Integer.toHexString(tex1), Color.red(tex1) > Color.blue(tex1));

        RecyclerView strip = frame.findViewById(R.id.Theme_recycler_view);
        // With leak02 renamed away, the strip's download fails; position 2 must still download
        // afterwards.
        assertTrue(new File(data, "LightLeaks/leak02").renameTo(new File(data, "gone")));
        tile(strip, 1).performClick();
        assertEquals(1, AppHost.completeDownloads());
        assertEquals("Error", text(frame, R.id.AppName));
        tap(frame.findViewById(R.id.imgClose));
        download(frame, strip, 2);
        assertTrue(theme("leak03", "m1.txt").exists());

        // An empty def.json cannot be read; composing that theme must still end its dialog, with
        // no layer.
        Files.write(theme("leak03", "def.json").toPath(), new byte[0]);
        tile(strip, 2).performClick();
        waitComposed();
        assertEquals(0, ((ViewGroup) frame.findViewById(R.id.RL_MagicEffect)).getChildCount());
    }

    // Seek bars keep each panel's value, the reset button comes back after a curve list, and
    // recycled sticker and supplier rows show their own sticker's or pack's state.
    @Test
    public void editorPanelsKeepTheirValuesAndRows() throws Exception {
        // The supplier list below needs ten packs; moreData adds eight copies of the Stars pack,
        // More1 to More8.
        moreData();
        placePack("Stickers/Hearts", "Hearts");
        LightLeakesFrameActivity frame = editor();
        View editor = frame.getWindow().getDecorView();
        SeekBar seek = editor.findViewById(R.id.seekbar);
        View reset = editor.findViewById(R.id.imgReset);

        tap(editor, R.id.LL_Curve);
        tap(editor, R.id.img_acv2);
        // Choosing a curve hides the reset button; leaving with imgButtonImage must bring it back,
        // and so must Back after another curve.
        assertEquals(View.INVISIBLE, reset.getVisibility());
        tap(editor, R.id.imgButtonImage);
        assertEquals(View.VISIBLE, reset.getVisibility());
        tap(editor, R.id.img_acv3);
        back(frame);
        assertEquals(View.VISIBLE, reset.getVisibility());
        back(frame);

        tap(editor, R.id.LL_Brightness);
        // Brightness 90 must survive visits to the vignette and text opacity panels, each of which
        // shows its own value: 75 and 255.
        seek.setProgress(90);
        tap(editor, R.id.imgButtonImage);
        tap(editor, R.id.LL_Vignette);
        assertEquals(75, seek.getProgress());
        tap(editor, R.id.imgButtonImage);
        tap(editor, R.id.LL_Text);
        tap(editor, R.id.LL_TextOpacity);
        assertEquals(255, seek.getProgress());
        assertEquals("100%", text(frame, R.id.txtProgressValue));
        seek.setProgress(200);
        back(frame);
        back(frame);
        tap(editor, R.id.LL_Brightness);
        assertEquals(90, seek.getProgress());
        assertEquals("90", text(frame, R.id.txtProgressValue));
        assertEquals(0.8f, (float) value("GPUImageBrightnessFilter", "mBrightness"), 0.001f);
        // Opacity 200, set before the Backs, still applies to the bubble: 200 / 255 ≈ 0.78.
        assertEquals(200 / 255f, ((TextView) editor.findViewById(R.id.textbubble)).getAlpha(), 0.01f);
        back(frame);

        // Twelve stickers, all deleted once the list shows: rows scrolled in show none.
        File heart = sticker("Hearts/256").listFiles()[0];
        // The Hearts pack has three stickers; nine copies make twelve, at positions 0 to 11.
        for (int i = 0; i < 9; i++) {
            Files.copy(heart.toPath(), sticker("Hearts/256/more" + i + ".txt").toPath());
        }
        tap(editor, R.id.LL_Sticker);
        tap(cell(editor.findViewById(R.id.Sticker_Category_recycler_view), 0, R.id.imgCategoryPreview));
        RecyclerView stickers = editor.findViewById(R.id.Sticker_recycler_view);
        // The files are deleted after the list has bound, so rows created or rebound while
        // scrolling find no file.
        for (File f : sticker("Hearts/256").listFiles()) {
            assertTrue(f.delete());
        }
        // Twenty steps of 100 px reach the end, where the last child's adapter position is 11.
        for (int step = 0; step < 20; step++) {
            stickers.scrollBy(100, 0);
        }
        assertEquals(11, stickers.getChildAdapterPosition(stickers.getChildAt(stickers.getChildCount() - 1)));
        for (int i = 0; i < stickers.getChildCount(); i++) {
            assertNull("a sticker whose file is gone shows none", ((ImageView) stickers.getChildAt(i).findViewById(R.id.imgStickerIcon)).getDrawable());
        }
        back(frame);
        back(frame);

        tap(editor, R.id.LL_Sticker);
        tap(editor, R.id.LL_Supplier);
        RecyclerView packs = editor.findViewById(R.id.background_category_recycler);
        assertEquals(10, packs.getAdapter().getItemCount());
        // Each 100 px step rebinds rows; every visible row's status must match its own pack name,
        // so a recycled row never keeps another pack's Done.
        for (int step = 0; step < 40; step++) {
            packs.scrollBy(0, 100);
            for (int i = 0; i < packs.getChildCount(); i++) {
                View row = packs.getChildAt(i);
                String name = ((TextView) row.findViewById(R.id.txtThemeName)).getText().toString();
                assertEquals(name, name.equals("Hearts") ? "Done" : "Free", ((TextView) row.findViewById(R.id.free)).getText().toString());
            }
        }
    }

    // ---- the way through the screens ----

    /** From the launcher to home, then the Light Leaks tile. */
    private static LightLeakesPreviewActivity openThemes() {
        Application app = AppHost.app();
        // The launch intent is the one a launcher would use; next then follows the start chain to
        // MainActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppHost.launch(launcher);
        MainActivity home = next(MainActivity.class);
        // Home may take a while to lay out its menu, so this polls for up to 30 s until the Light
        // Leaks item shows.
        assertTrue("no home screen", AppHost.runUntil(() -> home.findViewById(R.id.menu_light) != null
                && home.findViewById(R.id.menu_light).isShown(), 30000));
        home.findViewById(R.id.menu_light).performClick();
        return next(LightLeakesPreviewActivity.class);
    }

    /**
     * Taps a theme not yet on disk, expects exactly one queued download to complete, then closes
     * the dialog.
     */
    private static void download(Activity screen, RecyclerView list, int position) {
        tile(list, position).performClick();
        assertEquals(1, AppHost.completeDownloads());
        tap(screen.findViewById(R.id.imgClose));
    }

    /** Answers the chooser with a square picture, crops it (Done) and draws a stroke on the brush screen. */
    private static cropimage cropAndBrush(LightLeakesPreviewActivity grid) throws Exception {
        // get, unlike peek, takes the pending chooser request, so it is answered only once.
        ShadowActivity.IntentForResult request = shadowOf(grid).getNextStartedActivityForResult();
        // The picture is 600×600: sky fill, ground from y = 420 down, and the sun as a circle of
        // radius 120 at (300, 260).
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(SKY);
        paint.setColor(GROUND);
        canvas.drawRect(0, 420, 600, 600, paint);
        paint.setColor(SUN);
        canvas.drawCircle(300, 260, 120, paint);
        File file = new File(grid.getCacheDir(), "square.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The chooser result carries a file URI of the PNG, as a picker app would return.
        shadowOf(grid).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        UCropActivity crop = next(UCropActivity.class);
        // UCrop's Done button is found by its label; returnResult then hands the crop's result
        // back to the grid.
        findView(crop.getWindow().getDecorView(), Button.class, "Done").performClick();
        AppHost.returnResult(crop, grid);
        cropimage brush = next(cropimage.class);
        View drawing = ((ViewGroup) brush.findViewById(R.id.fl_Editor)).getChildAt(0);
        // The stroke runs down x = 150 from y = 560 to 840 in the drawing view; the composition
        // test checks sharpness at that column.
        drag(brush, drawing, 150, 560, 150, 840);
        brush.findViewById(R.id.ic_ok).performClick();
        return brush;
    }

    /** Theme leak01 downloaded in the grid, the photo cropped and brushed, the composition done. */
    private static LightLeakesFrameActivity composition() throws Exception {
        LightLeakesPreviewActivity grid = openThemes();
        RecyclerView list = grid.findViewById(R.id.AppAddRecyclerView);
        download(grid, list, 0);
        tile(list, 0).performClick();
        cropAndBrush(grid);
        LightLeakesFrameActivity frame = next(LightLeakesFrameActivity.class);
        // Waiting out the dialog puts layers and filters in place before the caller inspects them.
        waitComposed();
        return frame;
    }

    /**
     * Composition first, then Next (imgButtonImage), then a wait until the editor's picture
     * container is laid out.
     */
    private static LightLeakesFrameActivity editor() throws Exception {
        LightLeakesFrameActivity frame = composition();
        frame.findViewById(R.id.imgButtonImage).performClick();
        waitEditor(frame);
        return frame;
    }

    /** Waits for the editor to show the composed picture. */
    private static void waitEditor(Activity frame) {
        assertTrue("editor", AppHost.runUntil(() -> {
            View picture = frame.findViewById(R.id.drawing_view_container);
            // A width above 0 means the container has been laid out, not only inflated.
            return picture != null && picture.getWidth() > 0;
        }, 10000));
        settle();
    }

    /** Waits for the composition's "Please Wait" dialog to go. */
    private static void waitComposed() {
        // The latest dialog is the composition's own; polling lasts up to 20 s.
        assertTrue("composition", AppHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
        settle();
    }

    /** In the open supplier list, opens the pack at position and downloads it. */
    private static void getPack(Activity frame, int position) {
        // RL_TextMore opens the pack's detail with btnDownload, whose text reads Completed once
        // the zip is fetched and unpacked.
        cell(frame.findViewById(R.id.background_category_recycler), position, R.id.RL_TextMore).performClick();
        Button get = frame.findViewById(R.id.btnDownload);
        get.performClick();
        assertTrue("pack download", AppHost.runUntil(() -> "Completed".contentEquals(get.getText()), 15000));
    }

    /** Puts a pack from the server into the sticker folder, as a download from another editor would. */
    private static void placePack(String serverPath, String folder) throws Exception {
        File zip = new File(AppHost.app().getCacheDir(), "pack.zip");
        try (InputStream in = new URL(new AppPrefs(AppHost.app()).getStickersURL() + serverPath + "/256.zip").openStream()) {
            // The cache zip name is the same on every call, so REPLACE_EXISTING is needed when one
            // test places two packs.
            Files.copy(in, zip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // Unpacking into sticker(folder) gives the layout a download makes, e.g. Hearts/256/1.txt.
        CommonUtilities.unzip(zip, sticker(folder).getPath());
    }

    /**
     * Serves a copy of the stand-in's data with a theme whose folder name has a space (its Dodge
     * blend and the ColorBurn one, off, name different textures) and eight more sticker packs.
     */
    private static File moreData() throws Exception {
        // The default data is copied to a fresh temporary directory, where tests can rename or add
        // files.
        File dir = Files.createTempDirectory("lightleaks").toFile();
        copy(BackendServer.DEFAULT_DATA, dir);
        File theme = new File(dir, "LightLeaks/soft glow");
        theme.mkdirs();
        Files.copy(new File(dir, "LightLeaks/leak01/leak01.jpg").toPath(), new File(theme, "soft glow.jpg").toPath());
        // One theme with one mask; only BlendDodge is ON, and each blend names its own texture.
        Files.write(new File(theme, "def.json").toPath(), ("{\"THEMES\": [{\"BG\": \"bg.txt\", \"flag\": \"0\", \"Frame\": \"frame.txt\", \"Masks\": ["
                + "{\"MaskName\": \"m1\", \"BlendColorBurn\": {\"Status\": \"OFF\", \"Opacity\": \"150\", \"DefaultFile\": \"tex2\"},"
                + " \"BlendDodge\": {\"Status\": \"ON\", \"Opacity\": \"150\", \"DefaultFile\": \"tex1\"}}]}]}").getBytes("UTF-8"));
        // Eight copies of Stars give the supplier list eight more packs.
        for (int i = 1; i <= 8; i++) {
            copy(new File(dir, "Stickers/Stars"), new File(dir, "Stickers/More" + i));
        }
        // The server restarts on the copy, so screens opened afterwards see the added theme and
        // packs.
        AppHost.stop();
        AppHost.start(dir);
        return dir;
    }

    /**
     * Copies a file or folder tree; Files.copy without options throws if a target file exists.
     */
    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    // ---- touches and looks ----

    private static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    /**
     * performClick then settle, so animations and posted work finish before the next step.
     */
    private static void tap(View view) {
        view.performClick();
        settle();
    }

    /**
     * Confirms the latest dialog through its Yes button.
     */
    private static void yes() {
        findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "Yes").performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View cell(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, which here fails
        // with a NullPointerException; callers scroll first where needed.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The Back key; one panel slides out and the next in before anything else is done. */
    private static void back(Activity activity) {
        activity.onBackPressed();
        settle();
    }

    /** Runs the looper on for 1.5 s of its clock, a frame at a time: panels finish sliding. */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The preview image of a theme row; clicking it downloads or picks that theme.
     */
    private static ImageView tile(RecyclerView list, int position) {
        return (ImageView) cell(list, position, R.id.ThemePreviewImage);
    }

    /** A finger moved over view from (x0, y0) to (x1, y1), in the view's coordinates, through the window. */
    private static void drag(Activity activity, View view, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        // Events go to the decor view, so the view's position in the window is added to its own
        // coordinates.
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Twelve events over 110 ms: DOWN at i = 0, MOVE at 1 to 10, UP at 11. f stops at 1, so UP
        // lands on the end point; with x0 = 300 and x1 = 380, i = 5 is at x = 340.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action,
                    at[0] + x0 + (x1 - x0) * f, at[1] + y0 + (y1 - y0) * f, 0));
        }
        settle();
    }

    /**
     * Searches depth-first from root, first match in child order; with text given, the match must
     * also be a TextView showing that text, while null accepts any text. Returns null if nothing
     * matches.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T findView(View root, Class<T> type, String text) {
        // The cast means text may only be given for TextView types such as Button or EditText.
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Follows the activity starts until one of type cls opens. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Class<T> cls) {
        // A one-slot array lets the lambda record the match; activities of other types are
        // followed past, with up to 60 s overall.
        Activity[] found = new Activity[1];
        assertTrue(cls.getSimpleName() + " did not open", AppHost.runUntil(() -> {
            Activity a = AppHost.follow();
            if (cls.isInstance(a)) {
                found[0] = a;
            }
            return found[0] != null;
        }, 60000));
        return (T) found[0];
    }

    private static Bitmap snapshot(View view) {
        // Needs a laid-out view: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The largest step between vertically neighbouring pixels of column x over the horizon. */
    private static int edgeJump(Bitmap bitmap, int x) {
        int most = 0;
        // Rows 500 to 900 are read, so the bitmap needs at least 901 rows; only the blue channel
        // is compared.
        for (int y = 500; y < 900; y++) {
            most = Math.max(most, Math.abs(Color.blue(bitmap.getPixel(x, y)) - Color.blue(bitmap.getPixel(x, y + 1))));
        }
        return most;
    }

    private static void assertClose(int expected, int actual) {
        // Sums the red, green and blue differences; under 48 passes, e.g. 0xFFFFA726 against
        // 0xFFF0A030 gives 15 + 7 + 10 = 32. Alpha must be exactly 255.
        int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), off < 48 && Color.alpha(actual) == 255);
    }

    private static File frames() {
        // Theme folders live under PhotoLab/frames/LightLeaks, and zips being downloaded under its
        // temp subfolder.
        return new File(Environment.getExternalStorageDirectory(), "PhotoLab/frames");
    }

    private static File theme(String name, String file) {
        return new File(frames(), "LightLeaks/" + name + "/" + file);
    }

    private static File sticker(String path) {
        return new File(Environment.getExternalStorageDirectory(), "PhotoLab/Stickers/" + path);
    }

    // ---- what the GPU stand-in was given (it renders nothing) ----

    private static List<?> filters(Object group) {
        // mFilters is the group's private filter list, read by reflection.
        return ReflectionHelpers.getField(group, "mFilters");
    }

    private static String names(Object group) {
        // Simple class names in group order, e.g. [GPUImageSepiaFilter, GPUImageAddBlendFilter].
        List<String> names = new ArrayList<>();
        for (Object f : filters(group)) {
            names.add(f.getClass().getSimpleName());
        }
        return names.toString();
    }

    /** Opens an adjustment panel, moves its seek bar and goes back; the filter takes the value. */
    private static void adjust(Activity frame, int panel, int progress, String filter, String field, float expected) {
        tap(frame.findViewById(panel));
        ((SeekBar) frame.findViewById(R.id.seekbar)).setProgress(progress);
        // The value is read straight after setProgress, so the seek bar listener must update the
        // filter at once.
        assertEquals(expected, (float) value(filter, field), 0.001f);
        tap(frame.findViewById(R.id.imgButtonImage));
    }

    /** A field of the filter of the given class in the editor's filter group. */
    private static <T> T value(String filterClass, String field) {
        // The editor's filter group is static; the first filter whose simple name matches wins,
        // and a missing one fails with its class name.
        for (Object f : filters(ReflectionHelpers.getStaticField(LightLeakesFinalImageFragment.class, "filterGroup"))) {
            if (f.getClass().getSimpleName().equals(filterClass)) {
                return ReflectionHelpers.getField(f, field);
            }
        }
        throw new AssertionError(filterClass);
    }
}
