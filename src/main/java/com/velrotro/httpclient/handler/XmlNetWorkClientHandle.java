/*
 * Scans an XML response with a pull parser to derive a status code and message, then returns the
 * response text itself. A status of "Failed" sets code 10000, unless a session failure has already
 * set 401. Any other status text sets 200. A description that contains both "Session" and "Failed"
 * sets 401. code and msg are not reset between calls, so values carry over from one parse to the
 * next on the same instance.
 */
package com.velrotro.httpclient.handler;

import android.text.TextUtils;

import com.velrotro.httpclient.NetworkClientHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlNetWorkClientHandle implements NetworkClientHandler {

    private static final String FAILED = "Failed";
    private static final String STATUS = "status";
    private static final String SESSION = "Session";
    private static final String DESCRIPTION = "description";
    private static final String DATA = "return";
    public static final int FAILED_CODE = 10000;
    /**
     * Starts as the failure code, so a response with no status element reports 10000 on the first
     * parse.
     */
    private int code = FAILED_CODE;
    private String msg;
    private boolean isCMCC;

    @Override
    public boolean isCMCC() {
        return isCMCC;
    }

    @Override
    public String parse(String data) throws IOException, XmlPullParserException {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // The stream is closed in the finally block whether parsing succeeds or throws.
        ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
        XmlPullParser parser;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            parser = factory.newPullParser();
            parser.setInput(is, "utf-8");
            // Starts with next() and loops until END_DOCUMENT, checking only START_TAG events.
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    // Elements are handled in document order. For example, description "Session
                    // Failed" then status "Failed" keeps 401, while description "Session Failed"
                    // then status "OK" ends at 200.
                    if (STATUS.equals(tagName)) {
                        if (FAILED.equals(parser.nextText())) {
                            if (code != 401)
                                code = FAILED_CODE;
                        } else {
                            code = 200;
                        }
                    }
                    if (DESCRIPTION.equals(tagName)) {
                        // nextText moves the parser to the element's end tag, and the loop's
                        // next() continues from there.
                        msg = parser.nextText();
                        if (msg != null && msg.contains(SESSION) && msg.contains(FAILED)) {
                            code = 401;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            if (code != 401) {
                code = FAILED_CODE;
            }
            throw e;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (data == null) {
            isCMCC = true;
            return null;
        }

        return data;
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public String message() {
        // Never returns null. A response without a description gives an empty string.
        return msg == null ? "" : msg;
    }

    @Override
    public String upId() {
        // XML responses carry no upId, so this is always null.
        return null;
    }
}
