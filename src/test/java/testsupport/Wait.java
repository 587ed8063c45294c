/*
 * until() checks the condition, and while it is false runs the main looper's due tasks and sleeps
 * 50 ms. It fails with an AssertionError naming what once 20 seconds of real time pass, or on
 * interruption. A last idle() runs what the final step posted.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;

/** Waits for work that the app's worker threads post to the main looper, running the looper meanwhile. */
public final class Wait {

	private Wait() {
	}

	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
