/*
 * Pages through a billboard news list, twenty items per page, and reports to an optional
 * NewsListener instead of a constructor callback. page holds the last requested page number: load
 * increments it before the request, and every failure path decrements it, so a retry asks for the
 * same number. refresh resets the count so the next request is page 1. The listener can be set or
 * replaced at any time, and while it is null events are dropped.
 */
package com.almetor.footballapp.manager;

import android.content.Context;

import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.model.NewsNoticeResEntity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsListManager extends BaseManager {

    private Context context;
    /**
     * Zero means nothing has been requested yet; the first load sends pageNo 1.
     */
    private int page = 0;
    private Call<NewsNoticeResEntity> call;
    private NewsListener listener;

    public NewsListManager(Context context) {
        this.context = context;
    }

    public void loadMore() {
        load(false);
    }

    public void setListener(NewsListener listener) {
        this.listener = listener;
    }

    public void load(final boolean isRefresh) {
        // The increment happens before the request, so onPageStart and the request both use the
        // new number.
        page++;
        if (listener != null) {
            listener.onPageStart(page, isRefresh);
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(page));
        params.put("pageSize", String.valueOf(20));
        // Apart from pageNo, every query value here is fixed.
        params.put("listIds", "100290c");
        params.put("articleType", "11");
        params.put("getSourceName", "1");
        params.put("getReviewCount", "0");
        params.put("hasImg", "0");
        params.put("removeRepeat", "0");
        call = RetrofitClient.createService(ApiService.class).getBillboardList(params);
        call.enqueue(new Callback<NewsNoticeResEntity>() {
            @Override
            public void onResponse(Call<NewsNoticeResEntity> call, Response<NewsNoticeResEntity> response) {
                if (response == null || response.body() == null) {
                    // Rolling back before reporting means onPageError receives the previous
                    // number: a failed page 3 is reported as page 2.
                    page--;
                    if (listener != null) {
                        listener.onPageError(null, page, isRefresh);
                    }
                    return;
                }
                if (response.body().success()) {
                    if (listener != null) {
                        listener.onPageSuccess(response.body(), page, isRefresh);
                    }
                } else {
                    page--;
                    if (listener != null) {
                        listener.onPageError(response.body(), page, isRefresh);
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsNoticeResEntity> call, Throwable t) {
                page--;
                if (listener != null) {
                    listener.onPageError(null, page, isRefresh);
                }
            }
        });
    }

    /**
     * Resetting to 0 makes load send pageNo 1 with isRefresh true.
     */
    public void refresh() {
        page = 0;
        load(true);
    }

    @Override
    public void cancel() {
        super.cancel();
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    public interface NewsListener {

        void onPageStart(int page, boolean isRefresh);

        void onPageSuccess(NewsNoticeResEntity entity, int pageNo, boolean isRefresh);

        void onPageError(NewsNoticeResEntity entity, int pageNo, boolean isRefresh);

    }

}
