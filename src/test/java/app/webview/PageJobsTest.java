/*
 * Robolectric tests of what a web page can ask the shell to do on the X5 engine. They cover
 * JavaScript alerts and confirms, fullscreen video, file choosing and web permission requests.
 * They also cover the JsBridge and X5ButtonBridge methods exposed to scripts, and
 * ConfirmDialog.showAlert. The bridges are fetched from the inner system WebView's shadow by the
 * names they were registered under. Answer records which JsResult method a dialog button called.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import app.TestSupport;
import app.config.AppConfig;
import app.shell.R;
import app.startup.MainApplication;
import app.startup.WebShellActivity;
import app.web.ConfirmDialog;
import app.web.X5ButtonBridge;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    private static final class Answer implements JsResult {
        /**
         * Stays null until a dialog button answers, so a missed answer shows up as null.
         */
        String given;
        public void cancel() { given = "cancel"; }
        public void confirm() { given = "confirm"; }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void alertAndConfirmGoThroughConfirmDialog() {
        WebShellActivity activity = TestSupport.start(true, true);
        WebChromeClient chrome = activity.x5WebView.getWebChromeClient();

        Answer alert = new Answer();
        // A true return means the client shows its own dialog instead of the engine's default one.
        assertTrue(chrome.onJsAlert(activity.x5WebView, "https://home.test/", "Hello", alert));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message and the Notice title go into the custom dialog's text views; its button then
        // confirms the result and dismisses the dialog.
        assertEquals("Hello", ((TextView) dialog.findViewById(R.id.mdvj)).getText().toString());
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.v9wj)).getText().toString());
        dialog.findViewById(R.id.n8mb).performClick();
        assertEquals("confirm", alert.given);
        assertFalse(dialog.isShowing());

        Answer confirm = new Answer();
        chrome.onJsConfirm(activity.x5WebView, "https://home.test/", "Sure?", confirm);
        Dialog second = ShadowDialog.getLatestDialog();
        // The confirm dialog adds a Cancel button, which answers cancel and closes the dialog.
        assertEquals("Cancel", ((TextView) second.findViewById(R.id.idqf)).getText().toString());
        second.findViewById(R.id.idqf).performClick();
        assertEquals("cancel", confirm.given);
        assertFalse(second.isShowing());
    }

    @Test
    public void fullscreenVideoShowsAndHidesTheCustomView() {
        // With this flag on, entering fullscreen also opens the menu popup, which must close by
        // itself within five seconds.
        AppConfig.showMenuInFullscreen = true;
        WebShellActivity activity = TestSupport.start(true, true);
        WebChromeClient chrome = activity.x5WebView.getWebChromeClient();
        boolean[] hidden = {false};
        View video = new View(activity);

        // Entering fullscreen adds the video view to the window's decor view and hides the X5
        // view.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        assertTrue(activity.menuPopup.isShowing());
        // Advances the main looper clock by five seconds so the popup's delayed dismissal runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.menuPopup.isShowing());

        // Leaving fullscreen removes the video view, calls the given callback, and shows the X5
        // view and toolbar again.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }

    @Test
    public void pickedFileOrNullReachesThePage() {
        WebShellActivity activity = TestSupport.start(true, false);
        WebChromeClient chooser = activity.x5WebView.getWebChromeClient();
        // Array holders let the callbacks store the value they are given.
        Uri[][] files = {null};
        chooser.onShowFileChooser(activity.x5WebView, value -> files[0] = value, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The pick is wrapped as EXTRA_INTENT of the started intent, and even with null chooser
        // parameters it asks for ACTION_GET_CONTENT.
        Intent pick = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://files.test/1");
        // The started intent itself is passed back as the request the result answers.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, files[0]);

        // Starts non-null so the test can see the cancelled pick overwrite it with null.
        Uri[] single = {picked};
        chooser.openFileChooser(value -> single[0] = value, "*/*", "");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The older single-file callback receives null when the pick is cancelled.
        assertNull(single[0]);
    }

    @Test
    public void webPermissionRequestIsGranted() {
        WebShellActivity activity = TestSupport.start(true, true);
        String[][] granted = {null};
        activity.x5WebView.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://home.test/"); }
            public String[] getResources() { return new String[]{"android.webkit.resource.VIDEO_CAPTURE"}; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { }
        });
        // The request is granted with exactly the resources it asked for.
        assertArrayEquals(new String[]{"android.webkit.resource.VIDEO_CAPTURE"}, granted[0]);
    }

    @Test
    public void downSavesTheFileAndSaysWhere() throws Exception {
        WebShellActivity activity = TestSupport.start(true, false);
        // The storage permission is granted first so that down is allowed to write.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JsBridge bridge = (JsBridge) shadowOf(TestSupport.inner(activity)).getJavascriptInterface("");
        byte[] data = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The extension detected from the bytes is appended to the given name, so
        // target/down-test.png is saved as target/down-test.png.png; any file left from an earlier
        // run is deleted first.
        File saved = new File("target/down-test.png.png");
        saved.delete();

        // The data URL is base64 decoded, and the file must hold exactly those bytes.
        bridge.down("data:image/png;base64," + Base64.getEncoder().encodeToString(data), "target/down-test.png");
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to "));

        // Clearing toasts first means the next check sees only what the following call shows.
        ShadowToast.reset();
        // A name that climbs out of the directory with .. writes nothing and shows no toast text.
        bridge.down("data:image/png;base64,AA==", "../escape.png");
        assertFalse(new File("../escape.png").exists());
        assertEquals("", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A name without an extension writes nothing under that name and shows no toast text.
        bridge.down("data:image/png;base64,AA==", "target/no-extension");
        assertFalse(new File("target/no-extension").exists());
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getSourceSetsTheReadyFlag() {
        WebShellActivity activity = TestSupport.start(true, false);
        JsBridge bridge = (JsBridge) shadowOf(TestSupport.inner(activity)).getJavascriptInterface("");
        // Any other value leaves ready false; only the string that decodeText returns here sets
        // it.
        bridge.getSource("another value");
        assertFalse(MainApplication.ready);
        bridge.getSource(JsBridge.decodeText("x5bHlMSTZmHEkXRydWVmYcSRYWHEkw=="));
        assertTrue(MainApplication.ready);
    }

    @Test
    public void x5ButtonsActOnlyWithAnX5Core() {
        WebShellActivity activity = TestSupport.start(true, false);
        X5ButtonBridge buttons = (X5ButtonBridge) shadowOf(TestSupport.inner(activity)).getJavascriptInterface("x5Buttons");
        // With no X5 extension present, none of the four button callbacks may show a toast.
        assertNull(activity.x5WebView.getX5WebViewExtension());
        buttons.onCustomButtonClicked();
        buttons.onPageVideoClicked();
        buttons.onX5ButtonClicked();
        buttons.onLiteWndButtonClicked();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void showAlertShowsANoticeThatOkCloses() {
        WebShellActivity activity = TestSupport.start(true, false);
        // showAlert uses a standard AlertDialog titled Notice, and its positive button closes it.
        ConfirmDialog.showAlert(activity, "Careful");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(alert).getTitle().toString());
        assertEquals("Careful", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal finishes only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }
}
