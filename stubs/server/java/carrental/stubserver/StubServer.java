// Stand-in for the app's car-api server: HTTP plumbing, routing, parameter parsing, JSON answers,
// the in-memory data loaded from seed.json, the served images and version package, and the
// endpoints the app's start needs (version/checkVersion, car/getBannerList).
package carrental.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    /** Handles one request routed to it. */
    public interface Endpoint {
        void handle(Request r) throws IOException;
    }

    /** One request: its parameters (query string and form body), its body and the answer helpers. */
    public static final class Request {
        final HttpExchange exchange;
        final String path;
        final String rest;
        final byte[] body;
        final Map<String, String> params;

        Request(HttpExchange exchange, String path, String rest, byte[] body, Map<String, String> params) {
            this.exchange = exchange;
            this.path = path;
            this.rest = rest;
            this.body = body;
            this.params = params;
        }

        /** The named parameter, trimmed; "" when it is missing or the literal "null". */
        public String param(String name) {
            String v = params.get(name);
            if (v == null) {
                return "";
            }
            v = v.trim();
            return "null".equals(v) ? "" : v;
        }

        public String method() {
            return exchange.getRequestMethod();
        }

        public String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** The path after the matched prefix, for prefix routes. */
        public String rest() {
            return rest;
        }

        public byte[] body() {
            return body;
        }

        /** "https://" + Host + path; "" stays "", an address that is already absolute stays as it is. */
        public String absolute(String path) {
            if (path == null || path.isEmpty()) {
                return "";
            }
            if (path.startsWith("http://") || path.startsWith("https://")) {
                return path;
            }
            String host = header("Host");
            if (host.isEmpty()) {
                host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            }
            return "https://" + host + (path.startsWith("/") ? path : "/" + path);
        }

        public void sendBytes(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        public void sendJson(int status, JSONObject json) throws IOException {
            sendBytes(status, "application/json; charset=utf-8",
                    JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
        }

        /** Success without payload. */
        public void ok() throws IOException {
            sendJson(200, head("0", "success", "操作成功"));
        }

        /** Success with the payload under "data". */
        public void ok(Object data) throws IOException {
            JSONObject json = head("0", "success", "操作成功");
            json.put("data", data);
            sendJson(200, json);
        }

        /** Success with the payload in a top-level field, e.g. "sta". */
        public void okWith(String field, Object value) throws IOException {
            JSONObject json = head("0", "success", "操作成功");
            json.put(field, value);
            sendJson(200, json);
        }

        /** A refusal: HTTP 200 with a non-zero ret and a readable desp. */
        public void fail(String ret, String desp) throws IOException {
            sendJson(200, head(ret, "fail", desp));
        }

        public void notFound() throws IOException {
            sendJson(404, head("404", "not found", "接口不存在"));
        }
    }

    // Common answer codes shared by the areas.
    public static final String RET_BAD_PARAM = "10001";
    public static final String RET_NO_USER = "20004";

    private final HttpsServer server;
    private final JSONObject data;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Endpoint> prefixRoutes = new LinkedHashMap<>();
    private final Map<String, byte[]> imageCache = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    /** The last SMS code sent to each phone. */
    final Map<String, String> sentCodes = new HashMap<>();
    /** Upload tokens this server has issued. */
    final Set<String> issuedTokens = new HashSet<>();
    /** Uploaded files by key. */
    final Map<String, byte[]> uploads = new HashMap<>();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    public StubServer(int port) throws IOException {
        this.data = loadSeed();
        this.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(loadSslContext()));
        server.createContext("/", this::dispatch);

        route("/car-api/version/checkVersion", this::checkVersion);
        route("/car-api/car/getBannerList", this::bannerList);
        routePrefix("/img/", this::image);
        routePrefix("/download/", this::download);

        AccountApi.register(this);
        BookingApi.register(this);
        OrderApi.register(this);
        ProfileApi.register(this);
        InfoApi.register(this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The SMS code last sent to phone, as its owner would read it; null when none was sent. */
    public String smsCode(String phone) {
        return sentCodes.get(phone);
    }

    /** The live in-memory data; changes take effect on the next request. */
    public JSONObject data() {
        return data;
    }

    public static void main(String[] args) throws Exception {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            port = Integer.parseInt(System.getProperty("carrental.port", "8093"));
        }
        StubServer s = new StubServer(port);
        s.start();
        System.out.println("car-api stub server listening on https://127.0.0.1:" + s.getPort() + "/");
    }

    // ------------------------------------------------------------------ routing

    public void route(String path, Endpoint e) {
        routes.put(normalise(path), e);
    }

    public void routePrefix(String prefix, Endpoint e) {
        prefixRoutes.put(normalise(prefix), e);
    }

    static String normalise(String path) {
        return path.replaceAll("/{2,}", "/");
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = normalise(ex.getRequestURI().getPath());
            Endpoint e = routes.get(path);
            String rest = "";
            if (e == null) {
                for (Map.Entry<String, Endpoint> p : prefixRoutes.entrySet()) {
                    if (path.startsWith(p.getKey()) && path.length() > p.getKey().length()) {
                        e = p.getValue();
                        rest = path.substring(p.getKey().length());
                        break;
                    }
                }
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype == null || ctype.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Request r = new Request(ex, path, rest, body, params);
            if (e == null) {
                r.notFound();
                return;
            }
            synchronized (this) {
                e.handle(r);
            }
        } catch (RuntimeException | IOException err) {
            err.printStackTrace();
            try {
                byte[] b = JSON.toJSONString(head("99999", "error", "服务器内部错误"))
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (IOException ignored) {
                // the answer was already under way
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static JSONObject head(String ret, String msg, String desp) {
        JSONObject json = new JSONObject(true);
        json.put("ret", ret);
        json.put("msg", msg);
        json.put("desp", desp);
        return json;
    }

    // ------------------------------------------------------------------ data

    private static JSONObject loadSeed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not found next to " + StubServer.class.getName());
            }
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        }
    }

    /**
     * TLS with the key pair and self-signed certificate (IP 127.0.0.1, DNS localhost) that the
     * build generates next to this class as stub.p12, password "carrental"; the test JVM trusts it.
     */
    private static SSLContext loadSslContext() throws IOException {
        char[] password = "carrental".toCharArray();
        try (InputStream in = StubServer.class.getResourceAsStream("stub.p12")) {
            if (in == null) {
                throw new IOException("stub.p12 not found next to " + StubServer.class.getName());
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("stub.p12 unusable", e);
        }
    }

    /** The named top-level list of the data, created empty when absent. */
    public JSONArray list(String name) {
        JSONArray a = data.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            data.put(name, a);
        }
        return a;
    }

    public List<JSONObject> objects(String name) {
        JSONArray a = list(name);
        List<JSONObject> out = new ArrayList<>(a.size());
        for (int i = 0; i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    public JSONObject userByUid(String uid) {
        if (uid.isEmpty()) {
            return null;
        }
        for (JSONObject u : objects("users")) {
            if (uid.equals(u.getString("uid"))) {
                return u;
            }
        }
        return null;
    }

    public JSONObject userByAccount(String account) {
        if (account.isEmpty()) {
            return null;
        }
        for (JSONObject u : objects("users")) {
            if (account.equals(u.getString("account"))) {
                return u;
            }
        }
        return null;
    }

    public JSONObject byIntId(String list, String id) {
        int n;
        try {
            n = Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        for (JSONObject o : objects(list)) {
            if (o.getIntValue("id") == n) {
                return o;
            }
        }
        return null;
    }

    public JSONObject car(String id) {
        return byIntId("cars", id);
    }

    public JSONObject store(String id) {
        return byIntId("stores", id);
    }

    /** The path of a car's picture. */
    static String carImagePath(int carId) {
        return "/img/car" + carId + ".png";
    }

    static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** A new random code of the given number of decimal digits. */
    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ start-up endpoints

    /** Compares dotted version strings part by part as numbers; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? leadingNumber(pa[i]) : 0;
            int y = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i == 0 ? 0 : Integer.parseInt(s.substring(0, Math.min(i, 9)));
    }

    private void checkVersion(Request r) throws IOException {
        JSONObject v = data.getJSONObject("version");
        String version = r.param("version");
        int state;
        if (compareVersions(version, v.getString("minSupported")) < 0) {
            state = 0;
        } else if (compareVersions(version, v.getString("latest")) < 0) {
            state = 1;
        } else {
            state = 2;
        }
        JSONObject d = new JSONObject(true);
        d.put("state", state);
        d.put("change", v.getString("change"));
        d.put("url", r.absolute("/download/" + v.getString("file")));
        r.ok(d);
    }

    private void bannerList(Request r) throws IOException {
        JSONArray out = new JSONArray();
        for (JSONObject b : objects("banners")) {
            JSONObject o = new JSONObject(true);
            o.put("img", r.absolute(b.getString("img")));
            out.add(o);
        }
        JSONObject d = new JSONObject(true);
        d.put("bannerList", out);
        r.ok(d);
    }

    /** The version package: a small zip holding a readme, which is not an Android package. */
    private void download(Request r) throws IOException {
        String file = data.getJSONObject("version").getString("file");
        if (!r.rest().equals(file)) {
            r.notFound();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            String text = "car-api stub server: version package " + file + "\n"
                    + "version " + data.getJSONObject("version").getString("latest") + "\n"
                    + data.getJSONObject("version").getString("change") + "\n";
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        r.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file + "\"");
        r.sendBytes(200, "application/zip", bytes.toByteArray());
    }

    /** GET /img/NAME.png: a small solid-colour picture whose colour follows from the name. */
    private void image(Request r) throws IOException {
        String name = r.rest();
        if (!name.endsWith(".png") || name.contains("/")) {
            r.notFound();
            return;
        }
        byte[] png = imageCache.get(name);
        if (png == null) {
            int h = name.hashCode();
            Color c = Color.getHSBColor(((h & 0x7fffffff) % 360) / 360f, 0.45f, 0.85f);
            BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            imageCache.put(name, png);
        }
        r.sendBytes(200, "image/png", png);
    }
}
