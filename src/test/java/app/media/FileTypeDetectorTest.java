package app.media;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileTypeDetectorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String detect(String head) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), head.getBytes(StandardCharsets.ISO_8859_1));
        return FileTypeDetector.detectExtension(file);
    }

    @Test
    public void extensionComesFromTheFirstBytes() throws Exception {
        assertEquals("png", detect("\u0089PNG\r\n\u001a\n"));
        assertEquals("jpg", detect("\u00ff\u00d8\u00ff\u00e0"));
        assertEquals("gif", detect("GIF89a"));
        assertEquals("webp", detect("RIFF\u0001\u0002\u0003\u0004WEBPVP8 "));
        assertEquals("bin", detect("RIFF\u0001\u0002\u0003\u0004WAVEfmt "));
        assertEquals("pdf", detect("%PDF-1.7"));
        assertEquals("zip", detect("PK\u0003\u0004"));
        assertEquals("bin", detect(""));
        assertEquals("bin", FileTypeDetector.detectExtension(new File(folder.getRoot(), "missing")));
    }
}
