/*
 * Tests the real-name screen. A matching name and ID number are saved locally and on the server
 * and lead to the deposit screen. A wrong check digit is refused, and digits typed into the name
 * field are dropped.
 */
package com.az.newelblock.activity;

import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static com.az.newelblock.StandIn.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameActivityTest {
	@Test
	public void aValidNameAndIdAreStoredAndTheDepositIsNext() throws Exception {
		StandInServer server = StandIn.server();
		server.account("13722220001");
		// This first, unstarted activity only serves as a context for PreferenceUtil, so the phone
		// is stored before the second activity starts and reads it.
		RealNameActivity screen = Robolectric.buildActivity(RealNameActivity.class).get();
		PreferenceUtil prefs = PreferenceUtil.getInstance(screen);
		prefs.setUserTel("13722220001");
		screen = Robolectric.buildActivity(RealNameActivity.class).setup().get();

		// 330106199003071236 has a valid check digit. Its first 17 digits, weighted
		// 7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2, sum to 226, and 226 mod 11 is 6, which maps to
		// check digit 6.
		type(screen, R.id.ed_name_real_name, "李四", R.id.ed_carid_real_name, "330106199003071236");
		click(screen, R.id.btn_commit_real_name);
		Intent next = awaitStarted(screen);
		assertEquals(RechargePaymentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
		assertEquals("李四", prefs.getString("mFullName", ""));
		assertEquals("330106199003071236", prefs.getUserCARID(""));
		assertEquals("李四", server.account("13722220001").fullName);
	}

	@Test
	public void aWrongCheckDigitIsRefusedAndDigitsLeaveTheName() throws Exception {
		StandIn.server();
		RealNameActivity screen = Robolectric.buildActivity(RealNameActivity.class).setup().get();
		// The same ID with check digit 7 instead of 6, so the check fails; the name mixes in a
		// digit and a Latin letter.
		type(screen, R.id.ed_name_real_name, "李4四a", R.id.ed_carid_real_name, "330106199003071237");
		// Only the digit is removed from the name; the Latin letter stays.
		assertEquals("李四a", ((android.widget.EditText) screen.findViewById(R.id.ed_name_real_name)).getText().toString());
		click(screen, R.id.btn_commit_real_name);
		StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您的姓名和身份证号不符合！", ShadowToast.getTextOfLatestToast());
	}
}
