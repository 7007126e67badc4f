package app.io;

import androidx.annotation.Nullable;

import kotlin.ExceptionsKt;

import java.io.Closeable;

/**
 * Open close helper
 *
 */
public abstract class IoUtils {
	/**
	 * Closes the resource. When {@code cause} is given, a failure while closing is added to it as suppressed.
	 *
	 * @param resource resource
	 * @param cause source exception
	 */
	public static final void closeAndSuppress(@Nullable Closeable resource, @Nullable Throwable cause) {
		// The outer catch rethrows anything, including checked exceptions, without wrapping.
		try {
			if (resource != null) {
				if (cause == null) {
					resource.close();
				} else {
					try {
						resource.close();
					} catch (Throwable throwable) {
						// With a cause present the close failure is attached to it instead of
						// replacing it.
						ExceptionsKt.addSuppressed(cause, throwable);
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked Throwable leave without a throws clause; the return
		// type only lets callers write throw.
		throw (T) thrown;
	}
}
