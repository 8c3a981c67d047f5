/*
 * Submits buyer details for the current user to the addBuyer endpoint and reports through an
 * EntityCallback. The access token comes from UserManager and is sent with the name, phone and
 * code.
 */
package com.almetor.footballapp.manager;

import android.content.Context;

import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.model.BaseEntity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchasingManager extends BaseManager {

    private Context context;
    private EntityCallback callback;
    private Call<BaseEntity> call;

    public PurchasingManager(Context context, EntityCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * onLoadStart fires before the request is sent. onResult fires once, with the body or with null.
     */
    public void submitVipInfo(String name, String phone, String code) {
        callback.onLoadStart();
        Map<String, String> params = new HashMap<>();

        params.put("token", UserManager.getAccessToken());
        params.put("vipCode", code);
        params.put("vipPhone", phone);
        params.put("vipName", name);

        call = RetrofitClient.createService(ApiService.class).addBuyer(params);
        call.enqueue(new Callback<BaseEntity>() {
            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                // Retrofit gives a null body for non-2xx responses, so HTTP errors also reach
                // onResult as null, the same as transport failures.
                if (response != null) {
                    // A body whose success() is false is delivered unchanged; checking it is left
                    // to the callback.
                    callback.onResult(response.body());
                } else {
                    callback.onResult(null);
                }
            }

            @Override
            public void onFailure(Call<BaseEntity> call, Throwable t) {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void cancel() {
        // Only the most recent submission can be cancelled, since call is replaced on each
        // submitVipInfo.
        super.cancel();
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

}
