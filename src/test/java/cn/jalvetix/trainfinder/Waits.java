package cn.jalvetix.trainfinder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the background work that the app started has called back. */
final class Waits {

	private Waits() {
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
