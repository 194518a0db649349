/*
 * A Dialog with the CustomProgressDialog style and the loading_dialog layout. createDialog builds
 * one and leaves showing and dismissing it to the caller.
 */
package com.obvario.cn.view;

import android.app.Dialog;
import android.content.Context;

import com.obvario.cn.R;

/**
 * 加载提示框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.loading_dialog);
		return dialog;
	}
}
