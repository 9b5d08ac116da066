// Stand-in for the VK SDK (a sign-in service, not rebuilt): what the SDK tells the app.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKSdkListener {
    void onCaptchaError(VKError captchaError);

    void onTokenExpired(VKAccessToken expiredToken);

    void onAccessDenied(VKError authorizationError);

    void onReceiveNewToken(VKAccessToken newToken);

    void onAcceptUserToken(VKAccessToken token);
}
