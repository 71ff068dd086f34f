/*
 * Keeps the formula line focusable, with a visible cursor, while the soft keyboard stays hidden.
 * Both constructors apply the same setting; layout inflation uses the one that takes attributes.
 */
package com.cyvelor.photovault.calculator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Display line of the calculator. Input comes from the on-screen keypad, so focusing it does not
 * bring up the soft keyboard.
 */
public class CalculatorEditText extends AppCompatEditText {
    public CalculatorEditText(Context context) {
        super(context);
        setShowSoftInputOnFocus(false);
    }

    public CalculatorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }
}
