/*
 * Routes WebView callbacks by mode. Mode 0 serves a WebShellActivity showing the main page, and
 * any other mode expects a WebViewConfigurator that owns a progress bar and its own view; several
 * callbacks act specially only for mode 1. In mode 0, a finished page gets a theme color, a
 * delayed handler message, a navigation button refresh and injected scripts, and each link is sent
 * to in-app loading, an outside browser or external handling by its scheme and a keyword list.
 * Outside mode 0, the host activity gets the URL when a load starts (mode 1) and the title when it
 * ends, and links with certain prefixes are sent out as intents while the rest load in place
 * behind an animated progress bar. Script and prefix text is always built by passing decodePayload
 * output through CodecUtil.decode.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.startup.CodecUtil;
import app.startup.WebShellActivity;
import app.util.PageUtils;
import app.webview.WebViewConfigurator;

public final class WebPageClient extends WebViewClient {
    /**
     * Selects the branch taken in every overridden callback; it is fixed at construction.
     */
    public final int mode;
    /**
     * Cast to WebShellActivity when mode is 0 and to WebViewConfigurator otherwise, so an object
     * of the wrong type throws ClassCastException on the first callback that casts it.
     */
    public final Object target;

    public WebPageClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        emptyString();
    }

    public static void placeholder(String plainKey, String encodedKey) {
    }

    public static String emptyString() {
        return "";
    }

    /**
     * Decodes a Base64 payload and unescapes the result; returns the input unchanged
     * when it cannot be decoded.
     */
    public static String decodePayload(String encodedPayload) {
        String result;
        try {
            Looper.getMainLooper();
            // Base64.DEFAULT accepts line breaks in the input, and the bytes become a String in
            // the platform default charset.
            byte[] decodedBytes = Base64.decode(encodedPayload, Base64.DEFAULT);
            String decodedPlain = new String(decodedBytes);
            emptyString();
            placeholder("", "");
            // Any exception from decoding or from this indexing goes to the catch, which hands
            // back the original argument instead of a partial result.
            result = decodedPlain.split("")[1];
        } catch (Exception exception) {
            emptyString();
            return encodedPayload;
        }

        Calendar.getInstance();
        emptyString();
        placeholder("\\'", "\\'");
        emptyString();
        placeholder("'", "'");
        result = result.replace("\\'", "'");
        Thread.currentThread();
        emptyString();
        placeholder("", "");
        emptyString();
        placeholder("\n", "\n");
        result = result.replace("", "\n");
        Runtime.getRuntime();
        emptyString();
        emptyString();
        placeholder("", "");
        result = result.replace("", "");
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        return result;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        // Both branches defer to the base class, so mode changes nothing for resource loads.
        switch (this.mode) {
            case 1:
                super.onLoadResource(view, url);
                emptyString();
                break;
            default:
                super.onLoadResource(view, url);
                emptyString();
                break;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Only mode 0 takes the activity branch; every other mode takes the WebViewConfigurator
        // branch below.
        switch (this.mode) {
            case 0: {
                super.onPageFinished(view, url);
                String themeColor = AppConfig.themeColor;
                emptyString();
                String extraScript = "";
                placeholder("", "");
                // Without a configured color, sample one from the rendered page
                if ("".equals(themeColor)) {
                    // Only with no configured theme color; the step is skipped when the view has
                    // no drawing cache bitmap.
                    Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                        // The pixel at x 100, y 3 is near the top edge, where a page header color
                        // is sampled for the activity theme.
                        int pixel = bitmap.getPixel(100, 3);
                        PageUtils.applyThemeColor((WebShellActivity) this.target, pixel);
                    }
                }

                WebShellActivity activity = (WebShellActivity) this.target;
                // Message 0 reaches the activity's handler 5000 ms after each finished page, so
                // several quick loads queue several messages.
                activity.delayedHandler.sendEmptyMessageDelayed(0, 5000L);
                // Navigation buttons are refreshed only from API 16 up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }

                // A configured custom script runs before the built-in scripts below, and its
                // result callback is null, so the outcome is ignored.
                if (!"".equals(AppConfig.customScript)) {
                    activity.x5WebView.evaluateJavascript(AppConfig.customScript, null);
                }

                // The first built-in script runs unless the config disables injection; the
                // assembled script below runs either way.
                if (!AppConfig.scriptInjectionDisabled) {
                    WebView scriptView = activity.x5WebView;
                    emptyString();
                    placeholder("", "");
                    scriptView.evaluateJavascript(CodecUtil.decode(decodePayload("")), null);
                }

                WebView webView = activity.x5WebView;
                emptyString();
                Looper.getMainLooper();
                // The assembled script is the start text, then the optional extra text, then a
                // closing piece, evaluated as one string.
                String scriptStart = CodecUtil.decode(decodePayload(""));
                StringBuilder script = new StringBuilder(scriptStart);
                // Without this flag, extraScript stays empty and appending it adds nothing.
                if (AppConfig.appendExtraScript) {
                    emptyString();
                    placeholder("", "");
                    extraScript = CodecUtil.decode(decodePayload(""));
                }

                script.append(extraScript);
                emptyString();
                placeholder("", "");
                script.append(CodecUtil.decode(decodePayload("")));
                webView.evaluateJavascript(script.toString(), null);
                emptyString();
                break;
            }
            default: {
                // On finish, the progress bar is hidden and the view shown, undoing what the
                // in-view loading path in shouldOverrideUrlLoading set up.
                WebViewConfigurator controller = (WebViewConfigurator) this.target;
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);
                WebShellActivity host = controller.host;
                // The host may be null, and then the title is not forwarded.
                if (host != null) {
                    host.setAddressAndLoad(view.getTitle());
                }

                super.onPageFinished(view, url);
                emptyString();
                break;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // In mode 1 the base class is not called and the starting URL goes to the host; other
        // modes take the base behaviour.
        switch (this.mode) {
            case 1:
                WebShellActivity host = ((WebViewConfigurator) this.target).host;
                if (host != null) {
                    host.setAddressAndLoad(url);
                }

                emptyString();
                break;
            default:
                super.onPageStarted(view, url, favicon);
                emptyString();
                break;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Both branches call the base class, so errors are handled the same in every mode.
        switch (this.mode) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
                break;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
                break;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (this.mode) {
            case 1:
                // In mode 1, any certificate error cancels the load; other modes leave it to the
                // base class.
                handler.cancel();
                emptyString();
                break;
            default:
                super.onReceivedSslError(view, handler, error);
                emptyString();
                break;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the WebView fetch the resource itself; other modes ask the base
        // class.
        switch (this.mode) {
            case 1:
                emptyString();
                return null;
            default:
                emptyString();
                return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Mode 1 reduces the request to its URL string so that both overloads share the prefix
        // logic below.
        switch (this.mode) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.mode) {
            case 0: {
                // True means the WebView must not load the URL itself.
                boolean handled = true;
                WebShellActivity host = (WebShellActivity) this.target;
                // The URL is lowercased only for the scheme check; the original string goes to the
                // external handlers.
                if (WebShellActivity.isAllowedScheme(host, url.toLowerCase())) {
                    String keywords = AppConfig.inAppUrlKeywords;
                    emptyString();
                    placeholder("", "");
                    if (!keywords.equals("")) {
                        emptyString();
                        placeholder(",", ",");
                        // The keywords are comma separated and matched as case-insensitive
                        // substrings; an empty item, as from two adjacent commas, is contained in
                        // every URL and so matches.
                        String[] items = keywords.split(",");
                        int n = items.length;
                        boolean matched = false;
                        for (int index = 0; index < n; index++) {
                            if (url.toLowerCase().contains(items[index].toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }

                        // URLs matching none of the keywords leave the app
                        if (!matched) {
                            WebShellActivity.launchBrowser(host.hostActivity, url);
                            return handled;
                        }
                    }

                    // Reached when a keyword matched or the keyword list is empty; the WebView
                    // loads the URL in the app.
                    handled = false;
                } else {
                    // Schemes that the activity does not allow go to the external handler and are
                    // never loaded in the view.
                    WebShellActivity.openExternalUri(host, url);
                }

                return handled;
            }
            default: {
                // URLs matching one of the prefixes below are handed to another app through an
                // intent; everything else loads in this view with the progress bar shown.
                loadInView:
                {
                    Uri uri;
                    boolean matchesIntentPrefix;
                    try {
                        emptyString();
                        placeholder("", "");
                        // Breaking out of loadInView skips the intent logic and ends at the
                        // progress bar setup, which returns false.
                        if (url.startsWith(CodecUtil.decode(decodePayload("")))) {
                            break loadInView;
                        }

                        emptyString();
                        if (url.startsWith(CodecUtil.decode(decodePayload("")))) {
                            break loadInView;
                        }

                        emptyString();
                        // A plain "ftp" prefix check, so "ftps" and any other URL starting with
                        // those letters also load in place.
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }

                        uri = Uri.parse(url);
                        // A URL with no scheme cannot name an intent target, so it loads in place.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }

                        emptyString();
                        // Caught exceptions also load in place, which keeps a bad URL from
                        // escaping the callback.
                        matchesIntentPrefix = url.startsWith(CodecUtil.decode(decodePayload("")));
                    } catch (Exception exception) {
                        break loadInView;
                    }

                    emptyString();
                    Collections.emptySet();
                    // Decoded once and used twice, in the condition chain and after it.
                    String lastPrefix = CodecUtil.decode(decodePayload(""));
                    try {
                        if (!matchesIntentPrefix) {
                            emptyString();
                            if (!url.startsWith(CodecUtil.decode(decodePayload("")))) {
                                emptyString();
                                Locale.getDefault();
                                if (!url.startsWith("")) {
                                    emptyString();
                                    TimeUnit.values();
                                    if (!url.startsWith(CodecUtil.decode(decodePayload("")))) {
                                        emptyString();
                                        Thread.yield();
                                        if (!url.startsWith(CodecUtil.decode(decodePayload("")))) {
                                            emptyString();
                                            if (!url.startsWith(CodecUtil.decode(decodePayload("")))) {
                                                emptyString();
                                                Calendar.getInstance();
                                                if (!url.startsWith(CodecUtil.decode(decodePayload("")))) {
                                                    emptyString();
                                                    placeholder("", "");
                                                    if (!url.startsWith(CodecUtil.decode(decodePayload("")))
                                                            && !url.startsWith(lastPrefix)) {
                                                        emptyString();
                                                        SystemClock.elapsedRealtime();
                                                        if (!url.startsWith(CodecUtil.decode(decodePayload("")))) {
                                                            // A URL starting with none of the chained prefixes
                                                            // is consumed here: true is returned and nothing is
                                                            // loaded or started.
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

                        url.startsWith(lastPrefix);
                        emptyString();
                        placeholder("", "");
                        // The intent carries the decoded action and the parsed URI as its data,
                        // and the configurator's context starts it.
                        String action = CodecUtil.decode(decodePayload(""));
                        Intent intent = new Intent(action, uri);
                        ((WebViewConfigurator) this.target).context.startActivity(intent);
                        return true;
                    } catch (Exception exception) {
                        // No app could take the URL; load it in the view instead
                    }
                }

                // Reached by every break out of loadInView and by a failed startActivity, so each
                // of those URLs loads in this view.
                WebViewConfigurator controller = (WebViewConfigurator) this.target;
                controller.currentProgress = 0;
                ProgressBar progressBar = controller.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                // The bar animates from 0 toward 95 during the load; onPageFinished in this mode
                // hides it again.
                controller.animateProgress(0, 95, 400);
                return false;
            }
        }
    }
}
