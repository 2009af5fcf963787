// Stand-in of the app's back-end server, written for local runs and tests: its in-memory state and reference data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {
    public static class User {
        public String mobile, password, mpin, tpin, first = "", last = "", email = "", gender = "", dob = "", customerId,
                role = "C", stage = "2601", lastStage = "2601", device, session, referral = "", pic = "",
                webpin = "", webpinValid = "", webpinStatus = "";
        public double balance, myCash;
        public int rewards;
        public boolean popupAck;
    }

    static final SecureRandom RND = new SecureRandom();
    public final JsonObject ref;
    public final Map<String, User> users = new LinkedHashMap<>();
    /** OTP last issued per mobile, resends since, mobiles whose OTP passed ValOTP. */
    final Map<String, String> otps = new HashMap<>();
    final Map<String, Integer> resends = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    /** PREREGISTRATION fields per mobile until POSTREGISTRATION; failed OTP tries. */
    final Map<String, Map<String, String>> pending = new HashMap<>();
    final Map<String, Integer> fails = new HashMap<>();
    /** Device-link requests (MPINLOGIN 420) by their session key: {mobile, DlinkID}. */
    final Map<String, String[]> links = new HashMap<>();
    /** Ended session keys (answer 101) and other known keys (e.g. GetSession keys). */
    public final Set<String> ended = new HashSet<>(), keys = new HashSet<>();
    public final Map<String, String> devices = new HashMap<>();
    /** Rows by table name ("vehicles", "tags", "presets", "txns", "notifications", ...), in reply form. */
    public final Map<String, List<JsonObject>> tables = new HashMap<>();
    public boolean log;
    int seq = 10000000;

    State() {
        String f = "stubs/server/stubserver/reference.json";
        try (InputStream in = State.class.getResourceAsStream("reference.json")) {
            ref = JsonParser.parseReader(new InputStreamReader(in != null ? in : Files.newInputStream(Paths.get(f)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
        for (JsonElement e : ref.getAsJsonArray("Users")) {
            User u = new Gson().fromJson(e, User.class);
            users.put(u.mobile, u);
            seq = Math.max(seq, Integer.parseInt(u.customerId));
        }
    }

    public synchronized User user(String mobile) {
        return mobile == null ? null : users.get(mobile);
    }

    /** Adds a user who has finished every stage (2606); set other fields on the result. */
    public synchronized User addUser(String mobile, String password, String mpin, String first, String last, String role) {
        User u = new User();
        u.mobile = mobile;
        u.password = password;
        u.mpin = mpin;
        u.first = first;
        u.last = last;
        u.role = role;
        u.stage = "2606";
        u.lastStage = "2605";
        u.customerId = String.valueOf(++seq);
        users.put(mobile, u);
        return u;
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The OTP the server last "sent" by SMS to this mobile, or null. */
    public synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    String issueOtp(String mobile, int digits, boolean resend) {
        String o = random("0123456789", digits);
        otps.put(mobile, o);
        resends.put(mobile, resend ? resends.getOrDefault(mobile, 0) + 1 : 0);
        if (log) {
            System.out.println("[stub server] OTP for " + mobile + ": " + o);
        }
        return o;
    }

    /** True (and the OTP is used up) when otp is the one last sent to mobile. */
    boolean useOtp(String mobile, String otp) {
        boolean ok = otp != null && otp.equals(otps.get(mobile));
        if (ok) {
            otps.remove(mobile);
        }
        return ok;
    }

    static String random(String chars, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(chars.charAt(RND.nextInt(chars.length())));
        }
        return b.toString();
    }

    static String newKey() {
        return random("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789", 16);
    }

    /** Starts a new session for u; the one before ends. */
    String newSession(User u) {
        if (u.session != null) {
            ended.add(u.session);
        }
        return u.session = newKey();
    }

    /** Keys tried on each request, in order. */
    List<String> knownKeys() {
        List<String> k = new ArrayList<>(List.of(Crypto.PLACEHOLDERS));
        users.values().forEach(u -> k.add(u.session));
        k.addAll(links.keySet());
        k.addAll(keys);
        k.addAll(ended);
        k.add("");
        k.add("NA");
        k.removeIf(x -> x == null);
        return k;
    }
}
