/*
 * Dialog button listener that settles a page's JavaScript dialog; the mode is fixed per button,
 * and the pressed index is ignored.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

// Answers a page's dialog: an even mode cancels it, an odd one confirms it.
public final class JsResultHandler implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int mode;

    public JsResultHandler(JsResult result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Parity decides: 0 and 2 cancel, 1 and 3 confirm. A negative odd mode gives remainder -1,
        // so it confirms too.
        if (mode % 2 == 0) {
            result.cancel();
        } else {
            result.confirm();
        }
    }
}
