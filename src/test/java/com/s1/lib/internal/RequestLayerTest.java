/*
 * Exercises the s1 request layer and the okhttp wrapper against a local server. Each test first
 * fetches a guest token with TokenTask and stores the token and secret in SdkConfig, where signed
 * requests then read them. Callbacks from both layers push their result, error or exception onto
 * one blocking queue. next() waits for the head of that queue, so answers are taken in the order
 * they arrive.
 */
package com.s1.lib.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.BasicCallback;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpRequest;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;
import com.s1.lib.plugin.PluginManager;
import com.zaldelix.cats.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.AccountServer;
import stubserver.StubServer;

/** The s1 request layer and the okhttp wrapper against the account server stand-in, settings as the app loads them. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    /**
     * Filled from callback threads; the blocking queue lets the test thread wait for each answer.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    /**
     * Shape of the verify_credentials JSON, {"player":{"id":...}}, used for typed parsing.
     */
    static class Me {
        Player player;

        static class Player {
            String id;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server keeps a log of requests. Clearing it keeps counts to this test, and failures
        // = 0 drops forced failures left from another test.
        StubServer.start();
        StubServer.requests.clear();
        AccountServer.failures = 0;
        // Resets and then recreates the manager with the application, so settings load as they do
        // at app start.
        PluginManager.reset();
        PluginManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private Object next() throws InterruptedException {
        // Waits at most 10 seconds. A null means no callback fired, so the test fails with "no
        // answer" instead of hanging.
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", result);
        return result;
    }

    /** A guest token from TokenTask, stored as the login stores it. */
    private String[] fetchToken() throws InterruptedException {
        // Type 4 shows up in the token POST as type=4, which the first test checks.
        TokenTask task = AuthHelper.createTokenTask(RuntimeEnvironment.getApplication(), 4);
        task.setCallback(new TokenTask.Callback() {
            public void onTokenReceived(String token, String secret) {
                results.add(new String[] {token, secret});
            }

            public void onTokenError(ServerError error) {
                results.add(error);
            }
        });
        task.start();
        String[] token = (String[]) next();
        // These are the same keys the login uses; the signed requests below depend on them, as the
        // 401 after changing the secret shows.
        SdkConfig.getInstance().put("access_token", token[0]);
        SdkConfig.getInstance().put("token_secret", token[1]);
        return token;
    }

    private RequestCallback collect() {
        return new RequestCallback() {
            public void onSuccess(Object result) {
                results.add(result);
            }

            public void onFail(ServerError error) {
                results.add(error);
            }
        };
    }

    @After
    public void end() throws Exception {
        SdkState.end();
    }

    @Test
    public void tokenTaskFetchesATokenFromTheServer() throws Exception {
        String[] token = fetchToken();
        assertTrue(token[0].length() > 0 && token[1].length() > 0);
        assertTrue(StubServer.requests.stream().anyMatch(r -> r.startsWith("POST /s1/oauth/token ") && r.contains("type=4")));
    }

    @Test
    public void signedRequestIsParsedToAnObjectOrAServerError() throws Exception {
        fetchToken();
        // makeRequest and HttpHelper.request both sign with the stored token; with the right
        // secret the answer is parsed into a Me.
        RequestManager.makeRequest("GET", "account/verify_credentials", new HashMap<String, Object>(), 257, Me.class, collect());
        assertTrue(((Me) next()).player.id.length() > 0);

        // A wrong secret breaks the signature: the server answers 401, which is handed to onFail
        // as a ServerError.
        SdkConfig.getInstance().put("token_secret", "not the secret");
        HttpHelper.request("GET", "account/verify_credentials", null, 257, Me.class, collect());
        ServerError error = (ServerError) next();
        assertEquals(401, error.err_code);
        // A typed parse of that error body gives no object that a caller would cast.
        assertNull(RequestHelper.parseResponse(200, error.toString(), Me.class));
    }

    private BasicCallback wrapperCallback() {
        return new BasicCallback() {
            public void onResponse(Object body, int code) {
                results.add(body);
            }

            public void onException(BasicException e) {
                results.add(e);
            }
        };
    }

    @Test
    public void okhttpWrapperGetsWithHeadersAndPostsWithRetries() throws Exception {
        fetchToken();
        // The URL and Authorization header come from RequestHelper, so the wrapper sends the same
        // signed GET the request layer would.
        String url = RequestHelper.urls.getUrl("account/verify_credentials", 257);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("init", "1");
        HttpManager.loadHttpRequest(HttpRequest.convert(url, params).method(HttpRequest.Method.GET)
                .addHeader("Authorization", RequestHelper.buildAuthorization(url, 257, "GET")), wrapperCallback());
        // If the body lacks "player", the failure message shows what was at the head of the queue.
        assertTrue(String.valueOf(results.peek()), ((String) next()).contains("\"player\""));

        // params still holds init=1 from the GET, which sets these POSTs apart from fetchToken's
        // token request in the log.
        params.put("type", "4");
        // failures = 1 makes the next POST get 503. With no retry limit set, the wrapper reports
        // it once, as a BasicException with that code.
        AccountServer.failures = 1;
        HttpManager.loadHttpRequest(HttpRequest.convert(RequestHelper.urls.getUrl("oauth/token", 0), params).method(HttpRequest.Method.POST), wrapperCallback());
        assertEquals(503, (int) ((BasicException) next()).getCode());
        AccountServer.failures = 1;
        // requestMax(2) allows a second attempt, which succeeds after the single forced failure.
        HttpManager.loadHttpRequest(HttpRequest.convert(RequestHelper.urls.getUrl("oauth/token", 0), params).method(HttpRequest.Method.POST).requestMax(2), wrapperCallback());
        assertTrue(((String) next()).contains("\"secret\""));
        // One POST from the first call plus two from the retried call gives 1 + 2 = 3.
        assertEquals(3, StubServer.requests.stream().filter(r -> r.startsWith("POST /s1/oauth/token ") && r.contains("init=1")).count());
    }
}
