// Stand-in for the MyTracker analytics service (not rebuilt): the tracker's settings.
package com.my.tracker;

import com.my.tracker.config.AntiFraudConfig;

public final class MyTrackerConfig {
    AntiFraudConfig antiFraudConfig;

    MyTrackerConfig() {
    }

    public MyTrackerConfig setAntiFraudConfig(AntiFraudConfig config) {
        antiFraudConfig = config;
        return this;
    }
}
