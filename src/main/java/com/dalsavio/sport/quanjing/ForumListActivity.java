/*
 * Shows a pull-to-refresh, paged list of articles for one category and opens NewsInfo for a tapped
 * row. onCreate picks the category title from Global.Faxian_tag, and that title text is sent as
 * the type of every list request. onRefresh and onLoadMore both go through getNewsList: operation
 * 1 from id 0 replaces dlist, and operation 2 from id dlist.size() appends to it. MyAdapter
 * renders dlist directly. refreshTag lets onResume reload the list, except when coming back from
 * an opened article.
 */
package com.dalsavio.sport.quanjing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavio.car.list.XListView;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ArrayList<HashMap<String, Object>> dlist;
	private XListView mListView;
	private MyAdapter mAdapter1;
	private int _caozuo;
	private DisplayImageOptions options;
	private DisplayImageOptions options1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by every row so the fade-in is decided per image URI, not per view.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private TextView mtitle;
	private int refreshTag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faxian_list);
		mtitle=findViewById(R.id.tv_category_title);

		// Row images get rounded corners of radius 45 and fall back to empty_photo while loading,
		// for an empty URI or on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(45))
				.build();

		// Configures the process-wide ImageLoader singleton: at most 60 disk-cache files named by
		// MD5, and the most recently queued request is served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config); // 全局初始化配置

		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0))
				.build();
		// Matched by substring in order, so the first name found wins. If none matches, the title
		// keeps its layout text, and getNewsList sends that text as the type.
		if(Global.Faxian_tag.contains("善心企业家")){
			mtitle.setText("善心企业家");
		}else if(Global.Faxian_tag.contains("善跑明星团")){
			mtitle.setText("善跑明星团");
		}else if(Global.Faxian_tag.contains("援助对象")){
			mtitle.setText("援助对象");
		}else if(Global.Faxian_tag.contains("粉丝专区")){
			mtitle.setText("粉丝专区");
		}
		
		dlist = new ArrayList<HashMap<String, Object>>();
		mListView = findViewById(R.id.faxian_xListView);
		mListView.setPullLoadEnable(true);
		mAdapter1 = new MyAdapter(this);
		mListView.setAdapter(mAdapter1);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set before the position check so the onResume that follows returning from
				// NewsInfo skips the reload and the scroll position survives.
				refreshTag = 1;
				if (position >= 1) {
					// Data rows start at position 1 here, so position 3 reads dlist index 2;
					// position 0 is ignored.
					Global.FID = dlist.get(position - 1).get("id").toString();// 文章ID
					Global.WebViewUrl = Global.Host + "/qj_faxian_info.php?id="
							+ Global.FID;
					Intent i = new Intent(ForumListActivity.this,
							NewsInfo.class);
					startActivity(i);
				}
			}
		});
		// Opened once for the first load; onLoad cancels it on every response path.
		pdialog.show();
		onRefresh();

	}

	/**
	 * Called on every response path so the dialog closes and both the refresh and load-more
	 * indicators stop, whichever gesture started the request.
	 */
	private void onLoad() {
		pdialog.cancel();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		int id = 0;
		getNewsList(id, 1);
	}

	@Override
	public void onLoadMore() {
		// The offset is the current row count: with 20 rows loaded, the request sends id 20 with
		// operation 2.
		int id = dlist.size();
		getNewsList(id, 2);
	}

	/**
	 * Returns true only when the stored is_login value is 1; otherwise it opens Register and
	 * returns false.
	 */
	private boolean isLogin() {
		boolean tag = false;
		SharedPreferences preferences = getSharedPreferences(
				Global.XMLDATA_USER, Activity.MODE_PRIVATE);
		int is_login = preferences.getInt("is_login", 0);
		if (is_login != 1) {
			Intent i = new Intent(this, Register.class);
			startActivity(i);
		} else {
			tag = true;
		}
		return tag;
	}

	private void getNewsList(int id, final int caozuo) {
		_caozuo = caozuo;
		String url = Global.Host + "/qj_faxian.php";
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("caozuo", caozuo);
		params.put("type", mtitle.getText());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				ToastUtil.show(ForumListActivity.this, "网络异常");
				onLoad();
				pdialog.cancel();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					int tag = jsObj.getInt("tag");
					// A tag other than 1 leaves dlist unchanged and only tells the user there is
					// nothing new.
					if (tag == 1) {
						JSONArray jsArr = jsObj.getJSONArray("list");
						if (caozuo == 1) {
							initList(jsArr);
							mListView.setAdapter(mAdapter1);
							onLoad();
						} else {
							moreList(jsArr);
							mAdapter1.notifyDataSetChanged();
							onLoad();
						}
					} else {
						ToastUtil.show(ForumListActivity.this, "没有最新数据！");
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
					ToastUtil.show(ForumListActivity.this, "网络异常");
				}

			}
		});
	}

	private void initList(JSONArray jsArr) {
		try {
			// Cleared first so a refresh replaces the rows instead of adding to them. A bad
			// element ends the loop, keeping the rows parsed before it.
			dlist.clear();
			for (int i = 0; i < jsArr.length(); i++) {
				dlist.add(getItem(jsArr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends without clearing; the caller must call notifyDataSetChanged for the new rows to
	 * show.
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

	private HashMap<String, Object> getItem(JSONObject obj) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		try {
			// Maps the server's faxian_* fields to the short keys getView reads. A missing field
			// stops the mapping, so the keys after it are absent from that item.
			item.put("id", obj.getString("faxian_id"));
			item.put("img", obj.getString("faxian_img"));
			item.put("title", obj.getString("faxian_title"));
			item.put("info", obj.getString("faxian_info"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
	}

	/**
	 * Has no list of its own; every call reads the activity's dlist, so changes show after the
	 * adapter is notified or reset.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered, caching its three child views
			// in a holder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.main_faxian_item,
						null);
				holder.img = convertView
						.findViewById(R.id.faxian_img);
				holder.title = convertView
						.findViewById(R.id.faxian_title);
				holder.info = convertView
						.findViewById(R.id.faxian_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(dlist.get(position).get("img").toString(),
					holder.img, options, animateFirstListener);
			holder.title.setText(dlist.get(position).get("title").toString());
			holder.info.setText(dlist.get(position).get("info").toString());
			return convertView;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown URIs lasts for the whole process and is
		 * safe to update from loader callbacks.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first display of a URI fades in over 500 ms; later displays of the same
				// image appear at once.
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
		 * 自定义图片裁剪方法
		 */
		public Bitmap cutImg(Bitmap bm) {
			// Scale 1 with the full source rectangle keeps the original size: a non-square image
			// is redrawn into a new bitmap of the same dimensions, and a square one is returned as
			// is.
			int width = bm.getWidth();
			int height = bm.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			if (width > height) {
				bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			} else if (width < height) {
				bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			}
			return bm;
		}
	}

	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.ll_back:
			ForumListActivity.this.finish();
			break;
		case R.id.btn_search:
			i = new Intent(this, SearchActivity.class);
			// Search and scanner both use request code 0, so onActivityResult cannot tell their
			// results apart.
			startActivityForResult(i, 0);
			break;
		case R.id.btn_erweima:
			Intent openCameraIntent = new Intent(ForumListActivity.this,
					CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
			break;
		}
	}

	@Override
	protected void onResume() {
		// Reloads on every return to this screen except the one right after an article was opened;
		// the flag is then reset so the next return reloads.
		if (refreshTag != 1) {
			onRefresh();
		}
		refreshTag = 0;
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		// 处理扫描结果
		if (resultCode == RESULT_OK) {
			// Any OK result is treated as a scan: its "result" extra becomes the URL opened in
			// WebviewCommonActivity.
			String scanResult = i.getExtras().getString("result");
			Global.WebViewUrl = scanResult;
			i = new Intent(this, WebviewCommonActivity.class);
			startActivity(i);
		}
	}
}
