/*
 * Holds the processor's output: keyList records the requested keys in request order, and kvMap
 * maps each key to three nested LevelResult levels, one per subkey, whose innermost values are
 * lists of entries deserialized by the dataset configuration.
 */
package com.rennozo.diagon.common.dataset.ts.l2subkey;

import com.rennozo.diagon.common.dataset.BaseProcessResult;
import com.rennozo.diagon.common.dataset.LevelResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Level2SubKeyTimeSeriesResult<T> extends BaseProcessResult {

    private List<String> keyList = new ArrayList<>();

    private Map<String, LevelResult<LevelResult<LevelResult<List<T>>>>> kvMap = new HashMap<>();

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public Map<String, LevelResult<LevelResult<LevelResult<List<T>>>>> getKvMap() {
        return kvMap;
    }

    public void setKvMap(Map<String, LevelResult<LevelResult<LevelResult<List<T>>>>> kvMap) {
        this.kvMap = kvMap;
    }
}
