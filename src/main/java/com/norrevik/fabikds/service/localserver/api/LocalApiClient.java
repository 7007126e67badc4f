/*
 * Runs request/response calls to a local server over local broadcasts. sendRequest stamps each
 * KdsMessage with a millisecond-time id, hands its JSON to SynService, and keeps the callback and
 * a 30-second RequestTimer in two maps keyed by that id. Replies come in as ACTION_LOCAL_SERVICE
 * broadcasts through the receiver that the constructor registers. handleResponse decodes each
 * reply, first handles server pushes (control orders, out-of-stock data), then removes the
 * matching callback and timer, cancels the timer and reports the result. When no reply arrives in
 * time, the timer's onFinish reports a timeout and clears both entries.
 */
package com.norrevik.fabikds.service.localserver.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.OutOfStockTrackBussiness;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.util.AppLogger;

import message.KdsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalApiClient {
  private static final String TAG = "com.norrevik.fabikds.service.localserver.api.a";
  private Context context;
  /**
   * Both maps are keyed by request id, and entries are always added and removed in pairs with
   * pendingCallbacks.
   */
  private Map pendingTimers = new HashMap();
  private Map pendingCallbacks = new HashMap();
  private LocalReceiver receiver;

  private void handleResponse(Intent intent) {
    String json = intent.getStringExtra("KEY_DATA");
    // A broadcast with an empty or missing KEY_DATA is ignored.
    if (!TextUtils.isEmpty(json)) {
      try {
        KdsMessage kdsMessage = App.getInstance().getGson().fromJson(json, KdsMessage.class);
        // Server pushes are handled before the id lookup; a push that matches no pending id finds
        // no callback or timer, so nothing more happens.
        if ("BROAD_CONTROL_ORDER".equals(kdsMessage.getType())) {
          sendControlOrder(kdsMessage.getOrders());
        } else if ("BROAD_OUT_STOCK".equals(kdsMessage.getType())) {
          handleOutOfStock(kdsMessage);
        }
        // Removing both entries here means a later timeout cannot report an error for this id, and
        // a duplicate reply finds nothing and is ignored.
        ResponseCallback callback = (ResponseCallback) pendingCallbacks.remove(kdsMessage.getId());
        RequestTimer timer = (RequestTimer) pendingTimers.remove(kdsMessage.getId());

        AppLogger.logVerbose(
            TAG,
            "Call back to api "
                + kdsMessage.getId()
                + "/  "
                + timer
                + "/map=>"
                + pendingCallbacks.size()
                + "/"
                + pendingTimers.size());
        if (timer != null) {
          timer.cancel();
        }

        if (callback != null) {
          // Any reply flagged as an error becomes the same fixed ApiException, whatever its
          // content.
          if (kdsMessage.isError()) {
            callback.onError(new ApiException(new Throwable("Not Connect Local Server")));
          } else {
            callback.onSuccess(kdsMessage);
          }
        }
      } catch (Exception e) {
        // If parsing fails, the entries were never removed, so that request's timer later reports
        // a timeout.
        AppLogger.logVerbose(TAG, "Excepton " + e.getMessage());
      }
    }
  }

  private void handleOutOfStock(KdsMessage kdsMessage) {
    OutOfStockTrackBussiness outOfStockTrackBussiness =
        new OutOfStockTrackBussiness(App.getInstance());
    // A null content throws here and ends up in the catch in handleResponse.
    outOfStockTrackBussiness.restoreFromJson(kdsMessage.getContent().toString());
  }

  private void sendControlOrder(ArrayList orders) {
    Intent intent = new Intent("BROAD_CONTROL_ORDER");
    intent.putExtra("KEY_DATA", App.getInstance().getGson().toJson(orders));
    App.getInstance().sendLocalBroadcast(intent);
  }

  public void sendRequest(KdsMessage kdsMessage, ResponseCallback callback) {
    // Earlier pending requests of the same type are dropped without any callback, so only the
    // newest request of each type can answer.
    cancelRequests(kdsMessage.getType());
    kdsMessage.setId("" + System.currentTimeMillis());

    AppLogger.logVerbose(
        TAG, "Current id  " + kdsMessage.getId() + "/" + kdsMessage.getType() + "/" + kdsMessage.getData());

    SynService.sendMessage(App.getInstance().getGson().toJson(kdsMessage));
    // Both arguments are 30000 ms, so the timer reaches onFinish 30 s after start, with at most
    // one tick along the way.
    RequestTimer timer =
        new RequestTimer(30 * 1000, 30 * 1000, kdsMessage.getId()) { // 30s chờ response
          @Override
          public void onTick(long millisUntilFinished) {}

          @Override
          public void onFinish() {
            AppLogger.logVerbose(
                TAG,
                "Finish timeout "
                    + getRequestId()
                    + "/"
                    + getRequestType()
                    + "/"
                    + getRequestData()
                    + "/"
                    + this);
            String message = App.getInstance().getString2(R.string.time_out_local);

            ApiException apiException = new ApiException(message, 0, message);
            ResponseCallback callback = (ResponseCallback) pendingCallbacks.get(getRequestId());

            if (callback != null) callback.onError(apiException);
            // Entries are removed after the callback runs, so they are cleared even when there was
            // no callback.
            pendingCallbacks.remove(getRequestId());
            pendingTimers.remove(getRequestId());
          }
        };

    timer.setRequestData(kdsMessage.getData());
    timer.setRequestType(kdsMessage.getType());
    timer.start();

    pendingCallbacks.put(kdsMessage.getId(), callback);
    pendingTimers.put(kdsMessage.getId(), timer);
  }

  protected void registerReceiver() {
    receiver = new LocalReceiver();
    IntentFilter filters = new IntentFilter();
    filters.addAction("ACTION_LOCAL_SERVICE");
    // Registered on the context given to the constructor; responses reach handleResponse only
    // through this receiver.
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filters);
  }

  public void cancelRequests(String command) {
    // Iterates over a copy so that removing from pendingTimers inside the loop cannot cause
    // ConcurrentModificationException.
    ArrayList timers = new ArrayList(pendingTimers.values());
    for (Iterator it = timers.iterator(); it.hasNext(); ) {
      RequestTimer timer = (RequestTimer) it.next();
      // Timers whose type is null never match.
      if (command.equals(timer.getRequestType())) {
        timer.cancel();
        pendingTimers.remove(timer.getRequestId());
        pendingCallbacks.remove(timer.getRequestId());
        AppLogger.logVerbose(TAG, "Remove remove");
      }
    }
    timers.clear();
  }

  public LocalApiClient(Context mContext) {
    this.context = mContext;
    // Registering in the constructor makes replies deliverable from the first sendRequest onward.
    registerReceiver();
  }

  private class LocalReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      handleResponse(intent);
    }
  }

  /**
   * For each request, exactly one of these is called: a reply, an error reply or a timeout.
   * Neither is called when cancelRequests drops the request.
   */
  public interface ResponseCallback {
    void onSuccess(KdsMessage kdsMessage);

    void onError(ApiException error);
  }
}
