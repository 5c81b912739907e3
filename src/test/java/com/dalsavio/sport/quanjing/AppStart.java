/*
 * Walks the app as a user would on a first and a second start: splash, the first screen's submit,
 * a guest login on Login2, then Main and each of its four tabs. open() builds every screen
 * reached, runs the looper and prints its visible texts. next() follows whatever intent the
 * current screen started. settle() mixes real sleeps with looper time so the server's answers can
 * arrive. The StepService binder is registered first, so screens that bind to it get a live
 * service.
 */
package com.dalsavio.sport.quanjing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalsavio.car.service.StepService;
import com.dalsavio.car.utils.Global;
import com.dalsavio.server.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README), not a test: starts the stub server on 127.0.0.1, points the host
 * setting at it, launches the manifest's launcher activity under Robolectric, lets the splash timer
 * run, and prints each screen reached with the texts it shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private Application app;

	@Test
	public void run() throws Exception {
		StubServer server = new StubServer();
		server.log = true;
		System.setProperty("quanjing.host", server.url());
		app = RuntimeEnvironment.getApplication();
		System.out.println("stub server: " + server.url() + ", Global.Host: " + Global.Host);
		StepService steps = Robolectric.buildService(StepService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
				steps.onBind(null));

		// The launcher is found through the package manager rather than named, so the walk starts
		// wherever the manifest points.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(app, launcher.activityInfo.name);
		Activity screen = open(launch);
		// Four seconds of looper time let the splash timer fire before next() looks for the
		// started screen.
		settle(4);
		screen = next(screen);
		screen.findViewById(R.id.submit).performClick();
		screen = next(screen);
		System.out.println("-- tapping 游客 on Login2");
		screen.findViewById(R.id.submit_youke).performClick();
		settle(2);
		System.out.println("-- Login2 stored the user " + app.getSharedPreferences(Global.XMLDATA_USER, 0).getString("username", "")
				+ "; launching again");
		// The second launch uses the same intent; with the guest now stored, the walk reaches
		// Main.
		screen = open(launch);
		settle(4);
		screen = next(screen);
		TabHost tabs = ((Main) screen).getTabHost();
		for (String tag : new String[] { "跑步", "赛事", "发现", "我的" }) {
			System.out.println("-- tab " + tag);
			// Each tab's content is an intent. Opening it directly builds that tab's activity
			// outside the TabHost and prints its texts.
			open(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent());
		}
		server.stop();
	}

	private Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// If nothing was started, the same screen is returned, so the walk stays put instead of
		// failing.
		return intent == null ? from : open(intent);
	}

	private Activity open(Intent intent) {
		try {
			// The component's class must be on the test classpath; an unknown name ends the run
			// with a RuntimeException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle(2);
			List<String> texts = new ArrayList<String>();
			collect(activity.getWindow().getDecorView(), texts);
			System.out.println("== " + type.getSimpleName() + ": " + texts);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper run for a while, answers from the server included. */
	private void settle(int seconds) {
		// Each pass sleeps 50 ms of real time for the server's threads and advances the looper by
		// 100 ms. settle(2) is therefore 20 passes: about one real second and two seconds of
		// looper time.
		for (int i = 0; i < seconds * 10; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void collect(View view, List<String> texts) {
		// Views that are invisible or gone are skipped along with their whole subtree. The rest is
		// walked depth first, in child order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
