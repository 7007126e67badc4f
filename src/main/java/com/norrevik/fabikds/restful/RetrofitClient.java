/*
 * Every getter builds a fresh Retrofit with its own OkHttpClient each time it is called, so a
 * changed URL preference takes effect on the next call. All clients share build: a trailing slash
 * is added, an interceptor adds the Authorization header, the converter uses App's Gson, and
 * callbacks are posted to the main looper.
 */
package com.norrevik.fabikds.restful;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.Preferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients. Base URLs are settings: preferences KEY_API_URL (cloud),
 * KEY_API_URL_ALT (cloud tracking) and KEY_LOCAL_API_URL (the POS's local server, by default the
 * POS address of the device's view config).
 */
public class RetrofitClient {
    public static final String KEY_API_URL = "KEY_API_URL";
    public static final String KEY_API_URL_ALT = "KEY_API_URL_ALT";
    public static final String KEY_LOCAL_API_URL = "KEY_LOCAL_API_URL";
    private static final String DEFAULT_API_URL = "http://localhost:8080/";
    private static final int LOCAL_API_PORT = 8088;
    private static final int KDS_REST_PORT = 8082;

    /** Replies come back on the main thread; the logged-in staff's token goes with each request. */
    private static Retrofit build(String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // The token is read on every request, so a token stored after the client was built is
            // still sent; an empty or null token sends no header at all.
            String token = App.getInstance().getAppConfig().getToken();
            if (!TextUtils.isEmpty(token)) {
                request = request.newBuilder().header("Authorization", token).build();
            }
            return chain.proceed(request);
        }).build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(App.getInstance().getGson()))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    public static Retrofit getCloudRetrofit() {
        return build(App.getInstance().getPreferences().getString(KEY_API_URL, DEFAULT_API_URL));
    }

    public static Retrofit getCloudRetrofitAlt() {
        Preferences preferences = App.getInstance().getPreferences();
        // When the alternate URL is unset, it falls back to KEY_API_URL and then to the default.
        return build(preferences.getString(KEY_API_URL_ALT, preferences.getString(KEY_API_URL, DEFAULT_API_URL)));
    }

    public static Retrofit getLocalRetrofit() {
        String url = App.getInstance().getPreferences().getString(KEY_LOCAL_API_URL, "");
        if (TextUtils.isEmpty(url)) {
            String host = App.getInstance().getDataStore().getExtraData().getIpServerAddress();
            url = "http://" + (TextUtils.isEmpty(host) ? "localhost" : host) + ":" + LOCAL_API_PORT;
        }
        return build(url);
    }

    /** Another KDS device's REST server. */
    public static Retrofit createRetrofitForHost(String host) {
        return build("http://" + host + ":" + KDS_REST_PORT);
    }
}
