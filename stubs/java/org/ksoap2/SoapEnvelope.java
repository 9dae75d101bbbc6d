// Working replacement for the unserved ksoap2 library: a SOAP 1.1 envelope written and read with kxml2 (only what GeoBotWSClient uses).
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP envelope: Header and Body written to an XmlSerializer, and a reply read back from an
 * XmlPullParser. Subclasses write the header elements and write and read the body.
 */
public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Only SOAP 1.1 (VER11) is written and read. */
    public final int version;
    public final String env = ENV;

    /** What to send in the body. */
    public Object bodyOut;
    /** The body of the reply, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("soap", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Header");
        writeHeader(writer);
        writer.endTag(env, "Header");
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    public abstract void writeHeader(XmlSerializer writer) throws IOException;

    public abstract void writeBody(XmlSerializer writer) throws IOException;

    /**
     * Reads a whole reply; the reply's header is skipped. The parser must be namespace aware and
     * positioned before the Envelope element.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName()) && env.equals(parser.getNamespace())) {
            int depth = 1;
            while (depth > 0) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) depth++;
                else if (event == XmlPullParser.END_TAG) depth--;
            }
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parseBody(parser);
        parser.require(XmlPullParser.END_TAG, env, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, env, "Envelope");
    }

    /** Reads the Body's content; starts on the Body start tag and ends on its end tag. */
    public abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
