// Stand-in for the JallaRen SDK server and the NortaLor report server: one small HTTP server on
// 127.0.0.1 that answers the SDK's form posts (accounts, codes, tokens, config, orders, role data,
// images), serves the web pages that the app opens (agreements, user center, notice, pay page; from
// pages.html) and keeps the NortaLor reports it receives. Everything is kept in memory and computed
// from the requests; server-data.json (next to this class) holds the config, the order type and
// the notice text. The JDK server refuses a request target that java.net.URI refuses (the pay
// page's address carries extend={"isPortrait":true} raw), so a small front on the public port
// percent-escapes such characters in each request line and hands the connection on to it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    static class Account {
        String id, name, pwd, email = "", phone = "", createDate, device = "", third = "";
    }

    static class Order {
        String id, user, productId, price, appOrderId, payType = "", payTime = "";
        boolean paid;
    }

    private static final Object LOCK = new Object();
    private static final Random RND = new Random();
    private static final String LOWER_DIGITS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String LETTERS_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    // Seven-segment masks for 0-9, bit 0..6 = top, top right, bottom right, bottom, bottom left,
    // top left, middle.
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static final ThreadFactory DAEMONS = r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    };

    private static HttpServer server;
    private static ServerSocket front;
    private static ExecutorService pool;
    private static ExecutorService relays;
    private static int port;
    private static volatile JSONObject config;
    private static int nextId;
    private static int orderSeq;
    private static volatile String lastCaptcha;
    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, Account> codes = new HashMap<>();        // login code -> account
    private static final Map<String, Account> tokens = new HashMap<>();       // access token -> account
    private static final Map<String, String> emailCodes = new HashMap<>();    // email|type -> code
    private static final Map<String, String> lastEmailCodes = new HashMap<>(); // email -> code
    private static final Map<String, String> sessions = new HashMap<>();      // live session id -> captcha
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private static final List<JSONObject> reports = new ArrayList<>();

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        reset();
        port = Integer.getInteger("stub.port", 18086);
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        pool = Executors.newFixedThreadPool(4, DAEMONS);
        server.setExecutor(pool);
        server.createContext("/", StubServer::handle);
        server.start();
        relays = Executors.newCachedThreadPool(DAEMONS);
        ServerSocket listening = front;
        int backend = server.getAddress().getPort();
        relays.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    relays.execute(() -> relay(client, backend));
                } catch (Exception e) {
                    return; // closed by stop()
                }
            }
        });
        System.out.println("[stubserver] listening on http://127.0.0.1:" + port);
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                front.close();
            } catch (IOException ignored) {
            }
            relays.shutdownNow();
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public static synchronized void reset() {
        synchronized (LOCK) {
            try (InputStream in = StubServer.class.getResourceAsStream("server-data.json")) {
                config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException("cannot read server-data.json", e);
            }
            nextId = 10000;
            orderSeq = 0;
            lastCaptcha = null;
            accounts.clear();
            codes.clear();
            tokens.clear();
            emailCodes.clear();
            lastEmailCodes.clear();
            sessions.clear();
            orders.clear();
            received.clear();
            reports.clear();
        }
    }

    /** The live config; tests may edit it (status, is_captcha, order_type, notice, ...). */
    public static JSONObject config() {
        return config;
    }

    public static String lastEmailCode(String email) {
        synchronized (LOCK) {
            return lastEmailCodes.get(email);
        }
    }

    /** Ends every session, as the server does when they expire; the next request gets a new one. */
    public static void expireSessions() {
        synchronized (LOCK) {
            sessions.clear();
        }
    }

    public static String lastCaptcha() {
        return lastCaptcha;
    }

    public static void markPaid(String orderId) {
        synchronized (LOCK) {
            pay(orders.get(orderId), "web");
        }
    }

    public static List<Map<String, String>> received(String path) {
        synchronized (LOCK) {
            return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
        }
    }

    public static List<JSONObject> reports() {
        synchronized (LOCK) {
            return new ArrayList<>(reports);
        }
    }

    /** Escapes the request line and copies the rest both ways as it is. The JDK server ends the
     *  connection after each answer (send() says "Connection: close"), so every request passes here. */
    private static void relay(Socket client, int backend) {
        try (client; Socket back = new Socket("127.0.0.1", backend)) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            StringBuilder line = new StringBuilder();
            for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
                line.append((char) b);
            }
            OutputStream up = back.getOutputStream();
            up.write((Pattern.compile("[{}\"|^`\\\\<>]").matcher(line)
                    .replaceAll(m -> String.format("%%%02X", (int) m.group().charAt(0))) + "\n").getBytes(StandardCharsets.ISO_8859_1));
            relays.execute(() -> {
                try {
                    in.transferTo(up);
                } catch (IOException ignored) {
                }
            });
            back.getInputStream().transferTo(client.getOutputStream());
        } catch (Exception ignored) {
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println("[stubserver] " + ex.getRequestMethod() + " " + path);
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/images/")) {
                byte[] png = image(path);
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
                return;
            }
            JSONObject res;
            synchronized (LOCK) {
                String html = ex.getRequestMethod().equals("GET") ? page(path, parseForm(
                        ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery())) : null;
                if (html != null) {
                    send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (path.equals("/nortalor/report")) {
                    reports.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    res = new JSONObject().put("status", true);
                } else {
                    String cookie = ex.getRequestHeaders().getFirst("Cookie");
                    Matcher m = Pattern.compile("JRSESSID=([^;]+)").matcher(cookie == null ? "" : cookie);
                    String sid = m.find() ? m.group(1) : null;
                    if (sid == null || !sessions.containsKey(sid)) { // none, or one that has ended
                        sid = random(LETTERS_DIGITS, 24);
                        sessions.put(sid, null);
                        ex.getResponseHeaders().add("Set-Cookie", "JRSESSID=" + sid + "; path=/");
                    }
                    Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                    received.computeIfAbsent(path, k -> new ArrayList<>()).add(form);
                    res = answer(path, form, sid);
                }
            }
            if (res == null) {
                send(ex, 404, "application/json", fail("unknown path").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject answer(String path, Map<String, String> f, String sid) throws Exception {
        Account a;
        switch (path) {
            case "/Interface/getConfig": {
                JSONObject data = new JSONObject();
                for (String k : new String[]{"login_type", "is_email", "is_captcha", "notice", "is_exit"}) {
                    data.put(k, config.opt(k));
                }
                for (String k : new String[]{"logo", "ball", "ball2"}) {
                    data.put(k, "http://127.0.0.1:" + port + config.optString(k));
                }
                return new JSONObject().put("status", config.optBoolean("status", true))
                        .put("message", config.optString("message")).put("data", data);
            }
            case "/Interface/getCodeImage": {
                String captcha = random("0123456789", 4);
                sessions.put(sid, captcha);
                lastCaptcha = captcha;
                return ok(new JSONObject().put("image", "data:image/png;base64,"
                        + Base64.getEncoder().encodeToString(captchaPng(captcha))));
            }
            case "/user/sendEmail": {
                String email = f.getOrDefault("email", ""), type = f.getOrDefault("type", "");
                if (type.equals("4") && find(email) == null) {
                    return fail("account not found");
                }
                String code = random("0123456789", 6);
                emailCodes.put(email + "|" + type, code);
                lastEmailCodes.put(email, code);
                System.out.println("[stubserver] email code for " + email + " (type " + type + "): " + code);
                return ok(new JSONObject());
            }
            case "/oauth2/registerForEmail": {
                String email = f.getOrDefault("email", "");
                if (find(email) != null) {
                    return fail("email already registered");
                }
                if (f.containsKey("code") && !f.get("code").equals(emailCodes.get(email + "|3"))) {
                    return fail("wrong code");
                }
                if ((f.containsKey("captcha") || config.optString("is_captcha").equals("1"))
                        && !f.getOrDefault("captcha", "").equals(sessions.get(sid))) {
                    return fail("wrong captcha");
                }
                emailCodes.remove(email + "|3");
                newAccount(email, f.get("password")).email = email;
                return ok(new JSONObject());
            }
            case "/oauth2/register":
                if (find(f.get("username")) != null) {
                    return fail("account already exists");
                }
                newAccount(f.get("username"), f.get("password"));
                return ok(new JSONObject());
            case "/oauth2/DeviceIdLogin": {
                String device = f.getOrDefault("deviceid", "");
                a = accounts.stream().filter(x -> x.device.equals(device)).findFirst().orElse(null);
                boolean isNew = a == null;
                String password;
                if (isNew) {
                    password = random(LETTERS_DIGITS, 8);
                    a = newAccount("guest" + (nextId + 1), md5(password));
                    a.device = device;
                } else {
                    password = a.pwd;
                }
                return ok(new JSONObject().put("username", a.name).put("password", password)
                        .put("code", newCode(a)).put("isNew", isNew));
            }
            case "/oauth2/login":
                a = find(f.get("username"));
                if (a == null) {
                    return fail("account not found");
                }
                if (!a.pwd.equals(f.get("password"))) {
                    return fail("wrong password");
                }
                return ok(new JSONObject().put("code", newCode(a)));
            case "/oauth2/token": {
                a = codes.remove(f.getOrDefault("code", ""));
                if (a == null) {
                    return fail("invalid code");
                }
                String token = random(LETTERS_DIGITS, 32);
                tokens.put(token, a);
                return ok(new JSONObject().put("access_token", token));
            }
            case "/user/me":
                a = tokens.get(f.getOrDefault("access_token", ""));
                if (a == null) {
                    return fail("invalid token");
                }
                return ok(new JSONObject().put("id", a.id).put("username", a.name)
                        .put("email", a.email).put("createDate", a.createDate));
            case "/oauth2/randomMember": {
                String name;
                do {
                    name = random(LOWER_DIGITS, 6 + RND.nextInt(7));
                } while (find(name) != null);
                return ok(new JSONObject().put("userName", name).put("passWord", random(LETTERS_DIGITS, 8)));
            }
            case "/user/changePwdForEmail": {
                String email = f.getOrDefault("email", "");
                a = find(email);
                if (a == null) {
                    return fail("account not found");
                }
                if (!f.getOrDefault("code", "").equals(emailCodes.get(email + "|4"))) {
                    return fail("wrong code");
                }
                emailCodes.remove(email + "|4");
                a.pwd = f.get("newpwd");
                return ok(new JSONObject());
            }
            case "/oauth2/changePassWord":
                if (f.getOrDefault("plain", "").equals("1")) { // the user-center page sends plain passwords
                    for (String k : new String[]{"oldpwd", "newpwd", "newpwd2"}) {
                        f.put(k, md5(f.getOrDefault(k, "")));
                    }
                }
                a = find(f.get("username"));
                if (a == null) {
                    return fail("account not found");
                }
                if (!a.pwd.equals(f.get("oldpwd"))) {
                    return fail("wrong password");
                }
                if (!f.getOrDefault("newpwd", "").equals(f.get("newpwd2"))) {
                    return fail("passwords differ");
                }
                a.pwd = f.get("newpwd");
                return ok(new JSONObject());
            case "/oauth2/FaceBookLogin":
                return thirdLogin("fb_", f.get("access_token"));
            case "/oauth2/GoogleLogin":
                return thirdLogin("gg_", f.get("id_token"));
            case "/oauth2/NaverLogin":
                return thirdLogin("nv_", f.get("access_token"));
            case "/pay/create_order_new": {
                a = tokens.get(f.getOrDefault("access_token", ""));
                if (a == null) {
                    return fail("invalid token");
                }
                Order o = new Order();
                o.id = "JR" + System.currentTimeMillis() + (++orderSeq);
                o.user = a.id;
                o.productId = f.get("product_id");
                o.price = f.get("account");
                o.appOrderId = f.get("app_order_id");
                orders.put(o.id, o);
                return ok(new JSONObject().put("order_id", o.id).put("order_type", config.optString("order_type", "web")));
            }
            case "/pay/tradeQuery": {
                Order o = orders.get(f.getOrDefault("order_id", ""));
                if (o == null) {
                    return fail("order not found");
                }
                if (!o.paid) {
                    return fail("order not paid");
                }
                long num = orders.values().stream().filter(x -> x.paid && x.user.equals(o.user)).count();
                return ok(new JSONObject().put("num", num).put("currency", "USD")
                        .put("pay_type", o.payType).put("pay_time", o.payTime));
            }
            case "/pay/notifyGoogle": {
                byte[] raw = Base64.getMimeDecoder().decode(f.getOrDefault("originalJson", ""));
                JSONObject purchase = new JSONObject(new String(raw, StandardCharsets.UTF_8));
                String id = purchase.optString("obfuscatedAccountId", "");
                Order o = orders.get(id.isEmpty() ? f.getOrDefault("orderid", "") : id);
                if (o == null) {
                    return fail("order not found");
                }
                pay(o, "google");
                return ok(new JSONObject());
            }
            case "/center/bindEmail":
            case "/center/bindPhone":
                a = tokens.get(f.getOrDefault("access_token", ""));
                if (a == null) {
                    return fail("invalid token");
                }
                if (path.endsWith("Phone")) {
                    a.phone = f.getOrDefault("phone", "");
                } else if (find(f.get("email")) != null) {
                    return fail("email already registered");
                } else {
                    a.email = f.getOrDefault("email", "");
                }
                return ok(new JSONObject());
            case "/center/payOrder": {
                Order o = orders.get(f.getOrDefault("order_id", ""));
                if (o == null) {
                    return fail("order not found");
                }
                pay(o, "web");
                return ok(new JSONObject());
            }
            case "/data/install":
            case "/data/create":
            case "/data/gameLogin":
            case "/data/level":
                return ok(new JSONObject()); // the form is already recorded in received
            default:
                return null;
        }
    }

    /** The HTML page for a GET of path with query q, or null when path is no page. */
    private static String page(String path, Map<String, String> q) throws IOException {
        String base = "http://127.0.0.1:" + port;
        Account a = tokens.get(q.getOrDefault("access_token", ""));
        switch (path) {
            case "/xy/yhxy.html":
            case "/xy/ysxy.html":
                return render("message", "title", path.contains("yhxy") ? "User agreement" : "Privacy policy",
                        "text", "Placeholder page of the stand-in server.");
            case "/center/userCenter":
                return a == null ? render("message", "title", "User center", "text", "invalid token")
                        : render("userCenter", "name", a.name, "email", a.email, "token", q.get("access_token"), "base", base);
            case "/center/notice":
                return render("notice", "text", config.optString("notice_text"), "base", base);
            case "/center/voucherCenter": {
                Order o = orders.get(q.getOrDefault("orderId", ""));
                return o == null ? render("message", "title", "Pay", "text", "order not found")
                        : render("voucherCenter", "order", o.id, "product", o.productId, "price", o.price,
                        "state", o.paid ? "paid" : "not paid");
            }
            default:
                return null;
        }
    }

    /** The block of pages.html named name, with each {{key}} of keyValues replaced by its escaped value. */
    private static String render(String name, String... keyValues) throws IOException {
        String all;
        try (InputStream in = StubServer.class.getResourceAsStream("pages.html")) {
            all = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String html = all.split("<!-- page " + name + " -->\n", 2)[1].split("<!-- page ", 2)[0];
        for (int i = 0; i < keyValues.length; i += 2) {
            String v = keyValues[i + 1] == null ? "" : keyValues[i + 1];
            html = html.replace("{{" + keyValues[i] + "}}", v.replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"));
        }
        return html;
    }

    /** Token format "<userId>.<nonce>"; one account per provider and user id. */
    private static JSONObject thirdLogin(String prefix, String token) throws Exception {
        int dot = token == null ? -1 : token.indexOf('.');
        if (dot <= 0 || dot == token.length() - 1) {
            return fail("invalid token");
        }
        String key = prefix + token.substring(0, dot);
        Account old = accounts.stream().filter(x -> x.third.equals(key)).findFirst().orElse(null);
        if (old != null) {
            return ok(new JSONObject().put("username", old.name).put("password", old.pwd).put("isNew", false));
        }
        String password = random(LETTERS_DIGITS, 8);
        Account a = newAccount(prefix + (nextId + 1), md5(password));
        a.third = key;
        return ok(new JSONObject().put("username", a.name).put("password", password).put("isNew", true));
    }

    private static Account newAccount(String name, String pwd) {
        Account a = new Account();
        a.id = String.valueOf(++nextId);
        a.name = name;
        a.pwd = pwd;
        a.createDate = String.valueOf(System.currentTimeMillis() / 1000);
        accounts.add(a);
        return a;
    }

    /** Account whose login name or email is name. */
    private static Account find(String name) {
        return name == null || name.isEmpty() ? null
                : accounts.stream().filter(a -> a.name.equals(name) || a.email.equals(name)).findFirst().orElse(null);
    }

    private static String newCode(Account a) {
        String code = random(LETTERS_DIGITS, 16);
        codes.put(code, a);
        return code;
    }

    private static void pay(Order o, String type) {
        o.paid = true;
        o.payType = type;
        o.payTime = String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("status", true).put("message", "ok").put("data", data);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("status", false).put("message", message);
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    private static String random(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(alphabet.charAt(RND.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, d));
    }

    /** A 64x64 solid PNG, a different colour per image; null for an unknown name. */
    private static byte[] image(String path) throws IOException {
        int i = List.of("/images/logo.png", "/images/ball.png", "/images/ball2.png").indexOf(path);
        if (i < 0) {
            return null;
        }
        Color color = new Color(new int[]{0xC0392B, 0x2980B9, 0x27AE60}[i]);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return png(img);
    }

    /** Draws the digits as seven-segment rectangles (no fonts needed). */
    private static byte[] captchaPng(String digits) throws IOException {
        int w = 20, h = 36, t = 4;
        BufferedImage img = new BufferedImage(30 * digits.length() + 10, 56, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x34495E));
        for (int i = 0; i < digits.length(); i++) {
            int x = 10 + 30 * i, y = 10, m = SEGMENTS[digits.charAt(i) - '0'];
            int[][] seg = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2},
                    {x, y + h - t, w, t}, {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - t / 2, w, t}};
            for (int s = 0; s < 7; s++) {
                if ((m & (1 << s)) != 0) {
                    g.fillRect(seg[s][0], seg[s][1], seg[s][2], seg[s][3]);
                }
            }
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // the front rewrites only a connection's first request line
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
