/*
 * Hosts three fragments in one container, switched by three bottom images: ordering, the order
 * list and the personal center. onClick, getHome, getOrder and getCenter each open a transaction,
 * hide the fragments, then add the chosen fragment the first time or show it afterwards, and
 * commit. In onClick the order list and personal center need a login; otherwise the login screen
 * is launched. On each onStart the login state is read from the shared preferences file and copied
 * into the static Data fields.
 */
package com.obvario.cn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.demo.wxapi.application.SysApplication;

import com.obvario.cn.R;
import com.obvario.cn.bean.Data;
import com.obvario.cn.fragment.OrderFragment;
import com.obvario.cn.fragment.OrderListFragment;
import com.obvario.cn.fragment.PersonFragment;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private OrderFragment fragment;// 订水
    private OrderListFragment fragment2;// 订单列表
    private PersonFragment fragment3; // 个人中心
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Public static so other classes can read it without a reference to this activity. It is set
     * only when the preferences mark the user as remembered.
     */
    public static String userid;
    static String YES = "yes";
    static String NO = "no";
    private String isMemory = "";
    private String FILE = "saveUserMessage";
    private SharedPreferences sp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SysApplication.getInstance().addActivity(this); // 将当前activity添加到容器中
        init();
    }

    // 初始化
    private void init() {
        fragmentManager = getSupportFragmentManager();
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        // A simulated tap adds and shows the ordering fragment on first launch.
        image1.performClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time this screen returns, so a login saved by LoginActivity is picked up here.
        // This method never sets Data.islogin back to false.
        getUserId_2();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 获取用户的userid
    public void getUserId_2() {
        sp = MainActivity.this.getSharedPreferences(FILE, MODE_PRIVATE);
        isMemory = sp.getString("isMemory", "");
        if (isMemory.equals(YES)) {
            userid = sp.getString("userid", "");
            Data.islogin = true;
            Data.userID = userid;
        }
    }

    @Override
    public void onClick(View v) {
        transaction = fragmentManager.beginTransaction();
        // Fragments are hidden only when logged in. Example: logged out with ordering shown,
        // tapping image2 opens LoginActivity and commits an empty transaction, so ordering stays
        // visible.
        if (Data.islogin) {
            hideFragments(transaction);
        }
        switch (v.getId()) {
        case R.id.image1:
            if (fragment == null) {
                fragment = new OrderFragment();
                transaction.add(R.id.fragment_layout, fragment);
            } else {
                transaction.show(fragment);
            }
            break;
        case R.id.image2:
            if (Data.islogin) {
                if (fragment2 == null) {
                    fragment2 = new OrderListFragment();
                    transaction.add(R.id.fragment_layout, fragment2);
                } else {
                    transaction.show(fragment2);
                }
            } else {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.image3:
            if (Data.islogin) {
                if (fragment3 == null) {
                    fragment3 = new PersonFragment();
                    transaction.add(R.id.fragment_layout, fragment3);
                } else {
                    transaction.show(fragment3);
                }
            } else {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            break;
        }
        // Committed on every tap, even when the transaction holds no operation.
        transaction.commit();
    }

    // 将所有的Fragment都置为隐藏状态。
    private void hideFragments(FragmentTransaction transaction) {
        // The null checks skip fragments that have not been created yet.
        if (fragment != null) {
            transaction.hide(fragment);
        }
        if (fragment2 != null) {
            transaction.hide(fragment2);
        }
        if (fragment3 != null) {
            transaction.hide(fragment3);
        }

    }

    // 订单列表
    public void getOrder() {
        // Unlike onClick, getOrder, getCenter and getHome switch fragments without checking
        // Data.islogin.
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (fragment2 == null) {
            fragment2 = new OrderListFragment();
            transaction.add(R.id.fragment_layout, fragment2);
        } else {
            transaction.show(fragment2);
        }
        transaction.commit();
    }

    // 个人中心
    public void getCenter() {
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (fragment3 == null) {
            fragment3 = new PersonFragment();
            transaction.add(R.id.fragment_layout, fragment3);
        } else {
            transaction.show(fragment3);
        }
        transaction.commit();
    }

    // 首页
    public void getHome() {
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (fragment == null) {
            fragment = new OrderFragment();
            transaction.add(R.id.fragment_layout, fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }
}
