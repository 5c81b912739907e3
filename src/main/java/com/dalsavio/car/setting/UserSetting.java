/*
 * An Android screen for viewing and editing the user's profile on a remote server. It reads the
 * username from the "user_info" preferences and posts it to getuserinfo.php, then fills the
 * nickname, XuanYan, age, sex and head-image views from the first entry of the JSON "userlist".
 * Submitting sends those view values, plus the shared sexStr field, to usersetting.php. Other
 * actions log out by overwriting the session data with "0", open the image-picker activities, or
 * delete a gallery photo and then reload the profile. initUserInfo lays out ten fixed photo slots
 * from photoList, and each slot's listeners find their entry by the view's tag.
 */
package com.dalsavio.car.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.dalsavio.sport.quanjing.BaseActivity;
import com.dalsavio.sport.quanjing.ImageViewActivity;
import com.dalsavio.sport.quanjing.Login2;
import com.dalsavio.sport.quanjing.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network call shows pdialog before posting and hides or cancels it in its response handler,
 * so every request path has to close the dialog on both success and failure.
 */
public class UserSetting extends BaseActivity {
	private ImageView Userhead, MyCarImg;
	private TextView nickname, cartype, CarType, XuanYan, Age;
	private RadioGroup Sex;
	/**
	 * Holds "1" for the man button and "2" otherwise; it stays empty until the radio listener or a
	 * profile response sets it, and userupdate sends whatever it holds at that moment.
	 */
	private String sexStr = "";
	
	/**
	 * Taken at construction, before onCreate configures the loader; getInstance returns the shared
	 * instance, so this reference is the same object that init(config) sets up later.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Written only by initUserInfo and not read by the methods here.
	 */
	private String carImgUrl = "";
	private String userHeadUrl = "";
	
	/**
	 * Each entry is a map with a single "photourl" key; a slot's tag is its index in this list,
	 * and click handlers read the list at click time, not when the slot was bound.
	 */
	private ArrayList<HashMap<String,Object>> photoList;
	
	/**
	 * The last long-pressed photo view, stored so the delete dialog's confirm handler can read its
	 * tag later; a second long-press before confirming replaces it.
	 */
	private ImageView imgview;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_setting);

		Userhead = findViewById(R.id.btn_userhead);
		nickname = findViewById(R.id.edit_nickname);
		cartype = findViewById(R.id.edit_cartype);
		XuanYan = findViewById(R.id.my_xuanyan);
		Age = findViewById(R.id.my_age);
		Sex = findViewById(R.id.mysex);
		// Bound to the same view id as cartype, so both fields point at one view and the later
		// setText in initUserInfo wins.
		CarType = findViewById(R.id.edit_cartype);
		
		MyCarImg = findViewById(R.id.my_carimg);
		
		// Also fires when the response handlers call setChecked, so sexStr stays in step with the
		// buttons whether the change came from the user or from the server.
		Sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				// Any id other than R.id.man maps to "2", including -1 when the group has no
				// checked button.
				if (radioButtonId == R.id.man) {
					sexStr = "1";
				} else {
					sexStr = "2";
				}
			}
		});

		// The loader runs below normal thread priority and loads the most recently queued image
		// first (LIFO). It keeps one size per image in memory, and on disk it keeps at most 60
		// files, named by an MD5 of the key.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();

		ImageLoader.getInstance().init(config);
		
		// Created empty here; initPhotoList is the only method that fills it.
		photoList = new ArrayList<HashMap<String,Object>>();

		// First profile fetch; onResume schedules another one a second later, so a fresh start
		// requests the profile twice.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetches the profile each time the screen comes back, for example after the
		// image-picker activities return. The 1000 ms delay runs on the main-thread Handler, and
		// isFinishing keeps a closing activity from starting a request.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isFinishing()) {
					init();
				}
			}
		}, 1000);
	}

	/**
	 * Reads the username each time instead of caching it, so a change to the preferences shows up
	 * on the next refresh. When the key is absent the server receives an empty username.
	 */
	private void init() {
		pdialog.show();
		String url = Global.Host + "/getuserinfo.php";
		RequestParams params = new RequestParams();
		
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		String username = sp.getString("username", "");
		
		params.put("username", username);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				ToastUtil.show(UserSetting.this, "网络异常");
				pdialog.cancel();
			}

			@Override
			public void onSuccess(int status, Header[] headers, byte[] data) {
				pdialog.cancel();
				try {
					// Decodes the body with the platform default charset. Only element 0 of
					// "userlist" is used, and an empty array makes getJSONObject(0) throw, which
					// lands in the catch below.
					JSONObject js = new JSONObject(new String(data));
					JSONArray jsArr = js.getJSONArray("userlist");

					// All five fields are read before any view changes, so one missing key throws
					// and leaves every view as it was.
					String userhead = jsArr.getJSONObject(0).getString("userhead");
					String strnickname = jsArr.getJSONObject(0).getString("nickname");
					String sex = jsArr.getJSONObject(0).getString("sex");
					String xy = jsArr.getJSONObject(0).getString("xuanyan");
					String ages = jsArr.getJSONObject(0).getString("age");

					nickname.setText(strnickname);
					XuanYan.setText(xy);
					Age.setText(ages);

					RadioButton man = findViewById(R.id.man);
					RadioButton woman = findViewById(R.id.woman);
					// Any sex value other than exactly "1", including an empty or unexpected one,
					// selects woman and sets sexStr to "2".
					if (sex.equals("1")) {
						man.setChecked(true);
						woman.setChecked(false);
						sexStr = "1";
					} else {
						man.setChecked(false);
						woman.setChecked(true);
						sexStr = "2";
					}
					// The head image loads asynchronously with Global.option_head after the text
					// fields are already set.
					imageLoader.displayImage(userhead, Userhead, Global.option_head);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(UserSetting.this, "error！");
					pdialog.cancel();
				}

			}
		});
	}

	/**
	 * Dispatches on the clicked view's id; ids not listed fall through and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.submit:
			userupdate();
			break;
		case R.id.btn_userhead:
			// The picker replaces this screen; when it returns, onResume re-fetches the profile so
			// a new head image shows.
			Intent i = new Intent(this, SelectImgActivity.class);
			startActivity(i);

			break;
		case R.id.logout:
			exit();
			break;
		case R.id.btn_addimg:
			// btn_addimg opens SetCarPhotoActivity, while btn_addcarimg below opens
			// SetMyPhotoActivity.
			Intent addimg = new Intent(this, SetCarPhotoActivity.class);
			startActivity(addimg);
			break;
		case R.id.btn_addcarimg:
			Intent addcarimg = new Intent(this, SetMyPhotoActivity.class);
			startActivity(addcarimg);
			break;
		}
	}

	/**
	 * Asks for confirmation first. On confirm it overwrites the Global session fields and both
	 * preference files with "0" instead of removing the keys, so later readers get "0" rather than
	 * their own defaults.
	 */
	private void exit() {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("确定退出？")
				.setMessage("您确定退出当前账号吗？").setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Global.ISLOGIN = 0;
						Global.USERNAME = "0";
						Global.PASSWORD = "0";
						Global.USERID = "0";
						Global.HEADIMG = "0";

						SharedPreferences sp = getSharedPreferences("user_info",
								MODE_PRIVATE);
						// Each value goes through its own editor and synchronous commit, so every
						// key reaches disk before the next write and before Login2 starts.
						sp.edit().putInt("is_login", 0).commit();
						sp.edit().putString("nickname", "0").commit();
						sp.edit().putString("userid", "0").commit();
						sp.edit().putString("username", "0").commit();
						sp.edit().putString("password", "0").commit();
						sp.edit().putString("userhead", "0").commit();
						sp.edit().putString("userlevel", "0").commit();

						// 车型信息
						SharedPreferences cartypeinfo = getSharedPreferences(
								"cartypeinfo", MODE_PRIVATE);
						cartypeinfo.edit().putString("cartype1", "0").commit();
						cartypeinfo.edit().putString("cartype2", "0").commit();
						cartypeinfo.edit().putString("km", "0").commit();
						cartypeinfo.edit().putString("carlogo", "0").commit();

						Intent i = new Intent(UserSetting.this, Login2.class);

						startActivity(i);
						// Finishing after starting Login2 removes this screen from the back stack,
						// so Back from the login screen does not return to a logged-out profile.
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();

	}

	/**
	 * Sends the stored credentials, falling back to "0" when absent, with the current text of the
	 * nickname, XuanYan and age views and the current sexStr. The server's "result" field decides
	 * between the success and failure dialogs.
	 */
	private void userupdate() {
		pdialog.show();
		String url = Global.Host + "/usersetting.php";
		RequestParams params = new RequestParams();

		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		String username = sp.getString("username", "0");
		String password = sp.getString("password", "0");

		params.put("username", username);
		params.put("password", password);
		params.put("nickname", nickname.getText());
		params.put("xuanyan", XuanYan.getText());
		params.put("sex", sexStr);
		params.put("age", Age.getText());

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				pdialog.hide();
				ToastUtil.show(UserSetting.this, "网络异常");
			}

			@Override
			public void onSuccess(int status, Header[] headers, byte[] data) {
				pdialog.hide();
				try {
					JSONObject js = new JSONObject(new String(data));
					// Only result == 1 counts as success; any other number shows the failure
					// dialog, and a missing "result" key throws and shows the error toast.
					int result = js.getInt("result");
					if (result == 1) {
						// Only the nickname is mirrored locally, so other code reading "nickname"
						// from user_info sees the new value without a refetch.
						SharedPreferences sp = getSharedPreferences(
								"user_info", MODE_PRIVATE);
						sp.edit().putString("nickname",
								nickname.getText().toString()).commit();

						new AlertDialog.Builder(UserSetting.this)
								.setMessage("资料修改成功！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create().show();
					} else {
						new AlertDialog.Builder(UserSetting.this)
								.setMessage("资料修改失败，数据异常！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(UserSetting.this, "error！");
				}
			}
		});
	}
	
	/**
	 * Clears the list, then appends one map per array element in order. A JSONException stops the
	 * loop and keeps the entries added before the failing element.
	 */
	private void initPhotoList(JSONArray jsArr){
		photoList.clear();
		try {
			for (int i = 0; i < jsArr.length(); i++) {
				photoList.add(getPhotoItem(jsArr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When "photourl" is missing the exception is swallowed and an empty map is returned, so the
	 * caller always receives a map.
	 */
	private HashMap<String, Object> getPhotoItem(JSONObject obj) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		try {
			item.put("photourl", obj.getString("photourl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * Fills the profile views and the ten photo slots from already-parsed values, and expects
	 * photoList to be filled first by initPhotoList.
	 */
	private void initUserInfo(String type1, String type2, String type3,
			String head, String name, int fensi, int guanzhu, String xuanyan,
			String age, String sex, String cartype3, String carimg) {
		userHeadUrl = head;
		imageLoader.displayImage(head, Userhead,
				Global.option_head_big);
		
		// Loads the car image only when the URL is longer than 10 characters; shorter values, such
		// as the "0" written on logout or an empty string, leave MyCarImg unchanged.
		if(carimg.length() > 10){
			imageLoader.displayImage(carimg, MyCarImg,
					Global.options_ordinary);
		}
		
		nickname.setText(name);
		cartype.setText(type1);
		
		// Mirrors the nickname and head URL into user_info, each with its own synchronous commit.
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		sp.edit().putString("nickname", name).commit();
		sp.edit().putString("userhead", head).commit();
		
		XuanYan.setText(xuanyan);
		Age.setText(age);

		RadioButton man = findViewById(R.id.man);
		RadioButton woman = findViewById(R.id.woman);
		if (sex.equals("1")) {
			man.setChecked(true);
			woman.setChecked(false);
			sexStr = "1";
		} else {
			man.setChecked(false);
			woman.setChecked(true);
			sexStr = "2";
		}

		// Joins the two car-type parts with no separator, e.g. "A" and "B" give "爱车：AB".
		CarType.setText("爱车：" + type1 + type2);
		carImgUrl = carimg;

		// Tapping the car image always opens SetMyPhotoActivity, whether or not an image was
		// loaded.
		MyCarImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(UserSetting.this,
						SetMyPhotoActivity.class);
				startActivity(i);
			}
		});
		
		// set user photo list
		for (int i = 0; i < 10; i++) {
			if(i < photoList.size()){
				if(i == 0){
					ImageView img = findViewById(R.id.photo1);
					img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(), img,
							Global.options_ordinary);
					// The tag is the boxed index. Listeners read it back with toString and
					// parseInt to find the entry in photoList.
					img.setTag(i);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int ii = Integer.parseInt(v.getTag().toString());
							// The selected URL goes to ImageViewActivity through the static
							// Global.drawableImgsrc, not through an intent extra.
							Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
							Intent i = new Intent(UserSetting.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
					img.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							// Kept in a field because the confirm handler runs after this method
							// has returned.
							imgview = (ImageView)v;
							
							new AlertDialog.Builder(UserSetting.this)
							.setTitle("提示")
							.setMessage("是否要删除此图片？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Reads the tag from imgview at confirm time, so it
											// acts on the photo pressed most recently.
											int ii = Integer.parseInt(imgview.getTag().toString());
											Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
											// The URL is also left in Global.drawableImgsrc, and
											// deleteImg gets the same value as its argument.
											deleteImg(Global.drawableImgsrc);
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
							return false;
						}
					});
				}else if(i == 1){
					// Slot index 1 uses photo2; its binding matches slot 0, including the tag, the
					// viewer click and the delete long-press.
					ImageView img = findViewById(R.id.photo2);
					img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(), img,
							Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int ii = Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
							Intent i = new Intent(UserSetting.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
					img.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							imgview = (ImageView)v;
							new AlertDialog.Builder(UserSetting.this)
							.setTitle("提示")
							.setMessage("是否要删除此图片？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int ii = Integer.parseInt(imgview.getTag().toString());
											Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
											deleteImg(Global.drawableImgsrc);
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
							return false;
						}
					});
				}else if(i == 2){
					// Slot index 2 uses photo3 with the same binding as slot 0.
					ImageView img = findViewById(R.id.photo3);
					img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(), img,
							Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int ii = Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
							Intent i = new Intent(UserSetting.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
					img.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							imgview = (ImageView)v;
							new AlertDialog.Builder(UserSetting.this)
							.setTitle("提示")
							.setMessage("是否要删除此图片？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int ii = Integer.parseInt(imgview.getTag().toString());
											Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
											deleteImg(Global.drawableImgsrc);
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
							return false;
						}
					});
				}else if(i == 3){
					// Slot index 3 uses photo4 with the same binding as slot 0.
					ImageView img = findViewById(R.id.photo4);
					img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(), img,
							Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int ii = Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
							Intent i = new Intent(UserSetting.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
					img.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							imgview = (ImageView)v;
							new AlertDialog.Builder(UserSetting.this)
							.setTitle("提示")
							.setMessage("是否要删除此图片？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int ii = Integer.parseInt(imgview.getTag().toString());
											Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
											deleteImg(Global.drawableImgsrc);
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
							return false;
						}
					});
				}else if(i == 4){
					// Slot index 4 uses photo5 with the same binding as slot 0.
					ImageView img = findViewById(R.id.photo5);
					img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(), img,
							Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int ii = Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
							Intent i = new Intent(UserSetting.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
					img.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							imgview = (ImageView)v;
							new AlertDialog.Builder(UserSetting.this)
							.setTitle("提示")
							.setMessage("是否要删除此图片？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int ii = Integer.parseInt(imgview.getTag().toString());
											Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
											deleteImg(Global.drawableImgsrc);
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
							return false;
						}
					});
				}else if(i == 5){
					// Slot index 5 uses photo6 with the same binding as slot 0.
					ImageView img = findViewById(R.id.photo6);
					img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(), img,
							Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int ii = Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
							Intent i = new Intent(UserSetting.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
					img.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							imgview = (ImageView)v;
							new AlertDialog.Builder(UserSetting.this)
							.setTitle("提示")
							.setMessage("是否要删除此图片？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int ii = Integer.parseInt(imgview.getTag().toString());
											Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
											deleteImg(Global.drawableImgsrc);
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
							return false;
						}
					});
				}else if(i == 6){
					// Slot index 6 uses photo7 with the same binding as slot 0.
					ImageView img = findViewById(R.id.photo7);
					img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(), img,
							Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int ii = Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
							Intent i = new Intent(UserSetting.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
					img.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							imgview = (ImageView)v;
							new AlertDialog.Builder(UserSetting.this)
							.setTitle("提示")
							.setMessage("是否要删除此图片？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int ii = Integer.parseInt(imgview.getTag().toString());
											Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
											deleteImg(Global.drawableImgsrc);
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
							return false;
						}
					});
				}else if(i == 7){
					// Slot index 7 uses photo8 with the same binding as slot 0.
					ImageView img = findViewById(R.id.photo8);
					img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(), img,
							Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int ii = Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
							Intent i = new Intent(UserSetting.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
					img.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							imgview = (ImageView)v;
							new AlertDialog.Builder(UserSetting.this)
							.setTitle("提示")
							.setMessage("是否要删除此图片？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int ii = Integer.parseInt(imgview.getTag().toString());
											Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
											deleteImg(Global.drawableImgsrc);
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
							return false;
						}
					});
				}else if(i == 8){
					// Slot index 8 uses photo9 with the same binding as slot 0.
					ImageView img = findViewById(R.id.photo9);
					img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(), img,
							Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int ii = Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
							Intent i = new Intent(UserSetting.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
					img.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							imgview = (ImageView)v;
							new AlertDialog.Builder(UserSetting.this)
							.setTitle("提示")
							.setMessage("是否要删除此图片？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int ii = Integer.parseInt(imgview.getTag().toString());
											Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
											deleteImg(Global.drawableImgsrc);
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
							return false;
						}
					});
				}else if(i == 9){
					// Slot index 9 uses photo10, the last slot, with the same binding as slot 0.
					ImageView img = findViewById(R.id.photo10);
					img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(), img,
							Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int ii = Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
							Intent i = new Intent(UserSetting.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
					img.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(final View v) {
							imgview = (ImageView)v;
							new AlertDialog.Builder(UserSetting.this)
							.setTitle("提示")
							.setMessage("是否要删除此图片？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int ii = Integer.parseInt(imgview.getTag().toString());
											Global.drawableImgsrc = photoList.get(ii).get("photourl").toString();
											deleteImg(Global.drawableImgsrc);
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
							return false;
						}
					});
				}
			}else{
				// Slots with no photo are hidden with GONE, except the one whose index equals
				// photoList.size() + 1, which stays visible and opens SetCarPhotoActivity. For
				// example, with 3 photos, indexes 0 to 2 show photos, index 3 is hidden, index 4
				// is visible, and 5 to 9 are hidden.
				if(i == 0){
					ImageView img = findViewById(R.id.photo1);
					// Here i is never below photoList.size(), so for slot 0 this holds only if the
					// size were -1; in practice slot 0 is hidden whenever the list is empty.
					if(photoList.size()+1==i){
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(UserSetting.this, SetCarPhotoActivity.class);
								startActivity(i);
							}
						});
					}else{
						// GONE hides the slot and removes it from layout, so the remaining slots
						// close up without a gap.
						img.setVisibility(View.GONE);
					}
				}else if(i == 1){
					// Same rule for photo2: visible as the add button only when photoList.size() +
					// 1 equals 1.
					ImageView img = findViewById(R.id.photo2);
					if(photoList.size()+1==i){
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(UserSetting.this, SetCarPhotoActivity.class);
								startActivity(i);
							}
						});
					}else{
						img.setVisibility(View.GONE);
					}
				}else if(i == 2){
					// Same rule for photo3, visible only when the list holds one photo.
					ImageView img = findViewById(R.id.photo3);
					if(photoList.size()+1==i){
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(UserSetting.this, SetCarPhotoActivity.class);
								startActivity(i);
							}
						});
					}else{
						img.setVisibility(View.GONE);
					}
				}else if(i == 3){
					// Same rule for photo4, visible only when the list holds two photos.
					ImageView img = findViewById(R.id.photo4);
					if(photoList.size()+1==i){
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(UserSetting.this, SetCarPhotoActivity.class);
								startActivity(i);
							}
						});
					}else{
						img.setVisibility(View.GONE);
					}
				}else if(i == 4){
					// Same rule for photo5, visible only when the list holds three photos.
					ImageView img = findViewById(R.id.photo5);
					if(photoList.size()+1==i){
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(UserSetting.this, SetCarPhotoActivity.class);
								startActivity(i);
							}
						});
					}else{
						img.setVisibility(View.GONE);
					}
				}else if(i == 5){
					// Same rule for photo6, visible only when the list holds four photos.
					ImageView img = findViewById(R.id.photo6);
					if(photoList.size()+1==i){
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(UserSetting.this, SetCarPhotoActivity.class);
								startActivity(i);
							}
						});
					}else{
						img.setVisibility(View.GONE);
					}
				}else if(i == 6){
					// Same rule for photo7, visible only when the list holds five photos.
					ImageView img = findViewById(R.id.photo7);
					if(photoList.size()+1==i){
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(UserSetting.this, SetCarPhotoActivity.class);
								startActivity(i);
							}
						});
					}else{
						img.setVisibility(View.GONE);
					}
				}else if(i == 7){
					// Same rule for photo8, visible only when the list holds six photos.
					ImageView img = findViewById(R.id.photo8);
					if(photoList.size()+1==i){
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(UserSetting.this, SetCarPhotoActivity.class);
								startActivity(i);
							}
						});
					}else{
						img.setVisibility(View.GONE);
					}
				}else if(i == 8){
					// Same rule for photo9, visible only when the list holds seven photos.
					ImageView img = findViewById(R.id.photo9);
					if(photoList.size()+1==i){
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(UserSetting.this, SetCarPhotoActivity.class);
								startActivity(i);
							}
						});
					}else{
						img.setVisibility(View.GONE);
					}
				}else if(i == 9){
					// Same rule for photo10, visible only when the list holds eight photos.
					ImageView img = findViewById(R.id.photo10);
					if(photoList.size()+1==i){
						img.setVisibility(View.VISIBLE);
						img.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(UserSetting.this, SetCarPhotoActivity.class);
								startActivity(i);
							}
						});
					}else{
						img.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Posts only the image URL under "img", with no user credentials. Any successful HTTP response
	 * counts as deleted, since the body is never parsed.
	 */
	private void deleteImg(String imgurl){
		pdialog.show();
		String url = Global.Host + "/delete_user_img.php";
		RequestParams params = new RequestParams();
		params.put("img", imgurl);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				ToastUtil.show(UserSetting.this, "网络异常");
				pdialog.cancel();
			}

			@Override
			public void onSuccess(int status, Header[] headers, byte[] data) {
				ToastUtil.show(UserSetting.this, "删除成功");
				// Reloads the profile through init, which shows pdialog again just before this
				// handler cancels it.
				init();
				pdialog.cancel();
			}
		});
	}
}
