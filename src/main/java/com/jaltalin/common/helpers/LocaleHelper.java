/*
 * Keeps the user's language, country and timezone in the default SharedPreferences and builds a
 * Context or Configuration whose locale matches them. applyLocale does most of the writing: it
 * normalises and stores the language, stores the country, applies a timezone for one country, and
 * finishes the current activity when the language changed. It then returns a localized context.
 * getLocalizedContext and updateLocale replay the stored values, and a manually chosen language is
 * kept under its own key, apart from the applied one.
 */
package com.jaltalin.common.helpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class LocaleHelper {

    public static Context getLocalizedContext(Context context) {
        String language = getSavedLanguage(context);
        String country = getSavedCountry(context);

        return LocaleHelper.applyLocale(context, language, getSavedTimezone(context), country);
    }

    // Passes the saved language, so applyLocale finds no change and finishes no activity, and
    // passes a null country, so the stored country stays. On API 17 and up, a given config takes
    // the default locale that buildConfiguration sets when a language is known; otherwise the
    // resources are updated with config.
    public static void updateLocale(Context context, Configuration config) {
        LocaleHelper.applyLocale(context, getSavedLanguage(context), getSavedTimezone(context), null);

        if (config != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(Locale.getDefault());
        } else {
            Resources resources = context.getResources();
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    // An empty language reuses the saved one and skips every write. Example: pt-BR is stored and
    // used as pt. The timezone is applied only when the country is pt, in any case. A changed
    // language calls onFinish on the current activity, if there is one, before the context is
    // built; the result is null when the language is still empty or context is null.
    static Context applyLocale(Context context, String language, String timezone, String country) {
        if (!AppHelper.isNotEmpty(language)) {
            language = getSavedLanguage(context);
        } else {
            if (language.contains("-")) {
                language = language.substring(0, language.indexOf("-"));
            }

            String lastLanguage = getSavedLanguage(context);
            saveLanguage(context, language);

            if (AppHelper.isNotEmpty(country)) {
                writePreference(context, "Locale.Helper.Selected.Country", country);
            }
            if (AppHelper.isNotEmpty(country) && country.toLowerCase().equals("pt") && AppHelper.isNotEmpty(timezone)) {
                setTimezone(context, timezone);
            }

            if (!language.equals(lastLanguage)) {
                if (AppState.getInstance().getCurrentActivity() != null) {
                    if (AppHelper.isDebuggable()) AppHelper.log("DebugApp", String.format("LANG: Default: %s , new: %s, Activity: %s",
                            Locale.getDefault().getLanguage(), language,
                            AppState.getInstance().getCurrentActivity()));
                    AppState.getInstance().getCurrentActivity().onFinish();
                }
            }
        }
        return createLocaleContext(context, language);
    }

    // Falls back to the device's current default language when none is saved; readPreference
    // returns null when reading fails.
    static private String getSavedLanguage(Context context) {
        return readPreference(context, "Locale.Helper.Selected.Language", Locale.getDefault().getLanguage());
    }

    public static String getManualLanguage(Context context) {
        return readPreference(context, "Locale.Helper.Manual.Selected.Language", null);
    }

    static private String getSavedTimezone(Context context) {
        return readPreference(context, "Locale.Helper.Selected.Timezone", "");
    }

    public static void setManualLanguage(Context context, String lang) {
        writePreference(context, "Locale.Helper.Manual.Selected.Language", lang);
    }

    static private void saveLanguage(Context context, String lang) {
        writePreference(context, "Locale.Helper.Selected.Language", lang);
    }

    // Changes the default timezone for the whole process as well as storing it.
    static private void setTimezone(Context context, String tz) {
        TimeZone.setDefault(TimeZone.getTimeZone(tz));
        writePreference(context, "Locale.Helper.Selected.Timezone", tz);
    }

    // Returned in lower case, or null when it is missing or empty.
    public static String getSavedCountry(Context context) {
        String country = readPreference(context, "Locale.Helper.Selected.Country", null);
        if (AppHelper.isNotEmpty(country)) return country.toLowerCase();
        else return null;
    }

    static private String readPreference(Context context, String key, String defaultValue) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getString(key, defaultValue);
        } catch (Exception ex) {
            AppHelper.logException(ex);
            return null;
        }
    }

    // commit writes synchronously; its result is not checked, and exceptions are only logged.
    static private void writePreference(Context context, String key, String value) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception ex) {
            AppHelper.logException(ex);
        }
    }

    // API 17 and up get a new configuration context; older versions have their resources updated
    // in place and get the same context back.
    private static Context createLocaleContext(Context context, String language) {
        if (AppHelper.getResources() != null && AppHelper.isDebuggable()) AppHelper.log("DebugApp", String.format(
                "Locales: H:%s %s:%s Default:%s",
                AppHelper.getResources() != null && AppHelper.getResources().getConfiguration() != null
                        ? AppHelper.getResources().getConfiguration().locale : "null",
                context, language,
                Locale.getDefault().getLanguage()));
        if (AppHelper.isNotEmpty(language) && context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return createConfigurationContext(context, language);
            } else {
                return updateResourcesLocale(context, language);
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationContext(Context context, String language) {
        Configuration configuration = buildConfiguration(context, language);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLocale(Context context, String language) {
        Configuration configuration = buildConfiguration(context, language);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context;
    }

    // Sets the process default Locale as a side effect, changes the Configuration object returned
    // by the resources, and returns it. Example: language pt with saved country pt gives Locale
    // pt_PT, since Locale upper-cases the country; with no country, the locale has only a
    // language.
    @SuppressLint("ObsoleteSdkInt")
    private static Configuration buildConfiguration(Context context, String language) {
        String country = getSavedCountry(context);
        Locale locale = new Locale(language, !AppHelper.isNotEmpty(country) ? "" : country);
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        return configuration;
    }

}
