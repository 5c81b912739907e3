/*
 * Shows a pull-to-refresh, paged list of entries fetched from the server and opens a detail screen
 * for the tapped entry. Refresh and load-more both go through getNewsList, which posts an offset,
 * a request kind and the stored username. Its callback either replaces or extends dlist and then
 * calls onLoad to stop the list's indicators. dlist is the one store shared by the callback, the
 * adapter and the tap handler, which all read rows from it by index. A tap writes the chosen entry
 * into Global fields before starting the next activity, and that is how the choice is handed on.
 */
package com.dalsavio.sport.quanjing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsavio.car.list.XListView;
import com.dalsavio.car.list.XListView.IXListViewListener;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSaiShi extends BaseActivity implements IXListViewListener{
	LinearLayout views;
	private XListView mListView;
	/**
	 * Parsed rows in display order. The adapter reads this list directly, so each change must be
	 * followed by notifyDataSetChanged or a fresh setAdapter.
	 */
	private ArrayList<HashMap<String, Object>> dlist;
	private int _caozuo;
	private String _desc;

	private MyAdapter mAdapter1;
	private DisplayImageOptions options;
	private DisplayImageOptions options1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.other_setting_saishi);
		dlist = new ArrayList<HashMap<String, Object>>();

		mListView = findViewById(R.id.saishi_xListView);
		// Turns on the footer whose pull triggers onLoadMore.
		mListView.setPullLoadEnable(true);
		mAdapter1 = new MyAdapter(SettingSaiShi.this);
		mListView.setAdapter(mAdapter1);
		mListView.setXListViewListener(this);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// 第0行是下拉刷新的头部
				if (position >= 1) {
					SharedPreferences pref = getSharedPreferences("user_info",
							Activity.MODE_PRIVATE);
					// When no username is stored, "0" is used and placed in the URL as is.
					String username = pref.getString("username", "0");

					// Positions count the header row, so position - 1 indexes dlist: a tap on
					// position 3 reads dlist[2].
					Global.SaiShiId = dlist.get(position - 1).get("id").toString();
					Global.SaiShiName = dlist.get(position - 1).get("title").toString();
					Global.SaiShiKM = dlist.get(position - 1).get("saishi_total_km").toString();
					Global.WebViewUrl = Global.Host+"/web/html/sport_juan.php?id="+Global.SaiShiId+"&username="+username;
					
					// The Global fields above must be set before this start, because they carry
					// the chosen entry to the next screen.
					Intent i = new Intent(SettingSaiShi.this, ActivityJuanBu.class);
					startActivity(i);
				}
			}
		});

		// The dialog stays up until onLoad cancels it in the response callback, on success and on
		// failure alike.
		pdialog.show();
		onRefresh();
	}

	/**
	 * Ends one request cycle on the list: it hides the dialog and stops both the refresh header
	 * and the load-more footer.
	 */
	private void onLoad() {
		pdialog.cancel();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		int id = 0;
		// Offset 0 with kind 1 asks for the first page, and its result replaces the whole list.
		getNewsList(id, 1);
	}

	@Override
	public void onLoadMore() {
		// 翻页
		int id = dlist.size();
		// The offset is the number of rows already held: with 10 rows loaded, the next page is
		// asked for with id 10 and kind 2.
		getNewsList(id, 2);
	}

	@SuppressWarnings("deprecation")
	private void getNewsList(final int id, final int caozuo) {
		// The response callback reads the caozuo argument, not this field, so each response is
		// applied as the kind of request it answers.
		this._caozuo = caozuo;

		SharedPreferences pref = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		String username = pref.getString("username", "0");

		String url = Global.Host + "/qj_saishi_my_list.php";
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("caozuo", caozuo);
		params.put("username", username);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.show(SettingSaiShi.this, "网络异常");
				// onLoad already cancels the dialog, so the cancel after it has no further effect.
				onLoad();
				pdialog.cancel();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					int tag = jsObj.getInt("tag");

					// Any tag other than 1 is treated as no data, and dlist keeps its rows.
					if (tag == 1) {
						JSONArray jsArr = jsObj.getJSONArray("list");

						if (caozuo == 1) {
							initList(jsArr);
							// Setting the adapter again makes the list redraw from the replaced
							// dlist.
							mListView.setAdapter(mAdapter1);
							onLoad();
						} else {
							moreList(jsArr);
							mAdapter1.notifyDataSetChanged();
							onLoad();
						}

					} else {
						ToastUtil.show(SettingSaiShi.this, "没有最新数据！");
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
					ToastUtil.show(SettingSaiShi.this, "网络异常");
				}

			}
		});
	}

	private void initList(JSONArray jsArr) {
		try {
			// The list is cleared first. If an element is not a JSON object, the loop stops there
			// and the rows parsed before it are kept.
			dlist.clear();
			for (int i = 0; i < jsArr.length(); i++) {
				dlist.add(getItem(jsArr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void moreList(JSONArray jsArr) {
		try {
			// Appends after the existing rows. A bad element stops the loop, and the rows added
			// before it stay.
			for (int i = 0; i < jsArr.length(); i++) {
				dlist.add(getItem(jsArr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields are copied in order. A missing field is kept as "", so every key the list and the tap
	 * read is there.
	 */
	private HashMap<String, Object> getItem(JSONObject obj) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		// The server's names are mapped to local keys. getView and the tap handler read these
		// local keys, so a key renamed here must be renamed there too.
		item.put("id", obj.optString("saishi_id"));
		item.put("img", obj.optString("saishi_img"));
		item.put("title", obj.optString("saishi_title"));
		item.put("mingxing", obj.optString("nickname"));
		item.put("head", obj.optString("userhead"));
		item.put("qiye", obj.optString("qiye_img"));
		item.put("qiye_nickname", obj.optString("qiye_nickname"));
		item.put("joincount", obj.optString("joincount"));
		item.put("saishi_km", obj.optString("saishi_km"));
		item.put("saishi_total_km", obj.optString("saishi_total_km"));

		return item;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				this.finish();
				break;
	
			default:
				// Every view other than the back button opens this fixed page. The URL goes
				// through Global, so it is assigned before startActivity.
				Intent i = new Intent(SettingSaiShi.this, WebviewCommonActivity.class);
				Global.WebViewUrl = "http://www.sportapp.example/tuangou/server/web/html/qjbl_Item.php";
				startActivity(i);
			break;
		}
	}

	// 自定义适配器
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count tracks dlist directly, so rows appended by moreList show up once
			// notifyDataSetChanged runs.
			return dlist.size();
		}

		@Override
		public Object getItem(int position) {
			return dlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position doubles as its id, since the map rows carry no numeric id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view. Recycled rows reuse the
			// child views cached in the tag, and every field is set again below, so no old content
			// is left.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.main_saishi_item, null);
				holder.img = convertView.findViewById(R.id.btn_userhead);
				holder.img_qy = convertView.findViewById(R.id.img_qiye);
				holder.title = convertView.findViewById(R.id.text_left_info);
				holder.km = convertView.findViewById(R.id.text_total_km);
				holder.fscount = convertView.findViewById(R.id.text_left_fensi);
				holder.duixiang = convertView.findViewById(R.id.text_shouzhudx);
				holder.nickname = convertView.findViewById(R.id.text_nickname);
				holder.pb = convertView.findViewById(R.id.bar);
				

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String saishikm = dlist.get(position).get("saishi_km").toString();
			String saishi_total_km = dlist.get(position).get("saishi_total_km").toString();
			// The percent is rounded down: 3 of 8 km gives 300 / 8 = 37. The same value feeds both
			// the title text and the progress bar.
			int pro = Global.percent(saishikm, saishi_total_km);
			
			// The images load asynchronously into the recycled ImageViews, using the shared
			// display options from Global.
			imageLoader.displayImage(dlist.get(position).get("head").toString(), holder.img, Global.option_head);
			imageLoader.displayImage(dlist.get(position).get("qiye").toString(), holder.img_qy, Global.options_merchant);
			
			holder.title.setText(dlist.get(position).get("title").toString() + "，已完成"+pro+"%" );
			holder.km.setText("已完成"+ saishikm+"/"+saishi_total_km+"KM" );
			holder.fscount.setText("跑步粉丝：" + dlist.get(position).get("joincount").toString() + "人");
			holder.duixiang.setText(dlist.get(position).get("qiye_nickname").toString());
			holder.nickname.setText(dlist.get(position).get("mingxing").toString());
			

			holder.pb.setProgress(pro);
			return convertView;
		}
	}

	/**
	 * Holds one row's child views, so findViewById runs only when a row is first inflated.
	 */
	public final class ViewHolder {
		public TextView km;
		public TextView title;
		public ImageView img;
		public TextView fscount;
		public TextView duixiang;
		public ProgressBar pb;
		public TextView nickname;
		public ImageView img_qy;
	}
}
