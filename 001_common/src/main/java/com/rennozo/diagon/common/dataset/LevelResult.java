/*
 * Holds keyed values with an explicit order: kvMap stores the values, keyList fixes the order, and
 * keySet collects extra keys that sort merges into keyList. The class annotation leaves keySet out
 * of JSON.
 */
package com.rennozo.diagon.common.dataset;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties("keySet")
public class LevelResult<T> {

    /**
     * Ordered list of keys
     */
    private List<String> keyList = new ArrayList<>();
    /**
     * Keys merged into keyList when sorting, ignored by json
     */
    private Set<String> keySet = new HashSet<>();

    /**
     * Map from key to value
     */
    private Map<String, T> kvMap = new HashMap<>();

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public Map<String, T> getKvMap() {
        return kvMap;
    }

    public void setKvMap(Map<String, T> kvMap) {
        this.kvMap = kvMap;
    }

    public Set<String> getKeySet() {
        return keySet;
    }

    public void setKeySet(Set<String> keySet) {
        this.keySet = keySet;
    }

    public String findFirstKey() {
        if(keyList.isEmpty()) {
            return null;
        }
        return keyList.get(0);
    }

    public String findLastKey() {
        if(keyList.isEmpty()) {
            return null;
        }
        return keyList.get(keyList.size() - 1);
    }

    public Iterator<String> findKeyListIterator() {
        return keyList.iterator();
    }

    /**
     * Returns null both for an empty list and when the first key has no entry in kvMap.
     */
    public T findFirstItem() {
        if(keyList.isEmpty()) {
            return null;
        }
        return kvMap.get(this.findFirstKey());
    }

    public T findLastItem() {
        if(keyList.isEmpty()) {
            return null;
        }
        return kvMap.get(this.findLastKey());
    }

    /**
     * # 功能 将keySet加入keyList后排序, isDesc为true时降序, 否则升序
     */
    public void sort(boolean isDesc) {
        // This is the same list as the field, so sorting reorders keyList in place; keySet is not
        // cleared and duplicates are not removed, so a key in both collections, or a second call,
        // leaves repeated entries.
        List<String> keyList = getKeyList();
        keyList.addAll(getKeySet());
        if(isDesc) {
            Collections.sort(keyList, Collections.reverseOrder());
        } else {
            // Natural String order compares character by character, e.g. keyList [b] with keySet
            // {a, c} becomes [a, b, c], and "10" sorts before "9".
            Collections.sort(keyList);
        }
    }

    /**
     * # 功能 将keySet加入keyList后升序排序
     */
    public void sort() {
        sort(false);
    }

}
