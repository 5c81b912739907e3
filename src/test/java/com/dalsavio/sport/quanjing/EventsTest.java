/*
 * Checks the charity event screens. These are the events list with its progress, paging, sorting
 * and pull-to-refresh, an event's page, donating walked kilometres, a run that counts toward an
 * event, and the list of events the user joined. Every test starts logged in as ME. The server's
 * "saishi" rows hold the events, and its user record holds the steps and given kilometres that
 * donations are checked against. titles() waits until an XListView holds the expected rows, then
 * reads each row's title with its percentage.
 */
package com.dalsavio.sport.quanjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.dalsavio.car.db.StepDataDao;
import com.dalsavio.car.db.StepEntity;
import com.dalsavio.car.list.XListView;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends AppTest {
	/**
	 * The phone number of a seeded server user; loggedIn stores it as the username before each
	 * test.
	 */
	private static final String ME = "13800000001";

	@Before
	public void loggedIn() {
		// Welcome sets up the image loader when the app starts
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		prefs().edit().putString("username", ME).commit();
	}

	private JSONObject event(String id) {
		return server.find("saishi", "saishi_id", id);
	}

	private void mySteps(int steps) throws Exception {
		// Writes the user's step count for a fixed day into the server record; the km offered for
		// donation is derived from it.
		server.user(ME).getJSONObject("steps").put("2024-05-01", steps);
	}

	/** The rows' titles as shown, after the list's answer has arrived. */
	private String titles(Activity a, int rows) {
		XListView list = (XListView) a.findViewById(R.id.saishi_xListView);
		// An XListView adapter counts a header and a footer besides the rows. Ten rows therefore
		// mean a count of 12, with the rows at positions 1 to rows.
		waitFor(() -> list.getAdapter().getCount() == rows + 2);
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= rows; i++) {
			sb.append(((TextView) adapter.getView(i, null, list).findViewById(R.id.text_left_info)).getText()).append('|');
		}
		return sb.toString();
	}

	/**
	 * Sends down, move and up at x 10, 50 ms apart. A "to" above "from" pulls the list down; a
	 * "to" below it pushes up.
	 */
	private void pull(XListView list, float from, float to) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the button's handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eventsListShowsProgressLoadsMoreReordersAndOpensTheEvent() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		XListView list = (XListView) news.findViewById(R.id.saishi_xListView);
		String first = titles(news, 10);
		// Each title is the event name followed by its percent, which is saishi_km over the total:
		// 50 of 100 km gives 50.
		assertTrue(first, first.startsWith("关爱自闭症儿童，已完成50%|救助流浪动物，已完成37%|"));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("已完成50/100KM", ((TextView) row.findViewById(R.id.text_total_km)).getText().toString());
		assertEquals(50, ((ProgressBar) row.findViewById(R.id.bar)).getProgress());

		// 底部：再加载从第 10 行起的两行
		ListAdapter adapter = list.getAdapter();
		// The last adapter entry is the footer, and clicking it loads the next page.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		assertTrue(titles(news, 12).endsWith("|点亮留守儿童的书桌，已完成5%|为山区孩子跑一场，已完成25%|"));

		// 第二个按钮：参加人数多、已完成公里数多的在前
		news.findViewById(R.id.img_user_head2).performClick();
		assertTrue(titles(news, 10).startsWith("守护江河源头，已完成40%|城市植树接力，已完成20%|"));

		// After sorting, position 1 is event 3. The click copies its id, name, total km and type
		// into Global and builds the page URL with ME.
		list.performItemClick(null, 1, 1);
		assertEquals(ActivityJuanBu.class.getName(), started(news));
		assertEquals("3", Global.SaiShiId);
		assertEquals("守护江河源头", Global.SaiShiName);
		assertEquals("200", Global.SaiShiKM);
		assertEquals("1", Global.SaiShiType);
		assertEquals(server.url() + "/web/html/sport_juan.php?id=3&username=" + ME, Global.WebViewUrl);
	}

	@Test
	public void pullingTheHeaderDownRefreshesAndTheOtherHeaderViewOpensTheFixedPage() throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		XListView list = (XListView) news.findViewById(R.id.saishi_xListView);
		titles(news, 10);
		View header = (View) list.findViewById(R.id.xlistview_header_content).getParent();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, header.getHeight()); // 拉之前看不见头部
		// Raising event 12 to 80 km makes a refresh visible in the first title, where 50% becomes
		// 80%.
		event("12").put("saishi_km", 80);
		pull(list, 100, 110); // 没拉过头部的高度：不刷新
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(titles(news, 10).startsWith("关爱自闭症儿童，已完成50%|"));
		// A 300 px pull goes past the header and triggers a refresh; the header then collapses to
		// a height of 0 again.
		pull(list, 100, 400);
		waitFor(() -> titles(news, 10).startsWith("关爱自闭症儿童，已完成80%|"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, header.getHeight());

		news.findViewById(R.id.btn_guize).performClick();
		assertEquals(WebviewCommonActivity.class.getName(), started(news));
		// The rules button opens a fixed page URL that does not depend on Global.Host.
		assertEquals("http://www.sport-server.example/tuangou/server/web/html/qjbl_Item.php", Global.WebViewUrl);

		// Back shows a confirmation dialog instead of leaving.
		news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("你确定退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void pagingEndsWithNoMoreData() throws Exception {
		// 只留两个赛事：一页就完
		while (server.data.getJSONArray("saishi").length() > 2) {
			server.data.getJSONArray("saishi").remove(2);
		}
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		XListView list = (XListView) news.findViewById(R.id.saishi_xListView);
		titles(news, 2);
		pull(list, 500, 400); // 在底部上拉
		waitForToast("没有最新数据！");
		// Still two rows plus the header and footer: the empty page added nothing.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void eventPageShowsTheEventDonatesAndJoins() {
		Global.SaiShiId = "4";
		Global.WebViewUrl = server.url() + "/web/html/sport_juan.php?id=4&username=" + ME;
		ActivityJuanBu page = Robolectric.buildActivity(ActivityJuanBu.class).setup().get();
		assertEquals(Global.WebViewUrl, shadowOf((android.webkit.WebView) page.findViewById(R.id.webkit)).getLastLoadedUrl());
		page.findViewById(R.id.btn_pinglun).performClick();
		assertEquals(ActivityJuanBu2.class.getName(), started(page));
		page.findViewById(R.id.btn_join).performClick();
		assertEquals(CustomSaishiMapActivity.class.getName(), started(page));
		// Joining saves the event id as "juan_saishiid" and opens the map screen.
		assertEquals("4", prefs().getString("juan_saishiid", ""));
		page.findViewById(R.id.ll_back).performClick();
		assertTrue(page.isFinishing());
	}

	/**
	 * Opens the donation page for event 1 and waits until the km shown as available equals the
	 * given text.
	 */
	private ActivityJuanBu2 donate(String shown) {
		Global.SaiShiId = "1";
		Global.SaiShiName = "为山区孩子跑一场";
		Global.SaiShiKM = "120";
		ActivityJuanBu2 d = Robolectric.buildActivity(ActivityJuanBu2.class).setup().get();
		TextView mine = (TextView) d.findViewById(R.id.buy_price);
		waitFor(() -> shown.equals(mine.getText().toString()));
		assertEquals("为山区孩子跑一场", ((TextView) d.findViewById(R.id.buy_goodsname)).getText().toString());
		return d;
	}

	private void give(ActivityJuanBu2 d, String km) {
		((EditText) d.findViewById(R.id.user_send_name)).setText(km);
		d.findViewById(R.id.submit).performClick();
	}

	@Test
	public void donatingGivesMyKmToTheEvent() throws Exception {
		mySteps(10000);
		// With 10000 steps the page offers 7 km; at 7143 steps per 5 km, that is 10000 / 1428.6 =
		// 7.0.
		ActivityJuanBu2 d = donate("7");
		give(d, "5");
		// 加载中的 ProgressDialog 也是 AlertDialog：等服务器的回答
		waitFor(() -> "恭喜您捐赠成功，\n感谢您的支持！".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		confirm();
		assertTrue(d.isFinishing());
		// Event 1 goes from 30 km to 35.
		assertEquals(35, (int) event("1").getDouble("saishi_km"));
		donate("2"); // 10000 步减去捐出的 5 公里（7143 步）
	}

	@Test
	public void donationChecks() throws Exception {
		mySteps(10000);
		ActivityJuanBu2 d = donate("7");
		// 7.1 is above the 7 km on offer and is refused on the screen.
		give(d, "7.1");
		assertEquals("请捐赠小于您的总公里数", ShadowToast.getTextOfLatestToast());
		give(d, "0");
		assertEquals("捐赠总公里数应该大于0", ShadowToast.getTextOfLatestToast());
		// After the reset, the empty input has to show its own toast rather than the one left from
		// "0".
		ShadowToast.reset();
		give(d, "");
		assertEquals("捐赠总公里数应该大于0", ShadowToast.getTextOfLatestToast());
		// 页面打开后已在别处捐出 5 公里：服务器不收超过剩下的
		server.user(ME).put("km_given", 5);
		give(d, "7");
		waitForToast("捐赠失败了，请重试！");
		// The refused donation leaves event 1 at 30 km.
		assertEquals(30, (int) event("1").getDouble("saishi_km"));
	}

	@Test
	public void eventRunAddsTheRunsStepsToTheEvent() throws Exception {
		// Today's stored steps and Global.jb_stepnum both start at 1000, the base the run counts
		// from.
		new StepDataDao(app).updateCurData(new StepEntity(TimeUtil.getCurrentDate(), "1000"));
		Global.jb_stepnum = "1000";
		prefs().edit().putString("juan_saishiid", "1").commit();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS enabled, the run starts as soon as the screen opens.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		CustomSaishiMapActivity run = Robolectric.buildActivity(CustomSaishiMapActivity.class).setup().get();
		TextView title = (TextView) run.findViewById(R.id.text_left_info);
		waitFor(() -> "已完成30/120KM".equals(title.getText().toString()));
		// 30 of 120 km is 25%.
		assertEquals(25, ((ProgressBar) run.findViewById(R.id.bar)).getProgress());
		// GPS 开着：跑步开始，倒计时
		assertEquals("2", prefs().getString("jibu", ""));
		assertEquals("结束运动", ((TextView) run.findViewById(R.id.submit)).getText().toString());
		assertTrue(((TextView) run.findViewById(R.id.text_daojishi)).getText().toString().matches("[1-4]"));

		// This is 10000 steps above the start; below it shows as 7 km, with 260 in my_cariello.
		Global.jb_stepnum = "11000";
		double[] lats = { 39.9000, 39.9005, 39.9010 };
		for (double lat : lats) {
			// Each fix comes after five seconds of looper time, so the screen's timers run between
			// fixes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(116.4);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The three fixes leave two points on the first polyline.
		assertEquals(2, ((MapView) run.findViewById(R.id.map)).getMap().getPolylines().get(0).getPoints().size());
		assertEquals("7", ((TextView) run.findViewById(R.id.my_km)).getText().toString());
		assertEquals("260", ((TextView) run.findViewById(R.id.my_cariello)).getText().toString());

		run.findViewById(R.id.submit).performClick();
		assertEquals("是否确定退出赛事？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals("0", prefs().getString("jibu", ""));
		// Ending adds the run's 7 km: 37 of 120 km, and the bar shows 37 * 100 / 120 = 30.8 cut to
		// 30.
		waitFor(() -> "已完成37/120KM".equals(title.getText().toString()));
		assertEquals(30, ((ProgressBar) run.findViewById(R.id.bar)).getProgress());
		// The user is listed exactly once among event 1's joiners.
		assertEquals(new JSONArray().put(ME).toString(), event("1").getJSONArray("joiners").toString());
	}

	@Test
	public void myEventsListsTheEventsIGaveToAndOpensOne() throws Exception {
		// ME joins events 2 and 9 only; event 5 has another joiner and must not appear.
		event("2").getJSONArray("joiners").put(ME);
		event("9").getJSONArray("joiners").put(ME).put("13800000002");
		event("5").getJSONArray("joiners").put("13800000002");
		SettingSaiShi mine = Robolectric.buildActivity(SettingSaiShi.class).setup().get();
		assertEquals("为罕见病儿童奔跑，已完成20%|点亮留守儿童的书桌，已完成5%|", titles(mine, 2));
		XListView list = (XListView) mine.findViewById(R.id.saishi_xListView);
		// The first row is event 9, which has two joiners.
		assertEquals("跑步粉丝：2人", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.text_left_fensi)).getText().toString());
		// Position 2 is event 2, and the click stores its id and page URL.
		list.performItemClick(null, 2, 2);
		assertEquals(ActivityJuanBu.class.getName(), started(mine));
		assertEquals("2", Global.SaiShiId);
		assertEquals(server.url() + "/web/html/sport_juan.php?id=2&username=" + ME, Global.WebViewUrl);
	}

	@Test
	public void rowsMissingAFieldOrWithNoTotalShowAndAnEmptyRefreshEmptiesTheList() {
		// answers of another server: one row without joincount and with a total of 0, one in decimals
		server.page("/odd/", f -> "{\"tag\":1,\"list\":[{\"saishi_id\":\"1\",\"saishi_title\":\"甲\",\"saishi_km\":\"3\","
				+ "\"saishi_total_km\":\"0\"},{\"saishi_id\":\"2\",\"saishi_title\":\"乙\",\"joincount\":\"1\","
				+ "\"saishi_km\":\"12.5\",\"saishi_total_km\":\"25\"}]}");
		// A body with tag 0 is the empty answer.
		server.page("/none/", f -> "{\"tag\":0}");
		// Pointing Host at a page prefix sends every request from the screens to that handler.
		Global.Host = server.url() + "/odd";
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// A missing joincount is tolerated, a total of 0 shows 0% instead of failing, and 12.5 of
		// 25 km shows 50%.
		assertEquals("甲，已完成0%|乙，已完成50%|", titles(news, 2));
		SettingSaiShi mine = Robolectric.buildActivity(SettingSaiShi.class).setup().get();
		assertEquals("甲，已完成0%|乙，已完成50%|", titles(mine, 2));

		Global.Host = server.url() + "/none";
		// Refreshing against the empty answer clears the rows and shows the no-data toast.
		news.onRefresh();
		waitForToast("没有最新数据！");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		XListView list = (XListView) news.findViewById(R.id.saishi_xListView);
		// Only the header and footer remain.
		assertEquals(2, list.getAdapter().getCount());
		// the list draws the footer after the header, no longer the removed row
		assertNull(list.getChildAt(1).findViewById(R.id.text_left_info));
	}
}
