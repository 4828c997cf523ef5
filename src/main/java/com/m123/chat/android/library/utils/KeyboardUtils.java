/*
 * Asks the input method manager to hide the keyboard of the window the field belongs to. The field
 * must be attached so that it has a window token.
 */
package com.m123.chat.android.library.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /** Hides the soft keyboard that the field shows. */
    public static void close(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
