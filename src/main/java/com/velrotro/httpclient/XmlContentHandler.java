package com.velrotro.httpclient;

import com.velrotro.httpclient.exception.ParseError;

import org.xml.sax.Attributes;

/**
 * Receives each start tag of an XML content with its attributes.
 */
public interface XmlContentHandler {

    void parser(String xmlTag, Attributes attrs);

    void setContent(String content) throws ParseError;

    /**
     * Returns zip inflated when flag is true, otherwise unchanged.
     */
    String unZip(String zip, boolean flag);
}
