/*
 * Checks that HttpClient sends its requests to the server set in HostConfig, reports HTTP failures
 * on the result, and serves a cache-enabled GET from its last good body once that server has
 * stopped. A single client and the same cache-enabled request object are used for the first and
 * last calls, so the offline answer can be compared with the first body.
 */
package com.velnenex.sdk.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.stubs.server.BackendServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The HTTP client the app's calls rest on: host setting, failures, the offline cache. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @After
    public void tearDown() {
        // Undoes the setServer call made in the test, so this BackendServer's address does not
        // carry into later tests.
        HostConfig.setServer(null);
    }

    @Test
    public void sendsToTheSetServerReportsFailuresAndFallsBackToTheCache() throws Exception {
        BackendServer server = BackendServer.start();
        // The URLs below name other hosts, yet the assertions expect this server's answers, so the
        // host set here decides where the requests go.
        HostConfig.setServer(server.baseUrl());
        HttpClient client = new HttpClient();

        HttpRequest cached = new HttpRequest(new HashMap<String, String>());
        cached.setCacheEnabled(true);
        HttpResult door = client.request("http://test-data.example/door", HttpClient.GET, null, cached);
        assertTrue(door.isSuccess());
        assertEquals(200, door.getEntry().statusCode);
        // Parsing as a JSONArray throws if the body is not a JSON array, which fails the test.
        new JSONArray((String) door.getResult());
        assertFalse(client.isFromCache());

        HttpResult denied = client.request("http://test-users.example/me", HttpClient.PUT, null,
                new JsonRequestBody("{\"screen_name\":\"x\"}", null));
        assertFalse(denied.isSuccess());
        assertEquals(401, denied.getEntry().statusCode);
        // A 401 must leave both a non-zero error code and a non-empty message on the result.
        assertTrue(denied.getErrorCode() != 0);
        assertTrue(denied.getErrorMessage().length() > 0);

        // with the server gone, the cache-enabled GET is answered from the last good body
        server.stop();
        HttpResult offline = client.request("http://test-data.example/door", HttpClient.GET, null, cached);
        assertTrue(client.isFromCache());
        // The offline call yields the same body as the first successful GET.
        assertEquals(door.getResult(), offline.getResult());
    }
}
