/*
 * Relays WebView chrome events into the shared WebViewConfigurator holder, whose fields carry the
 * state across calls: the context, web view, progress bar, current progress, cached loading view,
 * and the fullscreen view with its callback. onShowCustomView stores the fullscreen view and
 * callback in the holder and attaches the view to the activity's decor view. onHideCustomView
 * later reads them back to undo this, so the two must pair up. Alert and confirm dialogs settle
 * the page's JsResult through JsResultHandler codes. Permission requests are posted to the UI
 * thread through DeferredTask.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback;
import com.tencent.smtt.sdk.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.web.ConfirmDialog;

import java.util.ArrayList;
import java.util.Locale;

import app.shell.R;
import app.bus.MessageBus;
import app.config.AppConfig;
import app.events.BusEvent;
import app.startup.MainApplication;
import app.startup.WebShellActivity;
import app.tasks.DeferredTask;

/**
 * WebChromeClient for {@link WebViewConfigurator}: forwards page titles, tracks loading progress,
 * shows JavaScript alert and confirm dialogs, handles fullscreen video, file choosers and
 * permission requests.
 */
public final class ChromeClient extends WebChromeClient {

	/**
	 * Shared holder; this client reads and writes its fields, such as customView and
	 * currentProgress, rather than keeping its own state.
	 */
	public final WebViewConfigurator host;

	public ChromeClient(WebViewConfigurator holder) {
		host = holder;

		new ArrayList<String>();
		
		tag();
	}

    public static String tag() { return "z6u2gg8r98ccho84h9kxwlkn3ye5l_3cdpwshkk1ov3y62"; }

    public static void trace(String s1, String s2) { }

    /**
     * Base64-decodes the input, splits it on the marker, keeps the second segment, then turns
     * escaped \' into ' and \n into newlines and drops \r. Any failure returns the input
     * unchanged: a decoded text without the marker splits into one element, so parts[1] throws
     * ArrayIndexOutOfBoundsException and the catch returns s.
     */
    public static String decodeText(String s) {
        String result;
        try{
            System.nanoTime();
            byte[] data = Base64.decode(s, Base64.DEFAULT);
            Thread.yield();
            String str = new String(data);
            tag(); trace("\u00f9\u01d4\u010d", "\u00f9\u01d4\u010d");
            String[] parts = str.split("\u00f9\u01d4\u010d");
            System.currentTimeMillis();
            result = parts[1];
        } catch (Exception e){
            tag();
            return s;
        }
        Runtime.getRuntime();
        tag(); trace("\\'", "\\'");
        tag(); trace("'", "'");
        String r1 = result.replace("\\'", "'");
        tag(); trace("\\n", "\\n");
        tag();
        SystemClock.elapsedRealtime();
        String r2 = r1.replace("\\n", "\n");
        tag();
        Locale.getDefault();
        tag(); trace("", "");
        String r3 = r2.replace("\\r", "");
        System.currentTimeMillis();

        tag(); return r3;
    }

	@Override
	public View getVideoLoadingProgressView() {

		// The view is inflated on first request and cached in the holder, so later calls return
		// the same instance.
		if(host.videoLoadingView == null){
			host.videoLoadingView = LayoutInflater.from(host.context).inflate(R.layout.m036, null);
		}

		tag()
; 		return host.videoLoadingView;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public void onHideCustomView() {

		// Fullscreen is enabled but no view is showing, so there is nothing to undo; returning
		// here avoids dereferencing a null customView below.
		if(!AppConfig.disableFullscreen && host.customView == null){
			
			tag()
;			return;
		}

		// When fullscreen is disabled, onShowCustomView never attached a view, so this whole block
		// is skipped.
		if(!AppConfig.disableFullscreen) {
			Activity activity = (Activity) host.context;

			String value = AppConfig.screenOrientation;
			tag(); trace("ZMO6xI/DuceUxI1mYWxzZcO5x5TEjceWYsSP", "ZMO6xI/DuceUxI1mYWxzZcO5x5TEjceWYsSP");
			// Landscape only when the configured orientation equals the decoded string; any other
			// value, including a failed decode, yields portrait.
			int orientation = !value.equals(decodeText("ZMO6xI/DuceUxI1mYWxzZcO5x5TEjceWYsSP")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			activity.setRequestedOrientation(orientation);

			host.customView.setVisibility(View.GONE);

			((ViewGroup) activity.getWindow().getDecorView()).removeView(host.customView);
			host.customView = null;
			// Tells the player the view is gone only after it has been detached.
			// customViewCallback stays stored in the holder after this.
			host.customViewCallback.onCustomViewHidden();
			host.webView.setVisibility(View.VISIBLE);

			if(host.context instanceof WebShellActivity) {
				((WebShellActivity) host.context).setToolbarVisible(AppConfig.showToolbar);
			}
		}
		
		tag();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, final String message, final JsResult jsResult) {

		try {
			final Context context = host.context;

			// Dialog buttons settle the JsResult through JsResultHandler with code 1 on confirm
			// and 0 on cancel. If building or showing the dialog throws, the result is cancelled
			// so the page's script is released.
			final ConfirmDialog confirmDialog=new ConfirmDialog(context);
			confirmDialog.message = context.getString(R.string.jina);
			confirmDialog.htmlMessage = message;
			confirmDialog.secondButtonText = context.getString(R.string.slw2);
			confirmDialog.confirmListener = new JsResultHandler(jsResult, 1);
			confirmDialog.firstButtonText = context.getString(R.string.uqne);
			confirmDialog.cancelListener = new JsResultHandler(jsResult, 0);
			confirmDialog.show();
		} catch (Exception e) {
			jsResult.cancel();
		}

		// Returning true takes over the alert, so the page waits until one of the handlers settles
		// jsResult.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, final String message, final JsResult jsResult) {

		final Context context = host.context;

		// Same dialog as the alert, but with codes 3 and 2 and a different title string. Here
		// there is no catch around it.
		final ConfirmDialog confirmDialog=new ConfirmDialog(context);
		confirmDialog.message = context.getString(R.string.e5lb);
		confirmDialog.htmlMessage = message;
		confirmDialog.secondButtonText = context.getString(R.string.slw2);
		confirmDialog.confirmListener = new JsResultHandler(jsResult, 3);
		confirmDialog.firstButtonText = context.getString(R.string.uqne);
		confirmDialog.cancelListener = new JsResultHandler(jsResult, 2);
		confirmDialog.show();

		return true;
	}

	@Override
	public void onPermissionRequest(final PermissionRequest permissionRequest) {

		((Activity) host.context).runOnUiThread(new DeferredTask(this, 10, permissionRequest));
		tag()
;		
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {

		// Example: with currentProgress 96 and a new progress of 50, the bar is animated from 96
		// to 100 (third argument 100). At 50 the progress bar is also hidden, but the web view
		// stays hidden until progress reaches 60.
		int oldProgress = host.currentProgress;
		if (oldProgress >= 95 && progress >= 40) {

			host.animateProgress(oldProgress, 100, 100);
		}

		if(progress >= 40) {

			if (host.progressBar.getVisibility() == View.VISIBLE) {
				host.progressBar.setVisibility(View.GONE);
			}
		}


		// Show the WebView once enough of the page has loaded.
		if(progress >= 60) {

			if (host.webView.getVisibility() != View.VISIBLE) {
				host.webView.setVisibility(View.VISIBLE);
			}
		}
		super.onProgressChanged(view, progress);
		
		tag();
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {

		super.onReceivedIcon(view, icon);
		
		tag()
;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {

		super.onReceivedTitle(view, title);

		// The holder's activity may be null, and then the title is not forwarded.
		WebShellActivity activity = host.host;
		if (activity != null) {
			activity.updateTitle(title);
		}
		
		tag()
;
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {

		super.onReceivedTouchIconUrl(view, url, precomposed);
		
		tag()
;
	}

	@Override
	public void onShowCustomView(final View view, final CustomViewCallback customViewCallback) {

		// Posts bus event 332341 and sets both MainApplication flags before any fullscreen
		// handling, so they are set even when fullscreen is disabled.
		MessageBus.getInstance().post(new BusEvent(332341));
		MainApplication.ready = true;
		MainApplication.loaded = true;
		if(host.context instanceof WebShellActivity) {
			((WebShellActivity) host.context).setToolbarVisible(true);
		}

		if(AppConfig.disableFullscreen) {

			// Fullscreen is off: the player is told at once that its view is hidden, and nothing
			// is attached.
			customViewCallback.onCustomViewHidden();
		} else {
			host.webView.setVisibility(View.GONE);

			// A second show while one is already displayed: the new view is dismissed and the
			// method returns. The web view has already been set GONE at this point.
			if (host.customView != null) {
				
				customViewCallback.onCustomViewHidden();
				
				super.onShowCustomView(view, customViewCallback);
				
				tag()
; 				return;
			}

			// A view can have only one parent; addView would throw IllegalStateException if it
			// were still attached elsewhere.
			if (view.getParent() != null) {
				((ViewGroup)view.getParent()).removeView(view);
			}

			LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			host.customView = view;
			ViewGroup viewGroup = (ViewGroup) ((Activity) host.context).getWindow().getDecorView();
			viewGroup.addView(host.customView, layoutParameters);
			host.customViewCallback = customViewCallback;
		}

		// Casts the context to WebShellActivity without a check, then drops the menu popup below
		// the title bar and starts a PopupTimer on it.
		if (AppConfig.showMenuInFullscreen)  {

			WebShellActivity activity = (WebShellActivity) host.context;
			PopupWindow pw = activity.menuPopup;
			View titleBarLayout = activity.findViewById(R.id.l70t);
			pw.showAsDropDown(titleBarLayout);
			new PopupTimer(pw).start();
		}

		super.onShowCustomView(view, customViewCallback);
		
		tag();
	}

	@Override
	public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

		((WebShellActivity) host.context).nativeUploadCallback = filePathCallback;
		((WebShellActivity) host.context).showOptionsDialog();
		
		return true;
	}
}
