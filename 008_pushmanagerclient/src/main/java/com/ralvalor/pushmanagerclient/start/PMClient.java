/*
 * Exposes a remote push-manager service as one synchronous Java method per Thrift call, drawing
 * stub clients from an RpcPool. The constructor only stores settings. init must run before any
 * request: it fills the shared code-to-reason table and builds the pool from the stored host,
 * port, mode, timeout and pool config. Each RPC method follows the same steps. It logs the
 * request, borrows a client through getServiceClient and calls the stub. Many then read "reqid"
 * (some also "msgid") from the reply's ext JSON and log through printResultLogs. Finally they
 * return the client, or return it as broken on failure. shutDown destroys the pool.
 */
package com.ralvalor.pushmanagerclient.start;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pushmanager.stub.PushManagerStub;
import com.ralvalor.thrift.datatype.ResBool;
import com.ralvalor.thrift.datatype.ResInt;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResLong;
import com.ralvalor.thrift.datatype.ResMapStrStr;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.pushmanagerclient.common.XpushUtils;
import com.ralvalor.pushmanagerclient.rpcstubpool.RpcClient;
import com.ralvalor.pushmanagerclient.rpcstubpool.RpcClientFactory;
import com.ralvalor.pushmanagerclient.rpcstubpool.RpcPool;
import com.ralvalor.pushmanagerclient.rpcstubpool.RpcPoolConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance owns one pool of stub clients. The connection settings are fixed once the
 * constructor returns, and no network work happens until init.
 */
public class PMClient {

	private static Logger logger = LoggerFactory.getLogger(PMClient.class);
	/**
	 * Stays null until init and is set back to null by a successful shutDown. Every RPC method
	 * borrows through this field, so requests need an init that has not been followed by shutDown.
	 */
	private RpcPool<RpcClient<PushManagerStub.Client>> rpcstubpool = null;
	/**
	 * Filled with defaults by the two-argument constructor and replaced wholesale by the caller's
	 * object in the five-argument one. It is handed to the pool in init.
	 */
	private RpcPoolConfig config = new RpcPoolConfig();
	/**
	 * Default used by the two-argument constructor. The only reader is init, which passes it
	 * unchanged to RpcClientFactory.
	 */
	private int timeout = 2000;
	/**
	 * Forwarded unchanged to RpcClientFactory in init. How the value is interpreted is decided
	 * there, not in this class.
	 */
	private int serverMode = 3;

	/**
	 * Host and port are only read in init when the client factory is built, so changing them later
	 * has no effect on an existing pool.
	 */
	private String sHost;
	private int sPort;

	/**
	 * Static, so all PMClient instances share it. It stays empty until some instance runs init,
	 * and before that every reason lookup gives null. Codes the table does not hold, such as 555,
	 * also give null as the errInfo of a Result.
	 */
	private static Map<Integer, String> err2reason = new HashMap<Integer, String>();

	/**
	 * Fixed tag that each method joins to its own name, giving log prefixes such as
	 * "PMClient.getserver".
	 */
	private String getClassName(){
		return "PMClient";
	}

	/**
	 * Applies defaults for a plain host and port. The pool may hold up to 100 clients in total and
	 * 100 idle. A borrower waits up to 3000 for a free client. Clients are validated when borrowed
	 * but not on return or while idle. The idle-eviction threshold is 3600000 (one hour in
	 * milliseconds). Timeout 2000 and mode 3 keep their field defaults.
	 */
	public PMClient(String serverHost, int serverPort) {
		this.sHost = serverHost;
		this.sPort = serverPort;
		config.setMaxTotal(100);
		config.setMaxIdle(100);
		config.setMaxWaitMillis(3000);
		config.setTestWhileIdle(false);
		config.setMinEvictableIdleTimeMillis(3600000);
		// Validation on borrow is the only client check enabled here; idle and return testing are
		// switched off two lines around it.
		config.setTestOnBorrow(true);
		config.setTestOnReturn(false);
	}

	/**
	 * Uses the caller's RpcPoolConfig reference as it is, with none of the defaults from the other
	 * constructor applied. Any settings the caller left unset stay whatever RpcPoolConfig starts
	 * with.
	 */
	public PMClient(String serverHost, int serverPort, int serverMode, RpcPoolConfig config, int timeout) {
		this.timeout = timeout;
		this.config = config;
		this.serverMode = serverMode;
		this.sHost = serverHost;
		this.sPort = serverPort;
	}

	/**
	 * 客户端初始化
	 * @param reqId
	 * @return
	 */
	public boolean init(long reqId) {
		String logFlag = getClassName() + ".init";
		logger.info("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}", reqId, logFlag, sHost, sPort, serverMode);

		// Refilled on every init call. Putting the same keys again only overwrites them with equal
		// values, so a repeated init leaves the table unchanged. Because the map is static, one
		// instance's init also supplies the reasons used by every other instance.
		err2reason.put(200, "Success");
		err2reason.put(201, "Paritial success");
		err2reason.put(550, " Server unworking");
		err2reason.put(551, "no content");
		err2reason.put(552, "Parameter error");
		err2reason.put(553, "Inner error");
		err2reason.put(554, "Network busy");
		err2reason.put(556, "Dst user number exceed limit");
		err2reason.put(557, "Msg overlength");

		// A new factory and a new pool are created on each init. A second init therefore replaces
		// the field with a fresh pool and does not destroy the previous one.
		RpcClientFactory rpcfactory  = new RpcClientFactory(sHost, sPort, serverMode, timeout);
		rpcstubpool = new RpcPool<RpcClient<PushManagerStub.Client>>();
		// When pool setup fails, the method returns false, but the field still holds the pool
		// object created just above. A later shutDown will therefore call destroy on it.
		if(!rpcstubpool.init(reqId, config, rpcfactory)){
			logger.warn("[lid:{}]  rpcpool init failed!", reqId);
			return false;
		}
		return true;
	}

	/**
	 * Borrows one stub client for the request id. Any exception from the pool is logged with its
	 * stack trace and turned into null. Every caller checks for that null and maps it to its own
	 * failure value: null, -1, false, an empty map or a 553 Result.
	 */
	private RpcClient<PushManagerStub.Client> getServiceClient(long reqId){
		String logFlag = getClassName() + ".getServiceClient";
		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = rpcstubpool.getResource(reqId);
		}catch(Exception e){
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(reqId, ci);
			return null;
		}

		return ci;
	}

	/**
	 * 获取能正常连接的可用服务
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param clientId 客户端标识符
	 * @param ext 扩展信息
	 * @return 消息服务器地址
	 */
	public String getserver(long reqId, String caller, String clientId, String ext){
		// Returns the server string chosen for the client, or null when caller or clientId is
		// blank, no client can be borrowed, or a TException occurs. ext is not checked and is
		// forwarded as given, null included.
		String logFlag = getClassName() + ".getserver";

		if(StringUtils.isBlank(caller)|| StringUtils.isBlank(clientId) ){
			logger.error("[lid:{}][{}] parameter error! caller:{}, clientId:{}", reqId, logFlag, caller, clientId);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, clientId:{}", reqId, logFlag, caller, clientId);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return null;
			}
			// The server's value is returned whatever its result code. A non-200 code is only
			// visible in the log written by printResultLogs, not to the caller.
			ResStr res = ci.getClient().getServer(reqId, caller, clientId, ext);

			// Extracts the server-side request id only for logging. If str2Json yields null, the
			// caller's reqId is logged. If the JSON parses but has no "reqid" key, fastjson's
			// getLongValue gives 0. For example, an ext of {"a":1} logs reqid 0 rather than the
			// local id.
			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			// The client goes back to the pool as healthy only after the call and the logging
			// succeeded. The catch below instead reports it as broken so the pool can discard it.
			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(TException e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}]exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return null;
	}

	/**
	 * 检查用户PUSH SDK在线状态
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param clientId 客户端标识符
	 * @param ext 扩展信息
	 * @return 在线状态
	 */
	public int checkOnlineStatus(long reqId, String caller, String clientId, String ext){
		// Uses -1 as the single local failure value, covering blank caller or clientId, no client,
		// and a TException. Any other int comes from the server's reply value.
		String logFlag = getClassName() + ".checkOnlineStatus";
		if(StringUtils.isBlank(caller) || StringUtils.isBlank(clientId)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, clientId:{}", reqId, logFlag, caller, clientId);
			return -1;
		}
		logger.info("[lid:{}][{}] caller:{}, clientId:{}, ext:{}", reqId, logFlag, caller, clientId, ext);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(ci == null){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return -1;
			}
			ResInt res = ci.getClient().checkOnlineStatus(reqId, caller, clientId, null);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(TException e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return -1;
	}

	/**
	 * 获取用户缓存的消息列表
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param user 目的用户名
	 * @param startId 起始消息id（主要用于翻页查询）
	 * @param quantity 一次查询的消息数量
	 * @param ext 扩展信息
	 * @return 消息id列表
	 */
	public List<String> getMsg(long reqId, String caller, String user, String startId, int quantity, String ext){
		// Only caller and user are validated. startId and quantity are forwarded unchecked, so a
		// null startId or a zero or negative quantity reaches the server as it is.
		String logFlag = getClassName() + ".getMsg";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(user)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, clientId:{}", reqId, logFlag, caller, user);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, clientId:{}", reqId, logFlag, caller, user);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return null;
			}
			// The list in the reply is returned directly, without copying. Null is returned on
			// every local failure.
			ResListStr res = ci.getClient().getMsg(reqId, caller, user, startId, quantity, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(TException e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return null;
	}

	/**
	 * push消息发送,该方法已弃用
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param msg 消息体
	 * @param dstUsers 用户名列表
	 * @param sendMode 发送模式
	 * @param ext 扩展信息
	 * @return Result<List<String>> msgId列表集合，属性说明如下：
	 *                              res: 执行结果
	 *                              reqId：请求id
	 *                              msgId：消息id
	 *                              value：msgId列表
	 *                              errInfo：错误信息
	 */
	@Deprecated
	public Result<List<String>> sendMsg(long reqId, String caller, String msg, List<String> dstUsers, int sendMode, String ext){
		// Deprecated variant that sends a raw message string. Bad arguments return null rather
		// than a Result, unlike sendMsgByUser and the other newer methods, which return a 552
		// Result. dstUsers must be non-null and non-empty, and sendMode must pass
		// XpushUtils.SendMode.checkSendMode.
		String logFlag = getClassName() + ".sendMsg";

		if(StringUtils.isBlank(caller) || StringUtils.isBlank(msg) || dstUsers == null || dstUsers.size() <= 0 || !XpushUtils.SendMode.checkSendMode(sendMode)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUsers, sendMode);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUsers, sendMode);

		RpcClient<PushManagerStub.Client> ci = null;
		// Declared outside the try so the catch can report them. If an exception happens after ext
		// was parsed, for example while returning the client, the 553 Result carries the server's
		// reqid and msgid instead of the local defaults.
		long resReqId = reqId;
		long resMsgId = -1;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				// No pooled client is reported as code 553 ("Inner error") with message id -1 and
				// a null list. The reason text is only present if init has filled the table.
				return new Result<List<String>>(553, resReqId, resMsgId, null, err2reason.get(553));
			}
			ResListStr res = ci.getClient().sendMsg(reqId, caller, msg, dstUsers, sendMode, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
				// A reply without ext JSON leaves the message id at -1. A JSON ext without a
				// "msgid" key yields 0 through fastjson's getLongValue.
				resMsgId = jExt.getLongValue("msgid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			// The server's result code is passed through and paired with its reason text. The
			// Result arguments are, in order: code, request id, message id, value and reason text.
			// A 201 reply, for example, gets "Paritial success" from the table.
			return new Result<List<String>>(res.res, resReqId, resMsgId, res.value, err2reason.get(res.res));
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
			return new Result<List<String>>(553, resReqId, resMsgId, null, err2reason.get(553));
		}
	}

	/**
	 * push消息发送
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param msg 消息体{"sid":"发送方的sid","con":"使用方自定义消息内容","exp":"存活时间（时间戳）","st":"服务器通道消息类型"}
	 * @param dstUsers 用户名列表
	 * @param sendMode 发送模式
	 * @param ext 扩展信息
	 * @return Result<List<String>> msgId列表集合，属性说明如下：
	 *                              res: 执行结果
	 *                              reqId：请求id
	 *                              msgId：消息id
	 *                              value：msgId列表
	 *                              errInfo：错误信息
	 */
	public Result<List<String>> sendMsg(long reqId, String caller, Message msg, List<String> dstUsers, int sendMode, String ext){
		// Same flow as the string overload, except the message body is serialized from the Message
		// object into a JSON string before the stub call.
		String logFlag = getClassName() + ".sendMsg";

		if(StringUtils.isBlank(caller) || msg == null || dstUsers == null || dstUsers.size() <= 0 || !XpushUtils.SendMode.checkSendMode(sendMode)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUsers, sendMode);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUsers, sendMode);

		RpcClient<PushManagerStub.Client> ci = null;
		long resReqId = reqId;
		long resMsgId = -1;
		try {
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return new Result<List<String>>(553, resReqId, resMsgId, null, err2reason.get(553));
			}

			// The JSON is built only after a client has been borrowed. If a Message getter throws,
			// the catch returns that client to the pool as broken. The keys sid, con, exp and st
			// form the wire format described in the javadoc. Under fastjson's default features,
			// toJSONString leaves out keys whose value is null.
			JSONObject joMsg = new JSONObject();
			joMsg.put("sid", msg.getSid());
			joMsg.put("con", msg.getCon());
			joMsg.put("exp", msg.getExp());
			joMsg.put("st", msg.getSt());

			ResListStr res = ci.getClient().sendMsg(reqId, caller, joMsg.toJSONString(), dstUsers, sendMode, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
				resMsgId = jExt.getLongValue("msgid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return new Result<List<String>>(res.res, resReqId, resMsgId, res.value, err2reason.get(res.res));
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
			return new Result<List<String>>(553, resReqId, resMsgId, null, err2reason.get(553));
		}
	}

	/**
	 * push消息单个发送，该方法已弃用
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param msg 消息体
	 * @param dstUser 目的用户名
	 * @param sendMode 发送模式
	 * @param ext 扩展信息
	 * @return 消息id，如果返回-1则说明消息发送失败
	 */
	@Deprecated
	public long sendAMsg(long reqId, String caller, String msg, String dstUser, int sendMode, String ext){
		// Deprecated single-recipient send that returns the message id as a long. -1 covers blank
		// caller, msg or dstUser, an invalid sendMode, no client, and any exception. Otherwise the
		// server's value is returned even when its result code is not 200.
		String logFlag = getClassName() + ".sendAMsg";

		if(StringUtils.isBlank(caller) || StringUtils.isBlank(msg) || StringUtils.isBlank(dstUser) || !XpushUtils.SendMode.checkSendMode(sendMode)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, msg:{}, dstUser:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUser, sendMode);
			return -1;
		}
		logger.info("[lid:{}][{}] caller:{}, msg:{}, dstUser:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUser, sendMode);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return -1;
			}

			// Only "reqid" is read from the ext of this reply. The message id comes back as the
			// reply value itself.
			ResLong res = ci.getClient().sendAMsg(reqId, caller, msg, dstUser, sendMode, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return -1;
	}

	/**
	 * push消息单个发送
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param msg 消息体{"sid":"发送方的sid","con":"使用方自定义消息内容","exp":"存活时间（时间戳）","st":"服务器通道消息类型"}
	 * @param dstUser 目的用户名
	 * @param sendMode 发送模式
	 * @param ext 扩展信息
	 * @return 消息id，如果返回-1则说明消息发送失败
	 */
	public long sendAMsg(long reqId, String caller, Message msg, String dstUser, int sendMode, String ext){
		// Message-based single send. It validates the same way as the string overload but checks
		// msg for null instead of blankness.
		String logFlag = getClassName() + ".sendAMsg";

		if(StringUtils.isBlank(caller) || msg == null || StringUtils.isBlank(dstUser) || !XpushUtils.SendMode.checkSendMode(sendMode)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, msg:{}, dstUser:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUser, sendMode);
			return -1;
		}
		logger.info("[lid:{}][{}] caller:{}, msg:{}, dstUser:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUser, sendMode);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return -1;
			}

			JSONObject joMsg = new JSONObject();
			joMsg.put("sid", msg.getSid());
			joMsg.put("con", msg.getCon());
			joMsg.put("exp", msg.getExp());
			joMsg.put("st", msg.getSt());

			// The serialized Message replaces the raw string used by the deprecated overload; the
			// stub method and all other arguments are the same.
			ResLong res = ci.getClient().sendAMsg(reqId, caller, joMsg.toJSONString(), dstUser, sendMode, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return -1;
	}

	/**
	 * 删除用户消息缓存
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param user 目的用户名
	 * @param startId 起始消息id
	 * @param quantity 删除消息的数量
	 * @param ext 扩展信息
	 * @return 实际删除的缓存中消息的数目，如果返回-1说明删除出错
	 */
	public int delMsg(long reqId, String caller, String user, String startId, int quantity, String ext){
		// Returns the server's count of deleted cached messages, or -1 for blank caller or user,
		// no client, or any exception. startId and quantity are not checked locally.
		String logFlag = getClassName() + ".delMsg";

		if(StringUtils.isBlank(caller) || StringUtils.isBlank(user)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, user:{}, startId:{}, quantity:{}", reqId, logFlag, caller, user, startId, quantity);
			return -1;
		}
		logger.info("[lid:{}][{}] caller:{}, user:{}, startId:{}, quantity:{}", reqId, logFlag, caller, user, startId, quantity);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return -1;
			}

			ResInt res = ci.getClient().delMsg(reqId, caller, user, startId, quantity, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}

		return -1;
	}

	/**
	 * 内部连接验证及测试接口
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param srcStr 测试内容
	 * @param ext 扩展信息
	 * @return
	 */
	public String echo(long reqId, String caller, String srcStr, String ext){
		// Performs no argument validation. caller, srcStr and ext all reach the stub exactly as
		// given, and any exception, including one caused by a null argument, becomes a null
		// return.
		String logFlag = getClassName() + ".echo";

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return null;
			}

			ResStr res = ci.getClient().echo(reqId, caller, srcStr, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return null;
	}

	/**
	 * 批量检查用户在线状态
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param dstUsers 用户
	 * @param ext 扩展信息
	 * @return Map<String, String> 用户在线状态
	 */
	public Map<String, String> checkBatchOnlineStatus(long reqId, String caller, List<String> dstUsers, String ext){
		// The return value distinguishes two kinds of failure. Bad arguments give null, while a
		// missing client or a TException gives an empty map. Callers therefore have to handle both
		// null and an empty result.
		String logFlag = getClassName() + ".checkBatchOnlineStatus";
		if(StringUtils.isBlank(caller) || dstUsers ==  null || dstUsers.size() <= 0){
			logger.error("[lid:{}][{}] parameter error! caller:{}, dstUsers:{}", reqId, logFlag, caller, dstUsers);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, dstUsers:{}", reqId, logFlag, caller, dstUsers);

		RpcClient<PushManagerStub.Client> ci = null;
		Map<String,String> map = null;
		try{
			// Created before the client is borrowed, so both later failure paths return this same
			// empty map.
			map = new HashMap<String,String>(1);
			ci = getServiceClient(reqId);
			if(ci == null){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return map;
			}
			ResMapStrStr res = ci.getClient().checkBatchOnlineStatus(reqId, caller, dstUsers, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			// On success the server's map is returned directly. The local empty map is only
			// returned on failure.
			return res.value;
		}catch(TException e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return map;
	}

	/**
	 * 异步push消息发送，该方法已弃用
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param msg 消息体
	 * @param dstUsers 用户名列表
	 * @param sendMode 发送模式
	 * @param ext 扩展信息
	 * @return Result<Long> 返回值属性说明如下：
	 *                              res: 执行结果
	 *                              reqId：请求id
	 *                              msgId：消息id，目前没用到
	 *                              value：回调id
	 *                              errInfo：错误信息
	 */
	@Deprecated
	public Result<Long> asyncSendMsg(long reqId, String caller, String msg, Set<String> dstUsers, int sendMode, String ext){
		// Deprecated asynchronous send that takes recipients as a Set. The reply value is returned
		// as the Result's value. The message id is never read from ext, so it stays -1 in every
		// Result. Failures put -1L in the value slot.
		String logFlag = getClassName() + ".asyncSendMsg";
		if(StringUtils.isBlank(caller) || StringUtils.isBlank(msg) || dstUsers == null || dstUsers.size() <= 0 || !XpushUtils.SendMode.checkSendMode(sendMode)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUsers, sendMode);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUsers, sendMode);

		RpcClient<PushManagerStub.Client> ci = null;
		long resReqId = reqId;
		long resMsgId = -1L;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return new Result<Long>(553, resReqId, resMsgId, -1L, err2reason.get(553));
			}
			ResLong res = ci.getClient().asyncSendMsg(reqId, caller, msg, dstUsers, sendMode, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			if (jExt != null) {
				// Only "reqid" is taken from ext here, which is why resMsgId keeps its initial -1
				// even on success.
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return new Result<Long>(res.res, resReqId, resMsgId, res.value, err2reason.get(res.res));
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
			return new Result<Long>(553, resReqId, resMsgId, -1L, err2reason.get(553));
		}
	}

	/**
	 * 异步push消息发送
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param msg 消息体{"sid":"发送方的sid","con":"使用方自定义消息内容","exp":"存活时间（时间戳）","st":"服务器通道消息类型"}
	 * @param dstUsers 用户名列表
	 * @param sendMode 发送模式
	 * @param ext 扩展信息
	 * @return Result<Long> 返回值属性说明如下：
	 *                              res: 执行结果
	 *                              reqId：请求id
	 *                              msgId：消息id，目前没用到
	 *                              value：回调id
	 *                              errInfo：错误信息
	 */
	public Result<Long> asyncSendMsg(long reqId, String caller, Message msg, Set<String> dstUsers, int sendMode, String ext){
		// Message-based asynchronous send. Unlike the string overload, resReqId is declared inside
		// the try, so both failure Results carry the caller's reqId and never a server-side reqid.
		String logFlag = getClassName() + ".asyncSendMsg";
		if(StringUtils.isBlank(caller) || msg == null || dstUsers == null || dstUsers.size() <= 0 || !XpushUtils.SendMode.checkSendMode(sendMode)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUsers, sendMode);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, caller, msg, dstUsers, sendMode);

		RpcClient<PushManagerStub.Client> ci = null;
		long resMsgId = -1L;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				// A missing client gives code 553 with value -1L, matching the catch branch below.
				return new Result<Long>(553, reqId, resMsgId, -1L, err2reason.get(553));
			}

			JSONObject joMsg = new JSONObject();
			joMsg.put("sid", msg.getSid());
			joMsg.put("con", msg.getCon());
			joMsg.put("exp", msg.getExp());
			joMsg.put("st", msg.getSt());

			ResLong res = ci.getClient().asyncSendMsg(reqId, caller, joMsg.toJSONString(), dstUsers, sendMode, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return new Result<Long>(res.res, resReqId, resMsgId, res.value, err2reason.get(res.res));
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
			return new Result<Long>(553, reqId, resMsgId, -1L, err2reason.get(553));
		}
	}

	/**
	 * 获取主机mos相关信息
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param userId 用户id
	 * @param ext 扩展信息
	 * @return
	 */
	public String getMosInfo(long reqId, String caller, String appId, String userId, String ext){
		// Requires non-blank caller, appId and userId. Any failure returns null, and otherwise the
		// server's string is returned whatever its result code.
		String logFlag = getClassName() + ".getMosInfo";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) || StringUtils.isBlank(userId)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, userId:{}", reqId, logFlag, caller, appId, userId);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, userId:{}", reqId, logFlag, caller, appId, userId);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return null;
			}

			ResStr res = ci.getClient().getMosInfo(reqId, caller, appId, userId, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if(jExt != null){
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return null;
	}

	/**
	 * 获取推送消息连接
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param ext 扩展信息
	 * @return
	 */
	public String getConnection(long reqId, String caller, String appId, String ext){
		// Requires non-blank caller and appId and returns the connection string from the server.
		// Blank input, no client and any exception all give null.
		String logFlag = getClassName() + ".getConnection";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}", reqId, logFlag, caller, appId);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}", reqId, logFlag, caller, appId);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return null;
			}

			ResStr res = ci.getClient().getConnection(reqId, caller, appId, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if(jExt != null){
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return null;
	}

	/**
	 * 绑定对应推送消息连接
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param userId 用户id
	 * @param devType 设备信息
	 * @param connId 连接id
	 * @param ext 扩展信息
	 * @return
	 */
	public int bindConnection(long reqId, String caller, String appId, String userId, String devType, String connId, String ext){
		// All five identifying strings must be non-blank. -1 is the local failure value, and any
		// other int is the server's reply value.
		String logFlag = getClassName() + ".bindConnection";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) ||  StringUtils.isBlank(userId) ||
				StringUtils.isBlank(devType) || StringUtils.isBlank(connId)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, userId:{}, devType:{}, connId:{}",
					reqId, logFlag, caller, appId, userId, devType, connId);
			return -1;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, userId:{}, devType:{}, connId:{}", reqId, logFlag, caller, appId, userId, devType, connId);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return -1;
			}

			ResInt res = ci.getClient().bindConnection(reqId, caller, appId, userId, devType, connId, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if(jExt != null){
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}

		return -1;
	}

	/**
	 * 解绑对应推送消息连接
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param userId 用户id
	 * @param devType 设备信息
	 * @param connId 连接id
	 * @param ext 扩展信息
	 * @return
	 */
	public boolean unbindConnection(long reqId, String caller, String appId, String userId, String devType, String connId, String ext){
		// false is returned both for local failures and for a false reply from the server, so the
		// caller cannot tell them apart from the return value alone.
		String logFlag = getClassName() + ".unbindConnection";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) ||  StringUtils.isBlank(userId) ||
				StringUtils.isBlank(devType) || StringUtils.isBlank(connId)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, userId:{}, devType:{}, connId:{}",
					reqId, logFlag, caller, appId, userId, devType, connId);
			return false;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, userId:{}, devType:{}, connId:{}", reqId, logFlag, caller, appId, userId, devType, connId);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return false;
			}

			ResBool res = ci.getClient().unbindConnection(reqId, caller, appId, userId, devType, connId, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if(jExt != null){
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return false;
	}

	/**
	 * 强制绑定对应推送消息连接
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param userId 用户id
	 * @param devType 设备信息
	 * @param connId 连接id
	 * @param ext 扩展信息
	 * @return
	 */
	public int forceBindConnection(long reqId, String caller, String appId, String userId, String devType, String connId, String ext){
		// Uses the same validation and failure value as bindConnection, but calls the stub's
		// forceBindConnection.
		String logFlag = getClassName() + ".forceBindConnection";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) ||  StringUtils.isBlank(userId) ||
				StringUtils.isBlank(devType) || StringUtils.isBlank(connId)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, userId:{}, devType:{}, connId:{}",
					reqId, logFlag, caller, appId, userId, devType, connId);
			return -1;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, userId:{}, devType:{}, connId:{}", reqId, logFlag, caller, appId, userId, devType, connId);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return -1;
			}

			ResInt res = ci.getClient().forceBindConnection(reqId, caller, appId, userId, devType, connId, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if(jExt != null){
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}

		return -1;
	}

	/**
	 * 向单个连接推送消息
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param topic 绑定用户的主题
	 * @param msg 消息
	 * @param ext 扩展信息
	 * @return
	 */
	public boolean sendDirectMsgByGroup(long reqId, String caller, String appId, String topic, Message msg, String ext){
		// Validates its inputs like sendMsgByGroup but calls the stub's sendGroupMsg. The message
		// is serialized with the same four keys. Blank input, no client or any exception returns
		// false.
		String logFlag = getClassName() + ".sendDirectMsgByGroup";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) || StringUtils.isBlank(topic) ||  msg == null){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, topic:{}, msg:{}", reqId, logFlag, caller, appId, topic, msg);
			return false;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, topic:{}, msg:{}", reqId, logFlag, caller, appId, topic, msg);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return false;
			}

			JSONObject joMsg = new JSONObject();
			joMsg.put("sid", msg.getSid());
			joMsg.put("con", msg.getCon());
			joMsg.put("exp", msg.getExp());
			joMsg.put("st", msg.getSt());

			ResBool res = ci.getClient().sendGroupMsg(reqId, caller, appId, topic, joMsg.toJSONString(), ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return false;
	}

	/**
	 * 向该应用下订阅了主题的连接推送消息
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param topic 绑定用户的主题
	 * @param msg 消息
	 * @param ext 扩展信息
	 * @return
	 */
	public boolean sendMsgByGroup(long reqId, String caller, String appId, String topic, Message msg, String ext){
		// Requires caller, appId and topic to be non-blank and msg to be non-null. The boolean
		// reply value is returned as it is, and every local failure gives false.
		String logFlag = getClassName() + ".sendMsgByGroup";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) || StringUtils.isBlank(topic) ||  msg == null){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, topic:{}, msg:{}", reqId, logFlag, caller, appId, topic, msg);
			return false;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, topic:{}, msg:{}", reqId, logFlag, caller, appId, topic, msg);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return false;
			}

			JSONObject joMsg = new JSONObject();
			joMsg.put("sid", msg.getSid());
			joMsg.put("con", msg.getCon());
			joMsg.put("exp", msg.getExp());
			joMsg.put("st", msg.getSt());

			ResBool res = ci.getClient().sendMsgByGroup(reqId, caller, appId, topic, joMsg.toJSONString(), ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if(jExt != null){
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}

		return false;
	}

	/**
	 * 向应用下所有连接发送广播消息
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param msg 消息
	 * @param ext 扩展信息
	 * @return
	 */
	public boolean sendMsgByBroadCast(long reqId, String caller, String appId, Message msg, String ext) {
		// Only appId identifies the targets, so no user or topic is checked. The serialized
		// message goes to the stub's sendBroadcast.
		String logFlag = getClassName() + ".sendMsgByBroadCast";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) ||  msg == null){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, msg:{}", reqId, logFlag, caller, appId, msg);
			return false;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, msg:{}", reqId, logFlag, caller, appId, msg);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return false;
			}

			JSONObject joMsg = new JSONObject();
			joMsg.put("sid", msg.getSid());
			joMsg.put("con", msg.getCon());
			joMsg.put("exp", msg.getExp());
			joMsg.put("st", msg.getSt());

			// No topic or recipient list is passed here; only the caller, appId and message body
			// are sent.
			ResBool res = ci.getClient().sendBroadcast(reqId, caller, appId, joMsg.toJSONString(), ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if(jExt != null){
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return false;
	}

	/**
	 * 获取对应连接在线状态
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param userId 用户id
	 * @param devType 设备信息
	 * @param ext 扩展信息
	 * @return
	 */
	public int getOnlineStatus(long reqId, String caller, String appId, String userId, String devType, String ext){
		// All four identifying strings must be non-blank. -1 is the local failure value, and any
		// other int is the server's reply value.
		String logFlag = getClassName() + ".getOnlineStatus";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) ||  StringUtils.isBlank(userId) ||
				StringUtils.isBlank(devType)){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, userId:{}, devType:{}",
					reqId, logFlag, caller, appId, userId, devType);
			return -1;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, userId:{}, devType:{}", reqId, logFlag, caller, appId, userId, devType);

		RpcClient<PushManagerStub.Client> ci = null;
		try{
			ci = getServiceClient(reqId);
			if (null == ci) {
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return -1;
			}

			ResInt res = ci.getClient().getOnlineStatus(reqId, caller, appId, userId, devType, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if(jExt != null){
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
		return -1;
	}

	/**
	 * 按主题向指定用户的连接推送单条消息
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param msg 消息
	 * @param topic 绑定用户的主题
	 * @param sendMode 发送模式
	 * @param devTypes 设备类型列表
	 * @param ext 扩展信息
	 * @return
	 */
	public Result<Long> sendAMsgByUser(long reqId, String caller, String appId, Message msg,String topic,int sendMode, List<String> devTypes, String ext){
		// Unlike the older methods, invalid arguments return a Result rather than null. It carries
		// code 552 ("Parameter error"), the caller's reqId, message id -1 and a null value.
		// devTypes must be non-null and non-empty.
		String logFlag = getClassName() + ".sendAMsgByUser";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) || msg == null || StringUtils.isBlank(topic) ||
				!XpushUtils.SendMode.checkSendMode(sendMode) || devTypes == null || devTypes.size() <= 0){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, msg:{}, topic:{}, sendMode:{}, devTypes:{}",
					reqId, logFlag, caller, appId, msg, topic, sendMode, devTypes);
			return new Result<Long>(552, reqId, -1L, null, err2reason.get(552));
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, msg:{}, topic:{}, sendMode:{}, devTypes:{}",
				reqId, logFlag, caller, appId, msg, topic, sendMode, devTypes);

		RpcClient<PushManagerStub.Client> ci = null;
		long resReqId = reqId;
		long resMsgId = -1;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				// No pooled client gives a 553 Result whose value is null, not -1L as in
				// asyncSendMsgByUser. Callers unboxing the Long must check for null.
				return new Result<Long>(553, resReqId, resMsgId, null, err2reason.get(553));
			}

			JSONObject joMsg = new JSONObject();
			joMsg.put("sid", msg.getSid());
			joMsg.put("con", msg.getCon());
			joMsg.put("exp", msg.getExp());
			joMsg.put("st", msg.getSt());

			ResLong res = ci.getClient().sendAMsgByUser(reqId, caller, appId, joMsg.toJSONString(), topic, sendMode, devTypes, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			if (jExt != null) {
				// Both the reqid and msgid in the reply's ext override the local defaults. A
				// missing key yields 0 through fastjson's getLongValue.
				resReqId = jExt.getLongValue("reqid");
				resMsgId = jExt.getLongValue("msgid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return new Result<Long>(res.res, resReqId, resMsgId, res.value, err2reason.get(res.res));
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
			return new Result<Long>(553, resReqId, resMsgId, null, err2reason.get(553));
		}
	}

	/**
	 * 向指定用户的连接推送消息
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param msg 消息
	 * @param dstUsers 用户名列表
	 * @param sendMode 发送模式
	 * @param devTypes 设备类型列表
	 * @param ext 扩展信息
	 * @return
	 */
	public Result<List<String>> sendMsgByUser(long reqId, String caller, String appId, Message msg, List<String> dstUsers,int sendMode, List<String> devTypes, String ext){
		// Multi-recipient counterpart of sendAMsgByUser. Bad arguments return a 552 Result. A
		// missing client or any exception returns a 553 Result with a null list. Success carries
		// the server's code, ids and message-id list.
		String logFlag = getClassName() + ".sendMsgByUser";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) || msg == null || dstUsers == null ||
				dstUsers.size() <= 0 || !XpushUtils.SendMode.checkSendMode(sendMode) || devTypes == null || devTypes.size() <= 0){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, msg:{}, dstUsers:{}, sendMode:{}, devTypes:{}",
					reqId, logFlag, caller, appId, msg, dstUsers, sendMode, devTypes);
			return new Result<List<String>>(552, reqId, -1L, null, err2reason.get(552));
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, msg:{}, dstUsers:{}, sendMode:{}, devTypes:{}",
				reqId, logFlag, caller, appId, msg, dstUsers, sendMode, devTypes);

		RpcClient<PushManagerStub.Client> ci = null;
		long resReqId = reqId;
		long resMsgId = -1;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return new Result<List<String>>(553, resReqId, resMsgId, null, err2reason.get(553));
			}

			JSONObject joMsg = new JSONObject();
			joMsg.put("sid", msg.getSid());
			joMsg.put("con", msg.getCon());
			joMsg.put("exp", msg.getExp());
			joMsg.put("st", msg.getSt());

			ResListStr res = ci.getClient().sendMsgByUser(reqId, caller, appId, joMsg.toJSONString(), dstUsers, sendMode, devTypes, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
				resMsgId = jExt.getLongValue("msgid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return new Result<List<String>>(res.res, resReqId, resMsgId, res.value, err2reason.get(res.res));
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
			return new Result<List<String>>(553, resReqId, resMsgId, null, err2reason.get(553));
		}
	}

	/**
	 * 异步向指定用户的连接推送消息
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param msg 消息
	 * @param dstUsers 用户名列表
	 * @param sendMode 发送模式
	 * @param devTypes 设备类型列表
	 * @param ext 扩展信息
	 * @return
	 */
	public Result<Long> asyncSendMsgByUser(long reqId, String caller, String appId, Message msg, Set<String> dstUsers,int sendMode, List<String> devTypes, String ext){
		// Asynchronous send to a Set of users. Only "reqid" is read from ext, so the message id
		// stays -1 even on success. Failure Results put -1L in the value slot.
		String logFlag = getClassName() + ".asyncSendMsgByUser";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) || msg == null || dstUsers == null ||
				dstUsers.size() <= 0 || !XpushUtils.SendMode.checkSendMode(sendMode) || devTypes == null || devTypes.size() <= 0){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, msg:{}, dstUsers:{}, sendMode:{}, devTypes:{}",
					reqId, logFlag, caller, appId, msg, dstUsers, sendMode, devTypes);
			return new Result<Long>(552, reqId, -1L, null, err2reason.get(552));
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, msg:{}, dstUsers:{}, sendMode:{}, devTypes:{}",
				reqId, logFlag, caller, appId, msg, dstUsers, sendMode, devTypes);

		RpcClient<PushManagerStub.Client> ci = null;
		long resReqId = reqId;
		long resMsgId = -1;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return new Result<Long>(553, resReqId, resMsgId, -1L, err2reason.get(553));
			}

			JSONObject joMsg = new JSONObject();
			joMsg.put("sid", msg.getSid());
			joMsg.put("con", msg.getCon());
			joMsg.put("exp", msg.getExp());
			joMsg.put("st", msg.getSt());

			ResLong res = ci.getClient().asyncSendMsgByUser(reqId, caller, appId, joMsg.toJSONString(), dstUsers, sendMode, devTypes, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return new Result<Long>(res.res, resReqId, resMsgId, res.value, err2reason.get(res.res));
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
			return new Result<Long>(553, resReqId, resMsgId, -1L, err2reason.get(553));
		}
	}

	/**
	 * 获取用户缓存的消息列表
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param topic 绑定用户的身份主题
	 * @param devType 设备类型
	 * @param startId 起始消息id（主要用于翻页查询）
	 * @param quantity 一次查询的消息数量
	 * @param ext 扩展信息
	 * @return 消息id列表
	 */
	public Result<List<String>> getMsgByUser(long reqId, String caller, String appId, String topic, String devType, String startId, int quantity, String ext) {
		// Bad arguments give a 552 Result and a missing client a 553 Result. Only TException is
		// caught, so a runtime exception escapes to the caller. startId and quantity are forwarded
		// unchecked.
		String logFlag = getClassName() + ".getMsgByUser";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) || StringUtils.isBlank(topic) ||
				StringUtils.isBlank(devType)) {
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, topic:{}, devType:{}, startId:{}, quantity:{}",
					reqId, logFlag, caller, appId, topic, devType, startId, quantity);
			return new Result<List<String>>(552, reqId, -1L, null, err2reason.get(552));
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, topic:{}, devType:{}, startId:{}, quantity:{}",
				reqId, logFlag, caller, appId, topic, devType, startId, quantity);

		RpcClient<PushManagerStub.Client> ci = null;
		try {
			ci = getServiceClient(reqId);
			if (null == ci) {
				logger.warn("[lid:{}][{}] getServiceClient is null while getMsgByUser(quantity:{}, startId:{}, topic:{})  ",
						reqId, logFlag, quantity, startId, topic);
				return new Result<List<String>>(553, reqId, -1L, null, err2reason.get(553));
			}

			ResListStr res = ci.getClient().getMsgByUser(reqId, caller, appId, topic, devType, startId, quantity, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}
			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			// The success Result carries the caller's reqId, message id -1 and a null reason text.
			// The server's reqid from ext appears only in the log line above.
			return new Result<List<String>>(res.res, reqId, -1L, res.value, null);
		} catch (TException e) {
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}]exception happened while getMsgByUser, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
			return new Result<List<String>>(553, reqId, -1L, null, err2reason.get(553));
		}
	}

	/**
	 * 删除用户消息缓存
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用id
	 * @param topic 绑定用户的身份主题
	 * @param devType 设备类型
	 * @param startId 起始消息id
	 * @param quantity 删除消息的数量
	 * @param ext 扩展信息
	 * @return 实际删除的缓存中消息的数目，如果返回-1说明删除出错
	 */
	public int delMsgByUser(long reqId, String caller, String appId, String topic, String devType, String startId, int quantity, String ext) {
		// Requires non-blank caller, appId, topic and devType. It returns the server's deleted
		// count, or -1 for any local failure.
		String logFlag = getClassName() + ".delMsgByUser";

		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) || StringUtils.isBlank(topic) ||
				StringUtils.isBlank(devType)) {
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, topic:{}, devType:{}, startId:{}, quantity:{}",
					reqId, logFlag, caller, appId, topic, devType, startId, quantity);
			return -1;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, topic:{}, devType:{}, startId:{}, quantity:{}",
				reqId, logFlag, caller, appId, topic, devType, startId, quantity);

		RpcClient<PushManagerStub.Client> ci = null;
		try {
			ci = getServiceClient(reqId);
			if (null == ci) {
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return -1;
			}

			ResInt res = ci.getClient().delMsgByUser(reqId, caller, appId, topic, devType, startId, quantity, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			long resReqId = reqId;
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
			}
			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		} catch (Exception e) {
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}

		return -1;
	}

	/**
	 * 获取所有应用信息
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param page 翻页
	 * @param rows 显示行数
	 * @return
	 */
	public String getAllAppIdInfo(long reqId, String caller, int page, int rows){
		// Only caller is validated. page and rows reach the server unchecked, so zero or negative
		// values are passed as they are.
		String logFlag = getClassName() + ".getAllAppIdInfo";
		if (StringUtils.isBlank(caller)) {
			logger.error("[lid:{}][{}] parameter error! caller:{}, page:{}, rows:{}",
					reqId, logFlag, caller, page, rows);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, page:{}, rows:{}", reqId, logFlag, caller, page, rows);

		RpcClient<PushManagerStub.Client> ci = null;
		try {
			ci = getServiceClient(reqId);
			if (null == ci) {
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return null;
			}

			// The ext argument is sent as null, and the reply's ext is not parsed, so the log
			// below shows the caller's reqId.
			ResStr res = ci.getClient().getAllAppIds(reqId, caller, page, rows,null);

			printResultLogs(reqId, logFlag, res.res, res.value, reqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		} catch (Exception e) {
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}

		return null;
	}

	/**
	 * 应用增加
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appIdInfo AppIdInfo的json数据
	 * @return true或者false
	 */
	public Boolean addAppId(long reqId, String caller, String appIdInfo){
		// Returns a boxed Boolean so that null can stand for a local failure (blank input, no
		// client, exception), separate from a false reply from the server.
		String logFlag = getClassName() + ".addAppId";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appIdInfo)) {
			logger.error("[lid:{}][{}] parameter error! caller:{}, appIdInfo:{}",
					reqId, logFlag, caller, appIdInfo);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, appIdInfo:{}", reqId, logFlag, caller, appIdInfo);

		RpcClient<PushManagerStub.Client> ci = null;
		try {
			ci = getServiceClient(reqId);
			if (null == ci) {
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return null;
			}

			// appIdInfo is sent as given. The fourth argument is fixed to true and the ext
			// argument to null.
			ResBool res = ci.getClient().addAppId(reqId, caller, appIdInfo, true, null);

			printResultLogs(reqId, logFlag, res.res, res.value, reqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		} catch (Exception e) {
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}

		return null;
	}

	/**
	 * 应用删除
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用Id
	 * @return true或者false
	 */
	public Boolean delAppId(long reqId, String caller, String appId){
		// Uses the same null-versus-false convention as addAppId. The stub receives a null ext.
		String logFlag = getClassName() + ".delAppId";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId)) {
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}",
					reqId, logFlag, caller, appId);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}", reqId, logFlag, caller, appId);

		RpcClient<PushManagerStub.Client> ci = null;
		try {
			ci = getServiceClient(reqId);
			if (null == ci) {
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return null;
			}

			ResBool res = ci.getClient().delAppId(reqId, caller, appId, null);

			printResultLogs(reqId, logFlag, res.res, res.value, reqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		} catch (Exception e) {
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}

		return null;
	}

	/**
	 * 设备增加
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param deviceInfo 设备信息
	 * @return true或者false
	 */
	public Boolean addDeviceInfo(long reqId, String caller, String deviceInfo){
		// Uses the same null-versus-false convention as addAppId. deviceInfo is forwarded as
		// given, with a null ext.
		String logFlag = getClassName() + ".addDeviceInfo";
		if (StringUtils.isBlank(caller) || StringUtils.isBlank(deviceInfo)) {
			logger.error("[lid:{}][{}] parameter error! caller:{}, deviceInfo:{}",
					reqId, logFlag, caller, deviceInfo);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, deviceInfo:{}", reqId, logFlag, caller, deviceInfo);

		RpcClient<PushManagerStub.Client> ci = null;
		try {
			ci = getServiceClient(reqId);
			if (null == ci) {
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return null;
			}

			ResBool res = ci.getClient().addDeviceInfo(reqId, caller, deviceInfo,null);

			printResultLogs(reqId, logFlag, res.res, res.value, reqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		} catch (Exception e) {
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}

		return null;
	}

	/**
	 * 获取所有设备信息
	 * @param reqId
	 * @param caller 调用者信息
	 * @return
	 */
	public String getAllDeviceName(long reqId, String caller){
		// Calls the stub's getAllDeviceInfos with a null ext and returns its string. null is
		// returned for a blank caller, no client or any exception.
		String logFlag = getClassName() + ".getAllDeviceName";
		if (StringUtils.isBlank(caller)) {
			logger.error("[lid:{}][{}] parameter error! caller:{}",
					reqId, logFlag, caller);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}", reqId, logFlag, caller);

		RpcClient<PushManagerStub.Client> ci = null;
		try {
			ci = getServiceClient(reqId);
			if (null == ci) {
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return null;
			}

			ResStr res = ci.getClient().getAllDeviceInfos(reqId, caller, null);

			printResultLogs(reqId, logFlag, res.res, res.value, reqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		} catch (Exception e) {
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}

		return null;
	}

	/**
	 * 多平台发送消息
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用Id
	 * @param msg 消息
	 * @param dstUsers 用户名列表
	 * @param sendMode 发送模式
	 * @param devTypes 设备类型列表
	 * @param ext 扩展信息
	 * @return
	 */
	public Result<List<String>> sendMsgByMultiplatform(long reqId, String caller, String appId, Message msg, List<String> dstUsers, int sendMode, List<String> devTypes, String ext){
		// Uses the same validation and Result construction as sendMsgByUser but calls the stub's
		// sendMsgByMultiplatform. Bad arguments give 552, and a missing client or any exception
		// gives 553. Success carries the server's reqid and msgid from ext.
		String logFlag = getClassName() + ".sendMsgByMultiplatform";
		if(StringUtils.isBlank(caller) || StringUtils.isBlank(appId) || msg == null || dstUsers == null
				|| dstUsers.size() <= 0 || !XpushUtils.SendMode.checkSendMode(sendMode) || devTypes == null || devTypes.size() <= 0){
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, msg:{}, dstUsers:{}, sendMode:{}, devTypes:{}",
					reqId, logFlag, caller, appId, msg, dstUsers, sendMode, devTypes);
			return new Result<List<String>>(552, reqId, -1L, null, err2reason.get(552));
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, msg:{}, dstUsers:{}, sendMode:{}, devTypes:{}",
				reqId, logFlag, caller, appId, msg, dstUsers, sendMode, devTypes);

		RpcClient<PushManagerStub.Client> ci = null;
		long resReqId = reqId;
		long resMsgId = -1;
		try{
			ci = getServiceClient(reqId);
			if(null == ci){
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return new Result<List<String>>(553, resReqId, resMsgId, null, err2reason.get(553));
			}

			JSONObject joMsg = new JSONObject();
			joMsg.put("sid", msg.getSid());
			joMsg.put("con", msg.getCon());
			joMsg.put("exp", msg.getExp());
			joMsg.put("st", msg.getSt());

			ResListStr res = ci.getClient().sendMsgByMultiplatform(reqId, caller, appId, joMsg.toJSONString(), dstUsers, sendMode, devTypes, ext);

			JSONObject jExt = XpushUtils.str2Json(reqId, res.ext);
			if (jExt != null) {
				resReqId = jExt.getLongValue("reqid");
				resMsgId = jExt.getLongValue("msgid");
			}

			printResultLogs(reqId, logFlag, res.res, res.value, resReqId);

			rpcstubpool.returnResource(reqId, ci);
			return new Result<List<String>>(res.res, resReqId, resMsgId, res.value, err2reason.get(res.res));
		}catch(Exception e){
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
			return new Result<List<String>>(553, resReqId, resMsgId, null, err2reason.get(553));
		}
	}

	/**
	 * 批量查询在线状态
	 * @param reqId
	 * @param caller 调用者标识符
	 * @param appId 应用Id
	 * @param dstUsers 用户列表
	 * @param ext 扩展信息
	 * @return 用户列表的在线相应状态
	 */
	public List<String> getBatchOnlineStatus(long reqId, String caller, String appId, List<String> dstUsers, String ext) {
		// Returns the server's list of statuses, or null for blank caller or appId, a null or
		// empty dstUsers, no client, or any exception.
		String logFlag = getClassName() + ".getBatchOnlineStatus";

		if (StringUtils.isBlank(caller) || StringUtils.isBlank(appId) || dstUsers == null || dstUsers.size() <= 0) {
			logger.error("[lid:{}][{}] parameter error! caller:{}, appId:{}, dstUsers:{}",
					reqId, logFlag, caller, appId, dstUsers);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, appId:{}, dstUsers:{}", reqId, logFlag, caller, appId, dstUsers);

		RpcClient<PushManagerStub.Client> ci = null;
		try {
			ci = getServiceClient(reqId);
			if (null == ci) {
				logger.warn("[lid:{}][{}] cann't get xpush rpc client", reqId, logFlag);
				return null;
			}

			ResListStr res = ci.getClient().getBatchOnlineStatus(reqId, caller, appId, dstUsers, ext);

			// The reply's ext is not parsed here, so the logged reqid is the caller's own.
			printResultLogs(reqId, logFlag, res.res, res.value, reqId);

			rpcstubpool.returnResource(reqId, ci);
			return res.value;
		} catch (Exception e) {
			rpcstubpool.returnBrokenResource(reqId, ci);
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}

		return null;
	}

	/**
	 * Picks the log level from the result code. 200 is logged only at debug, 551 at info, and 554
	 * at warn as "network busy". Every other code is logged at warn as "failure", including 201,
	 * which the reason table calls partial success. int and long reply values are passed in and
	 * widened to long.
	 */
	private void printResultLogs(long reqId, String logFlag, long res, Object value, long resReqId) {
		if (res == 200L){
			logger.debug("[lid:{}][{}] sucess! result:{}, value:{}, reqid:{}", reqId, logFlag, res, value, resReqId);
		}else if(res == 551L){
			logger.info("[lid:{}][{}] no content! result:{}, value:{}, reqid:{}", reqId, logFlag, res, value, resReqId);
		}else if(res == 554L){
			logger.warn("[lid:{}][{}] network busy! result:{}, value:{}, reqid:{}", reqId, logFlag, res, value, resReqId);
		}else{
			logger.warn("[lid:{}][{}] failure! result:{}, value:{}, reqid:{}", reqId, logFlag, res, value, resReqId);
		}
	}

	/**
	 * Destroys the pool and clears the field, so a second call returns at once. If destroy throws,
	 * the error is logged, the field keeps the pool, and a later call tries to destroy it again.
	 * After a successful shutDown, init must run again before any request.
	 */
	public void shutDown(long reqId){
		String logFlag = getClassName() + ".shutDown";
		if(rpcstubpool == null){
			return;
		}

		try{
			rpcstubpool.destroy(reqId);
			rpcstubpool = null;
		}catch(Exception e){
			logger.error("[lid:{}][{}]exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
		}
	}
}
