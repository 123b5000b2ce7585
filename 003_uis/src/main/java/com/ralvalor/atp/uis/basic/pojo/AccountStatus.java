/*
 * Lists the account lifecycle states with their numeric codes and converts incoming ints or
 * strings to them, throwing SimpleException with the log index for anything it does not recognise.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.ralvalor.atp.uis.exception.SimpleException;

import org.apache.commons.lang3.StringUtils;

public enum AccountStatus {
	LOGOUT(-1), // 账号已被销户
	REGISTER(0), // 账号已注册
	NORMAL(1), // 账号正常

	// 账号已封停
	PAUSE(2),

	// 账号已冻结
	FREEZE(3);

	public int value;
	AccountStatus(int value){
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Linear search over values(); for example convert(lid, 2) returns PAUSE and convert(lid, 5)
	 * throws.
	 */
	public static final AccountStatus convert(long logIndex, int value){
		for(AccountStatus item: AccountStatus.values()){
			if(item.value == value){
				return item;
			}
		}

		throw new SimpleException(logIndex, String.format("Cann't convert %d to a account Status!", value), null);
	}

    public static final AccountStatus fromString(long logIndex, String value){
	    if(StringUtils.isBlank(value))
	        throw new SimpleException(logIndex, String.format("Cann't change value from %s to AccountStatus type ", value), null);

		// Accepts either the constant name in any case or the decimal code, so "freeze" and "3"
		// both yield FREEZE; blank input was already rejected above.
		if( "LOGOUT".equalsIgnoreCase(value) || "-1".equalsIgnoreCase(value)){
			return AccountStatus.LOGOUT;
		}
		else if("REGISTER".equalsIgnoreCase(value) || "0".equalsIgnoreCase(value)){
			return AccountStatus.REGISTER;
		}
		else if("NORMAL".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value)){
			return AccountStatus.NORMAL;
		}
		else if("PAUSE".equalsIgnoreCase(value) || "2".equalsIgnoreCase(value)){
			return AccountStatus.PAUSE;
		}
		else if("FREEZE".equalsIgnoreCase(value) || "3".equalsIgnoreCase(value)){
			return AccountStatus.FREEZE;
		}
		else{
			throw new SimpleException(logIndex, String.format("Cann't change value from %s to AccountStatus type ", value), null);
		}
	}

	// 判断账号是否是有效的账, 也就是判断当前的账号状态是否是指定的状态
	// true  表示是有效的
	// false 表示是无效的
	public static boolean isValid(AccountStatus curStatus){
		// Only REGISTER and NORMAL give true; a null argument also gives true, since it differs
		// from all three excluded states.
		return curStatus != PAUSE && curStatus != FREEZE && curStatus != LOGOUT;
	}
}
