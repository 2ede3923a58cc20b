package com.jaltalin.common.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    @Test
    public void pushIsOnUntilTheUserTurnsItOff() {
        PushSettings settings = PushSettings.getInstance();
        settings.setContext(RuntimeEnvironment.getApplication());
        assertTrue(settings.isPushEnabled());
        settings.setPushEnabled(false);
        assertFalse(settings.isPushEnabled());
    }
}
