/*
 * Wraps the ACS asset service behind one eagerly built instance. A caller runs init first, which
 * reads the host, port and timeout from the configuration, checks them, and registers an RPC
 * endpoint under the name "acs" in the shared service pool. checkServiceStatus then queries device
 * status through an IAssetService proxy that the constructor obtains. Any failure in that call
 * comes back as null.
 */
package com.ralvalor.atp.uis.resource.manager;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.cssp.acs.IAssetService;
import com.ralvalor.cssp.acs.bean.cert.ServiceStatus;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcsOperator {
	private static Logger logger = LoggerFactory.getLogger(AcsOperator.class);
	private String getClassName(){
		return "AcsOperator";
	}
	
	//=======================================================================================
	private boolean isWorking = false; // ACS的状态
	private String acsHost; // ACS的地址
	private int acsPort; // ACS的端口号
	private int acsTimeout; // ACS的超时时间
	private Service service;
	
	private static AcsOperator instance = null;
	/**
	 * The static block fills this before any caller can reach it, so it is not null once the class
	 * has loaded.
	 */
	public static AcsOperator getInstance() {
		return instance;
	}
	private AcsOperator(){};
	static{
		instance = new AcsOperator();
	}
	/**
	 * Method Description: get an rpc service of acs.<br/>
	 * @param logIndex		- log flag
	 * @param cfg		- configure object from config file.
	 * @return Boolean	- boolean value. 
	 * */
	public boolean init(long logIndex,Config cfg) {
		String logFlag = getClassName() + ".init";
		logger.info("[lid:{}][{}] AcsOperator is uninitialized !", logIndex, logFlag);
		// Once init has succeeded, later calls return true without reading the configuration
		// again. isWorking turns true only at the end, so a failed init can be retried.
		if (this.isWorking) {
			return true;
		}
		this.isWorking = false;
		acsHost = cfg.getString("acs.server.host");
		if (!CommonUtils.strIsValid(acsHost)) {
			logger.error("[lid:{}][{}] configure data fail! {} = {}", 
					logIndex,logFlag, "acs.server.host", acsHost);
			return false;
		}
		this.acsPort = cfg.getInt("acs.server.port");
		if (!CommonUtils.portIsValid(this.acsPort)) {
			logger.error("[lid:{}][{}] configure data fail! {} = {}", 
					logIndex,logFlag, "acs.server.port", acsPort);
			return false;
		}
		this.acsTimeout = cfg.getInt("acs.server.timeout");
		// Only a negative timeout is rejected, so a value of 0 passes.
		if (0 > acsTimeout) {
			logger.error("[lid:{}][{}] configure data fail! {} = {}", 
					logIndex,logFlag, "acs.server.timeout", acsTimeout);
			return false;
		}
		service = new Service();
		service.setAddr(acsHost);
		service.setPort(acsPort);
		service.setTimeoutMillis(acsTimeout);
		ServicePool.addService("acs", service);
		logger.debug("[lid:{}][{}]注册rpc ACService 成功,{}:{}",logIndex,logFlag,service.getAddr(),service.getPort());
		this.isWorking = true;
		return true;
	}
	/**
     * Method Description: 调用ACS接口查询IMEI号状态<br/>
     * @param logIndex - 日志标识
     * @param iMei - iMei
     * @param appCode - appCode
     * @return ServiceStatus - 设备绑定对应的业务的状态
     */
	public ServiceStatus checkServiceStatus(long logIndex, String iMei, int appCode) {
		String logFlag = getClassName() + ".checkServiceStatus";
		try {
			// Any exception is logged with its stack trace and turned into null, so callers must
			// check for null.
			return acsService.checkServiceStatus(iMei, appCode);
		} catch (Exception e) {
			logger.error("[lid:{}][{}] checkServiceStatus happened exception ! detail : {}", 
					logIndex,logFlag, BasicException.getStackTrace(e));
			return null;
		}
	}
	/**
	 * Field initializers and the instance block run in source order, so the block's assignment
	 * comes after this null.
	 */
	private IAssetService acsService = null;
	{
		acsService = (IAssetService) DefaultServiceRefer.getServiceRefer(IAssetService.class);
	}
}
