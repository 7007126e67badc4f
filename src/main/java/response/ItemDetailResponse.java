/*
 * Holds a UserSession deserialized by Gson from "data"; getData reports errors through the static
 * UserSession.onRequestError before returning it, possibly null.
 */
package response;

import com.google.gson.annotations.SerializedName;
import session.UserSession;

public class ItemDetailResponse extends RestResponse {

    @SerializedName("data")
    private UserSession data;

    /**
     * @return the data
     */
    public UserSession getData() {
        if(isError()){
            UserSession.onRequestError();
        }
        return data;
    }

    @Override
    public String toString() {

        return "RestDmItem [data=" + data + "] error " + getError();

    }
}
