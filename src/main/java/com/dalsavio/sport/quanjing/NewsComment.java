/*
 * Lists comments for the item whose id is in Global.FID, paged by offset. onRefresh asks from
 * offset 0 and onLoadMore from the current row count; the reply either replaces or extends dlist
 * before MyAdapter redraws. Each request posts id, caozuo and comment_news_id, and onLoad ends the
 * dialog and list indicators on every reply path. Rows are cleared only inside initList, so a
 * refresh that fails or returns a tag other than 1 keeps the comments already shown.
 */
package com.dalsavio.sport.quanjing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsavio.car.list.XListView;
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

public class NewsComment extends BaseActivity implements XListView.IXListViewListener {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	LinearLayout views;
	Button bt1, bt2;
	/**
	 * One map per comment, in server order. The adapter, onLoadMore's offset and initList all
	 * share this list.
	 */
	private ArrayList<HashMap<String, Object>> dlist;
	private XListView mListView;
	private MyAdapter mAdapter1;
	private int _caozuo;
	private DisplayImageOptions options;
	private DisplayImageOptions options1;
	private String _desc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		bt1 = findViewById(R.id.img_user_head);
		bt2 = findViewById(R.id.img_user_head2);
		_desc = "1";
		dlist = new ArrayList<HashMap<String, Object>>();
		mListView = findViewById(R.id.saishi_xListView);
		mListView.setPullLoadEnable(true);
		mAdapter1 = new MyAdapter(this);
		mListView.setAdapter(mAdapter1);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		 
					}
			
				});
		pdialog.show();
		onRefresh();
	}
	
	/**
	 * Stops both list indicators whichever request ran, so refresh and load-more end the same way.
	 */
	private void onLoad() {
		pdialog.cancel();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
	     int id=0;
	     getNewsList(id,1);
	}



	@Override
	public void onLoadMore() {
		 // With 15 comments held, the next page is asked from offset 15.
		 int id = dlist.size();
		 getNewsList(id,2);		
	}
	
	private void getNewsList(int id,final int caozuo) {
		// The handler reads the kind of its own request, not this field, so a reply is applied
		// as the request it answers.
		_caozuo=caozuo;
		String url = Global.Host + "/getnewcomment.php";
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("caozuo", caozuo);
		// Global.FID is read at each request, so the comments returned follow whatever item id it
		// holds at that moment.
		params.put("comment_news_id", Global.FID);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					int tag = jsObj.getInt("tag");
					if (tag == 1) {
						JSONArray jsArr = jsObj.getJSONArray("list");
						if(caozuo==1)
						{
							// A refresh replaces rows only here, once the reply has tag 1 and a
							// list.
							initList(jsArr);
						    mListView.setAdapter(mAdapter1);
						    onLoad();
						}
						else
						{
							moreList(jsArr);
							// Appended rows only need notifyDataSetChanged, so the list keeps its
							// scroll position.
							mAdapter1.notifyDataSetChanged();
							onLoad();
						}
						
					} else {
						ToastUtil.show(NewsComment.this, "没有最新数据！");
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
					ToastUtil.show(NewsComment.this, "网络异常");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(NewsComment.this, "网络异常");
				onLoad();
				pdialog.cancel();
			}
		});
	}
	
	/**
	 * Clears and refills dlist. A non-object element ends the loop, keeping the rows read before
	 * it.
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
	 * Appends after the rows already held. A bad element stops the loop, and earlier rows of the
	 * page stay.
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
     * getString throws when a key is missing. The catch then returns the map holding only the keys
     * read before that one.
     */
    private HashMap<String, Object> getItem(JSONObject obj) {
    	
		HashMap<String, Object> item = new HashMap<String, Object>();
		try {
			item.put("id", obj.getString("id"));
			item.put("comment_info", obj.getString("comment_info"));
			item.put("nickname",obj.getString("nickname"));
			item.put("userhead", obj.getString("userhead"));
			item.put("userlevel", obj.getString("userlevel"));
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	/**
	 * Count and rows come straight from dlist, so the list shows changes after
	 * notifyDataSetChanged or setAdapter.
	 */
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
			// A recycled row keeps its ViewHolder as its tag, so the views are looked up once per
			// inflated row.
			if (convertView == null) {
				holder=new ViewHolder();  
				convertView = mInflater.inflate(R.layout.news_item, null);
				holder.img = convertView.findViewById(R.id.btn_userhead);
				holder.img_level = convertView.findViewById(R.id.img_qiye);
				holder.info = convertView.findViewById(R.id.text_left_info);
				holder.level = convertView.findViewById(R.id.text_shouzhudx);
			    holder.nickname = convertView.findViewById(R.id.text_nickname);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}      
			// Each row shows the avatar, comment text, level text and nickname, taken from the row
			// map by key.
			imageLoader.displayImage(dlist.get(position).get("userhead").toString(), holder.img, Global.option_head);
			holder.info.setText( dlist.get(position).get("comment_info").toString());
			holder.level.setText(dlist.get(position).get("userlevel").toString());
			holder.nickname.setText(dlist.get(position).get("nickname").toString());
	        return convertView;
		}
	}
	/**
	 * Holds the child views of one inflated comment row for reuse by getView.
	 */
	public final class ViewHolder{
		public ImageView img;
		public ImageView img_level;
		public TextView info;
		public TextView level;
		public TextView nickname;
	}
	
	/**
	 * Only the back view, ll_back, closes the screen; any other view falls to default and does
	 * nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
}
