/*
 * Login screen for the anti-addiction kit: it shows a configurable login button and age-limit
 * image, takes an account and password, and posts them to the independent-user login API. onCreate
 * wires everything. It loads both images on a background thread and applies the view style, and it
 * fills the fields from saved user info or from a generated account fetched by getRandomUser. It
 * then attaches listeners for the checkbox, the privacy link, the input fields and the login
 * button. A successful login is written back through SharePreferenceUtil. The flow then hands
 * control to the kit callback's continuePlay, or shows the play-limit dialog for a minor. The
 * shared progressBarDialog is shown and dismissed by both network flows.
 */
package com.velnelia.opalyer.antiaddictionkit.v2.account;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hhcoco.wangliang.mylibrary.R;
import com.velnelia.cgcore.provider.DeviceProvider;
import com.velnelia.opalyer.antiaddictionkit.BaseActivity;
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction;
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult;
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult;
import com.velnelia.opalyer.antiaddictionkit.dialog.AgeLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.SecretTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.WhiteScreenDialog;
import com.velnelia.opalyer.antiaddictionkit.util.ActivityManager;
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil;
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil;
import com.velnelia.opalyer.antiaddictionkit.util.Func0;
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil;
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;
import com.velnelia.opalyer.antiaddictionkit.util.StringUtil;
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;

import calbevan.ContextSource;

public class V2LoginActivity extends BaseActivity {

    /**
     * Single progress dialog created in onCreate and shared by the login request and
     * getRandomUser, so every exit path of their callbacks has to dismiss it.
     */
    private ProgressBarDialog progressBarDialog;
    /**
     * elapsedRealtime of the previous back press, used for the press-twice-to-exit check; 0 means
     * no press yet.
     */
    private long lastBack = 0;

    @Override
    public void onBackPressed() {
        // Only the last activity in the kit's stack asks for a second press; otherwise back just
        // closes this screen and drops it from ActivityManager.
        if (ActivityManager.INSTANCE.isOnlyOneActivity()) {
            // Second press within 2000 ms exits: a press at t=10000 shows the toast, and a press
            // at t=11500 (1500 ms later) calls super and then the callback's exit.
            if (SystemClock.elapsedRealtime() - lastBack < 2000) {
                super.onBackPressed();
                CgAntiAddiction.getInstance().getCallback().exit();
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
            // Updated after both branches, so each press restarts the 2000 ms window; a press 2500
            // ms after the last one only toasts again.
            lastBack = SystemClock.elapsedRealtime();
        } else {
            super.onBackPressed();
            ActivityManager.INSTANCE.remove(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_login_activity);
        // Registered here and removed in onBackPressed, which keeps isOnlyOneActivity accurate for
        // the exit check.
        ActivityManager.INSTANCE.add(this);
        // Starts a fetch of the server date through DateUtil; its result is not used in this
        // method.
        DateUtil.INSTANCE.getServiceDate();

        // Created before any listener or request below can call showProgress or dismissProgress on
        // it.
        progressBarDialog = new ProgressBarDialog(this);

//账号标签TextView
        TextView titleView = findViewById(R.id.tv_name_id);
//适龄提示ImageView
        ImageView imageViewIdTips = findViewById(R.id.img_tips);
//密码标签TextView
        TextView tvNamePwd = findViewById(R.id.tv_name_pwd);
//账号EditText
        TextView editTextId = findViewById(R.id.edit_id);
//密码EditText
        TextView editTextPwd = findViewById(R.id.edit_password);
//隐私政策
        TextView tvSecret = findViewById(R.id.tv_secret);
//底部提示
        TextView tvTip = findViewById(R.id.tv_bottom_tip);
//隐私政策Checkbox
        CheckBox checkBox = findViewById(R.id.checkbox);
//登录按钮ImageView
        ImageView tvLogin = findViewById(R.id.tv_login);
//整个账号密码部分文本框
        LinearLayout linearLayoutAccount = findViewById(R.id.ll_account);

        //登录按钮图片url
        ThreadSwitchHelper.getInstance().doInBackGround(new Func0() {
            @Override
            public void call() {
                // An IOException from opening or reading the URL is only printed, and the button
                // keeps whatever image the layout gives it.
                try {
                    String loginPicUrl = CgAntiAddiction.getInstance().getLoginPicPath();
                    // No configured path means the layout image is kept.
                    if (null == loginPicUrl || loginPicUrl.isEmpty()) return;
                    if (loginPicUrl.startsWith("http://")) {
                        loginPicUrl = loginPicUrl.replace("http://", "https://");
                    }

                    if (!loginPicUrl.contains("https://")) {
                        // Decoding happens on the background thread; only setImageDrawable is
                        // posted to the UI thread, because views may only be touched there.
                        final Drawable drawable = Drawable.createFromPath(getExternalFilesDir(null).getAbsolutePath() + loginPicUrl);
                        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                tvLogin.setImageDrawable(drawable);
                            }
                        });
                    } else {
                        final Drawable drawable;
                        // try-with-resources closes the stream even if decoding throws; the
                        // "login.jpg" argument is only the source name passed to createFromStream.
                        try (InputStream in = new URL(loginPicUrl).openStream()) {
                            drawable = Drawable.createFromStream(in, "login.jpg");
                        }
                        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                tvLogin.setImageDrawable(drawable);
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        //登录按钮图片url

        //防沉迷图片url
        ThreadSwitchHelper.getInstance().doInBackGround(new Func0() {
            @Override
            public void call() {
                try {
                    // Same loading rules as the login button image, applied to the age-limit tip
                    // image.
                    String loginPicUrl = CgAntiAddiction.getInstance().getAgeLimitPicPath();
                    if (null == loginPicUrl || loginPicUrl.isEmpty()) return;
                    if (loginPicUrl.startsWith("http://")) {
                        loginPicUrl = loginPicUrl.replace("http://", "https://");
                    }

                    if (!loginPicUrl.contains("https://")) {
                        final Drawable drawable = Drawable.createFromPath(getExternalFilesDir(null).getAbsolutePath() + loginPicUrl);
                        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                imageViewIdTips.setImageDrawable(drawable);
                            }
                        });
                    } else {
                        final Drawable drawable;
                        try (InputStream in = new URL(loginPicUrl).openStream()) {
                            drawable = Drawable.createFromStream(in, "ageLimit.jpg");
                        }
                        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                imageViewIdTips.setImageDrawable(drawable);
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        //防沉迷图片url

        //设置style

        int textColor = getResources().getColor(CgAntiAddiction.getInstance().getViewStyle() == 1 ?
                R.color.black : R.color.white);
        // viewStyle 1 gives black text on the white panel and checkbox; any other value gives
        // white text on the black variants.
        titleView.setTextColor(textColor);
        tvNamePwd.setTextColor(textColor);
        tvTip.setTextColor(textColor);
        editTextId.setTextColor(textColor);
        editTextPwd.setTextColor(textColor);

        linearLayoutAccount.setBackgroundResource(
                CgAntiAddiction.getInstance().getViewStyle() == 1 ?
                        R.drawable.bg_main_view_white : R.drawable.bg_main_view_black
        );

        checkBox.setButtonDrawable(
                CgAntiAddiction.getInstance().getViewStyle() == 1 ?
                        R.drawable.bg_checkbox_white : R.drawable.bg_checkbox_black
        );
        //设置style

        //隐私政策复选框监听
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The button is enabled only while the privacy box is checked; the click handler
                // still checks isChecked as well.
                if (b) {
                    tvLogin.setEnabled(true);
                } else {
                    tvLogin.setEnabled(false);
                }
            }
        });
        //隐私政策复选框监听

        //防沉迷弹窗
        imageViewIdTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the age-limit image opens the age-limit explanation dialog.
                new AgeLimitTipDialog(V2LoginActivity.this).build().show();
            }
        });
        //防沉迷弹窗

        //隐私点击事件
        SpannableStringBuilder ssb = new SpannableStringBuilder("我已阅读并同意《隐私政策》");
        // Clickable part of the consent text; tapping it opens the privacy-policy dialog.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                new SecretTipDialog(V2LoginActivity.this).build().show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the blue colour resource without an underline.
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        };
        // The text is 13 characters: indices 0–7 are the seven-character consent phrase, and 7–13
        // are the six characters of 《隐私政策》. So the clickable span covers exactly the bracketed
        // title.
        ssb.setSpan(clickableSpan, 7,
                13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置隐私政策
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textColor);
        // The consent phrase before the link uses the same text colour as the rest of the styled
        // views.
        ssb.setSpan(foregroundColorSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the link is
        // inert.
        tvSecret.setMovementMethod(LinkMovementMethod.getInstance());
        tvSecret.setText(ssb);
        // A transparent highlight avoids a coloured flash on the link when it is tapped.
        tvSecret.setHighlightColor(Color.TRANSPARENT);
        //隐私点击事件

        //设置用户登录信息
        LoginResult loginResult = SharePreferenceUtil.INSTANCE.getUserInfo(this);
        // Saved user info pre-fills both fields; only when nothing is saved is a generated account
        // requested.
        if (loginResult != null) {
            String loginName = loginResult.getLoginName();
            // Saved info with a null or empty login name leaves both fields blank, and no random
            // account is fetched in that case.
            if (loginName != null && !loginName.isEmpty()) {
                editTextId.setText(loginName);
                editTextPwd.setText(loginResult.getLoginPassword());
            }
        } else {
            // Weak references let the network callback skip fields whose views have been released.
            getRandomUser(new WeakReference<TextView>(editTextId), new WeakReference<TextView>(editTextPwd));
        }
        //设置用户登录信息


        //编辑框监听
        editTextId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus with an empty account field only warns; the value is checked again
                // on login.
                if (!b && editTextId.getText().toString().isEmpty()) {
                    Toast.makeText(V2LoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        editTextPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    String pwd = editTextPwd.getText().toString();
                    if (pwd.isEmpty()) {
                        Toast.makeText(V2LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Length and first-character rules live in StringUtil.checkPassword; the toast
                    // text states them as 4–16 characters starting with a letter or digit.
                    if (!StringUtil.INSTANCE.checkPassword(pwd)) {
                        Toast.makeText(V2LoginActivity.this, "请输入4-16位密码，首位必须为字母或数字", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        //编辑框监听

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防重复点击
                if (SystemClock.elapsedRealtime() - lastClick < 3000) {
                    return;
                }
                // lastClick is set before validation, so a click that fails a check below still
                // blocks further clicks for 3000 ms. For example, clicks at t=0 and t=2500 run
                // only once.
                lastClick = SystemClock.elapsedRealtime();

                // Validation order is consent, then a non-empty account, then a valid password;
                // each failure toasts and stops before any request.
                if (!checkBox.isChecked()) {
                    Toast.makeText(V2LoginActivity.this, "请阅读并同意隐私政策", Toast.LENGTH_SHORT).show();
                    return;
                }

                String loginId = editTextId.getText().toString();
                String loginPwd = editTextPwd.getText().toString();
                if (loginId.isEmpty()) {
                    Toast.makeText(V2LoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtil.INSTANCE.checkPassword(loginPwd)) {
                    Toast.makeText(V2LoginActivity.this, "请输入4-16位密码，首位必须为字母或数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown before the request; onError and every onNext branch dismiss it.
                progressBarDialog.showProgress();
                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("loginName", loginId);
                jsonObject.addProperty("loginPassword", loginPwd);
                // Posts a JSON body with loginName and loginPassword and parses the reply as
                // BaseResult<LoginResult>.
                HttpUtil.post("apiuser/v1/independent/user/login", jsonObject.toString(),
                        new TypeToken<BaseResult<LoginResult>>() {
                        }.getType(), new NetCallback<BaseResult<LoginResult>>() {
                            @Override
                            public void onError(Exception e) {
                                progressBarDialog.dismissProgress();
                                // With no network, the flow shows the progress dialog again and
                                // queues a chain of delayed UI tasks (60000, then 2000, then
                                // 2000). The chain ends by reporting failure, flashing a
                                // white-screen dialog and calling continuePlay. So an offline
                                // login still lets play continue; any other error only shows
                                // "登录失败".
                                if (!HttpUtil.checkNetStatus()) {
                                    Toast.makeText(V2LoginActivity.this, "网络异常, 60s后重试", Toast.LENGTH_SHORT).show();
                                    progressBarDialog.showProgress();
                                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                        @Override
                                        public void call() {
                                            progressBarDialog.dismissProgress();
                                            Toast.makeText(V2LoginActivity.this, "网络异常,重试失败", Toast.LENGTH_SHORT).show();
                                            // Nested delays run in sequence: the white-screen
                                            // dialog is created 2000 after the failure toast.
                                            ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                                @Override
                                                public void call() {
                                                    WhiteScreenDialog whiteScreenDialog = new WhiteScreenDialog(V2LoginActivity.this);
                                                    whiteScreenDialog.showProgress();
                                                    // continuePlay runs only after the white-screen
                                                    // dialog has been dismissed, 2000 after it appeared.
                                                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                                        @Override
                                                        public void call() {
                                                            whiteScreenDialog.dismissProgress();
                                                            CgAntiAddiction.getInstance().getCallback().continuePlay();
                                                        }
                                                    },2000);
                                                }
                                            },2000);
                                        }
                                    },60000);
                                } else {
                                    Toast.makeText(V2LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onNext(BaseResult<LoginResult> loginResultBaseResult) {

                                // A null body or a result that is not ok both dismiss the progress
                                // dialog and return without saving anything.
                                if (loginResultBaseResult == null) {
                                    Toast.makeText(V2LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                    progressBarDialog.dismissProgress();
                                    return;
                                }
                                if (!loginResultBaseResult.isOk()) {
                                    Toast.makeText(V2LoginActivity.this, "登录失败 " + loginResultBaseResult.getMsg(), Toast.LENGTH_SHORT).show();
                                    progressBarDialog.dismissProgress();
                                    return;
                                }
                                LoginResult data = loginResultBaseResult.getData();
                                if (data != null) {
                                    // The page callback is optional; when set, it is told the
                                    // current page is "7" with "-1".
                                    if (CgAntiAddiction.getInstance().getPageCallback() != null) {
                                        CgAntiAddiction.getInstance().getPageCallback().currentPage("7", "-1");
                                    }
                                    try {
                                        // The saved record gets the local elapsedRealtime and the
                                        // password actually typed, since both are set on the
                                        // server's LoginResult before it is serialised.
                                        data.setTime(SystemClock.elapsedRealtime());
                                        // A failure while serialising or saving is printed and
                                        // swallowed, so the age check below still runs.
                                        data.setLoginPassword(loginPwd);
                                        String json = CgGsonUtil.toJson(data);
                                        String.valueOf(data.getUid());
                                        SharePreferenceUtil.INSTANCE.updateUserInfo(V2LoginActivity.this, json);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // age 0 goes to continuePlay like an adult; only ages 1–17 get
                                    // the play-limit dialog. For example, age 16 shows
                                    // PlayLimitTipDialog, while 0 or 20 continues play.
                                    int age = data.getAge();
                                    if (age < 18 && age != 0) {
                                        new PlayLimitTipDialog(V2LoginActivity.this).build().show();
                                    } else {
                                        CgAntiAddiction.getInstance().getCallback().continuePlay();
                                    }
                                } else {
                                    // An ok result with no data counts as a failed login.
                                    progressBarDialog.dismissProgress();
                                    Toast.makeText(V2LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Reached only after data was handled, so the progress dialog
                                // closes after either the play-limit dialog is shown or
                                // continuePlay is called.
                                progressBarDialog.dismissProgress();
                            }
                        });

            }
        });

    }

    /**
     * 填充随机用户
     */
    private void getRandomUser(WeakReference<TextView> editTextId, WeakReference<TextView> editTextPwd) {
        // Query parameters: the cached device id and the kit's source platform and game index,
        // each turned into a string by concatenating with "".
        HashMap<String, String> hashMap = new HashMap<>();
        // ContextSource supplies the context here, not this activity.
        hashMap.put("deviceId", DeviceProvider.Companion.getCachedDeviceId(ContextSource.getContext()));
        hashMap.put("sourcePlatFrom", CgAntiAddiction.getInstance().getSourcePlatFrom() + "");
        hashMap.put("sourceGindex", CgAntiAddiction.getInstance().getSourceGindex() + "");
        HttpUtil.get("apiuser/v1/independent/user/getLoginNameRandomNew", HttpUtil.formatQueryData(hashMap),
                new TypeToken<BaseResult<LoginResult>>() {
                }.getType(), new NetCallback<BaseResult<LoginResult>>() {
                    @Override
                    public void onError(Exception e) {
                        // Errors are silent: the progress dialog is closed and the fields stay
                        // empty.
                        progressBarDialog.dismissProgress();
                    }

                    @Override
                    public void onStart() {
                        // The progress dialog is shown from onStart, so it appears once the
                        // request begins.
                        progressBarDialog.showProgress();
                    }

                    @Override
                    public void onNext(BaseResult<LoginResult> loginResultBaseResult) {
                        // A null body or a result that is not ok closes the dialog and leaves the
                        // fields untouched.
                        if (loginResultBaseResult == null) {
                            progressBarDialog.dismissProgress();
                            return;
                        }
                        if (!loginResultBaseResult.isOk()) {
                            progressBarDialog.dismissProgress();
                            return;
                        }

                        LoginResult data = loginResultBaseResult.getData();
                        if (null != data) {
                            // Each field is filled only if its view is still reachable through the
                            // weak reference.
                            if (editTextId.get() != null)
                                editTextId.get().setText(data.getLoginName());
                            if (editTextPwd.get() != null)
                                editTextPwd.get().setText(data.getLoginPassword());
                            // The generated account is stored with updateUserInfo, the same call
                            // the login success path uses, and it is saved even if the fields were
                            // already gone.
                            String json = CgGsonUtil.toJson(data);
                            SharePreferenceUtil.INSTANCE.updateUserInfo(V2LoginActivity.this, json);
                        } else {
                            progressBarDialog.dismissProgress();
                            return;
                        }
                        // Every branch of onNext closes the progress dialog exactly once before
                        // returning.
                        progressBarDialog.dismissProgress();
                    }
                });

    }
}
