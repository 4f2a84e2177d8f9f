/*
 * Answers a query over a time-series data set whose members each carry a ':'-separated sub-key
 * prefix and a JSON body. process looks up the registered configuration and checks its schema's
 * sub-key count. It then reads each requested key's sorted set within the time window and files
 * each accepted member's deserialized object under requested key, then first-level sub-key, then
 * second-level sub-key. Finally it sorts both sub-key levels and optionally checks that each key
 * returned data and that chosen fields hold values.
 */
package com.rennozo.diagon.common.dataset.ts.l1subkey;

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
 * 一级子key时间序列处理器
 */
public class Level1SubKeyTimeSeriesProcessor 
extends BaseProcessor<Level1SubKeyTimeSeriesResult,Level1SubKeyTimeSeriesRequestBuilder,BaseTimeSeriesConfiguration>{

	private static final Logger log = LoggerFactory.getLogger(Level1SubKeyTimeSeriesProcessor.class);
	
	/**
	 * Passed to TimeSeriesUtil.checkSubKeyNum, which rejects a schema whose name count minus one
	 * is below this value.
	 */
	private static final int MAX_SUBKEY_NUM = 1;
	
	public Level1SubKeyTimeSeriesProcessor(RedisService redisService,List<BaseTimeSeriesConfiguration> timeSeriesConfigurationList) {
		super(redisService,timeSeriesConfigurationList);
	}

	@Override
	public Level1SubKeyTimeSeriesRequestBuilder getRequestBuilder() {
		return new Level1SubKeyTimeSeriesRequestBuilder();
	}

	@Override
	public BaseTimeSeriesConfiguration getConfiguration(String dataSetName) {
		// Unlike TimeSeriesUtil.getTimeSeriesAllKeys, an unregistered name here is an input error,
		// not an empty result.
		if(!configurationMap.containsKey(dataSetName)) {
			throw new CheckException(this, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR, "dataSetName:" + dataSetName + "未注册");
		}
		return configurationMap.get(dataSetName);
	}

	@Override
	public List<String> getAllKeys(String dataSetName) {
		return TimeSeriesUtil.getTimeSeriesAllKeys(dataSetName, redisService, configurationMap);
	}

	@Override
	public Level1SubKeyTimeSeriesResult process(BaseProcessorRequest processorRequest) {

		Level1SubKeyTimeSeriesRequest level1SubKeyTimeSeriesRequest = (Level1SubKeyTimeSeriesRequest)processorRequest;
	
		String dataSetName = level1SubKeyTimeSeriesRequest.getDataSetName();
		BaseTimeSeriesConfiguration configuration = getConfiguration(dataSetName);
		// The map is rebuilt from the schema on every call and is used below only when both level
		// types are set.
		Map<String,Integer> relMap = configuration.getKeyNameSubKeyGroupNameRelMap();
		
		//步骤1:校验key的个数
		TimeSeriesUtil.checkSubKeyNum(relMap,MAX_SUBKEY_NUM);
		
		//步骤2:根据用户输入参数，过滤条件查询redis
		String[] keys = level1SubKeyTimeSeriesRequest.getKeys();
		String beginQueryTime = level1SubKeyTimeSeriesRequest.getBeginQueryTime();
		String endQueryTime = level1SubKeyTimeSeriesRequest.getEndQueryTime();
		boolean isDesc = level1SubKeyTimeSeriesRequest.isDesc();
		
		RequestCondition l1FilterCondition = level1SubKeyTimeSeriesRequest.getLevel1FilterCondition();
		RequestCondition l2FilterCondition = level1SubKeyTimeSeriesRequest.getLevel2FilterCondition();
		
		String firstLevelType = level1SubKeyTimeSeriesRequest.getLevel1Type();
		String secondLevelType = level1SubKeyTimeSeriesRequest.getLevel2Type();
		Level1SubKeyTimeSeriesResult l1Result = new Level1SubKeyTimeSeriesResult<>();
		Map<String, LevelResult<LevelResult<List<?>>>> l1KvMap = l1Result.getKvMap();
		List<String> l1KeyList = l1Result.getKeyList();
		for(String key:keys) {
			// A key given twice is listed twice, and its second pass replaces the first in the
			// map.
			l1KeyList.add(key);
			LevelResult<LevelResult<List<?>>> l2Result = new LevelResult<>();
			l1KvMap.put(key, l2Result);
			// Each requested key is read from the Redis sorted set named by the data-set name, a
			// colon and the key.
			String rkey = dataSetName + ":" + key;
			
			Set<String> resultContentSet = TimeSeriesUtil.getContentSet(beginQueryTime, endQueryTime, isDesc, rkey, redisService);
			//步骤3:根据json的特性和用户的查询选项，反序列化
			for(String content:resultContentSet) {
				
				int jsonStartIdx = content.indexOf("{");
				// The prefix ends one character before the first '{', dropping the separator:
				// 20170602:C01:{...} gives prefix 20170602:C01, and the JSON runs from '{' on. A
				// member needs a '{' and at least two prefix parts, or substring or get throws.
				String perfix = content.substring(0,jsonStartIdx - 1);
				String json = content.substring(jsonStartIdx);
				
				List<String> subkeyList = StringUtil.fastSplit(perfix, ':');
				String subKey1 = subkeyList.get(0);
				String subKey2 = subkeyList.get(1);
				
				// Both level types must be set for the schema to override the default first two
				// parts. With schema DATE:COMMUNITY_CODE:DEVICE_ID, level1Type DEVICE_ID and
				// level2Type DATE give subKey1 from part 2 and subKey2 from part 0. A type name
				// missing from the schema keeps that level's default.
				if(firstLevelType != null && secondLevelType!= null) {
					Integer firstLevelIndex = relMap.get(firstLevelType); 
					if(firstLevelIndex != null) {
						subKey1 = subkeyList.get(firstLevelIndex);
					}
					Integer secondLevelIndex = relMap.get(secondLevelType);
					if(secondLevelIndex != null) {
						subKey2 = subkeyList.get(secondLevelIndex);
					}
				}
				
				//以下对过滤条件进行处理
				if(	 (null != l1FilterCondition && !l1FilterCondition.isAccepted(subKey1)) || 
						(null != l2FilterCondition && !l2FilterCondition.isAccepted(subKey2))) {
					// A member is kept only if each given condition's isAccepted returns true for its
					// sub-key.
					continue;
				}
				
				//第1级符合条件的子key
				LevelResult<List<?>> level3Result = null;
				// Sub-key sets and maps are filled on the first sight of each value, so members
				// sharing both sub-keys append to one list in the order the sorted set returned
				// them.
				l2Result.getKeySet().add(subKey1);
				
				//第1级子key对应的结果
				Map<String, LevelResult<List<?>>> level2KvMap = l2Result.getKvMap();
				
				//第二级子key对应的结果
				if(!level2KvMap.containsKey(subKey1)) {
					level3Result = new LevelResult<>();
					level2KvMap.put(subKey1, level3Result);
				} else {
					level3Result = level2KvMap.get(subKey1);
				}
				
				//查询结果中的第2级子key合集
				level3Result.getKeySet().add(subKey2);
				Map<String, List<?>> l3KvMap = level3Result.getKvMap();
				List contentList = null;
				if(!l3KvMap.containsKey(subKey2)) {
					contentList = new ArrayList<>();
					l3KvMap.put(subKey2, contentList);
				} else {
					contentList = l3KvMap.get(subKey2);
				}
				
				contentList.add(configuration.deserialJson(json));
			}
		}
		
		//步骤4:处理结果
		for(Object lv2Result : l1Result.getKvMap().values()) {
			// Only a level typed exactly DATE is sorted in the query direction; every other level,
			// including an unset type, uses LevelResult's default sort.
			if (firstLevelType != null && firstLevelType.equals("DATE")) {
				((LevelResult) lv2Result).sort(isDesc);
			} else {
				((LevelResult) lv2Result).sort();
			}
			for(Object lv3Result : ((LevelResult) lv2Result).getKvMap().values()) {
				if (secondLevelType != null && secondLevelType.equals("DATE")) {
					((LevelResult) lv3Result).sort(isDesc);
				} else {
					((LevelResult) lv3Result).sort();
				}
			}
		}
		
		//步骤5:检验key是否都有数据返回
		boolean isVerifyKeys = level1SubKeyTimeSeriesRequest.isVerifyKeys();
		// Runs after sorting, and throws at the first requested key whose entry has an empty key
		// list or an empty map.
		if(isVerifyKeys && keys!= null && keys.length > 0) {
			Arrays.asList(keys)
			.stream()
			.forEach(key -> {
					LevelResult l = (LevelResult)l1Result.getKvMap().get(key);
					if(l.getKeyList().isEmpty() || l.getKvMap().isEmpty()) {
						throw new CheckException(this, CommonErrorCode.ERROR_CODE_VERIFY_KEY, "该" + key + "无数据返回");
					}
				});
		}
		
		//步骤6:校验字段是否有数据
		String[] verifyFields = level1SubKeyTimeSeriesRequest.getVerifyFields();
		if(verifyFields!=null && verifyFields.length > 0) {
			Arrays.asList(verifyFields)
			.stream()
			.forEach(field -> {
				l1Result.getKeyList().stream().forEach( key -> {
					LevelResult l1 = (LevelResult) l1Result.getKvMap().get(key);
					l1.getKeyList().stream().forEach(o1 -> {
						LevelResult l2 = (LevelResult)l1.getKvMap().get(o1);
						l2.getKeyList().stream().forEach(o2 -> {
							List<Object> o3 = (List)l2.getKvMap().get(o2);
							// Only the first object under each second-level sub-key is checked. It
							// is turned into a Map by a JSON round trip, and a missing, null or
							// NaN Double value for the field throws with the key and both sub-keys
							// in the message.
							Object obj = o3.get(0);
							String jsonObj = JsonUtil.beanToJson(obj);
							Map<String, Object> beanMap = JsonUtil.jsonToBean(jsonObj, Map.class);
							if(beanMap.get(field) == null
									|| ((beanMap.get(field) instanceof Double)
									&& Double.isNaN((Double)beanMap.get(field)))) {
								throw new CheckException(this, CommonErrorCode.ERROR_CODE_VERIFY_FIELD, "该" + field + "数据列为空, " + key +", " + o1 +", " + o2);
							}
						});
					});
				});	
			});
		}
		return l1Result;
	}
}
