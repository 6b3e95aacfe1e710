/*
 * Copies every value of a progress animation into both the owner's progress field and its bar, so
 * AnimatorEndListener can later read the final value.
 */
package app.webview;

import android.animation.ValueAnimator;

// Moves the progress bar of a WebViewConfigurator (mode 1) or a BrowserHolder (mode 0).
public final class ProgressListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public ProgressListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animators are built with ValueAnimator.ofInt, so the value is an Integer; a float
        // animator would fail this cast.
        int value = (Integer) animation.getAnimatedValue();
        // Mode 1 casts to WebViewConfigurator and every other mode to BrowserHolder; a target of
        // the wrong type throws ClassCastException.
        if (mode == 1) {
            WebViewConfigurator configurator = (WebViewConfigurator) target;
            configurator.currentProgress = value;
            configurator.progressBar.setProgress(value);
        } else {
            BrowserHolder holder = (BrowserHolder) target;
            holder.progress = value;
            holder.progressBar.setProgress(value);
        }
    }
}
