package com.meltenia.mycampervan.tools;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Both methods work with any Context, including the application context, because they toggle the
 * keyboard instead of needing a focused view or its window token.
 */
public class KeyboardTools {

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly. toggleSoftInput flips the
     * current state, so calling this while the keyboard is already open closes it.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * The hide flags are 0 so a keyboard opened with SHOW_FORCED closes too. Like showKeyboard it
     * flips the state, so it is meant to be called while the keyboard is open, for example right
     * after the user pressed Done on it.
     */
    public static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, 0);
        }
    }

}
