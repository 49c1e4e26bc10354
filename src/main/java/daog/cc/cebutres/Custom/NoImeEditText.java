/*
 * Keeps the system keyboard away from a text field in two ways: focus never opens it, and the
 * field does not report itself to input methods as a text editor.
 */
package daog.cc.cebutres.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** An EditText filled from the on-screen keypad only: it never brings up the soft keyboard. */
public class NoImeEditText extends EditText {

    public NoImeEditText(Context context) {
        super(context);
        // Focusing the field no longer opens the keyboard; the second constructor repeats this for
        // views inflated from XML.
        setShowSoftInputOnFocus(false);
    }

    public NoImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reporting that this view is not a text editor stops the input method from attaching to
        // it at all.
        return false;
    }
}
