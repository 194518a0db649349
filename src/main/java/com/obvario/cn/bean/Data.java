/*
 * Holds app-wide mutable static user and login state, plus a fixed developer-mode flag.
 */
package com.obvario.cn.bean;

public class Data {
	public static String userstate;
	public static String shopName;
	public static boolean islogin = false;
	public static String userID;
	public static String userstar;
	public static int ispay = 1;

	public static class Config {

		public static final boolean DEVELOPER_MODE = false;

	}
}
