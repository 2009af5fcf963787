// Stand-in of the app's back-end server, written for local runs and tests: profile update and web-PIN generation.
package stubserver;

import static stubserver.WalletServer.err;
import static stubserver.WalletServer.obj;
import static stubserver.WalletServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import stubserver.WalletServer.Reply;
import stubserver.WalletServer.Request;

public class ProfileTxns {
    static void register(WalletServer w) {
        w.txns.put("UPDATEPROFILE", ProfileTxns::update);
        w.txns.put("SGENERATEWEBPIN", ProfileTxns::webPin);
    }

    /** The profile fields the next login returns; DOB comes as d-M-yyyy (as shown) or yyyy-M-d (as picked). */
    static Reply update(Request r) {
        State.User u = r.session();
        String first = r.get("FIRSTNAME", "").trim(), mail = r.get("EMAIL", "").trim(), dob = r.get("DOB", "").trim();
        if (first.isEmpty()) {
            return err(r, "02", "First name is required.");
        }
        if (!mail.isEmpty() && !mail.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
            return err(r, "02", "Please enter a valid email ID.");
        }
        if (r.s.users.values().stream().anyMatch(o -> o != u && !mail.isEmpty() && mail.equalsIgnoreCase(o.email))) {
            return err(r, "01", "This email ID is already registered.");
        }
        if (!dob.isEmpty() && !dob.equals("null")) {
            try {
                String[] p = dob.split("-");
                u.dob = (p[0].length() == 4 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]))
                        : LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0]))).toString();
            } catch (RuntimeException e) {
                return err(r, "02", "Please enter a valid date of birth.");
            }
        }
        u.first = first;
        u.last = r.get("LASTNAME", "").trim();
        u.email = mail;
        if (r.get("GENDER", "").matches("MALE|FEMALE")) {
            u.gender = r.get("GENDER");
        }
        return ok(r, LoginTxns.done(r, "Profile updated successfully."));
    }

    /** A new 6-digit web-PIN valid for the WEBPINCRITERIA option's number of days. */
    static Reply webPin(Request r) {
        State.User u = r.session();
        String id = r.get("WEBPINCRITERIA", "");
        boolean known = false;
        for (JsonElement c : r.s.ref.getAsJsonObject("ModelData").getAsJsonArray("WEBPINCRITERIA")) {
            known |= c.getAsJsonObject().get("id").getAsString().equals(id);
        }
        if (!known) {
            return err(r, "02", "Please select W-Pin validity.");
        }
        u.webpin = State.random("0123456789", 6);
        u.webpinValid = LocalDateTime.now().plusDays(Integer.parseInt(id)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm"));
        u.webpinStatus = "Active";
        JsonArray a = new JsonArray();
        a.add(obj("Status", "00", "Msg", "Web-Pin generated successfully.", "Webpin", u.webpin, "WebpinValidupto", u.webpinValid,
                "Webpinstatus", u.webpinStatus, "TDTSM", r.get("TDTSM", "")));
        return ok(r, a);
    }
}
