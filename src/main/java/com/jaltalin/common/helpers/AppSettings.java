/*
 * Static helpers over the default SharedPreferences of one Context, holding app flags and the
 * saved login. The context is a static field set through setContext on the shared instance. Every
 * accessor resolves the preferences from it on each call, so setContext must run before any read
 * or write. Writes use apply, which updates the in-memory values at once and writes to disk in the
 * background. The user name is stored encrypted with AndroidIdCipher. On API 18 and above the
 * password is wrapped twice, by KeyStoreRsaHelper and then AndroidIdCipher, and getPassword
 * removes the layers in reverse order.
 */
package com.jaltalin.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.jaltalin.common.security.AndroidIdCipher;
import com.jaltalin.common.security.KeyStoreRsaHelper;

public class AppSettings {
    /**
     * Created eagerly; it has no instance state, since the only field it touches, context, is
     * static.
     */
    static AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Null until setContext runs; shared by every static accessor below.
     */
    protected static Context context;

    /*--------------------------------------------------------------------------------------------*
     * GENERIC METHODS
     *--------------------------------------------------------------------------------------------*/

    public static void savePreference(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // Failures are logged and swallowed, so callers get no error signal.
        try {
            editor.putString(key, value);
            editor.apply();

        } catch (Exception ex) {
            AppHelper.logException(ex);
        }
    }

    protected static void saveFlag(String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        try {
            editor.putBoolean(key, value);
            editor.apply();

        } catch (Exception ex) {
            AppHelper.logException(ex);
        }
    }

    /*--------------------------------------------------------------------------------------------*
     * PUBLIC METHODS
     *--------------------------------------------------------------------------------------------*/

    public static boolean isKaizen() {
        try {
            // Any failure while reading is logged and treated as false, the same as an absent key.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getBoolean("IS_KAIZEN", false);

        } catch (Exception ex) {
            AppHelper.logException(ex);
        }

        return false;
    }

    /**
     * Removes both encrypted entries in one apply; getUsername and getPassword then return null.
     */
    public static void clearCredentials() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove("__USERNAME__");
        editor.remove("__PASSWORD__");

        editor.apply();
    }

    public static boolean isKeepLoggedIn() {
        // Below API 18 this reads false whatever is stored, so performAutoLogin logs out instead
        // of signing in on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getBoolean("KEEP_LOGGED_IN", false);
        }

        return false;
    }

    public static void setPromoOn(boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("IS_PROMO_ON", value);
        editor.apply();
    }

    public static boolean isPromoOn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the flag was never written.
        return preferences.getBoolean("IS_PROMO_ON", false);
    }

    public static void setKeepLoggedIn(boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("KEEP_LOGGED_IN", value);
        editor.apply();
    }

    public static void setHuaweiProtectedApp(boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("HUAWEI_PROTECTED_APP", value);
        editor.apply();
    }

    public static boolean isHuaweiReminderChecked() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("HUAWEI_REMINDER_CHECKED", false);
    }

    public static void setHuaweiReminderChecked(boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("HUAWEI_REMINDER_CHECKED", value);
        editor.apply();
    }

    public static boolean isHuaweiProtectedApp() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("HUAWEI_PROTECTED_APP", false);
    }

    public static String getPassword() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String encrypted = preferences.getString("__PASSWORD__", null);
            // A missing or empty entry skips decryption and falls through to return null.
            if (AppHelper.isNotEmpty(encrypted)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // The stored text is the AndroidIdCipher encryption of the RSA output, so the
                    // outer AndroidIdCipher layer comes off first.
                    return KeyStoreRsaHelper.Decrypt(AndroidIdCipher.getInstance().decrypt(encrypted));
                }
                return AndroidIdCipher.getInstance().decrypt(encrypted);
            }
        } catch (Exception ex) {
            // Any decryption failure is logged and reported as null, which callers cannot tell
            // apart from no saved password.
            AppHelper.logException(ex);
        }
        return null;
    }

    public static void savePassword(String password) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // RSA first, then AndroidIdCipher over the RSA text; getPassword depends on this
                // order.
                String rsaEncrypted = KeyStoreRsaHelper.Encrypt(password);
                String encrypted = AndroidIdCipher.getInstance().encrypt(rsaEncrypted);
                savePreference("__PASSWORD__", encrypted);
            }
            else {
                String encrypted = AndroidIdCipher.getInstance().encrypt(password);
                savePreference("__PASSWORD__", encrypted);
            }
        } catch (Exception ex) {
            // If either encryption throws, savePreference is never reached and the previously
            // stored password stays.
            AppHelper.logException(ex);
        }
    }

    public static String getUsername() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String encrypted = preferences.getString("__USERNAME__", null);
            if (AppHelper.isNotEmpty(encrypted)) {
                // The user name gets only the AndroidIdCipher layer on every API level.
                return AndroidIdCipher.getInstance().decrypt(encrypted);
            }
        } catch (Exception ex) {
            AppHelper.logException(ex);
        }
        return null;
    }

    public static void saveUsername(String username) {
        try {
            String encrypted = AndroidIdCipher.getInstance().encrypt(username);
            savePreference("__USERNAME__", encrypted);

        } catch (Exception ex) {
            AppHelper.logException(ex);
        }
    }

    public static void setShowCasinoBalance(boolean value) {
        // saveFlag logs and swallows its own failures, so these setters never throw.
        saveFlag("SHOW_CASINO_BALANCE", value);
    }

    public static void setShowCasinoBonus(boolean value) {
        saveFlag("SHOW_CASINO_BONUS", value);
    }

    // Whether the brand is active where the user is; cleared when the server refuses the region.
    public static void setBrandActive(boolean value) {
        saveFlag("IS_BRAND_ACTIVE", value);
    }

    /*--------------------------------------------------------------------------------------------*
     * CONTEXT METHODS
     *--------------------------------------------------------------------------------------------*/

    public void setContext(Context value) {
        // An instance method that writes the static field, so calling it on getInstance()
        // configures every static accessor.
        context = value;
    }

    public static void setKaizen(boolean value) {
        try {
            saveFlag("IS_KAIZEN", value);

        } catch (Exception ex) {
            AppHelper.logException(ex);
        }
    }
}
