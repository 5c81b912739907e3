/*
 * Covers the discovery tab and the pages it leads to: the web page each screen loads, how their
 * WebViewClients route links to native screens, the article and fan-area comment and post flows,
 * search and QR scanning. route() hands a URL straight to the client and reads the started intent.
 * The state a route leaves behind is checked afterwards: Global.WebViewUrl, Global.FID,
 * Global.Faxian_tag and the stored "web_url". List rows are read by asking the adapter for a fresh
 * view at a position; lists with a header and footer hold their rows from position 1.
 */
package com.dalsavio.sport.quanjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavio.car.forum.SendArticle;
import com.dalsavio.car.utils.Global;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class DiscoverTest extends AppTest {

	@Before
	public void imageLoader() {
		// Welcome 等先开的页面已初始化 ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
	}

	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * The last URL the screen's WebView was asked to load, read from its shadow.
	 */
	private String loaded(Activity a, int web) {
		return shadowOf((WebView) a.findViewById(web)).getLastLoadedUrl();
	}

	/** Hands the link to the screen's WebViewClient; the screen it opened. */
	private String route(Activity a, int web, String url) {
		WebView view = a.findViewById(web);
		// The client must claim the link by returning true; a link left to the WebView fails here.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		return started(a);
	}

	/** A download link goes to a view intent. */
	private void assertViewsApk(Activity a, int web) {
		WebView view = a.findViewById(web);
		// The return value is not checked here; only the view intent for the .apk link matters.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://dl.example/app.apk");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(Uri.parse("http://dl.example/app.apk"), next.getData());
	}

	private static String tag(String category) throws Exception {
		// The category is URL-encoded as UTF-8, so the screens receive it in percent-encoded form
		// inside the tag parameter.
		return Global.Host + "/web/html/tag_detaillist.php?tag=" + URLEncoder.encode(category, "UTF-8");
	}

	private static String text(ListView lv, int position, int id) {
		// getView with a null convertView inflates a new row, so the text is what the adapter
		// would show at that position, whether or not the row is on screen.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	private void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void discoverTabLoadsItsPageAndOpensArticlesSearchAndScan() {
		MainFaxian f = open(MainFaxian.class);
		// With no username stored, the page is requested with username=0.
		assertEquals(Global.Host + "/web/html/sport_faxian.php?username=0", loaded(f, R.id.webview_faxian));
		String article = Global.Host + "/qj_faxian_info.php?id=6";
		// An article link opens NewsInfo. It leaves the full URL in Global.WebViewUrl and the id
		// parameter, here "6", in Global.FID.
		assertEquals(NewsInfo.class.getName(), route(f, R.id.webview_faxian, article));
		assertEquals(article, Global.WebViewUrl);
		assertEquals("6", Global.FID);
		f.findViewById(R.id.btn_search).performClick();
		assertEquals(SearchActivity.class.getName(), started(f));
		f.findViewById(R.id.btn_erweima).performClick();
		Intent scan = shadowOf(f).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		String page = Global.Host + "/web/html/sport_saishi.php?id=2";
		// The scanner's answer comes back as the "result" extra, and the screen opens it in
		// WebviewCommonActivity.
		shadowOf(f).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", page));
		assertEquals(WebviewCommonActivity.class.getName(), started(f));
		assertEquals(page, Global.WebViewUrl);
	}

	@Test
	public void discoverRoutesEachCategoryAndDownloads() throws Exception {
		// The stored username shows up in the fan-area URL that is saved below.
		prefs().edit().putString("username", "13800000001").commit();
		MainFaxian f = open(MainFaxian.class);
		for (String category : new String[] { "善心企业家", "善跑明星团", "援助对象" }) {
			assertEquals(ForumListActivity.class.getName(), route(f, R.id.webview_faxian, tag(category)));
			// Faxian_tag is checked with contains, since it may hold a whole link, as in the next
			// test.
			assertTrue(Global.Faxian_tag.contains(category));
		}
		// The fan-area category opens its own list instead of ForumListActivity and stores its
		// page URL, with the username, in "web_url".
		assertEquals(FxFsListActivity.class.getName(), route(f, R.id.webview_faxian, tag("粉丝专区")));
		assertEquals(Global.Host + "/web/html/sport_fx_fs_main.php?username=13800000001",
				prefs().getString("web_url", ""));
		assertViewsApk(f, R.id.webview_faxian);
	}

	@Test
	public void categoryListShowsItsItemsAndOpensTheArticle() throws Exception {
		// The decoded link is stored whole, yet the list screen shows only the category name as
		// its title.
		Global.Faxian_tag = java.net.URLDecoder.decode(tag("援助对象"), "UTF-8");
		ForumListActivity list = open(ForumListActivity.class);
		assertEquals("援助对象", ((TextView) list.findViewById(R.id.tv_category_title)).getText().toString());
		ListView lv = list.findViewById(R.id.faxian_xListView);
		// Four entries are the header, two rows and the footer, so the rows sit at positions 1 and
		// 2.
		waitFor(() -> lv.getCount() == 4);
		assertEquals("高原孩子的图书角", text(lv, 1, R.id.faxian_title));
		assertEquals("山区小学的新操场", text(lv, 2, R.id.faxian_title));
		// Clicking position 2 opens the second row, article 5.
		lv.performItemClick(null, 2, 0);
		assertEquals(NewsInfo.class.getName(), started(list));
		assertEquals(Global.Host + "/qj_faxian_info.php?id=5", Global.WebViewUrl);
	}

	@Test
	public void articleSendsACommentThatTheCommentListShows() {
		// Logged in as user 1, so the send button posts the comment.
		prefs().edit().putString("userid", "1").putInt("is_login", 1).commit();
		Global.FID = "3";
		Global.WebViewUrl = Global.Host + "/qj_faxian_info.php?id=3";
		NewsInfo info = open(NewsInfo.class);
		assertEquals(Global.WebViewUrl, loaded(info, R.id.webview_faxian_info));
		type(info, R.id.et_send_comment, "跑得真好，加油");
		info.findViewById(R.id.btn_send_comment).performClick();
		waitForToast("评论成功！");
		info.findViewById(R.id.btn_pinglun).performClick();
		assertEquals(NewsComment.class.getName(), started(info));
		NewsComment comments = open(NewsComment.class);
		ListView lv = comments.findViewById(R.id.saishi_xListView);
		// Three entries are the header, the comment just sent and the footer. The row shows the
		// nickname the server holds for user 1, and "3" in the text_shouzhudx field.
		waitFor(() -> lv.getCount() == 3);
		assertEquals("跑得真好，加油", text(lv, 1, R.id.text_left_info));
		assertEquals("跑友小王", text(lv, 1, R.id.text_nickname));
		assertEquals("3", text(lv, 1, R.id.text_shouzhudx));
	}

	@Test
	public void commentListLoadsTheNextPageFromTheRowsHeld() throws Exception {
		synchronized (server) {
			for (int i = 1; i <= 11; i++) {
				server.data.getJSONArray("comments").put(new JSONObject().put("id", "" + i).put("user_id", "2")
						.put("comment_info", "第" + i + "条").put("comment_target", "").put("comment_news_id", "4"));
			}
		}
		Global.FID = "4";
		NewsComment comments = open(NewsComment.class);
		ListView lv = comments.findViewById(R.id.saishi_xListView);
		// Twelve entries: the first page holds ten of the eleven comments, plus the header and
		// footer.
		waitFor(() -> lv.getCount() == 12);
		comments.onLoadMore();
		// onLoadMore asks for the page after the ten rows already held and gets the one remaining
		// comment, "第1条", at position 11.
		waitFor(() -> lv.getCount() == 13);
		assertEquals("第1条", text(lv, 11, R.id.text_left_info));
		comments.onLoadMore();
		// A third request finds nothing and only shows the no-data toast.
		waitForToast("没有最新数据！");
	}

	@Test
	public void articlePagesRouteLinksAndSendGuestsToRegister() throws Exception {
		// Both screens load their page from "web_url", so it is stored before they are built.
		prefs().edit().putString("web_url", Global.Host + "/web/html/sport_fx_fs_item.php?id=1").commit();
		Activity[] screens = { open(NewsInfo.class), open(Fs_Forum_Comment.class) };
		for (Activity a : screens) {
			assertEquals(ForumListActivity.class.getName(), route(a, R.id.webview_faxian_info, tag("援助对象")));
			assertTrue(Global.Faxian_tag.contains("援助对象"));
			// Each screen gets a distinct link through its class name, so the saved "web_url"
			// shows which route stored it.
			String other = Global.Host + "/web/html/sport_link.php?from=" + a.getLocalClassName();
			assertEquals(WebviewActivity.class.getName(), route(a, R.id.webview_faxian_info, other));
			assertEquals(other, prefs().getString("web_url", ""));
			assertViewsApk(a, R.id.webview_faxian_info);
		}
		// No login is stored in this test, so the comment button sends the guest to Register.
		screens[0].findViewById(R.id.btn_pinglun).performClick();
		assertEquals(Register.class.getName(), started(screens[0]));
	}

	@Test
	public void fanAreaPostReachesTheServer() throws Exception {
		String page = Global.Host + "/web/html/sport_fx_fs_main.php?username=0";
		prefs().edit().putString("web_url", page).commit();
		FxFsListActivity fs = open(FxFsListActivity.class);
		assertEquals(page, loaded(fs, R.id.webkit));
		// Without a stored username, posting leads to Login; once a username is stored, the same
		// button opens SendArticle.
		fs.findViewById(R.id.btn_submit).performClick();
		assertEquals(Login.class.getName(), started(fs));
		prefs().edit().putString("username", "13800000001").commit();
		fs.findViewById(R.id.btn_submit).performClick();
		assertEquals(SendArticle.class.getName(), started(fs));
		SendArticle send = open(SendArticle.class);
		send.findViewById(R.id.btn_send_article).performClick();
		// An empty title is refused before anything is sent.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(send, R.id.edit_forum_title, "周末一起跑");
		type(send, R.id.et_sendmessage, "周六早上七点，公园门口见。");
		send.findViewById(R.id.btn_send_article).performClick();
		waitFor(send::isFinishing);
		// The post is looked up by its title in the server's "forum" rows and carries the stored
		// username.
		JSONObject post = server.find("forum", "forum_title", "周末一起跑");
		assertEquals("13800000001", post.getString("username"));
		assertEquals("周六早上七点，公园门口见。", post.getString("forum_info"));
	}

	@Test
	public void fanAreaRoutesPostsPagesAndCategories() {
		FxFsListActivity fs = open(FxFsListActivity.class);
		String post = Global.Host + "/web/html/sport_fx_fs_item.php?tag_fs_detailitem=1&id=1";
		// A fan-post link opens the comment screen, takes the id parameter as Global.Fs_Forum_Id
		// and saves the link in "web_url".
		assertEquals(Fs_Forum_Comment.class.getName(), route(fs, R.id.webkit, post));
		assertEquals("1", Global.Fs_Forum_Id);
		assertEquals(post, prefs().getString("web_url", ""));
		String more = Global.Host + "/web/html/sport_fx_fs_main.php?page=2";
		assertEquals(FxFsListActivity.class.getName(), route(fs, R.id.webkit, more));
		assertEquals(more, prefs().getString("web_url", ""));
		// A bare tag_detaillist link with no tag still routes to ForumListActivity.
		assertEquals(ForumListActivity.class.getName(), route(fs, R.id.webkit, Global.Host + "/tag_detaillist.php"));
		assertViewsApk(fs, R.id.webkit);
	}

	@Test
	public void fanPostCommentNeedsTenCharacters() throws Exception {
		String page = Global.Host + "/web/html/sport_fx_fs_item.php?tag_fs_detailitem=1&id=1";
		prefs().edit().putString("web_url", page).putString("userid", "2").commit();
		Global.Fs_Forum_Id = "1";
		Fs_Forum_Comment c = open(Fs_Forum_Comment.class);
		assertEquals(page, loaded(c, R.id.webview_faxian_info));
		// The comment-list button is hidden on this screen.
		assertEquals(View.INVISIBLE, c.findViewById(R.id.btn_pinglun).getVisibility());
		type(c, R.id.et_send_comment, "太棒了");
		c.findViewById(R.id.btn_send_comment).performClick();
		// Three characters fall under the ten-character minimum; the fifteen-character comment
		// below passes.
		assertEquals("内容不能少于10个字！", ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_send_comment, "坚持三个月真不容易，向你学习！");
		c.findViewById(R.id.btn_send_comment).performClick();
		waitForToast("评论成功！");
		JSONObject sent = server.find("forum_comments", "forum_id", "1");
		assertEquals("坚持三个月真不容易，向你学习！", sent.getString("comment_info"));
		assertEquals("2", sent.getString("user_id"));
		// Exactly one comment is stored, so the short one was never sent.
		assertEquals(1, server.data.getJSONArray("forum_comments").length());
	}

	@Test
	public void searchListsMatchesAndSaysWhenEmptyOrNone() {
		SearchActivity s = open(SearchActivity.class);
		s.findViewById(R.id.search_btn).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		ListView lv = s.findViewById(R.id.serach_listview);
		// The query keeps its surrounding spaces and still finds two matches. This list has no
		// header, so matches start at position 0.
		type(s, R.id.search_edit, " 公益 ");
		s.findViewById(R.id.search_btn).performClick();
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == 2);
		assertEquals("马拉松冠军的公益心", text(lv, 0, R.id.faxian_title));
		assertEquals("企业家的公益之路", text(lv, 1, R.id.faxian_title));
		lv.performItemClick(null, 0, 0);
		// Clicking a result stores its id in Global.YOUHUI_ID.
		assertEquals("4", Global.YOUHUI_ID);
		type(s, R.id.search_edit, "游泳");
		s.findViewById(R.id.search_btn).performClick();
		waitForToast("没有数据！");
	}

	/**
	 * Native graphics mode gives CaptureActivity real pixels to decode from the PNG written below.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scannedQrCodeOpensItsPage() throws Exception {
		String url = Global.Host + "/web/html/sport_saishi.php?id=2";
		// A 240 by 240 QR matrix of the page URL is drawn black on white and saved as a PNG in the
		// app's cache directory.
		BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File png = new File(app.getCacheDir(), "qr.png");
		ImageIO.write(img, "png", png);
		Global.Faxian_tag = "善跑明星团";
		ForumListActivity list = open(ForumListActivity.class);
		list.findViewById(R.id.btn_erweima).performClick();
		Intent scan = shadowOf(list).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The image file's URI goes in as the intent data. CaptureActivity decodes it during setup
		// and finishes with RESULT_OK and a result intent.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(scan).setData(Uri.fromFile(png))).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The scanner's result intent is handed back to the list, which opens the URL in
		// WebviewCommonActivity.
		shadowOf(list).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals(WebviewCommonActivity.class.getName(), started(list));
		assertEquals(url, loaded(open(WebviewCommonActivity.class), R.id.webkit));
	}

	@Test
	public void webPageLoadsTheStoredUrlAndRoutesLinks() {
		// WebviewActivity loads whatever URL "web_url" holds and routes links like the other web
		// screens.
		String page = Global.Host + "/web/html/sport_jiangpai.php";
		prefs().edit().putString("web_url", page).commit();
		WebviewActivity w = open(WebviewActivity.class);
		assertEquals(page, loaded(w, R.id.webkit));
		String post = Global.Host + "/web/html/sport_fx_fs_item.php?tag_fs_detailitem=1&id=4";
		assertEquals(Fs_Forum_Comment.class.getName(), route(w, R.id.webkit, post));
		assertEquals("4", Global.Fs_Forum_Id);
		assertEquals(post, prefs().getString("web_url", ""));
		String other = Global.Host + "/web/html/sport_about.php";
		assertEquals(WebviewActivity.class.getName(), route(w, R.id.webkit, other));
		assertEquals(other, prefs().getString("web_url", ""));
		assertEquals(ForumListActivity.class.getName(), route(w, R.id.webkit, Global.Host + "/tag_detaillist.php"));
		assertViewsApk(w, R.id.webkit);
	}
}
