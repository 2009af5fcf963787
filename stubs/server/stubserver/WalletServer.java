// Stand-in of the app's back-end server, written for local runs and tests (JDK HTTP server + Gson).
// It answers the app's calls on 127.0.0.1: GET /WALLET/{Mobile,Request,QR}.aspx?TxnType=..&Msg=<AES>,
// the Retrofit JSON POSTs under /API/ and the SOAP profile picture service. Each area class (LoginTxns, ...) registers
// its handlers by TxnType, Retrofit path or SOAP method. Run: java stubserver.WalletServer (-Dfastlane.port=18099);
// the OTPs it would send by SMS are printed, and tests read them with state.lastOtp(mobile).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every account, session and row lives only in the State this object creates, so a restart through
 * stop() and start() begins again from reference.json with all later changes gone.
 */
public class WalletServer {
    public interface Txn {
        Reply handle(Request r) throws Exception;
    }

    public static class Request {
        public String txn, key, errKey;
        public final Map<String, String> q = new HashMap<>(), m = new HashMap<>();
        public State s;

        public String get(String k) {
            String v = m.get(k);
            return v != null ? v : q.get(k);
        }

        public String get(String k, String def) {
            String v = get(k);
            return v == null ? def : v;
        }

        public State.User user() {
            return s.user(get("MOBILENO"));
        }

        /** The user whose live session key opened this request; else the reply is 101. */
        public State.User session() {
            for (State.User u : s.users.values()) {
                if (key != null && key.equals(u.session)) {
                    return u;
                }
            }
            throw new Expired();
        }
    }

    public static class Reply {
        public final JsonObject o = new JsonObject();

        public Reply(String status) {
            o.addProperty("status", status);
        }

        public Reply put(String k, String v) {
            o.addProperty(k, v);
            return this;
        }
    }

    static class Expired extends RuntimeException {
    }

    private static WalletServer running;
    public final State state = new State();
    public final Map<String, Txn> txns = new HashMap<>();
    private HttpServer http;

    private final Runnable stopper = this::stop;

    public static synchronized WalletServer start(int port) {
        if (running != null && System.getProperties().get("stubserver.stop") != running.stopper) {
            running = null; // the server of this class loaded by another class loader has the port now
        }
        if (running == null) {
            try {
                WalletServer w = new WalletServer();
                // every area class stubserver.*Txns beside this one registers its handlers
                String[] files = new java.io.File(WalletServer.class.getResource("").toURI()).list();
                java.util.Arrays.sort(files);
                for (String f : files) {
                    if (f.endsWith("Txns.class")) {
                        Class.forName("stubserver." + f.substring(0, f.length() - 6)).getDeclaredMethod("register", WalletServer.class).invoke(null, w);
                    }
                }
                // a test runner may load this class again in another class loader: that copy's server gives way
                Object other = System.getProperties().remove("stubserver.stop");
                if (other instanceof Runnable) {
                    ((Runnable) other).run();
                }
                // The server listens on the loopback address alone, so only clients on this same
                // machine can reach it.
                w.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                for (String p : new String[]{"/WALLET/Mobile.aspx", "/WALLET/Request.aspx", "/WALLET/QR.aspx", "/API/", "/fastlanemobile/profilepic.asmx", "/profilepic.asmx"}) {
                    w.http.createContext(p, w::serve);
                }
                w.http.start();
                running = w;
                System.getProperties().put("stubserver.stop", w.stopper);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    public synchronized void stop() {
        synchronized (WalletServer.class) {
            http.stop(0);
            running = null;
        }
    }

    public String lastOtp(String mobile) {
        return state.lastOtp(mobile);
    }

    public static void main(String[] args) {
        int port = Integer.getInteger("fastlane.port", 18099);
        start(port).state.log = true;
        System.out.println("[stub server] listening on http://127.0.0.1:" + port);
    }

    void serve(HttpExchange x) {
        String out, type = "application/json; charset=utf-8";
        try {
            String path = x.getRequestURI().getPath(), body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request r = new Request();
            r.s = state;
            String raw = x.getRequestURI().getRawQuery();
            for (String p : raw == null ? new String[0] : raw.split("&")) {
                int i = p.indexOf('=');
                r.q.put(i < 0 ? p : p.substring(0, i), i < 0 ? "" : urlDecode(p.substring(i + 1)));
            }
            synchronized (state) {
                if (path.startsWith("/API/")) {
                    out = api(r, path.substring(1), body);
                } else if (path.endsWith(".asmx")) {
                    type = "text/xml; charset=utf-8";
                    out = soap(r, body);
                } else {
                    out = wallet(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = "{\"status\":\"99\",\"errormsg\":\"\"}";
        }
        try (x) {
            byte[] b = out.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
        } catch (Exception ignored) {
        }
    }

    static String urlDecode(String v) {
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    /** ServiceHandler calls: TxnType + Msg = AES("K=V|K=V..."), answered with the key that opened the request. */
    String wallet(Request r) throws Exception {
        r.txn = r.q.getOrDefault("TxnType", "");
        String msg = r.q.get("Msg");
        if (msg != null && !msg.isEmpty()) {
            r.key = Crypto.findKey(msg, state.knownKeys());
            if (r.key == null) {
                return log(r, new Reply("101").put("errormsg", Crypto.encrypt("{\"error\":\"Session expired. Please login again.\"}", "")));
            }
            String last = null;
            for (String p : Crypto.decrypt(msg, r.key).split("\\|")) {
                int i = p.indexOf('=');
                if (i < 0 && last != null) {
                    r.m.put(last, r.m.get(last) + "|" + p);
                } else if (i > 0) {
                    r.m.put(last = p.substring(0, i), p.substring(i + 1));
                }
            }
        }
        r.errKey = r.key;
        if (state.ended.contains(r.key)) {
            return log(r, err(r, "101", "Session expired. Please login again."));
        }
        return run(r);
    }

    /** Retrofit: {"head": AES(json), "data": AES(json), "other": ..} answered {"status", "Msg": AES(..)}. */
    String api(Request r, String path, String body) throws Exception {
        r.txn = path;
        JsonObject b = JsonParser.parseString(body).getAsJsonObject();
        boolean data = false;
        for (String part : new String[]{"head", "data"}) {
            JsonElement e = b.get(part);
            String t = e == null || e.isJsonNull() ? "" : e.getAsString();
            if (!t.isEmpty()) {
                r.key = Crypto.findKey(t, state.knownKeys());
                if (r.key == null) {
                    return log(r, new Reply("01").put("Msg", Crypto.encrypt("Invalid request.", "")));
                }
                JsonParser.parseString(Crypto.decrypt(t, r.key)).getAsJsonObject().entrySet()
                        .forEach(en -> r.m.put(en.getKey(), en.getValue().isJsonNull() ? null : en.getValue().getAsString()));
                data = part.equals("data");
            }
        }
        // errors go back under the data part's key, or (no data part) under the user's session key, as the app reads them
        State.User u = r.user();
        r.errKey = data ? r.key : u != null && u.session != null ? u.session : "";
        return run(r);
    }

    /** SOAP 1.1: the Body's method element and its child properties; the reply carries <methodResult>. */
    String soap(Request r, String body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element method = null;
        for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("Body".equals(n.getLocalName())) {
                for (Node c = n.getFirstChild(); c != null && method == null; c = c.getNextSibling()) {
                    method = c instanceof Element ? (Element) c : null;
                }
            }
        }
        r.txn = method == null ? "" : method.getLocalName();
        for (Node c = method == null ? null : method.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                r.m.put(c.getLocalName(), c.getTextContent());
            }
        }
        Txn t = txns.get(r.txn);
        JsonElement res = t == null ? null : t.handle(r).o.get("result");
        String text = res == null ? "" : res.getAsString().replace("&", "&amp;").replace("<", "&lt;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + r.txn + "Response xmlns=\"http://tempuri.org/\"><" + r.txn + "Result>" + text + "</" + r.txn
                + "Result></" + r.txn + "Response></soap:Body></soap:Envelope>";
    }

    String run(Request r) throws Exception {
        Txn t = txns.get(r.txn);
        Reply rep;
        try {
            rep = t == null ? err(r, "01", "Unknown request " + r.txn + ".") : t.handle(r);
        } catch (Expired e) {
            rep = err(r, "101", "Session expired. Please login again.");
        }
        return log(r, rep);
    }

    String log(Request r, Reply rep) {
        if (state.log) {
            System.out.println("[stub server] " + r.txn + " -> " + rep.o.get("status").getAsString());
        }
        return rep.o.toString();
    }

    // ---- helpers for the area classes ----

    /** Status 00 with Msg = AES(payload) (a String as is, a JsonElement as JSON text). */
    public static Reply ok(Request r, Object payload) {
        return new Reply("00").put("Msg", Crypto.encrypt(payload.toString(), r.key));
    }

    /** ServiceHandler error: errormsg = AES({"error": text, extra pairs..}); Retrofit error: Msg = AES(text). */
    public static Reply err(Request r, String status, String text, String... extra) {
        if (r.txn != null && r.txn.startsWith("API/")) {
            return new Reply(status).put("Msg", Crypto.encrypt(text, r.errKey));
        }
        JsonObject e = obj("error", text);
        for (int i = 0; i + 1 < extra.length; i += 2) {
            e.addProperty(extra[i], extra[i + 1]);
        }
        return new Reply(status).put("errormsg", Crypto.encrypt(e.toString(), r.errKey));
    }

    /** A JSON object from key, value pairs (String, Number or Boolean values). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else {
                o.addProperty((String) kv[i], v == null ? "" : v.toString());
            }
        }
        return o;
    }

    public static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}
