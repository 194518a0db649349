/*
 * Home tab with one booking button. With no user data in BaseApplication, the button opens login.
 * Otherwise it opens OrderBookActivity for a result, and a result code of 2002 makes the host
 * MainActivity reload its orders.
 */
package com.obvario.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvario.cn.R;
import com.obvario.cn.activity.BaseApplication;
import com.obvario.cn.activity.LoginActivity;
import com.obvario.cn.activity.MainActivity;
import com.obvario.cn.activity.OrderBookActivity;

/**
 * 首页：一键预约
 */
public class OrderFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Button order;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_fragment, null);
		order = (Button) view.findViewById(R.id.order);
		order.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// A null getDto() is the logged-out case; login is started without a result, so coming
		// back from it does not reload anything.
		if (((BaseApplication) getActivity().getApplicationContext()).getDto() == null) {
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			intent = new Intent(getActivity(), OrderBookActivity.class);
			startActivityForResult(intent, 2001);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cast requires the fragment to be hosted by MainActivity; 2002 is checked without
		// looking at the 2001 request code.
		if (resultCode == 2002) {
			((MainActivity) getActivity()).getOrder();
		}
	}
}
