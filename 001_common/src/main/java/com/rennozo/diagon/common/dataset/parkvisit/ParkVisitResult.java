package com.rennozo.diagon.common.dataset.parkvisit;

import com.rennozo.diagon.common.dataset.BaseProcessResult;
import com.rennozo.diagon.common.dataset.LevelResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * kvMap nests key then date, or date then key, down to the values present; keyList holds the
 * outer keys sorted.
 */
public class ParkVisitResult extends BaseProcessResult {

    private List<String> keyList = new ArrayList<>();

    private Map<String, LevelResult<List<?>>> kvMap = new HashMap<>();

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public Map<String, LevelResult<List<?>>> getKvMap() {
        return kvMap;
    }

    public void setKvMap(Map<String, LevelResult<List<?>>> kvMap) {
        this.kvMap = kvMap;
    }
}
