/*
 * Checks under Robolectric how the application is wired at start-up. The runtime application is a
 * SeriApplication registered with AppHelper, the file configuration is loaded, and CookieHelper's
 * manager is the process-wide default CookieHandler. AppVisibility follows an activity into and
 * out of the foreground, with FinishActivity serving only as a screen whose lifecycle the test
 * drives.
 */
package com.jaltalin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jaltalin.common.activities.FinishActivity;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppVisibility;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.CookieHelper;
import com.jaltalin.common.models.FileConfigurationDto;
import com.jaltalin.seri.SeriApplication;

import java.net.CookieHandler;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startupLoadsTheFileConfigInstallsCookiesAndTracksTheForeground() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SeriApplication);
        assertSame(RuntimeEnvironment.getApplication(), AppHelper.getApp());

        FileConfigurationDto fileConfig = ConfigManager.getInstance().getFileConfig();
        assertEquals(Collections.singletonList("http://api.seri.test:18631/"), fileConfig.getBaseUrlList());
        assertEquals("Seri", fileConfig.getAppName());

        assertSame(CookieHelper.getInstance().getCookieManager(), CookieHandler.getDefault());

        ActivityController<FinishActivity> screen = Robolectric.buildActivity(FinishActivity.class).setup();
        assertTrue(AppVisibility.isForeground());
        // Pausing and stopping is enough to leave the foreground; destroy only releases the screen
        // afterwards.
        screen.pause().stop();
        assertFalse(AppVisibility.isForeground());
        screen.destroy();
    }
}
