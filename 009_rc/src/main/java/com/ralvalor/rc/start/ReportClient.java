/*
 * Calls a remote report service over Thrift through a pool of reusable client stubs. A constructor
 * stores host, port, timeout, server mode and pool settings. init must then run to create
 * RpcStubReportFactory and RpcStubPool, because every query method uses rpcstubpool without a null
 * check. Each query borrows a stub via getServiceClient and makes one remote call. It hands the
 * stub back with returnResource after a reply, or with returnBrokenResource after a TException.
 * Failures map to ERR_VALUE for sendMsg and to null for the two queries.
 */
package com.ralvalor.rc.start;

import static com.ralvalor.rc.common.DefaultValues.ERR_VALUE;
import static com.ralvalor.rc.common.ReturnValues.RS_SUCCESS;

import com.ralvalor.rc.common.Utils;
import com.ralvalor.rc.rpcstubpool.RpcStubReportFactory;
import com.ralvalor.rc.stub.ReportServerStub;
import com.ralvalor.rpcstubpool.RpcClientInfo;
import com.ralvalor.rpcstubpool.RpcStubPool;
import com.ralvalor.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.thrift.datatype.ResInt;
import com.ralvalor.thrift.datatype.ResListAccountLoginInfo;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportClient {
    private String getClassName() {return "ReportClient";}
    private static Logger logger = LoggerFactory.getLogger(ReportClient.class);
    private RpcStubReportFactory rpcfactory = null;
    private RpcStubPool<RpcClientInfo<ReportServerStub.Client>> rpcstubpool = null;
    private RpcStubPoolConfig config = new RpcStubPoolConfig();
    /**
     * Both constructors overwrite this, so 2000 never reaches the factory.
     */
    private int timeout = 2000;
    /**
     * Only the three-argument constructor keeps this value; 3 equals
     * DefaultValues.SERVER_MODE_THREADEDSELECTOR.
     */
    private int serverMode = 3;

    private String sHost = "";
    private int sPort = -1;

    /**
     * Static, so it is shared by all instances. init logs it with getAndDecrement and then reads
     * it, so a first init logs 0 and passes -1 to the pool. The query methods use their own
     * logIndex argument instead.
     */
    public static AtomicLong logIndex = new AtomicLong(0);


    /**
     * Fills this instance's own config with fixed pool settings: at most 100 active and 100 idle
     * stubs, a borrow wait of 3000, and idle eviction after 60*60*1000 = 3,600,000 ms, one hour.
     * Stubs are tested only on borrow.
     */
    public ReportClient(String serverHost, int serverPort, int timeout) {
        this.sHost = serverHost;
        this.sPort = serverPort;
        this.timeout = timeout;

        //set stubpool default configs
        config.setMaxActive(100);
        config.setMaxIdle(100);
        config.setMaxWait(3000);
        config.setTestWhileIdle(false);
        config.setMinEvictableIdleTimeMillis(60*60*1000);
        config.setTestOnBorrow(true);
        config.setTestOnReturn(false);
    }


    /**
     * Uses the caller's config object as given, with none of the defaults set by the other
     * constructor; serverMode is passed on to RpcStubReportFactory in init.
     */
    public ReportClient(String serverHost, int serverPort,
                                        int serverMode, RpcStubPoolConfig config, int timeout) {
        this.timeout = timeout;
        this.config = config;
        this.serverMode = serverMode;

        this.sHost = serverHost;
        this.sPort = serverPort;
    }

    /**
     * Creates a new factory and pool on every call and assigns both fields before checking the
     * result. Returns false, with a warning, when the pool's own init fails.
     */
    public boolean init() {
        String logFlag = getClassName() + ".init";
        logger.info("[lid:{}][{}] serverHost:{}, serverPort:{}, serverMode:{}", 
                logIndex.getAndDecrement(), logFlag, sHost, sPort, serverMode);

        rpcfactory = new RpcStubReportFactory(sHost, sPort, serverMode, timeout);
        rpcstubpool = new RpcStubPool<RpcClientInfo<ReportServerStub.Client>>();
        if (!rpcstubpool.init(logIndex.get(), config, rpcfactory)) {
            logger.warn("[lid:{}][{}] rpcpool init failed!", logIndex, logFlag);
            return false;
        }

        return true;
    }

    /**
     * Borrows one stub from the pool. Any exception is logged and becomes a null return, which
     * each query method checks before calling the server. The logIndex parameter shadows the
     * static counter.
     */
    public RpcClientInfo<ReportServerStub.Client> getServiceClient(long logIndex) {
        String logFlag = getClassName() + ".getServiceClient";

        RpcClientInfo<ReportServerStub.Client> rpcconnect = null;
        try {
            rpcconnect = rpcstubpool.getResource(logIndex);
            return rpcconnect;
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag,
                    Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, rpcconnect);
        }

        return null;
    }

    /**
     * Returns res.value whether or not res equals RS_SUCCESS. Only a missing stub or a TException
     * yields ERR_VALUE (-1), so a server value of -1 cannot be told apart from those cases.
     */
    public int sendMsg(long logIndex, String caller, String msg) {
        String logFlag = getClassName() + ".sendMsg";
        logger.info("[lid:{}][{}] caller:{}, msg:{}", logIndex, logFlag, caller, msg);
        RpcClientInfo<ReportServerStub.Client> ci = null;
        try {
            ci = getServiceClient(logIndex);
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get ReportServer Client", logIndex, logFlag,
                        ERR_VALUE);
                return ERR_VALUE;
            }

            ResInt res = ci.getClient().sendMsg(logIndex, caller, msg, null);
            // The success flag changes only the log message, not what is returned.
            if (res.res == RS_SUCCESS) {
                logger.info("[lid:{}][{}] send msg success! result:{}, value:{}", logIndex, logFlag,
                        res.res, res.value);
            } else {
                logger.info("[lid:{}][{}] send msg fail! result:{}, value:{}", logIndex, logFlag,
                        res.res, res.value);
            }
            // Reached only after a reply was read, so the stub goes back as healthy; the catch
            // path marks it broken instead.
            rpcstubpool.returnResource(logIndex, ci);
            return res.value;
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag,
                    Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, ci);
        }

        return ERR_VALUE;
    }

    /**
     * Follows the same borrow, call and return steps as sendMsg. Returns the server's string even
     * when res is not RS_SUCCESS, and null when no stub is available or a TException occurs.
     */
    public String queryVersionByAccount(long logIndex, String caller, String account) {
        String logFlag = getClassName() + ".queryVersionByAccount";
        logger.info("[lid:{}][{}] caller:{}, account:{}", logIndex, logFlag, caller, account);
        RpcClientInfo<ReportServerStub.Client> ci = null;
        try {
            ci = getServiceClient(logIndex);
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get ReportServer Client", logIndex, logFlag,
                        ERR_VALUE);
                return null;
            }

            ResStr res = ci.getClient().queryVersionByAccount(logIndex, caller, account, null);
            if (res.res == RS_SUCCESS) {
                logger.info("[lid:{}][{}] query version success! result:{}, value:{}", logIndex, logFlag,
                        res.res, res.value);
            } else {
                logger.info("[lid:{}][{}] query version fail! result:{}, value:{}", logIndex, logFlag,
                        res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, ci);
            return res.value;
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag,
                    Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, ci);
        }

        return null;
    }

    /**
     * Unlike the other two queries, this one also returns null when res is not RS_SUCCESS. Null
     * can therefore mean no stub, a TException or a failed result, while a successful reply with
     * no records yields an empty list.
     */
    public List<AccountLoginInfo> queryLoginInfoByAccount(long logIndex, String caller,
                                                          String account, int time) {
        String logFlag = getClassName() + ".queryLoginInfoByAccount";
        logger.info("[lid:{}][{}] caller:{}, account:{}, time:{}", logIndex, logFlag, caller, account, time);
        RpcClientInfo<ReportServerStub.Client> ci = null;
        try {
            ci = getServiceClient(logIndex);
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get ReportServer Client", logIndex, logFlag,
                        ERR_VALUE);
                return null;
            }

            // Stays null unless the reply reports RS_SUCCESS.
            List<AccountLoginInfo> result = null;
            ResListAccountLoginInfo res = ci.getClient().queryLoginInfoByAccount(logIndex, caller,
                    account, time, null);
            if (res.res == RS_SUCCESS) {
                result = new ArrayList<AccountLoginInfo>();
                logger.info("[lid:{}][{}] query login info success! result:{}, value:{}", logIndex, logFlag,
                        res.res, res.value);
                // Copies each Thrift record into a new AccountLoginInfo at the same index, field
                // by field across all sixteen fields. For example, a reply with 3 records gives a
                // 3-element list in the server's order.
                for (int i = 0; i < res.value.size(); i++) {
                    result.add(new AccountLoginInfo());
                    result.get(i).setId(res.value.get(i).getId());
                    result.get(i).setAccount(res.value.get(i).getAccount());
                    result.get(i).setLoginAccount(res.value.get(i).getLoginAccount());
                    result.get(i).setAccountType(res.value.get(i).getAccountType());
                    result.get(i).setClientType(res.value.get(i).getClientType());
                    result.get(i).setLoginType(res.value.get(i).getLoginType());
                    result.get(i).setClientModel(res.value.get(i).getClientModel());
                    result.get(i).setOsName(res.value.get(i).getOsName());
                    result.get(i).setOsVersion(res.value.get(i).getOsVersion());
                    result.get(i).setClientVersion(res.value.get(i).getClientVersion());
                    result.get(i).setResource(res.value.get(i).getResource());
                    result.get(i).setPnToken(res.value.get(i).getPnToken());
                    result.get(i).setTicket(res.value.get(i).getTicket());
                    result.get(i).setCardNo(res.value.get(i).getCardNo());
                    result.get(i).setSn(res.value.get(i).getSn());
                    result.get(i).setLoginTime(res.value.get(i).getLoginTime());
                }
            } else {
                logger.info("[lid:{}][{}] query login info fail! result:{}, value:{}", logIndex, logFlag,
                        res.res, res.value);
            }
            // The stub is returned before the result is handed back, on both the success and the
            // failure branch.
            rpcstubpool.returnResource(logIndex, ci);
            return result;
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag,
                    Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, ci);
        }

        return null;
    }

}
