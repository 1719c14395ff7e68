package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.VersionVo;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the web service clients: sends a request root as a SOAP 1.1 call to the configured web
 * service URL and returns the reply's result object. The URL and the server version are shared
 * by all services.
 */
public class MdmService {

    /** When true, the transport keeps request and response dumps. */
    public static boolean DEBUG_MODE = false;

    private static String wsdlUrl;
    private static VersionVo version;

    /** Connect and read timeout of a call, in milliseconds. */
    protected int timeout = 60000;

    /**
     * Creates a service with the default timeout.
     */
    public MdmService() {
    }

    /**
     * Sends the request and returns the single child of the reply's response element (the
     * {@code return} element), from which the response classes read status, messages and results.
     *
     * @param request the request root (an operation such as CheckTask)
     * @return the result object
     * @throws IOException on a network error, a missing or bad URL, or a SOAP Fault
     * @throws XmlPullParserException when the reply cannot be parsed
     */
    protected SoapObject callService(SoapObject request) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(wsdlUrl, timeout);
        transport.debug = DEBUG_MODE;
        transport.call("", envelope);
        return (SoapObject) envelope.getResponse();
    }

    /**
     * @return the web service URL, or null when none is set
     */
    public static String getWsdlUrl() {
        return wsdlUrl;
    }

    /**
     * @param url the web service URL (may be null)
     */
    public static void setWsdlUrl(String url) {
        wsdlUrl = url;
    }

    /**
     * @return the server version, or null when it is unknown
     */
    public static VersionVo getVersion() {
        return version;
    }

    /**
     * @param versionVo the server version, or null when it is unknown
     */
    public static void setVersion(VersionVo versionVo) {
        version = versionVo;
    }
}
