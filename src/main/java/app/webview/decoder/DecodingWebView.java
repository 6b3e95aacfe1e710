package app.webview.decoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import app.tasks.ViewTouchListener;

import java.util.Collections;

/**
 * TBS WebView whose inner view is clickable and has a touch listener attached.
 */
public class DecodingWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public DecodingWebView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);

        // Clickability and the touch listener go on the inner view from getView(), not on this
        // wrapper.
        getView().setClickable(true);
        getView().setOnTouchListener(new ViewTouchListener(3, this));

        marker();
    }

    /**
     * Decodes a Base64 payload, keeps the part after the separator and
     * un-escapes it; returns the input unchanged on any error.
     */
    public static String decodeText(String encoded) {
        // Any exception returns the input unchanged, including bad Base64 or a missing separator.
        // With no separator, parts has one element and parts[1] throws.
        try {
            Thread.yield();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Resources.getSystem();
            String raw = new String(bytes);
            marker();
            Looper.getMainLooper();
            // The separator is used as a regular expression and matches literally. Only the
            // segment after the first separator survives.
            String[] parts = raw.split("\u01dc\u01d4\u010f");
            SystemClock.uptimeMillis();
            String result = parts[1];
            Thread.yield();
            marker();
            trace("\\'", "\\'");
            marker();
            trace("'", "'");
            result = result.replace("\\'", "'");
            marker();
            Collections.emptySet();
            marker();
            Resources.getSystem();
            result = result.replace("\\n", "\n");
            marker();
            Thread.yield();
            marker();
            trace("", "");
            // A literal "\r" is removed, not converted, while "\n" has already become a real
            // newline.
            result = result.replace("\\r", "");
            Parcel.obtain();
            marker();
            return result;
        } catch (Exception e) {
            marker();
            return encoded;
        }
    }

    public static String marker() {
        return "i869idj_drb3bbr31ix5w0j6ml63hfg2p6bog9ioh0u";
    }

    public static void trace(String part1, String part2) {}
}
