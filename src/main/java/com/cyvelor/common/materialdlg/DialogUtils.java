/*
 * Builds MaterialDialogs prompts from Java. The checkbox dialog inflates the dont_show_dialog
 * binding and fills in its message and checkbox. It then adds the requested buttons and sets the
 * binding's root as the custom view. Each button reads the checkbox when it is clicked and passes
 * that state to the caller.
 */
package com.cyvelor.common.materialdlg;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

import app.databinding.DontShowDialogBinding;

import kotlin.Unit;

public class DialogUtils
{
    /**
     * The Unit result lets a call be returned directly from the Kotlin button callbacks, as
     * showExitDialog does.
     */
    public interface OnButtonClick
    {
        Unit onClick(MaterialDialog dialog);
    }

    public interface OnCheckedButtonClick
    {
        Unit onClick(MaterialDialog dialog, boolean checked);
    }

    /**
     * A message with a checkbox below it; each button reports the checkbox state. -1 for a button
     * label leaves that button out.
     */
    public static void showCheckboxDialog(Context context, String message, boolean checked,
                                          @StringRes int checkboxText, @StringRes int okText, int cancelText,
                                          @ColorInt int textColor,
                                          OnCheckedButtonClick positive, OnCheckedButtonClick negative)
    {
        DontShowDialogBinding binding = DontShowDialogBinding.inflate(LayoutInflater.from(context));
        binding.msgTitle.setText(message);
        binding.msgTitle.setTextColor(textColor);
        binding.dontShowCheckbox.setText(checkboxText);
        binding.dontShowCheckbox.setTextColor(textColor);
        binding.dontShowCheckbox.setChecked(checked);

        MaterialDialog dlg = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
        // A label of -1 skips that button. Both lambdas share the binding, so each sees the
        // checkbox as the user left it.
        if (okText != -1)
            dlg.positiveButton(okText, null, d -> notifyChecked(positive, d, binding));
        if (cancelText != -1)
            dlg.negativeButton(cancelText, null, d -> notifyChecked(negative, d, binding));
        dlg = DialogCustomViewExtKt.customView(dlg, null, binding.getRoot(), true, false, false, false);
        dlg.show();
    }

    private static Unit notifyChecked(OnCheckedButtonClick callback, MaterialDialog dialog, DontShowDialogBinding binding)
    {
        // A null callback is allowed; the click then reports nothing.
        if (callback != null)
            callback.onClick(dialog, binding.dontShowCheckbox.isChecked());
        return Unit.INSTANCE;
    }
}
