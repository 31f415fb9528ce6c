package com.belnelia.logic.core;

import android.content.Context;

import com.belnelia.runtime.init.Initializer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The public frame's way into the core: calls core functions by name, so the frame does not link
 * against the core's methods.
 */
public final class Bridge {

    private static Class<?> core;

    private Bridge() {
    }

    /** Sets the class whose static methods a call without a target reaches. */
    public static synchronized void bindCore(Class<?> coreClass) {
        core = coreClass;
    }

    /** Starts the core with the host's application context. */
    public static void init(Context application) {
        method(null, "init", application);
    }

    /**
     * Calls the public method {@code name} whose parameters take {@code args}: on {@code target},
     * or a static method of the core when the target is null. Returns what the method returns.
     */
    public static Object method(Object target, String name, Object... args) {
        Initializer.init();
        Class<?> type = target != null ? target.getClass() : core;
        Object[] values = args == null ? new Object[0] : args;
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(name) || (target == null && !Modifier.isStatic(m.getModifiers()))
                    || !accepts(m.getParameterTypes(), values)) {
                continue;
            }
            try {
                return m.invoke(target, values);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(name, cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(name, e);
            }
        }
        throw new IllegalArgumentException("no method " + name + " on " + type.getName());
    }

    private static boolean accepts(Class<?>[] types, Object[] values) {
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (values[i] != null && !box(types[i]).isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
