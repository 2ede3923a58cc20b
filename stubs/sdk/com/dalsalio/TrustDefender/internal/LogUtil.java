package com.dalsalio.TrustDefender.internal;

/**
 * Stand-in for the device-profiling SDK's log helper that FirebaseTokenReflector uses (the SDK
 * is not in this tree): the log tag for a class.
 */
final class LogUtil {
    private LogUtil() {
    }

    static String tagFor(Class<?> cls) {
        return cls.getSimpleName();
    }
}
