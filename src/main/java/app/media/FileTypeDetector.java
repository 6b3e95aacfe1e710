package app.media;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Tells a file's type by its first bytes.
 */
public final class FileTypeDetector {
    public final Context context;

    public FileTypeDetector(Context context) {
        this.context = context;
    }

    // The file's extension without the dot; "bin" when the type is unknown or the file can't be read.
    public static String detectExtension(File file) {
        byte[] head = new byte[12];
        int n;
        try (FileInputStream in = new FileInputStream(file)) {
            n = in.read(head);
        } catch (IOException e) {
            return "bin";
        }
        String text = n > 0 ? new String(head, 0, n, StandardCharsets.ISO_8859_1) : "";
        if (text.startsWith("\u0089PNG")) return "png";
        if (text.startsWith("\u00ff\u00d8\u00ff")) return "jpg";
        if (text.startsWith("GIF8")) return "gif";
        if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) return "webp";
        if (text.startsWith("%PDF")) return "pdf";
        if (text.startsWith("PK\u0003\u0004")) return "zip";
        return "bin";
    }
}
