/*
 * Drives HttpClient's post and get against the server from SdkTestBase, each with a callback that
 * writes the outcome into answer and events. Each test waits on events, then checks the status
 * code, the body text and whether the callback ran on the main looper. The cases are a successful
 * login post, a get whose parameters must arrive unchanged, a 401 answer handed to onFailure with
 * the server's message, and a stopped server.
 */
package com.dy.dysdklib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dy.dysdklib.SdkTestBase;
import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.config.ApiUrls;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The HTTP layer as the SDK joins it: HttpClient -> HttpUtil -> HttpTask -> HttpRequest -> handleResponse. */
public class HttpClientTest extends SdkTestBase {

    /**
     * Holds only the latest callback's kind, code, text and thread flag, because each record call
     * overwrites it; tests read it only after awaitEvent has seen the matching kind.
     */
    private final Map<String, Object> answer = new HashMap<>();

    private HttpCallback recorder() {
        return new HttpCallback() {
            @Override
            public void onSuccess(int code, String body) {
                record("success", code, body);
            }

            @Override
            public void onFailure(int code, String msg) {
                record("failure", code, msg);
            }
        };
    }

    /**
     * Fills answer before adding the kind to events, so a waiter released by that event finds
     * every value already in place.
     */
    private void record(String kind, int code, String text) {
        answer.put("kind", kind);
        answer.put("code", code);
        answer.put("text", text);
        // True only when the callback runs on the main thread; a callback run on a worker thread
        // would record false.
        answer.put("main", Looper.myLooper() == Looper.getMainLooper());
        events.add(kind);
    }

    @Test
    public void postReachesTheServerAndAnswersOnTheMainThread() throws Exception {
        server.addAccount("player01", "secret01", null, 0);
        Map<String, String> params = new HashMap<>();
        params.put("username", "player01");
        params.put("password", "secret01");
        HttpClient.getInstance().post(app, ApiUrls.getLoginUrl(), params, recorder());
        awaitEvent("success");
        assertEquals(200, answer.get("code"));
        assertTrue((String) answer.get("text"), ((String) answer.get("text")).contains("session_token"));
        assertEquals(true, answer.get("main"));
    }

    @Test
    public void getSendsEncodedParametersAsTheyWereGiven() throws Exception {
        server.addAccount("tom&jerry 海豚+88", "secret01", null, 0);
        Map<String, String> params = new HashMap<>();
        params.put("username", "tom&jerry 海豚+88");
        HttpClient.getInstance().get(app, ApiUrls.getQueryUrl(), params, recorder());
        awaitEvent("success");
        // The server's copy of the first request must equal the map given, which shows that '&',
        // the space, '+' and the non-ASCII characters survive encoding and decoding unchanged.
        assertEquals(params, server.requests("/sdk/user_info").get(0));
        assertTrue((String) answer.get("text"), ((String) answer.get("text")).contains("tom&jerry 海豚+88"));
    }

    @Test
    public void nonSuccessStatusComesBackWithItsCodeAndMessage() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("username", "nobody");
        params.put("password", "wrong");
        HttpClient.getInstance().post(app, ApiUrls.getLoginUrl(), params, recorder());
        awaitEvent("failure");
        assertEquals(401, answer.get("code"));
        assertEquals("用户名或密码错误", answer.get("text"));
        assertEquals(true, answer.get("main"));
    }

    @Test
    public void unreachableServerIsANetworkFailure() throws Exception {
        server.stop();
        HttpClient.getInstance().get(app, ApiUrls.getQueryUrl(), new HashMap<String, String>(), recorder());
        awaitEvent("failure");
        assertEquals(900, answer.get("code"));
        assertEquals("请检查您的网络", answer.get("text"));
        // Starts the server again on the same port with the same secret, and the new instance
        // replaces server.
        server = stubserver.SdkServer.start(18931, "examplesecret");
    }
}
