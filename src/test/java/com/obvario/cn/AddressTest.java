/*
 * Robolectric tests of the address form and the two screens that list saved addresses, each
 * logging a member in first against the member server that AppTestSupport starts before every
 * test. They drive CreatAddressActivity, UsualAddressActivity and OrderBookActivity by clicking
 * views and by asking list adapters to build rows. They use await to run the main looper until the
 * server's replies are delivered. They check the form's order of checks, editing and deleting an
 * address, that the form's loading dialog closes when a request fails, and that a deletion on the
 * booking screen also shows on the usual-address screen.
 */
package com.obvario.cn;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.obvario.cn.activity.CreatAddressActivity;
import com.obvario.cn.activity.OrderBookActivity;
import com.obvario.cn.activity.UsualAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest extends AppTestSupport {

	@Test
	public void theFormChecksEachFieldFirst() {
		login("13800000031");
		CreatAddressActivity form = Robolectric.buildActivity(CreatAddressActivity.class).setup().get();
		// Submitting reports only the first failing check, so each click after filling one more
		// field shows the next check in order: name, phone, address, then district.
		form.findViewById(R.id.btn).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		set(form, R.id.name, "周八");
		set(form, R.id.phone, "1380000003");
		form.findViewById(R.id.btn).performClick();
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		set(form, R.id.phone, "13800000031");
		form.findViewById(R.id.btn).performClick();
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		set(form, R.id.address, "黄河路6号");
		form.findViewById(R.id.btn).performClick();
		// The district is set only through the form's pop-up, which this test never opens, so this
		// last check still fails.
		assertEquals("地区不能空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editsAndDeletesAUsualAddress() {
		login("13800000032");
		addAddress("吴九", "13800000032", "珠江路7号");
		ActivityController<UsualAddressActivity> usual = Robolectric.buildActivity(UsualAddressActivity.class).setup();
		final ListView list = (ListView) usual.get().findViewById(R.id.listview);
		// The list is filled from a reply handled on the main looper, so the adapter stays null
		// until await has idled the looper long enough.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// getView builds a fresh row for position 0, and clicking its edit view starts
		// CreatAddressActivity; started() then takes that intent from the usual screen.
		list.getAdapter().getView(0, null, list).findViewById(R.id.compile).performClick();
		// Building the form from that intent opens it on the saved address, so its address field
		// already holds the saved text.
		final CreatAddressActivity form = Robolectric.buildActivity(CreatAddressActivity.class,
				started(usual.get(), CreatAddressActivity.class)).setup().get();
		assertEquals("珠江路7号", ((TextView) form.findViewById(R.id.address)).getText().toString());
		set(form, R.id.name, "吴十");
		form.findViewById(R.id.btn).performClick();
		// The form finishes only once the server has answered the change.
		await(() -> form.isFinishing());

		// The renamed entry is looked for after the screen is paused and resumed, and await idles
		// until row 0 carries the new name.
		usual.pause().resume();
		await(() -> "吴十".equals(((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.name)).getText().toString()));
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		confirm();
		// The count reaches zero only when the deletion's reply arrives, so the success toast is
		// checked after that.
		await(() -> list.getAdapter().getCount() == 0);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFormClosesItsLoadingDialogWhenARequestFails() {
		login("13800000034");
		addAddress("王一", "13800000034", "淮河路1号");
		UsualAddressActivity usual = Robolectric.buildActivity(UsualAddressActivity.class).setup().get();
		final ListView list = (ListView) usual.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.compile).performClick();
		CreatAddressActivity edit = Robolectric.buildActivity(CreatAddressActivity.class,
				started(usual, CreatAddressActivity.class)).setup().get();
		// awaitLoadingClosed reads the most recently shown dialog, so it must follow the step that
		// showed one, here the edit form's own load.
		awaitLoadingClosed();
		CreatAddressActivity create = fillAddress("王二", "13800000034", "淮河路2号");
		// With the server stopped every later request fails, and each submit below, and the fresh
		// form's setup, must still close its loading dialog.
		server.stop();
		edit.findViewById(R.id.btn).performClick();
		awaitLoadingClosed();
		create.findViewById(R.id.btn).performClick();
		awaitLoadingClosed();
		Robolectric.buildActivity(CreatAddressActivity.class).setup();
		awaitLoadingClosed();
	}

	@Test
	public void deletesAnAddressFromTheBookingScreen() {
		login("13800000033");
		addAddress("郑一", "13800000033", "松江路1号");
		addAddress("郑二", "13800000033", "松江路2号");
		OrderBookActivity booking = Robolectric.buildActivity(OrderBookActivity.class).setup().get();
		final ListView list = (ListView) booking.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		String first = text(list.getAdapter().getView(0, null, list), R.id.address);
		// Row 1 is selected by clicking its layout and then deleted, and the check that follows
		// compares the remaining row with row 0's address text read before the deletion.
		list.getAdapter().getView(1, null, list).findViewById(R.id.layout).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
		confirm();
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals(first, text(list.getAdapter().getView(0, null, list), R.id.address));
		booking.findViewById(R.id.btn).performClick();
		await(() -> booking.isFinishing());
		// A fresh usual-address screen reads the list from the server again, so it shows whether
		// the deletion made on the booking screen was kept there.
		UsualAddressActivity usual = Robolectric.buildActivity(UsualAddressActivity.class).setup().get();
		final ListView left = (ListView) usual.findViewById(R.id.listview);
		await(() -> left.getAdapter() != null);
		assertEquals(1, left.getAdapter().getCount());
		assertEquals(first, text(left.getAdapter().getView(0, null, left), R.id.address));
	}
}
