// Stand-in for e.g_2, an obfuscated AndroidX helper that an activity creates with itself:
// here it only holds that activity.
package e;

import android.app.Activity;

public final class g_2 {
    public final Activity activity;

    public g_2(Activity activity) {
        this.activity = activity;
    }
}
