/*
 * Offers a returning player, whose saved login is read from shared preferences, the choice to
 * enter the game or switch to another account. Entering is allowed only while the privacy checkbox
 * is ticked. A player under 18 gets the play-limit dialog, and anyone else is sent to the host
 * through continuePlay. When the network check fails, a chain of UI-thread tasks shows progress,
 * reports the failure, flashes a white screen and then still calls continuePlay. Back presses and
 * clicks use elapsed-realtime timestamps to drop repeats.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.hhcoco.wangliang.mylibrary.R;
import com.velnelia.opalyer.antiaddictionkit.BaseActivity;
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction;
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult;
import com.velnelia.opalyer.antiaddictionkit.dialog.AgeLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.SecretTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.WhiteScreenDialog;
import com.velnelia.opalyer.antiaddictionkit.util.ActivityManager;
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil;
import com.velnelia.opalyer.antiaddictionkit.util.Func0;
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper;

/**
 * Registers itself with ActivityManager on create, so the back-press logic can tell whether it is
 * the last activity left.
 */
public class AntiAddictionHadLoginActivity extends BaseActivity {

  /**
   * Created once in onCreate and reused by the entry button's offline fallback, so it must exist
   * before any click is handled.
   */
  private ProgressBarDialog progressBarDialog;
  /**
   * Holds the elapsed-realtime time of the last accepted entry click, used to ignore clicks that
   * come within 3000 ms.
   */
  private long lastEntryClick = 0;
  /**
   * Holds the elapsed-realtime time of the last back press, used for the press-twice-to-exit
   * check.
   */
  private long lastBack = 0;

  @Override
  public void onBackPressed() {
    // When this is the only tracked activity, a single back press only shows a toast. A second
    // press within 2000 ms closes it and tells the host to exit.
    if (ActivityManager.INSTANCE.isOnlyOneActivity()) {
      if (SystemClock.elapsedRealtime() - lastBack < 2000) {
        super.onBackPressed();
        CgAntiAddiction.getInstance().getCallback().exit();
      } else {
        Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
      }
      // This is updated on every press, so the 2000 ms window always counts from the press just
      // before.
      lastBack = SystemClock.elapsedRealtime();
    } else {
      // When other activities remain, it closes normally and leaves the tracker, so the next
      // activity sees the correct count.
      super.onBackPressed();
      ActivityManager.INSTANCE.remove(this);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_anti_addiction_had_login);
    ActivityManager.INSTANCE.add(this);
    DateUtil.INSTANCE.getServiceDate();
    progressBarDialog = new ProgressBarDialog(this);
    TextView tvSecret = findViewById(R.id.tv_secret);
    CheckBox checkbox = findViewById(R.id.checkbox);
    TextView tvEntry = findViewById(R.id.tv_entry);
    // The entry button follows the checkbox state. Its enabled state in the layout decides whether
    // it can be used before the first toggle.
    checkbox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              tvEntry.setEnabled(true);
            } else {
              tvEntry.setEnabled(false);
            }
          }
        });
    SpannableString spannableString = new SpannableString("我已阅读并同意《隐私政策》");
    ClickableSpan clickableSpan =
        new ClickableSpan() {
          @Override
          public void onClick(@NonNull View widget) {
            // 点击事件回调
            new SecretTipDialog(AntiAddictionHadLoginActivity.this).build().show();
          }

          @Override
          public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.blue));
            ds.setUnderlineText(false);
          }
        };
    // The prefix 我已阅读并同意 is 7 characters and 《隐私政策》 is 6, so the range 7 to 13 makes only the
    // bracketed policy name clickable.
    spannableString.setSpan(clickableSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    // Without LinkMovementMethod the ClickableSpan would get no touch events. The transparent
    // highlight hides the press background.
    tvSecret.setMovementMethod(LinkMovementMethod.getInstance());
    tvSecret.setText(spannableString);
    tvSecret.setHighlightColor(Color.TRANSPARENT);

    // The saved login is read once here and shared by the entry handler and the current-user
    // label. It may be null.
    final LoginResult loginResult = SharePreferenceUtil.INSTANCE.getUserInfo(this);
    // A value of -1 means no custom background was set, so the layout's own image stays.
    if (CgAntiAddiction.getInstance().getHadLoginBgImgId() != -1) {
      ((ImageView) findViewById(R.id.img_bg))
          .setImageResource(CgAntiAddiction.getInstance().getHadLoginBgImgId());
    }
    findViewById(R.id.img_tips).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 防沉迷提示
        new AgeLimitTipDialog(AntiAddictionHadLoginActivity.this).build().show();
      }
    });
    findViewById(R.id.tv_switch)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // lastClick is not declared in this class, so it comes from the base class. A
                // second switch tap within 1000 ms is ignored.
                if (SystemClock.elapsedRealtime() - lastClick < 1000) return;
                lastClick = SystemClock.elapsedRealtime();
                Intent intent;
                // The login screen is chosen to match the configured orientation: portrait gets
                // PortraitLoginActivity, and anything else gets LandLoginActivity.
                if (CgAntiAddiction.getInstance().getScreenOrientation()
                    == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                  intent =
                      new Intent(AntiAddictionHadLoginActivity.this, PortraitLoginActivity.class);
                } else {
                  intent =
                      new Intent(AntiAddictionHadLoginActivity.this, LandLoginActivity.class);
                }
                if (CgAntiAddiction.getInstance().getPageCallback() != null) {
                  CgAntiAddiction.getInstance().getPageCallback().currentPage("8", "1");
                }
                startActivity(intent);
              }
            });
    tvEntry.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The page callback fires only after this debounce, so a repeat tap within 3000 ms
            // reports nothing.
            if (SystemClock.elapsedRealtime() - lastEntryClick < 3000) return;
            if (CgAntiAddiction.getInstance().getPageCallback() != null) {
              CgAntiAddiction.getInstance().getPageCallback().currentPage("7", "-1");
            }
            lastEntryClick = SystemClock.elapsedRealtime();
            // With no network, the method returns at the end of this block, so the age check below
            // is skipped.
            if (!HttpUtil.checkNetStatus()) {
              Toast.makeText(AntiAddictionHadLoginActivity.this, "网络异常, 60s后重试", Toast.LENGTH_SHORT)
                  .show();
              progressBarDialog.showProgress();
              // The progress dialog runs until this task, passed 60000 (the toast text speaks of
              // 60 s). After that come a failure toast, a task passed 2000 that shows the white
              // screen, and another task passed 2000 that dismisses it and calls continuePlay.
              ThreadSwitchHelper.getInstance()
                  .doOnUiThread(
                      new Func0() {
                        @Override
                        public void call() {
                          progressBarDialog.dismissProgress();
                          Toast.makeText(
                                  AntiAddictionHadLoginActivity.this, "网络异常,重试失败", Toast.LENGTH_SHORT)
                              .show();
                          ThreadSwitchHelper.getInstance()
                              .doOnUiThread(
                                  new Func0() {
                                    @Override
                                    public void call() {
                                      // A new WhiteScreenDialog is made each time, and the inner
                                      // task holds it through a final local so it can dismiss that
                                      // same instance.
                                      final WhiteScreenDialog whiteScreenDialog =
                                          new WhiteScreenDialog(AntiAddictionHadLoginActivity.this);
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
            // With no saved login the tap does nothing more, though it has still been counted by
            // the debounce and the page callback.
            if (loginResult == null) return;
            // 小于18岁
            if (loginResult.getAge() < 18) {
              // Any age below 18 shows the play-limit dialog instead of letting the player
              // continue. For example, age 17 gets the dialog and age 18 goes on to continuePlay.
              new PlayLimitTipDialog(AntiAddictionHadLoginActivity.this).build().show();
            } else {
              CgAntiAddiction.getInstance().getCallback().continuePlay();
            }
          }
        });
    // The label keeps its layout text when no login is saved.
    if (loginResult != null) {
      ((TextView) findViewById(R.id.tv_current_user))
          .setText("当前用户: " + loginResult.getLoginName());
    }
  }
}
