/*
 * Holds a version string and numeric status codes, together with the RS_ result flags that replies
 * carry.
 */
package com.ralvalor.rc.common;

public class ReturnValues {
    //for version
    public static final String VERSION = "1.0.0";

    //for status code
    public static int SUCCESS = 200;
    public static int SUC_PARTIAL = 201;
    public static int SERVER_UNWORKING = 550;
    public static int NO_CONTENT = 551;
    public static int PARAMETER_ERROR = 552;
    public static int INNER_ERROR = 553;
    public static int REQUEST_TOOFAST = 554;
    public static int QUEUE_INSERT_ERROR = 556;

    /**
     * ReportClient compares each reply's res field against RS_SUCCESS; any other value takes the
     * failure branch.
     */
    public static int RS_SUCCESS = 1;
    public static int RS_FAIL = -1;
}
