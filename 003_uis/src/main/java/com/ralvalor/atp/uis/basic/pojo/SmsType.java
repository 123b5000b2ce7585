/*
 * Lists the SMS auth-code purposes, each carrying a numeric string code, and maps an int code back
 * to its constant through fromInt.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.ralvalor.atp.uis.exception.SimpleException;

/**
 * 短信认证码类型
 */
public enum SmsType {
	REG_BIND_MOBILE("1"),
	LOGIN("2"),
	RESET_PWD("3"),
	ACCREDIT_DEVICE("4"),
	BIND_MOBILE("5"),
	MODIFY_MOBILE("6");
	public String value;
	SmsType(String s){
		this.value = s;
	}
	/**
	 * Codes 1 to 6 map to the constants in declaration order, matching each value string; any
	 * other int, such as 0 or 7, throws SimpleException carrying logIndex.
	 */
	public static SmsType fromInt(long logIndex,int iType) throws SimpleException{
		switch(iType){
		case 1:
			return REG_BIND_MOBILE;
		case 2:
			return LOGIN;
		case 3:
			return RESET_PWD;
		case 4:
			return ACCREDIT_DEVICE;
		case 5:
			return BIND_MOBILE;
		case 6:
			return MODIFY_MOBILE;
		}
		throw new SimpleException(logIndex, "cann't change "+iType+" to a SmsType object!",null);
	}
}
