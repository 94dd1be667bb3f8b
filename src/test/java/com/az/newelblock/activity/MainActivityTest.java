/*
 * Checks the start path from splash to map. The splash stores the user's balance and the server's
 * deposit and charge rules in PreferenceUtil, then after two seconds starts NearByActivity. After
 * a GPS fix, the map shows the free bikes around that position as markers. The expected marker
 * titles depend on the fleet the StandInServer read from fleet.csv.
 */
package com.az.newelblock.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** The splash stores the server's rules and the user's data, then the map shows the free bikes around. */
	@Test
	public void splashStoresTheRulesThenTheMapShowsTheFreeBikesAround() throws Exception {
		StandInServer server = StandIn.server();
		server.account("13900000001").balance = 12.5;
		Context app = RuntimeEnvironment.getApplication();
		final PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		prefs.setUserTel("13900000001");

		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until all three keys are stored, and only then compares their values.
		StandIn.await(() -> prefs.getString("mBalanceMoney", null) != null
				&& prefs.getString("mCSTANDARD", null) != null && prefs.getString("mCDCodeDeposit", null) != null);
		assertEquals("12.5", prefs.getString("mBalanceMoney", null));
		assertEquals("199", prefs.getString("mCDCodeDeposit", null));
		assertEquals("1", prefs.getString("mCSTANDARD", null));
		assertEquals("1元/30分钟", prefs.getString("mCSMessage", null));

		// The splash hands over after two seconds of looper time. Robolectric does not launch the
		// intent it started, so the test takes the intent and builds the map activity from it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(NearByActivity.class.getName(), next.getComponent().getClassName());

		NearByActivity map = Robolectric.buildActivity(NearByActivity.class, next).setup().get();
		StandIn.locate(30.2741, 120.1551);

		final MapView mapView = map.findViewById(R.id.map_nearby);
		// At least four markers are awaited; the set compared below then also proves there are no
		// others.
		StandIn.await(() -> mapView.getMap().getMapScreenMarkers().size() >= 4);
		// A TreeSet sorts the titles so the comparison does not depend on marker order.
		Set<String> shown = new TreeSet<String>();
		List<Marker> markers = mapView.getMap().getMapScreenMarkers();
		for (Marker marker : markers) {
			shown.add(marker.getTitle());
		}
		// ELB000004 is taken, ELB000006 lies beyond the radius.
		assertEquals("[ELB000001, ELB000002, ELB000003, ELB000005]", shown.toString());
	}
}
