/*
 * Lists region names, one row for each map in the given list, showing each map's "name" value. A
 * null list shows no rows.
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
 * 地区列表适配器
 */
public class AddressListAdapter extends BaseAdapter {
	private ArrayList<Map> mItems;
	private LayoutInflater layoutInflater;

	public AddressListAdapter(Context context, ArrayList list) {
		this.mItems = list;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * Every row gets a null item and id 0, so users of this adapter find a row's data by its
	 * position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows skip inflation but still look up the name view on each call, because
			// no holder is kept.
			convertView = layoutInflater.inflate(R.layout.address_listview_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(mItems.get(position).get("name").toString());
		return convertView;
	}
}
