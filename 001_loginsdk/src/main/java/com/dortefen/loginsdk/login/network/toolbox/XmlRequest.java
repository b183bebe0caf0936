/*
 * Parses a text response as XML with an XmlResponseParser driven by a pull parser. BaseRequest
 * decodes the body using the charset from the headers and calls parseResponse, which feeds the
 * string through a Reader to a new parser from one shared factory and casts the result to T.
 * Without a response parser the result is null.
 */
package com.dortefen.loginsdk.login.network.toolbox;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlRequest<T> extends BaseRequest<T> {

    protected XmlResponseParser responseParser;

    /**
     * The factory is created once in the static block; if that fails, class initialization fails
     * with the IllegalStateException.
     */
    private static XmlPullParserFactory factory;

    static {
        try {
            factory = XmlPullParserFactory.newInstance();
        } catch (final XmlPullParserException e) {
            throw new IllegalStateException("Could not create a factory");
        }
    }

    public XmlRequest(int method, String url, Map<String, String> headers,
                      XmlResponseParser parser, com.dortefen.loginsdk.login.network.ResponseListener<T> listener) {
        super(method, url, headers, listener);
        responseParser = parser;
    }

    // method 0: GET
    public XmlRequest(String url, Map<String, String> headers, XmlResponseParser parser,
                      com.dortefen.loginsdk.login.network.ResponseListener<T> listener) {
        // Method 0 here means BaseRequest appends the map to the URL as query parameters.
        this(0, url, headers, parser, listener);
    }

    public XmlRequest(int method, String url, Map<String, String> headers, XmlResponseParser parser) {
        // With a null listener, deliverResponse drops the parsed result.
        this(method, url, headers, parser, null);
    }

    public XmlRequest(String url, Map<String, String> headers, XmlResponseParser parser) {
        this(0, url, headers, parser, null);
    }

    @Override
    protected T parseResponse(String respString) throws Exception {
        if (responseParser == null) {
            return null;
        }

        // setInput with a Reader hands the already decoded characters to the pull parser.
        final StringReader in = new StringReader(respString);
        try {
            // The cast to T is unchecked, so a result of another type fails only where the caller
            // uses it.
            return (T) responseParser.parse(createParser(in));
        } finally {
            in.close();
        }

    }

    /** Creates a pull parser reading the given stream. */
    protected static final XmlPullParser createParser(final InputStream in) {
        XmlPullParser parser;
        try {
            parser = factory.newPullParser();
            // A null encoding lets the parser detect the encoding from the stream or the XML
            // declaration.
            parser.setInput(in, null);
            return parser;
        } catch (final XmlPullParserException e) {
            throw new IllegalArgumentException();
        }
    }

    /** Creates a pull parser reading the given characters. */
    private static XmlPullParser createParser(final Reader in) {
        try {
            final XmlPullParser parser = factory.newPullParser();
            parser.setInput(in);
            return parser;
        } catch (final XmlPullParserException e) {
            // Factory or input errors surface as IllegalArgumentException, which
            // parseNetworkResponse wraps in a VolleyError.
            throw new IllegalArgumentException();
        }
    }

}
