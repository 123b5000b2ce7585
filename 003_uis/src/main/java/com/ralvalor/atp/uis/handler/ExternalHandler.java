/*
 * Answers RPC requests about accounts, devices, online sessions and third-party accounts, and
 * returns each result in a thrift response object whose result code is SUCCESS unless a step
 * fails. init must run first: it reads the push-message settings and creates the DAO, and every
 * later method relies on those fields and on the ResourceManageCenter it stores. Online lookups
 * resolve accounts to tickets and then to login caches. When no ticket is found, they fall back to
 * push tokens stored per account. Destructive operations change the database and the caches, and
 * then send push messages to destinations built as a push token plus the configured topic frame.
 */
package com.ralvalor.atp.uis.handler;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountInf;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.AssetInf;
import com.ralvalor.atp.uis.basic.pojo.DeviceCacheBean;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.Paging;
import com.ralvalor.atp.uis.basic.pojo.SearchDatas;
import com.ralvalor.atp.uis.basic.req.pojo.RegisterReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.dao.IAccExtOperation;
import com.ralvalor.atp.uis.dao.impl.AccExtImpl;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.thrift.datatype.Account;
import com.ralvalor.thrift.datatype.RegResult;
import com.ralvalor.thrift.datatype.ResBool;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResLongListStr;
import com.ralvalor.thrift.datatype.ResMapStrList;
import com.ralvalor.thrift.datatype.ResMapStrStr;
import com.ralvalor.thrift.datatype.ResRegisterResult;
import com.ralvalor.thrift.datatype.ResStr;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(LoginHandler.class);

	/** 是否已经初始化 */
	private boolean isWorking = false;
	
	/** 资源管理中心 */
	private ResourceManageCenter rmc;
	
	/**
	 * Created in init; methods that query the account, asset, device or third-party tables use it,
	 * so calling them before a successful init hits a null reference.
	 */
	private IAccExtOperation accExternDao = null;

	/** 推推送的消息标识-解绑设备的消息 */
	private String PN_MSG_UN_BIND_DEVICE;
	
	/** 推推送的消息标识-切换推watermark的消息 */
	private String PN_MSG_WATERMARK_SWITCH;

	/** 用户topic框架 */
	private String PN_TOPIC_FRAME;
	
	/** 推推送的消息标识-强制下线的消息 */
	private String PN_MSG_FORCE_LOGOUT;
	
	/**
	 * Read from the setting "pm.server.new". Only the value "2" (case ignored) turns on the extra
	 * per-user pushes in relieveDevice and modifySwitchStatus.
	 */
	private String PN_VERSION;
    /**
     * Used only by importThirdPartyAccount, so concurrent imports on this handler run one after
     * another.
     */
    private final Lock lock = new ReentrantLock();
	
	 /**
	  * Gives the prefix for each method's log flag, in the form "ExternalHandler.methodName".
	  */
	 private String getClassName() {
	        return "ExternalHandler";
	    }

	/**
	 * 初始化
	 * @param logIndex
	 * @param cfg
	 * @param rmc
	 * @return
	 */
	public boolean init(long logIndex, Config cfg, ResourceManageCenter rmc) {
		// Each required key is checked in turn, and the method returns false at the first blank
		// value, leaving later fields unset and isWorking false. rmc is assigned before any check,
		// so it stays set even when init fails.
		String logFlag = getClassName() + ".init";

		this.rmc = rmc;

		PN_MSG_UN_BIND_DEVICE = cfg.getString("pn.msg.unbind.device");
		if (StringUtils.isBlank(PN_MSG_UN_BIND_DEVICE)) {
			logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pn.msg.unbind.device", PN_MSG_UN_BIND_DEVICE);
			return false;
		}
		
		PN_TOPIC_FRAME = cfg.getString("pn.topic.frame");
		if (StringUtils.isBlank(PN_TOPIC_FRAME)) {
			logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pn.topic.frame", PN_TOPIC_FRAME);
			return false;
		}
		
		PN_MSG_FORCE_LOGOUT = cfg.getString("pn.msg.force.logout");
		if (StringUtils.isBlank(PN_MSG_FORCE_LOGOUT)) {
			logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pn.msg.force.logout", PN_MSG_FORCE_LOGOUT);
			return false;
		}

		PN_MSG_WATERMARK_SWITCH = cfg.getString("pn.msg.watermark.switch");
		if (StringUtils.isBlank(PN_MSG_WATERMARK_SWITCH)) {
			logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pn.msg.watermark.switch", PN_MSG_WATERMARK_SWITCH);
			return false;
		}
		
		// Every push destination in this class is a push token concatenated with PN_TOPIC_FRAME,
		// so a blank frame would not be caught later.
		PN_VERSION = cfg.getString("pm.server.new");
		if (StringUtils.isBlank(PN_VERSION)) {
			logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pm.server.new", PN_VERSION);
			return false;
		}
		
		this.accExternDao = new AccExtImpl();

		// Set last, so a true return means all five settings are non-blank and the DAO exists.
		isWorking = true;

		return true;
	}
	
	/**
	 * Returns push tokens for the accounts that have tickets, taken from each ticket's login
	 * cache. An empty or null account list gives SUCCESS with an empty list.
	 */
	public ResListStr queryOnlinePnToken(long logIndex, String caller, List<String> accounts, String topic) {
		String logFlag = getClassName() + ".queryOnlinePnToken";
		ResListStr res = new ResListStr(RPCReturnValues.SUCCESS, null, null);
		List<String> pnTokens = new ArrayList<>();
		
		// With a non-blank topic, each token gets "/" plus the topic, so token "abc" with topic
		// "t" becomes "abc/t".
		if (!CollectionUtils.isEmpty(accounts)) {
		
			List<String> tickets = rmc.getTicketOperator().getTicketsByAccountBatch(logIndex, accounts);
			// When no account has a ticket, the tokens stored per account are returned as they
			// are, without the topic suffix.
			if(CollectionUtils.isEmpty(tickets)){
				res.value = queryThirdPnToken(logIndex, caller, accounts);
				logger.info("[lid:{}][{}]<< caller: {} queryThirdOnlineDeviced: result={} ", logIndex, logFlag, caller,res);
				return res;
			}
			logger.debug("[lid:{}][{}] tickets size:{}", logIndex, logFlag, tickets.size());
			Map<String,LoginCacheBean> map = rmc.getTicketOperator().getBatchTicket(logIndex, caller, tickets);
			
			for (Map.Entry<String,LoginCacheBean> ticket: map.entrySet()) {
				logger.debug("[lid:{}][{}]ticket: {}, loginCache: {}", logIndex, logFlag, ticket.getKey(), ticket.getValue());
				LoginCacheBean loginCache = ticket.getValue();
				// Caches that are missing or have a blank push token are skipped, so the list can
				// be shorter than the ticket count.
				if ( null != loginCache && StringUtils.isNotBlank(loginCache.getPnToken())) {
					if (StringUtils.isNotBlank(topic)) {
						pnTokens.add(loginCache.getPnToken() + "/" + topic);
					} else {
						pnTokens.add(loginCache.getPnToken());
					}
				}
			}
			
		}
		res.setValue(pnTokens);
		logger.debug("[lid:{}][{}] getOnlinePnTokensed: pnTokens={} ", logIndex, logFlag, pnTokens);
		return res;
	}
	
	/**
	 * accounts must not be null, because its size sizes the map before the emptiness check. The
	 * result maps each account to a list of JSON strings that describe its logged-in devices.
	 */
	public ResMapStrList queryOnlineDevice(long logIndex, String caller, List<String> accounts) {
		String logFlag = getClassName() + ".queryOnlineDevice";
		Map<String, List<String>> value = new HashMap<String, List<String>>(accounts.size());
		ResMapStrList res = new ResMapStrList(RPCReturnValues.SUCCESS, value, null);
		logger.debug("[lid:{}][{}] accounts length:{} accounts:{}", logIndex, logFlag, accounts.size(), accounts);
		if (!CollectionUtils.isEmpty(accounts)) {
			List<String> tickets = rmc.getTicketOperator().getTicketsByAccountBatch(logIndex, accounts);
			if(CollectionUtils.isEmpty(tickets)){
				// The fallback builds its map from stored push tokens instead of login caches, so
				// its JSON entries carry the stored map's key and value under clientType and
				// cardNo.
				res.value = getPntoken(logIndex,caller,accounts);
				logger.info("[lid:{}][{}]<< caller: {} queryThirdOnlineDeviced: result={} ", logIndex, logFlag, caller, res);
				return res;
			}
			logger.debug("[lid:{}][{}] tickets size={}", logIndex, logFlag, tickets.size());
			Map<String,LoginCacheBean> map = rmc.getTicketOperator().getBatchTicket(logIndex, caller,tickets);
			for (Map.Entry<String,LoginCacheBean> ticket: map.entrySet()) {
				logger.debug("[lid:{}][{}]ticket: {}, loginCache: {}", logIndex, logFlag, ticket.getKey(), ticket.getValue());
				 LoginCacheBean loginCache = ticket.getValue();
				// Only caches with a card number count. The account key comes from the cache
				// itself, not from the request list.
				if (null != loginCache && !StringUtils.isEmpty(loginCache.getCardNo())) {
					List<String> devices = res.getValue().get(loginCache.getAccount());
					logger.debug("[lid:{}][{}] ticket:{}, loginCache:{}", logIndex, logFlag, ticket, loginCache);
					// The device list is created on the first cache for an account, so several
					// tickets of one account add to the same list.
					if(null == devices){
						devices = new ArrayList<>();
						res.getValue().put(loginCache.getAccount(), devices);
					}
					JSONObject info = new JSONObject();
					info.put("cardNo", loginCache.getCardNo());
					info.put("clientType", loginCache.getClientType());
					devices.add(info.toJSONString());
				}

			}
		}

		logger.debug("[lid:{}][{}]<< caller: {} queryOnlineDevice: result={} ", logIndex, logFlag, caller, res);
		return res;
	}
	
	/**
	 * Returns one flat list of card numbers for all the given accounts, without grouping them by
	 * account. A card seen under several tickets appears once for each ticket.
	 */
	public ResListStr queryOnlineDevicesForGroup(long logIndex, String caller, List<String> accounts) {
		String logFlag = getClassName() + ".queryOnlineDevicesForGroup";
		ResListStr res = new ResListStr(RPCReturnValues.SUCCESS, null, null);
		logger.debug("[lid:{}][{}]accounts length:{} accounts:{}", logIndex, logFlag, accounts.size(), accounts);
		
		// The timer is stopped just before the final log, so it covers the ticket lookups and the
		// building of the list.
		MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(ExternalHandler.class,"queryOnlineDevicesForGroup");
		
		if (!CollectionUtils.isEmpty(accounts)) {
			List<String> tickets = rmc.getTicketOperator().getTicketsByAccountBatch(logIndex, accounts);
			List<String> devices = new ArrayList<>();
			if(CollectionUtils.isEmpty(tickets)){
				// With no tickets, the value is the list of stored push tokens, not card numbers,
				// so callers of this path get the same kind of data as queryOnlinePnToken.
				res.value = queryThirdPnToken(logIndex, caller, accounts);
				logger.info("[lid:{}][{}]<< caller: {} queryThirdOnlineDevicedForGroup: result={} ", logIndex, logFlag, caller, res);
				return res;
			}
				
			Map<String,LoginCacheBean> map = rmc.getTicketOperator().getBatchTicket(logIndex, caller, tickets);
			for (Map.Entry<String,LoginCacheBean> ticket: map.entrySet()) {
				logger.debug("[lid:{}][{}]ticket: {}, loginCache: {}", logIndex, logFlag, ticket.getKey(), ticket.getValue());
				LoginCacheBean loginCache = ticket.getValue();
				if (null != loginCache && !StringUtils.isEmpty(loginCache.getCardNo())) {
					devices.add(loginCache.getCardNo());
				}
			}
			res.setValue(devices);
		}
		mTimer.stop();
		logger.debug("[lid:{}][{}]caller: {} queryOnlineDevicesForGroup: result={} ", logIndex, logFlag, caller, res);
		return res;
	}
	
	/**
	 * Returns the accounts that the device operator reports as missing. An empty or null list
	 * throws IllegalArgumentException instead of returning a result code.
	 */
	public ResListStr checkAccountExist(long logIndex, List<String> accounts ) {
		String logFlag = getClassName() + ".checkAccountExist";
		ResListStr res = new ResListStr(RPCReturnValues.SUCCESS, null, null);
		if (CollectionUtils.isEmpty(accounts)) {
			throw new IllegalArgumentException("帐号列表为空");
		}
		
		List<String> unExistAccounts = new ArrayList<String>();
		
		for(String account : accounts){
			// Blank entries are skipped, so they are never reported as missing.
			if(StringUtils.isNotBlank(account) && (!rmc.getAccountDeviceInfoOperator().checkAccountExist(logIndex, account))){
				unExistAccounts.add(account);
			}
		}
		
		logger.info("[lid:{}][{}] checkAccountExist: unExistAccounts={} ", logIndex, logFlag, unExistAccounts);
		res.setValue(unExistAccounts);
		
		return res;
	}
	
	/**
	 * Removes the binding between an account and a card. It returns 801 when the account can't be
	 * resolved, and 802 when the relation doesn't exist or the device has no info.
	 */
	public ResBool relieveDevice(long logIndex,String account,String cardno,String sysId) {
		String logFlag = getClassName() + ".relieveDevice";
		ResBool res = new ResBool(RPCReturnValues.SUCCESS, true, null);
		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, account);
		if (accountInfo == null) {
			logger.error("[lid:{}][{}] Cann't get any information with account:{}", logIndex, logFlag, account);
			return new ResBool(801, false, null);
		}
		// The relation is checked with the resolved account from accountInfo, not with the raw
		// input, because the input is resolved by getAccountInfoByRegex.
		if (rmc.getAccountDeviceInfoOperator().checkAccountDeviceRelation(logIndex, accountInfo.getAccount(), cardno)) {
			DeviceCacheBean device = rmc.getAccountDeviceInfoOperator().getDeviceInfo(logIndex, cardno);
			if (null == device) {
				logger.error("[lid:{}][{}] account device not relation:{}", logIndex, logFlag, account);
				return new ResBool(802, false, null);
			}
			// Records whether the unbinding itself finished. An exception before it returns
			// INNER_ERROR, while an exception during the ticket cleanup or the push is only
			// logged, and the call still reports success.
			boolean relieved = false;
			try {
				// 删除账号与设备的关系数据与解绑缓存
				rmc.getAccountDeviceInfoOperator().relieveDevice(logIndex, accountInfo.getAccount(), device);
				relieved = true;
				Set<String> tickets = rmc.getTicketOperator().getCachedTicketsByAccount(logIndex, accountInfo.getAccount());
				logger.info("[lid:{}][{}]ticket size:{}",logIndex,logFlag,tickets.size());
				if(!CollectionUtils.isEmpty(tickets)){
				   	// Finds, among the account's cached tickets, the login on this card. Only that
				   	// client type's cached ticket is deleted, and only that login is notified.
				   	LoginCacheBean cache = rmc.getTicketOperator().getLoginInfoByTickets(logIndex, tickets, cardno);
				   	logger.info("[lid:{}][{}]Account:{}, ticket:{}, cache:{}",logIndex,logFlag,accountInfo.getAccount(),tickets,cache);
				   	if (null != cache) {
				   		rmc.getTicketOperator().delCachedTicketByClientType(logIndex, accountInfo.getAccount(), cache.getClientType(), cache.getPnToken());
				   		String pnToken = cache.getPnToken();
				   		// 发送通知消息
						LoginCacheBean newCache = bulidLoginCacheBean(accountInfo.getAccount(), cardno,sysId);
						newCache.setClientType(cache.getClientType());
						rmc.getAccountDeviceInfoOperator().saveDeviceRelieveMsg(logIndex, newCache);
						List<String> dstUsers = new ArrayList<String>();
						// The push goes to the removed login's token plus the topic frame, so only
						// the client on the unbound device receives it.
						dstUsers.add(pnToken + PN_TOPIC_FRAME);
						rmc.getXpushClient().sendMsg(logIndex, PN_MSG_UN_BIND_DEVICE, true, dstUsers);
						   // With push version "2", the message is also saved with the card
						   // number, and is sent per user to the converted client type in addition
						   // to the token-based send.
						   if(PN_VERSION.equalsIgnoreCase("2")){
							     rmc.getAccountDeviceInfoOperator().saveDeviceRelieveMsg(logIndex, newCache,cardno);
							     List<String> devType = new ArrayList<String>();
							     devType.add(rmc.getXpushClient().clientTypeChange(newCache.getClientType()));
							     rmc.getXpushClient().sendAMsgByUser(logIndex, newCache.getAccount(), PN_MSG_UN_BIND_DEVICE, true, devType, PN_TOPIC_FRAME);
								}
						logger.info("lid:{}][{}]RPC relieveDevicing: notify has been sent, topic={}", logIndex, logFlag, pnToken + PN_TOPIC_FRAME);
					}
				}
			}	catch (Exception e) {
					if (!relieved) {
						logger.error("[lid:{}][{}] relieveDevice exception: {}", logIndex, logFlag, BasicException.getStackTrace(e));
						return new ResBool(RPCReturnValues.INNER_ERROR, false, null);
					}
					logger.error("[lid:{}][{}] 解除设备成功，发送设备解绑消息时异常: {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
			logger.info("[lid:{}][{}]relieveDeviced Request processing complete ", logIndex, logFlag);
            return res;
		}
		logger.warn("[lid:{}][{}]relieveDeviced: account device not relation", logIndex, logFlag);
		return new ResBool(802, false, null);
	}

	/**
	 * 数字帐号注册
	 * @param logIndex
	 * @param caller
	 * @param accounts
	 * @return
	 * @throws SQLException 
	 */
	public ResRegisterResult registerAccounts(long logIndex, String caller, List<Account> accounts) throws SQLException {
        String logFlag = getClassName() + ".registerAccounts";
        // One timestamp is taken for the whole batch, so every account saved in this call gets the
        // same time.
        long time = System.currentTimeMillis();
    	List<RegResult> result = new ArrayList<RegResult>();
        for (Account item : accounts) {
        	
        	 	if(item == null || StringUtils.isBlank(item.getPasswd()) || StringUtils.isBlank(item.getIdentify())){
        	 		continue;
        	 	}
        		String platform = item.getPlatform();
            	String account;
            	// A blank account asks the generator for a temporary one. If confirming that
            	// account fails, the entry is skipped and no result is added.
            	if (StringUtils.isBlank(item.getAccount())) {
					account = rmc.getAccountGenerator().getNormalTempAccount(logIndex, caller);
					if (StringUtils.isNotBlank(account)) {
						boolean confirmRes = rmc.getAccountGenerator().confirmNormalTempAccount(logIndex, account);
						if (!confirmRes) {
							continue;
						}
					}
				} else {
					account = item.getAccount();
				}
            	
				   RegisterReq req = new RegisterReq();
				   req.setPasswd(item.getPasswd());
				   req.setNickName(item.getNickName());
				   // A blank platform defaults to "1".
				   req.setPlatform(StringUtils.isBlank(platform)?"1":platform);
				   rmc.getAccountDeviceInfoOperator().saveAccount(logIndex, account, req, AccountStatus.REGISTER, time);
				   
				   RegResult resp = new RegResult();
				   resp.setIdentify(item.getIdentify());
				   resp.setAccount(account);
				   result.add(resp);
        }
        ResRegisterResult res = new ResRegisterResult(RPCReturnValues.SUCCESS, result, null);
        logger.info("[lid:{}][{}]registerAccountsed: result={} ", logIndex, logFlag, res.value);
        return res;
	}
	
	/**
	 * Returns a JSON string with "digitaccount" and "status" for the account found by user flag.
	 * When none is found, the string holds an empty account and status 100.
	 */
	public ResStr fetchMyDigitalAccount(long logIndex, String caller, String account) {
		String logFlag = getClassName() + ".fetchMyDigitalAccount";
		ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);
		AccountInfoBean bean = rmc.getAccountDeviceInfoOperator().getAccountInfoByUserFlag(logIndex, account);
		JSONObject digitalAccount = new JSONObject();
		if(null == bean){
			digitalAccount.put("digitaccount", "");
			digitalAccount.put("status", 100);
		}else{
			digitalAccount.put("digitaccount", bean.getAccount());
			digitalAccount.put("status", bean.getStatus().value);
		}

		res.setValue(digitalAccount.toJSONString());
		logger.info("[lid:{}][{}]<<{} fetchMyDigitalAccounted: digitalAccount={}", logIndex, logFlag, caller, digitalAccount);
		return res;
	}

	private LoginCacheBean bulidLoginCacheBean(String account,String cardNo,String SysId){

		LoginCacheBean bean = new LoginCacheBean();
		bean.setAccount(account);
		bean.setCardNo(cardNo);
		bean.setResource(cardNo);
		bean.setOsName(-1);
		bean.setOsVersion(SysId);
		bean.setTime(System.currentTimeMillis());
		return bean;
	}

	/**
	 * accounts must not be null, because its size is read first. Flags that don't resolve to an
	 * account are dropped before the ticket lookup.
	 */
	public ResMapStrList queryOnlineStatus(long logIndex, String caller, List<String> accounts) {
		String logFlag = getClassName() + ".queryOnlineStatus";
		Map<String, List<String>> value = new HashMap<String, List<String>>(accounts.size());
		ResMapStrList res = new ResMapStrList(RPCReturnValues.SUCCESS, value, null);
		List<String> accountsList=new ArrayList<String>();
		if (!CollectionUtils.isEmpty(accounts)) {
			for(String account: accounts){
				AccountInfoBean bean = rmc.getAccountDeviceInfoOperator().getAccountInfoByUserFlag(logIndex, account);
				if(null == bean){
					continue;
				}else{
					accountsList.add(bean.getAccount());
				}
			}
			logger.info("[lid:{}][{}] accounts lenth:{} accounts:{}",logIndex,logFlag,accountsList.size(),accountsList);
			// Unlike the other online queries, this one has no fallback to stored push tokens: no
			// tickets means an empty map.
			List<String> tickets = rmc.getTicketOperator().getTicketsByAccountBatch(logIndex, accountsList);
			logger.info("[lid:{}][{}] tickets size={}",logIndex,logFlag,tickets.size());
			if(CollectionUtils.isNotEmpty(tickets)){
				for(String ticket: tickets){
					 // Each ticket is loaded on its own rather than in a batch, and the entry
					 // keeps the ticket string so callers can tell sessions apart.
					 LoginCacheBean loginCache = rmc.getTicketOperator().getLoginInfoByTicket(logIndex,ticket);
					 logger.info("[lid:{}][{}] ticket:{}, loginCache:{}", logIndex, logFlag, ticket, loginCache);
					 if (null != loginCache) {
						 List<String> devices = res.getValue().computeIfAbsent(loginCache.getAccount(), k -> new ArrayList<>());
							JSONObject info = new JSONObject();
							info.put("account", loginCache.getAccount());
							info.put("clientType", loginCache.getClientType());
							info.put("loginType", loginCache.getLoginType());
							info.put("osName", loginCache.getOsName());
							info.put("osVersion", loginCache.getOsVersion());
							info.put("clientVersion", loginCache.getClientVersion());
							info.put("resource", loginCache.getResource());
							info.put("pnToken", loginCache.getPnToken());
							info.put("cardNo", loginCache.getCardNo());
							// "sn" repeats the card number, so consumers that read either key get
							// the same value.
							info.put("sn", loginCache.getCardNo());
							info.put("time", loginCache.getTime());
							info.put("ticket", ticket);
							devices.add(info.toJSONString());
					 }
				}
			}
		}
		logger.info("[lid:{}][{}]<< caller: {} queryOnlineStatused: result={} ", logIndex, logFlag, caller, res);
		return res;
	}
	
	/**
	 * Maps each card number to the results of queryAccredition. Cards with a null or empty result
	 * are left out of the map instead of mapping to an empty list.
	 */
	public ResMapStrList queryAccreditionByCardno(long logIndex, String caller, List<String> cardnos) throws SQLException {
		String logFlag = getClassName() + ".queryAccreditionByCardno";
		Map<String, List<String>> value = new HashMap<String, List<String>>(cardnos.size());
		ResMapStrList res = new ResMapStrList(RPCReturnValues.SUCCESS, value, null);
		// accountsList copies the card numbers and is only used in the log line below.
		Collection<String> accountsList=new ArrayList<String>(cardnos);
			logger.info("[lid:{}][{}] cardnos lenth:{} cardnos:{}",logIndex,logFlag,cardnos.size(),accountsList);

			for (String cardno : cardnos) {
				List<String> acc = DataCenter.getInstance().getReadDb().queryAccredition(logIndex,cardno);
				if(acc == null || acc.isEmpty()){
					continue;
				}else{
					res.getValue().put(cardno, acc);
				}
			}
		logger.info("[lid:{}][{}]<< caller: {} queryAccreditionByCardnoed: result={} ", logIndex, logFlag, caller, res);
		return res;
	}

	/**
	 * Returns one page of account records as a JSON string of the Paging object. Any exception,
	 * including a date parse error in the filters, turns into INNER_ERROR with a message.
	 */
	public ResStr queryAccountInf(long logIndex, String caller, SearchDatas datas, int pageNumber, int pageSize) {
		String logFlag = getClassName() + ".queryAccountInf";
		logger.info("[lid:{}][{}]>>{} queryAccountInf: datas={}, pageNumber={}, pageSize={}", logIndex, logFlag, caller, datas, pageNumber, pageSize);
		ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);
		Paging<Map<String,Object>> paging = createPaging(pageNumber, pageSize);
    	try {
			Map<String,Object> params = buildSearchDatas(datas);
			// The offset is zero-based, so page 3 with size 20 gives (3 − 1) × 20 = 40. A
			// pageNumber of 0 gives a negative offset.
			int offset = (pageNumber - 1) * pageSize;
			params.put("offset", offset);
			params.put("pageSize", pageSize);
			int count = accExternDao.queryRowCount(params);
			logger.debug("\n\n\n COUNT:{}", count + "\n\n\n");
			paging.setRecordCount(count);
			// When the count is below 1, the row query is skipped and an empty list is serialised,
			// so the JSON always has a list.
			if(paging.getRecordCount() < 1){
				paging.setList(new ArrayList<Map<String, Object>>());
			}else{
				paging.setList(accExternDao.queryAccountInf(params));
			}
		    String val = JSONObject.toJSONString(paging);
		    logger.debug("\n\n\n value:{}", val + "\n\n\n");
		    res.setValue(val);
		} catch (Exception e) {
			logger.error("[lid:{}][{}]queryAccountInf Exception  fail! datas: {}, details: {}", logIndex, logFlag, datas, BasicException.getStackTrace(e));
			return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
		}
	    logger.info("[lid:{}][{}]<<{} queryAccountInf: result={}", logIndex, logFlag, caller, res);
		return res;
	}
	
	/**
	 * 将查询条件转换为查询参数
	 * @param datas
	 * @return
	 * @throws ParseException
	 */
	private Map<String, Object> buildSearchDatas(SearchDatas datas) throws ParseException {
		Map<String,Object> params = new HashMap<String,Object>(1);
		// A new SimpleDateFormat is created on each call, so no formatter is shared between
		// threads.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
		if(datas.getSearchType() != null && SearchDatas.SEARCHTYPE_VAGUE.equals(datas.getSearchType())){
			if(datas.getStartTime() != null && !"".equals(datas.getStartTime().trim())){
				Date time = dataFormat.parse(datas.getStartTime());
				if(time != null){
					// The start time is sent as epoch milliseconds in text form, for midnight of
					// the given day in the default time zone.
					params.put("start", time.getTime()+"");
				}
			}
			if(datas.getEndTime() != null && !"".equals(datas.getEndTime().trim())){
				Date time = dataFormat.parse(datas.getEndTime());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(time);
				// The end day is parsed at midnight and moved forward one calendar day, so the
				// bound takes in the whole end day instead of stopping at its start.
				calendar.add(Calendar.DATE, 1);
				params.put("end", calendar.getTimeInMillis() +"");
			}
			// Registered takes priority: when it is true, isUsed is ignored and the status range 0
			// to 1 is used instead of status 1.
			if(datas.getIsRegistered() != null && datas.getIsRegistered()){
				params.put("isRegistered", 1);
				params.put("statusStart", 0);
				params.put("statusEnd", 1);
			}else if(datas.getIsUsed() != null && datas.getIsUsed()){
				params.put("status", 1);
			}
			if(datas.getAccountType() != null){
				// accountStart is set whenever an account type is given, but accountType is added
				// only when it equals one of the two known constants.
				params.put("accountStart", SearchDatas.ACCOUNT_TYPE_AT_TWO_START);
				if(Objects.equals(datas.getAccountType(), SearchDatas.ACCOUNT_TYPE_AT_ONE)){
					params.put("accountType", SearchDatas.ACCOUNT_TYPE_AT_ONE);
				}else if(Objects.equals(datas.getAccountType(), SearchDatas.ACCOUNT_TYPE_AT_TWO)){
					params.put("accountType", SearchDatas.ACCOUNT_TYPE_AT_TWO);
				}
			}
		}else{
			if(datas.getContent() != null && !"".equals(datas.getContent().trim())){
				params.put("content", datas.getContent().trim());
			}
		}
		return params;
	}
	/**
	 * Records only the page number and size; the record count and list are filled in by the caller
	 * after querying.
	 */
	private <T> Paging<T> createPaging(int pageNumber, int pageSize){
		Paging<T> paging = new Paging<T>();
		paging.setPageNumber(pageNumber);
		paging.setPageSize(pageSize);
		return paging;
	}

	/**
	 * Returns an account and its assets as JSON. An unknown id gives SUCCESS with a null value
	 * rather than an error code.
	 */
	public ResStr queryAccInf(long logIndex, String caller, long accountId) {
		String logFlag = getClassName() + ".queryAccInf";
	    ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);
	    try {
	    	AccountInf accountInf = accExternDao.queryAccInf(accountId);
	    	if(accountInf != null){
	    		List<AssetInf> assetInfs = accExternDao.queryAssetInf(accountId);
	    		accountInf.setAssetInfs(assetInfs);
	    		String val = JSONObject.toJSONString(accountInf);
	    		res.setValue(val);
	    	}
	    	logger.info("[lid:{}][{}]<<{} queryAccountInf: result={}", logIndex, logFlag, caller, res);
		} catch (Exception e) {
			logger.error("[lid:{}][{}] exception detail: {}", logIndex, logFlag, BasicException.getStackTrace(e));
			res = new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
		}
		return res;		
	}
	
	/**
	 * Maps each non-blank third-party account to its platform account, creating one when none
	 * exists. A failed creation maps to its result code in text form. Duplicate inputs overwrite
	 * the same key.
	 */
	public ResMapStrStr importThirdPartyAccount(long logIndex,String caller,List<String> thirdAccounts,String thirdType) {
		String logFlag = getClassName() + ".importThirdPartyAccount";
		ResMapStrStr res = new ResMapStrStr(RPCReturnValues.SUCCESS, null, null);
		Map<String,String> atAccount = new HashMap<String,String>(thirdAccounts.size());
		try {
			// The lock covers the whole check-then-save loop, so two concurrent imports cannot
			// both find no account for the same name and both create one.
			lock.lock();
			for(String account : thirdAccounts){
				if(StringUtils.isNotBlank(account)){
					   String atpAccount = accExternDao.queryThirdPartyAccount(account, thirdType);
					   if(StringUtils.isBlank(atpAccount)){
					   			ResStr resultAccount = rmc.getAccountDeviceInfoOperator().saveThirdAccount(logIndex, account, thirdType);
					   			if(RPCReturnValues.SUCCESS == resultAccount.res){
					   				atAccount.put(account, resultAccount.value);
					   			}else{
					   				atAccount.put(account, String.valueOf(resultAccount.res));
					   			}
					   	}else{
					   		atAccount.put(account, atpAccount);
					    }
				}
			}
			res.setValue(atAccount);
			logger.info("[lid:{}][{}]<<{} importThirdPartyAccount: result={}", logIndex, logFlag, caller, res);
			return res;
		} catch (Exception e) {
			logger.error("[lid:{}][{}]<< exception happened! detail:{}",logIndex,logFlag,BasicException.getStackTrace(e));
			res = new ResMapStrStr(RPCReturnValues.INNER_ERROR, null, null);
			return res;
		}finally{
			// Unlock runs on every path, including the early returns in the try and the catch.
			lock.unlock();
		}
	}
	
	/**
	 * Deletes the listed third-party accounts whose stored type matches thirdType (case ignored),
	 * and returns the values reported for the deletions that succeeded. Failed deletions are
	 * silently left out.
	 */
	public ResListStr deleteThirdPartyAccount(long logIndex,String caller,List<String> thirdAccounts,String thirdType) {
		String logFlag = getClassName() + ".deleteThirdPartyAccount";
		ResListStr res = new ResListStr(RPCReturnValues.SUCCESS, null, null);
		List<String> atAccount = new ArrayList<String>();
		try {
			for(String account : thirdAccounts){
				if(StringUtils.isNotBlank(account)){
					   String atpAccount = accExternDao.queryThirdPartyAccount(account, thirdType);
					   // The type lookup runs even when no platform account was found, and the
					   // blank check comes after it. A null thirdType throws at the comparison and
					   // gives INNER_ERROR for the whole batch.
					   String tType = accExternDao.queryThirdAccountType(atpAccount);
					   if(StringUtils.isNotBlank(atpAccount) && thirdType.equalsIgnoreCase(tType)){
					   			ResStr resultAccount = rmc.getAccountDeviceInfoOperator().delThirdAccount(logIndex, atpAccount,account,thirdType);
					   			if(RPCReturnValues.SUCCESS == resultAccount.res){
					   				atAccount.add(resultAccount.value);
					   			}
					   }
				}
			}
			res.setValue(atAccount);
			logger.debug("[lid:{}][{}]<<{} importThirdPartyAccount: result={}", logIndex, logFlag, caller, res);
			return res;
		} catch (Exception e) {
			logger.error("[lid:{}][{}] exception detail: {}", logIndex, logFlag, BasicException.getStackTrace(e));
			res = new ResListStr(RPCReturnValues.INNER_ERROR, null, null);
			return res;
		}
	}
	
	/**
	 * Stores a push token for the account's client type. A false from the operator, or an
	 * exception, gives INNER_ERROR with value false.
	 */
	public ResBool savePntoken(long logIndex, String caller, String account, String clientType, String pnToken) {
		String logFlag = getClassName() + ".savePntoken";
		ResBool res = new ResBool(RPCReturnValues.SUCCESS, true, null);
		try {
				if(!rmc.getAccountDeviceInfoOperator().savePntoken(logIndex,account,clientType,pnToken)){
					res.res = RPCReturnValues.INNER_ERROR;
					res.setValue(false);
					return res;
				}
			logger.info("[lid:{}][{}] caller:{} savePntoken: result={}", logIndex, logFlag, caller, res);
			return res;
		} catch (Exception e) {
			logger.error("[lid:{}][{}] exception detail: {}", logIndex, logFlag, BasicException.getStackTrace(e));
			res = new ResBool(RPCReturnValues.INNER_ERROR, false, null);
			return res;
		}
	}
	
	/**
	 * Builds the fallback device map from stored push tokens. Each stored entry becomes JSON, with
	 * its key under clientType and its value under cardNo. On an exception, the accounts collected
	 * so far are returned.
	 */
	private Map<String, List<String>> getPntoken(long logIndex,String caller, List<String> accounts){
		String logFlag = getClassName() + ".getPntoken";
		Map<String, List<String>> result = new HashMap<String, List<String>>(accounts.size());
		try {
			for (String account : accounts) {
				Map<String,String> pnTokens = rmc.getAccountDeviceInfoOperator().getPntoken(logIndex, account);
				if(MapUtils.isEmpty(pnTokens)){
					continue;
				}else{
					List<String> devices = new ArrayList<String>();
					for(Map.Entry<String, String> entry : pnTokens.entrySet()){
						JSONObject info = new JSONObject();
						info.put("clientType", entry.getKey());
						info.put("cardNo", entry.getValue());
						devices.add(info.toJSONString());
					}
						result.put(account, devices);
				}
			}
		} catch (Exception e) {
			logger.error("[lid:{}][{}] << exception happened! detail {}", logIndex, logFlag, BasicException.getStackTrace(e));
			return result;
		}
		
		logger.info("[lid:{}][{}]<<{} getPntoken: result={}", logIndex, logFlag,caller, result);
		return result;
	}
	
	/**
	 * Flattens the stored token values of all accounts into one list, dropping the keys. An
	 * exception returns the partial list instead of failing the caller.
	 */
	private List<String> queryThirdPnToken(long logIndex,String caller, List<String> accounts){
		String logFlag = getClassName() + ".queryThirdPnToken";
		List<String> result = new ArrayList<String>();
		try {
			for (String account : accounts) {
				Map<String,String> pnTokens = rmc.getAccountDeviceInfoOperator().getPntoken(logIndex, account);
				if(MapUtils.isEmpty(pnTokens)){
					continue;
				}else{
					for(Map.Entry<String, String> entry : pnTokens.entrySet()){
						result.add(entry.getValue());
					}	
				}
			}
			logger.info("[lid:{}][{}]<< caller:{} getPntoken: result={}", logIndex, logFlag, caller, result);
			return result;
		} catch (Exception e) {
			logger.error("[lid:{}][{}]<< exception happened! detail {}", logIndex, logFlag,BasicException.getStackTrace(e));
			return result;
		}
	}
	
	/**
	 * Removes a device and everything tied to it: account relations, device row, caches and
	 * tickets. Then it forces the affected clients offline. Each step stops at its first failure,
	 * and earlier deletions are not undone.
	 */
	public ResBool resetAccountDevicesByCardNo(long logIndex,String caller,String cardNo){
		String logFlag = getClassName() + ".resetAccountDevicesByCardNo"; 
		ResBool res = new ResBool(RPCReturnValues.SUCCESS, true, null);
		try {
			// Passed empty to destoryTicketByCardNo and read afterwards, so the push targets are
			// whatever that call adds to it.
			List<String> pnTokens = new ArrayList<String>();
			long deviceId = DataCenter.getInstance().getReadDb().queryDeviceId(logIndex, cardNo);
			// The linked accounts are read before anything is deleted, because the relation rows
			// they come from are removed in the next steps.
			List<String> accounts = DataCenter.getInstance().getReadDb().getAccountsByCardNo(logIndex, cardNo);
			// An unknown card returns NO_CONTENT with value true, so callers can treat "already
			// gone" as not an error.
			if( deviceId < 1 ){
				logger.warn("[lid:{}][{}] queryDeviceId fail! Don't have cardNo: {}, deviceId:{}", logIndex, logFlag, cardNo, deviceId);
				res.res = RPCReturnValues.NO_CONTENT;
				res.setValue(true);
				return res;
			}
			// 删除与账号关联表
			long flag = accExternDao.deleteAccountDevicesByDeviceId(deviceId);
			// Zero deleted relations is accepted, since a device may have no accounts, but the
			// device row itself must delete at least one row.
			if( flag < 0 ){
				logger.error("[lid:{}][{}] deleteAccountDevicesByDeviceId fail! cardNo: {}, deviceId:{}", logIndex, logFlag, cardNo, deviceId);
				res.res = RPCReturnValues.INNER_ERROR;
				res.setValue(false);
				return res;
			}
			
			// 删除设备表中相关设备
			flag = accExternDao.deleteDeviceByCardNo(cardNo);
			if( flag < 1 ){
				logger.error("[lid:{}][{}] deleteDeviceByCardNo fail! cardNo: {}", logIndex, logFlag, cardNo);
				res.res = RPCReturnValues.INNER_ERROR;
				res.setValue(false);
				return res;
			}
			
			// 删除账号与该设备关联的缓存
			if( !rmc.getAccountDeviceInfoOperator().delDeviceAccountCache(logIndex, cardNo, accounts) ){
				logger.error("[lid:{}][{}] delDeviceAccountCache fail! cardNo: {}", logIndex, logFlag, cardNo);
				res.res = RPCReturnValues.INNER_ERROR;
				res.setValue(false);
				return res;
			}
			
			// 删除对应设备的缓存
			if( !rmc.getAccountDeviceInfoOperator().delDeviceCache(logIndex, cardNo) ){
				logger.error("[lid:{}][{}] delDeviceCache fail! cardNo: {}", logIndex, logFlag, cardNo);
				res.res = RPCReturnValues.INNER_ERROR;
				res.setValue(false);
				return res;
			}
			
			// 删除注册缓存中的数据
			if( !rmc.getAccountDeviceInfoOperator().delRegisterCache(logIndex, cardNo) ){
				logger.error("[lid:{}][{}] delRegisterCache fail! cardNo: {}", logIndex, logFlag, cardNo);
				res.res = RPCReturnValues.INNER_ERROR;
				res.setValue(false);
				return res;
			}
			
			// 删除缓存中的ticket
			if ( !rmc.getTicketOperator().destoryTicketByCardNo(logIndex, cardNo, accounts,pnTokens) ) {
				logger.error("[lid:{}][{}] destoryTicketByCardNo fail! cardNo: {}", logIndex, logFlag, cardNo);
				res.res = RPCReturnValues.INNER_ERROR;
				res.setValue(false);
				return res;
			}
			// 给该设备所有账号的全部客户端发送强制下线消息
			List<String> dstUsers = new ArrayList<String>();
			for (String pn : pnTokens) {
				dstUsers.add(pn + PN_TOPIC_FRAME);
			}
			// The force-logout message goes to every collected token plus the topic frame. With no
			// tokens, the destination list is empty.
			rmc.getXpushClient().sendMsg(logIndex, PN_MSG_FORCE_LOGOUT, false, dstUsers);
			logger.info("[lid:{}][{}]<< caller:{} resetAccountDevicesByCardNo: result={}", logIndex, logFlag,caller, res);
			return res;
		} catch (Exception e) {
			logger.error("[lid:{}][{}]<< exception happened! detail {}", logIndex, logFlag,BasicException.getStackTrace(e));
			res = new ResBool(RPCReturnValues.INNER_ERROR, false, null);
			return res;
		}
	}
	
	/**
	 * Returns the total account count and a slice of account names. The second DAO argument is
	 * stop minus start, so start 10 with stop 30 passes 20, and stop −1 passes the total count.
	 */
	public ResLongListStr getSubscribeAccounts(long logIndex, String caller, int start, int stop){
		String logFlag = getClassName() + ".getSubscribeAccounts";
		ResLongListStr res = new ResLongListStr(RPCReturnValues.SUCCESS, 0, null, null);
		try {
			long accountCount = accExternDao.queryAllAccountCount();
			
			// Only a negative count is treated as missing. A count of zero goes on to the slice
			// query and then gets NO_CONTENT from the empty-list check.
			if(accountCount < 0){
				logger.warn("[lid:{}][{}] queryAllAccountCount fail! Don't have account. Count: {}", logIndex, logFlag, accountCount);
				res.res = RPCReturnValues.NO_CONTENT;
				return res;
			}
			long end = stop-start;
			if( -1 == stop){
				end = accountCount;
			}
			List<String> accounts = accExternDao.querySubscribeAccounts(start,end);
			
			if(CollectionUtils.isEmpty(accounts)){
				logger.warn("[lid:{}][{}] querySubscribeAccounts fail! Don't have accounts. Count: {}", logIndex, logFlag, accountCount);
				res.res = RPCReturnValues.NO_CONTENT;
				return res;
			}
			res.setValueLong(accountCount);
			res.setValueList(accounts);
			logger.info("[lid:{}][{}]<< caller:{} getSubscribeAccounts: result={}", logIndex, logFlag, caller, res);
			return res;
		} catch (Exception e) {
			logger.error("[lid:{}][{}]<< exception getSubscribeAccounts! detail {}", logIndex, logFlag,BasicException.getStackTrace(e));
			// If an exception occurs, INNER_ERROR with count 0 and no list is
			// returned.
			return new ResLongListStr(RPCReturnValues.INNER_ERROR, 0, null, null);
		}
	}
	
	/**
	 * Same slicing as getSubscribeAccounts, but over devices: end is stop minus start, or the
	 * device count when stop is −1.
	 */
	public ResLongListStr getSubscribeDevices(long logIndex, String caller, int start, int stop){
		String logFlag = getClassName() + ".getSubscribeDevices";
		ResLongListStr res = new ResLongListStr(RPCReturnValues.SUCCESS, 0, null, null);
		try {
			long deviceCount = accExternDao.queryAllDeviceCount();
			
			if(deviceCount < 0){
				logger.warn("[lid:{}][{}] getSubscribeDevices fail! Don't have device. Count: {}", logIndex, logFlag, deviceCount);
				res.res = RPCReturnValues.NO_CONTENT;
				return res;
			}
			long end = stop-start;
			if( -1 == stop){
				end = deviceCount;
			}
			List<String> devices = accExternDao.querySubscribeDevices(start, end);
			
			if(CollectionUtils.isEmpty(devices)){
				logger.warn("[lid:{}][{}] getSubscribeDevices fail! Don't have devices. Count: {}", logIndex, logFlag, deviceCount);
				res.res = RPCReturnValues.NO_CONTENT;
				return res;
			}
			res.setValueLong(deviceCount);
			res.setValueList(devices);
			logger.info("[lid:{}][{}]<< caller:{} getSubscribeDevices: result={}", logIndex, logFlag, caller, res);
			return res;
		} catch (Exception e) {
			logger.error("[lid:{}][{}]<< exception getSubscribeDevices! detail {}", logIndex, logFlag,BasicException.getStackTrace(e));
			return new ResLongListStr(RPCReturnValues.INNER_ERROR, 0, null, null);
		}
	}

	/**
	 * Registers accounts keyed by mobile number. A number that is already bound returns its
	 * existing account instead of creating a new one.
	 */
	public ResRegisterResult registerAccountsBymobile(long logIndex, String caller, List<Account> accounts) throws SQLException {
		String logFlag = getClassName() + ".registerAccountsBymobile";
		ResRegisterResult res = new ResRegisterResult(RPCReturnValues.SUCCESS, null, null);
		long time = System.currentTimeMillis();
		List<RegResult> result = new ArrayList<>();
		for (Account item : accounts) {
			if(null == item || StringUtils.isBlank(item.getPasswd()) || StringUtils.isBlank(item.getIdentify())){
				continue;
			}
			String mobile = item.identify;
			// An 11-digit number starting with "1" is stored in "+86-" form, so "13800000000"
			// becomes "+86-13800000000". Other inputs are looked up and bound unchanged.
			if(mobile.length()==11&&mobile.startsWith("1")){
				mobile = "+86-"+mobile; //mobile标准化，默认以“+86-MOBILE”的形式存储
			}
			String existAccount = rmc.getAccountDeviceInfoOperator().getAccountByMobile(logIndex, mobile);
			if (StringUtils.isNotBlank(existAccount)) {
				RegResult resp = new RegResult();
				resp.setIdentify(mobile);
				resp.setAccount(existAccount);
				result.add(resp);
				// res.value is set only when a result is added, so a batch in which every entry is
				// skipped returns SUCCESS with a null value.
				res.setValue(result);
				continue;
			}
			String account = rmc.getAccountGenerator().getNormalTempAccount(logIndex, caller);
			if (StringUtils.isNotBlank(account)) {
				boolean confirmRes = rmc.getAccountGenerator().confirmNormalTempAccount(logIndex, account);
				if (!confirmRes) {
					continue;
				}
			}

			RegisterReq req = new RegisterReq();
			req.setPasswd(item.getPasswd());
			req.setNickName(item.getNickName());
			rmc.getAccountDeviceInfoOperator().saveAccount(logIndex, account, req, AccountStatus.REGISTER, time);
			
			// The account id is read back after saving so the mobile binding can refer to the new
			// row.
			long accountId = DataCenter.getInstance().getReadDb().queryAccountId(logIndex, account);
			if( !rmc.getAccountDeviceInfoOperator().bindMobile(logIndex, accountId, account, mobile) ){
			    logger.error("[lid:{}][{}] save bind information into data base fail!!", logIndex, logFlag);
			    // A failed binding sets result code 2 but still reports the account, and the loop
			    // continues with the remaining entries.
			    res.res=2;
			}
			RegResult resp = new RegResult();
			resp.setIdentify(mobile);
			resp.setAccount(account);
			result.add(resp);
			res.setValue(result);
			
		}
		logger.info("[lid:{}][{}]registerAccountsBymobile: result={} ", logIndex, logFlag, res.value);
		return res;
	}

	/**
	 * Saves a switch state for a company code after checks: type 1 needs sync turned on (604
	 * otherwise), and every type needs the company to exist (603 otherwise).
	 */
	public ResStr modifySwitchStatus(long logIndex, String caller,int switchType, String ecCode, int switchState) {
		String logFlag = getClassName() + ".modifySwitchStatus";
		ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);
	    try {
	    	//1.查询同步开关状态，未开通就不能进行后续操作
	    	if(switchType==1&&(!rmc.getAccountDeviceInfoOperator().querySyncStatus(logIndex,ecCode))){
	    		res.res=604;
	    		res.value = null;
	    		logger.error("[lid:{}][{}] data sync status is not turned on:{} ", logIndex, logFlag, ecCode);
	    		return res;
	    	}
	    	//企业信息不存在，则不能进行后续的操作
	    	if(!rmc.getAccountDeviceInfoOperator().queryEcInfo(logIndex,ecCode)){
	    		res.res=603;
	    		res.value = null;
	    		logger.error("[lid:{}][{}] company information does not exist:{} ", logIndex, logFlag, ecCode);
	    		return res;
	    	}
	    	Map<String, Object> param = new HashMap<String, Object>();
	    	param.put("switchType", switchType);
	    	param.put("ecCode", ecCode);
	    	param.put("switchState", switchState);
	    	accExternDao.modifySwitchStatus(param);
	    	// Type 3 also pushes the watermark message to all of the company's accounts, for
	    	// client types 1 and 2, but only with push version "2" and at least one account.
	    	if(3==switchType){
	    		List<String> accounts = DataCenter.getInstance().getReadDb().queryAllAccountByEcCode(logIndex, ecCode);
	    		if(null != accounts && accounts.size()>0 && PN_VERSION.equalsIgnoreCase("2")){
	    			List<String> devType = new ArrayList<String>();
				     devType.add(rmc.getXpushClient().clientTypeChange(1));
				     devType.add(rmc.getXpushClient().clientTypeChange(2));
					rmc.getXpushClient().asyncSendMsgByUser(logIndex, accounts, PN_MSG_WATERMARK_SWITCH, true, devType,PN_TOPIC_FRAME);
	    		}
	    	}
	    	logger.info("[lid:{}][{}] {} modifySwitchStatus: result={}", logIndex, logFlag,caller, res);
		} catch (Exception e) {
			logger.error("[lid:{}][{}] exception detail: {}", logIndex, logFlag, BasicException.getStackTrace(e));
			return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
		}	
		return res;
	}
	
	 /**
	  * Shuts down the resource centre given to init, at most once. The flag is cleared so repeated
	  * calls do nothing.
	  */
	 public void shutdown(long logIndex) {
	    	if(isWorking) {
	    		if(rmc != null) {
	    			rmc.shutdown(logIndex);
	    		}
	    		isWorking=false;
	    	}
	    }
}
