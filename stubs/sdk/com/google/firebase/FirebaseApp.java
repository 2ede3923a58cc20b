package com.google.firebase;

/**
 * Stand-in for Firebase's app registry, which no registry serves: there is one app, the default
 * one, as the SDK's start-up provider makes it; asking for any other name throws
 * IllegalStateException as the SDK does for an app that was never initialized.
 */
public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final FirebaseApp defaultApp = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance(String name) {
        if (!DEFAULT_APP_NAME.equals(name)) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }
        return defaultApp;
    }
}
