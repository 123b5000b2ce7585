/*
 * Caches the account, client and device fields of a login, together with a long time value, and
 * moves them to and from JSON. getJson writes the twelve fields under keys named after them, and
 * toJsonString serializes whatever getJson returns. fromJsonStr parses that text back through
 * fastjson by matching setter names, and returns null on failure. equals and hashCode cover the
 * same twelve fields, so two beans built from the same JSON are equal and hash alike.
 * EcssLoginCacheBean overrides getJson, so calling toJsonString on such an instance also carries
 * its extra flag.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.exception.BasicException;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录相关字段的缓存
 */
public class LoginCacheBean implements Serializable{
    
	private static Logger logger = LoggerFactory.getLogger(LoginCacheBean.class);
	private static final long serialVersionUID = -736452752501811459L;
	private String account ;
    /**
     * clientType, loginType and osName are plain int codes compared by value; no range is checked
     * here.
     */
    private int clientType ;
    private int loginType ;
    private String clientModel ;
    private int osName ;
    private String osVersion ;
    private String clientVersion ;
    private String resource ;
    private String pnToken ;
    private String cardNo ;
    private String sn ;
    /**
     * Written to JSON as a number, and folded into the hash by XOR-ing its high and low halves.
     */
    private long time ;
    
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public int getClientType() {
		return clientType;
	}
	public void setClientType(int clientType) {
		this.clientType = clientType;
	}
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public String getClientModel() {
		return clientModel;
	}
	public void setClientModel(String clientModel) {
		this.clientModel = clientModel;
	}
	public int getOsName() {
		return osName;
	}
	public void setOsName(int osName) {
		this.osName = osName;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public String getResource() {
		return resource;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}
	public String getPnToken() {
		return pnToken;
	}
	public void setPnToken(String pnToken) {
		this.pnToken = pnToken;
	}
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
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
    /**
     * Goes through getJson rather than the fields directly, so a subclass that overrides getJson
     * changes this output too.
     */
    public String toJsonString(){
    	return getJson().toJSONString();
    }
    /**
     * Returns a fresh JSONObject on each call; Ticket.toJsonString nests this object under its
     * info key.
     */
    public JSONObject getJson(){
    	JSONObject joBean = new JSONObject();
    	joBean.put("account", 		account);
    	joBean.put("clientType", 	clientType);
    	joBean.put("loginType", 	loginType);
    	joBean.put("clientModel", 	clientModel);
    	joBean.put("osName", 		osName);
    	joBean.put("osVersion", 	osVersion);
    	joBean.put("clientVersion", clientVersion);
    	joBean.put("resource", 		resource);
    	joBean.put("pnToken", 		pnToken);
    	joBean.put("cardNo", 		cardNo);
    	joBean.put("sn", 			sn);
    	joBean.put("time", 			time);
    	return joBean;
    }
    /**
     * fastjson fills the bean through its setters by matching key names, so JSON from getJson
     * round-trips; on any parse exception the method logs the lid, the input and the stack trace,
     * then returns null.
     */
    public static LoginCacheBean fromJsonStr(long logIndex,String jsonStr){
		String logFlag = "LoginCacheBean.init";
		LoginCacheBean bean = null;
		try{
			bean = JSON.parseObject(jsonStr,LoginCacheBean.class);
		}catch(Exception ex){
			logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to LoginCacheBean object! detail:\n{}" , 
					logIndex, logFlag , jsonStr , BasicException.getStackTrace(ex));
		}
		return bean;
	}
	@Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true ;
		}
		if(!(obj instanceof LoginCacheBean)){
			return false ;
		}
		LoginCacheBean bean = (LoginCacheBean)obj;
		// Reads the other bean's fields directly and compares String fields null-safely, so any
		// String field may be null on either bean.
		return  Objects.equals(bean.account, account) &&
				bean.clientType == clientType &&
				bean.loginType == loginType &&
				Objects.equals(bean.clientModel, clientModel) &&
				bean.osName == osName &&
				Objects.equals(bean.osVersion, osVersion)  &&
				Objects.equals(bean.clientVersion, clientVersion)  &&
				Objects.equals(bean.resource, resource)  &&
				Objects.equals(bean.pnToken, pnToken)  &&
				Objects.equals(bean.cardNo, cardNo)  &&
				Objects.equals(bean.sn, sn)  &&
				bean.time == time  ;
	}
	
	@Override
	public int hashCode() {
		// Seed 17 and multiplier 31 combine the fields in a fixed order; a null String field
		// contributes 0.
		int result = 17 ;
		// Each step multiplies the running value by 31 before adding the next field, so field
		// order matters. For example, if two beans differ only by swapping clientType=1 and
		// loginType=2, their terms are 1*31^10+2*31^9 versus 2*31^10+1*31^9. Int overflow simply
		// wraps.
		result = 31 * result + Objects.hashCode(account);
		result = 31 * result + clientType;
		result = 31 * result + loginType;
		result = 31 * result + Objects.hashCode(clientModel);
		result = 31 * result + osName;
		result = 31 * result + Objects.hashCode(osVersion);
		result = 31 * result + Objects.hashCode(clientVersion);
		result = 31 * result + Objects.hashCode(resource);
		result = 31 * result + Objects.hashCode(pnToken);
		result = 31 * result + Objects.hashCode(cardNo);
		result = 31 * result + Objects.hashCode(sn);
		result = 31 * result + (int)(time ^ (time >>> 32));
		return result;
	}
}
