/*
 * Sets up the system web view and animates its progress bar. The constructor enables JavaScript
 * and DOM storage and installs the page client. animateProgress replaces any running animation
 * with one between two values. ProgressListener copies each value into progress and the bar, and
 * AnimatorEndListener hides the bar at 100. Mode 0, passed to both listeners, tells them their
 * target is a BrowserHolder.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.startup.WebShellActivity;
import app.web.WebPageClient2;

/**
 * The system WebView's counterpart of {@link WebViewConfigurator}.
 */
public final class BrowserHolder {
    public final WebShellActivity shell;
    public final WebView contentView;
    public final ProgressBar progressBar;
    public final Activity activity;
    public ValueAnimator progressAnimator;
    /**
     * Last value written by the animation, which AnimatorEndListener compares with 100.
     */
    public int progress = 0;

    public BrowserHolder(WebShellActivity shell, WebView contentView, ProgressBar progressBar, Activity activity) {
        this.shell = shell;
        this.contentView = contentView;
        this.progressBar = progressBar;
        this.activity = activity;
        WebSettings settings = contentView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        contentView.setWebViewClient(new WebPageClient2(1, this));
    }

    public final void animateProgress(int from, int to, int durationMs) {
        // The old animator's update listeners are removed before cancelling, so it can't write a
        // stale value after the new one starts; its end listener still runs on cancel.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressListener(0, this));
        progressAnimator.addListener(new AnimatorEndListener(0, this));
        progressAnimator.setDuration(durationMs);
        // Decelerating: the bar moves quickly at first and slows as it nears the target value.
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
