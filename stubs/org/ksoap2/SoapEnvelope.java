// Stand-in for ksoap2's SoapEnvelope: a SOAP 1.1 envelope that writes a request and reads a reply.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public abstract void writeRequest(OutputStream out) throws IOException, XmlPullParserException;

    public abstract void parseResponse(InputStream in) throws IOException, XmlPullParserException;
}
