/*
 * Stores the chosen language tag in its own preferences file. Every activity that extends this
 * class applies the tag by wrapping its base context before any resources load. onResume reports
 * storage access to subclasses through onStorageReady.
 */
package com.cyvelor.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Base screen that shows itself in the language chosen in CommonDialogs.showLanguageDialog
 * ("default" follows the system), and tells subclasses through onStorageReady when storage access
 * is granted.
 */
public class LanguageActivity extends AppCompatActivity {
    public static final String PREFS_NAME = "common_language";
    public static final String KEY_LANGUAGE = "language";
    public static final String LANGUAGE_DEFAULT = "default";

    /**
     * Returns LANGUAGE_DEFAULT when nothing has been stored yet.
     */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, LANGUAGE_DEFAULT);
    }

    public static void setLanguage(Context context, String language) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_LANGUAGE, language).apply();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the locale set here is in place when the
        // layout and strings first load. A later change only takes effect once the activity is
        // recreated.
        String language = getLanguage(newBase);
        if (LANGUAGE_DEFAULT.equals(language)) {
            super.attachBaseContext(newBase);
            return;
        }
        // Copies the current configuration and replaces only its locale, so the other settings
        // stay. A tag such as "de" becomes the German locale.
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(language));
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    /**
     * Runs on every resume while the storage read permission is granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
            onStorageReady();
    }

    protected void onStorageReady() {
    }
}
