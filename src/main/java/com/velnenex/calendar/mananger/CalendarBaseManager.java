package com.velnenex.calendar.mananger;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velnenex.calendar.db.DatabaseDao;
import com.velnenex.calendar.db.DatabaseHelper;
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
    private DatabaseDao database;

    public CalendarBaseManager(Context context) {
        this.context = context;
    }

    public synchronized DatabaseDao getDatabase() {
        if (database == null) {
            database = new DatabaseHelper(context, null).getDaoFactory().getDao();
        }
        return database;
    }

    /**
     * Sends the request and parses a successful JSON answer into clazz (fastjson). A failed HTTP
     * status is returned as an unsuccessful result with the raw body.
     */
    @SuppressWarnings("unchecked")
    public <T> HttpResult<T> requestWithinParseJson(HttpClient client, String url, int method, HttpRequest body,
                                                    Class<T> clazz) throws HttpException, ParseException, IOException {
        HttpResult result = client.request(url, method, body);
        if (result == null) {
            throw new HttpException("no response: " + url);
        }
        if (result.isSuccess()) {
            Object raw = result.getResult();
            try {
                result.setResult(raw == null ? null : JSON.parseObject(raw.toString(), clazz));
            } catch (RuntimeException e) {
                throw new ParseException("bad JSON from " + url, e);
            }
        }
        return (HttpResult<T>) result;
    }
}
