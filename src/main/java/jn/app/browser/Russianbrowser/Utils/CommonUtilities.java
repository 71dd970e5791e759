package jn.app.browser.Russianbrowser.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.io.File;
import java.io.IOException;

import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicStickersDownloadFragment;
import jn.app.browser.Russianbrowser.R;

/**
 * Paths shared by every module, the bitmaps handed from one screen to the next, and small helpers
 * for bitmaps, theme zips and the download panel.
 */
public class CommonUtilities {

    // App folder under external storage, with leading and trailing "/". Splash sets it from
    // AppPrefs.getSaveDirURL().
    public static String SDCardPath = "/PhotoLab/";
    // Theme folder inside SDCardPath.
    public static String frames = "frames/";
    // Server sub-paths of the theme previews and the theme zips.
    public static String Previews = "Previews/";
    public static String PhotoFrames = "PhotoFrames/";
    // Sticker folder under external storage.
    public static String StickerSDCardPath = "/PhotoLab/Stickers/";

    // Hand-over bitmaps between the crop, effect and final screens.
    public static Bitmap bitmap;
    public static Bitmap Orizanal;
    public static Bitmap BlurBitmap;
    public static Bitmap BitmapMask;
    public static Bitmap mBitmapBrush;
    public static Bitmap FinalBitmap;

    public static int canvasWidth;
    public static int canvasHeight;

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Returns a blurred copy of sentBitmap, first resized by scale. Each pixel becomes the mean of
     * the pixels within radius of it, taken along rows and then along columns. The source bitmap
     * is left unchanged.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        int width = Math.max(1, Math.round(sentBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(sentBitmap.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false)
                .copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }

        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blurLines(pixels, temp, width, height, radius, true);
        blurLines(temp, pixels, width, height, radius, false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // One box-blur pass over every row (horizontal) or every column, with edge pixels repeated.
    private static void blurLines(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int div = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + Math.min(Math.max(i, 0), length - 1) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int out = src[start + Math.max(i - radius, 0) * step];
                int in = src[start + Math.min(i + radius + 1, length - 1) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * Extracts every entry of zipFile below targetDirectory: the sticker download screen's unzip.
     */
    public static void unzip(File zipFile, String targetDirectory) throws IOException {
        PhotoMagicStickersDownloadFragment.unzip(zipFile, targetDirectory);
    }

    // relDir is relative to the external storage root and starts with SDCardPath.
    public static boolean isFileFound(String relDir, String fileName) {
        return new File(Environment.getExternalStorageDirectory() + relDir + "/" + fileName).exists();
    }

    // relDir is relative to StickerSDCardPath.
    public static boolean isStickersFound(String relDir, String fileName) {
        return new File(Environment.getExternalStorageDirectory() + StickerSDCardPath + relDir + "/" + fileName).exists();
    }

    // Slides the in-layout download panel in and shows it.
    public static void flyinQualityDialog(View view, Activity activity) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.holder_bottom_fast));
    }

    // Slides the download panel out and hides it; the parent keeps drawing it until the
    // animation ends.
    public static void flyOutQualityDialog(View view, Activity activity) {
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.holder_bottom_back_fast));
        view.setVisibility(View.GONE);
    }
}
