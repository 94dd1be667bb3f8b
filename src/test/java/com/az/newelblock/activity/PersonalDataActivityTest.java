/*
 * Tests the personal data screen and the phone-change screen it opens, against the server from
 * StandIn.server(). open creates the account with a known push id and stores phone, full name and
 * ID number locally before starting the screen, so the shown rows and the later logout can be
 * checked. The avatar test feeds activity results by hand, first a picked content URI and then a
 * cropped bitmap, and waits for the server to hold avatar bytes. The phone change reads the SMS
 * code sent to the new number and checks that the account moves to it.
 */
package com.az.newelblock.activity;

import static com.az.newelblock.StandIn.awaitSms;
import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static com.az.newelblock.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalDataActivityTest {
	private StandInServer server;
	private PreferenceUtil prefs;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	private PersonalDataActivity open(String tel) {
		// A known push id lets logout be seen clearing it on the server.
		server.account(tel).pushId = "push-" + tel;
		prefs.setUserTel(tel);
		prefs.setString("mFullName", "王五");
		prefs.setUserCARID("11010519491231002X");
		return Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
	}

	@Test
	public void showsTheDataUploadsTheCroppedAvatarAndLogsOut() throws Exception {
		PersonalDataActivity screen = open("13733330001");
		assertEquals("13733330001", ((TextView) screen.findViewById(R.id.tv_user_tel_show)).getText().toString());
		assertEquals("王五", ((TextView) screen.findViewById(R.id.tv_user_nickname_show)).getText().toString());
		assertEquals("11010519491231002X", ((TextView) screen.findViewById(R.id.tv_user_cardid_show)).getText().toString());

		click(screen, R.id.lin_change_icon);
		// The icon row first asks for a picked image, and its result must be fed before the crop
		// request appears.
		Intent pick = awaitStarted(screen);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = awaitStarted(screen);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop answer carries a 150x150 bitmap in the "data" extra, which the screen uploads
		// as the avatar.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		StandIn.await(() -> server.account("13733330001").avatar != null);
		assertTrue(server.account("13733330001").avatar.length > 0);

		// Logging out starts login, clears the stored phone and empties the push id on the server.
		click(screen, R.id.getout_app);
		assertEquals(LoginActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
		assertEquals("", prefs.getUserTel(""));
		StandIn.await(() -> server.account("13733330001").pushId.isEmpty());
	}

	@Test
	public void thePhoneRowChangesTheNumberWithACodeSentToTheNewOne() throws Exception {
		PersonalDataActivity screen = open("13733330002");
		click(screen, R.id.lin_telnum);
		Intent next = awaitStarted(screen);
		ChangeTelActivity change = Robolectric.buildActivity(ChangeTelActivity.class, next).setup().get();
		// The old number is the current one; the new number is where the code goes.
		type(change, R.id.ed_tel_change_old_tel, "13733330002", R.id.ed_tel_change_tel, "16633330003");
		click(change, R.id.getcode_btn_change_tel);
		// AppComm.Type7 is the SMS type the server records for this request, and awaitSms returns
		// the code sent under it.
		String code = awaitSms(server, "16633330003", AppComm.Type7);
		type(change, R.id.ed_smscode_change_tel, code);
		click(change, R.id.btn_change_tel);
		assertEquals(LoginActivity.class.getName(), awaitStarted(change).getComponent().getClassName());
		assertEquals("手机号更换成功，请重新登录", ShadowToast.getTextOfLatestToast());
		// The account is re-keyed from the old number to the new one, and the stored phone is
		// cleared, so the user must log in again.
		assertFalse(server.accounts.containsKey("13733330002"));
		assertTrue(server.accounts.containsKey("16633330003"));
		assertEquals("", prefs.getUserTel(""));
	}
}
