/*
 * Splits a request's startTimeStr to endTimeStr range, given as yyyyMMdd, into consecutive
 * sub-ranges of a subclass-chosen number of days. Each sub-range is carried by a copy of the
 * request, so BaseMapReduce.run can invoke them in parallel. Short ranges stay as the single
 * original request.
 */
package com.rennozo.diagon.common.simmapreduce;

import com.rennozo.diagon.common.simmapreduce.bean.Request;
import com.rennozo.diagon.common.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * 按起始时间拆分
 * @param <M> map子任务的结果类型
 * @param <R> reduce的结果类型
 */
public abstract class BaseTimeSplitMapReduce<M, R> extends BaseMapReduce<M,R>{

	private static final String START_TIME_STR_KEY = "startTimeStr";  
	private static final String END_TIME_STR_KEY = "endTimeStr";

	/**
	 * 设置每个子任务处理的天数
	 * 
	 * @return
	 */
	public abstract int setDaysPerSubMapTask();

	/**
	 * 按每个子任务处理的天数拆分起止时间
	 * @param request
	 * @return
	 */
	@Override
	public List<Request> map(Request request) {
		List<Request> requestList = new ArrayList<>();

		//设置每个子任务处理的天数
		int daysPerSubMapTask = setDaysPerSubMapTask();

		String startTimeStr = (String) request.getParam(START_TIME_STR_KEY);
		String endTimeStr = (String) request.getParam(END_TIME_STR_KEY);
		//转换日期格式
		Date startTime = DateUtil.parseDate(startTimeStr, "yyyyMMdd", this);  
		Date endTime = DateUtil.parseDate(endTimeStr, "yyyyMMdd", this);
		DateTime startDateTime = new DateTime(startTime);
		DateTime endDateTime = new DateTime(endTime);
		
		//计算时间跨度
		int days = Days.daysBetween(startDateTime, endDateTime).getDays();
		// setDaysPerSubMapTask must return a positive number, since zero throws
		// ArithmeticException here. Example: a 15-day span at 10 days per task gives 1, so the
		// original request runs alone.
		int subMapTaskNum = days/daysPerSubMapTask;
		if (days<=daysPerSubMapTask || subMapTaskNum < 2) {
			requestList.add(request);
			return requestList;
		}
		
		//按设定值拆分时间
		List<DateTime> dateTimeList = new ArrayList<>();
		dateTimeList.add(startDateTime);
		// Boundaries start at the start date and step by daysPerSubMapTask, and the end date is
		// appended last, so the final range absorbs the remainder. Example: 35 days at 10 per task
		// gives boundaries D, D+10, D+20, D+35 and ranges D..D+9, D+10..D+19, D+20..D+35.
		for (int i=1; i<subMapTaskNum; i++) {
			dateTimeList.add(dateTimeList.get(i-1).plusDays(daysPerSubMapTask));
		}
		dateTimeList.add(endDateTime);

		//生成子请求并封装
		for (int i=1; i<dateTimeList.size(); i++) {
			String curStartTime = dateTimeList.get(i-1).toString("yyyyMMdd");
			String curEndTime = null;
			// Only the last range keeps its boundary as an inclusive end. Earlier ranges stop a
			// day before the next start, so ranges never overlap.
			if (i == dateTimeList.size()-1) {
				curEndTime = dateTimeList.get(i).toString("yyyyMMdd");
			}else {
				curEndTime = dateTimeList.get(i).plusDays(-1).toString("yyyyMMdd");
			}
			Request subRequest = cloneRequest(request);
			subRequest.setParam(START_TIME_STR_KEY, curStartTime);
			subRequest.setParam(END_TIME_STR_KEY, curEndTime);
			requestList.add(subRequest);
		}
		return requestList;
	}

}
