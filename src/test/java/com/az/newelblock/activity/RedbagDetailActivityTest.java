/*
 * Tests the red-packet screen against the server. open sets an account's red-packet balance,
 * stores the phone and waits until the balance text is filled, so each test starts from a loaded
 * screen. The tests cover the withdrawal dialog with its 10 yuan floor and its Alipay and WeChat
 * choices, and the top-100 panel with its own-rank row and paging. They also cover the tab switch
 * and the link to the help screen. settle lets answers from other threads reach the main looper
 * before counts are read.
 */
package com.az.newelblock.activity;

import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static com.az.newelblock.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Red packets, started directly (nothing in the app opens the screen). */
@RunWith(RobolectricTestRunner.class)
public class RedbagDetailActivityTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
	}

	private RedbagDetailActivity open(String tel, double redbag) throws Exception {
		// redbag is the balance the screen shows in tv_accountNum.
		server.account(tel).redbag = redbag;
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setUserTel(tel);
		RedbagDetailActivity screen = Robolectric.buildActivity(RedbagDetailActivity.class).setup().get();
		TextView balance = screen.findViewById(R.id.tv_accountNum);
		StandIn.await(() -> balance.getText().length() > 0);
		return screen;
	}

	@Test
	public void withdrawingNeedsTenYuanAndAnAccountOfTheKindPicked() throws Exception {
		// 9.5 is below the 10 yuan floor, so the withdraw tap only toasts.
		RedbagDetailActivity poor = open("13666660001", 9.5);
		assertEquals("9.5", ((TextView) poor.findViewById(R.id.tv_accountNum)).getText().toString());
		click(poor, R.id.tv_getMoney);
		assertEquals("对不起，余额不足10元，无法提现", ShadowToast.getTextOfLatestToast());

		StandInServer.Account a = server.account("13666660002");
		// 12 clears the floor; the account is fetched first so its fields can be watched after the
		// withdrawal.
		RedbagDetailActivity screen = open("13666660002", 12);
		// The withdrawal dialog and the top-100 panel stay closed until the code opens them.
		assertEquals(View.GONE, screen.findViewById(R.id.ll_dialog).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_top100).getVisibility());
		click(screen, R.id.tv_getMoney);
		StandIn.await(() -> screen.findViewById(R.id.ll_dialog).getVisibility() == View.VISIBLE
				&& screen.findViewById(R.id.rl_wx).getVisibility() == View.VISIBLE);
		// An empty Alipay account is refused while Alipay is the chosen kind.
		type(screen, R.id.et_alipay, "");
		click(screen, R.id.tv_commit);
		assertEquals("支付宝账号不能为空", ShadowToast.getTextOfLatestToast());
		// Alipay is the choice shown at the start: no tap on its row is needed.
		type(screen, R.id.et_alipay, "zhou@example.com");
		click(screen, R.id.tv_commit);
		// A granted withdrawal zeroes the balance on the server and stores the Alipay account
		// typed.
		StandIn.await(() -> a.redbag == 0);
		assertEquals("zhou@example.com", a.aliPayId);
		StandIn.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提现申请已提交"));
		// Tapping the WeChat row only toasts, as no WeChat app is installed here.
		click(screen, R.id.rl_wx);
		assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());

		// WeChat picked: the hidden Alipay field may stay empty.
		StandInServer.Account wx = server.account("13666660005");
		// The WeChat open id on the account lets a WeChat withdrawal go through with no Alipay
		// text.
		wx.wxOpenId = "wx-open-id-0005";
		RedbagDetailActivity byWx = open("13666660005", 15);
		click(byWx, R.id.tv_getMoney);
		StandIn.await(() -> byWx.findViewById(R.id.ll_dialog).getVisibility() == View.VISIBLE);
		click(byWx, R.id.rl_wx);
		click(byWx, R.id.tv_commit);
		StandIn.await(() -> wx.redbag == 0);
		StandIn.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("微信"));
	}

	@Test
	public void theTop100ListsTheRankingWithTheUsersOwnRankFirst() throws Exception {
		// 50 withdrawn ranks first and 20 second, so user 13666660004 is rank 2. At least three
		// rows are expected: the own-rank row, then the two accounts.
		server.account("13666660003").redbagWithdrawn = 50;
		server.account("13666660004").redbagWithdrawn = 20;
		RedbagDetailActivity screen = open("13666660004", 0);
		click(screen, R.id.tv_topRedbag);
		RecyclerView top = screen.findViewById(R.id.rv_top100);
		StandIn.await(() -> top.getAdapter() != null && top.getAdapter().getItemCount() >= 3);
		// An exact 480x800 measure and layout make the RecyclerView attach child views, so
		// getChildAt can read the rows.
		top.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		top.layout(0, 0, 480, 800);
		TextView mine = top.getChildAt(0).findViewById(R.id.tv_top100_ranking);
		assertEquals("我的排名 2", mine.getText().toString());
		// The phone is masked: the first three and last four digits are shown, with four stars
		// between.
		assertEquals("136****0003", ((TextView) top.getChildAt(1).findViewById(R.id.tv_top100_user)).getText().toString());

		// The receive tab moves the pager to page 1.
		click(screen, R.id.tv_receive);
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
		click(screen, R.id.tv_problem);
		assertEquals(RedBagProblemActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
	}

	@Test
	public void theTop100LoadsItsNextPageOnceWhileScrollsAtItsEndRepeat() throws Exception {
		// 35 accounts, 13666661110 to 13666661144, each with 1 withdrawn, so the ranking runs past
		// one page.
		for (int i = 10; i < 45; i++) {
			server.account("136666611" + i).redbagWithdrawn = 1;
		}
		RedbagDetailActivity screen = open("13666660006", 0);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61)); // past xUtils' default answer cache
		click(screen, R.id.tv_topRedbag);
		RecyclerView top = screen.findViewById(R.id.rv_top100);
		StandIn.await(() -> top.getAdapter() != null && screen.pbLoading.getVisibility() == View.GONE);
		settle();
		// 11 rows are the own-rank row plus a first page of 10.
		assertEquals(11, top.getAdapter().getItemCount());
		// Two scrolls to the end before the next page has come: one page is asked for.
		top.scrollBy(0, 100000);
		top.scrollBy(0, -50);
		top.scrollBy(0, 100000);
		settle();
		// 21 means exactly one more page of 10 was added for the two scrolls; two requests would
		// give 31.
		assertEquals(21, top.getAdapter().getItemCount());
	}

	/** Lets the answers on their way arrive and be shown. */
	private static void settle() throws InterruptedException {
		// Idles the main looper every 20 ms for about 800 ms of real time, since answers arrive
		// from other threads.
		for (long end = System.currentTimeMillis() + 800; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
