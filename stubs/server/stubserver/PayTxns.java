// Stand-in of the app's back-end server, written for local runs and tests: fuel presets (on the rows of
// state.table("vehicles")), paying at a pump chosen by location or by its QR, the fuel fill summary, fund transfers and the
// tag purchase invoice. The dispenser is a device: GetSession issues a per-pump key ("pumpkeys" rows, also in state.keys),
// and a pre-authorisation is recorded ("preauths" rows, a "23" txns row) with the fuelling the pump would report.
// A preset set (not stopped) moves stage 2605 -> 2606. A nozzle serves only vehicles of its fuel.
package stubserver;

import static stubserver.VehicleTxns.s;
import static stubserver.WalletServer.err;
import static stubserver.WalletServer.money;
import static stubserver.WalletServer.obj;
import static stubserver.WalletServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import stubserver.WalletServer.Reply;
import stubserver.WalletServer.Request;

public class PayTxns {
    /** How long a GetSession pump key lasts; after that the pump answers 950 and the app asks for a new one. */
    static final long PUMP_KEY_MILLIS = 10 * 60 * 1000;

    /** The preset fields a vehicle row gets when it has none (no preset, no tag, not a favourite). */
    static final JsonObject PRESET = obj("PresetAmount", 0, "PresetQty", 0, "PresetType", "", "full_tank", 0, "fixed_preset", 0,
            "fixed_preset_Amount", 0, "SetFevSymbol", 0, "SHOW_FAVOURITE_PRESET", false, "IsTagIssued", "false", "IsStickerTagIssued", "false",
            "IsKeyTagTagIssued", "false", "VehicleType_ID", 0, "fuel_typeID", 0, "Make_Name", "", "vcrFuelType", "", "GradeType", "");

    static void register(WalletServer w) {
        w.txns.put("PRESETVEHICLELIST", r -> presets(r, r.session()));
        w.txns.put("PRESETAMOUNT", r -> preset(r, r.get("PRESETAMOUNT", ""), "-1"));
        w.txns.put("API/Vehicle/Preset", r -> preset(r, r.get("PRESETAMOUNT", ""), r.get("PRESETQTY", "")));
        w.txns.put("FUELSTATION_BY_LOCATION", PayTxns::stations);
        w.txns.put("GetSession", PayTxns::pumpKey);
        w.txns.put("PAYBYQRLOCATION_VEHICLEBASE", PayTxns::preAuth);
        w.txns.put("FUELFILL", PayTxns::fuelFill);
        w.txns.put("FUNDTRANSFER", PayTxns::transfer);
        w.txns.put("SEND_TAG_PURCHASE_INVOICE", PayTxns::invoice);
    }

    static double num(String v) {
        return v != null && v.matches("-?[0-9]+(\\.[0-9]+)?") ? Double.parseDouble(v) : 0;
    }

    static double d(JsonObject o, String k) {
        return num(s(o, k));
    }

    static double price(State s, JsonObject v) {
        return d(VehicleTxns.pick(s, "Fuels", "FuelID", s(v, "fuel_typeID")), "Price");
    }

    /** What the vehicle's preset costs: a quantity at the fuel's price, else the amount; 0 for full tank (-1 when stopped). */
    static double cost(State s, JsonObject v) {
        return "Ltr.".equals(s(v, "PresetType")) ? d(v, "PresetQty") * price(s, v) : d(v, "PresetAmount");
    }

    static List<JsonObject> mine(Request r, State.User u) {
        return r.s.table("vehicles").stream().filter(x -> u.mobile.equals(s(x, "vcrMobileNo"))).collect(Collectors.toList());
    }

    /** The user's vehicles in the ModelPreset form; FuelSignal RED = stopped or no balance, YELLOW = preset over the balance. */
    static JsonArray presetList(Request r, State.User u) {
        JsonArray a = new JsonArray();
        for (JsonObject v : mine(r, u)) {
            PRESET.entrySet().stream().filter(e -> !v.has(e.getKey())).forEach(e -> v.add(e.getKey(), e.getValue()));
            double c = cost(r.s, v);
            v.addProperty("FuelSignal", c < 0 || u.balance <= 0 ? "RED" : c > u.balance ? "YELLOW" : "GREEN");
            a.add(v);
        }
        return a;
    }

    static Reply presets(Request r, State.User u) {
        JsonArray a = presetList(r, u);
        return a.size() == 0 ? err(r, "01", "No vehicle is added yet. Please add a vehicle first.") : ok(r, a);
    }

    /**
     * PRESETAMOUNT ("Full Tank" / "Stop Fueling") and Retrofit Preset (an amount with PRESETQTY -1, a quantity with
     * PRESETAMOUNT "", or "Stop Fueling"), for VEHICLENO or every vehicle ("" or "ALL"), within the PRESETINFO limits.
     */
    static Reply preset(Request r, String amount, String qty) {
        State.User u = r.session();
        String no = r.get("VEHICLENO", "");
        List<JsonObject> vs = mine(r, u).stream()
                .filter(x -> no.isEmpty() || "ALL".equalsIgnoreCase(no) || no.equalsIgnoreCase(s(x, "vcrVehicleno"))).collect(Collectors.toList());
        JsonObject lim = r.s.ref.getAsJsonObject("ModelData").getAsJsonArray("PRESETINFO").get(0).getAsJsonObject();
        boolean stop = "Stop Fueling".equalsIgnoreCase(amount), full = "Full Tank".equalsIgnoreCase(amount), litres = amount.isEmpty();
        double value = num(litres ? qty : amount);
        String text = stop ? "Fueling stopped" : "Preset set to " + (full ? "Full Tank" : litres ? qty + " L" : "Rs. " + money(value));
        if (vs.isEmpty()) {
            return err(r, "01", "Vehicle not found.");
        }
        String min = litres ? "MinQty" : "MinAmount", max = litres ? "MaxQty" : "MaxAmount";
        if (!stop && !full && (value < d(lim, min) || value > d(lim, max))) {
            return err(r, "01", "Preset " + (litres ? "quantity" : "amount") + " must be between " + s(lim, min) + " and " + s(lim, max) + ".");
        }
        if (!stop && !full && !litres && value > u.balance) {
            return err(r, "01", "Insufficient balance. Please add money to your wallet.");
        }
        boolean fixed = "1".equals(r.get("FIXEDPRESET"));
        for (JsonObject v : vs) {
            obj("PresetAmount", stop ? -1 : litres ? 0 : value, "PresetQty", stop ? -1 : litres ? (int) value : 0,
                    "PresetType", litres ? "Ltr." : "R.s.", "full_tank", full ? 1 : 0, "fixed_preset", fixed ? 1 : 0,
                    "fixed_preset_Amount", fixed ? value : 0, "SetFevSymbol", fixed ? 1 : 0).entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
        }
        if (!stop && "2605".equals(u.stage)) {
            u.lastStage = "2605";
            u.stage = "2606";
        }
        return ok(r, obj("Msg", text + " for " + vs.stream().map(v -> s(v, "vcrVehicleno")).collect(Collectors.joining(", ")) + ".",
                "NextStageID", u.stage, "LastStageID", u.lastStage));
    }

    /** {station, pump, nozzle, fuel} of the merchant's pump (by name) and nozzle (by number), or null. */
    static JsonObject[] pump(State s, String merchant, String pump, String nozzle) {
        for (JsonElement e : s.ref.getAsJsonArray("FuelStations")) {
            JsonObject st = e.getAsJsonObject();
            for (JsonElement pe : st.getAsJsonArray("Pumps")) {
                JsonObject p = pe.getAsJsonObject();
                for (JsonElement ne : p.getAsJsonArray("Nozzles")) {
                    JsonObject n = ne.getAsJsonObject();
                    if (s(st, "Mobile").equals(merchant) && s(p, "Pump_name").equalsIgnoreCase(pump) && s(n, "Nozzle_no").equals(nozzle)) {
                        return new JsonObject[]{st, p, n, VehicleTxns.pick(s, "Fuels", "FuelID", s(n, "FuelID"))};
                    }
                }
            }
        }
        return null;
    }

    /** FUELSTATION_BY_LOCATION: the station nearest LAT/LONG, its pumps and nozzles, and the user's preset vehicles. */
    static Reply stations(Request r) {
        State.User u = r.session();
        double lat = num(r.get("LAT")), lng = num(r.get("LONG"));
        JsonObject st = null;
        for (JsonElement e : r.s.ref.getAsJsonArray("FuelStations")) {
            JsonObject o = e.getAsJsonObject();
            if (st == null || Math.hypot(d(o, "Lat") - lat, d(o, "Long") - lng) < Math.hypot(d(st, "Lat") - lat, d(st, "Long") - lng)) {
                st = o;
            }
        }
        JsonArray outlets = new JsonArray(), pumps = new JsonArray(), nozzles = new JsonArray();
        outlets.add(obj("Name", s(st, "Name"), "Address", s(st, "Address"), "Mobile", s(st, "Mobile"), "Country_ID", "10003"));
        for (JsonElement pe : st.getAsJsonArray("Pumps")) {
            JsonObject p = pe.getAsJsonObject();
            pumps.add(obj("Pump_ID", s(p, "Pump_ID"), "Pump_name", s(p, "Pump_name")));
            for (JsonElement ne : p.getAsJsonArray("Nozzles")) {
                JsonObject n = ne.getAsJsonObject(), f = VehicleTxns.pick(r.s, "Fuels", "FuelID", s(n, "FuelID"));
                nozzles.add(obj("Nozzle_ID", s(n, "Nozzle_ID"), "Nozzle_no", s(n, "Nozzle_no"), "DisplayFuelName", s(f, "DisplayFuelName"),
                        "Pump_name", s(p, "Pump_name"), "GradeType", s(f, "GradeType")));
            }
        }
        return new Reply("00").put("OutletList", Crypto.encrypt(outlets.toString(), r.key)).put("PumpList", Crypto.encrypt(pumps.toString(), r.key))
                .put("NozzleList", Crypto.encrypt(nozzles.toString(), r.key))
                .put("PresetVehList", Crypto.encrypt(presetList(r, u).toString(), r.key));
    }

    /** GetSession (plain, no Msg): a new key for the merchant's pump and nozzle, "SESSIONKEY=<key>". */
    static Reply pumpKey(Request r) {
        String m = r.get("MERCHANTNO", ""), p = r.get("PUMPNO", ""), n = r.get("NOZZLENO", "");
        if (pump(r.s, m, p, n) == null) {
            return new Reply("01").put("Msg", "Pump " + p + " nozzle " + n + " is not registered with this merchant.");
        }
        String key = State.newKey();
        r.s.keys.add(key);
        r.s.table("pumpkeys").add(obj("key", key, "MERCHANTNO", m, "PUMPNO", p, "NOZZLENO", n,
                "expires", System.currentTimeMillis() + PUMP_KEY_MILLIS));
        return new Reply("00").put("Msg", "SESSIONKEY=" + key);
    }

    /**
     * PAYBYQRLOCATION_VEHICLEBASE, opened with the pump's key (950 when it is unknown or expired): pre-authorises the pump for
     * the vehicle's preset (full tank: its tank at the nozzle's price, at most the balance) against the balance. Errors are
     * plain text in Msg; success Msg (key "PLACEHOLDER_KEY1") is AMOUNT|PREAUTHID|STAN|DATETIME|TID.
     */
    static Reply preAuth(Request r) {
        JsonObject k = r.s.table("pumpkeys").stream().filter(x -> s(x, "key").equals(r.key)).findFirst().orElse(null);
        if (k == null || k.get("expires").getAsLong() < System.currentTimeMillis()) {
            return new Reply("950");
        }
        State.User u = r.user();
        JsonObject[] p = pump(r.s, s(k, "MERCHANTNO"), s(k, "PUMPNO"), s(k, "NOZZLENO"));
        JsonObject v = u == null ? null : VehicleTxns.find(r, u, "vcrVehicleno", r.get("VEHICLENO"));
        if (v == null || !s(k, "PUMPNO").equals(r.get("PUMPNO")) || !s(k, "NOZZLENO").equals(r.get("NOZZLENO"))) {
            return new Reply("01").put("Msg", "Invalid pump, nozzle or vehicle.");
        }
        if (!s(v, "fuel_typeID").equals(s(p[2], "FuelID"))) {
            return new Reply("01").put("Msg", "Fuel Grade Mismatch.");
        }
        double price = d(p[3], "Price"), tank = d(v, "vcrTankCapacity") * price;
        double amount = "true".equals(r.get("ISFULLTANK")) ? Math.min(u.balance, tank > 0 ? tank : u.balance) : cost(r.s, v);
        if (amount < 0) {
            return new Reply("01").put("Msg", "Fueling is stopped for this vehicle. Please change its preset.");
        }
        if (amount == 0 || amount > u.balance) {
            return new Reply("01").put("Msg", amount == 0 ? "Please set a preset for this vehicle."
                    : "Insufficient balance. Please add money to your wallet.");
        }
        String id = "PA" + State.random("0123456789", 8), stan = State.random("0123456789", 12);
        String tid = "T" + s(p[1], "Pump_ID") + s(p[2], "Nozzle_no"), now = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        u.balance -= amount;
        HistoryTxns.record(r.s, u, "23", amount, "Fuel payment", "vcrVehicleno", s(v, "vcrVehicleno"), "Make_Name", s(v, "Make_Name"),
                "vcrFuelType", s(v, "vcrFuelType"), "vcrTankCapacity", s(v, "vcrTankCapacity"), "FCC_ID", tid, "Aprroval_No", id,
                "Pump_No", s(p[1], "Pump_name"), "Nozzle_No", s(p[2], "Nozzle_no"), "MerchentName", s(p[0], "Name"),
                "MerchantAddress", s(p[0], "Address"), "FuelPrice", s(p[3], "Price"), "FuelQty", money(amount / price), "RecieptID", stan);
        r.s.table("preauths").add(obj("PREAUTHID", id, "Mobile", u.mobile, "VEHICLENO", s(v, "vcrVehicleno"), "PUMPNO", s(k, "PUMPNO"),
                "NOZZLENO", s(k, "NOZZLENO"), "MERCHANTNO", s(k, "MERCHANTNO"), "AMOUNT", money(amount), "FUELINGMODE", r.get("FUELINGMODE", "")));
        return new Reply("00").put("Msg", Crypto.encrypt("AMOUNT=" + money(amount) + "|PREAUTHID=" + id + "|STAN=" + stan + "|DATETIME=" + now
                + "|TID=" + tid, "PLACEHOLDER_KEY1"));
    }

    /** FUELFILL: per vehicle (VEHICLENO or all), the fuel paid for at pumps ("23" rows), with the user's total. */
    static Reply fuelFill(Request r) {
        State.User u = r.session();
        String no = r.get("VEHICLENO", "");
        Map<String, List<JsonObject>> by = r.s.table("txns").stream().filter(x -> u.mobile.equals(s(x, "Mobile")) && "23".equals(s(x, "tran_type"))
                && (no.isEmpty() || no.equalsIgnoreCase(s(x, "vcrVehicleno"))))
                .collect(Collectors.groupingBy(x -> s(x, "vcrVehicleno"), LinkedHashMap::new, Collectors.toList()));
        double total = by.values().stream().flatMap(List::stream).mapToDouble(x -> d(x, "FuelQty")).sum();
        JsonArray a = new JsonArray();
        by.forEach((veh, rows) -> {
            JsonObject v = VehicleTxns.find(r, u, "vcrVehicleno", veh), last = rows.get(rows.size() - 1);
            a.add(obj("vcrVehicleno", veh, "FuelName", s(last, "vcrFuelType"), "FuelDescription", rows.size() + " fill(s)", "Milage", "NA",
                    "TillDate", s(last, "date"), "MakeName", s(last, "Make_Name"), "TotalFuel", money(total) + " L",
                    "VehicleFuel", money(rows.stream().mapToDouble(x -> d(x, "FuelQty")).sum()) + " L",
                    "Vehicleamount", money(rows.stream().mapToDouble(x -> d(x, "tran_amount")).sum()), "VehicleTypeID", s(v, "VehicleType_ID")));
        });
        return a.size() == 0 ? err(r, "01", "No fuel fill record found.") : ok(r, a);
    }

    /** FUNDTRANSFER (SENDMONEY / TOPUP, AMOUNT in paise): from the session's wallet to TOMOB's, at most the balance. */
    static Reply transfer(Request r) {
        State.User u = r.session(), to = r.s.user(r.get("TOMOB"));
        boolean topUp = "TOPUP".equals(r.get("TRANTYPE"));
        double amount = num(r.get("AMOUNT")) / 100;
        if (to == null || to == u) {
            return err(r, "01", to == u ? "Use a different mobile number." : "The receiver's mobile number is not registered.");
        }
        if (amount <= 0 || topUp && amount > 2500) {
            return err(r, "01", "Please enter an amount between Rs. 1 and Rs. 2500.");
        }
        if (amount > u.balance) {
            return err(r, "01", "Insufficient balance.");
        }
        u.balance -= amount;
        to.balance += amount;
        String stan = State.random("0123456789", 12), name = (to.first + " " + to.last).trim();
        JsonObject t = HistoryTxns.record(r.s, u, topUp ? "34" : "32", amount, (topUp ? "Top-up to " : "Sent to ") + name + " " + to.mobile,
                "RecieptID", stan);
        HistoryTxns.record(r.s, to, topUp ? "44" : "32", amount, "Received from " + (u.first + " " + u.last).trim() + " " + u.mobile,
                "RecieptID", stan);
        HomeTxns.notify(r.s, to.mobile, "You have received Rs. " + money(amount) + " from " + u.mobile + ".");
        return ok(r, obj("stan", stan, "bal", money(u.balance), "datetime", s(t, "date") + " " + s(t, "time"), "name", name));
    }

    /** SEND_TAG_PURCHASE_INVOICE: mails the invoice of the user's paid tag order (the SADDMONEY BUYTAG OrderId). */
    static Reply invoice(Request r) {
        State.User u = r.session();
        String id = r.get("TAGREQUESTID", "");
        if (r.s.table("payments").stream().noneMatch(x -> id.equals(s(x, "OrderId")) && u.mobile.equals(s(x, "Mobile"))
                && "BUYTAG".equals(s(x, "For")) && "Success".equals(s(x, "OrderStatus")))) {
            return err(r, "01", "Tag purchase not found.");
        }
        String sent = HistoryTxns.sent(r, "The GST invoice", u, "Tag purchase " + id);
        return ok(r, obj("Msg", sent.substring(4, sent.indexOf('|'))));
    }
}
