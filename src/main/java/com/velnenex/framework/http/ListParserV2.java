/*
 * Reads the body as a JSON object, takes its data member and builds a list of clazz from it.
 */
package com.velnenex.framework.http;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Parses the "data" array of a v2 body into a list of beans.
 */
public class ListParserV2<T> extends ListParser<T> {

    public ListParserV2(Class<T> clazz) {
        super(clazz);
    }

    @Override
    public List<T> parse(String body) {
        if (body == null || body.length() == 0) {
            return null;
        }
        Object data = JSON.parseObject(body).get("data");
        // data is written back to JSON text and parsed again so fastjson builds typed elements; a
        // missing or null data member gives null.
        return data == null ? null : JSON.parseArray(JSON.toJSONString(data), clazz);
    }
}
