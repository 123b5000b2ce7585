package com.ralvalor.atp.uis.resource.datacenter;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.utils.CommonUtils;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbHelper
{
	/**
	 * Connection settings for one database; isWriteDb selects the write DB, otherwise dbIndex
	 * numbers a read DB.
	 */
	public static class DbConfigData
	{
		public boolean isWriteDb;

		public int dbIndex;

		public String host;

		public int port;

		public String dbName;

		public String userName;

		public String password;

		public int minPoolSize;

		public int maxPoolSize;

		public int maxIdleTime;

		public int maxStatements;

		public int checkoutTimeout;

		public int acquireRetryDelay;

		public int acquireRetryAttempt;

		/**
		 * Every number must be above zero and every string valid; a zero pool size, timeout or
		 * retry value rejects the whole config.
		 */
		public boolean isValid()
		{
			return CommonUtils.strIsValid(host) && CommonUtils.strIsValid(dbName)
					&& CommonUtils.strIsValid(userName) && CommonUtils.strIsValid(password)
					&& CommonUtils.portIsValid(port) && minPoolSize > 0 && maxPoolSize > 0
					&& maxIdleTime > 0 && maxStatements > 0 && checkoutTimeout > 0
					&& acquireRetryDelay > 0 && acquireRetryAttempt > 0;
		}

		public String getDisplayInfo()
		{
			StringBuilder logItemBuf = new StringBuilder();
			logItemBuf.append("\n----------------------");
			if(isWriteDb) {
				logItemBuf.append(" information of read write base");
			}
			else
			{
				logItemBuf.append(" information of read data base ").append(dbIndex);
			}

			logItemBuf.append("--------------------------------");

			logItemBuf.append("\n|  host: ").append(host);
			logItemBuf.append("\n|  port: ").append(port);
			logItemBuf.append("\n|  dbName: ").append(dbName);
			logItemBuf.append("\n|  userName: ").append(userName);
			// The password is masked so this text can be logged.
			logItemBuf.append("\n|  password: ").append("******");
			logItemBuf.append("\n|  minPoolSize: ").append(minPoolSize);
			logItemBuf.append("\n|  maxPoolSize: ").append(maxPoolSize);
			logItemBuf.append("\n|  maxIdleTime: ").append(maxIdleTime);
			logItemBuf.append("\n|  maxStatements: ").append(maxStatements);
			logItemBuf.append("\n|  checkoutTimeout: ").append(checkoutTimeout);
			logItemBuf.append("\n|  acquireRetryDelay: ").append(acquireRetryDelay);
			logItemBuf.append("\n|  acquireRetryAttempt: ").append(acquireRetryAttempt);


			logItemBuf.append("\n--------------------------------------------------------------------------------------");

			return logItemBuf.toString();
		}
	}


	private static final Logger logger = LoggerFactory.getLogger(DbHelper.class);

	private String getClassName()
	{
		return "DbHelper";
	}

	/**
	 * 连接池
	 */
	protected ComboPooledDataSource m_connectionPool = null;

	/**
	 * 初始化数据库的连接
	 * @param jdbcUrl
	 * @param userName
	 * @param password
	 * @return true 成功
	 * */
	public boolean init(final String jdbcUrl,
			final String userName,
			final String password,
			final int minPoolSize,
			final int maxPoolSize,
			final int maxIdleTime,
			final int maxStateMents,
			final int checkoutTimeout) throws PropertyVetoException
	{
		m_connectionPool = new ComboPooledDataSource();
		m_connectionPool.setDriverClass("com.mysql.jdbc.Driver");
		m_connectionPool.setJdbcUrl(jdbcUrl);
		m_connectionPool.setUser(userName);
		m_connectionPool.setPassword(password);
		m_connectionPool.setTestConnectionOnCheckin(true);
		m_connectionPool.setTestConnectionOnCheckout(true);
		m_connectionPool
				.setAcquireRetryAttempts(UisConstants.DB_ACQUIRE_RETRY_ATTEMPT);
		m_connectionPool.setAcquireRetryDelay(UisConstants.DB_ACQUIRE_RETRY_DELAY);
		m_connectionPool.setMinPoolSize(minPoolSize);
		m_connectionPool.setMaxPoolSize(maxPoolSize);
		m_connectionPool.setMaxIdleTime(maxIdleTime);
		m_connectionPool.setMaxStatements(maxStateMents);
		m_connectionPool.setCheckoutTimeout(checkoutTimeout);
		return true;
	}

	/**
	 * Returns false without logging when the config is null or invalid.
	 */
	public boolean init(long logIndex, final DbConfigData dbCfgData)
	{
		String logFlag = getClassName() + ".init";

		if(dbCfgData == null || !dbCfgData.isValid()) {
			return false;
		}

		String jdbcUrl = "jdbc:mysql://" + dbCfgData.host + ":" + dbCfgData.port + "/" + dbCfgData.dbName
				+ "?useUnicode=true&characterEncoding=UTF-8"
				+ "&generateSimpleParameterMetadata=true"
				+ "&useSSL=false";

		logger.info("[lid:{}][{}] Will initialize data base with jdbc Url:\n{}",
				logIndex, logFlag, jdbcUrl );

		try
		{
			// Setters only store values; no connection is opened here, so a bad host or password
			// shows up on the first checkout, not in this method.
			m_connectionPool = new ComboPooledDataSource();
			m_connectionPool.setDriverClass("com.mysql.jdbc.Driver");
			m_connectionPool.setJdbcUrl(jdbcUrl);
			m_connectionPool.setUser(dbCfgData.userName);
			m_connectionPool.setPassword(dbCfgData.password);
			m_connectionPool.setTestConnectionOnCheckin(true);
			m_connectionPool.setTestConnectionOnCheckout(true);
			m_connectionPool.setAcquireRetryAttempts(dbCfgData.acquireRetryAttempt);
			m_connectionPool.setAcquireRetryDelay(dbCfgData.acquireRetryDelay);
			m_connectionPool.setMinPoolSize(dbCfgData.minPoolSize);
			m_connectionPool.setMaxPoolSize(dbCfgData.maxPoolSize);
			m_connectionPool.setMaxIdleTime(dbCfgData.maxIdleTime);
			m_connectionPool.setMaxStatements(dbCfgData.maxStatements);
			m_connectionPool.setCheckoutTimeout(dbCfgData.checkoutTimeout);
			return true;
		}
		catch (PropertyVetoException e)
		{
			logger.error("[lid:{}][{}] exception happened! config data \n{}",
					logIndex, logFlag, dbCfgData, e);
			return false;
		}
	}

	/**
	 * 关闭结果集合
	 * @param rs 结果集合
	 */
	private void safeClose(ResultSet rs)
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		catch (Exception ex)
		{
			logger.warn("Close ResultSet failed! detail:{}", ex);
		}
	}

	private void safeClose(PreparedStatement stat)
	{
		try
		{
			if (stat != null)
			{
				stat.close();
			}
		}
		catch (Exception ex)
		{
			logger.warn("Close PreparedStatement failed! detail:{}", ex);
		}
	}

	public void safeClose(Connection conn)
	{
		try
		{
			if (conn != null)
			{
				conn.close();
			}
		}
		catch (Exception ex)
		{
			logger.warn("Close Connection failed! detail:{}", ex);
		}
	}

	/**
	 * Closes each argument in turn, in the order given; pass a ResultSet before its statement and
	 * the statement before its connection. Null entries are skipped and unknown types are only
	 * logged.
	 */
	public void safeClose(Object... objs)
	{
		try
		{
			for (final Object obj : objs)
			{
				if (obj instanceof ResultSet)
				{
					safeClose((ResultSet) obj);
				}
				else if (obj instanceof PreparedStatement)
				{
					safeClose((PreparedStatement) obj);
				}
				else if (obj instanceof Connection)
				{
					safeClose((Connection) obj);
				}
				else if (obj != null)
				{
					logger.warn("I don't known how to close: "
							+ obj.getClass().getName());
				}
			}
		}
		catch (final Exception ex)
		{
			logger.warn("Close failed! detail:{}", ex);
		}
	}

	/**
	 * 填充参数
	 * @param stmt 预编译语句
	 * @param params 参数内容
	 */
	public boolean fillStatement(long logIndex, final PreparedStatement stmt, final Object... params)
	{
		String logFlag = getClassName() + ".fillStatement";

		// 如果没有参数，就直接退出
		if (params == null)
		{
			return false;
		}

		try
		{
			final ParameterMetaData pmd = stmt.getParameterMetaData();
			final int stmtCount = pmd.getParameterCount();
			final int paramsCount = params == null ? 0 : params.length;

			// The count must match exactly, e.g. 3 placeholders with 2 values fails before any
			// value is bound.
			if (stmtCount != paramsCount)
			{
				logger.error("[lid:{}][{}] Wrong number of parameters: expected:{}, , was given :{}",
						logIndex, logFlag, stmtCount, paramsCount);
				return false;
			}

			// 正常填充参数
			for (int i = 0; i < params.length; i++)
			{
				if (params[i] != null)
				{
					// JDBC parameter indexes start at 1, so params[0] binds to placeholder 1.
					stmt.setObject(i + 1, params[i]);
				}
				else
				{
					// A null value needs the SQL type from the parameter metadata; the
					// generateSimpleParameterMetadata flag in the URL lets the driver supply it.
					stmt.setNull(i + 1, pmd.getParameterType(i + 1));
				}
			}

			return true;
		}
		catch (Exception ex)
		{
			logger.error("[lid:{}][{}] exception happened, detail:{}",
					logIndex, logFlag, BasicException.getStackTrace(ex));
			return false;
		}
	}

	/**
	 * Builds a display-only SQL string by putting each value in place of its '?'; strings get
	 * single quotes without escaping, so the result is for logs and not for running.
	 */
	public String getPreparedSQL(String sql, Object... params)
	{
		if(params == null || params.length == 0)
		{
			return sql;
		}

		final StringBuffer returnSQL = new StringBuffer();
		// split drops trailing empty parts, so "a=? and b=?" gives 2 pieces and 2 values give "a=
		// 1  and b= 2 " with nothing added after. More values than '?' pieces throws
		// ArrayIndexOutOfBoundsException.
		final String[] subSQL = sql.split("\\?");
		for (int i = 0; i < params.length; i++)
		{
			if (params[i] instanceof String)
			{
				returnSQL.append(subSQL[i]).append(" '").append(params[i]).append("' ");
			}
			else
			{
				returnSQL.append(subSQL[i]).append(" ").append(params[i]).append(" ");
			}
		}
		// Appends the text after the last '?', e.g. "id=? limit 1" with one value gives "id= 5
		// limit 1".
		if (subSQL.length > params.length)
		{
			returnSQL.append(subSQL[subSQL.length - 1]);
		}
		return returnSQL.toString();
	}

	public void shutdown(long logIndex)
	{
		String logFlag = getClassName() + ".shutdownConnectionPool";
		try
		{
			// Null when init was never called, so shutdown before init does nothing.
			if (m_connectionPool != null)
			{
				m_connectionPool.close();
			}
		}
		catch (Exception ex)
		{
			logger.error("[lid:{}][{}] Close Connection Pool failed, detail:{}",
					logIndex, logFlag, BasicException.getStackTrace(ex));
			logger.error("[lid:{}][{}] exception happened, detail:{}",
					logIndex, logFlag, BasicException.getStackTrace(ex));
		}
	}
}
