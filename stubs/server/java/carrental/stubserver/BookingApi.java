// Stand-in for the app's car-api server: booking (stores of a city, car types and brands, the car
// list of a store, the prices of a car, and saving a new order).
package carrental.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

final class BookingApi {
    static final String RET_NO_CAR = "30015";

    private static final AtomicInteger ORDER_SEQUENCE = new AtomicInteger();

    private BookingApi() {
    }

    static void register(StubServer s) {
        s.route("/car-api/car/getStoerList", r -> storeList(s, r));
        s.route("/car-api/car/carTypeList", r -> styleList(s, r, "carTypes"));
        s.route("/car-api/car/carBrandList", r -> styleList(s, r, "carBrands"));
        s.route("/car-api/car/queryCarListByMdOrTime", r -> carList(s, r));
        s.route("/car-api/car/queryCarDetailById", r -> carDetail(s, r));
        s.route("/car-api/car/saveCarOrderDetail", r -> saveOrder(s, r));
    }

    private static void storeList(StubServer s, StubServer.Request r) throws IOException {
        String city = r.param("cityCode");
        JSONArray out = new JSONArray();
        for (JSONObject st : s.objects("stores")) {
            if (!city.isEmpty() && city.equals(st.getString("cityCode"))) {
                JSONObject o = new JSONObject(true);
                o.put("id", st.getIntValue("id"));
                for (String f : new String[] {"name", "mdjd", "mdwd", "cityCode", "area", "address", "lxdh", "yysj", "fzr"}) {
                    o.put(f, AccountApi.nz(st.getString(f)));
                }
                o.put("mdtp", r.absolute(st.getString("mdtp")));
                out.add(o);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("mdxx", out);
        r.ok(d);
    }

    /** Types and brands share one shape: data.carTypeList of {code, name}. */
    private static void styleList(StubServer s, StubServer.Request r, String list) throws IOException {
        JSONArray out = new JSONArray();
        for (JSONObject t : s.objects(list)) {
            JSONObject o = new JSONObject(true);
            o.put("code", t.getString("code"));
            o.put("name", t.getString("name"));
            out.add(o);
        }
        JSONObject d = new JSONObject(true);
        d.put("carTypeList", out);
        r.ok(d);
    }

    /** A comma list such as "1,3," as a set; empty means any. */
    private static Set<String> codes(String list) {
        Set<String> out = new HashSet<>();
        for (String c : list.split(",")) {
            if (!c.trim().isEmpty()) {
                out.add(c.trim());
            }
        }
        return out;
    }

    private static double number(String text, double fallback) {
        try {
            return text.isEmpty() ? fallback : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void carList(StubServer s, StubServer.Request r) throws IOException {
        String storeId = r.param("mdid");
        double low = number(r.param("startPrice"), 0);
        double high = number(r.param("endPrice"), Double.MAX_VALUE);
        Set<String> types = codes(r.param("carType"));
        Set<String> brands = codes(r.param("carBrand"));
        int pageSize = (int) number(r.param("pageSize"), 20);
        int page = (int) number(r.param("curPage"), 0);
        if (pageSize <= 0) {
            pageSize = 20;
        }
        if (page < 0) {
            page = 0;
        }
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject c : s.objects("cars")) {
            double price = c.getDoubleValue("bzPrice");
            if (!storeId.equals(String.valueOf(c.getIntValue("storeId")))
                    || price < low || price >= high
                    || (!types.isEmpty() && !types.contains(c.getString("typeCode")))
                    || (!brands.isEmpty() && !brands.contains(c.getString("brandCode")))) {
                continue;
            }
            hits.add(c);
        }
        hits.sort(Comparator.comparingInt(c -> c.getIntValue("id")));
        JSONArray out = new JSONArray();
        for (int i = page * pageSize; i < Math.min(hits.size(), (page + 1) * pageSize); i++) {
            JSONObject c = hits.get(i);
            JSONObject o = new JSONObject(true);
            o.put("id", c.getIntValue("id"));
            o.put("bzPrice", c.getDoubleValue("bzPrice"));
            o.put("cltp", r.absolute(StubServer.carImagePath(c.getIntValue("id"))));
            o.put("carTypeName", c.getString("carTypeName"));
            o.put("pl", c.getString("pl"));
            o.put("bxx", c.getString("bxx"));
            o.put("zkrs", c.getString("zkrs"));
            out.add(o);
        }
        JSONObject d = new JSONObject(true);
        d.put("carListResp", out);
        r.ok(d);
    }

    private static void carDetail(StubServer s, StubServer.Request r) throws IOException {
        JSONObject c = s.car(r.param("typeCarId"));
        if (c == null) {
            r.fail(RET_NO_CAR, "车辆不存在");
            return;
        }
        int days;
        double hours;
        try {
            days = Integer.parseInt(r.param("days"));
            hours = r.param("timeoutHours").isEmpty() ? 0 : Double.parseDouble(r.param("timeoutHours"));
        } catch (NumberFormatException e) {
            r.fail(StubServer.RET_BAD_PARAM, "租期参数错误");
            return;
        }
        JSONObject fees = s.data().getJSONObject("fees");
        double p = c.getDoubleValue("bzPrice");
        JSONObject d = new JSONObject(true);
        d.put("bzprice", StubServer.round2(p * days));
        d.put("csprice", "1".equals(r.param("isTimeout"))
                ? StubServer.round2(p * fees.getDoubleValue("timeoutRate") * hours) : 0.0);
        d.put("jbbxf", StubServer.round2(c.getDoubleValue("insurance") * days));
        d.put("schmfy", fees.getDoubleValue("schmfy"));
        d.put("smqcfy", fees.getDoubleValue("smqcfy"));
        d.put("ydhcfy", fees.getDoubleValue("ydhcfy"));
        d.put("bjmpfwf", StubServer.round2(c.getDoubleValue("bjmp") * days));
        r.ok(d);
    }

    /** "yyyy-MM-dd HH:mm" in the JVM's default zone, as the app formats it, to millis text. */
    static String parseTime(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            f.setLenient(false);
            Date d = f.parse(text);
            return String.valueOf(d.getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /** "CR" + yyyyMMddHHmmss + a 3-digit sequence, not yet used by any order. */
    private static String newOrderNo(StubServer s) {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Set<String> used = new HashSet<>();
        for (JSONObject o : s.objects("orders")) {
            used.add(o.getString("orderNo"));
        }
        while (true) {
            String no = "CR" + stamp + String.format("%03d", ORDER_SEQUENCE.incrementAndGet() % 1000);
            if (!used.contains(no)) {
                return no;
            }
        }
    }

    private static void saveOrder(StubServer s, StubServer.Request r) throws IOException {
        JSONObject user = s.userByUid(r.param("qcuser"));
        if (user == null) {
            r.fail(StubServer.RET_NO_USER, "用户不存在");
            return;
        }
        JSONObject car = s.car(r.param("carTypeId"));
        if (car == null) {
            r.fail(RET_NO_CAR, "车辆不存在");
            return;
        }
        String qctime = parseTime(r.param("qctime"));
        String hctime = parseTime(r.param("hctime"));
        if (qctime == null || hctime == null) {
            r.fail(StubServer.RET_BAD_PARAM, "取还车时间格式错误");
            return;
        }
        String days = r.param("days");
        try {
            Integer.parseInt(days);
        } catch (NumberFormatException e) {
            r.fail(StubServer.RET_BAD_PARAM, "租期参数错误");
            return;
        }
        String now = String.valueOf(System.currentTimeMillis());
        String orderNo = newOrderNo(s);
        JSONObject o = new JSONObject(true);
        o.put("orderNo", orderNo);
        o.put("uid", user.getString("uid"));
        o.put("carId", car.getIntValue("id"));
        o.put("status", -1);
        o.put("zfType", 0);
        for (String f : Arrays.asList("isscsm", "scdz", "issmqc", "qcdz")) {
            o.put(f, r.param(f));
        }
        o.put("qcmd", storeIdOrText(r.param("qcmd")));
        o.put("hcmd", storeIdOrText(r.param("hcmd")));
        o.put("qctime", qctime);
        o.put("hctime", hctime);
        o.put("days", days);
        for (String f : Arrays.asList("carXh", "zcprice", "jbbyf", "goprice", "backprice", "ydprice", "bjmpfuf",
                "isbill", "billhead")) {
            o.put(f, r.param(f));
        }
        o.put("orderje", number(r.param("orderje"), 0));
        o.put("createTime", now);
        s.list("orders").add(o);

        JSONObject m = new JSONObject(true);
        m.put("uid", user.getString("uid"));
        m.put("nickName", user.getString("nickname"));
        m.put("orderTime", now);
        m.put("orderNum", orderNo);
        m.put("createTime", now);
        s.list("userMessages").add(m);

        JSONObject d = new JSONObject(true);
        d.put("orderNo", orderNo);
        r.ok(d);
    }

    private static Object storeIdOrText(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return id;
        }
    }
}
