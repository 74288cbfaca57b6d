/*
 * Plays short sound effects through one SoundPool, caching each URL's loaded sound in resMap with
 * its open file stream, sound ID and latest stream ID. The first startPlay for a URL only loads
 * the file. Playback then starts in the load-complete listener, which also records the stream ID.
 * Later calls for a cached URL play the stored sound at once. curID tracks the latest stream for
 * pause, resume, stop and volume changes. Failed loads are unloaded, dropped from the cache and
 * added to the error set.
 */
package com.engine.openglesengine.media;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.engine.openglesengine.tool.FileUtil;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

//音效播放
public class AudioShort extends Audio {
    private SoundPool spPlayer;
    private ConcurrentHashMap<String, SoundInfo> resMap = new ConcurrentHashMap<>();
    /**
     * Cache limit: startPlay empties the cache once it holds more than this many sounds.
     */
    private int MAX_SOUND = 25;
    // 当前播放的流ID（SoundPool.play的返回值）
    private int curID = -1;

    public AudioShort() {
        super();
        final SoundPool.Builder spBuilder = new SoundPool.Builder();
        // The pool allows 30 streams, five more than the cache limit.
        spBuilder.setMaxStreams(MAX_SOUND + 5);
        final AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setUsage(AudioAttributes.USAGE_GAME);
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        spBuilder.setAudioAttributes(attrBuilder.build());
        spPlayer = spBuilder.build();
        spPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int soundID, int status) {
                // A nonzero status is a failed load: the matching entry is released and removed,
                // and its URL is marked failed so play() skips it later.
                if (status != 0) {
                    Iterator iter = resMap.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        SoundInfo info = resMap.get(key);
                        if (info.soundID == soundID) {
                            unloadSoundInfo(key);
                            resMap.remove(key);
                            addErrorRes(key);
                            break;
                        }
                    }
                    return;
                }
                // A loop value of -1 repeats the sound until stopped. 0 plays it once.
                curID = soundPool.play(soundID, volume, volume, 1, loop == true ? -1 : 0, 1.0f);
                // Records the new stream on the matching cache entry so unloadSoundInfo can stop
                // it.
                for (SoundInfo loaded : resMap.values()) {
                    if (loaded.soundID == soundID) {
                        loaded.streamID = curID;
                    }
                }
            }
        });
    }

    private void unloadAllSound() {
        Iterator iter = resMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            unloadSoundInfo(key);
        }

        resMap.clear();
    }

    private void unloadSoundInfo(String url) {
        SoundInfo info = resMap.get(url);
        // Stops the last stream recorded for this sound, unloads the sound and closes the file
        // stream kept open since the load.
        spPlayer.stop(info.streamID);
        spPlayer.unload(info.soundID);
        try {
            info.fis.close();
        } catch (Exception e) {
        }
        info.fis = null;
    }

    @Override
    public void destroy() {
        super.destroy();

        // super.destroy() has already run stop(); every cached sound is unloaded before the pool
        // itself is released.
        unloadAllSound();

        spPlayer.release();
        spPlayer = null;
    }

    @Override
    public void pause() {
        // Only the most recent stream is affected; curID is -1 before the first play and while a
        // new sound is still loading.
        if (curID > -1) {
            spPlayer.pause(curID);
        }
    }

    @Override
    public void resume() {
        if (curID > -1) {
            spPlayer.resume(curID);
        }
    }

    @Override
    public void setVolume(float vol) {
        super.setVolume(vol);
        if (curID > -1) {
            spPlayer.setVolume(curID, volume, volume);
        }
    }

    @Override
    protected void startPlay(String url) {
        // Already loaded: start a new stream at once and remember it both on the entry and in
        // curID.
        if (resMap.containsKey(url)) {
            SoundInfo info = resMap.get(url);
            curID = spPlayer.play(info.soundID, volume, volume, 1, loop == true ? -1 : 0, 1.0f);
            info.streamID = curID;
            return;
        }
        FileInputStream fis = FileUtil.getInstance().getMediaStream(url);

        try {
            // load returns a sound ID, not a stream; curID holds it only until it moves into the
            // new SoundInfo. The file is loaded from offset 0 with available() as its length.
            curID = spPlayer.load(fis.getFD(), 0, fis.available(), 1);
        } catch (Exception e) {
            e.printStackTrace();
            // The URL is marked failed and the stream closed, since no cache entry will own it.
            addErrorRes(url);
            try {
                fis.close();
            } catch (Exception e1) {
            }
            return;
        }

        // E.g. with 26 cached sounds, all are stopped and unloaded and the map is emptied, so
        // afterwards it holds only the entry added below.
        if (resMap.size() > MAX_SOUND) { //超过限制，清空一遍
            unloadAllSound();
        }

        SoundInfo info = new SoundInfo();
        info.fis = fis;
        info.soundID = curID;
        // The stream starts in onLoadComplete.
        curID = -1;
        resMap.put(url, info);
    }

    @Override
    public void stop() {
        super.stop();
        if (curID > -1) {
            spPlayer.stop(curID);
        }
    }

    /**
     * Cache entry for one URL: fis stays open while the sound is loaded, soundID comes from load,
     * and streamID comes from the latest play.
     */
    class SoundInfo {
        public FileInputStream fis;
        public int soundID;
        public int streamID;
    }
}
