/*
 * Helpers for around-advice aspects. They resolve the intercepted method by reflection on the
 * target class, pick out the argument whose parameter carries @Ticket, and look up that ticket's
 * data through the ResourceManageCenter bean. getTicket builds on getMethod and returns null when
 * the method can't be resolved, has no parameters or has no marked parameter.
 */
package com.ralvalor.atp.uis.aop;

import com.ralvalor.atp.uis.annotation.Ticket;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.utils.SpringBeanUtil;
import com.ralvalor.common.logger.LoggerUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

public abstract class BaseAspect {

    /**
     * 获取执行方法
     */
    protected Method getMethod(ProceedingJoinPoint pjp){
        // Looks up the public method by name and declared parameter types on the runtime target
        // class, so annotations on the implementing method are the ones seen; any lookup failure
        // is logged and null returned.
        Class<?>[] argTypes = ((MethodSignature) pjp.getSignature()).getParameterTypes();
        Method method = null;
        try {
            method = pjp.getTarget().getClass().getMethod(pjp.getSignature().getName(), argTypes);
        } catch (NoSuchMethodException e) {
            LoggerUtil.error("annotation no suchMethod", e);
        } catch (SecurityException e) {
            LoggerUtil.error("annotation SecurityException", e);
        }
        return method;
    }

    protected String getTicket(ProceedingJoinPoint pjp){
        Method method = getMethod(pjp);
        if(method == null){
            return null;
        }
        int paramCnt = method.getParameterCount();
        if(paramCnt <= 0){
            return null;
        }
        Object[] args = pjp.getArgs();
        if(args == null || args.length <= 0){
            return null;
        }
        Parameter[] parameters = method.getParameters();
        if(parameters == null || parameters.length <= 0){
            return null;
        }
        // Parameter index i matches argument index i, so the first @Ticket parameter's argument is
        // returned, cast to String; a non-String argument there throws ClassCastException.
        for(int i = 0; i < paramCnt; i++){
            Parameter parameter = parameters[i];
            Object obj = parameter.getAnnotation(Ticket.class);
            if (obj != null) {
                return (String)args[i];
            }
        }
        return null;
    }

    protected String getTicketData(long logIndex, String ticket){
        // Fetches ResourceManageCenter from the Spring context on every call and delegates to its
        // ticket operator.
        ResourceManageCenter rmc = SpringBeanUtil.getBean(ResourceManageCenter.class);
        String ticketInfo =  rmc.getTicketOperator().getTicketData(logIndex,ticket);
        return ticketInfo;
    }
}
