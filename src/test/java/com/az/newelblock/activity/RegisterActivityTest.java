/*
 * Tests registration and password reset against the server, each driven by the SMS code the server
 * records for the number. Registration refuses differing passwords, then starts the real-name
 * check with the new phone in edTelReStr, and that check stores the full name on the new account.
 * Reset stores the MD5 of the new password, as computed by MyMD5.
 */
package com.az.newelblock.activity;

import static com.az.newelblock.StandIn.awaitSms;
import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static com.az.newelblock.StandIn.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.MyMD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Register and reset password, started directly (nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	@Test
	public void registerChecksTheCodeThenGoesToTheRealNameCheck() throws Exception {
		StandInServer server = StandIn.server();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.ed_tel_register, "17844440001");
		click(register, R.id.getcode_btn_register);
		// AppComm.Type1 is the SMS type for registering; awaitSms returns the code sent to this
		// number under it.
		String code = awaitSms(server, "17844440001", AppComm.Type1);
		type(register, R.id.ed_smscode_register, code, R.id.ed_pwd_register, "abc123", R.id.ed_re_pwd_register, "abc124");
		click(register, R.id.btn_commit_register);
		// The mismatch is caught on the screen before the account is made.
		assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());

		type(register, R.id.ed_re_pwd_register, "abc123");
		click(register, R.id.btn_commit_register);
		Intent next = awaitStarted(register);
		assertEquals(RealNameActivity.class.getName(), next.getComponent().getClassName());
		// The phone travels to the next screen under this extra key.
		assertEquals("17844440001", next.getStringExtra("edTelReStr"));
		// The new user's real name is checked under the phone just registered.
		RealNameActivity realName = Robolectric.buildActivity(RealNameActivity.class, next).setup().get();
		type(realName, R.id.ed_name_real_name, "李四", R.id.ed_carid_real_name, "330106199003071236");
		click(realName, R.id.btn_commit_real_name);
		StandIn.await(() -> "李四".equals(server.account("17844440001").fullName));
	}

	@Test
	public void resetPasswordStoresTheMd5OfTheNewOne() throws Exception {
		StandInServer server = StandIn.server();
		server.account("14744440002");
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(forget, R.id.ed_tel_forget, "14744440002");
		click(forget, R.id.getcode_btn_forget);
		// A reset uses SMS type AppComm.Type2.
		String code = awaitSms(server, "14744440002", AppComm.Type2);
		type(forget, R.id.ed_smscode_forget, code, R.id.ed_pwd_forget, "new-pass", R.id.ed_re_pwd_forget, "new-pass");
		click(forget, R.id.btn_commit_forget);
		// Waits for a non-empty password, then requires it to equal the MD5 of the typed text, not
		// the text itself.
		StandIn.await(() -> !server.account("14744440002").password.isEmpty());
		assertEquals(MyMD5.md5("new-pass"), server.account("14744440002").password);
	}
}
