/*
 * Each call is answered under one lock on the instance: control paths go to control, the accounts
 * host to accounts and the user-account host to userAccount, and a null reply means the path is
 * not one of these. Accounts are made by newAccount with uids counting up from 100000 and are
 * indexed by uid, by phone and by provider plus open id. User-account calls other than the token
 * and login paths need a live session whose user matches both the body's userId and the
 * quarinor-userId header, else they get status 1006.
 */
package com.quarinor.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in of the account servers (a sign-in service): the accounts server
 * (https://accounts.example/v1/, form fields, replies with "error": "0" ok, "1" missing field,
 * "2" unknown authorization code, "3" wrong SMS code, "4" phone number taken, "5" access token
 * expired, "6" no such account, "7" wrong password) and the user-account server
 * (https://api.example:20009/user-account/, JSON, replies with a numeric "status": 0 ok, 1006
 * session ended, 1001 refused; sessions are StandIns.SESSIONS, shared with the scale stand-in).
 * Accounts, SMS codes, tokens and profiles live in memory.
 * WeChat and QQ accounts are taken as the sign-in stand-in hands them over (open id and token).
 * For runs and tests: GET /standin/accounts/sms?phone=N answers the last code "sent" to N;
 * POST /standin/accounts/expire-sessions ends every session; POST
 * /standin/accounts/expire-access-tokens makes every access token expired; GET
 * /standin/accounts/feedback?userId=N answers the feedback that user N has sent, as sent; GET
 * /standin/accounts/body?userId=N answers the latest body value of each field that user N has
 * sent; POST /standin/accounts/body?userId=N&field=F&value=V&date=MS adds a value of that date.
 * Body values are kept with the date they were sent; body/list answers the records (a field, its
 * value and its "date" in ms) of the fields asked for within the last "month" months.
 */
final class AccountStandIn implements StandIns.Service {

    private static final Gson GSON = new Gson();

    private static final class Account {
        String uid;
        String phone = "";
        String password;
        String accessToken;
        String refreshToken;
        String session;
        boolean empty = true;
        final Map<String, Object> profile = new LinkedHashMap<>();
        final Map<String, Float> body = new LinkedHashMap<>();
        final List<Map<String, Object>> bodyRecords = new ArrayList<>();
        final List<JsonObject> feedback = new ArrayList<>();
    }

    private final Map<String, Account> byUid = new HashMap<>();
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Account> byOpenId = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> authorizationCodes = new HashMap<>();
    private final Map<String, Object> lastDeviceToken = new HashMap<>();
    private final Random random = new Random();

    @Override
    public synchronized Object answer(StandIns.Call call) {
        if (call.path.startsWith("/standin/accounts/")) {
            return control(call);
        }
        if (call.host.equals("accounts.example") && call.path.startsWith("/v1/")) {
            return accounts(call, call.path.substring(4));
        }
        if (call.host.equals("api.example") && call.path.startsWith("/user-account/")) {
            return userAccount(call, call.path.substring("/user-account/".length()));
        }
        return null;
    }

    private Object control(StandIns.Call call) {
        switch (call.path.substring("/standin/accounts/".length())) {
            case "sms":
                return "{\"code\":\"" + smsCodes.get(call.params.get("phone")) + "\"}";
            case "feedback": {
                Account account = byUid.get(call.params.get("userId"));
                return account == null ? "[]" : GSON.toJson(account.feedback);
            }
            case "body": {
                Account account = byUid.get(call.params.get("userId"));
                if (account != null && call.method.equals("POST")) {
                    addBody(account, call.params.get("field"), Float.parseFloat(call.params.get("value")),
                            Long.parseLong(call.params.get("date")));
                }
                return account == null ? "{}" : GSON.toJson(account.body);
            }
            case "expire-sessions":
                StandIns.SESSIONS.clear();
                return "{}";
            case "expire-access-tokens":
                for (Account account : byUid.values()) {
                    account.accessToken = "expired-" + account.accessToken;
                }
                return "{}";
            default:
                return null;
        }
    }

    // The accounts server.

    private Object accounts(StandIns.Call call, String path) {
        Map<String, String> p = call.params;
        switch (path) {
            case "authorization":
                if (empty(p.get("client_id")) || empty(p.get("client_secret"))) {
                    return error("1");
                }
                String code = UUID.randomUUID().toString();
                authorizationCodes.put(code, p.get("client_id"));
                return "{\"error\":\"0\",\"authorizationcode\":\"" + code + "\"}";
            case "verificationCode":
                if (!authorized(p)) {
                    return error("2");
                }
                if (empty(p.get("phonenumber"))) {
                    return error("1");
                }
                smsCodes.put(p.get("phonenumber"), String.format("%06d", random.nextInt(1000000)));
                return error("0");
            case "account":
                if (!authorized(p)) {
                    return error("2");
                }
                if (!codeMatches(p)) {
                    return error("3");
                }
                if (byPhone.containsKey(p.get("phonenumber"))) {
                    return error("4");
                }
                Account created = newAccount();
                created.phone = p.get("phonenumber");
                created.password = p.get("password");
                byPhone.put(created.phone, created);
                return "{\"error\":\"0\",\"uid\":\"" + created.uid + "\"}";
            case "login": {
                if (!authorized(p)) {
                    return error("2");
                }
                Account account = byPhone.get(p.get("phonenumber"));
                if (account == null) {
                    return error("6");
                }
                if (!account.password.equals(p.get("password"))) {
                    return error("7");
                }
                return tokens(account);
            }
            case "password": {
                Account account = byAccessToken(call.header("Authorization"));
                if (account == null) {
                    return error("5");
                }
                if (!account.password.equals(p.get("oldpassword"))) {
                    return error("7");
                }
                account.password = p.get("newpassword");
                return error("0");
            }
            case "forgetpassword": {
                if (!authorized(p)) {
                    return error("2");
                }
                Account account = byPhone.get(p.get("phonenumber"));
                if (account == null) {
                    return error("6");
                }
                if (!codeMatches(p)) {
                    return error("3");
                }
                account.password = p.get("newpassword");
                return error("0");
            }
            case "token": {
                Account account = null;
                for (Account candidate : byUid.values()) {
                    if (candidate.refreshToken != null
                            && candidate.refreshToken.equals(call.header("Authorization"))) {
                        account = candidate;
                    }
                }
                if (account == null || !authorized(p)) {
                    return error("6");
                }
                account.accessToken = UUID.randomUUID().toString();
                return "{\"error\":\"0\",\"access_token\":\"" + account.accessToken
                        + "\",\"access_token_expire\":\"7200\"}";
            }
            case "oldAccountVerification":
            case "rebind": {
                Account account = byAccessToken(call.header("Authorization"));
                if (account == null) {
                    return error("5");
                }
                if (!codeMatches(p)) {
                    return error("3");
                }
                if (path.equals("rebind")) {
                    if (byPhone.containsKey(p.get("phonenumber"))) {
                        return error("4");
                    }
                    byPhone.remove(account.phone);
                    account.phone = p.get("phonenumber");
                    byPhone.put(account.phone, account);
                } else if (!account.phone.equals(p.get("phonenumber"))) {
                    return error("6");
                }
                return error("0");
            }
            case "thirdPartyRegister": {
                if (!authorized(p)) {
                    return error("2");
                }
                if (empty(p.get("openid")) || empty(p.get("access_token"))) {
                    return error("1");
                }
                String key = p.get("provider") + ":" + p.get("openid");
                Account account = byOpenId.get(key);
                if (account == null) {
                    account = newAccount();
                    byOpenId.put(key, account);
                }
                return tokens(account);
            }
            case "thirdPartyPhoneBind": {
                Account account = byUid.get(p.get("uid"));
                if (account == null) {
                    return error("6");
                }
                if (!codeMatches(p)) {
                    return error("3");
                }
                if (byPhone.containsKey(p.get("phonenumber"))) {
                    return error("4");
                }
                account.phone = p.get("phonenumber");
                account.password = p.get("password");
                byPhone.put(account.phone, account);
                return error("0");
            }
            case "verifyToken":
                return error(byAccessToken(call.header("Authorization")) == null ? "5" : "0");
            case "checkPhonenumber":
                if (!authorized(p)) {
                    return error("2");
                }
                return error(byPhone.containsKey(p.get("phonenumber")) ? "4" : "0");
            default:
                return null;
        }
    }

    private Account newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(100000 + byUid.size());
        byUid.put(account.uid, account);
        return account;
    }

    private String tokens(Account account) {
        account.accessToken = UUID.randomUUID().toString();
        account.refreshToken = UUID.randomUUID().toString();
        return "{\"error\":\"0\",\"uid\":\"" + account.uid + "\",\"access_token\":\""
                + account.accessToken + "\",\"access_token_expire\":\"7200\",\"refresh_token\":\""
                + account.refreshToken + "\",\"refresh_token_expire\":\"2592000\","
                + "\"phonenumber\":\"" + account.phone + "\"}";
    }

    private boolean authorized(Map<String, String> p) {
        return authorizationCodes.containsKey(p.get("authorizationcode"));
    }

    private boolean codeMatches(Map<String, String> p) {
        String code = smsCodes.get(p.get("phonenumber"));
        return code != null && code.equals(p.get("verificationcode"));
    }

    private Account byAccessToken(String token) {
        for (Account account : byUid.values()) {
            if (token != null && token.equals(account.accessToken)) {
                return account;
            }
        }
        return null;
    }

    private static String error(String code) {
        return "{\"error\":\"" + code + "\"}";
    }

    // The user-account server.

    private Object userAccount(StandIns.Call call, String path) {
        JsonObject body = call.body.length == 0 ? new JsonObject()
                : new JsonParser().parse(call.text()).getAsJsonObject();
        String userId = string(body, "userId");
        Account account = byUid.get(userId);
        switch (path) {
            case "account/v2/auth/token/get":
            case "authorization/token/get":
                if (account == null) {
                    return "{\"status\":1001}";
                }
                return "{\"status\":0,\"data\":" + newSession(account) + "}";
            case "account/v2/login/phone":
                if (account == null || !string(body, "refreshToken").equals(account.refreshToken)) {
                    return "{\"status\":1001}";
                }
                newSession(account);
                return "{\"status\":0,\"data\":" + profile(account) + "}";
            case "account/v2/login/qq":
            case "account/v2/login/wechat":
                if (account == null || !string(body, "accessToken").equals(account.accessToken)) {
                    return "{\"status\":1001}";
                }
                boolean qq = path.endsWith("qq");
                account.profile.putIfAbsent("nickname", string(body, "nickname"));
                account.profile.putIfAbsent("headPictureUrl",
                        string(body, qq ? "figureUrl" : "headImage"));
                account.profile.putIfAbsent("city", string(body, "city"));
                account.profile.putIfAbsent("province", string(body, "province"));
                account.profile.put(qq ? "qqOpenId" : "weChatOpenId", string(body, "openId"));
                newSession(account);
                return "{\"status\":0,\"data\":" + profile(account) + "}";
            default:
                break;
        }
        StandIns.Session session = StandIns.SESSIONS.get(String.valueOf(call.header("quarinor-token")));
        if (account == null || session == null || !userId.equals(session.userId)
                || !userId.equals(call.header("quarinor-userId"))) {
            return "{\"status\":1006}";
        }
        switch (path) {
            case "account/user/info/get":
            case "account/v2/user/info/get":
                return "{\"status\":0,\"data\":" + profile(account) + "}";
            case "account/v2/user/sport/update":
                copy(body, account, "height", "weight", "gender", "birthday", "nickname",
                        "headPictureUrl");
                account.empty = false;
                return "{\"status\":0}";
            case "account/v2/user/info/update":
                copy(body, account, "county", "city", "country", "locationCode", "province",
                        "introduction", "height", "weight", "birthday");
                account.profile.put("nickname", string(body, "nickName"));
                return "{\"status\":0}";
            case "account/v2/user/location/update":
                copy(body, account, "county", "city", "province", "country", "locationCode");
                return "{\"status\":0}";
            case "account/v2/logout":
                StandIns.SESSIONS.remove(call.header("quarinor-token"));
                return "{\"status\":0}";
            case "account/v2/device/owner":
                return "{\"status\":0,\"data\":{\"own\":true}}";
            case "account/v2/device/token/upload":
                lastDeviceToken.put(userId, string(body, "deviceToken"));
                return "{\"status\":0}";
            case "account/v2/feedback":
                account.feedback.add(body);
                return "{\"status\":0}";
            case "account/v2/body/update":
                addBody(account, string(body, "field"), body.get("value").getAsFloat(),
                        System.currentTimeMillis());
                return "{\"status\":0,\"data\":" + GSON.toJson(account.body) + "}";
            case "account/v2/body/list":
                return "{\"status\":0,\"data\":" + GSON.toJson(bodyRecords(account,
                        body.get("month").getAsInt(), GSON.fromJson(body.get("fields"), List.class)))
                        + "}";
            case "account/v2/body/weightHeight":
                return "{\"status\":0,\"data\":{\"weight\":" + account.profile.getOrDefault("weight", 0)
                        + ",\"height\":" + account.profile.getOrDefault("height", 0) + "}}";
            default:
                return null;
        }
    }

    /** Keeps a body value with its date (ms); the latest sent of each field stands in body. */
    private static void addBody(Account account, String field, float value, long date) {
        account.body.put(field, value);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("date", date);
        record.put(field, value);
        account.bodyRecords.add(record);
    }

    /** The records of these fields dated within the last months, oldest first. */
    private static List<Map<String, Object>> bodyRecords(Account account, int months, List<?> fields) {
        Calendar since = Calendar.getInstance();
        since.add(Calendar.MONTH, -months);
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> record : account.bodyRecords) {
            if ((Long) record.get("date") >= since.getTimeInMillis()
                    && !Collections.disjoint(record.keySet(), fields)) {
                records.add(record);
            }
        }
        records.sort(Comparator.comparing(record -> (Long) record.get("date")));
        return records;
    }

    /** A copy of the profile that user uid keeps here (empty when there is no such user). */
    synchronized Map<String, Object> profileOf(String uid) {
        Account account = byUid.get(uid);
        return account == null ? new LinkedHashMap<>() : new LinkedHashMap<>(account.profile);
    }

    private String newSession(Account account) {
        account.session = StandIns.newSession(account.uid, 2 * 3600 * 1000L);
        long now = System.currentTimeMillis();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", account.session);
        data.put("serverTime", now);
        data.put("expirationTime", now + 2 * 3600 * 1000L);
        return GSON.toJson(data);
    }

    private String profile(Account account) {
        Map<String, Object> data = new LinkedHashMap<>(account.profile);
        data.put("empty", String.valueOf(account.empty));
        data.put("token", account.session);
        long now = System.currentTimeMillis();
        data.put("serverTime", String.valueOf(now));
        data.put("expirationTime", now + 2 * 3600 * 1000L);
        return GSON.toJson(data);
    }

    private static void copy(JsonObject body, Account account, String... keys) {
        for (String key : keys) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                account.profile.put(key, body.get(key).getAsJsonPrimitive().isNumber()
                        ? (Object) body.get(key).getAsDouble() : body.get(key).getAsString());
            }
        }
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
