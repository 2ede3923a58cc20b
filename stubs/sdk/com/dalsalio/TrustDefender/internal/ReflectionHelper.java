package com.dalsalio.TrustDefender.internal;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * Stand-in for the device-profiling SDK's reflection helper that FirebaseTokenReflector uses (the
 * SDK is not in this tree): finds a known class, a public method by name and invokes it. Each
 * returns null when the class or method is missing or the call fails.
 */
final class ReflectionHelper {
    enum KnownClass {
        FIREBASE_INSTANCE_ID("com.google.firebase.iid.FirebaseInstanceId");

        final String className;

        KnownClass(String className) {
            this.className = className;
        }
    }

    private ReflectionHelper() {
    }

    @Nullable
    static Class<?> findClass(KnownClass knownClass) {
        try {
            return Class.forName(knownClass.className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    @Nullable
    static Method getMethod(@Nullable Class<?> cls, String name) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(name);
        } catch (NoSuchMethodException | SecurityException e) {
            return null;
        }
    }

    @Nullable
    static Object invoke(@Nullable Object target, Method method) {
        try {
            return method.invoke(target);
        } catch (Exception e) {
            return null;
        }
    }
}
