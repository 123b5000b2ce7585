/*
 * Declares an empty class with no fields or methods.
 */
package com.ralvalor.atp.uis.basic.pojo;

public class AccountLoginInfoBean {
}
