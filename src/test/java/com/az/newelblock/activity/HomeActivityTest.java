/*
 * Tests the home screen's pages, the ride records list and teardown against the StandInServer.
 * user() gives an account known values and logs its phone number into PreferenceUtil. Pages hosted
 * as fragments are found by class through pageView rather than by position, and their texts are
 * read with text(). Where a page caches answers, the tests advance the main looper's clock past
 * the cache time before forcing a header refresh, so the refresh reaches the server and shows the
 * changed data. The mTip preference decides whether the notification dialog appears, so tests that
 * don't check the dialog set it to 1 first.
 */
package com.az.newelblock.activity;

import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.fragment.NewSetFragment;
import com.az.newelblock.fragment.SetFragment;
import com.az.newelblock.fragment.TwoCodeFragment;
import com.az.newelblock.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private StandInServer server;
	private PreferenceUtil prefs;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Sets a fixed balance, integral and deposit on the server account so pages can be matched
	 * against 8.5, 3 and 199. It also stores the phone number and full name locally so the app
	 * treats this user as logged in.
	 */
	private StandInServer.Account user(String tel) {
		StandInServer.Account a = server.account(tel);
		a.balance = 8.5;
		a.integral = 3;
		a.deposit = 199;
		a.fullName = "周九";
		a.cardNumber = "11010519491231002X";
		prefs.setUserTel(tel);
		prefs.setString("mFullName", "周九");
		return a;
	}

	/**
	 * Searches the fragments the support manager currently holds; a page that is not created yet
	 * fails the test with an AssertionError naming the class.
	 */
	private static View pageView(HomeActivity home, Class<? extends Fragment> type) {
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no page " + type);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void theNotificationTipStaysAwayOnceAcknowledgedAndTheButtonsAskForALogin() throws Exception {
		// An empty phone number means logged out, and mTip 0 means the tip has not been
		// acknowledged, so this activity shows the dialog.
		prefs.setUserTel("");
		prefs.setInt("mTip", 0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重要提示", shadowOf(tip).getTitle().toString());
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing the positive button stores mTip 1, and the second HomeActivity below relies on
		// that to show no dialog.
		assertEquals(1, prefs.getInt("mTip", 0));
		click(home, R.id.img_nearby_station);
		assertEquals("您未登录，请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), awaitStarted(home).getComponent().getClassName());

		// Clears the recorded dialogs so that the assertNull below sees only dialogs from the
		// second activity.
		ShadowAlertDialog.reset();
		user("13922220001");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(home, R.id.img_nearby_station);
		Intent map = awaitStarted(home);
		assertEquals(NearByActivity.class.getName(), map.getComponent().getClassName());
		// The changeCity extra tells the map that it was opened from the home page.
		assertEquals("homeFragment", map.getStringExtra("changeCity"));
	}

	@Test
	public void theSetPagesShowTheUsersDataAndAvatarAndRefresh() throws Exception {
		StandInServer.Account a = user("13922220002");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40 by 40 PNG lets the avatar check below recognise the server's image by its width.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		a.avatar = png.toByteArray();
		prefs.setInt("mTip", 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View mine = pageView(home, NewSetFragment.class);
		// The balance is filled in from the server's answer on a worker thread, so it is waited
		// for; the integral is then expected to be set already.
		StandIn.await(() -> "8.5".equals(text(mine, R.id.tv_balance_show)));
		assertEquals("3", text(mine, R.id.tv_integral_show));
		ImageView avatar = mine.findViewById(R.id.image_set_icon);
		StandIn.await(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40);
		mine.findViewById(R.id.lin_my_money_myself).performClick();
		Intent wallet = awaitStarted(home);
		assertEquals(BalanceActivity.class.getName(), wallet.getComponent().getClassName());
		assertEquals("8.5", wallet.getStringExtra("mBlance"));

		((ViewPager) home.findViewById(R.id.ViewPage_home)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		View settings = pageView(home, SetFragment.class);
		// After switching to page 3, the SetFragment's deposit must reach the 199 set in user().
		StandIn.await(() -> "199".equals(text(settings, R.id.tv_deposit_show)));
		// The server balance changes after the first load, so only a fresh request can show 30.
		a.balance = 30;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the page's answer cache
		((AbPullToRefreshView) settings.findViewById(R.id.pull_refresh_view_fragment_userdata)).headerRefreshing();
		// headerRefreshing only starts the reload; the second of idle time passes the refresh
		// delay before the answer is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.await(() -> "30".equals(text(settings, R.id.tv_balance_show)));
		settings.findViewById(R.id.lin_balance_rechange).performClick();
		// The recharge link passes on the refreshed balance, so a stale cached value would make
		// this 8.5.
		assertEquals("30", awaitStarted(home).getStringExtra("mBlance"));
		settings.findViewById(R.id.lin_call).performClick();
		Intent dial = awaitStarted(home);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call item opens the dialer with a fixed service number rather than placing the call.
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void rideRecordsShowTheTipWhenThereAreNoneAndTheListWhenRowsComeBack() throws Exception {
		StandInServer.Account a = user("13922220003");
		CyclingRecordActivity records = Robolectric.buildActivity(CyclingRecordActivity.class).setup().get();
		ListView list = records.findViewById(R.id.lv_query_all);
		// A new account has no rides, so the page shows the empty tip and hides the list.
		StandIn.await(() -> "暂无记录".equals(((TextView) records.findViewById(R.id.tv_query_all_tip)).getText().toString()));
		assertEquals(View.GONE, list.getVisibility());

		// Starting and ending a ride on the server creates the one record the refreshed list must
		// show.
		StandInServer.Ride ride = server.startRide(a.tel, server.bike("ELB000006"));
		server.endRide(ride);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // past xUtils' default answer cache
		((AbPullToRefreshView) records.findViewById(R.id.pull_refresh_view_fragment_query_all)).headerRefreshing();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.await(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("ELB000006", ((TextView) row.findViewById(R.id.tv_cycling_devicenum)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_cycling_bikecost)).getText().length() > 0);
		list.performItemClick(row, 0, 0);
		Intent route = awaitStarted(records);
		assertEquals(com.az.elbopenlock.MyWayActivity.class.getName(), route.getComponent().getClassName());
		// The route screen receives the ride's seqNo under the DeviceNo extra, not the bike number
		// shown in the row.
		assertEquals(ride.seqNo, route.getStringExtra("DeviceNo"));

		// A pull at the end adds the next page below the first; a pull past the last page keeps them.
		for (int i = 0; i < 10; i++) {
			// Ten more rides make 11 in all. The refresh then shows 10, which leaves exactly one
			// row for the footer load.
			server.endRide(server.startRide(a.tel, server.bike("ELB000006")));
		}
		AbPullToRefreshView pull = records.findViewById(R.id.pull_refresh_view_fragment_query_all);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		pull.headerRefreshing();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.await(() -> list.getAdapter().getCount() == 10);
		// pullUp scrolls to the list's end and drags upward, which triggers the footer load that
		// appends the eleventh row.
		StandIn.pullUp(pull, list);
		StandIn.await(() -> list.getAdapter().getCount() == 11);
		int toasts = ShadowToast.shownToastCount();
		StandIn.pullUp(pull, list);
		StandIn.await(() -> ShadowToast.shownToastCount() > toasts);
		// A footer load past the last page only shows a toast, keeping the 11 rows and the list
		// visible.
		assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void leavingTheHomePagesBeforeTheirAnswersArriveEndsTheirCallbacksAndTheLocation() throws Exception {
		user("13922220004");
		prefs.setInt("mTip", 1);
		// setup() runs the activity up to resumed, so its pages and location requests are live
		// before teardown.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		((AbPullToRefreshView) pageView(controller.get(), NewSetFragment.class)
				.findViewById(R.id.pull_refresh_view_fragment_userdata)).headerRefreshing();
		// Idling 1.1 seconds lets the refresh delay pass, so the user data request goes out before
		// the activity is destroyed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// The scan button sends the deposit check, whose answer also arrives after teardown.
		pageView(controller.get(), TwoCodeFragment.class).findViewById(R.id.image_twocode_scan).performClick();
		// The activity is destroyed while both requests are in flight; the loop below then
		// delivers their answers, and those late callbacks must not fail the test.
		controller.pause().stop().destroy();
		// The user data of 个人中心 and the scan's deposit check answer after the pages are gone.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Destroying the home screen must also remove every location listener it registered with
		// the LocationManager.
		assertTrue(shadowOf(device).getLocationUpdateListeners().isEmpty());
	}
}
