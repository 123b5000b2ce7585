/*
 * Integer result codes that callers compare with the codes in RPC responses, such as res in ResStr
 * and getErrcode() in Result; 200 and 201 mean success, 550 to 557 mean failure.
 */
package com.ralvalor.pushmanagerclient.common;

public class RetConsts {

    // 200
    public static final int SUCCESS = 200; // 成功

    // 201
    public static final int SUC_PARTIAL = 201; // 部分成功

    public static final int SERVER_UNWORKING = 550; // server不能工作

    // 551
    public static final int NO_CONTENT = 551; // 无内容

    // 552
    public static final int PARAMETER_ERROR = 552; // 接口参数错误

    // 553
    public static final int INNER_ERROR = 553; // 内部错误

    // 554
    public static final int REQUEST_TOOFAST = 554; // 请求太过频繁

    public static final int USERNUM_OVERFLOW = 556; // 目的用户个数超出限制
    public static final int MSG_OVERLEANGTH = 557; // 消息长度超出限制
}
