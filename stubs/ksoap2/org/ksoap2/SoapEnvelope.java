/*
 * Stand-in for the ksoap2 library, written from the calls this app makes (not from the library's
 * code): a SOAP 1.1 envelope.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the Envelope and Body elements around the outgoing body, and reads the Body of a reply
 * back; a Fault in the Body becomes a {@link SoapFault}. Subclasses write and read the body content.
 */
public abstract class SoapEnvelope {

    /** SOAP version 1.1. */
    public static final int VER11 = 110;

    /** Namespace of the SOAP 1.1 envelope. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Namespace of the schema-instance attributes (i:null). */
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The SOAP version given to the constructor. */
    public final int version;

    /** What the last {@link #parse} read from the Body: the body's first element, or a SoapFault. */
    public Object bodyIn;

    /**
     * @param version the SOAP version, {@link #VER11}
     */
    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /**
     * Writes the whole envelope.
     *
     * @param xw the serializer, with its output set
     * @throws IOException when writing fails
     */
    public void write(XmlSerializer xw) throws IOException {
        xw.setPrefix("i", XSI);
        xw.setPrefix("v", ENV);
        xw.startTag(ENV, "Envelope");
        xw.startTag(ENV, "Body");
        writeBody(xw);
        xw.endTag(ENV, "Body");
        xw.endTag(ENV, "Envelope");
        xw.flush();
    }

    /**
     * Reads a reply envelope into {@link #bodyIn}. A Header is skipped.
     *
     * @param parser a namespace-aware parser, with its input set
     * @throws IOException when reading fails
     * @throws XmlPullParserException when the reply is not a SOAP envelope
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, null, "Body");
        parser.nextTag();
        if ("Fault".equals(parser.getName())) {
            bodyIn = readFault(parser);
        } else {
            bodyIn = parseBody(parser);
        }
    }

    /**
     * Writes the content of the Body.
     *
     * @param xw the serializer
     * @throws IOException when writing fails
     */
    protected abstract void writeBody(XmlSerializer xw) throws IOException;

    /**
     * Reads the Body's first element; the parser is on its start tag.
     *
     * @param parser the parser
     * @return the value read
     * @throws IOException when reading fails
     * @throws XmlPullParserException when the element is malformed
     */
    protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    private static SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String faultcode = null;
        String faultstring = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("faultcode".equals(name)) {
                faultcode = parser.nextText();
            } else if ("faultstring".equals(name)) {
                faultstring = parser.nextText();
            } else {
                skip(parser);
            }
        }
        return new SoapFault(faultcode, faultstring);
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
