/*
 * Tests the query cache and the Redis lock against the test database, which is emptied before each
 * test. NavQuery is a day-granular source that records every range it is asked to load, so the
 * tests can tell which missing spans QueryCacheProcessor fetched and which days it served from the
 * cached sorted set. Direct Jedis reads then check the set's members and the all-keys index. The
 * second test plants a binlog sync lock to see when cache writes are withheld. The third drives
 * two LockHelper instances on one key across threads and through expiry.
 */
package com.rennozo.diagon.common.querycache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennozo.diagon.common.RedisKeyHelper;
import com.rennozo.diagon.common.dataset.RedisTestSupport;
import com.rennozo.diagon.common.lock.LockHelper;
import com.rennozo.diagon.common.util.DateUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

class QueryCacheAndLockTest extends RedisTestSupport {

    /** A day-granular source holding "v" + date for every day but 20170103. */
    static class NavQuery extends BaseInterfaceConfig<List<QueryCacheBean>> {
        /**
         * Prefix that, joined with the interface name as perfix@nav, gives the cache series name
         * the tests read back.
         */
        final String perfix;
        /**
         * Each invoke call appends its range as yyyyMMdd-yyyyMMdd, so tests can count source calls
         * and see how the missing days were split.
         */
        final List<String> invoked = new ArrayList<>();

        NavQuery(String perfix) {
            this.perfix = perfix;
        }

        public String getInterfaceName() { return "nav"; }
        public String getCacheKeyPerfix() { return perfix; }
        public String getCacheZsetScoreFormat(Date date) { return new SimpleDateFormat("yyyyMMdd").format(date); }
        public Date getDateFromCacheZsetScore(String score) { return DateUtil.parseDate(score, "yyyyMMdd", this); }
        public TimeUnit getDatasDensity() { return TimeUnit.DAYS; }
        public List<QueryCacheBean> resultToList(List<QueryCacheBean> result) { return result; }
        public List<QueryCacheBean> listToResult(List<QueryCacheBean> list) { return list; }

        /**
         * Gives one bean per day from startDate to endDate inclusive, but none for 20170103, so
         * the processor's handling of a day without data can be observed.
         */
        public List<QueryCacheBean> invoke(Date startDate, Date endDate) {
            invoked.add(getCacheZsetScoreFormat(startDate) + "-" + getCacheZsetScoreFormat(endDate));
            List<QueryCacheBean> rows = new ArrayList<>();
            // The !day.after(endDate) test lets the end day through: 20170101 to 20170105 runs
            // five times and yields four rows.
            for (Date day = startDate; !day.after(endDate); day = DateUtils.addDays(day, 1)) {
                String date = getCacheZsetScoreFormat(day);
                if (!date.equals("20170103")) {
                    rows.add(new QueryCacheBean(day, "v" + date));
                }
            }
            return rows;
        }
    }

    static Date day(String date) {
        return DateUtil.parseDate(date, "yyyyMMdd", null);
    }

    static List<String> elements(List<QueryCacheBean> result) {
        return result.stream().map(QueryCacheBean::getElement).collect(Collectors.toList());
    }

    @Test
    void cachedDaysAreServedAndMissingRunsLoaded() {
        List<String> expected = Arrays.asList("v20170101", "v20170102", "v20170104", "v20170105");
        NavQuery fund1 = new NavQuery("fund1");
        QueryCacheProcessor<List<QueryCacheBean>> processor = new QueryCacheProcessor<>(redisService, fund1);

        // Nothing is cached yet, so the whole range is loaded by a single invoke call.
        assertEquals(expected, elements(processor.process(day("20170101"), day("20170105"), null)));
        assertEquals(Arrays.asList("20170101-20170105"), fund1.invoked);
        String zset = RedisKeyHelper.getCacheValueSeries("fund1@nav");
        // Five members for four rows: the empty day 20170103 is stored as 20170103:** with its
        // date as score.
        assertEquals(5L, redis.zcard(zset));
        assertEquals(20170103D, redis.zscore(zset, "20170103:**"));
        assertTrue(redis.sismember(RedisKeyHelper.getCacheAllKeys(), zset));

        // The identical second call is answered from the cache, so the invoke list still holds one
        // entry.
        assertEquals(expected, elements(processor.process(day("20170101"), day("20170105"), null)));
        assertEquals(1, fund1.invoked.size());

        // one cached day in the middle splits the missing days into two runs
        NavQuery fund2 = new NavQuery("fund2");
        // A member written straight into the series marks 20170103 as cached, which leaves 01–02
        // and 04–05 missing.
        redis.zadd(RedisKeyHelper.getCacheValueSeries("fund2@nav"), 20170103, "20170103:cached");
        List<String> merged = elements(new QueryCacheProcessor<>(redisService, fund2).process(day("20170101"), day("20170105"), null));
        // The merged list keeps date order, and the seeded member contributes its text after the
        // colon.
        assertEquals(Arrays.asList("v20170101", "v20170102", "cached", "v20170104", "v20170105"), merged);
        assertEquals(Arrays.asList("20170101-20170102", "20170104-20170105"), fund2.invoked);

        // a density other than days logs its error once instead of looping forever
        NavQuery hourly = new NavQuery("fund4") {
            public TimeUnit getDatasDensity() { return TimeUnit.HOURS; }
        };
        // Fails the test if processing with an hourly density runs longer than five seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> new QueryCacheProcessor<>(redisService, hourly).process(day("20170101"), day("20170102"), null));
    }

    @Test
    void binlogSyncLockWithAnotherOffsetWritesNothing() {
        // The sync lock holds an expiry one minute ahead; this same string is later passed as the
        // offset.
        String syncExpiry = String.valueOf(System.currentTimeMillis() + 60000);
        redis.set(RedisKeyHelper.getCacheLockBinlogSync(), syncExpiry);
        NavQuery fund3 = new NavQuery("fund3");
        QueryCacheProcessor<List<QueryCacheBean>> processor = new QueryCacheProcessor<>(redisService, fund3);
        String zset = RedisKeyHelper.getCacheValueSeries("fund3@nav");

        // With another offset the rows are still loaded and returned, yet the series stays empty.
        assertEquals(Arrays.asList("v20170101", "v20170102"), elements(processor.process(day("20170101"), day("20170102"), "other")));
        assertEquals(1, fund3.invoked.size());
        assertEquals(0L, redis.zcard(zset));

        // the same offset as the sync lock lets the query lock write the cache
        processor.process(day("20170101"), day("20170102"), syncExpiry);
        // After the cache is written, the per-series update lock key has been removed.
        assertEquals(2L, redis.zcard(zset));
        assertNull(redis.get(RedisKeyHelper.getCacheLockQueryUpdateCache("fund3@nav")));
    }

    @Test
    void lockWaitsTakesOverExpiredAndUnlocksOnlyFromItsThread() throws Exception {
        LockHelper first = new LockHelper(redisService, "mutex");
        assertFalse(first.hasLock());
        // Takes the free key for ten seconds and registers the key name in the all-keys set.
        assertTrue(first.lock(10, TimeUnit.SECONDS));
        assertTrue(first.hasLock());
        assertTrue(redis.sismember(RedisKeyHelper.getCacheAllKeys(), "mutex"));

        LockHelper second = new LockHelper(redisService, "mutex");
        long started = System.currentTimeMillis();
        // The second instance waits out the full 300 ms before giving up, and lockNotWait fails at
        // once.
        assertFalse(second.lock(300, TimeUnit.MILLISECONDS));
        assertTrue(System.currentTimeMillis() - started >= 300);
        assertFalse(second.lockNotWait(1, TimeUnit.SECONDS));

        // Unlock from a pool thread is expected to throw; a true result becomes null and a false
        // one an AssertionError, so either fails the instanceof check.
        Throwable refused = CompletableFuture.supplyAsync(() -> {
            try {
                return first.unlock() ? null : new AssertionError("unlocked");
            } catch (IllegalMonitorStateException e) {
                return e;
            }
        }).get();
        assertTrue(refused instanceof IllegalMonitorStateException);
        // The owning thread's unlock succeeds and deletes the key.
        assertTrue(first.unlock());
        assertNull(redis.get("mutex"));

        // a holder whose expiry has passed is taken over
        redis.set("mutex", String.valueOf(System.currentTimeMillis() - 1000));
        assertFalse(second.hasLock());
        assertTrue(second.lockNotWait(10, TimeUnit.SECONDS));
        // The takeover stores a fresh expiry later than now.
        assertTrue(Long.parseLong(redis.get("mutex")) > System.currentTimeMillis());
    }
}
