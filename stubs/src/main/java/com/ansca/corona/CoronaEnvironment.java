// Stand-in for the Corona host engine (not served by any registry): where plug-ins find the host.
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment {
    static CoronaActivity activity;
    static Context applicationContext;
    static final List<CoronaRuntimeListener> listeners = new ArrayList<>();

    private CoronaEnvironment() {
    }

    /** The running activity, or null when there is none. */
    public static CoronaActivity getCoronaActivity() {
        return activity;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
    }
}
