/*
 * Looks up the Firebase instance ID class once when this class loads and caches its getInstance
 * and getToken methods. fetchToken calls getInstance with no receiver, then getToken on the
 * returned object, and returns null if either method or the instance is missing.
 */
package com.dalsalio.TrustDefender.internal;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * Reads the Firebase instance ID token through reflection.
 */
class FirebaseTokenReflector {
    private static final String tag = LogUtil.tagFor(FirebaseTokenReflector.class);
    @Nullable
    private static final Method getInstanceMethod;
    @Nullable
    private static final Method getTokenMethod;

    static {
        // If either lookup yields null, isAvailable reports false and fetchToken returns null.
        final Class<?> instanceIdClass = ReflectionHelper.findClass(ReflectionHelper.KnownClass.FIREBASE_INSTANCE_ID);
        getInstanceMethod = ReflectionHelper.getMethod(instanceIdClass, "getInstance");
        getTokenMethod = ReflectionHelper.getMethod(instanceIdClass, "getToken");
    }

    static boolean isAvailable() {
        return getInstanceMethod != null && getTokenMethod != null;
    }

    static String fetchToken() {
        if (getInstanceMethod != null && getTokenMethod != null) {
            // The receiver is null, so getInstance is called as a static method.
            final Object firebaseInstanceId = ReflectionHelper.invoke(null, getInstanceMethod);
            if (firebaseInstanceId == null) {
                return null;
            }

            // The cast expects getToken to return a String or null.
            return (String) ReflectionHelper.invoke(firebaseInstanceId, getTokenMethod);
        }
        return null;
    }
}
