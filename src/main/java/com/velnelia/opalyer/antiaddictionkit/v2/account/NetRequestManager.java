/*
 * Account flows that obtain a random guest account or log in with a name and password, each in a
 * silent form and in a visible form with progress dialog, toasts and data reports. Every flow
 * first checks the activity, then posts its work to the main thread through ThreadSwitchHelper,
 * builds the request and sends it with HttpUtil, handling the reply in a NetCallback. Accepted
 * accounts are serialized to JSON and saved through SharePreferenceUtil.updateUserInfo. The
 * random-account flows read the same record first and skip the request when it already holds a
 * login name. Outcomes reach the caller through a Func1<Boolean>, and the visible login also
 * routes the player by age.
 */
package com.velnelia.opalyer.antiaddictionkit.v2.account;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velnelia.cgcore.provider.DeviceProvider;
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction;
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult;
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult;
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.WhiteScreenDialog;
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil;
import com.velnelia.opalyer.antiaddictionkit.util.Func0;
import com.velnelia.opalyer.antiaddictionkit.util.Func1;
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil;
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper;
import com.velnelia.opalyer.antiaddictionkit.util.ToastUtil;
import com.velnelia.opalyer.antiaddictionkit.v2.upload.DataReportManager;

import java.util.HashMap;

import calbevan.ContextSource;

public class NetRequestManager {

    /**
     * Silent variant: it shows no dialog or toast and sends no report. A null activity returns
     * without ever invoking successCallback.
     */
    public static void getLaunchRandomUser(final Activity activity, @Nullable final String deviceId, final Func1<Boolean> successCallback) {
        if (activity == null) {
            return;
        }

        // A stored record with a non-empty login name counts as an existing account, so true is
        // reported at once and no request is sent; a null or empty name falls through to
        // registration.
        LoginResult loginResult = SharePreferenceUtil.INSTANCE.getUserInfo(activity);
        if (loginResult != null) {
            String loginName = loginResult.getLoginName();
            if (loginName != null && !loginName.isEmpty()) {
                successCallback.call(true);
                return;
            }
        }

        //没获取用户信息进行注册
        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
            @Override
            public void call() {
                HashMap<String, String> param = new HashMap<>();
                // A null or empty deviceId falls back to the cached device id; platform and game
                // index are sent as strings through the + "" concatenation.
                param.put("deviceId", TextUtils.isEmpty(deviceId) ? DeviceProvider.companion.getCachedDeviceId(ContextSource.getContext()) : deviceId);
                param.put("sourcePlatFrom", CgAntiAddiction.getInstance().getSourcePlatFrom() + "");
                param.put("sourceGindex", CgAntiAddiction.getInstance().getSourceGindex() + "");
                String data = HttpUtil.formatQueryData(param);
                HttpUtil.get("apiuser/v1/independent/user/getLoginNameRandomNew", data, new TypeToken<BaseResult<LoginResult>>() {
                }.getType(), new NetCallback<BaseResult<LoginResult>>() {
                    @Override
                    public void onError(Exception e) {
                        successCallback.call(false);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNext(BaseResult<LoginResult> value) {
                        // A null response, a non-ok status or missing data each report false; only
                        // a reply carrying data is stored and reports true.
                        if (value == null) {
                            successCallback.call(false);
                            return;
                        }
                        if (!value.isOk()) {
                            successCallback.call(false);
                            return;
                        }
                        LoginResult loginResult = value.getData();
                        if (loginResult != null) {
                            // The whole LoginResult is stored as JSON, which is what getUserInfo
                            // reads back on the next call and what triggers the early return
                            // above.
                            String result = CgGsonUtil.toJson(loginResult);
                            SharePreferenceUtil.INSTANCE.updateUserInfo(activity, result);
                            successCallback.call(true);
                        } else {
                            successCallback.call(false);
                            return;
                        }
                    }
                });
            }
        });
    }

    /**
     * Visible variant of getLaunchRandomUser. "login_page" is reported on every call with a
     * non-null activity, before the cache check, so it is counted even when a stored account
     * short-circuits the request. A null activity returns without invoking successCallback.
     */
    public static void getRandomUser(final Activity activity, @Nullable final String deviceId, final Func1<Boolean> successCallback) {
        if (activity == null) {
            return;
        }
        DataReportManager.INSTANCE.reportData(activity,"login_page");

        LoginResult loginResult = SharePreferenceUtil.INSTANCE.getUserInfo(activity);
        if (loginResult != null) {
            String loginName = loginResult.getLoginName();
            if (loginName != null && !loginName.isEmpty()) {
                successCallback.call(true);
                return;
            }
        }
        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
            @Override
            public void call() {
                // The dialog is created inside the posted block so it is built on the main thread.
                final ProgressBarDialog progressBarDialog = new ProgressBarDialog(activity);
                HashMap<String, String> param = new HashMap<>();
                param.put("deviceId", TextUtils.isEmpty(deviceId) ? DeviceProvider.companion.getCachedDeviceId(ContextSource.getContext()) : deviceId);
                param.put("sourcePlatFrom", CgAntiAddiction.getInstance().getSourcePlatFrom() + "");
                param.put("sourceGindex", CgAntiAddiction.getInstance().getSourceGindex() + "");
                final String data = HttpUtil.formatQueryData(param);
                // A one-element array serves as a flag that the anonymous callbacks can set, since
                // captured locals must be effectively final; it becomes true as soon as any reply
                // or error arrives.
                final boolean[] tag = {false};
                // The progress dialog appears only if no reply has arrived after 600 ms. For
                // example, a reply at 300 ms sets the flag, and the check at 600 ms skips showing,
                // so fast requests never flash the dialog.
                ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                    @Override
                    public void call() {
                        if (!tag[0]) {
                            progressBarDialog.showProgress();
                        }
                    }
                }, 600);
                HttpUtil.get("apiuser/v1/independent/user/getLoginNameRandomNew", data, new TypeToken<BaseResult<LoginResult>>() {
                }.getType(), new NetCallback<BaseResult<LoginResult>>() {
                    @Override
                    public void onError(Exception e) {
                        // The flag is set before dismissing so that a still-pending delayed show
                        // does nothing.
                        tag[0] = true;
                        progressBarDialog.dismissProgress();
                        DataReportManager.INSTANCE.reportData(activity,"getuser_error");
                        successCallback.call(false);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNext(BaseResult<LoginResult> value) {
                        tag[0] = true;
                        // Every failure path reports "getuser_error", shows a toast, dismisses the
                        // dialog and then reports false.
                        if (value == null) {
                            DataReportManager.INSTANCE.reportData(activity,"getuser_error");
                            ToastUtil.toast(activity, "注册失败");
                            progressBarDialog.dismissProgress();
                            successCallback.call(false);
                            return;
                        }
                        if (!value.isOk()) {
                            DataReportManager.INSTANCE.reportData(activity,"getuser_error");
                            ToastUtil.toast(activity, "注册失败");
                            progressBarDialog.dismissProgress();
                            successCallback.call(false);
                            return;
                        }
                        LoginResult loginResult = value.getData();
                        if (loginResult != null) {
                            String result = CgGsonUtil.toJson(loginResult);
                            SharePreferenceUtil.INSTANCE.updateUserInfo(activity, result);
                            // On success the callback runs first and the dialog is dismissed only
                            // after it returns, at the end of onNext.
                            successCallback.call(true);
                        } else {
                            DataReportManager.INSTANCE.reportData(activity,"getuser_error");
                            ToastUtil.toast(activity, "注册失败");
                            progressBarDialog.dismissProgress();
                            successCallback.call(false);
                            return;
                        }
                        progressBarDialog.dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * Unlike the random-account methods, a null activity here reports false immediately.
     */
    public static void login(final Activity activity, String id, final String password, final Func1<Boolean> successCallback) {
        if (activity == null) {
            successCallback.call(false);
            return;
        }
        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
            @Override
            public void call() {
                final ProgressBarDialog progressBarDialog = new ProgressBarDialog(activity);
                final boolean[] tag = {false};
                // The same 600 ms delayed-show guard as in getRandomUser keeps quick replies from
                // showing the dialog.
                ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                    @Override
                    public void call() {
                        if (!tag[0]) {
                            progressBarDialog.showProgress();
                        }
                    }
                }, 600);
                // Credentials are sent as a JSON body with loginName and loginPassword in a POST.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("loginName", id);
                jsonObject.addProperty("loginPassword", password);
                HttpUtil.post("apiuser/v1/independent/user/login", jsonObject.toString(), new TypeToken<BaseResult<LoginResult>>() {
                }.getType(), new NetCallback<BaseResult<LoginResult>>() {
                    @Override
                    public void onError(Exception e) {
                        tag[0] = true;
                        progressBarDialog.dismissProgress();
                        // When the network check fails, the player is held in a timed sequence:
                        // progress is shown again, at 60 s it is dismissed with a toast, at 62 s a
                        // WhiteScreenDialog appears, and at 64 s it closes and continuePlay is
                        // called. successCallback is not invoked on this path, and the sequence
                        // sends no further request.
                        if (!HttpUtil.checkNetStatus()) {
                            ToastUtil.toast(activity, "网络异常, 60s后重试");
                            progressBarDialog.showProgress();
                            ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                @Override
                                public void call() {
                                    progressBarDialog.dismissProgress();
                                    ToastUtil.toast(activity, "网络异常,重试失败");
                                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                        @Override
                                        public void call() {
                                            final WhiteScreenDialog whiteScreenDialog = new WhiteScreenDialog(activity);
                                            whiteScreenDialog.showProgress();
                                            ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                                @Override
                                                public void call() {
                                                    whiteScreenDialog.dismissProgress();
                                                    CgAntiAddiction.getInstance().getCallback().continuePlay();
                                                }
                                            }, 2 * 1000);


                                        }
                                    }, 2 * 1000);


                                }
                            }, 60 * 1000);
                        } else {
                            // With the network available, an error is reported to the caller as a
                            // toast and false.
                            ToastUtil.toast(activity, "登录失败");
                            successCallback.call(false);
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNext(BaseResult<LoginResult> value) {
                        // The flag is set first so the delayed progress show is skipped once a
                        // reply exists.
                        tag[0] = true;
                        if (value == null) {
                            ToastUtil.toast(activity, "登录失败");
                            progressBarDialog.dismissProgress();
                            successCallback.call(false);
                            return;
                        }
                        if (!value.isOk()) {
                            ToastUtil.toast(activity, "登录失败");
                            progressBarDialog.dismissProgress();
                            successCallback.call(false);
                            return;
                        }
                        LoginResult loginResult = value.getData();
                        if (loginResult != null) {
                            // The page callback, when registered, is told "7" and "-1" before the
                            // account is stored.
                            if (CgAntiAddiction.getInstance().getPageCallback()!=null){
                                CgAntiAddiction.getInstance().getPageCallback().currentPage("7", "-1");
                            }
                            try {
                                // The record saved is the server's LoginResult plus the login time
                                // from elapsedRealtime and the password. Any exception while
                                // serializing or saving is printed and swallowed, so the age
                                // routing below still runs.
                                loginResult.setTime(SystemClock.elapsedRealtime());
                                loginResult.setLoginPassword(password);
                                String result = CgGsonUtil.toJson(loginResult);
                                final String uid = loginResult.getUid() + "";
                                SharePreferenceUtil.INSTANCE.updateUserInfo(activity, result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // When anti-addiction applies, any age below 18 other than 0 shows
                            // PlayLimitTipDialog, 0 shows RealNameTipDialog, and anything else
                            // continues play. For example, 16 opens the limit dialog, 0 the
                            // real-name tip, and 20 calls continuePlay. When it does not apply,
                            // play continues for every age. On this success path successCallback
                            // is never called; the outcome goes to these dialogs or to the global
                            // callback.
                            int age = loginResult.getAge();
                            if (CgAntiAddiction.getInstance().isNeedAntiAddiction()) {
                                if (age < 18 && age!=0) {
                                    new PlayLimitTipDialog(activity).build().show();
                                } else if (age==0) {
                                    new RealNameTipDialog(activity, true).build().show();
                                } else {
                                    CgAntiAddiction.getInstance().getCallback().
                                            continuePlay();
                                }
                            } else {
                                CgAntiAddiction.getInstance().getCallback().continuePlay();
                            }
                            // "login_success" is reported after the routing above, and the
                            // progress dialog is dismissed last.
                            DataReportManager.INSTANCE.reportData(activity,"login_success");
                        } else {
                            progressBarDialog.dismissProgress();
                            ToastUtil.toast(activity, "登录失败");
                            successCallback.call(false);
                            return;
                        }
                        progressBarDialog.dismissProgress();
                    }
                });
            }
        });
    }
    /**
     * Silent login: it shows no dialog or toast, does no age routing and sends no report, but it
     * still notifies the page callback and saves the same record as login. A null activity reports
     * false.
     */
    public static void luanchLogin(final Activity activity, String id, final String password, final Func1<Boolean> successCallback){
        if (activity == null) {
            successCallback.call(false);
            return;
        }
        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
            @Override
            public void call() {

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("loginName", id);
                jsonObject.addProperty("loginPassword", password);
                HttpUtil.post("apiuser/v1/independent/user/login", jsonObject.toString(), new TypeToken<BaseResult<LoginResult>>() {
                }.getType(), new NetCallback<BaseResult<LoginResult>>() {
                    @Override
                    public void onError(Exception e) {
                        successCallback.call(false);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNext(BaseResult<LoginResult> value) {
                       if (value == null) {
                            successCallback.call(false);
                            return;
                        }
                        if (!value.isOk()) {
                            successCallback.call(false);
                            return;
                        }
                        LoginResult loginResult = value.getData();
                        if (loginResult != null) {
                            if (CgAntiAddiction.getInstance().getPageCallback()!=null){
                                CgAntiAddiction.getInstance().getPageCallback().currentPage("7", "-1");
                            }
                            // A failure while saving still reports true, because the server has
                            // already accepted the login; only a missing, failed or empty reply
                            // reports false.
                            try {
                                loginResult.setTime(SystemClock.elapsedRealtime());
                                loginResult.setLoginPassword(password);
                                String result = CgGsonUtil.toJson(loginResult);
                                final String uid = loginResult.getUid() + "";
                                SharePreferenceUtil.INSTANCE.updateUserInfo(activity, result);
                                successCallback.call(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                successCallback.call(true);
                            }
                        } else {
                            successCallback.call(false);
                        }
                    }
                });
            }
        });
    }
}
