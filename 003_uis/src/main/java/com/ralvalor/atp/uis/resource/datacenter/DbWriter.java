package com.ralvalor.atp.uis.resource.datacenter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountDevice;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.DeviceCacheBean;
import com.ralvalor.atp.uis.basic.req.pojo.JudgeCompleteReq;
import com.ralvalor.atp.uis.basic.req.pojo.RegisterReq;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.manager.EcssSyncOperator;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.atp.uis.utils.SM3Util;
import com.ralvalor.atp.uis.utils.SpellUtil;
import com.ralvalor.genaccount.client.common.ReturnValues;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * db writer
 */
public class DbWriter extends DbHelper {

	private String getClassName() {return "DbWriter";}
	
	private static Logger logger = LoggerFactory.getLogger(DbWriter.class);
	
	private EcssSyncOperator ecssSyncOperator = new EcssSyncOperator();
	
	public boolean modifyPassword(long logIndex, String sysAccount, String newPwd)
	{
		String logFlag = getClassName() + ".modifyPassword";
		if(StringUtils.isBlank(sysAccount) || StringUtils.isBlank(newPwd))
		{
			logger.error("[lid:{}][{}] Parameter error! sysAccount:{}, newPwd:{}",
					new Object[]{logIndex, logFlag, sysAccount, newPwd});
			return false;
		}
		String sql = "UPDATE t_account SET c_password = ? WHERE c_account = ?";
		
		return 1 == update(logIndex, sql, newPwd, sysAccount);
	}
	
	@SuppressWarnings("unused")
	public boolean modifyAccountStatus(long logIndex, String sysAccount, int newStatus)
	{
		String logFlag = getClassName() + ".modifyAccountStatus";
		if(StringUtils.isBlank(sysAccount))
		{
			logger.error("[lid:{}][{}] Parameter error! sysAccount:{}, newStatus:{}",
					new Object[]{logIndex, logFlag, sysAccount, newStatus});
			return false;
		}
		String sql = "UPDATE t_account SET n_status = ? WHERE c_account = ?";
		
		return 1 == update(logIndex, sql, newStatus, sysAccount);
	}

	/**
	 * For each field this passes either the new value from bean or the cached one, and writes
	 * accepted new values back into cache. The procedure therefore receives a full row every time,
	 * and the cache follows what was sent.
	 */
	private String constructModifyAccountSql( AccountInfoBean bean, List<Object> params, AccountInfoBean cache,long identify) {

		if (StringUtils.isNotBlank(bean.getNickName())) {
			String simple = SpellUtil.toSimpleSpell(bean.getNickName());
			String spell = SpellUtil.toSpell(bean.getNickName());

			params.add(bean.getNickName());
			params.add(simple);
			params.add(spell);

			cache.setNickName(bean.getNickName());
			cache.setNickNamePy(simple);
			cache.setNickNamePinyin(spell);
		} else {
			params.add(cache.getNickName());
			params.add(cache.getNickNamePy());
			params.add(cache.getNickNamePinyin());
		}
		
		// Avatar and thumbnail change only as a pair. If either one is null, both keep their
		// cached values.
		if (bean.getAvatarId() != null && bean.getThumbnailId() != null) {
			params.add(bean.getAvatarId());
			params.add(bean.getThumbnailId());

			cache.setAvatarId(bean.getAvatarId());
			cache.setThumbnailId(bean.getThumbnailId());
		} else {
			params.add(cache.getAvatarId());
			params.add(cache.getThumbnailId());
		}

		if(null != bean.getStatus())
		{
			params.add(bean.getStatus().value);
			cache.setStatus(bean.getStatus());
		}
		else
		{
			params.add(cache.getStatus().value);
		}

		params.add(identify);
		params.add(cache.getId());
		// The cache takes the new identify even when no other field changed.
		cache.setIdentify(identify);

		// The result is always null. The caller uses only the side effects on params and cache.
		return null;
	}

	/**
	 * Each extention value counts as new only when it is set: the times must be above zero, and
	 * the fail count must be non-null, so a fail count of 0 still counts as new. A zero or
	 * negative time, or a zero get-times, keeps the cached value. This means those fields cannot
	 * be reset to 0 through this path.
	 */
	private String constructAccountExtentionSql(AccountInfoBean bean, List<Object> extentionParams,AccountInfoBean cache){

		if (bean.getFirstLoginTime() > 0L) {
			extentionParams.add(bean.getFirstLoginTime());
			cache.setFirstLoginTime(bean.getFirstLoginTime());
		} else {
			extentionParams.add(cache.getFirstLoginTime());
		}

		if (bean.getLastLoginTime() > 0L) {
			extentionParams.add(bean.getLastLoginTime());
			cache.setLastLoginTime(bean.getLastLoginTime());
		} else {
			extentionParams.add(cache.getLastLoginTime());
		}

		if(null != bean.getLoginFailTimes())
		{
			extentionParams.add(bean.getLoginFailTimes());
			cache.setLoginFailTimes(bean.getLoginFailTimes());
		}
		else
		{
			extentionParams.add(cache.getLoginFailTimes());
		}

		if (bean.getAccountGetTimes() > 0) {
			extentionParams.add(bean.getAccountGetTimes());
			cache.setAccountGetTimes(bean.getAccountGetTimes());
		} else {
			extentionParams.add(cache.getAccountGetTimes());
		}
		return null;
	}

	public boolean updateAccountInfo(long logIndex, AccountInfoBean bean, AccountInfoBean cache, long identify) {
		String logFlag = getClassName() + ".updateAccountInfo";
		if (bean == null) {
			logger.error("[lid:{}][{}] parameter error! bean is null!", logIndex, logFlag);
			return false;
		}
		List<Object> params = new ArrayList<>();
		List<Object> extentionParams = new ArrayList<>();
		// Both builders fill their lists in a fixed order that must match the placeholders of
		// update_accountinfo. Items 1-8 come from here: nick name, simple spell, full spell,
		// avatar id, thumbnail id, status, identify, account id. Items 9-12 come from the
		// extention builder.
		constructModifyAccountSql(bean, params, cache, identify);
		constructAccountExtentionSql(bean, extentionParams,cache);
		// Both builders always add a value for every field, falling back to the cache, so neither
		// list is ever empty here and this branch does not return.
		if(params.isEmpty() && extentionParams.isEmpty())
		{
			return false;
		}
		MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbHelper.class, logFlag);
		String sql = "CALL `update_accountinfo`(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;
		int res = 0;
		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			// The extention values are appended after the account values, so params always reaches
			// 12 entries, the count the CALL expects.
			params.addAll(extentionParams);
			if (!fillStatement(logIndex, ps, params.toArray(new Object[0]))) {
				logger.error("[lid:{}][{}] fill Statement error, your sql:{}, params:{}", logIndex, logFlag, sql,
						params);
				return false;
			}
			rs = ps.executeQuery();
			if (rs.next()) {
				res = rs.getInt(1);
			}
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}",
					logIndex, logFlag, sql, BasicException.getStackTrace(ex));
			return false;
		} finally {
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
		// Only a first-column value of 1 counts as success. If the procedure returns no row, res
		// stays 0 and checkResult reports it as a bad result.
		return checkResult(logIndex, res, sql);
	}

	/**
	 * Returns the affected row count, or 0 on blank sql, a fill failure or an SQLException.
	 * Callers therefore cannot tell an error apart from a statement that matched no rows.
	 */
	private int update(long logIndex, String sql, Object... params) {
		String logFlag = getClassName() + ".update";
		if (StringUtils.isBlank(sql)) {
			logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
			return 0;
		}

		MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbWriter.class, logFlag);
		int res = 0;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			if (!fillStatement(logIndex, ps, params)) {
				logger.error("[lid:{}][{}] fill Statement error, your sql:{}, params:{}",
						logIndex, logFlag, sql, Arrays.toString(params));
				return 0;
			}
			res = ps.executeUpdate();
			return res;
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}",
					logIndex, logFlag, getPreparedSQL(sql, params), BasicException.getStackTrace(ex));
			return 0;
		} finally {
			safeClose(ps, conn);
			mTimer.stop();
		}
	}
	
	/**
	 * All rows run in one transaction. The result is 1 once the batch commits, and 0 on a fill
	 * failure or exception. A fill failure returns without rollback, and nothing has executed at
	 * that point.
	 */
	private int batchUpdate(long logIndex, String sql, List<Object[]> data)
	{
		String logFlag = getClassName() + ".batchUpdate";
		if (StringUtils.isBlank(sql)) {
			logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
			return 0;
		}

		MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbWriter.class, logFlag);

		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = m_connectionPool.getConnection();
			
			// Auto-commit is switched off so the whole batch commits or rolls back as a unit. The
			// finally block turns it back on before the pooled connection is released.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			// An empty data list still reaches commit and returns 1.
			for (int i = 0; i < data.size(); i++) {
				Object[] param = data.get(i);
				if (!fillStatement(logIndex, ps, param)) {
					logger.error("[lid:{}][{}] fill Statement error, your sql:{}, params:{}",
							logIndex, logFlag, sql, data.toString());
					return 0;
				}
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
			return 1;
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}",
					logIndex, logFlag, getPreparedSQL(sql, data.toString()), BasicException.getStackTrace(ex));
			if(!rollback(logIndex, conn))
			{
				logger.error("[lid:{}][{}]rollback failed..", logIndex, logFlag);
			}
			return 0;
		} finally {
			try
			{
				//close connection
				if(conn != null)
				{
					// Auto-commit is restored because the connection goes back to the pool, and
					// later plain updates on it rely on auto-commit.
					conn.setAutoCommit(true);
				}
				safeClose(ps, conn);
			}
			catch(SQLException e)
			{
				logger.error("[lid:{}][{}]free resource exception {}", logIndex, logFlag, e);
			}
			mTimer.stop();
		}
	}
	
	
	public boolean modifyAccount(long logIndex, String oldAccount, String newAccount)
	{
		String logFlag = getClassName() + ".modifyAccount";
		if(StringUtils.isBlank(oldAccount) || StringUtils.isBlank(newAccount))
		{
			logger.error("[lid:{}][{}] Parameter error! oldAccount:{}, newAccount:{}",
					new Object[]{logIndex, logFlag, oldAccount, newAccount});
			return false;
		}
		
		String sql = "UPDATE t_account SET c_account = ? WHERE c_account = ?";
		
		return 1 == update(logIndex, sql, newAccount, oldAccount);
	}
	
	@SuppressWarnings("unused")
	public boolean modifyNickName(long logIndex, String account, String nickName, String nickNamePinyin,
			String nickNamePy, long accountIdentify)
	{
		String logFlag = getClassName() + ".modifyNickName";
		if(StringUtils.isBlank(account) || StringUtils.isBlank(nickName)
				|| StringUtils.isBlank(nickNamePinyin) || StringUtils.isBlank(nickNamePy)
				|| accountIdentify < 0)
		{
			logger.error("[lid:{}][{}] Parameter error! "
					+ "account:{}, nickName:{}, nickNamePinyin:{}, nickNamePy:{}, accountIdentify:{}",
					new Object[]{logIndex, logFlag, account, nickName, nickNamePinyin, nickNamePy, accountIdentify});
			return false;
		}
		
		String sql = "UPDATE t_account SET c_nick_name = ?, c_spell = ?, c_simple_spell = ?, n_identify = ?"
				+ " WHERE c_account = ?";

		return 1 == update(logIndex, sql, nickName, nickNamePinyin, nickNamePy, accountIdentify, account);
	}
	
	
	public boolean modifyAccountGetTimes(long logIndex, String sysAccount, int newGetTimes)
	{
		String logFlag = getClassName() + ".modifyAccountGetTimes";
		if(StringUtils.isBlank(sysAccount))
		{
			logger.error("[lid:{}][{}] Parameter error! sysAccount:{}, newGetTimes:{}",
					new Object[]{logIndex, logFlag, sysAccount, newGetTimes});
			return false;
		}
		
		String sql = "UPDATE t_account t1,t_account_extention t2 "
							+ "SET t2.n_account_get_times = ?"
							+ " WHERE t1.n_id = t2.n_account_id"
							+ " AND t1.c_account = ?"
							+ " AND t2.n_account_get_times < ?; ";

		// newGetTimes is bound twice: once as the new value and once for the upper-bound guard.
		return 1 == update(logIndex, sql, newGetTimes, sysAccount, newGetTimes);
	}
	
	/**
	 * Returns the procedure's first column, or -1 when there is no row or an SQLException occurs.
	 * delAllDevice is sent to the procedure as 1 or 0.
	 */
	public long accredisDevice(long logIndex, long accountId, String cardNo,
			String sn, String deviceName, long curTime, final boolean delAllDevice)
	{
		String logFlag = getClassName() + ".accredisDevice";

		MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbHelper.class, logFlag);
		String sql = "CALL `accredis_device`(?, ?, ?, ?, ?, ?)";
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;

		try
		{
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			// The boolean result of fillStatement is ignored here. If filling fails, the query
			// still runs with whatever has been bound.
			fillStatement(logIndex, ps, accountId, cardNo, sn, deviceName, curTime, delAllDevice ? 1 : 0);
			rs = ps.executeQuery();
			if (!rs.next()) {
				return -1;
			}

			return rs.getInt(1);

		}
		catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}",
                    new Object[]{logIndex, logFlag, getPreparedSQL(sql, accountId, cardNo, sn, deviceName, delAllDevice ? 1 : 0),
                        BasicException.getStackTrace(ex)});
			return -1;
		}
		finally
		{
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
	}
	
	/**
	 * The account row is inserted first. Its generated id is then read back by account name and
	 * used as the foreign key of the extention row, so the account must be unique for that lookup
	 * to return the right id. A failure of the extention insert is not checked.
	 */
	public long saveUser(long logIndex, String account, RegisterReq req, AccountStatus status, long time, ResourceManageCenter rmc)
	{
		String logFlag = getClassName() + ".saveUser";
		
		StringBuffer accountSql = new StringBuffer();
		accountSql.append("INSERT INTO t_account(c_account, c_password, c_nick_name, c_simple_spell,");
		accountSql.append(" c_spell, c_avatar_id, c_thumbnail_id, n_status, n_identify, n_platform) VALUES(?,?,?,?,?,?,?,?,?,?)");
		
		String extentionSql = "INSERT INTO t_account_extention(n_account_id, n_register_time) VALUES(?,?)";
		
		String simpleSpell = StringUtils.isBlank(req.getNickName()) ? null : SpellUtil.toSimpleSpell(req.getNickName());

		String spell = StringUtils.isBlank(req.getNickName()) ? null : SpellUtil.toSpell(req.getNickName());

		// Each new account gets a fresh identify from the ID generator. The same value goes into
		// the row and into the cached bean.
		long identify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);
		List<Object> params = new ArrayList<Object>();
		params.add(account);
		params.add(SM3Util.getSM3Str(req.getPasswd()));
		params.add(req.getNickName());
		params.add(simpleSpell);
		params.add(spell);
		params.add(req.getAvatarId());
		params.add(req.getThumbnailId());
		params.add(status.value);
		params.add(identify);
		params.add(req.getPlatform());
		
		if (1 != update(logIndex, accountSql.toString(), params.toArray()))
		{
			logger.error("[lid:{}][{}] save account fail! account:{}", logIndex, logFlag, account);
			return -1;
		}
		
		long accountId = DataCenter.getInstance().getReadDb().queryAccountId(logIndex, account);

		// This depends on the insert above having committed. update runs on a pooled connection
		// that is left in auto-commit, and the read goes through a separate reader.
		update(logIndex, extentionSql, accountId, time);
		// 将用户信息保存到缓存数据库中
        AccountInfoBean accountInfo = new AccountInfoBean();
        accountInfo.setId(accountId);
        accountInfo.setAccount(account);
        accountInfo.setPassword(SM3Util.getSM3Str(req.getPasswd()));
        accountInfo.setNickName(req.getNickName());
        accountInfo.setNickNamePy(simpleSpell);
        accountInfo.setNickNamePinyin(spell);
        accountInfo.setAvatarId(req.getAvatarId());
        accountInfo.setThumbnailId(req.getThumbnailId());
        accountInfo.setStatus(status);
        accountInfo.setRegisterTime(time);
        accountInfo.setIdentify(identify);
        accountInfo.setLoginFailTimes(0);
        accountInfo.setPlatform(req.getPlatform());
        rmc.getAccountDeviceInfoOperator().saveAccountInfo(logIndex, accountInfo);
		return accountId;
	}


	/**
	 * accounts and reqList are paired by index, so they must be the same length. Unlike saveUser,
	 * n_platform is not written here.
	 */
	public boolean saveBatchUser(long logIndex, List<String> accounts, List<RegisterReq> reqList, AccountStatus status, ResourceManageCenter rmc)
	{
		String logFlag = getClassName() + ".saveBatchUser";

		StringBuffer accountSql = new StringBuffer();
		accountSql.append("INSERT INTO t_account(c_account, c_password, c_nick_name, c_simple_spell,");
		accountSql.append(" c_spell, c_avatar_id, c_thumbnail_id, n_status, n_identify) VALUES(?,?,?,?,?,?,?,?,?)");

		String extentionSql = "INSERT INTO t_account_extention(n_account_id, n_register_time) VALUES(?,?)";

		List<Object[]> paramsList = new ArrayList<>();
		List<Long> identifyList = new ArrayList<>();

		long time1 = System.currentTimeMillis();
		for(int i = 0; i < accounts.size(); ++i)
		{
			String account = accounts.get(i);
			RegisterReq req = reqList.get(i);

			String simpleSpell = StringUtils.isBlank(req.getNickName()) ? null : SpellUtil.toSimpleSpell(req.getNickName());

			String spell = StringUtils.isBlank(req.getNickName()) ? null : SpellUtil.toSpell(req.getNickName());

			long identify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);

			Object[] params = {account, SM3Util.getSM3Str(req.getPasswd()), req.getNickName(), simpleSpell, spell, req.getAvatarId(), req.getThumbnailId(), status.value, identify};
			identifyList.add(identify);
			paramsList.add(params);
		}
		
		long time2 = System.currentTimeMillis();
		System.out.println("time1 is :" + (time2-time1));
		if(batchUpdate(logIndex, accountSql.toString(), paramsList) == 0)
		{
			logger.error("[lid:{}][{}] batch save user information fail!", logIndex, logFlag);
			return false;
		}

		String accountStr = StringUtils.join(accounts, ",").toString();
		// The ids come back from one comma-joined list. They are then matched to accounts and
		// identifyList by position in the cache loop below, which relies on the query returning
		// them in the same order as accounts.
		List<Long> accountIdLIst = DataCenter.getInstance().getReadDb().queryBatchAccountId(logIndex, accountStr);
		if(accountIdLIst.size() == 0){
			logger.error("[lid:{}][{}] account information is not exit!", logIndex, logFlag);
			return false;
		}
		// A first element equal to ReturnValues.INNER_ERROR marks a failed query rather than a
		// real id.
		if(accountIdLIst.get(0).longValue() == ReturnValues.INNER_ERROR){
			logger.error("[lid:{}][{}] batch save user information fail!", logIndex, logFlag);
			return false;
		}

		// The list is reused for the second batch. Each row now holds two values: the account id
		// and the time.
		paramsList.clear();
		for (int i = 0; i < accountIdLIst.size(); ++i) {

			// Each extention row gets its own current time. These times can differ slightly from
			// the registerTime later stored in the cache.
			Object[] params = {accountIdLIst.get(i), System.currentTimeMillis()};
			paramsList.add(params);
		}

		if(batchUpdate(logIndex, extentionSql.toString(), paramsList) == 0)
		{
			logger.error("[lid:{}][{}] batch save user information fail!", logIndex, logFlag);
			return false;
		}
		//将用户信息保存到缓存数据库中

		for (int i =0; i < accounts.size(); ++i) {
			String account = accounts.get(i);
			RegisterReq req = reqList.get(i);
			String simpleSpell = StringUtils.isBlank(req.getNickName()) ? null : SpellUtil.toSimpleSpell(req.getNickName());
			String spell = StringUtils.isBlank(req.getNickName()) ? null : SpellUtil.toSpell(req.getNickName());

			AccountInfoBean accountInfo = new AccountInfoBean();
			accountInfo.setId(accountIdLIst.get(i));
			accountInfo.setAccount(account);
			accountInfo.setPassword(SM3Util.getSM3Str(req.getPasswd()));
			accountInfo.setNickName(req.getNickName());
			accountInfo.setNickNamePy(simpleSpell);
			accountInfo.setNickNamePinyin(spell);
			accountInfo.setAvatarId(req.getAvatarId());
			accountInfo.setThumbnailId(req.getThumbnailId());
			accountInfo.setStatus(status);
			accountInfo.setRegisterTime(System.currentTimeMillis());
			accountInfo.setIdentify(identifyList.get(i));
			accountInfo.setLoginFailTimes(0);

			rmc.getAccountDeviceInfoOperator().saveAccountInfo(logIndex, accountInfo);
		}

		return true;
	}
	/**
	 * Values are bound in the order the save_LoginDevice procedure expects. success means a
	 * returned value of 1, checked by checkResult.
	 */
	public boolean saveLoginDevice(long logIndex, long identify, long time, String cardNo,
                                   String sn, String deviceName, long n_id, long accountId) {
        String logFlag = getClassName() + ".saveLoginDevice";
        logger.info("Begin save login first time...{}", logFlag);
        if (StringUtils.isBlank(cardNo)) {
            logger.error("[lid:{}][{}] parameter error! bean is null!", logIndex, logFlag);
            return false;
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbHelper.class, logFlag);
        String sql = "CALL `save_LoginDevice`(?, ?, ?, ?, ?, ?, ?)";
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        int res = 0;
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            int paramIndex = 1;
            ps.setLong(paramIndex++, identify);
            logger.debug("identify={}", identify);
            ps.setLong(paramIndex++, time);
            logger.debug("curTime={}", time);
            ps.setString(paramIndex++, cardNo);
            logger.debug("cardNo={}", cardNo);
            ps.setString(paramIndex++, sn);
            logger.debug("sn={}", sn);
            ps.setString(paramIndex++, deviceName);
            logger.debug("devicename={}", deviceName);
            ps.setLong(paramIndex++, n_id);
            logger.debug("n_id={}", n_id);
            ps.setLong(paramIndex++, accountId);
            logger.debug("accountId={}", accountId);
            rs = ps.executeQuery();
            if (rs.next()) {
                res = rs.getInt(1);
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}",
                    new Object[]{logIndex, logFlag, sql, BasicException.getStackTrace(ex)});
            return false;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }

        return checkResult(logIndex, res, sql);
    }
	
	/**
	 * The device id is looked up by card number after the insert. If the insert fails, for example
	 * on a duplicate, this still returns whatever id the card number maps to.
	 */
	public long saveDevice(long logIndex, String cardNo, String sn, long time, ResourceManageCenter rmc) throws SQLException
	{
		
		String deviceSql = "INSERT INTO t_device(c_card_no, c_sn, n_time) VALUES(?,?,?)";
		
		update(logIndex, deviceSql, cardNo, sn, time);

		long deviceId = DataCenter.getInstance().getReadDb().getDeviceIdByCardNo(logIndex, cardNo);

		return deviceId;
	}
	
	public void saveAccountDeviceRelation(long logIndex, long accountId, long deviceId, String model, long time, ResourceManageCenter rmc) throws SQLException
	{
		// getNid gives 0 when no relation exists yet. Only then is one inserted,
		// so an existing relation is never duplicated.
		long sqlNid = DataCenter.getInstance().getReadDb().getNid(logIndex, accountId, deviceId, model);
		if(sqlNid <= 0)
		{
			DataCenter.getInstance().getWriteDb().saveAccountDeviceRelation(logIndex, accountId, deviceId, model, time);
		}
	}
	
	public boolean saveAccountDeviceImeiRelation(long logIndex, String account, String cardNo,String imei, 
			long time, ResourceManageCenter rmc) 
	{
		// An imei is saved only when none is recorded for this account and card. Otherwise the
		// result is false, and an existing imei is not replaced.
		String oldimei= DataCenter.getInstance().getReadDb().getImeibyAccount(logIndex, account, cardNo);
		if(oldimei == null )
		{
			return DataCenter.getInstance().getWriteDb().saveAccountDeviceImeiRelation(logIndex, account, cardNo, imei, time);
		} 
		
		return false;
	}

	/**
     * 将用户与设备的关系保存到数据库中
     * @param logIndex
     * @param accountId
     * @param deviceId
     * @param deviceName
     * @param time
     * @throws SQLException
     */
    private void saveAccountDeviceRelation(long logIndex, long accountId, long deviceId, String deviceName, long time) throws SQLException
    {

        String sql = "INSERT INTO t_account_device(n_account_id, n_device_id, c_device_name, n_time) VALUES(?,?,?,?)";

        update(logIndex, sql, accountId, deviceId, deviceName, time);
    }
    
    private boolean saveAccountDeviceImeiRelation(long logIndex,String account, String cardNo,String imei,
			long time)
	{
		String sql = "INSERT INTO t_account_device_imei (c_account, c_card_no, c_imei, n_time) VALUES(?,?,?,?)";
		
		return  1 == update(logIndex, sql, account, cardNo, imei, time) ;
	}
    
    public boolean delImeiByAccountDevice(long logIndex, 
    		String cardNo, String account, String imei)
    {
    	String sql = "DELETE FROM t_account_device_imei "
    			+ "WHERE c_account = ? AND c_card_no = ? AND c_imei = ?";
    	
    	if(1 != update(logIndex, sql, account, cardNo, imei))
    	{
    		return false;
    	}
    	
    	return true;
	}

	/**
	 * Two separate auto-commit updates, not one transaction. The account can become NORMAL even if
	 * the extention update fails. Both login times are set to the same time, and the fail count is
	 * reset to 0.
	 */
	public void saveAccountDeviceHalf(long logIndex, AccountInfoBean accountBean, long identify, long time) {
        // 账号信息保存到数据库中
		String sql = "UPDATE t_account SET n_status = ?, n_identify = ? WHERE n_id = ?";
		StringBuffer ext = new StringBuffer();

		ext.append("UPDATE t_account_extention SET n_first_login_time = ?, n_last_login_time = ?,");
		ext.append(" n_login_fail_times = ? WHERE n_account_id = ?");

		update(logIndex, sql, AccountStatus.NORMAL.value, identify, accountBean.getId());
		update(logIndex, ext.toString(), time, time, 0, accountBean.getId());
	}

	public boolean saveAccountDeviceInfo(long logIndex, AccountInfoBean accountInfo, AccountDevice accountDevice, 
			DeviceCacheBean deviceCacheBean,
			long accountInfoIdentify, long curTime)
	{
		String logFlag = getClassName() + ".saveAccountDeviceInfo";
		if(accountInfo == null || accountDevice == null || deviceCacheBean == null
				|| StringUtils.isBlank(accountInfo.getAccount()) || StringUtils.isBlank(accountInfo.getPassword())
				|| accountInfo.getStatus() == null || StringUtils.isBlank(deviceCacheBean.getSn()) || StringUtils.isBlank(deviceCacheBean.getCardNo())
				|| StringUtils.isBlank(accountDevice.getDeviceName()) || accountInfoIdentify < 0
				|| curTime < 0)
		{
			logger.error("[lid:{}][{}] Parameter error! accountInfo:{}, accountDevice:{}, deviceCacheBean:{}",
					new Object[] {logIndex, logFlag, accountInfo, accountDevice, deviceCacheBean});
			return false;
		}
		
		MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbHelper.class, logFlag);
		String sql = "CALL `p_user_register_business`(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;
		int res = 0;
		try
		{
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			int paramIndex = 1;
			
			ps.setString(paramIndex ++, accountInfo.getAccount());
			logger.debug("account={}", accountInfo.getAccount());
            ps.setString(paramIndex ++, accountInfo.getPassword());
            // The password is masked in the debug log. Every other parameter is logged as it is.
            logger.debug("passwd={}", "******");
            // Blank optional text fields are sent as empty strings instead of NULL.
            if(StringUtils.isBlank(accountInfo.getNickName()))
            {
            	ps.setString(paramIndex ++, "");
            }
            else
            {
            	ps.setString(paramIndex ++, accountInfo.getNickName());
            }
            logger.debug("nickname={}", accountInfo.getNickName());
            
            if(StringUtils.isBlank(accountInfo.getNickNamePy()))
            {
            	ps.setString(paramIndex ++, "");
            }
            else
            {
            	ps.setString(paramIndex ++, accountInfo.getNickNamePy());
            }
            logger.debug("nicknamepy={}", accountInfo.getNickNamePy());
            
            if(StringUtils.isBlank(accountInfo.getNickNamePinyin()))
            {
            	ps.setString(paramIndex ++, "");
            }
            else
            {
            	ps.setString(paramIndex ++, accountInfo.getNickNamePinyin());
            }
            logger.debug("nicknamePinyin={}", accountInfo.getNickNamePinyin());
            
            if(StringUtils.isBlank(accountInfo.getAvatarId()))
            {
            	ps.setString(paramIndex ++, "");
            }
            else
            {
            	ps.setString(paramIndex ++, accountInfo.getAvatarId());
            }
            logger.debug("avatarId={}", accountInfo.getAvatarId());
            
            if(StringUtils.isBlank(accountInfo.getThumbnailId()))
            {
            	ps.setString(paramIndex ++, "");
            }
            else
            {
            	ps.setString(paramIndex ++, accountInfo.getThumbnailId());
            }
            logger.debug("thunbnailId={}", accountInfo.getThumbnailId());
			
			ps.setInt(paramIndex ++, accountInfo.getStatus().value);
			logger.debug("status={}", accountInfo.getStatus().value);
			ps.setLong(paramIndex ++, accountInfoIdentify);
			logger.debug("accountInfoIdentify={}", accountInfoIdentify);
			ps.setLong(paramIndex ++, curTime);
			logger.debug("curTime={}", curTime);
			ps.setString(paramIndex ++, accountDevice.getCardNo());
			logger.debug("cardNo={}", accountDevice.getCardNo());
			ps.setString(paramIndex ++, deviceCacheBean.getSn());
			logger.debug("sn={}", deviceCacheBean.getSn());
			ps.setString(paramIndex ++, accountDevice.getDeviceName());
			logger.debug("deviceName={}", accountDevice.getDeviceName());

			rs = ps.executeQuery();
			if (rs.next()) {
				res = rs.getInt(1);
			}
		}
		catch (SQLException ex)
		{
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}",
					logIndex, logFlag, sql, BasicException.getStackTrace(ex));
			return false;
		}
		finally
		{
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
		
		return checkResult(logIndex, res, sql);
	}
	
	/**
	 * Maps a procedure's status code to a boolean. Only 1 means success. The codes -1, -2 and -3
	 * log specific causes, and any other value, including the default 0, is logged as a bad
	 * result.
	 */
	private boolean checkResult(final long logIndex, final int res, String sql)
	{
		String logFlag = getClassName() + ".checkResult";
		switch (res)
		{
			case -1:
				logger.error("[lid:{}][{}] exception happened in data base, your sql:{}", logIndex, logFlag, sql);
				return false;
			case -2:
				logger.error("[lid:{}][{}] parameter error!, your sql:{}", logIndex, logFlag, sql);
				return false;
			case -3:
				logger.error("[lid:{}][{}] Save your data into database fail! your sql:{}", logIndex, logFlag, sql);
				return false;
			case 1:
				return true;
			default:
				logger.error("[lid:{}][{}] Bad result value:{}! your sql:{}", logIndex, logFlag, res, sql);
				return false;
		}
	}

	/**
	 * 用户设置别名
	 * @param logIndex
	 * @param account
	 * @param alias
	 * @param identify
	 * @return
	 */
	public boolean setAlias(long logIndex, String account, String alias, long identify){
		String logFlag = getClassName() + ".setAlias";
		if(StringUtils.isBlank(account) || StringUtils.isBlank(alias)){
			logger.error("[lid:{}][{}] Parameter error! account:{}, alias:{}", logIndex, logFlag, account, alias);
			return false;
		}

		String sql = "UPDATE t_account SET c_alias = ?, n_identify = ? WHERE c_account = ?";

		return 1 == update(logIndex,sql, alias, identify, account);
	}
	
	public boolean bindMobile(long logIndex, long accountId, String mobile, long curTime, long identify)
	{
		String logFlag = getClassName() + ".bindMobile";
		
		if(StringUtils.isBlank(mobile) || curTime < 0)
		{
			logger.error("[lid:{}][{}] Parameter error! mobile:{}, curTime:{}, identify:{}",
					logIndex, logFlag, mobile, curTime, identify);
			return false;
		}
		String sql = "CALL `bind_mobile`(?, ?, ?, ?)";
		
		return _modifyMobile(logIndex, sql, accountId, mobile, curTime, identify);
	}
	
	public boolean forceBindMobile(long logIndex, long curAccountId, long oldAccountId,
			long curAccountIdentify, long oldAccountIdentify, long curTime, String mobile, String oldMobile)
	{
		String logFlag = getClassName() + ".forceBindMobile";
		
		if(StringUtils.isBlank(mobile) || curTime < 0)
		{
			logger.error("[lid:{}][{}] Parameter error! curAccountId:{}, oldAccountId:{}, curAccountIdentify:{}, oldAccountIdentify:{}, curTime:{}, mobile:{}",
					logIndex, logFlag, curAccountId, oldAccountId, curAccountIdentify, oldAccountIdentify, curTime, mobile);
			return false;
		}
		String sql = "CALL `force_bind_mobile`(?, ?, ?, ?, ?, ?, ?)";
		
		// This argument order must match the placeholder order of force_bind_mobile. It differs
		// from the order of this method's own parameters.
		return _modifyMobile(logIndex, sql, curAccountId, oldAccountId,
				curAccountIdentify, oldAccountIdentify, mobile, oldMobile, curTime);
	}
	
	public boolean unbindMobile(long logIndex, String mobile, String account, long identify)
	{
		String logFlag = getClassName() + ".unbindMobile";

		logger.info("[lid:{}][{}] Parameter mobile:{}, account:{}, identify:{}",
				logIndex, logFlag, mobile, account, identify);
		
		if(StringUtils.isBlank(mobile) || StringUtils.isBlank(account))
		{
			logger.error("[lid:{}][{}] Parameter error! mobile:{}, account:{}, identify:{}",
					logIndex, logFlag, mobile, account, identify);
			return false;
		}
		String sql = "CALL `unbind_mobile`(?, ?, ?)";

		boolean resFlag = _modifyMobile(logIndex, sql, mobile, account, identify);

		logger.info("[lid:{}][{}] unbind mobile end, mobile:{}, account:{}, identify:{}",
				logIndex, logFlag, mobile, account, identify);

		return resFlag;
	}
	
	/**
	 * Shared runner for the mobile procedures. If several rows come back, the last row's first
	 * column decides the result.
	 */
	private boolean _modifyMobile(long logIndex, String sql, Object... params)
	{
		String logFlag = getClassName() + "._modifyMobile";
		if(StringUtils.isBlank(sql))
		{
			logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
			return false;
		}
		
		MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbHelper.class, logFlag);
		int res = 0;
		// The SQL with its values filled in is built before executing, so logs and checkResult
		// show the actual values.
		String strSql = getPreparedSQL(sql, params);
		
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try
		{
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			fillStatement(logIndex, ps, params);
			rs = ps.executeQuery();
			while (rs.next())
			{
				res = rs.getInt(1);
			}
		}
		catch (SQLException ex)
		{
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}",
					logIndex, logFlag, strSql, BasicException.getStackTrace(ex));
			return false;
		}
		finally
		{
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
		
		return checkResult(logIndex, res, strSql);
	}
	
	public boolean relieveDevice(long logIndex, long accountId, long deviceId)
	{
		String sql = "DELETE FROM t_account_device WHERE n_account_id = ? AND n_device_id = ?";
		
		return 1 == update(logIndex, sql, accountId, deviceId);
	}

	/**
	 * 解除所有设备的cardNo方法。
	 * @param logIndex
	 * @param accountId
	 * @param cardNo
	 * @return
     */
	public boolean relieveAllDevice(long logIndex, long accountId, String cardNo)
	{
		String sql = "DELETE FROM t_account_device WHERE n_account_id = ? AND n_device_id in (SELECT n_id from t_device where c_card_no = ?)";

		// Succeeds when at least one row is removed, since one card number can map to several
		// devices.
		return update(logIndex, sql, accountId, cardNo) >= 1;
	}
	
	public boolean modifyMobile(long logIndex, String mobile, long identify, long accountId)
	{
		String sql = "UPDATE t_account_mobiles SET c_mobile = ?, n_time = ? WHERE n_account_id = ?";
		String updateAccountSql = "UPDATE t_account SET n_identify = ? WHERE n_id = ?";
		// These are two independent auto-commit updates. If the identify update fails, the mobile
		// change has already been applied. Both require exactly one row to match.
		if(1 != update(logIndex, sql, mobile, System.currentTimeMillis(), accountId))
		{
			return false;
		}
		
		return 1 == update(logIndex, updateAccountSql, identify, accountId);
	}
	
	/**
	 * 手机号码变更api
	 * @param logIndex
	 * @param accountId 当前账号的id
	 * @param mobile 当前账号的新手机号码
	 * @param curTime
	 * @param identify
	 * @return
	 */
	public boolean atompModifyMobile(long logIndex, long accountId, String mobile, long curTime, long identify)
	{
		String logFlag = getClassName() + ".atompModifyMobile";
		
		if(StringUtils.isBlank(mobile) || curTime < 0)
		{
			logger.error("[lid:{}][{}] Parameter error! mobile:{}, curTime:{}, identify:{}",
					logIndex, logFlag, mobile, curTime, identify);
			return false;
		}
		String sql = "CALL `update_account_mobile`(?, ?, ?, ?)";
		logger.info("[lid:{}][{}] excute sql: CALL `update_account_mobile`({}, {}, {}, {})", 
				logIndex, logFlag, accountId, mobile, curTime, identify);
		
		return _modifyMobile(logIndex, sql, accountId, mobile, curTime, identify);
	}
	
	public boolean modifyDeviceName(long logIndex, String deviceName, long accountId, String cardNo)
	{
		String sql = "UPDATE t_account_device SET c_device_name = ? WHERE n_account_id = ? "
				+ " AND n_device_id IN (SELECT n_id FROM t_device WHERE c_card_no = ?)";
		
		return 0 < update(logIndex, sql, deviceName, accountId, cardNo);
	}

	public boolean modifyDeviceName(long logIndex, String cardNo, String sn, String deviceName)
	{
		String sql = " UPDATE t_account_device "
				+ " SET c_device_name = ? "
				+ " WHERE n_device_id IN (SELECT n_id FROM t_device WHERE c_card_no = ? AND c_sn = ?) ";
		
		return 0 < update(logIndex, sql, deviceName, cardNo, sn);
	}

	public boolean modifyThirdPartyDeviceName(long logIndex, String cardNo, String sn, String deviceName)
	{
		String sql = " UPDATE t_account_cert_ecss_thirdparty "
				+ " SET t_device_name = ? "
				+ " WHERE c_card_no = ? AND c_cert_sn = ? ";

		return 0 < update(logIndex, sql, deviceName, cardNo, sn);
	}
	
	public boolean modifyAvatar(long logIndex, String account, String avatarId, String thumbnailId, long identify)
	{
		String logFlag = getClassName() + ".modifyAvatar";
		if(StringUtils.isBlank(account) || StringUtils.isBlank(avatarId) || StringUtils.isBlank(thumbnailId))
		{
			logger.error("[lid:{}][{}] Parameter error! account:{}, avatarId:{}, thumbnailId:{}, identify:{}",
					logIndex, logFlag, account, avatarId, thumbnailId, identify);
			return false;
		}
		
		String sql = "UPDATE t_account SET c_avatar_id = ?, c_thumbnail_id = ?, n_identify = ? WHERE c_account = ?";
		
		return 1 == update(logIndex, sql, avatarId, thumbnailId, identify, account);
	}
	
	public boolean saveDeviceRegisterRecord(long logIndex, String account, String cardNo, long time)
	{
		String logFlag = getClassName() + ".saveDeviceRegisterRecord";
		if(StringUtils.isBlank(account) || StringUtils.isBlank(cardNo))
		{
			logger.error("[lid:{}][{}] Parameter error! account:{}, cardNo:{}", logIndex, logFlag, account, cardNo);
			return false;
		}
		
		String sql = "INSERT INTO t_device_register_record(c_account, c_card_no, n_time) VALUES(?,?,?)";
		
		return 1 == update(logIndex, sql, account, cardNo, time);
	}
	
	public void delTmpTable(long logIndex, String account)
	{
		String logFlag = getClassName() + ".delTmpTable";
		if(StringUtils.isBlank(account))
		{
			logger.error("[lid:{}][{}] Parameter error! account:{}", logIndex, logFlag, account);
			return;
		}
		
		String sql = "DELETE FROM t_device_register_record_v1 WHERE c_account = ?";
		
		update(logIndex, sql, account);
	}

	public void judgeCompleteUser(long logIndex, String account, JudgeCompleteReq req, long accountId)
	{
		StringBuffer accountSql = new StringBuffer();
		accountSql.append("UPDATE t_account").append(" SET c_password=?")
				.append(" WHERE c_account=?");

		List<Object> params = new ArrayList<Object>();
		params.add(SM3Util.getSM3Str(req.getPasswd()));
		params.add(account);
		
		// The password is changed only when the caller passes a positive accountId. Otherwise
		// nothing is written.
		if(accountId > 0)
		{
		    update(logIndex, accountSql.toString(), params.toArray());
		}
	}

	//同步存储处理
	public boolean saveSyncPerson(long logIndex, JSONObject obj) {
		String logFlag = getClassName() + ".saveSyncPersonInfo";

		logger.info("[lid:{}][{}] save sync person, obj:{}",
				logIndex, logFlag, obj.toJSONString());
		long currentTime = System.currentTimeMillis();

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			// Each sync method sets utf8mb4 on its connection before its statements, so four-byte
			// characters in the synced data can be stored.
			conn.prepareStatement("set names utf8mb4").execute();

			String thirdPartSql = "INSERT INTO t_account_ecss_thirdparty (c_thirdparty_id, c_thirdparty_account, c_account, c_type, n_time, last_update_status, ec_code) "
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)";
			addBatch(logIndex, conn, thirdPartSql, obj.get("id"), obj.get("identify"), obj.get("account"), "ecss", currentTime, obj.get("lastUpdateStatus"), obj.getString("ecCode"));

			//处理明细
			JSONArray certs = obj.getJSONArray("personCerts");

			int len = certs.size();
			for (int i = 0; i < len; i++) {
				JSONObject cert = certs.getJSONObject(i);
				// Certs with a blank cardNo are skipped, and no device rows are created for them.
				if (!StringUtils.isBlank(cert.getString("cardNo"))) {
					String deviceInfoSql = "INSERT INTO t_device (c_card_no, c_sn, n_time) VALUES (?, ?, ?)";
					addBatch(logIndex, conn, deviceInfoSql, cert.get("cardNo"), cert.get("certSn"), currentTime);

					// The account id is looked up by account name, and the device id by the newest
					// t_device row with this certSn. That means it picks up the row inserted just
					// above.
					String accountDeviceSql = "INSERT INTO t_account_device (n_account_id, n_device_id, c_device_name, n_time) "
							+ " SELECT (SELECT n_id FROM t_account WHERE c_account = ?), "
							+ " (SELECT MAX(n_id) FROM t_device WHERE c_sn = ? GROUP BY c_sn), ?, ?";
					addBatch(logIndex, conn, accountDeviceSql, obj.get("account"), cert.get("certSn"), "", currentTime);

					String deviceRegisterSql = "INSERT INTO t_device_register_record (c_account, c_card_no, n_time) VALUES (?, ?, ?)";
					addBatch(logIndex, conn, deviceRegisterSql, obj.get("account"), cert.get("cardNo"), currentTime);
				}
			}

			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	public boolean saveSyncPersonInfo(long logIndex, JSONObject obj) {
		String logFlag = getClassName() + ".saveSyncPersonInfo";

		logger.info("[lid:{}][{}] save sync person, obj:{}",
				logIndex, logFlag, obj.toJSONString());
		long currentTime = System.currentTimeMillis();

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			String thirdPartSql = "INSERT INTO t_person_ecss_thirdparty (c_thirdparty_id, c_thirdparty_account, c_account, c_type, n_time, last_update_status, ec_code,c_active_status) "
					+ " VALUES (?, ?, ?, ?, ?, ?, ?,(select n_appchange_status from t_ec_info where c_code = ?))";
			addBatch(logIndex, conn, thirdPartSql, obj.get("id"), obj.get("identify"), obj.get("account"), "ecss", currentTime, obj.get("lastUpdateStatus"), obj.getString("ecCode"),obj.getString("ecCode"));

			//处理明细
			JSONArray certs = obj.getJSONArray("personCerts");

			int len = certs.size();
			for (int i = 0; i < len; i++) {
				JSONObject cert = certs.getJSONObject(i);
				if (!StringUtils.isBlank(cert.getString("cardNo"))) {

					String deviceRegisterSql = "INSERT INTO t_account_cert_ecss_thirdparty (c_account, c_card_no, c_cert_sn, n_time) VALUES (?, ?, ?, ?)";
					addBatch(logIndex, conn, deviceRegisterSql, obj.get("account"), cert.get("cardNo"), cert.get("certSn"), currentTime);
				}
			}

			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	//更新同步人员的手机号
	public boolean updateSyncPersonMobile(long logIndex, JSONObject obj) {
		String logFlag = getClassName() + ".updateSyncPersonMobile";

		logger.info("[lid:{}][{}] update sync person mobile, obj:{}",
				logIndex, logFlag, obj.toJSONString());
		long currentTime = System.currentTimeMillis();

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			//更新人员手机号
			JSONArray mobiles = obj.getJSONArray("personMobiles");
			if(null !=  mobiles && mobiles.size()>0){
				for (int i = 0; i < mobiles.size(); i++) {
					JSONObject mobile = mobiles.getJSONObject(i);
					//取type为1的手机号作为主手机号
					if (!StringUtils.isBlank(mobile.getString("mobile")) && mobile.getIntValue("type") == 1) {
						String mainMobile = null;
						//增加+86前缀
						if (mobile.getString("mobile").length() == UisConstants.MOBILE_LENGTH && mobile.getString("mobile").startsWith(UisConstants.MOBILE_PREFIX)){
							mainMobile =  "+86-" + mobile.getString("mobile");
						} else {
							mainMobile =  mobile.getString("mobile");
						}

						//先删除该手机号及该账号已有的手机号
						String delMobileSql = "DELETE from t_account_mobiles where c_mobile = ?" +
								" or n_account_id = (SELECT n_id FROM t_account WHERE c_account = ?)";
						addBatch(logIndex,conn,delMobileSql,mainMobile,obj.get("account"));

						String mobileSql = "insert INTO t_account_mobiles (n_account_id, c_mobile, n_time, source_type) " +
								" SELECT (SELECT n_id FROM t_account WHERE c_account = ?), ?, ?, ?";
						addBatch(logIndex,conn,mobileSql,obj.get("account"),mainMobile,currentTime,2);
						break;
					}
				}
			} else {
				String delMobileSql = "DELETE from t_account_mobiles where n_account_id = (SELECT n_id FROM t_account WHERE c_account = ?)";
				addBatch(logIndex,conn,delMobileSql,obj.get("account"));
			}
			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	public boolean forceBindPersonMobile(long logIndex, String oldAccount, String account, String newMobile) {
		String logFlag = getClassName() + ".forceBindPersonMobile";
		logger.info("[lid:{}][{}] update sync person mobile, account:{}, newMobile:{}", logIndex, logFlag, account, newMobile);
		long currentTime = System.currentTimeMillis();
		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();



			// The new mobile is taken away from whichever account holds it, and this account's old
			// numbers are removed, before the insert below.
			String delMobileSql1 = "DELETE from t_account_mobiles where c_mobile = ?" +
					" or n_account_id = (SELECT n_id FROM t_account WHERE c_account = ?)";
			addBatch(logIndex,conn,delMobileSql1, newMobile, account);
			//删除原始数据
			if( !StringUtils.isEmpty(oldAccount) ){
				String delMobileSql2 = "DELETE from t_account_mobiles where n_account_id = (SELECT n_id FROM t_account WHERE c_account = ?)";
				addBatch(logIndex,conn,delMobileSql2,oldAccount);
			}
			//新增手机号
			String mobileSql = "insert INTO t_account_mobiles (n_account_id, c_mobile, n_time, source_type) " +
					" SELECT (SELECT n_id FROM t_account WHERE c_account = ?), ?, ?, ?";
			addBatch(logIndex,conn,mobileSql,account,newMobile,currentTime,2);
			conn.commit();

		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	public boolean unbindAccountMobile(long logIndex, String account, String mobile, long accountIdentify) {
		String logFlag = getClassName() + ".unbindAccountMobile";
		logger.info("[lid:{}][{}] unbind mobile, account:{}, mobile:{}, accountIdentify:{}", logIndex, logFlag, account, mobile,accountIdentify);
		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			//删除指定手机号
			String delMobileSql = "DELETE FROM t_account_mobiles WHERE c_mobile = ?";
			addBatch(logIndex,conn,delMobileSql,mobile);

			//更新用户手机号更新标记位
			String mobileSql = "UPDATE t_account SET n_identify = ? WHERE c_account = ? ";
			addBatch(logIndex, conn, mobileSql, accountIdentify, account);
			conn.commit();

		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	public boolean updateSyncPerson(long logIndex, JSONObject obj) {
		String logFlag = getClassName() + ".updateSyncPerson";

		logger.info("[lid:{}][{}] update sync person, obj:{}",
				logIndex, logFlag, obj.toJSONString());
		long currentTime = System.currentTimeMillis();

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			// The devices are deleted before the account-device links, because this subquery finds
			// the devices through those links.
			String delDeviceInfoSql = "DELETE FROM t_device "
					+ " WHERE n_id IN (SELECT n_device_id FROM t_account_device "
					+ " WHERE n_account_id IN (SELECT n_id FROM t_account WHERE c_account = ?))";
			addBatch(logIndex, conn, delDeviceInfoSql, obj.get("account"));

			String delAccountDeviceSql = "DELETE FROM t_account_device "
					+ " WHERE n_account_id IN (SELECT n_id FROM t_account WHERE c_account = ?)";
			addBatch(logIndex, conn, delAccountDeviceSql, obj.get("account"));

			String delDeviceRegisterSql = "DELETE FROM t_device_register_record WHERE c_account = ?";
			addBatch(logIndex, conn, delDeviceRegisterSql, obj.get("account"));

			//处理明细
			JSONArray certs = obj.getJSONArray("personCerts");

			int len = certs.size();
			for (int i = 0; i < len; i++) {
				JSONObject cert = certs.getJSONObject(i);
				if (!StringUtils.isBlank(cert.getString("cardNo"))) {
					String deviceInfoSql = "INSERT INTO t_device (c_card_no, c_sn, n_time) VALUES (?, ?, ?)";
					addBatch(logIndex, conn, deviceInfoSql, cert.get("cardNo"), cert.get("certSn"), currentTime);

					String accountDeviceSql = "INSERT INTO t_account_device (n_account_id, n_device_id, c_device_name, n_time) "
							+ " SELECT (SELECT n_id FROM t_account WHERE c_account = ?), "
							+ " (SELECT MAX(n_id) FROM t_device WHERE c_sn = ? GROUP BY c_sn), ?, ?";
					addBatch(logIndex, conn, accountDeviceSql, obj.get("account"), cert.get("certSn"), "", currentTime);

					String deviceRegisterSql = "INSERT INTO t_device_register_record (c_account, c_card_no, n_time) VALUES (?, ?, ?)";
					addBatch(logIndex, conn, deviceRegisterSql, obj.get("account"), cert.get("cardNo"), currentTime);
				}
			}

			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	public boolean updateSyncPersonInfo(long logIndex, JSONObject obj) {
		String logFlag = getClassName() + ".updateSyncPersonInfo";

		logger.info("[lid:{}][{}] update sync person, obj:{}",
				logIndex, logFlag, obj.toJSONString());
		long currentTime = System.currentTimeMillis();

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			String delDeviceInfoSql = "DELETE FROM t_account_cert_ecss_thirdparty "
					+ " WHERE c_account = ? ";
			addBatch(logIndex, conn, delDeviceInfoSql, obj.get("account"));

			//处理明细
			JSONArray certs = obj.getJSONArray("personCerts");

			int len = certs.size();
			for (int i = 0; i < len; i++) {
				JSONObject cert = certs.getJSONObject(i);
				if (!StringUtils.isBlank(cert.getString("cardNo"))) {
					String deviceInfoSql = "INSERT INTO t_account_cert_ecss_thirdparty (c_account, c_card_no, c_cert_sn, n_time) VALUES (?,?, ?, ?)";
					addBatch(logIndex, conn, deviceInfoSql, obj.get("account"), cert.get("cardNo"), cert.get("certSn"), currentTime);
				}
			}

			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}
	
	public boolean delAccountDeviceInfoByAccount(long logIndex, String account) {
		String logFlag = getClassName() + ".delAccountDeviceInfoByAccount";

		logger.info("[lid:{}][{}] del sync person, account:{}",
				logIndex, logFlag, account);
		// A blank account is treated as nothing to delete and reports success.
		if (StringUtils.isBlank(account)) {
			return true;
		}

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			String delThirdPartSql = " DELETE FROM t_account_ecss_thirdparty WHERE c_account = ? ";
			addBatch(logIndex, conn, delThirdPartSql, account);

			//更新账号状态
			String updateAccountStatusSql = "UPDATE t_account SET n_status = ? WHERE c_account = ?";
			addBatch(logIndex, conn, updateAccountStatusSql, AccountStatus.FREEZE.value, account);

			// This uses the same order as updateSyncPerson: the devices are deleted while the
			// t_account_device links still exist to find them.
			String delDeviceInfoSql = "DELETE FROM t_device "
					+ " WHERE n_id IN (SELECT n_device_id FROM t_account_device "
					+ " WHERE n_account_id IN (SELECT n_id FROM t_account WHERE c_account = ?))";
			addBatch(logIndex, conn, delDeviceInfoSql, account);

			String delAccountDeviceSqlString = "DELETE FROM t_account_device "
					+ " WHERE n_account_id IN (SELECT n_id FROM t_account WHERE c_account = ?)";
			addBatch(logIndex, conn, delAccountDeviceSqlString, account);

			String delDeviceRegisterSql = "DELETE FROM t_device_register_record WHERE c_account = ?";
			addBatch(logIndex, conn, delDeviceRegisterSql, account);
			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	/**
	 * EC开关设置
	 * @param logIndex
	 * @param ecCode
	 * @param switchStatus
	 * @return
	 */
	public boolean updateAppChangeSwitch(long logIndex, String ecCode,String switchStatus) {
		String logFlag = getClassName() + ".updateAppChangeSwitch";

		logger.info("[lid:{}][{}] ec open appChange sync ecInfo, ecCode:{}",
				logIndex, logFlag, ecCode);
		if (StringUtils.isBlank(ecCode)) {
			return true;
		}

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			//更新菜单开关状态
			int appChangeStatus = 0;
			//更新账号激活状态
			int accountActiveStatus = 0;
			//更新账号状态
			int accountStatus = 1;

			// "on" maps to 0/0/NORMAL and "off" to 1/1/FREEZE. Any other value keeps the defaults
			// 0, 0 and 1, and they are still written.
			if("on".equals(switchStatus)){
				appChangeStatus = 0;
				accountActiveStatus = 0;
				accountStatus = AccountStatus.NORMAL.value;
			}else if("off".equals(switchStatus)){
				appChangeStatus = 1;
				accountActiveStatus = 1;
				accountStatus = AccountStatus.FREEZE.value;
			}

			//更新菜单开关状态
			String updateAppChangeStatusSql = "UPDATE t_ec_info SET n_appchange_status = ? WHERE c_code = ?";
			addBatch(logIndex, conn, updateAppChangeStatusSql, appChangeStatus, ecCode);
			//更新账号激活状态
			String updateAccountActiveStatusSql = "UPDATE t_person_ecss_thirdparty SET c_active_status = ? WHERE ec_code = ?";
			addBatch(logIndex, conn, updateAccountActiveStatusSql, accountActiveStatus, ecCode);
			//更新账号状态
			String updateAccountStatusSql = "UPDATE t_account SET n_status = ? WHERE c_account IN (select c_account from t_person_ecss_thirdparty where ec_code = ? ) and (n_status != 0 and n_status != -1)";
			addBatch(logIndex, conn, updateAccountStatusSql, accountStatus, ecCode);

			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	/**
	 * 授权登陆开关设置
	 * @param logIndex
	 * @param ecCode
	 * @param switchStatus
	 * @return
	 */
	public boolean updateauthorLoginSwitch(long logIndex, String ecCode,int switchStatus) {
		String logFlag = getClassName() + ".updateauthorLoginSwitch";

		logger.info("[lid:{}][{}] ec update authorLoginSwitch sync ecInfo, ecCode:{}, switchStatus:{} ",
				logIndex, logFlag, ecCode,switchStatus);
		if (StringUtils.isBlank(ecCode)) {
			return true;
		}

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			//更新授权登录开关状态
			int authorLoginStatus = 0;

			// 1 turns authorization on and 2 turns it off. Any other value writes 0, the same as
			// off.
			if( 1 == switchStatus){
				authorLoginStatus = 1;
			}else if( 2 == switchStatus){
				authorLoginStatus = 0;
			}

			//更新授权登录开关状态
			String updateAppChangeStatusSql = "UPDATE t_ec_info "
					+ "SET n_authorize_status = ? "
					+ "WHERE c_code = ?";
			addBatch(logIndex, conn, updateAppChangeStatusSql, authorLoginStatus, ecCode);

			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	public boolean updatePasswdCycleTime(long logIndex, String ecCode,long createTime, long time) {
		String logFlag = getClassName() + ".updatePasswdCycleTime";

		logger.info("[lid:{}][{}] ec update updatePasswdCycleTime, ecCode:{}, time:{} seconds",
				logIndex, logFlag, ecCode,time);
		if (StringUtils.isBlank(ecCode)) {
			return true;
		}

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			//更新修改密码周期
			String updateAppChangeStatusSql = "INSERT INTO t_update_password_cycle(ec_code, cycle_time, create_time)" +
					" VALUES (?, ?, ?)" +
					" ON DUPLICATE KEY UPDATE cycle_time = ?";
			addBatch(logIndex, conn, updateAppChangeStatusSql, ecCode, time, createTime, time);

			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	/**
	 * 记录上次修改密码时间
	 * @param logIndex
	 * @param account
	 * @param time
	 * @return
	 */
	public boolean setUpdatePasswdTime(long logIndex, String account, long time) {
		String logFlag = getClassName() + ".setUpdatePasswdTime";

		logger.info("[lid:{}][{}] last update passwd account:{}, time:{} seconds",
				logIndex, logFlag, account,time);
		if (StringUtils.isBlank(account)) {
			return true;
		}

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			//记录上次修改密码时间
			String setUpdatePasswdSql = "INSERT INTO t_last_update_password_time(c_account, last_update_time)" +
					" VALUES (?, ?)" +
					" ON DUPLICATE KEY UPDATE last_update_time = ?";
			addBatch(logIndex, conn, setUpdatePasswdSql, account, time, time);

			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}



	public boolean delThirdAccountDeviceInfoByAccount(long logIndex, String account) {
		String logFlag = getClassName() + ".delThirdAccountDeviceInfoByAccount";

		logger.info("[lid:{}][{}] del sync person, account:{}",
				logIndex, logFlag, account);
		if (StringUtils.isBlank(account)) {
			return true;
		}

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			String delThirdPartSql = " DELETE FROM t_person_ecss_thirdparty WHERE c_account = ? ";
			addBatch(logIndex, conn, delThirdPartSql, account);

			//更新账号状态
			String updateAccountStatusSql = "UPDATE t_account SET n_status = ? WHERE c_account = ?";
			addBatch(logIndex, conn, updateAccountStatusSql, AccountStatus.FREEZE.value, account);

			String delDeviceRegisterSql = "DELETE FROM t_account_cert_ecss_thirdparty WHERE c_account = ?";
			addBatch(logIndex, conn, delDeviceRegisterSql, account);

			String delAccountDeviceImeiSql = "DELETE FROM t_account_device_imei WHERE c_account = ?";
			addBatch(logIndex, conn, delAccountDeviceImeiSql, account);
			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	public boolean delThirdAccountInfoByAccount(long logIndex, String account) {
		String logFlag = getClassName() + ".delThirdAccountInfoByAccount";

		logger.info("[lid:{}][{}] del sync person, account:{}",
				logIndex, logFlag, account);
		if (StringUtils.isBlank(account)) {
			return true;
		}

		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();

			String delThirdPartSql = " DELETE FROM t_account_ecss_thirdparty WHERE c_account = ? ";
			addBatch(logIndex, conn, delThirdPartSql, account);

			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				//close connection
				if(conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);

			} catch(SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}

		return true;
	}

	/**
	 * 删除账号的手机号
	 * @param logIndex
	 * @param account
	 * @return
	 */
	public boolean delMobilesAccount(long logIndex, String account) {
		String logFlag = getClassName() + ".delMobilesAccount";
		logger.info("[lid:{}][{}] del sync mobile, account:{}", logIndex, logFlag, account);
		if (StringUtils.isBlank(account)) {
			return true;
		}
		Connection conn = null;
		try {
			conn = m_connectionPool.getConnection();
			conn.setAutoCommit(false);
			conn.prepareStatement("set names utf8mb4").execute();
			String delMobileSql = " DELETE FROM t_account_mobiles WHERE n_account_id = (SELECT n_id FROM t_account WHERE c_account = ?)";
			addBatch(logIndex, conn, delMobileSql, account);
			conn.commit();
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception detail:{}", logIndex, logFlag, e);
			if (!rollback(logIndex, conn)) {
				logger.error("[lid:{}][{}] rollback failed..", logIndex, logFlag);
			}
			return false;
		} finally {
			try {
				if (conn != null) {
					conn.setAutoCommit(true);
				}
				safeClose(conn);
			} catch (SQLException e) {
				logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
			}
		}
		return true;
	}


    /**
     * Any exception, including a NullPointerException when obj is null, is logged and gives false.
     * An insert that matches 0 rows also gives false.
     */
    public boolean saveSyncEc(long logIndex, JSONObject obj) {
        String logFlag = getClassName() + ".saveSyncEc";

        logger.info("[lid:{}][{}] save sync ec info, obj:{}",
                logIndex, logFlag, obj.toJSONString());


        String sql = "INSERT INTO t_ec_info (c_name, c_code, c_link_man, c_mobile, c_phone, c_email, " +
                "c_fax_code, c_post_code,  c_address, n_time, c_note, n_charge_flag, n_charge_mode, n_last_update_type, n_last_update_status, n_sync_status) " +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try {
            List<Object> params = new ArrayList<>();
            params.add(obj.getString("name"));
            params.add(obj.getString("code"));
            params.add(obj.getString("linkMan"));
            params.add(obj.getString("mobile"));
            params.add(obj.getString("phone"));
            params.add(obj.getString("email"));
            params.add(obj.getString("faxCode"));
            params.add(obj.getString("postCode"));
            params.add(obj.getString("address"));
            params.add(System.currentTimeMillis());
            params.add(obj.getString("note"));
            params.add(obj.getString("chargeFlag"));
            params.add(obj.getString("chargeMode"));
            params.add(obj.getString("lastUpdateType"));
            params.add(obj.getString("lastUpdateStatus"));
            params.add(obj.getString("syncStatus"));
            return update(logIndex, sql, params.toArray()) == 1;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
        }
        return false;
    }

    public boolean updateSyncEc(long logIndex, JSONObject obj) {
        String logFlag = getClassName() + ".updateSyncEc";

        logger.info("[lid:{}][{}] update sync ec info, obj:{}",
                logIndex, logFlag, obj.toJSONString());


        String sql = "UPDATE t_ec_info " +
                " SET c_name = ?, c_link_man = ?, c_mobile = ?, c_phone = ?, c_email = ?, " +
                " c_fax_code = ?, c_post_code = ?, c_address = ?, n_time = ?, c_note = ?," +
                " n_charge_flag = ?, n_charge_mode = ?, n_last_update_type = ?, n_last_update_status = ?, n_sync_status = ? WHERE c_code = ?";
        try {
            List<Object> params = new ArrayList<>();
            params.add(obj.getString("name"));
            params.add(obj.getString("linkMan"));
            params.add(obj.getString("mobile"));
            params.add(obj.getString("phone"));
            params.add(obj.getString("email"));
            params.add(obj.getString("faxCode"));
            params.add(obj.getString("postCode"));
            params.add(obj.getString("address"));
            params.add(System.currentTimeMillis());
            params.add(obj.getString("note"));
            params.add(obj.getString("chargeFlag"));
            params.add(obj.getString("chargeMode"));
            params.add(obj.getString("lastUpdateType"));
            params.add(obj.getString("lastUpdateStatus"));
            params.add(obj.getString("syncStatus"));
            params.add(obj.getString("code"));
            return update(logIndex, sql, params.toArray()) == 1;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] free resource exception {}", logIndex, logFlag, BasicException.getStackTrace(e));
        }
        return false;
    }
    /**
     * Despite the name, this runs the statement at once on the caller's connection and
     * transaction. A fill failure skips it silently. An SQLException is logged and rethrown, so
     * the caller rolls the transaction back.
     */
    public void addBatch(long logIndex, Connection conn, String sql, Object... params) throws SQLException {
		String logFlag = getClassName() + ".addBatch";

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			boolean flag = fillStatement(logIndex, ps, params);
			if (flag) {
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			logger.error("[lid:{}][{}] exception sql:{}, params:{}, detail:{}", logIndex, logFlag, sql, Arrays.toString(params), e);
			throw e;
		}finally {
			safeClose(ps);
		}
	}

	public boolean updateAccoutStatus(long logIndex, String account, int status) {
		String sql = " UPDATE t_account SET n_status = ? WHERE c_account = ? ";
		return 0 < update(logIndex, sql, status, account);
	}

	/**
	 * Returns false on a null connection, so a failure to get a connection is reported as a failed
	 * rollback.
	 */
	public boolean rollback(long logIndex, Connection conn)
	{
		String logFlag = getClassName() + ".rollback";
		if(conn == null)
		{
			return false;
		}
		try
		{
			conn.rollback();
			return true;
		}
		catch (SQLException e)
		{
			logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
			return false;
		}
	}

	public boolean updateLastPersonUpdateStatus(long logIndex, String account, String lastUpdateStatus) {
		String sql = " UPDATE t_person_ecss_thirdparty SET last_update_status = ? WHERE c_type = ? AND c_account = ? ";
		// Only rows of type "ecss" are updated. Success means at least one row matched.
		return 0 < update(logIndex, sql, lastUpdateStatus, "ecss", account);
	}
	
}
