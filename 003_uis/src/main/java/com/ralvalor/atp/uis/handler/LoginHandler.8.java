package com.ralvalor.atp.uis.handler;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountEcssBean;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AuthenticatedAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.InnerAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.PersonMobile;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.utils.AliyunSmsUtil;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginHandler {

    private static Logger logger = LoggerFactory.getLogger(LoginHandler.class);

    private ResourceManageCenter rmc;
    private Config cfg;

    public ResStr accountEcRelationship(long logIndex, String account) {
        String logFlag = getClassName() + ".accountEcRelationship";
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);
        logger.info("[lid:{}][{}] param account:{}!", logIndex, logFlag, account);
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] param error, account:{}!",  logIndex, logFlag, account);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "param error.", null);
        }

        JSONObject resObject = new JSONObject();
        resObject.put("account", account);
        resObject.put("phoneNumber", "");

        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByUserFlag(logIndex, account);
        if (null == accountInfo) {
            logger.error("[lid:{}][{}] Can't get account information with account:{}!", logIndex, logFlag, account);
            resObject.put("phoneNumber", "");
            resObject.put("relationCode", 70000000);
            res.setValue(resObject.toJSONString());
            res.res = RPCReturnValues.SUCCESS;
            return res;
        }

        if ( 3 == rmc.getEcssSyncOperator().checkIsEcssUser(logIndex, null , account)) {
            String mobile = accountInfo.getMobile();
            if (StringUtils.isEmpty(mobile)) {
                logger.error("[lid:{}][{}] Can't get account mobile with account:{}!", logIndex, logFlag, account);
                resObject.put("phoneNumber", "");
                resObject.put("relationCode", 70000000);
                res.setValue(resObject.toJSONString());
                res.res = RPCReturnValues.SUCCESS;
                return res;
            }

            if (mobile.startsWith("+86")) {
                mobile = mobile.substring(3);
            }
            mobile = mobile.replace("-", "");
            AccountEcssBean accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByMobile(logIndex, mobile);

            if (null == accountEcInfo) {
                logger.error("[lid:{}][{}] mobile not in ecss, account:{}, mobile:{}!", logIndex, logFlag, account, mobile);
                resObject.put("phoneNumber", "");
                resObject.put("relationCode", 70100000);
                res.setValue(resObject.toJSONString());
                res.res = RPCReturnValues.SUCCESS;
                return res;
            }

            String mainMobile = "";
            List<PersonMobile> mobiles = accountEcInfo.getMobiles();
            if (null == mobiles || mobiles.size() == 0) {
                logger.error("[lid:{}][{}] mobile not in ecss account:{}, mobile:{}!", logIndex, logFlag, account, mobile);
                resObject.put("phoneNumber", "");
                resObject.put("relationCode", 70100000);
                res.setValue(resObject.toJSONString());
                res.res = RPCReturnValues.SUCCESS;
                return res;
            }
            // type 1 marks the main mobile, type 0 a backup mobile
            for (PersonMobile personMobile : mobiles) {
                if (1 == personMobile.getType()) {
                    mainMobile = personMobile.getMobile();
                }
            }
            resObject.put("phoneNumber", mainMobile);

            String chinaMobile = getChinaMobile(mobile);

            for (PersonMobile personMobile : mobiles) {
                if (chinaMobile.equals(personMobile.getMobile())) {
                    if (1 == personMobile.getType()) {
                        if (StringUtils.isEmpty(accountEcInfo.getAccount())) {
                            resObject.put("relationCode", 70111000);
                            res.setValue(resObject.toJSONString());
                            res.res = RPCReturnValues.SUCCESS;
                            return res;
                        } else {
                            resObject.put("relationCode", 70111100);
                            res.setValue(resObject.toJSONString());
                            res.res = RPCReturnValues.SUCCESS;
                            return res;
                        }
                    } else if (0 == personMobile.getType()) {
                        if (StringUtils.isEmpty(accountEcInfo.getAccount())) {
                            resObject.put("relationCode", 70110100);
                            res.setValue(resObject.toJSONString());
                            res.res = RPCReturnValues.SUCCESS;
                            return res;
                        } else {
                            resObject.put("relationCode", 70110110);
                            res.setValue(resObject.toJSONString());
                            res.res = RPCReturnValues.SUCCESS;
                            return res;
                        }
                    } else {
                        if (StringUtils.isEmpty(accountEcInfo.getAccount())) {
                            resObject.put("relationCode", 70110000);
                            res.setValue(resObject.toJSONString());
                            res.res = RPCReturnValues.SUCCESS;
                            return res;
                        }
                    }
                }
            }
            resObject.put("relationCode", 70110000);
            res.setValue(resObject.toJSONString());
            res.res = RPCReturnValues.SUCCESS;
            return res;

        } else {
            String mobile = accountInfo.getMobile();
            if (StringUtils.isEmpty(mobile)) {
                logger.error("[lid:{}][{}] Cann't get account mobile with account:{}!", logIndex, logFlag, account);
                String phoneNumber = bindEcssMobile(logIndex, account);
                resObject.put("phoneNumber", phoneNumber);
                resObject.put("relationCode", 71000000);
                res.setValue(resObject.toJSONString());
                res.res = RPCReturnValues.SUCCESS;
                return res;
            }

            AccountEcssBean accountEcInfo = new AccountEcssBean();
            Long userId = rmc.getAccountDeviceInfoOperator().queryThirdUserIdByAccount(logIndex, account);
            if (null != userId) {
                accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByUserId(logIndex, String.valueOf(userId));
                if (null == accountEcInfo) {
                    logger.error("[lid:{}][{}] ecAccount and mobile not in ecss! account:{}, mobile:{}!",
                            logIndex, logFlag, account, mobile);
                    resObject.put("phoneNumber", "");
                    resObject.put("relationCode", 71100000);
                    res.setValue(resObject.toJSONString());
                    res.res = RPCReturnValues.SUCCESS;
                    return res;
                }
            }

            String mainMobile = "";
            List<PersonMobile> mobiles = accountEcInfo.getMobiles();
            if (null == mobiles || mobiles.size() == 0) {
                logger.error("[lid:{}][{}] mobile not in ecss account:{}, mobile:{}!", logIndex, logFlag, account, mobile);
                resObject.put("phoneNumber", "");
                resObject.put("relationCode", 71100000);
                res.setValue(resObject.toJSONString());
                res.res = RPCReturnValues.SUCCESS;
                return res;
            }
            for (PersonMobile personMobile : mobiles) {
                if (1 == personMobile.getType()) {
                    mainMobile = personMobile.getMobile();
                }
            }

            resObject.put("phoneNumber", mainMobile);
            for (PersonMobile personMobile : mobiles) {
                if (getChinaMobile(mobile).equals(personMobile.getMobile())) {
                    if (1 == personMobile.getType()) {
                        logger.info("[lid:{}][{}] mobile Main type, mobile:{},type:{} !", logIndex, logFlag, personMobile.getMobile(), personMobile.getType());
                        resObject.put("relationCode", 71111100);
                        res.setValue(resObject.toJSONString());
                        res.res = RPCReturnValues.SUCCESS;
                        return res;
                    } else {
                        logger.info("[lid:{}][{}] mobile not Main type, mobile:{},type:{} !", logIndex, logFlag, personMobile.getMobile(), personMobile.getType());
                        resObject.put("relationCode", 71110000);
                        res.setValue(resObject.toJSONString());
                        res.res = RPCReturnValues.SUCCESS;
                        return res;
                    }
                }
            }
            resObject.put("relationCode", 71100000);
            res.setValue(resObject.toJSONString());
            res.res = RPCReturnValues.SUCCESS;
            return res;
        }
    }


    public ResStr authenticatedIdentityAuthCode(final long logIndex,
                                                final String cardNo,
                                                final String sn,
                                                final String mobile,
                                                final String channelType) {
        String logFlag = getClassName() + ".authenticatedIdentityAuthCode";
        ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);


        if (StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}] mobile is null:{}", logIndex, logFlag, mobile);
            return new ResStr(40004, "手机号为空", null);
        }

        if (! rmc.getCommonUtils().isValidMobile(mobile)) {
            logger.error("[lid:{}][{}] mobile format error:{}", logIndex, logFlag, mobile);
            return new ResStr(41002, "手机号格式非法", null);
        }


        String ecAccount = null;
        AccountInfoBean accountInfo = getLinkedAccountByMobile(logIndex, mobile);
        if (null != accountInfo && StringUtils.isNotBlank(accountInfo.getAccount())) {
            ecAccount = rmc.getAccountDeviceInfoOperator().queryEcssAccountByAccount(logIndex, "ecss", accountInfo.getAccount());
        }

        Integer isNeedWriteThirdAccount = null;
        AccountEcssBean accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByMobile(logIndex, mobile);
        if ((null != accountEcInfo && ! StringUtils.isBlank(accountEcInfo.getAccount())) || ! StringUtils.isEmpty(ecAccount)) {
            isNeedWriteThirdAccount = 0;
        } else {
            isNeedWriteThirdAccount = 1;
        }
        String smsAuthCode = rmc.getAuthCodeOperator().saveAuthenticateSmsAuthCode(logIndex, accountInfo, mobile, cardNo, sn, accountEcInfo, isNeedWriteThirdAccount);
        String innerAuthCode = rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex, null == accountInfo ? null : accountInfo.getAccount(), mobile, cardNo, sn);

        List<String> datas = new ArrayList<>();
        datas.add(smsAuthCode);
        datas.add(String.valueOf(rmc.getAuthCodeOperator().getSmsValidTime()));

        logger.info("[lid:{}][{}] send Msg cardNo:{},mobile:{},clientVersion:{}",
                logIndex, logFlag, cardNo, mobile, channelType);

        boolean sendResFlag = AliyunSmsUtil.sendByDifKey(cfg, mobile, smsAuthCode, channelType);

        if (! sendResFlag) {
            logger.error("[lid:{}][{}] Send short message fail! parameters for sendSms(...): mobile: {}; SmsTemplateId: {}; data: {}; ext:{}",
                    logIndex, logFlag, mobile, rmc.getSmsTemplateId(), datas.toString(), null);
            rmc.getAuthCodeOperator().delAuthenticatedAuthCode(logIndex, mobile, cardNo);
            rmc.getAuthCodeOperator().delInnerAuthCode(logIndex, innerAuthCode);

            res.res = 42003;
            res.value = null;
            return res;
        }

        JSONObject joInfo = new JSONObject();
        joInfo.put("innerAuthCode", innerAuthCode);

        logger.info("[lid:{}][{}] res.value:{}", logIndex, logFlag, joInfo.toJSONString());
        res.value = joInfo.toJSONString();
        res.res = RPCReturnValues.SUCCESS;
        return res;

    }


    public ResStr certificationIdentity(final long logIndex,
                                        final String cardNo,
                                        final String account,
                                        final String authCode,
                                        final String mobile,
                                        final String innerAuthCode) {
        String logFlag = getClassName() + ".certificationIdentity";
        ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

        logger.info("[lid:{}][{}] param info account:{}, mobile:{}!", logIndex, logFlag, account, mobile);
        if (StringUtils.isBlank(account) || StringUtils.isBlank(mobile)){
            logger.error("[lid:{}][{}] param error account:{}, mobile:{}!", logIndex, logFlag, account, mobile);
            res.res = 801;
            res.value = null;
            return res;
        }

        InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(logIndex,innerAuthCode);
        if (null == inner) {
            logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode!", logIndex, logFlag);
            res.res = 42005;
            res.value = null;
            return res;
        }

        AuthenticatedAuthCodeBean sms = rmc.getAuthCodeOperator().getContentByAuthenticatedAuthCode(logIndex, mobile, cardNo);
        if ((null == sms) || !sms.getAuthCode().equals(authCode)) {
            logger.error("[lid:{}][{}] Sms Auth Code error!  request:{}", logIndex, logFlag, authCode);
            res.res = 42004;
            res.value = null;
            return res;
        }
        logger.info("[lid:{}][{}] SmsAuthAccountBean detail:{} ", logIndex, logFlag, JSONObject.toJSONString(sms));

        if (!inner.getCardNo().equalsIgnoreCase(cardNo)) {
            logger.error("[lid:{}][{}]checkSmsAuthCodeing: cardNo not accordance, cardNo:{}", logIndex, logFlag, cardNo);
            res.res = 42002;
            res.value = null;
            return res;
        }

        if (1 == sms.getNeedBindMobile()) {
            String bindAccount = null;
            if (account.equals(sms.getAccount())) {
                if (!StringUtils.isBlank(account) && StringUtils.isBlank(sms.getEcssAccount())) {
                    rmc.getAccountDeviceInfoOperator().forceBindAccountMobile(logIndex, null, account, getChinaMobile(sms.getMobile()));
                } else {
                    bindAccount = sms.getEcssAccount();
                    rmc.getAccountDeviceInfoOperator().forceBindAccountMobile(logIndex, account, bindAccount, getChinaMobile(sms.getMobile()));
                }
            } else {
                bindAccount = account;
                rmc.getAccountDeviceInfoOperator().forceBindAccountMobile(logIndex, null, bindAccount, getChinaMobile(sms.getMobile()));
            }
        } else {
            AccountEcssBean accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByMobile(logIndex, mobile);
            logger.info("[lid:{}][{}] accountEcInfo detail:{} ", logIndex, logFlag, JSONObject.toJSONString(accountEcInfo));
            if (null != accountEcInfo) {
                if (null != accountEcInfo.getMobiles() && accountEcInfo.getMobiles().size() != 0) {
                    if (! account.equals(accountEcInfo.getAccount())) {
                        List<PersonMobile> mobiles = accountEcInfo.getMobiles();
                        for (PersonMobile personMobile : mobiles) {
                            if (0 == personMobile.getType()) {
                                logger.info("[lid:{}][{}] unBindMobile account:{}, mobile:{} ", logIndex, logFlag, account, personMobile.getMobile());
                                rmc.getAccountDeviceInfoOperator().authenticationAndUnbind(logIndex, account, personMobile.getMobile());
                            }
                        }
                    }
                }
            }
        }
        if (1 == sms.getWriteThirdAccount()) {
            String thirdAccount = rmc.getAccountDeviceInfoOperator().queryEcssAccountByAccount(logIndex, "ecss", account);
            if (StringUtils.isBlank(thirdAccount)) {
                rmc.getAccountDeviceInfoOperator().saveEcssThirdAccount(logIndex, sms);
            }
        }

        rmc.getAuthCodeOperator().delInnerAuthCode(logIndex, innerAuthCode);
        rmc.getAuthCodeOperator().delAuthenticatedAuthCode(logIndex, mobile, cardNo);

        res.res = RPCReturnValues.SUCCESS;
        return res;
    }


    private void bindAtpAccountToEcssMobileAndSaveItInfoEcssAccountInfo(long logIndex,
                                                                        String atpAccount,
                                                                        String mobile,
                                                                        String ecCode,
                                                                        long thirdId) {
        String logFlag = getClassName() + ".bindAtpAccountToEcssMobileAndSaveItInfoEcssAccountInfo";
        if (! rmc.getAccountDeviceInfoOperator().forceBindAccountMobile(logIndex, null, atpAccount, getChinaMobile(mobile))) {
            logger.warn("[lid:{}][{}] Failed to bind atpAccount:{} to ecssMobile:{}.", logIndex, logFlag, atpAccount, mobile);
        }

        if (! rmc.getAccountDeviceInfoOperator().saveAtpAccountIntoThirdAccountInfo(logIndex, ecCode, atpAccount, thirdId)) {
            logger.warn("[lid:{}][{}] Failed to save atpAccount:{} into ecssAccountInfo{ecCode:{}, thirdId:{}}.", logIndex, logFlag, atpAccount, ecCode, thirdId);
        }
    }

    // prefixes a plain 11-digit mainland number with "+86-"
    private String getChinaMobile(String mobile) {
        if (StringUtils.isBlank(mobile)) {
            return "";
        }

        if (mobile.length() == 11 && mobile.startsWith("1") && ! mobile.startsWith("+86")) {
            return "+86-" + mobile;
        }
        return mobile;
    }

    private String bindEcssMobile(Long logIndex, String account) {
        String logFlag = getClassName() + ".bindEcssMobile";
        logger.info("[lid:{}][{}] bindEcssMobile  account:{}", logIndex, logFlag, account);

        String phoneNumber = "";

        AccountEcssBean accountEcInfo = null;
        Long userId = rmc.getAccountDeviceInfoOperator().queryThirdUserIdByAccount(logIndex, account);
        if (null != userId) {
            accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByUserId(logIndex, String.valueOf(userId));
            if (null != accountEcInfo) {
                List<PersonMobile> mobiles = accountEcInfo.getMobiles();
                if (null != mobiles && mobiles.size() != 0) {

                    for (PersonMobile personMobile : mobiles) {
                        if (1 == personMobile.getType()) {
                            phoneNumber = personMobile.getMobile();
                        }
                    }
                }
            }
        }

        if (! StringUtils.isBlank(phoneNumber)) {
            String ecssAccount = (null == accountEcInfo) ? null : accountEcInfo.getAccount();
            rmc.getAccountDeviceInfoOperator().forceBindAccountMobile(logIndex, ecssAccount, account, getChinaMobile(phoneNumber));
        }
        return phoneNumber;
    }

    private AccountInfoBean getLinkedAccountByMobile(Long logIndex, String mobile) {
        String logFlag = getClassName() + ".getLinkedAccountByMobile";
        if (StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}]: param error mobile:{}", logIndex, logFlag, mobile);
            return null;
        }

        AccountInfoBean accountInfo = null;

        if (mobile.startsWith("+86")) {
            mobile = mobile.substring(3);
        }
        mobile = mobile.replace("-","");

        AccountEcssBean accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByMobile(logIndex, getChinaMobile(mobile));

        if (null != accountEcInfo) {

            List<PersonMobile> mobiles = accountEcInfo.getMobiles();
            if (null != mobiles && mobiles.size() != 0) {
                for (PersonMobile personMobile : mobiles) {
                    accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByMobile(logIndex, getChinaMobile(personMobile.getMobile()));

                    if (1 == personMobile.getType() &&
                            null != accountInfo && StringUtils.isNotBlank(accountInfo.getAccount())) {
                        logger.info("[lid:{}][{}]: mainMobile:{}, ecssAccount:{}, atAccount:{}", logIndex, logFlag, personMobile.getMobile(), accountEcInfo.getAccount(), accountInfo);
                        break;
                    }
                }
            }
        }

        return accountInfo;
    }
}
