/*
 * Holds one day's record: the date string that keys the step table, and the total as a decimal
 * string that readers parse with Integer.parseInt.
 */
package com.dalsavio.car.db;

/**
 * 一天的计步记录
 */
public class StepEntity {
	private String curDate;
	private String steps;

	public StepEntity() {
	}

	public StepEntity(String curDate, String steps) {
		this.curDate = curDate;
		this.steps = steps;
	}

	public String getCurDate() {
		return curDate;
	}

	public void setCurDate(String curDate) {
		this.curDate = curDate;
	}

	public String getSteps() {
		return steps;
	}

	public void setSteps(String steps) {
		this.steps = steps;
	}
}
