/*
 * Unchecked exception that carries a log index and a result code and adds both to its string form.
 */
package com.ralvalor.atp.uis.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常基类: 不受检, 带日志索引和结果码
 */
public class BasicException extends RuntimeException {

	/** 版本号  */
	private static final long serialVersionUID = -2216389407447455871L;

	private final long logIndex;

	private final int resCode;

	public BasicException(long logIndex, int resCode, String msg, Throwable excepObj) {
		super(msg, excepObj);
		this.logIndex = logIndex;
		this.resCode = resCode;
	}

	@Override
	public String toString() {
		// For logIndex 12 and resCode 3 this gives "[lid:12][res:3] " followed by the class name
		// and message from Throwable.toString.
		return String.format("[lid:%d][res:%d] %s", logIndex, resCode, super.toString());
	}

	/**
	 * 异常的堆栈信息, 用于日志; null得到空串
	 */
	public static String getStackTrace(Throwable excepObj) {
		if (excepObj == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		// Also prints the chain of causes, so wrapped exceptions show up in the log text.
		excepObj.printStackTrace(new PrintWriter(sw, true));
		return sw.toString();
	}
}
