/*
 * Shows a list of transport entries handed over by the caller, with no network access of its own.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvario.cn.R;
import com.obvario.cn.adapter.TransportsListAdapter;

import java.util.ArrayList;
import java.util.Map;

public class TransportListActivity extends Activity {

	private ArrayList<Map> mItems;
	private ListView listview;
	private TransportsListAdapter adapter;
	private TextView title;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transport_list_layout);
		title=(TextView) findViewById(R.id.title);
		title.setText("物流详情");
		// The caller must put a serializable ArrayList of maps under "list"; the adapter is built
		// directly on that list, which is not copied here.
		mItems=(ArrayList<Map>) getIntent().getSerializableExtra("list");
		listview = (ListView) findViewById(R.id.listview);
		adapter=new TransportsListAdapter(this, mItems);
		listview.setAdapter(adapter);
	}
	
	
	public void onclickBack(View v) {
		super.onBackPressed(); 
		finish();
	}
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
