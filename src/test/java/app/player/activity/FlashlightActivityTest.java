/*
 * Robolectric tests for the scanner screen that drive FlashlightActivity through its preview
 * surface, flash button, close bar, gallery pick and pause. They also check the result handed back
 * to the caller. Decoding finishes asynchronously, so the tests feed camera frames or picked
 * images and then poll with waitFor, which idles the main looper until the result lands. Gallery
 * is registered under the media store authority so that a picked document URI resolves to a PNG
 * written under target. setUp resets shared statics and stops the activity after start; tests that
 * need a live preview first call scannerWithPreview.
 */
package app.player.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.TestSupport;
import app.shell.R;
import camera.CameraManager;
import scan.DecodeThread;
import scan.ScanHandler;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {
    /**
     * Built fresh in setUp; the pause test uses it to move the lifecycle further.
     */
    private ActivityController<FlashlightActivity> controller;

    /** A media store that answers the gallery's query with the path it is given. */
    public static final class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; each test sets it before
         * delivering a pick result, and every query answers with one row holding only this value,
         * so the query must ask for a single column.
         */
        static String path;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        // Only create and start run here, so the activity's onResume is not called by setUp.
        controller = Robolectric.buildActivity(FlashlightActivity.class).create().start();
    }

    private FlashlightActivity scannerWithPreview() {
        FlashlightActivity activity = controller.get();
        // Hands the preview surface's holder to the activity, as the system would when the surface
        // appears; the preview and pause tests rely on this to get the camera previewing.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.tfaz)).getHolder());
        return activity;
    }

    private static BitMatrix qr(String text, int side) throws Exception {
        // The same side is used for width and height, so the matrix is square, for example 240 by
        // 240 when side is 240.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
    }

    // A camera frame (NV21) with the code in the middle of a white picture.
    private static byte[] frame(BitMatrix code, int width, int height) {
        // An NV21 frame is a full luma plane plus half as many interleaved chroma bytes; a 640 by
        // 480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Every byte starts at 255, so the luma plane is an all-white picture before the code is
        // drawn.
        Arrays.fill(data, (byte) 255);
        // Centres the code: a 640-wide frame with a 240-wide code gives left = (640 - 240) / 2 =
        // 200.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only luma bytes are written, at row top + y and column left + x; each dark
                    // module becomes 0, which is black.
                    data[(top + y) * width + left + x] = 0;
                }
            }
        }
        return data;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about five seconds, idling the main looper
        // each round so posted results run; on timeout it returns quietly and the next assertion
        // fails.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int colour(Activity activity) {
        // Pixel (1, 1) of the button's background bitmap is enough to tell its two looks apart;
        // this cast needs the background to be a BitmapDrawable.
        return ((BitmapDrawable) activity.findViewById(R.id.p30f).getBackground()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void previewFramesAreDecodedUntilTheTextGoesBack() throws Exception {
        FlashlightActivity activity = scannerWithPreview();
        Camera camera = CameraManager.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        // Frames are built at the camera's own preview size so their byte length and layout match
        // what the preview callback expects.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A 1 by 1 empty BitMatrix leaves the frame entirely white, so decoding this frame must
        // fail.
        shadowOf(camera).invokePreviewCallback(frame(new BitMatrix(1), size.width, size.height));
        // After a failed frame the preview callback gets a handler again, which is how the next
        // frame gets delivered for decoding.
        waitFor(() -> CameraManager.instance.previewCallback.handler != null);
        assertNotNull("a failed frame asks for the next one", CameraManager.instance.previewCallback.handler);
        assertFalse(activity.isFinishing());

        // The code's side is half the preview height, so it fits inside the frame with a white
        // border around it, for example 240 in a 480-high frame.
        shadowOf(camera).invokePreviewCallback(frame(qr("scanned text", size.height / 2), size.width, size.height));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("scanned text", shadowOf(activity).getResultIntent().getStringExtra(ScanHandler.RESULT));
    }

    @Test
    public void flashButtonSwitchesTheModeAndItsLook() {
        FlashlightActivity activity = controller.get();
        int off = colour(activity);
        activity.findViewById(R.id.p30f).performClick();
        assertTrue(activity.flashOn);
        assertNotEquals("off", CameraManager.camera.getParameters().getFlashMode());
        assertNotEquals(off, colour(activity));

        activity.findViewById(R.id.p30f).performClick();
        assertEquals("off", CameraManager.camera.getParameters().getFlashMode());
        assertEquals(off, colour(activity));
    }

    @Test
    public void topBarCloses() {
        FlashlightActivity activity = controller.get();
        activity.findViewById(R.id.nnur).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedImageIsDecoded() throws Exception {
        // Registering Gallery under the media store authority makes the activity's lookup of the
        // picked image's file path land in Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        FlashlightActivity activity = controller.get();
        activity.findViewById(R.id.o3n3).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A media-documents URI like the ones a gallery pick returns; Gallery answers every query
        // with the same path, so the id does not matter.
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42");

        // A blank 200-pixel matrix gives a plain white PNG that has no code to find.
        Gallery.path = image(new BitMatrix(200), "blank.png");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The progress dialog is already showing when the result arrives, and decoding then
        // finishes asynchronously; waitFor waits for the dialog to close.
        assertTrue(activity.progressDialog.isShowing());
        waitFor(() -> !activity.progressDialog.isShowing());
        assertEquals("No code found", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The same pick intent and URI are reused; only the file that Gallery reports changes.
        Gallery.path = image(qr("picked text", 200), "code.png");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(activity::isFinishing);
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("picked text", shadowOf(activity).getResultIntent().getStringExtra(ScanHandler.RESULT));
    }

    private static String image(BitMatrix code, String name) throws Exception {
        // A 20-pixel white margin on every side leaves a quiet zone around the code, so a
        // 200-pixel code becomes a 240 by 240 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(code.getWidth() + 40, code.getHeight() + 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffffff);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    bitmap.setPixel(x + 20, y + 20, 0xff000000);
                }
            }
        }
        // The path is relative to the working directory; the absolute form is returned so that
        // Gallery can report it as the image's location.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void pauseSwitchesTheFlashOffAndReleasesTheCamera() {
        FlashlightActivity activity = scannerWithPreview();
        activity.findViewById(R.id.p30f).performClick();
        // The camera and decode thread are captured before pausing because pause clears the
        // activity's and CameraManager's references to them.
        Camera camera = CameraManager.camera;
        DecodeThread thread = activity.scanHandler.decodeThread;

        // Pausing must turn the flash off, stop the preview, end the decode thread, drop
        // scanHandler, and release and clear the camera.
        controller.pause();
        assertFalse(activity.flashOn);
        assertEquals("off", camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        assertFalse(thread.isAlive());
        assertNull(activity.scanHandler);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraManager.camera);
    }
}
