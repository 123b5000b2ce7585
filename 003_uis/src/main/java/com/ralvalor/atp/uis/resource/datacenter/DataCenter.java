/*
 * Holds the process-wide storage handles: one Redis client and one database manager, reached
 * through a single shared instance. init must run first: it sets up BaseDaoImpl, then the Redis
 * client from the "redis.*" settings, then the database manager through initDataCenter. The
 * isWorking flag is set only when the database manager starts, and it is cleared by shutdown.
 * While the flag is false, each getter returns null instead of a handle.
 */
package com.ralvalor.atp.uis.resource.datacenter;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.dao.impl.BaseDaoImpl;
import com.ralvalor.atp.uis.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataCenter
{
	private static String getClassName()
	{
		return "DataCenter";
	}

	private static Logger logger = LoggerFactory.getLogger(DataCenter.class);

	/**
	 * 维护的redisClient对象
	 */
	private RedisClient redisClient;

	/** 维护的DbManager对象*/
	private DbManager dbManager;

	/** 维护sharding dao列表*/
	private List<BaseDaoImpl> shardingList = new ArrayList<BaseDaoImpl>();

	/**
	 * sharding的最大数组下标
	 */
	private int maxShardingValue = 0;

	/** 单例*/
	private static final DataCenter instance = new DataCenter();

	public static DataCenter getInstance()
	{
		return instance;
	}

	private DataCenter()
	{
	}

	/**
	 * 初始化数据库数据源
	 * @param cfg 配置内容
	 * @return true 成功
	 */
	public boolean initDataCenter(long logIndex, Config cfg)
	{
		// 初始化 dbManager

		String logFlag = getClassName() + "._init";

		logger.info("[lid:{}][{}] Will initialize data base manager!",
				logIndex, logFlag);
		dbManager = new DbManager();
		if (!dbManager.init(logIndex, cfg))
		{
			logger.error("[lid:{}][{}] Data base manager initialized fail!",
					logIndex, logFlag);
			return false;
		}
		else
		{
			logger.info("[lid:{}][{}] Data base manager initialized success!",
					logIndex, logFlag);
		}

		this.isWorking = true;
		return true;
	}

	/**
	 * Reads and checks each Redis setting before building anything. The host must pass strIsValid,
	 * the port must pass portIsValid, and maxActive, maxIdle and "redis.maxwait" must each be
	 * above zero. The password is passed through unchecked. The first failing check logs the key
	 * and value and returns false, so redisClient keeps its earlier value.
	 */
	private boolean initRedisClient(long logIndex, Config cfg)
	{
		String logFlag = getClassName() + ".initRedisClient";

		String host = cfg.getString("redis.host");
		if (!CommonUtils.strIsValid(host))
		{
			logger.error(
					"[lid:{}][{}] configure data error! {} = {}!",
					logIndex,
					logFlag,
					"redis.host",
					host);
			return false;
		}

		int port = cfg.getInt("redis.port");
		if (!CommonUtils.portIsValid(port))
		{
			logger.error("[lid:{}][{}] configure data error! {} = {}!",
					logIndex, logFlag, "redis.port", port);
			return false;
		}

		// The "host:port" label, such as "localhost:6379", is handed to RedisClient.create along
		// with the pool settings.
		String redisFlag = host + ":" + port;

		String password = cfg.getString("redis.password");

		int maxActive = cfg.getInt("redis.maxActive");
		if (maxActive <= 0)
		{
			logger.error(
					"[lid:{}][{}] configure data error! {} = {}!",
					logIndex,
					logFlag,
					"redis.maxActive",
					maxActive);

			return false;
		}

		int maxIdle = cfg.getInt("redis.maxIdle");
		if (maxIdle <= 0)
		{
			logger.error("[lid:{}][{}] configure data error! {} = {}!",
					logIndex, logFlag, "redis.maxIdle", maxIdle);

			return false;
		}

		int maxWait = cfg.getInt("redis.maxwait");
		if (maxWait <= 0)
		{
			logger.error("[lid:{}][{}] configure data error! {} = {}!",
					logIndex, logFlag, "redis.maxwait", maxWait);
			return false;
		}

		// 初始化 redisClient
		redisClient = RedisClient.create(
				logIndex,
				redisFlag,
				host, port,
				password,
				maxActive, maxIdle, maxWait);

		// Both a null from create and a false from init count as failure, so the caller gets false
		// either way.
		if (redisClient == null || !redisClient.init(logIndex, cfg))
		{
			logger.error("[lid:{}][{}] Redis client initialized fail!",
					logIndex, logFlag);
			return false;
		}

		logger.info("[lid:{}][{}] Redis client initialized success!",
				logIndex, logFlag);

		return true;
	}

	/**
	 * Runs the steps in a fixed order: BaseDaoImpl, then Redis, then the database manager. It
	 * stops at the first step that fails, so later steps never run and isWorking stays false.
	 */
	public boolean init(long logIndex, Config cfg)
	{
		String logFlag = "DataCenter.init";

		if (!BaseDaoImpl.getInstance().init(logIndex, cfg))
		{
			logger.error("[lid:{}][{}] a new BaseDaoImpl initialized fail! ",
					logIndex, logFlag);
			return false;
		}

		logger.info("[lid:{}][{}] Will initialize redis client!",
				logIndex, logFlag);
		if (!initRedisClient(logIndex, cfg))
		{
			logger.error("[lid:{}][{}] Redis client initialized fail!",
					logIndex, logFlag);
			return false;
		}
		logger.info("[lid:{}][{}] Redis client initialized success!",
				logIndex, logFlag);
		// initDataCenter is what sets isWorking, so its result decides whether the getters will
		// hand out clients.
		boolean res = initDataCenter(logIndex, cfg);

		return res;
	}

	public void shutdown(long logIndex)
	{
		// Clearing the flag before closing makes the getters return null while the clients are
		// being shut down.
		isWorking = false;

		redisClient.shutDown(logIndex);
		dbManager.shutDown(logIndex);
	}

	/**
	 * Returns null before a successful init and after shutdown, so callers must check for null.
	 */
	public RedisClient getRedisClient()
	{
		if (!isWorking)
		{
			return null;
		}

		return redisClient;
	}

	public DbWriter getWriteDb()
	{
		if (!isWorking)
		{
			return null;
		}

		return dbManager.getWriteDb();
	}

	public DbReader getReadDb()
	{
		if (!isWorking)
		{
			return null;
		}

		return dbManager.getReadDb();
	}

	/**
	 * Written by initDataCenter and shutdown and read by the three getters. Its declaration comes
	 * after the code that uses it, which is legal for fields in Java.
	 */
	private boolean isWorking = false;
}
