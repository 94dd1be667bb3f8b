/*
 * Robolectric tests that walk the help screens by clicking views and following the intents they
 * start. open and help are the building blocks: each clicks a row, builds the started activity
 * from its intent, checks that its back view finishes it, and returns a fresh copy so further rows
 * can be clicked on it. The first test covers the user guide, the problem lists beneath it and the
 * dial intent. The second covers the about page, its scan and account help, and two pages built
 * directly.
 */
package com.az.newelblock;

import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.az.elbopenlock.MyCompanyActivity;
import com.az.newelblock.activity.AboutAppActivity;
import com.az.newelblock.activity.ChangeCityActivity;
import com.az.newelblock.activity.ProblemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help pages: each row opens its page, each page goes back. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {
	/** Clicks the row, opens the screen it starts, and checks that its back arrow closes it. */
	@SuppressWarnings("unchecked")
	private static Activity open(Activity from, int row, int back) throws Exception {
		click(from, row);
		Intent next = awaitStarted(from);
		// The started class is looked up by name from the intent's component, so any activity a
		// row starts can be built; this cast is why the unchecked warning is suppressed.
		Activity page = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
				next.getComponent().getClassName()), next).setup().get();
		click(page, back);
		assertTrue(page.isFinishing());
		// The page just checked is finishing, so a second instance from the same intent is
		// returned for further clicks.
		return Robolectric.buildActivity(page.getClass(), next).setup().get();
	}

	/** Opens a help page from its row, as open does, and checks that it shows its text below the title. */
	private static Activity help(Activity from, int row, int back) throws Exception {
		Activity page = open(from, row, back);
		// A page passes only if some TextView, at any depth, holds more than 20 characters; a page
		// whose longest text has 15 fails, and the message names its class.
		assertTrue(page.getClass().getSimpleName() + " shows no text", longestText(page.getWindow().getDecorView()) > 20);
		return page;
	}

	private static int longestText(android.view.View view) {
		// Views that are not text count as 0, and each group takes the maximum over its children
		// recursively.
		int longest = view instanceof TextView ? ((TextView) view).getText().length() : 0;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				longest = Math.max(longest, longestText(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return longest;
	}

	@Test
	public void theUserGuideOpensEveryHelpPage() throws Exception {
		Activity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		for (int row : new int[] { R.id.tv_about_howtoopenlock, R.id.tv_about_depositsexplain,
				R.id.tv_about_rechargeexplain, R.id.tv_about_findnobike }) {
			// All four guide rows must lead to the same HotProblemActivity screen.
			assertEquals(HotProblemActivity.class, help(guide, row, R.id.image_back_hot_problem).getClass());
		}
		assertEquals(GetOutOfLineActivity.class, open(guide, R.id.tv_about_findbadbike, R.id.image_back_getoutofline).getClass());
		Activity all = open(guide, R.id.tv_about_allproblem, R.id.image_back_allprobelm);
		Activity order = open(all, R.id.tv_about_allproblem_order, R.id.image_back_userAllOrder);
		for (int row : new int[] { R.id.tv_aboutALL_orderKeep, R.id.tv_aboutALL_orderFind, R.id.tv_aboutALL_openLock,
				R.id.tv_aboutALL_closeLock }) {
			// The rows of one list share the back view id of the screen they open.
			help(order, row, R.id.image_back_userAllOrderstate);
		}
		Activity cost = open(all, R.id.tv_about_allproblem_deposit, R.id.image_back_userAllCost);
		for (int row : new int[] { R.id.tv_aboutALL_costWhy, R.id.tv_aboutALL_costBalance, R.id.tv_aboutALL_costCharge }) {
			help(cost, row, R.id.image_back_userAllCoststate);
		}
		Activity back = open(all, R.id.tv_about_allproblem_backbike, R.id.image_back_userAllReturn);
		for (int row : new int[] { R.id.tv_aboutALL_returnWhere, R.id.tv_aboutALL_returnHow,
				R.id.tv_aboutALL_returnRestrictions }) {
			help(back, row, R.id.image_back_userAllReturnstate);
		}
		assertEquals(MyCompanyActivity.class, help(all, R.id.tv_about_allproblem_aboutbike, R.id.image_back_mycompany).getClass());

		click(guide, R.id.tv_call_num);
		Intent dial = awaitStarted(guide);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial data must be tel: followed by the number shown, so a label of 123 requires
		// tel:123.
		assertEquals("tel:" + ((TextView) guide.findViewById(R.id.tv_call_num)).getText(), dial.getDataString());
	}

	@Test
	public void aboutTheAppAndTheScanHelpAndThePagesStartedDirectly() throws Exception {
		Activity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		// The version label must match this text exactly.
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		Activity scan = open(about, R.id.tv_about_scan_help, R.id.image_back_about_scan);
		assertEquals(ProblemActivity.class, help(scan, R.id.tv_about_scan, R.id.image_back_about_problem).getClass());
		// Only the first scan row's class is asserted; the second row is checked for its back view
		// and its text alone.
		help(scan, R.id.tv_about_scan_fail, R.id.image_back_about_problem);

		Activity account = open(about, R.id.tv_about_register_login_help, R.id.image_back_userAllAccount);
		for (int row : new int[] { R.id.tv_about_register_all, R.id.tv_about_realName_all, R.id.tv_about_changePhoneNum }) {
			assertEquals(InToRegisterActivity.class, help(account, row, R.id.image_back_userAllAccountRegister).getClass());
		}
		// ChangeCityActivity passes as long as setup does not throw.
		Robolectric.buildActivity(ChangeCityActivity.class).setup();
		Activity integral = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
		click(integral, R.id.image_back_myintegral_data);
		assertTrue(integral.isFinishing());
	}
}
