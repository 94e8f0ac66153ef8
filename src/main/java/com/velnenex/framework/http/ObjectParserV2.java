/*
 * Unwraps the data member of an enveloped body and converts only that value to clazz, ignoring
 * code and message.
 */
package com.velnenex.framework.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Parses the "data" member of a v2 body ({"code":0,"message":"","data":{...}}) into one bean.
 */
public class ObjectParserV2<T> extends ObjectParser<T> {

    public ObjectParserV2(Class<T> clazz) {
        super(clazz);
    }

    @Override
    public T parse(String body) {
        if (body == null || body.length() == 0) {
            return null;
        }
        // The body must be a JSON object; a missing or null data member yields null.
        Object data = JSON.parseObject(body).get("data");
        if (data == null) {
            return null;
        }
        if (clazz == String.class) {
            // A String target gets the data member's toString form, so an object or array arrives
            // as text.
            return clazz.cast(data.toString());
        }
        // A JSONObject converts directly; any other value, such as an array or number, goes
        // through JSON text first.
        return data instanceof JSONObject ? ((JSONObject) data).toJavaObject(clazz)
                : JSON.parseObject(JSON.toJSONString(data), clazz);
    }
}
