/*
 * Reads the SELinux mode by running getenforce and stores it under SELinuxState in the report.
 */
package app.collector;

import com.group_ib.sdk.MobileSdkService;

public final class SelinuxCollector extends Collector {

    public SelinuxCollector(MobileSdkService s) {
        super(s, 1, 0L);
    }

    private static final String[] KEYWORDS = {
            "enforcing",
            "permissive",
            "disabled",
    };

    @Override
    public final void collect(ReportBundle output) {
        String selinux = "unknown";

        String out[] = ShellUtils.exec("getenforce");
        if (out != null) {
            if (out.length >= 1 && out[0] != null) {
                String s = out[0].toLowerCase();
                // The first keyword found in the lowercased first output line wins, so
                // "Permissive" gives "permissive". Null output, an empty array or no match leaves
                // "unknown".
                for (String k : KEYWORDS) {
                    if (s.contains(k)) {
                        selinux = k;
                        break;
                    }
                }
            }
        }

        output.put("SELinuxState", selinux);
    }

}
