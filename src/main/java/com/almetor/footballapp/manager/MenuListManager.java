/*
 * Loads the top menu list cache-first, with the cache stored as JSON in preferences. load delivers
 * any cached menu at once and then always refreshes it in the background, with no age check;
 * without a cache the fetch runs in the foreground. Every entity, cached or fresh, passes through
 * applyEntity, which computes showList before onSuccess. The page is always reported as 1.
 */
package com.almetor.footballapp.manager;

import android.content.Context;
import android.text.TextUtils;

import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.GsonUtils;
import com.almetor.footballapp.utils.MenuUtils;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.model.MenuListResEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuListManager extends BaseManager {

    private Context context;
    private ListCallback<MenuListResEntity> callback;
    private Call<MenuListResEntity> call;

    public MenuListManager(Context context, ListCallback<MenuListResEntity> callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Writes the JSON every time it is called, replacing any earlier copy under the same key.
     */
    private void saveCache(MenuListResEntity entity) {
        SpUtils.putString("key_main_official_list_cache", GsonUtils.toJson(entity));
    }

    /**
     * showList is recomputed from the entity on every delivery, so the stored JSON need not carry
     * a filtered list.
     */
    private void applyEntity(MenuListResEntity entity, boolean background) {
        entity.showList = MenuUtils.filterValidMenus(entity);
        callback.onSuccess(entity, 1, background);
    }

    private void fetch(final boolean background) {
        callback.onLoadStart(1, background);
        call = RetrofitClient.createService(ApiService.class).getTopMenu();
        call.enqueue(new Callback<MenuListResEntity>() {
            @Override
            public void onResponse(Call<MenuListResEntity> call, Response<MenuListResEntity> response) {
                if (response == null || response.body() == null) {
                    callback.onError(null, 1, background);
                    return;
                }
                // Only a body whose success() is true is cached, but the body is applied and
                // delivered through onSuccess either way.
                if (response.body().success()) {
                    // Runs before applyEntity, so the stored JSON is serialized before this call
                    // assigns showList.
                    saveCache(response.body());
                }
                applyEntity(response.body(), background);
            }

            @Override
            public void onFailure(Call<MenuListResEntity> call, Throwable t) {
                callback.onError(null, 1, background);
            }
        });
    }

    private MenuListResEntity readCache() {
        String jsonCache = SpUtils.getString("key_main_official_list_cache", "");
        if (!TextUtils.isEmpty(jsonCache)) {
            return GsonUtils.fromJson(jsonCache, MenuListResEntity.class);
        }
        return null;
    }

    public void load() {
        MenuListResEntity cache = readCache();
        if (cache != null) {
            // The cached menu is delivered as a foreground result before the network refresh
            // starts.
            applyEntity(cache, false);
            fetch(true);
        } else {
            fetch(false);
        }
    }

    @Override
    public void cancel() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

}
