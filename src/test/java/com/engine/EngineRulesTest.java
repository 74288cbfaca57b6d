/*
 * Runs small game scripts in an Engine rooted at a temporary folder, steps its frames and reads
 * script globals back through engine.js to check rules that scripts rely on. Each test builds its
 * own Engine, and tearDown stops it, so no script or timer outlives its test. Most tests also
 * require engine.errors to stay empty, so a rule that only logs an error still fails. The rules
 * covered are action callbacks, touch listener removal, request bodies, video controls without a
 * player, and animations with little or no frame data.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.engine.openglesengine.base.GlobalData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Rules the engine's jobs rest on, through scripts as in EngineJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    /**
     * TemporaryFolder gives every test an empty root that JUnit deletes afterwards, so packed
     * images and engine files never leak between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Assigned inside each test; stays null if a test throws before building its Engine.
     */
    private Engine engine;

    @After
    public void tearDown() {
        // The null check covers a test that failed before it created the engine.
        if (engine != null) engine.stop();
    }

    @Test
    public void groupAndSequenceCallTheirFinishCallbackOnceAtTheEnd() throws Exception {
        // Three containers: box runs a group of two 20-long actions, seq runs a fade then a move
        // to x 50, and stop runs a 2000-long move followed by a move to x 300.
        engine = new Engine(tmp.getRoot(),
                "var canvas = SAL_getCanvas(0, 0, 720, 1280);\n"
                + "var box = SALContainer(100, 100);\n"
                + "SAL_addElement(canvas, box);\n"
                + "var move = SALAction({type: 'move', duration: 20, targetX: 50, targetY: 60});\n"
                + "var fade = SALAction({type: 'fade', duration: 20, opacity: 0.5});\n"
                + "var done = 0;\n"
                + "SAL_runAction(box, SALAction({type: 'group', actions: [move, fade]}), function () { done++; });\n"
                + "var seq = SALContainer(100, 100), seqX = null;\n"
                + "SAL_addElement(canvas, seq);\n"
                + "SAL_runAction(seq, SALAction({type: 'sequence', actions: [SALAction({type: 'fade', duration: 20, opacity: 0.5}),"
                + " SALAction({type: 'move', duration: 20, targetX: 50, targetY: 60})]}), function () { seqX = SAL_getElementPosX(seq); });\n"
                + "var stop = SALContainer(100, 100), stopped = 0;\n"
                + "SAL_addElement(canvas, stop);\n"
                + "SAL_runAction(stop, SALAction({type: 'sequence', actions: [SALAction({type: 'move', duration: 2000, targetX: 50, targetY: 0}),"
                + " SALAction({type: 'move', duration: 20, targetX: 300, targetY: 0})]}), function () { stopped++; });\n");
        // After two frames the stop sequence is still early in its long first move.
        engine.frames(2);
        // Stops the third container while its first step runs, so its second step has not started.
        engine.render.executeJS("SAL_stopElementAction(stop);");
        // Waits for all three callbacks: done counted, seqX recorded, stopped counted.
        engine.until(() -> engine.js("done").equals(1) && engine.js("seqX") != null && engine.js("stopped").equals(1));
        // seqX is read inside the sequence callback, so 50 shows it fired after the final move and
        // not after the first fade.
        assertEquals(50, ((Number) engine.js("seqX")).intValue());
        // Extra frames give any duplicate callback time to run before the counts are checked.
        engine.frames(3);
        assertEquals(List.of(), engine.errors);
        // The group's two children both finish, yet done is 1, so the group calls back once in
        // total.
        assertEquals(1, engine.js("done"));
        // a sequence stopped in its first step runs no later step and calls back once
        assertEquals(1, engine.js("stopped"));
        engine.render.executeJS("var stopX = SAL_getElementPosX(stop);");
        // Only the move towards x 50 was under way when stopped; reaching the 300 step would have
        // pushed x past 50.
        assertTrue(((Number) engine.js("stopX")).intValue() <= 50);
    }

    @Test
    public void touchListenersWithoutParameterGetPositionAndRemovedOnesStop() throws Exception {
        // Called before the Engine is built, so the image for that URL is already in the root when
        // the button script runs.
        Engine.packImage(tmp.getRoot(), "http://res.test/img/b.png", 64, 32);
        // kept records pos.x from each click, gone only counts calls, and gone is removed by the
        // same function reference it was added with.
        engine = new Engine(tmp.getRoot(), EngineJobsTest.BUTTON
                + "var kept = [], removed = 0;\n"
                + "function gone() { removed++; }\n"
                + "SAL_addClick(btn, function (pos) { kept.push(pos.x); });\n"
                + "SAL_addClick(btn, gone);\n"
                + "SAL_removeClick(btn, gone);\n");
        // One frame first, so the button exists on screen before the tap.
        engine.frames(1);
        EngineJobsTest.tap(110, 205);
        engine.frames(1);
        // Joining turns the array into a string, so engine.js returns a value comparable with
        // "110".
        engine.render.executeJS("kept = kept.join(',');");
        // A single "110" shows the listener ran once and received the tap's x in game coordinates.
        assertEquals("110", engine.js("kept"));
        // Zero shows the removed listener no longer fires.
        assertEquals(0, engine.js("removed"));
    }

    @Test
    public void requestSendsArrayBodyAsJson() throws Exception {
        // try-with-resources shuts the server down even when an assertion fails.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"ok\": 1}"));
            // Port 0 on the loopback address lets the OS pick a free port; server.url then
            // includes it.
            server.start(java.net.InetAddress.getLoopbackAddress(), 0);
            engine = new Engine(tmp.getRoot(),
                    "var ok = null;\n"
                    + "SAL_request('" + server.url("/save") + "', 'POST', 'json', function (status, body) { ok = body.ok; },"
                    + " ['a', {b: 1}, 2], {'Content-Type': 'application/json'});\n");
            // ok becomes a number only after the 'json' response type has parsed the body and the
            // callback has run.
            engine.until(() -> engine.js("ok") instanceof Integer);
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            // The array is sent as compact JSON with no spaces, its order and nested object kept.
            assertEquals("[\"a\",{\"b\":1},2]", request.getBody().readUtf8());
            assertEquals(1, engine.js("ok"));
        }
    }

    @Test
    public void decoderModeVideoTakesControlsWithoutPlayer() throws Exception {
        // Every video control is called on a video made with SALVideo(true), including play, seek
        // and a time query.
        engine = new Engine(tmp.getRoot(),
                "var video = SALVideo(true);\n"
                + "SAL_playVideo(video, '', 0.5, 'false');\n"
                + "SAL_setVideoVolume(video, 0.2);\n"
                + "SAL_setVideoLoop(video, 'true');\n"
                + "SAL_videoSeekTo(video, 100);\n"
                + "var time = SAL_getVideoTimeInfo(video);\n"
                + "SAL_stopVideo(video);\n");
        // Passing means none of those calls logged an error.
        assertEquals(List.of(), engine.errors);
    }

    @Test
    public void loopAndRoundAnimationsWithoutFramesToCycleKeepDrawing() throws Exception {
        // The first animation loops with a single empty frame.
        engine = new Engine(tmp.getRoot(),
                "var canvas = SAL_getCanvas(0, 0, 720, 1280);\n"
                + "SAL_addElement(canvas, SALAnimation(JSON.stringify({width: 64, height: 64, loop: 2, frames: [[]]})));\n");
        engine.frames(3);
        // The second one has loop 1 and no frames at all.
        engine.render.executeJS(
                "SAL_addElement(canvas, SALAnimation(JSON.stringify({width: 64, height: 64, loop: 1, frames: []})));");
        engine.frames(3);
        // Read after both animations have been drawn for three frames, so neither was removed
        // while drawing.
        assertEquals(2, GlobalData.eg.getElementList().size());
        assertEquals(List.of(), engine.errors);
    }
}
