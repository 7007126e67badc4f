package app.model.config;

import com.norrevik.fabikds.model.TableRevision;

import java.io.Serializable;
import java.util.ArrayList;

import l2.c_2;

/**
 * Sync state sent with the device record; revisions start empty rather than null.
 */
public class SyncStatus implements Serializable {
    @c_2("data_not_syn")
    private int dataNotSync = 0;

    @c_2("time_delay_syn")
    private long timeDelaySync = 0;

    @c_2("revisions")
    private ArrayList<TableRevision> revisions = new ArrayList<>();

    @c_2("pda_process_error")
    private String pdaProcessError;

    @c_2("info_location_message")
    private String infoLocationMessage;

    @c_2("last_syn_fail")
    private String lastSyncFail;

    /**
     * Replaces the list reference, so a null argument is stored as is.
     */
    public void setRevisions(ArrayList<TableRevision> revisions) {
        this.revisions = revisions;
    }
}
