/*
 * Global settings held in static fields that other code reads and writes, plus a helper that
 * writes Base64 data to a file.
 */
package app.config;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's settings.
 */
public final class AppConfig {
    public static String homeUrl = "about:blank";
    public static boolean useX5 = true;
    public static String themeColor = "";
    public static String customScript = "";
    public static String inAppUrlKeywords = "";
    public static String userAgent = "";
    public static String screenOrientation = "";
    public static boolean scriptInjectionDisabled;
    public static boolean appendExtraScript;
    public static boolean disableFullscreen;
    public static boolean showToolbar;
    public static boolean showMenuInFullscreen;
    // While true, a tap on the offline layer retries only when its listener forces it.
    public static boolean offlineRetryLocked;
    public static SharedPreferences prefs;

    // Writes the Base64 data to the file at path.
    public static void saveData(String base64, String path) throws IOException {
        // try-with-resources closes the stream even when decoding or writing throws; an existing
        // file at path is truncated, not appended to.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The file is already opened and emptied before decoding, so malformed Base64, which
            // throws IllegalArgumentException rather than IOException, leaves an empty file
            // behind.
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }
}
