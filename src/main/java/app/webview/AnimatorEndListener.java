/*
 * Runs when a progress animation ends, for either progress owner, with mode choosing the class the
 * target is cast to.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

// Hides the progress bar of a WebViewConfigurator (mode 1) or a BrowserHolder (mode 0) once it is full.
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object target;

    public AnimatorEndListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar bar = mode == 1 ? ((WebViewConfigurator) target).progressBar : ((BrowserHolder) target).progressBar;
        int progress = mode == 1 ? ((WebViewConfigurator) target).currentProgress : ((BrowserHolder) target).progress;
        // The bar stays visible when an animation ends short of 100, for instance one cancelled at
        // 60; it is hidden only once progress is complete.
        if (progress >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
