// Stand-in for the outside protocol-routing library (not served by any registry).
// create(X.class) reads X's @ProtocolShadow("Name"), finds the line Name=impl.Class in
// assets/protocol.conf and returns a proxy of X that forwards each call to one shared
// instance of the impl (matched by method name and parameter types).
package com.meiyou.framework.summer;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ProtocolInterpreter {
    private static final String TAG = "ProtocolInterpreter";
    private static final String CONF = "protocol.conf";
    private static final ProtocolInterpreter INSTANCE = new ProtocolInterpreter();

    private Properties table;
    private final Map<String, Object> impls = new HashMap<>();
    private final Map<Class<?>, Object> proxies = new HashMap<>();
    private Context toastContext;
    private boolean checkMethodToast;

    public static ProtocolInterpreter getDefault() {
        return INSTANCE;
    }

    /** Shows a toast when a called protocol method has no implementation. */
    public void enableCheckMethodToast(Context context, boolean enable) {
        this.toastContext = context == null ? null : context.getApplicationContext();
        this.checkMethodToast = enable;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T create(Class<T> shadow) {
        Object proxy = proxies.get(shadow);
        if (proxy == null) {
            ProtocolShadow ann = shadow.getAnnotation(ProtocolShadow.class);
            final String name = ann != null ? ann.value() : shadow.getSimpleName();
            proxy = Proxy.newProxyInstance(shadow.getClassLoader(), new Class<?>[]{shadow},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object p, Method method, Object[] args) throws Throwable {
                            return dispatch(name, p, method, args);
                        }
                    });
            proxies.put(shadow, proxy);
        }
        return (T) proxy;
    }

    private Object dispatch(String name, Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "Protocol(" + name + ")";
            }
        }
        Object impl = getImpl(name);
        Method target = impl == null ? null : findMethod(impl.getClass(), method);
        if (target == null) {
            Log.w(TAG, "no implementation of " + name + "." + method.getName());
            if (checkMethodToast && toastContext != null) {
                Toast.makeText(toastContext, "no method " + name + "." + method.getName(), Toast.LENGTH_SHORT).show();
            }
            return defaultValue(method.getReturnType());
        }
        try {
            target.setAccessible(true);
            return target.invoke(impl, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Method findMethod(Class<?> cls, Method m) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException ignored) {
            }
        }
        // else a method of the same name whose parameters accept the shadow's arguments
        Class<?>[] want = m.getParameterTypes();
        for (Method candidate : cls.getMethods()) {
            Class<?>[] have = candidate.getParameterTypes();
            if (!candidate.getName().equals(m.getName()) || have.length != want.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < have.length && fits; i++) {
                fits = have[i].isAssignableFrom(want[i]);
            }
            if (fits) {
                return candidate;
            }
        }
        return null;
    }

    private synchronized Object getImpl(String name) {
        if (impls.containsKey(name)) {
            return impls.get(name);
        }
        if (table != null && !table.containsKey(name)) {
            return null;
        }
        Object impl = null;
        String className = loadTable().getProperty(name);
        if (className != null) {
            try {
                Class<?> cls = Class.forName(className.trim());
                Protocol p = cls.getAnnotation(Protocol.class);
                if (p != null && !p.value().equals(name)) {
                    Log.w(TAG, className + " carries @Protocol(" + p.value() + "), not " + name);
                }
                Constructor<?> c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                impl = c.newInstance();
            } catch (Exception e) {
                Log.w(TAG, "cannot create " + className, e);
            }
        }
        if (impl != null) {
            impls.put(name, impl);
        }
        return impl;
    }

    private Properties loadTable() {
        if (table != null) {
            return table;
        }
        Properties props = new Properties();
        InputStream in = null;
        Context app = null;
        try {
            app = currentApplication();
            if (app != null) {
                in = app.getAssets().open(CONF);
            } else {
                in = ProtocolInterpreter.class.getClassLoader().getResourceAsStream("assets/" + CONF);
            }
            if (in != null) {
                props.load(in);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + CONF, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        if (app != null || !props.isEmpty()) {
            table = props;
        }
        return props;
    }

    private static Context currentApplication() {
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            return (Context) at.getMethod("currentApplication").invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        return 0;
    }
}
