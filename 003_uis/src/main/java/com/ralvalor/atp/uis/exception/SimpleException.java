/*
 * Exception that hands a log index, result code, message and cause to BasicException, using
 * RPCReturnValues.INNER_ERROR as the code when the caller gives none.
 */
package com.ralvalor.atp.uis.exception;

import com.ralvalor.atp.uis.constants.RPCReturnValues;

/**
 * 基础异常信息
 */
public class SimpleException extends BasicException {

	/** 版本号  */
	private static final long serialVersionUID = 4779431968600412202L;

	public SimpleException(long logIndex, String msg, Throwable excepObj) {
		super(logIndex, RPCReturnValues.INNER_ERROR, msg, excepObj);
	}

	public SimpleException(long logIndex, int resCode, String msg, Throwable excepObj) {
		super(logIndex, resCode, msg, excepObj);
	}

	@Override
	public String toString() {
		// Adds nothing to the parent's text.
		return super.toString();
	}
}
