package com.ralvalor.stubs.http;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.profile.DefaultProfile;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;

public class HttpStandInTest {

    @Test
    public void recordsSmsAndServesStoredSyncData() throws Exception {
        HttpStandIn standIn = HttpStandIn.serve(0);
        String base = "http://127.0.0.1:" + standIn.getPort();
        try {
            SendSmsRequest req = new SendSmsRequest();
            req.setSysEndpoint("127.0.0.1:" + standIn.getPort());
            req.setSysProtocol(ProtocolType.HTTP);
            req.setPhoneNumbers("13800000001");
            req.setSignName("sign");
            req.setTemplateCode("SMS_1");
            req.setTemplateParam("{\"code\":\"123456\"}");
            SendSmsResponse sent = new DefaultAcsClient(DefaultProfile.getProfile("cn-hangzhou", "id", "secret"))
                    .getAcsResponse(req);
            assertEquals("OK", sent.getCode());
            JSONArray recorded = JSON.parseArray(call(base + "/_sms?phone=13800000001", "GET", null));
            assertEquals("{\"code\":\"123456\"}", recorded.getJSONObject(0).getString("templateParam"));

            call(base + "/_data/ec", "PUT", "[{\"id\":2,\"code\":\"2\",\"lastUpdateStatus\":7},{\"id\":1,\"code\":\"1\",\"lastUpdateStatus\":5}]");
            JSONObject page = JSON.parseObject(call(base + "/ecss/ec/sync", "POST", "{\"lastUpdateStatus\":5,\"pageSize\":10}"));
            assertEquals(true, page.getBoolean("success"));
            assertEquals("[2]", page.getJSONArray("data").stream().map(o -> ((JSONObject) o).getString("id")).toList().toString());
        } finally {
            standIn.stop();
        }
    }

    private static String call(String url, String method, String body) throws Exception {
        HttpRequest.BodyPublisher pub = body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).method(method, pub).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }
}
