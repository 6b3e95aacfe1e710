package app.startup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class WebShellActivityTest {
    @Test
    public void startLoadsHome() {
        AppConfig.homeUrl = "https://example.org/";
        WebShellActivity a = Robolectric.buildActivity(WebShellActivity.class).setup().get();
        System.out.println("URL " + a.x5WebView.getUrl() + " view " + a.x5WebView.getView());
        assertEquals(View.GONE, a.defaultWebView.getVisibility());
    }
}
