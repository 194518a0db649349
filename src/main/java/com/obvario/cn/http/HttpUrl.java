/*
 * Base address that request paths such as get_member_info are appended to.
 */
package com.obvario.cn.http;

public class HttpUrl {
	public static String URL ="https://www.shop.example/api/member/member.svc/";
}
