/*
 * Serves account, mobile, password, device and push-notice requests for a user-identity service.
 * Each outcome is returned as a ResStr, or a ResListStr, whose numeric res code tells the caller
 * which check failed. Methods work through the ResourceManageCenter operators and configuration
 * stored by init, or through DataCenter's Redis client and database readers, so init must run
 * before any method that uses rmc or configuration. Changes that affect logged-in devices cache a
 * notice per affected device and push a message; password changes and status changes also destroy
 * every ticket of the account. The get*Msg readers and getPushMsg later turn those cached notices
 * into JSON for clients.
 */
package com.ralvalor.atp.uis.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountCacheBean;
import com.ralvalor.atp.uis.basic.pojo.AccountCacheExtendBean;
import com.ralvalor.atp.uis.basic.pojo.AccountDeviceImei;
import com.ralvalor.atp.uis.basic.pojo.AccountEcssBean;
import com.ralvalor.atp.uis.basic.pojo.AccountIncrementResBean;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.AtompAccredDeviceReq;
import com.ralvalor.atp.uis.basic.pojo.AuthorizeInfoBean;
import com.ralvalor.atp.uis.basic.pojo.Device;
import com.ralvalor.atp.uis.basic.pojo.DeviceCacheBean;
import com.ralvalor.atp.uis.basic.pojo.EcssLoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.ForceOfflineMsg;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.NewTicketInfoBean;
import com.ralvalor.atp.uis.basic.pojo.OnLineNoticeBean;
import com.ralvalor.atp.uis.basic.pojo.PushMsgBean;
import com.ralvalor.atp.uis.basic.pojo.SmsAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.SmsType;
import com.ralvalor.atp.uis.basic.pojo.UnBindDeviceBean;
import com.ralvalor.atp.uis.basic.req.pojo.AccreditDeviceReq;
import com.ralvalor.atp.uis.basic.req.pojo.JudgeCompleteReq;
import com.ralvalor.atp.uis.basic.req.pojo.LoginBindMobileReq;
import com.ralvalor.atp.uis.basic.req.pojo.LoginCommonReq;
import com.ralvalor.atp.uis.basic.req.pojo.ModifyAvatarReq;
import com.ralvalor.atp.uis.basic.req.pojo.RefreshTicketReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.DbReader;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.resource.manager.PmsOperator;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.utils.AliyunSmsUtil;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.DateTimeUtil;
import com.ralvalor.atp.uis.utils.SM3Util;
import com.ralvalor.contactclient.start.Result;
import com.ralvalor.newticketclient.client.common.TicketInfo;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Tuple;

/**
 * Holds settings read once in init: push message bodies, the push topic suffix, the push version
 * switch, per-card registration limits and the PMS mode. They live in instance fields that later
 * request methods only read, and isWorking records whether init got through every check.
 */
public class UserInfoManagerHandler {
    private static Logger logger = LoggerFactory.getLogger(UserInfoManagerHandler.class);
    /**
     * Set true only at the very end of a fully successful init and cleared by shutdown, so
     * shutdown acts at most once per successful init and does nothing before init.
     */
    private boolean      isWorking         = false;
    /**
     * Shared resource hub from which every operator, the push client and the contact service are
     * obtained below; it is assigned by init, so request methods that use it cannot run before
     * init.
     */
    private ResourceManageCenter rmc;
    private Config               cfg;

    /**
     * Returns a fixed name used only as the prefix of each method's log flag, for example
     * "UserInfoManagerHandler.init" or "UserInfoManagerHandler.bindMobile".
     */
    private String getClassName() {
        return "UserInfoManagerHandler";
    }

    /**
     * Per-card registration limits for the current year, month and day. init requires each to be
     * greater than 0, and checkRegTimes rejects a card as soon as its stored counter for that
     * period reaches the limit.
     */
    private int                  maxRegTimesYear;
    private int                  maxRegTimesMonth;
    private int                  maxRegTimesDay;
    /**
     * Built once in init from the three limits and serialized as the value of every over-limit
     * response from checkRegTimes, so a client sees all three caps whichever one was hit.
     */
    private JSONObject regTimesOverRangeInfo;

    //---- const string for redis.
    private static String KEY_PREFIX_REG_TIMES_YEAR = "uis.reg_times_year_%s_%s";
    /**
     * Redis key templates filled by String.format with the current period and the card number, so
     * each card has a separate counter per year, month and day, and a new period starts from a new
     * key.
     */
    private static String KEY_PREFIX_REG_TIMES_MONTH = "uis.reg_times_month_%s_%s";
    private static String KEY_PREFIX_REG_TIMES_DAY = "uis.reg_times_day_%s_%s";
    /**
     * Key for an account's login-failure counter on one date, formatted with
     * DateTimeUtil.getDate() and the account; resetPassword writes "0" to today's key.
     */
    private static final String KEY_LOGIN_FAIL_TIMES = "uis.login_fail_times_%s_%s";

    /**
     * Push message bodies read from configuration in init, which fails if any is blank.
     * PN_TOPIC_FRAME is a suffix appended to push tokens, or to the prefix used for accounts, to
     * form push topic names.
     */
    private String PN_MSG_BIND_DEVICE;
    private String PN_TOPIC_FRAME;
    private String PN_MSG_UN_BIND_DEVICE;
    private String PN_MSG_FORCE_BIND_MOBILE;
    private String PN_MSG_MODIFY_LOGOUT;
    private String PN_MSG_FREEZE_LOGOUT;
    /**
     * Compared case-insensitively with "2" throughout. Only when it matches do methods also save
     * cardNo-keyed notices and send the extra per-user push through sendAMsgByUser.
     */
    private String PN_VERSION;
    private String PN_MSG_FORCE_LOGOUT;

    //pms
    private int PMS_SERVER_MODE;
    /**
     * init
     *
     * @param cfg
     * @return Boolean
     */
    public boolean init(long logIndex, Config cfg, ResourceManageCenter rmc) {
        // Loads each required setting in a fixed order and returns false at the first blank string
        // or non-positive limit, leaving isWorking false. Settings assigned before the failing one
        // keep their values.
        String logFlag = getClassName() + ".init";

        // Stored before any validation, so a failed init still leaves cfg and rmc assigned on this
        // instance.
        this.cfg = cfg;
        this.rmc = rmc;

        PN_MSG_BIND_DEVICE = cfg.getString("pn.msg.bind.device");
        if (StringUtils.isBlank(PN_MSG_BIND_DEVICE)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag,
                    "pn.msg.bind.device", PN_MSG_BIND_DEVICE);
            return false;
        }
        PN_TOPIC_FRAME = cfg.getString("pn.topic.frame");
        if (StringUtils.isBlank(PN_TOPIC_FRAME)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag,
                    "pn.topic.frame", PN_TOPIC_FRAME);
            return false;
        }

        PN_MSG_UN_BIND_DEVICE = cfg.getString("pn.msg.unbind.device");
        if (StringUtils.isBlank(PN_MSG_UN_BIND_DEVICE)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag,
                    "pn.msg.unbind.device", PN_MSG_UN_BIND_DEVICE);
            return false;
        }

        PN_MSG_FORCE_BIND_MOBILE = cfg.getString("pn.msg.forcebind.device");
        if (StringUtils.isBlank(PN_MSG_FORCE_BIND_MOBILE)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag,
                    "pn.msg.forcebind.device", PN_MSG_FORCE_BIND_MOBILE);
            return false;
        }

        PN_MSG_MODIFY_LOGOUT = cfg.getString("pn.msg.modify.logout");
        if (StringUtils.isBlank(PN_MSG_MODIFY_LOGOUT)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag,
                    "pn.msg.modify.logout", PN_MSG_MODIFY_LOGOUT);
            return false;
        }

        PN_MSG_FORCE_LOGOUT = cfg.getString("pn.msg.force.logout");
        if (StringUtils.isBlank(PN_MSG_FORCE_LOGOUT)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag,
                    "pn.msg.force.logout", PN_MSG_FORCE_LOGOUT);
            return false;
        }

        PN_MSG_FREEZE_LOGOUT = cfg.getString("pn.msg.freeze.logout");
        if (StringUtils.isBlank(PN_MSG_FREEZE_LOGOUT)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag,
                    "pn.msg.freeze.logout", PN_MSG_FREEZE_LOGOUT);
            return false;
        }

        // The limits must be positive because checkRegTimes rejects when limit <= counter; a limit
        // of 0 would reject even a card whose counter reads 0.
        maxRegTimesYear = cfg.getInt("device.register.rule.year");
        if (maxRegTimesYear <= 0) {
            logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
                    logIndex, logFlag, "device.register.rule.year", maxRegTimesYear);
            return false;
        }
        maxRegTimesMonth = cfg.getInt("device.register.rule.month");
        if (maxRegTimesMonth <= 0) {
            logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
                    logIndex, logFlag, "device.register.rule.month", maxRegTimesMonth);
            return false;
        }
        maxRegTimesDay = cfg.getInt("device.register.rule.day");
        if (maxRegTimesDay <= 0) {
            logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
                    logIndex, logFlag, "device.register.rule.day", maxRegTimesDay);
            return false;
        }

        PN_VERSION = cfg.getString("pm.server.new");
        if (StringUtils.isBlank(PN_VERSION)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag,
                    "pm.server.new", PN_VERSION);
            return false;
        }

        // Not validated. Any value other than UisConstants.RPC_SWITCH_OFF turns on the PMS mobile
        // sync calls in bindMobile, forceBindMobile, modifyMobile and unBindMobile.
        PMS_SERVER_MODE = cfg.getInt("rpc.pms.mode");

        // Example: limits 10, 3 and 1 produce a JSON object with yearCount 10, monthCount 3 and
        // dayCount 1, sent unchanged with every over-limit result.
        regTimesOverRangeInfo = new JSONObject();
        regTimesOverRangeInfo.put("yearCount", maxRegTimesYear);
        regTimesOverRangeInfo.put("monthCount", maxRegTimesMonth);
        regTimesOverRangeInfo.put("dayCount", maxRegTimesDay);

        this.isWorking = true;
        return this.isWorking;
    }

    /**
     * shutdown
     *
     * @return void
     */
    public void shutdown(long logIndex) {
        // Acts only after a successful init. Calling it twice, or without init, does nothing
        // because isWorking is false then.
        if (this.isWorking) {
            if (null != rmc) {
                rmc.shutdown(logIndex);
            }

            this.isWorking = false;
        }
    }

    /**
     * Carries the three counters read by checkRegTimes back to the caller; they are filled only
     * when all three limits pass.
     */
    private class RegTimes {
        private int yearCounter;
        private int monthCounter;
        private int dayCounter;

        private int getYearCounter() {
            return yearCounter;
        }

        private int getMonthCounter() {
            return monthCounter;
        }

        private int getDayCounter() {
            return dayCounter;
        }

        private void setYearCounter(int yearCounter) {
            this.yearCounter = yearCounter;
        }

        private void setMonthCounter(int monthCounter) {
            this.monthCounter = monthCounter;
        }

        private void setDayCounter(int dayCounter) {
            this.dayCounter = dayCounter;
        }
    }

    /**
     * 获取更换或者绑定手机号验证码
     *
     * @param logIndex
     * @param cardNo
     * @param sn
     * @param account
     * @param mobile
     * @param type
     * @param clientVersion
     * @return ResStr
     */
    public ResStr getBindOrModifyMobileAuthCode(long logIndex, String cardNo, String sn,
            String account, String mobile, SmsType type, String clientVersion) {
        // Sends an SMS code for binding or changing a mobile. The checks run in order: the
        // account–mobile relation, then whether the number already belongs to an ecss account;
        // only then is a fresh code stored and sent. res stays 0 only when sending succeeds.
        String logFlag = getClassName() + ".getBindOrModifyMobileAuthCode";

        ResStr res = new ResStr(0, null, null);

        // A true result from checkMobileAccountRelation is treated as rejection and returns code 3
        // before any code is generated.
        if (rmc.getAccountDeviceInfoOperator().checkMobileAccountRelation(logIndex, account,
                mobile)) {
            logger.error("[lid:{}][{}] check relation between mobile:{} and account:{} fail!",
                    logIndex, logFlag, mobile, account);
            res.res = 3;
            res.value = null;
            return res;
        }

        //添加对移动端绑定初审台的黑白名单限制,手机绑定的时候需要判断是否已经绑定云平台的手机号
        AccountEcssBean ecssBean = rmc.getEcssSyncOperator().queryEcInfoByMobile(logIndex, mobile);
        // A non-empty mobile list on the ecss record means the number is taken there and gives
        // 101; a null record or a null or empty list lets the request continue.
        if (null != ecssBean && null != ecssBean.getMobiles() && ecssBean.getMobiles().size() != 0) {
            logger.warn("[lid:{}][{}] mobile:{}  has been binded to ecss account", logIndex,
                    logFlag, mobile);
            res.res = 101;
            res.value = null;
            return res;
        }

        // saveSmsAuthCode creates and stores the code for this account, mobile, card, sn and type.
        // A blank return is reported as INNER_ERROR with a fixed reason string in value.
        String smsAuthCode = rmc.getAuthCodeOperator().saveSmsAuthCode(logIndex, account, mobile,
                cardNo, sn, type);
        if (StringUtils.isBlank(smsAuthCode)) {
            logger.error("[lid:{}][{}] create smsAuthCode fail!", logIndex, logFlag);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_SAVE_SMS_AUTH_CODE";
            return res;
        }
        // Two template parameters are prepared: the code and the validity time from the auth-code
        // operator. Neither send call below receives this list; they pass only the mobile and the
        // code.
        List<String> smsMsgList = new ArrayList<>();
        smsMsgList.add(smsAuthCode);
        smsMsgList.add(String.valueOf(rmc.getAuthCodeOperator().getSmsValidTime()));

        boolean sendResFlag = false;
        logger.info("[lid:{}][{}] Send smsAuthCode!", logIndex, logFlag);
        // The SMS channel is chosen by exact clientVersion match against two fixed strings. Any
        // other or blank version leaves sendResFlag false, so the stored code is deleted and code
        // 2 is returned.
        if (StringUtils.isNotBlank(clientVersion) && "XinDaJieAn".equals(clientVersion)) {
            sendResFlag = AliyunSmsUtil.send(mobile, smsAuthCode);
        } else if (StringUtils.isNotBlank(clientVersion) && "ChinaUnicom".equals(clientVersion)) {
            sendResFlag = AliyunSmsUtil.sendByDifKey(cfg, mobile, smsAuthCode, "ChinaUnicom");
        }
        if (!sendResFlag) {
            // Deleting on failure stops an unsent code from staying valid for a later verification
            // of this mobile, type and card.
            rmc.getAuthCodeOperator().delSmsAuthCode(logIndex, mobile, type, cardNo);
            logger.error("[lid:{}][{}] Send smsAuthCode fail!", logIndex, logFlag);
            res.res = 2;
            res.value = null;
            return res;
        }
        return res;
    }

    /**
     * 绑定手机号
     *
     * @param logIndex
     * @param cardNo
     * @param account
     * @param req
     * @return ResStr
     */
    public ResStr bindMobile(long logIndex, String cardNo, String sn, String account,
            LoginBindMobileReq req) {
        // Binds a verified mobile to an account that has none. Returns 0 when the mobile ends up
        // on this account and 3 when the account already has a different mobile. It returns 2 when
        // another account holds the mobile or the database write fails, 801 for an unknown account
        // and 101 for an ecss-held number.
        String logFlag = getClassName() + ".bindMobile";

        ResStr res = new ResStr(0, null, null);
        SmsAuthCodeBean sms = rmc.getAuthCodeOperator().getContentBySmsAuthCode(logIndex,
                req.getMobile(), SmsType.BIND_MOBILE, cardNo);
        // Verifies the stored BIND_MOBILE record: code, account and card must all match, with the
        // card compared case-insensitively. A missing record also gives code 1, and the code is
        // not consumed on this path.
        if (null == sms || !sms.getAuthCode().equals(req.getAuthCode())
                || !sms.getAccount().equals(account) || !sms.getCardNo().equalsIgnoreCase(cardNo)) {
            logger.error("[lid:{}][{}] Check Sms Auth Code fail! smsType:{}, request:{}", logIndex,
                    logFlag, SmsType.BIND_MOBILE, req);
            res.res = 1;
            res.value = null;
            return res;
        }

        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator()
                .getAccountInfoBySysAccount(logIndex, account);
        if (accountInfo == null) {
            logger.error("[lid:{}][{}] Check account fail! account:{}!", logIndex, logFlag,
                    account);
            res.res = 801;
            return res;
        }

        //添加对移动端绑定初审台的黑白名单限制,手机绑定的时候需要判断是否已经绑定云平台的手机号
        AccountEcssBean ecssBean = rmc.getEcssSyncOperator().queryEcInfoByMobile(logIndex,
                req.getMobile());
        if (null != ecssBean && null != ecssBean.getMobiles() && ecssBean.getMobiles().size() != 0) {
            logger.warn("[lid:{}][{}] mobile:{}  has been binded to ecss account", logIndex,
                    logFlag, req.getMobile());
            res.res = 101;
            res.value = null;
            return res;
        }

        // An account that already has a mobile is not given another here. The same number is a
        // no-op success and a different number returns 3; either way the SMS code is consumed.
        if (StringUtils.isNotBlank(accountInfo.getMobile())) {
            if (accountInfo.getMobile().equals(req.getMobile())) {
                logger.debug("[lid:{}][{}] mobile:{}  has been binded to current account:{}!",
                        logIndex, logFlag, accountInfo.getMobile(), accountInfo.getAccount());
                res.res = 0;
                res.value = null;
            } else {
                logger.error("[lid:{}][{}] mobile:{}  has been binded to account:{}!", logIndex,
                        logFlag, accountInfo.getMobile(), accountInfo.getAccount());
                res.res = 3;
                res.value = null;
            }
            rmc.getAuthCodeOperator().delSmsAuthCode(logIndex, req.getMobile(),
                    SmsType.BIND_MOBILE, cardNo);
            return res;
        }

        // The reverse lookup by mobile catches a number bound to some account even though this
        // account has none.
        String mobileBindedAccount = rmc.getAccountDeviceInfoOperator().getAccountByMobile(logIndex,
                req.getMobile());
        if (StringUtils.isNotBlank(mobileBindedAccount)) {
            if (accountInfo.getAccount().equals(mobileBindedAccount)) {
                logger.debug(
                        "[lid:{}][{}] mobile:{}  has been binded to current account:{}!",
                        logIndex, logFlag, accountInfo.getMobile(), mobileBindedAccount);

                res.res = 0;
                res.value = null;
            } else {
                logger.warn("[lid:{}][{}] mobile:{}  has been binded to other account:{}!",
                        logIndex, logFlag, accountInfo.getMobile(), mobileBindedAccount);
                // When another account holds the number, code 2 carries an innerAuthCode field
                // holding a fresh inner code saved for this account, mobile, card and sn.
                res.res = 2;
                JSONObject joInfo = new JSONObject();
                joInfo.put("innerAuthCode", rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex,
                        accountInfo.getAccount(), req.getMobile(), cardNo, sn));
                res.value = joInfo.toJSONString();
            }
            rmc.getAuthCodeOperator().delSmsAuthCode(logIndex, req.getMobile(),
                    SmsType.BIND_MOBILE, cardNo);
            logger.debug("[lid:{}][{}] mobile:{}  has been binded to account:{}!", logIndex,
                    logFlag, accountInfo.getMobile(), mobileBindedAccount);
            return res;
        }

        // The local bind uses the account id and name. A failure sets code 2, but the PMS sync and
        // SMS-code deletion below still run.
        if (rmc.getAccountDeviceInfoOperator().bindMobile(logIndex, accountInfo.getId(),
                accountInfo.getAccount(), req.getMobile())) {
            res.res = 0;
            res.value = null;
        } else {
            logger.error("[lid:{}][{}] save bind information into data base fail!!", logIndex,
                    logFlag);
            res.res = 2;
            res.value = null;

        }

        // PMS sync runs whenever the mode is not RPC_SWITCH_OFF. The company code is fetched only
        // for the debug log and does not gate the call.
        if (UisConstants.RPC_SWITCH_OFF != PMS_SERVER_MODE) {
            PmsOperator.getInstance().bindMobile(logIndex, accountInfo.getAccount(),
                    req.getMobile());
            String ecCode = rmc.getContactService().getCompanyCode(logIndex,
                    accountInfo.getAccount());
            logger.debug("[lid:{}][{}] pms bindMobile account:{}, mobile:{}, ecCode:{} !",
                    logIndex, logFlag, accountInfo.getAccount(), req.getMobile(), ecCode);
        }

        // Consumes the SMS code on the final path, as the ownership branches above do, so a
        // verified code is not reused for another bind attempt.
        rmc.getAuthCodeOperator().delSmsAuthCode(logIndex, req.getMobile(),
                SmsType.BIND_MOBILE, cardNo);

        return res;
    }

    /**
     * 强制绑定手机号
     *
     * @param logIndex
     * @param account
     * @param mobile
     * @return ResStr
     */
    public ResStr forceBindMobile(long logIndex, String account, String mobile, String ticket) {
        // Moves a mobile to the given account even if another account holds it. The method itself
        // performs no SMS or inner-code check. Returns 801 for an unknown target account and
        // INNER_ERROR with a fixed reason string when the storage write fails.
        String logFlag = getClassName() + ".forceBindMobile";

        ResStr res = new ResStr(0, null, null);

        // oldAccountInfo is the current holder of the mobile, or null if none. curAccountInfo is
        // the target and must exist.
        AccountInfoBean oldAccountInfo = rmc.getAccountDeviceInfoOperator()
                .getAccountInfoByMobile(logIndex, mobile);
        AccountInfoBean curAccountInfo = rmc.getAccountDeviceInfoOperator()
                .getAccountInfoBySysAccount(logIndex, account);
        if (curAccountInfo == null) {
            logger.error("[lid:{}][{}] Cann't get information with account: {}", logIndex,
                    logFlag, account);

            res.res = 801;
            res.value = null;
            return res;
        }

        // With no current holder a plain bind suffices; this path makes no PMS call and sends no
        // notices.
        if (oldAccountInfo == null) {
            if (rmc.getAccountDeviceInfoOperator().bindMobile(logIndex, curAccountInfo.getId(),
                    account, mobile)) {
                logger.warn("[lid:{}][{}] bind mobile:{} to account:{}!", logIndex, logFlag,
                        mobile, account);
                res.res = 0;
                res.value = null;
            } else {
                logger.error("[lid:{}][{}] bind mobile:{} to account:{} fail!", logIndex, logFlag,
                        mobile, account);
                res.res = RPCReturnValues.INNER_ERROR;
                res.value = "FAIL_SAVE_DATA_BASE";
            }
            return res;
        }

        // 发起强绑请求前，若该手机号已有账号登录，则对该账号所有在线端强制下线
        String tempAccount = rmc.getAccountDeviceInfoOperator().getAccountByMobile(logIndex,
                mobile);
        // tempAccount, found by mobile, is the only account whose online push tokens are queried
        // and whose devices are notified.
        List<String> accounts = new ArrayList<String>();
        accounts.add(tempAccount);

        // Device type labels used for the per-user push when PN_VERSION is "2".
        List<String> devTypes = new ArrayList<>();
        devTypes.add("pc");
        devTypes.add("ad");

        // Notices are cached and pushes sent only when the holder has online push tokens; an
        // offline holder just loses the mobile.
        List<String> pnTokens = rmc.getTicketOperator().queryOnlinePnToken(logIndex, accounts);
        if (!CollectionUtils.isEmpty(pnTokens)) {
            // The requester's own login, looked up by ticket, is saved as the notice content on
            // each card where the holder is logged in. The holder's devices can later read it with
            // getForceBindMobileMsg or getPushMsg.
            LoginCacheBean loginInfoBean = rmc.getTicketOperator().getLoginInfoByTicket(logIndex,
                    ticket);
            List<LoginCacheBean> loginCacheBeanList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, tempAccount);

            // 到redis缓存被强制设备列表中
            for (LoginCacheBean bean : loginCacheBeanList) {
                rmc.getAccountDeviceInfoOperator().saveForceBindMobileMsg(logIndex, tempAccount,bean.getCardNo(),
                        loginInfoBean);
            }

            rmc.getXpushClient().sendMsgByPushType(logIndex,pnTokens, PN_MSG_FORCE_BIND_MOBILE, true, PN_TOPIC_FRAME);
            if(PN_VERSION.equalsIgnoreCase("2")) {
                rmc.getXpushClient().sendAMsgByUser(logIndex, tempAccount, PN_MSG_FORCE_BIND_MOBILE, true, devTypes, PN_TOPIC_FRAME);
            }
        }

        // The storage move runs after notifications. Its outcome alone sets the result code, and
        // the PMS calls below still run when it fails.
        if (rmc.getAccountDeviceInfoOperator().forceBindMobile(logIndex, oldAccountInfo,
                curAccountInfo, mobile)) {
            logger.warn("[lid:{}][{}] force bind mobile:{} to account:{}!", logIndex, logFlag,
                    mobile, account);
            res.res = 0;
            res.value = null;
        } else {
            logger.error("[lid:{}][{}] force bind mobile:{} to account:{} fail!", logIndex,
                    logFlag, mobile, account);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_SAVE_DATA_BASE";
        }

        // The old holder's company code gates the PMS unbind, so a holder with no company code
        // skips it. The PMS bind for the new account depends only on the PMS mode.
        String ecCode = rmc.getContactService().getCompanyCode(logIndex, oldAccountInfo.getAccount());
        // 解绑旧帐号手机号
        if (UisConstants.RPC_SWITCH_OFF != PMS_SERVER_MODE && StringUtils.isNotBlank(ecCode)) {
            PmsOperator.getInstance().unBindMobile(logIndex, mobile);
            logger.debug("[lid:{}][{}] pms unBindMobile account:{}, mobile:{}, ecCode:{} !",
                    logIndex, logFlag, oldAccountInfo.getAccount(), mobile, ecCode);
        }


        // 绑定当前帐号手机号
        if (UisConstants.RPC_SWITCH_OFF != PMS_SERVER_MODE) {
            PmsOperator.getInstance().bindMobile(logIndex, curAccountInfo.getAccount(), mobile);
            ecCode = rmc.getContactService().getCompanyCode(logIndex, curAccountInfo.getAccount());
            logger.debug("[lid:{}][{}] pms bindMobile account:{}, mobile:{}, ecCode:{} !",
                    logIndex, logFlag, curAccountInfo.getAccount(), mobile, ecCode);
        }

        return res;
    }

    /**
     * Removes an account–card–IMEI binding after validating each part in order. Returns 41001 for
     * a malformed account string, 9 when no system account matches, 3 for an unknown card, 4 when
     * the three-way relation is missing and 702 when the delete fails.
     */
    public ResStr unBindDeviceImei(long logIndex, String userFlag,String cardNo, String sn,  String imei) {
        String logFlag = getClassName() + ".unBindDeviceImei";
        // Starts as NO_CONTENT, but every exit sets its own code, and the normal path ends with
        // SUCCESS.
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);

        if(!rmc.getCommonUtils().isValidAccount(userFlag)) {
            logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag,
                    userFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        // userFlag is resolved through the regex lookup, and the resulting sysAccount is used for
        // every later call, including the notice and push steps.
        String sysAccount = rmc.getAccountDeviceInfoOperator().getSysAccountByRegex(logIndex, userFlag);
        if (StringUtils.isBlank(sysAccount)) {
            res.res = 9;
            res.value = null;
            logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag,
                    userFlag);
            return res;
        }

        DeviceCacheBean deviceInfo = rmc.getAccountDeviceInfoOperator().getDeviceInfo(logIndex, cardNo);
        if (deviceInfo == null) {
            res.res = 3;
            res.value = null;
            logger.error("[lid:{}][{}] Device information does not exist with cardNo:{}", logIndex, cardNo);
            return  res;
        }

        AccountDeviceImei accountDeviceImei = rmc.getAccountDeviceInfoOperator().getThreeRelation(logIndex, sysAccount, cardNo, imei);
        if(accountDeviceImei==null){
            res.res = 4;
            res.value = "binding relationship does not exist";
            logger.info("IMEI binding relationship does not exist");
            return  res;
        }

        if (!rmc.getAccountDeviceInfoOperator().unBindAccountDeviceImei(logIndex, sysAccount, cardNo, imei)) {
            res.res = 702;
            res.value = "Database exception";
            return  res;
        }

        //发送设备解绑通知,user -> sysAccount
        try {
            // Logins are looked up by the resolved sysAccount rather than the raw userFlag.
            List<LoginCacheBean> loginList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, sysAccount);
            // Each logged-in session of the account gets a generic force-logout notice; with
            // PN_VERSION "2" a second notice keyed by that session's cardNo is saved too.
            if (CollectionUtils.isNotEmpty(loginList)) {
                for (LoginCacheBean bean : loginList) {
                    rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bean);
                    if (PN_VERSION.equalsIgnoreCase("2")) {
                        rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bean, bean.getCardNo());
                    }
                }
            }
            // The per-user push targets the device types produced for client types 1 and 2,
            // whichever sessions are actually logged in.
            if (PN_VERSION.equalsIgnoreCase("2")) {
                List<String> devType = new ArrayList<>();
                devType.add(rmc.getXpushClient().clientTypeChange(1));
                devType.add(rmc.getXpushClient().clientTypeChange(2));
                rmc.getXpushClient().sendAMsgByUser(logIndex, sysAccount, PN_MSG_UN_BIND_DEVICE, true, devType, PN_TOPIC_FRAME);
            }
        }catch (Exception e){
            // Notification errors are logged and swallowed because the binding is already deleted,
            // so the method still reports SUCCESS.
            logger.error("[lid:{}][{}]解除设备成功，发送设备解绑消息时异常", logIndex, logFlag, e);
        }

        res.res = RPCReturnValues.SUCCESS;
        res.value = null;
        return res;
    }

    /**
     * 修改手机号
     *
     * @param logIndex
     * @param cardNo
     * @param account
     * @param req
     * @return ResStr
     */
    public ResStr modifyMobile(long logIndex, String cardNo, String account, LoginBindMobileReq req) {
        // Replaces an account's existing mobile after checking the MODIFY_MOBILE SMS record.
        // Unlike bindMobile, the card number comparison here is case-sensitive. Returns 1 for a
        // failed code check, 801 for an unknown account, 3 when the account has no mobile, 101 for
        // an ecss-sourced number and 2 for a conflict or a failed write.
        String logFlag = getClassName() + ".modifyMobile";

        ResStr res = new ResStr(0, null, null);

        SmsAuthCodeBean sms = rmc.getAuthCodeOperator().getContentBySmsAuthCode(logIndex,
                req.getMobile(), SmsType.MODIFY_MOBILE, cardNo);
        if (null == sms || !sms.getAuthCode().equals(req.getAuthCode()) || !sms.getAccount().equals(account) || !sms.getCardNo().equals(cardNo)) {
            logger.error("[lid:{}][{}] Check short message fail! sms Type:{}, request:{}", logIndex, logFlag, SmsType.MODIFY_MOBILE,
                    req);
            res.res = 1;
            res.value = null;
            return res;
        }

        AccountInfoBean curAccountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, account);
        if (curAccountInfo == null) {
            logger.error("[lid:{}][{}] Cann't get information with account: {}", logIndex, logFlag, account);

            res.res = 801;
            res.value = null;
            return res;
        }

        // Changing requires an existing mobile; an account with none consumes the code and gets 3.
        if (StringUtils.isBlank(curAccountInfo.getMobile())) {
            rmc.getAuthCodeOperator().delSmsAuthCode(logIndex, req.getMobile(), SmsType.MODIFY_MOBILE, cardNo);
            logger.error("[lid:{}][{}] mobile is blank! account infomation: {}", logIndex, logFlag, curAccountInfo);
            res.res = 3;
            res.value = null;
            return res;
        }

        //添加对移动端绑定初审台的黑白名单限制
        int sourceType = rmc.getAccountDeviceInfoOperator().getAccountMobileSourceType(logIndex, req.getMobile());
        //如果该手机号码为云平台建设的，则不能进行更换
        if (2 == sourceType) {
            logger.warn("[lid:{}][{}] mobile:{}  has been binded to ecss account", logIndex,
                    logFlag, req.getMobile());
            res.res = 101;
            res.value = null;
            return res;
        }

        // If the new number already maps to this same account, no write is made but the PMS calls
        // below still run. If it maps to another account, the code is consumed and 2 is returned.
        String oldAccount = rmc.getAccountDeviceInfoOperator().getAccountByMobile(logIndex,
                req.getMobile());
        if (StringUtils.isNotBlank(oldAccount)) {
            if (!oldAccount.equals(curAccountInfo.getAccount())) {
                rmc.getAuthCodeOperator().delSmsAuthCode(logIndex, req.getMobile(), SmsType.MODIFY_MOBILE, cardNo);
                logger.error("[lid:{}][{}] mobile is blank! account infomation: {}", logIndex,
                        logFlag, curAccountInfo);
                res.res = 2;
                res.value = null;
                return res;
            }
        } else {
            // The mobile is written only when the number is free; a failed write also consumes the
            // code and returns 2.
            if (!rmc.getAccountDeviceInfoOperator().modifyMobile(logIndex,
                    curAccountInfo.getAccount(), req.getMobile())) {

                rmc.getAuthCodeOperator().delSmsAuthCode(logIndex, req.getMobile(), SmsType.MODIFY_MOBILE, cardNo);
                logger.error(
                        "[lid:{}][{}] Save mobile and account into data base fail! account infomation: {}, mobile:{}",
                        logIndex, logFlag, curAccountInfo, req.getMobile());
                res.res = 2;
                res.value = null;
                return res;
            }
        }

        // PMS sync unbinds the account's previous mobile, taken from curAccountInfo as read before
        // the change, and binds the new one. The company code is only logged.
        if (UisConstants.RPC_SWITCH_OFF != PMS_SERVER_MODE) {
            PmsOperator.getInstance().unBindMobile(logIndex, curAccountInfo.getMobile());
            PmsOperator.getInstance().bindMobile(logIndex, curAccountInfo.getAccount(),
                    req.getMobile());

            String ecCode = rmc.getContactService().getCompanyCode(logIndex, curAccountInfo.getAccount());
            logger.debug("[lid:{}][{}] pms modifyMobile account:{}, mobile:{}, ecCode:{} !",
                    logIndex, logFlag, curAccountInfo.getAccount(), req.getMobile(), ecCode);
        }

        res.res = 0;
        return res;
    }

    /**
     * Sets an account's mobile with no SMS check. Returns SUCCESS with a message when written, or
     * when the number already belongs to this account. Returns 2 if another account holds the
     * number, 801 for an unknown account and 701 for a failed write. Unlike modifyMobile, it makes
     * no PMS calls.
     */
    public ResStr atompModifyMobile(long logIndex, String account, String mobile) {
        String logFlag = getClassName() + ".atompModifyMobile";

        ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

        AccountInfoBean curAccountInfo = rmc.getAccountDeviceInfoOperator()
                .getAccountInfoBySysAccount(logIndex, account);
        if (curAccountInfo == null) {
            logger.error("[lid:{}][{}] Cann't get information with account: {}", logIndex,
                    logFlag, account);

            res.res = 801;
            res.value = "fail invalid account!";
            return res;
        }

        String oldAccount = rmc.getAccountDeviceInfoOperator().getAccountByMobile(logIndex,
                mobile);
        if (StringUtils.isNotBlank(oldAccount)) {
            if (!oldAccount.equals(curAccountInfo.getAccount())) {
                logger.error("[lid:{}][{}] mobile is occupationed! account infomation: {}",
                        logIndex, logFlag, curAccountInfo);
                res.res = 2;
                res.value = "mobile is occupationed!";
                return res;
            } else {
                logger.info("[lid:{}][{}] need not bind agin, account infomation: {}, mobile:{}",
                        logIndex, logFlag, curAccountInfo, mobile);
            }
        } else {
            logger.info("[lid:{}][{}] Save data, account infomation: {}, mobile:{}", logIndex,
                    logFlag, curAccountInfo, mobile);

            if (!rmc.getAccountDeviceInfoOperator().atompModifyMobile(logIndex,
                    curAccountInfo.getAccount(), mobile)) {
                logger.error(
                        "[lid:{}][{}] Save mobile and account into data base fail! account infomation: {}, mobile:{}",
                        logIndex, logFlag, curAccountInfo, mobile);
                res.res = 701;
                res.value = "save mobile and account into data base fail!";
                return res;
            }
        }
        res.res = RPCReturnValues.SUCCESS;
        res.value = "modify mobile success!";

        return res;
    }

    /**
     * Unbinds in PMS first, only when the mode is on and the account has a company code. It then
     * returns whatever the local unbind returns, so the result reflects local storage alone.
     */
    public ResStr unBindMobile(long logIndex, String account, String mobile) {
        String logFlag = getClassName() + ".unBindMobile";

        String ecCode = rmc.getContactService().getCompanyCode(logIndex, account);
        if (UisConstants.RPC_SWITCH_OFF != PMS_SERVER_MODE && StringUtils.isNotBlank(ecCode)) {
            PmsOperator.getInstance().unBindMobile(logIndex, mobile);
            logger.debug("[lid:{}][{}] pms bindMobile account:{}, mobile:{}, ecCode:{} !",
                    logIndex, logFlag, account, mobile, ecCode);
        }

        return rmc.getAccountDeviceInfoOperator().unBindMobile(logIndex, account, mobile);
    }

    /**
     * 修改密码
     *
     * @param logIndex
     * @param account
     * @param passwd
     * @return ResStr
     */
    public ResStr modifyPassword(long logIndex, String account, String passwd, String ticket) {
        // After a successful password write, every session of the account is ended. Notices
        // carrying the caller's login info, found by ticket, are cached per logged-in card, pushes
        // are sent, and then every ticket of the account is destroyed.
        String logFlag = getClassName() + ".modifyPassword";

        ResStr res = new ResStr(0, null, null);

        // A failed write returns INNER_ERROR before any session, notice or ticket is touched.
        if (!rmc.getAccountDeviceInfoOperator().modifyPassword(logIndex, account, passwd)) {
            logger.error("[lid:{}][{}] Modify Password fail! account: {}", logIndex,
                    logFlag, account);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_MODIFY_DB_REDIS";
            return res;
        }

        // 修改密码后，对该账号所有在线端强制下线

        List<String> accounts = new ArrayList<String>();
        accounts.add(account);
        String pnToken = null;

        // Notices and pushes happen only if the account has online push tokens; the ticket
        // destruction below runs either way.
        List<String> pnTokens = rmc.getTicketOperator().queryOnlinePnToken(logIndex, accounts);
        List<String> topic = new ArrayList<String>();
        topic.add("atp" + account + PN_TOPIC_FRAME);
        List<String> devTypes = new ArrayList<String>();
        if (!CollectionUtils.isEmpty(pnTokens)) {
            LoginCacheBean loginInfoBean = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, ticket);
            // 到redis缓存被强制设备列表中
            List<LoginCacheBean> loginList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, account);
            for (LoginCacheBean bean : loginList) {
                rmc.getAccountDeviceInfoOperator().saveModifyLogoutMsg(logIndex,account,bean.getCardNo(),loginInfoBean);
                // devTypes collects the push device type of each logged-in session, so the version
                // "2" push targets only types actually logged in; repeated types are kept.
                devTypes.add(rmc.getXpushClient().clientTypeChange(bean.getClientType()));
            }
            rmc.getXpushClient().sendMsgByPushType(logIndex,pnTokens, PN_MSG_MODIFY_LOGOUT, true, PN_TOPIC_FRAME);
            if(PN_VERSION.equalsIgnoreCase("2")) {
                rmc.getXpushClient().sendAMsgByUser(logIndex, account, PN_MSG_MODIFY_LOGOUT, true, devTypes, PN_TOPIC_FRAME);
            }
        }

        // 下线后，关闭所有ticket
        List<String> tickets = rmc.getTicketOperator().getTicketsByAccountBatch(logIndex, accounts);
        // Every ticket of the account is destroyed, including the ticket passed in when it belongs
        // to this account, so all its clients must log in again.
        if (CollectionUtils.isNotEmpty(tickets)) {
            for (String tmpTicket : tickets) {
                rmc.getTicketOperator().destoryTicket(logIndex, tmpTicket);
            }
        }
        return res;
    }

    /**
     * 重置密码
     * @param logIndex
     * @param account
     * @param passwd
     * @return
     */
    public ResStr resetPassword(long logIndex, String account, String passwd) {
        // Follows the same write-then-logout sequence as modifyPassword, without a caller ticket.
        // Notices are built from each session's own login bean, and today's login-failure counter
        // is cleared before sessions are ended.
        String logFlag = getClassName() + ".resetPassword";

        ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

        if (!rmc.getAccountDeviceInfoOperator().modifyPassword(logIndex, account, passwd)) {
            logger.error("[lid:{}][{}] resetPassword Password fail! account: {}", logIndex,
                    logFlag, account);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_MODIFY_DB_REDIS";
            return res;
        }

        //清空失败次数
        String redisKey = String.format(KEY_LOGIN_FAIL_TIMES, DateTimeUtil.getDate(), account);
        // Only today's failure key, built from DateTimeUtil.getDate() and the account, is set to
        // "0"; counters stored under other dates are untouched.
        RedisClient rc = DataCenter.getInstance().getRedisClient();
        rc.set(logIndex, redisKey, "0");

        // 发起重置密码请求后，对该账号所有在线端强制下线并销毁ticket

        List<String> accounts = new ArrayList<String>();
        accounts.add(account);
        String pnToken = null;

        List<String> pnTokens = rmc.getTicketOperator().queryOnlinePnToken(logIndex, accounts);
        List<String> topic = new ArrayList<String>();
        topic.add("atp" + account + PN_TOPIC_FRAME);
        List<String> devTypes = new ArrayList<String>();
        if (!CollectionUtils.isEmpty(pnTokens)) {
            // 到redis缓存被强制设备列表中
            List<LoginCacheBean> loginList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, account);
            // Each session gets the generic force-logout notice and, with PN_VERSION "2", a
            // card-keyed password-change notice. The per-user push then uses the device types of
            // client types 1 and 2.
            if (CollectionUtils.isNotEmpty(loginList)) {
                for (LoginCacheBean bean : loginList) {
                    rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bean);
                    if (PN_VERSION.equalsIgnoreCase("2")) {
                        rmc.getAccountDeviceInfoOperator().saveModifyPasswdLogoutMsg(logIndex, bean,bean.getCardNo());
                    }
                }
                if (PN_VERSION.equalsIgnoreCase("2")) {
                    List<String> devType = new ArrayList<>();
                    devType.add(rmc.getXpushClient().clientTypeChange(1));
                    devType.add(rmc.getXpushClient().clientTypeChange(2));
                    rmc.getXpushClient().sendAMsgByUser(logIndex, account, PN_MSG_MODIFY_LOGOUT, true, devType, PN_TOPIC_FRAME);
                }
            }
        }

        // 下线后，关闭所有ticket
        List<String> tickets = rmc.getTicketOperator().getTicketsByAccountBatch(logIndex, accounts);
        // Tickets are destroyed whether or not any session was online, as in modifyPassword.
        if (CollectionUtils.isNotEmpty(tickets)) {
            for (String tmpTicket : tickets) {
                rmc.getTicketOperator().destoryTicket(logIndex, tmpTicket);
            }
        }
        return res;
    }

    /**
     * Writes the new status. Only FREEZE triggers notices and pushes, but any successful status
     * change, unfreezing included, destroys every ticket of the account.
     */
    public ResStr modifyAccountStatus(long logIndex,String account,int status) {
        String logFlag = getClassName() + ".modifyAccountStatus";

        ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

        if (!rmc.getAccountDeviceInfoOperator().modifyAccountStatus(logIndex, account, status)) {
            logger.error("[lid:{}][{}] resetPassword Password fail! account: {}, status:{}", logIndex,
                    logFlag, account, status);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_MODIFY_DB_REDIS";
            return res;
        }

        // 修改账号状态后，冻结时对该账号所有在线端强制下线，并销毁ticket

        List<String> accounts = new ArrayList<String>();
        accounts.add(account);
        // On freeze, notices and pushes follow the resetPassword pattern with the freeze message,
        // and only when the account has online tokens.
        if(AccountStatus.FREEZE.getValue() == status) {
            String pnToken = null;
            List<String> pnTokens = rmc.getTicketOperator().queryOnlinePnToken(logIndex, accounts);
            List<String> topic = new ArrayList<String>();
            topic.add("atp" + account + PN_TOPIC_FRAME);
            List<String> devTypes = new ArrayList<String>();
            if (!CollectionUtils.isEmpty(pnTokens)) {
                // 到redis缓存被强制设备列表中
                List<LoginCacheBean> loginList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, account);
                for (LoginCacheBean bean : loginList) {
                    rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bean);
                    if (PN_VERSION.equalsIgnoreCase("2")) {
                        rmc.getAccountDeviceInfoOperator().saveFreezeLogoutMsg(logIndex, bean,bean.getCardNo());
                    }
                }
                if (PN_VERSION.equalsIgnoreCase("2")) {
                    List<String> devType = new ArrayList<>();
                    devType.add(rmc.getXpushClient().clientTypeChange(1));
                    devType.add(rmc.getXpushClient().clientTypeChange(2));
                    rmc.getXpushClient().sendAMsgByUser(logIndex, account, PN_MSG_FREEZE_LOGOUT, true, devType, PN_TOPIC_FRAME);
                }
            }
        }
        // 下线后，关闭所有ticket
        List<String> tickets = rmc.getTicketOperator().getTicketsByAccountBatch(logIndex, accounts);
        if (CollectionUtils.isNotEmpty(tickets)) {
            for (String tmpTicket : tickets) {
                rmc.getTicketOperator().destoryTicket(logIndex, tmpTicket);
            }
        }
        return res;
    }

    /**
     * Returns 0 when the SM3 digest of passwd equals the stored password, 1 on a mismatch and 801
     * for an unknown account; it reads state but never changes it.
     */
    public ResStr checkPasswd(long logIndex, String account, String passwd) {
        String logFlag = getClassName() + ".checkPasswd";

        ResStr res = new ResStr(0, null, null);

        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator()
                .getAccountInfoBySysAccount(logIndex, account);
        if (accountInfo == null) {
            logger.error("[lid:{}][{}] Cann't get account information with account: {}!", logIndex,
                    logFlag, account);

            res.res = 801;
            res.value = null;
            return res;
        }

        // Stored passwords are compared as SM3 digests of the plain input. A null stored password
        // would throw a NullPointerException here.
        if (!accountInfo.getPassword().equals(SM3Util.getSM3Str(passwd))) {
            logger.error("[lid:{}][{}] account or password error account: {}!", logIndex,
                    logFlag, account);
            res.res = 1;
            res.value = null;
            return res;
        }

        return res;
    }

    /**
     * 完善资料
     *
     * @param logIndex
     * @param account
     * @param nickName
     * @return ResStr
     */
    public ResStr modifyNickName(long logIndex, String account, String nickName) {
        return rmc.getAccountDeviceInfoOperator().modifyNickName(logIndex, account, nickName);
    }

    /**
     * devices
     */
    public ResStr queryDevices(long logIndex, String account) {
        // Builds the device list for an account from its cardNo-to-JSON device map, marking each
        // device online or offline. The list is returned under the key result, and each element is
        // itself a JSON string rather than a nested object.
        String logFlag = getClassName() + ".queryDevices";

        ResStr res = new ResStr(0, null, null);
        List<Object> resLst = new ArrayList<Object>();
        Map<String, String> devices = rmc.getAccountDeviceInfoOperator().getDevicesByAccount(
                logIndex, account);
        logger.info("[lid:{}][{}]>> account: {}, devices: {}", logIndex, logFlag, account, devices);

        // No devices yields code 0 with a null value rather than an empty list.
        if (devices == null || devices.isEmpty()) {
            logger.error("[lid:{}][{}] Cann't get devices with account: {}!", logIndex, logFlag,
                    account);
            return res;
        }

        List<String> onlineCardNos = rmc.getAccountDeviceInfoOperator().getOnlineCardNos(logIndex,
                account);
        logger.info("[lid:{}][{}] onlineCardNos: {}!", logIndex, logFlag, onlineCardNos);

        // onlineCardNums only guards the contains() call below against a null or empty online
        // list.
        int onlineCardNums = 0;
        if (onlineCardNos != null && !onlineCardNos.isEmpty()) {
            onlineCardNums = onlineCardNos.size();
        } else {
            onlineCardNums = 0;
        }

        for (Map.Entry<String, String> entry : devices.entrySet()) {
            JSONObject joOneDevice = new JSONObject();
            String cardNo = entry.getKey();
            String info = entry.getValue();
            JSONObject joCardInfo = CommonUtils.str2Json(logIndex, info);
            // Entries whose info is not JSON or whose key is blank are skipped, as are entries
            // with a negative time or a blank deviceName below.
            if (joCardInfo == null || StringUtils.isBlank(cardNo)) {
                logger.error(
                        "[lid:{}][{}] Device information error! cardno: {}, info:{}, json object: {}!",
                        logIndex, logFlag, cardNo, info, joCardInfo);
                continue;
            }

            String deviceName = joCardInfo.getString("deviceName");
            // getLongValue gives 0 when "time" is absent, which passes the bindTime < 0 check.
            long bindTime = joCardInfo.getLongValue("time");

            int status = 0;
            // Example: with online cards [A, C], device A gets status 1 and device B gets status
            // 0.
            if ((onlineCardNums > 0) && onlineCardNos.contains(cardNo)) {
                status = 1;
            }

            if (bindTime < 0 || StringUtils.isBlank(deviceName)) {
                logger.error(
                        "[lid:{}][{}] Device information error! bindTime: {}, deviceName:{}, json object: {}!",
                        logIndex, logFlag, bindTime, deviceName, joCardInfo);
                continue;
            }

            DeviceCacheBean sndevice = rmc.getAccountDeviceInfoOperator().getDeviceInfo(logIndex,
                    cardNo);
            // A device without a cached DeviceCacheBean is left out silently, because its sn comes
            // from that bean.
            if (sndevice != null) {
                joOneDevice.put("cardNo", cardNo);
                joOneDevice.put("status", status);
                joOneDevice.put("deviceName", deviceName);
                joOneDevice.put("bindTime", bindTime);
                joOneDevice.put("sn", sndevice.getSn());

                resLst.add(joOneDevice.toJSONString());
            }
        }

        JSONObject joRe = new JSONObject();
        joRe.put("result", resLst);

        res.value = joRe.toJSONString();
        return res;
    }

    /**
     * 解挂设备
     *
     * @param logIndex
     * @param account
     * @param req
     * @param currentCardNo
     * @param cardNo
     * @return ResStr
     */
    public ResStr relieveDevice(long logIndex, String account, LoginCommonReq req, String currentCardNo, String cardNo) {
        // Unbinds cardNo from the account. Returns 1 for an unknown device, 2 when the account is
        // not bound to it and INNER_ERROR on a failed write; notification errors never change the
        // result.
        String logFlag = getClassName() + ".relieveDevice";

        ResStr res = new ResStr(0, null, null);

        DeviceCacheBean device = rmc.getAccountDeviceInfoOperator().getDeviceInfo(logIndex, cardNo);
        if (device == null) {
            logger.error("[lid:{}][{}] Cann't get device information with cardNo: {}!", logIndex,
                    logFlag, cardNo);
            res.res = 1;
            return res;
        }

        if (!rmc.getAccountDeviceInfoOperator().checkAccountDeviceRelation(logIndex, account,
                cardNo)) {
            logger.error("[lid:{}][{}] Check relation between account:{} and cardNo:{} fail!",
                    logIndex, logFlag, account, cardNo);

            res.res = 2;
            return res;
        }

        if (!rmc.getAccountDeviceInfoOperator().relieveDevice(logIndex, account, device)) {
            logger.error("[lid:{}][{}] Save data: account:{} and device:{} into data base fail!",
                    logIndex, logFlag, account, device.toString());

            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_MODIFY_DB_REDIS";
            return res;
        }

        //发送设备解绑通知,user -> account
        try {
            // The account's cached tickets are searched for a session running on the removed card.
            Set<String> tickets = rmc.getTicketOperator().getCachedTicketsByAccount(logIndex, account);
            logger.debug("relieveDeviceing: tickets={}",tickets);
            if (!CollectionUtils.isEmpty(tickets)) {
                LoginCacheBean cache = rmc.getTicketOperator().getLoginInfoByTickets(logIndex, tickets, cardNo);
                //先根据ticket判断,如果解绑的cardNo不是当前应用所在的cardNo,发送消息
                if(null != cache && !currentCardNo.equalsIgnoreCase(cardNo)){
                    // Runs only when such a session exists and the removed card is not the
                    // caller's own currentCardNo. That session's cached ticket entry is dropped
                    // first, and its push token and client type are kept before cache is
                    // reassigned.
                    rmc.getTicketOperator().delCachedTicketByClientType(logIndex, account,cache.getClientType(),cache.getPnToken());
                    String pnToken = cache.getPnToken();
                    int clientType = cache.getClientType();
                    // cache now describes the caller's device, built from req and currentCardNo,
                    // so the notice saved for the removed device names the device that removed it.
                    cache = bulidLoginCacheBean(account,req, currentCardNo);
                    rmc.getAccountDeviceInfoOperator().saveDeviceRelieveMsg(logIndex, cache);

                    List<String> dstUsers = new ArrayList<>();
                    // The push goes to the removed session's token plus the topic suffix; a failed
                    // send is only logged.
                    dstUsers.add(pnToken + PN_TOPIC_FRAME);

                    if (!rmc.getXpushClient().sendMsg(logIndex, PN_MSG_UN_BIND_DEVICE, true, dstUsers)) {
                        logger.error("[lid:{}][{}] Push Message fail! dst user:{}, message:{}", logIndex, logFlag, pnToken + PN_TOPIC_FRAME, PN_MSG_UN_BIND_DEVICE);
                    } else {
                        logger.info("[lid:{}][{}]relieveDeviceing: notify has been sent, topic={}", logIndex, logFlag, pnToken + PN_TOPIC_FRAME);
                    }
                    // With PN_VERSION "2", the notice is also keyed by the removed cardNo, and a
                    // per-user push goes to the removed session's device type. cache.getAccount()
                    // is the same account that was passed in.
                    if (PN_VERSION.equalsIgnoreCase("2")) {
                        rmc.getAccountDeviceInfoOperator().saveDeviceRelieveMsg(logIndex, cache,cardNo);
                        List<String> devType = new ArrayList<>();
                        devType.add(rmc.getXpushClient().clientTypeChange(clientType));
                        rmc.getXpushClient().sendAMsgByUser(logIndex, cache.getAccount(), PN_MSG_UN_BIND_DEVICE, true, devType, PN_TOPIC_FRAME);
                    }
                }
            }
        }catch (Exception e){
            logger.error("[lid:{}][{}]解除设备成功，发送设备解绑消息时异常", logIndex, logFlag, e);
        }

        return res;
    }

    /**
     * 修改设备名称
     *
     * @param logIndex
     * @param account
     * @param req
     * @return ResStr
     */
    public ResStr modifyDeviceName(long logIndex, String account, Device req) {
        return rmc.getAccountDeviceInfoOperator().modifyDeviceName(logIndex, account, req);
    }

    /**
     * 获取邀请函信息
     *
     * @param logIndex
     * @param account
     * @param authorizeId
     * @return ResStr
     */
    public ResStr getAuthorizeInfo(long logIndex, String account, String authorizeId) {
        // Returns the cardNo and sn of a stored authorization. Gives 2 when none is found for this
        // id and 1 when it was stored for another account; accreditDevice uses the opposite codes
        // for the same two cases.
        String logFlag = getClassName() + ".getAuthorizeInfo";

        ResStr res = new ResStr(0, null, null);
        AuthorizeInfoBean authorizeInfo = rmc.getAuthCodeOperator().getAuthorizeInfo(logIndex,
                account, authorizeId);
        if (authorizeInfo == null) {
            logger.error("[lid:{}][{}] Get authorize infomation fail! account:{} and authorizeId:{}", logIndex, logFlag, account, authorizeId);
            res.res = 2;
            return res;
        }
        if (!authorizeInfo.getAccount().equals(account)) {
            logger.error(
                    "[lid:{}][{}] Check account fail! your account:{}, we cached account:{}, authorize infomation:{}",
                    logIndex, logFlag, account, authorizeInfo.getAccount(), authorizeInfo.toJSONString());

            res.res = 1;
            return res;
        }

        JSONObject joInfo = new JSONObject();
        joInfo.put("cardNo", authorizeInfo.getCardNo());
        joInfo.put("sn", authorizeInfo.getSn());

        res.value = joInfo.toJSONString();
        return res;
    }

    /**
     * 授权
     *
     * @param logIndex
     * @param account
     * @param req
     * @param ticket
     * @return ResStr
     */
    public ResStr accreditDevice(long logIndex, String account, AccreditDeviceReq req, String ticket) {
        // Completes an authorization. The record must exist (otherwise 1), belong to the account
        // (2) and name the same card, compared case-insensitively (3).
        String logFlag = getClassName() + ".accreditDevice";

        ResStr res = new ResStr(0, null, null);

        AuthorizeInfoBean authorizeInfo = rmc.getAuthCodeOperator().getAuthorizeInfo(logIndex,
                account, req.getAuthorizeId());
        if (authorizeInfo == null) {
            logger.error("[lid:{}][{}] Get authorize infomation fail! account:{} and authorizeId:{}",
                    logIndex, logFlag, account, req.getAuthorizeId());
            res.res = 1;
            return res;
        }
        if (!authorizeInfo.getAccount().equals(account)) {
            logger.error(
                    "[lid:{}][{}] Check account fail! your account:{}, we cached account:{}, authorize infomation:{}",
                    logIndex, logFlag, account, authorizeInfo.getAccount(),
                    authorizeInfo.toJSONString());

            res.res = 2;
            return res;
        }

        if (!authorizeInfo.getCardNo().equalsIgnoreCase(req.getCardNo())) {
            logger.error(
                    "[lid:{}][{}] Check Card No fail! your Card No:{}, we cached Card No:{}, authorize infomation:{}",
                    logIndex, logFlag, req.getCardNo(), authorizeInfo.getCardNo(),
                    authorizeInfo.toJSONString());

            res.res = 3;
            return res;
        }
        /*
         * 如果当前用户为云平台用户,不再进行设备是否绑定的验证及设备的绑定
         */
        if (6 == rmc.getEcssSyncOperator()
                .checkIsAuthorUser(logIndex, null, account)) {
            // Reached only when checkIsAuthorUser returns 6. An existing account–card relation
            // then gives 4; otherwise the device is bound with the stored card, sn and name. Any
            // other return skips both the check and the binding and goes straight to notification.
            if (rmc.getAccountDeviceInfoOperator().checkAccountDeviceRelation(logIndex, account,
                    req.getCardNo())) {
                logger.error("[lid:{}][{}] Check relation between Card:{} and account:{} fail!",
                        logIndex, logFlag, req.getCardNo(), account);

                res.res = 4;
                return res;
            }

            if (!rmc.getAccountDeviceInfoOperator().accreditDevice(logIndex, account,
                    authorizeInfo.getCardNo(), authorizeInfo.getSn(),
                    authorizeInfo.getDeviceName(), false)) {
                logger.error("[lid:{}][{}] Save data into data base fail!", logIndex, logFlag);
                res.res = RPCReturnValues.INNER_ERROR;
                res.value = "FAIL_MODIFY_DB_REDIS";
                return res;
            }

        }

        //发送绑定设备推送消息
        List<String> dstUsers = new ArrayList<>();
        // The bind push goes to the push token stored in the authorization record. The saved
        // notice carries the caller's login found by ticket, keyed by the requested card.
        dstUsers.add(authorizeInfo.getPnToken() + PN_TOPIC_FRAME);

        LoginCacheBean cache = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, ticket);
        rmc.getAccountDeviceInfoOperator().saveBindDeviceMsg(logIndex,cache,req.getCardNo());

        rmc.getXpushClient().sendMsg(logIndex, PN_MSG_BIND_DEVICE, false, dstUsers);

        // The per-user push needs a client type from the record. Integer.parseInt throws
        // NumberFormatException if that value is not numeric.
        if(StringUtils.isNotBlank(authorizeInfo.getClientType())){
            List<String> devList = new ArrayList<String>();
            if(StringUtils.isNotBlank(authorizeInfo.getClientType())){
                int clientType = Integer.parseInt(authorizeInfo.getClientType());
                devList.add(rmc.getXpushClient().clientTypeChange(clientType));
            }

            if(PN_VERSION.equalsIgnoreCase("2")) {
                rmc.getXpushClient().sendAMsgByUser(logIndex, authorizeInfo.getAccount(), PN_MSG_BIND_DEVICE, false, devList, PN_TOPIC_FRAME);
            }
        }

        return res;
    }

    /**
     * Binds a card to an account without an authorization record. Returns 801 for an unknown
     * account and INNER_ERROR when a write fails. Success returns the initial SUCCESS code and
     * message.
     */
    public ResStr atompAccreditDevice(long logIndex, String account, AtompAccredDeviceReq req) {
        String logFlag =  getClassName() + ".accreditDevice";

        ResStr res = new ResStr(RPCReturnValues.SUCCESS, "accres device success", null);

        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, account);
        if (accountInfo == null) {
            logger.error("[lid:{}][{}] Cann't get any information with account:{}", logIndex, logFlag, account);

            res.value = "fail invalid account!";
            res.res = 801;
            return res;
        }

        /**
         * 使用accounts、devices表分别判断auth接口是否幂等操作
         * 如果auth accounts、devices表的操作均幂等(已绑定未改变) 提示auth already done
         * 如果auth accounts、devices表的操作部分幂等(已绑定未改变)由最后一次修改生效 函数始终返回授权成功
         */
        boolean existsAccountDeviceRelation = rmc.getAccountDeviceInfoOperator().checkAccountDeviceRelation(logIndex, account, req.getCardNo());
        boolean existsCardNoSnRelation = rmc.getAccountDeviceInfoOperator().checkCardNoSnRelation(logIndex,req.getCardNo(),req.getSn());
        // If both the account–card and card–sn relations already exist, returns 4 with an
        // "already" message. If only some exist, the missing parts are written, and re-binding
        // overwrites earlier values.
        if (existsAccountDeviceRelation && existsCardNoSnRelation) {
            logger.error("[lid:{}][{}] Check relation between Card:{} and account:{} fail!",
                    logIndex, logFlag, req.getCardNo(), account);
            res.value = "accredit device account already authorze!";
            res.res = 4;
            return res;
        }


        // 分别判断card与sn,account与device的绑定关系是否存在
        if(!existsCardNoSnRelation){
            // 绑定不存在,向devices中添加新纪录
            // 当保存数据失败时,返回-1,否则返回正确的devices.id
            long deviceId = rmc.getAccountDeviceInfoOperator().saveDevice(logIndex, req.getCardNo(), req.getSn(), System.currentTimeMillis(), rmc);
            // saveDevice signals failure with -1; any other value is a device id that is not used
            // further here.
            if(deviceId == -1L)    {
                logger.error("[lid:{}][{}] Save data into data base fail!", logIndex, logFlag);
                res.res = RPCReturnValues.INNER_ERROR;
                res.value = "save data into data base fail!";
                return res;
            }
        }
        if (!rmc.getAccountDeviceInfoOperator().accreditDevice(logIndex, account, req.getCardNo(), req.getSn(),
                req.getDeviceName(), false)) {
            logger.error("[lid:{}][{}] Save data into data base fail!", logIndex, logFlag);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_MODIFY_DB_REDIS";
            return res;
        }
        return res;
    }

    /**
     * 获取用户信息
     *
     * @param logIndex
     * @param account
     * @param identify
     * @param checkIdentify
     * @return ResStr
     */
    public ResStr getAccountInfo(long logIndex, String account, long identify, boolean checkIdentify) {
        // Returns the account's public fields when its status is NORMAL, 41024 when it is REGISTER
        // and 801 when the account is unknown; any other status yields 0 with a null value.
        String logFlag = getClassName() + ".getAccountInfo";
        ResStr res = new ResStr(0, null, null);
        AccountCacheExtendBean result = null;

        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator()
                .getAccountInfoBySysAccount(logIndex, account);
        if (accountInfo == null) {
            logger.error("[lid:{}][{}] Cann't get any information with account:{}", logIndex, logFlag, account);
            res.res = 801;
            return res;
        }

        // With checkIdentify set, data is returned only when the stored identify is newer than the
        // caller's: stored 7 and caller 7 gives 801, stored 8 and caller 7 returns the record.
        if (checkIdentify && accountInfo.getIdentify() <= identify) {
            res.res = 801;
            logger.error(
                    "[lid:{}][{}] Get nothing! Identify in redis or database is: {}, your Identify: {}, account: {}",
                    logIndex, logFlag, accountInfo.getIdentify(), identify, account);
            return res;
        }

        logger.debug("[lid:{}][{}] AccountInfoBean: {}, checkIdentify:{}, identify:{} ", logIndex,
                logFlag, accountInfo, checkIdentify, identify);

        // 正常状态返回详细信息
        if (AccountStatus.NORMAL.getValue() == accountInfo.getStatus().getValue()) {
            result = new AccountCacheExtendBean();
            result.setAccount(accountInfo.getAccount());
            result.setAlias(accountInfo.getAlias());
            result.setNickName(accountInfo.getNickName());
            result.setNickNamePy(accountInfo.getNickNamePy());
            result.setNickNamePinyin(accountInfo.getNickNamePinyin());
            result.setMobile(accountInfo.getMobile());
            result.setMail(accountInfo.getMail());
            result.setStatus(accountInfo.getStatus().value);
            result.setFirstLoginTime(accountInfo.getFirstLoginTime());
            result.setAvatarId(accountInfo.getAvatarId());
            result.setThumbnailId(accountInfo.getThumbnailId());
            result.setIdentify(accountInfo.getIdentify());
            // outUsedInfo() decides which of the copied fields reach the client; the bean is
            // filled field by field from the stored account.
            res.setValue(result.outUsedInfo().toJSONString());
            logger.info(
                    "getAccountInfoed: account={}, alias={}, mobile={}, mail={}, status={}, identify={}",
                    result.getAccount(), result.getAlias(), result.getMobile(), result.getMail(),
                    result.getStatus(), result.getIdentify());
        } else if (AccountStatus.REGISTER.getValue() == accountInfo.getStatus().getValue()) {
            logger.warn("[lid:{}][{}] cuurent account is not activated", logIndex, logFlag);
            res.res = 41024;
        }

        return res;
    }

    /**
     * queryAccount
     *
     * @param logIndex
     * @param condition
     * @return ResStr
     */
    public ResStr queryAccount(long logIndex, String condition, String ext) {
        // Looks up an account by a condition matched through getAccountInfoByRegex. When ext holds
        // searchSetting "1", checkSearchSetting is asked first, and a true answer returns 41025
        // before any lookup.
        String logFlag = getClassName() + ".queryAccount";
        ResStr res = new ResStr(0, null, null);
        AccountCacheBean accountCacheInfo = null;

        //判断设置为手机号精确查找或者手机号写轮廓一致性查找
        if(StringUtils.isNotBlank(ext)){
            JSONObject obj = JSONObject.parseObject(ext);
            if(obj.containsKey("searchSetting")){
                String searchSetting = obj.getString("searchSetting");
                if("1".equals(searchSetting)) {
                    boolean flag = rmc.getAccountDeviceInfoOperator().checkSearchSetting(logIndex, condition);
                    if (flag) {
                        logger.error("[lid:{}][{}] current account had set search type, condition:{}", logIndex, logFlag, condition);
                        res.res = 41025;
                        return res;
                    }
                }
            }
        }

        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, condition);
        if(accountInfo == null) {
            logger.error("[lid:{}][{}] Cann't get any information with condition:{}", logIndex, logFlag, condition);
            res.res = 801;
            return res;
        }

        if (AccountStatus.NORMAL.getValue() == accountInfo.getStatus().getValue()) {
            accountCacheInfo = rmc.getAccountDeviceInfoOperator().extractAccountInfo(logIndex, accountInfo);
        } else if (AccountStatus.REGISTER.getValue() == accountInfo.getStatus().getValue()) {
            logger.warn("[lid:{}][{}] cuurent account is not activated", logIndex, logFlag);
            res.res = 41024;
            return res;
        }

        // Reached with a null bean for statuses other than NORMAL and REGISTER, or when extraction
        // returns null; both give 801.
        if(accountCacheInfo == null) {
            logger.error("[lid:{}][{}] Cann't get any information with condition:{}", logIndex, logFlag, condition);
            res.setRes(801);
            return res;
        }

        res.setValue(accountCacheInfo.outUsedInfo().toJSONString());
        return res;
    }

    /**
     * Sets a one-time alias. It is allowed only while the account exists and has no alias,
     * otherwise the result is 1. The name must not exist as a customized account nor as another
     * account's alias, otherwise 2.
     */
    public ResStr customizeAccount(long logIndex, String account, String customizeAccount) {
        String logFlag = getClassName() + ".customizeAccount";

        ResStr res = new ResStr(0, null, null);
        logger.info("[lid:{}][{}] modifyAccounting: account={}, customizeAccount={}", logIndex,
                logFlag, account, customizeAccount);

        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, account);
        if (null != accountInfo && !StringUtils.isNotBlank(accountInfo.getAlias())) {
            if (rmc.getAccountDeviceInfoOperator().isCustomizeAccountExist(logIndex, customizeAccount)) {
                logger.error("[lid:{}][{}] alias confict set account:{}!", logIndex, logFlag, account);
                res.res = 2;
                return res;
            }

            String tempAccount = rmc.getAccountDeviceInfoOperator().getAccountByAlias(logIndex, customizeAccount);
            if (StringUtils.isNotBlank(tempAccount)) {
                logger.warn("[lid:{}][{}] modifyAccounteing: alias confict", logIndex, logFlag);
                res.res = 2;
                return res;
            }
            // Updates only the in-memory bean; the stored change is made by the operator call,
            // whose result is returned as it is.
            accountInfo.setAlias(customizeAccount);
            return rmc.getAccountDeviceInfoOperator().customizeAccount(logIndex, account, customizeAccount);
        } else {
            logger.error("[lid:{}][{}] alias alread set account:{}!", logIndex, logFlag, account);
            res.res = 1;
            return res;
        }
    }

    /**
     * Runs the same two conflict checks as customizeAccount without writing: 2 if the name is
     * taken, 0 if it is free; the account argument is not consulted.
     */
    public ResStr checkCustomizeAccount(long logIndex, String account, String customizeAccount) {
        ResStr res = new ResStr(0, null, null);
        if (rmc.getAccountDeviceInfoOperator().isCustomizeAccountExist(logIndex, customizeAccount)
                || StringUtils.isNotBlank(rmc.getAccountDeviceInfoOperator().getAccountByAlias(logIndex, customizeAccount))) {
            res.res = 2;
        }
        return res;
    }

    /**
     * Looks up each account and returns a JSON array of the public info of those found. Unknown
     * accounts are left out, and order follows the input.
     */
    public ResStr queryAccountsBatch(long logIndex, List<String> accounts) {
        String logFlag = getClassName() + ".queryAccountsBatch";

        ResStr res = new ResStr(0, null, null);
        List<AccountInfoBean> accountsInfo = new ArrayList<AccountInfoBean>(
                accounts.size() + 1);
        for (String oneAccount : accounts) {
            accountsInfo.add(rmc.getAccountDeviceInfoOperator()
                    .getAccountInfoBySysAccount(logIndex, oneAccount));
        }

        // accountsInfo holds one entry per input, nulls included, so it is empty only for an empty
        // input list, which gives NO_CONTENT.
        if (accountsInfo.isEmpty()) {
            res.res = RPCReturnValues.NO_CONTENT;
            logger.error("[lid:{}][{}] Get nothing with accounts:{} ", logIndex, logFlag, accounts);
            return res;
        }

        JSONArray jsonArray = new JSONArray();
        for (AccountInfoBean item : accountsInfo) {
            if (item != null) {
                jsonArray.add(rmc.getAccountDeviceInfoOperator()
                        .extractAccountInfo(logIndex, item).outUsedInfo());
            }
        }

        res.setValue(jsonArray.toJSONString());

        return res;
    }

    /**
     * Pages through the account update index after lastUpdateId, keeping only accounts that are
     * contacts of the caller. It returns up to batchSize of them together with the index score of
     * the last contact kept.
     */
    public ResStr queryAccountsIncrement(long logIndex, String account,
            long lastUpdateId, int batchSize) {
        String logFlag = getClassName() + ".queryAccountsIncrement";

        ResStr res = new ResStr(0, null, null);

        if (batchSize <= 0) {
            logger.warn("[lid:{}][{}]queryAccountsIncrementing: batchSize <= 0", logIndex, logFlag);
            // Returns null rather than a ResStr for a batch size of zero or less.
            return null;
        }

        AccountIncrementResBean result = new AccountIncrementResBean();
        List<AccountCacheBean> accounts = new ArrayList<AccountCacheBean>();

        Result<Set> contactResult = rmc.getContactService().getAllContacts(logIndex, account);
        // With no contacts, the contact service's error code becomes res, with lastUpdateId 0 and
        // an empty account list.
        if (null == contactResult.getValue() || contactResult.getValue().isEmpty()) {
            res.setRes(contactResult.getErrcode());
            result.setLastUpdateId(0);
            result.setAccounts(accounts);

            res.setValue(result.toJsonString());
            return res;
        } else {

            Set<String> contacts = (Set<String>) contactResult.getValue();

            long count = rmc.getAccountDeviceInfoOperator().getIncrementCount(logIndex,
                    lastUpdateId);

            // times is count divided by batchSize, rounded up: 25 updates with batchSize 10 give
            // 2, and the remainder 5 adds one, for 3 rounds.
            long times = count / batchSize;

            if (count % batchSize > 0) {
                times += 1;
            }

            for (int i = 0; i < times; i++) {
                // Each round asks for batchSize entries after the current lastUpdateId. The inner
                // loop advances that cursor tuple by tuple, so the next round continues after the
                // last entry read, whether it was a contact or not.
                Set<Tuple> tupleSet = rmc.getAccountDeviceInfoOperator().getIncrementSet(
                        logIndex,
                        lastUpdateId, batchSize);

                for (Tuple tuple : tupleSet) {
                    // The sorted-set score, a double, becomes the cursor, and the member name
                    // loses its first "account_" prefix to yield the account.
                    lastUpdateId = Double.valueOf(tuple.getScore()).longValue();
                    String tempAccount = tuple.getElement().replaceFirst(
                            "account_", "");
                    if (!contacts.contains(tempAccount)) {
                        continue;
                    }

                    // Only contacts move the returned lastUpdateId, so non-contact entries read
                    // after the last contact are read again on the next call.
                    result.setLastUpdateId(lastUpdateId);
                    AccountInfoBean bean = rmc.getAccountDeviceInfoOperator()
                            .getAccountInfoBySysAccount(logIndex, tempAccount);

                    if (bean != null) {
                        accounts.add(rmc.getAccountDeviceInfoOperator().extractAccountInfo(logIndex,
                                bean));
                        logger.debug("[lid:{}][{}] accounts : {}", logIndex, logFlag, accounts);
                    }

                    // Both loops stop as soon as batchSize accounts are collected; a missing
                    // account bean is skipped without counting.
                    if (accounts.size() == batchSize) {
                        break;
                    }
                }

                if (accounts.size() == batchSize) {
                    break;
                }
            }

            logger.info(
                    "[lid:{}][{}]queryAccountsIncremented: lastUpdateId={}, times={}, accountsize={}",
                    logIndex, logFlag, lastUpdateId, times, accounts.size());
            result.setAccounts(accounts);

            res.setValue(result.toJsonString());

            return res;
        }
    }

    /**
     * @param logIndex
     * @param dstAccount
     * @param msg
     * @return
     */
    public ResStr pnNotice(long logIndex, List<String> dstAccount, String msg, String topic) {
        // Validates every target account first and sends nothing if any is unknown (1) or has no
        // devices (2); only then does it push msg to each device of each account.
        String logFlag = getClassName() + ".pnNotice";

        ResStr res = new ResStr(0, null, null);

        /*
         * 1.判断用户是否存在。
         * 2.判断设备是否存在。
         * 3.设备存在，则推送，否则返回错误
         */
        for (String account : dstAccount) {
            AccountInfoBean bean = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(
                    logIndex, account);
            if (null == bean) {
                logger.warn("[lid:{}][{}]pnNoticing: account:{} not exist", logIndex, logFlag,
                        account);
                res.setRes(1);
                res.setValue("pnNoticing: account not exist");
                return res;
            }

            List<Device> devices = rmc.getAccountDeviceInfoOperator().getCerts(logIndex, account);
            if (null == devices || devices.isEmpty()) {
                logger.warn("[lid:{}][{}]pnNoticing: device not exist", logIndex, logFlag);
                res.setRes(2);
                res.setValue("pnNoticing: device not exist");
                return res;
            }
        }

        /*
         * 1.获取用户设备列表
         * 2.依次对设备进行推送
         */
        for (String account : dstAccount) {
            List<Device> devices = rmc.getAccountDeviceInfoOperator().getCerts(logIndex, account);
            List<String> dstUsers = new ArrayList<String>();
            for (Device dev : devices) {
                // Each device is addressed by a topic built from a fixed prefix, its card number
                // and the given topic.
                dstUsers.add("xdja/d/" + dev.getCardNo() + "/" + topic);
            }

            rmc.getXpushClient().sendMsg(logIndex, msg, true, dstUsers);
            // With PN_VERSION "2", a per-user push to device types ad and pc is sent as well.
            if(PN_VERSION.equalsIgnoreCase("2")) {
                List<String> devTypes = new ArrayList<>();
                devTypes.add("ad");
                devTypes.add("pc");

                rmc.getXpushClient().sendAMsgByUser(logIndex, account, msg, true, devTypes, topic);
            }
            logger.info("[lid:{}][{}]pnNoticing: notify has been sent to account={}, devices={}",
                    logIndex, logFlag, account, devices);
        }

        return res;
    }

    /**
     * Turns the cached login notice into JSON holding the device resource, an OS name looked up in
     * UisConstants.OS_NAMES and the time. With no notice, the result is 0 with a null value.
     */
    public ResStr getOnlineNotice(long logIndex, String account) {
        String logFlag = getClassName() + ".getOnlineNotice";
        ResStr res = new ResStr(0, null, null);

        LoginCacheBean loginCacheBean = rmc.getAccountDeviceInfoOperator().getLoginNoticeMsg(
                logIndex, account);
        OnLineNoticeBean online = null;

        if (null != loginCacheBean) {
            online = new OnLineNoticeBean();
            online.setDeviceId(loginCacheBean.getResource());
            // An osName code missing from OS_NAMES gives a null name in the output.
            online.setOsName(UisConstants.OS_NAMES.get(loginCacheBean.getOsName()));
            online.setTime(loginCacheBean.getTime());
            logger.info(
                    "[lid:{}][{}]getOnlineNoticed: deviceId={}, osName={}, time={}",
                    logIndex, logFlag, online.getDeviceId(),
                    online.getOsName(), online.getTime());

            res.setValue(online.toJsonString());
        }

        return res;
    }

    /**
     * Reads the force-logout notice for the account and client type. When the stored bean is an
     * EcssLoginCacheBean flagged "1", an isEcssUser field is added to the JSON.
     */
    public ResStr getForceOnfflineMsg(long logIndex, String account, int clientType) {
        String logFlag = getClassName() + ".getForceOnfflineMsg";
        ResStr res = new ResStr(0, null, null);

        LoginCacheBean loginCacheBean = rmc.getAccountDeviceInfoOperator()
                .getForceLogoutMsg(logIndex, account, clientType);
        ForceOfflineMsg offlineMsg = null;

        if (null != loginCacheBean) {
            offlineMsg = new ForceOfflineMsg();
            offlineMsg.setDeviceId(loginCacheBean.getResource());
            offlineMsg.setOsName(UisConstants.OS_NAMES.get(loginCacheBean.getOsName()));
            offlineMsg.setTime(loginCacheBean.getTime());
            JSONObject obj = offlineMsg.getJson();
            if (loginCacheBean instanceof EcssLoginCacheBean) {
                String isEcssUser = ((EcssLoginCacheBean)loginCacheBean).getIsEcssUser();
                if ("1".equals(isEcssUser)) {
                    logger.info("[lid:{}][{}] getForceOnfflineMsged: current msg is ecss msg", logIndex, logFlag);
                    obj.put("isEcssUser",isEcssUser);
                }
            }
            logger.info("[lid:{}][{}]getForceOnfflineMsged: deviceId={}, osName={}, time={}", logIndex,
                    logFlag, offlineMsg.getDeviceId(), offlineMsg.getOsName(), offlineMsg.getTime());

            res.setValue(obj.toJSONString());
        }

        return res;
    }

    /**
     * Formats the device-unbind notice that relieveDevice saves; no notice gives 0 with a null
     * value.
     */
    public ResStr getUnBindDeviceMsg(long logIndex, String account, String cardNo) {
        String logFlag = getClassName() + ".getUnBindDeviceMsg";
        ResStr res = new ResStr(0, null, null);

        LoginCacheBean loginCacheBean = rmc.getAccountDeviceInfoOperator().getDeviceRelieveMsg(logIndex, account, cardNo);
        UnBindDeviceBean deviceBean = null;

        if (null != loginCacheBean) {
            deviceBean = new UnBindDeviceBean();
            deviceBean.setDeviceId(loginCacheBean.getResource());
            deviceBean.setOsName(UisConstants.OS_NAMES.get(loginCacheBean.getOsName()));
            // A negative osName makes the unBindUser text come from osVersion; otherwise it is the
            // notice's card number followed by a fixed suffix.
            if(loginCacheBean.getOsName() < 0){
                deviceBean.setUnBindUser(loginCacheBean.getOsVersion());
            }else {
                deviceBean.setUnBindUser(loginCacheBean.getCardNo() + "设备");
            }
            deviceBean.setTime(loginCacheBean.getTime());

            logger.info("[lid:{}][{}]getUnBindDeviceMsged: deviceId={}, osNmae={}, time={}", logIndex,
                    logFlag, deviceBean.getDeviceId(), deviceBean.getOsName(), deviceBean.getTime());

            res.setValue(deviceBean.toJsonString());
        }

        return res;
    }

    /**
     * 获取当前账号的水印开关信息
     * @param logIndex
     * @param account
     * @return
     */
    public ResStr getWatermarkSwitchMsg(long logIndex, String account) {
        // Returns 605 when the account has no ecss company code. Otherwise it returns SUCCESS,
        // with the account and switchValue in value only when a non-blank switch is stored.
        String logFlag = getClassName() + ".getWatermarkSwitchMsg";
        ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

        DbReader dbReader = DataCenter.getInstance().getReadDb();
        if (null == dbReader.queryEcCodeByAccount(logIndex, "ecss",account)) {
            logger.error("[lid:{}][{}]getWatermarkSwitchMsg account not in ec: account={}", logIndex,
                    logFlag, account);
            res.setRes(605);
            res.setValue("account not in ec!");
            return res;
        }
        String switchValue = rmc.getAccountDeviceInfoOperator().queryWatermarkSwitch(logIndex, account);
        if (StringUtils.isNotBlank(switchValue)) {
            JSONObject resultObj = new JSONObject();
            resultObj.put("account",account);
            resultObj.put("switchValue",switchValue);
            res.setValue(resultObj.toJSONString());
        }
        return res;
    }

    /**
     * Formats the bind notice saved by accreditDevice; deviceId is the notice's card number and
     * time is sent as a string.
     */
    public ResStr getBindDeviceMsg(long logIndex, String account, String cardNo) {
        String logFlag = getClassName() + ".getBindDeviceMsg";
        ResStr res = new ResStr(0, null, null);

        LoginCacheBean loginCacheBean = rmc.getAccountDeviceInfoOperator().getDeviceBindMsg(logIndex, account, cardNo);
        PushMsgBean bean = null;
        if (null != loginCacheBean) {
            bean = new PushMsgBean();
            bean.setDeviceId(loginCacheBean.getCardNo());
            bean.setOsName(UisConstants.OS_NAMES.get(loginCacheBean.getOsName()));

            bean.setTime(String.valueOf(loginCacheBean.getTime()));

            logger.info("[lid:{}][{}]getBindDeviceMsged: deviceId={}, osNmae={}, time={}", logIndex,
                    logFlag, bean.getDeviceId(), bean.getOsName(), bean.getTime());

            res.setValue(bean.toJsonString());
        }

        return res;
    }

    /**
     * Formats the notice that forceBindMobile saves on the former holder's cards, whose content is
     * the requester's login bean as saved there.
     */
    public ResStr getForceBindMobileMsg(long logIndex, String account, String cardNo) {
        String logFlag = getClassName() + ".getForceBindMobileMsg";
        ResStr res = new ResStr(0, null, null);

        LoginCacheBean cacheBean = rmc.getAccountDeviceInfoOperator().getForceBindMobileMsg(logIndex, account, cardNo);
        PushMsgBean bean = null;

        if (null != cacheBean) {
            bean = new PushMsgBean();
            bean.setOsName(UisConstants.OS_NAMES.get(cacheBean.getOsName()));
            bean.setDeviceId(cacheBean.getCardNo());
            bean.setTime(String.valueOf(cacheBean.getTime()));

            logger.info("[lid:{}][{}]getForceBindMobileMsg: deviceId={}, osNmae={}, time={}", logIndex,
                    logFlag, bean.getDeviceId(), bean.getOsName(), bean.getTime());

            res.setValue(bean.toJsonString());
        }

        return res;
    }

    /**
     * Formats the notice that modifyPassword saves per logged-in card; no notice gives 0 with a
     * null value.
     */
    public ResStr getModifyLogoutMsg(long logIndex, String account, String cardNo) {
        String logFlag = getClassName() + ".getModifylogoutMsg";
        ResStr res = new ResStr(0, null, null);

        LoginCacheBean cacheBean = rmc.getAccountDeviceInfoOperator().getModifylogoutMsg(logIndex, account, cardNo);
        PushMsgBean bean = null;

        if (null != cacheBean) {
            bean = new PushMsgBean();
            bean.setOsName(UisConstants.OS_NAMES.get(cacheBean.getOsName()));
            bean.setDeviceId(cacheBean.getCardNo());
            bean.setTime(String.valueOf(cacheBean.getTime()));

            logger.info("[lid:{}][{}]getModifylogoutMsg: deviceId={}, osNmae={}, time={}", logIndex,
                    logFlag, bean.getDeviceId(), bean.getOsName(), bean.getTime());

            res.setValue(bean.toJsonString());
        }

        return res;
    }

    /**
     * Single reader for all notice kinds: msgType selects which cache to read by account and card.
     * An unknown type leaves cacheBean null and gives 0 with a null value, while a null msgType
     * throws a NullPointerException in the switch.
     */
    public ResStr getPushMsg(long logIndex, String account, String cardNo, String msgType) {
        String logFlag = getClassName() + ".getPushMsg";
        ResStr res = new ResStr(0, null, null);
        LoginCacheBean cacheBean = null;

        switch (msgType) {
        case "forceLogout":
            cacheBean = rmc.getAccountDeviceInfoOperator().getForceLogoutMsg(logIndex, account, cardNo);
            break;
        case "freezeLogout":
            cacheBean = rmc.getAccountDeviceInfoOperator().getFreezeLogoutMsg(logIndex, account, cardNo);
            break;
        case "removeLogout":
            cacheBean = rmc.getAccountDeviceInfoOperator().getRemoveLogoutMsg(logIndex, account, cardNo);
            break;
        case "bindDevice":
            cacheBean = rmc.getAccountDeviceInfoOperator().getDeviceBindMsg(logIndex, account, cardNo);
            break;
        case "forceBindMobile":
            cacheBean = rmc.getAccountDeviceInfoOperator().getForceBindMobileMsg(logIndex, account, cardNo);
            break;
        case "modifyLogout":
            cacheBean = rmc.getAccountDeviceInfoOperator().getModifylogoutMsg(logIndex, account, cardNo);
            break;
        case "loginNotice":
            cacheBean = rmc.getAccountDeviceInfoOperator().getLoginNoticeMsg(logIndex, account, cardNo);
            break;
        case "unBindDevice":
            // "unBindDevice" reads through getDeviceRelieveMsgNew, not the getDeviceRelieveMsg
            // reader used by getUnBindDeviceMsg.
            cacheBean = rmc.getAccountDeviceInfoOperator().getDeviceRelieveMsgNew(logIndex, account, cardNo);
            break;
        default:
            break;
        }

        PushMsgBean bean = null;
        if (null != cacheBean) {
            bean = new PushMsgBean();
            bean.setOsName(UisConstants.OS_NAMES.get(cacheBean.getOsName()));
            bean.setDeviceId(cacheBean.getCardNo());
            bean.setTime(String.valueOf(cacheBean.getTime()));

            // As in getForceOnfflineMsg, isEcssUser is added only for EcssLoginCacheBean notices
            // flagged "1".
            JSONObject obj = bean.getJson();
            if (cacheBean instanceof EcssLoginCacheBean) {
                String isEcssUser = ((EcssLoginCacheBean)cacheBean).getIsEcssUser();
                if ("1".equals(isEcssUser)) {
                    logger.info("[lid:{}][{}] getPushMsg: current msg is ecss msg", logIndex, logFlag);
                    obj.put("isEcssUser",isEcssUser);
                }
            }

            logger.info("[lid:{}][{}]getPushMsg: deviceId={}, osNmae={}, time={}", logIndex,
                    logFlag, bean.getDeviceId(), bean.getOsName(), bean.getTime());

            res.setValue(obj.toJSONString());
        }

        return res;
    }

    /**
     * judgeAccount
     *
     * @param logIndex
     * @param cardNo
     * @return ResStr
     */
    public ResStr judgeAccount(long logIndex, String cardNo) {
        // Reports whether queryV1Account finds an account for the card: old is false when none is
        // found, otherwise old is true and the account name is included.
        String logFlag = getClassName() + ".judgeAccount";

        ResStr res = new ResStr(0, null, null);

        // 查询该卡号对应的老账号，存在则一并返回账号
        String account = DataCenter.getInstance().getReadDb().queryV1Account(logIndex, cardNo);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("old", false);
        if (StringUtils.isNotBlank(account)) {
            jsonObj.put("account", account);
            jsonObj.put("old", true);
        }
        res.setValue(jsonObj.toJSONString());

        logger.info("[lid:{}][{}] cardNo: {}, result: {}", logIndex, logFlag, cardNo, res);
        return res;
    }

    public ResStr judgeComplete(long logIndex, String cardNo, String sn, JudgeCompleteReq strReq) {
        // Registration step for a card. It rejects the card when a registration limit is reached,
        // saves an inner auth code for the account and card, then runs the user and device
        // completion. It returns account and innerAuthCode plus any fields the operator put in
        // info, or 4 on failure.
        String logFlag = getClassName() + ".judgeAccount";

        ResStr res = new ResStr(0, null, null);
        RegTimes regTimes = new RegTimes();

        if (!checkRegTimes(logIndex, cardNo, res, regTimes)) {
            logger.error("[lid:{}][{}] Register times over range! cardNo:{}", logIndex, logFlag,
                    cardNo);
            return res;
        }

        JSONObject info = new JSONObject();

        // The inner code is saved before the completion step, with a null mobile.
        String innerAuthCode = rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex,
                strReq.getAccount(), null, cardNo, sn);

        long nowTime = System.currentTimeMillis();

        // judgeCompleteUser is evaluated first, as an argument, and its result is passed into
        // judgeCompleteUserAndDevice, which also fills info.
        if (!rmc.getAccountDeviceInfoOperator().judgeCompleteUserAndDevice(logIndex,
                strReq.getAccount(), cardNo, sn, nowTime, strReq,
                rmc.getAccountDeviceInfoOperator().judgeCompleteUser(logIndex, strReq.getAccount(),
                        strReq), info)) {
            res.res = 4;
            res.setValue(null);
            return res;
        }

        logger.warn("[lid:{}][{}] judgeCompleted: registed ok, innerAuthCode={}", logIndex,
                logFlag, innerAuthCode);

        info.put("account", strReq.getAccount());
        info.put("innerAuthCode", innerAuthCode);

        res.setValue(info.toJSONString());
        return res;
    }

    /**
     * 检查当前卡号的注册次数是否超限
     * @param logIndex
     * @param cardNo
     * @param res
     * @param regTimes
     * @return
     */
    private boolean checkRegTimes(long logIndex, String cardNo, ResStr res, RegTimes regTimes) {
        // Checks the year, month and day counters in that order and stops at the first limit
        // reached, setting res to 3, 2 or 1 with regTimesOverRangeInfo as value. A missing Redis
        // client gives INNER_ERROR. It only reads counters and never increments them.
        String logFlag = getClassName() + ".checkRegTimes";
        RedisClient rc = DataCenter.getInstance().getRedisClient();

        JSONObject joInfo = new JSONObject();
        if (rc == null) {
            logger.error("[lid:{}][{}] Cann't get RedisClient instance", logIndex, logFlag);

            res.res = RPCReturnValues.INNER_ERROR;
            joInfo.put("error", "server is unworking! Cann't get RedisClient instance");
            res.value = joInfo.toJSONString();
            return false;
        }

        String redisKey = String.format(KEY_PREFIX_REG_TIMES_YEAR, DateTimeUtil.getCurYear(),
                cardNo);
        int curRegTimesYear = CommonUtils.str2Int(logIndex, rc.get(logIndex, redisKey));
        // A counter equal to its limit already fails: with maxRegTimesYear 5 and a stored count of
        // 5, res becomes 3.
        if (maxRegTimesYear <= curRegTimesYear) {
            res.res = 3;
            res.value = regTimesOverRangeInfo.toJSONString();
            logger.error(
                    "[lid:{}][{}] Register times of year out of range! redis key:{}; curRegTimesYear:{}; maxRegTimesYear:{}",
                    logIndex, logFlag, redisKey, curRegTimesYear, maxRegTimesYear);
            return false;
        }

        redisKey = String.format(KEY_PREFIX_REG_TIMES_MONTH, DateTimeUtil.getCurMonth(), cardNo);
        int curRegTimesMonth = CommonUtils.str2Int(logIndex, rc.get(logIndex, redisKey));
        if (maxRegTimesMonth <= curRegTimesMonth) {
            res.res = 2;
            res.value = regTimesOverRangeInfo.toJSONString();
            logger.error(
                    "[lid:{}][{}] Register times of month out of range! redis key:{}; curRegTimesMonth:{}; maxRegTimesMonth:{}",
                    logIndex, logFlag, redisKey, curRegTimesMonth, maxRegTimesMonth);

            return false;
        }

        redisKey = String.format(KEY_PREFIX_REG_TIMES_DAY, DateTimeUtil.getCurDay(), cardNo);
        int curRegTimesDay = CommonUtils.str2Int(logIndex, rc.get(logIndex, redisKey));
        if (maxRegTimesDay <= curRegTimesDay) {
            res.res = 1;
            res.value = regTimesOverRangeInfo.toJSONString();
            logger.error(
                    "[lid:{}][{}] Register times of day out of range! redis key:{}; curRegTimesDay:{}; maxRegTimesDay:{}",
                    logIndex, logFlag, redisKey, curRegTimesDay, maxRegTimesDay);
            return false;
        }

        // The counters are handed back only when all three checks pass.
        regTimes.setDayCounter(curRegTimesDay);
        regTimes.setMonthCounter(curRegTimesMonth);
        regTimes.setYearCounter(curRegTimesYear);

        return true;
    }

    /**
     * 刷新用户ticket
     * @param logIndex
     * @param account
     * @param req
     * @return
     */
    public ResStr refreshTicket(long logIndex, String account, RefreshTicketReq req) {
        // Obtains a new ticket and caches it for the account, client type and push token,
        // returning the new ticket, its creation time and its expiry. A null ticket from
        // refreshNewTicket gives 0 with a null value.
        String logFlag = getClassName() + ".refreshTicket";
        ResStr res = new ResStr(0, null, null);
        NewTicketInfoBean newTicketInfoBean = null;

        // 获取用户最新ticket
        TicketInfo ticketInfo = new TicketInfo();
        ticketInfo = rmc.getTicketOperator().refreshNewTicket(logIndex, req);
        if (null != ticketInfo) {
            // 更新redis中存储的ticket信息。
            try {
                newTicketInfoBean = new NewTicketInfoBean();
                newTicketInfoBean.setNewTicket(ticketInfo.getTicket());
                newTicketInfoBean.setCreateTime(ticketInfo.getCreateTime());
                // Expiry is createTime plus period times 1000: createTime 1000 and period 60 give
                // 61000.
                newTicketInfoBean.setVaildExpireTime(ticketInfo.getCreateTime()
                        + ticketInfo.getPeriod() * 1000L);
                rmc.getTicketOperator().saveTicket(logIndex, account, newTicketInfoBean.getNewTicket(),
                        req.getClientType(), req.getPnToken());
                res.setValue(newTicketInfoBean.toJsonString());
            } catch (Exception e) {
                // 如果保存发生异常,则删除生成的ticket,防止新生成的ticket无效暂存redis不失效
                logger.error("[lid:{}][{}] 保存新Ticket信息时异常", logIndex, logFlag, e);
                // If saving fails, the new ticket is destroyed and the cached entry for this
                // client type and token is removed, and res keeps a null value.
                rmc.getTicketOperator().destoryTicket(logIndex, ticketInfo.getTicket());
                rmc.getTicketOperator().delCachedTicketByClientType(logIndex, account,req.getClientType(),req.getPnToken());
            }
        }
        return res;
    }

    /**
     * Builds a login bean from req's client fields, with the given card and the current time.
     * relieveDevice uses it to describe the caller's device in the unbind notice.
     */
    private LoginCacheBean bulidLoginCacheBean(String account,LoginCommonReq req, String cardNo){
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
        bean.setTime(System.currentTimeMillis());
        return bean;
    }

    public ResStr modifyAvatar(long logIndex, String account, ModifyAvatarReq req) {
        return rmc.getAccountDeviceInfoOperator().modifyAvatar(logIndex, account,
                req.getAvatarId(), req.getThumbnailId());
    }

    /**
     * Splits accounts into activated, for status NORMAL, and deactivate, for any other status or
     * an unknown account. Each item holds the account and its mobile, with a missing mobile given
     * as an empty string; repeated input accounts produce repeated items.
     */
    public ResStr checkAccountActivation(long logIndex, List<String> accounts, String ext) {
        List<Map<String, Object>> activatedList = new ArrayList<>();
        List<Map<String, Object>> deactivateList = new ArrayList<>();
        AccountInfoBean bean = null;
        Map<String, Object> item = null;

        for (String account : accounts) {
            bean = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, account);
            item = new HashMap<>(4);
            item.put("account", account);

            if (bean != null) {
                item.put("mobile", (bean.getMobile() == null ? "" : bean.getMobile()));
                if (AccountStatus.NORMAL == bean.getStatus()) {
                    activatedList.add(item);
                } else {
                    deactivateList.add(item);
                }
            } else {
                item.put("mobile", "");
                deactivateList.add(item);
            }
        }

        Map<String, Object> res = new HashMap<>(4);
        res.put("activated", activatedList);
        res.put("deactivate", deactivateList);

        return new ResStr(RPCReturnValues.SUCCESS, JSON.toJSONString(res), null);
    }

    /**
     * Resolves the account from the ticket and reports its two search switches: key "1" maps to
     * account and "2" to mobile, each defaulting to "1" when not stored. An unknown ticket gives
     * an empty map.
     */
    public Map<String, Object> getSearchSetting(long logIndex,  String ticket) {
        String logFlag = getClassName() + ".getSearchSetting";
        Map<String, Object> res = new HashMap<>(4);
        LoginCacheBean bean = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, ticket);
        if (bean != null && !StringUtils.isBlank(bean.getAccount())) {
            Map<String, String> setting = rmc.getAccountDeviceInfoOperator().getSearchSetting(logIndex, bean.getAccount());
            if (setting != null && setting.containsKey("1")) {
                res.put("account", setting.get("1"));
            } else {
                res.put("account", "1");
            }
            if (setting != null && setting.containsKey("2")) {
                res.put("mobile", setting.get("2"));
            } else {
                res.put("mobile", "1");
            }
            return res;
        }
        logger.error("[lid:{}][{}] get account by ticket fail!", logIndex, logFlag);
        return res;
    }

    /**
     * Writes one search switch for the ticket's account. Returns false for an unknown ticket,
     * otherwise the operator's result; exceptions from the operator propagate to the caller.
     */
    public boolean updateSearchSetting(long logIndex, String ticket, String type, String status) throws Exception{
        String logFlag = getClassName() + ".getSearchSetting";
        LoginCacheBean bean = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, ticket);
        if (bean != null && !StringUtils.isBlank(bean.getAccount())) {
            return rmc.getAccountDeviceInfoOperator().updateSearchSetting(logIndex,bean.getAccount(),type, status);
        }
        logger.error("[lid:{}][{}] get account by ticket fail!", logIndex, logFlag);
        return false;
    }

    /**
     * True only when the ticket equals the one cached for the account and device type. A null
     * ticket argument throws a NullPointerException, and a null cached value gives false.
     */
    public boolean checkTicket(long logIndex, String ticket, String account, int deviceType) {
        String logFlag = getClassName() + ".checkTicket";
        String accountTicket =  rmc.getTicketOperator().getCachedTicketByClientType( logIndex, account, deviceType);
        logger.info("[lid:{}][{}] ticket :{}, accountTicket:{}", logIndex, logFlag, ticket, accountTicket);
        return ticket.equals(accountTicket);
    }

    /**
     * 设置密码修改周期
     * @param logIndex
     * @param ecCode
     * @param time
     * @return
     */
    public boolean updatePasswdCycle(long logIndex, String ecCode, long time) {
        // Stores the company's password-change cycle with the current time as its creation time,
        // and returns the write result.
        String logFlag = getClassName() + ".updatePasswdCycle";
        logger.info("[lid:{}][{}] ecCode:{}, cycle time:{}",
                logIndex, logFlag, ecCode, time);
        boolean updatePasswdCycleFlag = false;
        long createTime = System.currentTimeMillis();
        updatePasswdCycleFlag = DataCenter.getInstance().getWriteDb()
                .updatePasswdCycleTime(logIndex, ecCode, createTime,time);
        return updatePasswdCycleFlag;
    }

    /**
     * Returns the stored cycle; getPasswdExpiredTimeByAccount treats -1 from this same query as no
     * cycle set.
     */
    public long getUpdatePasswdCycle(long logIndex, String ecCode) {
        String logFlag = getClassName() + ".getUpdatePasswdCycle";
        logger.info("[lid:{}][{}] ecCode:{}",
                logIndex, logFlag, ecCode);
        return DataCenter.getInstance().getReadDb().queryUpdatePasswdCycle(logIndex, ecCode);
    }

    public ResStr getPasswdExpiredTimeByAccount(long logIndex, String account) {
        // Returns cycleTime and lastUpdateTime for an account's password. Fails with 605 when
        // there is no company code and 608 when checkIsAuthorUser returns 5. It fails with 606
        // when no last change is recorded and 607 when no cycle is set, each case signalled by -1
        // from the reader.
        String logFlag = getClassName() + ".getPasswdExpiredTimeByAccount";
        logger.info("[lid:{}][{}] account:{}",
                logIndex, logFlag, account);
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);
        String ecCode = DataCenter.getInstance().getReadDb().queryEcCodeByAccount(logIndex,
                "ecss",account);
        if (StringUtils.isBlank(ecCode)) {
            res.setRes(605);
            return res;
        }
        int isUnifiedFlag = rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, null, account);
        if (5 == isUnifiedFlag) {
            res.setRes(608);
            return res;
        }
        long lastUpdateTime = DataCenter.getInstance().getReadDb().queryLastUpdatePasswdTime(logIndex,account);
        if (-1 == lastUpdateTime) {
            res.setRes(606);
            return res;
        }
        long cycleTime = DataCenter.getInstance().getReadDb().queryUpdatePasswdCycle(logIndex,ecCode);
        if (-1 == cycleTime) {
            res.setRes(607);
            return res;
        }
        JSONObject resValue = new JSONObject();
        resValue.put("cycleTime",cycleTime);
        resValue.put("lastUpdateTime",lastUpdateTime);
        res.setRes(RPCReturnValues.SUCCESS);
        res.setValue(JSONObject.toJSONString(resValue));
        return res;
    }

    /**
     * Records the given time as the account's last password change and returns the write result;
     * the caller chooses the time.
     */
    public boolean setLastUpdatePasswdTime(long logIndex, String account, long time) {
        String logFlag = getClassName() + ".setLastUpdatePasswdTime";
        logger.info("[lid:{}][{}] account:{}, lastUpdate time:{}",
                logIndex, logFlag, account, time);
        boolean updateFlag = false;
        long currTime = System.currentTimeMillis();
        updateFlag = DataCenter.getInstance().getWriteDb()
                .setUpdatePasswdTime(logIndex,account,time);
        return updateFlag;
    }

    /**
     * Lists all accounts sharing this account's ecss company code. The code is passed on without a
     * blank check, and res is always SUCCESS.
     */
    public ResListStr querySameEcAccounts(long logIndex, String account) {
        String logFlag = getClassName() + ".querySameEcAccounts";
        logger.info("[lid:{}][{}] account:{}",
                logIndex, logFlag, account);
        ResListStr res = new ResListStr(RPCReturnValues.NO_CONTENT, null, null);
        String ecCode = DataCenter.getInstance().getReadDb().queryEcCodeByAccount(logIndex,
                "ecss", account);
        List<String> accounts = DataCenter.getInstance().getReadDb().queryAllAccountByEcCode(logIndex,ecCode);
        res.setValue(accounts);
        res.setRes(RPCReturnValues.SUCCESS);
        return res;
    }
}
