/*
 * One listener class for three scanner buttons, with the button chosen by mode at construction.
 */
package listener;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import app.player.activity.FlashlightActivity;

// The scanner's controls: 0 the top bar closes, 1 switches the flash, 2 picks an image.
public final class ScanClickListener implements View.OnClickListener {
    public final FlashlightActivity activity;
    public final int mode;

    public ScanClickListener(FlashlightActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                // The flag is flipped first, so it already holds the new state when toggleFlash is
                // called.
                activity.flashOn = !activity.flashOn;
                activity.toggleFlash();
                break;
            default:
                // Any mode other than 0 or 1 opens the gallery picker; the chosen image returns in
                // onActivityResult with request code 100.
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                break;
        }
    }
}
