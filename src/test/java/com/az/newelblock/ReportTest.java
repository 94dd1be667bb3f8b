/*
 * Drives the two report screens under Robolectric against the shared StandInServer and checks what
 * the server's feedback list records. Each test first creates an account on the server and stores
 * the same phone number in PreferenceUtil, so the screen submits as that user. Results from the
 * scanner, album and crop screens are fed back with receiveResult on the intents the activity
 * started, in the order the screen starts them. A submission is detected by server.feedback
 * growing past a size read just before the click, because that list is shared by all tests.
 */
package com.az.newelblock;

import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static com.az.newelblock.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.az.newelblock.scantwocode.CaptureActivity;
import com.az.newelblock.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/** Reports: a wrongly parked bike with its scanned number and a photo, and a faulty bike. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	@Test
	public void aReportNeedsTheBikesNumberAndCarriesTheCroppedPhoto() throws Exception {
		StandInServer server = StandIn.server();
		server.account("13811110001");
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setUserTel("13811110001");
		ReportBikeActivity report = Robolectric.buildActivity(ReportBikeActivity.class).setup().get();
		click(report, R.id.tv_commint_report);
		// Submitting with the number field still empty is refused on the client with a toast,
		// before any scan or photo is needed.
		assertEquals("输入设备号后才可以提交", ShadowToast.getTextOfLatestToast());

		click(report, R.id.img_scan_code_report);
		Intent scan = awaitStarted(report);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner's answer comes back in the "result" extra, and the screen copies it into the
		// number field checked on the next line.
		shadowOf(report).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ELB000004"));
		assertEquals("ELB000004", ((EditText) report.findViewById(R.id.ed_code_report)).getText().toString());

		click(report, R.id.img_photo_reportBike);
		// Choosing item 0 of the photo-source dialog leads to the ACTION_GET_CONTENT album intent
		// asserted below; idling the main looper lets the dialog's handler start it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent album = awaitStarted(report);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(report).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
		// The album answer makes the screen start a crop intent, and the crop answer carries a 150
		// by 150 bitmap in the "data" extra, which becomes the photo sent with the report.
		Intent crop = awaitStarted(report);
		shadowOf(report).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		type(report, R.id.ed_conent_report, "停在盲道上");
		int before = server.feedback.size();
		click(report, R.id.tv_commint_report);
		StandIn.await(() -> server.feedback.size() > before);
		Map<String, String> kept = server.feedback.get(before);
		assertEquals("ELB000004", kept.get("deviceNo"));
		assertEquals("停在盲道上", kept.get("content"));
		// The photo entry is only checked to parse as a positive integer; its content is not
		// compared with the bitmap.
		assertTrue(Integer.parseInt(kept.get("photo")) > 0);
	}

	@Test
	public void aFaultReportCarriesThePickedFaultsAndTheNextOneStartsEmpty() throws Exception {
		StandInServer server = StandIn.server();
		server.account("13811110002");
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setUserTel("13811110002");
		GetOutOfLineActivity fault = Robolectric.buildActivity(GetOutOfLineActivity.class).setup().get();
		// Two fault icons are toggled on before the number is typed, and the first one's label is
		// expected at the start of the kept title.
		click(fault, R.id.img_bell_bad_gool);
		click(fault, R.id.img_badtyre_gool);
		type(fault, R.id.ed_pzh_gool, "ELB000001");
		int before = server.feedback.size();
		click(fault, R.id.tv_commint_gool);
		// The wait also requires the number field to be empty again after the first submit, so the
		// second report below starts from a reset form.
		StandIn.await(() -> server.feedback.size() == before + 1
				&& "".equals(((EditText) fault.findViewById(R.id.ed_pzh_gool)).getText().toString()));
		String first = server.feedback.get(before).get("title");
		assertTrue(first, first.startsWith("车铃损坏"));

		click(fault, R.id.img_badlock_gool);
		type(fault, R.id.ed_pzh_gool, "ELB000002");
		click(fault, R.id.tv_commint_gool);
		StandIn.await(() -> server.feedback.size() == before + 2);
		String second = server.feedback.get(before + 1).get("title");
		// Only the lock fault was picked this time, so the title must not carry the bell fault
		// from the first report, and it must not be empty.
		assertTrue(second, !second.contains("车铃损坏") && !second.isEmpty());
	}
}
