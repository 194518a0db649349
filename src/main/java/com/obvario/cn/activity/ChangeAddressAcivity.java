/*
 * Declares an empty class with no fields or methods.
 */
package com.obvario.cn.activity;

public class ChangeAddressAcivity {
}
