// Stand-in of the app's back-end server, written for local runs and tests: outlets near a position, feedback on an
// outlet and the reward history. A fuel payment (state.table("txns") row, tran_type "23") earns points(amount).
package stubserver;

import static stubserver.WalletServer.err;
import static stubserver.WalletServer.money;
import static stubserver.WalletServer.obj;
import static stubserver.WalletServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import stubserver.WalletServer.Reply;
import stubserver.WalletServer.Request;

public class NearMeTxns {
    /** Outlets farther than this from the user are not near. */
    static final double RADIUS_KM = 200;
    static final int PAGE = 10;

    static void register(WalletServer w) {
        w.txns.put("NEARME", NearMeTxns::nearMe);
        w.txns.put("FEEDBACKQTNLIST", r -> {
            r.session();
            JsonArray a = r.s.ref.getAsJsonArray("FeedbackQuestions").deepCopy();
            a.forEach(q -> List.of("RatingAns", "SelecvtiveAns", "DescriptiveAns").forEach(k -> q.getAsJsonObject().addProperty(k, "")));
            return ok(r, a);
        });
        w.txns.put("UPDATEFEEDBACK", NearMeTxns::feedback);
        w.txns.put("REWARDPOINTHISTORY", NearMeTxns::rewards);
    }

    /** Reward points a fuel payment of this amount earns: one per full 100. */
    public static int points(double amount) {
        return (int) (amount / 100);
    }

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Outlets within RADIUS_KM of LAT/LONG, nearest first; each lists every fuel of the data file ("NA" where not sold). */
    static Reply nearMe(Request r) {
        r.session();
        double lat = Double.parseDouble(r.get("LAT", "0")), lon = Double.parseDouble(r.get("LONG", "0"));
        if (lat == 0 && lon == 0) {
            return err(r, "01", "Your location is not known. Please turn on location and try again.");
        }
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : r.s.ref.getAsJsonArray("FuelStations")) {
            JsonObject st = e.getAsJsonObject();
            double d = km(lat, lon, st.get("Lat").getAsDouble(), st.get("Long").getAsDouble());
            if (d > RADIUS_KM) {
                continue;
            }
            List<String> sold = List.of(s(st, "Fuels").split(","));
            StringBuilder type = new StringBuilder(), price = new StringBuilder(), both = new StringBuilder();
            for (JsonElement f : r.s.ref.getAsJsonArray("Fuels")) {
                JsonObject fo = f.getAsJsonObject();
                String p = sold.contains(s(fo, "FuelID")) ? s(fo, "Price") : "NA", sep = type.length() == 0 ? "" : "|";
                type.append(sep).append(s(fo, "DisplayFuelName"));
                price.append(sep).append(p);
                both.append(sep).append(s(fo, "DisplayFuelName")).append(" : ").append(p);
            }
            near.add(obj("Name", s(st, "Name"), "Address", s(st, "Address"), "City", s(st, "City"),
                    "Description", s(st, "Address") + ", " + s(st, "City"), "Lat", s(st, "Lat"), "Long", s(st, "Long"),
                    "DistanceKm", money(d), "outletClosetime", s(st, "outletClosetime"), "Mobile", s(st, "Mobile"),
                    "FuelType", type.toString(), "FuelPrice", price.toString(), "FuelType_with_Price", both.toString()));
        }
        if (near.isEmpty()) {
            return err(r, "01", "No fuel station found near your location.");
        }
        near.sort(Comparator.comparingDouble(o -> Double.parseDouble(s(o, "DistanceKm"))));
        JsonArray a = new JsonArray();
        near.forEach(a::add);
        return ok(r, a);
    }

    /** FEEDBACKVALUE: the question array with DescriptiveAns / SelecvtiveAns / RatingAns; kept in table "feedback". */
    static Reply feedback(Request r) {
        State.User u = r.session();
        JsonArray a;
        try {
            a = JsonParser.parseString(r.get("FEEDBACKVALUE", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return err(r, "02", "Invalid feedback.");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : a) {
            JsonObject q = e.getAsJsonObject();
            if (!(s(q, "DescriptiveAns") + s(q, "SelecvtiveAns") + s(q, "RatingAns")).isEmpty()) {
                rows.add(obj("Mobile", u.mobile, "ROLE", r.get("ROLE", ""), "QuestionID", s(q, "QuestionID"), "DescriptiveAns",
                        s(q, "DescriptiveAns"), "SelecvtiveAns", s(q, "SelecvtiveAns"), "RatingAns", s(q, "RatingAns"), "TDTSM", r.get("TDTSM", "")));
            }
        }
        if (rows.isEmpty()) {
            return err(r, "02", "Please answer at least one question.");
        }
        r.s.table("feedback").addAll(rows);
        return ok(r, obj("TDTSM", r.get("TDTSM", ""), "Msg", "Thank you for your feedback."));
    }

    /** The user's fuel payments that earned points, newest first, PAGE at a time older than TRANID (0 = the newest). */
    static Reply rewards(Request r) {
        State.User u = r.session();
        if (!u.customerId.equals(r.get("CID"))) {
            return err(r, "01", "Invalid customer.");
        }
        int from = Integer.parseInt(r.get("TRANID", "0"));
        JsonArray a = new JsonArray();
        r.s.table("txns").stream().filter(x -> u.mobile.equals(s(x, "Mobile")) && "23".equals(s(x, "tran_type"))
                        && points(Double.parseDouble(s(x, "tran_amount"))) > 0 && (from == 0 || Integer.parseInt(s(x, "code")) < from))
                .sorted(Comparator.comparingInt(x -> -Integer.parseInt(s(x, "code")))).limit(PAGE)
                .forEach(x -> a.add(obj("TranID", Integer.parseInt(s(x, "code")), "date", s(x, "date"), "time", s(x, "time"),
                        "desc", "Reward on fuel payment of " + s(x, "tran_amount"), "drcr", "CR",
                        "tran_amount", points(Double.parseDouble(s(x, "tran_amount"))), "custid", u.customerId, "txnid", s(x, "txnid"),
                        "tran_type", "23", "RefferralUsersName", "", "ReferralMobile", "", "CustName", u.first + " " + u.last, "CustMobile", u.mobile)));
        if (a.size() == 0) {
            return err(r, "01", from == 0 ? "No reward points earned yet." : "No more reward points.");
        }
        return ok(r, a + "|TDTSM=" + r.get("TDTSM", ""));
    }
}
