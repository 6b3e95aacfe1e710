/*
 * Sets up an X5 web view and its progress bar for a host activity, and later animates that bar.
 * The constructor builds a page client and a chrome client around this instance and registers a
 * JavaScript bridge. It then restores the text zoom from shared preferences, applies the web
 * settings and installs the clients last. The public fields hold state that those clients, which
 * receive this instance, can reach. decodeLiteral yields the strings passed to CodecUtil.decode
 * for the bridge name, storage directories and extension keys; animateProgress replaces any
 * running bar animation.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.util.PageUtils;

import app.webview.touch.TouchTrackingWebView;
import app.startup.WebShellActivity;
import app.startup.CodecUtil;
import app.startup.MainApplication;

import app.config.AppConfig;
import app.web.WebPageClient;

public final class WebViewConfigurator {
    public final TouchTrackingWebView webView;
    public final ProgressBar progressBar;
    public final WebShellActivity host;
    public final Context context;
    public WebSettings settings;
    /**
     * Null until the first animateProgress call, then the latest animator it started.
     */
    public ValueAnimator progressAnimator;
    public int currentProgress = 0;

    /**
     * Not assigned anywhere in this class, so these stay null unless set from outside.
     */
    public View videoLoadingView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public View customView;

    /**
     * Every call in this class discards the result.
     */
    public static String emptyString(){
        return "";
    }

    /**
     * The two clients are built with this instance before any field is assigned, so their
     * constructors see every field still null or zero.
     */
    public WebViewConfigurator(WebShellActivity host, TouchTrackingWebView webView, ProgressBar progressBar, WebShellActivity context) {
        new ArrayList<>();
        WebPageClient webPageClient = new WebPageClient(1, this);
        ChromeClient webChromeClient = new ChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();

        emptyString();
        // JavaScript is enabled further down, so pages can reach this bridge once loading begins.
        webView.addJavascriptInterface(new JsBridge(this), CodecUtil.decode(decodeLiteral("")));
        this.settings.setBlockNetworkImage(false);
        // MainApplication.instance must be set before construction, or this throws
        // IllegalStateException.
        Context applicationContext = MainApplication.instance;
        if (applicationContext == null) {
            throw new IllegalStateException();
        }
        emptyString();
        consume("", "");
        // The preferences are opened in multi-process mode only if nothing has opened them yet;
        // later code reuses the shared instance.
        if (AppConfig.prefs == null) {
            AppConfig.prefs = applicationContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        emptyString();
        consume("", "");
        // If nothing is stored, the current PageUtils.textZoom is kept as the default.
        PageUtils.textZoom = AppConfig.prefs.getInt("", PageUtils.textZoom);
        // A stored value below 50 is replaced with 100 and written back with a blocking commit.
        // For example, a stored 30 becomes 100 and is saved, while 50 is used as is.
        if (PageUtils.textZoom < 50) {
            PageUtils.textZoom = 100;
            Context applicationContext2 = MainApplication.instance;
            if (applicationContext2 == null) {
                throw new IllegalStateException();
            }
            if (AppConfig.prefs == null) {
                AppConfig.prefs = applicationContext2.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.prefs.edit().putInt("", PageUtils.textZoom).commit();
        }

        this.settings.setTextZoom(PageUtils.textZoom);
        // This local shadows the settings field and is fetched afresh from the web view.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // A wide viewport together with overview mode lays pages out at their declared width and
        // scales them to fit, while user zoom stays off.
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        emptyString();
        Resources.getSystem();
        // Only a non-empty agent replaces the default; a null value also passes this check.
        if (!"".equals(AppConfig.userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(true);
        // No size cap is placed on the app cache from this side.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        emptyString();
        ViewConfiguration.getPressedStateDuration();
        // The app cache directory comes from the application context, while the database directory
        // below comes from the web view's own context.
        settings.setAppCachePath(webView.getContext().getApplicationContext().getDir(CodecUtil.decode(decodeLiteral("")), Context.MODE_MULTI_PROCESS).getPath());
        emptyString();
        SystemClock.uptimeMillis();
        settings.setDatabasePath(webView.getContext().getDir(CodecUtil.decode(decodeLiteral("")), Context.MODE_MULTI_PROCESS).getPath());
        // This android.webkit constant blocks HTTP subresources on HTTPS pages.
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The extension exists only when the X5 core is loaded; two flags and one int are then
        // passed through invokeMiscMethod under decoded names.
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            emptyString();
            consume("", "");
            bundle.putBoolean(CodecUtil.decode(decodeLiteral("")), true);
            emptyString();
            consume("", "");
            bundle.putBoolean(CodecUtil.decode(decodeLiteral("")), false);
            emptyString();
            consume("", "");
            bundle.putInt(CodecUtil.decode(decodeLiteral("")), 1);
            IX5WebViewExtension ix5WebViewExtension = webView.getX5WebViewExtension();
            emptyString();
            Runtime.getRuntime();
            ix5WebViewExtension.invokeMiscMethod(CodecUtil.decode(decodeLiteral("")), bundle);
        }

        IX5WebViewExtension ext = webView.getX5WebViewExtension();
        if (ext != null) {
            // Scroll bars stay visible instead of fading out.
            ext.setScrollBarFadingEnabled(false);
        }

        webView.setEnabled(true);
        // The three focus requests let the view take key and touch focus straight away.
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        // The range is 0 to 100, so animateProgress values are read as percentages.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));

        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are installed only after every setting above has been applied.
        webView.setWebViewClient(webPageClient);
        webView.setWebChromeClient(webChromeClient);
        emptyString();
    }

    // Decodes the Base64 input, takes its second segment and unescapes it; returns the input unchanged on failure.
    public static String decodeLiteral(String encoded) {
        String payload;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            TimeUnit.values();
            String decoded = new String(bytes);
            emptyString();
            VelocityTracker.obtain();
            String[] parts = decoded.split("");
            Collections.emptySet();
            // A split that yields fewer than two parts throws here, and the catch returns the
            // original input.
            payload = parts[1];
        } catch (Exception e) {
            emptyString();
            return encoded;
        }
        System.currentTimeMillis();
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        consume("'", "'");
        // Escaped single quotes become plain ones.
        String unescaped = payload.replace("\\'", "'");
        Locale.getDefault();
        emptyString();
        consume("", "");
        emptyString();
        Collections.emptySet();
        String withNewlines = unescaped.replace("", "\n");
        Looper.getMainLooper();
        emptyString();
        consume("", "");
        emptyString();
        TimeUnit.values();
        String result = withNewlines.replace("", "");
        System.nanoTime();
        emptyString();
        return result;
    }

    // Does nothing.
    public static void consume(String first, String second) {}

    /**
     * Animates the bar from one value to another, ending any animation that is still running
     * first. For example, animateProgress(0, 80, 600) emits ints from 0 to 80 over 600 ms, most of
     * them early, because the decelerate interpolator slows near the end. A negative duration
     * makes ValueAnimator throw IllegalArgumentException.
     */
    public final void animateProgress(int from, int to, int durationMs) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // Update listeners are removed before cancel so the old animation pushes no further
            // values. Its end listener stays attached, and ValueAnimator still calls it on cancel.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressListener(1, this));
        progressAnimator.addListener(new AnimatorEndListener(1, this));
        progressAnimator.setDuration(durationMs);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        emptyString();
    }
}
