/*
 * Thin wrappers over the platform permission calls: one checks a permission for this process's pid
 * and uid, the other requests permissions.
 */
package app.permissions;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public final class ShareHelper {

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // Request code 1 is what the activity's onRequestPermissionsResult receives.
        activity.requestPermissions(permissions, 1);
    }
}
