/*
 * Turns the step counter sensor's running total into a per-day count stored through StepDataDao.
 * onCreate saves today's current value, which also creates the row as 0, and then registers the
 * listener. Each sensor event adds the increase since the previous reading to today's stored total
 * through saveSteps, which also copies it to Global.jb_stepnum and, when enabled, to the
 * notification. todaySteps always re-reads the database, so a new date starts at 0 because it has
 * no row yet.
 */
package com.dalsavio.car.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dalsavio.car.db.StepDataDao;
import com.dalsavio.car.db.StepEntity;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.TimeUtil;
import com.dalsavio.sport.quanjing.R;

/**
 * 计步服务：把计步传感器的步数记到今天的记录和 Global.jb_stepnum；
 * 打开通知（tongzhi 为 1）时在通知 11 显示今天的步数。
 * 绑定后的 Messenger 收到 what=0 时回复 what=1，Bundle 里 steps 为今天的步数。
 */
public class StepService extends Service implements SensorEventListener {
	public static final int NOTIFY_ID = 11;
	private StepDataDao stepDataDao;
	private SensorManager sensorManager;
	/** 传感器上一次的累计值，-1 表示还没有读数 */
	private float lastSensorSteps = -1;

	/**
	 * Messages are handled on the main thread, so reply queries also read the database there.
	 */
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Requests without replyTo, or with a what other than 0, are ignored.
			if (msg.what == 0 && msg.replyTo != null) {
				Message reply = Message.obtain(null, 1);
				Bundle data = new Bundle();
				data.putInt("steps", todaySteps());
				reply.setData(data);
				try {
					msg.replyTo.send(reply);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();
		stepDataDao = new StepDataDao(this);
		// Saving the current value creates today's row if it is missing and refreshes the
		// notification straight away.
		saveSteps(todaySteps());
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		if (sensor != null) {
			// Without a step counter the service still runs and answers queries, but the count
			// never grows.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed; onCreate then starts with a
		// new sensor baseline.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 计步传感器给的是开机以来的累计步数，只记增加的部分
		float value = event.values[0];
		// Example: a baseline of 5000 and a reading of 5030 add 30 steps; a lower reading adds
		// nothing but becomes the new baseline.
		if (lastSensorSteps >= 0 && value > lastSensorSteps) {
			saveSteps(todaySteps() + (int) (value - lastSensorSteps));
		}
		lastSensorSteps = value;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private int todaySteps() {
		StepEntity entity = stepDataDao.getCurDataByDate(TimeUtil.getCurrentDate());
		// Throws NumberFormatException if the stored text is not an integer.
		return entity == null ? 0 : Integer.parseInt(entity.getSteps());
	}

	private void saveSteps(int steps) {
		stepDataDao.updateCurData(new StepEntity(TimeUtil.getCurrentDate(), String.valueOf(steps)));
		Global.jb_stepnum = String.valueOf(steps);
		// The notification is posted or updated only while the tongzhi preference is 1.
		if (getSharedPreferences(Global.XMLDATA_USER, MODE_PRIVATE).getInt("tongzhi", 0) == 1) {
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher).setContentTitle("示例应用")
					.setContentText("今日步数：" + steps).setOngoing(true).build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
		}
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}
}
