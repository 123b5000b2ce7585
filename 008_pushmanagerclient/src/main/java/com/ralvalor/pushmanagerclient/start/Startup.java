/*
 * Command-line demo that runs one pass of the push manager API against a server: obtain a
 * connection id, force-bind it to a fixed user, send a message to a fixed topic, pull messages,
 * delete them starting from the first pulled id, then shut the client down. Each step prints its
 * result and returns a flag or value, and main stops at the first step that fails. Values flow
 * forward: the cid from getConnId feeds forceBind, and the id from getMessages feeds
 * deleteMessages. Sleeps separate the steps.
 */
package com.ralvalor.pushmanagerclient.start;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pushmanagerclient.common.RetConsts;
import com.ralvalor.pushmanagerclient.common.XpushUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Startup {

    private static final String THRIFT_HOST = "203.0.113.24";
    private static final int THRIFT_PORT = 5818;

    private static final String APP_ID = "xpush";
    private static final String USER_ID = "5098764321";
    private static final String TOPIC = "xpush/5098764321/test";
    /**
     * Host and port come from args only when at least two are given; with a single argument both
     * defaults stay.
     */
    private static final int HOST_PORT_LEN = 2;

    public static void main(String[] args) {

        String host = THRIFT_HOST;
        int port = THRIFT_PORT;

        try {
            if (args != null && args.length >= HOST_PORT_LEN) {
                host = args[0];
                // A non-numeric port throws NumberFormatException, caught below, which prints the
                // trace and ends main before connecting.
                port = Integer.parseInt(args[1]);
            }

            System.out.println("------------------------------------------");
            System.out.println("xpush host : " + host);
            System.out.println("xpush prot : " + port);
            System.out.println("------------------------------------------");

            safeSleep(1000);

            // Fixed id passed as the first argument to every PMClient call in this run.
            long reqId = 987654321L;
            PMClient pmclient = new PMClient(host, port);
            // A false init ends the demo before any API call.
            if (!pmclient.init(reqId)) {
                System.err.println("failed to init PMClient.");
                return;
            }

            String cid = getConnId(reqId, pmclient);
            if (StringUtils.isBlank(cid)) {
                return;
            }

            if (!forceBind(reqId, pmclient, cid)) {
                return;
            }

            if (!sendMessage(reqId, pmclient)) {
                return;
            }

            String startMsgId = getMessages(reqId, pmclient);
            if (StringUtils.isBlank(startMsgId)) {
                return;
            }

            if (!deleteMessages(reqId, pmclient, startMsgId)) {
                return;
            }

            safeSleep(1000);

            pmclient.shutDown(reqId);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String getConnId(long reqId, PMClient pmClient) {

        String logFlag = className() + ".getConnId";
        String res = pmClient.getConnection(reqId, logFlag, APP_ID, null);
        if (StringUtils.isBlank(res)) {
            System.err.println("failed to get connection.");
            return null;
        }

        // The response is JSON; cid is the id bound in the next step, while ho and po are only
        // printed.
        JSONObject resJson = JSON.parseObject(res);
        if (resJson == null) {
            System.err.println("failed to parse connection info into json object.");
            return null;
        }
        String cid = resJson.getString("cid");
        System.out.println("get connection success ::: ");
        System.out.println("	cid : " + cid);
        System.out.println("	host : " + resJson.getString("ho"));
        System.out.println("	port : " + resJson.getString("po"));
        System.out.println("------------------------------------------");

        safeSleep(2000);

        return cid;
    }

    private static boolean forceBind(long reqId, PMClient pmClient, String cid) {

        String logFlag = className() + ".forceBind";

        // Device type ad is the same one used by the send, get and delete steps; only -1 counts as
        // failure, any other value as success.
        int res = pmClient.forceBindConnection(reqId, logFlag, APP_ID, USER_ID, "ad", cid, null);
        if (res == -1) {
            System.err.println("failed to force bind connection.");
            return false;
        }

        System.out.println("force bind connection success ::: ");
        System.out.println("	data : nps." + APP_ID + "/" + USER_ID + ".ad." + cid);
        System.out.println("------------------------------------------");

        safeSleep(2000);

        return true;
    }

    private static boolean sendMessage(long reqId, PMClient pmClient) {

        String logFlag = className() + ".sendMessage";

        List<String> devTypes = new ArrayList<>();
        devTypes.add("ad");
        Message msg = new Message.Builder().sid("pmclient.startup").con("hello")
                .exp(86400L).st(System.currentTimeMillis()).build();

        // PULL mode (2) with TOPIC and device list [ad], the same topic and type that getMessages
        // reads back.
        Result<Long> res = pmClient.sendAMsgByUser(reqId, logFlag, APP_ID, msg, TOPIC,
                XpushUtils.SendMode.PULL, devTypes, null);
        // Only 200 passes, so 201 partial success is treated as failure too.
        if (res.getErrcode() != RetConsts.SUCCESS) {
            return false;
        }

        System.out.println("send a message by user success ::: ");
        System.out.println("	topic : " + TOPIC);
        System.out.println("------------------------------------------");

        safeSleep(2000);

        return true;

    }

    private static String getMessages(long reqId, PMClient pmClient) {

        String logFlag = className() + ".getMessages";

        int count = 50;
        // Null start id and a count of 50; the same count is later passed for deletion.
        Result<List<String>> res = pmClient.getMsgByUser(reqId, logFlag, APP_ID, TOPIC, "ad", null, count, null);
        if (res.getErrcode() != RetConsts.SUCCESS) {
            // 551 gets its own message so an empty result is told apart from other errors; both
            // return null and stop main.
            if (res.getErrcode() == RetConsts.NO_CONTENT) {
                System.err.println("no messages has been pulled.");
            } else {
                System.err.println("failed to get messages by user.");
            }

            return null;
        }
        List<String> msgs = res.getValue();

        // Only the first pulled message is parsed; its id field becomes the start id for deletion.
        JSONObject firstMsgJson = JSON.parseObject(msgs.get(0));
        if (firstMsgJson == null) {
            System.err.println("failed to parse first message into json object.");
            return null;
        }

        String startMsgId = firstMsgJson.getString("id");

        System.out.println("get messages by user success ::: ");
        System.out.println("	topic : " + TOPIC);
        System.out.println("	startId : " + null);
        System.out.println("	quantity : " + count);
        System.out.println("------------------------------------------");

        safeSleep(2000);

        return startMsgId;

    }

    private static boolean deleteMessages(long reqId, PMClient pmClient, String startMsgId) {

        String logFlag = className() + ".deleteMessages";

        int count = 50;
        // Passes startMsgId and count 50 for TOPIC and device ad; only a -1 return is a failure.
        int resdelmsgs = pmClient.delMsgByUser(reqId, logFlag, APP_ID, TOPIC, "ad", startMsgId, count, null);

        if (resdelmsgs == -1) {
            System.out.println("failed to delete messages by user.");
            return false;
        }

        System.out.println("delete messages by user success ::: ");
        System.out.println("	topic : " + TOPIC);
        System.out.println("	startMsgId : " + startMsgId);
        System.out.println("	quantity : " + count);
        System.out.println("------------------------------------------");
        return true;
    }

    /**
     * Gives Startup, so log flags read like Startup.getConnId.
     */
    private static String className() {
        return Startup.class.getSimpleName();
    }

    /**
     * An interrupt is printed and swallowed, so the pause just ends early and the demo continues.
     */
    private static void safeSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
