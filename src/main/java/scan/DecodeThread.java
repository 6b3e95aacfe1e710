/*
 * Runs a looper on its own thread so frame decoding stays off the main thread. ScanHandler waits
 * on the latch until run has created the handler, and CameraManager then sends each preview frame
 * there. decode crops the frame to the framing rect and tries to read a code. It always answers,
 * so the scanner requests exactly one new frame per frame handled. The reader keeps its hints
 * across frames and is reset after each attempt.
 */
package scan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.shell.R;
import camera.CameraManager;

/**
 * Decodes camera frames on its own looper and answers the ScanHandler with sdmo (the text) or
 * zqu3 (nothing found); s78n ends it.
 */
public final class DecodeThread extends Thread {
    /**
     * Counted down only after handler is assigned, so any thread that awaited it sees a non-null
     * handler.
     */
    public final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Null until run has started; read it only after awaiting the latch.
     */
    public Handler handler;
    public final ScanHandler scanHandler;
    public final MultiFormatReader reader = new MultiFormatReader();

    public DecodeThread(ScanHandler scanHandler, Collection<BarcodeFormat> formats, String charset) {
        this.scanHandler = scanHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null format list or charset is left out of the hints, so the reader uses its defaults.
        if (formats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        reader.setHints(hints);
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so it binds to this thread's looper.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.s78n) {
                    // Quitting lets Looper.loop return and the thread end; frames still queued are
                    // dropped.
                    Looper.myLooper().quit();
                } else {
                    // Any other message is taken as a frame, with obj the bytes, arg1 the width
                    // and arg2 the height, as CameraManager's Callback sends them.
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        latch.countDown();
        Looper.loop();
    }

    public void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.instance.buildLuminanceSource(data, width, height)));
            // decodeWithState reuses the hints set in the constructor instead of setting them
            // again for each frame.
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // nothing found in this frame
        } finally {
            // Runs after both success and failure, so no state from this frame carries into the
            // next one.
            reader.reset();
        }
        // Exactly one reply either way; the "nothing found" reply makes ScanHandler request the
        // next frame.
        if (result != null) {
            Message.obtain(scanHandler, R.id.sdmo, result.getText()).sendToTarget();
        } else {
            Message.obtain(scanHandler, R.id.zqu3).sendToTarget();
        }
    }
}
