/*
 * Stand-in for the SDKs' own server: the paths the Union SDK calls (com.dalrevex.sdk.http.UnionHttpApi), under
 * /union/api/ (accounts, sign-in, binding, orders, configuration) and /union/sdklog/ (logs). Each answer is the envelope
 * {"code", "msg", "data"} (code 0: success) computed from the request and what the server holds in memory:
 * accounts with passwords, visitor devices, sessions, bindings, each device's EU consent, the e-mail and SMS codes
 * it issued (it "mails" them by printing them and keeping them in an outbox), roles, orders, announcements and
 * popups, the configuration it serves, the logs.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UnionRoutes {
    /** One user account. */
    private static final class Account {
        String userId;
        String username;
        String password;
        String goatEmail;
        String phone;
        String region;
        String userType;
        String nick;
        final Map<String, String> binds = new LinkedHashMap<>();
        final Map<String, String> thirdEmails = new LinkedHashMap<>();
        final List<JsonObject> roles = new ArrayList<>();
        String cloudData;
        int ageType = -1;
    }

    private static final String SECRET = UUID.randomUUID().toString();
    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> outbox = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> consents = new ConcurrentHashMap<>();
    private static final List<JsonObject> announcements = new ArrayList<>();
    private static final List<JsonObject> popups = new ArrayList<>();
    private static final List<JsonObject> logs = new ArrayList<>();
    private static final Random random = new Random();
    private static final AtomicInteger nextUserId = new AtomicInteger(100000);
    private static final Gson gson = new Gson();
    private static JsonObject config;
    private static int latestVersionCode;
    private static int updateType;

    private UnionRoutes() {
    }

    /** The announcements of a server (serverId) and those for all servers (""); the Goat paths show them too. */
    static List<JsonObject> announcements(String serverId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : announcements) {
            if (str(a, "serverId").isEmpty() || str(a, "serverId").equals(serverId)) {
                list.add(a);
            }
        }
        return list;
    }

    /** The announcement of that id a server shows, or null. */
    static JsonObject announcement(String serverId, String id) {
        return announcements(serverId).stream().filter(a -> str(a, "id").equals(id)).findFirst().orElse(null);
    }

    /** One page (counted from 1, at least one item a page) of a list, with the list's total. */
    static JsonObject page(List<JsonObject> all, int page, int size) {
        size = Math.max(1, size);
        page = Math.max(1, page);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.add("list", list);
        return o;
    }

    /** The activities popup a server shows, if any. */
    private static JsonObject popup(String serverId) {
        return popups.stream().filter(p -> str(p, "serverId").equals(serverId)).findFirst().orElse(null);
    }

    /** The e-mail (or SMS) codes the server sent to an address, oldest first. */
    public static List<String> mailbox(String address) {
        return outbox.getOrDefault(address, new ArrayList<>());
    }

    /** The configuration the server serves (a test may change it: market, age, EU, PST channels). */
    public static JsonObject config() {
        return config;
    }

    /** Publishes a new app version: installs with a lower version code are asked to update. */
    public static void publish(int versionCode) {
        latestVersionCode = versionCode;
    }

    /** The log records of one kind (install, event, heartbeat...) the server received. */
    public static synchronized List<JsonObject> logs(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject log : logs) {
            if (kind.equals(log.get("kind").getAsString())) {
                list.add(log);
            }
        }
        return list;
    }

    static void register(SdkServer server) {
        accounts.clear();
        sessions.clear();
        codes.clear();
        outbox.clear();
        orders.clear();
        grants.clear();
        consents.clear();
        announcements.clear();
        JsonObject welcome = new JsonObject();
        welcome.addProperty("id", 1);
        welcome.addProperty("serverId", "");
        welcome.addProperty("title", "Welcome");
        welcome.addProperty("content", "Welcome to the game.");
        announcements.add(welcome);
        popups.clear();
        // -Dunion.update=forced|normal (the start command): a newer version is out, its update forced (updateType 1:
        // the prompt has no close icon) or not (2: it has one)
        String update = System.getProperty("union.update", "");
        latestVersionCode = update.isEmpty() ? 0 : Integer.MAX_VALUE;
        updateType = update.equals("normal") ? 2 : 1;
        synchronized (UnionRoutes.class) {
            logs.clear();
        }
        config = new JsonObject();
        config.addProperty("baseUrl", server.baseUrl());
        config.addProperty("marketCode", "global");
        for (String page : new String[]{"cs", "gt", "gtPy", "userCenter", "privacyAgreement", "teamOfService"}) {
            // the SDK appends the CS pages' paths (workOrder/...) to the CS address
            config.addProperty(page + "Url", server.baseUrl() + "/web/" + page + (page.equals("cs") ? "/" : ""));
        }
        config.addProperty("reviewStatus", 0);
        config.addProperty("canRecharge", true);
        config.addProperty("needAge", false);
        config.addProperty("inEu", 0);
        server.route("/union/api/", call -> {
            JsonObject body = call.body.isEmpty() ? new JsonObject() : JsonParser.parseString(call.body).getAsJsonObject();
            return gson.toJson(answer(call.path.substring("/union/api".length()), body, call.headers));
        });
        server.route("/union/sdklog/", call -> {
            JsonObject log = call.body.isEmpty() ? new JsonObject() : JsonParser.parseString(call.body).getAsJsonObject();
            log.addProperty("kind", call.path.substring(call.path.lastIndexOf('/') + 1));
            synchronized (UnionRoutes.class) {
                logs.add(log);
            }
            return gson.toJson(resp(0, "ok", null));
        });
    }

    private static JsonObject resp(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return resp(0, "ok", data);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject answer(String path, JsonObject b, Map<String, String> headers) throws Exception {
        Account me = accounts.get(sessions.getOrDefault(headers.getOrDefault("token", ""), ""));
        switch (path) {
            case "/v1/config":
                return ok(config);
            case "/v1/uiConfig":
                return ok(UnionUiTexts.uiConfig(config.get("baseUrl").getAsString()));
            case "/v1/eventConfig":
                return ok(JsonParser.parseString("{\"adjust\":{\"revenue\":\"revenue\"},\"firebase\":{\"sdk_login_success\":\"login\"},"
                        + "\"facebook\":{\"sdk_register\":\"fb_mobile_complete_registration\"},\"appsflyer\":{\"revenue\":\"af_purchase\"}}"));
            case "/v1/updateApp": {
                JsonObject v = new JsonObject();
                int code = str(b, "versionCode").isEmpty() ? 0 : Integer.parseInt(str(b, "versionCode"));
                v.addProperty("updateType", code < latestVersionCode ? updateType : 0);
                if (code < latestVersionCode) {
                    v.addProperty("versionName", String.valueOf(latestVersionCode));
                    v.addProperty("updateMsg", "Version " + latestVersionCode + " is out.");
                    v.addProperty("downloadUrl", config.get("baseUrl").getAsString() + "/web/download");
                }
                return ok(v);
            }
            case "/v1/visitorLogin": {
                String device = headers.getOrDefault("deviceid", "");
                if (device.isEmpty()) {
                    return resp(1000, "no device id", null);
                }
                Account a = findBind("visitor", device);
                boolean created = a == null;
                if (created) {
                    a = create("visitor");
                    a.binds.put("visitor", device);
                }
                return signedIn(a, created);
            }
            case "/v1/tokenLogin": {
                Account a = accounts.get(sessions.getOrDefault(str(b, "token"), ""));
                return a == null ? resp(101, "session expired, please sign in again", null) : signedIn(a, false);
            }
            case "/v1/login": {
                Account a = findUsername(str(b, "username"));
                if (a == null) {
                    return resp(1001, "account does not exist", null);
                }
                return a.password.equals(str(b, "password")) ? signedIn(a, false) : resp(1002, "wrong password", null);
            }
            case "/v1/thirdLogin":
            case "/v1/bindThirdLogin": {
                String type = str(b, "type");
                if ("goat".equals(type)) {
                    return goat(JsonParser.parseString(str(b, "params")).getAsJsonObject(), me);
                }
                String openId = openId(b);
                Account a = findBind(type, openId);
                boolean created = a == null;
                if (created) {
                    a = create(type);
                    a.binds.put(type, openId);
                }
                rememberEmail(a, type, b);
                return signedIn(a, created);
            }
            case "/v1/sendEmailCode":
            case "/v1/sendSmsCode": {
                String to = path.contains("Email") ? str(b, "email") : str(b, "areaCode") + str(b, "phone");
                if (to.isEmpty()) {
                    return resp(1004, "address is empty", null);
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(to + "|" + (path.contains("Email") ? str(b, "action") : "bind_phone"), code);
                outbox.computeIfAbsent(to, k -> new ArrayList<>()).add(code);
                System.out.println("SDK stand-in server: code " + code + " sent to " + to);
                return ok(null);
            }
            case "/v1/consent":
                return ok(UnionUiTexts.consent(config.get("baseUrl").getAsString(), consents.containsKey(headers.getOrDefault("deviceid", ""))));
            case "/v1/consentSave":
                consents.put(headers.getOrDefault("deviceid", ""), b);
                return ok(null);
            case "/v1/forgotPassword": {
                Account a = findUsername(str(b, "username"));
                if (a == null) {
                    return resp(1001, "account does not exist", null);
                }
                if (!takeCode(str(b, "username"), "bind_email", str(b, "captcha"))) {
                    return resp(1003, "wrong or expired code", null);
                }
                a.password = str(b, "password");
                return ok(null);
            }
            default:
                break;
        }
        if (me == null) {
            return resp(101, "not signed in", null);
        }
        switch (path) {
            case "/v1/logout":
                sessions.values().removeIf(me.userId::equals);
                return ok(null);
            case "/v1/bindThird": {
                String type = str(b, "type");
                String openId = openId(b);
                Account other = findBind(type, openId);
                if (other != null && other != me) {
                    return resp(1010, "this account is bound to another user", null);
                }
                me.binds.put(type, openId);
                rememberEmail(me, type, b);
                return ok(user(me, false, headers.get("token")));
            }
            case "/v1/bindAccount": {
                Account other = findUsername(str(b, "username"));
                if (other != null && other != me) {
                    return resp(1011, "user name is taken", null);
                }
                if (!takeCode(str(b, "username"), "bind_email", str(b, "captcha"))) {
                    return resp(1003, "wrong or expired code", null);
                }
                me.username = str(b, "username");
                me.password = str(b, "password");
                // the mailed code proves the e-mail: it is the user's Goat ID too, unless another user's
                if (findGoat(me.username) == null) {
                    me.goatEmail = me.username;
                }
                return ok(user(me, false, headers.get("token")));
            }
            case "/v1/changePassword":
                if (me.password == null || !me.password.equals(str(b, "password"))) {
                    return resp(1002, "wrong password", null);
                }
                me.password = str(b, "newPassword");
                return ok(null);
            case "/v1/bindInfo": {
                JsonObject info = new JsonObject();
                info.add("allBind", user(me, false, null).get("allBind"));
                return ok(info);
            }
            case "/v1/checkBind": {
                String type = str(b, "type");
                JsonObject p = JsonParser.parseString(str(b, "params")).getAsJsonObject();
                boolean mine;
                if ("goat".equals(type)) {
                    mine = str(p, "email").equals(me.goatEmail) && takeCode(me.goatEmail, str(p, "action"), str(p, "captcha"));
                } else if ("common".equals(type)) {
                    mine = str(p, "uname").equals(me.username) && str(p, "password").equals(me.password);
                } else {
                    mine = openId(p).equals(me.binds.get(type));
                }
                JsonObject status = new JsonObject();
                status.addProperty("isCurrentUser", mine);
                return ok(status);
            }
            case "/v1/canDeleteAccount": {
                JsonObject d = new JsonObject();
                d.addProperty("regretTime", 7);
                d.addProperty("deleteTime", 15);
                return ok(d);
            }
            case "/v1/deleteAccount": {
                sessions.values().removeIf(me.userId::equals);
                accounts.remove(me.userId);
                JsonObject d = new JsonObject();
                d.addProperty("regretTime", 7);
                d.addProperty("deleteTime", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
                return ok(d);
            }
            case "/v1/bindPhone": {
                String phone = str(b, "areaCode") + str(b, "phone");
                if (!takeCode(phone, "bind_phone", str(b, "captcha"))) {
                    return resp(1003, "wrong or expired code", null);
                }
                me.phone = str(b, "phone");
                me.region = str(b, "areaCode");
                return ok(user(me, false, headers.get("token")));
            }
            case "/v1/saveAge":
                me.ageType = b.get("ageType").getAsInt();
                return ok(null);
            case "/v1/role":
                me.roles.removeIf(r -> str(r, "roleId").equals(str(b, "roleId")) && str(r, "serverId").equals(str(b, "serverId")));
                me.roles.add(b);
                return ok(null);
            case "/v1/cloudData":
                me.cloudData = str(b, "data");
                return ok(null);
            case "/v1/checkPst": {
                // "pst" in the configuration: the payment-channel verdict and channels the server offers.
                JsonObject pst = config.has("pst") ? config.getAsJsonObject("pst").deepCopy() : new JsonObject();
                if (!config.get("canRecharge").getAsBoolean() || !pst.has("psts")) {
                    pst.addProperty("psts", config.get("canRecharge").getAsBoolean() ? "1" : "0");
                }
                return ok(pst);
            }
            case "/v1/createOrder": {
                JsonObject order = b.deepCopy();
                order.addProperty("orderId", "U" + System.currentTimeMillis() + random.nextInt(1000));
                order.addProperty("userId", me.userId);
                order.addProperty("paid", false);
                orders.put(order.get("orderId").getAsString(), order);
                JsonObject info = new JsonObject();
                info.addProperty("orderId", str(order, "orderId"));
                info.addProperty("amount", str(b, "amount").isEmpty() ? 0 : Double.parseDouble(str(b, "amount")));
                info.addProperty("currency", str(b, "currency"));
                info.addProperty("skuId", str(b, "skuId"));
                if (!"GooglePlay".equals(str(b, "payWay"))) {
                    info.addProperty("pwdUrl", config.get("baseUrl").getAsString() + "/web/pay?orderId=" + str(order, "orderId"));
                }
                return ok(info);
            }
            case "/v1/checkPopup": {
                JsonObject o = new JsonObject();
                o.addProperty("has_popup", popup(str(b, "serverId")) != null);
                return ok(o);
            }
            case "/v1/popupContent": {
                JsonObject popup = popup(str(b, "serverId"));
                return popup == null ? resp(1021, "no popup", null) : ok(popup);
            }
            case "/v1/csUnread": {
                JsonObject o = new JsonObject();
                o.addProperty("unread", 0);
                return ok(o);
            }
            case "/v1/announcement": {
                JsonObject o = new JsonObject();
                o.addProperty("state", announcements.isEmpty() ? 0 : 1);
                return ok(o);
            }
            case "/v1/announcementList":
                return ok(page(announcements(str(b, "serverId")), b.has("pageNo") ? b.get("pageNo").getAsInt() : 1,
                        b.has("pageSize") ? b.get("pageSize").getAsInt() : 10));
            case "/v1/announcementDetail": {
                JsonObject a = announcement(str(b, "serverId"), str(b, "noticeId"));
                return a == null ? resp(1020, "no such announcement", null) : ok(a);
            }
            case "/v1/ipInfo": {
                JsonObject o = new JsonObject();
                o.addProperty("ip", "127.0.0.1");
                o.addProperty("country", "");
                o.addProperty("countryCode", "");
                return ok(o);
            }
            case "/v1/translate": {
                JsonObject o = new JsonObject();
                o.addProperty("text", str(b, "content"));
                o.addProperty("language", str(b, "to"));
                return ok(o);
            }
            case "/v1/shareMessage": {
                JsonObject o = new JsonObject();
                o.addProperty("title", str(b, "shareName"));
                o.addProperty("content", me.nick + " invites you (role " + str(b, "roleId") + ")");
                o.addProperty("url", config.get("gtUrl").getAsString() + "?invite=" + me.userId);
                return ok(o);
            }
            case "/v1/openNotification":
                return ok(new JsonObject());
            default:
                return payments(path, b, me);
        }
    }

    // ---- payments (union-billing): verifying a Google Play purchase, reissuing the rewards of paid orders ----

    /** The items bought outside the game granted to a role, by purchase token. */
    private static final Map<String, JsonObject> grants = new ConcurrentHashMap<>();

    public static JsonObject grant(String purchaseToken) {
        return grants.get(purchaseToken);
    }

    /** An order as the server holds it (null if there is none). */
    public static JsonObject order(String orderId) {
        return orders.get(orderId);
    }

    private static JsonObject payments(String path, JsonObject b, Account me) {
        switch (path) {
            case "/v1/verifyPayment": {
                // The purchase Google Play signed carries the union order id as its obfuscated profile id.
                JsonObject purchase = str(b, "originalJson").isEmpty() ? new JsonObject() : JsonParser.parseString(str(b, "originalJson")).getAsJsonObject();
                String orderId = str(b, "orderId").isEmpty() ? str(purchase, "obfuscatedProfileId") : str(b, "orderId");
                JsonObject order = orders.get(orderId);
                JsonObject refused = refusal(order, me.userId, str(b, "signature"), purchase);
                if (refused != null) {
                    return refused;
                }
                order.addProperty("paid", true);
                order.addProperty("purchaseToken", str(purchase, "purchaseToken"));
                JsonObject info = new JsonObject();
                info.addProperty("orderId", orderId);
                info.addProperty("amount", str(order, "amount").isEmpty() ? 0 : Double.parseDouble(str(order, "amount")));
                info.addProperty("currency", str(order, "currency"));
                return ok(info);
            }
            case "/v1/grantPurchases": {
                // Items bought outside the game: each purchase is granted once, to the role it is first claimed for.
                JsonArray granted = new JsonArray();
                for (JsonElement e : b.has("purchases") ? b.getAsJsonArray("purchases") : new JsonArray()) {
                    JsonObject purchase = e.getAsJsonObject();
                    String token = str(purchase, "purchaseToken");
                    if (token.isEmpty()) {
                        continue;
                    }
                    JsonObject grant = grants.computeIfAbsent(token, t -> {
                        JsonObject g = purchase.deepCopy();
                        g.addProperty("userId", me.userId);
                        g.add("role", b.get("role"));
                        return g;
                    });
                    if (str(grant, "userId").equals(me.userId)) {
                        granted.add(purchase);
                    }
                }
                return ok(granted);
            }
            case "/v1/reissueRewards": {
                // Hands the rewards of the user's paid orders to the game again.
                JsonArray reissued = new JsonArray();
                for (JsonObject order : orders.values()) {
                    if (str(order, "userId").equals(me.userId) && order.get("paid").getAsBoolean()) {
                        order.addProperty("reissued", true);
                        reissued.add(str(order, "orderId"));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("orders", reissued);
                return ok(o);
            }
            default:
                return null;
        }
    }

    /**
     * Why a store's purchase does not pay the user's order, or null when it does: the order is the user's, the
     * purchase (the JSON the store signed) is of the order's product and carries a signature, and the order was not
     * paid before. The Goat paths (GoatRoutes.verify) check the same.
     */
    static JsonObject refusal(JsonObject order, String userId, String signature, JsonObject purchase) {
        if (order == null || !str(order, "userId").equals(userId)) {
            return resp(1012, "order does not exist", null);
        }
        if (signature.isEmpty() || !str(order, "skuId").equals(str(purchase, "productId"))) {
            return resp(1013, "purchase does not match the order", null);
        }
        if (order.get("paid").getAsBoolean()) {
            return resp(1011, "order was verified before", null);
        }
        return null;
    }

    /**
     * An e-mail sign-in (action goat_login: the e-mail's user, created on first use) or link (goat_register:
     * the e-mail joins the signed-in user), checked by the code mailed for that action, or for an automatic
     * link the e-mail of the user's third-party account.
     */
    private static JsonObject goat(JsonObject p, Account me) throws Exception {
        String email;
        if ("true".equals(str(p, "is_auto_bind"))) {
            email = me == null ? null : me.thirdEmails.get(str(p, "ori_bind_type"));
            if (email == null) {
                return resp(1004, "no e-mail to link", null);
            }
        } else {
            email = str(p, "email");
            if (!takeCode(email, str(p, "action"), str(p, "captcha"))) {
                return resp(1003, "wrong or expired code", null);
            }
        }
        Account owner = findGoat(email);
        if ("goat_register".equals(str(p, "action")) && me != null) {
            if (owner != null && owner != me) {
                return resp(1010, "this e-mail is linked to another user", null);
            }
            me.goatEmail = email;
            return signedIn(me, false);
        }
        boolean created = owner == null;
        if (created) {
            owner = create("goat");
            owner.goatEmail = email;
        }
        return signedIn(owner, created);
    }

    /** Keeps the e-mail a third-party account reports (openUserInfo), for an automatic e-mail link. */
    private static void rememberEmail(Account a, String type, JsonObject b) {
        String info = str(b, "openUserInfo");
        if (info.startsWith("{")) {
            String email = str(JsonParser.parseString(info).getAsJsonObject(), "email");
            if (!email.isEmpty()) {
                a.thirdEmails.put(type, email);
            }
        }
    }

    private static String openId(JsonObject b) {
        if (!str(b, "openId").isEmpty()) {
            return str(b, "openId");
        }
        JsonObject p = b.has("params") ? JsonParser.parseString(str(b, "params")).getAsJsonObject() : b;
        String id = str(p, "open_id").isEmpty() ? str(p, "openId") : str(p, "open_id");
        // a server code stands for its player ("player id:one-time part", as the Play Games stand-in hands it out)
        return id.isEmpty() ? "code:" + (str(p, "code").isEmpty() ? str(b, "code") : str(p, "code")).split(":")[0] : id;
    }

    private static boolean takeCode(String address, String action, String code) {
        return !code.isEmpty() && codes.remove(address + "|" + action, code);
    }

    private static Account create(String userType) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId.incrementAndGet());
        a.userType = userType;
        a.nick = "Player" + a.userId;
        accounts.put(a.userId, a);
        return a;
    }

    private static Account findBind(String type, String openId) {
        return accounts.values().stream().filter(a -> openId.equals(a.binds.get(type))).findFirst().orElse(null);
    }

    private static Account findUsername(String username) {
        return accounts.values().stream().filter(a -> username.equals(a.username)).findFirst().orElse(null);
    }

    private static Account findGoat(String email) {
        return accounts.values().stream().filter(a -> email.equals(a.goatEmail)).findFirst().orElse(null);
    }

    /** Opens a session for the account and answers with the user. */
    private static JsonObject signedIn(Account a, boolean created) throws Exception {
        String token = UUID.randomUUID().toString();
        sessions.put(token, a.userId);
        return ok(user(a, created, token));
    }

    private static JsonObject user(Account a, boolean created, String token) throws Exception {
        long timestamp = System.currentTimeMillis() / 1000;
        JsonObject u = new JsonObject();
        u.addProperty("userId", a.userId);
        u.addProperty("unionId", a.userId);
        u.addProperty("token", token);
        u.addProperty("username", a.username);
        u.addProperty("nick", a.nick);
        u.addProperty("email", a.goatEmail);
        u.addProperty("union", a.goatEmail);
        u.addProperty("userType", a.userType);
        u.addProperty("timestamp", timestamp);
        u.addProperty("sign", sign(a.userId + ":" + timestamp));
        u.addProperty("isCreate", created);
        JsonArray types = new JsonArray();
        JsonArray all = new JsonArray();
        Map<String, String> binds = new LinkedHashMap<>(a.binds);
        if (a.goatEmail != null) {
            binds.put("goat", a.goatEmail);
        }
        if (a.username != null) {
            binds.put("account", a.username);
        }
        if (a.phone != null) {
            binds.put("phone", a.phone);
        }
        for (Map.Entry<String, String> bind : binds.entrySet()) {
            types.add(bind.getKey());
            JsonObject acc = new JsonObject();
            acc.addProperty("type", bind.getKey());
            acc.addProperty("userId", a.userId);
            acc.addProperty("isBind", true);
            acc.addProperty("email", bind.getKey().equals("goat") ? a.goatEmail : null);
            acc.addProperty("name", bind.getKey().equals("account") ? a.username : a.nick);
            acc.addProperty("nick", a.nick);
            acc.addProperty("phone", a.phone);
            acc.addProperty("region", a.region);
            all.add(acc);
        }
        u.add("bindList", types);
        u.add("allBind", all);
        return u;
    }

    private static String sign(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((text + SECRET).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte x : digest) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }
}
