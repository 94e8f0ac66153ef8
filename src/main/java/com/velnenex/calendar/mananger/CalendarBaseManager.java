/*
 * Gives the calendar managers a lazily created database DAO and a way to send authenticated
 * requests whose JSON answers are parsed into model classes. authParams builds the header set that
 * requestWithinParseJson attaches to every call.
 */
package com.velnenex.calendar.mananger;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.calendar.db.DatabaseDao;
import com.velnenex.calendar.db.DatabaseHelper;
import com.velnenex.framework.http.ParamRequest;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpRequest;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.exception.HttpException;
import com.velnenex.sdk.common.http.exception.ParseException;

import java.io.IOException;

/**
 * Base of the calendar managers: the calendar database and JSON requests to the server.
 */
public class CalendarBaseManager {
    protected Context context;
    /**
     * Created on the first getDatabase call and kept for the manager's lifetime.
     */
    private DatabaseDao database;

    public CalendarBaseManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so concurrent first calls create only one DAO.
     */
    public synchronized DatabaseDao getDatabase() {
        if (database == null) {
            database = new DatabaseHelper(context, null).getDaoFactory().getDao();
        }
        return database;
    }

    /** The signed-in user's token as "Authorization" header (none when nobody is signed in). */
    public static ParamRequest authParams(Context context) {
        ParamRequest params = new ParamRequest();
        String token = AccountConfig.getInstance(context).getUserIdToken();
        // A null or empty token yields a request with no header at all.
        if (token != null && token.length() > 0) {
            params.putHeader("Authorization", "XDS " + token);
        }
        return params;
    }

    /**
     * Sends the request as the signed-in user and parses a successful JSON answer into clazz (fastjson). A failed HTTP
     * status is returned as an unsuccessful result with the raw body.
     */
    @SuppressWarnings("unchecked")
    public <T> HttpResult<T> requestWithinParseJson(HttpClient client, String url, int method, HttpRequest body,
                                                    Class<T> clazz) throws HttpException, ParseException, IOException {
        HttpResult result = client.request(url, method, authParams(context), body);
        // A null response is turned into an HttpException rather than returned.
        if (result == null) {
            throw new HttpException("no response: " + url);
        }
        if (result.isSuccess()) {
            // The raw result's toString() is parsed, so it must hold JSON text; a null result
            // stays null.
            Object raw = result.getResult();
            try {
                result.setResult(raw == null ? null : JSON.parseObject(raw.toString(), clazz));
            } catch (RuntimeException e) {
                throw new ParseException("bad JSON from " + url, e);
            }
        }
        // The same result object is returned, modified in place. The cast is unchecked, and an
        // unsuccessful result keeps its unparsed body.
        return (HttpResult<T>) result;
    }
}
