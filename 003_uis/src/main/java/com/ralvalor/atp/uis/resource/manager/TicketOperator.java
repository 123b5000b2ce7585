/*
 * Wraps a remote ticket-service client and a Redis cache to create, read, refresh and destroy
 * login tickets, and to track which tickets belong to each account. The shared instance must have
 * init called first: init reads the app id, the ticket server host and port, and two ticket
 * lifetimes from config, builds the client, and picks up the Redis client that later calls use.
 * Redis keeps two hashes per account, one mapping client type to ticket and one mapping a pn value
 * to ticket. Lookups decode the ticket service's JSON into LoginCacheBean objects, and several
 * methods chain Redis reads with service calls to collect pn tokens or clear tickets.
 */
package com.ralvalor.atp.uis.resource.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.NewTicketInfoBean;
import com.ralvalor.atp.uis.basic.pojo.Ticket;
import com.ralvalor.atp.uis.basic.pojo.TicketInfoNew;
import com.ralvalor.atp.uis.basic.req.pojo.RefreshTicketReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.resource.datacenter.RedisPipline;
import com.ralvalor.atp.uis.starter.Starter;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.common.logger.LoggerUtil;
import com.ralvalor.contactclient.common.Utils;
import com.ralvalor.newticketclient.client.common.TicketInfo;
import com.ralvalor.newticketclient.client.start.NewTicketClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TicketOperator {
	
	private static Logger logger = LoggerFactory.getLogger(TicketOperator.class);
    /**
     * Taken from the DataCenter singleton in init and null until init reaches that step; every
     * cache read and write in this class goes through it.
     */
    private RedisClient redisClient;
    private String APP_ID;
    /**
     * Built in init from the configured host and port; every ticket-service call in this class
     * goes through it.
     */
    private NewTicketClient innerTicketClient;
    
    private static String getClassName(){
    	return "TicketOperator";
    }
    
    /**
     * Created when the class loads, so create returns this object and its null check only builds a
     * new one if the field has become null.
     */
    private static TicketOperator instance = new TicketOperator();
    
    /**
     * Set true only at the end of a fully successful init; after that, later init calls return
     * true at once without rereading config.
     */
    private boolean isWorking = false;
    
    private String ticketKeyFormat = "uis.ticket_account_%s";  // hash key = uis.ticket_account_{account}, sub key = clientType, value = ticket
    private String pnTicketKeyFormat = "uis.pn_ticket_%s";  // hash key = uis.pn_ticket_{account}, sub key = pn, value = ticket 
    
    /**
     * Lifetimes read from ticket.period and ticket.ecp.period: createTicketByTTL uses the second
     * for client type 99, refreshTicket always passes the second, and refreshNewTicket passes the
     * first.
     */
    private int TICKET_EXPIRE_TIME;
    private int TICKET_ECP_EXPIRE_TIME;
    
    private TicketOperator(){
    	
    }
    
    /**
     * Not synchronized.
     */
    public static TicketOperator create(){
    	if(null == instance){
    		instance = new TicketOperator();
    	}
    	
    	return instance;
    }
    
    /**
     * Returns false at the first bad setting and leaves isWorking false, so a later call starts
     * over; fields assigned before the failure keep their values. The rmc argument is only checked
     * for null and is not used otherwise.
     */
    public boolean init(long logIndex, ResourceManageCenter rmc, Config cfg){
    	if(isWorking) return true;
    	
    	isWorking = false;
    	
    	String logFlag = getClassName() + ".init";
    	
    	if(null == rmc){
    		logger.error("[lid:{}][{}] ResourceManageCenter is null!", logIndex, logFlag);
    		return false;
    	}
    	
    	// The Redis client comes from DataCenter, not from rmc.
    	this.redisClient = DataCenter.getInstance().getRedisClient();
    	
    	this.APP_ID = cfg.getString("app.id");
    	if(StringUtils.isBlank(APP_ID)){
    		logger.error("[lid:{}][{}] configue data error! {} = {}!", logIndex, logFlag, "app.id", APP_ID);
    		return false;
    	}
    	
    	String host = cfg.getString("ticket.server.host");
    	if(!CommonUtils.strIsValid(host)){
    		logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "ticket.server.host", host);
    		return false;
    	}
    	
    	int port = cfg.getInt("ticket.server.port");
    	if(!CommonUtils.portIsValid(port)){
    		logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, "ticket.server.port", port);
    		return false;
    	}
    	
    	// Neither period is range-checked here; whatever the config returns becomes a ticket
    	// lifetime.
    	this.TICKET_EXPIRE_TIME = cfg.getInt("ticket.period");
    	this.TICKET_ECP_EXPIRE_TIME = cfg.getInt("ticket.ecp.period");
    	
    	// The client must initialize successfully before the operator counts as working.
    	innerTicketClient = new NewTicketClient(host, port);
    	if(!innerTicketClient.init()){
    		logger.error("[lid:{}][{}] TicketClient client initialized fail! host:{}, port:{}", logIndex, logFlag, host, port);
    		return false;
    	}
    	
		logger.info("[lid:{}][{}]  TicketOperator is initialized success!", logIndex, logFlag);
    	
    	isWorking = true;
    	
    	return true;
    }
    
    /**
     * Uses this service's own name as caller and the envelope-then-payload decode in getTicket.
     */
    public LoginCacheBean getLoginInfoByTicket(long logIndex, String ticket){
    	return this.getTicket(logIndex, Starter.getMyName(), ticket);
    }
    
    /**
     * Decodes the service response directly as a Ticket, while getTicket first unwraps a
     * TicketInfoNew envelope and decodes its data field; the two paths expect different response
     * shapes.
     */
    @Deprecated
    public LoginCacheBean getLoginInfoByTicket(long logIndex, String caller, String ticket){
    	String logFlag = getClassName() + ".getLoginInfoByTicket";
    	logger.info("[lid:{}][{}]>> caller: {}, ticket: {}", logIndex, logFlag, caller, ticket);
    	String ticketInfo = null;
    	ticketInfo = innerTicketClient.getTicketInfo(logIndex, caller, ticket);
    	if(null == ticketInfo || StringUtils.isBlank(ticketInfo)){
    		return null;
    	}
    	
    	Ticket newTicket = Ticket.fromJsonStr(logIndex, ticketInfo);
    	if(null == newTicket) return null;
    	else return newTicket.getInfo();
    }
    
    // 返回第一个卡号匹配的登录信息，并销毁该ticket
    public LoginCacheBean getLoginInfoByTickets(long logIndex, Set<String> tickets, String cardno){
        // Card numbers are compared ignoring case. For tickets {A, B}, where A holds card X and B
        // holds card Y, asking for y skips A, destroys B and returns B's bean; if none match, null
        // is returned and nothing is destroyed.
        LoginCacheBean bean = null;
        for(String ticket : tickets){
        	bean = this.getTicket(logIndex, Starter.getMyName(), ticket);
            if((null == bean) || !(bean.getCardNo().equalsIgnoreCase(cardno))){
                // Cleared so that a non-matching last ticket is not returned as the result when
                // the loop ends.
                bean = null;
                continue;
            }
            // The matching ticket is destroyed on the service before returning, so each ticket can
            // be consumed through this method only once.
            this.destoryTicket(logIndex, ticket);
            break;
        }
        return bean;
      
    }
    
    /**
     * A null, blank or undecodable response, a blank data field, or a payload without info all
     * yield null, and callers cannot tell these cases apart.
     */
    private LoginCacheBean getTicket(long logIndex, String caller, String ticket){
    	String ticketInfo = innerTicketClient.getTicketInfo(logIndex, caller, ticket);
    	if(null == ticketInfo || StringUtils.isBlank(ticketInfo)){
    		return null;
    	}
    	
    	TicketInfoNew newTicket = TicketInfoNew.fromJsonStr(logIndex, ticketInfo);
    	if(null == newTicket) return null;
    	if(StringUtils.isNotBlank(newTicket.getData())){
    		Ticket loginfo = Ticket.fromJsonStr(logIndex, newTicket.getData());
    		if( loginfo != null && loginfo.getInfo() != null ){
    			return loginfo.getInfo();
    		}
    	}
    	return null;
    }
    
    /**
     * Returns an empty map for null or empty input but null when the service returns no entries,
     * which is why queryOnlinePnToken wraps the result in emptyIfNull. Values here are decoded
     * straight as Ticket, not through the TicketInfoNew envelope used by getTicket.
     */
    public Map<String, LoginCacheBean> getBatchTicket(long logIndex, String caller, List<String> tickets){
    	String logFlag = getClassName() + ".getBatchTicket";
    	MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(TicketOperator.class, logFlag);
    	Map<String, LoginCacheBean> retmap = new HashMap<String, LoginCacheBean>(tickets == null ? 16 : tickets.size());
    	if(tickets == null || (tickets != null && tickets.isEmpty())){
    		return retmap;
    	}
    	Map<String, String> ticketmap = innerTicketClient.getBatchTicketInfo(logIndex, caller, tickets);
    	if( !MapUtils.isNotEmpty(ticketmap) ){
    		mTimer.stop();
    		return null;
    	}
    	
    	MetricsTool.MetricsTimer mTimer1 = MetricsTool.getAndStartTimer(TicketOperator.class, "Ticket.fromJsonStr");
    	for(String ticket : tickets){
    		// A service value of "0" is skipped without decoding, and anything else is passed to
    		// Ticket.fromJsonStr. Only tickets that decode with non-null info appear in the
    		// result, keyed by the ticket string, so the map can be smaller than the input list.
    		if (!"0".equals(ticketmap.get(ticket))) {
        		logger.debug("[lid:{}][{}] TicketCache:{} get ticketmap.Ticket Begin...", logIndex, logFlag,(ticketmap.get(ticket)));
        		Ticket loginfo = Ticket.fromJsonStr(logIndex, ticketmap.get(ticket));
        		if (null != loginfo && loginfo.getInfo() != null) {
        			retmap.put(ticket, loginfo.getInfo());
        		}
        	}
    	}
    	mTimer.stop();
    	mTimer1.stop();
    	return retmap;
    }
    
    private LoginCacheBean str2loginfo(String info){
    	if(null == info) return null;
    	LoginCacheBean bean = new LoginCacheBean();
    	JSONObject jsonObject = JSON.parseObject(info);
        bean.setAccount(jsonObject.getString("account"));
        bean.setCardNo(jsonObject.getString("cardNo"));
        bean.setClientModel(jsonObject.getString("clientModel"));
        bean.setClientType(jsonObject.getIntValue("clientType"));
        bean.setLoginType(jsonObject.getIntValue("loginType"));
        
        return bean;
    }
    
    /**
     * 保存 account、clientType、pn 与 ticket的映射
     */
    public boolean saveTicket(long logIndex, final String account, final String ticket, final int clientType, final String pn){
    	// pn is mandatory here, unlike saveTicketByLua, which allows a blank pn for client type
    	// 99.
    	String logFlag = getClassName() + ".saveTicket";
    	if(StringUtils.isBlank(account) || StringUtils.isBlank(ticket) || StringUtils.isBlank(pn)){
    		logger.error("[lid:{}][{}] parameter error! account:{}, clientType:{}, ticket:{}, pn:{}!", logIndex, logFlag, account, clientType, ticket, pn);
    		return false;
    	}
    	boolean res = false;
    	// The client-type hash is written first; because of the &&, the pn hash is written only if
    	// that write succeeded, and a false result can still leave the first mapping in place.
    	res = this.redisClient.hset(logIndex, String.format(ticketKeyFormat, account), String.valueOf(clientType), ticket);
    	res = res && this.redisClient.hset(logIndex, String.format(pnTicketKeyFormat, account), pn, ticket);
		return res;
    }
    /**
     * Hands both tickets, the account, the client type and pn to redisClient.saveTicketByLua and
     * returns the ticket string that call yields, or null when it is blank or the parameters are
     * rejected.
     */
    public String saveTicketByLua(long logIndex, final String account, String oldTicket, final String newTicket, final int clientType, final String pn){
    	String logFlag = getClassName() + ".saveTicketByLua";
    	// A blank pn is accepted only when clientType is 99.
    	if(StringUtils.isBlank(account) || StringUtils.isBlank(newTicket) || ((StringUtils.isBlank(pn))&&clientType!=99) ){
    		logger.error("[lid:{}][{}] parameter error! account:{}, clientType:{}, ticket:{}, pn:{}!", logIndex, logFlag, account, clientType, newTicket, pn);
    		return null;
    	}
    	// A null or blank old ticket is passed to Redis as the empty string.
    	if(StringUtils.isBlank(oldTicket)){
    		oldTicket="";
    	}
    	String ticket = this.redisClient.saveTicketByLua(logIndex,oldTicket, newTicket, account, clientType, pn);
    	
    	if(StringUtils.isBlank(ticket)){
    		logger.error("[lid:{}][{}] save ticket error ! Ticket : {}", logIndex, logFlag , ticket);
    		return null;
    	}
		return ticket;
    }
    
    /**
     * Read-and-remove: a non-blank ticket that is found is deleted from the pn hash, so a second
     * call for the same pn returns null. The read and the delete are two separate Redis calls.
     */
    public String getCachedTicketByPn(long logIndex, String account, String pn){
    	if(StringUtils.isBlank(account) || StringUtils.isBlank(pn)){
    		return null;
    	}
    	String key = String.format(pnTicketKeyFormat, account);
    	String ticket = this.redisClient.hget(logIndex, key, pn);
    	if(StringUtils.isNotBlank(ticket)){
    		redisClient.hdel(logIndex, key, pn);
    	}
    	return ticket;
    }
    
    public NewTicketInfoBean createTicket(long logIndex, String cardNo, String sn, LoginCacheBean cache){
    	return this.createTicketByTTL(logIndex, Starter.getMyName(), cardNo, sn, cache);
    }
    
    /**
     * Stores the card number, sn and login bean as one Ticket JSON on the service under APP_ID,
     * and returns null when the service creates nothing.
     */
    private NewTicketInfoBean createTicketByTTL(long logIndex, String caller, String cardNo, String sn, LoginCacheBean cache){
    	String logFlag = getClassName() + ".createTicketByTTL";
    	logger.info("[lid:{}][{}]>> caller: {}, cache: {}", logIndex, logFlag, caller, cache);
    	Ticket ticket = new Ticket();
    	ticket.setCardNo(cardNo);
    	ticket.setSn(sn);
    	ticket.setInfo(cache);
    	// With cache.getClientType() == 99 the lifetime is TICKET_ECP_EXPIRE_TIME; a null cache or
    	// any other client type uses TICKET_EXPIRE_TIME.
    	int times = TICKET_EXPIRE_TIME;
    	if(cache != null && cache.getClientType() == 99){
    		times = TICKET_ECP_EXPIRE_TIME;
    	}
    	TicketInfo ticketInfo = this.innerTicketClient.createTicketByTTL(logIndex, caller, APP_ID, ticket.toJsonString(), times);//票过期时间
    	NewTicketInfoBean newtBean = null;
    	if(null != ticketInfo){
    		newtBean = new NewTicketInfoBean();
    		newtBean.setNewTicket(ticketInfo.getTicket());
    		newtBean.setCreateTime(ticketInfo.getCreateTime());
    		// The period is scaled by 1000 to match createTime; for example, createTime 1,000,000
    		// with period 3600 gives 4,600,000. The 1000L keeps the product in long, so a large
    		// period cannot overflow int.
    		newtBean.setVaildExpireTime(ticketInfo.getCreateTime() + ticketInfo.getPeriod()*1000L);
    	}
    	
    	return newtBean;
    }
    
    /**
     * Null or blank tickets are ignored without calling the service.
     */
    public void destoryTicket(long logIndex, String ticket){
    	if(StringUtils.isNoneBlank(ticket)){
    		this.innerTicketClient.destoryTicket(logIndex, Starter.getMyName(), ticket);
    	}
    }
 
    /**
     * Unlike destoryTicket there is no blank check, and the service's long result is returned
     * unchanged.
     */
    public long newDestoryTicket(long logIndex, String ticket){
    	return this.innerTicketClient.newDestoryTicket(logIndex, Starter.getMyName(), ticket);
    }
    
    /**
     * Removes the entry for this client type, and the pn entry only when pn is non-blank; the
     * account's other client types and pns stay cached.
     */
    public void delCachedTicketByClientType(long logIndex, String account, int clientType, String pn) {
    	if(StringUtils.isBlank(account)){
    		return;
    	}
    	redisClient.hdel(logIndex, String.format(ticketKeyFormat, account), String.valueOf(clientType));
    	if(StringUtils.isNotBlank(pn)){
    		redisClient.hdel(logIndex, String.format(pnTicketKeyFormat, account), pn);
    	}
    	
    }
    
    public String getCachedTicketByClientType(long logIndex, String account, int clientType) {
    	if(StringUtils.isBlank(account)){
    		return null;
    	}
    	
    	return this.redisClient.hget(logIndex, String.format(ticketKeyFormat, account), String.valueOf(clientType));
	}
    
    /**
     * Takes only the first value of each account's client-type hash. For accounts [a, b] whose
     * first values are t1 and t2, the result holds t1 and t2 in the HashSet's order, not in input
     * order.
     */
    @Deprecated
    public List<String> getCacheTicketsByAccounts(final long logIndex, List<String> accounts){
    	String logFlag = getClassName() + ".getCacheTicketsByAccounts";
    	logger.info("[lid:{}][{}] accounts:{}", logIndex, logFlag, accounts);
    	Set<String> tickets = new HashSet<String>();
    	List<String> result = new ArrayList<String>();
    	List<String> tempTickets = new ArrayList<String>();
    	List<String> res= null;
    	// tempTickets is never cleared, so each pass re-adds earlier tickets; the HashSet merges
    	// the duplicates.
    	for(int i = 0; i< accounts.size(); i ++){
    		res = redisClient.hvals(logIndex, String.format(this.ticketKeyFormat, accounts.get(i))).getValue();
    		logger.info("[lid:{}][{}] Result : {}", logIndex, logFlag, res);
    		if(null != res && res.size() != 0){
    			String tmp = res.get(0);
    			tempTickets.add(tmp);
    		}
    		if(null == tempTickets || tempTickets.size() == 0){
    			logger.info("[lid:{}][{}] ticket is null! account:{}", logIndex, logFlag, accounts.get(i));
    			continue;
    		}else{
    			tickets.addAll(tempTickets);
    			logger.info("[lid:{}][{}] account:{} tempticket is :{}", logIndex, logFlag, accounts.get(i), tempTickets);
    			continue;
    		}
    	}
    	
    	result.addAll(tickets);
    	return result;
    }
    
    /**
     * Returns null rather than an empty set for a blank account or an account with no cached
     * tickets; a ticket stored under several client types appears once.
     */
    public Set<String> getCachedTicketsByAccount(final long logIndex, final String account){
    	
    	if(StringUtils.isBlank(account)){
    		return null;
    	}
    	Map<String, String> res = this.redisClient.hgetAll(logIndex, String.format(ticketKeyFormat, account));
    	if(res == null || res.isEmpty()){
    		return null;
    	}
    	return new HashSet<String>(res.values());
    }
    
    
    
    /**
     * Returns an empty list for null or empty accounts, and null when the Redis batch call throws;
     * the exception is logged, not rethrown.
     */
    public List<String> getTicketsByAccountBatch(long logIndex, final List<String> accounts){
    	String logFlag = getClassName() + ".getTicketsByAccountBatch";
    	List<String> tickets = new ArrayList<String>();
    	MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(TicketOperator.class, logFlag);//获取账号对应的ticket值
    	try{
    		if(null != accounts && accounts.size()>0){
    			tickets = this.redisClient.getTicketsBatchByLua(logIndex, accounts);
    		}
    	}catch(Exception e){
    		logger.warn("[lid:{}][{}] exception happened!detail:  {}",
    				logIndex, logFlag, BasicException.getStackTrace(e));
			return null;
    	}
    	mTimer.stop();
    	return tickets;
    }
    
    
    /**
     * Unlike delCachedTicketByClientType, this deletes the account's whole pn hash, so every pn
     * mapping of the account goes, not only pn's.
     */
    @Deprecated
    public void delCachedTicket(long logIndex, String account, int clientType, String pn) {
    	String logFlag = getClassName() + ".delCachedTicket";
    	logger.info("[lid:{}][{}] account:{}, clientType:{}, pn:{}", logIndex, logFlag, account, clientType, pn);
    	if(StringUtils.isBlank(account)){
    		return;
    	}
    	logger.info("[lid:{}][{}] delTicket : {}, {}, {}", logIndex, logFlag, String.format(this.ticketKeyFormat, account), String.valueOf(clientType), String.format(pnTicketKeyFormat, pn));
    	redisClient.hdel(logIndex, String.format(ticketKeyFormat, account), String.valueOf(clientType));
    	redisClient.del(logIndex, String.format(pnTicketKeyFormat, account));
    }

    /**
     * Always extends the ticket by TICKET_ECP_EXPIRE_TIME, whatever its client type.
     */
    public boolean refreshTicket(long logIndex, String ticket){
    	return this.innerTicketClient.refreshTicketWithExpireTime(logIndex, Starter.getMyName(), ticket, APP_ID, TICKET_ECP_EXPIRE_TIME);
    }
    
    /**
     * Only the old ticket is read from req; the new lifetime is TICKET_EXPIRE_TIME.
     */
    public TicketInfo refreshNewTicket(long logIndex, RefreshTicketReq req){
    	return this.innerTicketClient.refreshNewTicket(logIndex, Starter.getMyName(), req.getOldTicket(), APP_ID, TICKET_EXPIRE_TIME);
    }
    
    /**
     * 根据人员信息删除指定的ticket
     * @param logIndex 日志index
     * @param cardNo 卡号
     * @param accounts 账号列表
     * @param pnTokens 要删除pnticket的集合，此函数只负责向其中添加要删除token
     * @return 是否成功
     */
    public boolean destoryTicketByCardNo(long logIndex, String cardNo, List<String> accounts, List<String> pnTokens) {
		String logFlag = getClassName() + ".destoryTicket";
		
		RedisPipline pipline = redisClient.getPipline(logIndex);
		String ticket = null;  // 通过某个账号cardno得到对应的旧ticket
		LoginCacheBean cache = null;
		try{
			if(pipline == null){
				logger.error("[lid:{}][{}]Cann't get pipline from RedisClient!", logIndex, logFlag);
				return false;
			}
			// For each account, the pn-hash ticket stored under a fixed prefix plus cardNo is
			// taken and deleted, decoded, destroyed on the service, and its client-type and pn
			// entries dropped; its pn token is passed back through pnTokens. A ticket that fails
			// to decode is not destroyed, but it has still lost its pn entry, because
			// getCachedTicketByPn already removed it.
			for(String account : accounts){
				ticket = getCachedTicketByPn(logIndex, account, "xdja/d/" + cardNo);
				if(StringUtils.isNotBlank(ticket)){
					cache = getLoginInfoByTicket(logIndex, ticket);
					if(null != cache){
						destoryTicket(logIndex, ticket);
						delCachedTicketByClientType(logIndex, account, cache.getClientType(), cache.getPnToken());
						if(Utils.checkString(cache.getPnToken())){
							pnTokens.add(cache.getPnToken());
						}							
					}
				}
			}
		}catch(Exception ex){
			// Any exception ends the loop and returns false; accounts handled earlier keep their
			// changes, and pnTokens may already hold some tokens.
			logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(ex));
			return false;
		}
		
		return true;
	}
    
    /**
     * 通过用户账号获取手机端在线的pn
     * @param logIndex
     * @param account
     * @param extraTicket
     * @return
     */
	public List<String> getOnlinePnTokens(long logIndex, String account, String extraTicket){
		// Returns null for a blank account or when the account has no cached tickets, but an empty
		// list when no entry matches extraTicket.
		String logFlag = getClassName() + ".getOnlinePnTokens";
		if(StringUtils.isBlank(account)){
			logger.error("[lid:{}][{}] parameter error! account:{}", logIndex, logFlag, account);
			return null;
		}
		
		Map<String,String> allTickets = redisClient.hgetAll(logIndex, String.format(ticketKeyFormat, account));
		
		if(allTickets == null || (allTickets != null && allTickets.isEmpty())){
			return null;
		}
		
		List<String> pnTokens = new ArrayList<String>();
		String aTicket = null;
		LoginCacheBean loginCache = null;
		// Only entries whose ticket equals extraTicket, ignoring case, are decoded; with a null
		// extraTicket nothing matches. Several client types can share one ticket, so the same
		// token may be added more than once.
		for(Entry<String,String> entrySet : allTickets.entrySet()){
			aTicket = entrySet.getValue();
			if(StringUtils.isBlank(aTicket)){
				logger.error("[lid:{}][{}] Cached ticket is null! account:{} tickets info:{}", logIndex, logFlag, account, allTickets);
				continue;
			}
			// 只处理与extraTicket相同的ticket
			
			if ( !aTicket.equalsIgnoreCase(extraTicket) ){
				continue;
			}
			
			loginCache = getTicket(logIndex, Starter.getMyName(), aTicket);
			
			if(loginCache == null || loginCache.getPnToken() == null){
				logger.error("[lid:{}][{}] login information from ticket server error! cann't get pn tocken account:{} tickets info:{}",
						logIndex, logFlag, account, loginCache);
				continue;
			}
			
			
			if(Utils.checkString(loginCache.getPnToken())){
				pnTokens.add(loginCache.getPnToken());
			}
		}
		return pnTokens;
	}
	
	/**
	 * Loads every cached ticket of the accounts from Redis in one batch, decodes them in one
	 * service batch, then collects each non-blank pn token. Duplicates are kept, so two tickets
	 * that carry the same token give two entries.
	 */
	public List<String> queryOnlinePnToken(long logIndex, List<String> accounts) {
		String logFlag = getClassName() + ".queryOnlinePnToken";
		List<String> pnTokens = new ArrayList<>();
		if (null != accounts && accounts.size()>0) {
			// getTicketsByAccountBatch returns null on exception and is dereferenced here without a
			// guard; a null result from getBatchTicket is treated as an empty map.
			List<String> tickets = getTicketsByAccountBatch(logIndex,accounts);
			LoginCacheBean loginCache = null;
			logger.info("[lid:{}][{}] tickets size:{}", logIndex, logFlag, tickets.size());
			Map<String, LoginCacheBean> map = MapUtils.emptyIfNull(getBatchTicket(logIndex, Starter.getMyName(), tickets));
			Iterator<Entry<String, LoginCacheBean>> it = map.entrySet().iterator();
			while(it.hasNext()){
				Entry<String, LoginCacheBean> ticket = it.next();
				logger.debug("[lid:{}][{}]ticket: {}, loginCache: {}", logIndex, logFlag, ticket.getKey(), ticket.getValue());
				loginCache = ticket.getValue();
	        	if (null != loginCache) {
	            	if(Utils.checkString(loginCache.getPnToken())) {
	            		pnTokens.add(loginCache.getPnToken()+"");
	                } 
	            }
			}
		}
		logger.info("[lid:{}][{}] getOnlinePnTokensed: pnTokens={} ",logIndex, logFlag, pnTokens);
		return pnTokens;
	}
	
	/**
	 * Returns null rather than an empty list when the account has no tickets or none decode.
	 * Duplicate beans merge through the HashSet according to LoginCacheBean's equals and hashCode,
	 * and the list order follows the set.
	 */
	public List<LoginCacheBean> queryLoginInfoByaccount(long logIndex, String account){
		String logFlag = getClassName() + ".queryLoginInfoByaccount";
    	MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(TicketOperator.class, logFlag);
    	
		List<LoginCacheBean> res = null;
		
    	Set<LoginCacheBean> cache = null;
    	
    	// account is not checked, so a null account is formatted into the key as the text null.
    	Map<String, String> ticketsMap = this.redisClient.hgetAll(logIndex, String.format(ticketKeyFormat, account));
    	if(MapUtils.isNotEmpty(ticketsMap)){
    		List<String> tickets = new ArrayList<String>();
    		tickets.addAll(ticketsMap.values());
    		Map<String, LoginCacheBean> loginInfoMap = getBatchTicket(logIndex, Starter.getMyName(), tickets);
    		if(MapUtils.isNotEmpty(loginInfoMap)){
    			cache = new HashSet<LoginCacheBean>();
    			cache.addAll(loginInfoMap.values());
    			res = new ArrayList<LoginCacheBean>();
    			res.addAll(cache);
    		}
    		
    	}
    	
    	logger.info("[lid:{}][{}] queryLoginInfoByaccount: loginInfos={} ",logIndex, logFlag, res);
    	mTimer.stop();
    	return res;
	}

	/**
	 * 将票数据恢复到票据服务中
	 * @param ticket
	 * @param data
	 */
    public void restoreTicket(String ticket, String data){
    	// Uses the fixed initial log index and the caller name uis, not a caller-supplied log
    	// index or Starter's name.
    	this.innerTicketClient.restoreTicket(UisConstants.LOG_INDEX_INIT, "uis", ticket, data);
    }
    
	/**
	 * 根据ticket获取票数据字符串
	 * @param logIndex
	 * @param ticket
	 * @return
	 */
	public String getTicketData(long logIndex, String ticket) {
		// Parses the response as TicketInfo and returns its data field. An empty response, empty
		// data, or any exception, including bad JSON, yields null, and exceptions are logged as
		// warnings.
		try{
			String ticketInfoJson = this.innerTicketClient.getTicketInfo(logIndex, "uis", ticket);
			if(StringUtils.isEmpty(ticketInfoJson)){
				return null;
			}
			TicketInfo info = JSONObject.parseObject(ticketInfoJson, TicketInfo.class);
			if(info == null || StringUtils.isEmpty(info.getData())){
				return null;
			}
			return info.getData();
		}catch(Exception e){
			LoggerUtil.warn("exception detail: {}", Utils.getStackTrace(e));
			return null;
		}
	}
	
}
