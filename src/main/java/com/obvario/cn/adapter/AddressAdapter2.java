/*
 * Reuses AddressAdapter's items, inflater, context and delete dialog, but draws each address row
 * with no selection state. Each row shows the name, phone and address text. Its edit link opens
 * CreatAddressActivity with the row's map, and its delete link passes the row position to the
 * inherited dialog_Detele.
 */
package com.obvario.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvario.cn.R;
import com.obvario.cn.activity.CreatAddressActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 常用地址适配器：编辑、删除（删除和数据沿用AddressAdapter），无选择
 */
public class AddressAdapter2 extends AddressAdapter {
	public AddressAdapter2(Context context, ArrayList<Map> list, String userid) {
		super(context, list, userid);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new row is inflated only when convertView is null, and its
		// ViewHolder is kept in the tag for later calls.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.address_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.compile = (TextView) convertView.findViewById(R.id.compile);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mItems.get(position).get("username").toString());
		holder.phone.setText(mItems.get(position).get("phone").toString());
		holder.address.setText(mItems.get(position).get("address").toString());
		// The listeners are set again on every call, so a recycled row's links act on the position
		// it now shows.
		holder.compile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CreatAddressActivity.class);
				// The cast throws unless the row's map is Serializable at run time.
				intent.putExtra("map", (Serializable) mItems.get(position));
				mContext.startActivity(intent);
			}
		});
		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_Detele(mContext, position);
			}
		});
		return convertView;
	}
}
