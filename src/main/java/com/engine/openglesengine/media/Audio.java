/*
 * Holds the playback state shared by the audio players: volume, loop flag, current URL, finish
 * flag, a one-shot script completion callback and a set of URLs that failed. play() skips empty or
 * failed URLs and records the URL. It then calls startPlay at once if the resource is already
 * downloaded, or downloads it first and calls startPlay from the download callback. Subclasses
 * override startPlay, pause, resume, stop and setVolume, and call the base versions so the shared
 * fields stay current.
 */
package com.engine.openglesengine.media;

import com.eclipsesource.v8.V8Function;
import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.tool.FileUtil;

import java.util.HashMap;

import org.json.JSONArray;

public class Audio {
    protected boolean finish;
    protected boolean loop = false;
    protected float volume = 1;
    protected String curURL = "";

    private V8Function completeCB;
    /**
     * URLs whose loading failed; only the keys matter, and play() refuses any URL listed here
     * until destroy() clears it.
     */
    private HashMap<String, Integer> errorMap = new HashMap<>();

    protected void addErrorRes(String url) {
        if (errorMap.containsKey(url) == false) {
            errorMap.put(url, 1);
        }
    }

    public void destroy() {
        stop();
        errorMap.clear();
        completeCB = null;
    }

    public void executeCompleteCB() {
        if (completeCB == null) return;
        // The callback runs once and is then closed and dropped, so later calls do nothing until
        // setCompleteCallback supplies a new one.
        completeCB.call(completeCB, GlobalData.callBackParamNull);
        completeCB.close();
        completeCB = null;
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * Clamps into 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0; subclasses read the clamped volume
     * field after calling super.setVolume.
     */
    private void limitVolume(float vol) {
        volume = vol;
        if (volume > 1) {
            volume = 1;
        } else if (volume < 0) {
            volume = 0;
        }
    }

    public void pause() {
    }

    public void play(final String url) {
        if (url.length() <= 0) return;
        if (errorMap.containsKey(url) == true) {
            return;
        }
        // curURL is recorded before any loading so a subclass can tell whether a late download
        // still belongs to the current request.
        finish = false;
        curURL = url;

        if (FileUtil.getInstance().checkResDownloaded(url)) {
            startPlay(url);
        } else {
            String[] urls = {url};
            // Fetch the single URL first; this callback may run after later play or stop calls
            // have changed curURL.
            GlobalData.downloadRes(urls, new EngineCallback(new InnerCallback() {
                @Override
                public void callback(JSONArray args) {
                    startPlay(url);
                }
            }), 1);
        }
    }

    public void resume() {
    }

    public void setCompleteCallback(V8Function cb) {
        completeCB = cb;
    }

    public void setLoop(boolean isLoop) {
        loop = isLoop;
    }

    public void setVolume(float vol) {
        limitVolume(vol);
    }

    protected void startPlay(String url) {
    }

    public void stop() {
        // An empty curURL lets a subclass that compares against it ignore a download that finishes
        // after stop.
        curURL = "";
        finish = false;
    }
}
