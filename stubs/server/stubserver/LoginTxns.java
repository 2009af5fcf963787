// Stand-in of the app's back-end server, written for local runs and tests: launch, login, device link, registration,
// OTP and PIN/password calls. Stages: 2601 = registered, no M-PIN; 2602 = M-PIN set; ... 2606 = every step done.
package stubserver;

import static stubserver.WalletServer.err;
import static stubserver.WalletServer.money;
import static stubserver.WalletServer.obj;
import static stubserver.WalletServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import stubserver.WalletServer.Reply;
import stubserver.WalletServer.Request;
import stubserver.WalletServer.Txn;

public class LoginTxns {
    static void register(WalletServer w) {
        Map<String, Txn> t = w.txns;
        t.put("DGCMREGISTRATION", r -> {
            r.s.devices.put(r.get("DEVICEID", ""), r.get("GCMID", ""));
            return ok(r, "DEVICECOUNT=" + r.s.devices.size() + "|TDTSM=" + r.get("TDTSM", ""));
        });
        t.put("DADDMONEYOPTIONS", r -> {
            // The app sends the version it holds; an up-to-date app gets an empty Msg and keeps its data.
            JsonObject data = r.s.ref.getAsJsonObject("ModelData");
            String v = data.getAsJsonArray("Version").get(0).getAsJsonObject().get("V").getAsString();
            return ok(r, v.equals(r.get("V", "0")) ? "" : data);
        });
        t.put("LOGIN", r -> login(r, false));
        t.put("MPINLOGIN", r -> login(r, true));
        t.put("SVALDEVICEOTP", LoginTxns::linkDevice);
        t.put("ResendOTP", LoginTxns::resend);
        t.put("ISUSERPRESENT", LoginTxns::present);
        t.put("PREREGISTRATION", LoginTxns::preRegister);
        t.put("POSTREGISTRATION", LoginTxns::postRegister);
        t.put("SETMPIN", LoginTxns::setMpin);
        t.put("ValOTP", LoginTxns::valOtp);
        t.put("RESETPIN", LoginTxns::resetPassword);
        t.put("MAILFORGETPIN", LoginTxns::mail);
        t.put("CHANGEMPIN", LoginTxns::changeMpin);
        t.put("CHANGEPASSWORD", LoginTxns::changePassword);
        t.put("SETTPIN", LoginTxns::setTpin);
        t.put("LOGOUT", r -> {
            State.User u = r.session();
            r.s.ended.add(u.session);
            u.session = null;
            return ok(r, "Logged out successfully.|TDTSM=" + r.get("TDTSM", ""));
        });
        t.put("API/UserCrdn/ForgotPIN", LoginTxns::forgot);
        t.put("API/UserCrdn/ForgotMPIN", LoginTxns::forgot);
        t.put("API/UserCrdn/RESETPIN", r -> reset(r, false));
        t.put("API/UserCrdn/RESETMPIN", r -> reset(r, true));
    }

    static String done(Request r, String text) {
        return text + "|TDTSM=" + r.get("TDTSM", "");
    }

    static String device(Request r) {
        return r.get("DEVICETYPE", "").replaceFirst("^A-", "");
    }

    /** LOGIN (password) and MPINLOGIN: one array element with the profile, or 01/05/420. */
    static Reply login(Request r, boolean pin) {
        State s = r.s;
        State.User u = r.user();
        if (u == null) {
            return err(r, "01", "This mobile number is not registered.");
        }
        if (pin && u.mpin == null) {
            return err(r, "01", "M-PIN is not set. Please login with your password.");
        }
        if (!Objects.equals(pin ? u.mpin : u.password, r.get(pin ? "MPIN" : "PASSWORD"))) {
            return err(r, "01", pin ? "Invalid M-PIN." : "Invalid mobile number or password.");
        }
        if (r.get("VERSIONCODE", "").matches("\\d+") && Integer.parseInt(r.get("VERSIONCODE")) < s.ref.get("MinVersionCode").getAsInt()) {
            return err(r, "05", "Please update the app to proceed.");
        }
        if (u.device == null) {
            u.device = device(r);
        }
        if (!u.device.equals(device(r))) {
            String key = State.newKey(), link = State.random("0123456789", 8);
            s.links.put(key, new String[]{u.mobile, link});
            s.issueOtp(u.mobile, 4, false);
            return err(r, "420", "Your account is linked to another device. Enter the OTP sent to your mobile number to link this device.",
                    "DlinkID", link, "sessionkey", key);
        }
        s.newSession(u);
        return ok(r, profile(r, u));
    }

    /** The login array: reference "Login" defaults, the "Popup" campaign (shown until acknowledged), the user's fields. */
    static JsonArray profile(Request r, State.User u) {
        JsonObject o = r.s.ref.getAsJsonObject("Login").deepCopy();
        r.s.ref.getAsJsonObject("Popup").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        if (u.popupAck) {
            o.addProperty("ShowPopUP", 0);
        }
        long stock = r.s.table("tags").stream().filter(x -> u.mobile.equals(x.has("merchant") ? x.get("merchant").getAsString() : null)
                && "Available".equals(x.has("TagStatus") ? x.get("TagStatus").getAsString() : null)).count();
        obj("customer_id", u.customerId, "first_name", u.first, "last_name", u.last, "dob", u.dob, "email", u.email,
                "balance", money(u.balance), "MyCash", money(u.myCash), "RewardAmount", String.valueOf(u.rewards),
                "sessionkey", u.session, "user_role", u.role, "MPINSET", u.mpin == null ? "FALSE" : "TRUE",
                "NearMeCount", String.valueOf(r.s.ref.getAsJsonArray("FuelStations").size()), "MerchentStockCount", String.valueOf(stock),
                "self_referral_code", u.referral, "NextStageID", u.stage, "LastStageID", u.lastStage, "TDTSM", r.get("TDTSM", ""),
                "Webpin", u.webpin, "WebpinValidupto", u.webpinValid, "Webpinstatus", u.webpinStatus)
                .entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** SVALDEVICEOTP, opened with the key of the 420 reply: links this device and starts that session. */
    static Reply linkDevice(Request r) {
        String[] l = r.s.links.get(r.key);
        if (l == null) {
            throw new WalletServer.Expired();
        }
        State.User u = r.s.user(l[0]);
        if (!l[0].equals(r.get("MOBILENO")) || !l[1].equals(r.get("DEVICELINKID"))) {
            return err(r, "01", "Invalid device link request.");
        }
        if (!r.s.useOtp(u.mobile, r.get("OTP"))) {
            return err(r, "01", "Invalid OTP.");
        }
        r.s.links.remove(r.key);
        u.device = device(r);
        if (u.session != null) {
            r.s.ended.add(u.session);
        }
        u.session = r.key;
        return ok(r, profile(r, u));
    }

    static Reply resend(Request r) {
        String mob = r.get("MOBILENO"), cur = r.s.otps.get(mob);
        if (mob == null || r.s.user(mob) == null && !r.s.pending.containsKey(mob)) {
            return err(r, "01", "This mobile number is not registered.");
        }
        if (r.s.resends.getOrDefault(mob, 0) >= 3) {
            return err(r, "02", "You have used all 3 OTP resends.");
        }
        // with no OTP outstanding (a screen asking for its first one) this is no resend
        r.s.issueOtp(mob, cur != null ? cur.length() : "FORGOTPIN".equals(r.get("SMSTYPE")) ? 6 : 4, cur != null);
        return ok(r, done(r, "OTP sent successfully."));
    }

    static Reply present(Request r) {
        String mob = r.m.getOrDefault("MOBILENO", ""), mail = r.get("EMAIL", "");
        if (!mob.matches("\\d{10}")) {
            return err(r, "02", "Please enter a valid 10 digit mobile number.");
        }
        if (r.s.user(mob) != null) {
            return err(r, "01", "This mobile number is already registered.");
        }
        if (!mail.isEmpty() && r.s.users.values().stream().anyMatch(u -> mail.equalsIgnoreCase(u.email))) {
            return err(r, "01", "This email ID is already registered.");
        }
        return ok(r, "MOBILENO=" + mob + "|TDTSM=" + r.get("TDTSM", ""));
    }

    static Reply preRegister(Request r) {
        String mob = r.get("MOBILENO", ""), code = r.get("REFERRALCODE", "");
        if (!mob.matches("\\d{10}")) {
            return err(r, "02", "Please enter a valid 10 digit mobile number.");
        }
        if (r.s.user(mob) != null) {
            return err(r, "01", "This mobile number is already registered.");
        }
        if (r.get("FIRSTNAME", "").isBlank() || r.get("PIN", "").isEmpty()) {
            return err(r, "02", "First name and password are required.");
        }
        if (!code.isEmpty() && r.s.users.values().stream().noneMatch(u -> code.equalsIgnoreCase(u.referral))) {
            return err(r, "02", "Invalid referral code.");
        }
        r.s.pending.put(mob, new HashMap<>(r.m));
        r.s.fails.remove(mob);
        r.s.issueOtp(mob, 4, false);
        return ok(r, done(r, "OTP sent to " + mob + "."));
    }

    static Reply postRegister(Request r) {
        String mob = r.get("MOBILENO", "");
        Map<String, String> p = r.s.pending.get(mob);
        if (r.s.user(mob) != null) {
            return err(r, "103", "This mobile number is already registered. Please login.");
        }
        if (p == null) {
            return err(r, "103", "Registration not found. Please register again.");
        }
        if (!r.s.useOtp(mob, r.get("OTP"))) {
            int f = r.s.fails.merge(mob, 1, Integer::sum);
            if (f < 3) {
                return err(r, "01", "Invalid OTP. " + (3 - f) + " attempt(s) left.");
            }
            r.s.pending.remove(mob);
            r.s.otps.remove(mob);
            return err(r, "103", "Too many wrong OTPs. Please register again.");
        }
        r.s.pending.remove(mob);
        State.User u = r.s.addUser(mob, p.get("PIN"), null, p.get("FIRSTNAME"), p.getOrDefault("LASTNAME", ""), "C");
        u.stage = u.lastStage = "2601";
        u.email = p.getOrDefault("EMAIL", "");
        u.gender = p.getOrDefault("GENDER", "");
        u.dob = p.getOrDefault("DOB", "");
        u.balance = r.s.ref.get("WelcomeBonus").getAsDouble();
        HomeTxns.notify(r.s, mob, "Welcome " + u.first + ", your wallet is ready.");
        u.referral = (u.first.replaceAll("[^A-Za-z]", "") + "XXXX").substring(0, 4).toUpperCase() + mob.substring(6);
        return ok(r, obj("balance", u.balance == 0 ? "0" : money(u.balance), "customer_id", u.customerId, "first_name", u.first,
                "TDTSM", r.get("TDTSM", "")));
    }

    /** SETMPIN: the first M-PIN of a registered user; the stage goes 2601 -> 2602 (field Msg1). */
    static Reply setMpin(Request r) {
        State.User u = r.user();
        if (u == null) {
            return err(r, "01", "This mobile number is not registered.");
        }
        if (u.mpin != null) {
            return err(r, "01", "M-PIN is already set.");
        }
        if (!r.get("MPIN", "").matches("\\d{4}")) {
            return err(r, "02", "M-PIN must be 4 digits.");
        }
        u.mpin = r.get("MPIN");
        if ("2601".equals(u.stage)) {
            u.lastStage = "2601";
            u.stage = "2602";
        }
        return ok(r, done(r, "M-PIN set successfully."))
                .put("Msg1", Crypto.encrypt(obj("NextStageID", u.stage, "LastStageID", u.lastStage).toString(), r.key));
    }

    /**
     * ValOTP: checks the OTP last sent to the mobile; a later RESETPIN/CHANGEMPIN may then go without session or old PIN.
     * Its readers show the decrypted errormsg as it is, so the error is plain text.
     */
    static Reply valOtp(Request r) {
        String mob = r.get("MOBILENO");
        if (mob == null || !Objects.equals(r.s.otps.get(mob), r.get("OTP"))) {
            return new Reply("01").put("errormsg", Crypto.encrypt("Invalid OTP.", r.errKey));
        }
        r.s.verified.add(mob);
        return ok(r, done(r, "OTP verified."));
    }

    static Reply resetPassword(Request r) {
        State.User u = r.user();
        if (u == null) {
            return err(r, "01", "This mobile number is not registered.");
        }
        if (r.get("PIN", "").isEmpty()) {
            return err(r, "02", "Please enter a new password.");
        }
        if (!r.s.verified.remove(u.mobile)) {
            return err(r, "02", "Please verify the OTP sent to your mobile number first.");
        }
        u.password = r.get("PIN");
        return ok(r, done(r, "Password changed successfully."));
    }

    static Reply mail(Request r) {
        State.User u = r.user();
        if (u == null) {
            return err(r, "01", "This mobile number is not registered.");
        }
        if (u.email.isEmpty()) {
            return err(r, "02", "No email ID is registered with this mobile number.");
        }
        // a new password (TOTYPE=P) or M-PIN (M) is set and mailed; the next login uses it
        boolean m = "M".equals(r.get("TOTYPE"));
        String v = m ? State.random("0123456789", 4) : State.random("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789", 8);
        if (m) {
            u.mpin = v;
        } else {
            u.password = v;
        }
        if (r.s.log) {
            System.out.println("[stub server] mail to " + u.email + ": " + v);
        }
        return ok(r, obj("Msg", "Your new " + (m ? "M-PIN" : "password") + " has been sent to " + u.email.replaceAll("(?<=.).(?=[^@]*@)", "*") + "."));
    }

    /** CHANGEMPIN: in a session with the old M-PIN, or after ValOTP (forgot M-PIN) without it. */
    static Reply changeMpin(Request r) {
        State.User u = r.user();
        if (u == null) {
            return err(r, "01", "This mobile number is not registered.");
        }
        if (!r.get("NEWMPIN", "").matches("\\d{4}")) {
            return err(r, "02", "M-PIN must be 4 digits.");
        }
        if (r.key != null && r.key.equals(u.session)) {
            if (!Objects.equals(u.mpin, r.get("OLDMPIN"))) {
                return err(r, "01", "Old M-PIN is incorrect.");
            }
        } else if (!r.s.verified.remove(u.mobile)) {
            throw new WalletServer.Expired();
        }
        u.mpin = r.get("NEWMPIN");
        return ok(r, done(r, "M-PIN changed successfully."));
    }

    static Reply changePassword(Request r) {
        State.User u = r.session();
        String old = r.get("OLDPASS"), pass = r.get("NEWPASS", "");
        if (!Objects.equals(u.password, old)) {
            return err(r, "01", "Old password is incorrect.");
        }
        if (pass.isEmpty() || pass.equals(old)) {
            return err(r, "01", "Please choose a new password different from the old one.");
        }
        u.password = pass;
        return ok(r, done(r, "Password changed successfully."));
    }

    static Reply setTpin(Request r) {
        State.User u = r.session();
        if (!r.get("TPIN", "").matches("\\d{4,6}")) {
            return err(r, "02", "T-PIN must be 4 to 6 digits.");
        }
        u.tpin = r.get("TPIN");
        return ok(r, done(r, "T-PIN set successfully."));
    }

    /** Retrofit ForgotPIN / ForgotMPIN: sends a 6-digit OTP. */
    static Reply forgot(Request r) {
        State.User u = r.user();
        if (u == null) {
            return err(r, "01", "This mobile number is not registered.");
        }
        r.s.issueOtp(u.mobile, 6, false);
        return ok(r, obj("Msg", "OTP sent to your registered mobile number."));
    }

    /** Retrofit RESETPIN (password) / RESETMPIN with the OTP of ForgotPIN / ForgotMPIN. */
    static Reply reset(Request r, boolean mpin) {
        State.User u = r.user();
        String pin = r.get("PIN", "");
        if (u == null) {
            return err(r, "01", "This mobile number is not registered.");
        }
        if (mpin ? !pin.matches("\\d{4}") : pin.isEmpty()) {
            return err(r, "02", mpin ? "M-PIN must be 4 digits." : "Please enter a new password.");
        }
        if (!r.s.useOtp(u.mobile, r.get("OTP"))) {
            return err(r, "01", "Invalid OTP.");
        }
        if (!mpin) {
            u.password = pin;
        } else {
            u.mpin = pin;
            if ("2601".equals(u.stage)) {
                u.lastStage = "2601";
                u.stage = "2602";
            }
        }
        return ok(r, obj("Msg", (mpin ? "M-PIN" : "Password") + " reset successfully."));
    }
}
