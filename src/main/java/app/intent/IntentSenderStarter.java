/*
 * Lets callers start an IntentSender with a request code, fill-in intent, flag masks and options
 * without depending on a concrete host component.
 */
package app.intent;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public interface IntentSenderStarter {
    void startIntentSender(IntentSender intent,
                           int requestCode,
                           Intent fillInIntent,
                           int flagsMask,
                           int flagsValues,
                           int extraFlags,
                           Bundle options)
            throws IntentSender.SendIntentException;
}
