/*
 * Adds a suppressed exception to another throwable through reflection, looking up
 * Throwable.addSuppressed once and doing nothing if it is absent. The lookup lives in a nested
 * holder class whose static initializer runs on first use, and any failure of the reflective call
 * is rethrown unchecked. createHandler returns a new N3.b_2 instance.
 */
package app.util;

import L3.l_2;

import java.lang.reflect.Method;

import z3.g_2;

public abstract class SuppressionHelper {
    /**
     * Rethrows whatever invoke throws as it is, so an exception raised inside addSuppressed itself
     * surfaces wrapped in InvocationTargetException.
     */
    public void addSuppressed(final Throwable cause, final Throwable exception) {
        try {
            final Method addSuppressedMethod = MethodCache.ADD_SUPPRESSED;
            if (addSuppressedMethod != null) {
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public N3.c_2 createHandler() {
        return new N3.b_2();
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable passes through unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Scans Throwable's public methods once; ADD_SUPPRESSED keeps the first addSuppressed
     * candidate that passes the parameter check and GET_SUPPRESSED the first getSuppressed
     * candidate, each staying null when none matches.
     */
    private static final class MethodCache {
        public static final MethodCache INSTANCE = new MethodCache();
        public static final Method ADD_SUPPRESSED;

        public static final Method GET_SUPPRESSED;

        static {
            final Method[] methods = Throwable.class.getMethods();
            l_2.c(methods);
            final int length = methods.length;
            int index = 0;
            Method addSuppressedMethod = null;
            while (true) {
                if (index >= length) {
                    addSuppressedMethod = null;
                    break;
                }
                final Method method = methods[index];
                if (l_2.a(method.getName(), "addSuppressed")) {
                    final Class[] parameterTypes = method.getParameterTypes();
                    if (l_2.a(g_2.u(parameterTypes), Throwable.class)) {
                        addSuppressedMethod = method;
                        break;
                    }
                }
                ++index;
            }
            ADD_SUPPRESSED = addSuppressedMethod;
            Method getSuppressedMethod = null;
            for (final Method method2 : methods) {
                if (l_2.a(method2.getName(), "getSuppressed")) {
                    getSuppressedMethod = method2;
                    break;
                }
            }
            GET_SUPPRESSED = getSuppressedMethod;
        }
    }
}
