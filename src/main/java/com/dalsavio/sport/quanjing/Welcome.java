/*
 * Shows a splash screen while it checks the app version and then opens the next screen. onCreate
 * sets up the shared ImageLoader, shows a splash image URL saved by an earlier launch, and copies
 * stored login fields into Global before calling init. init posts to the version endpoint. A
 * response whose version equals the installed versionName is saved to "user_info" and the app
 * moves on. A different version asks the user to update. Every path except choosing to update ends
 * in RunAction, which waits three seconds and then opens VideoViewActivity or Main, depending on
 * whether a username is stored.
 */
package com.dalsavio.sport.quanjing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity {
	private Global global;
	private TextView welcome;
	private RelativeLayout welcomeLinear;
	/**
	 * Never changed in this class, so RunAction always writes 1 under "firstOpen".
	 */
	private int firstOpen = 1;
	private String version;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private ImageView img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		/*
		 * 初始化控件
		 */
		welcome = findViewById(R.id.carstext);
		welcomeLinear = findViewById(R.id.welcome_LinearLayout);
		img = findViewById(R.id.img_welcome);
		/*
		 * DisplayImageOptions是用于设置图片显示的类
		 */
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_kongimg)
				// 资源占位图片，自带
				.showImageForEmptyUri(R.drawable.bg_kongimg) // 资源为空时
				.showImageOnFail(R.drawable.bg_kongimg) // 显示失败时
				.cacheInMemory(true) // 缓存到内存
				.cacheOnDisk(true) // 缓存到手机sd
				.displayer(new RoundedBitmapDisplayer(0)) // 是否设置为圆角，弧度为多少
				.build();

		/*
		 * 设置加载
		 */
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove
																					// for
																					// release
																					// app
				.build();
		// The singleton must be initialised before displayImage is called below; the library
		// refuses to display images until a configuration is set.
		ImageLoader.getInstance().init(config);
		/* 加载动画 */
		Animation translate = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.translate_animation);
		welcome.startAnimation(translate);
		/*
		 * 创建图片目录
		 */
		File destDir1 = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/xr_car/img/");
		// mkdirs also creates any missing parent folders; its boolean result is ignored.
		if (!destDir1.exists()) {
			destDir1.mkdirs();
		}
		/*
		 * 加载启动页
		 */
		SharedPreferences user_info = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		// "img4" is the fifth entry of the image list that onSuccess saves as img0, img1 and so
		// on, so the image shown comes from an earlier launch's response. On a first launch, or
		// when fewer than five entries were returned, the empty default makes the options show
		// bg_kongimg.
		String imgurl = user_info.getString("img4", "");
		imageLoader.displayImage(imgurl, img, options);
		/*
		 * 初始化用户配置
		 */
		setUserParam();
		/* 初始化 */
		init();
	}

	/* 销毁 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* 检查版本 */
	private void init() {
		/**
		 * 获取版本号及配置信息
		 */
		try {
			// Runs before the request is sent, so the response callback can compare the server
			// version against this value.
			version = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Failure, a matching version, a JSON error and declining the update all lead to
		// RunAction. Only the update button ends the activity without navigating.
		String url = Global.Host + "/version.php";
		HttpUtil.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				RunAction();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					SharedPreferences user_info = getSharedPreferences(
							"user_info", Activity.MODE_PRIVATE);
					String val = new String(responseBody);
					// The raw body is stored before parsing, so it is kept even when the JSON
					// below turns out to be malformed.
					user_info.edit().putString("welcome", val).commit();
					JSONObject jsObj = new JSONObject(val);
					String ver = jsObj.getString("version");
					// Plain string equality: a server "1.2" against an installed "1.2.0" counts as
					// a new version and opens the dialog.
					if (version.equals(ver)) {
						String say = jsObj.getString("say");
						JSONArray jsArr = jsObj.getJSONArray("img");
						user_info = getSharedPreferences("user_info",
								Activity.MODE_PRIVATE);
						// Each entry writes three indexed keys. For example, two entries produce
						// img0, img_type0, img_id0, img1, img_type1 and img_id1. Keys with higher
						// indexes left from a longer earlier list keep their old values.
						for (int i = 0; i < jsArr.length(); i++) {
							user_info.edit()
									.putString("img" + i,
											jsArr.getJSONObject(i).getString(
													"img")).commit();
							user_info
									.edit()
									.putString(
											"img_type" + i,
											jsArr.getJSONObject(i).getString(
													"type")).commit();
							user_info
									.edit()
									.putString(
											"img_id" + i,
											jsArr.getJSONObject(i).getString(
													"target_id")).commit();
						}
						user_info.edit().putString("say", say).commit();
						RunAction();
					} else {
						new AlertDialog.Builder(Welcome.this)
								.setMessage("发现新版本，\n建议您更新版本！")
								.setPositiveButton("去更新",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Uri uri = Uri
														.parse("http://www.app-site.example/quanjing/app/");
												Intent intent = new Intent(
														Intent.ACTION_VIEW, uri);
												startActivity(intent);
												// Ends the splash after opening the browser, so the
												// delayed navigation in RunAction is never scheduled
												// on this path.
												finish();
											}
										})
								.setNegativeButton("暂不更新",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Declining moves on as in the matching case, but
												// "say" and the image keys are not updated from this
												// response.
												RunAction();
											}
										}).create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing key or bad JSON still lets the user continue past the splash.
					RunAction();
				}
			}
		});
	}

	/* 打开页面 */
	private void RunAction() {
		/*页面跳转*/
		new Handler().postDelayed(new Runnable() {
			// The Handler was created without a Looper, so this runs on the calling thread's
			// looper 3000 ms after RunAction is called.
			public void run() {
				SharedPreferences userInfo = getSharedPreferences(
						Global.XMLDATA_USER, Activity.MODE_PRIVATE);
				Intent intent = new Intent();
				
				// "0" is the same default that setUserParam uses, so a user with no stored
				// username goes to VideoViewActivity and gets the tongzhi and firstOpen flags.
				if (userInfo.getString("username", "0").equals("0")) {
					intent.setClass(Welcome.this, VideoViewActivity.class);
					userInfo.edit().putInt("tongzhi", 1).commit();
					userInfo.edit().putInt("firstOpen", firstOpen).commit();
				} else {
					intent.setClass(Welcome.this, Main.class);
					// If Main is already at the top of the task, it is reused instead of a second
					// copy being created.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				startActivity(intent);
				// Finishing the splash keeps Back from returning to it.
				finish();
			}
		}, 3000);
	}

	/* 获取版本号 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// This is the string compared with the server's "version" field in onSuccess.
		return packInfo.versionName;
	}

	/* 设置用户参数 */
	private void setUserParam() {
		SharedPreferences user_info = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		// Copies the saved values into the static Global fields so later screens can read them.
		// Absent keys give 1 for is_login and "0" for the strings.
		Global.ISLOGIN = user_info.getInt("is_login", 1);
		Global.USERID = user_info.getString("userid", "0");
		Global.USERNAME = user_info.getString("username", "0");
		Global.PASSWORD = user_info.getString("password", "0");
		Global.HEADIMG = user_info.getString("userhead", "0");

	}

	/**
	 * Fades an image in the first time its URI finishes loading and sets later loads directly.
	 * Both paths pass the bitmap through cutImg first.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every instance and kept for the life of the process. It grows
		 * by one entry per distinct URI and is never cleared.
		 */
		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains scans the linked list, so each check costs time in proportion to the
				// number of URIs seen so far.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					imageView.setImageBitmap(cutImg(loadedImage));
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(cutImg(loadedImage));
				}
			}
		}

		/**
		 * 按原尺寸复制图片，宽高相等时返回原图
		 * 
		 * @param bm
		 * @return
		 */
		public Bitmap cutImg(Bitmap bm) {
			// Because the matrix scales by 1, a non-square bitmap gets a new full-size bitmap with
			// the same pixels. A square one is returned as the same instance.
			int width = bm.getWidth();
			int height = bm.getHeight();
			Bitmap newbm = null;

			float scaleWidth = 1; // 按照固定大小对图片进行缩放
			float scaleHeight = 1; // 按照固定大小对图片进行缩放

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// width,height是你的图片要截取部分的宽高
			if (width > height) {
				newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
						true);
			} else if (width < height) {
				newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
						true);
			} else {
				newbm = bm;
			}
			return newbm;
		}

	}
}
