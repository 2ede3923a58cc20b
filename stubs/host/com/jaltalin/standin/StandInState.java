/*
 * Stand-in for the contest game server, which cannot be had here: the server's state in memory,
 * seeded from stubs/host/standin-data.json, and the game's computations over it (seris, answers,
 * streaks, lives, leaderboards, groups, accounts, sessions), plus the switches and records that
 * tests use. A game's server is not rebuilt: plain, small, working.
 */
package com.jaltalin.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;

public class StandInState {

    // Shapes of the data file; mutable state lives in these objects too.
    static class Data { JsonObject configuration; Switches switches; Map<String, String> codes; int pageSize;
        List<Seri> seris; List<Player> players; List<Group> groups; Map<String, Article> articles; }
    static class Switches { Maintenance maintenance; Ban countryBan; int currentBuild, minimumBuild; boolean relocated, unresolved; List<String> locales; String country; }
    static class Maintenance { String t, b; Long df, dt; }
    static class Ban { String t, b, mu; }
    static class Seri { int id, from, to, lives; String name, color, currency; double stake; List<Question> questions; List<Prize> prizes; }
    static class Question { int id, day; String time, title, sport, event; Integer result; boolean locked; List<Answer> answers; transient Seri seri; }
    static class Answer { int id; String title; float odds; }
    static class Prize { int id, ltid, ptid, rf, rt, bp; double pa; String cs; }
    static class Player { int id; String user, password, email, phone, culture = "", locale = "en-GB"; boolean pv, ev, locked, promo;
        long birthDate; Map<Integer, Integer> answers; Set<Integer> lives; }
    static class Group { int id; String name, code, owner; List<String> members; }
    static class Article { String title, body; }

    /** One push registration or unregistration as the app sent it. */
    public static class PushRecord {
        public final String action, user, playerId, token, deviceName;
        PushRecord(String action, String user, String playerId, String token, String deviceName) {
            this.action = action; this.user = user; this.playerId = playerId; this.token = token; this.deviceName = deviceName;
        }
        @Override public String toString() { return action + " " + user + " " + playerId + " " + token + " " + deviceName; }
    }

    private final String dataFile;
    Data data;
    final Map<Integer, Seri> seris = new LinkedHashMap<>();
    final Map<Integer, Question> questions = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final List<PushRecord> pushRecords = new ArrayList<>();
    final List<String> territoryRequests = new ArrayList<>();
    final List<String> leaderboardRequests = new ArrayList<>();

    StandInState(String dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
    }

    // ---- Java API for tests -----------------------------------------------------------------

    /** Reloads the seed data and forgets sessions, records and switches set since. */
    public synchronized void reset() throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), Data.class);
        seris.clear(); questions.clear(); sessions.clear(); pushRecords.clear(); territoryRequests.clear(); leaderboardRequests.clear();
        for (Seri s : data.seris) {
            seris.put(s.id, s);
            for (Question q : s.questions) { q.seri = s; questions.put(q.id, q); }
            for (Prize p : s.prizes) if (p.cs == null) p.cs = s.currency;
        }
        for (Player p : data.players) {
            if (p.answers == null) p.answers = new HashMap<>();
            if (p.lives == null) p.lives = new HashSet<>();
        }
        for (Group g : data.groups) g.members = new ArrayList<>(g.members);
    }

    /** 503 with m {t,b,df,dt} (epoch seconds) on every api call; a null title ends maintenance. */
    public synchronized void setMaintenance(String title, String body, long fromSeconds, long untilSeconds) {
        if (title == null) { data.switches.maintenance = null; return; }
        Maintenance m = new Maintenance();
        m.t = title; m.b = body; m.df = fromSeconds; m.dt = untilSeconds;
        data.switches.maintenance = m;
    }

    /** 403 with cb {t,b,mu} on every api call; a null title lifts the ban. */
    public synchronized void setCountryBan(String title, String body, String url) {
        if (title == null) { data.switches.countryBan = null; return; }
        Ban b = new Ban();
        b.t = title; b.b = body; b.mu = url;
        data.switches.countryBan = b;
    }

    /** The configuration's bi; calls other than territories/configuration answer 426 while minimumBuild is above the app's build. */
    public synchronized void setBuilds(int currentBuild, int minimumBuild) {
        data.switches.currentBuild = currentBuild;
        data.switches.minimumBuild = minimumBuild;
    }

    /** Calls answer 451 until the app asks api/territories again. */
    public synchronized void setRelocated(boolean relocated) { data.switches.relocated = relocated; }

    /** Territories answer not resolved (r false): the server cannot tell the caller's country, the app lets the user choose. */
    public synchronized void setUnresolved(boolean unresolved) { data.switches.unresolved = unresolved; }

    /** Ends every session: calls that need a login answer 401 until the app logs in again. */
    public synchronized void endSessions() { sessions.clear(); }

    /** The country a territories request that names none resolves to (the caller's, as the server finds it); unset: GB. */
    public synchronized void setCountry(String country) { data.switches.country = country; }

    /** The locales the territory offers (the keys of its spl, each on the beta subdomain); unset: "en". */
    public synchronized void setLocales(String... locales) { data.switches.locales = Arrays.asList(locales); }

    /** Sets one value of the configuration the app loads (e.g. "sr", "faq"); null removes it. */
    public synchronized void setConfiguration(String key, String value) {
        if (value == null) data.configuration.remove(key); else data.configuration.addProperty(key, value);
    }

    /** Whether the user has a session (logged in and not logged out). */
    public synchronized boolean hasSession(String user) { return sessions.containsValue(player(user).user); }

    /** The user's promotions consent as the server holds it. */
    public synchronized boolean promoOf(String user) { return player(user).promo; }

    /** The culture the user last set ("" if none). */
    public synchronized String cultureOf(String user) { return player(user).culture; }

    /** The account as the server holds it (u, p, e, pn, db, pv, ev, promo), or null when there is none. */
    public synchronized Map<String, Object> accountOf(String user) {
        Player p = player(user);
        return p == null ? null : obj("u", p.user, "p", p.password, "e", p.email, "pn", p.phone, "db", p.birthDate,
                "pv", p.pv, "ev", p.ev, "promo", p.promo);
    }

    /** Marks the user's telephone and e-mail as verified or not. */
    public synchronized void setVerified(String user, boolean phone, boolean email) {
        player(user).pv = phone;
        player(user).ev = email;
    }

    /** The locale the login answers for the user (li; seed: "en-GB"). */
    public synchronized void setLocale(String user, String locale) { player(user).locale = locale; }

    public synchronized List<PushRecord> pushRecords() { return new ArrayList<>(pushRecords); }

    public synchronized List<String> territoryRequests() { return new ArrayList<>(territoryRequests); }

    /** The leaderboard pages asked, as "{seriId}/{order}/{page}" plus "?uptrend=true" when sent. */
    public synchronized List<String> leaderboardRequests() { return new ArrayList<>(leaderboardRequests); }

    /** The answer id the user has stored for the question, or null. */
    public synchronized Integer answerOf(String user, int questionId) {
        Integer index = player(user).answers.get(questionId);
        return index == null ? null : questions.get(questionId).answers.get(index).id;
    }

    /** Settles a question: the index of the correct answer, or -1 for void. */
    public synchronized void settle(int questionId, int correctIndex) { questions.get(questionId).result = correctIndex; }

    /** Locks an unsettled question (started, awaiting settlement). */
    public synchronized void lock(int questionId) { questions.get(questionId).locked = true; }

    /** Moves a seri's first and last day (offsets from today, as in the data file). */
    public synchronized void setDays(int seriId, int from, int to) { seris.get(seriId).from = from; seris.get(seriId).to = to; }

    /** The names of the members of the user's group, owner first, or null. */
    public synchronized List<String> groupOf(String user) {
        Group g = groupOfUser(user);
        return g == null ? null : new ArrayList<>(g.members);
    }

    // ---- lookups ----------------------------------------------------------------------------

    Player player(String user) {
        for (Player p : data.players) if (p.user.equalsIgnoreCase(user)) return p;
        return null;
    }

    Player player(int id) {
        for (Player p : data.players) if (p.id == id) return p;
        return null;
    }

    Group group(int id) {
        for (Group g : data.groups) if (g.id == id) return g;
        return null;
    }

    Group groupOfUser(String user) {
        for (Group g : data.groups) if (g.members.contains(user)) return g;
        return null;
    }

    int maxParticipants() {
        int max = data.configuration.has("maxP") ? data.configuration.get("maxP").getAsInt() : 0;
        return max <= 0 ? 6 : max;
    }

    // ---- time: a day is UTC midnight, every time is in epoch seconds --------------------------

    static long midnight(int dayOffset) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(dayOffset).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    static long start(Question q) {
        String[] hm = q.time.split(":");
        return midnight(q.day) + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
    }

    static List<Question> ordered(Seri s) {
        List<Question> list = new ArrayList<>(s.questions);
        list.sort(Comparator.comparingLong(StandInState::start).thenComparingInt(q -> q.id));
        return list;
    }

    /** 0 open, 1 scheduled (the seri has not started), 2 locked or settled. */
    static int lockStatus(Question q) {
        if (q.result != null || q.locked) return 2;
        return q.seri.from > 0 ? 1 : 0;
    }

    // ---- DTOs as the app reads them (keys are the Java field names) ---------------------------

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    Map<String, Object> questionDto(Question q, Player me) {
        Integer mine = me == null ? null : me.answers.get(q.id);
        int[] picks = new int[2];
        for (Player p : data.players) {
            Integer a = p.answers.get(q.id);
            if (a != null) picks[a]++;
        }
        int total = picks[0] + picks[1];
        List<Object> answers = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Answer a = q.answers.get(i);
            Integer ss = q.result == null ? null : q.result == -1 ? 4 : q.result == i ? 1 : 2;
            double pp = total == 0 ? 50 : Math.round(1000.0 * picks[i] / total) / 10.0;
            answers.add(obj("id", a.id, "n", a.title, "r", a.odds, "pp", pp, "ss", ss));
        }
        int s = q.result == null ? 5 : q.result == -1 ? 4 : mine == null ? 0
                : mine.equals(q.result) ? 1 : me.lives.contains(q.id) ? 3 : 2;
        long st = start(q);
        return obj("id", q.id, "n", q.title, "spid", q.sport, "eid", "event-" + q.id, "evt", q.event, "cid", "",
                "ls", lockStatus(q), "s", s, "a", answers, "urai", mine == null ? -1 : mine,
                "cai", q.result == null || q.result < 0 ? -2 : q.result, "st", st, "sto", 0, "d", st);
    }

    /** date null: the current day (today, else the last day before today, else the first); unknown date: null. */
    Map<String, Object> seriDto(Seri s, Player me, Long date, boolean withCalendar, String imageBase) {
        TreeSet<Integer> days = new TreeSet<>();
        for (Question q : s.questions) days.add(q.day);
        Integer shown = null;
        if (date != null) {
            for (int d : days) if (midnight(d) == date) shown = d;
            if (shown == null) return null;
        } else {
            shown = days.contains(0) ? Integer.valueOf(0) : days.lower(0) != null ? days.lower(0) : days.first();
        }
        List<Object> calendar = new ArrayList<>();
        for (int d : days) {
            List<Object> qs = null;
            if (d == shown) {
                qs = new ArrayList<>();
                for (Question q : ordered(s)) if (q.day == d) qs.add(questionDto(q, me));
            }
            calendar.add(obj("d", midnight(d), "q", qs));
        }
        return obj("id", s.id, "n", s.name, "af", midnight(s.from), "at", midnight(s.to + 1) - 1,
                "a", s.from <= 0 && s.to >= 0, "c", withCalendar ? calendar : null, "l", s.lives,
                "au", imageBase + "seri-" + s.id + ".png");
    }

    /** A player's record in one seri, computed from the stored answers in start order. */
    class Tally {
        String name; int id; double ms, cs; int mw, rc, ll, lss; boolean played;
        Question pending; Map<String, Object> rl; List<Object> history = new ArrayList<>();
        Player player;
    }

    Tally tally(Seri s, Player p) {
        Tally t = new Tally();
        t.player = p; t.name = p.user; t.id = p.id;
        double multiplier = 1;
        int lostStreak = 0;
        Question lastLost = null;
        for (Question q : ordered(s)) {
            Integer a = p.answers.get(q.id);
            if (a == null) continue;
            t.played = true;
            if (q.result == null) { t.pending = q; continue; }
            if (q.result == -1) { t.lss = 4; continue; }
            t.rc++;
            if (a.equals(q.result)) {
                t.cs++; t.mw++; t.ms = Math.max(t.ms, t.cs); t.lss = 1; lastLost = null;
                multiplier *= q.answers.get(a).odds;
            } else if (p.lives.contains(q.id)) {
                t.ll++; t.lss = 3; lastLost = null;
            } else {
                if (t.cs > 0) t.history.add(0, historyDto(s, t.cs, multiplier));
                lostStreak = (int) t.cs; t.cs = 0; multiplier = 1; t.lss = 2; lastLost = q;
            }
        }
        if (t.cs > 0) t.history.add(0, historyDto(s, t.cs, multiplier));
        if (lastLost != null && lostStreak > 0 && t.ll < s.lives) {
            t.rl = obj("aid", lastLost.answers.get(p.answers.get(lastLost.id)).id, "qid", lastLost.id, "ls", lostStreak);
        }
        return t;
    }

    static Map<String, Object> historyDto(Seri s, double seri, double multiplier) {
        double ml = Math.round(multiplier * 100) / 100.0;
        return obj("ms", seri, "ml", ml, "cs", s.currency, "am", Math.round(s.stake * ml * 100) / 100.0);
    }

    List<Tally> players(Seri s) {
        List<Tally> list = new ArrayList<>();
        for (Player p : data.players) {
            Tally t = tally(s, p);
            if (t.played) list.add(t);
        }
        return list;
    }

    /** Groups with at least one member who played the seri; the group's figures are its members' sums. */
    List<Tally> groups(Seri s) {
        List<Tally> list = new ArrayList<>();
        for (Group g : data.groups) {
            Tally sum = new Tally();
            sum.name = g.name; sum.id = g.id;
            for (String member : g.members) {
                Tally t = tally(s, player(member));
                if (!t.played) continue;
                sum.played = true;
                sum.ms += t.ms; sum.cs += t.cs; sum.mw += t.mw; sum.rc += t.rc; sum.ll += t.ll;
                if (t.lss == 1) sum.lss = 1;
            }
            if (sum.played) list.add(sum);
        }
        return list;
    }

    static double score(Tally t, boolean wins) { return wins ? t.mw : t.ms; }

    /** Sorted best first; ties on the score share a rank (1, 1, 3). */
    static Map<Tally, Integer> rank(List<Tally> list, boolean wins) {
        list.sort((a, b) -> score(a, wins) != score(b, wins) ? Double.compare(score(b, wins), score(a, wins))
                : a.cs != b.cs ? Double.compare(b.cs, a.cs) : a.name.compareToIgnoreCase(b.name));
        Map<Tally, Integer> ranks = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            boolean tie = i > 0 && score(list.get(i), wins) == score(list.get(i - 1), wins);
            ranks.put(list.get(i), tie ? ranks.get(list.get(i - 1)) : i + 1);
        }
        return ranks;
    }

    static int rankOf(Map<Tally, Integer> ranks, int id) {
        for (Map.Entry<Tally, Integer> e : ranks.entrySet()) if (e.getKey().id == id) return e.getValue();
        return 0;
    }

    Map<String, Object> seriStatsDto(Seri s) {
        int mw = 0, ms = 0;
        List<Tally> all = players(s);
        for (Tally t : all) { mw = Math.max(mw, t.mw); ms = Math.max(ms, (int) t.ms); }
        return obj("s", obj("mw", mw, "uc", all.size(), "ms", ms, "gc", groups(s).size()));
    }

    /** A user's (or with group, a group's) stats in the seri; null when the id is unknown. */
    Map<String, Object> userStatsDto(Seri s, boolean group, int id) {
        List<Tally> all = group ? groups(s) : players(s);
        Tally t = null;
        for (Tally x : all) if (x.id == id) t = x;
        if (t == null) {
            if (group ? group(id) == null : player(id) == null) return null;
            t = group ? new Tally() : tally(s, player(id));
            t.name = group ? group(id).name : player(id).user;
        }
        int sr = rankOf(rank(new ArrayList<>(all), false), id), wrnk = rankOf(rank(new ArrayList<>(all), true), id);
        return obj("s", obj("ms", t.ms, "cs", t.cs, "pq", t.pending == null ? null : questionDto(t.pending, t.player),
                "rl", t.rl, "pw", t.history, "sr", t.played ? sr : 0, "lcrd", 0, "lss", t.lss, "mw", t.mw,
                "wrnk", t.played ? wrnk : 0, "rc", t.rc, "n", t.name, "wr", t.rc == 0 ? 0f : (float) t.mw / t.rc, "ll", t.ll));
    }

    List<Object> participants(Seri s, Group g) {
        List<Object> list = new ArrayList<>();
        for (String member : g.members) {
            Tally t = tally(s, player(member));
            list.add(obj("ms", t.ms, "cs", t.cs, "mw", t.mw, "rc", t.rc, "n", t.name, "ll", t.ll, "lss", t.lss));
        }
        return list;
    }

    /** order: seri, wins, groupSeri or groupWins; a page past the end has no l. */
    Map<String, Object> leaderboardDto(Seri s, String order, int page, boolean uptrend, Player me) {
        boolean group = order.startsWith("group"), wins = order.endsWith("ins");
        int type = group ? (wins ? 4 : 3) : (wins ? 2 : 1);
        Map<Tally, Integer> ranks = rank(group ? groups(s) : players(s), wins);
        Prize big = null;
        for (Prize p : s.prizes) if (p.ptid == 1 && big == null) big = p;
        int myId = me == null ? -1 : group ? (groupOfUser(me.user) == null ? -1 : groupOfUser(me.user).id) : me.id;
        List<Object> rows = new ArrayList<>();
        Object mine = null, bigPrizeRow = null;
        for (Map.Entry<Tally, Integer> e : ranks.entrySet()) {
            Tally t = e.getKey();
            Map<String, Object> row = obj("id", t.id, "n", t.name, "sc", score(t, wins), "cs", t.cs,
                    "utr", t.lss == 1, "r", e.getValue(), "ll", t.ll, "pr", prizeText(s, type, e.getValue()));
            if (t.id == myId) mine = row;
            if (type == 1 && big != null && bigPrizeRow == null && t.ms >= big.bp) bigPrizeRow = row;
            if (!uptrend || t.lss == 1) rows.add(row);
        }
        int size = data.pageSize > 0 ? data.pageSize : 10, from = page * size;
        List<Object> slice = from >= rows.size() ? null : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
        return obj("l", slice, "u", mine, "bp", bigPrizeRow);
    }

    static String prizeText(Seri s, int type, int rank) {
        for (Prize p : s.prizes) {
            if (p.ptid != 1 && p.ltid == type && p.rf <= rank && rank <= p.rt) {
                return (p.pa == Math.rint(p.pa) ? String.valueOf((long) p.pa) : String.valueOf(p.pa)) + " " + p.cs;
            }
        }
        return "-";
    }

    Map<String, Object> groupDto(Group g) {
        List<Object> prt = new ArrayList<>();
        for (String member : g.members) {
            prt.add(obj("id", g.id, "usr", player(member).id, "u", member, "io", member.equals(g.owner)));
        }
        return obj("id", g.id, "n", g.name, "inv", g.code, "prt", prt);
    }

    Map<String, Object> userDto(Player p) {
        return obj("i", p.id, "u", p.user, "clt", p.culture, "ev", p.ev, "pv", p.pv, "li", p.locale,
                "m", 0, "mr", new ArrayList<>(), "t", java.time.Instant.now().getEpochSecond());
    }

    Map<String, Object> spl() {
        Map<String, Object> spl = new LinkedHashMap<>();
        for (String l : data.switches.locales == null ? List.of("en") : data.switches.locales) spl.put(l, "beta");
        return spl;
    }

    Map<String, Object> buildInfo(String base) {
        Switches s = data.switches;
        return obj("cbn", s.currentBuild, "cv", s.currentBuild + ".0", "mm", s.minimumBuild,
                "url", base + "download/seri-" + s.currentBuild + ".apk",
                "at", "<p>Build " + s.currentBuild + " of the app is out.</p>", "nos", 0, "ias", false);
    }

    Map<String, Object> territory(String country) {
        return obj("c", country, "l", "en-GB", "h", "seri.test:18631", "r", !data.switches.unresolved,
                "spl", spl(), "ppp", obj("seri", "/seri/", "casino", "/casino/", "sportsbook", "/sportsbook/"));
    }
}
