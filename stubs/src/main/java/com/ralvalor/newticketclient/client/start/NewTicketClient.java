package com.ralvalor.newticketclient.client.start;

import com.alibaba.fastjson.JSON;
import com.ralvalor.newticketclient.client.common.TicketInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Stands in for the maker's ticket client and its ticket server (com.ralvalor.newticketclient, not
 * served by any registry). The ticket server is a store of tickets with a lifetime, so this keeps
 * each ticket in the Redis at host:port (ticket.server.host/port; 127.0.0.1:6379 here) as the JSON of
 * its TicketInfo under "ticket.<id>", expiring with it: a created ticket verifies and gives back its
 * data until it expires or is destroyed; a refresh extends it.
 */
public class NewTicketClient {
    private static final Logger logger = LoggerFactory.getLogger(NewTicketClient.class);
    private static final String KEY_PREFIX = "ticket.";

    private final String host;
    private final int port;
    private JedisPool pool;

    public NewTicketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean init() {
        try {
            pool = new JedisPool(new JedisPoolConfig(), host, port);
            try (Jedis jedis = pool.getResource()) {
                return "PONG".equals(jedis.ping());
            }
        } catch (Exception e) {
            logger.error("[{}] ticket store {}:{} unreachable", "NewTicketClient.init", host, port, e);
            return false;
        }
    }

    /** The ticket's TicketInfo JSON, or null when it is unknown, expired or destroyed. */
    public String getTicketInfo(long logIndex, String caller, String ticket) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.get(KEY_PREFIX + ticket);
        }
    }

    /** Each ticket's data, or "0" for a ticket with none. */
    public Map<String, String> getBatchTicketInfo(long logIndex, String caller, List<String> tickets) {
        Map<String, String> result = new HashMap<>();
        try (Jedis jedis = pool.getResource()) {
            for (String ticket : tickets) {
                String json = jedis.get(KEY_PREFIX + ticket);
                result.put(ticket, json == null ? "0" : JSON.parseObject(json, TicketInfo.class).getData());
            }
        }
        return result;
    }

    public TicketInfo createTicketByTTL(long logIndex, String caller, String appId, String data, int ttl) {
        TicketInfo info = new TicketInfo();
        info.setTicket(UUID.randomUUID().toString().replace("-", ""));
        info.setAppId(appId);
        info.setData(data);
        return save(info, ttl) ? info : null;
    }

    public void destoryTicket(long logIndex, String caller, String ticket) {
        newDestoryTicket(logIndex, caller, ticket);
    }

    /** How many tickets were destroyed: 1, or 0 for an unknown one. */
    public long newDestoryTicket(long logIndex, String caller, String ticket) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.del(KEY_PREFIX + ticket);
        }
    }

    /** Gives the ticket expire seconds more from now; false for an unknown ticket. */
    public boolean refreshTicketWithExpireTime(long logIndex, String caller, String ticket, String appId, int expire) {
        String json = getTicketInfo(logIndex, caller, ticket);
        return json != null && save(JSON.parseObject(json, TicketInfo.class), expire);
    }

    /** Replaces the old ticket by a new one with the same data for period seconds; null for an unknown one. */
    public TicketInfo refreshNewTicket(long logIndex, String caller, String oldTicket, String appId, int period) {
        String json = getTicketInfo(logIndex, caller, oldTicket);
        if (json == null) {
            return null;
        }
        TicketInfo info = createTicketByTTL(logIndex, caller, appId, JSON.parseObject(json, TicketInfo.class).getData(), period);
        if (info != null) {
            newDestoryTicket(logIndex, caller, oldTicket);
        }
        return info;
    }

    /** Puts data back into a ticket that still lives; a ticket that is gone stays gone. */
    public void restoreTicket(long logIndex, String caller, String ticket, String data) {
        if (data == null) {
            return;
        }
        try (Jedis jedis = pool.getResource()) {
            String json = jedis.get(KEY_PREFIX + ticket);
            long ttl = jedis.pttl(KEY_PREFIX + ticket);
            if (json == null || ttl <= 0) {
                logger.info("[lid:{}][{}] caller:{}, ticket {} is gone, not restored", logIndex,
                        "NewTicketClient.restoreTicket", caller, ticket);
                return;
            }
            TicketInfo info = JSON.parseObject(json, TicketInfo.class);
            info.setData(data);
            jedis.psetex(KEY_PREFIX + ticket, ttl, JSON.toJSONString(info));
        }
    }

    private boolean save(TicketInfo info, int period) {
        info.setCreateTime(System.currentTimeMillis());
        info.setPeriod(period);
        try (Jedis jedis = pool.getResource()) {
            return "OK".equals(jedis.setex(KEY_PREFIX + info.getTicket(), period, JSON.toJSONString(info)));
        }
    }
}
