/*
 * Runs a keyword search against the server and shows the results as rows with an image, a title
 * and a line of text. A tap on the search button trims the input and rejects an empty string with
 * a toast. Otherwise it posts the keyword, and a reply with tag 1 rebuilds dlist from the returned
 * list and attaches the adapter, which reads dlist directly. Row images pass through a listener
 * that crops them to a centred square and fades them in only the first time each URI is shown.
 * Tapping a row stores its id in a global field.
 */
package com.dalsavio.sport.quanjing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

	/**
	 * Result rows, one map per server item with the keys id, img, title and info; the adapter
	 * reads this list on every getCount and getView.
	 */
	private ArrayList<HashMap<String, Object>> dlist = new ArrayList<HashMap<String, Object>>();
	private MyAdapter mAdapter1;
	private ListView mListView;
	private DecimalFormat df1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int _caozuo;
	private EditText searchText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		df1 = new DecimalFormat("###.0");
		searchText = findViewById(R.id.search_edit);

		mListView = findViewById(R.id.serach_listview);

		// The adapter is created here but attached to the list only after the first successful
		// search, so the list stays empty until then.
		mAdapter1 = new MyAdapter(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only records the tapped row's server id in the global field; no screen is opened
				// from here.
				Global.YOUHUI_ID = dlist.get(position).get("id").toString();
			}
		});
	}

	/**
	 * Bound from the layout as the click handler for the back and search buttons; any other id
	 * falls through and does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back: {
			finish();
			break;
		}
		case R.id.search_btn: {
			// Because of the trim, input made only of spaces counts as empty and is rejected with
			// a toast instead of being sent.
			String val = searchText.getText().toString().trim();
			if(val.equals("")){
				ToastUtil.show(this, "搜索内容不能为空");
			}else{
				getSearchList(val);
			}
			break;
		}
		}
	}

	private void getSearchList(String keyword) {
		// The progress dialog is hidden at the start of both the failure and the success
		// callbacks, so it closes whatever the request returns.
		pdialog.show();
		String url = Global.Host + "/qj_faxian_search.php";
		RequestParams params = new RequestParams();
		params.put("content", keyword);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(SearchActivity.this , "网络异常！");
				pdialog.hide();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pdialog.hide();
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					// A tag of 1 marks a result; any other value, for example 0, leaves the
					// current rows as they were and only shows a toast. A body that is not JSON or
					// lacks tag is logged and ignored.
					int tag = jsObj.getInt("tag");
					if (tag == 1) {
						JSONArray jsArr = jsObj.getJSONArray("list");
						initList(jsArr);
						// Setting the adapter again after each search makes the list re-read the
						// rebuilt dlist from the top.
						mListView.setAdapter(mAdapter1);
					} else {
						ToastUtil.show(SearchActivity.this, "没有数据！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Maps server field names to the short keys the adapter reads. Fields are read in order and
	 * the first missing one stops the copy, so the returned map can hold only some of the keys.
	 */
	private HashMap<String, Object> getItem(JSONObject obj) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		try {
			item.put("id", obj.getString("faxian_id"));
			item.put("img", obj.getString("faxian_img"));
			item.put("title", obj.getString("faxian_title"));
			item.put("info", obj.getString("faxian_info"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return item;
	}

	private void initList(JSONArray jsArr) {
		try {
			// Clearing first makes each search replace the rows rather than append; if an element
			// is not an object, the rows before it are kept and the rest are dropped.
			dlist.clear();
			for (int i = 0; i < jsArr.length(); i++) {
				dlist.add(getItem(jsArr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows reuse the holder and only have their content rebound.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.main_faxian_item, null);
				holder.img = convertView.findViewById(R.id.faxian_img);
				holder.title = convertView.findViewById(R.id.faxian_title);
				holder.info = convertView.findViewById(R.id.faxian_info);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imageLoader.displayImage(dlist.get(position).get("img").toString(), holder.img, Global.options_ordinary,
					animateFirstListener);
			holder.title.setText(dlist.get(position).get("title").toString());
			holder.info.setText(dlist.get(position).get("info").toString());
			return convertView;
		}
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of URIs already shown is shared by all instances
		 * and outlives the activity; only the first display of a URI in the process gets the 500
		 * ms fade.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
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
		 * Crops to the largest centred square. For a 400x300 bitmap w > h, so x starts at (400 -
		 * 300) / 2 = 50 and a 300x300 region is cut; a square input is returned as is. The matrix
		 * scales by 1, so sizes are unchanged.
		 */
		public Bitmap cutImg(Bitmap bm) {
			int w = bm.getWidth();
			int h = bm.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidth = 1;
			float scaleHeight = 1;
			matrix.postScale(scaleWidth, scaleHeight);
			if (w > h) {
				bm = Bitmap.createBitmap(bm, (w - h) / 2, 0, h, h, matrix, true);
			} else if (w < h) {
				bm = Bitmap.createBitmap(bm, 0, (h - w) / 2, w, w, matrix, true);
			}
			return bm;
		}
	}

	/**
	 * Returns s1 minus s2 with exactly two decimals: "12.5" and "2.25" give "10.25", and "3" and
	 * "1" give "2.00". A string that is not a number makes parseDouble throw.
	 */
	private String getPrice(String s1, String s2) {
		Double d1 = Double.parseDouble(s1);
		Double d2 = Double.parseDouble(s2);
		Double d = d1 - d2;
		DecimalFormat df = new DecimalFormat("######0.00");
		return df.format(d);
	}

	/**
	 * Strips trailing zeros, then a bare trailing point. For "12.500" the loop stops at '5' with
	 * nIndex 2 and returns "12.5". For "12.00" it stops at '.' with nIndex 2, and since that
	 * character is the point it returns "12".
	 */
	public String removeTailZero(String strNumber) {
		int nLen = strNumber.length();
		int nIndex = 0;
		for (nIndex = 0; nIndex < nLen; nIndex++) {
			if (strNumber.charAt(nLen - 1 - nIndex) != '0') {
				break;
			}
		}
		if (strNumber.charAt(nLen - nIndex - 1) == '.') {
			return strNumber.substring(0, nLen - nIndex - 1);
		} else {
			return strNumber.substring(0, nLen - nIndex);
		}
	}
}
