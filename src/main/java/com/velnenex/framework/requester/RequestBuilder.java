/*
 * Gathers the headers, query params and body content that Param objects add, and then turns them
 * into one HttpRequest. The encoded flag decides where named body fields go: with it set, they go
 * to the bodyParams map as strings; without it, they go to a JSONObject as objects. The
 * headersType and paramsType codes choose the kind of map in the same way MapHolder does. A
 * setBody object takes precedence over both kinds of body field.
 */
package com.velnenex.framework.requester;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velnenex.sdk.common.http.HttpRequest;
import com.velnenex.sdk.common.http.JsonRequestBody;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class RequestBuilder{

    Map<String, String> headers;
    int headersType;

    Map<String, String> params;
    int paramsType;

    /**
     * Created only when encoded is true and stays null otherwise. Every write to it and the read
     * in build are guarded by encoded.
     */
    Map<String, String> bodyParams;

    JSONObject jsonBody = new JSONObject();
    Object bodyObject = null;

    boolean encoded;

    RequestBuilder(int headersType, int paramsType, boolean encoded) {
        this.encoded = encoded;
        this.headersType = headersType;
        this.paramsType = paramsType;
        initMaps(headersType, paramsType, encoded);
    }

    /**
     * Example: with paramsType 2 and encoded true, both params and bodyParams are TreeMaps, so
     * their keys come out sorted.
     */
    private void initMaps(int headersType, int paramsType, boolean encoded) {
        switch (paramsType) {
            case 0:
                if (encoded) {
                    bodyParams = new HashMap<>();
                }
                params = new HashMap<>();
                break;
            case 1:
                if (encoded) {
                    bodyParams = new LinkedHashMap<>();
                }
                params = new LinkedHashMap<>();
                break;
            case 2:
                if (encoded) {
                    bodyParams = new TreeMap<>();
                }
                params = new TreeMap<>();
                break;
            default:
                if (encoded) {
                    bodyParams = new HashMap<>();
                }
                params = new HashMap<>();
                break;
        }

        switch (headersType) {
            case 0:
                headers = new HashMap<>();
                break;
            case 1:
                headers = new LinkedHashMap<>();
                break;
            case 2:
                headers = new TreeMap<>();
                break;
            default:
                headers = new HashMap<>();
                break;
        }

    }

    /**
     * Stores the value as it is, and a repeated name replaces the earlier value.
     */
    private void addJsonField(String name, Object value, Type type) throws Exception {
        this.jsonBody.put(name, value);
    }

    /**
     * 添加字段到Params
     *
     * @param name  字段名
     * @param value 字段值
     */
    public void addField(String name, String value) {
        this.params.put(name, value);
    }

    /**
     * Only addField writes the params map; this method writes body fields.
     */
    public void addParam(String name, Object value, Type type) throws Exception {
        if (encoded) {
            this.bodyParams.put(name, String.valueOf(value));
        } else {
            this.addJsonField(name, value, type);
        }
    }

    public void setBody(Object body, Type type) throws Exception {
        this.bodyObject = body;
    }

    /**
     * 添加字段到formParam
     *
     * @param name  字段名
     * @param value 字段值
     */
    public void addFormField(String name, Object value, Type type) throws Exception {
        if (encoded) {
            // String.valueOf turns a null value into the text "null".
            this.bodyParams.put(name, String.valueOf(value));
        } else {
            this.addJsonField(name, value, type);
        }
    }

    public void addPart(String name, Object value, Type type) throws Exception {
        if (encoded) {
            this.bodyParams.put(name, String.valueOf(value));
        } else {
            this.addJsonField(name, value, type);
        }
    }

    public void addHeader(String name, String value) throws Exception {
        headers.put(name, value);
    }

    /**
     * 获取头部参数
     *
     * @return 所有头部参数
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 构建为基类Request对象
     *
     * @return 构建后的Request实例
     */
    public HttpRequest build() {
        // Picks the request in priority order. A body object comes first and is serialized with
        // fastjson, then non-empty JSON fields, then non-empty encoded form fields, and finally
        // the params map alone. Both JSON branches also pass params. Example: with encoded true
        // and no body fields added, the request is HttpRequest(params).
        if (bodyObject != null) {
            return new JsonRequestBody(JSON.toJSONString(bodyObject), params);
        } else if (jsonBody.size() > 0) {
            return new JsonRequestBody(jsonBody.toString(), params);
        } else if (encoded && bodyParams.size() > 0) {
            return new HttpRequest(bodyParams);
        } else {
            return new HttpRequest(params);
        }
    }


}
