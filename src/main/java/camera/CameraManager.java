/*
 * Wraps one shared Camera held in static state. openCamera opens it once and binds it to a
 * surface, startPreview begins the preview, and only after that do frame and focus requests act.
 * Each request stores a handler and message id in a Callback, which sends one message and then
 * drops the handler, so every frame or focus result has to be asked for again. getFramingRect
 * gives the centred square used both to crop frames for decoding and to draw the outline.
 */
package camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Holds the camera, runs its preview and hands preview frames and focus results to a handler.
 */
public final class CameraManager {
    /**
     * Static, so it outlives any single CameraManager; openCamera reuses it rather than opening
     * the camera again.
     */
    public static Camera camera;
    public static CameraManager instance;

    public final Context context;
    public boolean previewing;
    // Frames are asked for one at a time.
    public final boolean oneShotPreview = true;
    public final Callback previewCallback = new Callback();
    public final Callback autoFocusCallback = new Callback();

    public CameraManager(Context context) {
        this.context = context;
    }

    public void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        // The previewing guard keeps a second call from restarting a preview that is already
        // running.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    // Sends the next preview frame to the handler as message what (arg1 width, arg2 height, obj the data).
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewCallback.handler = handler;
            previewCallback.messageId = what;
            // A one-shot callback gets only the next frame; any later frame needs a new request.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Starts one autofocus pass; the result reaches the handler 1.5 s after focusing ends, as
     * message what with obj holding the Boolean success.
     */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusCallback.handler = handler;
            autoFocusCallback.messageId = what;
            camera.autoFocus(autoFocusCallback);
        }
    }

    // The centred square, five eighths of the shorter side, in which codes are looked for.
    public static Rect getFramingRect(int width, int height) {
        // Multiplying before dividing keeps precision. For 1080x1920: side 675, left 202, top 622,
        // giving the rect (202, 622, 877, 1297).
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRect(width, height);
        // The crop uses the frame's own size, not the view's; false leaves the image unmirrored.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    /**
     * One class serves both callback roles, and each instance keeps its own handler and id.
     */
    public static final class Callback implements Camera.PreviewCallback, Camera.AutoFocusCallback {
        public Handler handler;
        public int messageId;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (handler != null) {
                handler.obtainMessage(messageId, size.width, size.height, data).sendToTarget();
                // Cleared after one message, so a repeated callback sends nothing until the next
                // request.
                handler = null;
            }
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (handler != null) {
                // The 1500 ms delay paces the focus loop: ScanHandler re-requests focus on each
                // result, so while scanning, focus runs about every 1.5 s plus focusing time.
                handler.sendMessageDelayed(handler.obtainMessage(messageId, success), 1500);
                handler = null;
            }
        }
    }
}
