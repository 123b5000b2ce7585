/*
 * Wraps one ReportClient that sends caller-tagged messages to a report server configured under
 * report.*. getInstance hands out one lazily created operator. init reads report.enable and, when
 * it is positive, validates host, port and timeout, builds the client and marks it working.
 * sendMsg drops a message with only a log line when reporting is off, the client is absent, or
 * caller or message is blank.
 */
package com.ralvalor.atp.uis.resource.manager;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.rc.start.ReportClient;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportOperator {
    private static Logger logger = LoggerFactory.getLogger(ReportOperator.class);

    private static ReportOperator instance;
    /**
     * Static, so the client lives with the class rather than with the single instance.
     */
    private static ReportClient reportClient;

    // 0:disabled  1:enabled
    private int   reportEnable;
    private String  reportHost;
    private int  reportPort;
    private int  reportTimeout;


    /**
     * Set only after the client's own init succeeds. Once true, later init calls return at once
     * without rereading config.
     */
    private static boolean isWorking = false;

    private String getClassName() {
        return "ReporterClient";
    }

    private ReportOperator(){
    }

    /**
     * Creates the operator on the first call and returns that same object on every later call.
     */
    public static ReportOperator getInstance(){
        if (instance == null) {
            instance = new ReportOperator();
        }
        return instance;
    }

    public boolean init(long logIndex, Config cfg){
        String logFlag = getClassName() + ".init";
        logger.info("[lid:{}][{}]  reportClient is uninitialized !", logIndex, logFlag);
        if (isWorking) return true;
        isWorking = false;

        // Disabled reporting still counts as a successful init: true is returned, isWorking stays
        // false and no client is built.
        reportEnable = cfg.getInt("report.enable");
        if (reportEnable <= 0) {//1:enable  0:disable
            logger.info("[lid:{}][{}] report client has disabled!", logIndex, logFlag);
            return true;
        }

        reportHost = cfg.getString("report.server.host");
        if(!CommonUtils.strIsValid(reportHost)){
            logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "report.server.host", reportHost);
            return false;
        }
        reportPort = cfg.getInt("report.server.port");
        if(!CommonUtils.portIsValid(reportPort)){
            logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "report.server.port", reportPort);
            return false;
        }
        reportTimeout = cfg.getInt("report.server.timeout");
        // A timeout of zero is accepted; only negative values fail.
        if( 0 > reportTimeout){
            logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "report.server.timeout", reportTimeout);
            return false;
        }
        // If the client's init fails, false is returned with isWorking still false, so a later
        // init call builds a new client.
        reportClient = new ReportClient(this.reportHost, this.reportPort, this.reportTimeout);
        if ( !reportClient.init() ){
            logger.error("[lid:{}][{}] reportClient client initialized fail! host:{}, port:{}", logIndex, logFlag, reportHost, reportPort);
            return false;
        }

        logger.info("[lid:{}][{}]  reportClient is initialized success!", logIndex, logFlag);
        isWorking = true;
        return true;
    }

    public void sendMsg(long logIndex, String caller, String msg) {
        String logFlag = getClassName() + ".sendMsg";

        // The enable flag is checked, but isWorking is not. If enabled but init failed, or init
        // never ran with reporting enabled, reportClient may be null, so that is checked too.
        if (reportEnable <= 0) {//1:enable  0:disable
            logger.info("[lid:{}][{}] report client has disabled!", logIndex, logFlag);
            return;
        }
        if (reportClient == null) {
            logger.error("[lid:{}][{}] reportClient is uninitialized!", logIndex, logFlag);
            return;
        }
        // Blank means null, empty or whitespace only, as StringUtils.isBlank defines it. Such
        // input is logged and dropped, and the caller gets no signal.
        if (StringUtils.isBlank(caller)) {
            logger.error("[lid:{}][{}] parameter! caller:{}", logIndex, logFlag, caller);
            return;
        }
        if (StringUtils.isBlank(msg)) {
            logger.error("[lid:{}][{}] parameter! msg:{}", logIndex, logFlag, msg);
            return;
        }

        reportClient.sendMsg(logIndex,caller,msg);
        logger.info("[lid:{}][{}] reportClient send Msg : {}",logIndex,logFlag,msg);
    }
}
