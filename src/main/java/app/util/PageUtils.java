/*
 * Holds a shared text zoom percentage, 100 by default, and paints one colour on the title bar and
 * the status bar.
 */
package app.util;

import app.shell.R;
import app.startup.WebShellActivity;

public final class PageUtils {
    public static int textZoom = 100;

    // Colours the title bar and the status bar.
    public static void applyThemeColor(WebShellActivity activity, int color) {
        activity.findViewById(R.id.l70t).setBackgroundColor(color);
        activity.getWindow().setStatusBarColor(color);
    }
}
