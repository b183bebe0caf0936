package com.dortefen.loginsdk.login.network.toolbox;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the bean of an XML answer from a pull parser.
 */
public interface XmlResponseParser<T> {

    /**
     * Any exception thrown here propagates to whoever runs the parser.
     */
    T parse(XmlPullParser parser) throws Exception;
}
