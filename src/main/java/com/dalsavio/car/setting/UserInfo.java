/*
 * Shows one user's profile, picked by Global.UID, with a strip of up to ten photos, a list of that
 * user's posts and a button whose label decides which request a tap sends. onCreate inflates
 * user_info as the ListView header and configures the shared ImageLoader. It then starts two POSTs
 * at once: guanzhu() sets the button label and init() loads the profile. init parses the JSON into
 * the header through initPhotoList and initUserInfo, fills dlist through initList and getItem, and
 * attaches MyAdapter through initlist. The button's two requests re-run init on success so the
 * header reloads, and all requests share the pdialog from BaseActivity.
 */
package com.dalsavio.car.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.dalsavio.sport.quanjing.BaseActivity;
import com.dalsavio.sport.quanjing.ImageViewActivity;
import com.dalsavio.sport.quanjing.Login;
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

public class UserInfo extends BaseActivity {
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Post rows built by getItem, each a map with keys forum_id, title, info, img and time;
	 * MyAdapter reads it directly, and row i appears at ListView position i+1 because of the
	 * header.
	 */
	private ArrayList<HashMap<String, Object>> dlist;
	private Button btnGuanzhu;
	/**
	 * The same singleton that onCreate configures; the field takes it at construction, before
	 * init(config), but every displayImage call through it runs after that call.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView nickname,cartype,FenSi,GuanZhu,XuanYan,Age,Sex,CarType;
	private ImageView MyCarImg;
	private ImageView userhead;
	/**
	 * Kept current by initUserInfo so the click handlers open whichever URL the latest load
	 * returned, not the one present when the listener was set.
	 */
	private String carImgUrl="";
	private String userHeadUrl="";
	/**
	 * Photo rows from the response, each a map holding only photourl; initUserInfo shows at most
	 * the first ten.
	 */
	private ArrayList<HashMap<String, Object>> photoList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_maininfo);
		mListView = findViewById(R.id.my_listview);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added as a header, so the profile scrolls with the post
		// list and takes ListView position 0.
		View view = inflater.inflate(R.layout.user_info, null);
		mListView.addHeaderView(view);
		
		btnGuanzhu=findViewById(R.id.btn_guanzhu);
		userhead=findViewById(R.id.btn_userhead);
		
		nickname=findViewById(R.id.edit_nickname);
		cartype=findViewById(R.id.edit_cartype);
		FenSi=findViewById(R.id.edit_fensi);
		GuanZhu=findViewById(R.id.edit_guanzhu);
		XuanYan=findViewById(R.id.edit_xuanyan);
		Age=findViewById(R.id.text_age);
		Sex=findViewById(R.id.text_sex);

		CarType=findViewById(R.id.text_cartype);
		MyCarImg=findViewById(R.id.img_mycar);

		// NORM_PRIORITY - 2 gives loader threads priority 3; LIFO loads the most recently
		// requested image first; the disk cache keeps at most 60 files named by the MD5 of their
		// URL.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Must run before any displayImage call, which both getView and initUserInfo make.
		ImageLoader.getInstance().init(config);
		photoList=new ArrayList<HashMap<String, Object>>();
		dlist = new ArrayList<HashMap<String, Object>>();
		// Built now but attached only in initlist, after a response arrives.
		mAdapter = new MyAdapter(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the header view
				if (position < 1) {
					return;
				}
				// Only records the tapped post's id in Global.FID; nothing here opens another
				// screen.
				Global.FID = dlist.get(position-1).get("forum_id").toString();
			}
		});
		// Both requests start together and share pdialog, so the first callback to finish cancels
		// it while the other may still be running.
		guanzhu();
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Loads the profile for Global.UID. A result of 1 means the response also carries forumlist;
	 * any other value is handled as a user with no posts. A missing key, or an empty userlist
	 * where getJSONObject(0) throws, jumps to the catch; views already set by then keep their new
	 * values.
	 */
	private void init() {
		pdialog.show();
		String nextUrl=Global.Host+"/carserver/getuserinfo.php";
		RequestParams params=new RequestParams();
		params.put("u_id", Global.UID);
		HttpUtil.post(nextUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the header and list keep whatever the previous load put there.
				ToastUtil.show(UserInfo.this, "网络异常");
				pdialog.cancel();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jsObj;
				try {
					jsObj = new JSONObject(new String(responseBody));
					String cartype1,cartype2, carimg, userhead, nickname,xuanyan,age,sex;
					int result,fensi,guanzhu;
					// Both branches read the same userlist and photo fields; they differ only in
					// forumlist and the final toast.
					result = jsObj.getInt("result");
					if(result==1){
						JSONArray jsArr = jsObj.getJSONArray("userlist");
						cartype1 = jsArr.getJSONObject(0).getString("cartype1");
						cartype2 = jsArr.getJSONObject(0).getString("cartype2");
						userhead=jsArr.getJSONObject(0).getString("userhead");
						nickname=jsArr.getJSONObject(0).getString("nickname");
						Global.SIXIN_USERNAME=jsArr.getJSONObject(0).getString("username");
						carimg=jsArr.getJSONObject(0).getString("carimg");
						fensi=jsArr.getJSONObject(0).getInt("fensi");
						guanzhu=jsArr.getJSONObject(0).getInt("guanzhu");
						xuanyan=jsArr.getJSONObject(0).getString("xuanyan");
						age=jsArr.getJSONObject(0).getString("age");
						sex=jsArr.getJSONObject(0).getString("sex");
						JSONArray jsArr1 = jsObj.getJSONArray("photo");

						// Photos must be parsed before initUserInfo, which lays out the photo
						// slots from photoList.
						initPhotoList(jsArr1);
						initUserInfo(cartype1,cartype2,"",userhead,nickname,fensi,guanzhu,xuanyan,age,sex,carimg);
						
						// Read after the profile is drawn, so a missing forumlist leaves the
						// profile shown and reaches the catch, which cancels the dialog without
						// setting the adapter.
						JSONArray jsArr2 = jsObj.getJSONArray("forumlist");
						initList(jsArr2);
						// Attaching the adapter also cancels pdialog for this branch.
						initlist();
					}else{		
						JSONArray jsArr = jsObj.getJSONArray("userlist");
						cartype1 = jsArr.getJSONObject(0).getString("cartype1");
						cartype2 = jsArr.getJSONObject(0).getString("cartype2");
						userhead=jsArr.getJSONObject(0).getString("userhead");
						nickname=jsArr.getJSONObject(0).getString("nickname");
						Global.SIXIN_USERNAME=jsArr.getJSONObject(0).getString("username");
						carimg=jsArr.getJSONObject(0).getString("carimg");
						fensi=jsArr.getJSONObject(0).getInt("fensi");
						guanzhu=jsArr.getJSONObject(0).getInt("guanzhu");
						xuanyan=jsArr.getJSONObject(0).getString("xuanyan");
						age=jsArr.getJSONObject(0).getString("age");
						sex=jsArr.getJSONObject(0).getString("sex");
						JSONArray jsArr1 = jsObj.getJSONArray("photo");
						initPhotoList(jsArr1);
						initUserInfo(cartype1,cartype2,"",userhead,nickname,fensi,guanzhu,xuanyan,age,sex,carimg);
						// dlist is not touched here, so the list shows whatever it already held,
						// which is nothing on the first load.
						initlist();
						ToastUtil.show(UserInfo.this, "该用户没发过贴");
						pdialog.cancel();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pdialog.cancel();
				}
			}
		});
	}
	/**
	 * Dispatches clicks by view id. A stored username counts only when it is exactly 11 characters
	 * long; the default "0" fails that test and opens Login instead of sending a request.
	 */
	public void onClick(View v) {
		SharedPreferences slocation = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 获得用户保存的信息
		String username = slocation.getString("username", "0");
		
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_userhead:
			// Set before starting ImageViewActivity; until the first response it holds the field's
			// initial value.
			Global.drawableImgsrc=userHeadUrl;		
			Intent ii=new Intent(UserInfo.this, ImageViewActivity.class);
			startActivity(ii);
			break;
		case R.id.btn_guanzhu:
			if(username.length() == 11){
				// The label set by guanzhu() and by the two request callbacks is the only record
				// of the current state, so the choice between qxguanzhu and jiaguanzhu rests on
				// this text.
				if(btnGuanzhu.getText().equals("已关注")){
					qxguanzhu();
				}else{
					jiaguanzhu();
				}
			}else{
				Intent i=new Intent(UserInfo.this, Login.class);
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the server for the button state between the viewer's stored username and Global.UID,
	 * and sets the label from the reply.
	 */
	private void guanzhu() {
		pdialog.show();
		String nextUrl=Global.Host+"/carserver/xr_guanzhu_check.php";
		RequestParams params=new RequestParams();
		SharedPreferences slocation = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 获得用户保存的信息
		// "0" is sent as the username when none is stored in the user_info preferences.
		String username = slocation.getString("username", "0");
		params.put("username", username);
		params.put("user_id", Global.UID);
		HttpUtil.post(nextUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed check falls back to the +关注 label, so a later tap takes the jiaguanzhu
				// path.
				btnGuanzhu.setText("+关注");
				ToastUtil.show(UserInfo.this, "网络异常");
				pdialog.cancel();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pdialog.cancel();
				// The whole body is compared as text, so a body with trailing whitespace or a
				// newline does not equal "1".
				if(new String(responseBody).equals("1")){
					btnGuanzhu.setText("已关注");
				}else{
					btnGuanzhu.setText("+关注");
				}
			}
		});
	}
	
	/**
	 * Sends the same username and user_id pair to the _jia endpoint; any body other than "1" shows
	 * the same toast as a network failure and leaves the label alone.
	 */
	private void jiaguanzhu() {
		pdialog.show();
		String nextUrl=Global.Host+"/carserver/xr_guanzhu_jia.php";
		RequestParams params=new RequestParams();
		SharedPreferences slocation = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 获得用户保存的信息
		String username = slocation.getString("username", "0");
		params.put("username", username);
		params.put("user_id", Global.UID);
		HttpUtil.post(nextUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.show(UserInfo.this, "网络异常");
				pdialog.cancel();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pdialog.cancel();
				if(new String(responseBody).equals("1")){
					btnGuanzhu.setText("已关注");
					// init() shows pdialog again right after it was cancelled above, then reloads
					// the header fields and the list.
					init();
					ToastUtil.show(UserInfo.this, "关注成功");
				}else{
					ToastUtil.show(UserInfo.this, "网络异常");
				}
			}
		});
	}
	
	/**
	 * Mirrors jiaguanzhu against the _qx endpoint, setting the label back to +关注 when the body is
	 * "1".
	 */
	private void qxguanzhu() {
		pdialog.show();
		String nextUrl=Global.Host+"/carserver/xr_guanzhu_qx.php";
		RequestParams params=new RequestParams();
		SharedPreferences slocation = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 获得用户保存的信息
		String username = slocation.getString("username", "0");
		params.put("username", username);
		params.put("user_id", Global.UID);
		HttpUtil.post(nextUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.show(UserInfo.this, "网络异常");
				pdialog.cancel();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pdialog.cancel();
				if(new String(responseBody).equals("1")){
					btnGuanzhu.setText("+关注");
					init();
					ToastUtil.show(UserInfo.this, "取消关注");
				}else{
					ToastUtil.show(UserInfo.this, "网络异常");
				}
			}
		});
	}
	/**
	 * Rebuilds dlist from forumlist. Clearing first keeps a reload from appending duplicates; if
	 * an element is not an object the loop stops there, keeping the rows already added.
	 */
	private void initList(JSONArray jsArr) {
		dlist.clear();
		try {
			for (int i = 0; i < jsArr.length(); i++) {
				dlist.add(getItem(jsArr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps one post to the keys getView reads. forum_time is read first, then the other keys in
	 * order, so a missing key stops the puts that follow and a partial map is returned.
	 */
	private HashMap<String, Object> getItem(JSONObject obj) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		try {
			String times=obj.getString("forum_time");
			item.put("forum_id", obj.getString("forum_id"));
			item.put("title",obj.getString("forum_title"));
			item.put("info",obj.getString("forum_info"));
			item.put("img",obj.getString("forum_img1"));
			// Needs forum_time to be at least 16 characters: for a value shaped like YYYY-MM-DD
			// hh:mm:ss, characters 5 to 15 give MM-DD hh:mm, dropping the year and seconds. A
			// shorter value throws StringIndexOutOfBoundsException, which the JSONException catch
			// does not handle.
			item.put("time",times.substring(5, 16));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Setting the adapter again after each load makes the ListView re-read dlist from scratch, so
	 * no notifyDataSetChanged call is needed.
	 */
	private void initlist() {
		mListView.setAdapter(mAdapter);
		pdialog.cancel();
	}

	/**
	 * Reads dlist live rather than keeping a copy, and uses each row's position as its item id.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dlist.size();
		}
		@Override
		public Object getItem(int position) {
			return dlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A row is inflated only when no recycled view is passed in, and its view lookups are
			// cached in the tag so reuse skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.usercenter_item, null);
				// title goes into msgforumtype_nickname, time into msgforumtype_info and info into
				// msgforumtype_num; keep this mapping in step with usercenter_item.
				holder.title = convertView
						.findViewById(R.id.msgforumtype_nickname);
				holder.time = convertView
						.findViewById(R.id.msgforumtype_info);
				holder.img = convertView.findViewById(R.id.forumimg);
				holder.info = convertView
						.findViewById(R.id.msgforumtype_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set visibility because a recycled row may still carry the state of its
			// previous post. A value of ten characters or fewer hides the image; an 11-character
			// one is loaded.
			if(dlist.get(position).get("img").toString().length()>10){
				holder.img.setVisibility(View.VISIBLE);
				imageLoader.displayImage(dlist.get(position).get("img").toString(), holder.img, Global.options_ordinary);
			}else{
				holder.img.setVisibility(View.GONE);
			}
			holder.title.setText((String) dlist.get(position).get("title"));
			holder.info.setText((String) dlist.get(position).get("info"));
			holder.time.setText((String) dlist.get(position).get("time"));
			return convertView;
		}

	}

	/**
	 * Caches the four views of one usercenter_item row.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public TextView time;
	}
	
	/**
	 * Rebuilds photoList the same way initList rebuilds dlist: cleared first, stopping at the
	 * first element that is not an object.
	 */
	private void initPhotoList(JSONArray jsArr) {
		photoList.clear();
		try {
			for (int i = 0; i < jsArr.length(); i++) {
				photoList.add(getPhotoItem(jsArr.getJSONObject(i)));
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private HashMap<String, Object> getPhotoItem(JSONObject obj) {
		HashMap<String, Object> phoitem = new HashMap<String, Object>();
		try {
			phoitem.put("photourl", obj.getString("photourl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return phoitem;
	}
	
	/**
	 * Writes the profile into the header views and the ten photo slots. cartype1 fills both
	 * car-type fields, and the two counts are shown as plain decimals, so a fensi of 12 shows as
	 * "12".
	 */
	private void initUserInfo(String cartype1,String cartype2, String cartype3, String head, String name,int fensi,int guanzhu,String xuanyan,String age,String sex,String carimg) {
		userHeadUrl=head;
		imageLoader.displayImage(head, userhead, Global.option_head_big);
		nickname.setText(name);
		cartype.setText(cartype1);
		FenSi.setText(fensi+"");
		GuanZhu.setText(guanzhu+"");
		XuanYan.setText(xuanyan);
		Age.setText("年龄："+age);
		Sex.setText("性别："+sex);
		CarType.setText("爱车："+cartype1);
		imageLoader.displayImage(carimg, MyCarImg, Global.options_ordinary);
		carImgUrl=carimg;
		// The listener reads carImgUrl when clicked, so a reload changes the image it opens.
		MyCarImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.drawableImgsrc=carImgUrl;		
				Intent i=new Intent(UserInfo.this, ImageViewActivity.class);
				startActivity(i);
			}
		});
		// fill the ten photo slots; slots without a photo are hidden
		for (int i=0;i<10;i++){
			// With 3 photos, photo1 to photo3 load indices 0 to 2 and photo4 to photo10 are
			// hidden; photos after the tenth are never shown.
			if(i<photoList.size()){
				if(i==0){
					ImageView img =findViewById(R.id.photo1);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(),img,Global.options_ordinary);
					// The tag carries the slot's index so the click handler can find the URL in
					// photoList; the same pattern repeats for each slot below.
					img.setTag(i);
					img.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Parses the tag back to the index set above; photoList is read at
							// click time, so it reflects the latest load.
							int arg=Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc=photoList.get(arg).get("photourl").toString();		
							Intent i=new Intent(UserInfo.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
				}else if(i==1){
					ImageView img =findViewById(R.id.photo2);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(),img,Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int arg=Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc=photoList.get(arg).get("photourl").toString();		
							Intent i=new Intent(UserInfo.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
				}else if(i==2){
					ImageView img =findViewById(R.id.photo3);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(),img,Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int arg=Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc=photoList.get(arg).get("photourl").toString();		
							Intent i=new Intent(UserInfo.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
				}else if(i==3){
					ImageView img =findViewById(R.id.photo4);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(),img,Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int arg=Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc=photoList.get(arg).get("photourl").toString();		
							Intent i=new Intent(UserInfo.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
				}else if(i==4){
					ImageView img =findViewById(R.id.photo5);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(),img,Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int arg=Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc=photoList.get(arg).get("photourl").toString();		
							Intent i=new Intent(UserInfo.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
				}else if(i==5){
					ImageView img =findViewById(R.id.photo6);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(),img,Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int arg=Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc=photoList.get(arg).get("photourl").toString();		
							Intent i=new Intent(UserInfo.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
				}else if(i==6){
					ImageView img =findViewById(R.id.photo7);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(),img,Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int arg=Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc=photoList.get(arg).get("photourl").toString();		
							Intent i=new Intent(UserInfo.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
				}else if(i==7){
					ImageView img =findViewById(R.id.photo8);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(),img,Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int arg=Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc=photoList.get(arg).get("photourl").toString();		
							Intent i=new Intent(UserInfo.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
				}else if(i==8){
					ImageView img =findViewById(R.id.photo9);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(),img,Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int arg=Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc=photoList.get(arg).get("photourl").toString();		
							Intent i=new Intent(UserInfo.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
				}else if(i==9){
					ImageView img =findViewById(R.id.photo10);
					imageLoader.displayImage(photoList.get(i).get("photourl").toString(),img,Global.options_ordinary);
					img.setTag(i);
					img.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int arg=Integer.parseInt(v.getTag().toString());
							Global.drawableImgsrc=photoList.get(arg).get("photourl").toString();		
							Intent i=new Intent(UserInfo.this, ImageViewActivity.class);
							startActivity(i);
						}
					});
				}
			}else{
				if(i==0){
					ImageView img =findViewById(R.id.photo1);
					img.setVisibility(View.GONE);
				}else if(i==1){
					ImageView img =findViewById(R.id.photo2);
					img.setVisibility(View.GONE);
				}else if(i==2){
					ImageView img =findViewById(R.id.photo3);
					img.setVisibility(View.GONE);
				}else if(i==3){
					ImageView img =findViewById(R.id.photo4);
					img.setVisibility(View.GONE);
				}else if(i==4){
					ImageView img =findViewById(R.id.photo5);
					img.setVisibility(View.GONE);
				}else if(i==5){
					ImageView img =findViewById(R.id.photo6);
					img.setVisibility(View.GONE);
				}else if(i==6){
					ImageView img =findViewById(R.id.photo7);
					img.setVisibility(View.GONE);
				}else if(i==7){
					ImageView img =findViewById(R.id.photo8);
					img.setVisibility(View.GONE);
				}else if(i==8){
					ImageView img =findViewById(R.id.photo9);
					img.setVisibility(View.GONE);
				}else if(i==9){
					ImageView img =findViewById(R.id.photo10);
					img.setVisibility(View.GONE);
				}
			}
		}
	}	
}
