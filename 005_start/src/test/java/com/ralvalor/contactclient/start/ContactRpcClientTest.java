/*
 * Runs ContactRpcClient against a ContactStandIn processor served in-process, with one server and
 * one client shared by all tests. The expected accounts and codes follow the data that processor
 * serves.
 */
package com.ralvalor.contactclient.start;

import com.ralvalor.contactclient.common.ReturnValues;
import com.ralvalor.contactclient.thrift.ContactStub;
import com.ralvalor.stubs.ThriftStandIn;
import com.ralvalor.stubs.contact.ContactStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ContactRpcClient against the contact stand-in (data: stubs' contacts.json) on 127.0.0.1.
 */
public class ContactRpcClientTest {
    private static final String CALLER = "ContactRpcClientTest";
    private static ThriftStandIn server;
    private static ContactRpcClient client;

    @BeforeClass
    public static void start() throws Exception {
        // The server is started with 0, and the client is then pointed at whatever port getPort
        // reports.
        server = ThriftStandIn.serve(0, new ContactStub.Processor<>(new ContactStandIn()));
        client = new ContactRpcClient("127.0.0.1", server.getPort());
        // init only builds the pool and does not connect, so a server problem shows first in the
        // tests, not here.
        Assert.assertTrue(client.init(1L));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void getEcCodeByAccount() {
        Result<String> res = client.getEcCodeByAccount(2L, CALLER, "10001");
        Assert.assertEquals(ReturnValues.SUCCESS, res.getErrcode());
        Assert.assertEquals("EC1001", res.getValue());
        // Account 10003 has no company code in the data, so the value comes back null.
        Assert.assertNull(client.getEcCodeByAccount(3L, CALLER, "10003").getValue());
    }

    @Test
    public void checkFriends() {
        List<String> friends = client.checkFriends(4L, CALLER, "10001", Arrays.asList("10002", "10004", "10003"));
        // 10004 is dropped as not a friend of 10001, and the remaining accounts keep the order of
        // the request.
        Assert.assertEquals(Arrays.asList("10002", "10003"), friends);
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void getAllContacts() {
        Result<Set> res = client.getAllContacts(5L, CALLER, "10002");
        Assert.assertEquals(ReturnValues.SUCCESS, res.getErrcode());
        Assert.assertEquals(new HashSet<>(Arrays.asList("10001", "10004")), res.getValue());
        // An unknown account gives an empty set, not null, so the server sent an empty list rather
        // than none.
        Assert.assertTrue(client.getAllContacts(6L, CALLER, "10009").getValue().isEmpty());
    }

    @Test
    public void isFriend() {
        Assert.assertTrue(client.isFriend(7L, CALLER, "10004", "10002"));
        // 10001 and 10004 are not friends, which matches checkFriends leaving 10004 out above.
        Assert.assertFalse(client.isFriend(8L, CALLER, "10001", "10004"));
    }

    @Test
    public void badInputIsNotSent() {
        // A blank account fails Utils.checkString before a stub is borrowed, and an empty list
        // stops checkFriends with null in the same way.
        Assert.assertEquals(ReturnValues.PARAMETER_ERROR, client.getEcCodeByAccount(9L, CALLER, " ").getErrcode());
        Assert.assertNull(client.checkFriends(10L, CALLER, "10001", Collections.<String>emptyList()));
    }
}
