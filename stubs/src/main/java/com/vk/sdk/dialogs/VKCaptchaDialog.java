// Stand-in for the VK SDK (a sign-in service, not rebuilt): shows the captcha image address of an error.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    private final VKError error;

    public VKCaptchaDialog(VKError error) {
        this.error = error;
    }

    public void show() {
        // The real dialog shows the image and takes an answer.
        new AlertDialog.Builder(VKUIHelper.getTopActivity())
                .setTitle("Captcha")
                .setMessage(error.captchaImg)
                .show();
    }
}
