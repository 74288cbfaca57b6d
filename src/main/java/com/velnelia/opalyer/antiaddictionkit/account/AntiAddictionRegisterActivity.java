/*
 * Runs a real-name registration screen where the user enters an account, password, name and an
 * 18-character ID card number. The account and password fields start prefilled from the server.
 * Fields are checked when they lose focus and again on the register click. A successful
 * registration logs in with the same credentials, saves the returned user info with an
 * elapsed-time stamp, and then either shows a play-limit dialog (age under 18) or calls the SDK
 * callback's continuePlay. All requests share one progress dialog, and the register and go-login
 * buttons share the lastClick debounce. ActivityManager's count of open activities decides whether
 * back and "go to login" exit, open a login screen or just finish this one.
 */
package com.velnelia.opalyer.antiaddictionkit.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hhcoco.wangliang.mylibrary.R;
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

import java.lang.ref.WeakReference;

/**
 * Registration screen; onCreate wires every listener and ends by requesting a random account, and
 * the register click chains into login() on success.
 */
public class AntiAddictionRegisterActivity extends BaseActivity {

    /**
     * Intent extra key; when the extra is true, onCreate delays showing the form by 800 ms instead
     * of showing it at once.
     */
    public static String KEY_OF_IS_FIRST_IN = "KEY_OF_IS_FIRST_IN";
    /**
     * Progress dialog shared by the random-user, register and login callbacks; created in
     * onCreate, so it must exist before getRandomUser runs.
     */
    private ProgressBarDialog progressBarDialog;
    /**
     * elapsedRealtime of the previous back press, used by onBackPressed for the two-press exit; 0
     * means none yet.
     */
    private long lastBack = 0;

    /**
     * Asks the server for a generated login name and password and writes them into the two fields.
     * The views are held weakly so the pending request does not keep them reachable, and each
     * get() is checked because it may already be cleared. Every exit path, including an error,
     * dismisses the progress dialog that onStart showed.
     */
    private void getRandomUser(final WeakReference<EditText> editTextId, final WeakReference<EditText> editTextPassword) {
        HttpUtil.get("apiuser/v1/independent/user/getLoginNameRandomNew", "", new TypeToken<BaseResult<LoginResult>>() {
        }.getType(), new NetCallback<BaseResult<LoginResult>>() {
            @Override
            public void onError(Exception e) {
                progressBarDialog.dismissProgress();
            }

            @Override
            public void onStart() {
                progressBarDialog.showProgress();
            }

            @Override
            public void onNext(BaseResult<LoginResult> baseResult) {
                // A null or not-ok result leaves the fields as they are and only hides the
                // progress.
                if (baseResult == null) {
                    progressBarDialog.dismissProgress();
                    return;
                }
                if (!baseResult.isOk()) {
                    progressBarDialog.dismissProgress();
                    return;
                }
                // The fields are only filled when data is present; otherwise the method returns
                // early after hiding the progress.
                LoginResult loginResult = baseResult.getData();
                if (loginResult != null) {
                    if (editTextId.get() != null) {
                        editTextId.get().setText(loginResult.getLoginName());
                    }
                    if (editTextPassword.get() != null) {
                        editTextPassword.get().setText(loginResult.getLoginPassword());
                    }
                } else {
                    progressBarDialog.dismissProgress();
                    return;
                }
                progressBarDialog.dismissProgress();
            }
        });
    }

    /**
     * Posts loginName/loginPassword as JSON and, on success, stores the user info and branches on
     * age. It is called only after a successful registration, while the register click's progress
     * dialog is still showing. Its onStart is empty, so that same dialog stays up until onNext or
     * onError dismisses it.
     */
    private void login(final String id, final String password) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("loginName", id);
        jsonObject.addProperty("loginPassword", password);
        HttpUtil.post("apiuser/v1/independent/user/login", jsonObject.toString(), new TypeToken<BaseResult<LoginResult>>() {
        }.getType(), new NetCallback<BaseResult<LoginResult>>() {
            @Override
            public void onError(Exception e) {
                progressBarDialog.dismissProgress();
                // Only a lost connection takes the timed path; any other error just shows a
                // login-failed toast.
                if (!HttpUtil.checkNetStatus()) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "网络异常, 60s后重试", Toast.LENGTH_SHORT).show();
                    // The progress is shown again for a 60 s wait, after which it is hidden and a
                    // "retry failed" toast appears without a new request being sent. 2 s later a
                    // white screen dialog is shown, and 2 s after that it is dismissed and
                    // continuePlay is called, giving 64 s in total from the error.
                    progressBarDialog.showProgress();
                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                        @Override
                        public void call() {
                            progressBarDialog.dismissProgress();
                            Toast.makeText(AntiAddictionRegisterActivity.this, "网络异常,重试失败", Toast.LENGTH_SHORT).show();
                            ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                @Override
                                public void call() {
                                    final WhiteScreenDialog whiteScreenDialog = new WhiteScreenDialog(AntiAddictionRegisterActivity.this);
                                    whiteScreenDialog.showProgress();
                                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                        @Override
                                        public void call() {
                                            whiteScreenDialog.dismissProgress();
                                            CgAntiAddiction.getInstance().getCallback().continuePlay();
                                        }
                                    }, 2000);
                                }
                            }, 2000);
                        }
                    }, 60000);
                } else {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onNext(BaseResult<LoginResult> baseResult) {
                if (baseResult == null) {
                    progressBarDialog.dismissProgress();
                    Toast.makeText(AntiAddictionRegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A not-ok result appends the server message to the failure toast.
                if (!baseResult.isOk()) {
                    progressBarDialog.dismissProgress();
                    Toast.makeText(AntiAddictionRegisterActivity.this, "登录失败 " + baseResult.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                LoginResult loginResult = baseResult.getData();
                if (loginResult != null) {
                    try {
                        // The result is stamped with elapsedRealtime (time since boot) before
                        // being serialized, so the stored JSON records when this login happened on
                        // that clock.
                        loginResult.setTime(SystemClock.elapsedRealtime());
                        String userInfoStr = CgGsonUtil.toJson(loginResult);
                        String uid = String.valueOf(loginResult.getUid());
                        // A serialization or storage exception is only printed, so a save failure
                        // still continues to the age check below.
                        SharePreferenceUtil.INSTANCE.updateUserInfo(AntiAddictionRegisterActivity.this, userInfoStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Ages 0 to 17 get the play-limit dialog instead of continuing; for example,
                    // age 17 shows the dialog and age 18 calls continuePlay.
                    if (loginResult.getAge() < 18) {
                        new PlayLimitTipDialog(AntiAddictionRegisterActivity.this).build().show();
                    } else {
                        CgAntiAddiction.getInstance().getCallback().continuePlay();
                    }
                } else {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
                // Reached after both the age branch and the null-data toast, so the progress is
                // hidden in either case.
                progressBarDialog.dismissProgress();
            }
        });
    }

    /**
     * When this is the only tracked activity, back needs two presses less than 2000 ms apart to
     * exit. For example, a press at 10000 ms only toasts "press again to exit", and a press at
     * 11500 ms (1500 < 2000) exits and calls the SDK callback's exit. Otherwise back simply closes
     * this screen.
     */
    @Override
    public void onBackPressed() {
        if (ActivityManager.INSTANCE.isOnlyOneActivity()) {
            if (SystemClock.elapsedRealtime() - lastBack < 2000) {
                super.onBackPressed();
                CgAntiAddiction.getInstance().getCallback().exit();
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
            // Updated on every press, so a slow second press restarts the 2 s window rather than
            // exiting.
            lastBack = SystemClock.elapsedRealtime();
        } else {
            super.onBackPressed();
            // Keeps ActivityManager's list matching the open screens, which isOnlyOneActivity
            // depends on.
            ActivityManager.INSTANCE.remove(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_anti_addiction_register);
        // Registering here is what lets later isOnlyOneActivity checks count this screen.
        ActivityManager.INSTANCE.add(this);
        DateUtil.INSTANCE.getServiceDate();
        // Must be created before getRandomUser at the end of onCreate, whose onStart uses it.
        progressBarDialog = new ProgressBarDialog(this);

        ImageView imgBg = findViewById(R.id.img_bg);
        // The background image id comes from the SDK singleton, so it can be set per game.
        imgBg.setImageResource(CgAntiAddiction.getInstance().getRegisterBgImgId());
        final EditText registerId = findViewById(R.id.edit_id);
        final EditText registerPassword = findViewById(R.id.edit_password);
        final EditText registerName = findViewById(R.id.edit_name);
        final EditText registerIdCard = findViewById(R.id.edit_id_card);
        final TextView tvTipsId = findViewById(R.id.tv_tips_id);
        final TextView tvTipsPassword = findViewById(R.id.tv_tips_password);
        final TextView tvTipsName = findViewById(R.id.tv_tips_name);
        final TextView tvTipsIdCard = findViewById(R.id.tv_tips_id_card);
        TextView tvSecret = findViewById(R.id.tv_secret);
        CheckBox checkBox = findViewById(R.id.checkbox);
        final TextView tvRegister = findViewById(R.id.tv_register);
        TextView tvGoLogin = findViewById(R.id.tv_go_login);
        final ScrollView scrollView = findViewById(R.id.view_main_scrollview);

        // On first entry the form's scroll view is revealed after 800 ms; otherwise it is made
        // visible right away.
        if (getIntent().getBooleanExtra(KEY_OF_IS_FIRST_IN, false)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.setVisibility(View.VISIBLE);
                }
            }, 800);
        } else {
            scrollView.setVisibility(View.VISIBLE);
        }

        // Debounced through lastClick: a second click within 1000 ms of the first is ignored. As
        // the only tracked screen, it opens the portrait or landscape login screen to match the
        // SDK's configured orientation. Otherwise it finishes and drops this screen, returning to
        // the screen below it.
        tvGoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClick < 1000) {
                    return;
                }
                lastClick = SystemClock.elapsedRealtime();

                if (ActivityManager.INSTANCE.isOnlyOneActivity()) {
                    Intent mIntent;
                    if (CgAntiAddiction.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        mIntent = new Intent(AntiAddictionRegisterActivity.this, PortraitLoginActivity.class);
                    } else {
                        mIntent = new Intent(AntiAddictionRegisterActivity.this, LandLoginActivity.class);
                    }

                    startActivity(mIntent);
                } else {
                    AntiAddictionRegisterActivity.this.finish();
                    ActivityManager.INSTANCE.remove(AntiAddictionRegisterActivity.this);
                }
            }
        });

        // The register button is enabled only while the privacy agreement box is checked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvRegister.setEnabled(true);
                } else {
                    tvRegister.setEnabled(false);
                }
            }
        });

        // The tip icon opens the age-limit explanation dialog.
        findViewById(R.id.img_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AgeLimitTipDialog(AntiAddictionRegisterActivity.this).build().show();
            }
        });

        // Offsets 7 to 13 cover the last six characters of this 13-character text, the bracketed
        // policy title, so only that part is clickable and opens the privacy dialog.
        SpannableString spannableString = new SpannableString("我已阅读并同意《隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                new SecretTipDialog(AntiAddictionRegisterActivity.this).build().show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the blue color resource with no underline.
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the transparent
        // highlight hides the tap flash.
        tvSecret.setMovementMethod(LinkMovementMethod.getInstance());
        tvSecret.setText(spannableString);
        tvSecret.setHighlightColor(Color.TRANSPARENT);

        // Each field listener checks its field only when focus leaves it and flags the matching
        // tip on failure. Regaining focus always clears the flag, so the user sees no error while
        // editing.
        registerId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (registerId.getText().toString().isEmpty()) {
                        Toast.makeText(AntiAddictionRegisterActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                        changeTipsColor(tvTipsId, true);
                        return;
                    } else {
                        changeTipsColor(tvTipsId, false);
                    }
                } else {
                    changeTipsColor(tvTipsId, false);
                }
            }
        });

        registerPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String password = registerPassword.getText().toString();
                    if (password.isEmpty()) {
                        Toast.makeText(AntiAddictionRegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        changeTipsColor(tvTipsPassword, true);
                        return;
                    } else if (!StringUtil.INSTANCE.checkPassword(password)) {
                        Toast.makeText(AntiAddictionRegisterActivity.this, "请输入4-16位密码，首位必须为字母或数字", Toast.LENGTH_SHORT).show();
                        changeTipsColor(tvTipsPassword, true);
                        return;
                    } else {
                        changeTipsColor(tvTipsPassword, false);
                    }
                } else {
                    changeTipsColor(tvTipsPassword, false);
                }
            }
        });

        registerName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String name = registerName.getText().toString();
                    if (name.isEmpty()) {
                        Toast.makeText(AntiAddictionRegisterActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                        changeTipsColor(tvTipsName, true);
                        return;
                    } else {
                        changeTipsColor(tvTipsName, false);
                    }
                } else {
                    changeTipsColor(tvTipsName, false);
                }
            }
        });

        registerIdCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String idCard = registerIdCard.getText().toString();
                    if (idCard.isEmpty()) {
                        Toast.makeText(AntiAddictionRegisterActivity.this, "身份证不能为空", Toast.LENGTH_SHORT).show();
                        changeTipsColor(tvTipsIdCard, true);
                        return;
                    }
                    // Only the length is checked locally; for example, a 17-character entry is
                    // flagged, while any 18-character entry passes here.
                    if (idCard.length() != 18) {
                        Toast.makeText(AntiAddictionRegisterActivity.this, "请输入18位身份证号", Toast.LENGTH_SHORT).show();
                        changeTipsColor(tvTipsIdCard, true);
                        return;
                    }
                    changeTipsColor(tvTipsIdCard, false);
                } else {
                    changeTipsColor(tvTipsIdCard, false);
                }
            }
        });

        // The same checks are repeated on click because the focus listeners only run when a field
        // loses focus, and a field never focused would otherwise go unchecked.
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //连续点击判断
                if (SystemClock.elapsedRealtime() - lastClick < 1000) {
                    // Uses the same lastClick as the go-login button, so a click on either within
                    // 1000 ms of the other is also ignored.
                    return;
                }
                lastClick = SystemClock.elapsedRealtime();

                final String id = registerId.getText().toString();
                final String password = registerPassword.getText().toString();
                final String name = registerName.getText().toString();
                String idCard = registerIdCard.getText().toString();
                // Checks run in field order and stop at the first failure, so only one toast
                // appears per click.
                if (id.isEmpty()) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.isEmpty()) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtil.INSTANCE.checkPassword(password)) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "请输入4-16位密码，首位必须为字母或数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name.isEmpty()) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (idCard.isEmpty()) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "身份证不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (idCard.length() != 18) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "请输入18位身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown here and kept up through the chained login() call, whose own onStart does
                // nothing.
                progressBarDialog.showProgress();

                JsonObject object = new JsonObject();
                object.addProperty("idCard", idCard);
                object.addProperty("loginName", id);
                object.addProperty("loginPassword", password);
                object.addProperty("userName", name);
                // The server returns only a string payload; on success the typed credentials are
                // reused for login rather than anything from the response.
                HttpUtil.post("apiuser/v1/independent/user/registerUser", object.toString(), new TypeToken<BaseResult<String>>() {
                        }.getType(),
                        new NetCallback<BaseResult<String>>() {
                            @Override
                            public void onError(Exception e) {
                                progressBarDialog.dismissProgress();
                                // With no connectivity this follows the same 60 s, then 2 s, then
                                // 2 s timed sequence as login(), ending in continuePlay without
                                // sending the request again.
                                if (!HttpUtil.checkNetStatus()) {
                                    Toast.makeText(AntiAddictionRegisterActivity.this, "网络异常, 60s后重试", Toast.LENGTH_SHORT).show();
                                    progressBarDialog.showProgress();
                                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                        @Override
                                        public void call() {
                                            progressBarDialog.dismissProgress();
                                            Toast.makeText(AntiAddictionRegisterActivity.this, "网络异常,重试失败", Toast.LENGTH_SHORT).show();
                                            ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                                @Override
                                                public void call() {
                                                    final WhiteScreenDialog whiteScreenDialog = new WhiteScreenDialog(AntiAddictionRegisterActivity.this);
                                                    whiteScreenDialog.showProgress();
                                                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                                        @Override
                                                        public void call() {
                                                            whiteScreenDialog.dismissProgress();
                                                            CgAntiAddiction.getInstance().getCallback().continuePlay();
                                                        }
                                                    }, 2000);
                                                }
                                            }, 2000);
                                        }
                                    }, 60000);
                                } else {
                                    Toast.makeText(AntiAddictionRegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onNext(BaseResult<String > baseResult) {
                                Log.d("", "");
                                if (baseResult.isOk()) {
                                    // The page callback is optional, so it is notified only when
                                    // one is set.
                                    if(CgAntiAddiction.getInstance().getPageCallback() != null){
                                        CgAntiAddiction.getInstance().getPageCallback().currentPage("5", "-1");
                                    }
                                    // The progress dialog is left showing, because login()
                                    // dismisses it when it finishes.
                                    login(id, password);
                                } else {
                                    // These server codes flag the account tip (500100, 500102) or
                                    // the ID card tip (500107) so the user can see which field was
                                    // rejected; any other code only shows the toast.
                                    if (baseResult.getCode() == 500100 || baseResult.getCode() == 500102) {
                                        changeTipsColor(tvTipsId, true);
                                    }
                                    if (baseResult.getCode() == 500107) {
                                        changeTipsColor(tvTipsIdCard, true);
                                    }
                                    progressBarDialog.dismissProgress();
                                    Toast.makeText(AntiAddictionRegisterActivity.this, "注册失败 " + baseResult.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        });

        // Runs last, after every view and listener is set up, so the prefilled account and
        // password land in fields that are already wired.
        getRandomUser(new WeakReference<>(registerId), new WeakReference<>(registerPassword));
    }
}
