package config;

import java.util.Collection;
import java.util.Properties;

/**
 * Default values of one store, keyed "field" or "field@type".
 */
public class ConfigData {
    private final Properties values;

    public ConfigData(Properties values) {
        this.values = values;
    }

    public Collection<String> keys() {
        return values.stringPropertyNames();
    }

    public String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }
}
