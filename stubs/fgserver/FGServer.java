// Stand-in for the FG SDK server (sign-in, orders, roles) used by the tests and the start command.
package fgserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FGServer {
    private static final int PORT = 18739;
    private static final String EXPIRED = "登陆已失效，请重新登陆";
    private static FGServer instance;

    private interface Route { Object run(Req r) throws Exception; }

    /** A parsed request body: fields in received order, plus the body as JSON. */
    private static final class Req {
        final LinkedHashMap<String, String> f;
        final JSONObject json;
        Req(LinkedHashMap<String, String> f, JSONObject json) { this.f = f; this.json = json; }
        String get(String k) { String v = f.get(k); return v == null ? "" : v; }
    }

    private final JSONObject app;
    private final JSONArray orders;
    private String appKey;
    private volatile String brokenPath, brokenAnswer;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, JSONObject> roles = new HashMap<>();
    private final Map<String, JSONObject> realname = new HashMap<>();
    private final List<JSONObject> records = new ArrayList<>();
    private final List<JSONObject> devices = new ArrayList<>();
    private int counter = 10001;

    private FGServer() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/fgserver/data.json").toPath()), UTF_8));
        app = data.getJSONObject("app");
        orders = data.getJSONArray("orders");
        appKey = app.getString("key");
        routes.put("/api/appsdk/quickLogin", this::quickLogin);
        routes.put("/api/appsdk/login", this::login);
        routes.put("/api/sdklogin", this::sdkLogin);
        routes.put("/api/appsdk/dlwverify", this::dlwVerify);
        routes.put("/api/appsdk/dlwsign", this::dlwSign);
        routes.put("/api/appsdk/orderinfo", this::orderInfo);
        routes.put("/api/appsdk/openprep", this::openPrep);
        routes.put("/api/appsdk/gethosturl", this::getHostUrl);
        routes.put("/api/appsdk/createrole", this::createRole);
        routes.put("/api/appsdk/gamerecord", this::gameRecord);
        routes.put("/api/appsdk/roleinfo", this::roleInfo);
        routes.put("/api/appsdk/realname", this::realName);
        routes.put("/api/app/gametype", this::gameType);
        routes.put("/api/appsdk/mobilevice", this::mobileDevice);
    }

    public static synchronized FGServer ensureStarted() {
        if (instance == null) {
            try {
                FGServer s = new FGServer();
                s.start();
                instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("FGServer could not start on localhost:" + PORT, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("FGServer listening on http://localhost:" + PORT);
        Thread.currentThread().join(); // all server threads are daemons, so keep main alive
    }

    public synchronized void setAppKey(String key) { appKey = key; }

    /** Until called with a null path, requests to path get answer with status 200, or with a null answer no answer at all. */
    public void setBroken(String path, String answer) { brokenAnswer = answer; brokenPath = path; }

    public synchronized List<JSONObject> records() { return new ArrayList<>(records); }

    public synchronized List<JSONObject> devices() { return new ArrayList<>(devices); }

    private void start() throws Exception {
        ThreadFactory daemons = new ThreadFactory() {
            @Override public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "fgserver");
                t.setDaemon(true);
                return t;
            }
        };
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::handle);
        ExecutorService executor = Executors.newCachedThreadPool(daemons);
        server.setExecutor(executor);
        // The dispatcher thread inherits daemon status from the thread calling start(), so start from a daemon.
        executor.submit(server::start).get();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] body = null;
            try {
                Route route = routes.get(ex.getRequestURI().getPath());
                if (ex.getRequestURI().getPath().equals(brokenPath)) {
                    if (brokenAnswer == null) return; // the connection closes unanswered
                    body = brokenAnswer.getBytes(UTF_8);
                } else if (route == null) {
                    status = 404;
                } else if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    status = 405;
                } else {
                    Req req = parse(ex);
                    Object out;
                    synchronized (this) { out = route.run(req); }
                    if (out == null) {
                        status = 404;
                    } else {
                        if (out instanceof String) type = "text/plain; charset=utf-8";
                        body = out.toString().getBytes(UTF_8);
                    }
                }
            } catch (Exception e) {
                status = 500;
                body = null;
            }
            if (body != null) ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream os = ex.getResponseBody()) { os.write(body); }
            }
        } finally {
            ex.close();
        }
    }

    // ---- helpers ----

    private static Req parse(HttpExchange ex) throws Exception {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        LinkedHashMap<String, String> f = new LinkedHashMap<>();
        JSONObject json;
        if (ct != null && ct.contains("x-www-form-urlencoded")) {
            json = new JSONObject();
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8);
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8);
                f.put(k, v);
                json.put(k, v);
            }
        } else {
            json = new JSONObject(body.trim().isEmpty() ? "{}" : body);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) { // Android's JSONObject keeps key order
                String k = it.next();
                f.put(k, json.optString(k));
            }
        }
        return new Req(f, json);
    }

    /** Checks the app id field and the sign over the fields received before "sign". */
    private boolean signed(Req r, String appIdField) throws Exception {
        if (!app.getString("sdkappid").equals(r.f.get(appIdField)) || !r.f.containsKey("sign")) return false;
        List<String> names = new ArrayList<>();
        for (String k : r.f.keySet()) {
            if (k.equals("sign")) break;
            names.add(k);
        }
        Collections.sort(names);
        List<String> parts = new ArrayList<>();
        for (String n : names) parts.add(n + "=" + r.f.get(n));
        return md5(String.join("&", parts) + "&key=" + appKey).equals(r.f.get("sign"));
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static JSONObject envelope(Object errno, String message, int statusCode, JSONObject data) throws JSONException {
        return new JSONObject().put("errno", errno).put("message", message).put("statusCode", statusCode).put("data", data);
    }

    private static JSONObject ok(String message, JSONObject data) throws JSONException { return envelope(1001, message, 200, data); }

    private static JSONObject ok() throws JSONException { return ok("成功", new JSONObject()); }

    private static JSONObject fail(int statusCode, String message) throws JSONException {
        return envelope(0, message, statusCode, new JSONObject());
    }

    private static JSONObject badSign() throws JSONException { return fail(401, "签名错误"); }

    private static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

    private JSONObject userByToken(String token) {
        String name = tokens.get(token);
        return name == null ? null : users.get(name);
    }

    private JSONObject findOrder(String orderNo) throws JSONException {
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("order_no").equals(orderNo)) return orders.getJSONObject(i);
        }
        return null;
    }

    private String createUser(String prefix, String usertype, String nickname, String headico) throws JSONException {
        String name = prefix + (counter++);
        users.put(name, new JSONObject().put("username", name).put("api_token", "")
                .put("usertype", usertype).put("nickname", nickname).put("headico", headico));
        return name;
    }

    /** Issues a new token for the user (the old one stops working) and answers the login envelope. */
    private JSONObject loginAs(String username) throws JSONException {
        JSONObject user = users.get(username);
        tokens.remove(user.optString("api_token"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, username);
        user.put("api_token", token);
        return ok("登录成功", new JSONObject().put("api_token", token).put("username", username));
    }

    // ---- endpoints ----

    private Object quickLogin(Req r) throws Exception {
        if (!signed(r, "sdkappid")) return badSign();
        return loginAs(createUser("guest", "", "", ""));
    }

    private Object login(Req r) throws Exception {
        if (!signed(r, "sdkappid")) return badSign();
        String type = r.get("type"), openid = r.get("openid"), username = r.get("username");
        if (openid.isEmpty()) return fail(400, "缺少openid");
        if ("3".equals(type) && r.get("code").isEmpty()) return fail(400, "请输入验证码");
        String key = type + ":" + openid;
        String bound = bindings.get(key);
        if ("1".equals(r.get("logbind"))) {
            if (userByToken(r.get("token")) == null) return fail(401, EXPIRED);
        } else if (bound != null) {
            if (!username.isEmpty() && !username.equals(bound)) return fail(109, "该账号已绑定其它会员");
        } else if (users.containsKey(username)) {
            users.get(username).put("usertype", type);
            bound = username;
            bindings.put(key, bound);
        }
        if (bound == null) {
            bound = createUser("fg", type, r.get("nickname"), r.get("headico"));
            bindings.put(key, bound);
        }
        return loginAs(bound);
    }

    private Object sdkLogin(Req r) throws Exception {
        if (!signed(r, "sdkappid")) return badSign();
        JSONObject user = userByToken(r.get("code"));
        return user == null ? fail(404, "未查询到此会员") : ok("查询成功", copy(user));
    }

    private Object dlwVerify(Req r) throws Exception {
        if (!signed(r, "sdkappid")) return badSign();
        if (r.get("token").isEmpty() || r.get("umid").isEmpty()) return fail(401, "token无效");
        return ok("成功", new JSONObject().put("umid", r.get("umid")));
    }

    private Object dlwSign(Req r) throws Exception {
        if (!signed(r, "sdkappid")) return badSign();
        JSONObject order = findOrder(r.get("order_no"));
        if (order == null) return fail(404, "订单不存在");
        String sign = md5("money=" + order.getString("money") + "&order_no=" + order.getString("order_no")
                + "&umid=" + r.get("umid") + "&key=" + appKey);
        return ok("成功", new JSONObject().put("sign", sign));
    }

    private Object orderInfo(Req r) throws Exception {
        if (!signed(r, "sdkappid")) return badSign();
        if (userByToken(r.get("api_token")) == null) return fail(401, EXPIRED);
        JSONObject order = findOrder(r.get("order_no"));
        return order == null ? fail(404, "订单不存在") : ok("成功", copy(order));
    }

    private Object openPrep(Req r) throws Exception {
        if (!signed(r, "sdkappid")) return badSign();
        JSONObject user = userByToken(r.get("api_token"));
        if (user == null) return fail(401, EXPIRED);
        if (!app.optBoolean("open")) return fail(503, "服务器维护中");
        return ok("成功", new JSONObject().put("username", user.getString("username")));
    }

    private Object getHostUrl(Req r) throws Exception {
        if (!app.getString("sdkappid").equals(r.get("sdkappid"))) return envelope(false, "应用不存在", 404, new JSONObject());
        return envelope(true, "ok", 200, new JSONObject().put("hosturl", app.getString("hosturl")));
    }

    private Object createRole(Req r) throws Exception {
        if (!signed(r, "sdkAppid")) return badSign();
        if (!users.containsKey(r.get("uid"))) return fail(404, "会员不存在");
        JSONObject role = new JSONObject();
        for (String k : new String[] {"serverId", "serverName", "roleId", "roleName", "vip", "level", "partyName"}) {
            Object v = r.json.opt(k);
            role.put(k, v == null ? "" : v);
        }
        roles.put(r.get("uid"), role);
        return ok("角色已上报", new JSONObject());
    }

    private Object gameRecord(Req r) throws Exception {
        if (!signed(r, "sdkAppid")) return badSign();
        if (!users.containsKey(r.get("uid"))) return fail(404, "会员不存在");
        records.add(r.json);
        return ok();
    }

    private Object roleInfo(Req r) throws Exception {
        if (!signed(r, "sdkappid")) return badSign();
        JSONObject role = roles.get(r.get("uid"));
        return role == null ? fail(404, "未找到角色") : ok("成功", copy(role));
    }

    private Object realName(Req r) throws Exception {
        if (!signed(r, "sdkappid")) return badSign();
        JSONObject user = userByToken(r.get("api_token"));
        if (user == null) return fail(401, EXPIRED);
        String name = r.get("name").trim(), idcode = r.get("idcode");
        if (name.length() < 2 || name.length() > 20) return fail(400, "姓名不正确");
        if (!validIdCode(idcode)) return fail(400, "身份证号码不正确");
        realname.put(user.getString("username"), new JSONObject().put("name", name).put("idcode", idcode));
        return ok("实名认证成功", new JSONObject().put("name", name));
    }

    /** 18-char resident id: 17 digits plus an ISO 7064 MOD 11-2 check character. */
    private static boolean validIdCode(String id) {
        // This stub tests only the length, that the first 17 characters are digits, and the check
        // character. GB 11643 also encodes a region and a birth date in those digits, which go
        // unchecked here, so any digits with a matching check character pass.
        if (id.length() != 18) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') return false;
            sum += (c - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private Object gameType(Req r) throws Exception {
        JSONObject types = app.getJSONObject("gametypes");
        String number = r.get("number");
        if (!app.getString("sdkappid").equals(r.get("sdkappid")) || !types.has(number)) return null;
        return String.valueOf(types.get(number));
    }

    private Object mobileDevice(Req r) throws Exception {
        if (!signed(r, "sdkappid")) return badSign();
        devices.add(r.json);
        return ok();
    }
}
