/*
 * Lets the user donate part of their accumulated kilometres to the event held in Global. On
 * create, the screen shows the event name and distance from Global, and initview posts the
 * username to load the user's total into server_step. Submit parses that total and the typed
 * amount, and rejects an amount above the total or not above zero. Otherwise sendDonation posts
 * the username, event id and amount, and a result of 1 shows a dialog whose OK button closes the
 * screen.
 */
package com.dalsavio.sport.quanjing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捐赠
 *
 */
public class ActivityJuanBu2 extends BaseActivity {
    /**
     * Holds the user's total kilometres once initview succeeds; submit reads it back as the upper
     * bound for a donation.
     */
    private TextView server_step;
	/**
	 * The amount the user types; it is validated as a float but sent to the server as raw text.
	 */
	private EditText my_step;
	private TextView saishi_step,mtitle;
	private Button btnjoin;
	
	private boolean isOnPause = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_jifen_activity);
		
		server_step = findViewById(R.id.buy_price);
		saishi_step = findViewById(R.id.buy_jifen);
		mtitle = findViewById(R.id.buy_goodsname);
		my_step = findViewById(R.id.user_send_name);
		btnjoin = findViewById(R.id.btn_pinglun);
		mtitle.setText(Global.SaiShiName);
		saishi_step.setText(Global.SaiShiKM);
		// The load is asynchronous, so until it succeeds server_step keeps its layout text and a
		// submit may fail to parse it.
		initview();		
	}
	/**
	 * Example for submit: with a total of 12.5, an entry of 20 gives the "less than your total"
	 * toast, 0 or -3 gives the "greater than 0" toast, and 5 calls sendDonation.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.submit:
			float sKm, mKm;
			try {
				sKm = Float.parseFloat(server_step.getText().toString());
				mKm = Float.parseFloat(my_step.getText().toString());
			} catch (NumberFormatException e) {
				// 没有填写公里数，或总公里数还没有取到
				ToastUtil.show(this, "捐赠总公里数应该大于0");
				// Leaves the switch without sending anything.
				break;
			}
			if(mKm > sKm){
				ToastUtil.show(this, "请捐赠小于您的总公里数");
			}else if(mKm <= 0){
				ToastUtil.show(this, "捐赠总公里数应该大于0");
			}else{
				sendDonation();
			}
			break;	
		default:
			break;
		}
	}
	private void sendDonation(){
		// The progress dialog is cancelled on success, on a JSON parse error and on network
		// failure.
		pdialog.show();
		String url = Global.Host + "/qj_juan_saishi.php";
		RequestParams params = new RequestParams();
		SharedPreferences userInfo = getSharedPreferences(Global.XMLDATA_USER,Context.MODE_PRIVATE);
		// Falls back to "0" when no username has been stored.
		String username = userInfo.getString("username", "0");
		params.put("username", username);
		params.put("saishi_id", Global.SaiShiId);
		// Sends the text exactly as typed, so "5.0" goes out as "5.0" rather than as the parsed
		// float.
		params.put("km", my_step.getText().toString());
		HttpUtil.post(url,params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					int result = jsObj.getInt("result");
					// Any result other than 1 is reported as a failed donation.
					if(result == 1){
						new AlertDialog.Builder(ActivityJuanBu2.this)
						.setTitle("提示")
						.setMessage("恭喜您捐赠成功，\n感谢您的支持！")
						.setPositiveButton("确定", new OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The screen closes only when the user confirms the success
								// dialog.
								finish();
							}
						})
						.create().show();
					}else{
						ToastUtil.show(ActivityJuanBu2.this, "捐赠失败了，请重试！");
					}
					pdialog.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
					pdialog.cancel();
				}
				
						
			}
			

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				ToastUtil.show(ActivityJuanBu2.this, "失败！");
					pdialog.cancel();
				
			}
		});
	}
	private void initview(){
		pdialog.show();
		String url = Global.Host + "/qj_juan_init.php";
		RequestParams params = new RequestParams();
		SharedPreferences userInfo = getSharedPreferences(Global.XMLDATA_USER,Context.MODE_PRIVATE);
		String username = userInfo.getString("username", "0");
		params.put("username", username);
		HttpUtil.post(url,params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					int result = jsObj.getInt("result");
					if(result == 1){
						// Only the first entry of userlist is read, and a missing key throws a
						// JSONException that is caught below and leaves server_step unchanged.
						JSONArray jsArray = jsObj.getJSONArray("userlist");
						JSONObject jsObject = jsArray.getJSONObject(0);
						String userstep = jsObject.getString("userstep");
						server_step.setText(Global.countTotalKM(userstep));
					}
					pdialog.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
					pdialog.cancel();
				}
				
						
			}
			

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				ToastUtil.show(ActivityJuanBu2.this, "失败！");
					pdialog.cancel();
				
			}
		});
	}
	
}
