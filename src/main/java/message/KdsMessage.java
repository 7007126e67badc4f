/*
 * Holds every field a socket message may carry, mapped to its JSON name by Gson. The aliases type,
 * payload, result and content all read or write the action or data field, so a value set through
 * one name is seen through the others. isSuccess and isError only compare the code, and reset
 * turns a received message into its acknowledgement in place.
 */
package message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Envelope of every message exchanged with the POS over the socket (and looped back through the
 * local broadcast when the socket is down). A request carries an action and an id; the reply
 * carries the same id with a code and its data. The action doubles as the request type, and the
 * data (a string, JSON text where it holds objects) as the payload, result or content.
 */
public class KdsMessage {
    public static final String CONNECT_ACTION = "CONNECT_ACTION";
    /** Code of a handled request. */
    public static final int CODE_SUCCESS = 200;
    /** Code of the local loop-back answer when no socket is connected. */
    public static final int CODE_NOT_CONNECTED = -111;

    @SerializedName("id")
    private String id;
    @SerializedName("id_action")
    private String idAction;
    @SerializedName("action")
    private String action;
    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private String data;
    @SerializedName("status")
    private String status;
    @SerializedName("params")
    private String params;
    @SerializedName("tran_id")
    private String tranId;
    /**
     * Raw types, so Gson fills these from JSON with its generic maps and lists instead of typed
     * objects.
     */
    @SerializedName("printers")
    private List printers;
    @SerializedName("orders")
    private ArrayList orders;
    @SerializedName("sender")
    private String sender;
    @SerializedName("receiver")
    private String receiver;
    @SerializedName("extra")
    private Object extra;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdAction() {
        return idAction;
    }

    public void setIdAction(String idAction) {
        this.idAction = idAction;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return action;
    }

    /**
     * Writes the action field, so it replaces any action set before.
     */
    public void setType(String type) {
        this.action = type;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Stores the number as decimal text, e.g. 5 becomes "5", because data is a string on the wire.
     */
    public void setData(int data) {
        this.data = String.valueOf(data);
    }

    /**
     * Same field as setData, so a payload set here replaces any data and is what getResult and
     * getContent return.
     */
    public void setPayload(String payload) {
        this.data = payload;
    }

    public String getResult() {
        return data;
    }

    public String getContent() {
        return data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public void setPrinters(List printers) {
        this.printers = printers;
    }

    public ArrayList getOrders() {
        return orders;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /** True for the loop-back answer: the request never reached the POS. */
    public boolean isError() {
        return code == CODE_NOT_CONNECTED;
    }

    /**
     * Turns a received message into its acknowledgement: id, idAction, action and the parties are
     * kept, the content is dropped and the code says the message was handled.
     */
    public void reset() {
        // The instance is changed in place, so the received message and its reply are the same
        // object; copy any content still needed before calling this.
        code = CODE_SUCCESS;
        data = null;
        status = null;
        params = null;
        tranId = null;
        printers = null;
        orders = null;
        extra = null;
    }
}
