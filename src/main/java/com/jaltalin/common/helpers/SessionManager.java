/*
 * Keeps the current user, the balance and two server-configured timers, the session timer and the
 * reality check. It reports changes through java.util.Observable, whose argument is the login
 * Boolean, a balance DTO, a timer DTO or the user's pop-up. Login goes through AuthService;
 * onLoginSuccess then sets state, deferred requests of both queues are replayed, push registration
 * may run and, unless the product name excludes it, both timers are fetched and their start times
 * stored in preferences. Each timer runs in two phases on one Handler: a check loop posted every
 * check interval until the stored start plus the interval has passed, then a poll every second
 * until the timeout seconds run out. Logout resets state, stored flags, saved credentials and
 * pending requests, and the busy field stops a login from starting while a logout is in flight.
 */
package com.jaltalin.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.jaltalin.common.activities.BaseActivity;
import com.jaltalin.common.api.ApiService;
import com.jaltalin.common.api.AuthService;
import com.jaltalin.common.models.BalanceDto;
import com.jaltalin.common.models.BalanceSeamlesBonusDto;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.common.models.SessionTimerConfigurationDto;
import com.jaltalin.common.models.SessionTimerDto;
import com.jaltalin.common.models.TerritoryDto;
import com.jaltalin.common.models.UserDto;
import com.jaltalin.common.models.options.PushNotificationOptions;
import com.jaltalin.common.net.RequestManager;
import com.jaltalin.common.net.RequestQueueManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Observable;

public class SessionManager extends Observable {
    /**
     * Built when the class loads, so the Handler made in the constructor binds to the looper of
     * the thread that first touches this class, and all timer tasks run on that thread.
     */
    protected static SessionManager instance = new SessionManager();

    protected Handler handler;

    protected SessionManager() {
        handler = new Handler();
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /*--------------------------------------------------------------------------------------------*
     * SESSION TIMER
     *--------------------------------------------------------------------------------------------*/

    protected UserDto user;
    /**
     * fetchBalance fills one of these two, chosen by the server config's seamless flag;
     * notifyBalanceChanged reports the seamless one whenever it is non-null.
     */
    protected BalanceDto balance;
    protected BalanceSeamlesBonusDto seamlessBonusBalance;
    /**
     * Set from the server after login and nulled by logout. The check and poll methods do nothing
     * while the timer or its configuration is null or disabled.
     */
    protected SessionTimerDto sessionTimer;
    protected SessionTimerDto realityTimer;

    /**
     * Start of the timeout phase in milliseconds, kept only in memory; 0 means that phase is not
     * running. The check phase instead reads its start from preferences.
     */
    private long sessionTimerStart;
    private long realityTimerStart;

    /**
     * Cancels a pending check first so repeated calls never stack. If the timeout phase is already
     * running it only resumes polling. Otherwise it compares now with the stored start plus the
     * interval: for a start of 10:00:00 and an interval of 3600 seconds the expiry is 11:00:00.
     * Before that it checks again after the check interval, used as milliseconds; after that,
     * startTimer opens the timeout phase.
     */
    public void checkSessionTimeout() {
        handler.removeCallbacks(sessionCheckTask);

        if (sessionTimerStart != 0) {
            pollSessionTimeout();
        }
        else {
            if (!AppState.getInstance().isEnabled()) {
                return;
            }
            // A missing, unconfigured or disabled timer ends the loop without reposting; it
            // resumes only when a check is called again, as setSessionTimerStarted does.
            if (sessionTimer == null || sessionTimer.getSessionTimerConfiguration() == null || !sessionTimer.getSessionTimerConfiguration().isEnabled()) {
                return;
            }

            GregorianCalendar expiry = getExpiryTime(false);
            if (expiry == null) {
                return;
            }

            // The test is strictly later, so at the exact expiry instant one more check is
            // scheduled.
            if (System.currentTimeMillis() > expiry.getTimeInMillis()) {
                // interval elapsed, start the timeout timer
                startTimer(false);
            }
            else {
                long interval = sessionTimer.getSessionTimerConfiguration().getCheckInterval();
                handler.postDelayed(sessionCheckTask, interval);
            }
        }
    }

    /**
     * Same two-phase logic as checkSessionTimeout, applied to realityTimer, realityTimerStart and
     * realityCheckTask.
     */
    public void checkRealityTimeout() {
        handler.removeCallbacks(realityCheckTask);

        if (realityTimerStart != 0) {
            pollRealityTimeout();
        }
        else {
            if (!AppState.getInstance().isEnabled()) {
                return;
            }
            if (realityTimer == null || realityTimer.getSessionTimerConfiguration() == null || !realityTimer.getSessionTimerConfiguration().isEnabled()) {
                return;
            }

            GregorianCalendar expiry = getExpiryTime(true);
            if (expiry == null) {
                return;
            }

            if (System.currentTimeMillis() > expiry.getTimeInMillis()) {
                // interval elapsed, start the timeout timer
                startTimer(true);
            }
            else {
                long interval = realityTimer.getSessionTimerConfiguration().getCheckInterval();
                handler.postDelayed(realityCheckTask, interval);
            }
        }
    }

    /**
     * Marks now as the start of the timeout phase, notifies observers with the timer DTO and
     * cancels the check loop. It posts no poll itself: polling begins when pollSessionTimeout,
     * pollRealityTimeout or a later check call runs and finds the nonzero start.
     */
    public void startTimer(boolean isRealityCheck) {
        if (isRealityCheck) {
            realityTimerStart = System.currentTimeMillis();
            notifyRealityTimeout();
            handler.removeCallbacks(realityCheckTask);
        }
        else {
            sessionTimerStart = System.currentTimeMillis();
            notifySessionTimeout();
            handler.removeCallbacks(sessionCheckTask);
        }
    }

    /**
     * Adds the configured interval, in seconds, to the start stored in preferences, not to the
     * in-memory timeout start. Returns null only when the timer DTO is missing; callers have
     * already checked its configuration. A stored start of 0 gives an expiry interval seconds
     * after the epoch, which is already past, so the caller starts the timeout phase at once.
     */
    private GregorianCalendar getExpiryTime(boolean isRealityCheck) {
        if ((isRealityCheck && realityTimer == null) || (!isRealityCheck && sessionTimer == null)) {
            return null;
        }

        GregorianCalendar expiry = new GregorianCalendar();
        expiry.setTimeInMillis(isRealityCheck ? getRealityTimerStarted() : getSessionTimerStarted());
        expiry.add(
                Calendar.SECOND,
                (isRealityCheck ? realityTimer : sessionTimer).getSessionTimerConfiguration().getInterval()
        );
        return expiry;
    }

    /**
     * The four tasks recheck AppState because they run later on the Handler; returning here ends
     * that loop, since nothing reposts it.
     */
    private Runnable sessionCheckTask = new Runnable() {
        @Override
        public void run() {
            if (!AppState.getInstance().isEnabled()) {
                return;
            }
            checkSessionTimeout();
        }
    };

    private Runnable realityCheckTask = new Runnable() {
        @Override
        public void run() {
            if (!AppState.getInstance().isEnabled()) {
                return;
            }
            checkRealityTimeout();
        }
    };

    private Runnable sessionTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!AppState.getInstance().isEnabled()) {
                return;
            }
            pollSessionTimeout();
        }
    };

    private Runnable realityTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!AppState.getInstance().isEnabled()) {
                return;
            }
            pollRealityTimeout();
        }
    };

    /**
     * Runs each second during the timeout phase. With a start of 11:00:00 and timeOutSeconds of
     * 300 the exit is 11:05:00, and every poll before it reposts itself after 1000 ms. The first
     * poll after it marks the configuration timed out, notifies observers with the timer and
     * resets the in-memory start to 0, which ends the polling.
     */
    public void pollSessionTimeout() {
        if (sessionTimerStart == 0) {
            // poll only after the timer has been started
            return;
        }

        // Removing before any early return leaves at most one poll pending, even when both the
        // task and a check call reach here.
        handler.removeCallbacks(sessionTimeoutTask);

        if (!AppState.getInstance().isEnabled()) {
            return;
        }
        if (sessionTimer == null || sessionTimer.getSessionTimerConfiguration() == null || !sessionTimer.getSessionTimerConfiguration().isEnabled()) {
            return;
        }

        GregorianCalendar exitTime = new GregorianCalendar();
        exitTime.setTimeInMillis(sessionTimerStart);
        exitTime.add(Calendar.SECOND, sessionTimer.getSessionTimerConfiguration().getTimeOutSeconds());

        if (exitTime.getTimeInMillis() != 0 && System.currentTimeMillis() > exitTime.getTimeInMillis()) {
            // Set before notifying so observers inspecting the DTO see it as timed out.
            sessionTimer.getSessionTimerConfiguration().setTimedOut(true);
            notifySessionTimeout();
            handler.removeCallbacks(sessionTimeoutTask);
            clearSessionStart();
        }
        else {
            handler.postDelayed(sessionTimeoutTask, 1000);
        }
    }

    /**
     * Mirror of pollSessionTimeout for the reality timer and its task.
     */
    public void pollRealityTimeout() {
        if (realityTimerStart == 0) {
            // poll only after the timer has been started
            return;
        }

        handler.removeCallbacks(realityTimeoutTask);

        if (!AppState.getInstance().isEnabled()) {
            return;
        }
        if (realityTimer == null || realityTimer.getSessionTimerConfiguration() == null || !realityTimer.getSessionTimerConfiguration().isEnabled()) {
            return;
        }

        GregorianCalendar exitTime = new GregorianCalendar();
        exitTime.setTimeInMillis(realityTimerStart);
        exitTime.add(Calendar.SECOND, realityTimer.getSessionTimerConfiguration().getTimeOutSeconds());

        if (exitTime.getTimeInMillis() != 0 && System.currentTimeMillis() > exitTime.getTimeInMillis()) {
            realityTimer.getSessionTimerConfiguration().setTimedOut(true);
            notifyRealityTimeout();
            handler.removeCallbacks(realityTimeoutTask);
            clearRealityStart();
        }
        else {
            handler.postDelayed(realityTimeoutTask, 1000);
        }
    }

    public void clearSessionStart() {
        sessionTimerStart = 0;
    }

    public void clearRealityStart() {
        realityTimerStart = 0;
    }

    /*--------------------------------------------------------------------------------------------*
     * LOGIN
     *--------------------------------------------------------------------------------------------*/

    protected boolean loggedIn = false;
    /**
     * True while a logout is in flight; performLogout and performLogin both return immediately
     * while it is set.
     */
    private boolean busy;

    /**
     * Auto login without the kaizen and unverified callbacks; the territory callback below uses it
     * to retry.
     */
    public void autoLogin(BaseActivity activity, boolean force, final Runnable success) {
        performAutoLogin(activity, force, success, null, null);
    }

    /**
     * Acts only when keep-logged-in is on and either force is set or no one is logged in. With
     * keep-logged-in on and a login already present, and force not set, it does nothing; with
     * keep-logged-in off it logs out. Missing saved credentials also lead to logout.
     */
    public void performAutoLogin(final BaseActivity activity, boolean force, final Runnable success, final Runnable kaizen, final Runnable unverified) {
        if (AppSettings.isKeepLoggedIn()) {
            if (force || !isLoggedIn()) {
                final String username = AppSettings.getUsername();
                final String password = AppSettings.getPassword();
                if (AppHelper.isNotEmpty(username) && AppHelper.isNotEmpty(password)) {
                    // Serves as the string fallback, the error runnable and both the login-level
                    // kaizen and generic runnables. Any failure records a failed automatic login
                    // and calls logout, which does nothing beyond the busy flag when no one is
                    // logged in.
                    final ResponseCallback<String> fallback = new ResponseCallback<String>() {
                        @Override
                        public void onResponse(String error) {
                            run();
                        }

                        @Override
                        public void run() {
                            Answers.getInstance().logLogin(new LoginEvent()
                                    .putMethod("Auto")
                                    .putSuccess(false));
                            logout();
                        }
                    };

                    // Uses the given activity as context, or the application context from
                    // AppHelper when it is null.
                    login(activity != null ? activity : AppHelper.getContext(), username, password, "auto",
                            new ResponseCallback<BaseResponse<UserDto>>() {
                                @Override
                                public void onResponse(BaseResponse<UserDto> response) {
                                    Answers.getInstance().logLogin(new LoginEvent()
                                            .putMethod("Auto")
                                            .putSuccess(true));

                                    // The unverified callback runs only when the base URL contains
                                    // the string checked here, the server config has no register
                                    // URL, and email or phone is unverified; success runs after it
                                    // either way.
                                    if (ConfigManager.getInstance().getBaseUrl().contains("seri")) {
                                        if (!AppHelper.isNotEmpty(((SeriConfiguration) ConfigManager.getInstance().getServerConfig()).getRegisterUrl())) {
                                            if (!response.getData().isEmailVerified() || !response.getData().isPhoneVerified()) {
                                                if (unverified != null) {
                                                    unverified.run();
                                                }
                                            }
                                        }
                                    }

                                    if (success != null) {
                                        success.run();
                                    }
                                }
                            }, fallback, fallback, new ResponseCallback<TerritoryDto>() {
                        @Override
                        public void onResponse(TerritoryDto response) {
                            Answers.getInstance().logLogin(new LoginEvent()
                                    .putMethod("Auto")
                                    .putSuccess(false));

                            AppHelper.log("DebugGML", "IS KAIZEN: " + response);
                            // A territory answer flagged isKzn runs the caller's kaizen runnable
                            // when one was given. Any other answer retries auto login with the
                            // same force flag and success, but without the kaizen and unverified
                            // callbacks.
                            if (response != null && response.isKzn() && kaizen != null) {
                                kaizen.run();
                            }
                            else {
                                SessionManager.this.autoLogin(activity != null ? activity : AppState.getInstance().getCurrentActivity(), force, success);
                            }
                        }
                    }, fallback, fallback);
                }
                else {
                    // there is no way we could log this user in
                    logout();
                }
            }
        }
        else {
            logout();
        }
    }

    /**
     * The product-name test sets fetchTimer, which performLogin also passes to onLoginSuccess as
     * the balance switch, so excluded products skip both the balance load and the timer fetches.
     * The test ignores case.
     */
    public void login(Context context, String username, String password, String flow, final ResponseCallback<BaseResponse<UserDto>> success, ResponseCallback<String> fallback, Runnable error, ResponseCallback<TerritoryDto> territory, Runnable kaizen, Runnable generic) {
        String productName = AppHelper.getProductName();
        boolean fetchTimer = !productName.toLowerCase().contains("seri"); // not for Seri!
        performLogin(context, username, password, flow, fetchTimer, success, fallback, error, territory, kaizen, generic);
    }

    /**
     * Returns without any callback while busy or when either credential is empty, so callers
     * waiting on success or fallback hear nothing in those cases.
     */
    public void performLogin(Context context, String username, String password, String flow, final boolean fetchTimer, final ResponseCallback<BaseResponse<UserDto>> success, final ResponseCallback<String> fallback, final Runnable error, final ResponseCallback<TerritoryDto> territory, final Runnable kaizen, final Runnable generic) {
        if (busy) {
            return;
        }

        if (AppHelper.isNotEmpty(username) && AppHelper.isNotEmpty(password)) {
            AuthService auth = new AuthService();
            auth.login(context, username, password, flow,
                    new ResponseCallback<BaseResponse<UserDto>>() {
                        @Override
                        public void onResponse(BaseResponse<UserDto> response) {
                            // When the server culture is non-empty and differs, as an exact
                            // string, from the device language, the current activity switches
                            // language and the response is dropped: no login state is set and no
                            // callback runs from here.
                            String cultureCurrent = Locale.getDefault().getLanguage();
                            String cultureLoaded = response.getData().getCulture();
                            if (AppHelper.isNotEmpty(cultureLoaded) && !cultureCurrent.equals(cultureLoaded)) {
                                AppState.getInstance().getCurrentActivity().changeLanguage(SessionManager.this,
                                        ConfigManager.getInstance().loadSavedTerritory(),
                                        cultureLoaded,
                                        false);
                                return;
                            }
                            // Login state and the login notification come first, then the caller's
                            // success, all before the deferred queues are replayed.
                            SessionManager.this.onLoginSuccess(response.getData(), fetchTimer);
                            if (success != null) {
                                success.onResponse(response);
                            }
                            // Deferred requests of both queues are replayed only after login
                            // state is set and observers are told.
                            RequestQueueManager.getInstance().processDeferredRequests(SessionManager.getInstance());
                            RequestManager.getInstance().processDeferredRequests(SessionManager.getInstance());
                            // Registration is tried only when the push preference is on, which it
                            // is by default.
                            if (PushSettings.getInstance().isPushEnabled()) {
                                PushNotificationHelper.getInstance().tryRegister(true);
                            }

                            if (fetchTimer) {
                                // Both timers are requested one after the other with null as the
                                // error callback, so nothing here handles a failed request. A DTO
                                // without a nested configuration gets one built from its top-level
                                // fields, so the check and poll code can always read
                                // getSessionTimerConfiguration. An enabled timer then stores now
                                // as its start, and the setter runs the first check at once.
                                new ApiService().getRealityCheck(new ResponseCallback<BaseResponse<SessionTimerDto>>() {
                                    @Override
                                    public void onResponse(BaseResponse<SessionTimerDto> response) {
                                        realityTimer = response.getData();

                                        if (realityTimer == null) {
                                            return;
                                        }

                                        // Both timers reach observers as the same type, and only
                                        // the reality DTO carries this mark.
                                        realityTimer.setRealityCheck(true);

                                        if (realityTimer.getSessionTimerConfiguration() == null) {
                                            SessionTimerConfigurationDto config = new SessionTimerConfigurationDto();
                                            config.setCheckInterval(realityTimer.getCheckInterval());
                                            config.setTimeOutSeconds(realityTimer.getTimeOutSeconds());
                                            config.setTimedOut(realityTimer.isTimedOut());
                                            config.setEnabled(realityTimer.isEnabled());
                                            config.setInterval(realityTimer.getInterval());
                                            realityTimer.setSessionTimerConfiguration(config);
                                        }

                                        if (realityTimer.getSessionTimerConfiguration().isEnabled()) {
                                            setRealityTimerStarted(System.currentTimeMillis());
                                        }
                                    }
                                }, null);
                                new ApiService().getSessionTimer(new ResponseCallback<BaseResponse<SessionTimerDto>>() {
                                    @Override
                                    public void onResponse(BaseResponse<SessionTimerDto> response) {
                                        sessionTimer = response.getData();

                                        if (sessionTimer == null) {
                                            return;
                                        }

                                        // Same normalisation as the reality timer above, but
                                        // without the reality mark.
                                        if (sessionTimer.getSessionTimerConfiguration() == null) {
                                            SessionTimerConfigurationDto config = new SessionTimerConfigurationDto();
                                            config.setCheckInterval(sessionTimer.getCheckInterval());
                                            config.setTimeOutSeconds(sessionTimer.getTimeOutSeconds());
                                            config.setTimedOut(sessionTimer.isTimedOut());
                                            config.setEnabled(sessionTimer.isEnabled());
                                            config.setInterval(sessionTimer.getInterval());
                                            sessionTimer.setSessionTimerConfiguration(config);
                                        }

                                        if (sessionTimer.getSessionTimerConfiguration().isEnabled()) {
                                            setSessionTimerStarted(System.currentTimeMillis());
                                        }
                                    }
                                }, null);
                            }
                        }
                    }, fallback, error, territory, kaizen, generic
            );
        }
    }

    /**
     * The completion clears busy, drops both balances, notifies observers with null and then nulls
     * both timers, all before clear runs.
     */
    public void logout() {
        performLogout(true, new Runnable() {
            @Override
            public void run() {
                busy = false;
                balance = null;
                seamlessBonusBalance = null;
                notifyBalanceChanged();
                sessionTimer = null;
                realityTimer = null;
            }
        });
    }

    /**
     * Re-entry is blocked by busy. Nothing is reset when not logged in. The push options (the
     * device's checkout) go with the logout when a player id is known; without one (push off) the
     * logout is sent without them. If auth.logout sends a request, either answer runs
     * reset, completed and clear in that order; otherwise only reset runs, and busy is cleared.
     */
    public void performLogout(boolean checkout, final Runnable completed) {
        if (busy) {
            return;
        }

        busy = true;
        // Runs last on the request path, so credentials and pending requests are dropped only
        // after observers have heard of the logout.
        final Runnable clear = new Runnable() {
            @Override
            public void run() {
                busy = false;

                // clear saved credentials
                AppSettings.clearCredentials();

                // cancel pending requests
                RequestQueueManager.getInstance().cancelAllRequests();
                RequestManager.getInstance().clearAllRequests();
            }
        };

        // loggedIn becomes false before notifyLoginChanged, so observers receive false; the stored
        // logged-in and push-registered flags are also reset.
        final Runnable reset = new Runnable() {
            @Override
            public void run() {
                user = null;
                loggedIn = false;
                AppHelper.clearCookies();
                notifyLoginChanged();

                Crashlytics.setUserName("");
                Crashlytics.setUserIdentifier("");
                PushNotificationHelper.getInstance().saveLastHash("");

                setLoggedInStored(false);
                setPushRegistered(false);
            }
        };

        PushNotificationOptions pushOptions = PushNotificationHelper.getInstance().createPushOptions();
        // Saved credentials and queued requests survive this path.
        if (!isLoggedIn()) {
            busy = false;
            return;
        }

        AuthService auth = new AuthService();
        // While the request is out, this method has already returned with busy still true, so
        // further logouts and logins are ignored until a callback runs clear.
        if (auth.logout(pushOptions, new ResponseCallback<BaseResponse<Object>>() {
            @Override
            public void onResponse(BaseResponse<Object> response) {
                reset.run();
                if (completed != null) {
                    completed.run();
                }
                clear.run();
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError error) {
                reset.run();
                if (completed != null) {
                    completed.run();
                }
                clear.run();
            }
        })) {
            return;
        }

        reset.run();
        busy = false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Passes no completion or error runnable, so a failed fetch goes unreported and the old
     * balance stays.
     */
    public void loadBalance() {
        fetchBalance(this, null, null);
    }

    /**
     * Hands the caller to ApiService, falling back to this when it is null. On success the
     * matching field is replaced and observers are notified before completion runs; on failure
     * only the error runnable runs.
     */
    void fetchBalance(SessionManager caller, final Runnable completion, final Runnable error) {
        boolean seamless = ConfigManager.getInstance().getServerConfig().getSeamlessBonusBalance();

        ApiService service = new ApiService();

        if (seamless) {
            service.getBalanceWithBonus(caller != null ? caller : this, new ResponseCallback<BaseResponse<BalanceSeamlesBonusDto>>() {
                        @Override
                        public void onResponse(BaseResponse<BalanceSeamlesBonusDto> response) {
                            seamlessBonusBalance = response.getData();
                            notifyBalanceChanged();
                            if (completion != null) {
                                completion.run();
                            }
                        }
                    },
                    new ResponseCallback<VolleyError>() {
                        @Override
                        public void onResponse(VolleyError result) {
                            if (error != null) {
                                error.run();
                            }
                        }
                    });
        }
        else {
            service.getBalance(caller != null ? caller : this, new ResponseCallback<BaseResponse<BalanceDto>>() {
                        @Override
                        public void onResponse(BaseResponse<BalanceDto> response) {
                            balance = response.getData();
                            notifyBalanceChanged();
                            if (completion != null) {
                                completion.run();
                            }
                        }
                    },
                    new ResponseCallback<VolleyError>() {
                        @Override
                        public void onResponse(VolleyError result) {
                            if (error != null) {
                                error.run();
                            }
                        }
                    });
        }
    }

    /*--------------------------------------------------------------------------------------------*
     * NOTIFICATIONS
     *--------------------------------------------------------------------------------------------*/

    protected void notifyLoginChanged() {
        // Observable delivers only after setChanged and clears the flag once it has notified, so
        // every notify method sets it first; observers run synchronously on the calling thread.
        setChanged();
        notifyObservers(loggedIn);
    }

    private void notifySessionTimeout() {
        setChanged();
        notifyObservers(sessionTimer);
    }

    private void notifyRealityTimeout() {
        setChanged();
        notifyObservers(realityTimer);
    }

    protected void notifyBalanceChanged() {
        setChanged();

        // The seamless balance wins whenever it is non-null; after logout both are null and
        // observers receive null.
        if (seamlessBonusBalance != null) {
            notifyObservers(seamlessBonusBalance);
        }
        else {
            notifyObservers(balance);
        }
    }

    private void notifyPopUp() {
        setChanged();
        // Reached only from onLoginSuccess, once user and its pop-up are known to be non-null.
        notifyObservers(user.getPopUp());
    }

    /*--------------------------------------------------------------------------------------------*
     * PROPERTIES
     *--------------------------------------------------------------------------------------------*/

    public UserDto getUser() {
        return user;
    }

    /*--------------------------------------------------------------------------------------------*
     * HELPER METHODS
     *--------------------------------------------------------------------------------------------*/

    public static boolean hasSeenWalkthrough(Context context) {
        // Takes an explicit context, unlike the other preference helpers here, which use
        // AppHelper.getContext().
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("HAS_SEEN_WALKTHROUGH", false);
    }

    public static void setHasSeenWalkthrough(Context context, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("HAS_SEEN_WALKTHROUGH", value);
        editor.apply();
    }

    /**
     * Package-private; logout's reset sets it back to false.
     */
    static void setPushRegistered(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_PUSH_REGISTERED", value);
        editor.apply();
    }

    /**
     * Persisted copy of the login state: set by onLoginSuccess when a user is present and cleared
     * on logout. It outlives a restart, which loggedIn does not.
     */
    public boolean isLoggedInStored() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        return prefs.getBoolean("IS_LOGGED_IN", false);
    }

    protected void setLoggedInStored(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_LOGGED_IN", value);
        editor.apply();
    }

    public long getSessionTimerStarted() {
        // Returns 0 when never stored; getExpiryTime treats this value as the start of the check
        // phase.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        return preferences.getLong("SESSION_TIMER_STARTED", 0);
    }

    public void setSessionTimerStarted(long value) {
        // apply updates the in-memory preferences before returning, so the checkSessionTimeout
        // that follows already reads the new start.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("SESSION_TIMER_STARTED", value);
        editor.apply();
        checkSessionTimeout();
    }

    public long getRealityTimerStarted() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        return preferences.getLong("REALITY_TIMER_STARTED", 0);
    }

    public void setRealityTimerStarted(long value) {
        // As in setSessionTimerStarted, the value is visible at once, and checkRealityTimeout runs
        // right after.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("REALITY_TIMER_STARTED", value);
        editor.apply();
        checkRealityTimeout();
    }

    public String getLastUsername() {
        // Null until a login with a user; logout leaves it in place.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        return preferences.getString("LAST_USERNAME", null);
    }

    protected void setLastUsername(String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LAST_USERNAME", value);
        editor.apply();
    }

    /*--------------------------------------------------------------------------------------------*
     * RESPONSE CALLBACKS
     *--------------------------------------------------------------------------------------------*/

    protected void onLoginSuccess(UserDto user, boolean fetchBalance) {
        // A null user still sets loggedIn to true, but stores the logged-in flag as false, gives
        // Crashlytics empty strings and leaves the last user name unchanged.
        this.user = user;
        this.loggedIn = true;
        notifyLoginChanged();

        // fetchBalance carries performLogin's fetchTimer flag.
        if (fetchBalance) {
            loadBalance();
        }

        Crashlytics.setUserName(user != null ? user.getUserName() : "");
        Crashlytics.setUserIdentifier(user != null ? Integer.toString(user.getCustomerId()) : "");

        setLoggedInStored(user != null);
        // The push registration hash is made from the last user name.
        if (user != null) {
            setLastUsername(user.getUserName());
        }

        if (user != null && user.getPopUp() != null) {
            notifyPopUp();
        }
    }
}
