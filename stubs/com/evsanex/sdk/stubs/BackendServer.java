/*
 * Stand-in for the SDK's back-end server: a small local HTTP server used by the
 * tests and the README example. It is not part of the SDK.
 *
 * Every answer is derived from what was sent and what this server stored
 * (SMS codes, users with their real-name data and bound third-party ids,
 * log records, orders). It listens on 127.0.0.1 only.
 */
package com.evsanex.sdk.stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class BackendServer {

    private static final String MCH_ID = "1900000109";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter COMPACT_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** A player account as the back end keeps it. */
    private static final class User {
        String uniqueId, phone, createTime;
        String gameUserId = "", unionId = "";
        int authType, age, isAdult, sex;

        JSONObject toJson() {
            return new JSONObject(true).fluentPut("unique_id", uniqueId).fluentPut("phone", phone)
                    .fluentPut("auth_type", authType).fluentPut("create_time", createTime)
                    .fluentPut("game_userid", gameUserId).fluentPut("age", age)
                    .fluentPut("is_adult", isAdult).fluentPut("sex", sex).fluentPut("unionid", unionId);
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByOpenId = new HashMap<>();
    private final Map<String, String> unionIdsByOpenId = new HashMap<>();
    private final Map<String, List<Map<String, String>>> logs = new HashMap<>();
    private final Map<String, Boolean> ordersPaid = new HashMap<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private JSONObject lastOrder;
    private int nextUserId = 10001;
    private int nextOrderId = 1;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving on the given port; 0 picks a free one. */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the back-end stand-in", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String smsText(String phone) {
        String code = smsCodes.get(phone);
        return code == null ? null : "【游戏】您的验证码是" + code + "，5分钟内有效。";
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized List<Map<String, String>> logs(String logstore) {
        return new ArrayList<>(logs.getOrDefault(logstore, List.of()));
    }

    public synchronized void markPaid(String platformOrderId) {
        if (ordersPaid.replace(platformOrderId, true) == null) {
            throw new IllegalArgumentException("unknown order " + platformOrderId);
        }
    }

    public synchronized JSONObject lastOrder() {
        return lastOrder == null ? null : lastOrder.clone();
    }

    public synchronized int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        boolean post = "POST".equals(ex.getRequestMethod());
        if (post) {
            params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        JSONObject reply;
        synchronized (this) {
            requestCounts.merge(path, 1, Integer::sum);
            reply = post ? answerPost(path, params) : answerGet(path, params);
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private JSONObject answerGet(String path, Map<String, String> p) {
        String[] parts = path.split("/");
        if (parts.length == 4 && parts[1].equals("logstores") && parts[3].equals("track")) {
            logs.computeIfAbsent(parts[2], k -> new ArrayList<>()).add(p);
            return new JSONObject();
        }
        return null;
    }

    private JSONObject answerPost(String path, Map<String, String> p) {
        return switch (path) {
            case "/play-platform/sms/sendSms" -> sendSms(p);
            case "/play-platform/user/Login" -> login(p);
            case "/play-platform/user/bindPhone" -> bindPhone(p);
            case "/play-platform/auth/realAuth" -> realAuth(p);
            case "/play-platform/wx/getOpenId" -> wxOpenId(p);
            case "/play-platform/douyin/getOpenId" -> douyinOpenId(p);
            case "/api/user/Binding" -> bindGameUser(p);
            case "/zfbpay/preGenOrder", "/wxpay/preGenOrder", "/sdbpay/preGenOrder",
                    "/tiktokpay/preGenOrder", "/wxpay/preH5Order" -> makeOrder(path, p);
            case "/zfbpay/AliCheckOrder", "/wxpay/wxCheckOrder", "/wxpay/WxH5CheckOrder" -> checkOrder(p);
            default -> null;
        };
    }

    // ---- login family: {"Code","Msg","Data"} ----

    private static JSONObject platform(int code, String msg, JSONObject data) {
        return new JSONObject(true).fluentPut("Code", code).fluentPut("Msg", code == 0 ? msg : "fail：" + msg)
                .fluentPut("Data", data == null ? new JSONObject() : data);
    }

    private static JSONObject fail(int code, String msg) {
        return platform(code, msg, null);
    }

    private static JSONObject ok(JSONObject data) {
        return platform(0, "success", data);
    }

    private JSONObject sendSms(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("1[0-9]{10}")) {
            return fail(1, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        return ok(null);
    }

    private boolean codeMatches(String phone, String code) {
        return phone != null && code != null && !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private User userByPhone(String phone) {
        return usersByPhone.computeIfAbsent(phone, ph -> {
            User u = new User();
            u.uniqueId = "u" + nextUserId++;
            u.phone = ph;
            u.createTime = LocalDateTime.now().format(TIME);
            usersById.put(u.uniqueId, u);
            return u;
        });
    }

    /** Finds a user by its own unique_id or by a bound third-party open id. */
    private User findUser(String id) {
        return usersById.getOrDefault(id, usersByOpenId.get(id));
    }

    private static void rememberUnionId(User u, String unionId) {
        if (unionId != null && !unionId.isEmpty()) {
            u.unionId = unionId;
        }
    }

    private JSONObject login(Map<String, String> p) {
        String id = p.getOrDefault("unique_id", "");
        User u;
        switch (p.getOrDefault("login_type", "")) {
            case "phone" -> {
                if (!codeMatches(id, p.get("code"))) {
                    return fail(2, "验证码错误");
                }
                u = userByPhone(id);
            }
            case "wx" -> {
                u = usersByOpenId.get(id);
                if (u == null) {
                    return fail(1, "请先绑定手机号");
                }
            }
            default -> {
                return fail(3, "不支持的登录方式");
            }
        }
        rememberUnionId(u, p.get("unionid"));
        return ok(u.toJson());
    }

    private JSONObject bindPhone(Map<String, String> p) {
        String phone = p.get("phone");
        if (!codeMatches(phone, p.get("code"))) {
            return fail(2, "验证码错误");
        }
        User u = userByPhone(phone);
        String openId = p.getOrDefault("unique_id", "");
        if (!openId.isEmpty()) {
            usersByOpenId.put(openId, u);
            rememberUnionId(u, unionIdsByOpenId.get(openId));
        }
        rememberUnionId(u, p.get("unionid"));
        return ok(u.toJson());
    }

    private JSONObject realAuth(Map<String, String> p) {
        User u = findUser(p.getOrDefault("unique_id", ""));
        if (u == null) {
            return fail(1, "用户不存在");
        }
        String name = p.getOrDefault("user_name", "").trim();
        String idCard = p.getOrDefault("idcard", "").toUpperCase();
        LocalDate birth = null;
        if (idCard.matches("[0-9]{17}[0-9X]")) {
            try {
                birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (DateTimeParseException e) {
                birth = null;
            }
        }
        LocalDate today = LocalDate.now();
        if (name.isEmpty() || birth == null || birth.isAfter(today)) {
            return fail(1, "身份证号格式错误");
        }
        u.authType = 1;
        u.age = Period.between(birth, today).getYears();
        u.isAdult = u.age >= 18 ? 1 : 2;
        u.sex = (idCard.charAt(16) - '0') % 2 == 1 ? 1 : 2;
        return ok(u.toJson());
    }

    private JSONObject wxOpenId(Map<String, String> p) {
        String code = p.getOrDefault("code", "");
        if (code.isEmpty()) {
            return fail(1, "code无效");
        }
        String openId = "o" + md5(p.getOrDefault("wx_appid", "") + ":" + code).substring(0, 16);
        String unionId = "un" + md5(code).substring(0, 16);
        unionIdsByOpenId.put(openId, unionId);
        return ok(new JSONObject(true).fluentPut("open_id", openId).fluentPut("unionid", unionId));
    }

    private JSONObject douyinOpenId(Map<String, String> p) {
        String token = p.getOrDefault("access_token", "");
        if (token.isEmpty()) {
            return fail(1, "token无效");
        }
        String openId = "dy" + md5(token).substring(0, 16);
        User u = usersById.getOrDefault(p.getOrDefault("unique_id", ""), usersByOpenId.get(openId));
        int ageType = u == null || u.authType == 0 ? 0 : u.isAdult == 1 ? 2 : 1;
        return ok(new JSONObject(true).fluentPut("open_id", openId).fluentPut("age_type", ageType));
    }

    private JSONObject bindGameUser(Map<String, String> p) {
        User u = findUser(p.getOrDefault("unique_id", ""));
        if (u == null) {
            return fail(1, "用户不存在");
        }
        String gameUserId = p.getOrDefault("game_userid", "");
        if (gameUserId.isEmpty()) {
            return fail(1, "game_userid不能为空");
        }
        u.gameUserId = gameUserId;
        return ok(u.toJson());
    }

    // ---- pay family: {"code","msg","data"} ----

    private static JSONObject pay(int code, String msg, JSONObject data) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg)
                .fluentPut("data", data == null ? new JSONObject() : data);
    }

    private JSONObject makeOrder(String path, Map<String, String> p) {
        String gameAppId = p.getOrDefault("gameAppId", "");
        String userId = p.getOrDefault("userId", "");
        if (gameAppId.isEmpty() || userId.isEmpty()) {
            return pay(1, "missing gameAppId or userId", null);
        }
        int n = nextOrderId++;
        String orderId = "P" + n;
        String threeOrderId = "T" + n;
        ordersPaid.put(orderId, false);
        JSONObject data = new JSONObject(true).fluentPut("platformOrderId", orderId)
                .fluentPut("threeOrderId", threeOrderId).fluentPut("GameAppId", gameAppId);
        String money = p.getOrDefault("payMoney", "");
        String product = p.getOrDefault("productName", "");
        switch (path) {
            case "/zfbpay/preGenOrder" -> data.fluentPut("UserId", userId).fluentPut("alipay",
                    "out_trade_no=" + enc(orderId) + "&total_amount=" + enc(money)
                    + "&subject=" + enc(product) + "&body=" + enc(p.getOrDefault("payDesc", "")));
            case "/wxpay/preGenOrder" -> {
                data.fluentPut("UserId", userId).fluentPut("MchId", MCH_ID).fluentPut("wxpay", "wx" + orderId)
                        .fluentPut("nonceStr", md5(orderId + random.nextLong()).substring(0, 16))
                        .fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder signed = new StringBuilder();
                new TreeMap<>(data).forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
                data.put("Sign", md5(signed.toString()).toUpperCase());
            }
            case "/sdbpay/preGenOrder" -> data.fluentPut("UserId", userId).fluentPut("mer_order_no", orderId)
                    .fluentPut("order_amt", money).fluentPut("goods_name", product)
                    .fluentPut("create_time", LocalDateTime.now().format(COMPACT_TIME));
            case "/tiktokpay/preGenOrder" -> data.fluentPut("UserId", userId).fluentPut("orderId", threeOrderId)
                    .fluentPut("notifyUrl", url() + "/tiktokpay/notify");
            default -> data.fluentPut("userId", userId).fluentPut("h5Url", // /wxpay/preH5Order
                    "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx" + orderId);
        }
        lastOrder = data;
        return pay(0, "ok", data.clone());
    }

    private JSONObject checkOrder(Map<String, String> p) {
        Boolean paid = ordersPaid.get(p.getOrDefault("platformOrderId", ""));
        return paid == null ? pay(2, "order not found", null) : paid ? pay(0, "paid", null) : pay(1, "unpaid", null);
    }

    // ---- helpers ----

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
