package com.velrotro.httpclient.exception;

/**
 * Extends Exception directly, not NetWorkError, so a catch of NetWorkError does not receive it.
 */
public class ResultError extends  Exception {

    public ResultError(){
        super();
    }

    public ResultError(String message){
        super(message);
    }
}
