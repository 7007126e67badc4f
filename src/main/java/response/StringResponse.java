/*
 * Carries a plain string from the JSON "data" key; getData and hasData both run the same isError
 * check before reading it.
 */
package response;

import com.google.gson.annotations.SerializedName;
import session.UserSession;

public class StringResponse extends RestResponse {

    @SerializedName("data")
    private String data;

    /**
     * @return the data
     */
    public String getData() {
        if (isError()) {
            UserSession.onRequestError();
        }
        return data;
    }

    public boolean hasData() {
        if (isError()) {
            UserSession.onRequestError();
        }
        // Tests only for null, so an empty string still counts as data.
        return (data != null);
    }

    /**
     * @param data the data to set
     */
    public void setData(String data) {
        // Bypasses the error check; useful when building a response by hand.
        this.data = data;
    }

    @Override
    public String toString() {

        return "RestString {data=" + data + "} error { " + getError() + "}";

    }
}
