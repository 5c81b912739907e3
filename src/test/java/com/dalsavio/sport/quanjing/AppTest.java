/*
 * Base class for the screen tests. Every test gets its own server, started before the test and
 * stopped after it, and Global.Host is set to its address before any activity is built. waitFor()
 * polls a condition while running the main looper, and the toast and started-screen helpers build
 * on it and on Robolectric's shadows.
 */
package com.dalsavio.sport.quanjing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dalsavio.car.utils.Global;
import com.dalsavio.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh stub server that Global.Host points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		Global.Host = server.url();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, where the server's answers arrive, until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		// Makes up to 500 passes with a 20 ms sleep each, roughly ten seconds, then fails with
		// "timed out". The condition is checked right after each idle, so one that is already true
		// returns at once.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences(Global.XMLDATA_USER, 0);
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The class name of the screen the activity started last, or null. */
	protected String started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so asking twice gives the next
		// started screen or null.
		android.content.Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}
}
