package com.almetor.footballapp.api;

import b.w;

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
    private static w okHttpClient = null;

    private static w getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (RetrofitClient.class) {
                if (okHttpClient == null) {
                    b.b.a_2 interceptor = new b.b.a_2(
                            new b.b.a_2.b_2() {
                                @Override
                                public void a(String message) {
                                    LogUtils.logDebug(TAG, message);
                                }
                            });
                    interceptor.a(b.b.a_2.a_3.NONE);
                    okHttpClient = new w.a_2()
                            .a(10L, TimeUnit.SECONDS)
                            .b(10L, TimeUnit.SECONDS)
                            .a(interceptor)
                            .a();
                }
            }
        }
        return okHttpClient;
    }

    public static <T> T createService(Class<T> clazz) {
        if (retrofit == null) {
            synchronized (RetrofitClient.class) {
                if (retrofit == null) {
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
