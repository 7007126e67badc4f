/*
 * Uploads stored tracking records one at a time, always taking the head of pendingEntries.
 * startSync loads the queue from DataLogDao when it is empty; runSync then sends the head only
 * when no upload is in flight, the network is up and the retry limit has not been reached. Every
 * outcome removes the head and clears syncing. Success deletes the record from the store and
 * retries after 1 s; failure keeps it in the store and waits retryCount seconds. The syncing flag,
 * the queue and retryCount are shared across these callbacks.
 */
package app.tracking;

import android.os.Handler;

import app.database.DataLogDao;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.SyncRecord;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.restful.KdsSyncApi;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.NetworkUtils;

import i3.HubUpdate;

import tracklog.TrackItem;

import response.StringResponse;
import response.TrackingResponse;

import java.util.ArrayList;

public class SyncScheduler extends KdsStatusSender {
    private static final String logTag = "a3.h";
    private DataLogDao store;
    private ArrayList pendingEntries = new ArrayList<>();
    private boolean syncing;
    /**
     * retryCount is reset only on reload or on an empty record, not on success, so this caps
     * failures since the last reload.
     */
    private int maxRetries = 15;
    private int retryCount;
    /**
     * Built on the constructing thread's Looper, so the delayed runSync calls run on that thread.
     */
    private Handler handler = new Handler();

    public SyncScheduler() {
        store = DataLogDao.getInstance(App.getInstance());
    }

    private void syncItem(SyncRecord logTrackingData) {
        syncing = true;

        // A record with no data, an empty string or the text null cannot be sent, so it is deleted
        // for good and the next entry is tried at once.
        if (logTrackingData.getData() == null || logTrackingData.getData().equals("") || logTrackingData.getData().equals("null")) {
            // bo qua mot doan neu data toi null
            retryCount = 0;
            store.deleteById(logTrackingData.getId());
            pendingEntries.remove(logTrackingData);
            syncing = false;

            runSync();
            return;
        }

        sendEntry(logTrackingData);
    }

    private void onTrackSaleSynced(SyncRecord model, TrackingResponse response) {
        onSyncSucceeded(model);
    }

    private void onTrackSaleFailed(SyncRecord model, ApiException error) {
        onSyncFailed(model, error);
    }

    private void onTrackItemResponse(SyncRecord model, StringResponse response) {
        // A reply without data counts as a failure, with the server's error message wrapped in an
        // ApiException.
        if (response.hasData()) {
            onSyncSucceeded(model);
        } else {
            onSyncFailed(model, new ApiException(new Throwable(response.getError().getMessage())));
        }
    }

    private void onTrackItemFailed(SyncRecord model, ApiException error) {
        onSyncFailed(model, error);
    }

    private void resumeAfterError() {
        runSync();
    }

    private void resumeAfterSuccess() {
        runSync();
    }

    private void sendEntry(SyncRecord data) {
        // TRACK_ITEM and TRACK_SALE records are both parsed as TrackItem and sent to
        // syncController; UPDATE_HUB records are parsed as HubUpdate and sent to
        // changeOrderStatus.
        if ("TRACK_ITEM".equals(data.getTableName())
                || "TRACK_SALE".equals(data.getTableName())) {
            KdsSyncApi apiClient = App.getInstance().getLegacyApiService();
            TrackItem trackItem = (TrackItem) App.getInstance().fromJson(data.getData(), TrackItem.class);
            ApiRequest requestApi = new ApiRequest();
            requestApi.execute(
                    apiClient.syncController(trackItem),
                    (result) -> onTrackSaleSynced(data, result),
                    (error) -> onTrackSaleFailed(data, error));
        } else if ("UPDATE_HUB".equals(data.getTableName())) {
            KdsSyncApi apiClient = App.getInstance().getLegacyApiService();
            HubUpdate hubUpdate = (HubUpdate) App.getInstance().fromJson(data.getData(), HubUpdate.class);
            ApiRequest requestApi = new ApiRequest();
            requestApi.execute(
                    apiClient.changeOrderStatus(hubUpdate),
                    (result) -> onTrackItemResponse(data, result),
                    (error) -> onTrackItemFailed(data, error));
        } else {
            // An entry with another table name is not deleted; it is only dropped from pendingEntries.
            pendingEntries.remove(data);
            syncing = false;
            runSync();
        }
    }

    private void onSyncFailed(SyncRecord data, ApiException error) {
        // thu lai
        retryCount += 1;
        // The failed record stays in the store and returns on the next reload, but leaving memory
        // lets the rest of the queue proceed.
        pendingEntries.remove(data);
        syncing = false;
        // The delay grows linearly: the first failure waits 1000 ms and the fifth waits 5000 ms.
        handler.postDelayed(() -> resumeAfterError(), retryCount * 1000);
        AppLogger.logVerbose(logTag, "Error=> " + error.getMessage());
    }

    private void onSyncSucceeded(SyncRecord data) {
        AppLogger.logVerbose(logTag, "Syn Succes");
        store.deleteById(data.getId());
        pendingEntries.remove(data);
        syncing = false;
        handler.postDelayed(() -> resumeAfterSuccess(), 1000);
    }

    private void resyncFromStore() {
        AppLogger.logVerbose(logTag, "resynLogTrakingData ");
        ArrayList items = store.getPendingTracking();
        // Clearing before reloading makes the store the only source, so records dropped after a
        // failure come back.
        pendingEntries.clear();
        if (items != null) pendingEntries.addAll(items);
        retryCount = 0;
        runSync();
    }

    private void runSync() {
        AppLogger.logVerbose(logTag, "runSyn " + syncing + " / " + pendingEntries.size() + "/ " + retryCount);
        // While an upload is in flight, further calls do nothing; the callback restarts the loop.
        if (syncing) return;
        if (pendingEntries.isEmpty()) return;

        boolean isConnected = NetworkUtils.isNetworkConnected(App.getInstance());
        // With no network the queue is kept and nothing is rescheduled; only a later startSync
        // resumes.
        if (!isConnected) {
            AppLogger.logVerbose(logTag, "Loi mang");
            return;
        }
        // Once 15 failures are reached the queue is emptied, so the next startSync reloads from
        // the store and resets the count to 0.
        if (retryCount >= maxRetries) {
            AppLogger.logVerbose(logTag, "Error load MAX " + retryCount + "/ " + maxRetries);
            pendingEntries.clear();
            return;
        }

        syncItem((SyncRecord) pendingEntries.get(0));
    }

    public void startSync() {
        if (pendingEntries.isEmpty()) {
            resyncFromStore();
        } else {
            runSync();
        }
    }
}
