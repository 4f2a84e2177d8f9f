/*
 * Builds the Redis key names used for cache bookkeeping and locking, all under the "b.s.d.sync"
 * prefix. Per-cache keys append ':' and the caller's cache key to a fixed prefix.
 */
package com.rennozo.diagon.common;

public class RedisKeyHelper {

	/** 监听binlog的锁 */
	public static String CACHE_LOCK_BINLOG_SYNC = "b.s.d.sync:STRING:lockBinLogSync";

	/** 查询更新缓存的锁 */
	public static String CACHE_LOCK_QUERY_UPDATE_CACHE_PERFIX = "b.s.d.sync:STRING:lockQueryUpdateCache";

	/** 缓存的所有接口所对应key */
	static String CACHE_ALL_KEYS = "b.s.d.sync:SET:cacheAllKeys";

	/** 缓存有值的项 */
	public static String CACHE_VALUE_SERIES_PERFIX = "b.s.d.sync:ZSET:value";

	/** 缓存空值的项 */
	public static String CACHE_NULL_SERIES_PERFIX = "b.s.d.sync:ZSET:null";

	public static String getCacheAllKeys() {
		return CACHE_ALL_KEYS;
	}

	/**
	 * For cacheKey "abc" this returns "b.s.d.sync:ZSET:value:abc"; a null cacheKey gives a key
	 * ending in ":null".
	 */
	public static String getCacheValueSeries(String cacheKey) {
		return CACHE_VALUE_SERIES_PERFIX + ':' + cacheKey;
	}

	/**
	 * Paired with getCacheValueSeries: for the same cacheKey only the "value" / "null" segment
	 * differs.
	 */
	public static String getCacheNullSeries(String cacheKey) {
		return CACHE_NULL_SERIES_PERFIX + ':' + cacheKey;
	}

	public static String getCacheLockBinlogSync() {
		return CACHE_LOCK_BINLOG_SYNC;
	}

	/**
	 * Gives each cache key its own lock key, so locks on different cache keys do not share a Redis
	 * key.
	 */
	public static String getCacheLockQueryUpdateCache(String cacheKey) {
		return CACHE_LOCK_QUERY_UPDATE_CACHE_PERFIX + ':' + cacheKey;
	}

}
