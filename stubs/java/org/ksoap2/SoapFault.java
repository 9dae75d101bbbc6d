// Working replacement for the unserved ksoap2 library: the SOAP Fault of a reply, thrown by getResponse (only what GeoBotWSClient uses).
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.1 Fault: faultcode, faultstring and faultactor, read from the reply's body.
 */
public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String faultactor;

    /** Reads the Fault element the parser is on and ends on its end tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        String faultNamespace = parser.getNamespace();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("detail")) {
                skip(parser);
                continue;
            }
            String text = parser.nextText();
            if (name.equals("faultcode")) faultcode = text;
            else if (name.equals("faultstring")) faultstring = text;
            else if (name.equals("faultactor")) faultactor = text;
        }
        parser.require(XmlPullParser.END_TAG, faultNamespace, "Fault");
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
