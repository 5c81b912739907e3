/*
 * Holds process-wide static state shared by the activities: the server base URL, the preferences
 * file name, login fields, values one page sets before starting another, and image loader display
 * options. The fields are plain mutable statics, so a value is only as current as the last page
 * that wrote it, and it is lost when the process restarts. Small helpers cover hashing, step
 * distance, percentages and posting today's steps.
 */
package com.dalsavio.car.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.dalsavio.sport.quanjing.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.security.MessageDigest;
import java.text.DecimalFormat;

import org.apache.http.Header;

/**
 * 全局变量：服务器地址、当前用户、页面之间传递的值和图片显示参数
 */
public class Global {
	/** 服务器地址，可用系统属性 quanjing.host 指定 */
	public static String Host = System.getProperty("quanjing.host",
			"http://www.sport-server.example/tuangou/server");
	public static final String XMLDATA_USER = "user_info";
	public static final String APPID = "wx0000000000000000";

	/**
	 * Login state and the current user's fields, all defaulting to 0.
	 */
	public static int ISLOGIN = 0;
	public static String USERID = "0";
	public static String USERNAME = "0";
	public static String PASSWORD = "0";
	public static String HEADIMG = "0";

	/** Main 运行时为 1 */
	public static int APPRUN = 0;
	/** Main 的新消息红点 */
	public static TextView RedPoint1;
	/** 微信登录返回的用户信息（JSON） */
	public static String wxLoginResult = "";
	/** 今日步数，由计步服务更新 */
	public static String jb_stepnum = "0";

	/**
	 * A page sets these before starting a page that reads them; for example, ActivityJuanBu reads
	 * SaiShiId and WebviewCommonActivity reads WebViewUrl.
	 */
	public static String SaiShiId = "";
	public static String SaiShiName = "";
	public static String SaiShiKM = "";
	public static String SaiShiType = "";
	public static String WebViewUrl = "";
	public static String FID = "";
	public static String Fs_Forum_Id = "";
	public static String Faxian_tag = "";
	public static String YOUHUI_ID = "";
	public static String UID = "";
	public static String SIXIN_USERNAME = "";
	public static String drawableImgsrc = "";

	/** 皮肤的配置名 */
	public static final String PiFu_Main = "pifu_main";
	public static final String PiFu_Name = "pifu_name";
	public static final String PiFu_Setting = "pifu_setting";

	/**
	 * Built when the class first loads; the second argument is the corner radius for
	 * RoundedBitmapDisplayer, and 0 keeps the image unrounded.
	 */
	public static DisplayImageOptions options_pifu = options(R.drawable.bg_kongimg, 0);
	public static DisplayImageOptions option_head = options(R.drawable.ic_launcher, 45);
	public static DisplayImageOptions option_head_big = options(R.drawable.ic_launcher, 90);
	public static DisplayImageOptions options_merchant = options(R.drawable.empty_photo, 10);
	public static DisplayImageOptions options_ordinary = options(R.drawable.empty_photo, 0);

	private static DisplayImageOptions options(int img, int round) {
		// The same drawable is shown while loading, for an empty URI and on failure; images are
		// cached in memory and on disk.
		return new DisplayImageOptions.Builder().showImageOnLoading(img)
				.showImageForEmptyUri(img).showImageOnFail(img)
				.cacheInMemory(true).cacheOnDisk(true)
				// 圆角的图没有自身的大小，不圆角时照原样显示，布局的缩放方式才有效
				.displayer(round > 0 ? new RoundedBitmapDisplayer(round) : new SimpleBitmapDisplayer()).build();
	}

	/** 小写十六进制的 md5 */
	public static String md5(String str) {
		try {
			// MD5 and UTF-8 are always available on Java, so the catch only rewraps the checked
			// exceptions these calls declare.
			byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// Masking to 0..255 and padding to two digits turns the 16-byte digest into 32
				// lowercase hex characters.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 步数换算成公里，每步 0.7 米 */
	public static String countTotalKM(String steps) {
		// Example: 10000 steps is 7000 m, shown as 7, and 1234 steps is 0.8638 km, shown as 0.86.
		// Non-numeric input throws.
		return new DecimalFormat("#.##").format(Integer.parseInt(steps) * 0.7 / 1000);
	}

	/** 完成的百分比，向下取整；总数为 0 或不是数字时为 0 */
	public static int percent(String done, String total) {
		try {
			double t = Double.parseDouble(total);
			// Example: 2500 of 10000 gives 25, and 9999 of 10000 gives 99 because the cast
			// truncates. A done value above total gives more than 100.
			return t > 0 ? (int) (Double.parseDouble(done) * 100 / t) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 把今天的步数发给服务器 */
	public static void updateStep(Context context, int step) {
		SharedPreferences sp = context.getSharedPreferences(XMLDATA_USER, Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("username", sp.getString("username", "0"));
		params.put("step", step);
		params.put("date", TimeUtil.getCurrentDate());
		// Both callbacks are empty, so the result of the upload is neither reported nor retried.
		HttpUtil.post(Host + "/qj_updateStep.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
			}
		});
	}
}
