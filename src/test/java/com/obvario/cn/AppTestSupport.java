package com.obvario.cn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.obvario.cn.activity.BaseApplication;
import com.obvario.cn.activity.LoginActivity;
import com.obvario.cn.activity.OrderBookActivity;
import com.obvario.cn.bean.Data;
import com.obvario.cn.http.HttpUrl;

import java.util.function.BooleanSupplier;

import memberserver.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the replacement member server for each test, points the app at it, and waits for
 * Volley's replies by running the main looper.
 */
public abstract class AppTestSupport {
	protected MemberServer server;

	@Before
	public void startServer() throws Exception {
		server = MemberServer.start();
		HttpUrl.URL = server.url();
		Data.islogin = false;
		OrderBookActivity.count = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (Volley delivers its replies there). */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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

	protected static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs in through LoginActivity with the SMS code the server sent; returns the user id. */
	protected String login(final String phone) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		login.findViewById(R.id.get_code).performClick();
		await(() -> server.lastCode(phone) != null);
		((EditText) login.findViewById(R.id.code)).setText(server.lastCode(phone));
		login.findViewById(R.id.login).performClick();
		await(() -> login.isFinishing());
		return app().getDto().getUserid();
	}
}
