/*
 * Receives download requests from the web view and hands each one to the shared Dispatcher. It
 * also turns encoded strings into plain text. onDownloadStart keeps only the URL and posts it,
 * together with this handler and the code 9, inside a DeferredTask. The download work therefore
 * runs through that task rather than inside the callback.
 */
package app.web;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import java.util.Collections;

import app.startup.WebShellActivity;
import app.tasks.DeferredTask;
import webview.util.Dispatcher;

public final class DownloadHandler implements DownloadListener {

    public final WebShellActivity owner;

    public DownloadHandler(WebShellActivity owner) {
        this.owner = owner;
        token();
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // User agent, content disposition, MIME type and length are dropped; only the URL reaches
        // the DeferredTask.
        Dispatcher.getInstance().post(new DeferredTask(this, 9, url));
        token();
    }

    // Takes the part after the separator and restores escaped quotes and line breaks;
    // returns the input unchanged when it cannot be decoded.
    public static String decode(String encoded) {
        String payload;
        try {
            Collections.emptyList();
            // Invalid Base64 ends in the catch, and so does decoded text without the separator,
            // because split then yields one element and parts[1] throws; either way the caller
            // gets the input back unchanged. new String uses the platform default charset.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Resources.getSystem();
            String text = new String(bytes);
            token();
            Looper.getMainLooper();
            String[] parts = text.split("e\ue7c8\u010b");
            Thread.yield();
            payload = parts[1];
        } catch (Exception e) {
            token();
            return encoded;
        }
        token();
        token();
        trace("'", "'");
        // Three replacements run in order: an escaped quote becomes a quote, a literal backslash-n
        // becomes a line break, and a literal backslash-r is deleted. For example, it\'s\nok\r
        // becomes it's, a line break, then ok.
        String unquoted = payload.replace("\\'", "'");
        SystemClock.uptimeMillis();
        token();
        Resources.getSystem();
        token();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        token();
        trace("\\r", "\\r");
        token();
        trace("", "");
        String result = withNewlines.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        token();
        return result;
    }

    public static String token() {
        return "mgcz2u5dkv3hxqu04xml84pmo6";
    }

    public static void trace(String search,
                             String replacement) {

    }

}
