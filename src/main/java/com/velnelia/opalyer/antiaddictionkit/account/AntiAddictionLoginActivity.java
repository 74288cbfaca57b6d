/*
 * Shows the account-and-password login screen and sends the credentials as JSON to the user login
 * endpoint through HttpUtil.post. The login button is enabled by the privacy checkbox, and it
 * checks the account and password before any request is made. A successful result gets a time
 * stamp and is saved to shared preferences. Then the age decides between the play-limit dialog and
 * continuePlay. Failures show toasts, and an offline error runs the same delayed fallback chain
 * that ends in continuePlay. The register link opens a registration screen that matches the
 * configured orientation.
 */
package com.velnelia.opalyer.antiaddictionkit.account;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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

/** 防沉迷登录 */
public class AntiAddictionLoginActivity extends BaseActivity {

  /**
   * Shared by the login request and its error fallback. Every exit path in the callbacks dismisses
   * it, and the offline path shows it again afterwards.
   */
  private ProgressBarDialog progressBarDialog;
  /**
   * Holds the elapsed-realtime time of the last back press, so a second press within 2000 ms
   * counts as exit.
   */
  private long lastBack = 0;

  @Override
  public void onBackPressed() {
    // This is the same press-twice rule as the other login screen. Exit is reported to the host
    // only when this is the last tracked activity.
    if (ActivityManager.INSTANCE.isOnlyOneActivity()) {
      if (SystemClock.elapsedRealtime() - lastBack < 2000) {
        super.onBackPressed();
        CgAntiAddiction.getInstance().getCallback().exit();
      } else {
        Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
      }
      lastBack = SystemClock.elapsedRealtime();
    } else {
      super.onBackPressed();
      ActivityManager.INSTANCE.remove(this);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_anti_addiction_login);
    ActivityManager.INSTANCE.add(this);

    DateUtil.INSTANCE.getServiceDate();
    progressBarDialog = new ProgressBarDialog(this);
    ImageView imgBg = findViewById(R.id.img_bg);
    // The background is set with no -1 check, so whatever id the configuration returns is applied
    // directly.
    imgBg.setImageResource(CgAntiAddiction.getInstance().getLoginBgImgId());
    final EditText editTextId = findViewById(R.id.edit_id);
    final EditText editPassword = findViewById(R.id.edit_password);
    TextView tvSecret = findViewById(R.id.tv_secret);
    final CheckBox checkBox = findViewById(R.id.checkbox);
    final TextView tvLogin = findViewById(R.id.tv_login);

    // The login button's enabled state follows the checkbox. The click handler checks the box
    // again, because the button's first state comes from the layout.
    checkBox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              tvLogin.setEnabled(true);
            } else {
              tvLogin.setEnabled(false);
            }
          }
        });
    findViewById(R.id.img_tips)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // 防沉迷提示
                new AgeLimitTipDialog(AntiAddictionLoginActivity.this).build().show();
              }
            });
    SpannableString spannableString = new SpannableString("我已阅读并同意《隐私政策》");
    ClickableSpan clickableSpan =
        new ClickableSpan() {
          @Override
          public void onClick(@NonNull View widget) {
            // 点击事件回调
            new SecretTipDialog(AntiAddictionLoginActivity.this).build().show();
          }

          @Override
          public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.blue));
            ds.setUnderlineText(false);
          }
        };
    // The prefix is 7 characters and 《隐私政策》 is 6, so the range 7 to 13 covers just the policy name
    // in the 13-character string.
    spannableString.setSpan(clickableSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    tvSecret.setMovementMethod(LinkMovementMethod.getInstance());
    tvSecret.setText(spannableString);
    tvSecret.setHighlightColor(Color.TRANSPARENT);
    // A saved account name, if present and non-empty, fills the account field so a returning
    // player only types the password.
    final LoginResult userInfo = SharePreferenceUtil.INSTANCE.getUserInfo(this);
    if (userInfo != null) {
      String loginName = userInfo.getLoginName();
      if (loginName != null && !loginName.isEmpty()) {
        editTextId.setText(loginName);
      }
    }
    // Leaving the account field empty only shows a toast. It does not block anything, and the
    // button handler checks again.
    editTextId.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
              String id = editTextId.getText().toString();
              if (id.isEmpty()) {
                Toast.makeText(AntiAddictionLoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT)
                    .show();
              }
            }
          }
        });

    // Leaving the password field shows one of two toasts, for an empty password or for one
    // StringUtil rejects. Neither blocks input.
    editPassword.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
              String password = editPassword.getText().toString();
              if (password.isEmpty()) {
                Toast.makeText(AntiAddictionLoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
                    .show();
              } else {
                if (!StringUtil.INSTANCE.checkPassword(password)) {
                  Toast.makeText(
                          AntiAddictionLoginActivity.this,
                          "请输入4-16位密码，首位必须为字母或数字",
                          Toast.LENGTH_SHORT)
                      .show();
                }
              }
            }
          }
        });

    findViewById(R.id.tv_go_register)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // This shares lastClick with the login button, so a tap on either within 1000 ms
                // of the other is ignored.
                if (SystemClock.elapsedRealtime() - lastClick < 1000) return;
                lastClick = SystemClock.elapsedRealtime();
                Intent intent;
                // The portrait setting gets PortraitRegisterActivity, and every other orientation
                // gets LandRegisterActivity.
                if (CgAntiAddiction.getInstance().getScreenOrientation()
                    == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                  intent = new Intent(AntiAddictionLoginActivity.this, PortraitRegisterActivity.class);
                } else {
                  intent = new Intent(AntiAddictionLoginActivity.this, LandRegisterActivity.class);
                }
                if (CgAntiAddiction.getInstance().getPageCallback() != null) {
                  CgAntiAddiction.getInstance().getPageCallback().currentPage("4", "1");
                }
                startActivity(intent);
              }
            });
    tvLogin.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // This debounce comes before validation, so even a rejected tap starts a new 1000 ms
            // window.
            if (SystemClock.elapsedRealtime() - lastClick < 1000) return;
            lastClick = SystemClock.elapsedRealtime();
            // The checks run in order: agreement, then a non-empty account, then StringUtil's
            // password rule. The first failure shows its toast and stops, so no request is sent.
            if (!checkBox.isChecked()) {
              Toast.makeText(AntiAddictionLoginActivity.this, "请阅读并同意隐私政策", Toast.LENGTH_SHORT)
                  .show();
              return;
            }
            // Neither value is trimmed, so an account of only spaces passes the empty check.
            final String id = editTextId.getText().toString();
            final String password = editPassword.getText().toString();
            if (id.isEmpty()) {
              Toast.makeText(AntiAddictionLoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
              return;
            }
            if (!StringUtil.INSTANCE.checkPassword(password)) {
              Toast.makeText(AntiAddictionLoginActivity.this, "请输入4-16位密码，首位必须为字母或数字", Toast.LENGTH_SHORT)
                  .show();
              return;
            }
            // The progress dialog is shown before the request, and each callback branch must
            // dismiss it.
            progressBarDialog.showProgress();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("loginName", id);
            jsonObject.addProperty("loginPassword", password);
            // The TypeToken keeps the generic BaseResult<LoginResult> type, so the response parses
            // into that wrapper and not a raw map.
            HttpUtil.post(
                "apiuser/v1/independent/user/login",
                jsonObject.toString(),
                new TypeToken<BaseResult<LoginResult>>() {}.getType(),
                new NetCallback<BaseResult<LoginResult>>() {
                  @Override
                  public void onError(Exception e) {
                    progressBarDialog.dismissProgress();
                    // A request error only leads to the offline fallback when the network check
                    // also fails. Other errors end with a plain login-failed toast.
                    if (!HttpUtil.checkNetStatus()) {
                      Toast.makeText(AntiAddictionLoginActivity.this, "网络异常, 60s后重试", Toast.LENGTH_SHORT)
                          .show();
                      progressBarDialog.showProgress();
                      // The task passed 60000 dismisses progress and reports that the retry
                      // failed. The two tasks passed 2000 then show the white screen and call
                      // continuePlay. This runs without any login result, so no age check happens.
                      ThreadSwitchHelper.getInstance()
                          .doOnUiThread(
                              new Func0() {
                                @Override
                                public void call() {
                                  progressBarDialog.dismissProgress();
                                  Toast.makeText(
                                          AntiAddictionLoginActivity.this,
                                          "网络异常,重试失败",
                                          Toast.LENGTH_SHORT)
                                      .show();
                                  ThreadSwitchHelper.getInstance()
                                      .doOnUiThread(
                                          new Func0() {
                                            @Override
                                            public void call() {
                                              final WhiteScreenDialog whiteScreenDialog =
                                                  new WhiteScreenDialog(
                                                      AntiAddictionLoginActivity.this);
                                              whiteScreenDialog.showProgress();
                                              ThreadSwitchHelper.getInstance()
                                                  .doOnUiThread(
                                                      new Func0() {
                                                        @Override
                                                        public void call() {
                                                          whiteScreenDialog.dismissProgress();
                                                          CgAntiAddiction.getInstance()
                                                              .getCallback()
                                                              .continuePlay();
                                                        }
                                                      },
                                                      2000);
                                            }
                                          },
                                          2000);
                                }
                              },
                              60000);
                      return;
                    }
                    Toast.makeText(AntiAddictionLoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
                        .show();
                  }

                  @Override
                  public void onStart() {}

                  @Override
                  public void onNext(BaseResult<LoginResult> loginResultBaseResult) {
                    // A null response is a failure: it shows a toast and dismisses progress.
                    if (loginResultBaseResult == null) {
                      Toast.makeText(AntiAddictionLoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
                          .show();
                      progressBarDialog.dismissProgress();
                      return;
                    }
                    // isOk decides success. Otherwise the server's message is added to the failure
                    // toast.
                    if (loginResultBaseResult.isOk()) {
                      final LoginResult loginResult = loginResultBaseResult.getData();
                      if (loginResult != null) {
                        // The page callback fires only once a login has actually succeeded with
                        // data.
                        if (CgAntiAddiction.getInstance().getPageCallback() != null) {
                          CgAntiAddiction.getInstance().getPageCallback().currentPage("7", "-1");
                        }
                        try {
                          // The saved time comes from SystemClock.elapsedRealtime, which counts
                          // from device boot, so it cannot be compared across restarts.
                          loginResult.setTime(SystemClock.elapsedRealtime());
                          String js = CgGsonUtil.toJson(loginResult);
                          String.valueOf(loginResult.getUid());
                          // The JSON saved here is what getUserInfo reads back on the next launch
                          // to fill the account field.
                          SharePreferenceUtil.INSTANCE.updateUserInfo(
                              AntiAddictionLoginActivity.this, js);
                        } catch (Exception e) {
                          // A failure while saving is only logged. The age check below still runs,
                          // so the player can go on without a saved session.
                          e.printStackTrace();
                        }
                        // An age under 18 shows the play-limit dialog, and 18 or over continues
                        // the game. For example, age 16 gets the dialog.
                        if (loginResult.getAge() < 18) {
                          new PlayLimitTipDialog(AntiAddictionLoginActivity.this).build().show();
                        } else {
                          CgAntiAddiction.getInstance().getCallback().continuePlay();
                        }
                      } else {
                        // A success response with no data counts as failure. It returns early
                        // because the shared dismiss below would otherwise run.
                        progressBarDialog.dismissProgress();
                        Toast.makeText(AntiAddictionLoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
                            .show();
                        return;
                      }
                      // This is reached only after the dialog is shown or continuePlay is called,
                      // so progress stays visible until the result has been handled.
                      progressBarDialog.dismissProgress();
                    } else {
                      Toast.makeText(
                              AntiAddictionLoginActivity.this,
                              "登录失败 " + loginResultBaseResult.getMsg(),
                              Toast.LENGTH_SHORT)
                          .show();
                      progressBarDialog.dismissProgress();
                    }
                  }
                });
          }
        });
  }
}
