/*
 * Shared helpers for the Robolectric tests. reset puts back every static setting and shared object
 * the app reads. start picks the engine and toolbar, then launches WebShellActivity with a
 * launcher intent. ScriptLog is a WebView shadow that records each evaluated script in a static
 * list. These values are static and outlive a single test, so reset has to run before each test
 * that depends on them.
 */
package app;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.startup.MainApplication;
import app.startup.WebShellActivity;
import app.util.PageUtils;
import camera.CameraManager;

/** Puts the app's static settings back and starts the main screen as Android does. */
public final class TestSupport {

    /**
     * Without this, settings, camera objects and recorded scripts from the previous test would
     * leak into the next one; ready and both camera fields go back to false and null.
     */
    public static void reset() {
        AppConfig.homeUrl = "https://home.test/";
        AppConfig.useX5 = true;
        AppConfig.showToolbar = false;
        AppConfig.inAppUrlKeywords = "";
        AppConfig.customScript = "";
        AppConfig.themeColor = "";
        AppConfig.showMenuInFullscreen = false;
        AppConfig.disableFullscreen = false;
        AppConfig.prefs = null;
        PageUtils.textZoom = 100;
        MainApplication.ready = false;
        CameraManager.camera = null;
        CameraManager.instance = null;
        ScriptLog.scripts.clear();
    }

    /**
     * The flags are set before building because setup drives the activity through create, start
     * and resume in one go.
     */
    public static WebShellActivity start(boolean x5, boolean toolbar) {
        AppConfig.useX5 = x5;
        AppConfig.showToolbar = toolbar;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WebShellActivity.class, launcher).setup().get();
    }

    // The system WebView that the X5 view runs on when no X5 core is installed.
    public static WebView inner(WebShellActivity activity) {
        return (WebView) activity.x5WebView.getView();
    }

    /** Keeps every script that a web view is asked to run. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static so tests can read it without reaching the shadow instance; it keeps growing
         * across tests until reset clears it.
         */
        public static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // After recording, the call still goes on to ShadowWebView, so its usual handling of
            // the script and callback is kept.
            super.evaluateJavascript(script, callback);
        }
    }
}
