// Stand-in for the Corona host engine (not served by any registry): tells a permission's state.
package com.ansca.corona.permissions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

public class PermissionsServices {
    private final Context context;

    public PermissionsServices(Context context) {
        this.context = context;
    }

    /** GRANTED when held, DENIED when the manifest asks for it and it isn't held, else MISSING. */
    public PermissionState getPermissionStateFor(String permission) {
        if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return PermissionState.GRANTED;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(permission)) {
                return PermissionState.DENIED;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return PermissionState.MISSING;
    }
}
