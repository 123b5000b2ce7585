/*
 * Renders a throwable's stack trace as a string for log lines, and returns an empty string for
 * null.
 */
package com.ralvalor.rc.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {

    public static String getStackTrace(Throwable anexcepObj) {
        if (anexcepObj == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        anexcepObj.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
