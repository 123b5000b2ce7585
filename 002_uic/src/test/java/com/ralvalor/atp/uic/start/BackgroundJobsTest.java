package com.ralvalor.atp.uic.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.ralvalor.atp.uic.pojo.ResBean;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.AfterClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

import redis.clients.jedis.Jedis;

/**
 * UIS's background jobs, run from the started program: the ECSS sync messages RabbitMqReceiver takes
 * from its queue, the scheduled AsyncEcssJob and the async save of an account's get-times (the
 * transfer aspect around @TransferMethod calls runs in the jobs of the other tests).
 */
public class BackgroundJobsTest {
    private static final String CALLER = "BackgroundJobsTest";

    /**
     * Runs once after every test of the class. The queue belongs to this JVM's UIS, so it is
     * deleted here instead of being left on the broker.
     */
    @AfterClass
    public static void deleteQueue() throws Exception {
        try (Connection connection = rabbit(); Channel channel = connection.createChannel()) {
            channel.queueDelete(queue());
        }
    }

    @Test
    public void syncMessagesWriteEnterprisesAndPeople() throws Exception {
        // A fresh random code means no row from an earlier run can satisfy the await below.
        String ec = newEcCode();
        long status = ecssEc(ec);
        // status is the cursor ecssEc just gave the enterprise, so the message is not older than
        // what is stored and gets applied.
        publish("ecChange", new JSONObject().fluentPut("ecCode", ec).fluentPut("lastUpdateStatus", status));
        await(() -> UisAccounts.query("SELECT c_name FROM t_ec_info WHERE c_code = ?", ec) != null);

        // The range is 2^40 to 2^50, so an id has 13 to 16 digits (from 1099511627776 up to below
        // 1125899906842624).
        long personId = ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50);
        UisAccounts.addData("person", new JSONObject().fluentPut("id", personId).fluentPut("identify", "p" + personId)
                .fluentPut("ecCode", ec).fluentPut("lastUpdateType", 1).fluentPut("lastUpdateStatus", 1)
                .fluentPut("personCerts", new JSONArray()).fluentPut("personMobiles", new JSONArray()));
        publish("personChange", new JSONObject().fluentPut("ecCode", ec).fluentPut("lastUpdateStatus", 1));
        String personAccount = "SELECT c_account FROM t_person_ecss_thirdparty WHERE c_thirdparty_id = ?";
        await(() -> UisAccounts.query(personAccount, personId) != null);
        String account = UisAccounts.query(personAccount, personId);
        assertEquals(account, UisAccounts.query("SELECT c_account FROM t_account WHERE c_account = ?", account));

        publish("loginType@uis", new JSONObject().fluentPut("ecCode", ec).fluentPut("loginType", 1));
        await(() -> "1".equals(UisAccounts.query("SELECT n_authorize_status FROM t_ec_info WHERE c_code = ?", ec)));

        // Redis on localhost at its default port. The key is seeded first so that its
        // disappearance proves the "off" message was handled.
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            jedis.hset("uis.ai." + account, "account", account);
            publish("appChange@uis", new JSONObject().fluentPut("ecCode", ec).fluentPut("type", "off"));
            await(() -> !jedis.exists("uis.ai." + account));
        }
        // These are read only after the await, when the "off" message has been applied.
        assertEquals("1", UisAccounts.query("SELECT n_appchange_status FROM t_ec_info WHERE c_code = ?", ec));
        assertEquals("1", UisAccounts.query("SELECT c_active_status FROM t_person_ecss_thirdparty WHERE c_thirdparty_id = ?", personId));
        // Closing the account first shows that "on" sets the third-party row back to 0 but leaves
        // the account's own status at -1.
        UisAccounts.sql("UPDATE t_account SET n_status = -1 WHERE c_account = ?", account); // closed meanwhile
        publish("appChange@uis", new JSONObject().fluentPut("ecCode", ec).fluentPut("type", "on"));
        await(() -> "0".equals(UisAccounts.query("SELECT c_active_status FROM t_person_ecss_thirdparty WHERE c_thirdparty_id = ?", personId)));
        assertEquals("-1", UisAccounts.query("SELECT n_status FROM t_account WHERE c_account = ?", account));
        // Polled like the other checks, since nothing signals when the status was reported. The
        // code is matched with its quotes, so a longer code that contains it does not count.
        URL reported = new URL("http://127.0.0.1:" + UisTestServer.httpPort() + "/_data/appStatus");
        await(() -> {
            try (InputStream in = reported.openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"" + ec + "\"");
            }
        });
    }

    /**
     * A message older than what is stored, of a type the receiver does not know or with content that is no JSON
     * object syncs nothing and is taken off the queue.
     */
    @Test
    public void staleOrUnknownMessagesAreDropped() throws Exception {
        String ec = newEcCode();
        long status = ecssEc(ec);
        // Status 0 is not past the stored cursor, so this ecChange must be skipped even though the
        // ECSS data has the enterprise.
        publish("ecChange", new JSONObject().fluentPut("ecCode", ec).fluentPut("lastUpdateStatus", 0));
        // This message type is not one the receiver knows.
        publish("ecRemoved", new JSONObject().fluentPut("ecCode", ec).fluentPut("lastUpdateStatus", status));
        publish("appChange@uis", "on"); // content that is no JSON object
        // messages are taken one after another: once this one is applied, the two above were seen
        String marker = UisAccounts.newEnterprise();
        publish("loginType@uis", new JSONObject().fluentPut("ecCode", marker).fluentPut("loginType", 1));
        await(() -> "1".equals(UisAccounts.query("SELECT n_authorize_status FROM t_ec_info WHERE c_code = ?", marker)));
        // Neither message synced the enterprise.
        assertNull(UisAccounts.query("SELECT c_code FROM t_ec_info WHERE c_code = ?", ec));
        try (Connection connection = rabbit(); Channel channel = connection.createChannel()) {
            // All four messages were taken off the queue, not requeued.
            assertEquals(0, channel.messageCount(queue()));
        }
    }

    /** The program schedules the ECSS sync on Quartz; fired now, it syncs what the ECSS has. */
    @Test
    public void scheduledEcssJobSyncs() throws Exception {
        String ec = newEcCode();
        ecssEc(ec);
        // A new StdSchedulerFactory with default properties finds the scheduler of the same name
        // already running in this JVM. The job key must match the names the program schedules it
        // under.
        new StdSchedulerFactory().getScheduler().triggerJob(new JobKey("SyncJob", "SyncGroup"));
        await(() -> UisAccounts.query("SELECT c_name FROM t_ec_info WHERE c_code = ?", ec) != null);
    }

    /** Getting a new account counts the old one's get-times in Redis and, asynchronously, in the database. */
    @Test
    public void newAccountSavesGetTimes() throws Exception {
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        ResBean res = UisAccounts.CLIENT.getNewAccount(1, CALLER, a.cardNo, a.sn, a.account, a.innerAuthCode);
        assertEquals(0, res.getResultStatus());
        // The save is asynchronous, so the test polls. One getNewAccount leaves the count at 1.
        await(() -> "1".equals(UisAccounts.query("SELECT t2.n_account_get_times FROM t_account t1, t_account_extention t2"
                + " WHERE t1.n_id = t2.n_account_id AND t1.c_account = ?", a.account)));
    }

    private static String newEcCode() {
        return String.valueOf(ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50));
    }

    /** Gives the ECSS stand-in a new enterprise, past the enterprise sync cursor (one for the whole table); its cursor. */
    private static long ecssEc(String code) throws Exception {
        // This is one past the highest stored status, so the new enterprise is after the cursor: a
        // stored maximum of 41 gives 42, and an empty table gives 1 through IFNULL.
        long status = Long.parseLong(UisAccounts.query("SELECT IFNULL(MAX(n_last_update_status), 0) + ? FROM t_ec_info", 1));
        UisAccounts.addData("ec", new JSONObject().fluentPut("id", code).fluentPut("code", code).fluentPut("name", "ec" + code)
                .fluentPut("lastUpdateType", 1).fluentPut("lastUpdateStatus", status).fluentPut("syncStatus", 0));
        return status;
    }

    private static Connection rabbit() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        return factory.newConnection();
    }

    /** The queue this JVM's UIS consumes (UisTestServer names it). */
    private static String queue() {
        // Called first so that UisTestServer, which sets mq.queue.name, is running before the
        // property is read.
        UisTestServer.port();
        return System.getProperty("mq.queue.name");
    }

    /** A message as the MQ client reads it: {"type": ..., "content": "<JSON text>"}. */
    private static void publish(String type, Object content) throws Exception {
        // content always goes out as text. A JSONObject becomes its JSON string and a plain String
        // stays as it is, which is how the non-JSON "on" is sent.
        String body = new JSONObject().fluentPut("type", type).fluentPut("content", content.toString()).toJSONString();
        try (Connection connection = rabbit(); Channel channel = connection.createChannel()) {
            // The default exchange "" routes straight to the queue of that name.
            channel.basicPublish("", queue(), null, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Polls until the condition holds, for at most 15 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        // An exception from the condition ends the wait at once. There are about 150 checks, 100
        // ms apart, before the assert fails.
        while (!condition.call()) {
            assertTrue("not done in time", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }
}
