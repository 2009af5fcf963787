// Stand-in of the app's back-end server, written for local runs and tests: the merchant's calls. A merchant (role "A")
// enrols customers, adds their vehicles with a tag from its stock, requests tag stock from an office, sees incoming tags
// and its stock, and authorises a pump for a tag, a bypass amount or cash. Tags are rows of state.table("tags") (seeded
// from reference.json "Tags"): "Available" in a merchant's stock, "In Transit" to it, "Assigned" once written to a
// vehicle (VehicleTxns). Tag requests are rows of "tagrequests"; the office dispatches them at once as "In Transit" tags.
package stubserver;

import static stubserver.VehicleTxns.s;
import static stubserver.WalletServer.err;
import static stubserver.WalletServer.money;
import static stubserver.WalletServer.obj;
import static stubserver.WalletServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import stubserver.WalletServer.Reply;
import stubserver.WalletServer.Request;
import stubserver.WalletServer.Txn;

public class MerchantTxns {
    interface MTxn {
        Reply handle(Request r, State.User m) throws Exception;
    }

    static void register(WalletServer w) {
        w.state.ref.getAsJsonArray("Tags").forEach(e -> w.state.table("tags").add(e.getAsJsonObject().deepCopy()));
        Map<String, Txn> t = w.txns;
        t.put("ENGG_PREREGISTRATION", r -> enroller(r) ? LoginTxns.preRegister(r) : err(r, "01", "Only a merchant can enrol customers."));
        t.put("ENGG_POSTREGISTRATION", r -> enroller(r) ? LoginTxns.postRegister(r) : err(r, "01", "Only a merchant can enrol customers."));
        t.put("GETUSERDATA", merchant((r, m) -> {
            State.User c = r.user();
            if (c == null || "A".equals(c.role)) {
                return err(r, "01", "No customer is registered with this mobile number.");
            }
            JsonArray a = new JsonArray();
            a.add(obj("first_name", c.first, "last_name", c.last, "email", c.email, "Mobile", c.mobile));
            return ok(r, a);
        }));
        t.put("GETTAGNO", merchant((r, m) -> {
            String type = r.get("TAGTYPEID", "");
            if (r.user() == null) {
                return err(r, "01", "No customer is registered with this mobile number.");
            }
            JsonObject tag = tags(r, m, "Available", type).stream().findFirst().orElse(null);
            return tag == null ? err(r, "01", "There is no " + s(type(r.s, type), "name") + " tag in your stock. Please request tags.")
                    : ok(r, obj("TAGNO", s(tag, "tag_no")));
        }));
        t.put("ENGG_VEHICLEADD", merchant(MerchantTxns::vehicleAdd));
        t.put("TAGPLACE", merchant((r, m) -> ok(r, r.s.ref.get("TagPlaces"))));
        t.put("REQUESTTO", merchant((r, m) -> {
            JsonArray a = new JsonArray();
            r.s.ref.getAsJsonArray("Branches").forEach(e -> {
                if (s(e.getAsJsonObject(), "PlaceID").equals(r.get("PLACETOID"))) {
                    a.add(e);
                }
            });
            return a.size() == 0 ? err(r, "01", "No office takes tag requests at this place.") : ok(r, a);
        }));
        t.put("TAGTYPE", merchant((r, m) -> ok(r, r.s.ref.get("TagTypes"))));
        t.put("TAGREQUEST", merchant(MerchantTxns::request));
        t.put("ACCEPTTAGCOUNT", merchant((r, m) -> counts(r, m, "In Transit", "No tags are on their way to you.")));
        t.put("ACCEPTTAGLIST", merchant((r, m) -> {
            JsonArray a = new JsonArray();
            tags(r, m, "In Transit", r.get("TAGTYPE", "")).forEach(x -> a.add(obj("TagNo", s(x, "tag_no"), "TagName", s(x, "name"), "Descr", s(x, "Descr"))));
            return a.size() == 0 ? err(r, "01", "No tags of this type are on their way to you.") : ok(r, a);
        }));
        t.put("TAGTYPECOUNT", merchant((r, m) -> counts(r, m, "Available", "There are no tags in your stock. Please request tags.")));
        t.put("TAGLIST", merchant((r, m) -> {
            JsonArray a = new JsonArray();
            for (String status : new String[]{"Available", "Assigned"}) {
                tags(r, m, status, r.get("TAGTYPE", "")).forEach(x -> a.add(obj("tag_no", s(x, "tag_no"), "TagStatus", status, "AsOnDate",
                        s(x, "AsOnDate"), "name", s(type(r.s, s(x, "TAGTYPEID")), "name"), "Descr", s(type(r.s, s(x, "TAGTYPEID")), "Descr"))));
            }
            return a.size() == 0 ? err(r, "01", "No tags of this type in your stock.") : ok(r, a);
        }));
        t.put("RFIDSTICKERPREAUTHTOVIS", MerchantTxns::preAuth);
    }

    /** The call runs for the merchant whose session opened it. */
    static Txn merchant(MTxn f) {
        return r -> {
            State.User m = r.session();
            return "A".equals(m.role) ? f.handle(r, m) : err(r, "01", "This service is for merchants only.");
        };
    }

    /** Enrolment calls go with a placeholder key: the merchant is the MOBILENO of the query. */
    static boolean enroller(Request r) {
        State.User m = r.s.user(r.q.get("MOBILENO"));
        return m != null && "A".equals(m.role);
    }

    static JsonObject type(State s, String id) {
        return VehicleTxns.pick(s, "TagTypes", "id", id);
    }

    static List<JsonObject> tags(Request r, State.User m, String status, String type) {
        return r.s.table("tags").stream().filter(x -> m.mobile.equals(s(x, "merchant")) && status.equals(s(x, "TagStatus"))
                && (type.isEmpty() || type.equals(s(x, "TAGTYPEID")))).collect(Collectors.toList());
    }

    /** The merchant's tags of a status, counted by type, for every type it has. */
    static Reply counts(Request r, State.User m, String status, String none) {
        JsonArray a = new JsonArray();
        tags(r, m, status, "").stream().collect(Collectors.groupingBy(x -> s(x, "TAGTYPEID"), TreeMap::new, Collectors.toList())).forEach((id, rows) -> a.add(obj("ID", id,
                "name", s(type(r.s, id), "name"), "Descr", s(type(r.s, id), "Descr"), "TagCount", rows.size(),
                "AsOnDate", rows.stream().map(x -> s(x, "AsOnDate")).max(String::compareTo).get())));
        return a.size() == 0 ? err(r, "01", none) : ok(r, a);
    }

    /** ENGG_VEHICLEADD: the customer's new vehicle with a tag of the merchant's stock; the OTP sent to the customer assigns it. */
    static Reply vehicleAdd(Request r, State.User m) {
        String no = r.get("TAGNO", "");
        State.User c = r.user();
        if (c == null || c == m) {
            return err(r, "01", "No customer is registered with this mobile number.");
        }
        if (tags(r, m, "Available", "").stream().noneMatch(x -> no.equals(s(x, "tag_no")))) {
            return err(r, "01", "Tag " + no + " is not in your stock.");
        }
        Reply add = VehicleTxns.save(r, true);
        return "00".equals(add.o.get("status").getAsString()) ? VehicleTxns.tag(r, false) : add;
    }

    /** TAGREQUEST: NOOFTAG tags of a type from an office of the place; the office dispatches them to the merchant. */
    static Reply request(Request r, State.User m) {
        JsonObject branch = VehicleTxns.pick(r.s, "Branches", "branch_id", r.get("REQUESTTO")), type = type(r.s, r.get("TAGTYPEID"));
        String n = r.get("NOOFTAG", "");
        if (branch == null || !s(branch, "PlaceID").equals(r.get("TAGPLACEID")) || type == null) {
            return err(r, "01", "Please select a valid place, office and tag type.");
        }
        if (!n.matches("[1-9][0-9]?|100")) {
            return err(r, "02", "Please request 1 to 100 tags.");
        }
        List<JsonObject> all = r.s.table("tags"), reqs = r.s.table("tagrequests");
        String id = String.valueOf(reqs.size() + 1), today = LocalDate.now().toString();
        reqs.add(obj("ID", id, "Mobile", m.mobile, "TAGPLACEID", s(branch, "PlaceID"), "REQUESTTO", s(branch, "branch_id"), "branch_name",
                s(branch, "branch_name"), "TAGTYPEID", s(type, "id"), "name", s(type, "name"), "NOOFTAG", n, "DESC", r.get("DESC"), "AsOnDate", today,
                "Status", "Dispatched"));
        for (int i = 0; i < Integer.parseInt(n); i++) {
            all.add(obj("tag_no", String.format("FT%s%04d", s(type, "id"), all.size() + 1), "TagStatus", "In Transit", "merchant", m.mobile,
                    "name", s(type, "name"), "TAGTYPEID", s(type, "id"), "Descr", s(type, "Descr"), "AsOnDate", today, "vehicle", "", "request", id));
        }
        JsonArray a = new JsonArray();
        reqs.stream().filter(x -> m.mobile.equals(s(x, "Mobile"))).forEach(a::add);
        return ok(r, a);
    }

    /**
     * RFIDSTICKERPREAUTHTOVIS, opened with the pump's GetSession key (950 when unknown or expired): FCCMOP 97 = the tag's
     * vehicle for its preset (none: 51, the app offers a bypass), 98 = bypass, the tag's owner for AMT, both with the
     * merchant's T-PIN and held against the owner's balance; 99 = cash AMT, no wallet. Errors are plain text in Msg.
     */
    static Reply preAuth(Request r) {
        JsonObject k = r.s.table("pumpkeys").stream().filter(x -> s(x, "key").equals(r.key)).findFirst().orElse(null);
        if (k == null || k.get("expires").getAsLong() < System.currentTimeMillis()) {
            return new Reply("950");
        }
        State.User m = r.s.user(s(k, "MERCHANTNO")), u = null;
        JsonObject[] p = PayTxns.pump(r.s, s(k, "MERCHANTNO"), s(k, "PUMPNO"), s(k, "NOZZLENO"));
        String mop = r.get("FCCMOP", ""), tagNo = r.get("TAGNO", "");
        boolean cash = "99".equals(mop);
        if (!s(k, "PUMPNO").equals(r.get("PUMPNO")) || !s(k, "NOZZLENO").equals(r.get("NOZZLENO"))) {
            return new Reply("01").put("Msg", "Invalid pump or nozzle.");
        }
        if (!cash && !r.get("TPIN", "").equals(m.tpin)) {
            return new Reply("01").put("Msg", "Invalid T-PIN.");
        }
        JsonObject tag = r.s.table("tags").stream().filter(x -> !tagNo.isEmpty() && tagNo.equalsIgnoreCase(s(x, "tag_no"))).findFirst().orElse(null);
        JsonObject v = r.s.table("vehicles").stream().filter(x -> tag != null && s(x, "vcrVehicleno").equals(s(tag, "vehicle"))).findFirst().orElse(null);
        double amount = PayTxns.num(r.get("AMT"));
        if (!cash) {
            if (v == null || !"Assigned".equals(s(tag, "TagStatus"))) {
                return new Reply("01").put("Msg", "This tag is not assigned to any vehicle.");
            }
            if (!s(v, "fuel_typeID").equals(s(p[2], "FuelID"))) {
                return new Reply("01").put("Msg", "Fuel Grade Mismatch.");
            }
            u = r.s.user(s(v, "vcrMobileNo"));
            amount = "98".equals(mop) ? amount : PayTxns.cost(r.s, v);
            if (amount == 0) {
                return new Reply("51").put("Msg", "No preset is set for this vehicle.");
            }
            if (amount > u.balance) {
                return new Reply("01").put("Msg", "Insufficient balance in the customer's wallet.");
            }
        }
        if (amount <= 0) {
            return new Reply("01").put("Msg", amount < 0 ? "Fueling is stopped for this vehicle." : "Please enter a valid amount.");
        }
        String id = "PA" + State.random("0123456789", 8), stan = State.random("0123456789", 12), tid = "T" + s(p[1], "Pump_ID") + s(p[2], "Nozzle_no");
        if (u != null) {
            u.balance -= amount;
            HistoryTxns.record(r.s, u, "23", amount, "Fuel payment", "vcrVehicleno", s(v, "vcrVehicleno"), "Make_Name", s(v, "Make_Name"),
                    "vcrFuelType", s(v, "vcrFuelType"), "FCC_ID", tid, "Aprroval_No", id, "Pump_No", s(p[1], "Pump_name"), "Nozzle_No",
                    s(p[2], "Nozzle_no"), "MerchentName", s(p[0], "Name"), "MerchantAddress", s(p[0], "Address"), "FuelPrice", s(p[3], "Price"),
                    "FuelQty", money(amount / PayTxns.d(p[3], "Price")), "RecieptID", stan);
        }
        r.s.table("preauths").add(obj("PREAUTHID", id, "Mobile", u == null ? "" : u.mobile, "VEHICLENO", s(v, "vcrVehicleno"), "PUMPNO",
                s(k, "PUMPNO"), "NOZZLENO", s(k, "NOZZLENO"), "MERCHANTNO", m.mobile, "AMOUNT", money(amount), "FCCMOP", mop));
        return new Reply("00").put("Msg", Crypto.encrypt("AMOUNT=" + money(amount) + "|PREAUTHID=" + id + "|STAN=" + stan + "|DATETIME="
                + LocalDateTime.now().withNano(0).toString().replace('T', ' ') + "|TID=" + tid, r.key));
    }
}
