package com.rennozo.diagon.common.dataset;

import com.rennozo.diagon.common.cache.RedisService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import redis.clients.jedis.Jedis;

/**
 * Plays the library's caller: a RedisService on the local Redis (REDIS_HOST / REDIS_PORT, default
 * 127.0.0.1:6379, database 15, emptied before each test) and a plain Jedis for writing data the
 * way redis-cli would.
 */
public abstract class RedisTestSupport {

    public static final String HOST = System.getenv().getOrDefault("REDIS_HOST", "127.0.0.1");
    public static final int PORT = Integer.parseInt(System.getenv().getOrDefault("REDIS_PORT", "6379"));
    public static final int DB = 15;

    protected final RedisService redisService = new RedisService(HOST, PORT, DB);
    protected Jedis redis;

    @BeforeEach
    void emptyDatabase() {
        redis = new Jedis(HOST, PORT);
        redis.select(DB);
        redis.flushDB();
    }

    @AfterEach
    void closeRedis() {
        redis.close();
    }
}
