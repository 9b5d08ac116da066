// Stand-in for the Facebook SDK's init provider (an ad and sign-in SDK, not rebuilt): loading the
// class logs a line, so that a run can see that it was loaded.
package com.facebook.internal;

import android.util.Log;

/**
 * Unlike the Facebook SDK's class of this name, which is a content provider that starts the SDK,
 * this class does nothing but log once when it is loaded.
 */
public final class FacebookInitProvider {
    public static final Companion Companion = new Companion();

    static {
        Log.i("FacebookInitProvider", "FacebookInitProvider loaded");
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
