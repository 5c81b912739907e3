/*
 * Shows a paged list of entries fetched from the server, each row with its kilometre progress, and
 * opens a detail page when a row is tapped. onCreate wires the XListView to MyAdapter, which reads
 * rows straight from dlist, then starts the first refresh. onRefresh and onLoadMore both go
 * through getNewsList, whose HTTP callback replaces or appends rows in dlist and then calls onLoad
 * to end the dialog and list indicators. The two tab buttons set _desc, which every request sends,
 * and refresh again. Tapping a row copies its fields into Global before starting ActivityJuanBu.
 */
package com.dalsavio.sport.quanjing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class NewsActivity extends BaseActivity implements XListView.IXListViewListener{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	LinearLayout views;
	Button bt1, bt2;
	/**
	 * Rows in list order, one map per item built by getItem. The adapter, the tap handler and
	 * onLoadMore's offset all read this same list.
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
		setContentView(R.layout.main_tab_news);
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
						// Row i of dlist sits at list position i + 1, so position 0 is ignored and
						// each lookup subtracts 1: tapping position 3 reads dlist row 2.
						if(position>=1)
					   {
						    SharedPreferences sp = NewsActivity.this.getSharedPreferences("user_info", MODE_PRIVATE);
						    // When no username is saved, "0" is sent in the page address.
						    String username = sp.getString("username", "0");
							Global.SaiShiId=dlist.get(position-1).get("id").toString();
							Global.SaiShiName=dlist.get(position-1).get("title").toString();
							Global.SaiShiKM=dlist.get(position-1).get("saishi_total_km").toString();
							Global.SaiShiType=dlist.get(position-1).get("saishi_type").toString();
							// The address is built from the values just stored in Global; for id
							// "12" and username "0" the query is id=12&username=0.
							Global.WebViewUrl=Global.Host+"/web/html/sport_juan.php?"+"id="+Global.SaiShiId+"&username="+username;
					    	Intent i = new Intent(NewsActivity.this,ActivityJuanBu.class);  
					        startActivity(i);
					    }
						
					}
			
				});
		// The dialog is shown before the first request, and onLoad cancels it on every reply path.
		pdialog.show();
		onRefresh();
	}
	
	/**
	 * Ends both the pull-to-refresh and the load-more indicators whichever request ran, so one
	 * method serves both paths.
	 */
	private void onLoad() {
		pdialog.cancel();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
	     // A refresh always asks from offset 0. caozuo 1 means the list is replaced.
	     int id=0;
	     getNewsList(id,1);
	}



	@Override
	public void onLoadMore() {
		 // Load-more sends the number of rows already held as the offset. With 20 rows loaded, id
		 // is 20. caozuo 2 means rows are appended.
		 int id = dlist.size();
		 getNewsList(id,2);		
	}
	
	private void getNewsList(int id,final int caozuo) {
		// The callback reads the kind of its own request, not this field, so a refresh answered
		// after a later load-more still replaces the list.
		_caozuo=caozuo;
		String url = Global.Host + "/qj_saishi_list.php";
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("caozuo", caozuo);
		params.put("desc", _desc);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// On a refresh the old rows are dropped before the reply is parsed. A refresh
				// whose reply has a tag other than 1, or fails to parse, therefore leaves the list
				// empty.
				if(caozuo==1){
					dlist.clear();
					mAdapter1.notifyDataSetChanged();
				}
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					int tag = jsObj.getInt("tag");
					if (tag == 1) {
						JSONArray jsArr = jsObj.getJSONArray("list");
						if(caozuo==1)
						{
							initList(jsArr);
						    // Setting the adapter again redraws the list from the top after a
						    // refresh. Appended rows only need notifyDataSetChanged, so the scroll
						    // position is kept.
						    mListView.setAdapter(mAdapter1);
						    onLoad();
						}
						else
						{
							moreList(jsArr);
							mAdapter1.notifyDataSetChanged();
							onLoad();
						}
						
					} else {
						// Any tag other than 1 is shown as no new data. Rows are left as they are,
						// apart from the clear done above for a refresh.
						ToastUtil.show(NewsActivity.this, "没有最新数据！");
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
					ToastUtil.show(NewsActivity.this, "网络异常");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(NewsActivity.this, "网络异常");
				onLoad();
				pdialog.cancel();
			}
		});
	}
	
	/**
	 * Rebuilds dlist from the array. If an element is not an object, the JSONException stops the
	 * loop and keeps the rows read before it.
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
	 * Appends in server order after the rows already held. A bad element ends the loop, and the
	 * earlier rows of this page stay.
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
		// A missing field is kept as "", so every key the list and the tap read is there.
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
		item.put("saishi_type", obj.optString("saishi_type"));
		return item;
	}
	/**
	 * Reads dlist directly, so its count and rows follow the list once notifyDataSetChanged or
	 * setAdapter is called.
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
			// A recycled row already carries its ViewHolder as its tag, so the findViewById
			// lookups run once per inflated row.
			if (convertView == null) {
				holder=new ViewHolder();  
				convertView = mInflater.inflate(R.layout.main_saishi_item, null);
				holder.img = convertView.findViewById(R.id.btn_userhead);
				holder.img_qy = convertView.findViewById(R.id.img_qiye);
				holder.title = convertView.findViewById(R.id.text_left_info);
				holder.km = convertView.findViewById(R.id.text_total_km);
				holder.fscount = convertView.findViewById(R.id.text_left_fensi);
				holder.duixiang = convertView.findViewById(R.id.text_shouzhudx);
				holder.nickname = convertView.findViewById(R.id.text_nickname);
			    holder.pb= convertView.findViewById(R.id.bar);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			String saishikm = dlist.get(position).get("saishi_km").toString();
			String saishi_total_km = dlist.get(position).get("saishi_total_km").toString();
			// Integer percent, rounded down. For saishi_km "3" and saishi_total_km "8", 300 / 8
			// gives 37. A total of "0" or text that is no number gives 0.
			int pro = Global.percent(saishikm, saishi_total_km);
			
			// Both images come from the shared ImageLoader, with the avatar and merchant display
			// options kept in Global.
			imageLoader.displayImage(dlist.get(position).get("head").toString(), holder.img, Global.option_head);
			imageLoader.displayImage(dlist.get(position).get("qiye").toString(), holder.img_qy, Global.options_merchant);
			holder.title.setText( dlist.get(position).get("title").toString()+"，已完成"+pro+"%");
			holder.km.setText("已完成"+saishikm + "/"+saishi_total_km+"KM");
			holder.fscount.setText("跑步粉丝："+ dlist.get(position).get("joincount").toString()+"人");
			holder.duixiang.setText(dlist.get(position).get("qiye_nickname").toString());
			holder.nickname.setText(dlist.get(position).get("mingxing").toString());
	        // The bar gets the same integer as the title text, so a row reading 37% also sets
	        // progress 37.
	        holder.pb.setProgress(pro);
			return convertView;
		}
	}
	/**
	 * Caches the child views of one inflated row, so getView can fill them without searching the
	 * row again.
	 */
	public final class ViewHolder{
		public ImageView img;
		public ImageView img_qy;
		public TextView title;
		public TextView km;
		public TextView fscount;
		public TextView duixiang;
		public TextView nickname;
		public ProgressBar pb;
	}
	
	/**
	 * Each tab button swaps colours and backgrounds, sets _desc to "1" or "2" for the following
	 * requests, and reloads from offset 0. Any other clicked view opens WebviewCommonActivity with
	 * a fixed address, passed through Global.WebViewUrl rather than the Intent.
	 */
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.img_user_head:
			bt1.setTextColor(0xFF025A27);
			bt2.setTextColor(0xFFA5AAA5);
			bt1.setBackgroundResource(R.drawable.btn_blue);
			bt2.setBackgroundResource(R.drawable.btn_nomal);
			_desc="1";
			pdialog.show();
			onRefresh();
			break;
		case R.id.img_user_head2:
			bt2.setTextColor(0xFF025A27);
			bt1.setTextColor(0xFFA5AAA5);
			bt2.setBackgroundResource(R.drawable.btn_blue);
			bt1.setBackgroundResource(R.drawable.btn_nomal);
			_desc="2";
			pdialog.show();
			onRefresh();
			break;
		default:
			intent = new Intent(NewsActivity.this, WebviewCommonActivity.class);
			Global.WebViewUrl="http://www.sport-server.example/tuangou/server/web/html/qjbl_Item.php";
			startActivity(intent);
			break;
		}
	}
	

	/**
	 * Back asks for confirmation instead of leaving, and returning true stops the default back
	 * handling. Other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog can't be dismissed by back. Confirming finishes the activity and ends the
            // process with System.exit(0), and the other button only closes the dialog.
            builder.setTitle("确认").setMessage("你确定退出吗？").setCancelable(false)
             .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                			NewsActivity.this.finish();
                			System.exit(0);
                }
               })
               .setNegativeButton("返回", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    // 关闭dialog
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
}
