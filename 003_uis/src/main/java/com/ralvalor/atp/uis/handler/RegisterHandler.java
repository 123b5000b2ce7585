/*
 * Handles account registration and account and mobile management for devices identified by card
 * number and SN, and returns results as a ResStr holding a numeric code and usually a JSON or null
 * value. init must succeed first: it loads the per-card registration limits, the push settings and
 * the resource center that the request methods use for account generation, auth codes, storage and
 * push. registerAccount counts registrations per card in Redis by year, month and day. Several
 * flows take two steps: one call issues a cached inner auth code bound to an account, a card and
 * sometimes a mobile, and a later call must present it, as with getMobileAuthCode then bindMobile,
 * or getNewAccount then modifyAccount.
 */
package com.ralvalor.atp.uis.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountCacheBean;
import com.ralvalor.atp.uis.basic.pojo.AccountEcssBean;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.InnerAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.SmsAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.SmsType;
import com.ralvalor.atp.uis.basic.req.pojo.BindMobileReq;
import com.ralvalor.atp.uis.basic.req.pojo.CustomizeAccountReq;
import com.ralvalor.atp.uis.basic.req.pojo.ForceBindMobileReq;
import com.ralvalor.atp.uis.basic.req.pojo.MobileRegisterReq;
import com.ralvalor.atp.uis.basic.req.pojo.ModifyAccountReq;
import com.ralvalor.atp.uis.basic.req.pojo.RegisterReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.resource.manager.PmsOperator;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.utils.AliyunSmsUtil;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.DateTimeUtil;
import com.ralvalor.thrift.datatype.ResStr;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * init configures one instance, which then serves the request methods. Limits, push settings and
 * the resource center are held in fields, while the per-card counters live in Redis under the key
 * templates below.
 */
public class RegisterHandler {
    private static Logger logger = LoggerFactory.getLogger(RegisterHandler.class);
    /**
     * Set true only at the end of a fully successful init. A second init while it is true returns
     * at once without rereading the configuration, and shutdown acts only while it is true.
     */
    private boolean isWorking = false;
    /**
     * Resource center through which the request methods reach account generation, auth codes,
     * account storage, push and contact services. init assigns it before any configuration check,
     * so it stays set even when init fails.
     */
    private ResourceManageCenter rmc;
    // 注册次数超过限制时，设备告知
    private JSONObject regTimesOverRangeInfo ;
    // 配置文件中指定的年注册次数限制
    private int maxRegTimesYear ;
    // 配置文件中指定的月注册次数限制
    private int maxRegTimesMonth ;
    // 配置文件中指定的天注册次数限制
    private int maxRegTimesDay ;
    // 注册的次数初始值
    private String REG_TIMES_INIT_VALUE = "1";
    /**
     * Key templates for the per-card counters. The first placeholder takes the period string from
     * DateTimeUtil (year, month or day) and the second takes the card number, so each card has
     * separate counters per period and a new period uses a fresh key. checkRegTimes reads these
     * keys and upDateRegTimes writes them.
     */
    private static String KEY_PREFIX_REG_TIMES_YEAR = "uis.reg_times_year_%s_%s";
    private static String KEY_PREFIX_REG_TIMES_MONTH = "uis.reg_times_month_%s_%s";
    private static String KEY_PREFIX_REG_TIMES_DAY = "uis.reg_times_day_%s_%s";
    /**
     * Random source used only by generateInitialPasswd.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Static although init writes it, so the value from the latest init that reached that step
     * applies to every instance of the handler.
     */
    private static String PN_TOPIC_FRAME;
    private static String PN_MSG_FORCE_BIND_MOBILE;
    /**
     * Read from the pm.server.new key. forceBindMobile sends the extra per-user push only when
     * this equals 2, ignoring case.
     */
    private String PN_VERSION;
    /**
     * Compared with UisConstants.RPC_SWITCH_OFF. Any other value makes bindMobile and
     * forceBindMobile mirror the bind or unbind to PmsOperator. Unlike the other settings, init
     * does not range-check it.
     */
    private int PMS_SERVER_MODE;
    
    /**
     * Kept for getMobileAuthCode, which passes it to AliyunSmsUtil.sendByDifKey to pick the SMS
     * key for the ChinaUnicom client.
     */
    private Config cfg;

    /**
     * @brief 获得类名
     * @return 类名
     */
    private String getClassName() {
        // Used as the prefix of the method names written into every log line.
        return RegisterHandler.class.getSimpleName();
    }

    /*****************************************************************************  
     * 
     *  Public functions.
     * 
     *****************************************************************************/

     /**
     * @brief 模块初始化
     * @param wbLidx 日志索引值（用于一次请求的日志追踪）
     * @param cfg Config 配置信息对象
     * @param rmc ResourceManageCenter 资源管理中心
     * @return TRUE：模块初始化成功；FALSE：模块初始化失败
     */
    public boolean init (long wbLidx, Config cfg, ResourceManageCenter rmc) {
        // Already initialised: return success without touching any field, so new configuration
        // takes effect only after shutdown.
        if (isWorking) return true;
        // Stays false on every failure path below, which leaves the handler not working.
        isWorking = false;
        String mName = getClassName() + ".init";

        // Assigned before validation, so a failed init still leaves cfg and rmc pointing at the
        // given objects.
        this.cfg = cfg;
        this.rmc = rmc;
        //年注册次数限制
        this.maxRegTimesYear = cfg.getInt("device.register.rule.year");
        if ( 0 >= this.maxRegTimesYear ){
            logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
                    wbLidx, mName, "device.register.rule.year", this.maxRegTimesYear);
            return false;
        }
        //月注册次数限制
        this.maxRegTimesMonth = cfg.getInt("device.register.rule.month");
        if ( 0 >= this.maxRegTimesMonth ){
            logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
                    wbLidx, mName, "device.register.rule.month", this.maxRegTimesMonth);
            return false;
        }
        //天注册次数限制
        this.maxRegTimesDay = cfg.getInt("device.register.rule.day");
        if ( 0 >= this.maxRegTimesDay ){
            logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
                    wbLidx, mName, "device.register.rule.day", this.maxRegTimesDay);
            return false;
        }
        //注册次数超限的告知信息
        this.regTimesOverRangeInfo = new JSONObject();
        this.regTimesOverRangeInfo.put("yearCount", this.maxRegTimesYear);
        this.regTimesOverRangeInfo.put("monthCount", this.maxRegTimesMonth);
        this.regTimesOverRangeInfo.put("dayCount", this.maxRegTimesDay);
        
        //PN 推送强制绑定手机号消息
        PN_MSG_FORCE_BIND_MOBILE = cfg.getString("pn.msg.forcebind.device");
        if(StringUtils.isBlank(PN_MSG_FORCE_BIND_MOBILE)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}",
                        wbLidx, mName, "pn.msg.forcebind.device", PN_MSG_FORCE_BIND_MOBILE);
                return false;
        }
        
        //PN 推送拓扑 
        PN_TOPIC_FRAME= cfg.getString("pn.topic.frame");
        if(StringUtils.isBlank(PN_TOPIC_FRAME)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}",
                        wbLidx, mName, "pn.topic.frame", PN_TOPIC_FRAME);
                return false;
        }
        
        //PMS_SERVER_VERSION
        PN_VERSION = cfg.getString("pm.server.new");
        if(StringUtils.isBlank(PN_VERSION)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}",
                        wbLidx, mName, "pm.server.new", PN_VERSION);
                return false;
        }
        //PMS 模块开启标识
        PMS_SERVER_MODE = cfg.getInt("rpc.pms.mode");
        // Reached only when every required key has passed its check.
        isWorking = true;
        return isWorking;
    }

    /**
     *  @brief register normal account for specified ROOT mobile device
     *  @param cardNo 设备卡号
     *  @param sn  设备sn
     *  @param req 设备的信息
     *  @return 随机账号获取成功返回随机帐号和内部认证码的json串
     */
    public ResStr registerAccount(long wbLidx, String cardNo, String sn, RegisterReq req) {
        // The steps run in a fixed order: limit check, take a temp account, confirm it, issue an
        // inner auth code bound to the account and card, persist the device information, and only
        // then count the registration. Any failure before the end therefore leaves the Redis
        // counters untouched.
        String mName = getClassName() + ".registerAccount";
        // Starts as success with no value. Each failure path overwrites the code and the value
        // before returning.
        ResStr res = new ResStr(0, null, null);
        JSONObject joInfo = new JSONObject();

        //检查注册次数是否还在合法范围内
        RegTimes regTimes = new RegTimes();
        // On refusal, checkRegTimes has already filled res (code 3, 2 or 1 with the limits JSON,
        // or INNER_ERROR when Redis is unavailable), so res is returned as is.
        if( ! checkRegTimes(wbLidx, cardNo, res, regTimes) ){
            logger.error("[lid:{}][{}] Register times over range! cardNo:{}", wbLidx, mName, cardNo);
            return res;
        }

        // get temp account from temp account server
        String newAccount = rmc.getAccountGenerator().getNormalTempAccount(wbLidx);
        // A blank result means no account was obtained. The answer is INNER_ERROR with a JSON
        // error message.
        if (StringUtils.isBlank(newAccount)) {
            logger.error("[lid:{}][{}] Cann't get new account! cardNo:{}", wbLidx, mName, cardNo);
            res.res= RPCReturnValues.INNER_ERROR;
            joInfo.put("error", "获取帐号时，返回的帐号为空");
            res.value = joInfo.toJSONString();
            return res;
        }

        // confirm temp account to account server
        if (!rmc.getAccountGenerator().confirmNormalTempAccount(wbLidx, newAccount)) {
            logger.error("[lid:{}][{}] Confirm temp account fail! temp account: {}", wbLidx, mName, newAccount);
            res.res= RPCReturnValues.INNER_ERROR;
            res.value = "获取帐号时，返回的帐号为空";
            return res;
        }

        //save new device bind the account newAccount to memory
        String innerAuthCode = rmc.getAuthCodeOperator().saveInnerAuthCode(wbLidx, newAccount, null, cardNo, sn);
        if (StringUtils.isBlank( innerAuthCode )) {
            logger.error("[lid:{}][{}] Cann't get innerAuthCode! cardNo:{}", wbLidx, mName, cardNo);
            res.res= RPCReturnValues.INNER_ERROR;
            joInfo.put("error", "Cann't get innerAuthCode!");
            res.value = joInfo.toJSONString();
            return res;
        }

        //将设备信息及新绑定关系持久化到存储结构中
        if (!rmc.getAccountDeviceInfoOperator().saveAccountDeviceInfo(wbLidx, newAccount, cardNo, sn, req)){
            logger.error("[lid:{}][{}] Cann't Save user register information error!"
                            + " new account:{}; cardNo:{}, sn:{}, req:{}",
                            wbLidx, mName, newAccount, cardNo, sn, req);
            res.res= RPCReturnValues.INNER_ERROR;
            joInfo.put("error", "Cann't Save user register information error!");
            res.value = joInfo.toJSONString();

            return res;
        }
        // Counted only after every step above has succeeded. The counts read by checkRegTimes
        // decide whether each key is created or incremented.
        upDateRegTimes(wbLidx, cardNo, regTimes);
        res.res= 0;
        joInfo.put("account", newAccount);
        joInfo.put("innerAuthCode", innerAuthCode);
        // The success value is JSON holding account and innerAuthCode.
        res.value = joInfo.toJSONString();

        return res;
    }

    /**
     * 注册次数加一（一年，一月，一天）
     * @param wbLidx 日志追踪用索引
     * @param cardNo 设备卡号
     * @param regTimes 包含设备注册次数的数据结构
     */
    private void upDateRegTimes(long wbLidx, String cardNo, RegTimes regTimes) {
        // Writes the three counters using the counts read earlier in the same request. A count of
        // 0 creates the key with value 1 and an expiry at the end of the period. Any other count
        // increments the existing key, which keeps its expiry under Redis INCR. The results of
        // setex and incr are not checked.
        RedisClient rc = DataCenter.getInstance().getRedisClient();
        if (0 == regTimes.getDayCounter()){
            //当天尚无计数时写入初始值，到当天结束时过期
            int dayExpire = (int) ( (DateTimeUtil.getEndTime(Calendar.DAY_OF_MONTH)-System.currentTimeMillis())/1000 );
            rc.setex(wbLidx, String.format(KEY_PREFIX_REG_TIMES_DAY
                                                    , DateTimeUtil.getCurDay(), cardNo), REG_TIMES_INIT_VALUE, dayExpire);
        }else{
            rc.incr(wbLidx, String.format(KEY_PREFIX_REG_TIMES_DAY
                                                    , DateTimeUtil.getCurDay(), cardNo));
        }
        if (0 == regTimes.getMonthCounter()){
            //当月尚无计数时写入初始值，到当月结束时过期
            int monthExpire = (int) ((DateTimeUtil.getEndTime(Calendar.MONTH)-System.currentTimeMillis())/1000);
            rc.setex(wbLidx, String.format(KEY_PREFIX_REG_TIMES_MONTH
                                                    , DateTimeUtil.getCurMonth(), cardNo), REG_TIMES_INIT_VALUE, monthExpire );
        }else{
            rc.incr(wbLidx, String.format(KEY_PREFIX_REG_TIMES_MONTH
                                                    , DateTimeUtil.getCurMonth(), cardNo));
        }
        if (0 == regTimes.getYearCounter()){
            //当年尚无计数时写入初始值，到当年结束时过期
            int yearExpire = (int) ((DateTimeUtil.getEndTime(Calendar.YEAR)-System.currentTimeMillis())/1000);
            rc.setex(wbLidx, String.format(KEY_PREFIX_REG_TIMES_YEAR
                                                    , DateTimeUtil.getCurYear(), cardNo), REG_TIMES_INIT_VALUE, yearExpire );
        }else{
            rc.incr(wbLidx, String.format(KEY_PREFIX_REG_TIMES_YEAR
                                                    , DateTimeUtil.getCurYear(), cardNo));
        }
    }

    /**
     * 检查该设备是否可以继续注册，依据注册次数判断
     * @param wbLidx 日志追踪用索引
     * @param cardNo 设备卡号
     * @param res 随机账号获取处理过程中的中间结果
     * @param regTimes 包含设备注册次数的数据结构
     * @return 注册次数在限制范围内返回TRUE，超出返回FALSE
     */
    private boolean checkRegTimes(long wbLidx, String cardNo, ResStr res, RegTimes regTimes) {
        // Checks year, then month, then day, and stops at the first period whose count has reached
        // its limit. res.res then tells which period it was (3 year, 2 month, 1 day), and the
        // value carries the configured limits.
        String mName = getClassName() + ".checkRegTimes";
        RedisClient rc = DataCenter.getInstance().getRedisClient();
        JSONObject joInfo = new JSONObject();

        // Without a Redis client nothing can be counted, so registration is refused with
        // INNER_ERROR and a JSON error.
        if (null == rc) {
            logger.error("[lid:{}][{}] Cann't get RedisClient instance", wbLidx, mName);
            res.res = RPCReturnValues.INNER_ERROR;
            joInfo.put("error", "server is unworking! Cann't get RedisClient instance");
            res.value = joInfo.toJSONString();

            return false;
        }

        String redisKey = String.format(KEY_PREFIX_REG_TIMES_YEAR
                                        , DateTimeUtil.getCurYear(), cardNo);
        // The stored counter string is converted with CommonUtils.str2Int before the comparison.
        int curRegTimesYear = CommonUtils.str2Int(wbLidx, rc.get(wbLidx, redisKey));
        // A count equal to the limit is refused. With a year limit of 10, a stored 10 is refused,
        // so at most 10 registrations are accepted per card per year.
        if (this.maxRegTimesYear <= curRegTimesYear){
            res.res = 3 ;
            res.value = this.regTimesOverRangeInfo.toJSONString();
            logger.error("[lid:{}][{}] Register times of year out of range!"
                                            +" redis key:{}; curRegTimesYear:{}; maxRegTimesYear:{}",
                                            wbLidx, mName,
                                            redisKey, curRegTimesYear, this.maxRegTimesYear);

            return false;
        }

        redisKey =  String.format(KEY_PREFIX_REG_TIMES_MONTH
                                        , DateTimeUtil.getCurMonth(), cardNo);
        int curRegTimesMonth = CommonUtils.str2Int(wbLidx, rc.get(wbLidx, redisKey ));
        // Same rule for the month, answered with code 2.
        if (this.maxRegTimesMonth <= curRegTimesMonth){
            res.res = 2;
            res.value = this.regTimesOverRangeInfo.toJSONString();
            logger.error("[lid:{}][{}] Register times of month out of range!"
                                            +" redis key:{}; curRegTimesMonth:{}; maxRegTimesMonth:{}",
                                            wbLidx, mName,
                                            redisKey, curRegTimesMonth, this.maxRegTimesMonth);

            return false;
        }

        redisKey =  String.format(KEY_PREFIX_REG_TIMES_DAY
                                        , DateTimeUtil.getCurDay(), cardNo);
        int curRegTimesDay = CommonUtils.str2Int(wbLidx, rc.get(wbLidx, redisKey ));
        // Example for the day: with limit 3, stored counts 0, 1 and 2 pass, and each accepted
        // registration adds one. The fourth attempt that day therefore sees 3 and gets code 1.
        if (this.maxRegTimesDay <= curRegTimesDay){
            res.res = 1 ;
            res.value = this.regTimesOverRangeInfo.toJSONString();
            logger.error("[lid:{}][{}] Register times of day out of range!"
                                            +" redis key:{}; curRegTimesDay:{}; maxRegTimesDay:{}",
                                            wbLidx, mName,
                                            redisKey, curRegTimesDay, this.maxRegTimesDay);

            return false;
        }

        // The counts are handed back only when all three checks pass, so upDateRegTimes can choose
        // between creating and incrementing each key.
        regTimes.setDayCounter(curRegTimesDay);
        regTimes.setMonthCounter(curRegTimesMonth);
        regTimes.setYearCounter(curRegTimesYear);

        return true;
    }
    /**
     * @brief 模块关闭回收资源工作
     * @param wbLidx 日志索引值（用于一次请求的日志追踪）
     */
    public void shutdown(long wbLidx) {
        // Only a working handler shuts down. This also shuts down the resource center given to
        // init, which affects any other user of that same center, and it resets the flag so init
        // can run again.
        if (isWorking) {
            if (null != rmc) rmc.shutdown(wbLidx);
            isWorking = false;
        }
    }

    /**
     * 存储设备注册次数信息（一年，一月一天）
     */
    private class RegTimes{
        /**
         * Per-request snapshot of the three Redis counts. checkRegTimes fills it and
         * upDateRegTimes reads it within the same registerAccount call.
         */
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
     * get NewAccount for specified ROOT mobile device
     * @param cardNo 设备卡号
     * @param sn 设备sn
     * @param oldAccount 旧账号
     * @param innerAuthCode 内部认证码
     * @return 随机账号获取成功返回随机帐号和内部认证码的json串
     */
    public ResStr getNewAccount(long wbLidx,
                                    String cardNo, String sn,
                                    String oldAccount, String innerAuthCode) {
        // Issues a replacement account for a device that already holds oldAccount. After
        // validating the caller's inner auth code, account, card and relation, it limits how often
        // an account may be replaced. It hands out a temp account with a fresh inner auth code
        // still bound to the old account, and it raises the old account's get count. The new
        // account is not confirmed here: modifyAccount confirms it and checks that the inner code
        // belongs to the old account.
        String mName = getClassName() + ".getNewAccount";

        JSONObject joInfo = new JSONObject();
        ResStr res = new ResStr(0, null, null);

        // account is valid or not ? 
        if (!rmc.getCommonUtils().isValidAccount(oldAccount)) {
            logger.error("[lid:{}][{}] cann't get system account with:{}", wbLidx, mName, oldAccount);
            // A format failure is answered with code 41004 and a message, unlike the code-only
            // answers below.
            return new ResStr(41004, "旧帐号格式非法", null);
        }
        
        //1.check inner authcode
        InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(wbLidx, innerAuthCode);
        // Code 5: the inner auth code is unknown or no longer cached.
        if (inner == null) {
            logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode with:{}!", wbLidx, mName, innerAuthCode);
            res.res = 5;
            return res;
        }
        
        
         // 2.get AccountInfoBean of old account
        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(wbLidx, oldAccount);
        if (null == accountInfo) {
            logger.error("[lid:{}][{}] Cann't get account information with account:{}!", wbLidx, mName, oldAccount);
            res.res = 2;
            return res;
        }
        // 3.check old account
        if (!inner.getAccount().equals(accountInfo.getAccount())) {
            logger.error("[lid:{}][{}] Check account fail! account in inner authorized code:{};" 
                  + " account in server:{};",wbLidx, mName, inner.getAccount(), accountInfo.getAccount());
            res.res = 2;
            return res;
        }
        // 4.check cardNo
        if (!inner.getCardNo().equalsIgnoreCase(cardNo)) {
            logger.error("[lid:{}][{}] Check cardNo fail! CardNo in inner authorized code:{};" 
                  + " cardNo in request:{}!",wbLidx, mName, inner.getCardNo(), cardNo);
            res.res = 3;
            return res;
        }
        // 5.check relation
        if (!rmc.getAccountDeviceInfoOperator().checkAccountCertRelation(wbLidx, oldAccount, cardNo)) {
            logger.error("[lid:{}][{}] card:{} does not belong to account:{}!", wbLidx, mName, cardNo, oldAccount);
            res.res = 4;
            return res;
        }
        // 6.check getTimes of old account 
        int curGetTimes = accountInfo.getAccountGetTimes();
        int maxGetTimes = rmc.getAccountDeviceInfoOperator().getMaxGetAccountTimes();
        // Stops at the configured maximum, and also at 127 whatever the configuration says: with a
        // maximum of 200, a count of 127 is still refused. The value reports the current count as
        // times.
        if (curGetTimes >= maxGetTimes || curGetTimes >= 127) {
            logger.error("[lid:{}][{}] get times of account({}) is:{}, which is bigger than limitation:{}!", 
                wbLidx, mName, oldAccount, curGetTimes, maxGetTimes);
            res.res = 1;
            joInfo.put("times", curGetTimes);
            res.value = joInfo.toJSONString(); 
            return res;
        }
        
        // 7.save new inner authorized code
        String newInnerCode = rmc.getAuthCodeOperator().saveInnerAuthCode(wbLidx, oldAccount, null, cardNo, sn);
        
        // 8.get a new Account
        String newAccount = rmc.getAccountGenerator().getNormalTempAccount(wbLidx);
        // Without an account, the new inner code saved just above is deleted and INNER_ERROR is
        // returned. The result of saving that code is not checked for blank.
        if (StringUtils.isBlank(newAccount)) {
            logger.error("[lid:{}][{}] Cann't get new account! cardNo:{}", wbLidx, mName, cardNo);
            rmc.getAuthCodeOperator().delInnerAuthCode(wbLidx, newInnerCode);
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }
                
        // 9.update old account's getTimes
        accountInfo.setAccount(oldAccount);
        // The count goes up by one for this replacement, and surplusTimes below is computed from
        // the increased value.
        curGetTimes++;
        accountInfo.setAccountGetTimes(curGetTimes);
        if (!rmc.getAccountDeviceInfoOperator().updateGetAccountTimes(wbLidx, accountInfo)) {
            logger.error("[lid:{}][{}] update MaxGetTimes:{} for account:{} fail!", 
                wbLidx, mName, curGetTimes, oldAccount);
            // An update failure reuses code 1, the same code as the limit refusal, but without a
            // value.
            res.res = 1;
            rmc.getAuthCodeOperator().delInnerAuthCode(wbLidx, newInnerCode);
            return res;
        }
        
        // 10.del inner authorized code  
        rmc.getAuthCodeOperator().delInnerAuthCode(wbLidx, innerAuthCode);
        
        // 11.return the account and newInnerCode
        res.res = 0;
        // By this point the caller's original inner auth code has been deleted, so only the
        // returned innerAuthCode stays usable.
        joInfo.put("newAccount", newAccount);
        joInfo.put("innerAuthCode", newInnerCode);
        // Remaining replacements: a maximum of 5 and a count that rose from 2 to 3 give
        // surplusTimes 2.
        joInfo.put("surplusTimes", maxGetTimes - curGetTimes);
        res.value = joInfo.toJSONString();
        
        return res;
    }
    
    /**
     *  modify Account for specified ROOT mobile device
     *  @param cardNo 设备卡号
     *  @param req 用户新老账号请求对象
     *  @return 帐号修改成功和错误代码
     */
    public ResStr modifyAccount(long wbLidx, String cardNo, ModifyAccountReq req) {
       // Replaces oldAccount with newAccount for this card. The inner auth code must belong to the
       // old account and this card, and it is deleted only after the change is stored, so every
       // failure leaves it usable for a retry. Codes: 4 unknown inner code, 1 account mismatch or
       // confirm failure, 2 card mismatch, 3 relation or storage failure. Success is 0 with no
       // value.
       String mName = getClassName() + ".modifyAccount";

       ResStr res = new ResStr(0, null, null);

       // Both accounts must pass the format check. Otherwise the answer is 41001 with a message.
       if(!rmc.getCommonUtils().isValidAccount(req.getOldAccount()) ||
               !rmc.getCommonUtils().isValidAccount(req.getNewAccount())){
           logger.error("[lid:{}][{}] cann't get system oldaccount with:{}, newaccount:{}"
           , wbLidx, mName, req.getOldAccount(), req.getNewAccount());
            return new ResStr(41001, "帐号格式非法", null);
       }
       // 1.get cached authorized code
       InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(wbLidx, req.getInnerAuthCode());
       if (inner == null) {
           logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode with:{}!", wbLidx, mName, req.getInnerAuthCode());
           res.res = 4;
           return res;
       }
       // 2.check old account
       if (!inner.getAccount().equals(req.getOldAccount())) {
           logger.error("[lid:{}][{}] Check account fail! inner.getAccount:{}, req.getOldAccount:{}!", wbLidx, mName, inner.getAccount(), req.getOldAccount());
           res.res = 1;
           return res;
       }
       // 3.check cardNo
       if (!inner.getCardNo().equalsIgnoreCase(cardNo)) {
           logger.error("[lid:{}][{}] cardNo in parameter is:{}, but cardNo we cached is:{}, we cached infomation:{}!", wbLidx, mName, cardNo, inner.getCardNo(), inner.toJSONString());
           res.res = 2;
           return res;
       }
       // 4.check relation
       if (!rmc.getAccountDeviceInfoOperator().checkAccountCertRelation(wbLidx, req.getOldAccount(), cardNo)) {
           logger.error("[lid:{}][{}] cardNo({}) does not belong to account:{}!", wbLidx, mName, cardNo, req.getOldAccount());
           res.res = 3;
           return res;
       }
       // 5.confirm the new temp account
       if (!rmc.getAccountGenerator().confirmNormalTempAccount(wbLidx, req.getNewAccount())) {
           logger.error("[lid:{}][{}] Confirm temp account fail! temp account: {}", wbLidx, mName, req.getNewAccount());
           res.res = 1;
           return res;
       }
       // 6.modify the account in redis or data base
       if (!rmc.getAccountDeviceInfoOperator().modifyAccount(wbLidx, req.getOldAccount(), req.getNewAccount(), cardNo)) {
           logger.error("[lid:{}][{}] Modify account in redis or data base fail!", wbLidx, mName);
           res.res = 3;
           return res;
       }
       // 7.del this inner authorized code
       rmc.getAuthCodeOperator().delInnerAuthCode(wbLidx, req.getInnerAuthCode());
       
       // Reached on success with code 0 and a null value. The inner auth code was deleted just
       // before.
       return res;     
    }
    
    /**
     *  customize Account for specified ROOT mobile device
     *  @param cardNo 设备卡号
     *  @param req 用户自定义账号请求对象
     *  @return 帐号修改成功和错误代码
     */
    public ResStr customizeAccount(long wbLidx, String cardNo, CustomizeAccountReq req) {
        // Sets a user-chosen alias, given as customizeAccount, on an account. It runs the same
        // inner auth code, account, card and relation checks as modifyAccount (codes 4, 1, 2, 3).
        // It answers 5 if the account is missing or already has an alias, and 6 if the alias is
        // already taken.
        String mName = getClassName() + ".customizeAccount";

        ResStr res = new ResStr(0, null, null);
 
        // 1.get cached authorized code
        InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(wbLidx, req.getInnerAuthCode());
        if (inner == null) {
            logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode with:{}!", wbLidx, mName, req.getInnerAuthCode());
            res.res = 4;
            return res;
        }
        // 2.check old account
        if (!inner.getAccount().equals(req.getAccount())) {
            logger.error("[lid:{}][{}] Check account fail! req.getAccount:{}, inner.getAccount:{}!", wbLidx, mName, req.getAccount(), inner.getAccount());
            res.res = 1;
            return res;
        }
        // 3.check cardNo
        if (!inner.getCardNo().equalsIgnoreCase(cardNo)) {
            logger.error("[lid:{}][{}] cardNo in parameter is:{}, but cardNo we cached is:{}, we cached infomation:{}!", wbLidx, mName, cardNo, inner.getCardNo(), inner.toJSONString());
            res.res = 2;
            return res;
        }
        // 4.check relation
        if (!rmc.getAccountDeviceInfoOperator().checkAccountCertRelation(wbLidx, req.getAccount(), cardNo)) {
            logger.error("[lid:{}][{}] card:{} does not belong to account:{}!", wbLidx, mName, cardNo, req.getAccount());
            res.res = 3;
            return res;
        }
        // 5.check alias alread set
        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(wbLidx, req.getAccount());
        // An account whose alias is non-blank cannot set another one here, and a missing account
        // also yields code 5.
        if(accountInfo == null || StringUtils.isNotBlank(accountInfo.getAlias())){
            logger.error("[lid:{}][{}] alias alread set account:{}!", wbLidx, mName, req.getAccount());
            res.res = 5;
            return res;
        }
        // 6.check alias confilct
        if (rmc.getAccountDeviceInfoOperator().isCustomizeAccountExist(wbLidx, req.getCustomizeAccount())) {
            logger.error("[lid:{}][{}] alias confict set account:{}!", wbLidx, mName, req.getAccount());
            res.res = 6;
            return res;
        }
        
        // 7.del this inner authorized code
        rmc.getAuthCodeOperator().delInnerAuthCode(wbLidx, req.getInnerAuthCode());
        
        // 8.customize account
        return rmc.getAccountDeviceInfoOperator().customizeAccount(wbLidx, req.getAccount(), req.getCustomizeAccount());
   }

    /**
     * get mobile auth code for bind
     * @param cardNo 设备卡号
     * @param sn 设备sn
     * @param account 当前设备的账号
     * @param mobile 手机号
     * @param clientVersion 客户端版本，决定短信发送方式
     * @return 成功获取认证码时，有内部认证码返回；否则仅返回错误信息
     */
    public ResStr getMobileAuthCode(long wbLidx, String cardNo, String sn, String account, String mobile, String clientVersion) {
        // First step of binding a mobile. It resolves the account, checks that it belongs to the
        // card, and checks that neither an ecss account nor this account already holds the mobile.
        // It then creates an SMS code, which is sent to the phone, and an inner auth code, which
        // is returned to the caller. Both are bound to the account, mobile, card and SN, and
        // bindMobile later needs both.
        String mName = getClassName() + ".getMobileAuthCode";
        ResStr res = new ResStr(0, null, null);

        // Resolved by user flag; the system account from the result is used from here on. Code 1
        // when nothing is found.
        AccountInfoBean accountInfo =  rmc.getAccountDeviceInfoOperator().getAccountInfoByUserFlag(wbLidx, account);
        if (accountInfo == null) {
            logger.error("[lid:{}][{}] Cann't get account information with req account:{}!", wbLidx, mName, account);
            res.res = 1;
            return res;
        }

        // Code 2 when the card is not related to the account.
        if(!rmc.getAccountDeviceInfoOperator().checkAccountCertRelation(wbLidx, accountInfo.getAccount(), cardNo)){
            logger.error("[lid:{}][{}] card:{} does not belong to account:{}!", wbLidx, mName, cardNo, accountInfo.getAccount());
            res.res = 2;
            return res;
        }

        AccountEcssBean ecssBean = rmc.getEcssSyncOperator().queryEcInfoByMobile(wbLidx, mobile);
        // Any non-empty mobile list in the ecss record counts as bound and gives code 101.
        if (null != ecssBean && null != ecssBean.getMobiles()
                && ecssBean.getMobiles().size() != 0 ) {
            logger.warn("[lid:{}][{}] mobile:{}  has been binded to ecss account", wbLidx, mName, mobile);
            res.res = 101;
            res.value = null;

            return res;
        }

        // Code 3 when this account is already linked to the same mobile.
        if(rmc.getAccountDeviceInfoOperator().checkMobileAccountRelation(wbLidx, accountInfo.getAccount(), mobile)){
            logger.error("[lid:{}][{}] account:{}  has been binded to mobile:{}!", wbLidx, mName, accountInfo.getAccount(), mobile);
            res.res = 3;
            return res;
        }


        // create a sms auth code
        String smsAuthCode= rmc.getAuthCodeOperator()
                                            .saveSmsAuthCode(wbLidx, accountInfo.getAccount(), mobile, cardNo, sn, SmsType.REG_BIND_MOBILE);

        // create a innerAuthCode
        String innerAuthCode= rmc.getAuthCodeOperator()
                                            .saveInnerAuthCode(wbLidx, accountInfo.getAccount(), mobile, cardNo, sn);

        // Both codes are created first and checked together. A blank one gives INNER_ERROR with a
        // plain text value.
        if (StringUtils.isBlank(smsAuthCode) || StringUtils.isBlank(innerAuthCode)) {
            logger.error("[lid:{}][{}] create smsAuthCode fail！smsAuthCode is null！ account:{}", wbLidx, mName, accountInfo.getAccount());
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "create smsAuthCode fail！";
            return res;
        }

        // send a short message
        // XinDaJieAn 版本使用默认 key 发送验证码，ChinaUnicom 版本使用其专用 key 发送，其它版本不发送
        List<String> smsMsgList = new ArrayList<>();
        smsMsgList.add(smsAuthCode);
        // Stays false for a blank or any other client version, so those requests end with code 5.
        boolean sendResFlag = false;
        if(StringUtils.isNotBlank(clientVersion) && "XinDaJieAn".equals(clientVersion)) {
            sendResFlag = AliyunSmsUtil.send(mobile,smsAuthCode);
        }else if((StringUtils.isNotBlank(clientVersion) && "ChinaUnicom".equals(clientVersion))) {
            sendResFlag = AliyunSmsUtil.sendByDifKey(cfg, mobile,smsAuthCode,"ChinaUnicom");
        }
        // Delivery failed or was not attempted, so both new codes are deleted and code 5 is
        // returned.
        if (!sendResFlag) {
            rmc.getAuthCodeOperator().delSmsAuthCode( wbLidx, mobile,  SmsType.REG_BIND_MOBILE,  cardNo);
            rmc.getAuthCodeOperator().delInnerAuthCode(wbLidx,innerAuthCode);
            logger.error("[lid:{}][{}] Send short message fail！ account:{}", wbLidx, mName, accountInfo.getAccount());
            res.res = 5;
            res.value = null;
            return res;
        }
        JSONObject joInfo = new JSONObject();
        // Only the inner auth code is returned; the SMS code reaches the user by message.
        joInfo.put("innerAuthCode", innerAuthCode);
        res.res = 0;
        res.value = joInfo.toJSONString();
        return res;
    }

    /**
     * bind mobile
     * @param cardNo 设备卡号
     * @param sn 设备sn
     * @param req 用户认证请求信息
     * @return 成功获取认证码时，有内部认证码返回；否则仅返回错误信息
     */
    public ResStr bindMobile(long wbLidx, String cardNo, String sn, BindMobileReq req) {
        // Second step of binding: the request must carry the inner auth code from
        // getMobileAuthCode and the SMS code the user received. Checks run in this order: inner
        // code missing 7, SMS code missing or different 6, mobile differs from either record 4,
        // card differs 3, relation failure 5, account missing or not matching both records 2,
        // account already has a mobile 8, ecss source 101.
        String mName = getClassName() + ".bindMobile";
        ResStr res = new ResStr(0, null, null);

        // Both lookups run before any check. accountInfo may be null and is tested only at the
        // account check further down.
        InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(wbLidx, req.getInnerAuthCode());
        AccountInfoBean accountInfo =  rmc.getAccountDeviceInfoOperator().getAccountInfoByUserFlag(wbLidx, req.getAccount());

        if (null == inner) {
            logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode!", wbLidx, mName);
            res.res = 7;
            res.value = null;
            return res;
        }

        // The SMS record is keyed by mobile, SMS type and card, so a code requested for another
        // card or purpose is not found.
        SmsAuthCodeBean sms = rmc.getAuthCodeOperator().getContentBySmsAuthCode(wbLidx, req.getMobile()
                                              , SmsType.REG_BIND_MOBILE, cardNo);
        // The stored code must match exactly, case included.
        if (null == sms || !sms.getAuthCode().equals(req.getAuthCode())) {
            logger.error("[lid:{}][{}] Sms Auth Code error! smsType:{}, request:{}", wbLidx, mName, SmsType.REG_BIND_MOBILE, req.getAuthCode());
            res.res = 6;
            res.value = null;
            return res;
        }

        // The requested mobile must equal the mobile held in both the inner auth code and the SMS
        // record.
        if (!req.getMobile().equals(inner.getMobile()) || !req.getMobile().equals(sms.getMobile())) {
            logger.error("[lid:{}][{}]  mobile is invalid! mobile in your request:{}, mobile in InnerAuthCodeBean:{}, mobile in sms:{}",
                wbLidx, mName, req.getMobile(), inner.getMobile(), sms.getMobile());
            res.res = 4;
            res.value = null;
            return res;
        }

        // Both records must also carry this card, compared ignoring case.
        if (!inner.getCardNo().equalsIgnoreCase(cardNo) || !sms.getCardNo().equalsIgnoreCase(cardNo)) {
            logger.error("[lid:{}][{}]  cardNo is invalid! cardNo in your request:{}, cardNo in InnerAuthCodeBean:{}, mobile in sms:{}",
                wbLidx, mName, cardNo, inner.getCardNo(), sms.getCardNo());
            res.res = 3;
            res.value = null;
            return res;
        }

        // 5.check relation
        if (null != accountInfo && !rmc.getAccountDeviceInfoOperator().checkAccountCertRelation(wbLidx, accountInfo.getAccount(), cardNo)) {
            logger.error("[lid:{}][{}] Check relation between account:{} and device:{} fail!", wbLidx, mName, accountInfo.getAccount(), cardNo);
            res.res = 5;
            res.value = null;
            return res;
        }

        // 2.check account
        if ( null == accountInfo
            || !inner.getAccount().equals(accountInfo.getAccount())
            || !sms.getAccount().equals(accountInfo.getAccount()) ) {
            logger.error("[lid:{}][{}] Check account fail! account:{}!", wbLidx, mName, req.getAccount());
            res.res = 2;
            return res;
        }

        // Code 8 when the account already has a mobile; the request's inner auth code is deleted
        // here as well.
        if (StringUtils.isNotBlank(accountInfo.getMobile())) {
            logger.error("[lid:{}][{}] account:{}  has been binded to mobile:{}!", wbLidx, mName, accountInfo.getAccount(), accountInfo.getMobile());
            res.res = 8;
            res.value = null;
            rmc.getAuthCodeOperator().delSmsAuthCode(wbLidx, accountInfo.getMobile(), SmsType.REG_BIND_MOBILE,  cardNo);
            rmc.getAuthCodeOperator().delInnerAuthCode( wbLidx, req.getInnerAuthCode());

            return res;
        }

        int sourceType = rmc.getAccountDeviceInfoOperator().getAccountMobileSourceType(wbLidx, accountInfo.getMobile());
        // 来源类型 2 表示手机号已绑定到 ecss 账号
        if (2 == sourceType) {
            logger.warn("[lid:{}][{}] mobile:{}  has been binded to ecss account", wbLidx, mName, accountInfo.getMobile());
            res.res = 101;
            res.value = null;
            return res;
        }

        // The mobile is already owned. If the same account owns it, the answer is success (0, no
        // value). If another account owns it, the answer is code 1 with a fresh inner auth code
        // for this account, mobile and card, which are the fields forceBindMobile checks. In both
        // cases the request's inner auth code is deleted.
        String mobileBindedAccount = rmc.getAccountDeviceInfoOperator().getAccountByMobile(wbLidx, req.getMobile());
        if (StringUtils.isNotBlank(mobileBindedAccount)) {
            if(accountInfo.getAccount().equals(mobileBindedAccount)) {
                logger.debug("[lid:{}][{}] mobile:{}  has been binded to current account:{}!", wbLidx, mName, accountInfo.getMobile(), mobileBindedAccount);

                res.res = 0;
                res.value = null;
            }else {
                logger.warn("[lid:{}][{}] mobile:{}  has been binded to other account:{}!", wbLidx, mName, accountInfo.getMobile(), mobileBindedAccount);
                res.res = 1;

                JSONObject joInfo = new JSONObject();
                joInfo.put("innerAuthCode", rmc.getAuthCodeOperator().saveInnerAuthCode(wbLidx, accountInfo.getAccount(), req.getMobile(), cardNo, sn));
                res.value = joInfo.toJSONString();
            }
            rmc.getAuthCodeOperator().delSmsAuthCode(wbLidx, accountInfo.getMobile(), SmsType.REG_BIND_MOBILE,  cardNo);
            rmc.getAuthCodeOperator().delInnerAuthCode( wbLidx, req.getInnerAuthCode());
            logger.debug("[lid:{}][{}] mobile:{}  has been binded to account:{}!", wbLidx, mName, accountInfo.getMobile(), mobileBindedAccount);
            return res;
        }

        // Stores the binding by account id and account. On failure the answer is code 1 with a
        // null value.
        if (rmc.getAccountDeviceInfoOperator().bindMobile(wbLidx, accountInfo.getId(), accountInfo.getAccount(), req.getMobile())){
            res.res = 0;
            res.value = null;
        }else {
            logger.debug("[lid:{}][{}] save bind information into data base fail!!", wbLidx, mName );
            JSONObject joInfo = new JSONObject();
            joInfo.put("innerAuthCode", rmc.getAuthCodeOperator().saveInnerAuthCode(wbLidx, accountInfo.getAccount(), req.getMobile(), cardNo, sn));
            res.value = joInfo.toJSONString();
            res.res = 1;
            res.value = null;
        }
        
        // PMS is told about the binding whenever PMS mode is on, after the storage attempt
        // whatever its result. The company code fetched here is only logged.
        if(UisConstants.RPC_SWITCH_OFF != PMS_SERVER_MODE){
            PmsOperator.getInstance().bindMobile(wbLidx, accountInfo.getAccount(), req.getMobile());
            String ecCode = rmc.getContactService().getCompanyCode(wbLidx, accountInfo.getAccount());
            logger.debug("[lid:{}][{}] pms bindMobile account:{}, mobile:{}, ecCode:{} !", wbLidx, mName, accountInfo.getAccount(), req.getMobile(), ecCode);
        }

        // The request's inner auth code is deleted on both the success and the failure path.
        rmc.getAuthCodeOperator().delSmsAuthCode(wbLidx, accountInfo.getMobile(), SmsType.REG_BIND_MOBILE,  cardNo);
        rmc.getAuthCodeOperator().delInnerAuthCode( wbLidx, req.getInnerAuthCode());
        return res;


    }

    /**
     * force bind mobile
     * @param wbLidx 唯一标识请求的日志标识
     * @param cardNo 设备卡号
     * @param sn 设备sn
     * @param req 强制绑定请求（账号、手机号、内部认证码）
     * @return 成功获取认证码时，有内部认证码返回；否则仅返回错误信息
     */
    public ResStr forceBindMobile(long wbLidx, String cardNo, String sn, ForceBindMobileReq req) {
        // Moves a mobile from the account that holds it to the requesting account, using an inner
        // auth code bound to that account, mobile and card. After the checks it pushes a
        // force-bind notice to the current holder's online devices, rebinds in storage, and
        // mirrors the unbind and bind to PMS. Codes: 5 no inner code, 1 account mismatch or ecss
        // holder, 3 mobile mismatch, 2 card mismatch, 4 relation failure, 6 storage failure.
        String mName = getClassName() + ".forceBindMobile";
        ResStr res = new ResStr(0, null, null);

        InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(wbLidx, req.getInnerAuthCode());

        if (null == inner) {
            logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode!", wbLidx, mName);
            res.res = 5;
            res.value = null;
            return res;
        }
        // The current holder of the mobile, looked up before any check and passed to the storage
        // rebind and the PMS unbind below.
        AccountInfoBean oldAccountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByMobile(wbLidx, req.getMobile());
        AccountInfoBean accountInfo =  rmc.getAccountDeviceInfoOperator().getAccountInfoByUserFlag(wbLidx, req.getAccount());

        // 2.check account
        if (null == accountInfo || !inner.getAccount().equals(accountInfo.getAccount())) {
            logger.error("[lid:{}][{}] Check account fail! account:{}!", wbLidx, mName, req.getAccount());
            res.res = 1;
            return res;
        }

        // Mobiles held by an ecss account cannot be taken over. This refusal shares code 1 with
        // the account mismatch.
        AccountEcssBean ecssBean = rmc.getEcssSyncOperator().queryEcInfoByMobile(wbLidx, req.getMobile());
        if (null != ecssBean && null != ecssBean.getMobiles() && ecssBean.getMobiles().size() != 0) {
            logger.warn("[lid:{}][{}] mobile:{}  has been binded to ecss account", wbLidx, mName, req.getMobile());
            res.res = 1;
            res.value = null;
            return res;
        }

        if (!req.getMobile().equals(inner.getMobile())) {
            logger.error("[lid:{}][{}]  mobile is invalid! mobile in your request:{}, mobile in InnerAuthCodeBean:{}",
                wbLidx, mName, req.getMobile(), inner.getMobile());
            res.res = 3;
            res.value = null;
            return res;
        }

        if (!inner.getCardNo().equalsIgnoreCase(cardNo)) {
            logger.error("[lid:{}][{}]  cardNo is invalid! cardNo in your request:{}, cardNo in InnerAuthCodeBean:{}",
                wbLidx, mName, cardNo, inner.getCardNo());
            res.res = 2;
            res.value = null;
            return res;
        }

        // 5.check relation
        if (!rmc.getAccountDeviceInfoOperator().checkAccountDeviceRelation(wbLidx, accountInfo.getAccount(), cardNo)) {
            logger.error("[lid:{}][{}] Check relation between account:{} and device:{} fail!", wbLidx, mName, accountInfo.getAccount(), cardNo);
            res.res = 4;
            res.value = null;
            return res;
        }
        
        // The account currently bound to the mobile; it is the one that receives the force-bind
        // notice.
        String tempAccount = rmc.getAccountDeviceInfoOperator().getAccountByMobile(wbLidx, req.getMobile());
        //在强制绑定前向当前绑定该手机号的账号推送下线消息
        List<String> accounts = new ArrayList<>();
        accounts.add(tempAccount);
        List<String> devTypes = new ArrayList<>();
        devTypes.add("ad");
        devTypes.add("pc");
        // Only an account with online push tokens is notified. Each of its login records is saved
        // with a force-bind message keyed by that record's card, then the message is sent by
        // token. When PN_VERSION is 2, it is also sent to the account's ad and pc devices.
        List<String> pnTokens = rmc.getTicketOperator().queryOnlinePnToken(wbLidx, accounts);
        if(!CollectionUtils.isEmpty(pnTokens)) {
            List<LoginCacheBean> loginCacheBeanList = rmc.getTicketOperator().queryLoginInfoByaccount(wbLidx, tempAccount);
            if(!CollectionUtils.isEmpty(loginCacheBeanList)) {
                for(LoginCacheBean bean : loginCacheBeanList) {
                    rmc.getAccountDeviceInfoOperator().saveForceBindMobileMsg(wbLidx, tempAccount, bean.getCardNo(), bean);
                }
            }
            rmc.getXpushClient().sendMsgByPushType(wbLidx,pnTokens , PN_MSG_FORCE_BIND_MOBILE, true,PN_TOPIC_FRAME);
            
            if(PN_VERSION.equalsIgnoreCase("2")) {
                rmc.getXpushClient().sendAMsgByUser(wbLidx,tempAccount, PN_MSG_FORCE_BIND_MOBILE, true, devTypes, PN_TOPIC_FRAME);
            }
        }
       
        //强制绑定
        if(!rmc.getAccountDeviceInfoOperator().forceBindMobile(wbLidx, oldAccountInfo, accountInfo, req.getMobile())){
            // A storage failure returns 6 and leaves the inner auth code cached.
            return new ResStr(6, null, null);
        }

        // The PMS unbind for the previous holder happens only when PMS mode is on and that account
        // has a company code. The bind for the new account follows whenever PMS mode is on.
        String ecCode = rmc.getContactService().getCompanyCode(wbLidx, oldAccountInfo.getAccount());
        if (UisConstants.RPC_SWITCH_OFF != PMS_SERVER_MODE && StringUtils.isNotBlank(ecCode)) {
            PmsOperator.getInstance().unBindMobile(wbLidx, req.getMobile());
            logger.debug("[lid:{}][{}] pms unBindMobile account:{}, mobile:{}, ecCode:{} !", wbLidx, mName, oldAccountInfo.getAccount(), req.getMobile(), ecCode);
        }

        if(UisConstants.RPC_SWITCH_OFF != PMS_SERVER_MODE){
            PmsOperator.getInstance().bindMobile(wbLidx, accountInfo.getAccount(), req.getMobile());
            ecCode = rmc.getContactService().getCompanyCode(wbLidx, accountInfo.getAccount());
            logger.debug("[lid:{}][{}] pms bindMobile account:{}, mobile:{}, ecCode:{} !", wbLidx, mName, accountInfo.getAccount(), req.getMobile(), ecCode);
        }

        res.res = 0;
        res.value = null;

        // The inner auth code is deleted only here, after a successful rebind.
        rmc.getAuthCodeOperator().delInnerAuthCode( wbLidx, req.getInnerAuthCode());
        return res;
    }
    
    /**
     * register users with mobile,and return account info,
     * if mobile is already register, just return account info
     * @param wbLidx  日志索引值
     * @param mobileList  需要注册或查询的手机号和用户名列表
     * @param ext  预留字段
     * @return 查询或注册得到的账号信息列表
     */
    public ResStr queryOrRegister(long wbLidx,JSONArray mobileList,String ext) {
        // Resolves each entry of mobileList to account information and registers unknown mobiles
        // on the way. The answer compares the number of results with the number of entries.
        String mName = getClassName() + ".queryOrRegister";
        //save register result
        List<AccountCacheBean> list = new ArrayList<AccountCacheBean>(mobileList.size()+1);
        for(int i=0;i<mobileList.size();i++){
       
            // Each element is read as a JSON string and parsed into a MobileRegisterReq.
            MobileRegisterReq req = MobileRegisterReq.fromJSONStr(wbLidx, mobileList.getString(i));
            // Blank mobiles are skipped but still counted in mobileList.size(), so they turn a
            // full success into a partial one.
            if (StringUtils.isBlank(req.getMobile())) {
                continue;
            }
            // An 11-character number beginning with 1 gets the +86- prefix before both lookup and
            // registration. Numbers of any other shape are used unchanged.
            if (req.getMobile().length() == 11 && req.getMobile().startsWith("1")) {
                req.setMobile("+86-" + req.getMobile());
            }
            AccountInfoBean bean = rmc.getAccountDeviceInfoOperator().getAccountInfoByMobile(wbLidx, req.getMobile());
            if (bean != null) {
                list.add(rmc.getAccountDeviceInfoOperator().extractAccountInfo(wbLidx, bean));
            }else { //未注册用户注册绑定账号
                logger.info("[lid:{}][{}] mobile:{} not register! now start register",wbLidx,mName, req.getMobile());
               
                bean = mobileRegister(wbLidx,req);
                //注册失败时不加入结果列表
                if(bean != null) {
                    list.add(rmc.getAccountDeviceInfoOperator().extractAccountInfo(wbLidx, bean));
                }
            }
        }

        //compare size ,if equal return success else return fail
        if(list.size() == mobileList.size()) {
            return new ResStr(RPCReturnValues.SUCCESS, JSON.toJSONString(list), null);
        }else if(list.size() < mobileList.size() && list.size() > 0) {
            return new ResStr(RPCReturnValues.SUC_PARTIAL, JSON.toJSONString(list), null);
        }else {
            return new ResStr(RPCReturnValues.INNER_ERROR, null, null);
        }
    }
    
    /**
     * register bind user and mobile
     * @param wbLidx 日志索引值
     * @param req 手机注册包含手机号和用户名的对象
     * @return 新注册账号的信息，失败返回 null
     */
    public AccountInfoBean mobileRegister(long wbLidx,MobileRegisterReq req) {
        // Creates an account for a mobile without a device. It takes and confirms a temp account,
        // saves it with REGISTER status, a random initial password and the request name as
        // nickname, reads back its id, binds the mobile, and returns the stored account
        // information. Any failure yields null, and unlike registerAccount no registration limits
        // apply.
        String mName = getClassName() + ".mobileRegister";
        String newAccount = rmc.getAccountGenerator().getNormalTempAccount(wbLidx);
        if (StringUtils.isBlank(newAccount)) {
            logger.error("[lid:{}][{}] Cann't get new account! mobile:{}", wbLidx, mName, req.getMobile());
            return null;
        }

        // confirm temp account to account server
        if (!rmc.getAccountGenerator().confirmNormalTempAccount(wbLidx, newAccount)) {
            logger.error("[lid:{}][{}] Confirm temp account fail! temp account: {}", wbLidx, mName, newAccount);
            return null;
        }

        //保存账号并绑定手机号
        
        RegisterReq registerReq = new RegisterReq();
        registerReq.setPasswd(generateInitialPasswd());
        registerReq.setNickName(req.getName());
        
        // The save result is not checked; the id lookup and bind below rely on the account row
        // being present.
        rmc.getAccountDeviceInfoOperator().saveAccount(wbLidx,newAccount,registerReq,AccountStatus.REGISTER, System.currentTimeMillis());
       
        // The id is read from the read database right after the write and is then used for the
        // mobile binding.
        long accountId =  DataCenter.getInstance().getReadDb().queryAccountId(wbLidx, newAccount);
        if (!rmc.getAccountDeviceInfoOperator().bindMobile(wbLidx, accountId, newAccount, req.getMobile())){
            logger.error("[lid:{}][{}] save bind information into data base fail!!", wbLidx, mName );
            return null;
        }
      

        // The returned bean is what queryOrRegister converts with extractAccountInfo.
        return rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(wbLidx, newAccount);
    }

    /**
     * 生成随机初始密码
     * @return 随机密码
     */
    private static String generateInitialPasswd() {
        // 16 random bytes become 32 lowercase hex characters.
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0 to 255, so %02x always gives two digits. For
            // example, byte -1 becomes 255 and prints as ff, and byte 10 prints as 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

}
