/*
 * Creates dynamic proxies for API interfaces. Each call on a proxy asks ServiceMethodFactory to
 * build a ServiceMethod from the method and its arguments, wraps that in a ServiceRequest together
 * with the RequestParams given to create, and returns whatever the method's call adapter makes of
 * it. Builder supplies the ApiInfo converters and adds the default call adapter factory as the
 * only one. Option stores a tag for one ApiInfo in the factory's response cache, where later calls
 * for that api pick it up.
 */
package com.velnenex.framework.requester;

import com.velnenex.framework.requester.call.CallAdapter;
import com.velnenex.framework.requester.util.Checks;
import com.velnenex.sdk.common.http.ApiInfo;
import com.velnenex.sdk.common.http.RequestParams;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class RequestFactory {
    private final ServiceMethodFactory serviceMethods;


    RequestFactory(ApiInfo[] converters, List<CallAdapter.CallAdapterFactory> callAdapterFactories) {
        this.serviceMethods = new ServiceMethodFactory(this, converters, callAdapterFactories);
    }

    ServiceMethodFactory getServiceMethods() {
        return this.serviceMethods;
    }

    private <T> void putCachedValue(ApiInfo key, T value) {
        serviceMethods.cacheServiceMethod(key, value);
    }

    // 为接口创建动态代理，requestParams 可为 null
    public <T> T create(final Class<T> api, final RequestParams requestParams) {
        Checks.notNull(api);
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {

            public Object invoke(Object proxy, Method method,Object... args) throws Throwable {
                // Methods declared on Object, such as toString or equals, run on the handler
                // instance and not on the proxy, so they never build a request.
                if (method.getDeclaringClass() == Object.class) {//如果这个方法是定义在Object类中的
                    return method.invoke(this, args);
                } else {
                    // A new ServiceMethod is built on every call, so argument values from one call
                    // do not carry over to the next.
                    ServiceMethod serviceMethod = serviceMethods.loadServiceMethod(method,args); // 对传入的参数进行组装
                    ServiceRequest serviceRequest = serviceMethods.newCall(serviceMethod, requestParams);
                    return serviceMethod.callAdapter.adapt(serviceRequest);
                }
            }
        });
    }

    /**
     * withKey must be called before apply; without it, apply caches the value under a null key.
     */
    public final static class Option<T> {

        private T value;
        private ApiInfo key;

        private Option(T value) {
            this.value = value;
        }

        static public <R> Option of(R value) {
            return new Option<R>(value);
        }

        public Option withKey(ApiInfo apiKey) {
            this.key = apiKey;
            return this;
        }

        public void apply(RequestFactory factory) {
            factory.putCachedValue(key, value);
        }
    }

    public static final class Builder {
        private ApiInfo[] converters;

        public Builder() {

        }

        /**
         * findConverter loops over this array, so a non-null array is needed before any converter
         * lookup runs.
         */
        public RequestFactory.Builder withConverters(ApiInfo[] converters) {
            this.converters = converters;
            return this;
        }

        /**
         * Only one factory is in the list, so findCallAdapter either gets an adapter from the
         * default factory or throws.
         */
        public RequestFactory build() {
            List<CallAdapter.CallAdapterFactory> adapterFactories = new ArrayList<>();
            adapterFactories.add(this.defaultConverter());
            return new RequestFactory(this.converters, adapterFactories);
        }

        CallAdapter.CallAdapterFactory defaultConverter() {
            return DefaultCallAdapterFactory.INSTANCE;
        }
    }

}
