/*
 * Outlines in green the region the decoder reads from each frame, using CameraManager's
 * centred-square rule applied to this view's size.
 */
package app.startup.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import camera.CameraManager;

// Draws the square that the scanner looks for codes in.
public final class ScanPreviewView extends View {
    private final Paint paint = new Paint();

    public ScanPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is recomputed on every draw from the current size, so it follows resizes; the
        // 4-pixel stroke straddles the rect's edge.
        canvas.drawRect(CameraManager.getFramingRect(getWidth(), getHeight()), paint);
    }
}
