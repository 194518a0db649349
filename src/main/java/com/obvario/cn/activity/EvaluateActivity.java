/*
 * Shows an order's evaluation as four rows of five star images plus a remark, in one of two modes.
 * With type 1 (the default) the user writes it; any other type only views it. In write mode each
 * star tap sets that row's level and redraws the stars. The button then posts the four levels, the
 * remark and an MD5 token to add_evaluation, and closes the screen when ret is "1". In view mode
 * the remark is locked and the button hidden. The screen fetches get_evaluation, and its levels
 * replace the defaults of 5 before the stars are redrawn.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvario.cn.R;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;
import com.obvario.cn.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评价：type 1 写评价，0 查看评价
 */
public class EvaluateActivity extends Activity implements View.OnClickListener {
	/**
	 * Star images run row by row: indexes 0–4 are the s_level row, 5–9 d_level, 10–14 t_level and
	 * 15–19 l_level. So index i belongs to row i / 5 at position i % 5.
	 */
	private int[] ids = { R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5,
			R.id.image6, R.id.image7, R.id.image8, R.id.image9, R.id.image10,
			R.id.image11, R.id.image12, R.id.image13, R.id.image14, R.id.image15,
			R.id.image16, R.id.image17, R.id.image18, R.id.image19, R.id.image20 };
	private ImageView[] images = new ImageView[ids.length];
	// s_level, d_level, t_level, l_level
	private int[] levels = { 5, 5, 5, 5 };
	private TextView title, date;
	private EditText content;
	private Button btn;
	private String gid;
	private int type;
	private RequestQueue mQueue;
	private CustomProgressDialog progressDialog = null;
	/**
	 * These URLs are built when the activity instance is created, so HttpUrl.URL must already
	 * point at the server by then; a later change does not reach this screen.
	 */
	private String url_add = HttpUrl.URL + "add_evaluation";
	private String url_get = HttpUrl.URL + "get_evaluation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_layout);
		gid = getIntent().getStringExtra("gid");
		type = getIntent().getIntExtra("type", 1);
		mQueue = Volley.newRequestQueue(this);
		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		content = (EditText) findViewById(R.id.content);
		btn = (Button) findViewById(R.id.btn);
		for (int i = 0; i < ids.length; i++) {
			images[i] = (ImageView) findViewById(ids[i]);
		}
		// Only write mode makes the stars and the button clickable; view mode leaves the stars
		// static and fills them from the server.
		if (type == 1) {
			title.setText("评价");
			date.setVisibility(View.GONE);
			for (int i = 0; i < ids.length; i++) {
				images[i].setOnClickListener(this);
			}
			btn.setOnClickListener(this);
		} else {
			title.setText("查看评价");
			content.setEnabled(false);
			btn.setVisibility(View.GONE);
			getEvaluation();
		}
		// Draws the default levels of 5 at once; in view mode the stars are drawn again when the
		// reply arrives.
		showStars();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn) {
			addEvaluation();
			return;
		}
		// A tap on star i sets its row to i % 5 + 1. For example, image8 (i = 7) sets levels[1],
		// d_level, to 3, and tapping the first star of a row lowers that row to 1.
		for (int i = 0; i < ids.length; i++) {
			if (v.getId() == ids[i]) {
				levels[i / 5] = i % 5 + 1;
			}
		}
		showStars();
	}

	private void showStars() {
		for (int i = 0; i < ids.length; i++) {
			// A star is filled when its position in the row is below that row's level. With
			// levels[2] = 3, images 10–12 get icon_xiepinglun_1 and images 13–14 get
			// icon_xiepinglun_2.
			images[i].setImageResource(i % 5 < levels[i / 5] ? R.drawable.icon_xiepinglun_1
					: R.drawable.icon_xiepinglun_2);
		}
	}

	// 提交评价
	private void addEvaluation() {
		// The dialog stays up until the reply or the error listener dismisses it.
		startProgressDialog();
		String userid = ((BaseApplication) getApplicationContext()).getDto().getUserid();
		String remark = content.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("orderid", gid);
		params.put("s_level", levels[0] + "");
		params.put("d_level", levels[1] + "");
		params.put("t_level", levels[2] + "");
		params.put("l_level", levels[3] + "");
		params.put("remark", remark);
		params.put("code", "zhonghua");
		// The token hashes these values joined with no separator, in this order: d_level, l_level,
		// orderid, remark, s_level, t_level, userid and the code. With levels 5,4,3,2, gid "9" and
		// remark "ok", the input begins "429ok53".
		params.put("token", MD5.MD5(levels[1] + "" + levels[3] + gid + remark + levels[0]
				+ levels[2] + userid + "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url_add, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						stopProgressDialog();
						Map map = Json.getComme(obj);
						Toast.makeText(EvaluateActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
						// The msg is toasted whatever the outcome, but only ret "1" closes the
						// screen; any other ret keeps the chosen levels and the remark for another
						// try.
						if (map.get("ret").toString().equals("1")) {
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.getMessage();
						// Dismissing here as well keeps a failed request from leaving the loading
						// dialog on screen.
						stopProgressDialog();
					}
				});
		mQueue.add(objRequest);
	}

	// 查看评价
	private void getEvaluation() {
		startProgressDialog();
		String userid = ((BaseApplication) getApplicationContext()).getDto().getUserid();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("orderid", gid);
		params.put("code", "zhonghua");
		// This token covers only orderid, userid and the code, in that order.
		params.put("token", MD5.MD5(gid + userid + "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url_get, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						stopProgressDialog();
						Map map = Json.getPingjia(obj);
						// Putting the literal first means a missing ret does not throw; any other
						// ret leaves the stars at their defaults.
						if ("1".equals(map.get("ret"))) {
							// These casts need the parsed levels to be Integer objects, not
							// strings.
							levels[0] = (Integer) map.get("s_level");
							levels[1] = (Integer) map.get("d_level");
							levels[2] = (Integer) map.get("t_level");
							levels[3] = (Integer) map.get("l_level");
							content.setText(map.get("remark").toString());
							date.setText(map.get("date").toString());
							showStars();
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

	public void onclickBack(View v) {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Setting the field to null after dismiss makes the next startProgressDialog build a new
	 * dialog; with no dialog open, this call does nothing.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * An existing dialog is reused, so a second call before the reply just shows the same dialog
	 * again.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}
}
