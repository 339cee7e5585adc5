// Stand-in for the app's car-api server: accounts (SMS codes, registration, login, avatar look-up,
// forgotten password).
package carrental.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

final class AccountApi {
    static final String RET_LOCKED = "20001";
    static final String RET_BAD_LOGIN = "20002";
    static final String RET_PHONE_UNKNOWN = "30010";
    static final String RET_PHONE_EXISTS = "30011";
    static final String RET_BAD_CODE = "30014";

    private AccountApi() {
    }

    static void register(StubServer s) {
        s.route("/car-api/user/sign_send_code", r -> sendCode(s, r));
        s.route("/car-api/user/createUser", r -> createUser(s, r));
        s.route("/car-api/user/sign_in_account", r -> signIn(s, r));
        s.route("/car-api/user/getImgInfo", r -> imgInfo(s, r));
        s.route("/car-api/user/forgetPass", r -> forgetPass(s, r));
    }

    /** True when code is the last one sent to phone. */
    static boolean codeMatches(StubServer s, String phone, String code) {
        String sent = s.sentCodes.get(phone);
        return sent != null && !code.isEmpty() && sent.equals(code);
    }

    /**
     * sta "0" registration, "1" forgotten password, "2" phone change. The code goes only by SMS
     * (smsCode): the answer's "code;phone" leaves the code empty, and each request that
     * uses a code checks it with codeMatches.
     */
    private static void sendCode(StubServer s, StubServer.Request r) throws IOException {
        String phone = r.param("phone");
        String sta = r.param("sta");
        if (phone.isEmpty()) {
            r.fail(StubServer.RET_BAD_PARAM, "手机号不能为空");
            return;
        }
        boolean exists = s.userByAccount(phone) != null;
        if ("0".equals(sta) && exists) {
            r.fail(RET_PHONE_EXISTS, "手机号已存在");
            return;
        }
        if ("1".equals(sta) && !exists) {
            r.fail(RET_PHONE_UNKNOWN, "手机号不存在");
            return;
        }
        String code = s.randomDigits(6);
        s.sentCodes.put(phone, code);
        r.okWith("sta", ";" + phone);
    }

    private static void createUser(StubServer s, StubServer.Request r) throws IOException {
        String phone = r.param("phone");
        String pass = r.param("pass");
        if (phone.isEmpty() || pass.isEmpty()) {
            r.fail(StubServer.RET_BAD_PARAM, "手机号和密码不能为空");
            return;
        }
        if (!codeMatches(s, phone, r.param("verify"))) {
            r.fail(RET_BAD_CODE, "验证码错误");
            return;
        }
        if (s.userByAccount(phone) != null) {
            r.fail(RET_PHONE_EXISTS, "手机号已存在");
            return;
        }
        long max = 10000;
        for (JSONObject u : s.objects("users")) {
            try {
                max = Math.max(max, Long.parseLong(u.getString("uid")));
            } catch (NumberFormatException ignored) {
                // a non-numeric uid does not take part in numbering
            }
        }
        JSONObject u = new JSONObject(true);
        u.put("uid", String.valueOf(max + 1));
        u.put("account", phone);
        u.put("password", pass);
        u.put("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.put("avatar", "");
        u.put("realname", "");
        u.put("cardno", "");
        u.put("locked", false);
        s.list("users").add(u);
        r.ok();
    }

    /** The user in the app's UserInfo field names. */
    static JSONObject userInfo(StubServer.Request r, JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("uid", u.getString("uid"));
        o.put("account", u.getString("account"));
        o.put("nickname", nz(u.getString("nickname")));
        o.put("avatar", r.absolute(u.getString("avatar")));
        o.put("realname", nz(u.getString("realname")));
        o.put("cardno", nz(u.getString("cardno")));
        return o;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void signIn(StubServer s, StubServer.Request r) throws IOException {
        JSONObject u = s.userByAccount(r.param("account"));
        if (u == null || !r.param("password").equals(u.getString("password"))) {
            r.fail(RET_BAD_LOGIN, "账号或密码错误");
            return;
        }
        if (u.getBooleanValue("locked")) {
            r.fail(RET_LOCKED, "该账号已被锁定");
            return;
        }
        r.ok(userInfo(r, u));
    }

    private static void imgInfo(StubServer s, StubServer.Request r) throws IOException {
        JSONObject u = s.userByAccount(r.param("phone"));
        if (u == null) {
            r.fail(RET_PHONE_UNKNOWN, "手机号不存在");
            return;
        }
        r.okWith("sta", r.absolute(u.getString("avatar")));
    }

    private static void forgetPass(StubServer s, StubServer.Request r) throws IOException {
        String phone = r.param("phone");
        String pass = r.param("pass");
        JSONObject u = s.userByAccount(phone);
        if (u == null) {
            r.fail(RET_PHONE_UNKNOWN, "手机号不存在");
            return;
        }
        if (!codeMatches(s, phone, r.param("verify"))) {
            r.fail(RET_BAD_CODE, "验证码错误");
            return;
        }
        if (pass.isEmpty()) {
            r.fail(StubServer.RET_BAD_PARAM, "密码不能为空");
            return;
        }
        u.put("password", pass);
        r.ok();
    }
}
