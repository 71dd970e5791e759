package jn.app.browser.Russianbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jn.app.browser.Russianbrowser.MaskableFrameLayout.MaskableFrameLayout;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** Issue 4: the rules the editors rest on (masking, the slider mapping, unzipping a theme). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPartsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void maskShowsChildrenOnlyWhereOpaque() {
        MaskableFrameLayout layout = new MaskableFrameLayout(AppHost.app());
        View child = new View(AppHost.app());
        child.setBackgroundColor(Color.RED);
        layout.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Bitmap mask = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        new Canvas(mask).drawRect(0, 0, 10, 20, new Paint());
        layout.setMask(new BitmapDrawable(AppHost.app().getResources(), mask));
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(out));
        assertEquals("under the opaque half", Color.RED, out.getPixel(25, 50));
        assertEquals("under the clear half", 0, Color.alpha(out.getPixel(75, 50)));
    }

    @Test
    public void adjusterMapsSliderToFilters() {
        final float[] got = new float[4];
        new GPUImageFilterTools.FilterAdjuster(new GPUImageContrastFilter(0f) {
            @Override
            public void setContrast(float contrast) {
                got[0] = contrast;
            }
        }).adjust(50);
        new GPUImageFilterTools.FilterAdjuster(new GPUImageBrightnessFilter(1f) {
            @Override
            public void setBrightness(float brightness) {
                got[1] = brightness;
            }
        }).adjust(50);
        new GPUImageFilterTools.FilterAdjuster(new GPUImageSaturationFilter(0f) {
            @Override
            public void setSaturation(float saturation) {
                got[2] = saturation;
            }
        }).adjust(50);
        new GPUImageFilterTools.FilterAdjuster(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[3], 0f, 0.75f) {
            @Override
            public void setVignetteStart(float start) {
                got[3] = start;
            }
        }).adjust(75);
        assertEquals("contrast, brightness, saturation unchanged at 50; vignette start p/100",
                "[1.0, 0.0, 1.0, 0.75]", java.util.Arrays.toString(got));
    }

    @Test
    public void unzipExtractsFoldersAndFiles() throws Exception {
        File zip = tmp.newFile("theme.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lab01/"));
            out.putNextEntry(new ZipEntry("lab01/def.json"));
            out.write("{\"THEMES\":[]}".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("lab01/masks/m1.txt"));
            out.write("QUJD".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(tmp.getRoot(), "frames/PhotoLab");
        CommonUtilities.unzip(zip, target.getPath());
        assertEquals("{\"THEMES\":[]}", new String(Files.readAllBytes(new File(target, "lab01/def.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("QUJD", new String(Files.readAllBytes(new File(target, "lab01/masks/m1.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(target, "lab01").isDirectory());
    }
}
