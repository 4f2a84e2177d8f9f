/*
 * Describes one cached time-series interface: how dates map to sorted-set scores, the time step
 * between points, how results convert to and from QueryCacheBean lists, and how to fetch a date
 * range from the real source.
 */
package com.rennozo.diagon.common.querycache;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseInterfaceConfig<R> {

	abstract public String getInterfaceName();

	abstract public String getCacheKeyPerfix();

	/**
	 * format a Date as the zset score used in the cache
	 */
	abstract public String getCacheZsetScoreFormat(Date date);

	abstract public Date getDateFromCacheZsetScore(String cacheZsetScore);

	// 缓存的粒度
	abstract public TimeUnit getDatasDensity();

	abstract public List<QueryCacheBean> resultToList(R result);

	abstract public R listToResult(List<QueryCacheBean> resultList);

	abstract public R invoke(Date startDate, Date endDate);

	public String getCacheKey() {
		String perfix = this.getCacheKeyPerfix();
		if (null == perfix) {
			return null;
		}

		// A null prefix yields a null key; otherwise the key is prefix, "@", interface name.
		return perfix + "@" + this.getInterfaceName();
	}

}
