/*
 * Static helpers shared by the time-series processors, backed by the given Redis service. One
 * rejects a schema by its sub-key count. One lists the stored keys of a registered data set with
 * the data-set name prefix cut off. One reads a sorted set by a score window that may be open at
 * either end, in ascending or descending order.
 */
package com.rennozo.diagon.common.dataset.ts;

import com.rennozo.diagon.common.cache.RedisService;
import com.rennozo.diagon.common.dataset.BaseConfiguration;
import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 时间序列数据相关的工具类
 * 
 */
public class TimeSeriesUtil {
	
	private static final Logger log = LoggerFactory.getLogger(TimeSeriesUtil.class);
	
	/**
	 * 校验子key数量
	 * 
	 * @param relMap 子key映射
	 * @param maxSubKeyNum 最大允许key数量
	 */
	public static void checkSubKeyNum(Map<String,Integer> relMap,int maxSubKeyNum) {
		// The count is the map size minus one, so the second check's -1 means an empty map. With a
		// maximum of 1, a one-name schema gives 0 and is rejected, while two or more names give 1
		// or more and pass.
		int subKeyNum = relMap.size() - 1;
		if(subKeyNum >= 0 && subKeyNum < maxSubKeyNum) {
			String errMsg = "查询请求中的子key个数超过了该数据集支持的最大子key个数" + subKeyNum;
			log.error(errMsg);
			throw new CheckException(null, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR, errMsg);
		}
		
		if(subKeyNum == -1) {
			String errMsg = "数据集schema不符合定义";
			log.error(errMsg);
			throw new CheckException(null, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR, errMsg);
		}
	}
	
	/**
	 * 根据数据集名字获取该数据集的所有key
	 * 
	 * @param dataSetName 数据集名字
	 * @param redisService redis服务
	 * @param configurationMap 配置信息集合
	 * @return 数据集的所有key
	 */
	public static List<String> getTimeSeriesAllKeys(String dataSetName, RedisService redisService,Map<String, BaseTimeSeriesConfiguration> configurationMap){
		List<String> allKeyList = new ArrayList<>();
		// An unregistered data-set name yields an empty list rather than an error.
		BaseConfiguration configuration = configurationMap.get(dataSetName);
		if(configuration == null) {
			return allKeyList;
		}
		Set<String> allKeys = redisService.smembers(configuration.getDataSetKeys());
		//数据集名字长度
		int dataSetNameLength = configuration.getDataSetName().length();
		for(String key:allKeys) {
			// The name is found anywhere in the key, and the cut skips it plus one separator
			// character: with name ds, key ds:C01 becomes C01. Keys that do not contain the name
			// are dropped.
			int startIndex = key.indexOf(configuration.getDataSetName());
			if(startIndex >= 0) {
				allKeyList.add(key.substring(startIndex + dataSetNameLength + 1));
			}
		}
		return allKeyList;
	}
	
	/**
	 * 根据条件,获取内容集合
	 * @param beginQueryTime 起始时间
	 * @param endQueryTime 终止时间	
	 * @param isDesc 是否降序
	 * @param rkey 键
	 * @param redisService redis服务
	 * @return 内容集合
	 */
	public static Set<String> getContentSet(String beginQueryTime, String endQueryTime, boolean isDesc,String rkey,RedisService redisService){
		// Each of the four null combinations sets the result, and a missing bound becomes an
		// infinity. The strings are parsed with Double.valueOf, so 20170602 becomes the score
		// 20170602.0 and a non-numeric value throws NumberFormatException.
		Set<String> resultContentSet = null;
		/**
		 * zRevRangeByScore 的参数顺序为 (max, min),与 zrangeByScore 的 (min, max) 相反
		 */
		if (isDesc) {
			if (null != beginQueryTime && null != endQueryTime) { // 降序
				resultContentSet = redisService.zRevRangeByScore(rkey, Double.valueOf(endQueryTime),Double.valueOf(beginQueryTime));
			} else if (null == beginQueryTime && null != endQueryTime) {
				resultContentSet = redisService.zRevRangeByScore(rkey, Double.valueOf(endQueryTime), Double.NEGATIVE_INFINITY);
			} else if (null != beginQueryTime && null == endQueryTime) {
				resultContentSet = redisService.zRevRangeByScore(rkey, Double.POSITIVE_INFINITY, Double.valueOf(beginQueryTime));

			} else if (null == beginQueryTime && null == endQueryTime) {
				// With no bounds, the index range 0 to -1 returns the whole sorted set.
				resultContentSet = redisService.zRevRange(rkey, 0L, -1L);
			}
		} else {
			if (null != beginQueryTime && null != endQueryTime) { // 升序
				resultContentSet = redisService.zrangeByScore(rkey, Double.valueOf(beginQueryTime),Double.valueOf(endQueryTime));
			} else if (null == beginQueryTime && null != endQueryTime) {
				resultContentSet = redisService.zrangeByScore(rkey, Double.NEGATIVE_INFINITY, Double.valueOf(endQueryTime));
			} else if (null != beginQueryTime && null == endQueryTime) {
				resultContentSet = redisService.zrangeByScore(rkey, Double.valueOf(beginQueryTime),Double.POSITIVE_INFINITY);

			} else if (null == beginQueryTime && null == endQueryTime) {
				resultContentSet = redisService.zrange(rkey, 0L, -1L);
			}
		}
		
		return resultContentSet;
	}
	
}
