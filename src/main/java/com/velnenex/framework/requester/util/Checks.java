/*
 * Static guards used across the requester layer. notNull fails fast with a NullPointerException
 * and hands back its argument. The Type helpers walk reflective types to find unresolved generics,
 * reduce a type to a Class, and pull the response type out of a return type such as
 * Requester<Foo>.
 */
package com.velnenex.framework.requester.util;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Argument and reflection-type checks of the requester layer.
 */
public final class Checks {

    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private Checks() {
    }

    /**
     * The argument is returned so the check can sit inline, as in this.x = notNull(x).
     */
    public static <T> T notNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * Same as notNull above, with the message placed in the exception.
     */
    public static <T> T notNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /** True if the type contains a type variable or a wildcard anywhere. */
    public static boolean hasUnresolvableType(Type type) {
        // A plain Class has nothing left to resolve.
        if (type instanceof Class) {
            return false;
        }
        if (type instanceof ParameterizedType) {
            // Each type argument is checked recursively, so Map<String, List<T>> is found
            // unresolvable through its nested T.
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                if (hasUnresolvableType(arg)) {
                    return true;
                }
            }
            return false;
        }
        if (type instanceof GenericArrayType) {
            return hasUnresolvableType(((GenericArrayType) type).getGenericComponentType());
        }
        // Type variables and wildcards cannot be turned into one concrete class at runtime.
        if (type instanceof TypeVariable || type instanceof WildcardType) {
            return true;
        }
        throw new IllegalArgumentException("unknown type: " + type);
    }

    /**
     * Uses the same reduction as CallAdapterFactory.getRawType; for example, T[] gives Object[],
     * because the type variable becomes Object.
     */
    public static Class<?> getRawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Class<?> component = getRawClass(((GenericArrayType) type).getGenericComponentType());
            return java.lang.reflect.Array.newInstance(component, 0).getClass();
        }
        if (type instanceof TypeVariable) {
            return Object.class;
        }
        if (type instanceof WildcardType) {
            return getRawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        throw new IllegalArgumentException("unknown type: " + type);
    }

    /** For Requester<Foo> (or any one-argument generic type) returns Foo. */
    public static Type getResponseType(Type returnType) {
        // A raw Requester carries no type argument to read, so it is rejected.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("return type must be parameterized as Requester<Foo>");
        }
        // Only the first type argument is read, so for Map<K, V> this returns K.
        Type arg = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        // Requester<? extends Foo> gives Foo, while Requester<?> gives its implicit upper bound
        // Object.
        if (arg instanceof WildcardType) {
            return ((WildcardType) arg).getUpperBounds()[0];
        }
        return arg;
    }
}
