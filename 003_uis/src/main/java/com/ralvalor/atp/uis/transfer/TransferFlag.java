package com.ralvalor.atp.uis.transfer;

/**
 * 数据广播常量类
 */
public class TransferFlag {

    /**
     * 注册接口的唯一标识
     */
    public static final String REGISTER_ACCOUNTS = "registerAccounts";

    /**
     * 注册接口的唯一标识(通过手机号注册)
     */
    public static final String REGISTER_ACCOUNTS_BY_MOBILE = "registerAccountsBymobile";
    /**
     *  通过手机号登录的唯一标识
     */
    public static final String MOBILE_LOGIN = "mobileLogin";

    /**
     *  新密钥
     */
    public static final String ACCOUNT_LOGIN = "accountLogin";

    /**
     *  弱密登录
     */
    public static final String ACCOUNT_PWD_LOGIN = "accountPwdLogin";

    /**
     * 清除会话保存的数据
     */
    public static final String CLEAR_ACCOUNT_INFO = "clearAccountInfo";

    /**
     *修改用户账号的昵称
     */
    public static final String MODIFY_NICK_NAME = "modifyNickName";

    /**
     * 设置账号
     */
    public static final String CUSTOMIZE_ACCOUNT = "customizeAccount";

    /**
     * 修改头像
     */
    public static final String MODIFY_AVATAR = "modifyAvatar";

    /**
     * 更新用户账号信息(搜索相关)
     */
    public static final String UPDATE_SEARCH_SETTING = "updateSearchSetting";

    /**
     * 批量修改账号状态
     */
    public static final String MODIFY_ACCOUNT_STATUS = "modifyAccountStatus";

}
