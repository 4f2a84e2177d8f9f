/*
 * Wraps a mutable name-to-value map. setParam replaces an existing name, and getParamMap hands out
 * the map itself.
 */
package com.rennozo.diagon.common.simmapreduce.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A map-reduce request: its parameters by name.
 */
public class Request {

    private Map<String, Object> paramMap = new HashMap<>();

    public Object getParam(String key) {
        return paramMap.get(key);
    }

    public void setParam(String key, Object value) {
        paramMap.put(key, value);
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * True only when no name was ever set; a name set to null still counts.
     */
    public boolean isNoParam() {
        return paramMap.isEmpty();
    }
}
