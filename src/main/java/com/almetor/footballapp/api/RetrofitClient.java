/*
 * Lazily builds one shared OkHttpClient and one Retrofit instance, then turns Retrofit service
 * interfaces into callable implementations. createService builds the Retrofit object on its first
 * call, which in turn builds the HTTP client through getOkHttpClient. Both use a null check, a
 * lock on the class and a second null check, so a thread that waited on the lock reuses the
 * instance another thread just built. The base URL is read once, on that first call.
 */
package com.almetor.footballapp.api;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.almetor.footballapp.utils.AppUrls;
import com.almetor.footballapp.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 获取Retrofit实例
 */
public class RetrofitClient {
    public static String TAG = RetrofitClient.class.getSimpleName();

    private static Retrofit retrofit = null;
    private static OkHttpClient okHttpClient = null;

    private static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (RetrofitClient.class) {
                if (okHttpClient == null) {
                    // Log lines are passed to LogUtils.logDebug, which discards them.
                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(
                            new HttpLoggingInterceptor.Logger() {
                                @Override
                                public void log(String message) {
                                    LogUtils.logDebug(TAG, message);
                                }
                            });
                    // With level NONE the interceptor writes no request or response lines.
                    interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    // Connecting and reading each give up after 10 seconds.
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(10L, TimeUnit.SECONDS)
                            .readTimeout(10L, TimeUnit.SECONDS)
                            .addInterceptor(interceptor)
                            .build();
                }
            }
        }
        return okHttpClient;
    }

    public static <T> T createService(Class<T> clazz) {
        if (retrofit == null) {
            synchronized (RetrofitClient.class) {
                if (retrofit == null) {
                    // Gson converts JSON response bodies into the return types declared on the
                    // service interface.
                    retrofit = new Retrofit.Builder()
                            .client(getOkHttpClient())
                            .addConverterFactory(GsonConverterFactory.create())
                            .baseUrl(AppUrls.getBaseUrl())
                            .build();
                }
            }
        }
        return retrofit.create(clazz);
    }
}
