/*
 * Builds and holds two MyBatis session factories, one for the read database and one for the write
 * database, which the DAO classes fetch from this eagerly created singleton. init reads each
 * side's XML path, URL, user name and password from Config, then loads both XML files from the
 * classpath. It builds each factory with the shared data-source properties, then opens a
 * connection on each to confirm the database is reachable. init must run before any DAO call,
 * since the getters return null until it has built the factories.
 */
package com.ralvalor.atp.uis.dao.impl;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.genaccount.client.common.Utils;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * 
 * 项目名称：  ATP - UIS服务 <br>
 * 模块名称:   Dao集合 <br>
 * 功能说明:  Dao的实例化类 <br>
 * 
 */
public class BaseDaoImpl {
    private static final Logger logger = LoggerFactory.getLogger(BaseDaoImpl.class);
    /** 数据库Session获取实例（读、写）  */
    private SqlSessionFactory readDbsqlSessionFactory = null;
    /**
     * Both factories stay null until initBaseDao builds them. They are assigned before the
     * connection check, so they remain set even when that check makes init return false.
     */
    private SqlSessionFactory writeDbSqlSessionFactory = null;
    /** database configuration */
    private String dbRead_XmlPath;
    /**
     * Read from Config, but used in this class only by displayInfo for logging.
     */
    private String dbRead_Url;
    private String dbRead_UserName;
    private String dbRead_Pwd;
    private String dbWrite_XmlPath;
    private String dbWrite_Url;
    private String dbWrite_UserName;
    private String dbWrite_Pwd;
    
    /**
	 * read sqlsession factory
	 * @return
	 */
    public SqlSessionFactory getReadDbsqlSessionFactory() {
		return readDbsqlSessionFactory;
	}
    /**
	 * write sqlsession factory
	 * @return
	 */
	public SqlSessionFactory getWriteDbSqlSessionFactory() {
		return writeDbSqlSessionFactory;
	}
	/**
	 * Created when the class loads, so getInstance always returns this one object; the private
	 * constructor stops other instances from being made.
	 */
	private static final BaseDaoImpl instance = new BaseDaoImpl();
    public static BaseDaoImpl getInstance() {
        return instance;
    }
    private BaseDaoImpl() {
    }
    /**
     * 初始化数据库（读取、写入）：<br>
     * 返回true表示初始化成功、false表示初始化失败，<br>
     * 只有当配置加载无任何异常，并且两个数据库连接成功，才返回true<br>
     */
    public boolean init(long logIndex, Config cfg) {
        // Only PropertyVetoException is caught here. initBaseDao turns IO and connection failures
        // into false itself, while other runtime errors propagate to the caller.
        String logFlag = "BaseDaoImpl.init";
        try {
            return initBaseDao(logIndex, cfg);
        } catch (PropertyVetoException e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, e);
        }
        return false;
    }

    /**
     * 初始化数据库连接池（读、写）
     *
     * @param cfg
     * @return DB初始化成功与否标志
     * @throws PropertyVetoException
     *             初始化数据库连接池exception
     */
    private boolean initBaseDao(long logIndex, Config cfg) throws PropertyVetoException {
        String logFlag = "BaseDaoImpl._init(...)";
        dbWrite_XmlPath = cfg.getString("db.write.xml.path");
        dbWrite_Url = cfg.getString("db.write.acc.url");
        dbWrite_UserName = cfg.getString("db.write.acc.username");
        dbWrite_Pwd = cfg.getString("db.write.acc.password");
        dbRead_XmlPath = cfg.getString("db.read.xml.path");
        dbRead_Url = cfg.getString("db.read.acc.url");
        dbRead_UserName = cfg.getString("db.read.acc.username");
        dbRead_Pwd = cfg.getString("db.read.acc.password");
        Reader r_Reader;
        Reader w_Reader;
        Properties properties;
        try {
            // ClassPathResource resolves the configured path against the classpath. A missing file
            // raises IOException, which ends init with false before any factory is built.
            Resource readResource = new ClassPathResource(dbRead_XmlPath);
            InputStream readInputStream = readResource.getInputStream();
            r_Reader = new InputStreamReader(readInputStream);
            Resource writeResource = new ClassPathResource(dbWrite_XmlPath);
            InputStream writeInputStream = writeResource.getInputStream();

            w_Reader = new InputStreamReader(writeInputStream);
            
            // One Properties object serves both builders, so the configuration in either XML file
            // draws on the same values.
            properties = cfg.getDataSourceProperties();
            if (null == properties) {
                logger.error("[lid:{}][{}] Loading dataSource properties fail!", UisConstants.LOG_INDEX_INIT, logFlag);
                return false;
            }
            logger.info("[lid:{}][{}] Loading dataSource properties success!", logIndex, logFlag);
        } catch (IOException e) {
            logger.warn("[lid:{}][{}] exception detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            return false;
        }
        
        // By this point both readers exist and the properties are non-null, because every earlier
        // failure has already returned false.
        readDbsqlSessionFactory = new SqlSessionFactoryBuilder().build(r_Reader, properties);
        writeDbSqlSessionFactory = new SqlSessionFactoryBuilder().build(w_Reader, properties);
        
        // 1、check数据库（读、写）
        try {
        	// Asking a fresh session for its connection forces a real connection, so an
        	// unreachable database shows up here rather than on the first query.
        	readDbsqlSessionFactory.openSession().getConnection();
        	writeDbSqlSessionFactory.openSession().getConnection();
        } catch (Exception e) {
            logger.error("[lid:{}][{}] do not connect database!exception detail:{}\n", logIndex, logFlag, 
                    BasicException.getStackTrace(e));
            return false;
        }
        
        // Reached only when both connections succeeded, so settings are logged only for a working
        // setup.
        displayInfo(logIndex);
        return true;
    }

    /**
     * Display configuration information to log
     */
    private void displayInfo(long logIndex) {
        String logFlag = "BaseDaoImpl.displayInfo";
        // Passwords are replaced by asterisks; the lines labelled Host print the full configured
        // URL.
        String logItemBuf = "\n"
            + "-------------------------------read db ---------------------------------------\n"
            + "  dbRead_XmlPath: " + dbRead_XmlPath + "\n" + "  dbRead_Host: " + dbRead_Url + "\n"
            + "  dbRead_UserName: " + dbRead_UserName + "\n" + "  dbRead_Pwd: " + "******" + "\n"
            + "-------------------------------write db --------------------------------------\n"
            + "  dbWrite_XmlPath: " + dbWrite_XmlPath + "\n" + "  dbWrite_Host: " + dbWrite_Url + "\n"
            + "  dbWrite_UserName: " + dbWrite_UserName + "\n" + "  dbWrite_Pwd: " + "******" + "\n"
            + "------------------------------------------------------------------------------\n";
        logger.info("[lid:{}][{}]\n\n{}", logIndex, logFlag, logItemBuf);
    }
}
