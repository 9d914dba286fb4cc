/*
 * Base for XML content handlers. parser ignores every tag unless a subclass overrides it,
 * setContent forwards the text to an XmlHelper bound to this handler, and unZip decompresses only
 * when asked.
 */
package com.velrotro.httpclient.abs;

import com.velrotro.httpclient.XmlContentHandler;
import com.velrotro.httpclient.exception.ParseError;
import com.velrotro.httpclient.utils.DeflateUtils;
import com.velrotro.httpclient.utils.XmlHelper;

import org.xml.sax.Attributes;

public abstract class AbsXmlContentHandler implements XmlContentHandler {

    /**
     * Created during field initialization with this as its owner, which happens before any
     * subclass constructor body runs.
     */
    protected XmlHelper xmlHelper = new XmlHelper(this);

    @Override
    public void parser(String xmlTag, Attributes attrs) {
    }

    @Override
    public void setContent(String content) throws ParseError {
        xmlHelper.setContent(content);
    }

    @Override
    public String unZip(String zip, boolean flag) {
        // When flag is false, the input is returned unchanged, including null.
        if (flag) {
            return DeflateUtils.unCompressToString(zip);
        }
        return zip;
    }
}
