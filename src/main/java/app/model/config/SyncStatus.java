/*
 * Carries sync state that DeviceInfo stores under extra_info: an unsynced count, a delay,
 * per-table revisions and error or location messages. The revisions list starts empty, and its
 * setter replaces the list object itself.
 */
package app.model.config;

import com.norrevik.fabikds.model.TableRevision;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class SyncStatus implements Serializable {
    @SerializedName("data_not_syn")
    private int dataNotSync = 0;

    @SerializedName("time_delay_syn")
    private long timeDelaySync = 0;

    @SerializedName("revisions")
    private ArrayList<TableRevision> revisions = new ArrayList<>();

    @SerializedName("pda_process_error")
    private String pdaProcessError;

    @SerializedName("info_location_message")
    private String infoLocationMessage;

    @SerializedName("last_syn_fail")
    private String lastSyncFail;

    public void setRevisions(ArrayList<TableRevision> revisions) {
        this.revisions = revisions;
    }
}
