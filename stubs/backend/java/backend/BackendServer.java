// Test stand-in for the app's backend (no server ships with the code): an HTTP server that serves everything the app fetches from a data folder.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves, on 127.0.0.1, the paths the app asks for (matching the request's path only, so absolute-form
 * proxy requests such as "GET http://ads.example/adsimg/app1.png" work too):
 * <pre>
 * GET  /appData/PhotoLab.json                      catalog, built from the data folder's listing
 * GET  /&lt;Effect&gt;/Previews/&lt;theme&gt;.jpg                &lt;Effect&gt;/&lt;theme&gt;/&lt;theme&gt;.jpg
 * GET  /&lt;Effect&gt;/PhotoFrames/&lt;theme&gt;.zip             &lt;Effect&gt;/&lt;theme&gt;/ zipped (MagicEffects: .../Normal/...)
 * GET  /Stickers|ABC/&lt;Category&gt;/pr/&lt;n&gt;.png          &lt;kind&gt;/&lt;Category&gt;/256/&lt;n&gt;.png
 * GET  /Stickers|ABC/&lt;Category&gt;/256.zip             &lt;kind&gt;/&lt;Category&gt;/ zipped
 * GET  /homeads                                    homeads.json
 * GET  /version                                    version.json
 * POST /appAdmin/index.php/api/setdownload         {}
 * GET  anything else                               the file at that path under the data folder
 * </pre>
 * Data folder: &lt;Effect&gt;/&lt;theme&gt;/ per theme (def.json, or pdef.json and sdef.json, and its
 * previews), art/ (PNGs every theme zip carries), Stickers|ABC/&lt;Category&gt;/ (banner.jpg,
 * 256/&lt;n&gt;.png), adsimg/, homeads.json and version.json. Theme and sticker zips are built on
 * every request; in them each PNG becomes Base64 text named &lt;name&gt;.txt, the form the app
 * decodes.
 */
public class BackendServer {

    public static final File DEFAULT_DATA = new File("stubs/backend/data");
    static final List<String> EFFECTS = Arrays.asList("PhotoLab", "BokehPhotoFrames", "LightLeaks", "MagicEffects");
    static final Pattern THEME_PATH = Pattern.compile("/(\\w+)/(Previews|PhotoFrames)/(Normal/)?([^/]+)\\.(jpg|zip)");
    static final Pattern STICKER_PATH = Pattern.compile("/(Stickers|ABC)/([^/]+)/(pr/([^/]+)\\.png|256\\.zip)");

    public final File dataDir;
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts listening on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes();
        }
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json";
        Matcher theme = THEME_PATH.matcher(path);
        Matcher sticker = STICKER_PATH.matcher(path);
        if (path.equals("/appData/PhotoLab.json")) {
            body = catalog().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/homeads")) {
            body = read(new File(dataDir, "homeads.json"));
        } else if (path.equals("/version")) {
            body = read(new File(dataDir, "version.json"));
        } else if (path.equals("/appAdmin/index.php/api/setdownload")) {
            body = "{}".getBytes(StandardCharsets.UTF_8);
        } else if (theme.matches() && EFFECTS.contains(theme.group(1))
                && (theme.group(3) != null) == theme.group(1).equals("MagicEffects")) {
            File dir = new File(new File(dataDir, theme.group(1)), theme.group(4));
            if (theme.group(5).equals("jpg")) {
                body = read(new File(dir, theme.group(4) + ".jpg"));
                type = "image/jpeg";
            } else if (dir.isDirectory()) {
                body = themeZip(dir);
                type = "application/zip";
            }
        } else if (sticker.matches()) {
            File dir = new File(new File(dataDir, sticker.group(1)), sticker.group(2));
            if (sticker.group(4) != null) {
                body = read(new File(dir, "256/" + sticker.group(4) + ".png"));
                type = "image/png";
            } else if (dir.isDirectory()) {
                body = stickerZip(dir);
                type = "application/zip";
            }
        } else {
            body = read(new File(dataDir, path));
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        }
        if (body == null) {
            System.err.println("backend: 404 " + ex.getRequestMethod() + " " + ex.getRequestURI());
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** The six arrays Splash reads, from the folders present now. */
    String catalog() {
        StringBuilder sb = new StringBuilder("{");
        for (String effect : EFFECTS) {
            List<String> items = new ArrayList<>();
            for (File t : subDirs(new File(dataDir, effect))) {
                items.add("{\"" + effect + "\": \"" + t.getName() + ".zip\"}");
            }
            sb.append('"').append(effect).append("\": [").append(String.join(", ", items)).append("],\n");
        }
        sb.append(categories("Stickers", "StickerCategories", "Sticker")).append(",\n");
        sb.append(categories("ABC", "ABCCategories", "ABC")).append('}');
        return sb.toString();
    }

    private String categories(String folder, String key, String listKey) {
        List<String> cats = new ArrayList<>();
        for (File c : subDirs(new File(dataDir, folder))) {
            List<String> files = new ArrayList<>();
            for (File f : files(new File(c, "256"))) {
                files.add("{\"DirName\": \"" + f.getName().replace(".png", ".txt") + "\"}");
            }
            cats.add("{\"" + key + "\": \"" + c.getName() + "\", \"" + listKey + "\": [" + String.join(", ", files) + "]}");
        }
        return "\"" + key + "\": [" + String.join(", ", cats) + "]";
    }

    /** <theme>/ holding the shared art, then the theme's own files (a theme file of the same name wins). */
    private byte[] themeZip(File dir) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (File f : files(new File(dataDir, "art"))) {
            putFile(entries, dir.getName() + "/", f);
        }
        for (File f : files(dir)) {
            putFile(entries, dir.getName() + "/", f);
        }
        return zip(entries);
    }

    /** banner.jpg, pr/<n>.png and 256/<n>.txt at the root, as the sticker screens unpack them. */
    private byte[] stickerZip(File dir) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("banner.jpg", read(new File(dir, "banner.jpg")));
        for (File f : files(new File(dir, "256"))) {
            entries.put("pr/" + f.getName(), read(f));
            putFile(entries, "256/", f);
        }
        return zip(entries);
    }

    private static void putFile(Map<String, byte[]> entries, String prefix, File f) throws IOException {
        if (f.getName().endsWith(".png")) {
            entries.put(prefix + f.getName().replace(".png", ".txt"), Base64.getEncoder().encode(read(f)));
        } else {
            entries.put(prefix + f.getName(), read(f));
        }
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new java.util.zip.ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static List<File> subDirs(File dir) {
        List<File> out = new ArrayList<>();
        for (File f : sorted(dir)) {
            if (f.isDirectory()) out.add(f);
        }
        return out;
    }

    private static List<File> files(File dir) {
        List<File> out = new ArrayList<>();
        for (File f : sorted(dir)) {
            if (f.isFile()) out.add(f);
        }
        return out;
    }

    private static File[] sorted(File dir) {
        File[] list = dir.listFiles();
        if (list == null) return new File[0];
        Arrays.sort(list);
        return list;
    }

    private static byte[] read(File f) throws IOException {
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** java backend.BackendServer [dataDir [port]]: runs the stand-in until the process is stopped. */
    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? new File(args[0]) : DEFAULT_DATA);
        System.out.println("backend on http://127.0.0.1:" + s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0) + "/");
    }
}
