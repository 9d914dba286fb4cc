package com.velrotro.httpclient;

import com.velrotro.httpclient.parse.XmlParse;

/**
 * Implemented by an application that sends XML params: each XML parse is registered under its
 * function name.
 */
public interface AppXmlContextListener {

    void append(String functionName, XmlParse xmlParse);
}
