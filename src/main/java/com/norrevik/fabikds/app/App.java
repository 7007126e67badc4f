/*
 * Application object that builds the app-wide helpers once at process start and hands them out
 * through getters on a static instance. onCreate sets the instance, then the broadcast manager,
 * optional Stetho, crash reporting and the helpers in initServices, and last the saved locale.
 * Each getter returns whatever its field holds, so it returns null until onCreate reaches the step
 * that sets that field.
 */
package com.norrevik.fabikds.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.bussiness.BusinessManager;
import com.norrevik.fabikds.bussiness.FrescoInitializer;
import com.norrevik.fabikds.bussiness.OutOfStockTrackBussiness;
import com.norrevik.fabikds.bussiness.RemoteDataLoader;
import com.norrevik.fabikds.bussiness.SaleCache;
import com.norrevik.fabikds.bussiness.SoundPlayer;
import com.norrevik.fabikds.bussiness.VoiceAnnouncer;
import com.norrevik.fabikds.restful.KdsSyncApi;
import com.norrevik.fabikds.restful.PosClientApi;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.service.localserver.api.LocalApiClient;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.CurrencyFormatter;
import com.norrevik.fabikds.util.LanguageUtils;
import com.norrevik.fabikds.util.Preferences;

import app.model.config.DeviceInfo;
import session.UserSession;
import store.StoreInfo;
import common.SecurityInitializer;

import java.util.Locale;

public class App extends MultiDexApplication {
    /**
     * Set in onCreate, so anything that runs earlier, such as a content provider, gets null from
     * getInstance and getAppContext.
     */
    private static App instance;
    private static boolean debuggable;
    private FrescoInitializer sessionBusiness;
    private UserSession appConfig;
    private BusinessManager syncBusiness;
    private StoreInfo storage;
    private RemoteDataLoader orderManager;
    private LocalApiClient localServerApi;
    private Gson gson;
    private OutOfStockTrackBussiness outOfStockTrack;
    private Preferences preferences;
    private VoiceAnnouncer cartBusiness;
    private SaleCache orderBusiness;
    private LocalBroadcastManager localBroadcastManager;
    private SoundPlayer printerManager;
    private DeviceInfo dataStore;
    /**
     * Created along with the object on the main thread, so work posted to it runs on the main
     * looper.
     */
    private Handler handler = new Handler();
    public boolean active = true;

    public static void setDebuggable(boolean debuggable) {
        App.debuggable = debuggable;
    }

    public static synchronized App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Builds each helper in turn. gson and preferences are set first, so helpers created after
     * them can already reach them through the getters, since instance is assigned before this
     * runs.
     */
    private void initServices() {
        gson = new Gson();
        preferences = new Preferences(this);
        initConfig();
        initDataStore();
        SecurityInitializer.install(this);
        localServerApi = new LocalApiClient(this);
        sessionBusiness = new FrescoInitializer(this);
        syncBusiness = new BusinessManager(this);
        cartBusiness = new VoiceAnnouncer();
        orderBusiness = new SaleCache();
        // Created directly rather than through OutOfStockTrackBussiness.getInstance, so it is a
        // separate object from that class's static singleton.
        outOfStockTrack = new OutOfStockTrackBussiness(this);
        applyLocale(this);
        printerManager = SoundPlayer.getInstance();
        // A failure while loading sounds is printed and skipped, so the rest of the setup still
        // runs.
        try {
            printerManager.loadSounds(this, App::doNothing);
        } catch (Exception e) {
            e.printStackTrace();
        }
        orderManager = new RemoteDataLoader();
    }

    // No-op callback used when loading sounds
    private static void doNothing() {

    }

    /**
     * Static, so it can run before the helper objects exist; any exception from the
     * crash-reporting library is printed and logged instead of stopping startup.
     */
    public static void initCrashReporting() {
        try {
            FirebaseCrashlytics.getInstance().setUserId(AppUtils.getCrashUserId());
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logVerbose("Crash ===>", "Oh no " + e.getMessage());
        }
    }

    private void applyDefaultLocale() {
        Locale locale = LanguageUtils.getSavedLocale();
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The resource flag decides first, and the stored KEYUI_PHONE flag can only switch a tablet to
     * the phone layout. Example: is_tablet true and KEYUI_PHONE true gives false; is_tablet false
     * gives false without reading the preference.
     */
    public boolean isTabletLayout() {
        boolean value = getResources().getBoolean(R.bool.is_tablet);
        if (value) {
            boolean phoneUI = preferences.getBoolean("KEYUI_PHONE", false);
            if (phoneUI) {
                AppLogger.logVerbose("ApplicationAndroid", "UI PHONE " + phoneUI);
                value = false;
            }
        }
        return value;
    }

    /**
     * Any failure, including a malformed string or a call made before gson is set, is printed and
     * yields null, so callers must check the result.
     */
    public Object fromJson(String input, Class json) {
        Object response = null;
        try {
            response = gson.fromJson(input, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public void sendLocalBroadcast(Intent intent) {
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sets the saved locale on the given context's resources and then on the application's own
     * through applyDefaultLocale; when the context is this App, as in initServices, the same
     * update runs twice.
     */
    public void applyLocale(Context context) {
        Locale locale = LanguageUtils.getSavedLocale();
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        applyDefaultLocale();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Retrofit's create returns a new proxy on each call, so every call builds a fresh service
     * object over the Retrofit instance that RetrofitClient supplies.
     */
    public PosClientApi getApiService() {
        return RetrofitClient.getCloudRetrofit().create(PosClientApi.class);
    }

    public KdsSyncApi getLegacyApiService() {
        return RetrofitClient.getCloudRetrofitAlt().create(KdsSyncApi.class);
    }

    public LocalApiClient getLocalServerApi() {
        return localServerApi;
    }

    public DeviceInfo getDataStore() {
        return dataStore;
    }

    public BusinessManager getSyncBusiness() {
        return syncBusiness;
    }

    public FrescoInitializer getSessionBusiness() {
        return sessionBusiness;
    }

    public StoreInfo getStorage() {
        return storage;
    }

    public Gson getGson() {
        return gson;
    }

    public RemoteDataLoader getOrderManager() {
        return orderManager;
    }

    public UserSession getAppConfig() {
        return appConfig;
    }

    public OutOfStockTrackBussiness getOutOfStockTrack() {
        return outOfStockTrack;
    }

    public SaleCache getOrderBusiness() {
        return orderBusiness;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public String getString2(int resId) {
        return getResources().getString(resId);
    }

    public String getStringById(int resId) {
        return getString2(resId);
    }


    public VoiceAnnouncer getCartBusiness() {
        return cartBusiness;
    }

    public SoundPlayer getPrinterManager() {
        return printerManager;
    }

    /**
     * Loads the store info and then the currency formats; initConfig calls it, and because it is
     * public it can be called again to reload both.
     */
    public void initStorage() {
        storage = StoreInfo.load();
        CurrencyFormatter.initFormats();
    }

    public void initDataStore() {
        dataStore = DeviceInfo.loadFromPreferences();
    }

    /**
     * Loads the session, then the store data, then calls the onAfterInit hook, which is empty here
     * and can be overridden by a subclass.
     */
    public void initConfig() {
        appConfig = UserSession.load();
        initStorage();
        onAfterInit();
    }

    public void onAfterInit() { }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        instance = this;
        AppLogger.logVerbose("ApplicationAndroid", "ON APP");
        // Set before initServices, so sendLocalBroadcast has a manager from this point on.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Stetho is off by default; only a stored value of "1" turns it on.
        String enable = new Preferences(this).getString("KEYANDROIDSTETHO", "0");
        if ("1".equals(enable)) {
            Stetho.initializeWithDefaults(this);
        }
        // Crash reporting is switched on before the helpers are built, so a crash inside
        // initServices can be reported.
        initCrashReporting();
        initServices();
        // Applies the saved locale to the app's resources once more after all helpers exist.
        applyDefaultLocale();
    }
}
