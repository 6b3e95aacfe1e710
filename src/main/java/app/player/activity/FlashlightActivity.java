package app.player.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ImageDecodeTask;

import e.g_2;

import webview.util.Dispatcher;
import webview.util.ResultCallback;

import camera.CameraManager;
import camera.FlashlightHelper;

import scan.DecodeThread;
import scan.ScanHandler;

import listener.ScanClickListener;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.startup.player.view.ScanPreviewView;
import app.startup.CodecUtil;

import app.shell.R;

/**
 * Camera preview screen with a flash toggle and picking an image from the
 * gallery.
 */
public class FlashlightActivity extends Activity
        implements SurfaceHolder.Callback, ResultCallback {

    public RelativeLayout topLayout;
    public RelativeLayout flashLayout;
    public TextView statusText;
    public ScanHandler scanHandler;
    public boolean surfaceReady;
    public boolean resumed;
    public ScanPreviewView previewView;
    public ProgressDialog progressDialog;
    public String imagePath;

    public FlashlightActivity() {
        marker();
    }

    public static String marker() {
        return "ofnje_rk369smfq535mcb7";
    }

    public static void trace(String s, String o) {}

    public static String decodeText(String encoded) {
        // Any exception, including a missing separator that makes parts[1] throw, returns the
        // input unchanged.
        try {
            Resources.getSystem();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String value = new String(bytes);
            marker();
            Collections.emptySet();
            // The separator is a regular expression that matches literally. Only the segment after
            // the first separator is kept.
            String[] parts = value.split("\u01dcf\u0109");
            Collections.emptySet();
            value = parts[1];
            Calendar.getInstance();
            marker();
            trace("\\'", "\\'");
            marker();
            value = value.replace("\\'", "'");
            System.nanoTime();
            marker();
            trace("\\n", "\\n");
            marker();
            SystemClock.uptimeMillis();
            value = value.replace("\\n", "\n");
            TimeUnit.values();
            marker();
            trace("\\r", "\\r");
            marker();
            trace("", "");
            value = value.replace("\\r", "");
            ViewConfiguration.getLongPressTimeout();
            marker();
            return value;
        } catch (Exception e) {
            marker();
            return encoded;
        }
    }

    public final g_2 activityHelper = new g_2(this);

    // Applies the flash mode matching flashOn and updates the flash button background.
    public final void toggleFlash() {
        // Opens the camera lazily when none is held. Camera.open() throws RuntimeException if the
        // camera is unavailable, and that is not caught here.
        if (CameraManager.camera == null) {
            CameraManager.camera = Camera.open();
        }
        Camera mCamera = CameraManager.camera;
        Camera.Parameters parameters;
        String flashMode;
        // Reads flashOn without flipping it, so callers must set flashOn first. onPause sets it
        // false and then calls this to switch the flash off.
        if (flashOn) {
            flashLayout.setBackground(getResources().getDrawable(R.drawable.ucs1));
            parameters = mCamera.getParameters();
            marker();
            trace("x5ZjxInHnGbEiVpHYkVrMlpseElOMGIzSmphR1pseElObXc3ekVrdz09x5xmxInHmMeYxIs=","x5ZjxInHnGbEiVpHYkVrMlpseElOMGIzSmphR1pseElObXc3ekVrdz09x5xmxInHmMeYxIs=");
            flashMode = CodecUtil.decode(decodeText("x5ZjxInHnGbEiVpHYkVrMlpseElOMGIzSmphR1pseElObXc3ekVrdz09x5xmxInHmMeYxIs="));
        } else {
            flashLayout.setBackground(getResources().getDrawable(R.drawable.d6v9));
            parameters = mCamera.getParameters();
            marker();
            flashMode = "off";
            trace("off","off");
        }
        parameters.setFlashMode(flashMode);
        mCamera.setParameters(parameters);
        marker();
    }
    public boolean flashOn = false;

    /**
     * Inflates the layout, creates the camera manager singleton, and wires
     * click listeners for the overlay controls.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wn7e);
        Application appContext = getApplication();
        // Created once per process with the application context. It outlives this activity.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(appContext);
        }
        previewView = findViewById(R.id.we2_);
        topLayout = findViewById(R.id.nnur);
        flashLayout = findViewById(R.id.p30f);
        statusText = findViewById(R.id.o3n3);
        topLayout.setOnClickListener(new ScanClickListener(this,0));
        flashLayout.setOnClickListener(new ScanClickListener(this,1));
        statusText.setOnClickListener(new ScanClickListener(this,2));
        surfaceReady = false;
        marker();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        marker();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 100) {
            Uri  selectedImage = data.getData();
            String path = null;

            try {
                // Throws for a URI that is not a document URI. The catch below then leaves path
                // null.
                String wholeID = DocumentsContract.getDocumentId(selectedImage);
                marker();
                Collections.emptySet();
                String[] splits = wholeID.split(":");
                if (splits != null) {
                    // Example: "image:42" splits into two parts, giving imageId "42". An id
                    // without a colon is used whole.
                    String imageId = splits.length > 1 ? splits[1] : splits[0];

                    String[] projection = new String[1];
                    marker();
                    projection[0] = CodecUtil.decode(decodeText("w7run4jEi8ecZsSJWm1IRWxXWmx4SU5mWkdGMFlXWmx4SVBGcSs2ZmlNU0LHnGbEicecZcSN"));
                    marker();
                    Collections.emptySet();
                    String selection = CodecUtil.decode(decodeText("YmLEjcecZsSJeDVUSGxNU0RabVhFZzE5cFpEMC9abVhFZzJUSGxNU0THnGbEicO5w7nEjw=="));
                    String[] selectionArgs = new String[]{imageId};

                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, null);

                    int columnIndex = cursor.getColumnIndex(projection[0]);

                    String found = null;
                    // Only the first row is read. With no rows, path stays null.
                    if (cursor.moveToFirst()) {
                        found = cursor.getString(columnIndex);
                    }
                    cursor.close();
                    path = found;
                }
            } catch (Exception e) {
            }

            // Assigned even when null. Any failure in the try block, including a null cursor, ends
            // here with path null.
            imagePath = path;

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(FlashlightActivity.this);
            }
            marker();
            trace("w7xkxI/HnGbEiXc3ekR1c1NGWm1YRWcrYXRvK1djcU9hSnErYVBqeTR1TG1abHhJUEhuTzZmaU1TRsecZsSJx5jDusSR","w7xkxI/HnGbEiXc3ekR1c1NGWm1YRWcrYXRvK1djcU9hSnErYVBqeTR1TG1abHhJUEhuTzZmaU1TRsecZsSJx5jDusSR");
            progressDialog.setMessage(CodecUtil.decode(decodeText("w7xkxI/HnGbEiXc3ekR1c1NGWm1YRWcrYXRvK1djcU9hSnErYVBqeTR1TG1abHhJUEhuTzZmaU1TRsecZsSJx5jDusSR")));
            // The dialog instance is reused across results and cannot be cancelled. Nothing in
            // this class dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            Dispatcher.getInstance().execute(new ImageDecodeTask(12, this));
        }
        super.onActivityResult(requestCode, resultCode, data);
        marker();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Switches the flash off while CameraManager.camera is still held. After the release
        // below, toggleFlash would open the camera again.
        if (flashOn) {
            flashOn = false;
            toggleFlash();
        }
        if (scanHandler != null) {
            ScanHandler handler = scanHandler;
            handler.state = 3;
            CameraManager manager = CameraManager.instance;
            Camera camera = CameraManager.camera;
            if (camera != null) {
                if (manager.previewing) {
                    // The preview callback is cleared only when not one-shot. The callback
                    // handlers and ids are reset so later callbacks no longer target this handler.
                    if (!manager.oneShotPreview) {
                        camera.setPreviewCallback(null);
                    }
                    CameraManager.camera.stopPreview();
                    manager.previewCallback.handler = null;
                    manager.previewCallback.messageId = 0;
                    manager.autoFocusCallback.handler = null;
                    manager.autoFocusCallback.messageId = 0;
                    manager.previewing = false;
                }
            }
            DecodeThread thread = handler.decodeThread;
            try {
                // Waits for the decode thread's latch before using its handler. An interrupt ends
                // the wait early and is swallowed.
                thread.latch.await();
            } catch (InterruptedException interruptedException) {
            }
            Message.obtain(thread.handler, R.id.s78n).sendToTarget();
            try {
                // Blocks the main thread until the decode thread exits. An interrupt is swallowed.
                thread.join();
            } catch (InterruptedException interruptedException2) {
            }
            // Removes queued messages with these ids once the decode thread is gone, before the
            // handler reference is dropped.
            handler.removeMessages(R.id.sdmo);
            handler.removeMessages(R.id.zqu3);
            scanHandler = null;
        }
        if (CameraManager.camera != null) {
            Object service = FlashlightHelper.service;
            // Calls the helper with FALSE before releasing the camera. It is skipped when no
            // service is held.
            if (service != null) {
                Object[] args = {Boolean.FALSE};
                Method method = FlashlightHelper.setFlashMethod;
                System.currentTimeMillis();
                FlashlightHelper.invoke(method, service, args);
            }
            CameraManager.camera.release();
            // Cleared so toggleFlash and later opens do not use a released camera.
            CameraManager.camera = null;
        }
        marker();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.tfaz)).getHolder();
        openCamera: {
            // surfaceReady is set only by surfaceCreated. Until then, the callback is registered
            // and the camera opens there. A failed open skips creating the handler.
            if (surfaceReady) {
                try {
                    CameraManager.instance.openCamera(surfaceHolder);
                } catch (IOException | RuntimeException e) {
                    break openCamera;
                }
                if (scanHandler == null) {
                    scanHandler = new ScanHandler(this, null, null);
                }
            } else {
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
        marker();
        Looper.getMainLooper();
        ((AudioManager) getSystemService(CodecUtil.decode(decodeText("x5rHmMSRx5xmxIl4NXhseElkbVpjU0RZWFZrYVc5bVpjU0R4NWJIbE1TSMecZsSJx5rHlsST")))).getRingerMode();
        resumed = true;
        marker();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        marker();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice. On a failed open, surfaceReady stays true and
        // no handler is created. surfaceDestroyed resets the flag.
        if (!surfaceReady) {
            surfaceReady = true;
            try {
                CameraManager.instance.openCamera(holder);
            } catch (IOException ioe) {
                marker();
                return;
            } catch (RuntimeException re) {
                marker();
                return;
            }
            if (scanHandler == null) {
                scanHandler = new ScanHandler(this, null, null);
            }
        }
        marker();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        marker();
    }
}
