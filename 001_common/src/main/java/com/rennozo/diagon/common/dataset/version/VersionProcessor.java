/*
 * Reads versioned records of a dataset from Redis, where each sorted-set member carries a
 * "start:end" interval ahead of its JSON, and groups them per main key by date. process resolves
 * the configuration and the real key prefix, which is stored in Redis under the dataset name. With
 * no dates requested it lists every version under its start or end date; otherwise, for each
 * requested date, it gathers the versions whose interval covers it. Each record is deserialized
 * through the dataset's BaseVersionConfiguration.
 */
package com.rennozo.diagon.common.dataset.version;

import com.rennozo.diagon.common.cache.RedisService;
import com.rennozo.diagon.common.dataset.BaseProcessor;
import com.rennozo.diagon.common.dataset.BaseProcessorRequest;
import com.rennozo.diagon.common.dataset.LevelResult;
import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;
import com.rennozo.diagon.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/*
    {
         "key1":[
         | 时间间隔序列已经升序排列
         ]
         "key2":[
         ]
    }
 */
public class VersionProcessor extends BaseProcessor<VersionResult, VersionReqBuilder, BaseVersionConfiguration> {


    public VersionProcessor(RedisService redisService, List<BaseVersionConfiguration> configurationList) {
        super(redisService, configurationList);
    }

    @Override
    public BaseVersionConfiguration getConfiguration(String dataSetName) {
        checkDataSetNameIsRegistered(dataSetName);
        return configurationMap.get(dataSetName);
    }


    @Override
    public VersionReqBuilder getRequestBuilder() {
        return new VersionReqBuilder();
    }

    @Override
    public List<String> getAllKeys(String dataSetName) {
        // Keeps only the part after the last ':' of each key the base class returns;
        // "prefix:sub:K1" becomes "K1", and a key without ':' is kept whole.
        List<String> rawAllKeys = super.getAllKeys(dataSetName);
        List<String> trimAllKeys = new ArrayList<>();
        for (String rawKey : rawAllKeys) {
            String trimKey = rawKey.substring(rawKey.lastIndexOf(':') + 1);
            trimAllKeys.add(trimKey);
        }
        return trimAllKeys;
    }


    @Override
    public VersionResult process(BaseProcessorRequest processorRequest) {
        VersionResult versionResult = new VersionResult<>();
        VersionRequest versionRequest = (VersionRequest) processorRequest;

        String dataSetName = versionRequest.getDataSetName();
        BaseVersionConfiguration configuration = getConfiguration(dataSetName);
        String[] keys = versionRequest.getKeys();
        List<String> dateList = versionRequest.getDateList();
        boolean isUseEndDate = versionRequest.isUseEndDate();
        // The dataset name is itself a Redis key whose value prefixes all of its per-key sorted
        // sets; a blank or null value aborts with CheckException.
        String realDataSetRKeyPerfix = redisService.get(dataSetName);
        if (StringUtils.isBlank(realDataSetRKeyPerfix)) {
            throw new CheckException(this, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR, "根据dataSetName" + dataSetName + "没有找到rk前缀");
        }

        // An empty date list selects the full listing; the list defaults to empty in
        // VersionRequest but must not be null. Both paths iterate keys directly, with no fallback
        // to all keys, so the request must set them.
        if (dateList.isEmpty()) {
            getAllVersion(versionResult, configuration, keys, realDataSetRKeyPerfix, isUseEndDate);
        } else {
            getSpecialVersion(versionResult, configuration, keys, dateList, realDataSetRKeyPerfix);
        }

        return versionResult;
    }

    private void getSpecialVersion(VersionResult versionResult, BaseVersionConfiguration configuration, String[] keys, List<String> dateList, String realDataSetRKeyPerfix) {
        // Dates are sorted ascending once, so each key's dates are added in that order.
        List<Number> dateNumberList = getSortedDateNumberList(dateList);
        Map<String, LevelResult<List<?>>> l1KvMap = versionResult.getKvMap();
        List<String> l1KeyList = versionResult.getKeyList();
        for (String key : keys) {
            l1KeyList.add(key);
            LevelResult<List<?>> l2Result = new LevelResult<>();
            l1KvMap.put(key, l2Result);
            String rkey = getRkey(realDataSetRKeyPerfix, key);
            // zrange 0..-1 fetches the whole sorted set, and every member is rescanned for each
            // requested date, so one member can appear under several dates.
            Set<String> resultContentSet = redisService.zrange(rkey, 0, -1);
            for (Number dateNumber : dateNumberList) {
                Integer dateInt = dateNumber.intValue();
                for (String content : resultContentSet) {
                    int jsonStartIdx = content.indexOf("{");
                    String perfix = content.substring(0, jsonStartIdx - 1);
                    String json = content.substring(jsonStartIdx);
                    List<String> subkeyList = StringUtil.fastSplit(perfix, ':');
                    // The first two prefix segments must parse as integers: the inclusive start
                    // and exclusive end of the version's interval. For member
                    // "20170101:20170301:{...}", date 20170206 matches, and 20170301 does not
                    // because the end is excluded.
                    Integer startDateInt = Integer.parseInt(subkeyList.get(0));
                    Integer endDateInt = Integer.parseInt(subkeyList.get(1));
                    if (startDateInt > dateInt || dateInt >= endDateInt) {
                        continue;
                    }
                    // The key is rebuilt from the int value, so an input of "20170206.0" is stored
                    // under "20170206".
                    String dateStr = String.valueOf(dateInt);
                    l2Result.getKeySet().add(dateStr);
                    Map<String, List<?>> l2KvMap = l2Result.getKvMap();
                    List contentList = null;
                    if (!l2KvMap.containsKey(dateStr)) {
                        contentList = new ArrayList<>();
                        l2KvMap.put(dateStr, contentList);
                    } else {
                        contentList = l2KvMap.get(dateStr);
                    }
                    contentList.add(configuration.deserialJson(json));
                }
            }
            l2Result.sort(false);

        }


    }

    /**
     * Same prefix-plus-key form that getAllVersion builds inline.
     */
    private String getRkey(String realDataSetRKeyPerfix, String key) {
        return realDataSetRKeyPerfix + ":" + key;
    }

    /**
     * Dates are parsed as double, which accepts "20170206" or "20170206.0", and compared by their
     * truncated int value; a non-numeric string throws NumberFormatException.
     */
    private List<Number> getSortedDateNumberList(List<String> dateList) {
        List<Number> dateNumberList = new ArrayList<>();
        for (String dateStr : dateList) {
            dateNumberList.add(Double.parseDouble(dateStr));
        }
        Collections.sort(dateNumberList, new Comparator<Number>() {
            @Override
            public int compare(Number o1, Number o2) {
                return Integer.compare(o1.intValue(), o2.intValue());
            }
        });
        return dateNumberList;
    }

    private void getAllVersion(VersionResult versionResult, BaseVersionConfiguration configuration, String[] keys, String realDataSetRKeyPerfix, boolean isUseEndDate) {
        Map<String, LevelResult<List<?>>> l1KvMap = versionResult.getKvMap();
        List<String> l1KeyList = versionResult.getKeyList();
        for (String key : keys) {
            l1KeyList.add(key);
            LevelResult<List<?>> l2Result = new LevelResult<>();
            l1KvMap.put(key, l2Result);
            String rkey = realDataSetRKeyPerfix + ":" + key;
            Set<String> resultContentSet = redisService.zrange(rkey, 0, -1);
            for (String content : resultContentSet) {
                int jsonStartIdx = content.indexOf("{");
                String perfix = content.substring(0, jsonStartIdx - 1);
                String json = content.substring(jsonStartIdx);
                List<String> subkeyList = StringUtil.fastSplit(perfix, ':');
                // Segments stay unparsed strings here. "20170101:20170301:{...}" goes under
                // "20170301" when the end date is used and under "20170101" otherwise.
                String startDate = subkeyList.get(0);
                String endDate = subkeyList.get(1);
                String targetSplitDate = null;
                if (isUseEndDate) {
                    targetSplitDate = endDate;
                } else {
                    targetSplitDate = startDate;
                }
                l2Result.getKeySet().add(targetSplitDate);
                Map<String, List<?>> l2KvMap = l2Result.getKvMap();
                List contentList = null;
                if (!l2KvMap.containsKey(targetSplitDate)) {
                    contentList = new ArrayList<>();
                    l2KvMap.put(targetSplitDate, contentList);
                } else {
                    contentList = l2KvMap.get(targetSplitDate);
                }
                contentList.add(configuration.deserialJson(json));
            }
            l2Result.sort(false);
        }

    }


}
