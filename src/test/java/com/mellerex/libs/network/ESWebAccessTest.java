/*
 * Sends requests through ESWebAccess to an in-process Backend and checks both the decoded reply
 * and the failure path. setUp gives the backend a secret and registers a test/echo handler that
 * records the request body and echoes its name field. It then initialises the Volley-based client
 * with headers and three strings, the last matching the backend's secret. listener records either
 * the parsed Reply or the status code into answers, and awaitAnswer polls until exactly one answer
 * has arrived.
 */
package com.mellerex.libs.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class ESWebAccessTest {
    private static final String URL = "http://api.wifi-service.example:8080/freewifiapi/";

    /**
     * The default lets a missing field show: rcd stays -1 if the reply carries none.
     */
    public static class Reply {
        public int rcd = -1;
        public String msg;
        public String echo;
    }

    private final List<Object> answers = new ArrayList<Object>();
    /**
     * Request bodies as the handler saw them. They equal the plain JSON that was posted, so the
     * backend undid whatever encoding the client applied with the shared secret.
     */
    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() {
        // Must equal the third of the strings given to initVolley at the end of setUp.
        Backend.secretKey1 = "webSecret";
        Backend.start();
        Backend.register("test/echo", call -> {
            received.add(call.body);
            JsonObject reply = Backend.result(0, "好");
            // Echoing the name field shows that the request content reached the handler and that
            // an extra reply field reaches Reply.echo.
            reply.addProperty("echo", call.json().get("name").getAsString());
            return reply;
        });
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("client-version", "2.1");
        headers.put("channel-id", "00001");
        headers.put("e-type", "2");
        ESWebAccess.initVolley(app, "MellerexCache", 2, headers, new String[] { "2.1", "00001", "webSecret" });
    }

    private ESNetworkListener<Reply> listener() {
        return new ESNetworkListener<Reply>() {
            @Override
            public void onSuccess(ESResponseInfo<Reply> responseInfo) {
                answers.add(responseInfo.result);
            }

            @Override
            public void onFailure(int statusCode) {
                answers.add(statusCode);
            }
        };
    }

    private Object awaitAnswer() throws InterruptedException {
        // Polls at most 400 times 25 ms, about 10 seconds. Each round idles the main looper so
        // responses posted there get delivered.
        for (int i = 0; i < 400 && answers.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one answer is allowed; a second callback for the same request fails here.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void postSendsTheBodyEncryptedAndDecryptsTheReply() throws Exception {
        ESWebAccess.post(URL + "test/echo", "{\"name\":\"张三\"}", listener(), Reply.class);
        Reply reply = (Reply) awaitAnswer();
        // toString of a one-element list wraps the body in brackets, so the handler saw exactly
        // the JSON text that was posted.
        assertEquals("[{\"name\":\"张三\"}]", received.toString());
        assertEquals(0, reply.rcd);
        assertEquals("好", reply.msg);
        assertEquals("张三", reply.echo);
    }

    @Test
    public void aFailedCallReachesOnFailureWithItsStatus() throws Exception {
        ESWebAccess.post(URL + "test/none", "{}", listener(), Reply.class);
        // No handler is registered for test/none. The backend's 404 reaches onFailure and is
        // stored as an Integer.
        assertEquals(404, awaitAnswer());
    }
}
