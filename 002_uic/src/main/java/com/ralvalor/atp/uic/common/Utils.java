package com.ralvalor.atp.uic.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small helpers shared by the client classes.
 */
public class Utils {

	private static Logger logger = LoggerFactory.getLogger(Utils.class);

	/**
	 * The full stack trace of e as text, for log lines.
	 */
	public static String getStackTrace(Throwable e) {
		// The writer wraps a StringWriter, so nothing needs closing, and autoflush pushes each
		// printed line into the buffer.
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw, true));
		return sw.toString();
	}

	/**
	 * Parses json into a JSONObject; null when the text is blank or is not a JSON object.
	 */
	public static JSONObject str2Json(long logIndex, String json) {
		String logFlag = "Utils.str2Json";
		try {
			return JSON.parseObject(json);
		} catch (Exception e) {
			// The raw json text goes into the log line as well.
			logger.warn("[lid:{}][{}] cann't parse:{} detail:{}", logIndex, logFlag, json, getStackTrace(e));
			return null;
		}
	}
}
