/*
 * Runs the settings screen, which wires three buttons. One opens a single-choice dialog for the
 * protection mode (hiding or encryption); the other two write a PasswordStore flag and then open
 * the pattern-lock or number-password screen. The chosen mode is stored in AppPreferences. The
 * label under the mode button is rebuilt from that stored value in onCreate and after each
 * confirmed choice.
 */
package com.cyvelor.photovault;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.list.DialogSingleChoiceExtKt;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.photovault.lock.PasswordStore;
import com.cyvelor.photovault.lock.NumberLoginActivity;
import com.cyvelor.photovault.lock.SetPatternLockActivity;

import java.util.ArrayList;
import java.util.List;

import app.databinding.SettingsActivityBinding;
import kotlin.Unit;

public class SettingsActivity extends LanguageActivity implements View.OnClickListener {

    SettingsActivityBinding binding;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_hiding_mode:
                showProtectionDialog();
                break;
            case R.id.btn_set_lock_pattern:
                // The flag is written before the activity is started, so it is already stored when
                // that screen launches.
                PasswordStore.setPwdInStep(this, false);
                startActivity(new Intent(this, SetPatternLockActivity.class));
                break;
            case R.id.btn_set_password:
                PasswordStore.setNewNumPwdLogin(this, true);
                startActivity(new Intent(this, NumberLoginActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        binding = SettingsActivityBinding.inflate(inflater);
        setContentView(binding.getRoot());
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        binding.btnSetHidingMode.setOnClickListener(this);
        binding.btnSetLockPattern.setOnClickListener(this);
        binding.btnSetPassword.setOnClickListener(this);

        updateProtectionText();
    }

    private void onBackClicked(View view) {
        finish();
    }

    void showProtectionDialog()
    {
        List<String> items = new ArrayList<>();
        // Each entry is built as name + "(" + qualifier + ")", the same text updateProtectionText
        // puts on the button, so the list and the label match.
        items.add(getResources().getString(R.string.protection_by_hiding)
                + "(" + getResources().getString(R.string.protection_by_hiding_fast) + ")");
        items.add(getResources().getString(R.string.protection_by_encryption)
                + "(" + getResources().getString(R.string.protection_by_encryption_slow) + ")"
                );

        // index 0 is hiding, index 1 is encryption
        int selected = AppPreferences.isEncryptionEnabled(this, null) ? 1
                 : 0;

        // The arguments are no title resource, the items, no disabled indices, the initial
        // selection, and waitForPositiveButton set to true. The selection callback therefore runs
        // only when OK is pressed; Cancel leaves the stored mode unchanged.
        DialogSingleChoiceExtKt.listItemsSingleChoice(new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR()), null, items, null, selected,
                true, (dialog, which, text) -> onProtectionChosen(dialog, which, text))
                .positiveButton(R.string.common_dialog_ok, null, null)
                .negativeButton(R.string.common_dialog_cancel, null, null)
                .show();
    }

    /**
     * Returns Unit.INSTANCE because it stands in for a Kotlin lambda that returns Unit. Index 1
     * turns encryption on, and any other index turns it off. For example, picking the first item
     * gives which = 0, which stores encryption as disabled, and the label then shows the hiding
     * text.
     */
    private Unit onProtectionChosen(MaterialDialog dialog, Integer which, CharSequence text) {
        if (which == 1)
        {
            AppPreferences.setEncryptionEnabled(this, true);
        }
        else
        {
            AppPreferences.setEncryptionEnabled(this, false);
        }

        updateProtectionText();

        return Unit.INSTANCE;
    }

    /**
     * When encryption is enabled the label reads the encryption name followed by the slow
     * qualifier in parentheses; otherwise it reads the hiding name with the fast qualifier.
     */
    void updateProtectionText()
    {
        String protectionText;
        if (!AppPreferences.isEncryptionEnabled(this, null))
        {
            protectionText = getResources().getString(R.string.protection_by_hiding)
                    + "(" + getResources().getString(R.string.protection_by_hiding_fast) + ")";
        }
        else
        {
            protectionText = getResources().getString(R.string.protection_by_encryption)
                    + "(" + getResources().getString(R.string.protection_by_encryption_slow) + ")"
            ;
        }

        binding.valueSetHidingMode.setText(protectionText);
    }
}
