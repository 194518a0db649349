/*
 * Shows the user's discounts fetched from the server and, when opened with "from" equal to "pay",
 * lets the user mark an entry and return its index to the caller. Intent extras supply the source
 * screen, a preselected id and a price. init wires the list and the confirm button, then PostWay
 * posts the request and fills the shared list of maps. Each map's "isshow" flag holds the marked
 * state, which is read by the adapter, the row tap handler, changexuanze and the confirm button.
 */
package com.obvario.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvario.cn.R;
import com.obvario.cn.adapter.DiscountAdapter;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 优惠管理
 */
public class DiscountActivity extends Activity {
    private RequestQueue mQueue;
    private ListView listview;
    private DiscountAdapter adapter;
    private TextView text_sure;
    /**
     * Backing list shared with the adapter. It is refilled in place with clear then addAll so the
     * adapter keeps the same instance. Each map must hold a Boolean "isshow" before any handler or
     * changexuanze reads it.
     */
    private ArrayList<Map> list = new ArrayList<Map>();
    private String id;
    private String from;
    private String price;
    private String userid;

    static String YES = "yes";
    static String NO = "no";
    private String isMemory = "";
    private String FILE = "saveUserMessage";
    private SharedPreferences sp = null;
    private String url = HttpUrl.URL + "discount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_layout);
        from = getIntent().getStringExtra("from");
        id = getIntent().getStringExtra("id");
        price = getIntent().getStringExtra("price");
        init();
    }

    // 初始化
    private void init() {
        // The userid read here from preferences is only stored in the field; PostWay takes the
        // user id from the application's dto instead.
        getUserId_2();
        text_sure = (TextView) findViewById(R.id.right_text);

        mQueue = Volley.newRequestQueue(this);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new DiscountAdapter(DiscountActivity.this, list, from, price);
        listview.setAdapter(adapter);
        // Rows can be marked only in pay mode; in any other mode the confirm button is hidden and
        // taps on rows do nothing.
        if (from != null && from.equals("pay")) {
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Flips only the tapped row, so several rows can be flagged at once through
                    // this path; changexuanze is the path that clears the others first.
                    if ((Boolean) list.get(arg2).get("isshow")) {
                        list.get(arg2).put("isshow", false);
                        adapter.notifyDataSetChanged();
                    } else {
                        list.get(arg2).put("isshow", true);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            text_sure.setVisibility(View.VISIBLE);
        } else {
            text_sure.setVisibility(View.GONE);
        }

        text_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Finds the first flagged row; -1 is kept when none is flagged or the list is
                // empty. Example: flags [false, true, true] give position 1.
                int position = -1;
                for (int i = 0; i < list.size(); i++) {
                    if ((Boolean) list.get(i).get("isshow")) {
                        position = i;
                        break;
                    } else {
                        position = -1;
                    }
                }
                Bundle bundle = new Bundle();
                // The key is spelled "postion", and the receiving screen must read that exact
                // spelling.
                bundle.putInt("postion", position);

                Intent intent = new Intent(DiscountActivity.this, PayActivity.class);
                intent.putExtras(bundle);
                // The result goes back to whichever activity started this one for a result;
                // PayActivity is only the intent's target class and is not started here.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        PostWay();
    }

    public void getUserId_2() {
        sp = DiscountActivity.this.getSharedPreferences(FILE, Activity.MODE_PRIVATE);
        isMemory = sp.getString("isMemory", "");
        if (isMemory.equals(YES)) {
            userid = sp.getString("userid", "");
        }
    }

    @SuppressWarnings("unchecked")
    private void PostWay() {
        // The JSON body holds userid, a fixed code and a token, which is the MD5 of the userid
        // followed by that code; userid "12" hashes "12zhonghua".
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", ((BaseApplication) getApplicationContext()).getDto().getUserid());
        params.put("code", "zhonghua");
        params.put(
                "token",
                MD5.MD5(((BaseApplication) getApplicationContext()).getDto().getUserid() + "zhonghua"));

        JSONObject json = new JSONObject(params);
        JsonObjectRequest objRequest = new JsonObjectRequest(url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {

                        System.out.println("objj=------------------------------" + obj);
                        // A null parse result leaves the previous rows in place.
                        if (Json.getDiscount(obj) != null) {
                            list.clear();
                            list.addAll(Json.getDiscount(obj));
                        }

                        // Pre-marks every row whose id, compared as a string, equals the id extra;
                        // with no id extra, or an empty one, nothing is pre-marked.
                        if (id != null && !id.equals("")) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).get("id").toString().equals(id)) {
                                    list.get(i).put("isshow", true);
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are dropped: the list stays as it was and no message is shown.
                        error.getMessage();
                    }
                });
        mQueue.add(objRequest);

    }

    /**
     * Single-choice toggle: tapping an unmarked row clears every flag and marks only that row,
     * while tapping a marked row just unmarks it. Example: flags [true, false] with postion 1 give
     * [false, true], and postion 1 again gives [false, false].
     */
    public void changexuanze(int postion) {
        if (!(Boolean) list.get(postion).get("isshow")) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).put("isshow", false);
            }
            list.get(postion).put("isshow", true);
        } else {
            list.get(postion).put("isshow", false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Both the layout's back button and the system back key close the screen without setting a
     * result.
     */
    public void onclickBack(View target) {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
