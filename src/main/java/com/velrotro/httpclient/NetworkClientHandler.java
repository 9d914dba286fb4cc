package com.velrotro.httpclient;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the response envelope. parse returns the data part and sets code, message and upId.
 */
public interface NetworkClientHandler {

    String parse(String data) throws IOException, XmlPullParserException;

    /**
     * True when the response was not the expected envelope.
     */
    boolean isCMCC();

    int code();

    String message();

    String upId();
}
