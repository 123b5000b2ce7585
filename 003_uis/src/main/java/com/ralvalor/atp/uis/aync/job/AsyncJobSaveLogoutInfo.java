/*
 * Runnable built from a LoginCacheBean; neither the constructor nor run keeps or uses it.
 */
package com.ralvalor.atp.uis.aync.job;

import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;

/**
 * 异步任务
 */
public class AsyncJobSaveLogoutInfo implements Runnable{

    public AsyncJobSaveLogoutInfo(LoginCacheBean logoutInfo) {
    }

    @Override
    public void run() {
    }
}
