/*
 * Lets a caller register a Callback that receives a ResultValue.
 */
package app.callback;

public interface ResultListener {
	interface Callback{
		void onResult(ResultValue result);
	}

	void setCallback(Callback callback);
}
