/*
 * Touch listener that gives focus to the touched view on press or release, without taking the
 * event.
 */
package app.tasks;

import android.view.MotionEvent;
import android.view.View;

// Gives the view focus when a touch goes down or up on it.
public final class ViewTouchListener implements View.OnTouchListener {
    public final int mode;
    public final View view;

    public ViewTouchListener(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Focus goes to the view passed to onTouch, and is requested only when that view doesn't
        // already have it.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
            v.requestFocus();
        }
        // Returning false leaves the event unconsumed, so the view's own handling, such as
        // scrolling and clicks, still runs.
        return false;
    }
}
