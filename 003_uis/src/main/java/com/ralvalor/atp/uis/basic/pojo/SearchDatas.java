/*
 * Holds account-search criteria: free-text content, a start/end time range as strings, registered
 * and used filters, a search mode and an account-type filter. fromJSONStr parses request text and
 * copies each key, in a fixed order, into a SearchDatas supplied by the caller. It reports the
 * outcome as a ResStr instead of returning a new object. The public constants give the codes
 * expected in searchType and accountType.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.thrift.datatype.ResStr;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 封装查询账户相关数据
 */
public class SearchDatas implements Serializable {
	
	private static Logger logger = LoggerFactory.getLogger(SearchDatas.class);
	
	private static final long serialVersionUID = 2591944817723367359L;
	
	//普通查询(即精确查询)
	public static final Integer SEARCHTYPE_NOMAL = 1;
	//模糊查询
	public static final Integer SEARCHTYPE_VAGUE = 2;
	/**
	 * accountType codes: 0 for all, 1 for AT1 only, 2 for AT2 only; 5000000 matches the 500万 bound
	 * named in the accountType comment.
	 */
	public static final Integer ACCOUNT_TYPE_ALL = 0;
	public static final Integer ACCOUNT_TYPE_AT_ONE = 1;
	public static final Integer ACCOUNT_TYPE_AT_TWO = 2;
	public static final Integer ACCOUNT_TYPE_AT_TWO_START = 5000000;

	private String content;
	//注册开始时间
	private String startTime;
	private String endTime;
	//已/未注册
	private Boolean isRegistered;
	//已/未使用
	private Boolean isUsed;
	//查询类型(模糊/精确查询)
	private Integer searchType;
	
	//1: 仅显示AT1账户；2：仅显示500万以上账户（AT2）；0：全部显示 
	private Integer accountType;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public Boolean getIsRegistered() {
		return isRegistered;
	}
	public void setIsRegistered(Boolean isRegistered) {
		this.isRegistered = isRegistered;
	}
	public Boolean getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(Boolean isUsed) {
		this.isUsed = isUsed;
	}
	public Integer getSearchType() {
		return searchType;
	}
	public void setSearchType(Integer searchType) {
		this.searchType = searchType;
	}
	
	public Integer getAccountType() {
		return accountType;
	}
	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}
	/**
	 * datas is filled in place and must be non-null; on success the returned ResStr has res 0 and
	 * null for its other two fields.
	 */
	public static ResStr fromJSONStr(long logIndex , String jsonStr , SearchDatas datas){
		ResStr res = new ResStr(0,null,null);
		String logFlag = "SearchDatas.fromJSONStr";
		try{
			JSONObject jo = CommonUtils.str2Json(logIndex, jsonStr);
			// A null result from str2Json ends the call with PARAMETER_ERROR before any field of
			// datas is touched.
			if( jo == null ){
				logger.error("[lid:{}][{}] Cann't get account from:{}" , logIndex,logFlag ,jsonStr);
				return new ResStr(RPCReturnValues.PARAMETER_ERROR, "\u8bf7\u6c42\u53c2\u6570\u4e3a\u7a7a" , null);
			}
			
			// getInteger returns an Integer; if searchType is absent, unboxing it to int throws
			// NullPointerException, which the catch turns into INNER_ERROR.
			int searchType = jo.getInteger("searchType");
			datas.setSearchType(searchType);
			
			String content = jo.getString("content");
			datas.setContent(content);
			
			String startTime = jo.getString("startTime");
			datas.setStartTime(startTime);
			
			String endTime = jo.getString("endTime");
			datas.setEndTime(endTime);
			
			Boolean isRegistered = jo.getBoolean("isRegistered");
			datas.setIsRegistered(isRegistered);
			
			Boolean isUsed = jo.getBoolean("isUsed");
			datas.setIsUsed(isUsed);
			
			// Unboxes the same way as searchType, but a missing accountType throws only after the
			// earlier setters have run, so datas is left partly filled while INNER_ERROR is
			// returned.
			int accountType = jo.getInteger("accountType");
			datas.setAccountType(accountType);
			
		}catch(Exception ex){
			// Changes the preset res object in place rather than replacing it, so its third field
			// stays null.
			res.res = RPCReturnValues.INNER_ERROR ;
			res.value = "\u670d\u52a1\u5668\u5185\u90e8\u9519\u8bef" ;
			logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to SearchDatas object" , logIndex,logFlag , jsonStr,ex );
		}
		return res ;
	}
}
