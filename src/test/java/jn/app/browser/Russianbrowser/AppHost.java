package jn.app.browser.Russianbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;

/**
 * The test host: runs the backend stand-in, points the app at it, and plays the parts of the
 * device the app relies on (the looper, starting activities, results, DownloadManager, the
 * picture chooser, the screen).
 */
public final class AppHost {

    public static BackendServer server;
    private static final long STEP_MS = 50;
    private static ProxySelector original;
    private static File external;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static BackendServer start() throws IOException {
        return start(BackendServer.DEFAULT_DATA);
    }

    /**
     * Starts the stand-in on 127.0.0.1 over dataDir, sends http requests for *.example hosts to it
     * and stores its addresses in AppPrefs. Call before the app's first activity starts. Frames
     * are drawn as a display does, one per 15 ms of the looper clock (Robolectric's default draws
     * them at once, so an endless animation never lets the looper idle).
     */
    public static BackendServer start(File dataDir) throws IOException {
        ShadowChoreographer.setPaused(true);
        empty(external());
        server = new BackendServer(dataDir);
        int port = server.start(0);
        final Proxy backend = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        if (original == null) {
            original = ProxySelector.getDefault();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean routed = "http".equals(uri.getScheme()) && uri.getHost() != null && uri.getHost().endsWith(".example");
                return Collections.singletonList(routed ? backend : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        String base = "http://127.0.0.1:" + port + "/";
        AppPrefs prefs = new AppPrefs(app());
        prefs.setDownloadURL(base + "appData/");
        prefs.setFileName("PhotoLab.json");
        prefs.setPhotoLabURL(base + "PhotoLab/");
        prefs.setBokehURL(base + "BokehPhotoFrames/");
        prefs.setLightLikesURL(base + "LightLeaks/");
        prefs.setPhotoMagicURL(base + "MagicEffects/");
        prefs.setStickersURL(base);
        prefs.setApiURL(base);
        // The media store as the app's target devices (API 28, legacy storage) take its rows:
        // inserts are recorded as written (getInsertStatements). Robolectric's own provider models
        // scoped storage (API 29+) and refuses the "_data" column and "image/*" the app sets.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        return server;
    }

    /**
     * External storage: one folder for the whole run (emptied by start()). App classes keep its
     * path in static fields, as a device's never changes (Robolectric's own is new in every test).
     */
    public static File external() throws IOException {
        if (external == null) {
            external = Files.createTempDirectory("external").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        return external;
    }

    private static void empty(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                empty(f);
                f.delete();
            }
        }
    }

    public static void stop() {
        server.stop();
        ProxySelector.setDefault(original);
    }

    /**
     * Runs the main looper, its clock STEP_MS on per step, with short real pauses for the answers
     * of background threads, until cond holds or timeoutMs have passed both in real time and on the
     * looper's clock (so a loaded machine does not cut a wait short).
     */
    public static boolean runUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long looperMs = STEP_MS; ; looperMs += STEP_MS) {
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end && looperMs >= timeoutMs) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void runFor(long ms) {
        runUntil(() -> false, ms);
    }

    /** Builds the activity the intent names and takes it through create, start, resume and visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            T activity = (T) Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the activity start the app asked for last. One that names a class is launched and
     * returned; null when there is none or it names no class (a chooser, a store link).
     */
    public static Activity follow() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : launch(intent);
    }

    /** Hands the result child set before finishing back to caller's onActivityResult. */
    public static void returnResult(Activity child, Activity caller) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Answers the activity start caller asked a result for last (the picture chooser) with a PNG
     * written to the cache dir, and returns its file Uri.
     */
    public static Uri answerPicker(Activity caller) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        if (shadowOf(app()).peekNextStartedActivity() == request.intent) {
            shadowOf(app()).getNextStartedActivity();
        }
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(0xFF81D4FA);
        paint.setColor(0xFF66BB6A);
        canvas.drawRect(0, 440, 480, 640, paint);
        paint.setColor(0xFFFFA726);
        canvas.drawCircle(240, 240, 110, paint);
        File file = new File(caller.getCacheDir(), "picked.png");
        writePng(picture, file);
        Uri uri = Uri.fromFile(file);
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
        return uri;
    }

    /**
     * Plays the system's part of DownloadManager: fetches each enqueued request not yet done to its
     * destination, marks it successful (failed on an error) and sends ACTION_DOWNLOAD_COMPLETE.
     * Returns the number of requests done.
     */
    public static int completeDownloads() {
        ShadowDownloadManager manager = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        int done = 0;
        int seen = 0;
        for (long id = 0; seen < manager.getRequestCount(); id++) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request == null) {
                continue;
            }
            seen++;
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            if (shadow.getStatus() == DownloadManager.STATUS_SUCCESSFUL || shadow.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            File destination = new File(shadow.getDestination().getPath());
            boolean ok = fetch(shadow.getUri().toString(), destination);
            shadow.setStatus(ok ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            shadow.setTotalSize(destination.length());
            shadow.setBytesSoFar(destination.length());
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            done++;
        }
        ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
        return done;
    }

    private static boolean fetch(String url, File destination) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            destination.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Draws the activity's window into target/screens/<name>.png (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        writePng(bitmap, file);
        return file;
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * DownloadManager.Request as on a device with legacy external storage (the app targets API 28):
     * the public dir is that folder under the external storage root, created when missing.
     * Robolectric's own refuses any folder but the standard ones on SDK 29+ and resolves the rest
     * elsewhere. Registered in robolectric.properties.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {

        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * MediaStore.Images.Media.getBitmap as on a device: decodes the picture the Uri names.
     * Robolectric's own returns a blank 100x100 bitmap under real graphics. Registered in
     * robolectric.properties.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class PictureMedia {

        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
