// Local server's SOAP 1.1 services (.asmx, the .NET wire form ksoap2 reads): AuthHeader check, then one operation per body element.
package com.tortafen.localserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An operation answers one of: {@link #NONE} (no result element: ksoap2 reads null), a String
 * (text), a {@code List<String>} (a .NET string array), or {@link #EMPTY} (an empty result element:
 * ksoap2 reads "anyType{}"). A missing or incomplete AuthHeader gives a SOAP fault, except for
 * CheckHeader, which answers its code, and Update_PhoneOS2, which makes the device known.
 */
final class SoapGateway {
    static final Object NONE = new Object();
    static final Object EMPTY = new Object();

    static final int HEADER_OK = 1;
    static final int HEADER_HW_KEY_ERROR = 2;
    static final int HEADER_REGISTER_ERROR = 3;

    /** Thrown by an operation to answer a SOAP fault. */
    static final class Fault extends RuntimeException {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Op {
        Object run(Call call) throws Exception;
    }

    /** One call: the header's fields and the operation's parameters, by local name. */
    static final class Call {
        final String op;
        final Map<String, String> header = new HashMap<>();
        final Map<String, String> params = new HashMap<>();

        Call(String op) {
            this.op = op;
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int otherwise) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        String user() {
            String u = header.get("Username");
            return u == null ? "" : u;
        }
    }

    final LocalServer server;
    final Store store;
    private final Map<String, Op> ops = new HashMap<>();
    final FriendOps friends;

    SoapGateway(LocalServer server) {
        this.server = server;
        this.store = server.store;
        op("Update_PhoneOS2", this::updatePhone);
        op("CheckHeader", call -> String.valueOf(headerCode(call)));
        friends = new FriendOps(this);
        friends.register();
        server.info.registerSoap(this);
    }

    void op(String name, Op op) {
        ops.put(name, op);
    }

    LocalServer.Reply handle(String path, String soapAction, String body) {
        Call call;
        String ns;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            Element envelope = doc.getDocumentElement();
            Element header = child(envelope, "Header");
            Element bodyEl = child(envelope, "Body");
            Element opEl = bodyEl == null ? null : first(bodyEl);
            if (opEl == null) return fault("Client", "no operation in the body");
            call = new Call(opEl.getLocalName());
            ns = opEl.getNamespaceURI();
            Element auth = header == null ? null : child(header, "AuthHeader");
            if (auth != null) fields(auth, call.header);
            fields(opEl, call.params);
        } catch (Exception e) {
            return fault("Client", "not a SOAP request: " + e.getMessage());
        }
        Op op = ops.get(call.op);
        if (op == null) return fault("Client", "no operation " + call.op);
        boolean open = call.op.equals("CheckHeader") || call.op.equals("Update_PhoneOS2") || call.op.equals("GetUBCode");
        if (!open && headerCode(call) != HEADER_OK) return fault("Client", "bad AuthHeader");
        Object result;
        try {
            synchronized (store) {
                result = op.run(call);
                store.commit();
            }
        } catch (Fault f) {
            return fault(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return fault("Server", String.valueOf(e.getMessage()));
        }
        return LocalServer.Reply.text(200, "text/xml", envelope(
                "<" + call.op + "Response xmlns=\"" + escape(ns == null ? "" : ns) + "\">" + result(call.op, result)
                        + "</" + call.op + "Response>"));
    }

    /**
     * 3 when the header names no user or one that never reported its phone through
     * Update_PhoneOS2 (friend accounts count as known), 2 when it has no password or hash key, else 1.
     */
    int headerCode(Call call) {
        String user = call.user();
        if (user.isEmpty() || !(store.table("phones").has(user) || store.table("friendUsers").has(FriendOps.id(user)))) {
            return HEADER_REGISTER_ERROR;
        }
        if (isEmpty(call.header.get("Password")) || isEmpty(call.header.get("HashKey"))) return HEADER_HW_KEY_ERROR;
        return HEADER_OK;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Keeps the phone's report under the header's user name and its IMEI; "true" when it names one. */
    private Object updatePhone(Call call) {
        String user = call.user().isEmpty() ? call.p("str_IMEI") : call.user();
        if (user.isEmpty()) return "false";
        org.json.JSONObject row = store.row("phones", user);
        for (Map.Entry<String, String> e : call.params.entrySet()) Store.put(row, e.getKey(), e.getValue());
        return "true";
    }

    private static String result(String op, Object result) {
        if (result == NONE) return "";
        String tag = op + "Result";
        if (result == EMPTY) return "<" + tag + " />";
        if (result instanceof List) {
            StringBuilder sb = new StringBuilder("<" + tag + ">");
            for (Object s : (List<?>) result) sb.append("<string>").append(escape(String.valueOf(s))).append("</string>");
            return sb.append("</").append(tag).append(">").toString();
        }
        return "<" + tag + ">" + escape(String.valueOf(result)) + "</" + tag + ">";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    static LocalServer.Reply fault(String code, String text) {
        return LocalServer.Reply.text(500, "text/xml", envelope("<soap:Fault><faultcode>soap:" + code
                + "</faultcode><faultstring>" + escape(text) + "</faultstring></soap:Fault>"));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
        }
        return null;
    }

    private static Element first(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static void fields(Element parent, Map<String, String> into) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) into.put(n.getLocalName(), n.getTextContent());
        }
    }
}
