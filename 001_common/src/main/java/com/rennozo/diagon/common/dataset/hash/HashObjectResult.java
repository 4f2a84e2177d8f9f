package com.rennozo.diagon.common.dataset.hash;

import com.rennozo.diagon.common.dataset.BaseProcessResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * keyList holds the hash fields in the order they were read; resultMap maps each to its
 * deserialized object, or to null for a requested field the hash lacks.
 */
public class HashObjectResult<T> extends BaseProcessResult {

    private List<String> keyList = new ArrayList<>();

    private Map<String, T> resultMap = new HashMap<>();

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public Map<String, T> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<String, T> resultMap) {
        this.resultMap = resultMap;
    }
}
