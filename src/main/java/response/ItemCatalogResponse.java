/*
 * Carries a StoreInfo parsed by Gson from the JSON "data" key, plus the error inherited from
 * RestResponse.
 */
package response;

import com.google.gson.annotations.SerializedName;
import session.UserSession;
import store.StoreInfo;

public class ItemCatalogResponse extends RestResponse {

    @SerializedName("data")
    private StoreInfo data;

    /**
     * @return the data
     */
    public StoreInfo getData() {
        // RestResponse.isError returns false, so onRequestError runs only when a subclass
        // overrides isError; data is returned either way.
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
