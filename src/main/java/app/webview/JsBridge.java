/*
 * Exposes three methods to page scripts. down posts a DownloadTask with mode 0 to the UI thread.
 * getSource compares a page-supplied value against two decoded strings and sets
 * MainApplication.ready. openImage has an empty body.
 */
package app.webview;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.startup.MainApplication;
import app.startup.WebShellActivity;

/**
 * JavaScript interface exposed to the WebView via {@code @JavascriptInterface}.
 * Lets page scripts start downloads and report a source value.
 */
public final class JsBridge {

	public final WebViewConfigurator host;

	public JsBridge(WebViewConfigurator holder) {
		host = holder;
		
		tag();
	}

    public static String tag() { return "c7v3xwgowmajg"; }

    public static void trace(String s1, String s2) { }

    /**
     * Base64-decodes, splits on the marker, keeps the second segment and unescapes \' and \n and
     * removes \r; any failure returns the input as given.
     */
    public static String decodeText(String s) {
        String result;
        try{
            VelocityTracker.obtain();
            byte[] data = Base64.decode(s, Base64.DEFAULT);
            Thread.currentThread();
            String str = new String(data);
            tag(); trace("fa\u0111", "fa\u0111");
            String[] parts = str.split("fa\u0111");
            Locale.getDefault();
            result = parts[1];
        } catch (Exception e){
            tag();
            return s;
        }
        VelocityTracker.obtain();
        tag();
        Resources.getSystem();
        tag();
        Calendar.getInstance();
        String r1 = result.replace("\\'", "'");
        TimeUnit.values();
        tag();
        tag(); trace("\n", "\n");
        String r2 = r1.replace("\\n", "\n");
        tag(); trace("\\r", "\\r");
        tag();
        Parcel.obtain();
        String r3 = r2.replace("\\r", "");
        SystemClock.elapsedRealtime();
        tag(); return r3;
    }

	@JavascriptInterface
	public void down(String dataUri, String name) {

		((WebShellActivity) host.context).runOnUiThread(new DownloadTask(host.context, name, dataUri, 0));
		
		tag();
	}

	@JavascriptInterface
	public void getSource(String valueFromJS) {
		tag();
		Locale.getDefault();
		// Three outcomes: a value equal to the first decoded string sets ready to true, one equal
		// to the second sets it to false, and any other value leaves ready unchanged.
		String sourceValue = decodeText("x5bHlMSTZmHEkXRydWVmYcSRYWHEkw==");

		if(!sourceValue.equals(valueFromJS)) {
			tag();
			Locale.getDefault();
			if(decodeText("w7nHlMSVZmHEkWZhbHNlZmHEkcO5xavEgQ==").equals(valueFromJS)) {
				MainApplication.ready = sourceValue.equals(valueFromJS);
			}
		} else {
			MainApplication.ready = sourceValue.equals(valueFromJS);
		}
		tag();
	}

	@JavascriptInterface
	public void openImage(String url) {

		tag()
; 	}
}
