// Stand-in for the app's car-api server: the user's profile (nickname, real name, ID number,
// password, phone, avatar), the upload token, the picture upload and the uploaded avatars.
package carrental.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class ProfileApi {
    static final String RET_BAD_OLD_PASS = "20003";

    private ProfileApi() {
    }

    static void register(StubServer s) {
        s.route("/car-api/user/updateNickName", r -> setField(s, r, "nickName", "nickname", "昵称不能为空"));
        s.route("/car-api/user/sign_save_name", r -> setField(s, r, "name", "realname", "姓名不能为空"));
        s.route("/car-api/user/sign_save_idcard", r -> setField(s, r, "idCard", "cardno", "身份证号不能为空"));
        s.route("/car-api/user/updateImage", r -> setField(s, r, "image", "avatar", "头像地址不能为空"));
        s.route("/car-api/user/updateCardNoById", r -> certify(s, r));
        s.route("/car-api/user/sign_update_pass", r -> updatePass(s, r));
        s.route("/car-api/user/updatePhone", r -> updatePhone(s, r));
        s.route("/bms/api/getQiniuToken.do", r -> uploadToken(s, r));
        s.route("/", r -> upload(s, r));
        s.routePrefix("/avatar/", r -> avatar(s, r));
    }

    /** The user named by the userId parameter, or null after answering that there is none. */
    private static JSONObject user(StubServer s, StubServer.Request r) throws IOException {
        JSONObject u = s.userByUid(r.param("userId"));
        if (u == null) {
            r.fail(StubServer.RET_NO_USER, "用户不存在");
        }
        return u;
    }

    private static void setField(StubServer s, StubServer.Request r, String param, String field, String emptyDesp)
            throws IOException {
        JSONObject u = user(s, r);
        if (u == null) {
            return;
        }
        String value = r.param(param);
        if (value.isEmpty()) {
            r.fail(StubServer.RET_BAD_PARAM, emptyDesp);
            return;
        }
        u.put(field, value);
        r.ok();
    }

    private static void certify(StubServer s, StubServer.Request r) throws IOException {
        JSONObject u = user(s, r);
        if (u == null) {
            return;
        }
        String name = r.param("realName");
        String card = r.param("cardNo");
        if (name.isEmpty() || card.isEmpty()) {
            r.fail(StubServer.RET_BAD_PARAM, "姓名和身份证号不能为空");
            return;
        }
        u.put("realname", name);
        u.put("cardno", card);
        r.ok();
    }

    private static void updatePass(StubServer s, StubServer.Request r) throws IOException {
        JSONObject u = user(s, r);
        if (u == null) {
            return;
        }
        if (!r.param("oldPass").equals(u.getString("password"))) {
            r.fail(RET_BAD_OLD_PASS, "原密码错误");
            return;
        }
        if (r.param("newPass").isEmpty()) {
            r.fail(StubServer.RET_BAD_PARAM, "新密码不能为空");
            return;
        }
        u.put("password", r.param("newPass"));
        r.ok();
    }

    /** verify is the new phone's code, oldVerify the code sent to the current phone. */
    private static void updatePhone(StubServer s, StubServer.Request r) throws IOException {
        JSONObject u = user(s, r);
        if (u == null) {
            return;
        }
        String phone = r.param("phone");
        if (phone.isEmpty()) {
            r.fail(StubServer.RET_BAD_PARAM, "手机号不能为空");
            return;
        }
        if (!AccountApi.codeMatches(s, phone, r.param("verify"))
                || !AccountApi.codeMatches(s, u.getString("account"), r.param("oldVerify"))) {
            r.fail(AccountApi.RET_BAD_CODE, "验证码错误");
            return;
        }
        JSONObject other = s.userByAccount(phone);
        if (other != null && other != u) {
            r.fail(AccountApi.RET_PHONE_EXISTS, "手机号已存在");
            return;
        }
        u.put("account", phone);
        r.ok();
    }

    /**
     * A fresh upload token. The upload library only accepts a token shaped
     * "accessKey:sign:base64url(policy)" whose policy has a scope and a deadline, so it is made so.
     * A request without the device's imei is refused, without data.
     */
    private static void uploadToken(StubServer s, StubServer.Request r) throws IOException {
        if (r.param("imei").isEmpty()) {
            r.fail(StubServer.RET_BAD_PARAM, "imei不能为空");
            return;
        }
        JSONObject policy = new JSONObject(true);
        policy.put("scope", "carrental-avatar");
        policy.put("deadline", System.currentTimeMillis() / 1000 + s.data().getLongValue("uploadTokenSeconds"));
        // The middle part is random hex rather than a signature of the policy made with a secret
        // key, as a real upload token carries, so a token is valid here only because it sits in
        // this server's list of issued tokens.
        String token = s.randomHex(10) + ":" + s.randomHex(14) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        s.issuedTokens.add(token);
        JSONObject d = new JSONObject(true);
        d.put("accesssToken", token);
        r.ok(d);
    }

    /** A part of a multipart body: its text value, or its bytes for a file part. */
    private static final class Part {
        String filename;
        byte[] content;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String headerParam(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    /** Splits a multipart/form-data body into its parts by name. */
    static Map<String, Part> parseMultipart(byte[] body, String boundary) {
        Map<String, Part> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, crlf2, start);
            if (headEnd < 0) {
                break;
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = null;
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    name = headerParam(line.substring(colon + 1), "name");
                    part.filename = headerParam(line.substring(colon + 1), "filename");
                }
            }
            byte[] content = new byte[next - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            part.content = content;
            if (name != null) {
                parts.put(name, part);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String text(Part p) {
        return p == null ? "" : new String(p.content, StandardCharsets.UTF_8).trim();
    }

    private static JSONObject error(String message) {
        JSONObject e = new JSONObject(true);
        e.put("error", message);
        return e;
    }

    /** POST / as multipart/form-data with token, key and file: stores the file under the key. */
    private static void upload(StubServer s, StubServer.Request r) throws IOException {
        String ctype = r.header("Content-Type");
        String boundary = ctype.toLowerCase().startsWith("multipart/form-data") ? headerParam(ctype, "boundary") : null;
        if (!"POST".equals(r.method()) || boundary == null || boundary.isEmpty()) {
            r.notFound();
            return;
        }
        Map<String, Part> parts = parseMultipart(r.body(), boundary);
        String token = text(parts.get("token"));
        // Unlike the real upload service, which checks the token's signature and its scope, this
        // stub accepts any token it issued itself and checks only the policy's deadline.
        if (!s.issuedTokens.contains(token)) {
            r.sendJson(401, error("bad token"));
            return;
        }
        String policy = new String(Base64.getUrlDecoder().decode(token.substring(token.lastIndexOf(':') + 1)),
                StandardCharsets.UTF_8);
        if (JSONObject.parseObject(policy).getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            r.sendJson(401, error("expired token"));
            return;
        }
        String key = text(parts.get("key"));
        Part file = parts.get("file");
        if (key.isEmpty() || file == null) {
            r.sendJson(400, error("key or file missing"));
            return;
        }
        s.uploads.put(key, file.content);
        JSONObject answer = new JSONObject(true);
        // The hash is the plain hex SHA-1 of the file's bytes, unlike the real upload service,
        // whose answer gives its own etag in URL-safe base64.
        answer.put("hash", sha1(file.content));
        answer.put("key", key);
        r.exchange.getResponseHeaders().set("X-Reqid", s.randomHex(8));
        r.sendJson(200, answer);
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET /avatar/KEY: the uploaded bytes, typed by their first bytes. */
    private static void avatar(StubServer s, StubServer.Request r) throws IOException {
        byte[] b = s.uploads.get(r.rest());
        if (b == null) {
            r.notFound();
            return;
        }
        boolean png = b.length >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        r.sendBytes(200, png ? "image/png" : "image/jpeg", b);
    }
}
