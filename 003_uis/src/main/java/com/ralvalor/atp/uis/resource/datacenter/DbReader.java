package com.ralvalor.atp.uis.resource.datacenter;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountCerts;
import com.ralvalor.atp.uis.basic.pojo.AccountDevice;
import com.ralvalor.atp.uis.basic.pojo.AccountDeviceImei;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountSnBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.DeviceCacheBean;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.atp.uis.utils.MetricsTool.MetricsTimer;
import com.ralvalor.genaccount.client.common.ReturnValues;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbReader extends DbHelper {

	public static final int ACCOUNT_KEY_TYPE_SYS    = 1;
	public static final int ACCOUNT_KEY_TYPE_ALIAS  = 2;
	public static final int ACCOUNT_KEY_TYPE_MOBILE = 3;
	
	private static Logger logger = LoggerFactory.getLogger(DbReader.class);

    private String getClassName(){
        return "DbReader";
    }
	
	/**
	 * 根据account查询device
	 * <br>SELECT t3.c_card_no, t3.c_sn, t3.n_time FROM t_account t1, t_account_device t2, t_device t3 WHERE t1.n_id = t2.n_account_id AND t2.n_device_id = t3.n_id AND t1.c_account = ?
	 * @param logIndex
	 * @param account
	 * @return Set<DeviceCacheBean>
	 */
	public Set<DeviceCacheBean> getDevicesByAccount(long logIndex, String account){
		final String logFlag = "DbReader.getDevicesByAccount";
        
        if(StringUtils.isBlank(account)){
            logger.error("[lid:{}][{}] Parameter error! account:{}", logIndex, logFlag, account);
            return null;
        }
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT t3.c_card_no, t3.c_sn, t3.n_time ");
        sqlBuilder.append("FROM t_account t1, t_account_device t2, t_device t3 ");
        sqlBuilder.append("WHERE t1.n_id = t2.n_account_id AND t2.n_device_id = t3.n_id ");
        sqlBuilder.append("AND t1.c_account = ?");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        DeviceCacheBean dcb = null;

		Set<DeviceCacheBean> res = new HashSet<>();
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, account);
            rs = ps.executeQuery();
            while(rs.next()){
            	dcb = new DeviceCacheBean();
            	String cardNo = rs.getString(1);
            	String sn = rs.getString(2);
            	long time = rs.getLong(3);
            	if(StringUtils.isNotBlank(cardNo) && StringUtils.isNotBlank(sn) && time > 0l) {
	            	dcb.setCardNo(cardNo);
	            	dcb.setSn(sn);
	            	dcb.setTime(time);
	            	res.add(dcb);
            	} else {
            		logger.error("[lid:{}][{}] Get an invalid safe card informaiton! cardNo:{}; sn:{}; time:{}!", logIndex, logFlag, cardNo, sn, time);
            	}
            }
            
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, account), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
        return res;
	}
	
	/**
	 * 根据account查询第三方证书设备
	 * <br>SELECT t.c_card_no, t.c_cert_sn, t.n_time FROM t_account_cert_ecss_thirdparty t WHERE t.c_account = ?
	 * @param logIndex
	 * @param account
	 * @return Set<DeviceCacheBean>
	 */
	public Set<DeviceCacheBean> getThirdDevicesByAccount(long logIndex, String account){
		final String logFlag = "DbReader.getThirdDevicesByAccount";
        
        if(StringUtils.isBlank(account)){
            logger.error("[lid:{}][{}] Parameter error! account:{}", logIndex, logFlag, account);
            return null;
        }
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT t.c_card_no, t.c_cert_sn, t.n_time ");
        sqlBuilder.append("FROM t_account_cert_ecss_thirdparty t ");
        sqlBuilder.append("WHERE t.c_account = ?");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        DeviceCacheBean dcb = null;

		Set<DeviceCacheBean> res = new HashSet<>();
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, account);
            rs = ps.executeQuery();
            while(rs.next()){
            	dcb = new DeviceCacheBean();
            	String cardNo = rs.getString(1);
            	String sn = rs.getString(2);
            	long time = rs.getLong(3);
            	if(StringUtils.isNotBlank(cardNo) && StringUtils.isNotBlank(sn) && time > 0l) {
	            	dcb.setCardNo(cardNo);
	            	dcb.setSn(sn);
	            	dcb.setTime(time);
	            	res.add(dcb);
            	} else {
            		logger.error("[lid:{}][{}] Get an invalid safe card informaiton! cardNo:{}; sn:{}; time:{}!", logIndex, logFlag, cardNo, sn, time);
            	}
            }
            
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, account), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
        return res;
	}
	
	/**
	 * 查询设备信息的储存过程
	 * @param logIndex
	 * @param cardno
	 * @return DeviceCacheBean
	 */
	public DeviceCacheBean getDeviceInfo(long logIndex, String cardno){

        final String logFlag = "DbReader.getDeviceInfo";
        
        if(StringUtils.isBlank(cardno)){
            logger.error("[lid:{}][{}] Parameter error! key:{}", logIndex, logFlag, cardno);
            return null;
        }
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        String sql = "call p_get_device_info(?)";
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        try {
            logger.debug("[lid:{}][{}] Will execute sql:{}", logIndex, logFlag, getPreparedSQL(sql, cardno));
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, cardno);
            rs = ps.executeQuery();
            if(!rs.next()){
                return null;
            }
            DeviceCacheBean dib = new DeviceCacheBean();
            JSONObject joDeviceInfo = CommonUtils.str2Json(logIndex, rs.getString(1));
            if(joDeviceInfo == null){
            	 return null;
            }
            if(StringUtils.isBlank(cardno)){
                logger.error("[lid:{}][{}] Cann't get acount from :{}, your sql:{}", logIndex, logFlag, joDeviceInfo, getPreparedSQL(sql, cardno));
                return null;
            }
            dib.setCardNo(cardno);
            dib.setId(joDeviceInfo.getLongValue("n_id"));
            if(StringUtils.isNotBlank(joDeviceInfo.getString("c_sn"))){
            	dib.setSn(joDeviceInfo.getString("c_sn"));
            }
            dib.setTime(joDeviceInfo.getLongValue("n_time"));
            
            return dib;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}
	
	public List<String> getSnByCardNo(long logIndex, String cardNo){
        String logFlag = getClassName() + ".getSnByCardNo";
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT c_sn ");
        sqlBuilder.append("FROM t_device ");
        sqlBuilder.append("WHERE c_card_no = ");
        sqlBuilder.append("?");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        List<String> snList = new ArrayList<>();
        
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, cardNo);
            rs = ps.executeQuery();
            while(rs.next()){
            	String sn = rs.getString(1);
            	snList.add(sn);
            }
            
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, cardNo), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
		return snList;
	}
	
	public Integer getEcChargeFlagByAccount(long logIndex, String account){
        String logFlag = getClassName() + ".getEcChargeFlagByAccount";
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT n_charge_mode ");
        sqlBuilder.append("FROM t_ec_info ");
        sqlBuilder.append("WHERE c_code = ");
        sqlBuilder.append("(select ec_code from t_person_ecss_thirdparty where c_account = ");
        sqlBuilder.append("?)");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        Integer chargeFlag = null;
        
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, account);
            rs = ps.executeQuery();
            while(rs.next()){
            	chargeFlag = rs.getInt(1);
            }
            logger.info("[lid:{}][{}] your sql:{}, chargeFlag:{}", logIndex, logFlag, sql, chargeFlag);
            return chargeFlag;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, account), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}
	
	public Integer getEcChargeFlagByMobile(long logIndex, String mobile){
        String logFlag = getClassName() + ".getEcChargeFlagByMobile";
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT n_charge_flag ");
        sqlBuilder.append("FROM t_ec_info ");
        sqlBuilder.append("WHERE c_code = ");
        sqlBuilder.append("(select c.ec_code from t_account_mobiles a, t_account b, t_account_ecss_thirdparty c ");
        sqlBuilder.append("where a.n_account_id = b.n_id ");
        sqlBuilder.append("and b.c_account = c.c_account ");
        sqlBuilder.append("and c_mobile = ");
        sqlBuilder.append("?)");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        Integer chargeFlag = null;
        
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, mobile);
            rs = ps.executeQuery();
            while(rs.next()){
            	chargeFlag = rs.getInt(1);
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, mobile), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
		return chargeFlag;
	}
	
	public List<AccountDeviceImei> getAccountDeviceImei(long logIndex, String account,String cardNo,String imei){
        String logFlag = getClassName() + ".getImeibyAccount";
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT c_account, c_card_no, c_imei ");
        sqlBuilder.append("FROM t_account_device_imei ");
        sqlBuilder.append("WHERE c_account = ");
        sqlBuilder.append("? ");
        sqlBuilder.append("OR c_card_no = ");
        sqlBuilder.append("? ");
        sqlBuilder.append("OR c_imei = ");
        sqlBuilder.append("?");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        List<AccountDeviceImei> accountDeviceImeiList = new ArrayList<>();
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, account, cardNo, imei);
            rs = ps.executeQuery();
            while(rs.next()){
            	AccountDeviceImei accountDeviceImei = new AccountDeviceImei();
            	String account_byDB = rs.getString(1);
            	String cardNo_byDB = rs.getString(2);
            	String imei_byDB = rs.getString(3);
            	accountDeviceImei.setAccount(account_byDB);
            	accountDeviceImei.setCardNo(cardNo_byDB);
            	accountDeviceImei.setImei(imei_byDB);
            	accountDeviceImeiList.add(accountDeviceImei);
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, account, cardNo, imei), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
		return accountDeviceImeiList;
	}
	
	public List<AccountSnBean> getAccountByThirdPartyDeviceSn(long logIndex, String cardNo,String sn){
        String logFlag = getClassName() + ".getAccountByThirdPartyDeviceSn";
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT a.c_account, b.c_card_no, b.c_cert_sn ");
        sqlBuilder.append("FROM t_person_ecss_thirdparty a, t_account_cert_ecss_thirdparty b ");
        sqlBuilder.append("WHERE a.c_account = b.c_account ");
        sqlBuilder.append("AND a.c_active_status = ");
        sqlBuilder.append("0 ");
        sqlBuilder.append("AND b.c_card_no = ");
        sqlBuilder.append("? ");
        sqlBuilder.append("AND b.c_cert_sn = ");
        sqlBuilder.append("? ");
        sqlBuilder.append("AND a.ec_code IN (SELECT c_code FROM t_ec_info WHERE n_authorize_status = ");
        sqlBuilder.append("0 ");
        sqlBuilder.append("AND n_last_update_type != ");
        sqlBuilder.append("3) ");
        sqlBuilder.append("GROUP BY a.c_account, b.c_card_no, b.c_cert_sn");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        List<AccountSnBean> accountDeviceList = new ArrayList<AccountSnBean>();
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, cardNo, sn);
            rs = ps.executeQuery();
            while(rs.next()){
                AccountSnBean accountSnBean = new AccountSnBean();
                accountSnBean.setAccount(rs.getString(1));
                accountDeviceList.add(accountSnBean);
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, cardNo, sn), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
		return accountDeviceList;
	}
	
	public List<AccountSnBean> getAccountByDeviceSn(long logIndex, String cardNo,String sn){
        String logFlag = getClassName() + ".getAccountByDeviceSn";
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT a.c_account, d.c_card_no, d.c_sn ");
        sqlBuilder.append("FROM t_account a, t_account_device ad, t_device d, t_account_ecss_thirdparty e ");
        sqlBuilder.append("WHERE ad.n_account_id = a.n_id AND ad.n_device_id = d.n_id AND a.c_account = e.c_account ");
        sqlBuilder.append("AND d.c_card_no = ");
        sqlBuilder.append("? ");
        sqlBuilder.append("AND d.c_sn = ");
        sqlBuilder.append("? ");
        sqlBuilder.append("AND e.ec_code IN (SELECT c_code FROM t_ec_info WHERE n_authorize_status = ");
        sqlBuilder.append("0 ");
        sqlBuilder.append("AND n_last_update_type != ");
        sqlBuilder.append("3) ");
        sqlBuilder.append("GROUP BY a.c_account, d.c_card_no, d.c_sn");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        List<AccountSnBean> accountDeviceSnList = new ArrayList<>();
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, cardNo, sn);
            rs = ps.executeQuery();
            while(rs.next()){
            	AccountSnBean accountSnBean = new AccountSnBean();
            	String account = rs.getString(1);
            	accountSnBean.setAccount(account);
            	accountDeviceSnList.add(accountSnBean);
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, cardNo, sn), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
		return accountDeviceSnList;
	}
	
	public List<AccountSnBean> getDeviceInfoByAccount(long logIndex, String account){
        String logFlag = getClassName() + ".getDeviceInfoByAccount";
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT a.c_account, d.c_card_no, d.c_sn ");
        sqlBuilder.append("FROM t_account a, t_account_device ad, t_device d, t_account_ecss_thirdparty e ");
        sqlBuilder.append("WHERE ad.n_account_id = a.n_id AND ad.n_device_id = d.n_id AND a.c_account = e.c_account ");
        sqlBuilder.append("AND  a.c_account = ");
        sqlBuilder.append("? ");
        sqlBuilder.append("GROUP BY a.c_account, d.c_card_no, d.c_sn");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        List<AccountSnBean> accountDeviceSnList = new ArrayList<>();
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, account);
            rs = ps.executeQuery();
            while(rs.next()){
            	AccountSnBean accountSnBean = new AccountSnBean();
            	String rsAccount = rs.getString(1);
            	String cardNo = rs.getString(2);
            	String sn = rs.getString(3);
            	accountSnBean.setAccount(rsAccount);
            	accountSnBean.setCardNo(cardNo);
            	accountSnBean.setSn(sn);
	            	accountDeviceSnList.add(accountSnBean);
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, account), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
		return accountDeviceSnList;
	}
	
	public List<AccountSnBean> getThirdDeviceInfoByAccount(long logIndex, String account){
        String logFlag = getClassName() + ".getDeviceInfoByThirdAccount";
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT a.c_account, a.c_card_no, a.c_cert_sn ");
        sqlBuilder.append("FROM t_account_cert_ecss_thirdparty a ");
        sqlBuilder.append("WHERE  a.c_account = ");
        sqlBuilder.append("? ");
        sqlBuilder.append("GROUP BY a.c_account, a.c_card_no, a.c_cert_sn");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        List<AccountSnBean> accountDeviceSnList = new ArrayList<AccountSnBean>();
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, account);
            rs = ps.executeQuery();
            while(rs.next()){
                AccountSnBean accountSnBean = new AccountSnBean();
                accountSnBean.setAccount(rs.getString(1));
                accountSnBean.setCardNo(rs.getString(2));
                accountSnBean.setSn(rs.getString(3));
                accountDeviceSnList.add(accountSnBean);
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, account), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
        return accountDeviceSnList;
    }
	
	//跟据account，cardNo，Imei确定三者关系
	public AccountDeviceImei getThreeRelation(long logIndex, String account, String cardNo,String imei){
        String logFlag = getClassName() + ".getImeibyAccount";
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT c_account, c_card_no, c_imei ");
        sqlBuilder.append("FROM t_account_device_imei ");
        sqlBuilder.append("WHERE c_account = ");
        sqlBuilder.append("? ");
        sqlBuilder.append("AND c_card_no = ");
        sqlBuilder.append("? ");
        sqlBuilder.append("AND c_imei = ");
        sqlBuilder.append("?");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
       
        AccountDeviceImei accountDeviceImei = new AccountDeviceImei();
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, account, cardNo, imei);
            rs = ps.executeQuery();
            while(rs.next()){
            	String account_byDB = rs.getString(1);
            	String cardNo_byDB = rs.getString(2);
            	String imei_byDB = rs.getString(3);
            	accountDeviceImei.setAccount(account_byDB);
            	accountDeviceImei.setCardNo(cardNo_byDB);
            	accountDeviceImei.setImei(imei_byDB);
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, account, cardNo, imei), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
		return accountDeviceImei;
	}
	

	public String getImeibyAccount(long logIndex, String account,String cardNo){
        String logFlag = getClassName() + ".getImeibyAccountId";
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT c_imei ");
        sqlBuilder.append("FROM t_account_device_imei ");
        sqlBuilder.append("WHERE c_account = ");
        sqlBuilder.append("? ");
        sqlBuilder.append("AND c_card_no = ");
        sqlBuilder.append("? ");
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        String imei = null;
        
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, account, cardNo);
            rs = ps.executeQuery();
            while(rs.next()){
            	String res = rs.getString(1);
            	if(StringUtils.isNotBlank(res)) {
            		imei = res;
            	}else {
            		logger.error("[lid:{}][{}] Get an invalid imei informaiton! cardNo:{};!", logIndex, logFlag, cardNo);
            	}
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, account, cardNo), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
		return imei;
	}
	
	/**
	 * 查询账户登陆次数，最后登陆时间等信息
	 * @param logIndex
	 * @param accountId
	 * @return Map<String,Object>
	 */
	public Map<String,Object> getAccountInfoExtention(long logIndex, long accountId) {
        final String logFlag = getClassName() + ".getAccountInfoExtention";
        if(0 > accountId) {
        	logger.error("[lid:{}][{}] Parameter error! accountId:{}", logIndex, logFlag, accountId);
            return null;
        }
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuilder sqlBuilder = new StringBuilder("SELECT t.n_first_login_time, t.n_last_login_time, t.n_account_get_times, t.n_login_fail_times");
        sqlBuilder.append(" FROM t_account_extention t WHERE n_account_id = ");
        sqlBuilder.append(accountId);
        String sql = sqlBuilder.toString();
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        Map<String,Object> res = new HashMap<>(8);
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            while(rs.next()){
            	long firstLoginTtime = rs.getLong(1);//首次登陆时间戳
            	long lastLoginTtime = rs.getLong(2);//最后登陆时间戳
            	int accountGetTimes = rs.getInt(3);//获取账号次数
            	int loginFailTimes = rs.getInt(4);//登陆失败次数
	            res.put("firstLoginTtime",firstLoginTtime);
	            res.put("lastLoginTtime",lastLoginTtime);
	            res.put("accountGetTimes",accountGetTimes);
	            res.put("loginFailTimes", loginFailTimes);
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
        return res;
    }
	
	/**
	 * 查询用户账户信息
	 * @param logIndex
	 * @param account
	 * @param keyType 1,sys; 2,alias; 3,mobile
	 * @return AccountInfoBean
	 */
	public AccountInfoBean getAccountInfo(long logIndex, String account, int keyType) {

        final String logFlag = "DbReader.getAccountInfo";
        logger.debug("[lid:{}][{}] account:{}, keyType:{}", logIndex, logFlag, account, keyType);
        if(StringUtils.isBlank(account) ) {
        	logger.error("[lid:{}][{}] Parameter error! key:{}", logIndex, logFlag, account);
            return null;
        }
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuffer sql = new StringBuffer();
        
        switch (keyType) {
		case ACCOUNT_KEY_TYPE_SYS:
			sql.append("SELECT t1.c_account , t1.n_id, t1.c_password, t1.c_alias, t1.c_nick_name, ");
			sql.append("t1.c_simple_spell, t1.c_spell, t1.c_avatar_id, t1.c_thumbnail_id, ");
			sql.append("t1.n_status, t1.n_identify, t2.n_register_time, t2.n_first_login_time, ");
			sql.append("t2.n_last_login_time, t2.n_login_fail_times, t2.n_account_get_times, ");
			sql.append("t3.c_mail, t4.c_mobile FROM t_account t1 ");
			sql.append("LEFT JOIN t_account_extention t2 ON t1.n_id = t2.n_account_id ");
			sql.append("LEFT JOIN t_account_mails t3 ON t1.n_id = t3.n_account_id ");
			sql.append("LEFT JOIN t_account_mobiles t4 ON t1.n_id = t4.n_account_id ");
			sql.append("WHERE t1.c_account = ?");
			break;
		case ACCOUNT_KEY_TYPE_ALIAS:
			sql.append("SELECT t1.c_account , t1.n_id, t1.c_password, t1.c_alias, t1.c_nick_name, ");
			sql.append("t1.c_simple_spell, t1.c_spell, t1.c_avatar_id, t1.c_thumbnail_id, ");
			sql.append("t1.n_status, t1.n_identify, t2.n_register_time, t2.n_first_login_time, ");
			sql.append("t2.n_last_login_time, t2.n_login_fail_times, t2.n_account_get_times, ");
			sql.append("t3.c_mail, t4.c_mobile FROM t_account t1 ");
			sql.append("LEFT JOIN t_account_extention t2 ON t1.n_id = t2.n_account_id ");
			sql.append("LEFT JOIN t_account_mails t3 ON t1.n_id = t3.n_account_id ");
			sql.append("LEFT JOIN t_account_mobiles t4 ON t1.n_id = t4.n_account_id ");
			sql.append("WHERE t1.c_alias = ?");
			break;
		case ACCOUNT_KEY_TYPE_MOBILE:
			sql.append("SELECT t1.c_account , t1.n_id, t1.c_password, t1.c_alias, t1.c_nick_name, ");
			sql.append("t1.c_simple_spell, t1.c_spell, t1.c_avatar_id, t1.c_thumbnail_id, ");
			sql.append("t1.n_status, t1.n_identify, t2.n_register_time, t2.n_first_login_time, ");
			sql.append("t2.n_last_login_time, t2.n_login_fail_times, t2.n_account_get_times, ");
			sql.append("t3.c_mail, t4.c_mobile FROM t_account_mobiles t4 ");
			sql.append("LEFT JOIN t_account t1 ON t4.n_account_id = t1.n_id ");
			sql.append("LEFT JOIN t_account_extention t2 ON t4.n_account_id = t2.n_account_id ");
			sql.append("LEFT JOIN t_account_mails t3 ON t4.n_account_id = t3.n_account_id ");
			sql.append("WHERE t4.c_mobile = ?");
			break;
		default:
			break;
		}
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        try {
            logger.debug("[lid:{}][{}] Will execute sql:{}", logIndex, logFlag, getPreparedSQL(sql.toString()));
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql.toString());
            if (!fillStatement(logIndex, ps, account)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, cardNo:{}", logIndex, logFlag, sql, account);
                return null;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
            	return null;
            }
            AccountInfoBean bean = new AccountInfoBean();
            bean.setId(rs.getLong("n_id"));
            bean.setAccount(rs.getString("c_account"));
            bean.setPassword(rs.getString("c_password"));
            bean.setAlias(rs.getString("c_alias"));
            bean.setNickName(rs.getString("c_nick_name"));
            bean.setNickNamePy(rs.getString("c_simple_spell"));
            bean.setNickNamePinyin(rs.getString("c_spell"));
            bean.setMobile(rs.getString("c_mobile"));
            bean.setMail(rs.getString("c_mail"));
            bean.setAvatarId(rs.getString("c_avatar_id"));
            bean.setThumbnailId(rs.getString("c_thumbnail_id"));
            bean.setStatus(AccountStatus.convert(logIndex, rs.getInt("n_status")));
            bean.setRegisterTime(rs.getLong("n_register_time"));
            bean.setFirstLoginTime(rs.getLong("n_first_login_time"));
            bean.setLastLoginTime(rs.getLong("n_last_login_time"));
            bean.setLoginFailTimes(rs.getInt("n_login_fail_times"));
            bean.setAccountGetTimes(rs.getInt("n_account_get_times"));
            bean.setIdentify(rs.getLong("n_identify"));
            return bean;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}
	
	/**
	 * 用户账户绑定设备查询
	 * @param logIndex
	 * @param account
	 * @return Map<String,String>
	 */
	public Map<String, String> getAccountDeviceInfo(long logIndex, String account) {

        final String logFlag = "DbReader.getAccountDeviceInfo";
        logger.debug("[lid:{}][{}] account:{}", logIndex, logFlag, account);
        if(StringUtils.isBlank(account) ) {
        	logger.error("[lid:{}][{}] Parameter error! key:{}", logIndex, logFlag, account);
            return null;
        }
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT d.c_card_no, MAX(ad.n_time) AS n_time, ad.c_device_name, a.c_account ");
        sql.append("FROM t_account a, t_account_device ad, t_device d ");
        sql.append("WHERE ad.n_account_id = a.n_id AND ad.n_device_id = d.n_id ");
        sql.append("AND a.c_account = ? ");
        sql.append("GROUP BY a.c_account, d.c_card_no ");
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        Map<String, String> result = new HashMap<>(4);
        
        try {
            logger.debug("[lid:{}][{}] Will execute sql:{}", logIndex, logFlag, getPreparedSQL(sql.toString()));
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql.toString());
            if (!fillStatement(logIndex, ps, account)) {
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, account:{}", logIndex, logFlag, sql, account);
                return null;
            }
            rs = ps.executeQuery();
            while(rs.next()){
                AccountDevice bean = new AccountDevice();
                bean.setCardNo(rs.getString("c_card_no"));
                bean.setTime(rs.getLong("n_time"));
                bean.setDeviceName(rs.getString("c_device_name"));
                bean.setAccount(rs.getString("c_account"));
                result.put(rs.getString("c_card_no"),bean.toString());
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
        return result;
	}
	
	/**
	 * 用户账户绑定证书设备查询
	 * @param logIndex
	 * @param account
	 * @return Map<String,String>
	 */
	public Map<String, String> getAccountCertInfo(long logIndex, String account) {

        final String logFlag = "DbReader.getAccountCertInfo";
        logger.debug("[lid:{}][{}] account:{}", logIndex, logFlag, account);
        if(StringUtils.isBlank(account) ) {
        	logger.error("[lid:{}][{}] Parameter error! key:{}", logIndex, logFlag, account);
            return null;
        }
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuffer sql = new StringBuffer();

        sql.append("SELECT account, cardNo, MAX(n_time) as time, device_name, sn, sourceType FROM ( ");
        sql.append("SELECT a.c_account as account, a.c_card_no as cardNo, a.n_time AS n_time, a.t_device_name as device_name, a.c_cert_sn as sn, 2 as sourceType ");
        sql.append("FROM t_account_cert_ecss_thirdparty a ");
        sql.append("WHERE a.c_account = ? ");
        sql.append("UNION ALL ");
        sql.append("SELECT t1.c_account as account,t3.c_card_no as cardNo,t2.n_time AS n_time, t2.c_device_name as device_name, t3.c_sn as sn, 1 as sourceType ");
        sql.append("FROM t_account t1, t_account_device t2, t_device t3 where t1.n_id = t2.n_account_id and t2.n_device_id = t3.n_id ");
        sql.append("AND t1.c_account = ? )t ");
        sql.append("GROUP BY account, cardNo, sn");

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        Map<String, String> result = new HashMap<>(4);
        
        try {
            logger.debug("[lid:{}][{}] Will execute sql:{}", logIndex, logFlag, getPreparedSQL(sql.toString()));
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql.toString());
            if (!fillStatement(logIndex, ps, account,account)) {
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, account:{}", logIndex, logFlag, sql, account);
                return null;
            }
            rs = ps.executeQuery();
            while(rs.next()){
                AccountCerts bean = new AccountCerts();
                bean.setAccount(rs.getString("account"));
                bean.setCardNo(rs.getString("cardNo"));
                bean.setTime(rs.getLong("time"));
                bean.setDeviceName(rs.getString("device_name"));
                bean.setSn(rs.getString("sn"));
                bean.setSourceType(rs.getInt("sourceType"));
                result.put(rs.getString("cardNo"),bean.toString());
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
        return result;
	}
	
	/**
	 * 根据证书查询账户名
	 * @param logIndex
	 * @param CardNo
	 * @return List<String>
	 */
	public List<String> getAccountsByCardNo(long logIndex, String CardNo) {
        final String logFlag = "DbReader.getAccountsByCardNo";
        logger.debug("[lid:{}][{}] CardNo:{}", logIndex, logFlag, CardNo);
        if(StringUtils.isBlank(CardNo)) {
        	logger.error("[lid:{}][{}] Parameter error! key:{}", logIndex, logFlag, CardNo);
            return null;
        }
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        StringBuffer sql = new StringBuffer();
        //查询证书关联账户名
        sql.append("SELECT a.`c_account` AS c_account FROM t_account a, t_account_device ad, t_device d ");
        sql.append("WHERE ad.n_account_id = a.n_id AND ad.n_device_id = d.n_id AND d.`c_card_no` = ? ");
        
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        List<String> result = new ArrayList<>();
        try {
            logger.debug("[lid:{}][{}] Will execute sql:{}", logIndex, logFlag, getPreparedSQL(sql.toString()));
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql.toString());
            if (!fillStatement(logIndex, ps, CardNo)) {
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, CardNo:{}", logIndex, logFlag, sql, CardNo);
                return null;
            }
            rs = ps.executeQuery();
            while(rs.next()){
                result.add(rs.getString("c_account"));
            }
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
        return result;
	}
	
	
	/** 
	 * 查询昵称是否已存在
	 * @param logIndex
	 * @param customizeAccount
	 * @return 已存在的昵称，不存在返回null
	 */
	public String isAliasExist(long logIndex, String customizeAccount){
		String sql = "SELECT c_alias FROM t_account WHERE c_alias = ? LIMIT 1";
        final String logFlag = getClassName() + ".getAliasByAccount";

        if(StringUtils.isBlank(sql)){
            logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
            return null;
        }
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, customizeAccount)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, customizeAccount:{}", logIndex, logFlag, sql, customizeAccount);
                return null;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return null;
            }
            return rs.getString(1);
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, customizeAccount), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}
	/**
     * 根据昵称查询账户名
     * @param logIndex
     * @param alias
     * @return String
     */
    public String getAccountByAlias(long logIndex , String alias){
        String sql = "SELECT c_account FROM t_account WHERE c_alias = ?";
        final String logFlag = getClassName() + ".getAccountByAlias";

        if(StringUtils.isBlank(sql)){
            logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
            return null;
        }
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, alias)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, alias:{}", logIndex, logFlag, sql, alias);
                return null;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return null;
            }
            return rs.getString(1);
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, alias), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

	/**
	 * 根据账号的主键，去数据库里查询手机号。
	 * @param logIndex 日志链路id
	 * @param accountId 账号主键
	 * @return 手机号
	 */
	public String getMobile(long logIndex, long accountId) {
		String sql = "SELECT c_mobile FROM t_account_mobiles WHERE n_account_id = ? ";
        final String logFlag = getClassName() + ".getMobile";

        if(StringUtils.isBlank(sql)){
            logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
            return null;
        }
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, accountId)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, accountId:{}", logIndex, logFlag, sql, accountId);
                return null;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return null;
            }
            return rs.getString(1);
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, accountId), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}

	public String getMobileByAccount(long logIndex, String account) {
		String sql = "SELECT c_mobile FROM t_account_mobiles WHERE n_account_id = (SELECT n_id FROM t_account WHERE c_account = ?) ";
        final String logFlag = getClassName() + ".getMobileByAccount";

        if(StringUtils.isBlank(sql)){
            logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
            return null;
        }
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, account)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, account:{}", logIndex, logFlag, sql, account);
                return null;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return null;
            }
            return rs.getString(1);
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, account), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}

	/**
	 * 查询账号手机号的来源
	 * @param logIndex 日志链路id
	 * @param mobile 手机号
	 * @return 手机号的来源，出错或未查到时为-1
	 */
	public int getAccountMobileSourceType(long logIndex,String mobile){
		String sql = "SELECT source_type FROM t_account_mobiles WHERE c_mobile = ? ";
        final String logFlag = getClassName() + ".getAccountMobileSourceType";

        if(StringUtils.isBlank(sql)|| StringUtils.isBlank(mobile)  ){
            logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
            return -1;
        }
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, mobile)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, mobile:{}", logIndex, logFlag, sql, mobile);
                return -1;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return -1;
            }
            return rs.getInt(1);

        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, mobile), BasicException.getStackTrace(ex));
            return -1;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}
	
	/** 
	 * 通过主键ID，查询自动生成的id
     * @param logIndex
     * @param accountId
     * @param deviceId
     * @param deviceName
     * @return n_id，未查到或出错时为0
     * @throws SQLException
     */
    public long getNid(long logIndex , long accountId , long deviceId, String deviceName) throws SQLException{
        String sql = "SELECT n_id FROM t_account_device WHERE n_account_id=? AND n_device_id=? AND c_device_name=?";
        final String logFlag = getClassName() + ".getNid";

        if(StringUtils.isBlank(sql)){
            logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
            return 0l;
        }
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, accountId, deviceId, deviceName)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, accountId:{}", logIndex, logFlag, sql, new Object[]{accountId, deviceId, deviceName});
                return 0l;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return 0l;
            }
            return rs.getLong(1);
            
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql,accountId,deviceId,deviceName), BasicException.getStackTrace(ex));
            return 0l;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }
	
	/**
	 * 通过手机号批量查询用户账户
	 * @param logIndex 日志链路id
	 * @param mobiles 手机号
	 * @return Map 返回的格式为<手机号,用户账号>
	 */
	public Map<String,String> getAccountByMobile(long logIndex,String ...mobiles){
		String logFlag = "DbReader.getAccountByMobile";

		Map<String, String> res = new HashMap<>(mobiles == null ? 0 : mobiles.length);
		if (mobiles==null||mobiles.length==0){
			logger.error("[lid:{}][{}] parameter error! your mobile number is 0",logIndex,logFlag);
			return res;
		}
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);

        StringBuilder sb = new StringBuilder("SELECT c_mobile, c_account FROM t_account a, t_account_mobiles am WHERE am.`n_account_id` = a.`n_id` AND am.`c_mobile` IN (");
		for (int i=0;i<mobiles.length;i++){
            sb.append("?, ");
        }
        sb.deleteCharAt(sb.length()-1);
        sb.deleteCharAt(sb.length()-1);
        sb.append(")");
		
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sb.toString());
            fillStatement(logIndex, ps, mobiles);
            rs = ps.executeQuery();
            while(rs.next()){
            	String mobile = rs.getString(1);
            	String account = rs.getString(2);
				res.put(mobile,account);
			}
            
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sb.toString(), (Object[])mobiles), BasicException.getStackTrace(ex));
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
		return res;
	}

	/**
	 * 根据证书cardNo查询V1账号
	 * @param logIndex 日志链路id
	 * @param cardNo 证书cardNo
	 * @return V1账号
	 */
	public String queryV1Account(long logIndex,String cardNo){
		String logFlag = getClassName() + ".queryV1Account";
		
		StringBuffer sql = new StringBuffer();
		sql.append ("SELECT r.c_account")
		.append(" FROM t_account a,t_device_register_record_v1 r")
		.append(" WHERE a.c_account=r.c_account AND a.c_password='111111' AND r.c_card_no=?");
		
        if(StringUtils.isBlank(sql)){
            logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
            return null;
        }
        
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql.toString());
            if (!fillStatement(logIndex, ps, cardNo)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, cardNo:{}", logIndex, logFlag, sql, cardNo);
                return null;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return null;
            }
            return rs.getString(1);
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql.toString(),cardNo), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}

	/**
	 * 查询用户账号id
	 * @param logIndex 日志链路id
	 * @param account 用户账号
	 * @return 用户账号id
	 */
	public long queryAccountId(long logIndex,String account){
		return queryId(logIndex,"SELECT n_id FROM t_account WHERE c_account = ?",account);
	}

	/**
	 * 查询多个用户账号id
	 * @param logIndex 日志链路id
	 * @param account 拼接好的用户账号
	 * @return 用户账号id
	 */
	public List<Long> queryBatchAccountId(long logIndex, String account){
		String[] accounts = account.split(",");
		// One placeholder an account; ordered by id, the order the accounts were inserted in.
		String marks = StringUtils.repeat("?", ",", accounts.length);
		return queryBatchId(logIndex,"SELECT n_id FROM t_account WHERE c_account IN ( "+ marks + " ) ORDER BY n_id", (Object[]) accounts);
	}


	/**
	 * 查询设备id
	 * @param logIndex 日志链路id
	 * @param device 设备cardNo
	 * @return 设备id
	 */
	public long queryDeviceId(long logIndex,String device){
		return queryId(logIndex,"SELECT n_id FROM t_device WHERE c_card_no = ?",device);
	}

	public long getDeviceIdByCardNo(long logIndex,String cardNo){
        String sql = "SELECT n_id FROM t_device WHERE c_card_no = ?";
        String logFlag = getClassName() + ".getDeviceIdByCardNo";

        if(StringUtils.isBlank(sql)){
            logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
            return 0L;
        }
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, cardNo)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, cardNo:{}", logIndex, logFlag, sql, cardNo);
                return 0L;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return 0L;
            }
            return rs.getLong(1);
        } catch (Exception ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql, cardNo), BasicException.getStackTrace(ex));
            return 0L;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }
	
	/** 
	 * @param logIndex
	 * @param sql 执行语句
	 * @param params 参数
	 * @return id
	 */
	private int queryId(long logIndex,String sql,Object ...params){
		final String logFlag = getClassName() + ".queryAccountId";
        if(StringUtils.isBlank(sql)){
            logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
            return ReturnValues.INNER_ERROR;
        }
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbHelper.class, logFlag);
        String strSql = getPreparedSQL(sql, params);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, params);
            rs = ps.executeQuery();
            int res = 0;
            while(rs.next()){
            	res = rs.getInt(1);
            }
            return res;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, strSql, BasicException.getStackTrace(ex));
            return ReturnValues.INNER_ERROR;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}

	private List<Long> queryBatchId(long logIndex,String sql, Object... params){
		final String logFlag = getClassName() + ".queryBatchId";
		List<Long> resList = new ArrayList<>();
		if(StringUtils.isBlank(sql)){
			logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
			resList.add((long) ReturnValues.INNER_ERROR);
			return resList;
		}
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbHelper.class, logFlag);
		String strSql = sql;
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			if (!fillStatement(logIndex, ps, params)){
				resList.add((long) ReturnValues.INNER_ERROR);
				return resList;
			}
			rs = ps.executeQuery();
			Long res =0L;
			while(rs.next()){
				res = rs.getLong(1);
				resList.add(res);
			}
			return resList;
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, strSql, BasicException.getStackTrace(ex));
			resList.add((long) ReturnValues.INNER_ERROR);
			return resList;
		} finally {
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
	}

	/**
	 * 根据证书cardNo查询绑定的账号信息
	 * @param logIndex
	 * @param cardNo
	 * @return 绑定信息的JSON字符串列表
	 */
	public List<String> queryAccredition(long logIndex,String cardNo){
        String sql = "SELECT a.c_account, a.n_status, ad.n_time, ad.c_device_name FROM t_account a, t_account_device ad, t_device d WHERE ad.n_account_id=a.n_id AND ad.n_device_id=d.n_id AND d.c_card_no = ?";
        String logFlag = getClassName() + ".queryAccredition";
        if(StringUtils.isBlank(sql)){
            logger.error("[lid:{}][{}] Parameter error! sql:{}", logIndex, logFlag, sql);
            return null;
        }
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, cardNo)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, cardNo:{}", logIndex, logFlag, sql, cardNo);
                return null;
            }
            rs = ps.executeQuery();
            List<String> result = new ArrayList<String>();
            while(rs.next()){
                JSONObject item = new JSONObject();
                item.put("account", rs.getString("c_account"));
                item.put("status", rs.getInt("n_status"));
                item.put("bindTime", rs.getLong("n_time"));
                item.put("deviceName", rs.getString("c_device_name"));
                result.add(item.toJSONString());
            }
            return result;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, getPreparedSQL(sql,cardNo), BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}

	/**
	 * 拉取人员，查询要更新的机构中人员的最后更新状态
	 * @param logIndex 日志链路id
	 * @param ecCode 机构代码
	 * @return 上次的更新状态值
	 */
	public long queryLastPersonUpdateStatus(long logIndex,String ecCode){
		String logFlag = getClassName() + ".queryLastPersonUpdateStatus";
		String sql = "SELECT MAX(last_update_status) FROM t_person_ecss_thirdparty WHERE c_type = ? AND last_update_status IS NOT NULL and ec_code = ?";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, "ecss",ecCode)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, c_type:{}", logIndex, logFlag, sql, "ecss");
                return -1;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return -1;
            }
            return rs.getLong(1);
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return -1;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}

	/**
	 * 查询ec表中最后的更新状态
	 * @param logIndex 日志链路id
	 * @return 最后的更新状态，
	 */
	public long queryLastEcUpdateStatus(long logIndex){
		String logFlag = getClassName() + ".queryLastEcUpdateStatus";
		String sql = "SELECT MAX(n_last_update_status) FROM t_ec_info WHERE n_last_update_status IS NOT NULL";
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;


		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			if(!rs.next()){
				return -1;
			}
			return rs.getLong(1);
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
			return -1;
		} finally {
			safeClose(rs, ps, conn);
			mTimer.stop();
		}

    }

	/**
	 * 根据第三方库的主键,查询用户的账号
	 * @param logIndex 日志链路id
	 * @param thirdPartyId 第三方库的主键
	 * @return 用户的账号
	 */
	public String queryAccountByThirdPartyId(long logIndex,long thirdPartyId){
		String logFlag = getClassName() + ".queryAccountByThirdPartyId";
		String sql = "SELECT c_account FROM t_person_ecss_thirdparty WHERE c_type = ? AND c_thirdparty_id = ?";
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			if (!fillStatement(logIndex, ps, "ecss",thirdPartyId)){
				logger.error("[lid:{}][{}] fill Statement error, your sql:{}, c_type:{}, thirdPartyId:{}", logIndex, logFlag, sql, "ecss",thirdPartyId);
				return null;
			}
			rs = ps.executeQuery();
			if(!rs.next()){
				return null;
			}
			return rs.getString(1);
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
			return null;
		} finally {
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
	}

	public Map<String,String> queryAccountsByThirdPartyIds(long logIndex,List<String> thirdPartyIds){
		String logFlag = getClassName() + ".queryAccountsByThirdPartyIds";
		String ids = null;
		Object[] idParams = new Object[0];
		if (null != thirdPartyIds && thirdPartyIds.size() != 0){
			StringBuilder idStrBuilder = new StringBuilder("");
			for (int i=0;i<thirdPartyIds.size();i++){
				// 每个id对应一个占位符
				idStrBuilder.append("?");
				if (i < thirdPartyIds.size() -1){
					idStrBuilder.append(",");
				}
			}
			ids = idStrBuilder.toString();
			idParams = thirdPartyIds.toArray();
		}
		String sql = "SELECT c_thirdparty_id  as id, c_account as account  FROM t_person_ecss_thirdparty WHERE c_type = 'ecss' AND c_thirdparty_id in (" + ids + ")";
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			if (!fillStatement(logIndex, ps, idParams)){
				logger.error("[lid:{}][{}] fill Statement error, your sql:{}, c_type:{}, ids:{}", logIndex, logFlag, sql, "ecss",thirdPartyIds);
				return null;
			}
			logger.info("[lid:{}][{}] excute sql:{}", logIndex, logFlag, sql);
			rs = ps.executeQuery();
            Map<String,String> resMap = new HashMap<>(16);
            logger.info("[lid:{}][{}] rs.getRow():{}", logIndex, logFlag, rs.getRow());

            while(rs.next()){
                resMap.put(rs.getString(1),rs.getString(2));
            }
			return resMap;
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
			return null;
		} finally {
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
	}

	/**
	 * 根据账号，来查询第三方的库的主键
	 * @param logIndex 日志链路id
	 * @param account 用户账号
	 * @return 第三方库的主键
	 */
	public Long queryThirdPartyIdByAccount(long logIndex,String account){
		String logFlag = getClassName() + ".queryThirdPartyIdByAccount";
		String sql = "SELECT c_thirdparty_id FROM t_person_ecss_thirdparty WHERE c_type = ? AND c_account = ?";
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			if (!fillStatement(logIndex, ps, "ecss",account)){
				logger.error("[lid:{}][{}] fill Statement error, your sql:{}, c_type:{}, account:{}", logIndex, logFlag, sql, "ecss",account);
				return null;
			}
			rs = ps.executeQuery();
			if(!rs.next()){
				return null;
			}
			return rs.getLong(1);
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
			return null;
		} finally {
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
	}

	/**
	 * 根据证书的sn序列号来查找用户的账号
	 * @param logIndex 日志链路id
	 * @param sn 证书的sn序列号
	 * @return 用户账号信息
	 */
	public AccountInfoBean queryAccountInfoBySN(long logIndex,String sn){
		String logFlag = getClassName() + ".queryAccountInfoBySN";
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT a.* FROM t_account a LEFT JOIN t_account_cert_ecss_thirdparty b ON a.c_account = b.c_account ");
		sql.append(" WHERE b.c_cert_sn = ? ");
		sql.append(" AND EXISTS (SELECT 1 FROM t_person_ecss_thirdparty c WHERE c_type = ? AND a.c_account = c.c_account AND c_active_status = ? ");
		sql.append(" AND ec_code IN (SELECT c_code FROM t_ec_info WHERE n_sync_status = ? and n_last_update_type != ? and n_appchange_status = ?)) ");
		sql.append(" ORDER BY a.n_id DESC ");
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql.toString());
			if (!fillStatement(logIndex, ps, sn,"ecss",0, 1, 3,0)){
				logger.error("[lid:{}][{}] fill Statement error, your sql:{}, sn:{}, c_type:{}", logIndex, logFlag, sql, sn,"ecss");
				return null;
			}
			rs = ps.executeQuery();
			if(!rs.next()){
				return null;
			}
			AccountInfoBean bean = new AccountInfoBean();
			bean.setId(rs.getLong("n_id"));
			bean.setAccount(rs.getString("c_account"));
			bean.setPassword(rs.getString("c_password"));
			bean.setAlias(rs.getString("c_alias"));
			bean.setNickName(rs.getString("c_nick_name"));
			bean.setNickNamePy(rs.getString("c_simple_spell"));
			bean.setNickNamePinyin(rs.getString("c_spell"));
			bean.setAvatarId(rs.getString("c_avatar_id"));
			bean.setThumbnailId(rs.getString("c_thumbnail_id"));
			bean.setStatus(AccountStatus.convert(logIndex, rs.getInt("n_status")));
			bean.setIdentify(rs.getLong("n_identify"));
			return bean;
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
			return null;
		} finally {
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
	}

	/**
	 * 根据证书的sn序列号来查找用户的账号
	 * @param logIndex 日志链路id
	 * @param sn 证书的sn序列号
	 * @return 用户账号信息
	 */
	public AccountInfoBean queryEcAccountInfoBySN(long logIndex,String sn){
		String logFlag = getClassName() + ".queryEcAccountInfoBySN";
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT a.* FROM t_account a LEFT JOIN t_person_ecss_thirdparty b ON a.c_account = b.c_account ");
		sql.append(" LEFT JOIN t_account_cert_ecss_thirdparty c ON b.c_account = c.c_account WHERE c.c_cert_sn = ? ");
		sql.append(" AND b.c_type = ? ");
		sql.append(" AND b.ec_code IN (SELECT c_code FROM t_ec_info WHERE n_authorize_status = ? and n_last_update_type != ?) ");
		sql.append(" ORDER BY a.n_id DESC ");
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql.toString());
			if (!fillStatement(logIndex, ps, sn,"ecss",0, 3)){
				logger.error("[lid:{}][{}] fill Statement error, your sql:{}, sn:{}", logIndex, logFlag, sql, sn,"ecss");
				return null;
			}
			rs = ps.executeQuery();
			if(!rs.next()){
				return null;
			}
			AccountInfoBean bean = new AccountInfoBean();
			bean.setId(rs.getLong("n_id"));
			bean.setAccount(rs.getString("c_account"));
			bean.setPassword(rs.getString("c_password"));
			bean.setAlias(rs.getString("c_alias"));
			bean.setNickName(rs.getString("c_nick_name"));
			bean.setNickNamePy(rs.getString("c_simple_spell"));
			bean.setNickNamePinyin(rs.getString("c_spell"));
			bean.setAvatarId(rs.getString("c_avatar_id"));
			bean.setThumbnailId(rs.getString("c_thumbnail_id"));
			bean.setStatus(AccountStatus.convert(logIndex, rs.getInt("n_status")));
			bean.setIdentify(rs.getLong("n_identify"));
			return bean;
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
			return null;
		} finally {
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
	}

	/**
	 * 根据第三方平台的账号，查询用户的我们的账号
	 * @param logIndex 日志链路id
	 * @param thirdType 第三方平台的类型,例如ecss
	 * @param thirdAccount 第三方平台的账号
	 * @return 用户的账号
	 */
	public String queryAccountByThirdAccount(long logIndex,String thirdType, String thirdAccount){
		String logFlag = getClassName() + ".queryAccountByThirdAccount";
		String sql = "SELECT c_account FROM t_person_ecss_thirdparty WHERE c_type = ? AND c_thirdparty_account = ? AND c_active_status = 0";//激活
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, thirdType,thirdAccount)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, thirdType:{}, thirdAccount:{}", logIndex, logFlag, sql, thirdType,thirdAccount,0);
                return null;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return null;
            }
            return rs.getString(1);
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
	}

	/**
	 * 根据账号, 查询ecss的账号
	 * @param logIndex 日志链路id
	 * @param thirdType 第三方平台的类型,例如ecss
	 * @param account 用户账号
	 * @return ecss的账号
	 */
	public String queryEcssAccountByAccount(long logIndex,String thirdType, String account){
		String logFlag = getClassName() + ".queryEcssAccountByAccount";
		String sql = "SELECT c_thirdparty_account FROM t_person_ecss_thirdparty WHERE c_type = ? AND c_account = ? and ec_code IN (SELECT c_code FROM t_ec_info WHERE n_sync_status = ? and n_last_update_type != ?)";
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			if (!fillStatement(logIndex, ps, thirdType,account,1,3)){
				logger.error("[lid:{}][{}] fill Statement error, your sql:{}, thirdType:{}, thirdAccount:{}", logIndex, logFlag, sql, thirdType,account);
				return null;
			}
			rs = ps.executeQuery();
			if(!rs.next()){
				return null;
			}
			return rs.getString(1);
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
			return null;
		} finally {
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
	}

	/**
	 * 根据账号, 查询ecss的第三方账号
	 * @param logIndex 日志链路id
	 * @param thirdType 第三方平台的类型,例如ecss
	 * @param account 用户账号
	 * @return ecss的账号
	 */
	public String queryEcssThirdAccountByAccount(long logIndex,String thirdType,String account){
		String logFlag = getClassName() + ".queryEcssThirdAccountByAccount";
		String sql = "SELECT c_thirdparty_account FROM t_person_ecss_thirdparty WHERE c_type = ? AND c_account = ? and ec_code IN (SELECT c_code FROM t_ec_info WHERE n_authorize_status = ? and n_last_update_type != ?)";
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			if (!fillStatement(logIndex, ps, thirdType,account,0, 3)){
				logger.error("[lid:{}][{}] fill Statement error, your sql:{}, thirdType:{}, account:{}", logIndex, logFlag, sql, thirdType,account);
				return null;
			}
			rs = ps.executeQuery();
			if(!rs.next()){
				return null;
			}
			return rs.getString(1);
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
			return null;
		} finally {
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
	}

	/**
	 * 根据账号,查找机构代码
	 * @param logIndex 日志链路id
	 * @param thirdType 第三方平台的类型,例如ecss
	 * @param account 用户账号
	 * @return 机构代码
	 */
	public String queryEcCodeByAccount(long logIndex,String thirdType,String account){
        String logFlag = getClassName() + ".queryEcssAccountByAccount";
        if(StringUtils.isBlank(account)){
            return null;
        }
        String sql = "SELECT ec_code FROM t_person_ecss_thirdparty WHERE c_type = ? AND c_account = ?";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, thirdType,account)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, thirdType:{}, thirdAccount:{}", logIndex, logFlag, sql, thirdType,account);
                return null;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return null;
            }
            return rs.getString(1);
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    /**
     * 查询同步库中所有机构代码
     * @param logIndex
     * @return
     */
    public List<String> queryAllEcCode(long logIndex){
        String logFlag = getClassName() + ".queryAllEcCode";
        String sql = "SELECT c_code FROM t_ec_info WHERE n_sync_status = ? and n_last_update_type != 3 and n_appchange_status = 0";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, 1)) {
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, nSyncStatus:{}", logIndex, logFlag, sql, 1);
                return null;
            }
            List res = new ArrayList();
            rs = ps.executeQuery();
            while (rs.next()) {
                res.add(rs.getString(1));
            }
            return res;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    public boolean queryEcCodeById(long logIndex,long id){
        String logFlag = getClassName() + ".queryEcCodeById";
        String sql = "SELECT COUNT(1) FROM t_ec_info WHERE c_code = ?";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, id)) {
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, nSyncStatus:{}", logIndex, logFlag, sql, 1);
                return false;
            }
            rs = ps.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return rs.getInt(1)> 0;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return false;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    /**
     * 根据机构代码，查询所有sn
     * @param logIndex
     * @param ecCode
     * @return
     */
    public Set<String> queryAllSnByEcCode(long logIndex,String ecCode){
        String logFlag = getClassName() + ".queryAllSnByEcCode";
        String sql = "SELECT b.c_cert_sn FROM t_person_ecss_thirdparty a, t_account_cert_ecss_thirdparty b  WHERE a.c_account = b.c_account AND a.ec_code = ?";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, ecCode)) {
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, nSyncStatus:{}", logIndex, logFlag, sql, 1);
                return null;
            }

            rs = ps.executeQuery();
            Set res = new HashSet();
            while (rs.next()) {
                res.add(rs.getString(1));
            }
            return res;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    public List<String> queryAllSyncEcCode(long logIndex) {
        String logFlag = getClassName() + ".queryAllSyncEcCode";
        String sql = "SELECT c_code FROM t_ec_info WHERE n_sync_status = 1 and n_last_update_type != 3 and n_appchange_status = 0";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            List res = new ArrayList();
            rs = ps.executeQuery();
            while (rs.next()) {
                res.add(rs.getString(1));
            }
            return res;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    /**
     * 根据机构代查询该机构下的账号
     * @param logIndex
     * @param ecCode
     * @return
     */
    public List<String> queryAllAccountByEcCode(long logIndex, String ecCode) {
        String logFlag = getClassName() + ".queryAllAccountByEcCode";
        String sql = "SELECT c_account FROM t_person_ecss_thirdparty WHERE ec_code = ?";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            fillStatement(logIndex, ps, ecCode);
            List accountRes = new ArrayList();
            rs = ps.executeQuery();
            while (rs.next()) {
                accountRes.add(rs.getString(1));
            }
            return accountRes;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return null;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    /**
     * 查询机构代码存在且n_check_imei_flag为0的机构
     * @param logIndex
     * @param ecCode
     * @return
     */
    public boolean queryCheckImeiEcCode(long logIndex,String ecCode){
        String logFlag = getClassName() + ".queryCheckImeiEcCode";
        String sql = "SELECT c_code from t_ec_info t where t.c_code = ? and t.n_check_imei_flag = 0";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, ecCode)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, ecCode:{}", logIndex, logFlag, sql, ecCode);
                return false;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return false;
            }
            return rs.getInt(1) > 0;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return false;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    public boolean queryEcInfo(long logIndex,String ecCode){
        String logFlag = getClassName() + ".queryEcInfo";
        String sql = "SELECT c_code from t_ec_info t where t.c_code = ? and n_appchange_status = 0";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, ecCode)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, ecCode:{}", logIndex, logFlag, sql, ecCode);
                return false;
            }
			logger.info("[lid:{}][{}] fill Statement info, your sql:{}, ecCode:{}", logIndex, logFlag, sql, ecCode);
            rs = ps.executeQuery();
            if(!rs.next()){
                return false;
            }
            return rs.getInt(1) >= 1;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return false;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    public boolean queryIsEcExists(long logIndex,String ecCode){
        String logFlag = getClassName() + ".queryIsEcExists";
        String sql = "SELECT c_code from t_ec_info t where t.c_code = ? and n_last_update_type != 3";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, ecCode)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, ecCode:{}", logIndex, logFlag, sql, ecCode);
                return false;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return false;
            }
            return rs.getInt(1) >= 1;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return false;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    public boolean querySyncStatus(long logIndex,String ecCode){
        String logFlag = getClassName() + ".querySyncStatus";
        String sql = "SELECT n_sync_status from t_ec_info t where t.c_code = ?";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, ecCode)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, ecCode:{}", logIndex, logFlag, sql, ecCode);
                return false;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return false;
            }
            return rs.getInt(1) == 1;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return false;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    public boolean queryAuthorizeStatus(long logIndex,String ecCode){
        String logFlag = getClassName() + ".n_authorize_status";
        String sql = "SELECT n_authorize_status from t_ec_info t where t.c_code = ?";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, ecCode)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, ecCode:{}", logIndex, logFlag, sql, ecCode);
                return false;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return false;
            }
            return rs.getInt(1) == 0;
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return false;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    public long queryUpdatePasswdCycle(long logIndex, String ecCode) {
        String logFlag = getClassName() + ".queryUpdatePasswdCycle";
        logger.info("[lid:{}][{}] ecCode:{}", logIndex, logFlag, ecCode);
        String sql = "SELECT cycle_time from t_update_password_cycle t where t.ec_code = ?";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, ecCode)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, ecCode:{}", logIndex, logFlag, sql, ecCode);
                return -1;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return -1;
            }
            return rs.getLong(1);
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return -1;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

    public long queryLastUpdatePasswdTime(long logIndex, String account) {
        String logFlag = getClassName() + ".queryLastUpdatePasswdTime";
        logger.info("[lid:{}][{}] account:{}", logIndex, logFlag, account);
        String sql = "SELECT last_update_time from t_last_update_password_time t where t.c_account = ?";
        MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = m_connectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            if (!fillStatement(logIndex, ps, account)){
                logger.error("[lid:{}][{}] fill Statement error, your sql:{}, ecCode:{}", logIndex, logFlag, sql, account);
                return -1;
            }
            rs = ps.executeQuery();
            if(!rs.next()){
                return -1;
            }
            return rs.getLong(1);
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
            return -1;
        } finally {
            safeClose(rs, ps, conn);
            mTimer.stop();
        }
    }

	/**
	 * 查询机构中水印的状态
	 * @param logIndex 日志链路id
	 * @param ecCode 机构代码
	 * @return 水印状态数值
	 */
	public String queryWatermarkSwitchByEccode(long logIndex,String ecCode){
		String logFlag = getClassName() + ".queryWatermarkSwitchByEccode";
		if(StringUtils.isBlank(ecCode)){
			return null;
		}
		String sql = "SELECT n_watermark_switch_status FROM t_ec_info WHERE c_code = ?";
		MetricsTimer mTimer = MetricsTool.getAndStartTimer(DbReader.class, logFlag);
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			conn = m_connectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			if (!fillStatement(logIndex, ps, ecCode)){
				logger.error("[lid:{}][{}] fill Statement error, your sql:{}, ecCode:{}", logIndex, logFlag, sql, ecCode);
				return null;
			}
			rs = ps.executeQuery();
			if(!rs.next()){
				return null;
			}
			return rs.getString(1);
		} catch (SQLException ex) {
			logger.error("[lid:{}][{}] exception happened, your sql:{}, detail:{}", logIndex, logFlag, sql, BasicException.getStackTrace(ex));
			return null;
		} finally {
			safeClose(rs, ps, conn);
			mTimer.stop();
		}
	}

}
