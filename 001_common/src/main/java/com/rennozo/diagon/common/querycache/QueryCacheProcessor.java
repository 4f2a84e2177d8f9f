/*
 * Answers a time-range query from a Redis sorted set kept per interface and fetches only the
 * uncached time points through BaseInterfaceConfig.invoke. process reads the cached members in the
 * score range, splits the range into time points at the configured density and groups the uncached
 * points into contiguous runs. It then either returns the cached data directly or fetches each
 * run. A per-interface query mutex from LockHelper decides whether fetched data is also written
 * back to the set, and a live binlog-sync mutex also requires the caller's offset to match its
 * stored value. Returned lists are ordered by time and leave out the "**" placeholders used to
 * cache empty points.
 */
package com.rennozo.diagon.common.querycache;

import com.rennozo.diagon.common.RedisKeyHelper;
import com.rennozo.diagon.common.cache.RedisService;
import com.rennozo.diagon.common.lock.LockHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Tuple;

public class QueryCacheProcessor<R> {
	private static final Logger log = LoggerFactory.getLogger(QueryCacheProcessor.class);
	/**
	 * Seconds; passed to lockNotWait, so it is also how long the query mutex value stays valid
	 * before another caller may take it over.
	 */
	private static Long QUERY_LOCK_TIME_OUT = 10L;
	private RedisService redisService;
	private BaseInterfaceConfig<R> baseInterfaceConfig;
	public QueryCacheProcessor(RedisService redisService, BaseInterfaceConfig<R> baseInterfaceConfig) {
		this.redisService = redisService;
		this.baseInterfaceConfig = baseInterfaceConfig;
	}

	public R process(Date startTimeDate, Date endTimeDate, String binlog_consume_offset) {

		// 第一步、查询缓存
		String cacheKey = this.baseInterfaceConfig.getCacheKey();
		String rkOfCacheKey = RedisKeyHelper.getCacheValueSeries(cacheKey);
		String startTimeStr = this.baseInterfaceConfig.getCacheZsetScoreFormat(startTimeDate);
		String endTimeStr = this.baseInterfaceConfig.getCacheZsetScoreFormat(endTimeDate);
		// Round-tripping through the score format trims the dates to the cache's granularity, so
		// they compare equal to the keys that getTime builds from cached members.
		startTimeDate = this.baseInterfaceConfig.getDateFromCacheZsetScore(startTimeStr);
		endTimeDate = this.baseInterfaceConfig.getDateFromCacheZsetScore(endTimeStr);
		// The formatted score must parse as a number, because it is used directly as the
		// sorted-set score range.
		Double startTimeDouble = Double.valueOf(startTimeStr);
		Double endTimeDouble = Double.valueOf(endTimeStr);

		// 第二步、查出来是Set<Tuple>，需要转成TreeMap<Date, QueryCacheBean>
		Set<Tuple> result = this.redisService.zrangeByScoreWithScores(rkOfCacheKey, startTimeDouble, endTimeDouble);
		// Keyed by Date, so values come out in time order and a later put for the same time
		// replaces the cached bean.
		TreeMap<Date, QueryCacheBean> queryCacheBeanMap = new TreeMap<Date, QueryCacheBean>();
		for (Tuple tuple : result) {
			QueryCacheBean queryCacheBean = this.convert(tuple);
			queryCacheBeanMap.put(queryCacheBean.getTime(), queryCacheBean);
		}

		// 第三步、先根据粒度将请求的时间段分成多个，然后找到有缓存值的时间点
		TimeUnit timeUnit = this.baseInterfaceConfig.getDatasDensity();
		List<Date> allTimePointList = new ArrayList<Date>();
		allTimePointList.add(startTimeDate);
		Date lastTimePoint = allTimePointList.get(allTimePointList.size() - 1);
		// Example with DAYS, start at midnight of day 1 and end at noon of day 3: points become
		// day1, day2, day3 and day4 midnight; day4 is then removed and the exact end appended.
		while (lastTimePoint.before(endTimeDate)) {
			// Only DAYS density adds points; any other unit is logged once and ends the loop.
			if (timeUnit.equals(TimeUnit.DAYS)) {
				allTimePointList.add(DateUtils.addDays(lastTimePoint, 1));
			} else {
				// 如果此粒度还没找到相加的规则就输出错误
				log.error("not support TimeUnit: {}", timeUnit);
				break;
			}

			lastTimePoint = allTimePointList.get(allTimePointList.size() - 1);
		}
		// Drops the last generated point, which is either past the end or equal to it, and appends
		// the end itself so the final point always matches the request.
		allTimePointList.remove(allTimePointList.size() - 1);
		allTimePointList.add(endTimeDate);
		// 将所有未从缓存查到的时间点分组成1个或者多个连续的时间段列表
		List<Date> tempList = new ArrayList<Date>();
		List<List<Date>> cacheNoResultList = new ArrayList<List<Date>>();
		// Example: points A to E with only B and D cached yield runs [A], [C], [E]; with only C
		// cached they yield [A, B] and [D, E].
		for (int i = 0; i < allTimePointList.size(); i++) {
			Date timePoint = allTimePointList.get(i);
			QueryCacheBean queryCacheBean = queryCacheBeanMap.get(timePoint);
			if (null != queryCacheBean) {
				// A cached point closes the current run, so each run holds only adjacent uncached
				// points.
				if (!tempList.isEmpty()) {
					cacheNoResultList.add(tempList);
					tempList = new ArrayList<Date>();
				}
				continue;
			}
			tempList.add(timePoint);
		}
		if (!tempList.isEmpty()) {
			cacheNoResultList.add(tempList);
		}

		// 第四步，如果所有时间点都在缓存中，直接返回缓存结果
		if (cacheNoResultList.size() == 0 || (cacheNoResultList.size() == 1 && cacheNoResultList.get(0).isEmpty())) {
			// Cache-hit path: the tuples are converted directly and placeholder entries are
			// removed.
			List<QueryCacheBean> filterResult = filterNullItem(result);
			return this.baseInterfaceConfig.listToResult(filterResult);
		}

		// 第五步，检查binlog_sync锁是否有效，无效的话加上q_锁
		LockHelper syncLockHelper = new LockHelper(this.redisService, RedisKeyHelper.getCacheLockBinlogSync());
		// hasLock is true only while the binlog-sync mutex exists and its stored time is still in
		// the future.
		if (syncLockHelper.hasLock()) {

			// 第六步，如果有binlog_sync锁，从缓存中取出同步时间戳，和请求的时间戳比较，相等的话加q_锁
			if (null == binlog_consume_offset || !syncLockHelper.getLockExpireTime().equals(binlog_consume_offset)) {
				// A missing or different offset skips cache writes; the gaps are still loaded and
				// merged into the response.
				return this.queryLockFailedProcess(cacheKey, queryCacheBeanMap, cacheNoResultList);
			}
			String queryLockRk = RedisKeyHelper.getCacheLockQueryUpdateCache(this.baseInterfaceConfig.getCacheKey());
			LockHelper queryLockHelper = new LockHelper(this.redisService, queryLockRk);
			boolean getQueryLock = false;
			try {
				// A single attempt with no retry loop; if another caller holds the query mutex
				// this returns false and the data is served uncached.
				getQueryLock = queryLockHelper.lockNotWait(QUERY_LOCK_TIME_OUT, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				log.error("获取查询锁" + queryLockRk + "异常" + e.getMessage(), e);
			}

			// 第七步，如果加q_锁成功，则从原始数据源补齐缺失的时间点并写入缓存
			if (getQueryLock) {

				// Only the caller holding the query mutex writes the fetched points back to Redis.
				return this.queryLockSuccessProcess(cacheKey, rkOfCacheKey, queryCacheBeanMap, cacheNoResultList,
						queryLockHelper);
			}

			log.info("加查询锁失败(此次补充数据未成功)");
			return this.queryLockFailedProcess(cacheKey, queryCacheBeanMap, cacheNoResultList);

		}

		// 第九步，没有binlog_sync锁时尝试加q_锁，再补充缺失的时间点
		String queryLockRk = RedisKeyHelper.getCacheLockQueryUpdateCache(this.baseInterfaceConfig.getCacheKey());
		LockHelper queryLockHelper = new LockHelper(this.redisService, queryLockRk);
		boolean getQueryLock = false;
		try {
			getQueryLock = queryLockHelper.lockNotWait(QUERY_LOCK_TIME_OUT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.error("获取查询锁" + queryLockRk + "异常" + e.getMessage(), e);
		}

		if (getQueryLock) {

			return this.queryLockSuccessProcess(cacheKey, rkOfCacheKey, queryCacheBeanMap, cacheNoResultList,
					queryLockHelper);
		}
		return this.queryLockFailedProcess(cacheKey, queryCacheBeanMap, cacheNoResultList);

	}

	private QueryCacheBean convert(Tuple tuple) {
		return new QueryCacheBean(this.getTime(tuple), this.getValue(tuple));
	}

	private Date getTime(Tuple tuple) {
		// Members are stored as "score:element"; splitting at the first ':' keeps any later colons
		// in the value, so "k:a:b" gives time "k" and value "a:b".
		String timeStr = tuple.getElement().substring(0, tuple.getElement().indexOf(':'));
		return this.baseInterfaceConfig.getDateFromCacheZsetScore(timeStr);
	}

	private String getValue(Tuple tuple) {
		return tuple.getElement().substring(tuple.getElement().indexOf(':') + 1);
	}

	private List<QueryCacheBean> filterNullItem(Set<Tuple> result) {
		List<QueryCacheBean> queryCacheBeanList = new ArrayList<QueryCacheBean>();
		for (Tuple tuple : result) {
			QueryCacheBean queryCacheBean = this.convert(tuple);
			// "**" marks a time point the source had no data for; it stays in Redis so the point
			// counts as cached, but is never returned.
			if (queryCacheBean.getElement().equals("**")) {
				continue;
			}
			queryCacheBeanList.add(queryCacheBean);
		}
		return queryCacheBeanList;
	}

	private List<QueryCacheBean> filterNullItem(List<QueryCacheBean> result) {
		List<QueryCacheBean> queryCacheBeanList = new ArrayList<QueryCacheBean>();
		for (QueryCacheBean queryCacheBean : result) {
			if (queryCacheBean.getElement().equals("**")) {
				continue;
			}
			queryCacheBeanList.add(queryCacheBean);
		}
		return queryCacheBeanList;
	}

	/**
	 * Loads the gaps from the source but writes nothing to Redis, then merges them with the cached
	 * beans and returns them in time order.
	 */
	private R queryLockFailedProcess(String cacheKey, TreeMap<Date, QueryCacheBean> queryCacheBeanMap,
			List<List<Date>> cacheNoResultList) {

		// 从原始数据库或查询子系统加载，但是不更新缓存
		List<List<QueryCacheBean>> partlyResultList = this.getMissPartResult(cacheKey, cacheNoResultList);

		// 将从其他数据源拿数据，保存起来，并排序，然后转化为此接口返回类型，然后返回
		List<QueryCacheBean> allQueryCacheBeanList = this.mergeLocalResult(queryCacheBeanMap, partlyResultList);
		List<QueryCacheBean> filterNullItemList = this.filterNullItem(allQueryCacheBeanList);
		return this.baseInterfaceConfig.listToResult(filterNullItemList);
	}

	private R queryLockSuccessProcess(String cacheKey, String rkOfCacheKey,
			TreeMap<Date, QueryCacheBean> queryCacheBeanMap, List<List<Date>> cacheNoResultList,
			LockHelper queryLockHelper) {
		List<List<QueryCacheBean>> partlyResultList;
		try {
			// The fetch runs inside the try so the finally releases the query mutex even when
			// invoke or zadd throws.
			partlyResultList = this.getMissPartResult(cacheKey, cacheNoResultList);
			Map<String, Double> toRedisMap = new HashMap<String, Double>();
			for (List<QueryCacheBean> queryCacheBeanList : partlyResultList) {
				for (QueryCacheBean queryCacheBean : queryCacheBeanList) {
					// Each member is "score:element" with the formatted time as its score,
					// matching the layout that convert parses.
					toRedisMap.put(this.joinRedisValue(queryCacheBean),
							Double.valueOf(this.baseInterfaceConfig.getCacheZsetScoreFormat(queryCacheBean.getTime())));
					queryCacheBeanMap.put(queryCacheBean.getTime(), queryCacheBean);
				}
			}

			Long zaddRet = this.redisService.zadd(rkOfCacheKey, toRedisMap);
			log.info("rk: {} zaddRet: {}", rkOfCacheKey, zaddRet);
			// Records the sorted-set key in the shared all-keys set only once.
			if (!this.redisService.sIsMember(RedisKeyHelper.getCacheAllKeys(), rkOfCacheKey)) {
				Long saddRet = redisService.sadd(RedisKeyHelper.getCacheAllKeys(), rkOfCacheKey);
				log.info("rk: {} saddRet: {}", RedisKeyHelper.getCacheAllKeys(), saddRet);
			}
		} finally {
			// The helper was created on this thread, so the holder check in unlock passes; the
			// mutex is deleted only if its expiry has not yet passed.
			queryLockHelper.unlock();
		}

		List<QueryCacheBean> allQueryCacheBeanList = new ArrayList<QueryCacheBean>();
		// TreeMap values give cached and freshly fetched beans merged and ordered by time.
		for (QueryCacheBean queryCacheBean : queryCacheBeanMap.values()) {
			allQueryCacheBeanList.add(queryCacheBean);
		}
		List<QueryCacheBean> filterNullItemList = this.filterNullItem(allQueryCacheBeanList);
		return this.baseInterfaceConfig.listToResult(filterNullItemList);
	}

	private String joinRedisValue(QueryCacheBean queryCacheBean) {
		return this.baseInterfaceConfig.getCacheZsetScoreFormat(queryCacheBean.getTime()) + ':'
				+ queryCacheBean.getElement();
	}

	private List<QueryCacheBean> mergeLocalResult(TreeMap<Date, QueryCacheBean> queryCacheBeanMap,
			List<List<QueryCacheBean>> partlyResultList) {

		// Fetched beans overwrite any cached entry at the same time; the shared map is changed in
		// place.
		for (List<QueryCacheBean> queryCacheBeanList : partlyResultList) {
			for (QueryCacheBean queryCacheBean : queryCacheBeanList) {
				queryCacheBeanMap.put(queryCacheBean.getTime(), queryCacheBean);
			}
		}
		// 将合并后按时间排序的数据转成列表返回
		List<QueryCacheBean> allQueryCacheBeanList = new ArrayList<QueryCacheBean>();
		for (QueryCacheBean queryCacheBean : queryCacheBeanMap.values()) {
			allQueryCacheBeanList.add(queryCacheBean);
		}
		return allQueryCacheBeanList;
	}

	private List<List<QueryCacheBean>> getMissPartResult(String cacheKey, List<List<Date>> cacheNoResultList) {
		List<List<QueryCacheBean>> partlyResultList = new ArrayList<List<QueryCacheBean>>();
		for (List<Date> noResultTimePointList : cacheNoResultList) {
			if (noResultTimePointList.isEmpty()) {
				continue;
			}
			Date curStartTimeDate = noResultTimePointList.get(0);
			Date curEndTimeDate = noResultTimePointList.get(noResultTimePointList.size() - 1);
			// Each run is fetched with its first and last point as the range, so one source call
			// covers the whole run.
			R partlyResult = this.baseInterfaceConfig.invoke(curStartTimeDate, curEndTimeDate);
			List<QueryCacheBean> rawQueryCacheBeanList = this.baseInterfaceConfig.resultToList(partlyResult);
			TreeMap<Date, QueryCacheBean> rawTupleMap = new TreeMap<Date, QueryCacheBean>();
			for (QueryCacheBean queryCacheBean : rawQueryCacheBeanList) {
				rawTupleMap.put(queryCacheBean.getTime(), queryCacheBean);
			}
			// 原始数据中缺失的时间点用"**"占位，以便缓存空值
			List<QueryCacheBean> addNullList = new ArrayList<QueryCacheBean>();
			// Only the run's own time points are kept; source results at other times are dropped,
			// and points the source did not return get a "**" placeholder.
			for (Date timePoint : noResultTimePointList) {
				QueryCacheBean queryCacheBean = rawTupleMap.get(timePoint);
				if (null == queryCacheBean) {
					queryCacheBean = new QueryCacheBean(timePoint, "**");
				}
				addNullList.add(queryCacheBean);
			}
			partlyResultList.add(addNullList);
		}
		return partlyResultList;
	}

}
