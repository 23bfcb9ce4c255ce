// Stand-in for the app's backend (https://server.example/app/scripts/account.php and profile.php):
// accounts and sessions, balance and its history, bonuses, rewards, referrals and the support chat.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Backend {
    private static final List<String> NETWORKS = Arrays.asList("facebook", "vk", "gplus");

    static class User {
        String name;
        String password;
        String token;
        String inviteCode;
        boolean invited;
        boolean unread;
        int balance;
        int invitedNum;
        int vunglesUsed;
        LocalDate dailyTaken;
        LocalDate vungleDay;
        final Map<String, Integer> shareWeeks = new HashMap<>();
        final Map<String, String> info = new HashMap<>();
        final List<Map<String, Object>> history = new ArrayList<>();
        final List<Map<String, Object>> claims = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final List<Map<String, Object>> reviews = new ArrayList<>();
    }

    private final Map<String, User> byName = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> byCode = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    User user(String token) {
        return byToken.get(token);
    }

    Map<String, Object> post(String script, Map<String, String> p) throws IOException {
        if (number(p.get("version")) < Main.setting("min_version")) return fail("please_update");
        String action = p.getOrDefault("action", "");
        if (script.equals("account.php") && action.equals("register")) {
            return register(p.getOrDefault("username", ""), p.getOrDefault("password", ""));
        }
        if (script.equals("account.php") && action.equals("get_token")) {
            User u = byName.get(p.getOrDefault("username", "").toLowerCase());
            if (u == null || !u.password.equals(p.getOrDefault("password", ""))) return fail("password_or_username_wrong");
            if (banned(u)) return fail("banned");
            return with(ok(), "token", u.token);
        }
        User u = byToken.get(p.getOrDefault("token", ""));
        if (u == null) return fail("invalid_token");
        if (banned(u)) return fail("banned");
        if (script.equals("account.php") && action.equals("login")) return ok();
        if (script.equals("profile.php")) return profile(u, action, p);
        return fail("unknown_action");
    }

    private Map<String, Object> register(String username, String password) {
        if (!username.matches("[A-Za-z][A-Za-z0-9]{5,19}")) return fail("invalid_username");
        if (byName.containsKey(username.toLowerCase())) return fail("already_registered");
        if (!password.matches(".*[A-Z].*") || !password.matches(".*[a-z].*") || !password.matches(".*[0-9].*")) {
            return fail("password_weak_or_invalid");
        }
        User u = new User();
        u.name = username;
        u.password = password;
        u.token = code("0123456789abcdef", 32);
        do {
            u.inviteCode = code("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (byCode.containsKey(u.inviteCode));
        byName.put(username.toLowerCase(), u);
        byToken.put(u.token, u);
        byCode.put(u.inviteCode, u);
        credit(u, "Welcome bonus", Main.setting("start_balance"));
        message(u, Main.settings.get("welcome_message").getAsString(), "admin");
        return with(ok(), "token", u.token);
    }

    private Map<String, Object> profile(User u, String action, Map<String, String> p) throws IOException {
        LocalDate today = LocalDate.now();
        switch (action) {
            case "account_fetch":
                return with(with(ok(), "balance", u.balance), "has_msgs", u.unread);
            case "get_balance":
                return with(ok(), "balance", u.balance);
            case "send_phone_info":
                for (String key : new String[]{"push_token", "lang", "model", "country", "email"}) {
                    if (p.containsKey(key)) u.info.put(key, p.get(key));
                }
                return ok();
            case "send_phone_email":
                u.info.put("email", p.getOrDefault("email", ""));
                return ok();
            case "ask_password_reset":
                if (!p.getOrDefault("email", "").contains("@")) return fail("invalid_email");
                u.info.put("password_reset_email", p.get("email"));
                return ok();
            case "get_history":
                return with(ok(), "contents", Main.GSON.toJson(newestFirst(u.history)));
            case "check_daily":
                return today.equals(u.dailyTaken) ? fail("daily_already_token") : ok();
            case "get_daily_bonus":
                if (today.equals(u.dailyTaken)) return fail("daily_already_token");
                u.dailyTaken = today;
                return credited(u, "Daily bonus", Main.setting("daily_bonus"));
            case "get_share_info": {
                Map<String, Object> r = with(ok(), "invite_code", u.inviteCode);
                for (String network : NETWORKS) r.put(network, !Integer.valueOf(week(today)).equals(u.shareWeeks.get(network)));
                return r;
            }
            case "share": {
                String where = p.getOrDefault("where", "");
                if (!NETWORKS.contains(where)) return fail("unknown_network");
                if (Integer.valueOf(week(today)).equals(u.shareWeeks.get(where))) return fail("share_bonus_taken_already");
                u.shareWeeks.put(where, week(today));
                return credited(u, "Share bonus (" + where + ")", Main.setting("share_bonus"));
            }
            case "claim_reward":
                return claim(u, p);
            case "get_rewards_history":
                return with(ok(), "history", newestFirst(u.claims));
            case "send_review": {
                Map<String, Object> review = new LinkedHashMap<>();
                review.put("message", p.getOrDefault("message", ""));
                review.put("rating", number(p.get("rating")));
                u.reviews.add(review);
                return ok();
            }
            case "get_vungles":
                return with(ok(), "vungles", vunglesLeft(u, today));
            case "get_vungle_bonus":
                if (vunglesLeft(u, today) <= 0) return fail("no_vungles_left");
                u.vunglesUsed++;
                return credited(u, "Video bonus", Main.setting("vungle_bonus"));
            case "enter_invite_code":
                return enterCode(u, p.getOrDefault("entered_code", "").trim().toUpperCase());
            case "get_invite_stats": {
                Map<String, Object> r = with(ok(), "invited_num", u.invitedNum);
                r.put("invite_code", u.inviteCode);
                r.put("invited_by_someone", u.invited);
                r.put("boundary", Main.setting("invite_boundary"));
                r.put("bonus", Main.setting("invite_bonus"));
                r.put("info", Main.settings.get("invite_info"));
                return r;
            }
            case "get_messages":
                u.unread = false;
                return with(ok(), "messages", Main.GSON.toJson(u.messages));
            case "send_message":
                if (p.getOrDefault("message", "").isEmpty()) return fail("empty_message");
                message(u, p.get("message"), "user");
                return ok();
            default:
                return fail("unknown_action");
        }
    }

    /** Debits the price the rewards data gives for the id, whatever price the request names. */
    private Map<String, Object> claim(User u, Map<String, String> p) throws IOException {
        JsonObject item = null;
        for (JsonElement group : Main.readJson("rewards-c3.json").getAsJsonArray()) {
            for (Map.Entry<String, JsonElement> content : group.getAsJsonObject().entrySet()) {
                if (!content.getValue().isJsonObject()) continue;
                for (JsonElement candidate : content.getValue().getAsJsonObject().getAsJsonArray("items")) {
                    if (item == null && candidate.getAsJsonObject().get("id").getAsString().equals(p.get("id"))) {
                        item = candidate.getAsJsonObject();
                    }
                }
            }
        }
        if (item == null) return fail("fy");
        int price = item.get("price").getAsInt();
        if (u.balance < price) return fail("not_enough_points");
        String title = item.get("title").getAsString();
        Map<String, Object> claim = new LinkedHashMap<>();
        claim.put("title", title);
        claim.put("points", price);
        claim.put("time", now());
        claim.put("status", 1);
        for (String key : new String[]{"id", "cost", "field1", "field1_caption", "field2", "field2_caption"}) {
            claim.put(key, p.getOrDefault(key, ""));
        }
        u.claims.add(claim);
        return credited(u, "Reward: " + title, -price);
    }

    private Map<String, Object> enterCode(User u, String code) {
        if (u.invited) return fail("already_invited");
        User inviter = byCode.get(code);
        if (inviter == null || inviter == u) return fail("invalid_code");
        if (inviter.invitedNum >= Main.setting("invite_boundary")) return fail("invite_limit_reached");
        u.invited = true;
        inviter.invitedNum++;
        credit(inviter, "Invite bonus (a friend entered your code)", Main.setting("invite_bonus"));
        return credited(u, "Invite bonus (you entered a code)", Main.setting("invite_bonus"));
    }

    private int vunglesLeft(User u, LocalDate today) {
        if (!today.equals(u.vungleDay)) {
            u.vungleDay = today;
            u.vunglesUsed = 0;
        }
        return Math.max(0, Main.setting("vungles_per_day") - u.vunglesUsed);
    }

    /** Every change of the balance goes through here, so the history holds each credit and debit. */
    void credit(User u, String name, int points) {
        u.balance += points;
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("T", String.valueOf(now()));
        entry.put("N", name);
        entry.put("S", String.valueOf(points));
        u.history.add(entry);
    }

    private Map<String, Object> credited(User u, String name, int points) {
        credit(u, name, points);
        return with(ok(), "balance", u.balance);
    }

    private static void message(User u, String text, String who) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("T", String.valueOf(now()));
        msg.put("M", text);
        msg.put("W", who);
        u.messages.add(msg);
        if (who.equals("admin")) u.unread = true;
    }

    private static boolean banned(User u) {
        for (JsonElement name : Main.settings.getAsJsonArray("banned_usernames")) {
            if (name.getAsString().equalsIgnoreCase(u.name)) return true;
        }
        return false;
    }

    private String code(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        List<Map<String, Object>> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static int week(LocalDate day) {
        return day.get(IsoFields.WEEK_BASED_YEAR) * 100 + day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> ok() {
        return with(new LinkedHashMap<>(), "success", true);
    }

    private static Map<String, Object> fail(String comment) {
        return with(with(new LinkedHashMap<>(), "success", false), "comment", comment);
    }

    private static Map<String, Object> with(Map<String, Object> map, String key, Object value) {
        map.put(key, value);
        return map;
    }
}
