package com.az.newelblock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The server stand-in, started once for all tests, and a wait on the main looper. */
public final class StandIn {
	private static StandInServer server;

	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = new StandInServer(0, StandInServer.readFleet(Paths.get("stubs/server/fleet.csv"))).start();
			System.setProperty("elb.server", server.url());
		}
		return server;
	}

	/** Runs the main looper until the condition holds (answers arrive from worker threads). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
