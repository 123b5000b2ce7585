/*
 * Spring-managed Thrift handler for file operations that passes certificate requests to a
 * FileManagerHandler built at startup. init creates the handler from the config and resource
 * center and ends the process if that fails. A local isWorking flag gates the two certificate
 * calls and the upload callback, while echo checks the ResourceManageCenter instead, so the two
 * can disagree. shutdown stops the handler once and clears the flag.
 */
package com.ralvalor.atp.uis.service;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.handler.FileManagerHandler;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.stub.FileManagerStub;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.thrift.datatype.ResStr;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文件操作接口；
 *
 */
@Service
public class FileManagerImpl implements FileManagerStub.Iface {
    private static final Logger logger = LoggerFactory.getLogger(UserInfoManagerImpl.class);

    /**
     * Set by init from the handler's result and cleared by shutdown; read by the three file calls.
     */
    private boolean isWorking = false;
    private FileManagerHandler fileHandler;
    private final ResourceManageCenter rmc;
    private final Config cfg;

    @Autowired
    public FileManagerImpl(ResourceManageCenter rmc, Config cfg) {
        this.rmc = rmc;
        this.cfg = cfg;
    }

    private String getClassName(){
        return "FileManagerImpl";
    }

    @PostConstruct
    public void init() {
        String logFlag = getClassName() + ".init";
        long logIndex = UisConstants.LOG_INDEX_INIT;

        fileHandler = new FileManagerHandler();
        // The handler's own init result alone decides whether this service is working.
        isWorking = fileHandler.init(logIndex, cfg, rmc);
        if (isWorking == false) {
            logger.error("[lid:{}][{}] User Information Manager Handler initialized fail!", logIndex, logFlag);
            // Ends the JVM with exit status 0, so the service never keeps running without a
            // working handler.
            System.exit(0);
        }
    }

    @PreDestroy
    public void shutdown() {
        // The flag guard makes a repeated shutdown a no-op, so the handler is shut down at most
        // once.
        if (isWorking) {
            if (fileHandler != null) {
                fileHandler.shutdown(UisConstants.LOG_INDEX_INIT);
            }
            isWorking = false;
        }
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

        // Echo looks at the resource center, not isWorking, so it can succeed while the file calls
        // answer SERVER_UNWORKING.
        if (rmc.isWorking() == false) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        if (CommonUtils.strIsValid(caller) == false) {
            logger.error("[lid:{}][{}]  parameter error!", logIndex, logFlag);
            // Unlike the base service's echo, the error replies here carry a message text.
            return new ResStr(RPCReturnValues.PARAMETER_ERROR,"parameter error!", null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        try {
            logger.info("[lid:{}][{}] << res:{}", logIndex, logFlag, srcStr);
            return new ResStr(RPCReturnValues.SUCCESS, srcStr, null);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * Only fileName is checked, and rejected if blank; the handler builds the reply and it is
     * returned unchanged, error codes included.
     */
    @Override
    public ResStr getFileUploadCertificate(final long logIndex, final String caller, final String fileName, final String ext) throws TException {
        String logFlag = getClassName() + ".getFileUploadCertificate";
        logger.info("[lid:{}][{}]>> caller: {}, fileName: {}, ext: {}", logIndex, logFlag, caller, fileName, ext);

        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // isBlank rejects null, empty and whitespace-only names; for example "  " gets
        // PARAMETER_ERROR.
        if (StringUtils.isBlank(fileName)) {
            logger.error("[lid:{}][{}] param error fileInfo:{}", logIndex, logFlag, fileName);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "param fileName is null", null);
        }

        ResStr resStr = this.fileHandler.getFileUploadCertificate(logIndex, fileName);
        return resStr;
    }


    /**
     * Needs no handler: a non-blank fileInfo is echoed back with SUCCESS, a blank one gives
     * NO_CONTENT with a null value.
     */
    @Override
    public ResStr fileUploadCallBack(final long logIndex, final String caller, final String fileInfo, final String ext) throws TException {
        String logFlag = getClassName() + ".fileUploadCallBack";
        logger.info("[lid:{}][{}]>> caller: {}, fileInfo: {}, ext: {}", logIndex, logFlag, caller, fileInfo, ext);

        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        // Built as NO_CONTENT first so the blank case returns it as is; otherwise the same object
        // is switched to SUCCESS below.
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);
        if (StringUtils.isBlank(fileInfo)) {
            logger.error("[lid:{}][{}] param error fileInfo:{}", logIndex, logFlag, fileInfo);
            return res;
        }

        res.setRes(RPCReturnValues.SUCCESS);
        // The caller's fileInfo string is returned verbatim, for example "a.png" comes back as
        // "a.png".
        res.setValue(fileInfo);
        return res;
    }

    /**
     * Apart from the working flag nothing is checked here; fileName, bucket and eTime go straight
     * to the handler, which decides how blank or non-positive values are treated.
     */
    @Override
    public ResStr getFileDownloadCertificate(final long logIndex, final String caller, final String fileName, final String bucket, final long eTime, final String ext) throws TException {
        String logFlag = getClassName() + ".getFileDownloadCertificate";
        logger.info("[lid:{}][{}]>> caller: {}, fileName: {}, bucket:{}, eTime:{}, ext:{}", logIndex, logFlag, caller, fileName, bucket, eTime, ext);

        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        ResStr resStr = this.fileHandler.getFileDownloadCertificate(logIndex, fileName, bucket, eTime);

        return resStr;
    }
}
