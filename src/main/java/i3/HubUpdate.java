/*
 * Holds the device code, order id and new status as a Gson payload; it has only setters, so its
 * values leave only through serialization by the annotated names.
 */
package i3;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A status change of an order-control ticket for the cloud's order hub, queued as an UPDATE_HUB
 * row of DM_DATA_LOG and sent by SyncScheduler through KdsSyncApi.changeOrderStatus.
 */
public class HubUpdate implements Serializable {

    /**
     * Gson leaves null fields out by default, so a field that was never set is absent from the
     * sent JSON.
     */
    @SerializedName("device_code")
    private String deviceCode;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("status")
    private String status;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
