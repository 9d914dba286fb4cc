package com.velrotro.httpclient.exception;

/**
 * The no-argument constructor implicitly calls super(), the same as the other subtypes.
 */
public class ServerError extends NetWorkError {
    public ServerError() {
    }

    public ServerError(String message) {
        super(message);
    }
}
