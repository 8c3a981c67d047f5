/*
 * Fetches one article's HTML by its id and reports it through LoadCallback, showing the attached
 * progress bar while the request runs. load cancels any earlier request first, so only the newest
 * one is live. destroy cancels it and drops the callback and the bar, so a late reply touches
 * neither.
 */
package com.almetor.footballapp.manager.newsdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.manager.BaseManager;
import com.almetor.footballapp.model.NewsDetailEntity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新闻详情：按 articleId 取文章（app/billbord.do），把正文 HTML 交给 LoadCallback。
 * 结果总是异步回来，所以 load 之后再 setCallback 也收得到。
 */
public class NewsDetailManager extends BaseManager {

    private String articleId;
    private ProgressBar progressBar;
    private LoadCallback callback;
    private Call<NewsDetailEntity> call;

    public NewsDetailManager(Context context, String articleId) {
        this.articleId = articleId;
    }

    /**
     * 内容由页面放进 WebView，这里只管加载进度条
     */
    public void attach(WebView webView, ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void load() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Map<String, String> params = new HashMap<>();
        // A null id is sent as an empty string, so the params map never holds a null value.
        params.put("articleId", articleId == null ? "" : articleId);
        call = RetrofitClient.createService(ApiService.class).getBillboard(params);
        call.enqueue(new Callback<NewsDetailEntity>() {
            @Override
            public void onResponse(Call<NewsDetailEntity> call, Response<NewsDetailEntity> response) {
                // The bar is hidden before the callback check, so it disappears even when nobody
                // is listening.
                hideProgress();
                NewsDetailEntity detail = response != null ? response.body() : null;
                if (callback == null) {
                    return;
                }
                // A successful reply with empty content counts as an error, so onLoaded only ever
                // receives non-empty HTML.
                if (detail != null && detail.success() && !TextUtils.isEmpty(detail.content)) {
                    callback.onLoaded(detail.content);
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<NewsDetailEntity> call, Throwable t) {
                hideProgress();
                // Here call is the parameter, the request that failed. A request cancelled by a
                // reload or by destroy also arrives here, and skipping onError for it avoids
                // reporting an error for a request that was replaced on purpose.
                if (callback != null && !call.isCanceled()) {
                    callback.onError();
                }
            }
        });
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        cancel();
        // Clearing these after cancel means any reply still delivered finds both null and does
        // nothing.
        callback = null;
        progressBar = null;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    public interface LoadCallback {
        void onLoaded(String content);

        void onError();
    }
}
