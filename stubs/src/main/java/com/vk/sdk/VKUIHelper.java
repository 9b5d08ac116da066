// Stand-in for the VK SDK (a sign-in service, not rebuilt): keeps the top activity and takes the
// sign-in screen's result.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public final class VKUIHelper {
    private static Activity topActivity;

    private VKUIHelper() {
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    public static void onCreate(Activity activity) {
        topActivity = activity;
    }

    public static void onResume(Activity activity) {
        topActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == VKSdk.VK_SDK_REQUEST_CODE) {
            VKSdk.onAuthorizationResult(resultCode, data);
        }
    }
}
