/*
 * Defines a version string plus integer statuses for remote-call results: 2xx success, 450 handled
 * failure, 55x server-side conditions.
 */
package com.ralvalor.atp.uis.constants;

public class RPCReturnValues {

    public static final String VERSION = "1.0.0";
    //请求操作成功
    public static int SUCCESS = 200;

    //请求成功，但部分成功，如服务间有多次协作调用，并且部分调用失败、部分调用成功
    public static int SUC_PARTIAL = 201;

    //请求成功但处理失败，参看reason和exMsg
    public static int SERVICE_ERROR = 450;

    //后台服务不可用，或者被来时电话占用，通常稍候重试可以解决
    public static int SERVER_UNWORKING = 550;

    //后台服务在当前场景下找不到对应的通讯录
    public static int NO_CONTENT = 551;

    //暂时保留的错误值
    public static int PARAMETER_ERROR = 552;

    //后台服务内部错误，此错误被认为无法恢复
    public static int INNER_ERROR = 553;

    //在当前情况下，无法处理请求
    public static int REQUEST_CANNT_BE_HANDLED = 554;
}
