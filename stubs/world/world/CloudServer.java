/*
 * Each HTTP request goes through handle under the instance lock, so requests, registerDevice,
 * setOnline and the MQTT follower's callback never change the shared maps at the same time. Paths
 * of stored or drawable PNGs are served as images; every other path merges the query and form
 * fields and goes to answer. In answer, code, register, password and login run without a session,
 * and any later path first needs a uid whose token matches. That is followed by the caller's
 * binding and a device looked up from the fields, and any path answer does not know gets a
 * bodiless 404.
 */
package world;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in of the cloud API server (plain, in memory, not the real service): accounts with SMS codes
 * (the code "sent" is printed to this console), devices, bindings, shares, timers, messages,
 * carousel images, profile, head upload, feedback and push settings. Requests are POSTs of form
 * fields (uid and token for a logged-in user); answers are JSON as the app's beans and the SDK's
 * results read them: errcode 0 is success, 400006 a wrong or expired token, 400010 a heater already
 * bound to this user, 400011 no devices or a binding already gone.
 * Heater stand-ins make a heater known with registerDevice(mac, type) and report setOnline;
 * follow(broker) takes the online state from the heaters' notices on the MQTT broker instead.
 */
public class CloudServer {

    public static class User {
        public String uid, phone, password, nickname, sex = "1", birth = "", image = "", pushId;
        public boolean push;
        final LinkedList<Map<String, Object>> msgs = new LinkedList<>();
    }

    static class Device {
        String id, mac, type;
        boolean online, on;
    }

    static class Binding {
        String id, uid, name;
        Device device;
        long ctime = System.currentTimeMillis() / 1000;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Binding> bindings = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> timers = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Feedback received, as "phone: text". */
    public final List<String> feedback = new ArrayList<>();
    private int nextId = 1000;
    private HttpServer server;
    private String base;
    private MqttClient follower;

    /** Starts on 127.0.0.1 at the port (0 = any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port + "/";
        System.out.println("[cloud] listening on " + base);
        return port;
    }

    public void stop() {
        server.stop(0);
        if (follower == null) return;
        try {
            follower.disconnect(1000);
        } catch (MqttException ignored) {
        }
        try {
            follower.close();
        } catch (MqttException ignored) {
        }
    }

    /** Makes a heater known to the cloud so users can bind it; returns its device id. */
    public synchronized String registerDevice(String mac, String type) {
        Device d = devices.get(mac);
        if (d == null) {
            d = new Device();
            d.id = id();
            d.mac = mac;
            devices.put(mac, d);
        }
        d.type = type;
        return d.id;
    }

    /** Follows the heaters' state notices (dtcloud/MAC/state, text {"k1":mac,"k5":"1"|"0"}) on the broker. */
    public void follow(String brokerUrl) throws MqttException {
        follower = new MqttClient(brokerUrl, "cloud-" + UUID.randomUUID(), new MemoryPersistence());
        follower.connect();
        follower.subscribe("dtcloud/+/state", 1, (topic, message) -> {
            try {
                String text = new String(message.getPayload(), StandardCharsets.UTF_8);
                Map<?, ?> notice = gson.fromJson(text.substring(text.indexOf('{')), Map.class);
                Object k5 = notice.get("k5");
                if ("1".equals(k5) || "0".equals(k5)) setOnline(String.valueOf(notice.get("k1")), "1".equals(k5));
            } catch (RuntimeException e) {
                System.out.println("[cloud] bad notice on " + topic + ": " + e);
            }
        });
    }

    public synchronized void setOnline(String mac, boolean online) {
        Device d = devices.get(mac);
        if (d != null) d.online = online;
    }

    /** The last SMS code sent to the phone (what its owner reads on the phone). */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    public synchronized User user(String phone) {
        return users.get(phone);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = readAll(ex.getRequestBody());
        byte[] out = null;
        String type = "image/png";
        try {
            if (path.startsWith("img/") && path.endsWith(".png") || files.containsKey(path)) {
                out = image(path);
            } else {
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                if (!path.equals("user/head")) p.putAll(params(new String(body, StandardCharsets.UTF_8)));
                Map<String, Object> answer = answer(path, p, body);
                out = answer == null ? null : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    private Map<String, Object> answer(String path, Map<String, String> p, byte[] body) throws IOException {
        String phone = p.get("phone");
        switch (path) {
            case "img/list":
                return ok("ok", "domain", base, "data", Arrays.asList("img/1.png", "img/2.png", "img/3.png"));
            case "user/code": {
                boolean known = users.containsKey(phone);
                if (phone == null || !phone.matches("1[3-9]\\d{9}")) return err(400001, "手机号有误");
                if ("1".equals(p.get("type")) == known) return known ? err(400002, "手机号已注册") : err(400003, "用户不存在");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[cloud] SMS to " + phone + ": 验证码 " + code);
                return ok("验证码已发送");
            }
            case "user/register":
            case "user/password": {
                boolean register = path.equals("user/register");
                String password = p.get("password");
                if (register == users.containsKey(phone)) return register ? err(400002, "手机号已注册") : err(400003, "用户不存在");
                if (phone == null || p.get("code") == null || !p.get("code").equals(codes.get(phone))) return err(400005, "验证码错误");
                if (password == null || password.length() < 6 || password.length() > 16) return err(400001, "密码为6-16位");
                codes.remove(phone);
                User u = register ? new User() : users.get(phone);
                if (register) {
                    u.uid = id();
                    u.phone = u.nickname = phone;
                    users.put(phone, u);
                }
                u.password = password;
                tokens.values().removeIf(u.uid::equals);
                return register ? ok("注册成功", "data", session(u)) : ok("密码已修改");
            }
            case "user/login": {
                User u = users.get(phone);
                if (u == null) return err(400003, "用户不存在");
                if (!u.password.equals(p.get("password"))) return err(400004, "密码错误");
                return ok("登录成功", "data", session(u));
            }
        }
        User u = byUid(p.get("uid"));
        if (u == null || !u.uid.equals(tokens.get(p.get("token")))) return err(400006, "登录已过期,请重新登录");
        Binding b = bindings.get(p.get("id"));
        if (b != null && !b.uid.equals(u.uid)) b = null;
        Device d = p.containsKey("mac") ? devices.get(p.get("mac")) : p.containsKey("imei") ? devices.get(p.get("imei")) : null;
        for (Device x : devices.values()) if (x.id.equals(p.get("device_id"))) d = x;
        switch (path) {
            case "user/push":
                u.push = "1".equals(p.get("push"));
                return ok("设置成功");
            case "user/pushToken":
                u.pushId = p.get("registration_id");
                return ok("ok");
            case "user/info":
                return ok("ok", "data", map("uid", u.uid, "nickname", u.nickname, "sex", u.sex, "birth", u.birth, "image", u.image));
            case "user/setInfo":
                if (p.containsKey("nickname") && p.get("nickname").trim().isEmpty()) return err(400001, "昵称不能为空");
                if (p.containsKey("nickname")) u.nickname = p.get("nickname");
                if (p.containsKey("sex")) u.sex = p.get("sex");
                if (p.containsKey("birth")) u.birth = p.get("birth");
                return ok("修改成功");
            case "user/head": {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(body));
                if (img == null) return err(400001, "图片无效");
                String file = "head/" + u.uid + "-" + id() + ".png";
                files.put(file, png(img));
                u.image = base + file;
                return ok("上传成功", "data", u.image);
            }
            case "user/feedback": {
                String content = p.get("content");
                if (content == null || content.trim().isEmpty() || content.length() > 100) return err(400001, "请输入100字以内的反馈");
                feedback.add(u.phone + ": " + content);
                System.out.println("[cloud] feedback from " + u.phone + ": " + content);
                return ok("提交成功");
            }
            case "msg/list": {
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                int from = Math.min(u.msgs.size(), (page - 1) * 10);
                return ok("ok", "data", new ArrayList<>(u.msgs.subList(from, Math.min(u.msgs.size(), from + 10))));
            }
            case "msg/remove":
                return u.msgs.removeIf(m -> m.get("id").equals(p.get("msg_id"))) ? ok("删除成功") : err(400011, "消息不存在");
            case "device/list":
            case "device/state": {
                List<Object> list = new ArrayList<>();
                for (Binding x : bindings.values()) {
                    if (!x.uid.equals(u.uid)) continue;
                    String on = x.device.on ? "1" : "0", online = x.device.online ? "1" : "0";
                    list.add(path.equals("device/state") ? map("mac", x.device.mac, "status", online, "switch", on)
                            : map("id", x.id, "device_id", x.device.id, "type", x.device.type, "name", x.name,
                            "image", base + "img/device.png", "switch", on, "mac", x.device.mac, "status", online));
                }
                if (path.equals("device/state")) return list.isEmpty() ? ok("ok", "result", "0") : ok("ok", "result", "1", "data", list);
                return list.isEmpty() ? err(400011, "没有设备") : ok("ok", "data", list);
            }
            case "device/bind":
            case "device/bindGprs": {
                if (d == null) return err(400007, "设备不存在");
                Binding mine = binding(u, d);
                if (mine != null) return put(err(400010, "设备已绑定"), "data", map("id", mine.id, "device_id", d.id));
                mine = bind(u, d, p.get("name"));
                return ok("绑定成功", "data", map("id", mine.id, "device_id", d.id));
            }
            case "device/rename":
                if (b == null) return err(400011, "设备已解绑");
                if (p.get("name") == null || p.get("name").trim().isEmpty()) return err(400001, "请输入设备名称");
                b.name = p.get("name");
                return ok("修改成功");
            case "device/unbind": {
                if (b == null) return err(400011, "设备已解绑");
                String mac = b.device.mac;
                bindings.remove(b.id);
                timers.values().removeIf(t -> u.uid.equals(t.get("uid")) && mac.equals(t.get("mac")));
                return ok("删除成功");
            }
            case "device/users":
                if (d == null || binding(u, d) == null) return err(400011, "设备已解绑");
                return members(d, "ok");
            case "device/share": {
                User to = users.get(p.get("mobile"));
                if (b == null) return err(400011, "设备已解绑");
                if (to == null) return err(400003, "该手机号未注册");
                if (binding(to, b.device) != null) return err(400010, "该用户已绑定此设备");
                bind(to, b.device, b.name);
                message(to, "设备分享", u.nickname + "(" + u.phone + ")把设备“" + b.name + "”分享给了你");
                return members(b.device, "分享成功");
            }
            case "device/deleteUser": {
                User who = byUid(p.get("del_uid"));
                Binding gone = d == null || who == null ? null : binding(who, d);
                if (gone == null) return err(400011, "该用户已不是成员");
                if (!u.uid.equals(admin(d)) && who != u) return err(400008, "只有管理员可以删除成员");
                bindings.remove(gone.id);
                if (who != u) message(who, "设备分享", "你已被移出设备“" + gone.name + "”");
                return ok("删除成功");
            }
            case "timer/list": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> t : timers.values()) {
                    if (u.uid.equals(t.get("uid")) && t.get("mac").equals(p.get("mac"))) list.add(t);
                }
                return ok("ok", "data", list);
            }
            case "timer/save": {
                if (d == null || binding(u, d) == null) return err(400011, "设备已解绑");
                String id = p.get("id");
                Map<String, Object> t = id == null || id.isEmpty() || id.equals("0") ? map("id", id(), "uid", u.uid, "switch", "1") : timers.get(id);
                if (t == null || !u.uid.equals(t.get("uid"))) return err(400011, "定时不存在");
                for (String k : new String[]{"type", "mac", "on_time", "on_switch", "off_time", "off_switch", "weeks"}) t.put(k, p.get(k));
                timers.put((String) t.get("id"), t);
                return ok("保存成功", "data", map("id", t.get("id")));
            }
            case "timer/switch":
            case "timer/delete": {
                Map<String, Object> t = timers.get(p.get("id"));
                if (t == null || !u.uid.equals(t.get("uid"))) return err(400011, "定时不存在");
                if (path.equals("timer/delete")) timers.remove(p.get("id"));
                else t.put("switch", p.get("switch"));
                return ok("设置成功");
            }
        }
        return null;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private User byUid(String uid) {
        for (User u : users.values()) if (u.uid.equals(uid)) return u;
        return null;
    }

    private Map<String, Object> session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.uid);
        return map("uid", u.uid, "token", token, "time", System.currentTimeMillis() / 1000);
    }

    private Binding binding(User u, Device d) {
        for (Binding b : bindings.values()) if (b.uid.equals(u.uid) && b.device == d) return b;
        return null;
    }

    private Binding bind(User u, Device d, String name) {
        Binding b = new Binding();
        b.id = id();
        b.uid = u.uid;
        b.device = d;
        b.name = name == null || name.isEmpty() ? "取暖器" : name;
        bindings.put(b.id, b);
        return b;
    }

    /** The admin of a heater is the user who has been bound to it longest. */
    private String admin(Device d) {
        for (Binding b : bindings.values()) if (b.device == d) return b.uid;
        return null;
    }

    private Map<String, Object> members(Device d, String msg) {
        List<Object> list = new ArrayList<>();
        for (Binding b : bindings.values()) {
            User m = b.device == d ? byUid(b.uid) : null;
            if (m != null) list.add(map("uid", m.uid, "nickname", m.nickname, "username", m.phone, "image", m.image, "ctime", b.ctime));
        }
        return ok(msg, "admin_uid", admin(d), "domain", base, "data", list);
    }

    private void message(User to, String title, String content) {
        to.msgs.addFirst(map("id", id(), "title", title, "content", content, "ctime", System.currentTimeMillis() / 1000));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> put(Map<String, Object> m, Object... kv) {
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> ok(String msg, Object... kv) {
        return put(map("errcode", 0, "errmsg", msg), kv);
    }

    private static Map<String, Object> err(int code, String msg) {
        return map("errcode", code, "errmsg", msg);
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Uploaded heads as stored; carousel pages and the heater picture drawn once: a solid colour and the name. */
    private byte[] image(String path) throws IOException {
        if (!files.containsKey(path)) {
            if (!path.matches("img/([1-3]|device)\\.png")) return null;
            BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int n = "123".indexOf(path.charAt(4));
            g.setColor(new Color[]{new Color(0xE5, 0x73, 0x2E), new Color(0x2E, 0x8B, 0xE5), new Color(0x3C, 0xB3, 0x71), Color.DARK_GRAY}[n < 0 ? 3 : n]);
            g.fillRect(0, 0, 240, 120);
            g.setColor(Color.WHITE);
            g.drawString(n < 0 ? "HEATER" : "SLIDE " + (n + 1), 90, 64);
            g.dispose();
            files.put(path, png(img));
        }
        return files.get(path);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
