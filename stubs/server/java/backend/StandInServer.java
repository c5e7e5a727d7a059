/*
 * Stand-in for the app's backend (AppConfig's /api/v1/ calls, invite picture and pages, uploads)
 * and for its SMS gateway: every code "sent" is printed as "SMS to <mobile>: <code>" and kept for
 * in-process callers (lastSmsCode). In-memory state; seed data in backend/seed.json.
 * Run alone (after mvn test-compile and mvn dependency:build-classpath -Dmdep.outputFile=cp.txt):
 *   java -cp target/test-classes:$(cat cp.txt) backend.StandInServer [port]   (or -Dport=..., default 8089)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {

    static final String[] STATE_NAMES = {"未认证", "审核中", "已驳回", "已认证"};

    static class User {
        int id, score, state;
        String mobile, password, username, img = "", education = "", major = "", email = "", qq = "", province = "", city = "";
        Map<String, Object> realname, card;
        List<Map<String, Object>> addresses = new ArrayList<>(), messages = new ArrayList<>(), scores = new ArrayList<>(),
                exchanges = new ArrayList<>(), orders = new ArrayList<>();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> deviceCodes = new HashMap<>(), smsCodes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<Integer, Integer> stock = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8089);
        StandInServer s = start(port);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + s.port() + "/");
    }

    public static StandInServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new StandInServer(port);
    }

    private StandInServer(int port) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/backend/seed.json");
        if (in == null) throw new IOException("backend/seed.json not on the class path");
        seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement g : seed.getAsJsonArray("goods"))
            stock.put(g.getAsJsonObject().get("id").getAsInt(), g.getAsJsonObject().get("number").getAsInt());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Stand-in for the back office's review of a submitted real-name record: 2 rejects (with reason), 3 passes. */
    public synchronized void reviewRealname(String mobile, int state, String reason) {
        User u = userByMobile(mobile);
        u.state = state;
        u.realname.put("state", state);
        u.realname.put("reason", reason);
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            Map<String, String> p = new HashMap<>();
            Map<String, String[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) parseMultipart(body, ct, p, files);
            else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), p);
            Object reply;
            synchronized (this) {
                reply = route(path, base, p, files);
            }
            if (reply == null) {
                send(ex, 404, "text/plain;charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof Object[]) {
                Object[] r = (Object[]) reply;
                send(ex, 200, (String) r[0], (byte[]) r[1]);
            } else {
                send(ex, 200, "application/json;charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Text parts go to p; file parts go to files as {filename, bytes as ISO-8859-1 string}. */
    private static void parseMultipart(byte[] body, String ct, Map<String, String> p, Map<String, String[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(bm.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String headers = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher nm = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            if (!nm.find()) continue;
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fm.find()) files.put(nm.group(1), new String[]{fm.group(1), content});
            else p.put(nm.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- answers

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, Object> fail(String msg) {
        return m("code", 1, "msg", msg);
    }

    private static Map<String, Object> ok(String msg, Object data, String token) {
        return m("code", 0, "msg", msg, "data", data, "token", token);
    }

    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static int i(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(s(p, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static boolean isMobile(String m) {
        return m.matches("1\\d{10}");
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(random.nextInt(10));
        return b.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p) {
        int page = Math.max(1, i(p, "page", 1)), limit = Math.max(1, i(p, "limit", 10));
        int from = Math.min(all.size(), (page - 1) * limit);
        return m("totalPage", (all.size() + limit - 1) / limit, "page", page,
                "list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))));
    }

    private User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    private User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private String newToken(User u) {
        String t = md5(u.id + ":" + System.nanoTime() + ":" + random.nextLong());
        tokens.put(t, u);
        return t;
    }

    private static void message(User u, String title, String content) {
        u.messages.add(0, m("id", u.messages.size() + 1, "title", title, "content", content, "create_time", now(), "is_read", 0));
    }

    private static void points(User u, int delta, String title) {
        u.score += delta;
        u.scores.add(0, m("title", title, "score", delta, "create_time", now()));
    }

    private boolean smsOk(String mobile, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }

    private JsonObject find(String list, int id) {
        for (JsonElement e : seed.getAsJsonArray(list))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private String store(String base, String[] file) {
        String name = "f" + (nextId++) + "_" + file[0].replaceAll("[^A-Za-z0-9._-]", "");
        uploads.put(name, file[1].getBytes(StandardCharsets.ISO_8859_1));
        return base + "/upload/" + name;
    }

    private Object route(String path, String base, Map<String, String> p, Map<String, String[]> files) throws IOException {
        if (path.startsWith("/img/") && path.endsWith(".png")) return new Object[]{"image/png", solidPng(path)};
        if (path.startsWith("/upload/")) {
            String name = path.substring(8);
            byte[] b = uploads.get(name);
            if (b == null) return null;
            return new Object[]{b.length > 1 && b[1] == 'P' ? "image/png" : "image/jpeg", b};
        }
        String token = s(p, "token");
        User u = tokens.get(token);
        String t = u == null ? null : token;
        if (path.equals("/get_invite_img")) return u == null ? null : new Object[]{"image/png", invitePng(base, token, u)};
        if (path.equals("/invite")) return u == null ? null : html("邀请注册",
                "<p>邀请人ID：" + u.id + "</p><p>复制 &amp;&amp;" + u.id + " 后打开应用注册，双方均可获得积分。</p>");
        if (path.equals("/html/xieyi.html")) return html("用户协议",
                "<h3>用户协议</h3><p>1. 用户注册时应提供真实的手机号码并妥善保管密码。</p>"
                        + "<p>2. 社保代缴服务由用户选择的合作企业提供，费用以订单为准。</p>"
                        + "<p>3. 积分仅可在积分商城兑换商品，不可提现。</p>");
        if (!path.startsWith("/api/v1/")) return null;
        String api = path.substring(8);
        switch (api) {
            case "set_code":
                if (s(p, "deviceid").isEmpty() || s(p, "code").isEmpty()) return fail("参数错误");
                deviceCodes.put(s(p, "deviceid"), s(p, "code"));
                return ok("成功", null, t);
            case "get_code": {
                String remembered = deviceCodes.get(s(p, "deviceid")), mobile = s(p, "mobile");
                if (remembered == null || !s(p, "code").equals(md5(md5(remembered) + "shebaoappcode")))
                    return fail("验证失败");
                if (!mobile.matches("\\d{11}")) return fail("手机号格式错误");
                String code = digits(6);
                smsCodes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return ok("发送成功", null, t);
            }
            case "regist": {
                String mobile = s(p, "mobile"), pw = s(p, "password");
                if (!isMobile(mobile)) return fail("手机号格式错误");
                if (!smsOk(mobile, s(p, "code"))) return fail("验证码错误");
                if (pw.isEmpty()) return fail("请输入密码");
                if (!pw.equals(s(p, "password_confirmation"))) return fail("两次密码不一致");
                if (userByMobile(mobile) != null) return fail("该手机号已注册");
                smsCodes.remove(mobile);
                User n = new User();
                n.id = 10000 + users.size() + 1;
                n.mobile = mobile;
                n.password = pw;
                n.username = "用户" + mobile.substring(7);
                users.add(n);
                points(n, 100, "注册奖励");
                message(n, "欢迎加入", "注册成功，赠送您100积分。");
                User inviter = userById(i(p, "friend", 0));
                if (inviter != null) {
                    points(inviter, 50, "邀请好友奖励");
                    message(inviter, "邀请成功", "您邀请的用户" + n.id + "已注册，获得50积分。");
                }
                String nt = newToken(n);
                return ok("注册成功", m("token", nt), nt);
            }
            case "login/Account": {
                User x = userByMobile(s(p, "mobile"));
                if (x == null || !x.password.equals(s(p, "password"))) return fail("手机号或密码错误");
                String nt = newToken(x);
                return ok("登录成功", m("token", nt), nt);
            }
            case "find_password": {
                String mobile = s(p, "mobile"), pw = s(p, "password");
                User x = userByMobile(mobile);
                if (x == null) return fail("该手机号未注册");
                if (!smsOk(mobile, s(p, "code"))) return fail("验证码错误");
                if (pw.isEmpty() || !pw.equals(s(p, "password_confirmation"))) return fail("两次密码不一致");
                smsCodes.remove(mobile);
                x.password = pw;
                return ok("密码已重置", null, null);
            }
            case "index/get_city": {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("cities"))
                    l.add(m("id", e.getAsJsonObject().get("id").getAsInt(), "city", str(e.getAsJsonObject(), "city")));
                return ok("成功", l, t);
            }
            case "index/get_district": {
                List<Object> l = new ArrayList<>();
                int id = i(p, "id", 0);
                for (JsonElement e : seed.getAsJsonArray("provinces")) {
                    JsonObject pr = e.getAsJsonObject();
                    if (id == 0) l.add(m("id", pr.get("id").getAsInt(), "categoryname", str(pr, "name")));
                    else if (pr.get("id").getAsInt() == id) {
                        for (JsonElement c : pr.getAsJsonArray("cities"))
                            l.add(m("id", c.getAsJsonObject().get("id").getAsInt(), "categoryname", str(c.getAsJsonObject(), "name")));
                        return ok("成功", l, t);
                    }
                }
                return id == 0 ? ok("成功", l, t) : fail("地区不存在");
            }
            case "index/get_company": {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("companies")) {
                    JsonObject c = e.getAsJsonObject();
                    l.add(m("id", c.get("id").getAsInt(), "name", str(c, "name"), "customer_service", str(c, "customer_service"),
                            "service_tel", str(c, "service_tel"), "service_img", base + "/img/company" + c.get("id").getAsInt() + ".png"));
                }
                return ok("成功", l, t);
            }
            case "index/get_insurance_info": {
                JsonObject c = find("cities", i(p, "cid", 0));
                if (c == null) return fail("该城市暂未开通社保服务");
                Map<String, Object> range = range();
                List<Object> types = Arrays.<Object>asList(m("name", "养老保险", "type", 0), m("name", "医疗保险", "type", 1));
                Map<String, Object> d = m("yanglao_base", str(c, "yanglao_base"), "yanglao_base1", str(c, "yanglao_base1"),
                        "yanglao_month", str(c, "yanglao_month"), "yanglao_start_min", range.get("min"), "yanglao_start_max", range.get("max"),
                        "yanglao_end_min", range.get("min"), "yanglao_end_max", range.get("max"),
                        "yanglao_start_range_android", range.get("range"), "yanglao_end_range_android", range.get("range"),
                        "is_open", isOpen(c) ? 1 : 0, "percent_start", str(c, "percent_start"), "percent_end", str(c, "percent_end"),
                        "yiliao_base", str(c, "yiliao_base"), "yiliao_month", str(c, "yiliao_month"),
                        "yiliao_start_min", range.get("min"), "yiliao_start_max", range.get("max"),
                        "yiliao_end_min", range.get("min"), "yiliao_end_max", range.get("max"),
                        "yiliao_start_range_android", range.get("range"), "yiliao_end_range_android", range.get("range"),
                        "description", str(c, "description"), "insurance_list", types);
                return ok("成功", d, t);
            }
            case "goods/list": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("goods")) l.add(goodsRow(e.getAsJsonObject(), base));
                return ok("成功", page(l, p), t);
            }
            case "goods/info": {
                JsonObject g = find("goods", i(p, "id", 0));
                if (g == null) return fail("商品不存在");
                Map<String, Object> d = goodsRow(g, base);
                d.put("uscore", u == null ? 0 : u.score);
                return ok("成功", d, t);
            }
        }
        // everything below needs a user
        if (u == null) return fail("请先登录");
        switch (api) {
            case "user/edit_password": {
                String pw = s(p, "password");
                if (!u.password.equals(s(p, "old_password"))) return fail("原密码错误");
                if (pw.isEmpty() || !pw.equals(s(p, "password_confirmation"))) return fail("两次密码不一致");
                u.password = pw;
                return ok("修改成功", null, t);
            }
            case "user/edit_mobile": {
                String mobile = s(p, "mobile");
                if (!isMobile(mobile)) return fail("手机号格式错误");
                if (userByMobile(mobile) != null) return fail("该手机号已注册");
                if (!smsOk(u.mobile, s(p, "code1"))) return fail("原手机验证码错误");
                if (!smsOk(mobile, s(p, "code2"))) return fail("新手机验证码错误");
                smsCodes.remove(u.mobile);
                smsCodes.remove(mobile);
                u.mobile = mobile;
                tokens.values().removeAll(java.util.Collections.singleton(u));
                return ok("修改成功，请重新登录", null, null);
            }
            case "index/get_insurance_fee":
            case "index/order_insurance": {
                Object r = fee(u, p);
                if (r instanceof String) return fail((String) r);
                @SuppressWarnings("unchecked") Map<String, Object> d = (Map<String, Object>) r;
                if (api.equals("index/get_insurance_fee")) return ok("成功", d, t);
                String no = "SB" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + digits(4);
                // Random digits with no UnionPay order behind them; a real tn is issued by
                // UnionPay's order service, and its SDK pays only that.
                String tn = digits(21);
                Map<String, Object> o = m("id", nextId++, "order_no", no, "order_cn", no, "city", d.get("city"), "name", d.get("name"),
                        "card_no", d.get("card_no"), "cid", d.get("company"), "type", i(p, "type", 0), "type_name", d.get("type"),
                        "period", d.get("month"), "cb_month", d.get("month_num"), "cb_base", d.get("base"), "pay_ratio", d.get("ratio"),
                        "service_money", d.get("service_money"), "score", d.get("score"), "total", d.get("total"),
                        "total_fee", d.get("total_fee"), "fee", d.get("fee"), "pay", i(p, "pay", 1), "tn", tn,
                        "state", 0, "state_name", "待支付", "create_time", now());
                u.orders.add(0, o);
                message(u, "社保订单已提交", "订单" + no + "已提交，应付" + d.get("total") + "元。");
                return ok("下单成功", m("tn", tn, "id", o.get("id"), "order_no", no), t);
            }
            case "user/get_order":
                return ok("成功", page(u.orders, p), t);
            case "user/get_order_info":
                for (Map<String, Object> o : u.orders) if (o.get("id").equals(i(p, "id", 0))) return ok("成功", o, t);
                return fail("订单不存在");
            case "user/get_info":
                return ok("成功", m("id", u.id, "username", u.username, "mobile", u.mobile, "score", u.score, "img", u.img,
                        "state", u.state, "state_name", STATE_NAMES[u.state]), t);
            case "user/my_info":
                return ok("成功", m("education", u.education, "major", u.major, "email", u.email, "qq", u.qq, "img", u.img,
                        "province", u.province, "city", u.city), t);
            case "user/edit_info":
                u.education = s(p, "education");
                u.major = s(p, "major");
                u.email = s(p, "email");
                u.qq = s(p, "qq");
                u.province = s(p, "province");
                u.city = s(p, "city");
                if (files.containsKey("user_img")) u.img = store(base, files.get("user_img"));
                return ok("修改成功", null, t);
            case "user/real_name": {
                String name = s(p, "name"), no = s(p, "id_number");
                if (name.isEmpty()) return fail("请填写姓名");
                if (!no.matches("\\d{17}[\\dXx]")) return fail("身份证号格式错误");
                String c1 = files.containsKey("card_img1") ? store(base, files.get("card_img1")) : u.realname == null ? null : (String) u.realname.get("card1");
                String c2 = files.containsKey("card_img2") ? store(base, files.get("card_img2")) : u.realname == null ? null : (String) u.realname.get("card2");
                if (c1 == null || c2 == null) return fail("请上传身份证正反面照片");
                u.realname = m("name", name, "card_no", no.toUpperCase(), "card1", c1, "card2", c2, "state", 1, "reason", "",
                        "remark1", "身份证人像面", "remark2", "身份证国徽面");
                u.state = 1;
                return ok("提交成功", null, t);
            }
            case "user/yb_card": {
                String no = s(p, "yb_card_no"), bank = s(p, "yb_card_bank");
                JsonObject c = find("cities", i(p, "city", 0));
                if (no.isEmpty()) return fail("请填写银行卡号");
                if (bank.isEmpty()) return fail("请填写开户行");
                if (c == null) return fail("请选择城市");
                String img = files.containsKey("yb_card_img") ? store(base, files.get("yb_card_img")) : u.card == null ? null : (String) u.card.get("yb_card_img");
                if (img == null) return fail("请上传银行卡照片");
                u.card = m("id", u.card == null ? nextId++ : u.card.get("id"), "yb_card_no", no, "yb_card_bank", bank, "yb_card_img", img,
                        "yb_card_city", str(c, "city"), "yb_card_city_id", c.get("id").getAsInt(), "yb_card_state", 1, "yb_reason", "",
                        "remark1", "请上传银行卡正面照片", "remark2", "审核通过后用于社保扣款");
                return ok("提交成功", null, t);
            }
            case "user/get_card_info":
                return ok("成功", u.realname, t);
            case "user/get_yb_card_info":
                return ok("成功", u.card, t);
            case "user/get_message":
                return ok("成功", page(u.messages, p), t);
            case "user/set_message_read":
                for (Map<String, Object> msg : u.messages) msg.put("is_read", 1);
                return ok("成功", null, t);
            case "user/get_default_address":
                for (Map<String, Object> a : u.addresses) if (Integer.valueOf(1).equals(a.get("default"))) return ok("成功", a, t);
                return ok("成功", m("default", 0), t);
            case "user/my_address": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> a : u.addresses) if (Integer.valueOf(1).equals(a.get("default"))) l.add(a);
                for (Map<String, Object> a : u.addresses) if (!l.contains(a)) l.add(a);
                return ok("成功", page(l, p), t);
            }
            case "user/handle_address": {
                String[] keys = {"name", "mobile", "province", "city", "address"};
                String[] labels = {"收货人", "手机号", "省份", "城市", "详细地址"};
                for (int k = 0; k < keys.length; k++) if (s(p, keys[k]).isEmpty()) return fail("请填写" + labels[k]);
                if (!isMobile(s(p, "mobile"))) return fail("手机号格式错误");
                Map<String, Object> a;
                if (i(p, "id", 0) != 0) {
                    a = address(u, i(p, "id", 0));
                    if (a == null) return fail("地址不存在");
                } else {
                    a = m("id", nextId++, "default", 0);
                    u.addresses.add(0, a);
                }
                for (String k : keys) a.put(k, s(p, k));
                if (i(p, "default", 0) == 1) setDefault(u, a);
                else a.put("default", 0);
                return ok("保存成功", a, t);
            }
            case "user/del_address": {
                Map<String, Object> a = address(u, i(p, "id", 0));
                if (a == null) return fail("地址不存在");
                u.addresses.remove(a);
                return ok("删除成功", null, t);
            }
            case "user/set_default_address": {
                Map<String, Object> a = address(u, i(p, "id", 0));
                if (a == null) return fail("地址不存在");
                setDefault(u, a);
                return ok("设置成功", null, t);
            }
            case "user/get_exchange":
                return ok("成功", page(u.exchanges, p), t);
            case "user/get_score":
                return ok("成功", page(u.scores, p), t);
            case "goods/exchange":
                return exchange(u, base, p, t);
        }
        return null;
    }

    private Object html(String title, String body) {
        return new Object[]{"text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8)};
    }

    private static Map<String, Object> address(User u, int id) {
        for (Map<String, Object> a : u.addresses) if (a.get("id").equals(id)) return a;
        return null;
    }

    private static void setDefault(User u, Map<String, Object> a) {
        for (Map<String, Object> x : u.addresses) x.put("default", x == a ? 1 : 0);
    }

    /** Start and end range: this year and next, every month. */
    private static Map<String, Object> range() {
        int y = Calendar.getInstance().get(Calendar.YEAR);
        List<String> months = new ArrayList<>();
        for (int k = 1; k <= 12; k++) months.add(String.valueOf(k));
        Map<String, Object> r = m("year", Arrays.asList(String.valueOf(y), String.valueOf(y + 1)), "monthList", Arrays.asList(months, months));
        return m("min", y + "-1", "max", (y + 1) + "-12", "range", r);
    }

    private static boolean isOpen(JsonObject c) {
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        return today.compareTo(str(c, "percent_start")) >= 0 && today.compareTo(str(c, "percent_end")) <= 0;
    }

    private static int monthIndex(String ym) {
        Matcher mt = Pattern.compile("(\\d{4})-(\\d{1,2})").matcher(ym);
        if (!mt.matches()) return -1;
        int mo = Integer.parseInt(mt.group(2));
        return mo < 1 || mo > 12 ? -1 : Integer.parseInt(mt.group(1)) * 12 + mo - 1;
    }

    /** The insurance fee for the request: a data map, or a refusal message. */
    private Object fee(User u, Map<String, String> p) {
        JsonObject c = find("cities", i(p, "city", 0));
        if (c == null) return "该城市暂未开通社保服务";
        int type = i(p, "type", -1), percent = i(p, "percent", 1);
        if (type != 0 && type != 1) return "请选择保险";
        int s = monthIndex(s(p, "start")), e = monthIndex(s(p, "end"));
        if (s < 0 || e < 0) return "请选择正确的时间";
        if (e < s) return "结束时间不能早于开始时间";
        JsonObject company = find("companies", i(p, "cid", 0));
        if (company == null) return "请选择企业";
        JsonArray levels = seed.getAsJsonArray("levels");
        if (type == 1) percent = 1;
        if (percent < 1 || percent > levels.size()) return "请选择缴费比例";
        if (percent == 4 && !isOpen(c)) return "当前不在60%比例可选时间内";
        int level = levels.get(percent - 1).getAsInt(), months = e - s + 1;
        double base = Double.parseDouble(str(c, type == 0 ? "yanglao_base" : "yiliao_base")) * level / 100;
        List<Object> rows = new ArrayList<>();
        double totalFee = 0;
        for (JsonElement r : c.getAsJsonArray(type == 0 ? "yanglao_rates" : "yiliao_rates")) {
            double v = Math.round(base * r.getAsJsonObject().get("rate").getAsDouble() * months * 100) / 100.0;
            totalFee += v;
            rows.add(m("name", str(r.getAsJsonObject(), "name"), "money", money(v)));
        }
        double service = c.get("service_fee").getAsDouble() * months, total = totalFee + service;
        String period = (s / 12) + "年" + (s % 12 + 1) + "月至" + (e / 12) + "年" + (e % 12 + 1) + "月";
        return m("city", str(c, "city"), "name", u.realname == null ? "" : u.realname.get("name"),
                "card_no", u.realname == null ? "" : u.realname.get("card_no"), "company", str(company, "name"),
                "type", type == 0 ? "养老保险" : "医疗保险", "month", period, "base", money(base), "ratio", level + "%",
                "service_money", money(service), "score", (int) (total / 10),
                "remark_fee", "社保费用=缴费基数×缴费比例×" + months + "个月",
                "remark_service", "服务费" + money(c.get("service_fee").getAsDouble()) + "元/月×" + months + "个月",
                "total", money(total), "month_num", months, "total_fee", money(totalFee), "fee", rows);
    }

    private Map<String, Object> goodsRow(JsonObject g, String base) {
        int id = g.get("id").getAsInt();
        List<String> imgs = new ArrayList<>();
        for (int k = 1; k <= g.get("pictures").getAsInt(); k++) imgs.add(base + "/img/goods" + id + "_" + k + ".png");
        String take = str(g, "take_goods");
        return m("id", id, "name", str(g, "name"), "img", imgs.get(0), "get_img", imgs, "score", g.get("score").getAsInt(),
                "number", stock.get(id), "take_goods", take, "take_goods_name", str(seed.getAsJsonObject("take_goods_names"), take),
                "take_address", str(g, "take_address"), "description", str(g, "description"));
    }

    private Object exchange(User u, String base, Map<String, String> p, String t) {
        JsonObject g = find("goods", i(p, "id", 0));
        if (g == null) return fail("商品不存在");
        Map<String, Object> row = goodsRow(g, base);
        int id = (Integer) row.get("id"), price = (Integer) row.get("score");
        String take = (String) row.get("take_goods");
        if (stock.get(id) <= 0) return fail("库存不足");
        if (u.score < price) return fail("积分不足");
        Map<String, Object> addr = null;
        for (Map<String, Object> a : u.addresses) if (Integer.valueOf(1).equals(a.get("default"))) addr = a;
        if (take.equals("0") && addr == null) return fail("请填写收货地址");
        stock.put(id, stock.get(id) - 1);
        points(u, -price, "兑换" + row.get("name"));
        String no = "DH" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + digits(4);
        Map<String, Object> d = m("order_no", no, "send_type", row.get("take_goods_name"));
        if (take.equals("1")) d.put("take_address", row.get("take_address"));
        else if (take.equals("0")) {
            d.put("name", addr.get("name"));
            d.put("mobile", addr.get("mobile"));
            d.put("address", "" + addr.get("province") + addr.get("city") + addr.get("address"));
        } else {
            StringBuilder code = new StringBuilder();
            for (int k = 0; k < 10; k++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            d.put("coupun", code.toString());
        }
        Map<String, Object> rec = new LinkedHashMap<>(d);
        rec.putAll(m("id", nextId++, "goods_id", id, "name", row.get("name"), "img", row.get("img"), "score", price,
                "take_goods", take, "create_time", now()));
        if (d.containsKey("name")) rec.put("receiver", d.get("name"));
        u.exchanges.add(0, rec);
        message(u, "兑换成功", "您已使用" + price + "积分兑换" + row.get("name") + "，订单号" + no + "。");
        return ok("兑换成功", d, t);
    }

    // ---------------------------------------------------------------- pictures

    private final Map<String, byte[]> pngs = new HashMap<>();

    private byte[] solidPng(String path) throws IOException {
        byte[] b = pngs.get(path);
        if (b == null) {
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
            g.fillRect(0, 0, 120, 120);
            g.dispose();
            pngs.put(path, b = png(img));
        }
        return b;
    }

    private byte[] invitePng(String base, String token, User u) throws IOException {
        BufferedImage img = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 240);
        g.setColor(new Color(0xE5, 0x39, 0x35));
        g.fillRect(0, 0, 640, 60);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.drawString("Invite - user " + u.id, 20, 40);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        String link = base + "/invite?token=" + token;
        for (int k = 0, y = 100; k < link.length(); k += 80, y += 20)
            g.drawString(link.substring(k, Math.min(link.length(), k + 80)), 20, y);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
