/*
 * Converts a prepared Requester into whatever type a requester method declares as its return type.
 * A CallAdapterFactory is asked with that return type and the method's annotations, and it builds
 * an adapter whose adapt wraps the Requester. The factory's getRawType helper reduces any
 * reflective Type to a Class so the factory can test which return types it handles.
 */
package com.velnenex.framework.requester.call;

import com.velnenex.framework.requester.RequestFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Turns a Requester into the declared return type of a requester method.
 */
public interface CallAdapter<T> {

    Type responseType();

    T adapt(Requester<?> call);

    abstract class CallAdapterFactory {

        public CallAdapterFactory() {
        }

        /** An adapter for the return type, or null when this factory does not handle it. */
        public abstract CallAdapter<?> createCallAdapter(Type returnType, Annotation[] annotations, RequestFactory requestFactory);

        /**
         * The reduction is recursive: a parameterized type gives its raw class, a generic array
         * gives the array class of its reduced component, a type variable gives Object, and a
         * wildcard gives its first upper bound; for example, List<? extends Foo>[] gives List[].
         */
        protected static Class<?> getRawType(Type type) {
            if (type instanceof Class) {
                return (Class<?>) type;
            }
            if (type instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) type).getRawType();
            }
            if (type instanceof GenericArrayType) {
                Class<?> component = getRawType(((GenericArrayType) type).getGenericComponentType());
                // An empty array of the component is created only to obtain its array Class.
                return java.lang.reflect.Array.newInstance(component, 0).getClass();
            }
            if (type instanceof TypeVariable) {
                return Object.class;
            }
            if (type instanceof WildcardType) {
                return getRawType(((WildcardType) type).getUpperBounds()[0]);
            }
            // Any Type implementation other than the four standard kinds is rejected.
            throw new IllegalArgumentException("unknown type: " + type);
        }
    }
}
