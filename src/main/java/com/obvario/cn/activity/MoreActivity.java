/*
 * Logs the user out when its button is tapped. It sets isMemory to "no" in the saveUserMessage
 * preferences and clears the application's user data. It then resets Data.islogin and finishes
 * with result code 4242 for the screen that started it.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvario.cn.R;
import com.obvario.cn.bean.Data;

/**
 * 更多：退出登录
 */
public class MoreActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private Button btn;
	static String NO = "no";
	private String FILE = "saveUserMessage";
	private SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		title = (TextView) findViewById(R.id.title);
		title.setText("更多");
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// onClick is only registered on btn, so any click here means logout.
		sp = getSharedPreferences(FILE, MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("isMemory", NO);
		edit.commit();
		((BaseApplication) getApplicationContext()).NullDto();
		Data.islogin = false;
		Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
		// A caller's onActivityResult can compare with 4242 to learn that a logout happened.
		setResult(4242);
		finish();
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
}
