/*
 * Sends a verification code by SMS through the Alibaba Cloud SDK. Both public methods only pick a
 * sign name and then call sendSms. sendSms reads the endpoint from Config, rewrites the number and
 * sends a template request with {"code": code}, returning true only on an OK reply. A missing
 * endpoint or sign name, an error reply or an exception is logged and gives false. Whether a
 * number counts as domestic chooses the sign, the template and the number format.
 */
package com.ralvalor.atp.uis.utils;

import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.profile.DefaultProfile;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.UisConstants;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里云(大鱼)短信: 发送短信验证码。
 * 帐号、模板和签名取自 ResourceManageCenter 写入 UisConstants 的 ali.sms.* 配置; 国内号码(+86或不带区号)
 * 用中文模板, 其他用国际模板。短信接口地址取自配置 ali.sms.endpoint (http(s)://主机[:端口])。
 */
public class AliyunSmsUtil {
    private final static Logger logger = LoggerFactory.getLogger(AliyunSmsUtil.class);

    private static String getClassName() {
        return "AliyunSmsUtil";
    }

    private static final String REGION_ID = "cn-hangzhou";

    private static final String KEY_ENDPOINT = "ali.sms.endpoint";

    /**
     * 默认签名 ali.sms.sign.name.ch / .en
     */
    public static boolean send(String mobile, String code) {
        String signName = isChinese(mobile) ? UisConstants.ALI_SMS_SIGN_NAME_CH : UisConstants.ALI_SMS_SIGN_NAME_EN;
        // Looks up Config in the Spring context on every call, so this works only once the context
        // is running.
        return sendSms(SpringBeanUtil.getBean(Config.class), mobile, code, signName);
    }

    /**
     * 按渠道选签名: ChinaUnicom 用联通通道签名, 其他渠道用配置 ali.sms.sign.name.<渠道>。
     */
    public static boolean sendByDifKey(Config cfg, String mobile, String code, String channelType) {
        String signName;
        if (UisConstants.CHINA_UNICOM.equals(channelType)) {
            // On the China Unicom channel, domestic numbers get that channel's sign, and other
            // numbers fall back to the default English sign.
            signName = isChinese(mobile) ? UisConstants.ALI_SMS_CHINAUNICOM_SIGN_NAME_CH : UisConstants.ALI_SMS_SIGN_NAME_EN;
        } else {
            // Any other channel, including null, is looked up in Config under SMS_SIGN_PREFIX
            // followed by the channel string.
            signName = cfg.getString(UisConstants.SMS_SIGN_PREFIX + channelType);
        }
        // A missing or blank sign name ends the call before any request is built.
        if (!CommonUtils.strIsValid(signName)) {
            logger.error("[{}] no sms sign name for channel:{}", getClassName() + ".sendByDifKey", channelType);
            return false;
        }
        return sendSms(cfg, mobile, code, signName);
    }

    private static boolean isChinese(String mobile) {
        // A number counts as domestic when it has no leading "+" or starts with the China country
        // code. mobile must be non-null, because this is called outside any try block.
        return !mobile.startsWith("+") || mobile.startsWith(UisConstants.CHINA_COUNTRY_CODE);
    }

    private static boolean sendSms(Config cfg, String mobile, String code, String signName) {
        String logFlag = getClassName() + ".sendSms";
        String endpoint = cfg.getString(KEY_ENDPOINT);
        if (!CommonUtils.strIsValid(endpoint)) {
            logger.error("[{}] configure data fail! {} = {}", logFlag, KEY_ENDPOINT, endpoint);
            return false;
        }
        // This choice sets both the template and whether the China code is stripped. For example,
        // if that code is "+86", "+86-13800000000" loses "+86" and then "-", giving "13800000000".
        // "+1-2025550100" only loses "+" and "-", giving "12025550100".
        boolean chinese = isChinese(mobile);
        // 国内号码去掉 +86- 前缀; 国际号码为 区号+号码
        String phone = (chinese && mobile.startsWith(UisConstants.CHINA_COUNTRY_CODE)
                ? mobile.substring(UisConstants.CHINA_COUNTRY_CODE.length()) : mobile).replace("+", "").replace("-", "");
        JSONObject param = new JSONObject();
        param.put("code", code);

        IAcsClient client = null;
        try {
            // The endpoint must include a scheme so that getAuthority yields host[:port]. A
            // malformed value throws here and is logged as a failed send.
            URI uri = URI.create(endpoint.trim());
            client = new DefaultAcsClient(DefaultProfile.getProfile(REGION_ID,
                    UisConstants.ALI_SMS_ACCESS_KEY_ID, UisConstants.ALI_SMS_ACCESS_KEY_SECRET));
            SendSmsRequest request = new SendSmsRequest();
            request.setSysProtocol("https".equalsIgnoreCase(uri.getScheme()) ? ProtocolType.HTTPS : ProtocolType.HTTP);
            request.setSysEndpoint(uri.getAuthority());
            request.setSysAcceptFormat(FormatType.JSON);
            request.setPhoneNumbers(phone);
            request.setSignName(signName);
            request.setTemplateCode(chinese ? UisConstants.ALI_SMS_TEMPLATE_CODE_CH : UisConstants.ALI_SMS_TEMPLATE_CODE_EN);
            request.setTemplateParam(param.toJSONString());
            SendSmsResponse response = client.getAcsResponse(request);
            // Success is judged only by the response code OK. Any other code is logged with its
            // message.
            if (!"OK".equals(response.getCode())) {
                logger.error("[{}] send sms fail! mobile:{}, code:{}, message:{}", logFlag, mobile,
                        response.getCode(), response.getMessage());
                return false;
            }
            logger.info("[{}] send sms success! mobile:{}, bizId:{}", logFlag, mobile, response.getBizId());
            return true;
        } catch (Exception e) {
            logger.error("[{}] send sms to {} fail! detail:{}", logFlag, mobile, e.toString());
            return false;
        } finally {
            // A client is built for each call, so it is shut down here. It is still null if URI
            // parsing failed first.
            if (client != null) {
                client.shutdown();
            }
        }
    }
}
