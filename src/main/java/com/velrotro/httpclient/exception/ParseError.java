/*
 * Network error subtype for parse failures. It can wrap a cause, which XmlHelper.setContent may
 * throw.
 */
package com.velrotro.httpclient.exception;

public class ParseError extends NetWorkError {

    public ParseError() {
        super();
    }

    public ParseError(String message) {
        super(message);
    }

    public ParseError(Throwable throwable) {
        super(throwable);
    }
}
