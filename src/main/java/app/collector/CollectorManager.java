/*
 * Gathers device data into one shared ReportBundle and hands it to the MobileSdkService for
 * sending. On events 4, 8, 16, 32 or 256 it walks the collector list in order, runs each collector
 * that accepts the event and stamps its lastRun, then sends the report with false. run() instead
 * fills the report from deviceCollector and stateCollector and sends it with true. The same bundle
 * instance is reused for every call.
 */
package app.collector;

import com.group_ib.sdk.MobileSdkService;
import com.group_ib.sdk.SdkCollector;

import java.util.LinkedList;

public final class CollectorManager implements EventSink {

    public MobileSdkService s;

    public ReportBundle report;

    public DeviceCollector deviceCollector;
    public StateCollector stateCollector;

    // common list of collectors
    public LinkedList<Collector> list = new LinkedList<>();

    public CollectorManager(MobileSdkService s) {
        this.s = s;

        report = new ReportBundle();

        deviceCollector = new DeviceCollector(s);
        stateCollector = new StateCollector(s);

        list.add(new StateCollector(s));
        list.add(new SelinuxCollector(s));
        list.add(new SdkCollector(s));
        list.add(new ProcessCollector(s));
        list.add(new ConfigCollector(s));
        list.add(new FileCollector(s));
        // always last
        list.add(stateCollector);
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void onEvent(int type) {
        // do collection only on specific events
        if (type == 4 ||
                type == 8 ||
                type == 16 ||
                type == 32 ||
                type == 256) {

            // List order sets the order in which collectors write into the shared bundle.
            for (Collector collector : list) {
                if (collector.accepts(type)) {
                    collector.collect(report);
                    // The timestamp is taken after collect returns, so it marks when the run
                    // finished.
                    collector.lastRun = System.currentTimeMillis();
                }
            }

            s.sendReport(report, false);
        }
    }

    @Override
    public final void run() {
        deviceCollector.collect(report);
        stateCollector.collect(report);
        s.sendReport(report, true);
    }
}
