/*
 * Checks for a newer build in two chained requests. The first fetches an app id, and only its
 * success starts the second, which sends that id with the installed versionCode. The result goes
 * to an update dialog, a latest-version toast or a failure toast. Both toasts are skipped on the
 * silent launch check. Both calls are kept so that cancel can stop whichever one is running.
 */
package com.almetor.footballapp.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.model.AppIdEntity;
import com.almetor.footballapp.model.VersionInfoEntity;
import com.almetor.footballapp.utils.DialogUtils;
import com.almetor.footballapp.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 检查更新：先取应用 id（app/getUpdateAppId.do），再带上 appId 和当前 versionCode 查版本（app/update.do），
 * 有新版本时弹框提示下载。updateType 2 是强制更新，弹框没有取消按钮。
 */
public class UpdateManager extends BaseManager {

    /**
     * Every checkVersion call replaces this context. The callbacks use it for toasts, the dialog
     * and the version code, so the last caller's context is the one used.
     */
    private Context context;
    private Call<AppIdEntity> appIdCall;
    private Call<VersionInfoEntity> versionCall;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * 启动时的自动检查，已是最新版本或检查失败时不提示
     */
    public void checkUpdate(Context context) {
        // The context argument replaces the one from the constructor. showResult false keeps quiet
        // unless an update is found.
        checkVersion(context, false);
    }

    /**
     * @param showResult 手动检查：已是最新版本或检查失败时也提示
     */
    public void checkVersion(final Context context, final boolean showResult) {
        this.context = context;
        appIdCall = RetrofitClient.createService(ApiService.class).getUpdateAppId();
        appIdCall.enqueue(new Callback<AppIdEntity>() {
            @Override
            public void onResponse(Call<AppIdEntity> call, Response<AppIdEntity> response) {
                // A missing body, or one whose success() is false, gets the same handling as a
                // network failure.
                if (response != null && response.body() != null && response.body().success()) {
                    requestVersion(response.body().appId, showResult);
                } else {
                    showFailure(showResult);
                }
            }

            @Override
            public void onFailure(Call<AppIdEntity> call, Throwable t) {
                showFailure(showResult);
            }
        });
    }

    private void requestVersion(int appId, final boolean showResult) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", String.valueOf(appId));
        // getVersionCode reads from the current context and sends 0 if the package can't be found.
        params.put("versionCode", String.valueOf(getVersionCode()));
        versionCall = RetrofitClient.createService(ApiService.class).checkAppUpdate(params);
        versionCall.enqueue(new Callback<VersionInfoEntity>() {
            @Override
            public void onResponse(Call<VersionInfoEntity> call, Response<VersionInfoEntity> response) {
                VersionInfoEntity version = response != null ? response.body() : null;
                // The order of checks matters. An unsuccessful reply is a failure even if
                // hasUpdate is set, and hasUpdate shows the dialog even on a silent check.
                if (version == null || !version.success()) {
                    showFailure(showResult);
                } else if (version.hasUpdate) {
                    showUpdateDialog(version);
                } else if (showResult) {
                    ToastUtils.showShortToast(context, "当前已是最新版本");
                }
            }

            @Override
            public void onFailure(Call<VersionInfoEntity> call, Throwable t) {
                showFailure(showResult);
            }
        });
    }

    private void showFailure(boolean showResult) {
        if (showResult) {
            ToastUtils.showShortToast(context, "检查更新失败，请稍后再试");
        }
    }

    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showUpdateDialog(final VersionInfoEntity version) {
        // Skips the dialog when the Activity context is already finishing, for example after the
        // user left before the reply came. A non-Activity context is not checked.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // With updateType 2 the negative text is null and false is passed for !forced. Any other
        // updateType keeps both buttons and passes true.
        boolean forced = version.updateType == 2;
        DialogUtils.AlertParams params = new DialogUtils.AlertParams();
        params.title = "发现新版本 " + version.versionName;
        // updateDecription is used when it is non-empty; otherwise versionDescription is shown.
        params.message = !TextUtils.isEmpty(version.updateDecription) ? version.updateDecription : version.versionDescription;
        params.positiveText = "立即更新";
        params.negativeText = forced ? null : "以后再说";
        DialogUtils.showAlertDialogWithOptions(context, params, !forced, new DialogUtils.AlertCallback() {
            @Override
            public void onPositive() {
                // 交给浏览器下载安装包
                if (!TextUtils.isEmpty(version.downUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.downUrl));
                    // NEW_TASK is required when startActivity is called from a non-Activity
                    // context, which this context may be.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onNegative() {
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        // Each call is cancelled only if it exists and is not already cancelled. versionCall stays
        // null until the first request has succeeded.
        if (appIdCall != null && !appIdCall.isCanceled()) {
            appIdCall.cancel();
        }
        if (versionCall != null && !versionCall.isCanceled()) {
            versionCall.cancel();
        }
    }
}
