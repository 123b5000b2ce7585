/*
 * Defines the numeric codes returned to callers. A service-level status set uses 200, 201 and the
 * 550 range, while the per-result codes below use 0 for success and small positive numbers for a
 * specific refusal. The same small numbers repeat across result groups (1 names several different
 * refusals), so a code only has meaning together with the result type that carries it.
 */
package com.ralvalor.atp.uic.common;

public class ReturnValues {
    public static final String VERSION = "1.0.0";

    /**
     * Unlike the final result codes, these status values are plain mutable statics; an assignment
     * anywhere changes what every later response reports.
     */
    public static int SUCCESS = 200;
    public static int SUC_PARTIAL = 201;
    public static int SERVER_UNWORKING = 550;
    public static int NO_CONTENT = 551;
    public static int PARAMETER_ERROR = 552;
    public static int INNER_ERROR = 553;
    public static int REQUEST_TOOFAST = 554;
    public static int QUEUE_INSERT_ERROR = 556;

    //成功返回，常用
    public static final int RESULT_SUCCESS = 0;

    /**
     * ********************** UicCheckResult 定义开始部分 ******************
     */
    //uic返回结果：注册超出当日上限
    public static final int REGISTER_COUNT_DAY_OVERRUN = 1;
    //uic返回结果：注册超出当月上限
    public static final int REGISTER_COUNT_MONTH_OVERRUN = 2;
    //uic返回结果：注册超出当年上限
    public static final int REGISTER_COUNT_YEAR_OVERRUN = 3;
    /**
     * ********************** UicCheckResult 定义结束部分 ******************
     */


    /**
     * ********************** UicLoginResult 定义开始部分 ******************
     */
    //uic返回结果：用户登录次数超出指定限制
    public static final int ACCOUNT_LOGIN_TIMES_OVERRUN = 1;
    //uic返回结果：用户名下没有和用户互信的设备
    public static final int ACCOUNT_LOGIN_UN_ACCREDIT = 2;
    //uic返回结果：用户名下没有一台设备互信
    public static final int ACCOUNT_LOGIN_NOT_HAVE_ACCREDIT = 3;
    /**
     * ********************** UicLoginResult 定义结束部分 ******************
     */

    /**
     * ********************** UicBindResult 定义开始部分 ******************
     */
    //uic返回结果：绑定手机已注册该用户
    public static final int BIND_MOBILE_ALREADY_REGISTER = 1;
    /**
     * ********************** UicBindResult 定义结束部分 ******************
     */

    /**
     * ********************** UicBindResult 定义开始部分 ******************
     */
    //uic返回结果：获取验证码次数超出指定限制
    public static final int GET_ACCOUNT_TIMES_OVERRUN = 1;
    /**
     * ********************** UicBindResult 定义结束部分 ******************
     */

    /**
     * ********************** UicCheckFriendResult 定义开始部分 ******************
     */
    //检查好友关系结果：双方手机号没有好友关系
    public static final int CHECK_FRIEND_MOBILE_NOT_FRIEND = 1;
    //检查好友关系结果：双方accredit没有好友关系
    public static final int CHECK_FRIEND_ACCREDIT_NOT_FRIEND = 3;
    //检查好友关系结果：撤销可能使用的账号不存在
    public static final int ACCOUNT_NOT_EXIST = 4;
    /**
     * ********************** UicCheckFriendResult 定义结束部分 ******************
     */

}
