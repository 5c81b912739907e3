/*
 * Wraps a lazily opened SQLite database with two tables: step holds one row per date with that
 * day's total, and local holds route points in the order they were added. Every public method goes
 * through db(), so the first call opens or creates the file and later calls reuse the same handle.
 * Step counts and coordinates are stored as text, so callers parse them when reading.
 */
package com.dalsavio.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 计步记录和路线坐标的数据库。数据库在第一次使用时才打开，
 * 所以可以在 Activity 的字段初始化时创建本对象。
 */
public class StepDataDao {
	private static final String DB_NAME = "step.db";
	private final Context context;
	private SQLiteDatabase db;

	public StepDataDao(Context context) {
		this.context = context;
	}

	/**
	 * Builds the open helper only once, and getWritableDatabase creates both tables through
	 * onCreate on first run. With version 1 and an empty onUpgrade, an existing file keeps the
	 * schema it was created with.
	 */
	private SQLiteDatabase db() {
		if (db == null) {
			db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase d) {
					d.execSQL("CREATE TABLE step (curDate TEXT PRIMARY KEY, totalSteps TEXT)");
					d.execSQL("CREATE TABLE local (id INTEGER PRIMARY KEY AUTOINCREMENT, curDate TEXT, steps TEXT, lat TEXT, lon TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
				}
			}.getWritableDatabase();
		}
		return db;
	}

	/** 某一天的记录，没有时返回 null */
	public StepEntity getCurDataByDate(String date) {
		Cursor c = db().query("step", null, "curDate = ?", new String[] { date }, null, null, null);
		try {
			// With all columns selected, column 0 is curDate and column 1 is totalSteps, in CREATE
			// TABLE order.
			return c.moveToFirst() ? new StepEntity(c.getString(0), c.getString(1)) : null;
		} finally {
			c.close();
		}
	}

	/** 所有记录，按日期排列 */
	public List<StepEntity> getAllDatas() {
		List<StepEntity> list = new ArrayList<StepEntity>();
		// Sorting the zero-padded year-month-day text from TimeUtil gives calendar order.
		Cursor c = db().query("step", null, null, null, null, null, "curDate");
		while (c.moveToNext()) {
			list.add(new StepEntity(c.getString(0), c.getString(1)));
		}
		c.close();
		return list;
	}

	/** 保存某一天的步数，没有这一天时新建 */
	public void updateCurData(StepEntity entity) {
		ContentValues values = new ContentValues();
		values.put("curDate", entity.getCurDate());
		values.put("totalSteps", entity.getSteps());
		// curDate is the primary key, so CONFLICT_REPLACE overwrites an existing day's total
		// instead of adding a second row; one call covers both insert and update.
		db().insertWithOnConflict("step", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 添加一个路线坐标 */
	public void updateLocalData(LocalEntity entity) {
		ContentValues values = new ContentValues();
		values.put("curDate", entity.getCurDate());
		values.put("steps", entity.getSteps());
		values.put("lat", entity.getLat());
		values.put("lon", entity.getLon());
		// Always appends a new row, and the autoincrement id records the order in which points
		// arrived.
		db().insert("local", null, values);
	}

	/** 某一天的路线 */
	public List<LatLng> getLocalList(String date) {
		List<LatLng> list = new ArrayList<LatLng>();
		Cursor c = db().query("local", new String[] { "lat", "lon" }, "curDate = ?",
				new String[] { date }, null, null, "id");
		while (c.moveToNext()) {
			// Double.parseDouble throws if a stored lat or lon is null or not numeric.
			list.add(new LatLng(Double.parseDouble(c.getString(0)), Double.parseDouble(c.getString(1))));
		}
		c.close();
		return list;
	}
}
