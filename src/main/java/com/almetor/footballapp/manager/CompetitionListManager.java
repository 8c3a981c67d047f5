/*
 * Pages through the competition list, twenty items per request, keeping the next page number and
 * an end flag between calls. Each load checks the network, returns silently once the end flag is
 * set, and otherwise requests the current page. A successful response advances the page after
 * onSuccess, and an empty list sets the end flag. Failures leave the page unchanged, so the next
 * load asks for the same page again.
 */
package com.almetor.footballapp.manager;

import android.content.Context;

import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.ListUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.model.CompetitionListResEntity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompetitionListManager extends BaseManager {

    private Context context;
    private CompetitionListCallback callback;
    /**
     * Next page to request; starts at 1 and only moves forward after a successful response.
     */
    private int page = 1;
    /**
     * Set once a successful page comes back empty; nothing in this class clears it.
     */
    private boolean reachedEnd = false;
    private Call<CompetitionListResEntity> call;

    public CompetitionListManager(Context context, CompetitionListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void loadNext() {
        load(false);
    }

    public void load(final boolean background) {
        //如果网络不可用直接返回
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, "当前网络不可用,请稍后再试");
            callback.onError(null, page, background);
            return;
        }
        // Checked after the network test, so being offline at the end of the list still gives a
        // toast and onError.
        if (reachedEnd) {
            return;
        }
        callback.onLoadStart(page, background);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", page + "");
        params.put("pageSize", 20 + "");
        call = RetrofitClient.createService(ApiService.class).getGameList(params);
        call.enqueue(new Callback<CompetitionListResEntity>() {
            @Override
            public void onResponse(Call<CompetitionListResEntity> call, Response<CompetitionListResEntity> response) {
                if (response == null || response.body() == null) {
                    callback.onError(null, page, background);
                    return;
                }
                if (response.body().success()) {
                    // Example: page 1 returns 20 items and page becomes 2; page 2 returns none, so
                    // reachedEnd is set, onSuccess reports page 2, and later loads send no
                    // request.
                    if (ListUtils.isEmpty(response.body().list)) {
                        reachedEnd = true;
                    }
                    callback.onSuccess(response.body(), page, background);
                    // Incremented after the callback, so onSuccess sees the page number of the
                    // data it received.
                    page++;
                } else {
                    callback.onError(response.body(), page, background);
                }
            }

            @Override
            public void onFailure(Call<CompetitionListResEntity> call, Throwable t) {
                callback.onError(null, page, background);
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

}
