/*
 * Shows the user's distance total and a daily target, and holds a paged record list. On creation
 * it fills the target field from the stored "run" value and posts the saved credentials to the
 * server, turning the returned count into kilometres at 0.7 m per unit. The list works through
 * shared state: onRefresh and onLoadMore pick a boundary id from dlist, getNewsList posts it with
 * an operation code, and the reply either replaces or extends dlist, which MyAdapter reads
 * directly for every row. Each network call shows the progress dialog first and hides it from its
 * callbacks.
 */
package com.dalsavio.sport.quanjing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavio.car.list.XListView;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingJiFen extends BaseActivity implements XListView.IXListViewListener {
	private XListView mListView;
	private MyAdapter mAdapter1;
	private ArrayList<HashMap<String, Object>> dlist;
	private String _desc;
	/**
	 * Last operation code passed to getNewsList: 1 for refresh, 2 for load more.
	 */
	private int _caozuo;
	private TextView touxian;
	private TextView jifen;
	private EditText nickname;
	private EditText mubiao_day;
	private ImageView userhead;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Formats kilometres with at most two decimals and no trailing zeros: 8.6415 becomes "8.64"
	 * and 3.0 becomes "3".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_setting);
		jifen = findViewById(R.id.my_jifen);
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

		SharedPreferences userInfo = getSharedPreferences(
				Global.XMLDATA_USER, MODE_PRIVATE);
		// Defaults to "10" when no target has been saved; the value is kept as text exactly as
		// typed.
		String mubiao = userInfo.getString("run", "10");
		mubiao_day = findViewById(R.id.my_mubiao_day);
		mubiao_day.setText(mubiao);

		init();
	}

	protected void onResume() {
		super.onResume();
	}

	private void init() {
		// Every callback path below cancels this dialog, including network failure and an
		// unparseable reply.
		pdialog.show();
		String url = Global.Host + "/qj_getStepNum.php";

		RequestParams params = new RequestParams();
		SharedPreferences userInfo = getSharedPreferences(
				"user_info", MODE_PRIVATE);
		String username = userInfo.getString("username", "0");
		String password = userInfo.getString("password", "0");
		params.put("username", username);
		params.put("password", password);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.show(SettingJiFen.this,
						"网络异常");
				pdialog.cancel();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					// getInt throws on a missing or non-numeric "result" or "jifen", which lands
					// in the catch branch with the error toast.
					int result = jsObj.getInt("result");
					if (result == 1) {
						int jifens = jsObj.getInt("jifen");
						// Each unit counts as 0.7 m: 12345 gives 8641.5 m, which divided by 1000
						// is 8.6415 and is shown as "8.64KM".
						double totalMeters = jifens * 0.7;
						String mkm = df.format(totalMeters / 1000);
						jifen.setText(mkm + "KM");
						pdialog.cancel();
					} else {
						ToastUtil.show(SettingJiFen.this,
								"error！");
						pdialog.cancel();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(SettingJiFen.this, "error！");
					pdialog.cancel();
				}

			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// Shows an informational dialog; its button has no action of its own and only closes it,
		// as AlertDialog buttons dismiss by default.
		case R.id.btn_guize:
			new AlertDialog.Builder(this)
					.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
					.setTitle("提示")
					.setMessage("")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
			break;
		case R.id.btn_yes:
			SharedPreferences userInfo2 = getSharedPreferences(
					Global.XMLDATA_USER, MODE_PRIVATE);
			// Stores the field's text without checking it, so an empty field saves "" and onCreate
			// then shows an empty target instead of the "10" default.
			userInfo2.edit().putString("run", mubiao_day.getText().toString())
					.commit();
			ToastUtil.show(this,  "每日目标更新成功！");
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the saved credentials plus the nickname field's text to the update endpoint and
	 * reports the reply in a toast.
	 */
	private void userupdate() {
		pdialog.show();
		String url = Global.Host + "/userupdate.php";

		RequestParams params = new RequestParams();
		SharedPreferences userInfo = getSharedPreferences(
				"user_info", MODE_PRIVATE);
		String username = userInfo.getString("username", "0");
		String password = userInfo.getString("password", "0");
		params.put("username", username);
		params.put("password", password);
		params.put("nickname", nickname.getText());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			

				ToastUtil.show(SettingJiFen.this,
						 "网络异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					int result = jsObj.getInt("result");
					if (result == 1) {
						ToastUtil.show(SettingJiFen.this,
								"更新成功");
					} else {
						ToastUtil.show(SettingJiFen.this,
								"error！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(SettingJiFen.this,
							"error！");
				}

			}
		});
		pdialog.hide();
	}

	/**
	 * Turns on pull-to-load and starts the first refresh; the adapter is created here but attached
	 * only when that refresh succeeds.
	 */
	private void initListView() {
		dlist = new ArrayList<HashMap<String, Object>>();
		mListView = findViewById(R.id.setting_buyListView);
		mListView.setPullLoadEnable(true);
		mAdapter1 = new MyAdapter(this);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		pdialog.show();
		onRefresh();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Sends 0 when the list is empty and otherwise the first row's id; a non-numeric id also
		// falls back to 0 because the parse failure is swallowed.
		int id = 0;
		try {
			if (dlist.size() > 0)
				id = Integer.parseInt(dlist.get(0).get("id").toString());
		} catch (NumberFormatException e) {
		}
		getNewsList(id, 1);

	}

	@Override
	public void onLoadMore() {
		// -1 marks an empty list; otherwise the last row's id is the boundary, so rows with ids 9,
		// 8, 7 send 7.
		int id = -1;
		try {
			if (dlist.size() > 0)
				id = Integer.parseInt(dlist.get(dlist.size() - 1).get("id")
						.toString());
		} catch (NumberFormatException e) {
		}
		getNewsList(id, 2);

	}

	/**
	 * The int ids from onRefresh and onLoadMore widen to double here; caozuo is final so the
	 * anonymous callback can read it.
	 */
	private void getNewsList(double id, final int caozuo) {
		_caozuo = caozuo;
		String url = Global.Host + "/carserver/dingdan_jifen.php";
		String _username = getSharedPreferences(
				"user_info", MODE_PRIVATE).getString(
				"username", "");
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("caozuo", caozuo);
		params.put("username", _username);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				ToastUtil.show(SettingJiFen.this, "网络异常！");
				pdialog.hide();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					// A tag other than 1 counts as no new data: a toast is shown and dlist is left
					// unchanged.
					int tag = jsObj.getInt("tag");
					if (tag == 1) {
						JSONArray jsArr = jsObj.getJSONArray("list");
						// A refresh replaces dlist and attaches the adapter; a load-more appends
						// and only notifies the adapter that is already attached.
						if (caozuo == 1) {
							initList(jsArr);
							mListView.setAdapter(mAdapter1);
							onLoad();
							pdialog.hide();
						} else {
							moreList(jsArr);
							mAdapter1.notifyDataSetChanged();
							onLoad();
							pdialog.hide();
						}
					} else {
						ToastUtil.show(SettingJiFen.this, "没有最新数据！");
						onLoad();
						pdialog.hide();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pdialog.hide();
				}
			}
		});
	}

	/**
	 * Clears first, so dlist ends with only the new rows; a bad element stops the loop and keeps
	 * the rows read before it.
	 */
	private void initList(JSONArray jsArr) {
		try {
			dlist.clear();
			for (int i = 0; i < jsArr.length(); i++) {
				dlist.add(getItem(jsArr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends in reply order; as in initList, a bad element stops the loop with the earlier rows
	 * already added.
	 */
	private void moreList(JSONArray jsArr) {
		try {
			for (int i = 0; i < jsArr.length(); i++) {
				dlist.add(getItem(jsArr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds a row's child views so that recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView tradeNum; // 订单号
		public TextView tradeStatus; // 订单状态
		public TextView tradeTime; // 时间
		public TextView goodsTitle; // 信息
		public TextView addr;
	}

	public class MyAdapter extends BaseAdapter {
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
			// The position doubles as the row id; the record's own id stays in the map under "id".
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated and its views cached in the tag only when there is no view to
			// recycle.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.trade_jifen_item, null);
				holder.tradeNum = convertView
						.findViewById(R.id.xiche_title);
				holder.tradeStatus = convertView
						.findViewById(R.id.xiche_text_sheng);

				holder.tradeTime = convertView
						.findViewById(R.id.xiche_yuanjia);
				holder.goodsTitle = convertView
						.findViewById(R.id.xiche_address);
				holder.addr = convertView
						.findViewById(R.id.jifen_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			holder.tradeNum.setText("订单号："
					+ dlist.get(position).get("tradenum"));
			holder.addr.setText((String) dlist.get(position).get("userinfo"));
			// Only "1" and "0" set the status; any other value leaves the text and colour the
			// recycled row already had. Every row must carry this key, since its value is
			// dereferenced.
			if (dlist.get(position).get("trade_use_status").equals("1")) {
				holder.tradeStatus.setText("已收货");
				holder.tradeStatus.setBackgroundColor(Color.rgb(255, 96, 0));
			} else if (dlist.get(position).get("trade_use_status").equals("0")) {
				holder.tradeStatus.setText("正在发货");
				holder.tradeStatus.setBackgroundColor(Color.GRAY);
			}
			// Takes characters 5 through 15, so trade_time needs at least 16 characters; for a
			// "yyyy-MM-dd HH:mm:ss" layout this leaves "MM-dd HH:mm".
			holder.tradeTime.setText((dlist.get(position).get("trade_time")
					.toString()).substring(5, 16));
			holder.goodsTitle.setText((String) dlist.get(position).get(
					"goods_info"));

			return convertView;
		}

	}

	/**
	 * Copies ten record fields, storing trade_id as "id" for the paging boundaries; a missing
	 * field ends the copy, so only the fields read before it are returned.
	 */
	private HashMap<String, Object> getItem(JSONObject obj) {

		HashMap<String, Object> item = new HashMap<String, Object>();
		try {
			item.put("id", obj.getString("trade_id"));
			item.put("tradenum", obj.getString("tradenum"));
			item.put("trade_status", obj.getString("trade_status"));
			item.put("trade_time", obj.getString("trade_time"));
			item.put("goods_info", obj.getString("goods_info"));
			item.put("goods_type", obj.getString("goods_type"));
			item.put("goods_price", obj.getString("goods_price"));
			item.put("tradepwd", obj.getString("tradepwd"));
			item.put("trade_use_status", obj.getString("trade_use_status"));
			item.put("userinfo", obj.getString("userinfo"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Returns o minus t with exactly two decimals, so "10.5" and "3" give "7.50"; non-numeric text
	 * throws NumberFormatException.
	 */
	private String getPrice(String o, String t) {
		Double price = Double.parseDouble(o) - Double.parseDouble(t);
		DecimalFormat df = new DecimalFormat("######0.00");
		return df.format(price);
	}
}
