// Stand-in for e.n_2, an obfuscated AndroidX base activity that ships only inside an AAR:
// here it is a plain android.app.Activity.
package e;

import android.app.Activity;

public class n_2 extends Activity {
}
