/*
 * Shows today's step count, distance and calories, and animates a circular progress bar toward a
 * distance goal read from preferences. On create it loads step records through the DAO, fills the
 * text views from today's record, starts and binds StepService, and schedules runnable to repeat
 * setDatas every 5 seconds. Once bound, a Timer sends a what-0 request to the service every 3
 * seconds carrying a reply Messenger, and what-1 replies reach handleMessage, which overwrites the
 * three text views with the live step count. The field count links setDatas to runQuan, which
 * turns it into a percentage of the goal. onDestroy stops the repeating runnable, the timer and
 * the binding.
 */
package com.dalsavio.sport.quanjing;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavio.car.db.StepDataDao;
import com.dalsavio.car.db.StepEntity;
import com.dalsavio.car.service.StepService;
import com.dalsavio.car.utils.CircleProgressBar;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.StepCountCheckUtil;
import com.dalsavio.car.utils.TimeUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyMainActivity extends BaseActivity implements Handler.Callback {
	private Button _btn_CurrentCity;
	private Button _userhead; // 用户头像
	private TextView txtSay; // 签名
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; // DisplayImageOption是用于设置图片显示的类
	private CircleProgressBar progressBar;
	private Animation shake;
	private ProgressDialog progDialog = null;
	Handler handler = new Handler();
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Re-posts itself before refreshing, so the 5-second cycle keeps going even when setDatas
	 * throws; only onDestroy removes it.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// handler自带方法实现定时器
				handler.postDelayed(this, 5000);
				setDatas();
				System.out.println("do...");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}

		}
	};
	private Messenger messenger;
	private boolean isBind = false;

	/**
	 * Wraps a Handler whose callback is this activity, so service replies are delivered to
	 * handleMessage on the thread that created the Handler, here the main thread during activity
	 * construction.
	 */
	private Messenger mGetReplyMessenger = new Messenger(new Handler(this));
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, final IBinder
				service) {
			// Each tick wraps the same binder in a Messenger and sends a what-0 request whose
			// replyTo tells the service where to answer.
			timerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						messenger = new Messenger(service);
						Message msg = Message.obtain(null, 0);
						msg.replyTo = mGetReplyMessenger;
						messenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			};

			timer = new Timer();
			// The first request fires at once, then every 3000 ms, on the Timer's own background
			// thread rather than the UI thread.
			timer.schedule(timerTask, 0, 3000);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 重新启动服务
			Intent intent = new Intent(MyMainActivity.this, StepService.class);
			// Rebinds and restarts the service after an unexpected disconnect; isBind records
			// whether this bind succeeded so onDestroy only unbinds when bound.
			isBind = bindService(intent, conn, Context.BIND_AUTO_CREATE);
			startService(intent);
		}
	};

	/**
	 * At most two decimals with trailing zeros dropped, so 1.40 prints as "1.4" and 7.0 as "7".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");

	private List<StepEntity> stepEntityList = new ArrayList<StepEntity>();

	private String curSelDate;
	private StepDataDao stepDataDao;

	private TextView totalKmTv, totalStepsTv, calTv;

	/**
	 * aimkm is the goal in km, count is today's steps as last loaded by setDatas, and count_i is
	 * the percentage runQuan animates to.
	 */
	int aimkm;
	int count, count_i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_faxian);

		progressBar = findViewById(R.id.baoyang_circleProgressbar);

		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		txtSay = findViewById(R.id.t5);
		_userhead = findViewById(R.id.img_user_head);
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
				.build(); // 构建完成

		// 初始化图片加载器
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(60) // 缓存的文件数量

				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove
																					// for
																					// release
																					// app
				.build();
		// The loader must be initialized here before onResume calls displayImage on it.
		ImageLoader.getInstance().init(config);

		// 初始化计步数据和服务
		init();
		// 开启定时器执行更新界面
		handler.postDelayed(runnable, 5000);
		// Shows the stored signature under key "say", or nothing when none is saved.
		SharedPreferences userInfo = getSharedPreferences(Global.XMLDATA_USER, MODE_PRIVATE);
		String say = userInfo.getString("say", "");
		txtSay.setText(say);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Both branches load the same way; without the sensor the user only gets a toast.
		// getRecordList must come first because it creates the stepDataDao that setDatas reads.
		if (StepCountCheckUtil.isSupportStepCountSensor(this)) {
			getRecordList();
			setDatas();
			setupService();
		} else {
			Toast.makeText(this, "该设备暂不支持精确计步", Toast.LENGTH_LONG).show();
			getRecordList();
			setDatas();
			setupService();
		}
	}

	@Override
	protected void onResume() {
		// Uses count as set by setDatas during onCreate or the periodic refresh, not the live
		// value from service replies.
		runQuan();
		SharedPreferences userInfo = getSharedPreferences(Global.XMLDATA_USER, MODE_PRIVATE);
		// The "jibu" preference drives behaviour here: the step update is skipped only for "2",
		// and "1" opens CustomLocationActivity right away.
		String jibu = userInfo.getString("jibu", "0");
		if (!jibu.equals("2"))
			Global.updateStep(this, count);

		super.onResume();
		String pinfu = userInfo.getString(Global.PiFu_Main, "");
		ImageView userinfoBg = findViewById(R.id.btn_userinfo_bg);
		imageLoader.displayImage(pinfu, userinfoBg, Global.options_pifu);// 显示图片

		if (jibu.equals("1")) {
			progressBar.setmTxtHint2("轨迹记录中...");
			Intent i = new Intent(MyMainActivity.this,
					CustomLocationActivity.class);
			startActivity(i);
		} else
			progressBar.setmTxtHint2("开始运动");
	}

	private void runQuan() {
		// ===================== 进度条 START
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		// Goal in km, default "10"; the stored value must be an integer string for parseInt.
		aimkm = Integer
				.parseInt(userInfo.getString("run", "10"));
		if (count == 0)
			count_i = 0;
		else {
			float stepKm = Float.parseFloat(countTotalKM(count));
			// Example: 10000 steps give "7" km, so a 10 km goal yields about 70; count_i is not
			// capped, so exceeding the goal gives values above 100.
			count_i = (int) ((stepKm / aimkm) * 100);

		}
		// A floor of 1 keeps the loop below from stopping at 0; it runs i from 0 through count_i
		// inclusive.
		if (count_i < 1)
			count_i = 1;
		// Steps the bar from 0 up to count_i 25 ms apart on a background thread, so 70 takes about
		// 71 × 25 ms ≈ 1.8 s; jibu is re-read each step so the hint follows changes made
		// meanwhile.
		new Thread() {
			public void run() {
				for (int i = 0; i <= count_i; i++) {
					SharedPreferences userInfo = getSharedPreferences(
							Global.XMLDATA_USER, MODE_PRIVATE);
					String jibu = userInfo.getString("jibu", "0");
					// 动态设置当前值
					progressBar.setProgressNotInUiThread(i);

					progressBar.setmTxtHint1("今日目标" + aimkm + "KM");
					if (jibu.equals("0"))
						progressBar.setmTxtHint2("开始运动");
					else
						progressBar.setmTxtHint2("轨迹记录中...");
					// 设置延时
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
		// ===================== 进度条 END
	}

	// 点击事件
	public void onClick(View v) {
		// All three clickable views open the same CustomLocationActivity.
		switch (v.getId()) {
		case R.id.baoyang_circleProgressbar:
			Intent i0 = new Intent(MyMainActivity.this,
					CustomLocationActivity.class);
			startActivity(i0);
			break;
		case R.id.btn_zhuli:
			Intent i1 = new Intent(MyMainActivity.this,
					CustomLocationActivity.class);
			startActivity(i1);
			break;
		case R.id.btn_zhuli2:
			Intent i2 = new Intent(MyMainActivity.this,
					CustomLocationActivity.class);
			startActivity(i2);
			break;

		default:
			break;
		}
	}

	/**
	 * Scales the bar 1 → 0.7 → 2.0 on both axes over 500 ms; the Y animator's listener starts
	 * CustomLocationActivity on every frame whose value exceeds 1.9, which can be more than one
	 * frame.
	 */
	private void startPropertyAnim() {
		// 定义一个Y轴和X轴都缩放到2倍的动画，并且设置动画时长

		// Scale property
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(progressBar,
				"scaleY", 1, 0.7f, 2.0f);

		// Scale property
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(progressBar,
				"scaleX", 1, 0.7f, 2.0f);

		objectAnimatorY.setDuration(500);
		objectAnimatorX.setDuration(500);

		objectAnimatorY
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					// 当动画过程中数值发生改变的时候回调此方法
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						Log.d("demo_user", value + "");

						if (value > 1.9) {
							Intent i = new Intent(MyMainActivity.this,
									CustomLocationActivity.class);
							MyMainActivity.this.startActivity(i);
						}
					}
				});

		// 启动动画
		objectAnimatorY.start();
		objectAnimatorX.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens a non-cancelable confirm dialog; confirming finishes and ends the process
		// with System.exit(0), and returning true consumes the key either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认").setMessage("你确定退出吗？").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
							System.exit(0);
						}
					})
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Starting before binding keeps the service running apart from this binding; isBind stays
	 * false if the bind fails.
	 */
	private void setupService() {
		Intent intent = new Intent(this, StepService.class);
		startService(intent);
		isBind = bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The text-view fields are assigned here, and handleMessage writes to them, so this must run
	 * once before the first reply; init does that before setupService binds.
	 */
	private void setDatas() {
		curSelDate = TimeUtil.getCurrentDate();

		totalKmTv = findViewById(R.id.t1);
		totalStepsTv = findViewById(R.id.t2);
		calTv = findViewById(R.id.t3);

		// Steps are stored as a string and parsed; with no record for today count resets to 0 and
		// all three views show "0".
		StepEntity stepEntity = stepDataDao.getCurDataByDate(curSelDate);
		if (stepEntity != null) {
			// 初始化的时候让其自动初始化
			int steps = Integer.parseInt(stepEntity.getSteps());
			totalStepsTv.setText(String.valueOf(steps));
			totalKmTv.setText(countTotalKM(steps));
			calTv.setText(countTotalCal(steps));
			// ===============进度条

			count = steps;

			// ===============进度条 END
		} else {
			count = 0;
			totalStepsTv.setText("0");
			totalKmTv.setText("0");
			calTv.setText("0");
		}
	}

	/**
	 * 显示公里
	 * 
	 * @param steps
	 * @return
	 */
	private String countTotalKM(int steps) {
		// Assumes 0.7 m per step: 1000 steps → 700 m → "0.7" km.
		double totalMeters = steps * 0.7;
		return df.format(totalMeters / 1000);
	}

	/**
	 * 显示卡路里
	 * 
	 * @param steps
	 * @return
	 */
	private String countTotalCal(int steps) {
		// Each step counts as 0.026; 10000 steps gives "260".
		double totalCal = steps * 0.026;
		return df.format(totalCal);
	}

	private void getRecordList() {
		stepDataDao = new StepDataDao(this);
		// Clearing first means repeated calls replace the list instead of appending duplicates.
		stepEntityList.clear();
		stepEntityList.addAll(stepDataDao.getAllDatas());
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what 1 is handled, reading the int under "steps" (0 if absent); count is not
		// changed, so the progress bar keeps the value from setDatas.
		switch (msg.what) {
		case 1:
			Bundle data = msg.getData();
			int steps = data.getInt("steps");
			totalStepsTv.setText(String.valueOf(steps));
			totalKmTv.setText(countTotalKM(steps));
			calTv.setText(countTotalCal(steps));
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the runnable and cancelling the timer stops both the 5-second refresh and the
		// 3-second service requests.
		handler.removeCallbacks(runnable);
		if (timer != null) {
			timer.cancel();
		}
		if (isBind) {
			this.unbindService(conn);
		}
	}

}
