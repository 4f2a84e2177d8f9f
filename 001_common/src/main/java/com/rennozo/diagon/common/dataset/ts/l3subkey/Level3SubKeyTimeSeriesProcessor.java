/*
 * Builds a four-level nested grouping of time-series records read from Redis for each requested
 * key. process looks up the data set's configuration and reads the raw entries stored under
 * dataSetName:key. It splits each entry's prefix into subkeys, applies the optional per-level
 * filters, and files the deserialized JSON record under its subkey path in nested LevelResult
 * objects. It then sorts every level, using the request's descending flag for levels typed DATE,
 * and finally runs the optional key and field checks, which throw CheckException on failure.
 */
package com.rennozo.diagon.common.dataset.ts.l3subkey;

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

public class Level3SubKeyTimeSeriesProcessor
    extends BaseProcessor<Level3SubKeyTimeSeriesResult, Level3SubKeyTimeSeriesRequestBuilder, BaseTimeSeriesConfiguration> {

  private static final Logger log = LoggerFactory.getLogger(Level3SubKeyTimeSeriesProcessor.class);

  /**
   * Passed with the configuration's relation map to TimeSeriesUtil.checkSubKeyNum before any data
   * is read.
   */
  private final static int MAX_SUBKEY_NUM = 3;

  public Level3SubKeyTimeSeriesProcessor(RedisService redisService, List<BaseTimeSeriesConfiguration> timeSeriesConfigurationList) {
    super(redisService, timeSeriesConfigurationList);
  }

  @Override
  public Level3SubKeyTimeSeriesRequestBuilder getRequestBuilder() {
    return new Level3SubKeyTimeSeriesRequestBuilder();
  }

  @Override
  public BaseTimeSeriesConfiguration getConfiguration(String dataSetName) {
    // Fails with an input-params CheckException when the data set name was never registered,
    // instead of handing back null from the map.
    if (!configurationMap.containsKey(dataSetName)) {
      throw new CheckException(this, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR, "dataSetName:" + dataSetName + "未注册");
    }
    return configurationMap.get(dataSetName);
  }

  /**
   * Delegates to TimeSeriesUtil, passing this processor's Redis service and configuration map.
   */
  @Override
  public List<String> getAllKeys(String dataSetName) {
    return TimeSeriesUtil.getTimeSeriesAllKeys(dataSetName, redisService, configurationMap);
  }


  @Override
  public Level3SubKeyTimeSeriesResult process(BaseProcessorRequest processorRequest) {
    // The cast requires a Level3SubKeyTimeSeriesRequest; any other BaseProcessorRequest subtype
    // throws ClassCastException here.
    Level3SubKeyTimeSeriesRequest level3SubKeyTimeSeriesRequest = (Level3SubKeyTimeSeriesRequest) processorRequest;
    String dataSetName = level3SubKeyTimeSeriesRequest.getDataSetName();
    BaseTimeSeriesConfiguration configuration = this.getConfiguration(dataSetName);
    // Maps a level type name to the position of the matching subkey within an entry's prefix; used
    // below to reorder the grouping levels.
    Map<String, Integer> relMap = configuration.getKeyNameSubKeyGroupNameRelMap();
    TimeSeriesUtil.checkSubKeyNum(relMap, MAX_SUBKEY_NUM);
    String[] keys = level3SubKeyTimeSeriesRequest.getKeys();
    String beginQueryTime = level3SubKeyTimeSeriesRequest.getBeginQueryTime();
    String endQueryTime = level3SubKeyTimeSeriesRequest.getEndQueryTime();
    boolean isDesc = level3SubKeyTimeSeriesRequest.isDesc();
    RequestCondition l1FilterCondition = level3SubKeyTimeSeriesRequest.getLevel1FilterCondition();
    RequestCondition l2FilterCondition = level3SubKeyTimeSeriesRequest.getLevel2FilterCondition();
    RequestCondition l3FilterCondition = level3SubKeyTimeSeriesRequest.getLevel3FilterCondition();
    RequestCondition l4FilterCondition = level3SubKeyTimeSeriesRequest.getLevel4FilterCondition();
    String level1Type = level3SubKeyTimeSeriesRequest.getLevel1Type();
    String level2Type = level3SubKeyTimeSeriesRequest.getLevel2Type();
    String level3Type = level3SubKeyTimeSeriesRequest.getLevel3Type();
    String level4Type = level3SubKeyTimeSeriesRequest.getLevel4Type();
    Level3SubKeyTimeSeriesResult l1Result = new Level3SubKeyTimeSeriesResult();
    //l1KvMap 存的是第一次分组结果
    Map<String, LevelResult<LevelResult<LevelResult<LevelResult<List<?>>>>>> l1KvMap = l1Result.getKvMap();
    List<String> l1KeyList = l1Result.getKeyList();
    // Every requested key gets a place in the key list and an empty level result before its data
    // is read, so a key with no matching entries still appears in the result; a repeated key is
    // listed twice, but its map entry is replaced by the last one created.
    for (String key : keys) {
      l1KeyList.add(key);
      LevelResult<LevelResult<LevelResult<LevelResult<List<?>>>>> l2Result = new LevelResult<>();
      l1KvMap.put(key, l2Result);
      //resultContentSet存的是同一key的所有原始结果
      String rkey = dataSetName + ":" + key;
      // Raw entries for one key are read from the Redis key dataSetName:key, for example data set
      // sales and key s1 give sales:s1, bounded by the begin and end query times.
      Set<String> resultContentSet = TimeSeriesUtil.getContentSet(beginQueryTime, endQueryTime, isDesc, rkey, redisService);
      for (String content : resultContentSet) {
        // Each entry is a colon-separated subkey prefix, one separator, then a JSON body: for
        // a:b:c:d:{...} the brace is at index 8, the prefix is the first 7 characters a:b:c:d, and
        // the JSON starts at the brace; an entry with no brace makes indexOf return -1 and
        // substring throw.
        int jsonStartIdx = content.indexOf("{");
        String perfix = content.substring(0, jsonStartIdx - 1);
        String json = content.substring(jsonStartIdx);
        // The prefix must split into at least four subkeys; by default level N groups by the Nth
        // subkey.
        List<String> subkeyList = StringUtil.fastSplit(perfix, ':');
        String subKey1 = subkeyList.get(0);
        String subKey2 = subkeyList.get(1);
        String subKey3 = subkeyList.get(2);
        String subKey4 = subkeyList.get(3);
        // Reordering happens only when all four level types are given; each type found in the
        // relation map replaces its level's subkey with the one at the mapped index, so level1Type
        // DATE mapped to 2 groups the first level by the third subkey, while an unmapped type
        // keeps the positional default.
        if (level1Type != null && level2Type != null && level3Type != null && level4Type != null) {
          Integer firstLevelIndex = relMap.get(level1Type);
          if (firstLevelIndex != null) {
            subKey1 = subkeyList.get(firstLevelIndex);
          }
          Integer secondLevelIndex = relMap.get(level2Type);
          if (secondLevelIndex != null) {
            subKey2 = subkeyList.get(secondLevelIndex);
          }
          Integer thirdLevelIndex = relMap.get(level3Type);
          if (thirdLevelIndex != null) {
            subKey3 = subkeyList.get(thirdLevelIndex);
          }
          Integer forthLevelIndex = relMap.get(level4Type);
          if (forthLevelIndex != null) {
            subKey4 = subkeyList.get(forthLevelIndex);
          }
        }
        // An entry is dropped as soon as any non-null level condition's isAccepted returns false for
        // that level's subkey.
        if (null != l1FilterCondition && !l1FilterCondition.isAccepted(subKey1)) {
          continue;
        }
        if (null != l2FilterCondition && !l2FilterCondition.isAccepted(subKey2)) {
          continue;
        }
        if (null != l3FilterCondition && !l3FilterCondition.isAccepted(subKey3)) {
          continue;
        }
        if (null != l4FilterCondition && !l4FilterCondition.isAccepted(subKey4)) {
          continue;
        }
        // Walks or creates the path subKey1, subKey2, subKey3, subKey4, recording each subkey in
        // its level's key set, so entries sharing a prefix end up in the same leaf list.
        LevelResult<LevelResult<LevelResult<List<?>>>> l3Result = null;
        l2Result.getKeySet().add(subKey1);
        Map<String, LevelResult<LevelResult<LevelResult<List<?>>>>> level2KvMap = l2Result.getKvMap();
        if (!level2KvMap.containsKey(subKey1)) {
          l3Result = new LevelResult<>();
          level2KvMap.put(subKey1, l3Result);
        } else {
          l3Result = level2KvMap.get(subKey1);
        }
        LevelResult<LevelResult<List<?>>> l4Result = null;
        l3Result.getKeySet().add(subKey2);
        Map<String, LevelResult<LevelResult<List<?>>>> level3KvMap = l3Result.getKvMap();
        if (!level3KvMap.containsKey(subKey2)) {
          l4Result = new LevelResult<>();
          level3KvMap.put(subKey2, l4Result);
        } else {
          l4Result = level3KvMap.get(subKey2);
        }
        LevelResult<List<?>> l5Result = null;
        l4Result.getKeySet().add(subKey3);
        Map<String, LevelResult<List<?>>> level4KvMap = l4Result.getKvMap();
        if (!level4KvMap.containsKey(subKey3)) {
          l5Result = new LevelResult<>();
          level4KvMap.put(subKey3, l5Result);
        } else {
          l5Result = level4KvMap.get(subKey3);
        }
        l5Result.getKeySet().add(subKey4);
        Map<String, List<?>> l5KvMap = l5Result.getKvMap();
        // A leaf list is created only just before a record is added to it, so every leaf list
        // holds at least one record, which the field check below relies on.
        List contentList = null;
        if (!l5KvMap.containsKey(subKey4)) {
          contentList = new ArrayList<>();
          l5KvMap.put(subKey4, contentList);
        } else {
          contentList = l5KvMap.get(subKey4);
        }
        // The configuration turns the JSON body into a record; records are appended in the order
        // the content set yields them.
        contentList.add(configuration.deserialJson(json));
      }
    }
    //逐级排序
    for (Object lv2Result : l1Result.getKvMap().values()) {
      // Levels typed DATE are sorted with the request's descending flag; all other levels,
      // including every level when the types are null, use the no-argument sort.
      if (level1Type != null && level1Type.equals("DATE")) {
        ((LevelResult) lv2Result).sort(isDesc);
      } else {
        ((LevelResult) lv2Result).sort();
      }
      for (Object lv3Result : ((LevelResult) lv2Result).getKvMap().values()) {
        if (level2Type != null && level2Type.equals("DATE")) {
          ((LevelResult) lv3Result).sort(isDesc);
        } else {
          ((LevelResult) lv3Result).sort();
        }
        for (Object lv4Result : ((LevelResult) lv3Result).getKvMap().values()) {
          if (level3Type != null && level3Type.equals("DATE")) {
            ((LevelResult) lv4Result).sort(isDesc);
          } else {
            ((LevelResult) lv4Result).sort();
          }
          for (Object lv5Result : ((LevelResult) lv4Result).getKvMap().values()) {
            if (level4Type != null && level4Type.equals("DATE")) {
              ((LevelResult) lv5Result).sort(isDesc);
            } else {
              ((LevelResult) lv5Result).sort();
            }
          }
        }
      }
    }
    // Key check: each requested key's level result must have a non-empty key list and map,
    // otherwise a CheckException names the key; the return inside the lambda only moves on to the
    // next key.
    boolean isVerifyKeys = level3SubKeyTimeSeriesRequest.isVerifyKeys();
    if (isVerifyKeys && keys != null && keys.length > 0) {
      Arrays.asList(keys).stream().forEach(key -> {
        LevelResult l = (LevelResult) l1Result.getKvMap().get(key);
        if (!l.getKeyList().isEmpty() && !l.getKvMap().isEmpty()) {
          return;
        }
        throw new CheckException(this, CommonErrorCode.ERROR_CODE_VERIFY_KEY, "该" + key + "无数据返回");
      });
    }
    // Field check: for every field and every full subkey path, the first record of the leaf list
    // is converted to JSON and back into a Map, and a null value or a NaN Double for the field
    // throws a CheckException naming the field and the path, which ends the whole check.
    String[] verifyFields = level3SubKeyTimeSeriesRequest.getVerifyFields();
    if (verifyFields != null && verifyFields.length > 0) {
      Arrays.asList(verifyFields).stream().forEach(field -> {
        l1Result.getKeyList().stream().forEach(key -> {
          LevelResult l1 = (LevelResult) l1Result.getKvMap().get(key);
          l1.getKeyList().stream().forEach(o1 -> {
                LevelResult l2 = (LevelResult) l1.getKvMap().get(o1);
                l2.getKeyList().stream().forEach(o2 -> {
                      LevelResult l3 = (LevelResult) l2.getKvMap().get(o2);
                      l3.getKeyList().stream().forEach(o3 -> {
                        LevelResult l4 = (LevelResult) l3.getKvMap().get(o3);
                        l4.getKeyList().stream().forEach(o4 -> {
                          // At this depth the map values are the leaf record lists filled during
                          // grouping.
                          List<Object> l5 = (List<Object>) l4.getKvMap().get(o4);
                          Object obj = l5.get(0);
                          String jsonObj = JsonUtil.beanToJson(obj);
                          Map<String, Object> beanMap = JsonUtil.jsonToBean(jsonObj, Map.class);
                          if (beanMap.get(field) == null || ((beanMap.get(field) instanceof Double) && ((Double) beanMap.get(field)).isNaN())) {
                            throw new CheckException(this, CommonErrorCode.ERROR_CODE_VERIFY_FIELD, "该" + field + "数据列为空, " + key + ", " + o1 + ", " + o2 + ", " + o3 + ", " + o4);
                          }
                        });
                      });

                    }
                );

              }
          );
        });

      });

    }
    // The returned result keeps the keys in request order, with the nested levels as left by the
    // sort pass.
    return l1Result;
  }
}
