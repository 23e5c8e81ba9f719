/*
 * Acts as the neutral context: it holds no elements, so folding returns the initial value, lookups
 * return null, removing a key returns itself, and adding a context returns that context unchanged.
 */
package app.coroutine.context;

import app.coroutine.context.CoroutineContext.Element;
import app.coroutine.context.CoroutineContext.Key;
import app.function.MessageBuilder;
import app.internal.NullChecks;

import java.io.Serializable;

/**
 * An empty coroutine context.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {}

    /**
     * Deserialization resolves to the shared INSTANCE, so a deserialized copy does not become a
     * second empty context.
     */
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public Object fold(Object initial, MessageBuilder operation) {
        NullChecks.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public Element get(Key key) {
        NullChecks.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        NullChecks.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        NullChecks.checkNotNullParameter(context, "context");
        return context;
    }

    /**
     * With a single shared instance, a constant hash code is enough.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
