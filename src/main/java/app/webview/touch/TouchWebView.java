package app.webview.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import webview.util.BrowserHelper;

import app.tasks.ViewTouchListener;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.startup.WebShellActivity;

/**
 * WebView that forwards every touch event to an optional listener and keeps
 * ancestors from intercepting touches unless the press started at or beyond
 * a fifth of {@link BrowserHelper#count}.
 */
public class TouchWebView extends WebView {
    /**
     * Raw screen X of the latest ACTION_DOWN. It stays 0 until the first press.
     */
    public float downX;
    /**
     * An optional external listener, separate from the ViewTouchListener set in the constructor.
     * While null, nothing is forwarded.
     */
    public View.OnTouchListener touchListener;

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);

        setOnTouchListener(new ViewTouchListener(2, this));

        marker();
    }

    public static String decodeText(String encoded) {
        // Any exception, such as bad Base64 or a missing separator, falls through to return the
        // input unchanged.
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String raw = new String(decoded);
            marker();
            // This is a regular expression that matches literally. Only the segment between the
            // first and second separator is kept.
            String[] parts = raw.split("\u00fac\u0111");
            String result = parts[1];
            Executors.defaultThreadFactory();
            marker();
            TimeUnit.values();
            marker();
            result = result.replace("\\'", "'");
            marker();
            trace("\\n", "\\n");
            marker();
            trace("\n", "\n");
            result = result.replace("\\n", "\n");
            Parcel.obtain();
            marker();
            trace("\\r", "\\r");
            marker();
            VelocityTracker.obtain();
            result = result.replace("\\r", "");
            Runtime.getRuntime();
            marker();
            return result;
        } catch (Exception e) {
            marker();
        }
        return encoded;
    }

    public static void trace(String part1, String part2) {}

    public static String marker() {
        return "kpzc89sg3b5l3kmvfek8vo0ow";
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        // Example: range 1000 and extent 400 give maxScroll 600. Rightward scrolling is reported
        // only while offset < 599. Zero means the content fits, so neither direction scrolls.
        int offset = computeHorizontalScrollOffset();
        int maxScroll = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (maxScroll == 0) {
            return false;
        } else {
            return direction < 0 ? offset > 0 : offset < maxScroll - 1;
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        marker();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Blocks ancestor interception on every event, so parents cannot take the gesture at
        // ACTION_DOWN. ACTION_MOVE may release it below.
        requestDisallowInterceptTouchEvent(true);
        if (touchListener != null) {
            // Runs before super dispatch. Its return value is ignored, so it cannot consume the
            // event.
            touchListener.onTouch(this, event);
        }

        // getAction() is compared unmasked, so pointer actions carrying index bits match neither
        // case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                downX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Parents may intercept only when the press began below a fifth of
                // BrowserHelper.count. Example: count 1080 gives threshold 216, so a press at x
                // 100 frees parents and a press at x 300 keeps them blocked.
                requestDisallowInterceptTouchEvent(!(downX < BrowserHelper.count * 1.0f / 5.0f));
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        marker();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Sets a listener that receives every touch event before it is dispatched.
     *
     * @param touchListener the external listener
     */
    public void setOnTouchListenerWebview(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        marker();
    }

    public void setParent(int parent) {
        marker();
    }

    public void setWebViewPage(WebShellActivity webShellPage) {
        marker();
    }
}
