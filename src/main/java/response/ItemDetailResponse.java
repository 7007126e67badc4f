package response;

import json.JsonKey;
import session.UserSession;

/**
 * Reply whose "data" field is deserialized into a UserSession.
 */
public class ItemDetailResponse extends RestResponse {

    @JsonKey("data")
    private UserSession data;

    /**
     * @return the data
     */
    public UserSession getData() {
        // The static error hook runs only when isError is true; the data is still returned.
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
