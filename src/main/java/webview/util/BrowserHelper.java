/*
 * One shared static int that any code may read or set; it starts at zero.
 */
package webview.util;

public final class BrowserHelper {
    // The screen width in pixels, set when the main screen starts.
    public static int count;
}
