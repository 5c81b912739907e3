/*
 * Lets the user pick an app skin from a server-supplied grid and saves the choice to preferences.
 * Setup initializes the shared image loader, wires the pull-to-refresh grid and its adapter, then
 * shows the progress dialog and fetches the list. onLoad is the common ending that redraws the
 * grid, closes the dialog and stops the refresh animation. Tapping a cell asks for confirmation
 * and, on yes, stores that skin's two image URLs and its name under the "user_info" preferences;
 * the adapter reads the stored name back to mark the chosen cell.
 */
package com.dalsavio.sport.quanjing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPifu extends BaseActivity {
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	private LinkedList<String> mListItems;
	/**
	 * Skin entries with the keys img, num, type, title, pifu1 and pifu2; replaced wholesale on
	 * each fetch and read by the adapter and by the confirm dialog.
	 */
	private ArrayList<HashMap<String, Object>> dlist;
	private MyAdapter mAdapter;
	private int _caozuo;//1为刷新,2为加载
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	static final int MENU_SET_MODE = 0;
	/**
	 * Position of the last tapped cell, kept in a field so the dialog's confirm handler can read
	 * it after the tap has returned.
	 */
	private int tIndex;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_fun);

		initListView();
	}

	private void initListView() {
		// Calling init here configures the process-wide ImageLoader singleton that the imageLoader
		// field refers to, so it must run before any cell asks for an image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		dlist = new ArrayList<HashMap<String, Object>>();
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView = findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				onRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pulling up does not fetch anything: onLoad only redraws the current rows and
				// ends the refresh animation.
				onLoad();
			}
		});

		mListItems = new LinkedList<String>();

		mAdapter = new MyAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tIndex = position;
				new AlertDialog.Builder(SetPifu.this).setMessage("您确定更换成此皮肤吗?\n重新打开APP后生效")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Reads the entry at the moment of confirmation, so if a refresh
								// replaced dlist in the meantime, tIndex points into the new list.
								String img1 = dlist.get(tIndex).get("pifu1").toString();
								String img2 = dlist.get(tIndex).get("pifu2").toString();
								String name = dlist.get(tIndex).get("title").toString();

								SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
								// Each value is written and committed on its own edit,
								// synchronously; the dialog text tells the user the new skin
								// applies only after the app is reopened.
								userInfo.edit().putString(Global.PiFu_Main, img1).commit();
								userInfo.edit().putString(Global.PiFu_Name, name).commit();
								userInfo.edit().putString(Global.PiFu_Setting, img2).commit();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create().show();
			}
		});
		// The dialog opened here is closed by onLoad, which every response path reaches.
		pdialog.show();
		onRefresh();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back: {
			finish();
			break;
		}
		}
	}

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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.more_func_cell, null);
				holder.title = convertView.findViewById(R.id._name);
				holder.head = convertView.findViewById(R.id._head);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imageLoader.displayImage(dlist.get(position).get("img").toString(), holder.head, Global.options_ordinary);
			String mtitle = dlist.get(position).get("title").toString();
			// Re-reads the saved skin name for every bound cell so the marker follows a new choice
			// as soon as the grid is redrawn. With nothing saved, the default "0" matches no title
			// unless a title is literally "0".
			SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
			String pifuname = userInfo.getString(Global.PiFu_Name, "0");
			
			if(pifuname.equals(mtitle)){
				holder.title.setText(mtitle + "(已选择)");
			}else{
				holder.title.setText(mtitle);
			}
			return convertView;
		}
	}

	/**
	 * Cached cell views; getView assigns head and title.
	 */
	public final class ViewHolder {
		public ImageView head;
		public ImageView level;
		public TextView title;
		public TextView cartype;
		public TextView age;
	}

	/**
	 * Common end of every request: cancels the progress dialog, makes the grid re-read dlist and
	 * stops the pull-to-refresh indicator.
	 */
	private void onLoad() {
		pdialog.cancel();
		mAdapter.notifyDataSetChanged();
		mPullRefreshGridView.onRefreshComplete();
	}

	public void onRefresh() {
		int id = 0;
		// Passes id 0 and operation 1 to request a refresh; getNewsList records the operation in
		// _caozuo but sends neither value to the server.
		getNewsList(id, 1);
	}

	public void onLoadMore() {
		int id = -1;
		getNewsList(id, 2);
	}

	private void getNewsList(int id, int caozuo) {
		_caozuo = caozuo;
		String url = Global.Host + "/qj_pifu_list.php";
		RequestParams params = new RequestParams();

		// The request carries no parameters, so every call fetches the same full list. On success
		// the list replaces dlist. On a JSON error the old rows are kept and onLoad still runs, so
		// the dialog and the refresh indicator close.
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(SetPifu.this , "网络异常！");
				onLoad();
				pdialog.cancel();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					JSONArray jsArr = jsObj.getJSONArray("list");
					initList(jsArr);
					onLoad();
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
				}
			}
		});
	}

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
	 * Appends without clearing, unlike initList, so rows from an earlier fetch stay ahead of the
	 * new ones.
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
	 * Copies six fields in order; the first missing one ends the copy and leaves a map with only
	 * the keys read before it.
	 */
	private HashMap<String, Object> getItem(JSONObject obj) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		try {
			item.put("img", obj.getString("img"));
			item.put("num", obj.getString("num"));
			item.put("type", obj.getString("type"));
			item.put("title", obj.getString("title"));
			item.put("pifu1", obj.getString("pifu1"));
			item.put("pifu2", obj.getString("pifu2"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return item;
	}
}
