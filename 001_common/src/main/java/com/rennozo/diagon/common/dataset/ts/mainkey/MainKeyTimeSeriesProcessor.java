/*
 * Reads a dataset's time-series records from Redis and groups them by main key, then by the date
 * found in each stored member. process resolves the configuration and queries every key when the
 * request names none. It fetches each key's members in the query window through TimeSeriesUtil,
 * deserializes their JSON with the configuration and sorts each key's dates. It may then drop keys
 * without dates, and finally runs the key and field checks, either of which throws CheckException.
 * Configurations are looked up by dataset name in the inherited configurationMap.
 */
package com.rennozo.diagon.common.dataset.ts.mainkey;

import com.rennozo.diagon.common.cache.RedisService;
import com.rennozo.diagon.common.dataset.BaseProcessor;
import com.rennozo.diagon.common.dataset.BaseProcessorRequest;
import com.rennozo.diagon.common.dataset.LevelResult;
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

/*
    {
       "日期1":[
        {},
        {},
        | 有序 (升序 or 降序)
        ...
       ],
       "日期2":[
       ]
    }
 */

public class MainKeyTimeSeriesProcessor extends BaseProcessor<MainKeyTimeSeriesResult, MainKeyTimeSeriesRequestBuilder, BaseTimeSeriesConfiguration> {


    private static final Logger log = LoggerFactory.getLogger(MainKeyTimeSeriesProcessor.class);

    public MainKeyTimeSeriesProcessor(RedisService redisService, List<BaseTimeSeriesConfiguration> timeSeriesConfigurationList) {
        super(redisService, timeSeriesConfigurationList);
    }

    @Override
    public MainKeyTimeSeriesRequestBuilder getRequestBuilder() {
        // Each call returns a new builder holding a single request, so every query needs its own
        // builder.
        return new MainKeyTimeSeriesRequestBuilder();
    }


    @Override
    public BaseTimeSeriesConfiguration getConfiguration(String dataSetName) {
        checkDataSetNameIsRegistered(dataSetName);
        return configurationMap.get(dataSetName);
    }

    @Override
    public List<String> getAllKeys(String dataSetName) {
        // Key discovery goes to TimeSeriesUtil with the shared redisService and configurationMap;
        // process relies on it when no keys are given.
        return TimeSeriesUtil.getTimeSeriesAllKeys(dataSetName, redisService, configurationMap);
    }

    @Override
    public MainKeyTimeSeriesResult process(BaseProcessorRequest processorRequest) {
        MainKeyTimeSeriesRequest mainKeyTimeSeriesRequest = (MainKeyTimeSeriesRequest) processorRequest;
        String dataSetName = mainKeyTimeSeriesRequest.getDataSetName();
        BaseTimeSeriesConfiguration configuration = getConfiguration(dataSetName);
        String[] keys = mainKeyTimeSeriesRequest.getKeys();
        boolean needDelEmptyValueKey = mainKeyTimeSeriesRequest.isNeedDelEmptyValueKey();
        // With no keys, every key of the dataset is queried and empty-key removal is switched on
        // regardless of the request's needDelEmptyValueKey.
        if (null == keys) {
            List<String> allKeys = getAllKeys(dataSetName);
            keys = allKeys.toArray(new String[allKeys.size()]);
            needDelEmptyValueKey = true;
        }
        String beginQueryTime = mainKeyTimeSeriesRequest.getBeginQueryTime();
        String endQueryTime = mainKeyTimeSeriesRequest.getEndQueryTime();
        boolean isDesc = mainKeyTimeSeriesRequest.isDesc();
        MainKeyTimeSeriesResult l1Result = new MainKeyTimeSeriesResult<>();
        Map<String, LevelResult<List<?>>> l1KvMap = l1Result.getKvMap();
        List<String> l1KeyList = l1Result.getKeyList();

        // The key enters the result before its data is read, so a key with nothing in the window
        // still has an empty entry unless removal runs.
        for (String key : keys) {
            l1KeyList.add(key);
            LevelResult<List<?>> l2Result = new LevelResult<List<?>>();
            l1KvMap.put(key, l2Result);
            // The Redis key is the dataset name and main key joined by ':', for example "ds:K1".
            String rkey = dataSetName + ":" + key;
            Set<String> resultContentSet = TimeSeriesUtil.getContentSet(beginQueryTime, endQueryTime, isDesc, rkey, redisService);
            for (String content : resultContentSet) {
                // Each member is a ':'-separated prefix, one separator character, then JSON from
                // the first '{'; the '{' must sit at index 1 or later or substring throws. For
                // "K1:20170206:{...}" the brace is at 12, the prefix is "K1:20170206" and the date
                // is its last segment, "20170206".
                int jsonStartIdx = content.indexOf("{");
                String perfix = content.substring(0, jsonStartIdx - 1);
                String json = content.substring(jsonStartIdx);
                List<String> subkeyList = StringUtil.fastSplit(perfix, ':');
                String date = subkeyList.get(subkeyList.size() - 1);
                l2Result.getKeySet().add(date);
                Map<String, List<?>> l2KvMap = l2Result.getKvMap();
                List contentList = null;
                if (!l2KvMap.containsKey(date)) {
                    contentList = new ArrayList<>();
                    l2KvMap.put(date, contentList);
                } else {
                    contentList = l2KvMap.get(date);
                }
                contentList.add(configuration.deserialJson(json));
            }
            // LevelResult.sort gets the requested direction once all of this key's members are
            // grouped.
            l2Result.sort(isDesc);
        }

        // Empty keys are collected in the loop and removed after it, so l1KvMap is not changed
        // while its entrySet is iterated; keyList and kvMap lose the same keys.
        if (needDelEmptyValueKey) {
            List<String> needDelKeyList = new ArrayList<>();
            for (Map.Entry<String, LevelResult<List<?>>> entry : l1KvMap.entrySet()) {
                String key = entry.getKey();
                LevelResult<List<?>> levelResult = entry.getValue();
                if (levelResult.getKvMap().isEmpty()) {
                    needDelKeyList.add(key);
                }
            }
            if (!needDelKeyList.isEmpty()) {
                l1KeyList.removeAll(needDelKeyList);
                for (String key : needDelKeyList) {
                    l1KvMap.remove(key);
                }
            }
        }

        /**
         * 校验 keys 是否符合要求，遍历到第一级结果的 keyList 和 kvMap 结果为空，不符合则抛异常
         */
        boolean isVerifyKeys = mainKeyTimeSeriesRequest.isVerifyKeys();
        // The request's keys are walked, not the result's, so when removal ran, a key that had no
        // data is absent from kvMap and fails the null test.
        if (isVerifyKeys && keys != null && keys.length > 0) {
            Arrays.asList(keys).stream().forEach(key -> {
                LevelResult levelResult = (LevelResult) l1Result.getKvMap().get(key);
                if (levelResult == null || levelResult.getKeyList().isEmpty() || levelResult.getKvMap().isEmpty()) {
                    throw new CheckException(this, CommonErrorCode.ERROR_CODE_VERIFY_KEY, "该" + key + "无数据返回");
                }
            });
        }

        /**
         * 校验响应结果中 key 里的数据是否符合要求，遍历到第二级结果的 kvMap 里每个日期的第一条数据，判断 verifyFields 里的属性是否为空或为 NaN，若是则抛异常
         */
        String[] verifyFields = mainKeyTimeSeriesRequest.getVerifyFields();
        // Only the first record of each date is checked, after a JSON round trip turns it into a
        // Map readable by field name. An absent, null or Double NaN value aborts the whole call,
        // naming the field and key; only keys left after removal are checked.
        if (verifyFields != null && verifyFields.length > 0) {
            Arrays.asList(verifyFields).stream().forEach(field -> {
                l1Result.getKeyList().stream().forEach(key -> {
                    LevelResult levelResult = (LevelResult) l1Result.getKvMap().get(key);
                    levelResult.getKeyList().stream().forEach(date -> {
                        List<Object> contents = (List<Object>) levelResult.getKvMap().get(date);
                        Object obj = contents.get(0);
                        String jsonObj = JsonUtil.beanToJson(obj);
                        Map<String, Object> beanMap = JsonUtil.jsonToBean(jsonObj, Map.class);
                        if (beanMap.get(field) == null || (beanMap.get(field) instanceof Double && Double.isNaN((double) beanMap.get(field)))) {
                            throw new CheckException(this, CommonErrorCode.ERROR_CODE_VERIFY_FIELD, "该" + field + "数据列为空, " + key);
                        }
                    });

                });
            });
        }


        return l1Result;
    }


}
