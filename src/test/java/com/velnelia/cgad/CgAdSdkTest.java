/*
 * Runs the ad SDK end to end under Robolectric against a MockWebServer. The server's dispatcher
 * records each request and answers the server-date, random-ad, report, log and media paths from
 * volatile switches that a test can flip. setUp resets the SDK's static state, starts the init
 * content provider and points the SDK at the server's port through a system property. It also
 * registers init and watch listeners that append each callback to a shared list. Tests then start
 * work through the JS bridge or the SDK, poll with waitFor while draining the main looper, and
 * check the callbacks, the player's views and the recorded requests. Each report's auth parameter
 * is read back with the RSA private key whose public half was handed to the config.
 */
package com.velnelia.cgad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnelia.cgad.ad.data.CgAdDetail;
import com.velnelia.cgad.ad.listener.CgAdInitListener;
import com.velnelia.cgad.ad.listener.CgAdWatchListener;
import com.velnelia.cgad.collection.DataCollectionHelper;
import com.velnelia.cgad.config.CgAdSdkConfig;
import com.velnelia.cgad.js.CgAdJsInterface;
import com.velnelia.cgad.js.CgAdWebView;
import com.velnelia.cgad.net.HttpUtil;
import com.velnelia.cgad.player.CgAdBasePlayActivity;
import com.velnelia.cgad.player.CgAdPortraitScapePlayActivity;
import com.velnelia.cgad.util.CgGsonUtil;
import com.velnelia.cgad.util.CgInitContentProvider;
import com.velnelia.cgad.util.DataPersistenceUtil;
import com.velnelia.cgad.util.SharePreferenceUtil;
import com.velnelia.cgad.util.TimeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The ad SDK's jobs against a loopback ad server: init, the player opened from JS, the events
 * and the kept reports.
 */
@RunWith(RobolectricTestRunner.class)
public class CgAdSdkTest {
    /**
     * The jump address of every served ad; the download-click test expects a view intent for
     * exactly this string.
     */
    private static final String JUMP = "https://shop.example/game";
    /** A red 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
    /**
     * Filled only while null, so the RSA pair made in setUp is reused for as long as this class
     * stays loaded. The public half is given to the config as Base64, and decrypt uses the private
     * half.
     */
    private static KeyPair keys;

    private MockWebServer server;
    /**
     * MockWebServer's dispatcher thread writes to this list while the test thread reads it, hence
     * the copy-on-write list; requestsTo and reports filter it.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Listener callbacks in arrival order. Tests compare the whole list, so an extra or repeated
     * callback fails them.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The dispatcher reads these switches on its own thread, hence volatile. A test sets them
     * before the SDK makes the request they should affect.
     */
    private volatile boolean adFails;
    private volatile int reportStatus = 200;
    private volatile int mediaStatus = 200;
    /**
     * Empty unless a test sets one, so by default the ad has empty video, vertical image and music
     * addresses, and only its horizontal and download images point at the server.
     */
    private volatile String videoUrl = "";
    private volatile String imageVerticalUrl = "";
    private volatile String musicUrl = "";
    private Application app;
    private CgAdWebView webView;

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        // Clears process-wide statics left by an earlier test: the SDK singleton, the cached
        // preferences holder and the time offset.
        CgAdSdk.mSdk = null;
        SharePreferenceUtil.share = null;
        TimeHelper.timeOffset = 0;
        app = RuntimeEnvironment.getApplication();
        // as MxApplication does at start: the device id in the reports goes through ContextSource
        if (calbevan.ContextSource.getApplication() == null) calbevan.ContextSource.setApplication(app);
        // Robolectric starts no manifest providers; start the declared one as Android would.
        ProviderInfo provider = app.getPackageManager().resolveContentProvider("com.lanvilia.alone.CgInitContentProvider", 0);
        // Fails setUp at once if the declared authority resolves to a different class than the
        // provider the SDK ships.
        assertEquals(CgInitContentProvider.class.getName(), provider.name);
        Robolectric.buildContentProvider(CgInitContentProvider.class).create(provider);
        server = new MockWebServer();
        // Paths are matched by prefix, so query strings do not matter. Any path that is not listed
        // gets 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath();
                if (path.startsWith("/advertisement/advertisingInfo/getNowDate")) {
                    // The server date is the test machine's current time in milliseconds.
                    return json("{\"success\":true,\"data\":" + System.currentTimeMillis() + "}");
                } else if (path.startsWith("/advertisement/advertisingInfo/getAdvertisingInfoRandom")) {
                    // With adFails set, the ad request answers 500 instead of an ad.
                    return adFails ? new MockResponse().setResponseCode(500) : json("{\"success\":true,\"data\":" + adJson() + "}");
                } else if (path.startsWith("/advertisement/v1/advertisementReport/reportInfo")) {
                    return reportStatus == 200 ? json("{\"success\":true,\"data\":\"ok\"}") : new MockResponse().setResponseCode(reportStatus);
                } else if (path.startsWith("/advertisement/advertisingInfo/addAdvertisingLogInfo")) {
                    return json("{\"success\":true,\"data\":true}");
                } else if (path.startsWith("/media/")) {
                    // Every /media/ path gets the same PNG bytes whatever its extension; video
                    // playback is described to ShadowMediaPlayer separately.
                    return mediaStatus == 200 ? new MockResponse().setBody(new Buffer().write(Base64.getDecoder().decode(PNG))) : new MockResponse().setResponseCode(mediaStatus);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Publishes the server's port through the system property, which is how the SDK's requests
        // reach this server here; tearDown clears it.
        System.setProperty(calbevan.ServerSetting.PROPERTY, String.valueOf(server.getPort()));
        webView = new CgAdWebView(app);
        // The app id and secret set here are the ones the reports are checked against. JS init in
        // the first test passes its own pair instead.
        CgAdSdk.getInstance().getConfig()
                .setWebView(webView)
                .setAppId("app1")
                .setAppSecret("secret1")
                .setPublicKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                .setLibName("js")
                .setCgAdInitListener(new CgAdInitListener() {
                    @Override
                    public void initSuccess() {
                        calls.add("initSuccess");
                    }

                    @Override
                    public void initFail(String msg) {
                        calls.add("initFail " + msg);
                    }
                })
                .setCgAdWatchListener(new CgAdWatchListener() {
                    @Override
                    public void watchAdSuccess(String code) {
                        calls.add("watchAdSuccess " + code);
                    }

                    @Override
                    public void watchAdFail(String code, String msg) {
                        calls.add("watchAdFail " + code + " " + msg);
                    }

                    @Override
                    public void loadFail(String code) {
                        calls.add("loadFail " + code);
                    }
                });
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(calbevan.ServerSetting.PROPERTY);
        server.shutdown();
    }

    /**
     * Ad number 7 and application number 12 are what the tests assert on, and overTime "3" is the
     * countdown the close-button tests wait past. The three switchable addresses are read at each
     * call, so a change takes effect for the next ad fetched.
     */
    private String adJson() {
        return "{\"advertisingNo\":7,\"advertisingName\":\"farm\",\"videoHorizontalUrl\":\"" + videoUrl + "\","
                + "\"imageHorizontalUrl\":\"" + server.url("/media/h.png") + "\",\"imageVerticalUrl\":\"" + imageVerticalUrl + "\","
                + "\"backgroundMusicUrl\":\"" + musicUrl + "\","
                + "\"imageDownloadUrl\":\"" + server.url("/media/d.png") + "\",\"jumpAddress\":\"" + JUMP + "\","
                + "\"overTime\":\"3\",\"closeType\":\"1\",\"muteType\":\"1\",\"applicationNo\":12,\"dataStatus\":\"0\"}";
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * The object the SDK registered on the web view under its bridge key; calling it stands in for
     * page JavaScript.
     */
    private CgAdJsInterface bridge() {
        return (CgAdJsInterface) shadowOf(webView).getJavascriptInterface(CgAdJsInterface.KEY_OF_CG_AD_JS_BRIDGE);
    }

    /**
     * Checks first, so a condition that already holds returns at once. Otherwise it sleeps 20 ms
     * and idles the main looper so posted callbacks run, failing with "timed out" after 10
     * seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Prefixes "/advertisement/" so callers pass only the rest of the path. For example,
     * "advertisingInfo/getNowDate" matches "/advertisement/advertisingInfo/getNowDate?..."
     * whatever the query.
     */
    private List<RecordedRequest> requestsTo(String path) {
        List<RecordedRequest> list = new ArrayList<>();
        for (RecordedRequest request : requests) {
            if (request.getPath().startsWith("/advertisement/" + path)) {
                list.add(request);
            }
        }
        return list;
    }

    /** Undoes HttpUtil.paramEncrypt with the private key. */
    private static JsonObject decrypt(String auth) throws Exception {
        // The auth value arrives URL-encoded Base64, and the MIME decoder tolerates line breaks in
        // it. With a 1024-bit key each RSA block is 128 bytes, so a 256-byte payload is decrypted
        // as two blocks whose plaintexts are joined and parsed as one JSON object.
        byte[] bytes = Base64.getMimeDecoder().decode(URLDecoder.decode(auth, "UTF-8"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i += 128) {
            out.write(cipher.doFinal(bytes, i, 128));
        }
        return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
    }

    /**
     * Returns the first raw value for the name, still URL-encoded, or null when the name is
     * absent; decrypt does its own URL decoding.
     */
    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The system_param of every report the server received, in order. */
    private List<JsonObject> reports() throws Exception {
        List<JsonObject> list = new ArrayList<>();
        for (RecordedRequest request : requestsTo("v1/advertisementReport/reportInfo")) {
            // Reads a clone so the recorded body is not consumed, which lets reports() run again
            // on each waitFor poll.
            String body = request.getBody().clone().readUtf8();
            // Every report must carry appId app1 in the clear besides its encrypted payload.
            assertEquals("app1", param(body, "appId"));
            list.add(decrypt(param(body, "auth")).getAsJsonObject("system_param"));
        }
        return list;
    }

    private boolean reported(String event) throws Exception {
        for (JsonObject report : reports()) {
            if (report.get("$event").getAsString().equals(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps reported so it can be used in a BooleanSupplier, which cannot throw checked
     * exceptions.
     */
    private boolean eventReported(String event) {
        try {
            return reported(event);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<CgAdPortraitScapePlayActivity> playerController(String code) {
        // Takes the next intent started from the application, so each call consumes one player
        // launch. openAdPage("3") must yield the portrait player, the returned code and game index
        // 3.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CgAdPortraitScapePlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(code, intent.getStringExtra(CgAdBasePlayActivity.KEY_OF_PARAM_REQUEST_CODE));
        assertEquals(3, intent.getIntExtra(CgAdBasePlayActivity.KEY_OF_PARAM_GAME_INDEX, -1));
        // Returns the controller before create, so a caller can drive the lifecycle step by step.
        return Robolectric.buildActivity(CgAdPortraitScapePlayActivity.class, intent);
    }

    private CgAdBasePlayActivity openPlayer(String code) throws Exception {
        // setup runs the activity through create, start and resume.
        return playerController(code).setup().get();
    }

    @Test
    public void jsInitFetchesAnAdWithRsaAuthAndKeepsTheAppNumber() throws Exception {
        // Passes an app id and secret that differ from the config's, so the assertions below show
        // that the JS pair is the one used.
        bridge().cgAdInit("app2", "secret2", null);

        waitFor(() -> calls.contains("initSuccess"));
        assertEquals(12, CgAdSdk.getInstance().getConfig().getAppNo());
        // Exactly one server-date request is expected for this init.
        waitFor(() -> requestsTo("advertisingInfo/getNowDate").size() == 1);
        String query = requestsTo("advertisingInfo/getAdvertisingInfoRandom").get(0).getRequestUrl().encodedQuery();
        assertEquals("app2", param(query, "appId"));
        assertEquals("android", param(query, "platform_name"));
        // The secret travels only inside the RSA-encrypted auth parameter.
        assertEquals("secret2", decrypt(param(query, "auth")).get("appSecret").getAsString());
    }

    @Test
    public void aBadPublicKeyFailsInitAndSendsNoAdRequest() throws Exception {
        // Not decodable as a key, so preparing the encrypted auth fails.
        CgAdSdk.getInstance().getConfig().setPublicKey("not a key");

        CgAdSdk.getInstance().init();

        waitFor(() -> !calls.isEmpty());
        // The server date is still requested before the failure.
        waitFor(() -> !requestsTo("advertisingInfo/getNowDate").isEmpty());
        // nothing more may follow the failure: give it the time to, then look
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback, so no initSuccess or second failure may follow.
        assertEquals(List.of("initFail init config error"), calls);
        assertTrue(requestsTo("advertisingInfo/getAdvertisingInfoRandom").isEmpty());
    }

    @Test
    public void aVideoAdWatchedToTheEndReportsSuccessToJs() throws Exception {
        videoUrl = server.url("/media/v.mp4").toString();
        // Playback is simulated: MediaInfo(30000, 0) is a 30-second clip with no preparation
        // delay, so the player starts as soon as the ad arrives.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(30000, 0));

        String code = bridge().openAdPage("3");
        CgAdBasePlayActivity activity = openPlayer(code);

        waitFor(() -> activity.currentCgAdDetail != null && activity.mediaPlayer.isPlaying());
        assertEquals(7, activity.currentCgAdDetail.getAdvertisingNo());
        waitFor(() -> eventReported(DataCollectionHelper.EVENT_TYPE_PLAY));
        // The first report belongs to the play event of ad 7.
        assertEquals(7, reports().get(0).get("$ad_id").getAsInt());
        // The close button stays hidden while the countdown runs.
        assertEquals(View.INVISIBLE, activity.imgClose.getVisibility());

        // Four seconds of main-looper time passes the ad's overTime of "3", after which the close
        // button is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, activity.imgClose.getVisibility());
        activity.imgClose.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(List.of("watchAdSuccess " + code), calls);
        // The SDK tells the page through loadUrl with a javascript: address carrying the request
        // code.
        assertEquals("javascript:watchAdSuccess(" + code + ")", shadowOf(webView).getLastLoadedUrl());
        waitFor(() -> eventReported(DataCollectionHelper.EVENT_TYPE_CLOSE_PLAY));
    }

    @Test
    public void aVideoStillPreparingWhenThePlayerPausesStartsOnlyOnResume() throws Exception {
        videoUrl = server.url("/media/v.mp4").toString();
        // A 500 ms preparation delay keeps the video preparing when the player pauses.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(30000, 500));
        ActivityController<CgAdPortraitScapePlayActivity> player = playerController(bridge().openAdPage("3")).setup();
        CgAdBasePlayActivity activity = player.get();
        waitFor(() -> activity.currentCgAdDetail != null);

        // Idling one second lets preparation finish while paused; the video must not start then.
        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.mediaPlayer.isPlaying());

        player.resume();
        // Resume is what starts the prepared video.
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void leavingBeforeAnImageAdWithMusicArrivesDoesNotCrash() throws Exception {
        musicUrl = server.url("/media/m.mp3").toString();

        // Runs the whole lifecycle down to destroy without letting the ad arrive first. The test
        // passes if nothing throws and the play report is still sent afterwards.
        playerController(bridge().openAdPage("3")).create().start().resume().pause().stop().destroy();

        waitFor(() -> eventReported(DataCollectionHelper.EVENT_TYPE_PLAY));
    }

    @Test
    public void theCachedStillImageIsShownWhenALaterDownloadOfItFails() throws Exception {
        // Only the vertical image gets an address, so this is a still-image ad.
        imageVerticalUrl = server.url("/media/p.png").toString();
        CgAdBasePlayActivity first = openPlayer(bridge().openAdPage("3"));
        // The cached file for that address must be filled by the first open before the download is
        // made to fail.
        File cached = HttpUtil.getFileByUrl(imageVerticalUrl);
        waitFor(() -> cached.length() > 0);
        first.onBackPressed();
        // From here every media download answers 404.
        mediaStatus = 404;

        CgAdBasePlayActivity activity = openPlayer(bridge().openAdPage("3"));
        // Waits until the vertical image has been requested four times in all, counting the first
        // open's successful download.
        waitFor(() -> requests.stream().filter(r -> r.getPath().equals("/media/p.png")).count() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(View.VISIBLE, activity.imgClose.getVisibility());
        // The image view still has a drawable, which can only come from the cached file.
        assertNotNull(activity.shadowView.getDrawable());
    }

    @Test
    public void closingBeforeTheCountdownEndsReportsFailure() throws Exception {
        // Opened through the SDK directly rather than the bridge; the same player intent is
        // expected.
        String code = CgAdSdk.getInstance().openAdPage("3");
        CgAdBasePlayActivity activity = openPlayer(code);
        waitFor(() -> activity.currentCgAdDetail != null);

        // Backing out before the countdown ends counts as not watched long enough.
        activity.onBackPressed();

        String msg = app.getString(R.string.watch_not_enough_time);
        assertEquals(List.of("watchAdFail " + code + " " + msg), calls);
        // The failure message is passed to the page as a quoted second argument.
        assertEquals("javascript:watchAdFail(" + code + ",\"" + msg + "\")", shadowOf(webView).getLastLoadedUrl());
        waitFor(() -> eventReported(DataCollectionHelper.EVENT_TYPE_CLOSE_PLAY));
    }

    @Test
    public void aLoadFailureReportsFailureNotSuccess() throws Exception {
        adFails = true;
        String code = bridge().openAdPage("3");
        CgAdBasePlayActivity activity = openPlayer(code);

        // A toast is the first visible sign that the ad failed to load.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Two more seconds of looper time let the player finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(activity.isFinishing());
        assertEquals(List.of("loadFail " + code), calls);
        // The page still learns of the failure through watchAdFail, with the code first.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:watchAdFail(" + code + ","));
    }

    @Test
    public void theDownloadImageOfAnImageAdOpensTheAdAddress() throws Exception {
        // Installs a package with label Browser and version 9.1. Every report sent in this test
        // must name that browser and version.
        PackageInfo browserPackage = new PackageInfo();
        browserPackage.packageName = "com.example.browser";
        browserPackage.versionName = "9.1";
        browserPackage.applicationInfo = new ApplicationInfo();
        browserPackage.applicationInfo.packageName = "com.example.browser";
        browserPackage.applicationInfo.nonLocalizedLabel = "Browser";
        shadowOf(app.getPackageManager()).installPackage(browserPackage);
        // a browser's filter asks for an http address
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);

        String code = bridge().openAdPage("3");
        CgAdBasePlayActivity activity = openPlayer(code);
        waitFor(() -> activity.imgDownload.getVisibility() == View.VISIBLE && activity.shadowView.getDrawable() != null);
        waitFor(() -> eventReported(DataCollectionHelper.EVENT_TYPE_PLAY));

        // Clicking the download image must open the jump address through a chooser and send a
        // click report.
        activity.imgDownload.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(JUMP, view.getDataString());
        waitFor(() -> eventReported(DataCollectionHelper.EVENT_TYPE_CLICK_AD));
        for (JsonObject report : reports()) {
            assertEquals("Browser", report.get("$browser").getAsString());
            assertEquals("9.1", report.get("$browser_version").getAsString());
        }
    }

    @Test
    public void aFailedReportIsKeptAndSentAgainAtTheNextInit() throws Exception {
        reportStatus = 500;
        CgAdDetail ad = CgGsonUtil.fromJson(adJson(), CgAdDetail.class);

        // Reports a play of 5000 ms out of 30000 ms directly, with no player, while the report
        // path answers 500.
        DataCollectionHelper.dataUpload(DataCollectionHelper.EVENT_TYPE_PLAY, 3, ad, 5000, 30000);

        // The failed report is kept in the persisted upload list after the one attempt the server
        // saw.
        waitFor(() -> DataPersistenceUtil.getAllCacheUploadList().size() == 1);
        assertEquals(1, requestsTo("v1/advertisementReport/reportInfo").size());
        reportStatus = 200;

        // A later init sends the kept report again and empties the list.
        CgAdSdk.getInstance().init();

        waitFor(() -> DataPersistenceUtil.getAllCacheUploadList().isEmpty());
        List<JsonObject> reports = reports();
        assertEquals(2, reports.size());
        assertEquals(DataCollectionHelper.EVENT_TYPE_PLAY, reports.get(1).get("$event").getAsString());
        // 5000 ms is resent as a whole 5 seconds.
        assertEquals(5, reports.get(1).get("$watch_second").getAsInt());
        // The resend leaves the configured app id as it was.
        assertEquals("app1", CgAdSdk.getInstance().getConfig().getAppId());
    }
}
