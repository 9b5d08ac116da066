/*
 * Starts the host on example/main.lua, pumps the main looper for about six seconds, then prints
 * what the app left behind: selected plug-in log lines, the latest toast, shown dialogs, URLs
 * loaded in web views and started activities. It asserts nothing, so it fails only when something
 * throws.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

/** Runs example/main.lua in the stand-in host and prints what the screen shows; see Start. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Without the INTERNET permission mgFacebook's show only toasts and adds no web view, as
        // MgFacebookTest shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Host host = new Host(Paths.get("example/main.lua"), new Intent(Intent.ACTION_MAIN));
        // Later events, such as mgFacebook's after five seconds, arrive while the main looper runs.
        for (int i = 0; i < 60; i++) {
            // Sixty rounds of 100 ms give six seconds of wall time, enough for the five-second
            // event; each idle then runs what is due on the main looper.
            Thread.sleep(100);
            Host.idle();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only these three tags are printed; others, including the purchase warning's "TAG",
            // are dropped.
            if (item.tag.equals("MyTracker") || item.tag.equals("FacebookInitProvider") || item.tag.equals("plugin.vk")) {
                // Debug entries are marked so they can be told from the other levels.
                System.out.println("log " + item.tag + (item.type == Log.DEBUG ? " (debug)" : "") + ": " + item.msg);
            }
        }
        // Only the most recent toast is printed; earlier ones are not.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage());
        }
        // Only direct WebView children of the overlay are reported, each with the last URL it
        // loaded.
        for (int i = 0; i < host.activity.getOverlayView().getChildCount(); i++) {
            View view = host.activity.getOverlayView().getChildAt(i);
            if (view instanceof WebView) {
                System.out.println("web view: " + shadowOf((WebView) view).getLastLoadedUrl());
            }
        }
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // stops at null.
        for (Intent started; (started = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + started.getComponent().getClassName() + " " + started.getExtras());
        }
        host.stop();
    }
}
