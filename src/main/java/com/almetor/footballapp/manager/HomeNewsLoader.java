/*
 * Loads four home-screen feeds through Retrofit and reports each one to a NewsCallback: a paged
 * news list, a notice list, top news and a competition item. The news list is paged through
 * pageNo. Each load advances it before the request and rolls it back on any failure, so a retry
 * asks for the same page. Notice, top and competition results are saved as JSON through SpUtils.
 * The loadCached methods show that saved copy at once, and they start a network load when there is
 * no copy or, for notice and top, when the copy is older than CACHE_EXPIRE_TIME. cancel stops
 * whichever of the four calls were started.
 */
package com.almetor.footballapp.manager;

import android.content.Context;
import android.text.TextUtils;

import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.GsonUtils;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.model.CompetitionItemEntity;
import com.almetor.footballapp.model.NewsListResEntity;
import com.almetor.footballapp.model.NewsNoticeResEntity;
import com.almetor.footballapp.model.NewsTopResEntity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeNewsLoader extends BaseManager {

    // Cached entries older than 15 minutes are reloaded from the server
    private static final long CACHE_EXPIRE_TIME = 15 * 60 * 1000;

    private Context context;
    /**
     * The last page requested. 0 means none yet, so the first loadNewsList asks for page 1.
     */
    private int pageNo = 0;
    private NewsCallback view;

    /**
     * Holds the latest call of each kind so cancel can stop it. Starting a new load of the same
     * kind replaces the reference.
     */
    private Call<NewsListResEntity> newsListCall;
    private Call<NewsNoticeResEntity> noticeCall;
    private Call<CompetitionItemEntity> adCall;
    private Call<NewsTopResEntity> newsTopCall;

    public HomeNewsLoader(Context context, NewsCallback callback) {
        this.context = context;
        this.view = callback;
    }

    private void cacheNotice(NewsNoticeResEntity entity) {
        // The save time goes into the entity itself, so it travels inside the JSON and
        // readNoticeCache gets it back for isCacheExpired.
        entity.lastModified = System.currentTimeMillis();
        String json = GsonUtils.toJson(entity);
        if (!TextUtils.isEmpty(json)) {
            SpUtils.putString("key_main_notice_list_cache", json);
        }
    }

    private void cacheNewsTop(NewsTopResEntity entity) {
        // Unlike cacheNotice, the JSON is written here without checking whether it is empty.
        entity.lastModified = System.currentTimeMillis();
        SpUtils.putString("key_main_news_top_list_cache", GsonUtils.toJson(entity));
    }

    /**
     * No save time is stamped here, and loadCachedAd does not check the age of this entry.
     */
    private void cacheAd(CompetitionItemEntity entity) {
        String json = GsonUtils.toJson(entity);
        if (!TextUtils.isEmpty(json))
            SpUtils.putString("key_main_ad_list_cache", json);
    }

    /**
     * Loads the page after the last one without resetting pageNo, and passes refresh false.
     */
    public void refresh() {
        loadNewsList(false);
    }

    public void loadNewsList(final boolean refresh) {
        // pageNo advances before the request and is passed to onLoadStart, so the callback sees
        // the page being fetched. After page 2 has loaded, the next call asks for page 3.
        this.pageNo = this.pageNo + 1;
        view.onLoadStart(pageNo, refresh);
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        // Pages hold 20 items each.
        map.put("pageSize", String.valueOf(20));
        map.put("listIds", "100289c");
        map.put("articleType", "11");
        map.put("getSourceName", "1");
        map.put("getReviewCount", "0");
        map.put("hasImg", "0");
        map.put("removeRepeat", "0");
        this.newsListCall = RetrofitClient.createService(ApiService.class).getHomeNews(map);
        this.newsListCall.enqueue(new Callback<NewsListResEntity>() {
            @Override
            public void onFailure(Call<NewsListResEntity> call, Throwable t) {
                // onError receives the failed page number first, and only then does pageNo drop
                // back. A failed page 3 leaves pageNo at 2, so the next load asks for 3 again.
                view.onError(null, pageNo, refresh);
                pageNo--;
            }

            @Override
            public void onResponse(Call<NewsListResEntity> call, Response<NewsListResEntity> response) {
                // A null body, an unsuccessful body and a network failure all end in onError plus
                // the rollback. Only a successful body reaches onSuccess.
                if (response != null && response.body() != null) {
                    if (response.body().success()) {
                        view.onSuccess(response.body(), pageNo, refresh);
                    } else {
                        view.onError(response.body(), pageNo, refresh);
                        pageNo--;
                    }
                } else {
                    view.onError(null, pageNo, refresh);
                    pageNo--;
                }
            }
        });
    }

    public void reloadNewsList() {
        // Resetting to 0 makes loadNewsList request page 1, this time with refresh true.
        this.pageNo = 0;
        loadNewsList(true);
    }

    public void loadAd(final boolean refresh) {
        view.onItemStart(refresh);
        adCall = RetrofitClient.createService(ApiService.class).getRecentlyGame();
        adCall.enqueue(new Callback<CompetitionItemEntity>() {
            @Override
            public void onFailure(Call<CompetitionItemEntity> call, Throwable t) {
                view.onCompetitionItem(null, refresh);
            }

            @Override
            public void onResponse(Call<CompetitionItemEntity> call, Response<CompetitionItemEntity> response) {
                // Any non-null response delivers its body to onCompetitionItem, even a null or
                // unsuccessful one. Only a successful body is cached.
                if (response != null) {
                    if (response.body() != null && response.body().success()) {
                        cacheAd(response.body());
                    }
                    view.onCompetitionItem(response.body(), refresh);
                }
            }
        });
    }

    public void loadNotice(final boolean refresh) {
        view.onNoticeStart(refresh);
        Map<String, String> map = new HashMap<>();
        // Always asks for the first five items, so the notice list is not paged.
        map.put("pageNo", "1");
        map.put("pageSize", "5");
        map.put("listIds", "100290c");
        map.put("articleType", "11");
        map.put("getSourceName", "1");
        map.put("getReviewCount", "0");
        map.put("hasImg", "0");
        map.put("removeRepeat", "0");
        noticeCall = RetrofitClient.createService(ApiService.class).getBillboardList(map);
        noticeCall.enqueue(new Callback<NewsNoticeResEntity>() {
            @Override
            public void onFailure(Call<NewsNoticeResEntity> call, Throwable t) {
                view.onNoticeLoaded(null, refresh);
            }

            @Override
            public void onResponse(Call<NewsNoticeResEntity> call, Response<NewsNoticeResEntity> response) {
                if (response != null) {
                    // Only a successful body replaces the cache, so a failed reload keeps the last
                    // good copy on disk.
                    if (response.body() != null && response.body().success()) {
                        cacheNotice(response.body());
                    }
                    view.onNoticeLoaded(response.body(), refresh);
                } else {
                    view.onNoticeLoaded(null, refresh);
                }
            }
        });
    }

    public void loadNewsTop(final boolean refresh) {
        view.onTopStart(refresh);
        // The request is sent with an empty parameter map.
        HashMap<String, String> map = new HashMap<>();
        newsTopCall = RetrofitClient.createService(ApiService.class).getTopNews(map);
        newsTopCall.enqueue(new Callback<NewsTopResEntity>() {
            @Override
            public void onFailure(Call<NewsTopResEntity> call, Throwable t) {
                view.onTopLoaded(null, refresh);
            }

            @Override
            public void onResponse(Call<NewsTopResEntity> call, Response<NewsTopResEntity> response) {
                if (response != null) {
                    if (response.body() != null && response.body().success()) {
                        cacheNewsTop(response.body());
                    }
                    view.onTopLoaded(response.body(), refresh);
                } else {
                    view.onTopLoaded(null, refresh);
                }
            }
        });
    }

    public void loadCachedAd() {
        CompetitionItemEntity entity = readAdCache();
        // When a cached copy exists, a network load always starts with refresh true and the copy
        // is shown right after with refresh false. The network result arrives later through the
        // enqueued callback.
        if (entity != null) {
            loadAd(true);
            view.onCompetitionItem(entity, false);
        } else {
            loadAd(false);
        }
    }

    public void loadCachedNotice() {
        NewsNoticeResEntity entity = readNoticeCache();
        if (entity != null) {
            // A stale copy is still shown, and the load started here delivers its own result when
            // it answers.
            if (isCacheExpired(entity.lastModified)) {
                loadNotice(true);
            }
            view.onNoticeLoaded(entity, false);
        } else {
            loadNotice(false);
        }
    }

    public void loadCachedNewsTop() {
        NewsTopResEntity entity = readNewsTopCache();
        if (entity != null) {
            if (isNewsTopCacheExpired(entity.lastModified)) {
                loadNewsTop(true);
            }
            // Follows the same rule as loadCachedNotice, using isNewsTopCacheExpired for the age
            // check.
            view.onTopLoaded(entity, false);
        } else {
            loadNewsTop(false);
        }
    }

    private boolean isCacheExpired(long lastModified) {
        // The comparison is strictly greater. With lastModified at 1,000,000 and now at 1,900,001,
        // the gap of 900,001 ms passes the 900,000 ms limit and the entry counts as expired. A gap
        // of exactly 900,000 still counts as fresh.
        return System.currentTimeMillis() - lastModified > CACHE_EXPIRE_TIME;
    }

    private boolean isNewsTopCacheExpired(long lastModified) {
        return System.currentTimeMillis() - lastModified > CACHE_EXPIRE_TIME;
    }

    private NewsNoticeResEntity readNoticeCache() {
        NewsNoticeResEntity entity = null;
        // An absent key reads as empty, which yields null, and the caller then loads from the
        // network instead.
        String json = SpUtils.getString("key_main_notice_list_cache", "");
        if (!TextUtils.isEmpty(json))
            entity = GsonUtils.fromJson(json, NewsNoticeResEntity.class);
        return entity;
    }

    private NewsTopResEntity readNewsTopCache() {
        NewsTopResEntity entity = null;
        String json = SpUtils.getString("key_main_news_top_list_cache", "");
        if (!TextUtils.isEmpty(json))
            entity = GsonUtils.fromJson(json, NewsTopResEntity.class);
        return entity;
    }

    private CompetitionItemEntity readAdCache() {
        CompetitionItemEntity entity = null;
        String json = SpUtils.getString("key_main_ad_list_cache", "");
        if (!TextUtils.isEmpty(json))
            entity = GsonUtils.fromJson(json, CompetitionItemEntity.class);
        return entity;
    }

    @Override
    public void cancel() {
        // Each call is checked for null because that kind of load may never have been started, and
        // calls already cancelled are skipped.
        if (newsTopCall != null && !newsTopCall.isCanceled())
            newsTopCall.cancel();
        if (newsListCall != null && !newsListCall.isCanceled())
            newsListCall.cancel();
        if (adCall != null && !adCall.isCanceled())
            adCall.cancel();
        if (noticeCall != null && !noticeCall.isCanceled())
            noticeCall.cancel();
    }
}
