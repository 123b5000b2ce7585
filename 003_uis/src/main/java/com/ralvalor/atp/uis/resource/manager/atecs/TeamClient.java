/*
 * Provides one shared client for a remote team service reached over Thrift, with connections held
 * in an RpcPool. init reads pool limits and validation flags, then the service's enable flag,
 * host, port and mode; when the service is enabled, init builds an RpcClientFactory and the pool.
 * Each call checks the enable flag, borrows a connection through getServiceClient and makes one
 * TeamStub call tagged with caller name "UIS". A finally block returns the connection to the pool
 * while a MetricsTool timer measures the call. A disabled service, an unavailable connection and a
 * Thrift error all come back as null.
 */
package com.ralvalor.atp.uis.resource.manager.atecs;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.config.ConfigKeys;
import com.ralvalor.pushmanagerclient.rpcstubpool.RpcClient;
import com.ralvalor.atp.uis.resource.manager.atecs.pool.RpcClientFactory;
import com.ralvalor.atp.uis.resource.manager.atecs.pool.RpcPool;
import com.ralvalor.atp.uis.resource.manager.atecs.pool.RpcPoolConfig;
import com.ralvalor.atp.uis.resource.manager.atecs.thrift.TeamStub;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.rc.common.Utils;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResStr;

import org.apache.commons.lang3.StringUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamClient {
    private static final Logger logger = LoggerFactory.getLogger(TeamClient.class);

    /**
     * Stays null until init runs with the service enabled and gets as far as creating the pool.
     */
    private RpcPool<RpcClient<TeamStub.Client>> rpcstubpool = null;
    private static final TeamClient teamInstance = new TeamClient();
    private int teamEnable;  //队伍服务是否启用

    private TeamClient() {}

    public static TeamClient getInstance()
    {
        return teamInstance;
    }


    private String getClassName()
    {
        return "TeamClient";
    }


    /**
     * Pool settings are read before the enable check, so their keys are read even when the service
     * is off.
     */
    public boolean init(long logIndex,Config cfg) {
    	String logFlag = getClassName() + ".init";
        int maxActive = cfg.getInt("rpcstub.pool.maxActive");
        int maxIdle = cfg.getInt("rpcstub.pool.maxIdle");
        int maxWait = cfg.getInt("rpcstub.pool.maxwait");

        // Read through getInt and widened to long for the pool config.
        long minEvictableIdleTimeMillis = cfg.getInt("rpcstub.pool.minEvictableIdleTimeMillis");
        int socketTimeout = cfg.getInt("rpcstub.pool.Thrift.socketTimeout");
        // Each flag is true only when its value is exactly 1; 0, 2 or any other value leaves the
        // check off.
        boolean bTestWhileIdle = (cfg.getInt("rpcstub.pool.testWhileIdle") == 1) ? true : false;

        boolean bValidateObjOnBorrow = (cfg.getInt("rpcstub.pool.ValidateObjOnBorrow") == 1) ? true : false;
        boolean bValidateObjOnReturn = (cfg.getInt("rpcstub.pool.ValidateObjOnReturn") == 1) ? true : false;

        RpcPoolConfig<RpcClient<TeamStub.Client>> config = new RpcPoolConfig<RpcClient<TeamStub.Client>>();
        config.setMaxTotal(maxActive);

        config.setMaxIdle(maxIdle);
        config.setMaxWaitMillis(maxWait);
        config.setTestWhileIdle(bTestWhileIdle);
        config.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        config.setTestOnBorrow(bValidateObjOnBorrow);
        config.setTestOnReturn(bValidateObjOnReturn);

        // Stored in the field so every later call can test it; any value of 0 or less disables the
        // service.
        teamEnable = cfg.getInt(ConfigKeys.TEAM_ENABLE);
        String teamHost = cfg.getString(ConfigKeys.TEAM_HOST);
        int teamPort = cfg.getInt(ConfigKeys.TEAM_PORT);
        int teamMode = cfg.getInt(ConfigKeys.TEAM_MODE);

        logger.info("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}",
                logIndex, logFlag, teamHost, teamPort, teamMode);
        // A disabled service counts as a successful init but leaves rpcstubpool null; the query
        // methods and echo check teamEnable first for that reason.
        if(teamEnable <= 0){
            logger.info("[lid:{}][{}] teamClient has disabled!",logIndex, logFlag);
            return true;
        }

        // Host and port are checked only for an enabled service.
        if (!CommonUtils.strIsValid(teamHost) || !CommonUtils.portIsValid(teamPort))
        {
            logger.error("[lid:{}][{}] parameter error!host:{}, port:{}",
                    logIndex, logFlag, teamHost, teamPort);
            return false;
        }


        RpcClientFactory rpcfactory =
                new RpcClientFactory(teamHost, teamPort, teamMode, socketTimeout);
        rpcstubpool = new RpcPool<RpcClient<TeamStub.Client>>();

        // A failed pool init is logged at warn level and reported as false, while rpcstubpool
        // stays set to that pool.
        if( !rpcstubpool.init(config, rpcfactory) )
        {
            logger.warn("[lid:{}][{}] rpcpool init failed!", logIndex, logFlag);
            return false;
        }


        logger.info("[lid:{}][{}] TeamClient init success!", logIndex, logFlag);
        return true;
    }

    /**
     * The connection stays borrowed when it is returned; callers hand it back to the pool in
     * their own finally. Any change to pool ownership must keep borrow and return matched.
     */
    public RpcClient<TeamStub.Client> getServiceClient(long logIndex)
    {
        // Returns null instead of throwing when no connection can be had, and every caller tests
        // for that.
        String logFlag = getClassName() + ".getServiceClient";

        RpcClient<TeamStub.Client> rpcconnect = null;

        try
        {
            // When rpcstubpool is null, the NullPointerException is caught here.
            rpcconnect = rpcstubpool.getResource();
        }
        catch( Exception e )
        {
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, e);
            return null;
        }

        return rpcconnect;
    }

    /**
     * Checks teamEnable first, like the query methods, so a disabled service never reaches a null pool.
     */
    public ResStr echo(long logIndex, String srcStr) {
        String logFlag = getClassName() + ".echo";
        logger.debug("[lid:{}][{}] srcStr:{}", logIndex, logFlag, srcStr);

        if(teamEnable <= 0){
            logger.info("[lid:{}][{}] teamClient has disabled!",logIndex, logFlag);
            return null;
        }

        RpcClient<TeamStub.Client> ci = null;


        // The timer starts before the borrow, so the measured time includes any wait for a pooled
        // connection.
        MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(TeamStub.class, logFlag);
        try {
            ci = getServiceClient(logIndex);
            if (ci == null) {
                logger.warn("[lid:{}][{}] cannot get Team Client", logIndex, logFlag);
                return null;
            }
            // Every echo sends the caller name "UIS" and a null final argument.
            return ci.getClient().echo(logIndex, "UIS", srcStr, null);
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, e);
            return null;
        } finally {
            // Runs on every path, early returns and TException included, so each call records its
            // timing and hands the connection back.
            mTimer.stop();
            logger.debug("return resource: teamClient...");
            assert rpcstubpool != null;
            rpcstubpool.returnResource(ci);
        }
    }



    /**
     * A blank account is rejected before a timer starts or a connection is borrowed.
     */
    public ResListStr queryTeamsByUserId(long logIndex, String account, String ext) {
        String logFlag = getClassName() + ".queryTeamsByUserId";
        logger.debug("[lid:{}][{}] queryTeamsByUserId, account:{}", logIndex, logFlag, account);

        if(teamEnable <= 0){
            logger.info("[lid:{}][{}] teamClient has disabled!",logIndex, logFlag);
            return null;
        }

        if (StringUtils.isBlank(account))
        {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return null;
        }

        RpcClient<TeamStub.Client> ci = null;


        MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(TeamStub.class, logFlag);
        try {
            ci = getServiceClient(logIndex);
            if (ci == null) {
                logger.warn("[lid:{}][{}] cannot get Team Client", logIndex, logFlag);
                return null;
            }
            // ext is passed through unchanged as the last argument.
            return ci.getClient().queryTeamsByUserId(logIndex, "UIS", account, ext);
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, e);
            return null;
        } finally {
            mTimer.stop();
            logger.debug("return resource: teamClient...");
            assert rpcstubpool != null;
            rpcstubpool.returnResource(ci);
        }
    }

    /**
     * Follows the same flow as queryTeamsByUserId.
     */
    public ResStr queryTeamNumByManager(long logIndex, String account, String ext) {
        String logFlag = getClassName() + ".queryTeamNumByManager";
        logger.debug("[lid:{}][{}] queryTeamNumByManager, account:{}", logIndex, logFlag, account);

        if(teamEnable <= 0){
            logger.info("[lid:{}][{}] teamClient has disabled!",logIndex, logFlag);
            return null;
        }

        if (StringUtils.isBlank(account))
        {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return null;
        }

        RpcClient<TeamStub.Client> ci = null;


        MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(TeamStub.class, logFlag);
        try {
            ci = getServiceClient(logIndex);

            if (ci == null) {
                logger.warn("[lid:{}][{}] cannot get Team Client", logIndex, logFlag);
                return null;
            }
            return ci.getClient().queryTeamNumByManager(logIndex, "UIS", account, ext);
        } catch (TException e) {
            // Unlike the other methods, which pass the exception object to the logger, this one
            // logs Utils.getStackTrace(e).
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return null;
        } finally {
            mTimer.stop();
            logger.debug("return resource: teamClient...");
            assert rpcstubpool != null;
            rpcstubpool.returnResource(ci);
        }
    }

}
