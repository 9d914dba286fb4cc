/*
 * Maps the whole response text to clazz through ParseUtil.parse. A ParseError is printed and null
 * is returned, so callers see null instead of the exception. getKey is always null.
 */
package com.velrotro.httpclient.handler;

import com.velrotro.httpclient.NetworkParseHandler;
import com.velrotro.httpclient.exception.ParseError;
import com.velrotro.httpclient.utils.ParseUtil;

public class XmlNetWorkHandler<E> implements NetworkParseHandler {

    private Class clazz;

    public XmlNetWorkHandler(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object parse(String data) {
        try {
            return ParseUtil.parse(data, clazz);
        } catch (ParseError parseError) {
            parseError.printStackTrace();
        }
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }
}
