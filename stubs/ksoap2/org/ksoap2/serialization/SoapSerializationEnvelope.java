/*
 * Stand-in for the ksoap2 library, written from the calls this app makes (not from the library's
 * code): the envelope that turns SoapObjects into a request body and a reply body into SoapObjects.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Request: the root SoapObject is written as an element qualified with its namespace (prefix n0);
 * each property becomes an unqualified child element named after it, in order: text for simple
 * values, {@code i:null="true"} for null, child elements for a SoapObject.
 * <p>
 * Reply: each element becomes a SoapPrimitive when it holds text, a SoapObject named "anyType"
 * when it holds elements or nothing, and null when it carries {@code i:nil} or {@code i:null}.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    private Object bodyOut;

    /**
     * @param version the SOAP version, {@link SoapEnvelope#VER11}
     */
    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * @param soapObject the request root, a SoapObject
     */
    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * @return the content of the reply's body element: its only child, null when it has none, or
     *         a Vector of the values when it has several
     * @throws SoapFault when the reply was a SOAP Fault
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> values = new Vector<Object>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            values.add(body.getProperty(i));
        }
        return values;
    }

    @Override
    protected void writeBody(XmlSerializer xw) throws IOException {
        SoapObject root = (SoapObject) bodyOut;
        String namespace = root.namespace == null ? "" : root.namespace;
        if (namespace.length() > 0) {
            xw.setPrefix("n0", namespace);
        }
        writeElement(xw, namespace, root.name, root);
    }

    private void writeElement(XmlSerializer xw, String namespace, String tag, Object value) throws IOException {
        xw.startTag(namespace, tag);
        if (value == null) {
            xw.attribute(XSI, "null", "true");
        } else if (value instanceof SoapObject) {
            for (PropertyInfo info : ((SoapObject) value).properties) {
                writeElement(xw, info.namespace == null ? "" : info.namespace, info.name, info.value);
            }
        } else {
            xw.text(value.toString());
        }
        xw.endTag(namespace, tag);
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readElement(parser);
    }

    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean isNull = "true".equals(parser.getAttributeValue(XSI, "nil"))
                || "true".equals(parser.getAttributeValue(XSI, "null"));
        SoapObject object = new SoapObject(parser.getNamespace(), "anyType");
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                PropertyInfo info = new PropertyInfo();
                info.name = parser.getName();
                info.namespace = parser.getNamespace();
                info.value = readElement(parser);
                object.addProperty(info);
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (isNull) {
            return null;
        }
        if (object.getPropertyCount() > 0) {
            if (text.toString().trim().length() > 0) {
                throw new XmlPullParserException("text mixed with elements", parser, null);
            }
            return object;
        }
        return text.length() == 0 ? object : new SoapPrimitive(text.toString());
    }
}
