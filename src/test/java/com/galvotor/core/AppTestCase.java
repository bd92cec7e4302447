package com.galvotor.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvotor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: Robolectric hosts the app, the stand-in server runs in-process, and the
 * process-wide singletons that a real device would start fresh are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StubServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = StubServer.start();
	}

	@After
	public void stopServer() throws Exception {
		mServer.stop();
		clearStatic(org.acra.ACRA.class, "mApplication");
		clearStatic(com.galvotor.core.db.GalvotorDatabase.class, "sInstance");
		clearStatic(com.galvotor.core.config.AndroidConfiguration.class, "sInstance");
		// each sync service keeps its adapter, made with the test's application, in a static
		for (String service : new String[] {"CheckIn", "Conference", "Event", "Exhibitor", "Galvotor", "Map", "Message",
				"RpxAuth", "User"}) {
			clearStatic(Class.forName("com.galvotor.core.services." + service + "SyncService"), "sSyncAdapter");
		}
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds, while background tasks and the server work. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
