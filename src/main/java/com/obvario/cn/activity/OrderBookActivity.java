/*
 * Lets the user book a two-hour slot within the next seven days at one of their saved addresses.
 * onCreate builds the date list, fills two wheels and writes the default date and slot into the
 * labels, while onStart fetches the address list into the ListView through Volley. Tapping a label
 * opens the shared wheel panel for either date or slot, the confirm button copies that wheel's
 * choice back to its label, and the submit button posts date, slot and the address at the static
 * selectedPosition. For today, only slots from the block containing the current hour onward are
 * offered; later days get every slot.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvario.cn.R;
import com.obvario.cn.adapter.AddressAdapter;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;
import com.obvario.cn.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;

public class OrderBookActivity extends Activity implements View.OnClickListener, OnWheelChangedListener,AdapterView.OnItemClickListener{
	private LinearLayout date_layout,time_layout,time_layout2,add;
	private WheelView date,hour;
	private Button sure, btn;
	private Intent intent;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Row index of the chosen address in list, kept as a string and parsed with Integer.parseInt
	 * in requestData; being static, it is shared by every instance and outlives this screen.
	 */
	public static String selectedPosition=null;
	private RequestQueue mQueue;
	/**
	 * Seven yyyy-MM-dd strings filled by updateDateControl, index 0 being today; they are also the
	 * date wheel's items, so they must be filled before setUpData runs.
	 */
	private String[] mDateDisplayValues=new String[7];
	/**
	 * Slot tables, each one dropping the earliest slot of the one before. The hour wheel shows
	 * time1 for later days and, for today, the table matching the current hour. date_time is read
	 * by wheel index from whichever table is installed, so the index and the array must stay in
	 * step.
	 */
	private String[] time1={"10:00-12:00","12:00-14:00","14:00-16:00","16:00-18:00","18:00-20:00","20:00-22:00","22:00-24:00",};
	private String[] time2={"12:00-14:00","14:00-16:00","16:00-18:00","18:00-20:00","20:00-22:00","22:00-24:00",};
	private String[] time3={"14:00-16:00","16:00-18:00","18:00-20:00","20:00-22:00","22:00-24:00",};
	private String[] time4={"16:00-18:00","18:00-20:00","20:00-22:00","22:00-24:00",};
	private String[] time5={"18:00-20:00","20:00-22:00","22:00-24:00",};
	private String[] time6={"20:00-22:00","22:00-24:00",};
	private String[] time7={"22:00-24:00",};
	/**
	 * sure_date and date_time hold the pending wheel choices and together form the date sent to
	 * the server; h is the current hour as two digits, 00 to 23.
	 */
	private String sure_date,date_time,h;
	private ListView listview;
	private Calendar mDate;
	private AddressAdapter adapter;
	private ArrayList<Map> list=new ArrayList<Map>();
	private TextView sure_time,sure_time2,title;
	private String url = HttpUrl.URL+"book_address";
	private String push_url = HttpUrl.URL+"push_book";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_book_layout);
		// The order matters: updateDateControl fills the date strings and sure_date, setUpData
		// reads them and sets date_time, and init then writes both into the labels.
		updateDateControl();
		setUpViews();
		setUpListener();
		setUpData();
		title=(TextView) findViewById(R.id.title);
		title.setText("预约");
		init();
	}
	
	protected void onStart() {
		super.onStart();
		// Reloading here each time the screen becomes visible makes an address added in
		// CreatAddressActivity appear on return.
		PostWay();
	}

	private void init() {
		mQueue=Volley.newRequestQueue(this);
		listview=(ListView) findViewById(R.id.listview);
		sure_time=(TextView) findViewById(R.id.sure_time);
		sure_time2=(TextView) findViewById(R.id.sure_time2);
		date_layout=(LinearLayout) findViewById(R.id.date_layout);
		time_layout=(LinearLayout) findViewById(R.id.time_layout);
		time_layout2=(LinearLayout) findViewById(R.id.time_layout2);
		add=(LinearLayout) findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);
		sure=(Button) findViewById(R.id.sure);
		btn=(Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		sure.setOnClickListener(this);
		date_layout.setOnClickListener(this);
		add.setOnClickListener(this);
		sure_time.setOnClickListener(this);
		sure_time2.setOnClickListener(this);
		time_layout2.setOnClickListener(this);
		sure_time.setText(sure_date);
		sure_time2.setText(date_time);
	}


	/**
	 * 获取地址列表信息
	 */
	private void PostWay() {
		// The token is the MD5 of userid followed by the code value; for example, userid "42"
		// hashes "42zhonghua".
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", ((BaseApplication)getApplicationContext()).getDto().getUserid());
		params.put("code", "zhonghua");
		params.put("token", MD5.MD5(((BaseApplication)getApplicationContext()).getDto().getUserid()+"zhonghua"));
		
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url,json ,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject obj) {
		            	// A null parse leaves the old rows in place; the adapter is still rebuilt
		            	// around the same list.
		            	if (Json.getAddressList(obj)!=null) {
		            		list.clear();
		            		list.addAll(Json.getAddressList(obj));
						}
		            	adapter = new AddressAdapter(OrderBookActivity.this, list,((BaseApplication)getApplicationContext()).getDto().getUserid());
		            	listview.setAdapter(adapter);
		            	adapter.notifyDataSetChanged();
		            	
					}
		        },  
		        new Response.ErrorListener() {  
		            @Override  
		            public void onErrorResponse(VolleyError error) {  
		            	// No message is shown; only a progress dialog, if one is open, is
		            	// dismissed.
		            	error.getMessage();
		            	stopProgressDialog();
		            }  
		        });  
		mQueue.add(objRequest);
	}
	
	/**
	 * 获取日期表
	 */
	private void updateDateControl() {  
		Calendar cal=Calendar.getInstance();
		mDate=Calendar.getInstance();  
		// cal starts one day back so that the first add in the loop lands on today: index 0 is
		// today and index 6 is six days later, with Calendar rolling over month and year ends.
		cal.setTimeInMillis(mDate.getTimeInMillis());  
		cal.add(Calendar.DAY_OF_YEAR, -1); 
        for (int i = 0; i < 7; i++) {  
            cal.add(Calendar.DAY_OF_YEAR, 1);  
            mDateDisplayValues[i]=(String) DateFormat.format("yyyy-MM-dd", cal);  
        } 
        sure_date=mDateDisplayValues[0];
    } 
	
	
	private void setUpViews() {
		date = (WheelView) findViewById(R.id.date);
		hour = (WheelView) findViewById(R.id.hour);
	}
	private void setUpListener() {
		date.addChangingListener(this);
		hour.addChangingListener(this);
	}
	private void setUpData() {
		date.setViewAdapter(new ArrayWheelAdapter<String>(this, mDateDisplayValues));
		// Picks the slot table from the current hour. At 15:xx, h is "15", the 14-to-16 branch
		// runs, time3 is shown and date_time becomes "14:00-16:00". Because "HH" gives 00 to 23,
		// exactly one branch matches.
		SimpleDateFormat sdf = new SimpleDateFormat("HH");  
		h=sdf.format(new Date());
		if (Integer.parseInt(h)<12) {
			hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time1));
			hour.setCurrentItem(0);
			date_time=time1[0];
		}else if (Integer.parseInt(h)>=12&&Integer.parseInt(h)<14) {
			hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time2));
			hour.setCurrentItem(0);
			date_time=time2[0];
		}else if (Integer.parseInt(h)>=14&&Integer.parseInt(h)<16) {
			hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time3));
			hour.setCurrentItem(0);
			date_time=time3[0];
		}else if (Integer.parseInt(h)>=16&&Integer.parseInt(h)<18) {
			hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time4));
			hour.setCurrentItem(0);
			date_time=time4[0];
		}else if (Integer.parseInt(h)>=18&&Integer.parseInt(h)<20) {
			hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time5));
			hour.setCurrentItem(0);
			date_time=time5[0];
		}else if (Integer.parseInt(h)>=20&&Integer.parseInt(h)<22) {
			hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time6));
			hour.setCurrentItem(0);
			date_time=time6[0];
		}else if (Integer.parseInt(h)>=22&&Integer.parseInt(h)<24) {
			hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time7));
			hour.setCurrentItem(0);
			date_time=time7[0];
		}
		// Seven visible rows cover the whole date list and the longest slot table.
		date.setVisibleItems(7);
		hour.setVisibleItems(7);
	}
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A date change swaps the hour table through updateAreas and resets it to item 0. It then
		// reruns the hour branch, so date_time matches the new table before it is shown.
		if (wheel == date) {
			sure_date=mDateDisplayValues[date.getCurrentItem()];
			updateAreas();
			onChanged(hour, 0, hour.getCurrentItem());
			sure_time2.setText(date_time);
		}else if (wheel == hour) {
			int pCurrent =date.getCurrentItem();
			// Any day after today uses the full time1 table, the same one updateAreas installs for
			// it.
			if(pCurrent>0){
				int i=hour.getCurrentItem();
				date_time=time1[i];
			}else {
				// For today the table is chosen again from the stored h, mirroring the branches in
				// setUpData and updateAreas.
				if (Integer.parseInt(h)<12) {
					int i=hour.getCurrentItem();
					date_time=time1[i];
				}else if (Integer.parseInt(h)>=12&&Integer.parseInt(h)<14) {
					int i=hour.getCurrentItem();
					date_time=time2[i];
				}else if (Integer.parseInt(h)>=14&&Integer.parseInt(h)<16) {
					int i=hour.getCurrentItem();
					date_time=time3[i];
				}else if (Integer.parseInt(h)>=16&&Integer.parseInt(h)<18) {
					int i=hour.getCurrentItem();
					date_time=time4[i];
				}else if (Integer.parseInt(h)>=18&&Integer.parseInt(h)<20) {
					int i=hour.getCurrentItem();
					date_time=time5[i];
				}else if (Integer.parseInt(h)>=20&&Integer.parseInt(h)<22) {
					int i=hour.getCurrentItem();
					date_time=time6[i];
				}else if (Integer.parseInt(h)>=22&&Integer.parseInt(h)<24) {
					int i=hour.getCurrentItem();
					date_time=time7[i];
				}
			}		}
	}
	
	private void updateAreas() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH");  
		// h is refreshed so that a screen left open past a slot boundary offers today's remaining
		// slots from the new hour.
		h=sdf.format(new Date());
		int pCurrent =date.getCurrentItem();
		if (pCurrent>0) {
			hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time1));
			hour.setCurrentItem(0);
		}else {
			if (Integer.parseInt(h)<12) {
				hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time1));
				hour.setCurrentItem(0);
			}else if (Integer.parseInt(h)>=12&&Integer.parseInt(h)<14) {
				hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time2));
				hour.setCurrentItem(0);
			}else if (Integer.parseInt(h)>=14&&Integer.parseInt(h)<16) {
				hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time3));
				hour.setCurrentItem(0);
			}else if (Integer.parseInt(h)>=16&&Integer.parseInt(h)<18) {
				hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time4));
				hour.setCurrentItem(0);
			}else if (Integer.parseInt(h)>=18&&Integer.parseInt(h)<20) {
				hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time5));
				hour.setCurrentItem(0);
			}else if (Integer.parseInt(h)>=20&&Integer.parseInt(h)<22) {
				hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time6));
				hour.setCurrentItem(0);
			}else if (Integer.parseInt(h)>=22&&Integer.parseInt(h)<24) {
				hour.setViewAdapter(new ArrayWheelAdapter<String>(this, time7));
				hour.setCurrentItem(0);
			}
		}
	}
	
	/**
	 * Does the same as the back key: the default back handling, then finish.
	 */
	public void onclickBack(View v) {
		super.onBackPressed(); 
		finish();
	}
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// With no saved address, the button opens the address form instead of submitting; with
			// addresses but no selection, it only asks the user to pick one.
			if (list.size()>0) {
				if (selectedPosition!=null) {
					requestData(selectedPosition);
				}else {
					Toast.makeText(this, "请选择地址", Toast.LENGTH_LONG).show();
				}
			}else {
				intent=new Intent(this, CreatAddressActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.sure_time:
			// The date and slot pickers share date_layout, and which wheel is visible tells the
			// confirm button which label to update.
			date_layout.setVisibility(View.VISIBLE);
			date.setVisibility(View.VISIBLE);
			hour.setVisibility(View.GONE);
			break;
		case R.id.sure_time2:
			date_layout.setVisibility(View.VISIBLE);
			hour.setVisibility(View.VISIBLE);
			date.setVisibility(View.GONE);
			break;
		case R.id.sure:
			date_layout.setVisibility(View.GONE);
			// The hour wheel is hidden only when the date picker was opened, so that case writes
			// sure_date; otherwise the slot goes to sure_time2.
			if (hour.getVisibility()==View.GONE) {
				sure_time.setText(sure_date);
			}else {
				sure_time2.setText(date_time);
			}
			break;
		case R.id.add:
			intent=new Intent(this, CreatAddressActivity.class);
			startActivity(intent);
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}
	
	/**
	 * 确认预约
	 */
	private void requestData(final String position) {
		startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();  
		params.put("userid", ((BaseApplication)getApplicationContext()).getDto().getUserid());
		// The address id comes from the row at selectedPosition; the date sent is sure_date, a
		// space and the slot, for example "yyyy-MM-dd 14:00-16:00".
		params.put("id", list.get(Integer.parseInt(position)).get("id").toString());
		params.put("date",  sure_date+" "+date_time);
		params.put("code", "zhonghua");
		// The token input is the date string, address id, userid and code concatenated in that
		// order, so changing the order changes the hash.
		params.put("token", MD5.MD5(sure_date+" "+date_time+list.get(Integer.parseInt(position)).get("id").toString()+((BaseApplication)getApplicationContext()).getDto().getUserid()+"zhonghua"));
		
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(push_url,json ,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject obj) {
		            	stopProgressDialog();
		            	Map map=Json.getCode(obj);
		            	// A ret of "1" sets result code 2002 for the caller and closes the screen;
		            	// the server's msg is shown either way.
		            	if (map.get("ret").toString().equals("1")) {
		            		setResult(2002);
		            		finish();
		            	}
		            	Toast.makeText(OrderBookActivity.this, map.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
		        },  
		        new Response.ErrorListener() {  
		            @Override  
		            public void onErrorResponse(VolleyError error) {  
		            	error.getMessage();
		            	stopProgressDialog();
		            }  
		        });  
		mQueue.add(objRequest);
	}
	private void stopProgressDialog() {
		// The dialog is created lazily and dropped after dismiss, so the next start builds a new
		// one.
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
	
}
