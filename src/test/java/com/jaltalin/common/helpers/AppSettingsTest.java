/*
 * Checks that AppSettings keeps the username and password in the default SharedPreferences under
 * fixed keys, that the stored strings do not contain the plain values, and that its getters give
 * the plain values back.
 */
package com.jaltalin.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void credentialsAreStoredEncryptedAndReadBack() {
        AppSettings.saveUsername("player.one");
        AppSettings.savePassword("Secret-42");

        // The raw values are read straight from the preferences, not through AppSettings, to see
        // exactly what is stored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String storedUsername = preferences.getString("__USERNAME__", null);
        String storedPassword = preferences.getString("__PASSWORD__", null);
        assertNotNull(storedUsername);
        assertNotNull(storedPassword);
        // Shows only that the plain text is not a substring of the stored value. It says nothing
        // about how the value is encoded.
        assertFalse(storedUsername.contains("player.one"));
        assertFalse(storedPassword.contains("Secret-42"));

        // The round trip through the getters shows that the stored form turns back into the
        // original strings.
        assertEquals("player.one", AppSettings.getUsername());
        assertEquals("Secret-42", AppSettings.getPassword());
    }
}
