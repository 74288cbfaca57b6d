/*
 * Plays a video file as a display object drawn with OpenGL ES, in one of two modes fixed at
 * construction. In player mode a MediaPlayer renders into a SurfaceTexture backed by the object's
 * texture, and update() latches the newest frame. In decoder mode a MediaExtractor feeds a
 * MediaCodec, whose output bytes are split into Y, U and V arrays and drawn with drawVideoYUV.
 * play() records the path and starts a download if needed, and update() calls loadVideo() every
 * frame until the file is downloaded and loaded. Both update() and the player callbacks write the
 * shared status and frameAvailable fields, and status values are compared by their numeric order.
 */
package com.engine.openglesengine.media;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.view.Surface;

import com.eclipsesource.v8.V8Function;
import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.display.ContainerLogic;
import com.engine.openglesengine.display.DisplayObject;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.openglesengine.tool.TextureUtil;

import java.io.FileInputStream;
import java.nio.ByteBuffer;

import org.json.JSONArray;

public class Video extends DisplayObject{
    private String path;
    /**
     * Set by play() when the file is already present, or later by the download callback, and read
     * by loadVideo() on the next update.
     */
    private boolean resDownloaded = false;
    /**
     * Guards loadVideo() so each play() loads at most once; it is set before loading starts, so a
     * failed load is not retried until play() clears it.
     */
    private boolean resLoaded = false;
    private MediaPlayer videoPlayer;
    /**
     * Stream opened for the current path; the player or extractor reads from its descriptor, and
     * closeStream() closes it on completion, error, reload, stop or destroy.
     */
    private FileInputStream fis;
    private Surface surface;
    private SurfaceTexture surfaceTexture;

    /**
     * The order matters: onPrepared starts playback only below PAUSE, and draw() keeps drawing at
     * STOP or above.
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_PLAYING = 1;
    private static final int STATUS_PAUSE = 2;
    private static final int STATUS_STOP = 3;
    private static final int STATUS_DESTROY = 4;
    private int status = STATUS_NONE;

    /**
     * Set by the SurfaceTexture listener in player mode, set directly by loadMediaCodec() in
     * decoder mode, and cleared on completion; update() skips frame work while it is false.
     */
    private boolean frameAvailable = false;
    private boolean loop = false;
    private float volume;
    private V8Function finishCallBack;

    public Video(boolean decoderMode) {
        // The texture from createVideoTexture backs a SurfaceTexture, so frames the player writes
        // to the Surface land in this texture.
        this.texture = TextureInfo.createTextureInfo(TextureUtil.getInstance().createVideoTexture(), 0, 0);
        surfaceTexture = new SurfaceTexture(this.texture.ID);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                frameAvailable = true;
            }
        });
        surface = new Surface(surfaceTexture);
        this.decoderMode = decoderMode;
        this.volume = 1.0f;
        // In decoder mode no player is built; the codec is set up later in loadMediaCodec() with
        // no output surface.
        if(!decoderMode){
            initMediaPlayer();
        }
    }

    /**
     * Clamps to the range 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.
     */
    private void limitVolume(float pVolume){
        this.volume = pVolume;
        if(this.volume > 1.0f) this.volume = 1.0f;
        else if(this.volume < 0) this.volume = 0;
    }

    private void initMediaPlayer(){
        videoPlayer = new MediaPlayer();
        videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        videoPlayer.setSurface(surface);
        // Once prepared, takes the video size, applies the stored loop and volume, marks the
        // resource loaded and rebuilds the vertices for the new size.
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                width = mp.getVideoWidth();
                height = mp.getVideoHeight();
                // Playback starts only from NONE or PLAYING.
                if(status < STATUS_PAUSE) mp.start();
                status = STATUS_PLAYING;
                mp.setLooping(loop);
                mp.setVolume(volume, volume);
                resLoaded = true;
                forceRefreshVertex();
            }
        });
        videoPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Playback resumes after every seek, and a paused video counts as playing again.
                mp.start();
                if(status == STATUS_PAUSE) status = STATUS_PLAYING;
            }
        });
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                frameAvailable = false;
                // NONE stays NONE, so a video that never started is not reported as finished.
                if(status > 0) status = STATUS_STOP;
                closeStream();
            }
        });
        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                System.out.println("sal video error(what, extra): (" + what + "," + extra + ")");
                status = STATUS_NONE;
                closeStream();
                return false;
            }
        });
        // Leaves the player idle so loadMediaPlayer() can set a data source.
        videoPlayer.reset();
    }

    private boolean loadMediaPlayer(){
        try {
            fis = FileUtil.getInstance().getMediaStream(path);
            videoPlayer.reset();
            videoPlayer.setLooping(loop);
            videoPlayer.setDataSource(fis.getFD());
            // Synchronous prepare, so a bad file is caught here and reported through the false
            // result.
            videoPlayer.prepare();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private MediaCodec decoder;
    private MediaExtractor videoExtractor;
    private MediaCodec.BufferInfo info;
    private byte[] frameData;
    private int videoWidth;
    private int videoHeight;
    private long videoStart;
    private int decodeOutBufferIndex;
    private int decodeStatus;
    private int decodeWidth;
    private int decodeHeight;
    private int trackNum = -1;
    private int[] textureYUV;
    private byte[] dataY;
    private byte[] dataU;
    private byte[] dataV;
    private boolean decoderMode;
    private ByteBuffer[] decoderInputBuffers;
    private ByteBuffer[] decoderOutputBuffers;

    /**
     * Releases any previous extractor and decoder first, so a video can be reloaded, then selects
     * the first track whose MIME type starts with "video/"; returns false if the file cannot be
     * opened or has no video track.
     */
    private boolean initExtractor(){
        if(videoExtractor != null) videoExtractor.release();
        if(decoder != null){
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        decodeStatus = 0;
        trackNum = -1;
        videoExtractor = new MediaExtractor();
        try{
            fis = FileUtil.getInstance().getMediaStream(path);
            videoExtractor.setDataSource(fis.getFD());
        }catch (Exception e){
            return false;
        }

        for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
            MediaFormat format = videoExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                trackNum = i;
                break;
            }
        }

        if (trackNum == -1)
            return false;
        else {
            videoExtractor.selectTrack(trackNum);
            return true;
        }
    }

    /**
     * Needs initExtractor() to have selected a track; creates and configures a decoder for its
     * MIME type, sizes the plane arrays and starts the decoder, returning false if no decoder
     * exists for the type.
     */
    private boolean initDecoder(){
        MediaFormat format = videoExtractor.getTrackFormat(trackNum);
        String mime = format.getString(MediaFormat.KEY_MIME);
        videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        try {
            decoder = MediaCodec.createDecoderByType(mime);
        }catch (Exception e){
            System.out.println("not support mime!");
        }
        if(decoder == null) return false;

        // No output surface is given, so decoded frames come back as bytes in the output buffers.
        decoder.configure(format, null, null, 0);

        MediaFormat outFormat = decoder.getOutputFormat();
        // fall back to the track size when the output format has no stride info
        try {
            decodeWidth = outFormat.getInteger("stride");
            decodeHeight = outFormat.getInteger("slice-height");
        }catch (Exception e){
            decodeWidth = decodeHeight = 0;
        }
        if (decodeWidth == 0 || decodeHeight == 0) {
            decodeWidth = videoWidth;
            decodeHeight = videoHeight;
        }

        // This rounds up to the next multiple of 16. 1080 becomes 1088, and 1076 also becomes
        // 1088.
        if (decodeWidth % 16 != 0)
            decodeWidth = (decodeWidth + 15) / 16 * 16;
        if (decodeHeight % 16 != 0)
            decodeHeight = (decodeHeight + 15) / 16 * 16;

        // For a 1920x1080 track with no stride info, the size becomes 1920x1088, so Y holds
        // 2,088,960 bytes and U and V hold 960*544 = 522,240 bytes each.
        int ySize = decodeWidth * decodeHeight;
        int uSize = decodeWidth /2 * decodeHeight /2;
        int vSize = decodeWidth /2 * decodeHeight /2;
        dataY = new byte[ySize];
        dataU = new byte[uSize];
        dataV = new byte[vSize];
        decoder.start();
        return true;
    }

    /**
     * Builds the extractor and decoder, creates the three plane textures once and reuses them on
     * reload, and resets the decode clock and state so updateMediaCodec() starts by feeding input.
     */
    private boolean loadMediaCodec(){
        if (!initExtractor()) {
            return false;
        }
        if (!initDecoder()) {
            return false;
        }
        if(textureYUV == null){
            textureYUV = new int[3];
            textureYUV[0] = TextureUtil.getInstance().createTexture();
            textureYUV[1] = TextureUtil.getInstance().createTexture();
            textureYUV[2] = TextureUtil.getInstance().createTexture();
        }
        frameAvailable = true;

        decoderInputBuffers = decoder.getInputBuffers();
        decoderOutputBuffers = decoder.getOutputBuffers();
        info = new MediaCodec.BufferInfo();
        videoStart = System.currentTimeMillis();
        decodeOutBufferIndex = -1;
        // decodeStatus 2 means ready to feed and drain, 1 means a decoded frame is held until its
        // time comes, and 0 means decoding has ended.
        decodeStatus = 2;
        width = videoWidth;
        height = videoHeight;
        forceRefreshVertex();

        return true;
    }

    /**
     * Runs from play() and from every update(), but only once the file is downloaded and not yet
     * loaded; success or failure is reported through the DisplayObject callbacks.
     */
    private void loadVideo(){
        if(resDownloaded && !resLoaded){
            resLoaded = true;

            closeStream();

            boolean loadFlag;
            if(decoderMode){
                loadFlag = loadMediaCodec();
            }else{
                loadFlag = loadMediaPlayer();
            }

            setMirrorType(mirrorType);

            if(loadFlag){
                this.successCallback();
            }else{
                this.failCallback();
            }
        }
    }

    @Override
    public void update() {
        loadVideo();
        // STOP becomes DESTROY here, so the finish callback fires only once per finished playback.
        if(status == STATUS_STOP){
            status = STATUS_DESTROY;
            finishCB();
        }

        if(!resLoaded) return;
        super.update();
        if(!frameAvailable) return;
        if(decoderMode){
            updateMediaCodec();
        }else{
            // Latches the newest frame the player has written into the texture; this is only done
            // from the update path.
            surfaceTexture.updateTexImage();
        }
    }

    /**
     * The frame must hold a full Y plane followed by at least twice uvSize bytes of alternating
     * chroma, with even offsets going to U and odd offsets to V. For 1920x1088, bytes from
     * 2,088,960 on alternate U, V, U, V.
     */
    private void parseYUVData(byte[] frame) {
        int ySize = dataY.length;
        System.arraycopy(frame, 0, dataY, 0, ySize);
        // After the rounding to multiples of 16 this equals the length of dataU and dataV.
        int uvSize = decodeWidth * decodeHeight/4;
        for (int i=0; i<uvSize;i++){
            dataU[i] = frame[ySize+i*2];
            dataV[i] = frame[ySize+i*2 + 1];
        }
    }

    private void readDecoderBuffer(){
        // Waits up to 10 ms for a free input buffer and gives up for this frame if none is free.
        int inIndex = decoder.dequeueInputBuffer(10000);
        if (inIndex < 0) return;

        ByteBuffer buffer = decoderInputBuffers[inIndex];

        int size = videoExtractor.readSampleData(buffer, 0);
        // A negative size means the extractor has no samples left, so an end-of-stream flag is
        // queued instead of data.
        if (size < 0) {
            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            decoder.queueInputBuffer(inIndex, 0, size, videoExtractor.getSampleTime(), 0);
            videoExtractor.advance();
        }
    }

    private void checkDecoderBufferUpdate(){
        // 拿到输出缓冲区的索引
        decodeStatus = 2;
        // Waits up to 10 ms; negative results are status codes rather than buffer indices.
        decodeOutBufferIndex =
                decoder.dequeueOutputBuffer(info, 10000);
        if(decodeOutBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            decoderOutputBuffers = decoder.getOutputBuffers();
        } else if (decodeOutBufferIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                && decodeOutBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                ByteBuffer byteBuffer = decoderOutputBuffers[decodeOutBufferIndex];
                // The copy array is reused while frames keep the same size.
                if (frameData == null || frameData.length != info.size) {
                    frameData = new byte[info.size];
                }
                byteBuffer.get(frameData);
                byteBuffer.position(info.offset);
                byteBuffer.rewind();

                parseYUVData(frameData);
                // The output buffer is kept, not released, until updateMediaCodec() finds its
                // presentation time has been reached.
                decodeStatus = 1;
            }
        }

        // When looping, the extractor returns to the first sync frame, the clock restarts and the
        // flush drops pending buffers, so decoding starts again from the beginning.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            if(loop){
                videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                videoStart = System.currentTimeMillis();
                decoder.flush();
                info = new MediaCodec.BufferInfo();
                decodeOutBufferIndex = -1;
                decodeStatus = 2;
            }else{
                decodeStatus = 0;
                // update() will see STOP, switch to DESTROY and call the finish callback.
                status = STATUS_STOP;
            }
        }
    }

    /**
     * Called once per frame; releases the held output buffer when its time has come, then feeds
     * one input sample and drains one output.
     */
    private void updateMediaCodec(){
        if(status == STATUS_STOP || status == STATUS_DESTROY) return;
        if (decodeStatus != 0) {
            if (decodeStatus == 1) {
                // Paces playback against wall time: a frame at 500,000 us (500 ms) while only 300
                // ms have passed since videoStart returns early and keeps the current frame.
                if (info.presentationTimeUs != 0 && (info.presentationTimeUs / 1000) > (System.currentTimeMillis() - videoStart)) {
                    return;
                }
                if (decodeOutBufferIndex >= 0) {
                    decoder.releaseOutputBuffer(decodeOutBufferIndex, false);
                    decodeStatus = 2;
                }
            }
            readDecoderBuffer();

            checkDecoderBufferUpdate();
        }
    }

    @Override
    public void draw() {
        if(!resLoaded) return;
        if(!isVisible()) return;
        // Once playback has stopped, the last frame is still drawn even with no new frame
        // available.
        if(!(frameAvailable || status >= STATUS_STOP)) return;
        // The effective opacity from getOpacity() is used for this draw and the stored value is
        // restored at the end.
        float preA = this.opacity;
        this.opacity = getOpacity();
        boolean scissorFlag = this.parent instanceof ContainerLogic &&((ContainerLogic) this.parent).needScissor();

        TextureInfo viewportInfo = this.parent != null ? this.parent.getViewportInfo() : null;
        if(viewportInfo != null){
            if(viewportInfo.ID != -1) GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, viewportInfo.ID);
            // The offsets are trimmed from both sides, so a 720-wide target with offX 10 gives a
            // 700-wide viewport.
            GLES20.glViewport(viewportInfo.offX, viewportInfo.offY, viewportInfo.width - (viewportInfo.offX << 1), viewportInfo.height - (viewportInfo.offY << 1));
        }

        if(scissorFlag){
            openScissor();
        }

        if(decoderMode){
            // Nothing is drawn until the first decoded frame has been copied.
            if(frameData != null)
                TextureUtil.getInstance().drawVideoYUV(textureYUV, this.getVertex(), this.getCoordinate(), this.opacity, dataY, dataU, dataV, videoWidth, videoHeight);
        }else{
            TextureUtil.getInstance().drawVideo(texture.ID, this.getVertex(), this.getCoordinate(), this.opacity);
        }

        if(scissorFlag){
            closeScissor();
        }

        if(viewportInfo != null){
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // Restores the screen framebuffer and the global scaled viewport so later objects draw
            // to the screen.
            GLES20.glViewport(GlobalData.globalOffsetX, GlobalData.globalOffsetY, (int)(GlobalData.gameWidth * GlobalData.globalZoom), (int)(GlobalData.gameHeight * GlobalData.globalZoom));
        }

        this.opacity = preA;
    }

    @Override
    public void destroy() {
        // Deletes the texture the SurfaceTexture wraps; the SurfaceTexture and Surface are
        // released further down.
        if(this.texture.ID >= 0){
            TextureUtil.getInstance().deleteTexture(this.texture.ID);
            this.texture = null;
        }
        super.destroy();
        if(decoderMode){
            releaseMediaCodec();
            if(textureYUV != null){
                for(int id : textureYUV) TextureUtil.getInstance().deleteTexture(id);
                textureYUV = null;
            }
        }else{
            releaseMediaPlayer();
        }
        closeStream();
        if(this.surfaceTexture != null){
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
        if(this.surface != null){
            this.surface.release();
            this.surface = null;
        }
        if(this.finishCallBack != null){
            this.finishCallBack.close();
            this.finishCallBack = null;
        }
        // Resets status so a later update() does not call the now closed finish callback.
        this.status = STATUS_NONE;
    }

    /**
     * Stored for the next load; in decoder mode it is read at end of stream.
     */
    public void setLoop(boolean loop){
        this.loop = loop;
        if(this.videoPlayer != null) this.videoPlayer.setLooping(loop);
    }

    private void releaseMediaPlayer(){
        if(videoPlayer == null) return;
        videoPlayer.stop();
        videoPlayer.release();
        videoPlayer = null;
    }

    private void releaseMediaCodec(){
        // Setting DESTROY makes updateMediaCodec() return at once, so it does not use the released
        // decoder.
        status = STATUS_DESTROY;
        if(decoder != null){
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        if(videoExtractor != null){
            videoExtractor.release();
            videoExtractor = null;
        }
    }

    private void closeStream(){
        if(this.fis != null){
            try {
                this.fis.close();
            }catch (Exception e){}
            this.fis = null;
        }
    }

    /**
     * If the file is missing it is downloaded and loading waits for a later update(); otherwise it
     * loads right away.
     */
    public void play(String resName, boolean loop){
        this.loop = loop;
        // resLoaded is cleared when the path changes or the previous playback has finished, so
        // replaying the same path while it plays does not reload.
        if(this.path == null || !this.path.equals(resName) || status >= STATUS_STOP) resLoaded = false;
        this.path = resName;
        if(this.path == null || this.path.length() <= 0) return;
        // Resets status so an earlier STOP or DESTROY does not block the new playback or fire the
        // finish callback.
        this.status = STATUS_NONE;
        resDownloaded = FileUtil.getInstance().checkResDownloaded(resName);
        if(!resDownloaded){
            GlobalData.downloadRes(new String[]{resName}, new EngineCallback(new InnerCallback() {
                @Override
                public void callback(JSONArray array) {
                    resDownloaded = true;
                }
            })
            , 1);
        }else {
            loadVideo();
        }
    }

    public void stop(){
        // Clearing the path makes a later play() with the same name count as a new path, so it
        // reloads.
        this.path = "";
        if(videoPlayer != null) videoPlayer.stop();
        closeStream();
        // DESTROY rather than STOP, so update() does not fire the finish callback for a manual
        // stop.
        status = STATUS_DESTROY;
        resLoaded = false;
        resDownloaded = false;
    }

    public void pause(){
        // Only works in player mode and only from PLAYING.
        if(status != STATUS_PLAYING || decoderMode) return;
        videoPlayer.pause();
        status = STATUS_PAUSE;
    }

    public void resume(){
        // Only works in player mode and only from PAUSE.
        if(status != STATUS_PAUSE || decoderMode) return;
        videoPlayer.start();
        status = STATUS_PLAYING;
    }

    public void setFinishCallBack(V8Function pCallBack){
        this.finishCallBack = pCallBack;
    }

    private void finishCB(){
        if(this.finishCallBack != null){
            this.finishCallBack.call(this.finishCallBack, GlobalData.callBackParamNull);
        }
    }

    /**
     * Milliseconds from the player; 0 in decoder mode, where no player exists.
     */
    public int getTotalTime(){
        if(videoPlayer == null) return 0;
        return videoPlayer.getDuration();
    }

    public int getCurTime(){
        if(videoPlayer == null) return 0;
        return videoPlayer.getCurrentPosition();
    }

    /**
     * On Android 8.0 (API 26) and later, SEEK_CLOSEST seeks to the nearest frame; older versions
     * use the player's default seek. The seek-complete listener then restarts playback.
     */
    public void seekTo(int time){
        if(this.videoPlayer == null) return;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.videoPlayer.seekTo(time, MediaPlayer.SEEK_CLOSEST);
        }else{
            this.videoPlayer.seekTo(time);
        }
    }

    /**
     * The clamped value is kept even without a player, so onPrepared applies it to both channels
     * when a video loads.
     */
    public void setVolume(float pVolume){
        this.limitVolume(pVolume);
        if (this.videoPlayer != null)
            this.videoPlayer.setVolume(this.volume, this.volume);
    }
}
