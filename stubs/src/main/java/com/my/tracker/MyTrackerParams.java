// Stand-in for the MyTracker analytics service (not rebuilt): what events are sent with.
package com.my.tracker;

public final class MyTrackerParams {
    String customUserId;

    MyTrackerParams() {
    }

    public MyTrackerParams setCustomUserId(String id) {
        customUserId = id;
        return this;
    }
}
