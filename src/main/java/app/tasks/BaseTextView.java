/*
 * A TextView subclass that adds nothing; it offers only the constructor used when inflating from
 * XML.
 */
package app.tasks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BaseTextView extends TextView {

    public BaseTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
