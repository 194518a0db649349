/*
 * Lists coupons from maps with "price", "start_date", "end_date", "minimum_consumption" and
 * "isshow", showing the validity range and a minimum-spend note. A row shows a checkbox only when
 * the adapter was opened with from equal to "pay". Even then, the coupon's minimum spend must not
 * exceed the order price. A tap on the box passes the row position to
 * DiscountActivity.changexuanze.
 */
package com.obvario.cn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvario.cn.R;
import com.obvario.cn.activity.DiscountActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 优惠券数据适配器   
 */
public class DiscountAdapter extends BaseAdapter
{

	private DiscountActivity	mContext;
	private ArrayList<Map>			mItems;
	private LayoutInflater			layoutInflater;
	/**
	 * "pay" turns on coupon choosing; any other value, or null, hides every checkbox.
	 */
	private String from=null;
	/**
	 * Order amount as text. It is parsed with Double.parseDouble only when from is "pay", so in
	 * that case it must be numeric.
	 */
	private String price=null;

	public DiscountAdapter(DiscountActivity context, ArrayList<Map> lists,String from,String price)
	{
		this.mContext = context;
		this.mItems = lists;
		this.from=from;
		this.price=price;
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
		// 创建出ViewHolder的对象，然后调用convertView.setTag()
		ViewHolder holder = null;
		if (conView == null)
		{
			conView = layoutInflater.inflate(R.layout.discount_list_item,
					null);

			// 创建出ViewHolder的对象
			holder = new ViewHolder();
			holder.price = (TextView) conView.findViewById(R.id.price);
			holder.date = (TextView) conView
					.findViewById(R.id.date);
			holder.text_xianzhi = (TextView) conView
					.findViewById(R.id.text_xianzhi);
			 holder.img_xuanze =(CheckBox) conView
					.findViewById(R.id.img_xuanze);
			conView.setTag(holder);
		} else
		{
			holder = (ViewHolder) conView.getTag();
		}

			holder.price.setText(mItems.get(position).get("price").toString());
			holder.date.setText(mItems.get(position).get("start_date")
					.toString()
					+ "——"
					+ mItems.get(position).get("end_date").toString());
			if(from!=null && from.equals("pay")){
					// A coupon whose minimum exceeds the order amount cannot be chosen: a minimum
					// of 50 with price 30 hides the box, while a minimum of 20 shows it.
					if (Double.parseDouble(mItems.get(position).get("minimum_consumption").toString())>Double.parseDouble(price)) {
						holder.img_xuanze.setVisibility(View.GONE);
					}else{
						holder.img_xuanze.setVisibility(View.VISIBLE);
						// The cast needs "isshow" to hold a Boolean. The checked state comes only
						// from this map entry, not from the tap itself.
						if ((Boolean)mItems.get(position).get("isshow")) {
							holder.img_xuanze.setChecked(true);
						}else{
							holder.img_xuanze.setChecked(false);
						}
					}
			}else{
				holder.img_xuanze.setVisibility(View.GONE);
			}
			
		
			
			
			// Bound on every row, but a box whose visibility is GONE receives no taps.
			holder.img_xuanze.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mContext.changexuanze(position);
				}
			});
			// Zero or less reads as unrestricted; e.g. 100 produces the note naming 100 yuan.
			if (Double.parseDouble(mItems.get(position).get("minimum_consumption").toString())>0) {
				holder.text_xianzhi
				.setText("最低消费"+ mItems.get(position).get("minimum_consumption").toString()+"元,可付款时候使用");
			}else{
				holder.text_xianzhi
				.setText("无限制，可付款时候使用");
			}
		
		return conView;
	}

	/**
	 * Holds one row's views in the view tag so recycled rows skip lookups.
	 */
	private class ViewHolder
	{
		public TextView		price; // 价格
		public TextView		date	; // 时间
		private TextView	text_xianzhi;
		private CheckBox	img_xuanze;
	}

}
