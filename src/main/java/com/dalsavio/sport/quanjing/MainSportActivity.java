/*
 * Shows one day's steps, distance and calories from StepDataDao, with a button for each stored day
 * to switch between days. The button list is built once in onCreate from getAllDatas, in date
 * order, and today's figures are shown first; a day recorded later appears only after the page is
 * recreated. It also states whether the device has a step counter.
 */
package com.dalsavio.sport.quanjing;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsavio.car.db.StepDataDao;
import com.dalsavio.car.db.StepEntity;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.StepCountCheckUtil;
import com.dalsavio.car.utils.TimeUtil;

import java.text.DecimalFormat;

/**
 * 运动记录：某一天的步数、公里、卡路里（默认今天，可选有记录的日子），以及设备是否支持计步
 */
public class MainSportActivity extends BaseActivity {
	/**
	 * At most two decimal places, with trailing zeros dropped.
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	private StepDataDao stepDataDao;
	private TextView dateTv, totalStepsTv, totalKmTv, calTv, supportTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sprot);
		dateTv = findViewById(R.id.tv_date);
		totalStepsTv = findViewById(R.id.movement_total_steps_tv);
		totalKmTv = findViewById(R.id.movement_total_km_tv);
		calTv = findViewById(R.id.movement_total_calorie);
		supportTv = findViewById(R.id.is_support_tv);

		if (StepCountCheckUtil.isSupportStepCountSensor(this)) {
			supportTv.setText("该设备支持计步");
		} else {
			supportTv.setText("该设备暂不支持精确计步");
		}

		stepDataDao = new StepDataDao(this);
		// 每个有记录的日子一个按钮
		LinearLayout days = findViewById(R.id.movement_records_calender_ll);
		for (StepEntity entity : stepDataDao.getAllDatas()) {
			// A final copy, so each button's listener keeps its own date.
			final String date = entity.getCurDate();
			Button btn = new Button(this);
			btn.setText(date);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setDatas(date);
				}
			});
			days.addView(btn);
		}
		// Today may have no row yet, in which case every figure shows 0.
		setDatas(TimeUtil.getCurrentDate());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		}
	}

	/** 显示某一天的数据，没有记录时为 0 */
	private void setDatas(String date) {
		dateTv.setText(date);
		StepEntity stepEntity = stepDataDao.getCurDataByDate(date);
		// Steps are stored as text, and a non-integer value throws here.
		int steps = stepEntity == null ? 0 : Integer.parseInt(stepEntity.getSteps());
		totalStepsTv.setText(String.valueOf(steps));
		totalKmTv.setText(Global.countTotalKM(String.valueOf(steps)));
		calTv.setText(countTotalCal(steps));
	}

	/** 显示卡路里 */
	private String countTotalCal(int steps) {
		// Example: 10000 steps gives 260, and 1234 steps gives 32.08.
		double totalCal = steps * 0.026;
		return df.format(totalCal);
	}
}
