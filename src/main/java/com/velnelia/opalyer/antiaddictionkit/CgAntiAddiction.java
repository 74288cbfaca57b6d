/*
 * Process-wide singleton that holds the anti-addiction kit's settings, set through chained
 * setters, and the host activity held by a weak reference. init stores the activity, calls
 * DateUtil.getServiceDate and starts LongRunningService. start resets the stored play time and
 * shows V2LoginDialog on the UI thread. getCallback builds a wrapping callback once; it clears
 * activities and dialogs before forwarding to the host callback from setCallback. The user getters
 * read the stored LoginResult from SharePreferenceUtil on every call. init or updateActivity must
 * run before start, because start dereferences the activity reference.
 */
package com.velnelia.opalyer.antiaddictionkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult;
import com.velnelia.opalyer.antiaddictionkit.dialog.BaseActivityDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.BaseDialog;
import com.velnelia.opalyer.antiaddictionkit.util.ActivityManager;
import com.velnelia.opalyer.antiaddictionkit.util.AntiAddictionCheckCallback;
import com.velnelia.opalyer.antiaddictionkit.util.AntiAddictionEntryCallback;
import com.velnelia.opalyer.antiaddictionkit.util.AntiAddictionPageCallback;
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil;
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil;
import com.velnelia.opalyer.antiaddictionkit.util.Func0;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper;
import com.velnelia.opalyer.antiaddictionkit.v2.account.V2LoginDialog;
import com.velnelia.opalyer.antiaddictionkit.v2.timer.LongRunningService;

import java.lang.ref.WeakReference;

/**
 * 防止控件
 * CgAntiAddiction.getInstance()
 * .setAgeLimitTxt()
 * .setAgeLimitPicPath()
 * .setNeedAntiAddiction()
 * .setEnv()
 * .setFlavorName()
 * .setFullScreen()
 * .init(this);
 */
public class CgAntiAddiction {
    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile CgAntiAddiction cgAntiAddiction;
    private String ageLimitTxt, ageLimitPicPath, loginPicPath;
    private String env = "";
    private int hadLoginBgImgId = -1;
    private int loginBgImgId = -1;
    private int registerBgImgId = -1;
    private int screenOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private int sourcePlatFrom= 1;
    private boolean needFullScreen = false;
    private boolean needPrivacyNotice = true;
    /**
     * A weak reference keeps the singleton from holding the activity alive, so get() may return
     * null once the activity is collected.
     */
    private WeakReference<Activity> activityWeakReference;
    private String flavorName, sourceGindex, channelName;
    private String gameName;
    private int viewStyle = 1;
    //防沉迷-回调接口
    private volatile AntiAddictionCheckCallback defaultCallback;
    private AntiAddictionCheckCallback antiAddictionCheckCallback;
    private volatile AntiAddictionEntryCallback entryCallback;
    private volatile AntiAddictionPageCallback pageCallback;

    private int gameWidth=0, gameHeight = 0;
    private boolean debugMode = false;
    private boolean needAntiAddiction = true;//默认是需要防沉迷
    private boolean isFirstWelcome = true;
    private boolean isShowMemoryInfo = false;
    private boolean findUserOnDisk = true;

    private CgAntiAddiction() {
    }

    /**
     * The unlocked read is the fast path. The locked recheck makes two racing first callers end up
     * with one instance.
     */
    public static CgAntiAddiction getInstance() {
        if (cgAntiAddiction != null) {
            return cgAntiAddiction;
        }
        synchronized (CgAntiAddiction.class) {
            if (cgAntiAddiction == null) {
                cgAntiAddiction = new CgAntiAddiction();
            }
            return cgAntiAddiction;
        }
    }

    public String deleteUserInfo(Context context) {
        SharePreferenceUtil.INSTANCE.deleteUserInfo(context);

        // Returns "1" whatever the delete did.
        return "1";
    }


    public WeakReference<Activity> getActivityWeakReference() {
        return activityWeakReference;
    }

    public int getAge(Context context) {
        if (context == null) {
            return 0;
        }

        LoginResult userInfo = SharePreferenceUtil.INSTANCE.getUserInfo(context);

        // A missing user or a uid of 0 both count as no logged-in user and give age 0.
        return (userInfo != null && userInfo.getUid() != 0) ? userInfo.getAge() : 0;
    }

    public String getAgeLimitPicPath() {
        return ageLimitPicPath;
    }

    public String getAgeLimitTxt() {
        return ageLimitTxt;
    }

    /**
     * Created on the first call and reused afterwards. The host callback is read when each event
     * fires, so a setCallback after this call still takes effect.
     */
    public AntiAddictionCheckCallback getCallback() {
        if (defaultCallback==null){
            defaultCallback = new AntiAddictionCheckCallback() {
                @Override
                public void continuePlay() {
                    //清除所有存在的Activity和dialog
                    ActivityManager.INSTANCE.clear();
                    BaseDialog.Companion.clear();
                    BaseActivityDialog.Companion.clear();

                    // Play time is reset only when anti-addiction is enabled and the activity is
                    // still alive.
                    if (needAntiAddiction&&getActivityWeakReference()!=null&&getActivityWeakReference().get()!=null) {
                        SharePreferenceUtil.INSTANCE.resetPlayTime(getActivityWeakReference().get());
                    }

                    if (antiAddictionCheckCallback!=null){
                        antiAddictionCheckCallback.continuePlay();
                    }

                    // Runs after the host callback has been told. It reads the stored user and
                    // writes it back as JSON through CgGsonUtil.
                    ThreadSwitchHelper.getInstance().doInBackGround(new Func0() {
                        @Override
                        public void call() {
                            WeakReference<Activity> ref = getActivityWeakReference();
                            Activity activity = ref != null ? ref.get() : null;
                            // The activity may have been collected by the time the background task
                            // runs, so nothing is saved then.
                            if (activity == null) {
                                return;
                            }
                            SharePreferenceUtil userInfoUtils = SharePreferenceUtil.INSTANCE;
                            LoginResult loginResult = userInfoUtils.getUserInfo(activity);
                            userInfoUtils.updateUserInfo(activity, CgGsonUtil.toJson(loginResult));
                        }
                    });
                }

                @Override
                public void exit() {
                    //清除所有存在的Activity和dialog
                    ActivityManager.INSTANCE.clear();
                    BaseDialog.Companion.clear();

                    if (antiAddictionCheckCallback!=null){
                        antiAddictionCheckCallback.exit();
                    }
                }
            };
        }
        return defaultCallback;
    }

    public String getChannelName() {
        return channelName;
    }

    public AntiAddictionEntryCallback getEntryCallback() {
        return entryCallback;
    }

    public String getEnv() {
        // env starts as "", so the first call made after an activity is set loads the saved value.
        // A non-empty value is then cached, while an empty saved value is fetched again on each
        // call.
        if (env.isEmpty()&&activityWeakReference!=null) {
            env = SharePreferenceUtil.INSTANCE.getEnv(activityWeakReference.get());
        }

        return env;
    }

    public String getFlavorName() {
        return flavorName;
    }

    public int getGameHeight() {
        return gameHeight;
    }

    public String getGameName() {
        return gameName;
    }


    public int getGameWidth() {
        return gameWidth;
    }

    public int getHadLoginBgImgId() {
        return hadLoginBgImgId;
    }

    public int getLoginBgImgId() {
        return loginBgImgId;
    }

    public String getLoginPicPath() {
        return loginPicPath;
    }

    public AntiAddictionPageCallback getPageCallback() {
        return pageCallback;
    }

    public String getPwd(Context context) {
        if (context == null) {
            return "";
        }

        LoginResult loginResult = SharePreferenceUtil.INSTANCE.getUserInfo(context);

        return (loginResult!=null) ? (loginResult.getLoginPassword()+"") : "";
    }

    public int getRegisterBgImgId() {
        return registerBgImgId;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public String getSourceGindex() {
        return sourceGindex;
    }



    public int getSourcePlatFrom() {
        return sourcePlatFrom;
    }

    public String getToken(Context context) {
        if (context == null) {
            return "";
        }

        LoginResult loginResult = SharePreferenceUtil.INSTANCE.getUserInfo(context);

        // Returns an empty string for a null context, no stored user or a null token.
        return (loginResult!=null && loginResult.getToken() != null) ? loginResult.getToken() : "";
    }

    public String getUserId(Context context) {
        if (context == null) {
            return "";
        }
        LoginResult loginResult = SharePreferenceUtil.INSTANCE.getUserInfo(context);

        // A uid of 0 counts as no user and gives "", matching getAge.
        return (loginResult!= null && loginResult.getUid() != 0) ? loginResult.getUid()+"" : "";
    }

    public String getUserName(Context context) {
        if (context == null) {
            return "";
        }

        LoginResult loginResult = SharePreferenceUtil.INSTANCE.getUserInfo(context);

        return (loginResult!=null) ? (loginResult.getLoginName()+"") : "";
    }

    public int getViewStyle() {
        return viewStyle;
    }

    /**
     * A null activity changes nothing and still returns this, so a setter chain can continue.
     */
    public CgAntiAddiction init(Activity activity) {
        if (activity ==null){
            return this;
        }

        DateUtil.INSTANCE.getServiceDate();

        activityWeakReference = new WeakReference<>(activity);

        // A failure to start the service is printed and swallowed, so init still returns this with
        // the activity stored.
        try {
            Intent intent = new Intent(getActivityWeakReference().get(), LongRunningService.class);
            getActivityWeakReference().get().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }


    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isFindUserOnDisk() {
        return findUserOnDisk;
    }

    public boolean isFirstWelcome() {
        return isFirstWelcome;
    }

    public boolean isNeedAntiAddiction() {
        return needAntiAddiction;
    }

    public boolean isNeedFullScreen() {
        return needFullScreen;
    }

    public boolean isNeedPrivacyNotice() {
        return needPrivacyNotice;
    }

    public boolean isShowMemoryInfo() {
        return isShowMemoryInfo;
    }

    public CgAntiAddiction setAgeLimitPicPath(String ageLimitPicPath) {
        this.ageLimitPicPath = ageLimitPicPath;

        return this;
    }

    public CgAntiAddiction setAgeLimitTxt(String ageLimitTxt) {
        this.ageLimitTxt = ageLimitTxt;

        return this;
    }

    public CgAntiAddiction setCallback(AntiAddictionCheckCallback callback) {
        this.antiAddictionCheckCallback = callback;

        return this;
    }

    public CgAntiAddiction setChannelName(String channelName) {
        this.channelName = channelName;

        return this;
    }

    public CgAntiAddiction setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;

        return this;
    }

    public CgAntiAddiction setEntryCallback(AntiAddictionEntryCallback entryCallback) {
        this.entryCallback = entryCallback;
        return this;
    }

    /**
     * Saved to SharePreferenceUtil only if an activity is already set. Called before init, as in
     * the class's usage example, the value stays in memory only, and getEnv returns it because it
     * is non-empty.
     */
    public CgAntiAddiction setEnv(String env) {
        this.env = env;

        if (activityWeakReference != null) {
            SharePreferenceUtil.INSTANCE.saveEnv(activityWeakReference.get(), env);
        }

        return this;
    }

    public CgAntiAddiction setFindUserOnDisk(boolean findUserOnDisk) {
        this.findUserOnDisk = findUserOnDisk;

        return this;
    }

    public void setFirstWelcome(boolean firstWelcome) {
        isFirstWelcome = firstWelcome;
    }

    public CgAntiAddiction setFlavorName(String flavorName) {
        this.flavorName = flavorName;

        return this;
    }

    public CgAntiAddiction setFullScreen(boolean fullScreen) {
        needFullScreen = fullScreen;

        return this;
    }

    public CgAntiAddiction setGameHeight(int gameHeight) {
        this.gameHeight = gameHeight;

        return this;
    }

    public CgAntiAddiction setGameName(String gameName) {
        this.gameName = gameName;

        return this;
    }

    public CgAntiAddiction setGameWidth(int gameWidth) {
        this.gameWidth = gameWidth;

        return this;
    }

    public CgAntiAddiction setHadLoginBgImgId(int hadLoginBgImgId) {
        this.hadLoginBgImgId = hadLoginBgImgId;

        return this;
    }

    public CgAntiAddiction setLoginBgImgId(int loginBgImgId) {
        this.loginBgImgId = loginBgImgId;

        return this;
    }

    public CgAntiAddiction setLoginPicPath(String loginPicPath) {
        this.loginPicPath = loginPicPath;

        return this;
    }

    public CgAntiAddiction setNeedAntiAddiction(boolean needAntiAddiction) {
        this.needAntiAddiction = needAntiAddiction;

        return this;
    }

    public CgAntiAddiction setNeedPrivacyNotice(boolean needPrivacyNotice) {
        this.needPrivacyNotice = needPrivacyNotice;

        return this;
    }

    public CgAntiAddiction setPageCallback(AntiAddictionPageCallback pageCallback) {
        this.pageCallback = pageCallback;

        return this;
    }

    public CgAntiAddiction setRegisterBgImgId(int registerBgImgId) {
        this.registerBgImgId = registerBgImgId;

        return this;
    }

    public CgAntiAddiction setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;

        return this;
    }

    public void setShowMemoryInfo(boolean isShowMemoryInfo) {
        this.isShowMemoryInfo = isShowMemoryInfo;
    }

    public CgAntiAddiction setSourceGindex(String gindex) {
        this.sourceGindex = gindex;

        return this;
    }

    public CgAntiAddiction setSourcePlatFrom(int sourcePlatFrom) {
        this.sourcePlatFrom = sourcePlatFrom;

        return this;
    }

    public CgAntiAddiction setViewStyle(int viewStyle) {
        this.viewStyle = viewStyle;

        return this;
    }

    /**
     * 开始
     */
    public void start() {
        //重置游玩时长
        SharePreferenceUtil.INSTANCE.resetPlayTime(getActivityWeakReference().get());

        // The dialog is built on the UI thread. The activity is read again there because it may be
        // gone by the time the task runs.
        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
            @Override
            public void call() {
                final Activity activity = activityWeakReference.get();
                if (activity == null) {
                    return;
                }

                V2LoginDialog v2LoginDialog = new V2LoginDialog(activity);
                v2LoginDialog.show();
            }
        });

    }

    /**
     * 重新设置Activity
     */
    public void updateActivity(Activity activity){
        // Later calls to getCallback, getEnv and start use this activity. Unlike init, this
        // neither calls getServiceDate nor starts the service.
        activityWeakReference = new WeakReference<>(activity);
    }
}
