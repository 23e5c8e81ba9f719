/*
 * Gives a context element a fixed key and routes fold, get, minusKey and plus to the shared
 * default implementations in Element.DefaultImpls, so a subclass only needs to supply its key.
 */
package app.coroutine.context;

import app.coroutine.context.CoroutineContext.Element;
import app.coroutine.context.CoroutineContext.Element.DefaultImpls;
import app.coroutine.context.CoroutineContext.Key;
import app.function.MessageBuilder;
import app.internal.NullChecks;

/**
 * Base class for [CoroutineContext.Element] value objects that represent
 * an element of the context by itself.
 */
public abstract class AbstractContextElement implements Element {
    private final Key key;

    /**
     * The key is checked for null once here; being final, it is what getKey returns for the
     * element's whole lifetime.
     */
    public AbstractContextElement(Key key) {
        NullChecks.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    public Object fold(Object initial, MessageBuilder operation) {
        return DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public Element get(Key key) {
        return DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return DefaultImpls.plus(this, context);
    }
}
