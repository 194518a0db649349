/*
 * Robolectric tests of booking pick-ups and of the order list on MainActivity, run against the
 * member server from AppTestSupport. Most tests log in, add an address, book through
 * OrderBookActivity and then open the order list. They then change an order on the server side
 * with server.shop, so that the next list reply shows a new state or price. Some tests set the
 * default time zone so that the local hour is fixed whatever the real time is; AppTestSupport
 * restores the zone after each test. The tests also cover cancelling, confirming and sharing
 * orders, the transport steps, loading older pages with a pull-up, and a list reply that arrives
 * after its screen has been destroyed.
 */
package com.obvario.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvario.cn.activity.BookDateilsActivity;
import com.obvario.cn.activity.CreatAddressActivity;
import com.obvario.cn.activity.MainActivity;
import com.obvario.cn.activity.OrderBookActivity;
import com.obvario.cn.activity.TransportListActivity;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTestSupport {

	@Test
	public void booksAPickUpAtAnAddressDateAndTimeSlot() {
		// Local hour is utc + (41 - utc) % 24, which is 17 modulo 24 for any hour: at 10 UTC the
		// offset is 31 % 24 = 7, so GMT+7 gives 17:xx.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (41 - LocalTime.now(ZoneOffset.UTC).getHour()) % 24)); // 17:xx, today's slots start at 16:00
		login("13800000011");
		addAddress("张三", "13800000011", "中山路1号");
		OrderBookActivity booking = Robolectric.buildActivity(OrderBookActivity.class).setup().get();
		await(() -> OrderBookActivity.selectedPosition != null);
		booking.findViewById(R.id.sure_time).performClick();
		ViewGroup date = (ViewGroup) booking.findViewById(R.id.date);
		// Choosing the third day instead of today makes the slot list start from the morning,
		// which the next assertion checks.
		date.getChildAt(2).performClick();
		booking.findViewById(R.id.sure).performClick();
		String day = text(booking, R.id.sure_time);
		assertEquals(((TextView) date.getChildAt(2)).getText().toString(), day);
		assertEquals("10:00-12:00", text(booking, R.id.sure_time2));
		booking.findViewById(R.id.sure_time2).performClick();
		((ViewGroup) booking.findViewById(R.id.hour)).getChildAt(0).performClick();
		booking.findViewById(R.id.sure).performClick();
		assertEquals("10:00-12:00", text(booking, R.id.sure_time2));
		booking.findViewById(R.id.btn).performClick();
		await(() -> booking.isFinishing());
		// 2002 is the result MainActivity is fed in ScreensTest to switch to its order list.
		assertEquals(2002, shadowOf(booking).getResultCode());

		MainActivity main = orders();
		View row = row(main, 0);
		// The new order is row 0 in the waiting state, and the empty-list hint stays hidden.
		assertEquals("待处理", text(row, R.id.state));
		assertFalse(main.findViewById(R.id.tishi).isShown());
		row.findViewById(R.id.book_dateils).performClick();
		BookDateilsActivity details = Robolectric.buildActivity(BookDateilsActivity.class,
				started(main, BookDateilsActivity.class)).setup().get();
		// The details screen joins the chosen day and slot with a space.
		assertEquals(day + " 10:00-12:00", text(details, R.id.date));
		assertTrue(text(details, R.id.address).endsWith("中山路1号"));
	}

	@Test
	public void keepsTheSlotsShownWhenTheHourTurnsOnTheBookingScreen() {
		int utc = LocalTime.now(ZoneOffset.UTC).getHour();
		// Local hour is utc + (39 - utc) % 24, which is 15 modulo 24; 39 - utc is never negative
		// for hours 0 to 23.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (39 - utc) % 24)); // 15:xx, today's slots start at 14:00
		login("13800000018");
		addAddress("冯一", "13800000018", "嘉陵路1号");
		OrderBookActivity booking = Robolectric.buildActivity(OrderBookActivity.class).setup().get();
		await(() -> OrderBookActivity.selectedPosition != null);
		// The zone moves one hour later after the screen is built, and the screen is not rebuilt.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (40 - utc) % 24)); // 16:xx
		booking.findViewById(R.id.sure_time2).performClick();
		((ViewGroup) booking.findViewById(R.id.hour)).getChildAt(4).performClick();
		booking.findViewById(R.id.sure).performClick();
		assertEquals("22:00-24:00", text(booking, R.id.sure_time2));
	}

	@Test
	public void eachEmptyTabShowsItsHint() {
		login("13800000017");
		MainActivity main = orders();
		// A new member has no orders, so the first tab shows its hint, and switching to the tv2
		// tab changes the hint text and shows a second hint view.
		assertTrue(main.findViewById(R.id.tishi).isShown());
		assertEquals("洗衣服了!", text(main, R.id.tishi));
		main.findViewById(R.id.tv2).performClick();
		await(() -> "已完成的订单!".equals(text(main, R.id.tishi)));
		assertTrue(main.findViewById(R.id.tishi1).isShown());
	}

	@Test
	public void bookingWithoutAnAddressOpensTheAddressForm() {
		login("13800000012");
		OrderBookActivity booking = Robolectric.buildActivity(OrderBookActivity.class).setup().get();
		// The adapter appears once the empty address reply is in, so the submit click finds no
		// address and opens the address form instead of booking.
		await(() -> ((ListView) booking.findViewById(R.id.listview)).getAdapter() != null);
		booking.findViewById(R.id.btn).performClick();
		started(booking, CreatAddressActivity.class);
	}

	@Test
	public void cancelsAWaitingOrderButNotOneInService() {
		login("13800000013");
		addAddress("李四", "13800000013", "人民路2号");
		book();
		book();
		MainActivity main = orders();
		String inService = text(row(main, 1), R.id.orderid);
		// State 3 is set on the server only; the row on screen keeps its earlier copy while the
		// cancel request goes to the server.
		server.shop(inService, "30.00", "30.00", "30.00", "0.00", "3", "已取件");
		// Toasts from the login and bookings are counted first, so each await waits for exactly
		// one new toast.
		int toasts = ShadowToast.shownToastCount();
		row(main, 1).findViewById(R.id.cancel).performClick();
		confirm();
		await(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertTrue(!"取消成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The refused cancel leaves both rows, while cancelling the other order below shows the
		// success toast and leaves one row.
		assertEquals(2, rows(main));
		row(main, 0).findViewById(R.id.cancel).performClick();
		confirm();
		await(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(main));
	}

	@Test
	public void confirmsADeliveredOrderAndSharesItOnceDone() {
		MainActivity main = booked("13800000014");
		String id = text(row(main, 0), R.id.orderid);
		// State 7 with the delivered status makes the tv1 tab show the order as washed and
		// awaiting delivery.
		server.shop(id, "80.00", "60.00", "80.00", "10.00", "7", "已洗好，配送中");
		main.findViewById(R.id.tv1).performClick();
		await(() -> rows(main) == 1 && "已洗待配送".equals(text(row(main, 0), R.id.state)));
		row(main, 0).findViewById(R.id.sure).performClick();
		confirm();
		await(() -> "确认成功！".equals(ShadowToast.getTextOfLatestToast()));

		main.findViewById(R.id.tv2).performClick();
		await(() -> rows(main) == 1 && "已完成".equals(text(row(main, 0), R.id.state)));
		View done = row(main, 0);
		assertEquals(id, text(done, R.id.orderid));
		// On a completed order the cancel view starts a share chooser; the check only requires
		// that its text holds the order id and 30.
		done.findViewById(R.id.cancel).performClick();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("30") && text.contains(id));
	}

	@Test
	public void showsTheTransportSteps() {
		MainActivity main = booked("13800000015");
		String id = text(row(main, 0), R.id.orderid);
		server.shop(id, "20.00", "20.00", "20.00", "0.00", "3", "已取件");
		main.findViewById(R.id.tv1).performClick();
		// State 3 shows the order as in service, and its details show two table rows and two
		// transport steps.
		await(() -> rows(main) == 1 && "服务中".equals(text(row(main, 0), R.id.state)));
		row(main, 0).findViewById(R.id.book_dateils).performClick();
		BookDateilsActivity details = Robolectric.buildActivity(BookDateilsActivity.class,
				started(main, BookDateilsActivity.class)).setup().get();
		assertEquals(2, ((TableLayout) details.findViewById(R.id.tablelayout)).getChildCount());
		details.findViewById(R.id.layout).performClick();
		TransportListActivity list = Robolectric.buildActivity(TransportListActivity.class,
				started(details, TransportListActivity.class)).setup().get();
		assertEquals(2, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void theListClosesItsLoadingDialogWhenItFails() {
		login("13800000019");
		MainActivity main = orders();
		// With the server stopped, the tab's list request fails, and the loading dialog it showed
		// must still close.
		server.stop();
		main.findViewById(R.id.tv2).performClick();
		awaitLoadingClosed();
	}

	@Test
	public void takesTheListThatArrivesAfterTheAppIsLeft() {
		login("13800000010");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list;
		// The tab click, the idle and the screen's destruction all run while this thread holds the
		// server object's lock; await then checks that the list still gets its adapter after the
		// screen is gone.
		synchronized (server) {
			screen.get().findViewById(R.id.image2).performClick();
			idle();
			list = ((PullToRefreshListView) screen.get().findViewById(R.id.listview)).getRefreshableView();
			close(screen);
		}
		await(() -> list.getAdapter() != null);
	}

	/** Scrolls the order list to its end and pulls it up with a finger. */
	private static void pullUp(MainActivity main) {
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.listview);
		// Selecting the second-to-last item scrolls to the end, and idling one second lets the
		// scroll settle before the drag.
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// One press at y 300, moves up to y 0 in steps of 20, then a release, all stamped with the
		// same time: an upward drag of 300 pixels.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 280; y >= 0; y -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	@Test
	public void loadsOlderOrdersTenAtATime() {
		login("13800000016");
		addAddress("钱一", "13800000016", "黄山路8号");
		for (int i = 0; i < 12; i++) {
			book();
		}
		MainActivity main = orders();
		// Twelve bookings give a first page of ten rows; the pull-up loads the remaining two.
		assertEquals(10, rows(main));
		String tenth = text(row(main, 9), R.id.orderid);
		pullUp(main);
		await(() -> rows(main) == 12);
		// The tenth row keeps its order id, so the older page is added after the rows already
		// shown.
		assertEquals(tenth, text(row(main, 9), R.id.orderid));
		// After the last page the list takes PULL_FROM_START mode, so pulling up no longer loads.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START,
				((PullToRefreshListView) main.findViewById(R.id.listview)).getMode());
	}
}
