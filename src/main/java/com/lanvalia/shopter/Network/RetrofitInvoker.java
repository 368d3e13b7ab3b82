package com.lanvalia.shopter.Network;

import android.os.Handler;
import android.os.Looper;

import com.lanvalia.shopter.R;
import com.lanvalia.shopter.Utils;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one RetroInterface of the app. The base URL is the api_url setting; every request
 * carries the app's User-Agent; callbacks run on the main thread. Built on first use, which must
 * come after AppInit has set up Utils.
 */
public class RetrofitInvoker {

    public static final RetroInterface lanvaliaApi = create();

    private static RetroInterface create() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("User-Agent", Utils.getInstance().generateUserAgent())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        return new Retrofit.Builder()
                .baseUrl(Utils.getInstance().getContext().getString(R.string.api_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build()
                .create(RetroInterface.class);
    }
}
