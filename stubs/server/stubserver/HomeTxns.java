// Stand-in of the app's back-end server, written for local runs and tests: the dashboard's calls (balance, notifications,
// offer images, the pop-up campaign's acknowledgement). Notifications are rows of state.table("notifications") that the
// server appends on its own events for a user (any area, through notify); the list's fields are the reply form.
package stubserver;

import static stubserver.WalletServer.err;
import static stubserver.WalletServer.money;
import static stubserver.WalletServer.obj;
import static stubserver.WalletServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;
import stubserver.WalletServer.Reply;
import stubserver.WalletServer.Request;

public class HomeTxns {
    static void register(WalletServer w) {
        w.txns.put("CHKBALM", r -> {
            State.User u = r.session();
            return ok(r, "BALANCE=" + money(u.balance) + "|MOBILENO=" + u.mobile + "|CUSTOMERID=" + u.customerId
                    + "|MyCash=" + money(u.myCash) + "|RewardPoint=" + u.rewards);
        });
        w.txns.put("NOTIFICATION", HomeTxns::notification);
        w.txns.put("OFFERIMAGES", r -> {
            r.session();
            return ok(r, r.s.ref.getAsJsonArray("Offers"));
        });
        w.txns.put("API/marketingcampaign/PopupAck", r -> {
            State.User u = r.session();
            if (!u.customerId.equals(r.get("ID"))) {
                return err(r, "01", "Invalid campaign acknowledgement.");
            }
            u.popupAck = true;
            return ok(r, obj("Msg", "Acknowledged."));
        });
    }

    /** Appends a notification for the user of mobile (the server's own events: registration, payments, tags...). */
    public static void notify(State s, String mobile, String text) {
        synchronized (s) {
            List<JsonObject> t = s.table("notifications");
            t.add(obj("Mobile", mobile, "NotificationID", String.valueOf(t.size() + 1), "Description", text,
                    "NotifyDate", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME), "MSGVIEW", "0", "MSGCLEAR", "0"));
        }
    }

    static String f(JsonObject o, String k, String alt) {
        return o.has(k) ? o.get(k).getAsString() : o.has(alt) ? o.get(alt).getAsString() : "";
    }

    /** FLAG 1 = count of unread + fuel signal, 2 = list, 5 = mark all read, 3 = clear NOTIFICATIONID. */
    static Reply notification(Request r) {
        State.User u = r.session();
        List<JsonObject> mine = r.s.table("notifications").stream()
                .filter(o -> u.mobile.equals(f(o, "Mobile", "")) && !"1".equals(f(o, "MSGCLEAR", ""))).collect(Collectors.toList());
        switch (r.get("FLAG", "")) {
            case "1":
                JsonObject l = r.s.ref.getAsJsonObject("Login");
                // RED: less than the least preset amount; YELLOW: less than the least add-money amount
                String signal = u.balance < l.get("MinPresestAmount").getAsDouble() ? "RED"
                        : u.balance < l.get("MinAmountLimit").getAsDouble() ? "YELLOW" : "GREEN";
                return ok(r, obj("NotificationCount", mine.stream().filter(o -> !"1".equals(f(o, "MSGVIEW", ""))).count(), "FUELSIGNAL", signal));
            case "2":
                if (mine.isEmpty()) {
                    return err(r, "01", "No notifications.");
                }
                JsonArray a = new JsonArray();
                mine.forEach(o -> a.add(obj("NotifyDate", f(o, "NotifyDate", "Date"), "Description", f(o, "Description", "Message"),
                        "NotificationID", f(o, "NotificationID", ""))));
                return ok(r, a);
            case "5":
                mine.forEach(o -> o.addProperty("MSGVIEW", "1"));
                return ok(r, LoginTxns.done(r, "Notifications read."));
            case "3":
                for (JsonObject o : mine) {
                    if (f(o, "NotificationID", "").equals(r.get("NOTIFICATIONID"))) {
                        o.addProperty("MSGCLEAR", "1");
                        return ok(r, LoginTxns.done(r, "Notification cleared."));
                    }
                }
                return err(r, "01", "Notification not found.");
            default:
                return err(r, "02", "Invalid request.");
        }
    }
}
