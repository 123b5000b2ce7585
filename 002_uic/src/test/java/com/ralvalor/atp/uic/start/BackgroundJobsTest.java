package com.ralvalor.atp.uic.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.ralvalor.atp.uic.pojo.RegisterReq;
import com.ralvalor.atp.uic.pojo.ResBean;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.AfterClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

import redis.clients.jedis.Jedis;

/**
 * UIS's background jobs, run from the started program: the ECSS sync messages RabbitMqReceiver takes
 * from its queue, the scheduled AsyncEcssJob, the async save of an account's get-times and the
 * transfer aspect around @TransferMethod calls.
 */
public class BackgroundJobsTest {
    /** ECSS cursors above every one stored before (the enterprise cursor is one for the whole table) */
    private static final AtomicLong STATUS = new AtomicLong(System.currentTimeMillis() * 1000);

    @AfterClass
    public static void deleteQueue() throws Exception {
        try (Connection connection = rabbit(); Channel channel = connection.createChannel()) {
            channel.queueDelete(System.getProperty("mq.queue.name"));
        }
    }

    @Test
    public void syncMessagesWriteEnterprisesAndPeople() throws Exception {
        String ec = newEcCode();
        long status = STATUS.incrementAndGet();
        putData("ec", new JSONArray().fluentAdd(ecRecord(ec, status)));
        publish("ecChange", new JSONObject().fluentPut("ecCode", ec).fluentPut("lastUpdateStatus", status));
        await(() -> query("SELECT c_name FROM t_ec_info WHERE c_code = ?", ec) != null);

        long personId = ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50);
        long personStatus = STATUS.incrementAndGet();
        putData("person", new JSONArray().fluentAdd(new JSONObject().fluentPut("id", personId).fluentPut("identify", "p" + personId)
                .fluentPut("ecCode", ec).fluentPut("lastUpdateType", 1).fluentPut("lastUpdateStatus", personStatus)
                .fluentPut("personCerts", new JSONArray()).fluentPut("personMobiles", new JSONArray())));
        publish("personChange", new JSONObject().fluentPut("ecCode", ec).fluentPut("lastUpdateStatus", personStatus));
        await(() -> query("SELECT c_account FROM t_person_ecss_thirdparty WHERE c_thirdparty_id = ?", personId) != null);
        String account = query("SELECT c_account FROM t_person_ecss_thirdparty WHERE c_thirdparty_id = ?", personId);
        assertEquals(account, query("SELECT c_account FROM t_account WHERE c_account = ?", account));

        publish("loginType@uis", new JSONObject().fluentPut("ecCode", ec).fluentPut("loginType", 1));
        await(() -> "1".equals(query("SELECT n_authorize_status FROM t_ec_info WHERE c_code = ?", ec)));

        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            jedis.hset("uis.ai." + account, "account", account);
            publish("appChange@uis", new JSONObject().fluentPut("ecCode", ec).fluentPut("type", "off"));
            await(() -> "1".equals(query("SELECT c_active_status FROM t_person_ecss_thirdparty WHERE c_thirdparty_id = ?", personId)));
            await(() -> !jedis.exists("uis.ai." + account));
        }
        assertEquals("1", query("SELECT n_appchange_status FROM t_ec_info WHERE c_code = ?", ec));
        await(() -> getData("appStatus").stream().anyMatch(r -> ec.equals(((JSONObject) r).getString("ecCode"))));
    }

    /** A message older than what is stored, or with a type the receiver does not know, syncs nothing. */
    @Test
    public void staleOrUnknownMessagesAreDropped() throws Exception {
        String ec = newEcCode();
        putData("ec", new JSONArray().fluentAdd(ecRecord(ec, STATUS.incrementAndGet())));
        publish("ecChange", new JSONObject().fluentPut("ecCode", ec).fluentPut("lastUpdateStatus", 0));
        publish("ecRemoved", new JSONObject().fluentPut("ecCode", ec).fluentPut("lastUpdateStatus", STATUS.get()));
        // messages are taken one after another: once this one is applied, the two above were seen
        String marker = newEcCode();
        insertEc(marker);
        publish("loginType@uis", new JSONObject().fluentPut("ecCode", marker).fluentPut("loginType", 1));
        await(() -> "1".equals(query("SELECT n_authorize_status FROM t_ec_info WHERE c_code = ?", marker)));
        assertNull(query("SELECT c_code FROM t_ec_info WHERE c_code = ?", ec));
    }

    /** The program schedules the ECSS sync on Quartz; fired now, it syncs what the ECSS has. */
    @Test
    public void scheduledEcssJobSyncs() throws Exception {
        UisTestServer.port();
        String ec = newEcCode();
        putData("ec", new JSONArray().fluentAdd(ecRecord(ec, STATUS.incrementAndGet())));
        new StdSchedulerFactory().getScheduler().triggerJob(new JobKey("SyncJob", "SyncGroup"));
        await(() -> query("SELECT c_name FROM t_ec_info WHERE c_code = ?", ec) != null);
    }

    /** Getting a new account counts the old one's get-times in Redis and, asynchronously, in the database. */
    @Test
    public void newAccountSavesGetTimes() throws Exception {
        UserInformationClient client = UisTestServer.client();
        String cardNo = "card" + System.nanoTime();
        String sn = "sn" + System.nanoTime();
        Map<?, ?> registered = register(client, cardNo, sn);
        String account = (String) registered.get("account");
        ResBean res = client.getNewAccount(1, "BackgroundJobsTest", cardNo, sn, account, (String) registered.get("innerAuthCode"));
        assertEquals(0, res.getResultStatus());
        await(() -> "1".equals(query("SELECT t2.n_account_get_times FROM t_account t1, t_account_extention t2"
                + " WHERE t1.n_id = t2.n_account_id AND t1.c_account = ?", account)));
        client.shutDown(1);
    }

    /** modifyAccountStatus is a @TransferMethod: the aspect runs it through the transfer path and returns its result. */
    @Test
    public void transferMethodReturnsItsResult() throws Exception {
        UserInformationClient client = UisTestServer.client();
        String account = (String) register(client, "card" + System.nanoTime(), "sn" + System.nanoTime()).get("account");
        ResBean res = client.modifyAccountStatus(1, "BackgroundJobsTest", account, 2, null);
        assertEquals(200, res.getResultStatus());
        assertEquals("2", query("SELECT n_status FROM t_account WHERE c_account = ?", account));
        client.shutDown(1);
    }

    private static Map<?, ?> register(UserInformationClient client, String cardNo, String sn) {
        RegisterReq req = new RegisterReq();
        req.setPasswd("111111");
        req.setDeviceName("BackgroundJobsTest");
        ResBean res = client.registerAccount(1, "BackgroundJobsTest", cardNo, sn, req.toJSONString());
        assertEquals(0, res.getResultStatus());
        return (Map<?, ?>) res.getInfo();
    }

    private static String newEcCode() {
        return String.valueOf(ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50));
    }

    private static JSONObject ecRecord(String code, long status) {
        return new JSONObject().fluentPut("id", code).fluentPut("code", code).fluentPut("name", "ec" + code)
                .fluentPut("lastUpdateType", 1).fluentPut("lastUpdateStatus", status).fluentPut("syncStatus", 0);
    }

    private static void insertEc(String code) throws Exception {
        try (java.sql.Connection db = db(); PreparedStatement ps = db.prepareStatement(
                "INSERT INTO t_ec_info (c_code, c_name, n_last_update_type, n_sync_status) VALUES (?, ?, 1, 0)")) {
            ps.setString(1, code);
            ps.setString(2, "ec" + code);
            ps.executeUpdate();
        }
    }

    /** The first column of the first row, or null when there is none. */
    private static String query(String sql, Object param) throws Exception {
        try (java.sql.Connection db = db(); PreparedStatement ps = db.prepareStatement(sql)) {
            ps.setObject(1, param);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static java.sql.Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/uis?useSSL=false", "uis", "uis");
    }

    private static Connection rabbit() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        return factory.newConnection();
    }

    /** A message as the MQ client reads it: {"type": ..., "content": "<JSON text>"}. */
    private static void publish(String type, JSONObject content) throws Exception {
        UisTestServer.port();
        String body = new JSONObject().fluentPut("type", type).fluentPut("content", content.toJSONString()).toJSONString();
        try (Connection connection = rabbit(); Channel channel = connection.createChannel()) {
            channel.basicPublish("", System.getProperty("mq.queue.name"), null, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void putData(String name, Object data) throws Exception {
        http("PUT", name, JSON.toJSONString(data));
    }

    private static JSONArray getData(String name) throws Exception {
        return JSON.parseArray(http("GET", name, null));
    }

    private static String http(String method, String name, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + UisTestServer.httpPort() + "/_data/" + name).openConnection();
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Polls until the condition holds, for at most 15 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("not done in time", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }
}
