/*
 * Runs each dataset processor against Redis data that the test writes through the inherited redis
 * client: hash objects, date-ranged versions, main-key time series, series nested by one, two or
 * three sub-keys, and park visits. Each test stores members in the colon-joined form its processor
 * parses and builds the processor over a configuration list and the inherited redisService. It
 * then sends requests made with the processor's builder and checks the nesting, order and contents
 * of the result. Bad requests are checked by the CheckException error code they raise.
 */
package com.rennozo.diagon.common.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennozo.diagon.common.dataset.hash.BaseHashObjectConfiguration;
import com.rennozo.diagon.common.dataset.hash.HashObjectProcessor;
import com.rennozo.diagon.common.dataset.hash.HashObjectResult;
import com.rennozo.diagon.common.dataset.parkvisit.BaseParkVisitConfiguration;
import com.rennozo.diagon.common.dataset.parkvisit.ParkVisitProcessor;
import com.rennozo.diagon.common.dataset.parkvisit.ParkVisitResult;
import com.rennozo.diagon.common.dataset.ts.BaseTimeSeriesConfiguration;
import com.rennozo.diagon.common.dataset.ts.l1subkey.Level1SubKeyTimeSeriesProcessor;
import com.rennozo.diagon.common.dataset.ts.l1subkey.Level1SubKeyTimeSeriesRequest;
import com.rennozo.diagon.common.dataset.ts.l1subkey.Level1SubKeyTimeSeriesResult;
import com.rennozo.diagon.common.dataset.ts.l2subkey.Level2SubKeyTimeSeriesProcessor;
import com.rennozo.diagon.common.dataset.ts.l2subkey.Level2SubKeyTimeSeriesResult;
import com.rennozo.diagon.common.dataset.ts.l3subkey.Level3SubKeyTimeSeriesProcessor;
import com.rennozo.diagon.common.dataset.ts.l3subkey.Level3SubKeyTimeSeriesRequest;
import com.rennozo.diagon.common.dataset.ts.l3subkey.Level3SubKeyTimeSeriesResult;
import com.rennozo.diagon.common.dataset.ts.mainkey.MainKeyTimeSeriesProcessor;
import com.rennozo.diagon.common.dataset.ts.mainkey.MainKeyTimeSeriesRequest;
import com.rennozo.diagon.common.dataset.ts.mainkey.MainKeyTimeSeriesResult;
import com.rennozo.diagon.common.dataset.version.BaseVersionConfiguration;
import com.rennozo.diagon.common.dataset.version.VersionProcessor;
import com.rennozo.diagon.common.dataset.version.VersionResult;
import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;
import com.rennozo.diagon.common.exception.ErrorCode;
import com.rennozo.diagon.common.util.JsonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class DatasetProcessorsTest extends RedisTestSupport {

    /**
     * Builds a time-series configuration that turns each stored JSON record into a Map and reports
     * the given dataset name, key set name and schema; the schema names the colon-separated parts
     * of a member before its JSON, e.g. DATE:CODE for 20170101:A:{...}.
     */
    static BaseTimeSeriesConfiguration<Map> tsConfig(String name, String keys, String schema) {
        return new BaseTimeSeriesConfiguration<Map>() {
            public Map deserialJson(String json) { return JsonUtil.jsonToBean(json, Map.class); }
            public String setDataSetRKeySchema() { return schema; }
            public String setDataSetName() { return name; }
            public String setDataSetKeys() { return keys; }
        };
    }

    /**
     * Passes only when the call throws CheckException holding the very same ErrorCode object;
     * comparing by identity holds because CommonErrorCode builds its instances only as its own
     * constants.
     */
    static void assertCheck(ErrorCode expected, Executable call) {
        assertSame(expected, assertThrows(CheckException.class, call).getErrorCode());
    }

    /**
     * Reads field v of a record that was deserialized into a Map.
     */
    static Object v(Object record) {
        return ((Map<?, ?>) record).get("v");
    }

    @Test
    void hashObjects() {
        // Hash fields hold the JSON directly, and this configuration names no key set.
        redis.hset("h", "a", "{\"v\":1}");
        redis.hset("h", "b", "{\"v\":2}");
        HashObjectProcessor processor = new HashObjectProcessor(redisService, Collections.singletonList(
                new BaseHashObjectConfiguration<Map>() {
                    public Map deserialJson(String json) { return JsonUtil.jsonToBean(json, Map.class); }
                    public String setDataSetName() { return "h"; }
                    public String setDataSetKeys() { return null; }
                }));

        // With no keys set, every field of h is read; the order is not asserted, so the keys are
        // compared as a set.
        HashObjectResult<?> all = processor.process(processor.getRequestBuilder().setDataSetName("h").build());
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(all.getKeyList()));
        assertEquals(2, v(all.getResultMap().get("b")));

        // Listed keys keep the order given, and zz, absent from h, still appears with a null value
        // rather than being dropped.
        HashObjectResult<?> listed = processor.process(processor.getRequestBuilder().setDataSetName("h").setKeys("b", "zz").build());
        assertEquals(Arrays.asList("b", "zz"), listed.getKeyList());
        assertEquals(2, v(listed.getResultMap().get("b")));
        assertTrue(listed.getResultMap().containsKey("zz"));
        assertNull(listed.getResultMap().get("zz"));

        // getAllKeys lists the hash fields of the named dataset.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(processor.getAllKeys("h")));
        // A dataset name that no configuration declares fails as an input error.
        assertCheck(CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR,
                () -> processor.process(processor.getRequestBuilder().setDataSetName("other").build()));
    }

    @Test
    void versions() {
        // The string ver holds p:ver, the prefix of the sorted set p:ver:K1 that holds K1's
        // versions.
        redis.set("ver", "p:ver");
        // Each member is start:end:json, scored by its start date as a yyyyMMdd number, so the two
        // versions cover 20170101 to 20170301 and 20170301 to 20170601.
        redis.zadd("p:ver:K1", 20170101, "20170101:20170301:{\"v\":1}");
        redis.zadd("p:ver:K1", 20170301, "20170301:20170601:{\"v\":2}");
        redis.sadd("ver:keys", "p:ver:K1");
        List<BaseVersionConfiguration> configs = Arrays.asList(versionConfig("ver"), versionConfig("ver2"));
        VersionProcessor processor = new VersionProcessor(redisService, configs);

        // Each requested date gets the versions with start <= date < end. 20170206 falls in the
        // first, and 20170601 is only the second's end, so it matches nothing and is dropped. The
        // remaining dates come back sorted.
        VersionResult<?> byDate = processor.process(processor.getRequestBuilder().setDataSetName("ver").setKeys("K1")
                .setDateList(Arrays.asList("20170301", "20170206", "20170101", "20170601")).build());
        LevelResult<? extends List<?>> k1 = byDate.getKvMap().get("K1");
        assertEquals(Arrays.asList("20170101", "20170206", "20170301"), k1.getKeyList());
        assertEquals(1, v(k1.getKvMap().get("20170206").get(0)));
        // the end date belongs to the next version only
        assertEquals(1, k1.getKvMap().get("20170301").size());
        assertEquals(2, v(k1.getKvMap().get("20170301").get(0)));

        // With no date list, versions are keyed by their start dates.
        VersionResult<?> byStart = processor.process(processor.getRequestBuilder().setDataSetName("ver").setKeys("K1").build());
        assertEquals(Arrays.asList("20170101", "20170301"), byStart.getKvMap().get("K1").getKeyList());
        assertEquals(2, v(byStart.getKvMap().get("K1").getKvMap().get("20170301").get(0)));
        // useEndDate keys them by end date instead, so 20170301 now holds the first version, whose
        // v is 1.
        VersionResult<?> byEnd = processor.process(processor.getRequestBuilder().setDataSetName("ver").setKeys("K1").useEndDate(true).build());
        assertEquals(Arrays.asList("20170301", "20170601"), byEnd.getKvMap().get("K1").getKeyList());
        assertEquals(1, v(byEnd.getKvMap().get("K1").getKvMap().get("20170301").get(0)));

        // getAllKeys returns K1 from the member p:ver:K1 of the key set ver:keys.
        assertEquals(Arrays.asList("K1"), processor.getAllKeys("ver"));
        // ver2 is configured but has no prefix string in Redis, and a request for it fails as an
        // input error.
        assertCheck(CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR,
                () -> processor.process(processor.getRequestBuilder().setDataSetName("ver2").setKeys("K1").build()));
    }

    /**
     * Version configuration whose key set is named name:keys; unlike tsConfig, it sets no schema.
     */
    static BaseVersionConfiguration<Map> versionConfig(String name) {
        return new BaseVersionConfiguration<Map>() {
            public Map deserialJson(String json) { return JsonUtil.jsonToBean(json, Map.class); }
            public String setDataSetName() { return name; }
            public String setDataSetKeys() { return name + ":keys"; }
        };
    }

    @Test
    void mainKeyTimeSeries() {
        // mk:C3 is listed in the key set but has no sorted set, while C4 is written later without
        // being listed.
        redis.sadd("mk:keys", "mk:C1", "mk:C2", "mk:C3");
        // Members are key:date:json scored by the date, and C2's only record has a null v.
        redis.zadd("mk:C1", 20170101, "C1:20170101:{\"v\":1}");
        redis.zadd("mk:C1", 20170102, "C1:20170102:{\"v\":2}");
        redis.zadd("mk:C1", 20170103, "C1:20170103:{\"v\":3}");
        redis.zadd("mk:C2", 20170101, "C2:20170101:{\"v\":null}");
        MainKeyTimeSeriesProcessor processor = new MainKeyTimeSeriesProcessor(redisService,
                Collections.singletonList(tsConfig("mk", "mk:keys", "DATE")));

        // Begin and end are inclusive bounds, a null bound leaves that side open, and desc
        // reverses the order; so a null begin with end 20170102 gives 20170101, 20170102.
        assertEquals(Arrays.asList("20170102", "20170103"), mainKeyDates(processor, "20170102", "20170103", false));
        assertEquals(Arrays.asList("20170103", "20170102"), mainKeyDates(processor, "20170102", "20170103", true));
        assertEquals(Arrays.asList("20170101", "20170102"), mainKeyDates(processor, null, "20170102", false));
        assertEquals(Arrays.asList("20170103", "20170102"), mainKeyDates(processor, "20170102", null, true));
        assertEquals(Arrays.asList("20170103", "20170102", "20170101"), mainKeyDates(processor, null, null, true));

        // Asking for all keys reads the key set but returns only C1 and C2; C3, which has no data,
        // is absent from both keyList and kvMap.
        MainKeyTimeSeriesResult<?> all = processor.process(processor.getRequestBuilder().setDataSetName("mk").build());
        assertEquals(new HashSet<>(Arrays.asList("C1", "C2")), new HashSet<>(all.getKeyList()));
        assertEquals(all.getKeyList().size(), all.getKvMap().size());
        assertEquals(2, v(all.getKvMap().get("C1").getKvMap().get("20170102").get(0)));

        // A key named explicitly stays even when it is empty, as C3 does with an empty date map,
        // until needDelEmptyValueKey removes it.
        MainKeyTimeSeriesResult<?> kept = processor.process(processor.getRequestBuilder().setDataSetName("mk").setKeys("C1", "C3").build());
        assertEquals(Arrays.asList("C1", "C3"), kept.getKeyList());
        assertTrue(kept.getKvMap().get("C3").getKvMap().isEmpty());
        MainKeyTimeSeriesResult<?> dropped = processor.process(processor.getRequestBuilder().setDataSetName("mk").setKeys("C1", "C3")
                .needDelEmptyValueKey(true).build());
        assertEquals(Arrays.asList("C1"), dropped.getKeyList());

        // The field check passes when every returned record has a non-null v, as all of C1's do,
        // and fails once C2's null v is included.
        processor.process(processor.getRequestBuilder().setDataSetName("mk").setKeys("C1").setVerityFields("v").build());
        assertCheck(CommonErrorCode.ERROR_CODE_VERIFY_FIELD,
                () -> processor.process(processor.getRequestBuilder().setDataSetName("mk").setKeys("C1", "C2").setVerityFields("v").build()));
        // With verifyKeys on, a requested key that yields no data, here C3, fails the whole
        // request.
        MainKeyTimeSeriesRequest verifyKeys = processor.getRequestBuilder().setDataSetName("mk").setKeys("C1", "C3").build();
        verifyKeys.setVerifyKeys(true);
        assertCheck(CommonErrorCode.ERROR_CODE_VERIFY_KEY, () -> processor.process(verifyKeys));
        // A NaN value fails the field check just as a null does.
        redis.zadd("mk:C4", 20230405, "C4:20230405:{\"v\":NaN}");
        assertCheck(CommonErrorCode.ERROR_CODE_VERIFY_FIELD,
                () -> processor.process(processor.getRequestBuilder().setDataSetName("mk").setKeys("C4").setVerityFields("v").build()));
    }

    /**
     * Returns the date keys found for C1 under the given bounds and order.
     */
    private List<String> mainKeyDates(MainKeyTimeSeriesProcessor processor, String begin, String end, boolean desc) {
        MainKeyTimeSeriesResult<?> result = processor.process(processor.getRequestBuilder().setDataSetName("mk").setKeys("C1")
                .setBeginQueryTime(begin).setEndQueryTime(end).setDesc(desc).build());
        return result.getKvMap().get("C1").getKeyList();
    }

    @Test
    void level1SubKeys() {
        // Members are date:code:json; two codes share the date 20170101, and the second date has a
        // null v.
        redis.zadd("l1:K", 20170101, "20170101:A:{\"v\":1}");
        redis.zadd("l1:K", 20170101, "20170101:B:{\"v\":2}");
        redis.zadd("l1:K", 20170102, "20170102:A:{\"v\":null}");
        // The raw configuration list is shared with the level-2 processor built below.
        List<BaseTimeSeriesConfiguration> configs = Collections.singletonList(tsConfig("l1", "l1:keys", "DATE:CODE"));
        Level1SubKeyTimeSeriesProcessor processor = new Level1SubKeyTimeSeriesProcessor(redisService, configs);

        // By default the levels follow the schema order, so K nests date, then code, then that
        // code's records.
        Level1SubKeyTimeSeriesResult<?> byPosition = processor.process(processor.getRequestBuilder().setDataSetName("l1").setKeys("K").build());
        LevelResult<? extends LevelResult<?>> k = byPosition.getKvMap().get("K");
        assertEquals(Arrays.asList("20170101", "20170102"), k.getKeyList());
        assertEquals(Arrays.asList("A", "B"), k.getKvMap().get("20170101").getKeyList());
        assertEquals(2, v(((List<?>) k.getKvMap().get("20170101").getKvMap().get("B")).get(0)));

        // Naming the levels puts codes outside dates; desc reverses A's dates to 20170102,
        // 20170101 while the codes stay A, B.
        Level1SubKeyTimeSeriesResult<?> byName = processor.process(processor.getRequestBuilder().setDataSetName("l1").setKeys("K")
                .setlevel1Type("CODE").setlevel2Type("DATE").setDesc(true).build());
        assertEquals(Arrays.asList("A", "B"), byName.getKvMap().get("K").getKeyList());
        assertEquals(Arrays.asList("20170102", "20170101"), byName.getKvMap().get("K").getKvMap().get("A").getKeyList());

        // The field check runs only on records that pass both filters. Keeping 20170101 and
        // excluding B leaves just A's record with v 1, so the null v at 20170102 is never checked.
        Level1SubKeyTimeSeriesResult<?> filtered = processor.process(processor.getRequestBuilder().setDataSetName("l1").setKeys("K")
                .setLevel1Filter(new RequestCondition(Condition.INCLUDE, "20170101"))
                .setLevel2Filter(new RequestCondition(Condition.EXCLUDE, "B")).setVerifyFields("v").build());
        assertEquals(Arrays.asList("20170101"), filtered.getKvMap().get("K").getKeyList());
        assertEquals(Arrays.asList("A"), filtered.getKvMap().get("K").getKvMap().get("20170101").getKeyList());

        // Without the filters, the null v at 20170102 is checked and the request fails.
        assertCheck(CommonErrorCode.ERROR_CODE_VERIFY_FIELD,
                () -> processor.process(processor.getRequestBuilder().setDataSetName("l1").setKeys("K").setVerifyFields("v").build()));
        // NONE has no sorted set, so with verifyKeys on, the request fails on that key.
        Level1SubKeyTimeSeriesRequest verifyKeys =
                processor.getRequestBuilder().setDataSetName("l1").setKeys("K", "NONE").build();
        verifyKeys.setVerifyKeys(true);
        assertCheck(CommonErrorCode.ERROR_CODE_VERIFY_KEY, () -> processor.process(verifyKeys));
        // a two-part schema has too few sub-keys for the level-2 processor
        Level2SubKeyTimeSeriesProcessor level2 = new Level2SubKeyTimeSeriesProcessor(redisService, configs);
        assertCheck(CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR,
                () -> level2.process(level2.getRequestBuilder().setDataSetName("l1").setKeys("K").build()));
        // and a schema of only DATE has none
        Level1SubKeyTimeSeriesProcessor dateOnly = new Level1SubKeyTimeSeriesProcessor(redisService,
                Collections.singletonList(tsConfig("l1", "l1:keys", "DATE")));
        assertCheck(CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR,
                () -> dateOnly.process(dateOnly.getRequestBuilder().setDataSetName("l1").setKeys("K").build()));
        // N is read by name alone, and its single NaN value fails the field check.
        redis.zadd("l1:N", 20170101, "20170101:A:{\"v\":NaN}");
        assertCheck(CommonErrorCode.ERROR_CODE_VERIFY_FIELD,
                () -> processor.process(processor.getRequestBuilder().setDataSetName("l1").setKeys("N").setVerifyFields("v").build()));
    }

    @Test
    void level2SubKeys() {
        // Members are date:code:item:json, and B has only the item x at 20170101.
        redis.zadd("l2:K", 20170101, "20170101:A:x:{\"v\":1}");
        redis.zadd("l2:K", 20170102, "20170102:A:y:{\"v\":2}");
        redis.zadd("l2:K", 20170101, "20170101:B:x:{\"v\":3}");
        List<BaseTimeSeriesConfiguration> configs = Collections.singletonList(tsConfig("l2", "l2:keys", "DATE:CODE:ITEM"));
        Level2SubKeyTimeSeriesProcessor processor = new Level2SubKeyTimeSeriesProcessor(redisService, configs);

        // In schema order the path runs K, date, code, item, then records, so 20170101, B, x holds
        // v 3.
        Level2SubKeyTimeSeriesResult<?> byPosition = processor.process(processor.getRequestBuilder().setDataSetName("l2").setKeys("K").build());
        assertEquals(Arrays.asList("A", "B"), byPosition.getKvMap().get("K").getKvMap().get("20170101").getKeyList());
        assertEquals(3, v(byPosition.getKvMap().get("K").getKvMap().get("20170101").getKvMap().get("B").getKvMap().get("x").get(0)));

        // Excluding 20170101 at the date level empties B and A's item x entirely, so only A, then
        // y, then 20170102 remain: a branch left without records drops out of the key lists.
        Level2SubKeyTimeSeriesResult<?> byName = processor.process(processor.getRequestBuilder().setDataSetName("l2").setKeys("K")
                .setlevel1Type("CODE").setlevel2Type("ITEM").setlevel3Type("DATE").setDesc(true)
                .setLevel3Filter(new RequestCondition(Condition.EXCLUDE, "20170101")).build());
        LevelResult<? extends LevelResult<?>> k = byName.getKvMap().get("K");
        assertEquals(Arrays.asList("A"), k.getKeyList());
        assertEquals(Arrays.asList("y"), k.getKvMap().get("A").getKeyList());
        assertEquals(Arrays.asList("20170102"), ((LevelResult<?>) k.getKvMap().get("A").getKvMap().get("y")).getKeyList());

        // A three-part schema has too few sub-keys for the level-3 processor.
        Level3SubKeyTimeSeriesProcessor level3 = new Level3SubKeyTimeSeriesProcessor(redisService, configs);
        assertCheck(CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR,
                () -> level3.process(level3.getRequestBuilder().setDataSetName("l2").setKeys("K").build()));
    }

    @Test
    void level3SubKeys() {
        // Members are date:code:item:sub:json, with one record per date.
        redis.zadd("l3:K", 20170101, "20170101:A:x:s1:{\"v\":1}");
        redis.zadd("l3:K", 20170102, "20170102:A:x:s2:{\"v\":2}");
        Level3SubKeyTimeSeriesProcessor processor = new Level3SubKeyTimeSeriesProcessor(redisService,
                Collections.singletonList(tsConfig("l3", "l3:keys", "DATE:CODE:ITEM:SUB")));

        // In schema order the path runs K, date, code, item, sub, then records.
        Level3SubKeyTimeSeriesResult<?> byPosition = processor.process(processor.getRequestBuilder().setDataSetName("l3").setKeys("K").build());
        assertEquals(2, v(byPosition.getKvMap().get("K").getKvMap().get("20170102").getKvMap().get("A").getKvMap().get("x")
                .getKvMap().get("s2").get(0)));

        // Levels can be named in any order, here item, date, code, sub; desc reverses the dates
        // under x to 20170102, 20170101.
        Level3SubKeyTimeSeriesResult<?> byName = processor.process(processor.getRequestBuilder().setDataSetName("l3").setKeys("K")
                .setlevel1Type("ITEM").setlevel2Type("DATE").setlevel3Type("CODE").setlevel4Type("SUB").setDesc(true)
                .setLevel4Filter(new RequestCondition(Condition.INCLUDE, "s1", "s2")).build());
        assertEquals(Arrays.asList("x"), byName.getKvMap().get("K").getKeyList());
        assertEquals(Arrays.asList("20170102", "20170101"), byName.getKvMap().get("K").getKvMap().get("x").getKeyList());

        // Keeping only sub s2 also drops the date 20170101, whose one record was under s1.
        Level3SubKeyTimeSeriesResult<?> filtered = processor.process(processor.getRequestBuilder().setDataSetName("l3").setKeys("K")
                .setLevel4Filter(new RequestCondition(Condition.INCLUDE, "s2")).build());
        assertEquals(Arrays.asList("20170102"), filtered.getKvMap().get("K").getKeyList());
        // A level-1 filter on 2016 removes every date of K, so K yields no data and verifyKeys
        // fails the request even though K has records.
        Level3SubKeyTimeSeriesRequest verifyKeys =
                processor.getRequestBuilder().setDataSetName("l3").setKeys("K").setLevel1Filter(new RequestCondition(Condition.INCLUDE, "2016")).build();
        verifyKeys.setVerifyKeys(true);
        assertCheck(CommonErrorCode.ERROR_CODE_VERIFY_KEY, () -> processor.process(verifyKeys));
    }

    @Test
    void parkVisits() {
        // The key set lists K1's ENTER and EXIT sorted sets; members are id:date, scored by that
        // date.
        redis.sadd("pv:keys", "pv:K1:ENTER", "pv:K1:EXIT");
        redis.zadd("pv:K1:ENTER", 20170603, "A:20170603");
        redis.zadd("pv:K1:ENTER", 20170606, "B:20170606");
        redis.zadd("pv:K1:EXIT", 20170607, "A:20170607");
        ParkVisitProcessor processor = new ParkVisitProcessor(redisService, Collections.singletonList(
                new BaseParkVisitConfiguration<String>() {
                    // The processor passes in each id, e.g. A from A:20170603, so the result lists
                    // hold plain ids.
                    public String valueToBean(String value) { return value; }
                    public String setDataSetName() { return "pv"; }
                    public String setDataSetKeys() { return "pv:keys"; }
                }));
        // The calendar starts at 20170602, before any enter, and skips 20170604.
        List<String> calendar = Arrays.asList("20170602", "20170603", "20170605", "20170606", "20170607", "20170608");

        // By key, K1 gets every calendar date, empty ones too. An id is present from its enter
        // date to the day before its exit, and B, with no exit, stays to the calendar's end.
        ParkVisitResult byKey = processor.process(processor.getRequestBuilder().setDataSetName("pv").setKeys("K1")
                .setTradeCalendarList(calendar).build());
        assertEquals(Arrays.asList("K1"), byKey.getKeyList());
        LevelResult<List<?>> k1 = byKey.getKvMap().get("K1");
        assertEquals(calendar, k1.getKeyList());
        String[][] present = {{}, {"A"}, {"A"}, {"A", "B"}, {"B"}, {"B"}};
        for (int i = 0; i < calendar.size(); i++) {
            assertEquals(new HashSet<>(Arrays.asList(present[i])), new HashSet<>(k1.getKvMap().get(calendar.get(i))), calendar.get(i));
        }

        // dateInOuterLayer swaps the nesting: the outer keys become the calendar dates, and each
        // date maps K1 to the ids present that day.
        ParkVisitResult byDate = processor.process(processor.getRequestBuilder().setDataSetName("pv").setKeys("K1")
                .setTradeCalendarList(calendar).setDateInOuterLayer(true).build());
        assertEquals(calendar, byDate.getKeyList());
        assertEquals(new HashSet<>(Arrays.asList("A", "B")), new HashSet<>(byDate.getKvMap().get("20170606").getKvMap().get("K1")));

        // An empty calendar yields no keys and an empty map, not K1 with no dates.
        ParkVisitResult empty = processor.process(processor.getRequestBuilder().setDataSetName("pv").setKeys("K1")
                .setTradeCalendarList(Collections.emptyList()).build());
        assertTrue(empty.getKeyList().isEmpty() && empty.getKvMap().isEmpty());
        // getAllKeys collapses pv:K1:ENTER and pv:K1:EXIT to the single key K1.
        assertEquals(Arrays.asList("K1"), processor.getAllKeys("pv"));

        // exits that outlast the enters: each one is stored under its own date
        redis.zadd("pv:K2:ENTER", 20230301, "p:20230301");
        redis.zadd("pv:K2:ENTER", 20230302, "q:20230302");
        redis.zadd("pv:K2:EXIT", 20230303, "p:20230303");
        redis.zadd("pv:K2:EXIT", 20230307, "q:20230307");
        // K2 is read by name alone, and 20230304 and 20230305 are left out of the calendar.
        List<String> days = Arrays.asList("20230301", "20230302", "20230303", "20230306", "20230307");
        LevelResult<List<?>> k2 = processor.process(processor.getRequestBuilder().setDataSetName("pv").setKeys("K2")
                .setTradeCalendarList(days).build()).getKvMap().get("K2");
        // p is held on 20230301 and 20230302 and leaves on 20230303; q is held from 20230302
        // through 20230306. So 20230307, q's exit date, is empty.
        String[][] held = {{"p"}, {"p", "q"}, {"q"}, {"q"}, {}};
        for (int i = 0; i < days.size(); i++) {
            assertEquals(new HashSet<>(Arrays.asList(held[i])), new HashSet<>(k2.getKvMap().get(days.get(i))), days.get(i));
        }
    }
}
