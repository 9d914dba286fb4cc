package com.velrotro.httpclient.parse;

/**
 * XML params: build() gives the XML put into the request body.
 */
public interface XmlParse {

    String build();
}
