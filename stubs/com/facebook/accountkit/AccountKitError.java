/*
 * Knows just two error types, each with a fixed message that toString shows.
 */
package com.facebook.accountkit;

/**
 * Stand-in for an Account Kit error: its type, which carries the message.
 */
public class AccountKitError {
    public enum Type {
        ARGUMENT_ERROR("This device has no phone number to confirm"),
        LOGIN_INVALIDATED("No phone number has been confirmed");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return errorType + ": " + errorType.getMessage();
    }
}
