/*
 * Shows the signed-in member's account, number and balance, and opens the recharge, address,
 * discount and settings screens from four rows. init reads the user record held by the application
 * object, onActivityCreated shows its cached values, and requestData refreshes them from the
 * member-info endpoint. A successful reply is written to a private preferences file and shown in
 * the views. The host must be MainActivity, whose getHome is called when no user record exists or
 * the settings screen returns result 4242.
 */
package com.obvario.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obvario.cn.activity.DiscountActivity;
import com.obvario.cn.activity.LoginActivity;
import com.obvario.cn.activity.MainActivity;
import com.obvario.cn.activity.MoreActivity;
import com.obvario.cn.activity.RechargeActivity;
import com.obvario.cn.activity.UsualAddressActivity;
import com.obvario.cn.bean.UserDto;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;
import com.obvario.cn.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView phone,user_num,price;
	private RelativeLayout layout1;
	private LinearLayout layout2,layout3,layout4;
	private Intent intent;
	private UserDto dto;
	private String isMemory="";
	/**
	 * Written under the isMemory key after each successful refresh.
	 */
	static String YES="yes";
	static String NO="no";
	/**
	 * Private preferences file that each successful refresh overwrites key by key.
	 */
	private String FILE="saveUserMessage";
	private RequestQueue mQueue;
	/**
	 * Opened on the first successful response and reused for later ones.
	 */
	private SharedPreferences sp=null;
	private CustomProgressDialog progressDialog = null;
	private String url=HttpUrl.URL+"get_member_info";
	private MainActivity activity;
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if any other activity hosts this fragment; the
		// reference is kept for preferences and getHome.
		this.activity=(MainActivity) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.person_layout, null);
		// init has to run here, before onActivityCreated, because that method reads dto and the
		// views init fills in.
		init();
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(dto!=null){
			phone.setText("账号：" + dto.getPhone());
			user_num.setText("会员号：" + dto.getNumber());
			price.setText(dto.getAmount());
			requestData();
		}else{
			Intent intent=new Intent(getActivity(),LoginActivity.class);
			getActivity().startActivity(intent);
		}
		
	}
	private void init() {
		mQueue = Volley.newRequestQueue(getActivity());
		phone=(TextView)view.findViewById(R.id.phone);
		user_num=(TextView)view.findViewById(R.id.user_num);
		price=(TextView)view.findViewById(R.id.price);
		layout1=(RelativeLayout)view.findViewById(R.id.layout1);
		layout2=(LinearLayout)view.findViewById(R.id.layout2);
		layout3=(LinearLayout)view.findViewById(R.id.layout3);
		layout4=(LinearLayout)view.findViewById(R.id.layout4);
		// Null here means no one is logged in, which onActivityCreated and onClick both check.
		dto=((BaseApplication)getActivity().getApplicationContext()).getDto();
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(dto!=null){
			switch (v.getId()) {
			case R.id.layout1:
				intent=new Intent(getActivity(), RechargeActivity.class);
				startActivity(intent);
				break;
			case R.id.layout3:
				intent=new Intent(getActivity(), DiscountActivity.class);
				startActivity(intent);
				break;
			case R.id.layout4:
				intent=new Intent(getActivity(), MoreActivity.class);
				// Request code 4241 is matched in onActivityResult, where result 4242 sends the
				// host back home.
				startActivityForResult(intent, 4241);
				break;
			case R.id.layout2:
				intent=new Intent(getActivity(), UsualAddressActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}else{
			// Every row shows a login prompt while no user record is held.
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Posts userid, a fixed code and a token as a JSON body. For user id "42" the token is the MD5
	 * of "42zhonghua". The user id is read again from the application object, not from the dto
	 * field.
	 */
	private void requestData() {
		startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", ((BaseApplication) getActivity()
				.getApplicationContext()).getDto().getUserid());
		params.put("code", "zhonghua");
		// token is the MD5 of the user id followed by the app code
		params.put("token", MD5.MD5((((BaseApplication) getActivity()
				.getApplicationContext()).getDto().getUserid()) + "zhonghua"));
		
		JSONObject json = new JSONObject(params);
		
		JsonObjectRequest objRequest = new JsonObjectRequest(url, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						stopProgressDialog();
						System.out.println("obj====================="+obj);
						Map m = Json.getLogin(obj);
						// Only ret "1" changes anything; any other value leaves the views and
						// stored values as they were.
						if(m.get("ret").equals("1")){
							if(sp==null){
								sp=activity.getSharedPreferences(FILE, Activity.MODE_PRIVATE);
							}
							SharedPreferences.Editor edit=sp.edit();
							edit.putString("phone", m.get("phone").toString());
							edit.putString("amount", m.get("amount").toString());
							edit.putString("userid", m.get("userid").toString());
							edit.putString("point", m.get("point").toString());
							edit.putString("number", m.get("number").toString());
							edit.putString("isMemory", YES);
							phone.setText("账号：" + m.get("phone").toString());
							user_num.setText("会员号：" + m.get("number").toString());
							price.setText(m.get("amount").toString());
							// commit writes synchronously on the main thread, after the views have
							// already been updated.
							edit.commit();
							}
						}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error the dialog is only dismissed, and the views
						// keep their earlier values.
						error.getMessage();
						stopProgressDialog();
					}
				});
		mQueue.add(objRequest);
	}
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling lets the next startProgressDialog build a fresh dialog.
			progressDialog = null;
		}
	}
	private void startProgressDialog() {
		// Reusing an open dialog keeps overlapping refreshes from stacking dialogs.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
		}
		progressDialog.show();
	}
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every return to the fragment, so the balance is fetched again each time it
		// becomes visible.
		if(((BaseApplication) getActivity().getApplicationContext()).getDto()==null){
			activity.getHome();
		}else{
			dto=((BaseApplication) getActivity().getApplicationContext()).getDto();
			requestData();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==4241&&resultCode==4242){
			activity.getHome();
		}
		
	}

}
