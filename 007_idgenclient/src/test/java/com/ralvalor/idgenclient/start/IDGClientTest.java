/*
 * Runs IDGClient against an IdGenStandIn served in-process, whose store is a file in a temporary
 * folder that exists only for this class. One server and one client serve both tests.
 */
package com.ralvalor.idgenclient.start;

import com.ralvalor.idgenclient.common.DefaultValues;
import com.ralvalor.stubs.ThriftStandIn;
import com.ralvalor.stubs.idgen.IdGenStandIn;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IDGClient against the id generator stand-in, started in-process on a free loopback port.
 */
public class IDGClientTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static ThriftStandIn server;
    private static IDGClient idgClient;

    @BeforeClass
    public static void startServer() throws Exception {
        File store = new File(folder.getRoot(), "idgen.properties");
        server = ThriftStandIn.serve(0, new IdGenService.Processor<>(new IdGenStandIn(store)));
        idgClient = new IDGClient("127.0.0.1", server.getPort());
        Assert.assertTrue(idgClient.init());
    }

    @AfterClass
    public static void stopServer() {
        // The client's pool is destroyed before the server it connects to stops.
        idgClient.shutDown();
        server.stop();
    }

    /**
     * Ids of one key are positive and increase.
     */
    @Test
    public void test_getId() {
        // The same key twice, so both ids come from one sequence; getId sends uis as the caller
        // and uis.log as the key.
        long first = idgClient.getId("uis.log", "uis");
        long second = idgClient.getId("uis.log", "uis");
        Assert.assertTrue(first > 0);
        Assert.assertTrue(second > first);
    }

    /**
     * A refused request (no key, no caller) gives ID_ERROR.
     */
    @Test
    public void test_getId_badInput() {
        // IDGClient sends empty strings as they are, so ID_ERROR here comes from a reply that is
        // not a success, not from a local check.
        Assert.assertEquals(DefaultValues.ID_ERROR, idgClient.getId("", "uis"));
        Assert.assertEquals(DefaultValues.ID_ERROR, idgClient.getId("uis.log", ""));
    }
}
