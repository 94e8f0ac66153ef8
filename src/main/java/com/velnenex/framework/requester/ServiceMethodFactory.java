/*
 * Holds the state that RequestFactory shares: the converter array, the call adapter factories and
 * a cache of tags keyed by ApiInfo. loadServiceMethod builds a ServiceMethod for each call,
 * attaches any cached tag for its api, then applies the arguments. newCall wraps the result in a
 * ServiceRequest. cacheServiceMethod fills the tag cache that loadServiceMethod reads.
 */
package com.velnenex.framework.requester;

import com.velnenex.framework.requester.call.CallAdapter;
import com.velnenex.framework.requester.util.Checks;
import com.velnenex.sdk.common.http.ApiInfo;
import com.velnenex.sdk.common.http.RequestParams;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceMethodFactory {
    private final Map<Method, ServiceMethod> serviceMethodCache = new LinkedHashMap();
    private final HashMap responseCache = new HashMap();
    private final RequestFactory requestFactory;
    private final List<CallAdapter.CallAdapterFactory> callAdapters;
    private final ApiInfo[] converters;

    ServiceMethodFactory(RequestFactory requestFactory, ApiInfo[] converters, List<CallAdapter.CallAdapterFactory> callAdapterFactories) {
        this.requestFactory = requestFactory;
        this.callAdapters = callAdapterFactories;
        this.converters = converters;
    }

    public CallAdapter<?> getCallAdapter(Type returnType, Annotation[] annotations) {
        return this.findCallAdapter(returnType, annotations);
    }

    /**
     * Returns the first converter in array order whose matches accepts the request, or null when
     * none does or when the array is empty.
     */
    public ApiInfo findConverter(String request) {
        ApiInfo[] allConverters = this.converters;
        int count = allConverters.length;

        for(int index = 0; index < count; ++index) {
            ApiInfo converter = allConverters[index];
            if(converter.matches(request)) {
                return converter;
            }
        }

        return null;
    }

    /**
     * Asks the factories in list order, and the first non-null adapter wins. If every factory
     * returns null, it throws IllegalArgumentException.
     */
    public CallAdapter<?> findCallAdapter(Type returnType, Annotation[] annotations) {
        Checks.notNull(returnType, "returnType is null");
        Checks.notNull(annotations, "annotations is null");
        int count = this.callAdapters.size();

        for(int index = 0; index < count; ++index) {
            CallAdapter adapter = this.callAdapters.get(index).createCallAdapter(returnType, annotations, this.requestFactory);
            if(adapter != null) {
                return adapter;
            }
        }

        throw new IllegalArgumentException("get caller fail");
    }

    ServiceMethod loadServiceMethod(Method method,Object... args) {
        // Locks on the class object, so calls are serialized across every instance of this factory
        // and not only within one.
        synchronized (ServiceMethodFactory.class) {
            ServiceMethod result = (new ServiceMethod.Builder(requestFactory,method)).build();
            // A tag is set only when one was cached for this api. Otherwise the ServiceMethod
            // keeps whatever tag its builder gave it.
            Object tag = responseCache.get(result.api);
            if (tag != null) {
                result.setTag(tag);
            }
            result.applyArgs(args);
            return result;
        }
    }

    public ServiceRequest newCall(ServiceMethod serviceMethod, RequestParams requestParams) {
        // When the method defines its own headers, the requestParams passed to create are ignored.
        // A fresh MapHolder is used instead, with headerOrder as its map type code.
        return serviceMethod.userDefinedHeader ? new ServiceRequest(serviceMethod, new MapHolder(serviceMethod.headerOrder)) : new ServiceRequest(serviceMethod, requestParams);
    }

    /**
     * Caching a second tag for the same api replaces the first.
     */
    public <T> void cacheServiceMethod(ApiInfo api, T tag) {
        responseCache.put(api, tag);
    }
}
