/*
 * Stand-in for the contest game server, which cannot be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1:18631 that answers every path the app calls, in the
 * envelope and field names the app parses, from the state in StandInState. A game's server is
 * not rebuilt: plain, small, working. Run alone: see README, "Stand-in game server".
 */
package com.jaltalin.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.jaltalin.standin.StandInState.*;

public class StandInServer {

    public static final int PORT = 18631;
    /** The session cookie; the app keeps it in memory only, so a restarted app logs in again. */
    public static final String SESSION_COOKIE = "seri_session";
    /**
     * The running server, JVM-wide: each Robolectric sandbox loads these classes anew, so a start
     * from another sandbox's copy stops the server held here and takes the port over.
     */
    private static final String HOLDER = "com.jaltalin.standin.server";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static StandInState state;

    /** Starts the server once per JVM (later calls return the running one) and returns its state. */
    public static synchronized StandInState start() throws IOException {
        Object running = System.getProperties().get(HOLDER);
        if (server != null && running == server) return state;
        if (running instanceof HttpServer) ((HttpServer) running).stop(0);
        if (state == null) state = new StandInState(System.getProperty("standin.data", "stubs/host/standin-data.json"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.getProperties().put(HOLDER, server);
        return state;
    }

    /** The running server's state (starting it if needed): switches, records, reset. */
    public static synchronized StandInState state() throws IOException {
        return start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        System.getProperties().remove(HOLDER, server);
        server = null;
    }

    /** Runs the server alone; the optional argument is the data file. */
    public static void main(String[] args) throws IOException {
        if (args.length > 0) System.setProperty("standin.data", args[0]);
        start();
        System.out.println("Stand-in game server on http://127.0.0.1:" + PORT + "/ (api.seri.test, beta.seri.test)");
    }

    // ---- HTTP -------------------------------------------------------------------------------

    static class Reply {
        final int status; final byte[] body; final String type; String cookie;
        Reply(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; }
    }

    static class Req {
        String method, path, host, token; Map<String, String> query = new HashMap<>(); JsonObject body; int appBuild;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod();
            q.path = ex.getRequestURI().getPath();
            q.host = "http://" + Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + PORT) + "/";
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement json = text.isEmpty() ? null : JsonParser.parseString(text);
            q.body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv[0].equals(SESSION_COOKIE) && kv.length > 1) q.token = kv[1];
                }
            }
            Matcher build = Pattern.compile("AppCode:(\\d+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
            q.appBuild = build.find() ? Integer.parseInt(build.group(1)) : 0;
            synchronized (state) {
                reply = route(q);
            }
        } catch (Exception e) {
            reply = json(500, obj("e", List.of(String.valueOf(e))));
        }
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Reply json(int status, Object body) {
        return new Reply(status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Reply ok(Object data) { return json(200, obj("d", data)); }

    static Reply error(int status, String message) { return json(status, obj("e", List.of(message))); }

    static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(body) + "</p></body></html>";
        return new Reply(status, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static String str(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null; }

    static int num(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0; }

    private static Matcher match;

    private static boolean is(Req q, String method, String pattern) {
        match = Pattern.compile(pattern).matcher(q.path);
        return q.method.equals(method) && match.matches();
    }

    private static int intGroup(int i) { return Integer.parseInt(match.group(i)); }

    // ---- routes -----------------------------------------------------------------------------

    static Reply route(Req q) throws IOException {
        StandInState st = state;
        String base = q.host + "seri/";
        if (q.path.startsWith("/seri/")) q.path = q.path.substring(5);
        if (q.path.startsWith("/myaccount/")) return html(200, "My account", "The account pages of the stand-in: " + q.path);
        if (is(q, "GET", "/img/seri-(\\d+)\\.png")) return image(st.seris.get(intGroup(1)));
        if (is(q, "GET", "/api/article/index/([^/]+)")) {
            Article a = st.data.articles.get(match.group(1));
            return a == null ? html(404, "Not found", "No article " + match.group(1)) : html(200, a.title, a.body);
        }
        if (is(q, "GET", "/download/seri-(\\d+)\\.apk")) {
            // The file at the configuration's bi url: a small file standing for the current build.
            return intGroup(1) != st.data.switches.currentBuild ? error(404, "No build " + intGroup(1))
                    : new Reply(200, ("Seri build " + intGroup(1) + "\n").getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
        }
        if (!q.path.startsWith("/api/")) return error(404, "Unknown path " + q.path);

        // Server-driven states, switched from the data file or by a test.
        Switches sw = st.data.switches;
        boolean territories = q.path.startsWith("/api/territories");
        if (sw.maintenance != null) return json(503, obj("m", sw.maintenance));
        if (sw.countryBan != null) return json(403, obj("cb", sw.countryBan));
        if (!territories && sw.relocated) return error(451, "This service has moved to another territory.");
        if (!territories && !q.path.equals("/api/configuration") && sw.minimumBuild > q.appBuild) {
            return json(426, obj("m", st.buildInfo(base), "e", List.of("This build is no longer supported.")));
        }

        Player me = q.token == null || st.sessions.get(q.token) == null ? null : st.player(st.sessions.get(q.token));

        if (is(q, "GET", "/api/territories/?([A-Za-z-]*)")) {
            String country = match.group(1).isEmpty() ? (sw.country == null ? "GB" : sw.country) : match.group(1).toUpperCase();
            st.territoryRequests.add(country);
            sw.relocated = false;
            return ok(List.of(st.territory(country)));
        }
        if (is(q, "GET", "/api/configuration")) {
            JsonObject config = st.data.configuration.deepCopy();
            config.add("bi", GSON.toJsonTree(st.buildInfo(base)));
            return ok(config);
        }
        if (is(q, "POST", "/api/login")) {
            String user = Optional.ofNullable(q.query.get("user")).orElse(str(q.body, "user"));
            String pass = str(q.body, "pass");
            if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) return error(422, "Username and password are required.");
            Player p = st.player(user);
            if (p == null || !p.password.equals(pass)) return json(422, obj());
            if (p.locked) return json(422, obj("ed", obj("ec", 51001, "l", true)));
            String token = UUID.randomUUID().toString();
            st.sessions.put(token, p.user);
            Reply r = ok(st.userDto(p));
            r.cookie = SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly";
            return r;
        }
        if (is(q, "POST", "/api/logout")) {
            if (q.token != null) st.sessions.remove(q.token);
            // The app's push checkout: a logout that names the device ({did, p}) unregisters it.
            if (str(q.body, "did") != null) st.pushRecords.add(new PushRecord("unregister", me == null ? null : me.user, str(q.body, "did"), null, null));
            Reply r = json(200, obj());
            r.cookie = SESSION_COOKIE + "=; Path=/; Max-Age=0";
            return r;
        }
        if (is(q, "POST", "/api/pushnotifications/(register|unregister)/?")) {
            st.pushRecords.add(new PushRecord(match.group(1), me == null ? null : me.user, str(q.body, "did"),
                    str(q.body, "deviceToken"), str(q.body, "dn")));
            return ok(true);
        }
        if (is(q, "POST", "/api/seriaccount/register")) return register(st, q.body);
        if (is(q, "POST", "/api/seriaccount/resetpassword")) {
            Player p = st.player(String.valueOf(str(q.body, "u")));
            return p != null && p.phone.equals(str(q.body, "pn")) ? ok(true) : error(422, "No account with this username and phone.");
        }
        if (is(q, "GET", "/api/seri/list")) {
            List<Object> list = new ArrayList<>();
            for (Seri s : st.seris.values()) list.add(st.seriDto(s, me, null, false, base + "img/"));
            return ok(obj("l", list));
        }
        if (is(q, "GET", "/api/seri/stats/global/(\\d+)")) {
            Seri s = st.seris.get(intGroup(1));
            return s == null ? error(404, "No such seri.") : ok(st.seriStatsDto(s));
        }
        if (is(q, "GET", "/api/seri/stats/group/participants/(\\d+)/(\\d+)")) {
            Seri s = st.seris.get(intGroup(1));
            Group grp = st.group(intGroup(2));
            return s == null || grp == null ? error(404, "No such seri or group.") : ok(st.participants(s, grp));
        }
        if (is(q, "GET", "/api/seri/stats/(user|group)/(\\d+)/(\\d+)")) {
            Seri s = st.seris.get(intGroup(2));
            Map<String, Object> stats = s == null ? null : st.userStatsDto(s, match.group(1).equals("group"), intGroup(3));
            return stats == null ? error(404, "No such seri, user or group.") : ok(stats);
        }
        if (is(q, "GET", "/api/seri/(auth/)?(\\d+)(/(\\d+))?")) {
            boolean auth = match.group(1) != null;
            if (auth && me == null) return error(401, "Login required.");
            Seri s = st.seris.get(intGroup(2));
            Map<String, Object> seri = s == null ? null
                    : st.seriDto(s, auth ? me : null, match.group(4) == null ? null : Long.valueOf(match.group(4)), true, base + "img/");
            return seri == null ? error(404, "No such seri or day.") : ok(seri);
        }
        if (is(q, "GET", "/api/leaderboard/(\\d+)/(seri|wins|groupSeri|groupWins)/(\\d+)")) {
            Seri s = st.seris.get(intGroup(1));
            st.leaderboardRequests.add(intGroup(1) + "/" + match.group(2) + "/" + intGroup(3) + (q.query.containsKey("uptrend") ? "?uptrend=" + q.query.get("uptrend") : ""));
            return s == null ? error(404, "No such seri.")
                    : ok(st.leaderboardDto(s, match.group(2), intGroup(3), "true".equals(q.query.get("uptrend")), me));
        }
        if (is(q, "GET", "/api/prize/list/(\\d+)")) {
            Seri s = st.seris.get(intGroup(1));
            return s == null ? error(404, "No such seri.") : ok(s.prizes);
        }

        // Everything below needs a login.
        boolean known = q.path.matches("/api/(response|response/life|serigroup|serigroup/participation|serigroup/kick"
                + "|seriaccount/(validatePhone|validateEmail|resendvalidationphone|resendvalidationemail|changepassword)"
                + "|seriuser/(setculture|togglegdprpromo)|user/setculture)");
        if (!known) return error(404, "Unknown path " + q.path);
        if (me == null) return error(401, "Login required.");

        if (q.path.startsWith("/api/response")) return answer(st, q, me);
        if (q.path.startsWith("/api/serigroup")) return group(st, q, me);
        if (is(q, "POST", "/api/seriaccount/validate(Phone|Email)")) {
            boolean phone = match.group(1).equals("Phone");
            if (!String.valueOf(str(q.body, "code")).equals(st.data.codes.get(phone ? "phone" : "email"))) return error(422, "Wrong code.");
            if (phone) me.pv = true; else me.ev = true;
            return ok(st.userDto(me));
        }
        if (is(q, "POST", "/api/seriaccount/resendvalidation(phone|email)")) return ok(true);
        if (is(q, "POST", "/api/seriaccount/changepassword")) {
            if (!me.password.equals(str(q.body, "op"))) return error(422, "The old password is wrong.");
            String np = str(q.body, "np");
            if (np == null || np.length() < 3) return error(400, "The new password is too short.");
            me.password = np;
            return ok(true);
        }
        if (is(q, "POST", "/api/(seri)?user/setculture")) {
            me.culture = Optional.ofNullable(str(q.body, "clt")).orElse("");
            return ok(st.userDto(me));
        }
        if (is(q, "POST", "/api/seriuser/togglegdprpromo")) {
            me.promo = !me.promo;
            return ok(me.promo);
        }
        return error(405, "Method not allowed on " + q.path);
    }

    /** PUT stores an answer, DELETE takes it back, POST life uses a life on the last lost answer. */
    static Reply answer(StandInState st, Req q, Player me) {
        Question question = st.questions.get(num(q.body, "qid"));
        int index = -1;
        if (question != null) for (int i = 0; i < question.answers.size(); i++) if (question.answers.get(i).id == num(q.body, "aid")) index = i;
        if (index < 0) return error(404, "No such question or answer.");
        Seri s = question.seri;
        if (is(q, "POST", "/api/response/life")) {
            Map<String, Object> offer = st.tally(s, me).rl;
            if (offer == null || !offer.get("qid").equals(question.id)) return error(406, "No streak to restore.");
            me.lives.add(question.id);
            return ok(true);
        }
        if (lockStatus(question) != 0) return error(406, "This question is closed.");
        if (is(q, "DELETE", "/api/response")) {
            if (!Integer.valueOf(index).equals(me.answers.get(question.id))) return error(404, "No such answer.");
            me.answers.remove(question.id);
            return ok(true);
        }
        if (!is(q, "PUT", "/api/response")) return error(405, "Method not allowed.");
        Question pending = st.tally(s, me).pending;
        if (pending != null && !(pending == question && me.answers.get(pending.id) == index)) {
            if (lockStatus(pending) != 0) return error(409, "Your pending answer is locked.");
            return json(409, obj("d", obj("sid", s.id, "qid", pending.id, "aid", pending.answers.get(me.answers.get(pending.id)).id),
                    "e", List.of("You already have a pending answer.")));
        }
        me.answers.put(question.id, index);
        return ok(obj("sid", s.id, "qid", question.id, "aid", question.answers.get(index).id));
    }

    static Reply group(StandInState st, Req q, Player me) {
        Group mine = st.groupOfUser(me.user);
        if (is(q, "GET", "/api/serigroup")) return ok(mine == null ? null : st.groupDto(mine));
        if (is(q, "PUT", "/api/serigroup")) {
            String name = str(q.body, "n");
            if (name == null || name.trim().isEmpty()) return error(400, "A group needs a name.");
            if (mine != null) return error(400, "You are already in a group.");
            for (Group g : st.data.groups) if (g.name.equalsIgnoreCase(name.trim())) return error(409, "This name is taken.");
            Group g = new Group();
            g.id = st.data.groups.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            g.name = name.trim(); g.code = "INV" + g.id; g.owner = me.user; g.members = new ArrayList<>(List.of(me.user));
            st.data.groups.add(g);
            return ok(st.groupDto(g));
        }
        if (is(q, "PUT", "/api/serigroup/participation")) {
            Group g = null;
            for (Group x : st.data.groups) if (x.code.equalsIgnoreCase(String.valueOf(str(q.body, "inv")).trim())) g = x;
            if (g == null) return error(404, "No group has this code.");
            if (mine != null) return error(400, "You are already in a group.");
            if (g.members.size() >= st.maxParticipants()) return error(406, "This group is full.");
            g.members.add(me.user);
            return ok(st.groupDto(g));
        }
        if (is(q, "DELETE", "/api/serigroup/kick")) {
            Player kicked = st.player(num(q.body, "kid"));
            if (mine == null || !mine.owner.equals(me.user)) return error(400, "Only the owner removes members.");
            if (kicked == null || kicked == me || !mine.members.contains(kicked.user)) return error(404, "No such member.");
            mine.members.remove(kicked.user);
            return ok(st.groupDto(mine));
        }
        if (is(q, "DELETE", "/api/serigroup")) {
            if (mine == null) return error(404, "You are in no group.");
            if (mine.owner.equals(me.user)) st.data.groups.remove(mine); else mine.members.remove(me.user);
            return json(200, obj());
        }
        return error(405, "Method not allowed on " + q.path);
    }

    static Reply register(StandInState st, JsonObject b) {
        String user = str(b, "u"), pass = str(b, "p"), email = str(b, "e"), phone = str(b, "pn");
        if (user == null || pass == null || email == null || phone == null) return error(400, "Every field is required.");
        for (Player p : st.data.players) {
            if (p.user.equalsIgnoreCase(user) || email.equalsIgnoreCase(p.email) || phone.equals(p.phone)) {
                return new Reply(403, new byte[0], null);
            }
        }
        Player p = new Player();
        p.id = st.data.players.stream().mapToInt(x -> x.id).max().orElse(1000) + 1;
        p.user = user; p.password = pass; p.email = email; p.phone = phone;
        p.promo = b.has("gdprP") && b.get("gdprP").getAsBoolean();
        p.birthDate = b.has("db") ? b.get("db").getAsLong() : 0;
        p.answers = new HashMap<>(); p.lives = new HashSet<>();
        st.data.players.add(p);
        return ok(true);
    }

    /** The seri card picture: one solid colour from the data file. */
    static Reply image(Seri s) throws IOException {
        if (s == null) return error(404, "No such picture.");
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(Integer.parseInt(s.color, 16)));
        g.fillRect(0, 0, 320, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, out.toByteArray(), "image/png");
    }
}
