/*
 * Turns the Enter key in the host's address field into navigation: on key-down it reads the
 * field's current text and passes it to the host activity's loadUrl. The listener always reports
 * the event as unhandled, so the field and any other handlers still receive it. The static Base64
 * helper is separate from the key path.
 */
package app.web;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;

import app.startup.WebShellActivity;

public final class SubmitOnEnterListener implements View.OnKeyListener {
    public final WebShellActivity host;
    public static void noOp(String search, String replacement) {
    }
    public static String tag() { return "k4d68q3umtfaor2ftx_pnf77exhjdiu"; }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes it.
    public static String decodeBase64Text(String str) {
        String key;
        try {
            Thread.yield();
            // Bad Base64, or a text lacking the separator, throws and returns the input unchanged;
            // otherwise only the segment after the first separator, up to any second one, is kept.
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            Collections.emptyList();
            String decoded = new String(bytes);
            tag();
            Thread.yield();
            String[] parts = decoded.split("\u016b\u00f9\u0109");
            ViewConfiguration.getLongPressTimeout();
            key = parts[1];
        } catch (Exception e) {
            tag();
            return str;
        }
        Collections.emptySet();
        tag();
        Locale.getDefault();
        tag();
        noOp("'", "'");
        // Then \' becomes ', a literal backslash-n becomes a newline, and a literal backslash-r is
        // removed.
        key = key.replace("\\'", "'");
        tag();
        ViewConfiguration.getLongPressTimeout();
        tag();
        noOp("\n", "\n");
        key = key.replace("\\n", "\n");
        System.nanoTime();
        tag();
        tag();
        noOp("", "");
        key = key.replace("\\r", "");
        Locale.getDefault();
        tag();
        return key;
    }
    public SubmitOnEnterListener(WebShellActivity activity) {
        super();
        host = activity;
        tag();
    }

    // ── View.OnKeyListener ────────────────────────────────────────────────────

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // One Enter press yields both a down and an up event; checking ACTION_DOWN loads the URL
        // once per press.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            host.loadUrl(host.addressInput.getText().toString());
        }
        return false;
    }
}
