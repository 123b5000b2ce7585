/*
 * Numeric status codes and a version string for replies from the account service. GenAccountClient
 * compares a reply's status with SUCCESS, and it passes the negative database codes back to its
 * callers as results.
 */
package com.ralvalor.genaccount.client.common;

public class ReturnValues {

    public final static String VERSION = "1.0.0";
    
    /**
     * Only this exact value counts as success in GenAccountClient. Any other positive code,
     * SUC_PARTIAL (201) included, becomes DefaultValues.BAD_STATUS.
     */
    public static int SUCCESS         = 200;
    
    public static int SUC_PARTIAL     = 201;
    
    public static int SERVER_UNWORKING = 550;
    
    public static int NO_CONTENT      = 551;
    
    public static int PARAMETER_ERROR = 552;
    
    public static int INNER_ERROR     = 553;

    /**
     * Mysql exception
     */
    public static int MYSQL_SQLEXCEPTION = -210;

    /**
     * 批量调整时，满足条件的记录数与期望调整条数不一致
     */
    public static int MYSQL_BATCH_ACT_CONDITION_NOT_MET = -211;

    /**
     * 参数错误
     */
    public static int MYSQL_PARAMETER_ERR = -212;

    /**
     * 已经被分配
     */
    public static int MYSQL_ACCOUNT_APPLIED = -213;

    /**
     * 账号不存在
     */
    public static int MYSQL_ACCOUNT_NOT_EXIST = -214;

    /**
     * 特殊账号不存在
     */
    public static int MYSQL_SPECIAL_ACCOUNT_NOT_EXIST = -215;

}
