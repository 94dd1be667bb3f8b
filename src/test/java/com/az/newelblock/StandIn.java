package com.az.newelblock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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

	/** Types the texts into the views of these ids (id, text, id, text...). */
	public static void type(Activity activity, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// ButterKnife ignores a click until the main looper has run since the last one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one, and returns its intent. */
	public static Intent awaitStarted(Activity activity) throws InterruptedException {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The SMS code the stand-in's gateway sent last to this phone number. */
	public static String awaitSms(StandInServer server, String tel, String type) throws InterruptedException {
		await(() -> server.smsCodes.containsKey(tel + "/" + type));
		return server.smsCodes.get(tel + "/" + type);
	}

	/** Plays the device: a GPS fix at this position. */
	public static void locate(double latitude, double longitude) {
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
				.simulateLocation(here);
	}

	/** A finger pulling the list inside up at its end (a footer load), then the load's one-second delay. */
	public static void pullUp(com.ab.view.pullview.AbPullToRefreshView pull, android.widget.ListView list) {
		for (int i = 0; i < list.getCount() && list.canScrollList(1); i++) {
			list.scrollListBy(list.getHeight());
		}
		int x = pull.getWidth() / 2;
		int y = list.getTop() + list.getHeight() / 2;
		for (int[] step : new int[][] { { android.view.MotionEvent.ACTION_DOWN, y }, { android.view.MotionEvent.ACTION_MOVE, y - 200 },
				{ android.view.MotionEvent.ACTION_UP, y - 200 } }) {
			pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, step[0], x, step[1], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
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
