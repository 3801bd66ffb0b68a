// Stand-in for the account server (/sdk/), the _65 server (/65/) and the pay page (/pay): sign-in and billing
// services that can't be had here. In memory, on 127.0.0.1:18765; orders stay unpaid until markPaid is called.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandInServer {
    public static final int PORT = 18765;
    private static StandInServer instance;

    public final List<String> roles = Collections.synchronizedList(new ArrayList<String>());

    private static class Account {
        String password, uid, token;
        boolean certified;
        int age;
    }

    private static class Order {
        String price;
        boolean paid;
    }

    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<String, Account>(); // user name -> account
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private int nextUid = 100001;
    private int orderCount;
    private String lastOrderId;
    private int realNameSwitch;
    private String agreement = "";

    public static synchronized StandInServer start() {
        if (instance != null) {
            return instance;
        }
        final StandInServer s = new StandInServer();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    s.serve(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }
            }));
            // Started from a daemon thread so that the server's dispatcher thread is a daemon too.
            final HttpServer started = server;
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    started.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        instance = s;
        return s;
    }

    public synchronized void setRealNameSwitch(int value) {
        realNameSwitch = value;
    }

    public synchronized void setAgreement(String text) {
        agreement = text;
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    public synchronized void reset() {
        accounts.clear();
        orders.clear();
        smsCodes.clear();
        roles.clear();
        lastOrderId = null;
        realNameSwitch = 0;
        agreement = "";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        parseForm(readBody(exchange.getRequestBody()), form);
        String type = "application/json; charset=utf-8";
        String body;
        try {
            synchronized (this) {
                if (path.equals("/pay")) {
                    type = "text/html; charset=utf-8";
                    body = payPage(form);
                } else if (path.startsWith("/sdk/")) {
                    body = sdk(path.substring(5), form).toString();
                } else if (path.startsWith("/65/")) {
                    body = server65(path.substring(4), form).toString();
                } else {
                    body = reply("404", "unknown path").toString();
                }
            }
        } catch (Exception e) {
            body = "{\"code\":\"500\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject sdk(String name, Map<String, String> f) throws JSONException {
        if (name.equals("init")) {
            return reply("0", "ok").put("data", new JSONObject().put("real_name", realNameSwitch).put("protocol", agreement));
        } else if (name.equals("login")) {
            Account a = accounts.get(get(f, "account"));
            if (a == null) {
                return reply("2", "账号不存在");
            }
            // The token that a login answered logs in too: a phone account has no password until one is set.
            String password = get(f, "password");
            if (!password.equals(a.password) && !password.equals(a.token)) {
                return reply("1", "密码错误");
            }
            return loggedIn(a, 0);
        } else if (name.equals("regist")) {
            String account = get(f, "account");
            if (accounts.containsKey(account)) {
                return reply("3", "账号已存在");
            }
            newAccount(account, get(f, "password"));
            return reply("0", "注册成功");
        } else if (name.equals("get_account")) {
            String user;
            do {
                user = "xy" + (100000 + random.nextInt(900000));
            } while (accounts.containsKey(user));
            newAccount(user, get(f, "password"));
            return reply("0", "ok").put("username", user);
        } else if (name.equals("get_verify_code")) {
            String code = String.valueOf(1000 + random.nextInt(9000));
            smsCodes.put(get(f, "phone"), code);
            System.out.println("SMS to " + get(f, "phone") + ": " + code);
            return reply("0", "发送成功");
        } else if (name.equals("phone_register")) {
            String phone = get(f, "phone");
            if (!get(f, "code").equals(smsCodes.get(phone))) {
                return reply("4", "验证码错误");
            }
            Account a = accounts.get(phone);
            if (a == null) {
                return loggedIn(newAccount(phone, null), 1);
            }
            return loggedIn(a, 0);
        } else if (name.equals("find_password")) {
            String phone = get(f, "phone");
            if (!get(f, "code").equals(smsCodes.get(phone))) {
                return reply("4", "验证码错误");
            }
            Account a = accounts.get(phone);
            if (a == null) {
                return reply("2", "账号不存在");
            }
            a.password = get(f, "password");
            return reply("0", "修改成功");
        } else if (name.equals("check_certification")) {
            Account a = byUid(get(f, "uid"));
            JSONObject data = new JSONObject().put("age", a != null && a.certified ? a.age : 0);
            if (a != null && a.certified) {
                data.put("age_level", a.age >= 18 ? 0 : 1);
            }
            return reply("0", "ok").put("data", data);
        } else if (name.equals("certification")) {
            return certify(get(f, "uid"), get(f, "name"), get(f, "id_card"));
        } else if (name.equals("game_limit_time")) {
            Account a = byUid(get(f, "uid"));
            boolean minor = a != null && a.certified && a.age < 18;
            return reply("0", "ok").put("data", new JSONObject().put("allow_login", minor ? "0" : "1"));
        } else if (name.equals("role")) {
            roles.add("sdk " + new JSONObject(f));
        } else if (!name.equals("event") && !name.equals("error")) {
            return reply("404", "unknown path");
        }
        return reply("0", "ok");
    }

    private JSONObject server65(String name, Map<String, String> f) throws JSONException {
        if (name.equals("login.php")) {
            JSONObject json = new JSONObject(get(f, "jsondata"));
            Account a = byUid(json.optString("65_uid"));
            if (a == null || !a.token.equals(json.optString("65_token"))) {
                return reply("1", "登录失败");
            }
            return reply("0", "ok").put("data", new JSONObject().put("uid", "65" + a.uid).put("cuid", a.uid).put("token", a.token));
        } else if (name.equals("role.php")) {
            roles.add("65 " + new JSONObject(f));
            return reply("0", "ok");
        } else if (name.equals("api/common/1.0.0/query_order_mgame.php")) {
            Order o = orders.get(get(f, "order_num"));
            if (o == null) {
                return reply("-2", "订单不存在");
            }
            return reply("0", "ok").put("data", new JSONObject().put("order_status", o.paid ? 1 : 0).put("order_money", o.price));
        }
        return reply("404", "unknown path");
    }

    private String payPage(Map<String, String> f) {
        Order o = new Order();
        o.price = get(f, "price");
        lastOrderId = "XY" + System.currentTimeMillis() + (++orderCount);
        orders.put(lastOrderId, o);
        return "<html><head><meta charset=\"utf-8\"></head><body><p>" + get(f, "product_name") + " " + o.price
                + "</p><script>WebViewJs.setXy_orderid(\"" + lastOrderId + "\");</script></body></html>";
    }

    private JSONObject certify(String uid, String name, String id) throws JSONException {
        if (uid.isEmpty() || name.isEmpty() || id.isEmpty()) {
            return reply("-1", "参数不全");
        }
        Account a = byUid(uid);
        if (a == null) {
            return reply("-3", "用户不存在");
        }
        if (a.certified) {
            return reply("-4", "已实名认证");
        }
        Date birth = null;
        if (id.matches("\\d{17}[\\dXx]")) {
            birth = parseDate(id.substring(6, 14));
        } else if (id.matches("\\d{15}")) {
            birth = parseDate("19" + id.substring(6, 12));
        }
        if (birth == null) {
            return reply("-2", "身份证号无效");
        }
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.MONTH) * 100 + b.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        a.certified = true;
        a.age = Math.max(age, 0);
        return reply("0", "认证成功");
    }

    private static Date parseDate(String s) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date d = format.parse(s);
            return d.after(new Date()) ? null : d;
        } catch (ParseException e) {
            return null;
        }
    }

    private Account newAccount(String name, String password) {
        Account a = new Account();
        a.password = password;
        a.uid = String.valueOf(nextUid++);
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        a.token = token.toString();
        accounts.put(name, a);
        return a;
    }

    private Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject loggedIn(Account a, int newUser) throws JSONException {
        return reply("0", "ok").put("data", new JSONObject().put("uid", a.uid).put("token", a.token).put("new_user", newUser));
    }

    private static JSONObject reply(String code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static String get(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void parseForm(String s, Map<String, String> form) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            form.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }
}
