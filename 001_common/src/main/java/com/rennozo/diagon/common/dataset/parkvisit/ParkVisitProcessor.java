/*
 * Rebuilds, for each requested key, which values were present on each calendar date by replaying
 * enter and exit events read from two Redis sorted sets. process reads both sets up to the last
 * calendar date. playback merges the two sets in date order into a TreeMap that holds a snapshot
 * at each date where membership changed. Each calendar date then takes its own snapshot or the
 * nearest earlier one. The snapshots become beans through the dataset's configuration and are
 * grouped as date, key, beans or as key, date, beans. getAllKeys lists the distinct keys found in
 * a dataset's key set.
 */
package com.rennozo.diagon.common.dataset.parkvisit;

import com.rennozo.diagon.common.cache.RedisService;
import com.rennozo.diagon.common.dataset.BaseConfiguration;
import com.rennozo.diagon.common.dataset.BaseProcessor;
import com.rennozo.diagon.common.dataset.BaseProcessorRequest;
import com.rennozo.diagon.common.dataset.LevelResult;
import com.rennozo.diagon.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 回溯法 设计：
 *  1> 对于循环查询: 略
 *  2> 对于历史数据:
 *      先得到所有的keys 然后对每个key查出所有的enterSet和exitSet(包括第1个entry和第N个entry) ，
 *      tradeCalendarList的格式
 *      [20170603, 20170606, 20170607, 20170608, 20170609]
 *
 *      综合所有的enterSet和exitSet遍历整个数据，并存出每次存在变动的dateInt上的snapShotSet，最后的存储结构是
 *      TreeMap<Integer,Set<String>>.然后根据tradeCalendarList对TreeMap进行过滤得到最终的结果
 *
 *      各个关键Set的数据结构
 *          enterSet    [10:20170603,36,20170609,0:20170606]
 *          exitSet     [7:20170607,16:20170604,17:20170612,20:20170603]
 *          snapShotSet     [10,36,0]
 */
public class ParkVisitProcessor extends BaseProcessor<ParkVisitResult, ParkVisitReqBuilder,BaseParkVisitConfiguration> {

    private static final Logger log = LoggerFactory.getLogger(ParkVisitProcessor.class);

    //对于每一个key，其由enter和exit串联成一个用于存入redis的key
    private static final String ENTER_POSTFIX = "ENTER";

    /**
     * Appended to dataSetName:key to name the two sorted sets of one key, e.g. ds:600000:ENTER and
     * ds:600000:EXIT.
     */
    private static final String EXIT_POSTFIX = "EXIT";

    //按分数查询redis时的起始日期
    private static final String DEFAULT_START_TIME = "19901231";


    public ParkVisitProcessor(RedisService redisService, List<BaseParkVisitConfiguration> configurationList) {
        super(redisService, configurationList);
    }


    @Override
    public BaseParkVisitConfiguration getConfiguration(String dataSetName) {
        checkDataSetNameIsRegistered(dataSetName);
        return configurationMap.get(dataSetName);
    }

    @Override
    public ParkVisitReqBuilder getRequestBuilder() {
        // Each call gives a new builder, because a builder holds and mutates its own request.
        return new ParkVisitReqBuilder();
    }

    /**
     * 只支持方法里面定义的规则的Key
     * @param dataSetName
     * @return 非null
     */
    @Override
    public List<String> getAllKeys(String dataSetName) {

        List<String> allKeyList = new ArrayList<>();
        Set<String> allKeySet = new HashSet<>();

        // An unknown dataset name gives an empty list and does not go through the registration
        // check used by getConfiguration.
        BaseConfiguration configuration = configurationMap.get(dataSetName);
        if (configuration == null) {
            return allKeyList;
        }
        // The key is the second-to-last ':' part of each member, so a member ds:600000:ENTER gives
        // 600000 and the ENTER and EXIT names of one key merge in the set. Each member needs at
        // least two parts.
        Set<String> allKeys = redisService.smembers(configuration.getDataSetKeys());
        for (String key : allKeys) {
            List<String> itemList = StringUtil.fastSplit(key,':');
            allKeySet.add(itemList.get(itemList.size() - 2));
        }

        allKeyList.addAll(allKeySet);
        // Sorted as strings so callers get a stable order.
        Collections.sort(allKeyList);
        return allKeyList;
    }

    @Override
    public ParkVisitResult process(BaseProcessorRequest processorRequest) {

        ParkVisitResult parkVisitResult = new ParkVisitResult();

        // The cast expects a request built by ParkVisitReqBuilder.
        ParkVisitRequest parkVisitRequest = (ParkVisitRequest) processorRequest;
        String dataSetName = parkVisitRequest.getDataSetName();
        BaseParkVisitConfiguration configuration = getConfiguration(dataSetName);

        //key -> map<int,value>
        String[] keys = parkVisitRequest.getKeys();
        boolean setDateInOuterLayer = parkVisitRequest.getDateInOuterLayer();
        List<String> tradeCalendarList = parkVisitRequest.getTradeCalendarList();
        // An empty calendar returns an empty result before any Redis access.
        if (tradeCalendarList.size() == 0) {
            return parkVisitResult;
        }

        List<Integer> tradeCalendarIntList = new ArrayList<>();
        for (String calendar : tradeCalendarList) {
            tradeCalendarIntList.add(Integer.parseInt(calendar));
        }

        // The last calendar date is the upper bound of both range reads, so the list must be
        // ascending. Events dated after it are never read.
        String endQueryTime = tradeCalendarList.get(tradeCalendarList.size() - 1);

        /** key -----> 快照（只保留必要日期的快照） */
        Map<String, Map<Integer,Set<String>>> allSnapShotMap = new HashMap<>(16);

        for (String key : keys) {

            /** 快照（只保留必要日期的快照） */
            TreeMap<Integer,Set<String>> snapShotFilterMap = new TreeMap<>();
            // Added before it is filled. A key repeated in the request replaces its earlier entry,
            // so it appears once in the result.
            allSnapShotMap.put(key,snapShotFilterMap);

            String enterRkey = dataSetName + ":" + key + ":" + ENTER_POSTFIX;
            String exitRkey = dataSetName + ":" + key + ":" + EXIT_POSTFIX;

            // Scores are dates: members dated from 19901231 through the last calendar date, read
            // in ascending score order, which playback depends on.
            Set<String> enterSet = redisService.zrangeByScore(enterRkey,Double.valueOf(DEFAULT_START_TIME),Double.valueOf(endQueryTime));
            Set<String> exitSet = redisService.zrangeByScore(exitRkey,Double.valueOf(DEFAULT_START_TIME),Double.valueOf(endQueryTime));

            Iterator<String> enterIterator = enterSet.iterator();
            Iterator<String> exitIterator = exitSet.iterator();

            Set<String> valueSet = new HashSet<>();
            TreeMap<Integer,Set<String>> snapShotMap = new TreeMap<>();
            // playback stores a copy of valueSet at each date where membership changed and leaves
            // valueSet holding the state after the last event, which becomes the end-date snapshot
            // below.
            playback(enterIterator,exitIterator,snapShotMap, valueSet);
            //回放完最后时期空，补一个快照
            snapShotMap.put(Integer.parseInt(endQueryTime),valueSet);


            /** 快照过滤得到本次用户所需要的快照 */
            for (int i = 0; i < tradeCalendarIntList.size(); i++) {
                Integer dateInt = tradeCalendarIntList.get(i);

                // A calendar date with no snapshot of its own takes the nearest earlier one. With
                // snapshots at 20170604 and 20170606, 20170605 gets the 20170604 set, and 20170603
                // gets an empty set because nothing is earlier. The write-back shares that same
                // Set instance.
                if (!snapShotMap.containsKey(dateInt)) {
                    Map.Entry<Integer,Set<String>> previousDateEntry = snapShotMap.lowerEntry(dateInt);
                    if (null != previousDateEntry) {
                        snapShotMap.put(dateInt,previousDateEntry.getValue());
                    } else {
                        snapShotMap.put(dateInt,new HashSet<String>());
                    }
                }
                // Only calendar dates reach the filtered map, so change dates that fall between
                // calendar dates are dropped.
                snapShotFilterMap.put(dateInt,snapShotMap.get(dateInt));
            }
        }

        /** 处理allSnapShotMap 放入parkVkMap （关键因素最后可以获取key和KeyList） */
        /*
            | 第一层key | 第二层key |
            | date | List<Obj(value)> |
            | key | List<Obj(value)> |
         */
        Map<String,LevelResult<List<?>>> parkVkMap = parkVisitResult.getKvMap();

        // Date in the outer layer: each date's LevelResult collects every key's beans for that
        // date. Its keyList follows the HashMap iteration order of allSnapShotMap.
        if (setDateInOuterLayer) {
            for (Map.Entry<String,Map<Integer,Set<String>>> entry : allSnapShotMap.entrySet()) {
                String key = entry.getKey();
                Map<Integer,Set<String>> snapShotMapOfKey = entry.getValue();

                for (Map.Entry<Integer,Set<String>> innerEntry : snapShotMapOfKey.entrySet()) {
                    Integer dateInt = innerEntry.getKey();
                    String dateStr = dateInt.toString();

                    Set<String> valueSet = innerEntry.getValue();
                    // Beans are rebuilt for each date even when dates share one snapshot set.
                    // Their order follows HashSet iteration.
                    List valueBeanList = valueSetToValueBeanList(configuration, valueSet);

                    LevelResult<List<?>> innerLevelResult = null;
                    if (!parkVkMap.containsKey(dateStr)) {
                        innerLevelResult = new LevelResult<>();
                        parkVkMap.put(dateStr,innerLevelResult);
                    } else {
                        innerLevelResult = parkVkMap.get(dateStr);
                    }

                    innerLevelResult.getKeyList().add(key);
                    innerLevelResult.getKvMap().put(key,valueBeanList);
                }
            }
        } else {
            for (Map.Entry<String,Map<Integer,Set<String>>> entry : allSnapShotMap.entrySet()) {
                String key = entry.getKey();
                Map<Integer,Set<String>> snapShotMapOfKey = entry.getValue();

                // Key in the outer layer: one LevelResult per key, with its dates ascending
                // because the per-key map is a TreeMap.
                LevelResult<List<?>> innerLevelResult = new LevelResult<>();
                for (Map.Entry<Integer,Set<String>> innerEntry : snapShotMapOfKey.entrySet()) {
                    Integer dateInt = innerEntry.getKey();
                    String dateStr = dateInt.toString();

                    Set<String> valueSet = innerEntry.getValue();
                    List valueBeanList = valueSetToValueBeanList(configuration, valueSet);

                    innerLevelResult.getKvMap().put(dateStr,valueBeanList);
                    innerLevelResult.getKeyList().add(dateStr);
                }

                parkVkMap.put(key,innerLevelResult);
            }
        }

        // Top-level keys are sorted as strings. For eight-digit dates such as 20170603 this is
        // also date order.
        parkVisitResult.getKeyList().addAll(parkVkMap.keySet());
        Collections.sort(parkVisitResult.getKeyList());
        return parkVisitResult;
    }


    /**
     * enterIterator和exitIterator均升序。
     * 将两者合并考虑，当相等时将上一个快照存在据中，通过每次新增和删除 得到next的快照(可以使用引用)
     *
     * enterDate与exitDate存在5种关系：
     * 情况 1 & 2 代表enterDate和exitDate为null 需要处理 `previousDate做为key存储上一个快照`的边界
     *
     * 情况 3 增加到valueSet
     * 情况 4 处理之前需要提前存储老快照，处理之后删除valueSet
     *
     * 情况 5 检测到len<last时同上 检测到相等时同4 检测到len>last时同3
     *
     * 情况1：另一方存在且相等
         enter:  20170607 ---- 20170612
         exit:   20170607 ---- 20170612
     * 情况2：enter和exit为null
         (相等情况包含本情况)
     * 情况3：enter小
             enter:  20170607
             exit:   20170612
     * 情况4：exit小
         enter:  20170612
         exit:   20170607
     * 情况5：两者均存在且不等
         enter:  20170607 ---- 20170612
         exit:   20170608 ---- 20170612
         enter:  20170607 ---- 20170612
         exit:   20170607 ---- 20170611
         enter:  20170607 ---- 20170612
         exit:   20170606 ---- 20170611
         enter:  20170607 --------------
         exit:   20170606 ---- 20170611
         enter:  20170607 --------------
         exit:   20170606 -------------
         enter:  20170607,exit:20170607,20170608
     *
     *
     * @param enterIterator
     * @param exitIterator
     * @param snapshotMap
     * @param valueSet
     */
    private void playback(Iterator<String> enterIterator,
                                Iterator<String> exitIterator,
                                Map<Integer,Set<String>> snapshotMap,
                                Set<String> valueSet) {

        // Each stream keeps one pending head, refilled when null, and the date of its last applied
        // event. Example: enter a:1, b:1, c:3 and exit a:2 give snapshots 1={a,b}, 2={b}, 3={b,c}.
        ParkVisitDataWarpper enterData = null;
        ParkVisitDataWarpper exitData = null;

        Integer previousEnterDataInt = null;
        Integer previousExitDataInt = null;

        while (true) {

            if (null == enterData) {
                enterData = getParkVisitDataWarpper(enterIterator);
            }

            if (null == exitData) {
                exitData = getParkVisitDataWarpper(exitIterator);
            }

            // Once a stream's head moves past its last applied date, or the stream runs out, every
            // event of that date is applied. A copy of valueSet is then stored under that date, so
            // later adds and removes do not reach stored snapshots.
            if (previousEnterDataInt != null && enterDateIsChange(previousEnterDataInt,enterData)) {
                Set<String> snapShotSet = new HashSet<>(valueSet);
                snapshotMap.put(previousEnterDataInt,snapShotSet);
            }

            if (previousExitDataInt != null && exitDateIsChange(previousExitDataInt,exitData)) {
                Set<String> snapShotSet = new HashSet<>(valueSet);
                snapshotMap.put(previousExitDataInt,snapShotSet);
            }

            // Heads are applied in date order, and on equal dates the enter goes first. For enter
            // a:5 and exit a:5, date 5 is first stored as {a} and then overwritten with {} after
            // the removal.
            if (enterData == null) {
                if (exitData == null) {
                    //情况2 结束 本次回溯结束
                    break;
                } else {
                    //情况4 从valueSet中快速删除不存在的值keyList中删除并存快照
                    if (!valueSet.remove(exitData.getValue()))
                        log.error("去删除不存在的数据 日期: {} 值: {}",exitData.getDateInt(),exitData.getValue());

                    //新遍历的值
                    previousExitDataInt = exitData.getDateInt();
                    exitData = null;
                    // The enter stream has run out and its last date was already stored above.
                    // Clearing it stops later rounds from overwriting that snapshot with the state
                    // after removals.
                    previousEnterDataInt = null;
                }
            } else {
                if (exitData == null) {
                    //情况3 检测到null时直接写valueSet打快照
                    if (!valueSet.add(enterData.getValue()))
                        log.error("去增加已存在的数据 日期: {} 值: {}",enterData.getDateInt(),enterData.getValue());

                    //新遍历的值
                    previousEnterDataInt = enterData.getDateInt();
                    // Same reason as for the exit stream: its final snapshot is already stored,
                    // and clearing stops later adds from overwriting it.
                    previousExitDataInt = null;
                    enterData = null;
                } else {

                    // Only a strictly earlier exit is applied first. Equal dates fall to the else
                    // branch, so the enter is applied before the exit.
                    if (exitData.getDateInt() < enterData.getDateInt()) {
                        //情况4 从valueSet中快速删除不存在的值keyList中删除并存快照
                        if (!valueSet.remove(exitData.getValue()))
                            log.error("去删除不存在的数据 日期: {} 值: {}",exitData.getDateInt(),exitData.getValue());

                        //新遍历的值
                        previousEnterDataInt = enterData.getDateInt();
                        previousExitDataInt = exitData.getDateInt();
                        exitData = null;
                    } else {//情况3 或者 检测到相等且值相等时 直接写valueSet打快照
                        // A duplicate add or a missing remove is logged, leaves valueSet
                        // unchanged, and replay goes on.
                        if (!valueSet.add(enterData.getValue()))
                            log.error("去增加已存在的数据 日期: {} 值: {}",enterData.getDateInt(),enterData.getValue());

                        //新遍历的值
                        previousEnterDataInt = enterData.getDateInt();
                        previousExitDataInt = exitData.getDateInt();
                        enterData = null;
                    }
                }
            }
        }

    }

    /**
     * 日期改变（包含由数据变为null）
     * @param previousEnterDataInt
     * @param enterData
     * @return
     */
    private boolean enterDateIsChange(Integer previousEnterDataInt,ParkVisitDataWarpper enterData) {
        // True only with a previous date and a head that is either later or null. For previous
        // 20170607, a head dated 20170607 gives false, while 20170608 or null gives true.
        return (enterData != null && previousEnterDataInt != null && enterData.getDateInt() > previousEnterDataInt) || (previousEnterDataInt != null && enterData == null);
    }
    private boolean exitDateIsChange(Integer previousExitDataInt,ParkVisitDataWarpper exitData) {
        // The same rule applied to the exit stream.
        return (exitData != null && previousExitDataInt != null && exitData.getDateInt() > previousExitDataInt) || (previousExitDataInt != null && exitData == null);
    }

    /**
     * 用于回溯法中的ParkVisitDataWarpper
     */
    class ParkVisitDataWarpper {
        /**
         * One parsed sorted-set member: the value text and its date as an int.
         */
        private String value;
        private Integer dateInt;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Integer getDateInt() {
            return dateInt;
        }

        public void setDateInt(Integer dateInt) {
            this.dateInt = dateInt;
        }
    }

    /**
     * redisValue字符串转换成ParkVisitDataWarpper,当不存在时返回null
     * @param iterator redisValue的iterator
     * @return ParkVisitDataWarpper | null
     */
    private ParkVisitDataWarpper getParkVisitDataWarpper(Iterator<String> iterator) {
        // The part before ':' becomes the value and the part after it becomes the date, as in
        // 10:20170603. The date part must parse as an int.
        if (iterator.hasNext()) {
            String[] items = StringUtil.fastSplit(iterator.next(),':',2);
            ParkVisitDataWarpper data = new ParkVisitDataWarpper();
            data.setValue(items[0]);
            data.setDateInt(Integer.parseInt(items[1]));
            return data;
        }
        // null tells playback that this stream has run out.
        return null;
    }



    /**
     * Raw list whose element type is whatever valueToBean returns for this dataset. An empty set
     * gives an empty list.
     */
    private List valueSetToValueBeanList(BaseParkVisitConfiguration configuration, Set<String> valueSet) {
        List valueBeanList = new ArrayList<>();
        for (String value : valueSet) {
            // value -> javabean
            valueBeanList.add(configuration.valueToBean(value));
        }
        return valueBeanList;
    }

}
