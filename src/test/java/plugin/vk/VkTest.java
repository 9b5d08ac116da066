/*
 * Tests the vk plug-in through Lua: sign-in runs as an activity started for result, whose answer
 * the test fakes through Robolectric, and API requests go to a local HTTP server named by the
 * vk.api system property. Each test starts from a host that has logged out and initialized the
 * plug-in with app id '42' and the scopes friends and wall.
 */
package plugin.vk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class VkTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host("vk = require 'plugin.vk'");
        // The logout comes first because a login is kept across hosts, as
        // loginThroughTheSignInScreenAndLogout shows, and would otherwise carry over between
        // tests.
        host.run("vk.logout() vk.init('42', {'friends', 'wall'})");
    }

    @After
    public void stop() {
        host.stop();
    }

    private ShadowActivity.IntentForResult signInScreen() {
        // Takes and removes the next activity started for result; null when the plug-in started
        // none.
        return shadowOf(host.activity).getNextStartedActivityForResult();
    }

    private void answerSignIn(String expiresIn) {
        // Logs in with a faked successful answer: token "token", user 77 and the given expires_in.
        host.run("vk.login(function() loggedIn = true end)");
        shadowOf(host.activity).receiveResult(signInScreen().intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "token").putExtra("user_id", "77").putExtra("expires_in", expiresIn));
    }

    @Test
    public void loginThroughTheSignInScreenAndLogout() throws Exception {
        host.run("vk.login(function() loggedIn = true end)");
        ShadowActivity.IntentForResult screen = signInScreen();
        // The scope from init reaches the sign-in screen as a string array extra.
        assertArrayEquals(new String[]{"friends", "wall"}, screen.intent.getStringArrayExtra("scope"));
        // The listener waits for the sign-in result.
        assertEquals("nil", host.run("return tostring(loggedIn)"));
        shadowOf(host.activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "token").putExtra("user_id", "77").putExtra("expires_in", "0"));
        assertEquals("true true 77", host.run("return tostring(loggedIn) .. ' ' .. tostring(vk.isLoggedIn()) .. ' ' .. vk.getUserId()"));

        // Already signed in, login starts no screen and calls the listener at once.
        host.run("vk.login(function() again = true end)");
        assertNull(signInScreen());
        assertEquals("true", host.run("return tostring(again)"));

        // A new host after stop still reports a login, so the session outlives the activity;
        // expires_in "0" did not make it expire, unlike "1" in the last test.
        host.stop();
        host = new Host("vk = require 'plugin.vk'");
        assertEquals("true", host.run("vk.init('42', {'friends'}) return tostring(vk.isLoggedIn())"));
        // logout clears both the login and the user id.
        assertEquals("false nil", host.run("vk.logout() return tostring(vk.isLoggedIn()) .. ' ' .. tostring(vk.getUserId())"));
    }

    @Test
    public void aDeniedSignInIsShownAndTheListenerIsNotCalled() {
        host.run("vk.login(function() loggedIn = true end)");
        shadowOf(host.activity).receiveResult(signInScreen().intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("error", "access_denied").putExtra("error_description", "User denied"));
        // Both error texts appear in the alert, while the listener is not called and no login is
        // kept.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("access_denied") && message.contains("User denied"));
        assertEquals("nil false", host.run("return tostring(loggedIn) .. ' ' .. tostring(vk.isLoggedIn())"));
    }

    @Test
    public void requestsReachTheApiAndAnswerTheListener() throws Exception {
        final List<String> seen = new ArrayList<>();
        // Port 0 lets the system choose a free port, read back below for the vk.api URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/method/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            seen.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestURI().getRawQuery() + " " + body);
            // wall.post gets a VK error with code 14 and a captcha image; every other method gets
            // a success body.
            byte[] answer = (path.endsWith("wall.post")
                    ? "{\"error\":{\"error_code\":14,\"error_msg\":\"Captcha needed\",\"captcha_img\":\"http://captcha/1\"}}"
                    : "{\"response\":[{\"id\":1}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Points the plug-in's API requests at this server.
        System.setProperty("vk.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/method/");
        try {
            host.run("vk.request('users.get', {user_ids = 1}, function(e) got = e end)");
            // Before sign-in the listener is not called, and the final count of three shows this
            // request never reached the server.
            assertEquals("nil", host.run("return tostring(got)"));
            answerSignIn("0");
            String answer = "return tostring(got.isError) .. '|' .. got.errorMessage .. '|' .. got.response";
            host.run("vk.request('users.get', {user_ids = 1}, function(e) got = e end)");
            // On success isError is false, errorMessage is empty and response is the raw body
            // text.
            assertEquals("false||{\"response\":[{\"id\":1}]}", host.run(answer));
            // Lowercase 'post' reaches the server as GET with only access_token in the query (seen
            // entry 1), while 'POST' on the next line is sent as POST.
            host.run("vk.request('users.get', {}, 'post', function(e) got = e end)");
            host.run("vk.request('wall.post', {message = 'hi'}, 'POST', function(e) got = e end)");
            // Code 14 turns into the message "VKError (14): Captcha needed" with an empty
            // response.
            assertEquals("true|VKError (14): Captcha needed|", host.run(answer));
            AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
            // The captcha alert's message is the captcha_img URL.
            assertEquals("http://captcha/1", shadowOf(captcha).getMessage().toString());
            // Neither call reaches the server: one passes the listener in place of the params, the
            // other a number as method.
            host.run("vk.request('users.get', function(e) got = e end) vk.request(1, {}, 'GET')");

            // Three requests: the two users.get calls after sign-in and the wall.post.
            assertEquals(3, seen.size());
            assertTrue(seen.get(0), seen.get(0).startsWith("GET /method/users.get ")
                    && seen.get(0).contains("user_ids=1") && seen.get(0).contains("access_token=token"));
            assertTrue(seen.get(1), seen.get(1).startsWith("GET /method/users.get access_token=token"));
            // POST puts no query on the URL, hence null, and sends the params in the body.
            assertTrue(seen.get(2), seen.get(2).startsWith("POST /method/wall.post null ")
                    && seen.get(2).contains("message=hi"));
        } finally {
            // Cleared and stopped even when an assert fails, so no later test sends requests to a
            // server that is gone.
            System.clearProperty("vk.api");
            server.stop(0);
        }
    }

    @Test
    public void initWithAnExpiredTokenSignsInAgain() throws Exception {
        // The token is valid for one second, so after 1.1 s of real time it has expired.
        answerSignIn("1");
        Thread.sleep(1100);
        host.run("vk.init('42', {'friends'})");
        // init with an expired token opens the sign-in screen again, carrying init's new scope.
        assertArrayEquals(new String[]{"friends"}, signInScreen().intent.getStringArrayExtra("scope"));
    }
}
