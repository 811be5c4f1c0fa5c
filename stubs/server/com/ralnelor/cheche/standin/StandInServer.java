/*
 * Stand-in for the app's server (the car-insurance backend the app calls), which cannot be had:
 * the REST API under RootApiUrl (…/v1.3/), the quote push WebSocket at
 * ws://{WebSocketUri}/sp/subscribe, and the web root RootWebUrl (event and coupon pages as plain
 * HTML, placeholder images as solid-colour PNGs, uploaded photos). State is kept in memory and
 * the work is done for real: SMS login codes (printed on the console, the stand-in's SMS
 * gateway), users known by the cc.uuid of their User-Agent JSON, cars, addresses, coupons,
 * appointments, feedbacks, quotes priced by QuoteRule and pushed per insurer, quote records,
 * orders with payment, cancel, photo upload, amendment and e-policies.
 * Payment gateways and the insurers' back offices are not here: their notices (paid, policy
 * issued, price amended) are the methods notifyPaid, issuePolicy and amendOrder, for tests.
 *
 * Tests: StandInServer.get() starts one server per JVM on free loopback ports and sets the JVM
 * system properties RootApiUrl, RootWebUrl and WebSocketUri that util/Constants reads.
 * By hand: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *          -Dexec.mainClass=com.ralnelor.cheche.standin.StandInServer
 * (HTTP on 8080, the WebSocket on 8081).
 */
package com.ralnelor.cheche.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandInServer {

    private static final String API = "/v1.3/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] ORDER_STATUS = {"", "等待付款", "创建", "出单中", "已配送", "订单完成", "订单取消",
            "核保失败", "订单过期", "退款成功", "退款中"};

    private static StandInServer instance;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final QuotePush push;
    private final ExecutorService pushQueue;
    private final String apiUrl;
    private final String webUrl;
    private final String webSocketUri;
    private boolean verbose;

    // ---- 内存中的状态 ----
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, JsonObject> registry = new HashMap<String, JsonObject>();
    private final Map<String, QuoteRule.Quote> quotes = new HashMap<String, QuoteRule.Quote>();
    private final Map<String, Coupon> discountGifts = new HashMap<String, Coupon>();
    private final Map<Integer, Record> records = new HashMap<Integer, Record>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, List<String>> feedbacks = new LinkedHashMap<String, List<String>>();
    private long nextId = 1;
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());

    static final class User {
        final String mobile;
        final List<JsonObject> cars = new ArrayList<JsonObject>();
        final List<JsonObject> addresses = new ArrayList<JsonObject>();
        final List<Coupon> coupons = new ArrayList<Coupon>();
        final List<JsonObject> appointments = new ArrayList<JsonObject>();
        final Set<String> redeemed = new HashSet<String>();
        final List<String> uploads = new ArrayList<String>();

        User(String mobile) {
            this.mobile = mobile;
        }
    }

    static final class Coupon {
        String id;
        Reference.GiftKind kind;
        String reason;
        LocalDate expireDate;
        int status = 1;
        String owner;
    }

    static final class Record {
        int id;
        QuoteRule.Quote quote;
        String mobile;
    }

    static final class Payment {
        int type;
        int status = 1;
        LocalDateTime createTime;
        double amount;
    }

    static final class Image {
        String group;
        String desc;
        int id;
        String name;
        String sample;
        int status;
        String url;
        byte[] bytes;
    }

    static final class Order {
        String orderNo;
        String mobile;
        QuoteRule.Quote quote;
        QuoteRule.Quote original;
        JsonObject deliveryAddress;
        String insuredName;
        String insuredIdNo;
        int status;
        int channel;
        LocalDateTime createTime;
        LocalDateTime expireTime;
        final List<Coupon> gifts = new ArrayList<Coupon>();
        double paidAmount;
        Double amendAmount;
        boolean amended;
        final List<Payment> payments = new ArrayList<Payment>();
        boolean insureFailure;
        boolean paid;
        String policyNo;
        String compulsoryPolicyNo;
        final List<Image> images = new ArrayList<Image>();
    }

    private StandInServer(String host, int port, int wsPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(daemon("stand-in-http")));
        http.start();
        push = new QuotePush(host, wsPort);
        push.start();
        long deadline = System.currentTimeMillis() + 10000;
        while (push.getPort() == 0 && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (push.getPort() == 0) {
            throw new IOException("WebSocket server did not start");
        }
        pushQueue = Executors.newSingleThreadExecutor(daemon("stand-in-push"));
        int httpPort = http.getAddress().getPort();
        apiUrl = "http://" + host + ":" + httpPort + API;
        webUrl = "http://" + host + ":" + httpPort + "/";
        webSocketUri = host + ":" + push.getPort();
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** 每个 JVM 只启动一个替身服务器（本机空闲端口），并设置 App 读取的三个系统属性。 */
    public static synchronized StandInServer get() {
        if (instance == null) {
            try {
                instance = new StandInServer("127.0.0.1", 0, 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            instance.setProperties();
        }
        return instance;
    }

    /** 手动运行：参数为 HTTP 端口（默认 8080），WebSocket 用下一个端口。 */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server;
        synchronized (StandInServer.class) {
            server = new StandInServer("127.0.0.1", port, port + 1);
            instance = server;
        }
        server.verbose = true;
        server.setProperties();
        System.out.println("RootApiUrl=" + server.apiUrl);
        System.out.println("RootWebUrl=" + server.webUrl);
        System.out.println("WebSocketUri=" + server.webSocketUri);
        Thread.currentThread().join();
    }

    private void setProperties() {
        System.setProperty("RootApiUrl", apiUrl);
        System.setProperty("RootWebUrl", webUrl);
        System.setProperty("WebSocketUri", webSocketUri);
    }

    // =====================================================================================
    // 测试用：读取状态、后台通知（只用 JDK 类型）
    // =====================================================================================

    /** 最近发给该手机、尚未用于登录的验证码；没有为 null。 */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** 该手机号当前是否有设备登录着。 */
    public synchronized boolean isLoggedIn(String mobile) {
        return sessions.containsValue(mobile);
    }

    /** 该用户的订单号，按状态（1..10）筛选，新的在前；status 为 0 时全部。 */
    public synchronized List<String> orders(String mobile, int status) {
        List<String> result = new ArrayList<String>();
        for (Order o : ordersOf(mobile)) {
            if (status == 0 || o.status == status) {
                result.add(o.orderNo);
            }
        }
        return result;
    }

    /** 一个订单的全部信息（与 orders/{orderNo} 的 data 相同），没有为 null。 */
    public synchronized Map<String, Object> order(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) {
            return null;
        }
        refresh(o);
        return toJdkMap(orderJson(o));
    }

    public synchronized List<Map<String, Object>> cars(String mobile) {
        return toJdkList(users.containsKey(mobile) ? users.get(mobile).cars : new ArrayList<JsonObject>());
    }

    public synchronized List<Map<String, Object>> addresses(String mobile) {
        return toJdkList(users.containsKey(mobile) ? users.get(mobile).addresses : new ArrayList<JsonObject>());
    }

    public synchronized List<Map<String, Object>> coupons(String mobile) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (users.containsKey(mobile)) {
            for (Coupon c : users.get(mobile).coupons) {
                refresh(c);
                list.add(couponJson(c));
            }
        }
        return toJdkList(list);
    }

    public synchronized List<Map<String, Object>> appointments(String mobile) {
        return toJdkList(users.containsKey(mobile) ? users.get(mobile).appointments : new ArrayList<JsonObject>());
    }

    /** 该手机号提交的意见反馈内容（未登录且未带手机号的在 "" 名下）。 */
    public synchronized List<String> feedbacks(String mobile) {
        List<String> list = feedbacks.get(mobile == null ? "" : mobile);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** 该用户上传过的文件：“字段名:文件名”，订单照片为“订单号/照片id:文件名”。 */
    public synchronized List<String> uploadedFiles(String mobile) {
        return users.containsKey(mobile) ? new ArrayList<String>(users.get(mobile).uploads) : new ArrayList<String>();
    }

    /** 这台设备开着的报价推送连接数。 */
    public int pushConnections(String device) {
        return push.connections(device);
    }

    /** 下一次这样的请求（接口路径加查询，如 "companies?area=440100"）失败（HTTP 503），如同网络出错。 */
    public void failNext(String call) {
        failing.add(call);
    }

    /** 可用的兑换码。 */
    public List<String> exchangeCodes() {
        return new ArrayList<String>(Reference.EXCHANGE_CODES.keySet());
    }

    /** 时间流逝：该券的有效期改为昨天，之后按已过期（4）列出。 */
    public synchronized void expireCoupon(String couponId) {
        couponById(couponId).expireDate = LocalDate.now().minusDays(1);
    }

    /** 支付平台的到账通知：待支付的款项记为已付，新订单转为出单中（3）。 */
    public synchronized void notifyPaid(String orderNo) {
        Order o = requireOrder(orderNo);
        if (!payable(o)) {
            throw new IllegalStateException("order " + orderNo + " is not awaiting payment, status " + o.status);
        }
        Payment p = pendingPayment(o);
        p.status = 2;
        p.createTime = LocalDateTime.now();
        if (o.amendAmount != null) {
            o.amendAmount = null;
        } else {
            o.paid = true;
            o.status = 3;
        }
    }

    /** 保险公司出单：已支付的订单得到保单号，订单完成（5），可查电子保单。 */
    public synchronized void issuePolicy(String orderNo) {
        Order o = requireOrder(orderNo);
        if (!o.paid || (o.status != 3 && o.status != 4)) {
            throw new IllegalStateException("order " + orderNo + " is not paid and issuing, status " + o.status);
        }
        String stamp = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        if (o.quote.baseTotal() > 0) {
            o.policyNo = "PDAA" + stamp + digits(8);
        }
        if (o.quote.field("compulsoryPremium") != null) {
            o.compulsoryPolicyNo = "PDZA" + stamp + digits(8);
        }
        o.status = 5;
    }

    /**
     * 保险公司改价：按改动后的险种方案（键同 InsurancePackage 的字段，如 "theft" -> true）重新报价。
     * 贵了记一笔待补缴（amendAmount），便宜了记一笔已退款。返回新旧保费之差。
     */
    public synchronized double amendOrder(String orderNo, Map<String, Object> packageChanges) {
        Order o = requireOrder(orderNo);
        refresh(o);
        if (o.status < 1 || o.status > 3) {
            throw new IllegalStateException("order " + orderNo + " cannot be amended, status " + o.status);
        }
        JsonObject pkg = o.quote.insurancePackage.deepCopy();
        for (Map.Entry<String, Object> change : packageChanges.entrySet()) {
            pkg.add(change.getKey(), gson.toJsonTree(change.getValue()));
        }
        QuoteRule.Quote q = QuoteRule.price(o.quote.auto, pkg, o.quote.insurer, o.quote.city, LocalDate.now());
        q.key = newKey();
        quotes.put(q.key, q);
        double diff = QuoteRule.round(q.total() - o.quote.total());
        if (o.original == null) {
            o.original = o.quote;
        }
        o.quote = q;
        o.amended = true;
        if (diff > 0) {
            o.amendAmount = diff;
            Payment p = new Payment();
            p.type = 2;
            p.createTime = LocalDateTime.now();
            p.amount = diff;
            o.payments.add(p);
        } else if (diff < 0) {
            Payment p = new Payment();
            p.type = 3;
            p.status = 2;
            p.createTime = LocalDateTime.now();
            p.amount = -diff;
            o.payments.add(p);
        }
        return diff;
    }

    // =====================================================================================
    // HTTP
    // =====================================================================================

    /** 一个请求：方法、路径段、查询参数、请求体、设备。 */
    static final class Req {
        String method;
        String[] path;
        Map<String, String> query = new HashMap<String, String>();
        String contentType;
        byte[] body;
        String device;

        String q(String name) {
            return query.get(name);
        }

        int qInt(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        boolean is(String method, String... pattern) {
            if (!this.method.equals(method) || path.length != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }

        JsonObject json() {
            if (body == null || body.length == 0) {
                return new JsonObject();
            }
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    /** 接口的回答：{code, message, data}。 */
    static final class Reply {
        final int code;
        final String message;
        final JsonElement data;

        Reply(int code, String message, JsonElement data) {
            this.code = code;
            this.message = message;
            this.data = data == null ? JsonNull.INSTANCE : data;
        }
    }

    static Reply ok(JsonElement data) {
        return new Reply(200, "成功", data);
    }

    static Reply fail(int code, String message) {
        return new Reply(code, message, null);
    }

    /** 拒绝请求：抛出时带着回答，由 api() 交回。 */
    static final class Refused extends RuntimeException {
        final Reply reply;

        Refused(Reply reply) {
            super(reply.message, null, false, false);
            this.reply = reply;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Req r = new Req();
            r.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String rawPath = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    if (!r.query.containsKey(key)) {
                        r.query.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                    }
                }
            }
            r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            r.body = readAll(exchange.getRequestBody());
            r.device = deviceOf(exchange.getRequestHeaders().getFirst("User-Agent"));
            if (verbose) {
                System.out.println("[请求] " + r.method + " " + exchange.getRequestURI());
            }
            if (rawPath.startsWith(API) && failing.remove(rawPath.substring(API.length()) + (rawQuery == null ? "" : "?" + rawQuery))) {
                send(exchange, 503, "text/plain;charset=UTF-8", new byte[0]);
            } else if (rawPath.startsWith(API)) {
                r.path = segments(rawPath.substring(API.length()));
                Reply reply;
                synchronized (this) {
                    reply = api(r);
                }
                if (reply == null) {
                    reply = fail(404, "没有这个接口");
                    send(exchange, 404, "application/json;charset=UTF-8", WebRoot.utf8(envelope(reply)));
                } else {
                    send(exchange, 200, "application/json;charset=UTF-8", WebRoot.utf8(envelope(reply)));
                }
            } else {
                r.path = segments(rawPath);
                web(exchange, r);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(exchange, 500, "application/json;charset=UTF-8", WebRoot.utf8(envelope(fail(500, "服务器错误"))));
        }
    }

    private String envelope(Reply reply) {
        JsonObject o = new JsonObject();
        o.addProperty("code", reply.code);
        o.addProperty("message", reply.message);
        o.add("data", reply.data);
        return gson.toJson(o);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String[] segments(String path) {
        List<String> list = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                list.add(decode(s));
            }
        }
        return list.toArray(new String[0]);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** User-Agent 是 DeviceUuidUtils.getAgent 生成的 JSON，设备由其中的 cc.uuid 认定；取不到为 ""。 */
    static String deviceOf(String agent) {
        if (agent == null) {
            return "";
        }
        try {
            JsonElement e = JsonParser.parseString(agent);
            if (e.isJsonObject() && e.getAsJsonObject().has("cc.uuid") && !e.getAsJsonObject().get("cc.uuid").isJsonNull()) {
                return e.getAsJsonObject().get("cc.uuid").getAsString();
            }
        } catch (RuntimeException ignored) {
            // 不是 JSON 的 User-Agent（如网络库默认值）不认作设备
        }
        return "";
    }

    /** 当前请求的登录用户，没有为 null。 */
    private User userOf(Req r) {
        String mobile = r.device.isEmpty() ? null : sessions.get(r.device);
        return mobile == null ? null : user(mobile);
    }

    /** 当前请求的登录用户；没有时回答“请先登录”。 */
    private User loggedIn(Req r) {
        User u = userOf(r);
        if (u == null) {
            throw new Refused(fail(40001, "请先登录"));
        }
        return u;
    }

    private User user(String mobile) {
        User u = users.get(mobile);
        if (u == null) {
            u = new User(mobile);
            users.put(mobile, u);
        }
        return u;
    }

    // =====================================================================================
    // 接口
    // =====================================================================================

    private Reply api(Req r) {
        try {
            return route(r);
        } catch (Refused e) {
            return e.reply;
        }
    }

    private Reply route(Req r) {
        if (r.is("GET", "areas", "list")) {
            return areaList();
        } else if (r.is("GET", "areas")) {
            return areaTree();
        } else if (r.is("GET", "companies")) {
            return companies(r);
        } else if (r.is("GET", "companies", "*", "areas")) {
            return companyAreas(r);
        } else if (r.is("GET", "marketings", "*", "marketing")) {
            return areaMarketings(r);
        } else if (r.is("GET", "marketings", "*", "area")) {
            return marketingAreas(r);
        } else if (r.is("GET", "module", "resource")) {
            return resources(r);
        } else if (r.is("GET", "module", "basebanner")) {
            return banner(r);
        } else if (r.is("GET", "system", "count")) {
            return insuredCount();
        } else if (r.is("GET", "users", "sendValidationCodeForLogin")) {
            return sendCode(r);
        } else if (r.is("GET", "users", "login")) {
            return login(r);
        } else if (r.is("GET", "users", "logout")) {
            return logout(r);
        } else if (r.is("GET", "users", "auto")) {
            return userCars(r);
        } else if (r.is("GET", "users", "current", "autos")) {
            return userCarByPlate(r);
        } else if (r.is("GET", "users", "address")) {
            return addressList(r);
        } else if (r.is("DELETE", "users", "address")) {
            return deleteAddress(r);
        } else if (r.is("POST", "users", "addressAddOrUpdates")) {
            return saveAddress(r);
        } else if (r.is("GET", "autos", "license")) {
            return licenseLookup(r);
        } else if (r.is("POST", "autos") || r.is("PUT", "autos")) {
            return saveCar(r);
        } else if (r.is("DELETE", "autos", "*")) {
            return deleteCar(r);
        } else if (r.is("GET", "autos", "supplementInfo")) {
            return areaSupplementInfo(r);
        } else if (r.is("GET", "quotes", "insurancepackage", "default")) {
            return ok(defaultPackage());
        } else if (r.is("POST", "quotes", "default")) {
            return quote(r);
        } else if (r.is("POST", "quotes", "*", "discount", "*")) {
            return discount(r);
        } else if (r.is("POST", "quotes")) {
            return saveQuoteRecord(r);
        } else if (r.is("PUT", "quotes", "*", "order")) {
            return createOrder(r);
        } else if (r.is("GET", "orders")) {
            return orderList(r);
        } else if (r.is("GET", "orders", "*")) {
            return orderDetail(r);
        } else if (r.is("GET", "orders", "*", "diff")) {
            return orderDiff(r);
        } else if (r.is("DELETE", "orders", "*")) {
            return cancelOrder(r);
        } else if (r.is("GET", "orders", "*", "images")) {
            return orderImages(r);
        } else if (r.is("POST", "orders", "*", "payment")) {
            return pay(r);
        } else if (r.is("GET", "dictionary", "cancelreasons")) {
            return cancelReasons();
        } else if (r.is("POST", "user", "upload", "binaryimage", "common")) {
            return uploadOrderImages(r);
        } else if (r.is("POST", "user", "upload", "binaryimage")) {
            return uploadLicence(r);
        } else if (r.is("GET", "bills", "*")) {
            return bill(r);
        } else if (r.is("GET", "bills")) {
            return billList(r);
        } else if (r.is("GET", "payments", "channels")) {
            return paymentChannels(r);
        } else if (r.is("GET", "gifts")) {
            return couponList(r);
        } else if (r.is("POST", "gifts", "exchange")) {
            return exchange(r);
        } else if (r.is("GET", "appointments")) {
            return appointmentList(r);
        } else if (r.is("POST", "feedbacks")) {
            return feedback(r);
        }
        return null;
    }

    // ---- 地区、保险公司、营销、首页 ----

    private JsonObject openArea(Reference.City c) {
        JsonObject o = QuoteRule.areaJson(c);
        o.addProperty("pinyin", c.pinyin);
        o.addProperty("simplePinyin", c.simplePinyin);
        o.addProperty("popularArea", c.popular);
        return o;
    }

    private Reply areaList() {
        JsonArray list = new JsonArray();
        for (Reference.City c : Reference.CITIES) {
            list.add(openArea(c));
        }
        JsonObject data = new JsonObject();
        data.add("areaList", list);
        return ok(data);
    }

    private Reply areaTree() {
        JsonArray provinces = new JsonArray();
        for (String[] row : Reference.AREA_TREE) {
            JsonObject province = node(Integer.parseInt(row[0]), row[1]);
            JsonArray cities = new JsonArray();
            for (int i = 2; i < row.length; i++) {
                String[] parts = row[i].split("\\|");
                String[] head = parts[0].split(":");
                JsonObject city = node(Integer.parseInt(head[0]), head[1]);
                JsonArray counties = new JsonArray();
                for (int j = 1; j < parts.length; j++) {
                    String[] county = parts[j].split(":");
                    counties.add(node(Integer.parseInt(county[0]), county[1]));
                }
                city.add("children", counties);
                cities.add(city);
            }
            province.add("children", cities);
            provinces.add(province);
        }
        JsonObject data = new JsonObject();
        data.add("areaList", provinces);
        return ok(data);
    }

    private static JsonObject node(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private Reply companies(Req r) {
        int area = r.qInt("area", 0);
        if (Reference.city(area) == null) {
            return fail(40000, "该地区暂未开通");
        }
        boolean renew = "true".equals(r.q("renew"));
        JsonArray list = new JsonArray();
        for (Reference.Insurer insurer : Reference.INSURERS) {
            if (insurer.sellsIn(area) && (!renew || insurer.renew)) {
                JsonObject o = QuoteRule.companyJson(insurer, webUrl);
                // 排序等级初值：等待报价
                o.addProperty("rank", "6");
                list.add(o);
            }
        }
        return ok(list);
    }

    private Reply companyAreas(Req r) {
        Reference.Insurer insurer = insurerOf(r.path[1]);
        if (insurer == null) {
            return fail(40004, "没有这家保险公司");
        }
        JsonArray list = new JsonArray();
        for (Reference.City c : Reference.CITIES) {
            if (insurer.sellsIn(c.id)) {
                list.add(openArea(c));
            }
        }
        return ok(list);
    }

    private static Reference.Insurer insurerOf(String id) {
        try {
            return Reference.insurer(Long.parseLong(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String eventUrl() {
        return webUrl + "events/" + Reference.MARKETING_CODE + ".html";
    }

    private JsonObject marketingJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("code", Reference.MARKETING_CODE);
        o.addProperty("name", Reference.MARKETING_NAME);
        o.addProperty("url", eventUrl());
        o.addProperty("activityTypeId", Reference.MARKETING_TYPE);
        o.add("insuranceCompanyId", JsonNull.INSTANCE);
        boolean involved = false;
        if (u != null) {
            for (Coupon c : u.coupons) {
                involved |= c.reason.equals(marketingReason());
            }
        }
        o.addProperty("involved", involved);
        return o;
    }

    private static String marketingReason() {
        return "活动：" + Reference.MARKETING_NAME;
    }

    private Reply areaMarketings(Req r) {
        JsonArray list = new JsonArray();
        if (Reference.MARKETING_AREAS.contains(Integer.parseInt(r.path[1]))) {
            list.add(marketingJson(userOf(r)));
        }
        return ok(list);
    }

    private Reply marketingAreas(Req r) {
        if (!Reference.MARKETING_CODE.equals(r.path[1])) {
            return fail(40004, "没有这个活动");
        }
        JsonArray list = new JsonArray();
        for (int id : Reference.MARKETING_AREAS) {
            list.add(openArea(Reference.city(id)));
        }
        return ok(list);
    }

    private Reply resources(Req r) {
        JsonObject data = new JsonObject();
        for (String key : r.q("keys").split(",")) {
            JsonArray list = new JsonArray();
            if (key.equals("COMPANY")) {
                for (Reference.Insurer insurer : Reference.INSURERS) {
                    list.add(topic(webUrl + "images/logo-" + insurer.id + ".png", insurer.name, ""));
                }
            } else {
                for (String[] row : Reference.HOME_RESOURCES.get(key)) {
                    list.add(topic(row[0].isEmpty() ? null : webUrl + "images/" + row[0] + ".png", row[1], row[2]));
                }
            }
            data.add(key, list);
        }
        return ok(data);
    }

    private static JsonObject topic(String iconUrl, String title, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("iconUrl", iconUrl);
        o.addProperty("title", title);
        o.addProperty("content", content);
        return o;
    }

    private Reply banner(Req r) {
        int area = r.qInt("areaId", 0);
        JsonObject o = new JsonObject();
        if (Reference.MARKETING_CODE.equals(r.q("marketingCode")) && Reference.MARKETING_AREAS.contains(area)) {
            o.addProperty("action", "LINK");
            o.addProperty("title", Reference.MARKETING_NAME);
            o.addProperty("linkUrl", eventUrl());
            o.add("popImg", JsonNull.INSTANCE);
            o.addProperty("banner", webUrl + "images/banner-marketing.png");
        } else {
            o.addProperty("action", "POP");
            o.addProperty("title", "如何填写车辆信息");
            o.add("linkUrl", JsonNull.INSTANCE);
            o.addProperty("popImg", webUrl + "images/pop-elements.png");
            o.addProperty("banner", webUrl + "images/banner-base.png");
        }
        return ok(o);
    }

    /** 投保用户数：有已支付订单的不同用户。 */
    private Reply insuredCount() {
        Set<String> insured = new HashSet<String>();
        for (Order o : orders.values()) {
            if (o.paid) {
                insured.add(o.mobile);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("insured", insured.size());
        return ok(data);
    }

    // ---- 登录 ----

    private Reply sendCode(Req r) {
        String mobile = r.q("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(40000, "手机号格式不正确");
        }
        String code = digits(6);
        smsCodes.put(mobile, code);
        System.out.println("[短信] " + mobile + " 的登录验证码：" + code);
        return new Reply(200, "验证码已发送", null);
    }

    private Reply login(Req r) {
        String mobile = r.q("mobile");
        String code = r.q("validationCode");
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) {
            return fail(40002, "验证码错误");
        }
        if (r.device.isEmpty()) {
            return fail(40000, "缺少设备信息");
        }
        smsCodes.remove(mobile);
        sessions.put(r.device, mobile);
        user(mobile);
        return new Reply(200, "登录成功", null);
    }

    private Reply logout(Req r) {
        sessions.remove(r.device);
        return new Reply(200, "已退出登录", null);
    }

    // ---- 车辆 ----

    private Reply userCars(Req r) {
        User u = loggedIn(r);
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (int i = u.cars.size() - 1; i >= 0; i--) {
            list.add(u.cars.get(i));
        }
        return ok(page(list, r.qInt("page", 0), r.qInt("size", 10)));
    }

    private static JsonObject carByPlate(User u, String plate) {
        for (JsonObject car : u.cars) {
            String p = QuoteRule.value(car, "auto.licensePlateNo");
            if (p != null && plate != null && p.equalsIgnoreCase(plate.trim())) {
                return car;
            }
        }
        return null;
    }

    private Reply userCarByPlate(Req r) {
        User u = loggedIn(r);
        return ok(carByPlate(u, r.q("licensePlateNo")));
    }

    /** 车辆登记查询：登记过的车给出登记信息（车主须一致），没登记过的按车牌给出所在地区。 */
    private Reply licenseLookup(Req r) {
        String plate = r.q("licensePlateNo");
        String owner = r.q("owner");
        if (QuoteRule.isEmpty(plate)) {
            return fail(40000, "请填写车牌号");
        }
        plate = plate.trim().toUpperCase(Locale.ROOT);
        JsonObject known = registry.get(plate);
        if (known != null) {
            String knownOwner = QuoteRule.value(known, "auto.owner");
            if (owner != null && knownOwner != null && !knownOwner.equals(owner.trim())) {
                return fail(40000, "车主姓名与车辆登记信息不符");
            }
            JsonObject car = known.deepCopy();
            car.remove("id");
            return ok(car);
        }
        JsonObject car = new JsonObject();
        car.addProperty("licensePlateNo", plate);
        car.addProperty("owner", owner == null ? null : owner.trim());
        Reference.City city = Reference.cityOfPlate(plate);
        if (city != null) {
            car.add("area", QuoteRule.areaJson(city));
        }
        return ok(car);
    }

    private void register(JsonObject car) {
        String plate = QuoteRule.value(car, "auto.licensePlateNo");
        if (plate != null) {
            JsonObject copy = car.deepCopy();
            copy.remove("id");
            registry.put(plate.trim().toUpperCase(Locale.ROOT), copy);
        }
    }

    private Reply saveCar(Req r) {
        User u = loggedIn(r);
        JsonObject car = r.json();
        String plate = QuoteRule.value(car, "auto.licensePlateNo");
        if (QuoteRule.isEmpty(plate) || QuoteRule.isEmpty(QuoteRule.value(car, "auto.owner"))) {
            return fail(40000, "请填写车牌号和车主姓名");
        }
        car.addProperty("licensePlateNo", plate.trim().toUpperCase(Locale.ROOT));
        if (!car.has("area") || !car.get("area").isJsonObject()) {
            Reference.City city = Reference.cityOfPlate(plate);
            if (city != null) {
                car.add("area", QuoteRule.areaJson(city));
            }
        }
        JsonObject same = carByPlate(u, plate);
        if (r.method.equals("POST")) {
            if (same != null) {
                return fail(40000, "该车辆已添加");
            }
            car.addProperty("id", nextId++);
            u.cars.add(car);
        } else {
            long id = QuoteRule.number(car, "id");
            int index = indexOfId(u.cars, id);
            if (index < 0) {
                return fail(40004, "没有这辆车");
            }
            if (same != null && QuoteRule.number(same, "id") != id) {
                return fail(40000, "该车牌号已在其他车辆中使用");
            }
            car.addProperty("id", id);
            u.cars.set(index, car);
        }
        register(car);
        return ok(car);
    }

    private Reply deleteCar(Req r) {
        User u = loggedIn(r);
        int index = indexOfId(u.cars, Long.parseLong(r.path[1]));
        if (index < 0) {
            return fail(40004, "没有这辆车");
        }
        u.cars.remove(index);
        return new Reply(200, "已删除", null);
    }

    /** 列表中 id 为该值的一项的位置，没有为 -1。 */
    private static int indexOfId(List<JsonObject> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (QuoteRule.number(list.get(i), "id") == id) {
                return i;
            }
        }
        return -1;
    }

    private Reply areaSupplementInfo(Req r) {
        JsonArray list = new JsonArray();
        Reference.City city = Reference.city(r.qInt("cityCode", 0));
        if (city != null) {
            for (String path : city.supplementInfo) {
                JsonObject o = new JsonObject();
                o.addProperty("fieldPath", path);
                list.add(o);
            }
        }
        return ok(list);
    }

    // ---- 地址 ----

    private Reply addressList(Req r) {
        User u = loggedIn(r);
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (int i = u.addresses.size() - 1; i >= 0; i--) {
            JsonObject a = u.addresses.get(i);
            if (QuoteRule.bool(a, "defaultAddress")) {
                list.add(0, a);
            } else {
                list.add(a);
            }
        }
        return ok(page(list, r.qInt("page", 0), r.qInt("size", 10)));
    }

    private Reply saveAddress(Req r) {
        User u = loggedIn(r);
        JsonObject body = r.json();
        String name = QuoteRule.string(body, "name");
        String mobile = QuoteRule.string(body, "mobile");
        String street = QuoteRule.string(body, "street");
        if (QuoteRule.isEmpty(name) || QuoteRule.isEmpty(mobile) || QuoteRule.isEmpty(street)) {
            return fail(40000, "请填写收货人、手机号和详细地址");
        }
        if (!mobile.matches("1\\d{10}")) {
            return fail(40000, "手机号格式不正确");
        }
        JsonObject address = new JsonObject();
        for (String key : new String[]{"name", "mobile", "province", "provinceName", "city", "cityName", "district",
                "districtName", "street"}) {
            address.add(key, body.has(key) ? body.get(key) : JsonNull.INSTANCE);
        }
        address.addProperty("defaultAddress", QuoteRule.bool(body, "defaultAddress"));
        if (body.has("id") && !body.get("id").isJsonNull()) {
            long id = QuoteRule.number(body, "id");
            int index = indexOfId(u.addresses, id);
            if (index < 0) {
                return fail(40004, "没有这个地址");
            }
            address.addProperty("id", id);
            if (!body.has("defaultAddress")) {
                address.addProperty("defaultAddress", QuoteRule.bool(u.addresses.get(index), "defaultAddress"));
            }
            u.addresses.set(index, address);
        } else {
            address.addProperty("id", nextId++);
            u.addresses.add(address);
        }
        boolean hasDefault = false;
        for (JsonObject a : u.addresses) {
            if (a != address && QuoteRule.bool(address, "defaultAddress")) {
                a.addProperty("defaultAddress", false);
            }
            hasDefault |= QuoteRule.bool(a, "defaultAddress");
        }
        if (!hasDefault) {
            address.addProperty("defaultAddress", true);
        }
        return ok(address);
    }

    private Reply deleteAddress(Req r) {
        User u = loggedIn(r);
        int index = indexOfId(u.addresses, QuoteRule.number(r.json(), "id"));
        if (index < 0) {
            return fail(40004, "没有这个地址");
        }
        JsonObject a = u.addresses.remove(index);
        if (QuoteRule.bool(a, "defaultAddress") && !u.addresses.isEmpty()) {
            u.addresses.get(u.addresses.size() - 1).addProperty("defaultAddress", true);
        }
        return new Reply(200, "已删除", null);
    }

    // ---- 报价 ----

    /** 默认险种方案。 */
    private static JsonObject defaultPackage() {
        JsonObject p = new JsonObject();
        p.addProperty("compulsory", true);
        p.addProperty("autoTax", true);
        p.addProperty("thirdPartyAmount", 500000);
        p.addProperty("thirdPartyIop", true);
        p.addProperty("damage", true);
        p.addProperty("damageIop", true);
        p.addProperty("theft", false);
        p.addProperty("theftIop", false);
        p.addProperty("engine", false);
        p.addProperty("engineIop", false);
        p.addProperty("glass", false);
        p.add("glassType", JsonNull.INSTANCE);
        p.addProperty("driverAmount", "10000");
        p.addProperty("driverIop", true);
        p.addProperty("passengerAmount", "10000");
        p.addProperty("passengerIop", true);
        p.addProperty("spontaneousLoss", false);
        p.addProperty("scratchAmount", "0");
        p.addProperty("scratchIop", false);
        p.add("uniqueString", JsonNull.INSTANCE);
        return p;
    }

    private Reply quote(Req r) {
        JsonObject body = r.json();
        JsonObject auto = body.getAsJsonObject("auto");
        JsonObject pref = body.getAsJsonObject("pref");
        Reference.City city = Reference.city((int) QuoteRule.number(pref, "areaId"));
        if (city == null) {
            return fail(40000, "该地区暂未开通");
        }
        List<Reference.Insurer> insurers = new ArrayList<Reference.Insurer>();
        for (JsonElement id : pref.getAsJsonArray("companyIds")) {
            Reference.Insurer insurer = id.isJsonPrimitive() ? insurerOf(id.getAsString()) : null;
            if (insurer != null && insurer.sellsIn(city.id)) {
                insurers.add(insurer);
            }
        }
        if (insurers.isEmpty()) {
            return fail(40000, "请选择本地区可投保的保险公司");
        }
        JsonObject pkg;
        if (body.has("insurancePackage") && body.get("insurancePackage").isJsonObject()) {
            pkg = body.getAsJsonObject("insurancePackage");
        } else {
            pkg = renewalPackage(QuoteRule.value(auto, "auto.licensePlateNo"));
        }
        User u = userOf(r);
        LocalDate today = LocalDate.now();

        if (QuoteRule.number(pref, "serverPush") == 1) {
            // 推送方式：先回答受理，再逐家推送报价进度和结果
            final String device = r.device;
            final List<String> messages = new ArrayList<String>();
            JsonElement flag = body.get("quoteFlag");
            for (Reference.Insurer insurer : insurers) {
                QuoteRule.Outcome out = QuoteRule.quote(auto, pkg, insurer, city, today);
                JsonObject company = QuoteRule.companyJson(insurer, webUrl);
                JsonObject stage = new JsonObject();
                stage.add("insuranceCompany", company);
                stage.addProperty("stage", "报价中...");
                messages.add(message(flag, "quote.stage", "success", stage));
                JsonObject data = new JsonObject();
                data.add("insuranceCompany", company);
                switch (out.code) {
                    case 200:
                        keep(out.quote);
                        messages.add(message(flag, "quote.result", "success", out.quote.resultJson(webUrl)));
                        if (Reference.MARKETING_AREAS.contains(city.id)) {
                            JsonArray list = new JsonArray();
                            list.add(marketingJson(u));
                            data.add("marketingList", list);
                            messages.add(message(flag, "quote.marketing", "success", data));
                        }
                        break;
                    case 2008:
                    case 2013:
                        data.add("supplementInfo", out.supplementInfo);
                        messages.add(message(flag, "quote.result", String.valueOf(out.code), data));
                        break;
                    case 2009:
                        appoint(u, auto);
                        messages.add(message(flag, "quote.result", "2009", data));
                        break;
                    default:
                        messages.add(message(flag, "quote.result", "fail", data));
                        break;
                }
            }
            pushQueue.execute(new Runnable() {
                @Override
                public void run() {
                    deliver(device, messages);
                }
            });
            return new Reply(200, "报价请求已受理", null);
        }

        // 直接回答一家保险公司的报价
        QuoteRule.Outcome out = QuoteRule.quote(auto, pkg, insurers.get(0), city, today);
        switch (out.code) {
            case 200:
                keep(out.quote);
                return ok(out.quote.resultJson(webUrl));
            case 2008:
            case 2013:
                return new Reply(out.code, out.message, out.supplementInfo);
            case 2009:
                appoint(u, auto);
                return fail(2009, out.message);
            default:
                return fail(out.code, out.message);
        }
    }

    private String message(JsonElement flag, String channel, String status, JsonObject data) {
        JsonObject o = new JsonObject();
        o.add("quoteFlag", flag);
        o.addProperty("channel", channel);
        o.addProperty("status", status);
        o.add("data", data);
        return gson.toJson(o);
    }

    /** 推送给设备；它的连接可能还在建立，稍等后再试。 */
    private void deliver(String device, List<String> messages) {
        for (int attempt = 0; attempt < 50; attempt++) {
            if (push.push(device, messages.get(0)) > 0) {
                for (int i = 1; i < messages.size(); i++) {
                    push.push(device, messages.get(i));
                }
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        System.out.println("[推送] 设备 " + device + " 没有连接，报价未送达");
    }

    private void keep(QuoteRule.Quote q) {
        q.key = newKey();
        quotes.put(q.key, q);
    }

    /** 续保方案：这辆车最近一张已付订单的方案，没有则为默认方案。 */
    private JsonObject renewalPackage(String plate) {
        Order last = null;
        for (Order o : orders.values()) {
            String p = QuoteRule.value(o.quote.auto, "auto.licensePlateNo");
            if (o.paid && p != null && p.equalsIgnoreCase(plate)) {
                last = o;
            }
        }
        return last != null ? last.quote.insurancePackage.deepCopy() : defaultPackage();
    }

    /** 未到期的车记一条预约（同一车牌只留最新的一条）。 */
    private void appoint(User u, JsonObject auto) {
        if (u == null) {
            return;
        }
        String plate = QuoteRule.value(auto, "auto.licensePlateNo");
        LocalDate start = QuoteRule.date(QuoteRule.value(auto, "auto.autoType.supplementInfo.commercialStartDate"));
        for (int i = u.appointments.size() - 1; i >= 0; i--) {
            if (plate != null && plate.equals(QuoteRule.string(u.appointments.get(i), "licensePlateNo"))) {
                u.appointments.remove(i);
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("createTime", LocalDateTime.now().format(TIME));
        a.addProperty("licensePlateNo", plate);
        a.addProperty("expireBefore", start == null ? null : start.toString());
        a.addProperty("contact", u.mobile);
        u.appointments.add(a);
    }

    private Reply discount(Req r) {
        QuoteRule.Quote q = quotes.get(r.path[1]);
        if (q == null) {
            return fail(40004, "报价已失效，请重新报价");
        }
        String code = r.path[3];
        if (!Reference.MARKETING_CODE.equals(code) || !Reference.MARKETING_AREAS.contains(q.city.id)) {
            return fail(40000, "该活动不适用于此报价");
        }
        double amount = Math.floor(q.baseTotal() * Reference.MARKETING_RATE);
        if (amount <= 0) {
            return fail(40000, "只投保交强险不参加此活动");
        }
        User u = userOf(r);
        Coupon gift = discountGifts.get(q.key + "|" + code);
        if (gift == null) {
            gift = new Coupon();
            gift.id = String.valueOf(nextId++);
            gift.kind = new Reference.GiftKind("活动立减", 1, "现金券", amount, amount, 0, 30);
            gift.reason = marketingReason();
            gift.expireDate = LocalDate.now().plusDays(gift.kind.days);
            discountGifts.put(q.key + "|" + code, gift);
        }
        if (u != null && gift.owner == null) {
            gift.owner = u.mobile;
            u.coupons.add(gift);
        }
        JsonObject data = new JsonObject();
        data.add("gift", couponJson(gift));
        data.addProperty("paidAmount", QuoteRule.money(q.total() - gift.kind.amount));
        return ok(data);
    }

    private Reply saveQuoteRecord(Req r) {
        User u = loggedIn(r);
        String key = QuoteRule.string(r.json(), "quoteRecordKey");
        QuoteRule.Quote q = key == null ? null : quotes.get(key);
        if (q == null) {
            return fail(40004, "报价已失效，请重新报价");
        }
        Record record = new Record();
        record.id = (int) nextId++;
        record.quote = q;
        record.mobile = u.mobile;
        records.put(record.id, record);
        JsonObject data = new JsonObject();
        data.addProperty("quoteRecordId", record.id);
        return ok(data);
    }

    // ---- 订单 ----

    private Reply createOrder(Req r) {
        User u = loggedIn(r);
        Record record;
        try {
            record = records.get(Integer.parseInt(r.path[1]));
        } catch (NumberFormatException e) {
            record = null;
        }
        if (record == null || !record.mobile.equals(u.mobile)) {
            return fail(40004, "没有这条报价记录");
        }
        QuoteRule.Quote q = record.quote;
        LocalDate today = LocalDate.now();
        LocalDate start = QuoteRule.date(QuoteRule.value(q.auto, "auto.autoType.supplementInfo.commercialStartDate"));
        if (start != null && start.isAfter(today.plusDays(QuoteRule.DAYS_AHEAD))) {
            appoint(u, q.auto);
            return fail(2009, "商业险距起保日超过" + QuoteRule.DAYS_AHEAD + "天，暂不能投保");
        }
        String plate = QuoteRule.value(q.auto, "auto.licensePlateNo");
        for (Order o : ordersOf(u.mobile)) {
            String p = QuoteRule.value(o.quote.auto, "auto.licensePlateNo");
            if (p != null && p.equalsIgnoreCase(plate) && o.status >= 1 && o.status <= 3) {
                return fail(2003, "该车辆已下单，不可重复下单");
            }
        }
        JsonObject body = r.json();
        if (!body.has("deliveryAddress") || !body.get("deliveryAddress").isJsonObject()) {
            return fail(40000, "请选择收货地址");
        }
        String insuredName = QuoteRule.string(body, "insuredName");
        String insuredIdNo = QuoteRule.string(body, "insuredIdNo");
        if (QuoteRule.isEmpty(insuredName)) {
            insuredName = QuoteRule.value(q.auto, "auto.owner");
        }
        if (QuoteRule.isEmpty(insuredIdNo)) {
            insuredIdNo = QuoteRule.value(q.auto, "auto.identity");
        }
        Coupon gift = null;
        String giftId = QuoteRule.string(body, "giftId");
        if (!QuoteRule.isEmpty(giftId)) {
            gift = findCoupon(u, giftId);
            if (gift == null || gift.status != 1) {
                return fail(40000, "优惠券不可用");
            }
            if (q.total() < gift.kind.minPremium) {
                return fail(40000, "订单金额未满足优惠券使用条件");
            }
        }

        Order o = new Order();
        o.orderNo = "O" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format(Locale.ROOT, "%06d", nextId++);
        o.mobile = u.mobile;
        o.quote = q;
        o.deliveryAddress = body.getAsJsonObject("deliveryAddress").deepCopy();
        o.insuredName = insuredName;
        o.insuredIdNo = insuredIdNo;
        o.channel = (int) QuoteRule.number(body.has("channel") && body.get("channel").isJsonObject()
                ? body.getAsJsonObject("channel") : new JsonObject(), "id");
        o.createTime = LocalDateTime.now().withNano(0);
        o.expireTime = o.createTime.plusHours(24);
        double reduce = gift != null && gift.kind.category == 1 ? gift.kind.amount : 0;
        o.paidAmount = QuoteRule.round(Math.max(0, q.total() - reduce));
        // 核保：被保险人须年满18周岁
        LocalDate birthday = QuoteRule.birthday(insuredIdNo);
        o.insureFailure = birthday != null && birthday.plusYears(18).isAfter(today);
        o.status = o.insureFailure ? 7 : 1;
        if (gift != null && !o.insureFailure) {
            gift.status = 3;
            if (gift.owner == null) {
                gift.owner = u.mobile;
                u.coupons.add(gift);
            }
            o.gifts.add(gift);
        }
        Payment p = new Payment();
        p.type = 1;
        p.createTime = o.createTime;
        p.amount = o.paidAmount;
        o.payments.add(p);
        for (Object[] group : Reference.imageGroups(q.premium("damage") > 0)) {
            for (Object[] row : (Object[][]) group[2]) {
                Image image = new Image();
                image.group = (String) group[0];
                image.desc = (String) group[1];
                image.id = (Integer) row[0];
                image.name = (String) row[1];
                image.sample = webUrl + "images/" + row[2] + ".png";
                o.images.add(image);
            }
        }
        orders.put(o.orderNo, o);
        if (carByPlate(u, plate) == null) {
            JsonObject car = q.auto.deepCopy();
            car.addProperty("id", nextId++);
            u.cars.add(car);
        }
        register(q.auto);

        JsonObject data = new JsonObject();
        data.addProperty("purchaseOrderNo", o.orderNo);
        data.addProperty("insureFailure", o.insureFailure);
        data.addProperty("paidAmount", QuoteRule.money(o.paidAmount));
        data.addProperty("createTime", o.createTime.format(TIME));
        data.addProperty("expireTime", o.expireTime.format(TIME));
        JsonObject insurance = new JsonObject();
        insurance.add("insuranceCompany", q.company(webUrl));
        data.add("insurance", insurance);
        return ok(data);
    }

    private Coupon findCoupon(User u, String id) {
        for (Coupon c : u.coupons) {
            if (c.id.equals(id)) {
                refresh(c);
                return c;
            }
        }
        for (Coupon c : discountGifts.values()) {
            if (c.id.equals(id) && c.owner == null) {
                refresh(c);
                return c;
            }
        }
        return null;
    }

    private List<Order> ordersOf(String mobile) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.mobile.equals(mobile)) {
                refresh(o);
                list.add(0, o);
            }
        }
        return list;
    }

    private Order requireOrder(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderNo);
        }
        return o;
    }

    /** 当前用户的订单，不是自己的视为没有。 */
    private Order orderOf(User u, String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null || !o.mobile.equals(u.mobile)) {
            return null;
        }
        refresh(o);
        return o;
    }

    /** 当前用户的订单；没有时回答 40004。 */
    private Order ownOrder(User u, String orderNo) {
        Order o = orderNo == null ? null : orderOf(u, orderNo);
        if (o == null) {
            throw new Refused(fail(40004, "没有这个订单"));
        }
        return o;
    }

    /** 超过支付期限的待付款订单过期，用掉的优惠券退回。 */
    private void refresh(Order o) {
        if (o.status == 1 && LocalDateTime.now().isAfter(o.expireTime)) {
            o.status = 8;
            releaseGifts(o);
        }
    }

    private void releaseGifts(Order o) {
        for (Coupon c : o.gifts) {
            c.status = 1;
            refresh(c);
        }
    }

    private void refresh(Coupon c) {
        if (c.status == 1 && c.expireDate.isBefore(LocalDate.now())) {
            c.status = 4;
        }
    }

    private static boolean payable(Order o) {
        return o.status == 1 || o.status == 2 || (o.amendAmount != null && o.status >= 1 && o.status <= 5);
    }

    /** 待付的款项：下单时记的支付，改价后记的补缴。 */
    private static Payment pendingPayment(Order o) {
        int type = o.amendAmount != null ? 2 : 1;
        for (Payment p : o.payments) {
            if (p.type == type && p.status == 1) {
                return p;
            }
        }
        return null;
    }

    /** 照片的总状态：还有没上传的为 0，都已上传（审核中）为 1。 */
    private static int imagesStatus(Order o) {
        for (Image image : o.images) {
            if (image.status == 0) {
                return 0;
            }
        }
        return 1;
    }

    private static JsonObject status(int id, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("status", text);
        return o;
    }

    private JsonObject orderJson(Order o) {
        QuoteRule.Quote q = o.quote;
        JsonObject po = new JsonObject();
        po.addProperty("orderNo", o.orderNo);
        po.addProperty("createTime", o.createTime.format(TIME));
        po.addProperty("paidAmount", QuoteRule.money(o.paidAmount));
        po.addProperty("amendAmount", o.amendAmount);
        po.add("auto", q.auto.deepCopy());
        po.add("status", status(o.status, ORDER_STATUS[o.status]));
        po.add("deliveryAddress", o.deliveryAddress.deepCopy());
        JsonArray gifts = new JsonArray();
        for (Coupon c : o.gifts) {
            gifts.add(couponJson(c));
        }
        po.add("gifts", gifts);
        JsonObject channel = new JsonObject();
        channel.addProperty("id", o.channel);
        po.add("channel", channel);
        JsonArray payments = new JsonArray();
        for (Payment p : o.payments) {
            JsonObject pj = new JsonObject();
            JsonObject type = new JsonObject();
            type.addProperty("id", p.type);
            type.addProperty("description", p.type == 1 ? "支付" : (p.type == 2 ? "补缴" : "退款"));
            pj.add("paymentType", type);
            pj.add("status", status(p.status, p.status == 2 ? (p.type == 3 ? "已退款" : "已支付") : "未支付"));
            pj.addProperty("createTime", p.createTime.format(TIME));
            pj.addProperty("amount", QuoteRule.money(p.amount));
            payments.add(pj);
        }
        po.add("payments", payments);
        po.addProperty("expireTime", o.expireTime.format(TIME));
        po.addProperty("orderAmended", o.amended);
        boolean showImages = o.status != 6 && o.status != 7 && o.status != 8;
        po.addProperty("needUploadImage", showImages && imagesStatus(o) == 0);
        po.addProperty("showImageTab", showImages);

        JsonObject order = new JsonObject();
        order.add("purchaseOrder", po);
        order.addProperty("companyId", q.insurer.id);
        order.add("insurancePackage", q.insurancePackage.deepCopy());
        if (q.baseTotal() > 0) {
            JsonObject insurance = policyPart(o.policyNo, q.commercialStart, o);
            insurance.addProperty("premium", QuoteRule.money(q.baseTotal()));
            order.add("insurance", insurance);
        } else {
            order.add("insurance", JsonNull.INSTANCE);
        }
        order.add("compulsoryInsurance", q.field("compulsoryPremium") != null
                ? policyPart(o.compulsoryPolicyNo, q.compulsoryStart, o) : JsonNull.INSTANCE);
        order.add("quoteRecord", q.recordJson(webUrl));
        order.addProperty("insureFailure", o.insureFailure);
        order.addProperty("paid", o.paid);
        return order;
    }

    private static JsonObject policyPart(String policyNo, LocalDate start, Order o) {
        JsonObject p = new JsonObject();
        p.addProperty("policyNo", policyNo);
        p.addProperty("effectiveDate", start.toString());
        p.addProperty("expireDate", start.plusYears(1).minusDays(1).toString());
        p.addProperty("valid", policyNo != null);
        p.addProperty("insuredName", o.insuredName);
        p.addProperty("insuredIdNo", o.insuredIdNo);
        return p;
    }

    private Reply orderList(Req r) {
        User u = loggedIn(r);
        Set<Integer> wanted = new HashSet<Integer>();
        for (String s : r.q("status").split(",")) {
            wanted.add(Integer.parseInt(s));
        }
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (Order o : ordersOf(u.mobile)) {
            if (wanted.contains(o.status)) {
                list.add(orderJson(o));
            }
        }
        return ok(page(list, r.qInt("page", 0), r.qInt("size", 10)));
    }

    private Reply orderDetail(Req r) {
        User u = loggedIn(r);
        return ok(orderJson(ownOrder(u, r.path[1])));
    }

    private Reply orderDiff(Req r) {
        User u = loggedIn(r);
        Order o = ownOrder(u, r.path[1]);
        if (!o.amended) {
            return fail(40004, "该订单没有改价");
        }
        JsonObject data = new JsonObject();
        data.add("originalQuoteRecord", o.original.recordJson(webUrl));
        data.add("newQuoteRecord", o.quote.recordJson(webUrl));
        return ok(data);
    }

    private Reply cancelOrder(Req r) {
        User u = loggedIn(r);
        Order o = ownOrder(u, r.path[1]);
        int reason = r.qInt("reasonId", 0);
        if (reason < 1 || reason > Reference.CANCEL_REASONS.length) {
            return fail(40000, "请选择取消原因");
        }
        if (o.status != 1 && o.status != 2) {
            return fail(40000, "该订单当前状态不能取消");
        }
        o.status = 6;
        releaseGifts(o);
        JsonObject data = new JsonObject();
        data.addProperty("message", "订单已取消");
        return ok(data);
    }

    private Reply cancelReasons() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < Reference.CANCEL_REASONS.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i + 1);
            o.addProperty("reason", Reference.CANCEL_REASONS[i]);
            list.add(o);
        }
        return ok(list);
    }

    private Reply orderImages(Req r) {
        User u = loggedIn(r);
        Order o = ownOrder(u, r.path[1]);
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (Image image : o.images) {
            if (group == null || !group.get("title").getAsString().equals(image.group)) {
                group = new JsonObject();
                group.addProperty("title", image.group);
                group.addProperty("desc", image.desc);
                group.add("images", new JsonArray());
                groups.add(group);
            }
            JsonObject i = new JsonObject();
            i.addProperty("id", image.id);
            i.addProperty("status", image.status);
            i.add("imgUrl", JsonNull.INSTANCE);
            i.addProperty("name", image.name);
            i.addProperty("url", image.url);
            i.addProperty("sampleUrl", image.sample);
            group.getAsJsonArray("images").add(i);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", imagesStatus(o));
        data.add("groupImages", groups);
        return ok(data);
    }

    private Reply uploadOrderImages(Req r) {
        User u = loggedIn(r);
        List<Part> parts = multipart(r);
        String orderNo = null;
        for (Part part : parts) {
            if (part.fileName == null && part.name.equals("orderNo")) {
                orderNo = new String(part.bytes, StandardCharsets.UTF_8).trim();
            }
        }
        Order o = ownOrder(u, orderNo);
        boolean saved = false;
        for (Part part : parts) {
            if (part.fileName == null) {
                continue;
            }
            for (Image image : o.images) {
                if (String.valueOf(image.id).equals(part.name)) {
                    image.bytes = part.bytes;
                    image.status = 1;
                    image.url = webUrl + "uploads/" + o.orderNo + "/" + image.id;
                    u.uploads.add(o.orderNo + "/" + image.id + ":" + part.fileName);
                    saved = true;
                }
            }
        }
        if (!saved) {
            return fail(40000, "没有收到照片");
        }
        return new Reply(200, "上传成功", null);
    }

    private Reply uploadLicence(Req r) {
        User u = loggedIn(r);
        Map<String, Part> files = new HashMap<String, Part>();
        for (Part part : multipart(r)) {
            if (part.fileName != null && part.bytes.length > 0) {
                files.put(part.name, part);
            }
        }
        if (!files.containsKey("ownerIdentityImg") || !files.containsKey("driverImg")) {
            return fail(40000, "请上传身份证和行驶证照片");
        }
        for (String name : new String[]{"ownerIdentityImg", "driverImg"}) {
            u.uploads.add(name + ":" + files.get(name).fileName);
        }
        return new Reply(200, "上传成功", null);
    }

    private JsonObject policyJson(Order o) {
        JsonObject order = orderJson(o);
        QuoteRule.Quote q = o.quote;
        JsonObject p = new JsonObject();
        p.add("insurance", order.get("insurance"));
        p.add("compulsoryInsurance", order.get("compulsoryInsurance"));
        p.add("insuranceCompany", q.company(webUrl));
        p.addProperty("orderNo", o.orderNo);
        p.add("auto", q.auto.deepCopy());
        JsonObject person = new JsonObject();
        person.addProperty("insuredName", o.insuredName);
        person.addProperty("insuredIdNo", o.insuredIdNo);
        p.add("insuredPerson", person);
        p.add("total", q.totalJson());
        p.addProperty("amount", QuoteRule.money(o.paidAmount));
        p.add("fields", q.fieldsJson());
        return p;
    }

    private Reply bill(Req r) {
        User u = loggedIn(r);
        Order o = orderOf(u, r.path[1]);
        if (o == null || o.status != 5) {
            return fail(40004, "该订单暂无电子保单");
        }
        return ok(policyJson(o));
    }

    private Reply billList(Req r) {
        User u = loggedIn(r);
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (Order o : ordersOf(u.mobile)) {
            if (o.status == 5) {
                list.add(policyJson(o));
            }
        }
        return ok(page(list, r.qInt("page", 0), r.qInt("size", 10)));
    }

    // ---- 支付 ----

    private Reply paymentChannels(Req r) {
        User u = loggedIn(r);
        Order o = ownOrder(u, r.q("orderNo"));
        if (!payable(o)) {
            return fail(40000, "订单当前不可支付");
        }
        JsonArray list = new JsonArray();
        for (int id : Reference.PAYMENT_CHANNELS) {
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            list.add(c);
        }
        return ok(list);
    }

    private Reply pay(Req r) {
        User u = loggedIn(r);
        Order o = ownOrder(u, r.path[1]);
        if (!payable(o)) {
            return fail(40000, "订单当前不可支付");
        }
        int channel = (int) QuoteRule.number(r.json(), "id");
        boolean known = false;
        for (int id : Reference.PAYMENT_CHANNELS) {
            known |= id == channel;
        }
        if (!known) {
            return fail(40000, "不支持的支付方式");
        }
        Payment p = pendingPayment(o);
        o.channel = channel;
        String amount = QuoteRule.money(p.amount);
        String subject = o.quote.insurer.name + "车险订单" + o.orderNo;
        switch (channel) {
            case 1: {
                // The order string carries only the order number, subject and amount, and its sign
                // is a plain SHA-256 hex digest of that string worked out here; it is not a
                // signature made with a merchant key as Alipay requires, so the real Alipay client
                // would not accept this string.
                String info = "out_trade_no=\"" + o.orderNo + "\"&subject=\"" + subject + "\"&total_fee=\"" + amount + "\"";
                return ok(new JsonPrimitive(info + "&sign=\"" + sha256(info) + "\""));
            }
            case 3:
                // The UnionPay transaction number is the current time to the second plus seven
                // random digits made up here, unlike the real flow, in which UnionPay issues the
                // number.
                return ok(new JsonPrimitive(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + digits(7)));
            case 4: {
                // Unlike real WeChat Pay, appId and partnerId are fixed values, prePayId is 20
                // random digits rather than an id issued by WeChat Pay, and paySign is the
                // upper-case SHA-256 of this object's JSON plus the amount rather than WeChat's
                // signing scheme.
                JsonObject data = new JsonObject();
                data.addProperty("appId", "YOUR_WX_APP_ID");
                data.addProperty("partnerId", "1900000109");
                data.addProperty("prePayId", "wx" + digits(20));
                data.addProperty("nonceString", Long.toHexString(random.nextLong()));
                data.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.addProperty("paySign", sha256(data.toString() + amount).toUpperCase(Locale.ROOT));
                return ok(data);
            }
            default: {
                // 线下支付：订单转为“创建”，等工作人员上门收款
                if (o.amendAmount == null) {
                    o.status = 2;
                }
                return new Reply(200, "已选择线下支付，工作人员将上门收款", null);
            }
        }
    }

    // ---- 优惠券、预约、反馈 ----

    private JsonObject couponJson(Coupon c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("reason", c.reason);
        o.addProperty("expireDate", c.expireDate.toString());
        o.addProperty("usageRuleDescription", c.kind.category == 4 ? "随保单寄送"
                : (c.kind.minPremium > 0 ? "订单满" + (long) c.kind.minPremium + "元可用" : "无使用门槛"));
        o.add("status", status(c.status, c.status == 1 ? "未使用" : (c.status == 3 ? "已使用" : "已过期")));
        String display = String.valueOf(c.kind.display);
        o.addProperty("giftDisplay", display.endsWith(".0") ? display.substring(0, display.length() - 2) : display);
        o.addProperty("giftAmount", QuoteRule.money(c.kind.amount));
        o.addProperty("giftDetailLink", webUrl + "gifts/" + c.id + ".html");
        JsonObject type = new JsonObject();
        type.addProperty("name", c.kind.name);
        type.addProperty("category", c.kind.category);
        type.addProperty("categoryName", c.kind.categoryName);
        o.add("giftType", type);
        return o;
    }

    private Reply couponList(Req r) {
        User u = loggedIn(r);
        boolean valid = "valid".equals(r.q("status"));
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (int i = u.coupons.size() - 1; i >= 0; i--) {
            Coupon c = u.coupons.get(i);
            refresh(c);
            if (!valid || c.status == 1) {
                list.add(couponJson(c));
            }
        }
        return ok(page(list, r.qInt("page", 0), r.qInt("size", 10)));
    }

    private Reply exchange(Req r) {
        User u = loggedIn(r);
        String code = QuoteRule.string(r.json(), "id");
        code = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        Reference.GiftKind kind = Reference.EXCHANGE_CODES.get(code);
        if (kind == null) {
            return fail(40000, "兑换码无效");
        }
        if (u.redeemed.contains(code)) {
            return fail(40000, "该兑换码已兑换过");
        }
        u.redeemed.add(code);
        Coupon c = new Coupon();
        c.id = String.valueOf(nextId++);
        c.kind = kind;
        c.reason = "兑换码兑换";
        c.expireDate = LocalDate.now().plusDays(kind.days);
        c.owner = u.mobile;
        u.coupons.add(c);
        JsonArray data = new JsonArray();
        data.add(couponJson(c));
        return ok(data);
    }

    private Reply appointmentList(Req r) {
        User u = loggedIn(r);
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (int i = u.appointments.size() - 1; i >= 0; i--) {
            list.add(u.appointments.get(i));
        }
        return ok(page(list, r.qInt("page", 0), r.qInt("size", 10)));
    }

    private Reply feedback(Req r) {
        JsonObject body = r.json();
        String content = QuoteRule.string(body, "content");
        if (QuoteRule.isEmpty(content)) {
            return fail(40000, "反馈内容不能为空");
        }
        String mobile = QuoteRule.string(body, "mobile");
        if (QuoteRule.isEmpty(mobile)) {
            User u = userOf(r);
            mobile = u == null ? "" : u.mobile;
        }
        List<String> list = feedbacks.get(mobile);
        if (list == null) {
            list = new ArrayList<String>();
            feedbacks.put(mobile, list);
        }
        list.add(content);
        return new Reply(200, "感谢您的反馈", null);
    }

    // =====================================================================================
    // 网站根目录：活动页、优惠券详情页、占位图片、上传的照片
    // =====================================================================================

    private void web(HttpExchange exchange, Req r) throws IOException {
        String[] p = r.path;
        byte[] bytes = null;
        String type = null;
        synchronized (this) {
            if (r.method.equals("GET") && p.length == 2 && p[0].equals("images") && p[1].endsWith(".png")) {
                int[] image = Reference.IMAGES.get(p[1].substring(0, p[1].length() - 4));
                if (image != null) {
                    bytes = WebRoot.solidPng(image[0], image[1], image[2]);
                    type = "image/png";
                }
            } else if (r.method.equals("GET") && p.length == 3 && p[0].equals("uploads")) {
                Order o = orders.get(p[1]);
                if (o != null) {
                    for (Image image : o.images) {
                        if (String.valueOf(image.id).equals(p[2]) && image.bytes != null) {
                            bytes = image.bytes;
                            type = WebRoot.contentType(image.bytes);
                        }
                    }
                }
            } else if (r.method.equals("GET") && p.length == 1 && p[0].equals("service.html")) {
                bytes = WebRoot.utf8(WebRoot.page("在线客服", new String[]{
                        "您好，请留下您的问题，客服会尽快回复。", "投保、支付、理赔的问题也可拨打客服电话。"}, null, null));
                type = "text/html;charset=UTF-8";
            } else if (r.method.equals("GET") && p.length == 2 && p[0].equals("events")
                    && p[1].equals(Reference.MARKETING_CODE + ".html")) {
                JsonObject action = new JsonObject();
                action.addProperty("name", "quote");
                JsonObject params = new JsonObject();
                params.addProperty("code", Reference.MARKETING_CODE);
                action.add("params", params);
                List<String> areas = new ArrayList<String>();
                for (int id : Reference.MARKETING_AREAS) {
                    areas.add(Reference.city(id).name);
                }
                bytes = WebRoot.utf8(WebRoot.page(Reference.MARKETING_NAME, new String[]{
                        "活动期间投保商业险，保费立减" + Math.round(Reference.MARKETING_RATE * 100) + "%。",
                        "参加地区：" + String.join("、", areas) + "。"}, "立即报价", action.toString()));
                type = "text/html;charset=UTF-8";
            } else if (r.method.equals("GET") && p.length == 2 && p[0].equals("gifts") && p[1].endsWith(".html")) {
                Coupon c = couponById(p[1].substring(0, p[1].length() - 5));
                if (c != null) {
                    refresh(c);
                    JsonObject j = couponJson(c);
                    bytes = WebRoot.utf8(WebRoot.page(c.kind.name, new String[]{
                            "面值：" + j.get("giftDisplay").getAsString() + "元",
                            "使用条件：" + j.get("usageRuleDescription").getAsString(),
                            "有效期至：" + j.get("expireDate").getAsString(),
                            "状态：" + j.getAsJsonObject("status").get("status").getAsString(),
                            "来源：" + c.reason}, null, null));
                    type = "text/html;charset=UTF-8";
                }
            }
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain;charset=UTF-8", WebRoot.utf8("404 没有这个页面"));
        } else {
            send(exchange, 200, type, bytes);
        }
    }

    private Coupon couponById(String id) {
        for (User u : users.values()) {
            for (Coupon c : u.coupons) {
                if (c.id.equals(id)) {
                    return c;
                }
            }
        }
        for (Coupon c : discountGifts.values()) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    // =====================================================================================
    // 工具
    // =====================================================================================

    /** 分页：{content, totalElements}。 */
    private static JsonObject page(List<JsonElement> all, int page, int size) {
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            content.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.addProperty("totalElements", all.size());
        return o;
    }

    /** multipart/form-data 的一段。 */
    static final class Part {
        String name;
        String fileName;
        byte[] bytes;
    }

    private static List<Part> multipart(Req r) {
        List<Part> parts = new ArrayList<Part>();
        if (r.contentType == null || !r.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            return parts;
        }
        String boundary = null;
        for (String piece : r.contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] body = r.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2;
            Part part = new Part();
            part.bytes = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                }
            }
            if (part.name != null) {
                parts.add(part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) {
                return piece.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private String newKey() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(nextId++);
    }

    private static String sha256(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** JSON 转为 JDK 类型：对象为 LinkedHashMap，数组为 ArrayList，数字为 Long 或 Double。 */
    private static Object toJdk(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            return toJdkMap(e.getAsJsonObject());
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(toJdk(item));
            }
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            if (d == Math.rint(d) && Math.abs(d) < 1e15 && !p.getAsString().contains(".")) {
                return (long) d;
            }
            return d;
        }
        return p.getAsString();
    }

    private static Map<String, Object> toJdkMap(JsonObject o) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            map.put(entry.getKey(), toJdk(entry.getValue()));
        }
        return map;
    }

    private static List<Map<String, Object>> toJdkList(List<JsonObject> list) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (JsonObject o : list) {
            result.add(toJdkMap(o));
        }
        return Collections.unmodifiableList(result);
    }
}
