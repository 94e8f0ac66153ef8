/*
 * Creates and caches one implementation per service interface from the class names a provider
 * supplies. register swaps in the provider, empties the cache and creates every mapped service.
 * getService then returns the cached object or tries to create it, so a service that failed at
 * registration is tried again on the next lookup.
 */
package com.velnenex.app.common.service;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the implementation of a service interface from the class names a ClassNameProvider
 * maps. register() creates each once (its static getInstance() if it has one, else its
 * no-arg constructor); getService hands it out.
 */
public class ServiceLocator {

    public abstract static class ClassNameProvider {
        public abstract Map<Class<?>, String> getClassNames();
    }

    private static ClassNameProvider provider;
    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static synchronized void register(ClassNameProvider classNameProvider) {
        provider = classNameProvider;
        // Clearing drops the services made for the old provider, so none outlives its mapping.
        services.clear();
        // create the mapped services now, so a wrong class name shows at start
        if (provider != null) {
            for (Class<?> service : provider.getClassNames().keySet()) {
                getService(service);
            }
        }
    }

    /** The implementation of the service, or null when none is mapped or it cannot be made. */
    public static synchronized <T> T getService(Class<T> service) {
        Object instance = services.get(service);
        if (instance == null && provider != null) {
            String className = provider.getClassNames().get(service);
            if (className != null) {
                try {
                    instance = create(Class.forName(className));
                    // A class that does not implement the service is discarded, so the caller gets
                    // null instead of a ClassCastException.
                    if (!service.isInstance(instance)) {
                        instance = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    instance = null;
                }
                if (instance != null) {
                    services.put(service, instance);
                }
            }
        }
        // Casting null returns null, which covers both unmapped and failed services.
        return service.cast(instance);
    }

    private static Object create(Class<?> clazz) throws Exception {
        try {
            // getMethod finds only public methods; a getInstance that is not static falls through
            // to the constructor.
            Method getInstance = clazz.getMethod("getInstance");
            if (Modifier.isStatic(getInstance.getModifiers())) {
                return getInstance.invoke(null);
            }
        } catch (NoSuchMethodException ignored) {
            // plain class
        }
        java.lang.reflect.Constructor<?> ctor = clazz.getDeclaredConstructor();
        // Lets a private no-argument constructor be used; a class without one throws, and
        // getService returns null.
        ctor.setAccessible(true);
        return ctor.newInstance();
    }
}
