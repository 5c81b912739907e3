/*
 * Reports whether the device has the step counter sensor that StepService registers; a null from
 * getDefaultSensor means it has none.
 */
package com.dalsavio.car.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class StepCountCheckUtil {
	/** 设备是否有计步传感器 */
	public static boolean isSupportStepCountSensor(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
	}
}
