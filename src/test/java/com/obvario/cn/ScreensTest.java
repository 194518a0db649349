/*
 * Robolectric tests of the screens reached from MainActivity's tabs: booking from the order tab,
 * recharging, logging out, paying with a coupon and writing and reading an evaluation. They run
 * against AppTestSupport's member server, and price or move orders with server.shop. Activities
 * started from one another are built separately, so each test takes the started intent with
 * started() and builds the next screen from it. Results are handed back by hand with
 * receiveResult, and the screens are expected to react to the result codes 2002, 888 and 4242.
 */
package com.obvario.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvario.cn.activity.CardRechargeActivity;
import com.obvario.cn.activity.DiscountActivity;
import com.obvario.cn.activity.EvaluateActivity;
import com.obvario.cn.activity.LoginActivity;
import com.obvario.cn.activity.MainActivity;
import com.obvario.cn.activity.MoreActivity;
import com.obvario.cn.activity.OrderBookActivity;
import com.obvario.cn.activity.PayActivity;
import com.obvario.cn.activity.RechargeActivity;
import com.obvario.cn.activity.ScoreRechargeActivity;
import com.obvario.cn.bean.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

	/**
	 * Creates, starts and resumes the activity from that intent and returns it.
	 */
	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Redeems a card on CardRechargeActivity; the screen finishes only after the server's reply,
	 * and the tests then read the balance as 100.00 instead of 0.00.
	 */
	private static void recharge(String card) {
		CardRechargeActivity form = Robolectric.buildActivity(CardRechargeActivity.class).setup().get();
		set(form, R.id.card, card);
		form.findViewById(R.id.btn).performClick();
		await(() -> form.isFinishing());
	}

	/** A member's priced order, at state, opened as the order list's row shows it. */
	private MainActivity priced(String phone, String price, String state) {
		// Books one order, prices it on the server at the given state, and opens tv1 for state 1
		// or tv2 otherwise; waiting for the price also waits for that tab's reply.
		MainActivity main = booked(phone);
		server.shop(text(row(main, 0), R.id.orderid), price, price, price, "0.00", state, "已定价");
		main.findViewById(state.equals("1") ? R.id.tv1 : R.id.tv2).performClick();
		await(() -> price.equals(text(row(main, 0), R.id.price)));
		return main;
	}

	/** Chooses the coupon at that position on DiscountActivity and hands it back to the pay screen. */
	private static void coupon(PayActivity pay, int position) {
		pay.findViewById(R.id.dicount_layout).performClick();
		Intent choose = started(pay, DiscountActivity.class);
		// The pay screen passes its order price to the coupon screen as the price extra.
		assertEquals(text(pay, R.id.order_price), choose.getStringExtra("price"));
		DiscountActivity discount = build(DiscountActivity.class, choose);
		ListView coupons = (ListView) discount.findViewById(R.id.listview);
		await(() -> coupons.getAdapter().getCount() == 2);
		coupons.performItemClick(null, position, 0);
		discount.findViewById(R.id.right_text).performClick();
		// A result set on a separately built activity is not passed to the pay screen
		// automatically, so the discount screen's result intent is fed to it here.
		shadowOf(pay).receiveResult(choose, Activity.RESULT_OK, shadowOf(discount).getResultIntent());
	}

	private PayActivity pay(MainActivity main) {
		row(main, 0).findViewById(R.id.pay).performClick();
		return build(PayActivity.class, started(main, PayActivity.class));
	}

	@Test
	public void orderTabAsksForALoginThenBooksAndShowsTheOrders() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.order).performClick();
		started(main, LoginActivity.class);
		login("13800000021");
		main.findViewById(R.id.order).performClick();
		// Feeding result 2002 for the booking screen makes the main screen show the order list,
		// with tv1 visible and the order button hidden.
		shadowOf(main).receiveResult(started(main, OrderBookActivity.class), 2002, null);
		idle();
		assertTrue(main.findViewById(R.id.tv1).isShown());
		assertFalse(main.findViewById(R.id.order).isShown());
	}

	@Test
	public void rechargeShowsTheBalanceAndTheNewFigures() {
		login("13800000022");
		MainActivity main = personTab();
		main.findViewById(R.id.layout1).performClick();
		RechargeActivity recharge = build(RechargeActivity.class, started(main, RechargeActivity.class));
		await(() -> "0.00".equals(text(recharge, R.id.price)));
		assertEquals("0", text(recharge, R.id.score));
		recharge.findViewById(R.id.layout2).performClick();
		// The score shown, 0, is passed on to the score screen as the point extra.
		assertEquals("0", started(recharge, ScoreRechargeActivity.class).getStringExtra("point"));
		recharge.findViewById(R.id.layout1).performClick();
		Intent card = started(recharge, CardRechargeActivity.class);
		recharge("8801000010000001");
		// Result 888 makes the recharge screen ask for the balance again, which now reads 100.00.
		shadowOf(recharge).receiveResult(card, 888, null);
		await(() -> "100.00".equals(text(recharge, R.id.price)));
	}

	@Test
	public void moreLogsOutAndThePersonTabShowsTheNextMember() {
		login("13800000023");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.image3).performClick();
		idle();
		main.findViewById(R.id.layout4).performClick();
		Intent intent = started(main, MoreActivity.class);
		MoreActivity more = build(MoreActivity.class, intent);
		// Logging out finishes with result 4242 and clears both the stored member and the login
		// flag.
		more.findViewById(R.id.btn).performClick();
		assertTrue(more.isFinishing());
		assertEquals(4242, shadowOf(more).getResultCode());
		assertNull(app().getDto());
		assertFalse(Data.islogin);
		// Fed 4242, the main screen goes back to its guest layout; after a new login, resuming it
		// and opening the person tab shows the new member's phone and number.
		shadowOf(main).receiveResult(intent, 4242, null);
		idle();
		assertTrue(main.findViewById(R.id.order).isShown());
		assertFalse(main.findViewById(R.id.layout4).isShown());
		login("13800000027");
		controller.pause().resume();
		main.findViewById(R.id.image3).performClick();
		await(() -> "账号：13800000027".equals(text(main, R.id.phone)));
		assertEquals("会员号：" + app().getDto().getNumber(), text(main, R.id.user_num));
	}

	@Test
	public void paysWithACouponAndTheBalanceDrops() {
		MainActivity main = priced("13800000024", "60.00", "1");
		recharge("8801000010000001");
		PayActivity pay = pay(main);
		assertEquals(text(row(main, 0), R.id.orderid), text(pay, R.id.orderid));
		assertEquals("60.00", text(pay, R.id.order_price));
		coupon(pay, 1);
		// Row 1's coupon brings the 60.00 order to 40.00, so after paying the 100.00 balance reads
		// 100.00 - 40.00 = 60.00.
		assertEquals("40.00", text(pay, R.id.price));
		pay.findViewById(R.id.pay).performClick();
		await(() -> pay.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		RechargeActivity balance = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		await(() -> "60.00".equals(text(balance, R.id.price)));
	}

	@Test
	public void refusesToPayBeyondTheBalanceUntilACouponCoversThePrice() {
		PayActivity pay = pay(priced("13800000025", "3.00", "1"));
		// No recharge here, so the 0.00 balance cannot cover 3.00 and the screen stays open until
		// coupon 0 brings the price to 0.00.
		pay.findViewById(R.id.pay).performClick();
		await(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		coupon(pay, 0);
		assertEquals("0.00", text(pay, R.id.price));
		pay.findViewById(R.id.pay).performClick();
		await(() -> pay.isFinishing());
	}

	/**
	 * Reads four rows of five stars, ids image1 to image20, and writes down how many in each row
	 * use the lit drawable, giving one digit per row.
	 */
	private static String stars(Activity a) {
		StringBuilder levels = new StringBuilder();
		for (int row = 0; row < 4; row++) {
			int lit = 0;
			for (int i = 1; i <= 5; i++) {
				ImageView star = (ImageView) a.findViewById(a.getResources().getIdentifier("image" + (row * 5 + i), "id", a.getPackageName()));
				lit += shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_xiepinglun_1 ? 1 : 0;
			}
			levels.append(lit);
		}
		return levels.toString();
	}

	@Test
	public void writesThenViewsAnEvaluation() {
		MainActivity main = priced("13800000026", "30.00", "5");
		View cancelled = row(main, 0);
		server.shop(text(cancelled, R.id.orderid), "30.00", "30.00", "30.00", "0.00", "4", "已完成");
		main.findViewById(R.id.tv2).performClick();
		await(() -> "已完成".equals(text(row(main, 0), R.id.state)));
		// Drawing the completed order into the view made earlier for its previous state still
		// leaves the pay view visible.
		assertEquals(View.VISIBLE, row(main, 0, cancelled).findViewById(R.id.pay).getVisibility());
		row(main, 0).findViewById(R.id.pay).performClick();
		EvaluateActivity write = build(EvaluateActivity.class, started(main, EvaluateActivity.class));
		// image3 lights three stars in the first row, image9 is the fourth star of the second row
		// and image11 the first of the third; the untouched fourth row reads 5, giving 3415.
		write.findViewById(R.id.image3).performClick();
		write.findViewById(R.id.image9).performClick();
		write.findViewById(R.id.image11).performClick();
		assertEquals("3415", stars(write));
		set(write, R.id.content, "很干净");
		write.findViewById(R.id.btn).performClick();
		await(() -> write.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.tv2).performClick();
		// Once evaluated, the pay view's label changes and it opens EvaluateActivity with type 0,
		// which shows the saved stars and text read-only, with no submit button.
		await(() -> "查看评价".equals(text(row(main, 0), R.id.pay)));
		row(main, 0).findViewById(R.id.pay).performClick();
		Intent intent = started(main, EvaluateActivity.class);
		assertEquals(0, intent.getIntExtra("type", -1));
		EvaluateActivity view = build(EvaluateActivity.class, intent);
		// The date text fills only when the saved evaluation's reply arrives.
		await(() -> text(view, R.id.date).length() > 0);
		assertEquals("3415", stars(view));
		assertEquals("很干净", text(view, R.id.content));
		assertFalse(view.findViewById(R.id.content).isEnabled());
		assertEquals(View.GONE, view.findViewById(R.id.btn).getVisibility());
	}
}
