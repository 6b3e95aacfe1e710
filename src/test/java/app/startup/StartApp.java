/*
 * A single Robolectric test that either builds the scanner screen or launches the web shell with a
 * launcher intent. It then prints what each screen shows and asserts nothing.
 */
package app.startup;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;
import app.player.activity.FlashlightActivity;

/**
 * The start, kept out of the test run: Robolectric plays the host and launches the app's
 * launcher activity as Android would, then prints what the screen shows. -Dactivity=FlashlightActivity
 * starts the scanner instead; -Dhome.url=URL sets the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // If the property is absent, homeUrl keeps its current value.
        AppConfig.homeUrl = System.getProperty("home.url", AppConfig.homeUrl);
        // The constant goes first, so a missing property compares as false instead of throwing.
        if ("FlashlightActivity".equals(System.getProperty("activity"))) {
            // The controller stops after start, so the scanner has not resumed when its status
            // text is printed.
            FlashlightActivity scanner = Robolectric.buildActivity(FlashlightActivity.class).create().start().get();
            System.out.println("FlashlightActivity created: top bar, flash button and '"
                    + scanner.statusText.getText() + "' shown");
            try {
                // onResume is called by hand because the controller never resumed the activity;
                // catching the NullPointerException lets the run print the cause and end normally.
                scanner.onResume();
            } catch (NullPointerException e) {
                System.out.println("onResume stops at its hidden system service name (no decoder): " + e);
            }
            return;
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WebShellActivity shell = Robolectric.buildActivity(WebShellActivity.class, launcher).setup().get();
        // A visible X5 view is taken as the sign that the X5 engine was chosen; the URL is then
        // read from whichever view is in use.
        boolean x5 = shell.x5WebView.getVisibility() == View.VISIBLE;
        System.out.println("engine: " + (x5 ? "X5 (TBS, on the system WebView)" : "system WebView"));
        System.out.println("URL asked for: " + (x5 ? shell.x5WebView.getUrl() : shell.defaultWebView.getUrl()));
        System.out.println("title: '" + shell.titleView.getText() + "'");
        System.out.println("address bar shown: " + (shell.toolbar.getVisibility() == View.VISIBLE));
        System.out.println("offline layer shown: " + (shell.offlineLayer.getVisibility() == View.VISIBLE));
    }
}
