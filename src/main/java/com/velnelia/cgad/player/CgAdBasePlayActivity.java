/*
 * Fetches one random ad from the server and shows it full screen, either as a video or as an image
 * with optional looping background music, while counting watch time and running a pausable
 * countdown. onCreate reads the intent extras, initView builds the views and the single
 * MediaPlayer with its listeners, and initData starts the watch-time timer and sends the request
 * whose callbacks pick URLs and prepare the player. The MediaPlayer, countdown, isPause and
 * autoStop are shared between the network callbacks, the player listeners and the pause/resume
 * lifecycle. Every close path that goes through finish reports success only when the countdown has
 * ended, and failure otherwise.
 */
package com.velnelia.cgad.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.R;
import com.velnelia.cgad.ad.data.CgAdAuth;
import com.velnelia.cgad.ad.data.CgAdBaseResult;
import com.velnelia.cgad.ad.data.CgAdDetail;
import com.velnelia.cgad.ad.listener.CgAdWatchListener;
import com.velnelia.cgad.collection.DataCollectionHelper;
import com.velnelia.cgad.config.CgAdSdkConfig;
import com.velnelia.cgad.functions.Func0;
import com.velnelia.cgad.js.CgAdJsInterface;
import com.velnelia.cgad.net.HttpUtil;
import com.velnelia.cgad.net.NetCallback;
import com.velnelia.cgad.util.DataPersistenceUtil;
import com.velnelia.cgad.util.HomeKeyListener;
import com.velnelia.cgad.util.PauseCountDownTimer;
import com.velnelia.cgad.util.ScreenUtils;
import com.velnelia.cgad.util.ThreadSwitchHelper;
import com.velnelia.cgad.util.TimeHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements SurfaceHolder.Callback so the shared MediaPlayer is attached to the video surface
 * once that surface exists; isLand starts true, so horizontal media URLs are tried first.
 */
public abstract class CgAdBasePlayActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Intent extra keys read in onCreate; when absent, full screen defaults to true, the request
     * code to null and the game index to -1.
     */
    public static String KEY_OF_PARAM_REQUEST_CODE = "KEY_OF_PARAM_REQUEST_CODE";
    public static String KEY_OF_PARAM_GAME_INDEX = "KEY_OF_PARAM_GAME_INDEX";
    public static String KEY_OF_PARAM_IS_FULL_SCREEN = "KEY_OF_PARAM_IS_FULL_SCREEN";
    public int gameIndex;
    public MediaPlayer mediaPlayer;
    public ProgressBar progressBar;
    public CgAdDetail currentCgAdDetail;
    public boolean isLand = true;
    public ImageView shadowView;
    public String requestCode;
    public ImageView imgClose;
    public ImageView imgDownload;
    public TextView tvCountTimer;
    /**
     * Marks playback that must be started on the next onResume: set when onPause interrupts
     * playback or when preparation finishes while paused, cleared once onResume handles it.
     */
    public boolean autoStop = false;
    public PauseCountDownTimer countDownTimer;
    public HomeKeyListener homeKeyListener;
    /**
     * Duration in milliseconds from MediaPlayer.getDuration, set in onPrepared; it stays 0 for an
     * image ad without music.
     */
    public int adDuration = 0;
    public ImageView imgSounds;
    /**
     * Milliseconds watched, advanced by the Timer thread and read on the UI thread when events are
     * uploaded.
     */
    public int watchTime = 0;
    /**
     * Atomic because the Timer thread reads it while lifecycle callbacks on the UI thread write
     * it.
     */
    public AtomicBoolean isPause = new AtomicBoolean(false);
    public Timer timer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        setTheme(R.style.NoTrans);
        super.onCreate(savedInstanceState);
        boolean isFullScreen = getIntent().getBooleanExtra(KEY_OF_PARAM_IS_FULL_SCREEN, true);
        requestCode = getIntent().getStringExtra(KEY_OF_PARAM_REQUEST_CODE);
        gameIndex = getIntent().getIntExtra(KEY_OF_PARAM_GAME_INDEX, -1);
        // requestWindowFeature must run before setContentView, which is why full-screen setup
        // comes first.
        if (isFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            ScreenUtils.setFullScreen(getWindow());
        }
        setContentView(R.layout.activity_cg_ad_play);
        // initView must come before initData, because the network callbacks use the views and the
        // MediaPlayer that initView creates.
        initView();
        initData();
    }


    /**
     * Starts watch-time counting, builds the signed query and requests an ad; the NetCallback
     * decides between video, image-with-music and failure.
     */
    private void initData() {
        //开始计时
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("CgAd", "watchTime: " + watchTime);
                // Adds 1000 ms per tick only while not paused, and the cap keeps the int from
                // overflowing: once watchTime passes Integer.MAX_VALUE - 1000 it stops growing.
                if (!isPause.get() && watchTime < Integer.MAX_VALUE - 1000) {
                    watchTime += 1000;
                }
            }
        }, 0, 1000);
        DataPersistenceUtil.saveReadRecord();
        CgAdSdkConfig config = CgAdSdk.getInstance().getConfig();
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", config.getAppId());
        params.put("platform_name", "android");
        CgAdAuth auth = new CgAdAuth();
        auth.setTimestamp((int) TimeHelper.getTime());
        auth.setAppSecret(config.getAppSecret());
        // The app secret and timestamp are packed into the auth query parameter by
        // HttpUtil.paramEncrypt.
        String encrypt = HttpUtil.paramEncrypt(auth);
        // A missing auth value is reported to the init listener when one is registered, and the
        // screen closes as a failed watch without asking the server.
        if (encrypt == null || encrypt.isEmpty()) {
            if (config.getCgAdInitListener() != null) {
                config.getCgAdInitListener().initFail("init config error");
            }
            finish();
            return;
        }
        params.put("auth", encrypt);
        // The TypeToken keeps the generic CgAdBaseResult<CgAdDetail> type so the response can be
        // parsed into it.
        HttpUtil.get("advertisingInfo/getAdvertisingInfoRandom", HttpUtil.formatQueryData(params), new TypeToken<CgAdBaseResult<CgAdDetail>>() {
        }.getType(), new NetCallback<CgAdBaseResult<CgAdDetail>>() {
            @Override
            public void onError(Exception ex) {
                DataCollectionHelper.uploadLog("advertisingInfo/getAdvertisingInfoRandom", ex.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
                Toast toast = Toast.makeText(CgAdBasePlayActivity.this, "没有获取到广告,即将返回", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // The loadFail and page callbacks and the close run 2000 ms later, so the activity
                // stays open while the toast is shown.
                new ThreadSwitchHelper().doOnUiThread(new Func0() {
                    @Override
                    public void call() {
                        CgAdWatchListener watchListener = CgAdSdk.getInstance().getConfig().getCgAdWatchListener();
                        if (watchListener != null) {
                            watchListener.loadFail(requestCode);
                        }
                        CgAdJsInterface.callJsAdWatchFail(requestCode, ex.getMessage());
                        // Calling super.finish skips this class's finish, so no second callback
                        // is sent on a network error. The listener gets loadFail and the page
                        // watchAdFail instead.
                        CgAdBasePlayActivity.super.finish();
                    }
                }, 2000);
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(CgAdBaseResult<CgAdDetail> response) {
                // A failed, empty or invalid response goes to the else branch, whose finish
                // reports watchAdFail because no countdown exists yet.
                if (response.isSuccess() && response.getData() != null && response.getData().isValid()) {
                    tvCountTimer.setVisibility(View.VISIBLE);
                    imgSounds.setVisibility(View.VISIBLE);
                    try {
                        // Stored for the click, home and player listeners, which all read
                        // currentCgAdDetail.
                        currentCgAdDetail = response.getData();
                        String videoUrl;
                        // The preferred orientation is tried first and the other one used when it
                        // is null or empty; with isLand true and an empty horizontal URL, the
                        // vertical URL is played.
                        if (isLand) {
                            videoUrl = response.getData().getVideoHorizontalUrl();
                        } else {
                            videoUrl = response.getData().getVideoVerticalUrl();
                        }
                        if (videoUrl == null || videoUrl.isEmpty()) {
                            if (!isLand) {
                                videoUrl = response.getData().getVideoHorizontalUrl();
                            } else {
                                videoUrl = response.getData().getVideoVerticalUrl();
                            }
                        }

                        String imgUrl;
                        if (isLand) {
                            imgUrl = response.getData().getImageHorizontalUrl();
                        } else {
                            imgUrl = response.getData().getImageVerticalUrl();
                        }
                        if (imgUrl == null || imgUrl.isEmpty()) {
                            if (!isLand) {
                                imgUrl = response.getData().getImageHorizontalUrl();
                            } else {
                                imgUrl = response.getData().getImageVerticalUrl();
                            }
                        }
                        // Video path: preparation is asynchronous and playback starts in
                        // onPrepared, and the volume can be set now because a preparing player
                        // accepts setVolume.
                        if (videoUrl != null && !videoUrl.isEmpty()) {
                            if (mediaPlayer != null) {
                                isVideo = true;
                                mediaPlayer.setDataSource(videoUrl);
                                mediaPlayer.prepareAsync();
                                if (response.getData().isMute()) {
                                    mediaPlayer.setVolume(0, 0);
                                } else {
                                    mediaPlayer.setVolume(1, 1);
                                }
                            }
                        } else {
                            //没有视频，直接加载图片
                            loadImg(imgUrl, shadowView);
                            //广告出现事件上传
                            DataCollectionHelper.dataUpload(DataCollectionHelper.EVENT_TYPE_PLAY, gameIndex, currentCgAdDetail, watchTime, adDuration);
                            String musicUrl = response.getData().getBackgroundMusicUrl();
                            if (musicUrl != null && !musicUrl.isEmpty() && mediaPlayer != null) {
                                // A music path with neither an http nor an https scheme is treated
                                // as relative and gets a fixed base prefix.
                                if (!musicUrl.startsWith("http://") && !musicUrl.startsWith("https://")) {
                                    musicUrl = "http://media.example/" + musicUrl;
                                }
                                // isVideo false makes onPrepared skip surface resizing and keeps
                                // showCloseView from stopping the music.
                                isVideo = false;
                                imgSounds.setVisibility(View.VISIBLE);
                                mediaPlayer.setDataSource(musicUrl);
                                mediaPlayer.setLooping(true);
                                mediaPlayer.prepareAsync();
                                if (response.getData().isMute()) {
                                    mediaPlayer.setVolume(0, 0);
                                } else {
                                    mediaPlayer.setVolume(1, 1);
                                }
                            } else {
                                // With no music the sound toggle is hidden, since there is nothing
                                // for it to control.
                                imgSounds.setVisibility(View.INVISIBLE);
                            }
                        }
                        // Selected means sound on, the same meaning the sound button's click
                        // handler uses.
                        imgSounds.setSelected(!response.getData().isMute());
                        // The countdown starts when the response arrives, not when media is
                        // prepared.
                        showCountDownView(response.getData());
                        loadImg(response.getData().getImageDownloadUrl(), imgDownload);
                        //预热本地缓存
                        HttpUtil.downloadFile(imgUrl, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A setDataSource failure shows the close button at once; with a null
                        // detail no cover image is loaded.
                        showCloseView(null);
                    }
                } else {
                    DataCollectionHelper.uploadLog("advertisingInfo/getAdvertisingInfoRandom", response.getMessage());
                    showCloseView(null);
                    finish();
                }
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Runs a countdown of overTime seconds; for example an overTime of "15" gives 15000 ms with a
     * tick every 1000 ms. When it finishes, showCloseView runs, and finish treats the watch as a
     * success.
     */
    @SuppressLint("SetTextI18n")
    private void showCountDownView(final CgAdDetail cgAdDetail) {
        if (tvCountTimer == null) {
            return;
        }
        tvCountTimer.setVisibility(View.VISIBLE);
        // The view's tag tells the click handler whether tapping the countdown may reveal the
        // close button early.
        tvCountTimer.setTag(false);
        countDownTimer = new PauseCountDownTimer(Integer.parseInt(cgAdDetail.getOverTime()) * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tvCountTimer == null) {
                    return;
                }
                // Whole seconds left, truncated: 14500 ms shows "14s", and anything under 1000 ms
                // gives an empty text that hides the view.
                long second = millisUntilFinished / 1000;
                String time = "";
                if (second <= 0) {
                    time = "";
                } else {
                    time = second + "s";
                }
                // When closeEveryTime holds, the text becomes, for example, "14s | " plus the
                // close label and tapping is allowed; closing early still reports failure in
                // finish because the countdown has not ended.
                if (cgAdDetail.closeEveryTime()) {
                    if (time.isEmpty()) {
                        tvCountTimer.setVisibility(View.INVISIBLE);
                    }
                    tvCountTimer.setText(time + (time.isEmpty() ? "" : " | ") + getString(R.string.close));
                    tvCountTimer.setTag(true);
                } else {
                    if (time.isEmpty()) {
                        tvCountTimer.setVisibility(View.INVISIBLE);
                    } else {
                        tvCountTimer.setVisibility(View.VISIBLE);
                    }
                    tvCountTimer.setText(time);
                    tvCountTimer.setTag(false);
                }
            }

            @Override
            public void onFinish() {
                showCloseView(cgAdDetail);
            }
        };
        countDownTimer.start();
    }

    /**
     * Wires the home-key handling, the buttons and the MediaPlayer listeners; the player is
     * created here and only given a data source later in onNext.
     */
    private void initView() {
        // 两次 Home 事件间隔过短时只记录时间，不重复处理
        final long[] homeClickTime = new long[]{0};
        homeKeyListener = new HomeKeyListener(this);
        homeKeyListener.setOnHomePressedListener(new HomeKeyListener.OnHomePressedListener() {

            @Override
            public void onHomeLongPressed() {
                // Each event inside the window only moves the window forward. Presses at 0, 1500
                // and 3000 ms are handled only at 0, because 1500 resets the time and 3000 is then
                // only 1500 ms later.
                if (SystemClock.elapsedRealtime() - homeClickTime[0] < 2000) {
                    homeClickTime[0] = SystemClock.elapsedRealtime();
                    return;
                }
                homeClickTime[0] = SystemClock.elapsedRealtime();
                // The host's home listener is called only once an ad has loaded, but the
                // click-home event is uploaded either way.
                if (CgAdSdk.getInstance().getConfig().getCgAdHomeListener() != null && currentCgAdDetail != null) {
                    CgAdSdk.getInstance().getConfig().getCgAdHomeListener().homeClick(currentCgAdDetail.getAdvertisingNo() + "", watchTime);
                }
                DataCollectionHelper.dataUpload(DataCollectionHelper.EVENT_TYPE_CLICK_HOME, gameIndex, currentCgAdDetail, watchTime, adDuration);
            }

            @Override
            public void onHomePressed() {
                if (SystemClock.elapsedRealtime() - homeClickTime[0] < 2000) {
                    homeClickTime[0] = SystemClock.elapsedRealtime();
                    return;
                }
                homeClickTime[0] = SystemClock.elapsedRealtime();

                if (CgAdSdk.getInstance().getConfig().getCgAdHomeListener() != null && currentCgAdDetail != null) {
                    CgAdSdk.getInstance().getConfig().getCgAdHomeListener().homeClick(currentCgAdDetail.getAdvertisingNo() + "", watchTime);
                }
                DataCollectionHelper.dataUpload(DataCollectionHelper.EVENT_TYPE_CLICK_HOME, gameIndex, currentCgAdDetail, watchTime, adDuration);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        shadowView = (ImageView) findViewById(R.id.view_shadow);
        imgSounds = (ImageView) findViewById(R.id.img_sound);
        imgSounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSounds.setSelected(!imgSounds.isSelected());
                if (imgSounds.isSelected()) {
                    mediaPlayer.setVolume(1, 1);
                } else {
                    mediaPlayer.setVolume(0, 0);
                }
            }
        });

        tvCountTimer =
                (TextView) findViewById(R.id.tv_count_timer);
        tvCountTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is true only after a closeEveryTime tick, so tapping then swaps the
                // countdown for the close button.
                if (v.getTag() != null && v.getTag().equals(true)) {
                    tvCountTimer.setVisibility(View.INVISIBLE);
                    imgClose.setVisibility(View.VISIBLE);
                }
            }
        });
        imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollectionHelper.dataUpload(DataCollectionHelper.EVENT_TYPE_CLOSE_PLAY, gameIndex, currentCgAdDetail, watchTime, adDuration);
                // Whether this close counts as success depends on the countdown, as decided in
                // finish.
                finish();
            }
        });
        imgDownload = (ImageView) findViewById(R.id.tv_download);
        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browser chooser opens only when the ad has a non-empty jump address, and the
                // click event is uploaded only then.
                if (currentCgAdDetail != null && currentCgAdDetail.getJumpAddress() != null && !currentCgAdDetail.getJumpAddress().isEmpty()) {
                    DataCollectionHelper.dataUpload(DataCollectionHelper.EVENT_TYPE_CLICK_AD, gameIndex, currentCgAdDetail, watchTime, adDuration);
                    Uri content_url = Uri.parse(currentCgAdDetail.getJumpAddress());
                    Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                    startActivity(Intent.createChooser(intent, "请选择浏览器"));
                }
            }
        });
        final RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root_view);
        final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // Registers this activity so surfaceCreated can hand the surface to the player.
        surfaceView.getHolder().addCallback(this);
        // 媒体播放器
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, the cached cover image is shown over the surface.
                showShadowView(currentCgAdDetail);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showShadowView(currentCgAdDetail);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                adDuration = mp.getDuration();
                // If the countdown has already ended, the player is neither started nor the play
                // event uploaded; only adDuration is recorded.
                if (countDownTimer != null && countDownTimer.isEnd()) {
                    return;
                }
                if (isVideo) {

                    //调整分辨率
                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();

                    double viewWidth = rootView.getWidth() * 1.0;
                    double viewHeight = rootView.getHeight() * 1.0;


                    // The cast expects the surface view's parent to be a FrameLayout.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                    // Dividing by the smaller ratio scales the video to cover the root view in
                    // both directions. A 1080x1080 video in a 1280x720 view gives ratios 0.84375
                    // and 1.5, so the surface becomes 1280x1280 and overflows the height.
                    double rate = Math.min(videoWidth / viewWidth, videoHeight / viewHeight);
                    lp.width = (int) (videoWidth / rate);
                    lp.height = (int) (videoHeight / rate);
                    surfaceView.setLayoutParams(lp);
                    // The cover image stays visible for 1000 ms after preparation before it is
                    // hidden.
                    new ThreadSwitchHelper().doOnUiThread(new Func0() {
                        @Override
                        public void call() {
                            shadowView.setVisibility(View.INVISIBLE);
                        }
                    }, 1000);
                }
                // If the activity was paused during preparation, starting is left to onResume
                // through autoStop.
                if (isPause.get()) {
                    autoStop = true;
                } else {
                    mp.start();
                }
                //广告出现事件上传
                DataCollectionHelper.dataUpload(DataCollectionHelper.EVENT_TYPE_PLAY, gameIndex, currentCgAdDetail, watchTime, adDuration);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            }
        });
    }


    /**
     * Downloads the image on a background thread, decodes it, then sets it and makes the view
     * visible on the UI thread. A null or empty src does nothing, and an IOException leaves the
     * view unchanged.
     */
    public static void loadImg(final String src, final ImageView imageView) {
        if (src == null || src.isEmpty()) {
            return;
        }
        final ThreadSwitchHelper threadSwitchHelper = new ThreadSwitchHelper();
        threadSwitchHelper.doInBackGround(new Func0() {
            @Override
            public void call() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(src);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    final Bitmap myBitmap;
                    try {
                        // decodeStream returns null for data it cannot decode, which then clears
                        // the view's image.
                        myBitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                    threadSwitchHelper.doOnUiThread(new Func0() {
                        @Override
                        public void call() {
                            imageView.setImageBitmap(myBitmap);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Chosen in onNext before prepareAsync; it tells onPrepared and showCloseView whether the
     * player holds video or background music.
     */
    public boolean isVideo = true;

    /**
     * Stops only a playing video, so background music for an image ad continues. A null detail
     * shows the close button without loading a cover image.
     */
    private void showCloseView(CgAdDetail cgAdDetail) {
        if (isVideo && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (tvCountTimer == null) {
            return;
        }
        tvCountTimer.setVisibility(View.INVISIBLE);
        imgClose.setVisibility(View.VISIBLE);
        if (shadowView != null && cgAdDetail != null) {
            showShadowView(cgAdDetail);
        }
    }

    /**
     * Makes the cover view visible even without details, then replaces its image only from a
     * non-empty cached file for the current orientation's URL; otherwise the view keeps its
     * current image.
     */
    private void showShadowView(CgAdDetail cgAdDetail) {
        shadowView.setVisibility(View.VISIBLE);
        if (cgAdDetail == null) {
            return;
        }
        String imgSrc;
        if (isLand) {
            imgSrc = cgAdDetail.getImageHorizontalUrl();
        } else {
            imgSrc = cgAdDetail.getImageVerticalUrl();
        }
        if (imgSrc != null && !imgSrc.isEmpty()) {
            File file = HttpUtil.getFileByUrl(imgSrc);
            if (file != null && file.exists() && file.length() > 0) {
                Drawable drawable = Drawable.createFromPath(file.getPath());
                shadowView.setImageDrawable(drawable);
            }

        }
    }

    @Override
    public void finish() {
        CgAdWatchListener watchListener = CgAdSdk.getInstance().getConfig().getCgAdWatchListener();
        if (countDownTimer != null && countDownTimer.isEnd()) {
            if (watchListener != null) {
                watchListener.watchAdSuccess(requestCode);
            }
            CgAdJsInterface.callJsAdWatchSuccess(requestCode);
        } else {
            if (watchListener != null) {
                watchListener.watchAdFail(requestCode, getString(R.string.watch_not_enough_time));
            }
            CgAdJsInterface.callJsAdWatchFail(requestCode, getString(R.string.watch_not_enough_time));
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as a close, so the close event is uploaded before the result is reported.
        DataCollectionHelper.dataUpload(DataCollectionHelper.EVENT_TYPE_CLOSE_PLAY, gameIndex, currentCgAdDetail, watchTime, adDuration);
        finish();
    }

    /**
     * The player is given the surface only when it exists, since the surface cannot be used before
     * that.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Surface s = holder.getSurface();
        mediaPlayer.setSurface(s);
        mediaPlayer.setDisplay(holder);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * Cancelling the timer stops watch-time counting, and the player is released and nulled so
     * later lifecycle calls skip it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.release();
        }
        if (homeKeyListener != null) {
            homeKeyListener.stopWatch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops watchTime from growing while the activity is in the background.
        isPause.set(true);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // autoStop is set only when something was actually playing, so onResume does not
                // start a player that was never started.
                autoStop = true;
            }
        }
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing isPause lets watchTime grow again and lets a later onPrepared start playback
        // directly.
        isPause.set(false);
        // The countdown is null until the ad response arrives, so early resumes skip it.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
        if (autoStop) {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
            autoStop = false;
        }

        // Home-key watching is started on every resume and stopped only in onDestroy.
        homeKeyListener.startWatch();
    }

}
