/*
 * Robolectric tests of scan-to-unlock: a click on the map or home screen starts CaptureActivity,
 * and scan() feeds the shadow camera one preview frame that holds a QR code. The test then checks
 * that the capture screen finished with RESULT_OK and passes its result back to the screen that
 * opened it. mapOf prepares the StandInServer account and stores its phone number in
 * PreferenceUtil before any screen is built, so the app acts as that user. With a balance the
 * server must log an Unlock command and a ride; with a zero balance the map opens the top-up
 * screen.
 */
package com.az.newelblock.activity;

import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.scantwocode.CaptureActivity;
import com.az.newelblock.utils.PreferenceUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScanUnlockTest {
	/** A camera frame (NV21) holding the bike's QR code. */
	static byte[] frameOf(String text, int width, int height) throws Exception {
		// The code's side is the frame height less 40, which leaves a 20-pixel white margin above
		// and below: a 640x480 preview gets a 440x440 code.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height - 40, height - 40);
		// NV21 stores width*height luma bytes followed by half as many chroma bytes, so 640x480
		// needs 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		// Centres the code: for 640x480 and a 440 code, left = (640-440)/2 = 100 and top =
		// (480-440)/2 = 20.
		int left = (width - code.getWidth()) / 2;
		int top = (height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Only the luma plane is written, row-major with stride width; a set module (get
				// takes column, then row) becomes black (0).
				frame[(top + y) * width + left + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return frame;
	}

	/** Scans the code with the camera screen the map opened, and hands its answer back to the map. */
	static void scan(Activity map, String text) throws Exception {
		// Precondition: the click that opens the camera has already been made on this activity.
		Intent open = awaitStarted(map);
		assertEquals(CaptureActivity.class.getName(), open.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, open).setup().get();
		// The preview size is read from the camera the activity actually opened, so the frame's
		// dimensions match what its callback expects.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The callback runs synchronously here, so decoding and finish() must already have
		// happened for the asserts that follow.
		shadowOf(camera).invokePreviewCallback(frameOf(text, size.width, size.height));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		// The result must carry extras only, with no action or data.
		assertEquals("Intent { (has extras) }", result.toString());
		// Hands the capture result to the opener together with the intent it started, as its
		// onActivityResult would get it.
		shadowOf(map).receiveResult(open, Activity.RESULT_OK, result);
	}

	/**
	 * The deposit is set to 199 and the balance to the caller's amount; the balance decides
	 * whether the scan unlocks or leads to top-up.
	 */
	private NearByActivity mapOf(StandInServer server, String tel, double balance) {
		StandInServer.Account a = server.account(tel);
		a.fullName = "钱七";
		a.cardNumber = "11010519491231002X";
		a.deposit = 199;
		a.balance = balance;
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setUserTel(tel);
		return Robolectric.buildActivity(NearByActivity.class, new Intent()).setup().get();
	}

	@Test
	public void scanningABikesCodeFromTheMapSendsTheUnlockAndStartsTheRide() throws Exception {
		StandInServer server = StandIn.server();
		NearByActivity map = mapOf(server, "13966660001", 10);
		click(map, R.id.img_scan_twoceode);
		scan(map, "http://www.bikeapp.example/BikeIndex.html?m=ELB000005");
		// The unlock answer arrives asynchronously, so the test waits for the success toast rather
		// than checking it at once.
		StandIn.await(() -> "下发开锁指令成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Bike code ELB000005 must reach the server as the lock command for device 861234500005.
		assertTrue(server.lockCommands.contains("Unlock 861234500005"));
		StandInServer.Ride ride = server.rides.get(server.rides.size() - 1);
		assertEquals("13966660001", ride.tel);
		assertEquals("1", ride.status);
		server.endRide(ride);
	}

	@Test
	public void theScanPageOfHomeUnlocksToo() throws Exception {
		StandInServer server = StandIn.server();
		// The map is built only for its side effects, the account and the stored phone number; the
		// scan is started from HomeActivity.
		mapOf(server, "13966660003", 20);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.img_use_bike);
		assertEquals(com.az.elbopenlock.UsingBikeActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
		click(home, R.id.image_twocode_scan);
		scan(home, "http://www.bikeapp.example/BikeIndex.html?m=ELB000002");
		StandIn.await(() -> "下发开锁指令成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.lockCommands.contains("Unlock 861234500002"));
		server.endRide(server.rides.get(server.rides.size() - 1));
	}

	@Test
	public void anEmptyWalletGoesToTopUpAndATooShortCodeIsRefused() throws Exception {
		StandInServer server = StandIn.server();
		NearByActivity map = mapOf(server, "13966660002", 0);
		click(map, R.id.img_scan_twoceode);
		scan(map, "http://www.bikeapp.example/BikeIndex.html?m=ELB000003");
		assertEquals(AliPayRechargeCustomActivity.class.getName(), awaitStarted(map).getComponent().getClassName());

		// Calls onActivityResult directly with a two-character result, which the map must reject
		// with a toast rather than send.
		map.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", "ab"));
		assertEquals("扫码错误，请重试！", ShadowToast.getTextOfLatestToast());
	}
}
