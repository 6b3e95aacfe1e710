/*
 * Checks that both touch web views, each placed inside a parent that records interception
 * requests, decide from where a press starts whether the parent may take the following move, while
 * still passing every event to the listener set through setOnTouchListenerWebview.
 */
package app.webview.touch;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import webview.util.BrowserHelper;

@RunWith(RobolectricTestRunner.class)
public class TouchRulesTest {

    /** Keeps what its child last asked about interception. */
    private static final class Parent extends FrameLayout {
        /**
         * Stays null until the child first asks, so an assertion run before any request fails on
         * unboxing.
         */
        Boolean disallowed;

        Parent(Context context) {
            super(context);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            // Only the latest request is kept, so each assertion sees the last answer.
            disallowed = disallow;
        }
    }

    private static MotionEvent event(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 10, 0);
    }

    // A press left of a fifth of the screen lets the parent take the move; one further right keeps it.
    private static void checkThreshold(View view, Consumer<View.OnTouchListener> setListener) {
        // With 1000 a fifth is 200, so a press at 150 lies left of it and one at 200 does not.
        BrowserHelper.count = 1000;
        Parent parent = new Parent(view.getContext());
        parent.addView(view);
        List<Integer> seen = new ArrayList<>();
        setListener.accept((v, e) -> seen.add(e.getAction()));

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150));
        // Even a press left of the threshold first blocks interception; the move at 400 then
        // releases it.
        assertTrue(parent.disallowed);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400));
        assertFalse(parent.disallowed);

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400));
        assertTrue(parent.disallowed);
        // 0 is ACTION_DOWN and 2 is ACTION_MOVE, so the listener received all four events in
        // order.
        assertEquals(List.of(0, 2, 0, 2), seen);
    }

    @Test
    public void bothTouchWebViewsKeepTheirParentsFromTakingTouchesRightOfAFifth() {
        Context context = RuntimeEnvironment.getApplication();
        TouchWebView system = new TouchWebView(context, null);
        checkThreshold(system, system::setOnTouchListenerWebview);
        TouchTrackingWebView x5 = new TouchTrackingWebView(context, null);
        checkThreshold(x5, x5::setOnTouchListenerWebview);
    }
}
