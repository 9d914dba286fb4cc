/*
 * Network error subtype that NetWorkError.check returns for code 6.
 */
package com.velrotro.httpclient.exception;

public class HostError extends NetWorkError {

    public HostError() {
        super();
    }

    public HostError(String message) {
        super(message);
    }
}
