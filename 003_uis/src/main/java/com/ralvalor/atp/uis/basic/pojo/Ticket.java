/*
 * Packs a card number, an sn and a LoginCacheBean into one JSON document, and parses it back.
 * toJsonString nests the output of info's getJson under the key info, so an EcssLoginCacheBean
 * there also writes its flag. fromJsonStr relies on fastjson to rebuild the nested object and
 * returns null when parsing fails.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.exception.BasicException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ticket 由 3 部分组成：cardNo sn info
 */
public class Ticket {
	private static Logger logger = LoggerFactory.getLogger(Ticket.class);
	private String cardNo ;
    private String sn ;
    /**
     * Starts as null, so setInfo must be called before toJsonString, which calls info.getJson()
     * without a check.
     */
    private LoginCacheBean info = null;
    
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public LoginCacheBean getInfo() {
		return info;
	}
	public void setInfo(LoginCacheBean info) {
		this.info = info;
	}
    public String toJsonString(){
    	JSONObject joBean = new JSONObject();
    	joBean.put("cardNo", cardNo);
    	joBean.put("sn", 	sn);
    	joBean.put("info", 	info.getJson());
    	return joBean.toJSONString();
    }
    /**
     * On failure it logs the lid, the input and the result of BasicException.getStackTrace, then
     * returns null; no exception escapes.
     */
    public static Ticket fromJsonStr(long logIndex,String jsonStr){
		String logFlag = "Ticket.fromJsonStr";
		Ticket bean = null;
		try{
			bean = JSON.parseObject(jsonStr,Ticket.class);
		}catch(Exception ex){
			logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to Ticket object! detail:\n{}" , 
					logIndex, logFlag , jsonStr , BasicException.getStackTrace(ex));
		}
		return bean;
	}
}
