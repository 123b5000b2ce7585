/*
 * Wraps a contact RPC client so the rest of the service can look up an account's company code,
 * check friend relations and list contacts. init reads the host and port from configuration,
 * checks them, and builds and starts the client; contactClient is assigned only there, so init
 * must run before any query. Each query passes this service's own name from Starter.getMyName() as
 * the caller, logs the request and result, and returns what the client gives back.
 */
package com.ralvalor.atp.uis.resource.manager;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.starter.Starter;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.contactclient.start.ContactRpcClient;
import com.ralvalor.contactclient.start.Result;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactService {

	private static Logger logger = LoggerFactory.getLogger(ContactService.class);

	private String getClassName() {
		return "ContactService";
	}

	private boolean isWorking = false;
	private String contactHost;
	private int contactPort;

	private ContactRpcClient contactClient;

	public boolean init(long logIndex, Config cfg) {
		final String logFlag = getClassName() + ".init";
		logger.info("[lid:{}][{}]  {} is initialized !", logIndex, logFlag, getClassName());

		// Repeated calls after a successful init return at once, so the client is built only once.
		if (isWorking) {
			return true;
		}

		isWorking = false;

		// 初始化配置
		contactHost = cfg.getString("contact.server.host");
		if (!CommonUtils.strIsValid(contactHost)) {
			logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "ticket.server.host",
					contactHost);
			return false;
		}
		contactPort = cfg.getInt("contact.server.port");
		if (!CommonUtils.portIsValid(contactPort)) {
			logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "ticket.server.port",
					contactPort);
			return false;
		}

		// A failed client init leaves isWorking false, so a later init call builds a fresh client.
		contactClient = new ContactRpcClient(contactHost, contactPort);
		if (!contactClient.init(logIndex)) {
			logger.error("[lid:{}][{}] {} client initialized fail! host:{}, port:{}", logIndex, logFlag,
					"ContactClient", contactHost, contactPort);
			return false;
		}

		logger.info("[lid:{}][{}]  {} is initialized success!", logIndex, logFlag, "ContactOperator");
		isWorking = true;

		return true;
	}

	/**
	 * 功能： 查询单位编号
	 * 
	 * @param logIndex
	 * @param account
	 *            用户唯一账号
	 * @return 单位编号
	 */
	public String getCompanyCode(long logIndex, String account) {
		final String logFlag = getClassName() + ".getCompanyCode";
		logger.info("[lid:{}][{}] account:{}", logIndex, logFlag, account);
		Result<String> result = contactClient.getEcCodeByAccount(logIndex, Starter.getMyName(), account);
		logger.info("[lid:{}][{}] result : {}", logIndex, logFlag, result.toString());
		// The client's generic value is cast to String, so the call returns whatever the server
		// gave for this account.
		return (String) result.getValue();
	}

	/**
	 * 功 能：判断srcAccount与accounts中的账号是否为好友
	 * 
	 * @param logIndex
	 * @param srcAccount
	 * @param accounts
	 *            与srcAccount用户相关的账号列表
	 * @return 与srcAccount为好友的相关账号列表
	 */
	public List<String> checkFriends(long logIndex, String srcAccount, List<String> accounts) {
		final String logFlag = getClassName() + ".checkFriends";
		logger.info("[lid:{}][{}] account : {}", logIndex, logFlag, srcAccount);
		// The client does the comparison remotely. The list it returns holds the given accounts
		// that are friends of srcAccount, and it is passed back unchanged.
		List<String> result = contactClient.checkFriends(logIndex, Starter.getMyName(), srcAccount, accounts);
		logger.info("[lid:{}][{}] result : {}", logIndex, logFlag, result);
		return result;
	}

	public Result<Set> getAllContacts(long logIndex, String account) {
		final String logFlag = getClassName() + ".getAllContacts";
		logger.info("[lid:{}][{}] account : {}", logIndex, logFlag, account);
		Result<Set> res = contactClient.getAllContacts(logIndex, Starter.getMyName(), account);
		// Logged at debug level, not info like the other results, because the whole contact set
		// can be large.
		logger.debug("[lid:{}][{}] result : {}", logIndex, logFlag, res.getValue());
		return res;
	}

	/**
	 * 功 能：判断 fromAccount 与 toAccount是否是好友
	 * @param logIndex
	 * @param fromAccount
	 * @param toAccount
	 * @return true is friend;
	 */
	public boolean isFriends(long logIndex, String fromAccount, String toAccount) {
		final String logFlag = getClassName() + ".checkFriends";
		logger.info("[lid:{}][{}] fromAccount:{}, toAccount:{}", logIndex, logFlag, fromAccount, toAccount);
		// Both accounts are sent to the client in the order given: fromAccount first, then
		// toAccount.
		boolean flag = contactClient.isFriend(logIndex, Starter.getMyName(), fromAccount, toAccount);
		logger.info("[lid:{}][{}] result:{}", logIndex, logFlag, flag);
		return flag;
	}

}
