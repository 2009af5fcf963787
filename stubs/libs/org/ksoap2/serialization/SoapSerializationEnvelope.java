// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the SOAP 1.1 request, reads the reply.
package org.ksoap2.serialization;

import java.io.IOException;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true: properties are qualified with the method's namespace (what .NET ASMX services expect). */
    public boolean dotNet;
    private String fault;

    public SoapSerializationEnvelope(int version) { super(version); }

    /** The first element inside the method's response element: a SoapPrimitive (text) or SoapObject (complex); null if none. */
    public Object getResponse() throws IOException {
        if (fault != null) throw new IOException("SOAP fault: " + fault);
        if (!(bodyIn instanceof SoapObject)) return null;
        SoapObject r = (SoapObject) bodyIn;
        // Only the first child is returned. With several children, ksoap2 returns a Vector of all
        // of them, and on a fault it throws a SoapFault rather than a plain IOException.
        return r.values.isEmpty() ? null : r.values.get(0);
    }

    /** The request document: the method element in the request's namespace, its properties as child elements. */
    public String toXml() {
        SoapObject m = (SoapObject) bodyOut;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"").append(ENV).append("\"><v:Body>");
        String tag = dotNet ? m.name : "n0:" + m.name;
        b.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(esc(m.namespace)).append("\">");
        write(b, m);
        return b.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    private static void write(StringBuilder b, SoapObject o) {
        for (int i = 0; i < o.names.size(); i++) {
            String n = o.names.get(i);
            Object v = o.values.get(i);
            // Child elements get no i:type attribute, which ksoap2 writes by default.
            b.append('<').append(n);
            if (v == null) { b.append(" i:nil=\"true\"/>"); continue; }
            b.append('>');
            if (v instanceof SoapObject) write(b, (SoapObject) v); else b.append(esc(v.toString()));
            b.append("</").append(n).append('>');
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads a reply (namespace-aware parser): bodyIn becomes the first element inside the SOAP Body. */
    public void parse(XmlPullParser p) throws XmlPullParserException, IOException {
        bodyIn = null;
        fault = null;
        for (int t = p.next(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
            if (t != XmlPullParser.START_TAG || !"Body".equals(p.getName()) || !ENV.equals(p.getNamespace())) continue;
            if (p.nextTag() != XmlPullParser.START_TAG) return;
            boolean isFault = "Fault".equals(p.getName()) && ENV.equals(p.getNamespace());
            bodyIn = read(p);
            if (isFault) fault = bodyIn instanceof SoapObject ? String.valueOf(((SoapObject) bodyIn).get("faultstring")) : bodyIn.toString();
            return;
        }
        throw new XmlPullParserException("No SOAP Body in reply");
    }

    private static Object read(XmlPullParser p) throws XmlPullParserException, IOException {
        String ns = p.getNamespace(), name = p.getName();
        SoapObject o = null;
        StringBuilder text = new StringBuilder();
        for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
            if (t == XmlPullParser.START_TAG) {
                if (o == null) o = new SoapObject(ns, name);
                String n = p.getName();
                o.addProperty(n, read(p));
            } else if (t == XmlPullParser.TEXT) text.append(p.getText());
            else if (t == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unexpected end of reply");
        }
        return o != null ? o : new SoapPrimitive(ns, name, text.toString());
    }
}
