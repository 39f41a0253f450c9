/*
 * Stand-in for the Sangfor SSL VPN Android SDK (com.sangfor.ssl): the SDK's checked exception.
 */
package com.sangfor.ssl;

/**
 * Thrown when the SDK cannot be started with the given arguments.
 */
public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
