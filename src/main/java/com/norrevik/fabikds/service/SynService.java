/*
 * Runs as an Android foreground service that keeps the device's local data in step with a cloud
 * API and replays a queue of stored commands to a local server. On start, on each start command
 * and on a repeating handler tick, syncAll reconnects the socket, registers the device, drains the
 * queue one record at a time, refreshes the login token once it is an hour old, and asks for
 * per-table revisions. Each table whose local revision differs from the server's is refetched and
 * written through its DAO, and the success callback then bumps its local revision. The static
 * helpers only build intents whose ACTION_SERVICE_SYN code onStartCommand dispatches to printing,
 * socket messages or printer commands. The queue list, the in-flight and in-progress flags, the
 * error and tick counters, and the throttle timestamps are shared by all these callbacks.
 */
package com.norrevik.fabikds.service;

import app.tracking.SyncScheduler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.database.AreaDao;
import app.database.CancelSaleDao;
import app.database.CustomizationDao;
import app.database.DataLogDao;
import app.database.ItemDao;
import app.database.ItemTypeDao;
import app.database.KdsDatabaseHelper;
import app.database.OrderLogDao;
import app.database.PackageDao;
import app.database.PrinterDao;
import app.database.PromotionDao;
import app.database.ReturnSaleDao;
import app.database.RevisionDao;
import app.database.SaleDetailLog;
import app.database.SourceDao;
import app.database.TableDao;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.SplashActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.SyncRecord;
import com.norrevik.fabikds.model.TableRevision;
import com.norrevik.fabikds.model.item.DmItemType;
import com.norrevik.fabikds.model.item.MenuItem2;
import com.norrevik.fabikds.model.item.DmSectionItemType;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.restful.PosClientApi;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.service.localserver.api.LocalApiClient;
import com.norrevik.fabikds.service.printer.PrinterManager;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.NetworkUtils;
import com.norrevik.fabikds.util.Preferences;

import d3.DailyTaskRunner;
import app.model.config.DeviceInfo;
import app.model.config.SyncStatus;
import auth.LoginRequest;
import session.UserSession;
import message.KdsMessage;
import printer.model.BackgroundLogoManager;
import printer.model.LogoFile;
import printer.model.PrintJob;
import printer.model.PrinterDevice;
import broadcast.BroadcastActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import response.BillTemplateResponse;
import response.ItemCatalogResponse;
import response.ItemDetailResponse;
import response.ItemListResponse;
import response.ItemResponse;
import response.ItemTypeListResponse;
import response.PrinterDeviceListResponse;
import response.RevisionCustomizationResponse;
import response.RevisionDataResponse;
import response.RevisionEntityResponse;
import response.PromotionListResponse;
import response.RevisionListResponse;
import response.SourceListResponse;
import response.StringResponse;
import app.imagedownload.ImageDownloader;
import app.socket.SocketManager;

/**
 * Every instance field is null or zero until onCreate runs, so only the static starters may be
 * used before the service is created; they just build and send intents.
 */
public class SynService extends Service {

    private static final String TAG = SynService.class.getSimpleName();
    /**
     * Cloud API client used by the load* methods and fetchRevisions; registerDevice, login and
     * autoLogin build or fetch their own client instead.
     */
    private PosClientApi apiService;
    /**
     * Downloads the bill template's label background, from both downloadLogo and
     * onBillTemplateLoaded.
     */
    private ImageDownloader resourceDownloader;
    /**
     * Socket link, reconnected with the data store's extra data on every syncAll, every start
     * command and each successful registration; action 5 enqueues text on it.
     */
    private SocketManager messageService;
    /**
     * Handles print jobs from action 4 and command ids from action 7; its USB receiver is
     * unregistered in onDestroy.
     */
    private PrinterManager printerCommandManager;
    /**
     * Holds the CHECKONEDAY timestamp used by runDailyChecks and the per-user token keys removed
     * in handleLoginError.
     */
    private Preferences preferences;

    /**
     * Started again after every processPendingSync call.
     */
    private SyncScheduler syncScheduler;
    /**
     * Time in ms of the last token store, session save or non-fatal login error. It starts at 0,
     * so the first checkLoginTimeout after creation always triggers a refresh.
     */
    private long lastAuthTime;
    /**
     * Failures counted across the whole queue. Once it reaches maxErrorCount processNextSync drops
     * the in-memory queue; reSyncAllData and empty-data records reset it to 0.
     */
    private int errorCount = 0;
    private int maxErrorCount = 15;
    /**
     * Raised by each release-build tick and reset by every syncAll. With a 150 s tick and a limit
     * of 10, a release build runs a full syncAll about every 10 × 150 s = 1500 s, or 25 minutes.
     */
    private int autoSyncCount = 0;
    private int autoSyncLimit = 10; // si lan de lay data
    /**
     * True while one record is out to the local server, which makes processNextSync return at
     * once, so records are sent strictly one at a time.
     */
    private boolean syncRunning = false;

    /**
     * In-memory copy of the commands in DataLogDao, holding SyncRecord objects. The head is the
     * record in flight, and failed records leave this list but stay in the store.
     */
    private ArrayList pendingSyncs = new ArrayList();
    /**
     * DAO singletons, all fetched in onCreate; each load* success callback writes into one of
     * them.
     */
    private TableDao tableManager;
    private SourceDao sourceManager;
    private PrinterDao printerManager;
    private ItemDao itemManager;
    private ItemTypeDao itemTypeManager;
    private AreaDao areaManager;
    private CustomizationDao customizationManager;
    private DataLogDao pendingSyncStore;
    private PackageDao comboManager;
    private PromotionDao promotionManager;
    /**
     * Keeps a local and a server revision per table name; a mismatch between the two is what
     * triggers a refetch in processRevisionChanges.
     */
    private RevisionDao syncStateStore;

    /**
     * Clears the registering flag before anything else, so a later registerDevice can send again
     * after its 3-minute throttle even when the response has no data. With data, it stores the
     * returned codes and ids in preferences and device info, rebuilds the app data store and
     * reconnects the socket.
     */
    private void handleRegisterResponse(ItemResponse data) {
        registering = false;
        if (data.getData() != null) {
            DeviceInfo deviceInfo = data.getData();
            Preferences pref = App.getInstance().getPreferences();
            pref.putString("DEVICE_CODE", deviceInfo.getDeviceCode());
            pref.putString("KEY_BRAND", deviceInfo.getBrandId());
            pref.putString("KEY_STOREID", deviceInfo.getStoreId());
            pref.putString("KEY_COMPANY", deviceInfo.getCompanyUid());
            deviceInfo.saveToPreferences(SynService.this);
            App.getInstance().initDataStore();
            messageService.connect(deviceInfo.getExtraData());
            AppLogger.logVerbose(TAG, "Register device succes");
        }
    }

    protected void checkLoginTimeout() {
        // 3600000 ms is one hour since the last token store, session save or non-fatal login
        // error.
        if (System.currentTimeMillis() - lastAuthTime > 3600000L) {
            refreshLoginIfStale();
        }
    }

    /**
     * Replaces the in-memory queue with every command still in the store, so records dropped after
     * failures come back. Resetting errorCount gives them a fresh 15 attempts. If the DAO returns
     * null the queue stays empty and processNextSync just broadcasts that syncing is done.
     */
    public void reSyncAllData() {
        AppLogger.logVerbose(TAG, "reSynData ");
        ArrayList commands = pendingSyncStore.getCommands();
        pendingSyncs.clear();
        if (commands != null) pendingSyncs.addAll(commands);
        errorCount = 0;
        processNextSync();
    }

    private long lastDataTime = 0;
    /**
     * Throttle timestamps: registerDevice waits 180000 ms (3 minutes) and fetchRevisions waits
     * 150000 ms (2.5 minutes) between requests.
     */
    private long lastRegisterRequestTime = 0;
    private long lastRevisionRequestTime = 0;
    /**
     * Set just before activateDevice is sent and cleared by both its callbacks; while it is true
     * registerDevice returns at once.
     */
    private boolean registering = false;

    /**
     * For status 521 or 524 it empties the device code, wipes all local database data and clears
     * the user session, so later registerDevice calls skip because the code is empty. Any other
     * status only logs and keeps the code, so the next attempt after the throttle retries.
     */
    private void handleRegisterError(ApiException error) {
        registering = false;
        if (error.getStatusCode() == 521 || error.getStatusCode() == 524) {
            App.getInstance().getPreferences().putString("DEVICE_CODE", "");
            KdsDatabaseHelper.clearAllData();

            UserSession.clear();
            AppLogger.logVerbose(TAG, "Code Eror " + error.getStatusCode());
        }
        AppLogger.logVerbose(TAG, "Error device " + error.getMessage());
    }

    /**
     * Blocks overlapping revision requests; both onRevisionResponse and onRevisionError clear it.
     */
    private boolean revisionInProgress;

    /**
     * Like the other load* methods, it reads the company, brand and store uids from the data store
     * and sends an async request whose success callback stores the rows and bumps that table's
     * revision. The argument order differs from one endpoint to another, so keep each call's order
     * as written.
     */
    private void loadAreas() {
        AppLogger.logVerbose(TAG, "Load Area");
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String brandUid = deviceInfo.getBrandUid();
        String companyUid = deviceInfo.getCompanyUid();
        String storeUid = deviceInfo.getStoreUid();
        new ApiRequest().execute(apiService.getAreas(companyUid, brandUid, storeUid, 1500), result -> onAreaLoaded(result), error -> logAreaError(error));
    }

    private void loadBillTemplates() {
        AppLogger.logVerbose(TAG, "Load bill template");
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String storeUid = deviceInfo.getStoreUid();
        String brandUid = deviceInfo.getBrandUid();
        String companyUid = deviceInfo.getCompanyUid();
        new ApiRequest().execute(apiService.getBillTemplates(companyUid, brandUid, storeUid), result -> onBillTemplateLoaded(result), error -> logBillTemplateError(error));
    }

    private void loadCombos() {
        AppLogger.logVerbose(TAG, "Load Combo");
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String storeUid = deviceInfo.getStoreUid();
        String brandUid = deviceInfo.getBrandUid();
        String companyUid = deviceInfo.getCompanyUid();
        // Packages take company, store, brand in that order, unlike areas and customizations.
        new ApiRequest().execute(apiService.getPackages(companyUid, storeUid, brandUid, 1500), result -> onComboLoaded(result), error -> logComboError(error));
    }

    private void loadCustomizations() {
        AppLogger.logVerbose(TAG, "Load Customization");
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String brandUid = deviceInfo.getBrandUid();
        String companyUid = deviceInfo.getCompanyUid();
        String storeUid = deviceInfo.getStoreUid();
        new ApiRequest().execute(apiService.getCustomization(companyUid, brandUid, storeUid, 1500),
                result -> onCustomizationLoaded(result), error -> logCustomizationError(error));
    }

    /**
     * Returns without touching lastAuthTime when there is no session or no network, so every later
     * syncAll checks again. It refreshes only when a token already exists.
     */
    private void refreshLoginIfStale() {
        UserSession userSession = App.getInstance().getAppConfig();
        if (userSession == null) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            AppLogger.logVerbose(TAG, "Loi mang");
            return;
        }
        if (!TextUtils.isEmpty(userSession.getToken())) {
            login();
        }
    }

    private void loadItemTypes() {
        AppLogger.logVerbose(TAG, "Load ItemType");
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String brandUid = deviceInfo.getBrandUid();
        String storeUid = deviceInfo.getStoreUid();
        String companyUid = deviceInfo.getCompanyUid();
        // Item types take brand, store, company in that order.
        new ApiRequest().execute(apiService.getItemTypes(brandUid, storeUid, companyUid, 1500), result -> onItemTypeLoaded(result), error -> logItemTypeError(error));
    }

    /**
     * Removing the pending tick first keeps at most one autoSyncRunnable queued, even when this is
     * called from both action 1 and the tick itself. syncAll resets autoSyncCount, so when
     * isRunSyncNow is true the count is 0 at the check and the limit branch cannot also fire in
     * the same call.
     */
    private void scheduleAutoSync(boolean isRunSyncNow) {
        handler.removeCallbacks(autoSyncRunnable);
        if (isRunSyncNow) {
            syncAll(1);
        }
        AppLogger.logVerbose(TAG, "Auto SYN " + autoSyncCount + "/ " + autoSyncLimit);
        if (autoSyncCount >= autoSyncLimit) {
            AppLogger.logVerbose(TAG, "Reload AUTO SYN 10times");
            syncAll(3);
        }

        // 3 × 5000 × 10 = 150000 ms, so the tick fires every 150 s.
        handler.postDelayed(autoSyncRunnable, 3 * 5000 * 10);
    }

    private void loadItems() {
        AppLogger.logVerbose(TAG, "Load Items");
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String brandUid = deviceInfo.getBrandUid();
        String companyUid = deviceInfo.getCompanyUid();
        String storeUid = deviceInfo.getStoreUid();
        new ApiRequest().execute(apiService.getItems(brandUid, storeUid, companyUid, "STORE_OVERWRITE_BRAND", 1500),
                result -> onItemsLoaded(result), error -> logItemsError(error));
    }

    /**
     * Returns true after sending a login with the stored username and password plus the store and
     * brand uids; the result goes to onAutoLoginSuccess or onLoginFailed. With no stored password
     * it clears the session and returns false. getAppConfig is dereferenced without a null check.
     */
    private boolean autoLogin() {
        // cau hinh email pass
        UserSession userSession = App.getInstance().getAppConfig();
        AppLogger.logVerbose(TAG, "autoLoginIfyouCan => " + !TextUtils.isEmpty(userSession.getPassword()));
        if (!TextUtils.isEmpty(userSession.getPassword())) {
            DeviceInfo deviceInfo = App.getInstance().getDataStore();
            LoginRequest authRequest = new LoginRequest();
            authRequest.setUsername(userSession.getUsername());
            authRequest.setPassword(userSession.getPassword());
            authRequest.setStoreUid(deviceInfo.getStoreUid());
            authRequest.setBrandUid(deviceInfo.getBrandUid());
            authRequest.setType(1);
            PosClientApi apiService = RetrofitClient.getCloudRetrofit().create(PosClientApi.class);
            new ApiRequest().execute(apiService.login(authRequest), result -> onAutoLoginSuccess(result), error -> onLoginFailed(error));
            return true;
        }
        UserSession.clear();
        return false;
    }

    /**
     * Printers are fetched with no company, brand or store arguments.
     */
    private void loadPrinters() {
        AppLogger.logVerbose(TAG, "Load Printer");
        new ApiRequest().execute(apiService.getPrinters(), result -> onPrinterLoaded(result), error -> logPrinterError(error));
    }

    /**
     * Runs the log and sale cleanups at most once per 6 h window: 6 × 60 × 60 × 1000 = 21600000
     * ms, whatever the preference key name says. A call 5 hours after the last run returns early,
     * and one at 6 hours runs.
     */
    private void runDailyChecks() {
        long now = System.currentTimeMillis();
        long lastCheckTime = preferences.getLong("CHECKONEDAY", 0L);
        long checkInterval = 6 * 60 * 60 * 1000;
        if (now - lastCheckTime < checkInterval) {
            return;
        }
        // The timestamp is written before the deletions, so if one of them throws, the next
        // attempt still waits out the full interval.
        preferences.putLong("CHECKONEDAY", now);
        OrderLogDao.getInstance(this).deleteOldLogs();
        SaleDetailLog.getInstance(this).deleteOldLogs();
        ReturnSaleDao.getInstance(this).deleteExpired();
        CancelSaleDao.getInstance(this).deleteOlderThanTwoDays();
        DailyTaskRunner.getInstance().runTasks();
    }

    private void loadPromotions() {
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String storeUid = deviceInfo.getStoreUid();
        String brandUid = deviceInfo.getBrandUid();
        String companyUid = deviceInfo.getCompanyUid();
        new ApiRequest().execute(apiService.getPromotions(storeUid, brandUid, companyUid, 1500),
                result -> onPromotionLoaded(result), ex -> logPromotionError(ex));
    }

    /**
     * Refreshes the token using only the brand and store uids. Success goes to storeToken and
     * errors go to handleRefreshTokenError, which may fall back to a password login.
     */
    private void login() {
        ApiRequest request = new ApiRequest();
        PosClientApi apiService = RetrofitClient.getCloudRetrofit().create(PosClientApi.class);
        LoginRequest authRequest = new LoginRequest();
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        authRequest.setBrandUid(deviceInfo.getBrandUid());
        authRequest.setStoreUid(deviceInfo.getStoreUid());
        request.execute(apiService.refreshToken(authRequest), result -> onLoginTokenLoaded(result), error -> onLoginTokenError(error));
    }

    /**
     * Downloads the label background of the saved bill template, the same call
     * onBillTemplateLoaded makes with fresh data.
     */
    private void downloadLogo() {
        LogoFile logo = BackgroundLogoManager.load().getExtraLabel();
        resourceDownloader.loadImage(logo.getBackground(), "BG_LOGO_LABEL", "lable.download");
    }

    private void loadSources() {
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String brandUid = deviceInfo.getBrandUid();
        String companyUid = deviceInfo.getCompanyUid();
        String storeUid = deviceInfo.getStoreUid();
        new ApiRequest().execute(apiService.getSources(companyUid, brandUid, storeUid, 1500),
                result -> onSourceLoaded(result), error -> logSourceError(error));
    }

    /**
     * An empty in-memory queue is reloaded from the store, and reSyncAllData then starts
     * processing itself. Otherwise the existing queue continues, and it stays a no-op while a
     * record is in flight.
     */
    private void processPendingSync() {
        if (pendingSyncs.isEmpty()) {
            reSyncAllData();
        } else {
            processNextSync();
        }
        syncScheduler.startSync();
    }

    /**
     * The store endpoint also takes the company id as well as the company uid.
     */
    private void loadStores() {
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String brandUid = deviceInfo.getBrandUid();
        String companyUid = deviceInfo.getCompanyUid();
        String companyId = deviceInfo.getCompanyId();
        String storeUid = deviceInfo.getStoreUid();
        AppLogger.logVerbose(TAG, "Device code: " + deviceInfo.getDeviceCode());
        new ApiRequest().execute(apiService.getStore(storeUid, brandUid, companyUid, companyId, 1500),
                result -> onStoreLoaded(result), error -> logStoreError(error));
    }

    /**
     * For 521 or 523 it removes this user's stored token and clears the session. Any other code
     * sets lastAuthTime, so the hourly refresh waits another hour instead of retrying on the next
     * sync.
     */
    private void handleLoginError(ApiException e) {
        e.printStackTrace();
        int errorCode = e.getCode();
        AppLogger.logVerbose(TAG, "Code login " + errorCode);
        UserSession userSession = App.getInstance().getAppConfig();
        if (521 == errorCode || 523 == errorCode) {
            preferences.remove(BroadcastActions.TOKEN_PREFIX + userSession.getUsername());
            UserSession.clear();
        } else {
            lastAuthTime = System.currentTimeMillis();
        }
        AppLogger.logVerbose(TAG, "Error " + e.getErrorMessage());
        saveLoginSession(null);
    }

    private void loadTables() {
        AppLogger.logVerbose(TAG, "Load Table");
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String brandUid = deviceInfo.getBrandUid();
        String companyUid = deviceInfo.getCompanyUid();
        String storeUid = deviceInfo.getStoreUid();
        new ApiRequest().execute(apiService.getTables(companyUid, brandUid, storeUid, 1500),
                result -> onTableLoaded(result), error -> logTableError(error));
    }

    /**
     * Codes 521 and 523 both fall back to a password login, clearing the session if none is
     * possible. Other codes are only logged and leave lastAuthTime unchanged, so the next syncAll
     * tries the refresh again.
     */
    private void handleRefreshTokenError(ApiException e) {
        AppLogger.logVerbose(TAG, "Error errorRefreshtoken info " + e.getMessage() + "/ " + e.getCode());
        if (521 == e.getCode()) {
            if (!autoLogin()) {
                UserSession.clear();
            }
        } else if (523 == e.getCode()) {
            if (!autoLogin()) {
                UserSession.clear();
            }
        }
    }

    /**
     * Parses the record's JSON data into a KdsMessage and sends it to the local server. Only a
     * reply whose isSuccess is true deletes the record from the store; a transport error or an
     * unsuccessful reply keeps it stored. Both paths clear syncRunning and move on to the next
     * record.
     */
    private void sendKdsCommand(SyncRecord command) {
        App.getInstance().getLocalServerApi().sendRequest((KdsMessage) App.getInstance().fromJson(command.getData(), KdsMessage.class), new LocalApiClient.ResponseCallback() {
            @Override
            public void onError(ApiException e) {
                onSyncFailed(command, new ApiException(e));
            }

            @Override
            public void onSuccess(KdsMessage result) {
                if (result.isSuccess()) {
                    onSyncSuccess(command);
                } else {
                    onSyncFailed(command, new ApiException(new Throwable(result.getResult().toString())));
                }
            }
        });
    }

    /**
     * Reposts itself every 60 s through sendReloadBroadcast.
     */
    private final Runnable reloadRunnable = () -> sendReloadBroadcast();
    /**
     * Fires every 150 s once scheduleAutoSync has queued it.
     */
    private Runnable autoSyncRunnable = () -> autoSyncTick();

    /**
     * Action 7 with id -5; onStartCommand passes the id unchanged to dispatchCommand.
     */
    public static void startNotifyPrinter(Context context) {
        AppLogger.logVerbose(TAG, "Call getDataNotfiPrinter ");
        Intent intent = new Intent(context, SynService.class);
        intent.putExtra("KEY_DATA", -5L);
        intent.putExtra("ACTION_SERVICE_SYN", 7);
        context.startService(intent);
    }

    /**
     * Removes the record only from memory, so it stays in DataLogDao for the next reSyncAllData.
     * Failures that happen synchronously recurse through processNextSync. With 20 unsupported
     * records, 15 fail, errorCount reaches 15 and the other 5 are dropped from memory.
     */
    private void onSyncFailed(SyncRecord command, ApiException e) {
        errorCount++;
        pendingSyncs.remove(command);
        syncRunning = false;
        processNextSync();
        AppLogger.logVerbose(TAG, "Error=> " + e.getMessage());
    }

    /**
     * The throttle accepts a new request only 150 s after the last one: a call 100 s later is
     * skipped and one 150 s later goes through. A negative difference, from the clock moving back,
     * is not blocked. Nothing is sent while the device code is empty.
     */
    private void fetchRevisions() {
        if (revisionInProgress) return;
        AppLogger.logVerbose(TAG, "getRevision");
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String brandUid = deviceInfo.getBrandUid();
        String companyUid = deviceInfo.getCompanyUid();
        String storeUid = deviceInfo.getStoreUid();
        ApiRequest request = new ApiRequest();
        if (TextUtils.isEmpty(deviceInfo.getDeviceCode())) {
            return;
        }
        long now = System.currentTimeMillis();
        long lastRequest = now - lastRevisionRequestTime;
        if (lastRequest > 0 && lastRequest < 150000L) {
            AppLogger.logVerbose(TAG, "Revision moi reload");
            return;
        }
        lastRevisionRequestTime = now;
        revisionInProgress = true;
        request.execute(
                apiService.getDeviceRevisions(brandUid, companyUid, storeUid, 1500),
                result -> onRevisionResponse(result),
                error -> onRevisionError(error));
    }

    /**
     * Deletes the record from the store first, then from memory, so it is never replayed.
     */
    private void onSyncSuccess(SyncRecord command) {
        AppLogger.logVerbose(TAG, "Syn Succes");
        pendingSyncStore.deleteById(command.getId());
        pendingSyncs.remove(command);
        syncRunning = false;
        processNextSync();
    }

    /**
     * Uses the known type's name. For an unknown type it uses the combos string when the id equals
     * MenuItem2.comboIdValue, and the other string otherwise. It fills in and returns the same
     * section object.
     */
    private DmSectionItemType assignItemTypeName(DmItemType itemType, DmSectionItemType section) {
        if (itemType != null) {
            section.setName(itemType.getItemTypeName());
        } else {
            AppLogger.logDebug(TAG, "ItemtypeID: " + section.getItemTypeId());
            if (MenuItem2.comboIdValue.equals(section.getItemTypeId())) {
                section.setName(App.getInstance().getString2(R.string.combos));
            } else {
                section.setName(App.getInstance().getString2(R.string.other));
            }
        }
        return section;
    }

    /**
     * Stores the server revisions, then walks every stored row, including those seeded by
     * buildSyncTypes, and starts one fetch per table whose local and server revisions differ. Only
     * success callbacks bump the local revision, so a failed fetch leaves the mismatch for the
     * next check. Unknown names are ignored. bill_template is not among the seeded names, so it is
     * compared only once a row for it reaches the store.
     */
    private void processRevisionChanges(RevisionEntityResponse data) {
        if (data == null || data.getData() == null) {
            return;
        }
        syncStateStore.upsertAll(data.getData());
        ArrayList<TableRevision> syncTypes = syncStateStore.getAllRevisions();
        for (TableRevision type : syncTypes) {
            long localRevision = type.getLocalRevision();
            if ("source".equals(type.getTableName()) && localRevision != type.getServerRevision()) {
                loadSources();
            } else if ("area".equals(type.getTableName()) && localRevision != type.getServerRevision()) {
                loadAreas();
            } else if ("table".equals(type.getTableName()) && localRevision != type.getServerRevision()) {
                loadTables();
            } else if ("store".equals(type.getTableName()) && localRevision != type.getServerRevision()) {
                loadStores();
            } else if ("printer".equals(type.getTableName()) && localRevision != type.getServerRevision()) {
                loadPrinters();
            } else if ("item".equals(type.getTableName()) && localRevision != type.getServerRevision()) {
                loadItems();
            } else if ("item_type".equals(type.getTableName()) && localRevision != type.getServerRevision()) {
                loadItemTypes();
            } else if ("customization".equals(type.getTableName()) && localRevision != type.getServerRevision()) {
                loadCustomizations();
            } else if ("package".equals(type.getTableName()) && localRevision != type.getServerRevision()) {
                loadCombos();
            } else if ("promotion".equals(type.getTableName()) && localRevision != type.getServerRevision()) {
                loadPromotions();
            } else if ("bill_template".equals(type.getTableName()) && localRevision != type.getServerRevision()) {
                loadBillTemplates();
            }
        }
    }

    /**
     * Each step is throttled or does its own checking and sends async requests, so calling this
     * often is cheap. Resetting autoSyncCount at the end means any full sync also pushes back the
     * 10-tick fallback.
     */
    private void syncAll(int action) {
        messageService.connect(App.getInstance().getDataStore().getExtraData());
        AppLogger.logVerbose(TAG, "Check schedule => " + Thread.activeCount());
        {
            registerDevice();
            processPendingSync();
            checkLoginTimeout();
            fetchRevisions();
            runDailyChecks();
            downloadLogo();
            autoSyncCount = 0;
        }
    }

    /**
     * Creates the notification channel on Android O and later, where a channel is required;
     * earlier versions build the same notification without one. The current time, cast to int, is
     * the pending intent's request code, and the intent opens SplashActivity. startForeground with
     * id 2 keeps the service in the foreground.
     */
    private void startForegroundNotification() {
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        apiService = RetrofitClient.getCloudRetrofit().create(PosClientApi.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                notificationIntent, AppUtils.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        String channelId = AppUtils.getChannelId(this);
        String channelName = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        }
        notificationBuilder = notificationBuilder
                .setOngoing(true)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(getString(R.string.pos_running))
                .setPriority(3)
                .setCategory("service")
                .setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        startForeground(2, notification);
    }

    /**
     * An empty value is ignored and lastAuthTime is left unchanged, so the next syncAll after the
     * hour mark retries.
     */
    private void storeToken(String value) {
        AppLogger.logVerbose(TAG, "");
        if (!TextUtils.isEmpty(value)) {
            lastAuthTime = System.currentTimeMillis();
            UserSession userSession = App.getInstance().getAppConfig();
            userSession.setToken(value);
            userSession.saveToPreferences(App.getInstance());
        }
    }

    /**
     * Seeds rows for ten table names with insertMissing, so processRevisionChanges has a row to
     * compare for each. It runs last in onCreate, after the first sync requests have already been
     * sent.
     */
    private void buildSyncTypes() {
        ArrayList<TableRevision> list = new ArrayList<>();
        TableRevision source = new TableRevision();
        source.setTableName("source");
        list.add(source);
        TableRevision table = new TableRevision();
        table.setTableName("table");
        list.add(table);
        TableRevision area = new TableRevision();
        area.setTableName("area");
        list.add(area);
        TableRevision store = new TableRevision();
        store.setTableName("store");
        list.add(store);
        TableRevision printer = new TableRevision();
        printer.setTableName("printer");
        list.add(printer);
        TableRevision item = new TableRevision();
        item.setTableName("item");
        list.add(item);
        TableRevision itemType = new TableRevision();
        itemType.setTableName("item_type");
        list.add(itemType);
        TableRevision comboPackage = new TableRevision();
        comboPackage.setTableName("package");
        list.add(comboPackage);
        TableRevision customization = new TableRevision();
        customization.setTableName("customization");
        list.add(customization);
        TableRevision promotion = new TableRevision();
        promotion.setTableName("promotion");
        list.add(promotion);

        syncStateStore.insertMissing(list);
    }

    /**
     * Runs only when a device code exists, at most once per 180000 ms (3 minutes), and never while
     * a request is out. It reports the device id, the code, active = 1 and the stored revision
     * summaries. The flag and timestamp are set just before sending, so a failure also waits out
     * the throttle.
     */
    private void registerDevice() {
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        String code = deviceInfo.getDeviceCode();
        AppLogger.logVerbose(TAG, "Register device api : " + code);
        if (!TextUtils.isEmpty(code)) {
            if (registering) return;
            long now = System.currentTimeMillis();
            long lastRequest = now - lastRegisterRequestTime;
            if (lastRequest > 0 && lastRequest < 180000L) {
                AppLogger.logVerbose(TAG, "last request");
                return;
            }
            deviceInfo.setDeviceId(AppUtils.getDeviceId(this));
            deviceInfo.setDeviceCode(code);
            deviceInfo.setActive(1);
            SyncStatus status = new SyncStatus();
            status.setRevisions(syncStateStore.getAllRevisionSummaries());
            deviceInfo.setExtraInfo(status);
            ApiRequest request = new ApiRequest();
            PosClientApi apiService = App.getInstance().getApiService();
            registering = true;
            lastRegisterRequestTime = now;
            request.execute(apiService.activateDevice(deviceInfo), result -> handleRegisterResponse(result), error -> handleRegisterError(error));
        }
    }

    /**
     * Groups runs of consecutive items with the same type id into sections, each indexed by the
     * position of its first item. Types A, A, B, B, A give sections A at 0, B at 2 and A at 4, so
     * only sorted input gives one section per type. Names come from the non-material item types;
     * the final name is whatever assignItemTypeName sets.
     */
    private void buildItemSections(ArrayList<MenuItem2> items) {
        ArrayList<DmSectionItemType> sections = new ArrayList<DmSectionItemType>();
        DmSectionItemType section;
        ArrayList<DmItemType> itemTypes = itemTypeManager.getNonMaterialTypes();
        Map<String, DmItemType> itemTypesMap = new HashMap<>();
        for (DmItemType itemType : itemTypes) {
            itemTypesMap.put(itemType.getItemTypeId(), itemType);
        }
        for (int i = 0; i < items.size(); i++) {
            MenuItem2 item = items.get(i);
            if (sections.size() == 0) {
                section = new DmSectionItemType();
                section.setIndex(0);
                section.setItemTypeId(item.getItemTypeId());
                section = assignItemTypeName(itemTypesMap.get(item.getItemTypeId()), section);
                sections.add(section);
                continue;
            }
            if (sections.get(sections.size() - 1).getItemTypeId().equals(item.getItemTypeId())) {
                continue;
            }
            section = new DmSectionItemType();
            section.setIndex(i);
            section.setItemTypeId(item.getItemTypeId());
            DmItemType itemType = itemTypesMap.get(item.getItemTypeId());
            section.setName(itemType != null ? itemType.getItemTypeName() : item.getItemTypeId());
            section = assignItemTypeName(itemType, section);
            sections.add(section);
        }
        AppLogger.logDebug(TAG, "List SectionTopping All: " + sections.size());
        DmSectionItemType.saveSections(this, sections);
    }

    /**
     * Removing before posting keeps a single 60000 ms chain running even though onCreate also
     * calls run directly.
     */
    private void sendReloadBroadcast() {
        AppLogger.logVerbose(TAG, "Send reload");
        AppUtils.sendBroadcast(BroadcastActions.REFRESH_ACTION, "REFRESH_TAB");
        handler.removeCallbacks(reloadRunnable);
        handler.postDelayed(reloadRunnable, 60000);
    }

    /**
     * Saves the session from the response, which also reinitializes the app config.
     */
    private void onAutoLoginSuccess(ItemDetailResponse data) {
        AppLogger.logVerbose(TAG, "autologin sucess");
        saveLoginSession(data.getData());
    }

    public static void removeAllPrinterData(Context context) {
        AppLogger.logVerbose(TAG, "Call removeAllDataComandPrinter ");
        Intent intent = new Intent(context, SynService.class);
        intent.putExtra("KEY_DATA", -10L);
        intent.putExtra("ACTION_SERVICE_SYN", 7);
        context.startService(intent);
    }

    private void onLoginFailed(ApiException e) {
        handleLoginError(e);
    }

    public static void removePrinterCommand(Context context, long id) {
        AppLogger.logVerbose(TAG, "Call removeCommandPrinter ");
        Intent intent = new Intent(context, SynService.class);
        intent.putExtra("KEY_DATA", id);
        intent.putExtra("ACTION_SERVICE_SYN", 7);
        context.startService(intent);
    }

    /**
     * Clears the flag before processing, so the next fetchRevisions is held back only by the 150 s
     * throttle.
     */
    private void onRevisionResponse(RevisionEntityResponse data) {
        AppLogger.logVerbose(TAG, "response revision ");
        revisionInProgress = false;
        processRevisionChanges(data);
    }

    /**
     * A null session is ignored. The stored password is copied onto the new session before saving,
     * so autoLogin can still use it later.
     */
    private void saveLoginSession(UserSession userSession) {
        if (userSession != null) {
            lastAuthTime = System.currentTimeMillis();
            userSession.setPassword(App.getInstance().getAppConfig().getPassword());
            userSession.saveToPreferences(this);
            App.getInstance().initConfig();
        }
    }

    /**
     * The throttle timestamp was set before sending, so even after an error the next request waits
     * 150 s.
     */
    private void onRevisionError(ApiException e) {
        revisionInProgress = false;
        AppLogger.logDebug(TAG, "Error revision " + e.getMessage());
        e.printStackTrace();
    }

    /**
     * Checks run in this order: a record in flight, an empty queue (broadcast done), no network
     * (queue kept for the next processPendingSync), and the error cap (broadcast done and drop the
     * queue). Only then is the head record sent.
     */
    private void processNextSync() {
        AppLogger.logVerbose(TAG, "runSyn " + syncRunning + " / " + pendingSyncs.size() + "/ " + errorCount);
        if (syncRunning) {
            return;
        }
        if (pendingSyncs.size() == 0) {
            AppLogger.logVerbose(TAG, "SYN DONE< BROAST CAST");
            Intent intent = new Intent();
            intent.setAction(BroadcastActions.SYNC_DONE_ACTION);
            intent.putExtra("KEY_ACTION", BroadcastActions.SYNC_DONE_VALUE);
            App.getInstance().sendLocalBroadcast(intent);
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            AppLogger.logVerbose(TAG, "Loi mang");
            return;
        }
        if (errorCount >= maxErrorCount) {
            Intent intent = new Intent();
            intent.setAction(BroadcastActions.SYNC_DONE_ACTION);
            intent.putExtra("KEY_ACTION", BroadcastActions.SYNC_DONE_VALUE);
            App.getInstance().sendLocalBroadcast(intent);
            AppLogger.logVerbose(TAG, "Error load MAX " + errorCount + "/ " + maxErrorCount);
            pendingSyncs.clear();
            return;
        }
        SyncRecord command = (SyncRecord) pendingSyncs.get(0);
        processSyncItem(command);
    }

    /**
     * After storing, notifyDataChanged tells the rest of the app that area data changed.
     */
    private void onAreaLoaded(RevisionDataResponse data) {
        AppLogger.logVerbose(TAG, "Load Area " + data.getData());
        areaManager.insertAll(data.getData());
        syncStateStore.bumpLocalRevision("area".toLowerCase());
        AppUtils.notifyDataChanged();
    }

    /**
     * Action 4 carries the PrintJob as a serializable extra for submitPrintRequest.
     */
    public static void startSyncWith(Context context, PrintJob printJob) {
        AppLogger.logVerbose(TAG, "Call start ");
        Intent intent = new Intent(context, SynService.class);
        intent.putExtra("KEY_DATA", printJob);
        intent.putExtra("ACTION_SERVICE_SYN", 4);
        context.startService(intent);
    }

    private static void logAreaError(ApiException e) {
        AppLogger.logVerbose(TAG, "Error Area=>" + e.getMessage());
    }

    /**
     * Wraps the printer in a PrintJob tagged PRINTER_TEST and sends it through action 4.
     */
    public static void startPrinterTest(Context context, PrinterDevice printer) {
        AppLogger.logVerbose(TAG, "Call start ");
        PrintJob printJob = new PrintJob("PRINTER_TEST");
        Intent intent = new Intent(context, SynService.class);
        printJob.setPrinter(printer);
        intent.putExtra("KEY_DATA", printJob);
        intent.putExtra("ACTION_SERVICE_SYN", 4);
        context.startService(intent);
    }

    /**
     * Saves the template and bumps its revision before downloading the new label background.
     */
    private void onBillTemplateLoaded(BillTemplateResponse data) {
        AppLogger.logVerbose(TAG, "Load bill template " + data.getData());
        BackgroundLogoManager billTemplate = data.getData();
        billTemplate.save(this);
        syncStateStore.bumpLocalRevision("bill_template".toLowerCase());
        LogoFile logo = billTemplate.getExtraLabel();

        resourceDownloader.loadImage(logo.getBackground(), "BG_LOGO_LABEL", "lable.download");
    }

    /**
     * Uses the App context, so it can be called without a Context; action 5 enqueues the text on
     * the socket.
     */
    public static void sendMessage(String data) {
        AppLogger.logVerbose(TAG, "Call send message ");
        Intent intent = new Intent(App.getInstance(), SynService.class);
        intent.putExtra("KEY_DATA", data);
        intent.putExtra("ACTION_SERVICE_SYN", 5);
        App.getInstance().startService(intent);
    }

    private static void logBillTemplateError(ApiException e) {
        AppLogger.logVerbose(TAG, "Error bill template=>" + e.getMessage());
    }

    /**
     * With no action extra the code reads as 0, so onStartCommand only drains the queue and
     * reconnects the socket.
     */
    public static void startSyncService(Context context) {
        AppLogger.logVerbose(TAG, "Call start ");
        Intent intent = new Intent(context, SynService.class);
        context.startService(intent);
    }

    private void onComboLoaded(PromotionListResponse data) {
        AppLogger.logVerbose(TAG, "combo response " + data.getData());
        comboManager.insertAll(data.getData());
        syncStateStore.bumpLocalRevision("package".toLowerCase());
    }

    public static void stopSyncService(Context context) {
        AppLogger.logVerbose(TAG, "Call Stop ");
        Intent intent = new Intent(context, SynService.class);
        context.stopService(intent);
    }

    private static void logComboError(ApiException e) {
        e.printStackTrace();
        AppLogger.logVerbose(TAG, "Error Combo=>" + e.getMessage());
    }

    /**
     * Marks a record as in flight before branching. Records whose data is null, empty or the text
     * null are deleted as done and reset errorCount to 0.
     */
    private void processSyncItem(SyncRecord command) {
        syncRunning = true;
        if (command.getData() == null || command.getData().equals("") || command.getData().equals("null")) {
            errorCount = 0;
            pendingSyncStore.deleteById(command.getId());
            pendingSyncs.remove(command);
            syncRunning = false;
            processNextSync();
            return;
        }
        // Only KDS_COMMAND records are dispatched. Any other table name counts as a failure, so
        // the record stays in the store and the queue moves on.
        if ("KDS_COMMAND".equals(command.getTableName())) {
            sendKdsCommand(command);
        } else {
            onSyncFailed(command, new ApiException(new Throwable("Unsupported table " + command.getTableName())));
        }
    }

    private void onCustomizationLoaded(RevisionCustomizationResponse data) {
        AppLogger.logVerbose(TAG, "Load Customization " + data.getData());
        customizationManager.insertAll(data.getData());
        syncStateStore.bumpLocalRevision("customization");
    }

    private static void logCustomizationError(ApiException e) {
        AppLogger.logVerbose(TAG, "Error customization=>" + e.getMessage());
    }

    /**
     * The revision is bumped only when insertAll reports success; otherwise the mismatch remains
     * and the next revision check fetches again.
     */
    private void onItemTypeLoaded(ItemTypeListResponse data) {
        boolean saved = itemTypeManager.insertAll(data.getData());
        AppLogger.logVerbose(TAG, "ItemType " + data.getData() + "/ " + saved);
        if (saved) {
            syncStateStore.bumpLocalRevision("item_type".toLowerCase());
        }
    }

    private static void logItemTypeError(ApiException e) {
        AppLogger.logVerbose(TAG, "Error ItemType=>" + e.getMessage());
    }

    /**
     * On success, sections are rebuilt from every stored item, not only the ones in this response.
     */
    private void onItemsLoaded(ItemListResponse data) {
        boolean saved = itemManager.saveAll(data.getData());
        AppLogger.logVerbose(TAG, "loadItems " + data.getData().size() + "/ " + saved);
        if (saved) {
            buildItemSections(itemManager.getAllItems());
            syncStateStore.bumpLocalRevision("item".toLowerCase());
        }
    }

    private static void logItemsError(ApiException e) {
        AppLogger.logVerbose(TAG, "Error items=>" + e.getMessage());
    }

    private void onPrinterLoaded(PrinterDeviceListResponse data) {
        printerManager.replaceAll(data.getData());
        syncStateStore.bumpLocalRevision("printer".toLowerCase());
    }

    private static void logPrinterError(ApiException ex) {
        AppLogger.logVerbose(TAG, "Error Printer=>" + ex.getMessage());
    }

    private void onPromotionLoaded(PromotionListResponse data) {
        AppLogger.logVerbose(TAG, "Promotion " + data.getData());
        promotionManager.replaceAll(data.getData());
        syncStateStore.bumpLocalRevision("promotion".toLowerCase());
    }

    private static void logPromotionError(ApiException e) {
        AppLogger.logVerbose(TAG, "Error ItemType=>" + e.getMessage());
    }

    private void onLoginTokenLoaded(StringResponse response) {
        storeToken(response.getData());
    }

    private void onLoginTokenError(ApiException ex) {
        handleRefreshTokenError(ex);
    }

    private void onSourceLoaded(SourceListResponse data) {
        AppLogger.logVerbose(TAG, "loadSource " + data.getData());
        sourceManager.replaceAll(data.getData());
        syncStateStore.bumpLocalRevision("source".toLowerCase());
    }

    private static void logSourceError(ApiException e) {
        AppLogger.logVerbose(TAG, "Error loadSource=>" + e.getMessage());
    }

    /**
     * Saves the store data to preferences before initStorage, then bumps the store revision.
     */
    private void onStoreLoaded(ItemCatalogResponse data) {
        AppLogger.logVerbose(TAG, "Response store: " + data.getData());
        data.getData().saveToPreferences(SynService.this);
        App.getInstance().initStorage();
        syncStateStore.bumpLocalRevision("store".toLowerCase());
    }

    private static void logStoreError(final ApiException ex) {
        AppLogger.logVerbose(TAG, "Error => " + ex.getMessage());
    }

    private void onTableLoaded(RevisionListResponse data) {
        AppLogger.logVerbose(TAG, "Load Table " + data.getData());
        tableManager.insertAll(data.getData());
        syncStateStore.bumpLocalRevision("table".toLowerCase());
        AppUtils.notifyDataChanged();
    }

    private static void logTableError(ApiException ex) {
        AppLogger.logVerbose(TAG, "Error Table=>" + ex.getMessage());
    }

    /**
     * Debug builds run a full sync on every 150 s tick. Release builds only count, and
     * scheduleAutoSync runs the full sync on the 10th tick. Either way the next tick is
     * rescheduled.
     */
    private void autoSyncTick() {
        AppLogger.logVerbose(TAG, "Auto GetALL data " + App.isDebuggable());
        if (App.isDebuggable()) {
            syncAll(2);
        } else {
            autoSyncCount++;
        }
        scheduleAutoSync(false);
    }

    /**
     * Returning null makes this a started-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.logVerbose(TAG, "onBind ");
        return null;
    }

    /**
     * Foreground comes first, then the DAOs, clients and handler, since scheduleAutoSync and the
     * syncAll it runs use all of them. After that, the queue is drained, the 60 s reload chain is
     * started and the revision rows are seeded.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        this.customizationManager = CustomizationDao.getInstance(this);
        this.comboManager = PackageDao.getInstance(this);
        this.promotionManager = PromotionDao.getInstance(this);
        this.itemManager = ItemDao.getInstance(this);
        this.itemTypeManager = ItemTypeDao.getInstance(this);
        this.areaManager = AreaDao.getInstance(this);
        this.tableManager = TableDao.getInstance(this);
        this.syncStateStore = RevisionDao.getInstance(this);
        this.sourceManager = SourceDao.getInstance(this);
        this.pendingSyncStore = DataLogDao.getInstance(this);
        apiService = RetrofitClient.getCloudRetrofit().create(PosClientApi.class);
        resourceDownloader = new ImageDownloader();
        messageService = new SocketManager();
        preferences = new Preferences(this);
        printerManager = PrinterDao.getInstance(this);
        handler = new Handler();
        autoSyncCount = 0;
        printerCommandManager = PrinterManager.getInstance(App.getInstance());
        syncScheduler = new SyncScheduler();
        AppLogger.logVerbose(TAG, "ONCREATE");
        scheduleAutoSync(true);
        processPendingSync();
        reloadRunnable.run();
        buildSyncTypes();
    }

    /**
     * removeCallbacksAndMessages(null) also clears anything else posted to the handler. The try
     * block means a failure to unregister the USB receiver is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            handler.removeCallbacks(reloadRunnable);
            handler.removeCallbacks(autoSyncRunnable);
            handler.removeCallbacksAndMessages(null);
            printerCommandManager.unregisterUsbReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.logVerbose(TAG, "Ondestroy service");
    }

    /**
     * Created in onCreate on the main thread, so both repeating runnables and the sync calls they
     * make run on the main thread.
     */
    private Handler handler;

    /**
     * Drains the queue on every start, including a restart with a null intent, where only the
     * drain and reconnect run. Codes: 1 resets the tick count and syncs now, 2 cancels the tick
     * until action 1 schedules it again, 5 sends a socket message, 4 prints, and 7 dispatches a
     * printer command id (default 0). Other codes are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logVerbose(TAG, "onStartCommand " + pendingSyncs.size());
        processPendingSync();
        if (intent != null) {
            int taskId = intent.getIntExtra("ACTION_SERVICE_SYN", 0);
            AppLogger.logVerbose(TAG, "onStartCommand intent " + taskId);
            if (taskId == 1) {
                autoSyncCount = 0;
                scheduleAutoSync(true);
            } else if (taskId == 2) {
                handler.removeCallbacks(autoSyncRunnable);
            } else if (taskId == 5) {
                String message = intent.getStringExtra("KEY_DATA");
                AppLogger.logVerbose(TAG, "Message Send " + message);
                messageService.enqueue(message);
            } else if (taskId == 4) {
                PrintJob printCommand = (PrintJob) intent.getSerializableExtra("KEY_DATA");
                printerCommandManager.submitPrintRequest(printCommand);
            } else if (taskId == 7) {
                long targetId = intent.getLongExtra("KEY_DATA", 0L);
                printerCommandManager.dispatchCommand(targetId, false);
            }
        }
        messageService.connect(App.getInstance().getDataStore().getExtraData());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs only when stopService is called on this service's own context; it drops the foreground
     * notification before the stop.
     */
    @Override
    public boolean stopService(Intent name) {
        AppLogger.logVerbose(TAG, "StopService");
        stopForeground(true);
        return super.stopService(name);
    }

}
