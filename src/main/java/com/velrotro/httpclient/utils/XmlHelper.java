/*
 * A new SAXParserFactory and parser are made on each call, so one XmlHelper can be reused; text
 * content and end tags are dropped, leaving the handler only element names and attributes in
 * document order. Any setup, syntax or read error becomes one ParseError, after which the handler
 * may already have seen the earlier tags.
 */
package com.velrotro.httpclient.utils;

import com.velrotro.httpclient.XmlContentHandler;
import com.velrotro.httpclient.exception.ParseError;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * SAX-parses XML content and hands every start tag, with its attributes, to the content handler.
 */
public class XmlHelper {

    private final XmlContentHandler contentHandler;

    public XmlHelper(XmlContentHandler contentHandler) {
        this.contentHandler = contentHandler;
    }

    public void setContent(String content) throws ParseError {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(content)),
                    new DefaultHandler() {
                        @Override
                        public void startElement(String uri, String localName, String qName, Attributes attributes) {
                            // The qualified name is passed since the default factory is not
                            // namespace-aware; SAX reuses the Attributes object, so the handler
                            // must copy what it keeps.
                            contentHandler.parser(qName, attributes);
                        }
                    });
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new ParseError(e);
        }
    }
}
