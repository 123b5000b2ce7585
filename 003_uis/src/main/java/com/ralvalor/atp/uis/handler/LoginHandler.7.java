package com.ralvalor.atp.uis.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.NewTicketInfoBean;
import com.ralvalor.atp.uis.basic.req.pojo.AccountLoginReq;
import com.ralvalor.atp.uis.basic.req.pojo.QrcodeLoginReq;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.starter.Starter;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.safecenter.uas.token.bean.PayloadInfo;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginHandler {

    private static Logger logger = LoggerFactory.getLogger(LoginHandler.class);
    
    private ResourceManageCenter rmc;
    private String PN_TOPIC_FRAME;
    private String PN_MSG_FORCE_CLEARDATA;
    private String PN_VERSION;

    @Deprecated
    public ResStr refreshTicket(long logIndex,String ticket) {
        String logFlag = getClassName() +".refreshTicket";
        ResStr res = new ResStr(RPCReturnValues.SUCCESS,null,null);
        LoginCacheBean cache = rmc.getTicketOperator().getLoginInfoByTicket(logIndex,ticket);
        if(cache==null || cache.getClientType()!=99){
            logger.error("[lid:{}][{}] ticket error");
            res.res = 40035;
            return res;
        }
        boolean success = rmc.getTicketOperator().refreshTicket(logIndex,ticket);
        if(!success){
            logger.warn("[lid:{}][{}] ticket refresh is fail! ticket:{} ",logIndex,logFlag,ticket);
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }
        return res;
    }

    @Deprecated
    private boolean checkTicket(long logIndex,String jsonStr) {
        String logFlag = getClassName() +".checkTicket";
        try{
            JSONObject jo = CommonUtils.str2Json(logIndex,jsonStr);
            String ticket = "ticket";
            if(jo!=null &&jo.get(ticket)!=null && !"".equals(jo.get(ticket))){
                return false;
            }
            logger.error("[lid:{}][{}] checkTicket fail,ticket is not find",logIndex,logFlag,jsonStr);
            return true;
        }catch(Exception ex){
            logger.error("[lid:{}][{}] checkTicket fail",logIndex,logFlag,jsonStr,ex);
            return true;
        }
    }

    public ResStr accreditCodeLogin(long logIndex,String accreditCode,String cardNo,String sn,AccountLoginReq req,String ext){
        String logFlag = getClassName() +".accreditCodeLogin";
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT,null,null);
        // 1. 从ecss获取授权码绑定信息
        PayloadInfo payloadInfo = rmc.getEcssSyncOperator().getTokenByAccreditCode(logIndex,accreditCode);
        if(payloadInfo == null){
            logger.error("[lid:{}][{}] get token by accreditCode fail",logIndex,logFlag);
            res.res = 41022;
            res.value = "accreditCode invalid!";
            return res;
        }

        // 2.校验SN
        if(StringUtils.isBlank(payloadInfo.getSn())|| !payloadInfo.getSn().equals(sn)){
            logger.error("[lid:{}][{}] sn validate fail, uas sn:{}, client sn:{}",logIndex,logFlag,payloadInfo.getSn(),sn);
            res.res = 41023;
            res.value = "sn invalid!";
            return res;
        }

        // 3. 从ecss获取sn绑定的账号
        String sysAccount = rmc.getEcssSyncOperator().getAccountBySN(logIndex,sn);
        if(StringUtils.isBlank(sysAccount)){
            logger.error("[lid:{}][{}] get sysAccount by sn fail, sn:{}",logIndex,logFlag,sn);
            res.res = 41019;
            res.value = "accout is not exists!";
            return res;
        }
        // 4. 模拟登陆
        // 4.1 查询账号信息
        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex,sysAccount);
        logger.debug("[lid:{}][{}] account info : {}",logIndex,logFlag,accountInfo);
        if(accountInfo == null){
            logger.error("[lid:{}][{}] cann't get information with system account:{}",logIndex,logFlag,sysAccount);
            res.res = 41019;
            res.value = "accout is not exists!";
            return res;
        }
        if(!accountStatusIsValid(res,accountInfo.getStatus())){
            logger.warn("[lid:{}][{}] account status is in exception status! current system account:{}， status：{}",logIndex,logFlag,sysAccount,accountInfo.getStatus());
            return res;
        }

        NewTicketInfoBean ticket = handleLoginTicket(logIndex,accountInfo,cardNo,sn,req);
        if(null==ticket || StringUtils.isBlank(ticket.getNewTicket())){
            logger.error("[lid:{}][{}] Ticket error! current system account:{}",logIndex,logFlag,sysAccount);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "Ticket error!";
            return res;
        }
        // 4.2 更新账号信息
        if(accountInfo.getStatus() == AccountStatus.REGISTER){   // 首次登陆
            // 更新设备信息
            if(!rmc.getAccountDeviceInfoOperator().updateDeviceInfo(logIndex,cardNo,sn,req.getClientModel())){
                logger.error("[lid:{}][{}] update device info fail",logIndex,logFlag);
            }
            // 更新账号状态
            if(!rmc.getAccountDeviceInfoOperator().updateAccountStatus(logIndex,sysAccount,AccountStatus.NORMAL.value)){
                logger.error("[lid:{}][{}] update account status fail",logIndex,logFlag);
            }
        }

        String companyCode = rmc.getContactService().getCompanyCode(logIndex,sysAccount);
        String thridAccount = rmc.getAccountDeviceInfoOperator().queryEcssAccountByAccount(logIndex,"ecss",sysAccount);
        JSONObject accountJson = accountInfo.outUsedInfo();
        accountJson.put("companyCode",companyCode);
        accountJson.put("uid",thridAccount);

        JSONObject info = new JSONObject();
        info.put("userInfo",accountJson);
        info.put("ticket",ticket.getNewTicket());
        info.put("ticketCreateTime",ticket.getCreateTime());
        info.put("ticketVaildExpireTime",ticket.getVaildExpireTime());
        JSONObject resJson = new JSONObject();
        resJson.put("resultStatus",0);
        resJson.put("info",info);
        //上报
        JSONObject msg = rmc.getAccountDeviceInfoOperator().buildAccreditLoginReportMessage(logIndex,sysAccount,req,cardNo,sn,ticket.getNewTicket());
        rmc.getReporterClient().sendMsg(logIndex,Starter.getMyName(), msg.toJSONString());
        res.res = RPCReturnValues.SUCCESS;
        res.value = JSONObject.toJSONString(resJson,SerializerFeature.WriteMapNullValue);
        return res;
    }

    public ResStr clearAccountInfo(long logIndex, ResourceManageCenter rmc, String account, int deviceType, String ext) {
        String logFlag = getClassName() +".clearAccountInfo";
        boolean flag = false;
        try {
            String localTicket = rmc.getTicketOperator().getCachedTicketByClientType(logIndex, account, deviceType);
            if (StringUtils.isNotBlank(localTicket)) {
                LoginCacheBean loginCacheBean = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, localTicket);
                if (null != loginCacheBean) {
                    List<String> dstUsers = new ArrayList<String>();
                    dstUsers.add(loginCacheBean.getPnToken() + PN_TOPIC_FRAME);
                    //推送强制清除数据消息
                    flag = rmc.getXpushClient().sendMsg(logIndex,PN_MSG_FORCE_CLEARDATA,false,dstUsers);
                    if(!flag){
                        logger.error("[lid:{}][{}]push message fail! dst user:{}, message:{}",
                                logIndex,logFlag,loginCacheBean.getPnToken() + PN_TOPIC_FRAME,PN_MSG_FORCE_CLEARDATA);
                    }else{
                        logger.info("[lid:{}][{}]loginTicket: notify has been sent, topic={}",
                                logIndex,logFlag,loginCacheBean.getPnToken() + PN_TOPIC_FRAME);
                    }
                    if (PN_VERSION.equalsIgnoreCase("2")) {//利用新版推送接口下发通知
                        List<String> devType = new ArrayList<String>();
                        devType.add(rmc.getXpushClient().clientTypeChange(deviceType));
                        flag = rmc.getXpushClient().sendAMsgByUser(logIndex, account, PN_MSG_FORCE_CLEARDATA, false, devType, PN_TOPIC_FRAME);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    ,logIndex,logFlag, BasicException.getStackTrace(e));
            flag = false;
        }
        Map<String, Object> res = new HashMap<String, Object>(4);
        res.put("flag", flag ? 1 : 0);
        return new ResStr(RPCReturnValues.SUCCESS, JSON.toJSONString(res), null);
    }

    public ResStr qrcodeLogin(long logIndex,String authorizeid,QrcodeLoginReq req){
        String logFlag = getClassName() +".qrcodeLogin";
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT,null,null);
        String sysAccount = req.getAccount();
        String cardNo = req.getCardNo();
        String sn = req.getSn();
        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex,req.getAccount());
        logger.info("[lid:{}][{}] AccountInfoBean : {}",logIndex,logFlag,accountInfo);

        if(accountInfo == null){
            res.res = 41019;
            res.value = null;
            logger.error("[lid:{}][{}] cann't get information with system account:{}",logIndex,logFlag,sysAccount);
            return res;
        }
        // 账号状态校验
        if(!accountStatusIsValid(res,accountInfo.getStatus())){
            logger.warn("[lid:{}][{}] account status is in exception status! current system account:{}， status：{}",logIndex,logFlag,sysAccount,accountInfo.getStatus());
            return res;
        }
        String companyCode = rmc.getContactService().getCompanyCode(logIndex,accountInfo.getAccount());
        logger.info("[lid:{}][{}]  get company code :{} for system account:{}",logIndex,logFlag,companyCode,sysAccount);
        ResListStr teams = rmc.getTeamClient().queryTeamsByUserId(logIndex,sysAccount,null);
        logger.info("[lid:{}][{}]  get team info:{} for system account:{}",logIndex,logFlag,teams,sysAccount);
        //检查卡号与系统账号是否存在绑定关系
        if(!checkCardNoAndAccount(logIndex, accountInfo,cardNo,sn,req,res)) {
            logger.warn("[lid:{}][{}] Account and card number have no relationship! sysAccount:{}" ,logIndex ,logFlag,sysAccount);
            if (res.getRes() != 2) {
                return res;
            }
            //更新二维码授权状态
            return rmc.getQrcodeLoginOperator().saveAuthStatus(logIndex, authorizeid, "1");
        }


        NewTicketInfoBean ticket = handleLoginTicket(logIndex,accountInfo,cardNo,sn,req);
        if(null==ticket || StringUtils.isBlank(ticket.getNewTicket())){
            logger.error("[lid:{}][{}] Ticket error! current system account:{}",logIndex,logFlag,sysAccount);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "Ticket error!";
            //删除登陆失败次数
            removeLoginFailTimes(logIndex,sysAccount);
            return res;
        }
        boolean saveFlag = rmc.getAccountDeviceInfoOperator().getSourceTypeByAccount(logIndex,accountInfo.getAccount(),cardNo);

        if(accountInfo.getStatus() == AccountStatus.NORMAL ){
            if(!updateAccount(logIndex,accountInfo,rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex,sysAccount),res))   return res;
        }else{
            if (saveFlag){
                //保存登录设备信息
                if (!saveLoginDevice(logIndex, accountInfo.getAccount(), cardNo, sn, req.getClientModel(), res))
                    return res;
            }else{
                rmc.getAccountDeviceInfoOperator().modifyAccountStatus(logIndex,sysAccount,AccountStatus.NORMAL.getValue());
            }
        }

        //发送登录通知并上报
        sendLoginNotification(logIndex,accountInfo,cardNo,sn,req,sysAccount,ticket.getNewTicket());
        JSONObject msg = rmc.getAccountDeviceInfoOperator().buildReportMessage(logIndex,sysAccount,req.getAccount(),req, UisConstants.LOGINTYPE,cardNo,sn,ticket.getNewTicket());
        rmc.getReporterClient().sendMsg(logIndex,Starter.getMyName(), msg.toJSONString());

        ResStr loginRes = buildLoginSucRes(ticket,accountInfo,companyCode,res);
        res = rmc.getQrcodeLoginOperator().saveLoginResult(logIndex, authorizeid, ticket.getNewTicket(), loginRes.getValue());
        if (res.getRes() != RPCReturnValues.SUCCESS){
            return res;
        }
        return new ResStr( RPCReturnValues.SUCCESS,null,null);
    }

    public ResStr autoAccreditDevice(long logIndex, String authorizeid) {
        String logFlag = getClassName() +".autoAccreditDevice";
        //获取授权信息
        Map<String, String> authInfo = rmc.getQrcodeLoginOperator().getAuthInfo(logIndex, authorizeid);
        if (authInfo == null) {
            return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to get authorize info!", null);
        }

        String cardNo = authInfo.get("cardNo");
        String sn = authInfo.get("sn");
        String account = authInfo.get("account");
        String deviceName = authInfo.get("deviceName");

        if (!rmc.getAccountDeviceInfoOperator().accreditDevice(logIndex, account, cardNo, sn, deviceName, false)) {
            logger.error("[lid:{}][{}] Failed to accredit device!",logIndex,logFlag);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to accredit device.", null);
        }
        return rmc.getQrcodeLoginOperator().removeReqId(logIndex, authorizeid);
    }

}
