package com.ralvalor.contactclient.start;

import com.ralvalor.contactclient.common.ReturnValues;
import com.ralvalor.contactclient.common.Utils;
import com.ralvalor.contactclient.rpcstubpool.RpcClientFactory;
import com.ralvalor.contactclient.thrift.ContactStub;
import com.ralvalor.thrift.datatype.ResBool;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResStr;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pooled client of the contact service. Every call checks its parameters, borrows a stub, calls
 * the server and hands the stub back: with returnObject after a reply, invalidated after a
 * TException so a failed connection is never reused.
 */
public class ContactRpcClient {

	private static Logger logger = LoggerFactory.getLogger(ContactRpcClient.class);

	/**
	 * Prefix of every log flag in this class.
	 */
	private String getClassName() {
		return "ContactRpcClient";
	}

	private GenericObjectPool<ContactStub.Client> rpcstubpool = null;

	/**
	 * Socket timeout in ms for each stub's connect and reads.
	 */
	private int timeout = 2000;

	private String sHost;
	private int sPort;

	public ContactRpcClient(String serverHost, int serverPort) {
		this.sHost = serverHost;
		this.sPort = serverPort;
	}

	/**
	 * Builds the pool: at most 100 stubs, a borrow waits up to 3000 ms, each stub is checked with
	 * echo when borrowed. Nothing connects here, so a server that is down shows at the first call.
	 */
	public boolean init(long logIndex) {
		String logFlag = getClassName() + ".init";
		logger.info("[lid:{}][{}] serverHost:{} serverPort:{}", logIndex, logFlag, sHost, sPort);

		GenericObjectPoolConfig<ContactStub.Client> config = new GenericObjectPoolConfig<>();
		config.setMaxTotal(100);
		// Max idle equals max total, so returned stubs stay open rather than being closed.
		config.setMaxIdle(100);
		// When all 100 stubs are borrowed, a borrow waits up to 3000 ms and then fails, which
		// callers report as INNER_ERROR, null or false.
		config.setMaxWait(Duration.ofMillis(3000));
		// This costs one echo round trip per borrow, but a stale connection is replaced before it
		// is used.
		config.setTestOnBorrow(true);
		// init must run before any call, because rpcstubpool is null until then.
		rpcstubpool = new GenericObjectPool<>(new RpcClientFactory(sHost, sPort, timeout), config);
		return true;
	}

	/**
	 * @return a stub from the pool, or null if none could be had
	 */
	private ContactStub.Client getServiceClient(long logIndex, String logFlag) {
		try {
			// Throws on a wait timeout, or when a new stub cannot connect or fails the echo.
			return rpcstubpool.borrowObject();
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] cann't get contact rpc client, detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
			return null;
		}
	}

	private void returnBrokenResource(long logIndex, String logFlag, ContactStub.Client ci, TException e) {
		logger.warn("[lid:{}][{}] exception happened, detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
		try {
			// Destroys the stub, which closes its socket, and frees its slot in the pool.
			rpcstubpool.invalidateObject(ci);
		} catch (Exception ex) {
			logger.warn("[lid:{}][{}] exception happened, detail:\n{}", logIndex, logFlag, Utils.getStackTrace(ex));
		}
	}

	/**
	 * 查询账号的单位编号
	 * @return the code as value (null when the account is in no company); errcode is the server's
	 *         result, or PARAMETER_ERROR / INNER_ERROR when the call was not made or failed
	 */
	public Result<String> getEcCodeByAccount(long logIndex, String caller, String account) {
		String logFlag = getClassName() + ".getEcCodeByAccount";
		// Blank values count as missing, and the server is not called.
		if (!Utils.checkString(caller) || !Utils.checkString(account)) {
			logger.error("[lid:{}][{}] parameter error! caller:{}, account:{}", logIndex, logFlag, caller, account);
			return new Result<String>(ReturnValues.PARAMETER_ERROR, null);
		}
		logger.info("[lid:{}][{}] caller:{}, account:{}", logIndex, logFlag, caller, account);

		ContactStub.Client ci = getServiceClient(logIndex, logFlag);
		if (null == ci) {
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}
		try {
			ResStr res = ci.getEcCodeByAccount(logIndex, caller, account, null);
			logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			// The server replied, so the connection is still usable. It goes back to the pool even
			// when res is not SUCCESS.
			rpcstubpool.returnObject(ci);
			// A non-SUCCESS code from the server is passed through as errcode.
			return new Result<String>(res.res, res.value);
		} catch (TException e) {
			returnBrokenResource(logIndex, logFlag, ci, e);
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}
	}

	/**
	 * 判断srcAccount与accounts中的账号是否为好友
	 * @return the accounts that are friends of srcAccount, or null on any failure
	 */
	public List<String> checkFriends(long logIndex, String caller, String srcAccount, List<String> accounts) {
		String logFlag = getClassName() + ".checkFriends";
		// An empty list is rejected too.
		if (!Utils.checkString(caller) || !Utils.checkString(srcAccount) || !Utils.checkCollection(accounts)) {
			logger.error("[lid:{}][{}] parameter error! caller:{}, srcAccount:{}, accounts:{}", logIndex, logFlag, caller, srcAccount, accounts);
			return null;
		}
		logger.info("[lid:{}][{}] caller:{}, srcAccount:{}, accounts:{}", logIndex, logFlag, caller, srcAccount, accounts);

		ContactStub.Client ci = getServiceClient(logIndex, logFlag);
		if (null == ci) {
			return null;
		}
		try {
			ResListStr res = ci.checkFriends(logIndex, caller, srcAccount, accounts, null);
			logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			rpcstubpool.returnObject(ci);
			// Any non-SUCCESS reply becomes null, the same as a local failure.
			return res.res == ReturnValues.SUCCESS ? res.value : null;
		} catch (TException e) {
			returnBrokenResource(logIndex, logFlag, ci, e);
			return null;
		}
	}

	/**
	 * 查询账号的所有联系人
	 * @return the contact accounts as value (a Set of String, null on failure) and the errcode
	 */
	@SuppressWarnings("rawtypes")
	public Result<Set> getAllContacts(long logIndex, String caller, String account) {
		String logFlag = getClassName() + ".getAllContacts";
		if (!Utils.checkString(caller) || !Utils.checkString(account)) {
			logger.error("[lid:{}][{}] parameter error! caller:{}, account:{}", logIndex, logFlag, caller, account);
			return new Result<Set>(ReturnValues.PARAMETER_ERROR, null);
		}
		logger.info("[lid:{}][{}] caller:{}, account:{}", logIndex, logFlag, caller, account);

		ContactStub.Client ci = getServiceClient(logIndex, logFlag);
		if (null == ci) {
			return new Result<Set>(ReturnValues.INNER_ERROR, null);
		}
		try {
			ResListStr res = ci.getAllContacts(logIndex, caller, account, null);
			logger.debug("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			rpcstubpool.returnObject(ci);
			// The copy drops duplicates and order; a null list stays null.
			return new Result<Set>(res.res, res.value == null ? null : new HashSet<String>(res.value));
		} catch (TException e) {
			returnBrokenResource(logIndex, logFlag, ci, e);
			return new Result<Set>(ReturnValues.INNER_ERROR, null);
		}
	}

	/**
	 * 判断 fromAccount 与 toAccount是否是好友
	 * @return true only when the server answers that they are; false on any failure
	 */
	public boolean isFriend(long logIndex, String caller, String fromAccount, String toAccount) {
		String logFlag = getClassName() + ".isFriend";
		if (!Utils.checkString(caller) || !Utils.checkString(fromAccount) || !Utils.checkString(toAccount)) {
			logger.error("[lid:{}][{}] parameter error! caller:{}, fromAccount:{}, toAccount:{}", logIndex, logFlag, caller, fromAccount, toAccount);
			return false;
		}
		logger.info("[lid:{}][{}] caller:{}, fromAccount:{}, toAccount:{}", logIndex, logFlag, caller, fromAccount, toAccount);

		ContactStub.Client ci = getServiceClient(logIndex, logFlag);
		if (null == ci) {
			return false;
		}
		try {
			ResBool res = ci.isFriend(logIndex, caller, fromAccount, toAccount, null);
			logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			rpcstubpool.returnObject(ci);
			// value counts only when res is SUCCESS.
			return res.res == ReturnValues.SUCCESS && res.value;
		} catch (TException e) {
			returnBrokenResource(logIndex, logFlag, ci, e);
			return false;
		}
	}
}
