/*
 * Holds the logged-in user's fields as strings, all fixed at construction.
 */
package com.obvario.cn.bean;

/**
 * 登录用户信息
 */
public class UserDto {
	private String point;
	private String name;
	private String userid;
	private String amount;
	private String phone;
	private String number;

	/**
	 * The arguments come in the order point, name, userid, amount, phone, number; swapping two of
	 * them compiles but mixes up the fields.
	 */
	public UserDto(String point, String name, String userid, String amount, String phone, String number) {
		this.point = point;
		this.name = name;
		this.userid = userid;
		this.amount = amount;
		this.phone = phone;
		this.number = number;
	}

	public String getUserid() {
		return userid;
	}

	public String getAmount() {
		return amount;
	}

	public String getPhone() {
		return phone;
	}

	public String getNumber() {
		return number;
	}
}
