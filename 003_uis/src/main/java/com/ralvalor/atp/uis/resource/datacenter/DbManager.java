/*
 * Builds and holds the database handles for the service: one writer and a configured number of
 * readers, each made from settings read out of a Config and checked before the handle is
 * initialized. init must run first. It reads the writer's settings and initializes the DbWriter,
 * then loops over reader numbers 1 to db.read.number, building and initializing one DbReader per
 * number, and stops with false at the first bad setting or failed init. Callers then take the
 * writer from getWriteDb and spread reads over the readers through getReadDb's rotating index.
 * shutDown closes the writer and then every reader.
 */
package com.ralvalor.atp.uis.resource.datacenter;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbManager
{
    /**
     * Fixed text used as the first part of every log tag, such as "DbManager.init" style flags
     * built below.
     */
    private static String  getClassName() { return "DbManager"; }
    private final static Logger logger = LoggerFactory.getLogger(DbManager.class);

    private DbWriter writeDb;
    private List<DbReader> readDbList;
    // 当前读数据库对象的索引
    private final AtomicInteger curReadDbIndex = new AtomicInteger(0);

    public DbManager()
    {

    }

    /**
     * Returns true only when the writer and every reader are initialized. A missing or
     * non-positive setting, or a failed init, logs an error and returns false at once, and
     * anything already built stays in the fields. logIndex is only carried into log lines.
     */
    public boolean init(long logIndex, Config cfg)
    {
        String logFlag = getClassName() + ".initDataBase";

        // 获取写库的配置
        logger.info("[lid:{}][{}] Will read configure data of write data base", logIndex, logFlag);
        // Null means a setting failed its check; the getter has already logged which key.
        DbHelper.DbConfigData writeDbCfg = getWriteDbConfigData(logIndex, cfg);
        if (writeDbCfg == null) { return false; }
        logger.info("[lid:{}][{}] Reading configure data of write data base over! it will be initialized! "
                  + "configure data:{}",
                     logIndex, logFlag, writeDbCfg.getDisplayInfo());

        // 初始化写数据库
        writeDb = new DbWriter();
        // The writer must succeed before any reader setting is read, so a writer failure leaves
        // readDbList unassigned.
        if (!writeDb.init(logIndex, writeDbCfg))
        {
            logger.error("[lid:{}][{}] Write data base initialized fail!", logIndex, logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] write data base initialized success!", logIndex, logFlag);


        // 获取读库的配置
        int readDbNumber = cfg.getInt("db.read.number");
        // Zero or a negative count is refused, so after a successful init readDbList holds at
        // least one reader for getReadDb to return.
        if (readDbNumber <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} <= 0!", logIndex, logFlag, "db.read.number");
            return false;
        }
        logger.info("[lid:{}][{}] read data base number : {}",
                    logIndex, logFlag, readDbNumber);
        // Sized to the configured count; only readers whose init succeeded are added.
        readDbList = new ArrayList<>(readDbNumber);
        // Reader numbers start at 1 and become part of the key prefix, so i = 2 reads
        // db.read2.host, db.read2.port and so on; number 0 is used by the writer.
        for (int i=1; i<=readDbNumber; i++)
        {
            logger.info("[lid:{}][{}] Will read configure data of read data base: {}", logIndex, logFlag, i);
            DbHelper.DbConfigData readDbCfg = getReadDbConfigData(logIndex, i, cfg);
            if (readDbCfg == null) { return false; }
            logger.info("[lid:{}][{}] Reading configure data of read data base: {} over! it will be initialized! "
                      + "configure data:{}",
                         logIndex, logFlag, i, readDbCfg.getDisplayInfo());

            // 初始化读数据库
            DbReader aReadDb = new DbReader();
            if (!aReadDb.init(logIndex, readDbCfg))
            {
                logger.error("[lid:{}][{}] read data base {} initialized fail!", logIndex, logFlag, i);
                return false;
            }
            logger.info("[lid:{}][{}] read data base {} initialized success!", logIndex, logFlag, i);
            // Added only after its init succeeded, so list position i-1 holds reader number i.
            readDbList.add(aReadDb);
        }

        return true;
    }

    public DbWriter getWriteDb()
    {
        return writeDb;
    }

    /**
     * Round-robin pick that bumps the counter before using it and wraps it to 0 once it reaches
     * the list size. With 3 readers and the counter at 0, successive calls return positions 1, 2,
     * then 0 (the counter reached 3 and was reset), then 1, 2, 0 again, so the first reader comes
     * last in each cycle. Requires a successful init.
     */
    public DbReader getReadDb()
    {
        int curIndex = this.curReadDbIndex.incrementAndGet();
        if (curIndex >= readDbList.size())
        {
            curReadDbIndex.set(0);
            curIndex = 0;
        }
        return readDbList.get(curIndex);
    }


    /** 根据配置参数 获取读库连接信息
     * @param logIndex
     * @param readDbIndex
     * @param cfg
     * @return
     */
    private DbHelper.DbConfigData getReadDbConfigData(long logIndex, int readDbIndex, Config cfg)
    {
        // Reads and checks each field in turn and returns null at the first failure, after logging
        // the offending key; isValid runs last as a check on the whole object.
        String logFlag = getClassName() + ".getReadDbConfigData";
        DbHelper.DbConfigData dbConfigData = new DbHelper.DbConfigData();
        // Marks the config as a reader, with its 1-based number as dbIndex.
        dbConfigData.isWriteDb = false;
        dbConfigData.dbIndex = readDbIndex;

        // No dot goes between "read" and the number: readDbIndex 3 gives prefix "db.read3", so the
        // host key is "db.read3.host".
        String keyPrifix = "db.read" + readDbIndex;
        // 主机地址/IP
        String configKey = keyPrifix + ".host";
        dbConfigData.host = cfg.getString(configKey);
        if (!CommonUtils.strIsValid(dbConfigData.host))
        {
            logger.error("[lid:{}][{}] configure data error! {} = {}!", logIndex, logFlag, configKey, dbConfigData.host);
            return null;
        }

        // 主机端口
        configKey = keyPrifix + ".port";
        dbConfigData.port = cfg.getInt(configKey);
        if (!CommonUtils.portIsValid(dbConfigData.port))
        {
            logger.error("[lid:{}][{}] configure data error! {} = {}", logIndex, logFlag, configKey, dbConfigData.port);
            return null;
        }

        // 数据库名字
        configKey = keyPrifix + ".dbName";
        dbConfigData.dbName = cfg.getString(configKey);
        if (!CommonUtils.strIsValid(dbConfigData.dbName))
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, configKey);
            return null;
        }

        // 用户名
        configKey = keyPrifix + ".userName";
        dbConfigData.userName = cfg.getString(configKey);
        if (!CommonUtils.strIsValid(dbConfigData.userName))
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, configKey);
            return null;
        }

        // 密码
        configKey = keyPrifix + ".password";
        dbConfigData.password = cfg.getString(configKey);
        if (!CommonUtils.strIsValid(dbConfigData.password))
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, configKey);
            return null;
        }

        /**
         * 下面是连接池设置
         */
        // 最小连接池
        configKey = keyPrifix + ".pool.minPoolSize";
        dbConfigData.minPoolSize = cfg.getInt(configKey);
        // Each pool setting from here on must be strictly positive; zero is refused as well as
        // negatives.
        if (dbConfigData.minPoolSize <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, configKey);
            return null;
        }

        // 最大连接池
        configKey = keyPrifix + ".pool.maxPoolSize";
        dbConfigData.maxPoolSize = cfg.getInt(configKey);
        if (dbConfigData.maxPoolSize <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, configKey);
            return null;
        }

        // 链接池连接最大空闲时间
        configKey = keyPrifix + ".pool.maxIdleTime";
        dbConfigData.maxIdleTime = cfg.getInt(configKey);
        if (dbConfigData.maxIdleTime <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, configKey);
            return null;
        }

        // 最大预编译statement数
        configKey = keyPrifix + ".pool.maxStatements";
        dbConfigData.maxStatements = cfg.getInt(configKey);
        if (dbConfigData.maxStatements <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, configKey);
            return null;
        }

        // 数据库连接获取等待超时时间
        configKey = keyPrifix + ".pool.checkoutTimeout";
        dbConfigData.checkoutTimeout = cfg.getInt(configKey);
        if (dbConfigData.checkoutTimeout <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, configKey);
            return null;
        }

        // 连接池全用完，两次连接获取的等待间隔，毫秒为单位
        configKey = keyPrifix + ".pool.acquireRetryDelay";
        dbConfigData.acquireRetryDelay = cfg.getInt(configKey);
        if (dbConfigData.acquireRetryDelay <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, configKey);
            return null;
        }

        // 连接池全用完，重试获取连接的最大次数
        configKey = keyPrifix + ".pool.acquireRetryAttempt";
        dbConfigData.acquireRetryAttempt = cfg.getInt(configKey);
        if (dbConfigData.acquireRetryAttempt <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, configKey);
            return null;
        }

        // Runs only after every field has passed its own check; on failure the whole object is
        // logged.
        if (!dbConfigData.isValid())
        {
            logger.error("[lid:{}][{}] configure data error! detail:\n{} ", logIndex, logFlag, dbConfigData);
            return null;
        }

        return dbConfigData;
    }

    /** 根据配置参数 获取写库连接信息
     * @param logIndex
     * @param cfg
     * @return
     */
    private DbHelper.DbConfigData getWriteDbConfigData(long logIndex, Config cfg)
    {
        // Same checks and order as the reader getter, but with literal keys: host and port come
        // from db.write.host and db.write.port, dbName, userName and password from keys under
        // db.write.host., and the pool settings from db.write.pool.
        String logFlag = getClassName() + ".getWriteDbConfigData";
        DbHelper.DbConfigData dbConfigData = new DbHelper.DbConfigData();
        dbConfigData.isWriteDb = true;
        // The writer always gets index 0, which keeps it apart from readers, which are numbered
        // from 1.
        dbConfigData.dbIndex = 0;

        // 主机地址/IP
        dbConfigData.host = cfg.getString("db.write.host");
        if (!CommonUtils.strIsValid(dbConfigData.host))
        {
            logger.error("[lid:{}][{}] configure data error! {} = {}!", logIndex, logFlag, "db.write.host", dbConfigData.host);
            return null;
        }

        // 主机端口
        dbConfigData.port = cfg.getInt("db.write.port");
        if (!CommonUtils.portIsValid(dbConfigData.port))
        {
            logger.error("[lid:{}][{}] configure data error! {} = {}", logIndex, logFlag, "db.write.port", dbConfigData.port);
            return null;
        }

        // 数据库名字
        dbConfigData.dbName = cfg.getString("db.write.host.dbName");
        if (!CommonUtils.strIsValid(dbConfigData.dbName))
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, "db.write.host.dbName");
            return null;
        }

        // 用户名
        dbConfigData.userName = cfg.getString("db.write.host.userName");
        if (!CommonUtils.strIsValid(dbConfigData.userName))
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, "db.write.host.userName");
            return null;
        }

        // 密码
        dbConfigData.password = cfg.getString("db.write.host.password");
        if (!CommonUtils.strIsValid(dbConfigData.password))
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, "db.write.host.password");
            return null;
        }

        /**
         * 下面是连接池设置
         */
        // 最小连接池
        dbConfigData.minPoolSize = cfg.getInt("db.write.pool.minPoolSize");
        if (dbConfigData.minPoolSize <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, "db.write.pool.minPoolSize");
            return null;
        }

        // 最大连接池
        dbConfigData.maxPoolSize = cfg.getInt("db.write.pool.maxPoolSize");
        if (dbConfigData.maxPoolSize <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, "db.write.pool.maxPoolSize");
            return null;
        }

        // 链接池连接最大空闲时间
        dbConfigData.maxIdleTime = cfg.getInt("db.write.pool.maxIdleTime");
        if (dbConfigData.maxIdleTime <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, "db.write.pool.maxIdleTime");
            return null;
        }

        // 最大预编译statement数
        dbConfigData.maxStatements = cfg.getInt("db.write.pool.maxStatements");
        if (dbConfigData.maxStatements <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, "db.write.pool.maxStatements");
            return null;
        }

        // 数据库连接获取等待超时时间
        dbConfigData.checkoutTimeout = cfg.getInt("db.write.pool.checkoutTimeout");
        if (dbConfigData.checkoutTimeout <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, "db.write.pool.checkoutTimeout");
            return null;
        }

        // 连接池全用完，两次连接获取的等待间隔，毫秒为单位
        dbConfigData.acquireRetryDelay = cfg.getInt("db.write.pool.acquireRetryDelay");
        if (dbConfigData.acquireRetryDelay <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, "db.write.pool.acquireRetryDelay");
            return null;
        }

        // 连接池全用完，重试获取连接的最大次数
        dbConfigData.acquireRetryAttempt = cfg.getInt("db.write.pool.acquireRetryAttempt");
        if (dbConfigData.acquireRetryAttempt <= 0)
        {
            logger.error("[lid:{}][{}] configure data error! {} is invalid!", logIndex, logFlag, "db.write.pool.acquireRetryAttempt");
            return null;
        }

        if (!dbConfigData.isValid())
        {
            logger.error("[lid:{}][{}] configure data error! detail:\n{} ", logIndex, logFlag, dbConfigData);
            return null;
        }

        return dbConfigData;
    }

    /**
     * Shuts down the writer first, then each reader in list order; both fields are set by init, so
     * init must have run.
     */
    public void shutDown(long logIndex)
    {
        writeDb.shutdown(logIndex);
        // Iterating as DbHelper works because shutdown is called through the shared DbHelper type.
        for (DbHelper aDbHelper : readDbList)
        {
            aDbHelper.shutdown(logIndex);
        }
    }
}
