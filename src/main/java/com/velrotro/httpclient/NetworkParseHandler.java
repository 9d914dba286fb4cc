package com.velrotro.httpclient;

/**
 * Turns the data part of a response into the caller's type.
 */
public interface NetworkParseHandler<E> {

    E parse(String data);

    String getKey();
}
