/*
 * Read-only view over the loaded Properties. contains checks whether a key is present, and
 * getString returns its value, or null when the key is absent.
 */
package com._65.sdk;

import java.util.Properties;

/**
 * SDK settings read from the assets file _65_sdk_config.properties.
 */
public class SDKParams {

    private final Properties props;

    public SDKParams(Properties props) {
        this.props = props;
    }

    public boolean contains(String key) {
        return props.containsKey(key);
    }

    public String getString(String key) {
        return props.getProperty(key);
    }
}
