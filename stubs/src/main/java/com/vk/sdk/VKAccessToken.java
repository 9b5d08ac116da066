// Stand-in for the VK SDK (a sign-in service, not rebuilt): the token that the sign-in screen gave.
package com.vk.sdk;

public class VKAccessToken {
    public final String accessToken;
    public final String userId;
    // Seconds from created; 0 never expires.
    public final int expiresIn;
    public final long created = System.currentTimeMillis();

    VKAccessToken(String accessToken, String userId, int expiresIn) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expiresIn = expiresIn;
    }

    public boolean isExpired() {
        return expiresIn > 0 && System.currentTimeMillis() >= created + expiresIn * 1000L;
    }
}
