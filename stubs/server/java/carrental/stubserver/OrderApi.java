// Stand-in for the app's car-api server: orders (WeChat payment notice, the order list with its
// status counts, and cancelling a paid order with a refund).
package carrental.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class OrderApi {
    static final String RET_NOT_CANCELLABLE = "30012";
    static final String RET_NO_ORDER = "30013";

    /** Statuses: -3 cancelling, -2 cancelled, -1 unpaid, 1-4 renting, 5 finished. */
    static final int UNPAID = -1;
    static final int PAID = 1;
    static final int CANCELLED = -2;

    private OrderApi() {
    }

    static void register(StubServer s) {
        s.route("/car-api/weixin/get_appInfo", r -> wxPayNotice(s, r));
        s.route("/car-api/user/getOrderInfo", r -> orderList(s, r));
        s.route("/car-api/alipay/alipay_applyRefund", r -> refund(s, r));
        s.route("/car-api/weixin/get_weixinRefund", r -> refund(s, r));
    }

    private static JSONObject order(StubServer s, String uid, String orderNo) {
        if (orderNo.isEmpty()) {
            return null;
        }
        for (JSONObject o : s.objects("orders")) {
            if (orderNo.equals(o.getString("orderNo")) && uid.equals(o.getString("uid"))) {
                return o;
            }
        }
        return null;
    }

    /** state "00" is a successful WeChat payment; anything else leaves the order as it is. */
    private static void wxPayNotice(StubServer s, StubServer.Request r) throws IOException {
        JSONObject user = s.userByAccount(r.param("phone"));
        JSONObject o = user == null ? null : order(s, user.getString("uid"), r.param("orderNo"));
        if (o == null) {
            r.fail(RET_NO_ORDER, "订单不存在");
            return;
        }
        if ("00".equals(r.param("state")) && o.getIntValue("status") == UNPAID) {
            o.put("status", PAID);
            o.put("zfType", 1);
        }
        r.ok();
    }

    /** The statuses a tab of the app shows: 6 is every renting status, any other value itself. */
    private static boolean inTab(int tab, int status) {
        if (tab == 6) {
            return status == -3 || (status >= 1 && status <= 4);
        }
        return status == tab;
    }

    private static void orderList(StubServer s, StubServer.Request r) throws IOException {
        JSONObject user = s.userByUid(r.param("userId"));
        if (user == null) {
            r.fail(StubServer.RET_NO_USER, "用户不存在");
            return;
        }
        int tab;
        try {
            tab = Integer.parseInt(r.param("sta"));
        } catch (NumberFormatException e) {
            r.fail(StubServer.RET_BAD_PARAM, "订单状态参数错误");
            return;
        }
        String uid = user.getString("uid");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : s.objects("orders")) {
            if (uid.equals(o.getString("uid"))) {
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime"))
                .thenComparing(o -> o.getString("orderNo")).reversed());

        JSONArray listInfo = new JSONArray();
        Map<Integer, Integer> counts = new TreeMap<>();
        for (JSONObject o : mine) {
            int status = o.getIntValue("status");
            counts.merge(status, 1, Integer::sum);
            if (inTab(tab, status)) {
                listInfo.add(orderInfo(s, r, o));
            }
        }
        JSONArray listNum = new JSONArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            JSONObject t = new JSONObject(true);
            t.put("type", e.getKey());
            t.put("num", e.getValue());
            listNum.add(t);
        }
        JSONObject map = new JSONObject(true);
        map.put("listInfo", listInfo);
        map.put("listNum", listNum);
        JSONObject d = new JSONObject(true);
        d.put("map", map);
        r.ok(d);
    }

    private static String storeName(StubServer s, Object id) {
        JSONObject st = id == null ? null : s.store(String.valueOf(id));
        return st == null ? "" : st.getString("name");
    }

    /** One order in the app's OrderInfo field names. */
    private static JSONObject orderInfo(StubServer s, StubServer.Request r, JSONObject o) {
        JSONObject car = s.car(String.valueOf(o.getIntValue("carId")));
        JSONObject i = new JSONObject(true);
        i.put("orderNo", o.getString("orderNo"));
        i.put("orderSta", o.getIntValue("status"));
        i.put("zfType", o.getIntValue("zfType"));
        i.put("price", o.getDoubleValue("orderje"));
        i.put("img", r.absolute(StubServer.carImagePath(o.getIntValue("carId"))));
        i.put("type", car == null ? AccountApi.nz(o.getString("carXh")) : car.getString("carTypeName"));
        i.put("pfbz", car == null ? "" : car.getString("pl"));
        i.put("person", car == null ? "" : car.getString("zkrs"));
        i.put("carNum", car == null ? "" : car.getString("plate"));
        i.put("isscsm", AccountApi.nz(o.getString("isscsm")));
        i.put("scdz", AccountApi.nz(o.getString("scdz")));
        i.put("qcmd", storeName(s, o.get("qcmd")));
        i.put("issmqc", AccountApi.nz(o.getString("issmqc")));
        i.put("qcdz", AccountApi.nz(o.getString("qcdz")));
        i.put("hcmd", storeName(s, o.get("hcmd")));
        i.put("days", AccountApi.nz(o.getString("days")));
        i.put("staTime", o.getString("qctime"));
        i.put("stoTime", o.getString("hctime"));
        return i;
    }

    /** Only a paid order (status 1) can be cancelled; it becomes cancelled and refunded. */
    private static void refund(StubServer s, StubServer.Request r) throws IOException {
        JSONObject o = order(s, r.param("userId"), r.param("orderNo"));
        if (o == null || o.getIntValue("status") != PAID) {
            r.fail(RET_NOT_CANCELLABLE, "该订单不能取消");
            return;
        }
        o.put("status", CANCELLED);
        r.ok();
    }
}
