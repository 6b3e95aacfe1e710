/*
 * Gives out one lazily built Dispatcher: execute hands tasks to a cached thread pool, which reuses
 * idle threads and adds new ones as needed, and post queues tasks on the main thread's looper.
 * getInstance is synchronized, so concurrent first calls create only one instance.
 */
package webview.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs work on a background thread or on the main thread.
public final class Dispatcher {
    private static Dispatcher instance;
    private final ExecutorService background = Executors.newCachedThreadPool();

    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    public void execute(Runnable task) {
        background.execute(task);
    }

    public void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
