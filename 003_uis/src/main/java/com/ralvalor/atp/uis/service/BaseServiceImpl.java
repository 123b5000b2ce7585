/*
 * Spring-managed Thrift handler for the base service, whose only call is a liveness echo. Whether
 * it is working depends wholly on the shared ResourceManageCenter, which it also shuts down when
 * the bean is destroyed. echo checks the center, then the caller, and times only the successful
 * path with a metrics timer.
 */
package com.ralvalor.atp.uis.service;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.stub.BaseServiceStub;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.thrift.datatype.ResStr;

import javax.annotation.PreDestroy;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 基础服务接口；
 *
 */
@Service
public class BaseServiceImpl implements BaseServiceStub.Iface {
    private static final Logger logger = LoggerFactory.getLogger(BaseServiceImpl.class);

    private ResourceManageCenter rmc;
    private Config cfg;

    @Autowired
    public BaseServiceImpl(ResourceManageCenter rmc, Config cfg) {
        this.rmc = rmc;
        this.cfg = cfg;
    }

    private String getClassName(){
        return "BaseServiceImpl";
    }

    /**
     * 接口功能描述：
     * 1.测试UIS Server端是否存活，如果存活则返回srcStr
     */
    @Override
    public ResStr echo(final long logIndex,
                       final String caller,
                       final String srcStr,
                       final String ext) throws TException {
        String logFlag = getClassName() + ".echo";
        logger.debug("[lid:{}][{}] >> caller:{}, srcStr:{}",logIndex, logFlag, caller, srcStr);

        // Checked before the parameters, so an unworking server answers SERVER_UNWORKING even to a
        // bad request.
        if (rmc.isWorking() == false) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, null, null);
        }

        // Only the caller is validated; srcStr may be null and is echoed as it is.
        if (CommonUtils.strIsValid(caller) == false) {
            logger.error("[lid:{}][{}]  parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, null, null);
        }

        // Started after both checks so rejected calls are not timed; the finally block stops it on
        // every path after this point.
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(BaseServiceImpl.class, logFlag);

        try {
            logger.info("[lid:{}][{}] << res:{}", logIndex, logFlag, srcStr);
            // For example, srcStr "ping" comes back as value "ping" with the SUCCESS code and no
            // extension.
            return new ResStr(RPCReturnValues.SUCCESS, srcStr, null);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * Runs when the container destroys the bean and shuts down the shared resource center with the
     * startup log index.
     */
    @PreDestroy
    public void shutdown() {
        if (rmc != null) {
            rmc.shutdown(UisConstants.LOG_INDEX_INIT);
        }
    }

    /**
     * Reports the resource center's state; this bean keeps no flag of its own.
     */
    public boolean isWorking() {
        return rmc.isWorking();
    }
}
