/*
 * Holds the name and description that the AlgorithmInfo getters return, plus a key spec and key
 * type given through setters, and leaves isAvailable to each concrete subclass.
 */
package crypto.algorithm;

import org.jose4j.keys.KeyPersuasion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAlgorithm implements AlgorithmInfo {
    private String name;
    private String description;
    /**
     * Named after the runtime subclass, so log lines show the concrete algorithm class.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());
    private KeyPersuasion spec;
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

    public void setSpec(KeyPersuasion spec) {
        this.spec = spec;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }
}
