/*
 * Keeps the state of a QR-code login session in Redis, keyed by a random authorize id.
 * createAuthorizeId opens a session: it writes the device info map into a hash under
 * uis.qrcode_aid_<id> and points uis.qrcode_cno_<cardNo> at that id, both with the configured
 * expiry. Later calls add or read single hash fields: account, pnToken, reqId, authStatus, ticket
 * and loginRes. Each per-session read or write except getAuthInfo first checks that the hash still
 * exists, and returns 861 with an expired message if it does not. init must run first, because it
 * loads the id length and expiry and fetches the Redis client.
 */
package com.ralvalor.atp.uis.resource.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.utils.RandomUtil;
import com.ralvalor.contactclient.common.Utils;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QrcodeLoginOperator {
    private static Logger logger = LoggerFactory.getLogger(QrcodeLoginOperator.class);
    /**
     * Shared client taken from DataCenter in init; it stays null until init has run, so every
     * Redis-using method depends on init.
     */
    private RedisClient             redisClient;
    private ResourceManageCenter    rmc;

    /**
     * Length argument for RandomUtil.random when a new authorize id is made; 6 when the configured
     * value is zero or negative.
     */
    private int                     authIdLength;
    /**
     * Expiry given to the Redis client for both keys of a session; 180 when the configured value
     * is zero or negative.
     */
    private int                     expireTime;

    /**
     * Hash field names shared with callers; the ticket is written by saveLoginResult and the
     * account by saveAuthAccount.
     */
    public static final String      FIELD_TICKET         = "ticket";
    public static final String      FIELD_ACCOUNT        = "account";
    public static final int         LOCK_WAIT_MAX_TIME   = 2;
    public static final int         LOCK_EXPIRE_TIME     = 10;
    /**
     * Hash of one session: the device info fields from createAuthorizeId, plus account, pnToken,
     * ticket, loginRes, reqId and authStatus as later calls add them.
     */
    private static final String     KEY_QRCODE_AUTH_ID   = "uis.qrcode_aid_%s";
    /**
     * Plain string key from a card number to the id last issued for it, so a new id for the same
     * card can discard the old session.
     */
    private static final String     KEY_QRCODE_CARD_NO   = "uis.qrcode_cno_%s";
    private static final String     FIELD_PNTOKEN        = "pnToken";
    private static final String     FIELD_LOGIN_RESULT   = "loginRes";
    private static final String     FIELD_REQ_ID         = "reqId";
    private static final String     FIELD_AUTH_STATUS    = "authStatus";

    private static String getClassName() {
        return "QrcodeLoginOperator";
    }

    /**
     * Returns false only when rmc is null; bad config values fall back to defaults with a warning
     * instead of failing. Example: redis.expire.qrcode.login.info = -1 logs a warning and uses
     * 180.
     */
    public boolean init(long logIndex, ResourceManageCenter rmc, Config cfg) {
        String logFlag = getClassName() + ".init";

        if(rmc == null) return false;

        authIdLength = cfg.getInt("qrcode.login.id.length");
        if (authIdLength <= 0) {
            logger.warn("[lid:{}][{}]  configure data error!{} ={}", logIndex, logFlag, "qrcode.login.id.length", authIdLength);
            authIdLength = 6;
        }
        expireTime = cfg.getInt("redis.expire.qrcode.login.info");
        if (expireTime <= 0) {
            logger.warn("[lid:{}][{}]  configure data error!{} ={}", logIndex, logFlag, "redis.expire.qrcode.login.info", expireTime);
            expireTime = 180;
        }
        redisClient = DataCenter.getInstance().getRedisClient();
        this.rmc = rmc;
        return true;
    }

    /**
     * 保存已授权的账号信息
     */
    public ResStr saveAuthAccount(long logIndex, String authorizeid, String account) {
        String logFlag = getClassName() + ".saveAuthAccount";

        // Both values must pass Utils.checkString; otherwise control falls through to the
        // parameter error at the end.
        if ( Utils.checkString(authorizeid) && Utils.checkString(account)) {
            String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
            // Redis HSET on a missing key would create a fresh hash with no expiry, so writes are
            // refused once the session hash is gone.
            if(!redisClient.exists(logIndex, key)){
                logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}, account:{}", logIndex, logFlag, authorizeid, account);
                return new ResStr(861, "authorizeid has expired!", null);
            }

            // The && short-circuits, so pnToken is written only after the account write succeeds.
            // If the second write fails, the account field stays set and INNER_ERROR is returned.
            // pnToken is the account prefixed with atp/, e.g. account 1001 gives atp/1001.
            if (redisClient.hset(logIndex, key, FIELD_ACCOUNT, account)
                    && redisClient.hset(logIndex, key, FIELD_PNTOKEN, "atp/" + account)) {
                return new ResStr(RPCReturnValues.SUCCESS, "successed to save authorized account!", null);
            } else {
                logger.error("[lid:{}][{}] failed to save authorized account! authorizeid:{}, account:{}", logIndex, logFlag, authorizeid, account);
                return new ResStr(RPCReturnValues.INNER_ERROR, "failed to save authorized account!", null);
            }

        }
        logger.error("[lid:{}][{}] parameter error! authorizeid:{}, account:{}", logIndex, logFlag, authorizeid, account);
        return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
    }

    /**
     * 根据授权码Id获取登录信息
     */
    public ResStr getLoginInfo(long logIndex, String authorizeid) {
        String logFlag = getClassName() + ".getLoginInfo";

        if (!Utils.checkString(authorizeid)) {
            logger.error("[lid:{}][{}] parameter error! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
        if (!redisClient.exists(logIndex, key)){
            logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(861, "authorizeid has expired!", null);
        }
        // Returns the whole hash, so the JSON holds the original device info fields as well as any
        // fields added later, e.g. cardNo, account and pnToken together.
        Map<String, String> res = this.getAuthInfo(logIndex,authorizeid);
        if (res == null || res.isEmpty()) {
            return new ResStr(RPCReturnValues.INNER_ERROR,"failed to get authorize info!", null);
        } else {
            String resJson = JSON.toJSONString(res);
            return new ResStr(RPCReturnValues.SUCCESS,resJson, null);
        }
    }

    /**
     * 根据授权码Id获取登录信息
     */
    public Map<String,String> getAuthInfo(long logIndex, String authorizeid){
        String logFlag = getClassName() + ".getAuthInfo";

        // No parameter or existence check here. A missing or expired hash yields null rather than
        // an empty map, so callers must test for null.
        String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
        Map<String, String> res = redisClient.hgetAll(logIndex, key);
        if (res == null || res.isEmpty()) {
            logger.error("[lid:{}][{}] failed to get authorize info! authorizeid:{}", logIndex, logFlag, authorizeid);
            return null;
        } else {
            return res;
        }
    }

    /**
     * 保存扫描二维码登录结果
     */
    public ResStr saveLoginResult(long logIndex, String authorizeid, String ticket, String loginResult) {
        String logFlag = getClassName() + ".saveLoginResult";

        // Only authorizeid and loginResult are validated; ticket is passed to Redis as given.
        if (!Utils.checkString(authorizeid) || !Utils.checkString(loginResult)) {
            logger.error("[lid:{}][{}] parameter error! authorizeid:{}, ticket:{}, loginResult:{}", logIndex, logFlag, authorizeid, ticket, loginResult);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
        if (!redisClient.exists(logIndex, key)){
            logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(861, "authorizeid has expired!", null);
        }

        // The ticket is written before loginRes, and the && means loginRes is attempted only after
        // the ticket write succeeds.
        if (redisClient.hset(logIndex, key, FIELD_TICKET, ticket)
                && redisClient.hset(logIndex, key, FIELD_LOGIN_RESULT, loginResult)) {
            return new ResStr(RPCReturnValues.SUCCESS, null, null);
        } else {
            logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.INNER_ERROR, "failed to save login reslut!", null);
        }
    }

    /**
     * Stores the authStatus field of a live session. getAuthorizeStatus reads it back and
     * saveReqId clears it.
     */
    public ResStr saveAuthStatus(long logIndex, String authorizeid, String authStatus) {
        String logFlag = getClassName() + ".saveAuthResult";

        if (!Utils.checkString(authorizeid) || !Utils.checkString(authStatus)) {
            logger.error("[lid:{}][{}] parameter error! authorizeid:{}, authStatus:{}", logIndex, logFlag, authorizeid, authStatus);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
        if (!redisClient.exists(logIndex, key)){
            logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(861, "authorizeid has expired!", null);
        }

        if (!redisClient.hset(logIndex, key, FIELD_AUTH_STATUS, authStatus)) {
            logger.error("[lid:{}][{}] Failed to save auth status! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to save auth status!", null);
        } else {
            return new ResStr(RPCReturnValues.SUCCESS, null, null);
        }
    }

    /**
     * 生成扫描二维码时的Id
     */
    public ResStr createAuthorizeId(long logIndex, Map<String,String> deviceInfoMap) {
        String logFlag = getClassName() + ".createAuthorizeId";

        // A null or empty map is rejected before any Redis call, because cardNo must come from it.
        if (deviceInfoMap==null || deviceInfoMap.isEmpty()) {
            logger.error("[lid:{}][{}] parameter error! deviceInfoMap is empty.", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        String cardNo = deviceInfoMap.get("cardNo");
        if (!Utils.checkString(cardNo)) {
            logger.error("[lid:{}][{}] parameter error! cardNo is empty, deviceInfoMap:{}", logIndex, logFlag, deviceInfoMap);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        // Looks up the id last issued for this card and deletes its hash, so only the newest
        // session per card stays readable. The card key itself is overwritten below.
        String oldAuthId = redisClient.get(logIndex, String.format(KEY_QRCODE_CARD_NO, cardNo));
        if (Utils.checkString(oldAuthId)) {
            redisClient.del(logIndex, String.format(KEY_QRCODE_AUTH_ID, oldAuthId));
        }

        // No collision check is made against existing session keys; hmset would merge into any
        // hash already under the new id.
        String authorizeId = RandomUtil.random(authIdLength);
        String cardNoKey = String.format(KEY_QRCODE_CARD_NO, cardNo);
        String authIdKey = String.format(KEY_QRCODE_AUTH_ID, authorizeId);
        // The whole device info map, including cardNo, becomes the initial content of the session
        // hash.
        if(redisClient.hmset(logIndex, authIdKey, deviceInfoMap)
                && redisClient.set(logIndex, cardNoKey, authorizeId)) {
            // Expiry is applied only after both writes succeed. A session then lives expireTime
            // from creation, since later HSET calls do not reset a Redis TTL.
            redisClient.expired(logIndex, authIdKey, expireTime);
            redisClient.expired(logIndex, cardNoKey, expireTime);
            // Success body is JSON of the form {"authorizeId":"<id>"}.
            JSONObject resp = new JSONObject();
            resp.put("authorizeId", authorizeId);

            logger.info("[lid:{}][{}] authorizeId:{}", logIndex, logFlag, authorizeId);
            return new ResStr(RPCReturnValues.SUCCESS, resp.toJSONString(), null);
        } else {
            logger.error("[lid:{}][{}] Failed to save authorizeId! authorizeId:{}", logIndex, logFlag, authorizeId);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to save authorizeId!", null);
        }
    }

    /**
     * Records the request id and removes any earlier authStatus, so a status read afterwards shows
     * only one saved after this request.
     */
    public ResStr saveReqId(long logIndex, String authorizeid, String reqId) {
        String logFlag = getClassName() + ".saveReqId";

        if (!Utils.checkString(authorizeid) || !Utils.checkString(reqId)) {
            logger.error("[lid:{}][{}] parameter error! authorizeid:{}, reqId:{}", logIndex, logFlag, authorizeid, reqId);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
        if (!redisClient.exists(logIndex, key)){
            logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(861, "authorizeid has expired!", null);
        }

        if (redisClient.hset(logIndex, key, FIELD_REQ_ID, reqId)
                && redisClient.hdel(logIndex, key, FIELD_AUTH_STATUS)) {
            JSONObject resp = new JSONObject();
            // The success body is always {"type":2}.
            resp.put("type", 2);
            return new ResStr(RPCReturnValues.SUCCESS, resp.toJSONString(), null);
        } else {
            logger.error("[lid:{}][{}] Failed to save reqId:{}", logIndex, logFlag, reqId);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to save reqId!", null);
        }

    }

    /**
     * Unlike getTicket and getAuthorizeStatus, a missing loginRes is reported as INNER_ERROR
     * rather than NO_CONTENT.
     */
    public ResStr getLoginResult(long logIndex, String authorizeid) {
        String logFlag = getClassName() + ".getLoginResult";

        if (!Utils.checkString(authorizeid)) {
            logger.error("[lid:{}][{}] parameter error! authorizeid:{}, reqId:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
        if (!redisClient.exists(logIndex, key)){
            logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(861, "authorizeid has expired!", null);
        }
        String loginRes = redisClient.hget(logIndex, key, FIELD_LOGIN_RESULT);
        if (!Utils.checkString(loginRes)){
            logger.error("[lid:{}][{}] Failed to get login result, authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to get login result!", null);
        } else {
            return new ResStr(RPCReturnValues.SUCCESS, loginRes, null);
        }
    }

    /**
     * Returns the ticket saved by saveLoginResult. NO_CONTENT means the session is live but no
     * ticket has been stored yet.
     */
    public ResStr getTicket(long logIndex, String authorizeid) {
        String logFlag = getClassName() + ".getLoginResult";

        if (!Utils.checkString(authorizeid)) {
            logger.error("[lid:{}][{}] parameter error! authorizeid:{}, reqId:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
        if (!redisClient.exists(logIndex, key)){
            logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(861, "authorizeid has expired!", null);
        }

        String ticket = redisClient.hget(logIndex, key, FIELD_TICKET);
        if (!Utils.checkString(ticket)) {
            logger.warn("[lid:{}][{}] qrcode login ticket is null, authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.NO_CONTENT, null, null);
        }

        return new ResStr(RPCReturnValues.SUCCESS, ticket, null);
    }

    /**
     * Adds status 2 and reqId to the caller's resp and returns its JSON, so keys the caller
     * already put in resp also appear, e.g. {"status":2,"reqId":"r1"}. resp must be non-null once
     * a reqId exists.
     */
    public ResStr getReqId(long logIndex, String authorizeid, JSONObject resp) {
        String logFlag = getClassName() + ".getReqId";

        if (!Utils.checkString(authorizeid)) {
            logger.error("[lid:{}][{}] parameter error! authorizeid:{}, reqId:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
        if (!redisClient.exists(logIndex, key)){
            logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(861, "authorizeid has expired!", null);
        }

        String reqId = redisClient.hget(logIndex, key, FIELD_REQ_ID);
        if (!Utils.checkString(reqId)) {
            logger.warn("[lid:{}][{}] qrcode login reqId is null, authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.NO_CONTENT, null, null);
        }

        resp.put("status", 2);
        resp.put("reqId", reqId);

        return new ResStr(RPCReturnValues.SUCCESS, resp.toJSONString(), null);
    }

    /**
     * NO_CONTENT is returned while no status is stored, including right after saveReqId has
     * removed it.
     */
    public ResStr getAuthorizeStatus(long logIndex, String authorizeid) {
        String logFlag = getClassName() + ".getLoginResult";

        if (!Utils.checkString(authorizeid)) {
            logger.error("[lid:{}][{}] parameter error! authorizeid:{}, reqId:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
        if (!redisClient.exists(logIndex, key)){
            logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(861, "authorizeid has expired!", null);
        }

        String status = redisClient.hget(logIndex, key, FIELD_AUTH_STATUS);
        if (!Utils.checkString(status)) {
            logger.warn("[lid:{}][{}] qrcode login status is null, authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.NO_CONTENT, null, null);
        }

        return new ResStr(RPCReturnValues.SUCCESS, status, null);

    }

    /**
     * Returns SUCCESS even when no account has been saved yet; the body is then whatever hget
     * gives for a missing field.
     */
    public ResStr getAuthorizeAccount(long logIndex, String authorizeid) {
        String logFlag = getClassName() + ".getAuthorizeAccount";

        if (!Utils.checkString(authorizeid)) {
            logger.error("[lid:{}][{}] parameter error! authorizeid:{}, reqId:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
        if (!redisClient.exists(logIndex, key)){
            logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(861, "authorizeid has expired!", null);
        }

        String account = redisClient.hget(logIndex, key, FIELD_ACCOUNT);

        return new ResStr(RPCReturnValues.SUCCESS, account, null);

    }

    /**
     * authorizeid is not validated. String.format turns null into the key uis.qrcode_aid_null,
     * which then goes through the same existence check.
     */
    public ResStr removeReqId(long logIndex, String authorizeid) {
        String logFlag = getClassName() + ".getAuthorizeAccount";

        String key = String.format(KEY_QRCODE_AUTH_ID, authorizeid);
        if (!redisClient.exists(logIndex, key)){
            logger.warn("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(861, "authorizeid has expired!", null);
        }

        // Removing reqId leaves the rest of the session intact, so getReqId then answers
        // NO_CONTENT until saveReqId runs again.
        if (!redisClient.hdel(logIndex, key, FIELD_REQ_ID)){
            logger.warn("[lid:{}][{}] Failed to remove reqId! authorizeid:{}", logIndex, logFlag, authorizeid);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to remove reqId!", null);
        }

        return new ResStr(RPCReturnValues.SUCCESS, null, null);

    }

    /**
     * Appends .lock to the session hash key, e.g. id abc123 gives uis.qrcode_aid_abc123.lock; no
     * lock is taken or released in this class.
     */
    public String getLockKey(String authorizeid) {
        return String.format(KEY_QRCODE_AUTH_ID, authorizeid) + ".lock";
    }
}
