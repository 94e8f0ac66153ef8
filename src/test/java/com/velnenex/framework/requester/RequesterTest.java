/*
 * Drives the annotated AppApi interface through RequestFactory against a BackendServer. setUp
 * registers an ApiInfo converter for every endpoint the interface uses, builds the factory and
 * makes a proxy backed by a ParamRequest. The tests cover a form post with a header, list parsing,
 * GET parameters with @NullIgnore, CachedRequest in its network and cache-read modes, @APIv2
 * answers, and a canned Option value. Each test gets its own server, which tearDown stops after
 * resetting HostConfig.
 */
package com.velnenex.framework.requester;

import com.google.gson.JsonObject;
import com.velnenex.account.http.AccountEndpoint;
import com.velnenex.framework.http.ParamRequest;
import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.framework.qatest.QaTestUrl;
import com.velnenex.framework.requester.annotation.API;
import com.velnenex.framework.requester.annotation.APIv2;
import com.velnenex.framework.requester.annotation.GetParams;
import com.velnenex.framework.requester.annotation.Header;
import com.velnenex.framework.requester.annotation.NullIgnore;
import com.velnenex.framework.requester.annotation.PostParams;
import com.velnenex.framework.requester.annotation.PureRequest;
import com.velnenex.framework.requester.cache.MemoryResponseCache;
import com.velnenex.framework.requester.cache.ResponseCache;
import com.velnenex.framework.requester.call.Requester;
import com.velnenex.period.base.e.ApiEndpoint;
import com.velnenex.sdk.common.http.ApiInfo;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.JsonRequestBody;
import com.velnenex.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** An @API interface made by RequestFactory runs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequesterTest {

    /**
     * The field names must match the JSON keys of the answer, such as screen_name.
     */
    public static class Profile {
        public int id;
        public String screen_name;
    }

    public static class DoorItem {
        public String type;
        public boolean status;
    }

    /**
     * The factory turns each method into a Requester. The parameter annotations send each argument
     * as a header, a form field or a query parameter.
     */
    interface AppApi {
        @API("/me")
        @PureRequest
        Requester<Profile> saveNickname(@Header("Authorization") String token,
                                        @PostParams("screen_name") String nickname);

        @API("/door")
        Requester<DoorItem> door();

        @API(QaTestUrl.BASE_URL + "/homepage.do")
        Requester<Object> homepage(@GetParams("page") String page,
                                   @NullIgnore @GetParams("from") String from,
                                   @GetParams("ref") String ref);

        @API(QaTestUrl.BASE_URL + "/bi.do")
        Requester<Object> bi(@PostParams("event") String event);

        @API("/v2/account")
        @APIv2
        Requester<Profile> account(@Header("Authorization") String token);

        @API("/diary_node_get")
        @APIv2
        Requester<Object> diaries(@Header("Authorization") String token);
    }

    private BackendServer server;
    private RequestFactory factory;
    private AppApi api;

    @Before
    public void setUp() {
        server = BackendServer.start();
        HostConfig.setServer(server.baseUrl());
        // Every endpoint the interface calls appears here. optionGivesItsValueWithoutNetwork later
        // keys a canned value on DATA_DOOR, one of these entries.
        factory = new RequestFactory.Builder().withConverters(new ApiInfo[]{
                ApiEndpoint.USER_PROFILE_SAVE, ApiEndpoint.DATA_DOOR, QaTestUrl.HOMEPAGE_URL, QaTestUrl.BI_URL,
                AccountEndpoint.ACCOUNT_INFO, ApiEndpoint.DIARY_NODE_GET}).build();
        // The proxy is built with a ParamRequest. A later test builds one with null and still gets
        // the header sent.
        api = factory.create(AppApi.class, new ParamRequest());
    }

    @After
    public void tearDown() {
        // Resets the host before the server goes away.
        HostConfig.setServer(null);
        server.stop();
    }

    @Test
    public void formBodyWithHeaderChangesTheUserAndParsesTheAnswer() throws Exception {
        // addUser returns the new uid, and tokenFor gives the matching value for the Authorization
        // header.
        int uid = server.addUser("13800000001", "secret", "old");
        Requester<Profile> call = api.saveNickname(server.tokenFor(uid), "Lily");
        assertFalse(call.getHttpRequest() instanceof JsonRequestBody);

        HttpResult<Profile> result = call.executeAs(Profile.class);

        assertTrue(result.isSuccess());
        assertEquals("Lily", result.getResult().screen_name);
        assertEquals(uid, result.getResult().id);
        // Reads the server's own record to show the change was stored, not only echoed in the
        // answer.
        assertEquals("Lily", server.user("13800000001").get("screen_name").getAsString());
    }

    @Test
    public void withoutTheHeaderTheServerRefuses() {
        server.addUser("13800000002", "secret", "old");
        // A null header leaves the request without authorization, so the server refuses and the
        // stored name stays "old".
        HttpResult<Profile> result = factory.create(AppApi.class, new ParamRequest())
                .saveNickname(null, "Lily").executeAs(Profile.class);
        assertFalse(result.isSuccess());
        assertEquals("old", server.user("13800000002").get("screen_name").getAsString());
    }

    @Test
    public void listQueryAndNullIgnore() {
        // executeAsList parses a JSON array. The first entry is the server's "GABatch" door item.
        HttpResult<List<DoorItem>> doors = api.door().executeAsList(DoorItem.class);
        assertTrue(doors.isSuccess());
        assertEquals("GABatch", doors.getResult().get(0).type);
        assertTrue(doors.getResult().get(0).status);

        assertTrue(api.homepage("home", null, null).execute().isSuccess());
        JsonObject params = server.qaEvents("homepage.do").get(0).getAsJsonObject("params");
        assertEquals("home", params.get("page").getAsString());
        assertFalse(params.has("from"));
        assertEquals("", params.get("ref").getAsString());
    }

    @Test
    public void cachedRequestAnswersFromItsCache() {
        ResponseCache cache = new MemoryResponseCache(10);
        // With false, CachedRequest goes to the network and stores the answer. With true, it
        // answers from the cache only. Trace: the first call makes one bi.do hit, the cached read
        // returns the same object and the count stays 1.
        HttpResult first = new CachedRequest(api.bi("open"), cache, false).execute();
        assertTrue(first.isSuccess());
        assertEquals(1, server.qaCount("bi.do"));
        assertEquals("open", server.qaEvents("bi.do").get(0).getAsJsonObject("params").get("event").getAsString());

        HttpResult cached = new CachedRequest(api.bi("open"), cache, true).execute();
        assertSame(first, cached);
        assertEquals(1, server.qaCount("bi.do"));
        // The parameters are part of the cache key, so "other" finds no entry and gets null.
        assertEquals(null, new CachedRequest(api.bi("other"), cache, true).execute());

        // offline, the failed request leaves the cached answer in place
        server.stop();
        // Offline, the network mode returns null rather than a failed result.
        assertEquals(null, new CachedRequest(api.bi("open"), cache, false).execute());
        assertSame(first, new CachedRequest(api.bi("open"), cache, true).execute());
    }

    @Test
    public void v2CallsParseAnswerFromTheCacheAndNeedNoParams() {
        int uid = server.addUser("13800000003", "secret", "v2");
        String token = server.tokenFor(uid);
        ResponseCache cache = new MemoryResponseCache(10);
        // The cached read returns the identical parsed Profile, not a new parse.
        HttpResult<Profile> me = new CachedRequest(api.account(token), cache, false).executeAs(Profile.class);
        assertEquals(uid, me.getResult().id);
        assertSame(me.getResult(), new CachedRequest(api.account(token), cache, true).executeAs(Profile.class).getResult());
        HttpResult<List<Object>> diaries = new CachedRequest(api.diaries(token), cache, false).executeAsList(Object.class);
        // A new user has no diary nodes, so the parsed list is empty.
        assertTrue(diaries.getResult().isEmpty());
        assertSame(diaries.getResult(), new CachedRequest(api.diaries(token), cache, true).executeAsList(Object.class).getResult());

        // a proxy made without params still sends the method's header
        assertEquals(uid, factory.create(AppApi.class, null).account(token).executeAs(Profile.class).getResult().id);

        server.stop();
        // Offline, executeAs in network mode returns null, while the cache mode still gives the
        // earlier object.
        assertEquals(null, new CachedRequest(api.account(token), cache, false).executeAs(Profile.class));
        assertSame(me.getResult(), new CachedRequest(api.account(token), cache, true).executeAs(Profile.class).getResult());
    }

    @Test
    public void optionGivesItsValueWithoutNetwork() {
        List<String> canned = Collections.singletonList("canned");
        // Registers a fixed value for the DATA_DOOR endpoint on the factory. door() then succeeds
        // with that exact list while the server is down.
        RequestFactory.Option.of(canned).withKey(ApiEndpoint.DATA_DOOR).apply(factory);
        server.stop();

        HttpResult result = api.door().execute();
        assertNotNull(result);
        assertTrue(result.isSuccess());
        assertSame(canned, result.getResult());
        // Restarts the server so that tearDown stops a live one.
        server = BackendServer.start();
    }
}
