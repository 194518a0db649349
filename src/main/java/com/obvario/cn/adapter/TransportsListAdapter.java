/*
 * Lists logistics steps, one row for each map, showing its "date" and "details" values. Rows are
 * recycled through a ViewHolder stored in the view tag, and a null list gives zero rows.
 */
package com.obvario.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvario.cn.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 物流详情适配器
 */
public class TransportsListAdapter extends BaseAdapter {
	private ArrayList<Map> mItems;
	private LayoutInflater layoutInflater;

	public TransportsListAdapter(Context context, ArrayList<Map> items) {
		this.mItems = items;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * getItem and getItemId return null and 0 for every row.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.transport_list_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// toString needs both keys to be present in every map.
		holder.date.setText(mItems.get(position).get("date").toString());
		holder.content.setText(mItems.get(position).get("details").toString());
		return convertView;
	}

	/**
	 * Holds a row's two text views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView date;
		public TextView content;
	}
}
