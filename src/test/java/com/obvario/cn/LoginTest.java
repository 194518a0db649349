/*
 * Robolectric tests of the SMS-code login and of what a guest sees on the main screen, run against
 * the member server that AppTestSupport starts. A successful login goes through the shared login
 * helper, which reads the sent code from the server with lastCode. The other tests check that a
 * wrong code is refused and that the form is checked before any request is made. The last test
 * checks that the order and person tabs send a guest to LoginActivity.
 */
package com.obvario.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvario.cn.activity.LoginActivity;
import com.obvario.cn.activity.MainActivity;
import com.obvario.cn.bean.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

	@Test
	public void logsInWithTheCodeSentBySms() {
		login("13800000001");
		assertTrue(Data.islogin);
		assertEquals("13800000001", app().getDto().getPhone());
		// A member's balance reads 0.00 right after this first login.
		assertEquals("0.00", app().getDto().getAmount());
	}

	@Test
	public void refusesAWrongCode() {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = screen.get();
		set(login, R.id.phone, "13800000002");
		login.findViewById(R.id.get_code).performClick();
		// The first toast marks the reply to the code request; by then the button is counting
		// down, so its label ends with the seconds suffix.
		await(() -> ShadowToast.shownToastCount() == 1);
		assertTrue(text(login, R.id.get_code).endsWith("秒"));
		// Picks a code that differs from the one the server sent: 000000 unless that is the sent
		// code, then 111111.
		String wrong = server.lastCode("13800000002").equals("000000") ? "111111" : "000000";
		set(login, R.id.code, wrong);
		login.findViewById(R.id.login).performClick();
		// The second toast is the refusal; the screen stays open and no member is stored.
		await(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(login.isFinishing());
		assertNull(app().getDto());
		close(screen);
	}

	@Test
	public void checksTheFormBeforeAsking() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(login, R.id.phone, "1380000");
		// With the code empty, the code check fires first even though the seven-digit phone is
		// also wrong; after a code is set, both that phone and an eleven-digit number starting
		// with 2 are refused.
		login.findViewById(R.id.login).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		set(login, R.id.code, "123456");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		set(login, R.id.phone, "23800000000");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderAndPersonTabsAskForALogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a login the order button shows, and each of the two tabs starts LoginActivity
		// instead of opening.
		assertTrue(main.findViewById(R.id.order).isShown());
		main.findViewById(R.id.image2).performClick();
		started(main, LoginActivity.class);
		main.findViewById(R.id.image3).performClick();
		started(main, LoginActivity.class);
	}
}
