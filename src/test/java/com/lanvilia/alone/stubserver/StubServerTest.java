package com.lanvilia.alone.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** The stand-in server through HTTP, called the way the app's clients call it. */
public class StubServerTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer().start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    // --- user server (anti-addiction kit, PayHelper, LoginApi, CodeApi, OrderApi)

    @Test
    public void registeredUserLogsInAndOnlyItsLatestTokenChecksValid() throws Exception {
        JsonObject reg = post("apiuser/v1/independent/user/registerUser",
                "{\"idCard\":\"11010119900101123X\",\"loginName\":\"player1\",\"loginPassword\":\"secret1\",\"userName\":\"张三\"}");
        assertTrue(reg.toString(), reg.get("isOk").getAsBoolean());
        assertEquals(500100, post("apiuser/v1/independent/user/registerUser",
                "{\"idCard\":\"110101199001011234\",\"loginName\":\"player1\",\"loginPassword\":\"secret1\",\"userName\":\"李四\"}")
                .get("code").getAsInt());
        assertEquals(500101, post("apiuser/v1/independent/user/login",
                "{\"loginName\":\"player1\",\"loginPassword\":\"wrong\"}").get("code").getAsInt());

        JsonObject user = data(post("apiuser/v1/independent/user/login", "{\"loginName\":\"player1\",\"loginPassword\":\"secret1\"}"));
        String token = user.get("token").getAsString();
        assertTrue(user.get("age").getAsInt() >= 36);
        assertEquals("19900101", user.get("birthday").getAsString());
        assertTrue(get("apiuser/v1/independent/user/checkTokenStatus?token=" + token).get("isOk").getAsBoolean());
        JsonObject madeUp = get("apiuser/v1/independent/user/checkTokenStatus?token=0123456789abcdef");
        assertFalse(madeUp.get("isOk").getAsBoolean());
        assertFalse(madeUp.get("msg").getAsString().isEmpty());

        post("apiuser/v1/independent/user/login", "{\"loginName\":\"player1\",\"loginPassword\":\"secret1\"}");
        assertFalse(get("apiuser/v1/independent/user/checkTokenStatus?token=" + token).get("isOk").getAsBoolean());
    }

    @Test
    public void randomUserIsVerifiedByRealNameAndAnIdServesOneAccount() throws Exception {
        JsonObject user = data(get("apiuser/v1/independent/user/getLoginNameRandomNew?deviceId=d1&sourcePlatFrom=1&sourceGindex="));
        int uid = user.get("uid").getAsInt();
        assertNotEquals(0, uid);
        assertEquals(0, user.get("age").getAsInt());
        assertTrue(get("apiuser/v1/independent/user/checkTokenStatus?token=" + user.get("token").getAsString())
                .get("isOk").getAsBoolean());

        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String tenYearsAgo = Integer.toString(Integer.parseInt(f.format(new Date())) - 100000);
        String card = "110101" + tenYearsAgo + "0021";
        String name = URLEncoder.encode("王五", "UTF-8");
        JsonObject verified = data(get("apiuser/v1/independent/user/certificationUser?idCard=" + card
                + "&userName=" + name + "&uId=" + uid + "&gindex="));
        assertEquals(10, verified.get("age").getAsInt());
        assertEquals(tenYearsAgo, verified.get("birthday").getAsString());
        assertEquals(10, data(get("apiuser/v1/independent/user/findUserAgeByUid?uid=" + uid)).get("age").getAsInt());

        int other = data(get("apiuser/v1/independent/user/getLoginNameRandomNew?")).get("uid").getAsInt();
        assertEquals(700005, get("apiuser/v1/independent/user/certificationUser?idCard=" + card
                + "&userName=" + name + "&uId=" + other + "&gindex=").get("code").getAsInt());
        assertEquals(500107, get("apiuser/v1/independent/user/certificationUser?idCard=123"
                + "&userName=" + name + "&uId=" + other + "&gindex=").get("code").getAsInt());
    }

    @Test
    public void holidayAnswersTheServerClockAndItsCalendar() throws Exception {
        server.users.setClockOffset(-3_600_000L);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        server.users.holidays.add(f.format(new Date(System.currentTimeMillis() - 3_600_000L)));

        long before = System.currentTimeMillis() - 3_600_000L;
        JsonObject day = data(get("apiuser/v1/independent/user/getTodayIsHoliday?"));
        long stamp = day.get("timeStamp").getAsLong();
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis() - 3_600_000L);
        assertEquals(1, day.get("status").getAsInt());
    }

    @Test
    public void reportsAreRecorded() throws Exception {
        JsonObject r = post("apitool/v1/mxcms/engine/reportedData/IndependentReportInfo",
                "{\"deviceId\":\"d1\",\"platType\":1,\"reportEvent\":\"start_game\",\"uid\":\"0\"}");
        assertTrue(r.get("isOk").getAsBoolean());
        assertTrue(r.get("data").isJsonNull());
        assertEquals("start_game", server.users.reports().get(0).get("reportEvent").getAsString());
    }

    @Test
    public void createdOrderIsFoundByItsStatusAndCountsOnlyWhenPaid() throws Exception {
        JsonObject tap = data(post("apiuser/v1/independent/user/taptapLogin",
                "{\"gindex\":\"g\",\"kid\":\"kid-1\",\"macKey\":\"mac\",\"sourcePlatFrom\":\"1\"}"));
        JsonObject again = data(post("apiuser/v1/independent/user/taptapLogin",
                "{\"gindex\":\"g\",\"kid\":\"kid-1\",\"macKey\":\"mac\",\"sourcePlatFrom\":\"1\"}"));
        assertEquals(tap.get("uid"), again.get("uid"));
        String token = again.get("token").getAsString();

        JsonObject prices = get("apiuser/v1/goods/findGoodsPriceByGoodsIds?token=" + token + "&goodsIds=1,3,99");
        assertEquals(2, prices.getAsJsonArray("data").size());
        assertEquals("6.00", prices.getAsJsonArray("data").get(0).getAsJsonObject().get("goodsPrice").toString());
        assertFalse(get("apiuser/v1/goods/findGoodsPriceByGoodsIds?token=nope&goodsIds=1").get("isOk").getAsBoolean());

        JsonObject order = data(post("apiuser/v1/order/createOrder", "{\"appId\":\"app\",\"channelType\":1,\"goodsId\":3,\"token\":\""
                + token + "\",\"sourcePlatfrom\":\"1\",\"sourceGindex\":\"\",\"sign\":\"s\",\"payType\":2,\"userID\":\"\"}"));
        String orderId = order.get("orderId").getAsString();
        assertEquals(12.5, order.get("orderPrice").getAsDouble(), 0.0);
        assertEquals("prepay_" + orderId, JsonParser.parseString(order.get("orderStr").getAsString())
                .getAsJsonObject().get("prepayId").getAsString());
        assertEquals("WAIT_BUYER_PAY", get("apiuser/v1/order/getOrderStatus?orderId=" + orderId).get("data").getAsString());
        assertEquals(0, get("apiuser/v1/goods/findGoodsCountByUserId?token=" + token + "&goodsId=3").get("data").getAsInt());

        server.shop.markPaid(orderId);
        assertEquals("TRADE_SUCCESS", get("apiuser/v1/order/getOrderStatus?orderId=" + orderId).get("data").getAsString());
        assertEquals(1, get("apiuser/v1/goods/findGoodsCountByUserId?token=" + token + "&goodsId=3").get("data").getAsInt());
        assertFalse(get("apiuser/v1/order/getOrderStatus?orderId=MX0").get("isOk").getAsBoolean());
    }

    @Test
    public void codeOpensAndClosesTheDevicesSession() throws Exception {
        String code = text(post("apiuser/v1/code/sendCode", "{\"deviceId\":\"d1\",\"gindex\":\"g\",\"token\":null,\"type\":1}"));
        assertEquals(code, text(post("apiuser/v1/code/sendCode", "{\"deviceId\":\"d1\",\"gindex\":\"g\",\"token\":null,\"type\":0}")));
        assertFalse(post("apiuser/v1/code/sendCode", "{\"deviceId\":\"d1\",\"gindex\":\"g\",\"type\":0}").get("isOk").getAsBoolean());
    }

    // --- ad server

    @Test
    public void adServerHandsOutAnAdWhoseMediaItServes() throws Exception {
        String base = "advertisement/";
        long now = get(base + "advertisingInfo/getNowDate?").get("data").getAsLong();
        assertTrue(Math.abs(now - System.currentTimeMillis()) < 10_000);

        JsonObject ad = get(base + "advertisingInfo/getAdvertisingInfoRandom?appId=app1&platform_name=android&auth=QUJD%0A");
        assertTrue(ad.get("success").getAsBoolean());
        JsonObject d = ad.getAsJsonObject("data");
        assertEquals("0", d.get("dataStatus").getAsString());
        assertEquals(d.get("applicationNo"), get(base + "advertisingInfo/getAdvertisingInfoRandom?appId=app1&platform_name=android&auth=x")
                .getAsJsonObject("data").get("applicationNo"));
        HttpURLConnection img = (HttpURLConnection) new URL(d.get("imageVerticalUrl").getAsString()).openConnection();
        assertEquals(320, ImageIO.read(img.getInputStream()).getHeight());

        JsonObject report = call("POST", base + "v1/advertisementReport/reportInfo", "appId=app1&auth=QUJD%0A", "application/x-www-form-urlencoded");
        assertTrue(report.get("success").getAsBoolean());
        assertEquals("QUJD\n", server.ads.reports().get(0).get("auth"));
        JsonObject log = call("POST", base + "advertisingInfo/addAdvertisingLogInfo",
                "{\"appId\":\"app1\",\"logAuth\":\"{\\\"path\\\":\\\"p\\\",\\\"msg\\\":\\\"m\\\"}\"}", "application/json;charset=UTF-8");
        assertTrue(log.get("data").getAsBoolean());
        assertFalse(get(base + "advertisingInfo/getAdvertisingInfoRandom?platform_name=android").get("success").getAsBoolean());
    }

    // --- achievement server

    @Test
    public void achievementStepsUnlockPerPlayer() throws Exception {
        server.achievements.define("a1", "First", 3);
        String auth = "MAC id=\"kid-1\",ts=\"1\",nonce=\"n\",mac=\"m\"";
        assertFalse(achievement("increment", "{\"achievement_id\":\"a1\",\"steps\":2}", auth).get("unlocked").getAsBoolean());
        JsonObject done = achievement("increment", "{\"achievement_id\":\"a1\",\"steps\":1}", auth);
        assertTrue(done.get("newly_unlocked").getAsBoolean());
        assertEquals(3, done.get("current_steps").getAsInt());
        assertFalse(achievement("increment", "{\"achievement_id\":\"a1\",\"steps\":0}", "MAC id=\"kid-2\"").get("unlocked").getAsBoolean());

        JsonObject unlocked = achievement("unlock", "{\"achievement_id\":\"game_first_win\"}", auth);
        assertTrue(unlocked.get("newly_unlocked").getAsBoolean());
        assertFalse(achievement("unlock", "{\"achievement_id\":\"game_first_win\"}", auth).get("newly_unlocked").getAsBoolean());
    }

    // --- the setting

    @Test
    public void settingReplacesSchemeAndHostOnlyWhenGiven() {
        System.clearProperty(calbevan.ServerSetting.PROPERTY);
        assertEquals("https://env-api.service.example/", calbevan.ServerSetting.rewrite("https://env-api.service.example/"));
        assertEquals("service-cn.example", calbevan.ServerSetting.rewrite("service-cn.example"));
        System.setProperty(calbevan.ServerSetting.PROPERTY, Integer.toString(server.port()));
        try {
            assertEquals(server.baseUrl(), calbevan.ServerSetting.rewrite("https://env-api.service.example/"));
            assertEquals(server.baseUrl() + "advertisement/", calbevan.ServerSetting.rewrite("https://api.ads.example/advertisement/"));
            assertEquals("http://localhost:" + server.port(), calbevan.ServerSetting.rewrite("service-cn.example"));
        } finally {
            System.clearProperty(calbevan.ServerSetting.PROPERTY);
        }
    }

    private JsonObject achievement(String action, String body, String authorization) throws Exception {
        HttpURLConnection c = open("POST", "achievement/v1/" + action, "application/json");
        c.setRequestProperty("Authorization", authorization);
        return send(c, body).getAsJsonObject("data");
    }

    private static JsonObject data(JsonObject envelope) {
        assertTrue(envelope.toString(), envelope.get("isOk").getAsBoolean());
        return envelope.getAsJsonObject("data");
    }

    private static String text(JsonObject envelope) {
        assertTrue(envelope.toString(), envelope.get("isOk").getAsBoolean());
        return envelope.get("data").getAsString();
    }

    private JsonObject get(String pathAndQuery) throws Exception {
        return send(open("GET", pathAndQuery, null), null);
    }

    private JsonObject post(String path, String json) throws Exception {
        return call("POST", path, json, "application/json");
    }

    private JsonObject call(String method, String path, String body, String type) throws Exception {
        return send(open(method, path, type), body);
    }

    private HttpURLConnection open(String method, String path, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (type != null) {
            c.setRequestProperty("Content-Type", type);
            c.setDoOutput(true);
        }
        return c;
    }

    private static JsonObject send(HttpURLConnection c, String body) throws Exception {
        if (body != null) {
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return JsonParser.parseString(buf.toString(StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
