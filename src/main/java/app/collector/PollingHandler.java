/*
 * Drives periodic collection through Android message 256. Each handled tick passes onEvent(256) to
 * every sink in s.eventSinks and then re-posts itself after interval milliseconds. Event 16
 * restarts the timer, while event 32 and cancel() stop it, and run() fires a tick at once.
 */
package app.collector;

import android.os.Message;

import com.group_ib.sdk.MobileSdkService;

import java.util.Collection;

public final class PollingHandler extends SdkHandler {

    public long interval = 10000L;

    public PollingHandler(MobileSdkService s) {
        super(s);
    }

    @Override
    public final void cancel() {
        removeMessages(256);
    }

    @Override
    public final synchronized void handleMessage(Message msg) {
        if (msg.what == 256) {
            // forward the timer event to every registered sink
            synchronized (s.eventSinks) {
                for (EventSink sink : (Collection<EventSink>) s.eventSinks.values()) {
                    sink.onEvent(256);
                }
            }
            // With the default interval, a tick handled at t=0 queues the next one for t=10000 ms.
            sendEmptyMessageDelayed(256, interval);
        }
    }

    @Override
    public final void onEvent(int type) {
        switch (type) {
            case 16:
                // Removing first leaves only one pending tick, so repeated 16 events do not stack
                // timers.
                removeMessages(256);
                sendEmptyMessageDelayed(256, interval);
                break;

            case 32:
                removeMessages(256);
                break;
        }
    }

    @Override
    public final void run() {
        sendEmptyMessage(256);
    }
}
