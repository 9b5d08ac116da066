/*
 * Tests the myTracker Lua module end to end: each test starts the host on a script that requires
 * and inits the module, runs Lua that calls it, then reads the lines the tracker's flush wrote at
 * INFO under the MyTracker tag. Results are checked by the start or end of each line, so the order
 * of tracked events matters.
 */
package plugin.myTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MyTrackerTest {
    /**
     * Every test starts from this script, so the module is bound to t and initialized before the
     * test's own Lua runs.
     */
    private static final String MAIN = "t = require 'plugin.myTracker'; t.initMyTracker('tracker-id')";
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    // What flush wrote to the log.
    private static List<String> flushed() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyTracker")) {
            // Keeps only INFO entries, in log order; entries at other levels under the same tag
            // are left out.
            if (item.type == Log.INFO) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void trackedEventsAreFlushedWithTheirValues() throws Exception {
        host = new Host(MAIN);
        // The 'not json' purchase is expected to track nothing, and select(2, pcall(...)) returns
        // pcall's second value, the error message, when setDebugMode gets a string instead of a
        // boolean.
        String error = host.run("t.setDebugMode(true)"
                + " t.trackEvent('start', {mode = 'a'}) t.trackLevelEvent(3, {score = '9'})"
                + " t.trackInviteEvent({via = 'sms'}) t.trackLaunchManually()"
                + " t.trackPurchaseEvent('{\"sku\":\"gem\"}', '{\"orderId\":\"o1\"}', 'sig')"
                + " t.trackPurchaseEvent('not json', '{}', 'sig') t.onPurchasesUpdated(0, {'p1'})"
                + " t.flush() return select(2, pcall(t.setDebugMode, 'yes'))");
        List<String> lines = flushed();
        assertTrue(lines.get(0).startsWith("event start {mode=a}"));
        assertTrue(lines.get(1).startsWith("level 3 {score=9}"));
        assertTrue(lines.get(2).startsWith("invite {via=sms}"));
        assertTrue(lines.get(3).startsWith("launch com.ansca.corona.CoronaActivity"));
        // The purchase line shows the raw JSON texts, the signature and null for the params that
        // were not passed.
        assertTrue(lines.get(4).startsWith("purchase {\"sku\":\"gem\"} {\"orderId\":\"o1\"} sig null"));
        assertTrue(lines.get(5).startsWith("purchasesUpdated 0 [p1]"));
        // Six, not seven: the purchase with 'not json' tracked nothing.
        assertEquals(6, lines.size());
        // Besides the six INFO lines, exactly six MyTracker entries at other levels are expected.
        assertEquals(6, ShadowLog.getLogsForTag("MyTracker").size() - lines.size());
        // The returned text is passed as the assert message so a failure shows it.
        assertTrue(error, error.contains("bad argument #1 (boolean expected, got string)"));
    }

    @Test
    public void adEventsOfEachKindAreTracked() throws Exception {
        host = new Host(MAIN);
        // The first argument picks the kind: in this test 1 gives a click, 2 an impression and 3 a
        // revenue event, each logged with its second argument as type.
        host.run("t.trackAdEvent(t.createAdEvent(1, 4, nil, nil, 'ad1'))"
                + " t.trackAdEvent(t.createAdEvent(2, 5, nil, nil, nil, 'banner', 'top', 'net'))"
                + " t.trackAdEvent(t.createAdEvent(3, 6, 1.5, 'USD')) t.flush()");
        List<String> lines = flushed();
        // Unset revenue and currency come out as 0.0 and null.
        assertTrue(lines.get(0).startsWith("ad click type=4 revenue=0.0 currency=null adId=ad1 adFormat=null"));
        assertTrue(lines.get(1).startsWith("ad impression type=5 revenue=0.0 currency=null adId=null"
                + " adFormat=banner placementId=top source=net"));
        assertTrue(lines.get(2).startsWith("ad revenue type=6 revenue=1.5 currency=USD"));
    }

    @Test
    public void theAntiFraudConfigIsHandedOnToTheTracker() throws Exception {
        host = new Host(MAIN);
        // The first config applies to event 'a'; the second, set through the object
        // getTrackerConfig returns, applies to 'b', so the two lines end with different sensor
        // lists.
        host.run("t.setTrackerConfig(t.createAntiFraudConfig(true, nil, 0, false, true)) t.trackEvent('a')"
                + " t.getTrackerConfig():setAntiFraudConfig(t.createAntiFraudConfig(false, true))"
                + " t.trackEvent('b') t.flush()");
        List<String> lines = flushed();
        assertTrue(lines.get(0).endsWith(" sensors=[gyroscope, magneticField, proximity]"));
        assertTrue(lines.get(1).endsWith(" sensors=[light]"));
    }

    @Test
    public void laterEventsCarryTheCustomUserId() throws Exception {
        host = new Host(MAIN);
        // A custom user id set by either route applies to later events; setting nil removes it
        // from the line entirely.
        host.run("t.setCustomUserId('u7') t.trackEvent('a')"
                + " t.getTrackerParams():setCustomUserId('u8') t.trackEvent('b')"
                + " t.setCustomUserId(nil) t.trackEvent('c') t.flush()");
        List<String> lines = flushed();
        assertTrue(lines.get(0).startsWith("event a null customUserId=u7"));
        assertTrue(lines.get(1).startsWith("event b null customUserId=u8"));
        assertFalse(lines.get(2).contains("customUserId"));
    }

    @Test
    public void theInstanceIdIsKept() throws Exception {
        host = new Host(MAIN);
        String id = host.run("return t.getInstanceId()");
        // The id must not be empty and must be the same on a second call in the same host.
        assertNotEquals("", id);
        assertEquals(id, host.run("return t.getInstanceId()"));
    }

    @Test
    public void getIntentGivesTheActivitysIntentAsATable() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("inner", "x");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("app://open"))
                .putExtra("s", "text").putExtra("n", 7).putExtra("l", 3000000000L).putExtra("d", 2.5).putExtra("b", true)
                .putExtra("bundle", bundle).putExtra("array", new String[]{"p", "q"})
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The activity starts with the rich intent and is then given another one, so the two
        // getIntent calls can be told apart.
        host = new Host(MAIN, intent);
        host.activity.setIntent(new Intent("later"));
        // getIntent(true) returns the starting intent: 3000000000 is past the int range and
        // survives as a long, the nested bundle becomes a table, and array index 2 is 'q' because
        // Lua tables count from 1.
        assertEquals("android.intent.action.VIEW|app://open|text|7|3000000000|2.5|true|x|q|android.intent.category.BROWSABLE",
                host.run("local i = t.getIntent(true) return table.concat({i.action, i.url, i.extras.s,"
                        + " i.extras.n, i.extras.l, i.extras.d, tostring(i.extras.b), i.extras.bundle.inner,"
                        + " i.extras.array[2], i.categories[1]}, '|')"));
        // Without true the current intent is used; "later" has no data, extras or categories, so
        // those fields are nil.
        assertEquals("later nil nil nil", host.run("local i = t.getIntent()"
                + " return i.action .. ' ' .. tostring(i.url) .. ' ' .. tostring(i.extras) .. ' ' .. tostring(i.categories)"));
    }

    @Test
    public void handleDeeplinkRebuildsTheIntentOrUsesTheActivitys() throws Exception {
        host = new Host(MAIN, new Intent(Intent.ACTION_VIEW, Uri.parse("app://start")));
        assertEquals("app://promo/1", host.run("return t.handleDeeplink({url = 'app://promo/1',"
                + " action = 'android.intent.action.VIEW', extras = {k = 'v', n = 2},"
                + " categories = {'android.intent.category.BROWSABLE'}})"));
        assertEquals("app://start", host.run("return t.handleDeeplink()"));
    }

    @Test
    public void theAttributionListenerGetsTheDeeplinkOnce() throws Exception {
        host = new Host(MAIN);
        // A plain function works as listener and gets an event named deeplink carrying the url.
        host.run("t.setAttributionListener(function(e) got = e end) t.handleDeeplink({url = 'app://a'})");
        assertEquals("deeplink app://a", host.run("return got.name .. ' ' .. got.deeplink"));
        // A second deeplink does not reach the same listener again, so got stays nil.
        host.run("got = nil t.handleDeeplink({url = 'app://b'})");
        assertEquals("nil", host.run("return tostring(got)"));
        // A table with a deeplink method also works and gets the next event; the host's intent is
        // ACTION_MAIN without data, so the event's deeplink is nil.
        host.run("t.setAttributionListener({deeplink = function(self, e) got = e end}) t.handleDeeplink()");
        assertEquals("deeplink nil", host.run("return got.name .. ' ' .. tostring(got.deeplink)"));
    }
}
