// Stand-in for the VK SDK (a sign-in service, not rebuilt): an error of the sign-in or of the API.
package com.vk.sdk.api;

public class VKError {
    public static final int VK_CANCELED = -102;
    public static final int VK_REQUEST_HTTP_FAILED = -105;

    public final int errorCode;
    public String errorMessage;
    public String errorReason;
    public String captchaImg;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError (" + errorCode + "): " + errorMessage + (errorReason != null ? " (" + errorReason + ")" : "");
    }
}
