// Stand-in for the MyTracker analytics service (not rebuilt): an ad event, described by its values.
package com.my.tracker.ads;

public final class AdEvent {
    private final String description;

    AdEvent(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
