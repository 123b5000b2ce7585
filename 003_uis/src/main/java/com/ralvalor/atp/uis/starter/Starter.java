/*
 * Boots the service's Thrift side once Spring has built the context. It reloads logback from the
 * classpath, reads the name, ports, thread counts and server mode from Config into static fields,
 * and starts or stops metrics. It then registers six service implementations on one multiplexed
 * processor and wraps that processor in the server type the mode selects. The steps in init must
 * keep their order, because createThriftServer reads the static fields that getConfig fills. A
 * failure in config or transport setup, or any exception during run, is logged and ends the
 * process through System.exit.
 */
package com.ralvalor.atp.uis.starter;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.config.ConfigKeys;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.service.BaseServiceImpl;
import com.ralvalor.atp.uis.service.ExternalImpl;
import com.ralvalor.atp.uis.service.FileManagerImpl;
import com.ralvalor.atp.uis.service.LoginImpl;
import com.ralvalor.atp.uis.service.RegisterImpl;
import com.ralvalor.atp.uis.service.UserInfoManagerImpl;
import com.ralvalor.atp.uis.stub.BaseServiceStub;
import com.ralvalor.atp.uis.stub.FileManagerStub;
import com.ralvalor.atp.uis.stub.UserInfoExternalStub;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.atp.uis.stub.UserInfoRegisterStub;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.genaccount.client.common.Utils;

import java.io.InputStream;

import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.server.TThreadedSelectorServer;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.apache.thrift.transport.TNonblockingServerTransport;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransportFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

@Service
public class Starter implements ApplicationRunner {

	private static final Logger logger = LoggerFactory.getLogger(Starter.class);
	private final static String LOGBACK_FILE = "logback.xml";

	/**
	 * Filled from Version.VERSION at the start of init; it is null before that.
	 */
	public static String VERSION;

	/**
	 * Raw mode value from config: 1, 2 and 3 select the thread pool, nonblocking and threaded
	 * selector servers, and any other value builds no server.
	 */
	private static int serverMode;
	/**
	 * Readable name of the chosen mode, set in createThriftServer and shown in the startup banner.
	 */
	private static String strServerMode = null;
	private static final int SERVER_MODE_THREAD_POOL = 1;
	private static final int SERVER_MODE_NONBLOCKING = 2;
	private static final int SERVER_MODE_THREADEDSELECTOR = 3;

	/**
	 * Built by createThriftServer and started by run; it stays null when the mode matches no case.
	 */
	private static TServer server = null;

	private static int thriftListenPort;
	/**
	 * Banner text returned by getInfo; it is null until run has built it.
	 */
	private static String serverInfo = null;
	private static String SERVICE_NAME;

	/**
	 * Validated in getConfig and printed in the banner; this class opens no socket on it.
	 */
	private static int telnetPort;

	/**
	 * Selector thread count, used only in threaded selector mode; the worker count below serves
	 * both as the pool maximum in thread pool mode and as the worker count in threaded selector
	 * mode.
	 */
	private static int ioThreadNum;
	private static int workerThreadNum;

	/**
	 * Returns the configured service name, or null until getConfig has run.
	 */
	public static String getMyName() {
		return SERVICE_NAME;
	}

	/**
	 * 配置类
	 */
	private final Config cfg;
	/**
	 * 接口服务
	 */
	private final BaseServiceImpl baseService;
	private final UserInfoManagerImpl uimService;
	private final LoginImpl loginService;
	private final RegisterImpl registerService;
	private final ExternalImpl externalService;
	private final FileManagerImpl fileManagerService;

	/**
	 * Spring injects the config and each service implementation; createThriftServer hands the
	 * services to their Thrift processors.
	 */
	@Autowired
	public Starter(Config cfg, BaseServiceImpl baseService, UserInfoManagerImpl uimService, LoginImpl loginService,
			RegisterImpl registerService, ExternalImpl externalService, FileManagerImpl fileManagerService) {
		this.cfg = cfg;
		this.baseService = baseService;
		this.uimService = uimService;
		this.loginService = loginService;
		this.registerService = registerService;
		this.externalService = externalService;
		this.fileManagerService = fileManagerService;
	}

	@Override
	public void run(ApplicationArguments args) {
		try {
			// 设置log配置文件
			setLogCfg();
			if (!init(UisConstants.LOG_INDEX_INIT)) {
				logger.error("initialization failure...");
				// 初始化失败,则需要退出程序
				System.exit(0);
			}
			//开始提供服务!
			server.serve();

			logger.info("{} start success !", SERVICE_NAME);

			// Joins the name, version, both ports and the mode name into a framed block that
			// getInfo returns.
			serverInfo = "\n\n \t**********************************************" + "\n \t   	---- " + SERVICE_NAME
					+ " ----" + "\n \t   	Version: " + VERSION + "\n \t   	listen Port: " + thriftListenPort
					+ "\n \t   	telnet Port: " + telnetPort + "\n \t   	server mode: " + strServerMode
					+ "\n \t**********************************************\n";

			logger.info(serverInfo);
		} catch (Exception e) {
			logger.error("Server start fail. exception: {}", Utils.getStackTrace(e));
			System.exit(0);
		}
	}

	private String getClassName() {
		return "Starter";
	}

	/**
	 * Runs setup in a fixed order (version, config, metrics, server) and returns false at the
	 * first failure so that run can exit. logIndex only tags the log lines.
	 */
	private boolean init(long logIndex) {
		String logFlag = getClassName() + ".init";

		VERSION = getVersion();
		// 获取配置
		if (!getConfig(logIndex)) {
			logger.error("[lid:{}][{}]get configuration fail!", logIndex, logFlag);
			return false;
		}
		setMetrics();
		// 生成多接口server
		try {
			createThriftServer();
		} catch (TTransportException tex) {
			logger.error("[lid:{}][{}] create thrift server fail!, exception happened! detail:{}", logIndex, logFlag,
					BasicException.getStackTrace(tex));
			return false;
		}

		return true;
	}

	/**
	 * Each processor is registered under a service name. Clients must send calls through a
	 * multiplexed protocol that uses the same name, for example "loginService" for LoginImpl, or
	 * the processor cannot route them.
	 */
	private void createThriftServer() throws TTransportException {

		// 注册服务
		TMultiplexedProcessor multiplexedProcessor = new TMultiplexedProcessor();
		multiplexedProcessor.registerProcessor("BaseService", new BaseServiceStub.Processor<BaseServiceImpl>(baseService));
		multiplexedProcessor.registerProcessor("managerService",
				new UserInfoManagerStub.Processor<UserInfoManagerImpl>(uimService));
		multiplexedProcessor.registerProcessor("loginService",
				new UserInfoLoginStub.Processor<LoginImpl>(loginService));
		multiplexedProcessor.registerProcessor("registerService",
				new UserInfoRegisterStub.Processor<RegisterImpl>(registerService));

		multiplexedProcessor.registerProcessor("externalService",
				new UserInfoExternalStub.Processor<ExternalImpl>(externalService));
		multiplexedProcessor.registerProcessor("fileManagerService",
				new FileManagerStub.Processor<FileManagerImpl>(fileManagerService));

		switch (serverMode) {
		case SERVER_MODE_THREAD_POOL: {
			// 配置server的监听信息
			strServerMode = "THREAD_POOL";
			// Blocking socket with no framed transport, so clients of this mode must use an
			// unframed transport with the binary protocol.
			TServerSocket serverTransport = new TServerSocket(thriftListenPort);
			// 配置工作线程数量
			TThreadPoolServer.Args threadPoolServerArgs = new TThreadPoolServer.Args(serverTransport);
			threadPoolServerArgs.processor(multiplexedProcessor);
			// Caps the pool; a thread pool server holds one worker thread per open connection.
			threadPoolServerArgs.maxWorkerThreads(workerThreadNum);
			threadPoolServerArgs.protocolFactory(new TBinaryProtocol.Factory());
			server = new TThreadPoolServer(threadPoolServerArgs);
		}
			break;

		case SERVER_MODE_NONBLOCKING: {
			strServerMode = "NONBLOCKING";

			TNonblockingServerSocket tnbSocketTransport = new TNonblockingServerSocket(thriftListenPort);

			TNonblockingServer.Args tnbArgs = new TNonblockingServer.Args(tnbSocketTransport);
			// Caps the buffer memory the server uses for reads, using the limit from UisConstants.
			tnbArgs.maxReadBufferBytes = UisConstants.THRIFT_MAX_READ_BUF;
			tnbArgs.processor(multiplexedProcessor);

			// Nonblocking servers read whole frames, so clients of this mode must use framed
			// transport.
			tnbArgs.transportFactory(new TFramedTransport.Factory());
			tnbArgs.protocolFactory(new TBinaryProtocol.Factory());

			server = new TNonblockingServer(tnbArgs);
		}
			break;

		case SERVER_MODE_THREADEDSELECTOR: {
			strServerMode = "THREADED_SELECTOR";
			TNonblockingServerTransport serverTransport = new TNonblockingServerSocket(thriftListenPort);
			TTransportFactory transportFactory = new TFramedTransport.Factory();
			TThreadedSelectorServer.Args tArgs = new TThreadedSelectorServer.Args(serverTransport);

			tArgs.maxReadBufferBytes = UisConstants.THRIFT_MAX_READ_BUF;
			tArgs.processor(multiplexedProcessor);

			// ioThreadNum selector threads handle socket I/O, while workerThreadNum threads run
			// the processor calls.
			tArgs.selectorThreads(ioThreadNum).workerThreads(workerThreadNum).transportFactory(transportFactory);

			server = new TThreadedSelectorServer(tArgs);
		}
			break;

		// Any other mode value leaves server unset.
		default:
			logger.info("parameter for server mode fail..");
			break;
		}

	}

	/**
	 * The logging interval comes from metrics.logGap and falls back to 10000 when the value is
	 * zero or negative. Metrics run when the start key is non-zero, so 1 starts them and 0 stops
	 * them.
	 */
	private void setMetrics() {
		int logGap = cfg.getInt("metrics.logGap");
		if (logGap <= 0) {
			logGap = 10000;
		}
		MetricsTool.setLogGap(logGap);
		if (cfg.getInt(ConfigKeys.METRICS_START) != 0) {
			MetricsTool.start();
		} else {
			MetricsTool.stop();
		}
	}

	/**
	 * Fills the static server settings. The name and both ports must pass validation or the method
	 * returns false. Thread counts that are zero or negative fall back to
	 * UisConstants.THRIFT_THREAD_NUM_LISTENER. The mode is stored unchecked and resolved in
	 * createThriftServer.
	 */
	private boolean getConfig(long logIndex) {
		String logFlag = getClassName() + ".getConfig";

		SERVICE_NAME = cfg.getString("service.name");

		if (!CommonUtils.strIsValid(SERVICE_NAME)) {
			logger.error("[lid:{}][{}] service name error! key:{}", logIndex, logFlag, "service.name");
			return false;
		}
		// 获取thrift监听端口
		thriftListenPort = cfg.getInt(ConfigKeys.THRIFT_LISTEN_PORT);
		// 判断thrift监听端口有效性
		if (!CommonUtils.portIsValid(thriftListenPort)) {
			logger.error("[lid:{}][{}] thrift listen port error! port:{}", logIndex, logFlag, thriftListenPort);
			return false;
		}
		// 获取telnet端口
		telnetPort = cfg.getInt(ConfigKeys.TELNET_PORT);
		// 判断telnet监听端口有效性
		if (!CommonUtils.portIsValid(telnetPort)) {
			logger.error("[lid:{}][{}] telnet port error! port:{}", logIndex, logFlag, telnetPort);
			return false;
		}
		ioThreadNum = cfg.getInt(ConfigKeys.THRIFT_THREAD_NUM_IO);
		if (ioThreadNum <= 0) {
			ioThreadNum = UisConstants.THRIFT_THREAD_NUM_LISTENER;
		}
		workerThreadNum = cfg.getInt(ConfigKeys.THRIFT_THREAD_NUM_WORKER);
		if (workerThreadNum <= 0) {
			workerThreadNum = UisConstants.THRIFT_THREAD_NUM_LISTENER;
		}
		serverMode = cfg.getInt(ConfigKeys.THRIFT_SERVER_MODE);

		return true;

	}

	private static String getVersion() {
		return Version.VERSION;
	}

	/**
	 * Loads logback.xml from the classpath into the running logback context, which requires
	 * logback to be the SLF4J binding for the cast to succeed. reset clears the current appenders
	 * and loggers first, so the file's settings replace the existing ones instead of adding to
	 * them. Any failure is only logged.
	 */
	private void setLogCfg() {
		try {
			Resource resource = new ClassPathResource(LOGBACK_FILE);

			InputStream inputStream = resource.getInputStream();

			LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
			JoranConfigurator joranConfigurator = new JoranConfigurator();
			joranConfigurator.setContext(lc);
			lc.reset();
			joranConfigurator.doConfigure(inputStream);
		} catch (Exception e) {
			logger.error("exception detail:{}", Utils.getStackTrace(e));
		}
	}

	/**
	 * Static access to the banner for other classes; it returns null before run has finished
	 * building it.
	 */
	public static String getInfo() {
		return serverInfo;
	}

}
