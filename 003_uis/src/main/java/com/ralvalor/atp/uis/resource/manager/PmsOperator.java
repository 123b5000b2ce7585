/*
 * Connects to the PMS over RPC and forwards requests to bind and unbind mobile numbers. The single
 * instance's init reads host, port and timeout from Config and registers them in ServicePool under
 * the name "pms", setting isWorking only after that registration. bindMobile and unBindMobile call
 * the IAtService reference obtained from DefaultServiceRefer. Both catch any exception and log it
 * instead of passing it on, so they return normally whether or not the call succeeded.
 */
package com.ralvalor.atp.uis.resource.manager;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.pms.at.service.IAtService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PmsOperator {

    /**
     * 输出日志到日志文件
     */
    private static Logger logger = LoggerFactory.getLogger(AcsOperator.class);
    /**
     * 获取内部类名称
     *
     * @return {String: 类名称}
     */
    private String getClassName() {
        return "PmsOperator";
    }
    /**
     * PMS客户端工作状态
     */
    private boolean isWorking = false;
    /**
     * PMS服务端主机地址
     */
    private String pmsHost;
    /**
     * PMS服务端口号
     */
    private int pmsPort;

    /**
     * pms rpc调用超时时间
     */
    private int pmsTimeout;

    /**
     * pms服务器
     */
    private Service service;

    /**
     * Eager singleton; instance fields such as pmsService are set while this private constructor
     * runs, before any call to init.
     */
    private static PmsOperator instance = new PmsOperator();

    /**
     * 获取PMS操作类实例，用于调用接口
     *
     * @return PmsOperator instance
     */
    public static PmsOperator getInstance() {
        return instance;
    }

    /**
     * Obtained when the instance is constructed, independently of init.
     */
    private IAtService pmsService = DefaultServiceRefer.getServiceRefer(IAtService.class);

    private PmsOperator() {
    }

    /**
     * 初始化配置项，用于建立连接信息
     *
     * @param logIndex {long: 日志ID}
     * @param cfg {Config: 配置项对象}
     * @return {boolean: true:成功 false:失败}
     */
    public boolean init(long logIndex, Config cfg) {

        String logFlag = getClassName() + ".init";
        logger.info("[lid:{}][{}] PmsOperator is uninitialized !",logIndex,logFlag);
        // Once isWorking is true, later calls return true without registering the service again.
        if (isWorking) {
            return true;
        }

        isWorking = false;

        pmsHost = cfg.getString("rpc.pms.ip");
        // Each check returns false on the first invalid value, leaving isWorking false and nothing
        // registered in ServicePool.
        if (false == CommonUtils.strIsValid(pmsHost)) {
            logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "rpc.pms.ip",
                    pmsHost);
            return false;
        }

        pmsPort = cfg.getInt("rpc.pms.port");
        if (false == CommonUtils.portIsValid(pmsPort)) {
            logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "rpc.pms.port",
                    pmsPort);
            return false;
        }

        pmsTimeout = cfg.getInt("rpc.pms.timeoutMillis");
        // Only negative values fail this check; a timeout of 0 passes.
        if (0 > pmsTimeout) {
            logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "rpc.pms.timeoutMillis",
                    pmsTimeout);
            return false;
        }

        //注册PMS服务
        service = new Service();
        service.setAddr(pmsHost);
        service.setPort(pmsPort);
        service.setTimeoutMillis(pmsTimeout);
        // The name "pms" is the key under which this address, port and timeout are stored in
        // ServicePool.
        ServicePool.addService("pms", service);
        logger.debug("[lid:{}][{}]注册rpc PMService 成功,{}:{}", logIndex, logFlag, service.getAddr(), service.getPort());

        isWorking = true;
        return true;
    }

    /**
     * The parameter order differs between the two APIs: this method takes account then mobile, but
     * passes mobile first to pmsService.bindMobile.
     */
    public void bindMobile(long logIndex, String account, String mobile) {
        try {
            //绑定手机号
            pmsService.bindMobile(mobile,account);
        } catch (Exception e) {
            // Any exception is logged with its stack trace and swallowed, so callers get no signal
            // that the binding failed.
            logger.error("Error : {}", BasicException.getStackTrace(e));
        }
    }

    public void unBindMobile(long logIndex, String mobile) {
        try {
            //解绑手机号
            pmsService.unBindMobile(mobile);
        } catch (Exception e) {
            // Failures are swallowed and logged the same way as in bindMobile.
            logger.error("Error : {}", BasicException.getStackTrace(e));
        }
    }

}
