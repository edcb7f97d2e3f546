// Stands in for the TLKR REST server (apis/ServiceConfigs.kt, apis/TLKRService.kt): the endpoints
// TLKRApi calls, on 127.0.0.1, data in memory, JSON shaped like models/, {"error": "..."} on failure.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TlkrServer {
    static class U { int id, seconds; String phone, cc, first, last, address, imei, token, pushToken, avatar, created, updated; }
    static class Call { int id, callerId, type, duration; Integer calleeId; String calleeName, calleePhone, date; }
    static class Msg { int id, from, to, type; String text, date; boolean readed; }
    static class Part { String file; byte[] data; }
    static class Err extends RuntimeException { final int code; Err(int code, String m) { super(m); this.code = code; } }

    private final Map<Integer, U> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>(), sms = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, Integer> scratch = new HashMap<>();
    private final Map<Integer, Set<String>> favorites = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;
    private HttpServer http;

    // ---- for the start and the tests ----

    /** Starts on a free port of 127.0.0.1 and returns it. */
    public synchronized int start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() { if (http != null) http.stop(0); http = null; }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public String mediaUrl() { return baseUrl() + "media/"; }

    /** The last SMS text sent to the number, e.g. "Your verification number is 0427", or null. */
    public synchronized String lastSms(String phone) { return sms.get(phone); }

    public synchronized void addScratchCode(String code, int seconds) { scratch.put(code, seconds); }

    /** Registers a user directly and returns its id. */
    public synchronized int addUser(String phone, String countryCode, String first, String last) {
        U u = new U();
        u.id = nextId++;
        u.phone = phone; u.cc = countryCode; u.first = first; u.last = last;
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.created = u.updated = now();
        users.put(u.id, u);
        return u.id;
    }

    public synchronized String token(int id) { return users.get(id).token; }

    /** The user as verify/code and register answer it (with token), for Gson into models.User. */
    public synchronized String userJson(int id) { return own(users.get(id)).toString(); }

    public synchronized void setTalkTime(int id, int seconds) { users.get(id).seconds = seconds; }

    public synchronized int talkTime(int id) { return users.get(id).seconds; }

    /** The push token register/token stored for the user, or null. */
    public synchronized String pushToken(int id) { return users.get(id).pushToken; }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        synchronized (this) {
            try {
                out = route(ex);
            } catch (Err e) {
                status = e.code;
                out = error(e.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                out = error("Bad request");
            }
        }
        byte[] bytes;
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            String type = URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath());
            ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        } else {
            bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/media/")) {
            byte[] file = media.get(path.substring(7));
            if (file == null) throw new Err(404, "File not found");
            return file;
        }
        if (!path.startsWith("/v1/api/")) throw new Err(404, "Not found");
        String r = ex.getRequestMethod() + " " + path.substring(8);
        boolean multipart = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/");
        JsonObject j = body.length == 0 || multipart ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        U me = null;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        for (U u : users.values()) if (u.token.equals(auth)) me = u;

        switch (r) {
            case "POST verify": {
                String phone = str(j, "phone_number");
                if (phone == null || !phone.matches("\\+\\d{6,15}")) throw new Err(400, "Invalid phone number");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                sms.put(phone, "Your verification number is " + code);
                return number(phone, str(j, "country_code"));
            }
            case "POST verify/code": {
                String phone = str(j, "phone_number"), code = str(j, "code");
                if (code == null || !code.equals(codes.get(phone))) throw new Err(400, "Invalid verification code");
                codes.remove(phone);
                U u = byPhone(phone);
                if (u != null) {
                    u.imei = str(j, "imei");
                    return own(u);
                }
                verified.add(phone);
                JsonObject o = new JsonObject();
                o.addProperty("phone", phone);
                o.addProperty("country_code", str(j, "country_code"));
                o.addProperty("imei", str(j, "imei"));
                o.add("active_number", number(phone, str(j, "country_code")));
                return o;
            }
            case "POST register": {
                String phone = str(j, "phone_number"), first = str(j, "first_name"), last = str(j, "last_name");
                if (!verified.contains(phone)) throw new Err(403, "Phone number is not verified");
                if (byPhone(phone) != null) throw new Err(409, "Phone number is already registered");
                if (first == null || first.isEmpty() || last == null || last.isEmpty())
                    throw new Err(400, "First and last name are required");
                verified.remove(phone);
                U u = users.get(addUser(phone, str(j, "country_code"), first, last));
                u.address = str(j, "address");
                u.imei = str(j, "imei");
                return own(u);
            }
            case "POST formatnumber":
                return format(str(j, "phone_number"), me);
        }
        if (me == null) throw new Err(401, "Unauthorized");

        switch (r) {
            case "POST register/token": {
                String token = str(j, "token");
                if (token == null || token.isEmpty()) throw new Err(400, "token is required");
                me.pushToken = token;
                return own(me);
            }
            case "GET users/profile":
                return own(me);
            case "POST users/contacts": {
                JsonArray list = new JsonArray();
                Set<Integer> seen = new HashSet<>();
                for (JsonElement e : j.getAsJsonArray("contacts")) {
                    String n = e.getAsString();
                    for (U u : users.values())
                        if (u != me && same(n, u.phone) && seen.add(u.id)) {
                            JsonObject o = pub(u);
                            o.addProperty("phone", n); // as the device holds it
                            list.add(o);
                        }
                }
                return list;
            }
            case "POST users/avatar": {
                Part p = parts(ex, body).get("image");
                if (p == null) throw new Err(400, "image is required");
                me.avatar = store("avatars/" + me.id, p);
                me.updated = now();
                return own(me);
            }
            case "GET users/talktime":
                return talkTime(me);
            case "POST verify/scratchcode": {
                Integer s = scratch.remove(String.valueOf(str(j, "code")));
                if (s == null) throw new Err(400, "Invalid scratch code");
                me.seconds += s;
                return talkTime(me);
            }
            case "POST calls/start": {
                Call c = new Call();
                c.type = j.get("type").getAsInt();
                if (c.type == 2) {
                    c.calleePhone = str(j, "callee_phone");
                    c.calleeName = str(j, "callee_name");
                    if (c.calleePhone == null) throw new Err(400, "callee_phone is required");
                    if (me.seconds <= 0) throw new Err(402, "No talk time left");
                } else {
                    U callee = user(str(j, "callee_id"));
                    c.calleeId = callee.id;
                    c.calleeName = name(callee);
                    c.calleePhone = callee.phone;
                }
                c.id = calls.size() + 1;
                c.callerId = me.id;
                c.date = now();
                calls.add(c);
                return history(c);
            }
            case "GET calls/history": {
                JsonArray list = new JsonArray();
                for (int i = calls.size() - 1; i >= 0; i--) {
                    Call c = calls.get(i);
                    if (c.callerId == me.id || Objects.equals(c.calleeId, me.id)) list.add(history(c));
                }
                return list;
            }
            case "GET calls/duration": {
                int total = 0;
                for (Call c : calls) if (c.callerId == me.id) total += c.duration;
                JsonObject o = new JsonObject();
                o.addProperty("caller_id", me.id);
                o.addProperty("duration", total);
                return o;
            }
            case "GET favorites": {
                JsonArray list = new JsonArray();
                for (String f : favs(me)) list.add(f);
                return list;
            }
            case "POST favorites/add":
            case "POST favorites/remove": {
                String phone = str(j, "phone_number");
                if (phone == null || phone.isEmpty()) throw new Err(400, "phone_number is required");
                if (r.endsWith("add")) favs(me).add(phone);
                else if (!favs(me).remove(phone)) throw new Err(404, "Not a favorite");
                return number(phone, null);
            }
            case "GET chats": {
                Map<Integer, Msg> last = new LinkedHashMap<>();
                for (int i = msgs.size() - 1; i >= 0; i--) {
                    Msg m = msgs.get(i);
                    if (m.from == me.id || m.to == me.id) last.putIfAbsent(m.from == me.id ? m.to : m.from, m);
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, Msg> e : last.entrySet()) {
                    U u = users.get(e.getKey());
                    Msg m = e.getValue();
                    JsonObject o = new JsonObject();
                    o.addProperty("user_id", u.id);
                    o.addProperty("first_name", u.first);
                    o.addProperty("last_name", u.last);
                    o.addProperty("phone", u.phone);
                    o.addProperty("avatar", u.avatar);
                    o.addProperty("text", m.text);
                    o.addProperty("date", m.date);
                    o.addProperty("readed", m.readed);
                    o.addProperty("type", m.type);
                    list.add(o);
                }
                return list;
            }
            case "POST chats/send": {
                String text = str(j, "text");
                if (text == null || text.isEmpty()) throw new Err(400, "text is required");
                return chat(message(me, user(str(j, "receiver_id")), 0, text));
            }
            case "POST chats/send/image":
            case "POST chats/send/file": {
                Map<String, Part> ps = parts(ex, body);
                Part id = ps.get("receiver_id"), p = ps.get(r.endsWith("image") ? "image" : "file");
                if (id == null || p == null) throw new Err(400, "receiver_id and the upload are required");
                U to = user(new String(id.data, StandardCharsets.UTF_8).replace("\"", "").trim());
                Msg m = message(me, to, r.endsWith("image") ? 1 : 2, null);
                m.text = store("chats/" + m.id, p);
                return chat(m);
            }
            case "POST chats/read": {
                U sender = user(str(j, "sender_id"));
                Msg lastRead = null;
                for (Msg m : msgs)
                    if (m.from == sender.id && m.to == me.id) { m.readed = true; lastRead = m; }
                return lastRead == null ? new JsonObject() : chat(lastRead);
            }
        }

        Matcher m;
        if ((m = Pattern.compile("GET users/(\\w+)").matcher(r)).matches())
            return pub(user(m.group(1)));
        if ((m = Pattern.compile("GET chats/(\\w+)/history").matcher(r)).matches()) {
            U other = user(m.group(1));
            JsonArray list = new JsonArray();
            for (Msg x : msgs)
                if (x.from == me.id && x.to == other.id || x.from == other.id && x.to == me.id) list.add(chat(x));
            return list;
        }
        if ((m = Pattern.compile("POST calls/(\\d+)/duration").matcher(r)).matches()) {
            int id = Integer.parseInt(m.group(1));
            Call c = id >= 1 && id <= calls.size() ? calls.get(id - 1) : null;
            if (c == null || c.callerId != me.id && !Objects.equals(c.calleeId, me.id)) throw new Err(404, "Call not found");
            int d = j.get("duration").getAsInt();
            if (d < 0) throw new Err(400, "Invalid duration");
            if (c.type == 2) {
                U caller = users.get(c.callerId);
                caller.seconds = Math.max(0, caller.seconds - (d - c.duration));
            }
            c.duration = d;
            return history(c);
        }
        throw new Err(404, "Not found");
    }

    // ---- helpers ----

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String str(JsonObject j, String key) {
        JsonElement e = j.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject number(String phone, String cc) {
        JsonObject o = new JsonObject();
        o.addProperty("phone_number", phone);
        o.addProperty("country_code", cc);
        return o;
    }

    private static String name(U u) { return u.first + " " + u.last; }

    /** Same number when the digits match, ignoring a leading 0 or a missing calling code. */
    private static boolean same(String a, String b) {
        String x = a.replaceAll("\\D", "").replaceFirst("^0+", ""), y = b.replaceAll("\\D", "").replaceFirst("^0+", "");
        return x.length() >= 6 && y.length() >= 6 && (x.endsWith(y) || y.endsWith(x));
    }

    private U byPhone(String phone) {
        for (U u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private U user(String id) {
        U u = id != null && id.matches("\\d+") ? users.get(Integer.parseInt(id)) : null;
        if (u == null) throw new Err(404, "User not found");
        return u;
    }

    private Set<String> favs(U u) { return favorites.computeIfAbsent(u.id, k -> new LinkedHashSet<>()); }

    /** A user as others see it. */
    private JsonObject pub(U u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("phone", u.phone);
        o.addProperty("country_code", u.cc);
        o.addProperty("first_name", u.first);
        o.addProperty("last_name", u.last);
        o.add("active_number", number(u.phone, u.cc));
        o.addProperty("createdAt", u.created);
        o.addProperty("updatedAt", u.updated);
        o.addProperty("avatar", u.avatar);
        return o;
    }

    /** A user as the user itself sees it. */
    private JsonObject own(U u) {
        JsonObject o = pub(u);
        o.addProperty("address", u.address);
        o.addProperty("imei", u.imei);
        o.addProperty("token", u.token);
        return o;
    }

    private JsonObject talkTime(U u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("user_id", u.id);
        o.addProperty("seconds", u.seconds);
        o.addProperty("active", u.seconds > 0);
        o.addProperty("country", u.cc == null ? null : u.cc.toUpperCase());
        o.addProperty("createdAt", u.created);
        o.addProperty("updatedAt", now());
        return o;
    }

    private JsonObject history(Call c) {
        U caller = users.get(c.callerId);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("caller_id", c.callerId);
        o.addProperty("callee_id", c.calleeId);
        o.addProperty("callee_name", c.calleeName);
        o.addProperty("callee_phone", c.calleePhone);
        o.addProperty("type", c.type);
        o.addProperty("duration", c.duration);
        o.addProperty("date", c.date);
        o.addProperty("caller_name", name(caller));
        o.addProperty("caller_phone", caller.phone);
        o.add("caller", pub(caller));
        if (c.calleeId != null) o.add("callee", pub(users.get(c.calleeId)));
        return o;
    }

    private Msg message(U from, U to, int type, String text) {
        Msg m = new Msg();
        m.id = msgs.size() + 1;
        m.from = from.id; m.to = to.id; m.type = type; m.text = text;
        m.date = now();
        msgs.add(m);
        return m;
    }

    private static JsonObject chat(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("sender_id", m.from);
        o.addProperty("receiver_id", m.to);
        o.addProperty("text", m.text);
        o.addProperty("date", m.date);
        o.addProperty("readed", m.readed);
        o.addProperty("type", m.type);
        return o;
    }

    /** E.164 number and region of any valid number; a number without calling code takes the caller's region. */
    private static JsonObject format(String phone, U me) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber n;
        try {
            n = util.parse(phone, me != null && me.cc != null ? me.cc.toUpperCase(Locale.ROOT) : "ZZ");
        } catch (NumberParseException e) {
            n = null;
        }
        if (n == null || !util.isValidNumber(n)) throw new Err(400, "Invalid phone number");
        return number(util.format(n, PhoneNumberUtil.PhoneNumberFormat.E164), util.getRegionCodeForNumber(n));
    }

    private String store(String dir, Part p) {
        String path = dir + "/" + (p.file == null ? "upload" : p.file.replaceAll("[^\\w.-]", "_"));
        media.put(path, p.data);
        return path;
    }

    /** multipart/form-data parts by name. */
    private static Map<String, Part> parts(HttpExchange ex, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) throw new Err(400, "Multipart body expected");
        Map<String, Part> parts = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String s : all.split(Pattern.quote("--" + b.group(1)))) {
            int h = s.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = s.substring(0, h);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Part p = new Part();
            p.file = file.find() ? file.group(1) : null;
            String data = s.substring(h + 4);
            p.data = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), p);
        }
        return parts;
    }
}
