/*
 * Routes each call through answer, which is synchronized so that the in-memory maps, lists and id
 * counters change under one lock: control paths come first; calls to other hosts or outside
 * /balance-app/ give null; pages, images, the token call and the advertisement list need no
 * session; the rest pass the session check into api and then scaleCall. A weigh-in gets a
 * measureId only when an active lock or a later claim gives it a member. Locks lapse lazily:
 * activeLock drops one older than three minutes whenever it is read.
 */
package com.quarinor.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in of the scale service (balance-app) on https://app-api.example:20011/,
 * https://scale-api.example:20016/ and :20017/ and https://scale-server.example:20011/, all under
 * /balance-app/: JSON posts answered with a numeric "status" (0 ok, 1006 session ended, others per
 * call, see the app's BalanceApi), its token call and its web pages (h5/...: guide, problem and
 * help, share and pre-share, body and history detail, register protocol; and the advertisement
 * redirect) as plain pages that show their purpose and parameters.
 *
 * It keeps in memory what the app sends: members per user (the user's own member, "myself",
 * takes the user's profile as the account stand-in keeps it), weigh-ins (unclaimed, claimed,
 * ignored), locks, targets, scale bindings by MAC with their heating settings and place, K-code
 * activations, advice, and the advertisements. Sessions are the service's (StandIns.SESSIONS,
 * shared with the user-account stand-in): authorization/token/get ({"userId"}) issues a token, and
 * any other call whose quarinor-token and quarinor-userId headers do not match a live session is
 * answered {"status":1006}.
 *
 * A weigh-in reaches it as the scale would upload one. Control paths for runs and tests (JSON body
 * or query parameters):
 * - POST /standin/scale/weigh-in {"mac", "weight" (kg), "bfr" (%), "electrodeNumber" (0 = weight
 *   only; 4 by default when bfr is given), "time" (ms), any further metric}: becomes an unclaimed
 *   weigh-in of the user bound to that MAC, or the weigh-in of the locked member while a lock is
 *   active (which the waiting screen's poll then finds). Answers its rawDataId, measureId, member
 *   and the push message (UpushCustom JSON) that the service would send.
 * - GET /standin/scale/state?userId=N: all that is kept for user N.
 * - POST /standin/scale/advertisement {"title", "imageUrl"} adds an advertisement; {"clear":true}
 *   removes them all.
 */
final class ScaleStandIn implements StandIns.Service {

    private static final Gson GSON = new Gson();

    private static final String BASE = "/balance-app/";
    private static final String CONTROL = "/standin/scale/";
    private static final long TOKEN_LIFE = 2 * 3600 * 1000L;
    private static final long LOCK_LIFE = 3 * 60 * 1000L;
    private static final long HEAT_LIFE = 10 * 60 * 1000L;
    private static final long DAY = 24 * 3600 * 1000L;

    private static final class Member {
        String memberId;
        String userId;
        String nickname = "";
        String headPicture = "";
        int sex = 1;
        float height = 170;
        float weight = 60000;
        String birthday = "1990-01-01 00:00:00";
        boolean myself;
        float targetBfr;
        float targetWeight;
    }

    private static final class Scale {
        String key;
        String mac;
        String userId;
        boolean confirmed;
        String autoHeat = "0";
        long heatStarted;
        Map<String, String> location = new LinkedHashMap<>();
        Lock lock;
    }

    private static final class Lock {
        String memberId;
        long since;
    }

    private static final class WeighIn {
        long rawDataId;
        String mac;
        String userId;
        String memberId;
        long measureId;
        double weight;
        double bfr;
        int electrodeNumber;
        long createTime;
        boolean ignored;
        Map<String, Object> extra = new LinkedHashMap<>();
    }

    private final Map<String, StandIns.Session> sessions = StandIns.SESSIONS;
    private final AccountStandIn accounts;
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Scale> scales = new LinkedHashMap<>();
    private final List<WeighIn> weighIns = new ArrayList<>();
    private final List<Map<String, Object>> activations = new ArrayList<>();
    private final List<Map<String, Object>> advice = new ArrayList<>();
    private final List<Map<String, String>> advertisements = new ArrayList<>();
    private long nextMemberId = 1001;
    private long nextRawDataId = 5001;
    private long nextMeasureId = 9001;

    ScaleStandIn(AccountStandIn accounts) {
        this.accounts = accounts;
        Map<String, String> ad = new LinkedHashMap<>();
        ad.put("advertisementId", "1");
        ad.put("title", "PhiCare body scale");
        ad.put("imageUrl", "https://app-api.example:20011/balance-app/health/advertisement/image/1");
        advertisements.add(ad);
    }

    @Override
    public synchronized Object answer(StandIns.Call call) throws IOException {
        if (call.path.startsWith(CONTROL)) {
            return control(call, call.path.substring(CONTROL.length()));
        }
        boolean host = call.host.equals("app-api.example") || call.host.equals("scale-api.example")
                || call.host.equals("scale-server.example");
        if (!host || !call.path.startsWith(BASE)) {
            return null;
        }
        String path = call.path.substring(BASE.length());
        if (path.startsWith("h5/") || path.equals("health/advertisement/redirect")) {
            return page(call, path);
        }
        if (path.startsWith("health/advertisement/image/")) {
            return image(path.substring("health/advertisement/image/".length()));
        }
        JsonObject body = body(call);
        if (path.equals("authorization/token/get")) {
            return token(string(body, "userId"));
        }
        if (path.equals("health/advertisement/list")) {
            return ok(advertisements);
        }
        String userId = call.header("quarinor-userId");
        StandIns.Session session = sessions.get(call.header("quarinor-token"));
        if (session == null || userId == null || !userId.equals(session.userId)
                || session.expires < System.currentTimeMillis()) {
            return "{\"status\":1006,\"description\":\"session ended\"}";
        }
        return api(path, body, call, userId);
    }

    // The service's calls.

    private Object api(String path, JsonObject body, StandIns.Call call, String userId) {
        switch (path) {
            case "health/member/init":
                myself(userId);
                return status(0);
            case "health/member/list":
                return ok(memberList(userId));
            case "health/member/add": {
                Member member = new Member();
                member.memberId = String.valueOf(nextMemberId++);
                member.userId = userId;
                copyMember(body, member);
                members.put(member.memberId, member);
                return ok(member.memberId);
            }
            case "health/member/modify": {
                Member member = member(body, userId);
                if (member == null) {
                    return status(1, "no such member");
                }
                copyMember(body, member);
                return ok(member.memberId);
            }
            case "health/member/delete": {
                Member member = member(body, userId);
                if (member == null) {
                    return status(1, "no such member");
                }
                if (member.myself) {
                    return status(2, "the user's own member cannot be deleted");
                }
                members.remove(member.memberId);
                return ok(member.memberId);
            }
            case "health/target/get": {
                Member member = member(body, userId);
                return member == null ? status(1, "no such member") : ok(targets(member));
            }
            case "health/target/modify": {
                Member member = member(body, userId);
                if (member == null) {
                    return status(1, "no such member");
                }
                member.targetBfr = (float) number(body, "targetBfr", member.targetBfr);
                member.targetWeight = (float) number(body, "targetWeight", member.targetWeight);
                return status(0);
            }
            case "health/homepage/weight/list":
            case "health/homepage/claim/list":
            case "health/measure/max-id":
            case "health/measure/latest":
            case "health/measure/detail":
            case "health/weight/history":
            case "health/trends/list":
            case "health/share/data":
                return memberData(path, body, userId);
            case "health/measure/page":
                return page(call.params.get("memberId"), userId, call.params.get("pageNo"));
            case "health/data/claim":
                return claim(body, userId);
            case "health/data/ignore":
                return ignore(body, userId);
            case "health/data/claimable": {
                WeighIn weighIn = weighIn(string(body, "rawDataId"));
                return ok(weighIn != null && weighIn.memberId == null && !weighIn.ignored);
            }
            case "health/advice/submit": {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("userId", userId);
                entry.put("time", System.currentTimeMillis());
                entry.put("advice", GSON.fromJson(body, Map.class));
                advice.add(entry);
                return status(0);
            }
            case "activity/kcode/activate":
                return activate(body, userId);
            default:
                return scaleCall(path, body, userId);
        }
    }

    /** The calls about the user's scale ("balance/..."). */
    private Object scaleCall(String path, JsonObject body, String userId) {
        switch (path) {
            case "balance/bind":
                return bind(body, userId);
            case "balance/bind/confirm": {
                Scale scale = scales.get(key(string(body, "mac")));
                if (scale == null || !userId.equals(scale.userId)) {
                    return status(4, "the scale is not bound to this user");
                }
                scale.confirmed = true;
                return status(0);
            }
            case "balance/unbind": {
                Scale scale = scaleOf(userId);
                String mac = string(body, "mac");
                if (scale == null || (!mac.isEmpty() && !scale.key.equals(key(mac)))) {
                    return status(1, "no such scale");
                }
                scales.remove(scale.key);
                return status(0);
            }
            case "balance/bind/state":
            case "balance/heat/state": {
                Scale scale = scaleOf(userId);
                Map<String, Object> state = new LinkedHashMap<>();
                state.put("mac", scale == null ? null : scale.mac);
                state.put("autoHeat", scale == null ? "0" : scale.autoHeat);
                state.put("heating", scale != null
                        && System.currentTimeMillis() - scale.heatStarted < HEAT_LIFE);
                return ok(state);
            }
            case "balance/heat/auto":
            case "balance/heat/start":
            case "balance/location/upload": {
                Scale scale = scaleOf(userId);
                if (scale == null) {
                    return status(1, "no scale is bound");
                }
                if (path.endsWith("auto")) {
                    scale.autoHeat = string(body, "autoHeat");
                } else if (path.endsWith("start")) {
                    scale.heatStarted = System.currentTimeMillis();
                } else {
                    for (String field : new String[] {"country", "province", "city", "county",
                            "locationCode"}) {
                        scale.location.put(field, string(body, field));
                    }
                }
                return status(0);
            }
            case "balance/server/list": {
                String ip = string(body, "ip");
                Map<String, String> server = new LinkedHashMap<>();
                server.put("ip", ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") ? ip : "127.0.0.1");
                server.put("port", "20011");
                List<Object> servers = new ArrayList<>();
                servers.add(server);
                return ok(servers);
            }
            case "balance/lock":
                return lock(body, userId);
            case "balance/unlock": {
                Member member = member(body, userId);
                Scale scale = member == null ? null : scaleOf(userId);
                if (scale == null || activeLock(scale) == null
                        || !scale.lock.memberId.equals(member.memberId)) {
                    return status(10, "the scale is not locked");
                }
                scale.lock = null;
                return status(0);
            }
            case "balance/data/new":
                return newData(body, userId);
            default:
                return null;
        }
    }

    private Object bind(JsonObject body, String userId) {
        String mac = string(body, "mac");
        if (key(mac).isEmpty()) {
            return status(1, "no MAC");
        }
        Scale scale = scales.get(key(mac));
        if (scale != null) {
            return userId.equals(scale.userId) ? status(8, "bound already")
                    : status(4, "the scale is bound to another user");
        }
        if (scaleOf(userId) != null) {
            return status(5, "the user has a scale already");
        }
        scale = new Scale();
        scale.key = key(mac);
        scale.mac = mac;
        scale.userId = userId;
        scales.put(scale.key, scale);
        return status(0);
    }

    private Object lock(JsonObject body, String userId) {
        Member member = member(body, userId);
        if (member == null) {
            return status(1, "no such member");
        }
        Scale scale = scaleOf(userId);
        if (scale == null) {
            return status(6, "no scale is bound");
        }
        Lock lock = activeLock(scale);
        if (lock != null) {
            return lock.memberId.equals(member.memberId) ? status(11, "locked already")
                    : status(12, "the scale weighs for another member");
        }
        scale.lock = new Lock();
        scale.lock.memberId = member.memberId;
        scale.lock.since = System.currentTimeMillis();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("lock", "true");
        return ok(data);
    }

    /** The poll of the waiting screen: a weigh-in of the member newer than measureId. */
    private Object newData(JsonObject body, String userId) {
        Member member = member(body, userId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("exist", false);
        if (member != null) {
            String after = string(body, "measureId");
            Scale scale = scaleOf(userId);
            long since = scale != null && scale.lock != null ? scale.lock.since : 0;
            for (WeighIn weighIn : weighIns) {
                if (!member.memberId.equals(weighIn.memberId)) {
                    continue;
                }
                boolean newer = after.matches("\\d+") ? weighIn.measureId > Long.parseLong(after)
                        : weighIn.createTime >= since;
                if (newer) {
                    data.put("exist", true);
                    data.put("electrodeNumber", weighIn.electrodeNumber);
                    data.put("weight", weighIn.weight);
                    data.put("measureId", weighIn.measureId);
                }
            }
        }
        return ok(data);
    }

    private Object claim(JsonObject body, String userId) {
        WeighIn weighIn = weighIn(string(body, "rawDataId"));
        Member member = member(body, userId);
        if (weighIn == null || !userId.equals(weighIn.userId) || member == null) {
            return status(28, "the weigh-in is another user's");
        }
        if (weighIn.memberId != null || weighIn.ignored) {
            return status(20, "the weigh-in has been claimed");
        }
        weighIn.memberId = member.memberId;
        weighIn.measureId = nextMeasureId++;
        return status(0);
    }

    private Object ignore(JsonObject body, String userId) {
        WeighIn weighIn = weighIn(string(body, "rawDataId"));
        if (weighIn == null || !userId.equals(weighIn.userId)) {
            return status(28, "the weigh-in is another user's");
        }
        if (weighIn.memberId != null) {
            return status(20, "the weigh-in has been claimed");
        }
        weighIn.ignored = true;
        return status(0);
    }

    private Object activate(JsonObject body, String userId) {
        String sn = string(body, "sn");
        String kCode = string(body, "kCode");
        String code = "0000";
        String message = "Activated";
        if (sn.isEmpty() || kCode.isEmpty()) {
            code = "3000";
            message = "Enter the SN and the K-code";
        } else if (scaleOf(userId) == null || !scaleOf(userId).key.equals(key(string(body, "mac")))) {
            code = "2000";
            message = "The scale is not bound to this account";
        }
        for (Map<String, Object> done : activations) {
            if (code.equals("0000") && sn.equals(done.get("sn"))) {
                code = "1001";
                message = "This scale has been activated";
            } else if (code.equals("0000") && kCode.equals(done.get("kCode"))) {
                code = "1002";
                message = "This K-code has been used";
            }
        }
        if (code.equals("0000")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> activation = GSON.fromJson(body, Map.class);
            activation.put("userId", userId);
            activations.add(activation);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("code", code);
        data.put("message", message);
        return ok(data);
    }

    /** The calls that answer from a member's weigh-ins. */
    private Object memberData(String path, JsonObject body, String userId) {
        Member member = member(body, userId);
        if (member == null) {
            return status(1, "no such member");
        }
        List<WeighIn> own = new ArrayList<>();
        for (WeighIn weighIn : weighIns) {
            if (member.memberId.equals(weighIn.memberId)) {
                own.add(weighIn);
            }
        }
        WeighIn latest = own.isEmpty() ? null : own.get(own.size() - 1);
        switch (path) {
            case "health/homepage/weight/list": {
                List<Object> records = new ArrayList<>();
                for (WeighIn weighIn : own) {
                    records.add(record(weighIn));
                }
                return ok(records);
            }
            case "health/homepage/claim/list": {
                List<Object> open = new ArrayList<>();
                for (WeighIn weighIn : weighIns) {
                    if (userId.equals(weighIn.userId) && weighIn.memberId == null
                            && !weighIn.ignored) {
                        Map<String, Object> entry = new LinkedHashMap<>();
                        entry.put("rawDataId", weighIn.rawDataId);
                        entry.put("timestamp", weighIn.createTime);
                        entry.put("weight", weighIn.weight);
                        open.add(entry);
                    }
                }
                return ok(open);
            }
            case "health/measure/max-id":
                return ok(latest == null ? "0" : String.valueOf(latest.measureId));
            case "health/measure/latest":
                return ok(latest == null ? null : record(latest));
            case "health/weight/history": {
                List<Object> history = new ArrayList<>();
                for (int i = own.size() - 1; i >= 0; i--) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("measureId", own.get(i).measureId);
                    entry.put("weight", own.get(i).weight);
                    entry.put("bfr", own.get(i).bfr);
                    entry.put("createTime", own.get(i).createTime);
                    history.add(entry);
                }
                return ok(history);
            }
            case "health/trends/list":
                return ok(trends(member, own, (int) number(body, "monthCount", 1)));
            default:
                break;
        }
        WeighIn measured = latest;
        String measureId = string(body, "measureId");
        for (WeighIn weighIn : own) {
            if (String.valueOf(weighIn.measureId).equals(measureId)) {
                measured = weighIn;
            }
        }
        if (path.equals("health/measure/detail")) {
            return ok(measured == null ? null : details(member, measured));
        }
        Map<String, String> share = new LinkedHashMap<>();
        share.put("title", "My body data");
        share.put("content", measured == null ? "No weigh-in yet"
                : String.format(Locale.US, "Weight %.1f kg, body fat %.1f %%", measured.weight,
                        measured.bfr));
        return ok(share);
    }

    /** GET health/measure/page: 20 weigh-ins a page, newest first. */
    private Object page(String memberId, String userId, String pageNo) {
        Member member = members.get(memberId);
        if (member == null || !member.userId.equals(userId)) {
            return status(1, "no such member");
        }
        List<Object> records = new ArrayList<>();
        for (int i = weighIns.size() - 1; i >= 0; i--) {
            if (memberId.equals(weighIns.get(i).memberId)) {
                records.add(record(weighIns.get(i)));
            }
        }
        int page = pageNo != null && pageNo.matches("\\d+") ? Math.max(1, Integer.parseInt(pageNo)) : 1;
        int from = Math.min(records.size(), (page - 1) * 20);
        return ok(records.subList(from, Math.min(records.size(), from + 20)));
    }

    private static Map<String, Object> record(WeighIn weighIn) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("measureId", weighIn.measureId);
        record.put("bfr", weighIn.bfr);
        record.put("shapePercent", weighIn.extra.getOrDefault("shapePercent", 0));
        record.put("weight", weighIn.weight);
        record.put("createTime", weighIn.createTime);
        record.put("shapeState", weighIn.extra.getOrDefault("shapeState", ""));
        record.put("healthGuide", weighIn.extra.getOrDefault("healthGuide", ""));
        record.put("electrodeNumber", weighIn.electrodeNumber);
        record.put("rankSuggestion", weighIn.extra.getOrDefault("rankSuggestion", ""));
        return record;
    }

    private static Map<String, Object> details(Member member, WeighIn weighIn) {
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("height", String.valueOf(member.height));
        details.put("weight", String.valueOf(weighIn.weight));
        details.put("sex", String.valueOf(member.sex));
        details.put("age", String.valueOf(age(member.birthday)));
        details.put("bfr", String.valueOf(weighIn.bfr));
        for (Map.Entry<String, Object> extra : weighIn.extra.entrySet()) {
            details.put(extra.getKey(), String.valueOf(extra.getValue()));
        }
        details.put("createTime", String.valueOf(weighIn.createTime));
        return details;
    }

    /** One point a day (the day's last weigh-in) of the last monthCount months. */
    private static List<Object> trends(Member member, List<WeighIn> own, int monthCount) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -Math.max(1, monthCount));
        TreeMap<Long, WeighIn> days = new TreeMap<>();
        for (WeighIn weighIn : own) {
            if (weighIn.createTime >= start.getTimeInMillis()) {
                days.put(weighIn.createTime / DAY * DAY, weighIn);
            }
        }
        double meters = member.height > 0 ? member.height / 100.0 : 1.7;
        List<Object> points = new ArrayList<>();
        for (Map.Entry<Long, WeighIn> day : days.entrySet()) {
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("date", day.getKey());
            point.put("weight", day.getValue().weight);
            point.put("bfr", day.getValue().bfr);
            point.put("bmi", Math.round(day.getValue().weight / (meters * meters) * 10) / 10.0);
            points.add(point);
        }
        return points;
    }

    /** Targets with the standards for the member: body fat by sex, weight by BMI 18.5/24/28. */
    private static Map<String, Object> targets(Member member) {
        double meters = member.height > 0 ? member.height / 100.0 : 1.7;
        Map<String, Object> targets = new LinkedHashMap<>();
        targets.put("targetBfr", member.targetBfr);
        targets.put("targetWeight", member.targetWeight);
        targets.put("bfrStandard", member.sex == 1 ? new int[] {10, 20, 25} : new int[] {20, 30, 35});
        targets.put("weightStandard", new int[] {(int) Math.round(18.5 * meters * meters),
                (int) Math.round(24 * meters * meters), (int) Math.round(28 * meters * meters)});
        return targets;
    }

    // The token call.

    private String token(String userId) {
        if (userId.isEmpty()) {
            return "{\"status\":\"1001\",\"description\":\"no user\"}";
        }
        long now = System.currentTimeMillis();
        String token = StandIns.newSession(userId, TOKEN_LIFE);
        StandIns.Session session = sessions.get(token);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("serverTime", now);
        data.put("expirationTime", session.expires);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "0");
        reply.put("data", data);
        return GSON.toJson(reply);
    }

    // The control paths.

    private Object control(StandIns.Call call, String path) {
        JsonObject body = body(call);
        switch (path) {
            case "weigh-in":
                return weighInArrived(body);
            case "state":
                return state(string(body, "userId"));
            case "advertisement":
                if (body.has("clear") && body.get("clear").getAsBoolean()) {
                    advertisements.clear();
                } else {
                    Map<String, String> ad = new LinkedHashMap<>();
                    ad.put("advertisementId", String.valueOf(advertisements.size() + 1));
                    ad.put("title", string(body, "title"));
                    ad.put("imageUrl", string(body, "imageUrl"));
                    advertisements.add(ad);
                }
                return ok(advertisements);
            default:
                return null;
        }
    }

    private Object weighInArrived(JsonObject body) {
        Scale scale = scales.get(key(string(body, "mac")));
        if (scale == null) {
            return status(1, "no user is bound to this scale");
        }
        WeighIn weighIn = new WeighIn();
        weighIn.rawDataId = nextRawDataId++;
        weighIn.mac = scale.mac;
        weighIn.userId = scale.userId;
        weighIn.weight = number(body, "weight", 0);
        weighIn.bfr = number(body, "bfr", 0);
        weighIn.electrodeNumber = (int) number(body, "electrodeNumber", weighIn.bfr > 0 ? 4 : 0);
        weighIn.createTime = (long) number(body, "time", System.currentTimeMillis());
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!field.getKey().matches("mac|weight|bfr|electrodeNumber|time")
                    && field.getValue().isJsonPrimitive()) {
                weighIn.extra.put(field.getKey(), field.getValue().getAsString());
            }
        }
        Lock lock = activeLock(scale);
        if (lock != null) {
            weighIn.memberId = lock.memberId;
            weighIn.measureId = nextMeasureId++;
        }
        weighIns.add(weighIn);

        Map<String, Object> pushData = new LinkedHashMap<>();
        pushData.put("hasLock", lock != null);
        pushData.put("balanceRawDataId", weighIn.rawDataId);
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("type", "balance_data_push");
        push.put("description", String.format(Locale.US, "New weigh-in: %.1f kg", weighIn.weight));
        push.put("data", pushData);
        push.put("electrodeNumber", weighIn.electrodeNumber);
        push.put("weight", weighIn.weight);
        push.put("lock", lock != null);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 0);
        reply.put("rawDataId", weighIn.rawDataId);
        reply.put("userId", weighIn.userId);
        reply.put("memberId", weighIn.memberId);
        reply.put("measureId", lock != null ? weighIn.measureId : null);
        reply.put("locked", lock != null);
        reply.put("push", GSON.toJson(push));
        return GSON.toJson(reply);
    }

    private String state(String userId) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("members", memberList(userId));
        Scale scale = scaleOf(userId);
        if (scale != null) {
            Map<String, Object> bound = new LinkedHashMap<>();
            bound.put("mac", scale.mac);
            bound.put("confirmed", scale.confirmed);
            bound.put("autoHeat", scale.autoHeat);
            bound.put("heatStarted", scale.heatStarted);
            bound.put("location", scale.location);
            bound.put("lockedMember", activeLock(scale) == null ? null : scale.lock.memberId);
            state.put("scale", bound);
        }
        List<Object> own = new ArrayList<>();
        for (WeighIn weighIn : weighIns) {
            if (userId.equals(weighIn.userId)) {
                Map<String, Object> entry = record(weighIn);
                entry.put("rawDataId", weighIn.rawDataId);
                entry.put("memberId", weighIn.memberId);
                entry.put("ignored", weighIn.ignored);
                own.add(entry);
            }
        }
        state.put("weighIns", own);
        List<Object> kcodes = new ArrayList<>();
        for (Map<String, Object> activation : activations) {
            if (userId.equals(activation.get("userId"))) {
                kcodes.add(activation);
            }
        }
        state.put("activations", kcodes);
        List<Object> given = new ArrayList<>();
        for (Map<String, Object> entry : advice) {
            if (userId.equals(entry.get("userId"))) {
                given.add(entry);
            }
        }
        state.put("advice", given);
        return GSON.toJson(state);
    }

    // The web pages.

    private String page(StandIns.Call call, String path) {
        String[] parts = path.split("/");
        String title;
        String purpose;
        if (path.startsWith("h5/share/pre/")) {
            title = "Share preview";
            purpose = "How the shared measurement will look.";
        } else if (path.startsWith("h5/share/")) {
            title = "Shared measurement";
            purpose = "A measurement that a PhiCare user shares.";
        } else if (path.startsWith("h5/problem/")) {
            title = "Common problems";
            purpose = "Answers to common problems with the scale.";
        } else if (path.startsWith("h5/help/")) {
            title = "Help";
            purpose = "How to use the scale and the app.";
        } else if (path.startsWith("h5/body/detail/")) {
            title = "Body analysis";
            purpose = "The details of one measurement.";
        } else if (path.startsWith("h5/history/detail/")) {
            title = "Measurement history";
            purpose = "The details of an earlier measurement.";
        } else if (path.startsWith("h5/operation/guide/")) {
            title = "Operation guide";
            purpose = "Set up the scale: plug it in, bind it over Wi-Fi, step on it barefoot.";
        } else if (path.startsWith("h5/user/register/protocol/")) {
            title = "User agreement";
            purpose = "The terms of the PhiCare service.";
        } else if (path.equals("health/advertisement/redirect")) {
            title = "Advertisement";
            purpose = "The page of advertisement " + escape(call.params.get("advertisementId"))
                    + ".";
        } else {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title)
                .append("</h1><p>").append(purpose).append("</p><ul>");
        if (path.startsWith("h5/")) {
            html.append("<li>language: ").append(escape(parts[parts.length - 1])).append("</li>");
        }
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            html.append("<li>").append(escape(param.getKey())).append(": ")
                    .append(escape(param.getValue())).append("</li>");
        }
        html.append("</ul>");
        WeighIn weighIn = null;
        for (WeighIn candidate : weighIns) {
            if (String.valueOf(candidate.measureId).equals(call.params.get("measureId"))
                    && candidate.memberId != null
                    && candidate.memberId.equals(call.params.get("memberId"))) {
                weighIn = candidate;
            }
        }
        if (weighIn != null) {
            html.append(String.format(Locale.US, "<p>Weight %.1f kg, body fat %.1f %%</p>",
                    weighIn.weight, weighIn.bfr));
        }
        return html.append("</body></html>").toString();
    }

    /** The image of an advertisement: a plain PNG of one colour, its own for each number. */
    private static byte[] image(String id) throws IOException {
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB(id.replaceAll("\\D", "").hashCode() * 0.17f, 0.6f, 0.7f)));
        g.fillRect(0, 0, 360, 640);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // Helpers.

    private Member myself(String userId) {
        for (Member member : members.values()) {
            if (member.myself && member.userId.equals(userId)) {
                return withProfile(member);
            }
        }
        Member member = new Member();
        member.memberId = String.valueOf(nextMemberId++);
        member.userId = userId;
        member.myself = true;
        members.put(member.memberId, member);
        return withProfile(member);
    }

    /** The user's own member takes the user's profile as the account service keeps it. */
    private Member withProfile(Member member) {
        if (member != null && member.myself) {
            JsonObject profile = GSON.toJsonTree(accounts.profileOf(member.userId)).getAsJsonObject();
            member.nickname = profile.has("nickname") ? string(profile, "nickname") : member.nickname;
            member.headPicture = profile.has("headPictureUrl") ? string(profile, "headPictureUrl")
                    : member.headPicture;
            member.sex = (int) number(profile, "gender", member.sex);
            member.height = (float) number(profile, "height", member.height);
            member.weight = (float) number(profile, "weight", member.weight / 1000) * 1000;
            member.birthday = profile.has("birthday") ? string(profile, "birthday") : member.birthday;
        }
        return member;
    }

    private List<Object> memberList(String userId) {
        List<Object> list = new ArrayList<>();
        for (boolean myself : new boolean[] {true, false}) {
            for (Member member : members.values()) {
                if (member.userId.equals(userId) && member.myself == myself) {
                    withProfile(member);
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("memberId", member.memberId);
                    entry.put("nickname", member.nickname);
                    entry.put("headPicture", member.headPicture);
                    entry.put("sex", member.sex);
                    entry.put("height", member.height);
                    entry.put("weight", member.weight);
                    entry.put("birthday", member.birthday);
                    entry.put("myself", member.myself);
                    entry.put("targetBfr", member.targetBfr);
                    entry.put("targetWeight", member.targetWeight);
                    list.add(entry);
                }
            }
        }
        return list;
    }

    private static void copyMember(JsonObject body, Member member) {
        member.nickname = body.has("nickname") ? string(body, "nickname") : member.nickname;
        member.headPicture = body.has("headPicture") ? string(body, "headPicture")
                : member.headPicture;
        member.sex = (int) number(body, "sex", member.sex);
        member.height = (float) number(body, "height", member.height);
        member.weight = (float) number(body, "weight", member.weight);
        member.birthday = body.has("birthday") ? string(body, "birthday") : member.birthday;
    }

    /** The member of the body's memberId, when it is the user's. */
    private Member member(JsonObject body, String userId) {
        Member member = members.get(string(body, "memberId"));
        return member != null && member.userId.equals(userId) ? withProfile(member) : null;
    }

    private Scale scaleOf(String userId) {
        for (Scale scale : scales.values()) {
            if (userId.equals(scale.userId)) {
                return scale;
            }
        }
        return null;
    }

    private static Lock activeLock(Scale scale) {
        if (scale.lock != null && System.currentTimeMillis() - scale.lock.since > LOCK_LIFE) {
            scale.lock = null;
        }
        return scale.lock;
    }

    private WeighIn weighIn(String rawDataId) {
        for (WeighIn weighIn : weighIns) {
            if (String.valueOf(weighIn.rawDataId).equals(rawDataId)) {
                return weighIn;
            }
        }
        return null;
    }

    /** A MAC as a key: hex digits only, lower case ("18:FE:34:A1:B2:C3" → "18fe34a1b2c3"). */
    private static String key(String mac) {
        return mac == null ? "" : mac.replaceAll("[^0-9a-fA-F]", "").toLowerCase(Locale.US);
    }

    private static int age(String birthday) {
        if (birthday == null || !birthday.matches("\\d{4}.*")) {
            return 0;
        }
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        return now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
    }

    /** The JSON body, or the query and form parameters when there is none. */
    private static JsonObject body(StandIns.Call call) {
        String text = call.text().trim();
        if (text.startsWith("{")) {
            try {
                return new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                // not JSON: fall back to the parameters
            }
        }
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            params.addProperty(param.getKey(), param.getValue());
        }
        return params;
    }

    /** A field as text, whether it came as a string or a number ("" when missing). */
    private static String string(JsonObject body, String key) {
        if (!body.has(key) || body.get(key).isJsonNull()) {
            return "";
        }
        JsonElement value = body.get(key);
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            double number = value.getAsDouble();
            return number == Math.rint(number) && Math.abs(number) < 1e15
                    ? String.valueOf((long) number) : value.getAsString();
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static double number(JsonObject body, String key, double defaultValue) {
        try {
            String value = string(body, key);
            return value.isEmpty() ? defaultValue : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 0);
        reply.put("description", "");
        reply.put("data", data);
        return GSON.toJson(reply);
    }

    private static String status(int status) {
        return "{\"status\":" + status + ",\"description\":\"\"}";
    }

    private static String status(int status, String description) {
        return "{\"status\":" + status + ",\"description\":" + GSON.toJson(description) + "}";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }
}
