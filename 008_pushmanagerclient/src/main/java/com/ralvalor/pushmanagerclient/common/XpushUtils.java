/*
 * Helpers for checking send modes, parsing JSON without throwing and turning exceptions into
 * strings for log lines.
 */
package com.ralvalor.pushmanagerclient.common;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XpushUtils {
    private static Logger logger = LoggerFactory.getLogger(XpushUtils.class);

    // 发送方式
    public static class SendMode {
        public static final int PULL = 2; // 拉取方式
        public static final int PUSH_WITHOUT_BACKUP = 4;

        public static final int PUSH_GROUP_MSG = 5;

        public static final int PUSH_BROADCAST = 6;

        /**
         * Accepts only 2, 4, 5 and 6, so for example 1 or 3 return false.
         */
        public static boolean checkSendMode(int nMode) {
            return (PULL == nMode) ||

                    (PUSH_WITHOUT_BACKUP == nMode) ||

                    (PUSH_GROUP_MSG == nMode) ||

                    (PUSH_BROADCAST == nMode);
        }
    }


    /**
     * Parses str with fastjson; on any exception it logs the text and stack trace under the given
     * log index and returns null, so callers must null-check instead of catching.
     */
    public static JSONObject str2Json(long logIndex, String str) {
        String strLogFlag = "Utils.str2Json";
        try {
            return JSONObject.parseObject(str);
        } catch (Exception anException) {
            logger.warn("[lid:{}][{}] exception happend! String:{} detail:{}", logIndex, strLogFlag, str,
                    XpushUtils.getStackTrace(anException));

        }

        return null;
    }

    /**
     * Prints the stack trace into an in-memory writer and returns it as text; a null throwable
     * gives an empty string.
     */
    public static String getStackTrace(Throwable anexcepObj) {
        try {
            try (StringWriter sw = new StringWriter(); PrintWriter printWriter = new PrintWriter(sw)) {
                if (anexcepObj != null) {
                    anexcepObj.printStackTrace(printWriter);
                    printWriter.flush();
                    sw.flush();
                    return sw.toString();
                }

                return "";
            }
        } catch (IOException anException) {
            return "";
        }
    }

}
