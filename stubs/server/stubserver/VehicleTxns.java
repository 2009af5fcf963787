// Stand-in of the app's back-end server, written for local runs and tests: vehicles, tag assignment and tag delivery
// requests, over state.table("vehicles") (rows in the VEHICLELIST form), "tags" (tag stock), "tagotp" (assignments
// waiting for their OTP) and "tagorders" (delivery requests in the SDSTAGREQUESTSTATUS form).
// Stages: VEHICLEADD moves 2602 -> 2603, a tag assigned moves 2603 -> 2604.
package stubserver;

import static stubserver.LoginTxns.done;
import static stubserver.WalletServer.err;
import static stubserver.WalletServer.obj;
import static stubserver.WalletServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubserver.WalletServer.Reply;
import stubserver.WalletServer.Request;
import stubserver.WalletServer.Txn;

/**
 * Vehicles, tag stock, tag assignments waiting for an OTP and delivery orders are kept only as
 * in-memory rows of State, so all of them are lost when the stub stops.
 */
public class VehicleTxns {
    /** Indian registration numbers, as the app's UtilPatternMatch checks them. */
    static final String REGNO = "[A-Z]{2}[0-9]{1,2}[A-Z]{0,3}[0-9]{4}";

    static void register(WalletServer w) {
        Map<String, Txn> t = w.txns;
        t.put("VEHICLEPREDATA", VehicleTxns::preData);
        t.put("VEHICLEADD", r -> save(r, true));
        t.put("VEHICLEUPDATE", r -> save(r, false));
        t.put("VEHICLELIST", r -> AddMoneyTxns.onSale(r, list(r, "vehicles", "vcrMobileNo", "No vehicle is added yet.")));
        t.put("VEHICLEDELETE", r -> {
            JsonObject v = find(r, owner(r), "vcrVehicleno", r.get("VEHICLENO"));
            if (v == null) {
                return err(r, "01", "Vehicle not found.");
            }
            r.s.table("vehicles").remove(v);
            return ok(r, done(r, "Vehicle deleted successfully."));
        });
        t.put("PRETAGASSIGN", r -> tag(r, false));
        t.put("SELFASSIGNTAG", r -> tag(r, true));
        t.put("POSTTAGASSIGN", VehicleTxns::postTag);
        t.put("SDSTAGREQUEST", VehicleTxns::request);
        t.put("SDSTAGREQUESTSTATUS", r -> list(r, "tagorders", "mobileno", "No tag request found."));
    }

    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    /** The user the request is about: MOBILENO of Msg when it is the session's own or the session is a merchant's. */
    static State.User owner(Request r) {
        State.User u = r.session(), o = r.user();
        return o != null && (o == u || "A".equals(u.role)) ? o : u;
    }

    static JsonObject find(Request r, State.User u, String k, String v) {
        return r.s.table("vehicles").stream().filter(x -> u.mobile.equals(s(x, "vcrMobileNo")) && s(x, k).equalsIgnoreCase(v == null ? "" : v))
                .findFirst().orElse(null);
    }

    static JsonObject pick(State s, String list, String k, String v) {
        for (JsonElement e : s.ref.getAsJsonArray(list)) {
            if (s(e.getAsJsonObject(), k).equals(v)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static Reply list(Request r, String table, String k, String none) {
        State.User u = owner(r);
        JsonArray a = new JsonArray();
        r.s.table(table).stream().filter(x -> u.mobile.equals(s(x, k))).forEach(a::add);
        return a.size() == 0 ? err(r, "01", none) : ok(r, a);
    }

    /** Types, fuels and the makes (of VEHICLETYPE when given), each field encrypted on its own. */
    static Reply preData(Request r) {
        r.session();
        String type = r.get("VEHICLETYPE", "");
        JsonArray makes = new JsonArray();
        for (JsonElement e : r.s.ref.getAsJsonArray("VehicleMakes")) {
            if (type.isEmpty() || type.equals(s(e.getAsJsonObject(), "VehicleType"))) {
                makes.add(e);
            }
        }
        if (makes.size() == 0) {
            return err(r, "01", "No make is listed for this vehicle type.");
        }
        return new Reply("00").put("Make", Crypto.encrypt(makes.toString(), r.key)).put("Model", Crypto.encrypt("[]", r.key))
                .put("VehicleType", Crypto.encrypt(r.s.ref.get("VehicleTypes").toString(), r.key))
                .put("Fuel", Crypto.encrypt(r.s.ref.get("Fuels").toString(), r.key));
    }

    /** A new vehicle of mobile's, no tag and no preset yet; null when type, make or fuel is unknown (tests seed with it too). */
    public static JsonObject vehicle(State s, String mobile, String no, String type, String make, String fuel) {
        List<JsonObject> all = s.table("vehicles");
        int id = all.stream().mapToInt(x -> x.has("VehicleID") ? x.get("VehicleID").getAsInt() : 0).max().orElse(1000) + 1;
        JsonObject v = obj("Column1", "", "VehicleID", id, "vcrMobileNo", mobile, "model", 0, "ModelName", "", "vcrTankCapacity", "0",
                "RegDate", LocalDate.now(), "TagID", "", "StickerTagID", "", "IsTagIssued", "false", "IsStickerTagIssued", "false",
                "IsKeyTagTagIssued", "false", "IsDSTagRequest", "0", "FailedOTP", 0, "SeqNo", id, "PresetAmount", 0, "PresetQty", 0,
                "PresetType", "", "full_tank", 0, "fixed_preset", 0, "fixed_preset_Amount", 0, "FuelSignal", "");
        if (!set(s, v, no, type, make, fuel)) {
            return null;
        }
        all.add(v);
        return v;
    }

    /** Number, type, make and fuel from the reference data; false (v unchanged) when an id is unknown or does not fit (an edit keeps its own make). */
    static boolean set(State s, JsonObject v, String no, String type, String make, String fuel) {
        JsonObject t = pick(s, "VehicleTypes", "VTypeID", type), m = pick(s, "VehicleMakes", "id", make), f = pick(s, "Fuels", "FuelID", fuel);
        if (t == null || m == null || f == null || !type.equals(s(m, "VehicleType")) && !make.equals(s(v, "make")) || "1013".equals(type) && !"P".equals(s(f, "FuelType"))) {
            return false;
        }
        obj("vcrVehicleno", no, "VehicleType", s(t, "name"), "VehicleType_ID", Integer.valueOf(type), "make", Integer.valueOf(make),
                "Make_Name", s(m, "name"), "fuel_typeID", Integer.valueOf(fuel), "vcrFuelType", s(f, "FuelName"), "GradeType", s(f, "GradeType"))
                .entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
        return true;
    }

    /** VEHICLEADD / VEHICLEUPDATE (VEHICLEID); the reply carries the stages the app stores. */
    static Reply save(Request r, boolean add) {
        State.User u = owner(r);
        String no = r.get("VEHICLENO", "").toUpperCase(), type = r.get("VEHICLETYPE", ""), make = r.get("MAKE", ""), fuel = r.get("FUELTYPE", "");
        JsonObject v = add ? null : find(r, u, "VehicleID", r.get("VEHICLEID"));
        if (!add && v == null) {
            return err(r, "01", "Vehicle not found.");
        }
        if (!no.matches(REGNO)) {
            return err(r, "02", "Please enter valid vehicle registration number.");
        }
        if (r.s.table("vehicles").stream().anyMatch(x -> x != v && no.equals(s(x, "vcrVehicleno")))) {
            return err(r, "01", "Vehicle " + no + " is already registered.");
        }
        if (add ? vehicle(r.s, u.mobile, no, type, make, fuel) == null : !set(r.s, v, no, type, make, fuel)) {
            return err(r, "02", "Please select a valid vehicle type, make and fuel grade.");
        }
        if (add && "2602".equals(u.stage)) {
            u.lastStage = "2602";
            u.stage = "2603";
        }
        return ok(r, obj("Msg", add ? "Vehicle added successfully." : "Vehicle updated successfully.", "NextStageID", u.stage, "LastStageID", u.lastStage));
    }

    static boolean issued(JsonObject v) {
        return "true".equals(s(v, "IsStickerTagIssued")) || "true".equals(s(v, "IsKeyTagTagIssued"));
    }

    /** PRETAGASSIGN (TAGNO "REF-<tag_no>"; an OTP goes to the owner, the assignment waits for it) and SELFASSIGNTAG (TAGINFO, at once). */
    static Reply tag(Request r, boolean self) {
        State.User u = owner(r);
        JsonObject v = find(r, u, "vcrVehicleno", r.get("VEHICLENO"));
        String ref = r.get(self ? "TAGINFO" : "TAGNO", "").replaceFirst("^REF-", "");
        JsonObject tag = r.s.table("tags").stream().filter(x -> ref.equalsIgnoreCase(s(x, "tag_no"))).findFirst().orElse(null);
        String type = r.get("TAGTYPEID", s(tag, "TAGTYPEID"));
        if (v == null) {
            return err(r, "01", "Vehicle not found.");
        }
        if (issued(v)) {
            return err(r, "01", "A tag is already assigned to vehicle " + s(v, "vcrVehicleno") + ".");
        }
        if (tag == null) {
            return err(r, "01", "Invalid tag reference number.");
        }
        if (!"Available".equals(s(tag, "TagStatus"))) {
            return err(r, "01", "This tag is already assigned.");
        }
        if (!s(tag, "TAGTYPEID").isEmpty() && !s(tag, "TAGTYPEID").equals(type)) {
            return err(r, "01", "Please use a " + ("1369".equals(type) ? "KEYCHAIN" : "STICKER") + " tag for this vehicle.");
        }
        if (self) {
            return assign(r, u, v, tag, type);
        }
        r.s.table("tagotp").removeIf(x -> s(x, "vehicle").equals(s(v, "vcrVehicleno")));
        r.s.table("tagotp").add(obj("vehicle", s(v, "vcrVehicleno"), "tag_no", s(tag, "tag_no"), "TAGTYPEID", type));
        // Nothing is sent by SMS here: issueOtp only stores the 4-digit code and, with logging on,
        // prints it, so a test must fetch it with lastOtp before POSTTAGASSIGN.
        r.s.issueOtp(u.mobile, 4, false);
        return ok(r, done(r, "OTP sent to " + u.mobile + "."));
    }

    /** POSTTAGASSIGN: the OTP of PRETAGASSIGN for the vehicle; "OTP validation failed." lets the app ask again. */
    static Reply postTag(Request r) {
        State.User u = owner(r);
        JsonObject v = find(r, u, "vcrVehicleno", r.get("VEHICLENO"));
        JsonObject p = r.s.table("tagotp").stream().filter(x -> v != null && s(x, "vehicle").equals(s(v, "vcrVehicleno"))).findFirst().orElse(null);
        if (p == null) {
            return err(r, "01", "No tag assignment is waiting for this vehicle.");
        }
        if (!r.s.useOtp(u.mobile, r.get("OTP"))) {
            return err(r, "01", "OTP validation failed.");
        }
        r.s.table("tagotp").remove(p);
        return assign(r, u, v, r.s.table("tags").stream().filter(x -> s(x, "tag_no").equals(s(p, "tag_no"))).findFirst().orElse(null), s(p, "TAGTYPEID"));
    }

    static Reply assign(Request r, State.User u, JsonObject v, JsonObject tag, String type) {
        if (tag == null || !"Available".equals(s(tag, "TagStatus"))) {
            return err(r, "01", "This tag is already assigned.");
        }
        obj("TagStatus", "Assigned", "vehicle", s(v, "vcrVehicleno"), "AsOnDate", LocalDate.now()).entrySet().forEach(e -> tag.add(e.getKey(), e.getValue()));
        obj("TagID", s(tag, "tag_no"), "StickerTagID", s(tag, "tag_no"), "IsTagIssued", "true", "1369".equals(type) ? "IsKeyTagTagIssued" : "IsStickerTagIssued", "true")
                .entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
        HomeTxns.notify(r.s, u.mobile, "Tag " + s(tag, "tag_no") + " is assigned to " + s(v, "vcrVehicleno") + ".");
        if ("2603".equals(u.stage)) {
            u.lastStage = "2603";
            u.stage = "2604";
        }
        return ok(r, obj("Msg", "Tag assigned successfully.", "NextStageID", u.stage, "LastStageID", u.lastStage));
    }

    /** SDSTAGREQUEST: one delivery request for the vehicles of VEHICLEID that have no tag and no request yet; it stays "Pending". */
    static Reply request(Request r) {
        State.User u = owner(r);
        List<JsonObject> vs = new ArrayList<>();
        for (String id : r.get("VEHICLEID", "").split(",")) {
            JsonObject v = find(r, u, "VehicleID", id.trim());
            if (v == null || issued(v) || !"0".equals(s(v, "IsDSTagRequest"))) {
                return err(r, "01", v == null ? "Vehicle not found." : "A tag is already assigned or requested for vehicle " + s(v, "vcrVehicleno") + ".");
            }
            vs.add(v);
        }
        if (!r.get("PINCODE", "").matches("\\d{6}") || r.get("ADDRS1", "").isBlank()) {
            return err(r, "02", "Please enter a valid address and pin-code.");
        }
        if (!r.s.ref.getAsJsonObject("ModelData").get("City").toString().contains("\"name\":\"" + r.get("CITY") + "\"")) {
            return err(r, "02", "Tags are not delivered to " + r.get("CITY") + " yet.");
        }
        vs.forEach(v -> v.addProperty("IsDSTagRequest", "1"));
        List<JsonObject> orders = r.s.table("tagorders");
        orders.add(obj("ID", orders.size() + 1, "req_date", LocalDateTime.now().withNano(0), "mobileno", u.mobile, "emailid", r.get("EMAILID"),
                "address_line1", r.get("ADDRS1"), "address_line2", r.get("ADDRS2"), "landmark", r.get("LANDMARK"), "pinocode", r.get("PINCODE"),
                "city", r.get("CITY"), "quantity", vs.size(), "Req_status", "Pending", "req_remark", r.get("REMARK"), "verification_status", "Pending",
                "Verification_status1", "", "Distribution_status", "Pending", "distribution_status_remark", "", "Current_status", "Pending",
                "TDTSM", r.get("TDTSM"), "VehicleID", r.get("VEHICLEID")));
        return ok(r, orders.size() + "|Tag requested successfully.");
    }
}
