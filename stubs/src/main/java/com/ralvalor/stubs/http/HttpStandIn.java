/*
 * Stands in for the HTTP servers 003_uis calls, all on one port of 127.0.0.1:
 * - ECSS (enterprise sync): ec and person sync pages, person info by mobile or user id, app status
 *   reports and the device-IMEI sync that EcssSyncOperator posts to (JSON in, JSON out);
 * - UAS: the grant address that trades an accredit code it issued for an id_token (a JWT, HS256,
 *   signed with the client_secret of the request) carrying the code's payload (sn, ...);
 * - the Aliyun SMS API (Action=SendSms) that utils.AliyunSmsUtil reaches through Aliyun's SDK,
 *   recording every message.
 * Admin paths for tests: PUT/POST /_data/<name> stores JSON (ec and person: the sync records served),
 * GET /_data/<name> reads it (also imei and appStatus, what UIS sent); POST /_uas/code with a
 * payload JSON issues an accredit code; GET /_sms?phone=<number> lists the messages sent there.
 */
package com.ralvalor.stubs.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * Every request goes through one handler, which reads the body and query, picks a branch by path
 * and writes back whatever that branch returns as JSON. A null reply becomes a 404 body, and an
 * exception thrown while building the reply becomes a 500 body carrying the exception text. The
 * ECSS routes read the records stored through /_data. page keeps records whose lastUpdateStatus is
 * above the caller's and whose ecCode matches when one is given, sorts them by lastUpdateStatus
 * and keeps the first pageSize, with no limit when pageSize is 0 or less. appStatus and imei
 * append to arrays in the same data map, which a GET on /_data returns. Accredit codes stay in
 * uasCodes until /uas/token removes them, so each code works once.
 */
public final class HttpStandIn {
    private final HttpServer server;
    private final Map<String, Object> data = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> uasCodes = new ConcurrentHashMap<>();
    private final List<JSONObject> sms = new CopyOnWriteArrayList<>();
    private final AtomicLong seq = new AtomicLong();

    private HttpStandIn(HttpServer server) {
        this.server = server;
    }

    /** Serves on the port of 127.0.0.1 (0 takes a free one) and returns once it accepts calls. */
    public static HttpStandIn serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HttpStandIn standIn = new HttpStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        int status = 200;
        Object reply;
        try {
            if ("/".equals(path)) {
                if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(form(body));
                }
                reply = "SendSms".equals(params.get("Action")) ? sendSms(params) : null;
            } else if (path.startsWith("/_data/")) {
                String name = path.substring("/_data/".length());
                if (!"GET".equals(ex.getRequestMethod())) {
                    data.put(name, JSON.parse(body));
                }
                reply = data.getOrDefault(name, new JSONArray());
            } else if ("/_uas/code".equals(path)) {
                String code = UUID.randomUUID().toString().replace("-", "");
                uasCodes.put(code, JSON.parseObject(body));
                reply = new JSONObject().fluentPut("code", code);
            } else if ("/_sms".equals(path)) {
                reply = sms.stream().filter(m -> m.getString("phone").equals(params.get("phone"))).collect(Collectors.toList());
            } else if ("/uas/token".equals(path)) {
                reply = token(params);
            } else {
                JSONObject req = StringUtils.isBlank(body) ? new JSONObject() : JSON.parseObject(body);
                switch (path) {
                    case "/ecss/ec/sync": reply = page("ec", req); break;
                    case "/ecss/person/sync": reply = page("person", req); break;
                    case "/ecss/person/byMobile": reply = person("mobile", req.getString("mobile")); break;
                    case "/ecss/person/byUserId": reply = person("id", req.getString("id")); break;
                    case "/ecss/app/status": reply = appStatus(req); break;
                    case "/ecss/device/imei": reply = deviceImei(req); break;
                    default: reply = null;
                }
            }
            if (reply == null) {
                status = 404;
                reply = new JSONObject().fluentPut("code", 404).fluentPut("msg", "no such address: " + path);
            }
        } catch (Exception e) {
            status = 500;
            reply = new JSONObject().fluentPut("code", 500).fluentPut("msg", e.toString());
        }
        byte[] out = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private List<JSONObject> records(String name) {
        Object stored = data.get(name);
        return stored instanceof JSONArray ? ((JSONArray) stored).toJavaList(JSONObject.class) : Collections.<JSONObject>emptyList();
    }

    /** One page of the stored records after the caller's lastUpdateStatus, in cursor order. */
    private JSONObject page(String name, JSONObject req) {
        long after = req.getLongValue("lastUpdateStatus");
        int pageSize = req.getIntValue("pageSize");
        String ecCode = req.getString("ecCode");
        List<JSONObject> page = records(name).stream()
                .filter(r -> r.getLongValue("lastUpdateStatus") > after)
                .filter(r -> ecCode == null || ecCode.equals(r.getString("ecCode")))
                .sorted(Comparator.comparingLong(r -> r.getLongValue("lastUpdateStatus")))
                .limit(pageSize > 0 ? pageSize : Long.MAX_VALUE)
                .collect(Collectors.toList());
        return new JSONObject().fluentPut("success", true).fluentPut("code", 200).fluentPut("msg", "success")
                .fluentPut("data", page);
    }

    /** The latest stored person record with that id or mobile, with its personMobiles as mobiles. */
    private JSONObject person(String key, String value) {
        JSONObject found = null;
        for (JSONObject r : records("person")) {
            boolean match = "id".equals(key) ? Objects.equals(value, r.getString("id"))
                    : r.getJSONArray("personMobiles") != null && r.getJSONArray("personMobiles").stream()
                            .anyMatch(m -> Objects.equals(value, ((JSONObject) m).getString("mobile")));
            if (match) {
                found = new JSONObject(r).fluentPut("mobiles", r.get("personMobiles"));
            }
        }
        return new JSONObject().fluentPut("result", "success").fluentPut("code", 200).fluentPut("data", found);
    }

    private synchronized JSONArray received(String name) {
        Object stored = data.get(name);
        if (!(stored instanceof JSONArray)) {
            stored = new JSONArray();
            data.put(name, stored);
        }
        return (JSONArray) stored;
    }

    private JSONObject appStatus(JSONObject req) {
        received("appStatus").add(req);
        return new JSONObject().fluentPut("code", 200).fluentPut("msg", "success");
    }

    /** Stores the binding; code 1 for a new one, 35001 when it is already bound. */
    private synchronized JSONObject deviceImei(JSONObject req) {
        if (StringUtils.isAnyBlank(req.getString("sign"), req.getString("identity"), req.getString("cardNo"), req.getString("deviceNo"))) {
            return new JSONObject().fluentPut("code", -1).fluentPut("msg", "sign, identity, cardNo and deviceNo are required");
        }
        JSONObject binding = new JSONObject().fluentPut("identity", req.getString("identity"))
                .fluentPut("cardNo", req.getString("cardNo")).fluentPut("deviceNo", req.getString("deviceNo"));
        JSONArray bindings = received("imei");
        if (bindings.contains(binding)) {
            return new JSONObject().fluentPut("code", 35001).fluentPut("msg", "already bound");
        }
        bindings.add(binding);
        return new JSONObject().fluentPut("code", 1).fluentPut("msg", "success");
    }

    /** Trades an accredit code issued on /_uas/code (once) for an id_token. */
    private JSONObject token(Map<String, String> params) throws Exception {
        JSONObject payload = uasCodes.remove(String.valueOf(params.get("code")));
        if (payload == null || StringUtils.isBlank(params.get("client_secret"))) {
            return new JSONObject().fluentPut("isSuccess", false).fluentPut("errCode", 40001).fluentPut("info", "invalid code");
        }
        payload.put("aud", params.get("client_id"));
        payload.put("iat", System.currentTimeMillis() / 1000);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(payload.toJSONString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(params.get("client_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String idToken = signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        return new JSONObject().fluentPut("isSuccess", true).fluentPut("info", new JSONObject().fluentPut("id_token", idToken));
    }

    /**
     * This never checks AccessKeyId, Signature or Timestamp and sends nothing, unlike Aliyun's SMS
     * API, which rejects a request whose signature does not verify.
     */
    private JSONObject sendSms(Map<String, String> params) {
        String requestId = UUID.randomUUID().toString().toUpperCase();
        if (StringUtils.isAnyBlank(params.get("PhoneNumbers"), params.get("SignName"), params.get("TemplateCode"))) {
            return new JSONObject().fluentPut("Code", "isv.INVALID_PARAMETERS")
                    .fluentPut("Message", "PhoneNumbers, SignName and TemplateCode are required").fluentPut("RequestId", requestId);
        }
        String bizId = System.currentTimeMillis() + "^" + seq.incrementAndGet();
        for (String phone : params.get("PhoneNumbers").split(",")) {
            sms.add(new JSONObject().fluentPut("phone", phone.trim()).fluentPut("signName", params.get("SignName"))
                    .fluentPut("templateCode", params.get("TemplateCode")).fluentPut("templateParam", params.get("TemplateParam"))
                    .fluentPut("bizId", bizId));
        }
        return new JSONObject().fluentPut("Code", "OK").fluentPut("Message", "OK").fluentPut("BizId", bizId)
                .fluentPut("RequestId", requestId);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> params = new HashMap<>();
        if (StringUtils.isNotBlank(raw)) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
