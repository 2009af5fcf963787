// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: SOAP 1.1 over HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) { this.url = url; this.timeout = timeout; }

    /** POSTs the envelope's request and parses the reply into it (HTTP 200, or 500 carrying a SOAP fault). */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] body = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // A null action goes out as "null" in quotes, while ksoap2 sends an empty quoted
            // action.
            c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = c.getOutputStream()) { os.write(body); }
            int code = c.getResponseCode();
            String type = String.valueOf(c.getContentType());
            if (code != 200 && !(code == 500 && type.contains("xml"))) throw new IOException("HTTP request failed, HTTP status: " + code);
            try (InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream()) {
                if (in == null) throw new IOException("HTTP " + code + " without a body");
                XmlPullParserFactory f = XmlPullParserFactory.newInstance();
                f.setNamespaceAware(true);
                XmlPullParser p = f.newPullParser();
                p.setInput(in, null);
                envelope.parse(p);
            }
        } finally {
            c.disconnect();
        }
    }
}
