/*
 * Checks DiagonMathServiceImpl's fund figures against values worked out by hand on short series. A
 * shared four-point net value series, with a benchmark whose returns are exactly half of it,
 * drives the return, risk, ratio, beta and alpha checks. The other tests build their own series
 * for drawdowns, value at risk, covariance, income distribution and monthly, yearly, interval and
 * rolling earnings. Most series come with yyyyMMdd date strings, which the date-based figures
 * read.
 */
package com.rennozo.diagon.common.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennozo.diagon.common.service.bean.BenchmarkIndex;
import com.rennozo.diagon.common.service.bean.KeyValListWarpper;
import com.rennozo.diagon.common.service.bean.NetIntervalEarnings;
import com.rennozo.diagon.common.service.bean.NetMonthEarnings;
import com.rennozo.diagon.common.service.bean.NetRollEarnings;
import com.rennozo.diagon.common.service.bean.NetRollQuarterOrYearEarnings;
import com.rennozo.diagon.common.service.bean.NetYearEarnings;
import com.rennozo.diagon.common.service.bean.StatisticsCalculator;

import java.time.LocalDate;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Every expected value is worked out from the figure's definition, by hand, on a short series.
 */
class DiagonMathServiceImplTest {

    /**
     * Tolerance for comparing doubles; the value-at-risk checks use 1e-9 as well.
     */
    static final double EPS = 1e-9;
    final DiagonMathService math = new DiagonMathServiceImpl();

    /** Returns 0.1, -0.1, 0.2; the benchmark's are exactly half: 0.05, -0.05, 0.1. */
    final List<Double> nav = Arrays.asList(1.0, 1.1, 0.99, 1.188);
    /**
     * Built by compounding the halved returns: 1.0 × 1.05 = 1.05, × 0.95 = 0.9975, × 1.1 =
     * 1.09725.
     */
    final List<Double> benchmark = Arrays.asList(1.0, 1.05, 0.9975, 1.09725);
    final List<String> navDates = Arrays.asList("20170103", "20170104", "20170105", "20170106");

    static List<Double> values(double... values) {
        return Arrays.stream(values).boxed().collect(Collectors.toList());
    }

    @Test
    void returnAndRiskFigures() {
        // Four values give three periods, two of them positive, so the positive ratio is 2/3. The
        // pattern rise, fall, rise makes the longest run in either direction one period.
        assertEquals(3, math.getTradePeriodNum(nav));
        assertEquals(2, math.getTradePeriodNumOfPositiveReturn(nav));
        assertEquals(2.0 / 3, math.getPositiveReturnsRatio(nav), EPS);
        assertEquals(0.75, math.getPositiveReturnsRatio(3, 4), EPS);
        assertEquals(0.5, math.getWinRate(2, 4), EPS);
        assertEquals(1, math.getMaxNumberOfConsecutiveRisingPeriod(nav));
        assertEquals(1, math.getMaxNumberOfConsecutiveDeclinePeriod(nav));

        List<Double> returns = math.getSinglePeriodRateOfReturnSequence(nav);
        assertArrayEquals(new double[]{0.1, -0.1, 0.2}, returns.stream().mapToDouble(d -> d).toArray(), EPS);
        // 1.188 / 1.0 − 1 = 0.188.
        assertEquals(0.188, math.getCumulativeRateOfReturn(nav), EPS);
        // simple annualization over 242 trading days: 0.188 * 242 / 3
        double annualized = 15.165333333333333;
        assertEquals(annualized, math.getAnnualizedRateOfReturn(nav, navDates), EPS);

        // sample deviation of 0.1, -0.1, 0.2 is sqrt(0.0466667 / 2); down side uses 0, -0.1, 0; up side 0.1, 0, 0.2
        assertEquals(0.152752523165195, math.getSinglePeriodStandardDeviation(nav), EPS);
        // Annualizing scales the single-period deviation by sqrt(242). The down-side 0.0577350
        // comes from 0, −0.1, 0: mean −1/30, squared deviations summing to 1/150, divided by 2.
        double annualizedSd = 0.152752523165195 * Math.sqrt(242);
        assertEquals(annualizedSd, math.getAnnualizedStandardDeviation(nav, 242, 1.0), EPS);
        double downSide = 0.0577350269189626 * Math.sqrt(242);
        assertEquals(downSide, math.getAnnualizedDownSideStandardDeviation(nav, 242, 1.0), EPS);
        assertEquals(0.1 * Math.sqrt(242), math.getAnnualizedUpSideStandardDeviation(nav, 242, 1.0), EPS);

        double riskFree = 0.03;
        // Excess annualized return over annualized deviation; both Thornino variants divide by the
        // down-side figure instead.
        assertEquals((annualized - riskFree) / annualizedSd, math.getSharpRatio(nav, navDates, 242, 1.0, riskFree), EPS);
        assertEquals((annualized - riskFree) / downSide, math.getThorninoRatio(nav, navDates, 242, 1.0, riskFree), EPS);
        assertEquals((annualized - riskFree) / downSide, math.getThorninoRatioNew(nav, navDates, 242, 1.0, riskFree), EPS);
        // Carmar divides the annualized return by the maximum drawdown, the single 10% fall from
        // 1.1 to 0.99.
        assertEquals(annualized / 0.1, math.getCarmarRatio(nav, navDates), EPS);

        // returns twice the benchmark's: beta 2, so alpha is the risk-free rate itself
        assertEquals(2.0, math.getBeta(nav, benchmark), EPS);
        assertEquals(riskFree, math.getAlpha(riskFree, nav, benchmark), EPS);
        assertEquals(riskFree, math.getAlpha(riskFree, 242, 1.0, nav, benchmark), EPS);
        // Trevor divides the same excess return by beta, which is 2.
        assertEquals((annualized - riskFree) / 2, math.getTrevorRatio(nav, navDates, benchmark, riskFree), EPS);
        // tracking errors 0.05, -0.05, 0.1: half the product's deviation
        double benchmarkAnnualized = 0.09725 * 242 / 3;
        // Excess over the benchmark's annualized return, divided by the annualized tracking
        // deviation, which is half of annualizedSd; riskFree does not enter the expected value.
        assertEquals((annualized - benchmarkAnnualized) / (annualizedSd / 2),
                math.getInformationRatio(nav, benchmark, navDates, 242, riskFree), EPS);

        // 10% over 183 days compounded to 365 days; a mean daily 1% compounded over 365 days
        assertEquals(Math.pow(1.1, 365.0 / 183) - 1, math.getAnnualizedReturnRate(values(1.0, 1.05, 1.1), 182), EPS);
        // 1.01^365 ≈ 37.7834, minus 1. An exact match to four decimals within 1e-9 means the
        // result comes back rounded.
        assertEquals(36.7834, math.getAnnualizedRateofReturn(values(1.0, 1.01, 1.0201)), EPS);
        // half up on the written decimal, not on the binary double just below it
        assertEquals(2.68, StatisticsCalculator.getFormatDouble(2, 2.675));
    }

    @Test
    void drawdowns() {
        // Peaks 1.2 and 1.3, with dips below each.
        List<Double> values = values(1.0, 1.2, 0.9, 1.0, 1.3, 1.17, 1.3);
        List<String> dates = Arrays.asList("20170103", "20170104", "20170105", "20170106", "20170107", "20170108", "20170109");

        // Each entry is value / running peak − 1: 0.9/1.2 − 1 = −0.25, 1.0/1.2 − 1 = −1/6,
        // 1.17/1.3 − 1 = −0.1. A new peak resets it to 0.
        assertArrayEquals(new double[]{0, 0, -0.25, -1.0 / 6, 0, -0.1, 0},
                math.getRetracementSequence(values).stream().mapToDouble(d -> d).toArray(), EPS);
        assertEquals(0.25, math.getMaximumRetracement(values), EPS);
        // The 0.25 drawdown runs from the peak's date, 20170104, to the trough's, 20170105.
        assertArrayEquals(new String[]{"20170104", "20170105"}, math.getMaximunRetracementBeginDateAndEndDate(dates, values));

        // the longest run below a peak is 1.2 -> 0.9, 1.0, which begins at the peak's date
        assertArrayEquals(new double[]{-0.25, -1.0 / 6},
                math.getLongestRecession(values).stream().mapToDouble(d -> d).toArray(), EPS);
        assertEquals("20170104", math.getLongestRecessionBeginDate(values, dates));
        // Ends on 20170106, the last day still below the 1.2 peak.
        assertEquals("20170106", math.getLongestRecessionEndDate(values, dates));
        // Counts calendar days: 4 to 7 January is 3, and 31 January to 3 March 2017 is 28 + 3 =
        // 31.
        assertEquals(3, math.getMaximumRecoveryPeriod("20170104", "20170107"));
        assertEquals(31, math.getMaximumRecoveryPeriod("20170131", "20170303"));
    }

    @Test
    void valueAtRiskCovarianceAndIncomeDistribution() {
        // returns -0.04, -0.02, then 0.01 eighteen times, then -0.03
        List<Double> values = new ArrayList<>(values(1.0, 0.96, 0.9408));
        for (int i = 0; i < 18; i++) {
            values.add(values.get(values.size() - 1) * 1.01);
        }
        values.add(values.get(values.size() - 1) * 0.97);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            dates.add(String.valueOf(20170101 + i));
        }

        // 20 returns, weights w_i = 0.05 / (1 - 0.95^20) * 0.95^(20 - i): the two oldest weigh 0.029411 and
        // 0.030959, so the 5% tail lies between -0.04 and -0.02: -0.04 + (0.05 - 0.029411) / 0.030959 * 0.02
        KeyValListWarpper oneDay = math.getOneDayVaR(values, dates, 0.95);
        // The first key is the 21st date, the first one with 20 returns behind it; the 20-value
        // sublist further down yields no keys.
        assertEquals(Arrays.asList("20170121", "20170122"), oneDay.getKeyList());
        assertEquals(-0.026699347793831527, oneDay.getValueList().get(0), 1e-9);
        // 21 returns: the newest, -0.03, weighs 0.0758 and follows -0.04 (0.0272) in the sorted order
        assertEquals(-0.0369904754869666, oneDay.getValueList().get(1), 1e-9);

        // Reported for the same two dates as the one-day figure.
        KeyValListWarpper consecutive = math.getConsecutiveDayVaR(values, dates, 0.95);
        assertEquals(Arrays.asList("20170121", "20170122"), consecutive.getKeyList());
        assertEquals(-0.05370308454210747, consecutive.getValueList().get(0), 1e-9);
        assertEquals(-0.05251883720221839, consecutive.getValueList().get(1), 1e-9);
        assertTrue(math.getOneDayVaR(values.subList(0, 20), dates, 0.95).getKeyList().isEmpty());

        // Every nav return is exactly twice the benchmark's, and the expected figure for that pair
        // is 1.0.
        assertEquals(1.0, math.getCOV(nav, benchmark), EPS);

        List<Double> rates = values(-0.25, -0.2, -0.1, -0.05, 0.0, 0.05, 0.05, 0.05, 0.05, 0.05,
                0.15, 0.15, 0.15, 0.15, 0.15, 0.35, 0.35, 0.35, 0.55, 0.65, 0.75);
        // |min| / (|min| + max) = 0.25: two buckets below 0 of width 0.1 from -0.25, eight above
        KeyValListWarpper distribution = math.getIncomedistribution(rates);
        assertEquals(Arrays.asList("-25.00%~-15.00%", "-15.00%~0.00%", "0.00%~10.00%", "10.00%~20.00%", "20.00%~30.00%",
                "30.00%~40.00%", "40.00%~50.00%", "50.00%~60.00%", "60.00%~70.00%", "70.00%~80.00%"), distribution.getKeyList());
        // Bucket counts over 21 rates. The rate 0.0 falls in −15.00%~0.00%, making that bucket 3
        // and 0.00%~10.00% the five 0.05s.
        double[] counts = {2, 3, 5, 5, 0, 3, 0, 1, 1, 1};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i] / 21, distribution.getValueList().get(i), EPS);
        }
        // Twenty rates produce no buckets while twenty-one do.
        assertTrue(math.getIncomedistribution(rates.subList(0, 20)).getKeyList().isEmpty());

        // a smallest rate of exactly 0 splits 0 to the largest rate into ten buckets, as for all-positive rates
        List<Double> noLoss = values(0.0, 0.0, 0.0, 0.0, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05,
                0.15, 0.25, 0.35, 0.45, 0.55, 0.65, 0.75, 0.85, 0.95, 1.0);
        KeyValListWarpper fromZero = math.getIncomedistribution(noLoss);
        assertEquals("0.00%~10.00%", fromZero.getKeyList().get(0));
        // Four zeros and seven 0.05s fill the first bucket. The top bucket holds 0.95 and the
        // maximum 1.0, so the largest rate is counted in it.
        double[] shares = {11, 1, 1, 1, 1, 1, 1, 1, 1, 2};
        for (int i = 0; i < shares.length; i++) {
            assertEquals(shares[i] / 21, fromZero.getValueList().get(i), EPS);
        }
    }

    @Test
    void earningsTables() {
        // Each month compares its last value with the previous month's last: 1.1/1.0, 1.21/1.1,
        // 1.331/1.21, all 10%. Measuring February from its own first value would give 21% instead.
        List<NetMonthEarnings> months = math.getNetMonthEarnings(
                Arrays.asList("20170103", "20170131", "20170215", "20170228", "20170310"), values(1.0, 1.1, 1.0, 1.21, 1.331));
        assertEquals(Arrays.asList("201701", "201702", "201703"), months.stream().map(NetMonthEarnings::getMonth).collect(Collectors.toList()));
        months.forEach(month -> assertEquals(0.1, month.getMonth_earnings(), EPS));

        List<NetYearEarnings> years = math.getNetYearEarnings(
                Arrays.asList("20160104", "20161230", "20170103", "20171229", "20180102"), values(1.0, 1.2, 1.1, 1.5, 1.65));
        assertEquals(Arrays.asList("2016", "2017", "2018"), years.stream().map(NetYearEarnings::getYear).collect(Collectors.toList()));
        // Years chain the same way: 1.2/1.0, 1.5/1.2, 1.65/1.5. Measuring 2017 from its first
        // value, 1.1, would not give 0.25.
        assertArrayEquals(new double[]{0.2, 0.25, 0.1}, years.stream().mapToDouble(NetYearEarnings::getYear_earnings).toArray(), EPS);

        // 25 values 1.00, 1.02, ..., 1.48; the last five dated this year
        List<Double> values = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        // Tied to the current year so that the last five dates, 10 to 14 January, fall in it; the
        // first twenty are 10 to 29 December of the year before.
        int thisYear = Year.now().getValue();
        for (int i = 0; i < 25; i++) {
            values.add(1 + 0.02 * i);
            dates.add(i < 20 ? (thisYear - 1) + "12" + (10 + i) : thisYear + "01" + (i - 10));
        }
        NetIntervalEarnings interval = math.getIntervalEarnings(dates, values);
        // The month base 1.08 is dated 14 December, one month before the last date. No value lies
        // three months back, so the quarter is NaN. The year base 1.38 is last year's final value,
        // 29 December.
        assertEquals(1.48 / 1.08 - 1, interval.getMonth(), EPS);
        assertTrue(Double.isNaN(interval.getQuarter()));
        assertEquals(0.48, interval.getSince_inception(), EPS);
        assertEquals(1.48 / 1.38 - 1, interval.getSince_year_begin(), EPS);

        // 250 daily values 1.00, 1.01, ... from 20170101
        values.clear();
        dates.clear();
        for (int i = 0; i < 250; i++) {
            values.add(1 + 0.01 * i);
            dates.add(LocalDate.of(2017, 1, 1).plusDays(i).format(DateTimeFormatter.BASIC_ISO_DATE));
        }
        NetRollEarnings roll = math.getNetRollEarnings(values, dates);
        // A quarter spans 63 points: 250 − 63 = 187 entries. The first is dated index 63, 5 March,
        // at 1.63 / 1.0 − 1.
        assertEquals(187, roll.getQuarters().size());
        assertEquals("20170305", roll.getQuarters().get(0).getDate());
        assertEquals(0.63, roll.getQuarters().get(0).getEarnings(), EPS);
        // A year spans 242 points: 250 − 242 = 8 entries. The first is dated index 242, 31 August,
        // at 3.42 / 1.0 − 1.
        assertEquals(8, roll.getYears().size());
        assertEquals("20170831", roll.getYears().get(0).getDate());
        assertEquals(2.42, roll.getYears().get(0).getEarnings(), EPS);
        // The filtered lists keep month-end dates plus the last date, 20170907.
        assertEquals(Arrays.asList("20170331", "20170430", "20170531", "20170630", "20170731", "20170831", "20170907"),
                roll.getFilterQuarters().stream().map(NetRollQuarterOrYearEarnings::getDate).collect(Collectors.toList()));
        assertEquals(Arrays.asList("20170831", "20170907"),
                roll.getFilterYears().stream().map(NetRollQuarterOrYearEarnings::getDate).collect(Collectors.toList()));

        List<String> three = Arrays.asList("20170103", "20170104", "20170105");
        // Scaled to 1000 at the first value: 2.6 / 2.5 × 1000 = 1040, 2.45 / 2.5 × 1000 = 980.
        assertEquals(Arrays.asList(1000.0, 1040.0, 980.0), math.getBenchmarkSequence(three, values(2.5, 2.6, 2.45), null)
                .stream().map(BenchmarkIndex::getValue).collect(Collectors.toList()));
        // Three dates against one value give null.
        assertNull(math.getBenchmarkSequence(three, values(2.5), null));
        List<BenchmarkIndex> earnings = math.getEarningsReturn(three, values(1.0, 1.1234, 0.95), null);
        assertEquals(three, earnings.stream().map(BenchmarkIndex::getTime).collect(Collectors.toList()));
        // Percent change from the first value, as two-decimal figures: 1.1234 gives 12.34, 0.95
        // gives −5.0.
        assertEquals(Arrays.asList(0.0, 12.34, -5.0), earnings.stream().map(BenchmarkIndex::getValue).collect(Collectors.toList()));
    }
}
