package com.velrotro.httpclient;

/**
 * Marker handed from Request to NetworkClient; it declares no callbacks.
 */
public interface ResultHandler {
}
