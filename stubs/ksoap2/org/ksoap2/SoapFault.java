/*
 * Stand-in for the ksoap2 library, written from the calls this app makes (not from the library's
 * code): a SOAP Fault received from the server.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault, thrown as an IOException. The message is the fault string.
 */
public class SoapFault extends IOException {

    /** The faultcode element of the Fault. */
    public final String faultcode;

    /** The faultstring element of the Fault. */
    public final String faultstring;

    /**
     * @param faultcode the fault code, may be null
     * @param faultstring the fault text, may be null
     */
    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
