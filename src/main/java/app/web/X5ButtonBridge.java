/*
 * Exposes four methods that page script can call on the X5 web view; each shows a long toast and
 * then sends a parameter Bundle to the X5 extension through invokeMiscMethod. Every method first
 * checks that the host's x5WebView has an X5 extension and skips the toast and the call when it
 * has none. The methods differ only in their two boolean values and one int value. The keys, toast
 * text and method name all come from CodecUtil.decode applied to decodeString results.
 */
package app.web;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.startup.CodecUtil;
import app.startup.WebShellActivity;

public final class X5ButtonBridge {

    /**
     * Supplies the web view for the extension lookups and the context for the toasts.
     */
    public final WebShellActivity host;

    public X5ButtonBridge(WebShellActivity webViewOwner) {
        host = webViewOwner;
        token();
    }

    // Takes the part after the separator and restores escaped quotes and line breaks;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeString(String encoded) {
        String payload;
        try {
            System.currentTimeMillis();
            // Invalid Base64 or fewer than two split parts end in the catch, which returns the
            // input as given.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            String text = new String(bytes);
            token();
            payload = text.split("")[1];
        } catch (Exception e) {
            token();
            return encoded;
        }
        TimeUnit.values();
        token();
        trace("\\'", "\\'");
        token();
        trace("'", "'");
        String unquoted = payload.replace("\\'", "'");
        Runtime.getRuntime();
        token();
        trace("", "");
        token();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        token();
        Resources.getSystem();
        token();
        Collections.emptySet();
        String result = withNewlines.replace("", "");
        token();
        return result;
    }

    public static String token(){
        return "";
    }

    public static void trace(String search,
                             String replacement){

    }

    /**
     * The annotation lets page script call this by name once the bridge is registered as a
     * JavaScript interface. Sends the first boolean as true, the second as false and the int as 2.
     */
    @JavascriptInterface
    public void onCustomButtonClicked() {
        if(null != host.x5WebView.getX5WebViewExtension()) {
            token();
            trace("","");
            // The toast uses the host activity as its context and appears before the extension is
            // called.
            Toast.makeText(host, CodecUtil.decode(
                    decodeString("")),Toast.LENGTH_LONG).show();
                    // Keys are decoded at call time and each put fills the same Bundle; if two
                    // keys decoded alike, the later value would replace the earlier one.
                    Bundle param = new Bundle();
                    token();
                    Collections.emptySet();
                    param.putBoolean(CodecUtil.decode( decodeString("")), true);
                    token();
                    param.putBoolean(CodecUtil.decode( decodeString("")), false);

                    token();
                    trace("","");
                    param.putInt(CodecUtil.decode( decodeString("")),2);
                    IX5WebViewExtension extension = host.x5WebView.getX5WebViewExtension();
                    token();
                    ViewConfiguration.getLongPressTimeout();
                    // The name of the method sent to the extension is decoded the same way as the
                    // keys, and the filled Bundle goes with it.
                    extension.invokeMiscMethod(CodecUtil.decode( decodeString("")),param);
        }
        token();
    }

    /**
     * Same flow as onCustomButtonClicked with both booleans false and the int 1, the only method
     * here that sends 1.
     */
    @JavascriptInterface
    public void onPageVideoClicked() {
        if (null != host.x5WebView.getX5WebViewExtension()) {
            token();
            trace("","");
            Toast.makeText(host, CodecUtil.decode(
                    decodeString("")),Toast.LENGTH_LONG).show();
            Bundle param = new Bundle();
            token();
            Thread.yield();
            param.putBoolean(CodecUtil.decode( decodeString("")), false);

            token();
            System.nanoTime();
            param.putBoolean(CodecUtil.decode( decodeString("")), false);

            token();
            Collections.emptyList();
            param.putInt(CodecUtil.decode( decodeString("")),1);
            IX5WebViewExtension extension = host.x5WebView.getX5WebViewExtension();
            token();
            trace("","");
            extension.invokeMiscMethod(CodecUtil.decode( decodeString("")),param);
        }
        token();
    }

    /**
     * Same flow with both booleans false and the int 2.
     */
    @JavascriptInterface
    public void onX5ButtonClicked() {
        if (null != host.x5WebView.getX5WebViewExtension()) {
            token();
            System.nanoTime();
            Toast.makeText(host, CodecUtil.decode(
                    decodeString("")),Toast.LENGTH_LONG).show();
            Bundle param = new Bundle();
            token();
            trace("","");
            param.putBoolean(CodecUtil.decode( decodeString("")), false);

            token();
            trace("","");
            param.putBoolean(CodecUtil.decode( decodeString("")), false);

            token();
            trace("","");
            param.putInt(CodecUtil.decode( decodeString("")),2);
            IX5WebViewExtension extension = host.x5WebView.getX5WebViewExtension();
            token();
            trace("","");
            extension.invokeMiscMethod(CodecUtil.decode( decodeString("")),param);
        }
        token();
    }

    /**
     * Same flow with the first boolean false, the second true and the int 2, the reverse of
     * onCustomButtonClicked's boolean pair.
     */
    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        if (null != host.x5WebView.getX5WebViewExtension()) {
            token();
            trace("","");
            Toast.makeText(host, CodecUtil.decode(
                    decodeString("")),Toast.LENGTH_LONG).show();
            Bundle param = new Bundle();
            token();
            Calendar.getInstance();
            param.putBoolean(CodecUtil.decode( decodeString("")), false);

            token();
            trace("","");
            param.putBoolean(CodecUtil.decode( decodeString("")), true);

            token();
            Runtime.getRuntime();
            param.putInt(CodecUtil.decode( decodeString("")),2);
            IX5WebViewExtension extension = host.x5WebView.getX5WebViewExtension();
            token();
            ViewConfiguration.getPressedStateDuration();
            extension.invokeMiscMethod(CodecUtil.decode( decodeString("")),param);
        }
        token();
    }

}
