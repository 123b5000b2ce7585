package com.ralvalor.atp.uis.resource.manager;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.starter.Starter;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.genaccount.client.start.GenAccountClient;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade over a GenAccountClient that hands out temp accounts and confirms them. The client and
 * the working flag are static, so every reference to this class shares one connection.
 */
public class AccountGenerator {
	private static Logger logger = LoggerFactory.getLogger(AccountGenerator.class);
	private String getClassName(){
		return "AccountGenerator";
	}
	//-------------------------------------------------------------
	private static AccountGenerator instance = null;
	private static GenAccountClient innerAccountGenerator = null;
	private static boolean isWorking = false;
	private AccountGenerator(){}
	/**
	 * Lazy singleton with no locking, so two threads calling this at the same moment can each
	 * build an instance.
	 */
	public static AccountGenerator create(){
		if( null == instance ){
			instance = new AccountGenerator();
		}
		return instance;
	}
	/**
	 * Method Description: get normal type temp account. <br/>
	 * @param logIndex		- log flag
	 * @return account	- return the temp type normal account.
	 * */
	public String getNormalTempAccount(long logIndex){
		return getNormalTempAccount(logIndex,Starter.getMyName());
	}
	/**
	 * Returns the account number as a decimal string, or null when the caller is blank or the
	 * generator reports a negative result. Before init has succeeded the client is null and this
	 * call throws.
	 */
	public String getNormalTempAccount(long logIndex,String caller){
		String logFlag = getClassName()+".getNormalTempAccount";
		if(StringUtils.isBlank(caller)){
			logger.error("[lid:{}][{}] parameter error! caller:{}",logIndex,logFlag, caller);
			return null;
		}
		//invoke.
		long acc = innerAccountGenerator.getNormalAccount(logIndex,caller,
				UisConstants.ACCOUNT_TYPE_ATP, 
				UisConstants.ACCOUNT_OPER_GET, 
				0L);
		// A negative value from the generator is its failure code. Zero and positive values are
		// treated as accounts.
		if( 0 > acc ){
			logger.error("[lid:{}][{}] Get account from account generator fail! res:{}",logIndex,logFlag, acc);
			return null;
		}
		return String.valueOf(acc);
	}
	/**
	 * Method Description: get special type temp account. <br/>
	 * @param logIndex		- log flag
	 * @return account	- return the temp type special account.
	 * */
	public String getSpecialTempAccount(long logIndex){
		String logFlag = getClassName()+".getSpecialTempAccount";
		//invoke.
		long acc = innerAccountGenerator.getSpecialAccount(logIndex,Starter.getMyName(),
				UisConstants.ACCOUNT_TYPE_ATP, 
				UisConstants.ACCOUNT_OPER_GET, 
				0L);
		if( 0 > acc ){
			logger.error("[lid:{}][{}] Get account from account generator fail! res:{}",logIndex,logFlag, acc);
			return null;
		}
		return String.valueOf(acc);
	}
	
	/**
	 * Method Description: confirm a temp account.<br/>
	 * @param logIndex		- log flag
	 * @param tempNormalAccount		- temp account.
	 * @return Boolean	- boolean value. 
	 * */
	public boolean confirmNormalTempAccount(long logIndex,String tempNormalAccount){
		String logFlag = getClassName()+".confirmNormalTempAccount";
		// A non-numeric string throws NumberFormatException instead of returning false. For
		// example, "12345" parses to 12345 and goes on to confirmation.
		long acc = Long.parseLong(tempNormalAccount);
		if( 0 > acc ){
			logger.error("[lid:{}][{}] Cann't confirm invalid account! your account:{}, long type:{}",logIndex,logFlag, tempNormalAccount,acc);
			return false;
		}
		//confirm.
		long res = innerAccountGenerator.confirmNormalAccount(logIndex, 
				Starter.getMyName(),
				UisConstants.ACCOUNT_TYPE_ATP, 
				UisConstants.ACCOUNT_OPER_CONFIRM, 
				acc);
		if( 0 > res ){
			logger.error("[lid:{}][{}] Cann't confirm account fail! res:{}",logIndex,logFlag, res);
			return false;
		}
		return true;
	}

	/**
	 * Method Description: confirm a temp special account.<br/>
	 * @param logIndex		- log flag
	 * @param tempAccount		- temp account.
	 * @return Boolean	- boolean value. 
	 * */
	public boolean confirmSpecialTempAccount(long logIndex,String tempAccount){
		String logFlag = getClassName()+".confirmSpecialTempAccount";
		// Same parse rule as the normal confirm: non-numeric text throws, and a negative number is
		// rejected before the remote call.
		long acc = Long.parseLong(tempAccount);
		if( 0 > acc ){
			logger.error("[lid:{}][{}] Cann't confirm invalid account! your account:{}, long type:{}",logIndex,logFlag, tempAccount,acc);
			return false;
		}
		//confirm.
		long res = innerAccountGenerator.confirmSpecialAccount(logIndex, 
				Starter.getMyName(),
				UisConstants.ACCOUNT_TYPE_ATP, 
				UisConstants.ACCOUNT_OPER_CONFIRM, 
				acc);
		if( 0 > res ){
			logger.error("[lid:{}][{}] Cann't confirm account fail! res:{}",logIndex,logFlag, res);
			return false;
		}
		return true;
	}
	/**
	 * Method Description: get an rpc service of account generator.<br/>
	 * @param logIndex		- log flag
	 * @param rmc		- ResourceManageCenter
	 * @param cfg		- configure object.
	 * @return Boolean	- boolean value. 
	 * */
	public boolean init(long logIndex,ResourceManageCenter rmc,Config cfg){
		// Once a client has initialized, later calls return true without reading cfg again, so
		// changed host or port settings are ignored.
		if( AccountGenerator.isWorking ){
			return true;
		}
		String logFlag = getClassName()+".init";
		String accountServerHost = cfg.getString("accountgen.server.host");
		if( !CommonUtils.strIsValid(accountServerHost) ){
			logger.error("[lid:{}][{}] configure data fail! {} = {}",logIndex,logFlag, "accountgen.server.host",accountServerHost);
			return false;
		}
		int portOfAccountServer = cfg.getInt("accountgen.server.port");
		if( !CommonUtils.portIsValid(portOfAccountServer) ){
			logger.error("[lid:{}][{}] configure data fail! {} = {}",logIndex,logFlag, "accountgen.server.port",portOfAccountServer);
			return false;
		}
		// The client is stored before init() is checked, so a failed init leaves an uninitialized
		// client in place while isWorking stays false. A retry replaces it.
		AccountGenerator.innerAccountGenerator = new GenAccountClient(accountServerHost,portOfAccountServer);
		if( !AccountGenerator.innerAccountGenerator.init() ){
			logger.error("[lid:{}][{}] AccountGenerator client initialized fail!",logIndex,logFlag);
			return false;
		}
		AccountGenerator.isWorking = true;
		logger.info("[lid:{}][{}]  AccountGenerator is initialized success!",logIndex,logFlag);
		return true;
	}
}
