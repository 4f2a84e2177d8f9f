/*
 * Reads time-series entries for one or more keys of a registered dataset from Redis and groups
 * them into a three-level tree keyed by the subkeys embedded in each stored entry. process looks
 * up the dataset configuration and fetches each key's entries within the request's time range. It
 * splits every entry into a colon-separated subkey prefix and a JSON body, applies the optional
 * per-level filters, and appends the deserialized body to a leaf list. It then sorts every level,
 * and can throw CheckException when requested keys come back empty or a verified field is null or
 * NaN.
 */
package com.rennozo.diagon.common.dataset.ts.l2subkey;

import com.rennozo.diagon.common.cache.RedisService;
import com.rennozo.diagon.common.dataset.BaseProcessor;
import com.rennozo.diagon.common.dataset.BaseProcessorRequest;
import com.rennozo.diagon.common.dataset.LevelResult;
import com.rennozo.diagon.common.dataset.RequestCondition;
import com.rennozo.diagon.common.dataset.ts.BaseTimeSeriesConfiguration;
import com.rennozo.diagon.common.dataset.ts.TimeSeriesUtil;
import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;
import com.rennozo.diagon.common.util.JsonUtil;
import com.rennozo.diagon.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 两层subkey的时间序列
 */
public class Level2SubKeyTimeSeriesProcessor
		extends BaseProcessor<Level2SubKeyTimeSeriesResult, Level2SubKeyTimeSeriesRequestBuilder, BaseTimeSeriesConfiguration> {

	private static final Logger log = LoggerFactory.getLogger(Level2SubKeyTimeSeriesProcessor.class);

	private static final int MAX_SUBKEY_NUM = 2;

	public Level2SubKeyTimeSeriesProcessor(RedisService redisService, List<BaseTimeSeriesConfiguration> timeSeriesConfigurationList) {
		super(redisService, timeSeriesConfigurationList);
	}

	@Override
	public Level2SubKeyTimeSeriesRequestBuilder getRequestBuilder() {
		// A new builder is created per call because each builder wraps one request object, which
		// build returns without copying.
		return new Level2SubKeyTimeSeriesRequestBuilder();
	}

	@Override
	public BaseTimeSeriesConfiguration getConfiguration(String dataSetName) {
		// An unregistered dataset name fails with an input-parameter CheckException rather than
		// returning null, so process never works with a null configuration.
		if (!configurationMap.containsKey(dataSetName)) {
			throw new CheckException(this, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR, "dataSetName:" + dataSetName + "未注册");
		}
		return configurationMap.get(dataSetName);
	}

	@Override
	public List<String> getAllKeys(String dataSetName) {
		return TimeSeriesUtil.getTimeSeriesAllKeys(dataSetName, redisService, configurationMap);
	}

	@Override
	public Level2SubKeyTimeSeriesResult process(BaseProcessorRequest processorRequest) {

		// 获取请求参数
		Level2SubKeyTimeSeriesRequest level2SubKeyTimeSeriesRequest = (Level2SubKeyTimeSeriesRequest) processorRequest;

		// 数据名称
		String dataSetName = level2SubKeyTimeSeriesRequest.getDataSetName();
		// 数据配置
		BaseTimeSeriesConfiguration configuration = getConfiguration(dataSetName);
		// Maps a level type name to the index of the subkey it selects within an entry's prefix;
		// it is used only for the remapping below.
		Map<String, Integer> relMap = configuration.getKeyNameSubKeyGroupNameRelMap();

		TimeSeriesUtil.checkSubKeyNum(relMap, MAX_SUBKEY_NUM);

		// 查询key
		String[] keys = level2SubKeyTimeSeriesRequest.getKeys();
		// 查询起始时间
		String beginQueryTime = level2SubKeyTimeSeriesRequest.getBeginQueryTime();
		// 查询结束时间
		String endQueryTime = level2SubKeyTimeSeriesRequest.getEndQueryTime();
		// 是否降序
		boolean isDesc = level2SubKeyTimeSeriesRequest.isDesc();
		// 第一层过滤器
		RequestCondition l1FilterCondition = level2SubKeyTimeSeriesRequest.getLevel1FilterCondition();
		// 第二层过滤器
		RequestCondition l2FilterCondition = level2SubKeyTimeSeriesRequest.getLevel2FilterCondition();
		// 第三层过滤器
		RequestCondition l3FilterCondition = level2SubKeyTimeSeriesRequest.getLevel3FilterCondition();
		// 第一层类型
		String level1Type = level2SubKeyTimeSeriesRequest.getLevel1Type();
		// 第二层类型
		String level2Type = level2SubKeyTimeSeriesRequest.getLevel2Type();
		// 第三层类型
		String level3Type = level2SubKeyTimeSeriesRequest.getLevel3Type();
		// 初始化返回类
		Level2SubKeyTimeSeriesResult l1Result = new Level2SubKeyTimeSeriesResult<>();
		Map<String, LevelResult<LevelResult<LevelResult<List<?>>>>> l1KvMap = l1Result.getKvMap();
		List<String> keyList = l1Result.getKeyList();

		// Each key is added to keyList in request order and gets an empty node in kvMap before its
		// data is read. A key with no matching entries therefore still appears with an empty
		// result, which the key verification below detects. A duplicated key is listed twice,
		// while kvMap keeps only the tree built on its last pass.
		for (String key : keys) {
			keyList.add(key);
			LevelResult<LevelResult<LevelResult<List<?>>>> l2Result = new LevelResult<>();
			l1KvMap.put(key, l2Result);
			// redis中的key
			String rkey = dataSetName + ":" + key;
			// 查询结果
			Set<String> resultContentSet = TimeSeriesUtil.getContentSet(beginQueryTime, endQueryTime, isDesc, rkey, redisService);

			for (String content : resultContentSet) {

				// Each entry is read as a subkey prefix, one separator character, then the JSON
				// body: a:b:c:{"v":1} gives prefix a:b:c and JSON {"v":1}. An entry with no "{"
				// makes indexOf return -1, and substring then throws.
				int jsonStartIdx = content.indexOf("{");

				String perfix = content.substring(0, jsonStartIdx - 1);
				String json = content.substring(jsonStartIdx);
				List<String> subkeyList = StringUtil.fastSplit(perfix, ':');

				// The prefix must yield at least three subkeys; by default subkeys 1, 2 and 3 are
				// taken by position.
				String subKey1 = subkeyList.get(0);
				String subKey2 = subkeyList.get(1);
				String subKey3 = subkeyList.get(2);

				// Positional subkeys are replaced only when all three level types are set. Each
				// type found in relMap picks the subkey at its mapped index, so with relMap
				// {DATE=2} and level1Type DATE, a:b:c yields c as the first-level subkey. A type
				// missing from relMap keeps its positional value.
				if (level1Type != null && level2Type != null && level3Type != null) {
					Integer firstLevelIndex = relMap.get(level1Type);
					if (firstLevelIndex != null) {
						subKey1 = subkeyList.get(firstLevelIndex);
					}
					Integer secondLevelIndex = relMap.get(level2Type);
					if (secondLevelIndex != null) {
						subKey2 = subkeyList.get(secondLevelIndex);
					}
					Integer thirdLevelIndex = relMap.get(level3Type);
					if (thirdLevelIndex != null) {
						subKey3 = subkeyList.get(thirdLevelIndex);
					}
				}

				// 过滤
				if ((null != l1FilterCondition && !l1FilterCondition.isAccepted(subKey1))
						|| (null != l2FilterCondition && !l2FilterCondition.isAccepted(subKey2))
						|| (null != l3FilterCondition && !l3FilterCondition.isAccepted(subKey3))) {
					// An entry is skipped when any non-null condition's isAccepted returns false for
					// its subkey. Null conditions let everything through.
					continue;
				}

				// Get-or-create at each level: the first subkey maps to a second-level node, the
				// second subkey to a leaf node, and the third subkey to the list of deserialized
				// entries. Every subkey is also recorded in its node's key set.
				LevelResult<LevelResult<List<?>>> l3Result = null;
				l2Result.getKeySet().add(subKey1);
				Map<String, LevelResult<LevelResult<List<?>>>> level2KvMap = l2Result.getKvMap();

				if (!level2KvMap.containsKey(subKey1)) {
					l3Result = new LevelResult<>();
					level2KvMap.put(subKey1, l3Result);
				} else {
					l3Result = level2KvMap.get(subKey1);
				}

				LevelResult<List<?>> l4Result = null;
				l3Result.getKeySet().add(subKey2);
				Map<String, LevelResult<List<?>>> level3KvMap = l3Result.getKvMap();

				if (!level3KvMap.containsKey(subKey2)) {
					l4Result = new LevelResult<>();
					level3KvMap.put(subKey2, l4Result);
				} else {
					l4Result = level3KvMap.get(subKey2);
				}

				l4Result.getKeySet().add(subKey3);
				Map<String, List<?>> l4KvMap = l4Result.getKvMap();
				List contentList = null;

				if (!l4KvMap.containsKey(subKey3)) {
					contentList = new ArrayList<>();
					l4KvMap.put(subKey3, contentList);
				} else {
					contentList = l4KvMap.get(subKey3);
				}

				// Entries are appended in the order TimeSeriesUtil.getContentSet returns them, and
				// that call received isDesc and the time range.
				contentList.add(configuration.deserialJson(json));

			}

		}

		// 以上为原始数据 需要对key进行排序
		for (Object lv2Result : l1Result.getKvMap().values()) {
			// A level whose type is DATE is sorted by the isDesc flag; every other level uses
			// LevelResult's no-argument sort.
			if (level1Type != null && level1Type.equals("DATE")) {
				((LevelResult) lv2Result).sort(isDesc);
			} else {
				((LevelResult) lv2Result).sort();
			}
			for (Object lv3Result : ((LevelResult) lv2Result).getKvMap().values()) {
				if (level2Type != null && level2Type.equals("DATE")) {
					((LevelResult) lv3Result).sort(isDesc);
				} else {
					((LevelResult) lv3Result).sort();
				}
				for (Object lv4Result : ((LevelResult) lv3Result).getKvMap().values()) {
					if (level3Type != null && level3Type.equals("DATE")) {
						((LevelResult) lv4Result).sort(isDesc);
					} else {
						((LevelResult) lv4Result).sort();
					}
				}
			}
		}
		// 校验keys的数据
		boolean isVerifyKeys = level2SubKeyTimeSeriesRequest.isVerifyKeys();
		// Throws on the first requested key whose node is empty, or on the first of that key's
		// first-level subkeys whose node is empty.
		if (isVerifyKeys && (keys != null && keys.length > 0)) {
			Arrays.asList(keys).stream().forEach(key -> {
				LevelResult l = (LevelResult) l1Result.getKvMap().get(key);
				if (l.getKeyList().isEmpty() || l.getKvMap().isEmpty()) {
					throw new CheckException(this, CommonErrorCode.ERROR_CODE_VERIFY_KEY, "该" + key + "无数据返回");
				} else {
					l.getKeyList().stream().forEach(o1 -> {
						LevelResult l1 = (LevelResult) l.getKvMap().get(o1);
						if (l1.getKeyList().isEmpty() || l1.getKvMap().isEmpty()) {
							throw new CheckException(this, CommonErrorCode.ERROR_CODE_VERIFY_KEY, "该" + key + ", " + o1 + "无数据返回");
						}
					});
				}
			});
		}
		// 校验字段
		String[] verifyFields = level2SubKeyTimeSeriesRequest.getVerifyFields();
		// For every field, only the first entry of each leaf list is checked. The entry is
		// converted to JSON and back into a Map, so the field is looked up by its JSON name. A
		// missing key, a null value or a NaN Double raises CheckException naming the field and the
		// full subkey path.
		if (verifyFields != null && verifyFields.length > 0) {
			Arrays.asList(verifyFields).stream().forEach(field -> {
				l1Result.getKeyList().stream().forEach(key -> {
					LevelResult l1 = (LevelResult) l1Result.getKvMap().get(key);
					l1.getKeyList().stream().forEach(o1 -> {
						LevelResult l2 = (LevelResult) l1.getKvMap().get(o1);
						l2.getKeyList().stream().forEach(o2 -> {
							LevelResult l3 = (LevelResult) l2.getKvMap().get(o2);
							l3.getKeyList().stream().forEach(o3 -> {
								List<Object> l4 = (List<Object>) l3.getKvMap().get(o3);
								Object obj = l4.get(0);
								String jsonObj = JsonUtil.beanToJson(obj);
								Map<String, Object> beanMap = JsonUtil.jsonToBean(jsonObj, Map.class);
								if (beanMap.get(field) == null) {
									throw new CheckException(this, CommonErrorCode.ERROR_CODE_VERIFY_FIELD,
											"该" + field + "数据列为空, " + key + ", " + o1 + ", " + o2 + ", " + o3);
								}
								if (beanMap.get(field) instanceof Double) {
									if (Double.isNaN((Double) beanMap.get(field))) {
										throw new CheckException(this, CommonErrorCode.ERROR_CODE_VERIFY_FIELD,
												"该" + field + "数据列为空, " + key + ", " + o1 + ", " + o2 + ", " + o3);
									}
								}
							});
						});
					});
				});
			});
		}
		return l1Result;
	}

}
