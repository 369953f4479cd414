// Stands in for the SDK portal's share routes (game download QR code, activation QR, rule and notice pages) on the SdkServer stand-in.
package com.telvovex.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Share routes:
 * - GET /games/qr?from=sdk&packageName=P: {"error_code":0,"data":{"qrCodeData":"<download page of P>"}};
 *   without a package name error_code 1 (the SDK reports 1010).
 * - POST /ws/active/qr (plain contentBody): one KSQrEntity {isActive, actDesc} for the user of the
 *   request's access token; active only once a test called {@link #activate(String, String)} for
 *   that user.
 * - GET /sdk/rules/..., /sdk/agreements, /404, /giftpackage, /sdk/couponget, /notice/...: small
 *   HTML pages; a notice page tells the SDK bridge (named "noxsdk") it is shown and ready, and its
 *   close link calls onClose.
 */
public class ShareEndpoints {
    private static volatile SdkServer current;

    /** uid -> activation text, kept in SdkServer.store under "share.active". */
    @SuppressWarnings("unchecked")
    private static Map<String, String> active(SdkServer s) {
        synchronized (s.store) {
            Object o = s.store.get("share.active");
            if (o == null) {
                o = new ConcurrentHashMap<String, String>();
                s.store.put("share.active", o);
            }
            return (Map<String, String>) o;
        }
    }

    /** Test hook: marks the user activated, with the text the user centre shows. */
    public static void activate(String uid, String desc) {
        active(current).put(uid, desc);
    }

    static void register(final SdkServer s) {
        current = s;
        s.route("/games/qr", new SdkServer.Handler() {
            @Override
            public Object handle(SdkServer.Call c) throws Exception {
                String pkg = c.query.get("packageName");
                JSONObject reply = new JSONObject();
                if (pkg == null || pkg.length() == 0 || "null".equals(pkg)) {
                    reply.put("error_code", 1);
                    reply.put("error_msg", "packageName missing");
                } else {
                    JSONObject data = new JSONObject();
                    data.put("qrCodeData", s.baseUrl() + "/games/download?packageName=" + pkg);
                    reply.put("error_code", 0);
                    reply.put("data", data);
                }
                return new SdkServer.Raw(reply.toString());
            }
        });
        s.routePlain("/ws/active/qr", new SdkServer.Handler() {
            @Override
            public Object handle(SdkServer.Call c) throws Exception {
                JSONObject user = s.userByToken(c.token());
                if (user == null) {
                    throw new SdkServer.Fail(1009, "access token invalid");
                }
                String desc = active(s).get(user.optString("uid"));
                JSONObject qr = new JSONObject();
                qr.put("isActive", desc != null);
                qr.put("actDesc", desc != null ? desc : "");
                return qr;
            }
        });
        SdkServer.RawHandler page = new SdkServer.RawHandler() {
            @Override
            public void handle(HttpExchange ex, SdkServer.Call c) throws Exception {
                String html;
                if (c.path.contains("/notice/")) {
                    html = "<html><head><meta charset=\"utf-8\"></head><body>"
                            + "<p>" + c.path.substring(c.path.lastIndexOf('/') + 1) + "</p>"
                            + "<a href=\"javascript:noxsdk.onClose()\">close</a>"
                            + "<script>if(window.noxsdk){noxsdk.onShow();noxsdk.onContentReady();}</script>"
                            + "</body></html>";
                } else {
                    html = "<html><head><meta charset=\"utf-8\"></head><body><p>" + c.path + "</p></body></html>";
                }
                SdkServer.send(ex, 200, "text/html;charset=UTF-8", html.getBytes("UTF-8"));
            }
        };
        s.routeRaw("/sdk/rules/", page);
        s.routeRaw("/sdk/agreements", page);
        s.routeRaw("/404", page);
        s.routeRaw("/giftpackage", page);
        s.routeRaw("/sdk/couponget", page);
        s.routeRaw("/notice/", page);
    }
}
