package app.coroutine.context;

import app.coroutine.context.CoroutineContext.Element;
import app.coroutine.context.CoroutineContext.Key;
import app.function.UnaryFunction;
import app.internal.NullChecks;

/**
 * Base class for [CoroutineContext.Key] implementations that is declared
 * in a scope of some [CoroutineContext.Element].
 */

public abstract class AbstractKey implements Key {

    private final Key topKey;
    private final UnaryFunction safeCast;

 /**
  * Creates a key with the base key of [baseKey].
 *
 * @param baseKey base key of this [AbstractKey].
     * @param safeCast function to narrow the element type
 */

    public AbstractKey(Key baseKey, UnaryFunction safeCast) {
        NullChecks.checkNotNullParameter(baseKey, "baseKey");
     NullChecks.checkNotNullParameter(safeCast, "safeCast");

        this.safeCast = safeCast;
        // Chains collapse to the outermost base. For example, if C is built on B and B is built on
        // A, C stores A, so C.isSubKey(B) is false.
        topKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).topKey : baseKey;
   }

/**
 * Returns `true` if the specified [key] is this key or its base key.
 *
 * @param key key to check.
 */
public final boolean isSubKey(Key key) {
        NullChecks.checkNotNullParameter(key, "key");
        // Compares by identity, not equals.
        return key == this || topKey == key;
    }

/**
 * Passes the specified [element] through the safe-cast function of this [AbstractKey].
 *
 * @param element the element to cast.
 */
public final Element tryCast(Element element) {
        NullChecks.checkNotNullParameter(element, "element");
        // Whatever safeCast returns is cast to Element, and a null result comes back as null.
        return (Element) safeCast.invoke(element);
    }
}
