/*
 * Runs identity verification. The user picks an ID type in a spinner, enters an ID number and a
 * name, ticks the service agreement, confirms in a dialog, and a bindUser request is then sent
 * through Retrofit. The fields codeType, idCode, realName and fullIdCode are shared state. The
 * spinner and onClick fill them, and showConfirmDialog, padIdCode and submitAuth read them later,
 * so the checks in onClick must pass before the dialog appears. On success it opens
 * CommonSuccessActivity with the displayed ID number and closes, and a request still pending is
 * cancelled in onDestroy.
 */
package com.almetor.footballapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.AppUrls;
import com.almetor.footballapp.utils.DialogUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.widget.ToolBarView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthIdentifyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AuthIdentifyActivity.class.getSimpleName();
    private ToolBarView toolBar;
    private Context context;
    private Spinner idTypeSpinner;
    private EditText idCodeEt, nameEt;
    private TextView submitBtn, protocolTv;
    private ImageView agreeIv;
    /**
     * The spinner maps position 0 to codeType 1 and position 1 to codeType 2 by comparing these
     * strings, so the order of this array defines the mapping.
     */
    private String[] idTypes = new String[]{"二代身份证", "其他证件"};
    /**
     * The default of 1 matches the spinner's initial position 0, so codeType is correct even
     * before any selection callback runs.
     */
    private int codeType = 1;
    /**
     * Toggled by the agreement icon; onClick refuses to submit while it is false.
     */
    private boolean agreed = false;
    private Call<BaseEntity> submitCall;
    private String realName;
    /**
     * idCode is the raw typed value that is sent to the server. fullIdCode is the value shown in
     * the dialog and passed to the success screen, padded to 18 characters when codeType is 2.
     */
    private String idCode, fullIdCode;

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        toolBar.setLeftIvResource(R.mipmap.common_back);
        toolBar.setCenterTitleTxt(getString(R.string.authId));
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

    /**
     * Calls startActivity with no FLAG_ACTIVITY_NEW_TASK, unlike AddPurchasingActivity.start,
     * which adds that flag for a non-Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AuthIdentifyActivity.class);
        context.startActivity(intent);
    }

    private void initViews() {
        idTypeSpinner = (Spinner) findViewById(R.id.id_type_sp);
        idCodeEt = (EditText) findViewById(R.id.id_code_et);
        nameEt = (EditText) findViewById(R.id.name_et);
        submitBtn = (TextView) findViewById(R.id.submit_bt);
        submitBtn.setOnClickListener(this);
        agreeIv = (ImageView) findViewById(R.id.agree_protocol_iv);
        agreeIv.setOnClickListener(this);
        protocolTv = (TextView) findViewById(R.id.protocol_tv);
        protocolTv.setOnClickListener(this);
    }

    private void initSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, idTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        idTypeSpinner.setAdapter(adapter);
        // The selection callback rewrites codeType, which showConfirmDialog and submitAuth read
        // later.
        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (idTypes[position].equals(idTypes[0])) {
                    codeType = 1;
                } else if (idTypes[position].equals(idTypes[1])) {
                    codeType = 2;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * For codeType 1 the dialog shows idCode unchanged; for any other type padIdCode fills
     * fullIdCode first. Only the positive button sends the request, and cancelling leaves the form
     * as it was.
     */
    private void showConfirmDialog() {
        DialogUtils.AlertParams params = new DialogUtils.AlertParams();
        params.title = "提示";
        if (codeType == 1) {
            fullIdCode = idCode;
            params.message = "以下是您的身份信息，请认真核对。 \n姓 名：" + realName+"\n证件类型：二代身份证\n证件号：" + fullIdCode;
        } else {
            padIdCode();
            params.message = "以下是您的身份信息，请认真核对（不足18位自动补零）并确认不是大陆居民。 \n姓 名：" + realName+"\n证件类型：其他证件\n证件号：" + fullIdCode;
        }
        params.negativeText = "取消";
        params.positiveText = "确认";
        DialogUtils.showAlertDialog(context, params, new DialogUtils.AlertCallback() {
            @Override
            public void onPositive() {
                submitAuth();
            }

            @Override
            public void onNegative() {

            }
        });
    }

    /**
     * The request carries the token, codeType, the raw idCode and realName. A network failure, a
     * missing body, or a body that is not a success each show a toast, using the server msg when
     * it is not empty. Only success opens the success screen, passing fullIdCode and 2, and then
     * finishes.
     */
    private void submitAuth() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getAccessToken());
        params.put("codeType", String.valueOf(codeType));
        params.put("code", idCode);
        params.put("realName", realName);
        submitCall = RetrofitClient.createService(ApiService.class).bindUser(params);
        submitCall.enqueue(new Callback<BaseEntity>() {
            @Override
            public void onFailure(Call<BaseEntity> call, Throwable t) {
                hideLoading();
                ToastUtils.showShortToast(context, "认证失败");
            }

            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                hideLoading();
                if (response != null && response.body() != null) {
                    if (response.body().success()) {
                        CommonSuccessActivity.startWithMessage(context, fullIdCode, 2);
                        finish();
                    } else if (!TextUtils.isEmpty(response.body().msg)) {
                        ToastUtils.showShortToast(context, response.body().msg);
                    } else {
                        ToastUtils.showShortToast(context, "认证失败");
                    }
                } else {
                    ToastUtils.showShortToast(context, "认证失败");
                }
            }
        });
    }

    // pads the id code with zeros up to 18 characters
    private void padIdCode() {
        // A null or empty idCode, or one with 18 or more characters, is kept unchanged. For
        // example, "AB1234" has length 6, so 12 zeros are appended to reach 18 characters.
        fullIdCode = idCode;
        if (!TextUtils.isEmpty(idCode)) {
            int len = idCode.length();
            if (len < 18) {
                int count = 18 - len;
                fullIdCode = idCode;
                for (int i = 0; i < count; i++) {
                    fullIdCode = fullIdCode + "0";
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        UiEventCollector.callOnClick(v);
        // The submit checks run in order: network, ID number, name, agreement. The first one that
        // fails shows a toast and returns before the dialog opens.
        switch (v.getId()) {
            case R.id.submit_bt:
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showShortToast(context, getString(R.string.net_error));
                    return;
                }
                // idCode and realName are stored in fields because the dialog callback and
                // submitAuth read them later, after this method has returned.
                idCode = idCodeEt.getText().toString();
                if (TextUtils.isEmpty(idCode)) {
                    ToastUtils.showShortToast(context, "证件号不能为空");
                    return;
                }
                realName = nameEt.getText().toString();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.showShortToast(context, "姓名不能为空");
                    return;
                }
                if (!agreed) {
                    ToastUtils.showShortToast(context, "请认真阅读套票服务协议");
                    return;
                }
                showConfirmDialog();
                break;
            case R.id.agree_protocol_iv:
                // Flips the flag and swaps the icon so the picture matches the state.
                agreed = !agreed;
                if (agreed) {
                    agreeIv.setImageResource(R.mipmap.common_selected);
                } else {
                    agreeIv.setImageResource(R.mipmap.common_not_selected);
                }
                break;
            case R.id.protocol_tv:
                BrowserActivity.start(context, "套票服务协议", AppUrls.protocolUrl);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_identify);
        // context must be assigned before any click can reach the toasts, the dialog or
        // BrowserActivity, all of which use it.
        context = this;
        initToolBar();
        initViews();
        initSpinner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still in flight is cancelled when the screen is destroyed, and the isCanceled
        // check avoids cancelling the same call twice.
        if (submitCall != null && !submitCall.isCanceled()) {
            submitCall.cancel();
        }
    }
}
