/*
 * Robolectric tests of the account screens against the test server from AppTestSupport. They cover
 * card and points recharge, the balance on the person tab, listing and choosing coupons, and the
 * loading dialog after failed requests. Each test logs in with its own phone number and drives the
 * screens by clicking views. The tests wait for replies with await instead of assuming they have
 * arrived. Toast counts, result codes and started intents are read through Robolectric shadows.
 */
package com.obvario.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvario.cn.activity.CardRechargeActivity;
import com.obvario.cn.activity.DiscountActivity;
import com.obvario.cn.activity.LoginActivity;
import com.obvario.cn.activity.MainActivity;
import com.obvario.cn.activity.RechargeActivity;
import com.obvario.cn.activity.ScoreRechargeActivity;
import com.obvario.cn.activity.UsualAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	private static void recharge(final Activity screen, String value) {
		set(screen, R.id.card, value);
		// The count is read before the click, so the wait ends on the toast this recharge causes
		// and not on an earlier one.
		final int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.btn).performClick();
		await(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void rechargesWithACardOnceAndThePersonTabShowsTheBalance() {
		login("13800000021");
		CardRechargeActivity card = Robolectric.buildActivity(CardRechargeActivity.class).setup().get();
		recharge(card, "8801000010000001");
		// 888 is the result code that RechargeActivity reloads on.
		assertEquals(888, shadowOf(card).getResultCode());
		CardRechargeActivity again = Robolectric.buildActivity(CardRechargeActivity.class).setup().get();
		// Using the same card number a second time must not succeed, so the screen stays open.
		recharge(again, "8801000010000001");
		assertFalse(again.isFinishing());

		final MainActivity main = personTab();
		assertEquals("账号：13800000021", text(main, R.id.phone));
		// The balance is awaited because the person tab loads it asynchronously; one card recharge
		// is expected to give 100.00.
		await(() -> "100.00".equals(text(main, R.id.price)));
	}

	@Test
	public void aFailedRechargeOrMemberInfoRequestClosesTheLoadingDialog() {
		login("13800000026");
		// With the server stopped, both the recharge and the member info request fail, and the
		// dialog each one shows must still close.
		server.stop();
		CardRechargeActivity card = Robolectric.buildActivity(CardRechargeActivity.class).setup().get();
		set(card, R.id.card, "8801000010000001");
		card.findViewById(R.id.btn).performClick();
		awaitLoadingClosed();
		personTab();
		awaitLoadingClosed();
	}

	@Test
	public void thePersonTabOpenedBeforeLoginWorksOnceLoggedIn() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		// Opening the person tab before login starts LoginActivity. The pause and resume after
		// logging in come before the tab's layout1 row is clicked.
		main.getCenter();
		idle();
		started(main, LoginActivity.class);
		login("13800000027");
		screen.pause().resume();
		main.findViewById(R.id.image3).performClick();
		idle();
		main.findViewById(R.id.layout1).performClick();
		started(main, RechargeActivity.class);
	}

	@Test
	public void keepsTheMemberInfoThatArrivesAfterTheAppIsLeft() {
		login("13800000028");
		CardRechargeActivity card = Robolectric.buildActivity(CardRechargeActivity.class).setup().get();
		recharge(card, "8801000010000001");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// The click, idle and close run while this thread holds the server object's monitor. The
		// await below then checks that the amount from that reply still reaches the
		// saveUserMessage preferences.
		synchronized (server) {
			screen.get().findViewById(R.id.image3).performClick();
			idle();
			close(screen);
		}
		// Mode 0 is MODE_PRIVATE, and this is the same preferences file that MoreActivity writes.
		await(() -> "100.00".equals(app().getSharedPreferences("saveUserMessage", 0).getString("amount", "")));
	}

	@Test
	public void turnsEarnedPointsIntoBalance() {
		MainActivity main = booked("13800000022");
		// Sets the booked order's prices and points and its state, after which the tv1 list is
		// expected to show a confirm button on the row.
		server.shop(text(row(main, 0), R.id.orderid),
				"150.00", "150.00", "150.00", "0.00", "3", "已取件");
		main.findViewById(R.id.tv1).performClick();
		await(() -> rows(main) == 1 && row(main, 0).findViewById(R.id.sure).getVisibility() == View.VISIBLE);
		row(main, 0).findViewById(R.id.sure).performClick();
		confirm();
		await(() -> rows(main) == 0);

		Intent intent = new Intent().putExtra("point", "150");
		ScoreRechargeActivity score = Robolectric.buildActivity(ScoreRechargeActivity.class, intent).setup().get();
		assertEquals("150", text(score, R.id.score));
		// 200 points, more than the 150 shown, are refused and the screen stays open; 100 points
		// succeed with result 888.
		recharge(score, "200");
		assertFalse(score.isFinishing());
		recharge(score, "100");
		assertEquals(888, shadowOf(score).getResultCode());
		CardRechargeActivity card = Robolectric.buildActivity(CardRechargeActivity.class).setup().get();
		recharge(card, "8801000005000001");
		final MainActivity person = personTab();
		await(() -> "51.00".equals(text(person, R.id.price)));
	}

	@Test
	public void thePersonTabListsAddressesAndCoupons() {
		login("13800000024");
		MainActivity main = personTab();
		main.findViewById(R.id.layout2).performClick();
		started(main, UsualAddressActivity.class);
		main.findViewById(R.id.layout3).performClick();
		DiscountActivity coupons = Robolectric.buildActivity(DiscountActivity.class,
				started(main, DiscountActivity.class)).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.listview);
		await(() -> list.getAdapter().getCount() == 2);
		// When opened from the person tab without "from" set to "pay", the list shows no confirm
		// text.
		assertEquals(View.GONE, coupons.findViewById(R.id.right_text).getVisibility());
	}

	@Test
	public void choosesACouponThatThePriceReaches() {
		login("13800000023");
		// These extras match the ones PayActivity sends: the order price and the current coupon
		// id.
		Intent intent = new Intent().putExtra("from", "pay").putExtra("price", "30.00").putExtra("id", "2");
		DiscountActivity coupons = Robolectric.buildActivity(DiscountActivity.class, intent).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.listview);
		await(() -> list.getAdapter().getCount() == 2);
		// Row 0 starts marked as chosen; row 1 does not.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_xuanze).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.img_xuanze).getVisibility());
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 0, 0);
		coupons.findViewById(R.id.right_text).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
		// A default of -2 tells a missing extra apart from -1, which PayActivity reads as "no
		// coupon". After clicking row 1 and then row 0, the returned postion must be 0.
		assertEquals(0, shadowOf(coupons).getResultIntent().getIntExtra("postion", -2));
	}
}
