/*
 * Result of a first-level sub-key query: requested keys in request order, each mapped to two
 * nested LevelResult levels that end in lists of deserialized objects.
 */
package com.rennozo.diagon.common.dataset.ts.l1subkey;

import com.rennozo.diagon.common.dataset.BaseProcessResult;
import com.rennozo.diagon.common.dataset.LevelResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Level1SubKeyTimeSeriesResult<T> extends BaseProcessResult{
	
	/**
	 * Filled in request order by the processor, including repeats, and walked by its field check.
	 */
	private List<String> keyList = new ArrayList<>();
	
	//结果
	private Map<String, LevelResult<LevelResult<List<T>>>> kvMap = new HashMap<>();

	public List<String> getKeyList() {
		return keyList;
	}

	public void setKeyList(List<String> keyList) {
		this.keyList = keyList;
	}

	public Map<String, LevelResult<LevelResult<List<T>>>> getKvMap() {
		return kvMap;
	}

	public void setKvMap(Map<String, LevelResult<LevelResult<List<T>>>> kvMap) {
		this.kvMap = kvMap;
	}
	
}
