// Stand-in for the Corona host engine (not served by any registry): a permission's state.
package com.ansca.corona.permissions;

public enum PermissionState {
    GRANTED, DENIED, MISSING
}
