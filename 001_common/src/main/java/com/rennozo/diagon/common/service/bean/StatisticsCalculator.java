/*
 * Accumulates a count, a running sum and a running sum of squares of doubles, from a list given to
 * the constructor, from single values, or by merging another calculator. From those totals it
 * derives the mean, the population or sample variance and the standard deviation on demand. Each
 * getter recomputes and overwrites the cached mean, variance and standardDeviation fields.
 */
package com.rennozo.diagon.common.service.bean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.List;

public class StatisticsCalculator {

	private long count;
	private double sum;
	private double sum2; // sum of x^2
	private double sum3; // sum of x^3
	private double sum4; // sum of x^4

	private double mean; // mean
	private double variance; // Variance
	private double standardDeviation; // Standard deviation

	public StatisticsCalculator(List<Double> singlePeriodRateOfReturnSequence) {
		count = 0;
		sum = 0;
		sum2 = 0;

		Iterator<Double> it = singlePeriodRateOfReturnSequence.iterator();
		while (it.hasNext()) {
			calculate(it.next());
		}
	}

	public StatisticsCalculator() {
	}

	// 计算 sum，sum2, count
	public void calculate(double value) {
		sum += value;
		sum2 += value * value;
		count++;
	}

	public void calculate(StatisticsCalculator stat) {
		sum += stat.sum;
		sum2 += stat.sum2;
		count += stat.count;
	}

	// 计算mean
	public double getMean() {
		// With no values accumulated this is 0.0/0, which gives NaN in double arithmetic.
		mean = sum / count;
		return mean;
	}

	// 计算总体方差(Python)计算方式
	public double getVariancePython() {
		getMean();
		double d2 = 0;
		if (1 == count) {
			d2 = 0;
		} else {
			d2 = (sum2 - mean * sum) / (count);
		}
		variance = d2;
		return variance;
	}

	// 计算样本方差(Java)计算方式
	public double getVarianceJava() {
		getMean();
		double d2 = 0;
		// A single value yields 0 instead of dividing by count - 1 = 0.
		if (1 == count) {
			d2 = 0;
		} else {
			// sum2 - mean*sum equals Σx² - (Σx)²/n. For 1, 2, 3 this is 14 - 2*6 = 2, so the
			// sample variance is 2/2 = 1, while getVariancePython gives 2/3.
			d2 = (sum2 - mean * sum) / (count - 1);
		}
		variance = d2;
		return variance;
	}

	// 计算标准差
	public double getStandardDeviation() {
		// This relies on getVarianceJava storing its result in the variance field before the
		// square root reads it.
		getVarianceJava();
		standardDeviation = Math.sqrt(variance);
		return standardDeviation;
	}

	// 计算标准差
	public double getStandardDeviationPython() {
		getVariancePython();
		standardDeviation = Math.sqrt(variance);
		return standardDeviation;
	}

	// 计算协方差
	public double getCovariance(List<Double> sequenceX, List<Double> sequenceY) {
		double xSum = 0;
		double ySum = 0;
		double xySum = 0;
		int xLength = sequenceX.size();
		for (int i = 0; i < xLength; i++) {
			xSum += sequenceX.get(i);
			ySum += sequenceY.get(i);
			xySum += sequenceX.get(i) * sequenceY.get(i);
		}

		// Uses only the two lists, not the accumulated totals, and sequenceY must have at least as
		// many items as sequenceX. For X = 1,2,3 and Y = 2,4,6 the result is (28 - 6*12/3) / 2 =
		// 2.
		return (xySum - (xSum * ySum) / xLength) / (xLength - 1);
	}

	// 按指定小数位数四舍五入（ROUND_HALF_UP）
	public static Double getFormatDouble(int scale, Double value) {
		BigDecimal bg = BigDecimal.valueOf(value);
		// The BigDecimal is built from the double's shortest decimal text, so 2.675 stays 2.675
		// and rounds to 2.68 at scale 2. A null value throws NullPointerException.
		return bg.setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
