/*
 * Stand-in for the app's user server: accounts, logins, SMS codes, profile, address, bindings.
 * Part of BackendServer (see its top comment for the reply shapes and the token).
 *
 * Paths (method: 0 GET, 1 POST, 2 PUT, 3 DELETE as the endpoint tables use them; the server is lenient
 * about the method except where noted). Names marked * were added after the first commit.
 *   /v2/logins          POST  ApiEndpoint.LOGIN; /v2/logins/password *AccountEndpoint.LOGIN_PASSWORD
 *                             {account,password[,platform:"phone"]} | {platform:"verify_code_logins",account,authnum}
 *                             | {platform:"traveler",account:a sibling app's token of the account} (union login)
 *                             | {platform:qq/wechat/sina..,account:uid,password:token,expires} -> data: profile +
 *                             authentication_token, user_id, is_new, user
 *   /v2/sms_code        POST  *ApiEndpoint.SEND_VERIFY_CODE (= SMS_CODE) {phone,nation_code,type} -> data {time}
 *   /v2/sms_login, /v2/sms_ticket_login  POST  *ApiEndpoint.SMS_LOGIN, SMS_TICKET_LOGIN {phone,sms_code,nation_code}:
 *                             login data; sms_login of a signed-in user only checks the code -> data {ticket}
 *   /v2/bind            POST  *ApiEndpoint.BIND: platform "phone" without authnum sends a code (phonebind false: only
 *                             asks whether the phone is bound -> data {bound}); with authnum binds the phone to the
 *                             user; another platform with expires binds it to the user, without asks -> data {exists}
 *   /v2/phone           POST  *ApiEndpoint.BIND_PHONE (= PHONE_BIND) {phone,nation_code,authnum[,verify][,password]};
 *                             here and in /v2/bind, replacing a bound phone takes, in verify, a ticket of a passed check
 *   /v2/reset_password  POST  *ApiEndpoint.RESET_PASSWORD {phone,authnum,ticket:"0|1|3",password}: no authnum sends a
 *                             code; type 0 -> data {ticket}; else the password is set -> login data
 *   /v2/register        POST  *AccountEndpoint.REGISTER {account,authnum,password,nation_code} -> login data
 *   /v2/accounts        POST  *AccountEndpoint.LOGIN_ACCOUNT {account,password[,screen_name]}: logs in, or registers a
 *                             new account
 *   /v2/account_code    POST  *AccountEndpoint.SEND_CODE {account}: sends a code; {account,authnum,password}: new password
 *   /v2/verify_code     POST  *AccountEndpoint.VERIFY_CODE {phone,verify_code} -> data {ticket}
 *   /v2/phone_check     POST  *AccountEndpoint.CHECK_PHONE {phone} -> data {registered}
 *   /v2/account_query   POST  *ApiEndpoint.QUERY_ACCOUNT {account} -> data {exists}
 *   /me                 GET   ApiEndpoint.USER_INFO, *AccountEndpoint.USER_INFO
 *                       PUT   ApiEndpoint.USER_PROFILE_EDIT {screen_name, birthday,
 *                             menstrual_cycle, duration_of_menstruation, mode}; nickname taken -> 11111001
 *   /v2/account         GET   *AccountEndpoint.ACCOUNT_INFO -> data profile
 *   /v2/address[/id]    POST  *AccountEndpoint.ADDRESS_SUBMIT / ADDRESS_UPDATE {recipient,phone_number,postcode,detail,
 *                             province,city,area} -> data address with id
 *   /v2/logout          POST  ApiEndpoint.LOGOUT (the token stops working)
 *   /v2/protect         PUT   *AccountEndpoint.PROTECT {is_protect} -> data {is_protect}
 *   /v2/captcha         GET   AccountEndpoint.CAPTCHA ?phone= -> image/png of the captcha text the phone's next code
 *                             request must send as its ticket (header "ticket"/"guid" or query ticket/guid/captcha)
 *   /v2/city            GET   *AccountEndpoint.CITY {cityid} -> data [{id,name}]
 *   /v2/posts           GET   *AccountEndpoint.POSTS;  /v2/feedback POST *AccountEndpoint.FEEDBACK
 *   /v2/openudid        GET   *AccountEndpoint.OPEN_UDID_DATA;  /v2/lg_data GET *ApiEndpoint.LG_DATA
 *   /v2/sign_check, /v2/sign, /v2/data, /v2/module, /v2/empty  POST  *ApiEndpoint.CHECK_SIGN, SIGN_SUBMIT,
 *                             SUBMIT_DATA, MODULE_SUBMIT, EMPTY_SUBMIT;  /v2/settings, /v2/notice, /v2/version GET
 *                             *ApiEndpoint.SETTINGS, NOTICE, VERSION
 * Web pages (*AccountApi.USER_PROTOCOL etc.): any *.html path, e.g. /pages/protocol.html (MiscHandler).
 */
package com.velnenex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static com.velnenex.stubs.server.BackendServer.*;

class AccountHandler implements BackendServer.Handler {

    public Reply handle(BackendServer s, Req r) {
        synchronized (s.lock) {
            return route(s, r);
        }
    }

    private Reply route(BackendServer s, Req r) {
        String p = r.path;
        if (p.equals("/v2/logins") || p.equals("/v2/logins/password")) return login(s, r);
        if (p.equals("/v2/sms_code")) return codeSent(s.sendCode(r, r.param("phone", "account"), r.param("nation_code")));
        if (p.equals("/v2/sms_login") && s.userOf(r) != null) { // a signed-in user checks a phone to bind: no login
            s.checkCode(r.param("phone", "account"), r.param("sms_code", "authnum"));
            return Reply.ok(ticket(s));
        }
        if (p.equals("/v2/sms_login") || p.equals("/v2/sms_ticket_login")) return codeLogin(s, r.param("phone", "account"), r.param("nation_code"), r.param("sms_code", "authnum"));
        if (p.equals("/v2/bind")) return bind(s, r);
        if (p.equals("/v2/phone")) return phone(s, r);
        if (p.equals("/v2/reset_password")) return resetPassword(s, r);
        if (p.equals("/v2/register")) return register(s, r);
        if (p.equals("/v2/accounts")) return accountLogin(s, r);
        if (p.equals("/v2/account_code")) return accountCode(s, r);
        if (p.equals("/v2/verify_code")) {
            String phone = r.param("phone", "account");
            s.checkCode(phone, r.param("verify_code", "authnum"));
            return Reply.ok(ticket(s));
        }
        if (p.equals("/v2/phone_check")) {
            JsonObject d = new JsonObject();
            d.addProperty("registered", s.findUser(normPhone(r.param("phone"))) != null);
            return Reply.ok(d);
        }
        if (p.equals("/v2/account_query")) {
            User u = s.findUser(reveal(r.param("account")));
            JsonObject d = new JsonObject();
            d.addProperty("exists", u != null);
            if (u != null) d.addProperty("user_id", u.id);
            return Reply.ok(d);
        }
        if (p.equals("/me")) return me(s, r);
        if (p.equals("/v2/account")) return Reply.ok(s.requireUser(r).profile());
        if (p.equals("/v2/address") || p.startsWith("/v2/address/")) return address(s, r);
        if (p.equals("/v2/logout")) {
            String token = tokenOf(r);
            if (token != null) s.tokens.remove(token);
            return Reply.ok(null);
        }
        if (p.equals("/v2/protect")) {
            User u = s.requireUser(r);
            if (!r.method.equals("GET")) u.protect = "true".equals(r.param("is_protect")) || "1".equals(r.param("is_protect"));
            JsonObject d = new JsonObject();
            d.addProperty("is_protect", u.protect);
            return Reply.ok(d);
        }
        if (p.equals("/v2/city")) return Reply.ok(cities(r.intParam(0, "cityid")));
        if (p.equals("/v2/posts") || p.equals("/v2/notice")) return Reply.ok(new JsonArray());
        if (p.equals("/v2/openudid") || p.equals("/v2/lg_data")) {
            JsonObject d = new JsonObject();
            d.addProperty("openudid", r.param("openudid") == null ? "" : r.param("openudid"));
            User u = s.userOf(r);
            d.addProperty("user_id", u == null ? 0 : u.id);
            return Reply.ok(d);
        }
        if (p.equals("/v2/sign_check")) {
            User u = s.userOf(r);
            JsonObject d = new JsonObject();
            d.addProperty("valid", u != null && !empty(u.sign) && u.sign.equals(r.param("sign")));
            return Reply.ok(d);
        }
        if (p.equals("/v2/sign")) {
            User u = s.requireUser(r);
            u.sign = r.param("sign") == null ? "" : r.param("sign");
            return Reply.ok(null);
        }
        if (p.equals("/v2/feedback") || p.equals("/v2/data") || p.equals("/v2/module") || p.equals("/v2/empty")) {
            JsonObject kept = new JsonObject();
            kept.addProperty("path", p);
            kept.add("body", r.json == null ? new JsonObject() : r.json);
            User u = s.userOf(r);
            kept.addProperty("user_id", u == null ? 0 : u.id);
            s.submissions.add(kept);
            JsonObject d = new JsonObject();
            d.addProperty("id", s.submissions.size());
            return Reply.ok(d);
        }
        if (p.equals("/v2/captcha")) {
            String phone = normPhone(r.param("phone", "account"));
            if (phone.length() == 0) throw new ApiError(400, ERR_BAD_PARAMS, "请输入手机号", null);
            String text = s.captchas.get(phone);
            return new Reply(200, "image/png", captchaPng(text != null ? text : s.newCaptcha(phone)));
        }
        if (p.equals("/v2/settings")) {
            User u = s.userOf(r);
            return Reply.ok(u == null ? new JsonObject() : u.profile());
        }
        if (p.equals("/v2/version")) {
            JsonObject d = new JsonObject();
            String v = r.param("build_v");
            d.addProperty("build_v", v == null ? "0" : v);
            d.addProperty("has_update", false);
            return Reply.ok(d);
        }
        return null;
    }

    /** A code was sent: "time" (seconds before a resend) in data and, for callers reading the top level, there too. */
    private static Reply codeSent(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "ok");
        o.add("time", data.get("time"));
        o.add("data", data);
        return Reply.json(200, o);
    }

    private static JsonObject ticket(BackendServer s) {
        JsonObject d = new JsonObject();
        d.addProperty("ticket", s.newTicket());
        return d;
    }

    private Reply login(BackendServer s, Req r) {
        String platform = r.param("platform");
        String account = r.param("account", "phone");
        if ("verify_code_logins".equals(platform) || (empty(r.param("password")) && !empty(r.param("authnum")))) {
            return codeLogin(s, account, r.param("nation_code"), r.param("authnum"));
        }
        if (empty(platform) || "phone".equals(platform) || "email".equals(platform)) {
            User u = s.findUser(reveal(account));
            if (u == null || !samePassword(u.password, r.param("password"))) {
                throw new ApiError(400, ERR_PASSWORD_WRONG, "账号或密码错误", null);
            }
            return Reply.ok(loginData(s, u, false));
        }
        if ("traveler".equals(platform)) { // union login: the code is a sibling app's session of the same account
            Integer id = s.tokens.get(account == null ? "" : account);
            if (id == null) throw new ApiError(401, ERR_AUTH, "联合登录已失效", null);
            return Reply.ok(loginData(s, s.users.get(id), false));
        }
        // a third-party account: uid in account, its token in password
        if (empty(account)) throw new ApiError(400, ERR_BAD_PARAMS, "缺少账号", null);
        User u = s.findByPlatform(platform, account);
        boolean isNew = u == null;
        if (isNew) {
            u = s.newUser();
            u.platforms.put(platform, account);
            JsonObject raw = rawData(r);
            String nick = raw.has("name") ? raw.get("name").getAsString() : raw.has("nickname") ? raw.get("nickname").getAsString() : raw.has("screen_name") ? raw.get("screen_name").getAsString() : "";
            if (!empty(nick) && nicknameOwner(s, nick) == null) u.nickname = nick;
        }
        return Reply.ok(loginData(s, u, isNew));
    }

    private static JsonObject rawData(Req r) {
        JsonElement e = r.object().get("rawData");
        try {
            if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        } catch (RuntimeException ignored) {
            e = null;
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** SMS-code login: the phone's account, made when it does not exist yet. */
    private Reply codeLogin(BackendServer s, String phone, String nation, String code) {
        s.checkCode(phone, code);
        User u = s.findUser(normPhone(phone));
        boolean isNew = u == null;
        if (isNew) {
            u = s.newUser();
            u.phone = normPhone(phone);
            if (!empty(nation)) u.nation = nation;
        }
        return Reply.ok(loginData(s, u, isNew));
    }

    private Reply register(BackendServer s, Req r) {
        String account = r.param("account", "phone");
        s.checkCode(account, r.param("authnum"));
        if (s.findUser(normPhone(account)) != null) throw new ApiError(400, ERR_ACCOUNT_EXISTS, "该手机号已注册", null);
        User u = s.newUser();
        u.phone = normPhone(account);
        if (!empty(r.param("nation_code"))) u.nation = r.param("nation_code");
        u.password = r.param("password") == null ? "" : r.param("password");
        return Reply.ok(loginData(s, u, true));
    }

    private Reply accountLogin(BackendServer s, Req r) {
        String account = reveal(r.param("account"));
        String password = r.param("password");
        if (empty(account) || empty(password)) throw new ApiError(400, ERR_BAD_PARAMS, "请输入账号和密码", null);
        User u = s.findUser(account);
        if (u != null) {
            if (!samePassword(u.password, password)) throw new ApiError(400, ERR_PASSWORD_WRONG, "账号或密码错误", null);
            return Reply.ok(loginData(s, u, false));
        }
        u = s.newUser();
        if (account.contains("@")) u.email = account; else u.phone = normPhone(account);
        u.password = password;
        String nick = r.param("screen_name");
        if (!empty(nick) && nicknameOwner(s, nick) == null) u.nickname = nick;
        return Reply.ok(loginData(s, u, true));
    }

    private Reply accountCode(BackendServer s, Req r) {
        String account = reveal(r.param("account", "phone"));
        if (empty(r.param("authnum"))) return codeSent(s.sendCode(r, account, r.param("nation_code")));
        s.checkCode(account, r.param("authnum"));
        User u = s.findUser(account);
        if (u == null) throw new ApiError(400, ERR_NO_ACCOUNT, "账号不存在", null);
        if (empty(r.param("password"))) throw new ApiError(400, ERR_BAD_PARAMS, "请输入新密码", null);
        u.password = r.param("password");
        return Reply.ok(null);
    }

    private Reply bind(BackendServer s, Req r) {
        String platform = r.param("platform");
        String account = r.param("account", "phone");
        if ("phone".equals(platform) || empty(platform)) {
            if (!empty(r.param("authnum"))) {
                User u = s.requireUser(r);
                s.checkCode(account, r.param("authnum"));
                bindPhone(s, u, account, r.param("nation_code"), r.param("verify"));
                if (!empty(r.param("password"))) u.password = r.param("password");
                return Reply.ok(u.profile());
            }
            if ("false".equals(r.param("phonebind"))) {
                User owner = s.findUser(normPhone(account));
                JsonObject d = new JsonObject();
                d.addProperty("bound", owner != null);
                if (owner != null) d.addProperty("user_id", owner.id);
                return Reply.ok(d);
            }
            return codeSent(s.sendCode(r, account, r.param("nation_code")));
        }
        User owner = s.findByPlatform(platform, account == null ? "" : account);
        if (empty(r.param("expires"))) {
            JsonObject d = new JsonObject();
            d.addProperty("exists", owner != null);
            return Reply.ok(d);
        }
        User u = s.requireUser(r);
        if (owner != null && owner != u) throw new ApiError(400, ERR_ACCOUNT_EXISTS, "该账号已绑定其他用户", null);
        u.platforms.put(platform, account);
        return Reply.ok(u.profile());
    }

    private Reply phone(BackendServer s, Req r) {
        User u = s.requireUser(r);
        String phone = r.param("phone", "account");
        s.checkCode(phone, r.param("authnum"));
        bindPhone(s, u, phone, r.param("nation_code"), r.param("verify"));
        if (!empty(r.param("password"))) u.password = r.param("password");
        return Reply.ok(u.profile());
    }

    /** Replacing a bound phone takes the ticket of a passed check. */
    private static void bindPhone(BackendServer s, User u, String phone, String nation, String ticket) {
        User owner = s.findUser(normPhone(phone));
        if (owner != null && owner != u) throw new ApiError(400, ERR_PHONE_TAKEN, "该手机号已绑定其他账号", null);
        if (!empty(u.phone) && !u.phone.equals(normPhone(phone)) && !s.tickets.remove(String.valueOf(ticket))) {
            throw new ApiError(400, ERR_CODE_WRONG, "请先验证原手机号", null);
        }
        u.phone = normPhone(phone);
        if (!empty(nation)) u.nation = nation;
    }

    private Reply resetPassword(BackendServer s, Req r) {
        String phone = r.param("phone", "account");
        if (empty(r.param("authnum"))) return codeSent(s.sendCode(r, phone, r.param("nation_code")));
        s.checkCode(phone, r.param("authnum"));
        String type = r.param("ticket");
        if ("0".equals(type) && empty(r.param("password"))) return Reply.ok(ticket(s));
        User u = s.findUser(normPhone(phone));
        if (u == null) throw new ApiError(400, ERR_NO_ACCOUNT, "账号不存在", null);
        if (!empty(r.param("password"))) u.password = r.param("password");
        return Reply.ok(loginData(s, u, false));
    }

    private Reply me(BackendServer s, Req r) {
        User u = s.requireUser(r);
        if (!r.method.equals("GET")) {
            String nick = r.param("screen_name", "nickname", "nick_name");
            if (nick != null && !nick.equals(u.nickname)) {
                User owner = nicknameOwner(s, nick);
                if (owner != null && owner != u) {
                    JsonObject extra = new JsonObject();
                    extra.addProperty("screen_name", nick + (100 + s.users.size()));
                    extra.addProperty("tip_dislike", "换一个试试吧");
                    throw new ApiError(400, ERR_NICKNAME_TAKEN, "您设置的昵称已被使用了", extra);
                }
                u.nickname = nick;
            }
            String birthday = r.param("birthday");
            if (birthday != null) u.birthday = birthday;
            u.cycle = r.intParam(u.cycle, "menstrual_cycle", "cycle", "cycle_length");
            u.duration = r.intParam(u.duration, "duration_of_menstruation", "duration", "period_duration");
            u.mode = r.intParam(u.mode, "mode");
        }
        JsonObject o = u.profile();
        o.addProperty("code", 0);
        o.addProperty("message", "ok");
        o.add("data", u.profile());
        return Reply.json(200, o);
    }

    private static User nicknameOwner(BackendServer s, String nick) {
        for (User other : s.users.values()) {
            if (!empty(nick) && nick.trim().equalsIgnoreCase(other.nickname.trim())) return other;
        }
        return null;
    }

    private Reply address(BackendServer s, Req r) {
        User u = s.requireUser(r);
        String recipient = r.param("recipient");
        String detail = r.param("detail");
        String phone = r.param("phone_number");
        if (empty(recipient) || empty(detail) || empty(phone)) {
            throw new ApiError(400, ERR_BAD_PARAMS, "请填写收货人、详细地址和手机号", null);
        }
        String id = r.path.startsWith("/v2/address/") ? r.path.substring("/v2/address/".length()) : null;
        if (id != null && (u.address == null || !id.equals(u.address.get("id").getAsString()))) {
            throw new ApiError(400, ERR_BAD_PARAMS, "地址不存在", null);
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", id != null ? id : String.valueOf(u.id * 10 + 1));
        a.addProperty("recipient", recipient);
        a.addProperty("phone_number", phone);
        a.addProperty("postcode", r.param("postcode") == null ? "" : r.param("postcode"));
        a.addProperty("detail", detail);
        a.addProperty("province", r.intParam(0, "province"));
        a.addProperty("city", r.intParam(0, "city"));
        a.addProperty("area", r.intParam(0, "area"));
        u.address = a;
        return Reply.ok(a.deepCopy());
    }

    /** The captcha text drawn as a PNG picture. */
    private static byte[] captchaPng(String text) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(100, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(java.awt.Color.DARK_GRAY);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 24));
        g.drawString(text, 18, 28);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new ApiError(500, 500, "captcha picture failed", null);
        }
        return out.toByteArray();
    }

    /** A small region table: the children of a region id (0: provinces). */
    private static JsonArray cities(int parent) {
        String[][] table = {
                {"0", "1", "北京市"}, {"0", "2", "上海市"}, {"0", "3", "广东省"},
                {"1", "101", "北京市"}, {"101", "10101", "东城区"}, {"101", "10102", "西城区"},
                {"2", "201", "上海市"}, {"201", "20101", "黄浦区"},
                {"3", "301", "广州市"}, {"3", "302", "深圳市"}, {"301", "30101", "天河区"}, {"302", "30201", "南山区"}};
        JsonArray list = new JsonArray();
        for (String[] row : table) {
            if (Integer.parseInt(row[0]) == parent) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.parseInt(row[1]));
                o.addProperty("name", row[2]);
                list.add(o);
            }
        }
        return list;
    }
}
