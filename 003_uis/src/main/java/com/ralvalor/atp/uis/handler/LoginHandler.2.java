package com.ralvalor.atp.uis.handler;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralvalor.atp.uis.aync.job.AsyncJobSaveLoginInfo;
import com.ralvalor.atp.uis.aync.job.AsyncJobSaveLogoutInfo;
import com.ralvalor.atp.uis.basic.pojo.AccountDeviceImei;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.DeviceCacheBean;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.NewTicketInfoBean;
import com.ralvalor.atp.uis.basic.pojo.SmsType;
import com.ralvalor.atp.uis.basic.req.pojo.LoginCommonReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.utils.AliyunSmsUtil;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.DateTimeUtil;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginHandler {

    private static Logger logger = LoggerFactory.getLogger(LoginHandler.class);

    private ResourceManageCenter rmc;

    private String PN_MSG_FORCE_LOGOUT;
    private String PN_MSG_LOGIN_NOTICE;
    private String PN_TOPIC_FRAME;
    private String PN_VERSION;

    private Config cfg;

    /**
     * 发通知
     *
     * @param logIndex
     * @param bean
     * @param cardNo
     * @param sn
     * @param req
     * @param account
     * @param ticket
     */
    private void sendLoginNotification(long logIndex, AccountInfoBean bean,
                                       String cardNo, String sn, LoginCommonReq req,
                                       String account, String ticket) {
        String logFlag = getClassName() + ".sendLoginNotification";
        List<String> accounts = new ArrayList<>();
        accounts.add(account);
        List<String> pnTokens = rmc.getTicketOperator().queryOnlinePnToken(logIndex, accounts);
        pnTokens.remove(req.getPnToken());
        // 存在其他在线设备时, 给其PNTOKEN依次发布推送通知
        if (CollectionUtils.isEmpty(pnTokens)) {
            return;
        }
        List<String> devTypes = new ArrayList<>();
        List<LoginCacheBean> loginCacheBeanList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, account);

        for (LoginCacheBean loginCacheBean : loginCacheBeanList) {
            if (!loginCacheBean.getCardNo().equalsIgnoreCase(cardNo)) {
                devTypes.add(rmc.getXpushClient().clientTypeChange(loginCacheBean.getClientType()));
                rmc.getAccountDeviceInfoOperator().saveLoginNoticeMsg(logIndex, bulidLoginCacheBean(logIndex, bean.getAccount(), req, cardNo, sn));
                if (PN_VERSION.equalsIgnoreCase("2")) {

                    rmc.getAccountDeviceInfoOperator().saveLoginNoticeMsg(logIndex, bulidLoginCacheBean(logIndex, bean.getAccount(), req, cardNo, sn), loginCacheBean.getCardNo());
                }
            }
        }
        rmc.getXpushClient().sendMsgByPushType(logIndex, pnTokens, PN_MSG_LOGIN_NOTICE, false, PN_TOPIC_FRAME);

        if (PN_VERSION.equalsIgnoreCase("2")) {

            rmc.getXpushClient().sendAMsgByUser(logIndex, bean.getAccount(), PN_MSG_LOGIN_NOTICE, false, devTypes, PN_TOPIC_FRAME);

        }
    }

    /**
     * 登陆逻辑
     *
     * @param logIndex
     * @param accountInfo
     * @param cardNo
     * @param sn
     * @param req
     * @return
     */
    private NewTicketInfoBean handleLoginTicket(long logIndex, AccountInfoBean accountInfo, String cardNo, String sn, LoginCommonReq req) {
        String logFlag = getClassName() + ".handleLoginTicket";
        if (accountInfo == null || StringUtils.isBlank(accountInfo.getAccount()) || req == null) {
            logger.error("[lid:{}][{}] parameter error! cardNo:{}; sn:{}; accountInfo:{}; req:{}",
                    logIndex, logFlag, cardNo, sn, accountInfo, req);
            return null;
        }
        //查询ticket信息
        String localTicket = rmc.getTicketOperator()
                .getCachedTicketByClientType(logIndex, accountInfo.getAccount(), req.getClientType());
        if (StringUtils.isNotBlank(localTicket)) {
            //如果已经登录，则执行挤兑
            LoginCacheBean loginCacheBean = rmc.getTicketOperator()
                    .getLoginInfoByTicket(logIndex, localTicket);
            if (null != loginCacheBean) {
                long destroyRes = rmc.getTicketOperator().newDestoryTicket(logIndex, localTicket);
                if (destroyRes <= 0) {
                    logger.error("[lid:{}][{}]destoryTicket failed! cardNo:{}; sn:{}; accountInfo:{}; req:{}, localTicket:{}",
                            logIndex, logFlag, cardNo, sn, accountInfo, req, localTicket);
                    return null;
                }
                //登录资源与之前不同时执行挤兑通知
                if (req.getResource() != null && loginCacheBean.getResource() != null && !req.getResource().equalsIgnoreCase(loginCacheBean.getResource())) {
                    //发送异步任务  用于保存登出对象信息
                    rmc.executeAsynJob(new AsyncJobSaveLogoutInfo(loginCacheBean));
                    //保存挤兑信息
                    rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bulidLoginCacheBean(logIndex, accountInfo.getAccount(), req, cardNo, sn));

                    List<String> dstUsers = new ArrayList<>();
                    // 用户订阅的topic : pntoken + PN_TOPIC_FRAME
                    dstUsers.add(loginCacheBean.getPnToken() + PN_TOPIC_FRAME);
                    boolean sndResult = rmc.getXpushClient().sendMsg(logIndex, PN_MSG_FORCE_LOGOUT, true, dstUsers);
                    if (!sndResult) {
                        logger.error("[lid:{}][{}]push message fail! dst user:{}, message:{}", logIndex,
                                logFlag, loginCacheBean.getPnToken() + PN_TOPIC_FRAME, PN_MSG_FORCE_LOGOUT);
                    } else {
                        logger.info("[lid:{}][{}]loginTicket: notify has been sent, topic={}",
                                logIndex, logFlag, loginCacheBean.getPnToken() + PN_TOPIC_FRAME);
                    }

                    if (PN_VERSION.equalsIgnoreCase("2")) {
                        //获取离线的挤兑信息
                        LoginCacheBean restLoginCacheBean = rmc.getAccountDeviceInfoOperator().getForceLogoutMsgFromRedis(logIndex, accountInfo.getAccount(), cardNo);

                        //已保存的挤兑信息与当前登录的设备类型相同时, 先删除再重新保存
                        if (null != restLoginCacheBean && restLoginCacheBean.getClientType() == req.getClientType()) {
                            rmc.getAccountDeviceInfoOperator().delForceLogoutMsg(logIndex, accountInfo.getAccount(), cardNo);
                        }
                        rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bulidLoginCacheBean(logIndex, accountInfo.getAccount(), req, cardNo, sn), loginCacheBean.getCardNo());
                        List<String> devType = new ArrayList<>();
                        devType.add(rmc.getXpushClient().clientTypeChange(req.getClientType()));
                        rmc.getXpushClient().sendAMsgByUser(logIndex, accountInfo.getAccount(), PN_MSG_FORCE_LOGOUT, true, devType, PN_TOPIC_FRAME);
                    }
                }
            }
        }
        //删除该设备已保存的登出消息
        rmc.getAccountDeviceInfoOperator().delModifyLogoutMsg(logIndex, accountInfo.getAccount(), cardNo);
        //生成新的ticket, 然后在缓存中保存
        LoginCacheBean loginCacheBean = bulidLoginCacheBean(logIndex, accountInfo.getAccount(), req, cardNo, sn);
        NewTicketInfoBean remoteTicket = rmc.getTicketOperator()
                .createTicket(logIndex, cardNo, sn, loginCacheBean);
        if (null != remoteTicket) {
            String newTicket = rmc.getTicketOperator().saveTicketByLua(logIndex, accountInfo.getAccount(),
                    localTicket, remoteTicket.getNewTicket(), req.getClientType(), req.getPnToken());
            if (StringUtils.isBlank(newTicket)) {
                logger.error("[lid:{}][{}]save ticket error ! newTicket : {}",
                        logIndex, logFlag, newTicket);
                return null;
            }
            //异步保存登录信息
            rmc.executeAsynJob(new AsyncJobSaveLoginInfo(loginCacheBean));
        }
        return remoteTicket;
    }

    @Deprecated
    private ResStr buildLoginSucRes(NewTicketInfoBean ticket, AccountInfoBean accountInfo,
                                    String companyCode, ResStr res) {
        JSONObject joRetValue = new JSONObject();
        joRetValue.put("ticket", ticket.getNewTicket());
        Map<String, String> joUserInfo = new HashMap<>(16);
        joUserInfo.put("account", accountInfo.getAccount());
        joUserInfo.put("alias", accountInfo.getAlias());
        joUserInfo.put("nickName", accountInfo.getNickName());
        joUserInfo.put("nickNamePy", accountInfo.getNickNamePy());
        joUserInfo.put("nickNamePinyin", accountInfo.getNickNamePinyin());
        joUserInfo.put("mobile", accountInfo.getMobile());
        joUserInfo.put("mail", accountInfo.getMail());
        joUserInfo.put("avatarId", accountInfo.getAvatarId());
        joUserInfo.put("thumbnailId", accountInfo.getThumbnailId());
        joUserInfo.put("companyCode", companyCode);

        joRetValue.put("userInfo", joUserInfo);

        joRetValue.put("ticketCreateTime", ticket.getCreateTime());
        joRetValue.put("ticketVaildExpireTime", ticket.getVaildExpireTime());

        res.res = 0;
        res.value = JSONObject.toJSONString(joRetValue, SerializerFeature.WriteMapNullValue);
        return res;
    }

    private ResStr buildLoginSucRes(NewTicketInfoBean ticket, AccountInfoBean accountInfo,
                                    ResStr res) {
        JSONObject joRetValue = new JSONObject();
        joRetValue.put("ticket", ticket.getNewTicket());
        Map<String, String> joUserInfo = new HashMap<>(16);
        joUserInfo.put("account", accountInfo.getAccount());
        joUserInfo.put("alias", accountInfo.getAlias());
        joUserInfo.put("nickName", accountInfo.getNickName());
        joUserInfo.put("nickNamePy", accountInfo.getNickNamePy());
        joUserInfo.put("nickNamePinyin", accountInfo.getNickNamePinyin());
        joUserInfo.put("mobile", accountInfo.getMobile());
        joUserInfo.put("mail", accountInfo.getMail());
        joUserInfo.put("avatarId", accountInfo.getAvatarId());
        joUserInfo.put("thumbnailId", accountInfo.getThumbnailId());

        joRetValue.put("userInfo", joUserInfo);

        joRetValue.put("ticketCreateTime", ticket.getCreateTime());
        joRetValue.put("ticketVaildExpireTime", ticket.getVaildExpireTime());

        res.res = 0;
        res.value = JSONObject.toJSONString(joRetValue, SerializerFeature.WriteMapNullValue);
        return res;
    }

    /**
     * @param logIndex
     * @param account
     * @param req
     * @param cardNo
     * @param sn
     * @return
     */
    private LoginCacheBean bulidLoginCacheBean(long logIndex, String account, LoginCommonReq req, String cardNo, String sn) {
        LoginCacheBean bean = new LoginCacheBean();
        bean.setAccount(account);
        bean.setClientType(req.getClientType());
        bean.setLoginType(req.getLoginType());
        bean.setClientModel(req.getClientModel());
        bean.setOsName(req.getOsName());
        bean.setOsVersion(req.getOsVersion());
        bean.setClientVersion(req.getClientVersion());
        bean.setResource(req.getResource());
        bean.setPnToken(req.getPnToken());
        bean.setCardNo(cardNo);
        bean.setSn(sn);
        bean.setTime(System.currentTimeMillis());
        return bean;
    }

    /**
     * 判断用户是否可用
     *
     * @param result 响应结果
     * @param status 账号状态
     * @return
     */
    private boolean accountStatusIsValid(ResStr result, AccountStatus status) {
        logger.info("accountStatusIsValid AccountStatus status is===:{}" + " statusValue:" + status.getValue(), status);
        switch (status) {
            case PAUSE:
                result.res = 6;
                result.value = null;
                return false;
            case FREEZE:
                result.res = 7;
                result.value = null;
                return false;
            case LOGOUT:
                result.res = 8;
                result.value = null;
                return false;
            default:
                return true;
        }
    }

    /**
     * 获取用户当天登录失败次数
     *
     * @param logIndex
     * @param account
     * @return
     */
    private int getLoginFailTimes(long logIndex, String account) {
        String redisKey = String.format("uis.login_fail_times_%s_%s",
                DateTimeUtil.getDate(), account);
        RedisClient rc = DataCenter.getInstance().getRedisClient();
        return CommonUtils.str2Int(logIndex, rc.get(logIndex, redisKey));
    }

    /**
     * 增加用户登录失败次数
     *
     * @param logIndex
     * @param account
     * @param currentFailTimes
     */
    private void updateLoginFailTimes(long logIndex, String account, int currentFailTimes) {
        String redisKey = String.format("uis.login_fail_times_%s_%s",
                DateTimeUtil.getDate(), account);
        RedisClient rc = DataCenter.getInstance().getRedisClient();
        rc.incr(logIndex, redisKey);
        if (currentFailTimes == 0) {
            //设置失败次数到当天结束
            int dayExpire = (int) ((DateTimeUtil.getEndTime(Calendar.DATE) - System.currentTimeMillis()) / 1000);
            rc.expired(logIndex, redisKey, dayExpire);
        }
    }

    /**
     * 移除用户登录失败次数
     *
     * @param logIndex
     * @param account
     */
    private void removeLoginFailTimes(long logIndex, String account) {
        String redisKey = String.format("uis.login_fail_times_%s_%s",
                DateTimeUtil.getDate(), account);
        RedisClient rc = DataCenter.getInstance().getRedisClient();
        rc.del(logIndex, redisKey);
    }

    /**
     * 获取代签短信验证码
     *
     * @param logIndex   日志前缀
     * @param cardNo     卡号
     * @param sn         sn
     * @param account    UC账号
     * @param mobile     手机号
     * @param channelType 短信发送渠道
     * @return 1: 账号不存在   2：手机号未绑定   4: 短信发送失败
     */
    public ResStr getAccreditAuthCode(long logIndex, String cardNo, String sn, String account
            , String mobile, String channelType) {
        String logFlag = getClassName() + ".getAccreditAuthCode";
        ResStr res = new ResStr(0, null, null);
        //1. 获取用户信息
        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, account);
        if (accountInfo == null) {
            logger.error("[lid:{}][{}] cann't get information with account:{}", logIndex, logFlag, account);
            res.res = 1;
            res.value = "帐号不存在";
            return res;
        }

        // 2. 校验手机号是否绑定
        if (StringUtils.isBlank(accountInfo.getMobile()) || !accountInfo.getMobile().equals(mobile)) {
            logger.error("[lid:{}][{}] Mobile unbind！ account:{}", logIndex, logFlag, account);
            res.res = 2;
            res.value = "帐号、手机号未绑定";
            return res;
        }

        // 3.生成短信验证码
        String smsAuthCode = rmc.getAuthCodeOperator()
                .saveSmsAuthCode(logIndex, accountInfo.getAccount(), mobile, cardNo, sn, SmsType.ACCREDIT_DEVICE);
        String innerAuthCode = rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex, accountInfo.getAccount(),
                mobile, cardNo, sn);
        if (StringUtils.isBlank(smsAuthCode) || StringUtils.isBlank(innerAuthCode)) {
            logger.error("[lid:{}][{}] create smsAuthCode fail！smsAuthCode is null！ account:{}", logIndex, logFlag, account);
            res.res = 4;
            res.value = "短信发送失败";
            return res;
        }

        // 4.发送短信验证码
        List<String> smsMsgList = new ArrayList<>();
        smsMsgList.add(smsAuthCode);
        // 调用阿里云的发送短信的接口发送短信
        boolean sendResFlag;
        if (StringUtils.isNotBlank(channelType) && "XinDaJieAn".equals(channelType)) {
            sendResFlag = AliyunSmsUtil.send(mobile, smsAuthCode);
        } else if (StringUtils.isNotBlank(channelType) && "ChinaUnicom".equals(channelType)) {
            sendResFlag = AliyunSmsUtil.sendByDifKey(cfg, mobile, smsAuthCode, "ChinaUnicom");
        } else {
            sendResFlag = AliyunSmsUtil.sendByDifKey(cfg, mobile, smsAuthCode, channelType);
        }
        if (!sendResFlag) { // 发送失败, 删除保存的短信验证码信息
            rmc.getAuthCodeOperator().delSmsAuthCode(logIndex, mobile, SmsType.ACCREDIT_DEVICE, cardNo);
            rmc.getAuthCodeOperator().delInnerAuthCode(logIndex, innerAuthCode);
            logger.error("[lid:{}][{}] Send short message fail！ account:{}", logIndex, logFlag, account);
            res.res = 4;
            res.value = "短信发送失败";
            return res;
        }
        JSONObject joInfo = new JSONObject();
        joInfo.put("innerAuthCode", innerAuthCode);
        res.res = 0;
        res.value = joInfo.toJSONString();
        return res;
    }

  //--------------------------------------------------------------------check imei ----------------------------------------

    /**
     * 移动应用后台 检测设备imei是否和保存的绑定关系一致
     *
     * @param logIndex   日志前缀
     * @param cardNo     卡号
     * @param sn
     * @param userFlag   账号或手机号
     * @param imei       手机imei号
     * @return 响应状态
     */
    public ResStr checkDeviceImei(long logIndex, String cardNo, String sn, String userFlag, String imei) {
        String logFlag = getClassName() + ".checkDeviceImei";
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);
        //1. 校验账号格式
        boolean accountFmt = rmc.getCommonUtils().isValidAccount(userFlag);
        if(!accountFmt){
            logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, userFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        String sysAccount = rmc.getAccountDeviceInfoOperator().getSysAccountByRegex(logIndex, userFlag);

        if (StringUtils.isBlank(sysAccount)) {
            res.res = 9;
            res.value = null;
            logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, userFlag);
            return res;
        }
        // 2. 校验system账号对应的企业是否已经启用imei校验功能
        String companyCode = rmc.getContactService().getCompanyCode(logIndex, sysAccount);
        if (!rmc.getAccountDeviceInfoOperator().queryCheckImeiEcCode(logIndex, companyCode)) {
            res.res = 602;
            res.value = null;
            logger.error("[lid:{}][{}] eccode not open check imei system account with:{} ", logIndex, logFlag, userFlag);
            return res;
        }

        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, userFlag);
        logger.info("[lid:{}][{}] AccountInfoBean : {}", logIndex, logFlag, accountInfo);
        // 3. 校验system账号是否存在
        if (accountInfo == null) {
            res.res = 9;
            res.value = null;
            logger.error("[lid:{}][{}] cann't get information with system account:{}",
                    logIndex, logFlag, sysAccount);
            return res;
        }
        // 4. 账号是否正常, 如果不是正常访问状态直接返回错误码
        if (!accountStatusIsValid(res, accountInfo.getStatus())) {
            logger.warn("[lid:{}][{}] account status is in exception status! current system account:{}，"
                    + " status：{}", logIndex, logFlag, sysAccount, accountInfo.getStatus());
            return res;
        }
        // 5. 判断设备是否存在
        DeviceCacheBean deviceInfo = rmc.getAccountDeviceInfoOperator().getDeviceInfo(logIndex, cardNo);
        if (deviceInfo == null) {
            res.res = 3;
            res.value = null;
            logger.error("[lid:{}][{}] Device information does not exist with cardNo:{}",
                    logIndex, logFlag, cardNo);
            return res;
        }
        // 查询缓存, 是否已存在绑定关系
        List<AccountDeviceImei> deviceImeiByAccount = rmc.getAccountDeviceInfoOperator()
                .getDeviceImeiByAccount(logIndex, sysAccount, cardNo, imei);
        // 查询到绑定关系且绑定关系正确, 则直接返回正常
        if (deviceImeiByAccount != null && deviceImeiByAccount.size() == 1) {
            if (resultCheckImeiDevieAccount(deviceImeiByAccount, sysAccount, cardNo, imei)) {
                res.res = RPCReturnValues.SUCCESS;
                res.value = null;
                logger.info("check account and imei information successful");
                return res;
            } else {
                res.res = 4;
                res.value = "cardNo Or imei error ";
                logger.info("IMEI binding relationship check failed");
                return res;
            }

        }
        // 绑定关系存在问题, 如查询出一条以上的绑定记录
        if (deviceImeiByAccount != null && deviceImeiByAccount.size() > 1) {
            res.res = 4;
            res.value = "绑定关系有误";
            logger.info("[lid:{}][{}] Incorrect binding relationship!", logIndex, logFlag);
            return res;
        }

        // 6. 缓存中无相关绑定关系信息, 通过同步接口查询绑定关系
        ResStr syncRes = rmc.getEcssSyncOperator().syncBindDeviceImei(logIndex, sysAccount, cardNo, imei);
        if (syncRes == null) {
            res.res = 301;
            res.value = "ecss sync faild!";
            return res;
        }
        if (syncRes.res != 1 && syncRes.res != 35001) {
            res.res = syncRes.res;
            res.value = syncRes.value;
            return res;
        }
        // 7. 同步成功, 保存绑定信息到缓存
        if (!rmc.getAccountDeviceInfoOperator().saveAccountDeviceImei(logIndex, cardNo, imei, sysAccount, rmc)) {
            res.res = 701;
            res.value = "Data deposit failed";
            return res;
        }
        res.res = RPCReturnValues.SUCCESS;
        res.value = null;
        return res;
    }

}
