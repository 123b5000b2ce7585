/*
 * Holds a newly issued ticket string with its valid-expiry and creation times, and renders them as
 * text via toString or as JSON via getJson and toJsonString. The JSON keys are the field names
 * exactly as declared. No parsing method is defined, and the class is not Serializable.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;

public class NewTicketInfoBean {
    private String  newTicket;//新ticket
    /**
     * Stored as a raw long; the unit for both times is whatever the setter is given.
     */
    private long 	vaildExpireTime;//有效时间
    private long    createTime;//创建时间

    public String getNewTicket() {
        return newTicket;
    }

    public void setNewTicket(String newTicket) {
        this.newTicket = newTicket;
    }

    public long getVaildExpireTime() {
        return vaildExpireTime;
    }

    public void setVaildExpireTime(long vaildExpireTime) {
        this.vaildExpireTime = vaildExpireTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "NewTicketInfoBean [newTicket=" + newTicket + ", vaildExpireTime=" + vaildExpireTime + ", createTime="
                + createTime + "]";
    }

    public String toJsonString(){
        return getJson().toJSONString();
    }

    /**
     * Builds a new JSONObject on each call, with the three fields under their own names;
     * toJsonString serializes this object.
     */
    public JSONObject getJson(){
        JSONObject joBean = new JSONObject();
        joBean.put("newTicket", 	newTicket);
        joBean.put("vaildExpireTime", 		    vaildExpireTime);
        joBean.put("createTime", 	createTime);
        return joBean;
    }
    
}
