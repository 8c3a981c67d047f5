/*
 * Fetches the current strategy once and stores it as JSON under key_current_strategy through
 * SpUtils, clearing that key to an empty string on any failure. start also asks the
 * RefreshCallback to refresh after 1.5 seconds on the main thread, whether or not the fetch has
 * answered by then. cancel stops that timer.
 */
package com.almetor.footballapp.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.GsonUtils;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.model.CurrentStrategyEntity;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StrategyManager extends BaseManager {

    private Context context;
    private RefreshCallback view;
    /**
     * The handler is bound to the main looper, so work posted from the timer's background thread
     * runs on the main thread.
     */
    private Handler handler;
    private Timer timer;
    /**
     * Set once the timer has been cancelled, so cancelTimer calls Timer.cancel only once.
     */
    private boolean timerCancelled = false;

    private Call<CurrentStrategyEntity> strategyCall;

    public StrategyManager(Context context, RefreshCallback callback) {
        this.context = context;
        this.view = callback;
        handler = new Handler(Looper.getMainLooper());
    }

    private void fetchStrategy() {
        strategyCall = RetrofitClient.createService(ApiService.class).getCurrentStrategy();
        strategyCall.enqueue(new Callback<CurrentStrategyEntity>() {
            @Override
            public void onResponse(Call<CurrentStrategyEntity> call, Response<CurrentStrategyEntity> response) {
                if (response != null && response.body() != null) {
                    if (response.body().success()) {
                        // Only a successful body is stored. In every other case, readers of the
                        // key see an empty string rather than an older copy.
                        SpUtils.putString("key_current_strategy",
                                GsonUtils.toJson(response.body()));
                    } else {
                        SpUtils.putString("key_current_strategy", "");
                    }
                } else {
                    SpUtils.putString("key_current_strategy", "");
                }
            }

            @Override
            public void onFailure(Call<CurrentStrategyEntity> call, Throwable throwable) {
                SpUtils.putString("key_current_strategy", "");
            }
        });
    }

    public void start() {
        fetchStrategy();
        view.onLoadStart();
        // Timer runs this task on its own thread, so the task only posts to handler rather than
        // calling the callback directly.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onRefresh();
                    }
                });
            }
        };
        timer = new Timer();
        // A one-shot delay of 1500 ms; the task does not repeat.
        timer.schedule(task, 1500L);
    }

    private void cancelTimer() {
        if (timer != null && !timerCancelled) {
            timerCancelled = true;
            timer.cancel();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        cancelTimer();
    }

}
