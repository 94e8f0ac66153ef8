/*
 * Wraps another Requester and either stores each result it fetches in a ResponseCache or, in
 * cache-only mode, answers from that cache instead of the network. The url, method, tag, params,
 * headers and HttpRequest all come from the delegate; this class only sends, parses and caches. A
 * non-null tag short-circuits every execute variant into a success result that carries the tag.
 * The cache key is derived once from the delegate's url, method and HttpRequest and then reused
 * for both reads and writes, so a cache-only lookup finds an entry only if those inputs match the
 * ones the writing request had.
 */
package com.velnenex.framework.requester;

import com.velnenex.framework.http.ParamRequest;
import com.velnenex.framework.requester.cache.ResponseCache;
import com.velnenex.framework.requester.call.Requester;
import com.velnenex.framework.requester.util.RequestKeyBuilder;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpRequest;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.RequestParams;
import com.velnenex.sdk.common.http.ResponseParser;
import com.velnenex.sdk.core.StringUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 使用缓存的Request
 */
public class CachedRequest<T> implements Requester<T> {
    /**
     * Requests are sent through this client, not the delegate's execute methods, while isFromCache
     * still asks the delegate.
     */
    HttpClient httpClient = new HttpClient();
    /**
     * Raw type; every getter below forwards to it.
     */
    private Requester delegate;
    private ResponseCache cache;
    private String cacheKey;
    /**
     * When true, execute and doRequest read from the cache instead of calling httpClient, and
     * nothing is written back.
     */
    private boolean cacheOnly;
    /**
     * Used when the delegate has a tag: a successful result whose body is the tag itself, built
     * without touching the network or the cache.
     */
    private HttpResult buildSuccessResult() {
        HttpResult httpResult = new HttpResult();
        httpResult.setSuccess(true);
        httpResult.setResult(getTag());
        return httpResult;
    }

    @Override
    public boolean isFromCache() {
        // Reports the delegate's state; this wrapper keeps no flag of its own for cache hits.
        return delegate.isFromCache();
    }

    /**
     * The cache must be non-null, since getCachedResult and cacheResult call it without a check.
     */
    public CachedRequest(Requester innerRequester,ResponseCache cache, boolean cacheOnly) {
        this.delegate = innerRequester;
        this.cache = cache;
        this.cacheOnly = cacheOnly;
    }

    /**
     * 获取cache
     */
    private HttpResult getCachedResult(){
        try {
            ensureCacheKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The entry is returned as stored. For entries written by executeAs or executeAsList, that
        // is the already parsed result rather than the raw response.
        return cache.get(cacheKey);
    }

    private void cacheResult(HttpResult httpResult){
        try {
            ensureCacheKey();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stores the whole HttpResult, including the parsed body when called from executeAs or
        // executeAsList.
        cache.put(cacheKey,httpResult);
    }

    /**
     * 根据url、method与请求生成缓存key
     */
    private void ensureCacheKey() throws Exception {
        // The key is computed on first use and then memoized. Later changes to the delegate's url,
        // method or request do not alter it, so one CachedRequest keeps a single cache slot.
        if(StringUtil.isEmpty(cacheKey)) {
            // getHttpRequest may throw; the callers print the exception and still go on to the
            // cache access.
            cacheKey = RequestKeyBuilder.build(getUrl(), getMethod(), getHttpRequest());
        }
    }

    /**
     * 同步执行
     */

    @Override
    public HttpResult execute() {
        // The tag check comes before the cacheOnly check, so a tagged request never touches the
        // cache, even in cache-only mode.
        if (getTag() != null) {
            return buildSuccessResult();
        } else if (cacheOnly) {
            return getCachedResult();
        } else {
            HttpResult httpResult = null;

            try {
                HttpRequest httpRequest = getHttpRequest();
                RequestParams requestParams = getRequestParams();
                // Non-empty headers are merged into a copy of the delegate's params; with no
                // headers, the params are used exactly as the delegate returns them.
                if (getHeaders().size() > 0) {
                    requestParams = mergeHeaders(getHeaders());
                }
                // Only non-V2 APIs are prepared. The order matters because prepareParams receives
                // the request that prepareRequest returned.
                if (!isApiV2()){
                    httpRequest = com.velnenex.framework.http.RequestHelper.prepareRequest(httpRequest,requestParams);
                    requestParams = applyRequestSettings(httpRequest,requestParams,getMethod());
                }
                // An exception from any step above lands in the catch below and leaves httpResult
                // null.
                httpResult = httpClient.request( getUrl(), getMethod(), requestParams,httpRequest);

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ignored) {
                // 忽略其他错误
            }
            if(!cacheOnly && httpResult != null) {
                // A request that threw leaves the earlier cached value under the key.
                cacheResult(httpResult);
            }
            return httpResult;
        }
    }

    /**
     * 同步执行并解析结果
     */
    @Override
    public <R> HttpResult<R> executeAs(Class<R> clazz) {
        HttpResult<R> httpResult = null;

        if (getTag() != null) {
            return buildSuccessResult();
        } else {
            try {

                // The parser follows isApiV2: V2 methods get the V2 object parser. Exceptions
                // thrown by doRequest are caught below.
                httpResult = doRequest(httpClient, getUrl(), getMethod(), getHttpRequest(), isApiV2() ? new com.velnenex.framework.http.ObjectParserV2<R>(clazz) : new com.velnenex.framework.http.ObjectParser<R>(clazz));

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ignored) {
                // 忽略其他错误
            }
            // In cacheOnly mode, doRequest has already read from the cache, so the result is not
            // written back; nor is a null one.
            if(!cacheOnly && httpResult != null) {
                cacheResult(httpResult);
            }

        }
        return httpResult;
    }

    @Override
    public <R> HttpResult<List<R>> executeAsList(Class<R> clazz) {
        HttpResult<List<R>> httpResult = null;
        if (getTag() != null) {
            return buildSuccessResult();
        } else {
            try {

                httpResult = doRequestList(httpClient, getUrl(), getMethod(), getHttpRequest(), isApiV2() ? new com.velnenex.framework.http.ListParserV2<R>(clazz) : new com.velnenex.framework.http.ListParser<R>(clazz));
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ignored) {
                // 忽略其他错误
            }
            if(!cacheOnly && httpResult != null) {
                cacheResult(httpResult);
            }
        }

        return httpResult;
    }

    @Override
    public String getUrl() {
        return delegate.getUrl();
    }

    @Override
    public int getMethod() {
        return delegate.getMethod();
    }

    @Override
    public Object getTag() {
        return delegate.getTag();
    }

    @Override
    public RequestParams getRequestParams() {
        return delegate.getRequestParams();
    }

    @Override
    public HttpRequest getHttpRequest() throws Exception {
        return delegate.getHttpRequest();
    }

    @Override
    public Map<String, String> getHeaders() throws Exception {
        return delegate.getHeaders();
    }

    @Override
    public boolean isApiV2() {
        return delegate.isApiV2();
    }

    /**
     * Returns what RequestHelper.prepareParams derives from the prepared request and the HTTP
     * method; the request paths call it only for non-V2 APIs.
     */
    public RequestParams applyRequestSettings(HttpRequest httpRequest, RequestParams request, int httpMethod) {
        return com.velnenex.framework.http.RequestHelper.prepareParams(httpRequest, request, httpMethod);
    }

    public RequestParams mergeHeaders(Map<String, String> headers) {
        // Requires the delegate's params to be a ParamRequest. Any other type throws
        // ClassCastException and null throws NullPointerException; the execute methods catch and
        // print either, then return null.
        ParamRequest pr = ((ParamRequest) getRequestParams()).copy();
        // Headers go into the copy's extra-header map, where putAll replaces any existing extra
        // with the same name.
        pr.getExtraHeaders().putAll(headers);
        return pr;
    }

    /**
     * Shared path for executeAs. It prepares params the same way execute does, takes the raw
     * result from the cache or the network, then converts the body with parser. The casts to K are
     * unchecked under erasure, so a mismatched parser surfaces only where the caller uses the
     * value.
     */
    public <R, K> HttpResult<K> doRequest(HttpClient httpClient, String url, int httpMethod, HttpRequest httpRequest, ResponseParser<R> parser) throws Exception {
        HttpResult<K> httpResult = null;
        RequestParams requestParams = getRequestParams();
        if (getHeaders().size() > 0) {
            requestParams = mergeHeaders(getHeaders());
        }
        if (!isApiV2()){
            httpRequest = com.velnenex.framework.http.RequestHelper.prepareRequest(httpRequest,requestParams);
            requestParams = applyRequestSettings(httpRequest,requestParams,httpMethod);
        }

        HttpResult rawResult = null;

        // The preparation above still runs in cache-only mode, so getHeaders and getHttpRequest
        // are called even though nothing is sent.
        if(cacheOnly){
            rawResult = getCachedResult();
        }else{
            rawResult = httpClient.request(url, httpMethod, requestParams, httpRequest);
        }



        // Returns null when there is no raw result or its body is null. A body that is neither a
        // String nor JSON leaves the parsed result null, unless it is a cached, already parsed one.
        if (rawResult != null && rawResult.getResult() != null) {
            httpResult = new HttpResult<K>();
            K parsed = null;
            if (rawResult.getResult() instanceof String) {
                // A String body is parsed directly; a JSONObject or JSONArray body is rendered
                // with toString first, so the parser always receives text.
                parsed = (K) parser.parse((String) rawResult.getResult());
            } else if (rawResult.getResult() instanceof JSONObject || rawResult.getResult() instanceof JSONArray) {
                parsed = (K) parser.parse(rawResult.getResult().toString());
            } else if (cacheOnly) {
                // An entry written by executeAs already holds the parsed object, so it is passed
                // through rather than parsed again.
                parsed = (K) rawResult.getResult();
            }
            // setResult runs after copyFrom, so the parsed value replaces any result that copyFrom
            // carried over from the raw response.
            HttpResult.copyFrom(httpResult, rawResult);
            httpResult.setResult(parsed);
        }

        return httpResult;
    }

    /**
     * Same steps as doRequest, except the parser's output is cast to List with no check on the
     * element type.
     */
    public <R, K> HttpResult<List<R>> doRequestList(HttpClient httpClient, String url, int httpMethod, HttpRequest httpRequest, ResponseParser<K> parser) throws Exception {
        HttpResult<List<R>> httpResult = null;
        RequestParams requestParams = getRequestParams();
        if (getHeaders().size() > 0) {
            requestParams = mergeHeaders(getHeaders());
        }
        if (!isApiV2()){
            httpRequest = com.velnenex.framework.http.RequestHelper.prepareRequest(httpRequest,requestParams);
            requestParams = applyRequestSettings(httpRequest,requestParams,httpMethod);
        }
        HttpResult rawResult = null;
        if(cacheOnly){
            rawResult = getCachedResult();
        }else{
            rawResult = httpClient.request(url, httpMethod, requestParams, httpRequest);
        }

        if (rawResult != null && rawResult.getResult() != null) {
            httpResult = new HttpResult<>();
            List<R> parsed = null;
            if (rawResult.getResult() instanceof String) {
                parsed = (List) parser.parse((String) rawResult.getResult());
            } else if (rawResult.getResult() instanceof JSONObject || rawResult.getResult() instanceof JSONArray) {
                parsed = (List) parser.parse(rawResult.getResult().toString());
            } else if (cacheOnly) {
                parsed = (List) rawResult.getResult();
            }
            HttpResult.copyFrom(httpResult, rawResult);
            httpResult.setResult(parsed);
        }

        return httpResult;
    }
}
