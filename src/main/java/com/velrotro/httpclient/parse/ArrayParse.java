package com.velrotro.httpclient.parse;

/**
 * A JSON array. toString() returns its JSON text.
 */
public interface ArrayParse {

    int length();

    String optString(int index);
}
