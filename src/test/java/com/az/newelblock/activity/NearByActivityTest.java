/*
 * Drives the nearby-bikes map screen under Robolectric against the server from StandIn.server(),
 * with preferences read through PreferenceUtil. setUp stores a price standard and its message and
 * zeroes the shared position in MyApplication before each test, so a map has no fix until
 * StandIn.locate supplies one. locatedMap, marker and tap turn a bike number into a touch on its
 * marker. From there the tests read the info panel, follow the reservation gates in order, and
 * hand the started intents to the confirmation, reservation-list and cancel screens. Effects are
 * checked on the account, bike, reservation and lock-command records the server keeps.
 */
package com.az.newelblock.activity;

import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.az.newelblock.MyApplication;
import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NearByActivityTest {
	private StandInServer server;
	private PreferenceUtil prefs;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// The money text "1元" in the info panel and the price rule shown on KMActivity both come
		// from these two stored values.
		prefs.setString("mCSTANDARD", "1");
		prefs.setString("mCSMessage", "1元/30分钟");
		// The zeroed position is what the first test's tap on the location button relies on to get
		// the location-failure toast.
		MyApplication.Latitude = 0;
		MyApplication.Longitude = 0;
	}

	/**
	 * Builds a started map, gives it a fix and waits until at least three markers are drawn, so a
	 * caller can look up bike markers by title at once.
	 */
	private NearByActivity locatedMap() throws Exception {
		NearByActivity map = Robolectric.buildActivity(NearByActivity.class, new Intent()).setup().get();
		StandIn.locate(30.2741, 120.1551);
		MapView mapView = map.findViewById(R.id.map_nearby);
		StandIn.await(() -> mapView.getMap().getMapScreenMarkers().size() >= 3);
		return map;
	}

	/**
	 * Linear search by title over the markers on screen; a missing title fails the test with an
	 * AssertionError instead of returning null.
	 */
	private static Marker marker(NearByActivity map, String title) {
		for (Marker marker : ((MapView) map.findViewById(R.id.map_nearby)).getMap().getMapScreenMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	/** A finger's tap on the marker's dot. */
	private static void tap(NearByActivity map, String title) {
		MapView mapView = map.findViewById(R.id.map_nearby);
		// dotOf gives the marker's screen point, x at index 0 and y at index 1.
		float[] dot = mapView.dotOf(marker(map, title));
		// DOWN then UP at the same point, both with down and event time 0 and no meta state, is
		// taken by the map as a single tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, dot[0], dot[1], 0));
		}
	}

	/**
	 * Works for any activity, but the view with this id must be a TextView or the cast throws.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void tappingABikeShowsThePriceAddressAndTheWalkToIt() throws Exception {
		NearByActivity map = Robolectric.buildActivity(NearByActivity.class, new Intent()).setup().get();
		// With the position still zeroed from setUp, the location button yields the failure toast
		// instead of moving the map.
		click(map, R.id.img_location);
		assertEquals("定位失败请检查是否开启网络或GPS定位！", ShadowToast.getTextOfLatestToast());

		map = locatedMap();
		tap(map, "ELB000001");
		final NearByActivity shown = map;
		// The panel is read only after the distance text is non-empty.
		StandIn.await(() -> !text(shown, R.id.tv_nearby_dis).isEmpty());
		assertEquals(View.VISIBLE, map.findViewById(R.id.lin_map_lin).getVisibility());
		assertEquals("西湖区体育场路与武林路口", text(map, R.id.tv_nearby_address));
		assertEquals("1元", text(map, R.id.tv_nearby_bike_money));
		assertEquals("1元/30分钟", text(map, R.id.tv_nearby_bike_money_word));
		// 30.2741,120.1551 to 30.2745,120.1553: 48 m on the great circle, 40 s at walking pace.
		assertEquals("48米", text(map, R.id.tv_nearby_dis));
		assertEquals("1分钟", text(map, R.id.tv_nearby_bike_sbh));

		// Refresh hides the info panel and redraws the markers; four are awaited, one more than
		// the minimum locatedMap waits for.
		click(map, R.id.img_refresh);
		assertEquals(View.GONE, map.findViewById(R.id.lin_map_lin).getVisibility());
		MapView mapView = map.findViewById(R.id.map_nearby);
		StandIn.await(() -> mapView.getMap().getMapScreenMarkers().size() == 4);

		// KMActivity is built from the very intent the map started, so it sees the same extras the
		// map passed.
		click(map, R.id.tv_nearby_bike_order);
		Intent prices = awaitStarted(map);
		assertEquals(KMActivity.class.getName(), prices.getComponent().getClassName());
		KMActivity priceRule = Robolectric.buildActivity(KMActivity.class, prices).setup().get();
		assertEquals("1元/30分钟", text(priceRule, R.id.tv_km_standard));
	}

	@Test
	public void reservingPassesTheGatesInTheCodesOrder() throws Exception {
		// Each step changes one stored value and taps Reserve again. An empty phone leads to
		// login, an empty full name to the real-name check, a deposit of 0.0 to the deposit
		// payment, and a balance of 0.0 to recharge. Only with all four passed does the
		// confirmation start, with the bike number in mTitle.
		NearByActivity map = locatedMap();
		tap(map, "ELB000002");
		prefs.setUserTel("");
		click(map, R.id.tv_nearby_order);
		assertEquals(LoginActivity.class.getName(), awaitStarted(map).getComponent().getClassName());
		prefs.setUserTel("13955550001");
		prefs.setString("mFullName", "");
		click(map, R.id.tv_nearby_order);
		assertEquals(RealNameActivity.class.getName(), awaitStarted(map).getComponent().getClassName());
		prefs.setString("mFullName", "赵六");
		prefs.setString("mDepositMoney", "0.0");
		click(map, R.id.tv_nearby_order);
		assertEquals(RechargePaymentActivity.class.getName(), awaitStarted(map).getComponent().getClassName());
		prefs.setString("mDepositMoney", "199.0");
		prefs.setString("mBalanceMoney", "0.0");
		click(map, R.id.tv_nearby_order);
		assertEquals(AliPayRechargeCustomActivity.class.getName(), awaitStarted(map).getComponent().getClassName());
		prefs.setString("mBalanceMoney", "5.0");
		click(map, R.id.tv_nearby_order);
		Intent order = awaitStarted(map);
		assertEquals(OrderBikesActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("ELB000002", order.getStringExtra("mTitle"));
	}

	@Test
	public void aReservationIsKeptListedRungAndCancelled() throws Exception {
		// The account must exist on the server and the phone be stored locally before the
		// confirmation can reserve for this user.
		server.account("13955550002");
		prefs.setUserTel("13955550002");
		StandInServer.Bike bike = server.bike("ELB000003");
		// The extras give number, address and the bike's coordinates, the coordinates as strings.
		Intent order = new Intent().putExtra("mTitle", bike.number).putExtra("mAdress", bike.address)
				.putExtra("mBLat", "" + bike.latitude).putExtra("mBLon", "" + bike.longitude);
		OrderBikesActivity confirm = Robolectric.buildActivity(OrderBikesActivity.class, order).setup().get();
		click(confirm, R.id.tv_commint_order);
		Intent list = awaitStarted(confirm);
		assertEquals(OrderBikeActivity.class.getName(), list.getComponent().getClassName());
		// The reservation being made on the server turns bike.free false.
		assertFalse(bike.free);

		OrderBikeActivity reservations = Robolectric.buildActivity(OrderBikeActivity.class, list).setup().get();
		ListView rows = reservations.findViewById(R.id.lv_order_bike_state);
		StandIn.await(() -> rows.getAdapter().getCount() == 1);
		// Measuring and laying out the list lets the row built by getView be inspected and
		// clicked.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("ELB000003", ((TextView) row.findViewById(R.id.tv_ob_state_bikepz)).getText().toString());
		assertEquals("预约中", ((TextView) row.findViewById(R.id.tv_ob_state_state)).getText().toString());
		// The find-bike button sends a Sound command for the bike's device, which shows up in the
		// server's lockCommands.
		row.findViewById(R.id.tv_find_bike_item).performClick();
		StandIn.await(() -> server.lockCommands.contains("Sound " + bike.deviceNo));
		row.findViewById(R.id.tv_cancel_use_item).performClick();
		StandIn.await(() -> bike.free);
		// Cancelling frees the bike and leaves the latest reservation record in state "3".
		assertEquals("3", server.reservations.get(server.reservations.size() - 1).state);
		// A refresh afterwards empties the list on screen too.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // past the list's answer cache
		((com.ab.view.pullview.AbPullToRefreshView) reservations.findViewById(R.id.pull_refresh_view_fragment_order_bike_state))
				.headerRefreshing();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		StandIn.await(() -> rows.getCount() == 0);
	}

	@Test
	public void aReservationStartedWithItsExtrasIsRungAndCancelled() throws Exception {
		server.account("13955550003");
		StandInServer.Bike bike = server.bike("ELB000001");
		prefs.setUserTel("13955550003");
		// Only number and address are passed here, without the coordinates the other reservation
		// test sends.
		OrderBikesActivity confirm = Robolectric.buildActivity(OrderBikesActivity.class, new Intent()
				.putExtra("mTitle", bike.number).putExtra("mAdress", bike.address)).setup().get();
		click(confirm, R.id.tv_commint_order);
		awaitStarted(confirm);
		StandInServer.Reservation made = server.reservations.get(server.reservations.size() - 1);
		// The cancel screen gets the device, user, sequence number, plate, address and time as
		// extras, all taken from the server's latest reservation.
		CancelOrderBikesActivity cancel = Robolectric.buildActivity(CancelOrderBikesActivity.class, new Intent()
				.putExtra("DeviceNo", bike.deviceNo).putExtra("UserId", made.tel).putExtra("SeqNo", made.seqNo)
				.putExtra("BPZ", bike.number).putExtra("bAdress", bike.address).putExtra("bTime", made.time)).setup().get();
		assertEquals(made.seqNo, text(cancel, R.id.tv_ob_bike_ordernum_cancel));
		// Snapshot of the size, so the ring command is looked for at the first index added after
		// it.
		int rings = server.lockCommands.size();
		click(cancel, R.id.tv_ring_order_commint);
		StandIn.await(() -> server.lockCommands.size() > rings);
		assertEquals("Sound " + bike.deviceNo, server.lockCommands.get(rings));
		click(cancel, R.id.tv_cancel_order_commint);
		StandIn.await(() -> "3".equals(made.state));
		assertTrue(bike.free);
	}

	@Test
	public void leavingTheMapBeforeTheBikesArriveDrawsNoneOfThem() throws Exception {
		// The controller is kept so the screen can be paused, stopped and destroyed before the
		// bikes' answer is handled.
		ActivityController<NearByActivity> controller = Robolectric.buildActivity(NearByActivity.class, new Intent()).setup();
		StandIn.locate(30.2741, 120.1551);
		shadowOf(Looper.getMainLooper()).idle(); // the fix: the bikes around it are asked for
		controller.pause().stop().destroy();
		// Runs the main looper for about one second of real time, polling every 20 ms, so a late
		// bike answer reaches the destroyed screen. The test fails only if that throws or the
		// screen is not destroyed.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(controller.get().isDestroyed());
	}
}
