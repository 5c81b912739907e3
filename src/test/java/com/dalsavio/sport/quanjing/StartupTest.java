/*
 * Robolectric tests of start-up: the Welcome screen's version check, its greeting download and
 * where it goes after its delay, and also the intro video screen, the four-tab Main screen and
 * WeChat registration at application start. server.version and server.data are changed before
 * Welcome is built so that its first request sees the changes. Timed steps run by idling the main
 * looper for the needed delay.
 */
package com.dalsavio.sport.quanjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.dalsavio.car.utils.Global;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class StartupTest extends AppTest {

	private Welcome welcome() {
		Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
		return w;
	}

	@Test
	public void sameVersionStoresTheGreetingAndOpensTheIntroWithoutAUser() {
		Welcome w = welcome();
		// The greeting is written after a server reply arrives off the main thread, so the test
		// waits for the "say" key.
		waitFor(() -> prefs().contains("say"));
		assertEquals("今天也要动起来", prefs().getString("say", ""));
		assertEquals("2", prefs().getString("img_type1", ""));
		assertEquals("3", prefs().getString("img_id1", ""));
		// Welcome moves on only after 3 s. With no stored username it opens the intro and finishes
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(VideoViewActivity.class.getName(), started(w));
		assertTrue(w.isFinishing());
	}

	@Test
	public void storedUserGoesToMain() {
		// Any stored username sends Welcome to Main instead of the intro.
		prefs().edit().putString("username", "13800000001").commit();
		Welcome w = welcome();
		waitFor(() -> prefs().contains("say"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Main.class.getName(), started(w));
	}

	@Test
	public void otherVersionAsksToUpdate() {
		// A server version that differs from the app's makes Welcome offer an update instead of
		// moving on. Its positive button opens the download page with ACTION_VIEW.
		server.version = "9.9";
		Welcome w = welcome();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，\n建议您更新版本！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.app-site.example/quanjing/app/"), view.getData());
	}

	@Test
	public void unreadableReplyOrServerDownStillGoesOn() throws Exception {
		// The first welcome image loses its type, so the reply can no longer be fully read.
		server.data.getJSONArray("welcome_img").getJSONObject(0).remove("type");
		Welcome unreadable = welcome();
		// Each poll idles 3 s, so the delayed navigation runs whenever the failed request
		// finishes. Either failure must still start the next screen.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			return started(unreadable) != null;
		});
		server.stop();
		Welcome w = welcome();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			return started(w) != null;
		});
	}

	@Test
	public void introPlaysTheVideoAndItsButtonOpensLogin2() {
		VideoViewActivity v = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
		assertEquals("android.resource://com.dalsavio.sport.quanjing/2131034114",
				shadowOf((android.widget.VideoView) v.findViewById(R.id.video_view)).getVideoURIString());
		v.findViewById(R.id.submit).performClick();
		assertEquals(Login2.class.getName(), started(v));
	}

	@Test
	public void mainHasFourTabsSwitchedByTheRadioButtonsAndShowsTheRedPoint() {
		prefs().edit().putInt("new_msg", 1).commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TabHost tabs = main.getTabHost();
		String[] tags = { "跑步", "赛事", "发现", "我的" };
		Class<?>[] screens = { MyMainActivity.class, NewsActivity.class, MainFaxian.class, SettingActivity.class };
		for (int i = 0; i < 4; i++) {
			Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		((RadioButton) main.findViewById(R.id.main_tab_message)).setChecked(true);
		assertEquals("发现", tabs.getCurrentTabTag());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_new_message).getVisibility());
		prefs().edit().putInt("new_msg", 0).commit();
		// onResume reads new_msg again, and with 0 it hides Global.RedPoint1.
		main.onResume();
		assertEquals(View.GONE, Global.RedPoint1.getVisibility());
	}

	@Test
	public void applicationRegistersWeChat() {
		// With no WeChat app here the SDK refuses, but it has been asked with the app id.
		List<String> sdk = new ArrayList<String>();
		// Only the SDK's own log tag is searched for its init line and its register call.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
			sdk.add(item.msg);
		}
		assertTrue(sdk.contains("<init>, appId = " + Global.APPID + ", checkSignature = true, launchMode = 2"));
		assertTrue(sdk.toString().contains("register app"));
	}
}
