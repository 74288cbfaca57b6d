// Stand-in (stubs/server): the game's servers, not the real service; see README "Stand-in server".
package com.lanvilia.alone.stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * STAND-IN for the game's user server (part of {@link StubServer}): accounts, tokens, real-name
 * verification, the holiday/server-time call, the report calls, the TapTap-token login and the
 * code call. Envelope of every answer: {"code","isOk","msg","message","data"}, msg never null.
 */
public class UserService {
    private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+8:00");
    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Integer> uidByName = new HashMap<>();
    private final Map<String, Integer> uidByToken = new HashMap<>();
    private final Map<String, Integer> uidByTapKid = new HashMap<>();
    private final Map<String, String> openCodeByDevice = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private int nextUid = 10001;
    private long clockOffset;

    static class User {
        int uid;
        String loginName;
        String loginPassword;
        String idCard;
        String realName;
        String birthday;
        String uuid;
        String token;
        /** Handed out by getLoginNameRandomNew and not yet taken over by registerUser. */
        boolean random;
    }

    /** Moves the server clock (holiday timeStamp, ages) by ms against this machine's clock. */
    public synchronized void setClockOffset(long ms) {
        clockOffset = ms;
    }

    synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** The report bodies received so far, each with "path" added. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The uid a token belongs to, or null for a token this server did not issue or that is replaced. */
    public synchronized Integer uidOfToken(String token) {
        return token == null ? null : uidByToken.get(token);
    }

    synchronized StubServer.Reply handle(StubServer.Req req) {
        switch (req.path) {
            case "/apiuser/v1/independent/user/getTodayIsHoliday":
                return holiday();
            case "/apiuser/v1/independent/user/getLoginNameRandomNew":
                return randomUser(req);
            case "/apiuser/v1/independent/user/login":
                return login(req);
            case "/apiuser/v1/independent/user/registerUser":
                return register(req);
            case "/apiuser/v1/independent/user/certificationUser":
                return certify(req);
            case "/apiuser/v1/independent/user/findUserAgeByUid":
                return age(req);
            case "/apiuser/v1/independent/user/checkTokenStatus":
                return uidOfToken(req.param("token")) != null ? ok("valid") : fail(500105, "登录已失效，请重新登录");
            case "/apiuser/v1/independent/user/taptapLogin":
                return tapLogin(req);
            case "/apiuser/v1/code/sendCode":
                return code(req);
            case "/apitool/v1/mxcms/engine/reportedData/IndependentReportInfo":
            case "/apitool/v1/mxcms/engine/reportedData/gameEventReport":
                JsonObject body = req.json != null ? req.json.deepCopy() : new JsonObject();
                body.addProperty("path", req.path);
                reports.add(body);
                return ok(null);
            default:
                return null;
        }
    }

    static StubServer.Reply ok(Object data) {
        return envelope(0, true, "", data);
    }

    static StubServer.Reply fail(int code, String msg) {
        return envelope(code, false, msg, null);
    }

    private static StubServer.Reply envelope(int code, boolean isOk, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("isOk", isOk);
        m.put("msg", msg);
        m.put("message", null);
        m.put("data", data);
        return StubServer.Reply.json(m);
    }

    private StubServer.Reply holiday() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(CHINA);
        long now = now();
        String date = day.format(new Date(now));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("date", date);
        data.put("status", 0);
        data.put("timeStamp", now);
        return ok(data);
    }

    private StubServer.Reply randomUser(StubServer.Req req) {
        String name;
        do {
            name = "mx" + (10000000 + random.nextInt(90000000));
        } while (uidByName.containsKey(name));
        User u = newUser(name, Integer.toString(100000 + random.nextInt(900000)));
        u.random = true;
        u.uuid = req.text("deviceId");
        issueToken(u);
        return ok(result(u));
    }

    private StubServer.Reply login(StubServer.Req req) {
        Integer uid = uidByName.get(req.text("loginName"));
        User u = uid == null ? null : users.get(uid);
        if (u == null || u.loginPassword.isEmpty() || !u.loginPassword.equals(req.text("loginPassword"))) {
            return fail(500101, "账号或密码错误");
        }
        issueToken(u);
        return ok(result(u));
    }

    private StubServer.Reply register(StubServer.Req req) {
        String name = req.text("loginName");
        String pwd = req.text("loginPassword");
        Integer uid = uidByName.get(name);
        User taken = uid == null ? null : users.get(uid);
        if (name.length() < 4) {
            return fail(500102, "账号至少4位");
        }
        if (taken != null && !(taken.random && taken.loginPassword.equals(pwd))) {
            return fail(500100, "账号已存在");
        }
        if (pwd.length() < 6) {
            return fail(500103, "密码至少6位");
        }
        String birthday = birthdayOf(req.text("idCard"));
        if (birthday == null) {
            return fail(500107, "身份证号不正确");
        }
        if (cardOwner(req.text("idCard")) != null) {
            return fail(500107, "该身份证已绑定其他账号");
        }
        if (req.text("userName").trim().isEmpty()) {
            return fail(500106, "请输入真实姓名");
        }
        User u = taken != null ? taken : newUser(name, pwd);
        u.random = false;
        u.idCard = req.text("idCard");
        u.realName = req.text("userName").trim();
        u.birthday = birthday;
        return ok(null);
    }

    private StubServer.Reply certify(StubServer.Req req) {
        User u = users.get(parseInt(req.text("uId")));
        if (u == null) {
            return fail(500104, "用户不存在");
        }
        String card = req.text("idCard");
        String birthday = birthdayOf(card);
        if (birthday == null) {
            return fail(500107, "身份证号不正确");
        }
        if (req.text("userName").trim().isEmpty()) {
            return fail(500106, "请输入真实姓名");
        }
        User owner = cardOwner(card);
        if (owner != null && owner != u) {
            return fail(700005, "该身份证已绑定其他账号");
        }
        u.idCard = card;
        u.realName = req.text("userName").trim();
        u.birthday = birthday;
        return ok(result(u));
    }

    private StubServer.Reply age(StubServer.Req req) {
        User u = users.get(parseInt(req.text("uid")));
        return u == null ? fail(500104, "用户不存在") : ok(result(u));
    }

    private StubServer.Reply tapLogin(StubServer.Req req) {
        String kid = req.text("kid");
        if (kid.isEmpty() || req.text("macKey").isEmpty()) {
            return fail(500108, "TapTap授权无效");
        }
        Integer uid = uidByTapKid.get(kid);
        User u = uid != null ? users.get(uid) : null;
        if (u == null) {
            u = newUser("tap" + nextUid, "");
            uidByTapKid.put(kid, u.uid);
        }
        issueToken(u);
        return ok(result(u));
    }

    /** type 1 opens a play session of the device and answers its code; type 0 closes it. */
    private StubServer.Reply code(StubServer.Req req) {
        String device = req.text("deviceId");
        if (device.isEmpty()) {
            return fail(500109, "缺少设备号");
        }
        if ("1".equals(req.text("type"))) {
            Integer uid = uidOfToken(req.param("token"));
            String code = (uid == null ? "0" : uid.toString()) + "-" + Long.toHexString(now());
            openCodeByDevice.put(device, code);
            return ok(code);
        }
        String code = openCodeByDevice.remove(device);
        return code == null ? fail(500110, "没有进行中的会话") : ok(code);
    }

    private User newUser(String name, String pwd) {
        User u = new User();
        u.uid = nextUid++;
        u.loginName = name;
        u.loginPassword = pwd;
        users.put(u.uid, u);
        uidByName.put(name, u.uid);
        return u;
    }

    /** A new token replaces the user's earlier one, which then checks invalid. */
    private void issueToken(User u) {
        if (u.token != null) {
            uidByToken.remove(u.token);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        u.token = sb.toString();
        uidByToken.put(u.token, u.uid);
    }

    private Map<String, Object> result(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("age", ageOf(u.birthday));
        m.put("token", u.token);
        m.put("loginName", u.loginName);
        m.put("loginPassword", u.loginPassword);
        m.put("birthday", u.birthday);
        m.put("uuid", u.uuid);
        m.put("time", now());
        return m;
    }

    private User cardOwner(String card) {
        for (User u : users.values()) {
            if (card.equalsIgnoreCase(u.idCard)) return u;
        }
        return null;
    }

    /** yyyyMMdd of an 18-character ID number, or null if it is not one or the date is not past. */
    private String birthdayOf(String card) {
        if (!card.matches("\\d{17}[\\dXx]")) return null;
        String birthday = card.substring(6, 14);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        f.setTimeZone(CHINA);
        try {
            return f.parse(birthday).getTime() < now() ? birthday : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whole years on the server clock (China time); 0 for a user without a verified birthday. */
    int ageOf(String birthday) {
        if (birthday == null) return 0;
        Calendar now = Calendar.getInstance(CHINA);
        now.setTimeInMillis(now());
        int y = Integer.parseInt(birthday.substring(0, 4));
        int md = Integer.parseInt(birthday.substring(4));
        int age = now.get(Calendar.YEAR) - y;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md) age--;
        return age;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
