package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.display.BaseObject;
import com.engine.openglesengine.display.Button;
import com.engine.openglesengine.display.ContainerLogic;
import com.engine.openglesengine.display.Graphic;
import com.engine.openglesengine.display.Sprite;
import com.engine.openglesengine.display.TextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The engine's jobs, each through a script the runtime runs and the frames MyRender draws. */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Engine engine;

    @After
    public void tearDown() {
        if (engine != null) engine.stop();
    }

    @Test
    public void scriptBuildsDisplayTree() throws Exception {
        Engine.packImage(tmp.getRoot(), "http://res.test/img/a.png", 64, 32);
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

        assertEquals(List.of(), engine.errors);
        List<BaseObject> top = GlobalData.eg.getElementList();
        assertEquals(2, top.size());
        ContainerLogic box = (ContainerLogic) top.get(0);
        assertEquals(10f, box.getX(), 0);
        assertTrue(top.get(1) instanceof Graphic);
        List<BaseObject> children = box.getElementList();
        assertEquals(3, children.size());
        assertTrue(children.get(0) instanceof TextField);
        Sprite sprite = (Sprite) children.get(1);
        assertEquals(64, sprite.getWidth());
        assertEquals(Boolean.TRUE, engine.js("loaded"));
        assertTrue(children.get(2) instanceof Button);
    }
}
