/*
 * Spring component that wraps the Transfer singleton. After property injection it initializes
 * Transfer with the platform name, the fixed name "uis", the RocketMQ and transfer addresses and
 * the service package, and it exits the process if initialization fails. Afterwards it forwards
 * duplicate calls to Transfer.
 */
package com.ralvalor.atp.uis.transfer;

import com.ralvalor.common.logger.LoggerUtil;
import com.ralvalor.transfer.Transfer;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 广播客户端
 */
@Component
public class TransferClient {
    private static final String PKG_PATH = "com.ralvalor.atp.uis.service";

    @Value("${platform.name}")
    private String platformName;

    @Value("${rocketmq.addr}")
    private String rocketmqAddr;

    @Value("${transfer.addr}")
    private String transferAddr;

    private Transfer transfer;

    @PostConstruct
    public void init() {
        transfer = Transfer.getInstance();

        if (!transfer.initialize(platformName,
                "uis",
                rocketmqAddr,
                PKG_PATH,
                transferAddr)) {
            LoggerUtil.error("init transfer SDK failed.");
            System.exit(0);
        }
    }

    /**
     * Works only after init has set transfer; it passes symbol, identity and payload through
     * unchanged.
     */
    public void duplicate(String symbol, String identity, Object o) {
        transfer.duplicate(symbol, identity, o);
    }
}
