/*
 * Lists the user's orders in a pull-to-refresh view with two tabs, which request book_list with
 * state_id "1" or "2". One list object is shared with whichever adapter is attached: forward loads
 * clear and refill it, and backward loads append to it and notify the adapter. Paging uses a page
 * size of 10 and the order_time of the last item, and a short or empty page limits the view to
 * pull-from-start. Each resume or unhide reloads the current tab, or opens login when there is no
 * user DTO.
 */
package com.obvario.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvario.cn.R;
import com.obvario.cn.activity.BaseApplication;
import com.obvario.cn.activity.LoginActivity;
import com.obvario.cn.adapter.OrderBookAdapter;
import com.obvario.cn.adapter.OrderBookAdapter2;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;
import com.obvario.cn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderListFragment extends Fragment implements View.OnClickListener {
	/**
	 * Adapters keep this same reference, so notifyDataSetChanged shows items appended here.
	 */
	private ArrayList<Map> list = new ArrayList<Map>();
	private OrderBookAdapter adapter;
	private OrderBookAdapter2 adapter2;
	private TextView tv1, tv2;
	private PullToRefreshListView listview;
	/**
	 * Either "1" or "2", set by the tabs; it is sent as state_id and chooses the adapter.
	 */
	private String type = "1";
	private RequestQueue mQueue;
	private TextView textView_tishi, textView_tishi1;
	private String url = HttpUrl.URL + "book_list";
	private CustomProgressDialog progressDialog = null;
	private View view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_list_layout, null);
		// Initialises ShareSDK before any row in OrderBookAdapter2 can start a share.
		ShareSDK.initSDK(getActivity()); // 初始化
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init finds its widgets in the view field, so it must run after onCreateView.
		init();
	}

	public void onResume() {
		// A null DTO opens login instead of loading, because PostWay reads the user id from the
		// DTO.
		if (((BaseApplication) getActivity().getApplicationContext()).getDto() != null) {
			PostWay("forward", "", type);
		} else {
			Intent intent=new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		}
		super.onResume();
	}

	private void init() {
		mQueue = Volley.newRequestQueue(getActivity());
		textView_tishi = (TextView) view.findViewById(R.id.tishi);
		textView_tishi1 = (TextView) view.findViewById(R.id.tishi1);
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		tv1 = (TextView) view.findViewById(R.id.tv1);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		// BOTH allows refreshing at the top and loading more at the bottom; the response handler
		// can narrow this to pull-from-start.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉获取更多");
		listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"loading.....");
		listview.getLoadingLayoutProxy(false, true).setReleaseLabel("释放获取更多");

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the top reloads the first page and restores BOTH, so loading more
				// works again.
				if (listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					PostWay("forward", "", type);
					listview.setMode(PullToRefreshBase.Mode.BOTH);
				} else if (listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// Only full pages suggest that more exist. 20 items loads the page after the
					// last order_time; 23 or 0 shows the no-more-orders toast.
					if (list.size() % 10 == 0 && list.size() != 0) {
						PostWay("backward", list.get(list.size() - 1)
								.get("order_time").toString(), type);
					} else {
						Toast.makeText(getActivity(), "没有更多订单", Toast.LENGTH_SHORT).show();
					}

				}

			}

		});

	}

	public void onStart() {
		super.onStart();
	}

	/**
	 * "forward" loads the first page with an empty time; "backward" loads the next 10 after the
	 * given order_time. The type parameter shadows the field, and the callbacks use the parameter.
	 */
	private void PostWay(final String way, String time, final String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid",
				((BaseApplication) getActivity().getApplicationContext())
						.getDto().getUserid());
		params.put("state_id", type);
		params.put("code", "zhonghua");
		params.put("pagesize", "10");
		params.put("directions", way);
		params.put("order_date", time);
		// The token is the MD5 of way, time, page size "10", type, user id and the code string,
		// joined in that order, so it must match the values sent.
		params.put(
				"token",
				MD5.MD5(way + time + "10" + type
						+ ((BaseApplication) getActivity()
								.getApplicationContext()).getDto().getUserid()
						+ "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url, json,
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject obj) {
						stopProgressDialog();
						// A null parse leaves the list untouched, but the mode check and the end
						// of the refresh below still run.
						if (Json.getBookList(obj) != null) {
							 System.out.println("obj=======================================" + obj);
							if (way.equals("forward")) {
								// Clearing and refilling keeps the same list object that the
								// adapters already hold.
								list.clear();
								list.addAll(Json.getBookList(obj));
								// Tab "1" always uses OrderBookAdapter; tab "2" uses
								// OrderBookAdapter2 only when it has orders, and OrderBookAdapter
								// when it is empty.
								if (type.equals("1")) {
									if (list == null || list.size() == 0) {
										textView_tishi.setVisibility(View.VISIBLE);
										textView_tishi1.setVisibility(View.VISIBLE);
										textView_tishi.setText("洗衣服了!");
										textView_tishi1.setText("亲爱的小主，您好久没有");
										adapter = new OrderBookAdapter(view.getContext(),list);
										listview.setAdapter(adapter);

									} else {
										textView_tishi.setVisibility(View.GONE);
										textView_tishi1.setVisibility(View.GONE);
										adapter = new OrderBookAdapter(view.getContext(),list);
										listview.setAdapter(adapter);

									}

								} else {
									if (list == null || list.size() == 0) {
										textView_tishi.setVisibility(View.VISIBLE);
										textView_tishi.setText("已完成的订单!");
										textView_tishi1.setVisibility(View.VISIBLE);
										textView_tishi1.setText("亲爱的小主，您没有");
										adapter = new OrderBookAdapter(view.getContext(),list);
										listview.setAdapter(adapter);

									} else {
										textView_tishi.setVisibility(View.GONE);
										textView_tishi1.setVisibility(View.GONE);
										adapter2 = new OrderBookAdapter2(view.getContext(), list);
										listview.setAdapter(adapter2);

									}

								}

							} else {
								// Backward loads reuse the adapter attached by the earlier forward
								// load of the same tab.
								list.addAll(Json.getBookList(obj));
								if (type.equals("1")) {
									adapter.notifyDataSetChanged();
								} else {
									adapter2.notifyDataSetChanged();
								}
							}

						}
						// For example 10 orders keeps BOTH, while 7 or 0 orders limits the view to
						// pull-from-start, so no further page is requested.
						if (list.size() == 0 || list.size() % 10 != 0) {
							listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						listview.onRefreshComplete();

					}
				}, new Response.ErrorListener() {
					// On error the dialog and the refresh indicator are stopped and the list is
					// left as it was.
					public void onErrorResponse(VolleyError error) {
						error.getMessage();
						stopProgressDialog();
						listview.onRefreshComplete();

					}

				});
		mQueue.add(objRequest);
	}

	@Override
	public void onClick(View v) {
		// Each tab stores type before loading, so later refreshes and resumes request the same
		// tab.
		switch (v.getId()) {
		case R.id.tv1:
			type = "1";
			PostWay("forward", "", "1");
			tv1.setBackgroundResource(R.drawable.im_dingdan_xuan);
			tv1.setTextColor(getResources().getColor(R.color.white));
			tv2.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv2.setTextColor(getResources().getColor(R.color.black));
			// The dialog is shown after the request is queued, and the response listener dismisses
			// it.
			startProgressDialog();
			break;

		case R.id.tv2:
			type = "2";
			PostWay("forward", "", "2");
			tv2.setBackgroundResource(R.drawable.im_dingdan_xuan);
			tv2.setTextColor(getResources().getColor(R.color.white));
			tv1.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv1.setTextColor(getResources().getColor(R.color.black));
			startProgressDialog();
			break;

		}

	}

	/**
	 * Clearing the reference lets the next start create a new dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
		}
		progressDialog.show();
	}

	/**
	 * Calling onPause and onResume directly makes hiding and showing act like pausing and
	 * resuming, so showing the fragment reloads the current tab.
	 */
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			onPause();
		} else {
			onResume();
		}
		super.onHiddenChanged(hidden);
	}

}
