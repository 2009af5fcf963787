// Stand-in of the app's back-end server, written for local runs and tests: paying through the payment gateway (SADDMONEY
// at HttpClient1.ADDMONEY_URL: add money, or buy tags), saved payment cards and the add-money orders, over
// state.table("cards") (rows in the PaymentDetail form, Mobile = owner) and "payments" (orders in the
// SADDMONEYPENDINGLIST form, with Mobile and For = "ADDMONEY" or "BUYTAG", TAGTYPE, QUANTITY). Money added moves stage 2604 -> 2605.
package stubserver;

import static stubserver.WalletServer.err;
import static stubserver.WalletServer.money;
import static stubserver.WalletServer.obj;
import static stubserver.WalletServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import stubserver.WalletServer.Reply;
import stubserver.WalletServer.Request;

public class AddMoneyTxns {
    /**
     * Stand-in of the payment gateway, a billing service that cannot be had here: the card number it charges. While it is
     * null (at the start and in every run) the gateway declines every payment; only tests set it, to be paid.
     */
    public static String gatewayCard;

    static void register(WalletServer w) {
        w.txns.put("SADDMONEY", AddMoneyTxns::pay);
        w.txns.put("SPAYMENTDETAILSLIST", r -> cards(r, r.session()));
        w.txns.put("SDELETEPAYMENTDETAILS", r -> {
            State.User u = r.session();
            if (!r.s.table("cards").removeIf(c -> s(c, "Mobile").equals(u.mobile) && s(c, "customer_card_id").equals(r.get("CUSTOMER_CARD_ID")))) {
                return err(r, "01", "Card not found.");
            }
            JsonArray a = new JsonArray();
            mine(r, u, "cards").forEach(a::add);
            return ok(r, a);
        });
        w.txns.put("SADDMONEYPENDINGLIST", r -> {
            JsonArray a = new JsonArray();
            List<JsonObject> rows = mine(r, r.session(), "payments");
            for (int i = rows.size() - 1; i >= 0; i--) {
                if ("ADDMONEY".equals(s(rows.get(i), "For"))) {
                    a.add(rows.get(i));
                }
            }
            return a.size() == 0 ? err(r, "01", "No add money request found.") : ok(r, a);
        });
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<JsonObject> mine(Request r, State.User u, String table) {
        return r.s.table(table).stream().filter(x -> u.mobile.equals(s(x, "Mobile"))).toList();
    }

    static Reply cards(Request r, State.User u) {
        JsonArray a = new JsonArray();
        mine(r, u, "cards").forEach(a::add);
        return a.size() == 0 ? err(r, "01", "No saved cards found.") : ok(r, a);
    }

    static JsonObject pick(JsonArray list, String k, String v) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), k).equals(v)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The VEHICLELIST reply also carries the tag types on sale (TagList, in Fragment_BuyTag's form) and BUYTAG_ENABLE. */
    static Reply onSale(Request r, Reply rep) {
        JsonArray a = new JsonArray();
        for (JsonElement e : r.s.ref.getAsJsonArray("TagTypes")) {
            JsonObject t = e.getAsJsonObject();
            a.add(obj("Tag_ID", s(t, "id"), "name", s(t, "name"), "Rate", s(t, "Rate"), "GST", s(t, "GST"), "CGST", s(t, "CGST"), "SGST", s(t, "SGST")));
        }
        return rep.put("TagList", a.toString()).put("BUYTAG_ENABLE", "1");
    }

    /** An order for AMOUNT, charged by the gateway; paid money reaches the wallet (add money) or buys the tags. */
    static Reply pay(Request r) {
        State.User u = r.session();
        boolean tag = "BUYTAG".equalsIgnoreCase(r.get("WHICHSCREEN"));
        JsonObject data = r.s.ref.getAsJsonObject("ModelData"), limits = r.s.ref.getAsJsonObject("Login");
        JsonObject pg = pick(data.getAsJsonArray("PG"), "PGID", r.get("PGID")), opt = pick(data.getAsJsonArray("Option"), "OptionID", r.get("OPTIONID"));
        double amount;
        try {
            amount = Double.parseDouble(r.get("AMOUNT", "").replace(",", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 || !tag && (amount < limits.get("MinAmountLimit").getAsDouble() || amount > limits.get("MonthlyAmountLimit").getAsDouble())) {
            return err(r, "01", "Invalid amount.");
        }
        if (!tag && pg == null) {
            return err(r, "01", "Please select payment type.");
        }
        JsonObject type = tag ? pick(r.s.ref.getAsJsonArray("TagTypes"), "id", r.get("TAGTYPE")) : null;
        if (tag && (type == null || !r.get("QUANTITY", "").matches("[1-9][0-9]{0,3}") || Math.abs(amount - Integer.parseInt(r.get("QUANTITY"))
                * (Double.parseDouble(s(type, "Rate")) + Double.parseDouble(s(type, "CGST")) + Double.parseDouble(s(type, "SGST")))) > 0.005)) {
            return err(r, "01", "Invalid tag purchase.");
        }
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), id = "ORD" + State.random("0123456789", 10);
        String mode = pg == null ? "Online" : s(pg, "PGNAME") + (opt == null ? "" : " - " + s(opt, "OptionName"));
        JsonObject order = obj("Date", now, "OrderId", id, "PaymentMode", mode, "Amount", money(amount), "OrderStatus", "Declined",
                "Mobile", u.mobile, "For", tag ? "BUYTAG" : "ADDMONEY", "TAGTYPE", r.get("TAGTYPE", ""), "QUANTITY", r.get("QUANTITY", ""));
        r.s.table("payments").add(order);
        String card = gatewayCard;
        if (card == null) {
            return err(r, "01", "Payment declined by " + mode + ". No money was " + (tag ? "charged." : "added to your wallet."));
        }
        order.addProperty("OrderStatus", "Success");
        String no = card.substring(0, 6) + "XXXXXX" + card.substring(card.length() - 4);
        if (mine(r, u, "cards").stream().noneMatch(c -> s(c, "customer_card_no").equals(no))) {
            r.s.table("cards").add(obj("Mobile", u.mobile, "customer_card_id", "C" + State.random("0123456789", 8), "customer_card_no", no,
                    "pay_Opt_List_Id", opt == null ? 0 : Integer.parseInt(s(opt, "OptionID")), "customer_card_name", (u.first + " " + u.last).trim(),
                    "customer_payopt_type", opt == null ? "Card" : s(opt, "OptionName"), "customer_card_type", opt == null ? "" : s(opt, "ShortName"),
                    "customer_card_label", mode, "customerEmail", u.email, "customer_id", u.customerId, "customer_phone_number", u.mobile,
                    "TDTSM", r.get("TDTSM", "")));
        }
        if (!tag) {
            u.balance += amount;
            HistoryTxns.record(r.s, u, "02", amount, "Add Money", "RecieptID", id);
            if ("2604".equals(u.stage)) {
                u.lastStage = "2604";
                u.stage = "2605";
            }
        }
        return ok(r, obj("OrderId", id, "STAN", State.random("0123456789", 12), "BAL", money(u.balance), "DATETIME", now, "Amount", money(amount),
                "NextStageID", u.stage, "LastStageID", u.lastStage));
    }
}
