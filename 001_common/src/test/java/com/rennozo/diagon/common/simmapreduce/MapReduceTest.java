/*
 * Tests the map-reduce base classes by running two small subclasses through run(). Tens fans a
 * count out into numbered sub-requests, and Ranges splits a start and end date into chunks of
 * days. Each test builds a Request with a helper, calls run(), and compares the reduced list with
 * the expected one. For bad input, it checks the error code of the CheckException that is thrown,
 * or the message of a sub-task's own exception.
 */
package com.rennozo.diagon.common.simmapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;
import com.rennozo.diagon.common.simmapreduce.bean.Context;
import com.rennozo.diagon.common.simmapreduce.bean.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MapReduceTest {

    /** Splits "n" into n sub-requests; sub-request i answers i * 10 after a delay shrinking with i. */
    static class Tens extends BaseMapReduce<Integer, List<Integer>> {
        public List<Request> map(Request request) {
            List<Request> subRequests = new ArrayList<>();
            // "n" is read again on each pass and unboxed, so it must be set. For n = 3 the loop
            // gives i = 0, 1, 2.
            for (int i = 0; i < (Integer) request.getParam("n"); i++) {
                // Each sub-request starts from cloneRequest, so the "i" set next lands on that
                // sub-request alone.
                Request subRequest = cloneRequest(request);
                subRequest.setParam("i", i);
                subRequests.add(subRequest);
            }
            return subRequests;
        }

        public Integer invoke(Request request) {
            int i = (Integer) request.getParam("i");
            // Tests that expect no failure pass failAt = -1, which no i from the loop can equal.
            if (i == (Integer) request.getParam("failAt")) {
                throw new IllegalStateException("sub-task " + i + " failed");
            }
            try {
                // Sub-task 0 waits 100 ms, sub-task 1 waits 60 ms and sub-task 2 waits 20 ms, so
                // later sub-tasks finish first. An i of 3 or more would give a negative wait,
                // which Thread.sleep rejects, so n stays at 3 or below.
                Thread.sleep(100 - 40 * i);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            return i * 10;
        }

        public List<Integer> reduce(Context context) {
            // Keeps each wrapper's map result in the order the context lists them.
            return context.getReqAndRespInfoList().stream()
                    .map(w -> (Integer) w.getResponse().getMapResult()).collect(Collectors.toList());
        }
    }

    static Request request(int n, int failAt) {
        Request request = new Request();
        request.setParam("n", n);
        request.setParam("failAt", failAt);
        return request;
    }

    @Test
    void subResultsAreReducedInMapOrder() {
        // The sub-tasks finish in the order 20, 10, 0, yet the list is 0, 10, 20, so reduce sees
        // results in map order rather than completion order.
        assertEquals(Arrays.asList(0, 10, 20), new Tens().run(request(3, -1)));

        // A null request, one without "n", and n = 0 (no sub-requests) are all refused with the
        // input-parameter error code.
        assertSame(CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR,
                assertThrows(CheckException.class, () -> new Tens().run(null)).getErrorCode());
        assertSame(CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR,
                assertThrows(CheckException.class, () -> new Tens().run(new Request())).getErrorCode());
        assertSame(CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR,
                assertThrows(CheckException.class, () -> new Tens().run(request(0, -1))).getErrorCode());
        // A throwing sub-task surfaces as its own IllegalStateException with the original message,
        // not wrapped.
        assertEquals("sub-task 1 failed", assertThrows(IllegalStateException.class, () -> new Tens().run(request(3, 1))).getMessage());
    }

    /** Answers each sub-request with its own date range. */
    static class Ranges extends BaseTimeSplitMapReduce<String, List<String>> {
        /**
         * Sets the chunk length to three days.
         */
        public int setDaysPerSubMapTask() { return 3; }
        public String invoke(Request request) { return request.getParam("startTimeStr") + "-" + request.getParam("endTimeStr"); }
        public List<String> reduce(Context context) {
            return context.getReqAndRespInfoList().stream()
                    .map(w -> (String) w.getResponse().getMapResult()).collect(Collectors.toList());
        }
    }

    static Request range(String start, String end) {
        Request request = new Request();
        request.setParam("startTimeStr", start);
        request.setParam("endTimeStr", end);
        request.setParam("fund", "000001");
        return request;
    }

    @Test
    void timeRangeIsSplitIntoConsecutiveChunks() {
        // 1 to 11 January is 11 days. That gives chunks of 3, 3 and then 5, because the 2 days
        // left over join the last chunk instead of forming a fourth one.
        assertEquals(Arrays.asList("20170101-20170103", "20170104-20170106", "20170107-20170111"),
                new Ranges().run(range("20170101", "20170111")));
        // Parameters other than the two dates, such as "fund", are carried into every sub-request.
        assertEquals(Collections.nCopies(3, "000001"),
                new Ranges().map(range("20170101", "20170111")).stream().map(r -> r.getParam("fund")).collect(Collectors.toList()));
        // Five days yield one chunk, not 3 + 2, since the remainder is shorter than a chunk.
        assertEquals(Arrays.asList("20170101-20170105"), new Ranges().run(range("20170101", "20170105")));
        // A date with hyphens fails the yyyyMMdd check with the date-conversion error code.
        assertSame(CommonErrorCode.ERROR_CODE_DATE_STR_TO_DATE_ERROR,
                assertThrows(CheckException.class, () -> new Ranges().run(range("2017-01-01", "20170111"))).getErrorCode());
    }
}
