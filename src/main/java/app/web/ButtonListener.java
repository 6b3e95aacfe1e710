/*
 * Click handler that connects a plain view in ConfirmDialog to the dialog's cancel or confirm
 * listener.
 */
package app.web;

import android.content.DialogInterface;
import android.view.View;

// A ConfirmDialog button: 0 (the first) cancels, 1 (the second) confirms; either dismisses the dialog.
public final class ButtonListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final int which;

    public ButtonListener(ConfirmDialog dialog, int which) {
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first closes the dialog even when no listener is set or the listener throws.
        dialog.dismiss();
        DialogInterface.OnClickListener listener = which == 0 ? dialog.cancelListener : dialog.confirmListener;
        if (listener != null) {
            // Index 0 maps to BUTTON_NEGATIVE and any other index to BUTTON_POSITIVE, matching the
            // platform's dialog constants.
            listener.onClick(dialog, which == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
        }
    }
}
