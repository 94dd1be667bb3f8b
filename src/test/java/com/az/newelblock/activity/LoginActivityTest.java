/*
 * Tests the SMS login screen against the StandInServer: the code request, the code check, where a
 * new or already named user is sent next, the network receiver and the agreement link. login() is
 * the shared flow. It reads the code that the server's SMS gateway recorded under the key tel/type
 * and returns the intent the screen starts after the commit. NetWatcher is registered on the
 * EventBus only for the length of one broadcast.
 */
package com.az.newelblock.activity;

import static com.az.newelblock.StandIn.awaitSms;
import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static com.az.newelblock.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.NetEvent;
import com.az.newelblock.utils.NetUtils;
import com.az.newelblock.utils.PreferenceUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/** Logs in with the code the stand-in sent: a new user goes on to the real-name check. */
	private Intent login(StandInServer server, String tel) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_tel_register, tel);
		click(login, R.id.getcode_btn_register);
		// AppComm.Type1 is the SMS type this request uses, and it forms part of the key under
		// which the server stores the code.
		String code = awaitSms(server, tel, AppComm.Type1);
		// Waiting for the code button to turn disabled ensures the screen has handled the send
		// before the code is typed.
		StandIn.await(() -> !login.findViewById(R.id.getcode_btn_register).isEnabled());
		type(login, R.id.ed_smscode_register, code);
		click(login, R.id.btn_commit_register);
		return awaitStarted(login);
	}

	@Test
	public void smsLoginOpensTheAccountBindsPushAndGoesToRealNameOrTheMap() throws Exception {
		StandInServer server = StandIn.server();
		Intent next = login(server, "19711110001");
		assertEquals(RealNameActivity.class.getName(), next.getComponent().getClassName());
		// The stored phone number is read through a new, unstarted activity's PreferenceUtil,
		// which shows the login kept it in preferences and not only in the screen.
		assertEquals("19711110001", PreferenceUtil.getInstance(Robolectric.buildActivity(LoginActivity.class).get())
				.getUserTel(""));
		// The push binding reaches the server separately after login, so the test waits for it on
		// the server account.
		StandIn.await(() -> !server.account("19711110001").pushId.isEmpty());

		StandInServer.Account named = server.account("13711110002");
		named.fullName = "张三";
		named.cardNumber = "11010519491231002X";
		// An account that already has a full name and card number skips the real-name check and
		// goes straight to the map.
		assertEquals(NearByActivity.class.getName(), login(server, "13711110002").getComponent().getClassName());
	}

	@Test
	public void aBadNumberOrAWrongCodeIsRefused() throws Exception {
		StandInServer server = StandIn.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_tel_register, "12345");
		click(login, R.id.getcode_btn_register);
		// A number that is not a valid mobile number is refused on the client, and no SMS is sent.
		assertEquals("请输入正确的手机号码后再尝试！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.ed_tel_register, "13711110003", R.id.ed_smscode_register, "000000");
		click(login, R.id.btn_commit_register);
		StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code must neither create the account nor open any screen.
		assertFalse(server.accounts.containsKey("13711110003"));
		assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
	}

	/** Hears the network events the receiver posts, as the login screen does. */
	public static class NetWatcher {
		/**
		 * volatile because the EventBus may deliver the event on a thread other than the test's.
		 */
		volatile NetEvent last;

		public void onEvent(NetEvent event) {
			last = event;
		}
	}

	@Test
	public void theNetworkReceiverItRegistersToastsTheConnectionStateAndPostsIt() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		NetWatcher watcher = new NetWatcher();
		EventBus.getDefault().register(watcher);
		try {
			login.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		} finally {
			EventBus.getDefault().unregister(watcher);
		}
		String toast = ShadowToast.getTextOfLatestToast();
		// Robolectric's network state decides which of the three texts appears, so any of them is
		// accepted; the posted event must then agree with NetUtils.
		org.junit.Assert.assertTrue(toast, java.util.Arrays.asList("有网络连接", "GPRS流量", "无网络连接").contains(toast));
		assertEquals(NetUtils.isNetworkConnected(login), watcher.last.isNet());
	}

	@Test
	public void theAgreementLinkShowsTheServersText() throws Exception {
		StandIn.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.lin_agree_data);
		Intent next = awaitStarted(login);
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
		TextView text = agreement.findViewById(R.id.tv_agreement_tip);
		// The agreement text is loaded from the server, so the test waits for its start.
		StandIn.await(() -> text.getText().toString().startsWith("用户协议"));
	}
}
