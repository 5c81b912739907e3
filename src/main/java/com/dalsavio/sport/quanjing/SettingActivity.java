/*
 * Profile tab screen. On creation it binds the avatar, nickname and level views and configures the
 * shared image loader. On every resume it refills those views from the stored user preferences: it
 * shows the saved avatar and level when a level is stored, and otherwise a not-logged-in label
 * with the skin image, then loads the skin as the header background. Taps are dispatched by view
 * id to other screens, and the two web pages get their address through a stored preference instead
 * of the Intent. The back key is intercepted to ask for confirmation before the whole process
 * exits.
 */
package com.dalsavio.sport.quanjing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavio.car.setting.UserSetting;
import com.dalsavio.car.utils.Global;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	private ImageView _userhead;
	private TextView _nickname, _userlevel;
	public static int IsQiandao = 0;// 是否签到，0为没有签到
	private Paint mPaint;
	private Bitmap.Config mConfig;
	/**
	 * Taken from the singleton when the object is built, before onCreate calls init; it is the
	 * same instance that init configures, so later displayImage calls use that configuration.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_settings);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		_userhead = findViewById(R.id.btn_userhead);
		_userhead.setDrawingCacheEnabled(true); // 启用DrawingCache
		_nickname = findViewById(R.id.text_nickname);
		_userlevel = findViewById(R.id.text_jifen);
		// Process-wide loader settings: lower thread priority, one cached size per image in
		// memory, at most 60 disk files named by MD5, and the newest request served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(60) // 缓存六十张图片
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);
		mPaint = new Paint();
	}

	/**
	 * The bitmap side comes from the view's layout width, so that width must be a positive pixel
	 * size. The circle's radius is half the side, so the 55 px stroke straddles the edge: for a
	 * width of 200 the circle sits at (100,100) with radius 100, and only the inner 27.5 px of the
	 * ring shows.
	 */
	private void doDrawPath() {
		mConfig = Bitmap.Config.ARGB_8888; // 图片配置结构
		ViewGroup.LayoutParams para = _userhead.getLayoutParams();
		float i = para.width;
		Bitmap bm = Bitmap.createBitmap((int) i, (int) i, mConfig); // 根据宽与高创建空白图片
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.parseColor("#" + "666666"));
		canvas.drawColor(Color.TRANSPARENT);
		// 设置画笔相关属性
		mPaint.setStrokeWidth(55F);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(i / 2, i / 2, i / 2, mPaint); // 画布区域

		_userhead.setImageBitmap(bm);
	}

	protected void onResume() {
		SharedPreferences userInfo = getSharedPreferences(
				Global.XMLDATA_USER, MODE_PRIVATE);
		String userlevel = userInfo.getString("userlevel", "0");
		String nickname = userInfo.getString("nickname", "0");
		String userhead = userInfo.getString("userhead", "0");
		String pinfu = userInfo.getString(Global.PiFu_Setting, "");// 公共皮肤
		// A stored level other than the default "0" counts as logged in; without one, the avatar
		// view shows the skin image in place of a user photo.
		if (!userlevel.equals("0")) {
			imageLoader.displayImage(userhead, _userhead, Global.option_head);
			_nickname.setText(nickname);
			_userlevel.setText(userlevel);
		} else {
			_nickname.setText("还未登录");
			_userlevel.setText("");
			imageLoader.displayImage(pinfu, _userhead, Global.option_head);
		}
		super.onResume();
		ImageView userinfoBg = findViewById(R.id.btn_userinfo_bg);
		imageLoader.displayImage(pinfu, userinfoBg, Global.options_pifu);
	}

	/**
	 * Dispatches on the clicked view's id. The username is read once up front and is "0" when none
	 * is stored, which is then sent as-is in the web page queries.
	 */
	public void onClick(View v) {
		SharedPreferences userInfo = getSharedPreferences("user_info",
				MODE_PRIVATE);
		String username = userInfo.getString("username", "0");
		switch (v.getId()) {
		case R.id.btn_userinfo:
			userSetting();
			break;
		case R.id.btn_jifen:
			Intent intent = new Intent(SettingActivity.this,
					SettingJiFen.class);
			startActivity(intent);
			break;
		case R.id.btn_hongbao:
			Intent intent2 = new Intent(SettingActivity.this,
					SettingSaiShi.class);
			startActivity(intent2);
			break;
		case R.id.btn_hongbao3:
			Intent intent3 = new Intent(SettingActivity.this,
					MainSportActivity.class);
			startActivity(intent3);
			break;
		case R.id.btn_hongbao4:
			Intent jiangpaiIntent = new Intent(SettingActivity.this,
					WebviewActivity.class);
			String jiangpaiUrl = Global.Host + "/web/html/sport_my_jiangpai.php?"
					+ "username=" + username;
			// The page address travels in the "web_url" preference rather than in the Intent;
			// commit() writes it synchronously, so it is stored before the next activity starts.
			userInfo.edit().putString("web_url", jiangpaiUrl).commit();

			startActivity(jiangpaiIntent);
			break;
		case R.id.btn_hongbao5:
			Intent fankuiIntent = new Intent(SettingActivity.this,
					WebviewActivity.class);
			String fankuiUrl = Global.Host + "/web/html/sport_fankui.php?"
					+ "username=" + username;
			userInfo.edit().putString("web_url", fankuiUrl).commit();
			startActivity(fankuiIntent);
			break;
		case R.id.btn_grsz: // 个人设置
			Intent intent1 = new Intent(SettingActivity.this,SettingPersonActivity.class);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * Chooses the target by the stored is_login flag: 0, or no flag at all, goes to Login, and any
	 * other value goes to UserSetting.
	 */
	private void userSetting() {
		SharedPreferences userInfo = getSharedPreferences("user_info",
				MODE_PRIVATE);
		int is_login = userInfo.getInt("is_login", 0);
		if (is_login == 0) {
			Intent i = new Intent(SettingActivity.this, Login.class);
			startActivity(i);
		} else {
			Intent i = new Intent(SettingActivity.this, UserSetting.class);
			startActivity(i);
		}
	}

	/**
	 * Consumes the back key by returning true and asks for confirmation; every other key falls
	 * through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(false) stops back or an outside touch from dismissing the dialog, so
			// only one of its two buttons closes it.
			builder.setTitle("确认")
					.setMessage("你确定退出吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									finish();
									// finish() alone would close only this screen; System.exit(0)
									// then ends the whole process.
									System.exit(0);
								}
							})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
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
	 * Copies four fields of a sign-in record into a map, with the record id stored under "id". A
	 * missing field throws inside the try, so the returned map holds only the fields read before
	 * it.
	 */
	private HashMap<String, Object> getItem(JSONObject obj) {

		HashMap<String, Object> item = new HashMap<String, Object>();
		try {
			item.put("id", obj.getString("qiandao_id"));
			item.put("qiandao_username", obj.getString("qiandao_username"));
			item.put("qiandao_time", obj.getString("qiandao_time"));
			item.put("qiandao_index", obj.getString("qiandao_index"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	Animation shake;
}
