/*
 * Creates a new delivery address or edits an existing one, depending on whether a serializable
 * "map" extra was passed. On start it fills the form from that map, if any, and fetches the
 * district list into a ListView shown inside a popup; picking a district fills the district field
 * and lid. The save button validates the form and then posts to either add_address or
 * update_address, each with its own token. A progress dialog spans every request, and success
 * closes the screen.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvario.cn.R;
import com.obvario.cn.adapter.AddressListAdapter;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;
import com.obvario.cn.until.StringUtil;
import com.obvario.cn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreatAddressActivity extends Activity implements View.OnClickListener {
	private TextView title;
	/**
	 * Districts from loc_all; stays null if the response yields none, and rows are indexed by
	 * popup position.
	 */
	private ArrayList<Map> list = null;
	private EditText name, address, phone;
	private LinearLayout address_layout;
	private TextView district;
	private Button btn;
	private RequestQueue mQueue;
	/**
	 * Address being edited, or null in add mode; its "id" is only read in edit mode.
	 */
	private Map map;
	/**
	 * Chosen district id, prefilled from the edited address and replaced on each popup pick; sent
	 * as lid and inside level.
	 */
	private String lid;
	/**
	 * 提示框
	 */
	private CustomProgressDialog progressDialog = null;
	private String url = HttpUrl.URL + "add_address";
	private String url_district = HttpUrl.URL + "loc_all";
	private String url_update = HttpUrl.URL + "update_address";
	/**
	 * 弹框展示数据
	 */
	private PopupWindow mPopupWindow;
	private View mPopView;
	private ListView polistview;
	private AddressListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creat_address_layout);
		title = (TextView) this.findViewById(R.id.title);
		title.setText("编辑地址");
		init();
	}

	private void init() {
		map = (Map) getIntent().getSerializableExtra("map");
		mQueue = Volley.newRequestQueue(this);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		address_layout = (LinearLayout) findViewById(R.id.address_layout);
		district = (TextView) findViewById(R.id.district);
		address = (EditText) findViewById(R.id.address);
		btn = (Button) findViewById(R.id.btn);
		address_layout.setOnClickListener(this);
		btn.setOnClickListener(this);
		// The popup content is inflated once here and reused by every popup created in
		// getPopupWindow.
		mPopView = LayoutInflater.from(this).inflate(
				R.layout.address_listview, null);
		polistview = (ListView) mPopView.findViewById(R.id.listview);

		// Edit mode requires username, phone, district, address and lid keys, since each is read
		// with toString.
		if (map != null) {
			name.setText(map.get("username").toString());
			phone.setText(map.get("phone").toString());
			district.setText(map.get("district").toString());
			address.setText(map.get("address").toString());
			lid = map.get("lid").toString();
		}
		// The district list is requested in both modes, so the popup has rows once the response
		// arrives.
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_layout:
			getPopupWindow();
			break;
		case R.id.btn:
			// Checks run in order and stop at the first failure: name, phone format through
			// StringUtil.isPhone on the trimmed text, address, then district.
			if (name.getText().toString().equals("")) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			}else if (!StringUtil.isPhone(phone.getText().toString().trim())) {
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			}else if (address.getText().toString().equals("")) {
				Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
			}else if (district.getText().toString().equals("")) {
				Toast.makeText(this, "地区不能空", Toast.LENGTH_SHORT).show();
			}else {
				// A null map means add mode; otherwise the existing address is updated.
				if (map == null) {
					addAddress();
				}else {
					changeAddress();
				}
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * 请求地区列表
	 */
	private void requestData() {
		// Sends the user id, the fixed code and a token over the user id followed by that code to
		// loc_all.
		this.startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", ((BaseApplication) getApplicationContext())
				.getDto().getUserid());
		params.put("code", "zhonghua");
		params.put(
				"token",
				MD5.MD5(((BaseApplication) getApplicationContext()).getDto()
						.getUserid() + "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url_district, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						stopProgressDialog();
						// When Json.getLoc_Id returns null, the list and adapter stay unset and
						// the popup shows no rows.
						if (Json.getLoc_Id(obj) != null) {
							list = Json.getLoc_Id(obj);
							adapter = new AddressListAdapter(
									CreatAddressActivity.this, list);
							polistview.setAdapter(adapter);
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
	
	
	private void changeAddress() {
		this.startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone.getText().toString());
		params.put("userid", ((BaseApplication) getApplicationContext())
				.getDto().getUserid());
		params.put("id", map.get("id").toString());
		params.put("username", name.getText().toString());
		params.put("district", district.getText().toString());
		params.put("address", address.getText().toString());
		// level is "1," followed by lid, e.g. lid "7" sends "1,7".
		params.put("level", "1,"+lid);
		params.put("lid", lid);
		params.put("code", "zhonghua");
		// The token hashes address, district, id, "1,", lid twice, phone, user id, name and the
		// fixed code in that order; with lid "7" the middle reads "1,77".
		params.put("token",
				MD5.MD5(address.getText().toString()
						+ district.getText().toString()
						+ map.get("id").toString()
						+ "1,"
						+ lid
						+lid
						+ phone.getText().toString()
						+ ((BaseApplication) getApplicationContext())
								.getDto().getUserid()
						+ name.getText().toString() + "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url_update, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						stopProgressDialog();
						Map map = Json.getCode(obj);
						// Success shows a toast and closes; any other ret shows the server's msg
						// and keeps the form.
						if (map.get("ret").equals("1")) {
							Toast.makeText(CreatAddressActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						}else {
							Toast.makeText(CreatAddressActivity.this,map.get("msg").toString(), Toast.LENGTH_SHORT).show();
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

	private void addAddress() {
		this.startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone.getText().toString());
		params.put("userid", ((BaseApplication) getApplicationContext())
				.getDto().getUserid());
		params.put("username", name.getText().toString());
		params.put("district", district.getText().toString());
		params.put("address", address.getText().toString());
		params.put("level", "1,"+lid);
		params.put("lid", lid);
		params.put("code", "zhonghua");
		// Same token layout as changeAddress, without the address id.
		params.put("token",
				MD5.MD5(address.getText().toString()
						+ district.getText().toString()
						+ "1,"
						+ lid
						+ lid
						+ phone.getText().toString()
						+ ((BaseApplication) getApplicationContext())
								.getDto().getUserid()
						+ name.getText().toString() + "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						stopProgressDialog();
						Map map = Json.getCode(obj);
						if (map.get("ret").equals("1")) {
							Toast.makeText(CreatAddressActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
							finish();
						}else {
							Toast.makeText(CreatAddressActivity.this,map.get("msg").toString(), Toast.LENGTH_SHORT).show();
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

	/**
	 * 下拉地址解列表
	 */
	private void getPopupWindow() {
		// 动态获取屏幕的宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// The popup is half the screen width, wraps its height, is rebuilt on every open and is
		// centered in the window.
		mPopupWindow = new PopupWindow(mPopView, screenWidth / 2,
				LinearLayout.LayoutParams.WRAP_CONTENT, true); // 宽高
		// 下拉列表背景
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_blue));
		// 设置窗口的动画
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// 点击PopupWindow以外的地方关闭PopupWindow
		mPopupWindow.setOutsideTouchable(true);
		// 设置焦点点击
		mPopupWindow.setFocusable(true);
		// Touching outside closes the popup and leaves district and lid as they were.
		mPopupWindow.showAtLocation(address_layout, Gravity.CENTER, 0, 0);
		polistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Picking a row sets the district text and lid from the same entry, so the two
				// stay paired; dismissing and nulling the popup lets the next open build a new
				// one.
				district.setText(list.get(position).get("name").toString());
				lid = list.get(position).get("id").toString();
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		});
	}

	/**
	 * Dismisses and clears the dialog so a later startProgressDialog creates a new one; does
	 * nothing when none is open.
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

	/**
	 * Leaves the screen the same way as the back key, discarding unsaved edits.
	 */
	public void onclickBack(View target) {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
}
