/*
 * Pays for one order, passed in as the serializable "map" extra, and shows its order_id and
 * real_price. On start it loads the user's coupons into list. The coupon row opens
 * DiscountActivity, and the postion it returns sets discount_id and the shown price. The pay
 * button posts orderid, discount_id and an MD5 token to book_pay. A ret of "1" toasts success and
 * finishes; otherwise the server's msg is toasted.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单支付
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private TextView title, orderid, order_price, text, price;
	private LinearLayout dicount_layout;
	private Button pay;
	private Map map;
	private String real_price;
	/**
	 * An empty id means no coupon; it is sent as is to book_pay and to DiscountActivity as the
	 * current choice.
	 */
	private String discount_id = "";
	/**
	 * PostWay fills this list, and onActivityResult indexes into it with the postion that
	 * DiscountActivity returns. So a postion only means something once this list has loaded.
	 */
	private ArrayList<Map> list = new ArrayList<Map>();
	private RequestQueue mQueue;
	private CustomProgressDialog progressDialog = null;
	private String url = HttpUrl.URL + "discount";
	private String url_pay = HttpUrl.URL + "book_pay";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay_layout);
		map = (Map) getIntent().getSerializableExtra("map");
		real_price = map.get("real_price").toString();
		mQueue = Volley.newRequestQueue(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("支付");
		orderid = (TextView) findViewById(R.id.orderid);
		order_price = (TextView) findViewById(R.id.order_price);
		text = (TextView) findViewById(R.id.text);
		price = (TextView) findViewById(R.id.price);
		dicount_layout = (LinearLayout) findViewById(R.id.dicount_layout);
		pay = (Button) findViewById(R.id.pay);
		orderid.setText(map.get("order_id").toString());
		order_price.setText(real_price);
		price.setText(real_price);
		dicount_layout.setOnClickListener(this);
		pay.setOnClickListener(this);
		// Coupons load without the loading dialog, so the screen stays usable while they arrive.
		PostWay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dicount_layout:
			// DiscountActivity gets the order price and the current coupon id so it can mark the
			// current choice.
			Intent intent = new Intent(this, DiscountActivity.class);
			intent.putExtra("from", "pay");
			intent.putExtra("price", real_price);
			intent.putExtra("id", discount_id);
			startActivityForResult(intent, 1);
			break;
		case R.id.pay:
			requestData();
			break;
		default:
			break;
		}
	}

	// 优惠券列表
	private void PostWay() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", ((BaseApplication) getApplicationContext()).getDto().getUserid());
		params.put("code", "zhonghua");
		params.put("token", MD5.MD5(((BaseApplication) getApplicationContext()).getDto().getUserid() + "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						// A null result leaves any earlier list untouched; otherwise the list is
						// replaced, not appended to.
						if (Json.getDiscount(obj) != null) {
							list.clear();
							list.addAll(Json.getDiscount(obj));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.getMessage();
					}
				});
		mQueue.add(objRequest);
	}

	// 支付
	private void requestData() {
		startProgressDialog();
		String userid = ((BaseApplication) getApplicationContext()).getDto().getUserid();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("orderid", map.get("order_id").toString());
		params.put("discount_id", discount_id);
		params.put("code", "zhonghua");
		// The token input order is discount_id, order id, userid, code. For example, with no
		// coupon the input is just the order id, the userid and "zhonghua" joined.
		params.put("token", MD5.MD5(discount_id + map.get("order_id").toString() + userid + "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url_pay, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						stopProgressDialog();
						Map m = Json.getCode(obj);
						// Only ret "1" ends the screen; a failure keeps it open with the chosen
						// coupon still set.
						if (m.get("ret").toString().equals("1")) {
							Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(PayActivity.this, m.get("msg").toString(), Toast.LENGTH_SHORT).show();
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
		// Any RESULT_OK reply is handled whatever the request code; a cancelled choice changes
		// nothing.
		if (resultCode == RESULT_OK) {
			int postion = data.getIntExtra("postion", -1);
			// A postion of -1 is the "no coupon" answer and restores the full price.
			if (postion == -1) {
				discount_id = "";
				text.setText("不使用优惠券");
				price.setText(real_price);
			} else {
				discount_id = list.get(postion).get("id").toString();
				text.setText(list.get(postion).get("price").toString() + "元优惠券");
				// The shown price is the order price minus the coupon, floored at zero and printed
				// with two decimals. So 30.00 with a 10 coupon shows 20.00, and 5.00 with a 10
				// coupon shows 0.00. Only the label changes here; book_pay receives the coupon id,
				// not this figure.
				price.setText(String.format("%.2f", Math.max(0, Double.parseDouble(real_price)
						- Double.parseDouble(list.get(postion).get("price").toString()))));
			}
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
