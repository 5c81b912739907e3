/*
 * Tracks an event run on an AMap map and reports it to the server. A high-accuracy location client
 * fires every 5 seconds. While the "jibu" preference is not "0", each fix is stored if it moved
 * between 1 and 500 m, today's stored points are redrawn, and the step, kilometre and calorie
 * figures are refreshed from Global.jb_stepnum minus the count saved at start. startRun writes the
 * run flag, chronometer base and step snapshot to "user_info" and plays a 4-second countdown.
 * Stopping clears the flag and time, halts location and posts the step count through updateTitle,
 * which also shows event progress.
 */
package com.dalsavio.sport.quanjing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.dalsavio.car.db.LocalEntity;
import com.dalsavio.car.db.StepDataDao;
import com.dalsavio.car.db.StepEntity;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.TimeUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.dalsavio.car.utils.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomSaishiMapActivity extends Activity  implements AMapLocationListener{
	
	/**
	 * Border colour of the accuracy circle around the location dot; FILL_COLOR below is its nearly
	 * transparent fill.
	 */
	private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
	private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
	private MapView mapView;
	private AMap aMap;
	private RadioGroup mGPSModeGroup;
	private TextView mLocationErrText;
	public AMapLocationClient mlocationClient;
	public AMapLocationClientOption mLocationOption = null;
	private Chronometer timer;
	private TextView mStepnum,mCalorie,mtitle;
	/**
	 * Keeps at most two decimals, so 0.84 prints as "0.84" and 7.0 as "7".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	private Button btnSport;
	private StepDataDao stepDataDao = new StepDataDao(this);
	/**
	 * The previous fix that saveAddress measures from; both start at 0.0, so the first fix is
	 * measured against (0, 0).
	 */
	Double mlat = 0.0,mlon = 0.0;
	/**
	 * Today's date, read again before each point and step record is saved, as drawLine reads it on
	 * every call.
	 */
	private static String CURRENT_DATE = TimeUtil.getCurrentDate();
	private ProgressBar mpb;
	private SoundPool soundPool;
	
    private RelativeLayout layout_time;
    private TextView text_time;
	private MyCountDownTimer mc;
    private int tcount = 0;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		                                                                                                      
		// 无标题                                                                                               
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// layoutId() is protected, so a subclass can supply a different layout with the same view
		// ids.
		setContentView(layoutId());
		mapView = findViewById(R.id.map);
		btnSport = findViewById(R.id.submit);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		timer = findViewById(R.id.timer);
		mtitle = findViewById(R.id.text_left_info);
		mpb = findViewById(R.id.bar);	
		layout_time = findViewById(R.id.layout_daojishi);
        text_time = findViewById(R.id.text_daojishi);
        mStepnum = findViewById(R.id.my_km);
        mCalorie = findViewById(R.id.my_cariello);
        // Posts a step value of "0" so the server returns the current event progress for the title
        // and progress bar.
        updateTitle("0");
        init();
	}
	/**
     * 倒计时
     */
    private void daoJiShi(){
        // Runs for 4000 ms and ticks every 1000 ms; onFinish starts the chronometer.
        mc = new MyCountDownTimer(4000, 1000); 
        
        mc.start();
    }
    /** 页面布局 */
    protected int layoutId() {
        return R.layout.location_saishi_activity;
    }

    /** 跑步中时 jibu 的值：赛事跑步为 "2" */
    protected String runFlag() {
        return "2";
    }

    /**
     * Steps taken since the run started. updateStep and the stop dialog set it, and saveAddress
     * stores it with each point.
     */
    private int CURRENT_STEP = 0;
    protected void updateTitle(String step){
    	String url = Global.Host + "/qj_juan_saishi_short.php";
		RequestParams params = new RequestParams();
		SharedPreferences userInfo = getSharedPreferences(Global.XMLDATA_USER,Context.MODE_PRIVATE);
		String username = userInfo.getString("username", "0");
		// The event id comes from the "juan_saishiid" preference rather than from Global.
		String SaiShiId = userInfo.getString("juan_saishiid", "0");
		params.put("username", username);
		params.put("saishi_id", SaiShiId);
		// The value passed in is sent as "km"; on stop, this is the step count since the run
		// started.
		params.put("km", step);
		HttpUtil.post(url,params, new AsyncHttpResponseHandler() {
			
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject jsObj = new JSONObject(new String(responseBody));
						int result = jsObj.getInt("result");
						
						if(result == 1){
							JSONArray jsArray = jsObj.getJSONArray("list");
							JSONObject obj = jsArray.getJSONObject(0);
							String saishikm = obj.getString("saishi_km");
							String saishi_total_km = obj.getString("saishi_total_km");
							String saishititle = obj.getString("saishi_title");
							// The percent rounded down, e.g. 30*100/120 = 25; a total of 0 gives 0.
							int pro = Global.percent(saishikm, saishi_total_km);
							mpb.setProgress(pro);
							mtitle.setText("已完成"+ saishikm+"/"+saishi_total_km+"KM");
							
							ToastUtil.show(CustomSaishiMapActivity.this, "success！");
				
							// Re-reads today's date so the step record goes under the current day
							// even if the screen stayed open past midnight.
							CURRENT_DATE = TimeUtil.getCurrentDate();
							StepEntity entity = stepDataDao.getCurDataByDate(CURRENT_DATE);
							// With no row for today yet, a new entity starting at "0" is created
							// before being updated.
							if (entity == null) {
								entity = new StepEntity(CURRENT_DATE, "0");
							}
							
							//记录当前步数
				            int mcount = Integer.parseInt(Global.jb_stepnum)-CURRENT_STEP;
							entity.setSteps(""+mcount);
							stepDataDao.updateCurData(entity);
							
						}else{
							ToastUtil.show(CustomSaishiMapActivity.this, "捐赠失败了，请重试！");
						}
	
					} catch (JSONException e) {
						e.printStackTrace();
	
					}
					
							
				}
				
	
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					ToastUtil.show(CustomSaishiMapActivity.this, "请打开网络连接");
					
				}
			});		
	
    }
    /**
     * Drives the start countdown; as an inner class it uses the activity's timer and text_time.
     */
    class MyCountDownTimer extends CountDownTimer { 

        public MyCountDownTimer(long millisInFuture, long countDownInterval) { 
            super(millisInFuture, countDownInterval); 
        } 
        @Override 
        public void onFinish() { 
        	// The chronometer base was set when the run started, so after the 4-second countdown
        	// it already shows about 4 seconds.
        	timer.start();
        }      
        @Override 
        public void onTick(long millisUntilFinished) { 
        	// Shows whole seconds left, rounded down: 2600 ms remaining shows "2".
        	text_time.setText(""+millisUntilFinished /1000);
        	// Each tick pops the number in, scaling it from 10% to full size over 600 ms.
        	Animation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f);
            scaleAnimation.setDuration(600);
            text_time.startAnimation(scaleAnimation);
            
        } 
    } 
	private void init() {
		// The map is fetched and styled only once, even if init runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		// Zoom level 17 gives a street-level view.
		aMap.animateCamera( CameraUpdateFactory.zoomTo( 17 )  );
		
		mGPSModeGroup = findViewById(R.id.gps_radio_group);
		mGPSModeGroup.setVisibility(View.GONE);
		mLocationErrText = findViewById(R.id.location_errInfo_text);
		mLocationErrText.setVisibility(View.GONE);
 
    
		// Location starts here whether or not a run is active; onLocationChanged ignores fixes
		// while "jibu" is "0".
		mlocationClient = new AMapLocationClient(this);
		mLocationOption = new AMapLocationClientOption();
		//设置定位监听
		mlocationClient.setLocationListener(this);
		//设置为高精度定位模式
		mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		//设置定位参数
		mLocationOption.setInterval(5000);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
			 
	}
   
	/*保存坐标点*/
    private void saveAddress(AMapLocation amapLocation){
		LocalEntity lentity = new LocalEntity();
		
		CURRENT_DATE = TimeUtil.getCurrentDate();
		lentity.setCurDate(CURRENT_DATE);
		// saveAddress runs before updateStep in onLocationChanged, so each point carries the step
		// count from the previous fix.
		lentity.setSteps(String.valueOf(CURRENT_STEP));
		
		Double lon = amapLocation.getLongitude();
		Double lat = amapLocation.getLatitude();
		lentity.setLat(""+lat);
		lentity.setLon(""+lon);
		
		//如果距离大于1米并且小于500，则计入数据库
		Double mlength = Util.getDistance(mlat, mlon, lat, lon);
				
		// Both bounds are exclusive: a move of 1 m or less counts as jitter, and a jump of 500 m
		// or more is dropped.
		if(mlength >1 &&mlength < 500){
			stepDataDao.updateLocalData(lentity);
		}
		// The previous position is updated even when the point is not saved, so after a dropped
		// jump the next fix is measured from the jumped position.
		mlat = lat;
		mlon = lon;
    }
	/*绘制路线*/
    private void drawLine(){
    	// Removes the old polyline so the whole route can be redrawn from the database on each
    	// fix.
    	aMap.clear();
		// Reads the date directly instead of CURRENT_DATE, so it loads the same day's points that
		// saveAddress just wrote.
		String cdate = TimeUtil.getCurrentDate();
		StepDataDao sd = new StepDataDao(getApplicationContext());
		List<LatLng> latLngs = sd.getLocalList(cdate);
		BitmapDescriptor mBlueTexture = BitmapDescriptorFactory.fromResource(R.drawable.amap_arrow);
		aMap.addPolyline(new PolylineOptions().
						addAll(latLngs).width(18)
						.setUseTexture(true).setCustomTexture(mBlueTexture)
						.color(Color.argb(255, 11, 114, 54)));	
    }
    private void updateStep(){
    	SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// The step counter saved by startRun; the difference gives the steps taken since the run
		// began.
		String stepnum = userInfo.getString("jb_stepnum", "0");
		//记录当前步数
        CURRENT_STEP = Integer.parseInt(Global.jb_stepnum)-Integer.parseInt(stepnum);
		
		mStepnum.setText(countTotalKM(CURRENT_STEP));
		mCalorie.setText(countTotalCal(CURRENT_STEP));
    }
    private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示 
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		setupLocationStyle();
	}
	/**
	 * 设置自定义定位蓝点
	 */
	private void setupLocationStyle(){
		// 自定义系统定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义定位蓝点图标
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
				fromResource(R.drawable.gps_point));
		// 自定义精度范围的圆形边框颜色
		myLocationStyle.strokeColor(STROKE_COLOR);
		//自定义精度范围的圆形边框宽度
		myLocationStyle.strokeWidth(5);
		// 设置圆形的填充颜色
		myLocationStyle.radiusFillColor(FILL_COLOR);
		// 将自定义的 myLocationStyle 对象添加到地图上
		aMap.setMyLocationStyle(myLocationStyle);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle call to the MapView, as the other lifecycle methods below also
		// do.
		mapView.onResume();
		//初始化gps
		initGPS();
		SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		String timeStr = userInfo.getString("time", "0");

		// Restores the chronometer from the saved elapsedRealtime base, so the displayed time
		// keeps counting across screen restarts.
		if(!timeStr.equals("0")){
			long timetag = Long.parseLong(timeStr);
			timer.setBase(timetag);
			timer.start();
		}
		/*更新界面*/
		String status = userInfo.getString("jibu", "0");
		
		// "0" is idle; startRun writes runFlag().
		if(status.equals("0")){
			btnSport.setText("开始运动");
			btnSport.setBackground(getResources().getDrawable(R.drawable.zclt));
		}else{
			btnSport.setText("结束运动");
			btnSport.setBackground(getResources().getDrawable(R.drawable.zclt_press));
		}
	
}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.submit:
			SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
			String jibu = userInfo.getString("jibu", "0");
			// When idle, checking GPS leads to startRun, which begins the run.
			if(jibu.equals("0")){
				initGPS();
			}else{
				new AlertDialog.Builder(this)
				.setMessage("是否确定退出赛事？")
				.setPositiveButton("确定", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						btnSport.setText("开始运动");
						btnSport.setBackground(getResources().getDrawable(R.drawable.zclt));
						
						SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);		
						// The flag and time are cleared first so that fixes arriving after this
						// are ignored; the "jb_stepnum" snapshot is kept for the step count below.
						userInfo.edit().putString("jibu", "0").commit();
						
						userInfo.edit().putString("time", "0").commit();
						timer.stop();
						stopLocation();
						String stepnum = userInfo.getString("jb_stepnum", "0");
						//记录当前步数
			            CURRENT_STEP = Integer.parseInt(Global.jb_stepnum)-Integer.parseInt(stepnum);
						
						// Posts the final step count as the "km" value and refreshes the progress
						// shown.
						updateTitle(""+CURRENT_STEP );
					}
				})
				.setNegativeButton("取消", new OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.create().show();
			}
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client is released before the map is destroyed.
		mlocationClient.onDestroy();
		mapView.onDestroy();
	}

	private void stopLocation(){
		mlocationClient.stopLocation();
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only error code 0 is handled.
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				//如果开始记步，则运行路线绘制
				SharedPreferences userinfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
				
				String status = userinfo.getString("jibu", "0");		
				if(!status.equals("0")){
					
					// The order matters: the point is saved, the route is redrawn including it,
					// and then the step figures are refreshed.
					saveAddress(amapLocation);
					drawLine();
					updateStep();
					
				}
			} else {
				//显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
				Log.e("AmapError","location Error, ErrCode:"
					+ amapLocation.getErrorCode() + ", errInfo:"
					+ amapLocation.getErrorInfo());
			}
		}
	
	}
	
	/**
     * 根据步数计算出总公里数
     */

    private String countTotalKM(int steps) {
        // Assumes a 70 cm stride: 10000 steps give 7000 m, shown as "7".
        double mStepLengthCm = 70;
        double totalMeters = steps * (mStepLengthCm / 100.0);

        return df.format(totalMeters / 1000.0);

    }
    /**
     * 根据步数计算出消耗的卡路里
     */
    private String countTotalCal(int steps) {
        // 0.026 per step: 10000 steps give "260". The "#.##" format keeps at most two decimals.
        double calPerStep = 0.026;
        double totalCal = steps * (calPerStep);

        return df.format(totalCal);

    }
	/**
	 * Checks only whether the GPS provider is enabled. If it is, the run starts; if not, the user
	 * is sent to the location settings.
	 */
	private void initGPS(){
		// 告诉用户没有打开GPS
				LocationManager alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (alm
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

					startRun();

				} else {
					AlertDialog.Builder dialog = new Builder(this);
					dialog.setMessage("请打开GPS");
					dialog.setPositiveButton("确定", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 转到手机设置界面，用户设置GPS
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// When the user returns, onResume calls initGPS again, so enabling GPS
							// there starts the run.
							startActivityForResult(intent, 0); // 设置完成后返回到原来的界面

						}
					});
					dialog.setNeutralButton("取消", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}

	}
	private void startRun() {
		SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		String jibu = userInfo.getString("jibu", "0");
		// Stops an already active run with the same flag from being restarted, which would reset
		// its time and step snapshot.
		if(!jibu.equals(runFlag())){
			btnSport.setText("结束运动");
			btnSport.setBackground(getResources().getDrawable(R.drawable.zclt_press));
			userInfo.edit().putString("jibu", runFlag()).commit();
			
			// Stored as a string in "time" so that onResume can restore the chronometer base.
			long timetag = SystemClock.elapsedRealtime();
			//记录时间
			timer.setBase(timetag);	
			userInfo.edit().putString("time", timetag+"").commit();
			daoJiShi();
			// The client was already started in init; calling startLocation again makes sure
			// updates are flowing when a run begins.
			mlocationClient.startLocation();
			//记录步数
			userInfo.edit().putString("jb_stepnum", Global.jb_stepnum).commit();
		}	
	}
}
