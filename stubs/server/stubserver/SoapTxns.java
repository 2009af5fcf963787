// Stand-in of the app's back-end server, written for local runs and tests: SOAP methods of profilepic.asmx.
package stubserver;

import stubserver.WalletServer.Reply;

public class SoapTxns {
    static void register(WalletServer w) {
        w.txns.put("getPic", r -> {
            State.User u = r.s.user(r.get("mobileNo"));
            return new Reply("00").put("result", u == null ? "" : u.pic);
        });
        w.txns.put("uploadPic", r -> {
            State.User u = r.s.user(r.get("mobileNo"));
            if (u != null) {
                u.pic = r.get("image", "").replaceAll("\\s", "");
            }
            return new Reply(u == null ? "01" : "00").put("result", u == null ? "Mobile number not registered" : "Success");
        });
    }
}
