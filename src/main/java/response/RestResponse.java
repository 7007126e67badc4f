/*
 * Base class for the response wrappers: Gson fills error from the JSON "error" key, and
 * Serializable lets subclasses pass through Java serialization.
 */
package response;

import com.norrevik.fabikds.model.ErrorMessage;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RestResponse implements Serializable {
    @SerializedName("error")
    private ErrorMessage error;

    /**
     * @return the error
     */
    public ErrorMessage getError() {
        return error;
    }

    public boolean isError() {
        // Returns false regardless of the error field, so subclass checks reach onRequestError
        // only if they override this.
        return false;
    }

    /**
     * @param error the error to set
     */
    public void setError(ErrorMessage error) {
        this.error = error;
    }
}
