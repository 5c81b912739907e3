/*
 * Drives the Login, Login2, Register and FindPwd screens under Robolectric against the per-test
 * server from AppTest, checking toasts, stored preferences and the user records the server keeps.
 * Tests open screens through open(), which records them so the @After step can stop the one-second
 * countdown threads of Register and FindPwd. smsCode() asks a screen for a code and reads it back
 * from the server's "sms" data, so registration and password reset run end to end.
 * Global.wxLoginResult is cleared before every test, because a Login2 that starts with it set goes
 * straight to Main.
 */
package com.dalsavio.sport.quanjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalsavio.car.utils.Global;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTest {
	/**
	 * Every screen opened through open() in this test. JUnit makes a fresh instance per test, so
	 * the list never carries screens over from an earlier test.
	 */
	private final List<Activity> opened = new ArrayList<Activity>();

	/**
	 * Runs before each test so that no WeChat answer from an earlier test is left for Login2 to
	 * pick up; only the WeChat test sets a value.
	 */
	@Before
	public void noWeChatResult() {
		Global.wxLoginResult = "";
	}

	/** Ends the countdown thread of Register and FindPwd, which else spins until the screen is destroyed. */
	@After
	public void endCountdownThreads() throws Exception {
		for (Activity a : opened) {
			if (a instanceof Register || a instanceof FindPwd) {
				set(a, "time", Integer.MAX_VALUE);
				set(a, "tag", 1);
				// The fields are set by reflection first, then the thread is interrupted and
				// joined. join gives up after five seconds without failing the test.
				Thread t = a instanceof Register ? ((Register) a).oneSecondThread : ((FindPwd) a).oneSecondThread;
				t.interrupt();
				t.join(5000);
			}
		}
	}

	/**
	 * getDeclaredField sees only fields declared on the activity's own class, not inherited ones,
	 * so the name must be a field of Register or FindPwd itself. setAccessible lets it write a
	 * non-public field.
	 */
	private static void set(Activity a, String name, int value) throws Exception {
		Field f = a.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(a, value);
	}

	private <T extends Activity> T open(Class<T> screen) {
		// setup() runs the usual launch sequence, so the screen's start-up work has run before the
		// test touches it; the countdown test relies on oneSecondThread already existing by then.
		T a = Robolectric.buildActivity(screen).setup().get();
		opened.add(a);
		return a;
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Types the phone, asks for a code and gives the code the SMS stand-in made. */
	private String smsCode(Activity a, String phone, int button) throws Exception {
		type(a, R.id.edit_username, phone);
		click(a, button);
		// The code exists in the server data only once the screen's request has been answered,
		// which the toast signals; reading it earlier would fail.
		waitForToast("验证码已发送");
		// The server's "sms" object maps the phone number to the code it issued.
		return server.data.getJSONObject("sms").getString(phone);
	}

	private void assertOpensMain(Activity a) {
		// The screen finishes itself when it moves on; started() then takes the intent it
		// launched.
		waitFor(a::isFinishing);
		assertEquals(Main.class.getName(), started(a));
	}

	@Test
	public void guestLoginCreatesTheUserAndOpensMain() throws Exception {
		Login2 a = open(Login2.class);
		click(a, R.id.submit_youke);
		assertOpensMain(a);
		String name = prefs().getString("username", "");
		assertTrue(name.startsWith("游客"));
		assertEquals(1, prefs().getInt("is_login", 0));
		// The server keeps the guest under its generated name, with that same name as the
		// nickname.
		assertEquals(name, server.user(name).getString("nickname"));
		// Guests get user level "1", while the seeded phone user in the next test gets "3".
		assertEquals("1", prefs().getString("userlevel", ""));
	}

	@Test
	public void weChatButtonsSendTheRequestAndAWeChatResultLogsInOnResume() throws Exception {
		Login login = open(Login.class);
		// Neither WeChat button starts a screen by itself; the two assertNull checks below confirm
		// that they only send the request.
		click(login, R.id.btn_go_weixin);
		Login2 a = open(Login2.class);
		click(a, R.id.submit_weixin);
		assertNull(started(login));
		assertNull(started(a));
		// An answer set now is seen by the next Login2 to start. It logs in with the openid as
		// username and sends the head image URL to the server.
		Global.wxLoginResult = new JSONObject().put("openid", "oWx123").put("unionid", "uWx456")
				.put("headimgurl", "http://img.example/h.png").put("nickname", "微信跑友").put("sex", "1").toString();
		a = open(Login2.class);
		assertOpensMain(a);
		assertEquals("oWx123", prefs().getString("username", ""));
		assertEquals("微信跑友", prefs().getString("nickname", ""));
		assertEquals("http://img.example/h.png", server.user("oWx123").getString("userhead"));
	}

	@Test
	public void registeredPhoneLogsInWithItsPassword() {
		Login a = open(Login.class);
		type(a, R.id.userName, "13800000001");
		type(a, R.id.userPwd, "123456");
		click(a, R.id.submit);
		assertOpensMain(a);
		assertEquals("13800000001", prefs().getString("username", ""));
		// Only the MD5 of the password is stored, as computed by Global.md5.
		assertEquals(Global.md5("123456"), prefs().getString("password", ""));
		assertEquals("1", prefs().getString("userid", ""));
		// 我的 then shows the user, not 还未登录
		assertEquals("3", prefs().getString("userlevel", ""));
	}

	@Test
	public void loginErrorsAndLinks() {
		Login a = open(Login.class);
		type(a, R.id.userName, "13800000001");
		type(a, R.id.userPwd, "654321");
		click(a, R.id.submit);
		// A wrong password gives a toast and runs the shake animation on the username area.
		waitForToast("密码错误！");
		assertTrue(shadowOf((View) a.findViewById(R.id.usernamespace)).getAnimations().contains(a.shake));
		type(a, R.id.userPwd, "");
		click(a, R.id.submit);
		waitForToast("密码不能为空");
		// After the reset the count below holds only the QQ and Weibo toasts. A count of 2 means
		// each button showed one toast and neither left the screen.
		ShadowToast.reset();
		click(a, R.id.btn_go_qq);
		assertEquals("暂不支持，请尝试密码登录", ShadowToast.getTextOfLatestToast());
		click(a, R.id.btn_go_weibo);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
		click(a, R.id.btn_go_register);
		assertEquals(Register.class.getName(), started(a));
		a = open(Login.class);
		click(a, R.id.btn_go_findpwd);
		assertEquals(FindPwd.class.getName(), started(a));
	}

	@Test
	public void registerWithTheSmsCodeOpensMain() throws Exception {
		Register a = open(Register.class);
		String code = smsCode(a, "13900000009", R.id.get_shotmessages);
		Button sms = a.findViewById(R.id.get_shotmessages);
		// While the countdown runs, the button shows seconds such as "12s" and stays disabled.
		waitFor(() -> sms.getText().toString().matches("\\d+s"));
		assertFalse(sms.isEnabled());
		type(a, R.id.edit_msg_num, code);
		type(a, R.id.edit_password, "abc123");
		click(a, R.id.submit);
		assertOpensMain(a);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000009", prefs().getString("username", ""));
		JSONObject user = server.user("13900000009");
		assertEquals(Global.md5("abc123"), user.getString("password"));
		// The new record must have exactly as many fields as the seeded user 13800000001, so
		// registration writes a full row.
		assertEquals(server.user("13800000001").length(), user.length());
	}

	@Test
	public void resetPasswordThenLogIn() throws Exception {
		FindPwd a = open(FindPwd.class);
		// smsCode types the phone into the same username field that the screen submits, so the
		// code and the phone match.
		type(a, R.id.edit_msg_num, smsCode(a, "13800000002", R.id.get_shotmessage));
		type(a, R.id.edit_password, "newpass");
		click(a, R.id.submit);
		waitFor(a::isFinishing);
		assertEquals("修改成功，请登录！", ShadowToast.getTextOfLatestToast());
		// A finished reset sends the user back to Login, where the new password then works.
		assertEquals(Login.class.getName(), started(a));
		Login login = open(Login.class);
		type(login, R.id.userName, "13800000002");
		type(login, R.id.userPwd, "newpass");
		click(login, R.id.submit);
		assertOpensMain(login);
	}

	@Test
	public void registerAndResetErrors() throws Exception {
		Register a = open(Register.class);
		// Only ten digits: the code request is refused on the screen before any call to the
		// server.
		type(a, R.id.edit_username, "1380000000");
		click(a, R.id.get_shotmessages);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_username, "13900000009");
		type(a, R.id.edit_msg_num, "000000");
		// With a code but no password, the password check fires first. The progress dialog never
		// opens, so no request was sent.
		click(a, R.id.submit);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.pdialog.isShowing());
		// With a password but no code, the code check reports instead.
		type(a, R.id.edit_msg_num, "");
		type(a, R.id.edit_password, "abc123");
		click(a, R.id.submit);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_msg_num, "000000");
		click(a, R.id.submit);
		// A code the server did not issue fails and creates no user.
		waitForToast("注册失败！");
		assertNull(server.user("13900000009"));
		// A valid code for a phone that is already registered is refused and leaves the stored
		// password untouched.
		type(a, R.id.edit_msg_num, smsCode(a, "13800000001", R.id.get_shotmessages));
		click(a, R.id.submit);
		waitForToast("手机号已注册，请直接登录！");
		assertEquals(Global.md5("123456"), server.user("13800000001").getString("password"));
		// Resetting the password of a phone that has no account fails on the server and does not
		// create one.
		FindPwd f = open(FindPwd.class);
		type(f, R.id.edit_msg_num, smsCode(f, "13900000009", R.id.get_shotmessage));
		click(f, R.id.submit);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(f.pdialog.isShowing());
		type(f, R.id.edit_password, "newpass");
		click(f, R.id.submit);
		waitForToast("修改失败！");
		assertNull(server.user("13900000009"));
	}

	@Test
	public void countdownThreadsEndWithTheirScreens() throws Exception {
		// These screens are built without open(), so the @After cleanup never touches their
		// threads: only destroying the screens can end them.
		ActivityController<Register> r = Robolectric.buildActivity(Register.class).setup();
		ActivityController<FindPwd> f = Robolectric.buildActivity(FindPwd.class).setup();
		r.pause().stop().destroy();
		f.pause().stop().destroy();
		r.get().oneSecondThread.join(5000);
		f.get().oneSecondThread.join(5000);
		assertFalse(r.get().oneSecondThread.isAlive());
		assertFalse(f.get().oneSecondThread.isAlive());
	}
}
