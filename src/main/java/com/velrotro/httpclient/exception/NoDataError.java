/*
 * Network error subtype carrying a message, with no other behavior of its own.
 */
package com.velrotro.httpclient.exception;

public class NoDataError extends NetWorkError {
    public NoDataError(String message) {
        super(message);
    }
}
