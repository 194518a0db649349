/*
 * Shows one order passed in as a serializable "map" extra: its id, service time, contact fields
 * and status text fill the header views, and each entry of its "list" becomes a table row. Tapping
 * the layout opens TransportListActivity with that same list. The map must hold every key read in
 * init, since each value is converted with toString.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obvario.cn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class BookDateilsActivity extends Activity implements View.OnClickListener{
	private TextView orderid,state,date,name,phone,address,transport_state;
	private LinearLayout layout;
	private TableLayout tableLayout;
	private ArrayList<Map> list_wuliu;
	private Map map;
	private ArrayList<Map> mItems;
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_dateils);
		map = (Map) getIntent().getSerializableExtra("map");
		init();
	}

	private void init() {
		orderid = (TextView) findViewById(R.id.orderid);
		state = (TextView) findViewById(R.id.state);
		date = (TextView) findViewById(R.id.date);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		layout = (LinearLayout) findViewById(R.id.layout);
		
		orderid.setText(map.get("order_id").toString());
		date.setText(map.get("service_time").toString());
		name.setText(map.get("username").toString());
		phone.setText(map.get("phone").toString());
		address.setText(map.get("address").toString());
		layout.setOnClickListener(this);
		// Only book_state "1" and "3" change the status text; any other value keeps what the
		// layout shows.
		if (map.get("book_state").toString().equals("1")) {
			state.setText("待处理");
		}else if (map.get("book_state").toString().equals("3")) {
			state.setText("服务中");
		} 
		
		tableLayout = (TableLayout) findViewById(R.id.tablelayout);
		tableLayout.setStretchAllColumns(true);
		list_wuliu = (ArrayList<Map>) map.get("list");
		// Each row pairs a fixed icon with date and details joined with no separator, e.g. "09:00"
		// and "shipped" give "09:00shipped".
		for(int i=0;i<list_wuliu.size();i++){
			TableRow row = new TableRow(this);
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.im_xuanze);
			TextView text = new TextView(this);
			text.setText(list_wuliu.get(i).get("date").toString()+list_wuliu.get(i).get("details").toString());
			row.addView(img);
			row.addView(text);
			// FP by WC params let each row span the table width at its content height.
			tableLayout.addView(row, new TableLayout.LayoutParams(FP, WC));
		}
	}

	public void onclickBack(View target) {
		super.onBackPressed();
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	

	@Override
	public void onClick(View v) {
		// Forwards the list under the same "list" key, cast back to Serializable for the Intent.
		Intent intent = new Intent(BookDateilsActivity.this, TransportListActivity.class);
		intent.putExtra("list", (Serializable) map.get("list"));
		startActivity(intent);
	}
}
