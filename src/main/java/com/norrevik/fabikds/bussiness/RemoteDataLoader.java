/*
 * Keeps a BackgroundLogoManager, loaded at construction and reloadable through createStore, plus a
 * replaceable map cache. It also fetches this device's PDA config from the local Retrofit
 * endpoint. loadRemoteData builds the request from the stored brand, store and device ids. On
 * success, the response's out-of-stock list is restored and its per-day quantities become the
 * order manager's cache.
 */
package com.norrevik.fabikds.bussiness;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.restful.PdaOrderApi;
import com.norrevik.fabikds.restful.RetrofitClient;

import app.model.config.DeviceInfo;
import printer.model.BackgroundLogoManager;
import response.PdaConfigResponse;
import retrofit2.Retrofit;

import java.util.HashMap;
import java.util.Map;

public class RemoteDataLoader {
    private BackgroundLogoManager store;
    /**
     * Raw map; setCache swaps the reference rather than copying entries.
     */
    private Map cache = new HashMap<String, String>();
    public BackgroundLogoManager getStore() {
        return store;
    }

    public Map getCache() {
        return cache;
    }

    private void initStore() {
        createStore();
    }

    /**
     * Replaces the held store with a freshly loaded one; the constructor calls it through
     * initStore.
     */
    public void createStore() {
        store = BackgroundLogoManager.load();
    }

    /**
     * Expects both the data and the config objects in the response; if either is null, this
     * callback throws.
     */
    private static void handleSuccess(PdaConfigResponse res) {
        new OutOfStockTrackBussiness(App.getInstance()).restoreFromList(res.getData().getConfig().getOutOfStock());
        App.getInstance().getOrderManager().setCache(res.getData().getConfig().getQuantityPerDay());
    }

    private static void handleError(ApiException exception) {
        new StringBuilder().append("Err ").append(exception.getMessage());
    }

    /**
     * The three device ids are read when the call is built, so later changes to the stored
     * settings do not affect a call already made.
     */
    public void loadRemoteData() {
        Retrofit retrofit = RetrofitClient.getLocalRetrofit();
        PdaOrderApi api = retrofit.create(PdaOrderApi.class);
        ApiRequest request = new ApiRequest();
        DeviceInfo settings = App.getInstance().getDataStore();

        request.execute(api.getPdaConfig(settings.getBrandId(), settings.getStoreId(), settings.getDeviceId()),
                result -> handleSuccess(result),
                RemoteDataLoader::handleError);
    }

    public void setCache(Map cache) {
        this.cache = cache;
    }

    public RemoteDataLoader() {
        initStore();
    }
}
