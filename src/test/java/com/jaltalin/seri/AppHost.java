/*
 * Acts as the harness shared by the app's Robolectric tests. Robolectric calls
 * onSetupApplicationState before each test's application is set up, and it resets the app's state
 * by writing static fields through reflection. Test bodies call the static helpers: launch and
 * server prepare the app and its game server, idleFor and idleUntil pump the main looper in real
 * time, idleUntilAnswered watches the two request managers' activeRequests maps, and exitOf traps
 * System.exit. Fields are looked up by name strings, so renaming any of them in the app makes
 * every setup throw IllegalStateException.
 */
package com.jaltalin.seri;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.jaltalin.standin.StandInServer;
import com.jaltalin.standin.StandInState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.function.BooleanSupplier;

/**
 * Test support, not a test: runs the app as its host (a phone) does. Robolectric keeps one class
 * loader for many tests, so the app's singletons would outlive a test; as a plugin (registered in
 * META-INF/services) this gives every test a new process before its application is created: each
 * singleton the app keeps is made anew (the old one's requests in flight cancelled), and the
 * stand-in game server, when running, goes back to its seed data.
 */
public final class AppHost implements TestEnvironmentLifecyclePlugin {

    /** The app's classes that keep their one instance in a static field named "instance". */
    private static final String[] SINGLETONS = {
            "com.jaltalin.common.helpers.AppSettings", "com.jaltalin.common.helpers.AppState",
            "com.jaltalin.common.helpers.AppStateManager", "com.jaltalin.common.helpers.AppVisibility",
            "com.jaltalin.common.helpers.ConfigManager", "com.jaltalin.common.helpers.CookieHelper",
            "com.jaltalin.common.helpers.FeedbackHelper", "com.jaltalin.common.helpers.LocationHelper",
            "com.jaltalin.common.helpers.PushNotificationHelper", "com.jaltalin.common.helpers.PushSettings",
            "com.jaltalin.common.helpers.SessionManager", "com.jaltalin.common.helpers.json.JsonParser",
            "com.jaltalin.common.security.AndroidIdCipher"};

    /** Those made on first use: a new process has none yet. */
    private static final String[] LAZY = {
            "com.jaltalin.common.net.RequestQueueManager", "com.jaltalin.common.net.RequestManager"};

    @Override
    public void onSetupApplicationState() {
        try {
            // AppHelper.app serves as the marker that an earlier test in this class loader already
            // created the app.
            Field app = Class.forName("com.jaltalin.common.helpers.AppHelper").getDeclaredField("app");
            app.setAccessible(true);
            if (app.get(null) == null) return; // the sandbox's first test: nothing was made yet
            for (String name : SINGLETONS) {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                // The constructor is taken from the field's declared type, so each listed class
                // needs a no-argument constructor and an "instance" field typed as itself.
                Constructor<?> constructor = field.getType().getDeclaredConstructor();
                constructor.setAccessible(true);
                field.set(null, constructor.newInstance());
            }
            for (String name : LAZY) {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                Object old = field.get(null);
                if (old != null) { // the old process's requests in flight end with it
                    Field queue = old.getClass().getDeclaredField("requestQueue");
                    queue.setAccessible(true);
                    RequestQueue requests = (RequestQueue) queue.get(old);
                    // The always-true filter cancels every queued request, and stop halts the
                    // queue's dispatcher threads, so answers from the previous test cannot be
                    // delivered into this one.
                    requests.cancelAll(request -> true);
                    requests.stop();
                }
                // Nulled rather than rebuilt, so no queue runs until a test first uses the
                // manager.
                field.set(null, null);
            }
            // Only static, non-final reference fields are nulled; primitive and final statics keep
            // their values across tests.
            for (String name : new String[]{"com.jaltalin.common.helpers.UpdateHelper", "com.jaltalin.common.helpers.BackoffRetryPolicy"}) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // The support library's broadcasts within the process, and the folders its FileProvider
            // shares, are worked out once per process.
            Field broadcasts = Class.forName("android.support.v4.content.LocalBroadcastManager").getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            // With mInstance null, the next getInstance builds a new manager, so receivers
            // registered in the previous test are dropped.
            broadcasts.set(null, null);
            Field sharedPaths = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
            // The cache is cleared in place, since the static holds the map object itself.
            sharedPaths.setAccessible(true);
            ((java.util.Map<?, ?>) sharedPaths.get(null)).clear();
            // The server's state is reset only when this system property is set; otherwise state()
            // is never called.
            if (System.getProperties().get("com.jaltalin.standin.server") != null) {
                StandInServer.state().reset();
            }
        } catch (Exception e) {
            // A missing class, field or constructor fails the setup, so no test runs on leftover
            // state.
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stand-in game server (once per JVM) with its seed data. */
    public static StandInState server() throws Exception {
        // reset follows start on every call, so the caller gets seed data even if an earlier test
        // changed the running server.
        StandInState state = StandInServer.start();
        state.reset();
        return state;
    }

    /** Opens the app as the phone's launcher does: the activity of its MAIN/LAUNCHER intent. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The activity is whatever the manifest declares as MAIN/LAUNCHER; without one the intent
        // is null and the next line fails.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Idles the main looper, where Volley delivers, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is 10000 ms of wall-clock time; a condition that already holds returns
        // without idling at all.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each 10 ms slice, so a wait can overrun the deadline
            // by about one slice before failing with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(10);
        }
    }

    /** Idles until the app has no request in flight: each one it sent has been answered. */
    public static void idleUntilAnswered() {
        // Both managers are summed because either may hold the app's requests; one that was never
        // made counts as zero.
        idleUntil(() -> inFlight("com.jaltalin.common.net.RequestQueueManager") + inFlight("com.jaltalin.common.net.RequestManager") == 0);
    }

    /**
     * Returns the size of the manager's activeRequests map; for example, two entries give 2 and
     * keep idleUntilAnswered waiting.
     */
    private static int inFlight(String manager) {
        try {
            Field instance = Class.forName(manager).getDeclaredField("instance");
            instance.setAccessible(true);
            Object requests = instance.get(null);
            if (requests == null) return 0;
            Field active = requests.getClass().getDeclaredField("activeRequests");
            active.setAccessible(true);
            return ((java.util.Map<?, ?>) active.get(requests)).size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper for about the given time. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while idles at least once, so idleFor(0) still drains the main looper one time.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads, such as Volley's network dispatcher,
                // time to post results to the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the step with System.exit (a restart ends the process) stopped: the first status asked for, or null. */
    public static Integer exitOf(Runnable step) {
        // A one-element array lets the anonymous SecurityManager write the status back; it stays
        // null if the step never calls exit.
        final Integer[] status = {null};
        // Both checkPermission overrides are empty, so every other check passes and only exit is
        // intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int code) {
                // Only the first code is kept; later exit calls in the same step still throw but
                // leave the status unchanged.
                if (status[0] == null) status[0] = code;
                // Throwing here is what keeps the exit call from ending the JVM.
                throw new SecurityException("the process would end here");
            }
        });
        try {
            step.run();
        } finally {
            // Removed in finally, so a step that fails does not leave this manager installed for
            // later tests.
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
