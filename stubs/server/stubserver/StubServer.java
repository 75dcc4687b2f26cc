// Stand-in for the app's back-end server (manager_app API, file service, SOP group messages, stat.gif),
// used by tests and local runs because the real server cannot be reached. Data: stubs/server-data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.hashids.Hashids;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class StubServer {

    private static final String DATA_FILE = "stubs/server-data.json";

    private final HttpServer http;
    private final JsonObject data;
    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> stores = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();          // phone -> SMS code
    private final Map<String, Integer> tokens = new HashMap<>();        // access token -> uid
    private final Set<String> readMessages = new HashSet<>();           // "uid:id"
    private final Set<String> removedMessages = new HashSet<>();        // "uid:id"
    private final Map<String, Set<Integer>> likes = new HashMap<>();    // article id -> uids
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();      // reads, shares, guide visits
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, List<YearMonth>> groupSends = new HashMap<>(); // company_code -> months
    private final Set<String> wealthOpen = new HashSet<>();             // sec_id
    private final Random random = new Random();

    private StubServer(int port) throws IOException {
        data = loadData();
        for (JsonElement s : data.getAsJsonArray("stores")) {
            stores.put(str(s.getAsJsonObject(), "sec_id"), s.getAsJsonObject());
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("uid").getAsInt(), u.getAsJsonObject().deepCopy());
        }
        for (Map.Entry<String, JsonElement> w : data.getAsJsonObject("wealth").entrySet()) {
            if (w.getValue().getAsJsonObject().get("open").getAsBoolean()) {
                wealthOpen.add(w.getKey());
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the given port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL for the kmanager.server system property. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The last SMS code issued for the phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** How often a counted event happened, e.g. "guide:21" (launch-ad visits), "read:7", "share:7". */
    public synchronized int counter(String key) {
        return counters.getOrDefault(key, 0);
    }

    /** Feedback entries received so far (token, uid, content, pic). */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stub server running at " + server.url() + "  (-Dkmanager.server=" + server.url() + ")");
    }

    private static JsonObject loadData() throws IOException {
        Path path = Paths.get(DATA_FILE);
        InputStream in = Files.exists(path) ? Files.newInputStream(path)
                : StubServer.class.getClassLoader().getResourceAsStream("server-data.json");
        if (in == null) {
            throw new IOException("server data not found: " + path.toAbsolutePath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            // Taken from the raw text: java.net.URI would read "//manager_app/..." as a host name.
            String[] uri = ex.getRequestURI().toString().split("\\?", 2);
            String path = uri[0].replaceAll("/{2,}", "/");
            Map<String, String> query = parseQuery(uri.length > 1 ? uri[1] : null);
            synchronized (this) {
                if (path.equals("/FileService/uploadfile.do")) {
                    send(ex, 200, "application/json", upload(ex, raw).toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/FileService/downloadstorefile.do")) {
                    String id = query.get("fileid");
                    if (id == null || !files.containsKey(id)) {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 200, fileTypes.get(id), files.get(id));
                    }
                } else if (path.endsWith("/stat.gif")) {
                    send(ex, 200, "image/gif", new byte[0]);
                } else if (path.equals("/wealth_page")) {
                    send(ex, 200, "text/html; charset=utf-8", wealthPage(query).getBytes(StandardCharsets.UTF_8));
                } else {
                    String text = new String(raw, StandardCharsets.UTF_8).trim();
                    JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                    JsonObject reply = api(ex, path, body);
                    if (reply == null) {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject api(HttpExchange ex, String path, JsonObject body) {
        // Calls that need no x-auth-token.
        switch (path) {
            case "/manager_app/user/get_jy_status":
                return ok(data.getAsJsonObject("one_login").deepCopy());
            case "/manager_app/time/get_timestamp": {
                JsonObject d = new JsonObject();
                d.addProperty("timestamp", System.currentTimeMillis());
                return ok("data", d);
            }
            case "/manager_app/user/send_valid_message":
                return sendValidMessage(body);
            case "/manager_app/security_login/login":
                return login(body);
            case "/manager_app/security_login/jy_one_login":
                return oneLogin(body);
            case "/manager_app/security_login/renew": {
                Integer uid = tokens.get(str(body, "token"));
                if (uid == null || !String.valueOf(uid).equals(str(body, "uid"))) {
                    return fail(90000, "登录已失效,请重新登录");
                }
                return loginReply(uid, str(body, "token"));
            }
            case "/manager_app/user/confirmation": {
                // The confirmation path business/HomeBusiness uses; the token may come as header or in the body.
                String header = ex.getRequestHeaders().getFirst("x-auth-token");
                Integer uid = tokens.get(header != null ? header : str(body, "token"));
                if (uid == null) {
                    return fail(90000, "登录已失效,请重新登录");
                }
                users.get(uid).addProperty("confirmation", 1);
                return fail(0, "确认成功");
            }
            case "/manager_app/version":
                return ok("data", data.get("version").deepCopy());
            case "/manager_app/report/components":
                return ok("data", data.get("report_components").deepCopy());
            default:
                break;
        }
        if (path.startsWith("/Api/WechatGroupMsg/") || path.startsWith("/manager_app/")) {
            Integer uid = tokens.get(ex.getRequestHeaders().getFirst("x-auth-token"));
            if (uid == null) {
                return fail(90000, "登录已失效,请重新登录");
            }
            return authed(ex, path, body, uid, ex.getRequestHeaders().getFirst("x-auth-secid"));
        }
        return null;
    }

    private JsonObject authed(HttpExchange ex, String path, JsonObject body, int uid, String secId) {
        JsonObject user = users.get(uid);
        switch (path) {
            case "/manager_app/issue": {
                feedback.add(body);
                return fail(0, "提交成功");
            }
            case "/manager_app/settings/external_links": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("external_links")) {
                    if (str(e.getAsJsonObject(), "type").equals(str(body, "type"))) {
                        list.add(absolute(ex, e.getAsJsonObject().deepCopy(), "url"));
                    }
                }
                return ok("data", list);
            }
            case "/manager_app/pay/card_list_req": {
                JsonObject params = new JsonObject();
                params.addProperty("uid", String.valueOf(uid));
                params.addProperty("sec_id", secId);
                params.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                JsonObject d = new JsonObject();
                d.addProperty("url", url(ex) + str(data, "bank_card_url"));
                d.add("parameters", params);
                return ok("data", d);
            }
            case "/manager_app/activity/query": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("guides")) {
                    list.add(absolute(ex, e.getAsJsonObject().deepCopy(), "url"));
                }
                return ok("data", list);
            }
            case "/manager_app/settings/add_access_count":
                count("guide:" + str(body, "activity_id"));
                return ok(new JsonObject());
            case "/manager_app/auth/check":
                for (JsonElement e : data.getAsJsonArray("auth_apps")) {
                    JsonObject app = e.getAsJsonObject();
                    if (str(app, "appid").equals(str(body, "appid")) && str(app, "apptoken").equals(str(body, "apptoken"))) {
                        JsonObject r = new JsonObject();
                        r.addProperty("company_id", companyCode(secId));
                        r.addProperty("expire", app.get("expire").getAsLong());
                        return ok(r);
                    }
                }
                return fail(90002, "暂无权限");
            case "/manager_app/push/facade/type/info":
                return messageHome(uid);
            case "/manager_app/push/messages":
                return messages(ex, uid, body);
            case "/manager_app/push/read":
                readMessages.add(uid + ":" + str(body, "message_id"));
                return ok(new JsonObject());
            case "/manager_app/push/remove":
                for (JsonElement id : body.getAsJsonArray("messages")) {
                    removedMessages.add(uid + ":" + id.getAsString());
                }
                return ok(new JsonObject());
            case "/manager_app/push/message_count": {
                int unread = 0;
                for (JsonObject m : visibleMessages(uid, null)) {
                    unread += readMessages.contains(uid + ":" + str(m, "id")) ? 0 : 1;
                }
                JsonObject d = new JsonObject();
                d.addProperty("unread", unread);
                return ok("data", d);
            }
            case "/manager_app/push/type_clear":
                for (JsonObject m : visibleMessages(uid, str(body, "type_id"))) {
                    removedMessages.add(uid + ":" + str(m, "id"));
                }
                return fail(0, "清空成功");
            case "/manager_app/push/type_read":
                for (JsonObject m : visibleMessages(uid, str(body, "type_id"))) {
                    readMessages.add(uid + ":" + str(m, "id"));
                }
                return fail(0, "已全部标为已读");
            case "/manager_app/article/read":
                count("read:" + str(body, "articleId"));
                return ok(new JsonObject());
            case "/manager_app/article/share":
                count("share:" + str(body, "articleId"));
                return ok(new JsonObject());
            case "/manager_app/article/add_comment": {
                if (article(str(body, "articleId")) == null) {
                    return fail(1, "文章不存在");
                }
                JsonObject c = new JsonObject();
                c.addProperty("uid", uid);
                c.addProperty("comment", str(body, "comment"));
                c.addProperty("date", now());
                comments.computeIfAbsent(str(body, "articleId"), k -> new ArrayList<>()).add(c);
                return fail(0, "评论成功");
            }
            case "/manager_app/article/zan": {
                Set<Integer> set = likes.computeIfAbsent(str(body, "articleId"), k -> new HashSet<>());
                boolean cancel = body.has("cancel");
                JsonObject r = new JsonObject();
                if (cancel && !set.remove(uid)) {
                    r.addProperty("data", "-1");
                } else if (!cancel && !set.add(uid)) {
                    r.addProperty("data", "-2");
                }
                return ok(r);
            }
            case "/manager_app/article/five_days_ago": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("articles")) {
                    int age = e.getAsJsonObject().get("age_days").getAsInt();
                    if (age <= 5) {
                        JsonObject s = new JsonObject();
                        s.addProperty("id", str(e.getAsJsonObject(), "id"));
                        s.addProperty("publishTime", LocalDate.now().minusDays(age).toString());
                        list.add(s);
                    }
                }
                return ok("data", list);
            }
            case "/manager_app/wealth/wang_cai/user_info": {
                JsonObject w = data.getAsJsonObject("wealth").getAsJsonObject(secId);
                if (w == null) {
                    return fail(80010, "未开通旺财账户");
                }
                JsonObject d = new JsonObject();
                if (wealthOpen.contains(secId)) {
                    d = w.deepCopy();
                    d.remove("open");
                } else {
                    // not opened yet: only the product's yield figures
                    d.add("qrnhsy", w.get("qrnhsy"));
                    d.add("wfsy", w.get("wfsy"));
                }
                d.addProperty("wealth_state", wealthOpen.contains(secId) ? 1 : 0);
                return ok("data", d);
            }
            case "/manager_app/wealth/wang_cai/open":
            case "/manager_app/wealth/wang_cai/third_center": {
                if (!data.getAsJsonObject("wealth").has(secId)) {
                    return fail(1, "门店不支持旺财");
                }
                JsonObject d = new JsonObject();
                d.addProperty("url", url(ex) + "/wealth_page?action=" + (path.endsWith("open") ? "open" : "center") + "&sec_id=" + secId);
                return ok("data", d);
            }
            case "/manager_app/wealth/wang_cai/close": {
                JsonObject w = data.getAsJsonObject("wealth").getAsJsonObject(secId);
                if (w == null || !str(w, "mchid").equals(str(body, "mchid")) || !wealthOpen.remove(secId)) {
                    return fail(1, "账户不存在");
                }
                return fail(0, "已关闭");
            }
            case "/manager_app/main_page/component/occupy":
                return ok("data", rooms(secId));
            case "/manager_app/main_page/component/revenue":
                return ok("data", revenue(user, secId));
            case "/Api/WechatGroupMsg/getSendNum": {
                int n = 0;
                for (YearMonth m : groupSends.getOrDefault(str(body, "company_code"), new ArrayList<>())) {
                    n += m.equals(YearMonth.now()) ? 1 : 0;
                }
                JsonObject d = new JsonObject();
                d.addProperty("send_num", n);
                return ok("data", d);
            }
            case "/Api/WechatGroupMsg/sendAllMsg":
                if (str(body, "img_url").isEmpty()) {
                    return fail(1, "图片地址为空");
                }
                groupSends.computeIfAbsent(str(body, "company_code"), k -> new ArrayList<>()).add(YearMonth.now());
                return fail(0, "发送成功");
            default:
                if (path.matches("/manager_app/article/\\d+")) {
                    return articleDetail(ex, uid, path.substring(path.lastIndexOf('/') + 1));
                }
                return null;
        }
    }

    // ---------------------------------------------------------------- log-in

    private JsonObject sendValidMessage(JsonObject body) {
        long[] decoded = new Hashids(str(data, "hash_salt")).decode(str(body, "phone"));
        if (decoded.length == 0) {
            return fail(1, "手机号格式错误");
        }
        String phone = String.valueOf(decoded[0]);
        Map<String, String> signed = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        signed.put("nonce", str(body, "nonce"));
        signed.put("phone", phone);
        signed.put("timestamp", str(body, "timestamp"));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        if (!md5(sb + str(data, "sign_key")).equalsIgnoreCase(str(body, "sign"))) {
            return fail(1, "签名错误");
        }
        if (userByPhone(phone) == null) {
            return fail(1, "该手机号未开通账号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stub SMS] code for " + phone + ": " + code);
        return fail(0, "验证码已发送");
    }

    private JsonObject login(JsonObject body) {
        String phone = str(body, "phone");
        String code = codes.get(phone);
        if (code == null || !code.equals(str(body, "valid_code"))) {
            return fail(1, "验证码错误");
        }
        codes.remove(phone);
        return newSession(userByPhone(phone));
    }

    private JsonObject oneLogin(JsonObject body) {
        // The one-tap stand-in names the phone in its token: "onelogin:" + phone.
        String token = str(body, "token");
        JsonObject user = token.startsWith("onelogin:") ? userByPhone(token.substring("onelogin:".length())) : null;
        if (user == null) {
            return fail(1, "一键登录失败,请使用验证码登录");
        }
        return newSession(user);
    }

    private JsonObject newSession(JsonObject user) {
        if (user == null) {
            return fail(1, "该手机号未开通账号");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        int uid = user.get("uid").getAsInt();
        tokens.put(token, uid);
        return loginReply(uid, token);
    }

    private JsonObject loginReply(int uid, String token) {
        JsonObject user = users.get(uid).deepCopy();
        JsonArray storeList = new JsonArray();
        for (JsonElement s : user.getAsJsonArray("stores")) {
            storeList.add(stores.get(s.getAsString()).deepCopy());
        }
        user.add("stores", storeList);
        JsonObject r = new JsonObject();
        r.addProperty("access_token", token);
        r.add("user", user);
        sign(r);
        return ok(r);
    }

    /**
     * Adds the signature LoginResponse.signValidated() checks: the uid as a Hashids string (min length 8)
     * salted with md5(md5(uid + token + SMS_ID_SALT) + SMS_ID_SALT).
     */
    private void sign(JsonObject reply) {
        int uid = reply.getAsJsonObject("user").get("uid").getAsInt();
        String salt = str(data, "sms_id_salt");
        String secret = md5(uid + str(reply, "access_token") + salt);
        reply.addProperty("sign", new Hashids(md5(secret + salt), 8).encode(uid));
    }

    // ---------------------------------------------------------------- messages

    private List<JsonObject> visibleMessages(int uid, String typeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!removedMessages.contains(uid + ":" + str(m, "id")) && (typeId == null || str(m, "type_id").equals(typeId))) {
                list.add(m);
            }
        }
        list.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        return list;
    }

    private JsonObject messageHome(int uid) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("message_types")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            List<JsonObject> msgs = visibleMessages(uid, str(t, "type_id"));
            int unread = 0;
            for (JsonObject m : msgs) {
                unread += readMessages.contains(uid + ":" + str(m, "id")) ? 0 : 1;
            }
            t.addProperty("count", unread);
            if (!msgs.isEmpty()) {
                JsonObject latest = new JsonObject();
                latest.addProperty("date", str(msgs.get(0), "date"));
                latest.addProperty("desc", str(msgs.get(0), "title"));
                t.add("data", latest);
            }
            list.add(t);
        }
        return ok("data", list);
    }

    private JsonObject messages(HttpExchange ex, int uid, JsonObject body) {
        int page = body.get("message_page").getAsInt();
        int size = body.get("message_size").getAsInt();
        List<JsonObject> msgs = visibleMessages(uid, str(body, "type_id"));
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(msgs.size(), (page + 1) * size); i++) {
            JsonObject m = msgs.get(i).deepCopy();
            m.remove("type_id");
            m.addProperty("count", readMessages.contains(uid + ":" + str(m, "id")) ? 1 : 0);
            list.add(absolute(ex, m, "url"));
        }
        return ok("data", list);
    }

    // ---------------------------------------------------------------- articles

    private JsonObject article(String id) {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject articleDetail(HttpExchange ex, int uid, String id) {
        JsonObject a = article(id);
        if (a == null) {
            return fail(1, "文章不存在");
        }
        JsonObject d = a.deepCopy();
        d.remove("age_days");
        d.addProperty("haveZan", likes.getOrDefault(id, new HashSet<>()).contains(uid));
        d.addProperty("comment_count", comments.getOrDefault(id, new ArrayList<>()).size());
        return ok("data", absolute(ex, d, "contentUrl"));
    }

    // ---------------------------------------------------------------- widgets and wealth

    private JsonObject rooms(String secId) {
        Map<String, Integer> byState = new java.util.LinkedHashMap<>();
        JsonArray rooms = data.getAsJsonObject("rooms").getAsJsonArray(secId);
        int total = rooms == null ? 0 : rooms.size();
        if (rooms != null) {
            for (JsonElement r : rooms) {
                byState.merge(r.getAsString(), 1, Integer::sum);
            }
        }
        JsonArray states = new JsonArray();
        for (Map.Entry<String, Integer> e : byState.entrySet()) {
            JsonObject s = new JsonObject();
            s.addProperty("name", e.getKey());
            s.addProperty("value", e.getValue());
            states.add(s);
        }
        JsonObject d = new JsonObject();
        d.addProperty("occupy_rate", total == 0 ? 0f : Math.round(byState.getOrDefault("在用", 0) * 1000f / total) / 10f);
        d.add("state_list", states);
        return d;
    }

    private JsonObject revenue(JsonObject user, String secId) {
        JsonArray days = data.getAsJsonObject("revenue").getAsJsonArray(secId);
        if (days == null) {
            days = new JsonArray();
        }
        LocalDate today = LocalDate.now();
        int dow = today.getDayOfWeek().getValue() - 1;   // days since Monday
        int dom = today.getDayOfMonth() - 1;             // days since the 1st
        JsonObject d = new JsonObject();
        d.addProperty("dr_right", right(user, "22") ? 1 : 0);
        d.addProperty("rtv_right", right(user, "22") ? 1 : 0);
        JsonObject rt = new JsonObject();
        rt.addProperty("pureRevenue", money(sum(days, 0, 0, 1)));
        rt.addProperty("grossRevenue", money(sum(days, 0, 0, 0)));
        rt.addProperty("update_at", new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
        d.add("realtime_revenue", rt);
        d.addProperty("yesterday_revenue", money(sum(days, 1, 1, 0)));
        d.addProperty("this_week_revenue", money(sum(days, 0, dow, 0)));
        d.addProperty("this_month_revenue", money(sum(days, 0, dom, 0)));
        d.addProperty("d2d", change(sum(days, 1, 1, 0), sum(days, 2, 2, 0)));
        d.addProperty("w2w", change(sum(days, 0, dow, 0), sum(days, 7, 7 + dow, 0)));
        int lastDom = today.minusMonths(1).getDayOfMonth() - 1;
        int prevStart = (int) (today.toEpochDay() - today.minusMonths(1).toEpochDay());
        d.addProperty("m2m", change(sum(days, 0, dom, 0), sum(days, prevStart, prevStart + lastDom, 0)));
        return d;
    }

    /** Sum of column col of days[from..to] (index 0 = today); days beyond the data count 0. */
    private static double sum(JsonArray days, int from, int to, int col) {
        double s = 0;
        for (int i = from; i <= to && i < days.size(); i++) {
            s += days.get(i).getAsJsonArray().get(col).getAsDouble();
        }
        return s;
    }

    private static String change(double now, double before) {
        return before == 0 ? "-" : String.format(Locale.US, "%.2f", (now - before) * 100 / before);
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static boolean right(JsonObject user, String rightId) {
        for (JsonElement r : user.getAsJsonArray("rights")) {
            if (str(r.getAsJsonObject(), "right_id").equals(rightId)) {
                return str(r.getAsJsonObject(), "status").equals("1");
            }
        }
        return false;
    }

    /** The page the wealth open/centre URLs lead to: opening the account happens here. */
    private String wealthPage(Map<String, String> query) {
        String secId = query.getOrDefault("sec_id", "");
        JsonObject w = data.getAsJsonObject("wealth").getAsJsonObject(secId);
        if (w == null) {
            return "<html><body>门店不存在</body></html>";
        }
        if ("open".equals(query.get("action"))) {
            wealthOpen.add(secId);
        }
        return "<html><body>旺财账户 " + str(w, "mchid") + (wealthOpen.contains(secId)
                ? " 已开通,余额 " + str(w, "account_balance") : " 未开通") + "</body></html>";
    }

    // ---------------------------------------------------------------- file service

    private JsonObject upload(HttpExchange ex, byte[] raw) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return fail(1, "需要 multipart/form-data");
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(raw, StandardCharsets.ISO_8859_1);   // byte-for-byte
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).contains("name=\"file\"")) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String id = md5(content + System.nanoTime()).substring(0, 16);
            files.put(id, content.getBytes(StandardCharsets.ISO_8859_1));
            String ct = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                    ct = line.substring(13).trim();
                }
            }
            fileTypes.put(id, ct);
            JsonObject r = new JsonObject();
            r.addProperty("fileid", id);
            return ok(r);
        }
        return fail(1, "没有文件");
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (str(u, "phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private String companyCode(String secId) {
        JsonObject s = secId == null ? null : stores.get(secId);
        return s == null ? "" : str(JsonParser.parseString(str(s, "ext")).getAsJsonObject(), "company_code");
    }

    private void count(String key) {
        counters.merge(key, 1, Integer::sum);
    }

    /** Envelope: ret 0, msg, then the given fields. */
    private static JsonObject ok(JsonObject fields) {
        JsonObject r = fail(0, "success");
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject r = fail(0, "success");
        r.add(key, value);
        return r;
    }

    private static JsonObject fail(int ret, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("ret", ret);
        r.addProperty("msg", msg);
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Makes a server-relative address in o[key] ("/manager_static/...") absolute on this server. */
    private static JsonObject absolute(HttpExchange ex, JsonObject o, String key) {
        if (str(o, key).startsWith("/")) {
            o.addProperty(key, url(ex) + str(o, key));
        }
        return o;
    }

    private static String url(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
