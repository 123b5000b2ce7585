package com.ralvalor.platform.rpc.consumer.refer;

import com.ralvalor.cssp.acs.AssetService;
import com.ralvalor.cssp.acs.IAssetService;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.pms.at.service.AtService;
import com.ralvalor.pms.at.service.IAtService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the maker's RPC consumer library (com.ralvalor.platform.rpc, not served by any
 * registry). The services behind it (ACS, PMS) are not rebuilt and run in process: the reference is
 * a proxy that, on each call, needs the service registered in ServicePool under its name (so it may
 * be taken before registration, as UIS does) and then calls its stand-in.
 */
public final class DefaultServiceRefer {
    private static final Map<Class<?>, String> NAMES = new HashMap<>();
    private static final Map<Class<?>, Object> STAND_INS = new HashMap<>();

    static {
        NAMES.put(IAssetService.class, "acs");
        STAND_INS.put(IAssetService.class, new AssetService());
        NAMES.put(IAtService.class, "pms");
        STAND_INS.put(IAtService.class, new AtService());
    }

    private DefaultServiceRefer() {
    }

    public static <T> T getServiceRefer(Class<T> clazz) {
        String name = NAMES.get(clazz);
        Object target = STAND_INS.get(clazz);
        if (name == null) {
            throw new IllegalArgumentException("no service for " + clazz.getName());
        }
        return clazz.cast(Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] {clazz},
                (proxy, method, args) -> {
                    if (ServicePool.getService(name) == null) {
                        throw new IllegalStateException("service " + name + " is not registered");
                    }
                    try {
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
    }
}
