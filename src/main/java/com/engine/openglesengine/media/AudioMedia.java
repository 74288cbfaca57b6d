/*
 * Plays one long track at a time through a single MediaPlayer, reading the file from a
 * FileInputStream that stays open while the track plays. startPlay resets the player, feeds it the
 * stream's descriptor and prepares it. The prepared listener starts playback and applies volume
 * and loop. The completion listener sets finish and closes the stream. pause and resume use
 * isPause so that resume only restarts a track that pause actually interrupted.
 */
package com.engine.openglesengine.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.engine.openglesengine.tool.FileUtil;

import java.io.FileInputStream;

//长音乐播放
public class AudioMedia extends Audio {
    private MediaPlayer player;
    private boolean isPause;
    private FileInputStream fis = null;

    public AudioMedia() {
        super();
        finish = false;
        isPause = false;
        initPlayer();
    }

    private void closeStream() {
        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
            }
            fis = null;
        }
    }

    private void initPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                // Volume and loop are applied at every prepare, so a setLoop change only reaches
                // the player when the next track starts.
                mediaPlayer.start();
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.setLooping(loop);
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Marks the track done for isFinish() and closes the stream the player was
                // reading.
                finish = true;
                closeStream();
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // super.destroy() calls the overridden stop(), which still uses player, so release must
        // come after it.
        player.release();
        player = null;
    }

    @Override
    public void pause() {
        if (player.isPlaying() == false) return;
        player.pause();
        isPause = true;
    }

    @Override
    public void resume() {
        // stop() clears isPause, so resume does nothing after a stop.
        if (isPause == false) return;
        isPause = false;
        player.start();
    }

    @Override
    public void setVolume(float vol) {
        super.setVolume(vol);
        player.setVolume(volume, volume);
    }

    @Override
    protected void startPlay(String url) {
        // Ignores a download that completes after a later play() or stop() changed curURL, so only
        // the latest request starts.
        if (!url.equals(curURL)) return;

        // Closes the previous track's stream before opening the next one.
        closeStream();
        fis = FileUtil.getInstance().getMediaStream(url);
        if (fis != null) {
            try {
                // reset returns the player to idle so setDataSource is accepted whatever state the
                // previous track left; playback is started by the prepared listener.
                player.reset();
                player.setDataSource(fis.getFD());
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        super.stop();

        player.stop();
        closeStream();
        isPause = false;
    }
}
