/*
 * Keeps the running Application in a static field for code without a Context; instance stays null
 * until onCreate runs.
 */
package app.startup;

import android.app.Application;

public class MainApplication extends Application {
    public static MainApplication instance;
    public static boolean ready;
    public static boolean loaded;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
