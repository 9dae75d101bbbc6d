package com.tortafen.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tortafen.localserver.LocalServer;
import com.tortafen.web.ServerAddress;

import java.io.StringReader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * The SOAP calls as GeoBotWSClient builds them (AuthHeader parsed into a kdom element, dotNet
 * envelope, SOAPAction ns/op) against the local server, which the naviking.server setting names.
 */
public class SoapEnvelopeTest {
    static final String NS = "http://www.svc-alpha.example/WS_Info";
    static final String URL = "http://n3.svc-gamma.example/ws_info.asmx";

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    static Object call(String user, String op, String... params) throws Exception {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new StringReader("<AuthHeader xmlns=\"" + NS + "\"><Username>" + user
                + "</Username><Password>pw</Password><HashKey>hk</HashKey></AuthHeader>"));
        Document doc = new Document();
        doc.parse(parser);
        SoapObject request = new SoapObject(NS, op);
        for (int i = 0; i < params.length; i += 2) request.addProperty(params[i], params[i + 1]);
        MySoapSerializationEnvelope envelope = new MySoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setHeaderOut(new Element[] { doc.getRootElement() });
        envelope.setOutputSoapObject(request);
        new AndroidHttpTransport(ServerAddress.rebase(URL)).call(NS + "/" + op, envelope);
        return envelope.getResponse();
    }

    @Test
    public void headerAndParametersReachTheServiceAndTheResultIsRead() throws Exception {
        assertEquals("true", String.valueOf(call("0911000111", "Update_PhoneOS2",
                "str_IMEI", "358240051111110", "OS", "Android")));
        assertEquals(1, Integer.parseInt(call("0911000111", "CheckHeader").toString()));
        assertEquals(3, Integer.parseInt(call("0900999999", "CheckHeader").toString()));
    }

    @Test
    public void aFaultReplyIsThrownWithItsText() throws Exception {
        try {
            call("0900999999", "GetWeather", "int_Lat", "25026800", "int_Lon", "121522300");
            fail("a fault must be thrown");
        } catch (SoapFault fault) {
            assertTrue(fault.faultcode.endsWith("Client"));
            assertEquals("bad AuthHeader", fault.getMessage());
        }
    }
}
