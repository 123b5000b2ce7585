/*
 * JUnit tests that run SMSSClient against an in-process SMSS Thrift server started once per class
 * on a loopback port. smss.sent() exposes what the server received, so tests check both the
 * boolean from sendSms and the recorded message. The init() helper builds a new client with the
 * default pool settings for each test that needs one.
 */
package com.ralvalor.smssclient.start;

import java.util.ArrayList;
import java.util.List;

import com.ralvalor.smssclient.thrift.SmssStub;
import com.ralvalor.stubs.ThriftStandIn;
import com.ralvalor.stubs.smss.SmssStandIn;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * SMSS客户端单元测试
 */
public class SMSSClientTest {
	private static Logger logger = LoggerFactory.getLogger(SMSSClient.class);
	
	// The SMSS stand-in, started in-process on a free loopback port.
	private static final String THRIFT_HOST = "127.0.0.1";
	private static int THRIFT_PORT;
	private static SmssStandIn smss = new SmssStandIn();
	private static ThriftStandIn server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the operating system pick a free port, which is read back into THRIFT_PORT
		// for the clients.
		server = ThriftStandIn.serve(0, new SmssStub.Processor<>(smss));
		THRIFT_PORT = server.getPort();
	}

	@AfterClass
	public static void stopServer() {
		// Stops the server once all tests in the class have run.
		server.stop();
	}
	
	// 3-半同步半异步
	int serverMode = 3;

	private long logIndex = -1;
	SMSSClient smssClient = null;

	public boolean init() {
		final String logFlag = "SMSSClient.init";
		
		// 接收客户端请求
		logger.debug("<lid:{}>[{}] serverHost:{} serverPort:{} serverMode:{}", -1, logFlag, THRIFT_HOST, THRIFT_PORT,
				serverMode);
		
		// 连接服务器测试
		smssClient = new SMSSClient(THRIFT_HOST, THRIFT_PORT);
		if (!smssClient.init()) {
			return false;
		}

		return true;
	}
	
	/**
	 * 测试客户端初始化
	 */
	@Test
	public void test_init() {
		final String logFlag = "SMSSClient.test_init";
		
		// 接收客户端请求
		logger.debug("<lid:{}>[{}] serverHost:{} serverPort:{} serverMode:{}", -1, logFlag, THRIFT_HOST, THRIFT_PORT,
				serverMode);
		
		// 连接服务器测试
		SMSSClient idgclient = new SMSSClient(THRIFT_HOST, THRIFT_PORT);
		Assert.assertTrue(idgclient.init());
	}
	
	/**
	 * 测试发送短信
	 */
	@Test
	public void test_sendSms() 
	{
		final String logFlag = "SMSSClient.test_getserver";
		// A failed init is only logged here, not asserted.
		if (!init()) {
			// 接收客户端请求-结束
			logger.warn("<lid:{}>[{}] init fail!", logIndex, logFlag);
		}
		
		List<String> datas = new ArrayList<String>();
		datas.add("authcode");
		datas.add("AUTH_CODE_SMS_VALID_TIME");
		// Mobile "110", template "1", two data items and a null ext.
		Assert.assertTrue(smssClient.sendSms("110", "1", datas, null));
		// The recorded entry joins logFlag, mobiles and templetId with '|' and then appends the
		// data items separated by commas.
		Assert.assertTrue(smss.sent().contains("SMSSClient.sendSms|110|1|authcode,AUTH_CODE_SMS_VALID_TIME"));
	}

	/**
	 * 测试参数错误：服务端拒绝空号码，客户端返回false
	 */
	@Test
	public void test_sendSms_noMobiles()
	{
		init();
		// An empty mobile string is expected to draw a non-200 reply, which sendSms reports as
		// false.
		Assert.assertFalse(smssClient.sendSms("", "1", new ArrayList<String>(), null));
	}
}
