/*
 * Handles a click that retries loading after the app shows its offline layer: it hides that layer
 * on the host activity and asks the activity to load the home URL again. A shared AppConfig flag
 * can block the retry, and the force field set at construction lets a given listener ignore that
 * block. The static Base64 helper has no part in the click path.
 */
package app.web;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;

import java.util.concurrent.Executors;

import app.startup.WebShellActivity;
import app.config.AppConfig;

public final class HideOnClickListener implements View.OnClickListener {
    /**
     * Selects a branch in onClick, but every value leads to the same lock check and retry steps.
     */
    public final int mode;
    public final WebShellActivity host;
    public final boolean force;

    public static String tag() { return "ai3utflo2a0xc48yh0lnwbh1bdy9_9575"; }
    public static void noOp(String search, String replacement){}
    // Decodes a Base64 payload, keeps the part after the separator and unescapes it.
    public static String decodeBase64Text(String str) {
        String key;
        try {
            Parcel.obtain();
            // Invalid Base64, or a decoded text with no separator (parts[1] out of range), throws,
            // and the catch returns the input unchanged.
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String decoded = new String(bytes);
            tag();
            Executors.defaultThreadFactory();
            String[] parts = decoded.split("\u00fad\u0109");
            SystemClock.elapsedRealtime();
            // Only the segment between the first and second separator is kept; any later segments
            // are dropped.
            key = parts[1];
        } catch (Exception e) {
            tag();
            return str;
        }
        System.currentTimeMillis();
        tag();
        noOp("\\'", "\\'");
        tag();
        noOp("'", "'");
        // Unescaping runs in order: \' becomes ', a literal backslash-n becomes a newline, and a
        // literal backslash-r is removed, so it\'s\r\nok ends up as it's, a newline, then ok.
        key = key.replace("\\'", "'");
        System.nanoTime();
        tag();
        Runtime.getRuntime();
        tag();
        VelocityTracker.obtain();
        key = key.replace("\\n", "\n");
        Thread.currentThread();
        tag();
        Resources.getSystem();
        tag();
        noOp("", "");
        key = key.replace("\\r", "");
        SystemClock.uptimeMillis();
        tag();
        return key;
    }
    public HideOnClickListener(WebShellActivity activity, boolean force, int mode) {
        super();
        this.mode = mode;
        this.host = activity;
        this.force = force;
        tag();
    }

    // ── View.OnClickListener ─────────────────────────────────────────────────

    @Override
    public final void onClick(View view) {
        switch (mode){
            case 0:{
                // While offlineRetryLocked is set, only a listener built with force true may
                // retry; others return without touching the layer.
                if (AppConfig.offlineRetryLocked && !force) {
                    return;
                }
                host.offlineLayer.setVisibility(View.GONE);
                host.loadHomeUrl();
                tag();
                break;
            }
            default:{
                // Same lock rule and steps as mode 0.
                if (AppConfig.offlineRetryLocked && !force) {
                    return;
                }
                host.offlineLayer.setVisibility(View.GONE);
                host.loadHomeUrl();
                tag();

            }
        }
    }
}
