package com.galvotor.api.config;

/**
 * This is a custom, property-file exception for
 * client-side issues when accessing a specific
 * config property file
 */
public class InvalidConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so load and save failures in PropertyConfiguration need no throws clause; the I/O
     * error is kept as the cause.
     */
    public InvalidConfigurationException() {
        super("InvalidConfiguration Exception");
    }

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
