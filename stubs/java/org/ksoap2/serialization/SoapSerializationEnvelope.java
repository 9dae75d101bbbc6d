// Working replacement for the unserved ksoap2 library: writes a SoapObject call and reads the reply into SoapObject/SoapPrimitive values (only what GeoBotWSClient uses).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Sends bodyOut, a SoapObject, as the operation element with one child element per property. With
 * dotNet set, the operation's namespace is the default namespace, so the parameters are in it too,
 * as .NET services expect. The reply's first body element becomes a SoapObject; each child holding
 * text becomes a SoapPrimitive, each child holding elements a SoapObject named "anyType", an empty
 * child an empty "anyType" SoapObject and a child marked xsi:nil null.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** Writes no header elements; a subclass writes its own. */
    @Override
    public void writeHeader(XmlSerializer writer) throws IOException {
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        SoapObject call = (SoapObject) bodyOut;
        String namespace = call.getNamespace();
        writer.setPrefix(dotNet ? "" : "n", namespace);
        writer.startTag(namespace, call.getName());
        String paramNamespace = dotNet ? namespace : "";
        for (int i = 0; i < call.getPropertyCount(); i++) {
            Object value = call.getProperty(i);
            writer.startTag(paramNamespace, call.getPropertyName(i));
            if (value == null) {
                writer.attribute(XSI, "nil", "true");
            } else {
                writer.text(String.valueOf(value));
            }
            writer.endTag(paramNamespace, call.getPropertyName(i));
        }
        writer.endTag(namespace, call.getName());
    }

    @Override
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.nextTag() == XmlPullParser.END_TAG) {
            return;
        }
        if (parser.getEventType() == XmlPullParser.START_TAG && "Fault".equals(parser.getName())
                && env.equals(parser.getNamespace())) {
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
        } else {
            SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                response.addProperty(parser.getName(), readValue(parser));
            }
            bodyIn = response;
        }
        parser.nextTag();
    }

    /** Reads the element the parser is on, ending on its end tag. */
    private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject children = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (children == null) children = new SoapObject(namespace, "anyType");
                children.addProperty(parser.getName(), readValue(parser));
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.ENTITY_REF
                    || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            }
        }
        if (nil) return null;
        if (children != null) return children;
        if (text.length() == 0) return new SoapObject(namespace, "anyType");
        return new SoapPrimitive(namespace, name, text.toString());
    }

    /**
     * The value of the reply's first element (the operation's result), or null when there is
     * none.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }
}
