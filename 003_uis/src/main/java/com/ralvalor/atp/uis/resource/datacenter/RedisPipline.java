/*
 * Wraps a Jedis pipeline over one connection borrowed from a JedisPool, so a batch of Redis
 * commands can be queued and sent together. The constructor takes the connection and opens the
 * pipeline. Each command method only queues its command, returning true once it is queued, or
 * false without queuing when the pipeline or argument check fails. syncAndReturnAll sends the
 * batch, collects the replies and closes the connection, so it is the last call for an instance.
 */
package com.ralvalor.atp.uis.resource.datacenter;

import com.ralvalor.atp.uis.exception.BasicException;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Pipeline;

public class RedisPipline {
    private static Logger logger = LoggerFactory.getLogger(RedisPipline.class);
    /**
     * Set only in the constructor; every queuing method checks it before use.
     */
    private Pipeline pipline;
    /**
     * Held for the life of the object and closed only in syncAndReturnAll, so an instance that is
     * never synced keeps its connection.
     */
    private Jedis jds;

    private String  getClassName() { return "RedisPipline"; }

    /**
     * Package-private, so instances are made within this package; a null pool fails fast with
     * IllegalStateException before any connection is taken.
     */
    RedisPipline(JedisPool jedisPool) {
        if (jedisPool == null) {
            throw new IllegalStateException("jedisPool object is null.");
        }

        this.jds = jedisPool.getResource();
        this.pipline = jds.pipelined();
    }

    /**
     * get命令。
     * @param key
     * @return
     */
    public boolean get(String key) {
        if (pipline == null) {
            return false;
        }

        // No value comes back here; the reply shows up in the syncAndReturnAll list at the
        // position this command was queued. For example, get then hget gives a list of the GET
        // reply followed by the HGET reply.
        this.pipline.get(key);
        return true;
    }

    /**
     * hmset命令。
     * @param key
     * @return
     */
    public boolean hmset(long logIndex, String key, Map<String, String> hashValues) {
        String logFlag = getClassName() + ".hmset";
        // Refuses a blank key and a null or empty map, so no HMSET is queued with nothing to set.
        if (pipline == null || StringUtils.isBlank(key) || hashValues == null || hashValues.size() == 0)
        {
            logger.warn("[lid:{}][{}] pipline or params is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.hmset(key, hashValues);
        return true;
    }

    /**
     * hsetnx命令。
     * @param key
     * @return
     */
    public boolean hsetnx(long logIndex, String key, String field, String value) {
        String logFlag = getClassName() + ".hsetnx";
        // Key, field and value must all be non-blank; the same rule applies to hset below.
        if (pipline == null || StringUtils.isBlank(key) || StringUtils.isBlank(field) || StringUtils.isBlank(value))
        {
            logger.warn("[lid:{}][{}] pipline or params is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.hsetnx(key, field, value);
        return true;
    }

    /**
     * hset命令。
     * @param key
     * @return
     */
    public boolean hset(long logIndex, String key, String field, String value) {
        String logFlag = getClassName() + ".hset";
        if (pipline == null || StringUtils.isBlank(key) || StringUtils.isBlank(field) || StringUtils.isBlank(value))
        {
            logger.warn("[lid:{}][{}] pipline or params is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.hset(key, field, value);
        return true;
    }

    /**
     * hdel命令。
     * @param key
     * @return
     */
    public boolean hdel(long logIndex, String key, String... fields) {
        String logFlag = getClassName() + ".hdel";
        // Only a null fields array is refused; an empty array passes through to Jedis.
        if (pipline == null || StringUtils.isBlank(key) || fields == null)
        {
            logger.warn("[lid:{}][{}] pipline or params is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.hdel(key, fields);
        return true;
    }

    /** 删除
     * @param logIndex
     * @param keys
     * @return
     */
    public boolean del(long logIndex, String... keys)
    {
        String logFlag = getClassName() + ".del";
        // Only a null array is refused; the keys inside are not checked.
        if (pipline == null || keys == null)
        {
            logger.warn("[lid:{}][{}] pipline or params is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.del(keys);
        return true;
    }


    /**
     * setex命令。
     * @param key
     * @return
     */
    public boolean setex(long logIndex, String key, String value, int seconds) {
        String logFlag = getClassName() + ".setex";
        // Only the key is checked; value and seconds go to Jedis as given, which takes seconds
        // before value.
        if (pipline == null || StringUtils.isBlank(key))
        {
            logger.warn("[lid:{}][{}] pipline or params is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.setex(key, seconds, value);
        return true;
    }

    /**
     * expired命令。
     * @param key
     * @return
     */
    public boolean expired(long logIndex, String key, int seconds) {
        String logFlag = getClassName() + ".expired";
        // Unlike setex, a zero or negative seconds is refused here.
        if (pipline == null || StringUtils.isBlank(key) || seconds <= 0)
        {
            logger.warn("[lid:{}][{}] pipline or params is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.expire(key, seconds);
        return true;
    }

    /**
     * hget命令。
     * @param key
     * @return
     */
    public boolean hget(long logIndex, String key, String field) {
        String logFlag = getClassName() + ".hget";
        // From here on the read and set methods check only the pipeline; key and field go to Jedis
        // unchecked.
        if (pipline == null) {
            logger.warn("[lid:{}][{}] pipline is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.hget(key, field);
        return true;
    }

    /**
     * hvals命令。
     * @param key
     * @return
     */
    public boolean hvals(long logIndex, String key) {
        String logFlag = getClassName() + ".hvals";
        if (pipline == null) {
            logger.warn("[lid:{}][{}] pipline is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.hvals(key);
        return true;
    }

    /**
     * zrevrange命令。
     * @param key
     * @return
     */

    public boolean zrevrange(long logIndex, String key, long start, long end) {
        String logFlag = getClassName() + ".zrevrange";
        if (pipline == null) {
            logger.warn("[lid:{}][{}] pipline is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.zrevrange(key, start, end);
        return true;
    }

    /** zadd命令
     * @param logIndex
     * @param key
     * @return
     */
    public boolean zadd(long logIndex, final String key, final String member, final double score) {
        String logFlag = getClassName() + ".zadd";
        if (pipline == null) {
            logger.warn("[lid:{}][{}] pipline is invalid.", logIndex, logFlag);
            return false;
        }

        // This method takes member before score, but Jedis takes score before member, so the swap
        // here is deliberate.
        this.pipline.zadd(key, score, member);
        return true;
    }

    /**
     * hgetAll命令。
     * @param key
     * @return
     */
    public boolean hgetAll(long logIndex, String key) {
        String logFlag = getClassName() + ".hgetAll";
        if (pipline == null) {
            logger.warn("[lid:{}][{}] pipline is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.hgetAll(key);
        return true;
    }

    /**
     * 同步命令到redis，并返回。
     * @return
     */
    public List<Object> syncAndReturnAll(long logIndex) {
        String logFlag = getClassName() + ".syncAndReturnAll";;
        // Stays null when the pipeline is missing or the sync throws, so callers must check for
        // null before reading replies.
        List<Object> res = null;
        
        try
        {
            if (pipline != null)
            {
                // One reply per queued command, in the order the commands were queued.
                res = this.pipline.syncAndReturnAll();
            }
        }
        catch(Exception ex)
        {
            logger.error("[lid:{}][{}] Exception happened! detail:{}",
                         logIndex, logFlag, BasicException.getStackTrace(ex));
        }

        // Runs after the catch, so the connection is closed whether or not the sync succeeded.
        if (this.jds != null) { this.jds.close(); }		// 将redis连接释放给redis连接池。

        return res;
    }

    /** sadd命令
     * @param logIndex
     * @param key
     * @return
     */
    public boolean sadd(long logIndex, String key, String... members)
    {
        String logFlag = getClassName() + ".sadd";
        if (pipline == null) {
            logger.warn("[lid:{}][{}] pipline is invalid.", logIndex, logFlag);
            return false;
        }

        // Like the other queuing methods, the reply to SADD is only available from
        // syncAndReturnAll.
        this.pipline.sadd(key, members);
        return true;
    }

    /** srem命令
     * @param logIndex
     * @param key
     * @return
     */
    public boolean srem(long logIndex, String key, String... members)
    {
        String logFlag = getClassName() + ".srem";
        if (pipline == null) {
            logger.warn("[lid:{}][{}] pipline is invalid.", logIndex, logFlag);
            return false;
        }

        this.pipline.srem(key, members);
        return true;
    }

    /** set命令
     * @param logIndex
     * @param key
     * @return
     */
    public boolean set(long logIndex, String key, String value)
    {
        String logFlag = getClassName() + ".set";
        if (pipline == null) {
            logger.warn("[lid:{}][{}] pipline is invalid.", logIndex, logFlag);
            return false;
        }

        // A plain SET with no expiry; use setex when the key should expire.
        this.pipline.set(key, value);
        return true;
    }
}
