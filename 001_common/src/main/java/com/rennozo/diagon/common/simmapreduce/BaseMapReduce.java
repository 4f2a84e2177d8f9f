/*
 * Runs a split, parallel-invoke, merge job: run checks the request, asks the subclass's map for
 * sub-requests, submits one SubMapTask per sub-request to a pool sized to that count, and waits on
 * a shared latch. It then passes the collected results to the subclass's reduce inside a Context.
 * Each task writes into two synchronized maps keyed by its list index, so results line up with
 * sub-requests in whatever order the tasks finish. invoke runs concurrently on pool threads.
 */
package com.rennozo.diagon.common.simmapreduce;

import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;
import com.rennozo.diagon.common.simmapreduce.bean.Context;
import com.rennozo.diagon.common.simmapreduce.bean.ReqAndRespWarpper;
import com.rennozo.diagon.common.simmapreduce.bean.Request;
import com.rennozo.diagon.common.simmapreduce.bean.Response;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 策略模式: map子任务拆分策略
 *
 * @param <M> map子任务的结果类型
 * @param <R> reduce的结果类型
 */
public abstract class BaseMapReduce<M, R> {

    private static final Logger log = LoggerFactory.getLogger(BaseMapReduce.class);

    private ArrayBlockingQueue threadPoolQueue;
    private ThreadPoolExecutor poolExecutor;

    /**
     * 拆分的map子任务
     *
     * @param request
     * @return
     */
    public abstract List<Request> map(Request request);

    /**
     * 子任务执行内容
     *
     * @param request
     * @return
     */
    public abstract M invoke(Request request);

    /**
     * reduce
     *
     * @param context
     * @return
     */
    public abstract R reduce(Context context);

    /**
     * 拆分请求, 并行执行map子任务, 再reduce汇总结果
     *
     * @param request
     * @return
     */
    public R run(Request request) {
        if (null == request || request.isNoParam()) {
            throw new CheckException(this, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR, "\u8bf7\u6c42\u53c2\u6570\u4e3a\u7a7a");
        }
        //拆分的子任务
        List<Request> subRequestList = map(request);
        // map must return at least one sub-request. This also keeps the queue capacity and pool
        // size below from being zero, which their constructors reject.
        if (null == subRequestList || subRequestList.isEmpty()) {
            throw new CheckException(this, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR, "\u62c6\u5206\u7684map\u5b50\u8bf7\u6c42\u53c2\u6570\u4e3a\u7a7a");
        }

        int subRquestListSize = subRequestList.size();

        //创建线程池
        threadPoolQueue = new ArrayBlockingQueue(subRquestListSize);
        // Core and maximum size both equal the sub-request count, so each submitted task gets its
        // own thread at once instead of waiting in the queue.
        poolExecutor = new ThreadPoolExecutor(subRquestListSize, subRquestListSize, 1, TimeUnit.MINUTES,
                threadPoolQueue, new ThreadFactory() {
            private String prefix = "subMapTask";
            private int count = 0;

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, prefix + "-" + count);
            }
        });
        CountDownLatch countDownLatch = new CountDownLatch(subRequestList.size());
        //map子任务处理异常的集合
        Map<Integer, RuntimeException> exceptionMap = Collections.synchronizedMap(new HashMap<>());
        //map子任务的处理结果
        Map<Integer, M> mapResultMap = Collections.synchronizedMap(new HashMap<>());
        //提交多线程处理子任务
        for (int i = 0; i < subRequestList.size(); i++) {
            Request subRequest = subRequestList.get(i);
            // The loop index becomes the task's key, so the result stored under i belongs to
            // subRequestList.get(i).
            poolExecutor.submit(new SubMapTask(countDownLatch, subRequest, i, exceptionMap, mapResultMap));
        }

        try {
            // The boolean result is ignored. A timeout is detected further down by a missing index
            // in mapResultMap. An interrupt is printed, the thread's interrupt status is set again
            // and processing continues.
            countDownLatch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // Stops new submissions only: tasks still running after the wait keep running, and run
        // does not wait for them.
        poolExecutor.shutdown();

        // Failures are checked before timeouts. If any invoke threw, one recorded RuntimeException
        // is rethrown unchanged and reduce is never called.
        if (!exceptionMap.isEmpty()) {
            for (RuntimeException e : exceptionMap.values()) {
                throw e;
            }
        }
        // A finished task always leaves its index in mapResultMap, even with a null result, so a
        // missing index means that task was still running. Example: three tasks with task 1
        // unfinished leave keys 0 and 2, and a timeout CheckException for index 1 is thrown.
        if (mapResultMap.size() != subRquestListSize) {
            for (int i = 0; i < subRequestList.size(); i++) {
                if (!mapResultMap.containsKey(i)) {
                    throw new CheckException(this, CommonErrorCode.ERROR_CODE_TIMEOUT, "\u7b2c" + i + "\u4e2amap\u5b50\u4efb\u52a1\u5904\u7406\u8d85\u65f6");
                }
            }
        }
        //封装请求与响应参数
        Context context = new Context();
        // By here every index has a result and no exception was recorded, so reduce gets one
        // wrapper per sub-request in list order.
        for (int i = 0; i < subRequestList.size(); i++) {
            Request subRequest = subRequestList.get(i);
            M subMapResult = mapResultMap.get(i);
            RuntimeException exception = exceptionMap.get(i);
            Response<M> response = new Response<M>();
            response.setMapResult(subMapResult);
            response.setException(exception);
            ReqAndRespWarpper reqAndRespWarpper = new ReqAndRespWarpper();
            reqAndRespWarpper.setRequest(subRequest);
            reqAndRespWarpper.setResponse(response);
            context.getReqAndRespInfoList().add(reqAndRespWarpper);
        }

        //invoke interface reduce method, 取得请求结果
        return reduce(context);
    }

    /**
     * Copies every parameter entry into a new Request, so setParam on a sub-request goes to a
     * separate Request rather than the one passed in.
     */
    public Request cloneRequest(Request request) {
        Request newReq = new Request();
        for (Map.Entry<String, Object> entry : request.getParamMap().entrySet()) {
            newReq.setParam(entry.getKey(), entry.getValue());
        }
        return newReq;
    }

    class SubMapTask implements Runnable {

        private CountDownLatch countDownLatch;
        private Request subRequest;
        private Integer subMapTaskIdx;
        private Map<Integer, RuntimeException> exceptionMap;
        private Map<Integer, M> mapResultMap;

        public SubMapTask(CountDownLatch countDownLatch, Request subRequest, Integer subMapTaskIdx,
                          Map<Integer, RuntimeException> exceptionMap, Map<Integer, M> mapResultMap) {
            this.countDownLatch = countDownLatch;
            this.subRequest = subRequest;
            this.subMapTaskIdx = subMapTaskIdx;
            this.exceptionMap = exceptionMap;
            this.mapResultMap = mapResultMap;
        }

        @Override
        public void run() {
            // Stays null when invoke throws; null is still stored so the index counts as finished
            // in run's timeout check.
            M mapResult = null;
            try {
                mapResult = invoke(subRequest);
            } catch (RuntimeException e) {
                exceptionMap.put(subMapTaskIdx, e);
            }
            mapResultMap.put(subMapTaskIdx, mapResult);
            // Counted down only after both maps are written, so once await returns normally the
            // entries of finished tasks are visible to run.
            countDownLatch.countDown();
        }

        public Integer getSubMapTaskIdx() {
            return subMapTaskIdx;
        }
    }

}
