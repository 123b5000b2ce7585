package com.ralvalor.transfer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.transfer.annotation.AsmGenerated;
import com.ralvalor.transfer.entity.RedisInfo;
import com.ralvalor.transfer.entity.TransferResult;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;

/**
 * Stands in for the maker's transfer (broadcast) library (com.ralvalor.transfer, not served by any
 * registry). With one site there is no other platform to copy a call to, so the RocketMQ and
 * transfer addresses are only kept: initialize finds every @AsmGenerated method in the scanned
 * package, and duplicate runs the named one here the way a receiving site would (preloadCache with
 * the carried cache entry, preloadBean for the bean, the arguments read back from the message JSON),
 * putting its return value in the TransferResult.
 */
public final class Transfer {
    private static final Logger logger = LoggerFactory.getLogger(Transfer.class);
    private static final Transfer INSTANCE = new Transfer();

    private final Map<String, Method> methods = new ConcurrentHashMap<>();
    private final Map<String, PreloadService> preloads = new ConcurrentHashMap<>();
    private String platformName;
    private String moduleName;

    private Transfer() {
    }

    public static Transfer getInstance() {
        return INSTANCE;
    }

    public boolean initialize(String platformName, String moduleName, String rocketmqAddr, String scanPackage,
            String transferAddr) {
        String logFlag = "Transfer.initialize";
        this.platformName = platformName;
        this.moduleName = moduleName;
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter((reader, factory) ->
                reader.getAnnotationMetadata().hasAnnotatedMethods(AsmGenerated.class.getName()));
        try {
            for (BeanDefinition definition : scanner.findCandidateComponents(scanPackage)) {
                for (Method method : Class.forName(definition.getBeanClassName()).getMethods()) {
                    AsmGenerated asm = method.getAnnotation(AsmGenerated.class);
                    if (asm != null) {
                        methods.put(asm.flag(), method);
                        preloads.put(asm.flag(), asm.preClass().getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("[{}] scan of {} failed", logFlag, scanPackage, e);
            return false;
        }
        logger.info("[{}] platform:{}, module:{}, rocketmq:{}, transfer:{}, methods:{}", logFlag, platformName,
                moduleName, rocketmqAddr, transferAddr, methods.keySet());
        return true;
    }

    /** Runs the call named transferName from its message JSON; result (a TransferResult) gets its return value. */
    @SuppressWarnings("unchecked")
    public void duplicate(String transferName, String message, Object result) {
        String logFlag = "Transfer.duplicate";
        Method method = methods.get(transferName);
        if (method == null) {
            logger.error("[{}] no @AsmGenerated method named {} in {}.{}", logFlag, transferName, platformName, moduleName);
            return;
        }
        PreloadService preload = preloads.get(transferName);
        JSONObject body = JSON.parseObject(message);
        RedisInfo redisInfo = body.getObject("redisInfo", RedisInfo.class);
        if (redisInfo != null) {
            preload.preloadCache(redisInfo);
        }
        JSONArray jsonArgs = body.getJSONArray("args");
        Type[] types = method.getGenericParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = jsonArgs.getObject(i, types[i]);
        }
        try {
            Object value = method.invoke(preload.preloadBean(method.getDeclaringClass()), args);
            ((TransferResult<Object>) result).setData(value);
        } catch (Exception e) {
            logger.error("[{}] {} failed", logFlag, transferName, e);
        }
    }
}
