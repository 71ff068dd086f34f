/*
 * Builds the app's MaterialDialogs-based dialogs, each by inflating a view binding, filling it,
 * attaching it as the dialog's custom view and adding OK and cancel buttons. Button handlers are
 * small static methods returning Kotlin's Unit, and each routes the choice back. The calculator
 * hint stores a preference and notifies the calculator. The storage dialog opens the system
 * all-files-access screen. The name dialog hands the typed text to the activity. The folder and
 * restart dialogs forward OK to a callback supplied by the caller.
 */
package com.cyvelor.photovault.dialogs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.Editable;
import android.view.LayoutInflater;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.cyvelor.common.materialdlg.DialogUtils;
import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.BaseActivity;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.calculator.Calculator;

import app.databinding.DisguiseResultBinding;
import app.databinding.FolderChoiceDialogBinding;
import app.databinding.InputFolderNameDialogBinding;
import app.databinding.SimplePermissionBinding;

import kotlin.Unit;

public class DialogFactory
{
    private final static String TAG = "GeneralDialogCreation";

    public static void showCalculatorHint(Calculator cal)
    {
        DialogUtils.OnCheckedButtonClick confirmed = (dlg, isChecked) -> onHintConfirmed(cal, dlg, isChecked);
        String appName = cal.getResources().getString(R.string.app_name_photo_vault);
        // The hint string is filled with the literal "=" and the vault's app name as its two
        // format arguments.
        String hint = cal.getResources().getString(R.string.show_cal_hint_content, "=", appName);
        DialogUtils.showCheckboxDialog(cal, hint, true,
                R.string.show_cal_hint_always, R.string.common_dialog_ok, -1,
                cal.getResources().getColor( R.color.dlg_text_color),
                confirmed, null);
    }

    private static Unit onHintConfirmed(Calculator cal, MaterialDialog dialog, boolean isChecked)
    {
        // The checkbox value is stored as the show-hint preference before the calculator is told
        // that the hint was dismissed.
        AppPreferences.setShowCalculatorHint(cal, isChecked);

        cal.onCalculatorHintClosed();

        // Unit.INSTANCE is the result the Kotlin-typed callback expects; the other Unit-returning
        // handlers below return it for the same reason.
        return Unit.INSTANCE;
    }

    // Shows the launcher icon and name to use after the app icon was switched,
    // together with a restart hint.
    public static void showRestartHint(AppCompatActivity activity, boolean launchFromCal, DialogUtils.OnButtonClick callback)
    {
        DisguiseResultBinding binding = DisguiseResultBinding.inflate(LayoutInflater.from(activity));

        // In calculator mode the message puts the calculator hint and the restart hint on two
        // lines, under the calculator icon and name. Otherwise only the restart hint appears,
        // under the vault logo and name.
        if (launchFromCal) {
            String appName = activity.getResources().getString(R.string.app_name_photo_vault);
            String hint = activity.getResources().getString(R.string.show_cal_hint_content, "=", appName);
            hint = hint + "\n" + activity.getResources().getString(R.string.restart_hint);
            binding.messageBottom.setText(hint);
            binding.appIcon.setImageResource(R.mipmap.ic_launcher_calculator);
            binding.appName.setText(R.string.app_name_calculator);
        }
        else {
            binding.messageBottom.setText("");
            binding.appIcon.setImageResource(R.mipmap.photo_vault_logo);
            binding.appName.setText(R.string.app_name_photo_vault);

            String hint = activity.getResources().getString(R.string.restart_hint);
            binding.messageBottom.setText(hint);
        }

        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        // A lambda is created only for a non-null callback, so passing null leaves the button
        // without a click handler rather than wrapping a null reference that would throw when
        // pressed.
        dlg.positiveButton(R.string.common_dialog_ok, null, callback == null ? null : d -> callback.onClick(d));
        dlg.negativeButton(R.string.common_dialog_cancel, null, null);
        // customView returns the dialog it configured, so the result is reassigned; the first true
        // argument makes the custom content scrollable.
        dlg = DialogCustomViewExtKt.customView(dlg, null, binding.getRoot(),
                true, false, false, false);

        dlg.show();
    }

    public static void showFolderChoiceDialog(AppCompatActivity activity, DialogUtils.OnButtonClick callback, FolderChoiceAdapter adapter)
    {
        FolderChoiceDialogBinding binding = FolderChoiceDialogBinding.inflate(LayoutInflater.from(activity));

        // Folder rows are separated by a vertical divider drawn with the app's own drawable.
        DividerItemDecoration simpleDivider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        simpleDivider.setDrawable(activity.getResources().getDrawable(R.drawable.folder_choices_list_divider));
        binding.singleChoiceList.addItemDecoration(simpleDivider);
        binding.singleChoiceList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter comes from the caller, which can query its selection after OK. The list may
        // still be empty while the adapter loads folders in the background.
        binding.singleChoiceList.setAdapter(adapter);

        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.positiveButton(R.string.common_dialog_ok, null, callback == null ? null : d -> callback.onClick(d));
        dlg.negativeButton(R.string.common_dialog_cancel, null, null);

        dlg = DialogCustomViewExtKt.customView(dlg, null, binding.getRoot(),
                true, false, false, false);

        dlg.show();
    }

    public static void showManageStoragePermissionDialog(AppCompatActivity activity)
    {
        DialogUtils.OnButtonClick callback = dlg -> startManageStorageSettings(activity, dlg);
        // A no-op cancel handler is passed because showAnimatedDialog adds the negative button
        // only when its callback is non-null.
        DialogUtils.OnButtonClick cancelCallback  = dlg -> ignore(dlg);

        // The settings label is wrapped in double quotes before being inserted into the hint text.
        String permitExternalFile = "\"" + activity.getResources().getString(R.string.permit_manage_external_storage) + "\"";
        showAnimatedDialog(activity, activity.getResources().getString(R.string.allow_manage_external_storage_hint, permitExternalFile),
                R.mipmap.photo_vault_logo, R.string.app_name_photo_vault,
                R.string.common_dialog_ok, R.string.common_dialog_cancel, callback, cancelCallback);
    }

    private static Unit ignore(MaterialDialog dlg)
    {
        return Unit.INSTANCE;
    }

    private static Unit startManageStorageSettings(AppCompatActivity activity, MaterialDialog dlg)
    {
        try {
            // Any failure to start the settings screen, for example when no activity handles this
            // action, is caught and ignored.
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
        }
        catch (Throwable ignored) {}

        return Unit.INSTANCE;
    }

    public static void showNameInputDialog(BaseActivity activity)
    {
        InputFolderNameDialogBinding content = InputFolderNameDialogBinding.inflate(LayoutInflater.from(activity));

        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.positiveButton(R.string.common_dialog_ok, null, dlg -> saveEditedName(content, activity, dlg));
        dialog.negativeButton(R.string.common_dialog_cancel, null, null);
        MaterialDialog dlg = DialogCustomViewExtKt.customView(dialog, null, content.getRoot(), true, false, false, false);
        dlg.show();
    }

    private static Unit saveEditedName(InputFolderNameDialogBinding content, BaseActivity activity, MaterialDialog dialog)
    {
        Editable edit = content.editFolderName.getText();

        // getText can return null, in which case null is passed on; whether the name is acceptable
        // is decided by validateFolderName.
        String name = edit == null ? null : edit.toString();
        activity.validateFolderName(name);

        return Unit.INSTANCE;
    }

    public static void showAnimatedDialog(@NonNull AppCompatActivity activity, @NonNull String content,
                                          @DrawableRes int appIconId, @StringRes int appName,
                                          @StringRes int okStringId, @StringRes int cancelStringId,
                                          DialogUtils.OnButtonClick callback, DialogUtils.OnButtonClick cancelCallback)
    {
        SimplePermissionBinding binding = SimplePermissionBinding.inflate(LayoutInflater.from(activity));
        binding.permissionTitle.setText(content);
        binding.appIcon.setImageResource(appIconId);
        binding.appName.setText(appName);
        AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(activity, R.drawable.touch_open_anim);
        // The animation loops by restarting itself one second after each run ends. The restart is
        // posted on the image view, so it runs on the UI thread.
        Runnable animationRestartTask = () -> startAnimation(drawable);
        binding.animImage.setImageDrawable(drawable);
        drawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable){
                if (binding.animImage != null)
                    binding.animImage.postDelayed(animationRestartTask, 1000);
            }
        });
        drawable.start();
        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        // A -1 string id or a null callback leaves that button out, so a dialog can be shown with
        // one button or none.
        if (okStringId != -1 && callback != null)
            dlg.positiveButton(okStringId, null, d -> callback.onClick(d));
        if (cancelStringId != -1 && cancelCallback != null)
            dlg.negativeButton(cancelStringId, null, d -> cancelCallback.onClick(d));
        dlg = DialogCustomViewExtKt.customView(dlg, null, binding.getRoot(), true, false, false, false);
        dlg.show();

    }

    private static void startAnimation(@Nullable AnimatedVectorDrawableCompat drawable)
    {
        // Does nothing when no drawable was created.
        if (drawable != null)
            drawable.start();
    }
}
