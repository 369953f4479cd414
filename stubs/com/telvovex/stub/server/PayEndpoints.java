// Stands in for the SDK vendor's pay server routes (consume, recharge, balance, coupons, messages, ads) on the SdkServer stand-in.
package com.telvovex.stub.server;

import com.telvovex.sdk.utils.JsonUtils;
import com.nox.client.entity.KSAppActiveConsumeRebateEntity;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveUcAdEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSDealLogEntity;
import com.nox.client.entity.KSMyOrderEntity;
import com.nox.client.entity.KSRechargeEntity;
import com.nox.client.entity.KSThirdConsumeEntity;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pay server's routes under /ws/. Every answer is worked out from the request and the state
 * kept here: a user's balance is what a test gave plus paid recharges minus settled consumes; an
 * order carries the coins asked; settling deducts exclusive coins, then balance, and refuses when
 * they don't cover the price. A recharge stays unpaid (payedStatus 1) until a test marks it paid
 * with {@link #markPaid(String)}; nobody else can pay. The user is the one the request's access
 * token belongs to.
 *
 * Test hooks (static, on the server started last): giveBalance, giveExclusive, giveDiscount,
 * giveVoucher, addMessage, setDot, addAd, setRebateRule, markPaid, isPaid, balanceOf, latestRechargeOrderId.
 */
public class PayEndpoints {
    /** consumeStatus / payedStatus values. */
    static final int UNPAID = 1, PAID = 2;
    /** Deal types in the coin log. */
    static final int DEAL_RECHARGE = 1, DEAL_CONSUME = 2;
    /** The dot businessType of the message box: unread news. */
    static final int NEWS_DOT = 4;

    private static volatile State current;

    /** One server's pay state, kept in SdkServer.store under "pay.state". */
    static class State {
        final SdkServer server;
        long seq = 1000;
        final Map<String, Long> balances = new ConcurrentHashMap<String, Long>();
        /** uid -> coins of paid recharges not yet spent (the cash part a rebate is given on). */
        final Map<String, Long> cash = new ConcurrentHashMap<String, Long>();
        /** uid -> appId -> exclusive coins. */
        final Map<String, Map<String, Long>> exclusives = new ConcurrentHashMap<String, Map<String, Long>>();
        final Map<String, JSONObject> consumes = new ConcurrentHashMap<String, JSONObject>();
        final Map<String, JSONObject> recharges = new ConcurrentHashMap<String, JSONObject>();
        final Set<String> paid = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        final Map<String, List<JSONObject>> deals = new ConcurrentHashMap<String, List<JSONObject>>();
        final Map<String, List<JSONObject>> exclusiveLogs = new ConcurrentHashMap<String, List<JSONObject>>();
        final Map<String, List<JSONObject>> discounts = new ConcurrentHashMap<String, List<JSONObject>>();
        final Map<String, List<JSONObject>> vouchers = new ConcurrentHashMap<String, List<JSONObject>>();
        final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<String, List<JSONObject>>();
        /** uid -> dot businessType -> count, for every dot but news (4), which counts unread news. */
        final Map<String, Map<Integer, Integer>> dots = new ConcurrentHashMap<String, Map<Integer, Integer>>();
        final List<JSONObject> ads = new ArrayList<JSONObject>();
        final List<JSONObject> thirdConsumes = new ArrayList<JSONObject>();
        String rebateRule = "0.1";
        String consumeNote = "本次支付可获得%s返利";
        String consumeDiscountNote = "使用优惠后不参与返利";

        State(SdkServer server) {
            this.server = server;
        }

        synchronized String nextId(String prefix) {
            return prefix + (++seq);
        }

        synchronized List<JSONObject> list(Map<String, List<JSONObject>> map, String uid) {
            List<JSONObject> l = map.get(uid);
            if (l == null) {
                l = new ArrayList<JSONObject>();
                map.put(uid, l);
            }
            return l;
        }

        long balance(String uid) {
            Long b = balances.get(uid);
            return b == null ? 0 : b;
        }

        synchronized Map<Integer, Integer> dots(String uid) {
            Map<Integer, Integer> m = dots.get(uid);
            if (m == null) {
                m = new LinkedHashMap<Integer, Integer>();
                dots.put(uid, m);
            }
            return m;
        }

        synchronized Map<String, Long> exclusive(String uid) {
            Map<String, Long> m = exclusives.get(uid);
            if (m == null) {
                m = new LinkedHashMap<String, Long>();
                exclusives.put(uid, m);
            }
            return m;
        }
    }

    static void register(final SdkServer s) {
        final State st = new State(s);
        s.store.put("pay.state", st);
        current = st;

        s.route("consume/create", c -> createConsume(st, c));
        s.route("consume/createAsync", c -> createConsume(st, c));
        s.route("consume/submit", c -> submitConsume(st, c));
        s.route("consume/third", c -> thirdConsume(st, c));
        s.route("consume/rebate", c -> {
            JSONObject j = new JSONObject();
            j.put("rule", st.rebateRule);
            j.put("consumeNote", st.consumeNote);
            j.put("consumeDiscountNote", st.consumeDiscountNote);
            return entity(KSAppActiveConsumeRebateEntity.class, j);
        });
        s.route("recharge/create", c -> createRecharge(st, c));
        s.route("recharge/query", c -> queryRecharge(st, c));
        s.route("recharge/query/special", c -> queryRecharge(st, c));
        s.route("order/list", c -> orders(st, c));
        s.route("account/balance", c -> {
            String uid = uid(st, c);
            JSONObject j = new JSONObject();
            j.put("balanceCoin", st.balance(uid));
            return entity(KSBalanceEntity.class, j);
        });
        s.route("exclusive/balance", c -> {
            String uid = uid(st, c);
            String appId = appId(c);
            Long coins = st.exclusive(uid).get(appId);
            List<Object> out = new ArrayList<Object>();
            if (coins != null) out.add(exclusiveEntity(uid, appId, coins));
            return out;
        });
        s.route("exclusive/list", c -> {
            String uid = uid(st, c);
            List<Object> out = new ArrayList<Object>();
            for (Map.Entry<String, Long> e : st.exclusive(uid).entrySet()) {
                out.add(exclusiveEntity(uid, e.getKey(), e.getValue()));
            }
            return out;
        });
        s.route("exclusive/log", c -> {
            String uid = uid(st, c);
            String exKey = c.param("exKey");
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject j : st.list(st.exclusiveLogs, uid)) {
                if (exKey == null || exKey.equals(j.optString("exKey"))) mine.add(j);
            }
            return entities(KSAppUserExclusiveLogEntity.class, page(newestFirst(mine), c));
        });
        s.route("deal/log", c -> {
            // a user with no deals gets no list at all
            List<JSONObject> deals = st.list(st.deals, uid(st, c));
            return deals.isEmpty() ? null : entities(KSDealLogEntity.class, newestFirst(deals));
        });
        s.route("msg/list", c -> entities(KSAppMsgEntity.class, page(newestFirst(st.list(st.messages, uid(st, c))), c)));
        s.route("msg/save", c -> {
            String uid = uid(st, c);
            String id = c.param("msgId");
            for (JSONObject m : st.list(st.messages, uid)) {
                if (m.optString("msgId").equals(id)) {
                    m.put("isRead", c.params.optInt("isRead", 2));
                    return entity(KSAppMsgEntity.class, m);
                }
            }
            throw new SdkServer.Fail(1, "no message " + id);
        });
        s.route("msg/uc", c -> {
            String uid = uid(st, c);
            Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>(st.dots(uid));
            int unread = 0;
            for (JSONObject m : st.list(st.messages, uid)) {
                if (m.optInt("isRead", 1) != 2) unread++;
            }
            counts.put(NEWS_DOT, unread);
            List<Object> out = new ArrayList<Object>();
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                JSONObject j = new JSONObject();
                j.put("businessType", e.getKey());
                j.put("msgCount", e.getValue());
                out.add(entity(KSAppMsgUcEntity.class, j));
            }
            return out;
        });
        s.route("msg/uc/save", c -> {
            int type = c.params.optInt("businessType", -1);
            if (type != NEWS_DOT) st.dots(uid(st, c)).put(type, c.params.optInt("msgCount", 0));
            return null;
        });
        s.route("discount/list", c -> entities(KSAppActiveDiscountUserEntity.class, page(unused(st.list(st.discounts, uid(st, c))), c)));
        s.route("discount/history", c -> entities(KSAppActiveDiscountUserEntity.class, page(used(st.list(st.discounts, uid(st, c))), c)));
        s.route("discount/consume", c -> useOnOrder(st, c, st.discounts, "disKey", KSAppActiveDiscountUserEntity.class));
        s.route("voucher/list", c -> entities(KSAppActiveVoucherUserEntity.class, page(unused(st.list(st.vouchers, uid(st, c))), c)));
        s.route("voucher/consume", c -> useOnOrder(st, c, st.vouchers, "vcKey", KSAppActiveVoucherUserEntity.class));
        s.route("ad/uc", c -> {
            synchronized (st.ads) {
                return entities(KSAppActiveUcAdEntity.class, new ArrayList<JSONObject>(st.ads));
            }
        });
    }

    // ---- consume ----

    private static Object createConsume(State st, SdkServer.Call c) throws Exception {
        String uid = uid(st, c);
        long coin = c.params.optLong("orderCoin", 0);
        if (coin <= 0) throw new SdkServer.Fail(1531, "orderCoin must be positive");
        JSONObject o = new JSONObject();
        o.put("orderId", st.nextId("C"));
        o.put("uid", uid);
        o.put("appId", appId(c));
        o.put("appName", appName(c));
        o.put("goodsTitle", c.params.optString("goodsTitle", ""));
        o.put("orderCoin", coin);
        o.put("goodsPrice", coin);
        o.put("consumeStatus", UNPAID);
        st.consumes.put(o.getString("orderId"), o);
        return entity(KSConsumeEntity.class, o);
    }

    /**
     * Price after the chosen preferential (discount: ceil(coin x 0.1 x rate); voucher: coin minus
     * its value, floored at 0), then exclusive coins (capped at the order coin), then the balance.
     * Settles only when they cover the price; otherwise the order stays unpaid.
     */
    private static Object submitConsume(State st, SdkServer.Call c) throws Exception {
        String uid = uid(st, c);
        JSONObject o = st.consumes.get(String.valueOf(c.param("orderId")));
        if (o == null || !uid.equals(o.optString("uid"))) throw new SdkServer.Fail(1502, "no such order");
        synchronized (st) {
            if (o.optInt("consumeStatus") == PAID) return entity(KSConsumeEntity.class, o);
            long coin = o.getLong("orderCoin");
            long price = coin;
            String disKey = c.param("disKey");
            String voucherKey = c.param("voucherKey");
            String exKey = c.param("exKey");
            JSONObject discount = disKey != null ? find(st.list(st.discounts, uid), "disKey", disKey) : null;
            JSONObject voucher = voucherKey != null ? find(st.list(st.vouchers, uid), "vcKey", voucherKey) : null;
            if (discount != null && !discount.has("orderId")) {
                price = new BigDecimal(coin).multiply(new BigDecimal("0.1"))
                        .multiply(new BigDecimal(discount.getString("discountRate")))
                        .setScale(0, RoundingMode.CEILING).longValue();
            } else if (voucher != null && !voucher.has("orderId")) {
                price = Math.max(coin - voucher.getLong("vcPrice"), 0);
            } else {
                discount = null;
                voucher = null;
            }
            String appId = o.optString("appId");
            long exCoin = 0;
            if (exKey != null && exKey.equals(exKeyOf(uid, appId))) {
                Long have = st.exclusive(uid).get(appId);
                exCoin = have == null ? 0 : Math.min(have, coin);
                exCoin = Math.min(exCoin, price);
            }
            long fromBalance = price - exCoin;
            if (st.balance(uid) < fromBalance) {
                // Not covered: nothing is taken and the order stays unpaid.
                return entity(KSConsumeEntity.class, o);
            }
            long now = System.currentTimeMillis();
            st.balances.put(uid, st.balance(uid) - fromBalance);
            if (exCoin > 0) {
                st.exclusive(uid).put(appId, st.exclusive(uid).get(appId) - exCoin);
                exclusiveLog(st, uid, appId, DEAL_CONSUME, exCoin, "消费", now);
            }
            if (discount != null) discount.put("orderId", o.getString("orderId"));
            if (voucher != null) voucher.put("orderId", o.getString("orderId"));
            long rebate = 0;
            // As the pay screen promises: the rebate is on the part paid in cash (recharged for it).
            long cashPart = Math.min(fromBalance, st.cash.containsKey(uid) ? st.cash.get(uid) : 0);
            st.cash.put(uid, (st.cash.containsKey(uid) ? st.cash.get(uid) : 0) - cashPart);
            if (discount == null && voucher == null) {
                rebate = new BigDecimal(cashPart).multiply(new BigDecimal(st.rebateRule))
                        .setScale(0, RoundingMode.FLOOR).longValue();
                if (rebate > 0) {
                    Long have = st.exclusive(uid).get(appId);
                    st.exclusive(uid).put(appId, (have == null ? 0 : have) + rebate);
                    exclusiveLog(st, uid, appId, DEAL_RECHARGE, rebate, "返利", now);
                }
            }
            o.put("payedMoney", price);
            o.put("consumeStatus", PAID);
            o.put("orderTime", now);
            o.put("rebateExCoin", rebate);
            if (disKey != null) o.put("disKey", disKey);
            if (voucherKey != null) o.put("voucherKey", voucherKey);
            if (exKey != null) o.put("exKey", exKey);
            JSONObject d = new JSONObject();
            d.put("id", (int) (st.seq++));
            d.put("uid", uid);
            d.put("changeCoin", fromBalance);
            d.put("orderId", o.getString("orderId"));
            d.put("dealType", DEAL_CONSUME);
            d.put("note", o.optString("goodsTitle"));
            d.put("appId", appId);
            d.put("appName", o.optString("appName"));
            d.put("createTime", now);
            d.put("rechargeMoney", 0);
            st.list(st.deals, uid).add(d);
            return entity(KSConsumeEntity.class, o);
        }
    }

    private static Object thirdConsume(State st, SdkServer.Call c) throws Exception {
        JSONObject j = new JSONObject(c.params.toString());
        j.put("uid", uid(st, c));
        synchronized (st.thirdConsumes) {
            st.thirdConsumes.add(j);
        }
        return entity(KSThirdConsumeEntity.class, j);
    }

    // ---- recharge ----

    private static Object createRecharge(State st, SdkServer.Call c) throws Exception {
        String uid = uid(st, c);
        int type = c.params.optInt("payedType", 0);
        long money = c.params.optLong("rechargeMoney", 0);
        if (type <= 0) throw new SdkServer.Fail(1610, "payedType required");
        if (money <= 0) throw new SdkServer.Fail(1610, "rechargeMoney must be positive");
        String orderId = st.nextId("R");
        JSONObject r = new JSONObject();
        r.put("orderId", orderId);
        r.put("uid", uid);
        r.put("appId", appId(c));
        r.put("payedType", type);
        r.put("rechargeMoney", money);
        r.put("payedStatus", UNPAID);
        boolean qr = type == 25 || type == 26 || type == 27;
        // The QR types carry the text the QR code shows; the app channels get the pay string.
        r.put("payedOrder", qr ? st.server.baseUrl() + "/ws/qr/pay?orderId=" + orderId
                : "orderId=" + orderId + "&amount=" + money + "&channel=" + type);
        r.put("note", "充值" + money + "夜神币");
        st.recharges.put(orderId, r);
        return entity(KSRechargeEntity.class, r);
    }

    /**
     * Unpaid answers payedStatus 1 (keep polling). Marked paid by a test: payedStatus 2, and the
     * coins are credited to the balance once, with a deal log entry.
     */
    private static Object queryRecharge(State st, SdkServer.Call c) throws Exception {
        String uid = uid(st, c);
        JSONObject r = st.recharges.get(String.valueOf(c.param("orderId")));
        if (r == null || !uid.equals(r.optString("uid"))) throw new SdkServer.Fail(1611, "no such recharge");
        synchronized (st) {
            if (r.optInt("payedStatus") != PAID && st.paid.contains(r.getString("orderId"))) {
                long now = System.currentTimeMillis();
                long money = r.getLong("rechargeMoney");
                r.put("payedStatus", PAID);
                r.put("payedTime", now);
                st.balances.put(uid, st.balance(uid) + money);
                st.cash.put(uid, (st.cash.containsKey(uid) ? st.cash.get(uid) : 0) + money);
                JSONObject d = new JSONObject();
                d.put("id", (int) (st.seq++));
                d.put("uid", uid);
                d.put("changeCoin", money);
                d.put("orderId", r.getString("orderId"));
                d.put("dealType", DEAL_RECHARGE);
                d.put("note", r.optString("note"));
                d.put("appId", r.optString("appId"));
                d.put("createTime", now);
                d.put("rechargeMoney", money);
                d.put("rechargeType", r.getInt("payedType"));
                d.put("rechargeTypeName", "渠道" + r.getInt("payedType"));
                st.list(st.deals, uid).add(d);
            }
            JSONObject out = new JSONObject();
            out.put("orderId", r.getString("orderId"));
            out.put("payedType", r.getInt("payedType"));
            out.put("payedStatus", r.getInt("payedStatus"));
            if (r.has("payedTime")) out.put("payedTime", r.getLong("payedTime"));
            return entity(KSRechargeEntity.class, out);
        }
    }

    // ---- lists ----

    private static Object orders(State st, SdkServer.Call c) throws Exception {
        String uid = uid(st, c);
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject o : st.consumes.values()) {
            if (uid.equals(o.optString("uid")) && o.optInt("consumeStatus") == PAID) {
                JSONObject j = new JSONObject();
                j.put("uid", uid);
                j.put("orderId", o.getString("orderId"));
                j.put("appName", o.optString("appName"));
                j.put("goodsTitle", o.optString("goodsTitle"));
                j.put("goodsPrice", o.optLong("payedMoney"));
                j.put("orderTime", o.optLong("orderTime"));
                j.put("orderNote", "已支付");
                mine.add(j);
            }
        }
        mine.sort((a, b) -> Long.compare(b.optLong("orderTime"), a.optLong("orderTime")));
        return entities(KSMyOrderEntity.class, page(mine, c));
    }

    private static Object useOnOrder(State st, SdkServer.Call c, Map<String, List<JSONObject>> map, String keyName, Class<?> cls) throws Exception {
        String uid = uid(st, c);
        String orderId = c.param("orderId");
        JSONObject o = orderId != null ? st.consumes.get(orderId) : null;
        if (o == null || !uid.equals(o.optString("uid"))) throw new SdkServer.Fail(2102, "no such order");
        String key = o.optString(keyName.equals("vcKey") ? "voucherKey" : "disKey", null);
        JSONObject item = key != null ? find(st.list(map, uid), keyName, key) : null;
        if (item == null) throw new SdkServer.Fail(keyName.equals("vcKey") ? 2301 : 2101, "nothing used on " + orderId);
        item.put("orderId", orderId);
        return entity(cls, item);
    }

    // ---- helpers ----

    /** The user of the request's access token; unknown tokens are refused like an expired one. */
    private static String uid(State st, SdkServer.Call c) throws SdkServer.Fail {
        String token = c.token();
        String uid = token != null ? st.server.tokens.get(token) : null;
        if (uid == null) throw new SdkServer.Fail(10004, "access token invalid");
        return uid;
    }

    private static String appId(SdkServer.Call c) {
        JSONObject app = c.app();
        return app != null ? app.optString("appId", "") : "";
    }

    private static String appName(SdkServer.Call c) {
        JSONObject app = c.app();
        return app != null ? app.optString("appName", "") : "";
    }

    static String exKeyOf(String uid, String appId) {
        return "EX-" + appId + "-" + uid;
    }

    private static Object exclusiveEntity(String uid, String appId, long coins) throws Exception {
        JSONObject j = new JSONObject();
        j.put("appId", appId);
        j.put("exKey", exKeyOf(uid, appId));
        j.put("exCoin", coins);
        JSONObject app = appsKnown().get(appId);
        j.put("appName", app != null ? app.optString("appName", appId) : appId);
        return entity(KSAppUserExclusiveEntity.class, j);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JSONObject> appsKnown() {
        Map<String, JSONObject> apps = (Map<String, JSONObject>) state().server.store.get(CoreEndpoints.APPS);
        return apps != null ? apps : Collections.<String, JSONObject>emptyMap();
    }

    /** The change is a magnitude: dealType 1 (gained) or 2 (spent) gives its sign. */
    private static void exclusiveLog(State st, String uid, String appId, int dealType, long change, String name, long time) throws Exception {
        JSONObject l = new JSONObject();
        l.put("appId", appId);
        l.put("exKey", exKeyOf(uid, appId));
        l.put("changeExCoin", change);
        l.put("dealType", dealType);
        l.put("dealTypeName", name);
        l.put("createTime", time);
        st.list(st.exclusiveLogs, uid).add(l);
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject j : list) {
            if (value.equals(j.optString(key))) return j;
        }
        return null;
    }

    private static List<JSONObject> unused(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject j : list) if (!j.has("orderId")) out.add(j);
        return out;
    }

    private static List<JSONObject> used(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject j : list) if (j.has("orderId")) out.add(j);
        return out;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<JSONObject>(list);
        Collections.reverse(out);
        return out;
    }

    /** pageNum from 1 and pageSize from the request; 0 or missing means everything. */
    private static List<JSONObject> page(List<JSONObject> list, SdkServer.Call c) {
        int num = c.params.optInt("pageNum", 0);
        int size = c.params.optInt("pageSize", 0);
        c.totalRecords = list.size();
        if (num <= 0 || size <= 0) return list;
        c.pageNum = num;
        c.pageSize = size;
        c.totalPage = (list.size() + size - 1) / size;
        int from = Math.min((num - 1) * size, list.size());
        return new ArrayList<JSONObject>(list.subList(from, Math.min(from + size, list.size())));
    }

    private static Object entity(Class<?> cls, JSONObject json) {
        return JsonUtils.fromJson(json.toString(), cls);
    }

    private static List<Object> entities(Class<?> cls, List<JSONObject> list) {
        List<Object> out = new ArrayList<Object>();
        for (JSONObject j : list) out.add(entity(cls, j));
        return out;
    }

    private static State state() {
        State st = current;
        if (st == null) throw new IllegalStateException("SdkServer not started");
        return st;
    }

    // ---- test hooks ----

    public static void giveBalance(String uid, long coins) {
        State st = state();
        synchronized (st) {
            st.balances.put(uid, st.balance(uid) + coins);
        }
    }

    public static long balanceOf(String uid) {
        return state().balance(uid);
    }

    public static void giveExclusive(String uid, String appId, long coins) {
        State st = state();
        synchronized (st) {
            Long have = st.exclusive(uid).get(appId);
            st.exclusive(uid).put(appId, (have == null ? 0 : have) + coins);
        }
    }

    /** A discount coupon at rate (e.g. "8.5" = 85%); returns its disKey. */
    public static String giveDiscount(String uid, String rate) throws Exception {
        State st = state();
        JSONObject j = new JSONObject();
        String key = st.nextId("D");
        j.put("disKey", key);
        j.put("discountRate", rate);
        j.put("disName", rate + "折优惠券");
        j.put("startTime", System.currentTimeMillis());
        j.put("endTime", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        st.list(st.discounts, uid).add(j);
        return key;
    }

    /** A voucher worth price coins; returns its vcKey. */
    public static String giveVoucher(String uid, long price) throws Exception {
        State st = state();
        JSONObject j = new JSONObject();
        String key = st.nextId("V");
        j.put("vcKey", key);
        j.put("vcPrice", price);
        j.put("vcName", price + "夜神币代金券");
        j.put("minCoin", 0);
        j.put("startTime", System.currentTimeMillis());
        j.put("endTime", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        st.list(st.vouchers, uid).add(j);
        return key;
    }

    public static String addMessage(String uid, String title, int msgType) throws Exception {
        State st = state();
        JSONObject j = new JSONObject();
        String id = st.nextId("");
        j.put("msgId", id);
        j.put("msgTitle", title);
        j.put("msgType", msgType);
        j.put("isRead", 1);
        j.put("createTime", System.currentTimeMillis());
        st.list(st.messages, uid).add(j);
        return id;
    }

    /** The count of a user-centre dot other than news (1 coupon, 2 exclusive, 5 ticket). */
    public static void setDot(String uid, int businessType, int count) {
        state().dots(uid).put(businessType, count);
    }

    public static void addAd(String title, String url) throws Exception {
        State st = state();
        JSONObject j = new JSONObject();
        j.put("adTitle", title);
        j.put("adUrl", url);
        synchronized (st.ads) {
            st.ads.add(j);
        }
    }

    public static void setRebateRule(String rule) {
        state().rebateRule = rule;
    }

    /** The test's own payment of a recharge order: the next result query answers paid. */
    public static void markPaid(String orderId) {
        state().paid.add(orderId);
    }

    /** The recharge order created last, for a test that pays it. */
    public static String latestRechargeOrderId() {
        State st = state();
        String latest = null;
        long best = -1;
        for (String id : st.recharges.keySet()) {
            long n = Long.parseLong(id.substring(1));
            if (n > best) {
                best = n;
                latest = id;
            }
        }
        return latest;
    }

    public static boolean isPaid(String orderId) {
        State st = current;
        return st != null && orderId != null && st.paid.contains(orderId);
    }
}
