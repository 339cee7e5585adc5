// Stand-in for the app's car-api server: information lists (the user's points records, the
// notices and the user's order notices).
package carrental.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class InfoApi {
    private InfoApi() {
    }

    static void register(StubServer s) {
        s.route("/car-api/integral/getIntegralList", r -> integralList(s, r));
        s.route("/car-api/message/getMessageList", r -> messageList(s, r));
    }

    /** A record's signed points, e.g. "+100" or "-50". */
    private static long points(String text) {
        try {
            return Long.parseLong(text.trim().replace("+", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The user's records, newest first; the first carries the user's total in count. */
    private static void integralList(StubServer s, StubServer.Request r) throws IOException {
        String uid = r.param("userId");
        List<JSONObject> mine = new ArrayList<>();
        long total = 0;
        for (JSONObject i : s.objects("integrals")) {
            if (!uid.isEmpty() && uid.equals(i.getString("uid"))) {
                mine.add(i);
                total += points(i.getString("integtral"));
            }
        }
        mine.sort(Comparator.comparingLong((JSONObject i) -> i.getLongValue("createTime")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject i : mine) {
            JSONObject o = new JSONObject(true);
            o.put("name", i.getString("name"));
            o.put("createTime", i.getString("createTime"));
            o.put("integtral", i.getString("integtral"));
            if (out.isEmpty()) {
                o.put("count", String.valueOf(total));
            }
            out.add(o);
        }
        JSONObject d = new JSONObject(true);
        d.put("integralList", out);
        r.ok(d);
    }

    private static void messageList(StubServer s, StubServer.Request r) throws IOException {
        JSONArray notices = new JSONArray();
        for (JSONObject n : s.objects("notices")) {
            JSONObject o = new JSONObject(true);
            o.put("id", n.getIntValue("id"));
            o.put("title", n.getString("title"));
            o.put("zy", n.getString("zy"));
            o.put("fbsj", n.getString("fbsj"));
            o.put("img", r.absolute(n.getString("img")));
            o.put("content", n.getString("content"));
            notices.add(o);
        }
        String uid = r.param("userId");
        JSONArray mine = new JSONArray();
        for (JSONObject m : s.objects("userMessages")) {
            if (!uid.isEmpty() && uid.equals(m.getString("uid"))) {
                JSONObject o = new JSONObject(true);
                o.put("nickName", m.getString("nickName"));
                o.put("orderTime", m.getString("orderTime"));
                o.put("orderNum", m.getString("orderNum"));
                o.put("createTime", m.getString("createTime"));
                mine.add(o);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("messageList", notices);
        d.put("userMessage", mine);
        r.ok(d);
    }
}
