/*
 * Keeps the lock settings in one private SharedPreferences file: the number and pattern passwords,
 * the security question, answer and hint, and flags that steer the setup and login screens. Every
 * getter and setter is static and goes through getPrefs, which opens the file once and caches it.
 * Values are stored exactly as passed. The activities encrypt passwords and question fields with
 * PrefsCrypto before calling the setters and decrypt them after the getters. Missing strings read
 * as "". Missing flags read as false, except the setup flag, which reads as true.
 */
package com.cyvelor.photovault.lock;

import android.content.Context;
import android.content.SharedPreferences;

public class PasswordStore {
    /**
     * Not a preference key in this class: the activities pass it as the key name to PrefsCrypto
     * encrypt and decrypt.
     */
    public final static String PATTERN_LOCK_KEY = "pattern_lock";
    private static final String PATTERN_PASSWORD_KEY = "pattern_password";
    /**
     * The stored key is this exact literal; altering it would leave any number password already
     * saved unreadable.
     */
    private static final String NUMBER_PASSWORD_KEY = "number_passowrd";
    private static final String SECURITY_QUESTION_KEY = "security_question";
    private static final String SECURITY_ANSWER_KEY = "security_answer";
    private static final String SECURITY_QUESTION_HINT_KEY = "security_question_hint";
    private static final String PWD_IN_STEP_KEY = "pwd_in_step";
    public final static String NEW_NUM_PWD_LOGIN_KEY = "new_num_pwd_login";
    private static final String DEFAULT_PATTERN_LOGIN_KEY = "default_pattern_login";
    /**
     * Also used as the intent extra and saved-state key for the pattern screen's
     * came-from-number-login flag.
     */
    public final static String NUMBER_LOGIN_TO_CHANGE_PATTERN_KEY = "number_login_to_change_pattern";
    public final static String PREF_NAME = "com.cyvelor.photovault.lock.PS2";
    private static SharedPreferences prefs = null;

    /**
     * Uses the application context so the cached instance does not keep the caller's activity
     * alive.
     */
    static SharedPreferences getPrefs(Context c) {
        if(prefs == null) {
            prefs = c.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static boolean isDefaultPatternLogin(Context c) {
        return getPrefs(c).getBoolean(DEFAULT_PATTERN_LOGIN_KEY, false);
    }

    public static String getNumberPassword(Context c) {
        return getPrefs(c).getString(NUMBER_PASSWORD_KEY, "");
    }

    public static String getPatternPassword(Context c) {
        return getPrefs(c).getString(PATTERN_PASSWORD_KEY, "");
    }

    public static String getSecurityAnswer(Context c) {
        return getPrefs(c).getString(SECURITY_ANSWER_KEY, "");
    }

    public static String getSecurityQuestion(Context c) {
        return getPrefs(c).getString(SECURITY_QUESTION_KEY, "");
    }

    public static String getSecurityQuestionHint(Context c) {
        return getPrefs(c).getString(SECURITY_QUESTION_HINT_KEY, "");
    }

    public static boolean isNumberLoginToChangePattern(Context c) {
        return getPrefs(c).getBoolean(NUMBER_LOGIN_TO_CHANGE_PATTERN_KEY, false);
    }

    public static boolean isNewNumPwdLogin(Context c) {
        return getPrefs(c).getBoolean(NEW_NUM_PWD_LOGIN_KEY, false);
    }

    public static boolean isPwdInStep(Context c) {
        // Defaults to true, so a fresh install counts as being in first-time setup until
        // setPwdInStep(false) is written.
        return getPrefs(c).getBoolean(PWD_IN_STEP_KEY, true);
    }

    public static void setDefaultPatternLogin(Context c, boolean flag) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getter called right after sees the new value.
        getPrefs(c).edit().putBoolean(DEFAULT_PATTERN_LOGIN_KEY, flag).apply();
    }

    public static void setNewNumPwdLogin(Context c, boolean flag) {
        getPrefs(c).edit().putBoolean(NEW_NUM_PWD_LOGIN_KEY, flag).apply();
    }

    public static void setNumberLoginToChangePattern(Context c, boolean flag) {
        getPrefs(c).edit().putBoolean(NUMBER_LOGIN_TO_CHANGE_PATTERN_KEY, flag).apply();
    }

    public static void setNumberPassword(Context c, String number) {
        getPrefs(c).edit().putString(NUMBER_PASSWORD_KEY, number).apply();
    }

    public static void setPatternPassword(Context c, String password) {
        getPrefs(c).edit().putString(PATTERN_PASSWORD_KEY, password).apply();
    }

    public static void setPwdInStep(Context c, boolean flag) {
        getPrefs(c).edit().putBoolean(PWD_IN_STEP_KEY, flag).apply();
    }

    public static void setSecurityAnswer(Context c, String answer) {
        getPrefs(c).edit().putString(SECURITY_ANSWER_KEY, answer).apply();
    }

    public static void setSecurityQuestion(Context c, String question) {
        getPrefs(c).edit().putString(SECURITY_QUESTION_KEY, question).apply();
    }

    public static void setSecurityQuestionHint(Context c, String hint) {
        getPrefs(c).edit().putString(SECURITY_QUESTION_HINT_KEY, hint).apply();
    }
}
