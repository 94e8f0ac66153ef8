/*
 * Executes one call of a ServiceMethod. The method's handlers fill a RequestBuilder, which yields
 * the HttpRequest and headers; the stored RequestParams receive those headers; and HttpClient
 * sends the request with the url and HTTP method taken from the ServiceMethod. execute returns the
 * raw result, while executeAs and executeAsList parse the body with object or list parsers chosen
 * by the V2 flag. The builder and the merged params are created on first use and kept, so handler
 * values must be set through applyArgs before the first execution.
 */
package com.velnenex.framework.requester;

import com.velnenex.framework.http.ParamRequest;
import com.velnenex.framework.requester.call.Requester;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpRequest;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.RequestParams;
import com.velnenex.sdk.common.http.ResponseParser;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request,用来连接 ServiceMethod 与 HttpClient
 */
public class ServiceRequest<T> implements Requester<T> {

    /**
     * isFromCache reads its state from this client.
     */
    HttpClient httpClient = new HttpClient();

    private final ServiceMethod<T> serviceMethod;
    /**
     * Starts as the params passed to the constructor; mergeHeaders may replace it with a copy or a
     * new ParamRequest.
     */
    private RequestParams request;
    /**
     * Built lazily by ensureParams and reused by every later call.
     */
    RequestBuilder paramHolder;
    /**
     * Set by the first mergeHeaders call; after that, mergeHeaders returns request unchanged.
     */
    boolean paramsReady = false;
    private HttpResult buildSuccessResult() {
        HttpResult httpResult = new HttpResult();
        httpResult.setSuccess(true);
        httpResult.setResult(getTag());
        return httpResult;
    }
    @Override
    public boolean isFromCache() {
        return httpClient.isFromCache();
    }

    ServiceRequest(ServiceMethod<T> serviceMethod, RequestParams request) {
        this.serviceMethod = serviceMethod;
        this.request = request;
    }

    /**
     * 同步执行
     */

    @Override
    public HttpResult execute() {
        // A tagged method never sends anything; the tag itself becomes the body of a successful
        // result.
        if (getTag() != null) {
            return buildSuccessResult();
        } else {
            HttpResult httpResult = null;
            try {
                HttpRequest httpRequest = getHttpRequest();
                RequestParams requestParams = getRequestParams();
                if (getHeaders().size() > 0) {
                    requestParams = mergeHeaders(getHeaders());
                }
                // Preparation is skipped for V2 APIs and for methods marked with a user-defined
                // header, so those are sent exactly as built.
                if (!isApiV2() && !serviceMethod.userDefinedHeader){
                    httpRequest = com.velnenex.framework.http.RequestHelper.prepareRequest(httpRequest,requestParams);
                    requestParams = applyRequestSettings(httpRequest,requestParams,serviceMethod.httpMethod);
                }
                httpResult = httpClient.request(serviceMethod.relativeUrl, serviceMethod.httpMethod, requestParams,httpRequest);

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ignored) {
                // 忽略其他错误
            }
            // Null after any exception or error from the steps above.
            return httpResult;
        }
    }

    /**
     * 同步执行并解析结果
     */
    @Override
    public <R>  HttpResult<R> executeAs(Class<R> clazz) {
        HttpResult<R> httpResult = null;

        if (getTag() != null) {
            return buildSuccessResult();
        } else {
            try {
                // The object parser follows isApiV2; exceptions from doRequest are caught below.
                httpResult = doRequest(httpClient, serviceMethod.relativeUrl, serviceMethod.httpMethod,getHttpRequest(),isApiV2() ?new com.velnenex.framework.http.ObjectParserV2<>(clazz) : new com.velnenex.framework.http.ObjectParser<R>(clazz));
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ignored) {
                // 忽略其他错误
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
                httpResult = doRequestList(httpClient, serviceMethod.relativeUrl, serviceMethod.httpMethod,getHttpRequest(), isApiV2() ? new com.velnenex.framework.http.ListParserV2<R>(clazz) : new com.velnenex.framework.http.ListParser<R>(clazz));
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ignored) {
                // 忽略其他错误
            }
        }
        return httpResult;
    }

    @Override
    public String getUrl() {
        return serviceMethod.relativeUrl;
    }

    @Override
    public int getMethod() {
        return serviceMethod.httpMethod;
    }

    @Override
    public Object getTag() {
        return serviceMethod.tag;
    }

    @Override
    public RequestParams getRequestParams() {
        return request;
    }

    /**
     * Applies every handler to a new RequestBuilder, passing the header order, params order and
     * pure-request option. This happens only once; later calls return the same builder without
     * reapplying the handlers.
     */
    public RequestBuilder ensureParams() throws Exception {
        if(paramHolder == null) {
            paramHolder = new RequestBuilder(serviceMethod.headerOrder,serviceMethod.paramsOrder,serviceMethod.pureRequest);
            for (Param h : serviceMethod.parameterHandlers) {
                h.apply(paramHolder);
            }
        }
        return paramHolder;
    }

    @Override
    public HttpRequest getHttpRequest() throws Exception {
        ensureParams();
        // build runs on every call, each time on the same builder.
        return paramHolder.build();
    }

    @Override
    public Map<String, String> getHeaders() throws Exception {
        ensureParams();
        return paramHolder.getHeaders();
    }

    @Override
    public boolean isApiV2() {
        return serviceMethod.isApiV2;
    }

    public RequestParams applyRequestSettings(HttpRequest httpRequest, RequestParams request, int httpMethod ) {
        return com.velnenex.framework.http.RequestHelper.prepareParams(httpRequest,request,httpMethod);
    }

    public RequestParams mergeHeaders(Map<String, String> headers) {
        // Only the first call merges. A second execution on the same instance finds paramsReady
        // set, reuses the request merged the first time and ignores the headers passed in.
        if(paramsReady){
            return getRequestParams();
        }else {
            paramsReady = true;
            // A ParamRequest is copied and the copy replaces request; a null request becomes one of
            // the headers. Any other type has the headers added to its own header map in place.
            if (getRequestParams() instanceof ParamRequest) {
                ParamRequest pr = ((ParamRequest) getRequestParams()).copy();
                pr.getExtraHeaders().putAll(headers);
                request = pr;
            } else if (getRequestParams() == null) {
                request = new ParamRequest(null, headers);
            } else {
                getRequestParams().getHeaders().putAll(headers);
            }
            return getRequestParams();
        }

    }

    /**
     * Unlike the CachedRequest version, this has no cache branch and always returns a non-null
     * HttpResult. It is empty when there is no raw result or the body is null; a body that is
     * neither String nor JSON leaves the result null after copyFrom.
     */
    public <R, K> HttpResult<K> doRequest(HttpClient httpClient, String url, int httpMethod, HttpRequest httpRequest,ResponseParser<R> parser) throws Exception {
        RequestParams requestParams = getRequestParams();
        if (getHeaders().size() > 0) {
            requestParams = mergeHeaders(getHeaders());
        }
        if (!isApiV2() && !serviceMethod.userDefinedHeader){
            httpRequest = com.velnenex.framework.http.RequestHelper.prepareRequest(httpRequest,requestParams);
            requestParams = applyRequestSettings(httpRequest,requestParams,httpMethod);
        }
        HttpResult rawResult = httpClient.request(url, httpMethod, requestParams,httpRequest);
        HttpResult<K> httpResult = new HttpResult<K>();
        if(rawResult!= null && rawResult.getResult()  !=null){
            K parsed = null;
            if(rawResult.getResult() instanceof String){
                parsed = (K) parser.parse((String)rawResult.getResult());
            }else  if(rawResult.getResult() instanceof JSONObject || rawResult.getResult() instanceof JSONArray){
                parsed = (K) parser.parse(rawResult.getResult().toString());
            }

            // copyFrom runs before setResult, so the parsed body replaces the raw one.
            HttpResult.copyFrom(httpResult,rawResult);
            httpResult.setResult(parsed);
        }
        return httpResult;

    }

    /**
     * Same flow as doRequest, except the parser's output is cast to List with no check on the
     * element type.
     */
    public <R,K> HttpResult<List<R>>  doRequestList(HttpClient httpClient, String url, int httpMethod, HttpRequest httpRequest, ResponseParser<K> parser) throws Exception {
        RequestParams requestParams = getRequestParams();
        if(getHeaders().size() > 0){
            requestParams = mergeHeaders(getHeaders());
        }
        if (!isApiV2() && !serviceMethod.userDefinedHeader){
            httpRequest = com.velnenex.framework.http.RequestHelper.prepareRequest(httpRequest,requestParams);
            requestParams = applyRequestSettings(httpRequest,requestParams,httpMethod);
        }
        // Created before the request is sent, so it is returned empty when the client yields null
        // or a null body.
        HttpResult<List<R>> httpResult = new HttpResult<List<R>>();
        HttpResult rawResult = httpClient.request(url, httpMethod, requestParams,httpRequest);
        if(rawResult!= null && rawResult.getResult()  !=null){
            List<R> parsed = null;
            if(rawResult.getResult() instanceof String){
                parsed = (List) parser.parse((String)rawResult.getResult());
            }else  if(rawResult.getResult() instanceof JSONObject || rawResult.getResult() instanceof JSONArray){
                parsed = (List) parser.parse(rawResult.getResult().toString());
            }

            HttpResult.copyFrom(httpResult,rawResult);
            httpResult.setResult(parsed);
        }
        return httpResult;
    }

}
