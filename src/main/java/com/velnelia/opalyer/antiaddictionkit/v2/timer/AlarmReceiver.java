/*
 * Runs one play-time tick per onReceive call on a singleton. When anti-addiction is required and
 * the activity count is positive, a tick loads the stored user, adds 5 seconds to the stored play
 * time, and refreshes the age from the stored yyyyMMdd birthday or through a remote lookup. The
 * static timeCount counts ticks. At 120 ticks, which is 600 seconds at 5 seconds each, it resets,
 * fetches the server date, prompts for real-name verification if the age is 0, and checks the
 * token before checking the play limit. Dialogs open on the UI thread against the activity that
 * CgAntiAddiction holds.
 */
package com.velnelia.opalyer.antiaddictionkit.v2.timer;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction;
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult;
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult;
import com.velnelia.opalyer.antiaddictionkit.dialog.LoginAgeDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog;
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil;
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil;
import com.velnelia.opalyer.antiaddictionkit.util.Func0;
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil;
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper;
import com.velnelia.opalyer.antiaddictionkit.v2.arch.AntiAddictionLifecycleListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AlarmReceiver {

    /**
     * Static tick counter shared across calls. A value of 1 marks the first tick, and the counter
     * goes back to 0 once it reaches 120.
     */
    private static int timeCount = 0;

    private PlayLimitTipDialog limitTipDialog;
    private RealNameTipDialog realNameTipDialog;
    private static AlarmReceiver alarmReceiver;

    /**
     * Static, and set true only after a play-limit dialog is shown. Nothing here clears it, so
     * isHadShowDialog stays true afterwards.
     */
    private static boolean dialogFlag = false;

    private AlarmReceiver() { }

    /**
     * Lazily creates the instance; synchronized so two concurrent first calls cannot create two
     * instances.
     */
    public synchronized static AlarmReceiver getInstance() {
        if (alarmReceiver != null) {
            return alarmReceiver;
        }
        alarmReceiver = new AlarmReceiver();
        return alarmReceiver;

    }

    /**
     * Looks up the age and birthday for the user's uid. On an OK response that carries data, it
     * writes them into loginResult and saves that as the stored user JSON. Errors, null results
     * and empty data leave storage unchanged.
     */
    private void query(final Context context, final LoginResult loginResult) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + loginResult.getUid());
        HttpUtil.get("apiuser/v1/independent/user/findUserAgeByUid",
                HttpUtil.formatQueryData(map), new TypeToken<BaseResult<LoginResult>>() {
                }.getType(), new NetCallback<BaseResult<LoginResult>>() {
                    @Override
                    public void onError(Exception e) {
                        Log.d("", "");
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onNext(BaseResult<LoginResult> result) {
                        if (result == null) {
                            return;
                        }
                        if (!result.isOk()) {
                            return;
                        }
                        LoginResult data = result.getData();
                        if (data == null) {
                            return;
                        }
                        int age = data.getAge();
                        String birthday = data.getBirthday();
                        // Only age and birthday are replaced on the existing object, so the token
                        // and other stored fields are saved back unchanged.
                        loginResult.setAge(age);
                        loginResult.setBirthday(birthday);
                        String userJson = CgGsonUtil.toJson(loginResult);
                        SharePreferenceUtil.INSTANCE.updateUserInfo(context, userJson);
                    }
                });
    }

    public boolean isHadShowDialog () {
        return dialogFlag;
    }

    public void onReceive(Context context) {
        if (!CgAntiAddiction.getInstance().isNeedAntiAddiction()) {
            return;
        }
        // The counter advances before the activity check, so ticks with no active activity or no
        // stored user still move toward 120.
        timeCount++;
        if (AntiAddictionLifecycleListener.activeActivityCount.get() > 0) {
            // A one-element array so the anonymous callback can set it; it is local to this tick.
            final boolean[] accountIsNOtExist = {false};
            long playTime = SharePreferenceUtil.INSTANCE.getPlayTime(context);
            int age = 0;
            String birthday = "";
            String token = "";
            try {
                LoginResult userInfo = SharePreferenceUtil.INSTANCE.getUserInfo(context);
                if (userInfo == null) {
                    return;
                }
                // A uid of 0 is treated as having no logged-in user.
                if (userInfo.getUid() == 0) {
                    return;
                }
                age = userInfo.getAge();
                birthday = userInfo.getBirthday();
                token = userInfo.getToken();
                // The lookup only updates storage, so this tick still works with the stored age. It
                // is sent on the first tick and with the 10-minute check, not on every tick.
                if (birthday == null || birthday.isEmpty()) {
                    if (timeCount == 1 || timeCount >= 120) {
                        query(context, userInfo);
                    }
                } else {
                    // The age is recomputed from the birthday on every tick, so a birthday reached
                    // mid-session updates the stored age. A birthday that fails to parse throws
                    // into the catch, and the stored age is kept.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    Date parse = simpleDateFormat.parse(birthday);
                    int age1 = DateUtil.INSTANCE.getAge(parse);
                    if (age != age1) {
                        age = age1;
                        userInfo.setAge(age1);
                        String userJson = CgGsonUtil.toJson(userInfo);
                        SharePreferenceUtil.INSTANCE.updateUserInfo(context, userJson);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when the age refresh threw. It adds 5000 ms, so a stored 600000
            // becomes 605000.
            SharePreferenceUtil.INSTANCE.savePlayTime(context, playTime + 5 * 1000);
            if (timeCount >= 120) {
                timeCount = 0;
                DateUtil.INSTANCE.getServiceDate();
                //检查用户是否有实名
                if (age == 0) {
                    // The prompt appears only while an activity is still referenced; otherwise it
                    // waits for the next 120-tick round.
                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                        @Override
                        public void call() {
                            if (CgAntiAddiction.getInstance().getActivityWeakReference() != null
                                    && CgAntiAddiction.getInstance().getActivityWeakReference().get() != null) {
                                realNameTipDialog = new RealNameTipDialog(CgAntiAddiction.getInstance().getActivityWeakReference().get(), false).build();
                                realNameTipDialog.show();
                            }
                        }
                    });
                }
                // A non-OK status deletes the stored user info. From then on every tick returns
                // early at userInfo == null. The play limit is checked once the answer is in.
                if (token != null && !token.isEmpty()) {
                    // Final copies for the callback, holding the age and birthday settled earlier
                    // in this tick.
                    final int checkedAge = age;
                    final String checkedBirthday = birthday;
                    Map<String, String> map = new HashMap<>();
                    map.put("token", token);
                    HttpUtil.get("apiuser/v1/independent/user/checkTokenStatus",
                            HttpUtil.formatQueryData(map), new TypeToken<BaseResult<String>>() {
                            }.getType(), new NetCallback<BaseResult<String>>() {
                                @Override
                                public void onError(Exception e) {
                                    // A network failure still checks the play limit, using the
                                    // local values.
                                    checkPlayLimit(checkedAge, checkedBirthday);
                                }

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onNext(BaseResult<String> result) {
                                    if (!result.isOk()) {
                                        SharePreferenceUtil.INSTANCE.deleteUserInfo(context);
                                        accountIsNOtExist[0] = true;
                                        Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                    if (accountIsNOtExist[0]) {
                                        return;
                                    }
                                    checkPlayLimit(checkedAge, checkedBirthday);
                                }
                            });
                    // Returning here makes the limit check happen only inside the callback, so it
                    // does not run twice.
                    return;
                }
            }
            // Reached on ordinary ticks, and on the 120th tick when no token is stored.
            checkPlayLimit(age, birthday);
        }

    }

    /**
     * Shows the play-limit dialog only for a known age from 1 to 17 with a non-empty birthday, and
     * only when DateUtil.canPlay() returns false. For example, age 15 can trigger it, while age 0
     * or 18 never does.
     */
    private void checkPlayLimit(int age, String birthday) {
        //长时间玩游戏的限制
        try {
            if (age != 0 && age < 18 && !DateUtil.INSTANCE.canPlay() && birthday != null && !birthday.isEmpty()) {
                ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                    @Override
                    public void call() {
                        // Skipped while LoginAgeDialog is showing or when no activity is
                        // referenced.
                        boolean dialogShowing = LoginAgeDialog.Companion.isDialogShowing();
                        if (!dialogShowing && CgAntiAddiction.getInstance().getActivityWeakReference() != null && CgAntiAddiction.getInstance().getActivityWeakReference().get() != null) {
                            limitTipDialog = new PlayLimitTipDialog(CgAntiAddiction.getInstance().getActivityWeakReference().get()).build();
                            limitTipDialog.show();
                            dialogFlag = true;
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
