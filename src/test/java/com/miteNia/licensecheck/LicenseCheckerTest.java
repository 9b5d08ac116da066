/*
 * Checks that LicenseChecker.checkAndNotify stays silent for its first two calls and then shows
 * one toast per call, counting toasts through Robolectric.
 */
package com.miteNia.licensecheck;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
    @Test
    public void theNoticeShowsFromTheThirdCallOn() throws Exception {
        // An empty main script starts the activity with no Lua code run.
        Host host = new Host("");
        LicenseChecker.checkAndNotify(host.activity);
        LicenseChecker.checkAndNotify(host.activity);
        // shownToastCount counts every toast since the test began, so 0, then 1, then 2 means
        // exactly one new toast per call from the third on.
        assertEquals(0, ShadowToast.shownToastCount());
        LicenseChecker.checkAndNotify(host.activity);
        assertEquals(1, ShadowToast.shownToastCount());
        LicenseChecker.checkAndNotify(host.activity);
        assertEquals(2, ShadowToast.shownToastCount());
        host.stop();
    }
}
