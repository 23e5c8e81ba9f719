package config;

/**
 * Reads a value from the host's configuration (its system properties). Returns null for a key the
 * host doesn't set, so callers fall back to their own default.
 */
public class ConfigReader {

    public String read(String key) {
        return System.getProperty(key);
    }
}
