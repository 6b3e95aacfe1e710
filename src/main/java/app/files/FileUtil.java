/*
 * Asks the platform media scanner to index one file by its absolute path, with no MIME type and no
 * completion callback, so the call returns before scanning ends.
 */
package app.files;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class FileUtil {

    // Lets the media scanner add the file to the gallery.
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
