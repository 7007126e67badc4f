/*
 * One-method callback run when loading completes; it carries no result.
 */
package callback;

/**
 * Told when SoundPlayer has loaded its sounds.
 */
public interface LoadCallback {
    void onSuccess();
}
