/*
 * Shared MaterialDialogs prompts: an exit confirmation and a single-choice language picker. The
 * picker reads the stored tag from LanguageActivity and preselects it. On OK it writes the new tag
 * back and recreates the activity so the new locale takes effect.
 */
package com.cyvelor.common.materialdlg;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogSingleChoiceExtKt;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.photovault.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

public class CommonDialogs
{
    /**
     * Language tags offered by showLanguageDialog, the ones the app has strings for; the first
     * follows the system. Each other entry is shown under its own name.
     */
    private static final String[] LANGUAGE_TAGS = {LanguageActivity.LANGUAGE_DEFAULT, "en", "de"};
    /**
     * Names for LANGUAGE_TAGS from index 1 on. Index 0 is a localized string added in
     * showLanguageDialog, so list row i always maps to LANGUAGE_TAGS[i].
     */
    private static final String[] LANGUAGE_NAMES = {"English", "Deutsch"};

    /**
     * OK runs the callback; cancel only closes the dialog.
     */
    public static void showExitDialog(Activity activity, DialogUtils.OnButtonClick callback)
    {
        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.message(R.string.common_exit_message, null, null);
        // A null callback gives the OK button no listener, so OK only closes the dialog.
        dlg.positiveButton(R.string.common_dialog_ok, null, callback == null ? null : d -> callback.onClick(d));
        dlg.negativeButton(R.string.common_dialog_cancel, null, null);
        dlg.show();
    }

    /**
     * The choice is stored when OK is pressed, and the activity is recreated so LanguageActivity
     * applies it.
     */
    public static void showLanguageDialog(Activity activity)
    {
        List<String> items = new ArrayList<>();
        items.add(activity.getResources().getString(R.string.common_language_system_default));
        items.addAll(Arrays.asList(LANGUAGE_NAMES));

        // A stored "de" is found at index 2 and preselects Deutsch. A tag not in the list gives
        // -1, which falls back to the system row.
        int selected = Arrays.asList(LANGUAGE_TAGS).indexOf(LanguageActivity.getLanguage(activity));
        if (selected < 0)
            selected = 0;

        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.title(R.string.common_language_title, null);
        DialogSingleChoiceExtKt.listItemsSingleChoice(dlg, null, items, null, selected, true,
                (d, index, text) -> onLanguageChosen(activity, index));
        dlg.positiveButton(R.string.common_dialog_ok, null, null);
        dlg.negativeButton(R.string.common_dialog_cancel, null, null);
        dlg.show();
    }

    /**
     * Returns Unit because the library's callback is a Kotlin function. Choosing the language
     * already in use changes nothing and does not recreate the activity.
     */
    private static Unit onLanguageChosen(Activity activity, int index)
    {
        String language = LANGUAGE_TAGS[index];
        if (!language.equals(LanguageActivity.getLanguage(activity))) {
            LanguageActivity.setLanguage(activity, language);
            activity.recreate();
        }
        return Unit.INSTANCE;
    }
}
