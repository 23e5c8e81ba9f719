package crypto.algorithm;

/**
 * Implementations expose a name and report whether they can be used at runtime.
 */
public interface AlgorithmInfo {
    String getName();

    /**
     * Determine whether an algorithm is available.
     *
     * @return true if the algorithm is available, otherwise false.
     */
    boolean isAvailable();
}
