// Stand-in for ksoap2's SoapSerializationEnvelope (SOAP 1.1): the request body is the output
// SoapObject; the response is the first value inside the reply's body element.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Parameters are qualified with the operation's namespace, as .NET services expect. */
    public boolean dotNet;
    private SoapObject bodyOut;
    private Object response;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The reply's value: a SoapPrimitive, or null when the reply holds none. */
    public Object getResponse() {
        return response;
    }

    @Override
    public void writeRequest(OutputStream out) throws IOException, XmlPullParserException {
        XmlSerializer s = XmlPullParserFactory.newInstance().newSerializer();
        s.setOutput(out, "UTF-8");
        s.startDocument("UTF-8", null);
        s.setPrefix("v", ENV);
        s.startTag(ENV, "Envelope");
        s.startTag(ENV, "Body");
        s.setPrefix(dotNet ? "" : "n", bodyOut.namespace);
        s.startTag(bodyOut.namespace, bodyOut.name);
        String propertyNamespace = dotNet ? bodyOut.namespace : "";
        for (PropertyInfo p : bodyOut.properties) {
            s.startTag(propertyNamespace, p.name);
            if (p.value != null) {
                s.text(p.value.toString());
            }
            s.endTag(propertyNamespace, p.name);
        }
        s.endTag(bodyOut.namespace, bodyOut.name);
        s.endTag(ENV, "Body");
        s.endTag(ENV, "Envelope");
        s.endDocument();
        s.flush();
    }

    /** A SOAP fault throws IOException; a value that is not plain text throws XmlPullParserException. */
    @Override
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, null);
        while (p.next() != XmlPullParser.START_TAG || !ENV.equals(p.getNamespace())
                || !"Body".equals(p.getName())) {
            if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No SOAP body");
            }
        }
        p.nextTag();
        if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
            throw new IOException("SOAP fault");
        }
        response = p.nextTag() == XmlPullParser.START_TAG ? new SoapPrimitive(p.nextText()) : null;
    }
}
