package com.velrotro.httpclient;

import com.velrotro.httpclient.parse.ObjectParse;

/**
 * Called by RequestBody.build() before the body is built. The returned string replaces the XML
 * params when XML params were set.
 */
public interface RequestParamsInterruptHandler {

    String interrupt(ObjectParse json, String xml);
}
