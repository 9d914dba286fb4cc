/*
 * Network error subtype that NetWorkError.check returns for codes 12 and 28.
 */
package com.velrotro.httpclient.exception;

public class TimeoutError extends  NetWorkError{
    public TimeoutError() {
        super();
    }

    public TimeoutError(String message) {
        super(message);
    }
}
