package com.rennozo.diagon.common.dataset.version;

import com.rennozo.diagon.common.dataset.BaseProcessResult;
import com.rennozo.diagon.common.dataset.LevelResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * kvMap nests requested key, then date, then that date's versions. keyList keeps the requested keys in request order.
 */
public class VersionResult<T> extends BaseProcessResult {

    private List<String> keyList = new ArrayList<>();

    private Map<String, LevelResult<List<T>>> kvMap = new HashMap<>();

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public Map<String, LevelResult<List<T>>> getKvMap() {
        return kvMap;
    }

    public void setKvMap(Map<String, LevelResult<List<T>>> kvMap) {
        this.kvMap = kvMap;
    }
}
