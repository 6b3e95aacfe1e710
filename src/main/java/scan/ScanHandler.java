/*
 * Drives the scan loop on the main looper. The constructor starts the decode thread and the
 * preview, requests the first frame and starts autofocus. Each "nothing found" reply requests
 * another frame, and the first decoded text ends the scan by returning it to the caller. Focus
 * results restart autofocus only while a frame is pending. CameraManager.instance must be set
 * before construction.
 */
package scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;

import app.player.activity.FlashlightActivity;
import app.shell.R;
import camera.CameraManager;

/**
 * Runs the scan on the main thread: starts the decode thread and the preview, feeds frames to
 * the decoder and returns the first text found to the caller.
 */
public final class ScanHandler extends Handler {
    public static final String RESULT = "SCAN_RESULT";

    public final FlashlightActivity activity;
    public final DecodeThread decodeThread;
    // 1 success, 2 preview, 3 done
    public int state;

    public ScanHandler(FlashlightActivity activity, Collection<BarcodeFormat> formats, String charset) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, formats, charset);
        // Started before any frame is requested; requestFrame waits on its latch so the target
        // handler exists.
        decodeThread.start();
        state = 1;
        CameraManager.instance.startPreview();
        requestFrame();
        CameraManager.instance.requestAutoFocus(this, R.id.a7fc);
    }

    private void requestFrame() {
        state = 2;
        try {
            // Blocks the main thread until the decode thread has built its handler; once the latch
            // is open, later calls don't wait.
            decodeThread.latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still goes on to request the frame.
            Thread.currentThread().interrupt();
        }
        // Frames go straight to the decode thread's handler, not to this one.
        CameraManager.instance.requestPreviewFrame(decodeThread.handler, R.id.d3cq);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.sdmo) {
            // Leaving state 2 stops the focus loop, and no further frame is requested.
            state = 1;
            returnText(activity, (String) message.obj);
        } else if (message.what == R.id.zqu3) {
            requestFrame();
        } else if (message.what == R.id.a7fc && state == 2) {
            CameraManager.instance.requestAutoFocus(this, R.id.a7fc);
        }
    }

    // Gives the text back to the screen's caller and closes the screen.
    public static void returnText(Activity activity, String text) {
        // The caller reads the text from the result Intent under the RESULT extra.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT, text));
        activity.finish();
    }
}
