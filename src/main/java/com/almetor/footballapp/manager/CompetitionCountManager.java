/*
 * Loads one of two competition rankings, chosen by an int type, and keeps the last non-empty
 * result in preferences as JSON with a save timestamp. load first delivers any cached copy through
 * the callback, then fetches from the network only if that copy is older than fifteen minutes, or
 * in the foreground when there is no cache. fetch picks the endpoint by type, reports onLoadStart,
 * and ends with onSuccess or onError; the page is always reported as 1. The call field holds only
 * the latest request, which cancel stops.
 */
package com.almetor.footballapp.manager;

import android.content.Context;
import android.text.TextUtils;

import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.GsonUtils;
import com.almetor.footballapp.utils.ListUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.model.CompetitionCountResEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompetitionCountManager extends BaseManager {

    private Context context;
    /**
     * Declared raw, so any ListCallback implementation is accepted and results arrive typed as
     * BaseEntity.
     */
    private ListCallback callback;
    private Call<CompetitionCountResEntity> call;

    public CompetitionCountManager(Context context, ListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Stamps lastModified with the current time before serializing, so isCacheExpired measures age
     * from this save. Type 0 writes the team rank key and any other type writes the shooter rank
     * key, matching readCache.
     */
    private void saveCache(CompetitionCountResEntity data, int type) {
        data.lastModified = System.currentTimeMillis();
        String json = GsonUtils.toJson(data);
        //存进sp缓存
        if (!TextUtils.isEmpty(json)) {
            if (type == 0) {
                SpUtils.putString("key_main_competition_team_rank_list_cache", "");
                SpUtils.putString("key_main_competition_team_rank_list_cache", json);
            } else {
                SpUtils.putString("key_main_competition_shooter_rank_list_cache", "");
                SpUtils.putString("key_main_competition_shooter_rank_list_cache", json);
            }
        }
    }

    // 缓存超过15分钟视为过期
    private boolean isCacheExpired(long lastModified) {
        // Example: a copy saved 16 minutes ago gives 960000 ms, above 900000, so it is expired; at
        // exactly 15 minutes the difference equals the limit and the copy still counts as fresh.
        return (System.currentTimeMillis() - lastModified) > 900000L;
    }

    /**
     * Returns null when the key holds nothing, which load treats as no cache; type selects the key
     * the same way as saveCache.
     */
    private CompetitionCountResEntity readCache(int type) {
        String jsonCache;
        if (type == 0) {
            jsonCache = SpUtils.getString("key_main_competition_team_rank_list_cache", "");
        } else {
            jsonCache = SpUtils.getString("key_main_competition_shooter_rank_list_cache", "");
        }
        if (!TextUtils.isEmpty(jsonCache)) {
            return GsonUtils.fromJson(jsonCache, CompetitionCountResEntity.class);
        }
        return null;
    }

    public void load(int type) {
        CompetitionCountResEntity cache = readCache(type);
        // Cached data is delivered as a foreground result (background false) even though it comes
        // from storage.
        if (cache != null) {
            callback.onSuccess(cache, 1, false);
            // A fresh cache ends here with no network request; an expired one is refetched with
            // background true, so the callback can tell the update apart from the cached result.
            if (isCacheExpired(cache.lastModified)) {
                fetch(true, type);
            }
        } else {
            fetch(false, type);
        }
    }

    /**
     * When offline, this shows a toast and calls onError without onLoadStart. That happens even for
     * background refreshes behind cached data.
     */
    public void fetch(final boolean background, final int type) {
        //如果网络不可用直接返回
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, "当前网络不可用,请稍后再试");
            callback.onError(null, 1, background);
            return;
        }
        callback.onLoadStart(1, background);
        // Type 0 requests the score ranking; every other value requests the shooter ranking.
        if (type == 0) {
            call = RetrofitClient.createService(ApiService.class).getScoreRank();
        } else {
            call = RetrofitClient.createService(ApiService.class).getShooterRank();
        }
        call.enqueue(new Callback<CompetitionCountResEntity>() {
            @Override
            public void onResponse(Call<CompetitionCountResEntity> call, Response<CompetitionCountResEntity> response) {
                // Retrofit gives a null body for non-2xx responses, so HTTP errors end here as
                // onError with no entity.
                if (response == null || response.body() == null) {
                    callback.onError(null, 1, background);
                    return;
                }
                if (response.body().success()) {
                    // Only a non-empty list is cached, so an empty success leaves the previous
                    // cache in place, though it still goes to onSuccess.
                    if (!ListUtils.isEmpty(response.body().list)) {
                        saveCache(response.body(), type);
                    }
                    callback.onSuccess(response.body(), 1, background);
                } else {
                    // A body whose success() is false goes to onError with the entity, unlike the
                    // null passed for transport failures.
                    callback.onError(response.body(), 1, background);
                }
            }

            @Override
            public void onFailure(Call<CompetitionCountResEntity> call, Throwable t) {
                callback.onError(null, 1, background);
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
