/*
 * Stand-in for the push manager server that 008_pushmanagerclient's PMClient (and through it
 * 003_uis's XPushClient) calls. It pushes nothing: it keeps every message it is sent in a queue per
 * user (a user, a topic or a topic.devType), hands out and binds connection ids, and keeps the
 * app and device records it is given. Every reply has res 200 unless noted and an ext JSON with
 * "reqid" (and "msgid" for sends), as PMClient reads them.
 */
package com.ralvalor.stubs.pushmanager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pushmanager.stub.PushManagerStub;
import com.ralvalor.thrift.datatype.ResBool;
import com.ralvalor.thrift.datatype.ResInt;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResLong;
import com.ralvalor.thrift.datatype.ResMapStrStr;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every send goes through store, which takes one new id from lastId and appends a separately
 * parsed copy of the message to the queue of each target key, wrapping text that does not parse as
 * a JSON object as {"con": msg}. The by-user sends build keys as user.devType, so getMsgByUser and
 * delMsgByUser read the topic.devType queues that those sends fill. getConnection draws from the
 * same lastId counter, so message ids and connection ids share one sequence. bind accepts only a
 * connection id that getConnection issued for the same appId, and online status, getMosInfo and
 * sendBroadcast all scan the appId/userId.devType binding keys. The maps and lists are read and
 * written under the instance's lock.
 */
public class PushManagerStandIn implements PushManagerStub.Iface {
    private static final int SUCCESS = 200;
    private static final int NO_CONTENT = 551;
    private static final int PARAMETER_ERROR = 552;
    private static final String HOST = "127.0.0.1";

    private int port;
    private long lastId = 0;
    /** queue key (user, topic or topic.devType) -> messages, oldest first, each with its "id". */
    private final Map<String, List<JSONObject>> queues = new HashMap<>();
    /** appId/userId.devType -> bound connection id. */
    private final Map<String, String> bindings = new LinkedHashMap<>();
    /** connection id -> appId it was given for. */
    private final Map<String, String> connections = new HashMap<>();
    private final Map<String, String> apps = new LinkedHashMap<>();
    private final List<String> devices = new ArrayList<>();

    private static String ext(long reqId, long msgId) {
        JSONObject jo = new JSONObject();
        jo.put("reqid", reqId);
        if (msgId > 0) {
            jo.put("msgid", msgId);
        }
        return jo.toJSONString();
    }

    private static String ext(long reqId) {
        return ext(reqId, 0);
    }

    /** The port this stand-in serves on, answered as the connection's port. */
    public void setPort(int port) {
        this.port = port;
    }

    /** Stores msg under every key with one new id and returns that id. */
    private synchronized long store(String msg, Collection<String> keys) {
        long id = ++lastId;
        for (String key : keys) {
            JSONObject jo;
            try {
                jo = JSON.parseObject(msg);
            } catch (Exception e) {
                jo = null;
            }
            if (jo == null) {
                jo = new JSONObject();
                jo.put("con", msg);
            }
            jo.put("id", String.valueOf(id));
            queues.computeIfAbsent(key, k -> new ArrayList<>()).add(jo);
        }
        return id;
    }

    private static List<String> keys(Collection<String> users, List<String> devTypes) {
        List<String> keys = new ArrayList<>();
        for (String user : users) {
            for (String devType : devTypes) {
                keys.add(user + "." + devType);
            }
        }
        return keys;
    }

    /** Messages of the queue from startId on (all when blank), at most quantity; removed if del. */
    private synchronized List<String> take(String key, String startId, int quantity, boolean del) {
        long start = startId == null || startId.trim().isEmpty() ? 0 : Long.parseLong(startId.trim());
        List<String> out = new ArrayList<>();
        Iterator<JSONObject> it = queues.getOrDefault(key, Collections.emptyList()).iterator();
        while (it.hasNext() && out.size() < quantity) {
            JSONObject jo = it.next();
            if (jo.getLongValue("id") >= start) {
                out.add(jo.toJSONString());
                if (del) {
                    it.remove();
                }
            }
        }
        return out;
    }

    private ResListStr get(long reqId, String key, String startId, int quantity) {
        try {
            List<String> msgs = take(key, startId, quantity, false);
            return new ResListStr(msgs.isEmpty() ? NO_CONTENT : SUCCESS, msgs, ext(reqId));
        } catch (NumberFormatException e) {
            return new ResListStr(PARAMETER_ERROR, null, ext(reqId));
        }
    }

    private ResInt del(long reqId, String key, String startId, int quantity) {
        try {
            return new ResInt(SUCCESS, take(key, startId, quantity, true).size(), ext(reqId));
        } catch (NumberFormatException e) {
            return new ResInt(PARAMETER_ERROR, -1, ext(reqId));
        }
    }

    private ResListStr sendAll(long reqId, String msg, List<String> keys) {
        long id = store(msg, keys);
        return new ResListStr(SUCCESS, Collections.nCopies(keys.size(), String.valueOf(id)), ext(reqId, id));
    }

    /** 1 when some binding key starts with prefix and (if connId is given) holds that connection. */
    private synchronized int online(String prefix, String connId) {
        for (Map.Entry<String, String> e : bindings.entrySet()) {
            if (e.getKey().startsWith(prefix) && (connId == null || connId.equals(e.getValue()))) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public ResStr echo(long reqId, String caller, String srcStr, String ext) {
        return new ResStr(SUCCESS, srcStr, ext(reqId));
    }

    @Override
    public ResStr getServer(long reqId, String caller, String clientId, String ext) {
        return new ResStr(SUCCESS, HOST, ext(reqId));
    }

    @Override
    public ResInt checkOnlineStatus(long reqId, String caller, String clientId, String ext) {
        return new ResInt(SUCCESS, online("", clientId), ext(reqId));
    }

    @Override
    public ResListStr getMsg(long reqId, String caller, String user, String startId, int quantity, String ext) {
        return get(reqId, user, startId, quantity);
    }

    @Override
    public ResListStr sendMsg(long reqId, String caller, String msg, List<String> dstUsers, int sendMode, String ext) {
        return sendAll(reqId, msg, dstUsers);
    }

    @Override
    public ResLong sendAMsg(long reqId, String caller, String msg, String dstUser, int sendMode, String ext) {
        long id = store(msg, Collections.singletonList(dstUser));
        return new ResLong(SUCCESS, id, ext(reqId, id));
    }

    @Override
    public ResInt delMsg(long reqId, String caller, String user, String startId, int quantity, String ext) {
        return del(reqId, user, startId, quantity);
    }

    @Override
    public ResMapStrStr checkBatchOnlineStatus(long reqId, String caller, List<String> dstUsers, String ext) {
        Map<String, String> status = new HashMap<>();
        for (String user : dstUsers) {
            int on = 0;
            synchronized (this) {
                for (String key : bindings.keySet()) {
                    if (key.contains("/" + user + ".")) {
                        on = 1;
                    }
                }
            }
            status.put(user, String.valueOf(on));
        }
        return new ResMapStrStr(SUCCESS, status, ext(reqId));
    }

    @Override
    public ResLong asyncSendMsg(long reqId, String caller, String msg, Set<String> dstUsers, int sendMode, String ext) {
        long id = store(msg, dstUsers);
        return new ResLong(SUCCESS, id, ext(reqId, id));
    }

    @Override
    public synchronized ResStr getMosInfo(long reqId, String caller, String appId, String userId, String ext) {
        JSONObject devs = new JSONObject();
        String prefix = appId + "/" + userId + ".";
        for (Map.Entry<String, String> e : bindings.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                devs.put(e.getKey().substring(prefix.length()), e.getValue());
            }
        }
        return new ResStr(devs.isEmpty() ? NO_CONTENT : SUCCESS, devs.toJSONString(), ext(reqId));
    }

    @Override
    public synchronized ResStr getConnection(long reqId, String caller, String appId, String ext) {
        String cid = appId + "-" + (++lastId);
        connections.put(cid, appId);
        JSONObject jo = new JSONObject();
        jo.put("cid", cid);
        jo.put("ho", HOST);
        jo.put("po", port);
        return new ResStr(SUCCESS, jo.toJSONString(), ext(reqId));
    }

    /** 1 when connId (given out for appId) is now bound, 0 when the place is taken and not forced. */
    private synchronized ResInt bind(long reqId, String appId, String userId, String devType, String connId,
            boolean force) {
        if (!appId.equals(connections.get(connId))) {
            return new ResInt(PARAMETER_ERROR, -1, ext(reqId));
        }
        String key = appId + "/" + userId + "." + devType;
        if (!force && bindings.containsKey(key) && !connId.equals(bindings.get(key))) {
            return new ResInt(SUCCESS, 0, ext(reqId));
        }
        bindings.put(key, connId);
        return new ResInt(SUCCESS, 1, ext(reqId));
    }

    @Override
    public ResInt bindConnection(long reqId, String caller, String appId, String userId, String devType,
            String connId, String ext) {
        return bind(reqId, appId, userId, devType, connId, false);
    }

    @Override
    public synchronized ResBool unbindConnection(long reqId, String caller, String appId, String userId,
            String devType, String connId, String ext) {
        return new ResBool(SUCCESS, bindings.remove(appId + "/" + userId + "." + devType, connId), ext(reqId));
    }

    @Override
    public ResInt forceBindConnection(long reqId, String caller, String appId, String userId, String devType,
            String connId, String ext) {
        return bind(reqId, appId, userId, devType, connId, true);
    }

    @Override
    public ResBool sendGroupMsg(long reqId, String caller, String appId, String topic, String msg, String ext) {
        long id = store(msg, Collections.singletonList(topic));
        return new ResBool(SUCCESS, true, ext(reqId, id));
    }

    @Override
    public ResBool sendMsgByGroup(long reqId, String caller, String appId, String topic, String msg, String ext) {
        long id = store(msg, Collections.singletonList(topic));
        return new ResBool(SUCCESS, true, ext(reqId, id));
    }

    /** Stores the message for every binding of the app, under its appId/userId.devType key. */
    @Override
    public ResBool sendBroadcast(long reqId, String caller, String appId, String msg, String ext) {
        List<String> keys = new ArrayList<>();
        synchronized (this) {
            for (String key : bindings.keySet()) {
                if (key.startsWith(appId + "/")) {
                    keys.add(key);
                }
            }
        }
        long id = store(msg, keys);
        return new ResBool(SUCCESS, !keys.isEmpty(), ext(reqId, id));
    }

    @Override
    public ResInt getOnlineStatus(long reqId, String caller, String appId, String userId, String devType,
            String ext) {
        return new ResInt(SUCCESS, online(appId + "/" + userId + "." + devType, null), ext(reqId));
    }

    @Override
    public ResLong sendAMsgByUser(long reqId, String caller, String appId, String msg, String topic, int sendMode,
            List<String> devTypes, String ext) {
        long id = store(msg, keys(Collections.singletonList(topic), devTypes));
        return new ResLong(SUCCESS, id, ext(reqId, id));
    }

    @Override
    public ResListStr sendMsgByUser(long reqId, String caller, String appId, String msg, List<String> dstUsers,
            int sendMode, List<String> devTypes, String ext) {
        return sendAll(reqId, msg, keys(dstUsers, devTypes));
    }

    @Override
    public ResLong asyncSendMsgByUser(long reqId, String caller, String appId, String msg, Set<String> dstUsers,
            int sendMode, List<String> devTypes, String ext) {
        long id = store(msg, keys(dstUsers, devTypes));
        return new ResLong(SUCCESS, id, ext(reqId, id));
    }

    @Override
    public ResListStr getMsgByUser(long reqId, String caller, String appId, String topic, String devType,
            String startId, int quantity, String ext) {
        return get(reqId, topic + "." + devType, startId, quantity);
    }

    @Override
    public ResInt delMsgByUser(long reqId, String caller, String appId, String topic, String devType, String startId,
            int quantity, String ext) {
        return del(reqId, topic + "." + devType, startId, quantity);
    }

    /** The apps of page (from 1) with rows apps a page, as a JSON array. */
    @Override
    public synchronized ResStr getAllAppIds(long reqId, String caller, int page, int rows, String ext) {
        JSONArray out = new JSONArray();
        int i = 0;
        for (String info : apps.values()) {
            if (i++ >= (page - 1) * rows && out.size() < rows) {
                out.add(JSON.parseObject(info));
            }
        }
        return new ResStr(SUCCESS, out.toJSONString(), ext(reqId));
    }

    /** appIdInfo is a JSON object with at least "appId"; an app already kept is not replaced. */
    @Override
    public synchronized ResBool addAppId(long reqId, String caller, String appIdInfo, boolean flag, String ext) {
        String appId;
        try {
            appId = JSON.parseObject(appIdInfo).getString("appId");
        } catch (Exception e) {
            appId = null;
        }
        if (appId == null) {
            return new ResBool(PARAMETER_ERROR, false, ext(reqId));
        }
        return new ResBool(SUCCESS, apps.putIfAbsent(appId, appIdInfo) == null, ext(reqId));
    }

    @Override
    public synchronized ResBool delAppId(long reqId, String caller, String appId, String ext) {
        return new ResBool(SUCCESS, apps.remove(appId) != null, ext(reqId));
    }

    @Override
    public synchronized ResBool addDeviceInfo(long reqId, String caller, String deviceInfo, String ext) {
        return new ResBool(SUCCESS, devices.add(deviceInfo), ext(reqId));
    }

    @Override
    public synchronized ResStr getAllDeviceInfos(long reqId, String caller, String ext) {
        return new ResStr(SUCCESS, JSON.toJSONString(devices), ext(reqId));
    }

    @Override
    public ResListStr sendMsgByMultiplatform(long reqId, String caller, String appId, String msg,
            List<String> dstUsers, int sendMode, List<String> devTypes, String ext) {
        return sendAll(reqId, msg, keys(dstUsers, devTypes));
    }

    /** "1" or "0" for each user, in order: online when bound on some device of the app. */
    @Override
    public ResListStr getBatchOnlineStatus(long reqId, String caller, String appId, List<String> dstUsers,
            String ext) {
        List<String> status = new ArrayList<>();
        for (String user : dstUsers) {
            status.add(String.valueOf(online(appId + "/" + user + ".", null)));
        }
        return new ResListStr(SUCCESS, status, ext(reqId));
    }
}
