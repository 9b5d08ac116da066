/*
 * Tests mgFacebook through Lua in a Robolectric host: init loads the Facebook init provider, show
 * opens a dictionary page in a web view on the overlay, and show without the internet permission
 * only toasts. Each test builds its own host, which the After method stops.
 */
package plugin.mgFacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MgFacebookTest {
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void initLoadsTheFacebookInitProvider() throws Exception {
        host = new Host("facebook = require 'plugin.mgFacebook'");
        // Nothing is logged under FacebookInitProvider before init, so the later log line comes
        // from init itself.
        assertTrue(ShadowLog.getLogsForTag("FacebookInitProvider").isEmpty());
        host.run("facebook.init()");
        assertEquals("FacebookInitProvider loaded", ShadowLog.getLogsForTag("FacebookInitProvider").get(0).msg);
    }

    @Test
    public void showLoadsTheWordInAWebViewAndTheLaterEventLeavesTheHostRunning() throws Exception {
        // Robolectric grants no permissions by default; without INTERNET, show takes the toast
        // path tested below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        host = new Host("facebook = require 'plugin.mgFacebook'");
        host.run("facebook.show('word')");
        // Assumes the web view is the overlay's first child.
        WebView webView = (WebView) host.activity.getOverlayView().getChildAt(0);
        assertEquals("https://dictionary.reference.com/browse/word", shadowOf(webView).getLastLoadedUrl());
        // Waits past the plug-in's five-second event in real time, then idles so the event runs on
        // the main looper.
        Thread.sleep(5500);
        Host.idle();
        // Running another chunk after the event checks the runtime is still usable, 1 + 1 coming
        // back as the text "2".
        assertEquals("2", host.run("return 1 + 1"));
    }

    @Test
    public void showWithoutInternetPermissionTellsSo() throws Exception {
        host = new Host("facebook = require 'plugin.mgFacebook'");
        host.run("facebook.show('word')");
        assertEquals("Internet permission is not set up", ShadowToast.getTextOfLatestToast());
        // No overlay child means no web view was added.
        assertEquals(0, host.activity.getOverlayView().getChildCount());
    }
}
