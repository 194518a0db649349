/*
 * Shows the user's balance and points from get_member_info and offers two ways to add to them.
 * layout1 opens card recharge, and layout2 opens points conversion with the current points. When
 * either child finishes with result code 888, the screen fetches the member info again, so the
 * figures refresh after a recharge. Each fetch shows the loading dialog and dismisses it on reply
 * or error.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * 我的余额
 */
public class RechargeActivity extends Activity implements View.OnClickListener {
	private TextView title, price, score;
	private LinearLayout layout1, layout2;
	/**
	 * This stays empty until the first member info reply arrives, so opening points conversion
	 * before then passes an empty string.
	 */
	private String point = "";
	private Intent intent;
	private RequestQueue mQueue;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Captured when the activity is created, from whatever HttpUrl.URL holds at that moment.
	 */
	private String url = HttpUrl.URL + "get_member_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_layout);
		mQueue = Volley.newRequestQueue(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的余额");
		price = (TextView) findViewById(R.id.price);
		score = (TextView) findViewById(R.id.score);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		// Loads the figures right away; the text views show their layout defaults until the reply
		// arrives.
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			intent = new Intent(this, CardRechargeActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.layout2:
			intent = new Intent(this, ScoreRechargeActivity.class);
			intent.putExtra("point", point);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	// 获取余额和积分
	private void requestData() {
		startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", ((BaseApplication) getApplicationContext()).getDto().getUserid());
		params.put("code", "zhonghua");
		params.put("token", MD5.MD5(((BaseApplication) getApplicationContext()).getDto().getUserid() + "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						stopProgressDialog();
						Map m = Json.getLogin(obj);
						// Only a ret of "1" updates the figures and point; otherwise the earlier
						// values stay on screen.
						if (m.get("ret").equals("1")) {
							point = m.get("point").toString();
							price.setText(m.get("amount").toString());
							score.setText(point);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 888 triggers the reload, and the request code (1 or 2) is not looked at, so
		// both children share this path.
		if (resultCode == 888) {
			requestData();
		}
	}

	public void onclickBack(View v) {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Setting the field to null after dismiss lets a later reload create a new dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}
}
