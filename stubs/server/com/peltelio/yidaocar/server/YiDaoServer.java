/*
 * Replacement backend for the app (stand-in for the app's real server, which cannot be reached).
 * Plain JDK: com.sun.net.httpserver, state in memory, start-up data from server-data.properties
 * beside this file. Speaks the app's protocol: form or multipart POSTs, every app-level
 * answer is HTTP 200 with {"code":..,"msg":..,"result":..}; 200 ok, 0 + msg refused, 1011 kicked or
 * unknown caller, 1999 banned. The SMS gateway is an outside service: its stand-in is the log line
 * "SMS to <phone>: <code>".
 * Run: java stubs/server/com/peltelio/yidaocar/server/YiDaoServer.java [port]   (default 8686)
 */
package com.peltelio.yidaocar.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests enter handle. API, profile and recharge paths are parsed by readRequest outside the
 * lock, then dispatch runs while holding the server's monitor, the same one the public test
 * methods take, so in-memory state changes one call at a time. Handlers return a Reply or throw a
 * Refusal; handle turns either one, or any other runtime error, into the envelope written by Json.
 * Other paths serve the agreement page, the release APK or a stored upload, else 404. Order moves
 * after robDeal go through changeState's table, and reaching 4 runs settle, which bills the
 * passenger and credits the driver.
 */
public class YiDaoServer {
    public static final int DEFAULT_PORT = 8686;
    static final String API = "/index.php/ydapi/index/";
    static final String PROFILE_PATH = "/api/ymzy/user/server/info";
    static final String RECHARGE_PATH = "/api/v1/recharge/pay/order";
    static final String AGREEMENT_PATH = "/agreement/register.html";
    static final long SMS_TTL_MS = 10 * 60 * 1000L;
    static final long DUPLICATE_WINDOW_MS = 2 * 60 * 1000L;
    static final int PAGE_SIZE = 10;
    static final int MAX_BODY = 10 * 1024 * 1024;
    /** Every key an order carries (OrderDetailsBean); all strings, never null. */
    static final String[] ORDER_KEYS = {"oid", "id", "uid", "did", "otype", "state", "create_time", "book_time",
            "startaddr", "endaddr", "startxy", "endxy", "pnum", "pay", "remark", "phonenum", "carteam", "line",
            "linename", "uname", "contact_name", "rname", "rphone", "gname", "gtype", "gweight", "glong", "gwidth",
            "gheight", "ispin", "grade", "suggest"};

    /** A registered account; tests may read and set the public fields (under synchronized(server)). */
    public static final class User {
        public final String id, phone, createTime;
        String salt, hash;
        public String usertype = "", regid = "", name = "", sex = "1", age = "", addr = "", pic = "",
                cardid = "", cardfontpic = "", cardbackpic = "", drivercard = "", driverlicense = "",
                carcard = "", cartype = "", loc = "";
        /** 0 none, 1 driver pending, 2 driver approved, 3 real-name approved, 4 real-name pending. */
        public int iscert;
        public boolean banned, kicked;
        public long balanceCents;
        public final List<Map<String, String>> bills = new ArrayList<>();
        User(String id, String phone) { this.id = id; this.phone = phone; this.createTime = now(); }
    }

    /** A refused request, thrown by the handlers and turned into the envelope. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Refusal(int code, String msg) { super(msg, null, false, false); this.code = code; }
    }

    static final class Reply {
        final int code; final String msg; final Object result;
        Reply(int code, String msg, Object result) { this.code = code; this.msg = msg; this.result = result; }
    }

    static final class Part {
        final String filename, contentType; final byte[] bytes;
        Part(String filename, String contentType, byte[] bytes) { this.filename = filename; this.contentType = contentType; this.bytes = bytes; }
    }

    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        String p(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final HttpServer http;
    private final Properties data;
    private final Map<String, Map<String, String>> lines = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> teams = new LinkedHashMap<>();
    private final Map<String, List<String>> teamLines = new HashMap<>(), teamPhones = new HashMap<>();
    private final Map<String, User> usersById = new LinkedHashMap<>(), usersByPhone = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {code, expiry millis, wrong tries}
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>(), routes = new LinkedHashMap<>();
    private final Map<String, Long> orderCreated = new HashMap<>();
    private final Map<String, String> payDeals = new HashMap<>(); // oid -> payment method text
    private final Map<String, Part> uploads = new HashMap<>();
    private final Map<String, Integer> calls = new HashMap<>(); // endpoint -> requests answered
    private byte[] apk;
    private long nextUser = 10001, nextOrder = 1, nextRoute = 1, nextUpload = 1, nextBill = 1;

    private YiDaoServer(int port) throws IOException {
        data = loadData();
        for (String k : new TreeMap<>(data).keySet().toArray(new String[0])) {
            String[] f = data.getProperty(k).split("\\|", -1);
            if (k.startsWith("line.")) {
                lines.put(k.substring(5), map("id", k.substring(5), "name", f[0].trim(), "startcity", f[1].trim(),
                        "endcity", f[2].trim(), "startxy", f[3].trim(), "endxy", f[4].trim()));
            } else if (k.startsWith("team.")) {
                String id = k.substring(5);
                teams.put(id, map("id", id, "name", f[0].trim()));
                teamLines.put(id, splitList(f[1]));
                teamPhones.put(id, splitList(f[2]));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("listening on http://127.0.0.1:" + http.getAddress().getPort());
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static YiDaoServer start(int port) {
        try {
            return new YiDaoServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start on port " + port, e);
        }
    }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    /* ------------------------------------------------------------------ state for tests */

    /** The last SMS code made for this phone (null if none). */
    public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }

    /** A user by id or phone (null if none); the object is live. */
    public synchronized User user(String idOrPhone) {
        User u = usersById.get(idOrPhone);
        return u != null ? u : usersByPhone.get(idOrPhone);
    }

    /** Creates an account directly, as a completed registration would. */
    public synchronized User createUser(String phone, String password) {
        if (usersByPhone.containsKey(phone)) throw new IllegalArgumentException("phone taken: " + phone);
        User u = new User(String.valueOf(nextUser++), phone);
        setPassword(u, password);
        usersById.put(u.id, u);
        usersByPhone.put(phone, u);
        return u;
    }

    /** A copy of an order (null if none). */
    public synchronized Map<String, String> order(String oid) {
        Map<String, String> o = orders.get(oid);
        return o == null ? null : new LinkedHashMap<>(o);
    }

    /** Copies of all orders, oldest first. */
    public synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> o : orders.values()) all.add(new LinkedHashMap<>(o));
        return all;
    }

    /**
     * Moves an order as the server side does (fleet dispatch "001", arrival "3", payment notice "4",
     * dispatch cancel "-2", or any app transition), under the same rules as upstate. Returns the
     * refusal message, or null when done.
     */
    public synchronized String setOrderState(String oid, String state) {
        try {
            changeState(oid, state, true);
            return null;
        } catch (Refusal r) {
            return r.getMessage();
        }
    }

    /** How many requests an endpoint (e.g. "gloc") has had. */
    public synchronized int calls(String endpoint) { return calls.getOrDefault(endpoint, 0); }

    /** A driver takes an order, as robdeal does. Returns the refusal message, or null when done. */
    public synchronized String takeOrder(String oid, String did) {
        Req r = new Req();
        r.params.put("oid", oid);
        r.params.put("did", did);
        try {
            robDeal(r);
            return null;
        } catch (Refusal f) {
            return f.getMessage();
        }
    }

    /** Replaces the current release's APK by one of this many bytes, as an operator's upload would. */
    public synchronized void setReleaseSize(long bytes) {
        data.setProperty("version.size", String.valueOf(bytes));
        apk = null;
    }

    /** Opens one more line between line 1's cities, as an operator would (the data file holds those at start). */
    public synchronized void addLine(String id, String name) {
        Map<String, String> line = new LinkedHashMap<>(lines.get("1"));
        line.put("id", id);
        line.put("name", name);
        lines.put(id, line);
    }

    /** The bytes stored at an upload path (e.g. "uploads/3.jpg"), or null. */
    public synchronized byte[] upload(String path) {
        Part p = uploads.get(path);
        return p == null ? null : p.bytes.clone();
    }

    /* ------------------------------------------------------------------ HTTP */

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith(API) || path.equals(PROFILE_PATH) || path.equals(RECHARGE_PATH)) {
                Reply r;
                try {
                    Req req = readRequest(ex);
                    synchronized (this) {
                        r = dispatch(path.equals(PROFILE_PATH) ? "profile" : path.equals(RECHARGE_PATH) ? "recharge" : path.substring(API.length()), req);
                    }
                } catch (Refusal f) {
                    r = new Reply(f.code, f.getMessage(), null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    r = new Reply(0, "服务器错误", null);
                }
                Map<String, Object> env = new LinkedHashMap<>();
                env.put("code", r.code);
                env.put("msg", r.msg);
                env.put("result", r.result);
                log(ex.getRequestMethod() + " " + path + " -> " + r.code + " " + r.msg);
                send(ex, 200, "application/json; charset=utf-8", Json.write(env).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(AGREEMENT_PATH)) {
                send(ex, 200, "text/html; charset=utf-8", AGREEMENT.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/" + data.getProperty("version.url", "")) && !path.equals("/")) {
                send(ex, 200, "application/vnd.android.package-archive", apkBytes());
            } else {
                Part p;
                synchronized (this) { p = uploads.get(path.substring(1)); }
                if (p != null) send(ex, 200, p.contentType, p.bytes);
                else send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Req readRequest(HttpExchange ex) throws IOException {
        Req req = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) Forms.parseUrlEncoded(query, req.params);
        byte[] body = readBody(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Forms.parseMultipart(body, type, req.params, req.files);
        } else if (body.length > 0) {
            Forms.parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) throw new Refusal(0, "文件过大");
        }
        return out.toByteArray();
    }

    /* ------------------------------------------------------------------ endpoints */

    private Reply dispatch(String name, Req r) {
        calls.merge(name, 1, Integer::sum);
        switch (name) {
            case "yanzheng": return sendSms(r);
            case "register": return register(r);
            case "login": return login(r);
            case "forgetpwd": return forgetPwd(r);
            case "changepwd": return changePwd(r);
            case "userinfo": return userInfo(r);
            case "changeuser": return changeUser(r);
            case "changeuserpic": return changeUserPic(r);
            case "upload": return upload(r);
            case "getcertstate": return certState(r);
            case "usercert": return userCert(r);
            case "drivercert": return driverCert(r);
            case "version": return version(r);
            case "price": return ok("ok", map("price", money(price(r.p("otype"), r))));
            case "carorder": return carOrder(r);
            case "orderlist": return orderList(r);
            case "findorder": return ok("ok", findOrder(r.p("id")));
            case "upstate": return upState(r);
            case "robdeal": return robDeal(r);
            case "gloc": return driverPosition(r);
            case "uloc": return updateLocation(r);
            case "uphone": return teamPhoneList(r);
            case "lines": return ok("ok", pageOf(r, new ArrayList<>(lines.values())));
            case "linetoteam": return teamList(r);
            case "dclines": return driverRoutes(r);
            case "addsfline": return addRoute(r);
            case "dsfline": return deleteRoutes(r);
            case "sforders": return routeOrders(r);
            case "userresum": return ok("ok", map("resum", money(caller(r, "uid").balanceCents)));
            case "createpaydeal": return createPayDeal(r);
            case "trance": return withdraw(r);
            case "bills": return bills(r);
            case "profile": return profile(r);
            case "recharge": return recharge(r);
            default: throw new Refusal(0, "接口不存在");
        }
    }

    private Reply sendSms(Req r) {
        String phone = phone(r);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_TTL_MS), "0"});
        lastSms.put(phone, code);
        log("SMS to " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private Reply register(Req r) {
        String phone = phone(r), password = password(r.p("password"));
        if (usersByPhone.containsKey(phone)) throw new Refusal(0, "该手机号已注册");
        checkSms(phone, r.p("smsverify"));
        User u = createUser(phone, password);
        u.usertype = r.p("usertype");
        return ok("注册成功", account(u));
    }

    private Reply login(Req r) {
        User u = usersByPhone.get(r.p("phonenum"));
        if (u == null || !hash(u.salt, r.p("password")).equals(u.hash)) throw new Refusal(0, "账号或密码错误");
        if (u.banned) throw new Refusal(1999, "账号已被封禁");
        u.kicked = false;
        u.regid = r.p("regid");
        if (!r.p("usertype").isEmpty()) u.usertype = r.p("usertype");
        return ok("登录成功", account(u));
    }

    private Reply forgetPwd(Req r) {
        String phone = phone(r);
        User u = usersByPhone.get(phone);
        if (u == null) throw new Refusal(0, "该手机号未注册");
        String password = password(r.p("password"));
        checkSms(phone, r.p("smsverify"));
        setPassword(u, password);
        return ok("密码已重置", account(u));
    }

    private Reply changePwd(Req r) {
        User u = caller(r, "uid");
        if (!hash(u.salt, r.p("password")).equals(u.hash)) throw new Refusal(0, "原密码错误");
        setPassword(u, password(r.p("newpass")));
        return ok("密码修改成功", null);
    }

    private Reply userInfo(Req r) {
        User u = usersById.get(r.p("uid"));
        if (u == null) throw new Refusal(0, "用户不存在");
        return ok("ok", profileOf(u));
    }

    private Reply changeUser(Req r) {
        User u = caller(r, "uid");
        String sex = r.p("sex"), age = r.p("age");
        if (r.params.containsKey("sex") && !sex.equals("0") && !sex.equals("1")) throw new Refusal(0, "性别无效");
        if (!age.isEmpty() && !age.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Refusal(0, "生日格式无效");
        if (r.p("name").length() > 20) throw new Refusal(0, "姓名过长");
        if (r.params.containsKey("name")) u.name = r.p("name");
        if (r.params.containsKey("sex")) u.sex = sex;
        if (r.params.containsKey("age")) u.age = age;
        if (r.params.containsKey("addr")) u.addr = r.p("addr");
        return ok("资料已修改", null);
    }

    private Reply changeUserPic(Req r) {
        User u = caller(r, "uid");
        u.pic = store(r, "avatar");
        return ok("头像已更新", map("thumbnail_image_url", u.pic, "savepath", u.pic, "path", u.pic));
    }

    private Reply upload(Req r) {
        String path = store(r, r.p("uptype").replaceAll("[^A-Za-z0-9]", ""));
        return ok("上传成功", map("savepath", path, "path", path));
    }

    private Reply certState(Req r) {
        return ok("ok", map("iscert", caller(r, "uid").iscert, "price", "0"));
    }

    private Reply userCert(Req r) {
        User u = caller(r, "uid");
        if (u.iscert == 2 || u.iscert == 3) throw new Refusal(0, "您已通过认证");
        String name = required(r, "name", "请填写真实姓名"), cardid = idNumber(r);
        String front = stored(r, "cardfontpic", "请上传身份证正面照"), back = stored(r, "cardbackpic", "请上传身份证反面照");
        u.name = name; u.cardid = cardid; u.cardfontpic = front; u.cardbackpic = back;
        u.iscert = 4;
        return ok("提交成功，请等待审核", null);
    }

    private Reply driverCert(Req r) {
        User u = caller(r, "did");
        if (u.iscert == 2) throw new Refusal(0, "您已是认证司机");
        String name = required(r, "name", "请填写真实姓名"), cardid = idNumber(r);
        String front = stored(r, "cardfontpic", "请上传身份证正面照"), back = stored(r, "cardbackpic", "请上传身份证反面照");
        String licence = stored(r, "drivercard", "请上传驾驶证照片"), vehicle = stored(r, "driverlicense", "请上传行驶证照片");
        String plate = r.p("carcard").toUpperCase();
        if (!plate.matches("\\p{IsHan}[A-Z0-9]{6}")) throw new Refusal(0, "车牌号格式不正确");
        String cartype = required(r, "cartype", "请填写车型");
        u.name = name; u.cardid = cardid; u.cardfontpic = front; u.cardbackpic = back;
        u.drivercard = licence; u.driverlicense = vehicle; u.carcard = plate; u.cartype = cartype;
        u.iscert = 1;
        return ok("提交成功，请等待审核", null);
    }

    private Reply version(Req r) {
        String apptype = data.getProperty("version.apptype", "");
        if (!r.p("apptype").isEmpty() && !r.p("apptype").equals(apptype)) throw new Refusal(0, "暂无该应用的版本信息");
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : new String[]{"id", "uid", "name", "apptype", "version", "minimal_version", "ctime",
                "upload_date", "file_name", "url", "description"}) v.put(k, data.getProperty("version." + k, ""));
        v.put("size", Long.parseLong(data.getProperty("version.size", "0")));
        return ok("ok", v);
    }

    /**
     * Fare from the straight-line (haversine) distance d in km between startxy and endxy, in yuan,
     * rounded to 0.01:
     *   otype 1 private car:  12 + 2.60 * d
     *   otype 0 share ride:   seat = max(issame=="1" ? 8 : 20, 0.60 * d); seat * pnum (1..6);
     *                         * 1.5 when ispin=="0" (rider will not share the car)
     *   otype 2 line (line must exist): seat = max(20, 0.45 * d); seat * pnum (1..6);
     *                         pnum "50" (5-seat charter) = 4 seats, "70" (7-seat charter) = 6 seats
     * Returns cents.
     */
    private long price(String otype, Req r) {
        double d = distanceKm(latLng(r.p("startxy")), latLng(r.p("endxy")));
        String pnum = r.p("pnum").isEmpty() ? "1" : r.p("pnum");
        double yuan;
        switch (otype) {
            case "1":
                yuan = 12 + 2.60 * d;
                break;
            case "0":
                yuan = Math.max(r.p("issame").equals("1") ? 8 : 20, 0.60 * d) * seats(pnum, false);
                if (r.p("ispin").equals("0")) yuan *= 1.5;
                break;
            case "2":
                if (!r.p("line").isEmpty() && !lines.containsKey(r.p("line"))) throw new Refusal(0, "线路不存在");
                yuan = Math.max(20, 0.45 * d) * seats(pnum, true);
                break;
            default:
                throw new Refusal(0, "不支持的订单类型");
        }
        return BigDecimal.valueOf(yuan).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
    }

    private static int seats(String pnum, boolean charter) {
        if (charter && pnum.equals("50")) return 4;
        if (charter && pnum.equals("70")) return 6;
        if (pnum.matches("[1-6]")) return Integer.parseInt(pnum);
        throw new Refusal(0, "乘车人数无效");
    }

    private Reply carOrder(Req r) {
        User u = caller(r, "uid");
        String type = r.p("type");
        if (!type.matches("[0-3]")) throw new Refusal(0, "不支持的订单类型");
        latLng(r.p("startxy"));
        latLng(r.p("endxy"));
        if (r.p("startaddr").isEmpty() || r.p("endaddr").isEmpty()) throw new Refusal(0, "请填写起点和终点");
        if (!r.p("book_time").matches("\\d{1,12}")) throw new Refusal(0, "预约时间无效");
        if (r.p("phonenum").isEmpty()) throw new Refusal(0, "联系电话不能为空");
        String pnum = r.p("pnum").isEmpty() ? "0" : r.p("pnum");
        if (type.equals("0")) seats(pnum, false);
        else if (type.equals("2")) seats(pnum, true);
        else if (!pnum.equals("0")) throw new Refusal(0, "乘车人数无效");
        String linename = "";
        if (type.equals("2") || type.equals("3")) {
            Map<String, String> line = lines.get(r.p("line"));
            if (line == null) throw new Refusal(0, "线路不存在");
            if (!teams.containsKey(r.p("carteam")) || !teamLines.get(r.p("carteam")).contains(r.p("line")))
                throw new Refusal(0, "该车队不服务此线路");
            linename = line.get("name");
        }
        if (type.equals("3")) {
            if (r.p("rname").isEmpty() || r.p("rphone").isEmpty()) throw new Refusal(0, "请填写收件人");
            if (!r.p("gtype").matches("[01]")) throw new Refusal(0, "货物类型无效");
        }
        String pay = r.p("pay").replace(",", "");
        if (pay.isEmpty()) pay = type.equals("3") ? "0" : money(price(type, r));
        else if (!pay.matches("\\d+(\\.\\d{1,2})?")) throw new Refusal(0, "价格无效");
        // A retried POST (Netroid resends after a timeout) gets the order it already made.
        for (Map<String, String> o : orders.values()) {
            if (o.get("uid").equals(u.id) && o.get("otype").equals(type) && o.get("startxy").equals(r.p("startxy"))
                    && o.get("endxy").equals(r.p("endxy")) && o.get("book_time").equals(r.p("book_time"))
                    && !o.get("state").startsWith("-")
                    && System.currentTimeMillis() - orderCreated.get(o.get("oid")) < DUPLICATE_WINDOW_MS)
                return ok("下单成功", o);
        }
        Map<String, String> o = new LinkedHashMap<>();
        for (String k : ORDER_KEYS) o.put(k, r.p(k));
        String oid = String.valueOf(nextOrder++);
        o.put("oid", oid);
        o.put("id", oid);
        o.put("uid", u.id);
        o.put("did", "");
        o.put("otype", type);
        o.put("state", "0");
        o.put("create_time", now());
        o.put("pnum", pnum);
        o.put("pay", pay);
        o.put("linename", linename);
        o.put("uname", "");
        if (o.get("gtype").isEmpty()) o.put("gtype", "0");
        o.put("grade", "0");
        o.put("suggest", "");
        orders.put(oid, o);
        orderCreated.put(oid, System.currentTimeMillis());
        return ok("下单成功", o);
    }

    private Reply orderList(Req r) {
        boolean driver = !r.params.containsKey("uid") && r.params.containsKey("did");
        User u = caller(r, driver ? "did" : "uid");
        String state = r.p("state"), otype = r.p("ordertype");
        int page = r.p("page").matches("\\d{1,6}") ? Integer.parseInt(r.p("page")) : 0;
        List<Map<String, String>> match = new ArrayList<>();
        for (Map<String, String> o : orders.values()) {
            if (!o.get(driver ? "did" : "uid").equals(u.id)) continue;
            if (!otype.isEmpty() && !o.get("otype").equals(otype)) continue;
            String s = o.get("state");
            if (state.equals("122") ? !(s.equals("102") || s.equals("2")) : !state.isEmpty() && !s.equals(state)) continue;
            match.add(0, o); // newest first
        }
        int from = Math.min(page * PAGE_SIZE, match.size());
        return ok("ok", new ArrayList<>(match.subList(from, Math.min(from + PAGE_SIZE, match.size()))));
    }

    private Map<String, String> findOrder(String oid) {
        Map<String, String> o = orders.get(oid);
        if (o == null) throw new Refusal(0, "订单不存在");
        return o;
    }

    private Reply upState(Req r) {
        String state = r.p("state");
        if (state.equals("5")) {
            String grade = r.p("grade");
            if (!grade.matches("[0-5]")) throw new Refusal(0, "评分无效");
            if (r.p("suggest").length() > 200) throw new Refusal(0, "评价内容过长");
            Map<String, String> o = changeState(r.p("oid"), state, false);
            o.put("grade", grade);
            o.put("suggest", r.p("suggest"));
            return ok("评价成功", o);
        }
        return ok("订单状态已更新", changeState(r.p("oid"), state, false));
    }

    /**
     * The order state machine: 0 waiting -> 1 taken (robdeal) -> 102 driver on
     * the way -> 2 in trip -> 3 arrived -> 4 paid (payment notice, server side only) -> 5 rated.
     * -1 passenger cancel and -2 dispatch cancel (server side) before the trip starts; 001 fleet
     * dispatch (server side) of a waiting order that names a car team.
     */
    private Map<String, String> changeState(String oid, String state, boolean serverSide) {
        Map<String, String> o = findOrder(oid);
        String from = o.get("state");
        List<String> allowed;
        switch (state) {
            case "-1": allowed = Arrays.asList("0", "001", "1", "102"); break;
            case "102": allowed = Arrays.asList("1"); break;
            case "2": allowed = Arrays.asList("102"); break;
            case "3": allowed = Arrays.asList("2"); break;
            case "5": allowed = Arrays.asList("4"); break;
            case "-2": allowed = serverSide ? Arrays.asList("0", "001", "1", "102") : null; break;
            case "4": allowed = serverSide ? Arrays.asList("3") : null; break;
            case "001": allowed = serverSide && !o.get("carteam").isEmpty() ? Arrays.asList("0") : null; break;
            default: allowed = null;
        }
        if (allowed == null) throw new Refusal(0, "无效的订单状态");
        if (!allowed.contains(from)) throw new Refusal(0, "订单当前状态不能执行此操作");
        o.put("state", state);
        if (state.equals("4")) settle(o);
        return o;
    }

    /** Payment notice: the passenger's bill, and the fare to the driver's balance. */
    private void settle(Map<String, String> o) {
        long cents = new BigDecimal(o.get("pay").isEmpty() ? "0" : o.get("pay")).movePointRight(2).longValue();
        String method = payDeals.containsKey(o.get("oid")) ? payDeals.get(o.get("oid")) : "线下支付";
        User passenger = usersById.get(o.get("uid")), driver = usersById.get(o.get("did"));
        if (passenger != null) bill(passenger, "支付订单" + o.get("oid"), method, -cents);
        if (driver != null) {
            driver.balanceCents += cents;
            bill(driver, "订单收入" + o.get("oid"), "余额", cents);
        }
    }

    private Reply robDeal(Req r) {
        User d = caller(r, "did");
        if (d.iscert != 2) throw new Refusal(0, "请先完成司机认证");
        Map<String, String> o = findOrder(r.p("oid"));
        if (o.get("uid").equals(d.id)) throw new Refusal(0, "不能接自己的订单");
        if (!o.get("state").equals("0") || !o.get("did").isEmpty()) throw new Refusal(0, "订单已被抢");
        o.put("did", d.id);
        o.put("state", "1");
        o.put("uname", d.name.isEmpty() ? d.phone : d.name);
        return ok("抢单成功", null);
    }

    private Reply driverPosition(Req r) {
        User d = usersById.get(r.p("did"));
        if (d == null) throw new Refusal(0, "司机不存在");
        return ok("ok", profileOf(d));
    }

    private Reply updateLocation(Req r) {
        User u = caller(r, "uid");
        double[] p = latLng(r.p("nowloc"));
        u.loc = p[0] + "," + p[1];
        return ok("ok", null);
    }

    private Reply teamPhoneList(Req r) {
        List<String> phones = teamPhones.get(r.p("carteam"));
        if (phones == null) throw new Refusal(0, "车队不存在");
        List<Object> list = new ArrayList<>();
        for (String p : phones) list.add(map("phone", p));
        return ok("ok", list);
    }

    private Reply teamList(Req r) {
        if (!lines.containsKey(r.p("lineid"))) throw new Refusal(0, "线路不存在");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> t : teams.values()) if (teamLines.get(t.get("id")).contains(r.p("lineid"))) list.add(t);
        return ok("ok", pageOf(r, list));
    }

    /** The page of list that r asks for, PAGE_SIZE a page; pages count from 1 (the app's first page). */
    private static List<Object> pageOf(Req r, List<Object> list) {
        int page = r.p("page").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(r.p("page"))) : 1;
        int from = Math.min((page - 1) * PAGE_SIZE, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + PAGE_SIZE, list.size())));
    }

    private Reply driverRoutes(Req r) {
        User u = caller(r, "uid");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> route : routes.values()) if (route.get("uid").equals(u.id)) list.add(routeView(route));
        return ok("ok", list);
    }

    private Reply addRoute(Req r) {
        User u = caller(r, "uid");
        if (u.iscert != 2) throw new Refusal(0, "请先完成司机认证");
        String name = required(r, "name", "请给线路起个名字");
        latLng(r.p("startxy"));
        latLng(r.p("endxy"));
        if (r.p("startaddr").isEmpty() || r.p("endaddr").isEmpty()) throw new Refusal(0, "请选择起点和终点");
        if (!r.p("book_time").matches("([01]\\d|2[0-3]):[0-5]\\d")) throw new Refusal(0, "出发时间无效");
        String id = String.valueOf(nextRoute++);
        routes.put(id, map("id", id, "uid", u.id, "name", name, "book_time", r.p("book_time"), "startaddr",
                r.p("startaddr"), "endaddr", r.p("endaddr"), "startxy", r.p("startxy"), "endxy", r.p("endxy")));
        return ok("发布成功", null);
    }

    private Reply deleteRoutes(Req r) {
        int removed = 0;
        for (String id : splitList(r.p("lid"))) if (routes.remove(id) != null) removed++;
        if (removed == 0) throw new Refusal(0, "线路不存在");
        return ok("删除成功", null);
    }

    /**
     * Open share-ride orders (otype 0, state 0, no driver, not the route owner's own) whose start and
     * end both lie within 30 km of the route's start and end; newest first, at most 9 (the app pages
     * by repeating the request, so a full page of 10 would be shown twice).
     */
    private Reply routeOrders(Req r) {
        Map<String, String> route = routes.get(r.p("sf_lid"));
        if (route == null) throw new Refusal(0, "线路不存在");
        double[] rs = latLng(route.get("startxy")), re = latLng(route.get("endxy"));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> o : orders.values()) {
            if (!o.get("otype").equals("0") || !o.get("state").equals("0") || !o.get("did").isEmpty()
                    || o.get("uid").equals(route.get("uid"))) continue;
            if (distanceKm(rs, latLng(o.get("startxy"))) <= 30 && distanceKm(re, latLng(o.get("endxy"))) <= 30)
                list.add(0, o);
        }
        return ok("ok", new ArrayList<>(list.subList(0, Math.min(9, list.size()))));
    }

    /**
     * Creates a payment deal for an arrived order (state 3) and answers with what the payment SDK
     * needs. Nothing is paid here: the order turns "4" only on the payment notice (setOrderState),
     * except for ptype "0", paid at once from the passenger's balance.
     */
    private Reply createPayDeal(Req r) {
        Map<String, String> o = findOrder(r.p("oid"));
        String state = o.get("state");
        if (state.equals("4") || state.equals("5")) throw new Refusal(0, "订单已支付");
        if (!state.equals("3")) throw new Refusal(0, "订单未完成，暂不能支付");
        String deal = "PD" + System.currentTimeMillis() + o.get("oid"), amount = o.get("pay");
        String nonce = Long.toHexString(RANDOM.nextLong());
        switch (r.p("ptype")) {
            case "0": {
                User passenger = usersById.get(o.get("uid"));
                long cents = new BigDecimal(amount.isEmpty() ? "0" : amount).movePointRight(2).longValue();
                if (passenger == null || cents > passenger.balanceCents) throw new Refusal(0, "余额不足");
                passenger.balanceCents -= cents;
                payDeals.put(o.get("oid"), "余额");
                changeState(o.get("oid"), "4", true);
                return ok("支付成功", null);
            }
            case "2": {
                payDeals.put(o.get("oid"), "支付宝");
                String order = "out_trade_no=" + deal + "&total_amount=" + amount + "&subject=订单" + o.get("oid");
                return ok("ok", map("result", order + "&sign=" + hash(nonce, order)));
            }
            case "1": {
                payDeals.put(o.get("oid"), "微信");
                String ts = String.valueOf(System.currentTimeMillis() / 1000);
                Map<String, String> w = map("appid", data.getProperty("pay.wx.appid", ""), "partnerid",
                        data.getProperty("pay.wx.partnerid", ""), "prepayid", deal, "noncestr", nonce,
                        "timestamp", ts, "package", "Sign=WXPay");
                w.put("sign", hash(nonce, w.toString()));
                return ok("ok", w);
            }
            default:
                payDeals.put(o.get("oid"), "银联");
                return ok("ok", map("tn", deal));
        }
    }

    private Reply withdraw(Req r) {
        User u = caller(r, "uid");
        String account = required(r, "payaccount", "请填写收款账户");
        String kind = r.p("ptype").equals("2") ? "支付宝" : r.p("ptype").equals("1") ? "微信" : "";
        if (kind.isEmpty()) throw new Refusal(0, "请选择账户类型");
        required(r, "payee_real_name", "请填写收款人姓名");
        if (!r.p("amount").matches("\\d{1,9}(\\.\\d{1,2})?")) throw new Refusal(0, "提现金额无效");
        long cents = new BigDecimal(r.p("amount")).movePointRight(2).longValue();
        if (cents <= 0) throw new Refusal(0, "提现金额无效");
        if (cents > u.balanceCents) throw new Refusal(0, "余额不足");
        u.balanceCents -= cents;
        bill(u, "提现至" + account, kind, -cents);
        return ok("提现申请已提交", null);
    }

    /** The caller's bills, newest first, PAGE_SIZE a page; pages count from 1 (the app's first page). */
    private Reply bills(Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> b : caller(r, "uid").bills) list.add(0, b);
        int page = r.p("page").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(r.p("page"))) : 1;
        int from = Math.min((page - 1) * PAGE_SIZE, list.size());
        return ok("ok", new ArrayList<>(list.subList(from, Math.min(from + PAGE_SIZE, list.size()))));
    }

    /**
     * A recharge deal for the app's recharge order (order_id) and payment channel (filling_type 2 Alipay,
     * 3 UnionPay, 4 WeChat): what the payment SDK needs. Nothing is paid here and no balance changes.
     */
    private Reply recharge(Req r) {
        String order = required(r, "order_id", "充值订单不存在");
        String deal = "RC" + System.currentTimeMillis() + order, nonce = Long.toHexString(RANDOM.nextLong());
        switch (r.p("filling_type")) {
            case "2": {
                String info = "out_trade_no=" + deal + "&subject=充值" + order;
                return ok("ok", map("result", info + "&sign=" + hash(nonce, info)));
            }
            case "3": return ok("ok", map("tn", deal));
            case "4": {
                Map<String, String> w = map("appid", data.getProperty("pay.wx.appid", ""), "partnerid",
                        data.getProperty("pay.wx.partnerid", ""), "prepayid", deal, "noncestr", nonce,
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
                w.put("sign", hash(nonce, w.toString()));
                return ok("ok", w);
            }
            default: throw new Refusal(0, "不支持的支付方式");
        }
    }

    private Reply profile(Req r) {
        long userId = 0;
        if (!r.p("uid").isEmpty()) userId = Long.parseLong(caller(r, "uid").id);
        String session = Long.toHexString(RANDOM.nextLong());
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("mec_ip", data.getProperty("profile.mec_ip", ""));
        p.put("mec_port", Integer.parseInt(data.getProperty("profile.mec_port", "0")));
        p.put("mid", "0");
        p.put("mid_hash", 0);
        p.put("lps_ip", data.getProperty("profile.lps_ip", ""));
        p.put("lps_port", Integer.parseInt(data.getProperty("profile.lps_port", "0")));
        p.put("session", session);
        p.put("session_hash", (long) session.hashCode());
        p.put("last_get_session_date", now());
        p.put("last_get_msg_date", now());
        p.put("push_service_type", Integer.parseInt(data.getProperty("profile.push_service_type", "0")));
        p.put("client_type", Integer.parseInt(data.getProperty("profile.client_type", "0")));
        p.put("user_id", userId);
        return ok("ok", p);
    }

    /* ------------------------------------------------------------------ rules and helpers */

    private static Reply ok(String msg, Object result) { return new Reply(200, msg, result); }

    /** The calling account named by uid/did: 0 when missing, 1011 unknown or kicked, 1999 banned. */
    private User caller(Req r, String key) {
        String id = r.p(key);
        if (id.isEmpty()) throw new Refusal(0, "请先登录");
        User u = usersById.get(id);
        if (u == null) throw new Refusal(1011, "账号不存在，请重新登录");
        if (u.banned) throw new Refusal(1999, "账号已被封禁");
        if (u.kicked) throw new Refusal(1011, "账号已在其他设备登录");
        return u;
    }

    private static String phone(Req r) {
        String phone = r.p("phonenum");
        if (!phone.matches("1\\d{10}")) throw new Refusal(0, "手机号格式不正确");
        return phone;
    }

    private static String password(String pwd) {
        if (!pwd.matches("[0-9a-zA-Z]{6,20}")) throw new Refusal(0, "密码须为6-20位字母或数字");
        return pwd;
    }

    /** An SMS code is single-use, lives 10 minutes and dies after 5 wrong tries. */
    private void checkSms(String phone, String code) {
        String[] sent = smsCodes.get(phone);
        if (sent == null || System.currentTimeMillis() > Long.parseLong(sent[1])) throw new Refusal(0, "验证码已失效，请重新获取");
        if (!sent[0].equals(code)) {
            sent[2] = String.valueOf(Integer.parseInt(sent[2]) + 1);
            if (Integer.parseInt(sent[2]) >= 5) smsCodes.remove(phone);
            throw new Refusal(0, "验证码错误");
        }
        smsCodes.remove(phone);
    }

    private static void setPassword(User u, String password) {
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        u.salt = hex(salt);
        u.hash = hash(u.salt, password);
    }

    private static String hash(String salt, String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** The login reply: the app keeps id (its uid), username, pass (here the password hash), iscert. */
    private static Map<String, Object> account(User u) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", u.id);
        a.put("uid", u.id);
        a.put("username", u.phone);
        a.put("phonenum", u.phone);
        a.put("pass", u.hash);
        a.put("iscert", u.iscert);
        a.put("type", u.usertype.matches("\\d{1,3}") ? Integer.parseInt(u.usertype) : 0);
        a.put("create_time", u.createTime);
        return a;
    }

    /** The user record (DriverBean) returned by userinfo and gloc; every field a string. */
    private static Map<String, String> profileOf(User u) {
        return map("id", u.id, "uid", u.id, "name", u.name, "phonenum", u.phone, "sex", u.sex, "age", u.age,
                "addr", u.addr, "pic", u.pic, "cardid", u.cardid, "cardfontpic", u.cardfontpic, "cardbackpic",
                u.cardbackpic, "drivercard", u.drivercard, "driverlicense", u.driverlicense, "carcard", u.carcard,
                "cartype", u.cartype, "loc", u.loc);
    }

    private static Map<String, String> routeView(Map<String, String> route) {
        Map<String, String> v = new LinkedHashMap<>(route);
        v.remove("uid");
        return v;
    }

    private void bill(User u, String content, String type, long cents) {
        u.bills.add(map("id", String.valueOf(nextBill++), "content", content, "type", type, "time", now(),
                "amount", (cents >= 0 ? "+" : "-") + money(Math.abs(cents))));
    }

    private static String required(Req r, String key, String msg) {
        if (r.p(key).isEmpty()) throw new Refusal(0, msg);
        return r.p(key);
    }

    private static String idNumber(Req r) {
        String id = r.p("cardid").toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) throw new Refusal(0, "身份证号码格式不正确");
        return id;
    }

    /** A field naming one or more (comma-separated) paths that this server's uploads hold. */
    private String stored(Req r, String key, String msg) {
        List<String> paths = splitList(r.p(key));
        if (paths.isEmpty()) throw new Refusal(0, msg);
        for (String p : paths) if (!uploads.containsKey(p)) throw new Refusal(0, msg);
        return r.p(key);
    }

    /** Keeps the multipart `file` part if it is an image; returns its relative path. */
    private String store(Req r, String folder) {
        Part f = r.files.get("file");
        if (f == null || f.bytes.length == 0) throw new Refusal(0, "请选择图片");
        String ext = imageExt(f);
        if (ext == null) throw new Refusal(0, "只能上传图片");
        String path = "uploads/" + (folder.isEmpty() ? "" : folder + "/") + (nextUpload++) + "." + ext;
        uploads.put(path, new Part(f.filename, ext.equals("jpg") ? "image/jpeg" : "image/" + ext, f.bytes));
        return path;
    }

    private static String imageExt(Part f) {
        byte[] b = f.bytes;
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpg";
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
        if (b.length > 12 && b[0] == 'R' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "webp";
        Matcher m = Pattern.compile("\\.(jpe?g|png|gif|webp)$", Pattern.CASE_INSENSITIVE).matcher(f.filename == null ? "" : f.filename);
        if (m.find()) return m.group(1).toLowerCase().replace("jpeg", "jpg");
        String type = f.contentType == null ? "" : f.contentType.toLowerCase();
        if (type.startsWith("image/")) return type.contains("png") ? "png" : type.contains("gif") ? "gif" : "jpg";
        return null;
    }

    /** "lat,lng" with lat in [-90,90] and lng in [-180,180]. */
    private static double[] latLng(String s) {
        String[] f = s.split(",");
        try {
            double lat = Double.parseDouble(f[0].trim()), lng = Double.parseDouble(f[1].trim());
            if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) return new double[]{lat, lng};
        } catch (RuntimeException ignored) {
        }
        throw new Refusal(0, "坐标无效");
    }

    private static double distanceKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String money(long cents) { return BigDecimal.valueOf(cents, 2).toPlainString(); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static List<String> splitList(String s) {
        List<String> out = new ArrayList<>();
        for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }

    private static void log(String s) { System.out.println("[yidao-server] " + s); }

    /** The APK named by version.url: a stand-in payload of exactly version.size bytes. */
    private synchronized byte[] apkBytes() {
        if (apk == null) {
            apk = new byte[(int) Long.parseLong(data.getProperty("version.size", "0"))];
            byte[] head = ("stand-in payload for " + data.getProperty("version.file_name", "")).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(head, 0, apk, 0, Math.min(head.length, apk.length));
        }
        return apk;
    }

    /** server-data.properties: from the class path, else beside the source or class file, else under cwd. */
    private static Properties loadData() throws IOException {
        String name = "server-data.properties";
        InputStream in = YiDaoServer.class.getResourceAsStream(name);
        if (in == null) {
            List<File> candidates = new ArrayList<>();
            String source = System.getProperty("jdk.launcher.sourcefile");
            if (source != null) candidates.add(new File(new File(source).getAbsoluteFile().getParentFile(), name));
            candidates.add(new File("stubs/server/com/peltelio/yidaocar/server/" + name));
            candidates.add(new File(name));
            for (File f : candidates) if (in == null && f.isFile()) in = new FileInputStream(f);
        }
        if (in == null) throw new IOException(name + " not found on the class path or beside the source");
        Properties p = new Properties();
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            p.load(reader);
        }
        return p;
    }

    private static final String AGREEMENT = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>用户注册协议</title></head><body>\n"
            + "<h3>用户注册协议</h3>\n"
            + "<p>1. 注册时请使用本人手机号，并妥善保管账号和密码。</p>\n"
            + "<p>2. 请如实填写乘车、寄件信息；司机须通过实名与驾驶资格认证后方可接单。</p>\n"
            + "<p>3. 订单费用以下单时显示的价格为准，行程结束后支付。</p>\n"
            + "<p>4. 我们仅为提供服务使用您的手机号、位置和认证资料。</p>\n"
            + "</body></html>\n";

    /* ------------------------------------------------------------------ JSON writer */

    /** Writes null, String, Number, Boolean, Map and Collection values as JSON. */
    static final class Json {
        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        static void write(Object v, StringBuilder sb) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    string(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof Collection) {
                sb.append('[');
                boolean first = true;
                for (Object x : (Collection<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(x, sb);
                }
                sb.append(']');
            } else {
                string(v.toString(), sb);
            }
        }

        static void string(String s, StringBuilder sb) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /* ------------------------------------------------------------------ form and multipart bodies */

    static final class Forms {
        /** application/x-www-form-urlencoded, UTF-8. */
        static void parseUrlEncoded(String body, Map<String, String> out) {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    throw new Refusal(0, "请求参数格式错误");
                }
            }
        }

        /** multipart/form-data: parts with a filename go to files, the others to params. */
        static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, Part> files) {
            String boundary = param(contentType, "boundary");
            if (boundary == null || boundary.isEmpty()) throw new Refusal(0, "请求格式错误");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            if (pos < 0) throw new Refusal(0, "请求格式错误");
            pos += delim.length;
            while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
                pos = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
                if (pos < 2 || headEnd < 0) throw new Refusal(0, "请求格式错误");
                String name = null, filename = null, type = null;
                for (String h : new String(body, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                    int colon = h.indexOf(':');
                    if (colon < 0) continue;
                    String hn = h.substring(0, colon).trim().toLowerCase(), hv = h.substring(colon + 1).trim();
                    if (hn.equals("content-disposition")) {
                        name = param(hv, "name");
                        filename = param(hv, "filename");
                    } else if (hn.equals("content-type")) {
                        type = hv;
                    }
                }
                int start = headEnd + 4, end = indexOf(body, next, start);
                if (end < 0) throw new Refusal(0, "请求格式错误");
                byte[] content = Arrays.copyOfRange(body, start, end);
                if (name != null) {
                    if (filename != null) {
                        files.put(name, new Part(filename, type, content));
                    } else {
                        String cs = type == null ? null : param(type, "charset");
                        params.put(name, new String(content, cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs)));
                    }
                }
                pos = end + next.length;
            }
        }

        /** A parameter of a header value: name="x" or name=x. */
        static String param(String header, String name) {
            Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
            return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
        }

        static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
