/*
 * Computes performance and risk statistics for a series of net values, with an optional calendar
 * list of date strings matched to it by index. Most statistics are built from two derived series:
 * per-period returns from getSinglePeriodRateOfReturnSequence and drawdowns from the running peak
 * from getRetracementSequence. Standard deviation, alpha, VaR, beta and the ratio methods all
 * build on these. Most annualisation assumes 242 trading periods a year, while
 * getAnnualizedRateofReturn and getAnnualizedReturnRate compound over 365. The service keeps no
 * state between calls apart from its logger; the nested beans only hold intermediate values within
 * a single call. Two methods reorder the caller's list in place: getIncomedistribution sorts it
 * and getAnnualizedRateofReturn reverses it.
 */
package com.rennozo.diagon.common.service;

import com.rennozo.diagon.common.Constants;
import com.rennozo.diagon.common.service.bean.BenchmarkIndex;
import com.rennozo.diagon.common.service.bean.DateValueWarpper;
import com.rennozo.diagon.common.service.bean.KeyValListWarpper;
import com.rennozo.diagon.common.service.bean.NetIntervalEarnings;
import com.rennozo.diagon.common.service.bean.NetMonthEarnings;
import com.rennozo.diagon.common.service.bean.NetRollEarnings;
import com.rennozo.diagon.common.service.bean.NetRollQuarterOrYearEarnings;
import com.rennozo.diagon.common.service.bean.NetYearEarnings;
import com.rennozo.diagon.common.service.bean.StatisticsCalculator;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 计算需要的方法
 * <p>
 * 封装净值序列的业务
 * <p>
 * 封装板算结果实例bean的业务
 *
 */
@Service
public class DiagonMathServiceImpl implements DiagonMathService {

    private static final Logger log = LoggerFactory.getLogger(DiagonMathServiceImpl.class);


    /**
     * A series of n net values spans n-1 periods, so an empty list gives -1.
     */
    @Override
    public int getTradePeriodNum(List<Double> valueSequence) {
        return valueSequence.size() - 1;
    }


    /**
     * Only strictly positive returns count, so flat periods are left out. This includes 0/0
     * periods, which getSinglePeriodRateOfReturnSequence reports as 0.
     */
    @Override
    public int getTradePeriodNumOfPositiveReturn(List<Double> valueSequence) {
        int positiveReturnPeriodNum = 0;
        List<Double> singlePeriodRateOfReturnSequence = getSinglePeriodRateOfReturnSequence(valueSequence);
        for (Double singlePeriodRateOfReturn : singlePeriodRateOfReturnSequence) {
            if (singlePeriodRateOfReturn > 0) {
                positiveReturnPeriodNum++;
            }
        }
        return positiveReturnPeriodNum;
    }


    /**
     * The cast makes this a floating-point division, so 3 of 4 gives 0.75 rather than integer 0. A
     * tradePeriodNum of 0 gives NaN or Infinity, following double arithmetic.
     */
    @Override
    public double getPositiveReturnsRatio(int tradePeriodNumOfPositiveReturn, int tradePeriodNum) {
        return (double) tradePeriodNumOfPositiveReturn / tradePeriodNum;
    }


    /**
     * Both counts are held as doubles so the division is floating point. A one-value sequence
     * gives 0/0, which is NaN.
     */
    @Override
    public double getPositiveReturnsRatio(List<Double> valueSequence) {
        double tradePeriodNumOfPositiveReturn = getTradePeriodNumOfPositiveReturn(valueSequence);
        double tradePeriodNum = getTradePeriodNum(valueSequence);
        return tradePeriodNumOfPositiveReturn / tradePeriodNum;
    }


    /**
     * Produces n-1 ratios r_i = v_i / v_(i-1) - 1 from n values. For example, [1.0, 1.1, 1.0]
     * becomes [0.1, -0.0909...]. An empty or one-value list gives an empty result.
     */
    @Override
    public List<Double> getSinglePeriodRateOfReturnSequence(List<Double> valueSequence) {
        List<Double> resultSequence = new ArrayList<>();
        for (int i = 1; i < valueSequence.size(); i++) {
            Double curPeriodVal = valueSequence.get(i);
            Double berforeCurPeriodVal = valueSequence.get(i - 1);
            Double curRet = curPeriodVal / berforeCurPeriodVal - 1;
            // Double.equals compares through doubleToLongBits, which treats every NaN as equal, so
            // a 0/0 period is recorded as a zero return. A nonzero value over zero gives Infinity,
            // which is kept as it is.
            if (curRet.equals(Double.NaN)) {
                resultSequence.add(0D);
            } else {
                resultSequence.add(curRet);
            }

        }
        return resultSequence;
    }


    /**
     * Each entry is the product's return minus the benchmark's return for the same period; for
     * example 0.012 - 0.010 = 0.002. The length follows the product series, so the benchmark must
     * have at least as many values or get(i) throws IndexOutOfBoundsException.
     */
    @Override
    public List<Double> getTrackingError(List<Double> netValueSequence, List<Double> valueSequenceOfDatum) {
        List<Double> singlePeriodRateOfReturnSequenceOfProduction = getSinglePeriodRateOfReturnSequence(netValueSequence);
        List<Double> singlePeriodRateOfReturnSequenceOfDatum = getSinglePeriodRateOfReturnSequence(valueSequenceOfDatum);
        List<Double> trackingErrorSequence = new ArrayList<>();
        for (int i = 0; i < singlePeriodRateOfReturnSequenceOfProduction.size(); i++) {
            double singlePeriodRateOfReturnOfProduction = singlePeriodRateOfReturnSequenceOfProduction.get(i);
            double singlePeriodRateOfReturnOfDatum = singlePeriodRateOfReturnSequenceOfDatum.get(i);
            trackingErrorSequence.add(singlePeriodRateOfReturnOfProduction - singlePeriodRateOfReturnOfDatum);
        }
        return trackingErrorSequence;
    }

    /**
     * Only the first and last values are read, so [2.0, ..., 2.5] gives 0.25 whatever lies
     * between. An empty list throws.
     */
    @Override
    public double getCumulativeRateOfReturn(List<Double> valueSequence) {
        double newestNetValue = valueSequence.get(valueSequence.size() - 1);
        double initNetValue = valueSequence.get(0);
        return newestNetValue / initNetValue - 1;
    }

    /**
     * This is linear rather than compounded: the average return per period is multiplied by 242.
     * Eleven values with a cumulative return of 0.02 give 0.02 * 242 / 10 = 0.484. A single value
     * divides by zero periods.
     */
    @Override
    public double getAnnualizedRateOfReturn(List<Double> valueSequence, List<String> calendarSequence) {
        double cumulativeRateOfReturn = getCumulativeRateOfReturn(valueSequence);
        int dateNumFormInitToNewest = valueSequence.size() - 1;
        //按每年242个交易日年化
        return cumulativeRateOfReturn * 242 / dateNumFormInitToNewest;
    }


    /**
     * Whether the deviation is divided by n or n-1 is decided inside StatisticsCalculator.
     */
    @Override
    public double getSinglePeriodStandardDeviation(List<Double> valueSequence) {
        List<Double> singlePeriodRateOfReturnSequence = getSinglePeriodRateOfReturnSequence(valueSequence);
        StatisticsCalculator statisticsCalculator = new StatisticsCalculator(singlePeriodRateOfReturnSequence);
        return statisticsCalculator.getStandardDeviation();
    }


    /**
     * Applies the square-root-of-time rule for 242 periods a year. A per-period deviation of 0.01
     * becomes about 0.01 * 15.556 = 0.1556.
     */
    @Override
    public double getAnnualizedStandardDeviation(List<Double> valueSequence, int netValuePeriodNum, double netValueFrequency) {
        double singlePeriodStandardDeviation = getSinglePeriodStandardDeviation(valueSequence);
        //按每年242个交易日年化
        return singlePeriodStandardDeviation * Math.sqrt(242);
    }


    /**
     * Positive returns are first clamped to 0, so only losses add spread. The result is then
     * scaled by sqrt(242), the same as the total deviation.
     */
    @Override
    public double getAnnualizedDownSideStandardDeviation(List<Double> valueSequence, int netValuePeriodNum, double netValueFrequency) {
        boolean isUpSide = false;
        double downSideSinglePeriodStandardDeviation = getUpSideOrDownSideSinglePeriodStandardDeviation(valueSequence, isUpSide);
        //按每年242个交易日年化
        return downSideSinglePeriodStandardDeviation * Math.sqrt(242);
    }

    /**
     * Computes exactly the same value as getAnnualizedDownSideStandardDeviation. Both Sortino
     * variants that end in New call this method.
     */
    @Override
    public double getAnnualizedDownSideStandardDeviationNew(List<Double> valueSequence, int netValuePeriodNum, double netValueFrequency) {
        boolean isUpSide = false;
        double downSideSinglePeriodStandardDeviation = getUpSideOrDownSideSinglePeriodStandardDeviation(valueSequence, isUpSide);
        //按每年242个交易日年化
        return downSideSinglePeriodStandardDeviation * Math.sqrt(242);
    }

    /**
     * Each entry is the drawdown from the highest value seen so far, including the current one.
     * For example, [1.0, 1.2, 0.9, 1.3] gives [0, 0, -0.25, 0]. With positive values every entry
     * is at most 0, and the first entry is always 0. The null peak marks the state before the
     * first value.
     */
    @Override
    public List<Double> getRetracementSequence(List<Double> netValueSequence) {
        List<Double> resultSequence = new ArrayList<>();
        Double notAfterCurMaxVal = null;
        for (int i = 0; i < netValueSequence.size(); i++) {
            Double curPeriodVal = netValueSequence.get(i);
            if (notAfterCurMaxVal == null) {
                notAfterCurMaxVal = curPeriodVal;
            } else if (curPeriodVal > notAfterCurMaxVal) {
                notAfterCurMaxVal = curPeriodVal;
            }
            resultSequence.add(curPeriodVal / notAfterCurMaxVal - 1);
        }
        return resultSequence;
    }

    /**
     * Returns the drawdown values of the longest run of consecutive negative retracements. For
     * example, [1.0, 0.9, 0.8, 1.1, 1.0] has retracements [0, -0.1, -0.2, 0, -0.0909], and the run
     * [-0.1, -0.2] is returned.
     */
    @Override
    public List<Double> getLongestRecession(List<Double> netValueSequence) {
        List<Double> retracementSequence = getRetracementSequence(netValueSequence);
        List<Double> negativeList = new ArrayList<>();
        Map<Integer, List<Double>> negativeNumMap = new IdentityHashMap<>(16);
        int listSize = 0;
        // While firstFlag is true, the next non-negative value closes the current run and stores
        // it under its length. A leading non-negative value therefore stores an empty run of
        // length 0. After that, further non-negative values are skipped until a negative one opens
        // a new run.
        boolean firstFlag = true;
        for (int i = 0; i < retracementSequence.size(); i++) {
            Double value = retracementSequence.get(i);
            if (value < 0.0) {
                negativeList.add(value);
                listSize += 1;
                firstFlag = true;
            } else if (firstFlag) {
                negativeNumMap.put(listSize, negativeList);
                negativeList = new ArrayList<>();
                listSize = 0;
                firstFlag = false;
            }
        }
        // The run still open at the end is stored as well, so a drawdown that never recovers is
        // included. It may be empty.
        negativeNumMap.put(listSize, negativeList);

        // The keys are sorted ascending, so the last key is the longest run length.
        List<Integer> longSizeList = new ArrayList<>(negativeNumMap.keySet());
        Collections.sort(longSizeList);
        Integer last = longSizeList.get(longSizeList.size() - 1);
        return negativeNumMap.get(last);
    }

    /**
     * Subtracting the run length from the index of the run's last negative value gives the index
     * just before the run, which is the peak the decline started from. For retracements [0, -0.05,
     * 0, -0.1, -0.2, -0.3], the longest run has length 3 and ends at 5, so the date at index 2 is
     * returned.
     */
    @Override
    public String getLongestRecessionBeginDate(List<Double> netValueSequence, List<String> calendarSequence) {
        List<Double> retracementSequence = getRetracementSequence(netValueSequence);
        Map<Integer, Integer> negativeNumMap = new IdentityHashMap<>(16);
        Integer longIndex = getLongIndex(retracementSequence, negativeNumMap);
        Integer negativeSequence = negativeNumMap.get(longIndex);
        return calendarSequence.get(negativeSequence - longIndex);
    }

    /**
     * The end index is the run's last negative retracement. For a run that lasts to the end of the
     * series, this is the last date.
     */
    @Override
    public String getLongestRecessionEndDate(List<Double> netValueSequence, List<String> calendarSequence) {
        List<Double> retracementSequence = getRetracementSequence(netValueSequence);
        Map<Integer, Integer> negativeNumMap = new IdentityHashMap<>(16);
        Integer longIndex = getLongIndex(retracementSequence, negativeNumMap);
        Integer enIndex = negativeNumMap.get(longIndex);
        return calendarSequence.get(enIndex);
    }

    /**
     * Rolling VaR of single-period returns.
     */
    @Override
    public KeyValListWarpper getOneDayVaR(List<Double> netValueSequence, List<String> calendarList, Double confidence) {
        return getVaR(netValueSequence, calendarList, confidence, true);
    }

    /**
     * Rolling VaR of drawdowns measured within each window.
     */
    @Override
    public KeyValListWarpper getConsecutiveDayVaR(List<Double> netValueSequence, List<String> calendarList, Double confidence) {
        return getVaR(netValueSequence, calendarList, confidence, false);
    }

    /**
     * Builds a rolling VaR series with one entry per date from index 20 onward. Each entry uses
     * the last min(101, i + 1) net values ending at that date. For fewer than 21 values, an empty
     * wrapper is returned. calendarSequence must be at least as long as the value list.
     */
    private KeyValListWarpper getVaR(List<Double> inputNetValueSequence, List<String> calendarSequence, Double confidence, Boolean isOneDay) {

        //输出包装
        KeyValListWarpper dateVarWarpper = new KeyValListWarpper();
        //日期序列
        List<String> dateList = dateVarWarpper.getKeyList();
        //VaR序列
        List<Double> varList = dateVarWarpper.getValueList();
        //至少一个月（21天）VaR才有意义
        int leastSize = 21;
        //计算用的序列最多为100项
        int mostSize = 100 + 1;
        int inputSequenceSize = inputNetValueSequence.size();
        if (inputSequenceSize < leastSize) {
            return dateVarWarpper;
        }
        List<Double> splitNetValueSequence = null;
        List<Double> inputRateSequence = null;
        for (int i = 0; i < inputSequenceSize; i++) {
            // Worked window sizes: at i = 20, calcSize is 21 and the window covers indices 0 to
            // 20, giving 20 returns. At i = 150, calcSize is capped at 101 and the window covers
            // 50 to 150, giving 100 returns.
            int arrSize = i + 1;
            if (arrSize >= leastSize) {
                int calcSize = Math.min(mostSize, arrSize);
                String date = calendarSequence.get(i);
                // subList is a view of the input list. Only reads follow, so the caller's list is
                // left unchanged.
                splitNetValueSequence = inputNetValueSequence.subList(i - (calcSize - 1), arrSize);
                if (isOneDay) {
                    //日VaR：单期收益率
                    inputRateSequence = getSinglePeriodRateOfReturnSequence(splitNetValueSequence);
                } else {
                    //连续一段时间（比如说5天）VaR：回撤率
                    inputRateSequence = getRetracementSequence(splitNetValueSequence);
                    //回撤率序列会多一个第一个0元素，这里删去
                    inputRateSequence = inputRateSequence.subList(1, inputRateSequence.size());
                }
                // Dates and values are appended together, so key i always belongs to value i in
                // the wrapper.
                Double var = getVAR(inputRateSequence, confidence);
                dateList.add(date);
                varList.add(var);
            }
        }
        return dateVarWarpper;
    }


    /**
     * Computes an age-weighted historical VaR. Each rate gets a weight that decays with age, using
     * confidence as the decay factor. The rates are then sorted ascending and the weights summed
     * in that order. The result is the rate at which the summed weight reaches the tail
     * probability 1 - confidence, interpolated linearly between neighbouring rates. The result is
     * a return, so losses come out negative.
     */
    @Override
    public Double getVAR(List<Double> inputRateSequence, Double confidence) {
        // lambdaK is the tail probability; for example, a confidence of 0.95 gives about 0.05.
        Double lambdaK = 1 - confidence;
        Double vaRValue = 0D;
        List<VaRHelpBean> vaRHelpBeanList = new ArrayList<>();
        int n = inputRateSequence.size();
        for (int i = 0; i < inputRateSequence.size(); i++) {
            Double rate = inputRateSequence.get(i);
            // The weight formula counts positions from 1, so the newest rate (i + 1 = n) gets λ^0,
            // which is the largest weight when λ < 1.
            Double omega = getOmega(confidence, n, i + 1);
            VaRHelpBean vaRHelpBean = new VaRHelpBean();
            vaRHelpBeanList.add(vaRHelpBean);
            vaRHelpBean.setVal(rate);
            vaRHelpBean.setOmega(omega);
        }
        // Sorting the beans rather than the bare rates keeps each rate paired with its own weight.
        vaRHelpBeanList.sort(new Comparator<VaRHelpBean>() {
            @Override
            public int compare(VaRHelpBean o1, VaRHelpBean o2) {
                //升序排列
                return o1.getVal().compareTo(o2.getVal());
            }
        });
        // bigOmegaList[k] is the total weight of the k + 1 smallest rates. When the weights sum to
        // 1, its last entry is 1.
        List<Double> bigOmegaList = new ArrayList<>();
        double sum = 0;
        for (int i = 0; i < vaRHelpBeanList.size(); i++) {
            double omega = vaRHelpBeanList.get(i).getOmega();
            sum += omega;
            bigOmegaList.add(sum);
        }
        // If the smallest rate alone carries more weight than the tail probability, it is the
        // answer and no interpolation is done. The input must hold at least one rate, because
        // get(0) fails on an empty list.
        if (bigOmegaList.get(0) > lambdaK){
            vaRValue = vaRHelpBeanList.get(0).getVal();
            return vaRValue;
        }
        for (int i = 0; i < bigOmegaList.size(); i++) {
            Double bigOmega = bigOmegaList.get(i);
            // An exact Double match is rare for summed weights, but when one occurs, that rate is
            // the quantile itself.
            if (bigOmega.equals(lambdaK)) {
                vaRValue = vaRHelpBeanList.get(i).getVal();
                return vaRValue;
            }
        }
        // Looks for the adjacent pair whose summed weights bracket lambdaK. Example with
        // confidence 0.5 and rates [0.01, -0.02, 0.03] from oldest to newest: the weights are 1/7,
        // 2/7 and 4/7. Sorted, the rates are -0.02, 0.01, 0.03, with summed weights 2/7, 3/7 and
        // 1. Since 3/7 < 0.5 < 1, the result is 0.01 + (0.5 - 3/7) / (4/7) * 0.02 = 0.0125.
        for (int i = 1; i < bigOmegaList.size(); i++) {
            Double bigOmega = bigOmegaList.get(i - 1);
            if (bigOmega < lambdaK) {
                Double ohmValueAfter= bigOmegaList.get(i);
                if (lambdaK< ohmValueAfter) {
                    double rk = vaRHelpBeanList.get(i - 1).getVal();
                    VaRHelpBean vaRHelpBeanPlus1 = vaRHelpBeanList.get(i);
                    double rkPlus1 = vaRHelpBeanPlus1.getVal();
                    double omegaKPlus1 = vaRHelpBeanPlus1.getOmega();
                    vaRValue = rk - (bigOmega - lambdaK) / omegaKPlus1 * (rkPlus1 - rk);
                    return vaRValue;
                }
            }
        }
        // The result is 0 when no pair of summed weights brackets lambdaK.
        return vaRValue;
    }


    /**
     * 调计算omega的公式
     *
     * @param lambda
     * @param n
     * @param i
     * @return
     */
    private Double getOmega(Double lambda, int n, int i) {
        // Summing λ^(n-i) for i = 1 to n gives (1 - λ^n) / (1 - λ), so the n weights add up to 1.
        // For example, with λ = 0.5 and n = 3 they are 1/7, 2/7 and 4/7.
        return (1 - lambda) / (1 - Math.pow(lambda, n)) * Math.pow(lambda, n - i);
    }

    /**
     * Divides the covariance of the two return series by the square root of the product of their
     * variances. Both series are built from per-period returns. Only the product's calculator
     * computes the covariance, and it is given both lists.
     */
    @Override
    public Double getCOV(List<Double> netValueSequence, List<Double> valueSequenceOfDatum) {
        //计算产品的业绩序列x的收益率序列
        List<Double> returnSequenceOfNetValue = getSinglePeriodRateOfReturnSequence(netValueSequence);
        //计算对比基准的業績序列y的收益率序列
        List<Double> returnSequenceOfDatum = getSinglePeriodRateOfReturnSequence(valueSequenceOfDatum);
        //产品修正方差
        StatisticsCalculator statisticsnetValueSequence = new StatisticsCalculator(returnSequenceOfNetValue);
        double sequenceVariance = statisticsnetValueSequence.getVarianceJava();
        //基准修正方差
        StatisticsCalculator statisticsvalueSequenceOfDatum = new StatisticsCalculator(returnSequenceOfDatum);
        double datumVariance = statisticsvalueSequenceOfDatum.getVarianceJava();
        //协方差
        double covariance = statisticsnetValueSequence.getCovariance(returnSequenceOfNetValue, returnSequenceOfDatum);
        //cov计算公式 Cov(x,y) =covariance / sqrt(datumVariance * sequenceVariance)
        return covariance / Math.sqrt(datumVariance * sequenceVariance);
    }

    /**
     * Fills negativeNumMap with run length -> index of the last negative value, for each run of
     * negative retracements, and returns the largest run length. A run that lasts to the end is
     * stored with the last index of the sequence, and a leading non-negative value stores 0 -> -1.
     * For retracements [0, 0, -0.1, -0.2, 0] it stores 0 -> -1 and 2 -> 3, and returns 2.
     */
    public Integer getLongIndex(List<Double> retracementSequence, Map<Integer, Integer> negativeNumMap) {
        List<Double> negativeList = new ArrayList<>();
        // index lags the loop counter by one. When a non-negative value at position i closes a
        // run, it records i - 1, the run's last negative. After the loop it equals size - 1.
        int index = -1;
        boolean firstFlag = true;
        for (int i = 0; i < retracementSequence.size(); i++) {
            Double value = retracementSequence.get(i);
            if (value < 0.0) {
                negativeList.add(value);
                firstFlag = true;
            } else if (firstFlag) {
                // The map is keyed by run length and compares keys by reference, as
                // IdentityHashMap does.
                negativeNumMap.put(negativeList.size(), index);
                negativeList = new ArrayList<>();
                firstFlag = false;
            }
            index++;
        }
        negativeNumMap.put(negativeList.size(), index);
        List<Integer> longSizeList = new ArrayList<>(negativeNumMap.keySet());
        Collections.sort(longSizeList);
        return longSizeList.get(longSizeList.size() - 1);
    }


    /**
     * Builds a histogram of returns in 10 buckets that together span from the smallest return to
     * the largest. The share of the span on each side of zero decides how many buckets fall below
     * and above zero. Each result key is a percentage range label, and each value is the fraction
     * of all returns that fall in that bucket.
     */
    @Override
    public KeyValListWarpper getIncomedistribution(List<Double> rateOfReturnSequence) {
        //输出包装
        KeyValListWarpper dateIncomedistribution = new KeyValListWarpper();
        //收益分布（区间）序列
        List<String> keyList = dateIncomedistribution.getKeyList();
        //收益分布分布数量序列
        List<Double> valueList = dateIncomedistribution.getValueList();
        //结论不明确的最少收益率序列长度
        int leastSize = 20;
        // A list of 20 or fewer returns gives an empty wrapper. A longer list is then sorted in
        // place, so the caller sees it reordered.
        int size = rateOfReturnSequence.size();
        if (size <= leastSize) {
            return dateIncomedistribution;
        }
        //默认升序，将收益率排序
        Collections.sort(rateOfReturnSequence);
        //分多少份
        int partitionNum = 10;
        //0~10表示的负数探查区间数，正数探查区间数正好为10-i
        Integer[] belongNegativeRangeNumArr = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        //根据负数最小值和正数最大值算出的正负数绝对值的比率
        Double[] positiveAndNegativeRatioArr = {-0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0};
        // Zero counts as negative. Because the list is sorted, negativeList[0] is the smallest
        // return and the last entry of positiveList is the largest.
        List<Double> negativeList = new ArrayList<>();
        List<Double> positiveList = new ArrayList<>();
        for (int i = 0; i < rateOfReturnSequence.size(); i++) {
            double rateOfReturn = rateOfReturnSequence.get(i);
            if (rateOfReturn <= 0.0) {
                negativeList.add(rateOfReturn);
            } else {
                positiveList.add(rateOfReturn);
            }
        }
        Integer targetDistribution = null;
        Double minValueOfNegative = null;
        Double maxValueOfPositive = null;
        // Both lists cannot be empty here because more than 20 values are present. So the second
        // branch, once the all-negative case is excluded, is reached exactly when there are both
        // signs, and the last branch covers the all-positive case.
        if (!negativeList.isEmpty() && positiveList.isEmpty()) {
            //全部为负数的情况
            targetDistribution = 10;
            minValueOfNegative = negativeList.get(0);
            maxValueOfPositive = 0.0;
        } else if (!negativeList.isEmpty() || positiveList.isEmpty()) {
            //有正有负的情况
            minValueOfNegative = negativeList.get(0);
            maxValueOfPositive = positiveList.get(positiveList.size() - 1);
            // realRatio is the share of the total span that lies below zero. For example, a
            // minimum of -0.025 and a maximum of 0.075 give 0.25, which falls between 0.2 and 0.3,
            // so 2 of the 10 buckets go below zero. The first matching bracket wins, so a ratio
            // exactly on a boundary takes the lower bucket.
            double realRatio = Math.abs(minValueOfNegative) / (Math.abs(minValueOfNegative) + Math.abs(maxValueOfPositive));
            for (int i = 1; i < positiveAndNegativeRatioArr.length; i++) {
                double beforeTargetRatio = positiveAndNegativeRatioArr[i - 1];
                double targetRatio = positiveAndNegativeRatioArr[i];
                if (beforeTargetRatio <= realRatio && realRatio <= targetRatio) {
                    targetDistribution = i - 1;
                    break;
                }
            }
        } else {
            //全部为正数的情况
            targetDistribution = 0;
            minValueOfNegative = 0.0;
            maxValueOfPositive = positiveList.get(positiveList.size() - 1);
        }
        // 负数区间答案
        int negativeRangeNum = belongNegativeRangeNumArr[targetDistribution];
        //正数区间答案
        int positiveRangeNum = partitionNum - negativeRangeNum;
        //每个区间的幅度
        double rangeStep = (Math.abs(minValueOfNegative) + Math.abs(maxValueOfPositive)) / partitionNum;

        // Continuing the example, rangeStep is 0.1 / 10 = 0.01. The split points are -0.025,
        // -0.015, then 0, then 0.01 up to 0.08, which gives 11 points and 10 buckets. Zero is
        // always one of the split points.
        List<Double> splitPoint = new ArrayList<>();
        for (int i = 0; i < negativeRangeNum; i++) {
            splitPoint.add(minValueOfNegative + i * rangeStep);
        }
        splitPoint.add(0D);
        for (int i = 0; i < positiveRangeNum; i++) {
            splitPoint.add((i + 1) * rangeStep);
        }

        List<DistributionHelpBean> distributionHelpBeanList = new ArrayList<>();

        //创建帮算區間
        for (int i = 1; i < splitPoint.size(); i++) {
            DistributionHelpBean distributionHelpBean = new DistributionHelpBean();
            distributionHelpBean.setSmallRate(splitPoint.get(i - 1));
            distributionHelpBean.setBigRate(splitPoint.get(i));
            distributionHelpBeanList.add(distributionHelpBean);
        }
        //数据填入帮算區間并计数
        for (int k = 0; k < rateOfReturnSequence.size(); k++) {
            double rate = rateOfReturnSequence.get(k);
            for (int i = 0; i < distributionHelpBeanList.size(); i++) {
                DistributionHelpBean bean = distributionHelpBeanList.get(i);
                if (rate <= bean.getBigRate()) {
                    bean.count++;
                    break;
                }
            }
        }
        //帮算区间内收益率分布概率计算
        for (int i = 0; i < distributionHelpBeanList.size(); i++) {
            DistributionHelpBean bean = distributionHelpBeanList.get(i);
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("%.2f", bean.getSmallRate() * 100));
            sb.append("%");
            sb.append("~");
            sb.append(String.format("%.2f", bean.getBigRate() * 100));
            sb.append("%");
            keyList.add(sb.toString());
            valueList.add((double) bean.getCount() / size);
        }
        return dateIncomedistribution;

    }

    /**
     * Returns the deepest drawdown as a positive number; for example, [1.0, 1.2, 0.9, 1.3] gives
     * 0.25.
     */
    @Override
    public double getMaximumRetracement(List<Double> netValueSequence) {
        List<Double> retracementSequence = getRetracementSequence(netValueSequence);
        Double minVal = null;
        for (Double retracement : retracementSequence) {
            if (minVal == null) {
                minVal = retracement;
            } else if (retracement < minVal) {
                minVal = retracement;
            }
        }
        return -minVal;
    }

    /**
     * Beta is the sum of co-deviations divided by the sum of the benchmark's squared deviations.
     * The 1/n factors cancel, so they are left out. The benchmark needs at least as many returns
     * as the product.
     */
    @Override
    public double getBeta(List<Double> netValueSequence, List<Double> valueSequenceOfDatum) {
        //計算產品業績序列的單元週期收益率
        List<Double> singlePeriodRateOfReturnSeqOfProduction = getSinglePeriodRateOfReturnSequence(netValueSequence);
        //計算基準業績序列的單元週期收益率
        List<Double> singlePeriodRateOfReturnSeqOfDatum = getSinglePeriodRateOfReturnSequence(valueSequenceOfDatum);
        //產品業績序列的單元週期收益率的平均數
        StatisticsCalculator productionStatCalculator = new StatisticsCalculator(singlePeriodRateOfReturnSeqOfProduction);
        double meanOfProduction = productionStatCalculator.getMean();
        //基準業績序列的單元週期收益率的平均數
        StatisticsCalculator datumStatCalculator = new StatisticsCalculator(singlePeriodRateOfReturnSeqOfDatum);
        double meanOfDatum = datumStatCalculator.getMean();

        double molecular = 0D;
        for (int i = 0; i < singlePeriodRateOfReturnSeqOfProduction.size(); i++) {
            double rateOfReturnOfProduction = singlePeriodRateOfReturnSeqOfProduction.get(i);
            double rateOfReturnOfDatum = singlePeriodRateOfReturnSeqOfDatum.get(i);
            molecular += (rateOfReturnOfProduction - meanOfProduction) * (rateOfReturnOfDatum - meanOfDatum);
        }
        double denominator = 0D;
        for (int i = 0; i < singlePeriodRateOfReturnSeqOfDatum.size(); i++) {
            double rateOfReturnOfDatum = singlePeriodRateOfReturnSeqOfDatum.get(i);
            denominator += (rateOfReturnOfDatum - meanOfDatum) * (rateOfReturnOfDatum - meanOfDatum);
        }

        // A benchmark whose returns never vary makes the denominator zero.
        return molecular / denominator;
    }

    /**
     * Alpha follows the CAPM form on per-period means. It is then scaled up by the number of
     * periods per year, netValuePeriodNum / netValueFrequency, which is an int divided by a double
     * and so a double.
     */
    @Override
    public double getAlpha(double noRiskInterestRate, int netValuePeriodNum, double netValueFrequency, List<Double> netValueSequence, List<Double> valueSequenceOfDatum) {
        //計算產品業績序列的單元週期收益率
        List<Double> singlePeriodRateOfReturnSeqOfProduction = getSinglePeriodRateOfReturnSequence(netValueSequence);
        //計算基準業績序列的單元週期收益率
        List<Double> singlePeriodRateOfReturnSeqOfDatum = getSinglePeriodRateOfReturnSequence(valueSequenceOfDatum);
        //產品業績序列的單元週期收益率的平均數
        StatisticsCalculator productionStatCalculator = new StatisticsCalculator(singlePeriodRateOfReturnSeqOfProduction);
        double meanOfProduction = productionStatCalculator.getMean();
        //基準業績序列的單元週期收益率的平均數
        StatisticsCalculator datumStatCalculator = new StatisticsCalculator(singlePeriodRateOfReturnSeqOfDatum);
        double meanOfDatum = datumStatCalculator.getMean();
        //單元週期收益率Beta
        double beta = getBeta(netValueSequence, valueSequenceOfDatum);
        //alpha = (產品平均單期收益率 - 單期無風險利率 - Beta*(基準平均單期收益率 - 單期無風險利率)) * (序列週期/頻率)
        double ratio = noRiskInterestRate / (netValuePeriodNum / netValueFrequency);
        return (meanOfProduction - ratio - beta * (meanOfDatum - ratio)) * (netValuePeriodNum / netValueFrequency);
    }


    /**
     * Same as the other alpha method, but it fixes the number of periods per year at 242 instead
     * of taking a period count and frequency.
     */
    @Override
    public double getAlpha(double noRiskInterestRate, List<Double> netValueSequence, List<Double> valueSequenceOfDatum) {
        //計算產品業績序列的單元週期收益率
        List<Double> singlePeriodRateOfReturnSeqOfProduction = getSinglePeriodRateOfReturnSequence(netValueSequence);
        //計算基準業績序列的單元週期收益率
        List<Double> singlePeriodRateOfReturnSeqOfDatum = getSinglePeriodRateOfReturnSequence(valueSequenceOfDatum);
        //產品業績序列的單元週期收益率的平均數
        StatisticsCalculator productionStatCalculator = new StatisticsCalculator(singlePeriodRateOfReturnSeqOfProduction);
        double meanOfProduction = productionStatCalculator.getMean();
        //基準業績序列的單元週期收益率的平均數
        StatisticsCalculator datumStatCalculator = new StatisticsCalculator(singlePeriodRateOfReturnSeqOfDatum);
        double meanOfDatum = datumStatCalculator.getMean();
        //單元週期收益率Beta
        double beta = getBeta(netValueSequence, valueSequenceOfDatum);
        //alpha = (產品平均單期收益率 - 單期無風險利率 - Beta*(基準平均單期收益率 - 單期無風險利率)) * 每年交易日(242)
        double ratio = noRiskInterestRate / 242;
        return (meanOfProduction - ratio - beta * (meanOfDatum - ratio)) * 242;
    }

    /**
     * There is no guard here, so a zero deviation gives Infinity or NaN.
     */
    @Override
    public double getSharpRatio(double annualizedRateOfReturn, double annualizedStandardDeviation, double noRiskInterestRate) {
        return (annualizedRateOfReturn - noRiskInterestRate) / annualizedStandardDeviation;
    }

    /**
     * A zero deviation gives 0 instead of a division by zero.
     */
    @Override
    public double getSharpRatio(List<Double> netValueSequence, List<String> calendarList, int netValuePeriodNum, double netValueFrequency, Double noRiskInterestRate) {
        double annualizedRateOfReturn = getAnnualizedRateOfReturn(netValueSequence, calendarList);
        double annualizedStandardDeviation = getAnnualizedStandardDeviation(netValueSequence, netValuePeriodNum, netValueFrequency);

        if (annualizedStandardDeviation == 0.0) {
            return 0D;
        } else {
            return (annualizedRateOfReturn - noRiskInterestRate) / annualizedStandardDeviation;
        }
    }

    /**
     * There is no guard here; a zero downside deviation gives Infinity or NaN.
     */
    @Override
    public double getThorninoRatio(double annualizedRateOfReturn, double annualizedDownSideStandardDeviation, double noRiskInterestRate) {
        return (annualizedRateOfReturn - noRiskInterestRate) / annualizedDownSideStandardDeviation;
    }

    /**
     * Uses the New downside deviation, which has the same value as the non-New one, and returns 0
     * when it is zero.
     */
    @Override
    public double getThorninoRatioNew(List<Double> netValueSequence, List<String> calendarList, int netValuePeriodNum, double netValueFrequency, Double noRiskInterestRate) {
        double annualizedRateOfReturn = getAnnualizedRateOfReturn(netValueSequence, calendarList);
        double annualizedDownSideStandardDeviation = getAnnualizedDownSideStandardDeviationNew(netValueSequence, netValuePeriodNum, netValueFrequency);
        if (annualizedDownSideStandardDeviation == 0.0) {
            return 0D;
        } else {
            return (annualizedRateOfReturn - noRiskInterestRate) / annualizedDownSideStandardDeviation;
        }
    }

    /**
     * Takes a precomputed annualized return, so only the downside deviation is derived from the
     * series.
     */
    @Override
    public double getThorninoRatioNew(List<Double> netValueSequence, double annualizedRateOfReturn, int netValuePeriodNum, double netValueFrequency, Double noRiskInterestRate) {
        double annualizedDownSideStandardDeviation = getAnnualizedDownSideStandardDeviationNew(netValueSequence, netValuePeriodNum, netValueFrequency);
        if (annualizedDownSideStandardDeviation == 0.0) {
            return 0D;
        } else {
            return (annualizedRateOfReturn - noRiskInterestRate) / annualizedDownSideStandardDeviation;
        }
    }

    /**
     * Computes the ratio from the series itself and returns 0 when the downside deviation is zero.
     */
    @Override
    public double getThorninoRatio(List<Double> netValueSequence, List<String> calendarList, int netValuePeriodNum, double netValueFrequency, Double noRiskInterestRate) {
        double annualizedRateOfReturn = getAnnualizedRateOfReturn(netValueSequence, calendarList);
        double annualizedDownSideStandardDeviation = getAnnualizedDownSideStandardDeviation(netValueSequence, netValuePeriodNum, netValueFrequency);
        if (annualizedDownSideStandardDeviation == 0.0) {
            return 0D;
        } else {
            return (annualizedRateOfReturn - noRiskInterestRate) / annualizedDownSideStandardDeviation;
        }
    }

    /**
     * There is no guard; a zero drawdown gives Infinity or NaN.
     */
    @Override
    public double getCarmarRatio(double annualizedRateOfReturn, double maximumRetracement) {
        return annualizedRateOfReturn / maximumRetracement;
    }

    /**
     * Uses the linear 242-period annualized return. A series that never falls below its running
     * peak has a drawdown of 0 and gives 0.
     */
    @Override
    public double getCarmarRatio(List<Double> netValueSequence, List<String> calendarList) {

        double annualizedRateOfReturn = getAnnualizedRateOfReturn(netValueSequence, calendarList);
        double maximumRetracement = getMaximumRetracement(netValueSequence);
        if (maximumRetracement == 0.0) {
            return 0D;
        } else {
            return annualizedRateOfReturn / maximumRetracement;
        }
    }

    /**
     * Same as the previous method but takes the annualized return from the caller.
     */
    @Override
    public double getCarmarRatio(List<Double> netValueSequence, double annualizedRateOfReturn) {
        double maximumRetracement = getMaximumRetracement(netValueSequence);
        if (maximumRetracement == 0.0) {
            return 0D;
        } else {
            return annualizedRateOfReturn / maximumRetracement;
        }
    }

    /**
     * There is no guard; a zero beta gives Infinity or NaN.
     */
    @Override
    public double getTrevorRatio(double annualizedRateOfReturn, double noRiskInterestRate, double beta) {
        return (annualizedRateOfReturn - noRiskInterestRate) / beta;
    }

    /**
     * Only a beta of exactly 0.0 is caught. A NaN beta fails the == test and goes on to the
     * division.
     */
    @Override
    public double getTrevorRatio(List<Double> netValueSequence, List<String> calendarList, List<Double> valueSequenceOfDatum, double noRiskInterestRate) {
        double annualizedRateOfReturn = getAnnualizedRateOfReturn(netValueSequence, calendarList);
        double beta = getBeta(netValueSequence, valueSequenceOfDatum);
        if (beta == 0.0) {
            return 0D;
        } else {
            return (annualizedRateOfReturn - noRiskInterestRate) / beta;
        }
    }

    @Override
    public double getInformationRatio(double annualizedRateOfReturnOfProduction, double annualizedRateOfReturnOfDatum, double annualizedStandardDeviationOfTrackingError) {
        return (annualizedRateOfReturnOfProduction - annualizedRateOfReturnOfDatum) / annualizedStandardDeviationOfTrackingError;
    }

    /**
     * The tracking-error deviation is annualized by sqrt(242), and both returns use the linear
     * 242-period annualisation.
     */
    @Override
    public double getInformationRatio(List<Double> netValueSequence, List<Double> valueSequenceOfDatum, List<String> calendarList, int netValuePeriodNum, double netValueFrequency) {
        double annualizedRateOfReturnOfProduction = getAnnualizedRateOfReturn(netValueSequence, calendarList);
        double annualizedRateOfReturnOfDatum = getAnnualizedRateOfReturn(valueSequenceOfDatum, calendarList);
        List<Double> trackingErrorSequence = getTrackingError(netValueSequence, valueSequenceOfDatum);
        StatisticsCalculator statisticsCalculator = new StatisticsCalculator(trackingErrorSequence);
        double annualizedStandardDeviationOfTrackingError = statisticsCalculator.getStandardDeviation() * Math.sqrt(242);
        return (annualizedRateOfReturnOfProduction - annualizedRateOfReturnOfDatum) / annualizedStandardDeviationOfTrackingError;
    }

    /**
     * The returns here are compounded over 365 / (numberDay + 1) periods through
     * getAnnualizedReturnRate, while the tracking error still uses sqrt(242).
     */
    @Override
    public double getInformationRatio(List<Double> netValueSequence, List<Double> valueSequenceOfDatum, int numberDay) {
        double annualizedRateOfReturnOfProduction = getAnnualizedReturnRate(netValueSequence, numberDay);
        double annualizedRateOfReturnOfDatum = getAnnualizedReturnRate(valueSequenceOfDatum, numberDay);
        List<Double> trackingErrorSequence = getTrackingError(netValueSequence, valueSequenceOfDatum);
        StatisticsCalculator statisticsCalculator = new StatisticsCalculator(trackingErrorSequence);
        double annualizedStandardDeviationOfTrackingError = statisticsCalculator.getStandardDeviation() * Math.sqrt(242);
        return (annualizedRateOfReturnOfProduction - annualizedRateOfReturnOfDatum) / annualizedStandardDeviationOfTrackingError;
    }

    /**
     * Unlike the downside methods, this scales by sqrt(netValuePeriodNum / netValueFrequency); for
     * example, 242 periods at frequency 1.0 give sqrt(242).
     */
    @Override
    public double getAnnualizedUpSideStandardDeviation(List<Double> valueSequence, int netValuePeriodNum, double netValueFrequency) {
        boolean isUpside = true;
        double upSideSinglePeriodStandardDeviation = getUpSideOrDownSideSinglePeriodStandardDeviation(valueSequence, isUpside);
        return upSideSinglePeriodStandardDeviation * Math.sqrt(netValuePeriodNum / netValueFrequency);
    }

    /**
     * Returns of the opposite sign are replaced with 0 rather than removed, so the series keeps
     * its length and the mean is taken over all periods. For example, the downside of [0.02,
     * -0.01, 0.03] becomes [0, -0.01, 0].
     */
    @Override
    public double getUpSideOrDownSideSinglePeriodStandardDeviation(List<Double> valueSequence, boolean isUpSide) {
        List<Double> singlePeriodRateOfReturnSequence = getSinglePeriodRateOfReturnSequence(valueSequence);
        List<Double> upSideOrDownSideSinglePeriodRateOfReturnSequence = new ArrayList<>();
        for (Double singlePeriodRateOfReturn : singlePeriodRateOfReturnSequence) {
            if (isUpSide) {
                if (singlePeriodRateOfReturn < 0) {
                    singlePeriodRateOfReturn = 0D;
                }
            } else {
                if (singlePeriodRateOfReturn > 0) {
                    singlePeriodRateOfReturn = 0D;
                }
            }
            upSideOrDownSideSinglePeriodRateOfReturnSequence.add(singlePeriodRateOfReturn);
        }
        StatisticsCalculator statisticsCalculator = new StatisticsCalculator(upSideOrDownSideSinglePeriodRateOfReturnSequence);
        return statisticsCalculator.getStandardDeviation();
    }

    /**
     * Traces the same running peak as getRetracementSequence, but also records the date of each
     * peak. Returns the peak date and the trough date of the deepest drawdown. Ties keep the
     * earliest trough because only a strictly smaller ratio replaces the current one. An empty
     * series gives ["-", "-"].
     */
    @Override
    public String[] getMaximunRetracementBeginDateAndEndDate(List<String> calendarList, List<Double> netValueSequence) {

        List<Retracement> resultSequence = new ArrayList<>();
        DateValueWarpper notAfterCurMaxValWarpper = null;
        for (int i = 0; i < netValueSequence.size(); i++) {
            Double curPeriodVal = netValueSequence.get(i);
            if (notAfterCurMaxValWarpper == null) {
                notAfterCurMaxValWarpper = new DateValueWarpper();
                notAfterCurMaxValWarpper.setDate(calendarList.get(i));
                notAfterCurMaxValWarpper.setValue(curPeriodVal);
            } else if (curPeriodVal > notAfterCurMaxValWarpper.getValue()) {
                notAfterCurMaxValWarpper.setDate(calendarList.get(i));
                notAfterCurMaxValWarpper.setValue(curPeriodVal);
            }
            Retracement retracement = new Retracement();
            retracement.setBeginDate(notAfterCurMaxValWarpper.getDate());
            retracement.setBeforeEndDateMaxValue(notAfterCurMaxValWarpper.getValue());
            retracement.setEndDate(calendarList.get(i));
            retracement.setRetraceRatio((curPeriodVal / notAfterCurMaxValWarpper.getValue() - 1));
            resultSequence.add(retracement);
        }

        Retracement minValOfRetracement = null;
        for (Retracement retracement : resultSequence) {
            if (minValOfRetracement == null) {
                minValOfRetracement = retracement;
            } else if (minValOfRetracement.getRetraceRatio() > retracement.getRetraceRatio()) {
                minValOfRetracement = retracement;
            }
        }
        if (minValOfRetracement == null) {
            return new String[]{"-", "-"};
        } else {
            return new String[]{minValOfRetracement.getBeginDate(), minValOfRetracement.getEndDate()};
        }
    }

    /**
     * Counts the longest run of strictly positive returns; a flat period breaks a run. For
     * example, [1.0, 1.1, 1.2, 1.2, 1.3] has returns [0.1, 0.09, 0, 0.083], which gives 2.
     */
    @Override
    public Integer getMaxNumberOfConsecutiveRisingPeriod(List<Double> netValueSequence) {
        List<Double> resultSequence = getSinglePeriodRateOfReturnSequence(netValueSequence);
        int lastMaxNumberPeriod = 0;
        int maxNumberOfConsecutiveRisingPeriod = 0;
        for (int i = 0; i < resultSequence.size(); i++) {
            double rateOfReturn = resultSequence.get(i);
            if (rateOfReturn > 0D) {
                lastMaxNumberPeriod += 1;
            } else {
                if (lastMaxNumberPeriod > maxNumberOfConsecutiveRisingPeriod) {
                    maxNumberOfConsecutiveRisingPeriod = lastMaxNumberPeriod;
                }
                lastMaxNumberPeriod = 0;
            }
        }
        // Closes a run that lasts to the last period, which the loop never checked.
        if (lastMaxNumberPeriod > maxNumberOfConsecutiveRisingPeriod) {
            maxNumberOfConsecutiveRisingPeriod = lastMaxNumberPeriod;
        }
        return maxNumberOfConsecutiveRisingPeriod;
    }

    /**
     * Mirror of the rising count: only strictly negative returns extend a run, and zero or
     * positive returns end it.
     */
    @Override
    public Integer getMaxNumberOfConsecutiveDeclinePeriod(List<Double> netValueSequence) {
        List<Double> resultSequence = getSinglePeriodRateOfReturnSequence(netValueSequence);
        int lastMaxNumberPeriod = 0;
        int maxNumberOfConsecutiveDeclinePeriod = 0;
        for (int i = 0; i < resultSequence.size(); i++) {
            double rateOfReturn = resultSequence.get(i);
            if (rateOfReturn < 0D) {
                lastMaxNumberPeriod += 1;
            } else {
                if (lastMaxNumberPeriod > maxNumberOfConsecutiveDeclinePeriod) {
                    maxNumberOfConsecutiveDeclinePeriod = lastMaxNumberPeriod;
                }
                lastMaxNumberPeriod = 0;
            }
        }
        if (lastMaxNumberPeriod > maxNumberOfConsecutiveDeclinePeriod) {
            maxNumberOfConsecutiveDeclinePeriod = lastMaxNumberPeriod;
        }
        return maxNumberOfConsecutiveDeclinePeriod;
    }

    /**
     * Same count as getTradePeriodNum: n values span n-1 periods.
     */
    @Override
    public int getNetValueContinuedDayNum(List<Double> netValueSequence) {
        return netValueSequence.size() - 1;
    }

    /**
     * For example, 484 days over 242 trade periods gives 2.0.
     */
    @Override
    public double getNetValueFrequency(int netValueConDayNum, int tradePeriod) {
        return (double) netValueConDayNum / tradePeriod;
    }

    /**
     * Groups dates by their first six characters, which hold year and month. Months keep the order
     * in which they first appear. The first month's return is its last value over its first value,
     * minus 1. Each later month's return is its last value over the previous month's last value,
     * minus 1.
     */
    @Override
    public List<NetMonthEarnings> getNetMonthEarnings(List<String> calendarList, List<Double> valueList) {

        int size = calendarList.size();
        // If a date appears more than once, calendarIndexMap keeps its last index.
        Map<String, Double> calendarValueMap = new HashMap<>(size);
        Map<String, Integer> calendarIndexMap = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = calendarList.get(i);
            Double value = valueList.get(i);
            calendarValueMap.put(key, value);
            calendarIndexMap.put(key, i);
        }

        //按月分组，把每月的日期分类存好
        List<String> monthList = calendarList.stream().map(s -> s.substring(0, 6)).distinct().collect(Collectors.toList());
        Map<String, List<String>> monthMap = new HashMap<>();
        monthList.forEach(month -> {
            List<String> dayList = calendarList.stream().filter(day -> day.startsWith(month)).collect(Collectors.toList());
            monthMap.put(month, dayList);
        });

        List<NetMonthEarnings> netMonthEarningsList = new ArrayList<>();
        for (int i = 0; i < monthList.size(); i++) {
            NetMonthEarnings netMonthEarnings = new NetMonthEarnings();
            netMonthEarnings.setMonth(monthList.get(i));
            // The first month has no earlier month-end to compare with, so it compares with its
            // own first value.
            if (i == 0) {
                //首月收益 = (当月最后一天/当月第一天)-1
                String monthDayKey = monthList.get(i);
                List<String> days = monthMap.get(monthDayKey);
                String startDay = days.get(0);
                int startIndex = calendarIndexMap.get(startDay);
                double startValue = valueList.get(startIndex);

                String endDay = days.get(days.size() - 1);
                int endIndex = calendarIndexMap.get(endDay);
                double endValue = valueList.get(endIndex);

                netMonthEarnings.setMonth_earnings((endValue / startValue) - 1.0d);
            } else {
                //(当月最后一天/上月最后一天)-1=本月收益
                String startDayKey = monthList.get(i);
                List<String> startDays = monthMap.get(startDayKey);
                String startDay = startDays.get(startDays.size() - 1);
                int startIndex = calendarIndexMap.get(startDay);
                double startValue = valueList.get(startIndex);

                String endDayKey = monthList.get(i - 1);
                List<String> endDays = monthMap.get(endDayKey);
                String endDay = endDays.get(endDays.size() - 1);
                int endIndex = calendarIndexMap.get(endDay);
                double endValue = valueList.get(endIndex);

                netMonthEarnings.setMonth_earnings((startValue / endValue) - 1.0d);
            }
            netMonthEarningsList.add(netMonthEarnings);

        }

        return netMonthEarningsList;
    }

    /**
     * Same scheme as the monthly returns, keyed by the first four characters, the year. The first
     * year is measured from its first value, and later years from the previous year's last value.
     */
    @Override
    public List<NetYearEarnings> getNetYearEarnings(List<String> calendarList, List<Double> valueList) {
        int size = calendarList.size();
        Map<String, Double> calendarValueMap = new HashMap<>(size);
        Map<String, Integer> calendarIndexMap = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = calendarList.get(i);
            Double value = valueList.get(i);
            calendarValueMap.put(key, value);
            calendarIndexMap.put(key, i);
        }

        //按年分组，把每年的日期分类存好
        List<String> yearList = calendarList.stream().map(s -> s.substring(0, 4)).distinct().collect(Collectors.toList());
        Map<String, List<String>> yearMap = new HashMap<>();
        yearList.forEach(year -> {
            List<String> dayList = calendarList.stream().filter(day -> day.startsWith(year)).collect(Collectors.toList());
            yearMap.put(year, dayList);
        });

        List<NetYearEarnings> netYearEarningsList = new ArrayList<>();
        for (int i = 0; i < yearList.size(); i++) {
            NetYearEarnings netYearEarnings = new NetYearEarnings();
            netYearEarnings.setYear(yearList.get(i));
            if (i == 0) {
                //首年收益 = (当年最后一天/当年第一天)-1
                String yearDayKey = yearList.get(i);
                List<String> days = yearMap.get(yearDayKey);
                String startDay = days.get(0);
                int startIndex = calendarIndexMap.get(startDay);
                double startValue = valueList.get(startIndex);

                String endDay = days.get(days.size() - 1);
                int endIndex = calendarIndexMap.get(endDay);
                double endValue = valueList.get(endIndex);

                netYearEarnings.setYear_earnings(endValue / startValue - 1.0d);
            } else {
                //(当年最后一天/上一年最后一天)-1=本年收益
                String startDayKey = yearList.get(i);
                List<String> startDays = yearMap.get(startDayKey);
                String startDay = startDays.get(startDays.size() - 1);
                int startIndex = calendarIndexMap.get(startDay);
                double startValue = valueList.get(startIndex);

                String endDayKey = yearList.get(i - 1);
                List<String> endDays = yearMap.get(endDayKey);
                String endDay = endDays.get(endDays.size() - 1);
                int endIndex = calendarIndexMap.get(endDay);
                double endValue = valueList.get(endIndex);
                netYearEarnings.setYear_earnings((startValue / endValue) - 1.0d);
            }
            netYearEarningsList.add(netYearEarnings);
        }

        return netYearEarningsList;
    }

    /**
     * Window lengths count values, not calendar days: 21, 63, 121, 242, 484 and 726 values for one
     * month up to three years. A window longer than the series gives NaN. The since-year-begin
     * figure depends on the system clock's current year.
     */
    @Override
    public NetIntervalEarnings getIntervalEarnings(List<String> calendarList, List<Double> valueList) {
        int size = valueList.size();
        NetIntervalEarnings netIntervalEarnings = new NetIntervalEarnings();

        //近1月
        double month = getIntervalEarningsForCycle(21, size, valueList);
        netIntervalEarnings.setMonth(month);

        //近一季度
        double quarter = getIntervalEarningsForCycle(63, size, valueList);
        netIntervalEarnings.setQuarter(quarter);

        //近半年
        double half = getIntervalEarningsForCycle(121, size, valueList);
        netIntervalEarnings.setHalf_year(half);

        //近一年
        double year = getIntervalEarningsForCycle(242, size, valueList);
        netIntervalEarnings.setYear(year);

        //近俩年
        double two = getIntervalEarningsForCycle(484, size, valueList);
        netIntervalEarnings.setTwo_year(two);

        //近三年
        double three = getIntervalEarningsForCycle(726, size, valueList);
        netIntervalEarnings.setThree_year(three);

        //成立以来
        double sinceInception = getIntervalEarningsSinceInception(size, valueList);
        netIntervalEarnings.setSince_inception(sinceInception);

        //今年以来
        double sinceYearBegin = getIntervalEarningsSinceYearBegin(size, valueList, calendarList);
        netIntervalEarnings.setSince_year_begin(sinceYearBegin);

        return netIntervalEarnings;
    }

    /**
     * A window of cycle values spans cycle - 1 periods. For example, with size 300 and cycle 21 it
     * compares index 299 with index 279. When size equals cycle, it starts from the first value.
     */
    private double getIntervalEarningsForCycle(int cycle, int size, List<Double> valueList) {
        //(末日净值/倒数第cycle个净值)-1，数据不足时为NaN
        if (size >= cycle) {
            double end = valueList.get(size - 1);
            double start = valueList.get(size - cycle);
            return end / start - 1.0d;
        }
        return Double.NaN;
    }

    private double getIntervalEarningsSinceInception(int size, List<Double> valueList) {
        //末日净值/首日净值
        if (size > 0) {
            double end = valueList.get(size - 1);
            double start = valueList.get(0);
            return end / start - 1.0d;
        }
        return Double.NaN;
    }

    /**
     * Returns NaN when no date falls in the current calendar year.
     */
    private double getIntervalEarningsSinceYearBegin(int size, List<Double> valueList, List<String> calendarList) {
        //末日净值/去年最后一天净值
        if (size > 0) {
            Integer lastYearBeginIdx = getLastYearBeginIdx(calendarList);
            if (lastYearBeginIdx == null) {
                return Double.NaN;
            }
            double end = valueList.get(size - 1);
            double start = valueList.get(lastYearBeginIdx);
            return end / start - 1.0d;
        }
        return Double.NaN;
    }

    /**
     * Finds the first date that starts with the current year taken from the system clock. Returns
     * the index just before it, which is the last value of the previous year, or that same index
     * when the series begins in the current year. Returns null when no date matches.
     */
    private Integer getLastYearBeginIdx(List<String> calendarList) {

        Integer lastYearBeginIdx = null;
        DateTime now = new DateTime();
        String lastYearStr = String.valueOf(now.getYear());
        for (int i = 0; i < calendarList.size(); i++) {
            String calendar = calendarList.get(i);
            if (calendar.indexOf(lastYearStr) == 0) {
                if (i - 1 >= 0) {
                    lastYearBeginIdx = i - 1;
                } else {
                    lastYearBeginIdx = i;
                }
                break;
            }
        }
        return lastYearBeginIdx;
    }

    /**
     * Builds rolling returns over 63 values for quarters and 242 values for years, each dated at
     * the later value, so entries begin at indices 63 and 242. It also builds filtered copies that
     * keep only the last entry of each month. The value list must be at least as long as the
     * calendar list.
     */
    @Override
    public NetRollEarnings getNetRollEarnings(List<Double> valueList, List<String> calendarList) {

        NetRollEarnings netRollEarnings = new NetRollEarnings();

        //滚动季度、年度
        List<NetRollQuarterOrYearEarnings> quarterList = new ArrayList<>();
        List<NetRollQuarterOrYearEarnings> yearList = new ArrayList<>();
        List<NetRollQuarterOrYearEarnings> filtedQuarterList = new ArrayList<>();
        List<NetRollQuarterOrYearEarnings> filtedYearList = new ArrayList<>();

        for (int i = 0; i < calendarList.size(); i++) {
            NetRollQuarterOrYearEarnings netRollQuarterOrYearEarnings = new NetRollQuarterOrYearEarnings();
            if (i >= 63) {
                // Here startValue is the later value and endValue the earlier one, so
                // calcReturn(startValue, endValue) is a return over the window.
                double startValue = valueList.get(i);
                double endValue = valueList.get(i - 63);
                netRollQuarterOrYearEarnings.setEarnings(calcReturn(startValue, endValue));
                String date = calendarList.get(i);
                netRollQuarterOrYearEarnings.setDate(date);
                quarterList.add(netRollQuarterOrYearEarnings);
            }
            // A fresh bean for the yearly list means the quarter and year lists never share an
            // instance.
            netRollQuarterOrYearEarnings = new NetRollQuarterOrYearEarnings();
            if (i >= 242) {
                double startValue = valueList.get(i);
                double endValue = valueList.get(i - 242);
                netRollQuarterOrYearEarnings.setEarnings(calcReturn(startValue, endValue));
                String date = calendarList.get(i);
                netRollQuarterOrYearEarnings.setDate(date);
                yearList.add(netRollQuarterOrYearEarnings);
            }
        }


        //过滤每月最后一行数据
        filter(quarterList, filtedQuarterList);
        filter(yearList, filtedYearList);


        netRollEarnings.setFilterQuarters(filtedQuarterList);
        netRollEarnings.setFilterYears(filtedYearList);
        netRollEarnings.setQuarters(quarterList);
        netRollEarnings.setYears(yearList);

        return netRollEarnings;
    }

    /**
     * Rebases the series so that its first point becomes Constants.INITIAL_VALUE, and scales every
     * later point by the same coefficient. For example, a value 10% above the first becomes
     * INITIAL_VALUE * 1.1. Results are rounded to two decimals. The method returns null for an
     * empty list or when the two lists differ in length.
     */
    @Override
    public List<BenchmarkIndex> getBenchmarkSequence(List<String> calendarList, List<Double> valueList, Double initialValue) {
        if (calendarList.size() <= 0 || valueList.size() <= 0 || calendarList.size() != valueList.size()) {
            return null;
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            initialValue = (initialValue == null ? Constants.INITIAL_VALUE : initialValue);

            List<BenchmarkIndex> returnList = new ArrayList<>();
            Double value = null;
            BenchmarkIndex benchmarkIndex = null;
            //比值
            Double coefficient = 0D;
            for (int i = 0; i < valueList.size(); i++) {
                benchmarkIndex = new BenchmarkIndex();
                value = valueList.get(i);
                // The coefficient is 0 only before the first value has been seen, so it is fixed
                // once from the first value.
                if (coefficient == 0D) {
                    coefficient = Constants.INITIAL_VALUE / value;
                    benchmarkIndex.setValue(initialValue);
                }
                benchmarkIndex.setTime(calendarList.get(i));
                // DecimalFormat "#.00" followed by Double.valueOf rounds the value to two
                // decimals; the value set just above is overwritten here.
                benchmarkIndex.setValue(Double.valueOf(decimalFormat.format(value * coefficient)));
                returnList.add(benchmarkIndex);
            }
            return returnList;
        }
    }

    /**
     * Each point is the cumulative return from the first value to that point, in percent with two
     * decimals. For example, [2.0, 2.1, 1.9] gives [0.00, 5.00, -5.00]. The method returns null
     * for an empty list or when the two lists differ in length.
     */
    @Override
    public List<BenchmarkIndex> getEarningsReturn(List<String> calendarList, List<Double> valueList, Double initialValue) {
        if (calendarList.size() <= 0 || valueList.size() <= 0 || calendarList.size() != valueList.size()) {
            return null;
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            BenchmarkIndex benchmarkIndex = null;
            //累计收益率
            double cumulativeRateOfReturn = 0D;
            List<Double> newValueList = new ArrayList<>();
            Double value = null;
            List<BenchmarkIndex> returnList = new ArrayList<>();
            for (int i = 0; i < valueList.size(); i++) {
                benchmarkIndex = new BenchmarkIndex();
                value = valueList.get(i);
                // The list grows by one value per step, so getCumulativeRateOfReturn always
                // compares the current value with the first.
                newValueList.add(value);
                cumulativeRateOfReturn = (getCumulativeRateOfReturn(newValueList));
                benchmarkIndex.setTime(calendarList.get(i));
                benchmarkIndex.setValue(Double.valueOf(decimalFormat.format(cumulativeRateOfReturn * 100)));
                returnList.add(benchmarkIndex);
            }
            return returnList;
        }
    }

    /**
     * Reverses the caller's list in place, so the caller sees it newest-first afterwards. The
     * daily returns are averaged, and the mean is compounded over 365 days and rounded to four
     * decimals. For example, [1.0, 1.001] has a mean return of 0.001, giving 1.001^365 - 1, about
     * 0.4402.
     */
    @Override
    public double getAnnualizedRateofReturn(List<Double> valueList) {
        if (valueList.size() == 0) {
            return 0D;
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.0000");
        List<Double> averageList = new ArrayList<>();
        Collections.reverse(valueList);
        // The loop stops before the last index because each step also reads i + 1. A single value
        // produces no returns, and averagingDouble of an empty stream is 0, so the result is 0.
        for (int i = 0; i < valueList.size() && i != valueList.size() - 1; i++) {
            Double nav_t = valueList.get(i);
            Double nav_t_1 = valueList.get(i + 1);
            double an = (nav_t / nav_t_1 - 1);
            averageList.add(an);
        }
        Double avg = averageList.stream().collect(Collectors.averagingDouble(item -> item));
        return Double.parseDouble(decimalFormat.format(Math.pow((avg + 1), 365) - 1));
    }

    /**
     * Same value as getAnnualizedStandardDeviation: the per-period deviation times sqrt(242).
     */
    @Override
    public double getAnnualizedStandardDeviationNew(List<Double> valueSequence, int netValuePeriodNum, double netValueFrequency) {
        double singlePeriodStandardDeviation = getSinglePeriodStandardDeviationNew(valueSequence);
        //按每年242个交易日年化
        return singlePeriodStandardDeviation * Math.sqrt(242);
    }

    @Override
    public double getSinglePeriodStandardDeviationNew(List<Double> valueSequence) {
        List<Double> singlePeriodRateOfReturnSequence = getSinglePeriodRateOfReturnSequence(valueSequence);
        StatisticsCalculator statisticsCalculator = new StatisticsCalculator(singlePeriodRateOfReturnSequence);
        return statisticsCalculator.getStandardDeviation();
    }

    /**
     * Compounds the total return from the first value to the last over 365 / (numberDay + 1)
     * periods a year. For example, growth from 1.0 to 1.1 with numberDay 364 gives exactly 0.1. An
     * empty or null list gives 0.
     */
    @Override
    public double getAnnualizedReturnRate(List<Double> valueSequence, int numberDay) {
        if (valueSequence == null || valueSequence.size() == 0) {
            return 0D;
        }
        Double firstValue = valueSequence.get(0);
        Double endValue = valueSequence.get(valueSequence.size() - 1);
        double intervalYield = (endValue - firstValue) / firstValue;
        double periodsPerYear = 365.0 / (numberDay + 1);
        return (Math.pow((1 + intervalYield), periodsPerYear)) - 1;
    }

    /**
     * Counts whole days between two yyyyMMdd strings; the division truncates any partial day. A
     * string that does not parse is caught and printed, which leaves its Date null.
     */
    @Override
    public int getMaximumRecoveryPeriod(String early, String late) {
        Date earlyDate = null;
        Date lateDate = null;
        try {
            earlyDate = DateUtils.parseDate(early, "yyyyMMdd");
            lateDate = DateUtils.parseDate(late, "yyyyMMdd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) ((lateDate.getTime() - earlyDate.getTime()) / DateUtils.MILLIS_PER_DAY);
    }

    /**
     * Returns 0 for a sequence size of 0 instead of dividing by zero.
     */
    @Override
    public Double getWinRate(int maxNumberOfConsecutiveRisingPeriod, int valueSquenceSize){
        if(valueSquenceSize==0){
            return 0D;
        }else {
            return (double)maxNumberOfConsecutiveRisingPeriod/valueSquenceSize;
        }
    }
    /**
     * The arguments are the later value and then the earlier one. A 0/0 result becomes 0, while
     * Infinity from a nonzero value over zero is kept.
     */
    private double calcReturn(double startValue, double endValue) {
        Double returnOfRate = (startValue / endValue) - 1;
        if (returnOfRate.equals(Double.NaN)) {
            //结果为NaN时返回0
            return 0D;
        }
        return returnOfRate;
    }

    /**
     * 过滤每月最后一行数据
     */
    private void filter(List<NetRollQuarterOrYearEarnings> rawList, List<NetRollQuarterOrYearEarnings> filtedList) {
        if (rawList.isEmpty()) {
            return;
        }
        if (rawList.size() == 1) {
            filtedList.add(rawList.get(0));
            return;
        }
        for (int i = 1; i < rawList.size(); i++) {
            NetRollQuarterOrYearEarnings beforeCurDateEarnings = rawList.get(i - 1);
            NetRollQuarterOrYearEarnings curDateEarnings = rawList.get(i);
            String beforeCurMonth = beforeCurDateEarnings.getDate().substring(4, 6);
            String curMonth = curDateEarnings.getDate().substring(4, 6);
            if (!beforeCurMonth.equals(curMonth)) {
                filtedList.add(beforeCurDateEarnings);
            }
        }
        filtedList.add(rawList.get(rawList.size() - 1));


    }


    /**
     * <p>标题：回撤辅助实体类.</p>
     */
    class Retracement {
        /**
         * 结束日期
         */
        private String endDate;
        /**
         * 回撤率
         */
        private Double retraceRatio;
        /**
         * 开始日期
         */
        private String beginDate;
        /**
         * 结束日期之前的最大净值
         */
        private Double beforeEndDateMaxValue;


        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public Double getRetraceRatio() {
            return retraceRatio;
        }

        public void setRetraceRatio(Double retraceRatio) {
            this.retraceRatio = retraceRatio;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public void setBeginDate(String beginDate) {
            this.beginDate = beginDate;
        }

        public Double getBeforeEndDateMaxValue() {
            return beforeEndDateMaxValue;
        }

        public void setBeforeEndDateMaxValue(Double beforeEndDateMaxValue) {
            this.beforeEndDateMaxValue = beforeEndDateMaxValue;
        }
    }


    /**
     * Pairs each return with its age weight, so that sorting by return in getVAR carries the
     * weight along.
     */
    class VaRHelpBean {
        /**
         * 收益率
         */
        private Double val;
        /**
         * omega
         */
        private Double omega;

        public Double getVal() {
            return val;
        }

        public void setVal(Double val) {
            this.val = val;
        }

        public Double getOmega() {
            return omega;
        }

        public void setOmega(Double omega) {
            this.omega = omega;
        }
    }


    /**
     * One histogram bucket in getIncomedistribution, ending at bigRate; count is incremented
     * directly through the field during bucketing.
     */
    class DistributionHelpBean {
        /**
         * 小收益率
         */
        private double smallRate;
        /**
         * 大收益率
         */
        private double bigRate;
        /**
         * 个数
         */
        private int count = 0;

        public double getSmallRate() {
            return smallRate;
        }

        public void setSmallRate(double smallRate) {
            this.smallRate = smallRate;
        }

        public double getBigRate() {
            return bigRate;
        }

        public void setBigRate(double bigRate) {
            this.bigRate = bigRate;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

}
