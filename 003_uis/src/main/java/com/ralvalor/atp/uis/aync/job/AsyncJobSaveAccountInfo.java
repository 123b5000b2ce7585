/*
 * Runnable that saves one changed account field to the write database, with the field name
 * choosing what is saved. A blank name does nothing. Only "accountGetTimes" is handled: it writes
 * the account's get-times count under this job's index. Any other name is ignored.
 */
package com.ralvalor.atp.uis.aync.job;

import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;

import org.apache.commons.lang3.StringUtils;

/**
 * 异步任务
 */
public class AsyncJobSaveAccountInfo implements Runnable{
    private long jobIndex;
    private AccountInfoBean accountInfo;
    private String fieldName;
    private ResourceManageCenter rmc = null;
    public AsyncJobSaveAccountInfo(long jobIndex, ResourceManageCenter rmc, AccountInfoBean accountInfo, String fieldName) {
    	this.jobIndex = jobIndex;
        this.accountInfo = accountInfo;
        this.fieldName = fieldName;
        this.rmc = rmc;
    }

    @Override
    public void run() {
        if(StringUtils.isBlank(fieldName)) {
            return;
        }
        if ("accountGetTimes".equals(fieldName)) {
        	DataCenter.getInstance().getWriteDb().modifyAccountGetTimes(jobIndex, accountInfo.getAccount(), accountInfo.getAccountGetTimes());
        }
    }
}
