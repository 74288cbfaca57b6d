package com.engine;

import com.engine.openglesengine.base.ElementGroup;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InteractCallback;
import com.engine.openglesengine.main.MyRender;
import com.engine.openglesengine.network.ResManager;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.sal.InteractionFactory;
import com.engine.sal.SALInterface;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Runs the engine as MySurfaceView's GL thread would: surface created (runtime, SAL, then the game script),
 * surface changed, then frames. The host side is a test-only InteractionFactory that records what reaches it.
 */
final class Engine {
    static final int W = 720, H = 1280;
    final List<String> errors = new ArrayList<>();
    final List<String> messages = new ArrayList<>();
    final List<InteractCallback> hostCallbacks = new ArrayList<>();
    final MyRender render;

    Engine(File dir, String script) {
        GlobalData.resPath = dir + "/";
        GlobalData.commonResPath = dir + "/";
        GlobalData.savePath = dir + "/SaveLoad_1/";
        GlobalData.context = RuntimeEnvironment.getApplication();
        GlobalData.eg = new ElementGroup();
        GlobalData.enableSaveThread = false;
        GlobalData.initScreenSize(W, H);
        FileUtil.getInstance().release();
        final InteractionFactory host = (InteractionFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{InteractionFactory.class}, (proxy, method, args) -> {
                    if (method.getName().equals("errorCatch")) errors.add((String) args[0]);
                    if (method.getName().equals("SAL_sendMessage")) messages.add((String) args[0]);
                    if (args != null && args[args.length - 1] instanceof InteractCallback)
                        hostCallbacks.add((InteractCallback) args[args.length - 1]);
                    return null;
                });
        final MyRender[] self = new MyRender[1];
        render = self[0] = new MyRender(() -> {
            FileUtil.getInstance().initMap();
            SALInterface.getInstance().setInteractionObj(host);
            self[0].executeJS(script);
        });
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, W, H);
    }

    /** Stores an image in the level pack, as a finished download does. */
    static void packImage(File dir, String url, int w, int h) throws Exception {
        GlobalData.resPath = dir + "/";
        FileUtil.getInstance().release();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, 0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ResManager.getInstance().saveData(url, png.toByteArray(), 1, false);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) render.onDrawFrame(null);
    }

    /** Runs frames until the condition holds (at most 5 s). */
    void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            render.onDrawFrame(null);
            Thread.sleep(5);
        }
    }

    /** A global of the script. */
    Object js(String name) {
        return GlobalData.callBackParamNull.getRuntime().get(name);
    }

    /** The engine's own shutdown: GlobalData.exit sets stopEngine and the next frame tears down. */
    void stop() {
        GlobalData.stopEngine = true;
        render.onDrawFrame(null);
        // the next test starts from a fresh surface, as after onSurfaceCreated
        GlobalData.stopEngine = false;
    }
}
