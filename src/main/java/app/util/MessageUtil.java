/*
 * Shows a message as a long toast; it needs a thread with a Looper, normally the main one.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public final class MessageUtil {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
