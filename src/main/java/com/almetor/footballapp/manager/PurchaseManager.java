/*
 * Fetches the purchase configuration and deletes purchasers for the signed-in user. Each request
 * sends the token from UserManager, and results go to a PurchasingCallback. Both requests are
 * asynchronous Retrofit calls kept in fields so cancel can stop them.
 */
package com.almetor.footballapp.manager;

import android.content.Context;

import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.PurchasingListResEntity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the purchase configuration for the current token and deletes a purchaser by its vip id.
 */
public class PurchaseManager extends BaseManager {

    /**
     * Nothing here changes this value, so onSuccess and onError always receive 0.
     */
    private int pageNo = 0;
    private PurchasingCallback view;
    private Context context;

    private Call<PurchasingListResEntity> purchasingCall;
    private Call<BaseEntity> deleteBuyerCall;


    public PurchaseManager(PurchasingCallback callback, Context context) {
        this.view = callback;
        this.context = context;

    }

    /**
     * Reloads the configuration with refresh false. There is no further page to fetch.
     */
    public void refresh() {
        loadPurchasingList(false);
    }

    /**
     * A body whose success() is true is reported as onDeleteSuccess with the given position. Any
     * other body goes to onDeleteError, and a missing body or a network failure goes to
     * onDeleteError(null).
     */
    public void deleteBuyer(long vipId, int position) {
        Map<String, String> map = new HashMap<>();
        map.put("token", UserManager.getAccessToken());
        map.put("vipId", String.valueOf(vipId));
        // position is not sent to the server. It is only handed back to onDeleteSuccess.
        deleteBuyerCall = RetrofitClient.createService(ApiService.class).deleteBuyer(map);
        deleteBuyerCall.enqueue(new Callback<BaseEntity>() {

            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                if (response != null && response.body() != null) {
                    if (response.body().success()) {
                        view.onDeleteSuccess(position);
                    } else {
                        view.onDeleteError(response.body());
                    }
                } else {
                    view.onDeleteError(null);
                }
            }

            @Override
            public void onFailure(Call<BaseEntity> call, Throwable t) {
                view.onDeleteError(null);
            }
        });

    }


    public void loadPurchasingList(final boolean refresh) {
        // onLoadStart always gets page 1, while the result callbacks get pageNo.
        view.onLoadStart(1, refresh);
        Map<String, String> map = new HashMap<>();
        map.put("token", UserManager.getAccessToken());
        purchasingCall = RetrofitClient.createService(ApiService.class).getBuyConfig(map);
        purchasingCall.enqueue(new Callback<PurchasingListResEntity>() {
            @Override
            public void onResponse(Call<PurchasingListResEntity> call, Response<PurchasingListResEntity> response) {
                if (response != null && response.body() != null) {
                    // A successful body without buyConfig is passed to onError, so onSuccess only
                    // ever sees a body whose buyConfig is present.
                    if (response.body().success() && response.body().buyConfig != null) {
                        view.onSuccess(response.body(), pageNo, refresh);
                    } else {
                        view.onError(response.body(), pageNo, refresh);
                    }
                } else {
                    view.onError(null, pageNo, refresh);
                }
            }

            @Override
            public void onFailure(Call<PurchasingListResEntity> call, Throwable t) {
                view.onError(null, pageNo, refresh);
            }
        });
    }

    @Override
    public void cancel() {
        // Runs BaseManager's cancel first, then stops either call that was started and is not yet
        // cancelled.
        super.cancel();
        if (purchasingCall != null && !purchasingCall.isCanceled()) {
            purchasingCall.cancel();
        }

        if (deleteBuyerCall != null && !deleteBuyerCall.isCanceled()) {
            deleteBuyerCall.cancel();
        }

    }


}
