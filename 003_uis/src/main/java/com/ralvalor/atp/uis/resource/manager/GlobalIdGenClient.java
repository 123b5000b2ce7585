/*
 * Keeps one process-wide connection to an ID generator service and hands out numeric IDs under two
 * configured key names. One key is for log indexes and the other for identify IDs, and both are
 * scoped by the configured service name. init must succeed first: it reads host, port, both key
 * names and the service name from Config, builds and initializes the IDGClient, and only then sets
 * isWorking. Both getters check isWorking and return UisConstants.ID_ERROR instead of calling the
 * client when it is false, and shutdown closes the underlying client.
 */
package com.ralvalor.atp.uis.resource.manager;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.idgenclient.start.IDGClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalIdGenClient {
    private String getClassName() {
        return "GlobalIdGenClient";
    }

    private static Logger logger = LoggerFactory.getLogger(GlobalIdGenClient.class);

    private IDGClient idGenClient;
    private String idGenHost;
    private int idGenPort;
    /**
     * Set true only at the end of a fully successful init; it stops repeated initialization and
     * gates both ID getters.
     */
    private boolean isWorking;
    private String logKey;
    private String identifyKey;
    private String serviceName;

    /**
     * Eager singleton: the one instance is created when the class loads and is reached through
     * getInstance, and the private constructor blocks any other instance.
     */
    private static GlobalIdGenClient globalIdGenClient = new GlobalIdGenClient();

    private GlobalIdGenClient(){
    }

    public static GlobalIdGenClient getInstance() {
        return globalIdGenClient;
    }

    /**
     * 初始化配置项
     *
     * @param cfg 配置项
     * @return {boolean:true:成功,false:失败 }
     */
    public boolean init(long logIndex, Config cfg) {
        // After a successful init, further calls return true at once without re-reading Config, so
        // later config changes are not picked up by calling init again.
        if(isWorking){
            return true;
        }
        String logFlag = getClassName() + ".init";
        isWorking = false;

        // Each check below returns false on the first invalid value and leaves isWorking false,
        // while fields read before the failure keep their new values.
        idGenHost = cfg.getString("idgen.server.host");
        if (!CommonUtils.strIsValid(idGenHost)) {
            logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "idgen.server.host",
                    idGenHost);
            return false;
        }

        idGenPort = cfg.getInt("idgen.server.port");
        if (!CommonUtils.portIsValid(idGenPort)) {
            logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "idgen.server.port",
                    idGenPort);
            return false;
        }
        //logKey,logIndex key
        logKey = cfg.getString("idgen.key.name.log");
        if(!CommonUtils.strIsValid(logKey)){
            logger.error("[lid:{}][{}] configure data error! {} = {} !", logIndex, logFlag, "idgen.key.name.log",
                    logKey);
            return false;
        }
        //identifyKey,identify key
        identifyKey = cfg.getString("idgen.key.name.identify");
        if(!CommonUtils.strIsValid(identifyKey)){
            logger.error("[lid:{}][{}] configure data error! {} = {} !", logIndex, logFlag, "idgen.key.name.identify",
                    identifyKey);
            return false;
        }
        logger.info("[lid:{}][{}] your logIndex key name: {} !",logIndex,logFlag,logKey);

        //service name
        serviceName = cfg.getString("service.name");
        if(!CommonUtils.strIsValid(serviceName)){
            logger.error("[lid:{}][{}] configure data error! {} = {} !", logIndex, logFlag, "service.name",
                    serviceName);
            return false;
        }

        // The client is built only after every config value has passed, and a false from its own
        // init makes this init fail too.
        idGenClient = new IDGClient(idGenHost, idGenPort);

        if(!idGenClient.init()){
            logger.error("[lid:{}][{}] id generator initialized fail!",logIndex,logFlag);
            return false;
        }

        isWorking = true;
        return true;
    }

    /**
     * 获取一个全局自增ID，logIndex使用
     *
     * @return long
     */
    public long getLogIndex() {
        if(!isWorking) {
            String logFlag = getClassName() + ".getLogIndex";
            // No log index is available in this method, since it is the one that produces them, so
            // the fixed LOG_INDEX_INIT marks the log line.
            logger.error("[lid:{}][{}] id generator is unworking!",UisConstants.LOG_INDEX_INIT,logFlag);
            // Callers must compare the result with ID_ERROR, because no exception is thrown.
            return UisConstants.ID_ERROR;
        }
        // Log indexes and identify IDs come from the same client but under different key names:
        // logKey here and identifyKey in getIdentifyId.
        return idGenClient.getId(logKey,serviceName);
    }

    /**
     * 获取一个全局自增ID，identifyid使用
     *
     * @return long
     */
    public long getIdentifyId(long logIndex) {
        if(!isWorking) {
            String logFlag = getClassName() + ".getID";
            logger.error("[lid:{}][{}] id generator is unworking!",logIndex,logFlag);
            return UisConstants.ID_ERROR;
        }
        return idGenClient.getId(identifyKey,serviceName);
    }

    /**
     * 断开连接
     */
    public void shutdown(long logIndex) {
        // The null check covers a shutdown before init got as far as building the client.
        if(idGenClient != null) {
            idGenClient.shutDown();
        }
    }
}
