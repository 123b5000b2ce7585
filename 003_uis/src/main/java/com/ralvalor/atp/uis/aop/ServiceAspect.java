/*
 * Around advice for methods under the service package that carry @TransferMethod. It either runs
 * the method as usual or, when the thread-local transfer flag is set and the transfer type isn't
 * "ignore", sends the arguments plus any ticket data through TransferClient.duplicate and returns
 * that result instead of running the method. The thread-local is cleared after each advised call.
 * Errors are logged and swallowed, so the caller then gets null.
 */
package com.ralvalor.atp.uis.aop;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.resource.manager.GlobalIdGenClient;
import com.ralvalor.atp.uis.transfer.TransferClient;
import com.ralvalor.atp.uis.transfer.TransferThreadLocal;
import com.ralvalor.rc.common.Utils;
import com.ralvalor.transfer.annotation.TransferMethod;
import com.ralvalor.transfer.entity.MessageBody;
import com.ralvalor.transfer.entity.RedisInfo;
import com.ralvalor.transfer.entity.TransferResult;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ServiceAspect extends BaseAspect {

    private final static Logger logger = LoggerFactory.getLogger(ServiceAspect.class);
    
    private final TransferClient transferClient;
    
    @Autowired
    public ServiceAspect(TransferClient transferClient) {
    	this.transferClient = transferClient;
    }

    @Pointcut("execution(* com.ralvalor.atp.uis.service..*.*(..)) && @annotation(com.ralvalor.transfer.annotation.TransferMethod)")
    private void operatePointcut() {}

    @Around("operatePointcut()")
    public Object doAround(ProceedingJoinPoint pjp) {
        String logFlag = "ServiceAspect.doAround";
        long logIndex;
        // The first argument is cast to long as the log index, so an advised method with arguments
        // needs a long or Long first parameter; a no-argument method gets a fresh index from
        // GlobalIdGenClient.
        if (pjp.getArgs() != null && pjp.getArgs().length > 0) {
            logIndex = (long) pjp.getArgs()[0];
        } else {
            logIndex = GlobalIdGenClient.getInstance().getLogIndex();
        }
        Object result = null;
        try {
        	TransferMethod transferMethod = getMethod(pjp).getAnnotation(TransferMethod.class);
        	boolean isDoTransfer = checkIsDoTransfer(transferMethod.transferType().getName());
            logger.info("[lid:{}][{}] begin doAround isDoTransfer:{}", logIndex, logFlag, isDoTransfer);
            if(isDoTransfer) {
            	result = doTransferProcess(logIndex, pjp, transferMethod.transferName());
            } else {
            	result = pjp.proceed();
            }
            logger.info("[lid:{}][{}] end doAround", logIndex, logFlag);
        } catch (Throwable e) {
            logger.error("[lid:{}][{}] doAround error  info:{}", logIndex, logFlag, Utils.getStackTrace(e));
        } finally {
        	// Clearing the thread-local here keeps a reused thread from carrying the transfer flag
        	// into its next call.
        	TransferThreadLocal.getInstance().remove();
        }
        return result;
    }
    
    private boolean checkIsDoTransfer(String tranferType) {
    	// Transfer happens only when the type name isn't "ignore" and the current thread has been
    	// flagged for transfer.
    	return !"ignore".equals(tranferType) && TransferThreadLocal.getInstance().getIsTransfer();
    }
    
    private Object doTransferProcess(long logIndex, ProceedingJoinPoint pjp, String transferName) {
    	String logFlag = "ServiceAspect.doTransferProcess";
    	TransferResult<Object> result = new TransferResult<Object>();
        // 真正的参数
        Object[] args = pjp.getArgs();
        // ticket
        String ticket = getTicket(pjp);
        logger.info("[lid:{}][{}] ticket:{}", logIndex, logFlag, ticket);
        // 消息体
        MessageBody messageBody = new MessageBody();
        // Ticket data goes in as a Redis hash keyed by the ticket only when a ticket argument is
        // present; otherwise the message carries just the arguments.
        if(!StringUtils.isEmpty(ticket)) {
        	String ticketData = getTicketData(logIndex,ticket);
        	logger.info("[lid:{}][{}] ticketData:{}", logIndex, logFlag, ticketData);
        	RedisInfo redisInfo = new RedisInfo();
        	redisInfo.setType("hash");
        	redisInfo.setKey(ticket);
        	redisInfo.setData(ticketData);
        	messageBody.setRedisInfo(redisInfo);
        }
    	messageBody.setArgs(args);
        // duplicate fills the passed TransferResult, and its data becomes the advised method's
        // return value, so the real method body never runs on this path.
        transferClient.duplicate(transferName, JSONObject.toJSONString(messageBody), result);
        return result.getData();
    }

}
