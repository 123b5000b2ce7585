/*
 * Wraps a Jedis connection pool for one Redis server. create checks the connection parameters and
 * returns an instance with no pool yet. init then builds the pool, loads two Lua scripts from
 * classpath files into Redis, and runs a set/get/del round trip before marking the client working.
 * Each data method borrows a connection, times the call with a metrics timer, closes the
 * connection in finally, and turns exceptions into a logged message plus a fallback return. The
 * two ticket methods run the loaded scripts by SHA, and a failure sets a flag so that the next
 * ticket call reloads the scripts first.
 */
package com.ralvalor.atp.uis.resource.datacenter;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.lock.connection.RedisConnectionPool;
import com.ralvalor.thrift.datatype.ResListStr;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;
import redis.clients.jedis.Tuple;

/**
 * Instances come only from create, which returns null on the first invalid argument. jedisPool
 * stays null until init runs, so init must be called before any data method.
 */
public class RedisClient {
    private String getClassName(){return "RedisClient";}
    private static Logger logger = LoggerFactory.getLogger(RedisClient.class);
    
    //用于打印info日志的唯一标志 
    private String myFlag;
    //lua脚本
    private AtomicBoolean needLoadLua = new AtomicBoolean(false);
    /**
     * Holds the script SHAs under "save_ticket_sha" and "get_ticket_sha", filled by loadLua. The
     * needLoadLua flag above is set by an exception in loadLua or in either ticket method, and is
     * cleared by compareAndSet, so one raised flag triggers a single reload rather than one per
     * concurrent caller.
     */
    private Map<String,String> luaScripts = new HashMap<String,String>();

    //jedisPool连接
    private JedisPool jedisPool=null;
    
    //jedisPool初始化参数：redis Host地址
    private String host=null;
    //jedisPool初始化参数：redis地址端口号
    private int port;
    //jedisPool初始化参数：可用连接实例的最大数目
    //如果pool已经分配了maxActive个jedis实例，则此时pool的状态为exhausted(耗尽)
    private int maxActive;
    //jedisPool初始化参数：最大空闲连接数
    private int maxIdle;
    //在抛出JedisConnectionException之前池将阻塞的最大连接等待时间（以毫秒为单位）。
    private int maxWait;
    //连接密码
    private String password;
    
    //初始化是否成功的标志，当真正执行方法时需要判断这个标志，为真表示初始化成功能够正常连接
    private boolean isInited;
    /**
     * isInited is false after create and is set only by init. Among the data methods, only incr
     * and del return early when it is false.
     */
    public boolean isWorking(){ return isInited; }
    /**
     * Kept so that the ticket methods can call loadLua again with the same configuration after a
     * failure.
     */
    private Config cfg;
    /**
     * 私有的构造函数，仅用于创建实例，由create函数调用
     * */
    private RedisClient(){
    }

    /*
     * 将静态参数设置到实例化内
     * @param    logIndex:日志索引
     * */
    public static RedisClient create(long logIndex, String redisFlag,
            String host, int port, String password, int maxActive, int maxIdle,
            int maxWait){
        final String logFlag = "RedisClient.init()";
        // The instance is built before validation. The password is stored without any check; null
        // or empty is allowed, and init turns empty into null, which Jedis treats as no
        // authentication.
        RedisClient rc = new RedisClient();
        rc.password=password;
        
        //参数检查
        if(!CommonUtils.strIsValid(redisFlag)){
            logger.error("[lid:{}][{}] parameter error! "
                    +"redis flag is null!", logIndex, logFlag);
            return null;
        }
        rc.myFlag = redisFlag;
        
        // Each rejected argument logs its reason and returns null, so callers must null-check the
        // result before calling init.
        if(!CommonUtils.strIsValid(host)){
            logger.error("[lid:{}][{}] parameter error! "
                    +"redis host is null!", logIndex, logFlag);
            return null;
        }else{
            rc.host = host;
        }
        
        if(!CommonUtils.portIsValid(port)){
            logger.error("[lid:{}][{}] parameter error! "
                    +"redis port is invalid! your value:{}",
                    logIndex, logFlag, port);
            return null;
        }else{
            rc.port = port;
        }
        
        // All three pool limits must be at least 1. For example, maxIdle 0 is rejected here rather
        // than being passed to the pool configuration.
        if(maxActive<=0){
            logger.error("[lid:{}][{}] parameter error! "
                    +"maxActive of jedis pool must bigger than 0! your value:{}",
                    logIndex, logFlag, maxActive);
            return null;
        }else{
            rc.maxActive = maxActive;
        }
        
        if(maxIdle<=0){
            logger.error("[lid:{}][{}] parameter error! "
                    +"maxIdle of jedis pool must bigger than 0! your value:{}",
                    logIndex, logFlag, maxIdle);
            return null;
        }else{
            rc.maxIdle = maxIdle;
        }
        
        if(maxWait<=0){
            logger.error("[lid:{}][{}] parameter error! "
                    +"maxWait of jedis pool must bigger than 0! your value:{}",
                    logIndex, logFlag,  maxWait);
            return null;
        }else{
            rc.maxWait = maxWait;
        }
        
        // The client stays not working until init succeeds, even though every parameter has now
        // been accepted.
        rc.isInited = false;
        return rc;
    }
    
    /*池的初始化，创建一个redis连接池
     * 1、连接池的参数配置
     * 2、加载lua脚本并测试连接
     * */
    public boolean init(long logIndex, Config cfg){
        String logFlag = getClassName() + ".init";
        boolean res = false;
        // cfg is stored first so that a later reload from the ticket methods has it, even when
        // init fails at the Lua step below.
        this.cfg=cfg;

        //初始化参数在create方法中已经执行过检查
        JedisPoolConfig config = new JedisPoolConfig();  
        // maxActive becomes the pool's maxTotal, which is the cap on connections borrowed at the
        // same time.
        config.setMaxTotal(maxActive);  
        config.setMaxIdle(maxIdle);  
        //获取连接时的最大等待毫秒数(如果设置为阻塞时BlockWhenExhausted，如果超时则抛出异常，小于零则阻塞不确定超时时间)
        config.setMaxWaitMillis(maxWait);    
        //在获取连接时，检查是否有效
        config.setTestOnBorrow(true);
        // The stored password is used for connecting and is only shown masked in getInfo.
        jedisPool = new JedisPool(config, host, port, Protocol.DEFAULT_TIMEOUT,
                StringUtils.defaultIfEmpty(password, null));  
        
        //加载lua脚本到redis服务器
        isInited = loadLua(logIndex, cfg);
        // On a script failure, init returns before the connection test, before sharing the pool
        // with the lock pool and before logging the parameters. The pool itself stays created.
        if(!isInited){
            logger.error("[lid:{}][{}]load lua script fail!", logIndex, logFlag);
            return false;
        }
        
        //测试连接是否成功
        isInited = test(logIndex);
        
        //分布式锁使用同一个redis连接池
        RedisConnectionPool.newInstance().setJedisPool(jedisPool);

        //根据是否成功初始化及具体的参数记录info日志
        logger.info("[lid:{}][{}]  \n---------------------Redis Client informaiton-------------------------------\n"
                + "| host: "+ host +"; port: "+port+"\n"
                + "| maxActive:"+maxActive+"; maxIdle:"+ maxIdle +"\n"
                + "| maxWait:"+maxWait+"\n"
                + "----------------------------------------------------",
                logIndex, logFlag);
        // The lock connection pool has already received jedisPool at this point, whether or not
        // the test passed. The return value depends only on the test result.
        if(isInited){
            res = true;
        }else{
            logger.error("[lid:{}][{}]initialize fail!", logIndex, logFlag);
            res=false;
        }

        return res;
    }

    //关闭连接池
    public void shutDown(long logIndex){
        String logFlag = getClassName() + ".shutDown";
        
        // Does nothing when init never ran or shutDown already finished. jedisPool is set to null
        // only after destroy succeeds, so after a failed destroy a later call tries again.
        if(jedisPool == null){
            return;
        }
        
        try {
            jedisPool.destroy();
            jedisPool = null;
        }catch(Exception ex) {
            logger.error("[lid:{}][{}]  exception happened while shutting down jedis..., detail:{}",
                    logIndex, logFlag, ex);
        }
    }

    //测试redis连接是否可用
    private boolean test(long logIndex){
        String logFlag= getClassName()+".test";
        Jedis jds = null;
        try{
            // Writes a fixed key, reads it back and deletes it. A mismatched value or any
            // exception gives false, for example an unreachable host, a rejected password or no
            // free connection within maxWait.
            jds = jedisPool.getResource();
            String test_key="idg.test_key";
            String test_value="idg.test_value";
            jds.set(test_key,test_value);
            boolean res= test_value.equals(jds.get(test_key));
            jds.del(test_key);
            return res;
        }catch(Exception e){
            logger.error("[lid:{}][{}]  exception happened!,test redis client({}:{}) fail! detail:{}",
                    logIndex,logFlag,host,port, BasicException.getStackTrace(e));
            return false;
        }finally {
            if (jds != null) {
                jds.close();
            }
        }
    }


    /**
     * 获取用户ID最大值，并使其值增一
     * @param logIndex
     * @param key 
     * @return 获取用户ID最大值，并使其值增一
     */
    public long incr(long logIndex, String key){
        String logFlag= getClassName()+".incr";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        // Returns UisConstants.ID_ERROR when not initialized or when Redis throws. Otherwise it
        // returns the value after the increment; a missing key starts at 0, so the first call
        // returns 1.
        long id=UisConstants.ID_ERROR;
        // The timer is stopped here because this early return happens before the try, so the
        // finally block below does not run for it.
        if(!isInited){
            mTimer.stop();
            return id;
        }

        Jedis jds=null;
        try{
            jds = jedisPool.getResource();
            return jds.incr(key);
        }catch(Exception e){
            logger.error("[lid:{}][{}]  Redis exeception, IdName:{} RedisclientInfo:{}; \ndetail:{}",
                    logIndex,logFlag,key,getInfo(),BasicException.getStackTrace(e));
        }finally{

            mTimer.stop();
            if(jds!=null)   jds.close();

        }

        return id;
    }

    //********************************通用方法********************************//
    // 删除指定key
    /*
     *  @Parmams    logIndex：日志索引
     *  @Parmams    keys：要删除的key
     *  @return     true:执行成功 false:未初始化或出错
     * */
    public boolean del(long logIndex, String...keys){
        String logFlag = getClassName() + ".del";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);

        if(!isInited){
            mTimer.stop();
            return false;
        }
        Jedis jds = null;
        try {            
            jds = jedisPool.getResource();
            // Returns true whether or not any of the keys existed, because the count that DEL
            // returns is ignored. false means only "not initialized" or "exception".
            jds.del(keys);
            return true;
        } catch (Exception e) {
            logger.error(
                    "[lid:{}][{}]  Redis exeception, function:del,key:{}, detail:{}",
                    logIndex, logFlag, Arrays.toString(keys), BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
            if (jds != null) {
                jds.close();
            }
        }
        return false;
    }
    //返回redis的基本信息，仅用于提供日志打印
    public String getInfo(){
        // Used in incr's error log. Any non-null password, including an empty one, is shown only
        // as the mask.
        JSONObject joMsg = new JSONObject();
        joMsg.put("myFlag",  myFlag);
        joMsg.put("host",    host);
        joMsg.put("port",    port);
        joMsg.put("maxActive",maxActive);
        joMsg.put("maxIdle", maxIdle);
        joMsg.put("maxWait", maxWait);
        //密码不输出到日志
        joMsg.put("password",   password == null ? null : "******");
        return joMsg.toJSONString();
    }
    /*
     * 获取指定hash里的指定field的值
     */
    public String hget(long logIndex, String key, String field){
        String logFlag = getClassName() + ".hget";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;
        String res = null;
        try {
            jds = jedisPool.getResource();
            // null covers both a missing key or field and a failed call, so callers cannot tell
            // the two apart from the return value.
            return jds.hget(key, field);   
        } catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exeception！parameters: key {};"
                    + " field {}; detail:  {}",
                logIndex, logFlag, key, field, BasicException.getStackTrace(e));
            return null;
        } finally {
            mTimer.stop();
            if (jds != null) jds.close();
        }
    }
    /*
     * 获取指定hash中的所有field的值
     */
    public ResListStr hvals(long logIndex, String key){
        String logFlag = getClassName() + ".hVals";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;
        // res starts as INNER_ERROR with a null value, and its code and list are set only after
        // hvals succeeds. A missing or empty hash therefore gives SUCCESS with an empty list.
        ResListStr res = new ResListStr(RPCReturnValues.INNER_ERROR, null, null);
        try {
            jds = jedisPool.getResource();
            res.value = new ArrayList<String>(jds.hvals(key));
            res.res = RPCReturnValues.SUCCESS;
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exeception！parameters: key {};"
                    + " detail:  {}",logIndex, logFlag, key, BasicException.getStackTrace(e));
            return res;
        } finally {
            mTimer.stop();
            if (jds != null) jds.close();
        }
    }
    /*
     * 设置指定hash的field
     */
    public boolean hset(long logIndex, String key, String field, String value){
        String logFlag = getClassName() + ".hset";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;
        boolean res = false;
        try {
            jds = jedisPool.getResource();
            // Returns true whether the field was new or overwritten, because the Redis reply is
            // not inspected.
            jds.hset(key, field, value);
            return true; 
        } catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exeception！ parameters:  key {};"
                    + " field {},value {}; detail:  {}",logIndex, logFlag,
                    key, field, value, BasicException.getStackTrace(e));
            return res;
        } finally {
            mTimer.stop();
            if (jds != null) jds.close();
        }
    }
    /*
     * 设置指定hash的field，批量添加
     */
    public boolean hmset(long logIndex, String key, Map<String, String> hash){
        String logFlag = getClassName() + ".hmset";
        Jedis jds = null;
        boolean res = false;
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);

        try {
            jds = jedisPool.getResource();
            // Writes every entry of hash to key in one command, so the fields either all arrive
            // together or the exception path returns false.
            jds.hmset(key, hash);
            return true;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exeception！ parameters: key {};"
                    + " hash {}, detail:  {}",logIndex, logFlag, key, hash.toString(),
                    BasicException.getStackTrace(e));
            return res;
        } finally {
            mTimer.stop();
            if(jds != null) { jds.close();}
        }
    }
    /*
     * 返回指定hash的所有field和value，为空时返回null
     */
    public Map<String, String> hgetAll(long logIndex, String key){
        String logFlag = getClassName() + ".hgetAll";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;
        try {
            jds = jedisPool.getResource();
            Map<String, String> res =  jds.hgetAll(key);
            
            // A missing key comes back from Jedis as an empty map, and it is turned into null
            // here. Callers therefore need to check only for null.
            return res == null || res.isEmpty() ? null : res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exeception！ parameters: key {}; "
                    + "detail:  {}",logIndex, logFlag, key, BasicException.getStackTrace(e));
            return null;
        } finally {
            mTimer.stop();
            if (jds != null) jds.close();
        }
    }

    /*
     * DESCRIPTION  删除指定hash中的field
     * PARMAMS      logIndex：日志索引；
     *              key：hash的key
     *              field:要删除的field
     * RETURN       true:删除成功 false:删除失败
     * */
    public boolean hdel(long logIndex, String key, String field){
        String logFlag = getClassName() + ".hdel";
        Jedis jds = null;
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        try {
            jds = jedisPool.getResource();
            // Returns true even when the field did not exist, because the removed count is
            // ignored.
            jds.hdel(key, field);
            return true;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exeception！ parameters: key {},"
                    + " field {}; detail:  {}",logIndex, logFlag, key, field,
                    BasicException.getStackTrace(e));
            return false;
        } finally {
            mTimer.stop();
            if(jds != null) {jds.close();}
        }
    }
    //*********************end 通用**************************//    
    /**
     * 设置key-value
     * @param logIndex
     * @param key
     * @param value
     * @return
     */
    public boolean set(long logIndex, String key, String value){
        String logFlag = getClassName() + ".set";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, "set");
        Jedis jds = null;
        try {
            jds = jedisPool.getResource();
            jds.set(key, value);
            return true;
        }catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exeception！ parameters: key {}, value {}; detail:\n {}",
                    logIndex, logFlag, key, value, BasicException.getStackTrace(e));
        }finally{
            mTimer.stop();
            if(jds!=null) {jds.close();}
        }
        return false;
    }
    
    /**
     * 设置key-value,指定过期时间
     * @param logIndex
     * @param key
     * @param value
     * @param seconds 过期时间(单位：秒)
     * @return
     */
    public boolean setex(long logIndex, String key, String value, int seconds){
        String logFlag = getClassName() + ".setex";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;
        try {
            jds = jedisPool.getResource();
            // Jedis takes the expiry seconds before the value, which is the reverse of this
            // method's parameter order.
            jds.setex(key, seconds, value);
            return true;
        }catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exeception！ parameters: key {},"
                    + " value {}; seconds:{}; detail:\n {}",
                    logIndex, logFlag, key, value, seconds, BasicException.getStackTrace(e));
        }finally{
            mTimer.stop();
            if(jds!=null) {jds.close();}
        }
        return false;
    }
    
    /**
     * 设置key的过期时间 0:false 1:true
     * @param logIndex
     * @param key
     * @param seconds 过期时间(单位：秒)
     * @return
     */
    public long expired(long logIndex, String key, int seconds){
        String logFlag = getClassName() + ".expired";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;
        Long res = 0L;
        try {
            jds = jedisPool.getResource();
            // Redis EXPIRE replies 1 when the timeout was set and 0 when the key does not exist.
            // An exception also ends in 0, so 0 does not separate a missing key from a failure.
            res = jds.expire(key, seconds);
            return res;
        }catch (Exception e) {
            logger.error("[lid:{}][{}] Redis set expired exeception！ parameters: key {},"
                    + " detail:\n {}",logIndex, logFlag, key, BasicException.getStackTrace(e));
        }finally{
            mTimer.stop();
            if(jds!=null) {jds.close();}
        }
        return 0L;
    }
    
    /**
     * 获取指定key的value
     * @param logIndex
     * @param key
     * @return
     */
    public String get(long logIndex, String key){
        String logFlag = getClassName() + ".get";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, "get");
        Jedis jds = null;
        String res = null;
        try {
            jds = jedisPool.getResource();
            // A missing key and a failure both give null. Failures are logged at warn level, not
            // error level.
            return jds.get(key);
        }catch (Exception e) {
            logger.warn("[lid:{}][{}] Redis exeception！ parameters: key {}; detail:  {}",
                    logIndex, logFlag, key, BasicException.getStackTrace(e));
            return null;
        }finally{
            
            mTimer.stop();
            if(jds!=null) {jds.close();}
        }

    }
    
    /**
     * 判断指定key是否存在
     * 
     * @param logIndex
     * @param key
     * @return
     */
    public boolean exists(long logIndex, String key) {
        String logFlag = getClassName() + ".exists";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;
        try {
            jds = jedisPool.getResource();
            // An exception returns false, which looks the same as a key that does not exist.
            return jds.exists(key);
        }catch (Exception e) {
            logger.warn("[lid:{}][{}] Redis exeception！ parameters: key {}; detail:  {}",
                    logIndex, logFlag, key, BasicException.getStackTrace(e));
            return false;
        }finally{
            
            mTimer.stop();
            if(jds!=null) {jds.close();}
        }

    }
    
    public boolean rename(long logIndex, String oldkey, String newkey){
        String logFlag = getClassName() + ".rename";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;
        try {
            jds = jedisPool.getResource();
            // Redis RENAME replies "OK" on success and raises an error when oldkey does not exist.
            // That error reaches the catch block, so a missing source key gives false.
            String res = jds.rename(oldkey, newkey);
            return StringUtils.isNotBlank(res) && "OK".equalsIgnoreCase(res);
        }catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exeception！parameters: oldkey {}; newkey {}; detail:  {}",
                    logIndex, logFlag, oldkey, newkey, BasicException.getStackTrace(e));
        }finally{
        
            mTimer.stop();
            if(jds!=null) {jds.close();}
        }
        return false;
    }
    
    /**
     * 获取RedisPipline，用于管道模式
     * @param logIndex
     * @return  出现异常时返回null
     */
    public RedisPipline getPipline(long logIndex){
        String logFlag = getClassName() + ".getPipline";
        try {
            // The pool is passed on as it is, and any exception from the RedisPipline constructor
            // is turned into null.
            return new RedisPipline(jedisPool);
        }catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exeception! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return null;
        }
    }

    public Long zcard(long logIndex, String key){
        final String logFlag = getClassName() + ".zcard";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;

        try {
            jds = jedisPool.getResource();
            // Returns null on failure, which stays distinguishable from the 0 that Redis returns
            // for a missing key.
            return jds.zcard(key);
        }catch (Exception e) {
            logger.warn("[lid:{}][{}] Redis exeception！ parameters: key {}; detail:  {}",
                    logIndex, logFlag, key, BasicException.getStackTrace(e));
            return null;
        }finally{

            mTimer.stop();
            if(jds!=null) {jds.close();}
        }

    }

    public Long zcount(long logIndex, String key, String min, String max){
        final String logFlag = getClassName() + ".zcount";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;

        try {
            jds = jedisPool.getResource();
            // min and max are passed as Redis score bounds, so "-inf", "+inf" and a leading "("
            // for exclusive bounds all work. For example, min "(5" with max "10" counts scores
            // above 5 up to and including 10.
            return jds.zcount(key, min, max);
        }catch (Exception e) {
            logger.warn("[lid:{}][{}] Redis exeception！ parameters: key {}; detail:  {}",
                    logIndex, logFlag, key, BasicException.getStackTrace(e));
            return null;
        }finally{

            mTimer.stop();
            if(jds!=null) {jds.close();}
        }
    }

    public Set<Tuple> zrangeByScoreWithScores(long logIndex, String key, String min, String max, int offset, int count){
        final String logFlag = getClassName() + ".zrangeByScoreWithScores";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;

        try {
            jds = jedisPool.getResource();
            // Results are in ascending score order, and offset and count are applied after the
            // score filter. For example, offset 20 with count 10 returns the third page of ten
            // matches. A failure gives null.
            return jds.zrangeByScoreWithScores(key, min, max, offset, count);
        }catch (Exception e) {
            logger.warn("[lid:{}][{}] Redis exeception！ parameters: key {}; detail:  {}",
                    logIndex, logFlag, key, BasicException.getStackTrace(e));
            return null;
        }finally{

            mTimer.stop();
            if(jds!=null) {jds.close();}
        }
    }

    public void zaddOrUpdate(long logIndex, final String key, final String member, final double score){
        String logFlag = getClassName() + ".zaddOrUpdate";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        // A null member makes the method return without any Redis call.
        if(member == null){
            return;
        }

        Jedis jds = null;
        try {
            jds = jedisPool.getResource();
            // ZADD inserts the member, or replaces its score if the member is already in the set.
            // Failures are only logged, because the method returns nothing.
            jds.zadd(key, score, member);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exeception！ parameters: key {}, members:{}; detail: {}",
                    logIndex, logFlag, key, member, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
            if (jds != null) jds.close();
        }
    }

    //加载lua
    private boolean loadLua(long logIndex, Config cfg){
        String logFlag = getClassName()+".loadLua";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);

        // A null cfg returns false without setting needLoadLua, so this case never triggers a
        // reload by itself.
        if(null == cfg){
            logger.warn("[lid:{}][{}] Config data is null!", logIndex, logFlag);
            return false;
        }

        Jedis jds = null;
        try {
            // Loads the save script and then the get script. If the get script fails, the save SHA
            // is already in the map. Empty file content or an empty SHA returns false without
            // setting needLoadLua; only an exception sets the flag.
            jds = jedisPool.getResource();
            //lua:save ticket
            //lua路径
            String luaPath=cfg.getString("lua.save.ticket");
            //lua脚本内容
            String luaString = getLuaFromFile(logIndex, luaPath);
            if(!CommonUtils.strIsValid(luaString)) {
                logger.error("[lid:{}][{}]load *save ticket* lua script fail!",
                        logIndex, logFlag);
                return false;
            }
            //lua脚本的SHA
            String sha = jds.scriptLoad(luaString);
            // SCRIPT LOAD returns the script's SHA1 digest, which evalsha uses later. Redis caches
            // scripts on the server, so a script flush or a restart makes evalsha fail; the ticket
            // methods handle that through the reload flag.
            if(!CommonUtils.strIsValid(sha)){
                logger.error("[lid:{}][{}]load *save ticket* lua script fail!"
                        + " lua script detail: {}", logIndex, logFlag, luaString);
                return false;
            }
            // saveTicketByLua reads this entry.
            luaScripts.put("save_ticket_sha", sha);
            
            //lua:get ticket
            luaPath=cfg.getString("lua.get.ticket");
            luaString = getLuaFromFile(logIndex, luaPath);
            if(!CommonUtils.strIsValid(luaString)) {
                logger.error("[lid:{}][{}]load *get ticket* lua script fail!",logIndex, logFlag);
                return false;
            }
            sha = jds.scriptLoad(luaString);
            if(!CommonUtils.strIsValid(sha)){
                logger.error("[lid:{}][{}]load *get ticket* lua script fail!"
                        + " lua script detail: {}", logIndex, logFlag, luaString);
                return false;
            }
            // getTicketsBatchByLua reads this entry.
            luaScripts.put("get_ticket_sha", sha);

        }catch(Exception e){
            logger.error("[lid:{}][{}] exception happened!,load lua script fail! detail: {}",
                    logIndex, logFlag, BasicException.getStackTrace(e));
            needLoadLua.set(true);
            return false;
        }finally{
            mTimer.stop();
            if(jds!=null) jds.close();
        }
        
        return true;
    }

    /**
     * 通过lua脚本批量获取ticket
     *
     * @param logIndex
     * @param keys
     * @return 非空的ticket列表；出现异常或重新加载lua失败时返回null
     */
     public List<String> getTicketsBatchByLua(long logIndex, List<String> keys){
         String logFlag = getClassName()+".getTicketsBatchByLua";
         List<String> tickets = new ArrayList<String>();
         MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
         List<String> args = new ArrayList<String>();
         Jedis jds = null;
         try {
             jds = jedisPool.getResource();
             // Only the caller that switches the flag from true to false runs the reload, and
             // loadLua borrows a second connection while jds is still held. If the reload fails
             // with an exception the flag is raised again; if it fails validation the flag stays
             // cleared.
             if(needLoadLua.compareAndSet(true, false) && !loadLua(logIndex, cfg)) {
                 logger.warn("[lid:{}][{}] reload lua fail!", logIndex, logFlag);
                 return null;
             }
            
             @SuppressWarnings("unchecked")
             List<String> value = (List<String>) jds.evalsha(luaScripts.get("get_ticket_sha"), keys, args);
             if (value != null) {
                 for (String item : value) {
                     // Blank entries and the literal string "null" are dropped. For example, a
                     // reply of ["t1", "", "null", "t2"] becomes ["t1", "t2"].
                     if (StringUtils.isNotBlank(item) && !"null".equals(item)) {
                         tickets.add(item);
                         logger.debug("getTicketsByAccountBatch ticket:{}", item);
                     }else {
                         logger.debug("getTicketsByAccountBatch ticket is null! ticket:{}", item);

                     }
                 }
             }
         }catch (Exception e) {
             logger.error("[lid:{}][{}] Redis get exeception！detail: {}",
                     logIndex, logFlag, BasicException.getStackTrace(e));
             // The flag is raised for any exception, including connection errors that are not
             // script-related, so the next ticket call reloads the scripts first.
             needLoadLua.set(true);
             return null;    
         }finally{
             mTimer.stop();
             if(jds != null)  jds.close();
         }
        
         // Returns an empty list when the script replies null or every entry was filtered out.
         // null is returned only on the failure paths above.
         return tickets;
     }

     /**
     * 通过lua脚本保存ticket
     *
     * @param logIndex
     * @param oldTicket
     * @param newTicket
     * @param account
     * @param clientType
     * @param pn
     * @return lua脚本的返回值；出现异常或重新加载lua失败时返回null
     */
     public String saveTicketByLua(long logIndex, String oldTicket, String newTicket, String account, int clientType, String pn){
         String logFlag = getClassName()+".saveTicketByLua";
         MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
         Jedis jds = null;
         try {
             jds = jedisPool.getResource();
             if((needLoadLua.compareAndSet(true, false)) && (!loadLua(logIndex, cfg))){
                 logger.warn("[lid:{}][{}] reload lua fail!", logIndex, logFlag);
                 return null;
             }
            
             // Five values go in as KEYS, with no ARGV, in this order: oldTicket, newTicket,
             // account, clientType as a decimal string, and pn. A reply that is not a string makes
             // the cast throw, which lands in the catch block and raises the reload flag.
             String value=(String) jds.evalsha(luaScripts.get("save_ticket_sha"), 5,
                     new String[] {oldTicket, newTicket, account, String.valueOf(clientType), pn});
            
             // A blank reply is logged but still returned unchanged, so the caller receives the
             // null or blank value.
             if(StringUtils.isBlank(value)){
                 logger.error("[lid:{}][{}] Can't save ticket: {}",logIndex,logFlag,newTicket);
             }
            
            return value;
         }catch (Exception e) {
             logger.error("[lid:{}][{}] Redis save exeception！detail: {}",
                     logIndex, logFlag, BasicException.getStackTrace(e));
             needLoadLua.set(true);
             return null;
         }finally{
             mTimer.stop();
            if(jds!=null) jds.close();
         }
     }
    /**
    * 根据文件路径获取指定文件内容
    * @param logIndex
    * @param path
    * @return exception返回null
    */
    private String getLuaFromFile(long logIndex, String path){
        String logFlag = getClassName()+".getLuaFromFile";
        StringBuilder sb = new StringBuilder();
        BufferedReader in = null;
        try {
            // The path is resolved on the classpath. Each line is appended with '\n', so a file
            // containing "a\nb" yields "a\nb\n". The reader decodes with the platform default
            // charset.
            Resource resource = new ClassPathResource(path);
            InputStream inputStream = resource.getInputStream();
            in = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this clause must come first
            // to get its own message.
            logger.warn("[lid:{}][{}] can not find lua script file! detail:  {}",
                    logIndex, logFlag, e);
            return null;
        } catch (IOException e) {
            logger.warn("[lid:{}][{}] read lua script file exception! detail:  {}",
                    logIndex, logFlag, e);
            return null;
        } finally {
            // Closing the reader also closes the underlying classpath stream.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.warn(
                            "[lid:{}][{}] Cann't close BufferedReader "
                                    + "for file:{}! Exception detail:  {}",
                            logIndex,logFlag,path,e);
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * 保存redis锁
     * @param logIndex
     * @param key
     * @param value
     * @param seconds
     * @return  1:成功 0:失败 -1:异常
     */
    public int lock (long logIndex, String key, String value, int seconds){
        String logFlag = getClassName() + ".setLock";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;
        try {
            jds = jedisPool.getResource();
            // SET with NX and EX writes only when the key is absent and attaches the expiry in the
            // same command. The reply is "OK" when written and null when the key already exists,
            // which maps to 1 and 0; an exception gives -1.
            String res =jds.set(key, value, "NX", "EX", seconds);
            if(res == null){
                return 0;
            }
            
            return res.equals("OK") ? 1 : 0;
        }catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exception! parameters: key {}, value:{}, detail:  {}",
                    logIndex, logFlag, key, value, e);
        }finally{
            
            mTimer.stop();
            if(jds!=null) {jds.close();}
        }
        return -1;
    
    }
    
    public Object eval(long logIndex, String script, List<String> keys, List<String> args){
        String logFlag = getClassName() + ".eval";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RedisClient.class, logFlag);
        Jedis jds = null;
        try {
            jds = jedisPool.getResource();
            // Sends the full script text on every call, unlike the ticket methods, which use a
            // cached SHA. The returned type depends on the script, and null means either a nil
            // reply or a failure.
            return jds.eval(script, keys, args);
        }catch (Exception e) {
            logger.error("[lid:{}][{}] Redis exception! parameters: "
                    + "script:{}, keys:{}, args:{}, detail:{}",
                    logIndex, logFlag, script, keys, args, e);
        }finally{
            
            mTimer.stop();
            if(jds!=null) {jds.close();}
        }
        return null;
    
    }

}
