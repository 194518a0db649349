/*
 * Lists orders held as maps and turns each map's "book_state" and "pay_state" into a status label
 * and a set of buttons: pay, a cancel area, or confirm receipt. Tapping the row body opens
 * BookDateilsActivity with the row map as the "map" extra. When "real_price" is above zero, the
 * pay button opens PayActivity with the same extra. Cancel and confirm each ask for confirmation,
 * then post a Volley JSON request signed with an MD5 token built from the order id and the stored
 * user id. The row is removed only when the reply's "ret" is "1".
 */
package com.obvario.cn.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvario.cn.R;
import com.obvario.cn.activity.BaseApplication;
import com.obvario.cn.activity.BookDateilsActivity;
import com.obvario.cn.activity.PayActivity;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;
import com.obvario.cn.view.CustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单预定订单数据适配器
 */
public class OrderBookAdapter extends BaseAdapter
{

	private Context		mContext;
	private ArrayList<Map>	mItems;
	private LayoutInflater			layoutInflater;
	private RequestQueue	mQueue;
	private CustomProgressDialog	progressDialog	= null;
	/**
	 * Cancel posts to this endpoint and confirm receipt to the one below, both built on
	 * HttpUrl.URL.
	 */
	private String					url_delete		= HttpUrl.URL + "book_cancel";
	private String					url_sure		= HttpUrl.URL + "book_complete";

	/**
	 * mContext must belong to a BaseApplication, because the request methods cast its application
	 * context to read the user id.
	 */
	public OrderBookAdapter(Context context, ArrayList<Map> lists)
	{
		this.mContext = context;
		this.mItems = lists;
		mQueue = Volley.newRequestQueue(mContext);
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View conView, ViewGroup parent)
	{
		ViewHolder holder;
		if (conView == null)
		{
			conView = layoutInflater.inflate(R.layout.order_list_item,
					null);
			holder = new ViewHolder();
			holder.orderid = (TextView) conView.findViewById(R.id.orderid);
			holder.price = (TextView) conView
					.findViewById(R.id.price);
			holder.state = (TextView) conView.findViewById(R.id.state);
			holder.pay = (Button) conView.findViewById(R.id.pay);
			holder.cancel = (Button) conView.findViewById(R.id.cancel);
			holder.sure = (Button) conView.findViewById(R.id.sure);
			holder.btn_layout = (RelativeLayout) conView
					.findViewById(R.id.btn_layout);
			holder.book_dateils = (LinearLayout) conView
					.findViewById(R.id.book_dateils);
			holder.transport_state = (TextView) conView
					.findViewById(R.id.transport_state);
			
				

			conView.setTag(holder);

		} else
		{
			holder = (ViewHolder) conView.getTag();
		}

		holder.orderid.setText(mItems.get(position).get("order_id")
				.toString());
		// 预定信息状态
		holder.state.setText(mItems.get(position).get("username").toString());
		holder.transport_state.setText(mItems.get(position).get("transport_state").toString());
		holder.price.setText(mItems.get(position).get("real_price")
				.toString());
		// State "1" keeps the cancel area and hides confirm; states "3", "6" and "7" do the
		// opposite.
		if (mItems.get(position).get("book_state")
				.toString()
				.equals("1")) // 待处理
		{
			holder.state.setText("待处理");
			holder.sure.setVisibility(View.GONE);
			holder.btn_layout.setVisibility(View.VISIBLE);
		} else if (mItems.get(position).get("book_state")
				.toString()
				.equals("3"))// 服务中
		{
			holder.state.setText("服务中");
			holder.sure.setVisibility(View.VISIBLE);
			holder.btn_layout.setVisibility(View.GONE);
		}else if (mItems.get(position).get("book_state")
				.toString()
				.equals("6"))// 洗涤中
		{
			holder.state.setText("洗涤中");
			holder.sure.setVisibility(View.VISIBLE);
			holder.btn_layout.setVisibility(View.GONE);
		}else if (mItems.get(position).get("book_state")
				.toString()
				.equals("7"))// 已洗待配送
		{
			holder.state.setText("已洗待配送");
			holder.sure.setVisibility(View.VISIBLE);
			holder.btn_layout.setVisibility(View.GONE);
		}
			
		// A paid order shows confirm and hides the cancel area whatever its book_state, because
		// this check runs after the state branches.
		if(mItems.get(position).get("pay_state").toString()
				.equals("payment_success")){
				holder.sure.setVisibility(View.VISIBLE);
				holder.btn_layout.setVisibility(View.GONE);
		}
		// 价格大于0时才可支付
		if (Double.parseDouble(mItems.get(position).get("real_price")
				.toString()) > 0)
		{
			// "real_price" must parse as a number. Above zero the button gets the active
			// background and a listener, e.g. "0.01" qualifies while "0" does not.
			holder.pay.setBackgroundResource(R.drawable.im_dingdan_xuan);
		
			holder.pay
					.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Re-reads the price at tap time, so if the row map changed after
							// binding, a zero price shows a toast instead of opening payment.
							if(Double.parseDouble(mItems.get(position).get("real_price")
									.toString())>0){
								Intent intent = new Intent(mContext,
										PayActivity.class);
								intent.putExtra("map",
										(Serializable) mItems.get(position));
								mContext.startActivity(intent);
							} else {
								Toast.makeText(mContext, "您的订单尚未修改价格", Toast.LENGTH_SHORT).show();
							}
							
						}
					});

		} else
		{
			holder.pay.setBackgroundResource(R.drawable.im_dingdan_xuan2);
			// Clearing the listener matters because row views are recycled and may still hold one
			// from a row that could be paid.
			holder.pay.setOnClickListener(null);
		}

		holder.book_dateils.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext,
						BookDateilsActivity.class);
				intent.putExtra("map",
						(Serializable) mItems.get(position));
				mContext.startActivity(intent);
			}
		});

		holder.cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the confirmation dialog opens here; the cancel request follows its positive
				// button.
				dialog_Quxiao(mContext, position);
			}
		});

		holder.sure.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog_Qianshou(mContext, position);
			}
		});
		return conView;
	}

	/**
	 * Holds one row's views in the view tag so recycled rows skip lookups.
	 */
	private class ViewHolder
	{
		public TextView	orderid; // 订单号
		public TextView	price; // 价格
		public TextView		state; // 状态
		public Button		cancel;
		public Button		sure;
		public Button		pay;
		public ImageView	image;
		public RelativeLayout	btn_layout;
		public LinearLayout		book_dateils;
		public TextView	transport_state; // 配送状态
	}

	/**
	 * 取消订单
	 */
	private void requestData(final int position)
	{
		// Cancels the order at position. The body carries userid, orderid, the fixed code and a
		// token equal to the MD5 of order id + user id + code, e.g. order "A1" with user "7"
		// hashes "A17zhonghua".
		startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", ((BaseApplication) mContext.getApplicationContext())
				.getDto().getUserid());
		params.put("orderid", mItems.get(position).get("order_id")
				.toString());
		params.put("code", "zhonghua");
		params.put("token", MD5.MD5(mItems.get(position).get("order_id")
				.toString()
				+ ((BaseApplication) mContext.getApplicationContext())
						.getDto().getUserid() + "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url_delete,
				json, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject obj)
					{
						stopProgressDialog();
						Map map = Json.getCode(obj);
						if (map.get("ret").toString().equals("1"))
						{
							// 请求成功
							mItems.remove(position);
									// The position came from the click that opened the dialog; the
									// row at that index is removed and the list is redrawn.
									notifyDataSetChanged();
							Toast.makeText(mContext, "取消成功！", Toast.LENGTH_LONG).show();
						} else
						{
							//请求失败（提示后台返回来的原因）
							Toast.makeText(mContext, map.get("msg").toString(), Toast.LENGTH_LONG).show();
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Network or server errors only close the progress dialog; the order stays
						// in the list and no message is shown.
						error.getMessage();
						stopProgressDialog();
					}
				});
		mQueue.add(objRequest);
	}

	/**
	 * 确认签收
	 */
	private void makeSure(final int position)
	{
		// Same body and token as a cancel, sent to the receipt endpoint instead.
		startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", ((BaseApplication) mContext.getApplicationContext())
				.getDto().getUserid());
		params.put("orderid", mItems.get(position).get("order_id")
				.toString());
		params.put("code", "zhonghua");
		params.put("token", MD5.MD5(mItems.get(position).get("order_id")
				.toString()
				+ ((BaseApplication) mContext.getApplicationContext())
						.getDto().getUserid() + "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url_sure,
				json, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject obj)
					{
						stopProgressDialog();
						Map map = Json.getCode(obj);
						if (map.get("ret").toString().equals("1"))
						{
							// 请求成功
							mItems.remove(position);
									// A confirmed order leaves this list the same way a cancelled
									// one does.
									notifyDataSetChanged();
							Toast.makeText(mContext, "确认成功！", Toast.LENGTH_LONG).show();
						} else
						{
							//请求失败（提示后台返回来的原因）
							Toast.makeText(mContext, map.get("msg").toString(), Toast.LENGTH_LONG).show();
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						error.getMessage();
						stopProgressDialog();
					}
				});
		mQueue.add(objRequest);
	}

	private void stopProgressDialog()
	{
		// Dropping the reference makes the next start create a new dialog.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void startProgressDialog()
	{
		// One dialog instance is shared by cancel and confirm requests until a response or error
		// closes it.
		if (progressDialog == null)
		{
			progressDialog = CustomProgressDialog.createDialog(mContext);
		}
		progressDialog.show();
	}

	/**
	 * 提示对话框
	 */
	public void dialog_Quxiao(Context context, final int position)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage("是否确定取消订单?");

		builder.setTitle("提示");

		builder.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// The cancel request runs only after the positive button; the negative button just
				// closes the dialog.
				requestData(position);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 提示对话框
	 */
	public void dialog_Qianshou(Context context, final int position)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage("是否确定签收?");

		builder.setTitle("提示");

		builder.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Sends the receipt confirmation for the same position the dialog was opened for.
				makeSure(position);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}
