/*
 * Supplies the call adapter for service methods whose return type is Requester. It returns the
 * Requester unchanged and reports the response type that Checks extracts from the return type.
 */
package com.velnenex.framework.requester;

import com.velnenex.framework.requester.call.CallAdapter;
import com.velnenex.framework.requester.call.Requester;
import com.velnenex.framework.requester.util.Checks;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

final class DefaultCallAdapterFactory extends CallAdapter.CallAdapterFactory {
    @Override
    public CallAdapter<?> createCallAdapter(final Type returnType, Annotation[] annotations, RequestFactory requestFactory) {
        // The raw type is compared by identity, so only Requester itself matches; every other
        // return type, subtypes included, yields null.
        if ( getRawType(returnType) !=Requester.class){
            return null;
        }
        // Computed once per factory call and captured by the adapter below.
        final Type responseType = Checks.getResponseType(returnType);

        return new CallAdapter() {
            @Override
            public Object adapt(Requester call) {
                return passThrough(call);
            }

            @Override
            public Type responseType() {
                return responseType;
            }

            public <R> Requester<R> passThrough(Requester<R> call) {
                return call;
            }
        };
    }

    /**
     * Single shared instance; the factory holds no state.
     */
    static final CallAdapter.CallAdapterFactory INSTANCE = new DefaultCallAdapterFactory();
}
