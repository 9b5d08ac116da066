// Stand-in for the MyTracker analytics service (not rebuilt): which sensors its anti-fraud check uses.
package com.my.tracker.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Each use call drops its sensor and re-adds it only when true, so the last call for a sensor
 * wins; build copies the list.
 */
public final class AntiFraudConfig {
    private final List<String> sensors;

    private AntiFraudConfig(List<String> sensors) {
        this.sensors = sensors;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The sensors in force. */
    @Override
    public String toString() {
        return sensors.toString();
    }

    public static final class Builder {
        private final List<String> sensors = new ArrayList<>();

        private Builder use(String sensor, boolean use) {
            sensors.remove(sensor);
            if (use) {
                sensors.add(sensor);
            }
            return this;
        }

        public Builder useGyroscopeSensor(boolean use) {
            return use("gyroscope", use);
        }

        public Builder useLightSensor(boolean use) {
            return use("light", use);
        }

        public Builder useMagneticFieldSensor(boolean use) {
            return use("magneticField", use);
        }

        public Builder usePressureSensor(boolean use) {
            return use("pressure", use);
        }

        public Builder useProximitySensor(boolean use) {
            return use("proximity", use);
        }

        public AntiFraudConfig build() {
            return new AntiFraudConfig(new ArrayList<>(sensors));
        }
    }
}
