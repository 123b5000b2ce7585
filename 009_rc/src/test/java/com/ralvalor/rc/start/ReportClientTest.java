/*
 * Tests ReportClient against a report server started in process. One login record is sent and then
 * read back by its account, both as a list of records and as a version string. Malformed input and
 * an unknown account are also checked. The server and the client are built once for the whole
 * class.
 */
package com.ralvalor.rc.start;

import com.ralvalor.rc.stub.ReportServerStub;
import com.ralvalor.stubs.ThriftStandIn;
import com.ralvalor.stubs.report.ReportStandIn;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ReportClient against the report stand-in, started in-process on a free loopback port.
 */
public class ReportClientTest {
    private static ThriftStandIn server;
    private static ReportClient reportClient;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 is passed to serve, and the port actually in use is read back with getPort on the
        // next line.
        server = ThriftStandIn.serve(0, new ReportServerStub.Processor<>(new ReportStandIn()));
        reportClient = new ReportClient("127.0.0.1", server.getPort(), 2000);
        // Both tests depend on this succeeding.
        Assert.assertTrue(reportClient.init());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * A login record sent as UIS sends it comes back by its account.
     */
    @Test
    public void test_sendMsg_queryLoginInfo() {
        long loginTime = System.currentTimeMillis();
        // The login fields sit under message, inside an envelope of version, type and subtype. The
        // login time is spliced in so that the read-back can compare it exactly.
        String msg = "{\"version\":\"1.0\",\"type\":100,\"subtype\":10003,\"message\":{\"account\":\"20000001\","
                + "\"loginAccount\":\"13800000000\",\"accountType\":1,\"clientType\":2,\"loginType\":3,"
                + "\"clientModel\":\"M1\",\"osName\":1,\"osVersion\":\"12\",\"clientVersion\":\"2.1.0\","
                + "\"resource\":\"app\",\"pnToken\":\"pn\",\"ticket\":\"t1\",\"cardno\":\"c1\",\"sn\":\"s1\","
                + "\"logintime\":" + loginTime + "}}";
        // A positive result means the record was accepted; the refusal in test_badInput returns
        // -1.
        Assert.assertTrue(reportClient.sendMsg(-1, "tester", msg) > 0);

        List<AccountLoginInfo> logins = reportClient.queryLoginInfoByAccount(-1, "tester", "20000001", 1);
        // Exactly one record is expected, because no other test in this class sends for account
        // 20000001.
        Assert.assertEquals(1, logins.size());
        Assert.assertEquals("13800000000", logins.get(0).getLoginAccount());
        Assert.assertEquals("c1", logins.get(0).getCardNo());
        Assert.assertEquals(loginTime, logins.get(0).getLoginTime());
        // The version comes from the clientVersion of the stored record.
        Assert.assertEquals("2.1.0", reportClient.queryVersionByAccount(-1, "tester", "20000001"));
    }

    /**
     * A message with no login record is refused; an account with no records has an empty list.
     */
    @Test
    public void test_badInput() {
        Assert.assertEquals(-1, reportClient.sendMsg(-1, "tester", "not a login record"));
        Assert.assertTrue(reportClient.queryLoginInfoByAccount(-1, "tester", "nobody", 0).isEmpty());
    }
}
