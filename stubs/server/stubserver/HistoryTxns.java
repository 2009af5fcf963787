// Stand-in of the app's back-end server, written for local runs and tests: transaction history (THBYCRITERIA), invoice
// mail, e-statement requests and disputes. Rows of state.table("txns") are in the THBYCRITERIA form; "disputes",
// "estatements" and "mails" keep what was raised, requested and (in place of a mail server) sent.
package stubserver;

import static stubserver.WalletServer.err;
import static stubserver.WalletServer.money;
import static stubserver.WalletServer.obj;
import static stubserver.WalletServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import stubserver.WalletServer.Reply;
import stubserver.WalletServer.Request;

public class HistoryTxns {
    static final int PAGE = 10;
    static final String FIELDS = "date time desc tran_amount tran_type Mobile Name ResponseName vcrVehicleno Make_Name vcrFuelType "
            + "vcrTankCapacity txnid FCC_ID VIS_ID Aprroval_No Pump_No Nozzle_No MerchentName MerchantAddress VAT FuelPrice FuelQty RecieptID";

    static void register(WalletServer w) {
        w.txns.put("THBYCRITERIA", HistoryTxns::history);
        w.txns.put("MAILINVOICE", HistoryTxns::invoice);
        w.txns.put("ESTATEMENT", HistoryTxns::statement);
        w.txns.put("RAISEDISPUTE", HistoryTxns::raise);
        w.txns.put("TRANSLIST", HistoryTxns::disputes);
    }

    /** Appends a money movement of u in the THBYCRITERIA row form: the next code, now, "" for the fields not given. */
    public static JsonObject record(State s, State.User u, String type, double amount, String desc, Object... kv) {
        List<JsonObject> rows = s.table("txns");
        LocalDateTime now = LocalDateTime.now();
        JsonObject o = new JsonObject();
        o.addProperty("code", rows.stream().mapToLong(x -> x.get("code").getAsLong()).max().orElse(0) + 1);
        for (String k : FIELDS.split(" ")) {
            o.addProperty(k, "");
        }
        obj("date", now.toLocalDate(), "time", now.toLocalTime().withNano(0), "desc", desc, "tran_amount", money(amount), "tran_type", type,
                "Mobile", u.mobile, "Name", (u.first + " " + u.last).trim(), "ResponseName", "SUCCESS", "txnid", "TX" + State.random("0123456789", 10))
                .entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        rows.add(o);
        if (type.equals("23") || type.equals("02")) {
            HomeTxns.notify(s, u.mobile, desc + " of Rs. " + money(amount) + ".");
        }
        if (type.equals("23")) {
            u.rewards += NearMeTxns.points(amount); // the points the reward history lists for each fuel payment
        }
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The user's own rows; a merchant also sees the rows of the fuel stations registered to his mobile. */
    static boolean mine(State s, State.User u, JsonObject x) {
        if (u.mobile.equals(str(x, "Mobile"))) {
            return true;
        }
        for (JsonElement f : s.ref.getAsJsonArray("FuelStations")) {
            JsonObject st = f.getAsJsonObject();
            if ("A".equals(u.role) && u.mobile.equals(str(st, "Mobile")) && str(st, "Name").equals(str(x, "MerchentName"))) {
                return true;
            }
        }
        return false;
    }

    /** The user's transaction whose code or txnid is id (the screens send either), or null. */
    static JsonObject txn(State s, State.User u, String id) {
        return s.table("txns").stream().filter(x -> (str(x, "code").equals(id) || str(x, "txnid").equals(id)) && mine(s, u, x))
                .findFirst().orElse(null);
    }

    static JsonObject dispute(State s, JsonObject x) {
        return s.table("disputes").stream().filter(d -> str(d, "code").equals(str(x, "code"))).findFirst().orElse(null);
    }

    static String sent(Request r, String what, State.User u, String subject) {
        r.s.table("mails").add(obj("To", u.email, "Subject", subject));
        return "Msg=" + what + " sent to " + u.email.replaceAll("(?<=.).(?=[^@]*@)", "*") + ".|TDTSM=" + r.get("TDTSM", "");
    }

    /** THBYCRITERIA: newest first, PAGE rows with a code below CODE (0 = from the newest), of the TRANTYPE list and VEHICLENO. */
    static Reply history(Request r) {
        State.User u = r.session();
        List<String> types = Arrays.asList(r.get("TRANTYPE", "").split(","));
        String veh = r.get("VEHICLENO", "");
        long from;
        try {
            from = Long.parseLong(r.get("CODE", "0"));
        } catch (NumberFormatException e) {
            return err(r, "02", "Invalid request.");
        }
        if (!u.customerId.equals(r.get("CID"))) {
            return err(r, "02", "Invalid customer.");
        }
        List<JsonObject> rows = new ArrayList<>(r.s.table("txns"));
        rows.sort(Comparator.comparingLong((JsonObject x) -> x.get("code").getAsLong()).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject x : rows) {
            if (a.size() < PAGE && (from == 0 || x.get("code").getAsLong() < from) && mine(r.s, u, x) && types.contains(str(x, "tran_type"))
                    && (veh.isEmpty() || veh.equalsIgnoreCase(str(x, "vcrVehicleno")))) {
                JsonObject o = x.deepCopy();
                o.addProperty("isRaiseDispute", String.valueOf(dispute(r.s, x) != null));
                for (String k : new String[]{"tran_amount", "FuelPrice", "FuelQty"}) {
                    if (str(o, k).isEmpty()) {
                        o.addProperty(k, "0"); // Fragment_new_Tran reads these as numbers
                    }
                }
                a.add(o);
            }
        }
        return a.size() > 0 ? ok(r, a) : err(r, "01", from == 0 ? "No transactions found." : "No more records.");
    }

    static Reply invoice(Request r) {
        State.User u = r.session();
        JsonObject x = txn(r.s, u, r.get("TRANSID", ""));
        if (x == null) {
            return err(r, "01", "Transaction not found.");
        }
        if (u.email.isEmpty()) {
            return err(r, "02", "No email ID is registered with this mobile number.");
        }
        return ok(r, sent(r, "Invoice", u, "Invoice of transaction " + str(x, "code")));
    }

    /** ESTATEMENT: a date range (yyyy-M-d) or a month of a year, up to today, as EXCEL or PDF. */
    static Reply statement(Request r) {
        State.User u = r.session();
        String type = r.get("TYPE", ""), fmt = r.get("FORMATTYPE", "");
        LocalDate today = LocalDate.now(), from, to;
        if (!fmt.equals("EXCEL") && !fmt.equals("PDF")) {
            return err(r, "02", "Please select format type.");
        }
        try {
            DateTimeFormatter d = DateTimeFormatter.ofPattern("yyyy-M-d");
            if (type.equals("DATERANGE")) {
                from = LocalDate.parse(r.get("FROMDATE", ""), d);
                to = LocalDate.parse(r.get("TODATE", ""), d);
            } else if (type.equals("MONTHYEAR")) {
                from = LocalDate.of(Integer.parseInt(r.get("YEAR", "")), Integer.parseInt(r.get("MONTH", "")), 1);
                to = from.plusMonths(1).minusDays(1);
                to = to.isAfter(today) ? today : to;
            } else {
                return err(r, "02", "Please select a date range or a month.");
            }
        } catch (RuntimeException e) {
            return err(r, "02", "Please select valid dates.");
        }
        if (from.isAfter(today) || to.isAfter(today)) {
            return err(r, "02", "Date cannot be after current date");
        }
        if (from.isAfter(to)) {
            return err(r, "02", "From date cannot be after To date.");
        }
        if (u.email.isEmpty()) {
            return err(r, "02", "No email ID is registered with this mobile number.");
        }
        r.s.table("estatements").add(obj("Mobile", u.mobile, "FROMDATE", from, "TODATE", to, "FORMATTYPE", fmt));
        return ok(r, sent(r, "E-statement", u, "E-statement " + from + " to " + to + " (" + fmt + ")"));
    }

    static Reply raise(Request r) {
        State.User u = r.session();
        JsonObject x = txn(r.s, u, r.get("TRANSID", ""));
        List<JsonObject> d = r.s.table("disputes");
        if (x == null) {
            return err(r, "01", "Transaction not found.");
        }
        if (r.get("DESCRIPTION", "").isBlank()) {
            return err(r, "02", "Please enter Description.");
        }
        if (dispute(r.s, x) != null) {
            return err(r, "01", "You have already raised dispute !");
        }
        String no = String.valueOf(1001 + d.size());
        d.add(obj("dispute_no", no, "code", str(x, "code"), "Mobile", u.mobile, "DESCRIPTION", r.get("DESCRIPTION"), "DisputeStatus", "Pending"));
        return ok(r, "Msg=Dispute " + no + " raised.|TDTSM=" + r.get("TDTSM", ""));
    }

    /** TRANSLIST: the disputes on the user's transactions (a merchant's: also on his stations'), with their status. */
    static Reply disputes(Request r) {
        State.User u = r.session();
        JsonArray a = new JsonArray();
        for (JsonObject d : r.s.table("disputes")) {
            JsonObject x = r.s.table("txns").stream().filter(t -> str(t, "code").equals(str(d, "code"))).findFirst().orElse(null);
            if (x != null && mine(r.s, u, x)) {
                a.add(obj("dispute_no", str(d, "dispute_no"), "TransID", str(x, "code"), "tran_date", str(x, "date") + " " + str(x, "time"),
                        "desc", str(d, "DESCRIPTION"), "tran_amount", str(x, "tran_amount"), "DisputeStatus", str(d, "DisputeStatus"), "drcr", "DR",
                        "TransType", str(x, "desc"), "RespoceName", str(x, "ResponseName"), "Make_Name", str(x, "Make_Name"),
                        "vcrVehicleno", str(x, "vcrVehicleno"), "vcrFuelType", str(x, "vcrFuelType")));
            }
        }
        return a.size() > 0 ? ok(r, a) : err(r, "01", "No disputes found.");
    }
}
