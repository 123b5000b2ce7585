package com.ralvalor.contactclient.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;

public class Utils {

    /**
     * True when the string can be used: not null and not blank.
     */
    public static boolean checkString(String str) {
        // A whitespace-only string counts as missing, so " " is rejected.
        return str != null && !str.trim().isEmpty();
    }

    /**
     * True when the collection is not null and not empty.
     */
    public static boolean checkCollection(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * A null throwable yields an empty string, so it can go straight into a log call.
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        // Autoflush makes the trace reach the StringWriter before it is read.
        throwable.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
