/*
 * Tests PMClient end to end against a push-manager server run in process on the loopback address.
 * One client and one server are shared by all the tests in this class: they are started once
 * before the tests and stopped once after them. The first test sends a message in PULL mode, reads
 * it back, deletes it and checks that the queue is empty. The second test checks that an
 * unrecognised send mode is refused and that nothing is queued.
 */
package com.ralvalor.pushmanagerclient.start;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pushmanager.stub.PushManagerStub;
import com.ralvalor.pushmanagerclient.common.RetConsts;
import com.ralvalor.pushmanagerclient.common.XpushUtils;
import com.ralvalor.stubs.ThriftStandIn;
import com.ralvalor.stubs.pushmanager.PushManagerStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PMClient against the push manager stand-in on 127.0.0.1.
 */
public class PMClientTest {
    private static final String CALLER = "PMClientTest";
    private static final List<String> DEV_TYPES = Collections.singletonList("ad");
    private static ThriftStandIn server;
    private static PMClient client;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 is passed to serve, and the port actually in use is read back with getPort on the
        // next line.
        server = ThriftStandIn.serve(0, new PushManagerStub.Processor<>(new PushManagerStandIn()));
        client = new PMClient("127.0.0.1", server.getPort());
        // Every test depends on this succeeding, so a failed init stops the whole class.
        Assert.assertTrue(client.init(1L));
    }

    @AfterClass
    public static void stop() {
        // The client is shut down before the server is stopped, so the pooled connections are
        // closed while the server is still up.
        client.shutDown(9L);
        server.stop();
    }

    private static Message message(String con) {
        // An exp of -1 means the message never expires, and st is set to now so it is due at once.
        return new Message.Builder().sid("s1").con(con).exp(-1L).st(System.currentTimeMillis()).build();
    }

    @Test
    public void sendMsgByUserThenReadItBack() {
        // The reqId given here (2) comes back in the Result, which the next assertions check.
        Result<List<String>> sent = client.sendMsgByUser(2L, CALLER, "atp", message("hello"),
                Arrays.asList("atp/u1/t", "atp/u2/t"), XpushUtils.SendMode.PULL, DEV_TYPES, null);
        Assert.assertEquals(RetConsts.SUCCESS, sent.getErrcode());
        Assert.assertEquals(2L, sent.getReqId());

        Result<List<String>> got = client.getMsgByUser(3L, CALLER, "atp", "atp/u2/t", "ad", null, 10, null);
        Assert.assertEquals(RetConsts.SUCCESS, got.getErrcode());
        // Each value is one message as JSON; it carries the content under con and the
        // server-assigned id under id.
        JSONObject msg = JSON.parseObject(got.getValue().get(0));
        Assert.assertEquals("hello", msg.getString("con"));
        Assert.assertEquals(sent.getMsgId(), msg.getLongValue("id"));

        // The id of the message just read is passed as the one to delete, and the returned count
        // must be 1; reading again then finds nothing.
        Assert.assertEquals(1, client.delMsgByUser(4L, CALLER, "atp", "atp/u2/t", "ad", msg.getString("id"), 10, null));
        Assert.assertEquals(RetConsts.NO_CONTENT,
                client.getMsgByUser(5L, CALLER, "atp", "atp/u2/t", "ad", null, 10, null).getErrcode());
    }

    @Test
    public void badSendModeIsNotSent() {
        // The mode value 3 is refused with PARAMETER_ERROR. Because u3 appears only in this test,
        // the NO_CONTENT on the following read shows that nothing was queued.
        Result<List<String>> sent = client.sendMsgByUser(6L, CALLER, "atp", message("lost"),
                Collections.singletonList("atp/u3/t"), 3, DEV_TYPES, null);
        Assert.assertEquals(RetConsts.PARAMETER_ERROR, sent.getErrcode());
        Assert.assertEquals(RetConsts.NO_CONTENT,
                client.getMsgByUser(7L, CALLER, "atp", "atp/u3/t", "ad", null, 10, null).getErrcode());
    }
}
