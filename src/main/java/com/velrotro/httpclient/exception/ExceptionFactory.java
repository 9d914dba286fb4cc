/*
 * Process-wide singleton that forwards throwables to an optional ErrorLog. Until setErrorLog is
 * called, log drops everything silently.
 */
package com.velrotro.httpclient.exception;

public final class ExceptionFactory {

    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static final ExceptionFactory factory = new ExceptionFactory();

    private ErrorLog errorLog;

    public void setErrorLog(ErrorLog errorLog) {
        this.errorLog = errorLog;
    }

    public static ExceptionFactory getInstance() {
        return factory;
    }

    public void log(Throwable throwable) {
        if (errorLog != null) {
            errorLog.log(throwable);
        }
    }

    public interface ErrorLog {
        void log(Throwable throwable);
    }
}
