// Stand-in for the VK SDK (a sign-in service, not rebuilt): the body of an API answer.
package com.vk.sdk.api;

public class VKResponse {
    public final String responseString;

    VKResponse(String responseString) {
        // Unlike the real class, no parsed JSON is offered.
        this.responseString = responseString;
    }
}
