/*
 * Robolectric tests of step counting and run tracking. They cover StepService turning step-counter
 * totals into the day's stored count, MyMainActivity showing steps, km, calories and the target
 * ring, CustomLocationActivity recording a GPS route, and MainSportActivity showing daily records.
 * service() must run before a screen is built, because it adds the sensor and registers the binder
 * that the screen's bindService receives. main() keeps every MyMainActivity so that stopTimers can
 * cancel each one's timer after the test. The expected figures follow 0.0007 km and 0.026 kcal per
 * step, so 1000 steps give "0.7" and "26".
 */
package com.dalsavio.sport.quanjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dalsavio.car.db.StepDataDao;
import com.dalsavio.car.db.StepEntity;
import com.dalsavio.car.service.StepService;
import com.dalsavio.car.utils.CircleProgressBar;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.TimeUtil;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class StepsTest extends AppTest {
	/**
	 * This is the date key under which today's step record and route points are stored.
	 */
	private static final String TODAY = TimeUtil.getCurrentDate();
	private final List<MyMainActivity> mains = new ArrayList<MyMainActivity>();
	/**
	 * Set only by service(true), and walk() sends its events to it.
	 */
	private Sensor counter;

	/** MyMainActivity's timer asks the service every 3 s until the screen is destroyed: stop it here. */
	@After
	public void stopTimers() throws Exception {
		// The timer field is private, so it is read by reflection. It may be null for a screen
		// that never started one.
		Field timer = MyMainActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		for (MyMainActivity m : mains) {
			if (timer.get(m) != null) {
				((Timer) timer.get(m)).cancel();
			}
		}
	}

	/** StepService on a device with (or without) a step counter, bound as MyMainActivity binds it. */
	private void service(boolean withSensor) {
		// The sensor must be added before the service is created so that the service can find it.
		// service(false) leaves the device without one.
		if (withSensor) {
			counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
			shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(counter);
		}
		StepService s = Robolectric.buildService(StepService.class).create().get();
		// Registering the binder for StepService's component makes the screen's bindService
		// connect to this very instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
				s.onBind(null));
	}

	/** The step counter's running totals, as the sensor reports them. */
	private void walk(int... totals) {
		// Each value is a running total, not an increment. For example, walk(5000, 6000) adds 1000
		// steps.
		for (int t : totals) {
			shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] { t }).build());
		}
	}

	private ActivityController<MyMainActivity> main() {
		ActivityController<MyMainActivity> c = Robolectric.buildActivity(MyMainActivity.class).setup();
		mains.add(c.get());
		return c;
	}

	private void record(String date, int steps) {
		// This writes a day's count through the same DAO the service uses, so screens read it as
		// if it had been counted.
		new StepDataDao(app).updateCurData(new StepEntity(date, String.valueOf(steps)));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This sends a URL-encoded form body as UTF-8 and returns the reply text.
	 */
	private String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * The provider state must be set before setup(), because the run screen checks for GPS while
	 * it is being created.
	 */
	private LocationManager gps(android.app.Activity a, boolean on) {
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return lm;
	}

	/**
	 * A fix counter, so that every fix gets a later time than the one before.
	 */
	private int fixes;

	private void fix(LocationManager lm, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		fixes++;
		// Fix n carries n × 10 s both as wall time and as elapsed time in nanoseconds, so
		// successive fixes are 10 s apart and in order. Idling then delivers the fix to the
		// listeners.
		l.setTime(fixes * 10000L);
		l.setElapsedRealtimeNanos(fixes * 10000000000L);
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<LatLng> route() {
		return new StepDataDao(app).getLocalList(TODAY);
	}

	@Test
	public void sensorStepsShowOnTheMainScreenInTheRecordTheNotificationAndOnTheServer() throws Exception {
		prefs().edit().putString("username", "13800000001").putInt("tongzhi", 1).commit();
		service(true);
		ActivityController<MyMainActivity> c = main();
		MyMainActivity m = c.get();
		// The two totals differ by 1000, so 1000 steps are expected in every place the test then
		// checks.
		walk(5000, 6000);
		// the clock stands still: only the bound service's reply can bring the steps
		waitFor(() -> "1000".equals(text(m, R.id.t2)));
		assertEquals("0.7", text(m, R.id.t1));
		assertEquals("26", text(m, R.id.t3));
		assertEquals("1000", new StepDataDao(app).getCurDataByDate(TODAY).getSteps());
		assertEquals("1000", Global.jb_stepnum);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 11 shows the count, since tongzhi is 1.
		assertEquals("今日步数：1000", shadowOf(shadowOf(nm).getNotification(11)).getContentText());
		// the 5 s refresh takes the count that the next resume sends to the server
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		c.pause().resume();
		waitFor(() -> {
			try {
				// The test polls the server until it reports jifen 1000, which proves the resume
				// sent the refreshed count. Checked exceptions are wrapped because the lambda
				// cannot throw them.
				return post("/qj_getStepNum.php", "username=13800000001&password=e14fcd72fc01736928c70c08a0328de5")
						.contains("\"jifen\":1000");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// the 5 s refresh ends with the screen
		c.pause().stop().destroy();
		// After destroy, no refresh runnable may remain queued on the screen's handler.
		assertFalse(m.handler.hasCallbacks(m.runnable));
	}

	@Test
	public void serviceCountsOnlyNewSensorStepsOntoTheDayAndNotifiesOnlyWhenAllowed() {
		// Trace: 300 stored + (5100 − 5000) + (5100 − 5100) + (5150 − 5100) = 450. The first
		// total, 5000, only sets the baseline. tongzhi is unset, so no notification 11 appears.
		record(TODAY, 300);
		service(true);
		walk(5000, 5100, 5100, 5150);
		assertEquals("450", new StepDataDao(app).getCurDataByDate(TODAY).getSteps());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(11));
	}

	@Test
	public void ringShowsThePercentOfTheDailyTarget() {
		// The target is 5 km. 5000 steps give 3.5 km, which is 70% of it, and 130 kcal.
		prefs().edit().putString("run", "5").commit();
		record(TODAY, 5000);
		service(true);
		MyMainActivity m = main().get();
		assertEquals("3.5", text(m, R.id.t1));
		assertEquals("130", text(m, R.id.t3));
		CircleProgressBar ring = (CircleProgressBar) m.findViewById(R.id.baoyang_circleProgressbar);
		waitFor(() -> ring.getProgress() == 70);
		assertEquals("开始运动", ring.getmTxtHint2());
	}

	@Test
	public void ringMovesAtLeastOneStepWithoutSteps() {
		service(true);
		CircleProgressBar ring = (CircleProgressBar) main().get().findViewById(R.id.baoyang_circleProgressbar);
		waitFor(() -> ring.getProgress() == 1);
	}

	@Test
	public void freeRunRecordsTheRouteUntilStoppedAndTheMainScreenReopensIt() {
		service(true);
		ActivityController<MyMainActivity> mc = main();
		MyMainActivity m = mc.get();
		m.findViewById(R.id.btn_zhuli).performClick();
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(CustomLocationActivity.class.getName(), open.getComponent().getClassName());

		// The step total at the start of the run is saved as jb_stepnum. Later values of
		// Global.jb_stepnum are measured against it.
		Global.jb_stepnum = "5000";
		ActivityController<CustomLocationActivity> c = Robolectric.buildActivity(CustomLocationActivity.class, open);
		LocationManager lm = gps(c.get(), true);
		CustomLocationActivity run = c.setup().get();
		// jibu "1" marks a run in progress, and time holds its start.
		assertEquals("1", prefs().getString("jibu", ""));
		assertEquals("5000", prefs().getString("jb_stepnum", ""));
		assertNotEquals("0", prefs().getString("time", "0"));

		// 6000 − 5000 = 1000 steps since the start, giving 0.7 km and 26 kcal.
		Global.jb_stepnum = "6000";
		// Fixes about 55 m apart. The first one only sets the starting point, so the route and the
		// drawn line hold two points.
		fix(lm, 30.0, 120.0);
		fix(lm, 30.0005, 120.0);
		fix(lm, 30.001, 120.0);
		List<LatLng> route = route();
		assertEquals(2, route.size());
		assertEquals(30.001, route.get(1).latitude, 1e-9);
		List<LatLng> drawn = ((MapView) run.findViewById(R.id.map)).getMap().getPolylines().get(0).getPoints();
		assertEquals(2, drawn.size());
		assertEquals(30.001, drawn.get(1).latitude, 1e-9);
		assertEquals("0.7", text(run, R.id.my_km));
		assertEquals("26", text(run, R.id.my_cariello));

		// While jibu is "1", resuming the main screen reopens the run screen.
		mc.pause().resume();
		assertEquals(CustomLocationActivity.class.getName(), started(m));

		// Stopping needs the dialog's confirmation. After it, fixes are no longer stored and the
		// main screen no longer reopens the run.
		run.findViewById(R.id.submit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", prefs().getString("jibu", ""));
		assertEquals("开始运动", text(run, R.id.submit));
		fix(lm, 30.0015, 120.0);
		assertEquals(2, route().size());
		mc.pause().resume();
		assertNull(started(m));
		// Starting again stores the next fix, which brings the route to three points.
		run.findViewById(R.id.submit).performClick();
		fix(lm, 30.002, 120.0);
		assertEquals(3, route().size());
	}

	@Test
	public void routeKeepsOnlyPointsOneTo500MetresFromTheLastFix() throws Exception {
		// the app was started on an earlier day: the points still go to today's route
		Field started = CustomSaishiMapActivity.class.getDeclaredField("CURRENT_DATE");
		started.setAccessible(true);
		started.set(null, "2000-01-01");
		ActivityController<CustomLocationActivity> c = Robolectric.buildActivity(CustomLocationActivity.class);
		LocationManager lm = gps(c.get(), true);
		c.setup();
		fix(lm, 30.0, 120.0);
		fix(lm, 30.000004, 120.0); // 0.4 m
		fix(lm, 30.009, 120.0); // 1000 m
		fix(lm, 30.0099, 120.0); // 100 m
		List<LatLng> route = route();
		// Only the 100 m fix is kept: 0.4 m is under 1 m and 1000 m is over 500 m. The rejected
		// 30.009 fix still becomes the point the next distance is measured from, and the first fix
		// only sets the start.
		assertEquals(1, route.size());
		assertEquals(30.0099, route.get(0).latitude, 1e-9);
	}

	@Test
	public void runWithGpsOffAsksToTurnItOn() {
		ActivityController<CustomLocationActivity> c = Robolectric.buildActivity(CustomLocationActivity.class);
		gps(c.get(), false);
		CustomLocationActivity run = c.setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请打开GPS", shadowOf(dialog).getMessage().toString());
		// No run starts while GPS is off, so jibu keeps the default "0".
		assertEquals("0", prefs().getString("jibu", "0"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(run).getNextStartedActivity().getAction());
	}

	@Test
	public void sportRecordsShowTodayAndAnyRecordedDay() {
		// Yesterday is taken as exactly 86400000 ms before now.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		record(yesterday, 10000);
		record(TODAY, 1234);
		service(true);
		MainSportActivity s = Robolectric.buildActivity(MainSportActivity.class).setup().get();
		// Today's 1234 steps give 1234 × 0.0007 = 0.86 km and 1234 × 0.026 = 32.08 kcal.
		assertEquals("1234", text(s, R.id.movement_total_steps_tv));
		assertEquals("0.86", text(s, R.id.movement_total_km_tv));
		assertEquals("32.08", text(s, R.id.movement_total_calorie));
		assertEquals("该设备支持计步", text(s, R.id.is_support_tv));
		android.view.ViewGroup days = (android.view.ViewGroup) s.findViewById(R.id.movement_records_calender_ll);
		// The first calendar entry is yesterday's. Clicking it shows 10000 steps, 7 km and 260
		// kcal.
		assertEquals(yesterday, ((TextView) days.getChildAt(0)).getText().toString());
		days.getChildAt(0).performClick();
		assertEquals("10000", text(s, R.id.movement_total_steps_tv));
		assertEquals("7", text(s, R.id.movement_total_km_tv));
		assertEquals("260", text(s, R.id.movement_total_calorie));
	}

	@Test
	public void withoutAStepSensorBothScreensSaySo() {
		// Without a step counter, the main screen warns with a toast and the records screen shows
		// the same text.
		service(false);
		main();
		assertEquals("该设备暂不支持精确计步", ShadowToast.getTextOfLatestToast());
		MainSportActivity s = Robolectric.buildActivity(MainSportActivity.class).setup().get();
		assertEquals("该设备暂不支持精确计步", text(s, R.id.is_support_tv));
	}
}
