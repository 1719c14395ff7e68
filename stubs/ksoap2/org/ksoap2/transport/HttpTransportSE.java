/*
 * Stand-in for the ksoap2 library, written from the calls this app makes (not from the library's
 * code): sends a SOAP envelope by HTTP POST and reads the reply into it.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * HTTP transport over HttpURLConnection: POSTs the envelope as text/xml with a SOAPAction header
 * and parses the reply into the envelope. An HTTP error status throws an IOException unless its
 * body is a SOAP Fault (which the envelope then holds).
 */
public class HttpTransportSE {

    /** When true, {@link #requestDump} and {@link #responseDump} are kept. */
    public boolean debug;

    /** The last request sent, when {@link #debug} is on (set before connecting). */
    public String requestDump;

    /** The last reply received, when {@link #debug} is on. */
    public String responseDump;

    private final String url;
    private final int timeout;

    /**
     * @param url the endpoint, with a timeout of 20 seconds
     */
    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    /**
     * @param url the endpoint
     * @param timeout the connect and read timeout in milliseconds
     */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends the envelope and reads the reply into it.
     *
     * @param soapAction the SOAPAction header value
     * @param envelope the envelope to send and to fill
     * @throws IOException on a network error, a bad URL or an HTTP error status
     * @throws XmlPullParserException when the reply is not a SOAP envelope
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream requestBytes = new ByteArrayOutputStream();
        XmlSerializer xw = Xml.newSerializer();
        xw.setOutput(requestBytes, "UTF-8");
        envelope.write(xw);
        byte[] request = requestBytes.toByteArray();
        if (debug) {
            requestDump = new String(request, "UTF-8");
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            byte[] reply = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (debug) {
                responseDump = new String(reply, "UTF-8");
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(reply), null);
            try {
                envelope.parse(parser);
            } catch (XmlPullParserException e) {
                if (status >= 400) {
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
                throw e;
            }
            if (status >= 400 && !(envelope.bodyIn instanceof SoapFault)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return bytes.toByteArray();
    }
}
