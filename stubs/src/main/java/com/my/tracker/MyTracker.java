// Stand-in for the MyTracker analytics service (not rebuilt): it keeps its state, buffers each
// tracked event as a line, and flush() writes the pending lines to the log under the tag "MyTracker".
package com.my.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.my.tracker.ads.AdEvent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MyTracker {
    public interface AttributionListener {
        void onReceiveAttribution(MyTrackerAttribution attribution);
    }

    private static final String TAG = "MyTracker";
    private static final List<String> pending = new ArrayList<>();
    private static final MyTrackerConfig trackerConfig = new MyTrackerConfig();
    private static final MyTrackerParams trackerParams = new MyTrackerParams();
    private static String trackerId;
    private static boolean debugMode;
    private static AttributionListener attributionListener;

    private MyTracker() {
    }

    // Events before initTracker are ignored.
    private static void track(String event) {
        if (trackerId == null) {
            return;
        }
        if (trackerParams.customUserId != null) {
            event += " customUserId=" + trackerParams.customUserId;
        }
        if (trackerConfig.antiFraudConfig != null) {
            event += " sensors=" + trackerConfig.antiFraudConfig;
        }
        pending.add(event);
        if (debugMode) {
            Log.d(TAG, event);
        }
    }

    /**
     * The application argument is ignored here and only the id is kept, whereas the real SDK uses
     * the application to start its tracking.
     */
    public static void initTracker(String id, Application application) {
        trackerId = id;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Writes the buffered lines to the log and drops them, whereas the real SDK sends its buffered
     * events to the MyTracker servers.
     */
    public static void flush() {
        for (String event : pending) {
            Log.i(TAG, event);
        }
        pending.clear();
    }

    public static void trackEvent(String name, Map<String, String> params) {
        track("event " + name + " " + params);
    }

    public static void trackLaunchManually(Activity activity) {
        track("launch " + activity.getClass().getName());
    }

    public static void trackInviteEvent(Map<String, String> params) {
        track("invite " + params);
    }

    public static void trackLevelEvent(int level, Map<String, String> params) {
        track("level " + level + " " + params);
    }

    public static void trackAdEvent(AdEvent adEvent) {
        track("ad " + adEvent);
    }

    public static void trackPurchaseEvent(JSONObject skuDetails, JSONObject purchaseData,
                                          String dataSignature, Map<String, String> params) {
        track("purchase " + skuDetails + " " + purchaseData + " " + dataSignature + " " + params);
    }

    public static void onPurchasesUpdated(int responseCode, List<?> purchases) {
        track("purchasesUpdated " + responseCode + " " + purchases);
    }

    /** A random id, made once and kept in the app's preferences. */
    public static String getInstanceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("mytracker", Context.MODE_PRIVATE);
        String id = preferences.getString("instanceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("instanceId", id).apply();
        }
        return id;
    }

    public static MyTrackerConfig getTrackerConfig() {
        return trackerConfig;
    }

    public static MyTrackerParams getTrackerParams() {
        return trackerParams;
    }

    /** The intent's data as text, or null; an attribution listener gets it too. */
    public static String handleDeeplink(Intent intent) {
        String deeplink = intent == null ? null : intent.getDataString();
        if (attributionListener != null) {
            attributionListener.onReceiveAttribution(new MyTrackerAttribution(deeplink));
        }
        return deeplink;
    }

    public static void setAttributionListener(AttributionListener listener) {
        attributionListener = listener;
    }
}
