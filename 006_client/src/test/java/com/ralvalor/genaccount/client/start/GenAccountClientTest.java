/*
 * Tests GenAccountClient end to end against an in-process Thrift account server. The server starts
 * once per class on a free loopback port and keeps its data in a file inside a temporary folder.
 * Each test builds a fresh client through init() and calls it with the real server behind it. The
 * tests check normal results as well as the negative codes that the client passes through.
 */
package com.ralvalor.genaccount.client.start;

import com.ralvalor.genaccount.client.common.ReturnValues;
import com.ralvalor.stubs.ThriftStandIn;
import com.ralvalor.stubs.genaccount.GenAccountStandIn;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * test suite for GenAccountClient
 *
 */
public class GenAccountClientTest {
	
	private static Logger logger =  LoggerFactory.getLogger( GenAccountClient.class );
	
	/**
	 * The account-number stand-in, started in-process on a free loopback port.
	 */
	private final static String THRIFT_HOST = "127.0.0.1";
	/**
	 * Set in startServer from the port the server actually bound, since it is started with port 0.
	 */
	private static int          THRIFT_PORT;
	private static ThriftStandIn server;

	/**
	 * The folder, and with it the server's properties file, is created before startServer and
	 * removed after the class finishes.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		File store = new File(folder.getRoot(), "genaccount.properties");
		// Port 0 asks the system for any free port, so parallel runs do not collide.
		server = ThriftStandIn.serve(0, new GenAccountService.Processor<>(new GenAccountStandIn(store)));
		THRIFT_PORT = server.getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
	
	

	/**
	 * Used only in log lines. The client's two-argument constructor applies its own mode of 3.
	 */
	int serverMode = 3;
	
	/**
	 * The same id, -1, tags every call made by these tests.
	 */
	private long logIndex = -1;
    
    private GenAccountClient genAccountClient = null;
    
	/**
	 * Replaces genAccountClient with a new instance on each call. The earlier instance's pool is
	 * never shut down.
	 */
	public boolean init ()
    {  	
    	String logFlag = "GenAccountClientTest.init";
    	logger.debug("<lid:{}>[{}] serverHost:{} serverPort:{} serverMode:{}", 
				logIndex, logFlag,THRIFT_HOST, THRIFT_PORT, serverMode);
    	
    	genAccountClient = new GenAccountClient(THRIFT_HOST, THRIFT_PORT);
    	return genAccountClient.init();
    }
	
    /**
     * init test
     */
    @Test
    public void test_init() {
    	
    	String logFlag = "GenAccountClientTest.test_init";
    	logger.debug("<lid:{}>[{}] serverHost:{} serverPort:{} serverMode:{}", 
				logIndex, logFlag,THRIFT_HOST, THRIFT_PORT, serverMode);
    	
    	genAccountClient = new GenAccountClient(THRIFT_HOST, THRIFT_PORT);
    	Assert.assertTrue( genAccountClient.init() );
    }
    
    
    /**
     * get echo test
     */
    @Test
    public void test_echo() {
    	
    	String logFlag = "GenAccountClientTest.test_echo";
    	// A failed init is only logged, so the assertion below is what reports the failure.
    	if ( false == init() )
    		logger.warn("<lid:{}>[{}] init fail!", logIndex, logFlag);
    	
    	String returnStr = genAccountClient.echo(logIndex, "test_caller", "test echo string");
    	System.out.println("normalAccount: "+returnStr);
    	// Throws a NullPointerException instead of failing the assertion when echo returns null.
    	Assert.assertTrue(returnStr.length() > 0);
    }
    
    
    /**
     * get account test
     */
    @Test
    public void test_getNormalAccount() {
    	
    	String logFlag = "GenAccountClientTest.test_getNormalAccount";
    	if ( false == init() )
    		logger.warn("<lid:{}>[{}] init fail!", logIndex, logFlag);
    	
    	long normalAccount = genAccountClient.getNormalAccount(logIndex, "tester", 1, 1, 0);
    	System.out.println("normalAccount: "+normalAccount);
    	Assert.assertTrue(normalAccount > 0);
    }

    /**
     * get account test
     */
    @Test
    public void test_getSpecialAccount() {

    	String logFlag = "GenAccountClientTest.test_getSpecialAccount";
    	if ( false == init() )
    		logger.warn("<lid:{}>[{}] init fail!", logIndex, logFlag);

    	long normalAccount = genAccountClient.getSpecialAccount(logIndex, "tester", 1, 1, 0);
    	System.out.println("normalAccount: "+normalAccount);
    	Assert.assertTrue(normalAccount > 0);
    }
    
    /**
     * confirm account test
     */
    @Test
    public void test_confirmNormalAccount() {
    	
    	String logFlag = "GenAccountClientTest.test_confirmNormalAccount";
    	if ( false == init() )
    		logger.warn("<lid:{}>[{}] init fail!", logIndex, logFlag);
    	
    	long normalAccount = genAccountClient.getNormalAccount(logIndex, "tester", 1, 1, 0);
    	// Confirms with status 3 the account just obtained with status 1. A successful confirm
    	// returns that same account number.
    	long confirmAccount = genAccountClient.confirmNormalAccount(logIndex, logFlag, 1, 3, normalAccount);
    	
    	System.out.println("normalAccount: "+normalAccount);
    	System.out.println("confirmAccount: "+confirmAccount);
    	
    	Assert.assertTrue(confirmAccount == normalAccount);
    }

    /**
     * confirm account test
     */
    @Test
    public void test_confirmSpecialAccount() {

    	String logFlag = "GenAccountClientTest.test_confirmSpecialAccount";
    	if ( false == init() )
    		logger.warn("<lid:{}>[{}] init fail!", logIndex, logFlag);

    	long account = genAccountClient.getSpecialAccount(logIndex, "tester", 1, 1, 0);
    	long confirmAccount = genAccountClient.confirmSpecialAccount(logIndex, logFlag, 1, 3, account);

    	System.out.println("account: "+account);
    	System.out.println("confirmAccount: "+confirmAccount);

    	Assert.assertTrue(confirmAccount == account);
    }
    
    /**
     * bad input: the server's negative codes come back as the result
     */
    @Test
    public void test_badInput() {
    	// Uses one client for all three checks. The last check depends on the first confirm of the
    	// same account having succeeded.
    	init();
    	// no caller
    	Assert.assertEquals(ReturnValues.MYSQL_PARAMETER_ERR, genAccountClient.getNormalAccount(logIndex, "", 1, 1, 0));
    	// an account never handed out, and one confirmed twice
    	Assert.assertEquals(ReturnValues.MYSQL_ACCOUNT_NOT_EXIST, genAccountClient.confirmNormalAccount(logIndex, "tester", 1, 3, 1));
    	// A fresh account, which can be confirmed once; the second confirm of it is expected to
    	// return MYSQL_ACCOUNT_APPLIED (-213).
    	long account = genAccountClient.getNormalAccount(logIndex, "tester", 1, 1, 0);
    	genAccountClient.confirmNormalAccount(logIndex, "tester", 1, 3, account);
    	Assert.assertEquals(ReturnValues.MYSQL_ACCOUNT_APPLIED, genAccountClient.confirmNormalAccount(logIndex, "tester", 1, 3, account));
    }
}
