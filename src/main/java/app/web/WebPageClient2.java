/*
 * Routes navigation and page-lifecycle callbacks of a WebView for two kinds of owner chosen by
 * mode: mode 0 treats target as the shell activity, other modes treat it as a BrowserHolder, and a
 * mismatch fails with ClassCastException at the first cast. For the activity, links are kept in
 * the WebView, sent to the system browser or opened externally by scheme and keyword rules, and
 * finished pages get configured JavaScript. For the holder, links are either dispatched as Intents
 * or loaded with a progress bar that onPageFinished hides again, while the address field follows
 * the page. Remaining callbacks defer to WebViewClient.
 */
package app.web;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import android.content.Intent;
import app.startup.WebShellActivity;
import app.startup.CodecUtil;
import app.webview.BrowserHolder;
import app.config.AppConfig;

public final class WebPageClient2 extends WebViewClient {
    /**
     * Owner object whose real type depends on mode; each callback casts it again.
     */
    public final Object target;
    public final int mode;

    // Decodes a Base64 payload, keeps the part after the separator and unescapes it.
    public static String decodeBase64Text(String str) {
        // Any exception while decoding or picking the element returns the input unchanged.
        String key;
        try {
            Thread.currentThread();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            Resources.getSystem();
            String s = new String(bytes);
            emptyString();
            noOp("", "");
            key = s.split("")[1];
        } catch (Exception e) {
            emptyString();
            return str;
        }
        Calendar.getInstance();
        emptyString();
        noOp("\\'", "\\'");
        emptyString();
        noOp("'", "'");
        key = key.replace("\\'", "'");
        Collections.emptyList();
        emptyString();
        Executors.defaultThreadFactory();
        emptyString();
        noOp("\n", "\n");
        key = key.replace("", "\n");
        Runtime.getRuntime();
        emptyString();
        noOp("", "");
        emptyString();
        Calendar.getInstance();
        key = key.replace("", "");
        System.nanoTime();
        emptyString();
        return key;
    }

    public static void noOp(String search, String replacement) {
    }

    public static String emptyString() {
        return "";
    }

    /**
     * mode and target must agree: 0 with a WebShellActivity, any other value with a BrowserHolder.
     */
    public WebPageClient2(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        emptyString();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                WebShellActivity activity = (WebShellActivity) target;
                // Lowercasing the URL makes the scheme check case-insensitive.
                if (WebShellActivity.isAllowedScheme(activity, url.toLowerCase())) {
                    String keywords = AppConfig.inAppUrlKeywords;
                    emptyString();
                    System.nanoTime();
                    // With an empty keyword list every allowed-scheme URL stays in the WebView
                    // (returns false).
                    if (!keywords.equals("")) {
                        emptyString();
                        noOp(",", ",");
                        String[] split = keywords.split(",");
                        int length = split.length;
                        int i = 0;
                        boolean found = false;
                        while (true) {
                            if (i >= length) {
                                break;
                            } else if (!url.toLowerCase().contains(split[i].toLowerCase())) {
                                ++i;
                            } else {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // Returning true tells the WebView not to load the URL itself.
                            WebShellActivity.launchBrowser(activity.hostActivity, url);
                            return true;
                        }
                    }
                    return false;
                }
                // URLs whose scheme the activity does not allow are handed off outside the WebView
                // and consumed.
                WebShellActivity.openExternalUri(activity, url);
                return true;
            }
            default: {
                BrowserHolder holder = (BrowserHolder) target;
                // Breaking out of this labeled block skips all Intent handling and falls through
                // to the in-WebView load with the progress bar below.
                checks: {
                    Uri data;
                    boolean matchesFirst;
                    // A URL matching either of the first two decoded prefixes, starting with ftp
                    // or parsing to a URI with no scheme, and any exception while testing, all
                    // break out to the WebView load.
                    try {
                        emptyString();
                        Runtime.getRuntime();
                        if (url.startsWith(CodecUtil.decode(decodeBase64Text("")))) {
                            break checks;
                        }
                        emptyString();
                        noOp("", "");
                        if (url.startsWith(CodecUtil.decode(decodeBase64Text("")))) {
                            break checks;
                        }
                        emptyString();
                        Thread.yield();
                        if (url.startsWith("ftp")) {
                            break checks;
                        }
                        data = Uri.parse(url);
                        if (TextUtils.isEmpty(data.getScheme())) {
                            break checks;
                        }
                        emptyString();
                        noOp("", "");
                        matchesFirst = url.startsWith(CodecUtil.decode(decodeBase64Text("")));
                    } catch (Exception ex) {
                        break checks;
                    }
                    emptyString();
                    noOp("", "");
                    // Decoded once here and reused by two of the tests below.
                    String sharedPrefix = CodecUtil.decode(decodeBase64Text(""));
                    try {
                        // The nested prefix tests decide between the innermost return true, which
                        // consumes the URL without loading anything, and falling through to
                        // dispatch it as an Intent.
                        if (!matchesFirst) {
                            emptyString();
                            Resources.getSystem();
                            if (!url.startsWith(CodecUtil.decode(decodeBase64Text("")))) {
                                emptyString();
                                noOp("", "");
                                if (!url.startsWith("")) {
                                    emptyString();
                                    noOp("", "");
                                    if (!url.startsWith(CodecUtil.decode(decodeBase64Text("")))) {
                                        emptyString();
                                        Collections.emptyList();
                                        if (!url.startsWith(CodecUtil.decode(decodeBase64Text("")))) {
                                            emptyString();
                                            SystemClock.elapsedRealtime();
                                            if (!url.startsWith(CodecUtil.decode(decodeBase64Text("")))) {
                                                emptyString();
                                                noOp("", "");
                                                if (!url.startsWith(CodecUtil.decode(decodeBase64Text("")))) {
                                                    emptyString();
                                                    Parcel.obtain();
                                                    if (!url.startsWith(CodecUtil.decode(decodeBase64Text("")))
                                                            && !url.startsWith(sharedPrefix)) {
                                                        emptyString();
                                                        if (!url.startsWith(CodecUtil.decode(decodeBase64Text("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(sharedPrefix);
                        emptyString();
                        SystemClock.uptimeMillis();
                        // The Intent carries a decoded action string and the URI parsed above; if
                        // startActivity throws, for example when no app handles it, the catch
                        // falls through to loading in the WebView.
                        Intent intent = new Intent(CodecUtil.decode(decodeBase64Text("")), data);
                        holder.activity.startActivity(intent);
                        return true;
                    } catch (Exception ex) {
                        // fall back to loading the page in the WebView
                    }
                }
                // Progress restarts at 0 and animates only to 95, not 100; onPageFinished hides
                // the bar for these modes once the page is done.
                holder.progress = 0;
                ProgressBar bar = holder.progressBar;
                bar.setProgress(0);
                bar.setVisibility(View.VISIBLE);
                holder.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The default WebViewClient version of this overload calls the String overload, so mode 0
        // reaches the same URL rules through super, while mode 1 calls it directly.
        switch(this.mode){
            case 1:{
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            default: {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1: {
                // shell may be null, so the address field is updated only when a shell activity is
                // attached.
                WebShellActivity activity = ((BrowserHolder) target).shell;
                if (activity != null) {
                    activity.setAddressAndLoad(url);
                }
                emptyString();
                break;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                emptyString();
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);
                WebShellActivity activity = (WebShellActivity) target;
                // Posts message 0 to the activity's handler 5000 ms after each finished page; what
                // it does is decided by that handler.
                activity.delayedHandler.sendEmptyMessageDelayed(0, 5000);
                // Navigation button state is refreshed only on API 16 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }
                String input = AppConfig.customScript;
                emptyString();
                noOp("", "");
                // The configured script runs only when non-empty; evaluateJavascript needs API 19,
                // and the null callback discards any result.
                if (!"".equals(input)) {
                    activity.defaultWebView.evaluateJavascript(AppConfig.customScript, null);
                }
                // Scripts run in this order: the custom script, then a decoded script unless
                // injection is disabled, then one script built from a decoded head, a decoded
                // extra only when appendExtraScript is set, and a decoded tail.
                if (!AppConfig.scriptInjectionDisabled) {
                    emptyString();
                    noOp("", "");
                    activity.defaultWebView.evaluateJavascript(CodecUtil.decode(decodeBase64Text("")), null);
                }
                emptyString();
                VelocityTracker.obtain();
                input = decodeBase64Text("");
                StringBuilder builder = new StringBuilder(CodecUtil.decode(input));
                String extra = "";
                if (AppConfig.appendExtraScript) {
                    emptyString();
                    Calendar.getInstance();
                    extra = CodecUtil.decode(decodeBase64Text(""));
                }
                emptyString();
                Calendar.getInstance();
                activity.defaultWebView.evaluateJavascript(builder.append(extra).append(CodecUtil.decode(decodeBase64Text(""))).toString(), null);
                emptyString();
                break;
            }
            default: {
                BrowserHolder holder = (BrowserHolder) target;
                // The progress bar started in shouldOverrideUrlLoading is hidden and the content
                // view shown once loading ends.
                holder.progressBar.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
                WebShellActivity activity = holder.shell;
                if (activity != null) {
                    // The address field gets the page title here, whereas onPageStarted passed the
                    // URL.
                    activity.setAddressAndLoad(view.getTitle());
                }
                super.onPageFinished(view, url);
                emptyString();
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1: {
                emptyString();
                // Returning null lets the WebView fetch the resource itself, the same result the
                // default gives.
                return null;
            }
            default: {
                emptyString();
                return super.shouldInterceptRequest(view, url);
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 0: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
                break;
            }
            default:
                // Every mode defers to the default error handling.
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onLoadResource(view, url);
                emptyString();
                break;
            }
            default:
                super.onLoadResource(view, url);
                emptyString();
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            // Mode 1 aborts any load that has a certificate error; other modes use the default
            // handling, which also cancels.
            case 1:
                handler.cancel();
                emptyString();
                break;
            default:
                super.onReceivedSslError(view, handler, error);
                emptyString();
        }
    }
}
