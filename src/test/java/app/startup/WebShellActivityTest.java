/*
 * Robolectric tests of the web shell screen on both engines: the X5 view and the system WebView.
 * They cover start-up loading, the offline layer, the address bar, link routing, page-finished
 * work, the browser-style toolbar, titles, downloads and the stored text zoom. Each test resets
 * static settings, and TestSupport.start picks the engine and toolbar before launching. ScriptLog
 * is installed as the WebView shadow so that evaluated scripts can be checked. Loads on the X5
 * view are read from the system WebView returned by TestSupport.inner.
 */
package app.startup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.Predicate;

import app.TestSupport;
import app.config.AppConfig;
import app.util.PageUtils;
import app.web.WebPageClient;
import app.web.WebPageClient2;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScriptLog.class)
public class WebShellActivityTest {

    @Before
    public void setUp() {
        // Static settings and the script log would otherwise carry over from the test before.
        TestSupport.reset();
    }

    @Test
    public void startLoadsTheHomeUrlOnEitherEngine() {
        WebShellActivity x5 = TestSupport.start(true, false);
        // The X5 view's load shows up on the shadow of the system WebView underneath it.
        assertEquals("https://home.test/", shadowOf(TestSupport.inner(x5)).getLastLoadedUrl());
        assertEquals(View.GONE, x5.defaultWebView.getVisibility());
        // The X5 view is set never to allow mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, x5.x5WebView.getSettings().getMixedContentMode());

        // A second activity in the same test; start sets useX5 again, so the first launch's value
        // does not leak into it.
        WebShellActivity system = TestSupport.start(false, false);
        assertEquals("https://home.test/", shadowOf(system.defaultWebView).getLastLoadedUrl());
        assertEquals(View.GONE, system.x5WebView.getVisibility());
    }

    @Test
    public void offlineLayerShowsWithoutNetworkAndATapRetries() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection at start-up; the original network
        // info is kept so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebShellActivity activity = TestSupport.start(true, false);
        assertEquals(View.VISIBLE, activity.offlineLayer.getVisibility());
        // Nothing is loaded while the app is offline.
        assertNull(shadowOf(TestSupport.inner(activity)).getLastLoadedUrl());

        // The network is restored before the tap, so the retry hides the layer and loads the home
        // URL.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.offlineLayer.performClick();
        assertEquals(View.GONE, activity.offlineLayer.getVisibility());
        assertEquals("https://home.test/", shadowOf(TestSupport.inner(activity)).getLastLoadedUrl());
    }

    @Test
    public void enterInTheAddressBarLoadsIt() {
        WebShellActivity activity = TestSupport.start(true, true);
        activity.addressInput.setText("https://typed.test/");
        // Only the key-down event for Enter is dispatched, and that alone must trigger the load.
        activity.addressInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://typed.test/", shadowOf(TestSupport.inner(activity)).getLastLoadedUrl());
    }

    @Test
    public void appLookLinkRulesOnBothEngines() {
        WebShellActivity x5 = TestSupport.start(true, false);
        // Each engine uses its own client class, WebPageClient for X5 and WebPageClient2 for the
        // system view, and both are held to the same rules.
        WebPageClient x5Client = (WebPageClient) x5.x5WebView.getWebViewClient();
        checkLinkRules(x5, url -> x5Client.shouldOverrideUrlLoading(x5.x5WebView, url));

        WebShellActivity system = TestSupport.start(false, false);
        WebPageClient2 systemClient = (WebPageClient2) shadowOf(system.defaultWebView).getWebViewClient();
        checkLinkRules(system, url -> systemClient.shouldOverrideUrlLoading(system.defaultWebView, url));
    }

    private void checkLinkRules(WebShellActivity activity, Predicate<String> override) {
        // A false return means the web view keeps the link; with no keywords set, an ordinary
        // https link stays in the app.
        AppConfig.inAppUrlKeywords = "";
        assertFalse(override.test("https://any.test/page"));

        // Keywords are comma separated and matched regardless of case: HOME.test matches
        // home.test, so that link stays in the app and no activity starts, while a link matching
        // no keyword goes out as an ACTION_VIEW intent.
        AppConfig.inAppUrlKeywords = "nothing.test,HOME.test";
        assertFalse(override.test("https://home.test/page"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(override.test("https://away.test/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://away.test/", browser.getDataString());

        // A tel link is handed to another app with its URI unchanged.
        assertTrue(override.test("tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checking on, an intent that no app resolves fails to start, so the client
        // shows a toast and still reports the link as handled; checking is switched off again so
        // later starts succeed.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(override.test("nothing-takes-this:1"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).checkActivities(false);
    }

    @Test
    public void appLookPageFinishedSetsNavButtonsScriptAndThemeColour() {
        AppConfig.customScript = "window.custom = 1;";
        WebShellActivity activity = TestSupport.start(true, false);
        // canGoBack is true while canGoForward keeps the shadow's default, so one nav button must
        // end up enabled and the other disabled.
        shadowOf(TestSupport.inner(activity)).setCanGoBack(true);
        activity.x5WebView.setDrawingCacheEnabled(true);
        // onPageFinished is called directly instead of waiting for a real load.
        activity.x5WebView.getWebViewClient().onPageFinished(activity.x5WebView, "https://home.test/");

        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        assertTrue(TestSupport.ScriptLog.scripts.contains("window.custom = 1;"));
        // A message with what 0 is left queued on delayedHandler.
        assertTrue(activity.delayedHandler.hasMessages(0));
        int titleBarColour = ((ColorDrawable) activity.findViewById(app.shell.R.id.l70t).getBackground()).getColor();
        // The title bar must have moved away from 0xff1565c0, and the status bar must take the
        // same colour.
        assertNotEquals(0xff1565c0, titleBarColour);
        assertEquals(titleBarColour, activity.getWindow().getStatusBarColor());
        activity.backButton.performClick();
        // The back button must reach the inner WebView's goBack exactly once.
        assertEquals(1, shadowOf(TestSupport.inner(activity)).getGoBackInvocations());
    }

    @Test
    public void browserLookOnBothEngines() {
        WebShellActivity x5 = TestSupport.start(true, true);
        com.tencent.smtt.sdk.WebViewClient x5Client = x5.x5WebView.getWebViewClient();
        // One flag per engine; each engine's client must cancel its SSL error handler.
        boolean[] cancelled = {false, false};
        checkBrowserLook(x5, url -> x5Client.onPageStarted(x5.x5WebView, url, null),
                url -> x5Client.shouldOverrideUrlLoading(x5.x5WebView, url),
                url -> x5Client.onPageFinished(x5.x5WebView, url));
        // The error argument is null; only the handler's cancel matters here.
        x5Client.onReceivedSslError(x5.x5WebView, new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
            public void proceed() { }
            public void cancel() { cancelled[0] = true; }
        }, null);

        WebShellActivity system = TestSupport.start(false, true);
        WebView view = system.defaultWebView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        checkBrowserLook(system, url -> client.onPageStarted(view, url, null),
                url -> client.shouldOverrideUrlLoading(view, url), url -> client.onPageFinished(view, url));
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() { cancelled[1] = true; }
        }, null);
        // Both flags true shows that both clients cancelled rather than proceeded.
        assertArrayEquals(new boolean[]{true, true}, cancelled);
    }

    // Page start shows the address; a link runs the progress to 95 and loads; page finished hides the bar.
    private void checkBrowserLook(WebShellActivity activity, Consumer<String> started, Predicate<String> override,
                                  Consumer<String> finished) {
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        started.accept("https://started.test/");
        // The address bar shows the URL of the page that has started.
        assertEquals("https://started.test/", activity.addressInput.getText().toString());

        ProgressBar bar = activity.findViewById(app.shell.R.id.p9gs);
        // Returning false leaves the load to the web view while the progress bar appears.
        assertFalse(override.test("https://next.test/"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Advancing the main looper clock by one second lets the timed progress steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(95, bar.getProgress());

        finished.accept("https://next.test/");
        // Page finished hides the bar whatever progress it reached.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void titleGoesIntoTheTitleBar() {
        WebShellActivity activity = TestSupport.start(true, true);
        // The title arrives through the X5 chrome client.
        activity.x5WebView.getWebChromeClient().onReceivedTitle(activity.x5WebView, "A page");
        assertEquals("A page", activity.titleView.getText().toString());
    }

    @Test
    public void downloadLinkIsHandedToTheBrowser() {
        WebShellActivity activity = TestSupport.start(false, false);
        shadowOf(activity.defaultWebView).getDownloadListener()
                .onDownloadStart("https://files.test/a.zip", "agent", "", "application/zip", 10);
        // The hand-off to the browser is posted to the main looper, so the looper must run before
        // the started intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://files.test/a.zip", browser.getDataString());
    }

    @Test
    public void storedTextZoomBelowFiftyIsReset() {
        // Stores 30 under the same preference file and key the app reads at start-up; 30 is below
        // the 50 limit.
        RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_MULTI_PROCESS).edit().putInt("", 30).commit();
        WebShellActivity activity = TestSupport.start(true, false);
        // A stored value below 50 is replaced by 100 in three places: the static, the saved
        // preference and the X5 view's settings.
        assertEquals(100, PageUtils.textZoom);
        assertEquals(100, AppConfig.prefs.getInt("", 0));
        assertEquals(100, activity.x5WebView.getSettings().getTextZoom());
    }
}
