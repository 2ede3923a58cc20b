/*
 * Static helpers shared across the app, all reading from one application instance that init stores
 * and uses to fill a debuggable flag. Resource lookups, toasts, network checks and package info go
 * through that stored application, so init must run before them. Logging sends each message to
 * Crashlytics (compressed if long) and to the current activity or logcat, and logException feeds
 * into it. Other helpers build alert and choice dialogs, clear cookies, format dates and numbers,
 * turn model objects into field maps by reflection and activate Facebook app events.
 */
package com.jaltalin.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.jaltalin.common.BaseApplication;
import com.jaltalin.common.R;
import com.jaltalin.common.activities.BaseActivity;
import com.jaltalin.common.adapters.HighlightArrayAdapter;
import com.jaltalin.common.models.BaseModelDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.net.CookieHandler;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public class AppHelper {
    /**
     * Set only by init; most helpers dereference it directly, so they throw if called before init.
     */
    private static BaseApplication app;

    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Stays false unless init finds the debuggable flag in the manifest's application info.
     */
    private static boolean debuggable;

    /**
     * Call once, early, with the running application, before any other helper here that uses app.
     */
    public static void init(BaseApplication application) {
        app = application;

        PackageManager pm = application.getPackageManager();

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(app.getPackageName(), 0);

            // The mask test keeps only the debuggable bit, so other flags on the application do
            // not affect the result; a failed lookup leaves debuggable false.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE)
                debuggable = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static BaseApplication getApp() {
        return app;
    }

    public static Context getContext() {
        return app;
    }

    public static File getCacheDir() {
        return app.getCacheDir();
    }

    /**
     * Unlike the other getters this one returns null rather than throwing when init has not run
     * yet.
     */
    public static Resources getResources() {
        if (app == null)
            return null;
        else
            return app.getResources();
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static void initCookies() {
        // Installs the CookieHelper manager as the process-wide java.net default, so URL
        // connections made afterwards store and send cookies through it.
        CookieHandler.setDefault(CookieHelper.getInstance().getCookieManager());
    }

    public static void clearCookies() {
        // Java-side cookies go first, then the WebView cookie store is wiped by whichever API the
        // running version offers.
        CookieHelper.getInstance().clearForeignCookies();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // From API 22 removal is asynchronous with no callback, and flush writes the emptied
            // store to disk.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // Older versions need the sync manager around the removal; the final sync forces the
            // change to be persisted.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(app);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * subsystem must be non-null because equals is called on it.
     */
    public static void log(String subsystem, String message) {
        String compressed = null;

        // Compress large strings before sending them to Crashlytics.
        if (message != null && message.length() > 100) {
            compressed = compress(message);
        }

        // The DebugGML subsystem stays local and never goes to Crashlytics; if compression fails
        // and returns null, the raw message is sent instead.
        if (!subsystem.equals("DebugGML"))
            Crashlytics.log(String.format("%s:%s", subsystem, (isNotEmpty(compressed) ? compressed : message)));

        // The local copy always uses the uncompressed message, routed to the current activity when
        // one is registered.
        if (AppState.getInstance().getCurrentActivity() != null)
            AppState.getInstance().getCurrentActivity().logInfo(subsystem, message);
        else
            Log.i(subsystem, message);
    }

    public static void log(String message) {
        log("GML", message);
    }

    /**
     * On lookup failure the error is logged and an empty PackageInfo is returned, so callers get
     * null or zero fields instead of an exception.
     */
    public static PackageInfo getPackageInfo() {
        PackageManager manager = app.getPackageManager();
        PackageInfo info;

        try {
            info = manager.getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logException(e);
            info = new PackageInfo();
        }

        return info;
    }

    public static void initGoogleAnalytics(String category, String action) {
        // Asks the application for the tracker configured by the server config's Google Analytics
        // value.
        app.getTracker(ConfigManager.getInstance().getServerConfig().getGoogleAnalytics());
    }

    public static void initGoogleAnalyticsTracker(String category, String action) {
        app.getTracker(ConfigManager.getInstance().getServerConfig().getGoogleAnalytics());
    }

    public static void logException(Throwable throwable) {
        // Failures while logging the message are swallowed so the throwable itself still reaches
        // Crashlytics.
        try {
            if (throwable.getMessage() != null)
                log("Error", throwable.getMessage());
        } catch (Exception e) { }

        Crashlytics.logException(throwable);
    }

    public static void hideKeyboard(Activity activity) {
        try {
            // A focused view is needed because its window token is what the keyboard is hidden
            // from; any exception is ignored.
            if (activity.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

                if (imm != null)
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ignore) {
        }
    }

    public static void toggleKeyboard(Activity activity) {
        try {
            // Nothing is toggled when no view has focus, so the keyboard is not shown with no
            // target.
            if (activity.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

                if (imm != null)
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        } catch (Exception ignore) {
        }
    }

    public static String getString(int resId) {
        return app.getResources().getString(resId);
    }

    public static String getAppLabel() {
        ApplicationInfo applicationInfo = app.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the manifest label is a literal string, so nonLocalizedLabel is
        // used instead of a resource lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : app.getString(stringId);
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getQuantityString(int resId, int count) {
        // count is passed both as the quantity and as the format argument, so a plural such as "%d
        // items" with 3 gives "3 items".
        return app.getResources().getQuantityString(resId, count, count);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(app, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(app, resId);
    }

    public static Drawable getDrawableByName(String prefix, String country) {
        Resources resources = app.getResources();
        // For example, prefix "flag_" and country "us" look up "flag_us", falling back to "flag_"
        // alone. If both ids are 0, getDrawable throws and null is returned.
        int newId = resources.getIdentifier(String.format("%s%s", prefix, country), "drawable", app.getPackageName());

        if (newId == 0)
            newId = resources.getIdentifier(prefix, "drawable", app.getPackageName());

        // The chosen id is logged so a missing drawable shows up as 0 in the log.
        AppHelper.log("New ID:" + newId);

        try {
            return getDrawable(newId);
        } catch (Exception e) {
            return null;
        }
    }

    public static float getDimension(int resId) {
        return app.getResources().getDimension(resId);
    }

    public static int dpToPx(int dp) {
        // Truncates toward zero: at density 1.5, 3dp is 4.5 and becomes 4px.
        return (int) (dp * app.getResources().getDisplayMetrics().density);
    }

    public static void showToast(BaseActivity activity, String message) {
        // Toasts are dropped while the app is in the background or without an activity; they
        // appear 90dp below the top edge.
        if (AppStateManager.getInstance().isInForeground() == false || activity == null)
            return;
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dpToPx(90));
        toast.show();
    }

    public static void showAppToast(String message) {
        if (AppStateManager.getInstance().isInForeground() == false || app == null)
            return;

        Toast toast = Toast.makeText(app, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dpToPx(90));
        toast.show();
    }

    public static void showDialog(Context context, String title, String message) {
        // Not cancelable here, which in showDialogWithOptions hides the negative button.
        showDialog(context, title, message, false);
    }

    public static void showDialog(Context context, String title, String message, boolean cancelable) {
        // Default buttons are "OK" and the localized cancel text, with no actions attached.
        showDialog(context, title, message, "OK", getString(R.string.generic___cancel), null, null, cancelable);
    }

    /**
     * Always allows dismissing by touching outside; that and the back key go through the cancel
     * listener.
     */
    public static void showDialog(Context context, String title, String message, String positiveText, String negativeText, Runnable positiveAction, Runnable negativeAction, boolean cancelable) {
        showDialogWithOptions(context, title, message, positiveText, negativeText, true, positiveAction, negativeAction, cancelable);
    }

    /**
     * cancelable only controls whether the negative button is visible; it does not change whether
     * back or outside touches cancel the dialog.
     */
    public static void showDialogWithOptions(final Context context, final String title, final String message, final String positiveText, final String negativeText, final boolean canceledOnTouchOutside, final Runnable positiveAction, final Runnable negativeAction, final boolean cancelable) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if (title != null)
                builder.setTitle(title);

            if (message != null)
                builder.setMessage(fromHtml(message));

            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveAction != null)
                        positiveAction.run();
                }
            });

            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (negativeAction != null)
                        negativeAction.run();
                }
            });

            // Cancelling by back or outside touch runs the same negativeAction as the negative
            // button, so callers see one outcome for both.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (negativeAction != null)
                        negativeAction.run();
                }
            });

            Runnable showDialogRunnable = new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                    // The dialog must be shown before getButton, since the buttons exist only
                    // after show.
                    dialog.show();

                    // The negative button is only shown when the dialog is cancelable
                    android.widget.Button noButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    noButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
                }
            };

            // Activities post the work to their UI thread; for any other context the dialog is
            // built on the calling thread, which must then be the UI thread.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).runOnUiThread(showDialogRunnable);
            } else {
                showDialogRunnable.run();
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged, so the caller gets
            // no signal that nothing appeared.
            logException(e);
        }
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // From API 24 the compact mode is requested explicitly; older versions only have the
        // one-argument parser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            result = Html.fromHtml(html);
        }

        return result;
    }

    public static void showSingleChoiceDialog(final Context context, final String title, final ArrayList<String> items, int selected, final ResponseCallback<Integer> responseCallback, final Runnable cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        // selected marks the highlighted row; the shorter overload passes -1 so no row is
        // highlighted.
        HighlightArrayAdapter<String> adapter = new HighlightArrayAdapter<String>(context, R.layout.row_single_selection, items, selected);
        builder.setNegativeButton(getString(R.string.generic___cancel_caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cancel != null)
                    cancel.run();
            }
        });
        // The callback receives the zero-based index into items of the tapped row.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (responseCallback != null)
                    responseCallback.onResponse(item);
            }
        });
        // Back and outside touches are disabled, so the dialog ends only through a row or the
        // cancel button.
        builder.setCancelable(false);
        builder.show();
    }

    public static void showSingleChoiceDialog(final Context context, final String title, final ArrayList<String> items, final ResponseCallback<Integer> responseCallback, final Runnable cancel) {
        showSingleChoiceDialog(context, title, items, -1, responseCallback, cancel);
    }

    public static Date parseDate(String date, String template) {
        // Parsing uses the device locale, so month or day names in the template must match it.
        SimpleDateFormat format = new SimpleDateFormat(template, Locale.getDefault());

        try {
            return format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input is printed and returns null, so callers must check for null.
            return null;
        }
    }

    public static String formatDate(long time, String template) {
        // time is epoch milliseconds, shown in the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat(template, Locale.getDefault());
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time);

        return format.format(cal.getTime());
    }

    // Gzips the string and returns it Base64-encoded
    public static String compress(String str) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Flag 0 is Base64.DEFAULT, which wraps output lines. The gzip stream writes into the
            // Base64 stream, so closing gzip first writes the deflate trailer before the final
            // Base64 block is flushed. output is complete only after both closes.
            Base64OutputStream base64OutputStream = new Base64OutputStream(output, 0);
            GZIPOutputStream gzip = new GZIPOutputStream(base64OutputStream);
            gzip.write(str.getBytes("UTF-8"));
            gzip.close();
            base64OutputStream.close();

            // Base64 output is ASCII, so decoding it as UTF-8 is lossless.
            return new String(output.toByteArray(), "UTF-8");
        } catch (Throwable th) {
            th.printStackTrace();
        }

        // Reached only when compression throws, after the stack trace is printed.
        return null;
    }

    /**
     * Keys are field names and values are current values, private and static fields included; when
     * a subclass and a superclass share a field name, the superclass value wins because its fields
     * come later in the list.
     */
    public static HashMap<String, Object> toMap(Object instance) throws IllegalAccessException {
        Class<?> clazz = instance.getClass();
        HashMap<String, Object> map = new HashMap<>();
        List<Field> fields = getAllFields(clazz);

        for (int j = 0; j < fields.size(); j++) {
            // setAccessible lets private fields be read instead of raising IllegalAccessException.
            fields.get(j).setAccessible(true);
            map.put(fields.get(j).getName(), fields.get(j).get(instance));
        }

        return map;
    }

    // Collects the declared fields of the class and its superclasses up to, but excluding, BaseModelDto
    public static List<Field> getAllFields(Class clazz) {
        List<Field> fields = new ArrayList<>();

        // The do-while always includes the starting class's own fields before checking the
        // superclass.
        do {
            Collections.addAll(fields, clazz.getDeclaredFields());
            clazz = clazz.getSuperclass();
        } while (!clazz.equals(BaseModelDto.class));

        return fields;
    }


    public static Configuration getConfiguration() {
        // Uses getResources without a null check, so init must have run.
        return getResources().getConfiguration();
    }

    public static int pxToDp(int px) {
        // Truncates: 45px at density 1.5 gives 30dp, and 44px gives 29.
        return (int) (px / getApp().getResources().getDisplayMetrics().density);
    }

    public static String formatNumber(float number, int minFraction, Locale locale) {
        return formatNumber(number, minFraction, 0, locale);
    }

    public static String formatNumber(float number, int minFraction, int maxFraction, Locale locale) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        // The pattern allows up to three fraction digits with half-even rounding, so 3.14159 with
        // minFraction 0 gives "3.142" and 5 with minFraction 2 gives "5.00".
        DecimalFormat decimalFormat = new DecimalFormat("##.###", symbols);

        decimalFormat.setMinimumFractionDigits(minFraction);

        // 0 means no cap beyond the pattern's three digits, so maxFraction can never be set to
        // zero here.
        if (maxFraction != 0)
            decimalFormat.setMaximumFractionDigits(maxFraction);

        return decimalFormat.format(number);
    }

    public static boolean isNotEmpty(String value) {
        // Only null and "" count as empty; a string of spaces is not empty.
        return (value != null && !value.equals(""));
    }

    public static boolean isListNotEmpty(ArrayList list) {
        return list != null && !list.isEmpty();
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset for the bytes.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte b : messageDigest)
                hexString.append(String.format("%02x", b));

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Returned only when the MD5 algorithm is unavailable.
        return "";
    }

    public static String formatInt(int value) {
        // Adds the device locale's grouping separators, for example 12345 as "12,345" in English.
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        return formatter.format(value);
    }

    public static String formatCount(double count) {
        // Below 1000 the count is shown without fractions; higher values are scaled with at most
        // one decimal, so 1500 gives "1.5K" and 2000000 gives "2M".
        if (count < 1000) {
            return AppHelper.formatNumber((float) count, 0, Locale.getDefault());
        } else {
            if (count < 1000000)
                return AppHelper.formatNumber((float) count / 1000, 0, 1, Locale.getDefault()) + "K";
            else
                return AppHelper.formatNumber((float) count / 1000000, 0, 1, Locale.getDefault()) + "M";
        }
    }

    public static String formatDecimal(String pattern, double value) {
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        // Extra digits are cut, not rounded: pattern "0.0" with 2.99 gives "2.9".
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        return decimalFormat.format(value);
    }

    public static String getProductName() {
        return getString(R.string.product);
    }

    public static void activateFacebook(final String facebookId, boolean isActive) {
        String id = facebookId;

        // An empty argument falls back to the id saved by an earlier call; with neither, nothing
        // happens.
        if (!isNotEmpty(id))
            id = PreferenceUtils.getString(getContext(), "facebookId", null);

        if (isNotEmpty(id)) {
            // The SDK is re-initialized only when it is not yet initialized or is set up for a
            // different id, and the new id is saved for later calls.
            if (!FacebookSdk.isInitialized() || !isNotEmpty(FacebookSdk.getApplicationId()) || !FacebookSdk.getApplicationId().equals(id)) {
                FacebookSdk.setApplicationId(id);
                FacebookSdk.sdkInitialize(getContext());
                PreferenceUtils.putValue("facebookId", id);
            }

            AppEventsLogger.activateApp(getApp(), id);
            AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
            // isActive picks between the activate and deactivate event names, so callers report
            // both app start and app stop through this method.
            logger.logEvent(isActive ? "fb_mobile_activate_app" : "fb_mobile_deactivate_app");
        }
    }
}
