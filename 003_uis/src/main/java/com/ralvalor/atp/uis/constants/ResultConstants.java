/*
 * Holds the result and error codes that the service's operations report, as public static final
 * fields with no methods or state. Integer codes are grouped by operation under section comments,
 * and most groups number their failures from 1, so the same small number means different things in
 * different groups and a caller must know which operation produced it. String codes carry a text
 * form for the errors that have one. A few integers stand apart from the small per-group values: 0
 * and 200 for success, 101, four values from 42002 to 42005, values from 301 to 861, and -1 and
 * -2. Every field is a compile-time constant, so Java copies its value into each class that uses
 * it, and a changed value only reaches callers once they are recompiled.
 */
package com.ralvalor.atp.uis.constants;

/**
 * Fields are read through the class name; nothing here needs an instance. Codes from different
 * groups can share a value: ACCOUNT_NOT_EXIST, GET_ACCOUNT_DEVICE_NOT_RELATION and
 * MODIFY_ACCOUNT_INNER_AUTH_CODE_INVALID all equal 4. Such constants cannot appear together as
 * case labels in one switch, because Java rejects duplicate labels at compile time.
 */
public class ResultConstants {
	
	/**
	 * 内部认证码失效
	 * */
	public static final String ERROR_CODE_INNER_AUTHCODE_INVALID = "inner_authCode_invalid";
	/**
	 * 已经设置个性化帐号
	 * */
	public static final String ERROR_CUSTOMIZE_ACCOUNT_ALREADY_SET = "already_set_customize_account";
	
	/**
	 * 个性化帐号已经存在
	 * */
	public static final String ERROR_CUSTOMIZE_ACCOUNT_EXIST = "customize_account_exists";
	
	// 未找到用户
	public static final String ERROR_CODE_NO_USERS_FOUND = "no_users_found";
	// 没有消息
	public static final String ERROR_CODE_NO_MSG = "no_message";
	
	/**
	 * 请求出错返回码
	 */
	// 请求成功
	public static final int RESULT_SUCCESS = 0;
	// webrelay-SST返回码
	public static final int RESULT_SUCCESS_200_CODE = 200;
	/*********************************
	 * giuc
	 * ******************************/
	/**
	 * 帐号不存在的返回码
	 */
	public static final int ACCOUNT_NOT_EXIST = 4;

	/**
	 * 注册信息
	 */
	// 日注册量超限
	public static final int REGISTER_COUNT_DAY_OVERRUN = 1;
	// 月注册量超限
	public static final int REGISTER_COUNT_MONTH_OVERRUN = 2;
	// 年注册量超限
	public static final int REGISTER_COUNT_YEAR_OVERRUN = 3;

	/**
	 * 获取帐号信息
	 */
	// 获取账号次数超限
	public static final int GET_ACCOUNT_TIMES_OVERRUN = 1;
	// 账号信息不一致
	public static final int GET_ACCOUNT_NOT_ACCORDANCE = 2;
	// 设备信息不一致
	public static final int GET_ACCOUNT_DEVICE_NOT_ACCORDANCE = 3;
	// 账号与设备关系不合理
	public static final int GET_ACCOUNT_DEVICE_NOT_RELATION = 4;
	// 设备内部认证码失效
	public static final int GET_ACCOUNT_INNER_AUTH_CODE_INVALID = 5;

	/**
	 * 修改帐号信息
	 */
	// 账号信息不一致
	public static final int MODIFY_ACCOUNT_NOT_ACCORDANCE = 1;
	// 设备信息不一致
	public static final int MODIFY_ACCOUNT_DEVICE_NOT_ACCORDANCE = 2;
	// 账号与设备关系不合理
	public static final int MODIFY_ACCOUNT_DEVICE_NOT_RELATION = 3;
	// 设备内部认证码失效
	public static final int MODIFY_ACCOUNT_INNER_AUTH_CODE_INVALID = 4;
	
//	修改个性化帐号
	//帐号信息不一致
	public static final int CUSTOMIZE_ACCOUNT_NOT_ACCORDANCE = 1;
	//设备信息不一致
	public static final int CUSTOMIZE_ACCOUNT_DEVICE_NOT_ACCORDANCE = 2;
	//帐号与设备关系不合理
	public static final int CUSTOMIZE_ACCOUNT_DEVICE_NOT_RELATION = 3;
	//设备内部认证码失效
	public static final int CUSTOMIZE_ACCOUNT_INNER_AUTH_CODE_INVALID = 4;
	//该设备已经设置个性化帐号
	public static final int CUSTOMIZE_ACCOUNT_ALREADY_SET = 5;
	//个性化帐号已经存在
	public static final int CUSTOMIZE_ACCOUNT_ALREADY_EXISTS = 6;
	

	/**
	 * 获取短信验证码
	 */
	// 账号不存在
	public static final int GET_MOBILE_AUTH_CODE_ACCOUNT_NOT_EXIST = 1;
	// 帐号与设备关系不存在
	public static final int GET_MOBILE_AUTH_CODE_ACCOUNT_DEVICE_UNRELATION = 2;
	// 帐号已经绑定手机
	public static final int GET_MOBILE_AUTH_CODE_ACCOUNT_MOBILE_ALREADY_BIND = 3;
	// 该手机号获取短信验证码的次数超限
	public static final int GET_MOBILE_AUTH_CODE_SEND_SMS_TIMES_OVERRUN = 4;
	// 发送短信失败
	public static final int GET_MOBILE_AUTH_CODE_SEND_SMS_FAIL = 5;

	/**
	 * These five strings follow, by name and order, the integer codes 1 to 5 of the SMS-code group
	 * above. This class holds no mapping between the two kinds, so changing one side leaves the
	 * other untouched.
	 */
	public static final String ERROR_GET_MOBILE_AUTH_CODE_ACCOUNT_NOT_EXITS = "account_not_exists";
	/**
	 * Holds the same text as ERROR_CODE_ACCOUNT_DEVICE_NOT_RELATION. A receiver that sees only the
	 * string cannot tell which of the two constants produced it.
	 */
	public static final String ERROR_GET_MOBILE_AUTH_CODE_ACCOUNT_DEVICE_UNRELATION = "account_device_not_relation";
	/**
	 * Differs in one word from ERROR_CODE_ACCOUNT_ALREADY_SET_MOBILE ("bind" against "set"). An
	 * exact string comparison treats them as two separate errors.
	 */
	public static final String ERROR_GET_MOBILE_AUTH_CODE_ACCOUNT_MOBILE_ALREADY_BIND = "account_already_bind_mobile";
	/**
	 * Name follows the group's code 4 for too many SMS sends; the text itself uses different
	 * wording from the field name.
	 */
	public static final String ERROR_GET_MOBILE_AUTH_CODE_TRANSCEND_SEND_TIMES = "transcend_send_times";
	/**
	 * Follows code 5 of the same group by name.
	 */
	public static final String ERROR_GET_MOBILE_AUTH_CODE_SEND_FAIL = "fail_send_message";

	/**
	 * 绑定手机号
	 */
	// 手机号已经注册
	public static final int BIND_MOBILE_ALREADY_REGISTER = 1;
	// 帐号信息不一致
	public static final int BIND_MOBILE_ACCOUNT_NOT_ACCORDANCE = 2;
	// 设备信息不一致
	public static final int BIND_MOBILE_DEVICE_NOT_ACCORDANCE = 3;
	// 手机号不一致
	public static final int BIND_MOBILE_NOT_ACCORDANCE = 4;
	// 账号与设备关系不合理
	public static final int BIND_MOBILE_ACCOUNT_DEVICE_NOT_RELATION = 5;
	// 短信内容无效
	public static final int BIND_MOBILE_SMS_AUTH_CODE_INVALID = 6;
	// 设备内部认证码失效
	public static final int BIND_MOBILE_INNER_AUTH_CODE_INVALID = 7;
	// 该帐号已经绑定手机
	public static final int BIND_MOBILE_ACCOUNT_ALREADY_SET_MOBILE = 8;

	// 手机号已经注册
	public static final String ERROR_BIND_MOBILE_MOBILE_ALREADY_REGISTER = "mobile_already_register";
	
//	强制绑定手机号
	
	// 账号信息不一致
		public static final int FORCE_BIND_MOBILE_ACCOUNT_NOT_ACCORDANCE = 1;
		// 设备信息不一致
		public static final int FORCE_BIND_MOBILE_DEVICE_NOT_ACCORDANCE = 2;
		// 手机号不一致
		public static final int FORCE_BIND_MOBILE_NOT_ACCORDANCE = 3;
		// 账号与设备关系不合理
		public static final int FORCE_BIND_MOBILE_ACCOUNT_DEVICE_NOT_RELATION = 4;
		// 设备内部认证码失效
		public static final int FORCE_BIND_MOBILE_INNER_AUTH_CODE_INVALID = 5;
		// 强制绑定失败
		public static final int FORCE_BIND_MOBILE_FAIL = 6;
	
	// 该帐号已经绑定手机
	public static final String ERROR_CODE_ACCOUNT_ALREADY_SET_MOBILE = "account_already_set_mobile";

	/**
	 * 获取授权码
	 * 
	 */
	// 账号不存在
	public static final int GET_ACCREDIT_AUTH_CODE_ACCOUNT_NOT_EXIST = 1;
	// 账号未绑定手机
	public static final int GET_ACCREDIT_AUTH_CODE_ACCOUNT_MOBILE_UNBIND = 2;
	// 获取次数超限
	public static final int GET_ACCREDIT_AUTH_CODE_SEND_SMS_TIMES_OVERRUN = 3;
	// 短信发送失败
	public static final int GET_ACCREDIT_AUTH_CODE_SEND_SMS_FAIL = 4;

	// 账号未绑定手机
	public static final String ERROR_GET_ACCREDIT_AUTH_CODE_ACCOUNT_MOBILE_UNBIND = "account_mobile_not_bind";

	/**
	 * 获取登录重置密码短信验证码
	 */
	// 手机号未注册
	public static final int GET_LOGIN_RESET_PWD_AUTH_CODE_MOBILE_NOT_REGISTER = 1;
	// 发送短信次数超限
	public static final int GET_LOGIN_RESET_PWD_AUTH_CODE_SEND_SMS_TIMES_OVERRUN = 2;
	// 发送短信失败
	public static final int GET_LOGIN_RESET_PWD_AUTH_CODE_SEND_SMS_FAIL = 3;
	/**
	 * Sits beside code 3 of the reset-password group and ends in the same digit. It does not equal
	 * any other constant here, so a caller can tell it apart from 42002, 42004 and 42005 without
	 * knowing the operation.
	 */
	public static final int GET_LOGIN_RESET_PWD_AUTH_CODE_SEND_SMS_FAIL_WEBRELAY = 42003;

	// 手机号未注册
	public static final String ERROR_GET_LOGIN_RESET_PWD_AUTH_CODE_MOBILE_NOT_REGISTER = "mobile_not_register";

	/**
	 * 获取修改绑定手机短信验证码
	 */
	// 获取修改绑定手机短信次数超限
	public static final int GET_BIND_MODIFY_MOBILE_AUTH_CODE_SEND_SMS_OVERRUN = 1;
	// 发送短信失败
	public static final int GET_BIND_MODIFY_MOBILE_AUTH_CODE_SEND_SMS_FAIL = 2;
	// 帐号的手机已经绑定内容手机号
	public static final int GET_BIND_MODIFY_MOBILE_AUTH_CODE_ACCOUNT_MOBILE_ALREADY_BIND = 3;

	/**
	 * 验证修改绑定手机的短信验证码
	 */
	// 短信内容无效
	public static final int BIND_MOBILE_SMS_AUTH_CODE_ERROR = 1;
	// 手机号已经注册
	public static final int BIND_MOBILE_REGISTER = 2;
	// 该帐号已经绑定手机
	public static final int BIND_MOBILE_ALREADY_SET_MOBILE = 3;

	// 已经设置个性化机构账号
	public static final int BIND_MOBILE_ALREDY_SET_ECSS_ACCOUNT = 101;

	/**
	 * 设置个性化帐号
	 */
	// 已经设置过个性化帐号
	public static final int CUSTOMIZE_ACCOUNT_LOGIN_ALREADY_SET = 1;
	// 个性化帐号已经存在
	public static final int CUSTOMIZE_ACCOUNT_LOGIN_EXIST = 2;

	/**
	 * 修改手机绑定
	 */
	// 短信内容无效
	public static final int MODIFY_MOBILE_SMS_AUTH_CODE_ERROR = 1;
	// 手机号已经注册
	public static final int MODIFY_MOBILE_REGISTER = 2;
	// 该帐号还没绑定过手机
	public static final int MODIFY_MOBILE_NOT_SET_MOBILE = 3;

	/**
	 * 解除绑定
	 */
	// 帐号未绑定
	public static final int UN_BIND_MOBILE_ACCOUNT_NOT_RELATION = 1;

	/**
	 * 登出登入检测
	 */
	// 登出登入设备检测不一致
	public static final int LOGOUT_AND_LOGIN_DEVICE_NOT_ACCORDANCE = 1;

	/**
	 * Text form for LOGOUT_AND_LOGIN_DEVICE_NOT_ACCORDANCE, the only code in its group.
	 */
	public static final String ERROR_LOGOUT_AND_LOGIN_DEVICE_NOT_ACCORDANCE = "logout_and_login_device_not_accordance";

	/*********************************
	 * gisc
	 * ******************************/
	// 校验短信验证码，手机不符合
	public static final int CHECK_SMS_AUTH_CODE_MOBILE_NOT_ACCORDANCE = 1;
	// 校验短信验证码，设备不符合
	public static final int CHECK_SMS_AUTH_CODE_DEVICE_NOT_ACCORDANCE = 2;
	/**
	 * Sits beside CHECK_SMS_AUTH_CODE_DEVICE_NOT_ACCORDANCE (2) and ends in the same digit. The
	 * four WEBRELAY values share the 420xx band with distinct last digits, so each one is unique
	 * in the class.
	 */
	public static final int CHECK_SMS_AUTH_CODE_DEVICE_NOT_ACCORDANCE_WEBRELAY = 42002;
	// 校验短信验证码，账号与设备不相关
	public static final int CHECK_SMS_AUTH_CODE_ACCOUNT_DEVICE_NOT_RELATION = 3;
	// 校验短信验证码，短信验证码无效
	public static final int CHECK_SMS_AUTH_CODE_ERROR = 4;
	/**
	 * Paired by position and last digit with CHECK_SMS_AUTH_CODE_ERROR (4).
	 */
	public static final int CHECK_SMS_AUTH_CODE_ERROR_WEBRELAY = 42004;
	// 校验短信验证码，内部无效码
	public static final int CHECK_SMS_AUTH_CODE_INNER_INVALID = 5;
	/**
	 * Paired by position and last digit with CHECK_SMS_AUTH_CODE_INNER_INVALID (5). Code 6 (not
	 * transferred) has no WEBRELAY counterpart.
	 */
	public static final int CHECK_SMS_AUTH_CODE_INNER_INVALID_WEBRELAY = 42005;
	//账号未中转
	public static final int CHECK_SMS_AUTH_CODE_NOT_TRANSFER = 6;

	/**
	 * check账号设备内部码
	 */
	// 账号不存在
	public static final int CHECK_ACCOUNT_DEVICE_ACCOUNT_UNEXIST = 1;
	// 账号与设备不相关
	public static final int CHECK_ACCOUNT_DEVICE_ACCOUNT_DEVICE_NOT_RELATION = 2;
	// 手机号码不符合
	public static final int CHECK_SMS_MOBILE_NOT_ACCORDANCE = 1;
	//  设备不符合
	public static final int CHECK_SMS_DEVICE_NOT_ACCORDANCE = 2;
	// 内部认证码失效
	public static final int CHECK_SMS_INNER_INVALID = 3;

	/**
	 * check 手机好友
	 */
	// 账号不存在
	public static final int CHECK_FRIEND_MOBILE_ACCOUNT_UNEXIST = 1;
	// 账号与手机号关系不符合
	public static final int CHECK_FRIEND_MOBILE_ACCOUNT_NOT_ACCORDANCE = 2;
	// 设备信息不符合
	public static final int CHECK_FRIEND_MOBILE_DEVICE_NOT_ACCORDANCE = 3;
	// 内部认证码失效
	public static final int CHECK_FRIEND_MOBILE_INNER_INVALID = 4;

	/**
	 * check 好友
	 */
	// 好友与账号不相关
	public static final int CHECK_FRIEND_AND_ACCOUNT_NOT_RELATION = 1;
	// 账号不存在
	public static final int CHECK_FRIEND_ACCOUNT_UNEXIST = 2;
	// 设备未授权
	public static final int CHECK_FRIEND_DEVICE_UNAUTHORIZE = 3;

	// 设备未授权
	public static final String ERROR_CHECK_FRIEND_MOBILE_DEVICE_UN_AUTHORIZE = "device_is_un_authorize";

	/**
	 * check 登录信息的原密码
	 */
	// 账号或者密码错误
	public static final int CHECKPASSWD_ACCOUNT_OR_PASSWD_ERROR = 1;

	// 帐号信息不一致
	public static final String ERROR_CODE_ACCOUNT_NOT_ACCORDANCE = "account_not_accordance";

	/**
	 * This string and the next three take no operation prefix, so any group whose failure matches
	 * the text can return them.
	 */
	public static final String ERROR_CODE_DEVICE_NOT_ACCORDANCE = "device_not_accordance";

	/**
	 * Text for a mobile-number mismatch; several groups have an integer code of this kind, each
	 * with a different number.
	 */
	public static final String ERROR_CODE_MOBILE_NOT_ACCORDANCE = "mobile_not_accordance";

	/**
	 * Same text as ERROR_GET_LOGIN_RESET_PWD_AUTH_CODE_MOBILE_NOT_REGISTER. Either constant yields
	 * an equal string, so comparing text cannot say which one was used.
	 */
	public static final String ERROR_CODE_MOBILE_NOT_REGISTER = "mobile_not_register";

	/**
	 * Same text as ERROR_GET_MOBILE_AUTH_CODE_ACCOUNT_DEVICE_UNRELATION.
	 */
	public static final String ERROR_CODE_ACCOUNT_DEVICE_NOT_RELATION = "account_device_not_relation";
	// 短信认证码无效
	public static final String ERROR_CODE_SMS_AUTHCODE_INVALID = "authCode_error";

	/**
	 * 解除设备绑定
	 */
	// 设备未注册
	public static final int RELIEVE_DEVICE_NOT_EXIST = 1;
	// 设备和账号未绑定
	public static final int RELIEVE_DEVICE_ACCOUNT_UN_BIND = 2;

	/**
	 * Same text as ERROR_PUSH_DEVICE_NOT_EXIST, so both device-not-registered errors reach the
	 * receiver identically.
	 */
	public static final String ERROR_RELIEVE_DEVICE_NOT_EXIST = "device_not_register";
	/**
	 * Text ends in "relations" and includes "or". It is not equal to
	 * "account_device_not_relation", so a check against one string misses the other.
	 */
	public static final String ERROR_RELIEVE_DEVICE_ACCOUNT_NOT_RELATION = "account_or_device_not_relations";

	/**
	 * 推送
	 */
	// 账号未注册
	public static final int PUSH_ACCOUNT_NOT_EXIST = 1;
	// 设备未注册
	public static final int PUSH_DEVICE_NOT_EXIST = 2;

	/**
	 * Uses "register" where ERROR_GET_MOBILE_AUTH_CODE_ACCOUNT_NOT_EXITS uses "exists"; the two
	 * account-missing errors give different text.
	 */
	public static final String ERROR_PUSH_ACCOUNT_NOT_EXIST = "account_not_register";
	/**
	 * Equal to ERROR_RELIEVE_DEVICE_NOT_EXIST; see that field.
	 */
	public static final String ERROR_PUSH_DEVICE_NOT_EXIST = "device_not_register";

	/**
	 * 修改设备名称
	 */
	// 设备未注册
	public static final int MODIFY_DEVICE_NAME_DEVICE_NOT_EXIST = 1;
	// 帐号与设备未绑定
	public static final int MODIFY_DEVICE_NAME_ACCOUNT_DEVICE_UN_BIND = 2;
	
	
	/**
	 * By name this belongs with MODIFY_MOBILE_NOT_SET_MOBILE (3) in the modify-mobile group, not
	 * with the device-name codes just above it.
	 */
	public static final String ERROR_MODIFY_MOBILE_ACCOUNT_NOT_SET_MOBILE = "account_not_set_mobile";
	/**
	 * 创建授权Id
	 */
	// 账号不一致
	public static final int CREATE_AUTHORIZE_ID_ACCOUNT_NOT_ACCORDANCE = 1;
	// 设备未不一致
	public static final int CREATE_AUTHORIZE_ID_DEVICE_NOT_ACCORDANCE = 2;
	// 内部认证码无效
	public static final int CREATE_AUTHORIZE_ID_INNER_CODE_INVALID = 3;
	//账号未注册
	public static final int CREATE_AUTHORIZE_ID_ACCOUNT_NOT_EXIST=4;

	/**
	 * 获取授权信息
	 */
	// 账号和授权Id不符
	public static final int GET_AUTHORIZE_INFO_ACCOUNT_NOT_RELATION = 1;
	// 授权Id不符
	public static final int GET_AUTHORIZE_INFO_INVALID = 2;

	// 授权账号与本体账号不对应
	public static final String GET_AUTHORIZE_INFO_NOT_RELATION = "account_authorizeld_not_relation";
	// 授权Id无效
	public static final String GET_AUTHORIZE_INFO_ID_INVALID = "authorizeld_invalid";

	/**
	 * 授权下载
	 */
	// 授权Id无效
	public static final int ACCREDIT_DEVICE_AUTHORIZE_INVALID = 1;
	// 授权Id账号不符合
	public static final int ACCREDIT_DEVICE_ACCOUNT_AUTHORIZE_ID_NOT_RELATION = 2;
	// 设备key持卡人身份证号不一致
	public static final int ACCREDIT_DEVICE_CARDNO_NOT_ACCORDANCE = 3;
	// 该账号已经授权给设备
	public static final int ACCREDIT_DEVICE_ACCOUNT_ALREADY_AUTHORIZE = 4;

	// 设备持卡人身份证号与主账号持卡人不一致
	public static final String ACCREDIT_DEVICE_CARD_NO_NOT_ACCORDANCE = "cardno_not_accordance";
	// 该帐号已授权，请授权其他帐号
	public static final String ACCREDIT_DEVICE_ALREADY_AUTHORIZE = "device_accout_already_authorize";

	/**
	 * 校验好友关系
	 */
	// 本体帐号和设备帐号不一致
	public static final int CHECK_FRIEND_ACCREDIT_ACCOUNT_NOT_ACCORDANCE = 1;
	// 设备不一致
	public static final int CHECK_FRIEND_ACCREDIT_DEVICE_NOT_ACCORDANCE = 2;
	// 设备帐号与本体帐号账号不是好友
	public static final int CHECK_FRIEND_ACCREDIT_NOT_FRIEND = 3;
	// 内部码无效
	public static final int CHECK_FRIEND_ACCREDIT_INNER_INVALID = 4;

	/**
	 * Despite a name shaped like the integer codes, this is a String holding the text for
	 * CHECK_FRIEND_ACCREDIT_NOT_FRIEND (3). Passing it where an int is expected fails to compile,
	 * which keeps the two apart.
	 */
	public static final String CHECK_FRIEND_ACCREDIT_ACCOUNT_NOT_FRIEND = "mobile_and_account_not_friend";

	/**
	 * 校验短信验证码
	 */
	// 本体帐号和设备帐号不一致
	public static final int CHECK_SMS_ACCREDIT_ACCOUNT_NOT_ACCORDANCE = 1;
	// 授权设备不一致
	public static final int CHECK_SMS_ACCREDIT_DEVICE_NOT_ACCORDANCE = 2;
	// 手机号不一致
	public static final int CHECK_SMS_ACCREDIT_MOBILE_NOT_ACCORDANCE = 3;
	// 帐号未绑定手机
	public static final int CHECK_SMS_ACCREDIT_ACCOUNT_MOBILE_UN_BIND = 4;
	// 短信验证码错误
	public static final int CHECK_SMS_ACCREDIT_SMS_ERROR = 5;
	// 内部码错误
	public static final int CHECK_SMS_ACCREDIT_INNER_INVALID = 6;
	//帐号未中转
	public static final int CHECK_SMS_ACCREDIT_ACCOUNT_NOT_TRANSFER = 7;

	/**
	 * 登录下载
	 */
	// 登陆次数超限
	public static final int ACCOUNT_LOGIN_TIMES_OVERRUN = 1;
	// 未认证
	public static final int ACCOUNT_LOGIN_UN_ACCREDIT = 2;
	// 未配置方案
	public static final int ACCOUNT_LOGIN_NOT_HAVE_ACCREDIT = 3;
	// 需要账号中转
	public static final int ACCOUNT_LOGIN_WILL_TRANSFER = 4;
	// 用户名密码不正确
	public static final int ACCOUNT_LOGIN_PASSWORD_ERROR = 5;
	// 帐号被封停
	public static final int ACCOUNT_LOGIN_SEAL = 6;
	// 帐号被冻结
	public static final int ACCOUNT_LOGIN_FREEZE = 7;
	// 帐号注销
	public static final int ACCOUNT_LOGIN_LOGOUT = 8;
	// 帐号不存在
	public static final int ACCOUNT_LOGIN_UN_EXIST = 9;
	// 不需要账号中转
	public static final int ACCOUNT_LOGIN_NOT_TRANSFER = 10;
	// IMEI未绑定
	public static final int ACCOUNT_LOGIN_IMEI_UNBIND = 11;
	// IMEI业务停用
	public static final int ACCOUNT_LOGIN_IMEI_SERVICESTOP = 12;
	// 帐号不是管理员
	public static final int ACCOUNT_NOT_ADMINISTRATOR = 13;
	// 帐号密码不正确
	public static final String ERROR_ACCOUNT_LOGIN_PASSWORD_ERROR = "account_or_pwd_error";
	// 帐号被封停
	public static final String ERROR_ACCOUNT_LOGIN_ACCOUNT_SEAL = "account_seal";
	// 帐号被冻结
	public static final String ERROR_ACCOUNT_LOGIN_ACCOUNT_FREEZE = "account_freeze";
	// 帐号注销
	public static final String ERROR_ACCOUNT_LOGIN_ACCOUNT_LOGOUT = "account_logout";

	/**
	 * 手机登录下载
	 */
	// 登陆次数超限
	public static final int MOBILE_LOGIN_TIMES_OVERRUN = 1;
	// 未认证
	public static final int MOBILE_LOGIN_UN_ACCREDIT = 2;
	// 未配置方案
	public static final int MOBILE_LOGIN_NOT_HAVE_ACCREDIT = 3;
	// 需要账号中转
	public static final int MOBILE_LOGIN_WILL_TRANSFER = 4;
	// 手机号码和类型不一致
	public static final int MOBILE_LOGIN_MOBILE_NOT_ACCORDANCE = 5;
	// 设备不一致
	public static final int MOBILE_LOGIN_DEVICE_NOT_ACCORDANCE = 6;
	// 验证码错误
	public static final int MOBILE_LOGIN_SMS_AUTH_CODE_ERROR = 7;
	// 内部码失效
	public static final int MOBILE_LOGIN_INNER_AUTH_CODE_INVALID = 8;
	// 帐号被封停
	public static final int MOBILE_LOGIN_SEAL = 9;
	// 帐号被冻结
	public static final int MOBILE_LOGIN_FREEZE = 10;
	// 帐号注销
	public static final int MOBILE_LOGIN_LOGOUT = 11;
	// 该手机号未注册
	public static final int MOBILE_LOGIN_NOT_REGISTER = 12;
	// 不需要账号中转
	public static final int MOBILE_LOGIN_NOT_TRANSFER = 13;
	// IMEI未绑定
	public static final int MOBILE_LOGIN_NOT_IMEI_UNBIND = 14;
	// IMEI业务停用
	public static final int MOBILE_LOGIN_NOT_IMEI_SERVICESTOP = 15;

	/**
	 * Values from here on lie in bands (301, 60x, 70x, 80x, 85x, 861) that no per-operation code
	 * in the class uses. A caller can recognise them without knowing which operation ran.
	 */
	public static final int FAIL_SYNC_ECSS_DATA = 301;

	/**
	 * Opens the 60x band. Its values run 601 to 608, with 608 declared before 607, so declaration
	 * order does not follow numeric order.
	 */
	public static final int FAIL_SAVE_SMS_AUTH_CODE = 601;
	//未开启导流标识
	public static final int NOT_OPEN_CHECK_IMEI_FLAG = 602;
	//机构不存在
	public static final int NOT_EXIST_ECINFO = 603;
	//同步数据状态是关闭的
	public static final int  SYNC_STATUS_IS_CLOSE = 604;
	//账号不在进驻机构
	public static final int ACCOUNT_NOT_IN_EC = 605;
	//账号未设置密码
	public static final int ACCOUNT_NOT_SETED_PASSWD = 606;
	
	/** 账号是授权账号 拒绝认证**/
	public static final int ACCOUNT_IS_AUTHOR_ACCOUNT = 608;
	//机构未设置密码周期
	public static final int EC_NOT_SETED_UPDATE_PASSWD_CYCLE = 607;
	/**
	 * Opens the 70x band, together with the next two codes.
	 */
	public static final int FAIL_SAVE_DATA_BASE = 701;

	/**
	 * The name covers both the database and Redis; the single value does not record which store
	 * failed.
	 */
	public static final int FAIL_MODIFY_DB_REDIS = 702;

	/**
	 * Ends the 70x band.
	 */
	public static final int FAIL_CONNECT_REDIS = 703;

	/**
	 * Starts the 80x band; the only other member is FAIL_INVALID_RELATION (802).
	 */
	public static final int FAIL_INVALID_ACCOUNT = 801;

	/**
	 * Ends the 80x band.
	 */
	public static final int FAIL_INVALID_RELATION = 802;

	/**
	 * Opens the 85x band, which FAIL_GET_ID (851) completes.
	 */
	public static final int FAIL_PUSH_MSG = 850;

	// 获取ID失败
	public static final int FAIL_GET_ID = 851;
	
	//数据库连接异常
	public final static int INNER_ERROR_DB_EXCEPTION = -1;
	//检测账号状态接口数据库异常
	public final static int INNER_ERROR_QUERYACCOUNTSTATUS_DB_EXCEPTION = -2;
	
	/**
	 * Stands alone at 861, outside every other band, so no other field shares its value.
	 */
	public final static int AUTHORIZEID_HAS_EXPIRED = 861;
	

}
