/*
 * Turns a raw body into a list of clazz with fastjson; ListParserV2 reuses clazz.
 */
package com.velnenex.framework.http;

import com.alibaba.fastjson.JSON;
import com.velnenex.sdk.common.http.ResponseParser;

import java.util.List;

/**
 * Parses a body that is a JSON array into a list of beans.
 */
public class ListParser<T> implements ResponseParser<List<T>> {

    protected final Class<T> clazz;

    public ListParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public List<T> parse(String body) {
        // A null or empty body gives null, not an empty list, so callers must check for null.
        if (body == null || body.length() == 0) {
            return null;
        }
        return JSON.parseArray(body, clazz);
    }
}
