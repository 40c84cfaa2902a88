/*
 * Keeps one process-wide configuration, created eagerly. Callers read it through
 * sharedInstance().configuration() and may replace it whole with setConfiguration.
 */
package com.garbelix.sdk;

/**
 * Holds the configuration the SDK runs with.
 */
public class GPCConfigurationManager {

    private static final GPCConfigurationManager instance = new GPCConfigurationManager();

    /**
     * Starts with default settings, so configuration() is non-null until null is passed to
     * setConfiguration.
     */
    private GPCConfiguration configuration = new GPCConfiguration();

    public static GPCConfigurationManager sharedInstance() {
        return instance;
    }

    public GPCConfiguration configuration() {
        return configuration;
    }

    public void setConfiguration(GPCConfiguration configuration) {
        this.configuration = configuration;
    }
}
