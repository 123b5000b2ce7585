/*
 * Extends the login cache record with one extra string flag, isEcssUser, and carries that flag
 * through JSON output, JSON parsing, equality and hashing. getJson rebuilds the parent's twelve
 * keys through the getters and then adds the flag. The inherited toJsonString calls getJson, so it
 * emits the flag too. fromJsonStr parses straight into this subclass and yields null when parsing
 * fails, so callers must check for null. equals and hashCode list the fields again instead of
 * calling the parent's versions, so a field added to the parent has to be added here as well.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.exception.BasicException;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcssLoginCacheBean extends LoginCacheBean implements Serializable {
	private static Logger logger = LoggerFactory.getLogger(EcssLoginCacheBean.class);
	private static final long serialVersionUID = 4520375400089948967L;
	/**
	 * Kept as a String rather than a boolean; it is written to JSON as held, and equals treats two
	 * nulls as equal.
	 */
	private String isEcssUser;
	
	public String getIsEcssUser() {
		return isEcssUser;
	}
	public void setIsEcssUser(String isEcssUser) {
		this.isEcssUser = isEcssUser;
	}
	/**
	 * Key names match the parent's getJson, so the output can be read back by either class's
	 * fromJsonStr; isEcssUser is appended last.
	 */
	@Override
	public JSONObject getJson(){
    	JSONObject joBean = new JSONObject();
    	joBean.put("account", 		getAccount());
    	joBean.put("clientType", 	getClientType());
    	joBean.put("loginType", 	getLoginType());
    	joBean.put("clientModel", 	getClientModel());
    	joBean.put("osName", 		getOsName());
    	joBean.put("osVersion", 	getOsVersion());
    	joBean.put("clientVersion", getClientVersion());
    	joBean.put("resource", 		getResource());
    	joBean.put("pnToken", 		getPnToken());
    	joBean.put("cardNo", 		getCardNo());
    	joBean.put("sn", 			getSn());
    	joBean.put("time", 			getTime());
    	joBean.put("isEcssUser",isEcssUser);
    	return joBean;
	}

	
	/**
	 * Returns null when parsing throws; the failure is logged with logIndex, the input and the
	 * formatted stack trace, and is not rethrown.
	 */
	public static EcssLoginCacheBean fromJsonStr(long logIndex,String jsonStr){
		String logFlag = "EcssLoginCacheBean.init";
		EcssLoginCacheBean bean = null;
		try{
			bean = JSON.parseObject(jsonStr,EcssLoginCacheBean.class);
		}catch(Exception ex){
			logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to EcssLoginCacheBean object! detail:\n{}" ,
					logIndex, logFlag , jsonStr , BasicException.getStackTrace(ex));
		}
		return bean;
	}
	
	/**
	 * ECSS:在父类方法的基础上添加一个成员判断
	 */
	@Override
	public boolean equals(Object obj){
		if(this == obj){
			return true;
		}
		if(!(obj instanceof EcssLoginCacheBean)){
			return false;
		}
		EcssLoginCacheBean bean = (EcssLoginCacheBean)obj;
		// The String fields of the other bean are dereferenced with equals, so account and the
		// other String getters must be non-null on the argument; only isEcssUser is compared
		// null-safely.
		return  bean.getAccount().equals(getAccount()) &&
				bean.getClientType() == getClientType() &&
				bean.getLoginType() == getLoginType() &&
				bean.getClientModel().equals(getClientModel()) &&
				bean.getOsName() == getOsName() &&
				bean.getOsVersion().equals(getOsVersion())  &&
				bean.getClientVersion().equals(getClientVersion())  &&
				bean.getResource().equals(getResource())  &&
				bean.getPnToken().equals(getPnToken())  &&
				bean.getCardNo().equals(getCardNo())  &&
				bean.getSn().equals(getSn())  &&
				bean.getTime() == getTime() &&
				Objects.equals(bean.getIsEcssUser(), isEcssUser); 
	}

	/**
	 * ECSS:增加一个成员属性的hash计算
	 */
	@Override
	public int hashCode(){
		// Uses the same seed-17, multiply-by-31 scheme as the parent, with isEcssUser added last;
		// isEcssUser.hashCode() is called directly, so the flag must be set before hashing.
		int result = 17 ;
		result = 31 * result + getAccount().hashCode();
		result = 31 * result + getClientType();
		result = 31 * result + getLoginType();
		result = 31 * result + getClientModel().hashCode();
		result = 31 * result + getOsName();
		result = 31 * result + getOsVersion().hashCode();
		result = 31 * result + getClientModel().hashCode();
		result = 31 * result + getResource().hashCode();
		result = 31 * result + getPnToken().hashCode();
		result = 31 * result + getCardNo().hashCode();
		result = 31 * result + getSn().hashCode();
		// Folds the 64-bit time into 32 bits: for time = 4294967301 (2^32+5), time>>>32 is 1, the
		// XOR gives 2^32+4, and the int cast keeps 4.
		result = 31 * result + (int)(getTime() ^ (getTime() >>> 32));
		result = 31 * result + isEcssUser.hashCode(); 
		return result;
	}
}
