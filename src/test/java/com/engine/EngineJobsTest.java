/*
 * Tests the engine end to end under Robolectric. A test packs any images it needs with
 * Engine.packImage, builds an Engine around its script, then drives frames with frames or until.
 * Results come back from script globals via js, from the host proxy's recorded errors and
 * callbacks, or from GlobalData's display tree. Network jobs talk to a MockWebServer bound to
 * loopback. tearDown stops the engine after each test, and the storage test also clears the
 * EngineEncryption singleton it keys.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.eclipsesource.v8.V8Object;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.display.BaseObject;
import com.engine.openglesengine.display.Button;
import com.engine.openglesengine.display.ContainerLogic;
import com.engine.openglesengine.display.Graphic;
import com.engine.openglesengine.display.Sprite;
import com.engine.openglesengine.display.TextField;
import com.engine.openglesengine.event.TouchObject;
import com.engine.openglesengine.tool.EngineEncryption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;

/** The engine's jobs, each through a script the runtime runs and the frames MyRender draws. */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
    /**
     * A fresh directory per test serves as the resource, common and save path.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Engine engine;

    @After
    public void tearDown() {
        // Skipped when no Engine was built, for instance after packImage threw.
        if (engine != null) engine.stop();
    }

    @Test
    public void scriptBuildsDisplayTree() throws Exception {
        // Stored before the engine starts, so the script's sprite and button find the image as an
        // already downloaded file.
        Engine.packImage(tmp.getRoot(), "http://res.test/img/a.png", 64, 32);
        // The canvas gets two children, box then a graphic, and box gets three in order: text,
        // sprite, button; the index checks below rely on this order.
        engine = new Engine(tmp.getRoot(),
                "var canvas = SAL_getCanvas(0, 0, 720, 1280);\n"
                + "var box = SALContainer(400, 300);\n"
                + "SAL_addElement(canvas, box);\n"
                + "SAL_setPosition(box, 10, 20);\n"
                + "SAL_addElement(box, SALText('hello', 0));\n"
                + "var loaded = false;\n"
                + "var sprite = SALSprite('http://res.test/img/a.png', function () { loaded = true; }, function () { loaded = 'failed'; });\n"
                + "SAL_addElement(box, sprite);\n"
                + "SAL_addElement(box, SALButton('http://res.test/img/a.png', 'http://res.test/img/a.png', ''));\n"
                + "SAL_addElement(canvas, SALGraphic(0, [5, 6, 70, 80], SALColor(255, 0, 0, 255)));\n");
        engine.frames(2);

        // Any errorCatch call reaching the host proxy lands in errors, so an empty list means no
        // script error was reported.
        assertEquals(List.of(), engine.errors);
        List<BaseObject> top = GlobalData.eg.getElementList();
        assertEquals(2, top.size());
        ContainerLogic box = (ContainerLogic) top.get(0);
        // 10 comes from SAL_setPosition(box, 10, 20); delta 0 demands an exact float.
        assertEquals(10f, box.getX(), 0);
        assertTrue(top.get(1) instanceof Graphic);
        List<BaseObject> children = box.getElementList();
        assertEquals(3, children.size());
        assertTrue(children.get(0) instanceof TextField);
        Sprite sprite = (Sprite) children.get(1);
        // 64 matches the packed PNG's width, so the sprite took its size from the stored image.
        assertEquals(64, sprite.getWidth());
        // A failed load would have set loaded to the string 'failed' instead.
        assertEquals(Boolean.TRUE, engine.js("loaded"));
        assertTrue(children.get(2) instanceof Button);
    }

    /**
     * Shared prefix: a button at (100, 200) on a full-screen canvas using b.png, which each test
     * must pack first.
     */
    static final String BUTTON = "var canvas = SAL_getCanvas(0, 0, 720, 1280);\n"
            + "var btn = SALButton('http://res.test/img/b.png', 'http://res.test/img/b.png', '');\n"
            + "SAL_addElement(canvas, btn);\n"
            + "SAL_setPosition(btn, 100, 200);\n";

    /**
     * Queues a down then an up at one point; callers draw a frame afterwards before checking the
     * handler.
     */
    static void tap(int x, int y) {
        TouchObject.getInstance().AddTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        TouchObject.getInstance().AddTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void buttonClickReachesHandlerWithParameter() throws Exception {
        Engine.packImage(tmp.getRoot(), "http://res.test/img/b.png", 64, 32);
        engine = new Engine(tmp.getRoot(), BUTTON
                + "var clicked = null;\n"
                + "SAL_addClick(btn, function (param, pos) { clicked = param + '@' + pos.x + ',' + pos.y; }, 'start');\n");
        engine.frames(1);
        // (120, 210) lies inside the 64×32 button placed at (100, 200): 20 pixels right of and 10
        // below its corner.
        tap(120, 210);
        engine.frames(1);
        // The handler joins 'start' from SAL_addClick with the touch position: 'start' + '@' +
        // '120,210'.
        assertEquals("start@120,210", engine.js("clicked"));
    }

    @Test
    public void buttonResetWithOneImagePathShowsThatImage() throws Exception {
        Engine.packImage(tmp.getRoot(), "http://res.test/img/b.png", 64, 32);
        // b.png (64×32) and c.png (48×24) differ in size, so the button's dimensions show which
        // image it displays.
        Engine.packImage(tmp.getRoot(), "http://res.test/img/c.png", 48, 24);
        engine = new Engine(tmp.getRoot(), BUTTON
                + "SAL_resetElement(btn, 'http://res.test/img/c.png');\n");
        engine.frames(2);
        // Index 0, because the button is the only element added to the canvas.
        Button button = (Button) GlobalData.eg.getElementList().get(0);
        assertEquals(48, button.getWidth());
        assertEquals(24, button.getHeight());
    }

    @Test
    public void spriteReloadOfMissingImageReportsNoSuccess() throws Exception {
        // try-with-resources shuts the server down even when an assertion fails.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(404));
            // Two 404s, one answering the first load and one the reload.
            server.enqueue(new MockResponse().setResponseCode(404));
            // Port 0 picks a free loopback port, which url() then includes.
            server.start(java.net.InetAddress.getLoopbackAddress(), 0);
            String url = server.url("/img/none.png").toString();
            engine = new Engine(tmp.getRoot(),
                    "var ok = 0, failed = 0;\n"
                    + "var sprite = SALSprite('" + url + "', function () { ok++; }, function () { failed++; });\n");
            // until gives up after 5 s, in which case the final assertions report the missing
            // failure.
            engine.until(() -> engine.js("failed").equals(1));
            engine.render.executeJS("SAL_resetElement(sprite, '" + url + "');");
            engine.until(() -> engine.js("failed").equals(2));
            // ok stays 0 because neither the load nor the reload reports success.
            assertEquals(0, engine.js("ok"));
            assertEquals(2, engine.js("failed"));
        }
    }

    @Test
    public void timersFireAcrossFramesAndClearedOneStops() throws Exception {
        // iv clears itself on its third tick, the 200 ms and 0 ms timeouts each fire once, and the
        // 0 ms interval keeps firing.
        engine = new Engine(tmp.getRoot(),
                "var ticks = 0, once = 0, soon = 0, every = 0;\n"
                + "var iv = SAL_setInterval(function () { ticks++; if (ticks == 3) SAL_clearInterval(iv); }, 10);\n"
                + "SAL_setTimeout(function () { once++; }, 200);\n"
                + "SAL_setTimeout(function () { soon++; }, 0);\n"
                + "SAL_setInterval(function () { every++; }, 0);\n");
        engine.frames(1);
        // One frame in, the 200 ms timeout cannot have fired yet.
        assertEquals(0, engine.js("once"));
        engine.until(() -> engine.js("once").equals(1) && engine.js("ticks").equals(3));
        // 40 ms spans four of iv's 10 ms periods, so an interval still running would tick again in
        // the next frames.
        Thread.sleep(40);
        engine.frames(3);
        // Still 3, so clearing iv from inside its own callback stopped it.
        assertEquals(3, engine.js("ticks"));
        assertEquals(1, engine.js("once"));
        assertEquals(1, engine.js("soon"));
        // Only a lower bound, since how many frames until drew depends on timing.
        assertTrue((Integer) engine.js("every") >= 3);
    }

    @Test
    public void storageWritesReadsListsAndRemovesEncryptedSave() throws Exception {
        // the app never sets the save key; the test sets one through the engine's own initKey
        EngineEncryption.getInstance().initKey("test-key", tmp.getRoot() + "/keys.txt", "test");
        // try/finally so the reset below also runs when storageJob fails.
        try {
            storageJob();
        } finally {
            // initKey fills a static singleton; clearing instance keeps the test key from reaching
            // later tests.
            java.lang.reflect.Field instance = EngineEncryption.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void storageJob() throws Exception {
        // The assertions follow construction with no frames drawn, so these storage callbacks are
        // expected to have run during the script itself.
        engine = new Engine(tmp.getRoot(),
                "var saved = false, text = null, before = null, after = null;\n"
                + "SAL_setStorage('slot1', 'level=3;gold=120', function () { saved = true; });\n"
                + "SAL_getStorage('slot1', function (t) { text = t; });\n"
                + "SAL_getStorageInfo(function () { before = Array.prototype.join.call(arguments, '|'); });\n");
        assertEquals(List.of(), engine.errors);
        // The save lands under savePath as the slot name plus "_en".
        File save = new File(tmp.getRoot(), "SaveLoad_1/slot1_en");
        assertTrue(save.isFile());
        // The stored bytes must differ from the plain text, since the save is written encrypted
        // with the test key.
        assertNotEquals("level=3;gold=120", new String(Files.readAllBytes(save.toPath()), StandardCharsets.UTF_8));
        assertEquals(true, engine.js("saved"));
        assertEquals("level=3;gold=120", engine.js("text"));
        // Joining getStorageInfo's arguments with '|' gives 'slot1' when that is the only save.
        assertEquals("slot1", engine.js("before"));
        // Listing runs inside the remove callback, so it sees the state after removal.
        engine.render.executeJS("SAL_removeStorage('slot1', function () {"
                + " SAL_getStorageInfo(function () { after = Array.prototype.join.call(arguments, '|'); }); });");
        assertFalse(save.exists());
        // No saves left: joining zero arguments gives an empty string.
        assertEquals("", engine.js("after"));
    }

    @Test
    public void requestGetsBodyFromLoopbackServer() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("hello from server"));
            server.start(java.net.InetAddress.getLoopbackAddress(), 0);
            engine = new Engine(tmp.getRoot(),
                    "var got = null;\n"
                    + "SAL_request('" + server.url("/data") + "', 'GET', 'text', function (status, body) { got = status + ':' + body; });\n");
            // Frames are drawn until the callback has stored a string, at most 5 s.
            engine.until(() -> engine.js("got") instanceof String);
            // Status and body joined by ':'; 200 is MockResponse's default code.
            assertEquals("200:hello from server", engine.js("got"));
            assertEquals("/data", server.takeRequest().getPath());
        }
    }

    @Test
    public void requestGetsBinaryBodyOfUnknownLengthUnchanged() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Sent in 2-byte chunks, the body has no Content-Length, and 0x89 and 0xFF are not
            // valid UTF-8 text on their own.
            server.enqueue(new MockResponse().setChunkedBody(new okio.Buffer().write(new byte[]{(byte) 0x89, 'P', (byte) 0xFF, 0}), 2));
            server.start(java.net.InetAddress.getLoopbackAddress(), 0);
            engine = new Engine(tmp.getRoot(),
                    "var got = null;\n"
                    + "SAL_request('" + server.url("/bin") + "', 'GET', 'binary', function (status, body) {"
                    + " got = status + ':' + Array.prototype.join.call(new Uint8Array(body), ','); });\n");
            engine.until(() -> engine.js("got") instanceof String);
            // Uint8Array reads each byte unsigned, so (byte) 0x89 and (byte) 0xFF show as 137 and
            // 255, not negative.
            assertEquals("200:137,80,255,0", engine.js("got"));
        }
    }

    @Test
    public void uploadPutsTheStoredCaptureAndReportsTheResponseCode() throws Exception {
        // The capture sits under savePath, and the script names it relative to that:
        // 'Cap1/shot.png'.
        File capture = new File(tmp.getRoot(), "SaveLoad_1/Cap1/shot.png");
        capture.getParentFile().mkdirs();
        Files.write(capture.toPath(), new byte[]{1, 2, 3});
        try (MockWebServer server = new MockWebServer()) {
            // 201 rather than the default 200, so the reported code must come from this response.
            server.enqueue(new MockResponse().setResponseCode(201));
            server.start(java.net.InetAddress.getLoopbackAddress(), 0);
            engine = new Engine(tmp.getRoot(),
                    "var code = null;\n"
                    + "SAL_uploadImage('" + server.url("/up") + "', {method: 'put'}, 'Cap1/shot.png', function (c) { code = c; });\n");
            engine.until(() -> engine.js("code") != null);
            // A bounded wait, so a request that never arrives fails the test instead of hanging
            // it.
            RecordedRequest request = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
            // The lowercase 'put' option becomes the PUT method.
            assertEquals("PUT", request.getMethod());
            // 3 equals the three bytes written to the capture file.
            assertEquals(3, request.getBodySize());
            assertEquals(201, engine.js("code"));
        }
    }

    @Test
    public void hostCallbackReachesScriptOnNextFrame() throws Exception {
        engine = new Engine(tmp.getRoot(),
                "var login = null;\n"
                + "SAL_Login(function (ok, data) { login = ok + ':' + data.user; });\n");
        // The first InteractCallback the engine handed the host, here the one from SAL_Login;
        // calling it acts as the host's answer, with _result_ as the ok flag.
        engine.hostCallbacks.get(0).callback(new JSONObject("{\"_result_\": true, \"user\": \"neo\"}"));
        // Straight after the host answers, login is still null: delivery waits for a frame.
        assertNull(engine.js("login"));
        engine.frames(1);
        // ok comes from _result_ and data.user from the same JSON object.
        assertEquals("true:neo", engine.js("login"));
    }

    @Test
    public void scriptErrorInFrameReachesErrorCatch() throws Exception {
        engine = new Engine(tmp.getRoot(),
                "var frame = 0;\n"
                + "SAL_globalUpdate(SAL_getCanvas(0, 0, 720, 1280), function () { frame++; if (frame == 2) missingFunction(); });\n");
        // Of these three frames only the second calls the undefined missingFunction.
        engine.frames(3);
        assertEquals(1, engine.errors.size());
        // The error text doubles as the assertion message, so a failure prints it.
        assertTrue(engine.errors.get(0), engine.errors.get(0).contains("missingFunction"));
        // frame reaches 3, so the update kept running after the frame that threw.
        assertEquals(3, engine.js("frame"));
    }
}
