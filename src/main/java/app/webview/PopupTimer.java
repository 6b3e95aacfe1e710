/*
 * One-shot timer that dismisses a popup on the main thread three seconds after start, whatever
 * thread calls start.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

// Dismisses a popup a few seconds after start().
public final class PopupTimer implements Runnable {
    public final PopupWindow popup;

    public PopupTimer(PopupWindow popup) {
        this.popup = popup;
    }

    public void start() {
        // Each call schedules another dismissal; nothing cancels one that is already pending.
        new Handler(Looper.getMainLooper()).postDelayed(this, 3000);
    }

    @Override
    public void run() {
        popup.dismiss();
    }
}
