/*
 * Tests the riding screens and the tracking service against the server. riding gives an account a
 * deposit and balance, ends any unfinished ride on the bike and starts a new one, so each test
 * begins with exactly one open ride on it. Positions come from StandIn.locate and MyApplication's
 * shared latitude and longitude. Their effects are watched in the server log, a ride's track and
 * its status, where "3" marks a paused ride and "2" an ended one. Push messages are fed either as
 * a broadcast or as an extra on the summary screen.
 */
package com.az.newelblock.activity;

import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static com.az.newelblock.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.az.elbopenlock.CloseLockActivity;
import com.az.elbopenlock.MyWayActivity;
import com.az.elbopenlock.UsingBikeActivity;
import com.az.newelblock.MyApplication;
import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.services.LocationService;
import com.az.newelblock.utils.PreferenceUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** Riding: the ride's tracking, the lock-closed summary, parking, the manual report, the lock-state check. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
	private StandInServer server;
	private Application app;
	private PreferenceUtil prefs;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceUtil.getInstance(app);
	}

	/** A user riding the bike: the stand-in has sent the unlock. */
	private StandInServer.Ride riding(String tel, String bikeNumber) throws Exception {
		StandInServer.Account a = server.account(tel);
		// A deposit of 199 and a balance of 20 let the account ride.
		a.deposit = 199;
		a.balance = 20;
		prefs.setUserTel(tel);
		StandInServer.Bike bike = server.bike(bikeNumber);
		// A ride left open on this bike would clash with the new one; status "2" marks a ride
		// already ended.
		for (StandInServer.Ride ride : server.rides) {
			if (ride.bike == bike && !"2".equals(ride.status)) {
				server.endRide(ride);
			}
		}
		return server.startRide(tel, bike);
	}

	@Test
	public void aRideInProgressUploadsThePositionWithTheFenceFlagAndStartsTheTracking() throws Exception {
		StandInServer.Ride ride = riding("13977770001", "ELB000001");
		MyApplication.Latitude = 30.2741;
		MyApplication.Longitude = 120.1551;
		// The fence is a square of lon,lat pairs, 120.15 to 120.16 by 30.27 to 30.28. The position
		// 30.2741,120.1551 lies inside it, hence "in fence: true".
		prefs.setString("fenceList", "[{\"ElePoint\":\"120.15,30.27;120.16,30.27;120.16,30.28;120.15,30.28\"}]");
		GetRidingRecordActivity waiting = Robolectric.buildActivity(GetRidingRecordActivity.class).setup().get();
		Intent map = awaitStarted(waiting);
		assertEquals(NearByActivity.class.getName(), map.getComponent().getClassName());
		// The waiting screen stores the ride's bike number in MyApplication.EQUIPMENTNAME.
		assertEquals("ELB000001", MyApplication.EQUIPMENTNAME);
		StandIn.await(() -> server.log.contains("Position of 13977770001 in fence: true isstart 0"));
		// A one-element array lets the lambda hand back the service intent it polled.
		final Intent[] started = new Intent[1];
		StandIn.await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		Intent service = started[0];
		assertEquals(LocationService.class.getName(), service.getComponent().getClassName());

		prefs.setString("fenceList", "");
		LocationService tracking = Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1).get();
		// The service registers for positions on its own thread: the device plays one once it has.
		StandIn.await(() -> org.robolectric.util.ReflectionHelpers.getField(tracking, "aMapLocationClient") != null);
		Thread.sleep(300);
		// locate is repeated on every poll, since a position sent before the service listens would
		// be lost. 30.30,120.20 lies outside the square, and the fence list is empty anyway, hence
		// "in fence: false".
		StandIn.await(() -> {
			StandIn.locate(30.30, 120.20);
			return server.log.contains("Position of 13977770001 in fence: false isstart 1");
		});
		// The position itself goes with the fence flag, into the ride's route.
		double[] last = ride.track.get(ride.track.size() - 1);
		assertEquals(30.30, last[0], 1e-9);
		assertEquals(120.20, last[1], 1e-9);
		// The ride is ended so later tests find the bike free.
		server.endRide(ride);
	}

	@Test
	public void withoutARideTheBikeIsTakenForFaulty() throws Exception {
		prefs.setUserTel("13977770002");
		GetRidingRecordActivity waiting = Robolectric.buildActivity(GetRidingRecordActivity.class).setup().get();
		// Steps virtual time one second at a time, up to 60, letting background answers in until
		// the screen starts another activity.
		for (int second = 0; second < 60 && shadowOf(waiting).peekNextStartedActivity() == null; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			StandIn.await(() -> true);
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("该车为故障车，请选择其他车辆", ShadowToast.getTextOfLatestToast());
		assertEquals(NearByActivity.class.getName(), awaitStarted(waiting).getComponent().getClassName());
	}

	@Test
	public void anOpenedLockClosedNotificationShowsTheSummaryAndUploadsWhereTheBikeIsParked() throws Exception {
		StandInServer.Ride ride = riding("13977770003", "ELB000003");
		server.endRide(ride);
		// The alert carries plate, device number, balance and spend, separated by "、", each after
		// a full-width colon; the category is the app's package.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_ALERT, "车牌号：ELB000003、设备号：861234500003、余额：19.0、消费：1.0");
		app.sendBroadcast(opened);
		shadowOf(Looper.getMainLooper()).idle();
		Intent summary = shadowOf(app).getNextStartedActivity();
		assertEquals(LockSuccessActivity.class.getName(), summary.getComponent().getClassName());
		LockSuccessActivity screen = Robolectric.buildActivity(LockSuccessActivity.class, summary).setup().get();
		assertEquals("ELB000003", ((TextView) screen.findViewById(R.id.tv_pz_lock_success)).getText().toString());
		assertEquals("19.0", ((TextView) screen.findViewById(R.id.tv_balance_lock_success)).getText().toString());
		assertEquals("861234500003", ((TextView) screen.findViewById(R.id.tv_sbh_lock_success)).getText().toString());
		assertEquals("1.0", ((TextView) screen.findViewById(R.id.tv_expense_lock_success)).getText().toString());
		StandIn.locate(30.2760, 120.1560);
		// The parked position is logged with trailing zeros dropped: 30.2760,120.1560 appears as
		// 30.276,120.156.
		StandIn.await(() -> server.log.contains("Parked 861234500003 at 30.276,120.156"));
		assertEquals(2, ride.track.size());
		// A non-null stopped-service intent shows that the summary flow stopped a service.
		assertNotNull(shadowOf(app).getNextStoppedService());
		click(screen, R.id.image_back_lock_success);
		assertEquals(NearByActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
	}

	@Test
	public void theRidesScreensParkLockAndDrawTheRoute() throws Exception {
		StandInServer.Ride ride = riding("13977770004", "ELB000005");
		UsingBikeActivity using = Robolectric.buildActivity(UsingBikeActivity.class).setup().get();
		ListView rows = using.findViewById(R.id.lv_using_bike);
		StandIn.await(() -> rows.getAdapter().getCount() == 1);
		android.view.View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("正在使用", ((TextView) row.findViewById(R.id.tv_use_bike_state)).getText().toString());

		// The extras name the plate, device and sequence number of the current ride.
		Intent closeIntent = new Intent().putExtra("BPZ", "ELB000005").putExtra("DeviceNo", ride.bike.deviceNo)
				.putExtra("SeqNo", ride.seqNo).putExtra("TAG", "TAG");
		CloseLockActivity close = Robolectric.buildActivity(CloseLockActivity.class, closeIntent).setup().get();
		// Pause sets the ride to "3"; the commit then ends it as "2", with a charge above zero.
		click(close, R.id.tv_close_lock_pause);
		StandIn.await(() -> "3".equals(ride.status));
		click(close, R.id.tv_close_lock_commint);
		StandIn.await(() -> "锁车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", ride.status);
		assertTrue(ride.payAmount > 0);
		// A refresh of the current rides after the ride ended empties the list on screen too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the list's answer cache
		((com.ab.view.pullview.AbPullToRefreshView) using.findViewById(R.id.pull_refresh_using_bike)).headerRefreshing();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.await(() -> rows.getCount() == 0);

		// DeviceNo carries the ride's sequence number here, and the route screen draws two markers
		// for it.
		MyWayActivity way = Robolectric.buildActivity(MyWayActivity.class, new Intent().putExtra("DeviceNo", ride.seqNo))
				.setup().get();
		MapView map = way.findViewById(R.id.map_my_way);
		StandIn.await(() -> map.getMap().getMapScreenMarkers().size() == 2);
		// "0" matches no ride, so the no-data text is shown instead.
		MyWayActivity none = Robolectric.buildActivity(MyWayActivity.class, new Intent().putExtra("DeviceNo", "0"))
				.setup().get();
		StandIn.await(() -> ((TextView) none.findViewById(R.id.tv_no_data)).getText().toString().contains("没有"));
	}

	@Test
	public void aParkingPlaceIsReportedByHandAndMayNotBeEmpty() throws Exception {
		prefs.setUserTel("13977770005");
		HandCloseLockActivity report = Robolectric.buildActivity(HandCloseLockActivity.class,
				new Intent().putExtra("mClose", "会员861234500001")).setup().get();
		click(report, R.id.tv_handcloselock_commint);
		assertEquals("提交的停车位置不能为空！", ShadowToast.getTextOfLatestToast());
		type(report, R.id.ed_handcloselock_content, "体育场路&凤起路口 停车点");
		click(report, R.id.tv_handcloselock_commint);
		StandIn.await(() -> server.parkingReports.contains("861234500001 体育场路&凤起路口 停车点"));
	}

	@Test
	public void aBikeNumberTypedByHandMustHaveNineCharactersAndTheFlashlightToggles() throws Exception {
		InputBikeNumActivity input = Robolectric.buildActivity(InputBikeNumActivity.class).setup().get();
		// "ELB0001" has 7 characters, short of the 9 required.
		type(input, R.id.et_inputBikeNo, "ELB0001");
		click(input, R.id.tv_submit);
		assertEquals("您输入的单车编号有误，请检查", ShadowToast.getTextOfLatestToast());
		// The camera is read by reflection from the screen's mCamera field, so the flash mode can
		// be checked after each tap.
		android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(input, "mCamera");
		click(input, R.id.iv_flashLight);
		assertEquals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		click(input, R.id.iv_flashLight);
		assertEquals(android.hardware.Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		type(input, R.id.et_inputBikeNo, "ELB000001");
		click(input, R.id.tv_submit);
		// A valid number returns the scan result code, with the number appended to the bike page
		// URL in the result extra.
		assertEquals(HomeScanActivity.SCAN_RESULT_CODE, shadowOf(input).getResultCode());
		assertEquals("http://www.bikeapp.example/BikeIndex.html?m=ELB000001",
				shadowOf(input).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void theLockStateCheckShowsTheStandInsAnswer() throws Exception {
		StandInServer.Ride ride = riding("13977770006", "ELB000002");
		// time carries the bike page URL and lockFlag the unlock mode; the screen shows the
		// server's answer as a toast.
		DialogActivity check = Robolectric.buildActivity(DialogActivity.class, new Intent()
				.putExtra("time", "http://www.bikeapp.example/BikeIndex.html?m=ELB000002").putExtra("lockFlag", "开锁"))
				.setup().get();
		StandIn.await(() -> "开锁成功".equals(ShadowToast.getTextOfLatestToast()));
		server.endRide(ride);
	}

	@Test
	public void aParkedRideIsClosedFromTheListAndTheOlderSummaryScreenReadsThePush() throws Exception {
		StandInServer.Ride ride = riding("13977770007", "ELB000006");
		// Status "3" makes the list show the ride as temporarily parked.
		ride.status = "3";
		UsingBikeActivity using = Robolectric.buildActivity(UsingBikeActivity.class).setup().get();
		ListView rows = using.findViewById(R.id.lv_using_bike);
		StandIn.await(() -> rows.getAdapter().getCount() == 1);
		android.view.View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("临时停车", ((TextView) row.findViewById(R.id.tv_use_bike_state)).getText().toString());
		row.findViewById(R.id.tv_lengthen_item).performClick();
		StandIn.await(() -> "临时停车成功".equals(ShadowToast.getTextOfLatestToast()));
		// Closing from the row ends the ride, status "2", after the parking extension shown above
		// succeeded.
		row.findViewById(R.id.tv_close_item).performClick();
		StandIn.await(() -> "锁车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", ride.status);

		// The older summary screen in com.az.elbopenlock reads the alert straight from its own
		// intent extra.
		com.az.elbopenlock.LockSuccessActivity summary = Robolectric.buildActivity(
				com.az.elbopenlock.LockSuccessActivity.class, new Intent().putExtra(JPushInterface.EXTRA_ALERT,
						"车牌号：ELB000006、设备号：861234500006、余额：19.0、消费：1.0")).setup().get();
		assertEquals("861234500006", ((TextView) summary.findViewById(R.id.tv_sbh_lock_success)).getText().toString());
		StandIn.locate(30.40, 120.30);
		// Here too the logged position drops trailing zeros: 30.40,120.30 appears as 30.4,120.3.
		StandIn.await(() -> server.log.contains("Parked 861234500006 at 30.4,120.3"));
	}
}
