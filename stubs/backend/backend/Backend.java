// Stand-in for the app's server, which cannot be had here: its state and endpoints, all in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's state (seed data, users, tokens, ledgers) and one method per endpoint. Every
 * public method is synchronized, so requests are served one at a time against this one object.
 */
public class Backend {

    /** A reply: HTTP status and JSON body. */
    public record Reply(int status, JsonObject body) {}

    /** A refusal, thrown by an endpoint and turned into its reply by handle(). */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, String message) {
            super(message, null, false, false);
            this.status = status;
            this.body = new JsonObject();
            body.addProperty("success", false);
            body.addProperty("message", message);
        }
    }

    static final class User {
        String userid, name, email, password, country, ip, referralCode, referredWith,
                referredUserName, image, firebaseToken;
        BigDecimal balance;
        boolean emailVerified, phoneVerified;
        int events, attributions;
    }

    static final class Note {
        int id;
        String userid, title, message;
        Instant at;
        int isRead;
    }

    static final class AdView {
        int id, networkId, coins;
        String userid, state = "open";
        Instant at;
    }

    record Transfer(int id, String from, String to, BigDecimal amount, BigDecimal fee, Instant at) {}
    record Redemption(int id, String userid, String code, BigDecimal value, Instant at) {}
    record Ticket(int id, String userid, String title, String message, Instant at) {}
    record Event(String userid, String kind, JsonObject body, Instant at) {}

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    /** What NotificationAdapter parses: UTC, a six-digit fraction, a literal Z. */
    private static final DateTimeFormatter NOTE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000000Z'").withZone(ZoneOffset.UTC);

    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<AdView> views = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final List<Redemption> redemptions = new ArrayList<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private int seq = 0;
    private int nextUserid = 100001;

    public Backend(JsonObject seed) {
        this.seed = seed;
    }

    /** The last verification code "mailed" to this address, or null. */
    public synchronized String lastMailCode(String email) {
        return mailbox.get(email == null ? null : email.trim().toLowerCase());
    }

    /** How many AppsFlyer events ("event") or attributions ("attribution") this user has sent. */
    public synchronized int appsFlyerCount(String userid, String kind) {
        User u = users.get(userid);
        return u == null ? 0 : kind.equals("event") ? u.events : u.attributions;
    }

    /** The Firebase messaging token kept on this user, or null. */
    public synchronized String firebaseToken(String userid) {
        User u = users.get(userid);
        return u == null ? null : u.firebaseToken;
    }

    /** Serves one request. path is relative to the base URL, e.g. "auth/me". */
    public synchronized Reply handle(String method, String path, Map<String, String> query,
                                     String authorization, String remoteIp, String rawBody) {
        try {
            JsonObject body = parse(rawBody);
            String key = method + " " + path;
            switch (key) {
                case "POST auth/register": return ok(register(body, remoteIp), "Registration successful");
                case "POST auth/login": return ok(login(body), "Login successful");
                case "GET user/settings": return ok(seed.get("settings"), null);
                case "GET app-update/check": return ok(seed.get("app_update"), null);
                case "GET appsflyer/config": return ok(seed.get("appsflyer"), null);
                default: break;
            }
            User u = authenticate(authorization);
            switch (key) {
                case "GET auth/me": return ok(userJson(u), null);
                case "POST auth/verify-email": return verifyEmail(u, body);
                case "POST auth/resend-verification-code":
                    sendCode(u);
                    return ok(null, "Verification code sent to " + u.email);
                case "POST auth/verify-phone": return verifyPhone(u, body);
                case "POST auth/firebase/update-token":
                    u.firebaseToken = str(body, "token");
                    return ok(null, "Token updated");
                case "POST appsflyer/track-event": return track(u, "event", body);
                case "POST appsflyer/attribution": return track(u, "attribution", body);
                case "GET auth/offerwalls": return ok(seed.get("offerwalls"), null);
                case "GET auth/games": return ok(seed.get("games"), null);
                case "GET auth/custom-offers": return ok(seed.get("custom_offers"), null);
                case "POST auth/games/track": return trackGame(u, body);
                case "GET auth/ad-networks": return adNetworks(u);
                case "GET auth/ad-networks/stats": return adStats(u);
                case "POST auth/ad-networks/start-view": return startView(u, body);
                case "POST auth/ad-networks/complete-view": return endView(u, body, true);
                case "POST auth/ad-networks/fail-view": return endView(u, body, false);
                case "GET auth/promo-codes": return ok(promoData(u), null);
                case "POST auth/promo-codes/redeem": return redeem(u, body);
                case "POST auth/referral": return referral(u, body);
                case "GET auth/balance-transfer/settings": return ok(seed.get("balance_transfer"), null);
                case "GET auth/balance-transfer/stats": return transferStats(u);
                case "GET auth/balance-transfer/history": return transferHistory(u, query);
                case "POST auth/balance-transfer/check-recipient":
                    return ok(recipientJson(recipient(u, str(body, "identifier"))), null);
                case "POST auth/balance-transfer/transfer": return transfer(u, body);
                case "GET auth/payment-methods": return ok(seed.get("gift_categories"), null);
                case "POST auth/request-withdrawal": return withdraw(u, body);
                case "GET auth/notifications/list": return notifications(u);
                case "POST auth/notifications/read": return readNote(u, body);
                case "POST auth/notifications/del":
                    notes.removeIf(n -> n.userid.equals(u.userid));
                    return ok(null, "All notifications deleted");
                case "GET auth/support": return ok(ticketsOf(u), null);
                case "POST auth/support": return createTicket(u, body);
                default: throw new Fail(404, "Not found: " + method + " " + path);
            }
        } catch (Fail f) {
            return new Reply(f.status, f.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new Reply(500, new Fail(500, "Server error: " + e).body);
        }
    }

    // ==================== ACCOUNT ====================

    private JsonObject register(JsonObject body, String ip) {
        String name = str(body, "name"), email = str(body, "email").toLowerCase(), password = str(body, "password");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            throw new Fail(422, "Name, email and password are required");
        }
        if (byEmail(email) != null) throw new Fail(422, "The email has already been taken");
        User u = new User();
        u.userid = String.valueOf(nextUserid++);
        u.name = name;
        u.email = email;
        u.password = password;
        u.country = "US"; // no geo-IP lookup here
        u.ip = ip;
        u.image = "";
        u.referralCode = newReferralCode();
        u.balance = money(settingInt("c_sign_up_bonus"));
        users.put(u.userid, u);
        String code = str(body, "referral_code");
        if (!code.isEmpty()) applyReferral(u, code);
        sendCode(u);
        notify(u.userid, "Welcome", "Welcome, " + name + "! Your sign-up bonus of "
                + settingInt("c_sign_up_bonus") + " coins has been added.");
        return auth(u);
    }

    private JsonObject login(JsonObject body) {
        User u = byEmail(str(body, "email").toLowerCase());
        if (u == null || !u.password.equals(str(body, "password"))) {
            throw new Fail(401, "Invalid email or password");
        }
        return auth(u);
    }

    private JsonObject auth(User u) {
        String token = hex(24);
        tokens.put(token, u.userid);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.add("user", userJson(u));
        return o;
    }

    private User authenticate(String header) {
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
        String userid = token == null ? null : tokens.get(token);
        if (userid == null) throw new Fail(401, "Unauthenticated");
        return users.get(userid);
    }

    private void sendCode(User u) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        mailbox.put(u.email, code);
        System.out.println("[mail] to " + u.email + ": your verification code is " + code);
    }

    private Reply verifyEmail(User u, JsonObject body) {
        String code = str(body, "code");
        if (code.isEmpty() || !code.equals(mailbox.get(u.email))) throw new Fail(422, "Invalid verification code");
        mailbox.remove(u.email);
        u.emailVerified = true;
        return ok(userJson(u), "Email verified");
    }

    /** Accepts "fbstub." + base64url(phone number) + "." + uid, as the Firebase stand-in issues. */
    private Reply verifyPhone(User u, JsonObject body) {
        String phone = str(body, "phone_number");
        String[] parts = str(body, "firebase_id_token").split("\\.");
        String tokenPhone = null;
        if (parts.length == 3 && parts[0].equals("fbstub") && !parts[2].isEmpty()) {
            try {
                tokenPhone = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (phone.isEmpty() || !phone.equals(tokenPhone)) throw new Fail(422, "Invalid phone verification token");
        u.phoneVerified = true;
        return ok(new JsonPrimitive(phone), "Phone verified");
    }

    private Reply track(User u, String kind, JsonObject body) {
        events.add(new Event(u.userid, kind, body, Instant.now()));
        int count = kind.equals("event") ? ++u.events : ++u.attributions;
        JsonObject o = new JsonObject();
        o.addProperty(kind.equals("event") ? "events_tracked" : "attributions_stored", count);
        return ok(o, kind.equals("event") ? "Event tracked" : "Attribution stored");
    }

    // ==================== EARNING ====================

    private Reply trackGame(User u, JsonObject body) {
        JsonObject game = byId(seed.getAsJsonArray("games"), intOf(body, "game_id"));
        if (game == null) throw new Fail(404, "Game not found");
        BigDecimal bonus = money(game.get("game_bonus").getAsDouble());
        BigDecimal points = money(Math.max(0, dbl(body, "points"))).min(bonus);
        u.balance = u.balance.add(points);
        JsonObject o = new JsonObject();
        o.addProperty("earned", points.doubleValue());
        o.addProperty("new_balance", u.balance.doubleValue());
        return ok(o, "You earned " + points.toPlainString() + " coins");
    }

    private int viewsToday(User u, int networkId) {
        int n = 0;
        for (AdView v : views) {
            if (v.userid.equals(u.userid) && v.networkId == networkId && v.state.equals("completed") && today(v.at)) n++;
        }
        return n;
    }

    private JsonObject network(User u, JsonObject net) {
        JsonObject o = net.deepCopy();
        int today = viewsToday(u, net.get("id").getAsInt());
        int remaining = Math.max(0, net.get("video_limit").getAsInt() - today);
        o.addProperty("views_today", today);
        o.addProperty("remaining_views", remaining);
        o.addProperty("can_watch", remaining > 0);
        return o;
    }

    private Reply adNetworks(User u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("ad_networks")) list.add(network(u, e.getAsJsonObject()));
        return ok(list, null);
    }

    private Reply adStats(User u) {
        int total = 0, coins = 0, today = 0, todayCoins = 0;
        for (AdView v : views) {
            if (!v.userid.equals(u.userid) || !v.state.equals("completed")) continue;
            total++;
            coins += v.coins;
            if (today(v.at)) {
                today++;
                todayCoins += v.coins;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_coins_earned", coins);
        o.addProperty("total_views", total);
        o.addProperty("today_views", today);
        o.addProperty("today_coins", todayCoins);
        return ok(o, null);
    }

    private Reply startView(User u, JsonObject body) {
        JsonObject net = byId(seed.getAsJsonArray("ad_networks"), intOf(body, "network_id"));
        if (net == null) throw new Fail(404, "Ad network not found");
        if (!network(u, net).get("can_watch").getAsBoolean()) {
            throw new Fail(429, "Daily limit reached for " + net.get("name").getAsString());
        }
        AdView v = new AdView();
        v.id = ++seq;
        v.userid = u.userid;
        v.networkId = net.get("id").getAsInt();
        v.at = Instant.now();
        views.add(v);
        JsonObject o = new JsonObject();
        o.addProperty("view_id", v.id);
        o.addProperty("network_id", v.networkId);
        o.addProperty("network_name", net.get("name").getAsString());
        return ok(o, "Ad view started");
    }

    private Reply endView(User u, JsonObject body, boolean completed) {
        int id = intOf(body, "view_id");
        AdView v = null;
        for (AdView x : views) if (x.id == id && x.userid.equals(u.userid) && x.state.equals("open")) v = x;
        if (v == null) throw new Fail(422, "Unknown or closed ad view");
        if (!completed) {
            v.state = "failed";
            return ok(null, "Ad view closed");
        }
        JsonObject net = byId(seed.getAsJsonArray("ad_networks"), v.networkId);
        v.state = "completed";
        v.coins = net.get("video_coins").getAsInt();
        v.at = Instant.now();
        u.balance = u.balance.add(money(v.coins));
        JsonObject n = network(u, net), o = new JsonObject();
        o.addProperty("coins_earned", v.coins);
        o.addProperty("new_balance", u.balance.doubleValue());
        o.add("views_today", n.get("views_today"));
        o.add("remaining_views", n.get("remaining_views"));
        return ok(o, "You earned " + v.coins + " coins");
    }

    private JsonObject promoData(User u) {
        JsonObject promo = seed.getAsJsonObject("promo_codes");
        int max = promo.get("max_per_user").getAsInt();
        Instant from = periodStart(promo.get("period").getAsString());
        int used = 0;
        Instant last = null;
        JsonArray recent = new JsonArray();
        for (int i = redemptions.size() - 1; i >= 0; i--) {
            Redemption r = redemptions.get(i);
            if (!r.userid().equals(u.userid)) continue;
            if (last == null) last = r.at();
            if (!r.at().isBefore(from)) used++;
            if (recent.size() < 10) {
                JsonObject o = new JsonObject();
                o.addProperty("id", r.id());
                o.addProperty("code", r.code());
                o.addProperty("value", r.value().doubleValue());
                o.addProperty("created_at", iso(r.at()));
                o.addProperty("created_at_human", human(r.at()));
                recent.add(o);
            }
        }
        long cooldown = last == null ? 0
                : Math.max(0, promo.get("cooldown_minutes").getAsLong() * 60 - Duration.between(last, Instant.now()).getSeconds());
        JsonObject settings = new JsonObject();
        settings.addProperty("max_per_user", max);
        settings.add("period", promo.get("period"));
        settings.add("cooldown_minutes", promo.get("cooldown_minutes"));
        JsonObject o = new JsonObject();
        boolean enabled = promo.get("is_enabled").getAsBoolean();
        o.addProperty("is_enabled", enabled);
        o.addProperty("message", enabled ? "Promo codes are available" : "Promo codes are disabled");
        o.add("settings", settings);
        o.addProperty("remaining_redemptions", Math.max(0, max - used));
        o.addProperty("cooldown_seconds", cooldown);
        o.add("recent_redemptions", recent);
        return o;
    }

    private Reply redeem(User u, JsonObject body) {
        guard(u, false);
        JsonObject promo = seed.getAsJsonObject("promo_codes");
        if (!promo.get("is_enabled").getAsBoolean()) throw new Fail(422, "Promo codes are disabled");
        String code = str(body, "code");
        JsonObject entry = null;
        for (JsonElement e : promo.getAsJsonArray("codes")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) entry = e.getAsJsonObject();
        }
        if (entry == null) throw new Fail(422, "Invalid promo code");
        String canonical = entry.get("code").getAsString();
        for (Redemption r : redemptions) {
            if (r.userid().equals(u.userid) && r.code().equals(canonical)) throw new Fail(422, "You have already used this promo code");
        }
        JsonObject status = promoData(u);
        if (status.get("remaining_redemptions").getAsInt() <= 0) throw new Fail(429, "Redemption limit reached for this period");
        long wait = status.get("cooldown_seconds").getAsLong();
        if (wait > 0) throw new Fail(429, "Please wait " + wait + " seconds before redeeming another code");
        BigDecimal value = money(entry.get("value").getAsDouble());
        u.balance = u.balance.add(value);
        redemptions.add(new Redemption(++seq, u.userid, canonical, value, Instant.now()));
        JsonObject o = new JsonObject();
        o.addProperty("earned", value.doubleValue());
        o.addProperty("new_balance", u.balance.doubleValue());
        return ok(o, "Promo code redeemed: +" + value.toPlainString() + " coins");
    }

    private Reply referral(User u, JsonObject body) {
        String code = str(body, "referral_code");
        if (code.equalsIgnoreCase(u.referralCode)) return refuse("You cannot use your own referral code");
        if (u.referredWith != null && !u.referredWith.isEmpty()) return refuse("You have already used a referral code");
        if (!applyReferral(u, code)) return refuse("Invalid referral code");
        return ok(null, "Referral code applied. " + u.referredUserName + " received "
                + settingInt("c_referral_points") + " coins");
    }

    /** Records the code's owner as u's referrer and credits the owner; false when no one owns it. */
    private boolean applyReferral(User u, String code) {
        for (User owner : users.values()) {
            if (owner != u && owner.referralCode.equalsIgnoreCase(code)) {
                u.referredWith = owner.referralCode;
                u.referredUserName = owner.name;
                owner.balance = owner.balance.add(money(settingInt("c_referral_points")));
                return true;
            }
        }
        return false;
    }

    // ==================== SPENDING ====================

    private Reply transferStats(User u) {
        BigDecimal sent = BigDecimal.ZERO, received = BigDecimal.ZERO, fees = BigDecimal.ZERO;
        for (Transfer t : transfers) {
            if (t.from().equals(u.userid)) {
                sent = sent.add(t.amount());
                fees = fees.add(t.fee());
            }
            if (t.to().equals(u.userid)) received = received.add(t.amount());
        }
        int limit = seed.getAsJsonObject("balance_transfer").get("daily_transfer_limit").getAsInt();
        int today = sentToday(u);
        JsonObject o = new JsonObject();
        o.addProperty("total_sent", sent.doubleValue());
        o.addProperty("total_received", received.doubleValue());
        o.addProperty("total_fees_paid", fees.doubleValue());
        o.addProperty("today_transfer_count", today);
        o.addProperty("daily_limit", limit);
        o.addProperty("remaining_transfers_today", limit > 0 ? Math.max(0, limit - today) : -1);
        return ok(o, null);
    }

    private int sentToday(User u) {
        int n = 0;
        for (Transfer t : transfers) if (t.from().equals(u.userid) && today(t.at())) n++;
        return n;
    }

    private Reply transferHistory(User u, Map<String, String> query) {
        String type = query.getOrDefault("type", "all");
        int perPage = Math.max(1, parseInt(query.get("per_page"), 20));
        int page = Math.max(1, parseInt(query.get("page"), 1));
        List<JsonObject> items = new ArrayList<>();
        for (int i = transfers.size() - 1; i >= 0; i--) {
            Transfer t = transfers.get(i);
            boolean sent = t.from().equals(u.userid), received = t.to().equals(u.userid);
            if (!(sent && !type.equals("received") || received && !type.equals("sent"))) continue;
            User other = users.get(sent ? t.to() : t.from());
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id());
            o.addProperty("type", sent ? "sent" : "received");
            o.addProperty("amount", t.amount().doubleValue());
            o.addProperty("fee_amount", t.fee().doubleValue());
            o.addProperty("net_amount", t.amount().doubleValue());
            o.addProperty("status", "completed");
            JsonObject ou = new JsonObject();
            ou.addProperty("userid", other.userid);
            ou.addProperty("name", other.name);
            ou.addProperty("image", other.image);
            o.add("other_user", ou);
            o.addProperty("created_at", iso(t.at()));
            items.add(o);
        }
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) pageItems.add(items.get(i));
        JsonObject data = new JsonObject();
        data.add("data", pageItems);
        data.addProperty("current_page", page);
        data.addProperty("last_page", Math.max(1, (items.size() + perPage - 1) / perPage));
        data.addProperty("per_page", perPage);
        data.addProperty("total", items.size());
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data);
        return new Reply(200, o);
    }

    private User recipient(User u, String identifier) {
        User r = users.get(identifier);
        if (r == null) r = byEmail(identifier.toLowerCase());
        if (r == null) throw new Fail(404, "Recipient not found");
        if (r == u) throw new Fail(422, "You cannot transfer to yourself");
        return r;
    }

    private Reply transfer(User u, JsonObject body) {
        guard(u, false);
        JsonObject s = seed.getAsJsonObject("balance_transfer");
        if (!s.get("is_enabled").getAsBoolean()) throw new Fail(422, "Balance transfer is disabled");
        User r = recipient(u, str(body, "recipient_id"));
        BigDecimal amount = money(dbl(body, "amount"));
        double min = s.get("min_transfer_amount").getAsDouble(), max = s.get("max_transfer_amount").getAsDouble();
        int limit = s.get("daily_transfer_limit").getAsInt();
        if (amount.signum() <= 0 || amount.doubleValue() < min) throw new Fail(422, "Minimum transfer amount is " + min);
        if (max > 0 && amount.doubleValue() > max) throw new Fail(422, "Maximum transfer amount is " + max);
        if (limit > 0 && sentToday(u) >= limit) throw new Fail(422, "Daily transfer limit of " + limit + " reached");
        BigDecimal fee = amount.multiply(BigDecimal.valueOf(s.get("transfer_fee_percentage").getAsDouble()))
                .divide(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal total = amount.add(fee);
        if (u.balance.compareTo(total) < 0) throw new Fail(422, "Insufficient balance: " + total.toPlainString() + " needed");
        u.balance = u.balance.subtract(total);
        r.balance = r.balance.add(amount);
        Transfer t = new Transfer(++seq, u.userid, r.userid, amount, fee, Instant.now());
        transfers.add(t);
        notify(r.userid, "Coins received", u.name + " sent you " + amount.toPlainString() + " coins.");
        JsonObject o = new JsonObject();
        o.addProperty("transfer_id", t.id());
        o.addProperty("amount_transferred", amount.doubleValue());
        o.addProperty("fee_deducted", fee.doubleValue());
        o.addProperty("total_deducted", total.doubleValue());
        o.addProperty("new_balance", u.balance.doubleValue());
        o.addProperty("recipient_name", r.name);
        o.addProperty("created_at", iso(t.at()));
        return ok(o, "Transferred " + amount.toPlainString() + " coins to " + r.name);
    }

    private Reply withdraw(User u, JsonObject body) {
        guard(u, true);
        JsonObject gateway = null;
        for (JsonElement c : seed.getAsJsonArray("gift_categories")) {
            JsonObject g = byId(c.getAsJsonObject().getAsJsonArray("gateways"), intOf(body, "gateway_id"));
            if (g != null) gateway = g;
        }
        if (gateway == null) throw new Fail(404, "Gateway not found");
        boolean free = body.has("free_withdrawal") && body.get("free_withdrawal").getAsBoolean()
                && seed.getAsJsonObject("settings").get("free_withdrawal_enabled").getAsBoolean();
        int points = free ? intOf(body, "custom_points") : gateway.get("points").getAsInt();
        if (points <= 0) throw new Fail(422, "Invalid amount");
        if (u.balance.compareTo(money(points)) < 0) throw new Fail(422, "Insufficient balance");
        u.balance = u.balance.subtract(money(points));
        JsonObject o = new JsonObject();
        o.addProperty("withdrawal_id", ++seq);
        o.addProperty("points_deducted", points);
        o.addProperty("new_balance", u.balance.doubleValue());
        o.addProperty("status", "pending");
        return ok(o, "Withdrawal request submitted");
    }

    /** 403 while the email (when settings ask for it) or, for withdrawals, the phone is unverified. */
    private void guard(User u, boolean phoneToo) {
        boolean email = settingInt("email_verification_enabled") == 1 && !u.emailVerified;
        boolean phone = phoneToo && !u.phoneVerified;
        if (!email && !phone) return;
        Fail f = new Fail(403, email && phone ? "Please verify your email and phone number first"
                : email ? "Please verify your email first" : "Please verify your phone number first");
        f.body.addProperty("email_required", email);
        f.body.addProperty("phone_required", phone);
        throw f;
    }

    // ==================== INBOX ====================

    private void notify(String userid, String title, String message) {
        Note n = new Note();
        n.id = ++seq;
        n.userid = userid;
        n.title = title;
        n.message = message;
        n.at = Instant.now();
        notes.add(n);
    }

    private Reply notifications(User u) {
        JsonArray list = new JsonArray();
        int unread = 0;
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (!n.userid.equals(u.userid)) continue;
            if (n.isRead == 0) unread++;
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("title", n.title);
            o.addProperty("message", n.message);
            o.addProperty("date_time", NOTE_TIME.format(n.at));
            o.addProperty("is_read", n.isRead);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", list);
        o.addProperty("message_unread_count", unread);
        return new Reply(200, o);
    }

    private Reply readNote(User u, JsonObject body) {
        int id = intOf(body, "notification_id");
        for (Note n : notes) {
            if (n.id == id && n.userid.equals(u.userid)) {
                n.isRead = 1;
                return ok(null, "Notification marked as read");
            }
        }
        throw new Fail(404, "Notification not found");
    }

    private JsonArray ticketsOf(User u) {
        JsonArray list = new JsonArray();
        for (int i = tickets.size() - 1; i >= 0; i--) {
            if (tickets.get(i).userid().equals(u.userid)) list.add(ticketJson(tickets.get(i)));
        }
        return list;
    }

    private Reply createTicket(User u, JsonObject body) {
        String title = str(body, "title"), message = str(body, "message");
        if (title.isEmpty() || message.isEmpty()) throw new Fail(422, "Title and message are required");
        Ticket t = new Ticket(++seq, u.userid, title, message, Instant.now());
        tickets.add(t);
        return ok(ticketJson(t), "Ticket created");
    }

    private JsonObject ticketJson(Ticket t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id());
        o.addProperty("title", t.title());
        o.addProperty("message", t.message());
        o.addProperty("reply_admin", "");
        o.addProperty("created_at", iso(t.at()));
        return o;
    }

    // ==================== HELPERS ====================

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", u.userid);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("country", u.country);
        o.addProperty("ip", u.ip);
        o.addProperty("balance", u.balance.doubleValue());
        o.addProperty("email_verified", u.emailVerified);
        o.addProperty("referral_code", u.referralCode);
        o.addProperty("referraled_with", u.referredWith);
        o.addProperty("referraled_user_name", u.referredUserName);
        return o;
    }

    private JsonObject recipientJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", u.userid);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("image", u.image);
        return o;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equals(email)) return u;
        return null;
    }

    private String newReferralCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(chars.charAt(random.nextInt(chars.length())));
            boolean taken = false;
            for (User u : users.values()) taken |= u.referralCode.equals(b.toString());
            if (!taken) return b.toString();
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private int settingInt(String key) {
        return seed.getAsJsonObject("settings").get(key).getAsInt();
    }

    private static JsonObject byId(JsonArray list, int id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static Reply ok(JsonElement data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", message != null ? message : "OK");
        if (data != null) o.add("data", data);
        return new Reply(200, o);
    }

    /** success:false with HTTP 200, as the referral endpoint answers. */
    private static Reply refuse(String message) {
        return new Reply(200, new Fail(200, message).body);
    }

    private static JsonObject parse(String raw) {
        if (raw == null || raw.isBlank()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(raw);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "Malformed JSON body");
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intOf(JsonObject o, String key) {
        return (int) dbl(o, key);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    /** Days are the server's local day. */
    private static boolean today(Instant t) {
        return LocalDate.ofInstant(t, ZoneId.systemDefault()).equals(LocalDate.now());
    }

    private static Instant periodStart(String period) {
        LocalDate d = LocalDate.now();
        switch (period.toLowerCase()) {
            case "day": break;
            case "week": d = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); break;
            case "month": d = d.withDayOfMonth(1); break;
            default: return Instant.EPOCH;
        }
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant();
    }

    /** What TransferHistoryAdapter parses: "yyyy-MM-dd'T'HH:mm:ssXXX", in the server's zone. */
    private static String iso(Instant t) {
        return ISO.format(t.atZone(ZoneId.systemDefault()));
    }

    private static String human(Instant t) {
        long s = Math.max(0, Duration.between(t, Instant.now()).getSeconds());
        if (s < 60) return "just now";
        long[] sizes = {86400, 3600, 60};
        String[] units = {"day", "hour", "minute"};
        for (int i = 0; i < sizes.length; i++) {
            long n = s / sizes[i];
            if (n > 0) return n + " " + units[i] + (n == 1 ? "" : "s") + " ago";
        }
        return "just now";
    }
}
