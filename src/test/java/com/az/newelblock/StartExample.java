/*
 * Runs the app's start path for manual inspection rather than for assertions. It starts the
 * StandInServer, shows the splash, lets the splash's two-second delay hand over to the map, feeds
 * a GPS fix, and saves each screen as a PNG. The position comes from the lat and lon system
 * properties and defaults to 30.2741, 120.1551. GraphicsMode NATIVE makes drawing the decor view
 * into a bitmap produce real pixels.
 */
package com.az.newelblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.MapView;
import com.az.newelblock.activity.MainActivity;
import com.az.newelblock.activity.NearByActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, as the host would do it (README): the server stand-in with the sample fleet, the
 * launcher under Robolectric, the device's position (-Dlat, -Dlon), a PNG of each screen reached
 * in target/screens. Run with -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		System.out.println("Server stand-in: " + StandIn.server().url());
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Half a second lets the splash draw before it is captured, well inside the 2 seconds
		// idled next, after which the splash has started the map.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		save(splash, "1-splash");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		NearByActivity map = Robolectric.buildActivity(NearByActivity.class, next).setup().get();
		StandIn.locate(Double.parseDouble(System.getProperty("lat", "30.2741")),
				Double.parseDouble(System.getProperty("lon", "120.1551")));
		final MapView mapView = map.findViewById(R.id.map_nearby);
		// The loop runs for a fixed five seconds instead of waiting on a condition, because any
		// marker count is accepted here. Each pass runs the main looper so that answers from
		// worker threads reach the map.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("Free bikes on the map: " + mapView.getMap().getMapScreenMarkers().size());
		save(map, "2-map");
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which setup() produced; a width or
		// height of zero would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: target/screens/" + name + ".png");
	}
}
