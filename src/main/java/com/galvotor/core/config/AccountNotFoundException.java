package com.galvotor.core.config;

/**
 * Thrown when an operation needs the app's account and none of the configured type exists.
 */
public class AccountNotFoundException extends RuntimeException {
}
