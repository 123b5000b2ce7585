/*
 * Runs each IAccExtOperation call in its own short-lived MyBatis session. A method opens a session
 * from the shared BaseDaoImpl factories, gets the MyBatis mapper proxy for the same interface,
 * runs one statement, commits, and closes the session in a finally block. Queries go to the read
 * factory, while saves, deletes, inserts and the switch-status update go to the write factory.
 * Most methods also time the call through MetricsTool and stop the timer after the session closes.
 * BaseDaoImpl.init must have succeeded first, because until then both factories are null and
 * opening a session fails.
 */
package com.ralvalor.atp.uis.dao.impl;

import com.ralvalor.atp.uis.basic.pojo.AccountInf;
import com.ralvalor.atp.uis.basic.pojo.AssetInf;
import com.ralvalor.atp.uis.dao.IAccExtOperation;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.atp.uis.utils.MetricsTool.MetricsTimer;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;

/**
 * Holds no state of its own; every method reaches the factories through the BaseDaoImpl singleton,
 * so instances are interchangeable.
 */
public class AccExtImpl implements IAccExtOperation {

    @Override
    public AccountInf queryAccInf(long account) throws Exception {
        // REUSE keeps prepared statements only for the life of this session, which here runs a
        // single query; this lookup takes no timer.
        SqlSession sqlSession = BaseDaoImpl.getInstance().getReadDbsqlSessionFactory()
                .openSession(ExecutorType.REUSE);
        try {
            // 获取接口对象
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            // getMapper returns a MyBatis proxy that runs the mapped SQL rather than this class,
            // so calling the same method name does not recurse.
            AccountInf result = externalOperation.queryAccInf(account);
            // The commit runs before the value is returned. If the query throws, no commit
            // happens, but close sits in finally so the session is still released.
            sqlSession.commit();
            return result;
        } finally {
            sqlSession.close();
        }
    }

    @Override
    public List<AssetInf> queryAssetInf(long account) throws Exception {
        SqlSession sqlSession = BaseDaoImpl.getInstance().getReadDbsqlSessionFactory()
                .openSession(ExecutorType.REUSE);
        try {
            // 获取接口对象
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            // Same read-session pattern as queryAccInf, returning every asset row the mapped
            // statement yields for the account.
            List<AssetInf> result = externalOperation.queryAssetInf(account);
            sqlSession.commit();
            return result;
        } finally {
            sqlSession.close();
        }
    }

    /** {@inheritDoc} */
	@Override
	public List<Map<String, Object>> queryAccountInf(Map<String, Object> querCondMap) throws Exception {
		// The log flag names the timer that MetricsTool records for this call.
		String logFlag = "AccExtImpl.queryAccountInf";
    	// The timer starts before the session opens, so the measured time covers opening, the
    	// query, the commit and the close.
    	MetricsTimer mTimer = MetricsTool.getAndStartTimer(AccExtImpl.class, logFlag);
        SqlSession sqlSession = BaseDaoImpl.getInstance().getReadDbsqlSessionFactory().openSession(ExecutorType.REUSE);
        try {
            // 获取接口对象
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            List<Map<String, Object>> result = externalOperation.queryAccountInf(querCondMap);
            sqlSession.commit();
            return result;
        } finally {
            sqlSession.close();
            // Stopped after close in finally, so failed queries are timed as well.
            mTimer.stop();
        }
	}

	/** {@inheritDoc} */
    @Override
    public int queryRowCount(Map<String, Object> querCondMap) throws Exception {
        // Takes the same Map<String, Object> condition type as queryAccountInf and reads from the
        // same read factory, but returns only an int.
        String logFlag = "AccExtImpl.queryRowCount";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(AccExtImpl.class, logFlag);
         SqlSession sqlSession = BaseDaoImpl.getInstance().getReadDbsqlSessionFactory().openSession(ExecutorType.REUSE);
         try {
             // 获取接口对象
             IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
             int result = externalOperation.queryRowCount(querCondMap);
             sqlSession.commit();
             return result;
         } finally {
             sqlSession.close();
             mTimer.stop();
         }
    }

	/** {@inheritDoc} */
    @Override
    public String queryThirdPartyAccount(String thirdAccount, String thirdType) throws Exception {
        String logFlag = "AccExtImpl.queryThirdPartyAccount";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(AccExtImpl.class, logFlag);
        SqlSession sqlSession = BaseDaoImpl.getInstance().getReadDbsqlSessionFactory().openSession(ExecutorType.REUSE);
        try {
            // 获取接口对象
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            // Both values are passed straight through; the mapper binds them by the @Param names
            // declared on the interface.
            String result = externalOperation.queryThirdPartyAccount(thirdAccount, thirdType);
            sqlSession.commit();
            return result;
        } finally {
            sqlSession.close();
            mTimer.stop();
        }
    }

	/** {@inheritDoc} */
    @Override
    public int saveThirdAccount(Map<String, Object> map) throws Exception {
        String logFlag = "AccExtImpl.saveThirdAccount";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(AccExtImpl.class, logFlag);
        // Saves go through the write factory. The session is not auto-commit, so without the
        // commit below the insert would be rolled back when the session closes.
        SqlSession sqlSession = BaseDaoImpl.getInstance().getWriteDbSqlSessionFactory().openSession(ExecutorType.REUSE);
        try {
            // 获取接口对象
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            // The int is what the mapped statement reports, which for an insert or update is the
            // affected row count.
            int result = externalOperation.saveThirdAccount(map);
            sqlSession.commit();
            return result;
        } finally {
            sqlSession.close();
            mTimer.stop();
        }
    }

    @Override
    public int delThirdAccount(Map<String, Object> map) throws Exception {
        String logFlag = "AccExtImpl.delThirdAccount";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(AccExtImpl.class, logFlag);
        // Deletion also uses the write factory and relies on the commit before close for the same
        // reason as saveThirdAccount.
        SqlSession sqlSession = BaseDaoImpl.getInstance().getWriteDbSqlSessionFactory().openSession(ExecutorType.REUSE);
        try {
            // 获取接口对象
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            int result = externalOperation.delThirdAccount(map);
            sqlSession.commit();
            return result;
        } finally {
            sqlSession.close();
            mTimer.stop();
        }
    }

    /** {@inheritDoc} */
    @Override
    public int queryAccountStatus(String account) throws Exception {
        String logFlag = "AccExtImpl.queryAccountStatus";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(AccExtImpl.class, logFlag);
         // Read-side lookup keyed by the account as a String, unlike the long account keys of
         // queryAccInf and queryAssetInf.
         SqlSession sqlSession = BaseDaoImpl.getInstance().getReadDbsqlSessionFactory().openSession(ExecutorType.REUSE);
         try {
             // 获取接口对象
             IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
             int result = externalOperation.queryAccountStatus(account);
             sqlSession.commit();
             return result;
         } finally {
             sqlSession.close();
             mTimer.stop();
         }
    }

	@Override
	public String queryThirdAccountType(String account) throws Exception {
		String logFlag = "AccExtImpl.queryThirdAccountType";
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(AccExtImpl.class, logFlag);
		// A single-value read; if the mapped query finds no row, MyBatis yields null and that null
		// is returned unchanged.
		SqlSession sqlSession = BaseDaoImpl.getInstance().getReadDbsqlSessionFactory().openSession(ExecutorType.REUSE);
		try {
			// 获取接口对象
			IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
			String result = externalOperation.queryThirdAccountType(account);
			sqlSession.commit();
			return result;
		} finally {
			sqlSession.close();
			mTimer.stop();
		}
	}

    @Override
    public long deleteAccountDevicesByDeviceId(long deviceId) throws Exception {
        String logFlag = "AccExtImpl.deleteAccountDeviceByCardNo";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(AccExtImpl.class, logFlag);
        // This delete opens its session on the write factory; the commit below
        // is what keeps the change.
        SqlSession sqlSession = BaseDaoImpl.getInstance().getWriteDbSqlSessionFactory().openSession(ExecutorType.REUSE);
        try {
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            // The long result is the row count the mapped delete reports.
            long result = externalOperation.deleteAccountDevicesByDeviceId(deviceId);
            sqlSession.commit();
            return result;
        } finally {
            sqlSession.close();
            mTimer.stop();
        }
    }

    @Override
    public long deleteDeviceByCardNo(String cardNo) throws Exception {
        String logFlag = "AccExtImpl.deleteDeviceByCardNo";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(AccExtImpl.class, logFlag);
        // Also runs on the write factory, so it reaches the write database.
        SqlSession sqlSession = BaseDaoImpl.getInstance().getWriteDbSqlSessionFactory().openSession(ExecutorType.REUSE);
        try {
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            long result = externalOperation.deleteDeviceByCardNo(cardNo);
            sqlSession.commit();
            return result;
        } finally {
            sqlSession.close();
            mTimer.stop();
        }
    }

    @Override
    public long queryAllAccountCount() throws Exception {
        String logFlag = "AccExtImpl.queryAllAccountCount";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(AccExtImpl.class, logFlag);
        SqlSession sqlSession = BaseDaoImpl.getInstance().getReadDbsqlSessionFactory().openSession(ExecutorType.REUSE);
        try {
            // 获取接口对象
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            // Returned as long, so a count above the int range is carried without overflow, unlike
            // queryRowCount which returns int.
            long result = externalOperation.queryAllAccountCount();
            sqlSession.commit();
            return result;
        } finally {
            sqlSession.close();
            mTimer.stop();
        }
    }

    @Override
    public List<String> querySubscribeAccounts(long start, long end) throws Exception {
        // Not timed. start and end are passed to the mapped query unchanged, so that statement
        // alone decides what they bound.
        SqlSession sqlSession = BaseDaoImpl.getInstance().getReadDbsqlSessionFactory().openSession(ExecutorType.REUSE);
        try {
            // 获取接口对象
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
           List<String> result = externalOperation.querySubscribeAccounts(start, end);
            sqlSession.commit();
            return result;
        } finally {
            sqlSession.close();
        }
    }

    @Override
    public long queryAllDeviceCount() throws Exception {
        String logFlag = "AccExtImpl.queryAllDeviceCount";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(AccExtImpl.class, logFlag);
        SqlSession sqlSession = BaseDaoImpl.getInstance().getReadDbsqlSessionFactory().openSession(ExecutorType.REUSE);
        try {
            // 获取接口对象
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            // Device-count counterpart of queryAllAccountCount, read and timed the same way.
            long result = externalOperation.queryAllDeviceCount();
            sqlSession.commit();
            return result;
        } finally {
            sqlSession.close();
            mTimer.stop();
        }
    }

	@Override
	public List<String> querySubscribeDevices(long start, long end) throws Exception {
		// Untimed read that mirrors querySubscribeAccounts for devices; nothing here checks that
		// start is at most end.
		SqlSession sqlSession = BaseDaoImpl.getInstance().getReadDbsqlSessionFactory().openSession(ExecutorType.REUSE);
		try {
			// 获取接口对象
			IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
			List<String> result = externalOperation.querySubscribeDevices(start, end);
			sqlSession.commit();
			return result;
		} finally {
			sqlSession.close();
		}
	}

    @Override
    public void modifySwitchStatus(Map<String, Object> map) throws Exception {
        // Update issued through the write factory; it takes effect only through the commit that
        // follows.
        SqlSession sqlSession = BaseDaoImpl.getInstance().getWriteDbSqlSessionFactory().openSession(ExecutorType.REUSE);
        try {
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            // Returns nothing, so the caller cannot tell from this call how many rows were
            // updated.
            externalOperation.modifySwitchStatus(map);
            sqlSession.commit();
        } finally {
            sqlSession.close();
        }
    }

    @Override
    public void insertThirdAccount(Map<String, Object> map) throws Exception {
        // Write-side insert with no timer and no returned count. The commit persists the row;
        // without it, closing the uncommitted session discards it.
        SqlSession sqlSession = BaseDaoImpl.getInstance().getWriteDbSqlSessionFactory().openSession(ExecutorType.REUSE);
        try {
            IAccExtOperation externalOperation = sqlSession.getMapper(IAccExtOperation.class);
            externalOperation.insertThirdAccount(map);
            sqlSession.commit();
        } finally {
            sqlSession.close();
        }
    }
}
