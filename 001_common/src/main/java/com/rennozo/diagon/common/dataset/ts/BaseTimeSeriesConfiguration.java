/*
 * Defines the contract for one time-series data set. A subclass turns one stored JSON string into
 * an object and names the ':'-separated sub-keys of its members. The base class turns that schema
 * into a lookup from sub-key name to position, which the processor uses to pick sub-keys out of
 * each member.
 */
package com.rennozo.diagon.common.dataset.ts;

import com.rennozo.diagon.common.dataset.BaseConfiguration;
import com.rennozo.diagon.common.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 时间序列数据配置基类,每个时间序列数据配置类继承该类
 * 
 * @param <T>  时间序列json反序列化成指定类型的对象
 */
public abstract class BaseTimeSeriesConfiguration<T> extends BaseConfiguration {
	/**
	 * 单条数据json反序列化成对象
	 * @param json 待反序列化json字符串
	 * @return 反序列化后的对象
	 */
	public abstract T deserialJson(String json);
	
	/**
	 * 获取设置数据集的rkey schema,格式:子key1:子key2...子keyN
	 * 
	 * 例如:DATE:COMMUNITY_CODE,表示有2个子key,第1个子key是DATE,第2个子key是COMMUNITY_CODE
	 * 		DATE:COMMUNITY_CODE:DEVICE_ID表示有3个子key,第1个子key是DATE,第2个子key是COMMUNITY_CODE,第3个子key是DEVICE_ID
	 * 		ALARM_DATE:MODEL_ID:ALARM_RANK表示有3个子key,第1个子key是ALARM_DATE,第2个子key是MODEL_ID,第3个子key是ALARM_RANK
	 * @return 数据集的rkey子key schema
	 */
	public abstract String setDataSetRKeySchema();
	
	/**
	 * 获取 子key名和其所处在schema的索引位置的映射
	 * 
	 * @return 映射
	 */
	public Map<String,Integer> getKeyNameSubKeyGroupNameRelMap(){
		Map<String,Integer> relMap = new HashMap<>(16);
		String schema = setDataSetRKeySchema();
		List<String> subKeyList = StringUtil.fastSplit(schema, ':');
		for(int i=0;i<subKeyList.size();i++) {
			// A name repeated in the schema keeps its last index, so the map can hold fewer
			// entries than the schema has parts. For DATE:COMMUNITY_CODE the map is DATE=0,
			// COMMUNITY_CODE=1.
			relMap.put(subKeyList.get(i), i);
		}
		
		return relMap;
	}
}
