/*
 * Shows the app version and the settings actions: about, update check and logout. The logout
 * button appears only when LoginManager reports a logged-in user at creation time. The three
 * action methods are public and take a View, the form Android needs for methods named in a
 * layout's onClick attribute.
 */
package com.almetor.footballapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.utils.AppUtils;
import com.almetor.footballapp.manager.UpdateManager;
import com.almetor.footballapp.widget.ToolBarView;

public class SettingActivity extends BaseActivity {

  private TextView versionView;
  private ToolBarView toolbar;
  private Button logoutButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    bindViews();
    initData();
  }

  private void bindViews() {
    versionView = (TextView) findViewById(R.id.tv_version);
    toolbar = (ToolBarView) findViewById(R.id.setting_header);
    logoutButton = (Button) findViewById(R.id.btn_logout);
  }

  /**
   * From an Activity, the page opens for a result under requestCode. From any other context
   * requestCode is ignored and NEW_TASK is added.
   */
  public static void start(Context context, int requestCode) {
    Intent starter = new Intent(context, SettingActivity.class);
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(starter,requestCode);
    } else {
      starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(starter);
    }
  }

  private void initData() {
    // The version name gets a capital V prefix before it is displayed.
    String version = "V"+AppUtils.getVersionName(SettingActivity.this);
    versionView.setText(version);

    toolbar.setCenterTitleTxt(getString(R.string.setting));
    toolbar.setClickListener(new ToolBarView.ToolBarListener() {
      @Override
      public void onLeftClick() {
        finish();
      }

      @Override
      public void onRightIconClick() {

      }

      @Override
      public void onRightTextClick() {

      }
    });

    // Checked once at creation, so the button does not follow login changes made while the page is
    // open.
    if (LoginManager.getInstance().isLoggedIn()) {
      logoutButton.setVisibility(View.VISIBLE);
    } else {
      logoutButton.setVisibility(View.GONE);
    }
  }

  public void aboutUs(View v) {
    startActivity(new Intent(this, AboutActivity.class));
  }

  public void checkUpdate(View v) {
    UpdateManager manager = new UpdateManager(this);
    manager.checkVersion(this, true);
  }

  //退出
  public void logout(View view) {
    // Logs out with -1 and closes at once. No result is set, so a caller that used
    // startActivityForResult receives RESULT_CANCELED.
    LoginManager.getInstance().logout(-1);
    finish();
  }
}
