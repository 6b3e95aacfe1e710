/*
 * Decodes a barcode from the image file named by the scanner screen's imagePath and returns its
 * text to that screen's caller. A mode-12 run builds a mode-13 instance to carry the result and
 * posts it through Dispatcher. That second run closes the progress dialog and either returns the
 * text or shows a message.
 */
package androidx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import app.player.activity.FlashlightActivity;
import app.shell.R;
import app.util.MessageUtil;
import scan.ScanHandler;
import webview.util.Dispatcher;

/**
 * 12: decodes the picked image (in the background), then 13: on the main thread closes the
 * progress dialog and returns the text, or says that nothing was found.
 */
public final class ImageDecodeTask implements Runnable {
    public final int mode;
    public final Object target;
    /**
     * Set only on the mode-13 instance, by the mode-12 run; null means no image could be read or
     * no code was found.
     */
    public String text;

    public ImageDecodeTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        FlashlightActivity activity = (FlashlightActivity) target;
        switch (mode) {
            case 12: {
                ImageDecodeTask done = new ImageDecodeTask(13, activity);
                // A null path, or a file BitmapFactory can't decode, leaves the text null, so the
                // same "nothing found" message is shown.
                Bitmap bitmap = activity.imagePath == null ? null : BitmapFactory.decodeFile(activity.imagePath);
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // One ARGB int per pixel, with the stride equal to the width; a 640x480 image
                    // gives 307200 entries.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    try {
                        done.text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                                new RGBLuminanceSource(width, height, pixels)))).getText();
                    } catch (ReaderException e) {
                        done.text = null;
                    }
                }
                // Posted in every case, even when decoding failed, so the progress dialog is
                // always dismissed.
                Dispatcher.getInstance().post(done);
                break;
            }
            default:
                activity.progressDialog.dismiss();
                if (text != null) {
                    ScanHandler.returnText(activity, text);
                } else {
                    MessageUtil.showMessage(activity, activity.getString(R.string.q6nf));
                }
                break;
        }
    }
}
