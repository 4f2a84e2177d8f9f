/*
 * Holds the top level of the grouped output: the requested keys in request order and, for each
 * key, a four-deep chain of LevelResult maps ending in lists of deserialized records. The
 * processor fills both collections in place through the getters.
 */
package com.rennozo.diagon.common.dataset.ts.l3subkey;

import com.rennozo.diagon.common.dataset.BaseProcessResult;
import com.rennozo.diagon.common.dataset.LevelResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Level3SubKeyTimeSeriesResult<T> extends BaseProcessResult {

  private List<String> keyList = new ArrayList<>();
  private Map<String, LevelResult<LevelResult<LevelResult<LevelResult<List<T>>>>>> kvMap = new HashMap<>();

  public List<String> getKeyList() {
    return keyList;
  }

  public void setKeyList(List<String> keyList) {
    this.keyList = keyList;
  }

  public Map<String, LevelResult<LevelResult<LevelResult<LevelResult<List<T>>>>>> getKvMap() {
    return kvMap;
  }

  public void setKvMap(Map<String, LevelResult<LevelResult<LevelResult<LevelResult<List<T>>>>>> kvMap) {
    this.kvMap = kvMap;
  }
}
