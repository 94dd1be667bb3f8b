/*
 * Robolectric tests of the wallet screens against the StandInServer: display of the deposit and
 * balance and the screens they lead to, deposit payment and top-up, deposit refund, the expense
 * calendar, withdrawals and paged history lists. Each test uses user() to make an account and
 * store its phone number, so every activity built afterwards acts as that account. Each test then
 * checks the server-side Account fields the screens change. PayTask answers unpaid unless a test
 * calls setPaidForTest(true); the @After method sets it back.
 */
package com.az.newelblock.activity;

import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static com.az.newelblock.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.az.newelblock.HotProblemActivity;
import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	private StandInServer server;
	private PreferenceUtil prefs;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// The deposit price the payment screen shows; the payment test expects
		// RechargePaymentActivity to display exactly "199".
		prefs.setString("mCDCodeDeposit", "199");
	}

	@After
	public void unpaid() {
		// The paid flag in PayTask is static, so without this reset a paid answer from one test
		// would carry into the next.
		PayTask.setPaidForTest(false);
	}

	/**
	 * Calling this again mid-test switches the app to the new user, since activities read the
	 * stored phone number.
	 */
	private StandInServer.Account user(String tel, double deposit, double balance) {
		StandInServer.Account a = server.account(tel);
		a.deposit = deposit;
		a.balance = balance;
		prefs.setUserTel(tel);
		return a;
	}

	@Test
	public void theWalletShowsTheDepositAndOpensTheScreensTheDepositPicks() throws Exception {
		user("13588880001", 199, 12.5);
		// The balance comes from the mBlance extra, while the deposit is fetched from the server,
		// hence the wait for it below.
		BalanceActivity wallet = Robolectric.buildActivity(BalanceActivity.class,
				new Intent().putExtra("mBlance", "12.5")).setup().get();
		TextView deposit = wallet.findViewById(R.id.tv_deposit_show_new);
		StandIn.await(() -> "199".equals(deposit.getText().toString()));
		assertEquals("12.5", ((TextView) wallet.findViewById(R.id.tv_balance_show_new)).getText().toString());
		// With a deposit paid, this button reads as a refund and opens DepositActivity; without a
		// deposit it reads "充押金" instead.
		assertEquals("退押金", ((TextView) wallet.findViewById(R.id.tv_depoistback_or_rechargedepoist)).getText().toString());
		click(wallet, R.id.tv_wallet_detail);
		assertEquals(ExpenseCalendarActivity.class.getName(), awaitStarted(wallet).getComponent().getClassName());
		click(wallet, R.id.tv_recharge_blacnce);
		assertEquals(AliPayRechargeCustomActivity.class.getName(), awaitStarted(wallet).getComponent().getClassName());
		click(wallet, R.id.lin_recharge_depoist);
		assertEquals(DepositActivity.class.getName(), awaitStarted(wallet).getComponent().getClassName());

		user("13588880002", 0, 0);
		BalanceActivity unpaid = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		StandIn.await(() -> "充押金".equals(((TextView) unpaid.findViewById(R.id.tv_depoistback_or_rechargedepoist))
				.getText().toString()));
		click(unpaid, R.id.tv_wallet_detail);
		// With no deposit the wallet detail is refused with a toast, and RechargePaymentActivity
		// is started in its place.
		assertEquals("您没有缴纳过押金，请先缴纳押金。", ShadowToast.getTextOfLatestToast());
		assertEquals(RechargePaymentActivity.class.getName(), awaitStarted(unpaid).getComponent().getClassName());
	}

	@Test
	public void payingIsUnpaidUntilATestSaysPaidThenTheServerRecordsIt() throws Exception {
		StandInServer.Account a = user("13588880003", 0, 0);
		RechargePaymentActivity deposit = Robolectric.buildActivity(RechargePaymentActivity.class).setup().get();
		assertEquals("199", ((TextView) deposit.findViewById(R.id.tv_recharge_payment)).getText().toString());
		// Paying without choosing a method gets the unpaid answer from PayTask, so the server's
		// deposit stays 0.
		click(deposit, R.id.lin_recharge_recharge_payment);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// Choosing WeChat must fail with a toast, without reaching the server.
		click(deposit, R.id.lin_weichat_payment);
		click(deposit, R.id.lin_recharge_recharge_payment);
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertEquals(0.0, a.deposit, 0);

		PayTask.setPaidForTest(true);
		click(deposit, R.id.lin_alipay_payment);
		click(deposit, R.id.lin_recharge_recharge_payment);
		// Once PayTask answers paid (resultStatus 9000), the server records the 199 deposit
		// asynchronously.
		StandIn.await(() -> a.deposit == 199);
		// What the map's reservation gates read.
		StandIn.await(() -> "199.0".equals(prefs.getString("mDepositMoney", "")));

		AliPayRechargeCustomActivity topUp = Robolectric.buildActivity(AliPayRechargeCustomActivity.class).setup().get();
		// The 50 preset followed by confirm raises the balance from 0 to 50, and it is saved to
		// prefs as "50.0".
		click(topUp, R.id.tv_recharge_price_50);
		click(topUp, R.id.img_recharge_custom);
		StandIn.await(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50.0, a.balance, 0);
		assertEquals("50.0", prefs.getString("mBalanceMoney", ""));
	}

	@Test
	public void theDepositIsRefundedAndTheCalendarListsRidesAndPaymentsApart() throws Exception {
		StandInServer.Account a = user("13588880004", 0, 0);
		DepositActivity nothingPaid = Robolectric.buildActivity(DepositActivity.class).setup().get();
		// With nothing paid, the refund is refused and the waiting dialog must be closed again.
		click(nothingPaid, R.id.tv_deposit_commint);
		StandIn.await(() -> "您没有可退还的押金".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the lookup's answer cache
		PayTask.setPaidForTest(true);
		// A fresh payment screen is paid without choosing a method, the same click that was
		// refused while unpaid.
		click(Robolectric.buildActivity(RechargePaymentActivity.class).setup().get(), R.id.lin_recharge_recharge_payment);
		StandIn.await(() -> a.deposit == 199);
		// One 10-yuan-balance ride gives the calendar one ride row and a charge record of biztype
		// 2.
		a.balance = 10;
		server.endRide(server.startRide(a.tel, server.bike("ELB000006")));

		DepositActivity refund = Robolectric.buildActivity(DepositActivity.class).setup().get();
		click(refund, R.id.tv_deposit_commint);
		// The null check is needed because the refund answer, and with it the alert, arrives
		// asynchronously.
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "押金退还成功，预计1-3个工作日原路退回"
				.equals(String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(0.0, a.deposit, 0);

		ExpenseCalendarActivity calendar = Robolectric.buildActivity(ExpenseCalendarActivity.class).setup().get();
		ListView rides = calendar.findViewById(R.id.lv_query_recharge);
		StandIn.await(() -> rides.getAdapter().getCount() == 1);
		// Switches the calendar to its payment list.
		click(calendar, R.id.tv_expensecalendar_recharge);
		ListView payments = calendar.findViewById(R.id.lv_query_expense);
		// The deposit and its refund; the ride's charge (biztype 2) is left out.
		StandIn.await(() -> payments != null && payments.getAdapter().getCount() == 2);
		click(calendar, R.id.tv_backmoney_detail);
		Intent help = awaitStarted(calendar);
		assertEquals(HotProblemActivity.class.getName(), help.getComponent().getClassName());
		// The refund help link opens HotProblemActivity, marking the topic with the data extra
		// "depositIntent".
		assertEquals("depositIntent", help.getStringExtra("data"));
	}

	@Test
	public void aWithdrawalIsCheckedInTheCodesOrderSentSignedAndListed() throws Exception {
		StandInServer.Account a = user("13588880005", 199, 30);
		// The "mMB" extra makes this a balance withdrawal; "mMD" below makes it a deposit
		// withdrawal, which needs no amount field.
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class,
				new Intent().putExtra("data", "mMB")).setup().get();
		click(withdraw, R.id.btn_commit_withdraw);
		// An empty card number is the first check, made before any other field is read.
		assertTrue(ShadowToast.showedToast("银行卡号不能为空！"));
		type(withdraw, R.id.ed_cardnum_withdraw, "6222021234567890123", R.id.ed_realname_withdraw, "孙八",
				R.id.ed_cardid_addr_withdraw, "杭州西湖支行", R.id.ed_moeny_withdraw, "20", R.id.ed_cardid_withdraw, "1234");
		click(withdraw, R.id.btn_commit_withdraw);
		// The ID number "1234" is rejected before the bad card number typed with it, so the ID is
		// checked first.
		assertEquals("输入的身份证号不正确！", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.ed_cardid_withdraw, "11010519491231002X", R.id.ed_cardnum_withdraw, "9999991234567890123");
		click(withdraw, R.id.btn_commit_withdraw);
		// A card number that starts 999999 fails the card check even with a valid ID.
		assertEquals("请输入正确的银行卡号！", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.ed_cardnum_withdraw, "6222021234567890123");
		click(withdraw, R.id.btn_commit_withdraw);
		assertEquals(UpMoneySuccessActivity.class.getName(), awaitStarted(withdraw).getComponent().getClassName());
		// Withdrawing 20 from a balance of 30 leaves 10.
		assertEquals(10.0, a.balance, 0.001);
		assertEquals(1, a.withdrawals.size());
		// Index 2 of a withdrawal record is the bank name, which must be derived from the card
		// prefix 622202.
		assertEquals("中国工商银行", a.withdrawals.get(0)[2]);

		QueryWithdrawActivity history = Robolectric.buildActivity(QueryWithdrawActivity.class).setup().get();
		ListView rows = history.findViewById(R.id.lv_querywithdraw);
		StandIn.await(() -> rows.getAdapter().getCount() == 1);

		WithdrawActivity deposit = Robolectric.buildActivity(WithdrawActivity.class,
				new Intent().putExtra("data", "mMD")).setup().get();
		type(deposit, R.id.ed_cardnum_withdraw, "6228481234567890123", R.id.ed_realname_withdraw, "孙八",
				R.id.ed_cardid_addr_withdraw, "杭州西湖支行", R.id.ed_cardid_withdraw, "11010519491231002X");
		click(deposit, R.id.btn_commit_withdraw);
		assertEquals(UpMoneySuccessActivity.class.getName(), awaitStarted(deposit).getComponent().getClassName());
		// A deposit withdrawal clears the whole 199 deposit.
		assertTrue(a.deposit == 0);
	}

	@Test
	public void aPullAtTheEndOfAListAddsTheNextPageBelowTheFirst() throws Exception {
		StandInServer.Account a = user("13588880006", 199, 50);
		// Eleven withdrawals and eleven rides make each list one row longer than the first page of
		// 10.
		for (int i = 1; i <= 11; i++) {
			// Record layout: id, card number, bank name, amount, time.
			a.withdrawals.add(new String[] { "W" + i, "6222021234567890123", "中国工商银行", "1.0", "2026-12-01 10:00:00" });
			server.endRide(server.startRide(a.tel, server.bike("ELB000006")));
		}
		QueryWithdrawActivity history = Robolectric.buildActivity(QueryWithdrawActivity.class).setup().get();
		ListView withdrawals = history.findViewById(R.id.lv_querywithdraw);
		StandIn.await(() -> withdrawals.getAdapter().getCount() == 10);
		// The pull-up on the refresh view must append page two below the first 10 rows, giving 11
		// rather than replacing them.
		StandIn.pullUp(history.findViewById(R.id.pull_refresh_view_fragment_query_withdraw), withdrawals);
		StandIn.await(() -> withdrawals.getAdapter().getCount() == 11);

		ExpenseCalendarActivity calendar = Robolectric.buildActivity(ExpenseCalendarActivity.class).setup().get();
		ListView rides = calendar.findViewById(R.id.lv_query_recharge);
		StandIn.await(() -> rides.getAdapter().getCount() == 10);
		StandIn.pullUp(calendar.findViewById(R.id.pull_refresh_view_fragment_query_recharge), rides);
		StandIn.await(() -> rides.getAdapter().getCount() == 11);
	}
}
