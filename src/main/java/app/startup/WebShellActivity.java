/*
 * Hosts the browser screen. onCreate binds the views and uses AppConfig.useX5 to pick either the
 * X5 or the system web view. It wires that view's clients, hides the other view, sets the toolbar
 * and loads the home page. Every navigation method branches on the same flag, so only the chosen
 * view is driven. A file chooser started by showOptionsDialog comes back through onActivityResult,
 * which answers whichever upload callback is pending and clears it. Static helpers judge a URL's
 * scheme and open links in other apps.
 */
package app.startup;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.ValueCallback;

import app.config.AppConfig;
import app.shell.R;
import app.util.MessageUtil;
import app.web.DownloadHandler;
import app.web.FileChooserClient;
import app.web.HideOnClickListener;
import app.web.SubmitOnEnterListener;
import app.web.WebPageClient;
import app.web.WebPageClient2;
import app.web.X5ButtonBridge;
import app.webview.BrowserHolder;
import app.webview.WebViewConfigurator;
import app.webview.touch.TouchTrackingWebView;
import app.webview.touch.TouchWebView;
import webview.util.BrowserHelper;

/**
 * The main screen: a web view (the X5 engine, or the system one) under a title bar and an
 * address bar.
 */
public class WebShellActivity extends Activity {
    public static final int FILE_CHOOSER_REQUEST = 1;

    public final Activity hostActivity = this;
    public final Handler delayedHandler = new Handler(Looper.getMainLooper());
    public TouchTrackingWebView x5WebView;
    public TouchWebView defaultWebView;
    public EditText addressInput;
    public View offlineLayer;
    public PopupWindow menuPopup;
    public TextView titleView;
    public View toolbar;
    public View backButton;
    public View forwardButton;
    public ValueCallback<Uri[]> nativeUploadCallback;
    public ValueCallback<Uri> uploadCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k2vb);
        BrowserHelper.count = getResources().getDisplayMetrics().widthPixels;
        x5WebView = findViewById(R.id.x5wv);
        defaultWebView = findViewById(R.id.s2wv);
        addressInput = findViewById(R.id.a5dx);
        offlineLayer = findViewById(R.id.o4fl);
        titleView = findViewById(R.id.t6hv);
        toolbar = findViewById(R.id.y2rw);
        backButton = findViewById(R.id.r8bk);
        forwardButton = findViewById(R.id.w3fd);
        ProgressBar progressBar = findViewById(R.id.p9gs);
        addressInput.setOnKeyListener(new SubmitOnEnterListener(this));
        offlineLayer.setOnClickListener(new HideOnClickListener(this, false, 0));
        backButton.setOnClickListener(v -> goBack());
        forwardButton.setOnClickListener(v -> goForward());
        TextView menuText = new TextView(this);
        menuText.setText(R.string.h2an);
        // The popup wraps one text view sized to its content; it is built here but not shown.
        menuPopup = new PopupWindow(menuText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (AppConfig.useX5) {
            new WebViewConfigurator(this, x5WebView, progressBar, this);
            // Page scripts reach this bridge as the global object x5Buttons.
            x5WebView.addJavascriptInterface(new X5ButtonBridge(this), "x5Buttons");
            defaultWebView.setVisibility(View.GONE);
            // The clients are replaced here only when the toolbar is hidden.
            if (!AppConfig.showToolbar) {
                x5WebView.setWebViewClient(new WebPageClient(0, this));
                x5WebView.setWebChromeClient(new FileChooserClient(this));
            }
        } else {
            // The BrowserHolder constructor enables JavaScript and DOM storage and installs a
            // WebPageClient2 in mode 1. When the toolbar is hidden, the next lines swap it for one
            // in mode 0, because a web view holds a single client.
            new BrowserHolder(this, defaultWebView, progressBar, this);
            defaultWebView.setDownloadListener(new DownloadHandler(this));
            x5WebView.setVisibility(View.GONE);
            if (!AppConfig.showToolbar) {
                defaultWebView.setWebViewClient(new WebPageClient2(0, this));
            }
        }
        // Applied after the engine is chosen; GONE removes the toolbar from layout rather than
        // just hiding it.
        setToolbarVisible(AppConfig.showToolbar);
        loadHomeUrl();
    }

    // Loads the home page, or shows the offline layer when there is no network.
    public void loadHomeUrl() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active; that case and an unconnected
        // network both show the offline layer and skip loading.
        if (network == null || !network.isConnected()) {
            offlineLayer.setVisibility(View.VISIBLE);
            return;
        }
        loadUrl(AppConfig.homeUrl);
    }

    /**
     * Goes to whichever view AppConfig.useX5 selects; if the flag changed after onCreate, the URL
     * would go to the view that was hidden.
     */
    public void loadUrl(String url) {
        if (AppConfig.useX5) {
            x5WebView.loadUrl(url);
        } else {
            defaultWebView.loadUrl(url);
        }
    }

    // Shows the page's address in the address bar.
    public void setAddressAndLoad(String address) {
        // Only the text changes; this method loads no page.
        addressInput.setText(address);
    }

    public void updateTitle(String title) {
        titleView.setText(title);
    }

    public void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateNavButtons() {
        // Reads the history of the active view; call it after each navigation so the buttons match
        // that view's history.
        backButton.setEnabled(AppConfig.useX5 ? x5WebView.canGoBack() : defaultWebView.canGoBack());
        forwardButton.setEnabled(AppConfig.useX5 ? x5WebView.canGoForward() : defaultWebView.canGoForward());
    }

    private void goBack() {
        if (AppConfig.useX5) {
            x5WebView.goBack();
        } else {
            defaultWebView.goBack();
        }
    }

    private void goForward() {
        if (AppConfig.useX5) {
            x5WebView.goForward();
        } else {
            defaultWebView.goForward();
        }
    }

    // Lets the user pick a file for the page's upload field.
    public void showOptionsDialog() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go only to the superclass.
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return;
        }
        // A cancelled pick or missing data gives null, and the pending callback is still answered
        // with that null.
        Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (nativeUploadCallback != null) {
            // The array-style callback gets a one-element array. Each callback is cleared after
            // use, so a later result can't answer the same upload twice.
            nativeUploadCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
            nativeUploadCallback = null;
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(picked);
            uploadCallback = null;
        }
    }

    // True when the app may write to storage; otherwise asks for it.
    public boolean checkStoragePermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Returns false right away, even if the user grants the request later under code 2, so the
        // caller has to try again.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        return false;
    }

    public static boolean isAllowedScheme(WebShellActivity activity, String url) {
        return url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:");
    }

    // Opens the link outside the app.
    public static void launchBrowser(Activity activity, String url) {
        // Nothing is caught here: if no app handles the URL, ActivityNotFoundException reaches the
        // caller, unlike in openExternalUri.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // Hands a link of another scheme to the app that takes it.
    public static void openExternalUri(WebShellActivity activity, String url) {
        try {
            // When no app takes the URL, a toast is shown instead of throwing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            MessageUtil.showMessage(activity, activity.getString(R.string.n3ap));
        }
    }
}
