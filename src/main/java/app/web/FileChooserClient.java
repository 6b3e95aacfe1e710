/*
 * Routes file-upload requests from the X5 web view to the host activity, and decodes encoded
 * strings the same way DownloadHandler does. Both chooser callbacks store the page's result
 * callback on the host and then ask the host to show its options dialog. That order lets the
 * host's later handling find and answer the right callback. openFileChooser fills uploadCallback
 * and onShowFileChooser fills nativeUploadCallback. The accept type, capture and chooser
 * parameters are not passed on.
 */
package app.web;

import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.startup.WebShellActivity;

public final class FileChooserClient extends WebChromeClient {

    public final WebShellActivity host;

    public FileChooserClient(WebShellActivity host) {
        this.host = host;
        token();
    }

    @Override
    public final void openFileChooser(ValueCallback callback,  String acceptType,  String capture) {
        // Stored before the dialog is shown, so the host already holds the callback when the user
        // picks an option.
        host.uploadCallback = callback;
        host.showOptionsDialog();
        token();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView,  ValueCallback callback,  FileChooserParams params) {
        host.nativeUploadCallback = callback;
        host.showOptionsDialog();
        // Returning true tells the web view that the app will deliver the result, so the host must
        // invoke nativeUploadCallback to complete the request.
        return true;
    }

    // Takes the part after the separator and restores escaped quotes and line breaks;
    // returns the input unchanged when it cannot be decoded.
    public static String decode(String encoded) {
        String payload;
        try {
            System.nanoTime();
            // Decoding errors and text without the separator both end in the catch, which returns
            // the input unchanged; new String uses the default charset.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            String text = new String(bytes);
            token();
            trace("\u00fa\u01d4\u010b", "\u00fa\u01d4\u010b");
            String[] parts = text.split("\u00fa\u01d4\u010b");
            Thread.currentThread();
            payload = parts[1];
        } catch (Exception e) {
            token();
            return encoded;
        }
        token();
        ViewConfiguration.getLongPressTimeout();
        token();
        trace("'", "'");
        // Each pass works on the previous result: \' becomes ', a literal \n becomes a line break,
        // and a literal \r is deleted. Example: a\'b\r becomes a'b.
        String unquoted = payload.replace("\\'", "'");
        token();
        trace("\\n", "\\n");
        token();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        token();
        trace("\\r", "\\r");
        token();
        trace("", "");
        String result = withNewlines.replace("\\r", "");
        VelocityTracker.obtain();
        token();
        return result;
    }

    public static String token(){
        return "m4u3wzqe4xi4w6nze7lc2iduuav71ta1l43sw1a";
    }

    public static void trace(String search,
                             String replacement){

    }

}
