// Stand-in for the Corona host engine (not served by any registry): runs tasks later on the main thread.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public void send(final CoronaRuntimeTask task) {
        // Runs the task on Android's main thread, through a Handler on the main looper, whereas
        // Corona runs dispatched tasks on its own runtime thread.
        handler.post(() -> task.executeUsing(runtime));
    }
}
