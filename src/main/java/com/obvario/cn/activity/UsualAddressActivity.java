/*
 * Lists the user's saved addresses, fetched from the same book_address endpoint as the booking
 * screen and shown with AddressAdapter2. init wires the add row to open CreatAddressActivity. The
 * list is reloaded in onResume, so entries added there show up once the user returns.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvario.cn.R;
import com.obvario.cn.adapter.AddressAdapter2;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UsualAddressActivity extends Activity implements View.OnClickListener{

	private LinearLayout add;
	private TextView title;
	private ListView listview;
	private String url = HttpUrl.URL+"book_address";
	private AddressAdapter2 adapter;
	/**
	 * Backing list for the adapter; it is cleared and refilled in place on each successful parse.
	 */
	private ArrayList<Map> list=new ArrayList<Map>();
	private RequestQueue mQueue;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usual_address_layout);
		init();
	}
	private void init() {
		title=(TextView) findViewById(R.id.title);
		title.setText("我的常用地址");
		mQueue=Volley.newRequestQueue(this);
		listview=(ListView) findViewById(R.id.listview);
		add=(LinearLayout) findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);
	}
	
	private void PostWay() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", ((BaseApplication)getApplicationContext()).getDto().getUserid());
		params.put("code", "zhonghua");
		// The token is the MD5 of userid followed by the code value.
		params.put("token", MD5.MD5(((BaseApplication)getApplicationContext()).getDto().getUserid()+"zhonghua"));
		
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url,json ,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject obj) {
		            	// When parsing yields null the previous rows stay; the adapter is rebuilt
		            	// on every response regardless.
		            	if (Json.getAddressList(obj)!=null) {
		            		list.clear();
		            		list.addAll(Json.getAddressList(obj));
						}
		            	adapter = new AddressAdapter2(UsualAddressActivity.this, list,((BaseApplication)getApplicationContext()).getDto().getUserid());
		            	listview.setAdapter(adapter);
		            	adapter.notifyDataSetChanged();
		            	
					}
		        },  
		        new Response.ErrorListener() {  
		            @Override  
		            public void onErrorResponse(VolleyError error) {  
		            	// Failures are dropped without a message and the current list stays on
		            	// screen.
		            	error.getMessage();
		            }  
		        });  
		mQueue.add(objRequest);
	}
	
	public void onclickBack(View v) {
		super.onBackPressed(); 
		finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public void onClick(View v) {
		// Every click routes here, and only the add row is registered, so no id check is needed.
		Intent intent=new Intent(UsualAddressActivity.this, CreatAddressActivity.class);
		startActivity(intent);
	}
	
	protected void onResume() {
		super.onResume();
		// Runs on first show as well as on return from the address form, since onResume follows
		// onCreate.
		PostWay();
	}
}
