/*
 * Turns a raw body into one clazz instance with fastjson, or passes the text through for String.
 */
package com.velnenex.framework.http;

import com.alibaba.fastjson.JSON;
import com.velnenex.sdk.common.http.ResponseParser;

/**
 * Parses a whole response body into one bean.
 */
public class ObjectParser<T> implements ResponseParser<T> {

    protected final Class<T> clazz;

    public ObjectParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parse(String body) {
        if (body == null || body.length() == 0) {
            return null;
        }
        // A String target gets the body as it came, with no JSON parsing, so plain-text replies
        // work.
        if (clazz == String.class) {
            return clazz.cast(body);
        }
        return JSON.parseObject(body, clazz);
    }
}
