package app.webview.decoder;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.tasks.BaseTextView;

import java.util.Collections;

public class DecodingTextView extends BaseTextView {

    public DecodingTextView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);

        marker();
    }

    public static String marker() {
        return "m8_wjwwkz9fsq8yrspc_643kj1g1_xg6";
    }

    public static void trace(String part1, String part2) {}

    // -----------------------------------------------------------------------
    // Decoding logic
    // -----------------------------------------------------------------------

    /**
     * Decodes a Base64 payload, keeps the part after the separator and
     * un-escapes apostrophes, newlines and carriage-returns.
     *
     * @param rawInput Base64 string
     * @return decoded text, or the raw input unchanged on any error
     */
    public static String decodeText(String rawInput) {
        // Any exception returns rawInput unchanged, for example malformed Base64 or decoded text
        // with no separator. In the second case split yields one element, so parts[1] throws.
        try {
            VelocityTracker.obtain();
            byte[] decodedBytes = Base64.decode(rawInput, Base64.DEFAULT);

            ViewConfiguration.getPressedStateDuration();
            // Decodes the bytes with the platform default charset.
            String decodedString = new String(decodedBytes);

            marker();
            trace("\u01d6\u01d8\u010f", "\u01d6\u01d8\u010f");
            // split takes a regular expression, and these separator characters match literally.
            // Only the text between the first and second separator is kept.
            String[] parts = decodedString.split("\u01d6\u01d8\u010f");
            VelocityTracker.obtain();

            Collections.emptySet();
            marker();
            trace("\\'", "\\'");
            marker();
            trace("'", "'");
            // Order is apostrophes, then "\n" becomes a newline, then "\r" is deleted rather than
            // turned into a carriage return.
            String result = parts[1].replace("\\'", "'");
            marker();
            Runtime.getRuntime();
            marker();
            Looper.getMainLooper();
            result = result.replace("\\n", "\n");
            System.currentTimeMillis();
            marker();
            trace("\\r", "\\r");
            marker();
            trace("", "");
            result = result.replace("\\r", "");

            marker();
            return result;
        } catch (Exception e) {
            marker();
            return rawInput;
        }
    }
}
