package jn.app.browser.Russianbrowser.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    // Cache of the last home-ads JSON, read back by Splash when the server cannot be reached.
    public static File getHomeAdFile(Context context) {
        return new File(context.getFilesDir(), "homeAds.json");
    }

    // Writes text to file, replacing its contents.
    public static void saveFileToSdCard(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
