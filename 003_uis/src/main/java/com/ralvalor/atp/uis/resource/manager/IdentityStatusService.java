/*
 * Looks up account status at an identity status service, either by phone number or by user ID,
 * optionally with a tenant source code. init reads host, port, app ID and secret from Config and
 * builds the IdentityStatusClient. Every lookup goes through that client and passes the app ID and
 * secret on each call, so init must have returned true before any lookup. The phone lookups
 * normalize the number first, and the list-based lookups send a one-element list and accept the
 * first entry's status only when its identity echoes the input. Results are a status, null when
 * nothing matched, or a fixed code when the client returns null.
 */
package com.ralvalor.atp.uis.resource.manager;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.identity.bean.IdentityVerifyBean;
import com.ralvalor.identity.bean.UserValidBean;
import com.ralvalor.identity.bean.UserValidParam;
import com.ralvalor.identity.client.IdentityStatusClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentityStatusService {

    private static Logger logger = LoggerFactory.getLogger(IdentityStatusService.class);

    /**
     * Becomes true only after every config value has passed and the client has been built.
     */
    private boolean isWorking = false;

    private String identityHost;

    private int identityPort;

    private String appid;

    /**
     * Sent together with appid on every lookup call; it must be non-blank for init to succeed.
     */
    private String scret;

    /**
     * Fixed at 5000 and shared by all instances; init writes it into its success log line.
     */
    private static int timeOut = 5000;

    //账号状态接口配置

    private IdentityStatusClient identityStatusClient;



    private String getClassName() {
        return "IdentityStatusService";
    }

    public boolean init(long logIndex, Config cfg) {

        String logFlag = getClassName() + ".init";
        logger.info("[lid:{}][{}]  IdentityStatusService is uninitialized !",logIndex,logFlag);

        // After a successful init, a repeat call returns true without doing anything. The
        // "uninitialized" log line above is still written on every call, including these.
        if (isWorking) {
            return true;
        }

        isWorking = false;

        // Host and port are checked with CommonUtils, while the app ID and secret below only need
        // to be non-blank under StringUtils.isBlank. Each failure returns false and leaves
        // isWorking false.
        identityHost = cfg.getString("identitystatus.server.host");
        if (CommonUtils.strIsValid(identityHost) == false) {
            logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag,
                    "identitystatus.server.host", identityHost);
            return false;
        }

        identityPort = cfg.getInt("identitystatus.server.port");
        if (CommonUtils.portIsValid(identityPort) == false) {
            logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag,
                    "identitystatus.server.port", identityPort);
            return false;
        }

        appid = cfg.getString("identitystatus.grant.appid");
        if (StringUtils.isBlank(appid)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid", logIndex, logFlag,
                    "identitystatus.grant.appid");
            return false;
        }

        scret = cfg.getString("identitystatus.grant.secret");
        if (StringUtils.isBlank(scret)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid", logIndex, logFlag,
                    "identitystatus.grant.secret");
            return false;
        }

        // Only host and port go to the client constructor; the credentials are passed with each
        // request instead.
        identityStatusClient = new IdentityStatusClient(identityHost, identityPort);

        logger.info("[lid:{}][{}]  IdentityStatusOperator is initialized success! identityHost:{}, identityPort:{}, timeOut:{}",logIndex,logFlag,identityHost,identityPort,timeOut);

        isWorking = true;
        return true;
    }
    /**
     * 获取用户账号状态
     * @param logIndex 日志ID
     * @param phoneNumber 手机号（需要关联查询的手机号码）
     * @return 账号状态
     */
    public Integer getAccountEffectiveStatus(long logIndex,String phoneNumber){
        String logFlag = getClassName() + ".getAccountEffectiveStatus";
        logger.info("[lid:{}][{}]  IdentityStatusService getAccountEffectiveStatus ! phoneNumber:{}",logIndex,logFlag,phoneNumber);
        Integer status = null;
        List<String> identityList = new ArrayList<String>();
        // Precondition: phoneNumber is non-null. Normalization strips a leading +86 and then every
        // hyphen. For example, "+86-138-0000-0000" becomes "-138-0000-0000" and then
        // "13800000000", while a number without +86 only loses its hyphens.
        if(phoneNumber.startsWith("+86")){
            phoneNumber = phoneNumber.substring(3);
        }
        phoneNumber = phoneNumber.replace("-","");
        logger.info("[lid:{}][{}]  IdentityStatusService user phoneNumber:{} !",logIndex,logFlag,phoneNumber);
        identityList.add(phoneNumber);
        // The service takes a list, but only the one normalized number is sent.
        ArrayList<IdentityVerifyBean> statusResult = identityStatusClient.identityVerify(appid, scret, identityList);
        // A null response is mapped to the default status 1, unlike the user ID lookups below,
        // which return -1 in the same case.
        if (null == statusResult) {
            logger.error("[lid:{}][{}] getAccountEffectiveStatus result is null, phoneNumber:{}, statusResult:{}",logIndex,logFlag, phoneNumber,statusResult);
            //默认状态
            return 1;
        }
        logger.info("[lid:{}][{}]  IdentityStatusService.getAccountEffectiveStatus statusResult:{},identity:{},phoneNumber:{}",logIndex,logFlag,statusResult,statusResult.get(0).getIdentity(),phoneNumber);
        // The first entry's status is used only if its identity equals the normalized number; for
        // input "+86-138-0000-0000" that identity must be "13800000000". A mismatch or a blank
        // number leaves status null.
        if (StringUtils.isNotBlank(phoneNumber) && phoneNumber.equals(statusResult.get(0).getIdentity())) {
            status = statusResult.get(0).getStatus();
            logger.info("[lid:{}][{}]  IdentityStatusService.getAccountEffectiveStatus result status:{}",logIndex,logFlag,status);
        }
        return status;
    }
    /**
     * 获取用户多租户的账号状态
     * @param phoneNumber 手机号
     * @param sourceCode 租户号
     * @return 账号状态
     */
    public Integer getAccountEffectiveSourceStatus(long logIndex,String phoneNumber,String sourceCode){
        String logFlag = getClassName() + ".getAccountEffectiveSourceStatus";
        logger.info("[lid:{}][{}]  IdentityStatusService getAccountEffectiveSourceStatus ! phoneNumber:{}, sourceCode:{}",logIndex,logFlag,phoneNumber,sourceCode);
        Integer status = null;
        List<String> identityList = new ArrayList<String>();
        // Same normalization as getAccountEffectiveStatus; the only difference is that sourceCode
        // is passed through to the four-argument identityVerify.
        if(phoneNumber.startsWith("+86")){
            phoneNumber = phoneNumber.substring(3);
        }
        phoneNumber = phoneNumber.replace("-","");
        logger.info("[lid:{}][{}]  IdentityStatusService user phoneNumber:{} !",logIndex,logFlag,phoneNumber);
        identityList.add(phoneNumber);
        ArrayList<IdentityVerifyBean> statusResult = identityStatusClient.identityVerify(appid, scret,sourceCode, identityList);
        // A null response again falls back to the default status 1.
        if (null == statusResult) {
            logger.error("[lid:{}][{}] getAccountEffectiveSourceStatus result is null, phoneNumber:{}, statusResult:{}",logIndex,logFlag, phoneNumber,statusResult);
            //默认状态
            return 1;
        }
        logger.info("[lid:{}][{}]  IdentityStatusService.getAccountEffectiveSourceStatus statusResult:{},identity:{},phoneNumber:{}",logIndex,logFlag,statusResult,statusResult.get(0).getIdentity(),phoneNumber);
        if (StringUtils.isNotBlank(phoneNumber) && phoneNumber.equals(statusResult.get(0).getIdentity())) {
            status = statusResult.get(0).getStatus();
            logger.info("[lid:{}][{}]  IdentityStatusService.getAccountEffectiveSourceStatus result status:{}",logIndex,logFlag,status);
        }
        return status;
    }

    /**
     * 获取用户多租户的账号有效状态
     * @param userId UIS用户ID
     * @param sourceCode 租户号
     * @return 账号状态
     */
    public Integer getEffectiveSourceStatusByUserId(long logIndex,Long userId,String sourceCode){

        String logFlag = getClassName() + ".getEffectiveSourceStatusByUserId";
        logger.info("[lid:{}][{}]  IdentityStatusService getEffectiveSourceStatusByUserId ! userId:{}, sourceCode:{}",logIndex,logFlag,userId,sourceCode);

        Integer status = null;

        // A null userId returns null before any remote call is made.
        if(null == userId){
            return null;
        }

        List<Long> identityList = new ArrayList<Long>();
        identityList.add(userId);
        // Looks up by numeric user ID through personIdVerify, passing the tenant sourceCode along
        // with the credentials.
        ArrayList<IdentityVerifyBean> statusResult = identityStatusClient.personIdVerify(appid,scret,sourceCode,identityList);
        if (null == statusResult) {
            logger.error("[lid:{}][{}] getEffectiveSourceStatusByUserId result is null, userId:{}, statusResult:{}",logIndex,logFlag,userId,statusResult);
            // A null response gives -1 here, not the 1 used by the phone lookups.
            return -1;
        }
        logger.info("[lid:{}][{}]  IdentityStatusService.getEffectiveSourceStatusByUserId statusResult:{} ,identity:{},userId:{}",logIndex,logFlag, JSONObject.toJSONString(statusResult),statusResult.get(0).getIdentity(),userId);
        // The returned identity is a string, so the ID is compared as its decimal text: userId
        // 12345 matches only the identity "12345".
        if (userId.toString().equals(statusResult.get(0).getIdentity())) {
            status = statusResult.get(0).getStatus();
            logger.info("[lid:{}][{}]  IdentityStatusService.getEffectiveSourceStatusByUserId result status:{}",logIndex,logFlag,status);
        }
        return status;
    }
    /**
     * 获取用户多租户的账号有效状态
     * @param userId UIS用户ID
     * @param sourceCode 租户号
     * @return 账号状态
     */
    public Integer getEffectiveSourceStatusByUserIdFJDX(long logIndex,long userId,String sourceCode){

        String logFlag = getClassName() + ".getEffectiveSourceStatusByUserIdFJDX";
        logger.info("[lid:{}][{}]  IdentityStatusService getEffectiveSourceStatusByUserIdFJDX ! userId:{}, sourceCode:{}",logIndex,logFlag,userId,sourceCode);

        Integer status = null;

        // The primitive long cannot be null, so a userId of 0 stands for no user and returns null
        // without a remote call.
        if(0 == userId){
            return null;
        }
        //封装对象
        UserValidParam validParam = new UserValidParam();
        // Unlike the list lookups, the credentials, user ID and sourceCode travel together in one
        // UserValidParam, and a single bean comes back.
        validParam.setAppId(appid);
        validParam.setAppSecret(scret);
        validParam.setPersonId(userId);
        validParam.setSourceCode(sourceCode);

        UserValidBean validBeanResult = identityStatusClient.validByPersonId(validParam);
        if (null == validBeanResult) {
            logger.error("[lid:{}][{}] getEffectiveSourceStatusByUserIdFJDX result is null, userId:{}, statusResult:{}",logIndex,logFlag,userId,validBeanResult);
            // A null response gives -1, matching getEffectiveSourceStatusByUserId.
            return -1;
        }
        logger.info("[lid:{}][{}]  IdentityStatusService.getEffectiveSourceStatusByUserIdFJDX statusResult:{} ,identity:{},userId:{}",logIndex,logFlag, JSONObject.toJSONString(validBeanResult),validBeanResult.getPersonId(),userId);
        // The status is returned without comparing getPersonId to userId; the person ID is only
        // written to the log.
        status = validBeanResult.getStatus();
        return status;
    }
}
