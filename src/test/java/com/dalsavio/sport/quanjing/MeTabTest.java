/*
 * Robolectric tests that drive the 我的 tab and the screens it opens, using the test server and
 * shared preferences inherited from AppTest. Each test first seeds state, usually by calling
 * login() for the preference keys of a signed-in user and by editing server.user(...) or
 * server.data. It then builds the screen with open(), clicks views, and waits with waitFor or
 * waitForToast for replies that arrive off the main thread. Dialog results are read through
 * dialogMessage() and accepted with confirm(). started() is compared with the class name of the
 * screen that a click should launch.
 */
package com.dalsavio.sport.quanjing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalsavio.car.setting.SelectImgActivity;
import com.dalsavio.car.setting.SetCarPhotoActivity;
import com.dalsavio.car.setting.SetMyPhotoActivity;
import com.dalsavio.car.setting.UserInfo;
import com.dalsavio.car.setting.UserSetting;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.youhui.YouHuiListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab and the screens it leads to (J25, J26, J29..J37). */
public class MeTabTest extends AppTest {
	/**
	 * The path is relative to the test working directory. png() reads its bytes to serve as upload
	 * content, the picker test turns it into a file Uri, and downloaded images are compared byte
	 * for byte against it.
	 */
	private static final String PNG = "src/main/res/drawable/ic_launcher.png";

	/** Stores a user as Login2 does. */
	private void login(String username) {
		// commit() writes synchronously, so the keys exist before the next screen reads them. The
		// level "3" is what the first test expects to see in text_jifen.
		prefs().edit().putInt("is_login", 1).putString("username", username)
				.putString("password", Global.md5("123456")).putString("nickname", "跑友小王")
				.putString("userlevel", "3").commit();
	}

	/**
	 * setup() takes the activity through create, start and resume, so the views are inflated and
	 * any work started in onResume has been posted before the test touches them.
	 */
	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This returns null while no AlertDialog is showing, including after one has been dismissed,
	 * so waitFor(() -> "...".equals(dialogMessage())) keeps polling until the dialog is really on
	 * screen.
	 */
	private String dialogMessage() {
		Dialog d = ShadowAlertDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
	}

	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button's listener posted, such as
		// preference writes or starting the next screen, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private byte[] png() throws Exception {
		return Files.readAllBytes(Paths.get(PNG));
	}

	/**
	 * The shadow of this manager records notifications by id, so tests can check that one was
	 * posted or cancelled.
	 */
	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Without a signed-in user the test sends the app to Login. With one, it clicks each of the
	 * seven buttons in turn and checks both the launched screen and, for the two web pages, the
	 * URL that is left in preferences.
	 */
	@Test
	public void meTabShowsTheUserAndOpensItsSevenTargets() {
		login("13800000001");
		SettingActivity s = open(SettingActivity.class);
		assertEquals("跑友小王", text(s, R.id.text_nickname));
		assertEquals("3", text(s, R.id.text_jifen));
		// buttons, targets and pages are parallel arrays indexed by i. For example, at i = 4
		// btn_hongbao4 must start WebviewActivity with web_url set to Global.Host +
		// "/web/html/sport_my_jiangpai.php?username=13800000001".
		int[] buttons = { R.id.btn_userinfo, R.id.btn_jifen, R.id.btn_hongbao, R.id.btn_hongbao3, R.id.btn_hongbao4,
				R.id.btn_hongbao5, R.id.btn_grsz };
		Class<?>[] targets = { UserSetting.class, SettingJiFen.class, SettingSaiShi.class, MainSportActivity.class,
				WebviewActivity.class, WebviewActivity.class, SettingPersonActivity.class };
		String[] pages = { null, null, null, null, "sport_my_jiangpai.php", "sport_fankui.php", null };
		for (int i = 0; i < buttons.length; i++) {
			s.findViewById(buttons[i]).performClick();
			assertEquals(targets[i].getName(), started(s));
			if (pages[i] != null) {
				assertEquals(Global.Host + "/web/html/" + pages[i] + "?username=13800000001",
						prefs().getString("web_url", ""));
			}
		}
	}

	/**
	 * login() is not called here, so no username is stored and the screen shows its signed-out
	 * text.
	 */
	@Test
	public void meTabWithoutAUserSaysSoSendsToLoginAndAsksBeforeExit() {
		SettingActivity s = open(SettingActivity.class);
		assertEquals("还未登录", text(s, R.id.text_nickname));
		s.findViewById(R.id.btn_userinfo).performClick();
		assertEquals(Login.class.getName(), started(s));
		// onKeyDown must return true, which consumes the back key instead of closing the screen,
		// and it must raise the exit question.
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("你确定退出吗？", dialogMessage());
	}

	@Test
	public void myKmComeFromTheServerAndTheDailyTargetIsSaved() throws Exception {
		login("13800000001");
		// This gives the user 10000 steps on the server, which the screen is expected to show as
		// "7KM". That matches 0.7 km per 1000 steps, the rate StepsTest also expects.
		server.user("13800000001").getJSONObject("steps").put("2026-11-20", 10000);
		SettingJiFen j = open(SettingJiFen.class);
		waitFor(() -> text(j, R.id.my_jifen).equals("7KM"));
		// "10" is shown while no target is saved under "run".
		assertEquals("10", text(j, R.id.my_mubiao_day));
		((EditText) j.findViewById(R.id.my_mubiao_day)).setText("5");
		j.findViewById(R.id.btn_yes).performClick();
		// The target is stored as a string under "run", the key that StepsTest sets to drive the
		// progress ring.
		assertEquals("5", prefs().getString("run", ""));
		j.findViewById(R.id.btn_guize).performClick();
		assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void settingsSwitchTheStepNotificationOpenSkinsAndSayTheVersionIsNewest() {
		// Notification 11 is posted beforehand so the test can prove that switching off cancels
		// it.
		prefs().edit().putInt("tongzhi", 1).commit();
		notifications().notify(11, new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build());
		SettingPersonActivity p = open(SettingPersonActivity.class);
		Button sw = (Button) p.findViewById(R.id.btn_tongzhi_switch);
		// getCreatedFromResId tells which drawable resource the background came from. btn_switch
		// means on and btn_switch2 means off.
		assertEquals(R.drawable.btn_switch, shadowOf(sw.getBackground()).getCreatedFromResId());
		sw.performClick();
		assertEquals(0, prefs().getInt("tongzhi", -1));
		assertNull(shadowOf(notifications()).getNotification(11));
		assertEquals(R.drawable.btn_switch2, shadowOf(sw.getBackground()).getCreatedFromResId());
		sw.performClick();
		assertEquals(1, prefs().getInt("tongzhi", -1));
		p.findViewById(R.id.btn_hongbao).performClick();
		assertEquals(SetPifu.class.getName(), started(p));
		p.findViewById(R.id.btn_hongbao3).performClick();
		assertEquals("您已经是最新版本了", dialogMessage());
	}

	@Test
	public void aConfirmedSkinIsStoredAndMarkedAfterAPullDown() throws Exception {
		SetPifu p = open(SetPifu.class);
		PullToRefreshGridView pull = (PullToRefreshGridView) p.findViewById(R.id.pull_refresh_grid);
		GridView grid = pull.getRefreshableView();
		// The server starts with three skins, and the grid lays them out in three columns.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals(3, grid.getNumColumns());
		// The view is null and both the position and the id are 1, so this picks the second skin,
		// 活力橙, which confirm() then stores under Global.PiFu_Name.
		grid.performItemClick(null, 1, 1);
		confirm();
		assertEquals("活力橙", prefs().getString(Global.PiFu_Name, ""));
		// A copy of the first skin with a new title is appended on the server, so only a reload
		// can make the grid count reach 4.
		server.data.getJSONArray("pifu").put(new JSONObject(server.data.getJSONArray("pifu").getJSONObject(0).toString())
				.put("title", "赛道红"));
		// All events share the time t and x = 50, while y goes from 20 down to 200. This 180 px
		// downward drag is what makes the grid refresh.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_UP, 200 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		waitFor(() -> grid.getAdapter().getCount() == 4);
		String[] names = new String[4];
		for (int i = 0; i < 4; i++) {
			// A null convertView makes the adapter build each cell fresh, so the names reflect the
			// reloaded data and the stored selection.
			View cell = grid.getAdapter().getView(i, null, grid);
			names[i] = ((TextView) cell.findViewById(R.id._name)).getText().toString();
		}
		// The saved skin is still marked after the reload, and the new skin comes last.
		assertArrayEquals(new String[] { "清新绿", "活力橙(已选择)", "夜跑蓝", "赛道红" }, names);
	}

	@Test
	public void profileLoadsSavesAndLogsOut() throws Exception {
		login("13800000001");
		UserSetting u = open(UserSetting.class);
		waitFor(() -> text(u, R.id.edit_nickname).equals("跑友小王"));
		// The gender and age are filled from the server profile that the screen loads.
		assertTrue(((RadioButton) u.findViewById(R.id.man)).isChecked());
		assertEquals("28", text(u, R.id.my_age));
		((EditText) u.findViewById(R.id.edit_nickname)).setText("跑友老王");
		u.findViewById(R.id.submit).performClick();
		// Saving goes through the server, so the test waits for the success dialog before checking
		// both the server copy and the local nickname.
		waitFor(() -> "资料修改成功！".equals(dialogMessage()));
		assertEquals("跑友老王", server.user("13800000001").getString("nickname"));
		assertEquals("跑友老王", prefs().getString("nickname", ""));
		u.findViewById(R.id.logout).performClick();
		confirm();
		assertEquals(Login2.class.getName(), started(u));
		// the reload one second after opening does not come to the closed screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// pdialog is the screen's own progress dialog field. It must not be showing after the
		// delayed reload.
		assertFalse(u.pdialog.isShowing());
		// Logging out leaves "0" as the stored username, and a freshly built SettingActivity must
		// then treat that as signed out.
		assertEquals("0", prefs().getString("username", ""));
		assertEquals("还未登录", text(open(SettingActivity.class), R.id.text_nickname));
	}

	@Test
	public void picturesPickedInTheThreeUploadScreensShowOnTheUsersPage() throws Exception {
		login("13800000001");
		byte[] png = png();
		UserSetting u = open(UserSetting.class);
		// buttons[i] must open screens[i], and each of those screens starts an image picker as
		// soon as it is set up.
		int[] buttons = { R.id.btn_userhead, R.id.btn_addimg, R.id.btn_addcarimg };
		Class<?>[] screens = { SelectImgActivity.class, SetCarPhotoActivity.class, SetMyPhotoActivity.class };
		for (int i = 0; i < 3; i++) {
			u.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(u).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The screen is built with the received Intent, so it gets whatever extras UserSetting
			// put on it.
			Activity a = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals("image/*", pick.getType());
			// the picker hands back a content Uri, or a file Uri for the last one
			Uri uri = Uri.fromFile(new File(PNG).getAbsoluteFile());
			// For i = 0 and 1 a content Uri is registered to stream the PNG bytes. For i = 2 the
			// file Uri set above is used unchanged.
			if (i < 2) {
				uri = Uri.parse("content://media/external/images/media/" + i);
				shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
			}
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
			// The screen finishes only after handling the picked image, so this waits for the
			// upload.
			waitFor(a::isFinishing);
		}
		// Global.UID chooses whose page UserInfo shows.
		Global.UID = "1";
		UserInfo info = open(UserInfo.class);
		waitFor(() -> text(info, R.id.edit_nickname).equals("跑友小王"));
		for (int id : new int[] { R.id.btn_userhead, R.id.photo1, R.id.img_mycar }) {
			// Clearing the field first means a URL left over from an earlier click cannot satisfy
			// the check.
			Global.drawableImgsrc = "";
			info.findViewById(id).performClick();
			assertEquals(ImageViewActivity.class.getName(), started(info));
			// Each shown image URL must serve exactly the bytes that were uploaded.
			try (InputStream in = new URL(Global.drawableImgsrc).openStream()) {
				assertArrayEquals(png, in.readAllBytes());
			}
		}
		// Only one personal photo was uploaded, so the second photo slot stays hidden.
		assertEquals(View.GONE, info.findViewById(R.id.photo2).getVisibility());
	}

	@Test
	public void aCancelledPickClosesWithoutUploading() throws Exception {
		login("13800000001");
		SetMyPhotoActivity a = open(SetMyPhotoActivity.class);
		// The cancelled result carries no data Intent, and the screen must still finish.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
		// Because nothing was uploaded, the server's carimg for the user stays empty.
		assertEquals("", server.user("13800000001").getString("carimg"));
	}

	@Test
	public void usersPageShowsProfilePhotosPostsAndFollowsAndUnfollows() throws Exception {
		login("13800000002");
		// keepUpload stores the PNG on the server, and its return value becomes user 1's only
		// photo.
		server.user("13800000001").getJSONArray("photos").put(server.keepUpload(png(), "p.png"));
		// User 13800000002, who is signed in, already follows user "1", so the button starts as
		// 已关注 and the fan count as "1".
		server.user("13800000002").getJSONArray("follows").put("1");
		Global.UID = "1";
		UserInfo info = open(UserInfo.class);
		Button follow = (Button) info.findViewById(R.id.btn_guanzhu);
		waitFor(() -> text(info, R.id.edit_nickname).equals("跑友小王") && follow.getText().equals("已关注"));
		assertEquals("每天一万步", text(info, R.id.edit_xuanyan));
		assertEquals("年龄：28", text(info, R.id.text_age));
		assertEquals("1", text(info, R.id.edit_fensi));
		assertEquals(View.VISIBLE, info.findViewById(R.id.photo1).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.photo2).getVisibility());
		ListView list = (ListView) info.findViewById(R.id.my_listview);
		// The list has two rows, and row 1 holds the post.
		assertEquals(2, list.getAdapter().getCount());
		View post = list.getAdapter().getView(1, null, list);
		assertEquals("第一次跑完十公里", ((TextView) post.findViewById(R.id.msgforumtype_nickname)).getText().toString());
		// The post time is shown as month-day hour:minute.
		assertEquals("11-20 07:30", ((TextView) post.findViewById(R.id.msgforumtype_info)).getText().toString());
		// Each click toggles following on the server. The toast, the fan count and the button text
		// must all change together, first to unfollowed and then back.
		follow.performClick();
		waitForToast("取消关注");
		waitFor(() -> text(info, R.id.edit_fensi).equals("0"));
		assertEquals("+关注", follow.getText().toString());
		follow.performClick();
		waitForToast("关注成功");
		waitFor(() -> text(info, R.id.edit_fensi).equals("1"));
		assertEquals("已关注", follow.getText().toString());
	}

	@Test
	public void aGuestIsSentToLoginAndAUserWithoutPostsIsSaidSo() {
		// No one is signed in, and user "2" has a profile but no posts.
		Global.UID = "2";
		UserInfo info = open(UserInfo.class);
		waitForToast("该用户没发过贴");
		assertEquals("晨跑阿李", text(info, R.id.edit_nickname));
		info.findViewById(R.id.btn_guanzhu).performClick();
		assertEquals(Login.class.getName(), started(info));
	}

	@Test
	public void imageViewerShowsItsPicture() throws Exception {
		// The image is served by the test server.
		Global.drawableImgsrc = server.url() + "/img/welcome1.png";
		ImageViewActivity v = open(ImageViewActivity.class);
		ImageView image = (ImageView) v.findViewById(R.id.image_view);
		// 32x32, shown at its own size (the placeholder is 48x48)
		waitFor(() -> image.getDrawable().getIntrinsicWidth() == 32);
	}

	/**
	 * push() broadcasts a message-received Intent carrying the app package as its category. The
	 * extra holds JSON with msg, type, newsid and username. For example, push(2, "13800000001")
	 * sends {"msg":"有人回复了你","type":2,"newsid":"1","username":"13800000001"}. Idling the looper
	 * delivers the broadcast before the test asserts.
	 */
	private void push(int type, String username) {
		app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
				.putExtra("cn.jpush.android.MESSAGE", "{\"msg\":\"有人回复了你\",\"type\":" + type
						+ ",\"newsid\":\"1\",\"username\":\"" + username + "\"}"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aReplyPushNotifiesAndLightsTheRedPointInMain() {
		login("13800000001");
		push(2, "13800000001");
		assertNotNull(shadowOf(notifications()).getNotification(0));
		assertEquals(1, prefs().getInt("new_msg", 0));
		Main main = open(Main.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_new_message).getVisibility());
	}

	@Test
	public void aUrlPushPostsNotification100() {
		push(3, "http://www.app-site.example/");
		assertNotNull(shadowOf(notifications()).getNotification(100));
	}

	@Test
	public void publishScreenAnimatesInToastsAndAsksBeforeExit() {
		MainSendImgVideoActivity m = open(MainSendImgVideoActivity.class);
		// The two-button panel has its animation set by the time setup() returns.
		assertNotNull(m.findViewById(R.id.twobutton).getAnimation());
		for (int id : new int[] { R.id.photoimg, R.id.carmerimg }) {
			// The toasts are reset on every pass, so each click must raise its own "发布" toast.
			ShadowToast.reset();
			m.findViewById(id).performClick();
			assertEquals("发布", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("你确定退出吗？", dialogMessage());
	}

	@Test
	public void offersScreenOpens() {
		YouHuiListActivity y = open(YouHuiListActivity.class);
		// The title is the first child of the content view.
		View title = ((android.view.ViewGroup) shadowOf(y).getContentView()).getChildAt(0);
		assertEquals("优惠", ((TextView) title).getText().toString());
	}
}
