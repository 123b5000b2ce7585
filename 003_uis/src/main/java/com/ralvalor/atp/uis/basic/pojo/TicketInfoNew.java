/*
 * The ticket information returned by the ticket service, reduced to its data field. fromJsonStr
 * parses the service's JSON into it. Both a blank input and a parse failure give null, so callers
 * check for null only once.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSON;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 票据服务返回的票据信息 (JSON), 其中 data 是登录时存入的票据数据
 */
public class TicketInfoNew {
	private static Logger logger = LoggerFactory.getLogger(TicketInfoNew.class);

	private String data; // 票据数据

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Blank input or a parse failure gives null.
	 */
	public static TicketInfoNew fromJsonStr(long logIndex, String jsonStr){
		// isBlank covers null, empty and whitespace-only input, so none of these reaches the
		// parser.
		if(StringUtils.isBlank(jsonStr))
			return null;
		try{
			// fastjson fills data from the "data" key. If that key is absent, data stays null
			// while the object itself is returned.
			return JSON.parseObject(jsonStr, TicketInfoNew.class);
		}catch (Exception ex){
			// Only the input text is logged; the exception is not passed to the logger, so no
			// stack trace is written.
			logger.error("[lid:{}][{}] cann't parse: {} to TicketInfoNew object!", logIndex, "TicketInfoNew.fromJsonStr", jsonStr);
			return null;
		}
	}
}
