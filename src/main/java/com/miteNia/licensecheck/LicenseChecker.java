/*
 * Tracks calls through two persisted booleans in the "check" preferences so a toast notice appears
 * only from the third call on, until app data is cleared.
 */
package com.miteNia.licensecheck;

import android.widget.Toast;

import com.ansca.corona.CoronaActivity;

public class LicenseChecker {

    // The first two calls only set flags; every later call shows the notice.
    public static void checkAndNotify(final CoronaActivity activity) {
        // A missing key reads as false, which is the first-call case.
        if (activity.getSharedPreferences("check",0).getBoolean("checked_and",false)) {
            if (activity.getSharedPreferences("check",0).getBoolean("checked_ram",false)) {
                Toast.makeText(activity, "Скачано с www.downloads.example.", Toast.LENGTH_LONG).show();
            } else {
                // commit() writes synchronously before returning.
                activity.getSharedPreferences("check", 0).edit().putBoolean("checked_ram", true).commit();
            }
        } else {
            activity.getSharedPreferences("check",0).edit().putBoolean("checked_and",true).commit();
        }
    }

}
