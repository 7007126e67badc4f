/*
 * Queues outgoing message strings and sends them one at a time through a single static
 * KdsSocketClient shared by all instances. enqueue adds a non-empty message and sends the head;
 * each send then reposts itself after 100 ms until the queue is empty. While the client is absent
 * or not open, each message is turned into a not-connected KdsMessage and broadcast locally
 * instead. connect creates the client, or replaces it when the configured host changes; on a
 * KDS-type device the constructor also starts a RestApi.
 */
package app.socket;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.service.restapi.RestApi;
import com.norrevik.fabikds.util.AppLogger;

import java.util.ArrayList;

import app.model.config.DeviceInfo;
import app.model.config.ViewConfig;
import message.KdsMessage;

public class SocketManager {

    private static final String TAG = "r3.b";
    private Handler handler;
    private static KdsSocketClient  client;
    /**
     * FIFO of JSON strings; only the head is ever sent.
     */
    private ArrayList pendingMessages = new ArrayList<String>();
    private RestApi restApi;
    public SocketManager() {
        super();
        handler = new Handler();
        AppLogger.logVerbose(TAG, "Create contrus");
        initRestApi();
    }

    private void initRestApi() {
        DeviceInfo info = App.getInstance().getDataStore();
        // Started once per manager, and only for the KDS device type.
        if (DeviceInfo.typeKds.equals(info.getType()) && this.restApi == null) {
            this.restApi = new RestApi();
            this.restApi.start();
        }
    }


    private void resumeSending() {
        sendFirstPending();
    }


    // Không có kết nối: chuyển tin nhắn qua broadcast nội bộ
    private void sendViaService(String mes) {
        Gson mapper = App.getInstance().getGson();
        KdsMessage kdsMessage = mapper.fromJson(mes, KdsMessage.class);
        kdsMessage.setCode(KdsMessage.CODE_NOT_CONNECTED);
        // The reply keeps the parsed action and idAction but drops receiver, sender and extra.
        kdsMessage.setData(-111);
        kdsMessage.setReceiver(null);
        kdsMessage.setSender(null);
        kdsMessage.setExtra(null);
        String sendMes = mapper.toJson(kdsMessage);
        KdsSocketClient.broadcastMessage(sendMes);
    }


    private void sendFirstPending() {
        if(pendingMessages.isEmpty()){
            return;
        }
        String mess =  (String) pendingMessages.get(0);
        sendMessage(mess);
    }

    /**
     * Sending removes the message from the queue whether it went over the socket or to the local
     * broadcast, so the queue never stalls. Each call posts resumeSending after 100 ms, draining
     * one message per 100 ms.
     */
    private void sendMessage(String message) {
        if (client != null && client.isOpen()) {
            AppLogger.logVerbose(TAG, "Send from Client to SV: " + message);
            client.send(message);
        }else{
            sendViaService(message);
        }
        // remove by value removes the first equal string, which is the head here since it came
        // from index 0.
        pendingMessages.remove(message);
        this.handler.postDelayed(() -> resumeSending(), 100L);

    }


    /**
     * An empty string is not queued but still triggers a send of the head.
     */
    public void enqueue(String mes) {
        if(!TextUtils.isEmpty(mes)){
            this.pendingMessages.add(mes);
        }
        sendFirstPending();
    }


    /**
     * With no client and an empty address nothing happens and client stays null. On a host change
     * the old client is closed with a reason, then marked closed by caller so it cancels its own
     * retries, and a new client for the new host is created and connected.
     */
    public void connect(ViewConfig config) {

        if (client == null) {
            if (!TextUtils.isEmpty(config.getIpServerAddress())) {
                client = new KdsSocketClient(config.getIpServerAddress());
                client.connect();
            }
        }else{
            // A client already exists here, so config.getIpServerAddress() must be non-null or this throws.
            if(!client.getHost().equals(config.getIpServerAddress())){
                client.close(1, "Change host");
                client.close();
                client = new KdsSocketClient(config.getIpServerAddress());
                client.connect();
            }
        }
        AppLogger.logVerbose(TAG, "WSClient " + client + "/ " + config.getIpServerAddress());

    }
}
