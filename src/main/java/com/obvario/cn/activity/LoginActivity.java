/*
 * Signs a user in with a phone number and an SMS code. Tapping get_code posts the phone number to
 * the verification endpoint; on success it starts a background countdown that updates the button
 * text through the Handler h. Tapping login checks the inputs and posts the phone number and code.
 * On success it stores the returned profile in the "saveUserMessage" preferences and the static
 * Data fields, then closes. The fields time, isclick and isgoon are shared between the UI thread
 * and the countdown thread.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvario.cn.R;
import com.obvario.cn.bean.Data;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;
import com.obvario.cn.until.StringUtil;
import com.obvario.cn.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    private RequestQueue mQueue;
    private EditText code;
    private EditText phone;
    private Button get_code;
    private Button login;
    private CustomProgressDialog progressDialog = null;
    static String YES = "yes";
    static String NO = "no";
    private String isMemory = "";
    private String FILE = "saveUserMessage";
    private SharedPreferences sp = null;
    /**
     * While isclick is false, new code requests are blocked until the countdown finishes. isgoon
     * keeps the countdown loop alive, and the handler sets it back to true once the loop stops.
     */
    private boolean isclick = true;// 判断倒计时是否正在计时
    private boolean isgoon = true;// 确定子线程是否继续轮询
    private int time = 60;
    private String login_url = HttpUrl.URL + "login";// 登录接url地址
    private String url = HttpUrl.URL + "send_verification_code";// url地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        init();
    }

    // 初始化
    private void init() {
        mQueue = Volley.newRequestQueue(this);
        code = (EditText) findViewById(R.id.code);
        phone = (EditText) findViewById(R.id.phone);
        get_code = (Button) findViewById(R.id.get_code);
        login = (Button) findViewById(R.id.login);
        get_code.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    /**
     * The phone number is not validated on this path; the token is the MD5 of the raw phone text
     * plus the fixed code, so "123" hashes "123zhonghua".
     */
    private void requestData() {
        // 传递Map
        startProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone.getText().toString());
        params.put("code", "zhonghua");
        params.put("token", MD5.MD5(phone.getText().toString() + "zhonghua"));// 将两个参数拼接，md5加密
                                                                              // 验证token值

        JSONObject json = new JSONObject(params);

        JsonObjectRequest objRequest = new JsonObjectRequest(url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        stopProgressDialog();
                        Map map = Json.getCode(obj);
                        // Only ret "1" starts the countdown, but the server's msg is toasted for
                        // both outcomes.
                        if (map.get("ret").toString().equals("1")) {// 发送成功
                            // 定时器
                            isclick = false;
                            // Reset to 60 before each new thread so every round counts down from
                            // 60.
                            time = 60;
                            get_code.setText(time + "秒");
                            new Thread(new TimeThread()).start();
                        }
                        Toast.makeText(LoginActivity.this, map.get("msg").toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopProgressDialog();
                        // On a network error only the dialog closes; isclick was not changed, so
                        // the button can be tapped again at once.
                        error.getMessage();
                    }
                });
        mQueue.add(objRequest);
    }

    private void login() {
        startProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone.getText().toString());
        params.put("vcode", code.getText().toString());
        params.put("code", "zhonghua");
        // The token joins phone text, entered code and the fixed code with no separator; phone
        // "123" and code "4567" hash "1234567zhonghua".
        params.put("token",
                MD5.MD5(phone.getText().toString() + code.getText().toString() + "zhonghua"));

        JSONObject json = new JSONObject(params);

        JsonObjectRequest objRequest = new JsonObjectRequest(login_url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        stopProgressDialog();
                        System.out.println("obj=====================" + obj);
                        Map map = Json.getLogin(obj);
                        if (map.get("ret").equals("1")) {// 发送成功
                            // These keys and isMemory "yes" are what getUserId_2 in the main and
                            // discount screens reads to restore the login. commit writes them
                            // synchronously before finish runs.
                            if (sp == null) {
                                sp = getSharedPreferences(FILE, Activity.MODE_PRIVATE);
                            }
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("phone", map.get("phone").toString());
                            edit.putString("amount", map.get("amount").toString());
                            edit.putString("userid", map.get("userid").toString());
                            edit.putString("point", map.get("point").toString());
                            edit.putString("number", map.get("number").toString());
                            edit.putString("isMemory", YES);
                            edit.commit();

                            Data.islogin = true;
                            Data.userID = map.get("userid").toString();
                            finish();
                        }
                        Toast.makeText(LoginActivity.this, map.get("msg").toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopProgressDialog();
                        error.getMessage();
                    }
                });
        mQueue.add(objRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.get_code:
            if (isclick) {
                requestData();
            }
            break;
        case R.id.login:
            // The checks run in order: empty code first, then the format of the trimmed phone
            // number. The request itself still sends the untrimmed phone text.
            if (code.getText().toString().equals("")) {
                Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                if (!StringUtil.isPhone(phone.getText().toString().trim())) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
            }
            break;
        }
    }

    public void onclickBack(View target) {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Built while the activity is constructed on the UI thread, so TimeThread's messages update
     * the button there. Each what 2014 message shows the seconds left until isgoon is false. Then
     * the label is restored and both flags are re-armed.
     */
    Handler h = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2014) {
                if (isgoon) {
                    get_code.setText(msg.obj + "秒");
                } else {
                    get_code.setText("获取验证码");
                    isclick = true;
                    isgoon = true;
                }
            }
        };
    };

    class TimeThread implements Runnable {
        public void run() {
            // Each pass sleeps one second, then decrements time and posts it. Example: starting at
            // 60, time reaches 0 after 60 passes. The next pass sets isgoon false and posts 0,
            // which ends this loop and lets the handler reset the button, so a round lasts about
            // 61 seconds.
            while (isgoon) {
                Message msg = Message.obtain();
                try {
                    Thread.sleep(1000);
                    if (time > 0) {
                        time = time - 1;
                        msg.obj = time;
                        msg.what = 2014;
                        h.sendMessage(msg);
                    } else if (time == 0) {
                        isgoon = false;
                        msg.obj = time;
                        msg.what = 2014;
                        h.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 取消Dialog
    private void stopProgressDialog() {
        // Set to null after dismiss so the next startProgressDialog builds a fresh dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // 显示Dialog
    private void startProgressDialog() {
        // An open dialog is reused, so overlapping requests share one dialog and the first
        // response to arrive closes it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        progressDialog.show();
    }
}
