/*
 * Runnable whose mode picks the job, with owner and arg cast to the types that mode needs.
 */
package app.tasks;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;

import app.startup.WebShellActivity;
import app.web.DownloadHandler;

/**
 * Work handed to another thread: 9 hands a download link to the browser, 10 grants a web
 * permission request the resources it asks for.
 */
public final class DeferredTask implements Runnable {
    public final Object owner;
    public final int mode;
    public final Object arg;

    public DeferredTask(Object owner, int mode, Object arg) {
        this.owner = owner;
        this.mode = mode;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (mode) {
            case 9:
                // Mode 9 needs owner to be a DownloadHandler and arg a URL string; launchBrowser
                // doesn't catch a missing handler app.
                WebShellActivity.launchBrowser(((DownloadHandler) owner).owner, (String) arg);
                break;
            default:
                // Every mode other than 9 treats arg as a permission request and grants all the
                // resources it lists; any other arg type throws ClassCastException.
                PermissionRequest request = (PermissionRequest) arg;
                request.grant(request.getResources());
                break;
        }
    }
}
