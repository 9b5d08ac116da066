// Stand-in for the VK SDK (a sign-in service, not rebuilt): the parameters of an API call.
package com.vk.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class VKParameters extends HashMap<String, Object> {
    public VKParameters() {
    }

    public VKParameters(Map<String, Object> parameters) {
        super(parameters);
    }
}
