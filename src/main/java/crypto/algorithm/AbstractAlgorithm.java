package crypto.algorithm;

import W4.g_2;

/**
 * getName returns null until setName is called; isAvailable is left to subclasses.
 */
public abstract class AbstractAlgorithm implements AlgorithmInfo {
    private String name;
    private String description;
    /**
     * Built from getClass(), so it follows the concrete subclass.
     */
    protected final b5.a_2 log = b5.b_2.f(getClass());
    private g_2 spec;
    private String keyType;

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSpec(g_2 spec) {
        this.spec = spec;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }
}
