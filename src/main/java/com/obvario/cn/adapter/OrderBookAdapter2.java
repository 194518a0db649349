/*
 * Binds each order map in a shared list to a row of order_list_item2, showing its id, price and
 * transport state, and sets button labels and visibility from book_state. The list is kept by
 * reference, so its owner can append to it and call notifyDataSetChanged. Row clicks open the
 * evaluation screen, open the details screen with the whole map, or post a share_order request; on
 * success a share dialog opens with an amount computed from the order's prices. The progress
 * dialog is shown while that request runs and is dismissed by either callback.
 */
package com.obvario.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.ShareSdkUtil;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvario.cn.R;
import com.obvario.cn.activity.BaseApplication;
import com.obvario.cn.activity.BookDateilsActivity;
import com.obvario.cn.activity.EvaluateActivity;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;
import com.obvario.cn.view.CustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderBookAdapter2 extends BaseAdapter {
	private Context mContext;
	/**
	 * Each map must hold order_id, username, transport_state, real_price and book_state;
	 * has_evaluation and is_back_wash are cast to Boolean, and market_price and freight are read
	 * when sharing.
	 */
	private ArrayList<Map> mItems;
	private LayoutInflater layoutInflater;
	private ShareSdkUtil util;
	private RequestQueue mQueue;
	private String url_share=HttpUrl.URL + "share_order";
	private CustomProgressDialog progressDialog = null;
	/**
	 * Set by the pay click just before EvaluateActivity starts: 0 when the order already has an
	 * evaluation, 1 otherwise.
	 */
	private int type;

	public OrderBookAdapter2(Context context, ArrayList<Map> items) {

		this.mContext = context;
		this.mItems = items;
		util=new ShareSdkUtil(context);
		layoutInflater = LayoutInflater.from(context);
		// This adapter's own queue, used only by requestData.
		mQueue = Volley.newRequestQueue(mContext);

	}

	public int getCount() {
		// A null list counts as zero rows.
		return mItems == null ? 0 : mItems.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated and looked up only for new rows; a recycled row gets its holder back
		// from the tag, and every field below is rebound.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_list_item2, null);
			holder = new ViewHolder();
			holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.pay = (Button) convertView.findViewById(R.id.pay);
			holder.cancel = (Button) convertView.findViewById(R.id.cancel);
			holder.book_dateils=(LinearLayout)convertView.findViewById(R.id.book_dateils);
			holder.transport_state=(TextView)convertView.findViewById(R.id.transport_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each value is read with toString, so these keys must be present and non-null.
		holder.orderid.setText(mItems.get(position).get("order_id").toString());
		holder.state.setText(mItems.get(position).get("username").toString());
		holder.transport_state.setText(mItems.get(position).get("transport_state").toString());
		holder.price.setText(mItems.get(position).get("real_price").toString());
		// State "5" hides both buttons and state "4" shows them and sets their labels; any other
		// state leaves the buttons' text and visibility as the view last had them.
		if (mItems.get(position).get("book_state").toString().equals("5")) {
			holder.state.setText("已取消");
			holder.pay.setVisibility(View.INVISIBLE);
			holder.cancel.setVisibility(View.INVISIBLE);

		} else if (mItems.get(position).get("book_state").toString()
				.equals("4")) {
			holder.state.setText("已完成");
			holder.cancel.setVisibility(View.VISIBLE);
			holder.pay.setVisibility(View.VISIBLE);
			// Orders that already have an evaluation get the view-evaluation label; the rest get
			// the evaluate label.
			if ((Boolean) mItems.get(position).get("has_evaluation")) {
				holder.pay.setText("查看评价");
			} else {
				holder.pay.setText("评价");
			}
			// An order with is_back_wash true hides the cancel button, which is the button that
			// starts the share request.
			if ((Boolean) mItems.get(position).get("is_back_wash")) {
				holder.cancel.setVisibility(View.INVISIBLE);
			} else {
				holder.cancel.setVisibility(View.VISIBLE);
			}
		}

		// Listeners are set again on every bind so the captured position matches the row now
		// shown.
		holder.pay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if ((Boolean) mItems.get(position).get("has_evaluation")) {
					type = 0;
				} else {
					type = 1;
				}
				Intent intent = new Intent(mContext, EvaluateActivity.class);
				intent.putExtra("gid", mItems.get(position).get("order_id")
						.toString());
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			}

		});
		// The cancel button posts the share_order request for this row.
		holder.cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				requestData(position);
				
			}

		});
		holder.book_dateils.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(mContext,BookDateilsActivity.class);
				// Passes the whole map, so the map object must be Serializable or the cast fails.
				intent.putExtra("map", (Serializable)mItems.get(position));
				mContext.startActivity(intent);
				
			}
		});

		return convertView;
	}
	/**
	 * Clearing the reference makes the next startProgressDialog create a new dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * Reuses the dialog if one is still referenced.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(mContext);
		}
		progressDialog.show();
	}
	/**
	 * 网络请求
	 * @param position
	 */
	private void requestData(final	 int position) {
		// Shown before the request is queued and dismissed in both the success and the error
		// listener.
		startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		// Reads the user id from the application DTO, so a logged-in DTO is required here.
		params.put("userid", ((BaseApplication) mContext.getApplicationContext()).getDto().getUserid());
		params.put("orderid",mItems.get(position).get("order_id").toString());
		params.put("code", "zhonghua");
		// The token is the MD5 of order id, user id and the same code string, joined in that
		// order.
		params.put("token",MD5.MD5(mItems.get(position).get("order_id").toString()+((BaseApplication) 
				mContext.getApplicationContext()).getDto().getUserid()+"zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url_share, json,
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject obj) {
						stopProgressDialog();
						// Json.getCode gives a map with ret, msg and data.
						Map map=Json.getCode(obj);
						// Only ret "1" counts as success; any other value shows the server's msg
						// in a toast.
						if(map.get("ret").toString().equals("1")){
							 // Each price is cut at its first '.', so every value must contain
							 // one. The amount is market minus real plus freight, using whole
							 // numbers. For example "30.00", "25.50" and "5.00" give 30 - 25 + 5 =
							 // 10.
							 int youhui_money=Integer.parseInt(mItems.get(position).get("market_price").toString().substring(0, mItems.get(position).get("market_price").toString().indexOf(".")))
									 - Integer.parseInt(mItems.get(position).get("real_price").toString().substring(0, mItems.get(position).get("real_price").toString().indexOf(".")))
											 + Integer.parseInt(mItems.get(position).get("freight").toString().substring(0, mItems.get(position).get("freight").toString().indexOf(".")));
							 // A negative amount is shown as positive. For example market 20.00,
							 // real 30.00 and freight 0.00 give -10, which is shown as 10.
							 if(youhui_money<0){
								 youhui_money=Math.abs(youhui_money);
							 }
							// The response's data value is passed to the share dialog with the
							// amount.
							util.showShare(youhui_money, map.get("data").toString());
							
							
						}else{
							Toast.makeText(mContext, map.get("msg").toString(), Toast.LENGTH_LONG).show();
						}
					
					}
				}, new Response.ErrorListener() {
					// On a failed request only the dialog is dismissed, and no message is shown.
					public void onErrorResponse(VolleyError error) {
						error.getMessage();
						stopProgressDialog();

					}
				});
		mQueue.add(objRequest);

	}

	/**
	 * Holds a row's views and is stored as the row's tag.
	 */
	private class ViewHolder {
		public ImageView image;
		public TextView orderid;
		public TextView price;
		public TextView state;
		public Button pay;
		public Button cancel;
		public LinearLayout book_dateils;
		public TextView transport_state;

	}
}
