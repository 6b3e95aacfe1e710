/*
 * Shows a fixed-width confirmation dialog built from a layout with a plain-text message, an HTML
 * message and two text buttons. If window setup fails, it reports the error in a separate alert
 * instead. Callers set the public text fields after construction and before the first show,
 * because onCreate, which runs on that first show, copies them into the views. The constructor
 * takes the window width from a dimension resource and wraps the height to its content. The
 * one-argument form cannot be cancelled, while the two-argument form closes on back or an outside
 * tap. show refuses to display over a finishing or destroyed activity.
 */
package app.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.shell.R;

public final class ConfirmDialog extends Dialog {

    /**
     * Used by onCreate to inflate the layout and by show, which casts it to Activity, so it must
     * be an Activity or null.
     */
    public final Context context;
    /**
     * width and height start at 0 and 300 and keep those values only if a constructor's try block
     * fails before reassigning them; onCreate passes both to the content's layout params. For
     * example, if the dimension lookup throws, the content is added at width 0 and height 300.
     */
    public int width;
    public int height;
    /**
     * Read once in onCreate, so changes made after the first show never reach the views.
     */
    public CharSequence message;
    /**
     * Parsed with Html.fromHtml into its own text view, separate from message.
     */
    public String htmlMessage;
    public String secondButtonText;
    public String firstButtonText;
    public DialogInterface.OnClickListener confirmListener;
    public DialogInterface.OnClickListener cancelListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.f4cr);
        width = 0;
        height = 300;
        message = null;
        htmlMessage = null;
        secondButtonText = null;
        firstButtonText = null;
        confirmListener = null;
        cancelListener = null;
        this.context = context;
        try {
            context.getResources();
            Window window = getWindow();
            // The width is in pixels from a dimension resource, so it follows screen density; the
            // same value goes to the window attributes here and to the content view in onCreate.
            width = context.getResources().getDimensionPixelSize(R.dimen.c1n3);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // Back presses and outside taps are ignored, so this dialog stays up until it is
            // dismissed in code.
            setCanceledOnTouchOutside(false);
            setCancelable(false);

        }catch (Exception ex){
            // Any setup failure is shown to the user rather than thrown, and the dialog keeps its
            // default width and height.
            showAlert(context,ex.getLocalizedMessage());
        }
    }

    /**
     * Same setup as the one-argument constructor, except that back presses and outside taps cancel
     * the dialog.
     */
    public ConfirmDialog(Context context,int flags) {
        super(context, R.style.f4cr);
        width = 0;
        height = 300;
        message = null;
        htmlMessage = null;
        secondButtonText = null;
        firstButtonText = null;
        confirmListener = null;
        cancelListener = null;
        this.context = context;

        try {
            context.getResources();
            Window window = getWindow();
            width = context.getResources().getDimensionPixelSize(R.dimen.c1n3);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            setCanceledOnTouchOutside(true);
            setCancelable(true);

        }catch (Exception ex){
            showAlert(context,ex.getLocalizedMessage());
        }
    }


    /**
     * Returns without doing anything on a null context. Title, icon and button text come from
     * resources, and the window type is set to TYPE_SYSTEM_ALERT before show, since a window's
     * type must be fixed before it is added.
     */
    public static  void showAlert(Context context,String msg){
        if(context==null) return;
        AlertDialog.Builder builder=new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.jina))
                .setMessage(msg)
                .setIcon(R.drawable.ww1j)
                .setPositiveButton(context.getString(R.string.slw2),new AlertButtonListener());
        AlertDialog dialog=builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Any exception from the base dismiss is swallowed, so callers can dismiss without first
     * checking the dialog's state.
     */
    @Override
    public final void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {}
    }

    /**
     * Runs on first show. Each button gets a ButtonListener holding this dialog and index 0 or 1,
     * and the content is added at the width and height chosen in the constructor.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View content = View.inflate(context, R.layout.wh44, null);
        TextView firstButton = content.findViewById(R.id.idqf);
        TextView messageView = content.findViewById(R.id.v9wj);
        TextView secondButton = content.findViewById(R.id.n8mb);
        TextView htmlView = content.findViewById(R.id.mdvj);
        htmlView.setText(Html.fromHtml(htmlMessage));
        messageView.setText(message);
        firstButton.setOnClickListener(new ButtonListener(this,0));
        secondButton.setOnClickListener(new ButtonListener(this,1));
        firstButton.setText(firstButtonText);
        secondButton.setText(secondButtonText);
        addContentView(content, new ViewGroup.LayoutParams(width, height));
    }

    /**
     * Skips showing when the activity is finishing or destroyed, because a window cannot be added
     * for such an activity; a null context falls through to the base show.
     */
    @Override
    public final void show() {
        Activity ac = (Activity) context;
        if (ac != null) {
            if (ac.isFinishing()) {
                return;
            }
            if (ac.isDestroyed()) {
                return;
            }
        }
        super.show();
    }

}
