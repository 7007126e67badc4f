/*
 * Wraps one completion record with a type tag, TYPE_ITEM or TYPE_ORDER, so the receiver can tell
 * how to read data; nothing here checks that the tag matches the object given.
 */
package tracklog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A completion record for the cloud: a done item (TrackItemLog) or a done order (TrackOrder),
 * queued as a TRACK_ITEM row of DM_DATA_LOG and sent through KdsSyncApi.syncController.
 */
public class TrackItem implements Serializable {
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_ORDER = 2;

    @SerializedName("type")
    private int type;

    /**
     * Declared as Object; Gson serializes it by its runtime class, so a TrackItemLog or TrackOrder
     * is written with its own fields.
     */
    @SerializedName("data")
    private Object data;

    public void setType(int type) {
        this.type = type;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TrackItem{type=" + type + ", data=" + data + "}";
    }
}
