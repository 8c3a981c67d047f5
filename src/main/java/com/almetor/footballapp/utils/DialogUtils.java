/*
 * Builds and shows alert dialogs from a small parameter object and a two-method callback.
 * showAlertDialogWithOptions does the work. showAlertDialog fixes touch-outside cancelling to on.
 * The login-expired helpers fill in the texts and open LoginActivity when the positive button is
 * pressed.
 */
package com.almetor.footballapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.almetor.footballapp.R;
import com.almetor.footballapp.activity.LoginActivity;

/**
 * 弹窗工具
 */
public class DialogUtils {

    //封装一个提示框信息类
    public static class AlertParams {
        /**
         * A null or empty title or message simply leaves that part out of the dialog.
         */
        public String title;

        public String message;

        /**
         * A button is added only when its text is non-empty; if both texts are empty, the dialog
         * has no buttons.
         */
        public String negativeText;
        public String positiveText;

    }

    public interface AlertCallback {
        void onPositive();

        void onNegative();

    }

    public static void showTokenExpiredDialog(final Activity activity) {
        // A request code of -1 is passed to LoginActivity.start.
        showLoginExpiredDialog(activity, -1);
    }

    public static void showLoginExpiredDialog(final Activity activity, final int requestCode) {
        AlertParams params = new AlertParams();
        params.message = activity.getString(R.string.token_out_expire);
        params.positiveText = activity.getString(R.string.ok);
        params.negativeText = activity.getString(R.string.cancel);

        // The negative callback does nothing, so Cancel only closes the dialog.
        showAlertDialog(activity, params, new AlertCallback() {
            @Override
            public void onPositive() {
                LoginActivity.start(activity, requestCode);
            }

            @Override
            public void onNegative() {
            }
        });
    }

    //提示框构建器
    public static void showAlertDialog(Context context, AlertParams params, AlertCallback callback) {
        showAlertDialogWithOptions(context, params, true, callback);
    }

    /**
     * cancelable controls only whether touching outside closes the dialog. Pressing back is not
     * changed here.
     */
    public static void showAlertDialogWithOptions(Context context, final AlertParams params,
                                                  boolean cancelable, final AlertCallback callback) {
        // Null params means nothing is shown and no callback ever fires.
        if (params == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogStyle);
        builder.setTitle(params.title)
                .setMessage(params.message);

        // Set negative button
        if (!TextUtils.isEmpty(params.negativeText)) {
            builder.setNegativeButton(params.negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the callback runs, so a callback that opens
                    // another screen or dialog starts from a closed one.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onNegative();
                    }
                }
            });
        }
        // Set positive button
        if (!TextUtils.isEmpty(params.positiveText)) {
            builder.setPositiveButton(params.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onPositive();
                    }
                }
            });
        }

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }
}
