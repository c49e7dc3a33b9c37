/*
 * Stand-in for the SDKs' own server: the paths the Goat SDK calls (see SdkServer), for its three clients
 * (GoatHttpApi over Retrofit or Volley, and the legacy HttpManager with either router). It keeps accounts,
 * visitors, third-party links, e-mail codes, roles, orders and logs in memory and answers from them in the
 * envelope the Goat code parses: {errCode (0 = success), message, data}, always with HTTP 200.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

final class GoatRoutes {
    static final int WRONG_PASSWORD = 1001;
    static final int NO_ACCOUNT = 1002;
    static final int BAD_TOKEN = 1003;
    static final int BAD_CODE = 1004;
    static final int ACCOUNT_EXISTS = 1005;
    static final int BAD_REQUEST = 1006;
    static final int VERIFY_ERROR = 1008;
    static final int ORDER_ALREADY_PAID = 1011;
    static final int BAD_ORDER = 100000;
    /** Days an account deletion can still be taken back. */
    static final int REGRET_DAYS = 15;

    private static final Gson GSON = new Gson();

    /** One account: an e-mail account, a visitor or a third-party user, with what is bound to it. */
    static final class Account {
        final String userId;
        String username = "";
        String password = "";
        String token = "";
        String userType;
        String deviceId = "";
        String info = "";
        String nickname = "";
        final java.util.Set<String> rewards = new java.util.HashSet<>();
        final List<String> bindList = new ArrayList<>();
        final List<JsonObject> roles = new ArrayList<>();

        Account(String userId, String userType) {
            this.userId = userId;
            this.userType = userType;
        }
    }

    private final String baseUrl;
    private final AtomicInteger nextUserId = new AtomicInteger(100001);
    private final AtomicInteger nextOrderId = new AtomicInteger(1);
    private final Random random = new Random();
    private final Map<String, Account> byUsername = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new LinkedHashMap<>();
    private final Map<String, Account> byDevice = new LinkedHashMap<>();
    private final Map<String, Account> byThird = new LinkedHashMap<>();
    /** Codes sent by e-mail, by address and action ("" for the legacy sendEmail). */
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** What each log or upload path was sent, in order. */
    private final Map<String, List<JsonObject>> records = new LinkedHashMap<>();

    private GoatRoutes(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private static GoatRoutes current;

    static void register(SdkServer server) {
        GoatRoutes g = new GoatRoutes(server.baseUrl());
        current = g;
        // sign-in: new API and legacy router share /api/v1/..., the legacy "Go" router has its own names
        server.route("/api/v1/login", c -> g.signIn(c));
        server.route("/api/v1/emailIn", c -> g.signIn(c));
        server.route("/api/v1/wamLogin", c -> g.signIn(c));
        server.route("/api/v1/partnerLogin", c -> g.signIn(c));
        server.route("/api/v1/register", c -> g.register(c));
        server.route("/api/v1/visitorLogin", c -> g.visitor(c));
        server.route("/api/v1/quickStart", c -> g.quickStart(c));
        server.route("/api/v1/tokenRefresh", c -> g.tokenRefresh(c));
        server.route("/api/v1/socialiteLogin", c -> g.third(c));
        server.route("/api/v1/thirdIn", c -> g.third(c));
        server.route("/api/v1/third/login", c -> g.bindThirdLogin(c));
        server.route("/api/v1/binding", c -> g.binding(c));
        server.route("/api/v1/sendEmail", c -> g.sendEmail(c));
        server.route("/api/v1/resetPassword", c -> g.resetPassword(c));
        server.route("/api/v1/changePassword", c -> g.changePassword(c));
        server.route("/api/v1/logOut", c -> g.logout(c));
        server.route("/api/v1/logout", c -> g.logout(c));
        server.route("/api/v1/checkBind", c -> g.checkBind(c));
        server.route("/api/v1/isNewUser", c -> g.isNewUser(c));
        // the signed-in user's data
        server.route("/api/v1/userAccount", c -> g.userAccount(c));
        server.route("/api/v1/userInfo", c -> g.userInfo(c));
        server.route("/api/v1/userRole", c -> g.userRole(c));
        server.route("/api/v1/canDeleteAccount", c -> g.canDeleteAccount(c));
        server.route("/api/v1/deleteAccount", c -> g.deleteAccount(c));
        // configuration
        server.route("/api/v1/config", c -> g.config(c));
        server.route("/api/v1/game2", c -> g.initGame(c));
        server.route("/api/v1/sdkSwitch", c -> ok(obj("switch", "goat")));
        server.route("/api/v1/updateApp", c -> g.updateApp(c));
        server.route("/pf/v1/shareConfig", c -> g.shareConfig(c));
        // orders
        server.route("/api/v1/order", c -> g.order(c));
        server.route("/api/v1/verify", c -> g.verify(c));
        server.route("/api/v1/verifyBazaar", c -> g.verify(c));
        server.route("/api/v1/preVerify", c -> g.preVerify(c));
        // logs and uploads: kept as sent
        for (String path : new String[]{"/api/v1/adjust/upload", "/api/v1/adjust", "/api/v1/firebase/upload",
                "/api/v1/userToken", "/api/v1/install/log", "/api/v1/payment/log", "/api/v1/sdkLog", "/sdklog/v1/",
                "/sdkhblog/v1/", "/tpApi/openMessages", "/api/v1/ad/report", "/pf/v1/kolReward"}) {
            server.route(path, c -> g.record(c));
        }
        // lists made of what is held
        server.route("/api/v1/ad/positions", c -> ok(new JsonArray()));
        // the legacy "Go" router sends the install log and the ad calls to its bare user host
        server.route("/api/v1/", c -> c.path.equals("/api/v1/") ? g.record(c) : null);
        server.route("/api/v1/userAccount/gameList", c -> g.gameList(c));
        server.route("/api/v1/userAccount/earnReward", c -> g.earnReward(c));
        server.route("/api/v1/userAccount/levelInfo", c -> g.levelInfo(c));
        server.route("/api/v1/userAccount/avatars", c -> ok(new JsonArray()));
        server.route("/im/api/v1/genUserSig", c -> g.userSig(c));
        server.route("/api/customerComment/getUnread", c -> g.unread(c));
        server.route("/api/loadPost/client", c -> g.announcements(c));
        server.route("/fe/notification/getList", c -> g.announcementList(c));
        server.route("/fe/notification/getDetail", c -> g.announcementDetail(c));
    }

    /** What was sent to a log or upload path, in order (copies). */
    static List<JsonObject> records(String path) {
        List<JsonObject> out = new ArrayList<>();
        GoatRoutes g = current;
        if (g != null) {
            synchronized (g) { // record() adds under the same lock, on the server's threads
                for (JsonObject o : g.records.getOrDefault(path, new ArrayList<>())) {
                    out.add(o.deepCopy());
                }
            }
        }
        return out;
    }

    /** The code last sent to an address for an action (the test's mailbox). */
    static String lastCode(String email, String action) {
        GoatRoutes g = current;
        if (g == null) {
            return null;
        }
        synchronized (g) {
            return g.codes.get(email + "|" + action);
        }
    }

    // ---- envelope ----

    static String ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", 0);
        o.addProperty("message", "success");
        o.add("data", data);
        return o.toString();
    }

    static String fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", code);
        o.addProperty("message", message);
        o.add("data", new JsonObject());
        return o.toString();
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** The JSON body, else the query (GET), as one object. */
    private static JsonObject params(SdkServer.Call c) {
        JsonObject o = new JsonObject();
        if (c.body != null && !c.body.trim().isEmpty()) {
            JsonElement e = JsonParser.parseString(c.body);
            if (e.isJsonObject()) {
                o = e.getAsJsonObject();
            }
        }
        for (Map.Entry<String, String> q : c.query.entrySet()) {
            o.addProperty(q.getKey(), q.getValue());
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String header(SdkServer.Call c, String name) {
        String v = c.headers.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    // ---- accounts ----

    private Account newAccount(String userType, SdkServer.Call c) {
        Account a = new Account(String.valueOf(nextUserId.getAndIncrement()), userType);
        a.deviceId = header(c, "deviceId");
        return a;
    }

    /**
     * The account of the request's token: a token field of the body (a sign-in with a kept token of
     * another account), else the header "Authorization: gt <token>".
     */
    private Account tokenAccount(SdkServer.Call c) {
        String token = str(params(c), "token");
        if (token.isEmpty()) {
            String auth = header(c, "Authorization");
            token = auth.startsWith("gt ") ? auth.substring(3) : auth;
        }
        return byToken.get(token);
    }

    interface AccountAnswer {
        String answer(Account a);
    }

    /** The answer for the request's signed-in account, or a refusal when its token is unknown. */
    private String withAccount(SdkServer.Call c, AccountAnswer answer) {
        Account a = tokenAccount(c);
        return a == null ? fail(BAD_TOKEN, "Token is invalid, please log in again") : answer.answer(a);
    }

    private String signedIn(Account a, boolean created) {
        byToken.remove(a.token);
        a.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(a.token, a);
        return ok(userData(a, created));
    }

    private JsonObject userData(Account a, boolean created) {
        JsonObject d = new JsonObject();
        d.addProperty("userId", a.userId);
        d.addProperty("token", a.token);
        d.addProperty("username", a.username);
        d.addProperty("email", a.username);
        d.addProperty("goat", a.username);
        d.addProperty("nick", a.username.isEmpty() ? "Guest" + a.userId : a.username);
        d.addProperty("avatar", "");
        d.addProperty("deviceId", a.deviceId);
        d.addProperty("userType", a.userType);
        d.addProperty("create", created);
        d.addProperty("reset", false);
        d.addProperty("bound", !a.bindList.isEmpty());
        d.addProperty("aliasId", Integer.parseInt(a.userId) % 1000);
        d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        d.add("bindList", GSON.toJsonTree(a.bindList));
        d.add("goatInfo", userInfo(a));
        return d;
    }

    private JsonObject userInfo(Account a) {
        JsonObject i = new JsonObject();
        i.addProperty("nickname", !a.nickname.isEmpty() ? a.nickname : a.username.isEmpty() ? "Guest" + a.userId : a.username);
        i.addProperty("avatar", "");
        i.addProperty("email", a.username);
        i.addProperty("account", a.username.isEmpty() ? a.userType : a.username);
        i.addProperty("level", String.valueOf(a.roles.size()));
        return i;
    }

    private boolean codeMatches(String email, String action, String code) {
        String sent = codes.get(email + "|" + action);
        if (sent != null && sent.equals(code)) {
            codes.remove(email + "|" + action);
            return true;
        }
        return false;
    }

    /** Play Games server codes exchanged so far: each is good once. */
    private final java.util.Set<String> usedCodes = new java.util.HashSet<>();

    /**
     * The player a Play Games server code stands for (its stand-in hands out "player id:one-time part"), or "" when
     * the code was used before.
     */
    private String player(String code) {
        return usedCodes.add(code) ? code.split(":")[0] : "";
    }

    synchronized String signIn(SdkServer.Call c) {
        JsonObject p = params(c);
        String username = str(p, "username");
        Account a = byUsername.get(username);
        if (username.isEmpty() || a == null) {
            return fail(NO_ACCOUNT, "Account does not exist");
        }
        if (!a.password.equals(str(p, "password"))) {
            return fail(WRONG_PASSWORD, "Incorrect password");
        }
        return signedIn(a, false);
    }

    synchronized String register(SdkServer.Call c) {
        JsonObject p = params(c);
        String username = str(p, "username");
        if (username.isEmpty() || str(p, "password").isEmpty()) {
            return fail(BAD_REQUEST, "Username and password are required");
        }
        if (byUsername.containsKey(username)) {
            return fail(ACCOUNT_EXISTS, "Account already exists");
        }
        if (p.has("captcha") && !codeMatches(username, "", str(p, "captcha"))) {
            return fail(BAD_CODE, "Incorrect verification code");
        }
        Account a = newAccount("email", c);
        a.username = username;
        a.password = str(p, "password");
        a.bindList.add("common");
        byUsername.put(username, a);
        return signedIn(a, true);
    }

    /** A visitor is this device's account: the same device gets the same visitor back. */
    synchronized String visitor(SdkServer.Call c) {
        String deviceId = header(c, "deviceId");
        Account a = deviceId.isEmpty() ? null : byDevice.get(deviceId);
        boolean created = a == null;
        if (created) {
            a = newAccount("visitor", c);
            if (deviceId.isEmpty()) {
                a.deviceId = UUID.randomUUID().toString();
            }
            byDevice.put(a.deviceId, a);
        }
        return signedIn(a, created);
    }

    /** The legacy "Go" quick start: a third party by openId, an e-mail account, or else a visitor. */
    synchronized String quickStart(SdkServer.Call c) {
        JsonObject p = params(c);
        String type = str(p, "type");
        if ("facebook".equals(type) || "google".equals(type)) {
            Account a = byThird.get(type + ":" + str(p, "openId"));
            return a == null ? fail(NO_ACCOUNT, "Account does not exist") : signedIn(a, false);
        }
        if ("email".equals(type)) {
            // The password comes RSA-encrypted with the client's public key; this stand-in holds no private key.
            Account a = byUsername.get(str(p, "username"));
            return a == null ? fail(NO_ACCOUNT, "Account does not exist") : signedIn(a, false);
        }
        Account a = tokenAccount(c);
        return a != null ? signedIn(a, false) : visitor(c);
    }

    synchronized String tokenRefresh(SdkServer.Call c) {
        Account a = tokenAccount(c);
        return a == null ? fail(BAD_TOKEN, "Token is invalid, please log in again") : signedIn(a, false);
    }

    synchronized String third(SdkServer.Call c) {
        JsonObject p = params(c);
        String type = str(p, "type");
        String openId = str(p, "openId");
        if (type.isEmpty() || openId.isEmpty()) {
            return fail(BAD_REQUEST, "type and openId are required");
        }
        Account a = byThird.get(type + ":" + openId);
        boolean created = a == null;
        if (created) {
            a = newAccount(type, c);
            a.bindList.add(type);
            a.info = str(p, "openUserInfo");
            byThird.put(type + ":" + openId, a);
        }
        return signedIn(a, created);
    }

    /** Sign-in by a third party's proof: "goat" is an e-mail with its code, others a server code of their player. */
    synchronized String bindThirdLogin(SdkServer.Call c) {
        JsonObject p = params(c);
        String type = str(p, "type");
        JsonObject proof = JsonParser.parseString(str(p, "params").isEmpty() ? "{}" : str(p, "params")).getAsJsonObject();
        if ("goat".equals(type)) {
            String email = str(proof, "email");
            String action = str(proof, "action");
            if (!codeMatches(email, action, str(proof, "captcha"))) {
                return fail(BAD_CODE, "Incorrect verification code");
            }
            Account a = byUsername.get(email);
            boolean created = a == null;
            if (created) {
                // a signed-in guest gets the Goat ID linked; otherwise a new account is made
                Account guest = tokenAccount(c);
                a = guest != null && guest.username.isEmpty() ? guest : newAccount("email", c);
                created = a != guest;
                a.username = email;
                a.bindList.add("goat");
                byUsername.put(email, a);
            }
            return signedIn(a, created);
        }
        String code = str(proof, "code");
        if (code.isEmpty()) {
            return fail(BAD_REQUEST, "code is required");
        }
        String player = player(code);
        if (player.isEmpty()) {
            return fail(BAD_CODE, "The code was used before");
        }
        Account a = byThird.get(type + ":" + player);
        boolean created = a == null;
        if (created) {
            a = newAccount(type, c);
            a.bindList.add(type);
            byThird.put(type + ":" + player, a);
        }
        return signedIn(a, created);
    }

    /** Binds an e-mail (with its code when one was sent) or a third party to the signed-in account. */
    synchronized String binding(SdkServer.Call c) {
        return withAccount(c, a -> {
            JsonObject p = params(c);
            String username = str(p, "username");
            if (!username.isEmpty()) {
                if (byUsername.containsKey(username)) {
                    return fail(ACCOUNT_EXISTS, "Account already exists");
                }
                if (p.has("captcha") && !codeMatches(username, "bind_email", str(p, "captcha"))
                        && !codeMatches(username, "", str(p, "captcha"))) {
                    return fail(BAD_CODE, "Incorrect verification code");
                }
                a.username = username;
                a.password = str(p, "password");
                a.userType = "email";
                a.bindList.add("common");
                byUsername.put(username, a);
                return ok(userData(a, false));
            }
            String type = str(p, "type");
            String openId = str(p, "openId").isEmpty() ? player(str(p, "code")) : str(p, "openId");
            if (type.isEmpty() || openId.isEmpty()) {
                return fail(BAD_REQUEST, "Nothing to bind");
            }
            if (byThird.containsKey(type + ":" + openId)) {
                return fail(ACCOUNT_EXISTS, "Already bound to another account");
            }
            byThird.put(type + ":" + openId, a);
            a.bindList.add(type);
            return ok(userData(a, false));
        });
    }

    synchronized String sendEmail(SdkServer.Call c) {
        JsonObject p = params(c);
        String email = str(p, "username");
        if (!email.contains("@")) {
            return fail(BAD_REQUEST, "Invalid e-mail address");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email + "|" + str(p, "action"), code);
        JsonObject d = new JsonObject();
        d.addProperty("email", email);
        return ok(d);
    }

    synchronized String resetPassword(SdkServer.Call c) {
        JsonObject p = params(c);
        String email = str(p, "username");
        Account a = byUsername.get(email);
        if (a == null) {
            return fail(NO_ACCOUNT, "Account does not exist");
        }
        // the legacy sendEmail mails "", the new API's sendGuardCode only "bind_email"
        if (!codeMatches(email, "", str(p, "captcha")) && !codeMatches(email, "reset_password", str(p, "captcha"))
                && !codeMatches(email, "bind_email", str(p, "captcha"))) {
            return fail(BAD_CODE, "Incorrect verification code");
        }
        a.password = str(p, "password");
        return ok(new JsonObject());
    }

    synchronized String changePassword(SdkServer.Call c) {
        return withAccount(c, a -> {
            JsonObject p = params(c);
            if (!a.password.equals(str(p, "password"))) {
                return fail(WRONG_PASSWORD, "Incorrect password");
            }
            a.password = str(p, "newPassword");
            return ok(new JsonObject());
        });
    }

    synchronized String logout(SdkServer.Call c) {
        Account a = tokenAccount(c);
        if (a != null) {
            byToken.remove(a.token);
            a.token = "";
        }
        return ok(new JsonObject());
    }

    synchronized String checkBind(SdkServer.Call c) {
        JsonObject p = params(c);
        String type = str(p, "type");
        JsonObject proof = JsonParser.parseString(str(p, "params").isEmpty() ? "{}" : str(p, "params")).getAsJsonObject();
        String email = str(proof, "email");
        JsonObject d = new JsonObject();
        Account a = email.isEmpty() ? tokenAccount(c) : byUsername.get(email);
        d.addProperty("bind", a != null && (a.bindList.contains(type) || "goat".equals(type) && !a.username.isEmpty()));
        // a Goat ID's proof is its e-mailed code: checked, but left for the sign-in that follows
        String code = str(proof, "captcha");
        boolean proven = !"goat".equals(type) || code.equals(codes.get(email + "|" + str(proof, "action")));
        d.addProperty("current_user", proven && a != null && a == tokenAccount(c));
        return ok(d);
    }

    synchronized String isNewUser(SdkServer.Call c) {
        JsonObject d = new JsonObject();
        d.addProperty("new", !byDevice.containsKey(header(c, "deviceId")) && tokenAccount(c) == null);
        return ok(d);
    }

    synchronized String userAccount(SdkServer.Call c) {
        return withAccount(c, a -> {
            if ("POST".equals(c.method)) {
                a.info = params(c).toString();
                if (!str(params(c), "nickname").isEmpty()) {
                    a.nickname = str(params(c), "nickname");
                }
            }
            return ok(userInfo(a));
        });
    }

    synchronized String userInfo(SdkServer.Call c) {
        return withAccount(c, a -> {
            a.info = str(params(c), "info");
            return ok(new JsonObject());
        });
    }

    synchronized String userRole(SdkServer.Call c) {
        return withAccount(c, a -> {
            a.roles.add(params(c));
            return ok(new JsonObject());
        });
    }

    synchronized String canDeleteAccount(SdkServer.Call c) {
        return withAccount(c, a -> {
            JsonObject d = new JsonObject();
            d.addProperty("can_delete", true);
            d.addProperty("roles", a.roles.size());
            d.addProperty("regret_time", REGRET_DAYS);
            return ok(d);
        });
    }

    synchronized String deleteAccount(SdkServer.Call c) {
        return withAccount(c, a -> {
            byToken.remove(a.token);
            byUsername.values().remove(a);
            byDevice.values().remove(a);
            byThird.values().removeIf(x -> x == a);
            JsonObject d = new JsonObject();
            d.addProperty("userId", a.userId);
            d.addProperty("delete_time", System.currentTimeMillis() / 1000 + REGRET_DAYS * 24 * 3600);
            d.addProperty("regret_time", REGRET_DAYS);
            return ok(d);
        });
    }

    // ---- configuration ----

    String config(SdkServer.Call c) {
        JsonObject d = new JsonObject();
        d.addProperty("cs_url", baseUrl + "/web/cs");
        d.addProperty("gt_url", baseUrl + "/web/gt");
        d.addProperty("gt_sp_url", baseUrl + "/web/gt_sp");
        d.addProperty("gt_goods_url", baseUrl + "/web/goods");
        d.addProperty("gt_py_url", baseUrl + "/web/pay");
        d.addProperty("xk_url", baseUrl + "/web/xk");
        d.addProperty("game_url", baseUrl);
        d.addProperty("privacy_agreement_url", baseUrl + "/web/privacy");
        d.addProperty("service_agreement_url", baseUrl + "/web/terms");
        d.addProperty("can_recharge", true);
        d.addProperty("upload_track_event", true);
        d.addProperty("payload", "o");
        d.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return ok(d);
    }

    /** The old API's pages, without a query: the SDK adds its own (language, SDK version, game, user). */
    String initGame(SdkServer.Call c) {
        JsonObject d = new JsonObject();
        d.addProperty("cs_url", baseUrl + "/web/cs");
        d.addProperty("gt_url", baseUrl + "/web/pay");
        d.addProperty("xk_url", baseUrl + "/web/xk");
        d.addProperty("game_url", baseUrl);
        d.addProperty("upload_payment_log", "true");
        return ok(d);
    }

    /** The server's latest version is the one it was last told of (or asked about): newer asks get "none". */
    private int latestVersion;

    synchronized String updateApp(SdkServer.Call c) {
        int asked;
        try {
            asked = Integer.parseInt(str(params(c), "versionCode"));
        } catch (NumberFormatException e) {
            return fail(BAD_REQUEST, "versionCode is required");
        }
        latestVersion = Math.max(latestVersion, asked);
        JsonObject d = new JsonObject();
        d.addProperty("update_version", latestVersion);
        d.addProperty("force_update_version", 0);
        d.addProperty("download_url", baseUrl + "/download");
        d.addProperty("version_name", String.valueOf(latestVersion));
        d.addProperty("update_msg", "");
        d.addProperty("update_type", asked < latestVersion ? 1 : 0);
        return ok(d);
    }

    synchronized String shareConfig(SdkServer.Call c) {
        Account a = tokenAccount(c);
        JsonObject d = new JsonObject();
        d.addProperty("url", baseUrl + "/share?u=" + (a == null ? "" : a.userId));
        d.addProperty("title", "Share");
        return ok(d);
    }

    // ---- orders ----

    synchronized String order(SdkServer.Call c) {
        Account a = tokenAccount(c);
        JsonObject p = params(c);
        // an order is a signed-in user's
        if (a == null) {
            return fail(BAD_TOKEN, "Token is invalid, please log in again");
        }
        if (str(p, "skuId").isEmpty()) {
            return fail(BAD_REQUEST, "skuId is required");
        }
        String orderId = "G" + System.currentTimeMillis() + nextOrderId.getAndIncrement();
        JsonObject o = p.deepCopy();
        o.addProperty("orderId", orderId);
        o.addProperty("userId", a.userId);
        o.addProperty("paid", false);
        orders.put(orderId, o);
        return ok(obj("orderId", orderId));
    }

    /** The purchase a store signed (receiptData, its JSON), or an empty one. */
    private static JsonObject purchase(String receipt) {
        return receipt.startsWith("{") ? JsonParser.parseString(receipt).getAsJsonObject() : new JsonObject();
    }

    synchronized String verify(SdkServer.Call c) {
        JsonObject p = params(c);
        JsonObject o = orders.get(str(p, "orderId"));
        Account a = tokenAccount(c);
        // a store's receipt pays the signed-in user's order as the Union SDK's server checks it
        JsonObject refused = UnionRoutes.refusal(o, a == null ? "" : a.userId, str(p, "signature"), purchase(str(p, "receiptData")));
        if (refused != null) {
            int code = refused.get("code").getAsInt();
            return fail(code == 1012 ? BAD_ORDER : code == 1013 ? VERIFY_ERROR : code, refused.get("msg").getAsString());
        }
        o.addProperty("paid", true);
        JsonObject d = new JsonObject();
        d.addProperty("orderId", str(o, "orderId"));
        d.addProperty("amount", str(o, "amount"));
        d.addProperty("currency", str(o, "currency"));
        d.addProperty("sandbox", 1);
        return ok(d);
    }

    private final Map<String, Boolean> preRewards = new LinkedHashMap<>();

    /** A pre-registration reward: a signed purchase, rewarded once per purchase token. */
    synchronized String preVerify(SdkServer.Call c) {
        JsonObject p = params(c);
        String token = str(purchase(str(p, "receiptData")), "purchaseToken");
        if (token.isEmpty() || str(p, "signature").isEmpty()) {
            return fail(BAD_REQUEST, "A signed receiptData is required");
        }
        if (preRewards.containsKey(token)) {
            return fail(ORDER_ALREADY_PAID, "Reward already given");
        }
        preRewards.put(token, true);
        return ok(new JsonObject());
    }

    // ---- logs, lists ----

    synchronized String record(SdkServer.Call c) {
        List<JsonObject> list = records.computeIfAbsent(c.path, k -> new ArrayList<>());
        JsonObject p = params(c);
        list.add(p);
        // no data: the SDK reads it as a string (logs) or as nothing (uploads)
        return ok(JsonNull.INSTANCE);
    }

    synchronized String gameList(SdkServer.Call c) {
        return withAccount(c, a -> {
            JsonArray games = new JsonArray();
            for (JsonObject role : a.roles) {
                JsonObject g = new JsonObject();
                g.addProperty("name", str(role, "sName").isEmpty() ? str(role, "sId") : str(role, "sName"));
                g.addProperty("app_id", str(role, "packageName"));
                g.addProperty("bind", true);
                g.add("role", role);
                games.add(g);
            }
            JsonObject d = new JsonObject();
            d.add("list", games);
            d.add("games", games);
            return ok(d);
        });
    }

    synchronized String levelInfo(SdkServer.Call c) {
        return withAccount(c, a -> {
            JsonObject d = new JsonObject();
            d.addProperty("level", a.roles.size());
            // levels 1 to 5, each with two rewards: 1 once claimed (earnReward), else 0
            JsonArray levels = new JsonArray();
            for (int level = 1; level <= 5; level++) {
                JsonObject row = new JsonObject();
                row.addProperty("level", level);
                row.addProperty("left_status", a.rewards.contains(level + ":1") ? 1 : 0);
                row.addProperty("right_status", a.rewards.contains(level + ":2") ? 1 : 0);
                levels.add(row);
            }
            d.add("levelList", levels);
            d.add("level_list", levels);
            d.add("icon", new JsonObject());
            return ok(d);
        });
    }

    /** A level reward claimed by the signed-in account; a level above its own is refused. */
    synchronized String earnReward(SdkServer.Call c) {
        return withAccount(c, a -> {
            JsonObject p = params(c);
            int level = p.has("level") ? p.get("level").getAsInt() : 0;
            if (level < 1 || level > a.roles.size()) {
                return fail(BAD_REQUEST, "Level not reached");
            }
            a.rewards.add(level + ":" + str(p, "type"));
            return ok(new JsonObject());
        });
    }

    synchronized String userSig(SdkServer.Call c) {
        return withAccount(c, a -> {
            return ok(obj("userSig", Integer.toHexString((a.userId + a.token).hashCode())));
        });
    }

    synchronized String unread(SdkServer.Call c) {
        JsonObject d = new JsonObject();
        d.addProperty("unread", records.getOrDefault("/tpApi/openMessages", new ArrayList<>()).size());
        return ok(d);
    }

    /**
     * The announcements for all servers and those of the server asked for, as the Union paths keep them. The old API
     * (its os_name header) reads the list itself; the new API's GoatSDK an object holding it.
     */
    String announcements(SdkServer.Call c) {
        JsonArray list = new JsonArray();
        UnionRoutes.announcements(str(params(c), "serverId")).forEach(list::add);
        if (!header(c, "os_name").isEmpty()) {
            return ok(list);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    String announcementList(SdkServer.Call c) {
        JsonObject p = params(c);
        int pageSize = p.has("pageSize") ? (int) Double.parseDouble(str(p, "pageSize")) : 10;
        int page = p.has("page") ? (int) Double.parseDouble(str(p, "page")) : 1;
        return ok(UnionRoutes.page(UnionRoutes.announcements(str(p, "serverId")), page, pageSize));
    }

    String announcementDetail(SdkServer.Call c) {
        JsonObject a = UnionRoutes.announcement(str(params(c), "serverId"), str(params(c), "key"));
        return a == null ? fail(BAD_REQUEST, "No such announcement") : ok(a);
    }
}
