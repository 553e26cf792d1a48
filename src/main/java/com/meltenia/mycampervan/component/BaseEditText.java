/*
 * An EditText that, from whichever constructor builds it, installs a focus listener that moves the
 * cursor back to the start of the text whenever the field loses focus, so a long entry shows its
 * beginning again.
 */
package com.meltenia.mycampervan.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

public class BaseEditText extends AppCompatEditText {

    public BaseEditText(Context context) {
        super(context);
        lostFocus();
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        lostFocus();
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lostFocus();
    }

    private void lostFocus(){
        // This listener is replaced if a caller later sets its own focus listener on the view.
        this.setOnFocusChangeListener((view, hasFocus) -> {
            if(!hasFocus){
                ((EditText)view).setSelection(0);
            }
        });
    }

}
