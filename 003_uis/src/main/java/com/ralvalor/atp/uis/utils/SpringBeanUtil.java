package com.ralvalor.atp.uis.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code that Spring does not create (aspects' helpers, the transfer preload) the beans of
 * the running context.
 */
@Component
public class SpringBeanUtil implements ApplicationContextAware {

    /**
     * Set once when Spring creates this component. Before that, getBean finds it null and throws
     * NullPointerException.
     */
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    /**
     * Spring throws if the context holds no bean of the type, or more than one.
     */
    public static <T> T getBean(Class<T> clazz) {
        return context.getBean(clazz);
    }
}
