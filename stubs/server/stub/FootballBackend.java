/*
 * Part of the stand-in server (see StubServer): the football backend (api.football.example and
 * mticket.club.example). Every ApiService endpoint answers HTTP 200 with JSON ({ret, msg, ...},
 * ret 0 = success, -1000 = unknown token), computed from the request and the in-memory state:
 * users with tokens, captchas, identities, memberships, addresses and ticket purchasers, plus the
 * content seeded from stubs/server/football-seed.json (news, notices, games, ranks, teams, menu,
 * ticket stages, provinces, app version). It also serves the html/ pages, the ticket-mall page and
 * PNGs for its image URLs. Tests use the public methods to read and steer it.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Answers the football app's API from state held only in memory and rebuilt from
 * stubs/server/football-seed.json by reset(), so accounts, tokens, captchas and addresses last
 * only until the next reset or restart. Game kick-offs, membership expiry and ticket-stage windows
 * are not fixed dates: reset() places them relative to its own run time, rounded down to the
 * minute, so the same seed gives future and past games on any day. Tests steer the replies with
 * failNext(), setLatestVersionCode() and clear(), and read state back with captchaFor() and
 * user().
 */
public class FootballBackend {

    static final String HOST = "http://api.football.example/";
    private static final String IMG = HOST + "img/o/";
    private static final Set<String> POST_ONLY = new HashSet<>(Arrays.asList(
            "uc/app/login.do", "uc/register.do", "uc/userInfo.do", "ticket/addBuyer.do", "uc/bind.do"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, FootballUser> users = new LinkedHashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private JsonObject seed;
    private long seededAt;
    private long nextAddressId;
    private JsonArray games;
    private JsonArray stages;
    private final Map<String, String> pageTitles = new HashMap<>();
    private int latestVersionCode;
    private final Set<String> failing = new HashSet<>();

    public FootballBackend() {
        reset();
    }

    // ---- test-facing API ----

    /** Reloads the seed file and drops every change: users, tokens, captchas, knobs. */
    public synchronized void reset() {
        try {
            seed = gson.fromJson(new String(Files.readAllBytes(
                    new File("stubs/server/football-seed.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        seededAt = now.getTimeInMillis();
        users.clear();
        captchas.clear();
        nextAddressId = 1;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            FootballUser user = gson.fromJson(e, FootballUser.class);
            // Expiry is counted from the reset time, not stored in the seed; for example,
            // expireDays 30 gives seededAt + 2,592,000,000 ms. A user without a vipId gets 0.
            user.expireTime = user.vipId == null ? 0 : seededAt + user.expireDays * 86400000L;
            for (FootballUser.Address address : user.addresses) {
                nextAddressId = Math.max(nextAddressId, address.id + 1);
            }
            users.put(user.mobile, user);
        }
        SimpleDateFormat ftime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        games = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("games")) {
            JsonObject game = e.getAsJsonObject().deepCopy();
            String[] hm = game.remove("time").getAsString().split(":");
            Calendar day = (Calendar) now.clone();
            day.add(Calendar.DAY_OF_MONTH, game.remove("dayOffset").getAsInt());
            day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            day.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            game.addProperty("dtime", day.getTimeInMillis() / 1000);
            game.addProperty("ftime", ftime.format(day.getTime()));
            game.addProperty("logo1", teamLogo(game.get("team1").getAsString()));
            game.addProperty("logo2", teamLogo(game.get("team2").getAsString()));
            game.addProperty("isShow", 1);
            games.add(game);
        }
        stages = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("stages")) {
            JsonObject stage = e.getAsJsonObject().deepCopy();
            stage.addProperty("startTime", seededAt + stage.remove("startHours").getAsLong() * 3600000L);
            stage.addProperty("endTime", seededAt + stage.remove("endHours").getAsLong() * 3600000L);
            stages.add(stage);
        }
        pageTitles.clear();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pages").entrySet()) {
            pageTitles.put(e.getKey(), e.getValue().getAsString());
        }
        addPageTitles(seed.getAsJsonArray("menu"), "name");
        addPageTitles(seed.getAsJsonArray("teams"), "name");
        addPageTitles(seed.getAsJsonArray("topNews"), "title");
        latestVersionCode = seed.getAsJsonObject("app").get("versionCode").getAsInt();
        failing.clear();
    }

    /** The last captcha sent to this mobile (stands in for the SMS), or null. */
    public synchronized String captchaFor(String mobile) {
        return captchas.get(mobile);
    }

    /** The live account of this mobile, or null; its fields may be read and changed. */
    public synchronized FootballUser user(String mobile) {
        return users.get(mobile);
    }

    /** Adds a registered account (not bound, no membership, no token). */
    public synchronized FootballUser addUser(String mobile, String password) {
        FootballUser user = new FootballUser();
        user.mobile = mobile;
        user.password = password;
        user.maxSlaveCount = 3;
        users.put(mobile, user);
        return user;
    }

    /** The version code app/update.do offers (seeded 2; 1 equals the app's own). */
    public synchronized void setLatestVersionCode(int versionCode) {
        latestVersionCode = versionCode;
    }

    /** The next request to this API path (e.g. "app/homeNews.do") answers HTTP 500, once. */
    public synchronized void failNext(String path) {
        failing.add(path);
    }

    /** Empties a seeded list: a news column by its listIds ("100290c"), "games", or a seed key ("teams"). */
    public synchronized void clear(String name) {
        if (name.equals("games")) {
            games = new JsonArray();
        } else if (seed.getAsJsonObject("columns").has(name)) {
            seed.getAsJsonObject("columns").add(name, new JsonArray());
        } else {
            seed.add(name, new JsonArray());
        }
    }

    // ---- HTTP ----

    void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = params(exchange);
        if (host.equals("mticket.club.example")) {
            page(exchange, "mticket:" + path, path, params);
        } else if (path.startsWith("html/")) {
            page(exchange, path, path, params);
        } else if (path.startsWith("img/")) {
            byte[] png = FootballPages.png(path);
            if (png == null) {
                StubServer.send(exchange, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.send(exchange, 200, "image/png", png);
            }
        } else {
            JsonObject reply;
            boolean failed;
            synchronized (this) {
                failed = failing.remove(path);
                reply = failed ? null : POST_ONLY.contains(path) && !"POST".equals(exchange.getRequestMethod())
                        ? fail(1, "请求方式错误") : api(path, params);
            }
            if (failed) {
                StubServer.send(exchange, 500, "text/plain", ("failNext " + path).getBytes(StandardCharsets.UTF_8));
            } else if (reply == null) {
                StubServer.send(exchange, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.send(exchange, 200, "application/json;charset=utf-8",
                        gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void page(HttpExchange exchange, String key, String path, Map<String, String> params) throws IOException {
        String title;
        synchronized (this) {
            title = pageTitles.get(key);
        }
        if (title == null) {
            StubServer.send(exchange, 404, "text/html;charset=utf-8", FootballPages.page("404", path, params));
        } else {
            StubServer.send(exchange, 200, "text/html;charset=utf-8", FootballPages.page(title, path, params));
        }
    }

    private JsonObject api(String path, Map<String, String> p) {
        switch (path) {
            case "app/homeNews.do":
                return column(p, "100289c");
            case "app/billbordList.do":
                return column(p, "100290c");
            case "app/billbord.do":
                return article(p.containsKey("articleId") ? p.get("articleId") : p.get("id"));
            case "app/topNews.do":
                return list(seed.getAsJsonArray("topNews"));
            case "app/getRecentlyGame.do":
                return recentGame();
            case "app/gameList.do": {
                JsonObject reply = page(games, p);
                reply.addProperty("total", games.size());
                return reply;
            }
            case "app/scoreRank.do":
                return list(seed.getAsJsonArray("scoreRank"));
            case "app/shooterRank.do":
                return list(seed.getAsJsonArray("shooterRank"));
            case "app/teamList.do":
                return list(seed.getAsJsonArray("teams"));
            case "app/topMenu.do":
                return menu();
            case "app/getUpdateAppId.do": {
                JsonObject reply = ok();
                reply.add("appId", seed.getAsJsonObject("app").get("appId"));
                return reply;
            }
            case "app/update.do":
                return update(p);
            case "ticket/currentStrategy":
                return currentStrategy();
            case "uc/isUserExist.do":
                return isUserExist(p);
            case "uc/getCaptcha.do":
                return captcha(p);
            case "uc/app/login.do":
                return login(p);
            case "uc/register.do":
                return register(p);
            case "uc/resetPwd.do":
                return resetPwd(p);
            case "uc/address/all":
                return provinces(p);
            default:
                break;
        }
        String[] tokenPaths = {"uc/userInfo.do", "uc/updatePwd.do", "uc/bind.do", "uc/address/list.do",
                "uc/address/add.do", "uc/address/update.do", "ticket/strategy", "ticket/buyConfig.do",
                "ticket/addBuyer.do", "ticket/delBuyer.do", "ticket/order/toPayOrderCount.do"};
        if (!Arrays.asList(tokenPaths).contains(path)) {
            return null;
        }
        if (path.equals("uc/updatePwd.do") && !signed(p)) {
            return fail(1001, "签名错误");
        }
        FootballUser user = userByToken(p.get("token"));
        if (user == null) {
            return fail(-1000, "登录已过期,请重新登录");
        }
        switch (path) {
            case "uc/userInfo.do":
                return userInfo(user);
            case "uc/updatePwd.do":
                return updatePwd(user, p);
            case "uc/bind.do":
                return bind(user, p);
            case "uc/address/list.do": {
                JsonObject reply = ok();
                reply.add("list", gson.toJsonTree(user.addresses));
                return reply;
            }
            case "uc/address/add.do":
                return saveAddress(user, null, p);
            case "uc/address/update.do":
                return saveAddress(user, p.get("addressId"), p);
            case "ticket/strategy":
                return list(stages);
            case "ticket/buyConfig.do":
                return buyConfig(user);
            case "ticket/addBuyer.do":
                return addBuyer(user, p);
            case "ticket/delBuyer.do":
                return delBuyer(user, p);
            default: {
                JsonObject reply = ok();
                reply.addProperty("count", user.toPayOrders);
                return reply;
            }
        }
    }

    // ---- content ----

    private JsonObject column(Map<String, String> p, String defaultColumn) {
        String id = p.containsKey("listIds") ? p.get("listIds") : defaultColumn;
        JsonArray items = seed.getAsJsonObject("columns").getAsJsonArray(id);
        if (items == null) {
            return fail(1, "栏目不存在: " + id);
        }
        JsonObject reply = page(items, p);
        for (JsonElement item : reply.getAsJsonArray("list")) {
            item.getAsJsonObject().remove("content");
        }
        return reply;
    }

    private JsonObject page(JsonArray items, Map<String, String> p) {
        int pageNo = Math.max(1, toInt(p.get("pageNo"), 1));
        int pageSize = Math.max(1, toInt(p.get("pageSize"), 20));
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(items.size(), pageNo * pageSize); i++) {
            list.add(items.get(i).deepCopy());
        }
        JsonObject reply = list(list);
        reply.addProperty("pageNo", pageNo);
        reply.addProperty("pageSize", pageSize);
        return reply;
    }

    private JsonObject list(JsonArray items) {
        JsonObject reply = ok();
        reply.add("list", items.deepCopy());
        reply.addProperty("lastModified", seededAt);
        return reply;
    }

    private JsonObject article(String id) {
        for (Map.Entry<String, JsonElement> column : seed.getAsJsonObject("columns").entrySet()) {
            for (JsonElement e : column.getValue().getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("articleId").getAsString().equals(id)) {
                    JsonObject reply = ok();
                    for (String key : new String[]{"title", "publishTime", "sourceName"}) {
                        reply.add(key, item.get(key));
                    }
                    reply.addProperty("content", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h2>"
                            + FootballPages.escape(item.get("title").getAsString()) + "</h2><p>"
                            + FootballPages.escape(item.get("sourceName").getAsString()) + " "
                            + item.get("publishTime").getAsString() + "</p><img src=\""
                            + item.get("thumbImgUrl").getAsString() + "\"/>"
                            + item.get("content").getAsString() + "</body></html>");
                    return reply;
                }
            }
        }
        return fail(1, "文章不存在");
    }

    /** The game nearest to now, played or not. */
    private JsonObject recentGame() {
        long now = System.currentTimeMillis() / 1000;
        JsonObject best = null;
        for (JsonElement e : games) {
            JsonObject game = e.getAsJsonObject();
            if (best == null || Math.abs(game.get("dtime").getAsLong() - now) < Math.abs(best.get("dtime").getAsLong() - now)) {
                best = game;
            }
        }
        JsonObject reply = ok();
        if (best == null) {
            reply.addProperty("isShow", 0);
        } else {
            for (Map.Entry<String, JsonElement> e : best.entrySet()) {
                reply.add(e.getKey(), e.getValue());
            }
        }
        return reply;
    }

    /** Shown items (order > 0) by order, then the hidden ones. */
    private JsonObject menu() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("menu")) {
            items.add(e.getAsJsonObject());
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int x = a.get("order").getAsInt();
                int y = b.get("order").getAsInt();
                return x > 0 && y > 0 ? Integer.compare(x, y) : Boolean.compare(x <= 0, y <= 0);
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        return list(list);
    }

    private JsonObject update(Map<String, String> p) {
        JsonObject app = seed.getAsJsonObject("app");
        if (p.containsKey("appId") && !p.get("appId").equals(app.get("appId").getAsString())) {
            return fail(1, "应用不存在");
        }
        JsonObject reply = ok();
        for (Map.Entry<String, JsonElement> e : app.entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        reply.addProperty("versionCode", latestVersionCode);
        reply.addProperty("hasUpdate", latestVersionCode > toInt(p.get("versionCode"), 0));
        reply.addProperty("downUrl", HOST + "download/football-" + app.get("versionName").getAsString() + ".apk");
        return reply;
    }

    /** The stage on sale now, else the next one, else the last. */
    private JsonObject currentStrategy() {
        long now = System.currentTimeMillis();
        JsonObject onSale = null;
        JsonObject next = null;
        for (JsonElement e : stages) {
            JsonObject stage = e.getAsJsonObject();
            long start = stage.get("startTime").getAsLong();
            if (onSale == null && start <= now && now < stage.get("endTime").getAsLong()) {
                onSale = stage;
            } else if (start > now && (next == null || start < next.get("startTime").getAsLong())) {
                next = stage;
            }
        }
        JsonObject current = onSale != null ? onSale : next != null ? next
                : stages.size() > 0 ? stages.get(stages.size() - 1).getAsJsonObject() : null;
        JsonObject reply = ok();
        reply.add("strategy", current == null ? null : current.deepCopy());
        return reply;
    }

    private JsonObject provinces(Map<String, String> p) {
        JsonObject reply = ok();
        String version = seed.get("provinceVersion").getAsString();
        reply.addProperty("version", version);
        JsonArray list = new JsonArray();
        if (!version.equals(p.get("version"))) {
            int id = 1;
            for (JsonElement e : seed.getAsJsonArray("provinces")) {
                JsonObject province = e.getAsJsonObject();
                for (JsonElement city : province.getAsJsonArray("cities")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id++);
                    item.add("province", province.get("province"));
                    item.add("city", city);
                    item.add("expressPrice", province.get("expressPrice"));
                    list.add(item);
                }
            }
        }
        reply.add("list", list);
        return reply;
    }

    // ---- account ----

    private JsonObject isUserExist(Map<String, String> p) {
        if (isEmpty(p.get("mobile"))) {
            return fail(1, "手机号码不能为空");
        }
        JsonObject reply = ok();
        reply.addProperty("isExist", users.containsKey(p.get("mobile")) ? 1 : 0);
        return reply;
    }

    private JsonObject captcha(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(1, "手机号码格式不正确");
        }
        // No message goes out: the six-digit code is only stored here for captchaFor() to read
        // back. A new request for the same mobile replaces the old code, and the code is removed
        // only when register or resetPwd succeeds with it.
        captchas.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    private JsonObject login(Map<String, String> p) {
        if (!signed(p)) {
            return fail(1001, "签名错误");
        }
        FootballUser user = users.get(p.get("mobile"));
        if (user == null) {
            return fail(1, "用户不存在");
        }
        if (!user.password.equals(p.get("password"))) {
            return fail(2, "密码错误");
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject reply = ok();
        reply.addProperty("token", user.token);
        reply.addProperty("isBind", user.isBound() ? 1 : 0);
        reply.addProperty("vipId", user.vipId);
        return reply;
    }

    private JsonObject register(Map<String, String> p) {
        JsonObject error = checkCaptcha(p);
        if (error != null) {
            return error;
        }
        if (users.containsKey(p.get("mobile"))) {
            return fail(3, "该手机号已注册");
        }
        captchas.remove(p.get("mobile"));
        addUser(p.get("mobile"), p.get("password"));
        return ok();
    }

    private JsonObject resetPwd(Map<String, String> p) {
        JsonObject error = checkCaptcha(p);
        if (error != null) {
            return error;
        }
        FootballUser user = users.get(p.get("mobile"));
        if (user == null) {
            return fail(1, "用户不存在");
        }
        captchas.remove(user.mobile);
        user.password = p.get("password");
        user.token = null;
        return ok();
    }

    private JsonObject checkCaptcha(Map<String, String> p) {
        if (!signed(p)) {
            return fail(1001, "签名错误");
        }
        if (isEmpty(p.get("password"))) {
            return fail(1, "密码不能为空");
        }
        String captcha = captchas.get(p.get("mobile"));
        if (captcha == null || !captcha.equals(p.get("captcha"))) {
            return fail(4, "验证码错误");
        }
        return null;
    }

    private JsonObject updatePwd(FootballUser user, Map<String, String> p) {
        if (!user.password.equals(p.get("oPassword"))) {
            return fail(2, "原密码错误");
        }
        if (isEmpty(p.get("nPassword"))) {
            return fail(1, "新密码不能为空");
        }
        user.password = p.get("nPassword");
        user.token = null;
        return ok();
    }

    private JsonObject userInfo(FootballUser user) {
        JsonObject reply = ok();
        reply.addProperty("vipId", user.vipId);
        reply.addProperty("vipName", user.isBound() ? user.realName : user.mobile);
        reply.addProperty("vipCode", user.code);
        reply.addProperty("vipPhone", user.cardNo);
        reply.addProperty("expireTime", user.vipId == null ? null : String.valueOf(user.expireTime));
        reply.addProperty("seatArea", user.seatArea);
        reply.addProperty("seatRow", user.seatRow);
        reply.addProperty("seatNum", user.seatNum);
        reply.addProperty("score", user.score);
        reply.addProperty("isOldVip", user.isOldVip);
        reply.addProperty("code", 1);
        return reply;
    }

    private JsonObject bind(FootballUser user, Map<String, String> p) {
        String code = p.get("code");
        if (user.isBound()) {
            return fail(3, "该账号已绑定身份");
        }
        if (isEmpty(p.get("realName")) || isEmpty(code)) {
            return fail(1, "姓名和证件号不能为空");
        }
        if ("1".equals(p.get("codeType")) ? !code.matches("\\d{17}[\\dXx]")
                : !"2".equals(p.get("codeType")) || !code.matches("[0-9A-Za-z]{1,18}")) {
            return fail(1, "证件号码格式不正确");
        }
        if ("2".equals(p.get("codeType"))) {
            // Other IDs are zero-padded to 18, as the app's confirm dialog and success screen show
            // them (the app sends the code as typed).
            code = (code + "000000000000000000").substring(0, 18);
        }
        for (FootballUser other : users.values()) {
            if (code.equalsIgnoreCase(other.code)) {
                return fail(3, "该证件已被其他账号绑定");
            }
        }
        user.realName = p.get("realName");
        user.codeType = Integer.parseInt(p.get("codeType"));
        user.code = code;
        if (user.isOldVip == 0) {
            user.isOldVip = 2;
        }
        return ok();
    }

    private JsonObject saveAddress(FootballUser user, String addressId, Map<String, String> p) {
        FootballUser.Address address = null;
        if (addressId != null) {
            for (FootballUser.Address a : user.addresses) {
                if (String.valueOf(a.id).equals(addressId)) {
                    address = a;
                }
            }
            if (address == null) {
                return fail(1, "地址不存在");
            }
        }
        if (isEmpty(p.get("name")) || isEmpty(p.get("address"))) {
            return fail(1, "收件人和地址不能为空");
        }
        if (p.get("code") == null || !p.get("code").matches("\\d{6}")) {
            return fail(1, "邮政编码格式不正确");
        }
        if (p.get("phone") == null || !p.get("phone").matches("1\\d{10}")) {
            return fail(1, "手机号码格式不正确");
        }
        if (!hasCity(p.get("province"), p.get("city"))) {
            return fail(1, "省市不存在");
        }
        if (address == null) {
            address = new FootballUser.Address();
            address.id = nextAddressId++;
            user.addresses.add(address);
        }
        address.name = p.get("name");
        address.province = p.get("province");
        address.city = p.get("city");
        address.address = p.get("address");
        address.code = p.get("code");
        address.phone = p.get("phone");
        return ok();
    }

    private boolean hasCity(String province, String city) {
        for (JsonElement e : seed.getAsJsonArray("provinces")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("province").getAsString().equals(province)) {
                for (JsonElement c : item.getAsJsonArray("cities")) {
                    if (c.getAsString().equals(city)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- ticket purchasers ----

    private JsonObject buyConfig(FootballUser user) {
        if (!user.isBound()) {
            return fail(5, "请先进行身份认证");
        }
        FootballUser.Buyer main = new FootballUser.Buyer();
        main.vipId = user.vipId == null ? 0 : user.vipId;
        main.vipName = user.realName;
        main.vipPhone = user.cardNo;
        main.vipCode = user.code;
        JsonObject config = new JsonObject();
        config.add("mainItem", gson.toJsonTree(main));
        config.add("slaveItems", gson.toJsonTree(user.buyers));
        JsonObject reply = ok();
        reply.add("buyConfig", config);
        reply.addProperty("maxSlaveCount", user.maxSlaveCount);
        reply.addProperty("slaveCount", user.buyers.size());
        reply.addProperty("supportAgent", user.isOldVip == 1 ? 1 : 0);
        return reply;
    }

    /** The purchaser must be another old member: vipName, vipPhone (card number), vipCode (identity). */
    private JsonObject addBuyer(FootballUser user, Map<String, String> p) {
        if (user.isOldVip != 1) {
            return fail(1, "新会籍用户不能添加代购人");
        }
        if (isEmpty(p.get("vipName")) || isEmpty(p.get("vipPhone")) || isEmpty(p.get("vipCode"))) {
            return fail(1, "代购人信息不完整");
        }
        if (user.buyers.size() >= user.maxSlaveCount) {
            return fail(6, "代购人数量已达上限");
        }
        FootballUser member = null;
        for (FootballUser other : users.values()) {
            if (other.isOldVip == 1 && p.get("vipName").equals(other.realName)
                    && p.get("vipPhone").equals(other.cardNo) && p.get("vipCode").equalsIgnoreCase(other.code)) {
                member = other;
            }
        }
        if (member == null) {
            return fail(7, "代购人会员信息不符");
        }
        if (member == user) {
            return fail(7, "不能添加自己为代购人");
        }
        for (FootballUser.Buyer buyer : user.buyers) {
            if (buyer.vipId == member.vipId) {
                return fail(7, "该代购人已添加");
            }
        }
        FootballUser.Buyer buyer = new FootballUser.Buyer();
        buyer.vipId = member.vipId;
        buyer.vipName = member.realName;
        buyer.vipPhone = member.cardNo;
        buyer.vipCode = member.code;
        user.buyers.add(buyer);
        return ok();
    }

    private JsonObject delBuyer(FootballUser user, Map<String, String> p) {
        for (Iterator<FootballUser.Buyer> it = user.buyers.iterator(); it.hasNext(); ) {
            if (String.valueOf(it.next().vipId).equals(p.get("vipId"))) {
                it.remove();
                return ok();
            }
        }
        return fail(1, "代购人不存在");
    }

    // ---- helpers ----

    private FootballUser userByToken(String token) {
        if (token != null) {
            for (FootballUser user : users.values()) {
                if (token.equals(user.token)) {
                    return user;
                }
            }
        }
        return null;
    }

    /** sign = lower-case hex MD5 of "k1=v1&k2=v2..." over the other params sorted by key. */
    private static boolean signed(Map<String, String> p) {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sign != null && sign.equals(md5(sb.toString()));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addPageTitles(JsonArray items, String titleKey) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("url") && item.get("url").getAsString().startsWith(HOST)) {
                pageTitles.put(item.get("url").getAsString().substring(HOST.length()), item.get(titleKey).getAsString());
            }
        }
    }

    private static String teamLogo(String team) {
        return IMG + "team" + Integer.toHexString(team.hashCode()) + ".png";
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "success");
        return reply;
    }

    private static JsonObject fail(int ret, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", ret);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
