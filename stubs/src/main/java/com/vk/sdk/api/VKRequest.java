// Stand-in for the VK SDK (a sign-in service, not rebuilt): an API call over HTTP to the base address
// https://api.vk.com/method/, or to the one that the system property vk.api names.
package com.vk.sdk.api;

import com.vk.sdk.VKSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class VKRequest {
    public enum HttpMethod {
        GET, POST
    }

    public interface VKRequestListener {
        void onComplete(VKResponse response);

        void onError(VKError error);
    }

    private final String method;
    private final VKParameters parameters;
    private final HttpMethod httpMethod;

    public VKRequest(String method, VKParameters parameters, HttpMethod httpMethod) {
        this.method = method;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
    }

    private String query() throws IOException {
        VKParameters all = new VKParameters(parameters);
        // Only the access token is added here, while the real SDK also sends the API version with
        // every call.
        all.put("access_token", VKSdk.getAccessToken().accessToken);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : all.entrySet()) {
            query.append(query.length() > 0 ? "&" : "")
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private String send() throws IOException {
        String query = query();
        String address = System.getProperty("vk.api", "https://api.vk.com/method/") + method;
        boolean post = httpMethod == HttpMethod.POST;
        HttpURLConnection connection = (HttpURLConnection) new URL(post ? address : address + "?" + query).openConnection();
        if (post) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** Sends the call and answers the listener on the calling thread. */
    public void executeWithListener(VKRequestListener listener) {
        // The real SDK runs the call in the background and answers on the main thread; this one
        // blocks the caller through the whole HTTP exchange.
        String body;
        VKError error = null;
        try {
            body = send();
            JSONObject apiError = new JSONObject(body).optJSONObject("error");
            if (apiError != null) {
                error = new VKError(apiError.optInt("error_code"), apiError.optString("error_msg"));
                error.captchaImg = apiError.optString("captcha_img", null);
            }
        } catch (IOException | JSONException e) {
            body = null;
            error = new VKError(VKError.VK_REQUEST_HTTP_FAILED, e.getMessage());
        }
        if (error == null) {
            listener.onComplete(new VKResponse(body));
            return;
        }
        if (error.errorCode == 14 && VKSdk.getListener() != null) {
            VKSdk.getListener().onCaptchaError(error);
        }
        listener.onError(error);
    }
}
