/*
 * Singleton manager built on CalendarBaseManager. It saves trace models to the database and posts
 * collected trace JSON to the diaryIncrPost API.
 */
package com.velnenex.calendar.db.trace;

import android.content.Context;

import com.google.gson.JsonArray;
import com.velnenex.calendar.api.ApiPath;
import com.velnenex.calendar.mananger.CalendarBaseManager;
import com.velnenex.framework.http.LgDataWrapper;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.JsonRequestBody;
import com.velnenex.sdk.common.http.exception.HttpException;
import com.velnenex.sdk.common.http.exception.ParseException;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TraceDataManager extends CalendarBaseManager {

    @Inject
    public TraceDataManager(Context mContext) {
        super(mContext);
    }

    public void saveModel(TraceDataModel model) {
        getDatabase().save(model);
    }

    public HttpResult<LgDataWrapper> uploadTraces(HttpClient httpClient, JsonArray array) {
        // The whole array is sent as one JSON string body.
        JsonRequestBody requestBody = new JsonRequestBody(array.toString(), null);
        HttpResult<LgDataWrapper> results = null;
        try {
            // The request and its parsing into LgDataWrapper go through the base class. On HTTP,
            // parse or IO errors the stack trace is printed and null is returned, so callers must
            // treat null as failure.
            results = requestWithinParseJson(httpClient, ApiPath.diaryIncrPost.getUrl(), ApiPath.diaryIncrPost.getMethod(), requestBody, LgDataWrapper.class);
        } catch (HttpException | ParseException | IOException e) {
            e.printStackTrace();
        }
        return results;
    }
}
