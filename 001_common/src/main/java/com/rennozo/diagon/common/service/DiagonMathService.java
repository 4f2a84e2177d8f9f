/*
 * Declares performance and risk statistics computed from a series of net values held as
 * List<Double>, often with a List<String> of dates and, for relative measures, a benchmark series.
 * Several ratios come as pairs of overloads. One takes precomputed inputs such as an annualized
 * return, a standard deviation, a beta or a maximum retracement. The other takes the raw series.
 * Callers can either pass results of the simpler methods into the first form or let the second
 * form work from the series. Calendar and interval breakdowns return the bean types imported from
 * the bean package.
 */
package com.rennozo.diagon.common.service;

import com.rennozo.diagon.common.service.bean.BenchmarkIndex;
import com.rennozo.diagon.common.service.bean.KeyValListWarpper;
import com.rennozo.diagon.common.service.bean.NetIntervalEarnings;
import com.rennozo.diagon.common.service.bean.NetMonthEarnings;
import com.rennozo.diagon.common.service.bean.NetRollEarnings;
import com.rennozo.diagon.common.service.bean.NetYearEarnings;

import java.util.List;

/**
 * Parameter order is not uniform. getNetMonthEarnings, getNetYearEarnings and
 * getMaximunRetracementBeginDateAndEndDate take the date list first, while
 * getAnnualizedRateOfReturn and getNetRollEarnings take the values first. Check each signature
 * when passing positional arguments, because both orders compile only if the list types line up.
 */
public interface DiagonMathService {
	// 获取交易周期数
	int getTradePeriodNum(List<Double> netValues);

	// 获取收益为正的交易周期数
	int getTradePeriodNumOfPositiveReturn(List<Double> netValues);

	// 获取正收益比例
	double getPositiveReturnsRatio(int positiveReturnSum, int tradePeriodSum);

	// 获取正收益比例
	double getPositiveReturnsRatio(List<Double> netValues);

	// 获取单周期收益率序列
	List<Double> getSinglePeriodRateOfReturnSequence(List<Double> netValues);

	// 获取跟踪误差
	List<Double> getTrackingError(List<Double> netValues, List<Double> benchmarkNetValuesSequence);

	// 获取区间累计收益率(输入单位净值序列)
	double getCumulativeRateOfReturn(List<Double> netValues);

	// 获取年化收益率
	double getAnnualizedRateOfReturn(List<Double> netValues, List<String> dateSequence);

	// 获取单周期标准差
	double getSinglePeriodStandardDeviation(List<Double> netValues);

	// 获取年化标准差(输入单位净值)
	double getAnnualizedStandardDeviation(List<Double> netValues, int tradePeriodNumOfEveryYear, double yearBenchmark);

	// 计算下行年化标准差（输入单位净值）
	double getAnnualizedDownSideStandardDeviation(List<Double> netValues, int tradePeriodNumOfEveryYear,
			double yearBenchmark);

	// 计算下行年化标准差（新）
	double getAnnualizedDownSideStandardDeviationNew(List<Double> netValues, int tradePeriodNumOfEveryYear,
			double yearBenchmark);

	// 计算回撤序列
	List<Double> getRetracementSequence(List<Double> netValuesSequence);

	// 计算最长回撤期
	List<Double> getLongestRecession(List<Double> netValuesSequence);

	// 计算最长回撤期开始日期
	String getLongestRecessionBeginDate(List<Double> netValuesSequence, List<String> dateSequence);

	// 计算最长回撤期结束日期
	String getLongestRecessionEndDate(List<Double> netValuesSequence, List<String> dateSequence);

	// 计算1日风险价值
	KeyValListWarpper getOneDayVaR(List<Double> netValues, List<String> dateSequence, Double significanceLevel);

	// 计算VaR风险值
	Double getVAR(List<Double> netValues, Double significanceLevel);

	// 计算连续日的VaR
	KeyValListWarpper getConsecutiveDayVaR(List<Double> netValues, List<String> dateSequence, Double significanceLevel);

	// 计算协方差
	Double getCOV(List<Double> sequenceA, List<Double> sequenceB);

	// 计算收益率分布
	KeyValListWarpper getIncomedistribution(List<Double> netValuesSequence);

	// 计算最大回撤率
	double getMaximumRetracement(List<Double> netValues);

	// 计算贝塔系数
	double getBeta(List<Double> netValues, List<Double> benchmarkNetValuesSequence);

	// 计算阿尔法系数(输入单位净值)
	double getAlpha(double annualizedRateOfReturn, int tradePeriodNumOfEveryYear, double riskFreeRate,
			List<Double> netValues, List<Double> benchmarkNetValuesSequence);

	// 计算阿尔法系数(输入年化收益率)
	double getAlpha(double annualizedRateOfReturn, List<Double> netValues,
			List<Double> benchmarkNetValuesSequence);

	// 计算夏普比率
	double getSharpRatio(double annualizedRateOfReturn, double riskFreeRate,
			double annualizedStandardDeviation);

	// 计算夏普比率
	double getSharpRatio(List<Double> netValues, List<String> dateSequence, int tradePeriodNumOfEveryYear,
			double annualizedRiskFreeRate, Double significanceLevel);

	// 计算索提诺
	double getThorninoRatio(double annualizedRateOfReturn, double riskFreeRate,
			double annualizedStandardDeviation);

	// 计算索提诺比率（新）
	double getThorninoRatioNew(List<Double> netValues, List<String> dateSequence, int tradePeriodNumOfEveryYear,
			double annualizedRiskFreeRate, Double significanceLevel);

	// 计算索提诺比率新
	double getThorninoRatioNew(List<Double> netValues, double annualizedRateOfReturn, int tradePeriodNumOfEveryYear,
			double riskFreeRate, Double significanceLevel);

	// 计算索提诺
	double getThorninoRatio(List<Double> netValues, List<String> dateSequence, int tradePeriodNumOfEveryYear,
			double annualizedRiskFreeRate, Double significanceLevel);

	// 计算卡玛比率
	double getCarmarRatio(double annualizedRateOfReturn, double maximumRetracement);

	// 计算卡玛比率
	double getCarmarRatio(List<Double> netValues, List<String> dateSequence);

	// 计算卡玛比率
	double getCarmarRatio(List<Double> netValues, double annualizedRateOfReturn);

	// 计算特雷诺比率
	double getTrevorRatio(double annualizedRateOfReturn, double riskFreeRate, double beta);

	// 计算特雷诺比率
	double getTrevorRatio(List<Double> netValues, List<String> dateSequence, List<Double> benchmarkNetValuesSequence,
			double annualizedRiskFreeRate);

	// 计算信息比率
	double getInformationRatio(double annualizedRateOfReturn, double annualizedRateOfReturnOfBenckMark,
			double annualizedStardardDeviation);

	/**
	 * This raw-input form of the information ratio takes the fund and benchmark series, the dates,
	 * the periods per year and an annual risk-free rate, instead of the three precomputed doubles
	 * of the overload above.
	 */
	double getInformationRatio(List<Double> netValues, List<Double> benchmarkNetValuesSequence, List<String> dateSequence,
			int tradePeriodNumOfEveryYear, double annualizedRiskFreeRate);

	/**
	 * This shorter overload has no date list and no risk-free rate, so the periods-per-year count
	 * is its only annualisation input.
	 */
	double getInformationRatio(List<Double> netValues, List<Double> benchmarkNetValuesSequence,
			int tradePeriodNumOfEveryYear);
	// 获取上行年化标准差
	double getAnnualizedUpSideStandardDeviation(List<Double> netValues, int tradePeriodNumOfEveryYear,
			double yearBenchmark);

	// 获取上行或者下行的单周期标准差
	double getUpSideOrDownSideSinglePeriodStandardDeviation(List<Double> netValues, boolean isUpSide);

	/**
	 * It returns a plain String array rather than a bean, and it takes dates before values, the
	 * opposite order from getLongestRecessionBeginDate.
	 */
	String[] getMaximunRetracementBeginDateAndEndDate(List<String> dateSequence, List<Double> netValues);

	/**
	 * The return is a boxed Integer, unlike the int counters. Unboxing a null result into an int
	 * would throw NullPointerException.
	 */
	Integer getMaxNumberOfConsecutiveRisingPeriod(List<Double> netValues);

	Integer getMaxNumberOfConsecutiveDeclinePeriod(List<Double> netValues);

	int getNetValueContinuedDayNum(List<Double> netValues);

	double getNetValueFrequency(int planNum, int totalTradePeriodNum);

	/**
	 * Each NetMonthEarnings item holds a boxed Double, so a month's value may be null, whereas
	 * NetYearEarnings uses a primitive double.
	 */
	List<NetMonthEarnings> getNetMonthEarnings(List<String> dateSequence, List<Double> netValues);

	List<NetYearEarnings> getNetYearEarnings(List<String> dateSequence, List<Double> netValues);

	/**
	 * It returns a single NetIntervalEarnings whose eight fields are primitive doubles, so any
	 * window left unset reads as 0.0.
	 */
	NetIntervalEarnings getIntervalEarnings(List<String> dateSequence, List<Double> netValues);

	NetRollEarnings getNetRollEarnings(List<Double> netValues, List<String> dateSequence);

	/**
	 * Its parameter list matches getEarningsReturn's exactly, and riskFreeRate is a boxed Double
	 * whose type permits null.
	 */
	List<BenchmarkIndex> getBenchmarkSequence(List<String> dateSequence, List<Double> netValues, Double riskFreeRate);

	List<BenchmarkIndex> getEarningsReturn(List<String> dateSequence, List<Double> netValues, Double riskFreeRate);

	// 计算年化收益率
	double getAnnualizedRateofReturn(List<Double> netValues);

	// 计算年化标准差
	double getAnnualizedStandardDeviationNew(List<Double> netValues, int tradePeriodNumOfEveryYear,
			double yearBenchmark);

	// 计算单周期标准差
	double getSinglePeriodStandardDeviationNew(List<Double> netValues);

	// 计算年化收益率
	double getAnnualizedReturnRate(List<Double> netValues, int tradePeriodNumEveryDay);

	/**
	 * It works from two date strings alone, with no series. The parameter names match the begin
	 * and end dates that getMaximunRetracementBeginDateAndEndDate returns.
	 */
	int getMaximumRecoveryPeriod(String startMaximunRetracementDate, String endMaximunRetracementDate);

	/**
	 * It takes the same two int counts as getPositiveReturnsRatio(int, int) but returns a boxed
	 * Double instead of a primitive double.
	 */
	Double getWinRate(int positiveReturns, int tradePeriods);
}
