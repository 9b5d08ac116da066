// Stand-in for the MyTracker analytics service (not rebuilt): an attribution and its deeplink.
package com.my.tracker;

public final class MyTrackerAttribution {
    private final String deeplink;

    MyTrackerAttribution(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getDeeplink() {
        return deeplink;
    }
}
