/*
 * On each Robolectric set-up, calls AndroidKeyStoreProvider.install and puts a fixed ANDROID_ID,
 * whereas Android 8 and later gives each app signing key its own.
 */
package com.jaltalin.host.keystore;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part of the device: what a phone has before any app starts and Robolectric lacks,
 * namely the "AndroidKeyStore" provider (AndroidKeyStoreProvider) and an ANDROID_ID in
 * Settings.Secure. Robolectric calls this plugin at the start of every test's set-up, before it
 * creates the application from the manifest, so BaseApplication.onCreate (which makes the key
 * pair under the ANDROID_ID alias) and every test and the start find both. It is registered for
 * Robolectric's plugin finder in src/test/resources/META-INF/services/
 * org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin, so no test has to name it.
 * The ANDROID_ID is put with Settings.Secure.putString before any content resolver exists
 * (Robolectric's settings keep values by name, the resolver is not needed); Robolectric clears
 * its settings after each test and this puts the same id back before the next, as one device
 * keeps one id.
 */
public final class DeviceSetup implements TestEnvironmentLifecyclePlugin {
    /** The stand-in device's ANDROID_ID (64 bits in hex, as a phone's). */
    public static final String ANDROID_ID = "5e7a1d0c9b3f2a64";

    @Override
    public void onSetupApplicationState() {
        install();
    }

    /** Gives the device its key store and its ANDROID_ID. */
    public static void install() {
        AndroidKeyStoreProvider.install();
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
    }
}
