/*
 * Shows the about screen. onCreate inflates the layout, wires the toolbar so that its back icon
 * closes the screen, and then fills the version text view with the version name that the package
 * manager reports for this app's own package.
 */
package com.almetor.footballapp.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.widget.ToolBarView;

public class AboutActivity extends BaseActivity {
    private static final String TAG = AboutActivity.class.getSimpleName();
    private ToolBarView toolBar;
    private Context context;

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        toolBar.setCenterTitleTxt("关于我们");
        toolBar.setLeftIvResource(R.mipmap.common_back);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onTitleClick() {
            }
        });
    }

    private void initVersionText() {
        TextView versionTv = (TextView) findViewById(R.id.version_code_tv);
        String versionName = getVersionName();
        versionTv.setText(versionName);
    }

    /**
     * Looks up this app's own package. If the package manager throws NameNotFoundException, the
     * stack trace is printed and null is returned, and initVersionText passes that null straight
     * into setText.
     */
    private String getVersionName() {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = null;
        try {
            packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolBar and initVersionText run, because both look up
        // their views by id inside it.
        setContentView(R.layout.activity_about);
        context = this;
        initToolBar();
        initVersionText();
    }
}
