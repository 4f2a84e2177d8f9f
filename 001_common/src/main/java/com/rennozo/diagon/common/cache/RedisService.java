package com.rennozo.diagon.common.cache;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Tuple;

/**
 * Redis 服务: the Redis calls of the processors, the query cache and the lock, over a Jedis pool.
 * One instance serves one Redis database. Sets read from sorted sets keep Redis's order.
 */
public class RedisService {

    private final JedisPool jedisPool;

    public RedisService(String host, int port, int database) {
        this.jedisPool = new JedisPool(new JedisPoolConfig(), host, port, 2000, null, database);
    }

    /** Runs one call on a pooled connection and returns the connection to the pool. */
    private <T> T call(Function<Jedis, T> command) {
        try (Jedis jedis = jedisPool.getResource()) {
            return command.apply(jedis);
        }
    }

    public String get(String key) {
        return call(jedis -> jedis.get(key));
    }

    public String getSet(String key, String value) {
        return call(jedis -> jedis.getSet(key, value));
    }

    public Long setNx(String key, String value) {
        return call(jedis -> jedis.setnx(key, value));
    }

    public Long del(String key) {
        return call(jedis -> jedis.del(key));
    }

    public Long sadd(String key, String... members) {
        return call(jedis -> jedis.sadd(key, members));
    }

    public boolean sIsMember(String key, String member) {
        return call(jedis -> jedis.sismember(key, member));
    }

    public Set<String> smembers(String key) {
        return call(jedis -> jedis.smembers(key));
    }

    public String hget(String key, String field) {
        return call(jedis -> jedis.hget(key, field));
    }

    public Map<String, String> hgetAll(String key) {
        return call(jedis -> jedis.hgetAll(key));
    }

    public Set<String> hkeys(String key) {
        return call(jedis -> jedis.hkeys(key));
    }

    public Long zadd(String key, Map<String, Double> scoreMembers) {
        return call(jedis -> jedis.zadd(key, scoreMembers));
    }

    public Set<String> zrange(String key, long start, long end) {
        return call(jedis -> jedis.zrange(key, start, end));
    }

    public Set<String> zrangeByScore(String key, double min, double max) {
        return call(jedis -> jedis.zrangeByScore(key, min, max));
    }

    public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max) {
        return call(jedis -> jedis.zrangeByScoreWithScores(key, min, max));
    }

    public Set<String> zRevRange(String key, long start, long end) {
        return call(jedis -> jedis.zrevrange(key, start, end));
    }

    /**
     * max comes before min, as in Redis's ZREVRANGEBYSCORE.
     */
    public Set<String> zRevRangeByScore(String key, double max, double min) {
        return call(jedis -> jedis.zrevrangeByScore(key, max, min));
    }
}
