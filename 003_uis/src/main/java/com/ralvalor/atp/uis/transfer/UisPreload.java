/*
 * Receiving-side hooks for the transfer SDK. Loading a bean turns broadcasting off for the calling
 * thread, and loading cache restores a ticket from the Redis key and its string data.
 */
package com.ralvalor.atp.uis.transfer;

import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.resource.manager.TicketOperator;
import com.ralvalor.atp.uis.utils.SpringBeanUtil;
import com.ralvalor.transfer.PreloadService;
import com.ralvalor.transfer.entity.RedisInfo;

/**
 * uis 接收端 预加载
 */
public class UisPreload implements PreloadService {

    @Override
    public <T> T preloadBean(Class<T> clazz) {
        // Sets the calling thread's flag to false before returning the bean; it stays false on
        // that thread until it is set again or removed.
        TransferThreadLocal.getInstance().setIsTransfer(false);
        return SpringBeanUtil.getBean(clazz);
    }

    @Override
    public void preloadCache(RedisInfo redisInfo) {
       ResourceManageCenter rmc = SpringBeanUtil.getBean(ResourceManageCenter.class);
        TicketOperator ticketOperator = rmc.getTicketOperator();
        // The data is cast to String, so a payload of any other type throws ClassCastException.
        ticketOperator.restoreTicket(redisInfo.getKey(), (String)redisInfo.getData());
    }

}
