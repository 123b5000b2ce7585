package com.ralvalor.atp.uis.mqclient;

import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.sc.client.consumer.ReceivedAction;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.model.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitMqReceiver {
	private static Logger logger = LoggerFactory.getLogger(RabbitMqReceiver.class);
	/**
	 * Eagerly created single instance; the private constructor stops any other copies.
	 */
	private static final RabbitMqReceiver RECEIVER = new RabbitMqReceiver();
	/** 同步开关 */
	private int ecssSyncSwitch;
	/** 同步失败重试次数 */
	private int ecssSyncTimes;
	/** 已接入的应用ID */
	private String ecssGrantAppid;
	/** 部署环境下所有单位编码 */
	private List<String> ecssEcCodes;


    /** 资源管理中枢 */
    private ResourceManageCenter rmc = null;

    private RabbitMqReceiver() {
    }

    public static RabbitMqReceiver getInstance() {
        return RECEIVER;
    }

    private String getClassName() {
        return "RabbitMqReceiver";
    }
    
    public boolean init(long logIndex, ResourceManageCenter rmc, Config cfg) {
    	String logFlag = getClassName() + ".init";
    	if (rmc == null) {
			logger.error("[lid:{}][{}] rmc is null, init rabbitMq fail", logIndex, logFlag);
			return false;
		} 
    	ecssSyncSwitch = cfg.getInt("ecss.sync.switch");
		// With sync switched off, init succeeds without connecting to MQ or registering a handler.
		if (ecssSyncSwitch != 1) {
			return true;
		}
		String mqLoginName = cfg.getString("mq.login.name");
		String mqPwd = cfg.getString("mq.pwd");
		String mqUrl = cfg.getString("mq.url");
		String mqQueueName = cfg.getString("mq.queue.name");
		if (StringUtils.isBlank(mqLoginName) || StringUtils.isBlank(mqPwd) || StringUtils.isBlank(mqUrl) || StringUtils.isBlank(mqQueueName)) {
			logger.error("[lid:{}][{}] configue data error! rabbitMq info is invalid", logIndex, logFlag);
			return false;
		}
		// MQ 初始化
		try {
			MQSetting.init(mqLoginName, mqPwd, mqUrl, mqQueueName);
		} catch (Exception e) {
			logger.error("[lid:{}][{}] MQSetting init fail, detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
			return false;
		}
		// 失败重试次数
		ecssSyncTimes = cfg.getInt("ecss.sync.times");
		if (ecssSyncTimes <= 0) {
			logger.error("[lid:{}][{}] configue data error! {} = {}", logIndex, logFlag, "ecss.sync.times", ecssSyncTimes);
			return false;
		}
		// 已接入应用ID
		ecssGrantAppid = cfg.getString("ecss.grant.appid");
		if (StringUtils.isBlank(ecssGrantAppid)) {
			logger.error("[lid:{}][{}] configue data error! {} is invalid", logIndex, logFlag, ecssGrantAppid);
			return false;
		}
		List<String> deployEcCodes = DataCenter.getInstance().getReadDb().queryAllSyncEcCode(logIndex);
		logger.info("[lid:{}][{}] RabbitMqReceiver deployEcCodes is {}", logIndex, logFlag, JSONObject.toJSONString(deployEcCodes));
		// A null result from the database becomes an empty list, so ecssEcCodes is never null
		// after init.
		ecssEcCodes = null != deployEcCodes ? deployEcCodes : new ArrayList<>();
		// rmc must be set before processMsg registers the handler, because the handler reads it on
		// every delivery.
		this.rmc = rmc;
		// 加载MQ消息
		if (!processMsg(logIndex)) {
			return false;
		}
		return true;
    }
    
    /**
     * 功能描述：接收MQ消息
     * @param logIndex
     * @return 注册消息处理成功返回true，否则返回false
     */
    public boolean processMsg(long logIndex) {
    	String logFlag = getClassName() + ".processMsg";
    	// A copy the anonymous handler can capture; every message logs with the index from init.
    	final long innerLogIndex = logIndex;
    	try {
			MQSetting.registAction(new ReceivedAction(){
				public long checkSyncStatus(Msg msg) {
					// 检查content是否为空
					if (StringUtils.isBlank(msg.content)) {
						logger.error("[lid:{}][{}] msg content is empty", innerLogIndex, logFlag);
						// -1 marks a message to acknowledge without syncing: content invalid or
						// already applied.
						return -1L;
					}
					// 检查msg.type字段是否正确
					if (StringUtils.isBlank(msg.type) || (!"ecChange".equals(msg.type) && !"personChange".equals(msg.type))) {
						logger.error("[lid:{}][{}] msg type is invalid, type:{}", innerLogIndex, logFlag, msg.type);
						return -1L;
					}
					// 检查ecCode和lastUpdateStatus字段是否存在
					JSONObject obj = JSONObject.parseObject(msg.content);
					if (!obj.containsKey("ecCode") || !obj.containsKey("lastUpdateStatus")) {
						logger.error("[lid:{}][{}] msg content is invalid, content:{}", innerLogIndex, logFlag, msg.content);
						return -1L;
					} 
					long lastUpdateStatus = 0;
					try {
						lastUpdateStatus = obj.getLongValue("lastUpdateStatus");
					} catch (Exception e) {
						logger.error("[lid:{}][{}] msg content is invalid, detail:{}", innerLogIndex, logFlag, BasicException.getStackTrace(e));
						return -1L;
					}
					// 比对时间戳
					long localUpdateStatus = rmc.getEcssSyncOperator().queryLastUpdateStatus(innerLogIndex, msg.type, obj.getString("ecCode"));
					logger.info("[lid:{}][{}] last update status is {}", innerLogIndex, logFlag, localUpdateStatus);
					// A local status equal to or newer than the message's means it is stale, e.g.
					// local 200 against message 150.
					if (localUpdateStatus >= lastUpdateStatus) {
						logger.error("[lid:{}][{}] this status is already update", innerLogIndex, logFlag);
						return -1L;
					} 
					// Gives back the local status, which becomes the starting point for the
					// incremental sync.
					return localUpdateStatus;
				}
				
				@Override
				public void delivery(Msg msg, long deliveryTag, Channel channel, boolean autoAck) {
					logger.info("[lid:{}][{}] rabbitmq content is {}", innerLogIndex, logFlag, msg.content);
					long localUpdateStatus = 0;
					boolean result = false;
					// Random owner id, so releaseLock frees only the lock this delivery took.
					String identifier = UUID.randomUUID().toString();
					// App and login-type changes are recognised by a type carrying the configured
					// app id, e.g. "appChange@" followed by the id.
					String appChangeKey = "appChange@" + ecssGrantAppid;
					String loginTypeChangeKey = "loginType@" + ecssGrantAppid;
					// 获取分布式锁
					boolean lock = rmc.getEcssSyncOperator().getLock(innerLogIndex, identifier);
					try {
					if(lock) {
						logger.info("[lid:{}][{}] get lock success", innerLogIndex, logFlag);
						// 应用状态同步
						if (appChangeKey.equals(msg.type)) {
							JSONObject obj = JSONObject.parseObject(msg.content);
							// 检查ecCode和type字段是否存在
							if (!obj.containsKey("ecCode") || !obj.containsKey("type")) {
								logger.error("[lid:{}][{}] msg content is invalid, content:{}", innerLogIndex, logFlag, msg.content);
							} else {
								String ecCode = obj.getString("ecCode");
								// Status stays 0 when the type is neither "on" nor "off", and 0 is
								// what gets reported.
								Integer status = 0;
								if (obj.getString("type").equals("on")) {
									rmc.getEcssSyncOperator().updateAppChangeSwitch(innerLogIndex, ecCode, "on");
									// Turning on runs a full catch-up: organisation data first,
									// then people, each from its own stored status.
									localUpdateStatus = rmc.getEcssSyncOperator().queryLastUpdateStatus(innerLogIndex, "ecChange", obj.getString("ecCode"));
									rmc.getEcssSyncOperator().ecSync(innerLogIndex, localUpdateStatus);
									localUpdateStatus = rmc.getEcssSyncOperator().queryLastUpdateStatus(innerLogIndex, "personChange", obj.getString("ecCode"));
									rmc.getEcssSyncOperator().personInfoSync(innerLogIndex, ecCode, localUpdateStatus);
									status = 1;
								} else if (obj.getString("type").equals("off")){
									rmc.getEcssSyncOperator().updateAppChangeSwitch(innerLogIndex, ecCode, "off");
									status = 1;
								}
								result = rmc.getEcssSyncOperator().reportAppStatus(innerLogIndex, ecCode, status);
								if (result) {
									logger.info("[lid:{}][{}] report app status succsefull, result:{}", innerLogIndex, logFlag, result);
								} else {
									logger.error("[lid:{}][{}] report app status fail!", innerLogIndex, logFlag);
								}
							}
						} else if (loginTypeChangeKey.equals(msg.type)){
							JSONObject obj = JSONObject.parseObject(msg.content);
							String ecCode = obj.getString("ecCode");
							if (obj.getIntValue("loginType") == 1) {
								rmc.getEcssSyncOperator().updateUnifiedSwitch(innerLogIndex, ecCode, 1);
							} else if (obj.getIntValue("loginType") == 2) {
								rmc.getEcssSyncOperator().updateUnifiedSwitch(innerLogIndex, ecCode, 2);
							}
						} else {
							// 检查消息并获取本地最新状态
							localUpdateStatus = checkSyncStatus(msg);
							if (localUpdateStatus != -1L) {
								if("ecChange".equals(msg.type)){
									result = rmc.getEcssSyncOperator().ecSync(innerLogIndex, localUpdateStatus);
								} else if("personChange".equals(msg.type)){
									result = rmc.getEcssSyncOperator().personInfoSync(innerLogIndex, JSONObject.parseObject(msg.content).getString("ecCode"), localUpdateStatus);
								}
							}
						}
					} 
					} catch (Exception e) {
						logger.error("[lid:{}][{}] process msg exception happened! detail:{}", innerLogIndex, logFlag, BasicException.getStackTrace(e));
						localUpdateStatus = -1L;
					}
					// 手动确认模式下回复消息，处理失败时重试
					if(!autoAck){
						try {
							if (result) {
								// The second argument 'true' acks every unacked delivery up to
								// this tag on the channel, not only this one.
								channel.basicAck(deliveryTag, true);
								logger.info("[lid:{}][{}] process msg success", innerLogIndex, logFlag);
							} else if (localUpdateStatus != -1L) {
								int failTimes = ecssSyncTimes;
								// Pre-decrement gives ecssSyncTimes - 1 tries, e.g. 3 gives 2; a
								// value of 1 gives none and acks at once.
								while (--failTimes > 0) {
									logger.info("[lid:{}][{}] get lock or process msg fail, retry {}th times ", innerLogIndex, logFlag, ecssSyncTimes - failTimes);
									// 争抢锁
									if (!lock) {
										lock = rmc.getEcssSyncOperator().getLock(innerLogIndex, identifier);
									}
									if(lock){
										// A lock first taken here meets a message not yet checked: sync
										// messages go through the same check as the first attempt.
										if (!appChangeKey.equals(msg.type) && !loginTypeChangeKey.equals(msg.type)
												&& checkSyncStatus(msg) == -1L) {
											break;
										}
										String ecCode = JSONObject.parseObject(msg.content).getString("ecCode");
										localUpdateStatus = rmc.getEcssSyncOperator().queryLastUpdateStatus(innerLogIndex, msg.type, ecCode);
										logger.info("[lid:{}][{}] last update status is {}", innerLogIndex, logFlag, localUpdateStatus);
										// 增量同步
										if("ecChange".equals(msg.type)){
											result = rmc.getEcssSyncOperator().ecSync(innerLogIndex, localUpdateStatus);
										} else if("personChange".equals(msg.type)){
											result = rmc.getEcssSyncOperator().personInfoSync(innerLogIndex, ecCode, localUpdateStatus);
										} else if (appChangeKey.equals(msg.type)){
											// 应用状态同步, as on the first attempt
											JSONObject obj = JSONObject.parseObject(msg.content);
											if (!obj.containsKey("ecCode") || !obj.containsKey("type")) {
												break;
											}
											Integer status = 0;
											if ("on".equals(obj.getString("type"))) {
												rmc.getEcssSyncOperator().updateAppChangeSwitch(innerLogIndex, ecCode, "on");
												rmc.getEcssSyncOperator().ecSync(innerLogIndex, rmc.getEcssSyncOperator().queryLastUpdateStatus(innerLogIndex, "ecChange", ecCode));
												rmc.getEcssSyncOperator().personInfoSync(innerLogIndex, ecCode, rmc.getEcssSyncOperator().queryLastUpdateStatus(innerLogIndex, "personChange", ecCode));
												status = 1;
											} else if ("off".equals(obj.getString("type"))) {
												rmc.getEcssSyncOperator().updateAppChangeSwitch(innerLogIndex, ecCode, "off");
												status = 1;
											}
											result = rmc.getEcssSyncOperator().reportAppStatus(innerLogIndex, ecCode, status);
										} else if (loginTypeChangeKey.equals(msg.type)){
											JSONObject obj = JSONObject.parseObject(msg.content);
											if (obj.getIntValue("loginType") == 1) {
												rmc.getEcssSyncOperator().updateUnifiedSwitch(innerLogIndex, ecCode, 1);
											} else if (obj.getIntValue("loginType") == 2) {
												rmc.getEcssSyncOperator().updateUnifiedSwitch(innerLogIndex, ecCode, 2);
											}
										}
									}
									if (result) {
										logger.info("[lid:{}][{}] process msg success", innerLogIndex, logFlag);
										break;
									}
								}
								// The message is acked after a successful retry too; when every
								// retry failed it is still acked, so it is dropped, not redelivered.
								channel.basicAck(deliveryTag, true);
								if (failTimes == 0) {
									logger.error("[lid:{}][{}] get lock or process msg fail, retry {} times and fail", innerLogIndex, logFlag, ecssSyncTimes - 1);
								}
							} else {
								channel.basicAck(deliveryTag, true);
								logger.info("[lid:{}][{}] msg is already update or msg content is invalid, ack true", innerLogIndex, logFlag);
							}
						} catch (Exception e) {
							logger.error("[lid:{}][{}] ack exception happened! detail:{}", innerLogIndex, logFlag, BasicException.getStackTrace(e));
						}
					}
					// Also covers a lock taken inside the retry loop, since lock is updated there.
					if (lock) {
						boolean flag = rmc.getEcssSyncOperator().releaseLock(innerLogIndex, identifier);
						if(flag) {
							logger.info("[lid:{}][{}] release lock success", innerLogIndex, logFlag);
						}
					}
				}} , true);
		} catch (Exception e) {
			logger.error("[lid:{}][{}] processMsg exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
			return false;
		}

    	return true;
    }
}
