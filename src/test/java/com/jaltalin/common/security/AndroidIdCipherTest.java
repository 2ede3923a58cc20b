/*
 * Checks that AndroidIdCipher round-trips a value on one device, and that changing the device's
 * ANDROID_ID setting leaves the same ciphertext unreadable.
 */
package com.jaltalin.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.provider.Settings;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidIdCipherTest {

    @Test
    public void aValueSealedOnThisDeviceDoesNotOpenUnderAnotherAndroidId() throws Exception {
        AndroidIdCipher cipher = AndroidIdCipher.getInstance();
        String sealed = cipher.encrypt("player.one");
        assertEquals("player.one", cipher.decrypt(sealed));

        // The same cipher instance is reused after the change, so its key must follow the current
        // ANDROID_ID setting, not the value seen when it was made.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        try {
            // Either a different text or a GeneralSecurityException passes; only getting the
            // original text back fails.
            assertNotEquals("player.one", cipher.decrypt(sealed));
        } catch (GeneralSecurityException expected) {
            // a wrong key mostly shows as bad padding
        }
    }
}
