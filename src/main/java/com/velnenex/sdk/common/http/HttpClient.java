/*
 * Builds and sends each request with OkHttp in a fixed order. First the common protocol entries
 * are merged with the call's own, then interceptor preprocess steps may replace url and options.
 * Next HostConfig resolves the url, and query, headers and body are added by method. The response
 * becomes an HttpResult. GETs with caching enabled keep their last good body in a static map, used
 * as a fallback when the network throws. Finally afterProcess steps may replace the result.
 * Settings, interceptors and the OkHttp client are static and shared; fromCache belongs to each
 * instance.
 */
package com.velnenex.sdk.common.http;

import android.content.Context;

import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.sdk.common.http.interceptor.HttpInterceptor;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends requests over HTTP. Every request carries the common parameters / headers of the
 * protocol, then its own; the interceptors may rewrite it first. The host is resolved through
 * HostConfig before sending.
 */
public class HttpClient {
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;

    private static Context context;
    private static boolean debug;
    /**
     * The charset for request bodies; init() with null keeps the current one.
     */
    private static String charset = "UTF-8";
    private static RequestParams protocol;
    /**
     * CopyOnWriteArrayList lets requests iterate while addInterceptor changes the list, and each
     * loop sees a snapshot.
     */
    private static final List<HttpInterceptor> interceptors = new CopyOnWriteArrayList<>();
    /** Last good body of cache-enabled GETs, answered when the network fails. */
    private static final Map<String, String> cache = new ConcurrentHashMap<>();
    private static OkHttpClient okHttpClient;

    /**
     * Reset at the start of every request() and set only on the cache fallback path.
     */
    private boolean fromCache;

    public HttpClient() {
    }

    public static void init(Context ctx, boolean isDebug, String charsetName) {
        // Only the application context is kept, so the static field never holds an Activity.
        context = ctx == null ? null : ctx.getApplicationContext();
        debug = isDebug;
        if (charsetName != null) {
            charset = charsetName;
        }
    }

    /** Adds the interceptor; one of the same class added before is replaced. */
    public static synchronized void addInterceptor(HttpInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        // Removing from a CopyOnWriteArrayList during iteration is allowed; the loop walks the old
        // snapshot.
        for (HttpInterceptor old : interceptors) {
            if (old.getClass() == interceptor.getClass()) {
                interceptors.remove(old);
            }
        }
        // The new interceptor goes last, so a replaced one also moves to the end of the run order.
        interceptors.add(interceptor);
    }

    /** The common parameters and headers sent with every request. */
    public static void setProtocol(RequestParams commonProtocol) {
        protocol = commonProtocol;
    }

    static synchronized OkHttpClient okHttp() {
        if (okHttpClient == null) {
            // Built once on first use and then shared. Timeouts are 15 s to connect and 30 s per
            // read or write.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /** Whether the last request of this client was answered from the cache. */
    public boolean isFromCache() {
        return fromCache;
    }

    public HttpResult request(String url, int method, HttpRequest body) throws IOException {
        return request(url, method, null, body);
    }

    public HttpResult request(String url, int method, RequestParams params, HttpRequest body) throws IOException {
        fromCache = false;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        // Protocol entries go in first, so the call's own params and headers with the same name
        // replace them.
        merge(protocol, query, headers);
        merge(params, query, headers);
        // The merged copies are wrapped in a fresh holder, so interceptors can change them without
        // touching protocol or params.
        RequestParams options = new RequestParams() {
            @Override
            public Map<String, String> getParams() {
                return query;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        HttpInterceptor.InterceptorData data = new HttpInterceptor.InterceptorData(url, options);
        // Each interceptor receives the previous one's output, and a null return keeps the current
        // data. The interceptors thus run as a chain in list order.
        for (HttpInterceptor interceptor : interceptors) {
            HttpInterceptor.InterceptorData next = interceptor.preprocess(data);
            if (next != null) {
                data = next;
            }
        }

        // The url the interceptors left goes through HostConfig.resolve. If OkHttp cannot parse
        // the result, the call fails with IOException before anything is sent.
        HttpUrl httpUrl = HttpUrl.parse(HostConfig.resolve(data.url));
        if (httpUrl == null) {
            throw new IOException("bad url: " + data.url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        addQuery(urlBuilder, data.options.getParams());
        boolean hasBody = method == POST || method == PUT;
        // Body fields go into the query for GET and DELETE. For POST and PUT they do so only when
        // the body is a JsonRequestBody; a plain form POST keeps them in the form, while a GET
        // with a=1 ends in ?a=1.
        if (body != null && (!hasBody || body instanceof JsonRequestBody)) {
            addQuery(urlBuilder, body.getParams());
        }
        Request.Builder rb = new Request.Builder().url(urlBuilder.build());
        Map<String, String> h = data.options.getHeaders();
        if (h != null) {
            for (Map.Entry<String, String> e : h.entrySet()) {
                // Null keys or values are skipped; header() replaces an earlier value of the same
                // name.
                if (e.getKey() != null && e.getValue() != null) {
                    rb.header(e.getKey(), e.getValue());
                }
            }
        }
        RequestBody requestBody = null;
        if (hasBody) {
            // POST and PUT always get a body, and when none is given an empty form is sent, since
            // OkHttp refuses these methods without one.
            requestBody = body != null ? body.toRequestBody(charset) : new HttpRequest(null).toRequestBody(charset);
        }
        switch (method) {
            case POST:
                rb.post(requestBody);
                break;
            case PUT:
                rb.put(requestBody);
                break;
            case DELETE:
                rb.delete();
                break;
            // Any other code, including -1, is sent as GET.
            default:
                rb.get();
                break;
        }
        Request request = rb.build();
        // The key is the final URL with every query parameter, so the same call with different
        // parameters is cached separately.
        String cacheKey = request.url().toString();
        // Only code GET with a cache-enabled body uses the cache; an unknown code that was sent as
        // GET does not.
        boolean useCache = method == GET && body != null && body.isCacheEnabled();

        HttpResult result;
        try {
            // Only an IOException falls back to the cache. An HTTP error status returns normally
            // with success false.
            result = toResult(okHttp().newCall(request).execute());
        } catch (IOException e) {
            // Without caching or a stored body, the original IOException reaches the caller.
            String cached = useCache ? cache.get(cacheKey) : null;
            if (cached == null) {
                throw e;
            }
            fromCache = true;
            result = new HttpResult();
            result.setSuccess(true);
            // The cached answer is reported as HTTP 200 and success. Its code comes from the
            // body's code field if there is one.
            result.setCode(codeOf(cached, 200));
            HttpResult.Entry entry = new HttpResult.Entry();
            entry.statusCode = 200;
            entry.body = cached;
            result.setEntry(entry);
            result.setResult(cached);
        }
        // Only successful live answers update the cache, so failures never overwrite a good body.
        // The cast holds because toResult sets the body text as the result.
        if (useCache && result.isSuccess() && !fromCache) {
            cache.put(cacheKey, (String) result.getResult());
        }
        // afterProcess sees the data the preprocess chain produced, and it also runs for answers
        // from the cache.
        for (HttpInterceptor interceptor : interceptors) {
            HttpResult next = interceptor.afterProcess(data, result);
            if (next != null) {
                result = next;
            }
        }
        return result;
    }

    private static void merge(RequestParams from, Map<String, String> query, Map<String, String> headers) {
        if (from == null) {
            return;
        }
        Map<String, String> p = from.getParams();
        Map<String, String> h = from.getHeaders();
        if (h != null) {
            headers.putAll(h);
        }
        // A holder of one map serves it as both; it counts as headers then.
        if (p != null && p != h) {
            query.putAll(p);
        }
    }

    /**
     * Entries with a null key or value are dropped. addQueryParameter appends, so a name found in
     * both maps is sent twice.
     */
    private static void addQuery(HttpUrl.Builder b, Map<String, String> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                b.addQueryParameter(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * The response is always closed in finally, even when reading the body throws.
     */
    private static HttpResult toResult(Response response) throws IOException {
        try {
            HttpResult result = new HttpResult();
            HttpResult.Entry entry = new HttpResult.Entry();
            entry.statusCode = response.code();
            for (String name : response.headers().names()) {
                entry.responseHeaders.put(name, response.header(name));
            }
            ResponseBody rb = response.body();
            // string() reads the whole body into memory; a missing body gives empty text.
            entry.body = rb == null ? "" : rb.string();
            result.setEntry(entry);
            result.setSuccess(response.isSuccessful());
            // A 200 answer of {"code":1001} gets code 1001 while success stays true, and a
            // non-JSON 404 gets code 404.
            result.setCode(codeOf(entry.body, response.code()));
            result.setResult(entry.body);
            if (!response.isSuccessful()) {
                // On an HTTP failure errorCode copies the code. The message is the body, or the
                // status message when the body is empty.
                result.setErrorCode(result.getCode());
                result.setErrorMessage(entry.body.length() > 0 ? entry.body : response.message());
            }
            return result;
        } finally {
            response.close();
        }
    }

    /** The "code" field of a JSON object body, else the given status. */
    private static int codeOf(String body, int status) {
        // Only bodies starting with { are parsed; arrays and plain text keep the status.
        if (body != null && body.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                if (json.has("code")) {
                    // optInt gives back the status when code is not a number, and a parse error
                    // falls back to the status too.
                    return json.optInt("code", status);
                }
            } catch (Exception ignored) {
            }
        }
        return status;
    }
}
