/*
 * Recharges the user's balance with a card number: the button checks that the field is not empty,
 * then requestData posts the number with the user id and a token as JSON to the card_recharge
 * endpoint through a Volley queue. A progress dialog covers the request and is closed in both the
 * success and error listeners. On success the screen returns result code 888 and closes; otherwise
 * the server's message is shown.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvario.cn.R;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;
import com.obvario.cn.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardRechargeActivity extends Activity implements View.OnClickListener{
	private TextView title;
	private EditText card;
	private Button btn;
	private RequestQueue mQueue;
	private CustomProgressDialog progressDialog = null;
	private String url = HttpUrl.URL+"card_recharge";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_recharge_layout);
		mQueue = Volley.newRequestQueue(this);
		title = (TextView) this.findViewById(R.id.title);
		title.setText("充值卡充值");
		card = (EditText) findViewById(R.id.card);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An empty field sends nothing and only shows a prompt; whitespace alone still counts as
		// input.
		if (!card.getText().toString().equals("")) {
			requestData();
		}else {
			Toast.makeText(this, "请输入卡号", Toast.LENGTH_SHORT).show();
		}
	}
	//请求接口
	private void requestData() {
		this.startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", ((BaseApplication) getApplicationContext()).getDto().getUserid());
		params.put("card_passwords", card.getText().toString());
		params.put("code", "zhonghua");
		// The token is MD5.MD5 over card number, user id and the fixed code string joined in that
		// order, e.g. card "123" and user "45" give "12345zhonghua".
		params.put("token", MD5.MD5(card.getText().toString()+((BaseApplication) getApplicationContext()).getDto().getUserid()+"zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url, json,new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						stopProgressDialog();
						Map map = Json.getCode(obj);
						// Json.getCode yields a map whose "ret" of "1" marks success; any other
						// value shows its "msg".
						if (map.get("ret").toString().equals("1")) {
							setResult(888);
							finish();
							Toast.makeText(CardRechargeActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(CardRechargeActivity.this,map.get("msg").toString(), Toast.LENGTH_SHORT).show();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.getMessage();
						stopProgressDialog();
					}
				});
		mQueue.add(objRequest);
	}
	
	public void onclickBack(View target) {
		super.onBackPressed();
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Reuses the existing dialog if one is open; stopProgressDialog nulls the field so the next
	 * start builds a fresh one.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}
}
