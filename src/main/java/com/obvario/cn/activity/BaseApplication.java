/*
 * Caches the signed-in user's UserDto for the whole app: getDto builds it once from the private
 * "saveUserMessage" preferences, and activities reach it by casting the application context.
 * NullDto clears the cache so the next getDto rereads the stored values.
 */
package com.obvario.cn.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvario.cn.bean.UserDto;

public class BaseApplication extends Application {
	public static Context context;
	private UserDto dto;
	private String isMemory = "";
	private String FILE = "saveUserMessage";
	private SharedPreferences sp = null;
	static String YES = "yes";
	static String NO = "no";

	public UserDto getDto() {
		if (dto == null) {
			sp = getSharedPreferences(FILE, MODE_PRIVATE);
			isMemory = sp.getString("isMemory", "");
			if (isMemory.equals(YES)) {
				/********************* 读取保存的用户信息 ********************/
				String userid = sp.getString("userid", "");
				String point = sp.getString("point", "");
				String name = sp.getString("phone", "");
				String amount = sp.getString("amount", "");
				String phone = sp.getString("phone", "");
				String number = sp.getString("number", "");
				dto = new UserDto(point,name,userid,amount,phone,number);
			} 
			else {
				// Without the "yes" flag nothing is cached, so every call rereads preferences and
				// returns null.
				return null;
			}
		}
		return dto;
	}
	
	public void NullDto() {
		dto = null;
	}

}
