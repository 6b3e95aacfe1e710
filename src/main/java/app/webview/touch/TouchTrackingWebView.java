package app.webview.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import webview.util.BrowserHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.webview.decoder.DecodingWebView;
import app.startup.WebShellActivity;

/**
 * TBS WebView that forwards every touch event to an optional listener and
 * keeps ancestors from intercepting touches unless the press started at or
 * beyond a fifth of {@link BrowserHelper#count}.
 */
public class TouchTrackingWebView extends DecodingWebView {

    /**
     * Raw screen X of the latest ACTION_DOWN. A move before any press compares 0 with the
     * threshold.
     */
    public float downX;

    /**
     * An optional listener fed every event. While null, nothing is forwarded.
     */
    public View.OnTouchListener touchListener;

    public static String marker2() {
        return "fb5yztq71bn0fxv_em";
    }

    public static void trace2(String part1, String part2) {}

    public TouchTrackingWebView(Context context, AttributeSet attrs) {
        // The DecodingWebView constructor already makes the inner view clickable and attaches its
        // ViewTouchListener.
        super(context, attrs);

        marker2();
    }

    public static String decodeText2(String encoded) {
        // Any exception returns the input unchanged, including bad Base64 or no separator. With no
        // separator, parts[1] throws.
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            Calendar.getInstance();
            String raw = new String(decoded);
            marker2();
            TimeUnit.values();
            // Used as a regular expression that matches literally. Text after a second separator
            // is dropped.
            String[] parts = raw.split("e\u01da\u0111");
            ViewConfiguration.getPressedStateDuration();
            String content = parts[1];
            Collections.emptySet();
            marker2();
            trace2("\\'", "\\'");
            marker2();
            content = content.replace("\\'", "'");
            Calendar.getInstance();
            marker2();
            trace2("\\n", "\\n");
            marker2();
            Runtime.getRuntime();
            content = content.replace("\\n", "\n");
            Thread.yield();
            marker2();
            Runtime.getRuntime();
            marker2();
            // "\n" has already become a newline. A literal "\r" is removed entirely.
            content = content.replace("\\r", "");
            SystemClock.uptimeMillis();
            marker2();
            return content;
        } catch (Exception e) {
            marker2();
        }
        return encoded;
    }

    // -----------------------------------------------------------------------
    // Scroll / touch overrides
    // -----------------------------------------------------------------------

    @Override
    public final boolean canScrollHorizontally(int direction) {
        // Example: range 1000 and extent 400 give maxScroll 600. Rightward scrolling counts only
        // while offset < 599. maxScroll 0 means no scrolling either way.
        int offset = computeHorizontalScrollOffset();
        int maxScroll = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (maxScroll == 0) {
            return false;
        } else {
            return direction < 0 ? offset > 0 : offset < maxScroll - 1;
        }
    }

    @Override
    public final void dispatchDraw(Canvas paramCanvas) {
        super.dispatchDraw(paramCanvas);
        marker2();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Ancestors are blocked from the first event. Only ACTION_MOVE can release them.
        requestDisallowInterceptTouchEvent(true);

        // The listener's return value is ignored. super still dispatches every event.
        if (touchListener != null)
            touchListener.onTouch(this, event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                downX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Parents regain interception only when downX is below count / 5. Example: count
                // 1080 gives threshold 216, so x 100 frees parents and x 300 keeps them blocked.
                requestDisallowInterceptTouchEvent(!(downX < BrowserHelper.count * 1.0f / 5.0f));
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        marker2();
    }

    public void setParent(int parent) {
        marker2();
    }

    public void setOnTouchListenerWebview(View.OnTouchListener listener) {
        touchListener = listener;
        marker2();
    }

    public void setWebViewPage(WebShellActivity webShellPage) {
        marker2();
    }
}
