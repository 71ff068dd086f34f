/*
 * Turns taps on a ten-digit on-screen keypad into edits of a numeric password field, and reports
 * each edit to one registered listener. The constructor finds the digit, clear, back and optional
 * forgot-password views under the given root and makes this object their click handler. onClick
 * then appends a digit, drops the last character or empties the field, and passes the whole new
 * text to the listener's onPasswordChanged. The forgot-password view calls onForgetPassword
 * instead. No click has any effect until setListener has been called.
 */
package com.cyvelor.photovault.lock;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvelor.photovault.R;

import java.lang.ref.SoftReference;

public class NumberKeypad implements View.OnClickListener {
    public View backButton;
    public View clearButton;
    public EditText editor;
    public TextView forgetPwdView;
    public TextView titleView;

    public interface KeypadListener {
        void onForgetPassword();
        void onPasswordChanged(String pwd);
    }

    /**
     * Every digit view, the clear view and the back view must exist under root, because click
     * handlers are set on them without a null check; only the forgot-password view and the title
     * may be absent.
     */
    public NumberKeypad(View root) {
        keypadButtons[0] = root.findViewById(R.id.keypad0_button);
        keypadButtons[1] = root.findViewById(R.id.keypad1_button);
        keypadButtons[2] = root.findViewById(R.id.keypad2_button);
        keypadButtons[3] = root.findViewById(R.id.keypad3_button);
        keypadButtons[4] = root.findViewById(R.id.keypad4_button);
        keypadButtons[5] = root.findViewById(R.id.keypad5_button);
        keypadButtons[6] = root.findViewById(R.id.keypad6_button);
        keypadButtons[7] = root.findViewById(R.id.keypad7_button);
        keypadButtons[8] = root.findViewById(R.id.keypad8_button);
        keypadButtons[9] = root.findViewById(R.id.keypad9_button);
        for (View v : keypadButtons)
            v.setOnClickListener(this);

        titleView = root.findViewById(R.id.number_pwd_input_title);

        forgetPwdView = root.findViewById(R.id.forget_pwd);
        if (forgetPwdView != null)
            forgetPwdView.setOnClickListener(this);

        editor = root.findViewById(R.id.number_pwd_editor);

        clearButton = root.findViewById(R.id.keypad_clear_button);
        clearButton.setOnClickListener(this);

        backButton = root.findViewById(R.id.keypad_back_button);
        backButton.setOnClickListener(this);
    }

    /**
     * Held softly, so once the listener object is reclaimed, clicks are ignored just as when no
     * listener was set.
     */
    SoftReference<KeypadListener> listenerRef = null;

    /**
     * Index i holds the button for digit i. The initializer runs before the constructor body
     * whatever its place in the file, so the array is ready to be filled there.
     */
    public View[] keypadButtons = new Button[10];

    @Override
    public void onClick(View v) {
        if (listenerRef == null) return;
        KeypadListener listener = listenerRef.get();
        if (listener == null) return;

        // Stays true only for the ten digit ids; every other branch clears it so no character is
        // appended.
        boolean append = true;
        char c = 0;
        int id = v.getId();
        if (id == R.id.keypad0_button) {
            c = '0';
        } else if (id == R.id.keypad1_button) {
            c = '1';
        } else if (id == R.id.keypad2_button) {
            c = '2';
        } else if (id == R.id.keypad3_button) {
            c = '3';
        } else if (id == R.id.keypad4_button) {
            c = '4';
        } else if (id == R.id.keypad5_button) {
            c = '5';
        } else if (id == R.id.keypad6_button) {
            c = '6';
        } else if (id == R.id.keypad7_button) {
            c = '7';
        } else if (id == R.id.keypad8_button) {
            c = '8';
        } else if (id == R.id.keypad9_button) {
            c = '9';
        } else if (id == R.id.keypad_back_button) {
            // Drops one trailing character, so "123" becomes "12". An empty field stays empty, but
            // the listener is still told.
            String text = editor.getText().toString();
            if (!TextUtils.isEmpty(text))
                text = text.substring(0, text.length() - 1);
            editor.setText(text);
            listener.onPasswordChanged(editor.getText().toString());
            append = false;
        } else if (id == R.id.keypad_clear_button) {
            editor.getEditableText().clear();
            listener.onPasswordChanged(editor.getText().toString());
            append = false;
        } else if (id == R.id.forget_pwd) {
            listener.onForgetPassword();
            append = false;
        } else append = false;

        // Appends after any existing text and reports the full string, not just the digit: "12"
        // and key 3 give "123".
        if (append) {
            editor.getEditableText().append(c);
            listener.onPasswordChanged(editor.getText().toString());
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setListener(KeypadListener l) {
        listenerRef = new SoftReference<>(l);
    }
}
