package com.obvario.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvario.cn.activity.BaseApplication;
import com.obvario.cn.activity.CreatAddressActivity;
import com.obvario.cn.activity.LoginActivity;
import com.obvario.cn.activity.MainActivity;
import com.obvario.cn.activity.OrderBookActivity;
import com.obvario.cn.bean.Data;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.view.CustomProgressDialog;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import memberserver.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the replacement member server for each test, points the app at it, and waits for
 * Volley's replies by running the main looper.
 */
public abstract class AppTestSupport {
	protected MemberServer server;
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void startServer() throws Exception {
		server = MemberServer.start();
		HttpUrl.URL = server.url();
		Data.islogin = false;
		OrderBookActivity.selectedPosition = null;
	}

	@After
	public void stopServer() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the TextView with that id, in an activity or a view. */
	protected static String text(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The intent that from started last, checked to open that activity. */
	protected static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Types value into the EditText with that id. */
	protected static void set(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/** Confirms the dialog that is showing. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Runs the main looper until the condition holds (Volley delivers its replies there). */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the loading dialog shown last to close, as it does once its request is answered or fails. */
	protected static void awaitLoadingClosed() {
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof CustomProgressDialog);
		await(() -> !loading.isShowing());
	}

	/**
	 * Destroys a screen as the host does once it is left, so that its SMS countdown thread, which
	 * outlives it, no longer lays out its views (that could happen while the next test starts).
	 */
	protected static void close(ActivityController<?> screen) {
		screen.pause().stop().destroy();
	}

	protected static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs in through LoginActivity with the SMS code the server sent; returns the user id. */
	protected String login(final String phone) {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = screen.get();
		set(login, R.id.phone, phone);
		login.findViewById(R.id.get_code).performClick();
		await(() -> server.lastCode(phone) != null);
		set(login, R.id.code, server.lastCode(phone));
		login.findViewById(R.id.login).performClick();
		await(() -> login.isFinishing());
		close(screen);
		return app().getDto().getUserid();
	}

	/** Adds an address through CreatAddressActivity, with the first district of its pop-up. */
	protected void addAddress(String name, String phone, String address) {
		final CreatAddressActivity form = fillAddress(name, phone, address);
		form.findViewById(R.id.btn).performClick();
		await(() -> form.isFinishing());
	}

	/** Opens CreatAddressActivity and fills it in, with the first district of its pop-up. */
	protected static CreatAddressActivity fillAddress(String name, String phone, String address) {
		CreatAddressActivity form = Robolectric.buildActivity(CreatAddressActivity.class).setup().get();
		set(form, R.id.name, name);
		set(form, R.id.phone, phone);
		set(form, R.id.address, address);
		form.findViewById(R.id.address_layout).performClick();
		final ListView districts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		await(() -> districts.getAdapter() != null);
		districts.performItemClick(null, 0, 0);
		return form;
	}

	/** Books a pick-up at the selected (first) address through OrderBookActivity. */
	protected OrderBookActivity book() {
		OrderBookActivity.selectedPosition = null;
		final OrderBookActivity booking = Robolectric.buildActivity(OrderBookActivity.class).setup().get();
		await(() -> OrderBookActivity.selectedPosition != null);
		booking.findViewById(R.id.btn).performClick();
		await(() -> booking.isFinishing());
		return booking;
	}

	/** Logs a member in, books one pick-up at a new address and opens the order list. */
	protected MainActivity booked(String phone) {
		login(phone);
		addAddress("孙七", phone, "建设路5号");
		book();
		return orders();
	}

	/** Opens MainActivity's order list tab and waits for the list. */
	protected MainActivity orders() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.image2).performClick();
		idle();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
		await(() -> list.getAdapter() != null);
		return main;
	}

	/** Opens MainActivity's person tab. */
	protected MainActivity personTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.image3).performClick();
		idle();
		return main;
	}

	/** The order list's row at that position, as its adapter makes it. */
	protected static View row(MainActivity main, int position) {
		return row(main, position, null);
	}

	/** The same, drawn into convertView as the list does when it reuses a row's view. */
	protected static View row(MainActivity main, int position, View convertView) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), convertView, list);
	}

	/** The number of orders the list shows. */
	protected static int rows(MainActivity main) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
