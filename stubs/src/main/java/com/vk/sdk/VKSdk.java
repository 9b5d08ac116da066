// Stand-in for the VK SDK (a sign-in service, not rebuilt): starts the sign-in screen and keeps the
// token that it gives.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public final class VKSdk {
    public static int VK_SDK_REQUEST_CODE = 0xf228;

    private static VKSdkListener listener;
    private static String appId;
    /**
     * Kept only in memory here, so it is lost when the process ends, whereas the VK SDK saves its
     * token to the app's preferences and wakeUpSession loads it back.
     */
    private static VKAccessToken accessToken;

    private VKSdk() {
    }

    public static VKSdkListener getListener() {
        return listener;
    }

    /** Keeps the listener and app id; a kept token is then told as accepted or expired. */
    public static void initialize(VKSdkListener sdkListener, String id) {
        listener = sdkListener;
        appId = id;
        if (accessToken != null) {
            if (accessToken.isExpired()) {
                listener.onTokenExpired(accessToken);
            } else {
                listener.onAcceptUserToken(accessToken);
            }
        }
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    /** Starts the sign-in screen for a result from the top activity. */
    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
        Activity activity = VKUIHelper.getTopActivity();
        Intent intent = new Intent(activity, VKOpenAuthActivity.class)
                .putExtra("client_id", appId)
                .putExtra("scope", scope)
                .putExtra("revoke", revokeAccess)
                .putExtra("force_oauth", forceOAuth);
        // Always starts the in-app sign-in screen here, whereas the VK SDK first tries the
        // installed VK app unless forceOAuth is set.
        activity.startActivityForResult(intent, VK_SDK_REQUEST_CODE);
    }

    static void onAuthorizationResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            String expiresIn = data.getStringExtra("expires_in");
            accessToken = new VKAccessToken(data.getStringExtra("access_token"),
                    data.getStringExtra("user_id"), expiresIn == null ? 0 : Integer.parseInt(expiresIn));
            listener.onReceiveNewToken(accessToken);
        } else {
            VKError error = new VKError(VKError.VK_CANCELED, "authorization canceled");
            if (data != null && data.hasExtra("error")) {
                error.errorMessage = data.getStringExtra("error");
                error.errorReason = data.getStringExtra("error_description");
            }
            listener.onAccessDenied(error);
        }
    }

    /** True when a token is kept and valid; an expired one is told to the listener. */
    public static boolean wakeUpSession() {
        if (accessToken != null && accessToken.isExpired()) {
            listener.onTokenExpired(accessToken);
            return false;
        }
        return accessToken != null;
    }

    public static boolean isLoggedIn() {
        return accessToken != null && !accessToken.isExpired();
    }

    public static VKAccessToken getAccessToken() {
        return accessToken;
    }

    public static void logout() {
        accessToken = null;
    }
}
