package crypto.algorithm;

import java.security.Security;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AlgorithmSupport {
    private static Logger LOG = LoggerFactory.getLogger(AlgorithmSupport.class);

    /**
     * Checks whether the JCE lists the given algorithm for the given service.
     *
     * @param service   the JCE service name
     * @param algorithm the algorithm name, compared ignoring case
     * @return true if the algorithm is listed for the service.
     */
    public static boolean isAlgorithmAvailable(String service, String algorithm) {
        // The local entries supported by the JCE.
        Set<String> algorithms = Security.getAlgorithms(service);
        for (String algo : algorithms) {
            // Names match ignoring case, so "aes" and "AES" both count.
            if (algo.equalsIgnoreCase(algorithm)) {
                return true;
            }
        }
        // The full list is logged only when no name matches.
        LOG.debug("{} is NOT available for {}. Algorithms available from underlying JCE: {}", algorithm, service, algorithms);
        return false;
    }
}
