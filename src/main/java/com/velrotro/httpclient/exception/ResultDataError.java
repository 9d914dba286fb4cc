/*
 * NoDataError subtype, so a catch of NoDataError or NetWorkError also receives it.
 */
package com.velrotro.httpclient.exception;

public class ResultDataError extends  NoDataError{
    public ResultDataError(String message) {
        super(message);
    }
}
